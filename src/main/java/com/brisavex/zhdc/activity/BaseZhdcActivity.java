/*
 * Sizes option orders from the beta-weighted value of the positions in a ZhdcBean read from the
 * launching intent, using the 50ETF menu entry and one of its dates. onResume asks the quote
 * network for beta values, the menu entry's quote and the option list. Replies reach
 * onReceiveMessage, which updates the header quote, rebuilds the buy and sell row lists,
 * recomputes betaWeight and from it the suggested quantities at selectedPosition. Subclasses
 * supply panels through initSubViews, refreshAdapters and click; views such as buyPriceView and
 * the quantity views are read here but never assigned here. Confirming sends both sides, split
 * into delayed pieces when preferences ask, and counts replies in pendingCount before reporting.
 */
package com.brisavex.zhdc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.views.PricePoupWindow;
import com.brisavex.zhdc.adapter.ZhdcAdapter;
import com.brisavex.zhdc.layout.ZhdcListView;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses must implement initSubViews, refreshAdapters and click, and must assign the price and
 * quantity views for any side they show. Methods here skip a side only when its view is null.
 */
public abstract class BaseZhdcActivity extends BaseActivity{
    public static final String TAG = BaseZhdcActivity.class.getSimpleName();
    public TextView tvTitle;
    public TextView tvMonth;
    public TextView tvName;
    public TextView tvNowPrice;
    public TextView tvChangePercent;
    public TextView tvChangeValue;
    public View spaceView;
    public TextView buyPriceView;
    public TextView sellPriceView;
    public TextView tvExtraOne;
    public TextView tvExtraTwo;
    public LinearLayout llytBuyPanel;
    public LinearLayout llytSellPanel;
    public TextView buyQuantityView;
    public TextView sellQuantityView;
    public ScrollView scrollView;
    public PopupWindow monthPopup;
    public ProgressBar progressBar;
    public String buyPriceLabel;
    public String buyPriceType;
    public String sellPriceLabel;
    public String sellPriceType;
    public List<Integer> fieldList;
    public TypeTmenu currentMenu;
    private TextView betaValueView;
    private int currentDate;
    /**
     * Split size used when a side's price type is "0". loadDivideSettings sets it from the
     * per-market preference, or leaves it unchanged for markets other than 1, 2, 18 and 19.
     */
    private int buyDivideNum;
    /**
     * Split size used for every price type other than "0". Each call to loadDivideSettings reloads
     * it.
     */
    public int sellDivideNum;
    /**
     * Number of replies the buy side will produce: the piece count when MyHandler splits the
     * order, otherwise 1. onReceiveMessage adds it to sellSplitCount to seed pendingCount.
     */
    public int buySplitCount;
    public int sellSplitCount;
    public ZhdcAdapter buyAdapter;
    public ZhdcAdapter sellAdapter;
    public ZhdcAdapter listAdapter;
    /**
     * Index of the chosen row into both buyStockList and sellStockList; -1 means none. Order
     * submission and the confirm lines index the lists with it, so it must be valid before
     * showOrderConfirm runs.
     */
    public int selectedPosition = -1;
    /**
     * Lets scrollToLightItem run once, and is set again after each month change.
     */
    public boolean scrollPending = true;
    /**
     * Replies still awaited for the current submission. -1 means the count has not been seeded
     * yet; the first reply seeds it from the two split counts.
     */
    public int pendingCount = -1;
    /**
     * Filled in place by STD.resetTdatasAndHighLightIndex on each list refresh. Copy-on-write
     * lists let readers iterate while a refresh replaces the contents.
     */
    public CopyOnWriteArrayList<SparseArray<StockItemData>> sellRows = new CopyOnWriteArrayList<>();
    public List<StockInfo> sellStockList = new ArrayList<>();
    public CopyOnWriteArrayList<SparseArray<StockItemData>> buyRows = new CopyOnWriteArrayList<>();
    public List<StockInfo> buyStockList = new ArrayList<>();
    public CopyOnWriteArrayList<StockItemData> stockItemList = new CopyOnWriteArrayList<>();
    /**
     * Last quote passed to updateQuote; the llyt_click_fs click opens details for it.
     */
    private StockInfo selectedStock;
    private ZhdcBean zhdcBean;
    /**
     * Sum of beta times position weight from updateBetaValue. It multiplies every suggested
     * quantity, so it stays 0 until the first beta reply arrives.
     */
    double betaWeight = 0;
    /**
     * True only after a full list reply (case 100) has arrived since the last requestTypeData.
     * Until then, list replies under case 101 are dropped.
     */
    private boolean dataLoaded = false;
    /**
     * Shared by the back button, month label, detail area and adapter rows. Ids not handled here
     * go to the subclass through click.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_back) {
                BaseZhdcActivity.this.finish();
            } else if (id == R.id.tv_month) {
                // The window is dimmed to 0.7 while the popup shows; the popup's dismiss listener
                // restores alpha to 1.
                WindowManager.LayoutParams attributes = BaseZhdcActivity.this.getWindow().getAttributes();
                attributes.alpha = 0.7f;
                BaseZhdcActivity.this.getWindow().setAttributes(attributes);
                monthPopup.showAtLocation(spaceView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
            } else if (id == R.id.llyt_click_fs) {
                openStockDetail(2, selectedStock);
            } else if (id == R.id.llyt_add_view) {
                // Adapter rows carry their StockInfo as the view tag.
                StockInfo info = (StockInfo) v.getTag();
                openStockDetail(2, info);
            } else {
                BaseZhdcActivity.this.click(v);
            }
        }
    };
    /**
     * The dialog built in showOrderConfirm calls back here, so orders are sent only after the user
     * confirms.
     */
    private final OrderConfirmDialog.OrderConfirmListerner orderConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {

        @Override
        public void onConfirm() {
            submitOrders();
        }
    };

