/*
 * Shows one security in landscape: a header of price fields, a tab strip that switches between a
 * trend chart and K-line periods, and a side panel of bid/ask levels or trade details. initParams
 * reads market, code and period from the launching bundle. onResume then sends the quote and
 * ex-rights requests, plus either K-line or trend-and-detail requests, each tagged with pageId.
 * Replies come in through onEvent, are repackaged as a Message and handled by onReceiveMessage,
 * which ignores anything for another pageId. Tab, popup and chart callbacks keep period, periodId
 * and the saved K-line setting in step. On back, sticky events carry the chosen tab and indicator
 * before the screen finishes.
 */
package com.sellalia.hq.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.SetTargetIdEvent;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.manager.KLineDataManager;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqPledgedUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.TextSizeUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passes itself to the Hq_04_48_104_Presenter created in initData. onTrendData and onError are the
 * IHq_04_48_104_View methods it overrides.
 */
public class LandscapeActivity extends BaseActivity implements IHq_04_48_104_View {
    private static final String TAG = LandscapeActivity.class.getSimpleName();

    /**
     * Tag sent with every request in this class and compared with the pageId or pagerId of each
     * reply. Replies carrying another value are ignored, so the requests and the checks must
     * change together.
     */
    int pageId = 102;
    /**
     * Indexed by periodId 0 to 3 in initData, the same positions the minute popup hands out, so
     * its order must match minuteItems.
     */
    private final String[] minuteLabels = new String[]{"5分钟", "15分钟", "30分钟", "60分钟"};
    private ProgressBar progressBar; // 进度条
    /**
     * 头部 -- 股票信息
     */
    // UI 文字
    private TextView nameView; // 1.股票名
    private TextView codeView; // 2.股票代码
    private TextView nowPriceView; // 3.当前价格
    private TextView zdView; // 4.涨跌
    private TextView zfView; // 5.涨幅
    // UI 指标
    private TextView valueView1;
    private TextView valueView2;
    private TextView valueView3;
    private TextView valueView4;
    private TextView valueView5;
    private TextView valueView6;
    private TextView valueView7;
    private TextView valueView8;
    private TextView labelView1;
    private TextView labelView2;
    private TextView labelView3;
    private TextView labelView4;
    private TextView labelView5;
    private TextView labelView6;
    private TextView labelView7;
    private TextView labelView8;
    /**
     * K线页面---tab
     */
    private TextView tabTrend; // 分时
    private TextView tabDay; //日k
    private TextView tabWeek; //周k
    private TextView tabMonth; //月k
    private TextView tabYear; // 年k
    private ImageView cursorView; //浮标
    private TextView tabMinute; // 分钟k
    private TextView zxButton; // 自选按钮
    /**
     * 基本数据成员
     */
    private final List<View> tabViews = new ArrayList<>();
    /**
     * Last quote accepted for this page. It stays null until the first quote reply, and the trend
     * handler, the detail rows and the level panel all read it.
     */
    private StockInfo stockInfo;
    //市场
    private byte market;
    //证券代码
    private String code;
    // 股票是否支持前复权
    private boolean supportQfq;
    /**
     * True only for market 1 or 2. showDetailList uses it to choose the reference price and the
     * volume colouring.
     */
    private boolean isStockMarket;  // 是否是股票市场
    // k线周期
    private int period = 1;  //k线周期类型
    /**
     * periodId is the position used by the tabs and klineFrame; period is the type code put in
     * requests, derived through toPeriodType. A periodId of -1 means the trend tab, and onResume
     * uses its sign to choose between K-line and trend requests.
     */
    private int periodId = -1;   //k线周期ID
    /**
     * Indicator chosen in klineFrame; it is posted in a SetTargetIdEvent when the screen exits.
     */
    private int targetId = 0;
    /**
     * Replaced by each full K-line reply (what 100, arg1 32) and patched by single-bar pushes
     * (what 101, arg1 32).
     */
    private KLineData klineData = new KLineData();
    private boolean selfSelected = false;
    /**
     * Set only in the trend handler's branch that asks for extra trend points; onTrendData and
     * onError both read it.
     */
    private TrendData trendData;
    /**
     * A trend reply held back while stockInfo is still null. It is replayed at the end of
     * onReceiveMessage once a quote has set stockInfo.
     */
    private TrendData pendingTrend;
    /**
     * Passed with every klineFrame.loadData call, and null until an ex-rights reply with a
     * matching pageId arrives.
     */
    private QuanXiList quanXiList;
    private KLineFrameLayout klineFrame; // k线核心view
    private TrendLayout trendLayout;
    private KLineSettingInfo klineSetting; // k线配置信息
    private Hq_04_48_104_Presenter presenter;
    /**
     * Decimal places for detail prices. It stays 2 until a non-instant quote supplies
     * stock.priceTimes.
     */
    private int priceDecimals = 2;
    private RadioGroup detailRadioGroup;
    /**
     * Main text colour from the skin, read once in initView and reused for neutral cells.
     */
    private int textColor;
    private ListView buySellListView; // 买入卖出
    private ListView detailListView; // 成交明细
    private LinearLayout buySellContainer; // 买入卖出容器
    private LinearLayout detailContainer; // 成交明细
    private ScrollView detailScrollView; // 成交明细 ScrollView 容器 
    private QuickAdapter<QQDetailResponse> detailAdapter;
    private CheckBox timeCheckBox; // 买卖两档/五档 切换CheckBox
    private LinearLayout rightLayout; // 买卖部分父布局
    private LinearLayout rightLayout1; // 详情模式下的买卖部分父布局
    private LinearLayout trendContainer; //分时图容器
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is created in initData, so it can still be null here.
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Repackages a ResponseEvent as a Message. what takes the event's result and arg1 takes its
     * arg2, so onReceiveMessage switches first on the result (100 or 101) and then on the data
     * kind (10, 14, 16, 32, 33). Only type 0 with arg1 145 and type 1 with arg1 146 are forwarded;
     * everything else is only logged. ThreadMode.MAIN lets the handlers touch views directly.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ResponseEvent event) {
        int type = event.getType();
        int arg1 = event.getResult();
        int arg2 = event.getArg2();
        Object obj = event.getObj();

        Message msg = new Message();
        msg.arg1 = arg2;
        msg.arg2 = event.getArg2();
        msg.obj = obj;
        msg.what = arg1;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + arg1 + "," + arg2 + "]");
        switch (type) {
            case 0:
                // 是否为行情消息
                if (event.getArg1() == 145) {
                    onReceiveMessage(msg);
                }
                break;
            case 1:
                // 判断是行情消息
                if (event.getArg1() == 146) {
                    onReceiveMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that exitLandscape can post its tab and indicator events and request
        // portrait, instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLandscape(); // 退出横屏
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so all data is fetched again. The chart request
        // follows periodId, where a negative value means the trend tab.
        super.onResume();

        // 请求基础数据，以及更新UI
        requestBaseData();
        // 请求除权数据
        requestQuanXi();

        // 请求K线数据
        if (periodId >= 0) {
            // klineFrame gets the indicator and period before the request, so the reply is drawn
            // with them.
            L.e(TAG, "targetId: " + targetId + " ,periodId: " + periodId);
            klineFrame.setTargetId(targetId);
            klineFrame.setPeriodId(periodId);
            requestKLineData();
        } else {// 请求分时图详情数据
            requestTrendData();
            requestDetail();
        }
    }

    @Override
    protected void initParams() {
        // Expects the Intent to carry a Bundle under "bundle" holding market, zqdm and zqlb.
        // periodId defaults to -1 (the trend tab) and targetId to 0. period is then derived:
        // periodId 5 gives type 2, and -1 falls through to the default type 1.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        market = bundle.getByte("market");
        code = bundle.getString("zqdm");
        byte zqlb = bundle.getByte("zqlb");
        supportQfq = HqUtil.isSupportQx(market, zqlb);
        // Markets 1 and 2 are treated as stock markets here, and updateStockHeader applies the
        // same test to the market field.
        isStockMarket = market == 1 || market == 2;

        periodId = bundle.getInt("periodId", -1);
        targetId = bundle.getInt("targetId");
        period = toPeriodType(periodId);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_landscape);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // The outer switch is the event result (101 for instant pushes, 100 for other replies) and
        // the inner switch is the data kind in arg1. Every branch checks the payload type and
        // compares its pageId or pagerId with pageId before using it.
        switch (msg.what) {
            case 101: { // 即时刷新类型
                switch (msg.arg1) {
                    case 10: { // 实时行情
                        if (msg.obj instanceof StockInfo) {
                            StockInfo stock = (StockInfo) msg.obj;
                            if (stock.pageId == pageId) {
                                KcbCybUtil.setKcbCybStockUWV(stock);
                                stockInfo = stock;
                                updateStockHeader(stock);
                                trendLayout.setRealStock(stock);
                                updateBuySell(stock);
                                // Every accepted quote also triggers a fresh detail request, so
                                // the trade list follows the price updates.
                                requestDetail();
                            }
                        }
                    }
                    break;
                    case 32: { // K线行情推送数据
                        if (msg.obj instanceof KLineData) {
                            KLineData kData = (KLineData) msg.obj;

                            // Before patching, klineData's bars are reloaded from the JSON cached
                            // under "k_linedata". This class only reads that key, both here and in
                            // the ex-rights reply branch.
                            if (kData.pagerId == pageId) {
                                Gson gson = new Gson();
                                KLineData lastKline = gson.fromJson(SPUtils.getInstance(this).getString("k_linedata"), KLineData.class);
                                if (lastKline != null) {
                                    klineData.mKLineInfos = lastKline.mKLineInfos;
                                }
                                L.i(TAG, "推送获取K线的最后一条数据并更新K线数据,size:" + kData.mKLineInfos.size());
                                // Only a single-bar push is applied: the last bar is dropped and
                                // the pushed one appended, so the count stays the same. For
                                // example, 240 bars stay 240, with index 239 replaced. Pushes of
                                // any other size, and an empty bar list, leave the chart as it is.
                                if (kData != null && kData.mKLineInfos.size() == 1) {// 最后一条数据：更新K线数据
                                    if (klineData != null && klineData.mKLineInfos.size() > 0) {
                                        klineData.mKLineInfos.remove(klineData.mKLineInfos.size() - 1);// 删除最后一个
                                        klineData.mKLineInfos.add(kData.mKLineInfos.get(0));// 加入最新的
                                        // The patched data is serialised to JSON again because
                                        // loadData takes a JSON string together with the ex-rights
                                        // list.
                                        if (klineFrame != null)
                                            klineFrame.loadData(gson.toJson(klineData), quanXiList);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case 16: { // 除权除息数据
                        // An instant ex-rights push only replaces quanXiList; the chart uses it on
                        // its next loadData.
                        if (msg.obj instanceof QuanXiList && ((QuanXiList) msg.obj).pageId == pageId) {
                            quanXiList = (QuanXiList) msg.obj;
                        }
                    }
                    break;
                }
            }
            break;

            case 100: { // 非即时刷新类型
                switch (msg.arg1) {
                    case 33: { // 分时请求数据
                        if (msg.obj instanceof TrendData) {
                            // Hidden before the pageId check, so any trend reply ends the spinner.
                            progressBar.setVisibility(View.GONE);
                            TrendData data = (TrendData) msg.obj;
                            if (data.pageId == pageId) {
                                if (stockInfo == null) {
                                    // Drawn once the first quote has set stockInfo.
                                    pendingTrend = data;
                                    return;
                                }
                                // The test below accepts either auction status for either board: a
                                // KCB security passes if kcbAuctionStatus or cybAuctionStatus is
                                // true.
                                boolean isKCB = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
                                boolean isCYB = KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb);
                                boolean kcbAuctionStatus = KcbCybStatusUtil.isAfterAuctionWindow(stockInfo.hqtime, stockInfo.kcbStatus);
                                boolean cybAuctionStatus = KcbCybStatusUtil.isAfterAuctionWindow(stockInfo.hqtime, stockInfo.cybStatus);

                                TrendBean bean = new TrendBean();
                                bean.code = stockInfo.zqdm;

                                // The chart is drawn first with minuteCount 241. The branch below
                                // raises it to 266 before asking for more points, and onTrendData
                                // then appends those points after the plain ones.
                                stockInfo.minuteCount = 241;
                                trendLayout.setRealStock(stockInfo);
                                trendLayout.setTrendData(data, market);

                                if (isKCB || isCYB) {
                                    if (QlMobileApp.getInstance().isShowPHFS) {
                                        if (kcbAuctionStatus || cybAuctionStatus) {

                                            // The plain trend is kept so that
                                            // onTrendData can append to it and
                                            // onError can redraw it without the extension.
                                            trendData = data;
                                            stockInfo.minuteCount = 266;
                                            trendLayout.setRealStock(stockInfo);

                                            // bean carries only the code. KCB asks for the extra
                                            // points through requestBasicTrend and CYB through
                                            // requestTrend.
                                            if (isKCB) {
                                                presenter.requestBasicTrend(bean);
                                            } else if (isCYB) {
                                                presenter.requestTrend(bean);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case 16: { // 除权除息数据
                        if (msg.obj instanceof QuanXiList) {
                            QuanXiList replyQuanXiList = (QuanXiList) msg.obj;
                            if (replyQuanXiList.pageId == pageId) {
                                quanXiList = replyQuanXiList;
                                // Bars cached under "k_linedata" replace the current list before
                                // redrawing, so the new ex-rights data is drawn over them. Without
                                // that key, the bars from the last K-line reply are redrawn.
                                if (SPUtils.getInstance(this).contains("k_linedata")) {
                                    klineData.mKLineInfos = new Gson().fromJson(SPUtils.getInstance(this).getString("k_linedata"), KLineData.class).mKLineInfos;
                                }
                                klineFrame.loadData(new Gson().toJson(klineData), quanXiList);
                            }
                        }
                    }
                    break;
                    case 14: { // 逐笔数据
                        if (msg.obj instanceof QQDetailList) {
                            QQDetailList mqqDetailList = (QQDetailList) msg.obj;
                            if (mqqDetailList.pagerId == pageId) {
                                showDetailList(mqqDetailList.qqDetails);
                            }

                        }
                    }
                    break;
                    case 10: { // 实时行情
                        if (msg.obj instanceof StockInfo) {
                            StockInfo stock = (StockInfo) msg.obj;
                            if (stock.pageId == pageId) {
                                KcbCybUtil.setKcbCybStockUWV(stock);
                                stockInfo = stock;
                                updateStockHeader(stock);
                                trendLayout.setRealStock(stock);
                                updateBuySell(stock);
                                // Unlike the instant quote branch, this one also hands the quote
                                // to klineFrame and adopts its priceTimes for detail prices.
                                klineFrame.setStockInfo(stock);
                                priceDecimals = stock.priceTimes;
                                requestDetail();
                            }
                        }
                    }
                    break;
                    case 32: { // K线数据
                        L.e(TAG, "行情32数据返回来了。。。");
                        if (msg.obj instanceof KLineData) {
                            KLineData replyKLineData = (KLineData) msg.obj;

                            if (replyKLineData.pagerId == pageId) {
                                // The whole reply replaces klineData; later single-bar pushes
                                // patch this object.
                                klineData = replyKLineData;
                                L.e(TAG, "行情32数据为: " + new Gson().toJson(klineData));
                                progressBar.setVisibility(View.GONE);
                                klineFrame.loadData(new Gson().toJson(klineData), quanXiList);
                            }
                        }
                    }
                    break;
                    case 53: {

                    }
                    break;
                }
            }
        }
        // Runs after every handled message except a trend reply that was just parked. Once
        // stockInfo is set, a parked trend reply is sent again as what 100, arg1 33. pendingTrend
        // is cleared first so that the nested call cannot replay it again.
        if (stockInfo != null && pendingTrend != null) {
            TrendData data = pendingTrend;
            pendingTrend = null;
            onReceiveMessage(Message.obtain(null, 100, 33, 0, data));
        }
    }

    /**
     * 主要是将返回回来的基础数据转换为TrendBean,以便可以加入trendLayout绘制出来
     *
     * @param basicData
     */
    @Override
    public void onTrendData(TrendData basicData) {
        if (basicData == null) {
            return;
        }

        // Works on a shallow clone: the list is new while the TrendInfo objects are shared, and
        // only the appended points are changed. trendData itself therefore stays unextended for
        // onError.
        ArrayList<TrendInfo> list = (ArrayList<TrendInfo>) trendData.mTrendInfos.clone();

        int count = 0;
        if (!list.isEmpty()) {
            TrendInfo ti = list.get(list.size() - 1);
            // Times continue from the last plain point. The running value starts at its hqTimeInt
            // plus 5, and each appended point adds the last point's sjc, which is also copied onto
            // it. With hqTimeInt 900 and sjc 60, three points get 965, 1025 and 1085. An empty
            // plain list appends nothing.
            int rqSecond = ti.hqTimeInt + 5;
            count += rqSecond;
            for (TrendInfo infoBean : basicData.mTrendInfos) {
                infoBean.sjc = ti.sjc;
                count += infoBean.sjc;
                infoBean.hqTimeInt = count;
                infoBean.hqTime = STD.getTimeSringhhmm(count);
                list.add(infoBean);
            }
        }

        // A new TrendData takes pageId, zqdm and market from the reply but holds the merged list.
        TrendData data = new TrendData();
        data.pageId = basicData.pageId;
        data.zqdm = basicData.zqdm;
        data.market = basicData.market;

        data.mTrendInfos = list;

        trendLayout.setRealStock(stockInfo);
        trendLayout.setTrendData(data, market);
    }

    /**
     * Shifts the cursor image by index × 60 dp, converted to pixels, so index 2 moves it 120 dp.
     * Indexes follow the tabViews order.
     */
    private void moveCursor(int index) {
        int margin;
        int width = 60;
        margin = (int) DensityUtils.dp2px(context, index * width);
        Matrix matrix = new Matrix();
        matrix.postTranslate(margin, 0);
        cursorView.setImageMatrix(matrix);
    }

    @Override
    protected void initData() {
        // Selects the tab for periodId. Only index 5 (periodId 0 to 3) also shows a minute label,
        // which keeps minuteLabels[periodId] in bounds.
        int index = tabIndexOf(periodId);
        tabViews.get(index).setSelected(true);
        moveCursor(index);
        if (index == 5) {
            tabMinute.setText(minuteLabels[periodId]);
        }
        // Both level panels stay hidden until updateBuySell shows one for a quote whose zqlb is
        // not 1.
        rightLayout.setVisibility(View.GONE);
        rightLayout1.setVisibility(View.GONE);

        if (periodId >= 0) { // 显示K线
            klineFrame.setVisibility(View.VISIBLE);
            trendContainer.setVisibility(View.GONE);
        }

        // The add/remove button starts in the remove state when app.mZxStockInfos already holds
        // the same zqdm and market.
        for (ZxStockInfo zxStock : app.mZxStockInfos) {
            if (TextUtils.equals(zxStock.zqdm, code) && zxStock.market == market) {
                selfSelected = true;
                zxButton.setText("删自选");
                zxButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.self_sub_new, 0, 0, 0);
                break;
            }
        }
        // The presenter is created last, with this activity as its view, and is released in
        // onDestroy.
        presenter = new Hq_04_48_104_Presenter(this, null);
        presenter.registerBus();
    }

    @Override
    protected void initView() {
        /**
         * 头部 -- 股票信息
         */
        // UI 文字
        nameView = (TextView) findViewById(R.id.tv_zqmc);
        codeView = (TextView) findViewById(R.id.tv_zqdm);
        nowPriceView = (TextView) findViewById(R.id.tv_nowPrice);
        zdView = (TextView) findViewById(R.id.tv_zd);
        zfView = (TextView) findViewById(R.id.tv_zf);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // UI 指标
        valueView1 = (TextView) findViewById(R.id.tv_value1);
        valueView2 = (TextView) findViewById(R.id.tv_value2);
        valueView3 = (TextView) findViewById(R.id.tv_value3);
        valueView4 = (TextView) findViewById(R.id.tv_value4);
        valueView5 = (TextView) findViewById(R.id.tv_value5);
        valueView6 = (TextView) findViewById(R.id.tv_value6);
        valueView7 = (TextView) findViewById(R.id.tv_value7);
        valueView8 = (TextView) findViewById(R.id.tv_value8);
        labelView1 = (TextView) findViewById(R.id.tv_name1);
        labelView2 = (TextView) findViewById(R.id.tv_name2);
        labelView3 = (TextView) findViewById(R.id.tv_name3);
        labelView4 = (TextView) findViewById(R.id.tv_name4);
        labelView5 = (TextView) findViewById(R.id.tv_name5);
        labelView6 = (TextView) findViewById(R.id.tv_name6);
        labelView7 = (TextView) findViewById(R.id.tv_name7);
        labelView8 = (TextView) findViewById(R.id.tv_name8);

        // The K-line view is put in landscape mode with its setting, horizontal and period
        // controls hidden; the tab strip here sets its period instead.
        klineFrame = (KLineFrameLayout) findViewById(R.id.klineview_land);
        klineFrame.setLandscape(true);
        klineFrame.setSettingInvisible();
        klineFrame.setHorizontalInvisible();
        klineFrame.setPeriodVisible(false);

        tabTrend = (TextView) findViewById(R.id.tv_trend);
        tabDay = (TextView) findViewById(R.id.tv_kline_day);
        tabWeek = (TextView) findViewById(R.id.tv_kline_week);
        tabMonth = (TextView) findViewById(R.id.tv_kline_month);
        tabYear = (TextView) findViewById(R.id.tv_kline_year);
        tabMinute = (TextView) findViewById(R.id.tv_kline_minute);
        zxButton = (TextView) findViewById(R.id.tv_zx);
        // A tab's position in this list is the index used by tabIndexOf, moveCursor and initData,
        // so the order matters.
        tabViews.add(tabTrend);
        tabViews.add(tabDay);
        tabViews.add(tabWeek);
        tabViews.add(tabMonth);
        tabViews.add(tabYear);
        tabViews.add(tabMinute);

        cursorView = (ImageView) findViewById(R.id.cursor);

        trendLayout = (TrendLayout) findViewById(R.id.trendView);
        detailRadioGroup = (RadioGroup) findViewById(R.id.rg_details);
        buySellListView = (ListView) findViewById(R.id.lv_bs);
        detailListView = (ListView) findViewById(R.id.lv_detail);

        buySellContainer = (LinearLayout) findViewById(R.id.ll_bs);
        detailContainer = (LinearLayout) findViewById(R.id.ll_detail);
        detailScrollView = (ScrollView) findViewById(R.id.scroll_detail);
        timeCheckBox = (CheckBox) findViewById(R.id.checkbox_time_transaction);
        rightLayout = (LinearLayout) findViewById(R.id.ll_rigth);
        rightLayout1 = (LinearLayout) findViewById(R.id.ll_rigth1);
        trendContainer = (LinearLayout) findViewById(R.id.ll_trendView);

        contentFrame = (FrameLayout) findViewById(R.id.fl_content);

        {
            // The first button is checked before the listener is attached, so no change callback
            // runs for it.
            RadioButton detailButton = (RadioButton) (detailRadioGroup.getChildAt(0));
            detailButton.setChecked(true);
        }
        detailRadioGroup.setOnCheckedChangeListener(checkedListener);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        new Rect();
        trendLayout.setHorizontalInvisible();

    }

    @Override
    protected void initListener() {
        // A period picked inside klineFrame follows the same steps as a tab click. The position is
        // converted, the matching tab selected, bars requested, and period, supportQfq and
        // position saved to the K-line setting.
        klineFrame.setOnPeriodClickListener(new KLineFrameLayout.PeriodClickListener() {
            @Override
            public void onTargetSelected(int targetValue) {
                targetId = targetValue;
            }

            @Override
            public void onPeriodSelected(int periodValue) {
                period = toPeriodType(periodValue);
                periodId = periodValue;

                selectTab(tabViews.get(tabIndexOf(periodId)));
                requestKLineData();

                //记录上次选中的周期
                klineSetting = loadKLineSetting();
                klineSetting.period = period;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = periodId;
                saveKLineSetting(klineSetting);
            }
        });
        tabTrend.setOnClickListener(clickListener);
        tabDay.setOnClickListener(clickListener);
        tabWeek.setOnClickListener(clickListener);
        tabMonth.setOnClickListener(clickListener);
        tabYear.setOnClickListener(clickListener);
        tabMinute.setOnClickListener(clickListener); // 分钟k

        zxButton.setOnClickListener(clickListener);

        // Toggling switches the panel between the two-level and five-level lists; a click on
        // ll_detail toggles it too.
        timeCheckBox.setOnCheckedChangeListener(checkListener);

        detailContainer.setOnClickListener(clickListener);
    }

    public void exitLandscape() {
        dismissPopup();

        // With the new quote layout, a sticky event records which tab was active, and for the
        // minute tab it includes the label text. Being sticky, it stays available to subscribers
        // that register after it is posted.
        if (app.mConfigInfo.isNewHq()) {
            TrendKlinePageEvent event = null;
            if (tabTrend.isSelected()) {
                event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_TREND);
            } else if (tabDay.isSelected()) {
                event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_DAY);
            } else if (tabWeek.isSelected()) {
                event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_WEEK);
            } else if (tabMonth.isSelected()) {
                event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_MONTH);
            } else if (tabYear.isSelected()) {
                event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_YEAR);
            } else if (tabMinute.isSelected()) {
                event = new TrendKlinePageEvent(TrendKlinePageEvent.INDEX_KLINE_MORE, tabMinute.getText().toString().trim());
            }

            if (event != null) {
                EventBus.getDefault().postSticky(event);
            }
        }

        // 更新指标选择
        EventBus.getDefault().postSticky(new SetTargetIdEvent(targetId));

        // finish is called before the orientation request; on API 27 and above the orientation is
        // then set to sensor portrait.
        finish();
        if (Build.VERSION.SDK_INT >= 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Handles only the rb_buysell and rb_detail ids, swapping which list is visible; any
            // other id changes nothing.
            if (checkedId == R.id.rb_buysell) { // 买卖
                buySellListView.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_detail) { // 成交明细
                buySellListView.setVisibility(View.GONE);
                detailListView.setVisibility(View.VISIBLE);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Rebuilds the level panel for the new box state. It reads stockInfo, so a quote must
            // already have arrived.
            showBuySellList(stockInfo, isChecked);
        }
    };

    /**
     * Maps a period position to its tab: 4 to day (1), 5 to week (2), 6 to month (3), 7 to year
     * (4), 0 to 3 to minute (5). Anything else, including -1, maps to the trend tab (0).
     */
    private int tabIndexOf(int periodId) {
        // 分时，日、周、月、年、分钟
        switch (periodId) {
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 4;
            case 0:
            case 1:
            case 2:
            case 3:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Converts a position to the type code sent in KLineBean. It is the inverse of
     * toPeriodPosition on 0 to 7: position 4 falls to the default type 1, and toPeriodPosition(1)
     * gives 4. Any other position, including -1, also yields 1.
     */
    private int toPeriodType(int periodId) {
        switch (periodId) {
            case 0:
                return 4;
            case 1:
                return 6;
            case 2:
                return 7;
            case 3:
                return 5;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 12;
            default:
                return 1;
        }
    }

    /**
     * Converts a type code back to a position. Unknown codes give 0, which tabIndexOf treats as a
     * minute position rather than the trend tab.
     */
    private int toPeriodPosition(int periodType) {
        switch (periodType) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;
            case 5:
                return 3;
            case 6:
                return 1;
            case 7:
                return 2;
            case 12:
                return 7;
            default:
                return 0;
        }
    }


    private void showDetailList(List<QQDetailResponse> qqDetails) {

        // A null or empty reply leaves the current rows as they are.
        if (qqDetails == null || qqDetails.size() == 0) {
            return;
        }

        List<QQDetailResponse> tempQqDetails = new ArrayList<QQDetailResponse>();
        for (QQDetailResponse l_QQDetail : qqDetails) {
            tempQqDetails.add(l_QQDetail.clone());
        }

        // 时间与价格按差值累加
        int timeTotal = 0, priceTotal = 0;
        // Entries arrive as differences and the running sums restore absolute values. timeHms
        // 34200, 3, 5 becomes 34200, 34203, 34208, and price 1050, -2, 1 becomes 1050, 1048, 1049.
        // The sums are applied to the clones made above.
        for (QQDetailResponse qqDetail : tempQqDetails) {
            timeTotal += qqDetail.timeHms;
            priceTotal += qqDetail.price;
            qqDetail.timeHms = timeTotal;
            qqDetail.price = priceTotal;
        }

        if (isDetailMode()) {//详情
            // Detail mode rebuilds every row view, so the container only ever shows the latest
            // reply; a null entry ends the list early.
            detailContainer.removeAllViews();

            if (tempQqDetails.size() == 0) {
                return;
            }

            ViewHolder holder = null;
            for (int i = 0; i < tempQqDetails.size(); i++) {
                final QQDetailResponse data = tempQqDetails.get(i);
                if (data == null) {
                    break;
                }

                View view = LayoutInflater.from(this).inflate(R.layout.ql_trend_list_item1, null);
                holder = new ViewHolder();

                RelativeLayout rl_sub = (RelativeLayout) view.findViewById(R.id.rl_sub_lst);

                holder.timeView = (TextView) view.findViewById(R.id.tv_item_sub_sell);
                holder.numView = (TextView) view.findViewById(R.id.tv_item_sub_num);
                holder.djView = (TextView) view.findViewById(R.id.tv_item_sub_dj);
                holder.divider = view.findViewById(R.id.divider);

                String value = data.isPush ? DateUtils.timeToString(data.timeHms) : DateUtils.secToTime(data.timeHms);
                holder.timeView.setText(value);
                holder.numView.setText(NumConverter.Int2Decimal(data.price, priceDecimals, priceDecimals));
                holder.djView.setText(String.valueOf(data.realVol));

                // Stock markets keep a neutral volume colour. Otherwise flag 0 is drawn in the up
                // colour, 1 in the down colour and anything else in the main text colour.
                if (isStockMarket) {
                    holder.djView.setTextColor(getResources().getColor(R.color.ql_detail_title_text));
                } else {
                    if (data.flag == 0) { //买入方向
                        holder.djView.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else if (data.flag == 1) {
                        holder.djView.setTextColor(getResources().getColor(R.color.ql_price_down));
                    } else {
                        holder.djView.setTextColor(textColor);
                    }
                }

                // Prices are compared with yesterday for stock markets and with ZRJSJ otherwise.
                // Both come from stockInfo, so a quote must have arrived before rows are drawn.
                int zs = 0;
                if (isStockMarket) {
                    zs = stockInfo.yesterday;
                } else {
                    zs = stockInfo.ZRJSJ;
                }

                int numColor = 0;
                //涨跌颜色
                if (data.price > zs) {//涨
                    numColor = getResources().getColor(R.color.ql_price_up);
                } else if (data.price < zs) {
                    numColor = getResources().getColor(R.color.ql_price_down);
                } else {
                    numColor = textColor;
                }

                holder.numView.setTextColor(numColor);
                holder.timeView.setTextColor(textColor);

                setTextSizeDip(holder.timeView, 10);
                setTextSizeDip(holder.numView, 10);
                setTextSizeDip(holder.djView, 10);

                //加入容器
                detailContainer.addView(view);
            }

            scrollDetailToBottom();
        } else {//非详情
            // Non-detail mode builds a new adapter over the accumulated copies on every reply.
            detailAdapter = new QuickAdapter<QQDetailResponse>(context, R.layout.ql_trend_list_item, tempQqDetails) {
                @Override
                public void convert(BaseAdapterHelper helper, QQDetailResponse item) {
                    // Each row gets an equal share of contentFrame's height, for at most 10 rows.
                    // A 400 px frame with 10 rows gives 40.0, which becomes 39 after subtracting
                    // 0.5 and truncating, and 37 px after subtracting 2. Four rows get 100, then
                    // 99, then 97 px each.
                    int h = Math.min(qqDetails.size(), 10);
                    double trueHeight = (contentFrame.getHeight() * 1f) / h;
                    int mHeight = (int) (trueHeight - 0.5) - 2;

                    final AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            mHeight);
                    helper.getConvertView().setLayoutParams(param);

                    String value = item.isPush ? DateUtils.timeToString(item.timeHms) : DateUtils.secToTime(item.timeHms);
                    helper.setText(R.id.tv_item_sub_sell, value); // 时间

                    helper.setText(R.id.tv_item_sub_num, NumConverter.Int2Decimal(item.price, priceDecimals, priceDecimals)); // 成交价

                    helper.setText(R.id.tv_item_sub_dj, "" + item.realVol); // 成交量

                    if (isStockMarket) {
                        helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_detail_title_text));
                    } else {
                        if (item.flag == 0) { //买入方向
                            helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_up));
                        } else if (item.flag == 1) {
                            helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_down));
                        } else {
                            helper.setTextColor(R.id.tv_item_sub_dj, textColor);
                        }
                    }

                    int zs = 0;
                    if (isStockMarket) {
                        zs = stockInfo.yesterday;
                    } else {
                        zs = stockInfo.ZRJSJ;
                    }

                    int numColor = 0;
                    //涨跌颜色
                    if (item.price > zs) {//涨
                        numColor = getResources().getColor(R.color.ql_price_up);
                    } else if (item.price < zs) {
                        numColor = getResources().getColor(R.color.ql_price_down);
                    } else {
                        numColor = textColor;
                    }

                    helper.setTextColor(R.id.tv_item_sub_num, numColor);
                    helper.setTextColor(R.id.tv_item_sub_sell, textColor);

                    setTextSizeDip((TextView) helper.getView(R.id.tv_item_sub_sell), 10);
                    setTextSizeDip((TextView) helper.getView(R.id.tv_item_sub_num), 10);
                    setTextSizeDip((TextView) helper.getView(R.id.tv_item_sub_dj), 10);
                }
            };
            detailListView.setAdapter(detailAdapter);
        }
    }

    /**
     * 滚动成交明细列表到底部
     */
    private void scrollDetailToBottom() {
        // Posted instead of run at once, so the scroll happens after the caller returns, when the
        // rows just added can be laid out. Both the trade rows and the level rows end with this
        // call, and both scroll detailScrollView.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                detailScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * 置报价列表,以及判断是否支持买卖五档
     *
     * @param stock
     */
    private void updateBuySell(StockInfo stock) {
        // Securities with zqlb 1 get no level panel. For the others, the panel for the current
        // mode is shown and filled, and the other panel stays as initData left it.
        if (stock.zqlb != 1) {
            if (isDetailMode()) {//详情
                rightLayout1.setVisibility(View.VISIBLE);
            } else {
                rightLayout.setVisibility(View.VISIBLE);
            }

            showBuySell(stock);
        }
    }

    /**
     * 设置买入卖出
     *
     * @param stock
     */
    private void showBuySell(StockInfo stock) {

        int divColor = context.getResources().getColor(R.color.azure);

        if (isDetailMode()) {//详情模式
            showBuySellList(stock, timeCheckBox.isChecked());
        } else {
            //买卖五档
            java.util.List<SingleBuySellInfo> datas = KcbCybUtil.loadFiveDatas(context, stock, true);
            // Non-detail mode shows the five-level data in a ListView, and row 5 is drawn as the
            // gap between the two sides.
            QuickAdapter<SingleBuySellInfo> adapter = new QuickAdapter<SingleBuySellInfo>(context, R.layout.ql_trend_list_item, datas) {
                @Override
                public void convert(BaseAdapterHelper helper, SingleBuySellInfo item) {
                    float divideHeight = DensityUtils.dp2px(LandscapeActivity.this, 4);
                    // Height splits the space left after the 4 dp gap across the other rows. With
                    // 11 rows, a 444 px frame and a 4 px gap: (444 − 4) / 10 = 44, truncated after
                    // −0.5 to 43, minus 2 gives 41 px.
                    float height = (contentFrame.getHeight() - divideHeight) / (datas.size() - 1);
                    int mHeight = (int) (height - 0.5) - 2;
                    if (helper.getPosition() == 5) {
                        final AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, (int) divideHeight);

                        helper.getConvertView().setLayoutParams(param);

                        helper.setVisible(R.id.divider, true);
                        helper.setVisible(R.id.tv_item_sub_sell, false);
                        helper.setVisible(R.id.tv_item_sub_num, false);
                        helper.setVisible(R.id.tv_item_sub_dj, false);
                    } else {
                        final AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, mHeight);

                        helper.getConvertView().setLayoutParams(param);

                        helper.setText(R.id.tv_item_sub_sell, item.key); // 买卖口（时间）

                        TextView numTv = (TextView) helper.getView(R.id.tv_item_sub_num);
                        numTv.setText(item.value == null ? "---" : item.value.stockItem); // 笔数（成交价）
                        if (item.value != null) {
                            numTv.setTextColor(item.value.colorId);
                        }

                        TextView djTv = (TextView) helper.getView(R.id.tv_item_sub_dj);

                        // A value2 of "0" shows dashes in grey, and an empty or null value2 leaves
                        // the text unchanged. The divColor applied after this branch replaces
                        // whichever colour was set here.
                        if ("0".equals(item.value2)) {
                            helper.setText(R.id.tv_item_sub_dj, "----");
                            djTv.setTextColor(Color.GRAY);
                        } else if (!TextUtils.isEmpty(item.value2)) {
                            helper.setText(R.id.tv_item_sub_dj, item.value2); // 单价（成交量）
                            djTv.setTextColor(Color.rgb(200, 152, 53));
                        }

                        helper.setTextColor(R.id.tv_item_sub_sell, textColor);
                        helper.setTextColor(R.id.tv_item_sub_dj, divColor);
                    }
                    // Every row, including the gap row, gets 11 dp text.
                    setTextSizeDip((TextView) helper.getView(R.id.tv_item_sub_sell), 11);
                    setTextSizeDip((TextView) helper.getView(R.id.tv_item_sub_num), 11);
                    setTextSizeDip((TextView) helper.getView(R.id.tv_item_sub_dj), 11);
                }
            };
            buySellListView.setAdapter(adapter);
        }

    }

    /**
     * Sizes are in dip rather than sp, so they do not follow the system font scale.
     */
    private void setTextSizeDip(TextView textView, int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * 将股票行情数据显示在头部
     */
    @SuppressLint("CheckResult")
    private void updateStockHeader(StockInfo stock) {
        // 1.股票名称
        nameView.setText(stock.zqmc_qq);
        HqUtil.showBDMarketDrawableLeft(context, nameView, stock.market);
        // 2.股票代码
        codeView.setText(stock.zqdm);
        // 涨跌比较的基准价
        int basePrice = 0;
        // The base price for colouring depends on the market. Where HqUtil.isQq holds, QqZsType
        // securities use yesterday and the rest use ZRJSJ; all other markets use yesterday.
        if (HqUtil.isQq(stock.market)) {
            if (HqUtil.isQqZsType(stock.zqlb)) {
                basePrice = stock.yesterday;
            } else {
                basePrice = stock.ZRJSJ;
            }
        } else {
            basePrice = stock.yesterday;
        }
        // 3.当前价
        StockItemData nowPriceItem = STD.getStockItemByPrice(context, stock.now, basePrice, stock.priceTimes, stock.priceTimes);
        nowPriceView.setText(nowPriceItem.stockItem);
        nowPriceView.setTextColor(nowPriceItem.colorId);
        // 设置上下箭头
        if (nowPriceItem.compareFlag == 0) {
            // compareFlag 0 shows the up arrow, -2 the down arrow, and any other value removes the
            // drawable.
            nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
        } else if (nowPriceItem.compareFlag == -2) {
            nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
        } else {
            nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // 4.涨跌
        StockItemData itemZd = STD.getStockItemByPrice_QQ(stock.zd, stock.priceTimes, stock.priceTimes, true);
        zdView.setText(itemZd.stockItem);
        zdView.setTextColor(itemZd.colorId);
        // 5.涨幅
        StockItemData itemZf = STD.getStockItemByPrice_QQ(stock.zf, 2, 2, true);
        // zf is formatted with two decimals and a percent sign appended.
        zfView.setText(itemZf.stockItem + "%");
        zfView.setTextColor(itemZf.colorId);

        // Two prepared items are looked up by keys 160 and 6. itemCC fills the 持仓 slots and itemZL
        // the 量 and 总量 slots below.
        StockItemData itemCC = HqFiledToObject.byKeyGetValue(context, stock, 160);
        StockItemData itemZL = HqFiledToObject.byKeyGetValue(context, stock, 6);

        // 沪深市场
        if (market == 1 || market == 2) {
            // Markets 1 and 2 keep the labels the views already have and fill all eight values,
            // with high and low coloured against yesterday.
            StockItemData itemZG = STD.getStockItemByPrice(context, stock.high, stock.yesterday, stock.priceTimes, stock.priceTimes);
            valueView1.setText(itemZG.stockItem);
            valueView1.setTextColor(itemZG.colorId);

            StockItemData itemZD = STD.getStockItemByPrice(context, stock.low, stock.yesterday, stock.priceTimes, stock.priceTimes);
            valueView2.setText(itemZD.stockItem);
            valueView2.setTextColor(itemZD.colorId);

            valueView3.setText(NumConverter.Int2Decimal(stock.open, stock.priceTimes, stock.priceTimes));
            valueView3.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            // When hsl is 0, the value is computed from volume and ltgb instead.
            if (stock.hsl == 0) {
                valueView4.setText(StockUtils.getHSL(stock.volume, stock.ltgb));
            } else {
                valueView4.setText(NumConverter.Int2Decimal(stock.hsl, stock.priceTimes, stock.priceTimes) + "%");
            }
            valueView4.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            valueView5.setText(String.valueOf(itemZL.stockItem));
            valueView5.setTextColor(itemZL.colorId);

            // Large amounts go through Long2Decimal and are then shortened by limitStringWidth
            // before display.
            valueView6.setText(CommonUtils.limitStringWidth(NumConverter.Long2Decimal(stock.amount, 2, 0), 1));
            valueView6.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

            valueView7.setText(CommonUtils.limitStringWidth(NumConverter.Long2Decimal(stock.zsz, 2, 0), 1));
            valueView8.setText(CommonUtils.limitStringWidth(NumConverter.Long2Decimal(stock.ltsz, 2, 0), 1));
            valueView7.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            valueView8.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

        } else if (stock.market == 43 || stock.market == 45) {
            // Delisted securities in markets 43 and 45 show, in slot 1, the day count between two
            // dates of their pledged bean. The others show mnjz formatted with 4 and 3 digits.
            if (SM_Define.isDelisted(stock.market, stock.zqlb)) {
                labelView1.setText("息");
                HqPledgedBean mHqPledgedBean = HqPledgedUtils.getPledgedBean(QlMobileApp.getInstance().getCommonConfigFile(), stock.zqdm);
                HqPledgedUtils.initPledgedDate(mHqPledgedBean, HqPledgedUtils.getHolidayConfig());
                String daysBetween = DateUtils.daysBetween(mHqPledgedBean.endFinishDate, mHqPledgedBean.fristFinishDate) + "天";
                valueView1.setText(daysBetween);
            } else {
                labelView1.setText("利");
                StockItemData mnjz = StockUtils.getStockItemByPrice(stock.mnjz, 4, 3);//模拟净值
                valueView1.setText(mnjz.stockItem);
            }
            labelView2.setText("开");
            StockItemData open = STD.getStockItemByPrice(context, stock.open, basePrice, stock.priceTimes, stock.priceTimes);
            valueView2.setText(open.stockItem);
            valueView2.setTextColor(open.colorId);
            labelView3.setText("高");
            StockItemData high = STD.getStockItemByPrice(context, stock.high, basePrice, stock.priceTimes, stock.priceTimes);
            valueView3.setText(high.stockItem);
            valueView3.setTextColor(high.colorId);

            labelView4.setText("低");
            StockItemData low = STD.getStockItemByPrice(context, stock.low, basePrice, stock.priceTimes, stock.priceTimes);
            valueView4.setText(low.stockItem);
            valueView4.setTextColor(low.colorId);

            labelView5.setText("量");
            valueView5.setText(itemZL.stockItem);
            valueView5.setTextColor(itemZL.colorId);

            labelView6.setText("额");
            valueView6.setText(CommonUtils.limitStringWidth(NumConverter.Long2Decimal(stock.amount, 2, 0), 1));

            // 统一使用主文字颜色
            Flowable.just(valueView1, valueView6).subscribe(new Consumer<TextView>() {
                // Called once for each view given to Flowable.just, synchronously since no
                // scheduler is set. The Disposable returned by subscribe is not kept, which is
                // what the CheckResult suppression covers.
                @Override
                public void accept(TextView textView) throws Exception {
                    textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                }
            });
            // 隐藏第7、8项指标
            Flowable.just(labelView7, labelView8, valueView7, valueView8).subscribe(new Consumer<TextView>() {
                // Slots 7 and 8 are set to GONE for these markets; this method only ever hides
                // them, never shows them again.
                @Override
                public void accept(TextView textView) throws Exception {
                    textView.setVisibility(View.GONE);
                }
            });

        } else {
            // For the remaining markets, QqZsType securities show amount, holdings, volume, the cc
            // − zrcc difference, high, low, open and average. All others show yb, llPrice, yjl,
            // volume, xsd, inValue and gg under their labels.
            if (HqUtil.isQqZsType(stock.zqlb)) {
                labelView1.setText("金额");
                String amount = CommonUtils.limitStringWidth(stock.amount, 100);
                valueView1.setText(amount);

                labelView2.setText("持仓");
                valueView2.setText(itemCC.stockItem);
                valueView2.setTextColor(itemCC.colorId);

                labelView3.setText("总量");
                valueView3.setText(itemZL.stockItem);
                valueView3.setTextColor(itemZL.colorId);

                labelView4.setText("仓差");
                // A plain difference printed without formatting: cc 1500 and zrcc 1200 give "300".
                valueView4.setText(String.valueOf(stock.cc - stock.zrcc));

                labelView5.setText("最高");
                valueView5.setText(NumConverter.Int2Decimal(stock.high, stock.priceTimes, stock.priceTimes));

                labelView6.setText("最低");
                StockItemData itemZD = STD.getStockItemByPrice(context, stock.low, basePrice, stock.priceTimes, stock.priceTimes);
                valueView6.setText(itemZD.stockItem);

                StockItemData itemZD7 = STD.getStockItemByZRJSJPrice(context, stock.open, stock.ZRJSJ, stock.priceTimes, stock.priceTimes);
                labelView7.setText("开盘");
                valueView7.setText(itemZD7.stockItem);
                valueView7.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

                // average is formatted with 4 decimals against yesterday, while the other prices
                // use priceTimes.
                StockItemData itemZD8 = STD.getStockItemByZRJSJPrice(context, stock.average, stock.yesterday, 4, stock.priceTimes);
                labelView8.setText("均价");
                valueView8.setText(itemZD8.stockItem);
                valueView8.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            } else {

                labelView1.setText("隐波");
                valueView1.setText(NumConverter.Int2Decimal(stock.yb, 2, 2));
                valueView1.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

                labelView2.setText("持仓");
                valueView2.setText(itemCC.stockItem);
                valueView2.setTextColor(itemCC.colorId);

                labelView3.setText("理论");
                valueView3.setText(NumConverter.Int2Decimal(stock.llPrice, stock.priceTimes, stock.priceTimes));
                valueView3.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));

                labelView4.setText("溢价");
                valueView4.setText(NumConverter.Int2Decimal(stock.yjl, 2, 2));
                // The sign of yjl picks the colour: positive is up, negative is down, zero is the
                // main text colour. xsd below follows the same rule.
                int yjl = stock.yjl;
                if (yjl > 0) {//涨
                    valueView4.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (yjl < 0) {
                    valueView4.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    valueView4.setTextColor(textColor);
                }

                //行情5--总量
                labelView5.setText("总量");
                valueView5.setText(itemZL.stockItem);
                valueView5.setTextColor(itemZL.colorId);

                //行情6--虚实度
                labelView6.setText("虚实");
                valueView6.setText(NumConverter.Int2Decimal(stock.xsd, 2, 2) + "%");
                int xsd = stock.xsd;
                if (xsd > 0) {//涨
                    valueView6.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (xsd < 0) {
                    valueView6.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    valueView6.setTextColor(textColor);
                }

                labelView7.setText("内在");
                StockItemData itemZD7 = STD.getStockItemByPrice_QQ(stock.inValue, stock.priceTimes, stock.priceTimes, false);
                valueView7.setText(itemZD7.stockItem);
                valueView7.setTextColor(itemZD7.colorId);

                labelView8.setText("杠杆");
                StockItemData itemZD8 = STD.getStockItemByPrice_QQ(stock.gg, 4, 3, false);
                valueView8.setText(itemZD8.stockItem);
                valueView8.setTextColor(itemZD8.colorId);

            }
        }
    }

    /**
     * Redraws the kept plain trend without any appended points; trendData is set only in the
     * extended branch of the trend handler.
     */
    @Override
    public void onError(String msg) {
        trendLayout.setTrendData(trendData, market);
    }

    /**
     * 显示买卖档位列表
     */
    private void showBuySellList(StockInfo stock, boolean isChecked) {
        //买卖五档、买卖两档
        java.util.List<SingleBuySellInfo> datas = null;
        // len is the index drawn as the gap row: 1 for the two-level list and 5 for the five-level
        // list.
        int len = 5;
        if (isChecked) {
            len = 1;
            datas = KcbCybUtil.loadTwoDatas(context, stock, true);
        } else {
            datas = KcbCybUtil.loadFiveDatas(context, stock, true);
        }

        // The container is rebuilt from scratch. An empty list leaves it empty, and a null entry
        // stops the loop.
        buySellContainer.removeAllViews();

        if (datas.size() == 0) {
            return;
        }

        ViewHolder holder = null;
        for (int i = 0; i < datas.size(); i++) {
            final SingleBuySellInfo data = datas.get(i);
            if (data == null) {
                break;
            }


            View view = LayoutInflater.from(this).inflate(R.layout.ql_trend_list_item1, null);
            holder = new ViewHolder();

            RelativeLayout rl_sub = (RelativeLayout) view.findViewById(R.id.rl_sub_lst);

            holder.timeView = (TextView) view.findViewById(R.id.tv_item_sub_sell);
            holder.numView = (TextView) view.findViewById(R.id.tv_item_sub_num);
            holder.djView = (TextView) view.findViewById(R.id.tv_item_sub_dj);
            holder.divider = view.findViewById(R.id.divider);

            if (i == len) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.GONE);
                holder.numView.setVisibility(View.GONE);
                holder.djView.setVisibility(View.GONE);
            } else {
                holder.timeView.setText(data.key);

                TextView numTv = holder.numView;
                numTv.setText(data.value == null ? "---" : data.value.stockItem); // 笔数（成交价）
                if (data.value != null) {
                    numTv.setTextColor(data.value.colorId);
                }

                TextView djTv = holder.djView;

                if ("0".equals(data.value2)) {
                    djTv.setText("----");
                    djTv.setTextColor(Color.GRAY);
                } else if (!TextUtils.isEmpty(data.value2)) {
                    djTv.setText(data.value2); // 单价（成交量）
                }

                holder.timeView.setTextColor(textColor);
            }
            // Applied to every row after the branch, so the grey set for a "0" value does not
            // remain.
            holder.djView.setTextColor(context.getResources().getColor(R.color.azure));


            setTextSizeDip(holder.timeView, 11);
            setTextSizeDip(holder.numView, 11);
            setTextSizeDip(holder.djView, 11);

            //加入容器
            buySellContainer.addView(view);
        }

        scrollDetailToBottom();
    }

    /**
     * 查询行情数据
     */
    private void requestBaseData() {
        // Each request first sets mainHandler as app.mHqNet's handler, so the reply comes to this
        // screen. Without app or mHqNet, nothing is sent.
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet, market, code, pageId);
        }
    }

    /**
     * 查询除权除息数据
     */
    private void requestQuanXi() {

        QuanXiBean quanXiBean = new QuanXiBean();
        quanXiBean.code = code;
        quanXiBean.market = market;
        // Sent on each onResume; the reply arrives with arg1 16 under either result code.
        quanXiBean.type = 1;
        quanXiBean.isReturnLastDate = 1;

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestQuanXiPage(app.mHqNet, quanXiBean, pageId);
        }
    }

    /**
     * 请求逐笔数据
     */
    private void requestDetail() {

        QQDetailBean qqDetailBean = new QQDetailBean();
        qqDetailBean.code = code;
        qqDetailBean.market = market;
        // Asks for 50 rows in detail mode and 10 otherwise; the 10 matches the row-height cap in
        // showDetailList.
        if (isDetailMode()) {
            qqDetailBean.requestLen = 0x32; //50条
        } else {
            qqDetailBean.requestLen = 0x0A; // 10条
        }

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestQQDetail(app.mHqNet, qqDetailBean, pageId);
        }
    }


    /**
     * 请求K线数据
     */
    private void requestKLineData() {
        progressBar.setVisibility(View.VISIBLE);
        KLineBean kLineBean = new KLineBean();
        kLineBean.code = code;
        kLineBean.market = market;

        // Week, month and year bars (types 2, 3 and 12) for securities that support qfq are
        // requested as type 1 bars. The count is the visible bar count times KLineDataManager's
        // code for the type, with a floor of 240. For example, 60 visible bars and a code of 5 ask
        // for 300, while 30 and 5 give 150, which is raised to 240.
        if ((period == 2 || period == 3 || period == 12) && supportQfq) { // 股票周月年k线
            kLineBean.period = 1;
            kLineBean.num = (short) (klineFrame.getShowKlineNum() * KLineDataManager.getInstance().getKLineTypeCode((byte) period));
            // 至少请求240条数据
            if (kLineBean.num < 240) {
                kLineBean.num = 240;
            }
        } else {
            kLineBean.period = (byte) period;
            kLineBean.num = 240; // 240条数据
        }

        // 取已开启指标所需的最大数据条数
        int num = HqUtil.getKlineMaxNum(klineFrame.getKLineView().getOpenItemList());
        // The count is raised to what the open indicators need. Both short casts wrap for values
        // above 32767.
        if (num > kLineBean.num) {
            kLineBean.num = (short) num;
        }

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestKLine(app.mHqNet, kLineBean, pageId);
        }
    }


    /* 接收分时的切片数据,主要是用来绘制分时图 */
    private void requestTrendData() {
        // The spinner shown here is hidden again by the arg1 33 branch of onReceiveMessage.
        progressBar.setVisibility(View.VISIBLE);
        TrendBean trendBean = new TrendBean();
        trendBean.code = code;
        trendBean.market = market;
        trendBean.startTime = 0;

        L.i(TAG, "zqdm:" + code + ",market:" + market);

        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestTrend(app.mHqNet, trendBean, pageId);
        }
    }


    // 展示popup
    private PopupWindow popupWindow = null;
    /**
     * A clicked position is used directly as periodId, so this order must match minuteLabels and
     * toPeriodType.
     */
    private List<String> minuteItems = new ArrayList<String>() {{
        add("5分钟");
        add("15分钟");
        add("30分钟");
        add("60分钟");
    }};

    /**
     * Always clears popupWindow, so the minute tab click can tell whether a popup is open.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Built anew on each open; the entry equal to the minute tab's current text is highlighted.
     */
    private void showPeriodPopup() {
        View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ql_view_dropdownlist_popupwindow, null, false);

        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        QuickAdapter<String> adapter = new QuickAdapter<String>(context, R.layout.ql_item_listview_textview, minuteItems) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_label, item);
                TextView textView = (TextView) helper.getView(R.id.tv_label);
                TextSizeUtils.setTextSize(textView, LandscapeActivity.this.context, R.dimen.page_center_caption_size);

                if (StringUtils.equals(tabMinute.getText().toString().trim(), item)) {
                    textView.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.ql_text_main));
                }
                ((FrameLayout) helper.getView(R.id.frame_1)).setBackgroundColor(getResources().getColor(R.color.ql_page_bg));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            // Position p sets periodId to p and period to toPeriodType(p), so 2 gives type 7. The
            // tab label becomes the chosen entry, and exitLandscape later passes that text on.
            period = toPeriodType(position);
            periodId = position;
            requestKLineData();

            klineFrame.setPeriodId(position);
            klineFrame.setVisibility(View.VISIBLE);
            trendContainer.setVisibility(View.GONE);

            tabMinute.setText(adapter.getItem(position));

            klineSetting = loadKLineSetting();
            klineSetting.period = period;
            klineSetting.periodPositon = position;
            saveKLineSetting(klineSetting);
            dismissPopup();
        });

        // The popup is 1.1 times the minute tab's width, and the -520 px vertical offset shifts it
        // 520 px up from the tab's bottom edge.
        double width = tabMinute.getWidth();
        // 调整窗口大小
        popupWindow = new PopupWindow(contentView, (int) (width * 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.bg_gray));
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(tabMinute, 0, -520, Gravity.START);
    }

    /**
     * Each K-line tab sets period, converts it to a position (day 1→4, week 2→5, month 3→6, year
     * 12→7), moves the cursor, requests bars, shows klineFrame and saves the setting. Every tab
     * except the minute tab resets the minute label to 更多.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_trend) { // 分时
                selectTab(v);
                moveCursor(0);

                // -1 in both fields marks the trend tab, so the next onResume fetches trend and
                // detail data.
                period = -1;
                periodId = -1;
                klineFrame.setVisibility(View.GONE);
                trendContainer.setVisibility(View.VISIBLE);

                requestTrendData();
                requestDetail();

                tabMinute.setText("更多");
            } else if (v.getId() == R.id.tv_kline_day) { // 日k
                selectTab(v);
                period = 1;
                periodId = toPeriodPosition(1);
                moveCursor(1);
                requestKLineData();

                klineFrame.setPeriodId(toPeriodPosition(1));
                klineFrame.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                klineSetting = loadKLineSetting();
                klineSetting.period = period;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = toPeriodPosition(1);
                saveKLineSetting(klineSetting);


                tabMinute.setText("更多");
            } else if (v.getId() == R.id.tv_kline_week) { // 周k
                selectTab(v);
                period = 2;
                periodId = toPeriodPosition(2);
                moveCursor(2);
                requestKLineData();

                klineFrame.setPeriodId(toPeriodPosition(2));
                klineFrame.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                klineSetting = loadKLineSetting();
                klineSetting.period = period;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = toPeriodPosition(2);
                saveKLineSetting(klineSetting);

                tabMinute.setText("更多");
            } else if (v.getId() == R.id.tv_kline_month) { // 月k
                selectTab(v);
                period = 3;
                periodId = toPeriodPosition(3);
                moveCursor(3);
                requestKLineData();

                klineFrame.setPeriodId(toPeriodPosition(3));
                klineFrame.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                klineSetting = loadKLineSetting();
                klineSetting.period = period;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = toPeriodPosition(3);
                saveKLineSetting(klineSetting);

                tabMinute.setText("更多");
            } else if (v.getId() == R.id.tv_kline_year) { // 年k
                selectTab(v);
                period = 12;
                periodId = toPeriodPosition(12);
                moveCursor(4);
                requestKLineData();

                klineFrame.setPeriodId(toPeriodPosition(12));
                klineFrame.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                klineSetting = loadKLineSetting();
                klineSetting.period = period;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = toPeriodPosition(12);
                saveKLineSetting(klineSetting);


                tabMinute.setText("更多");
            } else if (v.getId() == R.id.tv_kline_minute) { // 分钟
                selectTab(v);
                moveCursor(5);

                // The minute tab only toggles the popup; the period changes once an entry is
                // picked.
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissPopup();
                } else {
                    showPeriodPopup();
                }

            } else if (v.getId() == R.id.tv_zx) {
                toggleSelfSelect();
            } else if (v.getId() == R.id.ll_detail) {
                // Tapping the level area flips the checkbox, and checkListener then redraws the
                // panel.
                timeCheckBox.setChecked(!timeCheckBox.isChecked());
            }
        }
    };

    /**
     * Only the given tab stays selected; exitLandscape reads these flags to choose its event.
     */
    private void selectTab(View tab) {
        for (View v : tabViews) {
            v.setSelected(v == tab);
        }
    }

    /**
     * The setting is stored as JSON under "k_setingdata". Callers load it, change some fields and
     * write the whole object back.
     */
    private void saveKLineSetting(KLineSettingInfo info) {
        Gson gson = new Gson();
        SPUtils.getInstance(context).putString("k_setingdata", gson.toJson(info));
    }

    /**
     * Callers write fields of the result directly, so they rely on a setting already being stored
     * under this key.
     */
    private KLineSettingInfo loadKLineSetting() {
        Gson gson = new Gson();
        return gson.fromJson(SPUtils.getInstance(context).getString("k_setingdata"), KLineSettingInfo.class);
    }

    //是否是详情模式（界面元素更详细）
    private boolean isDetailMode() {
        return app.mConfigInfo.isShowNewFiveAndDetail() && app.mConfigInfo.isShowNewFiveAndDetail();
    }

    /**
     * Flips the flag and the button, updates app.mZxStockInfos, then writes the whole list as JSON
     * under "zx_data".
     */
    private void toggleSelfSelect() {
        L.d(TAG, "是否已加入自选:" + selfSelected);
        if (selfSelected) {//已加入
            selfSelected = false;
            zxButton.setText("加自选");
            zxButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.self_add_new, 0, 0, 0);

            for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
                if (TextUtils.equals(zxStockInfo.zqdm, code) && zxStockInfo.market == market) {
                    // The break right after remove ends the for-each before its iterator is used
                    // again, which avoids a ConcurrentModificationException; only the first match
                    // is removed.
                    app.mZxStockInfos.remove(zxStockInfo);
                    break;
                }
            }
        } else {
            selfSelected = true;

            zxButton.setText("删自选");
            zxButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.self_sub_new, 0, 0, 0);

            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.market = market;
            zxStockInfo.zqdm = code;
            app.mZxStockInfos.add(zxStockInfo);
        }
        Gson gson = new Gson();
        app.spUtils.putString("zx_data", gson.toJson(app.mZxStockInfos));
    }

    /**
     * Groups one row's views while that row is filled. A new holder is made for each inflated row
     * and is not attached to the view.
     */
    static class ViewHolder {
        TextView timeView;
        TextView numView;
        TextView djView;
        View divider;
    }
}
