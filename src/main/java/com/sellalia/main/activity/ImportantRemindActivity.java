/*
 * Displays a list of OrderQueryInfo records handed over in the launching Intent under
 * Remind_Query_List, rendered through RemindAdapter. The only control is the back view, which
 * closes the screen.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.RemindAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.utils.L;

import java.util.List;

/**
 * 重要消息提醒
 */
@Deprecated
public final class ImportantRemindActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ListView listView;

    private List<OrderQueryInfo> queryList;
    private RemindAdapter remindAdapter;

    @Override
    protected void initParams() {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_important_remind);
    }

    @Override
    protected void initData() {
        titleView.setText("重要消息提醒");
        try {
            // This is an unchecked cast of the serializable extra; any exception while reading it
            // or building the adapter is logged, and the list is left without an adapter.
            queryList = (List<OrderQueryInfo>) getIntent().getSerializableExtra("Remind_Query_List");
            remindAdapter = new RemindAdapter(this, queryList, 1);
            listView.setAdapter(remindAdapter);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, so other ids fall through the
        // switch.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lst_remind);
    }

    @Override
    protected void initListener() {
        // The back view is looked up here directly, not kept in a field.
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

}
