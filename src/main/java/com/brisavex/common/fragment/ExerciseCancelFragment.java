/*
 * Lists option exercise orders and lets the user cancel one after confirming it. initView reads
 * the column layout and two function ids from the "opt_行权委托" config section, builds the header,
 * then calls initBase, which sends a query through app.mTradeqqNet with mainHandler as the reply
 * handler. dispatchMessage sends list replies to fillOrderList, which rebuilds queryInfos and the
 * adapter; bindItem then draws one cell per configured column key. Tapping a row toggles its
 * buttons through expandedPosition. Tapping the cancel icon stores pendingCancelOrder and opens a
 * dialog whose confirm calls cancelOrder; order replies re-query after one second.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class ExerciseCancelFragment extends BaseOrderQueryFragment {

    //当前展开那个
    private int expandedPosition = -1;

    /**
     * Record field key of the first configured column; its value goes into hyName and the fixed
     * name column, not into the scrolling cells.
     */
    private int nameColumnKey;
    /**
     * Maps each configured column's field key to its header text, including the first column.
     */
    private SparseArray<String> columnNames;

    /**
     * Holds the row whose cancel icon was tapped last, so confirming the dialog cancels that row.
     */
    private OrderQueryInfo pendingCancelOrder;
    /* 查询委托功能号 */
    private int queryFuncId = 0;
    /* 委托结果功能号 */
    private int orderResultFuncId = 0;


    /**
     * Sends the account and password with both function ids; replies arrive in dispatchMessage. It
     * runs from initView, when the fragment is shown again, and one second after an order reply.
     */
    private void initBase() {
        TradeBaseBean tradeBase = new TradeBaseBean();
        tradeBase.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBase.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        // The handler is set before sending so the reply is delivered to this fragment's
        // mainHandler.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeBase(queryFuncId, orderResultFuncId, tradeBase);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-query each time the fragment becomes visible so the list is refreshed.
        if (!hidden) {
            initBase();
        }
    }

    @Override
    public void initView() {
        super.initView();
        iniFile = app.getTradeCfg();
        columnNames = new SparseArray<>();
        // "cn" is the column count; when it is missing, 0 means no columns are built and the
        // header text stays unchanged.
        int colunmCount = iniFile.ReadInt("opt_行权委托", "cn", 0);
        String funcIdStr = iniFile.ReadString("opt_行权委托", "func1", "");
        // func1 is comma-separated; positions 1 and 2 give the query id and the result id that
        // dispatchMessage matches against arg1.
        queryFuncId = STD.getValueInt(funcIdStr, 1, ',');
        orderResultFuncId = STD.getValueInt(funcIdStr, 2, ',');
        for (int i = 0; i < colunmCount; i++) {
            String valueKey = "c" + (i + 1);
            String columnStr = iniFile.ReadString("opt_行权委托", valueKey, "");
            // Each cN entry is comma-separated: position 1 is the header text, and the first
            // colon-separated part of position 3 is the record field key.
            String columnName = STD.getValue(columnStr, 1, ',');
            String columnIndexStr = STD.getValue(columnStr, 3, ',');
            int columnIndex = STD.getValueInt(columnIndexStr, 1, ':');
            columnNames.put(columnIndex, columnName);
            // The first column sets the fixed name header. Every other column gets a header cell
            // one fifth of the screen wide, and its key is appended to columnIndexes, which
            // bindItem and fillOrderList iterate.
            if (i != 0) {
                //动态添加TextView
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(columnName);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                headerGroup.addView(textView);
                columnIndexes.add(columnIndex);
            } else {
                nameColumnKey = columnIndex;
                headerText.setText(columnName);
            }
        }

        // Querying only after the ids are read keeps initBase from sending 0 as both function ids.
        initBase();
    }

    @Override
    public void bindItem(BaseAdapterHelper helper, final OrderQueryInfo item) {
        // Rows are recycled, so old cells are removed before one cell per column key is added; the
        // screenWidth / 5 width matches the header cells so the columns line up.
        LinearLayout llGroup = helper.getView(R.id.ll_group);
        llGroup.removeAllViews();
        LinkageHScrollView hScrollView = helper.getView(R.id.lhsv);
        addScrollView(hScrollView);
        for (int i = 0, count = columnIndexes.size(); i < count; i++) {
            TextView textView = new TextView(context);
            final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER);
            int color = context.getResources().getColor(R.color.ql_text_main);
            int index = columnIndexes.get(i);

            textView.setTextColor(color);
            textView.setText(item.FiledList.get(index));
            llGroup.addView(textView);
        }
        // The name and the cell area share one toggle listener bound to this row's position, while
        // the cancel icon keeps the item itself.
        helper.getView(R.id.tv_name).setOnClickListener(new ItemClickListener(helper.getPosition()));
        llGroup.setOnClickListener(new ItemClickListener(helper.getPosition()));
        helper.getView(R.id.iv_right).setOnClickListener(new ClickOrderCancel(item));
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        L.i("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 carries replies told apart by arg1 and payload type; 102 and 106 end loading
        // with the empty state; any other what ends loading with the empty state chosen by
        // queryInfos.
        switch (msg.what) {
            case 100:
                // The result function id with an MDBFNew payload is the order list.
                if (msg.arg1 == orderResultFuncId && msg.obj instanceof MDBFNew) {//查询
                    listView.setVisibility(View.VISIBLE);
                    fillOrderList((MDBFNew) msg.obj);
                } else if (msg.arg1 == 214 && msg.obj instanceof MDBF) {
                    showMessageDialog("委托编号:" + ((MDBF) msg.obj).getString(20));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initBase();
                        }
                    }, 1000);
                } else if (msg.arg1 == 4 && msg.obj instanceof MDBFNew) {//撤单
                    showMessageDialog("委托编号:" + ((MDBFNew) msg.obj).getString(193));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initBase();
                        }
                    }, 1000);
                }
                break;
            case 102:
            case 106:
                setLoadingState(false, true);
                break;
            default:
                // 为空时显示空数据 , 否则显示ListView
                setLoadingState(false, queryInfos.isEmpty() || queryInfos == null);
                break;
        }
    }

    private void fillOrderList(MDBFNew mdbf) {
        // A reply that arrives after the fragment is detached is ignored.
        if (getActivity() == null) return;

        queryInfos.clear();
        expandedPosition = -1;
        for (int i = 0, count = mdbf.getRecordCount(); i < count; i++) {
            // seek moves the cursor to record i; the getString and getInt calls below read from
            // that record.
            mdbf.seek(i);
            OrderQueryInfo info = new OrderQueryInfo();

            // Displayed values are trimmed; the fixed fields below are kept as read for the cancel
            // request and the dialog.
            info.hyName = mdbf.getString(nameColumnKey).trim();

            info.FiledList.clear();
            for (Integer key : columnIndexes) {
                info.FiledList.put(key, mdbf.getString(key).trim());
            }

            // These fixed field keys do not depend on the config and feed cancelOrder and the
            // confirmation dialog.
            info.kp = mdbf.getString(219);
            info.wtPrice = mdbf.getString(185);
            info.wtNum = mdbf.getString(360);
            info.market = mdbf.getInt(22);
            info.wtbh = mdbf.getString(193);
            info.wtDate = mdbf.getString(237);
            info.wtTime = mdbf.getString(1336);

            info.ycd = mdbf.getString(757);
            info.xwh = mdbf.getString(1534);
            info.OrderXwh = mdbf.getString(1694);
            info.gdzh = mdbf.getString(190);
            info.zqdm = mdbf.getString(183);
            info.wtztname = mdbf.getString(242);
            info.hydm = mdbf.getString(736);
            queryInfos.add(info);
        }

        // Zero records show the empty state instead of the list.
        if (queryInfos == null || queryInfos.size() == 0) {
            setLoadingState(false, true);
        } else {
            setLoadingState(false, false);
        }

        adapter.replaceData(queryInfos);
    }

    /**
     * Copies the chosen order's identifying fields and the account credentials into a request sent
     * with 16 and 4; its reply comes back as arg1 4 in dispatchMessage.
     */
    private void cancelOrder(OrderQueryInfo item) {
        DisEntrustBean info = new DisEntrustBean();

        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        info.tradeMarket = item.market;
        info.wtbh = item.wtbh;
        info.wtDate = item.wtDate;
        info.xwh = item.xwh;
        info.OrderXwh = item.OrderXwh;
        info.gdzh = item.gdzh;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendDisEntrustTyped(info, 16, 4);
        }

    }

    private OrderConfirmDialog.OrderConfirmListerner cancelConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            // Confirming with no row tapped sends nothing.
            if (pendingCancelOrder == null) {
                return;
            }

            cancelOrder(pendingCancelOrder);
        }
    };

    private class ItemClickListener implements View.OnClickListener {
        /**
         * Position captured when the row was bound.
         */
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the same row toggles it; tapping another row opens it and closes the
            // previous one, so at most one row shows buttons. With 2 expanded, tapping 5 sets row
            // 5 true, row 2 false and expandedPosition 5; tapping 5 again sets it false while
            // expandedPosition stays 5.
            OrderQueryInfo item = queryInfos.get(position);
            if (expandedPosition == position) {
                item.isShowBtn = !item.isShowBtn;
            } else {
                item.isShowBtn = true;
                if (expandedPosition != -1) {
                    queryInfos.get(expandedPosition).isShowBtn = false;
                }
            }
            expandedPosition = position;
            // A full rebind makes the isShowBtn changes visible.
            adapter.replaceData(queryInfos);
        }
    }

    private class ClickOrderCancel implements View.OnClickListener {
        private OrderQueryInfo orderInfo;

        public ClickOrderCancel(OrderQueryInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void onClick(View v) {
            //显示dialog确认
            pendingCancelOrder = orderInfo;
            // Dialog lines in display order, passed under "order_content" with "order_name" as the
            // title key.
            List<String> contents = new ArrayList<>();
            Bundle args = new Bundle();
            args.putString("order_name", "撤单");
            contents.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
            contents.add("股东账号：" + orderInfo.gdzh);
            contents.add("委托编号：" + orderInfo.wtbh);
            contents.add("委托状态：" + orderInfo.wtztname);
            contents.add("合约代码：" + orderInfo.hydm);
            contents.add("合约名称：" + orderInfo.hyName);
            contents.add("标的代码：" + orderInfo.zqdm);
            contents.add("委托价格：" + orderInfo.wtPrice);
            contents.add("委托数量：" + orderInfo.wtNum);
            // The cast holds because contents was created as an ArrayList.
            args.putStringArrayList("order_content", (ArrayList<String>) contents);
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
            dialog.setConfirmListener(cancelConfirmListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }
}
