/*
 * Hosts SettingFragment in fl_main with "isshowback" set to true, and blocks screenshots through
 * FLAG_SECURE when the app configuration forbids them. It extends FragmentActivity rather than the
 * skin base class, so onResume and onPause add it to and remove it from
 * SkinBaseFragmentActivity.foregroundActivities by hand, and report the same transitions to
 * AtyModule with the app name.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.fragment.SettingFragment;
import com.sellalia.utils.AtyModule;

/**
 * 系统设置
 */
@Deprecated
public final class SystemSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_activity_system_setting);
        //开启后截屏为黑屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            // FLAG_SECURE is set on this activity's window before the fragment is committed.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", true);
        SettingFragment fragment = SettingFragment.newInstance(bundle);
        transaction.replace(R.id.fl_main, fragment);
        transaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SkinBaseFragmentActivity.foregroundActivities.remove(this);
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinBaseFragmentActivity.foregroundActivities.add(this);
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
    }
}
