/*
 * Hosts SettingFragment in the fl_container view, passing isshowback true in its arguments.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.SettingFragment;

public final class SettingActivity extends BaseActivity {

    /**
     * Public field that stays null until initView creates the fragment.
     */
    public SettingFragment settingFragment = null;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", true);
        settingFragment = SettingFragment.newInstance(bundle);
        // replace removes any fragment already in fl_container before adding this one.
        trs.replace(R.id.fl_container, settingFragment);
        trs.commit();
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void initListener() {

    }
}
