/*
 * Hosts a QQBDFragment full screen and passes it the boolean launch extra as its need-close flag.
 * On back, the same flag goes to HqUtil.judgeIsNeedCloseHq_HuaRong before the superclass handles
 * the key.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.QQBDFragment;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

public class QQBDActivity extends BaseActivity {

    private QQBDFragment fragment;
    /**
     * False unless the intent carries the extra as true. initView reads it, so it reaches the
     * fragment only if initParams has run first.
     */
    boolean fromHuaRong = false;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
    }

    @Override
    protected void initParams() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                fromHuaRong = intent.getBooleanExtra("isFromHuaRongTradePage", false);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Runs on every back press before the superclass handling. This method does not
            // consume the key itself.
            HqUtil.judgeIsNeedCloseHq_HuaRong(fromHuaRong);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        fragment = new QQBDFragment();
        fragment.setNeedCloseHq(fromHuaRong);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
