/*
 * Lists brokers read from the brokers.cfg asset and reports the tapped one through the default
 * EventBus as a BrokersEvent before closing. initData parses the list_all section into brokers and
 * binds it to the list. Only then does it attach the click listener, which looks rows up by
 * position in that same list.
 */
package com.brisavex.policy.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.BaseQuickAdapter;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.options.R;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 函数说明：请选择券商
 */
public class QLSelectBrokersActivity extends BaseActivity {

    private ListView brokersListView;
    private List<BrokersInfo> brokers = null;

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        MIniFile mIniFile = new MIniFile();
        String data = mIniFile.getFromAssets(context, "brokers.cfg");
        mIniFile.setData(data);
        brokers = new ArrayList<>();
        // num gives the entry count, and the keys are 1-based (c1 to cN). Each value is
        // comma-separated: field 1 is parsed as the broker code qsdm and field 2 as the displayed
        // name, as STD.getValue numbers fields. A missing num yields 0 and so an empty list.
        int count = mIniFile.ReadInt("list_all", "num", 0);
        BrokersInfo itemData;
        for (int i = 0; i < count; i++) {
            itemData = new BrokersInfo();
            String str = mIniFile.ReadString("list_all", "c" + (i + 1), "");
            itemData.qsdm = STD.getValueInt(str, 1, ',');
            itemData.qsName = STD.getValue(str, 2, ',');
            brokers.add(itemData);
        }
        BaseQuickAdapter<BrokersInfo, BaseAdapterHelper> brokersAdapter = new QuickAdapter<BrokersInfo>(context, R.layout.ql_item_listview_textview) {
            @Override
            protected void convert(BaseAdapterHelper helper, BrokersInfo item) {
                helper.setText(R.id.tv_label, item.qsName);
            }
        };
        brokersListView.setAdapter(brokersAdapter);
        // The adapter is created without data and filled by replaceData, so row positions match
        // indices in brokers.
        brokersAdapter.replaceData(brokers);

        brokersListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onReceiveMessage(Message msg) {
    }

    @Override
    protected void initView() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("请选择");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        brokersListView = (ListView) findViewById(R.id.lv_brokers);
    }

    @Override
    protected void initListener() {
    }


    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_brokers);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps when no brokers were loaded; otherwise position indexes brokers
            // directly.
            if (brokers == null || brokers.size() == 0) {
                return;
            }
            BrokersEvent event = new BrokersEvent(brokers.get(position));
            EventBus.getDefault().post(event);
            finish();
        }
    };
}
