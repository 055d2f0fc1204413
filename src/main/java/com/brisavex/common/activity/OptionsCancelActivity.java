/*
 * Hosts the order cancellation screen: initData creates an OrderCancelFragment, sets its flags and
 * places it in fl_content, and the title bar's right text and refresh icon call into that
 * fragment. Two config flags decide whether the fragment runs with check mode 1 and those two
 * buttons are hidden.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.OrderCancelFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 期权功能合辑-撤单
 */
public class OptionsCancelActivity extends BaseActivity {

    TextView titleView;
    TextView rightView;
    ImageView refreshView;

    private OrderCancelFragment fragment = null;

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        // Uses rightView and refreshView, so initView must have run first.
        fragment = new OrderCancelFragment();
        // Both flags must be on; if either is off the buttons stay visible and check mode is left
        // as the fragment's default.
        if (app.mConfigInfo.isShowSeptemberDemand()
                && app.mConfigInfo.isShowBatchCancellation()) {
            fragment.setCheckMode(1);
            rightView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
        } else {
            rightView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
        }
        // The flags are set before the transaction is committed, so they are in place before the
        // fragment is attached.
        fragment.disablePosManager = true;
        fragment.isMerge = true;
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.fl_content, fragment);
        fTransaction.commit();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.ce_dan));
        // Only clientId 9 takes the skin's main text colour for the title.
        if (clientId == 9) {
            titleView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        }

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the trade login flag is set; the right button reruns the
                // fragment's initBase, the refresh icon its queryOrders.
                if (!app.isTradeLogin) {
                    return;
                }
                if (fragment != null) {
                    fragment.initBase();
                }
            }
        });
        refreshView = (ImageView) findViewById(R.id.iv_refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isTradeLogin) {
                    return;
                }
                if (fragment != null) {
                    fragment.queryOrders();
                }
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_cancel);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
