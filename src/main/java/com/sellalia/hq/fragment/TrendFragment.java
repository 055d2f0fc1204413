/*
 * Shows one security's intraday chart, quote figures, a buy/sell depth panel, a per-trade list and
 * related news, reading the security's market and zqdm from JSON stored under "hyinfo". Network
 * replies reach dispatchMessage through mainHandler, or from onEvent for EventBus events.
 * dispatchMessage drops replies whose pageId differs, then refreshes the views and the
 * TrendLayout. A reply with what 100 and arg1 10 stores stockInfo, which the what-101 and arg1-33
 * branches and handleTrendUpdate read directly. handleTrendUpdate either patches the cached
 * trendData and reposts it, or drops it and asks for a whole series. When KcbCybUtil.isKCB or
 * isCYB holds, an extra series from hq04Presenter can be appended in onTrendData. Presenters are
 * registered on resume and when unhidden, and released on pause and when hidden.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq46Presenter;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.hq.viewipl.IHq46View;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.kcbcyb.CybStatusUtil;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.hq.views.MyScrollView;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.news.INews81View;
import com.sellalia.news.NewsDetailActivity;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsResponse;
import com.sellalia.news.NewsTitleBean;
import com.sellalia.news.NewsTitlesActivity;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqDataUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class 描述: 分时Fragment
 */
public class TrendFragment extends BaseFragment implements View.OnClickListener, INews81View, IHq_04_48_104_View, IHq46View {

    private TextView tvNowPrice;
    private TextView tvChangeValue;//涨跌
    private TextView tvAmplitude;//涨幅
    /**
     * tvLabel1..6 and tvValue1..6 form six label/value pairs. updateQuoteViews rewrites the labels
     * in its first two branches, and its last branch changes only the values.
     */
    private TextView tvLabel1;
    private TextView tvValue1;
    private TextView tvLabel2;
    private TextView tvValue2;
    private TextView tvLabel3;
    private TextView tvValue3;
    private TextView tvLabel4;
    private TextView tvValue4;
    private TextView tvLabel5;
    private TextView tvValue5;
    private TextView tvLabel6;
    private TextView tvValue6;
    /**
     * Cleared by each what-100 quote. It is set from STD.getQQStatus in the last branch of
     * updateQuoteViews, and by onHq46Bean for CYB stocks.
     */
    private TextView tvStatus;
    private TextView tvStatus3;
    private TextView tvLandscape;
    private static final String TAG = TrendFragment.class.getSimpleName();

    /**
     * Decimal places used for trade prices in the trade list. It stays 2 until a what-100 quote
     * replaces it with stockInfo.priceTimes; what-101 quotes leave it alone.
     */
    private int priceDigits = 2;
    /**
     * Latest quote for the shown security. It is null until a what-100, arg1-10 reply stores it;
     * what-101 replies replace it only when zqdm matches.
     */
    private StockInfo stockInfo;

    private TrendLayout trendView;//股票详情分时
    /**
     * Flipped only by the iv_btn click. updateBuySellVisibility reopens a panel only while this is
     * true, so a panel the user collapsed stays collapsed across quote updates.
     */
    private boolean isPanelShown = true;//买卖盘面板和分笔面板是否显示
    private int mainTextColor;//主题字体颜色
    private RadioGroup rgDetails;//买卖、分笔按钮
    private MyScrollView scrollDetail;
    private ListView listSellBuy;
    /**
     * rigthPanelLayout1 is the panel used when isConfigTrendEnabled is true; rigthPanelLayout is
     * used otherwise. Every show/hide call picks one of them by that flag.
     */
    private LinearLayout rigthPanelLayout1;//右侧面板1
    private LinearLayout rigthPanelLayout;//右侧买卖、分笔模板
    private TextView tvMoreTransaction;
    private CheckBox timeTransactionCheckBox;
    private LinearLayout llDetailsLayout;//买卖盘布局
    private LinearLayout llDetailsItemLayout;//分笔盘布局
    private ListView lvDetailListView;//分笔listview
    /**
     * Replaced with a new adapter on each non-empty updateDetailList call in ListView mode. It is
     * null before that, which the empty-list path checks.
     */
    private QuickAdapter<QQDetailResponse> detailAdapter;
    private LinearLayout llDetailsHeadLayout;
    private RadioButton radioButtonListSellBuy;
    private FrameLayout frameLayout;

    private LinearLayout llShowNewsLayout;//股票相关资讯
    private ListView listViewNews;
    private TextView moreNewsView;
    private ImageView toggleButton;//控制买卖、分笔面板展开收缩按钮
    /**
     * 显示盘前分时布局
     */
    private View layoutBottom;
    private View layoutTitle;
    private ImageView imgBottom;

