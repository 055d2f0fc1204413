/*
 * Shows the user's option positions and a panel of account fund figures, refreshed from trade and
 * quote servers. initView looks up the views and initData reads three config sections that drive
 * the fund panel, the list columns and the detail fields; initData uses views found in initView,
 * so initView has to run first. onResume sends a funds query and starts a repeating position
 * query; position replies go through onEvent and onReceiveMessage into updatePositions, which asks
 * for quotes that hqHandler merges into the positions and the floating profit. Closing orders go
 * through sendOrders, and replies count down remainingOrders. Horizontal row scrolling is kept in
 * step through scrollViews.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.adapter.PositionsAdapter;
import com.brisavex.views.HScrollViewPosition;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.sellalia.utils.MIniFile;

/**
 * 期权持仓
 */

public class OptionsOpenActivityNew extends BaseActivity implements PositionsAdapter.AdapterItemClickListener {
    /**
     * Read from the "login"/"qsdm" ini value; 31, 63 and 208 pick the branches for the extra fund
     * cell, the footer entry, the funds query type and the risk-ratio fill.
     */
    private int accountType;
    private MIniFile tradeCfg;
    private static final String logTag = OptionsOpenActivityNew.class.getSimpleName();
    private HScrollViewPosition headerScrollView;
    private View footerView;
    private PullToRefreshScrollView refreshScrollView;
    private ListView positionList;
    private PositionsAdapter positionsAdapter;
    private LinearLayout titleGroup;
    /**
     * Holds every column key from "opt_期权持仓列表" in config order, including the ones merged into a
     * shared header cell.
     */
    protected List<Integer> titleKeys = new ArrayList<>();//持仓列表各列的字段key
    protected ArrayList<Integer> detailKeys = new ArrayList<>();
    protected ArrayList<String> detailLabels = new ArrayList<>();
    /**
     * Largest batch size for split orders; initData caps it at 10.
     */
    private int divideNumber;
    /**
     * Record field index read as each position's direction, taken from the "ccfx" config value.
     */
    private int directionKey;
    /**
     * When true, sendOrders splits orders larger than divideNumber into timed batches.
     */
    private boolean isXjDivide;
    /**
     * Column key whose title contains 均价; the quote handler fills it when the position reply
     * leaves it empty.
     */
    private int avgPriceKey;
    /**
     * Column key whose title contains 现价; gets the quote price when the reply's value is empty or
     * not positive.
     */
    private int nowPriceKey;
    /**
     * Column key whose title contains 盈亏; calculateProfitLoss writes each position's computed
     * profit here.
     */
    private int profitKey;
    private int dividerColor;
    /**
     * Row index toggled by the list click listener; -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * moneyLabelViews and moneyValueViews hold six cells, or seven for account type 31, and are
     * matched by index with moneyKeys, moneyLabels and moneyValues.
     */
    private final List<TextView> moneyLabelViews = new ArrayList<>();
    private final List<TextView> moneyValueViews = new ArrayList<>();
    /**
     * moneyKeys and moneyLabels are filled together in loadTitleConfig, so they always have the
     * same length.
     */
    private final List<Integer> moneyKeys = new ArrayList<>();
    private final List<String> moneyLabels = new ArrayList<>();
    /**
     * Rebuilt on each funds reply; index 1 may later be replaced by the live profit total from
     * calculateProfitLoss.
     */
    private final List<String> moneyValues = new ArrayList<>();

    /**
     * The scroll view the user is dragging; syncScrollPositions moves every other view to its
     * offset.
     */
    public HorizontalScrollView activeScrollView;
    /**
     * Replaced by updatePositions on each position reply and then enriched in place by hqHandler
     * with quote data.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    /**
     * Price, position and lot count that sendOrders reads when it builds a closing order.
     */
    private String entrustPrice = null;
    private PositionInfo currentPosition = null;
    /**
     * Number of order replies still expected; onReceiveMessage shows success and re-queries
     * positions once it reaches zero.
     */
    private int remainingOrders = 1;
    private int orderCount = 0;
    /**
     * The header scroll view is added first in initData, and each row view is added after it
     * through addScrollView.
     */
    protected List<HScrollViewPosition> scrollViews = new ArrayList<>();

    /**
     * A pull-down only re-queries positions; the fund panel is not refreshed by it.
     */
    PullToRefreshBase.OnRefreshListener refreshListener = pullView -> queryPosition();

