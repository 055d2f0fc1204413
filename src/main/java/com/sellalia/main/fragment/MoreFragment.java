/*
 * Shows a "More" menu screen whose entries come from the trade configuration's "login" section,
 * key "更多菜单". Tapping an entry opens the screen that matches its text. The fields are bound in
 * initData and then used by initView, so initData must run first. In SDK mode a back button is
 * shown that closes the host activity.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.ShareActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;

public class MoreFragment extends BaseFragment  {
    private TextView titleView;
    private TextView backView;
    private ListView listView;

    /**
     * Loaded lazily from the app on the first initBase call and kept after that.
     */
    private MIniFile tradeConfig = null; //交易配置文件
    private QuickAdapter<String> adapter = null;
    /**
     * Holds the display labels, in config order, and is shared by the adapter and the click
     * handler so that list positions match.
     */
    private ArrayList<String> menuItems;


    /**
     * The config value is split on '|', and each piece is reduced with STD.getValue(piece, 1,
     * ','). Because split always returns at least one element, the length check always passes.
     */
    private void initBase() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        menuItems = new ArrayList<>();
        String[] titles = tradeConfig.ReadString("login", "更多菜单", "").split("\\|");
        if (titles.length > 0) {
            for (String str : titles) {
                menuItems.add(STD.getValue(str, 1, ','));
            }
        }
    }

    private void initBackButton() {
        // Only SDK hosts get a visible back control; in other builds it is removed from the
        // layout.
        if (app.isSdk) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the host is QLMainActivity, unInitHq is called before finishing so that
                    // market-data state is released.
                    if (getActivity() instanceof QLMainActivity) {
                        QLOptionsSDK.getInstance().unInitHq();
                    }
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_more;
    }

    @Override
    public void initView() {
        // Relies on titleView and listView having already been bound by initData.
        titleView.setText("更多");
        initBase();
        adapter = new QuickAdapter<String>(context,R.layout.ql_item_setting,menuItems) {
            @Override
            protected void convert(BaseAdapterHelper helper, String menu) {
                helper.setText(R.id.tv_name, menu);
                // The shared setting row has a stock-name view that this menu never uses, so it is
                // hidden.
                helper.setVisible(R.id.tv_stockName, false);
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String functionName = menuItems.get(position);
                // Labels are matched by substring in this order, and the first match wins. A label
                // containing none of these strings does nothing. Any label containing "设置" that is
                // not caught earlier opens SettingActivity.
                if (functionName.contains("投资者教育")) {
                    ARouterUtils.startActivityByPath("/hq/activity/EducationActivity",getActivity());
                } else if (functionName.contains("合约筛选")) {
                    ARouterUtils.startActivityByPath("/hq/activity/HybjActivity",getActivity());
                } else if (functionName.contains("重要通告")) {
                    startActivity(new Intent(getActivity(), ImportantNoticeActivity.class));
                } else if (functionName.contains("二维码分享")) {
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                } else if (functionName.contains("设置")) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                } else if (functionName.contains("波动指数")) {
                    ARouterUtils.startActivityByPath("/hq/activity/BDZSActivity",getActivity());
                }
            }
        });
    }

    @Override
    public void initData() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        listView = (ListView) rootView.findViewById(R.id.lv_more);
        initBackButton();
    }

}