    /**
     * Set from the fragment arguments by the ARouter injector called at the top of initData. When
     * it is non-empty, it becomes the buy/sell radio button's text and reveals the detail head
     * row.
     */
    public String field = null;
    private Hq_04_48_104_Presenter hq04Presenter;  // 04,48,104行情
    private Hq46Presenter hq46Presenter;
    /**
     * Cached intraday series. handleTrendUpdate patches it in place, and onTrendData draws a
     * longer copy without storing it. onResume, and a quote whose time matches no cached point,
     * set it to null so that a whole series is fetched again.
     */
    private TrendData trendData;


    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trend;
    }

    @Override
    public void initView() {
        tvLandscape.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        rigthPanelLayout.setVisibility(View.GONE);
        rigthPanelLayout1.setVisibility(View.GONE);
        toggleButton.setVisibility(View.GONE);

        ZxStockInfo zxInfo = this.initBase();
        // Markets 1 and 2 set isIndexMarket. In the trade list, this gives volumes one fixed color
        // and compares prices with yesterday instead of ZRJSJ.
        isIndexMarket = zxInfo.market == 1 || zxInfo.market == 2;
        // Markets 18 and 19 hide the news block and never create newsPresenter. That leaves it
        // null, which is why startPresenters and stopPresenters check it.
        if (zxInfo.market == 18 || zxInfo.market == 19) {
            llShowNewsLayout.setVisibility(View.GONE);
        } else {
            newsAdapter = new QuickAdapter<NewsResponse>(context, R.layout.ql_item_listview_news_title2) {
                @Override
                protected void convert(BaseAdapterHelper helper, NewsResponse item) {
                    helper.setText(R.id.tv_label, item.title);
                    helper.setText(R.id.tv_date, item.date);
                }
            };
            listViewNews.setAdapter(newsAdapter);
            listViewNews.setOnItemClickListener(itemClickListener);
            newsPresenter = new NewsPresenter<>(this);
            newsPresenter.registerEventBus();
            newsPresenter.requestTitles();
        }

        // radioCheckListener is attached in initData, so checking this button also shows
        // listSellBuy and hides llDetailsItemLayout.
        radioButtonListSellBuy.setChecked(true);
        // Flips the app-wide isShowPHFS flag and saves it under "show_ph_fs". It then sleeps 100
        // ms on the clicking thread and asks for a whole new series; the arg1-33 branch reads the
        // flag to decide whether to extend that series.
        imgBottom.setOnClickListener(v -> {
            if (QlMobileApp.getInstance().isShowPHFS) {
                QlMobileApp.getInstance().isShowPHFS = false;
                SPUtils.getInstance(context).putBoolean("show_ph_fs", false);
                imgBottom.setImageDrawable(context.getResources().getDrawable(R.mipmap.rbtn_off));
            } else {
                QlMobileApp.getInstance().isShowPHFS = true;
                SPUtils.getInstance(context).putBoolean("show_ph_fs", true);
                imgBottom.setImageDrawable(context.getResources().getDrawable(R.mipmap.rbtn_on));
            }
            try {
                Thread.sleep(100);
                this.requestTrendData();
            } catch (InterruptedException e) {
                L.e(e.getMessage());
                Thread.currentThread().interrupt();// 重新设置中断标志位
            }
        });
        // Created once here, but they only talk to the bus after startPresenters. This fragment
        // implements both view interfaces, so the results come back through onTrendData, onError
        // and onHq46Bean.
        hq04Presenter = new Hq_04_48_104_Presenter(this, null);
        hq46Presenter = new Hq46Presenter(this, null);
    }

    @Override
    public void initData() {
        // Injection runs before the view lookups so that field is already set when the button-text
        // check below reads it.
        ARouter.getInstance().inject(this);
        trendView = rootView.findViewById(R.id.trendView);
        tvNowPrice = rootView.findViewById(R.id.tv_nowPrice);
        tvChangeValue = rootView.findViewById(R.id.tv_zd);
        tvAmplitude = rootView.findViewById(R.id.tv_zf);
        tvLabel1 = rootView.findViewById(R.id.tv_name1);
        tvValue1 = rootView.findViewById(R.id.tv_value1);
        tvLabel2 = rootView.findViewById(R.id.tv_name2);
        tvValue2 = rootView.findViewById(R.id.tv_value2);
        tvLabel3 = rootView.findViewById(R.id.tv_name3);
        tvValue3 = rootView.findViewById(R.id.tv_value3);
        tvLabel4 = rootView.findViewById(R.id.tv_name4);
        tvValue4 = rootView.findViewById(R.id.tv_value4);
        tvLabel5 = rootView.findViewById(R.id.tv_name5);
        tvValue5 = rootView.findViewById(R.id.tv_value5);
        tvLabel6 = rootView.findViewById(R.id.tv_name6);
        tvValue6 = rootView.findViewById(R.id.tv_value6);
        tvStatus = rootView.findViewById(R.id.tv_status);
        tvStatus3 = rootView.findViewById(R.id.tv_status3);
        tvLandscape = rootView.findViewById(R.id.tv_Landscape);
        // The theme text color is read once per initData, and every row built later reuses this
        // value.
        mainTextColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        rgDetails = rootView.findViewById(R.id.rg_details);
        scrollDetail = rootView.findViewById(R.id.scroll_detail);
        listSellBuy = rootView.findViewById(R.id.lv_bs);
        llDetailsLayout = rootView.findViewById(R.id.ll_bs);
        timeTransactionCheckBox = rootView.findViewById(R.id.checkbox_time_transaction);
        llDetailsItemLayout = rootView.findViewById(R.id.ll_detailed);
        llDetailsHeadLayout = rootView.findViewById(R.id.ll_detail_head);
        lvDetailListView = rootView.findViewById(R.id.lv_detail);
        llDetailLayout = rootView.findViewById(R.id.ll_detail);
        rigthPanelLayout = rootView.findViewById(R.id.ll_rigth);
        rigthPanelLayout1 = rootView.findViewById(R.id.ll_rigth1);
        tvMoreTransaction = rootView.findViewById(R.id.tv_more_transaction);
        LinearLayout layout_trendView = rootView.findViewById(R.id.ll_trendView);
        frameLayout = rootView.findViewById(R.id.fl_content);
        toggleButton = rootView.findViewById(R.id.iv_btn);
        radioButtonListSellBuy = rootView.findViewById(R.id.rb_buysell);
        //买卖按钮名称动态设置
        if (!TextUtils.isEmpty(field)) {
            L.e(TAG, "field: " + field);
            radioButtonListSellBuy.setText(field);
            llDetailsHeadLayout.setVisibility(View.VISIBLE);
        }

        RadioButton rbDetails = rootView.findViewById(R.id.rb_detail);
        rgDetails.setOnCheckedChangeListener(radioCheckListener);
        llShowNewsLayout = rootView.findViewById(R.id.ll_news);
        listViewNews = rootView.findViewById(R.id.lv_news);
        moreNewsView = rootView.findViewById(R.id.tv_more);
        layoutBottom = rootView.findViewById(R.id.rl_show_ph);//盘前分时
        layoutTitle = rootView.findViewById(R.id.rl_title); //买卖和分笔
        imgBottom = rootView.findViewById(R.id.iv_show_ph);

        moreNewsView.setOnClickListener(titleClickListener);
        // The checkbox picks two-level or five-level depth: when it changes, checkChangeListener
        // rebuilds the rows from the stored stockInfo.
        timeTransactionCheckBox.setOnCheckedChangeListener(checkChangeListener);
        tvMoreTransaction.setOnClickListener(this);
        // Clicking the trade area only flips timeTransactionCheckBox, so it has the same effect as
        // tapping the checkbox itself.
        llDetailLayout.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            SubMainActivity activity = (SubMainActivity) getActivity();
            L.d(TAG, "checkId:" + activity.checkedId);
            if (activity.checkedId == 2 && !activity.drawerOpen && !isHidden()) {
                requestRealtimeQuote();
                requestQqDetail();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_Landscape) {
            //跳转横屏页面
            Intent intent = new Intent(context, LandscapeActivity.class);
            Bundle bundle = new Bundle();
            // The landscape screen gets market and zqdm from the stored selection, not from
            // stockInfo, inside a nested bundle under "bundle".
            ZxStockInfo zxinfo = this.initBase();
            bundle.putByte("market", zxinfo.market);
            bundle.putString("zqdm", zxinfo.zqdm);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        } else if (i == R.id.iv_btn) {
            // Collapses or expands whichever panel isConfigTrendEnabled selects, and swaps the
            // arrow icon to match.
            if (isPanelShown) {
                isPanelShown = false;
                if (isConfigTrendEnabled()) {
                    rigthPanelLayout1.setVisibility(View.GONE);
                } else {
                    rigthPanelLayout.setVisibility(View.GONE);
                }
                toggleButton.setImageResource(R.mipmap.ql_btn_trend_left);
            } else {
                isPanelShown = true;
                if (isConfigTrendEnabled()) {
                    rigthPanelLayout1.setVisibility(View.VISIBLE);
                } else {
                    rigthPanelLayout.setVisibility(View.VISIBLE);
                }
                toggleButton.setImageResource(R.mipmap.ql_btn_trend_right);
            }
        } else if (i == R.id.tv_more_transaction) {
            // Other pages pick this event up from the default EventBus; this fragment does not
            // handle it itself.
            PageEvent event = new PageEvent(2, 0);
            EventBus.getDefault().post(event);
        } else if (i == R.id.ll_detail) {
            timeTransactionCheckBox.setChecked(!timeTransactionCheckBox.isChecked());
        }

    }

    private boolean isConfigTrendEnabled() {
        // When true, depth and trades are inflated row by row into llDetailsLayout and
        // llDetailLayout, with rigthPanelLayout1 as the panel. When false, they go to the
        // ListViews listSellBuy and lvDetailListView, with rigthPanelLayout as the panel.
        return app.mConfigInfo.isShowNewFiveAndDetail() && app.mConfigInfo.isShowNewFiveAndDetail();
    }

    final private RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only listSellBuy and llDetailsItemLayout are switched here; llDetailsLayout, used in
            // config mode, is never hidden by this listener.
            if (checkedId == R.id.rb_buysell) {//买卖
                listSellBuy.setVisibility(View.VISIBLE);
                llDetailsItemLayout.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_detail) {//分笔
                listSellBuy.setVisibility(View.GONE);
                llDetailsItemLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            // The list has no header, so the clicked position indexes newsAdapter directly; the
            // item's code is passed as "bh_name".
            NewsResponse newsResponse = newsAdapter.getItem(position);
            intent.putExtra("bh_name", newsResponse.code);
            startActivity(intent);
        }
    };


    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uses the last stored stockInfo, so toggling before any quote has arrived passes null
            // to the KcbCybUtil loaders.
            updateBuySellDepth(stockInfo, isChecked);
        }
    };


    /**
     * 资讯更多 标题点击监听
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), NewsTitlesActivity.class));
        }
    };


    /**
     * eventbus接受事件调用
     *
     * @param response
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent response) {

        response.getType();
        int subHqType = response.getResult();
        int arg1 = response.getArg1();
        int arg2 = response.getArg2();
        if (arg1 == 33) {
            if (arg2 == 145) {
                Message msg = new Message();
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = response.getObj();
                msg.what = subHqType;
                // Called directly rather than through mainHandler, so it runs at once on the main
                // thread that this subscription is delivered on.
                dispatchMessage(msg);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startPresenters();
            requestRealtimeQuote();
            requestQqDetail();
        } else {
            stopPresenters();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPresenters();
    }

    @Override
    public void onResume() {
        super.onResume();
        SubMainActivity activity = (SubMainActivity) getActivity();
        L.d(TAG, "checkId:" + activity.checkedId);
        if (activity.checkedId == 2 && !activity.drawerOpen && !isHidden()) {
            trendData = null;
            minuteExtended = false;
            startPresenters();
            requestRealtimeQuote();
            requestQqDetail();
        }
    }

    /**
     * 注册
     */
    private void startPresenters() {
        if (newsPresenter != null) {
            newsPresenter.registerEventBus();
        }
        // Both presenters are created in initView, so unlike newsPresenter they are not
        // null-checked here.
        hq04Presenter.registerBus();
        hq46Presenter.registerBus();
    }

    /**
     * 注销
     */
    private void stopPresenters() {
        if (newsPresenter != null) {
            newsPresenter.unregisterEventBus();
        }
        if (hq46Presenter != null) {
            hq46Presenter.release();
        }
        if (hq04Presenter != null) {
            hq04Presenter.release();
        }
    }

    /**
     * Attached to every request made here. dispatchMessage drops replies whose pageId or pagerId
     * differs, so replies tagged for another page sharing mHqNet are ignored.
     */
    int pageId = 101;
    /**
     * Set when a trend reply triggers requestHq04Data. While it is set and the cached series holds
     * 241 points, handleTrendUpdate asks for the extra series instead of patching.
     */
    private boolean minuteExtended = false;

    private void requestRealtimeQuote() {
        // Each request first points the shared mHqNet at mainHandler, so the reply comes here.
        // Nothing is sent when app or mHqNet is null.
        ZxStockInfo zxStockInfo = initBase();
        if (zxStockInfo == null) return;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet, zxStockInfo.market, zxStockInfo.zqdm, pageId);
        }
    }

    private void requestQqDetail() {
        ZxStockInfo zxStockInfo = initBase();
        if (zxStockInfo == null) return;
        QQDetailBean detailBean = new QQDetailBean();
        detailBean.code = zxStockInfo.zqdm;
        detailBean.market = zxStockInfo.market;
        // requestLen is fixed at 50 for every trade request; the reply goes to the arg1-14 branch
        // of dispatchMessage.
        detailBean.requestLen = (short) 50;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestQQDetail(app.mHqNet, detailBean, pageId);
        }
    }

    /**
     * 请求分时数据
     */
    private void requestTrendData() {
        ZxStockInfo zxStockInfo = initBase();
        if (zxStockInfo == null) return;
        TrendBean trendBean = new TrendBean();
        trendBean.code = zxStockInfo.zqdm;
        trendBean.market = zxStockInfo.market;
        // A startTime of 0 asks for the series from its start. The arg1-33 branch then replaces
        // trendData with the reply as a whole.
        trendBean.startTime = 0;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestTrend(app.mHqNet, trendBean, pageId);
        }
    }

    /**
     * 请求46通道
     */
    private void requestHq46() {
        // Only CYB stocks query hq46Presenter, and this matches the CYB-only check in onHq46Bean.
        if (stockInfo != null && KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            hq46Presenter.requestByCode(stockInfo.zqdm, stockInfo.market);
        }
    }

    /**
     * 控制布局显示
     */
    private void updateLayoutVisibility() {
        // layoutTitle is shown first and hidden only when the stock is neither KCB, CYB, nor in a
        // market that HqUtil.isQq accepts. dispatchMessage calls this after
        // updateBuySellVisibility, so for KCB and CYB this GONE on the toggle overrides the
        // VISIBLE set there.
        layoutTitle.setVisibility(View.VISIBLE);
        if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)
                || KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            toggleButton.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.VISIBLE);
            // The switch image is re-synced from the shared isShowPHFS flag on every quote, so it
            // follows changes made elsewhere.
            if (QlMobileApp.getInstance().isShowPHFS) {
                imgBottom.setImageDrawable(context.getResources().getDrawable(R.mipmap.rbtn_on));
            } else {
                imgBottom.setImageDrawable(context.getResources().getDrawable(R.mipmap.rbtn_off));
            }
        } else {
            if (HqUtil.isQq(stockInfo.market)) {
                toggleButton.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.GONE);
            } else {
                layoutTitle.setVisibility(View.GONE);
            }
        }

    }

    public ZxStockInfo initBase() {
        // Parses again on every call and returns a new object each time. A missing or empty string
        // gives a fresh ZxStockInfo instead of null.
        String json = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json)) return new ZxStockInfo();
        Gson gson = new Gson();
        return gson.fromJson(json, ZxStockInfo.class);
    }

    private boolean isIndexMarket = false;

    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // The what-101 and what-100 quote branches do nearly the same work. what 101 also requires
        // zqdm to match the stored stockInfo, and it neither clears tvStatus nor updates
        // priceDigits.
        switch (msg.what) {
            case 101:
                if (msg.arg1 == 10
                        && msg.obj instanceof StockInfo) {
                    StockInfo rspStockInfo = (StockInfo) msg.obj;
                    // A pageId mismatch returns from the whole method, not just the case.
                    if (rspStockInfo.pageId != pageId) return;
                    if (TextUtils.equals(stockInfo.zqdm, rspStockInfo.zqdm)) {
                        stockInfo = rspStockInfo;
                        updateQuoteViews(stockInfo);
                        trendView.setRealStock(stockInfo);
                        handleTrendUpdate(stockInfo);
                        updateBuySellVisibility(stockInfo);
                        updateLayoutVisibility();
                        // Every quote reply re-requests trades and, for CYB, hq46. The trade reply
                        // lands in the arg1-14 branch and does not request a quote, so this does
                        // not loop.
                        requestQqDetail();

                        requestHq46();
                    }
                }
                break;
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId != pageId) return;
                        this.stockInfo = stockInfo;
                        tvStatus.setText("");
                        updateQuoteViews(this.stockInfo);
                        // From this point, trade prices use the quote's priceTimes as their
                        // decimal places.
                        priceDigits = this.stockInfo.priceTimes;
                        trendView.setRealStock(this.stockInfo);
                        updateBuySellVisibility(this.stockInfo);
                        updateLayoutVisibility();
                        handleTrendUpdate(this.stockInfo);
                        requestQqDetail();

                        requestHq46();
                    }
                } else if (msg.arg1 == 14) {
                    if (msg.obj instanceof QQDetailList) {
                        QQDetailList detailList = (QQDetailList) msg.obj;
                        if (detailList.pagerId != pageId) return;
                        updateDetailList(detailList.qqDetails);
                    }
                } else if (msg.arg1 == 33) {
                    if (msg.obj instanceof TrendData) {
                        TrendData trendData = (TrendData) msg.obj;
                        if (trendData.pageId != pageId) return;
                        // These flags are computed before minuteCount is changed. Extension
                        // happens only for KCB or CYB, with isShowPHFS on, and when
                        // KcbCybStatusUtil reports either status as past its auction window at
                        // hqtime.
                        boolean isKCB = KcbCybUtil.isKCB(this.stockInfo.market, this.stockInfo.zqlb);
                        boolean isCYB = KcbCybUtil.isCYB(this.stockInfo.market, this.stockInfo.zqlb);
                        boolean isAfterKcbStatus = KcbCybStatusUtil.isAfterAuctionWindow(this.stockInfo.hqtime, this.stockInfo.kcbStatus);
                        boolean isAfterCybStatus = KcbCybStatusUtil.isAfterAuctionWindow(this.stockInfo.hqtime, this.stockInfo.cybStatus);
                        // minuteCount is reset to 241 and pushed to trendView before the series is
                        // drawn. Only when extension applies is it raised to 266 and pushed again,
                        // and then the extra series is requested for onTrendData to append.
                        this.stockInfo.minuteCount = 241;
                        trendView.setRealStock(this.stockInfo);
                        updateTrendChart(trendData);
                        // handleTrendUpdate reposts the cached object itself, so this usually
                        // stores the same instance. Each patched update that still meets the
                        // extension test calls requestHq04Data again.
                        this.trendData = trendData;
                        if ((isKCB || isCYB) && QlMobileApp.getInstance().isShowPHFS && (isAfterKcbStatus || isAfterCybStatus)) {
                            minuteExtended = true;
                            this.stockInfo.minuteCount = 266;
                            trendView.setRealStock(this.stockInfo);
                            requestHq04Data(this.stockInfo);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 控制buysell显示
     *
     * @param stockInfo
     */
    private void updateBuySellVisibility(StockInfo stockInfo) {
        // A stock with zqlb 1 gets no depth rows and no toggle button, and its panel is left as it
        // was.
        if (stockInfo.zqlb != 1) {
            if (isPanelShown) {
                if (isConfigTrendEnabled()) {
                    rigthPanelLayout1.setVisibility(View.VISIBLE);
                } else {
                    rigthPanelLayout.setVisibility(View.VISIBLE);
                }
            }
            toggleButton.setVisibility(View.VISIBLE);
            updateFiveBuySell(stockInfo);
        }
    }

    private void updateTrendChart(TrendData trendData) {
        // The market comes from the stored selection, not from trendData, so both drawing paths
        // pass the same market.
        ZxStockInfo zxInfo = this.initBase();
        if (zxInfo == null) return;
        trendView.setTrendData(trendData, zxInfo.market);
    }


    private QuickAdapter<NewsResponse> newsAdapter = null;
    private NewsPresenter<TrendFragment> newsPresenter = null;


    /**
     * 设置字体大小(sp)
     */
    private void setTextSizeSp(TextView textView, int sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * 五档买卖或者二档盘面数据更新
     *
     * @param stockInfo
     */
    private void updateFiveBuySell(final StockInfo stockInfo) {
        // In config mode the checkbox state picks two or five levels, and rows are inflated.
        // Otherwise a new five-level ListView adapter is built on each call.
        if (isConfigTrendEnabled()) {
            updateBuySellDepth(stockInfo, timeTransactionCheckBox.isChecked());
            return;
        }
        final List<SingleBuySellInfo> buySellList = KcbCybUtil.loadFiveDatas(this.context, stockInfo, true);
        QuickAdapter<SingleBuySellInfo> sellInfoAdapter = new QuickAdapter<SingleBuySellInfo>(this.context, R.layout.ql_trend_list_item, buySellList) {
            @Override
            public void convert(BaseAdapterHelper helper, SingleBuySellInfo item) {
                float dpheigth = DensityUtils.dp2px(TrendFragment.this.context, 4);
                // Rows share the frame height, less 4 dp, over size-1 slots. For example, a 400 px
                // frame, 12 px for 4 dp and 11 items give 388/10 = 38.8, then (int)38.3 = 38, then
                // 36 px per row. The separator row at position 5 gets 36/3 = 12 px.
                double height = (frameLayout.getHeight() - dpheigth) * 1.0f / (buySellList.size() - 1);
                int dptemp = (int) (height - 0.5);
                int dp = dptemp - 2;
                // Position 5 is drawn as a separator only, with all three text views hidden.
                if (helper.getPosition() == 5) {
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, dp / 3);
                    helper.getConvertView().setLayoutParams(params);
                    helper.setVisible(R.id.divider, true);
                    helper.setVisible(R.id.tv_item_sub_sell, false);
                    helper.setVisible(R.id.tv_item_sub_num, false);
                    helper.setVisible(R.id.tv_item_sub_dj, false);
                } else {
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, dp);
                    helper.getConvertView().setLayoutParams(params);
                    helper.setTextAndSize(R.id.tv_item_sub_sell, item.key, 12);
                    TextView tvItemSubNum = helper.getView(R.id.tv_item_sub_num);
                    setTextSizeSp(tvItemSubNum, 11);
                    tvItemSubNum.setText((item.value == null) ? "---" : item.value.stockItem);
                    if (item.value != null) {
                        tvItemSubNum.setTextColor(item.value.colorId);
                    }
                    TextView textView = helper.getView(R.id.tv_item_sub_dj);
                    // A value2 of "0" shows "----" in gray, a non-empty value shows in blue, and
                    // an empty value2 leaves the view's text and color unchanged.
                    if ("0".equals(item.value2)) {
                        helper.setTextAndSize(R.id.tv_item_sub_dj, "----", 12);
                        textView.setTextColor(Color.GRAY);
                    } else if (!TextUtils.isEmpty(item.value2)) {
                        helper.setTextAndSize(R.id.tv_item_sub_dj, item.value2, 12);
                        textView.setTextColor(TrendFragment.this.context.getResources().getColor(R.color.text_blue_1));
                    }
                    helper.setTextColor(R.id.tv_item_sub_sell, mainTextColor);
                }
            }
        };

        listSellBuy.setAdapter(sellInfoAdapter);
    }

    /**
     * 更新行情
     *
     * @param stockInfo
     */
    private void updateQuoteViews(StockInfo stockInfo) {
        // Labels are chosen from the stored selection's market: 1, 2 or 43, otherwise
        // HqUtil.isQqZsType on zqlb, otherwise the last branch. preClose, used for colors, is
        // chosen from stockInfo.market.
        if (this.getActivity() == null || stockInfo == null) {
            return;
        }

        ZxStockInfo zxInfo = this.initBase();
        byte market;
        if (zxInfo != null) {
            market = zxInfo.market;
        } else {
            // The fallback of 1 sends a null selection down the first label branch.
            market = 1;
        }

        int preClose;
        // In isQq markets, isQqZsType types compare against yesterday and other types against
        // ZRJSJ; all other markets compare against yesterday.
        if (HqUtil.isQq(stockInfo.market)) {
            if (HqUtil.isQqZsType(stockInfo.zqlb)) {
                preClose = stockInfo.yesterday;
            } else {
                preClose = stockInfo.ZRJSJ;
            }
        } else {
            preClose = stockInfo.yesterday;
        }

        StockItemData colorText = STD.getStockItemByPrice(this.context, stockInfo.now, preClose, stockInfo.priceTimes, stockInfo.priceTimes);
        tvNowPrice.setText(colorText.stockItem);
        tvNowPrice.setTextColor(colorText.colorId);
        // A compareFlag of -2 gets the down icon and 0 the up icon. Any other value keeps whatever
        // icon was set before.
        switch (colorText.compareFlag) {
            case -2:
                tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
            case 0:
                tvNowPrice.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
        }
        StockItemData changeVal = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
        tvChangeValue.setText(changeVal.stockItem);
        tvChangeValue.setTextColor(changeVal.colorId);

        // zf is always formatted to 2 decimals, whatever priceTimes is, and gets a "%" suffix.
        StockItemData changePec = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
        tvAmplitude.setText(changePec.stockItem + "%");
        tvAmplitude.setTextColor(changePec.colorId);
        if (market == 1 || market == 2 || market == 43) {
            tvLabel1.setText("总量");
            String totalStr = CommonUtils.limitStringWidth(stockInfo.volume, stockInfo.VOLUNIT.shortValue());
            tvValue1.setText(totalStr);
            tvValue1.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvLabel2.setText("量比");
            tvValue2.setText(NumConverter.Int2Decimal(stockInfo.lb, 4, 4));

            tvLabel3.setText("最高");
            tvValue3.setText(NumConverter.Int2Decimal((float) stockInfo.high, stockInfo.priceTimes, stockInfo.priceTimes));
            StockItemData highItemPrice = STD.getStockItemByPrice(this.context, stockInfo.high, preClose, stockInfo.priceTimes, stockInfo.priceTimes);
            tvValue3.setText(highItemPrice.stockItem);
            tvValue3.setTextColor(highItemPrice.colorId);

            tvLabel4.setText("金额");
            String amountStr = CommonUtils.limitStringWidth(stockInfo.amount, 100);
            tvValue4.setText(amountStr);

            tvLabel5.setText("换手");
            // When the quote's hsl is 0, the turnover is computed from volume and ltgb; otherwise
            // hsl is formatted with priceTimes decimals.
            if (stockInfo.hsl == 0) {
                tvValue5.setText(StockUtils.getHSL(stockInfo.volume, stockInfo.ltgb));
            } else {
                tvValue5.setText(NumConverter.Int2Decimal((float) stockInfo.hsl, stockInfo.priceTimes, stockInfo.priceTimes) + "%");
            }

            tvLabel6.setText("最低");
            StockItemData lowItemPrice = STD.getStockItemByPrice(this.context, stockInfo.low, preClose, stockInfo.priceTimes, stockInfo.priceTimes);
            tvValue6.setText(lowItemPrice.stockItem);
            tvValue6.setTextColor(lowItemPrice.colorId);
        } else if (HqUtil.isQqZsType(stockInfo.zqlb)) {
            tvLabel1.setText("金额");
            String amountStr = CommonUtils.limitStringWidth(stockInfo.amount, 100);
            tvValue1.setText(amountStr);

            tvLabel2.setText("持仓");
            // cc, like volume below, is divided by VOLUNIT before display.
            tvValue2.setText(String.valueOf(stockInfo.cc / stockInfo.VOLUNIT.shortValue()));
            tvValue2.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvLabel3.setText("最高");
            tvValue3.setText(NumConverter.Int2Decimal((float) stockInfo.high, stockInfo.priceTimes, stockInfo.priceTimes));

            tvLabel4.setText("仓差");
            tvValue4.setText(String.valueOf(stockInfo.cc - stockInfo.zrcc));
            tvValue4.setTextColor(getResources().getColor(R.color.ql_text_main));

            tvLabel5.setText("总量");
            String totalStr = CommonUtils.limitStringWidth(stockInfo.volume, stockInfo.VOLUNIT.shortValue()); //VOLUNIT 是单位
            tvValue5.setText(totalStr);
            tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvLabel6.setText("最低");
            StockItemData lowItemPrice = STD.getStockItemByPrice(this.context, stockInfo.low, preClose, stockInfo.priceTimes, stockInfo.priceTimes);
            tvValue6.setText(lowItemPrice.stockItem);
            tvValue6.setTextColor(getResources().getColor(R.color.ql_text_main));
        } else {
            tvValue1.setText(NumConverter.Int2Decimal(stockInfo.yb, 2, 2));
            tvValue1.setTextColor(mainTextColor);

            tvValue2.setText(String.valueOf(stockInfo.cc / stockInfo.VOLUNIT.shortValue()));
            tvValue2.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvValue3.setText(NumConverter.Int2Decimal((float) stockInfo.llPrice, stockInfo.priceTimes, stockInfo.priceTimes));
            tvValue3.setTextColor(mainTextColor);

            tvValue4.setText(NumConverter.Int2Decimal(stockInfo.yjl, 2, 2));
            if (stockInfo.yjl > 0) {
                tvValue4.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stockInfo.yjl < 0) {
                tvValue4.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                tvValue4.setTextColor(mainTextColor);
            }

            tvValue5.setText(String.valueOf(
                    stockInfo.volume / stockInfo.VOLUNIT.shortValue()));
            tvValue5.setTextColor(getResources().getColor(R.color.ql_yellow));

            tvValue6.setText(NumConverter.Int2Decimal(stockInfo.xsd, 2, 2) + "%");
            if (stockInfo.xsd > 0) {
                tvValue6.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stockInfo.xsd < 0) {
                tvValue6.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                tvValue6.setTextColor(mainTextColor);
            }

            tvStatus.setText(STD.getQQStatus(stockInfo.market, stockInfo.status));
            tvStatus3.setText(STD.getQQStatus3(stockInfo.market, stockInfo.status));
        }
    }


    /**
     * 分笔动态添加view
     */
    private LinearLayout llDetailLayout;

    /**
     * 更新分笔
     *
     * @param details
     */
    private void updateDetailList(final List<QQDetailResponse> details) {
        // In an empty reply, the inflated rows are cleared and any existing adapter is given the
        // same empty input before returning.
        List<QQDetailResponse> detailsClone = new ArrayList<>();
        if (details == null || details.isEmpty()) {
            llDetailLayout.removeAllViews();
            if (detailAdapter != null) {
                detailAdapter.replaceData(details);
                detailAdapter.notifyDataSetChanged();
            }
            return;
        }
        //clone对象,防止多次赋值
        for (QQDetailResponse item : details) {
            detailsClone.add(item.clone());
        }
        //初始化时间和价格总和
        int timeSum = 0;
        int priceSum = 0;
        //计算时间和价格叠加后的值
        for (QQDetailResponse item : detailsClone) {
            timeSum += item.timeHms;
            priceSum += item.price;
            item.timeHms = timeSum;
            item.price = priceSum;
        }
        if (isConfigTrendEnabled()) {
            llDetailLayout.removeAllViews();
            //创建动态view
            for (int i = 0; i < detailsClone.size(); i++) {
                QQDetailResponse item = detailsClone.get(i);
                // A null item ends the loop, so no rows after it are drawn.
                if (item == null) break;
                View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ql_trend_list_item1, null);
                ViewHolder holder = new ViewHolder();
                RelativeLayout rlLst = convertView.findViewById(R.id.rl_sub_lst);
                holder.tvItemSubSell = convertView.findViewById(R.id.tv_item_sub_sell);
                holder.tvItemSubNum = convertView.findViewById(R.id.tv_item_sub_num);
                holder.tvItemSubDj = convertView.findViewById(R.id.tv_item_sub_dj);
                holder.divider = convertView.findViewById(R.id.divider);
                String detailTimeStr = "";
                // isPush picks the formatter for the summed timeHms: DateUtils.timeToString for
                // pushed trades, secToTime otherwise.
                if (item.isPush) {
                    detailTimeStr = DateUtils.timeToString(item.timeHms);
                } else {
                    detailTimeStr = DateUtils.secToTime(item.timeHms);
                }
                //分笔时间
                holder.tvItemSubSell.setText(detailTimeStr);
                //分笔成交价
                holder.tvItemSubNum.setText(NumConverter.Int2Decimal((float) item.price, priceDigits, priceDigits));
                //分笔成交量
                holder.tvItemSubDj.setText("" + item.realVol);
                if (isIndexMarket) {
                    holder.tvItemSubDj.setTextColor(this.getResources().getColor(R.color.ql_detail_title_text));
                } else {
                    //分笔方向
                    if (item.flag == (byte) 0) {
                        holder.tvItemSubDj.setTextColor(this.getResources().getColor(R.color.ql_price_up));
                    } else if (item.flag == 1) {
                        holder.tvItemSubDj.setTextColor(this.getResources().getColor(R.color.ql_price_down));
                    } else {//默认
                        holder.tvItemSubDj.setTextColor(mainTextColor);
                    }
                }
                int preClose;
                //昨收
                if (isIndexMarket) {
                    preClose = stockInfo.yesterday;
                } else {
                    preClose = stockInfo.ZRJSJ;
                }
                //分笔成交价颜色
                int amountTextIdColor;
                if (item.price > preClose) {
                    amountTextIdColor = this.getResources().getColor(R.color.ql_price_up);
                } else if (item.price < preClose) {
                    amountTextIdColor = this.getResources().getColor(R.color.ql_price_down);
                } else {
                    amountTextIdColor = mainTextColor;
                }
                holder.tvItemSubNum.setTextColor(amountTextIdColor);
                //分笔时间字体
                holder.tvItemSubSell.setTextColor(mainTextColor);
                setTextSizeSp(holder.tvItemSubSell, 9);
                setTextSizeSp(holder.tvItemSubNum, 9);
                setTextSizeSp(holder.tvItemSubDj, 9);
                llDetailLayout.addView(convertView);
            }
            // The scroll is posted, so it runs after the new rows have been added and laid out.
            scrollToBottom();
        } else {
            //初始化适配器
            detailAdapter = new QuickAdapter<QQDetailResponse>(this.context, R.layout.ql_trend_list_item, detailsClone) {
                @Override
                public void convert(BaseAdapterHelper helper, QQDetailResponse item) {
                    // Height is the frame split over up to 10 rows. A 300 px frame with 4 trades
                    // gives 75.0, then (int)74.5 = 74, then 72 px. With 25 trades it is capped at
                    // 10: 30.0, then 29, then 27 px.
                    int min = Math.min(details.size(), 10);
                    double height = frameLayout.getHeight() * 1.0f / min;
                    int itemHeight = (int) (height - 0.5) - 2;
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, itemHeight);
                    helper.getConvertView().setLayoutParams(params);
                    String detailTimeStr = "";
                    if (item.isPush) {
                        detailTimeStr = DateUtils.timeToString(item.timeHms);
                    } else {
                        detailTimeStr = DateUtils.secToTime(item.timeHms);
                    }
                    //分笔时间
                    helper.setTextWithSize(R.id.tv_item_sub_sell, detailTimeStr);
                    //分笔价格
                    helper.setTextWithSize(R.id.tv_item_sub_num, NumConverter.Int2Decimal(item.price, priceDigits, priceDigits));
                    //分笔成交量
                    helper.setTextWithSize(R.id.tv_item_sub_dj, "" + item.realVol);
                    if (isIndexMarket) {
                        helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_detail_title_text));
                    } else {
                        //分笔方向
                        if (item.flag == (byte) 0) {
                            helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_up));
                        } else if (item.flag == 1) {
                            helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_down));
                        } else {//默认
                            helper.setTextColor(R.id.tv_item_sub_dj, mainTextColor);
                        }
                    }
                    int preClose;
                    //昨收
                    if (isIndexMarket) {
                        preClose = stockInfo.yesterday;
                    } else {
                        preClose = stockInfo.ZRJSJ;
                    }
                    //分笔成交价颜色
                    int amountTextIdColor;
                    if (item.price > preClose) {
                        amountTextIdColor = getResources().getColor(R.color.ql_price_up);
                    } else if (item.price < preClose) {
                        amountTextIdColor = getResources().getColor(R.color.ql_price_down);
                    } else {
                        amountTextIdColor = mainTextColor;
                    }
                    //分笔价格、时间颜色
                    helper.setTextColor(R.id.tv_item_sub_num, amountTextIdColor);
                    helper.setTextColor(R.id.tv_item_sub_sell, mainTextColor);
                }
            };
            lvDetailListView.setAdapter(detailAdapter);

        }
    }

    @Override
    public NewsTitleBean getTitleBean() {
        // Type 2 is sent with the stored selection's market and zqdm on every news request.
        ZxStockInfo zxInfo = initBase();
        if (zxInfo == null) {
            return null;
        }
        NewsTitleBean titleBean = new NewsTitleBean();
        titleBean.market = zxInfo.market;
        titleBean.code = zxInfo.zqdm;
        titleBean.type = 2;
        return titleBean;
    }

    @Override
    public void showNewsTitles(List<NewsResponse> data) {
        // An empty result hides the whole news block; this method never makes it visible again.
        if (data == null || data.size() == 0) {
            llShowNewsLayout.setVisibility(View.GONE);
        } else {
            moreNewsView.setVisibility(View.VISIBLE);
            newsAdapter.replaceData(data);
        }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Code 4 replays onResume while the fragment is visible, which also drops the cached
        // series.
        if (!isHidden() && event.getCode() == 4) {
            onResume();
        }
    }


    /**
     * Holds the four views of one inflated row while it is filled in. It is not stored on the row,
     * so each row needs fresh findViewById calls.
     */
    class ViewHolder {
        TextView tvItemSubSell;
        TextView tvItemSubNum;
        TextView tvItemSubDj;
        View divider;
    }

    @Override
    public void onError(String errorMessage) {
        L.d("showHq04_48_104Error>>>" + errorMessage);
        updateTrendChart(trendData);
    }

    /**
     * 04通道 48通道查询 回调
     *
     * @param trendData
     */
    @Override
    public void onTrendData(TrendData trendData) {
        // Appends the extra points to a copy of the cached list. Each new point takes the last
        // cached point's sjc and counts up from that point's hqTimeInt plus 5: with hqTimeInt 100
        // and sjc 1, the new points get 106, 107, and so on. Only the combined copy is drawn, so
        // this.trendData keeps its original count, and handleTrendUpdate will request the extra
        // series again while that count is 241.
        if (trendData == null || this.trendData == null) {
            return;
        }
        L.d("showHq04_48_104Info>>>" + trendData.mTrendInfos.size());
        ArrayList<TrendInfo> newInfo = (ArrayList<TrendInfo>) this.trendData.mTrendInfos.clone();
        // If the cached series is empty, nothing is appended and an empty series is drawn.
        if (!newInfo.isEmpty()) {
            //设置时间
            TrendInfo tempInfo = newInfo.get(newInfo.size() - 1);
            int hqTimeInt = tempInfo.hqTimeInt + 5;
            for (TrendInfo info : trendData.mTrendInfos) {
                info.sjc = tempInfo.sjc;
                hqTimeInt = hqTimeInt + info.sjc;
                info.hqTimeInt = hqTimeInt;
                info.hqTime = STD.getTimeSringhhmm(hqTimeInt);
                newInfo.add(info);
            }
        }
        TrendData newData = new TrendData();
        newData.pageId = trendData.pageId;
        newData.zqdm = trendData.zqdm;
        newData.market = trendData.market;
        newData.mTrendInfos = newInfo;
        trendView.setRealStock(this.stockInfo);
        updateTrendChart(newData);
    }

    @Override
    public void onHq46Bean(Hq46Bean bean, boolean isSubHq) {
        // Ignored unless the current stock is CYB, which matches the filter in requestHq46.
        if (!KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            return;
        }
        //设置状态
        tvStatus.setText(CybStatusUtil.getStatusDescription(bean));
    }


    private void handleTrendUpdate(StockInfo rspStockInfo) {
        // With no cached points it fetches a whole series and returns. A quote whose time
        // HqDataUtils.isAvaiable rejects changes nothing.
        if (trendData == null || trendData.mTrendInfos.isEmpty()) {
            requestTrendData();
            return;
        }
        int trendTime = HqDataUtils.getHqTime(rspStockInfo.hqtime);
        if (!HqDataUtils.isAvaiable(trendTime, rspStockInfo)) return;

        if (minuteExtended && trendData.mTrendInfos.size() == 241) {
            requestHq04Data(rspStockInfo);
            return;
        }

        ArrayList<TrendInfo> trendInfos = trendData.mTrendInfos;
        TrendInfo lastTrendInfo = trendInfos.get(trendInfos.size() - 1);
        // The cached last point covers the time just before its hqTimeInt. With a last hqTimeInt
        // of 50, a quote at 49 (or at the end time) updates that point, one at 50 appends a point
        // with hqTimeInt 51, and one at 47 or 52 drops the cache and refetches.
        if (trendTime == lastTrendInfo.hqTimeInt - 1 || HqDataUtils.isEndTime(trendTime, rspStockInfo)) {
            lastTrendInfo.now = rspStockInfo.now;
            lastTrendInfo.average = rspStockInfo.average;
            if (trendData.mTrendInfos.size() == 1) {
                lastTrendInfo.volume = rspStockInfo.volume;
                lastTrendInfo.amount = rspStockInfo.amount;
            } else {
                // Per-point volume and amount are the quote's running totals minus the previous
                // point's totals. For example, totals of 1500 after 1200 give 300; a single-point
                // series takes the totals as they are.
                lastTrendInfo.volume = rspStockInfo.volume - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 2).totalVolume;
                lastTrendInfo.amount = rspStockInfo.amount - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 2).totalAmount;
            }
            lastTrendInfo.totalVolume = rspStockInfo.volume;
            lastTrendInfo.totalAmount = rspStockInfo.amount;
            lastTrendInfo.lb = rspStockInfo.lb;
            lastTrendInfo.ccl = rspStockInfo.cc;
            // The patched series is queued through mainHandler as what 100, arg1 33, so the
            // arg1-33 branch redraws it after this dispatch returns. The series keeps its original
            // pageId, so it passes that branch's filter.
            Message msg = Message.obtain();
            msg.arg1 = 33;
            msg.what = 100;
            msg.obj = trendData;
            mainHandler.sendMessage(msg);
        } else if (trendTime == lastTrendInfo.hqTimeInt) {
            TrendInfo newTrendInfo = new TrendInfo();
            newTrendInfo.now = rspStockInfo.now;
            newTrendInfo.average = rspStockInfo.average;
            if (trendData.mTrendInfos.isEmpty()) {
                newTrendInfo.volume = rspStockInfo.volume;
                newTrendInfo.amount = rspStockInfo.amount;
            } else {
                newTrendInfo.volume = rspStockInfo.volume - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1).totalVolume;
                newTrendInfo.amount = rspStockInfo.amount - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1).totalAmount;
            }
            newTrendInfo.totalVolume = rspStockInfo.volume;
            newTrendInfo.totalAmount = rspStockInfo.amount;
            newTrendInfo.ccl = rspStockInfo.cc;
            newTrendInfo.lb = rspStockInfo.lb;
            // The new point covers trendTime+1, which is why a later quote at that same minute
            // falls into the update branch above.
            newTrendInfo.hqTimeInt = trendTime + 1;
            newTrendInfo.hqTime = STD.getTimeSringhhmm(newTrendInfo.hqTimeInt);
            trendData.mTrendInfos.add(newTrendInfo);
            Message msg = Message.obtain();
            msg.arg1 = 33;
            msg.what = 100;
            msg.obj = trendData;
            mainHandler.sendMessage(msg);
        } else {
            trendData = null;
            requestTrendData();
        }
    }


    private void requestHq04Data(StockInfo rspStockInfo) {
        // Only zqdm is set on the request. CYB stocks use requestTrend, KCB stocks use
        // requestBasicTrend, and any other stock sends nothing.
        TrendBean trendBean = new TrendBean();
        trendBean.code = rspStockInfo.zqdm;
        if (KcbCybUtil.isCYB(rspStockInfo.market, rspStockInfo.zqlb)) {
            hq04Presenter.requestTrend(trendBean);
        } else if (KcbCybUtil.isKCB(rspStockInfo.market, rspStockInfo.zqlb)) {
            hq04Presenter.requestBasicTrend(trendBean);
        }
    }


    /**
     * 更新五档和二档盘面
     *
     * @param stockInfo
     * @param isTwoFS
     */
    private void updateBuySellDepth(final StockInfo stockInfo, boolean isTwoFS) {
        final List<SingleBuySellInfo> buySellList;
        if (isTwoFS) {
            buySellList = KcbCybUtil.loadTwoDatas(this.context, stockInfo, true);
        } else {
            buySellList = KcbCybUtil.loadFiveDatas(this.context, stockInfo, true);
        }
        // Old rows are removed before the empty check, so a null or empty list leaves the depth
        // panel blank.
        llDetailsLayout.removeAllViews();
        if (buySellList == null || buySellList.size() == 0) return;
        // The row at dividerIndex, 1 for two levels and 5 for five, is drawn as a separator
        // instead of data.
        int dividerIndex = isTwoFS ? 1 : 5;

        for (int i = 0; i < buySellList.size(); i++) {
            SingleBuySellInfo item = buySellList.get(i);
            // A null entry stops the loop, so no rows after it are added.
            if (item == null) break;
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ql_trend_list_item1, null);
            ViewHolder holder = new ViewHolder();
            RelativeLayout rlLst = convertView.findViewById(R.id.rl_sub_lst);
            holder.tvItemSubSell = convertView.findViewById(R.id.tv_item_sub_sell);
            holder.tvItemSubNum = convertView.findViewById(R.id.tv_item_sub_num);
            holder.tvItemSubDj = convertView.findViewById(R.id.tv_item_sub_dj);
            holder.divider = convertView.findViewById(R.id.divider);
            if (i == dividerIndex) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.tvItemSubSell.setVisibility(View.GONE);
                holder.tvItemSubNum.setVisibility(View.GONE);
                holder.tvItemSubDj.setVisibility(View.GONE);
            } else {
                holder.tvItemSubSell.setText(item.key);
                holder.tvItemSubNum.setText((item.value == null) ? "---" : item.value.stockItem);
                if (item.value != null) {
                    holder.tvItemSubNum.setTextColor(item.value.colorId);
                }
                if ("0".equals(item.value2)) {
                    holder.tvItemSubDj.setText("----");
                    holder.tvItemSubDj.setTextColor(Color.GRAY);
                } else if (!TextUtils.isEmpty(item.value2)) {
                    holder.tvItemSubDj.setText(item.value2);
                    holder.tvItemSubDj.setTextColor(context.getResources().getColor(R.color.text_blue_1));
                }
                holder.tvItemSubSell.setTextColor(mainTextColor);
            }
            setTextSizeSp(holder.tvItemSubSell, 11);
            setTextSizeSp(holder.tvItemSubNum, 11);
            setTextSizeSp(holder.tvItemSubDj, 11);
            llDetailsLayout.addView(convertView);
        }
        scrollToBottom();
    }

    /**
     * 滚动到底部
     */
    private void scrollToBottom() {
        // new Handler() binds to the calling thread's looper, which here is the main thread.
        // Posting delays the scroll until the added rows are laid out, so scrollDetail lands on
        // the true bottom.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollDetail.fullScroll(MyScrollView.FOCUS_DOWN);
            }
        });
    }


}
