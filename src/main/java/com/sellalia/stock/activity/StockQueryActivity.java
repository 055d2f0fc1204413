/*
 * Shows a query screen by placing a new StockQueryFragment into fl_container under the title 查询.
 * The back button finishes the activity. onCreate only calls the base class, and initParams,
 * initListener, initData and onReceiveMessage are left empty.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.StockQueryFragment;

/**
 * 查询
 */
public final class StockQueryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_container);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("查询");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fragment is built with its plain constructor, so it receives no arguments. replace
        // swaps out any fragment already in the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        StockQueryFragment fragment = new StockQueryFragment();
        transaction.replace(R.id.fl_container, fragment);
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
