/*
 * Deprecated history trade query screen: a radio group picks a period, and each pick replaces the
 * content area with an OrderQueryFragment for that date range. The first radio button is checked
 * in initData, which starts the first query only if initListener has already attached the
 * listener.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.OrderQueryFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

/**
 * 历史成交查询
 */
@Deprecated
public final class QueryHistoryOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = QueryHistoryOrderActivity.class.getSimpleName();
    private RadioGroup radioGroup;
    private TextView titleView;
    private TextView backView;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_query_history_order);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        titleView.setText("历史成交查询");

        // Only a RadioButton first child is checked; any other view leaves the screen empty until
        // the user picks a period.
        View child = radioGroup.getChildAt(0);
        if (child instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) child;
            radioButton.setChecked(true);
        }
    }

    @Override
    protected void initView() {
        radioGroup = findViewById(R.id.rg_main);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
    }

    @Override
    protected void initListener() {
        radioGroup.setOnCheckedChangeListener(this);
        backView.setOnClickListener(view -> finish());
    }

    @Override
    public void onReceiveMessage(Message message) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        L.i(TAG, "checkId:" + checkedId);
        Bundle bundle = new Bundle();
        // Each query uses child type 14 and today as the end date; only the start date depends on
        // the button.
        bundle.putInt("query_child_type", 14);
        bundle.putString("enddate", DateUtils.getCurDate());

        // rbtn_1 starts 7 days back, and rbtn_2 to rbtn_4 start 1, 3 and 6 months back, all as
        // yyyyMMdd; any other id leaves startdate unset.
        if (checkedId == R.id.rbtn_1) {
            bundle.putString("startdate", DateUtils.getLastDayDate(7, "yyyyMMdd"));

        } else if (checkedId == R.id.rbtn_2) {
            bundle.putString("startdate", DateUtils.getLastMonthDate(1, "yyyyMMdd"));

        } else if (checkedId == R.id.rbtn_3) {
            bundle.putString("startdate", DateUtils.getLastMonthDate(3, "yyyyMMdd"));

        } else if (checkedId == R.id.rbtn_4) {
            bundle.putString("startdate", DateUtils.getLastMonthDate(6, "yyyyMMdd"));
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops the previous query fragment, so each selection shows exactly one result
        // page; commit runs asynchronously.
        transaction.replace(R.id.fl_content, OrderQueryFragment.newInstance(bundle));
        transaction.commit();
    }
}
