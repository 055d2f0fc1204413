/*
 * Shows the options trading screen, with a back button that only finishes this screen. The system
 * back key finishes the screen and then exits the whole app. The trading fragment is placed only
 * when the broker id read through getQSIDFromMIniFile is 75; for any other id the container stays
 * empty.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.TradeOptionsFragment_HuaRong;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

public class TradeOptionsActivity extends BaseActivity implements View.OnClickListener{

    private TextView backView;
    private TextView titleView;

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_order_opt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so leaving this screen with the back key exits the
        // app, unlike tv_back.
        QlMobileApp.getInstance().ExitApp();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        backView =  (TextView)findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView.setOnClickListener(this::onClick);
        titleView.setText("期权交易");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // 只有券商编号 75 加载期权交易页面
        if (app.getQSIDFromMIniFile() == 75) {
            transaction.replace(R.id.fl_container, new TradeOptionsFragment_HuaRong());
            // The commit sits inside the check, so for other broker ids the begun transaction adds
            // nothing.
            transaction.commit();
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
