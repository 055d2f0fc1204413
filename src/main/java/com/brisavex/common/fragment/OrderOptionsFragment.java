/*
 * Runs an options order-entry screen: it holds one selected contract, that contract's quote and
 * contract details, a chosen price type, a quantity and the side of any selected position, and
 * turns button taps into risk checks, a confirmation dialog and order requests. Trade and quote
 * replies reach dispatchMessage, either straight from the connections (which are pointed at
 * mainHandler before each request) or rebuilt from EventBus ResponseEvents. From there they update
 * the five-level book, the prices on every order button, the buy/sell capacity labels and the
 * funds summary. The price TextView ties everything together: each way of choosing a price writes
 * text into it, and its TextWatcher derives the price type code, the FOK flag and all button
 * prices from that text. Child fragments shown as tabs call back into this class when a position
 * or a watchlist contract is picked. initView uses views that initData looks up, so initData has
 * to run first.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ChooseContractActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.adapter.ChooseMineContractFragmentAdapter;
import com.brisavex.views.PricePoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.ContractListInfo;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.FiveDisc;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.PriceType;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交易期权 下单界面
 */
public class OrderOptionsFragment extends BaseFragment implements PositionsFragment.OnOptionsInfoListener, SubMainActivity.OnOrderRefreshListener, ChooseMineContractFragmentAdapter.OnChooseMineContraceLisener, OrderActivity.RefreshListener, OrderQueryFragment.OnQueryInfoClickListener{
    private static final String logTag = OrderOptionsFragment.class.getSimpleName();

    /**
     * 手数输入框
     */
    private EditText contractEdit;
    /**
     * 最新价、涨停价、跌停价
     */
    private StockItemData nowPriceItem;
    /**
     * Filled by updateFiveDisc from every quote; priceClickListener copies its text into the price
     * box, isLimitPrice compares typed prices with it, and adjustPrice swaps the 涨停价 name for its
     * number.
     */
    private StockItemData upPriceItem;
    /**
     * Counterpart of upPriceItem for the lower limit, filled by the same quote update and read by
     * the same three places.
     */
    private StockItemData downPriceItem;
    /***
     * 分隔线
     */
    private View buyLine, sellLine;
    /**
     * 当前价
     */
    private TextView priceNowText;
    /**
     * 涨跌幅
     */
    private TextView floatText;
    /**
     * 持仓、撤单、委托查询、成交等布局容器
     */
    private RadioGroup tabGroup;
    /**
     * 合约搜索
     */
    private ImageView searchButton;
    /**
     * 可买数量
     */
    private TextView buyNumText;
    /***
     * 游标图标
     */
    private ImageView cursorImage;
    /**
     * 下单操作布局
     */
    private LinearLayout operLayout;
    /**
     * 可卖数量
     */
    private TextView sellNumText;
    /**
     * 合约列表布局
     */
    private LinearLayout codeTableLayout;
    /**
     * 价格增加
     */
    private LinearLayout priceAddLayout;
    /**
     * 价格减少
     */
    private LinearLayout priceDelLayout;
    /**
     * 持仓页面
     */
    private PositionsFragment positionsFragment;
    /***
     * 自选合约
     */
    private ChooseMineContractFragment mineContractFragment;
    /**
     * 委托查询
     */
    private OrderQueryFragment queryFragment;
    /**
     * 价格加减单位
     */
    private TextView addUnitText;
    /**
     * Both unit labels show the price of one raw step, computed in onStockInfoLoaded as
     * Int2Decimal(1, priceTimes, priceTimes).
     */
    private TextView delUnitText;
    /**
     * 持仓、撤单、委托查询、成交等布局title
     */
    private List<String> tabTitles;
    /**
     * 手数加减步长
     */
    private TextView handAddText, handDelText;
    /**
     * 卖平提示信息
     */
    private String sellCloseMessage;
    /**
     * Tapped with handAddLayout through handStepListener, which tells the two apart by view id.
     */
    private LinearLayout handDelLayout;
    private LinearLayout handAddLayout;
    /**
     * 市场代码
     */
    public int market;
    /**
     * Shown only while hasSpecialPrice is true; its state is turned into fokFlag and price type
     * code 5 by priceWatcher and fokCheckListener.
     */
    private CheckBox fokCheck;
    /**
     * Rows 0 to 4 are the asks from level 5 down to level 1 and rows 5 to 9 the bids from level 1
     * to level 5, the order set by initFiveDiscList and updateFiveDisc.
     */
    private ListView fiveListView;
    /**
     * 当前合约行情
     */
    private StockInfo currentStock;
    /**
     * Backed by fiveDiscs; replaceData is called after each rebuild of that list so the rows
     * redraw.
     */
    private QuickAdapter<FiveDisc> fiveAdapter;
    /**
     * 另一页面的行情
     */
    private StockInfo otherStock;
    /**
     * 本地保存的当前合约
     */
    private ZxStockInfo curHyInfo;
    /**
     * Contract type letter taken from the saved contract or a selected position; getRiskMessage
     * returns no warning while it is empty, and updateCoveredCheck reads it to enable or disable
     * covered selling.
     */
    private String hyType;
    /**
     * 持仓详情数据
     */
    private PositionInfo selectedPosition;
    /**
     * 涨停价
     */
    private TextView priceUpText;
    /**
     * 备兑
     */
    private CheckBox coveredCheck;
    /**
     * 跌停价
     */
    private TextView priceDownText;
    /**
     * 合约状态
     */
    private TextView statusText;
    /**
     * 底部三键/四键布局
     */
    private LinearLayout threeKeyLayout;
    /**
     * The three buttons of button style 1; their clicks are routed to quickOrderListener by view
     * id.
     */
    private LinearLayout order1Layout;
    private LinearLayout order2Layout;
    private LinearLayout order3Layout;
    /**
     * Price labels on the three-key buttons; priceWatcher and updateOrderPrices write them, and
     * submitOrder, showOrderConfirm, getPriceText and queryMaxAmount read them back as the order
     * price, so the label text is the price that gets sent.
     */
    private TextView buyPriceText;
    private TextView buyNameText;
    /**
     * 上次查询可委托数量的时间
     */
    private long lastQueryTime;
    /**
     * Sell-side price label of the three-key style; with button style 1 it supplies the price of
     * sell orders.
     */
    private TextView sellPriceText;
    private TextView sellNameText;
    /**
     * Trade configuration file from which loadSummaryConfig reads the funds summary layout.
     */
    private MIniFile tradeConfig;
    /**
     * Price label under the close button; notifyPositionsFragment passes its text to the positions
     * tab.
     */
    private TextView holdPriceText;
    private TextView holdNameText;
    /**
     * 经典模式-开仓和平仓切换
     */
    private LinearLayout traditionalLayout;
    /**
     * Open and close toggles of button style 0; directionSwitchListener flips isKcMode and
     * updateBuyButtons redraws the pair.
     */
    private Button kcButton, pcButton;
    private Button traditionalBuyButton, traditionalSellButton;
    /**
     * Container of button style 2, made visible by updateOrderLayout only when the style is 2.
     */
    private LinearLayout fourKeyLayout;
    /**
     * 持仓占用保证金
     */
    private String positionMargin;
    /**
     * Buy-open button of style 2; updateCloseButtons and updateCoveredBuyButtons can grey it out
     * and make it unclickable.
     */
    private LinearLayout buyOpenLayout;
    /**
     * 持仓可用数量
     */
    private String positionAvailable;
    /**
     * Sell-close button of style 2; updatePositionButtons enables it for a plain short position,
     * and the covered checkbox disables it.
     */
    private LinearLayout sellFlatLayout;
    private LinearLayout sellOpenLayout;
    private LinearLayout buyFlatLayout;
    /**
     * Style 2 price labels; with button style 2, submitOrder, showOrderConfirm and getPriceText
     * take the order price from these instead of the three-key labels.
     */
    private TextView buyOpenPriceText, buyOpenNameText;
    /**
     * 价格加减时使用的行情副本
     */
    private StockInfo tempStock;
    /**
     * Shows "无仓位" whenever positionType is 0 and a side price otherwise.
     */
    private TextView sellFlatPriceText, sellFlatNameText;
    /**
     * 行权价
     */
    private double strikePrice;
    /**
     * Total assets line; onPositionData writes it through summaryTexts, and onEvent with code 10
     * overwrites it with the sum of three amounts.
     */
    private TextView totalAssetText;
    /**
     * 合约调整标志
     */
    private int adjustFlag;
    /**
     * 可用资金TextView
     */
    private TextView availFundText;
    /**
     * Price labels of the style 2 sell-open button.
     */
    private TextView sellOpenPriceText, sellOpenNameText;
    /**
     * 行权日期
     */
    private String exerciseDate;
    /**
     * Third summary line; onPositionData can fill it with the larger of two risk values.
     */
    private TextView riskText;
    /**
     * 合约代码输入框
     */
    public EditText contractInput;
    /**
     * Price labels of the style 2 buy-close button, set to "无仓位" when no position is selected.
     */
    private TextView buyFlatPriceText, buyFlatNameText;
    /**
     * 标的代码
     */
    private String underlyingCode;
    /**
     * 委托价格
     */
    private TextView priceText;
    /**
     * 券商代码
     */
    private int brokerCode;
    /**
     * 手数
     */
    private int handCount = 1;
    /**
     * 委托价格
     */
    private String wtPrice = "";
    /**
     * 价格类型,对手价,挂单价,涨停价,跌停价或输入的价格
     */
    private String priceTypeName = "";
    /**
     * 是否为可勾选FOK的价格(对手价等或数字价格)
     */
    private boolean hasSpecialPrice = false;
    /**
     * Always holds ten rows in the fixed ask-then-bid order; every rebuild clears it and adds the
     * rows again before calling replaceData on the adapter.
     */
    private List<FiveDisc> fiveDiscs = new ArrayList<>();
    /**
     * 游标位置
     */
    private int cursorOffsetX = 0;
    /***
     * 游标宽度
     */
    private int cursorWidthDp = 60;
    /***
     * 选中的tab
     */
    private int selectedTab = 0;
    /***
     * 当前显示的tab
     */
    private int currentTab = -1;
    /***
     * 下划线宽度
     */
    private int cursorWidth = 0;
    /**
     * 合约名称
     */
    private String contractName = "";
    /**
     * 期权合约代码
     */
    private String contractCode = "";
    /**
     * 买卖标志:1买 2卖
     */
    public int buySellFlag = 1;
    /**
     * 开平仓标志：1开仓 2平仓
     */
    private int openCloseFlag = 1;
    /**
     * 交易市场 1上海 2深圳
     */
    private int marketType = 0;
    /**
     * 股东账号
     */
    private String shareholderAccount = "";
    /**
     * 是否备兑
     */
    private boolean isCovered = false;
    /**
     * 持仓备兑标志 1:备兑
     */
    private int coveredFlag = 0;
    /**
     * 委托价格类型
     */
    private int priceTypeCode = 1;
    /**
     * 是否fok
     */
    private int fokFlag = 0;
    /**
     * 价格类型索引,对手价/挂单价/涨停价/跌停价/最新价-0/1/2/3/4
     */
    private int priceTypeIndex = 0;
    /**
     * 委托价格是否为数字价格
     */
    private boolean isSpecialPrice = false;
    /**
     * 持仓类型 0:无仓位 3:买平 4:卖平
     */
    public int positionType = 0;
    /**
     * 经典模式是否为开仓
     */
    private boolean isKcMode = true;
    /**
     * 单位保证金
     */
    private String unitMargin = "";
    /**
     * Filled in initData with the total-asset, available-fund and risk TextViews in that order;
     * index i is matched with summaryTitles.get(i) when the summary is drawn.
     */
    private List<TextView> summaryTexts = new ArrayList<>();
    /**
     * 资金汇总标题
     */
    private List<String> summaryTitles = new ArrayList<>();
    /**
     * 资金汇总值
     */
    private List<String> summaryValues = new ArrayList<>();
    /**
     * 资金汇总字段key
     */
    private List<Integer> summaryKeys = new ArrayList<>();
    /**
     * 是否需要重置tab
     */
    private boolean needsTabReset = true;
    /**
     * 是否跳过一次价格恢复
     */
    private boolean skipNextResume = true;
    /**
     * 子页面
     */
    private final List<BaseFragment> childFragments = new ArrayList<>();
    /**
     * 待返回的委托数量
     */
    private int pendingRequests = 1;
    /**
     * 限价单分批数量
     */
    private int xjSplitCount = 30;
    /**
     * 市价单分批数量
     */
    private int sjSplitCount = 10;
    /**
     * 是否为市价单
     */
    private boolean isMarketPrice = false;
    /**
     * 是否风险提示
     */
    private boolean riskRemind = true;
    /**
     * 页面是否对用户可见
     */
    private boolean visibleToUser = false;
    /**
     * 合约列表
     */
    private QuickAdapter<StockInfo> codeAdapter = null;
    /**
     * 是否拿到合约行情信息
     */
    private boolean hasStockData = false;
    /**
     * 涨停价参考值
     */
    private String upLimitText = "-1";
    /**
     * 跌停价参考值
     */
    private String downLimitText = "-1";
    /***
     * 上次加载的持仓类型
     */
    private int lastPositionType = -1;
    /**
     * 主合约行情页面id
     */
    private int stockPageId = 77;
    /**
     * 另一行情页面id
     */
    private int otherPageId = 78;
    /**
     * 请求合约信息的合约代码
     */
    private String pendingContractCode = "";
    /**
     * 是否收到行情推送
     */
    private boolean hqPushed = false;
    /**
     * 是否需要刷新数据
     */
    private boolean needsRefresh = true;
    /**
     * 是否输入框获得焦点
     */
    boolean editHasFocus = false;
    /**
     * Set on any touch of the contract box and cleared by resetInputState and by the contract
     * pickers; contractWatcher searches only while it is set, so code written into the box by
     * setText does not start a search.
     */
    boolean editTouched = false;
    /**
     * Visible window height taken from the first layout pass; the keyboard listener compares each
     * later pass with it.
     */
    private int baseWindowHeight = 0;
    /**
     * Read by showContractCode: while it is non-zero and the box has focus, the contract box is
     * not overwritten.
     */
    int keyboardHeight = 0;
    /**
     * 可用资金
     */
    private String fundsAmount = "0";
    /**
     * 保证金
     */
    private String marginValue = "0";
    /**
     * Equity figure kept from the last funds reply; onPositionData divides marginValue by it for
     * the real-time risk value.
     */
    private String equityValue = "0";

