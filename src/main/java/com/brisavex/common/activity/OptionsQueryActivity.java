/*
 * Lists the option query menu read from the "opt_期权查询菜单" config section and opens the chosen
 * screen. initData calls loadMenu to fill titles and classNames in step, then showMenu to show the
 * titles; a tap takes the class name at the same position and starts that activity with a
 * query_type extra built from the title.
 */
package com.brisavex.common.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;

/**
 * 个股期权&期权查询
 */
public class OptionsQueryActivity extends BaseActivity{

    private ListView listView;
    private MIniFile tradeCfg = null;
    private ArrayList<String> titles;//标题
    private ArrayList<String> classNames;

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        loadMenu();
        showMenu();
    }

    @Override
    protected void initView() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.cha_xun));

        listView = (ListView)findViewById(R.id.listview);

        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // titles and classNames are filled in step by loadMenu, so one position indexes both.
            // The class is looked up in com.brisavex.common.activity. A name with no such activity
            // makes startActivity throw; the exception is caught and logged, so the tap does
            // nothing.
            try{
                // 进入查询功能界面
                String funcName = classNames.get(position);
                String title = titles.get(position);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(OptionsQueryActivity.this, "com.brisavex.common.activity." + funcName));
                // query_type is "opt_期权" plus the title, so a title "持仓" gives "opt_期权持仓"; a title
                // containing "资金信息" overwrites it with "opt_银行资金表" and adds is_stock false.
                intent.putExtra("query_type", "opt_期权" + title);
                if (title.contains("资金信息")) {
                    intent.putExtra("query_type", "opt_银行资金表");
                    intent.putExtra("is_stock", false);
                }

                startActivity(intent);
            }catch (Exception e){
                L.e(e.getMessage());
            }
        }
    };

    private void loadMenu() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        titles = new ArrayList<>();
        classNames = new ArrayList<>();
        // "cn" gives the entry count; 0 or a missing key leaves both lists empty. Each c1..cN
        // entry is split on ',', item 1 giving the title and item 3 the class name.
        int num = tradeCfg.ReadInt("opt_期权查询菜单", "cn", 0);
        for (int i = 0; i < num; i++) {
            String columnNo = "c" + (i + 1);
            String titleTemp = tradeCfg.ReadString("opt_期权查询菜单", columnNo, "");
            String title = STD.getValue(titleTemp, 1, ',');
            String className = STD.getValue(titleTemp, 3, ',');
            titles.add(title);
            classNames.add(className);
        }
    }

    private void showMenu() {
        // With no titles no adapter is set, so the list stays empty.
        if (titles.size() < 1) {
            return;
        }
        ArrayList<ItemInfo> infos = new ArrayList<>();
        for (String title : titles) {
            ItemInfo info = new ItemInfo(false, title);
            infos.add(info);
        }
        // One row per title, in the order loadMenu read them.
        QuickAdapter<ItemInfo> queryAdapter = new QuickAdapter<ItemInfo>(this, R.layout.ql_item_opquery_content_black, infos) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                helper.setText(R.id.tv_label, item.label);
            }
        };
        listView.setAdapter(queryAdapter);
    }

    private static class ItemInfo {
        /**
         * isChoosed is accepted but not stored; only the label is kept.
         */
        public ItemInfo(boolean isChoosed, String label) {
            this.label = label;
        }
        public String label;
    }
}
