/*
 * Shows automatic exercise settings for options in a query table and lets the user delete one,
 * passing the selected row to an AutoExerciseMSFragment parent through restoreOrder. initView
 * turns every opt_协议行权 column into a header view while recording each column's title-to-field-id
 * pair, loads setting-way names from szfs, then queries through app.mTradeqqNet with mainHandler
 * as the reply handler. dispatchMessage hands the reply to fillOrders, which fills both the
 * per-column FiledList and named values looked up by column title. Confirming the delete dialog
 * sends the request, and its reply triggers a fresh query.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryMSFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.AutoRightQueryBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class AutoExerciseModifyMSFragment extends BaseQueryMSFragment {
    private final static String TAG = AutoExerciseModifyMSFragment.class.getSimpleName();

    /**
     * Each instance reports to the fragment given to its own newInstance call.
     */
    private BaseFragment parentFragment;
    /**
     * Rows currently shown; selectedIndex and the positions held by click listeners index into
     * this list, rebuilt by fillOrders on each query reply.
     */
    public List<OrderQueryInfo> orders = new ArrayList<>();

    /**
     * Position of the row flagged isSelected, or -1 when none is; at most one row carries the
     * flag.
     */
    public int selectedIndex = -1;

    /**
     * Example: with selectedIndex 1 and a click on row 3, row 3 is restored in the parent and
     * flagged, row 1 is unflagged, the adapter redraws and selectedIndex becomes 3; a second click
     * on row 3 returns at once.
     */
    @Override
    protected void onRowClick(int position) {
        super.onRowClick(position);
        if (selectedIndex == position) {
            return;
        }

        OrderQueryInfo info = orders.get(position);

        if (parentFragment instanceof AutoExerciseMSFragment) {
            ((AutoExerciseMSFragment) parentFragment).restoreOrder(info);
        }

        info.isSelected = true;
        if (selectedIndex != -1) {
            orders.get(selectedIndex).isSelected = false;
        }
        adapter.replaceData(orders);
        selectedIndex = position;
    }

    /**
     * Re-queries whenever the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initBase();
        }
    }

    /**
     * initHeader must fill columnIndexes and headerKeyMap before the query reply reaches
     * fillOrders, because getColumnIndex looks titles up in that map.
     */
    @Override
    public void initView() {
        super.initView();
        initHeader();
        loadSettingWays();
        initBase();
    }

    /**
     * Column title to field id, filled by initHeader; a title configured twice keeps the later id.
     */
    private final Map<String, Integer> headerKeyMap = new HashMap<>();

    /**
     * Every configured column, c1 included, becomes a header view a quarter of the screen wide
     * (270 px on a 1080 px screen) and appends its field id to columnIndexes, so FiledList follows
     * header order.
     */
    private void initHeader() {
        iniFile = app.getTradeCfg();
        int num = iniFile.ReadInt("opt_协议行权", "cn", 0);
        for (int i = 0; i < num; i++) {
            String cKey = "c" + (i + 1);
            String cString = iniFile.ReadString("opt_协议行权", cKey, "");
            String cName = STD.getValue(cString, 1, ',');
            String cFiledKey = STD.getValue(cString, 3, ',');
            int filedKey = STD.getValueInt(cFiledKey, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            TextView view = new TextView(context);
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            view.setGravity(Gravity.CENTER);
            view.setText(cName);
            view.setTextColor(getResources().getColor(R.color.text_gray));
            TextSizeUtils.setTextSize(view, context, R.dimen.page_center_list_control_size);
            headerLayout.addView(view);
            headerKeyMap.put(cName, filedKey);
            columnIndexes.add(filedKey);
        }
    }

    /**
     * Setting-way code to display name; a code missing here shows as null text in the confirm
     * dialog.
     */
    private final SparseArray<String> settingWays = new SparseArray<>();

    /**
     * Reads way1 to wayN from the szfs section; the first empty entry stops reading, and a
     * non-numeric code throws, is logged, and leaves the ways read so far.
     */
    private void loadSettingWays() {
        try {
            MIniFile socket = app.getTradMIniFile();
            int num = socket.ReadInt("szfs", "num", 0);
            for (int i = 0; i < num; i++) {
                String way = socket.ReadString("szfs", "way" + (i + 1), "");
                if (TextUtils.isEmpty(way) || way.length() <= 0) {
                    return;
                }
                String wayName = STD.getValue(way, 1, ',');
                String wayCode = STD.getValue(way, 2, ',');
                settingWays.put(Integer.parseInt(wayCode), wayName);
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    public static AutoExerciseModifyMSFragment newInstance(BaseFragment fragment) {
        AutoExerciseModifyMSFragment fragment1 = new AutoExerciseModifyMSFragment();
        fragment1.parentFragment = fragment;
        return fragment1;
    }

    /**
     * Each row's iv_right view gets a listener holding the position at bind time, read against
     * orders when clicked.
     */
    @Override
    public void convertItem(BaseAdapterHelper helper, OrderQueryInfo info) {
        helper.getView(R.id.iv_right).setOnClickListener(new ClickListener(helper.getPosition()));
    }

    private class ClickListener implements View.OnClickListener {
        private final int position;

        private ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            showDeleteConfirm(position);
        }
    }

    /**
     * Builds the delete confirmation lines from the row at position. requireNonNull throws when no
     * fragment manager is available; that and any other exception, such as a stale position, is
     * logged and no dialog appears.
     */
    private void showDeleteConfirm(int position) {
        try {
            OrderQueryInfo orderQueryInfo = orders.get(position);
            ArrayList<String> orderContent = new ArrayList<>();
            Bundle args = new Bundle();
            orderContent.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
            orderContent.add("股东账号：" + orderQueryInfo.gdzh);
            // Market 1 is shown as 上海期权; every other value as 深圳期权.
            orderContent.add("市场类别：" + (orderQueryInfo.market == 1 ? "上海期权" : "深圳期权"));
            // The name shown is the one configured for the row's own setting way, the code
            // sendModifyRequest sends, so the shown name and the sent code match.
            orderContent.add("设置方式：" + settingWays.get(orderQueryInfo.setWay));
            orderContent.add("策略类别：" + orderQueryInfo.clTypeName);
            orderContent.add("策略值：" + orderQueryInfo.clValue);
            // 全部 as the row name is shown alone; otherwise the contract code is followed by the
            // name in brackets.
            orderContent.add("合约代码：" + (TextUtils.equals(orderQueryInfo.hyName, "全部") ? "全部" : (orderQueryInfo.hydm + "(" + orderQueryInfo.hyName + ")")));
            orderContent.add("操作类别：删除设置");
            args.putStringArrayList("order_content", orderContent);
            OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(args);
            orderConfirmDialog.setConfirmListener(new OcListener(position));
            orderConfirmDialog.show(Objects.requireNonNull(getFragmentManager()), "orderConfirmDialog");
        } catch (Exception e) {
            L.i(TAG, e.toString());
        }
    }

    private class OcListener implements OrderConfirmDialog.OrderConfirmListerner {
        private final int position;

        private OcListener(int position) {
            this.position = position;
        }

        @Override
        public void onConfirm() {
            sendModifyRequest(position);
        }
    }

    /**
     * Copies the row's account, contract, market, strategy, setting-way and contract-type fields
     * into an AutoRightBean with controlSwitch 0, the request behind the 删除设置 confirmation. The
     * handler is set first so the reply arrives at this fragment's dispatchMessage.
     */
    private void sendModifyRequest(int position) {
        AutoRightBean autoRightBean = new AutoRightBean();

        AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
        autoRightBean.zjzh = mBasicInfo.ZJZH;
        autoRightBean.tradePwd = mBasicInfo.PassWord;
        autoRightBean.gdzh = orders.get(position).gdzh;
        autoRightBean.hydm = orders.get(position).hydm;
        autoRightBean.market = orders.get(position).market;
        autoRightBean.clType = orders.get(position).clType;
        autoRightBean.clValue = orders.get(position).clValue;
        autoRightBean.controlSwitch = 0;
        autoRightBean.settingWay = orders.get(position).setWay;
        autoRightBean.hyType = orders.get(position).hyType;

        // The password appears masked; the other request fields are logged as sent.
        L.d(TAG, "资金账号:" + autoRightBean.zjzh
                + " 交易密码:******"
                + " 股东账户:" + autoRightBean.gdzh
                + "  合约代码:" + autoRightBean.hydm
                + " 市场:" + autoRightBean.market
                + " 设置方式:" + autoRightBean.settingWay
                + " 合约类型:" + autoRightBean.hyType);

        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendAutoRight(autoRightBean);
    }

    // field id configured for the named header column, 0 when unknown
    private int getColumnIndex(String columnName) {
        // An empty title, an empty map or a title that is not configured all give 0, so fillOrders
        // then reads field 0 for that named value.
        if (TextUtils.isEmpty(columnName) || headerKeyMap.isEmpty()
                || headerKeyMap.get(columnName) == null) {
            return 0;
        }

        return headerKeyMap.get(columnName);
    }

    /**
     * Fills only the fund account and password, leaving shareholder account and contract blank and
     * market 0. Called from initView, on becoming visible again and after each delete reply.
     */
    public void initBase() {
        AutoRightQueryBean autoRightQueryBean = new AutoRightQueryBean();

        AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
        autoRightQueryBean.zjzh = mBasicInfo.ZJZH;
        autoRightQueryBean.tradePwd = mBasicInfo.PassWord;
        autoRightQueryBean.gdzh = "";
        autoRightQueryBean.hydm = "";
        autoRightQueryBean.market = 0;

        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendAutoRightQuery(autoRightQueryBean);
    }

    /**
     * With arg1 21 and arg2 16, what 102 empties the list and what 100 parses an MDBFNew payload
     * into it. What 100 with arg1 231 and an MDBF payload toasts field 19 of the first record and
     * re-queries, so the list is rebuilt after a delete.
     */
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 102:
                if (msg.arg1 == 21 && msg.arg2 == 16) {
                    orders.clear();
                    if (adapter != null) adapter.replaceData(orders);
                }
                break;
            case 100:
                if (msg.arg1 == 21 && msg.arg2 == 16) {
                    if (!(msg.obj instanceof MDBFNew)) break;
                    MDBFNew data = (MDBFNew) msg.obj;
                    fillOrders(data);
                }
                if (msg.arg1 == 231) {
                    if (msg.obj instanceof MDBF) {
                        MDBF data = (MDBF) msg.obj;
                        data.seekFirst();
                        showToast(data.getString(19));
                        initBase();
                    }
                }
                break;
        }
    }

    /**
     * Does nothing while detached from an activity. Otherwise it resets the selection, clears list
     * and adapter, and builds one row per record, seeking to each record before reading it.
     */
    private void fillOrders(MDBFNew data) {
        if (getActivity() == null) return;
        selectedIndex = -1;
        orders.clear();

        if (adapter != null) adapter.clearData();
        int recordCount = data.getRecordCount();

        for (int i = 0; i < recordCount; i++) {
            data.seek(i);

            OrderQueryInfo order = new OrderQueryInfo();

            order.FiledList.clear();

            for (int filedId : columnIndexes) {
                order.FiledList.put(filedId, data.getString(filedId).trim());
            }

            order.wtNum = data.getString(360);
            order.hydm = data.getString(736);
            order.gdzh = data.getString(190);
            order.market = data.getInt(22);
            order.zqdm = data.getString(183);
            order.zqlb = data.getInt(299);

            order.clType = data.getInt(1796);//策略类型
            order.clTypeName = data.getString(1797);//策略类型说明
            order.clValue = data.getString(1798);//策略值
            order.setWay = data.getInt(1802);//设置方式
            order.zqlbName = data.getString(300);// 证券类别说明
            order.hyType = data.getString(1704);
            order.hyTypeName = data.getString(1705);

            // Each named value comes from the field configured under that column title; a title
            // missing from the header falls back to field 0 through getColumnIndex.
            order.exercisePriority = data.getString(getColumnIndex("行权优先级")).trim();
            order.contractCode = data.getString(getColumnIndex("合约代码")).trim();
            order.contractName = data.getString(getColumnIndex("合约名称")).trim();
            order.contractCategory = data.getString(getColumnIndex("合约类型")).trim();
            order.underlyingSecurityCode = data.getString(getColumnIndex("标的证券代码")).trim();
            order.underlyingSecurityCategory = data.getString(getColumnIndex("标的证券类型")).trim();
            order.exerciseStrategyCategory = data.getString(getColumnIndex("行权策略类型")).trim();
            order.exerciseStrategyValue = data.getString(getColumnIndex("行权策略值")).trim();
            order.exerciseQuantity = data.getString(getColumnIndex("行权数量")).trim();
            order.marketPlace = data.getString(getColumnIndex("交易市场")).trim();

            orders.add(order);
        }

        // With rows and an AutoExerciseMSFragment parent, row 0 is restored in the parent and
        // flagged as a click would; otherwise selectedIndex stays -1 and nothing is flagged.
        if (orders.size() > 0 && parentFragment instanceof AutoExerciseMSFragment) {
            ((AutoExerciseMSFragment) parentFragment).restoreOrder(orders.get(0));
            selectedIndex = 0;
            orders.get(selectedIndex).isSelected = true;
            adapter.replaceData(orders);
        }
    }
}
