/*
 * Shows a screen of three buy-to-open choices built from a pair of highlighted option contracts:
 * one for a rise, one for a fall and a "breach" choice that buys both. Each choice shows a
 * probability. onResume sends the quote, menu and trade-query requests, and every reply comes back
 * through onReceiveMessage on mainHandler. A highlighted-list reply subscribes quotes, and a
 * quote-list reply reaches initBreachData, which fills the three cells, runs calcProbabilities and
 * binds the cells to their views. A cell click goes through placeOrder, then showOrderConfirm,
 * then submitOrders, which may split the order using divideCount and marketType, two fields set
 * just before use.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.RiseFallCellView;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.ProbabilityGraph;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 在X--Y的区间（Y>X）
 * 1.价格往上破Y的概率是多少？
 * 2.价格往下破X的概率是多少？
 * 3.价格既不上破Y，也不下破X的概率是多少？
 *
 */
public final class RiseFallActivity extends BaseActivity implements RiseFallCellView.IPlaceOrder {

    private static final String TAG = RiseFallActivity.class.getSimpleName();

    /**
     * Filled from string fields 20 and 21 of the trade query 73 reply.
     */
    private TextView expertOptionText;
    private TextView dividedText;

    /**
     * Latest quote taken from arg1 10 replies. It stays null until the first one arrives, and the
     * entry clicks do nothing while it is null.
     */
    private StockInfo selectedStock;
    /**
     * First entry of the app's menu list, assigned in requestHqData. requestMinuteData reads its
     * market, code and dateList, and refreshPriceViews shows its name.
     */
    private TypeTmenu stockMenu;
    private TextView nowPriceText;
    private TextView changeText;
    private TextView changePercentText;
    private TextView nameText;

    private RiseFallCellView riseCellView;
    private RiseFallCellView fallCellView;
    private RiseFallCellView breachCellView;

    // 两个品种
    private List<StockInfo> stockList = new ArrayList<>();
    /**
     * Models behind the three cell views. maxProfit tags the kind (1 rise, 2 fall, 3 breach) and
     * maxLoss holds the market byte, which later picks the order market and the split size.
     */
    private RiseFallCellView.RiseFallCell riseCell = new RiseFallCellView.RiseFallCell();
    private RiseFallCellView.RiseFallCell fallCell = new RiseFallCellView.RiseFallCell();
    private RiseFallCellView.RiseFallCell breachCell = new RiseFallCellView.RiseFallCell();

    /**
     * Scales the integer prices and ratios to decimals, for example a price of 1234 becomes 0.1234
     * when formatted with "%.4f".
     */
    private double priceUnit = 0.0001;
    /**
     * Copied from the first contract's qqb_lsbdl in initBreachData and passed to every probability
     * calculation.
     */
    private double previousBdl;

    /**
     * Stateful calculator reused for all three probabilities: each one needs inputGroupValue, then
     * calcProbability, then getProbabilityValue, in that order.
     */
    private ProbabilityGraph probabilityGraph = new ProbabilityGraph();

