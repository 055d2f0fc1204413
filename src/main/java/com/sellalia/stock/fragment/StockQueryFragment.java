/*
 * Builds a menu of stock query screens from the trade config and opens the one tapped.
 * loadQueryMenu fills two parallel lists, labels and activity class names; initBase shows the
 * labels; a tap builds a component from the package prefix plus the class name at the same index.
 */
package com.sellalia.stock.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public final class StockQueryFragment extends BaseFragment {
    private MIniFile tradeCfg;

    private ListView listView;

    /**
     * Relies on names and activityNames sharing the same index order; "tra_股票" plus the label is
     * passed as query_type.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getContext(), "com.sellalia.stock.activity." + activityNames.get(position)));
            intent.putExtra("query_type", "tra_股票" + names.get(position));
            startActivity(intent);
        }
    };
    private ArrayList<String> activityNames;
    private ArrayList<String> names;

    public StockQueryFragment() {

    }

    private void initBase() {
        // With no entries the list is left without an adapter.
        if (names.size() < 1) return;
        List<ItemInfo> infos = new ArrayList<>();
        for (String name : names) infos.add(new ItemInfo(false, name));

        QuickAdapter adapter = new QuickAdapter<ItemInfo>(getContext(), R.layout.ql_item_opquery_content_black, infos) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                helper.setText(R.id.tv_label, item.label);
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadQueryMenu() {
        if (null == tradeCfg) { // 加载配置文件
            tradeCfg = app.getTradeCfg();
        }

        // 读取股票查询菜单
        names = new ArrayList<>();
        activityNames = new ArrayList<>();
        // Count defaults to 0, so a missing section gives an empty menu.
        int count = tradeCfg.ReadInt("tra_股票查询菜单", "cn", 0);
        for (int i = 0; i < count; i++) {
            String value = tradeCfg.ReadString("tra_股票查询菜单", "c" + (i + 1), "");
            // Splits on (char) 44, the comma, taking field 1 as the label and field 3 as the
            // activity class name.
            String name = STD.getValue(value, 1, (char) 44);
            String activityName = STD.getValue(value, 3, (char) 44);
            names.add(name);
            activityNames.add(activityName);
        }
    }

    private void updateTitle() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).showPlainTitle("股票查询", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_options_query;
    }

    @Override
    public void initView() {
        loadQueryMenu();
        initBase();
    }

    @Override
    public void initData() {
        listView = rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
    }


    @Override
    public void dispatchMessage(Message msg) {

    }

    private static class ItemInfo {
        public String label;       //标题

        public ItemInfo(boolean isTitle, String label) {
            this.label = label;
        }
    }
}
