/*
 * Shows one security's quote page and lets the user trade it from the same screen. The security is
 * read from the "hyinfo" preference through getZxStockInfo. Quotes, ticks, intraday and K-line
 * data arrive through presenter callbacks such as onStockInfo, onKLineData and onTrendData, or as
 * messages handled by dispatchMessage with what 100 and a request code in arg1. A tab group
 * switches between the intraday view and K-line periods, and the chosen period is written back to
 * the "k_setingdata" preference. A fast-trade panel fills price and quantity and queries the
 * maximum quantity, then runs risk and confirm dialogs before sending stock orders on mTradegpNet
 * or option orders on mTradeqqNet, and option orders may be split into timed parts. onResume
 * rebuilds headers, tabs, the index strip and indicator pages through refreshAll; onPause and
 * onHiddenChanged release the presenters, and hiding also unregisters the event bus.
 */
package com.sellalia.hq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.CloseFastTradeEvent;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.OpenFastTradeEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.RefreshStockInfoEvent;
import com.sellalia.common.app.TrendScrollEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SecondIndexBean;
import com.sellalia.common.bean.SetTargetIdEvent;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq16Presenter;
import com.sellalia.common.hq.presenter.Hq32Presenter;
import com.sellalia.common.hq.presenter.Hq45Presenter;
import com.sellalia.common.hq.presenter.Hq46Presenter;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.hq.viewipl.IHq16View;
import com.sellalia.common.hq.viewipl.IHq32View;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.hq.viewipl.IHq46View;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.kcbcyb.CybStatusUtil;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.event.Hq14Event;
import com.sellalia.event.ResetStockEvent;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.adapter.DetailAdapter;
import com.sellalia.hq.adapter.TabFragmentAdapter;
import com.sellalia.hq.manager.KLineDataManager;
import com.sellalia.hq.util.FragmentUtils;
import com.sellalia.hq.views.IndexPoupWindow;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.hq.views.MyListview;
import com.sellalia.hq.views.QlgStockHeadView;
import com.sellalia.hq.views.QlgStockKCBHeadView;
import com.sellalia.hq.views.QlgStockStatusHeadView;
import com.sellalia.hq.views.StickyNavLayoutViewpager;
import com.sellalia.hq.views.StockDishPoupWindow;
import com.sellalia.hq.views.StockSubIndicator;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.hq.views.ViewPagerFixed;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.manager.HQmenuAuthManager;
import com.sellalia.manager.StockDictManager;
import com.sellalia.news.INews81View;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsResponse;
import com.sellalia.news.NewsTitleBean;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqDataUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.LongziUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockProcess;
import com.sellalia.utils.StockType;
import com.sellalia.utils.StockTypeUtil;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QLTrendKLineFragment extends BaseFragment implements View.OnClickListener, IHq45View
        , INews81View, IHq_04_48_104_View, IHq46View, IHq10View, IHq32View, IHq16View {

    private static final String TAG = QLTrendKLineFragment.class.getSimpleName();
    private RadioButton tabRadio2;
    /**
     * Skin color read once in initData and applied to the price-level labels whenever
     * addFiveOrTwoDatesView rebuilds the bid/ask rows.
     */
    private int textColorMain;
    private RadioButton tabRadio3;
    /**
     * Computed in updateTabPositions as screenWidth divided by the tab group's child count; the
     * cursor animation multiplies it by a tab index, so with 154 px tabs, slot 2 starts at 308 px.
     */
    private int tabWidth;//每个item宽度
    private RadioButton tabRadio4;
    /**
     * Half of the space left when the 60dp cursor image sits inside one tab. It is applied through
     * the cursor's image matrix and is negative when a tab is narrower than 60dp.
     */
    private int cursorOffset;
    private RadioButton tabRadio5;
    private RadioButton tabRadio6;
    /**
     * Filled by parseRiskInfo from field 27 of the 252 reply, or set to 0 when that field is
     * empty; getRiskMessage compares it with the current price when the quote carries no xsd.
     */
    private double preClose;
    private RadioButton tabRadio7;
    /**
     * True while the scroll position is below the header's bottom edge; kept so TrendScrollEvent
     * is posted only when this state flips, not on every scroll step.
     */
    private boolean stickyStuck;
    /**
     * Field 36 of the 252 reply; any non-zero value makes getRiskMessage add the adjustment risk
     * text.
     */
    private int riskFlag;
    private LinearLayout rightLayout;
    /**
     * Field 41 of the 252 reply, kept from an earlier reply when a later one leaves the field
     * empty; getRiskMessage counts the days until this date.
     */
    private String expiryDate;
    private LinearLayout rightLayout1;
    private Hq_04_48_104_Presenter hq04Presenter;
    private LinearLayout trendContainer;//分时view容器
    private Hq45Presenter hq45Presenter;
    private String contractType;
    private LinearLayout bsLayout;//买卖盘view容器
    private Hq46Presenter hq46Presenter;
    /**
     * Set together with useSelectedHolder when the user picks another holder account in the stock
     * confirm dialog; submitGpOrder uses its gdzh instead of the main account and then clears
     * both.
     */
    private AccountInfo.StockHolderInfo selectedHolderInfo;
    private MyListview detailList;//成交明细容器
    private Hq16Presenter hq16Presenter;
    private boolean useSelectedHolder;
    private CheckBox timeTransactionCheck;
    /**
     * Latest status bean from Hq45Presenter; updateCybStatusView reads it for the closed and the
     * normal status texts.
     */
    private Hq45Bean hq45Data;
    /**
     * The last stock order built by submitGpOrder. Suitability and risk dialogs resend this same
     * object with sendBuyOrder once the user agrees, so it has to stay set until those dialogs
     * finish.
     */
    private OrderBean pendingOrder;
    private TextView allPageButton;
    /**
     * Latest Hq46 bean, set only for CYB securities; updateCybStatusView uses it to detect a
     * suspension.
     */
    private Hq46Bean hq46Data;
    private TrendLayout trendLayout;//分时view
    /**
     * Result of CybStatusUtil.isClosed on the latest Hq45 bean; while true, the status text comes
     * from hq45Data even when hq46Data reports a suspension.
     */
    private boolean cybClosed;
    private DetailAdapter detailAdapter;
    private KLineFrameLayout klineLayout;//K线界面
    /**
     * Set from each Hq46 bean. While true, the board header shows a dash placeholder and
     * updateCybStatusView returns before choosing any other text.
     */
    private boolean newListing;
    /**
     * Built again on each header click by fastTradeClickListener; updateHeadViews checks whether
     * it is showing so the red arrow stays hidden under the open popup.
     */
    StockDishPoupWindow dishPopup;
    private StockSubIndicator indicatorView;
    private ZxStockInfo zxStock;
    private ViewPagerFixed indexViewPager;
    private TabFragmentAdapter indexPagerAdapter;
    private LinearLayout indexLayout;
    /**
     * Cached intraday series. When it is null or empty, the next quote in updateTrendData requests
     * a full series instead of patching the last minute; onResume and ResetStockEvent clear it for
     * that reason.
     */
    private TrendData trendData;
    private TextView indexNameText;
    /**
     * Set when the 266-minute board view is past its auction window; once the cached series holds
     * 241 entries, updateTrendData fetches the extra series through requestCybTrend instead of
     * patching minutes.
     */
    private boolean needRefreshTrend;
    /**
     * Tick rule for the current security from StockTypeUtil. A priceStep or decimalPointLen of -1
     * means no rule, and the quote's priceTimes is then used for both the step label and the
     * precision.
     */
    private StockStepPriceBean stepPriceBean;
    private TextView indexNowText;
    /**
     * Period choice kept in the "k_setingdata" preference; savePeriod reads it again before each
     * write so fields changed elsewhere are kept.
     */
    KLineSettingInfo klineSetting;
    /**
     * From HqUtil.isSupportQx on each requestHq10. When true, K-line requests for periods 2, 3 and
     * 12 ask for period-1 data, and a full K-line reply is followed by a QuanXi request before
     * drawing.
     */
    private boolean supportQx;
    private TextView indexChangeText;
    private int klinePeriod;//请求K线数据的周期
    /**
     * From HqUtil.isNeedQuan on each requestHq10; handed to the settings screen and saved into
     * klineSetting.supportQfq.
     */
    private boolean supportQfq;
    private Button fastBuyButton;
    /**
     * Position saved with klinePeriod and handed to klineLayout.setPeriodId; onResume reapplies
     * both while the K-line view is showing.
     */
    private int klinePeriodPosition;
    /**
     * Set by a TrendKlinePageEvent so the next onResume keeps the tab that event chose instead of
     * reapplying the saved period; onResume clears it again.
     */
    private boolean fromKlinePageEvent;
    private Button fastSellButton;
    /**
     * Time of the last accepted queryMaxNum call, used to drop calls that come less than 1000 ms
     * later.
     */
    private long lastClickTime;
    private TextView orderText;
    /**
     * Record field ids for the stock position list, loaded once in initView; dispatchMessage reads
     * indexes 0 to 7, so the configured count must be at least 8.
     */
    private int[] positionColumns;
    private TextView addSelfText;
    /**
     * Last weights list that matched the current code; passed to klineLayout.loadData with each
     * full draw and cleared when a reply is empty or belongs to another code.
     */
    private QuanXiList quanXiData;
    private TextView subSelfText;
    private View view1;
    /**
     * Built again each time the period popup opens; periodItemClickListener reads the clicked
     * entry from it.
     */
    private QuickAdapter<KLineSettingInfo> periodAdapter;
    private View view2;
    /**
     * The four extra periods offered under tab 6, each carrying the period code for the request
     * and the position for klineLayout.
     */
    List<KLineSettingInfo> klineSettingList;
    private LinearLayout fastTradeLayout;
    private TextView closeText;
    private LinearLayout priceDelLayout;
    private TextView delUnitText;
    private ImageView redArrowImage;
    private EditText priceEdit;
    private ArrayList<Fragment> indexFragments;
    private LinearLayout priceAddLayout;
    private TextView addUnitText;
    private LinearLayout handDelLayout;
    private TextView handDelUnitText;
    private EditText handEdit;
    private int marketType;
    private LinearLayout handAddLayout;
    private TextView handAddUnitText;
    /**
     * Text and color items built by updatePriceLimits from each quote; the limit buttons copy
     * their text into the price field, and getPriceType compares the entered price with them.
     */
    private StockItemData upLimitItem;
    private LinearLayout buyNumLayout;
    private StockItemData downLimitItem;
    private TextView buyNumText;
    /**
     * Level-0 bid and ask items; while the price field holds the placeholder literal,
     * getEntrustPriceText and queryMaxNum take the price from them.
     */
    private StockItemData buyPriceItem;
    private LinearLayout sellNumLayout;
    private StockItemData sellPriceItem;
    private TextView sellNumText;
    private LinearLayout upPriceLayout;
    private TextView upPriceText;
    private LinearLayout downPriceLayout;
    private StickyNavLayoutViewpager stickyLayout;
    private TextView downPriceText;
    private LinearLayout headerLayout;
    private Button buyButton;
    private ImageView tabCursor;
    private Button sellButton;
    private RadioGroup tabRadioGroup;
    private TextView statusText;
    private RadioButton tabRadio1;
    private StockInfo stockInfo;
    /**
     * Index of the checked tab, first taken from the "select_page" argument and set to -1 after an
     * unknown id. updateTabPositions checks the child at this index again, and the cursor
     * animation starts from it.
     */
    private int selectedTab = 0;
    /**
     * Request tag for this screen's main quote, ticks, intraday and K-line requests; replies with
     * another page id, such as 100 for the index strip, take a different branch or are dropped.
     */
    int pageId = 112;
    private NewsPresenter<TrendFragment> newsPresenter = null;
    private Hq10Presenter hq10Presenter = null;
    private Hq32Presenter hq32Presenter = null;
    /**
     * Indicator target chosen in the K-line view or by SetTargetIdEvent; only the event path
     * pushes it back into klineLayout.
     */
    private int targetId = 0;
    /**
     * Full K-line series from the last non-refresh reply; a one-bar push with the same time
     * replaces its last bar in place.
     */
    private KLineData klineData = new KLineData();
    private PopupWindow klinePopup = null;
    private QlgStockHeadView headView = null;
    private QlgStockKCBHeadView kcbHeadView = null;
    private QlgStockStatusHeadView statusHeadView = null;
    /**
     * Type code from StockType for the current security. 4 selects the stock trading path and 10
     * the option path, and refreshTabs also shows trade buttons for 14. It starts at 4 so
     * resetEntrustNum fills 100 before the first quote.
     */
    private int stockType = 4;
    private IndexPoupWindow indexPopup = null;
    /**
     * Index list read from the hq config by loadIndexStocks and handed to the index chooser popup.
     */
    private final List<StockInfo> indexStockList = new ArrayList<>();
    /**
     * Selected entry of indexStockList; loadIndexStocks resets it to 0 when the list has become
     * shorter than this index.
     */
    private int indexPosition = 0;
    private boolean inZxStocks = false;
    /**
     * Quantity sent with orders. handWatcher keeps it equal to the quantity field while that text
     * is numeric, and changeEntrustNum writes it back to the field after each step.
     */
    private int entrustNum = 1;
    /**
     * Raw price field text kept by priceWatcher, which may be the placeholder literal;
     * entrustPrice below is the resolved numeric price from getEntrustPriceText, stored when a
     * confirm dialog is built.
     */
    private String entrustPriceText = "";
    private String entrustPrice = "";
    public int orderDirection = 1;  // 1:买入;2:卖出
    /**
     * Open/close flag for option orders; showOrderConfirm sets 1 for both buy and sell, and
     * submitQqOrder copies it into kpcFlag.
     */
    private int openCloseFlag = 1;
    private boolean confirmedFlag = false;
    /**
     * Holder account set from the account info in showOrderConfirm and queryMaxNum; for options,
     * the confirm dialog's account picker may replace it before submitQqOrder reads it.
     */
    private String shareholderAccount = "";
    private String contractAccount = "";
    private boolean isMarketPrice = false;
    /**
     * Largest quantity per option order when limit-price splitting is on; loadDivideNumbers
     * refreshes it from preferences by market and keeps 30 for markets it does not handle.
     */
    private int limitSplitNum = 30;
    /**
     * Same as limitSplitNum for market-price splitting, read from one preference key for all
     * markets.
     */
    private int marketSplitNum = 10;
    /**
     * Number of split-order replies still expected; MyHandler sets it to the number of parts and
     * dispatchMessage counts it down on each 213 reply.
     */
    private int pendingOrderCount = 1;
    private boolean riskRemind = true;
    private String guaranteeAmount = "";
    /**
     * Flag passed with each stock order; submitGpOrder sets it to "0" and the resend paths reuse
     * it.
     */
    String orderFlag = "0";
    /**
     * Set when the trend tab's listener has just requested quotes, so onResume skips a second
     * refreshQuote; onPause and each quote in onStockInfo clear it.
     */
    private boolean fromHq10 = false;
    /**
     * Stock positions parsed from the 10 reply; loadMaxNum looks up the sellable quantity here, so
     * it stays empty until queryStockPosition has been answered.
     */
    private List<StockPosition> positionList = new ArrayList<>();
    /**
     * Latest status character for the current zqlb from an Hq45 bean; submitEntrustGp copies it
     * into stockInfo for market 2 before asking for the bidding stage.
     */
    private char hqStatusChar = '0';
    /**
     * Visible window height at the first layout pass, taken as the height with the keyboard
     * closed; zero means not measured yet.
     */
    private int initialVisibleHeight = 0;
    int keyboardOffset = 0;//软键盘弹出时的偏移量

    /**
     * Measures the keyboard by comparing the visible frame with the first measured height, and
     * pads the fast-trade panel by the difference so its inputs stay above the keyboard. Example:
     * a first height of 2000 px and 1200 px with the keyboard open give a bottom padding of 800;
     * back at 2000 the padding returns to 0. Registered in onCreate and removed in onDestroy.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int rr = r.height();

                    if (initialVisibleHeight == 0) {
                        initialVisibleHeight = rr;
                    } else if (initialVisibleHeight != rr) {
                        keyboardOffset = initialVisibleHeight - rr;
                    } else {
                        keyboardOffset = 0;
                    }

                    fastTradeLayout.setPadding(0, 0, 0, keyboardOffset);
                }
            };

    /**
     * Clears the price field when its text is not numeric, for example the placeholder literal
     * written by the option fast buttons, so the user types a fresh price; returning false lets
     * the EditText still handle the touch for focus and cursor.
     */
    private final View.OnTouchListener priceTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            String tmpStr = priceEdit.getText().toString();
            if (!StringUtils.isEmpty(tmpStr) && !StringUtils.isNumeric(tmpStr)) {
                priceEdit.setText("");
            }
            return false;
        }
    };

    /**
     * Keeps entrustPriceText in step with the field and, for a positive numeric price, asks again
     * for the maximum quantity of the side whose button is showing.
     */
    private final TextWatcher priceWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            entrustPriceText = s.toString();
            if (!TextUtils.isEmpty(entrustPriceText)
                    && !TextUtils.equals(entrustPriceText, "\u5bf9\u624b\u4ef7")
                    && Double.parseDouble(entrustPriceText) > 0.0) {
                // The visible order button tells which panel is open. For a security
                // SM_Define.isDelisted reports, the side is swapped, as the fast buttons do;
                // tradeSide is recorded for getMeltWarning, and queryMaxNum's 1000 ms throttle may
                // drop this query.
                if (buyButton.getVisibility() == View.VISIBLE) {
                    if (SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb)) {
                        queryMaxNum(1);
                        tradeSide = 1;
                    } else {
                        queryMaxNum(0);
                        tradeSide = 0;
                    }
                } else if (sellButton.getVisibility() == View.VISIBLE) {
                    if (SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb)) {
                        queryMaxNum(0);
                        tradeSide = 0;
                    } else {
                        queryMaxNum(1);
                        tradeSide = 1;
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Updates entrustNum only for numeric text, so an emptied field leaves the last quantity until
     * a step button or an order reads the field again.
     */
    private final TextWatcher handWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            String tmpStr = s.toString();
            if (StringUtils.isNumeric(tmpStr)) {
                entrustNum = Integer.parseInt(tmpStr);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Keeps the indicator in step with the index pages: scroll offsets move the indicator, and a
     * settled page selects its tab and tells the sticky layout whether the tab bar is needed for
     * this market.
     */
    private final ViewPager.OnPageChangeListener indexPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicatorView.updateIndicatorOffset(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            indicatorView.setSelected(position);
            stickyLayout.selectTab(indicatorView.shouldShowTab(position, getZxStockInfo().market), position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    // 分时/K线周期选择
    private final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

        // Maps the checked tab to a view and a cursor slot. Tab 1 shows the intraday view and
        // requests quotes; tabs 2 to 5 call switchPeriod with period codes 1, 2, 3 and 12 and
        // positions 4 to 7; tab 6 only highlights itself, since onClick opens its popup; tab 7
        // opens the settings screen and unchecks itself.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            tabRadio6.setTextColor(getResources().getColor(R.color.ql_text_black2));
            // Default slot: tab 4 leaves it at 3, and tab 7 sets it to the current slot so the
            // cursor stays put.
            int i = 3;
            if (checkedId == R.id.radiobtn_1) {
                // Marks that quotes were just requested here, so onResume does not request them
                // again.
                fromHq10 = true;
                trendContainer.setVisibility(View.VISIBLE);
                klineLayout.setVisibility(View.GONE);
                refreshQuote();
                dismissKLinePopup();
                tabRadio6.setText("\u66f4\u591a");
                i = 0;
            } else if (checkedId == R.id.radiobtn_2) {
                switchPeriod(1, 4);
                dismissKLinePopup();
                tabRadio6.setText("\u66f4\u591a");
                i = 1;
            } else if (checkedId == R.id.radiobtn_3) {
                switchPeriod(2, 5);
                dismissKLinePopup();
                tabRadio6.setText("\u66f4\u591a");
                i = 2;
            } else if (checkedId == R.id.radiobtn_4) {
                switchPeriod(3, 6);
                dismissKLinePopup();
                tabRadio6.setText("\u66f4\u591a");
            } else if (checkedId == R.id.radiobtn_5) {
                switchPeriod(12, 7);
                dismissKLinePopup();
                tabRadio6.setText("\u66f4\u591a");
                i = 4;
            } else if (checkedId == R.id.radiobtn_6) {
                tabRadio6.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
                i = 5;
            } else if (checkedId == R.id.radiobtn_7) {
                i = selectedTab;
                Intent intent = new Intent(getActivity(), KlingSetingActivity.class);
                intent.putExtra("isFromTren", trendContainer.getVisibility() == View.VISIBLE);
                intent.putExtra("supportQfq", supportQfq);
                startActivity(intent);
                tabRadio7.setChecked(false);
                dismissKLinePopup();
            } else {
                i = -1;
            }
            // Slides the cursor from the old slot to the new one over 300 ms, and fillAfter keeps
            // it at the end position. With 154 px tabs, a move from slot 0 to slot 2 travels from
            // 0 to 308 px; after an unknown id the target is -154 px.
            Animation animation = new TranslateAnimation(tabWidth * selectedTab, tabWidth * i, 0.0F, 0.0F);
            animation.setFillAfter(true);
            animation.setDuration(300L);
            tabCursor.startAnimation(animation);
            // Stored so the next animation starts where this one ends and updateTabPositions
            // checks the same child.
            selectedTab = i;
        }
    };

    // 期权委托确认
    private final OrderConfirmDialog.OrderConfirmListerner confirmListener = () -> submitQqOrder();

    // 股票委托确认
    private final OrderConfirmDialog.OrderConfirmListerner entrustListener = () -> submitGpOrder();

    /**
     * Redraws the bid/ask block with two levels when checked and five when unchecked; a tap on the
     * tick list also toggles this box.
     */
    private final CompoundButton.OnCheckedChangeListener timeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            addFiveOrTwoDatesView(stockInfo, isChecked);
        }
    };

    /**
     * Opens the market-depth popup under the header, building a new popup on each click; for
     * option markets it returns before showing. The red arrow is hidden while the popup is open
     * and shown again on dismiss.
     */
    private final View.OnClickListener fastTradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dishPopup = new StockDishPoupWindow(context, stockInfo, QLTrendKLineFragment.this);
            if (HqUtil.isQq(stockInfo.market)) {
                return;
            }
            dishPopup.toggleDropDown(headerLayout);
            redArrowImage.setVisibility(dishPopup.isShowing() ? View.INVISIBLE : View.VISIBLE);
            dishPopup.setOnDismissListener(() -> redArrowImage.setVisibility(View.VISIBLE));
        }
    };

    // 指标切换
    private final StockSubIndicator.OnItemClickListener indicatorClickListener = new StockSubIndicator.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            indexViewPager.setCurrentItem(position);
        }
    };

    /**
     * Posts TrendScrollEvent only when the scroll position crosses the header height. With a 400
     * px header, moving from 350 to 420 posts true, 420 to 500 posts nothing, and 500 to 380 posts
     * false.
     */
    private final StickyNavLayoutViewpager.onStickStateChangeListener stickStateListener = new StickyNavLayoutViewpager.onStickStateChangeListener() {

        @Override
        public void onScrollChanged(int currentY) {
            boolean isStuck = currentY > headerLayout.getHeight();
            if (stickyStuck) {
                if (currentY <= headerLayout.getHeight()) {
                    stickyStuck = false;
                    EventBus.getDefault().post(new TrendScrollEvent(isStuck));
                }
            } else if (currentY > headerLayout.getHeight()) {
                stickyStuck = true;
                EventBus.getDefault().post(new TrendScrollEvent(isStuck));
            }
        }

        @Override
        public void onScrollPercent(float percent) {
        }

        @Override
        public void onStickChanged(boolean stuck) {
        }
    };

    // 更多周期列表点击
    private AdapterView.OnItemClickListener periodItemClickListener = new AdapterView.OnItemClickListener() {
        // Applies a period picked in the popup. The tab takes the entry's name, which
        // showPeriodPopup later compares to highlight it, and switchPeriod loads that period.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            tabRadio6.setText(((KLineSettingInfo) periodAdapter.getItem(position)).name);
            dismissKLinePopup();
            switchPeriod(((KLineSettingInfo) periodAdapter.getItem(position)).period,
                    ((KLineSettingInfo) periodAdapter.getItem(position)).periodPositon);
        }
    };

    private int tradeSide = -1;//0:买;1:卖

    /**
     * Fragments need a public no-argument constructor so the platform can recreate them;
     * newInstance passes the starting tab.
     */
    public QLTrendKLineFragment() {
    }

    // 熔断提示
    private String getMeltWarning() {
        isMarketPrice = false;
        if (app.mConfigInfo.isFusingPriceEnabled() && !isMarketPrice) {
            // A warning is computed only with a reference price and after a fast button or price
            // edit has set tradeSide. The band is the wider of 0.5 to 1.5 times rdckPrice and
            // rdckPrice minus or plus VOLUNIT times 0.001, then formatted with priceTimes.
            // Example: rdckPrice 1000 and VOLUNIT 100 give low min(500, 999.9) = 500 and high
            // max(1500, 1000.1) = 1500 before formatting.
            if (stockInfo != null && stockInfo.rdckPrice != 0 && tradeSide != -1) {
                float lowJg = (float) Math.min((float) stockInfo.rdckPrice * 0.5,
                        stockInfo.rdckPrice - stockInfo.VOLUNIT.shortValue() * 0.001);
                String lowString = NumConverter.Int2Decimal(lowJg, stockInfo.priceTimes, stockInfo.priceTimes);
                L.d(TAG, "\u4e0b\u7194\u65ad\u53c2\u8003\u4ef7:" + lowString);
                float highJg = (float) Math.max((float) stockInfo.rdckPrice * 1.5,
                        stockInfo.rdckPrice + stockInfo.VOLUNIT.shortValue() * 0.001);
                String highString = NumConverter.Int2Decimal(highJg, stockInfo.priceTimes, stockInfo.priceTimes);

                double low = NumberUtil.parseDouble(lowString);
                double high = NumberUtil.parseDouble(highString);
                double wtPrice = NumberUtil.parseDouble(getEntrustPriceText());

                // A buy warns when the entered price is at or above the high bound, a sell when it
                // is at or below the low bound, and any other side gives no text.
                if (tradeSide == 0) {
                    if (wtPrice < high) {
                        return "";
                    }
                    return "\u60a8\u59d4\u6258\u4ef7\u683c\u53ef\u80fd\u89e6\u53d1\u7194\u65ad,";
                }
                if (tradeSide == 1) {
                    if (wtPrice > low) {
                        return "";
                    }
                    return "\u60a8\u59d4\u6258\u4ef7\u683c\u53ef\u80fd\u89e6\u53d1\u7194\u65ad,";
                }
                return "";
            }
        }
        return "";
    }

    /**
     * Builds the option risk text from four checks in order: xsd at or below -10, expiry within
     * five days, the adjustment flag or a name ending in A or B, and the melt warning. When any
     * check added text, the closing tip resource is appended; an empty result lets
     * checkRiskThenOrder go straight to the confirm dialog.
     */
    private String getRiskMessage() {
        // hytype of the stored selection; "C" selects the first formula below and any other
        // non-empty value the second, while an empty value ends with no text.
        contractType = getZxStockInfo().hytype;
        String str = "";
        if (stockInfo == null) {
            return "";
        }
        double nowPr = stockInfo.titleNow;
        // When the quote has no current price, the yesterday value of the first menu entry whose
        // trimmed name appears in zqmc_qq stands in; if none matches, nowPr stays at or below
        // zero.
        if (nowPr <= 0.0) {
            for (TypeTmenu tmenu : app.mTMenu.menuList) {
                if (stockInfo.zqmc_qq.contains(tmenu.name.trim())) {
                    nowPr = tmenu.yesterday;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(contractType)) {
            L.d(TAG, "getRiskMsg: \u5408\u7ea6\u7c7b\u578b\u4e3a\u7a7a");
            return "";
        }
        // A non-zero quote xsd is used directly after formatting with two decimals. Otherwise, for
        // "C" it is calcChangeRate(nowPr, preClose), else calcChangeRate(preClose, nowPr).
        // Example: "C" with nowPr 2.7 and preClose 3.0 gives (2.7 - 3.0) / 3.0 * 100 = -10.0,
        // which meets the -10 threshold; the other type with preClose 2.7 and nowPr 3.0 gives the
        // same.
        double xsd;
        if (stockInfo.xsd != 0) {
            xsd = Double.parseDouble(NumConverter.Int2Decimal(stockInfo.xsd, 2, 2));
        } else if (TextUtils.equals(contractType, "C")) {
            xsd = calcChangeRate(nowPr, preClose);
            L.i("\u8ba4\u8d2d\u865a\u5b9e\u5ea6==" + xsd);
        } else {
            xsd = calcChangeRate(preClose, nowPr);
            L.i("\u8ba4\u6cbd\u865a\u5b9e\u5ea6==" + xsd);
        }
        if (xsd <= -10.0) {
            str = "" + context.getResources().getString(R.string.order_risk_xs);
        }
        if (!TextUtils.isEmpty(expiryDate)) {
            // The calendar days from today to expiry. A result of 5 or less adds the expiry text:
            // 0 uses the same-day string, and a negative value is shown as 0.
            int cha = DateUtils.daysBetweenCurDate(expiryDate);
            if (cha <= 5) {
                if (cha == 0) {
                    str = str + context.getResources().getString(R.string.order_risk_today_dq);
                } else if (cha < 0) {
                    str = str + String.format(context.getResources().getString(R.string.order_risk_dq), 0);
                } else {
                    str = str + String.format(context.getResources().getString(R.string.order_risk_dq), cha);
                }
            }
        }
        // The resource lookup may throw Resources.NotFoundException; it is logged and the melt
        // check still runs.
        try {
            if (!StringUtils.isEmpty(stockInfo.zqmc_qq)
                    && (riskFlag != 0 || stockInfo.zqmc_qq.trim().endsWith("A") || stockInfo.zqmc_qq.trim().endsWith("B"))) {
                str = str + context.getResources().getString(R.string.order_risk_tz);
            }
        } catch (Resources.NotFoundException e) {
            L.e(e.getMessage());
        }
        String meltText = getMeltWarning();
        if (!TextUtils.isEmpty(meltText)) {
            str = str + meltText;
        }
        return !TextUtils.isEmpty(str) ? str + context.getResources().getString(R.string.order_risk_tip) : str;
    }

    // 读取股票持仓列表的字段配置
    private int[] loadPositionColumns() {
        // Reads the position list layout from the trade config: a count (default 8), then one
        // string per column whose field at index 3 by ',' and then index 1 by ':' is the record
        // field id. dispatchMessage indexes the returned array when it parses the 10 reply.
        MIniFile tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        int count = tradeCfg.ReadInt("tra_\u80a1\u7968\u6301\u4ed3\u5217\u8868", "cn", 8);
        int[] columns = new int[count];
        for (int i = 0; i < count; i++) {
            columns[i] = STD.getValueInt(STD.getValue(tradeCfg.ReadString("tra_\u80a1\u7968\u6301\u4ed3\u5217\u8868",
                    "c" + (i + 1), ""), 3, ','), 1, ':');
        }
        return columns;
    }

    /**
     * Resolves the price field to a numeric string. Numeric text is returned unchanged; the
     * placeholder literal becomes the ask item when the buy button shows, the bid item when the
     * sell button shows, or "0" when the needed item is missing, with HqUtil.getWtPrice used when
     * the item text is not numeric. Empty or any other text gives "0".
     */
    private String getEntrustPriceText() {
        String editPrice = priceEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(editPrice)) {
            if (StringUtils.isNumeric(editPrice)) {
                return editPrice;
            }
            if (StringUtils.equals("\u5bf9\u624b\u4ef7", editPrice)) {
                if (buyButton.getVisibility() == View.VISIBLE && sellPriceItem != null) {
                    editPrice = sellPriceItem.stockItem;
                } else if (sellButton.getVisibility() == View.VISIBLE) {
                    if (buyPriceItem != null) {
                        editPrice = buyPriceItem.stockItem;
                    } else {
                        editPrice = "0";
                    }
                } else {
                    editPrice = "0";
                }
                if (!StringUtils.isNumeric(editPrice)) {
                    editPrice = HqUtil.getWtPrice(stockInfo);
                }
                return editPrice;
            }
        }
        return "0";
    }

    /**
     * Picks the price-type label for the option confirm dialog: the placeholder literal itself,
     * the limit-up label when the resolved price equals the limit-up text, the limit-down label
     * when it equals the limit-down text, else the plain limit label. The comparison is by string,
     * so "10.0" and "10.00" do not match.
     */
    private String getPriceType() {
        boolean empty = StringUtils.isEmpty(priceEdit.getText().toString().trim());
        if (!empty) {
            if (StringUtils.equals("\u5bf9\u624b\u4ef7", priceEdit.getText().toString().trim())) {
                return "\u5bf9\u624b\u4ef7";
            }
            if (upLimitItem != null && !StringUtils.isEmpty(upLimitItem.stockItem.trim())
                    && StringUtils.equals(upLimitItem.stockItem.trim(), getEntrustPriceText())) {
                return "\u6da8\u505c\u4ef7";
            }
            if (downLimitItem != null && !StringUtils.isEmpty(downLimitItem.stockItem.trim())
                    && StringUtils.equals(downLimitItem.stockItem.trim(), getEntrustPriceText())) {
                return "\u8dcc\u505c\u4ef7";
            }
        }
        return "\u9650\u4ef7";
    }

    /**
     * The tab and period switches call this to reload the main quote; the reply arrives in
     * onStockInfo.
     */
    private void refreshQuote() {
        requestHq10();
    }

    /**
     * Reattaches the presenters that exist when the fragment is shown again; presenters not yet
     * created are built later when first used.
     */
    private void resumePresenters() {
        if (newsPresenter != null) {
            newsPresenter.registerEventBus();
        }
        if (hq10Presenter != null) {
            hq10Presenter.attachView(this);
        }
        if (hq32Presenter != null) {
            hq32Presenter.attachView(this);
        }
    }

    /**
     * Releases presenters on pause or hide; the references are kept so resumePresenters can
     * reattach them.
     */
    private void destroyPresenters() {
        if (newsPresenter != null) {
            newsPresenter.unregisterEventBus();
        }
        if (hq10Presenter != null) {
            hq10Presenter.release();
        }
        if (hq32Presenter != null) {
            hq32Presenter.onDestroy(this);
        }
    }

    // 请求指数行情
    private void loadIndexStocks() {
        // Fills indexStockList from one of three hq config sections chosen by market type and
        // requests the selected index on page 100 over getHqNet1. Each entry string carries name,
        // market, code and type at comma indexes 1 to 4. The section must list at least one entry,
        // since the selected entry is read without a size check.
        marketType = getZxStockInfo().market;
        MIniFile ini = QlMobileApp.getInstance().getHqCfg();
        String indexName;
        if (HQmenuAuthManager.isMenuType3(marketType)) {
            indexName = "\u8d70\u52bf\u6e2f\u80a1\u6307\u6570";
        } else if (HQmenuAuthManager.isMenuType16Or10(marketType)) {
            indexName = "\u8d70\u52bf\u7f8e\u80a1\u6307\u6570";
        } else {
            indexName = "\u8d70\u52bf\u6caa\u6df1\u6307\u6570";
        }
        indexStockList.clear();
        int selectCount = ini.ReadInt(indexName, "num", 0);
        for (int i = 1; i <= selectCount; i++) {
            String str = ini.ReadString(indexName, "c" + i, "");
            StockInfo item = new StockInfo();
            item.zqmc = STD.getValue(str, 1, ',');
            item.market = (byte) STD.getValueInt(str, 2, ',');
            item.zqdm = STD.getValue(str, 3, ',');
            item.zqlb = (byte) STD.getValueInt(str, 4, ',');
            indexStockList.add(item);
        }
        if (hq10Presenter == null) {
            hq10Presenter = new Hq10Presenter(this, getLifecycle());
        }
        // With three entries and indexPosition 5, the selection falls back to entry 0.
        if (indexPosition > indexStockList.size() - 1) {
            indexPosition = 0;
        }
        StockInfo indexStockInfo = indexStockList.get(indexPosition);
        indexNameText.setText(indexStockInfo.zqmc);
        hq10Presenter.requestFieldData(NettyManager.getInstance().getHqNet1(), indexStockInfo.market, indexStockInfo.zqdm, 100);
    }

    /**
     * Runs the rebuild in a fixed order: quantity default and headers, then updateTabPositions,
     * which may fire the tab listener, then the index strip and the add/remove buttons, and last
     * refreshTabs, which sets stockType from the stored selection. resetEntrustNum therefore uses
     * the stockType that was set before this call.
     */
    private void refreshAll() {
        resetEntrustNum();
        refreshHeadViews();
        updateTabPositions();
        loadIndexStocks();
        updateSelfSelectState();
        refreshTabs();
    }

    /**
     * Shows exactly one of the add and remove buttons, depending on whether app.mZxStockInfos
     * holds an entry with the same code and market.
     */
    private void updateSelfSelectState() {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        inZxStocks = false;
        addSelfText.setVisibility(View.GONE);
        subSelfText.setVisibility(View.GONE);
        for (ZxStockInfo temp : app.mZxStockInfos) {
            if (TextUtils.equals(temp.zqdm, zxStockInfo.zqdm) && temp.market == zxStockInfo.market) {
                inZxStocks = true;
                break;
            }
        }
        if (inZxStocks) {
            subSelfText.setVisibility(View.VISIBLE);
        } else {
            addSelfText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For QSID 11, an empty contract account for this market triggers an account refresh. Markets
     * 18 and 19 map to account indexes 1 and 2, and any other market is passed unchanged.
     */
    private void checkQqAccount() {
        if (app.getQSIDFromMIniFile() == 11
                && StringUtils.isEmpty(app.qqAccountInfo.getQqHyAccount(stockInfo.market == 18 ? 1 : stockInfo.market == 19 ? 2 : stockInfo.market))) {
            RequestAcuntInfor.getInstance().refreshAccountInfo();
        }
    }

    /**
     * Posted so the selection runs after the list has taken its new data, keeping the newest tick
     * in view; addFiveOrTwoDatesView calls it too.
     */
    private void scrollListToBottom() {
        new Handler().post(() -> detailList.setSelection(detailAdapter.getCount() - 1));
    }

    // 股票下单
    private void submitGpOrder() {
        // Builds and sends a stock order after confirmation. The price field, holder account, fund
        // account and code must be non-empty, otherwise a toast is shown and nothing is sent.
        // Replies come back through mainHandler to dispatchMessage, where a suitability reply can
        // resend pendingOrder.
        if (app != null && app.mTradegpNet != null) {
            if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
                Toast.makeText(context, "\u59d4\u6258\u4ef7\u683c\u65e0\u6548", Toast.LENGTH_LONG).show();
                return;
            }
            String mainAccount = app.gpAccountInfo.getMainAccount(stockInfo.market);
            if (useSelectedHolder) {
                if (selectedHolderInfo != null) {
                    mainAccount = selectedHolderInfo.gdzh;
                }
            }
            L.e(TAG, "send_146_27: \u6d4b\u8bd5\u7684\u80a1\u4e1c\u8d26\u53f7" + mainAccount);
            if (TextUtils.isEmpty(mainAccount)) {
                Toast.makeText(context, "\u80a1\u4e1c\u8d26\u53f7\u4e0d\u80fd\u4e3anull", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                Toast.makeText(context, "\u8d44\u91d1\u8d26\u53f7\u4e0d\u80fd\u4e3anull", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(stockInfo.zqdm)) {
                Toast.makeText(context, "\u4ea4\u6613\u5e02\u573a\u4e0d\u80fd\u4e3anull", Toast.LENGTH_LONG).show();
                return;
            }

            app.mTradegpNet.setHandler(mainHandler);
            pendingOrder = new OrderBean();
            pendingOrder.gdzh = mainAccount;
            pendingOrder.market = stockInfo.market;
            // Market 43 is sent as market 1.
            if (pendingOrder.market == 43) {
                pendingOrder.market = 1;
            }
            pendingOrder.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            pendingOrder.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            pendingOrder.hydm = stockInfo.zqdm;
            pendingOrder.wtNum = entrustNum;
            pendingOrder.wtPrice = entrustPrice;
            orderFlag = "0";
            pendingOrder.mmlb = orderDirection;
            pendingOrder.zqType = stockInfo.zqlb;
            // KCB and CYB securities get zqType 32 or 34, and StockTypeUtil.getStockTypeNHG then
            // returns the final type.
            if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
                pendingOrder.zqType = 32;
            } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                pendingOrder.zqType = 34;
            }
            pendingOrder.zqType = StockTypeUtil.getStockTypeNHG(stockInfo.market, stockInfo.zqlb, pendingOrder.zqType);
            L.e("\u4e70\u5165\u4e0b\u5355\uff1a", "" + orderFlag);
            L.e("  bean.wtPrice \uff1a", "" + pendingOrder.wtPrice);

            List<AccountInfo.FunctionInfo> functionList = app.gpAccountInfo.gpFunctionList;
            // Parsed from hex, so faID is 768; the account's function list is searched for this
            // id.
            int faID = Integer.parseInt("0300", 16);

            // With gpSdxEnable on, an entry for function 768 whose bstypes contain the order side
            // sends the order through sendCancelOrder. Otherwise sendBuyOrder is used for both
            // sides, with mmlb carrying the side.
            if (app.gpSdxEnable) {
                if (!functionList.isEmpty()) {
                    boolean found = false;
                    for (AccountInfo.FunctionInfo item : functionList) {
                        if (faID == item.intFuncID) {
                            for (int bstype : item.bstypes) {
                                if (bstype == pendingOrder.mmlb) {
                                    app.mTradegpNet.sendCancelOrder(pendingOrder, 0, orderFlag);
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!found) {
                        if (pendingOrder != null) {
                            app.mTradegpNet.sendBuyOrder(pendingOrder, 0, orderFlag);
                        }
                    }
                } else {
                    if (pendingOrder != null) {
                        app.mTradegpNet.sendBuyOrder(pendingOrder, 0, orderFlag);
                    }
                }
            } else {
                if (pendingOrder != null) {
                    app.mTradegpNet.sendBuyOrder(pendingOrder, 0, orderFlag);
                }
            }
            // The one-time holder choice is used up here, so the next order falls back to the main
            // account unless the dialog picks another.
            useSelectedHolder = false;
            selectedHolderInfo = null;
        }
    }

    /**
     * Recomputes supportQx and supportQfq for the stored selection before asking for its quote, so
     * requestKLine and savePeriod see the flags of the current security.
     */
    private void requestHq10() {
        ZxStockInfo info = getZxStockInfo();
        supportQx = HqUtil.isSupportQx(info.market, info.zqlb);
        supportQfq = HqUtil.isNeedQuan(info.market, info.zqlb);
        if (hq10Presenter == null) {
            hq10Presenter = new Hq10Presenter(this, getLifecycle());
        }
        hq10Presenter.requestData(info.market, info.zqdm, pageId);
    }

    // 请求成交明细
    private void requestDetail() {
        // Asks for the latest 50 ticks; the reply reaches dispatchMessage with arg1 14 and is
        // rebuilt by showQqDetails.
        ZxStockInfo info = getZxStockInfo();
        if (info == null) {
            return;
        }
        QQDetailBean bean = new QQDetailBean();
        bean.code = info.zqdm;
        bean.market = info.market;
        bean.requestLen = (short) 50;
        if (app != null) {
            if (app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestQQDetail(app.mHqNet, bean, pageId);
            }
        }
    }

    /**
     * Builds the K-line request. Periods 2, 3 and 12 with supportQx ask for period-1 data sized to
     * the bars on screen times the manager's type code, with a floor of 240, while other periods
     * ask for 240. Example: 60 bars and a type code of 5 give 300, and 40 bars give 200, raised to
     * 240. The count is then raised to what the open indicators need, and it is stored in a short.
     */
    private void requestKLine() {
        ZxStockInfo info = getZxStockInfo();
        KLineBean kLineXML = new KLineBean();
        kLineXML.code = info.zqdm;
        kLineXML.market = info.market;
        kLineXML.zqlb = info.zqlb;
        // 日/周/月K线在支持除权时用1分钟数据合成
        if ((klinePeriod == 2 || klinePeriod == 3 || klinePeriod == 12) && supportQx) {
            kLineXML.period = 1;
            kLineXML.num = (short) (klineLayout.getShowKlineNum() * KLineDataManager.getInstance().getKLineTypeCode((byte) klinePeriod));
            if (kLineXML.num < 240) {
                kLineXML.num = 240;
            }
        } else {
            kLineXML.period = (byte) klinePeriod;
            kLineXML.num = 240;
        }
        int showKlineNum = HqUtil.getKlineMaxNum(klineLayout.getKLineView().getOpenItemList());
        if (showKlineNum > kLineXML.num) {
            kLineXML.num = (short) showKlineNum;
        }
        // Created and attached here on first use, so onKLineData also gets replies when the K-line
        // view is used before any resume.
        if (hq32Presenter == null) {
            hq32Presenter = new Hq32Presenter(this, getLifecycle());
            hq32Presenter.attachView(this);
        }
        if (app != null) {
            if (app.mHqNet != null) {
                hq32Presenter.requestKLine(app.mHqNet, kLineXML, pageId);
            }
        }
    }

    /**
     * Requests the whole intraday series from time 0; the reply comes back through mainHandler as
     * arg1 33 and replaces trendData.
     */
    private void requestTrend() {
        ZxStockInfo info = getZxStockInfo();
        if (info == null) {
            return;
        }
        TrendBean trendXML = new TrendBean();
        trendXML.code = info.zqdm;
        trendXML.market = info.market;
        trendXML.startTime = (short) 0;
        if (app != null) {
            if (app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestTrend(app.mHqNet, trendXML, pageId);
            }
        }
    }

    /**
     * For CYB securities, asks Hq46Presenter for the status by code, which reaches onHq46Bean; for
     * other market-2 securities it unsubscribes Hq45Presenter.
     */
    private void requestCybStatus() {
        if (stockInfo != null) {
            if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                hq46Presenter.requestByCode(stockInfo.zqdm, stockInfo.market);
            } else if (stockInfo.market == 2) {
                hq45Presenter.unsubscribe();
            }
        }
    }

    // 查询股票持仓
    private void queryStockPosition() {
        // Requests positions from record 0; the reply arrives as arg1 10 and fills positionList
        // for loadMaxNum. Any exception, for example missing account info, is logged and ignored.
        try {
            L.i(TAG, "[146,10] \u67e5\u8be2\u80a1\u7968\u6301\u4ed3");
            StockPos bean = new StockPos();
            bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            bean.start = 0;
            if (app.mTradegpNet != null) {
                app.mTradegpNet.sendPosition(bean);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    // 期权下单
    private void submitQqOrder() {
        // Sends the option order either as one order or, when limit-price splitting is on and the
        // quantity exceeds limitSplitNum, through MyHandler, which sends the parts spaced by the
        // saved interval. A single order sets pendingOrderCount to 1, so one 213 reply completes
        // it.
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                OrderBean bean = new OrderBean();
                bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                bean.gdzh = shareholderAccount;
                bean.hydm = stockInfo.zqdm;
                // Market 18 is sent as 1 and any other market as 2.
                bean.market = stockInfo.market == 18 ? 1 : 2;
                bean.kpcFlag = openCloseFlag;
                bean.mmlb = orderDirection;
                bean.zqType = 0;
                bean.wtPrice = entrustPrice;
                bean.bdFlag = 0;
                bean.jglb = 1;
                bean.fokFlag = 0;
                isMarketPrice = false;
                if (isMarketPrice) {
                    bean.wtPrice = "0";
                }
                if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
                    if (entrustNum > limitSplitNum) {
                        new MyHandler(bean, limitSplitNum).start();
                        return;
                    }
                }
                if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
                    if (entrustNum > marketSplitNum) {
                        new MyHandler(bean, marketSplitNum).start();
                        return;
                    }
                }
                bean.wtNum = entrustNum;
                pendingOrderCount = 1;
                app.mTradeqqNet.submitOrder(bean);
            }
        }
    }

    /**
     * Requests the contract risk details (252) for the current option; parseRiskInfo turns the
     * reply into preClose, riskFlag, expiryDate and guaranteeAmount, which feed getRiskMessage and
     * the sell guarantee line.
     */
    private void queryQqShareholder() {
        if (app != null && app.mTradeqqNet != null && !TextUtils.isEmpty(stockInfo.zqdm)) {
            String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendRequest252(zjzh, stockInfo.market == 18 ? 1 : 2, stockInfo.zqdm,
                    app.qqAccountInfo.getAccount(stockInfo.market != 18 ? 2 : 1));
        }
    }

    /**
     * Fills the quantity field with the default for the current type: the "dp_number" preference
     * or 1 for options, 100 for stocks, no change otherwise. The text change runs handWatcher,
     * which copies the value into entrustNum.
     */
    private void resetEntrustNum() {
        if (handEdit != null) {
            if (stockType == 10) {
                String defaultNum = app.spUtils.getString("dp_number");
                if (TextUtils.isEmpty(defaultNum)) {
                    defaultNum = "1";
                }
                handEdit.setText(defaultNum);
            } else if (stockType == 4) {
                handEdit.setText("100");
            }
        }
    }

    // 股票K线高度调整
    private void adjustKLineHeight() {
        // On screens taller than 1280 px, the intraday and K-line containers both get 60% of the
        // height, for example 1404 px on a 2340 px screen; smaller screens keep the layout height.
        LinearLayout.LayoutParams rclp = (LinearLayout.LayoutParams) trendContainer.getLayoutParams();
        LinearLayout.LayoutParams klp = (LinearLayout.LayoutParams) klineLayout.getLayoutParams();
        if (screenHeight > 1280) {
            klp.height = rclp.height = (int) (screenHeight * 0.6);
            trendContainer.setLayoutParams(rclp);
            klineLayout.setLayoutParams(klp);
        }
    }

    // 显示其他K线周期
    private void showPeriodPopup() {
        // Shows the four extra periods below tab 6, 1.1 times its width and 30 px down, with the
        // entry whose name matches the tab text in the theme color. The popup is focusable with a
        // background, so a touch outside closes it.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.ql_view_dropdownlist_popupwindow, null, false);
        ListView listView = (ListView) popupView.findViewById(R.id.listView);
        periodAdapter = new QuickAdapter<KLineSettingInfo>(getContext(), R.layout.ql_item_listview_textview, klineSettingList) {
            @Override
            protected void convert(BaseAdapterHelper helper, KLineSettingInfo item) {
                helper.setText(R.id.tv_label, item.name);
                TextView textView = (TextView) helper.getView(R.id.tv_label);
                TextSizeUtils.setTextSize(textView, QLTrendKLineFragment.this.getContext(), R.dimen.page_center_caption_size);
                if (StringUtils.equals(tabRadio6.getText().toString().trim(), item.name)) {
                    textView.setTextColor(QLTrendKLineFragment.this.getResources().getColor(R.color.ql_page_theme_color));
                } else {
                    textView.setTextColor(QLTrendKLineFragment.this.getResources().getColor(R.color.ql_text_main));
                }
                ((FrameLayout) helper.getView(R.id.frame_1))
                        .setBackgroundColor(QLTrendKLineFragment.this.getResources().getColor(R.color.ql_page_bg));
            }
        };

        listView.setAdapter(periodAdapter);
        listView.setOnItemClickListener(periodItemClickListener);

        klinePopup = new PopupWindow(popupView, (int) (tabRadio6.getWidth() * 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        klinePopup.setBackgroundDrawable(getResources().getDrawable(R.color.bg_gray));
        klinePopup.setFocusable(true);
        klinePopup.showAsDropDown(tabRadio6, 0, 30);
    }

    /**
     * openZhhtLogin sets loginFromPage to 13, and setting 12 afterwards leaves the fast-trade
     * value in place.
     */
    private void loginFromFastTrade() {
        openZhhtLogin(null, null);
        app.loginFromPage = 12;
    }

    // 读取拆单数量设置
    private void loadDivideNumbers() {
        // Reads the split sizes from preferences: markets 1 and 18 use one limit-price key, 2 and
        // 19 another, and other markets keep limitSplitNum; the market-price size uses one key for
        // all. A value that does not parse falls back to the resource default.
        if (stockInfo != null) {
            if (stockInfo.market != 1 && stockInfo.market != 18) {
                if (stockInfo.market == 2 || stockInfo.market == 19) {
                    String numberXJStr = app.spUtils.getString("dp_xj_divide_number_shi");
                    try {
                        limitSplitNum = Integer.parseInt(numberXJStr);
                    } catch (NumberFormatException e) {
                        limitSplitNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                    }
                }
            } else {
                String numberXJStr = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    limitSplitNum = Integer.parseInt(numberXJStr);
                } catch (NumberFormatException e) {
                    limitSplitNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            }
        }

        String numberSJStr = app.spUtils.getString("dp_sj_divide_number");
        try {
            marketSplitNum = Integer.parseInt(numberSJStr);
        } catch (NumberFormatException e) {
            marketSplitNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Picks the board header text by priority: a new listing shows dashes, a closed Hq45 state
     * uses the Hq45 text, a suspension in Hq46 uses its trade status, otherwise the Hq45 text. CYB
     * securities write to kcbHeadView, others to statusHeadView.
     */
    private void updateCybStatusView() {
        if (newListing) {
            kcbHeadView.setStatus("----");
            return;
        }
        String status;
        if (cybClosed) {
            status = CybStatusUtil.getStatusText(hq45Data, stockInfo.zqlb);
        } else if (CybStatusUtil.isSuspended(hq46Data)) {
            status = CybStatusUtil.getTradeStatusText(hq46Data);
        } else {
            status = CybStatusUtil.getStatusText(hq45Data, stockInfo.zqlb);
        }
        if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            kcbHeadView.setStatus(status);
        } else {
            statusHeadView.setStatus(status);
        }
    }

    /**
     * One handler for the tab buttons, index name, order link, watch-list buttons, fast-trade
     * panel and full-screen button. tv_close, view1 and view2 close the panel, and a click on
     * tv_price does nothing here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checking tab 6 also runs the group listener; a click here opens the period popup, or
        // closes it when it is already showing.
        if (id == R.id.radiobtn_6) {
            if (klinePopup != null && klinePopup.isShowing()) {
                dismissKLinePopup();
            } else {
                showPeriodPopup();
            }
        } else if (id == R.id.tvIndexName) {
            showIndexPopup();
        } else if (id == R.id.tv_order) {
            // The stock type is taken again from the current quote before the trading screen is
            // chosen; without the matching login, the login screen opens with request code 1,
            // otherwise the order screen.
            stockType = StockType.getStockTypeByStock(stockInfo);
            if (stockType == 10) {
                if (!app.isTradeLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        openZhhtLogin(getActivity(), 1);
                    } else {
                        Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 2);
                        postcard.navigation(getActivity(), 1);
                    }
                } else {
                    EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.REFRESH, null));
                    startActivity(HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class)));
                }
            } else if (stockType == 4) {
                if (!app.isGpLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        openZhhtLogin(getActivity(), 1);
                    } else {
                        Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                        postcard.withInt("from_which_page", 2);
                        postcard.navigation(getActivity(), 1);
                    }
                } else {
                    startActivity(HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class)));
                }
            }
        } else if (id == R.id.addSelf) {
            changeSelfSelect(id);
        } else if (id == R.id.subSelf) {
            changeSelfSelect(id);
        } else if (id == R.id.btn_fast_buy) {
            stockType = StockType.getStockTypeByStock(stockInfo);
            if (stockType == 10) {
                if (!app.isTradeLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        loginFromFastTrade();
                    } else {
                        Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 2);
                        postcard.navigation();
                    }
                    return;
                }
                priceEdit.setText("\u5bf9\u624b\u4ef7");
            } else if (stockType == 4) {
                if (!app.isGpLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        loginFromFastTrade();
                    } else {
                        Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                        postcard.withInt("from_which_page", 2);
                        postcard.navigation();
                    }
                    return;
                }
                // Level 0 of sellprice, formatted with priceTimes decimals; the text change also
                // runs priceWatcher.
                priceEdit.setText(NumConverter.Int2Decimal((float) stockInfo.sellprice[0], stockInfo.priceTimes, stockInfo.priceTimes));
            }
            checkQqAccount();
            if (indexPopup != null && indexPopup.isShowing()) {
                indexPopup.dismiss();
            }
            if (fastTradeLayout.getVisibility() == View.GONE) {
                resetEntrustNum();
            }
            setFastTradeVisible(true);
            buyNumLayout.setVisibility(View.VISIBLE);
            sellNumLayout.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.GONE);
            // For a security SM_Define.isDelisted reports, buy mode queries side 1 instead of 0;
            // dispatchMessage and loadMaxNum swap the result back into the matching label.
            if (SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb)) {
                queryMaxNum(1);
                tradeSide = 1;
            } else {
                queryMaxNum(0);
                tradeSide = 0;
            }
        } else if (id == R.id.btn_fast_sell) {
            stockType = StockType.getStockTypeByStock(stockInfo);
            if (stockType == 10) {
                if (!app.isTradeLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        loginFromFastTrade();
                    } else {
                        Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 2);
                        postcard.navigation();
                    }
                    return;
                }
                priceEdit.setText("\u5bf9\u624b\u4ef7");
            } else if (stockType == 4) {
                if (!app.isGpLogin) {
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        loginFromFastTrade();
                    } else {
                        Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                        postcard.withInt("from_which_page", 2);
                        postcard.navigation();
                    }
                    return;
                }
                priceEdit.setText(NumConverter.Int2Decimal((float) stockInfo.buyprice[0], stockInfo.priceTimes, stockInfo.priceTimes));
            }
            checkQqAccount();
            if (stockType == 10) {
                queryQqShareholder();
            }
            if (indexPopup != null && indexPopup.isShowing()) {
                indexPopup.dismiss();
            }
            if (fastTradeLayout.getVisibility() == View.GONE) {
                resetEntrustNum();
            }
            setFastTradeVisible(true);
            buyNumLayout.setVisibility(View.GONE);
            sellNumLayout.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.VISIBLE);
            if (SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb)) {
                queryMaxNum(0);
                tradeSide = 0;
            } else {
                queryMaxNum(1);
                tradeSide = 1;
            }
        } else if (id != R.id.tv_close && id != R.id.view1 && id != R.id.view2) {
            if (id == R.id.ll_price_del) {
                changeEntrustPrice(id);
            } else if (id == R.id.ll_price_add) {
                changeEntrustPrice(id);
            } else if (id == R.id.ll_hand_del) {
                changeEntrustNum(id);
            } else if (id == R.id.ll_hand_add) {
                changeEntrustNum(id);
            } else if (id == R.id.ll_up_price) {
                // The limit buttons copy the formatted limit price into the field only after a
                // quote has produced it.
                if (upLimitItem != null && !TextUtils.isEmpty(upLimitItem.stockItem)) {
                    priceEdit.setText(upLimitItem.stockItem);
                }
            } else if (id == R.id.ll_down_price) {
                if (downLimitItem != null && !TextUtils.isEmpty(downLimitItem.stockItem)) {
                    priceEdit.setText(downLimitItem.stockItem);
                }
            } else if (id != R.id.tv_price) {
                if (id == R.id.btn_buy) {
                    if (stockType == 10) {
                        checkRiskThenOrder(id);
                    } else if (stockType == 4) {
                        submitEntrustGp(id);
                    }
                } else if (id == R.id.btn_sell) {
                    if (stockType == 10) {
                        checkRiskThenOrder(id);
                    } else if (stockType == 4) {
                        submitEntrustGp(id);
                    }
                } else if (id == R.id.btn_allpage) {
                    // Opens the landscape chart with the market, code and type of the stored
                    // selection in a bundle under "bundle".
                    Intent intent = new Intent(context, LandscapeActivity.class);
                    Bundle bundle = new Bundle();
                    ZxStockInfo info = getZxStockInfo();
                    bundle.putByte("market", info.market);
                    bundle.putString("zqdm", info.zqdm);
                    bundle.putByte("zqlb", info.zqlb);
                    intent.putExtra("bundle", bundle);
                    context.startActivity(intent);
                }
            }
        } else {
            // tv_close and the two view areas hide the keyboard and close the panel.
            hideKeyboard();
            setFastTradeVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the keyboard listener on the window's decor view, so the fragment must be
        // attached to its activity here; onDestroy removes the same instance.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        if (configMode == 75) {
            NettyManager.getInstance().getHqNet1();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Sticky reset when another security is selected. A change in stock type first rebuilds tabs
     * and trade buttons; then trendData is dropped so the next quote asks for a full series,
     * onResume reloads the screen, and the sticky layout scrolls back to the top.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ResetStockEvent event) {
        if (StockType.getStockTypeByStock(event.stockInfo) != stockType) {
            refreshAll();
        }
        needRefreshTrend = false;
        trendData = null;
        onResume();
        refreshQuote();
        if (stickyLayout != null) {
            stickyLayout.scrollTo(0, 0);
        }
    }

    /**
     * Hiding unregisters the event bus and releases the presenters, and showing restores both,
     * matching onPause and onResume for fragments switched by show and hide.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerEventBus();
            resumePresenters();
        } else {
            unregisterEventBus();
            destroyPresenters();
        }
    }

    /**
     * fromHq10 is cleared so the next onResume requests quotes unless the trend tab listener does
     * so first.
     */
    @Override
    public void onPause() {
        super.onPause();
        fromHq10 = false;
        destroyPresenters();
    }

    /**
     * Reloads the screen each time it resumes: K-line height, period, headers, tabs and index.
     * With the K-line view showing, the saved period is reapplied unless a TrendKlinePageEvent
     * already chose one. Quotes are requested only when not hidden and not already requested by
     * the trend tab listener during refreshAll.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        adjustKLineHeight();
        trendData = null;
        if (klineLayout != null && klineLayout.getVisibility() == View.VISIBLE && !fromKlinePageEvent) {
            switchPeriod(klinePeriod, klinePeriodPosition);
        }
        fromKlinePageEvent = false;
        refreshAll();
        if (!isHidden()) {
            resumePresenters();
            if (!fromHq10) {
                refreshQuote();
            }
        }
    }

    /**
     * Recomputes the tab width and cursor offset from the current screen width and checks the
     * saved tab again. Example: 1080 px and seven buttons give 154 px; where 60dp is 180 px the
     * offset is (154 - 180) / 2 = -13. Checking a button that was not checked runs
     * tabCheckListener, which loads that view.
     */
    private void updateTabPositions() {
        tabWidth = screenWidth / tabRadioGroup.getChildCount();
        // 光标初始偏移
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, 60.0F)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0.0F);
        tabCursor.setImageMatrix(matrix);
        View childView = tabRadioGroup.getChildAt(selectedTab);
        if (childView instanceof RadioButton) {
            ((RadioButton) childView).setChecked(true);
        }
    }

    /**
     * Sets stockType from the stored selection and shows trade controls for stocks (only with fast
     * trade enabled) and for types 10 and 14 unless isQqZs. It then rebuilds the indicator pages
     * from FragmentUtils; underlyings with options get an extra page at the front.
     */
    private void refreshTabs() {
        zxStock = getZxStockInfo();
        stockType = StockType.getStockTypeByStock(zxStock);
        rightLayout1.setVisibility(View.GONE);
        fastBuyButton.setVisibility(View.INVISIBLE);
        fastSellButton.setVisibility(View.INVISIBLE);
        orderText.setVisibility(View.INVISIBLE);
        if (stockType == 4) {
            rightLayout1.setVisibility(View.VISIBLE);
            if (app.mConfigInfo.isFastTradeEnabled()) {
                fastBuyButton.setVisibility(View.VISIBLE);
                fastSellButton.setVisibility(View.VISIBLE);
                orderText.setVisibility(View.VISIBLE);
            }
        }
        if (stockType == 10 || stockType == 14) {
            rightLayout1.setVisibility(View.VISIBLE);
            if (!HqUtil.isQqZs(zxStock.market, zxStock.zqlb)) {
                orderText.setVisibility(View.VISIBLE);
                fastBuyButton.setVisibility(View.VISIBLE);
                fastSellButton.setVisibility(View.VISIBLE);
            }
        }
        if (indexFragments == null) {
            indexFragments = new ArrayList<>();
        }
        indexFragments.clear();
        SecondIndexBean indexBean;
        if (stockType == 10 && HqUtil.isQqZs(zxStock.market, zxStock.zqlb)) {
            indexBean = FragmentUtils.getSecondIndexBean(1);
        } else {
            indexBean = FragmentUtils.getSecondIndexBean(stockType);
        }
        if (isOptionIndexStock()) {
            indexBean.mIndexTitleList.add(0, "\u671f\u6743");
            indexBean.mIndexFragments.add(0, FragmentUtils.createIndexFragment(15, stockType));
            indexBean.mIndexTitles = (String[]) indexBean.mIndexTitleList.toArray(new String[indexBean.mIndexTitleList.size()]);
        }
        // Records where a QLMTxbjFragmentNew page sits; with several, the last one found is kept.
        int off = 0;
        for (Fragment fragment : indexBean.mIndexFragments) {
            if (fragment instanceof QLMTxbjFragmentNew) {
                indexBean.isContainTxbj = true;
                indexBean.indexTxbj = off;
            }
            off++;
        }
        if (indexBean.mIndexTitles != null) {
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.setTitles(indexBean.mIndexTitles);
            stickyLayout.setTabCount(indexBean.mIndexTitles.length);
        } else {
            indicatorView.setVisibility(View.GONE);
        }
        indexFragments.addAll(indexBean.mIndexFragments);
        // With no pages, the adapter is cleared and the method returns before the listener below
        // is attached.
        if (indexFragments.isEmpty()) {
            indexPagerAdapter = null;
            indexViewPager.setAdapter(null);
            indexViewPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) null);
            indexViewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) null);
            return;
        }
        indexPagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), indexFragments);
        indexViewPager.setAdapter(indexPagerAdapter);
        // Removing before adding keeps one copy of the listener across repeated refreshes.
        indexViewPager.removeOnPageChangeListener(indexPageListener);
        indexViewPager.addOnPageChangeListener(indexPageListener);
        // An offscreen limit of size - 1 keeps every page alive, so switching pages does not
        // rebuild them; with one page the limit is 0, which ViewPager raises to 1.
        indexViewPager.setOffscreenPageLimit(indexFragments.size() - 1);
        if (indexBean.isContainTxbj) {
            indexViewPager.setCurrentItem(1);
        }
    }

    /**
     * Rebuilds the header from scratch on each call: a head view, a board view, a status view and
     * the red arrow, with the head view, board view and arrow opening the depth popup.
     * stickyLayout.refreshHeader lets the sticky layout measure the new header. It returns early
     * before initData has bound the header.
     */
    private void refreshHeadViews() {
        if (headerLayout == null) {
            return;
        }
        headerLayout.removeAllViews();
        headView = new QlgStockHeadView(context);
        headView.setOnClickListener(fastTradeClickListener);
        headerLayout.addView(headView);

        kcbHeadView = new QlgStockKCBHeadView(context);
        kcbHeadView.setOnClickListener(fastTradeClickListener);

        statusHeadView = new QlgStockStatusHeadView(context);
        headerLayout.addView(kcbHeadView);
        headerLayout.addView(statusHeadView);

        redArrowImage = new ImageView(context);
        redArrowImage.setImageResource(R.mipmap.redarrow_down_white);
        redArrowImage.setPadding(0, (int) getResources().getDimension(R.dimen.SPACE_5), 0, (int) getResources().getDimension(R.dimen.SPACE_5));
        headerLayout.addView(redArrowImage);
        redArrowImage.setOnClickListener(fastTradeClickListener);
        stickyLayout.refreshHeader();
    }

    // 关闭K线popup
    private void dismissKLinePopup() {
        if (klinePopup != null && klinePopup.isShowing()) {
            klinePopup.dismiss();
        }
        // Set to null so onClick finds no popup and builds a new one next time.
        klinePopup = null;
    }

    // 是否为有期权的标的
    private boolean isOptionIndexStock() {
        // True when the stored selection is on market 1 or 2 and its trimmed code equals the
        // trimmed code of a menu entry on the same market; refreshTabs then adds the options page.
        ZxStockInfo temp = getZxStockInfo();
        boolean isIndex = false;
        if (temp != null) {
            if (temp.market == 2 || temp.market == 1) {
                if (app.mTMenu != null) {
                    if (app.mTMenu.menuList != null && app.mTMenu.menuList.size() > 0) {
                        for (TypeTmenu tmp : app.mTMenu.menuList) {
                            if (tmp != null && tmp.market == temp.market
                                    && !StringUtils.isEmpty(tmp.code)
                                    && !StringUtils.isEmpty(temp.zqdm)
                                    && temp.zqdm.trim().equals(tmp.code.trim())) {
                                isIndex = true;
                            }
                        }
                    }
                }
            }
        }
        return isIndex;
    }

    /**
     * Quantity step for the +/- buttons: the numeric "dp_add_number" preference or 1 for options,
     * 100 for stocks, 0 for any other type.
     */
    private int getEntrustStep() {
        int result;
        if (stockType == 10) {
            String temp = app.spUtils.getString("dp_add_number");
            result = !StringUtils.isEmpty(temp) && StringUtils.isNumeric(temp) ? Integer.parseInt(temp) : 1;
        } else {
            result = stockType == 4 ? 100 : 0;
        }
        return result;
    }

    // 期权委托确认
    private void showOrderConfirm(int buttonId) {
        // Builds the option confirm dialog. Buy and sell both set the open flag to 1, set side 1
        // or 2 and reset confirmedFlag. The lines cover fund account, contract or holder account,
        // code, side, price type, price, quantity, an estimated guarantee for sells and a split
        // summary. An invalid price or quantity shows a message and stops, and with
        // "is_order_confirm" off the order is sent without a dialog.
        ArrayList<String> orderInfo = new ArrayList<>();
        Bundle bundle = new Bundle();
        String orderName;
        String orderTypeText;
        String entrustFlagText = "\u5f00\u5e73\u7c7b\u578b\uff1a\u5f00\u4ed3";
        if (buttonId == R.id.btn_buy) {
            orderDirection = 1;
            openCloseFlag = 1;
            confirmedFlag = false;
            orderName = "\u4e70\u5165\u5f00\u4ed3";
            orderTypeText = "\u4e70\u5356\u7c7b\u578b\uff1a\u4e70\u5165";
        } else if (buttonId == R.id.btn_sell) {
            orderDirection = 2;
            openCloseFlag = 1;
            confirmedFlag = false;
            orderName = "\u5356\u51fa\u5f00\u4ed3";
            orderTypeText = "\u4e70\u5356\u7c7b\u578b\uff1a\u5356\u51fa";
        } else {
            orderName = "";
            entrustFlagText = "";
            orderTypeText = "";
        }
        // The resolved numeric price is stored before validation, so submitQqOrder sends this
        // value and not the placeholder text.
        entrustPrice = getEntrustPriceText();
        bundle.putString("order_name", orderName);
        bundle.putInt("order_color", orderDirection == 1 ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(R.color.ql_price_down));
        orderInfo.add("\u8d44\u91d1\u8d26\u53f7\uff1a" + app.qqAccountInfo.mBasicInfo.ZJZH);
        // Accounts use index 1 for market 18 and 2 otherwise; QSID 11 lists the contract account,
        // other QSID values the holder account.
        shareholderAccount = app.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2);
        contractAccount = app.qqAccountInfo.getQqHyAccount(stockInfo.market == 18 ? 1 : 2);
        if (app.getQSIDFromMIniFile() == 11) {
            orderInfo.add("\u5408\u7ea6\u8d26\u6237\uff1a" + contractAccount);
        } else {
            orderInfo.add("\u80a1\u4e1c\u8d26\u53f7\uff1a" + shareholderAccount);
        }
        orderInfo.add("\u5408\u7ea6\u4ee3\u7801\uff1a" + stockInfo.zqdm + "(" + getZxStockInfo().name + ")");
        orderInfo.add(orderTypeText);
        orderInfo.add(entrustFlagText);
        if (!checkPriceValid(entrustPrice)) {
            return;
        }
        if (!checkNumValid(handEdit.getText().toString())) {
            return;
        }
        orderInfo.add("\u4ef7\u683c\u7c7b\u578b\uff1a" + getPriceType());
        orderInfo.add("\u59d4\u6258\u4ef7\u683c\uff1a" + entrustPrice);
        orderInfo.add("\u59d4\u6258\u6570\u91cf\uff1a" + entrustNum);
        // Estimated guarantee = guaranteeAmount times quantity to two decimals, with a non-numeric
        // amount counted as 0.0. Example: 1520.5 per contract and 3 contracts give about 4561.5.
        if (buttonId == R.id.btn_sell && !confirmedFlag) {
            if (!StringUtils.isNumeric(guaranteeAmount)) {
                guaranteeAmount = "0.0";
            }
            L.i(TAG, "bzj==" + guaranteeAmount + ";wtNum===" + entrustNum);
            orderInfo.add("\u4fdd\u8bc1\u91d1\uff1a" + NumConverter.multiply(guaranteeAmount, "" + entrustNum, 2)
                    + " (\u9884\u4f30\u503c,\u4ec5\u4f9b\u53c2\u8003)");
        }
        isMarketPrice = false;
        // With limit-price splitting on, the dialog states how the quantity will be split, using
        // the same counts as MyHandler. Example: 75 with a size of 30 gives 3 orders, the first 2
        // of 30 each and the last of 15; 60 gives 2 orders of 30; 30 or less adds no line.
        if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            loadDivideNumbers();
            if (entrustNum > limitSplitNum) {
                int count;
                if (entrustNum % limitSplitNum > 0) {
                    count = entrustNum / limitSplitNum + 1;
                } else {
                    count = entrustNum / limitSplitNum;
                }
                int lastCount = entrustNum % limitSplitNum;
                if (lastCount == 0) {
                    orderInfo.add("\u5c06\u5206\u6210" + count + "\u7b14\u59d4\u6258,\u6bcf\u7b14" + limitSplitNum + "\u5f20");
                } else {
                    orderInfo.add("\u5c06\u5206\u6210" + count + "\u7b14\u59d4\u6258,\u524d" + (count - 1) + "\u7b14\u6bcf\u7b14"
                            + limitSplitNum + "\u5f20,\u6700\u540e1\u7b14" + lastCount + "\u5f20");
                }
            }
        }
        if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
            loadDivideNumbers();
            if (entrustNum > marketSplitNum) {
                int count;
                if (entrustNum % marketSplitNum > 0) {
                    count = entrustNum / marketSplitNum + 1;
                } else {
                    count = entrustNum / marketSplitNum;
                }
                int lastCount = entrustNum % marketSplitNum;
                if (lastCount == 0) {
                    orderInfo.add("\u5c06\u5206\u6210" + count + "\u7b14\u59d4\u6258,\u6bcf\u7b14" + marketSplitNum + "\u5f20");
                } else {
                    orderInfo.add("\u5c06\u5206\u6210" + count + "\u7b14\u59d4\u6258,\u524d" + (count - 1) + "\u7b14\u6bcf\u7b14"
                            + marketSplitNum + "\u5f20,\u6700\u540e1\u7b14" + lastCount + "\u5f20");
                }
            }
        }
        // The dialog's account picker only changes shareholderAccount; confirmListener then runs
        // submitQqOrder.
        bundle.putStringArrayList("order_content", orderInfo);
        final OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
        confirmDialog.setConfirmListener(confirmListener);
        confirmDialog.setAccountIndex(stockInfo.market);
        // "is_order_confirm" defaults to true, so the dialog is shown unless the user turned it
        // off.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            bundle.putBoolean("QQ", false);
            confirmDialog.setConfirmListener(confirmListener);
            confirmDialog.setChangeAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
                @Override
                public void onAccountChanged(AccountInfo.StockHolderInfo accountInfo) {
                    shareholderAccount = accountInfo.gdzh;
                    confirmDialog.setStockHolderAccount(accountInfo.gdzh, accountInfo.jysc);
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show(requireFragmentManager(), "orderConfirmDialog");
        } else {
            submitQqOrder();
        }
    }

    /**
     * Shows the risk reminder first when "is_risk_remind" is on (the default) and getRiskMessage
     * returned text; OK goes on to showOrderConfirm, and cancel only closes the reminder.
     */
    private void checkRiskThenOrder(final int buttonId) {
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
        if (!riskRemind) {
            showOrderConfirm(buttonId);
            return;
        }
        String riskTip = getRiskMessage();
        if (TextUtils.isEmpty(riskTip)) {
            showOrderConfirm(buttonId);
            return;
        }
        final DialogUtils dialog = new DialogUtils(context, "\u63d0\u9192", riskTip, null, false);
        dialog.show();
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                showOrderConfirm(buttonId);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
    }

    // 股票委托确认
    private void submitEntrustGp(int buttonId) {
        // Validates the raw field text and the quantity, then shows the stock confirm dialog with
        // fund account, code cut to 6 characters, side, resolved price, quantity and main holder
        // account. The dialog may swap the holder account, and submitGpOrder runs on confirm.
        if (!checkPriceValid(entrustPriceText)) {
            return;
        }
        if (!checkNumValid(handEdit.getText().toString())) {
            return;
        }
        ArrayList<String> title = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "\u59d4\u6258\u4e0b\u5355");
        title.add("\u8d44\u91d1\u8d26\u53f7\uff1a" + app.gpAccountInfo.mBasicInfo.ZJZH);
        String zqdm = stockInfo.zqdm;
        if (zqdm.length() > 6) {
            zqdm = zqdm.substring(0, 6);
        }
        L.i(TAG, "\u5408\u7ea6\u4ee3\u7801 \uff1a" + zqdm);
        title.add("\u6807\u7684\u4ee3\u7801\uff1a" + zqdm + "(" + stockInfo.zqmc_qq + ")");
        if (buttonId == R.id.btn_buy) {
            orderDirection = 1;
            title.add("\u4e70\u5356\u7c7b\u578b\uff1a\u4e70\u5165");
        } else if (buttonId == R.id.btn_sell) {
            orderDirection = 2;
            title.add("\u4e70\u5356\u7c7b\u578b\uff1a\u5356\u51fa");
        }
        entrustPrice = getEntrustPriceText();
        title.add("\u59d4\u6258\u4ef7\u683c\uff1a" + entrustPrice);
        title.add("\u59d4\u6258\u6570\u91cf\uff1a" + entrustNum);
        title.add("\u5982\u679c\u80a1\u4e1c\u8d26\u53f7\u6709\u8bef,\u8bf7\u9009\u62e9\u6b63\u786e\u7684\u80a1\u4e1c\u8d26\u53f7.");
        title.add("\u80a1\u4e1c\u8d26\u53f7\uff1a" + app.gpAccountInfo.getMainAccount(stockInfo.market));
        bundle.putStringArrayList("order_content", title);
        bundle.putBoolean("gp", true);
        // For securities that SM_Define.isIndexOrFund accepts, with longzi enabled, a message for
        // the chosen side is added. In bidding stage 3 with LongziUtil's price check passing, KCB
        // securities get the KCB text and other non-first-day securities the registration text;
        // first-day securities get getLongziMessage.
        if (SM_Define.isIndexOrFund(stockInfo.market, stockInfo.zqlb) && app.mConfigInfo.isLongziEnabled()) {
            boolean kcbHS = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
            boolean firstDay = LongziUtil.isFirstStock(stockInfo);
            // For market 2, the latest Hq45 status char is copied in first so
            // LongziUtil.getBiddingStage sees the current stage.
            if (stockInfo.market == 2) {
                stockInfo.hqStatus = hqStatusChar;
            }
            int biddingStage = LongziUtil.getBiddingStage(stockInfo);
            boolean isCallStage = biddingStage == 3;
            String longziRemainStr = "";
            if (buttonId == R.id.btn_buy) {
                boolean showLongZi = LongziUtil.isShowLongziMsg(stockInfo, true, entrustPriceText);
                if (kcbHS && isCallStage && showLongZi) {
                    longziRemainStr = context.getResources().getString(R.string.longzi_buy);
                } else if (!firstDay && isCallStage && showLongZi) {
                    longziRemainStr = context.getResources().getString(R.string.longzi_buy_registration);
                } else if (firstDay) {
                    longziRemainStr = getLongziMessage(biddingStage, showLongZi, buttonId);
                }
                bundle.putString("content_longzi_buy", longziRemainStr);
            } else if (buttonId == R.id.btn_sell) {
                boolean showLongZi = LongziUtil.isShowLongziMsg(stockInfo, false, entrustPriceText);
                if (kcbHS && isCallStage && showLongZi) {
                    longziRemainStr = context.getResources().getString(R.string.longzi_sell);
                } else if (!firstDay && isCallStage && showLongZi) {
                    longziRemainStr = context.getResources().getString(R.string.longzi_sell_registration);
                } else if (firstDay) {
                    longziRemainStr = getLongziMessage(biddingStage, showLongZi, buttonId);
                }
                bundle.putString("content_longzi_sell", longziRemainStr);
            }
        }
        final OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
        confirmDialog.setConfirmListener(entrustListener);
        confirmDialog.setAccountIndex(stockInfo.market);
        // A picked account is stored for submitGpOrder; cancel clears it.
        confirmDialog.setChangeAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onAccountChanged(AccountInfo.StockHolderInfo accountInfo) {
                selectedHolderInfo = accountInfo;
                useSelectedHolder = true;
                confirmDialog.setStockHolderAccount(accountInfo.gdzh, accountInfo.jysc);
            }

            @Override
            public void onCancel() {
                selectedHolderInfo = null;
                useSelectedHolder = false;
            }
        });
        confirmDialog.show(requireFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * Shows the content with one OK button; OK resends pendingOrder through sendBuyOrder when a
     * trade connection exists.
     */
    private void showDialogWithContent(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", getString(R.string.ql_ok));
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(item -> {
            dialog.dismiss();
            if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                app.mTradegpNet.sendBuyOrder(pendingOrder, 0, orderFlag);
            }
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Rejects an empty, negative or zero price with a message; otherwise returns whether
     * StringUtils treats the text as numeric, showing no message for a false result.
     */
    private boolean checkPriceValid(String price) {
        L.d(TAG, "\u59d4\u6258\u4ef7\u683c: " + price);
        if (!TextUtils.isEmpty(price) && !price.contains("-") && !(Double.parseDouble(price) <= 0.0)) {
            return StringUtils.isNumeric(price);
        }
        showMessageDialog("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u59d4\u6258\u4ef7\u683c!");
        return false;
    }

    /**
     * Rejects an empty or non-positive quantity with a message.
     */
    private boolean checkNumValid(String num) {
        L.d(TAG, "\u59d4\u6258\u6570\u91cf: " + num);
        if (!TextUtils.isEmpty(num) && !(Double.parseDouble(num) <= 0.0)) {
            return true;
        }
        showMessageDialog("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u59d4\u6258\u6570\u91cf!");
        return false;
    }

    /**
     * Sends the signing reply, with mutualValue taken from the pressed dialog button, for the
     * stock fund account; replies come back through mainHandler.
     */
    private void signSdx(String mutualValue) {
        SdxInfo bean = new SdxInfo();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.mutualValue = mutualValue;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(bean);
        }
    }

    /**
     * Parses the stored selection from the "hyinfo" preference on every call, so each caller gets
     * its own object and changes to it are not saved; an empty preference gives a blank
     * ZxStockInfo.
     */
    public ZxStockInfo getZxStockInfo() {
        String hyInfoStr = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyInfoStr)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(hyInfoStr, ZxStockInfo.class);
    }

    // 显示指数的切换
    public void showIndexPopup() {
        // Opens the index chooser at the current selection. Picking an entry sets the three labels
        // to dashes until the page-100 quote arrives in onStockInfo; dismissing resets the arrow
        // and releases the popup.
        updateIndexArrow(true);
        indexPopup = new IndexPoupWindow(context, getLifecycle());
        indexPopup.setStockList(indexStockList);
        indexPopup.stopTrend();
        indexPopup.toggleAtLocation(indexLayout, indexPosition);
        indexPopup.setOnSelectedIndexListener(position -> {
            indexNameText.setText("- - - -");
            indexNowText.setText("- - - -");
            indexChangeText.setText("- - - -");
            indexPosition = position;
            StockInfo indexStockInfo = indexStockList.get(position);
            indexNameText.setText(indexStockInfo.zqmc);
            hq10Presenter.requestFieldData(NettyManager.getInstance().getHqNet1(), indexStockInfo.market, indexStockInfo.zqdm, 100);
        });
        indexPopup.setOnDismissListener(() -> {
            L.i(TAG, "setOnDismissListener--->isShowing:" + indexPopup.isShowing());
            updateIndexArrow(indexPopup.isShowing());
            indexPopup.release();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_trendkline_fragment;
    }

    /**
     * Runs before initData. It loads the saved K-line setting, which must already exist in
     * "k_setingdata", creates the status, board-trend and weights presenters, fills the four extra
     * periods and loads the position columns.
     */
    @Override
    public void initView() {
        klineSetting = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"), KLineSettingInfo.class);
        klinePeriod = klineSetting.period;
        klinePeriodPosition = klineSetting.periodPositon;
        hq04Presenter = new Hq_04_48_104_Presenter(this, getLifecycle());
        hq45Presenter = new Hq45Presenter(this, getLifecycle());
        hq46Presenter = new Hq46Presenter(this, getLifecycle());
        hq16Presenter = new Hq16Presenter(this, getLifecycle());
        // Each entry holds a period code, a klineLayout position and a name; TrendKlinePageEvent
        // maps the same names to the same pairs.
        klineSettingList = new ArrayList<>();
        klineSettingList.add(new KLineSettingInfo(4, 0, "5\u5206\u949f"));
        klineSettingList.add(new KLineSettingInfo(6, 1, "15\u5206\u949f"));
        klineSettingList.add(new KLineSettingInfo(7, 2, "30\u5206\u949f"));
        klineSettingList.add(new KLineSettingInfo(5, 3, "60\u5206\u949f"));
        positionColumns = loadPositionColumns();
    }

    @Override
    public void initData() {
        textColorMain = SkinManager.getInstance().getColor(R.color.ql_text_main);
        FrameLayout frParent = rootView.findViewById(R.id.fr_parent);
        stickyLayout = rootView.findViewById(R.id.snLayout);
        headerLayout = rootView.findViewById(R.id.ll_header);
        tabRadioGroup = rootView.findViewById(R.id.rg_qqbd);
        tabRadio1 = rootView.findViewById(R.id.radiobtn_1);
        tabRadio2 = rootView.findViewById(R.id.radiobtn_2);
        tabRadio3 = rootView.findViewById(R.id.radiobtn_3);
        tabRadio4 = rootView.findViewById(R.id.radiobtn_4);
        tabRadio5 = rootView.findViewById(R.id.radiobtn_5);
        tabRadio6 = rootView.findViewById(R.id.radiobtn_6);
        tabRadio7 = rootView.findViewById(R.id.radiobtn_7);
        tabCursor = (ImageView) rootView.findViewById(R.id.cursor);

        tabRadioGroup.setOnCheckedChangeListener(tabCheckListener);
        rightLayout = rootView.findViewById(R.id.ll_rigth);
        rightLayout.setVisibility(View.GONE);
        trendContainer = rootView.findViewById(R.id.ll_trendView);
        rightLayout1 = rootView.findViewById(R.id.ll_rigth1);
        rightLayout1.setVisibility(View.VISIBLE);
        // With fusing price enabled, the right-hand block gets extra margins.
        if (app.mConfigInfo.isFusingPriceEnabled()) {
            LinearLayout.LayoutParams ll = ((LinearLayout.LayoutParams) rightLayout1.getLayoutParams());
            ll.setMargins(DensityUtils.dip2px(context, -5f), DensityUtils.dip2px(context, 20f), DensityUtils.dip2px(context, 0f), DensityUtils.dip2px(context, 10f));
            rightLayout1.setLayoutParams(ll);
        }
        bsLayout = rootView.findViewById(R.id.ll_bs);
        detailList = rootView.findViewById(R.id.ll_detail);
        timeTransactionCheck = rootView.findViewById(R.id.checkbox_time_transaction);
        trendLayout = rootView.findViewById(R.id.trendView);
        allPageButton = rootView.findViewById(R.id.btn_allpage);
        allPageButton.setVisibility(View.VISIBLE);
        klineLayout = rootView.findViewById(R.id.klineView);
        klineLayout.setSettingInvisible();
        indexLayout = rootView.findViewById(R.id.line_index);
        indexNameText = rootView.findViewById(R.id.tvIndexName);
        indexNowText = rootView.findViewById(R.id.tvIndexNow);
        indexChangeText = rootView.findViewById(R.id.tvIndexZf);
        orderText = rootView.findViewById(R.id.tv_order);
        addSelfText = rootView.findViewById(R.id.addSelf);
        subSelfText = rootView.findViewById(R.id.subSelf);
        fastBuyButton = rootView.findViewById(R.id.btn_fast_buy);
        fastSellButton = rootView.findViewById(R.id.btn_fast_sell);
        view1 = rootView.findViewById(R.id.view1);
        view2 = rootView.findViewById(R.id.view2);
        fastTradeLayout = rootView.findViewById(R.id.line_fasttrade);
        closeText = rootView.findViewById(R.id.tv_close);
        priceDelLayout = rootView.findViewById(R.id.ll_price_del);
        delUnitText = rootView.findViewById(R.id.tv_del_unit);
        priceEdit = rootView.findViewById(R.id.tv_price);
        priceAddLayout = rootView.findViewById(R.id.ll_price_add);
        addUnitText = rootView.findViewById(R.id.tv_add_unit);
        handDelLayout = rootView.findViewById(R.id.ll_hand_del);
        handDelUnitText = rootView.findViewById(R.id.tv_hand_del_unit);
        handEdit = rootView.findViewById(R.id.et_hand);
        handAddLayout = rootView.findViewById(R.id.ll_hand_add);
        handAddUnitText = rootView.findViewById(R.id.tv_hand_add_unit);
        buyNumLayout = rootView.findViewById(R.id.ll_buy_num);
        buyNumText = rootView.findViewById(R.id.tv_buy_num);
        sellNumLayout = rootView.findViewById(R.id.ll_sell_num);
        sellNumText = rootView.findViewById(R.id.tv_sell_num);
        upPriceLayout = rootView.findViewById(R.id.ll_up_price);
        upPriceText = rootView.findViewById(R.id.tv_up_price);
        downPriceLayout = rootView.findViewById(R.id.ll_down_price);
        downPriceText = rootView.findViewById(R.id.tv_down_price);

        TextView bPrice = rootView.findViewById(R.id.tv_bPrice);
        TextView sPrice = rootView.findViewById(R.id.tv_sPrice);

        buyButton = rootView.findViewById(R.id.btn_buy);
        sellButton = rootView.findViewById(R.id.btn_sell);
        statusText = rootView.findViewById(R.id.tv_status);

        timeTransactionCheck.setOnCheckedChangeListener(timeCheckListener);
        indicatorView = rootView.findViewById(R.id.subIndicator);
        indexViewPager = rootView.findViewById(R.id.id_stickynavlayout_viewpager);
        indicatorView.setOnItemClickListener(indicatorClickListener);
        tabRadio6.setOnClickListener(this);
        tabRadio7.setOnClickListener(this);
        allPageButton.setOnClickListener(this);
        fastBuyButton.setOnClickListener(this);
        fastSellButton.setOnClickListener(this);
        indexNameText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        addSelfText.setOnClickListener(this);
        subSelfText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        priceDelLayout.setOnClickListener(this);
        priceAddLayout.setOnClickListener(this);
        handDelLayout.setOnClickListener(this);
        handAddLayout.setOnClickListener(this);
        upPriceLayout.setOnClickListener(this);
        downPriceLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        priceEdit.setOnClickListener(this);
        view1.setOnClickListener(this);
        view2.setOnClickListener(this);

        priceEdit.addTextChangedListener(priceWatcher);
        priceEdit.setOnTouchListener(priceTouchListener);
        handEdit.addTextChangedListener(handWatcher);
        stickyLayout.setOnStickStateChangeListener(stickStateListener);

        selectedTab = getArguments().getInt("select_page", 0);

        detailAdapter = new DetailAdapter(context);
        detailList.setAdapter(detailAdapter);
        // Tapping any tick toggles the two/five-level checkbox, which redraws the bid/ask block.
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeTransactionCheck.setChecked(!timeTransactionCheck.isChecked());
            }
        });
        // Only the indicator target is kept; period taps inside the K-line view do nothing here.
        klineLayout.setOnPeriodClickListener(new KLineFrameLayout.PeriodClickListener() {
            @Override
            public void onTargetSelected(int target) {
                targetId = target;
            }

            @Override
            public void onPeriodSelected(int period) {
            }
        });
    }

    // 加入或删除自选
    private void changeSelfSelect(int btnId) {
        // Adds the stored selection to app.mZxStockInfos, or removes its first match by code and
        // market, then saves the whole list as JSON under "zx_data" and updates the buttons.
        ZxStockInfo info = getZxStockInfo();
        if (info == null) {
            return;
        }
        if (btnId == R.id.subSelf) {
            for (ZxStockInfo item : app.mZxStockInfos) {
                if (TextUtils.equals(item.zqdm, info.zqdm) && item.market == info.market) {
                    // The loop breaks right after the removal, so the iterator never advances over
                    // the changed list.
                    app.mZxStockInfos.remove(item);
                    break;
                }
            }
        } else if (btnId == R.id.addSelf) {
            app.mZxStockInfos.add(info);
        }
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        updateSelfSelectState();
    }

    // 加减委托数量
    private void changeEntrustNum(int btnId) {
        // Reads the field (empty counts as 0, fractions are cut off), adds or subtracts
        // getEntrustStep and writes the result back. A decrease stops when the result would go
        // below 1: 150 minus 100 gives 50, but 100 minus 100 leaves 100, and 1 never decreases.
        // Text that does not parse aborts without a change.
        String tempString = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tempString)) {
            tempString = "0";
        }
        try {
            entrustNum = (int) Double.parseDouble(tempString);
        } catch (Exception e) {
            return;
        }
        int addNum = getEntrustStep();
        if (btnId == R.id.ll_hand_del) {
            if (entrustNum == 1 || entrustNum - addNum < 1) {
                return;
            }
            entrustNum = entrustNum - addNum;
        } else if (btnId == R.id.ll_hand_add) {
            entrustNum = entrustNum + addNum;
        }
        handEdit.setText(String.valueOf(entrustNum));
    }

    // 加减委托价格
    private void changeEntrustPrice(int btnId) {
        // Steps the resolved price by one tick with NumConverter, at stepPriceBean's decimal count
        // when a rule exists, else at priceTimes. A non-numeric price becomes "0", and a result at
        // or below zero is set to "0".
        int precis = stockInfo.priceTimes;
        if (stepPriceBean != null && stepPriceBean.priceStep != -1 && stepPriceBean.decimalPointLen != -1) {
            precis = stepPriceBean.decimalPointLen;
        }
        L.d(TAG, "\u662f\u6570\u503c \u8fdb\u884c + -");
        String editPrice;
        if (StringUtils.isNumeric(getEntrustPriceText())) {
            if (btnId == R.id.ll_price_del) {
                editPrice = NumConverter.wtPriceDel(getEntrustPriceText(), precis);
            } else if (btnId == R.id.ll_price_add) {
                editPrice = NumConverter.wtPriceAdd(getEntrustPriceText(), precis);
            } else {
                editPrice = "";
            }
        } else {
            editPrice = "0";
        }
        if (StringUtils.isNumeric(editPrice) && Double.parseDouble(editPrice) <= 0.0) {
            editPrice = "0";
        }
        priceEdit.setText(editPrice);
    }

    /**
     * Creates the fragment with the starting tab index, which initData reads back.
     */
    public static QLTrendKLineFragment newInstance(int index) {
        QLTrendKLineFragment fragment = new QLTrendKLineFragment();
        Bundle args = new Bundle();
        args.putInt("select_page", index);
        fragment.setArguments(args);
        return fragment;
    }

    // 查询最大可委托数量，side 0:买 1:卖
    private void queryMaxNum(int side) {
        // Shows dashes and requests the maximum order quantity for one side (0 buy, 1 sell),
        // dropping calls within 1000 ms of the last accepted one. Options send a paged query (21
        // buy, 22 sell) answered as arg1 212; stocks either compute it with loadMaxNum or send a
        // paged order query answered as arg1 26.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = currentTime;
        buyNumText.setText("- - -");
        sellNumText.setText("- - -");

        // A numeric field gives the same price to both sides. The placeholder gives the ask item
        // to the buy side, and the bid item to the sell side only while the sell button shows;
        // anything else gives "0".
        String buyPrice = priceEdit.getText().toString().trim();
        String sellPrice;
        if (!StringUtils.isEmpty(buyPrice)) {
            if (StringUtils.isNumeric(buyPrice)) {
                sellPrice = buyPrice;
            } else if (StringUtils.equals("\u5bf9\u624b\u4ef7", buyPrice)) {
                if (sellPriceItem != null) {
                    buyPrice = sellPriceItem.stockItem;
                    if (!StringUtils.isNumeric(buyPrice)) {
                        buyPrice = HqUtil.getWtPrice(stockInfo);
                    }
                } else {
                    buyPrice = "0";
                }
                if (sellButton.getVisibility() == View.VISIBLE && buyPriceItem != null) {
                    sellPrice = buyPriceItem.stockItem;
                    if (!StringUtils.isNumeric(sellPrice)) {
                        sellPrice = HqUtil.getWtPrice(stockInfo);
                    }
                } else {
                    sellPrice = "0";
                }
            } else {
                buyPrice = "0";
                sellPrice = buyPrice;
            }
        } else {
            buyPrice = "0";
            sellPrice = buyPrice;
        }

        // Options need the trade login, a trade connection and a holder account at index 1 (market
        // 18) or 2; without any of these the query ends and the dashes stay.
        if (stockType == 10) {
            if (app.isTradeLogin) {
                if (app.mTradeqqNet != null) {
                    shareholderAccount = app.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2);
                    if (TextUtils.isEmpty(shareholderAccount)) {
                        return;
                    }
                    app.mTradeqqNet.setHandler(mainHandler);
                    QuMaxAmount bean = new QuMaxAmount();
                    bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                    bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                    bean.market = stockInfo.market == 18 ? 1 : 2;
                    bean.jglb = 1;
                    bean.fokFlag = 0;
                    bean.bdFlag = 0;
                    bean.gdzh = shareholderAccount;
                    bean.hydm = stockInfo.zqdm;
                    if (side == 0) {
                        bean.mmlb = 1;
                        bean.wtPrice = buyPrice;
                        app.mTradeqqNet.sendMaxAmountQueryPaged(bean, 21);
                        return;
                    }
                    if (side == 1) {
                        bean.mmlb = 2;
                        bean.wtPrice = sellPrice;
                        app.mTradeqqNet.sendMaxAmountQueryPaged(bean, 22);
                        return;
                    }
                }
                return;
            }
        }
        // Stocks need the login, a holder account, the fund account, the password and a
        // six-character code.
        if (stockType == 4) {
            if (app.isGpLogin) {
                shareholderAccount = app.gpAccountInfo.getMainAccount(stockInfo.market);
                if (TextUtils.isEmpty(shareholderAccount)) {
                    return;
                }
                if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                    return;
                }
                if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.PassWord)) {
                    return;
                }
                if (!TextUtils.isEmpty(stockInfo.zqdm) && stockInfo.zqdm.length() == 6) {
                    // With the new API the quantity is computed locally from positions or funds,
                    // and no request is sent.
                    if (app.mConfigInfo.isNewMaxNumApi()) {
                        loadMaxNum(side, buyPrice);
                        return;
                    }
                    OrderBean tempBean = new OrderBean();
                    tempBean.gdzh = shareholderAccount;
                    tempBean.market = stockInfo.market;
                    tempBean.zqType = stockInfo.zqlb;
                    if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
                        tempBean.zqType = 32;
                    } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                        tempBean.zqType = 34;
                    }
                    // Market 43 is queried as market 1 with the NHG type.
                    if (tempBean.market == 43) {
                        tempBean.market = 1;
                        tempBean.zqType = StockTypeUtil.getStockTypeNHG(stockInfo.market, stockInfo.zqlb, tempBean.zqType);
                    }
                    tempBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                    tempBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                    tempBean.hydm = stockInfo.zqdm;
                    if (app.mTradegpNet != null) {
                        app.mTradegpNet.setHandler(mainHandler);
                        if (side == 0) {
                            tempBean.mmlb = 1;
                            tempBean.wtPrice = buyPrice;
                            app.mTradegpNet.sendOrderPaged(tempBean, 1, "0", 21);
                        } else if (side == 1) {
                            tempBean.mmlb = 2;
                            tempBean.wtPrice = sellPrice;
                            app.mTradegpNet.sendOrderPaged(tempBean, 1, "0", 22);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the intraday view, shows the K-line view, saves the period and reloads quote and
     * K-lines; callers pass a matching period code and position.
     */
    private void switchPeriod(int period, int periodPosition) {
        trendContainer.setVisibility(View.GONE);
        klineLayout.setVisibility(View.VISIBLE);
        savePeriod(period, periodPosition);
        refreshQuote();
        requestKLine();
    }

    /**
     * Reads, changes and writes back the "k_setingdata" preference so its other settings are kept,
     * and tells klineLayout which period button to mark.
     */
    public void savePeriod(int period, int periodPosition) {
        klinePeriod = period;
        klinePeriodPosition = periodPosition;
        klineSetting = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"), KLineSettingInfo.class);
        klineSetting.periodPositon = periodPosition;
        klineSetting.period = period;
        klineSetting.supportQfq = supportQfq;
        SPUtils.getInstance(context).putString("k_setingdata", new Gson().toJson(klineSetting));
        if (klineLayout != null) {
            klineLayout.setPeriodId(periodPosition);
        }
    }

    @Override
    public NewsTitleBean getTitleBean() {
        ZxStockInfo info = getZxStockInfo();
        if (info == null) {
            return null;
        }
        NewsTitleBean beanJY = new NewsTitleBean();
        beanJY.market = info.market;
        beanJY.code = info.zqdm;
        // News titles are requested from position 2 for the stored selection.
        beanJY.startPos = 2;
        return beanJY;
    }

    /**
     * MultiEvent code 4 reloads the screen when it is visible and the top activity is
     * QLTrendKlineActivity.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        Activity topActivity = ActivityManagerUtil.getInstance().getActivity();
        if (!isHidden() && event.getCode() == 4 && topActivity instanceof QLTrendKlineActivity) {
            onResume();
        }
    }

    /**
     * Sticky event that picks the starting view. It sets fromKlinePageEvent so the next onResume
     * keeps this choice, checks the tab for the index, and removes the sticky event so it is not
     * delivered again on the next registration. For the extra-period tab, a name among the four
     * extra periods loads that period and any other name only sets the tab text.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TrendKlinePageEvent event) {
        fromKlinePageEvent = true;
        if (event != null) {
            if (event.subIndex == TrendKlinePageEvent.INDEX_TREND) {
                tabRadio1.setChecked(true);
            } else if (event.subIndex == TrendKlinePageEvent.INDEX_KLINE_DAY) {
                tabRadio2.setChecked(true);
            } else if (event.subIndex == TrendKlinePageEvent.INDEX_KLINE_WEEK) {
                tabRadio3.setChecked(true);
            } else if (event.subIndex == TrendKlinePageEvent.INDEX_KLINE_MONTH) {
                tabRadio4.setChecked(true);
            } else if (event.subIndex == TrendKlinePageEvent.INDEX_KLINE_YEAR) {
                tabRadio5.setChecked(true);
            } else if (event.subIndex == TrendKlinePageEvent.INDEX_KLINE_MORE) {
                if (!StringUtils.isEmpty(event.klineName)) {
                    tabRadio6.setText(event.klineName);
                    switch (event.klineName) {
                        case "5\u5206\u949f":
                            switchPeriod(4, 0);
                            break;
                        case "15\u5206\u949f":
                            switchPeriod(6, 1);
                            break;
                        case "30\u5206\u949f":
                            switchPeriod(7, 2);
                            break;
                        case "60\u5206\u949f":
                            switchPeriod(5, 3);
                            break;
                        default:
                            break;
                    }
                } else {
                    tabRadio6.setText("\u66f4\u591a");
                }
                tabRadio6.setChecked(true);
            } else if (event.subIndex == TrendKlinePageEvent.INDEX_KLINE_SET) {
                tabRadio7.setChecked(true);
            } else {
                tabRadio1.setChecked(true);
            }
            EventBus.getDefault().removeStickyEvent(TrendKlinePageEvent.class);
        }
    }

    // 成交明细，数据为差值，逐条累加还原
    private void showQqDetails(List<QQDetailResponse> list) {
        if (list != null && !list.isEmpty()) {
            // The records are cloned first, so the list passed in keeps its original values.
            ArrayList<QQDetailResponse> details = new ArrayList<>();
            for (QQDetailResponse response : list) {
                details.add(response.clone());
            }
            // Each record is added to the running totals. Example: prices 1000, +2 and -1 become
            // 1000, 1002 and 1001, and times add up the same way.
            int time = 0;
            int price = 0;
            for (QQDetailResponse response : details) {
                time += response.timeHms;
                price += response.price;
                response.timeHms = time;
                response.price = price;
            }
            // The rebuilt list is posted sticky together with the quote, so subscribers that
            // register later still receive it.
            EventBus.getDefault().postSticky(new Hq14Event(details, stockInfo));
            detailAdapter.setData(details, stockInfo);
            detailList.setSelection(detailAdapter.getCount() - 1);
            scrollListToBottom();
            return;
        }
        // An empty or null list posts an event with no ticks.
        EventBus.getDefault().postSticky(new Hq14Event(null, stockInfo));
    }

    /**
     * Patches the cached intraday series with a pushed quote instead of requesting it again.
     * Quotes that HqDataUtils.isAvaiable rejects are ignored, and with no cache a full request is
     * sent.
     */
    private void updateTrendData(StockInfo info) {
        if (trendData != null && !trendData.mTrendInfos.isEmpty()) {
            int hqTime = HqDataUtils.getHqTime(info.hqtime);
            if (!HqDataUtils.isAvaiable(hqTime, info)) {
                return;
            }
            // On the 266-minute view after the auction window, a 241-entry series means the extra
            // series must be fetched, and this replaces patching.
            if (needRefreshTrend && trendData.mTrendInfos.size() == 241) {
                requestCybTrend(info);
                return;
            }
            TrendInfo lastInfo = trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1);
            // Each entry's hqTimeInt is one more than the quote time that created it, in getHqTime
            // units. With a last hqTimeInt of 931, a quote at 930 or at the end time updates the
            // last entry, and a quote at 931 adds an entry stamped 932. Any other time, such as
            // 935 after a gap, drops the cache and requests the series again.
            if (hqTime != lastInfo.hqTimeInt - 1 && !HqDataUtils.isEndTime(hqTime, info)) {
                if (hqTime == lastInfo.hqTimeInt) { //添加新的分钟数据
                    TrendInfo newInfo = new TrendInfo();
                    newInfo.now = info.now;
                    newInfo.average = info.average;
                    if (trendData.mTrendInfos.isEmpty()) {
                        newInfo.volume = info.volume;
                        newInfo.amount = info.amount;
                    } else {
                        // Quotes carry day totals, so a minute's volume and amount are the day
                        // total minus the previous minute's running total. Totals of 12,000 and
                        // then 12,500 give 500 for the new minute, also after a one-entry series.
                        newInfo.volume = info.volume - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1).totalVolume;
                        newInfo.amount = info.amount - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1).totalAmount;
                    }
                    newInfo.totalVolume = info.volume;
                    newInfo.totalAmount = info.amount;
                    newInfo.ccl = info.cc;
                    newInfo.lb = info.lb;
                    newInfo.hqTimeInt = hqTime + 1;
                    newInfo.hqTime = STD.getTimeSringhhmm(newInfo.hqTimeInt);
                    trendData.mTrendInfos.add(newInfo);
                    // The updated series goes back through mainHandler as arg1 33, the same path
                    // as a full reply, so dispatchMessage redraws it.
                    Message msg = Message.obtain();
                    msg.arg1 = 33;
                    msg.what = 100;
                    msg.obj = trendData;
                    mainHandler.sendMessage(msg);
                } else {
                    trendData = null;
                    requestTrend();
                }
            } else { //更新当前最后一分钟数据
                lastInfo.now = info.now;
                lastInfo.average = info.average;
                // The last minute's volume and amount are the day totals minus the running totals
                // of the entry before it, and a one-entry series takes the totals as they are.
                if (trendData.mTrendInfos.size() == 1) {
                    lastInfo.volume = info.volume;
                    lastInfo.amount = info.amount;
                } else {
                    lastInfo.volume = info.volume - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 2).totalVolume;
                    lastInfo.amount = info.amount - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 2).totalAmount;
                }
                lastInfo.totalVolume = info.volume;
                lastInfo.totalAmount = info.amount;
                lastInfo.lb = info.lb;
                lastInfo.ccl = info.cc;
                Message msg = Message.obtain();
                msg.arg1 = 33;
                msg.what = 100;
                msg.obj = trendData;
                mainHandler.sendMessage(msg);
            }
            return;
        }
        requestTrend();
    }

    /**
     * The visibility change is posted as OpenFastTradeEvent; a CloseFastTradeEvent from elsewhere
     * closes the panel here.
     */
    private void setFastTradeVisible(boolean visible) {
        if (visible) {
            fastTradeLayout.setVisibility(View.VISIBLE);
        } else {
            fastTradeLayout.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new OpenFastTradeEvent(visible));
    }

    // 涨跌幅=（a-b）/b*100，保留一位小数
    public double calcChangeRate(double a, double b) {
        if (b != 0.0) {
            if (a == b) {
                return 0.0;
            }
            // Example: a 2.7 and b 3.0 give (2.7 - 3.0) / 3.0 * 100 = -10.0, and a 1.23 and b 1.0
            // give 23.0 after rounding half up to one decimal. A b of zero returns 0.0 without
            // dividing.
            BigDecimal result = BigDecimal.valueOf((a - b) / b * 100.0);
            L.i("a=" + a + ",---b=" + b);
            return result.setScale(1, RoundingMode.HALF_UP).doubleValue();
        }
        return 0.0;
    }

    /**
     * Posts RefreshStockInfoEvent and updates the headers. KCB/CYB securities show the board
     * header, options hide both extra headers, and others show the status header, which is updated
     * except on market 2. The red arrow is hidden for options and stays invisible while the depth
     * popup is open.
     */
    private void updateHeadViews(StockInfo info, boolean confirmed) {
        if (getActivity() != null && info != null) {
            EventBus.getDefault().post(new RefreshStockInfoEvent(info, confirmed));
            if (headView != null) {
                headView.updateHeader(info);
                if (HqUtil.isQq(info.market)) {
                    if (redArrowImage != null) {
                        redArrowImage.setVisibility(View.GONE);
                    }
                } else if (redArrowImage != null) {
                    if (dishPopup != null && dishPopup.isShowing()) {
                        redArrowImage.setVisibility(View.INVISIBLE);
                    } else {
                        redArrowImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (kcbHeadView != null) {
                if (KcbCybUtil.isKCB_CYB(info.market, info.zqlb)) {
                    kcbHeadView.updateInfo(info);
                    kcbHeadView.setVisibility(View.VISIBLE);
                    stickyLayout.refreshHeader();
                    statusHeadView.setVisibility(View.GONE);
                } else if (HqUtil.isQq(info.market)) {
                    kcbHeadView.setVisibility(View.GONE);
                    statusHeadView.setVisibility(View.GONE);
                } else {
                    kcbHeadView.setVisibility(View.GONE);
                    statusHeadView.setVisibility(View.VISIBLE);
                }
            }
            if (statusHeadView != null && statusHeadView.getVisibility() == View.VISIBLE && info.market != 2) {
                statusHeadView.updateStatus(info);
            }
        }
    }

    /**
     * isDefaultSkin picks white or black arrows; the down arrow shows while the chooser is open,
     * the up arrow otherwise.
     */
    private void updateIndexArrow(boolean isShowing) {
        boolean isDarkTheme = SkinManager.getInstance().isDefaultSkin();
        if (isShowing) {
            DrawableUtils.setAroundDrawable(context, indexNameText, 0, isDarkTheme ? R.mipmap.redarrow_down_white : R.mipmap.redarrow_down_black, 0, 0);
        } else {
            DrawableUtils.setAroundDrawable(context, indexNameText, 0, isDarkTheme ? R.mipmap.redarrow_up_white : R.mipmap.redarrow_up_black, 0, 0);
        }
    }

    /**
     * Handles two streams. Page 100 feeds the index strip from now and zf. This page's id is the
     * main quote: a first reply replaces stockInfo and, for logged-in stocks on the new API,
     * fetches positions, while a push for another code is dropped. Price limits, headers and ticks
     * are then refreshed, and the visible intraday or K-line view gets the quote.
     */
    @Override
    public void onStockInfo(StockInfo info, int type, boolean isPush) {
        if (info == null) {
            return;
        }
        fromHq10 = false;
        if (info.pageId == 100) {
            L.i(TAG, "showHq10Info--->pageId:" + info.pageId);
            StockProcess.processHqByKey(indexNowText, info, 5, context);
            StockItemData itemData = STD.getStockItemByPrice_QQ(info.zf, 2, 2, true);
            indexChangeText.setText(itemData.stockItem + "%");
            indexChangeText.setTextColor(itemData.colorId);
        } else if (info.pageId == pageId) {
            if (!isPush) {
                stockInfo = info;
                if (stockType == 4) {
                    // 已登录时查询一次持仓
                    if (app.isGpLogin && app.mConfigInfo.isNewMaxNumApi()) {
                        queryStockPosition();
                    }
                }
            } else {
                if (stockInfo == null || !TextUtils.equals(stockInfo.zqdm, info.zqdm)) {
                    return;
                }
                stockInfo = info;
            }
            addBuySellViews(info, true);
            byte priceTimes = info.priceTimes;
            requestDetail();
            // In intraday mode the quote also patches the series, redraws the two/five levels and
            // refreshes the board status.
            if (trendContainer.getVisibility() == View.VISIBLE) {
                trendLayout.setRealStock(info);
                updateTrendData(info);
                addFiveOrTwoDatesView(info, timeTransactionCheck.isChecked());
                requestCybStatus();
            } else if (klineLayout.getVisibility() == View.VISIBLE) {
                klineLayout.setStockInfo(info);
            }
            // Market 45 securities with a non-zero zqlb on the intraday tab show a status line:
            // '.' takes the sub-phase from the dictionary, 'H', 'V' and 'Y' map to fixed texts,
            // and other characters keep the last text.
            if (stockInfo.market == 45 && stockInfo.zqlb != 0 && selectedTab == 0) {
                statusText.setVisibility(View.VISIBLE);
                StockDictInfo dict = StockDictManager.getInstance().findStockByCodeAndMarket(stockInfo.zqdm, stockInfo.market);
                char szzqStatus = stockInfo.szzqStatus;
                if (szzqStatus != '.') {
                    if (szzqStatus != 'H' && szzqStatus != 'V') {
                        if (szzqStatus == 'Y') {
                            statusText.setText("\u5168\u5929\u505c\u724c");
                        }
                    } else {
                        statusText.setText("\u4e34\u65f6\u505c\u724c");
                    }
                } else {
                    String status = STD.getSubTradingPhaseCodeStatus(dict.mSZBSubPhaseList);
                    if (!TextUtils.isEmpty(status)) {
                        if (!TextUtils.equals(status, "\u6b63\u5e38\u4ea4\u6613")
                                && !TextUtils.equals(status, "\u4e34\u65f6\u505c\u724c")) {
                            statusText.setText(status + "\u6210\u4ea4\u65b9\u5f0f \u4e34\u65f6\u505c\u724c");
                        } else {
                            statusText.setText(status);
                        }
                    } else {
                        statusText.setVisibility(View.GONE);
                    }
                }
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the extra board series: CYB through requestTrend, KCB through requestBasicTrend,
     * both with the current stockInfo code. The reply goes to onTrendData and a failure to
     * onError.
     */
    private void requestCybTrend(StockInfo info) {
        TrendBean trendXML = new TrendBean();
        trendXML.code = stockInfo.zqdm;
        if (KcbCybUtil.isCYB(info.market, info.zqlb)) {
            hq04Presenter.requestTrend(trendXML);
        } else if (KcbCybUtil.isKCB(info.market, info.zqlb)) {
            hq04Presenter.requestBasicTrend(trendXML);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseFastTradeEvent event) {
        if (event != null) {
            setFastTradeVisible(false);
        }
    }

    /**
     * A sticky stock change with an option login requests the risk details again for the new
     * contract.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockChangeEvent event) {
        if (event != null && app.isTradeLogin && stockType == 10) {
            queryQqShareholder();
        }
    }

    /**
     * Shows the content with the given buttons; any button only closes the dialog, so pendingOrder
     * is not resent.
     */
    private void showRetDialog(String message, String button) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", message);
        bundle.putString("dialog_button", button);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                dialog.dismiss();
            }
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SetTargetIdEvent event) {
        if (event != null) {
            // Kept and passed on to the K-line view.
            targetId = event.targetId;
            if (klineLayout != null) {
                klineLayout.setTargetId(targetId);
            }
        }
    }

    /**
     * Passes replies on to dispatchMessage. Java binds && tighter than ||, so a reply passes when
     * arg1 is 33, when arg2 is 145, or when arg1 is 10 and arg2 is 146.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getType();
        int what = event.getResult();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        if (arg1 == 33 || arg2 == 145 || arg1 == 10 && arg2 == 146) {
            Message msg = new Message();
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = event.getObj();
            msg.what = what;
            dispatchMessage(msg);
        }
    }

    /**
     * Both steps need an attached activity and a quote.
     */
    private void addBuySellViews(StockInfo info, boolean confirmed) {
        if (getActivity() != null && info != null) {
            updateHeadViews(info, confirmed);
            updatePriceLimits(info);
        }
    }

    /**
     * Builds text items for limit-up, limit-down and the level-0 ask and bid with ZRJSJ as the
     * base, then updates the limit labels and the step labels. The price step label shows 1 at
     * priceTimes decimals, or the tick rule of the current security.
     */
    private void updatePriceLimits(StockInfo info) {
        if (getActivity() != null && info != null) {
            int zrjsj = info.ZRJSJ;
            upLimitItem = STD.getStockItemByZRJSJPrice(context, info.upprice, zrjsj, info.priceTimes, info.priceTimes);
            downLimitItem = STD.getStockItemByZRJSJPrice(context, info.downprice, zrjsj, info.priceTimes, info.priceTimes);
            STD.getStockItemByPrice(context, info.now, info.ZRJSJ, info.priceTimes, info.priceTimes);
            sellPriceItem = STD.getStockItemByZRJSJPrice(context, info.sellprice[0], zrjsj, info.priceTimes, info.priceTimes);
            buyPriceItem = STD.getStockItemByZRJSJPrice(context, info.buyprice[0], zrjsj, info.priceTimes, info.priceTimes);
            upPriceText.setText(upLimitItem.stockItem);
            downPriceText.setText(downLimitItem.stockItem);
            handAddUnitText.setText(String.valueOf(getEntrustStep()));
            handDelUnitText.setText(String.valueOf(getEntrustStep()));

            // 价格加减步长
            String baseNumber = NumConverter.Int2Decimal(1.0F, info.priceTimes, info.priceTimes);
            // Stored here and read later by changeEntrustPrice for the step precision.
            stepPriceBean = StockTypeUtil.getStockStepPriceBean(stockInfo.market, stockInfo.zqlb);
            if (stepPriceBean != null && stepPriceBean.priceStep != -1 && stepPriceBean.decimalPointLen != -1) {
                baseNumber = NumConverter.Int2Decimal(stepPriceBean.priceStep, stepPriceBean.decimalPointLen, stepPriceBean.decimalPointLen);
            }
            addUnitText.setText(baseNumber);
            delUnitText.setText(baseNumber);
        }
    }

    /**
     * Tip with one OK button that only closes; no order is sent from here.
     */
    private void showOrderTip(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", message);
        bundle.putString("dialog_button", getString(R.string.ql_ok));
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                dialog.dismiss();
            }
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Only replies for this page id are used. A refresh with one bar patches the cache, and
     * refreshes of other sizes change nothing. A full reply replaces the cache, then either
     * requests the weights (onQuanXiList draws) or draws the series after 200 ms.
     */
    @Override
    public void onKLineData(boolean isRefresh, KLineData kLineData) {
        if (kLineData.pagerId == pageId) {
            if (isRefresh) {
                // 推送只带最新一根K线，同一时间则替换最后一根
                if (kLineData.mKLineInfos.size() == 1) {
                    if (klineData != null && !klineData.mKLineInfos.isEmpty()) {
                        int lastIndex = klineData.mKLineInfos.size() - 1;
                        KLineInfo lastData = klineData.mKLineInfos.get(lastIndex);
                        KLineInfo newData = kLineData.mKLineInfos.get(0);
                        // The same time means the push updates the current bar, so it takes the
                        // replaced bar's yesterday value; a new time means a new bar began, and
                        // the full series is requested again.
                        if (lastData.time == newData.time) {
                            klineData.mKLineInfos.remove(lastIndex);
                            newData.yesterday = lastData.yesterday;
                            klineData.mKLineInfos.add(newData);
                        } else {
                            requestKLine();
                        }
                    }
                }
            } else {
                klineData = kLineData;
                if (supportQx) {
                    QuanXiBean quanXiBean = new QuanXiBean();
                    quanXiBean.code = stockInfo.zqdm;
                    quanXiBean.market = stockInfo.market;
                    quanXiBean.type = 1;
                    quanXiBean.isReturnLastDate = 1;
                    hq16Presenter.requestQuanXi(quanXiBean);
                } else {
                    L.i("mshowKLineNum:mKLineData.mKLineInfos>>>1:" + klineData.mKLineInfos.size());
                    RxTimer.conditionalTimer(200L, null, () -> {
                        L.i("mshowKLineNum:mKLineData.mKLineInfos>>>2:" + klineData.mKLineInfos.size());
                        klineLayout.loadData(new Gson().toJson(klineData), quanXiData);
                    });
                }
            }
        }
    }

    /**
     * Draws a series using the market of the stored selection.
     */
    private void setTrendData(TrendData data) {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        if (zxStockInfo != null) {
            trendLayout.setTrendData(data, zxStockInfo.market);
        }
    }

    /**
     * When fetching the extra series fails, the cached series is drawn again.
     */
    @Override
    public void onError(String errMsg) {
        L.d("showHq04_48_104Error>>>" + errMsg);
        setTrendData(trendData);
    }

    /**
     * Shows the risk agreement text from assets with the risk level filled in. Button "0" signs
     * first when directFlag is "1" and then resends pendingOrder; the other button sends nothing.
     */
    private void showRiskDialog(final String directFlag, String riskLevel) {
        String contentTxt = FileUtils.getFromAssets(getContext(), "RiskInvestorAdmit.txt");
        String content = !TextUtils.isEmpty(contentTxt) ? contentTxt.replace("\u98ce\u9669\u7b49\u7ea7", riskLevel) : "";
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "0,\u7b7e\u7f72|1,\u4e0d\u7b7e\u7f72");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                String value = item.value;
                if ("0".equals(value)) {
                    if ("1".equals(directFlag)) {
                        signSdx(item.value);
                    }
                    if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendBuyOrder(pendingOrder, 0, orderFlag);
                    }
                } else {
                    "1".equals(value);
                }
            }
        });
        dialog.show(requireFragmentManager(), "sign");
    }

    /**
     * Only type 16 replies are used. Weights for the current code are kept and drawn; weights for
     * another code, or an empty reply, clear the kept list and draw without them.
     */
    @Override
    public void onQuanXiList(QuanXiList list, int type) {
        if (type != 16) {
            return;
        }
        if (list != null && list.size() != 0) {
            if (!TextUtils.equals(list.get(0).zqdm, stockInfo.zqdm)) {
                if (quanXiData != null) {
                    quanXiData.clear();
                }
                klineLayout.loadData(new Gson().toJson(klineData), quanXiData);
                return;
            }
            quanXiData = list;
            klineLayout.loadData(new Gson().toJson(klineData), list);
            return;
        }
        if (quanXiData != null) {
            quanXiData.clear();
        }
        klineLayout.loadData(new Gson().toJson(klineData), list);
    }

    /**
     * Stores the status, recomputes cybClosed, updates the header and records the status char for
     * the current zqlb in hqStatusChar and stockInfo.
     */
    @Override
    public void onHq45Bean(Hq45Bean bean, boolean isPush) {
        if (bean != null) {
            if (stockInfo != null) {
                hq45Data = bean;
                cybClosed = CybStatusUtil.isClosed(bean, stockInfo.zqlb);
                updateCybStatusView();
                Character status = bean.array.get(stockInfo.zqlb);
                if (status != null) {
                    hqStatusChar = status;
                    stockInfo.hqStatus = status;
                }
            }
        }
    }

    /**
     * CYB only. A new listing shows dashes and stops there; a non-push reply unsubscribes
     * Hq45Presenter before the header is updated.
     */
    @Override
    public void onHq46Bean(Hq46Bean bean, boolean isPush) {
        if (!KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
            return;
        }
        newListing = CybStatusUtil.isNewListing(bean);
        hq46Data = bean;
        if (newListing) {
            kcbHeadView.setStatus("----");
            return;
        }
        if (!isPush) {
            hq45Presenter.unsubscribe();
        }
        updateCybStatusView();
    }

    /**
     * Appends the extra board series to a copy of the cached series and draws it on a 266-minute
     * axis. Times continue from the last cached hqTimeInt plus 5, each step adding the last
     * entry's sjc; example: 900 with sjc 1 gives 906, 907 and 908 for three entries. trendData
     * itself is not replaced.
     */
    @Override
    public void onTrendData(TrendData data) {
        if (data != null && data.mTrendInfos != null) {
            L.d("showHq04_48_104Info>>>" + data.mTrendInfos.size());
            ArrayList<TrendInfo> tInfoS = new ArrayList<>();
            if (trendData != null && trendData.mTrendInfos != null) {
                tInfoS = (ArrayList<TrendInfo>) trendData.mTrendInfos.clone();
            }
            if (!tInfoS.isEmpty()) {
                TrendInfo lastTrendD = tInfoS.get(tInfoS.size() - 1);
                int totalTim = lastTrendD.hqTimeInt + 5;
                for (TrendInfo timT : data.mTrendInfos) {
                    timT.sjc = lastTrendD.sjc;
                    totalTim += timT.sjc;
                    timT.hqTimeInt = totalTim;
                    timT.hqTime = STD.getTimeSringhhmm(totalTim);
                    tInfoS.add(timT);
                }
            }
            TrendData newData = new TrendData();
            newData.pageId = data.pageId;
            newData.zqdm = data.zqdm;
            newData.market = data.market;
            newData.mTrendInfos = tInfoS;
            stockInfo.minuteCount = 266;
            trendLayout.setRealStock(stockInfo);
            setTrendData(newData);
        }
    }

    /**
     * Handles what-100 replies by arg1: 14 ticks, 33 intraday series, 53 ignored, 213 split-order
     * replies, 0 with arg2 3 order success, 2 with arg2 6 suitability info, 252 risk details, 212
     * and 26 maximum quantities, and 10 positions.
     */
    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg.what == 100) {
            int arg1 = msg.arg1;
            if (arg1 == 14) {
                if (msg.obj instanceof QQDetailList) {
                    QQDetailList xml = (QQDetailList) msg.obj;
                    if (xml.pagerId == pageId) {
                        showQqDetails(xml.qqDetails);
                    }
                }
            } else if (arg1 == 33) { //分时
                // A series for this page replaces trendData. KCB/CYB securities with isShowPHFS
                // get 266 minutes and, after the auction window, set needRefreshTrend and request
                // the extra series; others get 241.
                if (msg.obj instanceof TrendData) {
                    TrendData data = (TrendData) msg.obj;
                    if (data.pageId == pageId) {
                        boolean kcb = KcbCybUtil.isKCB_CYB(stockInfo.market, stockInfo.zqlb);
                        boolean kcbAfterTime = KcbCybStatusUtil.isAfterAuctionWindow(stockInfo.hqtime, stockInfo.kcbStatus);
                        boolean cybAfterTime = KcbCybStatusUtil.isAfterAuctionWindow(stockInfo.hqtime, stockInfo.cybStatus);
                        trendData = data;
                        if (kcb && QlMobileApp.getInstance().isShowPHFS) {
                            stockInfo.minuteCount = 266;
                            trendLayout.setRealStock(stockInfo);
                            setTrendData(data);
                            if (kcbAfterTime || cybAfterTime) {
                                needRefreshTrend = true;
                                requestCybTrend(stockInfo);
                            }
                        } else {
                            stockInfo.minuteCount = 241;
                            trendLayout.setRealStock(stockInfo);
                            setTrendData(data);
                        }
                    }
                }
            } else if (arg1 != 53) {
                if (arg1 == 213) { //拆单委托返回
                    // Example: a 75-lot order split by 30 sets the count to 3, and the third reply
                    // brings it to 0, resets the quantity and shows the order id from that reply;
                    // a single order starts at 1.
                    pendingOrderCount--;
                    if (pendingOrderCount == 0) {
                        resetEntrustNum();
                        if (msg.obj instanceof String) {
                            showDialog("\u59d4\u6258\u5df2\u53d1\u9001", String.format("\u59d4\u6258\u7f16\u53f7:%s", msg.obj), true);
                        }
                    }
                } else if (msg.arg2 == 3 && arg1 == 0) {
                    // On success, field 193 of the reply is shown as the order number.
                    showDialog("\u59d4\u6258\u6210\u529f",
                            String.format("\u59d4\u6258\u7f16\u53f7:%s", ((MDBFNew) msg.obj).getString(193)), true);
                } else {
                    if (msg.arg2 == 6 && msg.arg1 == 2) { //适当性信息
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew suitabilityInfo = (MDBFNew) msg.obj;
                            String showType = suitabilityInfo.getString(433);
                            String directFlag = suitabilityInfo.getString(1854);
                            String buttons = suitabilityInfo.getString(1855);
                            String content = suitabilityInfo.getString(559);
                            String risk = suitabilityInfo.getString(1856);
                            String riskContent = suitabilityInfo.getString(1857);
                            String riskLevel = suitabilityInfo.getString(1862);
                            // Decision on the suitability reply. No content sends pendingOrder at
                            // once; content without a show type shows it with OK to send. Without
                            // buttons, show type "1" only informs and other types offer OK to
                            // send; with buttons, show type "1" only informs and others go to
                            // showOrderResult.
                            if (TextUtils.isEmpty(content)) {
                                if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                                    app.mTradegpNet.sendBuyOrder(pendingOrder, 0, orderFlag);
                                }
                                return;
                            }
                            if (TextUtils.isEmpty(showType)) {
                                showDialogWithContent(content);
                                return;
                            }
                            if (TextUtils.isEmpty(buttons)) {
                                if ("1".equals(showType)) {
                                    showOrderTip(content);
                                    return;
                                }
                                showDialogWithContent(content);
                                return;
                            }
                            if ("1".equals(showType)) {
                                showRetDialog(content, buttons);
                                return;
                            }
                            showOrderResult(directFlag, content, buttons, risk, riskContent, riskLevel);
                            return;
                        }
                    }
                    if (msg.arg1 == 252) {
                        if (msg.obj instanceof MDBF) {
                            parseRiskInfo((MDBF) msg.obj);
                        }
                    } else {
                        // 212 replies are option maximum quantities: page 21 fills the buy label,
                        // 22 the sell label.
                        if (msg.arg1 == 212) {
                            if (msg.obj instanceof MustNumBean) {
                                MustNumBean maxNum = (MustNumBean) msg.obj;
                                if (maxNum.mPageId == 21) {
                                    L.d(TAG, "\u4e70\u5f00:" + maxNum.num);
                                    buyNumText.setText(maxNum.num);
                                    return;
                                }
                                if (maxNum.mPageId == 22) {
                                    L.d(TAG, "\u5356\u5f00:" + maxNum.num);
                                    sellNumText.setText(maxNum.num);
                                }
                                return;
                            }
                        }
                        // 26 replies are stock maximum quantities; for securities
                        // SM_Define.isDelisted reports, the labels are swapped to match the
                        // swapped side in queryMaxNum.
                        if (msg.arg1 == 26) {
                            if (msg.obj instanceof MustNumBean) {
                                MustNumBean maxNum = (MustNumBean) msg.obj;
                                if (maxNum.mPageId == 21) {
                                    L.d(TAG, "\u4e70\u5f00:" + maxNum.num);
                                    if (SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb)) {
                                        sellNumText.setText(maxNum.num);
                                        return;
                                    }
                                    buyNumText.setText(maxNum.num);
                                    return;
                                }
                                if (maxNum.mPageId == 22) {
                                    L.d(TAG, "\u5356\u5f00:" + maxNum.num);
                                    if (SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb)) {
                                        buyNumText.setText(maxNum.num);
                                        return;
                                    }
                                    sellNumText.setText(maxNum.num);
                                }
                                return;
                            }
                        }
                        if (msg.arg1 == 10) { //股票持仓
                            if (msg.obj instanceof MDBF) {
                                MDBF base = (MDBF) msg.obj;
                                // The list is rebuilt on each reply, reading each record after
                                // seek(i); column ids come from positionColumns, while cost,
                                // market and code use field ids 23, 7 and 8.
                                int count = base.getRecordCount();
                                positionList.clear();
                                for (int i = 0; i < count; i++) {
                                    StockPosition position = new StockPosition();
                                    base.seek(i);
                                    position.Name = base.getString(positionColumns[0]);
                                    position.HaveNum = base.getInt(positionColumns[4]);
                                    position.Zxj = base.getString(positionColumns[7]);
                                    position.Ccjj = base.getString(23);
                                    position.Scdm = base.getInt(7);
                                    position.Zqdm = base.getString(8);
                                    position.cjsz = base.getString(positionColumns[1]);
                                    position.totalloss = base.getString(positionColumns[2]);
                                    position.totallbl = base.getString(positionColumns[3]);
                                    position.Cbj = base.getString(positionColumns[6]);
                                    position.Kyye = base.getInt(positionColumns[5]);
                                    positionList.add(position);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the suitability content with the server's buttons, where value "0" cancels. Otherwise,
     * with risk "1" and risk content, the risk agreement opens and decides; without it, directFlag
     * "1" signs first and then pendingOrder is resent.
     */
    private void showOrderResult(final String directFlag, String content, String button,
                                 final String risk, final String riskContent, final String riskLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", button);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                dialog.dismiss();
                if ("0".equals(item.value)) {
                    return;
                }
                boolean isRisk = false;
                if ("1".equals(risk) && !TextUtils.isEmpty(riskContent)) {
                    isRisk = true;
                    showRiskDialog(directFlag, riskLevel);
                }
                if (!isRisk) {
                    if ("1".equals(directFlag)) {
                        signSdx(item.value);
                    }
                    if (pendingOrder != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendBuyOrder(pendingOrder, 0, orderFlag);
                    }
                }
            }
        });
        dialog.show(requireFragmentManager(), "retInfo");
    }

    // 解析期权合约风险信息
    public void parseRiskInfo(MDBF base) {
        // Reads the first record only, and only when its code in field 20 equals the current
        // contract code, so a reply for another contract leaves the stored values unchanged. An
        // empty field 27 sets preClose to 0.
        base.seekFirst();
        if (!TextUtils.isEmpty(base.getString(20)) && stockInfo.zqdm.equals(base.getString(20))) {
            if (TextUtils.isEmpty(base.getString(27))) {
                preClose = 0.0;
            } else {
                preClose = Double.parseDouble(base.getString(27));
            }
            riskFlag = base.getInt(36);
            if (!StringUtils.isEmpty(base.getString(41))) {
                expiryDate = base.getString(41);
            }
            if (!StringUtils.isEmpty(base.getString(42))) {
                guaranteeAmount = base.getString(42);
            }
        }
    }

    // 添加五档或二档买卖盘
    private void addFiveOrTwoDatesView(StockInfo info, boolean isTwo) {
        // Rebuilds the bid/ask block with one row per level from KcbCybUtil. The row at index 1
        // (two levels) or 5 (five levels) is drawn as a divider only, and a null entry ends the
        // rows. A value2 of "0" shows dashes, and an empty one leaves the default text.
        int dividerIndex = 1;
        List<SingleBuySellInfo> list;
        if (isTwo) {
            list = KcbCybUtil.loadTwoDatas(context, info, true);
        } else {
            list = KcbCybUtil.loadFiveDatas(context, info, true);
        }
        bsLayout.removeAllViews();
        if (list.size() == 0) {
            return;
        }
        L.e(TAG, "addFiveOrTwoDatesView mInfos.size: " + list.size());
        if (!isTwo) {
            dividerIndex = 5;
        }
        for (int i = 0; i < list.size(); i++) {
            SingleBuySellInfo item = list.get(i);
            if (item == null) {
                break;
            }
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ql_trend_list_item2, null);
            ViewHolder vh = new ViewHolder();
            RelativeLayout rlSubLst = view.findViewById(R.id.rl_sub_lst);
            vh.tvSell = view.findViewById(R.id.tv_item_sub_sell);
            vh.tvNum = view.findViewById(R.id.tv_item_sub_num);
            vh.tvDJ = view.findViewById(R.id.tv_item_sub_dj);
            vh.rightDivider = view.findViewById(R.id.divider);
            if (i == dividerIndex) {
                vh.rightDivider.setVisibility(View.VISIBLE);
                vh.tvSell.setVisibility(View.GONE);
                vh.tvNum.setVisibility(View.GONE);
                vh.tvDJ.setVisibility(View.GONE);
            } else {
                vh.tvSell.setText(item.key);
                vh.tvNum.setText(item.value == null ? "---" : item.value.stockItem);
                if (item.value != null) {
                    vh.tvNum.setTextColor(item.value.colorId);
                }
                if ("0".equals(item.value2)) {
                    vh.tvDJ.setText("----");
                } else if (!TextUtils.isEmpty(item.value2)) {
                    vh.tvDJ.setText(item.value2);
                }
                vh.tvSell.setTextColor(textColorMain);
            }
            vh.tvDJ.setTextColor(context.getResources().getColor(R.color.azure));
            setTextSizeSp(vh.tvSell, 11);
            setTextSizeSp(vh.tvNum, 11);
            setTextSizeSp(vh.tvDJ, 11);
            bsLayout.addView(view);
        }
        scrollListToBottom();
    }

    private void setTextSizeSp(TextView tv, int size) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Opens the login activity by route with from_which_page 2, for a result when an activity and
     * request code are given; loginFromPage is set to 13 first.
     */
    private void openZhhtLogin(Activity activity, Integer requestCode) {
        app.loginFromPage = 13;
        ARouterUtils.navigateWithIntentRequest("/zhht/activity/QLHqLoginActivity", new Intent().putExtra("from_which_page", 2), activity,
                requestCode);
    }

    // 本地计算最大可买/可卖数量
    private void loadMaxNum(int side, String buyPrice) {
        // Computes the maximum locally. Selling takes the Kyye of the position with the same code
        // and market, or 0 if there is none. Buying divides the available funds by the price and
        // cuts the result to an integer; for example 10000 and 12.5 give 800, and a zero or
        // negative price gives 0.
        StockPosition stockPosition = TradeUtil.getStockPosition(context);
        int kyye = 0;
        if (side == 1) {
            for (StockPosition sp : positionList) {
                if (TextUtils.equals(sp.Zqdm, stockInfo.zqdm) && sp.Scdm == stockInfo.market) {
                    kyye = sp.Kyye;
                    break;
                }
            }
        } else if (stockPosition != null && !TextUtils.isEmpty(stockPosition.kyzj)) {
            double kyzj = Double.parseDouble(stockPosition.kyzj);
            if (!TextUtils.isEmpty(buyPrice) && !buyPrice.contains("-") && Double.parseDouble(buyPrice) > 0.0) {
                kyye = (int) (kyzj / Double.parseDouble(buyPrice));
            }
        }
        MustNumBean maxnum = new MustNumBean();
        maxnum.num = String.valueOf(kyye);
        // For securities SM_Define.isDelisted reports, the labels are swapped, as in
        // dispatchMessage.
        if (side == 0) {
            L.d(TAG, "\u53ef\u4e70:" + maxnum.num);
            if (SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb)) {
                sellNumText.setText(maxnum.num);
            } else {
                buyNumText.setText(maxnum.num);
            }
        } else if (side == 1) {
            L.d(TAG, "\u53ef\u5356:" + maxnum.num);
            if (SM_Define.isDelisted(stockInfo.market, stockInfo.zqlb)) {
                buyNumText.setText(maxnum.num);
            } else {
                sellNumText.setText(maxnum.num);
            }
        }
    }

    /**
     * Builds the stage text for first-day securities on markets 1 and 2, with bounds formatted at
     * priceTimes. Stage 0 uses yesterday times 0.5 and 9 on market 1 and only times 9 on market 2;
     * stages 1 and 2 use now times 0.9 and 1.1. Example: yesterday 1000 gives 500 and 9000, now
     * 1000 gives 900 and 1100, in the quote's raw units. Stage 3 with showLongZi returns the
     * registration text for the side.
     */
    private String getLongziMessage(int stage, boolean showLongZi, int buttonId) {
        String longziMessage;
        if (stockInfo.market == 1) {
            if (stage == 0) {
                String low = NumConverter.Double2Decimal((double) stockInfo.yesterday * 0.5, stockInfo.priceTimes, stockInfo.priceTimes);
                double highValue = stockInfo.yesterday * 9;
                String high = NumConverter.Double2Decimal(highValue, stockInfo.priceTimes, stockInfo.priceTimes);
                longziMessage = String.format(context.getResources().getString(R.string.longzi_open_sh), low, high);
            } else if (stage == 1) {
                String low = NumConverter.Double2Decimal((double) stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String high = NumConverter.Double2Decimal((double) stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                longziMessage = String.format(context.getResources().getString(R.string.longzi_intraday), low, high);
            } else if (stage == 2) {
                String low = NumConverter.Double2Decimal((double) stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String high = NumConverter.Double2Decimal((double) stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                longziMessage = String.format(context.getResources().getString(R.string.longzi_close), low, high);
            } else {
                longziMessage = "";
            }
        } else if (stockInfo.market == 2) {
            if (stage == 0) {
                double highValue = stockInfo.yesterday * 9;
                String high = NumConverter.Double2Decimal(highValue, stockInfo.priceTimes, stockInfo.priceTimes);
                longziMessage = String.format(context.getResources().getString(R.string.longzi_open_sz), high);
            } else if (stage == 1) {
                String low = NumConverter.Double2Decimal((double) stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String high = NumConverter.Double2Decimal((double) stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                longziMessage = String.format(context.getResources().getString(R.string.longzi_intraday), low, high);
            } else if (stage == 2) {
                String low = NumConverter.Double2Decimal((double) stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String high = NumConverter.Double2Decimal((double) stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                longziMessage = String.format(context.getResources().getString(R.string.longzi_close), low, high);
            } else {
                longziMessage = "";
            }
        } else {
            longziMessage = "";
        }
        if (stage == 3 && showLongZi) {
            if (buttonId == R.id.btn_buy) {
                return context.getResources().getString(R.string.longzi_buy_registration);
            }
            return context.getResources().getString(R.string.longzi_sell_registration);
        }
        return longziMessage;
    }

    @Override
    public void showNewsTitles(List<NewsResponse> list) {
    }

    /**
     * Views of one bid/ask row, looked up once per inflated row in addFiveOrTwoDatesView.
     */
    private static class ViewHolder {
        TextView tvSell;
        TextView tvNum;
        TextView tvDJ;
        View rightDivider;
    }

    // 按拆单数量分笔发送期权委托
    private class MyHandler extends Handler {
        private final int num;//拆分数量
        private OrderBean orderBean;
        /**
         * Number of parts, entrustNum divided by the split size and rounded up; it is also the
         * what value of the first message.
         */
        private int total;
        private int time;//间隔时间

        /**
         * Counts the parts and sets pendingOrderCount to that number. handleMessage reads
         * entrustNum again for each part, so the quantity must not change while parts are sent.
         * The interval comes from "dp_time" or the resource default, in milliseconds.
         */
        public MyHandler(OrderBean bean, int n) {
            this.num = n;
            this.orderBean = bean;
            total = entrustNum;
            if (total % n > 0) {
                total = total / n + 1;
            } else {
                total = total / n;
            }
            pendingOrderCount = total;
            time = app.spUtils.getInt("dp_time", Integer.parseInt(getString(R.string.txt_split_interval_time)));
        }

        /**
         * The first part goes at once with what set to the part count, and each later message
         * counts down by 1.
         */
        public void start() {
            sendEmptyMessageDelayed(total, 0L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what != 0) {
                // With a remainder, what 1 (the last part) sends the remainder and the earlier
                // parts share the rest evenly; otherwise each part gets entrustNum / total.
                // Example: 75 by 30 gives total 3, and what 3 and 2 send (75 - 15) / 2 = 30 each
                // while what 1 sends 15.
                if (entrustNum % num > 0) {
                    if (msg.what == 1) {
                        orderBean.wtNum = entrustNum % num;
                    } else {
                        orderBean.wtNum = (entrustNum - entrustNum % num) / (total - 1);
                    }
                } else {
                    orderBean.wtNum = entrustNum / total;
                }
                if (app != null && app.mTradeqqNet != null) {
                    app.mTradeqqNet.submitOrder(orderBean);
                }
                L.i("insen", "" + orderBean.wtNum);
                L.i("insen", "num=" + msg.what);
                L.i("insen", "mOrderBean=" + orderBean.wtNum);
                // The next part follows after the saved interval, and what 0 ends the run without
                // sending.
                sendEmptyMessageDelayed(msg.what - 1, time);
            } else {
                removeMessages(what);
            }
        }
    }
}
