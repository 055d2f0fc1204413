/*
 * Shows a list of exercise positions from a trade query reply and fills in missing exercise profit
 * and floating profit from a quote request. onResume, onHiddenChanged and a reconnect event call
 * initBase, which sends the query with mainHandler as receiver. The reply reaches dispatchMessage,
 * and loadPositions rebuilds positionList and restores the selection. Then updateDetail passes the
 * chosen row to the host ExerciseFragment, and requestQuotes asks for quotes on rows whose xqyk is
 * empty. quoteHandler writes the computed values into each row's FiledList and refreshes the
 * adapter. initView must run initColumns first, because loadPositions reads the column keys it
 * sets.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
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

public class ExercisePositionFragment extends BaseQueryFragment1 {

    /**
     * Replaced with a new list on every loadPositions call, so row objects and their isSelected
     * flags do not survive a reload; quoteHandler and onItemClick read whatever list is current.
     */
    public List<OrderQueryInfo> positionList;
    /**
     * Position of the highlighted row in positionList, or -1 when none; reset to -1 at the start
     * of each load.
     */
    private int selectedIndex = -1;
    /**
     * Taken from the launching intent's "select_item" extra; on each load, rows with the same hydm
     * and market are marked selected.
     */
    private OrderQueryInfo selectedInfo = null;
    private static final String TAG = ExercisePositionFragment.class.getSimpleName();

    /**
     * Set by newInstance: each instance keeps the parent passed to its own call.
     */
    private BaseFragment hostFragment;
    @SuppressLint("HandlerLeak")
    private MainHandler quoteHandler = new MainHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            // Only what 100 with arg1 36 is processed; every other message is just logged.
            if (msg.what == 100 && msg.arg1 == 36) {
                try {
                    List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                    // Each row is compared with every returned quote by code, so a row with
                    // several matching quotes is updated once per match, and the last match wins.
                    for (OrderQueryInfo info : positionList) {
                        for (StockInfo stock : stocks) {
                            if (TextUtils.equals(stock.zqdm, info.hydm)) {
                                String yk;
                                float xqPrice = info.xqPrice;
                                // xqPrice is 0 when field 1801 held zero or did not parse (that
                                // parse error is swallowed in loadPositions), so the latest price
                                // zxj, converted with priceTimes decimals, is used instead.
                                if (xqPrice == 0) {
                                    String result = NumConverter.Int2Decimal(stock.zxj, stock.priceTimes, stock.priceTimes);
                                    try {
                                        xqPrice = Float.parseFloat(result);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                                // A row that already has a server xqyk keeps it; only an empty one
                                // gets a value computed from the price, titleNow and VOLUNIT.
                                if (TextUtils.isEmpty(info.xqyk)) {
                                    yk = calculateProfit(info, xqPrice, (float) stock.titleNow, stock.VOLUNIT.shortValue());
                                } else {
                                    yk = info.xqyk;
                                }
                                // centerColumnWidth holds the field key of the 行权盈亏 column found
                                // in initColumns, so this puts the value in that column's cell,
                                // not a width.
                                info.FiledList.put(centerColumnWidth, yk);

                                //浮动盈亏=(结算价-成交均价)*张数*合约单位，仅对 posType 为 0 的持仓计算
                                if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
                                    String closeBasePrice;
                                    // The settlement price jrjsj is used when positive; otherwise
                                    // the current price now is used, both scaled by priceTimes.
                                    if (stock.jrjsj > 0) {
                                        closeBasePrice = NumConverter.Int2Decimal(stock.jrjsj, stock.priceTimes, stock.priceTimes);
                                    } else {
                                        closeBasePrice = NumConverter.Int2Decimal(stock.now, stock.priceTimes, stock.priceTimes);
                                    }
                                    double fdyk = 0;
                                    try {
                                        // Example: hynum 2, closePrice 0.5, cjjPrice 0.3, VOLUNIT
                                        // 10000 gives 2 × 0.2 × 10000 = 4000, formatted with 2 as
                                        // the decimals argument; a row with posType other than 0
                                        // keeps fdyk at 0 and is formatted the same way.
                                        if (info.hynum > 0) {
                                            double closePrice = NumberUtil.parseDouble(closeBasePrice);
                                            short volUnit = stock.VOLUNIT;
                                            if (info.posType == 0)
                                                fdyk = info.hynum * (closePrice - info.cjjPrice) * volUnit;

                                            info.fdyk = NumConverter.getDoubleValue2String(fdyk, 2);
                                        } else {
                                            info.fdyk = "0";
                                        }
                                        // columnCount holds the field key of the 浮动盈亏 column, so
                                        // the formatted value replaces that cell.
                                        info.FiledList.put(columnCount, info.fdyk);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                    // One refresh after all rows are updated; an exception outside the inner
                    // catches skips the remaining rows and this refresh.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
        }
    };

    /**
     * Reads cn entries c1..cn from the "opt_行权持仓" section of the trade config. Part 1
     * (comma-separated) of each entry is the title. The first ':'-separated value of part 3 is the
     * record field key.
     */
    private void initColumns() {
        this.iniFile = this.app.getTradeCfg();
        int cn = this.iniFile.ReadInt("opt_行权持仓", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String cvalue = this.iniFile.ReadString("opt_行权持仓", key, "");
            String title = STD.getValue(cvalue, 1, ',');
            String filedKeys = STD.getValue(cvalue, 3, ',');
            int filedKey = STD.getValueInt(filedKeys, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);

            // Entry c1 only names the left column and sets its field key; every other entry gets a
            // header cell a quarter of the screen wide and its key added to columnIndexes, which
            // loadPositions copies per row.
            if (i != 0) {
                TextView tv = new TextView(this.context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(params);
                tv.setGravity(Gravity.CENTER);
                tv.setText(title);
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(tv, this.getContext(), R.dimen.page_center_list_control_size);
                headerGroup.addView(tv);
                // These title checks record which field keys feed the 可用, 浮动盈亏 and 行权盈亏 columns; a
                // title matching none is still shown as a plain column.
                if (title.contains("可用")) {
                    rightColumnWidth = filedKey;
                }
                if (TextUtils.equals(title, "浮动盈亏")) {
                    columnCount = filedKey;
                }
                if (TextUtils.equals(title, "行权盈亏")) {
                    this.centerColumnWidth = filedKey;
                }
                columnIndexes.add(filedKey);
            } else {
                leftColumnWidth = filedKey;
                headerText.setText(title);
            }
        }
    }

    /**
     * 更新详情布局
     */
    private void updateDetail() {
        if (getActivity() == null)//避免回调后 Fragment no attached
            return;
        // With an empty list the host gets nothing, but the adapter is still given the empty list
        // so old rows disappear.
        if (positionList.size() > 0) {
            if (hostFragment instanceof ExerciseFragment) {
                // A non-null selectedInfo is passed even if no loaded row matched it, and in that
                // case no row is highlighted by default.
                if (selectedInfo != null) {
                    ((ExerciseFragment) hostFragment).setOrderInfo(selectedInfo);
                } else {//默认第一个
                    ((ExerciseFragment) hostFragment).setOrderInfo(positionList.get(0));
                    positionList.get(0).isSelected = true;
                    selectedIndex = 0;
                }
            }
        }
        adapter.replaceData(positionList);
    }

    /**
     * 请求行情
     */
    private void requestQuotes(List<StockInfo> stockList) {
        // Field ids requested for each quote; the reply comes back to quoteHandler.
        List<Integer> set = new ArrayList<>();
        set.add(5);
        set.add(9);
        set.add(10);
        set.add(19);
        set.add(170);
        set.add(188);
        set.add(10);
        set.add(32);
        set.add(19);

        // The shared quote connection is pointed at quoteHandler before sending, so the reply
        // arrives here; with no app or mHqNet nothing is requested and empty xqyk cells stay
        // empty.
        if (this.app != null && this.app.mHqNet != null) {
            this.app.mHqNet.setHandler(quoteHandler);
            HqNetProcess.requestStockList(app.mHqNet, stockList, set);
        }
    }

    /**
     * Sends the position query with the account's ZJZH and PassWord; mainHandler is set first so
     * the reply reaches dispatchMessage, and nothing is sent when mTradeqqNet is null.
     */
    public void initBase() {
        TradeBaseBean tBaseBean = new TradeBaseBean();
        tBaseBean.zjzh = this.app.qqAccountInfo.mBasicInfo.ZJZH;
        tBaseBean.tradePwd = this.app.qqAccountInfo.mBasicInfo.PassWord;
        if (this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendTradeBaseWithBz15(tBaseBean);
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Event code 3 carrying "DisconnectQQSucceed" re-queries only when logged in, hosted by
        // ExerciseFragment, visible and resumed.
        if (event.getCode() == 3) {
            if (event.getData() instanceof String) {
                String str = (String) event.getData();
                if (TextUtils.equals("DisconnectQQSucceed", str)) {
                    if (this.app.isTradeLogin
                            && hostFragment instanceof ExerciseFragment
                            && !isHidden()
                            && resumed)
                        initBase();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        L.i(TAG, "hidden:" + hide);
        // Re-queries only when the fragment becomes visible; unlike onResume, this path does not
        // check isTradeLogin.
        if (hide) return;
        if (hostFragment instanceof ExerciseFragment) {
            initBase();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.app.isTradeLogin) {
            if (hostFragment instanceof ExerciseFragment) {
                initBase();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Columns are set up before any reply can arrive; the intent extra gives the row to
        // preselect on the next load.
        initColumns();
        Intent intent = getActivity().getIntent();
        if (intent != null)
            selectedInfo = (OrderQueryInfo) intent.getSerializableExtra("select_item");
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        // Tapping the already highlighted row does nothing. Otherwise the host gets the new row,
        // the old flag is cleared and the whole list is reset into the adapter.
        if (selectedIndex == position) return;
        OrderQueryInfo info = positionList.get(position);
        if (hostFragment instanceof ExerciseFragment) {
            ((ExerciseFragment) hostFragment).setOrderInfo(info);
        }
        info.isSelected = true;
        if (selectedIndex != -1) {
            positionList.get(selectedIndex).isSelected = false;
        }
        adapter.replaceData(positionList);
        selectedIndex = position;
    }

    @Override
    public void bindItem(BaseAdapterHelper helper, OrderQueryInfo item) {

    }

    /**
     * The only place hostFragment is set; an instance built another way has no host, so initBase
     * is never called from its lifecycle or events.
     */
    public static ExercisePositionFragment newInstance(BaseFragment fragment) {
        ExercisePositionFragment positionFragment = new ExercisePositionFragment();
        positionFragment.hostFragment = fragment;
        return positionFragment;
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg.what != 100)
            return;
        // Only the reply with what 100, arg1 15 and arg2 16 carrying an MDBFNew rebuilds the list.
        if (msg.arg1 == 15 && msg.arg2 == 16) {
            if (msg.obj instanceof MDBFNew) {
                MDBFNew mdbfQuery = (MDBFNew) msg.obj;
                loadPositions(mdbfQuery);
            }
        }
    }

    private void loadPositions(MDBFNew mdbfQuery) {
        if (getActivity() == null)//避免回调后 Fragment no attached
            return;
        // A reload starts with no highlighted row; selectedIndex is set again only when a row
        // matches selectedInfo.
        selectedIndex = -1;
        positionList = new ArrayList<OrderQueryInfo>();
        List<StockInfo> stockList = new ArrayList<>();
        int count = mdbfQuery.getRecordCount();
        for (int i = 0; i < count; i++) {
            mdbfQuery.seek(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.FiledList.clear();
            // Each configured column's value is stored trimmed under its field key, which is the
            // map the adapter and quoteHandler use.
            for (int columnIndex : columnIndexes) {
                info.FiledList.put(columnIndex, mdbfQuery.getString(columnIndex).trim());
            }
            info.kysl = mdbfQuery.getString(212);//可用数量
            info.fdyk = mdbfQuery.getString(198);//浮动盈亏
            // leftColumnWidth and centerColumnWidth are field keys set by initColumns; xqyk is
            // kept untrimmed, so a value of spaces alone counts as non-empty later.
            info.hyName = mdbfQuery.getString(leftColumnWidth).trim();
            info.xqyk = mdbfQuery.getString(centerColumnWidth);
            info.hydm = mdbfQuery.getString(736);
            info.hyType = mdbfQuery.getString(1704);
            info.hyTypeName = mdbfQuery.getString(1705);
            info.posType = mdbfQuery.getInt(1032);
            info.gdzh = mdbfQuery.getString(190);
            info.market = mdbfQuery.getInt(22);

            info.xqdate = mdbfQuery.getString(1712);
            info.wtPrice = mdbfQuery.getString(1801);//行权价
            // A failed parse is ignored and xqPrice keeps its prior value.
            try {
                info.xqPrice = Float.parseFloat(info.wtPrice);
            } catch (Exception e) {
            }

            //成交均价
            String cjjj = mdbfQuery.getString(263);
            // Field 285 is used when 263 is empty; if parsing fails, cjjPrice is left unset and
            // only the message is logged.
            try {
                if (TextUtils.isEmpty(cjjj))
                    cjjj = mdbfQuery.getString(285);
                info.cjjPrice = Float.parseFloat(cjjj);
                L.e(TAG, "成交均价: " + info.cjjPrice);
            } catch (Exception e) {
                L.e(e.getMessage());
            }

            // The count is read as an int first, then parsed as a float from the string, and falls
            // back to 0, which makes quoteHandler report fdyk as "0".
            try {//合约张数
                info.hynum = mdbfQuery.getInt(287);
            } catch (Exception e) {
                //取不到整型时按字符串解析
                String hynum_s = mdbfQuery.getString(287);
                try {
                    info.hynum = Float.parseFloat(hynum_s);
                } catch (Exception e1) {
                    info.hynum = 0;
                }
            }
            L.e(TAG, "合约张数: " + info.hynum);

            // Every row that matches gets isSelected, but selectedIndex ends at the last match.
            if (selectedInfo != null) {
                if (TextUtils.equals(selectedInfo.hydm, info.hydm)
                        && selectedInfo.market == info.market) {
                    selectedIndex = i;
                    info.isSelected = true;
                }
            }

            positionList.add(info);

            // Only rows without a server xqyk are quoted; market 1 maps to 18 and every other
            // value maps to 19.
            if (TextUtils.isEmpty(info.xqyk)) {
                StockInfo stock = new StockInfo();
                stock.zqdm = info.hydm;
                stock.market = (byte) ((info.market == 1) ? 18 : 19);
                stockList.add(stock);
            }
        }
        // The list is shown before the quote request, so rows appear at once and their profit
        // cells fill in when quoteHandler runs.
        updateDetail();
        if (stockList.size() > 0) {
            requestQuotes(stockList);
        }
    }
}
