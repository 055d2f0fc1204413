/*
 * Lists the account's automatic exercise settings for options in a query table and lets the user
 * delete one. initView builds header columns from the opt_协议行权 section of the trade config, loads
 * setting-way names from szfs, then sends a query through app.mTradeqqNet with mainHandler as the
 * reply handler. dispatchMessage passes the reply to fillOrders, which selects the first row and
 * hands it to an AutoExerciseFragment parent, as row clicks also do. Each row's icon opens a
 * confirm dialog whose confirmation sends the delete request, and that reply triggers a fresh
 * query.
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
import com.sellalia.common.base.BaseQueryFragment1;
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
import java.util.List;

public class AutoExerciseModifyFragment extends BaseQueryFragment1 {
    private final static String TAG = AutoExerciseModifyFragment.class.getSimpleName();

    /**
     * Each instance reports to the fragment passed to its own newInstance call.
     */
    private BaseFragment parentFragment;
    /**
     * Rows currently shown; selectedIndex and the positions held by click listeners index into
     * this list, which fillOrders rebuilds on each query reply.
     */
    public List<OrderQueryInfo> orders = new ArrayList<>();

    /**
     * Position of the row flagged isSelected, or -1 when none is; it keeps at most one row
     * flagged.
     */
    public int selectedIndex = -1;

    /**
     * Example: with selectedIndex 2 and a click on row 5, row 5 goes to the parent and is flagged,
     * row 2 is unflagged, the adapter redraws and selectedIndex becomes 5; clicking row 5 again
     * returns before any of this.
     */
    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        if (selectedIndex == position) {
            return;
        }

        OrderQueryInfo info = orders.get(position);

        if (parentFragment instanceof AutoExerciseFragment) {
            ((AutoExerciseFragment) parentFragment).setOrderInfo(info);
        }

        info.isSelected = true;
        if (selectedIndex != -1) {
            orders.get(selectedIndex).isSelected = false;
        }
        adapter.replaceData(orders);
        selectedIndex = position;
    }

    /**
     * Re-queries each time the fragment is shown again, so the list reflects changes made while it
     * was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initBase();
        }
    }

    /**
     * initHeader must fill columnIndexes and leftColumnWidth before the reply to initBase's query
     * reaches fillOrders, which reads those field ids from every record.
     */
    @Override
    public void initView() {
        super.initView();
        initHeader();
        loadSettingWays();
        initBase();
    }

    /**
     * Reads entries c1 to cN, taking a display name and a field id from each through STD. Each
     * column after the first becomes a header view a quarter of the screen wide (a 1080 px screen
     * gives 270 px) and appends its field id to columnIndexes, the order fillOrders uses for
     * FiledList.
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
            // the first configured column is the fixed left header
            if (i == 0) {
                // leftColumnWidth receives a field id, not a width; fillOrders reads that field as
                // each row's hyName.
                leftColumnWidth = filedKey;
                headerText.setText(cName);
                continue;
            }
            TextView view = new TextView(context);
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            view.setGravity(Gravity.CENTER);
            view.setText(cName);
            view.setTextColor(getResources().getColor(R.color.text_gray));
            TextSizeUtils.setTextSize(view, context, R.dimen.page_center_list_control_size);
            headerGroup.addView(view);
            columnIndexes.add(filedKey);
        }
    }

    /**
     * Setting-way code to display name for the confirm dialog; a code not in the map comes back
     * null and is shown as that text.
     */
    private SparseArray<String> settingWays = new SparseArray<>();

    /**
     * Fills settingWays as code to name from filed1 to filedN in the "szfs" section.
     */
    private void loadSettingWays() {
        try {
            MIniFile socket = app.getTradMIniFile();
            int num = socket.ReadInt("szfs", "num", 0);
            for (int i = 0; i < num; i++) {
                String way = socket.ReadString("szfs", "filed" + (i + 1), "");
                // The first empty entry ends loading, so later entries are not read; a non-numeric
                // code throws, is logged by the catch, and also ends loading with the ways read so
                // far.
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

    /**
     * Sets the parent on the new instance.
     */
    public static AutoExerciseModifyFragment newInstance(BaseFragment fragment) {
        AutoExerciseModifyFragment fragment1 = new AutoExerciseModifyFragment();
        fragment1.parentFragment = fragment;
        return fragment1;
    }

    /**
     * The listener keeps the position the row had at bind time and reads orders at that position
     * when clicked.
     */
    @Override
    public void bindItem(BaseAdapterHelper helper, OrderQueryInfo info) {
        helper.getView(R.id.iv_right).setOnClickListener(new ClickListener(helper.getPosition()));
    }

    private class ClickListener implements View.OnClickListener {
        private int position;

        private ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            showDeleteConfirm(position);
        }
    }

    /**
     * Any exception while building the dialog, such as a position no longer in orders, is logged
     * and no dialog appears; confirming calls sendModifyRequest for the same position.
     */
    private void showDeleteConfirm(int position) {
        try {
            OrderQueryInfo orderQueryInfo = orders.get(position);
            ArrayList<String> orderContent = new ArrayList<>();
            Bundle args = new Bundle();
            orderContent.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
            orderContent.add("股东账号：" + orderQueryInfo.gdzh);
            // Market 1 is shown as 上海期权 and every other value as 深圳期权.
            orderContent.add("市场类别：" + (orderQueryInfo.market == 1 ? "上海期权" : "深圳期权"));
            // The name shown is the one configured for the row's own setting way, the code
            // sendModifyRequest sends, so the shown name and the sent code stay paired.
            orderContent.add("设置方式：" + settingWays.get(orderQueryInfo.setWay));
            orderContent.add("策略类别：" + orderQueryInfo.clTypeName);
            orderContent.add("策略值：" + orderQueryInfo.clValue);
            // A row whose hyName is 全部 shows only 全部; any other row shows its contract code
            // followed by the name in brackets.
            orderContent.add("合约代码：" + (TextUtils.equals(orderQueryInfo.hyName, "全部") ? "全部" : (orderQueryInfo.hydm + "(" + orderQueryInfo.hyName + ")")));
            orderContent.add("操作类别：删除设置");
            args.putStringArrayList("order_content", orderContent);
            OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(args);
            orderConfirmDialog.setConfirmListener(new OcListerner(position));
            orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        } catch (Exception e) {
            L.i(TAG, e.toString());
        }
    }

    private class OcListerner implements OrderConfirmDialog.OrderConfirmListerner {
        private int position;

        private OcListerner(int position) {
            this.position = position;
        }

        @Override
        public void onConfirm() {
            sendModifyRequest(position);
        }
    }

    /**
     * Copies the row's account, contract, market, strategy and setting-way fields into an
     * AutoRightBean with controlSwitch 0; this is the request sent when the 删除设置 dialog is
     * confirmed. The handler is set before sending so the reply reaches this fragment's
     * dispatchMessage.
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
        autoRightBean.hyType = orders.get(position).hyType;
        autoRightBean.settingWay = orders.get(position).setWay;

        // The trade password is masked; only the other request fields are logged.
        L.d(TAG, "资金账号:" + autoRightBean.zjzh
                + " 交易密码:******"
                + " 股东账户:" + autoRightBean.gdzh
                + "  合约代码:" + autoRightBean.hydm
                + " 市场:" + autoRightBean.market
                + " 设置方式:" + autoRightBean.settingWay
                + " 合约类型:" + autoRightBean.hyType);

        if (app == null) {
            return;
        }
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAutoRight(autoRightBean);
        }
    }

    /**
     * Only the fund account and password are filled; shareholder account and contract are blank
     * and market is 0, whereas sendModifyRequest fills them from a row. Runs from initView, on
     * being shown again and after each delete reply.
     */
    public void initBase() {
        AutoRightQueryBean autoRightQueryBean = new AutoRightQueryBean();

        AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
        autoRightQueryBean.zjzh = mBasicInfo.ZJZH;
        autoRightQueryBean.tradePwd = mBasicInfo.PassWord;
        autoRightQueryBean.gdzh = "";
        autoRightQueryBean.hydm = "";
        autoRightQueryBean.market = 0;

        if (app == null) {
            return;
        }
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAutoRightQuery(autoRightQueryBean);
        }
    }

    /**
     * With arg1 21 and arg2 16, what 102 empties the list and what 100 parses an MDBFNew payload
     * into it. A what 100 with arg1 231 and an MDBF payload shows field 19 of the first record as
     * a toast, then re-queries so the list is rebuilt.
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
     * Returns without touching the list while detached from an activity. Otherwise it clears the
     * selection, rebuilds orders from every record, and fills each FiledList from the header field
     * ids in header order.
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
            order.hyName = data.getString(leftColumnWidth).trim();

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
            orders.add(order);
        }

        // With at least one row and an AutoExerciseFragment parent, row 0 is passed to the parent
        // and flagged as a click would do; otherwise selectedIndex stays -1.
        if (orders.size() > 0 && parentFragment instanceof AutoExerciseFragment) {
            ((AutoExerciseFragment) parentFragment).setOrderInfo(orders.get(0));
            orders.get(0).isSelected = true;
            selectedIndex = 0;
            adapter.replaceData(orders);
        }
    }
}
