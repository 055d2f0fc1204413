/*
 * Shows transfer records in a table with a fixed first column and a horizontally scrolling header
 * that stays aligned with the list. loadConfig chooses a config section from the "isBank" argument
 * and reads the column titles, the field IDs and two function numbers from func1. initBase sends
 * the query through the options or stock trade connection. dispatchMessage accepts only replies
 * whose arg1 equals the second function number, and fillResults fills the adapter from them.
 * initView uses the views that initData looks up.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.adapter.BankQueryAdapter1;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BeakQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 银证转账 转账记录查询
 */
public class BankQueryFragment1 extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    private ListView listView;
    private TextView titleView;
    private LinearLayout headerGroup;
    private View listItemView;
    private BankQueryAdapter1 adapter;
    private List<String> titles;
    private int dividerColor;
    private int textColor;
    private List<Integer> fieldKeys = new ArrayList<>();
    private MIniFile tradeConfig = null;
    private LinkageHScrollView headerScrollView;
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private List<BeakQueryInfo> queryResults = new ArrayList<>();
    /**
     * Stays true when no arguments are passed, so the first config section is the default.
     */
    private boolean isBank = true;

    //func1配置中的两个功能号
    private int firstFuncKey = 0;
    private int secondFuncKey = 0;

    /**
     * For cn = 3, entries c1, c2 and c3 are read. Each title goes into titles, and the first colon
     * piece of comma piece 3 goes into fieldKeys at index 0 to 2.
     */
    private void loadConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        if (getArguments() != null) {
            isBank = getArguments().getBoolean("isBank");
        }
        titles = new ArrayList<>();
        List<Integer> fieldValues = new ArrayList<>();
        // fieldKeys is cleared and titles is replaced, so running this again does not duplicate
        // columns.
        fieldKeys.clear();
        int count;
        if (isBank) {
            count = tradeConfig.ReadInt("opt_银衍操作记录", "cn", 0);
            String value2ValueStr = tradeConfig.ReadString("opt_银衍操作记录", "func1", "");
            firstFuncKey = STD.getValueInt(value2ValueStr, 1, ',');
            secondFuncKey = STD.getValueInt(value2ValueStr, 2, ',');
        } else {
            count = tradeConfig.ReadInt("opt_银证操作记录", "cn", 0);
            String value2ValueStr = tradeConfig.ReadString("opt_银证操作记录", "func1", "");
            firstFuncKey = STD.getValueInt(value2ValueStr, 1, ',');
            secondFuncKey = STD.getValueInt(value2ValueStr, 2, ',');
        }
        // Config entries are 1-based, so the loop runs from 1 up to and including count.
        for (int i = 1; i < count + 1; i++) {
            String fieldKey = "c" + i;
            String fieldValue = "";
            if (isBank) {
                fieldValue = tradeConfig.ReadString("opt_银衍操作记录", fieldKey, "");
            } else {
                fieldValue = tradeConfig.ReadString("opt_银证操作记录", fieldKey, "");
            }
            String title = STD.getValue(fieldValue, 1, ',');
            String valueType = STD.getValue(fieldValue, 3, ',');
            int filedValue = STD.getValueInt(valueType, 1, ':');
            titles.add(title);
            fieldKeys.add(i - 1, filedValue);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_bank_query;
    }

    protected void initBase() {
        // The query reply needs mainHandler to reach dispatchMessage.
        if (mainHandler == null) {
            initHandler();
        }
        String isTransferType = app.spUtils.getString("transferType");
        TradeBaseBean queryInfo = new TradeBaseBean();
        queryInfo.start = 1;
        queryInfo.requesNum = 0;
        // The saved transfer type and the matching login flag choose the connection and the
        // account. If neither branch matches, no query is sent and the list stays empty.
        if (app.isTradeLogin && !StringUtils.isEmpty(isTransferType) && "transfer_type_qq".equals(isTransferType)) {
            QlMobileApp app = this.app;
            app.mTradeqqNet.setHandler(mainHandler);
            queryInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            queryInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendTradeBase(app.mTradeqqNet, queryInfo, firstFuncKey, secondFuncKey);
        } else if (app.isGpLogin && !StringUtils.isEmpty(isTransferType) && "transfer_type".equals(isTransferType)) {
            QlMobileApp app = this.app;
            app.mTradegpNet.setHandler(mainHandler);
            queryInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            queryInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendTradeBase(app.mTradegpNet, queryInfo, firstFuncKey, secondFuncKey);
        }
    }

    @Override
    public void initView() {
        loadConfig();
        listItemView.setVisibility(View.VISIBLE);
        // Starts at index 1 because the first title goes into titleView. Each other header cell is
        // a fifth of the screen wide.
        for (int i = 1; i < fieldKeys.size(); i++) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(titles.get(i));
            textView.setTextColor(textColor);
            textView.setPadding(0, 15, 0, 15);
            // The later setTextSize(14) is the value that remains.
            textView.setTextSize(16);
            textView.setBackgroundColor(dividerColor);
            textView.setTextSize(14);
            headerGroup.addView(textView);
        }
        if (titles != null && titles.size() > 0) {
            titleView.setText(titles.get(0));
            titleView.setTextSize(14);
        }
        // The adapter gets the full fieldKeys list, including the first column's field.
        adapter = new BankQueryAdapter1(getActivity(), screenWidth, fieldKeys, this);
        listView.setAdapter(adapter);
        initBase();
    }

    @Override
    public void initData() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        titleView = rootView.findViewById(R.id.tv_name);
        titleView.setBackgroundColor(dividerColor);
        headerScrollView = rootView.findViewById(R.id.lhsv);
        addScrollView(headerScrollView);
        headerGroup = rootView.findViewById(R.id.ll_group);
        listView = rootView.findViewById(R.id.lv_query);
        listItemView = rootView.findViewById(R.id.view_bank_list_item);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Replies are told apart only by arg1, which must equal secondFuncKey, and only MDBFNew
        // payloads are read.
        if (msg.what == 100 && msg.arg1 == secondFuncKey) {
            if (msg.obj instanceof MDBFNew) {
                fillResults((MDBFNew) msg.obj);
            }
        }
    }

    private void fillResults(MDBFNew mdbf) {
        if (getActivity() == null) {
            return;
        }
        // The same list instance is cleared, refilled and passed to the adapter each time.
        queryResults.clear();
        int rows = mdbf.getRecordCount();
        for (int i = 0; i < rows; i++) {
            mdbf.seek(i);
            BeakQueryInfo queryInfo = new BeakQueryInfo();
            queryInfo.FiledList.clear();
            for (int x = 0; x < fieldKeys.size(); x++) {
                int fieldKey = fieldKeys.get(x);
                String fieldValue = mdbf.getString(fieldKey);
                queryInfo.FiledList.put(fieldKey, fieldValue);
            }
            queryResults.add(queryInfo);
        }
        adapter.setInfos(queryResults);
    }

    public void addScrollView(LinkageHScrollView scrollView) {
        // Each registered view reports its scroll to onScrolled, which keeps the header and rows
        // aligned.
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrolled(LinkageHScrollView hScrollView, int x, int y, int oldX, int oldY) {
        for (HorizontalScrollView scrollView : scrollViews) {
            // The view that scrolled is skipped, so it is not scrolled again to its own position.
            if (hScrollView != scrollView) {
                scrollView.smoothScrollTo(x, y);
            }
        }
    }

    /**
     * The bundle supplies "isBank", which loadConfig reads.
     */
    public static BankQueryFragment1 newInstance(Bundle bundle) {
        BankQueryFragment1 fragment = new BankQueryFragment1();
        fragment.setArguments(bundle);
        return fragment;
    }
}