    /**
     * Set in showOrderConfirm and read later in submitOrders, including from the split-order timer
     * callbacks.
     */
    private int marketType;//委托的市场
    /**
     * Set by loadDivideNumber right before each use, because its value depends on the cell's
     * market.
     */
    private int divideCount;//拆分委托数量


    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_fall);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Looks up the views and makes this activity the order listener of all three cells. The fall
     * and breach cells get their own border, colour and icon, while the rise cell keeps its
     * default style.
     */
    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.txt_rise_fall));

        //三个cell视图
        riseCellView = (RiseFallCellView) findViewById(R.id.cell_rise);
        riseCellView.placeOrderListener = this;

        fallCellView = (RiseFallCellView) findViewById(R.id.cell_fall);
        fallCellView.placeOrderListener = this;
        fallCellView.setStyle(R.drawable.bg_dash_border_green, R.color.bg_fall_green, R.mipmap.image_fall, false, true);

        breachCellView = (RiseFallCellView) findViewById(R.id.line_breach);
        breachCellView.setStyle(R.drawable.bg_dash_border_orange, R.color.bg_breach_orange, R.mipmap.image_rise, true, false);
        breachCellView.placeOrderListener = this;

        nowPriceText = (TextView) findViewById(R.id.tv_nowPrice);
        changeText = (TextView) findViewById(R.id.tv_zd);
        changePercentText = (TextView) findViewById(R.id.tv_fd);
        nameText = (TextView) findViewById(R.id.tv_name);

        expertOptionText = (TextView) findViewById(R.id.txt_expert_option);
        dividedText = (TextView) findViewById(R.id.txt_divided);

        // A tap opens the detail screen with index 2, a long press with index 4. Under the
        // new-quote configuration index 4 opens OrderActivity instead of the trend screen.
        findViewById(R.id.rl_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedStock != null) {
                    navigateToDetail(false, 2, selectedStock);
                }
            }
        });
        findViewById(R.id.rl_entry).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectedStock != null) {
                    navigateToDetail(false, 4, selectedStock);
                }
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // requestHqData must run first: it assigns stockMenu, which requestMinuteData reads right
        // away.
        requestHqData();
        requestMinuteData(true);
        requestTradeData();
    }

    @Override
    protected void onDestroy() {
        // Clears the contract list and drops the references to the cells, the views and the
        // calculator.
        super.onDestroy();
        stockList.clear();
        riseCell = null;
        fallCell = null;
        breachCell = null;
        riseCellView = null;
        fallCellView = null;
        breachCellView = null;
        probabilityGraph = null;
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof StockInfo) {
                            selectedStock = (StockInfo) msg.obj;
                            L.d(TAG, "handlerRecvMsg: ");
                            refreshPriceViews(selectedStock);
                        }
                        break;
                    case 27:
                        if (msg.obj instanceof StockListData) {
                            StockListData mStockListData = (StockListData) msg.obj;
                            if (stockList != null)
                                stockList.clear();
                            else
                                stockList = new ArrayList<>();

                            for (int i = 0; i < mStockListData.mStockInfos.size(); i++) {
                                // Keeps only the contracts flagged 'H'. initBreachData later needs
                                // exactly two of them.
                                if (mStockListData.mStockInfos.get(i).isHighlightShow == 'H') {
                                    stockList.add(mStockListData.mStockInfos.get(i));
                                }
                            }
                        }
                        // This check runs even when obj was not a StockListData, and in that case
                        // it subscribes the list kept from an earlier reply.
                        if (stockList.size() > 0) {
                            subscribeStockHq(stockList);
                        }
                        break;
                    case 36:
                        try {
                            // The cast to List is unchecked. A reply of any other type throws, and
                            // the catch below just logs it.
                            List<StockInfo> stockInfoList = (List<StockInfo>) msg.obj;
                            if (stockInfoList != null) {
                                initBreachData(stockInfoList);
                            }
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                    case 73:
                        try {
                            MDBF mdbf = (MDBF) msg.obj;
                            if (mdbf != null) {
                                String kfzj = mdbf.getString(20);
                                String gfkt = mdbf.getString(21);
                                L.d(TAG, "handlerRecvMsg: " + kfzj + gfkt);
                                expertOptionText.setText(kfzj);
                                dividedText.setText(gfkt);
                            }
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                    case 213:
                        if (msg.obj instanceof String) {
                            String result = (String) msg.obj;
                            // Shows a success toast with the reply text appended.
                            Toast.makeText(context, "委托成功" + result, Toast.LENGTH_LONG).show();
                        }
                        break;
                }

                break;
            case 101:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof StockInfo) {
                            selectedStock = (StockInfo) msg.obj;
                            refreshPriceViews(selectedStock);
                        }
                        break;
                    case 27:
                        if (msg.obj instanceof StockListData) {
                            StockListData mStockListData = (StockListData) msg.obj;
                            if (stockList != null)
                                stockList.clear();
                            else
                                stockList = new ArrayList<>();

                            for (int i = 0; i < mStockListData.mStockInfos.size(); i++) {
                                if (mStockListData.mStockInfos.get(i).isHighlightShow == 'H') {
                                    stockList.add(mStockListData.mStockInfos.get(i));
                                }
                            }
                        }
                        if (stockList.size() > 0) {
                            subscribeStockHq(stockList);
                        }
                        break;

                }
                break;
            case 102:
                switch (msg.arg1) {
                    case 73:
                    case 213:
                        String error = msg.obj.toString();
                        L.d(TAG, "handlerRecvMsg: " + error);
                        break;
                }
                break;
        }
    }

    /**
     * Formats the price, change and change percent through STD, which also gives the up or down
     * colour. The percent always uses 2 decimals. Any exception, such as a null stockMenu, is
     * logged and stops the update partway, so the views set before it keep their new values.
     */
    private void refreshPriceViews(StockInfo selectedStock) {
        try {
            //最新价 改价显示
            StockItemData item = STD.getStockItemByPrice(context, selectedStock.now,
                    selectedStock.yesterday, selectedStock.priceTimes, selectedStock.priceTimes);
            nowPriceText.setText(item.stockItem);
            nowPriceText.setTextColor(item.colorId);

            //涨跌额
            item = STD.getStockItemByPrice_QQ(selectedStock.zd, selectedStock.priceTimes,
                    selectedStock.priceTimes, true);
            changeText.setText(item.stockItem);
            changeText.setTextColor(item.colorId);

            //涨跌幅度
            item = STD.getStockItemByPrice_QQ(selectedStock.zf, 2, 2,
                    true);
            changePercentText.setText(item.stockItem + "%");
            changePercentText.setTextColor(item.colorId);

            nameText.setText(stockMenu.name);


        } catch (Exception e) {
            L.e(TAG, "loadMidData--->" + e.getMessage());
        }
    }


    //获取合约名称
    private String getStockName(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        for (StockInfo stockInfo : stockList) {
            if (stockInfo.zqdm.equals(code)) {
                return stockInfo.zqmc_qq;
            }
        }
        return null;
    }

    // 计算三个概率的数据
    private void calcProbabilities() {
        String result;
        try {
            // The rise and fall inputs are read once and reused for all three runs; only the group
            // number (1, 2, 3) changes between them.
            double aData = Double.parseDouble(nowPriceText.getText().toString());
            double rF_ba = riseCell.getRatio();
            double rF_ca = riseCell.getPrice() * priceUnit;
            int rF_d = riseCell.getQuantity();
            double rF_eb = previousBdl;
            double rF_fb = fallCell.getRatio();
            double rF_gb = fallCell.getPrice() * priceUnit;
            int rF_h = fallCell.getQuantity();

            //1. 往上破的概率
            probabilityGraph.inputGroupValue(1,aData, rF_ba, rF_ca, rF_d, rF_eb, rF_fb, rF_gb, rF_h);
            probabilityGraph.calcProbability();
            double probabilityValue = probabilityGraph.getProbabilityValue();

            // The probability is turned into a percent with 3 decimals, rounding half up: 0.123456
            // gives 12.3456, which shows as "12.346%".
            double beyond = probabilityValue * 100;
            result = BigDecimal.valueOf(beyond).setScale(3, RoundingMode.HALF_UP).toString();
            riseCell.setProfit(result + "%");

            //2. 往下破的概率
            probabilityGraph.inputGroupValue(2,aData, rF_ba, rF_ca, rF_d, rF_eb, rF_fb, rF_gb, rF_h);
            probabilityGraph.calcProbability();
            probabilityValue = probabilityGraph.getProbabilityValue();

            beyond = probabilityValue * 100;
            result = BigDecimal.valueOf(beyond).setScale(3, RoundingMode.HALF_UP).toString();
            fallCell.setProfit(result + "%");


            //3. 不破概率
            probabilityGraph.inputGroupValue(3,aData, rF_ba, rF_ca, rF_d, rF_eb, rF_fb, rF_gb, rF_h);
            probabilityGraph.calcProbability();
            probabilityValue = probabilityGraph.getProbabilityValue();
            beyond = probabilityValue * 100;
            result = BigDecimal.valueOf(beyond).setScale(3, RoundingMode.HALF_UP).toString();
            breachCell.setProfit(result + "%");


        } catch (NumberFormatException e) {
            L.e(e.getMessage());
        }

    }

    @Override
    public void placeOrder(RiseFallCellView.RiseFallCell riseFallCell) {
        //点击下单的逻辑

        //突破项同时买入两个品种，其他项买入当前品种
        switch (riseFallCell.getMaxProfit()) {
            case 1:
                L.d(TAG, "placeOrderButtonClick:  rise item");
                break;
            case 2:
                L.d(TAG, "placeOrderButtonClick:  fall item");
                break;
            case 3:
                L.d(TAG, "placeOrderButtonClick:  breach item");
                break;
        }

        showOrderConfirm(riseFallCell);
    }

    /**
     * Builds the confirm-dialog lines, then either shows the dialog or, when the
     * "is_order_confirm" preference is false, submits at once. Both paths use the same leg logic.
     */
    private void showOrderConfirm(RiseFallCellView.RiseFallCell riseFallCell) {
        ArrayList<String> params = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("order_name", "买入开仓");
        args.putInt("order_color", getResources().getColor(R.color.ql_price_up));

        //委托市场 18为1，其余为2
        marketType = riseFallCell.getMaxLoss() == 18 ? 1 : 2;
        String gdAccount = app.qqAccountInfo.getAccount(marketType);
        params.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        params.add("股东账号：" + gdAccount);

        //3为突破项，同时买入两个合约
        if (riseFallCell.getMaxProfit() == 3) {
            appendOrderDetails(riseCell, params, riseFallCell.getQuantity());
            appendOrderDetails(fallCell, params, riseFallCell.getQuantity());
        } else {
            appendOrderDetails(riseFallCell, params, riseFallCell.getQuantity());
        }
        args.putStringArrayList("order_content", params);
        final OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(args);
        orderConfirmDialog.setConfirmListener(new OrderConfirmDialog.OrderConfirmListerner() {
            @Override
            public void onConfirm() {
                if (riseFallCell.getMaxProfit() == 3) {
                    submitOrders(riseCell, riseFallCell.getQuantity());
                    submitOrders(fallCell, riseFallCell.getQuantity());
                } else {
                    submitOrders(riseFallCell, riseFallCell.getQuantity());
                }
            }
        });

        boolean isShow = app.spUtils.getBoolean("is_order_confirm", true);
        if (isShow) {
            orderConfirmDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
        } else {
            if (riseFallCell.getMaxProfit()== 3){
                submitOrders(riseCell, riseFallCell.getQuantity());
                submitOrders(fallCell, riseFallCell.getQuantity());
            } else {
                submitOrders(riseFallCell, riseFallCell.getQuantity());
            }
        }
    }

    /**
     * Adds one leg's lines to the confirm text. The price is shown with 4 decimals after scaling
     * by priceUnit.
     */
    private void appendOrderDetails(RiseFallCellView.RiseFallCell riseFallCell, ArrayList<String> params, int quantity) {
        String code = riseFallCell.getCode();

        String priceStr = String.format(Locale.CHINA, "%.4f", riseFallCell.getPrice() * priceUnit);

        params.add("合约代码：" + code + "(" + getStockName(code) + ")");
        params.add("买卖类型：买入");
        params.add("开平类型：开仓");
        params.add("委托价格：" + priceStr);
        params.add("委托数量：" + quantity);

        loadDivideNumber(riseFallCell.getMaxLoss());
        // A split preview is shown only when "dp_is_xj_divide" is true. submitOrders decides
        // whether to split from divideCount alone.
        if (app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            if (quantity > divideCount) {
                //计算拆单
                int splitSize = 0;
                // Rounds up the number of slices. For a quantity of 25 and divideCount of 10:
                // splitSize is 3 and last is 5, so the text reads 3 orders, the first 2 of 10 lots
                // and the last one of 5. A divideCount of 0 throws ArithmeticException here.
                if (quantity % divideCount > 0) {
                    splitSize = quantity / divideCount + 1;
                } else {
                    splitSize = quantity / divideCount;
                }
                int last = quantity % divideCount;
                if (last == 0) {
                    params.add("将分成" + splitSize + "笔委托,每笔" + divideCount + "张");
                } else {
                    params.add("将分成" + splitSize + "笔委托,前"
                            + (splitSize - 1) + "笔每笔"
                            + divideCount + "张,最后1笔" + last + "张");
                }
            }
        }
    }

    /**
     * Builds one OrderBean for a buy-to-open limit order and sends it through the trade
     * connection, whose replies come back to mainHandler. It does nothing when the app or the
     * trade connection is missing.
     */
    private void submitOrders(RiseFallCellView.RiseFallCell riseFallCell, int quantity) {
        OrderBean order;
        if (app != null && app.mTradeqqNet != null) {
            showProgressDialog("委托中，请稍后...");
            app.mTradeqqNet.setHandler(mainHandler);

            order = new OrderBean();
            String gdAccount = app.qqAccountInfo.getAccount(marketType);
            order.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            order.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            order.gdzh = gdAccount;//股东账号
            order.hydm = riseFallCell.getCode();
            order.market = marketType;
            order.kpcFlag = 1;//开平标志
            order.mmlb = 1;//买卖类别
            order.wtPrice = String.format(Locale.CHINA, "%.4f", riseFallCell.getPrice() * priceUnit);//委托价格
            order.jglb = 1;//价格类型
            order.fokFlag = 0; //FOK和FAK标志

            // divideCount is loaded from the cell's market byte. An order no larger than it goes
            // out in a single submit.
            loadDivideNumber(riseFallCell.getMaxLoss());
            if (quantity > divideCount) {
                //计算拆单
                int splitSize = 0;
                if (quantity % divideCount > 0) {
                    splitSize = quantity / divideCount + 1;
                } else {
                    splitSize = quantity / divideCount;
                }
                // The slice interval is in milliseconds. Its default comes from the
                // txt_split_interval_time string resource, and the "dp_time" preference overrides
                // it.
                String txtSplitIntervalTime = getString(R.string.txt_split_interval_time);
                int i = Integer.valueOf(txtSplitIntervalTime);
                final int dpXjHb_time = app.spUtils.getInt("dp_time", i);
                // The timer runs for one interval more than the number of slices. With 3 slices
                // and 1000 ms it runs 4000 ms and ticks about every 1000 ms.
                CountDownTimer timer = new CountDownTimer((splitSize * dpXjHb_time) + dpXjHb_time, dpXjHb_time) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The same OrderBean is reused and changed on every tick. Each slice sends
                        // divideCount lots, except the tick with one whole interval left, which
                        // sends the remainder when there is one.
                        order.wtNum = divideCount;
                        long num = millisUntilFinished / dpXjHb_time;
                        if (num == 1) {
                            if (quantity % divideCount != 0) {
                                order.wtNum = quantity % divideCount;
                            }
                        }
                        app.mTradeqqNet.submitOrder(order);
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
            } else {
                order.wtNum = quantity;
                app.mTradeqqNet.submitOrder(order);
            }
        }

    }

    //拆分委托数量
    private void loadDivideNumber(int market) {
        switch (market) {
            case 1:
            case 18:
                String hushi = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    divideCount = Integer.parseInt(hushi);
                } catch (NumberFormatException e) {
                    hushi = getString(R.string.text_xianjia_defaultnum_hushi);
                    divideCount = Integer.parseInt(hushi);
                }
                break;
            case 2:
            case 19:
                String shengshi = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    divideCount = Integer.parseInt(shengshi);
                } catch (NumberFormatException e) {
                    shengshi = getString(R.string.text_xianjia_defaultnum_shengshi);
                    divideCount = Integer.parseInt(shengshi);
                }
                break;
        }
    }

    /**
     * Saves a ZxStockInfo for the contract as JSON under "hyinfo" in SPUtils for the next screen,
     * then opens it. Only the compare branch sets hytype (C when stockType is 0, P otherwise);
     * both callers here pass false.
     */
    private void navigateToDetail(boolean isCompare, int index, StockInfo stockInfo) {
        Intent intent = null;
        if (isCompare) {
            ZxStockInfo selectedStock = new ZxStockInfo();
            selectedStock.name = stockInfo.zqmc_qq;
            selectedStock.market = stockInfo.market;
            selectedStock.zqdm = stockInfo.zqdm;
            selectedStock.hytype = stockInfo.stockType == 0 ? "C" : "P";
            selectedStock.priceTimes = stockInfo.priceTimes;
            selectedStock.zqlb = stockInfo.zqlb;
            //存储到SP中
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(selectedStock));
            // Under the new-quote configuration, routing by ARouter leaves intent null, so only
            // the OrderActivity case starts an activity here. Otherwise SubMainActivity opens with
            // index as "sub_index".
            if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
                if (index != 4) {
                    ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                } else {
                    intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
                }
            } else {
                intent = new Intent(context, SubMainActivity.class);
                intent.putExtra("sub_index", index);
            }
            if (intent != null)
                startActivity(intent);
        } else {
            ZxStockInfo selectedStock = new ZxStockInfo();
            selectedStock.name = stockInfo.zqmc_qq;
            selectedStock.market = stockInfo.market;
            selectedStock.zqdm = stockInfo.zqdm;
            selectedStock.priceTimes = stockInfo.priceTimes;
            selectedStock.zqlb = stockInfo.zqlb;
            //存储到SP中
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(selectedStock));
            if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
                if (index != 4) {
                    ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                } else {
                    intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
                }
            } else {
                intent = new Intent(this, SubMainActivity.class);
                intent.putExtra("sub_index", index);
            }
            if (intent != null)
                startActivity(intent);
        }

    }

    /**
     * 行情请求
     */
    private void requestHqData() {
        // An empty menu list throws, which is logged, and stockMenu then keeps its previous value.
        try {
            stockMenu = QlMobileApp.getInstance().mTMenu.menuList.get(0);
            if (stockMenu != null) {
                byte market = stockMenu.market;
                String code = stockMenu.code;
                if (QlMobileApp.getInstance() != null && QlMobileApp.getInstance().mHqNet != null) {
                    QlMobileApp.getInstance().mHqNet.setHandler(mainHandler);
                    HqNetProcess.requestStockPage(QlMobileApp.getInstance().mHqNet, market, code);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 交易数据请求
     */
    private void requestTradeData() {
        // Sends trade query 73 on the trade connection, after pointing its replies at mainHandler.
        try {
            if (app != null && app.mTradeqqNet != null) {
                TradeQqNet mTradeqqNet = app.mTradeqqNet;
                mTradeqqNet.setHandler(mainHandler);
                mTradeqqNet.sendQuery73();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    /**
     * Asks the quote connection for the listed fields of every contract in the list, with replies
     * going to mainHandler.
     */
    private void subscribeStockHq(List<StockInfo> stockInfoList) {
        List<Integer> stockField = new ArrayList<Integer>();
        stockField.add(9);
        stockField.add(10);
        stockField.add(19);
        stockField.add(170);
        stockField.add(188);
        stockField.add(5);
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockList(app.mHqNet, stockInfoList, stockField);
        }
    }


    /**
     * 初始化数据
     *
     * @param stockInfoList 商品信息
     */
    private void initBreachData(List<StockInfo> stockInfoList) {
        try {
            //需要两个品种
            if (stockList.size() != 2) {
                return;
            }
            StockInfo stockInfo1 = stockInfoList.get(0);
            StockInfo stockInfo2 = stockInfoList.get(1);

            // The first quote's market byte is used for all three cells, so both legs go to the
            // same market.
            byte market = stockInfo1.market;
            if (stockList.get(0).stockType == 0) {
                riseCell.setPrice(stockInfo1.now);
                riseCell.setQuantity(stockInfo1.now);
                riseCell.setMaxLoss(market);
                riseCell.setCode(stockInfo1.zqdm);
                riseCell.setRatio(stockInfo1.zxj * priceUnit);

                fallCell.setPrice(stockInfo2.now);
                fallCell.setQuantity(stockInfo2.now);
                fallCell.setMaxLoss(market);
                fallCell.setCode(stockInfo2.zqdm);
                fallCell.setRatio(stockInfo2.zxj * priceUnit);
            } else {
                fallCell.setPrice(stockInfo1.now);
                fallCell.setQuantity(stockInfo1.now);
                fallCell.setMaxLoss(market);
                fallCell.setCode(stockInfo1.zqdm);
                fallCell.setRatio(stockInfo1.zxj * priceUnit);

                riseCell.setPrice(stockInfo2.now);
                riseCell.setQuantity(stockInfo2.now);
                riseCell.setMaxLoss(market);
                riseCell.setCode(stockInfo2.zqdm);
                riseCell.setRatio(stockInfo2.zxj * priceUnit);
            }
            // These kind tags drive placeOrder, showOrderConfirm and the breach handling.
            riseCell.setMaxProfit(1);
            fallCell.setMaxProfit(2);

            // The breach cell shows the sum of both legs, for example 1200 + 800 gives 2000, which
            // is 0.2000 after scaling.
            breachCell.setPrice(stockInfo1.now + stockInfo2.now);
            breachCell.setQuantity(stockInfo1.now + stockInfo2.now);
            breachCell.setMaxProfit(3);
            breachCell.setMaxLoss(market);


            previousBdl = stockInfo1.qqb_lsbdl;
            // The probabilities are computed before setCell so the views show the new profit
            // strings.
            calcProbabilities();


            //刷新三个视图
            riseCellView.setCell(riseCell);
            fallCellView.setCell(fallCell);
            breachCellView.setCell(breachCell);
        } catch (Exception e) {
            L.d(TAG, "initRiseFallBreachViewData: 初始化涨跌宝cell数据异常" + e.getMessage());
        }

    }

    /**
     * 按菜单合约请求行情数据
     */
    private void requestMinuteData(final boolean reqflag) {

        TypeTmenu typeTmenu = new TypeTmenu();
        typeTmenu.market = stockMenu.market;
        typeTmenu.code = stockMenu.code;
        typeTmenu.date = stockMenu.dateList.get(0);
        typeTmenu.startPos = 0;
        typeTmenu.num = -1;
        List<Integer> fildList = app.spUtils.loadTxbjFiledArray();
        if (QlMobileApp.getInstance() != null && QlMobileApp.getInstance().mHqNet != null) {
            QlMobileApp.getInstance().mHqNet.setHandler(mainHandler);
            HqNetProcess.requestTypeMenu(QlMobileApp.getInstance().mHqNet, typeTmenu, fildList, reqflag);
        }

    }

}
