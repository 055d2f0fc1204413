/*
 * Lists the trading account's open option orders and sends cancel requests for one row, for ticked
 * rows or for every row. loadTradeConfig, run from initView, reads the header columns and the
 * request ids into mT_id and mIni_list, so it must run before queryOrders, which sends nothing
 * unless mT_id is 146 or 16. Replies come through onEvent and dispatchMessage, which pass record
 * sets to parseOrders or parseOrdersNew; these fill queryInfos and may merge rows through
 * filterSameHydmItem. getGroupOrders, the confirm listener and the cancel paths share the maps
 * index to expand a merged row back into its orders. The isAllCancel and cancelOrderEnabled flags
 * change how each cancel reply is handled.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.dialog.QlDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderCancelFragment extends BaseOrderQueryFragment {
    /**
     * Index in queryInfos of the row whose buttons ItemClickListener last toggled, or -1 for none;
     * both parsers reset it because a new result set changes the row indexes.
     */
    private int expandedPosition = -1;
    /**
     * True while a group of cancels is in flight; dispatchMessage then skips the per-reply refresh
     * and the error dialog for code 214. refreshDelayed sets it back to false after its query.
     */
    private boolean isAllCancel = false;
    /**
     * Three-level index of contract code, then order price, then open/close text, down to the
     * orders that share all three. filterSameHydmItem builds it, and getGroupOrders and the
     * confirm listener read it; the LinkedHashMaps keep first-seen order, so merged rows keep
     * their arrival order.
     */
    private Map<String, Map<String, Map<String, List<OrderQueryInfo>>>> maps = new LinkedHashMap<>();

    /**
     * Row picked through ClickOrderCancel outside check mode; confirmListener cancels it once the
     * dialog is confirmed.
     */
    private OrderQueryInfo cancelInfo;

    /**
     * When true, rows are never merged, so every cancel path acts on one displayed row at a time.
     */
    public boolean isMerge = false;
    /**
     * Contract list that supplies a name when a record's own name field is blank.
     */
    private TMenu tMenu = null;
    /**
     * Second comma field of func1; passed as the request number to the order query.
     */
    private int mIni_list = 0;
    /**
     * First comma field of func1; 146 selects the MDBF query and parseOrders, 16 selects the
     * MDBFNew query and parseOrdersNew.
     */
    private int mT_id = 0;
    /**
     * In onCancelSuccess, true opens an order activity directly; false posts a PositionEvent
     * instead.
     */
    public boolean disablePosManager = false;

    /**
     * Field key of the first configured column; it feeds hyName and the fixed headerText instead
     * of a scrolling column.
     */
    private int mHydmkey;
    /**
     * Rows ticked in check mode; created on first use by bindItem or ClickOrderCancel and emptied
     * after a batch cancel or when the fragment is shown again.
     */
    private List<OrderQueryInfo> mCheckedInfos;

    /**
     * 合并合约代码、委托价格、开平相同的委托,并累计委托数量
     */
    private void filterSameHydmItem() {
        // Any exception is logged and ends the merge. maps is already empty by then, so
        // getGroupOrders falls back to single orders.
        try {
            maps.clear();
            for (OrderQueryInfo orderQueryInfo : queryInfos) {
                // Parses every quantity before anything else changes, so a non-numeric wtNum
                // throws here and queryInfos keeps its unmerged rows; the parsed value is
                // discarded.
                Integer.parseInt(orderQueryInfo.wtNum);
            }
            if (queryInfos.size() >= 1) {
                for (OrderQueryInfo orderQueryInfo : queryInfos) {
                    // Keys must match as exact strings, so prices "1.50" and "1.5" fall into
                    // separate groups.
                    String hydm = orderQueryInfo.hydm;
                    if (maps.containsKey(hydm)) {
                        Map<String, Map<String, List<OrderQueryInfo>>> priceKpMap = maps.get(hydm);
                        String price = orderQueryInfo.wtPrice;
                        String kp = orderQueryInfo.kp;
                        if (priceKpMap.containsKey(price)) {
                            Map<String, List<OrderQueryInfo>> map = priceKpMap.get(price);
                            if (map.containsKey(kp)) {
                                map.get(kp).add(orderQueryInfo);
                            } else {
                                List<OrderQueryInfo> infos = new ArrayList<>();
                                infos.add(orderQueryInfo);
                                map.put(kp, infos);
                            }
                        } else {
                            Map<String, List<OrderQueryInfo>> map = new LinkedHashMap<>();
                            List<OrderQueryInfo> infos = new ArrayList<>();
                            infos.add(orderQueryInfo);
                            map.put(kp, infos);
                            priceKpMap.put(price, map);
                        }
                    } else {
                        Map<String, Map<String, List<OrderQueryInfo>>> priceKpMap = new LinkedHashMap<>();
                        Map<String, List<OrderQueryInfo>> kpMap = new LinkedHashMap<>();
                        List<OrderQueryInfo> infos = new ArrayList<>();
                        infos.add(orderQueryInfo);
                        kpMap.put(orderQueryInfo.kp, infos);
                        priceKpMap.put(orderQueryInfo.wtPrice, kpMap);
                        maps.put(hydm, priceKpMap);
                    }
                }
                // Rebuilds the display list with one row per code, price and open/close group; the
                // first order of each group stands for the whole group.
                queryInfos.clear();
                for (Map.Entry<String, Map<String, Map<String, List<OrderQueryInfo>>>> entry : maps.entrySet()) {
                    Map<String, Map<String, List<OrderQueryInfo>>> priceKpMap = entry.getValue();
                    for (Map.Entry<String, Map<String, List<OrderQueryInfo>>> entry1 : priceKpMap.entrySet()) {
                        Map<String, List<OrderQueryInfo>> map = entry1.getValue();
                        for (Map.Entry<String, List<OrderQueryInfo>> entry2 : map.entrySet()) {
                            List<OrderQueryInfo> infos = entry2.getValue();
                            // Example: three orders with the same code, price and open/close text
                            // and quantities 2, 3 and 5 become one row showing 10. The first order
                            // is changed in place, so its entry in the group list also carries 10.
                            int wtNum = 0;
                            for (OrderQueryInfo info : infos) {
                                wtNum += Integer.valueOf(info.wtNum);
                            }
                            OrderQueryInfo info = infos.get(0);
                            // Writes the total under key 360 for request 16, otherwise under key
                            // 38. These are the keys parseOrdersNew and parseOrders read the
                            // quantity from, so the quantity column shows the sum.
                            if (mT_id == 16) {
                                info.FiledList.put(360, String.valueOf(wtNum));
                            } else {
                                info.FiledList.put(38, String.valueOf(wtNum));
                            }
                            info.wtNum = String.valueOf(wtNum);
                            queryInfos.add(info);
                        }
                    }
                }
            }
        } catch (Exception e) {
            L.d("OrderCancelFragment", "filterSameHydmItem: 过滤相同和合约和相同的价格失败" + e.getLocalizedMessage());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !isHidden()) {
            selectedPosition = -1;
            queryOrders();
            addScrollView(linkageScrollView);
            if (checkMode != -1) {
                if (mCheckedInfos != null) {
                    mCheckedInfos.clear();
                }
                confirmButton.setText("批量撤单");
            }
        } else {
            scrollViews.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin && !isHidden()) {
            queryOrders();
        }
    }

    @Override
    public void initView() {
        super.initView();
        if (app.mTMenu.menuList.size() <= 0){
            tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            tMenu = app.mTMenu;
        }

        loadTradeConfig();
    }

    /**
     * Cancel-all entry point. With no rows, a "nothing to cancel" message is shown and nothing is
     * sent. On OK, each displayed row is expanded through getGroupOrders, so a merged row cancels
     * all of its original orders. isAllCancel keeps the replies from refreshing one by one, and
     * one delayed refresh follows.
     */
    public void initBase() {
        if (queryInfos == null || queryInfos.size() == 0){
            showMessageDialog("无单可撤!");
            return;
        }
        showDialog("提示","您确定撤销所有?",false);
        dialogUtils.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                isAllCancel = true;
                for (OrderQueryInfo orderQueryInfo:queryInfos){
                    for (OrderQueryInfo info : getGroupOrders(orderQueryInfo)) {
                        cancelOrderSilently(info);
                    }
                }
                refreshDelayed();
            }

            @Override
            public void onClickCancel() {
                dialogUtils.dismiss();
            }
        });
    }

    /**
     * Reads the section "opt_期权撤单信息": cn is the column count, and func1 is a comma list. For
     * example, func1 "16,7" gives mT_id 16 and mIni_list 7.
     */
    private void loadTradeConfig() {
        iniFile = app.getTradeCfg();
        int columnCount = iniFile.ReadInt("opt_期权撤单信息", "cn", 0);
        String func1 = iniFile.ReadString("opt_期权撤单信息", "func1", "");
        mT_id = STD.getValueInt(func1, 1, ',');
        mIni_list = STD.getValueInt(func1, 2, ',');

        for (int i = 0; i < columnCount; i++) {
            // Each cN entry is comma-separated: field one is the header title, and the first colon
            // part of field three is the record key. For example, "T,x,30:y" gives title T and key
            // 30.
            String cn = "c" + (i + 1);
            String cols = iniFile.ReadString("opt_期权撤单信息", cn, "");
            String columnName = STD.getValue(cols, 1, ',');
            String filed = STD.getValue(cols, 3, ',');
            int filedKey = STD.getValueInt(filed, 1, ':');

            L.i("OrderCancelFragment", "filedKey:"+filedKey);

            // Column 1 becomes the fixed name column. Every later column adds a header view and
            // its key to columnIndexes in the same order, and bindItem relies on that order to
            // line cells up with headers.
            if (i != 0) {//除去第一个
                TextView headerTitle = new TextView(context);
                //获取屏幕宽度为5分之1
                headerTitle.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                headerTitle.setGravity(Gravity.CENTER);
                headerTitle.setText(columnName);
                headerTitle.setTextColor(showAllLayout ? getResources().getColor(R.color.horizontal_scroll_title) : getResources().getColor(R.color.text_gray));
                headerTitle.setTextSize(showAllLayout ? 15 : 14);
                headerGroup.addView(headerTitle);
                columnIndexes.add(filedKey);
            } else {
                mHydmkey = filedKey;
                headerText.setText(columnName);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void refreshDelayed() {
        RxTimer.timer(500L,()->{
            queryOrders();
            isAllCancel = false;
        });
    }

    @SuppressLint("CheckResult")
    private void queryPosition() {
        if (app == null) {
            return;
        }
        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.sendTradePosition(tradePosition, 221);
    }

    /**
     * Shows the loading state and hides the list until a reply arrives. With no connection, or an
     * mT_id other than 146 or 16, no request is sent.
     */
    public void queryOrders() {
        setLoadingState(true, true);
        listView.setVisibility(View.GONE);
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeQqNet tradeQqNet = app.mTradeqqNet;
        if (tradeQqNet != null) {
            tradeQqNet.setHandler(mainHandler);
            if (mT_id == 146) {
                app.mTradeqqNet.sendTradePosition(tradePosition, mIni_list);
            } else if (mT_id == 16) {
                TradeNetProcess.sendTradeBase(app.mTradeqqNet, tradePosition, mT_id, mIni_list);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String status;
        int id = v.getId();
        if (id == R.id.btn_all_chedan) {
            initBase();
        } else if (id == R.id.btn_confirm_chedan) {
            status = confirmButton.getText().toString();
            List<OrderQueryInfo> infos = adapter.getData();
            if ("批量撤单".equals(status)) {
                if (infos.size() > 0) {
                    selectedPosition = -1;
                    for (OrderQueryInfo orderQueryInfo : infos) {
                        orderQueryInfo.isShowBtn = true;
                        orderQueryInfo.isCheckBox = false;
                    }
                }
                adapter.notifyDataSetChanged();
                confirmButton.setText("确定撤单");
            } else if ("确定撤单".equals(status)) {
                if (infos.size() > 0) {
                    selectedPosition = -1;
                    for (OrderQueryInfo orderQueryInfo : infos) {
                        orderQueryInfo.isShowBtn = false;
                        orderQueryInfo.isCheckBox = false;
                    }
                }
                adapter.notifyDataSetChanged();
                confirmButton.setText("批量撤单");

                // If nothing is ticked, only the label flips back and no request is sent.
                if (mCheckedInfos != null && mCheckedInfos.size() > 0) {
                    isAllCancel = true;
                    // Each ticked row is expanded into its grouped orders, so ticking one merged
                    // row cancels every order behind it.
                    for (OrderQueryInfo checked : mCheckedInfos) {
                        for (OrderQueryInfo info : getGroupOrders(checked)) {
                            cancelOrderSilently(info);
                        }
                    }
                    //延特定时间后再查询
                    refreshDelayed();
                    // Cleared after the sends so the next batch starts with no ticks.
                    mCheckedInfos.clear();
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int evenTType = event.getType();
        int reqno = event.getResult();
        int errCode = event.getArg2();
        Object obj = event.getObj();

        Message msg = new Message();
        msg.arg1 = errCode;
        msg.arg2 = event.getArg1();
        msg.obj = obj;
        msg.what = reqno;
        L.i("OrderCancelFragment", "onEvent--->type:" + evenTType + "--->[" + reqno + "," + errCode + "]");
        // Only type 1 events are forwarded, and only for function 146 with code 222 or function 16
        // with code 11, the two order-list replies; the other codes dispatchMessage handles are
        // not forwarded from here. The single & and | evaluate both sides but give the same
        // booleans as && and ||.
        if (evenTType == 1) {
            boolean b = event.getArg1() == 146 & errCode == 222;
            boolean c = event.getArg1() == 16 & errCode == 11;
            if (b | c) {
                dispatchMessage(msg);
            }
        }
    }
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        L.i("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        dismissProgress();
        switch (msg.what) {
            case 100:
                // Function 16 replies go to parseOrdersNew and function 146 replies go to
                // parseOrders. Each needs its own record type, so a mismatched object is ignored.
                if (msg.arg2 == 16) {
                    if (msg.arg1 == 11 && msg.obj instanceof MDBFNew) {
                        listView.setVisibility(View.VISIBLE);
                        parseOrdersNew((MDBFNew) msg.obj);
                    }
                } else if (msg.arg2 == 146) {
                    if (msg.arg1 == 222 && msg.obj instanceof MDBF) {
                        listView.setVisibility(View.VISIBLE);
                        parseOrders((MDBF) msg.obj);
                    } else if (msg.arg1 == 214 && msg.obj instanceof MDBF) {
                        if (!isAllCancel) {
                            refreshDelayed();
                        }
                        if (cancelOrderEnabled) {
                            RxTimer.uncancellableTimer(500L,()-> {
                                queryPosition();
                            });
                        } else {
                            showMessageDialog("委托已发送成功");
                        }
                    } else if (msg.arg1 == 213) {
                        if (msg.obj instanceof String) {
                            String result = (String) msg.obj;
                            showDialog("委托已发送", String.format("委托编号:%s", result), true);
                            refreshDelayed();
                        }
                    } else if (msg.arg1 == 221 && cancelOrderEnabled) {
                        if (msg.obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) msg.obj;
                            int tradeCount = mdbf.getRecordCount();
                            String gdzh = "";
                            if (tradeCount > 0) {
                                for (int i = 0; i < tradeCount; i++) {
                                    mdbf.seek(i);
                                    String wtbh = mdbf.getString(20);
                                    if (TextUtils.equals(orderQueryInfo.wtbh, wtbh)) {
                                        gdzh = mdbf.getString(46);
                                        break;
                                    }
                                }
                            }
                            onCancelSuccess(gdzh);
                        }
                    }
                }
                break;
            case 102:
                // String replies. A code-214 error outside a batch is shown and followed by a
                // refresh, and the return skips the rest. Inside a batch such errors are not
                // shown.
                listView.setVisibility(View.VISIBLE);
                if (msg.obj instanceof String) {
                    String s = (String) msg.obj;
                    if (msg.arg1 == 214 && !isAllCancel) {
                        showMessageDialog(s);
                        refreshDelayed();
                        return;
                    }
                    // The text "结果集没有记录" (result set has no records) empties the list rather than
                    // leaving the old rows.
                    if (s.contains("结果集没有记录") && adapter != null) {
                        setLoadingState(false, true);
                        queryInfos.clear();
                        adapter.replaceData(queryInfos);
                    }
                }
                // If the position query fails during cancel-then-reorder, the flow still continues
                // with an empty quantity.
                if (msg.arg1 == 221 && cancelOrderEnabled) {
                    onCancelSuccess("");
                }
                break;
            default:
                setLoadingState(false, queryInfos.isEmpty());
                break;
        }
    }

    /**
     * Builds one row per record of the function-146 layout. Rows from an earlier query are dropped
     * first, and expansion and selection are reset because row indexes change.
     */
    private void parseOrders(MDBF mdbf) {
        queryInfos.clear();
        expandedPosition = -1;
        selectedPosition = -1;
        int count = mdbf.getRecordCount();
        L.i("OrderCancelFragment", "期权撤单 num:" + count);
        for (int i = 0; i < count; i++) {
            mdbf.seek(i);
            OrderQueryInfo orderInfo = new OrderQueryInfo();
            orderInfo.hyName = mdbf.getString(mHydmkey);
            //判断当前列表的合约名称是否为空,如果为空就根据代码去取TMenu里面的合约名称
            if (TextUtils.isEmpty(orderInfo.hyName) || TextUtils.isEmpty(orderInfo.hyName.trim())) {
                if (tMenu != null && tMenu.menuList.size() > 0) {
                    for (TypeTmenu tmenu : tMenu.menuList) {
                        if (mdbf.getString(27).equals(tmenu.code)) {
                            orderInfo.hyName = tmenu.name;
                            orderInfo.FiledList.put(mHydmkey, orderInfo.hyName);
                        }
                    }
                }
            }
            for (int filed : columnIndexes) {
                String info = mdbf.getString(filed).trim();
                // The key-30 column carries the open/close text. Text that already has "开仓" (open)
                // or "平仓" (close) is kept. Otherwise a suffix is added: key 33 if it is not blank,
                // else key 32 mapped as "1" to open, "2" to close, and "G" to "合约持仓调整" (position
                // adjustment) with the base text blanked. For example, "买入" with key 32 "1" gives
                // "买入开仓".
                if (filed == 30) {
                    String kp = "开仓";
                    if (info.contains("开仓") || info.contains("平仓")) {
                        kp = "";
                    } else {
                        String bdname = mdbf.getString(33);
                        if (StringUtils.isEmpty(bdname)) {
                            String bd = mdbf.getString(32);
                            if ("1".equals(bd)) {
                                kp = "开仓";
                            } else if ("2".equals(bd)) {
                                kp = "平仓";
                            } else if ("G".equals(bd)) {
                                kp = "合约持仓调整";
                                info = "";
                            } else {
                                kp = bdname;
                            }
                        } else {
                            kp = bdname;
                        }
                    }
                    info = info + kp;
                    // kp is only set when key 30 is a configured column; grouping and the alter
                    // button in bindItem read it.
                    orderInfo.kp = info;
                }
                // A blank key-26 column is also filled from the contract list, and hyName follows
                // it.
                if (filed == 26) {
                    if (TextUtils.isEmpty(info) || TextUtils.isEmpty(info.trim())) {
                        if (tMenu != null && tMenu.menuList.size() > 0) {
                            for (TypeTmenu tmenu : tMenu.menuList) {
                                if (tmenu.code.equals(mdbf.getString(27))) {
                                    info = tmenu.name;
                                    orderInfo.hyName = info;
                                }
                            }
                        }
                    }
                }
                // Stored after the substitutions above, so the cell shows the adjusted text.
                orderInfo.FiledList.put(filed, info);
            }
            // These fixed keys are read whether or not they are configured columns; the cancel
            // request and the dialogs use them.
            orderInfo.wtPrice = mdbf.getString(39);
            orderInfo.wtNum = mdbf.getString(38);
            orderInfo.market = mdbf.getInt(7);
            orderInfo.wtbh = mdbf.getString(20);
            orderInfo.wtDate = mdbf.getString(21);
            orderInfo.wtTime = mdbf.getString(23);
            orderInfo.ycd = mdbf.getString(46);
            orderInfo.bdname = mdbf.getString(35);
            orderInfo.xwh = mdbf.getString(62);
            orderInfo.OrderXwh = mdbf.getString(63);
            orderInfo.gdzh = mdbf.getString(5);
            orderInfo.zqdm = mdbf.getString(27);
            orderInfo.wtztname = mdbf.getString(42);
            orderInfo.hydm = mdbf.getString(24);
            queryInfos.add(orderInfo);
        }
        // Only configMode 31 without isMerge merges rows, and this is also the only case in which
        // maps is filled.
        if (configMode == 31 && !isMerge) {
            filterSameHydmItem();
        }
        setLoadingState(false, queryInfos == null || queryInfos.size() == 0);
        adapter.replaceData(queryInfos);
    }

    /**
     * Last step of cancel-then-reorder. It clears cancelOrderEnabled so later 214 and 221 replies
     * do not repeat this step. It uses orderQueryInfo set by showCancelDialog, saves a ZxStockInfo
     * as JSON under "hyinfo", and then opens the order screen.
     */
    private void onCancelSuccess(String result) {
        L.i("OrderCancelFragment", "成功撤单数量:" + result);
        cancelOrderEnabled = false;
        ZxStockInfo optionalInfo = new ZxStockInfo();
        optionalInfo.name = orderQueryInfo.hyName;
        // Market 1 becomes 18; any other market becomes 19.
        optionalInfo.market = (byte) (orderQueryInfo.market == 1 ? 18 : 19);
        optionalInfo.zqdm = orderQueryInfo.hydm;
        optionalInfo.hytype = orderQueryInfo.hyType;
        // Keeps the integer part, so "12.00" becomes "12" and "" stays "".
        if (result.contains(".")) {
            optionalInfo.kysl = result.split("\\.")[0];
        } else {
            optionalInfo.kysl = result;
        }
        optionalInfo.kyslShowStyle = 1;
        // Reads key 30, the open/close column of parseOrders, then falls back to key 220, the one
        // parseOrdersNew uses.
        String mKpFlag = orderQueryInfo.FiledList.get(30);//开平
        if (TextUtils.isEmpty(mKpFlag)) {
            mKpFlag = orderQueryInfo.FiledList.get(220);//开平
        }
        // Buy-open and sell-close give openType 0, sell-open and buy-close give 1, and any other
        // text leaves openType as it is.
        if (TextUtils.equals(mKpFlag, "买入开仓")
                || TextUtils.equals(mKpFlag, "卖出平仓")) {
            optionalInfo.openType = 0;
        } else if (TextUtils.equals(mKpFlag, "卖出开仓")
                || TextUtils.equals(mKpFlag, "买入平仓")) {
            optionalInfo.openType = 1;
        }
        // Matching bdname "备兑" (covered) overrides the side with bdFlag 1 and openType 2.
        if (TextUtils.equals(orderQueryInfo.bdname, "备兑")) {
            optionalInfo.bdFlag = 1;
            optionalInfo.openType = 2;
        } else {
            optionalInfo.bdFlag = 0;
        }
        SPUtils spUtils = SPUtils.getInstance(context);
        Gson gson = new Gson();
        String str = gson.toJson(optionalInfo);
        spUtils.putString("hyinfo", str);
        if (disablePosManager) {
            Intent intent = new Intent();
            // With isNewHq, OrderActivity is opened with the extras HqUtil adds; otherwise
            // SubMainActivity is opened with sub_index 4.
            if (app.mConfigInfo.isNewHq()){
                intent.setClass(requireActivity(), OrderActivity.class);
                HqUtil.getIntent(intent);
            } else {
                intent.setClass(requireActivity(), SubMainActivity.class);
                intent.putExtra("sub_index",4);
            }
            startActivity(intent);
        } else {
            EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.TO_ORDER, null));
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        //在断开过交易服务器,超时过,然后在进入交易委托查询页面,再次查询,并刷新
        if (event.getCode() == 3) {
            if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                if ((app.isTradeLogin) && !isHidden() && resumed) {
                    queryOrders();
                }
            }
        }
    }

    @Override
    public void bindItem(BaseAdapterHelper helper, OrderQueryInfo item) {
        LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.ll_group);
        linearLayout.removeAllViews();
        addScrollView((LinkageHScrollView) helper.getView(R.id.lhsv));
        for (int filed : columnIndexes) {
            TextView infoView = new TextView(context);
            //获取屏幕宽度为5分之1
            infoView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
            infoView.setGravity(Gravity.CENTER);
            int textColor = showAllLayout ? SkinManager.getInstance().getColor(R.color.horizontal_scroll_content) : SkinManager.getInstance().getColor(R.color.ql_text_main);
            infoView.setTextColor(textColor);
            infoView.setText(item.FiledList.get(filed));
            infoView.setTextSize(showAllLayout ? 14 : 11);
            linearLayout.addView(infoView);
        }
        // In check mode the list is synced to the checkbox state at bind time, and clicks on the
        // box go to ClickOrderCancel. Outside check mode, name and cell clicks toggle the row
        // buttons and iv_right opens the confirm dialog.
        if (checkMode != -1) {
            if (mCheckedInfos == null) mCheckedInfos = new ArrayList<>();
            CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
            if (checkBox.isChecked()) {
                if (!mCheckedInfos.contains(item)) {
                    mCheckedInfos.add(item);
                }
            } else {
                mCheckedInfos.remove(item);
            }
            helper.getView(R.id.checkbox).setOnClickListener(new ClickOrderCancel(item));
        } else {
            helper.getView(R.id.tv_name).setOnClickListener(new ItemClickListener(helper.getPosition()));
            linearLayout.setOnClickListener(new ItemClickListener(helper.getPosition()));
            helper.getView(R.id.iv_right).setOnClickListener(new ClickOrderCancel(item));
        }
        // Revoke uses type 0, a plain cancel of the whole group. Alter uses type 1, cancel then
        // reorder.
        helper.getView(R.id.action_revoke).setOnClickListener(v -> showCancelDialog(item, 0));
        Button btn = (Button) helper.getView(R.id.action_alter);

        // Labels by open/close text: buy-open shows "撤单后再买入" (cancel then buy), sell-open or
        // covered-open shows "撤单后再卖出" (cancel then sell), and anything else shows "撤单后再平仓" (cancel
        // then close).
        if (TextUtils.equals(item.kp, "买入开仓")) {
            btn.setText("撤单后再买入");
        } else if (TextUtils.equals(item.kp, "卖出开仓") || TextUtils.equals(item.kp, "备兑开仓")) {
            btn.setText("撤单后再卖出");
        } else {
            btn.setText("撤单后再平仓");
        }
        // Requires item.kp to be non-null. Rows whose text has "行权" (exercise), "锁定" (lock), "解锁"
        // (unlock) or "组合" (combination) get no alter button.
        if (item.kp.contains("行权") || item.kp.contains("锁定") || item.kp.contains("解锁") || item.kp.contains("组合")) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(v -> showCancelDialog(item, 1));
        }
    }
    @Override
    protected boolean isItemEnabled(View view, OrderQueryInfo info) {
        return true;
    }

    /**
     * Keeps the bind-time position and indexes queryInfos with it, so the adapter must show
     * queryInfos in the same order.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            OrderQueryInfo orderInfo = queryInfos.get(position);
            // Tapping the same row flips its buttons. Tapping another row opens it and closes the
            // one before; for example, with row 2 open, tapping row 5 hides row 2 and sets
            // expandedPosition to 5.
            if (expandedPosition == position) {
                orderInfo.isShowBtn = !orderInfo.isShowBtn;
            } else {
                orderInfo.isShowBtn = true;
                if (expandedPosition != -1) {
                    queryInfos.get(expandedPosition).isShowBtn = false;
                }
            }
            expandedPosition = position;
            adapter.replaceData(queryInfos);
        }
    }

    /**
     * Has two roles. In check mode the clicked view is cast to CheckBox, which bindItem guarantees
     * by attaching it to the checkbox only in that mode. Otherwise it shows a confirm dialog for
     * one row.
     */
    private class ClickOrderCancel implements View.OnClickListener {
        private OrderQueryInfo order;

        public ClickOrderCancel(OrderQueryInfo order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            if (checkMode != -1) {
                if (mCheckedInfos == null) mCheckedInfos = new ArrayList<>();
                CheckBox checkBox = (CheckBox) v;
                boolean isCheck = checkBox.isChecked();
                if (isCheck) {
                    mCheckedInfos.add(order);
                } else {
                    mCheckedInfos.remove(order);
                }
                order.isCheckBox = checkBox.isChecked();
                adapter.notifyDataSetChanged();
            } else {
                // Saved so confirmListener knows which row to cancel when the dialog's confirm
                // arrives.
                cancelInfo = order;
                ArrayList<String> list = new ArrayList<>();
                Bundle bundle = new Bundle();
                bundle.putString("order_name", "撤单");
                list.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
                list.add("股东账号：" + order.gdzh);
                list.add("委托编号：" + order.wtbh);
                list.add("委托状态：" + order.wtztname);
                list.add("合约代码：" + order.hydm);
                list.add("合约名称：" + order.hyName);
                list.add("标的代码：" + order.zqdm);
                list.add("委托价格：" + order.wtPrice);
                list.add("委托数量：" + order.wtNum);
                bundle.putStringArrayList("order_content", list);
                OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
                dialog.setConfirmListener(confirmListener);
                dialog.show(getFragmentManager(), "orderConfirmDialog");
            }
        }
    }
    /**
     * On confirm, configMode 31 without isMerge cancels the stored row's whole group from maps. If
     * the price or open/close text does not match, nothing is sent. A code missing from maps gives
     * a null map1, which the catch turns into the toast "撤单出现问题" (problem cancelling).
     */
    private OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            if (cancelInfo == null) {
                return;
            }
            if (configMode == 31) {
                if (isMerge) {
                    cancelOrderSilently(cancelInfo);
                } else {
                    try {
                        String hydm = cancelInfo.hydm;
                        String wtPrice = cancelInfo.wtPrice;
                        String kp = cancelInfo.kp;
                        if (!TextUtils.isEmpty(hydm)) {
                            Map<String, Map<String, List<OrderQueryInfo>>> map1 = maps.get(hydm);
                            if (!TextUtils.isEmpty(wtPrice) && map1.containsKey(wtPrice)) {
                                Map<String, List<OrderQueryInfo>> map = map1.get(wtPrice);
                                if (!TextUtils.isEmpty(kp) && map.containsKey(kp)) {
                                    List<OrderQueryInfo> infos = map.get(kp);
                                    isAllCancel = true;
                                    for (OrderQueryInfo info : infos) {
                                        cancelOrderSilently(info);
                                    }
                                    refreshDelayed();
                                }
                            }
                        }
                    } catch (Exception e) {
                        L.i("OrderCancelFragment", "orderConfirm: 撤单出现空指针异常" + e.getLocalizedMessage());
                        Toast.makeText(getActivity(), "撤单出现问题", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                cancelOrderSilently(cancelInfo);
            }
        }
    };

    /**
     * 撤单委托
     *
     * @param info 订单信息
     */
    private void cancelOrderSilently(OrderQueryInfo info) {
        cancelOrderEnabled = false;
        sendCancel(info);
    }

    /**
     * When grouping applies, this returns the live list stored in maps, not a copy, and callers
     * only iterate it. The lookup uses the displayed row's code, price and open/close text, the
     * same keys filterSameHydmItem grouped by. In every other case it returns a list holding just
     * the row itself.
     */
    private List<OrderQueryInfo> getGroupOrders(OrderQueryInfo order) {
        if (configMode == 31 && !isMerge && maps.containsKey(order.hydm)) {
            Map<String, List<OrderQueryInfo>> kpMap = maps.get(order.hydm).get(order.wtPrice);
            if (kpMap != null && kpMap.containsKey(order.kp)) {
                return kpMap.get(order.kp);
            }
        }
        List<OrderQueryInfo> infos = new ArrayList<>();
        infos.add(order);
        return infos;
    }

    private void showCancelDialog(OrderQueryInfo order, int type) {
        QlDialog.Builder cancelDialog = new QlDialog.Builder(requireActivity(), "撤单");
        cancelDialog.setTitleColor(getResources().getColor(R.color.bg_red));
        cancelDialog.addContent("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        cancelDialog.addContent("股东账号：" + order.gdzh);
        cancelDialog.addContent("委托编号：" + order.wtbh);
        cancelDialog.addContent("委托状态：" + order.wtztname);
        cancelDialog.addContent("合约代码：" + order.hydm);
        cancelDialog.addContent("合约名称：" + order.hyName);
        cancelDialog.addContent("标的代码：" + order.zqdm);
        cancelDialog.addContent("委托价格：" + order.wtPrice);
        cancelDialog.addContent("委托数量：" + order.wtNum);
        cancelDialog.setNegativeText(R.string.ql_cancel);
        cancelDialog.setNegativeTextColor(getResources().getColor(R.color.alter_price_dialog_btn));
        cancelDialog.setPositiveText(R.string.cancel_price);
        cancelDialog.setPositiveTextColor(getResources().getColor(R.color.alter_price_dialog_btn));
        // Type 0 cancels the whole group, and with more than one order isAllCancel stops each
        // reply from refreshing; for example, a merged row of three sends three cancels and one
        // refresh. Type 1 records the row in orderQueryInfo for onCancelSuccess and cancels only
        // that row.
        cancelDialog.setPositiveListener(() -> {
            //0 忽略改单
            if (type == 0) {
                List<OrderQueryInfo> infos = getGroupOrders(order);
                if (infos.size() > 1) {
                    isAllCancel = true;
                }
                for (OrderQueryInfo info : infos) {
                    cancelOrderSilently(info);
                }
                refreshDelayed();
            } else {
                orderQueryInfo = order;
                cancelOrderWithWait(orderQueryInfo);
            }
        });
        cancelDialog.setMessage("您确认委托吗？");
        cancelDialog.show();
    }

    /**
     * Same job as parseOrders for the function-16 layout with different keys. The name fallback
     * matches key 183, which is where zqdm is read from, and there is no key-26 fallback.
     */
    private void parseOrdersNew(MDBFNew mdbfNew) {
        queryInfos.clear();
        expandedPosition = -1;
        selectedPosition = -1;
        int count = mdbfNew.getRecordCount();
        L.i("OrderCancelFragment", "期权撤单 num:" + count);
        for (int i = 0; i < count; i++) {
            mdbfNew.seek(i);
            OrderQueryInfo orderInfo = new OrderQueryInfo();
            orderInfo.hyName = mdbfNew.getString(mHydmkey);
            //判断当前列表的合约名称是否为空,如果为空就根据代码去取TMenu里面的合约名称
            if (TextUtils.isEmpty(orderInfo.hyName) || TextUtils.isEmpty(orderInfo.hyName.trim())) {
                if (tMenu != null && tMenu.menuList.size() > 0) {
                    for (TypeTmenu tmenu : tMenu.menuList) {
                        if (mdbfNew.getString(183).equals(tmenu.code)) {
                            orderInfo.hyName = tmenu.name;
                            orderInfo.FiledList.put(mHydmkey, orderInfo.hyName);
                        }
                    }
                }
            }
            String kp = null;
            for (int filed : columnIndexes) {
                String info = mdbfNew.getString(filed).trim();
                orderInfo.FiledList.put(filed, info);

                // For the key-220 column, the raw value is stored first and then replaced with the
                // value plus a suffix. The suffix comes from key 1998 if it is not blank, else
                // from key 1750 mapped as in parseOrders.
                if (filed == 220) {
                    if (!info.contains("开仓") && !info.contains("平仓")) {
                        String kpText = "开仓";
                        String bdname = mdbfNew.getString(1998);
                        if (StringUtils.isEmpty(bdname)) {
                            String bd = mdbfNew.getString(1750);
                            switch (bd) {
                                case "1":
                                    kpText = "开仓";
                                    break;
                                case "2":
                                    kpText = "平仓";
                                    break;
                                case "G":
                                    kpText = "合约持仓调整";
                                    info = "";
                                    break;
                                default:
                                    kpText = bdname;
                                    break;
                            }
                        } else {
                            kpText = bdname;
                        }
                        kp = info + kpText;
                        orderInfo.FiledList.put(filed, kp);
                    }
                }
            }
            // If no suffix was built, kp is read straight from key 220, whether or not it is a
            // configured column.
            if (TextUtils.isEmpty(kp)) {
                orderInfo.kp = mdbfNew.getString(220);
            } else {
                orderInfo.kp = kp;
            }
            orderInfo.wtPrice = mdbfNew.getString(185);
            orderInfo.wtNum = mdbfNew.getString(360);
            orderInfo.market = mdbfNew.getInt(22);
            orderInfo.wtbh = mdbfNew.getString(193);
            orderInfo.wtDate = mdbfNew.getString(237);
            orderInfo.wtTime = mdbfNew.getString(1336);
            orderInfo.ycd = mdbfNew.getString(757);
            orderInfo.xwh = mdbfNew.getString(296);
            orderInfo.OrderXwh = mdbfNew.getString(1766);
            orderInfo.gdzh = mdbfNew.getString(190);
            orderInfo.zqdm = mdbfNew.getString(183);
            orderInfo.wtztname = mdbfNew.getString(242);
            orderInfo.hydm = mdbfNew.getString(736);
            queryInfos.add(orderInfo);
        }
        if (configMode == 31 && !isMerge) {
            filterSameHydmItem();
        }
        setLoadingState(false, queryInfos == null || queryInfos.size() == 0);
        adapter.replaceData(queryInfos);
    }

    /**
     * Sends one cancel as request 214, the code dispatchMessage matches for cancel replies. With
     * no connection nothing is sent and no reply follows.
     */
    private void sendCancel(OrderQueryInfo info) {
        DisEntrustBean disEntrustBean = new DisEntrustBean();
        disEntrustBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        disEntrustBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        disEntrustBean.tradeMarket = info.market;
        disEntrustBean.wtbh = info.wtbh;
        disEntrustBean.wtDate = info.wtDate;
        disEntrustBean.xwh = info.xwh;
        disEntrustBean.OrderXwh = info.OrderXwh;
        disEntrustBean.gdzh = info.gdzh;
        L.e("bean.gdzh" + disEntrustBean.gdzh);
        TradeQqNet tradeQqNet = app.mTradeqqNet;
        if (tradeQqNet != null) {
            tradeQqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendDisEntrust(disEntrustBean, 214);
        }
    }

    /**
     * Sets cancelOrderEnabled before sending, so the 214 reply goes on to the position query and
     * then onCancelSuccess. The progress dialog closes on the next message dispatchMessage
     * receives.
     */
    private void cancelOrderWithWait(OrderQueryInfo info) {
        cancelOrderEnabled = true;
        showProgress("撤单中,请稍后...");
        sendCancel(info);
    }
}
