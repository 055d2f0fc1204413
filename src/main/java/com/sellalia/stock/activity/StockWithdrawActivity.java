/*
 * Shows the order-cancel screen. initData places a StockWithdrawFragment in fl_withd_open, passing
 * a Bundle whose history_query_child_type is 3. initView sets the title 撤单 and a back button that
 * finishes the activity.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.StockWithdrawFragment;

/**
 * 撤单
 */
public final class StockWithdrawActivity extends BaseActivity {

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_withdraw_open);
    }

    @Override
    protected void initData() {
        // The value 3 reaches the fragment through newInstance as given. This screen adds its
        // fragment in initData, whereas the container screens above add theirs in initView.
        Bundle bundle = new Bundle();
        bundle.putInt("history_query_child_type", 3);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        StockWithdrawFragment fragment = StockWithdrawFragment.newInstance(bundle);
        transaction.replace(R.id.fl_withd_open, fragment);
        transaction.commit();
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("撤单");
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initParams() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
    }

}
