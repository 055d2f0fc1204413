/*
 * Shows the positions screen by placing a StockOpenFragment, created with argument 1, into
 * fl_container under the title 持仓. The back button finishes the activity, and the other hooks are
 * left empty.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.StockOpenFragment;

/**
 * 持仓
 */
public final class StockOpenActivityNew extends BaseActivity {

    @Override
    protected void initParams() {
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_container);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("持仓");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // replace removes any fragment already in fl_container before the new one is added. The
        // transaction is built in initView, so it runs together with the title and back-button
        // set-up.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        StockOpenFragment stockOpenFragment = StockOpenFragment.newInstance(1);
        transaction.replace(R.id.fl_container, stockOpenFragment);
        transaction.commit();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
    }

}
