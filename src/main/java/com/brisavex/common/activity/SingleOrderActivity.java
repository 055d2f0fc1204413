/*
 * Shows a single-order screen by placing SingleOrderFragment into fl_container. Every touch is
 * first sent through normal dispatch, and the fragment's interceptTouch then decides the returned
 * result. A back key press also clears the needRefresh flag on CombinationPositionsFragment.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.brisavex.common.fragment.SingleOrderFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

public class SingleOrderActivity extends BaseActivity {

    SingleOrderFragment orderFragment;

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_singleorder_activity);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView() {
        orderFragment = new SingleOrderFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, orderFragment);
        transaction.commit();
    }

    @Override
    protected void initParams() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super.dispatchTouchEvent runs first as the argument, so child views always get the
        // event; before initView sets the fragment, the default result is returned.
        if (null != orderFragment)
            return orderFragment.interceptTouch(event,super.dispatchTouchEvent(event));
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {//判断，如果点击的是“back”键
            CombinationPositionsFragment.needRefresh = false;//返回键时重置组合持仓页的刷新标记
        }
        return super.onKeyDown(keyCode, event);
    }
}
