/*
 * Hosts a TradeFragment in fl_content and forwards activity results to it. initView creates the
 * fragment, sets its selectedIndex from the "trade_index" extra (0 when absent) before committing
 * it, and keeps the reference that onActivityResult uses.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.utils.L;

public final class TradeActivity extends BaseActivity {

    private TradeFragment tradeFragment = null;

    @Override
    protected void initView() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            tradeFragment = new TradeFragment();
            tradeFragment.selectedIndex = getIntent().getIntExtra("trade_index", 0);
            transaction.replace(R.id.fl_content, tradeFragment);
            transaction.commit();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentLayout(Bundle bundle) {
        setContentView(R.layout.ql_activity_trade);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on after the base handling; any exception, including the
        // NullPointerException when initView failed before assigning tradeFragment, is logged
        // rather than rethrown.
        try {
            tradeFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
}
