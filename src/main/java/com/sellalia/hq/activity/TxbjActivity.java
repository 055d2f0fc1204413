/*
 * Hosts a new QLMTxbjFragment in fl_container. It locks the screen to portrait when type is 11 and
 * otherwise lets the sensor choose the orientation.
 */
package com.sellalia.hq.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.QLMTxbjFragment;

public class TxbjActivity extends BaseActivity {
    public QLMTxbjFragment fragment = null;
    private int type; // 11: 只能竖屏

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
        // The orientation is requested right after the layout is set, so it applies from the first
        // display.
        if (type == 11) { // type 为 11 时只能竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // A new fragment replaces whatever is in the container. The public field gives outside
        // code a reference to it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = new QLMTxbjFragment();
        ft.replace(R.id.fl_container, fragment);
        ft.commit();
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
