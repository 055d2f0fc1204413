/*
 * Screen with a back button and a fixed title, built through the BaseActivity hooks:
 * setContentLayout supplies the layout, initView looks up the two text views, initData sets the
 * title and initListener wires the back button.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 描述：   二维码分享
 */

public final class ShareActivity extends BaseActivity {

    private TextView backButton;
    private TextView titleView;

    @Override
    protected void initView() {
        backButton = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initData() {
        titleView.setText("\u4e8c\u7ef4\u7801\u5206\u4eab");
    }

    @Override
    protected void setContentLayout(Bundle bundle) {
        setContentView(R.layout.ql_activity_share);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        // This is the only listener set here; tapping the back view simply closes the screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActivity.this.finish();
            }
        });
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

}