    /**
     * 键盘监听
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // The visible height is compared with the first height seen. For example, 1800 px first
        // and then 1100 px gives keyboardHeight 700; going back to 1800 px sets it to 0 and clears
        // focus and the touch flag through resetInputState.
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            int visibleHeight = r.height();
            if (baseWindowHeight == 0) {
                baseWindowHeight = visibleHeight;
            } else if (baseWindowHeight != visibleHeight) {
                // 键盘弹出
                keyboardHeight = baseWindowHeight - visibleHeight;
                System.out.println("SoftKeyboard height = " + keyboardHeight);
            } else {
                keyboardHeight = 0;
                resetInputState();
            }
        }
    };

    /**
     * Keeps editHasFocus in step with the contract box, so showContractCode leaves the box alone
     * while the user is typing in it.
     */
    View.OnFocusChangeListener editFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            editHasFocus = b;
        }
    };

    /**
     * Only records that the user touched the box; returning false lets the EditText handle the
     * touch as usual.
     */
    View.OnTouchListener editTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            editTouched = true;
            return false;
        }
    };

    /**
     * 合约输入框监听
     */
    private TextWatcher contractWatcher = new TextWatcher() {
        // beforeText is trimmed when stored while afterText is not, so a change that only adds
        // trailing spaces still counts as different.
        String beforeText = "";
        String afterText = "";

        @Override
        public void afterTextChanged(Editable s) {
            afterText = s.toString();
            // A search is started only for a change the user made, where both the old and new text
            // are non-empty and differ; deleting the last character therefore starts nothing here.
            if (editTouched && !TextUtils.isEmpty(beforeText) && !TextUtils.isEmpty(afterText) && !beforeText.equals(afterText)) {
                String contract = s.toString();
                if (TextUtils.isEmpty(contract)) {
                    codeTableLayout.setVisibility(View.GONE);
                    operLayout.setVisibility(View.VISIBLE);
                    clearOrderForm(true);
                } else {
                    // resetOrderForm clears contractCode, so orders stay blocked until a contract
                    // is picked from the result list that subscribeHq's reply (arg1 11) shows.
                    resetOrderForm();
                    subscribeHq(contract);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeText = s.toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * 合约列表点击
     */
    private final AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        // Does the same work as onStockSelected, but also sets the public market field and keeps
        // the quantity already typed.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Dropping the selected position stops coveredCheckListener from putting back
                // close buttons that belong to the previous contract.
                selectedPosition = null;
                // Cleared before the setText below, so contractWatcher ignores the code this
                // handler writes into the box.
                editTouched = false;
                operLayout.setVisibility(View.VISIBLE);
                codeTableLayout.setVisibility(View.GONE);
                StockInfo stockInfo = (StockInfo) codeAdapter.getItem(position);
                contractCode = stockInfo.zqdm;
                contractName = stockInfo.zqmc;
                market = stockInfo.market;
                // Market 18 gives marketType 1 and any other market gives 2, the same mapping
                // onStockSelected and onContractSelected use.
                marketType = stockInfo.market == 18 ? 1 : 2;
                shareholderAccount = app.qqAccountInfo.getAccount(marketType);
                // Clearing the shared price stops restorePriceState from putting a price from the
                // previous contract back into the box.
                app.dishPrice = "";
                contractInput.setText(!TextUtils.isEmpty(contractCode) ? contractCode : "");
                // The quote reply arrives on stockPageId. requestContractInfo records the code
                // first, so onContractInfo accepts only the matching reply.
                requestStockQuote(stockInfo.zqdm);
                requestContractInfo(stockInfo.zqdm);
                // Writes the contract under the "hyinfo" key and refreshes the positions and
                // watchlist tabs that are already added.
                saveCurrentContract(stockInfo);
                updateTitle(stockInfo.zqmc, stockInfo.market);
                showContractCode(stockInfo.zqdm);
                ContractListInfo.getInstance().setCurrentStock(stockInfo);
                updateCloseButtons();
                EventBus.getDefault().postSticky(new StockChangeEvent());
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    };

    /**
     * 价格键盘点击
     */
    private PricePoupWindow.KbPriceClickListener kbPriceClickListener = new PricePoupWindow.KbPriceClickListener() {
        // Writing into priceText runs priceWatcher, which works out the price type, the FOK flag
        // and every button price from the new text.
        @Override
        public void onPriceChanged(String price) {
            priceText.setText(price);
            notifyPositionsFragment();
        }

        @Override
        public void onStepRequested(boolean add) {
            if (add) {
                adjustPrice(R.id.ll_price_add);
            } else {
                adjustPrice(R.id.ll_price_del);
            }
        }
    };

    /**
     * 备兑勾选
     */
    private CompoundButton.OnCheckedChangeListener coveredCheckListener = new CompoundButton.OnCheckedChangeListener() {
        // Covered mode relabels the open buttons, hides the buy-side prices, turns the buy action
        // into lock/unlock and disables sell-close; unchecking restores the plain labels.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            L.d(logTag, "是否备兑:" + isChecked);
            if (isChecked) {
                isCovered = true;
                sellNameText.setText("备兑开仓");
                buyLine.setVisibility(View.GONE);
                buyPriceText.setVisibility(View.GONE);
                buyNameText.setText("锁定解锁");
                buyOpenNameText.setText("锁定解锁");
                sellLine.setVisibility(View.GONE);
                buyOpenPriceText.setVisibility(View.GONE);
                sellFlatLayout.setClickable(false);
                sellFlatLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
                sellOpenNameText.setText("备兑开仓");
            } else {
                isCovered = false;
                sellNameText.setText("卖开");
                buyLine.setVisibility(View.VISIBLE);
                buyPriceText.setVisibility(View.VISIBLE);
                buyNameText.setText("买开");
                buyOpenNameText.setText("买开");
                sellOpenNameText.setText("卖开");
                sellLine.setVisibility(View.VISIBLE);
                buyOpenPriceText.setVisibility(View.VISIBLE);
                // Position buttons are rebuilt only when the selected position is for the same
                // code as the saved current contract.
                if (selectedPosition != null && curHyInfo != null
                        && !TextUtils.isEmpty(selectedPosition.hydm)
                        && !TextUtils.isEmpty(curHyInfo.zqdm)
                        && TextUtils.equals(selectedPosition.hydm, curHyInfo.zqdm)) {
                    updatePositionButtons(selectedPosition.isHasPosition, selectedPosition.type);
                }
            }
            // Refreshes the buy-open button state for a covered market-19 contract, then asks
            // again for the quantities that can be bought and sold, subject to queryMaxAmount's
            // one-second limit.
            updateCoveredBuyButtons(isCovered);
            refreshMaxAmount(mainHandler);
        }
    };

    /**
     * Confirming the dialog sends the order with the flags and price showOrderConfirm has just
     * set.
     */
    private OrderConfirmDialog.OrderConfirmListerner orderConfirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    /**
     * 五档列表点击
     */
    private AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row index matches fiveDiscs. A row with no price writes the "- - - -"
            // placeholder, which priceWatcher handles like any other non-price text.
            if (fiveDiscs != null && fiveDiscs.size() != 0) {
                StockItemData priceItem = fiveDiscs.get(position).price;
                String nowPrice = priceItem == null ? "- - - -" : priceItem.stockItem;
                priceText.setText(nowPrice);
            }
        }
    };

    /**
     * 最新价、涨停价、跌停价点击事件
     */
    private final View.OnClickListener priceClickListener = new View.OnClickListener() {
        // Copies the latest, upper-limit or lower-limit price into the price box; when the item is
        // missing or empty the box keeps its text.
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (resId == R.id.ll_price_now) {
                if (nowPriceItem != null && !TextUtils.isEmpty(nowPriceItem.stockItem)) {
                    priceText.setText(nowPriceItem.stockItem);
                }
            } else if (resId == R.id.tv_price_up) {
                if (upPriceItem != null && !TextUtils.isEmpty(upPriceItem.stockItem)) {
                    priceText.setText(upPriceItem.stockItem);
                }
            } else if (resId == R.id.tv_price_down && downPriceItem != null
                    && !TextUtils.isEmpty(downPriceItem.stockItem)) {
                priceText.setText(downPriceItem.stockItem);
            }
            // This runs after setText, so priceWatcher has already seen the old FOK state. If the
            // box was checked, unchecking it runs fokCheckListener, which resets fokFlag and, once
            // quote data is loaded, writes the same text again so the watcher runs with FOK off.
            fokCheck.setChecked(false);
        }
    };

    /**
     * 委托价格监听
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            L.d(logTag, "afterTextChanged s--->" + s.toString());
            // All price-type state is reset first, then worked out again from the text alone, so
            // leftover flags from the previous price cannot carry over.
            isSpecialPrice = false;
            requestState.specialFlag = false;
            hasSpecialPrice = false;
            priceTypeIndex = -1;
            fokFlag = 0;
            String price = s.toString();
            /**记录委托价格 */
            wtPrice = price;
            priceTypeName = price;
            String buyPrice;
            String sellPrice;
            String holdPrice;
            // Named types, and numbers equal to a limit price, take this branch. For example, with
            // an upper limit of 0.2500, typing 0.2500 is treated as 涨停价 (index 2, code 3) rather
            // than as a plain typed price.
            if (!StringUtils.isNumeric(s.toString()) || isLimitPrice(s.toString(), 0) || isLimitPrice(s.toString(), 1)) {
                if (price.contains("对手价")) {
                    hasSpecialPrice = true;
                    priceTypeIndex = 0;
                    priceTypeCode = 1;
                    // 对手价 buys at the best ask and sells at the best bid. The close price follows
                    // the side of the held position (3 buys, 4 sells); with no position it is
                    // replaced by "无仓位" further down.
                    buyPrice = currentStock == null ? "- - - -" : NumConverter.Int2Decimal(currentStock.sellprice[0], currentStock.priceTimes, currentStock.priceTimes);
                    sellPrice = currentStock == null ? "- - - -" : NumConverter.Int2Decimal(currentStock.buyprice[0], currentStock.priceTimes, currentStock.priceTimes);
                    if (positionType == 3) {
                        holdPrice = buyPrice;
                    } else if (positionType == 4) {
                        holdPrice = sellPrice;
                    } else {
                        holdPrice = price;
                    }
                } else if (price.contains("挂单价")) {
                    hasSpecialPrice = true;
                    priceTypeIndex = 1;
                    priceTypeCode = 2;
                    // 挂单价 is the reverse of 对手价: buy at the best bid and sell at the best ask.
                    buyPrice = currentStock == null ? "- - - -" : NumConverter.Int2Decimal(currentStock.buyprice[0], currentStock.priceTimes, currentStock.priceTimes);
                    sellPrice = currentStock == null ? "- - - -" : NumConverter.Int2Decimal(currentStock.sellprice[0], currentStock.priceTimes, currentStock.priceTimes);
                    if (positionType == 3) {
                        holdPrice = buyPrice;
                    } else if (positionType == 4) {
                        holdPrice = sellPrice;
                    } else {
                        holdPrice = price;
                    }
                } else if (price.contains("涨停价") || isLimitPrice(s.toString(), 1)) {
                    hasSpecialPrice = true;
                    priceTypeIndex = 2;
                    priceTypeCode = 3;
                    buyPrice = currentStock != null ? NumConverter.Int2Decimal(currentStock.upprice, currentStock.priceTimes, currentStock.priceTimes) : "- - - -";
                    sellPrice = buyPrice;
                    holdPrice = sellPrice;
                } else if (price.contains("跌停价") || isLimitPrice(s.toString(), 0)) {
                    hasSpecialPrice = true;
                    priceTypeIndex = 3;
                    priceTypeCode = 4;
                    buyPrice = currentStock != null ? NumConverter.Int2Decimal(currentStock.downprice, currentStock.priceTimes, currentStock.priceTimes) : "- - - -";
                    sellPrice = buyPrice;
                    holdPrice = sellPrice;
                } else {
                    // Market-style names map to their own price type codes; text that matches none
                    // of these names leaves priceTypeCode as it was. The name itself is then shown
                    // on the buttons because formatPrice passes non-empty text through.
                    if (TextUtils.equals(price, "市价转限")) {
                        priceTypeCode = 6;
                    } else if (TextUtils.equals(price, "市价FOK")) {
                        priceTypeCode = 8;
                    } else if (TextUtils.equals(price, "市价IOC")) {
                        priceTypeCode = 7;
                    } else if (TextUtils.equals(price, "对方最优价")) {
                        priceTypeCode = 20;
                    } else if (TextUtils.equals(price, "本方最优价")) {
                        priceTypeCode = 21;
                    } else if (TextUtils.equals(price, "即时成交剩余撤销")) {
                        priceTypeCode = 22;
                    } else if (TextUtils.equals(price, "五档即成剩撤")) {
                        priceTypeCode = 23;
                    } else if (TextUtils.equals(price, "全额成交或撤销")) {
                        priceTypeCode = 24;
                    }
                    buyPrice = price;
                    sellPrice = buyPrice;
                    holdPrice = sellPrice;
                }
            } else {
                // 输入的数字价格
                isSpecialPrice = true;
                hasSpecialPrice = true;
                requestState.specialFlag = true;
                priceTypeCode = 1;
                if (fokCheck.isChecked()) {//如果是FOK勾选
                    fokFlag = 1;
                    priceTypeCode = 5;
                }
                buyPrice = price;
                sellPrice = buyPrice;
                holdPrice = sellPrice;
            }

            // FOK can be set only for the four named types and for typed numbers; for market-style
            // names the box is hidden.
            fokCheck.setVisibility(!hasSpecialPrice ? View.INVISIBLE : View.VISIBLE);
            if (hasSpecialPrice && !isSpecialPrice) {
                /**FOK勾选状态更新 */
                int fok = price.contains("F") ? 1 : 0;
                fokCheck.setChecked(fok != 0);
                fokFlag = fok;
                if (fok != 0) {
                    priceTypeCode = 5;
                }
            }

            /**更新界面数据 */
            buyPriceText.setText(formatPrice(buyPrice));
            sellPriceText.setText(formatPrice(sellPrice));
            if (positionType == 0) {
                holdPriceText.setText("无仓位");
            } else {
                holdPriceText.setText(formatPrice(holdPrice));
            }
            buyOpenPriceText.setText(formatPrice(buyPrice));
            sellOpenPriceText.setText(formatPrice(sellPrice));
            if (positionType == 0) {
                buyFlatPriceText.setText("无仓位");
                sellFlatPriceText.setText("无仓位");
            } else {
                buyFlatPriceText.setText(formatPrice(buyPrice));
                sellFlatPriceText.setText(formatPrice(sellPrice));
            }
            // Codes above 5 are market-style types; refreshMaxAmountIfChanged skips its query
            // while this flag is set.
            requestState.conditionPrice = isConditionType(priceTypeCode);
            // Capacity is queried only once a contract code is in the box, because the query needs
            // that contract.
            if (!TextUtils.isEmpty(contractInput.getText().toString())) {//有合约时才刷新可委托数量
                refreshMaxAmount(mainHandler);
            }
            notifyPositionsFragment();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(logTag, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * fok
     */
    private CompoundButton.OnCheckedChangeListener fokCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // FOK is expressed by adding or removing an F on the price name, so the price watcher
            // works out the flag and code 5 from the text. For example, ticking with "对手价" shown
            // writes "对手价F".
            if (hasSpecialPrice) {
                fokFlag = isChecked ? 1 : 0;
                String fokName = priceText.getText().toString().trim();
                if (fokName.contains("对手价")) {
                    fokName = isChecked ? "对手价F" : "对手价";
                } else if (fokName.contains("挂单价")) {
                    fokName = isChecked ? "挂单价F" : "挂单价";
                } else if (fokName.contains("涨停价")) {
                    fokName = isChecked ? "涨停价F" : "涨停价";
                } else if (fokName.contains("跌停价")) {
                    fokName = isChecked ? "跌停价F" : "跌停价";
                }
                // Before quote data has arrived the text is left unchanged, so toggling the box
                // changes only fokFlag.
                if (hasStockData) {
                    priceText.setText(fokName);
                }
            }
        }
    };

    /**
     * 价格加减
     */
    private View.OnClickListener priceStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adjustPrice(v.getId());
        }
    };

    /**
     * 手数加减
     */
    private View.OnClickListener handStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty text counts as 0; unparsable text leaves handCount as it was and changes
            // nothing. Decimals are cut off, so "3.9" steps from 3.
            String handText = contractEdit.getText().toString().trim();
            String hand = TextUtils.isEmpty(handText) ? "0" : handText;
            try {
                handCount = (int) Double.parseDouble(hand);
            } catch (Exception e) {
                return;
            }

            int step = getHandStep();
            int resId = v.getId();
            if (resId == R.id.ll_hand_del) {
                // Minus never goes below 1: with step 3, a count of 5 becomes 2, and 2 stays at 2
                // because 2 minus 3 is below 1. Plus has no upper bound.
                if (handCount == 1 || handCount - step < 1) {
                    return;
                }
                handCount -= step;
            } else if (resId == R.id.ll_hand_add) {
                handCount += step;
            }

            contractEdit.setText(String.valueOf(handCount));
        }
    };

    /**
     * 经典模式开仓/平仓切换
     */
    private View.OnClickListener directionSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the mode changes here; updateBuyButtons relabels both buttons and greys out the
            // side that does not match the held position.
            int resId = v.getId();
            if (resId == R.id.btn_kc) {
                isKcMode = true;
            } else if (resId == R.id.btn_pc) {
                isKcMode = false;
            }
            updateBuyButtons(isKcMode);
        }
    };

    /***
     * 经典模式下单 点击事件
     */
    private final View.OnClickListener traditionalClickListener = view -> {
        int resId = view.getId();
        // In open mode both buttons go through the full risk check; in close mode only the
        // circuit-breaker check in tryRiskOrder is applied.
        if (resId == R.id.btn_traditional_buy) {
            if (isKcMode && checkHandCount()) {
                tryRiskCheck(1);
            } else if (!isKcMode && checkHandCount()) {
                tryRiskOrder(3);
            }
        } else if (resId == R.id.btn_traditional_sell) {
            if (isKcMode && checkHandCount()) {
                tryRiskCheck(2);
            } else if (!isKcMode && checkHandCount()) {
                int type = positionType;
                if (type == 4) {
                    // For a short position the broker check decides between the usual confirmation
                    // and a direct submitCloseOrder request.
                    if (BrokersInfo.BrokersUtil.isNotSupport_16_134_Brokers()) {
                        tryRiskOrder(4);
                    } else {
                        submitCloseOrder();
                    }
                } else if (type == 3) {
                    tryRiskOrder(type);
                }
            }
        }
    };

    /**
     * 常规下单三个按钮
     */
    private final View.OnClickListener quickOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            // Every button is refused with a dialog until a contract code is set, which
            // resetOrderForm clears.
            if (TextUtils.isEmpty(contractCode)) {
                showDialog("提示", "您还没有选择需要委托的合约", true);
                return;
            }

            if (resId == R.id.ll_order1) {
                // With covered ticked, the buy button opens the lock/unlock screen instead of
                // placing an order.
                if (coveredCheck.isChecked()) {
                    //备兑锁定
                    startActivity(new Intent(context, LockUnlockActivity.class));
                } else if (checkHandCount()) {
                    tryRiskCheck(1);
                }
            } else if (resId == R.id.ll_order2) {
                if (checkHandCount()) {
                    tryRiskCheck(2);
                }
            } else if (resId == R.id.ll_order3) {
                // Closing needs a selected position; positionType stays 0 until
                // updatePositionButtons records a long (3) or short (4) position.
                if (positionType != 0 && checkHandCount()) {
                    int type = positionType;
                    if (type == 4) {
                        if (BrokersInfo.BrokersUtil.isNotSupport_16_134_Brokers()) {
                            tryRiskOrder(4);
                        } else {
                            submitCloseOrder();
                        }
                    } else if (type == 3) {
                        tryRiskOrder(type);
                    }
                } else {
                    showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                }
            }
        }
    };

    /**
     * 快速开平仓4个按钮
     */
    private View.OnClickListener orderButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (TextUtils.isEmpty(contractCode)) {
                showDialog("提示", "您还没有选择需要委托的合约", true);
                return;
            }

            if (resId == R.id.ll_buyopen) {
                if (checkHandCount()) {
                    // As in the three-key style, covered mode turns buy-open into the lock/unlock
                    // screen; the quantity check runs first.
                    if (coveredCheck.isChecked()) {
                        //备兑锁定
                        startActivity(new Intent(context, LockUnlockActivity.class));
                    } else {
                        tryRiskCheck(1);
                    }
                }
            } else if (resId == R.id.ll_sellflat) {
                if (positionType != 0 && checkHandCount()) {
                    if (positionType == 4) {
                        if (BrokersInfo.BrokersUtil.isNotSupport_16_134_Brokers()) {
                            tryRiskOrder(4);
                        } else {
                            submitCloseOrder();
                        }
                    } else {
                        tryRiskOrder(4);
                    }
                } else {
                    showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                }
            } else if (resId == R.id.ll_sellopen) {
                if (checkHandCount()) {
                    tryRiskCheck(2);
                }
            } else if (resId == R.id.ll_buyflat && checkHandCount()) {
                // Buy-close goes through the full risk check and does not test positionType first,
                // unlike sell-close above.
                tryRiskCheck(3);
            }
        }
    };

    /**
     * 返回、搜索合约、委托价格点击
     */
    private View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (resId == R.id.tv_back) {
                getActivity().finish();
            } else if (resId == R.id.tbt_search) {
                // Request code 2 opens the contract chooser; onActivityResult reacts to the result
                // code only, not to which request it answers.
                startActivityForResult(new Intent(getActivity(), ChooseContractActivity.class), 2);
            } else if (resId == R.id.tv_price) {
                hideKeyboard();
                priceText.setSelected(true);
                // The popup gets the current price name, whether a typed price is in use, the
                // contract's priceTimes (1 if no quote yet) and its market (18 if no quote yet);
                // the price field stays selected until the popup closes.
                PricePoupWindow window = new PricePoupWindow(getActivity(), priceTypeName, isSpecialPrice,
                        currentStock == null ? 1 : (int) currentStock.priceTimes,
                        currentStock != null ? (int) currentStock.market : 18, true);
                window.setPriceClickListener(kbPriceClickListener);
                window.showAtBottom(rootView.findViewById(R.id.ll_main));
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceText.setSelected(false);
                    }
                });
            }
        }
    };

    /**
     * Flags shared by priceWatcher, isPriceChanged, queryMaxAmount and refreshMaxAmountIfChanged
     * to decide when capacity is queried again on quote pushes.
     */
    private _212Tag requestState = new _212Tag();
    /**
     * 上次的行情价格
     */
    private final KindPrice lastKindPrice = new KindPrice();

    /**
     * Result code 989 marks the screen for a full reload: the next onResume passes needsRefresh to
     * onContractSelected, which also restores the saved tab because needsTabReset is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(logTag, "onActivityResult:" + resultCode);
        if (resultCode == 989) {
            needsRefresh = true;
            needsTabReset = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is a final field so that onDestroy can remove the same instance from the
        // decor view's tree observer.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // After the "DisconnectQQSucceed" notice, the contract is reloaded without clearing the
        // form, but only while this screen is shown and resumed.
        if (event.getCode() == 3) {
            if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())
                    && !isHidden() && resumed) {
                onContractSelected(false);
            }
        } else if (event.getCode() == 10 && event.getData() != null) {
            try {
                // Total assets are the event value plus the available funds and margin kept by
                // onPositionData; for example 1500.5 + 10000 + 2000 shows "总资产 13500.50". A value
                // that does not parse leaves the label unchanged.
                double total = Double.parseDouble(event.getData().toString()) + Double.parseDouble(fundsAmount) + Double.parseDouble(marginValue);
                totalAssetText.setText("总资产 " + NumConverter.getDoubleValue2String(total, 2));
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(logTag, "onHiddenChanged--->isTradeLogin:" + app.isTradeLogin);
        // Showing the screen again queries funds, the quote and the active tab; hiding it hides
        // each visible child fragment.
        if (!hidden) {
            refreshCurrentData();
        }
        if (isHidden()) {
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (BaseFragment fragment : childFragments) {
                    if (!fragment.isHidden()) {
                        transaction.hide(fragment);
                        transaction.commit();
                    }
                }
            } catch (Exception e) {
                L.e(logTag, "Hidden child fragment:" + e.toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting lastPositionType makes the next loadPositionsInfo treat the position as new;
        // clearing visibleToUser makes onEvent(ResponseEvent) drop replies while paused.
        lastPositionType = -1;
        needsRefresh = false;
        visibleToUser = false;
        app.dishPrice = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters: input state, button layout with no position, quantity and step text
        // are reset before the contract is loaded, and the default price is set last so it decides
        // the final price type.
        selectedPosition = null;
        resetInputState();
        updateOrderLayout(false, -1);
        restoreHandCount();
        refreshHandStepText();
        // Inside SubMainActivity the contract is loaded only when its tab id 4 is checked and this
        // fragment is not hidden; any other host loads it every time.
        if (getActivity() instanceof SubMainActivity) {
            if (((SubMainActivity) getActivity()).checkedId == 4 && !isHidden()) {
                visibleToUser = true;
                onContractSelected(needsRefresh);
            }
        } else {
            visibleToUser = true;
            onContractSelected(needsRefresh);
        }
        updateCloseButtons();
        initDefaultPrice();
        fokCheck.setChecked(false);
        coveredCheck.setChecked(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible in a resumed state, the contract is reloaded without
        // clearing and the selected tab's child is told to refresh.
        if (isVisibleToUser && getActivity() != null) {
            visibleToUser = true;
            if (!isHidden() && resumed) {
                onContractSelected(false);
                if (childFragments.get(selectedTab) instanceof PositionsFragment) {
                    ((PositionsFragment) childFragments.get(selectedTab)).resetAndRefresh();
                } else if (childFragments.get(selectedTab) instanceof ChooseMineContractFragment) {
                    ((ChooseMineContractFragment) childFragments.get(selectedTab)).initBase();
                }
            }
            if (childFragments.size() > 0) {
                BaseFragment currentFragment = childFragments.get(currentTab);
                if (currentFragment instanceof PositionsFragment) {
                    if (!currentFragment.isHidden()) {
                        ((PositionsFragment) currentFragment).resetAndRefresh();
                    }
                } else if (currentFragment instanceof ChooseMineContractFragment) {
                    if (!currentFragment.isHidden()) {
                        ((ChooseMineContractFragment) currentFragment).initBase();
                    }
                } else if (currentFragment instanceof OrderCancelFragment) {
                    if (!currentFragment.isHidden()) {
                        ((OrderCancelFragment) currentFragment).queryOrders();
                    }
                } else if (currentFragment instanceof OrderQueryFragment && !currentFragment.isHidden()) {
                    ((OrderQueryFragment) currentFragment).initBase();
                }
            }
        } else {
            visibleToUser = false;
        }
    }

    /**
     * 初始化游标下划线
     */
    private void initCursor() {
        // Each tab is an equal share of the screen width and the cursor is centred in its share.
        // With a 1080 px screen and 4 tabs, the share is 270 px; a 60 dp cursor at 3x density is
        // 180 px, so it is moved 45 px to the right.
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        cursorWidth = screenWidth / tabTitles.size();
        cursorOffsetX = (int) ((cursorWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffsetX, 0.0F);
        cursorImage.setImageMatrix(matrix);
    }

    /**
     * 校验并读取手数
     */
    private boolean checkHandCount() {
        // An empty box shows a toast; a number is cut to an int, so "3.9" gives 3; text that does
        // not parse fails without a message. Zero passes here and is rejected later by isQtyValid.
        String hand = contractEdit.getText().toString().trim();
        if (TextUtils.isEmpty(hand)) {
            showToast("请输入手数");
            return false;
        }
        try {
            handCount = (int) Double.parseDouble(hand);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 刷新资金、行情和当前子页面
     */
    private void refreshCurrentData() {
        // Funds and the quote are requested first, then only the active tab is refreshed; tab 2
        // queries type 10 and any other query tab type 12, the same types the two query fragments
        // were created with.
        refreshAccountAsync();
        requestStockQuote(contractCode);
        try {
            BaseFragment currentFragment = childFragments.get(currentTab);
            if (currentFragment instanceof PositionsFragment) {
                ((PositionsFragment) currentFragment).resetAndRefresh();
            } else if (currentFragment instanceof ChooseMineContractFragment) {
                ((ChooseMineContractFragment) currentFragment).initBase();
            } else if (currentFragment instanceof OrderQueryFragment) {
                if (currentTab == 2) {
                    ((OrderQueryFragment) currentFragment).queryPosition(10);
                } else {
                    ((OrderQueryFragment) currentFragment).queryPosition(12);
                }
            } else if (currentFragment instanceof OrderCancelFragment) {
                ((OrderCancelFragment) currentFragment).queryOrders();
            }
        } catch (Exception e) {
            L.e(logTag, e.toString());
        }
    }

    /**
     * 无效合约，清空下单数据
     */
    private void resetOrderForm() {
        // Puts ten empty rows back in the book, resets both limits to "-1" and clears
        // contractCode, so order buttons are refused until a new contract is picked.
        hasStockData = false;
        initDefaultPrice();
        fiveDiscs.clear();
        fiveDiscs.add(new FiveDisc("卖5", null, ""));
        fiveDiscs.add(new FiveDisc("卖4", null, ""));
        fiveDiscs.add(new FiveDisc("卖3", null, ""));
        fiveDiscs.add(new FiveDisc("卖2", null, ""));
        fiveDiscs.add(new FiveDisc("卖1", null, ""));
        fiveDiscs.add(new FiveDisc("买1", null, ""));
        fiveDiscs.add(new FiveDisc("买2", null, ""));
        fiveDiscs.add(new FiveDisc("买3", null, ""));
        fiveDiscs.add(new FiveDisc("买4", null, ""));
        fiveDiscs.add(new FiveDisc("买5", null, ""));
        fiveAdapter.replaceData(fiveDiscs);
        priceNowText.setText("");
        floatText.setText("");
        priceUpText.setText(String.format(getString(R.string.ql_sjwt_price_up), ""));
        // "-1" contains a minus sign, so isPriceValid reads this limit as 0.0 until the next quote
        // arrives.
        upLimitText = "-1";
        priceDownText.setText(String.format(getString(R.string.ql_sjwt_price_down), ""));
        downLimitText = "-1";
        contractCode = "";
        updatePositionButtons(false, -1);
        buyPriceText.setText("0.000");
        sellPriceText.setText("0.000");
        buyOpenPriceText.setText("0.000");
        sellOpenPriceText.setText("0.000");
        buyNumText.setText("买开:0");
        sellNumText.setText("卖开:0");
        coveredCheck.setChecked(false);
        updateTitle("", 0);
        restoreHandCount();
    }

    /**
     * 重置输入状态
     */
    private void resetInputState() {
        // Also called from the keyboard listener when the window returns to full height, so
        // closing the keyboard clears focus and the touch flag.
        hideKeyboard();
        if (contractInput != null) {
            contractInput.clearFocus();
        }
        editTouched = false;
    }

    /**
     * 平仓模式下禁用开仓按钮
     */
    private void updateCloseButtons() {
        // The "is_pingcang" preference locks the screen to closing: all open buttons are greyed
        // and unclickable. dispatchMessage clears it after an order is accepted.
        if (SPUtils.getInstance(context).getBoolean("is_pingcang", false)) {
            order1Layout.setClickable(false);
            order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            order2Layout.setClickable(false);
            order2Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            buyOpenLayout.setClickable(false);
            buyOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            sellOpenLayout.setClickable(false);
            sellOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
        } else {
            order1Layout.setClickable(true);
            order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
            order2Layout.setClickable(true);
            order2Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_sell));
            buyOpenLayout.setClickable(true);
            buyOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
            sellOpenLayout.setClickable(true);
            sellOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_sell));
        }
    }

    /**
     * 获取手数步长
     *
     * @return 步长
     */
    private int getHandStep() {
        // A stored non-numeric or empty step falls back to 1; for example "5" makes each plus or
        // minus tap move the quantity by 5.
        String num = app.spUtils.getString("dp_add_number");
        return !StringUtils.isEmpty(num) && StringUtils.isNumeric(num) ? Integer.parseInt(num) : 1;
    }

    /**
     * 获取下单按钮样式
     *
     * @return 下单方式
     */
    private int getButtonStyle() {
        // Style 0 is the classic open/close layout, 1 the three-key layout and 2 the four-key
        // layout, as updateOrderLayout shows; the default is 1.
        return app.spUtils.getInt("entrust_btn_style_seting", 1);
    }

    /**
     * 初始化合约列表
     */
    private void initCodeTable() {
        operLayout = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        codeTableLayout = (LinearLayout) rootView.findViewById(R.id.ll_code_table);
        ListView codeListView = (ListView) rootView.findViewById(R.id.lv_code);
        codeAdapter = new QuickAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(BaseAdapterHelper helper, StockInfo item) {
                helper.setText(R.id.tv_code, item.zqdm);
                helper.setText(R.id.tv_name, item.zqmc);
                String marketName = String.valueOf(item.market);
                byte stockMarket = item.market;
                // Markets 1 and 18 are shown as 上海, 2 and 19 as 深圳, and any other market as its
                // number.
                if (stockMarket == 1 || stockMarket == 18) {
                    marketName = "上海";
                } else if (stockMarket == 2 || stockMarket == 19) {
                    marketName = "深圳";
                }
                helper.setText(R.id.tv_market, marketName);
            }
        };
        codeListView.setAdapter(codeAdapter);
        codeListView.setOnItemClickListener(codeItemClickListener);
    }

    /**
     * 设置默认价格
     */
    private void initDefaultPrice() {
        // A missing preference gives 对手价, and a stored 最新价 is changed to 挂单价 and saved back.
        // setText then runs priceWatcher, which recomputes the price type from this name.
        priceTypeName = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceTypeName)) {
            priceTypeName = "对手价";
        } else if (TextUtils.equals(priceTypeName, "最新价")) {
            priceTypeName = "挂单价";
            app.spUtils.putString("dp_name", "挂单价");
        }
        priceText.setText(priceTypeName);
    }

    /**
     * 初始化五档列表
     */
    private void initFiveDiscList() {
        // Starts with ten empty rows so the book has its full height before the first quote; the
        // divider drawn under row 4 separates asks from bids, and rows without a price get a
        // placeholder in the up colour.
        fiveDiscs.add(new FiveDisc("卖5", null, ""));
        fiveDiscs.add(new FiveDisc("卖4", null, ""));
        fiveDiscs.add(new FiveDisc("卖3", null, ""));
        fiveDiscs.add(new FiveDisc("卖2", null, ""));
        fiveDiscs.add(new FiveDisc("卖1", null, ""));
        fiveDiscs.add(new FiveDisc("买1", null, ""));
        fiveDiscs.add(new FiveDisc("买2", null, ""));
        fiveDiscs.add(new FiveDisc("买3", null, ""));
        fiveDiscs.add(new FiveDisc("买4", null, ""));
        fiveDiscs.add(new FiveDisc("买5", null, ""));
        fiveAdapter = new QuickAdapter<FiveDisc>(context, R.layout.ql_item_listview_five_disc, fiveDiscs) {
            @Override
            protected void convert(BaseAdapterHelper helper, FiveDisc item) {
                helper.setText(R.id.tv_name, item.label);
                TextView itemPriceText = (TextView) helper.getView(R.id.tv_price);
                itemPriceText.setText(item.price == null ? "- - - -" : item.price.stockItem);
                itemPriceText.setTextColor(item.price == null
                        ? OrderOptionsFragment.this.getResources().getColor(R.color.ql_price_up) : item.price.colorId);
                helper.setText(R.id.tv_num, !TextUtils.isEmpty(item.volume) ? item.volume : "- - - -");
                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveListView.setAdapter(fiveAdapter);
        fiveListView.setOnItemClickListener(fiveItemClickListener);
    }

    /**
     * 初始化子页面和tab标题
     */
    private void initFragments() {
        // List position is the tab id: initView creates RadioButton i for childFragments.get(i),
        // so 0 is positions, 1 cancel, 2 entrust query (type 10) and 3 deal query (type 12).
        positionsFragment = new PositionsFragment();
        positionsFragment.setOptionsInfoListener(this);

        BaseOrderQueryFragment cancelOrderFragment = new OrderCancelFragment();
        cancelOrderFragment.setCheckMode(1);

        Bundle entrustBundle = new Bundle();
        entrustBundle.putInt("query_child_type", 10);
        queryFragment = OrderQueryFragment.newInstance(entrustBundle);
        queryFragment.setOnQueryInfoClickListener(this);

        Bundle dealBundle = new Bundle();
        dealBundle.putInt("query_child_type", 12);
        OrderQueryFragment dealQueryFragment = OrderQueryFragment.newInstance(dealBundle);

        childFragments.add(positionsFragment);
        childFragments.add(cancelOrderFragment);
        childFragments.add(queryFragment);
        childFragments.add(dealQueryFragment);

        tabTitles = new ArrayList<>();
        tabTitles.add("持仓");
        tabTitles.add("撤单");
        tabTitles.add("委托");
        tabTitles.add("成交");
        // The trend and watchlist tabs are added only when both configuration switches are on,
        // which makes six tabs instead of four.
        if (app.mConfigInfo.isShowSeptemberDemand() && app.mConfigInfo.isShowTrendAndSelfCodeInOrder()) {
            tabTitles.add("走势");
            tabTitles.add("自选");
            childFragments.add((BaseFragment) ARouterUtils.getFragment("/hq/fragment/TrendInorderFragment"));

            mineContractFragment = new ChooseMineContractFragment();
            mineContractFragment.setCompactMode(true);
            mineContractFragment.setOnChooseListener(this);
            childFragments.add(mineContractFragment);
        }
    }

    /**
     * 读取资金汇总配置
     */
    private void loadSummaryConfig() {
        // The section's "cn" value gives the entry count, and each entry cN is a comma-separated
        // line from which a title and an MDBF key are taken. Titles and keys are appended in the
        // same order, so onPositionData can pair them by index.
        tradeConfig = app.getTradeCfg();
        int count = tradeConfig.ReadInt("opt_期权下单资金", "cn", 0);
        for (int i = 0; i < count; i++) {
            String fieldKey = "c" + (i + 1);
            String fieldValue = tradeConfig.ReadString("opt_期权下单资金", fieldKey, "");
            String fieldName = STD.getValue(fieldValue, 1, ',');
            summaryTitles.add(fieldName);
            // Titles beyond the number of summary TextViews are kept for the risk comparison but
            // are not written anywhere here.
            if (i < summaryTexts.size()) {
                summaryTexts.get(i).setText(fieldName);
            }
            int key = STD.getValueInt(STD.getValue(fieldValue, 3, ','), 1, ':');
            L.i(logTag, "filedKey:" + key);
            summaryKeys.add(Integer.valueOf(key));
        }
    }

    /**
     * 合约账户为空时请求账户信息
     */
    private void requestAccountIfNeeded() {
        // For broker id 11 the contract account must be present for the quote's market, 18 meaning
        // 1 and otherwise 2; when it is empty the account data is loaded again.
        if (app.getQSIDFromMIniFile() == 11 && StringUtils.isEmpty(app.qqAccountInfo.getQqHyAccount(currentStock.market == 18 ? 1 : 2))) {
            RequestAcuntInfor.getInstance().refreshAccountInfo();
        }
    }

    /**
     * 提交委托
     */
    private void submitOrder() {
        // The order is built from the state the confirmation step prepared: flags set by
        // showOrderConfirm, the price type from priceWatcher and the handCount read by
        // checkHandCount.
        if (app != null && app.mTradeqqNet != null) {
            showProgress("委托中，请稍后...");
            app.mTradeqqNet.setHandler(mainHandler);
            OrderBean orderBean = new OrderBean();
            AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
            orderBean.zjzh = basicInfo.ZJZH;
            orderBean.tradePwd = basicInfo.PassWord;
            orderBean.gdzh = shareholderAccount;
            orderBean.hydm = contractCode;
            orderBean.market = marketType;
            orderBean.kpcFlag = openCloseFlag;
            orderBean.mmlb = buySellFlag;
            orderBean.zqType = 0;
            // A typed price is sent as is; otherwise the price shown on the button for the current
            // style and side is sent, the same value the confirmation dialog displayed.
            if (StringUtils.isNumeric(wtPrice)) {
                orderBean.wtPrice = wtPrice;
            } else if (getButtonStyle() == 2) {
                wtPrice = buySellFlag == 1 ? buyOpenPriceText.getText().toString() : sellOpenPriceText.getText().toString();
                orderBean.wtPrice = wtPrice;
            } else {
                wtPrice = buySellFlag == 1 ? buyPriceText.getText().toString() : sellPriceText.getText().toString();
                orderBean.wtPrice = wtPrice;
            }
            if (isCovered) {
                orderBean.bdFlag = 1;
            }
            orderBean.jglb = priceTypeCode;
            orderBean.fokFlag = fokFlag;
            // Market-style price codes send price "0" whatever the button shows.
            isMarketPrice = PriceType.isSpecialPriceType(orderBean.jglb);
            if (isMarketPrice) {
                //市价单委托价格为0
                orderBean.wtPrice = "0";
            }
            // 限价单分批
            if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false) && handCount > xjSplitCount) {
                new MyHandler(orderBean, xjSplitCount).start();
                return;
            }
            // 市价单分批
            if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false) && handCount > sjSplitCount) {
                new MyHandler(orderBean, sjSplitCount).start();
                return;
            }
            orderBean.wtNum = handCount;
            // A single order expects one reply, so the first arg1 213 answer brings the count to 0
            // and runs the after-order refresh.
            pendingRequests = 1;
            app.mTradeqqNet.submitOrder(orderBean);
        }
    }

    /**
     * 异步查询资金
     */
    private void refreshAccountAsync() {
        if (app.mTradeqqNet != null) {
            // Runs on a pool thread after a 200 ms pause; the reply reaches dispatchMessage as
            // arg1 217 and is drawn by onPositionData. The connection is read again inside the
            // task because it may have been cleared during the wait.
            ThreadPoolManager.getInstance().execute(() -> {
                SystemClock.sleep(200L);
                TradeBaseBean tradeBean = new TradeBaseBean();
                AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                tradeBean.zjzh = basicInfo.ZJZH;
                tradeBean.tradePwd = basicInfo.PassWord;
                TradeQqNet tradeNet = app.mTradeqqNet;
                if (tradeNet != null) {
                    tradeNet.setHandler(mainHandler);
                    tradeNet.sendAccountQuery217(tradeBean);
                }
            });
        }
    }

    /**
     * 卖平下单
     */
    private void submitCloseOrder() {
        // Builds a sell-close order (kpcFlag 2, mmlb 2) with the covered flag of the selected
        // position; no progress dialog is shown and pendingRequests is not changed.
        OrderBean orderBean = new OrderBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        orderBean.zjzh = basicInfo.ZJZH;
        orderBean.tradePwd = basicInfo.PassWord;
        orderBean.gdzh = shareholderAccount;
        orderBean.hydm = contractCode;
        orderBean.market = marketType;
        orderBean.kpcFlag = 2;
        orderBean.mmlb = 2;
        orderBean.bdFlag = coveredFlag;
        orderBean.wtNum = handCount;
        isMarketPrice = PriceType.isSpecialPriceType(priceTypeCode);
        // jglb is set only for market-style types, through PriceType.getPriceScale with the bean's
        // own fokFlag, which is not assigned in this method.
        if (isMarketPrice) {
            orderBean.jglb = PriceType.getPriceScale(priceTypeCode, orderBean.fokFlag);
        }

        // Without a typed number the sell-side button price is used, and if that is not a number
        // either, price "0" is sent.
        if (StringUtils.isNumeric(wtPrice)) {
            orderBean.wtPrice = wtPrice;
        } else {
            wtPrice = getPriceText(2);
            if (!StringUtils.isNumeric(wtPrice)) {
                orderBean.wtPrice = "0";
            } else {
                orderBean.wtPrice = wtPrice;
            }
        }

        TradeQqNet tradeNet = app.mTradeqqNet;
        if (tradeNet != null) {
            tradeNet.setHandler(mainHandler);
            TradeNetProcess.sendSellOrderRequest(app.mTradeqqNet, orderBean);
        }
    }

    /**
     * 刷新手数步长TextView
     */
    private void refreshHandStepText() {
        handAddText.setText(String.valueOf(getHandStep()));
        handDelText.setText(String.valueOf(getHandStep()));
    }

    /**
     * 还原委托价格
     */
    private void restorePriceState() {
        // onOrderRefresh sets skipNextResume to false on the positions tab; the next call only
        // sets it back to true and returns, so that refresh does not put the shared price back
        // into the box.
        if (!skipNextResume) {
            skipNextResume = true;
            return;
        }
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceText.setText(app.dishPrice);
        }
        // 最新价 maps to index 4, which only updateOrderPrices uses; initDefaultPrice never leaves
        // that name in place, so it can come only from app.dishPrice.
        if (TextUtils.equals(priceTypeName, "对手价")) {
            priceTypeIndex = 0;
        } else if (TextUtils.equals(priceTypeName, "挂单价")) {
            priceTypeIndex = 1;
        } else if (TextUtils.equals(priceTypeName, "最新价")) {
            priceTypeIndex = 4;
        }
        // Split sizes and the risk-reminder switch are read again each time a quote for the
        // current contract arrives, so changes in settings take effect on the next quote.
        loadSplitNumbers();
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    /**
     * 恢复默认手数
     */
    private void restoreHandCount() {
        if (contractEdit != null) {
            String hand = app.spUtils.getString("dp_number");
            // The saved default quantity "dp_number" is used, or 1 when none is stored.
            contractEdit.setText(TextUtils.isEmpty(hand) ? "1" : hand);
        }
    }

    /**
     * 监听设置
     */
    private void bindListeners() {
        // The host activities get this fragment as their refresh listener, which is how their
        // refresh actions reach onOrderRefresh and onRefresh.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setOnOrderRefreshListener((SubMainActivity.OnOrderRefreshListener) this);
        }
        if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener((OrderActivity.RefreshListener) this);
        }
        // 合约
        contractInput.setOnTouchListener(editTouchListener);
        contractInput.addTextChangedListener(contractWatcher);
        contractInput.setOnFocusChangeListener(editFocusListener);
        // 持仓、撤单、委托、成交切换
        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        // 搜索合约
        searchButton.setOnClickListener(topClickListener);
        priceText.setOnClickListener(topClickListener);
        // Order buttons are wired through RxViewUtil.clicks with a 1000 ms argument instead of
        // plain click listeners; each group keeps its own listener, which tells the buttons apart
        // by id.
        RxViewUtil.clicks(1000L, v -> quickOrderListener.onClick(v), new View[]{order1Layout, order2Layout, order3Layout});
        RxViewUtil.clicks(1000L, v -> orderButtonListener.onClick(v), new View[]{buyOpenLayout, sellFlatLayout, sellOpenLayout, buyFlatLayout});
        RxViewUtil.clicks(1000L, v -> traditionalClickListener.onClick(v), new View[]{traditionalBuyButton, traditionalSellButton});
        kcButton.setOnClickListener(directionSwitchListener);
        pcButton.setOnClickListener(directionSwitchListener);
        // 价格的增加
        priceAddLayout.setOnClickListener(priceStepListener);
        // 价格的减少
        priceDelLayout.setOnClickListener(priceStepListener);
        // 手数的减少
        handDelLayout.setOnClickListener(handStepListener);
        // 手数的增加
        handAddLayout.setOnClickListener(handStepListener);
        // FOK选择
        fokCheck.setOnCheckedChangeListener(fokCheckListener);
        // 当前价格
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceClickListener);
        // 涨停价
        priceUpText.setOnClickListener(priceClickListener);
        // 跌停价
        priceDownText.setOnClickListener(priceClickListener);
        // 委托价格Text
        priceText.addTextChangedListener(priceWatcher);
    }

    /**
     * 持仓界面传递参数
     */
    private void notifyPositionsFragment() {
        // The positions tab gets the close price shown, the current price type code and the
        // position's margin and available quantity.
        PositionsFragment fragment = positionsFragment;
        if (fragment != null) {
            fragment.setEntrustParams(holdPriceText.getText().toString(), priceTypeCode, positionMargin, positionAvailable);
        }
    }

    /**
     * 读取分批委托数量
     */
    private void loadSplitNumbers() {
        // Limit-order batch size depends on the quote's market (1 or 18 versus 2 or 19) and stays
        // as it was while no quote is loaded. The market-order batch size does not depend on the
        // market. A missing or bad preference falls back to the string resource, because
        // Integer.parseInt throws NumberFormatException for null as well as for bad text.
        StockInfo info = currentStock;
        if (info != null) {
            byte stockMarket = info.market;
            if (stockMarket == 1 || stockMarket == 18) {
                String number = app.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    xjSplitCount = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    xjSplitCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            } else if (stockMarket == 2 || stockMarket == 19) {
                String number = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    xjSplitCount = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    xjSplitCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
            }
        }
        String number = app.spUtils.getString("dp_sj_divide_number");
        try {
            sjSplitCount = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            sjSplitCount = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Returns the stored current contract; onContractSelected, loadPositionsInfo and
     * showOrderConfirm read the contract name, code, market and default quantity from it.
     */
    public ZxStockInfo initBase() {
        return TradeUtilQQ.getCurHyInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_options;
    }

    /**
     * 初始化基础数据
     */
    @Override
    public void initView() {
        // The tab count is known only after initFragments, so the RadioButtons, each screenWidth /
        // tabCount wide with the tab index as its id, are built after it; selectTab(0) then runs
        // checkedChangeListener, which adds the first child fragment.
        loadSummaryConfig();
        initDefaultPrice();
        restorePriceState();
        initFiveDiscList();
        initFragments();
        /**生成tab的RadioButton */
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int tabCount = tabTitles.size();
        for (int i = 0; i < tabCount; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles.get(i));
            radioButton.setTextColor(colorStateList);
            radioButton.setTextSize(18.0F);
            tabGroup.addView(radioButton, screenWidth / tabCount, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        TMenu menu = app.mTMenu;
        // When the menu is missing or empty it is restored from the JSON kept under "txbj_menu";
        // getRiskMessage searches this menu for a reference price.
        if (menu == null || menu.menuList.isEmpty()) {
            app.mTMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        }
        initCursor();
        selectTab(0);
    }

    /**
     * 初始化View
     */
    @Override
    public void initData() {
        searchButton = (ImageView) rootView.findViewById(R.id.tbt_search);
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        // The broker code from the login section is also read by onPositionData to choose the
        // summary layout.
        brokerCode = iniFile.ReadInt("login", "qsdm", 0);
        if (61 == brokerCode) {
            searchButton.setImageResource(R.mipmap.qqbd_search);
        }
        totalAssetText = (TextView) rootView.findViewById(R.id.tv_zzc);
        availFundText = (TextView) rootView.findViewById(R.id.tv_kyzj);
        riskText = (TextView) rootView.findViewById(R.id.tv_fxd);
        // The order of these three TextViews must match the order of the configured summary
        // titles, because both lists are read by index.
        summaryTexts.add(totalAssetText);
        summaryTexts.add(availFundText);
        summaryTexts.add(riskText);

        LinearLayout contractLayout = (LinearLayout) rootView.findViewById(R.id.ll_contract);
        // 手数
        contractEdit = (EditText) rootView.findViewById(R.id.et_hand);
        contractInput = (EditText) rootView.findViewById(R.id.tv_contract);
        // Raw input type makes the keyboard numeric without limiting which characters the contract
        // box accepts.
        contractInput.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        priceDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        handDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_del);
        handAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_add);
        handAddText = (TextView) rootView.findViewById(R.id.tv_hand_add);
        handDelText = (TextView) rootView.findViewById(R.id.tv_hand_del);
        delUnitText = (TextView) rootView.findViewById(R.id.tv_del_unit);
        addUnitText = (TextView) rootView.findViewById(R.id.tv_add_unit);
        priceNowText = (TextView) rootView.findViewById(R.id.tv_price_now);
        floatText = (TextView) rootView.findViewById(R.id.tv_fd);
        buyNumText = (TextView) rootView.findViewById(R.id.tv_buy_num);
        sellNumText = (TextView) rootView.findViewById(R.id.tv_sell_num);
        fokCheck = (CheckBox) rootView.findViewById(R.id.cb_fok);
        fiveListView = (ListView) rootView.findViewById(R.id.lv_five);
        priceUpText = (TextView) rootView.findViewById(R.id.tv_price_up);
        priceDownText = (TextView) rootView.findViewById(R.id.tv_price_down);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);

        /**常规下单三个按钮 */
        order1Layout = (LinearLayout) rootView.findViewById(R.id.ll_order1);
        order2Layout = (LinearLayout) rootView.findViewById(R.id.ll_order2);
        order3Layout = (LinearLayout) rootView.findViewById(R.id.ll_order3);
        threeKeyLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_threekey);
        buyPriceText = (TextView) rootView.findViewById(R.id.tv_bPrice);
        buyNameText = (TextView) rootView.findViewById(R.id.tv_cName1);
        sellPriceText = (TextView) rootView.findViewById(R.id.tv_sPrice);
        sellNameText = (TextView) rootView.findViewById(R.id.tv_cName2);
        holdPriceText = (TextView) rootView.findViewById(R.id.tv_cPrice);
        holdNameText = (TextView) rootView.findViewById(R.id.tv_cName3);

        /**快速开平仓4个按钮 */
        fourKeyLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_fourkey);
        buyOpenLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyopen);
        sellFlatLayout = (LinearLayout) rootView.findViewById(R.id.ll_sellflat);
        sellOpenLayout = (LinearLayout) rootView.findViewById(R.id.ll_sellopen);
        buyFlatLayout = (LinearLayout) rootView.findViewById(R.id.ll_buyflat);
        buyOpenPriceText = (TextView) rootView.findViewById(R.id.tv_buyopenPrice);
        buyOpenNameText = (TextView) rootView.findViewById(R.id.tv_buyopenName);
        sellFlatPriceText = (TextView) rootView.findViewById(R.id.tv_sellflatPrice);
        sellFlatNameText = (TextView) rootView.findViewById(R.id.tv_sellflatName);
        sellOpenPriceText = (TextView) rootView.findViewById(R.id.tv_sellopenPrice);
        sellOpenNameText = (TextView) rootView.findViewById(R.id.tv_sellopenName);
        buyFlatPriceText = (TextView) rootView.findViewById(R.id.tv_buyflatPrice);
        buyFlatNameText = (TextView) rootView.findViewById(R.id.tv_buyflatName);
        updateCloseButtons();

        /**传统的下单按钮 */
        traditionalLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_traditional);
        kcButton = (Button) rootView.findViewById(R.id.btn_kc);
        pcButton = (Button) rootView.findViewById(R.id.btn_pc);
        traditionalBuyButton = (Button) rootView.findViewById(R.id.btn_traditional_buy);
        traditionalSellButton = (Button) rootView.findViewById(R.id.btn_traditional_sell);
        coveredCheck = (CheckBox) rootView.findViewById(R.id.cb_covered);
        coveredCheck.setOnCheckedChangeListener(coveredCheckListener);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        buyLine = rootView.findViewById(R.id.line);
        sellLine = rootView.findViewById(R.id.line_buyopenPrice);
        // Listeners are bound only after all views are looked up, and updateOrderLayout runs last
        // because it touches every button layout.
        bindListeners();
        initCodeTable();
        updateOrderLayout(false, -1);
    }

    /**
     * 校验委托价格
     */
    private boolean isPriceValid(String price) {
        L.d(logTag, "委托价格: " + price);
        // Price names such as 对手价 are not numbers and pass this check; their actual price was
        // handled before this call.
        if (!StringUtils.isNumeric(price)) {
            return true;
        }
        if (!TextUtils.isEmpty(price) && !price.contains("-")) {
            double value = Double.parseDouble(price);
            if (!(value <= 0.0)) {
                // A limit still at "-1" counts as 0.0, so before any quote a positive price fails
                // the range check. Example: with limits 0.1200 and 0.3400, a price of 0.3500 gives
                // "价格已超出涨跌停!".
                double upLimit = !TextUtils.isEmpty(upLimitText) && !upLimitText.contains("-") ? Double.parseDouble(upLimitText) : 0.0;
                double downLimit = !TextUtils.isEmpty(downLimitText) && !downLimitText.contains("-") ? Double.parseDouble(downLimitText) : 0.0;
                if (downLimit <= Double.parseDouble(price) && Double.parseDouble(price) <= upLimit) {
                    return true;
                }
                showMessageDialog("价格已超出涨跌停!");
                return false;
            }
        }
        showMessageDialog("请输入正确的委托价格!");
        return false;
    }

    /**
     * 校验委托数量
     */
    private boolean isQtyValid(String count) {
        L.d(logTag, "委托数量: " + count);
        // Empty or non-positive quantities show an error; for example "0" fails while "2" passes.
        if (!TextUtils.isEmpty(count) && !(Double.parseDouble(count) <= 0.0)) {
            return true;
        }
        showMessageDialog("请输入正确的委托数量!");
        return false;
    }

    /**
     * 请求合约行情
     */
    private void requestStockQuote(String code) {
        // The quote is requested on stockPageId for market marketType + 17, so 1 becomes 18 and 2
        // becomes 19. When the float-profit switch is on, a second quote for the current menu item
        // is requested 500 ms later on otherPageId and stored as otherStock for the margin
        // estimate.
        if (!TextUtils.isEmpty(code)) {
            contractCode = code;
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet, marketType + 17, code, stockPageId);
            RxTimer.uncancellableTimer(500L, () -> {
                if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                    TypeTmenu tmenu = HqUtil.getCurrentTmenu(null);
                    if (tmenu != null) {
                        subscribeStockQuote(tmenu.code, tmenu.market, otherPageId);
                    }
                }
            });
        }
    }

    /**
     * 请求合约信息
     */
    private void requestContractInfo(String code) {
        // The code is recorded before sending, even if nothing is sent, so onContractInfo ignores
        // replies for any other code.
        pendingContractCode = code;
        if (app != null && app.mTradeqqNet != null && !TextUtils.isEmpty(code)) {
            String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendRequest252(zjzh, marketType, code, shareholderAccount);
        }
    }

    /**
     * 显示合约代码
     */
    private void showContractCode(String code) {
        // The box is not written while the keyboard is up and the box has focus, so the user's
        // typing is not overwritten; an unchanged code is not written again, which avoids running
        // contractWatcher for nothing.
        if (keyboardHeight != 0 && editHasFocus) {
            return;
        }
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(contractInput.getText().toString().trim())
                && code.equals(contractInput.getText().toString().trim())) {
            return;
        }
        contractInput.setText(TextUtils.isEmpty(code) ? "" : code);
    }

    /**
     * 认沽合约不可备兑
     */
    private void updateCoveredCheck(String contractType) {
        // Put contracts ("p") untick and disable covered selling; call contracts ("c") enable it
        // again; any other value leaves the checkbox as it was.
        if ("p".equalsIgnoreCase(contractType)) {
            coveredCheck.setChecked(false);
            coveredCheck.setEnabled(false);
            coveredCheck.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
        } else if ("c".equalsIgnoreCase(contractType)) {
            coveredCheck.setTextColor(ContextCompat.getColor(getActivity(), R.color.ql_text_main));
            coveredCheck.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        refreshCurrentData();
    }

    /**
     * 按代码搜索合约
     * @param contract
     */
    public void subscribeHq(String contract) {
        // Searches the code in markets 18 and 19 at the same time; the result list comes back as
        // arg1 11 in dispatchMessage.
        QlMobileApp instance = QlMobileApp.getInstance();
        byte[] hqMarketArr = {18, 19};
        if (instance != null) {
            IOptHqNetty hqNet = instance.mHqNet;
            if (hqNet != null) {
                hqNet.setHandler(mainHandler);
                HqNetProcess.requestCodeMarket(instance.mHqNet, contract, hqMarketArr);
            }
        }
    }

    /**
     * 确认委托
     * @param orderType 1买开 2卖开 3买平 4卖平
     */
    private void showOrderConfirm(int orderType) {
        ArrayList<String> contents = new ArrayList<>();
        Bundle bundle = new Bundle();
        String bsType = "买卖类型：卖出";
        String kpType = "开平类型：开仓";
        String orderName;
        // The order type sets the side and open/close flags that submitOrder sends: 1 buy-open, 2
        // sell-open (covered if ticked), 3 buy-close and 4 sell-close (both covered when the
        // position's flag is 1).
        if (orderType == 1) {
            buySellFlag = 1;
            openCloseFlag = 1;
            isCovered = false;
            orderName = "买入开仓";
            bsType = "买卖类型：买入";
        } else if (orderType == 2) {
            buySellFlag = 2;
            openCloseFlag = 1;
            isCovered = coveredCheck.isChecked();
            orderName = "卖出开仓";
        } else if (orderType == 3) {
            buySellFlag = 1;
            openCloseFlag = 2;
            isCovered = coveredFlag == 1;
            kpType = "开平类型：平仓";
            orderName = "买入平仓";
            bsType = "买卖类型：买入";
        } else if (orderType == 4) {
            buySellFlag = 2;
            openCloseFlag = 2;
            isCovered = coveredFlag == 1;
            kpType = "开平类型：平仓";
            orderName = "卖出平仓";
        } else {
            orderName = "";
            bsType = "";
            kpType = "";
        }
        // The price comes from the button label of the current style and side, so the dialog shows
        // what submitOrder will send for a named price type.
        if (getButtonStyle() == 2) {
            wtPrice = buySellFlag == 1 ? buyOpenPriceText.getText().toString() : sellOpenPriceText.getText().toString();
        } else {
            wtPrice = buySellFlag == 1 ? buyPriceText.getText().toString() : sellPriceText.getText().toString();
        }
        bundle.putString("order_name", orderName);
        bundle.putInt("order_color",
                buySellFlag == 1 ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(R.color.ql_price_down));
        contents.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        if (app.getQSIDFromMIniFile() == 11) {
            contents.add("合约账户：" + app.qqAccountInfo.getQqHyAccount(marketType));
        } else {
            contents.add("股东账号：" + shareholderAccount);
        }
        if (TextUtils.isEmpty(contractCode)) {
            contents.add("合约代码：" + contractInput.getText() + "(" + initBase().name + ")");
        } else {
            contents.add("合约代码：" + contractCode + "(" + initBase().name + ")");
        }
        contents.add(bsType);
        contents.add(kpType);
        // 无有效价格时用最新价或昨结算价代替
        if ((!StringUtils.isNumeric(wtPrice) || Double.parseDouble(wtPrice) <= 0.0) && !StringUtils.isEmpty(priceTypeName)
                && (TextUtils.equals("对手价", priceTypeName) || TextUtils.equals("涨停价", priceTypeName)
                || TextUtils.equals("挂单价", priceTypeName) || TextUtils.equals("跌停价", priceTypeName))) {
            StockInfo info = currentStock;
            if (info != null) {
                if (info.now > 0) {
                    wtPrice = NumConverter.Int2Decimal(info.now, info.priceTimes, info.priceTimes);
                } else {
                    wtPrice = NumConverter.Int2Decimal((float) info.ZRJSJ, info.priceTimes, info.priceTimes);
                }
            }
        }
        // Validation happens after the flags are set, so a rejected price or quantity still leaves
        // the side and open/close flags changed.
        if (!isPriceValid(wtPrice)) {
            return;
        }
        if (!isQtyValid(contractEdit.getText().toString())) {
            return;
        }
        if (isCovered) {
            contents.add("备兑标识：备兑");
        }
        if (StringUtils.isNumeric(priceTypeName)) {
            contents.add("价格类型：限价");
            contents.add("委托价格：" + wtPrice);
        } else {
            contents.add("价格类型：" + priceTypeName);
            // Named types show the price; after a typed number priceTypeIndex is -1 and the number
            // is the type name, so it goes through the branch above.
            if (priceTypeIndex != -1) {
                contents.add("委托价格：" + wtPrice);
            }
        }
        contents.add("委托数量：" + handCount);
        // Sell-open without covered shows an estimate: with the float-profit switch on it comes
        // from TradeUtil.getBzj using both quotes; otherwise it is unit margin × lots, for example
        // 1200.5 × 3 gives 3601.50.
        if (orderType == 2 && !isCovered) {
            if (!StringUtils.isNumeric(unitMargin)) {
                unitMargin = "0.0";
            }
            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                contents.add("保证金：" + NumConverter.getDoubleValue2String(TradeUtil.getBzj(currentStock, otherStock, handCount, true), 2)
                        + " (预估值,仅供参考)");
            } else {
                contents.add("保证金：" + NumConverter.multiply(unitMargin, "" + handCount, 2) + " (预估值,仅供参考)");
            }
        } else if (orderType == 3 && !isCovered) {
            try {
                // Released margin is the position's margin shared out per available lot: 3000
                // margin and 10 available with 4 lots to close gives 1200.0; a value that does not
                // parse skips the line.
                float margin = Float.parseFloat(positionMargin) / Float.parseFloat(positionAvailable) * handCount;
                float releaseMargin = !StringUtils.isNumeric(String.valueOf(margin)) ? 0.0F : margin;
                L.i(logTag, "占用保证金：" + positionMargin + " 实际持仓张数:" + positionAvailable + "委托张数:" + handCount);
                contents.add("释放保证金：" + releaseMargin + " (预估值,仅供参考)");
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        isMarketPrice = PriceType.isSpecialPriceType(priceTypeCode);
        if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            loadSplitNumbers();
            if (handCount > xjSplitCount) {
                // Batch count is rounded up and the last batch holds the remainder: 75 lots with
                // 30 per batch gives 3 batches, "前2笔每笔30张,最后1笔15张"; 60 lots gives 2 equal batches
                // of 30.
                int batches = handCount % xjSplitCount > 0 ? handCount / xjSplitCount + 1 : handCount / xjSplitCount;
                int rest = handCount % xjSplitCount;
                if (rest == 0) {
                    contents.add("将分成" + batches + "笔委托,每笔" + xjSplitCount + "张");
                } else {
                    contents.add("将分成" + batches + "笔委托,前" + (batches - 1) + "笔每笔"
                            + xjSplitCount + "张,最后1笔" + rest + "张");
                }
            }
        }
        if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
            loadSplitNumbers();
            if (handCount > sjSplitCount) {
                int batches = handCount % sjSplitCount > 0 ? handCount / sjSplitCount + 1 : handCount / sjSplitCount;
                int rest = handCount % sjSplitCount;
                if (rest == 0) {
                    contents.add("将分成" + batches + "笔委托,每笔" + sjSplitCount + "张");
                } else {
                    contents.add("将分成" + batches + "笔委托,前" + (batches - 1) + "笔每笔"
                            + sjSplitCount + "张,最后1笔" + rest + "张");
                }
            }
        }
        bundle.putStringArrayList("order_content", contents);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setConfirmListener(orderConfirmListener);
        // When the confirmation preference is off, the order is sent at once without a dialog.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            bundle.putBoolean("QQ", false);
            dialog.setConfirmListener(orderConfirmListener);
            dialog.setChangeAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
                @Override
                public void onAccountChanged(AccountInfo.StockHolderInfo holderInfo) {
                    // Picking another shareholder account in the dialog replaces the account that
                    // submitOrder will send.
                    shareholderAccount = holderInfo.gdzh;
                    dialog.setStockHolderAccount(holderInfo.gdzh, holderInfo.jysc);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            submitOrder();
        }
    }

    @Override
    public void onOrderRefresh() {
        L.i(logTag, "点击刷新,更新网络请求");
        // On the positions tab the next restorePriceState is skipped, so the quote reply caused by
        // this refresh does not bring back an old shared price.
        if (currentTab == 0) {
            skipNextResume = false;
        }
        refreshCurrentData();
    }

    /**
     * 深圳合约备兑时禁用买开
     */
    private void updateCoveredBuyButtons(boolean covered) {
        // With both switches on, a covered market-19 contract disables both buy-open buttons; in
        // every other case under those switches they are enabled again.
        if (app.mConfigInfo.isShowSeptemberDemand() && app.mConfigInfo.isCanExchangeForBdToShengZheng()) {
            StockInfo info = currentStock;
            if (info != null && info.market == 19 && covered) {
                order1Layout.setClickable(false);
                order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
                buyOpenLayout.setClickable(false);
                buyOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            } else {
                order1Layout.setClickable(true);
                order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
                buyOpenLayout.setClickable(true);
                buyOpenLayout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
            }
        }
    }

    /**
     * 保存当前合约并刷新子页面
     */
    private void saveCurrentContract(StockInfo info) {
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = info.zqmc;
        zxStockInfo.market = info.market;
        zxStockInfo.zqdm = info.zqdm;
        // Stock type 0 is saved as "C" and any other value as "P", the letters updateCoveredCheck
        // checks for.
        zxStockInfo.hytype = info.stockType == 0 ? "C" : "P";
        zxStockInfo.priceTimes = info.priceTimes;
        zxStockInfo.zqlb = info.zqlb;
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
        // Only fragments already added to the tab container are refreshed; the rest load fresh
        // data when first shown.
        for (BaseFragment fragment : childFragments) {
            if (fragment.isAdded()) {
                if (fragment instanceof PositionsFragment) {
                    ((PositionsFragment) fragment).resetAndRefresh();
                    continue;
                }
                if (fragment instanceof ChooseMineContractFragment) {
                    ((ChooseMineContractFragment) fragment).initBase();
                }
            }
        }
    }

    /**
     * 风险提示信息
     */
    private String getRiskMessage(int orderType) {
        // An empty result means no warning; a non-empty result gets the common tip added at the
        // end and is shown by showRiskDialog before the confirmation.
        StockInfo info = currentStock;
        String message = "";
        if (info == null) {
            return "";
        }
        double yesterday = info.titleNow;
        double degree = 0.0;
        // A negative titleNow is replaced by the yesterday value of the first menu item whose name
        // appears in the contract name.
        if (yesterday < 0.0) {
            try {
                for (TypeTmenu tmenu : app.mTMenu.menuList) {
                    if (currentStock.zqmc_qq.contains(tmenu.name.trim())) {
                        yesterday = tmenu.yesterday;
                        break;
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        if (TextUtils.isEmpty(hyType)) {
            L.d(logTag, "getRiskMsg: 合约类型为空");
            return "";
        }
        StockInfo stock = currentStock;
        int xsd = stock.xsd;
        // When the quote carries a moneyness value it is used directly; otherwise it is worked out
        // from titleNow and the strike.
        if (xsd != 0) {
            degree = Double.parseDouble(NumConverter.Int2Decimal(xsd, 2, 2));
        } else {
            int stockType = stock.stockType;
            if (stockType == 0) {
                // Call example: titleNow 2.7 and strike 3.0 give (2.7 - 3.0) / 3.0 × 100 = -10.0,
                // which reaches the -10 limit below and adds the far out-of-the-money warning.
                degree = calcMoneyness(yesterday, strikePrice);
                L.i("认购虚实度=" + degree + ",yesterday=" + yesterday + ",xqj=" + strikePrice);
            } else if (stockType == 1) {
                // Put example: strike 2.5 and titleNow 2.8 give (2.5 - 2.8) / 2.8 × 100 =
                // -10.714..., rounded to -10.7, which also adds the warning.
                degree = calcMoneyness(strikePrice, yesterday);
                L.i("认沽虚实度=" + degree + ",yesterday=" + yesterday + ",xqj=" + strikePrice);
            }
        }
        if (degree <= -10.0) {
            message = "" + context.getResources().getString(R.string.order_risk_xs);
        }
        if (!TextUtils.isEmpty(exerciseDate)) {
            // Days to expiry are counted between the two calendar dates. A
            // value of 5 or less adds a warning, 0 uses the "expires today" text, and negative
            // values are shown as 0.
            int days = DateUtils.daysBetween(exerciseDate, DateUtils.getCurDate());
            if (days <= 5) {
                if (days == 0) {
                    message = message + context.getResources().getString(R.string.order_risk_today_dq);
                } else if (days < 0) {
                    message = message + String.format(context.getResources().getString(R.string.order_risk_dq), Integer.valueOf(0));
                } else {
                    message = message + String.format(context.getResources().getString(R.string.order_risk_dq), Integer.valueOf(days));
                }
            }
        }
        try {
            // A non-zero adjustment flag from the contract info, or a contract name ending in A or
            // B, adds the adjusted-contract warning.
            if (!StringUtils.isEmpty(contractName) && (adjustFlag != 0 || contractName.trim().endsWith("A") || contractName.trim().endsWith("B"))) {
                message = message + context.getResources().getString(R.string.order_risk_tz);
            }
        } catch (Resources.NotFoundException e) {
            L.e(e.getMessage());
        }
        String fuseMessage = getFuseRiskMessage(orderType);
        if (!TextUtils.isEmpty(fuseMessage)) {
            message = message + fuseMessage;
        }
        return !TextUtils.isEmpty(message) ? message + context.getResources().getString(R.string.order_risk_tip) : message;
    }

    /**
     * 行情价格是否变化(间隔至少1秒)
     */
    private boolean isPriceChanged(StockInfo info) {
        // Only the limits, latest price, best ask and best bid are compared. A snapshot is stored
        // only when a change is accepted: with changes pushed at 0 s, 0.4 s and 1.2 s, the one at
        // 0.4 s is rejected and the one at 1.2 s is accepted because it still differs from the 0 s
        // snapshot.
        KindPrice price = new KindPrice(info.upprice, info.downprice, info.now, info.sellprice[0], info.buyprice[0]);
        if (lastKindPrice.equals(price)) {
            return false;
        }
        requestState.nowTime = DateUtils.dateToStamp(DateUtils.getCurDates());
        if (requestState.nowTime - requestState.lastTime < 1000L) {
            return false;
        }
        requestState.lastTime = requestState.nowTime;
        lastKindPrice.copyFrom(price);
        return true;
    }

    private void clearOrderForm(boolean clear) {
        // Lets callers choose whether to wipe the form; onContractSelected passes the event's
        // clear flag through.
        if (clear) {
            resetOrderForm();
        }
    }

    @Override
    public void loadPositionsInfo(PositionInfo info) {
        L.i(logTag, "加载仓位信息--->loadPositionsInfo");
        L.i("insen", "1");
        coveredFlag = 0;
        selectedPosition = null;
        curHyInfo = initBase();
        if (info.isHasPosition && info.isSelected) {
            selectedPosition = info;
            contractName = info.hyName;
            contractCode = info.hydm;
            marketType = info.tradeMarket;
            shareholderAccount = info.gdzh;
            hyType = info.hyType;
            coveredFlag = info.bdFlag;
            positionAvailable = info.kysl;
            positionMargin = info.bzj;
            if (TextUtils.isEmpty(positionMargin)) {
                positionMargin = "0";
            }
            try {
                String input = contractInput.getText().toString().trim();
                // Selecting a position of a different contract than the one typed resets the price
                // type and both checkboxes, and fills in the available quantity without decimals
                // ("12.00" becomes "12").
                if (!StringUtils.isEmpty(input) && !input.equals(contractCode)) {
                    initDefaultPrice();
                    coveredCheck.setChecked(false);
                    fokCheck.setChecked(false);
                    if (info.kysl.contains(".")) {
                        contractEdit.setText(info.kysl.split("\\.")[0]);
                    } else {
                        contractEdit.setText(info.kysl);
                    }
                } else if (lastPositionType != -1 && lastPositionType == info.type || !TextUtils.equals(input, contractCode) || !info.isSelected) {
                    if (!hqPushed && !TradeUtil.isSameContract(curHyInfo, info)) {
                        if (info.kysl.contains(".")) {
                            contractEdit.setText(info.kysl.split("\\.")[0]);
                        } else {
                            contractEdit.setText(info.kysl);
                        }
                    }
                } else {
                    initDefaultPrice();
                    coveredCheck.setChecked(false);
                    fokCheck.setChecked(false);
                    if (info.kysl.contains(".")) {
                        contractEdit.setText(info.kysl.split("\\.")[0]);
                    } else {
                        contractEdit.setText(info.kysl);
                    }
                }
                // When the saved contract is this position and its show-style is 1, its own
                // available quantity takes over from the position's.
                if (TradeUtil.isSameContract(curHyInfo, info) && curHyInfo.kyslShowStyle == 1) {
                    if (curHyInfo.kysl.contains(".")) {
                        contractEdit.setText(curHyInfo.kysl.split("\\.")[0]);
                    } else {
                        contractEdit.setText(curHyInfo.kysl);
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or setting quantities falls back to the saved default
                // quantity.
                restoreHandCount();
            }
            lastPositionType = info.type;
            // The title market is tradeMarket + 17, the same mapping requestStockQuote uses, so 1
            // becomes 18.
            updateTitle(contractName, info.tradeMarket + 17);
            showContractCode(contractCode);
            L.d(logTag, "----开始加载仓位信息-----" + info.hyType);
            updateOrderLayout(info.isHasPosition, info.type);
            updateCoveredCheck(hyType);
            requestContractInfo(contractCode);
        }
    }

    /**
     * 显示资金汇总
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onPositionData(MDBF mdbf) {
        if (getActivity() == null) {
            return;
        }
        summaryValues.clear();
        double ratio = 0.0;
        // Broker 208 shows three fixed fields: two values and rights as a percentage of base,
        // rounded to one decimal; for example 2500 / 10000 gives 25.0%, and a base of 0 or rights
        // equal to base gives 0.0%.
        if (brokerCode == 208) {
            String rights = mdbf.getString(46);
            String base = mdbf.getString(23);
            if (TextUtils.isEmpty(rights)) {
                rights = "0.0";
            }
            if (TextUtils.isEmpty(base)) {
                base = "0.0";
            }
            summaryValues.add(mdbf.getString(24));
            summaryValues.add(mdbf.getString(20));
            double percent = Double.parseDouble(base) != 0.0 && Double.parseDouble(rights) != Double.parseDouble(base)
                    ? BigDecimal.valueOf(Double.parseDouble(rights) / Double.parseDouble(base) * 100.0).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .doubleValue() : ratio;
            summaryValues.add(percent + "%");
            for (int i = 0; i < summaryTexts.size(); i++) {
                summaryTexts.get(i).setText(summaryTitles.get(i) + "\t" + summaryValues.get(i));
            }
        } else {
            // Funds and margin are kept for onEvent's total-asset sum, and equity for the
            // real-time risk value; empty fields count as "0".
            fundsAmount = mdbf.getString(20);
            if (TextUtils.isEmpty(fundsAmount)) {
                fundsAmount = "0";
            }
            marginValue = mdbf.getString(26);
            if (TextUtils.isEmpty(marginValue)) {
                marginValue = "0";
            }
            equityValue = mdbf.getString(29);
            if (TextUtils.isEmpty(equityValue)) {
                equityValue = "0";
            }
            int riskIndex = 0;
            int index = 0;
            int realtimeRiskIndex = 0;
            for (Integer key : summaryKeys) {
                String title = summaryTitles.get(index);
                String value = mdbf.getString(key.intValue());
                L.i(logTag, "key:" + key + "  " + title + value);
                // The indexes of the plain and real-time risk titles are recorded so the last
                // summary line can show the larger of the two.
                if (title.contains("风险度")) {
                    if (title.contains("实时风险度")) {
                        realtimeRiskIndex = index;
                    } else {
                        riskIndex = index;
                    }
                }
                // Risk values without a percent sign get one after parsing, so "18.5" becomes
                // "18.5%"; text that does not parse is kept as it is.
                if (title.contains("风险度") && !value.contains("%")) {
                    try {
                        value = Float.parseFloat(value) + "%";
                    } catch (Exception e) {
                        L.e(logTag, e.toString());
                    }
                }
                // With the float-profit switch on, real-time risk is recomputed as margin / equity
                // × 100; for example 2000 / 8000 shows "25.00%".
                if (title.contains("实时风险度") && app.mConfigInfo.isAllFloatProfitAllowed() && !TextUtils.isEmpty(equityValue)
                        && Double.parseDouble(equityValue) > 0.0) {
                    value = NumConverter.getDoubleValue2String(Double.parseDouble(marginValue) / Double.parseDouble(equityValue) * 100.0, 2)
                            + "%";
                }
                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }
                summaryValues.add(value);
                index++;
            }
            int textIndex = 0;
            for (TextView view : summaryTexts) {
                // With the float-profit switch on the total-asset line is skipped here, because
                // onEvent with code 10 writes it.
                if (!app.mConfigInfo.isAllFloatProfitAllowed() || view != totalAssetText) {
                    if (summaryValues.size() > summaryTexts.size()) {
                        // When there are more values than TextViews, the last TextView shows
                        // whichever risk value is larger: 18.5% against 22.0% shows the real-time
                        // one.
                        if (textIndex >= summaryTexts.size() - 1) {
                            // 最后一项显示风险度和实时风险度中较大的一个
                            if (Float.parseFloat(summaryValues.get(riskIndex).split("%")[0])
                                    <= Float.parseFloat(summaryValues.get(realtimeRiskIndex).split("%")[0])) {
                                summaryTexts.get(textIndex).setText(summaryTitles.get(realtimeRiskIndex) + "\t" + summaryValues.get(realtimeRiskIndex));
                            } else {
                                summaryTexts.get(textIndex).setText(summaryTitles.get(riskIndex) + "\t" + summaryValues.get(riskIndex));
                            }
                        } else {
                            summaryTexts.get(textIndex).setText(summaryTitles.get(textIndex) + "\t" + summaryValues.get(textIndex));
                        }
                    } else {
                        summaryTexts.get(textIndex).setText(summaryTitles.get(textIndex) + "\t" + summaryValues.get(textIndex));
                    }
                }
                textIndex++;
            }
        }
    }

    /**
     * 平仓时的熔断风险提示
     */
    private void tryRiskOrder(int orderType) {
        // Only close orders are checked here, and only when the circuit-breaker switch and the
        // risk reminder are on; open orders go straight to confirmation.
        if (app.mConfigInfo.isFusingPriceEnabled() && riskRemind && (orderType == 3 || orderType == 4)) {
            String hint = getFuseRiskMessage(orderType);
            if (!TextUtils.isEmpty(hint)) {
                showRiskDialog(orderType, hint + context.getResources().getString(R.string.order_risk_tip));
            } else {
                showOrderConfirm(orderType);
            }
        } else {
            showOrderConfirm(orderType);
        }
    }

    /**
     * 是否需要风险提示
     */
    private void tryRiskCheck(int orderType) {
        // getRiskMessage already includes the circuit-breaker text, so an empty result here means
        // tryRiskOrder's own check will pass as well.
        if (riskRemind) {
            String risk = getRiskMessage(orderType);
            if (TextUtils.isEmpty(risk)) {
                tryRiskOrder(orderType);
            } else {
                showRiskDialog(orderType, risk);
            }
        } else {
            tryRiskOrder(orderType);
        }
    }

    @Override
    public void dispatchMessage(Message message) {
        L.i(logTag, "what:" + message.what + " arg1:" + message.arg1);
        // The progress dialog is dismissed for every message, whichever request it answers.
        dismissProgress();
        int what = message.what;
        if (what == 106) {
            L.e(logTag, "----期权超时----");
        } else if (what == 204) {
            L.e(logTag, "----期权断开----");
        } else {
            switch (what) {
                case 100: {
                    int arg1 = message.arg1;
                    Object obj = message.obj;
                    // A funds reply redraws the summary, then refreshes the positions list and
                    // re-runs the entrust query's onResume so both use the new data.
                    if (arg1 == 217) {
                        if (obj instanceof MDBF) {
                            onPositionData((MDBF) obj);
                            if (positionsFragment != null) {
                                positionsFragment.refresh();
                            }
                            if (queryFragment != null) {
                                queryFragment.onResume();
                            }
                        }
                    } else if (arg1 == 10) {
                        if (obj instanceof StockInfo) {
                            StockInfo info = (StockInfo) obj;
                            int pageId = info.pageId;
                            // A quote on the main page becomes currentStock and redraws the unit
                            // labels, book and button prices before capacity is queried; hqPushed
                            // is cleared so loadPositionsInfo may prefill quantities again.
                            if (pageId == stockPageId) {
                                currentStock = info;
                                requestAccountIfNeeded();
                                hasStockData = true;
                                onStockInfoLoaded(currentStock);
                                refreshMaxAmount(mainHandler);
                                hqPushed = false;
                            } else if (pageId == otherPageId) {
                                otherStock = info;
                            }
                        }
                    } else if (arg1 == 252) {
                        if (obj instanceof MDBF) {
                            hasStockData = true;
                            onContractInfo((MDBF) obj);
                        }
                    } else if (arg1 == 213) {
                        // Each order reply lowers the pending count; the refresh runs only when
                        // the last one arrives, so a split order of 3 batches refreshes once,
                        // after the third reply.
                        pendingRequests--;
                        if (pendingRequests == 0) {
                            restoreHandCount();
                            refreshMaxAmount(mainHandler);
                            if (obj instanceof String) {
                                showDialog("委托成功", String.format("委托编号:%s", obj), true);
                            }
                            selectTab(currentTab);
                            // A successful order ends close-only mode, so the open buttons are
                            // enabled again.
                            SPUtils.getInstance(context).putBoolean("is_pingcang", false);
                            refreshCurrentData();
                            updateCloseButtons();
                            updateCoveredBuyButtons(isCovered);
                        }
                    } else if (arg1 == 212) {
                        if (obj instanceof MustNumBean) {
                            MustNumBean bean = (MustNumBean) obj;
                            byte pageId = bean.mPageId;
                            // Page 21 answers the buy query and 22 the sell query, the ids
                            // queryMaxAmount sends; in covered mode the buy count is shown as 0.
                            if (pageId == 21) {
                                if (!coveredCheck.isChecked()) {
                                    L.d(logTag, "买开:" + bean.num);
                                    buyNumText.setText("买开:" + bean.num);
                                } else {
                                    L.d(logTag, "买开:0");
                                    buyNumText.setText("买开:0");
                                }
                            } else if (pageId == 22) {
                                L.d(logTag, "卖开:" + bean.num);
                                sellNumText.setText("卖开:" + bean.num);
                            }
                        }
                    } else if (arg1 == 218 || arg1 == 222 || arg1 == 221 || arg1 == 224) {
                        // These replies belong to the active tab and are passed to its
                        // dispatchMessage unchanged.
                        if (childFragments.get(currentTab) != null) {
                            childFragments.get(currentTab).dispatchMessage(message);
                        }
                    } else if (arg1 == 11) {
                        if (obj instanceof StockListData) {
                            List<StockInfo> stockInfos = ((StockListData) obj).mStockInfos;
                            if (stockInfos != null && stockInfos.size() != 0) {
                                L.i(logTag, "showHq11Info--->size:" + stockInfos.size());
                                codeTableLayout.setVisibility(View.VISIBLE);
                                operLayout.setVisibility(View.GONE);
                                codeAdapter.replaceData(stockInfos);
                            } else {
                                codeTableLayout.setVisibility(View.GONE);
                                operLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } else if (arg1 == 134) {
                        if (obj instanceof MDBFNew) {
                            MDBFNew mdbfNew = (MDBFNew) obj;
                            String remindFlag = mdbfNew.getString(2078);
                            sellCloseMessage = mdbfNew.getString(2077).trim();
                            // When the remind flag is not "1" and there is no message, the order
                            // goes straight to tryRiskOrder(4); otherwise the message is shown
                            // first and OK continues to the same call.
                            if (!TextUtils.equals("1", remindFlag) && TextUtils.isEmpty(sellCloseMessage)) {
                                tryRiskOrder(4);
                            } else {
                                showSellCloseRemind(sellCloseMessage);
                            }
                            L.d("134返回数据", "remindFlag:" + remindFlag + ",cbMsgOfSellPing:" + sellCloseMessage);
                        }
                    }
                    break;
                }
                case 101:
                    // Pushes for the main page are used only when their code matches currentStock;
                    // a push for another code returns here without the break, and pushes for the
                    // second page replace otherStock.
                    if (message.arg1 == 10 && message.obj instanceof StockInfo) {
                        StockInfo info = (StockInfo) message.obj;
                        int pageId = info.pageId;
                        if (pageId == stockPageId) {
                            hqPushed = true;
                            StockInfo oldStock = currentStock;
                            if (oldStock != null && TextUtils.equals(info.zqdm, oldStock.zqdm)) {
                                currentStock = info;
                                L.i(logTag, "行情10数据推送中>>>pageId:" + currentStock.pageId
                                        + ",mPageId:" + stockPageId + ",代码:" + currentStock.zqdm + ",名称:"
                                        + currentStock.zqmc_qq + ",买卖五档:"
                                        + Arrays.toString(currentStock.buyprice) + "|" + Arrays.toString(currentStock.sellprice));
                                // Pushes update the display only after the first full quote or
                                // contract info has set hasStockData; capacity is queried again
                                // only if isPriceChanged accepts the change.
                                if (hasStockData) {
                                    updateFiveDisc(currentStock);
                                    updateOrderPrices(currentStock);
                                    requestState.priceChanged = isPriceChanged(currentStock);
                                    refreshMaxAmountIfChanged(mainHandler);
                                }
                                break;
                            }
                            return;
                        }
                        if (pageId == otherPageId) {
                            otherStock = info;
                        }
                    }
                    break;
                case 102: {
                    int arg1 = message.arg1;
                    if (arg1 != 218 && arg1 != 222 && arg1 != 221 && arg1 != 224) {
                        if (arg1 == 213) {
                            // Order failures count down the same way as successes; the message of
                            // the last outstanding one is shown and the quantity is reset.
                            pendingRequests--;
                            if (pendingRequests == 0) {
                                showMessageDialog((String) message.obj);
                                restoreHandCount();
                                refreshMaxAmount(mainHandler);
                            }
                        }
                    } else if (childFragments.get(currentTab) != null) {
                        childFragments.get(currentTab).dispatchMessage(message);
                    }
                    // With arg1 134 and arg2 16 the sell-close continues through tryRiskOrder(4)
                    // anyway.
                    if (message.arg1 == 134 && message.arg2 == 16) {
                        tryRiskOrder(4);
                        break;
                    }
                    if (message.arg1 == 212) {
                        L.i(logTag, String.valueOf(message.obj));
                        // A failed capacity query shows "---" for both counts instead of leaving
                        // old numbers in place.
                        buyNumText.setText("买开:---");
                        sellNumText.setText("卖开:---");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 获取按钮上的委托价格
     */
    private String getPriceText(int bsFlag) {
        // bsFlag 1 reads the buy-side label and anything else the sell side; wtPrice is
        // overwritten, so callers such as getFuseRiskMessage change the stored order price too.
        if (getButtonStyle() == 2) {
            wtPrice = bsFlag == 1 ? buyOpenPriceText.getText().toString() : sellOpenPriceText.getText().toString();
        } else {
            wtPrice = bsFlag == 1 ? buyPriceText.getText().toString() : sellPriceText.getText().toString();
        }
        // Named price types with no positive price fall back to the latest price, or to ZRJSJ when
        // the latest price is not above 0, as in showOrderConfirm.
        if ((!StringUtils.isNumeric(wtPrice) || Double.parseDouble(wtPrice) <= 0.0) && !StringUtils.isEmpty(priceTypeName)
                && (TextUtils.equals("对手价", priceTypeName) || TextUtils.equals("涨停价", priceTypeName)
                || TextUtils.equals("挂单价", priceTypeName) || TextUtils.equals("跌停价", priceTypeName))) {
            StockInfo info = currentStock;
            if (info != null) {
                if (info.now > 0) {
                    wtPrice = NumConverter.Int2Decimal(info.now, info.priceTimes, info.priceTimes);
                } else {
                    wtPrice = NumConverter.Int2Decimal((float) info.ZRJSJ, info.priceTimes, info.priceTimes);
                }
            }
        }
        return wtPrice;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Events are ignored while the page is not visible, which onPause and setUserVisibleHint
        // control.
        if (!visibleToUser) {
            return;
        }
        int type = event.getType();
        int what = event.getResult();
        int arg1 = event.getArg1();
        Object data = event.getObj();
        Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = event.getArg1();
        message.obj = data;
        message.what = what;
        L.i(logTag, "onEvent--->type:" + type + "--->[" + what + ",(" + event.getArg2() + "," + arg1 + ")]");
        // Type 1 events from source 146 carry funds, contract-info and capacity replies; type 0
        // events from source 145 carry quotes; all others are dropped.
        if (type != 0) {
            if (type == 1 && event.getArg2() == 146 && (arg1 == 217 || arg1 == 252 || arg1 == 212)) {
                dispatchMessage(message);
            }
        } else if (event.getArg2() == 145 && arg1 == 10) {
            dispatchMessage(message);
        }
    }

    /**
     * 按价格类型刷新下单按钮上的价格
     */
    private void updateOrderPrices(StockInfo info) {
        if (getActivity() != null) {
            // Runs only for the five named types (index 0 to 4). A typed price sets the index to
            // -1, so buttons then keep the number priceWatcher wrote.
            if (priceTypeIndex >= 0 && priceTypeIndex <= 4 && info != null) {
                int zrjsj = info.ZRJSJ;
                StockItemData sellItem = STD.getStockItemByZRJSJPrice(context, info.sellprice[0], zrjsj, info.priceTimes, info.priceTimes);
                StockItemData buyItem = STD.getStockItemByZRJSJPrice(context, info.buyprice[0], zrjsj, info.priceTimes, info.priceTimes);
                StockItemData nowItem = STD.getStockItemByZRJSJPrice(context, info.now, zrjsj, info.priceTimes, info.priceTimes);
                int typeIndex = priceTypeIndex;
                // 对手价 buys at the ask and sells at the bid; the close price uses the ask for a
                // long position (3) and the bid otherwise.
                if (typeIndex == 0) {
                    buyPriceText.setText(formatPrice(sellItem.stockItem));
                    sellPriceText.setText(formatPrice(buyItem.stockItem));
                    if (positionType == 0) {
                        holdPriceText.setText("无仓位");
                    } else if (positionType == 3) {
                        holdPriceText.setText(formatPrice(sellItem.stockItem));
                    } else {
                        holdPriceText.setText(formatPrice(buyItem.stockItem));
                    }
                    buyOpenPriceText.setText(formatPrice(sellItem.stockItem));
                    sellOpenPriceText.setText(formatPrice(buyItem.stockItem));
                    if (positionType == 0) {
                        buyFlatPriceText.setText("无仓位");
                        sellFlatPriceText.setText("无仓位");
                    } else {
                        buyFlatPriceText.setText(formatPrice(sellItem.stockItem));
                        sellFlatPriceText.setText(formatPrice(buyItem.stockItem));
                    }
                } else if (typeIndex == 1) {
                    // 挂单价 swaps the sides: buy at the bid, sell at the ask, and the close price
                    // uses the bid for positionType 3.
                    buyPriceText.setText(formatPrice(buyItem.stockItem));
                    sellPriceText.setText(formatPrice(sellItem.stockItem));
                    if (positionType == 0) {
                        holdPriceText.setText("无仓位");
                    } else if (positionType == 3) {
                        holdPriceText.setText(formatPrice(buyItem.stockItem));
                    } else {
                        holdPriceText.setText(formatPrice(sellItem.stockItem));
                    }
                    buyOpenPriceText.setText(formatPrice(buyItem.stockItem));
                    sellOpenPriceText.setText(formatPrice(sellItem.stockItem));
                    if (positionType == 0) {
                        buyFlatPriceText.setText("无仓位");
                        sellFlatPriceText.setText("无仓位");
                    } else {
                        buyFlatPriceText.setText(formatPrice(buyItem.stockItem));
                        sellFlatPriceText.setText(formatPrice(sellItem.stockItem));
                    }
                } else if (typeIndex == 2) {
                    // Both sides use the upper limit converted from raw units with the contract's
                    // priceTimes.
                    String upPrice = formatPrice(NumConverter.Int2Decimal((float) info.upprice, info.priceTimes, info.priceTimes));
                    buyPriceText.setText(upPrice);
                    sellPriceText.setText(upPrice);
                    if (positionType == 0) {
                        holdPriceText.setText("无仓位");
                    } else {
                        holdPriceText.setText(formatPrice(upPrice));
                    }
                    buyOpenPriceText.setText(upPrice);
                    sellOpenPriceText.setText(upPrice);
                    if (positionType == 0) {
                        buyFlatPriceText.setText("无仓位");
                        sellFlatPriceText.setText("无仓位");
                    } else {
                        buyFlatPriceText.setText(upPrice);
                        sellFlatPriceText.setText(upPrice);
                    }
                } else if (typeIndex == 3) {
                    String downPrice = formatPrice(NumConverter.Int2Decimal((float) info.downprice, info.priceTimes, info.priceTimes));
                    buyPriceText.setText(downPrice);
                    sellPriceText.setText(downPrice);
                    if (positionType == 0) {
                        holdPriceText.setText("无仓位");
                    } else {
                        holdPriceText.setText(formatPrice(downPrice));
                    }
                    buyOpenPriceText.setText(downPrice);
                    sellOpenPriceText.setText(downPrice);
                    if (positionType == 0) {
                        buyFlatPriceText.setText("无仓位");
                        sellFlatPriceText.setText("无仓位");
                    } else {
                        buyFlatPriceText.setText(downPrice);
                        sellFlatPriceText.setText(downPrice);
                    }
                } else if (typeIndex == 4) {
                    buyPriceText.setText(formatPrice(nowItem.stockItem));
                    sellPriceText.setText(formatPrice(nowItem.stockItem));
                    if (positionType == 0) {
                        holdPriceText.setText("无仓位");
                    } else {
                        holdPriceText.setText(formatPrice(nowItem.stockItem));
                    }
                    buyOpenPriceText.setText(formatPrice(nowItem.stockItem));
                    sellOpenPriceText.setText(formatPrice(nowItem.stockItem));
                    if (positionType == 0) {
                        buyFlatPriceText.setText("无仓位");
                        sellFlatPriceText.setText("无仓位");
                    } else {
                        buyFlatPriceText.setText(formatPrice(nowItem.stockItem));
                        sellFlatPriceText.setText(formatPrice(nowItem.stockItem));
                    }
                }
                // With no position both close buttons are disabled and greyed, whatever the price
                // type.
                if (positionType == 0) {
                    buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                    buyFlatLayout.setEnabled(false);
                    sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                    sellFlatLayout.setEnabled(false);
                }
                notifyPositionsFragment();
            }
        }
    }

    /**
     * 经典模式开仓/平仓按钮
     *
     * @param isOpen 是否开仓
     */
    private void updateBuyButtons(boolean isOpen) {
        // Close-only mode forces close mode and locks both toggles; isOpen is ignored in that
        // case.
        boolean isPingcang = SPUtils.getInstance(context).getBoolean("is_pingcang", false);
        if (isPingcang) {
            isKcMode = false;
            kcButton.setSelected(false);
            kcButton.setEnabled(false);
            pcButton.setSelected(true);
            pcButton.setEnabled(false);
            traditionalBuyButton.setText("买入平仓");
            traditionalSellButton.setText("卖出平仓");
            traditionalSellButton.setClickable(true);
            traditionalSellButton.setBackground(context.getResources().getDrawable(R.drawable.btn_green_full));
            traditionalBuyButton.setClickable(true);
            traditionalBuyButton.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_full));
            // In close mode the button that cannot close the held position is greyed: a short
            // position (4) disables buy and a long one (3) disables sell.
            if (positionType == 4) {
                traditionalBuyButton.setClickable(false);
                traditionalBuyButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
            } else if (positionType == 3) {
                traditionalSellButton.setClickable(false);
                traditionalSellButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
            }
        } else {
            kcButton.setSelected(isOpen);
            pcButton.setSelected(!isOpen);
            traditionalBuyButton.setText(isOpen ? "买入开仓" : "买入平仓");
            traditionalSellButton.setText(isOpen ? "卖出开仓" : "卖出平仓");
            traditionalSellButton.setClickable(true);
            traditionalSellButton.setBackground(context.getResources().getDrawable(R.drawable.btn_green_full));
            traditionalBuyButton.setClickable(true);
            traditionalBuyButton.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_full));
            if (!isOpen) {
                if (positionType == 4) {
                    traditionalBuyButton.setClickable(false);
                    traditionalBuyButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                } else if (positionType == 3) {
                    traditionalSellButton.setClickable(false);
                    traditionalSellButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                }
            }
        }
    }

    /**
     * 卖平提示框
     */
    private void showSellCloseRemind(String message) {
        // Only OK continues the sell-close; cancelling drops it without sending.
        showDialogWithCallback("期权下单", message, "确定", false, new IClickCallBack() {
            @Override
            public void onClickOk() {
                tryRiskOrder(4);
            }

            @Override
            public void onClickCancel() {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PositionEvent event) {
        // All three event types reload the current contract, but only CLEAR wipes the form first;
        // the positions tab is then forced to show.
        int type = event.type;
        if (type == PositionEvent.EventType.REFRESH || type == PositionEvent.EventType.RELOAD || type == PositionEvent.EventType.CLEAR) {
            onContractSelected(event.type == PositionEvent.EventType.CLEAR);
            BaseFragment fragment = childFragments.get(0);
            if (fragment instanceof PositionsFragment) {
                ((PositionsFragment) fragment).setForceShow(true);
            }
        }
    }

    /**
     * 复制行情用于价格加减
     */
    private void copyToTempStock(StockInfo info) {
        // A fresh StockInfo with only the fields that stepping and updateOrderPrices use, so price
        // steps never change currentStock's own book.
        tempStock = new StockInfo();
        tempStock.ZRJSJ = info.ZRJSJ;
        tempStock.priceTimes = info.priceTimes;
        tempStock.now = info.now;
        tempStock.sellprice[0] = info.sellprice[0];
        tempStock.buyprice[0] = info.buyprice[0];
        tempStock.upprice = info.upprice;
        tempStock.downprice = info.downprice;
    }

    /**
     * 收到合约行情
     */
    private void onStockInfoLoaded(StockInfo info) {
        if (getActivity() != null && info != null) {
            // One raw unit converted with priceTimes gives the tick size shown next to plus and
            // minus.
            String unit = NumConverter.Int2Decimal(1.0F, info.priceTimes, info.priceTimes);
            addUnitText.setText(unit);
            delUnitText.setText(unit);
            // restorePriceState runs before the book and buttons are redrawn, so a restored price
            // and its type are in place when updateOrderPrices reads priceTypeIndex.
            restorePriceState();
            updateFiveDisc(info);
            updateOrderPrices(info);
        }
    }

    /**
     * 熔断风险提示
     */
    private String getFuseRiskMessage(int orderType) {
        // Market-style price types never trigger this warning.
        isMarketPrice = PriceType.isSpecialPriceType(priceTypeCode);
        if (app.mConfigInfo.isFusingPriceEnabled() && !isMarketPrice) {
            StockInfo info = currentStock;
            if (info != null) {
                int refPrice = info.rdckPrice;
                if (refPrice != 0) {
                    // Limits are set around the reference price in raw units and then converted:
                    // with reference 2000 and VOLUNIT 10, lower is min(1000, 1999.99) = 1000 and
                    // upper is max(3000, 2000.01) = 3000.
                    float lower = (float) Math.min((float) refPrice * 0.5, refPrice - info.VOLUNIT.shortValue() * 0.001);
                    String lowerText = NumConverter.Int2Decimal(lower, currentStock.priceTimes, currentStock.priceTimes);
                    L.d(logTag, "期权下单页面 熔断参考价 下熔：" + lowerText);
                    StockInfo stock = currentStock;
                    int stockRefPrice = stock.rdckPrice;
                    float upper = (float) Math.max((float) stockRefPrice * 1.5, stockRefPrice + stock.VOLUNIT.shortValue() * 0.001);
                    String upperText = NumConverter.Int2Decimal(upper, currentStock.priceTimes, currentStock.priceTimes);
                    L.d(logTag, "期权下单页面 熔断参考价 上熔：" + upperText);
                    // The side is written into buySellFlag as well, so this check also changes the
                    // flag that a later submitOrder reads.
                    if (orderType == 1) {
                        buySellFlag = 1;
                    } else if (orderType == 2) {
                        buySellFlag = 2;
                    } else if (orderType == 3) {
                        buySellFlag = 1;
                    } else if (orderType == 4) {
                        buySellFlag = 2;
                    }
                    double lowerValue = NumberUtil.parseDouble(lowerText);
                    double upperValue = NumberUtil.parseDouble(upperText);
                    double orderPrice = NumberUtil.parseDouble(getPriceText(buySellFlag));
                    // Buy-open warns at or above the upper limit, sell-open at or below the lower
                    // limit; the close types warn only when lastPositionType is 1 or 0
                    // respectively.
                    if (orderType == 1) {
                        return orderPrice < upperValue ? "" : "您委托价格可能触发熔断,";
                    }
                    if (orderType == 2) {
                        return orderPrice > lowerValue ? "" : "您委托价格可能触发熔断,";
                    }
                    if (orderType == 3) {
                        return lastPositionType == 1 && !(orderPrice < upperValue) ? "您委托价格可能触发熔断," : "";
                    }
                    if (orderType == 4) {
                        return lastPositionType == 0 && !(orderPrice > lowerValue) ? "您委托价格可能触发熔断," : "";
                    }
                    return "";
                }
            }
        }
        return "";
    }

    private void updatePositionMargin(String code, String margin) {
        PositionsFragment fragment = positionsFragment;
        if (fragment != null) {
            fragment.putDeposit(code, margin);
        }
    }

    @Override
    public void onPositionSelected(PositionInfo info) {
        if (info != null) {
            onPositionClick(info);
        } else {
            positionType = 0;
            updateOrderPrices(currentStock);
        }
    }

    /**
     * 查询可买、可卖数量(间隔至少1秒)
     */
    private void queryMaxAmount(Handler handler) {
        // Queries are limited to one per second; the timestamp is stored before the account check,
        // so a call refused for a missing account still starts a new one-second wait.
        long now = System.currentTimeMillis();
        if (now - lastQueryTime < 1000L) {
            return;
        }
        lastQueryTime = now;
        if (app != null && app.mTradeqqNet != null) {
            if (TextUtils.isEmpty(shareholderAccount)) {
                buyNumText.setText("买开:---");
                sellNumText.setText("卖开:---");
                return;
            }
            isMarketPrice = PriceType.isSpecialPriceType(priceTypeCode);
            // In covered mode no buy query is sent and the buy count is set to 0.
            if (!coveredCheck.isChecked()) {
                String buyPrice = buyPriceText.getText().toString().trim();
                QuMaxAmount buyAmount = new QuMaxAmount();
                AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                buyAmount.zjzh = basicInfo.ZJZH;
                buyAmount.tradePwd = basicInfo.PassWord;
                buyAmount.market = marketType;
                buyAmount.jglb = priceTypeCode;
                buyAmount.fokFlag = fokFlag;
                buyAmount.bdFlag = coveredCheck.isChecked() ? 1 : 0;
                buyAmount.gdzh = shareholderAccount;
                buyAmount.hydm = contractCode;
                buyAmount.mmlb = 1;
                buyAmount.wtPrice = buyPrice;
                app.mTradeqqNet.setHandler(handler);
                // Market-style types send an empty price; limit types are not sent while the
                // button still shows empty text or the "0.000" placeholder.
                if (isMarketPrice) {
                    buyAmount.wtPrice = "";
                    app.mTradeqqNet.sendMaxAmountQueryPaged(buyAmount, 21);
                } else if (!buyAmount.wtPrice.isEmpty() && !buyAmount.wtPrice.equals("0.000")) {
                    app.mTradeqqNet.sendMaxAmountQueryPaged(buyAmount, 21);
                }
            } else {
                buyNumText.setText("买开:0");
            }
            String sellPrice = sellPriceText.getText().toString().trim();
            QuMaxAmount sellAmount = new QuMaxAmount();
            AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
            sellAmount.zjzh = basicInfo.ZJZH;
            sellAmount.tradePwd = basicInfo.PassWord;
            sellAmount.market = marketType;
            sellAmount.jglb = priceTypeCode;
            sellAmount.fokFlag = fokFlag;
            sellAmount.bdFlag = coveredCheck.isChecked() ? 1 : 0;
            sellAmount.gdzh = shareholderAccount;
            sellAmount.hydm = contractCode;
            sellAmount.mmlb = 2;
            sellAmount.wtPrice = sellPrice;
            app.mTradeqqNet.setHandler(handler);
            if (isMarketPrice) {
                sellAmount.wtPrice = "";
                app.mTradeqqNet.sendMaxAmountQueryPaged(sellAmount, 22);
            } else if (!sellAmount.wtPrice.isEmpty() && !sellAmount.wtPrice.equals("0.000")) {
                app.mTradeqqNet.sendMaxAmountQueryPaged(sellAmount, 22);
            }
            // Cleared after sending, so refreshMaxAmountIfChanged waits for the next price change
            // accepted by isPriceChanged.
            requestState.priceChanged = false;
        }
    }

    /**
     * 刷新五档行情
     */
    private void updateFiveDisc(StockInfo info) {
        if (getActivity() != null && info != null) {
            // Raw prices are converted with ZRJSJ as the reference for colour, and volumes are
            // divided by VOLUNIT before display.
            int zrjsj = info.ZRJSJ;
            StockItemData buy1 = STD.getStockItemByZRJSJPrice(context, info.buyprice[0], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData buy2 = STD.getStockItemByZRJSJPrice(context, info.buyprice[1], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData buy3 = STD.getStockItemByZRJSJPrice(context, info.buyprice[2], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData buy4 = STD.getStockItemByZRJSJPrice(context, info.buyprice[3], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData buy5 = STD.getStockItemByZRJSJPrice(context, info.buyprice[4], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell1 = STD.getStockItemByZRJSJPrice(context, info.sellprice[0], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell2 = STD.getStockItemByZRJSJPrice(context, info.sellprice[1], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell3 = STD.getStockItemByZRJSJPrice(context, info.sellprice[2], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell4 = STD.getStockItemByZRJSJPrice(context, info.sellprice[3], zrjsj, info.priceTimes, info.priceTimes);
            StockItemData sell5 = STD.getStockItemByZRJSJPrice(context, info.sellprice[4], zrjsj, info.priceTimes, info.priceTimes);
            fiveDiscs.clear();
            fiveDiscs.add(new FiveDisc("卖5", sell5, formatVolume(info.sellvolume[4], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("卖4", sell4, formatVolume(info.sellvolume[3], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("卖3", sell3, formatVolume(info.sellvolume[2], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("卖2", sell2, formatVolume(info.sellvolume[1], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("卖1", sell1, formatVolume(info.sellvolume[0], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("买1", buy1, formatVolume(info.buyvolume[0], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("买2", buy2, formatVolume(info.buyvolume[1], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("买3", buy3, formatVolume(info.buyvolume[2], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("买4", buy4, formatVolume(info.buyvolume[3], info.VOLUNIT.shortValue())));
            fiveDiscs.add(new FiveDisc("买5", buy5, formatVolume(info.buyvolume[4], info.VOLUNIT.shortValue())));
            fiveAdapter.replaceData(fiveDiscs);
            nowPriceItem = STD.getStockItemByPrice(context, info.now, info.ZRJSJ, info.priceTimes, info.priceTimes);
            priceNowText.setText(nowPriceItem.stockItem);
            priceNowText.setTextColor(nowPriceItem.colorId);
            StockItemData rangeItem = STD.getStockItemByPrice_QQ(info.zf, 2, 2, true);
            floatText.setText(rangeItem.stockItem + "%");
            floatText.setTextColor(rangeItem.colorId);
            upPriceItem = STD.getStockItemByZRJSJPrice(context, info.upprice, zrjsj, info.priceTimes, info.priceTimes);
            downPriceItem = STD.getStockItemByZRJSJPrice(context, info.downprice, zrjsj, info.priceTimes, info.priceTimes);
            priceUpText.setText(String.format(getString(R.string.ql_sjwt_price_up), "      " + upPriceItem.stockItem));
            // The limit texts kept here are the range isPriceValid checks typed prices against.
            upLimitText = upPriceItem.stockItem;
            priceDownText.setText(String.format(getString(R.string.ql_sjwt_price_down), "      " + downPriceItem.stockItem));
            downLimitText = downPriceItem.stockItem;
            statusText.setText(STD.getQQStatus(info.market, info.status));
        }
    }

    /**
     * 空价格显示为0.000
     */
    private String formatPrice(String price) {
        // Empty text and the "- - - -" placeholder become "0.000", which queryMaxAmount treats as
        // no price.
        return TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -") ? "0.000" : price;
    }

    /**
     * 选中tab
     */
    private void selectTab(int index) {
        try {
            // Checking a RadioButton that is not already checked runs checkedChangeListener, which
            // switches the child fragment; an index with no tab does nothing.
            View child = tabGroup.getChildAt(index);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(true);
            }
        } catch (Exception e) {
            L.e(logTag, "changeIndex--->" + e.getMessage());
        }
    }

    /**
     * 按下单样式切换底部按钮布局
     */
    private void updateOrderLayout(boolean hasPosition, int type) {
        // Exactly one of the three button containers is visible, and each style rebuilds its close
        // buttons for the given position.
        int style = getButtonStyle();
        threeKeyLayout.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        traditionalLayout.setVisibility(style == 0 ? View.VISIBLE : View.GONE);
        fourKeyLayout.setVisibility(style != 2 ? View.GONE : View.VISIBLE);
        if (style == 0) {
            updatePositionButtons(hasPosition, type);
            updateBuyButtons(isKcMode);
        } else if (style == 1) {
            updatePositionButtons(hasPosition, type);
            if (!coveredCheck.isChecked()) {
                buyNameText.setText("买开");
                sellNameText.setText(coveredCheck.isChecked() ? "备兑开仓" : "卖开");
            }
            updateOrderPrices(currentStock);
        } else if (style == 2) {
            updatePositionButtons(hasPosition, type);
            updateOrderPrices(currentStock);
        }
    }

    /**
     * 加载当前合约
     */
    private void onContractSelected(boolean clear) {
        // The saved contract becomes current: name, code, market and account are read from it, the
        // quote and funds are requested, and contract info is requested last so its reply matches
        // pendingContractCode.
        clearOrderForm(clear);
        ZxStockInfo info = initBase();
        ContractListInfo.getInstance().setCurrentStock(new StockInfo(info.market, info.name));
        contractName = info.name;
        contractCode = info.zqdm;
        marketType = info.market == 18 ? 1 : 2;
        hyType = info.hytype;
        updateTitle(contractName, info.market);
        shareholderAccount = app.qqAccountInfo.getAccount(marketType);
        L.d(logTag, "交易市场:" + marketType + " 股东账号:" + shareholderAccount);
        if (!TextUtils.isEmpty(contractCode)) {
            showContractCode(contractCode);
        }
        // A show-style of 1 switches the price to 对手价 and fills in the saved quantity even when
        // that quantity is empty.
        if (info.kyslShowStyle == 1) {
            priceText.setText("对手价");
        }
        if (!TextUtils.isEmpty(info.kysl) || info.kyslShowStyle == 1) {
            contractEdit.setText(info.kysl);
        }
        if (TextUtils.isEmpty(contractName)) {
            contractInput.setSelected(true);
        }
        // 是否为自选合约
        boolean isSelfSelected = false;
        // Whether the contract is in the watchlist decides how the side menu's add-to-watchlist
        // item is shown.
        for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
            if (TextUtils.equals(zxStockInfo.zqdm, contractCode)) {
                isSelfSelected = true;
                break;
            }
        }
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            if (activity != null) {
                MenuRightFragment menuFragment = activity.rightMenuFragment;
                if (menuFragment != null) {
                    menuFragment.updateAddZxItem(isSelfSelected);
                }
            }
        }
        refreshAccountAsync();
        requestStockQuote(contractCode);
        // The stored tab index is used once and then reset to 0, so only the first reload after a
        // result or first launch jumps to it.
        if (needsTabReset) {
            int index = SPUtils.getInstance(context).getInt("order_tab_index", 0);
            if (index > 0) {
                selectedTab = index;
                SPUtils.getInstance(context).putInt("order_tab_index", 0);
            } else {
                selectedTab = 0;
            }
            needsTabReset = false;
        }
        requestContractInfo(contractCode);
        selectTab(selectedTab);
    }

    @Override
    public void onPositionClick(PositionInfo info) {
        if (info == null) {
            return;
        }
        // The form is cleared first so nothing from the previous contract remains while the
        // position's data and quote load.
        resetOrderForm();
        codeTableLayout.setVisibility(View.GONE);
        operLayout.setVisibility(View.VISIBLE);
        loadPositionsInfo(info);
        requestStockQuote(info.hydm);
    }

    private void refreshMaxAmount(Handler handler) {
        queryMaxAmount(handler);
    }

    @Override
    public void onStockSelected(StockInfo stockInfo) {
        selectedPosition = null;
        editTouched = false;
        operLayout.setVisibility(View.VISIBLE);
        codeTableLayout.setVisibility(View.GONE);
        contractCode = stockInfo.zqdm;
        contractName = stockInfo.zqmc;
        marketType = stockInfo.market == 18 ? 1 : 2;
        shareholderAccount = app.qqAccountInfo.getAccount(marketType);
        app.dishPrice = "";
        restoreHandCount();
        contractInput.setText(!TextUtils.isEmpty(contractCode) ? contractCode : "");
        requestStockQuote(stockInfo.zqdm);
        requestContractInfo(stockInfo.zqdm);
        saveCurrentContract(stockInfo);
        updateTitle(stockInfo.zqmc, stockInfo.market);
        showContractCode(stockInfo.zqdm);
        ContractListInfo.getInstance().setCurrentStock(stockInfo);
        updateCloseButtons();
        EventBus.getDefault().postSticky(new StockChangeEvent());
    }

    /**
     * 更新标题栏合约名称
     */
    private void updateTitle(String name, int stockMarket) {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).updateTitle(name, stockMarket);
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).updateTitleIfChanged(name, stockMarket);
        }
    }

    /**
     * 合约信息返回
     */
    public void onContractInfo(MDBF mdbf) {
        // The reply is read from its first record; a code that differs from the last requested one
        // is ignored, so late replies for an older contract change nothing.
        mdbf.seekFirst();
        String code = mdbf.getString(20);
        if (!TextUtils.isEmpty(code) && TextUtils.equals(pendingContractCode, code)) {
            contractCode = code;
            String strike = mdbf.getString(27);
            if (TextUtils.isEmpty(strike)) {
                strikePrice = 0.0;
            } else {
                strikePrice = Double.parseDouble(strike);
            }
            marketType = mdbf.getInt(7);
            adjustFlag = mdbf.getInt(36);
            String date = mdbf.getString(41);
            // Exercise date, underlying code, unit margin and name are replaced only when present,
            // so an empty field keeps the previous contract's value.
            if (!StringUtils.isEmpty(date)) {
                exerciseDate = date;
            }
            String underlying = mdbf.getString(28);
            if (!StringUtils.isEmpty(underlying)) {
                underlyingCode = underlying;
            }
            String margin = mdbf.getString(42);
            if (!StringUtils.isEmpty(margin)) {
                unitMargin = margin;
            }
            String name = mdbf.getString(22);
            if (!TextUtils.isEmpty(name)) {
                contractName = name;
            }
            L.d(logTag, "单位保证金:" + unitMargin + ";xqj=" + strikePrice + ";adjustFlag=" + adjustFlag + ";xqDate=" + exerciseDate
                    + ";zqdm=" + underlyingCode);
            String contractType = mdbf.getString(23);
            // The unit margin goes to the positions tab for its own margin figures, and the
            // contract type decides whether covered selling is allowed.
            updatePositionMargin(contractCode, unitMargin);
            updateCoveredCheck(contractType);
        }
    }

    /**
     * 委托价格加减
     * @param viewId 加减按钮id
     */
    private void adjustPrice(int viewId) {
        L.d(logTag, "点击 委托价格 + -" + priceTypeName);
        // 对手价 and 挂单价 are stepped on the raw book price; other names are first turned into their
        // numbers.
        if (TextUtils.equals(priceTypeName, "对手价")) {
            stepOpponentPrice(viewId, currentStock, true);
            return;
        }
        if (TextUtils.equals(priceTypeName, "挂单价")) {
            stepOpponentPrice(viewId, currentStock, false);
            return;
        }
        // Limit names are replaced by the limit's number, so a tap steps away from the limit
        // instead of doing nothing.
        if (TextUtils.equals(priceTypeName, "涨停价") && upPriceItem != null) {
            priceTypeName = upPriceItem.stockItem;
        }
        if (TextUtils.equals(priceTypeName, "跌停价") && downPriceItem != null) {
            priceTypeName = downPriceItem.stockItem;
        }
        L.d(logTag, "委托价格--->" + priceTypeName);
        if (StringUtils.isNumeric(priceTypeName) && currentStock != null) {
            L.d(logTag, "是数值 进行 + -");
            if (viewId == R.id.ll_price_del) {
                try {
                    // Stepping down from zero leaves zero; a value that does not parse shows the
                    // "- - - -" placeholder.
                    if (Float.parseFloat(priceTypeName) == 0.0F) {
                        wtPrice = priceTypeName;
                        priceText.setText(wtPrice);
                        return;
                    }
                } catch (Exception e) {
                    wtPrice = "- - - -";
                    priceText.setText(wtPrice);
                    return;
                }
                wtPrice = NumConverter.wtPriceDel(priceTypeName, currentStock.priceTimes);
            } else if (viewId == R.id.ll_price_add) {
                wtPrice = NumConverter.wtPriceAdd(priceTypeName, currentStock.priceTimes);
            }
            priceText.setText(wtPrice);
        }
    }

    /**
     * 请求指定页面的行情
     */
    private void subscribeStockQuote(String code, int stockMarket, int pageId) {
        if (!TextUtils.isEmpty(code)) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet, stockMarket, code, pageId);
        }
    }

    /**
     * 成交量按单位换算
     */
    private String formatVolume(long volume, short unit) {
        // A unit of 0 leaves the volume as it is; otherwise it is divided with integer division,
        // so 2550 with unit 100 shows 25.
        if (unit != 0) {
            return String.valueOf(volume / unit);
        }
        return String.valueOf(volume);
    }

    /**
     * 根据持仓刷新平仓按钮
     * @param hasPosition 是否有持仓
     * @param type 0:卖平 其他:买平
     */
    private void updatePositionButtons(boolean hasPosition, int type) {
        if (hasPosition) {
            // Type 0 marks a short position (positionType 4) and any other type a long one (3); a
            // covered short enables buy-close labelled 备兑平仓 instead of sell-close.
            if (type == 0) {
                positionType = 4;
                holdNameText.setText(coveredFlag == 1 ? "备兑平仓" : "卖平");
                if (coveredFlag != 1) {
                    sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                    sellFlatNameText.setText("卖平");
                    sellFlatLayout.setEnabled(true);
                    buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                    buyFlatNameText.setText("买平");
                    buyFlatLayout.setEnabled(false);
                } else {
                    sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                    sellFlatNameText.setText("卖平");
                    sellFlatLayout.setEnabled(false);
                    buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                    buyFlatNameText.setText(coveredFlag != 1 ? "买平" : "备兑平仓");
                    buyFlatLayout.setEnabled(true);
                }
            } else {
                positionType = 3;
                holdNameText.setText(coveredFlag == 1 ? "备兑平仓" : "买平");
                sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
                sellFlatNameText.setText("卖平");
                sellFlatLayout.setEnabled(false);
                buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                buyFlatNameText.setText(coveredFlag != 1 ? "买平" : "备兑平仓");
                buyFlatLayout.setEnabled(true);
            }
        } else {
            // With no position every close button is disabled and shows "无仓位".
            positionType = 0;
            holdNameText.setText("平仓");
            holdPriceText.setText("无仓位");
            sellFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
            sellFlatNameText.setText("卖平");
            sellFlatPriceText.setText("无仓位");
            sellFlatLayout.setEnabled(false);
            buyFlatLayout.setBackground(getResources().getDrawable(R.drawable.btn_backgroud_gray));
            buyFlatNameText.setText("买平");
            buyFlatPriceText.setText("无仓位");
            buyFlatLayout.setEnabled(false);
        }
    }

    /**
     * 风险提示框，确认后弹出委托确认
     */
    private void showRiskDialog(int orderType, String message) {
        DialogUtils dialog = new DialogUtils(context, "提醒", message, null, false);
        dialog.show();
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                // OK continues to the confirmation dialog; cancel only closes this dialog.
                showOrderConfirm(orderType);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
    }

    private void refreshMaxAmountIfChanged(Handler handler) {
        // Typed prices and market-style codes do not follow the book, so their capacity is not
        // queried again on each push.
        if (requestState.priceChanged && !requestState.conditionPrice && !requestState.specialFlag) {
            queryMaxAmount(handler);
        }
    }

    /**
     * 价格是否等于涨停价或跌停价
     *
     * @param type 0:跌停价 1:涨停价
     */
    private boolean isLimitPrice(String price, int type) {
        // Both sides are parsed as doubles, so "0.25" matches an upper limit shown as "0.2500";
        // empty or non-numeric text never matches.
        if (StringUtils.isEmpty(price) || !StringUtils.isNumeric(price)) {
            return false;
        }
        if (type == 0 && downPriceItem != null) {
            return !StringUtils.isEmpty(downPriceItem.stockItem) && StringUtils.isNumeric(downPriceItem.stockItem)
                    && Double.parseDouble(downPriceItem.stockItem) == Double.parseDouble(price);
        }
        if (type != 1) {
            return false;
        }
        StockItemData upItem = upPriceItem;
        return upItem != null && !StringUtils.isEmpty(upItem.stockItem) && StringUtils.isNumeric(upPriceItem.stockItem)
                && Double.parseDouble(upPriceItem.stockItem) == Double.parseDouble(price);
    }

    /**
     * 对手价/挂单价按一个最小价位加减
     * @param opponent true:对手价 false:挂单价
     */
    private void stepOpponentPrice(int viewId, StockInfo info, boolean opponent) {
        if (info == null) {
            return;
        }
        copyToTempStock(info);
        if (viewId == R.id.ll_price_del) {
            if (opponent) {
                // The price moves by one raw unit on the ask (对手价) or bid (挂单价), and the other
                // side is set equal so both buttons show the same price; minus stops at 0, for
                // example 2315 becomes 2314.
                tempStock.sellprice[0]--;
                tempStock.buyprice[0] = tempStock.sellprice[0];
            } else {
                tempStock.buyprice[0]--;
                tempStock.sellprice[0] = tempStock.buyprice[0];
            }
            if (tempStock.sellprice[0] < 0) {
                tempStock.sellprice[0] = 0;
            }
            if (tempStock.buyprice[0] < 0) {
                tempStock.buyprice[0] = 0;
            }
        } else if (viewId == R.id.ll_price_add) {
            if (opponent) {
                tempStock.sellprice[0]++;
                tempStock.buyprice[0] = tempStock.sellprice[0];
            } else {
                tempStock.buyprice[0]++;
                tempStock.sellprice[0] = tempStock.buyprice[0];
            }
        }
        if (opponent) {
            StockItemData item = STD.getStockItemByZRJSJPrice(context, tempStock.sellprice[0], tempStock.ZRJSJ, tempStock.priceTimes, tempStock.priceTimes);
            // The new text runs priceWatcher, which treats a numeric result as a typed price; the
            // next plus or minus then uses the numeric branch of adjustPrice.
            priceText.setText(item.stockItem);
        } else {
            StockItemData item = STD.getStockItemByZRJSJPrice(context, tempStock.buyprice[0], tempStock.ZRJSJ, tempStock.priceTimes, tempStock.priceTimes);
            priceText.setText(item.stockItem);
        }
        updateOrderPrices(tempStock);
    }

    /**
     * 虚实度百分比：(value - base) / base * 100
     */
    public double calcMoneyness(double value, double base) {
        // For example, value 3.3 and base 3.0 give 10.0; a base of 0 gives 0.0 instead of dividing
        // by zero.
        if (base != 0.0) {
            if (value == base) {
                return 0.0;
            }
            BigDecimal decimal = BigDecimal.valueOf((value - base) / base * 100.0);
            L.i("a=" + value + ",---b=" + base);
            return decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return 0.0;
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Codes 6 and 8 may carry a new quote that becomes currentStock; the screen is then
        // rebuilt by calling onResume directly.
        if (!isHidden() && (event.getCode() == 6 || event.getCode() == 8)) {
            resetInputState();
            if (event.getData() != null) {
                currentStock = (StockInfo) event.getData();
                ContractListInfo.getInstance().setCurrentStock(currentStock);
            }
            onResume();
        }
    }

    /**
     * 是否为条件价格类型
     */
    private boolean isConditionType(int type) {
        // Codes 6, 7, 8 and 20 to 24 come from market-style names; 5, the FOK limit price, is not
        // one of them.
        return type > 5;
    }

    @Override
    public void onPositionListChanged(List<PositionInfo> positionInfoList) {
    }

    /**
     * Holds the five prices that isPriceChanged compares; equals and hashCode both cover all five
     * fields.
     */
    private static class KindPrice {
        public int upPrice;
        public int downPrice;
        public int nowPrice;
        private int sellPrice;
        private int buyPrice;

        public KindPrice() {
        }

        /**
         * Copies values into the existing snapshot, so lastKindPrice can stay a final field.
         */
        public void copyFrom(KindPrice kp) {
            upPrice = kp.upPrice;
            downPrice = kp.downPrice;
            nowPrice = kp.nowPrice;
            sellPrice = kp.sellPrice;
            buyPrice = kp.buyPrice;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof KindPrice) {
                KindPrice that = (KindPrice) obj;
                return that.upPrice == upPrice
                        && that.buyPrice == buyPrice
                        && that.downPrice == downPrice
                        && that.nowPrice == nowPrice
                        && that.sellPrice == sellPrice;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(upPrice, downPrice, nowPrice, sellPrice, buyPrice);
        }

        public KindPrice(int upPrice, int downPrice, int nowPrice, int sellPrice, int buyPrice) {
            this.upPrice = upPrice;
            this.downPrice = downPrice;
            this.nowPrice = nowPrice;
            this.sellPrice = sellPrice;
            this.buyPrice = buyPrice;
        }
    }

    /**
     * 可委托数量查询的状态
     */
    private class _212Tag {
        /**
         * specialFlag is set for typed numeric prices and conditionPrice for codes above 5; while
         * either is set, pushes do not trigger capacity queries.
         */
        private boolean specialFlag;
        private boolean priceChanged;
        private boolean conditionPrice;
        /**
         * Millisecond times used by isPriceChanged to space accepted price changes at least one
         * second apart.
         */
        private long lastTime = 0L;
        private long nowTime = 0L;
    }

    /**
     * 分批委托
     */
    private class MyHandler extends Handler {
        private final int splitCount;
        private OrderBean order;
        private int remainingCount;
        private int intervalMs;

        /**
         * remainingCount becomes the batch count, rounded up: 75 lots with batches of 30 gives 3.
         * The pause between batches comes from the "dp_time" preference, with a string resource as
         * the default.
         */
        public MyHandler(OrderBean order, int splitCount) {
            this.splitCount = splitCount;
            this.order = order;
            this.remainingCount = handCount;
            int count = this.remainingCount;
            if (count % splitCount > 0) {
                this.remainingCount = count / splitCount + 1;
            } else {
                this.remainingCount = count / splitCount;
            }
            // Expects one order reply per batch, so the after-order refresh in dispatchMessage
            // runs only after the last batch answers.
            pendingRequests = this.remainingCount;
            intervalMs = app.spUtils.getInt("dp_time", Integer.parseInt(getString(R.string.txt_split_interval_time)));
        }

        public void start() {
            // The message what is the number of batches still to send, counting down to 0.
            sendEmptyMessageDelayed(remainingCount, 0L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Tracing 75 lots with batches of 30: what 3 and what 2 send (75 - 15) / 2 = 30 each,
            // what 1 sends the remainder 15, and what 0 stops. With 60 lots each of the two
            // batches is 60 / 2 = 30.
            if (what != 0) {
                if (handCount % splitCount > 0) {
                    if (msg.what == 1) {
                        order.wtNum = handCount % splitCount;
                    } else {
                        order.wtNum = (handCount - handCount % splitCount) / (remainingCount - 1);
                    }
                } else {
                    order.wtNum = handCount / remainingCount;
                }
                if (app != null && app.mTradeqqNet != null) {
                    app.mTradeqqNet.submitOrder(order);
                }
                L.i("insen", "" + order.wtNum);
                L.i("insen", "num=" + msg.what);
                L.i("insen", "mOrderBean=" + order.wtNum);
                // Every batch sends the same OrderBean with only wtNum changed, each after the
                // configured pause.
                sendEmptyMessageDelayed(msg.what - 1, intervalMs);
            } else {
                removeMessages(what);
            }
        }
    }

    /**
     * tab切换
     */
    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int idx) {
            // The cursor slides from the old tab's position to the new one; before the first tab
            // is shown currentTab is -1, so it starts one tab width to the left.
            Animation animation = new TranslateAnimation(cursorWidth * currentTab, cursorWidth * idx, 0.0F, 0.0F);
            selectedTab = idx;
            animation.setFillAfter(true);
            animation.setDuration(300L);
            cursorImage.startAnimation(animation);
            // Child fragments are added to the container only when first shown and hidden rather
            // than removed afterwards, so they keep their state between tab switches;
            // commitAllowingStateLoss lets the switch happen even after the state has been saved.
            if (currentTab != idx) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    transaction.hide(childFragments.get(currentTab));
                }
                if (!childFragments.get(idx).isAdded()) {
                    transaction.add(R.id.fl_query, childFragments.get(idx));
                }
                transaction.show(childFragments.get(idx));
                transaction.commitAllowingStateLoss();
                currentTab = idx;
            }
        }
    }
}
