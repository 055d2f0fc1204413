/*
 * Shows the account's combined exercise orders in a configurable table and lets the user cancel
 * one after confirming it. initView reads the column layout and the query and push function ids
 * from the "opt_组合行权委托" config section, builds the header, then initBase sends the query. Replies
 * arrive through dispatchMessage: the push result fills queryInfos through fillOrders, and a
 * cancel reply shows the order number and re-queries. A tap on a row's cancel icon stores the
 * order in currentOrder and opens a confirmation dialog, whose confirm listener passes that order
 * to cancelOrder.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;

/**
 * 描	述：期权(撤单)
 */
public class HeBinExerciseCancelFragment extends BaseOrderQueryFragment {

    /**
     * Order chosen in the most recent cancel dialog; set by ClickOrderCancel and read by
     * confirmListener, so a confirm always cancels the last order whose dialog was opened.
     */
    private OrderQueryInfo currentOrder;
    /**
     * Configured column label for each column index; filled once in initView.
     */
    private SparseArray<String> fieldNames;
    /**
     * Record field read into each entry's hyName; taken from the first configured column, which
     * becomes the header text instead of a scrolling column.
     */
    private int hyNameIndex;
    /**
     * Position of the row tapped last, or -1 before any tap; lets a second tap on the same row
     * toggle its buttons while a tap on another row hides the old row's buttons.
     */
    private int selectedPosition3 = -1;
    /**
     * Both function ids come from the func1 entry and stay 0 if it is missing; pushFuncId must
     * match a reply's arg1 before that reply fills the list.
     */
    private int queryFuncId = 0;
    private int pushFuncId = 0;