    /**
     * Maps shiZhiCode "0" to 1, "1" to 0.75, "2" to 0.5 and "3" to 0.25. Any other code, numeric
     * or not, gives 0, which makes every suggested quantity 0.
     */
    private double getShiZhiRatio() {
        double ratio = 0;
        if (StringUtils.isNumeric(zhdcBean.shiZhiCode)) {
            if ("0".equals(zhdcBean.shiZhiCode)) {
                ratio = 1;
            } else if ("1".equals(zhdcBean.shiZhiCode)) {
                ratio = 0.75d;
            } else if ("2".equals(zhdcBean.shiZhiCode)) {
                ratio = 0.5d;
            } else if ("3".equals(zhdcBean.shiZhiCode)) {
                ratio = 0.25d;
            }
        }
        return ratio;
    }

    /**
     * Rebuilds the popup from currentMenu.dateList, so currentMenu must already be set. Any popup
     * still showing is dismissed first so it is not orphaned.
     */
    private void initMonthPopup() {
        if (monthPopup != null && monthPopup.isShowing()) {
            monthPopup.dismiss();
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_popwindow);
        for (int i = 0, n = currentMenu.dateList.size(); i < n; i++) {
            TextView tempView = new TextView(context);
            tempView.setPadding(0, 20, 0, 20);
            tempView.setGravity(Gravity.CENTER);
            // Each row shows the year and month plus the day count between that date and today
            // from DateUtils.daysBetween.
            tempView.setText(DateUtils.convertYearMonth(currentMenu.dateList.get(i)) + "(" + DateUtils.daysBetween(String.valueOf(currentMenu.dateList.get(i)), DateUtils.getCurDate()) + "天)");
            TextSizeUtils.setTextSize(tempView, this, R.dimen.dimen_20);
            tempView.setTextColor(getResources().getColor(android.R.color.black));
            tempView.setOnClickListener(new TvMonthClickListener(i));
            layout.addView(tempView);
            // 添加下划线
            if (i < currentMenu.dateList.size() - 1) {
                LinearLayout.LayoutParams downLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                downLineParams.setMargins(10, 0, 10, 0);
                LinearLayout downLine = new LinearLayout(context);
                downLine.setLayoutParams(downLineParams);
                downLine.setBackgroundColor(getResources().getColor(R.color.ql_divider));
                layout.addView(downLine);
            }
        }
        // The popup is 40dp narrower than the screen and only as tall as its rows.
        monthPopup = new PopupWindow(layout, screenWidth - (int) DensityUtils.dp2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);
        monthPopup.setOutsideTouchable(true);
        monthPopup.setFocusable(true);
        monthPopup.setAnimationStyle(R.style.PopupAnimation);
        // A transparent background drawable is set together with outside-touchable and focusable
        // so that taps outside the popup dismiss it.
        Drawable dw = new ColorDrawable(0);
        monthPopup.setBackgroundDrawable(dw);
        monthPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes2 = BaseZhdcActivity.this.getWindow().getAttributes();
                attributes2.alpha = 1f;
                BaseZhdcActivity.this.getWindow().setAttributes(attributes2);
            }
        });
    }

    /**
     * Keeps the row index so each row knows which entry of currentMenu.dateList it selects.
     */
    private class TvMonthClickListener implements View.OnClickListener {

        private int position;

        public TvMonthClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            monthPopup.dismiss();
            tvMonth.setText(DateUtils.convertMonth(currentMenu.dateList.get(position)));
            BaseZhdcActivity.this.currentDate = currentMenu.dateList.get(position);
            // Reloads the option list for the new date. Resetting selectedPosition stops suggested
            // quantities from using a row of the old list, and scrollPending lets the next list
            // scroll to the highlighted row again.
            requestTypeData(true,BaseZhdcActivity.this.currentDate);
            BaseZhdcActivity.this.selectedPosition = -1;
            BaseZhdcActivity.this.scrollPending = true;
        }

    }

    /**
     * Shows a progress dialog that onReceiveMessage closes once pendingCount reaches 0. Trade
     * replies are routed to mainHandler before either side is sent.
     */
    private void submitOrders() {
        showProgressDialog("委托中，请稍后...");
        app.mTradeqqNet.setHandler(mainHandler);
        submitBuyOrder();
        submitSellOrder();
    }

    private void submitBuyOrder() {
        if (buyQuantityView != null) {
            OrderBean mOrderBean = new OrderBean();
            // Throws IndexOutOfBoundsException if selectedPosition is -1 or beyond the list.
            StockInfo buyInfo = buyStockList.get(selectedPosition);
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            mOrderBean.zjzh = mBasicInfo.ZJZH;
            mOrderBean.tradePwd = mBasicInfo.PassWord;
            // Market 18 maps to key 1 and every other market to 19. The key selects the account
            // from qqAccountInfo and is also sent as the order market.
            byte key = buyInfo.market == Byte.parseByte("18") ? (byte) 1 : (byte) 19;
            mOrderBean.gdzh = app.qqAccountInfo.getAccount(Integer.parseInt(key + ""));
            mOrderBean.hydm = buyInfo.zqdm;
            mOrderBean.market = Integer.parseInt(key + "");
            mOrderBean.kpcFlag = 1;
            mOrderBean.mmlb = 1;
            mOrderBean.zqType = 0;
            // Price types other than "0" show a label rather than a number, so the price falls
            // back to "0".
            mOrderBean.wtPrice = StringUtils.isNumeric(buyPriceView.getText().toString()) ? buyPriceView.getText().toString() : "0";
            mOrderBean.jglb = Integer.parseInt(buyPriceType);
            int orderQuantity = Integer.parseInt(StringUtils.isNumeric(buyQuantityView.getText().toString()) ? buyQuantityView.getText().toString() : "0");
            // isSJ is 0 only for price type "0".
            int isSJ = "0".equals(buyPriceType) ? 0 : 1;
            loadDivideSettings(buyInfo);
            // Type "0" splits by buyDivideNum when dp_is_xj_divide is on; other types split by
            // sellDivideNum when dp_is_sj_divide is on. A split happens only when the quantity
            // exceeds the split size. For example, 250 with a size of 100 becomes three pieces.
            if (isSJ == 0 && app.spUtils.getBoolean("dp_is_xj_divide", false) && orderQuantity > buyDivideNum) {
                MyHandler handler = new MyHandler(mOrderBean, buyDivideNum, orderQuantity, buyQuantityView);
                handler.startSending();
            } else if (isSJ != 0 && app.spUtils.getBoolean("dp_is_sj_divide", false) && orderQuantity > sellDivideNum) {
                MyHandler handler = new MyHandler(mOrderBean, sellDivideNum, orderQuantity, buyQuantityView);
                handler.startSending();
            } else {
                // An unsplit order yields one reply, so the reply counter expects 1 from this
                // side.
                buySplitCount = 1;
                mOrderBean.wtNum = orderQuantity;
                TradeNetProcess.sendBuyOrderRequest(app.mTradeqqNet, mOrderBean);
            }
        }
    }

    private void submitSellOrder() {
        if (sellQuantityView != null) {
            OrderBean mOrderBean = new OrderBean();
            // Same steps as submitBuyOrder, with mmlb 2, the sell views, sellPriceType and
            // sellSplitCount.
            StockInfo sellInfo = sellStockList.get(selectedPosition);
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            mOrderBean.zjzh = mBasicInfo.ZJZH;
            mOrderBean.tradePwd = mBasicInfo.PassWord;
            byte key = sellInfo.market == Byte.parseByte("18") ? (byte) 1 : (byte) 19;
            mOrderBean.gdzh = app.qqAccountInfo.getAccount(Integer.parseInt(key + ""));
            mOrderBean.hydm = sellInfo.zqdm;
            mOrderBean.market = Integer.parseInt(key + "");
            mOrderBean.kpcFlag = 1;
            mOrderBean.mmlb = 2;
            mOrderBean.zqType = 0;
            mOrderBean.wtPrice = StringUtils.isNumeric(sellPriceView.getText().toString()) ? sellPriceView.getText().toString() : "0";
            mOrderBean.jglb = Integer.parseInt(sellPriceType);
            int orderQuantity = Integer.parseInt(StringUtils.isNumeric(sellQuantityView.getText().toString()) ? sellQuantityView.getText().toString() : "0");
            int isSJ = "0".equals(sellPriceType) ? 0 : 1;
            loadDivideSettings(sellInfo);
            // Split rules match the buy side, including which split size each price type uses.
            if (isSJ == 0 && app.spUtils.getBoolean("dp_is_xj_divide", false) && orderQuantity > buyDivideNum) {
                MyHandler handler = new MyHandler(mOrderBean, buyDivideNum, orderQuantity, sellQuantityView);
                handler.startSending();
            } else if (isSJ != 0 && app.spUtils.getBoolean("dp_is_sj_divide", false) && orderQuantity > sellDivideNum) {
                MyHandler handler = new MyHandler(mOrderBean, sellDivideNum, orderQuantity, sellQuantityView);
                handler.startSending();
            } else {
                mOrderBean.wtNum = Integer.parseInt(StringUtils.isNumeric(sellQuantityView.getText().toString()) ? sellQuantityView.getText().toString() : "0");
                TradeNetProcess.sendBuyOrderRequest(app.mTradeqqNet, mOrderBean);
                sellSplitCount = 1;
            }
        }
    }

    /**
     * 请求组合持仓的Beta数据
     */
    public void subscribeStockQuote() {
        if (app != null && app.mHqNet != null) {
            // The handler is set before each request so replies reach this screen.
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestZhdc(app.mHqNet, zhdcBean);
        }
    }

    /**
     * 订阅标的行情
     */
    public void subscribeTypeQuote() {
        // Requests the quote of the currentMenu entry itself. updateQuote shows that quote when
        // its reply arrives.
        byte market = currentMenu.market;
        String code = currentMenu.code;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet, market, code);
        }
    }

    public void showOrderConfirm() {
        // Buy lines go first, then sell lines. A side whose price view is null adds nothing.
        ArrayList<String> list = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "提示");
        addBuyConfirmLines(list);
        addSellConfirmLines(list);
        bundle.putStringArrayList("order_content", list);
        OrderConfirmDialog orderDlg = OrderConfirmDialog.newInstance(bundle);
        orderDlg.setConfirmListener(orderConfirmListener);
        orderDlg.show(getSupportFragmentManager(), BaseZhdcActivity.class.getSimpleName());
    }

    @Override
    protected void initParams() {
    }

    /**
     * Runs after initView in this class's flow, since it writes to tvTitle and tvMonth;
     * initSubViews runs last, after the popup exists.
     */
    @Override
    protected void initData() {
        try {
            // The bean's shiZhi, positions, shyTpe and bataType drive the beta and quantity math,
            // so a missing extra fails later when those fields are read.
            zhdcBean = (ZhdcBean) getIntent().getSerializableExtra("1");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        String priceName = app.spUtils.getString("dp_name");
        // 价格类型
        if (StringUtils.isEmpty(priceName) || StringUtils.isEmpty(priceName.trim())) {
            priceName = "对手价";
        }
        buyPriceLabel = priceName;
        buyPriceType = "0";
        sellPriceLabel = priceName;
        sellPriceType = "0";
        // The last entry whose name matches 50ETF ignoring case wins. The lines below need
        // currentMenu set by this loop.
        for (TypeTmenu typeTmenu : app.mTMenu.menuList) {
            if ("50ETF".equalsIgnoreCase(typeTmenu.name)) {
                currentMenu = typeTmenu;
            }
        }
        // The first date in the list is the default month.
        currentDate = currentMenu.dateList.get(0);
        tvTitle.setText(currentMenu.name);
        tvMonth.setText(DateUtils.convertMonth(currentDate));
        initMonthPopup();
        initSubViews();
    }

    @Override
    protected void onResume() {
        // All three requests are sent again on every resume, so the data is refreshed after
        // returning from another screen.
        super.onResume();
        subscribeStockQuote();
        subscribeTypeQuote();
        requestTypeData(true, currentDate);
    }

    @Override
    protected void initView() {
        spaceView = findViewById(R.id.space);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMonth = (TextView) findViewById(R.id.tv_month);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvNowPrice = (TextView) findViewById(R.id.tv_now_price);
        tvChangePercent = (TextView) findViewById(R.id.tv_fd);
        tvChangeValue = (TextView) findViewById(R.id.tv_zd);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        betaValueView = (TextView) findViewById(R.id.tv_beta_value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // fieldList decides which columns both adapters show and which fields requestTypeData asks
        // for. The 0 and 1 passed to the adapters tell the two adapters apart.
        fieldList = app.spUtils.loadTxbjFiledArray();
        buyAdapter = new ZhdcAdapter(this, 0, fieldList, itemClickListener);
        sellAdapter = new ZhdcAdapter(this, 1, fieldList, itemClickListener);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(itemClickListener);
        tvMonth.setOnClickListener(itemClickListener);
        findViewById(R.id.llyt_click_fs).setOnClickListener(itemClickListener);
    }

    public abstract void initSubViews();

    /**
     * Reads zhdcBean.shiZhi with Double.parseDouble, which throws for non-numeric text. Quantities
     * update only when a row is selected, so with selectedPosition -1 the views keep their text.
     */
    public void refreshHedgeQuantity() {
        double shiZhi = Double.parseDouble(zhdcBean.shiZhi);
        if (sellQuantityView != null && selectedPosition != -1) {
            StockInfo sellInfo = sellStockList.get(selectedPosition);
            double price = Double.parseDouble(NumConverter.Int2Decimal(sellInfo.zxj, sellInfo.priceTimes, sellInfo.xsws));
            // Contracts = market value / (price × unit) × beta × ratio, truncated. For example,
            // 1,000,000 / (0.5 × 10,000) × 1.2 × 0.5 = 120. A zero price gives a quantity of 0.
            double sellNum = shiZhi / (price * sellInfo.VOLUNIT.shortValue()) * betaWeight * getShiZhiRatio();
            // The zero check happens before the cast, because the division would otherwise give
            // Infinity or NaN.
            sellQuantityView.setText(String.valueOf(price == 0 ? 0 : (int) sellNum));
        }
        if (buyQuantityView != null && selectedPosition != -1) {
            StockInfo buyInfo = buyStockList.get(selectedPosition);
            double price = Double.parseDouble(NumConverter.Int2Decimal(buyInfo.zxj, buyInfo.priceTimes, buyInfo.xsws));
            double buyNum = shiZhi / (price * buyInfo.VOLUNIT.shortValue()) * betaWeight * getShiZhiRatio();
            buyQuantityView.setText(String.valueOf(price == 0 ? 0 : (int) buyNum));
        }
    }

    /**
     * Markets 1 and 18 read one preference key and markets 2 and 19 another. Text that
     * Integer.parseInt rejects, including null, falls back to the string resource defaults. The
     * sell split size ignores the market.
     */
    private void loadDivideSettings(StockInfo stockInfo) {
        if (null != stockInfo) {
            switch (stockInfo.market) {
                case 1:
                case 18:
                    String value1 = app.spUtils.getString("dp_xj_divide_number_hushi");
                    try {
                        buyDivideNum = Integer.parseInt(value1);
                    } catch (NumberFormatException e) {
                        buyDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                    }
                    break;
                case 2:
                case 19:
                    String value2 = app.spUtils.getString("dp_xj_divide_number_shi");
                    try {
                        buyDivideNum = Integer.parseInt(value2);
                    } catch (NumberFormatException e) {
                        buyDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                    }
                    break;
            }
        }
        String value = app.spUtils.getString("dp_sj_divide_number");
        try {
            sellDivideNum = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            sellDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Each position's raw beta is normalised as (beta - 0.33) / 0.67 and weighted by cjsz /
     * shiZhi. For example, a raw 1.33 on a position worth 500,000 of 1,000,000 gives 1.4925 × 0.5
     * ≈ 0.746.
     */
    @SuppressLint("DefaultLocale")
    public void updateBetaValue(List<ZhdcBataBean> values) {
        betaWeight = 0;
        ArrayList<PositionInfo> mListPositionInfo = zhdcBean.mListPositionInfo;
        double shiZhi = Double.parseDouble(zhdcBean.shiZhi);
        for (PositionInfo positionInfo : mListPositionInfo) {
            double beta = 0d;
            for (ZhdcBataBean bataBean : values) {
                // If several beta entries share the title, the last match wins. A position without
                // a match adds 0.
                if (positionInfo.hydm.equals(bataBean.title)) {
                    // values is indexed by shyTpe, so shyTpe must be a valid index into each
                    // matching entry.
                    beta = bataBean.values.get(zhdcBean.shyTpe).value;
                    beta = (beta - 0.33) / 0.67;
                }
            }
            double cjsz = 0d;
            if (StringUtils.isNumeric(positionInfo.cjsz)) {
                cjsz = Double.parseDouble(positionInfo.cjsz);
            }
            // When shiZhi is 0, every position is skipped and betaWeight stays 0.
            if (shiZhi != 0) {
                betaWeight += beta * (cjsz / shiZhi);
            }
        }
        // bataType 1 maps the weighted sum back to the raw scale. For example, 0.5 becomes 0.5 ×
        // 0.67 + 0.33 = 0.665.
        if (zhdcBean.bataType == 1) {
            betaWeight = betaWeight * 0.67 + 0.33;
        }
        try {
            String value = String.format("%.5f", betaWeight);
            betaValueView.setText(value);
        } catch (Exception e) {
            betaValueView.setText("0.00000");
        }
        // Quantities depend on betaWeight, so they are recomputed after every beta reply.
        refreshHedgeQuantity();
    }

    /**
     * Sends one order as a chain of delayed messages. The message's what counts down the piece
     * number, and each message sends one piece by reusing the same OrderBean with a new wtNum.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        private final int divideCount;
        private OrderBean orderBean;
        private int pieceCount;
        private int totalNum;
        private int delayMs;

        /**
         * pieceCount starts as the total and is replaced by the rounded-up piece count. For
         * example, a total of 250 with a split size of 100 gives 3. That count is stored into the
         * split count of whichever side's view was passed.
         */
        public MyHandler(OrderBean orderBean, int divideCount, int pieceCount, View view) {
            this.divideCount = divideCount;
            this.orderBean = orderBean;
            this.pieceCount = pieceCount;
            totalNum = pieceCount;
            if (pieceCount % divideCount > 0) {
                this.pieceCount = pieceCount / divideCount + 1;
            } else {
                this.pieceCount = pieceCount / divideCount;
            }
            if (view != null && view == BaseZhdcActivity.this.buyQuantityView) {
                BaseZhdcActivity.this.buySplitCount = this.pieceCount;
            }
            if (view != null && view == BaseZhdcActivity.this.sellQuantityView) {
                BaseZhdcActivity.this.sellSplitCount = this.pieceCount;
            }
            // The delay between pieces comes from dp_time, defaulting to 200 ms.
            delayMs = BaseZhdcActivity.this.app.spUtils.getInt("dp_time", 200);
        }

        public void startSending() {
            sendEmptyMessageDelayed(pieceCount, delayMs);
        }

        @Override
        public void handleMessage(Message msg) {
            // The order is sent when a message is handled, after its delay. A what of 0 ends
            // the run and clears any queued zeros.
            if (msg.what == 0) {
                removeMessages(msg.what);
            } else {
                // With a remainder, piece 1 (the last sent) carries it and the others carry (total
                // - remainder) / (pieceCount - 1), which equals divideCount. For 250 by 100,
                // pieces 3 and 2 send 100 each and piece 1 sends 50. Without a remainder, each
                // piece is total / pieceCount.
                if (totalNum % divideCount > 0) {
                    if (msg.what == 1) {
                        orderBean.wtNum = totalNum % divideCount;
                    } else {
                        orderBean.wtNum = (totalNum - totalNum % divideCount) / (pieceCount - 1);
                    }
                } else {
                    orderBean.wtNum = totalNum / pieceCount;
                }
                // The trade handler is reset before each piece, because other requests in between
                // may have changed it.
                app.mTradeqqNet.setHandler(mainHandler);
                TradeNetProcess.sendBuyOrderRequest(app.mTradeqqNet, orderBean);
                L.i("insen1", "" + orderBean.wtNum);
                L.i("insen1", "num=" + msg.what);
                L.i("insen1", "mOrderBean=" + orderBean.wtNum);
                // This post comes back through handleMessage after delayMs, so one startSending
                // call sends every piece from pieceCount down to 1, spaced by the delay.
                sendEmptyMessageDelayed(msg.what - 1, delayMs);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Replies are told apart by the arg1 and arg2 pair. Under what 100 the pairs are 10/145
     * (header quote), 27/145 (full list), 71/145 (beta values) and 3/16 (order reply).
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10 && msg.arg2 == 145) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        updateQuote(stockInfo);
                    }
                } else if (msg.arg2 == 145 && msg.arg1 == 27) {
                    if (msg.obj instanceof StockListData) {
                        dataLoaded = true;
                        StockListData stockListData = (StockListData) msg.obj;
                        L.e(TAG, "------------>数据加载更新----->" + stockListData.mStockInfos.size());
                        // A reply under case 100 marks the list as loaded, which lets case 101
                        // list replies through.
                        refreshStockList(stockListData.mStockInfos, false);
                        progressBar.setVisibility(View.GONE);
                    }
                } else if (msg.arg1 == 71 && msg.arg2 == 145) {
                    // This cast is unchecked; the list's element type is not verified at run time.
                    List<ZhdcBataBean> values = (List<ZhdcBataBean>) msg.obj;
                    updateBetaValue(values);
                } else if (msg.arg2 == 16 && msg.arg1 == 3) {
                    //委托提交成功
                    if (pendingCount == -1) {
                        pendingCount = buySplitCount + sellSplitCount;
                    }
                    pendingCount--;

                    if (pendingCount == 0) {
                        dismissProgressDialog();
                        pendingCount = -1;

                        // The dialog shows field 193 from the final reply only, and an empty
                        // string when the reply is not an MDBFNew.
                        String wth = "";
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew data = (MDBFNew) msg.obj;
                            wth = data.getString(193);
                        }
                        final DialogUtils dialog = new DialogUtils(activity, "提示", String.format("委托编号为:%s", wth), null, true);
                        dialog.show();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setonClick(new IClickCallBack() {

                            @Override
                            public void onClickCancel() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onClickOk() {
                                // OK opens OptionsOpenActivity without closing the dialog; cancel
                                // only closes it.
                                BaseZhdcActivity.this.startActivity(new Intent(activity, OptionsOpenActivity.class));
                            }
                        });
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10 && msg.arg2 == 145) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        updateQuote(stockInfo);
                    }
                } else if (msg.arg2 == 145 && msg.arg1 == 27 && dataLoaded) {
                    if (msg.obj instanceof StockListData) {
                        StockListData stockListData = (StockListData) msg.obj;
                        refreshStockList(stockListData.mStockInfos, true);
                    }
                }
                break;
            case 102:
                // Uses the same counter as the case 100 order reply. Only the reply that brings
                // the count to 0 closes the progress dialog and shows its text as the error.
                if (msg.arg2 == 16 && msg.arg1 == 3) {
                    if (pendingCount == -1) {
                        pendingCount = buySplitCount + sellSplitCount;
                    }
                    pendingCount--;
                    if (pendingCount == 0) {
                        dismissProgressDialog();
                        pendingCount = -1;
                        if (msg.obj instanceof String) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds the same lines as addBuyConfirmLines but for the sell side. The split line follows the
     * same rule as submitSellOrder, so the summary matches what is sent.
     */
    private void addSellConfirmLines(ArrayList<String> lines) {
        if (sellPriceView != null) {
            int priceType = "0".equals(sellPriceType) ? 0 : 1;
            String qtyText = StringUtils.isNumeric(sellQuantityView.getText().toString()) ? sellQuantityView.getText().toString() : "0";
            int qty = Integer.parseInt(qtyText);
            StockInfo selectInfo = sellStockList.get(selectedPosition);
            AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
            lines.add("资金账号: " + basicInfo.ZJZH);
            // Market 18 shows the account for "1", and every other market shows the account for
            // "19", matching the key used when sending.
            String market = "19";
            if (selectInfo.market == Byte.parseByte("18")) {
                market = "1";
            }
            lines.add(String.format("股东账号: %s", app.qqAccountInfo.getAccount(Byte.parseByte(market))));
            lines.add(String.format("合约代码: %s(%s)", selectInfo.zqdm, selectInfo.zqmc_qq));
            lines.add("买卖类型: 卖出");
            lines.add("开平类型: 开仓");
            lines.add(String.format("价格类型:%s", priceType == 0 ? "限价" : "市价"));
            lines.add("委托价格: " + sellPriceView.getText().toString());
            lines.add("委托数量: " + qty);
            loadDivideSettings(selectInfo);
            if (priceType == 0 && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
                addSplitLine(lines, qty, buyDivideNum);
            } else if (priceType != 0 && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
                addSplitLine(lines, qty, sellDivideNum);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateQuote(StockInfo stockInfo) {
        try {
            selectedStock = stockInfo;
            // The last price is coloured against yesterday; the change uses priceTimes decimals,
            // and the percent uses 2.
            StockItemData nowPrice = STD.getStockItemByPrice(context, stockInfo.now, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
            tvNowPrice.setText(nowPrice.stockItem);
            tvNowPrice.setTextColor(nowPrice.colorId);

            StockItemData change = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
            tvChangeValue.setText(change.stockItem);
            tvChangeValue.setTextColor(change.colorId);
            StockItemData changePercent = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
            tvChangePercent.setText(changePercent.stockItem + "%");
            tvChangePercent.setTextColor(changePercent.colorId);
            tvName.setText(currentMenu.name);
        } catch (Exception e) {

        }
    }

    /**
     * Runs for full lists and for updates alike. Any exception is swallowed, leaving the adapters
     * and quantities as they were.
     */
    public void refreshStockList(List<StockInfo> stockInfos, boolean isUpdate) {
        try {
            // the rows' contracts as well: calls beside sellRows, puts beside buyRows
            STD.resetTdatasAndHighLightIndex(this, stockInfos, sellRows, buyRows, stockItemList, fieldList, sellStockList, buyStockList, -1);
            // Quantities are recomputed with the refreshed prices at selectedPosition.
            refreshAdapters();
            refreshHedgeQuantity();
        } catch (Exception e) {

        }
    }

    public abstract void refreshAdapters();

    public abstract void click(View view);

    /**
     * dataLoaded is cleared before anything else, so list replies under case 101 are dropped until
     * the new full list arrives. Without a menu entry, nothing is requested.
     */
    public void requestTypeData(boolean isSetLisPage, int date) {
        dataLoaded = false;
        TypeTmenu tmenu = new TypeTmenu();
        if (currentMenu == null) {
            return;
        }
        tmenu.market = currentMenu.market;
        tmenu.code = currentMenu.code;
        tmenu.date = date;
        tmenu.startPos = 0;
        tmenu.num = -1;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestTypeMenu(app.mHqNet, tmenu, fieldList, isSetLisPage);
        }
    }

    /**
     * Stores the contract as JSON under "hyinfo" before navigating. When isNewHq is set, any
     * subIndex other than 4 goes to the router path; callers here pass 2.
     */
    private void openStockDetail(int subIndex, StockInfo stockInfo) {
        ZxStockInfo ZxStockInfo = new ZxStockInfo();
        ZxStockInfo.name = stockInfo.zqmc_qq;
        ZxStockInfo.market = stockInfo.market;
        ZxStockInfo.zqdm = stockInfo.zqdm;
        ZxStockInfo.zqlb = stockInfo.zqlb;
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(ZxStockInfo));
        Intent intent;
        if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
            if (subIndex != 4) {
                ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
                return;
            }
            intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
        } else {
            intent = new Intent(this, SubMainActivity.class);
            intent.putExtra("sub_index", subIndex);
        }
        startActivity(intent);
    }

    /**
     * Runs at most once per scrollPending. The scroll view first returns to the top, and the
     * highlight search is posted so the list rows exist when it runs.
     */
    public void scrollToLightItem(final ZhdcListView listView, final CopyOnWriteArrayList<StockItemData> stockItemList) {
        if (!scrollPending) {
            return;
        }
        scrollPending = false;
        scrollView.scrollTo(0, 0);
        listView.post(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (StockItemData itemData : stockItemList) {
                    if (itemData.isLight) {
                        // Row views are looked up by the item's position. Each highlighted row
                        // that is found scrolls to its screen top minus the scroll view height, so
                        // a later highlighted row overrides an earlier one.
                        View childAt = listView.getChildAt(i);
                        if (childAt != null) {
                            int[] listLocation = new int[2];
                            childAt.getLocationOnScreen(listLocation);
                            int y = listLocation[1] - scrollView.getMeasuredHeight();
                            if (y > 0) {
                                scrollView.scrollTo(0, y);
                            }
                        }
                    }
                    ++i;
                }
            }
        });
    }

    /**
     * Markets 1 and 18 are passed to the popup as 18, and every other market as 19. The second
     * argument tells the popup whether the current choice is a numeric price.
     */
    public void showPricePopup(final StockInfo stockInfo, final View priceView, View dropDownView, String clickPriceType) {
        PricePoupWindow pricePopupWindow = new PricePoupWindow(this,
                clickPriceType, StringUtils.isNumeric(clickPriceType),
                stockInfo.priceTimes, stockInfo.market == 1 || stockInfo.market == 18 ? 18 : (byte) 19, true);
        pricePopupWindow.setPriceClickListener(new PricePoupWindow.KbPriceClickListener() {
            @Override
            public void onPriceChanged(String price) {
                BaseZhdcActivity.this.onPriceTypeSelected(price, stockInfo, priceView);
            }

            @Override
            public void onStepRequested(boolean stepUp) {

            }
        });
        pricePopupWindow.showAboveView(dropDownView);
    }

    /**
     * Market-style labels map to price types "2" through "9" and only change the label text. The
     * four quote-based labels and any numeric text use type "0" and fill in a price. A numeric
     * string never matches a label, so at most one branch runs.
     */
    private void onPriceTypeSelected(String type, StockInfo stockInfo, View priceView) {
        if ("市价转限".equals(type)) {
            setPriceText(type, "2", priceView);
        } else if ("市价FOK".equals(type)) {
            setPriceText(type, "3", priceView);
        } else if ("市价IOC".equals(type)) {
            setPriceText(type, "4", priceView);
        } else if ("对方最优价".equals(type)) {
            setPriceText(type, "5", priceView);
        } else if ("本方最优价".equals(type)) {
            setPriceText(type, "6", priceView);
        } else if ("即时成交剩余撤销".equals(type)) {
            setPriceText(type, "7", priceView);
        } else if ("五档即成剩撤".equals(type)) {
            setPriceText(type, "8", priceView);
        } else if ("全额成交或撤销".equals(type)) {
            setPriceText(type, "9", priceView);
        } else if ("对手价".equals(type) || "挂单价".equals(type) || "涨停价".equals(type) || "跌停价".equals(type)) {
            setPriceByType(type, "0", stockInfo, priceView);
        }
        if (StringUtils.isNumeric(type)) {
            setPriceByType(type, "0", stockInfo, priceView);
        }
    }

    /**
     * The side is chosen by the clicked view's id, and that side's type and label are stored. For
     * 对手价 the buy side takes stockInfo.sell and the sell side stockInfo.buy; 挂单价 is the reverse;
     * 涨停价 and 跌停价 use upprice and downprice. An unknown id changes nothing.
     */
    private void setPriceByType(String type, String priceType, StockInfo stockInfo, View priceView) {
        TextView priceTextView = null;
        StockItemData stockItem = null;
        if (priceView.getId() == R.id.tv_buy_price) {
            priceTextView = buyPriceView;
            this.buyPriceType = priceType;
            buyPriceLabel = type;
        } else if (priceView.getId() == R.id.tv_sell_price) {
            priceTextView = sellPriceView;
            this.sellPriceType = priceType;
            sellPriceLabel = type;
        }
        if (null == priceTextView) return;
        if (StringUtils.isNumeric(type)) {
            priceTextView.setText(type);
        } else {
            if ("对手价".equals(type)) {
                int price = priceTextView.getId() == R.id.tv_buy_price ? stockInfo.sell : stockInfo.buy;
                stockItem = getStockItem(stockInfo, price);
            } else if ("挂单价".equals(type)) {
                int price = priceTextView.getId() == R.id.tv_buy_price ? stockInfo.buy : stockInfo.sell;
                stockItem = getStockItem(stockInfo, price);
            } else if ("涨停价".equals(type)) {
                stockItem = getStockItem(stockInfo, stockInfo.upprice);
            } else if ("跌停价".equals(type)) {
                stockItem = getStockItem(stockInfo, stockInfo.downprice);
            }
            if (null == stockItem) return;
            priceTextView.setText(stockItem.stockItem);
            priceTextView.setTextColor(stockItem.colorId);
        }
    }

    /**
     * Stores the label and type for the clicked side and shows the label in the main text colour.
     * Any earlier quote colour is replaced.
     */
    private void setPriceText(String type, String priceType, View priceView) {
        TextView priceTextView = null;
        if (priceView.getId() == R.id.tv_buy_price) {
            priceTextView = buyPriceView;
            this.buyPriceType = priceType;
            buyPriceLabel = type;
        } else if (priceView.getId() == R.id.tv_sell_price) {
            priceTextView = sellPriceView;
            this.sellPriceType = priceType;
            sellPriceLabel = type;
        }
        if (null == priceTextView) return;
        priceTextView.setTextColor(getResources().getColor(R.color.ql_text_main));
        priceTextView.setText(type);
    }

    /**
     * Unlike setPriceByType, this does not change buyPriceType or sellPriceType. An unrecognised
     * view id clears nameView so the guard returns. A label without a quote mapping is shown as it
     * is, in the main colour.
     */
    public void setPriceAndName(String priceType, StockInfo stockInfo, TextView priceView, TextView nameView) {
        TextView priceTextView = null;
        if (priceView.getId() == R.id.tv_buy_price) {
            priceTextView = buyPriceView;
        } else if (priceView.getId() == R.id.tv_sell_price) {
            priceTextView = sellPriceView;
        } else {
            nameView = null;
        }
        if (priceTextView == null || nameView == null) {
            return;
        }
        if (StringUtils.isNumeric(priceType)) {
            priceTextView.setText(priceType);
            priceTextView.setTextColor(getResources().getColor(R.color.ql_text_main));
            nameView.setText(stockInfo.zqmc_qq);
            return;
        }
        int colorId = getResources().getColor(R.color.ql_text_main);
        StockItemData stockItem = null;
        if ("对手价".equals(priceType)) {
            int price = priceTextView.getId() == R.id.tv_buy_price ? stockInfo.sell : stockInfo.buy;
            stockItem = getStockItem(stockInfo, price);
        } else if ("挂单价".equals(priceType)) {
            int price = priceTextView.getId() == R.id.tv_buy_price ? stockInfo.buy : stockInfo.sell;
            stockItem = getStockItem(stockInfo, price);
        } else if ("涨停价".equals(priceType)) {
            stockItem = getStockItem(stockInfo, stockInfo.upprice);
        } else if ("跌停价".equals(priceType)) {
            stockItem = getStockItem(stockInfo, stockInfo.downprice);
        }
        if (null != stockItem) {
            colorId = stockItem.colorId;
            priceType = stockItem.stockItem;
        }
        nameView.setText(stockInfo.zqmc_qq);
        priceTextView.setText(priceType);
        priceTextView.setTextColor(colorId);
    }

    /**
     * Markets 1 and 2 compare against yesterday, and others against ZRJSJ, with priceTimes used
     * for both decimal arguments.
     */
    private StockItemData getStockItem(StockInfo stockInfo, int price) {
        byte priceTimes = stockInfo.priceTimes;
        int lastprice = stockInfo.market == 1 || stockInfo.market == 2 ? stockInfo.yesterday : stockInfo.ZRJSJ;
        return STD.getStockItemByPrice(context, price, lastprice, priceTimes, priceTimes);
    }

    /**
     * Returns without lines when buyStockList is empty. Otherwise selectedPosition must index the
     * list.
     */
    private void addBuyConfirmLines(ArrayList<String> lines) {
        if (buyPriceView != null) {
            int priceType = "0".equals(buyPriceType) ? 0 : 1;
            String qtyText = StringUtils.isNumeric(buyQuantityView.getText().toString()) ? buyQuantityView.getText().toString() : "0";
            int qty = Integer.parseInt(qtyText);
            if (buyStockList.isEmpty()) {
                return;
            }
            StockInfo selectInfo = buyStockList.get(selectedPosition);
            AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
            lines.add("资金账号: " + basicInfo.ZJZH);
            String market = "19";
            if (selectInfo.market == Byte.parseByte("18")) {
                market = "1";
            }
            lines.add(String.format("股东账号: %s", app.qqAccountInfo.getAccount(Byte.parseByte(market))));
            lines.add(String.format("合约代码: %s(%s)", selectInfo.zqdm, selectInfo.zqmc_qq));
            lines.add("买卖类型：买入");
            lines.add("开平类型：开仓");
            lines.add(String.format("价格类型: %s", priceType == 0 ? "限价" : "市价"));
            lines.add("委托价格: " + buyPriceView.getText().toString());
            lines.add("委托数量: " + qty);
            loadDivideSettings(selectInfo);
            if (priceType == 0 && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
                addSplitLine(lines, qty, buyDivideNum);
            } else if (priceType != 0 && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
                addSplitLine(lines, qty, sellDivideNum);
            }
        }
    }

    /**
     * Adds nothing unless qty exceeds splitNum. For qty 250 and splitNum 100, split becomes 2 + 1
     * = 3 with a remainder of 50.
     */
    private void addSplitLine(ArrayList<String> lines, int qty, int splitNum) {
        if (qty > splitNum) {
            int split = qty / splitNum;
            int remainder = qty % splitNum;
            if (remainder > 0) {
                ++split;
            }
            if (remainder == 0) {
                lines.add(String.format("将分成%s笔委托,每笔%s张", split, splitNum));
            } else {
                // The post-decrement passes 3 as the first argument and 2 as the second, giving a
                // count of 3 pieces: the first 2 at 100 and the last one at 50.
                lines.add(String.format("将分成%s笔委托,前%s笔每笔%s张,最后1笔%s张", split--, split, splitNum, remainder));
            }
        }
    }

}
