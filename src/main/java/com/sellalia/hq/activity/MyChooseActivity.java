/*
 * Hosts a ZxFragment inside the shared container layout. The fragment is created through
 * newInstance with the flags true, true and false, and is added once in initView by replacing the
 * container's content.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.ZxFragment;

public class MyChooseActivity extends BaseActivity {

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
    }

    @Override
    protected void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, (new ZxFragment()).newInstance(true, true, false));
        transaction.commit();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