    /**
     * Re-sends the query each time the fragment becomes visible again, so the list is not stale
     * after switching tabs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initBase();
        }
    }

    @Override
    public void initView() {
        super.initView();
        iniFile = app.getTradeCfg();

        fieldNames = new SparseArray<>();
        // cn is the number of configured columns c1..cn; with 0 no header is built, but the query
        // is still sent.
        int cn = iniFile.ReadInt("opt_组合行权委托", "cn", 0);
        String func = iniFile.ReadString("opt_组合行权委托", "func1", "");
        // Fields 1 and 2 of the comma-separated func1 value give the query id and the push id.
        queryFuncId = STD.getValueInt(func, 1, ',');
        pushFuncId = STD.getValueInt(func, 2, ',');
        // Each entry cN gives the label in its first comma field and the column index before the
        // ':' in its third; with a third field of "7:...", the label is stored under column 7.
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String value = iniFile.ReadString("opt_组合行权委托", key, "");
            String name = STD.getValue(value, 1, ',');
            String index = STD.getValue(value, 3, ',');
            int columnIndex = STD.getValueInt(index, 1, ':');
            fieldNames.put(columnIndex, name);
            // Only columns after the first get a header cell and a place in columnIndexes, which
            // keeps header cells and row cells in the same order.
            if (i != 0) {
                //显示配置的字段
                TextView tvName = new TextView(context);
                // Each column is a fifth of the screen wide; bindItem uses the same width so row
                // cells line up under the header.
                tvName.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                tvName.setGravity(Gravity.CENTER);
                tvName.setText(name);
                tvName.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(tvName, getContext(), R.dimen.page_center_list_control_size);
                headerGroup.addView(tvName);
                columnIndexes.add(columnIndex);
            } else {
                hyNameIndex = columnIndex;
                headerText.setText(name);
            }
        }
        initBase();
    }

    /**
     * Sends the order query with the account number and password, and points the trade
     * connection's replies at mainHandler; with no connection nothing is sent and the list keeps
     * its current state.
     */
    private void initBase() {
        TradeBaseBean queryBase = new TradeBaseBean();
        queryBase.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        queryBase.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeBase(queryFuncId, pushFuncId, queryBase);
        }
    }

    /**
     * Rebuilds the row's cells on every bind, because recycled views still hold the cells of their
     * previous row.
     */
    @Override
    public void bindItem(BaseAdapterHelper helper, OrderQueryInfo item) {
        LinearLayout groupView = helper.getView(R.id.ll_group);
        groupView.removeAllViews();
        // 同步滚动
        addScrollView(helper.getView(R.id.lhsv));
        //显示配置好的字段
        for (int i = 0, z = columnIndexes.size(); i < z; i++) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setGravity(Gravity.CENTER);
            int color = context.getResources().getColor(R.color.ql_text_main);
            int columnIndex = columnIndexes.get(i);
            tv.setTextColor(color);
            // Reads the value stored under the same column index that fillOrders filled, so a row
            // shows only the configured columns.
            String text = item.FiledList.get(columnIndex);
            tv.setText(text);
            groupView.addView(tv);
        }
        // The name and the cell group share one toggle listener, keyed by the adapter position at
        // bind time.
        helper.getView(R.id.tv_name).setOnClickListener(new ItemClickListener(helper.getPosition()));
        groupView.setOnClickListener(new ItemClickListener(helper.getPosition()));
        helper.getView(R.id.iv_right).setOnClickListener(new ClickOrderCancel(item));
    }

    /**
     * Toggles the action buttons of one row, hiding the previously selected row's buttons so at
     * most one row shows them.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderQueryInfo item = queryInfos.get(position);
            // Same row again: flip its state. Another row: show its buttons and hide the old
            // row's. Tapping rows 2, 2, 5 shows 2, hides 2, then shows 5.
            if (selectedPosition3 == position) {
                item.isShowBtn = !item.isShowBtn;
            } else {
                item.isShowBtn = true;
                // the list may have been reloaded with fewer rows since the last selection
                if (selectedPosition3 != -1 && selectedPosition3 < queryInfos.size()) {
                    queryInfos.get(selectedPosition3).isShowBtn = false;
                }
            }
            // The whole list is handed back to the adapter so the changed isShowBtn flags redraw.
            selectedPosition3 = position;
            adapter.replaceData(queryInfos);
        }
    }

    /**
     * Builds the confirmation text for one order; nothing is sent until the dialog's confirm runs.
     */
    private class ClickOrderCancel implements View.OnClickListener {
        private OrderQueryInfo order;

        public ClickOrderCancel(OrderQueryInfo order) {
            this.order = order;
        }

        @Override
        public void onClick(View view) {
            currentOrder = order;
            ArrayList<String> list = new ArrayList<>();
            Bundle data = new Bundle();
            data.putString("order_name", "委托撤单");
            list.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
            // In config mode 11 the dialog shows the market's contract account instead of the
            // shareholder account.
            if (configMode != 11) {
                list.add("股东账号：" + order.gdzh);
            } else {
                list.add("合约账户：" + app.qqAccountInfo.getQqHyAccount(order.market));
            }
            list.add("委托编号：" + order.wtbh);
            list.add("委托状态：" + order.wtztname);
            // Empty leg fields show as blank rather than as "null".
            list.add("第一腿合约编码：" + (TextUtils.isEmpty(order.contractCode1) ? "" : order.contractCode1));
            list.add("第一腿合约名称：" + (TextUtils.isEmpty(order.contractName1) ? "" : order.contractName1));
            list.add("第二腿合约编码：" + (TextUtils.isEmpty(order.contractCode2) ? "" : order.contractCode2));
            list.add("第二腿合约名称：" + (TextUtils.isEmpty(order.contractName2) ? "" : order.contractName2));
            list.add("行权价格：" + order.wtPrice);
            list.add("行权数量：" + order.wtNum);
            // The blank entry separates the order details from the question.
            list.add("");
            list.add("你确定撤单嘛？");
            data.putStringArrayList("order_content", list);
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(data);
            dialog.setConfirmListener(confirmListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    /**
     * Every reply is logged with its what and arg1 before it is handled.
     */
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        L.i("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // A query result is accepted only when arg1 equals the configured push id and the
                // payload is an MDBFNew.
                if (msg.arg1 == pushFuncId && msg.obj instanceof MDBFNew) {
                    listView.setVisibility(View.VISIBLE);
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    fillOrders(mdbfNew);
                } else if (msg.arg1 == 214 && msg.obj instanceof MDBF) {
                    MDBF mdbf = (MDBF) msg.obj;
                    String wtbh = mdbf.getString(20);
                    showMessageDialog("委托编号:" + wtbh);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initBase();
                        }
                    }, 1000);
                    return;
                } else if (msg.arg1 == 4 && msg.obj instanceof MDBFNew) {
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String wtbh = mdbfNew.getString(193);
                    showMessageDialog("委托编号:" + wtbh);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initBase();
                        }
                    }, 1000);
                }
                break;
            // These two message codes end loading and show the empty state.
            case 102:
            case 106:
                setLoadingState(false, true);
                break;
            default:
                setLoadingState(false, queryInfos.isEmpty() || queryInfos == null);
                break;
        }
    }

    /**
     * Replaces the list with the rows of a query result; returns at once if the fragment is
     * detached.
     */
    private void fillOrders(MDBFNew mdbfNew) {
        if (getActivity() == null) {
            return;
        }
        queryInfos.clear();
        int recordCount = mdbfNew.getRecordCount();
        for (int i = 0; i < recordCount; i++) {
            // seek moves the record cursor, so every read below comes from row i.
            mdbfNew.seek(i);
            OrderQueryInfo entity = new OrderQueryInfo();
            // Values are trimmed because the record fields may carry padding.
            entity.hyName = mdbfNew.getString(hyNameIndex).trim();
            entity.FiledList.clear();
            for (Integer col : columnIndexes) {
                entity.FiledList.put(col, mdbfNew.getString(col).trim());
            }
            // These fixed fields are stored for the cancel request and the dialog, whatever
            // columns are configured.
            entity.kp = mdbfNew.getString(219);//开平
            entity.wtPrice = mdbfNew.getString(185);//委托价格
            entity.wtNum = mdbfNew.getString(360);//委托数量
            entity.market = mdbfNew.getInt(22);//市场代码
            entity.wtbh = mdbfNew.getString(193);//委托编号
            entity.wtDate = mdbfNew.getString(237);//委托日期
            entity.wtTime = mdbfNew.getString(1336);//委托时间
            entity.ycd = mdbfNew.getString(757);
            entity.xwh = mdbfNew.getString(1534);//席位号
            entity.OrderXwh = mdbfNew.getString(1694);//委托席位号
            entity.gdzh = mdbfNew.getString(190);//股东账号
            entity.zqdm = mdbfNew.getString(183);//证券代码
            entity.wtztname = mdbfNew.getString(242);//委托状态名称
            entity.hydm = mdbfNew.getString(736);//合约代码
            entity.contractCode1 = mdbfNew.getString(1769);//第一腿合约编码
            entity.contractCode2 = mdbfNew.getString(1771);//第二腿合约编码
            entity.contractName1 = mdbfNew.getString(1729);//第一腿合约名称
            entity.contractName2 = mdbfNew.getString(1734);//第二腿合约名称
            queryInfos.add(entity);
        }
        // Zero records shows the empty state, otherwise the list.
        if (queryInfos == null || queryInfos.size() == 0) {
            setLoadingState(false, true);
        } else {
            setLoadingState(false, false);
        }
        adapter.replaceData(queryInfos);
    }

    /**
     * Copies the order's identifying fields and the account's credentials into the cancel request;
     * nothing is sent without a trade connection.
     */
    private void cancelOrder(OrderQueryInfo order) {
        DisEntrustBean base = new DisEntrustBean();
        base.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        base.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        base.tradeMarket = order.market;//交易市场
        base.wtbh = order.wtbh;//委托编号
        base.wtDate = order.wtDate;//委托日期
        base.xwh = order.xwh;//席位号
        base.OrderXwh = order.OrderXwh;//委托席位号
        base.gdzh = order.gdzh;//股东账号
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendDisEntrustTyped(base, 16, 4);
        }
    }

    /**
     * Runs when the dialog is confirmed; with no order picked yet it does nothing.
     */
    private OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {

        @Override
        public void onConfirm() {
            if (currentOrder == null) {
                return;
            }
            cancelOrder(currentOrder);
        }
    };
}
