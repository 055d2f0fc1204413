/*
 * Lists option positions for automatic exercise and passes the chosen one to the owner fragment,
 * which must be an AutoExerciseFragment or an AutoExerciseMSFragment. initView reads the column
 * layout from the trade config and then sends a position query. The reply reaches dispatchMessage
 * and is turned into rows by fillPositions. Rows with an empty exercise profit trigger a quote
 * request, and hqHandler fills in exercise and floating profit from the quotes. The field IDs
 * saved by initTitleColumns are read by both fillPositions and hqHandler, so the columns must be
 * loaded before any reply is processed.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: Automatic exercise positions
 */
public class AutoExercisePositionFragment extends BaseQueryFragment1 {
    /**
     * Each instance keeps the owner passed to newInstance and talks only to that owner.
     */
    private static final String TAG = AutoExercisePositionFragment.class.getSimpleName();
    /**
     * Null until the first position reply arrives; each reply replaces it with a new list rather
     * than changing the old one.
     */
    public List<OrderQueryInfo> positionList;
    private BaseFragment ownerFragment;
    /**
     * Index of the highlighted row in positionList, or -1 when no row is selected.
     */
    private int selectedIndex = -1;

    /**
     * Reads the column count "cn" and then entries c1..cn from the config section. In each entry,
     * comma piece 1 is the title and comma piece 3 holds the field ID as its first colon piece.
     */
    private void initTitleColumns() {
        iniFile = app.getTradeCfg();
        int titleCount = iniFile.ReadInt("opt_协议行权持仓", "cn", 0);
        for (int i = 0; i < titleCount; i++) {
            String fieldKey = "c" + (i + 1);
            String fieldValue = iniFile.ReadString("opt_协议行权持仓", fieldKey, "");
            String title = STD.getValue(fieldValue, 1, ',');
            String valueType = STD.getValue(fieldValue, 3, ',');
            int filedKey = STD.getValueInt(valueType, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            // The first column becomes the fixed left header. Its field ID is kept in
            // leftColumnWidth for the row name, and it is not added to columnIndexes.
            if (i == 0) {
                leftColumnWidth = filedKey;
                headerText.setText(title);
                continue;
            }
            TextView textView = new TextView(context);
            //只支持4列等分
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            textView.setTextColor(getResources().getColor(R.color.text_gray));
            textView.setTextSize(14);
            headerGroup.addView(textView);
            // These title matches store field IDs, not widths: available quantity in
            // rightColumnWidth, floating profit in columnCount and exercise profit in
            // centerColumnWidth. fillPositions and hqHandler read these fields back.
            if (TextUtils.equals(title, "可用数量")) {
                rightColumnWidth = filedKey;
            }
            if (TextUtils.equals(title, "浮动盈亏")) {
                columnCount = filedKey;
            }
            if (TextUtils.equals(title, "行权盈亏")) {
                centerColumnWidth = filedKey;
            }
            // Each column after the first adds its field ID here, in config order, and
            // fillPositions copies each of them into a row.
            columnIndexes.add(filedKey);
        }
    }

    /**
     * 默认选中第一个
     */
    private void selectFirstPosition() {
        // The reply can arrive after the fragment has detached, and the owner callbacks need an
        // attached activity.
        if (getActivity() == null) {
            return;
        }
        // Row 0 is serialized with Gson and handed to whichever owner type is present, so the
        // owner form always starts on the first position.
        if (positionList.size() > 0) {
            if (ownerFragment instanceof AutoExerciseFragment) {
                ((AutoExerciseFragment) ownerFragment).loadOrderJson(new Gson().toJson(positionList.get(0)));
            }
            if (ownerFragment instanceof AutoExerciseMSFragment) {
                ((AutoExerciseMSFragment) ownerFragment).restoreFromJson(new Gson().toJson(positionList.get(0)));
            }
            positionList.get(0).isSelected = true;
            selectedIndex = 0;
        }
        // Runs even when the list is empty, so an empty reply clears the rows that were shown
        // before.
        adapter.replaceData(positionList);
    }

    private void requestQuotes(List<StockInfo> stockList) {
        // Quote field IDs that are requested for every contract in stockList.
        List<Integer> fields = new ArrayList<>();
        fields.add(5);
        fields.add(9);
        fields.add(10);
        fields.add(19);
        fields.add(170);
        fields.add(188);
        fields.add(10);
        fields.add(32);
        fields.add(19);
        if (app != null && app.mHqNet != null) {
            IOptHqNetty hqNet = app.mHqNet;
            // The handler is set before the request, so the quote reply reaches hqHandler and not
            // another screen's handler.
            hqNet.setHandler(hqHandler);
            HqNetProcess.requestStockList(app.mHqNet, stockList, fields);
        }
    }

    public void initBase() {
        // flag 2 asks for holdings. The reply returns through mainHandler to dispatchMessage.
        TradePosition positionLoginInfo = new TradePosition();
        positionLoginInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        positionLoginInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        positionLoginInfo.flag = 2;//持仓
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendPositionQuery(positionLoginInfo);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (hqHandler != null && event.getMessage() != null) {
            hqHandler.handleMessage(event.getMessage());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);
        // Positions are queried again each time the fragment becomes visible, but only for the two
        // supported owner types.
        if (!hidden && (ownerFragment instanceof AutoExerciseFragment || ownerFragment instanceof AutoExerciseMSFragment)) {
            initBase();
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Must run before initBase, because fillPositions reads the field IDs set here.
        initTitleColumns();
        initBase();
    }

    @Override
    public void bindItem(BaseAdapterHelper helper, OrderQueryInfo item) {

    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        // Tapping the row that is already selected does not notify the owner again.
        if (selectedIndex == position) {
            return;
        }
        OrderQueryInfo orderQueryInfo = positionList.get(position);
        if (ownerFragment instanceof AutoExerciseFragment) {
            ((AutoExerciseFragment) ownerFragment).loadOrderJson(new Gson().toJson(orderQueryInfo));
        }
        if (ownerFragment instanceof AutoExerciseMSFragment) {
            ((AutoExerciseMSFragment) ownerFragment).restoreFromJson(new Gson().toJson(orderQueryInfo));
        }
        // The new row is flagged before the old one is cleared. Both are flagged briefly, but the
        // list is redrawn only after the old flag is reset.
        orderQueryInfo.isSelected = true;
        if (selectedIndex != -1) {
            positionList.get(selectedIndex).isSelected = false;
        }
        adapter.replaceData(positionList);
        selectedIndex = position;
    }

    /**
     * The owner is kept in an instance field, not in arguments.
     */
    public static AutoExercisePositionFragment newInstance(BaseFragment ownFragment) {
        AutoExercisePositionFragment fragment = new AutoExercisePositionFragment();
        fragment.ownerFragment = ownFragment;
        return fragment;
    }

    @SuppressLint("HandlerLeak")
    private MainHandler hqHandler = new MainHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            // Handles only what 100 with arg1 36 (the stock list reply). Any other message is only
            // logged.
            if (msg.what == 100 && msg.arg1 == 36) {
                try {
                    List<StockInfo> stockList = (List<StockInfo>) msg.obj;
                    // Every position is matched against every quote by contract code, so a
                    // position with no matching quote keeps its existing values.
                    for (OrderQueryInfo orderQueryInfo : positionList) {
                        for (StockInfo stockInfo : stockList) {
                            if (TextUtils.equals(stockInfo.zqdm, orderQueryInfo.hydm)) {
                                float xqPriceNew = orderQueryInfo.xqPrice;
                                // A stored exercise price of 0 falls back to the latest price from
                                // the quote. That price is scaled by priceTimes, and it stays 0 if
                                // it cannot be parsed.
                                if (xqPriceNew == 0) {
                                    String xqPrice = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                    try {
                                        xqPriceNew = Float.parseFloat(xqPrice);
                                    } catch (Exception e) {
                                    }
                                }
                                String xqyk = orderQueryInfo.xqyk;
                                // A server-supplied exercise profit takes precedence, and the
                                // local calculation runs only when the field is empty.
                                if (TextUtils.isEmpty(orderQueryInfo.xqyk)) {
                                    xqyk = calculateProfit(orderQueryInfo, xqPriceNew, (float) stockInfo.titleNow, stockInfo.VOLUNIT);
                                }
                                orderQueryInfo.FiledList.put(centerColumnWidth, xqyk);

                                // Floating profit is recalculated locally only when the config
                                // allows it.
                                if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {//实时计算浮动盈亏
                                    // Uses jrjsj when it is positive and now otherwise. Both are
                                    // scaled by priceTimes.
                                    String jrjsj = stockInfo.jrjsj > 0 ? NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes) : NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                                    double floatingProfit = 0;
                                    try {
                                        if (orderQueryInfo.hynum > 0) {
                                            // Only posType 0 computes a value. For example, hynum
                                            // 10, price 0.25, cost 0.20 and VOLUNIT 10000 give 10
                                            // × 0.05 × 10000 = 5000, stored as "5000.00". Other
                                            // types keep 0.
                                            if (orderQueryInfo.posType == 0) {//买入持仓
                                                floatingProfit = orderQueryInfo.hynum * (NumberUtil.parseDouble(jrjsj) - (double) orderQueryInfo.cjjPrice) * (double) stockInfo.VOLUNIT;
                                            }
                                            orderQueryInfo.fdyk = NumConverter.getDoubleValue2String(floatingProfit, 2);//浮动盈亏（增盈减亏）
                                        } else {
                                            // A quantity of zero or less shows "0" instead of a
                                            // computed value.
                                            orderQueryInfo.fdyk = "0";
                                        }
                                        orderQueryInfo.FiledList.put(columnCount, orderQueryInfo.fdyk);//浮动盈亏
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                    // The row objects were changed in place, so a notify is enough and no new list
                    // is needed.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
        }
    };

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // arg1 8 with arg2 16 carries the position records. arg1 21 carries an MDBF, which is
        // forwarded to the owner: AutoExerciseFragment gets handleAutoRightStatus and
        // AutoExerciseMSFragment gets showRiskDisclosure.
        if (msg.what == 100) {
            if (msg.arg1 == 8 && msg.arg2 == 16 && msg.obj instanceof MDBFNew) {
                fillPositions((MDBFNew) msg.obj);
                return;
            }
            if (msg.arg1 == 21) {
                if (msg.obj instanceof MDBF) {
                    if (ownerFragment instanceof AutoExerciseFragment) {
                        ((AutoExerciseFragment) ownerFragment).handleAutoRightStatus((MDBF) msg.obj);
                    }
                    if (ownerFragment instanceof AutoExerciseMSFragment) {
                        ((AutoExerciseMSFragment) ownerFragment).showRiskDisclosure((MDBF) msg.obj);
                    }
                }
            }
        }
    }

    private final OrderQueryInfo lastSelectedInfo = null;

    /**
     * Builds one OrderQueryInfo per record. Each record is reached with seek(i), and all later
     * getString and getInt calls read that record.
     */
    private void fillPositions(MDBFNew mdbf) {
        if (getActivity() == null) {
            return;
        }
        //刷新列表时重置选中项
        selectedIndex = -1;
        positionList = new ArrayList<>();
        List<StockInfo> stockList = new ArrayList<>();
        int rows = mdbf.getRecordCount();
        for (int i = 0; i < rows; i++) {
            mdbf.seek(i);
            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            // The row name comes from the first configured column's field, and the configured
            // column values are keyed by field ID in FiledList.
            orderQueryInfo.hyName = mdbf.getString(leftColumnWidth).trim();
            orderQueryInfo.FiledList.clear();
            for (int FieldId : columnIndexes) {
                String filedValue = mdbf.getString(FieldId).trim();
                orderQueryInfo.FiledList.put(FieldId, filedValue);
            }
            orderQueryInfo.kysl = mdbf.getString(rightColumnWidth); // 可用数量
            orderQueryInfo.fdyk = mdbf.getString(columnCount); //浮动盈亏
            orderQueryInfo.xqyk = mdbf.getString(centerColumnWidth); //行权盈亏
            // Fixed field IDs hold the contract code, price, holder account, market, contract type
            // and position direction. The code and market are used later for quote matching.
            orderQueryInfo.hydm = mdbf.getString(736);
            orderQueryInfo.wtPrice = mdbf.getString(1801);
            orderQueryInfo.gdzh = mdbf.getString(190);//股东账号
            orderQueryInfo.market = mdbf.getInt(22);//市场代码
            orderQueryInfo.hyType = mdbf.getString(1704);//合约类型
            orderQueryInfo.hyTypeName = mdbf.getString(1705);//合约类型名称
            orderQueryInfo.posType = mdbf.getInt(1032);

            orderQueryInfo.wtPrice = mdbf.getString(1801);
            try {
                // The exercise price is parsed from wtPrice. If parsing fails it is left
                // unchanged, and hqHandler may then replace a zero price with the quote's latest
                // price.
                orderQueryInfo.xqPrice = Float.parseFloat(orderQueryInfo.wtPrice);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            String longClose = mdbf.getString(263);//成本价
            try {
                // An empty field 263 falls back to field 285 before parsing the cost price.
                if (TextUtils.isEmpty(longClose)) {
                    longClose = mdbf.getString(285);
                }
                orderQueryInfo.cjjPrice = Float.parseFloat(longClose);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            try {
                // Field 287 is read as an integer first. If that throws, it is parsed as a float,
                // and if that also fails it becomes 0.
                orderQueryInfo.hynum = mdbf.getInt(287);//持仓数量
            } catch (Exception e) {
                //字段287不是整数时按字符串解析
                String hynum = mdbf.getString(287);
                try {
                    orderQueryInfo.hynum = Float.parseFloat(hynum);
                } catch (Exception ex) {
                    orderQueryInfo.hynum = 0;
                }
            }

            if (lastSelectedInfo != null && TextUtils.equals(lastSelectedInfo.hydm, orderQueryInfo.hydm) && lastSelectedInfo.market == orderQueryInfo.market) {
                orderQueryInfo.isSelected = true;
                selectedIndex = i;
            }
            positionList.add(orderQueryInfo);

            // Only rows without an exercise profit get a quote request. Market 1 maps to quote
            // market 18, and any other market maps to 19.
            if (TextUtils.isEmpty(orderQueryInfo.xqyk)) {
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = orderQueryInfo.hydm;
                stockInfo.market = (byte) (orderQueryInfo.market == 1 ? 18 : 19);
                stockList.add(stockInfo);
            }
        }
        // The first row is selected here, so selectedIndex becomes 0 whenever rows exist.
        selectFirstPosition();

        // No quote request is sent when every row already has its exercise profit.
        if (stockList.size() > 0) {
            requestQuotes(stockList);
        }
    }
}
