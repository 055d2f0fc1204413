/*
 * Shows the open combined-exercise positions in a list and keeps their prices and profits current
 * from live quotes. initBase sends a trade query; dispatchMessage passes the reply table to
 * fillOrderList, which builds orderList from rows with a positive available quantity and
 * subscribes to quotes for those contracts. The quote handler then writes prices, exercise profit
 * and, when configured, floating profit into each row and restores the highlight of the selected
 * contract. The column layout comes from the trade config section read in loadTradeConfig, and it
 * must be loaded before any reply is parsed.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class HeBinExercisePositionFragment extends BaseQueryFragment1 {

    private final static String TAG = HeBinExercisePositionFragment.class.getSimpleName();
    /**
     * Each instance keeps the fragment passed to its own newInstance call; clicks and refreshes
     * only reach it when it is a HeBinExerciseFragment.
     */
    private BaseFragment hostFragment;

    /**
     * Contract to keep highlighted, set from outside; it is compared by contract code, market and
     * bdFlag on every quote update rather than by reference.
     */
    private OrderQueryInfo selectedInfo;
    /**
     * Row index of the highlighted contract, or -1 when none; every quote update recomputes it
     * from selectedInfo.
     */
    private int selectedIndex = -1;
    /**
     * Replaced as a whole on each query reply, so any index held from an earlier list may point
     * past its end.
     */
    public List<OrderQueryInfo> orderList;

    /**
     * The host is kept so row clicks and re-queries can be forwarded to it.
     */
    public static HeBinExercisePositionFragment newInstance(BaseFragment mainFragment) {
        HeBinExercisePositionFragment fragment = new HeBinExercisePositionFragment();
        fragment.hostFragment = mainFragment;
        return fragment;
    }

    // Receives quote data for the listed positions and refreshes prices and profits
    private MainHandler handler = new MainHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);

            // Only what 100 with arg1 36 carries the quote list; any exception aborts the pass,
            // leaving rows partly updated and the adapter not notified.
            if (msg.what == 100 && msg.arg1 == 36) {
                try {
                    List<StockInfo> stockInfos = (List<StockInfo>) msg.obj;
                    // The selection is rebuilt from selectedInfo on this pass, so the old index is
                    // dropped first.
                    selectedIndex = -1;
                    for (int i = 0, len = orderList.size(); i < len; i++) {
                        OrderQueryInfo queryInfo = orderList.get(i);
                        for (StockInfo stockInfo : stockInfos) {
                            if (!TextUtils.equals(stockInfo.zqdm, queryInfo.hydm)) {
                                continue;
                            }
                            float xqPrice = queryInfo.xqPrice;
                            // With no exercise price from the reply, the latest price scaled down
                            // by priceTimes is used in its place; if parsing fails it stays 0.
                            if (xqPrice == 0) {
                                String value = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                try {
                                    xqPrice = Float.parseFloat(value);
                                } catch (Exception e) {
                                }
                            }
                            // xqj, unit and dqDate are overwritten from the quote on every update,
                            // not kept from the trade reply.
                            queryInfo.xqj = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                            queryInfo.unit = stockInfo.VOLUNIT.shortValue();
                            queryInfo.dqDate = String.valueOf(stockInfo.dqDate);

                            // A profit supplied by the trade reply takes precedence; it is
                            // computed locally only when xqyk is empty.
                            String fdyk = TextUtils.isEmpty(queryInfo.xqyk) ? calculateProfit(queryInfo, xqPrice, (float) stockInfo.titleNow, stockInfo.VOLUNIT.shortValue()) : queryInfo.xqyk;
                            queryInfo.FiledList.put(centerColumnWidth, fdyk);

                            String Int2Decimal = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                            // Field 192 of each row shows the current price as a decimal string.
                            queryInfo.FiledList.put(192, Int2Decimal);
                            if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
                                try {
                                    double fdkx = 0;
                                    // The negated test also sends NaN or a zero quantity to "0".
                                    if (!(queryInfo.hynum > 0)) {
                                        queryInfo.fdyk = "0";
                                    } else {
                                        // For example, a price of 0.1500, a cost of 0.12, a
                                        // quantity of 3 and a unit of 10000 give about 900,
                                        // formatted to two decimals; any posType other than 0
                                        // leaves the value at 0.
                                        double v = (NumberUtil.parseDouble(Int2Decimal) - queryInfo.cjjPrice) * queryInfo.hynum;
                                        if (queryInfo.posType == 0) {
                                            fdkx = v * stockInfo.VOLUNIT;
                                        }
                                        queryInfo.fdyk = NumConverter.getDoubleValue2String(fdkx, 2);
                                    }
                                    queryInfo.FiledList.put(leftColumnWidth, queryInfo.fdyk);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                        // Runs for every row, whether or not a quote matched it; a bdFlag of -1 on
                        // either side never matches.
                        if (selectedInfo != null
                                && TextUtils.equals(selectedInfo.hydm, queryInfo.hydm)
                                && selectedInfo.market == queryInfo.market
                                && selectedInfo.bdFlag != -1 && queryInfo.bdFlag != -1
                                && selectedInfo.bdFlag == queryInfo.bdFlag
                                ) {
                            orderList.get(i).isSelected = true;
                            selectedIndex = i;
                        } else {
                            orderList.get(i).isSelected = false;
                        }
                    }
                    // Rows are changed in place, so a notify is enough and no data replacement is
                    // needed.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        loadTradeConfig();
    }

    /**
     * Each entry cN in the section yields a header text and a numeric field id. Entry 0 only sets
     * the fixed first column, whose field id becomes columnCount and is later read as the contract
     * name. Every other entry adds a header cell a quarter of the screen wide and appends its
     * field id to columnIndexes, which fixes the order in which fillOrderList copies row values.
     */
    private void loadTradeConfig() {
        iniFile = app.getTradeCfg();
        int count = iniFile.ReadInt("opt_组合行权持仓", "cn", 0);
        for (int i = 0; i < count; i++) {
            String value = iniFile.ReadString("opt_组合行权持仓", "c" + (i + 1), "");
            String key = STD.getValue(value, 1, ',');
            String filedkey = STD.getValue(value, 3, ',');
            int field = STD.getValueInt(filedkey, 1, ':');
            L.i(TAG, "filedKey:" + field);
            if (i != 0) {
                TextView headerItem = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                headerItem.setGravity(Gravity.CENTER);
                headerItem.setLayoutParams(params);
                headerItem.setText(key);
                headerItem.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(headerItem, getContext(), R.dimen.page_center_list_control_size);
                headerGroup.addView(headerItem);
                // Headers are matched by text to learn which field ids carry the quantity and the
                // two profit values that the quote handler rewrites.
                if (key.contains("可用")) {
                    rightColumnWidth = field;
                }
                if (TextUtils.equals(key,"浮动盈亏")) {
                    leftColumnWidth = field;
                }
                if (TextUtils.equals(key,"行权盈亏")) {
                    centerColumnWidth = field;
                }
                columnIndexes.add(field);
            } else {
                columnCount = field;
                headerText.setText(key);
            }
        }
    }

    /**
     * Skipped once the fragment is detached, because a late reply can arrive after that.
     */
    private void refreshAdapter() {
        if (getActivity() == null){
            return;
        }
        adapter.replaceData(orderList);
    }

    /**
     * The type codes choose which quote fields are requested; the list is built before the null
     * checks, so nothing is sent when there is no quote connection.
     */
    private void subscribeQuotes(List<StockInfo> stockList) {
        List<Integer> types = new ArrayList<>();
        types.add(10);
        types.add(32);
        types.add(19);
        types.add(188);
        types.add(5);
        types.add(72);
        types.add(73);
        types.add(163);
        types.add(189);
        types.add(9);
        types.add(170);
        if (app == null) {
            return;
        }
        if (app.mHqNet == null) {
            return;
        }
        // The quote connection is shared, so setting this handler routes its replies here and
        // replaces any handler set earlier.
        app.mHqNet.setHandler(handler);
        HqNetProcess.requestStockList(app.mHqNet, stockList, types);
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        // The host only learns of the clicked contract when it is a HeBinExerciseFragment; the
        // local highlight changes either way.
        OrderQueryInfo orderQueryInfo = orderList.get(position);
        if (hostFragment instanceof HeBinExerciseFragment) {
            ((HeBinExerciseFragment) hostFragment).setFirstContract(orderQueryInfo);
        }

        // Clears the old flag before setting the new one, then records the new index after the
        // adapter refresh.
        if (selectedIndex != -1 && selectedIndex < orderList.size()) {
            // The bounds check guards against an index left over from a list that a newer reply
            // has since shortened.
            orderList.get(selectedIndex).isSelected = false;
        }
        orderQueryInfo.isSelected = true;
        adapter.replaceData(orderList);
        selectedIndex = position;
    }

    @Override
    public void bindItem(BaseAdapterHelper helper, OrderQueryInfo item) {

    }

    public void onOrderInfoChanged(OrderQueryInfo queryInfo) {

    }

    /**
     * Only the reference is stored; the highlight appears on the next quote update, when rows are
     * matched against it.
     */
    public void setSelectedInfo(OrderQueryInfo selectedInfo1) {
        selectedInfo = selectedInfo1;
    }

    /**
     * Reads every record of the reply table, and the cursor must be moved with seek before each
     * row's fields are read.
     */
    private void fillOrderList(MDBFNew mdbf) {
        if (getActivity() == null){
            return;
        }
        orderList = new ArrayList<>();
        List<StockInfo> stockInfos = new ArrayList<>();
        int count = mdbf.getRecordCount();
        for (int i = 0; i < count; i++) {
            mdbf.seek(i);
            OrderQueryInfo queryInfo = new OrderQueryInfo();
            queryInfo.FiledList.clear();
            // Configured columns are copied in header order and trimmed, so cells line up with the
            // headers built in loadTradeConfig.
            for (Integer field : columnIndexes) {
                String s = mdbf.getString(field);
                queryInfo.FiledList.put(field, s.trim());
            }
            queryInfo.kysl = mdbf.getString(212); //可用数量
            queryInfo.fdyk = mdbf.getString(198); //浮动盈亏
            queryInfo.hyName = mdbf.getString(columnCount).trim();
            // centerColumnWidth is used here as a field id, so xqyk holds whatever that configured
            // column contains.
            queryInfo.xqyk = mdbf.getString(centerColumnWidth); //行权盈亏
            queryInfo.hydm = mdbf.getString(736); //合约代码
            queryInfo.hyType = mdbf.getString(1704);
            queryInfo.hyTypeName = mdbf.getString(1705);
            queryInfo.posType = mdbf.getInt(1032);
            queryInfo.gdzh = mdbf.getString(190);
            queryInfo.market = mdbf.getInt(22);
            queryInfo.xqdate = mdbf.getString(1712);
            queryInfo.bdFlag = mdbf.getInt(1751);
            queryInfo.bdname = mdbf.getString(1754);
            queryInfo.wtPrice = mdbf.getString(1801);
            try {
                // A price that is empty or not numeric leaves xqPrice at its default, which makes
                // the quote handler fall back to the latest price.
                queryInfo.xqPrice = Float.parseFloat(queryInfo.wtPrice);
            } catch (Exception e) {
            }
            // Field 263 is tried first and field 285 only when it is empty; if neither parses,
            // cjjPrice keeps its default.
            String s = mdbf.getString(263);
            try {
                if (TextUtils.isEmpty(s)) {
                    s = mdbf.getString(285);
                }
                queryInfo.cjjPrice = Float.parseFloat(s);
            } catch (Exception e) {

            }
            // The quantity is read as an int first, then parsed as a float from text, and is 0
            // when both attempts fail.
            try {
                queryInfo.hynum = mdbf.getInt(287);
            } catch (Exception e) {
                String string = mdbf.getString(287);
                try {
                    queryInfo.hynum = Float.parseFloat(string);
                } catch (Exception e1) {
                    queryInfo.hynum = 0;
                }
            }
            double kysl = 0;
            try {
                kysl = Double.parseDouble(queryInfo.kysl);
            } catch (Exception e) {
            }
            // Rows whose available quantity is zero, negative or not numeric are left out of both
            // the list and the quote request.
            if (kysl > 0){
                orderList.add(queryInfo);
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = queryInfo.hydm;
                // Trade market 1 is requested as quote market 18; every other market value maps to
                // 19.
                stockInfo.market = (byte) (queryInfo.market == 1 ? 18 : 19);
                stockInfos.add(stockInfo);
            }
        }
        // The list is shown at once with reply values, and quote fields fill in later when the
        // handler runs.
        refreshAdapter();
        if (stockInfos.size() > 0) {
            subscribeQuotes(stockInfos);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);
        // Re-queries each time the page becomes visible, but only under a HeBinExerciseFragment
        // host.
        if (!hidden) {
            if (hostFragment instanceof HeBinExerciseFragment) {
                initBase();
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only messages with what 100, arg1 15 and arg2 16 that carry an MDBFNew table are treated
        // as the position reply.
        if (msg.what == 100 && msg.arg1 == 15 && msg.arg2 == 16) {
            if (msg.obj instanceof MDBFNew) {
                MDBFNew mdbf = (MDBFNew) msg.obj;
                fillOrderList(mdbf);
            }
        }
    }

    /**
     * Builds the query from the stored account and password; the request goes out on the shared
     * trade connection with mainHandler as its receiver.
     */
    public void initBase() {
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        tradeBaseBean.zjzh = basicInfo.ZJZH;
        tradeBaseBean.tradePwd = basicInfo.PassWord;
        if (app == null) {
            return;
        }
        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendTradeBaseWithBz15(tradeBaseBean);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A query is sent on resume only after trade login, so a fragment resumed while logged out
        // shows no positions.
        if (app.isTradeLogin && hostFragment instanceof HeBinExerciseFragment) {
            initBase();
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            case 3:
                if (event.getData() instanceof String) {
                    String data = (String) event.getData();
                    if (TextUtils.equals("DisconnectQQSucceed", data)) {
                        // After the connection event, only a visible, resumed fragment under the
                        // right host re-queries, which avoids sending requests from hidden pages.
                        if (app.isTradeLogin && hostFragment instanceof HeBinExerciseFragment && !isHidden() && resumed) {
                            initBase();
                        }
                    }
                }
                break;
        }
    }
}