    @SuppressLint("HandlerLeak")
    private final Handler hqHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // Compares every position with every returned quote and copies data into each
                // position whose contract code equals the quote's code.
                case 100: {
                    if (msg.arg1 == 36) {
                        List<StockInfo> list = (List<StockInfo>) msg.obj;
                        for (PositionInfo position : positions) {
                            for (StockInfo item : list) {
                                if (item != null && position != null && !StringUtils.isEmpty(position.hydm) && !StringUtils.isEmpty(item.zqdm)) {
                                    if (TextUtils.equals(position.hydm, item.zqdm)) {
                                        // Quote prices arrive as integers and are converted with
                                        // the quote's priceTimes as the scale.
                                        position.buyPrice = NumConverter.Int2Decimal(item.buy, item.priceTimes, item.priceTimes);
                                        position.sellPrice = NumConverter.Int2Decimal(item.sell, item.priceTimes, item.priceTimes);
                                        position.zrjsjPrice = NumConverter.Int2Decimal(item.ZRJSJ, item.priceTimes, item.priceTimes);
                                        position.dqDate = String.valueOf(item.dqDate);
                                        SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
                                        position.dqDays = DateUtils.daysBetween(String.valueOf(item.dqDate), DateUtils.getCurDate());
                                        position.buyPrice = NumConverter.Int2Decimal(item.Delta, item.priceTimes, item.priceTimes);
                                        position.buyPrice = NumConverter.Int2Decimal(item.Gamma, item.priceTimes, item.priceTimes);
                                        position.buyPrice = NumConverter.Int2Decimal(item.Vega, item.priceTimes, item.priceTimes);
                                        position.buyPrice = NumConverter.Int2Decimal(item.Theta, item.priceTimes, item.priceTimes);
                                        position.buyPrice = NumConverter.Int2Decimal(item.Rho, item.priceTimes, item.priceTimes);
                                        // Uses the quote price only when the position has no
                                        // positive price of its own, preferring jrjsj when it is
                                        // above zero; for example, jrjsj 0 and now 2500 with
                                        // priceTimes 4 give the value converted from now.
                                        if (StringUtils.isEmpty(position.nowPrice) || !(Double.parseDouble(position.nowPrice) > 0)) {
                                            if (item.jrjsj > 0) {
                                                position.nowPrice = NumConverter.Int2Decimal(item.jrjsj, item.priceTimes, item.priceTimes);
                                            } else {
                                                position.nowPrice = NumConverter.Int2Decimal(item.now, item.priceTimes, item.priceTimes);
                                            }
                                        }
                                        // reponseValues feeds the list cells, so the price column
                                        // is changed only when the trade reply left it empty or
                                        // not positive.
                                        String nowPriceStr = position.reponseValues.get(nowPriceKey);
                                        //如果持仓列表现价为0 则保存行情刷新之后的最新现价数据到持仓数据中
                                        if (TextUtils.isEmpty(nowPriceStr) || (Double.parseDouble(nowPriceStr) <= 0)) {
                                            position.reponseValues.put(nowPriceKey, position.nowPrice);
                                        }
                                        // An empty average-price cell is computed as buyCb / (num
                                        // × VOLUNIT) at priceTimes decimals, e.g. 1200 / (2 ×
                                        // 10000) = 0.06. A num of "0" makes the division Infinity,
                                        // which BigDecimal.valueOf rejects, so the catch stores
                                        // "0.00"; parse failures end the same way.
                                        try {
                                            String avgPriceStr = position.reponseValues.get(avgPriceKey);
                                            if (TextUtils.isEmpty(avgPriceStr)) {
                                                avgPriceStr = BigDecimal.valueOf(Float.parseFloat(position.buyCb) / (Float.parseFloat(position.num) * item.VOLUNIT.shortValue())).setScale(item.priceTimes, RoundingMode.HALF_UP).toString();
                                                position.reponseValues.put(avgPriceKey, avgPriceStr);
                                            }
                                        } catch (Exception e) {
                                            position.reponseValues.put(avgPriceKey, "0.00");
                                        }
                                    }
                                }
                            }
                        }
                        // Profit is recomputed only when either floating-profit option is on;
                        // otherwise the values from the trade reply stay as they are.
                        if (app.mConfigInfo.isAllFloatProfitAllowed() || app.mConfigInfo.isChiCangFloatProfitAllowed()) {
                            calculateProfitLoss(list);
                        }
                        // The list is redrawn only here, after quotes are merged, so a position
                        // reply with records shows nothing new until its quote reply arrives.
                        positionsAdapter.setPositions(positions);
                    }
                }
                break;
                // For the other result codes, the list is redrawn with the positions as they are,
                // without quote data.
                case 102:
                case 106: {
                    if (msg.arg1 == 36) {
                        positionsAdapter.setPositions(positions);
                    }
                }
                break;
                case -100: {
                    if (msg.arg1 == 36) {
                        positionsAdapter.setPositions(positions);
                    }
                }
                break;
            }
        }
    };
    /**
     * Tapping the selected row again clears the selection; any tap redraws the whole list.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (selectedPosition == position) {
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }
            positionsAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_open_new);
    }

    @Override
    protected void initData() {
        // The header goes in first, so addScrollView can align each new row with the last
        // registered view.
        scrollViews.add(headerScrollView);
        // loadTitleConfig sets the label cells found in initView, and buildTitleColumns reads
        // dividerColor set there.
        loadTitleConfig();
        buildTitleColumns();
        loadDetailConfig();
        accountType = app.getMIniFile().ReadInt("login", "qsdm", 0);
        isXjDivide = app.spUtils.getBoolean("dp_is_xj_divide", false);
        String numberStr = app.spUtils.getString("dp_xj_divide_number_hushi");
        // An empty setting defaults to 10 and larger values are capped at 10, so "15" gives 10 and
        // "5" stays 5; a non-numeric setting makes parseInt throw.
        divideNumber = Integer.parseInt(TextUtils.isEmpty(numberStr) ? "10" : numberStr);
        divideNumber = (divideNumber >= 10) ? 10 : divideNumber;
        positionsAdapter = new PositionsAdapter(context, this, this);
        positionList.setAdapter(positionsAdapter);
        //无持仓时在列表底部添加入口
        if (positionsAdapter.getCount() <= 0 && accountType == 31 && positionList.getFooterViewsCount() == 0 && footerView != null) {
            positionList.addFooterView(footerView);
        }
        positionList.setOnItemClickListener(itemClickListener);
        setupRefreshLabels();
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // After the connection event reports success, funds are re-queried only if the user is
        // logged in to trading and this screen is in front; account type 63 uses query 7 and the
        // others use 217.
        if (event.getCode() == 3) { //处理事件总线传递过来的内容
            if (event.getData() instanceof String) {
                String value = (String) event.getData();
                if (TextUtils.equals("DisconnectQQSucceed", value)) {
                    if (app.isTradeLogin && isForeground) {
                        if (accountType == 63) {
                            queryOrderList();
                        } else {
                            queryTradeList();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The closing flag is cleared on every return to this screen.
        SPUtils.getInstance(context).putBoolean("is_pingcang", false);//重置平仓标识
        if (accountType == 63) {
            queryOrderList();
        } else {
            queryTradeList();
        }
        // The repeating position query starts here and is cancelled in onStop.
        startRefreshTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the interval timer started by startRefreshTimer in onResume.
        RxTimer.cancelIntervalTimer();
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.chi_cang));
        headerScrollView = findViewById(R.id.hsvc);
        // Order matters: the n-th value view and the n-th label view show the n-th configured
        // money entry.
        moneyValueViews.add((TextView) findViewById(R.id.tv_zzc));
        moneyValueViews.add((TextView) findViewById(R.id.tv_fdyk));
        moneyValueViews.add((TextView) findViewById(R.id.tv_zsz));
        moneyValueViews.add((TextView) findViewById(R.id.tv_yzybzj));
        moneyValueViews.add((TextView) findViewById(R.id.tv_kyzj));
        moneyValueViews.add((TextView) findViewById(R.id.tv_fxd));

        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label1));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label2));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label3));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label4));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label5));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label6));
        // accountType is read here as well because the seventh fund cell and the footer are set up
        // before initData runs.
        accountType = app.getMIniFile().ReadInt("login", "qsdm", 0);
        if (accountType == 31) {
            // Type 31 accounts get a seventh cell pair, so the money config must then have at
            // least seven entries.
            moneyValueViews.add((TextView) findViewById(R.id.tv_drpcyk));
            moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label7));
            findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
        }
        titleGroup = findViewById(R.id.ll_title_group);
        positionList = findViewById(R.id.listview);
        if (accountType == 31) {
            // The footer opens RiseFallActivity; a failure to start it is only logged.
            footerView = getLayoutInflater().inflate(R.layout.ql_fragment_entry_zdb, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(OptionsOpenActivityNew.this, RiseFallActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            });
        }
        // Taken from the skin manager and used as the header cell background in buildTitleColumns.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        refreshScrollView = findViewById(R.id.contentScrollView);
        refreshScrollView.setOnRefreshListener(refreshListener);
    }

    /**
     * 查询资金持仓
     */
    public void queryTradeList() {
        // Sends funds query 217; the reply comes to onReceiveMessage with arg1 217.
        TradeBaseBean base = new TradeBaseBean();
        base.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        base.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // The account fields above are read before app is checked, so app and its account info
        // must already be set.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAccountQuery217(base);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initParams() {
    }

    /**
     * 设置用户资金界面
     */
    private void updateMoneyInfo(MDBF mdbf) {
        // Called for query 217 replies. When field 21 is zero for account type 208, only the
        // values are filled, with a computed ratio; otherwise each value is formatted and the
        // panel is drawn.
        moneyValues.clear();
        String fxd = mdbf.getString(21);
        fxd = TextUtils.isEmpty(fxd) ? "0.0" : fxd;
        if (Double.parseDouble(fxd) == 0 && accountType == 208) {
            fillMoneyValues(moneyValues, moneyKeys, mdbf);
        } else {
            int i = 0;
            int RISKi = 0;
            int RISKi2 = 0;
            for (int k : moneyKeys) {
                // A 风险度 value without "%" gets one added after a float parse, e.g. "12.5" becomes
                // "12.5%"; values that fail to parse are kept as they are.
                String value = mdbf.getString(k);
                L.i(logTag, "key:" + k + "  " + value);
                // The indices of the plain and the 实时风险度 entries are remembered for the last cell
                // below; both default to 0.
                String label = moneyLabels.get(i);
                if (label.contains("风险度")) {//风险度
                    if (label.contains("实时风险度")) {
                        RISKi2 = i;
                    } else {
                        RISKi = i;
                    }
                }
                if (label.contains("风险度") && !value.contains("%")) {
                    try {
                        float percent = Float.parseFloat(value);
                        value = percent + "%";
                    } catch (Exception e) {
                        L.e(logTag, e.toString());
                    }
                }
                // Empty values become "0.0" so the panel never shows a blank.
                value = TextUtils.isEmpty(value) ? "0.0" : value;
                moneyValues.add(value);
                i++;
            }

            int index = 0;
            // Loops over the label views and indexes moneyLabels and moneyValues by view index, so
            // the config needs at least as many entries as there are cells.
            for (TextView ignored : moneyLabelViews) {
                if (TextUtils.equals("浮动盈亏", moneyLabels.get(index))) {
                    // Positive floating profit is red; a value with "-" or an empty one is blue.
                    int color = !TextUtils.isEmpty(moneyValues.get(index)) && !moneyValues.get(index).contains("-") ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                    moneyValueViews.get(index).setTextColor(color);
                }
                // With more values than cells, the last cell shows the larger of the two risk
                // ratios. For example, 30% plain and 45% real-time show the real-time entry, and a
                // tie also picks real-time.
                if (moneyValues.size() > moneyLabelViews.size()) {
                    if (index >= moneyLabelViews.size() - 1) {
                        // split("%")[0] drops the suffix added above, so "45.0%" parses to 45.0.
                        if (Float.parseFloat(moneyValues.get(RISKi).split("%")[0]) <= Float.parseFloat(moneyValues.get(RISKi2).split("%")[0])) {
                            moneyLabelViews.get(index).setText(moneyLabels.get(RISKi2));
                            moneyValueViews.get(index).setText(moneyValues.get(RISKi2));
                        } else {
                            moneyLabelViews.get(index).setText(moneyLabels.get(RISKi));
                            moneyValueViews.get(index).setText(moneyValues.get(RISKi));
                        }
                    } else {
                        moneyLabelViews.get(index).setText(moneyLabels.get(index));
                        moneyValueViews.get(index).setText(moneyValues.get(index));
                    }
                } else {
                    moneyLabelViews.get(index).setText(moneyLabels.get(index));
                    // When live total profit is on, the 浮动盈亏 cell is left for calculateProfitLoss
                    // to fill.
                    if (!app.mConfigInfo.isAllFloatProfitAllowed()) {
                        moneyValueViews.get(index).setText(moneyValues.get(index));
                    } else {
                        if (!moneyLabels.get(index).contains("浮动盈亏")) {
                            moneyValueViews.get(index).setText(moneyValues.get(index));
                        }
                    }
                }
                index++;
            }
        }
    }

    /**
     * 浮动盈亏计算
     *
     * @param stocks 当前持仓合约列表
     */
    private void calculateProfitLoss(List<StockInfo> stocks) {
        // Receives the quote list from hqHandler and does nothing when it is null or empty.
        if (stocks != null && stocks.size() >= 1) {
            double yksum = 0;//持仓总盈亏
            if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
                for (PositionInfo position : positions) {
                    for (StockInfo item : stocks) {
                        if (item != null && position != null && !StringUtils.isEmpty(position.hydm) && !StringUtils.isEmpty(item.zqdm)) {
                            if (TextUtils.equals(position.hydm, item.zqdm)) {
                                try {
                                    double yk = 0d;
                                    // Type 0 earns (now − cost) × lots × VOLUNIT, e.g. (0.25 −
                                    // 0.20) × 3 × 10000 = 1500.00. Other types earn (|cost| − now)
                                    // × lots × VOLUNIT, e.g. cost −0.30, now 0.25, 2 lots gives
                                    // 1000.00.
                                    if (position.type == 0) {
                                        yk = (Double.parseDouble(position.nowPrice) - Double.parseDouble(position.CBJ)) * Integer.parseInt(position.num) * item.VOLUNIT;
                                    } else {
                                        yk = (Math.abs(Double.parseDouble(position.CBJ)) - Double.parseDouble(position.nowPrice)) * Integer.parseInt(position.num) * item.VOLUNIT;
                                    }
                                    // Each position is rounded to 2 decimals before it is added to
                                    // the total, so the total is a sum of rounded values.
                                    yk = BigDecimal.valueOf(yk).setScale(2, RoundingMode.HALF_UP).doubleValue();
                                    yksum += Double.parseDouble(String.valueOf(yk));
                                    if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
                                        position.fdyk = String.valueOf(yk);
                                        position.reponseValues.put(profitKey, position.fdyk + "");
                                    }
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
            if (app.mConfigInfo.isAllFloatProfitAllowed() && app.mConfigInfo.isAllFloatProfitAllowed() && moneyValues.size() > 1) {//浮动盈亏实时计算
                int index = 0;
                yksum = BigDecimal.valueOf(yksum).setScale(2, RoundingMode.HALF_UP).doubleValue();
                // The total goes into slot 1, so the 浮动盈亏 entry must be configured second. The
                // panel is updated only once the money values hold at least two entries.
                moneyValues.set(1, yksum + "");
                // Redraws every label and value cell from the lists, so all cells now show the
                // latest moneyValues, including the new total.
                for (TextView ignored : moneyLabelViews) {
                    if (moneyLabels.get(index).contains("浮动盈亏")) {
                        int color = !TextUtils.isEmpty(moneyValues.get(index)) && !moneyValues.get(index).contains("-") ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                        moneyValueViews.get(index).setTextColor(color);
                    }
                    moneyLabelViews.get(index).setText(moneyLabels.get(index));
                    moneyValueViews.get(index).setText(moneyValues.get(index));
                    index++;
                }
            }
        }
    }

    /**
     * 成功返回后更新资金界面
     */
    private void updateMoneyInfoNew(MDBFNew mdbf) {
        // Mirrors updateMoneyInfo for query 7 replies, which arrive as MDBFNew with different
        // field numbers: 198 picks the fill branch for type 208.
        moneyValues.clear();
        String fxd = mdbf.getString(198);
        fxd = TextUtils.isEmpty(fxd) ? "0.0" : fxd;
        if (Double.parseDouble(fxd) == 0 && accountType == 208) {
            fillMoneyValuesNew(moneyValues, moneyKeys, mdbf);
        } else {
            int i = 0;
            int RISKi = 0;
            int RISKi2 = 0;
            for (int k : moneyKeys) {
                String value = mdbf.getString(k);
                L.i(logTag, "key:" + k + "  " + value);
                // For account type 63, field 1748 is replaced by the value TradeUtil.getBzj
                // derives from the whole record.
                if (k == 1748 && accountType == 63) { //保证金处理
                    value = TradeUtil.getBzj(mdbf);
                }
                String label = moneyLabels.get(i);
                if (label.contains("风险度")) {//风险度
                    if (label.contains("实时风险度")) {
                        RISKi2 = i;
                    } else {
                        RISKi = i;
                    }
                }
                // Same percent formatting and risk-index tracking as in updateMoneyInfo.
                if (label.contains("风险度") && !value.contains("%")) {
                    try {
                        float percent = Float.parseFloat(value);
                        value = percent + "%";
                    } catch (Exception e) {
                        L.e(logTag, e.toString());
                    }
                }
                value = TextUtils.isEmpty(value) ? "0.0" : value;
                moneyValues.add(value);
                i++;
            }

            int index = 0;
            // Same drawing rules as updateMoneyInfo: the larger risk ratio goes in the last cell,
            // and the profit cell is left to the live calculation when that is on.
            for (TextView ignored : moneyLabelViews) {
                if (TextUtils.equals("浮动盈亏", moneyLabels.get(index))) {
                    int color = !TextUtils.isEmpty(moneyValues.get(index)) && !moneyValues.get(index).contains("-") ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                    moneyValueViews.get(index).setTextColor(color);
                }
                if (moneyValues.size() > moneyLabelViews.size()) {
                    if (index >= moneyLabelViews.size() - 1) {
                        if (Float.parseFloat(moneyValues.get(RISKi).split("%")[0]) <= Float.parseFloat(moneyValues.get(RISKi2).split("%")[0])) {
                            moneyLabelViews.get(index).setText(moneyLabels.get(RISKi2));
                            moneyValueViews.get(index).setText(moneyValues.get(RISKi2));
                        } else {
                            moneyLabelViews.get(index).setText(moneyLabels.get(RISKi));
                            moneyValueViews.get(index).setText(moneyValues.get(RISKi));
                        }
                    } else {
                        moneyLabelViews.get(index).setText(moneyLabels.get(index));
                        moneyValueViews.get(index).setText(moneyValues.get(index));
                    }
                } else {
                    moneyLabelViews.get(index).setText(moneyLabels.get(index));
                    if (!app.mConfigInfo.isAllFloatProfitAllowed()) {
                        moneyValueViews.get(index).setText(moneyValues.get(index));
                    } else {
                        if (!moneyLabels.get(index).contains("浮动盈亏")) {
                            moneyValueViews.get(index).setText(moneyValues.get(index));
                        }
                    }
                }
                index++;
            }
        }
    }

    /**
     * Fills values only and draws no cells; keys other than 1747 copy the raw field, so an empty
     * field stays empty.
     */
    private void fillMoneyValuesNew(List<String> moneyValues, List<Integer> moneyKeys, MDBFNew mdbf) {
        String zzc = mdbf.getString(1781);
        String fxd = mdbf.getString(210);
        zzc = TextUtils.isEmpty(zzc) ? "0.0" : zzc;
        fxd = TextUtils.isEmpty(fxd) ? "0.0" : fxd;
        for (int k : moneyKeys) {
            String value;
            if (k == 1747) {
                double fxd2 = 0;
                // The ratio is total assets / field 210 × 100, one decimal, e.g. 50000 / 200000
                // gives 25.0%. It is 0.0% when the divisor is zero.
                if (Double.parseDouble(fxd) != 0) {
                    fxd2 = BigDecimal.valueOf((Double.parseDouble(zzc) / Double.parseDouble(fxd)) * 100).setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                value = fxd2 + "%";
            } else {
                value = mdbf.getString(k);
            }
            moneyValues.add(value);
        }
    }

    /**
     * Same as fillMoneyValuesNew for MDBF records: key 53 gets field 46 / field 23 × 100 at one
     * decimal, e.g. 30000 / 120000 gives 25.0%, and a zero divisor gives 0.0%.
     */
    private void fillMoneyValues(List<String> moneyValues, List<Integer> moneyKeys, MDBF mdbf) {
        String zzc = mdbf.getString(46);
        String fxd = mdbf.getString(23);
        zzc = TextUtils.isEmpty(zzc) ? "0.0" : zzc;
        fxd = TextUtils.isEmpty(fxd) ? "0.0" : fxd;
        for (int k : moneyKeys) {
            String value;
            if (k == 53) {
                double fxd_ = 0;
                if (Double.parseDouble(fxd) != 0) {
                    fxd_ = BigDecimal.valueOf((Double.parseDouble(zzc) / Double.parseDouble(fxd)) * 100).setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                value = fxd_ + "%";
            } else {
                value = mdbf.getString(k);
            }
            moneyValues.add(value);
        }
    }

    /**
     * Reads the fund panel section: "cn" entries named c1, c2 and so on. Field 1 of each
     * comma-separated entry is the label, and item 1 of field 3 split on ':' is the record key.
     */
    private void loadTitleConfig() {
        tradeCfg = app.getTradeCfg();
        int cn = tradeCfg.ReadInt("opt_期权持仓资金", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String field = "c" + (i + 1);
            String content = tradeCfg.ReadString("opt_期权持仓资金", field, "");
            String label = STD.getValue(content, 1, ',');
            moneyLabels.add(label);
            // Labels are set at once only for cells that exist; entries past the last cell are
            // kept for the risk choice.
            if (i < moneyLabelViews.size()) {
                moneyLabelViews.get(i).setText(label);
            }
            String sourceField = STD.getValue(content, 3, ',');
            int filedKey = STD.getValueInt(sourceField, 1, ':');
            L.i(logTag, "filedKey:" + filedKey);
            moneyKeys.add(filedKey);
        }
    }

    /**
     * Builds the header from "opt_期权持仓列表". Titles at indices 1 and 3 share a cell with the next
     * title, so six entries A–F give cells "A", "B/C", "D/E", "F". The first cell is a third of
     * the screen wide and the others two ninths.
     */
    private void buildTitleColumns() {
        tradeCfg = app.getTradeCfg();
        int cn = tradeCfg.ReadInt("opt_期权持仓列表", "cn", 0);
        directionKey = tradeCfg.ReadInt("opt_期权持仓列表", "ccfx", 0);
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < cn; i++) {
            String field = "c" + (i + 1);
            String content = tradeCfg.ReadString("opt_期权持仓列表", field, "");
            String title = STD.getValue(content, 1, ',');
            String sourceField = STD.getValue(content, 3, ',');
            int filedKey = STD.getValueInt(sourceField, 1, ':');

            L.i(logTag, "filedKey:" + filedKey + " label:" + title);

            title.contains("合约名称");

            // The last title containing each word wins; a key that no title matches stays 0.
            if (title.contains("均价")) {
                avgPriceKey = filedKey;
            }

            if (title.contains("现价")) {
                nowPriceKey = filedKey;
            }

            if (title.contains("盈亏")) {
                profitKey = filedKey;
            }

            label.append(title);
            if (i != 1 && i != 3) {
                TextView cell = new TextView(context);
                if (i == 0) {
                    cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                cell.setGravity(Gravity.CENTER);
                cell.setText(label.toString());
                cell.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(cell, context, R.dimen.page_center_list_control_size);
                cell.setBackgroundColor(dividerColor);
                titleGroup.addView(cell);
                label.delete(0, label.length());
            } else {
                label.append("/");
            }
            // Every column key is kept in order, including merged ones, so updatePositions copies
            // all of them into reponseValues.
            titleKeys.add(filedKey);
        }
    }

    /**
     * Reads the detail section in the same entry format; keys and labels are appended in pairs.
     */
    private void loadDetailConfig() {
        tradeCfg = app.getTradeCfg();
        int cn = tradeCfg.ReadInt("opt_期权详情", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String field = "c" + (i + 1);
            String content = tradeCfg.ReadString("opt_期权详情", field, "");
            String label = STD.getValue(content, 1, ',');
            String sourceField = STD.getValue(content, 3, ',');
            int filedKey = STD.getValueInt(sourceField, 1, ':');
            L.i(logTag, "filedKey:" + filedKey);
            detailKeys.add(filedKey);
            detailLabels.add(label);
        }
    }

    //确认后进行委托
    private final OrderConfirmDialog.OrderConfirmListerner mOrderListerner = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            // Confirming the dialog sends the order with the currently stored position, price and
            // count.
            sendOrders();
        }
    };

    /**
     * 委托
     */
    private void sendOrders() {
        // Builds one closing order from currentPosition: type 0 positions get mmlb 2 and the
        // others 1. The same OrderBean object is reused for every batch.
        if (app != null && app.mTradeqqNet != null) {
            showProgressDialog("委托中，请稍后...");
            app.mTradeqqNet.setHandler(mainHandler);
            final OrderBean order = new OrderBean();
            order.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            order.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            order.gdzh = currentPosition.gdzh;
            order.hydm = currentPosition.hydm;
            order.market = currentPosition.tradeMarket;
            order.kpcFlag = 2;
            order.bdFlag = currentPosition.bdFlag;
            order.mmlb = (currentPosition.type != 0) ? 1 : 2;
            order.wtPrice = entrustPrice;
            order.jglb = 1;
            final int count = orderCount;
            if (isXjDivide && count > this.divideNumber) {
                // Splits the order into batches of at most divideNumber lots, rounding up. For
                // example, 25 lots with divideNumber 10 gives 3 batches. remainingOrders is set
                // before anything is sent, so the reply count in onReceiveMessage starts from the
                // full batch number.
                remainingOrders = (count % this.divideNumber > 0) ? (count / this.divideNumber + 1) : count / this.divideNumber;
                final long time = app.spUtils.getInt("dp_time", 200);
                // The timer runs for the batch count times the delay. For example, 3 batches at
                // the default 200 ms give 600 ms, with one submit per tick.
                new CountDownTimer(remainingOrders * time, time) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Every tick starts from a full batch before the last-tick check may
                        // shrink it.
                        order.wtNum = OptionsOpenActivityNew.this.divideNumber;
                        // On the last tick, with at most one interval left, the batch shrinks to
                        // the remainder, e.g. 25 % 10 = 5 lots. When the count divides evenly,
                        // every batch stays full.
                        if (millisUntilFinished <= time && count % OptionsOpenActivityNew.this.divideNumber != 0) {
                            order.wtNum = count % OptionsOpenActivityNew.this.divideNumber;
                        }
                        app.mTradeqqNet.submitOrder(order);
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            } else {
                // Without splitting, the whole count goes in one order, and one reply is expected.
                order.wtNum = count;
                remainingOrders = 1;
                app.mTradeqqNet.submitOrder(order);
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Handles trade replies from mainHandler and from events forwarded by onEvent, switching
        // on arg1: 218 positions, 217 and 7 funds, 213 order replies.
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg.what == 100) {
            if (msg.arg1 == 218 && msg.obj instanceof MDBF) {
                // The pull-to-refresh spinner is closed before the list is rebuilt.
                refreshScrollView.onRefreshComplete();
                updatePositions((MDBF) msg.obj);
            } else if (msg.arg1 == 217 && msg.obj instanceof MDBF) {
                MDBF mdbf = (MDBF) msg.obj;
                if (accountType != 63) {
                    updateMoneyInfo(mdbf);
                } else {
                    // Type 63 accounts treat a 217 reply as a cue to send query 7 and use its
                    // reply instead.
                    queryOrderList();
                }
            } else if (msg.arg1 == 7 && msg.arg2 == 16 && msg.obj instanceof MDBFNew) {
                updateMoneyInfoNew((MDBFNew) msg.obj);
            } else if (msg.arg1 == 213) {
                if (msg.obj instanceof String) {
                    // Each order reply with a String payload counts one batch; the last one
                    // triggers the toast and a fresh position query.
                    remainingOrders--;
                    if (remainingOrders == 0) {
                        showToast("委托成功");
                        queryPosition();
                    }
                }
            }
        } else if (msg.arg1 == 218) {
            refreshScrollView.onRefreshComplete();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Repacks the event into a Message: arg1 takes the protocol, arg2 the event's arg1, and
        // what the result code. Only protocols 218 and 36 are forwarded.
        int cmd = event.getType();
        int eventType = event.getResult();
        int protocol = event.getArg2();
        int arg1 = event.getArg1();
        if (protocol == 218 || protocol == 36) {
            Message msg = new Message();
            msg.arg1 = protocol;
            msg.arg2 = arg1;
            msg.obj = event.getObj();
            msg.what = eventType;
            onReceiveMessage(msg);
        }
    }

    /**
     * 期权持仓查询
     */
    public void queryPosition() {
        // Sends position query 218; replies arrive at onReceiveMessage with arg1 218.
        L.i(logTag, "[146,218] 个股持仓查询");
        TradePosition position = new TradePosition();
        position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradePosition218(position);
        }
    }

    /**
     * 资金查询
     */
    public void queryOrderList() {
        // Sends funds query 7; its reply is handled as arg1 7 with arg2 16 by updateMoneyInfoNew.
        TradeBaseBean base = new TradeBaseBean();
        base.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        base.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeQuery7(base);
        }
    }

    private void setupRefreshLabels() {
        // Only pulling down from the top refreshes.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = refreshScrollView.getLoadingLayoutProxy(true, false);
        // 设置下拉Label
        startLabels.setPullLabel("下拉刷新");
        // 设置正在刷新Label
        startLabels.setRefreshingLabel("正在刷新...");
        // 设置释放刷新Label
        startLabels.setReleaseLabel("松开刷新");
    }

    /**
     * 定时持仓查询
     */
    private void startRefreshTimer() {
        // Called with a 0 ms start and a 15000 ms period, so positions are queried on resume and
        // then repeatedly while the screen is shown.
        RxTimer.interval(0L, 15000L, this::queryPosition);
    }

    /**
     * 持仓查询成功返回后更新持仓列表
     *
     * @param mdbf
     */
    public void updatePositions(MDBF mdbf) {
        // The old list is cleared first, so positions missing from this reply disappear once the
        // list is redrawn.
        positions.clear();
        List<StockInfo> stocks = new ArrayList<>();
        int count = mdbf.getRecordCount();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                // Each record is selected with seek before its fields are read by index.
                mdbf.seek(i);
                PositionInfo position = new PositionInfo();
                position.tradeMarket = mdbf.getInt(7);
                position.gdzh = mdbf.getString(5);
                position.hyName = mdbf.getString(22);
                position.hydm = mdbf.getString(20);
                position.typeName = mdbf.getString(27);
                position.kysl = mdbf.getString(31);
                position.fdyk = mdbf.getString(32);
                position.isHasPosition = true;
                position.num = mdbf.getString(34);
                position.hyType = mdbf.getString(23);
                position.bdFlag = mdbf.getInt(28);
                position.bdName = mdbf.getString(29);
                position.bdNum = mdbf.getString(54);//可备兑数量
                position.sjcc = mdbf.getString(34);//实际持仓数量
                position.cjsz = mdbf.getString(35);
                position.CBJ = mdbf.getString(40);
                position.bzj = mdbf.getString(33);
                position.xqyk = mdbf.getString(52);
                position.totalloss = mdbf.getString(37);// 总亏损
                position.drpcyk = mdbf.getString(38);// 当日平仓盈亏
                position.ljpcyk = mdbf.getString(39);// 累计平仓盈亏
                position.buyCb = mdbf.getString(36);// 买入成本
                // Direction is read from the configured field; type 0 and other values select the
                // two profit formulas and the order side.
                position.type = mdbf.getInt(directionKey);
                position.xj = mdbf.getString(41);
                position.nowPrice = mdbf.getString(41);
                position.ccjj = mdbf.getString(48);
                mdbf.getString(32);
                // Detail and column values are stored trimmed, keyed by field index, for the
                // adapter cells.
                for (int key : detailKeys) {
                    position.reponseValues.put(key, mdbf.getString(key).trim());
                }
                for (int key : titleKeys) {
                    position.reponseValues.put(key, mdbf.getString(key).trim());
                }
                // With the show-closed setting on, every record is kept; otherwise only records
                // whose actual holding (field 34) is numeric and above zero.
                if (SPUtils.getInstance(context).isShowPingCangData()) {
                    positions.add(position);
                    StockInfo stock = new StockInfo();
                    stock.zqdm = position.hydm;
                    // The quote request needs a market byte, chosen by whether tradeMarket is 1.
                    stock.market = (byte) (position.tradeMarket == 1 ? 0x12 : 0x13);
                    stocks.add(stock);
                } else {
                    if (!StringUtils.isEmpty(position.sjcc) && StringUtils.isNumeric(position.sjcc) && Double.parseDouble(position.sjcc) > 0) {
                        positions.add(position);
                        StockInfo stock = new StockInfo();
                        stock.zqdm = position.hydm;
                        stock.market = (byte) (position.tradeMarket == 1 ? 0x12 : 0x13);
                        stocks.add(stock);
                    }
                }
            }
            // 需要请求的行情字段
            List<Integer> attributes = new ArrayList<>();
            attributes.add(10);
            attributes.add(32);
            attributes.add(19);
            attributes.add(188);
            attributes.add(5);
            attributes.add(72);
            attributes.add(73);
            attributes.add(163);
            attributes.add(160);
            attributes.add(189);
            attributes.add(172);
            attributes.add(173);
            attributes.add(174);
            attributes.add(175);
            attributes.add(176);
            attributes.add(160);
            if (app != null && app.mHqNet != null) {
                // Quotes go to hqHandler, not mainHandler, so quote replies never reach
                // onReceiveMessage.
                app.mHqNet.setHandler(hqHandler);
                HqNetProcess.requestStockList(app.mHqNet, stocks, attributes);
            }
        } else {//无数据返回时，清空数据
            // With no records the empty list is shown at once, and the fund panel is redrawn from
            // the last moneyValues, with "0" for empty ones.
            positionsAdapter.setPositions(positions);
            int index = 0;
            for (TextView ignored : moneyLabelViews) {
                if (moneyLabels.get(index).contains("浮动盈亏")) {
                    int color = !TextUtils.isEmpty(moneyValues.get(index)) && !moneyValues.get(index).contains("-") ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                    moneyValueViews.get(index).setTextColor(color);
                }
                moneyLabelViews.get(index).setText(moneyLabels.get(index));
                moneyValueViews.get(index).setText(StringUtils.isEmpty(moneyValues.get(index)) ? "0" : moneyValues.get(index));
                index++;
            }
        }
    }

    /**
     * 向滚动视图容器中添加视图
     *
     * @param view 需要添加的视图
     */
    public void addScrollView(HScrollViewPosition view) {
        // A new row starts at the last registered view's horizontal offset; the scroll is posted
        // so it runs after the row is laid out, and is skipped when the offset is 0.
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final int scr_x = scrollViews.get(size - 1).getScrollX();
            if (scr_x != 0) {
                positionList.post(new Runnable() {
                    @Override
                    public void run() {
                        view.scrollTo(scr_x, 0);
                    }
                });
            }
        }
        scrollViews.add(view);
    }

    /**
     * 使滚动视图发生平稳滚动（同步滚动效果）
     *
     * @param l    x轴的新位置
     * @param t    y轴的新位置
     * @param oldl x轴滚动前的位置
     * @param oldt y轴滚动前的位置
     */
    public void syncScrollPositions(int l, int t, int oldl, int oldt) {
        // Every view except the one being dragged is moved, so the dragged view does not receive
        // its own scroll back.
        for (Iterator<HScrollViewPosition> it = scrollViews.iterator(); it.hasNext(); ) {
            HScrollViewPosition scrollView = it.next();
            if (activeScrollView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

}
