/*
 * Runs an options order-entry screen that shows account figures, a contract's quote and five-level
 * book, and turns the user's price, lot count and buy/sell/open/close taps into orders sent
 * through OrderQqPresenter. The price TextView is the hub: every change to its text, typed or set
 * in code, goes through priceTextWatcher, which sets priceKind, orderType and fokFlag, redraws the
 * three order-button prices and starts the max-quantity query. Quotes arrive in updateStockInfo,
 * which keeps the latest StockInfo plus a snapshot that the price +/- buttons step for the
 * counterparty and queue modes. An order passes checkHandCount, checkRiskAndOrder and
 * showConfirmDialog before submitOrder, which may split it into chunks whose replies showMessage
 * counts down. loadData creates the presenter, so it must run before any handler that reaches the
 * presenter.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ChooseContractActivity;
import com.brisavex.views.PricePoupWindow;
import com.brisavex.views.QueryHyPoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseLazyFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.FiveDisc;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.options.qqtrade.presenter.OrderQqPresenter;
import com.sellalia.options.qqtrade.view.IOrderQqView;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Desc 期权下单界面
 */

public class OrderQqFragment extends BaseLazyFragment implements IOrderQqView {
    private static final String TAG = OrderQqFragment.class.getSimpleName();

    private TextView titleText;// 显示合约名称
    private LinearLayout topLayout;// 上部布局
    private TextView zzcText, kyzjText, fxdText;// 总资产、可用、风险度
    private List<TextView> moneyTexts = new ArrayList<>();// 金额组合
    public TextView contractText;// 合约代码

    private ImageView searchButton;// 查询按钮

    private EditText handEdit;// 手数输入框
    private TextView priceText;// 价格选项显示

    private LinearLayout priceAddLayout, priceDelLayout;
    private TextView handAddText, handDelText; // 手数+1、-1
    private TextView delUnitText, addUnitText;// 价格变动单位
    private TextView priceNowText, fdText;// 最新价、涨幅
    private TextView buyNumText, sellNumText;// 最大买卖数量显示
    private CheckBox fokCheck;// 是否F立即成交否则取消

    private ListView fiveList;// 五档盘口listview
    private List<FiveDisc> fiveDiscs = new ArrayList<>();
    private QuickAdapter<FiveDisc> fiveAdapter;
    private TextView priceUpText, priceDownText;// 涨跌停

    private LinearLayout order1Layout, order2Layout, order3Layout;// 三键下单
    private LinearLayout threeKeyLayout;// 三键区域
    private TextView buyPriceText, sellPriceText, positionPriceText;// 买开价、卖开价、平仓价
    private TextView buyLabel, openLabel, closeLabel;// 买开、卖开、平仓 标签
    // 传统操作区
    private LinearLayout traditionalLayout;
    private Button kcButton, pcButton;
    private Button traditionalBuyButton, traditionalSellButton;// 买入、卖出
    // 备兑选项
    private CheckBox coveredCheck;

    // 底部交易模块tab
    private RadioGroup tabGroup;
    private ImageView cursor;// 标识光标
    // 持仓 撤单 委托 成交
    private List<BaseFragment> fragments = new ArrayList<>();// 切换交易标签
    /**
     * Pixel offset that centres the cursor image inside one tab; initCursor computes it from
     * tabWidth and cursorWidthDp.
     */
    private int cursorOffset = 0;// 光标偏移像素值
    private int cursorWidthDp = 60; // 光标宽度dp
    private int tabWidth = 0; // TAB宽度
    /**
     * Last checked tab id, written by checkedChangeListener.
     */
    private int tabIndex;// 选中的TAB序号
    /**
     * -1 means no child fragment has been shown yet, so the first tab switch skips the hide step.
     */
    private int currentTab = -1;// 当前显示的TAB序号
    /**
     * downX/downY hold the ACTION_DOWN point; moveY is the ACTION_UP Y. Their difference picks a
     * swipe or a tab tap.
     */
    private float downX, downY, moveY;// 触摸坐标

    private OrderQqPresenter presenter;

    /**
     * Refreshed from handEdit by checkHandCount and handStepListener, then used as the order
     * quantity by showConfirmDialog and submitOrder.
     */
    private int handCount = 1;// 手数
    /**
     * Price text sent with the order. showConfirmDialog overwrites it from the buy or sell button
     * text just before confirmation.
     */
    private String entrustPrice = "";// 委托价格
    private QueryHyPoupWindow labelPopup = null; // 合约查询
    private QuickAdapter<StockInfo> codeAdapter = null;// 合约查询

    private String priceName = "";// 委托价格名称
    /**
     * True for a typed number or one of the four named modes (counterparty, queue, limit-up,
     * limit-down). It controls whether the F checkbox is visible and whether fokListener rewrites
     * the price label.
     */
    private boolean priceActive = false; // 可选F单的价格（对手价、挂单价、涨跌停价、限价）
    /**
     * Sent as jglb. The named modes set 1 to 4; the watcher maps 市价转限, 市价IOC and 市价FOK to 6, 7 and
     * 8, and those three turn order splitting off.
     */
    private int orderType = 1;// 价格类别
    /**
     * 1 when the F option is on, 0 otherwise. Sent with both the max-quantity query and the order.
     */
    private int fokFlag = 0;// 是否F成交
    private int priceKind = 0;// 价格：0对手价，1挂单价，2涨停价，3跌停价，4最新价，-1其他
    private boolean priceEdited = false; // 价格是输入数字价格
    /**
     * Set by updatePositionButtons: 3 when the held position is closed by buying, 4 when closed by
     * selling, 0 with no position. The close key passes it straight on as the order type.
     */
    public int positionType = 0;// 可平仓类型：0无仓位，3买平，4卖平
    /**
     * Toggled by modeListener; in the traditional layout it decides whether buy/sell mean open or
     * close.
     */
    private boolean kcMode = true;// true为开仓模式,false为平仓

    private String stockName = "";// 合约名称
    private String stockCode = "";// 合约代码
    private String shareholderAccount = "";// 股东账号
    /**
     * Quote market. 18 maps to trade market code 1 and any other value to 2, as loadData and
     * codeItemClickListener do.
     */
    public int market = 18;// 行情市场代码 18/19
    public int orderMode = 1;// 委托模式 1买入 2卖出
    /**
     * Set per order in showConfirmDialog, then copied into the OrderBean by submitOrder.
     */
    private int kpcFlag = 1;// 开平仓标记 1-开仓，2平仓
    private int marketCode = 0;// 交易市场 1/2
    private String hyType;// 合约类型
    /**
     * Decided per order in showConfirmDialog. getMaxAmount also reads it, so a max-quantity query
     * reflects the covered state of the last confirmed order.
     */
    private boolean coveredFlag = false;// 是否备兑
    /**
     * 1 when the loaded position is covered. loadPositionInfo resets it to 0 before copying, so it
     * never carries over from an earlier position.
     */
    private int positionBdFlag = 0;// 持仓备兑标识
    /**
     * Copy of best bid/ask, last price and limits. onPriceStep changes this copy, not stockInfo,
     * so stepping does not alter the real quote. Each new quote replaces it.
     */
    private StockInfo stockSnapshot;// 临时更新快照数据
    /**
     * nowPriceItem, upPriceItem and downPriceItem are filled by refreshFiveDisc. They stay null
     * until the first quote, so the shortcut clicks and price steps that read them do nothing
     * before then.
     */
    private StockItemData nowPriceItem; // 最新价
    private StockItemData upPriceItem; // 涨停价
    private StockItemData downPriceItem; // 跌停价

    // 合约资料
    private double settlePrice;
    private String expireDate;
    private int riskType;
    private String code;
    /**
     * Shown on the sell-open confirmation as an estimate.
     */
    private String marginUnit = "";// 单位保证金

    // 买卖方向
    private boolean buyMode = true;
    /**
     * When false, the next loadDefaultPrice call skips its work once and sets it back to true.
     */
    private boolean defaultLoaded = true;

    /**
     * Strings taken from the position. showConfirmDialog uses them to estimate released margin on
     * a buy-close.
     */
    private String positionCount, deposit;// 实际持仓张数、占用保证金
    // 拆单模式
    private int splitTotal = 1;
    /**
     * Lots per chunk in split mode. loadDefaultPrice caps it at 10.
     */
    private int splitSize = 10;
    // 是否市价类委托（不拆单）
    private boolean triggerOrder = false;
    /**
     * When true, checkRiskAndOrder shows a warning dialog before confirmation whenever
     * getRiskWarning finds a risk.
     */
    private boolean riskRemind = true;

    /**
     * Menu entries whose code/yesterday pairs give the reference value for the moneyness check in
     * getRiskWarning.
     */
    private TMenu tMenu;

    /**
     * Type 1 means a position row was tapped: switch the screen to that contract, request its
     * quote, then load its position. Any other type only reloads position data for the current
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PositionEvent event) {// 持仓事件
        PositionInfo positionInfo = event.positionInfo;
        if (positionInfo == null)
            return;

        if (event.type == 1) {// 点击持仓条目触发
            L.i(TAG, "onClickPosition--->合约名称:" + event.positionInfo.hyName + "hydm:" + event.positionInfo.hydm);
            titleText.setText(event.positionInfo.hyName);
            contractText.setText(event.positionInfo.hydm);
            marketCode = event.positionInfo.tradeMarket;
            // Inverse of the loadData mapping: trade market 1 goes back to quote market 18,
            // anything else to 19.
            market = marketCode == 1 ? 18 : 19;
            shareholderAccount = app.qqAccountInfo.getAccount(marketCode);

            L.d(TAG, "交易市场:" + marketCode + " 股东账号:" + shareholderAccount);
            // 加载合约信息
            presenter.sendHqRequest(market, event.positionInfo.hydm);// 加载行情
            loadPositionInfo(event.positionInfo);
            coveredCheck.setChecked(false);
        } else {
            loadPositionInfo(positionInfo);
        }
    }

    /**
     * Unregisters events and clears app.dishPrice, so loadDefaultPrice will not apply an old dish
     * price on the next quote.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.unregisterEventBus();
        app.dishPrice = "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_qq;
    }

    /**
     * Only looks up views and wires listeners. Handlers that reach the presenter work only after
     * loadData has created it.
     */
    @Override
    public void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        zzcText = (TextView) rootView.findViewById(R.id.tv_zzc);
        kyzjText = (TextView) rootView.findViewById(R.id.tv_kyzj);
        fxdText = (TextView) rootView.findViewById(R.id.tv_fxd);
        moneyTexts.add(zzcText);
        moneyTexts.add(kyzjText);
        moneyTexts.add(fxdText);

        contractText = (TextView) rootView.findViewById(R.id.tv_contract);

        searchButton = (ImageView) rootView.findViewById(R.id.tbt_search);
        handEdit = (EditText) rootView.findViewById(R.id.et_hand);

        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        priceDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);

        handAddText = (TextView) rootView.findViewById(R.id.tv_hand_add);
        handDelText = (TextView) rootView.findViewById(R.id.tv_hand_del);
        delUnitText = (TextView) rootView.findViewById(R.id.tv_del_unit);
        addUnitText = (TextView) rootView.findViewById(R.id.tv_add_unit);

        priceNowText = (TextView) rootView.findViewById(R.id.tv_price_now);
        fdText = (TextView) rootView.findViewById(R.id.tv_fd);

        buyNumText = (TextView) rootView.findViewById(R.id.tv_buy_num);
        sellNumText = (TextView) rootView.findViewById(R.id.tv_sell_num);
        fokCheck = (CheckBox) rootView.findViewById(R.id.cb_fok);

        fiveList = (ListView) rootView.findViewById(R.id.lv_five);

        priceUpText = (TextView) rootView.findViewById(R.id.tv_price_up);
        priceDownText = (TextView) rootView.findViewById(R.id.tv_price_down);
        // 买开
        order1Layout = (LinearLayout) rootView.findViewById(R.id.ll_order1);
        // 卖开
        order2Layout = (LinearLayout) rootView.findViewById(R.id.ll_order2);
        // 平仓
        order3Layout = (LinearLayout) rootView.findViewById(R.id.ll_order3);

        threeKeyLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_threekey);
        buyPriceText = (TextView) rootView.findViewById(R.id.tv_bPrice);
        buyLabel = (TextView) rootView.findViewById(R.id.tv_cName1);
        sellPriceText = (TextView) rootView.findViewById(R.id.tv_sPrice);
        openLabel = (TextView) rootView.findViewById(R.id.tv_cName2);
        positionPriceText = (TextView) rootView.findViewById(R.id.tv_cPrice);
        closeLabel = (TextView) rootView.findViewById(R.id.tv_cName3);

        traditionalLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_traditional);
        kcButton = (Button) rootView.findViewById(R.id.btn_kc);
        pcButton = (Button) rootView.findViewById(R.id.btn_pc);
        traditionalBuyButton = (Button) rootView.findViewById(R.id.btn_traditional_buy);
        traditionalSellButton = (Button) rootView.findViewById(R.id.btn_traditional_sell);

        coveredCheck = (CheckBox) rootView.findViewById(R.id.cb_covered);
        coveredCheck.setOnCheckedChangeListener(coveredListener);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);

        bindListeners();// 事件绑定
        initCodeList();// 初始化合约查询列表
    }

    /**
     * Runs once on first visibility. The order matters: the presenter first, then default price,
     * the book rows, the child fragments, the tabs, the cursor and the first tab, then the saved
     * contract, and finally the requests for account and quote data.
     */
    @Override
    public void loadData() {
        L.i(TAG, "onFirstUserVisible");
        // Must come before loadDefaultPrice, because setting priceText there fires
        // priceTextWatcher, which calls presenter.queryMaxAmount.
        presenter = new OrderQqPresenter(this);
        loadDefaultPrice();// 默认配置下单参数
        initFiveList();// 初始化五档行情列表
        // Fragments must exist before selectTab(0), because the check listener indexes this list
        // by radio id.
        initFragments();// 初始化交易模块碎片
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        // One radio per tab name. Its id is its index, which checkedChangeListener uses both as
        // the fragment index and as the cursor position. Each takes screenWidth / count, e.g. 1080
        // / 4 = 270 px.
        for (int i = 0, length = tabNames.length; i < length; i++) {
            RadioButton rb = new RadioButton(context);
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabNames[i]);
            rb.setTextColor(colorStateList);
            TextSizeUtils.setTextSize(rb, getContext(), R.dimen.dimen_18);
            tabGroup.addView(rb, screenWidth / length, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Falls back to the menu JSON saved under "txbj_menu" when the app-level menu list is
        // empty.
        if(app.mTMenu.menuList.size() <=0){
            String str = app.spUtils.getString("txbj_menu");
            tMenu = new Gson().fromJson(str, TMenu.class);
        } else {
            tMenu = app.mTMenu;
        }

        // initCursor sets tabWidth, which the cursor animation in checkedChangeListener needs, so
        // it runs before the first tab is selected.
        initCursor();// 初始化光标
        selectTab(0);// 默认展示持仓TAB
        // The contract saved under "hyinfo" replaces the defaults. Without it stockName and
        // stockCode stay empty and market stays 18.
        ZxStockInfo zxStockInfo = initBase();
        if (zxStockInfo != null) {
            stockName = zxStockInfo.name;
            stockCode = zxStockInfo.zqdm;
            market = zxStockInfo.market;
            hyType = zxStockInfo.hytype;
        }
        marketCode = market == 18 ? 1 : 2;
        shareholderAccount = app.qqAccountInfo.getAccount(marketCode);

        titleText.setText(stockName);
        contractText.setText(stockCode);

        // Re-registers on every first load; onVisible does the same on later visits, matching the
        // unregister in onPause.
        presenter.registerEventBus();
        presenter.loadMoneyInfo();
        presenter.sendHqRequest(market, stockCode);
    }

    @Override
    public void onVisible() {
        L.i(TAG, "onUserVisible");
        presenter.registerEventBus();
    }

    /**
     * Returns null when nothing is stored under "hyinfo"; otherwise parses the stored JSON into a
     * ZxStockInfo.
     */
    public ZxStockInfo initBase() {
        String hyinfoStr = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyinfoStr)) return null;
        return new Gson().fromJson(hyinfoStr, ZxStockInfo.class);
    }


    /**
     * Slides the cursor from the old tab to the new one and swaps the child fragment. Each
     * fragment is added to fl_query only the first time, then hidden and shown. A repeated check
     * of the same id only replays the animation.
     */
    private class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // X runs from tabWidth*old to tabWidth*new, e.g. 270 → 810 px going from tab 1 to tab
            // 3. On the first call currentTab is -1, so the cursor starts one tab width to the
            // left.
            Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * checkedId, 0, 0);
            tabIndex = checkedId;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
            if (currentTab != checkedId) {
                FragmentTransaction tran = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    tran.hide(fragments.get(currentTab));
                }
                if (!fragments.get(checkedId).isAdded()) {
                    tran.add(R.id.fl_query, fragments.get(checkedId));
                }
                tran.show(fragments.get(checkedId));
                tran.commit();
                currentTab = checkedId;
            }
        }
    }

    /**
     * Unchecks the covered box first, so a covered choice does not carry over to a new contract.
     * It is enabled and shown in the main text colour only for contract type "C".
     */
    private void updateCoveredCheck(String hyType) {
        int color = SkinManager.getInstance().getColor(R.color.ql_text_main);
        coveredCheck.setChecked(false);
        coveredCheck.setTextColor(TextUtils.equals(hyType, "C") ? color : getResources().getColor(R.color.text_gray));
        coveredCheck.setEnabled(TextUtils.equals(hyType, "C"));
    }

    /**
     * 初始化五档行情列表
     */
    private void initFiveList() {
        // Ten placeholder rows, sell 5 down to sell 1 and then buy 1 to buy 5, so position 4 is
        // sell 1 and gets the divider. refreshFiveDisc rebuilds the rows in the same order.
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
            protected void convert(BaseAdapterHelper helper, FiveDisc disc) {
                helper.setText(R.id.tv_name, disc.label);
                TextView priceView = (TextView) helper.getView(R.id.tv_price);
                StockItemData price = disc.price;
                priceView.setText(price == null ? "- - - -" : price.stockItem);
                // Rows without a price show dashes in the up colour; priced rows use the colour
                // carried by StockItemData.
                priceView.setTextColor(price == null ? getResources().getColor(R.color.ql_price_up) : price.colorId);
                helper.setText(R.id.tv_num, !TextUtils.isEmpty(disc.volume) ? disc.volume : "- - - -");
                // 卖1下方显示分隔线
                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveList.setAdapter(fiveAdapter);
        fiveList.setOnItemClickListener(fiveItemClickListener);
    }

    /**
     * btm 交易模块 嵌套碎片
     */
    private void initFragments() {

        // List order sets the tab index and must match tabNames: 0 positions, 1 cancel, 2 query
        // child type 10, 3 query child type 12.
        PositionFragment positionFragment = new PositionFragment();
        OrderCancelFragment orderCancelFragment = new OrderCancelFragment();

        Bundle bundle0 = new Bundle();
        bundle0.putInt("query_child_type", 10);
        OrderQueryFragment orderQueryFragment = OrderQueryFragment.newInstance(bundle0);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("query_child_type", 12);
        OrderQueryFragment traderQueryFragment = OrderQueryFragment.newInstance(bundle1);

        fragments.add(positionFragment);
        fragments.add(orderCancelFragment);
        fragments.add(orderQueryFragment);
        fragments.add(traderQueryFragment);
    }

    /**
     * 选中底部碎片某个布局
     *
     * @param index 当前数据index
     */
    private void selectTab(int index) {
        try {
            View radioButton = tabGroup.getChildAt(index);
            if (radioButton instanceof RadioButton) {
                ((RadioButton) radioButton).setChecked(true);
            }
        } catch (Exception e) {
            L.e(TAG, "changeIndex--->" + e.toString());
        }
    }

    /**
     * 加载默认价格 自动填充
     */
    private void loadDefaultPrice() {
        L.i(TAG, "---setDefaultPrice---");
        if (!defaultLoaded) {
            defaultLoaded = true;
            return;
        }

        priceName = app.spUtils.getString("dp_name");// 默认价格
        priceName = TextUtils.isEmpty(priceName) ? "对手价" : priceName;
        priceText.setText(priceName);
        if (!TextUtils.isEmpty(app.dishPrice)) {// 赋值
            priceText.setText(app.dishPrice);
        }
        if (TextUtils.equals(priceName, "对手价")) {
            priceKind = 0;
        } else if (TextUtils.equals(priceName, "挂单价")) {
            priceKind = 1;
        } else if (TextUtils.equals(priceName, "最新价")) {
            priceKind = 4;
        }
        String handCountStr = app.spUtils.getString("dp_number");// 默认手数
        handCountStr = TextUtils.isEmpty(handCountStr) ? "1" : handCountStr;
        handEdit.setText(handCountStr);

        String defaultXJDivideCount = app.spUtils.getString("dp_xj_divide_number_hushi");// 默认拆单手数
        defaultXJDivideCount = TextUtils.isEmpty(defaultXJDivideCount) ? "10" : defaultXJDivideCount;
        // The stored split size is capped at 10: e.g. "25" gives 10 and "3" stays 3.
        splitSize = Integer.parseInt(defaultXJDivideCount);
        // 最大10手
        if (splitSize >= 10) {
            splitSize = 10;
        }
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        rootView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        controlLayout = (FrameLayout) rootView.findViewById(R.id.fl_control);
        // On release, a vertical move of at least 50 px hides (upward) or shows (downward) the top
        // layout. Shorter moves count as taps and pick a tab by quarter of the screen: at 1080 px
        // wide centerX is 270, so a tap at x=600 selects tab 2. Returning true consumes every
        // event, so ACTION_UP reaches this listener.
        controlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                L.i(TAG, "--------onTouch---------");
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        L.i(TAG, "downY:" + downY + " moveY:" + moveY);
                        moveY = event.getY();
                        if (downY - moveY >= 50) {
                            topLayout.setVisibility(View.GONE);
                        } else if (moveY - downY >= 50) {
                            topLayout.setVisibility(View.VISIBLE);
                        } else {
                            downX = event.getX();
                            L.i(TAG, "downX:" + downX + " screenW:" + screenWidth);
                            float centerX = screenWidth / 4;
                            int index;
                            if (downX >= 0 && downX < centerX) {
                                index = 0;
                            } else if (downX >= centerX && downX < 2 * centerX) {
                                index = 1;
                            } else if (downX >= 2 * centerX && downX < 3 * centerX) {
                                index = 2;
                            } else {
                                index = 3;
                            }
                            selectTab(index);
                        }
                        break;
                }
                return true;
            }
        });

        contractText.setOnClickListener(contractPopupListener);
        // 合约搜索

        searchButton.setOnClickListener(topClickListener);
        // 委托价格
        priceText.setOnClickListener(topClickListener);
        order1Layout.setOnClickListener(orderListener);
        order2Layout.setOnClickListener(orderListener);
        order3Layout.setOnClickListener(orderListener);
        // 传统：买卖按钮
        traditionalBuyButton.setOnClickListener(tradeListener);
        traditionalSellButton.setOnClickListener(tradeListener);
        // 交易类型
        kcButton.setOnClickListener(modeListener);
        pcButton.setOnClickListener(modeListener);
        priceAddLayout.setOnClickListener(priceStepListener);
        priceDelLayout.setOnClickListener(priceStepListener);
        handAddText.setOnClickListener(handStepListener);
        handDelText.setOnClickListener(handStepListener);
        fokCheck.setOnCheckedChangeListener(fokListener);

        // 最新价 点击方法
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceItemClickListener);
        // 涨停价 点击方法
        priceUpText.setOnClickListener(priceItemClickListener);
        // 跌停价 点击方法
        priceDownText.setOnClickListener(priceItemClickListener);

        // Fires for every setText on priceText: popup picks, book-row taps, limit shortcuts, price
        // steps, F toggles and loadDefaultPrice.
        priceText.addTextChangedListener(priceTextWatcher);
    }

    //监听价格输入框改变
    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.d(TAG, "onTextChanged s--->" + s.toString());
        }

        public void afterTextChanged(Editable s) {
            L.d(TAG, "afterTextChanged s--->" + s.toString());
            // All price state is cleared first; each branch below sets only what applies, so
            // nothing leaks from the previous price.
            priceEdited = false;
            priceActive = false;
            priceKind = -1;
            fokFlag = 0;
            String emptyPrice = "- - - -";
            // 买开价、卖开价、平仓价
            String sellPrice = emptyPrice;
            String buyPrice = emptyPrice;
            String keipcPrice = emptyPrice;
            String priceStr = s.toString();
            entrustPrice = priceStr;
            priceName = priceStr;
            // A numeric text is a limit price: all three buttons show it, and F follows the
            // checkbox.
            if (StringUtils.isNumeric(s.toString())) { // 属于数字
                priceEdited = true;
                priceActive = true;
                if (fokCheck.isChecked()) {
                    fokFlag = 1;
                }
                buyPrice = priceStr;
                sellPrice = priceStr;
                keipcPrice = priceStr;
            } else {// 非数字
                // contains() also matches the "F" variant. Counterparty pricing buys at sell 1 and
                // sells at buy 1. The close price follows positionType: 3 takes the buy price, 4
                // the sell price.
                if (priceStr.contains("对手价")) {// 买按卖一价，卖按买一价
                    priceActive = true;
                    priceKind = 0;
                    orderType = 1;
                    buyPrice = stockInfo == null ? emptyPrice : NumConverter.Int2Decimal(stockInfo.sellprice[0], stockInfo.priceTimes, stockInfo.priceTimes);
                    sellPrice = stockInfo == null ? emptyPrice : NumConverter.Int2Decimal(stockInfo.buyprice[0], stockInfo.priceTimes, stockInfo.priceTimes);
                    switch (positionType) {
                        case 3:
                            keipcPrice = buyPrice;
                            break;
                        case 4:
                            keipcPrice = sellPrice;
                            break;
                        default:
                            keipcPrice = priceStr;
                            break;
                    }
                } else if (priceStr.contains("挂单价")) {// 挂单价
                    priceActive = true;
                    priceKind = 1;
                    orderType = 2;
                    buyPrice = stockInfo == null ? emptyPrice : NumConverter.Int2Decimal(stockInfo.buyprice[0], stockInfo.priceTimes, stockInfo.priceTimes);
                    sellPrice = stockInfo == null ? emptyPrice : NumConverter.Int2Decimal(stockInfo.sellprice[0], stockInfo.priceTimes, stockInfo.priceTimes);
                    switch (positionType) {
                        case 3:
                            keipcPrice = buyPrice;
                            break;
                        case 4:
                            keipcPrice = sellPrice;
                            break;
                        default:
                            keipcPrice = priceStr;
                            break;
                    }
                } else if (priceStr.contains("涨停价")) {// 涨停价
                    priceActive = true;
                    priceKind = 2;
                    orderType = 3;
                    buyPrice = stockInfo == null ? emptyPrice : NumConverter.Int2Decimal(stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes);
                    sellPrice = buyPrice;
                    keipcPrice = buyPrice;
                } else if (priceStr.contains("跌停价")) {// 跌停价
                    priceActive = true;
                    priceKind = 3;
                    orderType = 4;
                    buyPrice = stockInfo == null ? emptyPrice : NumConverter.Int2Decimal(stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes);
                    sellPrice = buyPrice;
                    keipcPrice = buyPrice;
                } else {
                    if (TextUtils.equals(priceStr, "市价转限")) {
                        orderType = 6;
                    } else if (TextUtils.equals(priceStr, "市价FOK")) {
                        orderType = 8;
                    } else if (TextUtils.equals(priceStr, "市价IOC")) {
                        orderType = 7;
                    } else if (TextUtils.equals(priceStr, "对方最优价")) {// 对方最优价
                        orderType = 20;
                    } else if (TextUtils.equals(priceStr, "本方最优价")) {// 本方最优价
                        orderType = 21;
                    } else if (TextUtils.equals(priceStr, "即时成交剩余撤销")) {// 即时成交剩余撤销
                        orderType = 22;
                    } else if (TextUtils.equals(priceStr, "五档即成剩撤")) {// 五档即成剩撤
                        orderType = 23;
                    } else if (TextUtils.equals(priceStr, "全额成交或撤销")) {// 全额成交或撤销
                        orderType = 24;
                    }
                    buyPrice = priceStr;
                    sellPrice = priceStr;
                    keipcPrice = priceStr;
                }
            }

            // 对手价、挂单价、涨跌停价和限价才显示F选项
            fokCheck.setVisibility(priceActive ? View.VISIBLE : View.INVISIBLE);
            // For named modes the F state comes from the label suffix. When setChecked changes the
            // box, fokListener writes the same label again, which reruns this watcher; the box
            // already matches by then, so it stops.
            if (priceActive && !priceEdited) {
                boolean isChecked = false;
                if (s.toString().contains("F")) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                fokCheck.setChecked(isChecked);
                fokFlag = isChecked ? 1 : 0;
            }

            buyPriceText.setText(formatPrice(buyPrice));
            sellPriceText.setText(formatPrice(sellPrice));
            // With no position the close button shows a no-position text instead of a price.
            if (positionType == 0) {// 无多仓空仓
                positionPriceText.setText("无仓位");
            } else {
                positionPriceText.setText(formatPrice(keipcPrice));
            }
            L.i(TAG, "afterTextChanged--->buy price:" + buyPriceText.getText().toString().trim() + " sell price:" + sellPriceText.getText().toString().trim());
            // 查询最大交易量
            presenter.queryMaxAmount(true);
        }
    };

    /**
     * For counterparty and queue modes the snapshot's bid/ask move one tick while the label stays.
     * A limit-up or limit-down label is first replaced by its actual price. After that only
     * numeric prices step. Stepping down from 0 keeps 0, and an unparsable number becomes dashes.
     * The new number passes through the watcher as a limit price.
     */
    private View.OnClickListener priceStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            L.d(TAG, "点击 委托价格 + -" + priceName);
            if (TextUtils.equals(priceName, "对手价")) {
                onPriceStep(v);
                return;
            } else if (TextUtils.equals(priceName, "挂单价")) {
                onPriceStep(v);
                return;
            } else if (TextUtils.equals(priceName, "涨停价") && upPriceItem != null) {// 涨停价
                priceName = upPriceItem.stockItem;
            } else if (TextUtils.equals(priceName, "跌停价") && downPriceItem != null) {// 跌停价
                priceName = downPriceItem.stockItem;
            }
            L.d(TAG, "委托价格--->" + priceName);
            // 非数字 不予加减
            if (!StringUtils.isNumeric(priceName)) return;
            if (stockInfo == null) return;
            L.d(TAG, "是数值 进行 + -");
            int vId = v.getId();
            if (vId == R.id.ll_price_del) {// 价格-
                try {
                    float price = Float.parseFloat(priceName);
                    if (price == 0) {
                        entrustPrice = priceName;
                        priceText.setText(entrustPrice);
                        return;
                    }
                } catch (Exception e) {
                    entrustPrice = "- - - -";
                    priceText.setText(entrustPrice);
                    return;
                }
                entrustPrice = NumConverter.wtPriceDel(priceName, stockInfo.priceTimes);
            } else if (vId == R.id.ll_price_add) {// 价格+
                entrustPrice = NumConverter.wtPriceAdd(priceName, stockInfo.priceTimes);
            }
            priceText.setText(entrustPrice);
        }
    };

    /**
     * Reads the current lot count and steps it by one. Decrement stops at 1; there is no upper
     * bound. An empty or unparsable field is ignored.
     */
    private View.OnClickListener handStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String handStr = handEdit.getText().toString().trim();
            if (TextUtils.isEmpty(handStr)) {
                return;
            }
            try {
                handCount = Integer.parseInt(handStr);
            } catch (Exception e) {
                return;
            }
            int vId = v.getId();
            if (vId == R.id.tv_hand_del) {// 手数-
                if (handCount == 1) {
                    return;
                }
                handCount -= 1;
            } else if (vId == R.id.tv_hand_add) {// 手数+
                handCount += 1;
            }
            handEdit.setText(String.valueOf(handCount));
        }
    };

    /**
     * Adds or removes the F suffix on a named label, e.g. 对手价 becomes 对手价F. For a typed number the
     * text is set unchanged, which still reruns the watcher so it reads the new box state.
     */
    private CompoundButton.OnCheckedChangeListener fokListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (priceActive) {
                fokFlag = isChecked ? 1 : 0;
                String priceStr = priceText.getText().toString().trim();
                String fokStr = priceStr;
                if (priceStr.contains("对手价")) {
                    fokStr = isChecked ? "对手价F" : "对手价";
                } else if (priceStr.contains("挂单价")) {
                    fokStr = isChecked ? "挂单价F" : "挂单价";
                } else if (priceStr.contains("涨停价")) {
                    fokStr = isChecked ? "涨停价F" : "涨停价";
                } else if (priceStr.contains("跌停价")) {
                    fokStr = isChecked ? "跌停价F" : "跌停价";
                }
                priceText.setText(fokStr);
            }
        }
    };

    /**
     * Copies the shown last, limit-up or limit-down price into priceText, where the watcher treats
     * a numeric text as a limit price.
     */
    private View.OnClickListener priceItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.ll_price_now && nowPriceItem != null) {//最新价
                priceText.setText(nowPriceItem.stockItem);
            } else if (vId == R.id.tv_price_up && upPriceItem != null) {//涨停价
                priceText.setText(upPriceItem.stockItem);
            } else if (vId == R.id.tv_price_down && downPriceItem != null) {//跌停价
                priceText.setText(downPriceItem.stockItem);
            }
        }
    };

    /**
     * Only renames the sell-open key. Whether the order is covered is read from the box later, in
     * showConfirmDialog.
     */
    private CompoundButton.OnCheckedChangeListener coveredListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            L.d(TAG, "是否备兑:" + isChecked);
            if (isChecked) {
                openLabel.setText("备兑开仓");
            } else {
                openLabel.setText("卖开");
            }
        }
    };

    private OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    /**
     * Latest full quote. It is null until the first quote, and several handlers return early or
     * show dashes while it is null.
     */
    private StockInfo stockInfo;


    /**
     * 买一～买五 卖一～卖五 持仓价格
     */
    private AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fiveDiscs == null || fiveDiscs.size() == 0) return;
            StockItemData item = fiveDiscs.get(position).price;
            String fivePrice = item == null ? "- - - -" : item.stockItem;
            priceText.setText(fivePrice);
        }
    };

    // 点击合约代码弹出查询窗口
    private View.OnClickListener contractPopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (labelPopup == null) {
                labelPopup = new QueryHyPoupWindow(getActivity());
                labelPopup.setOnSelectLabelListener(labelSelectListener);
            }
            String codeStr = contractText.getText().toString().trim();
            labelPopup.setInputText(codeStr);
            labelPopup.togglePopup(getActivity().findViewById(R.id.rg_btm));
        }
    };

    /**
     * A non-empty pick searches by code through the presenter, and results arrive in
     * showStockList. An empty pick closes the code table.
     */
    private QueryHyPoupWindow.onSelectLabelListener labelSelectListener = new QueryHyPoupWindow.onSelectLabelListener() {
        @Override
        public void onLabelSelected(String text) {
            contractText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                presenter.sendHqRequestByCode(text);
            } else {
                codeTableLayout.setVisibility(View.GONE);
                operLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 顶部点击事件
     */
    private View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.tv_back) {// 返回
                getActivity().finish();
            } else if (vId == R.id.tbt_search) {// 查询合约
                startActivityForResult(new Intent(getActivity(), ChooseContractActivity.class), 2);
            } else if (vId == R.id.tv_price) {// 获取下单价格
                if (stockInfo == null) return;
                priceText.setSelected(true);
                PricePoupWindow pricePopup = new PricePoupWindow(getActivity(), priceName, priceEdited, stockInfo.priceTimes, market, true);
                pricePopup.setPriceClickListener(kbPriceListener);
                pricePopup.showAtBottom(getActivity().findViewById(R.id.rg_btm));
                pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceText.setSelected(false);
                    }
                });
            }
        }
    };

    /**
     * A price chosen in the popup goes into priceText and through the watcher.
     */
    private PricePoupWindow.KbPriceClickListener kbPriceListener = new PricePoupWindow.KbPriceClickListener() {
        @Override
        public void onPriceChanged(String priceText) {
            OrderQqFragment.this.priceText.setText(priceText);
        }

        @Override
        public void onStepRequested(boolean needMinus) {
        }
    };

    /**
     * 买入卖出
     */
    private View.OnClickListener tradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.btn_traditional_buy) {
                if (kcMode && checkHandCount()) {// 开仓买入
                    checkRiskAndOrder(1);
                } else if (!kcMode && checkHandCount()) {// 平仓买入
                    checkRiskAndOrder(3);
                }
            } else if (vid == R.id.btn_traditional_sell) {
                if (kcMode && checkHandCount()) {// 开仓卖出
                    checkRiskAndOrder(2);
                } else if (!kcMode && checkHandCount()) {// 平仓卖出
                    checkRiskAndOrder(4);
                }
            }
        }
    };

    /**
     * Three-key layout. The close key passes positionType (3 or 4) as the type; with no position
     * it shows a dialog instead.
     */
    private View.OnClickListener orderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.ll_order1) {
                if (checkHandCount()) {
                    checkRiskAndOrder(1);
                }
            } else if (vid == R.id.ll_order2) {
                if (checkHandCount()) {
                    checkRiskAndOrder(2);
                }
            } else if (vid == R.id.ll_order3) {
                if (positionType != 0) {
                    if (checkHandCount()) {
                        checkRiskAndOrder(positionType);
                    }
                } else {
                    showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                }
            }
        }
    };

    private View.OnClickListener modeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.btn_kc) {// 开仓
                kcMode = true;
            } else if (vid == R.id.btn_pc) {// 平仓
                kcMode = false;
            }
            setTradeTypeButtons(kcMode);
        }
    };

    // 空价格显示为0.000
    private String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "0.000";
        }
        if (TextUtils.equals(price, "- - - -")) {
            return "0.000";
        }
        return price;
    }

    @Override
    public void showAccountTypes(List<String> types) {
        L.i(TAG, "---showMoneyInfo---");
        int i = 0;
        for (TextView textView : moneyTexts) {
            L.i(TAG, types.get(i));
            textView.setText(types.get(i));
            i++;
        }
    }

    /**
     * operLayout and codeTableLayout swap visibility: the code table replaces the operation area
     * while search results are shown.
     */
    private FrameLayout controlLayout;
    private LinearLayout operLayout;// 持仓主页
    private LinearLayout codeTableLayout;// 合约表格
    private ListView codeList;

    /**
     * The adapter starts empty and is filled by showStockList; each row shows code, name and
     * market.
     */
    private void initCodeList() {
        codeTableLayout = (LinearLayout) rootView.findViewById(R.id.ll_code_table);
        operLayout = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        codeList = (ListView) rootView.findViewById(R.id.lv_code);

        codeAdapter = new QuickAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(BaseAdapterHelper helper, StockInfo stockInfo) {
                helper.setText(R.id.tv_code, stockInfo.zqdm);
                helper.setText(R.id.tv_name, stockInfo.zqmc);
                helper.setText(R.id.tv_market, String.valueOf(stockInfo.market));
            }
        };

        codeList.setAdapter(codeAdapter);
        codeList.setOnItemClickListener(codeItemClickListener);
    }

    /**
     * Switches to the tapped contract: restores the operation area, closes the popup, updates
     * code, name, market and shareholder account, then requests the quote and the contract data.
     */
    private final AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            operLayout.setVisibility(View.VISIBLE);
            codeTableLayout.setVisibility(View.GONE);
            if (labelPopup != null && labelPopup.isShowing()) {
                labelPopup.dismiss();
            }
            StockInfo stockInfo = codeAdapter.getItem(position);

            contractText.setText(stockInfo.zqdm);
            titleText.setText(stockInfo.zqmc);
            stockCode = stockInfo.zqdm;
            stockName = stockInfo.zqmc;
            market = stockInfo.market;
            marketCode = market == 18 ? 1 : 2;
            shareholderAccount = app.qqAccountInfo.getAccount(marketCode);

            presenter.sendHqRequest(stockInfo.market, stockInfo.zqdm);// 加载行情
            presenter.sendTradeOrder(marketCode, stockCode, shareholderAccount);
        }
    };

    // 显示合约查询结果
    @Override
    public void showStockList(List<StockInfo> infoList) {
        if (infoList == null || infoList.size() == 0) {
            codeTableLayout.setVisibility(View.GONE);
            operLayout.setVisibility(View.VISIBLE);
            return;
        }
        L.i(TAG, "showHq11Info--->size:" + infoList.size());
        codeTableLayout.setVisibility(View.VISIBLE);
        operLayout.setVisibility(View.GONE);
        codeAdapter.replaceData(infoList);
    }

    @Override
    public void showPrice(String maxData) {
        if (buyMode) {
            L.d(TAG, "买开:" + maxData);
            buyNumText.setText("买开:" + maxData);
            presenter.queryMaxAmount(false);
            buyMode = false;
        } else {
            L.d(TAG, "卖开:" + maxData);
            sellNumText.setText("卖开:" + maxData);
        }
    }

    //刷新价格
    private void refreshPriceButtons(StockInfo st) {
        if (getActivity() == null)
            return;
        if (priceKind < 0 || priceKind > 4) {
            return;
        }
        if (st == null) return;
        int ZRJSJ = st.ZRJSJ;
        StockItemData sellStockItem = STD.getStockItemByZRJSJPrice(context, st.sellprice[0], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData buyStockItem = STD.getStockItemByZRJSJPrice(context, st.buyprice[0], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData nowStockItem = STD.getStockItemByZRJSJPrice(context, st.now, ZRJSJ, st.priceTimes, st.priceTimes);
        if (priceKind == 0) {//对手价
            buyPriceText.setText(formatPrice(sellStockItem.stockItem));
            sellPriceText.setText(formatPrice(buyStockItem.stockItem));
            if (positionType == 0) {// 无多仓空仓
                positionPriceText.setText("无仓位");
            } else if (positionType == 3) {
                positionPriceText.setText(formatPrice(sellStockItem.stockItem));
            } else {
                positionPriceText.setText(formatPrice(buyStockItem.stockItem));
            }
        } else if (priceKind == 1) {
            buyPriceText.setText(formatPrice(buyStockItem.stockItem));
            sellPriceText.setText(formatPrice(sellStockItem.stockItem));
            if (positionType == 0) {// 无多仓空仓
                positionPriceText.setText("无仓位");
            } else if (positionType == 3) {
                positionPriceText.setText(formatPrice(buyStockItem.stockItem));
            } else {
                positionPriceText.setText(formatPrice(sellStockItem.stockItem));
            }
        } else if (priceKind == 2) {
            String upPrice = formatPrice(NumConverter.Int2Decimal(st.upprice, st.priceTimes, st.priceTimes));
            buyPriceText.setText(upPrice);
            sellPriceText.setText(upPrice);
            if (positionType == 0) {// 无多仓空仓
                positionPriceText.setText("无仓位");
            } else {
                positionPriceText.setText(formatPrice(upPrice));
            }
        } else if (priceKind == 3) {
            String downPrice = formatPrice(NumConverter.Int2Decimal(st.downprice, st.priceTimes, st.priceTimes));
            buyPriceText.setText(downPrice);
            sellPriceText.setText(downPrice);
            if (positionType == 0) {// 无多仓空仓
                positionPriceText.setText("无仓位");
            } else {
                positionPriceText.setText(formatPrice(downPrice));
            }
        } else if (priceKind == 4) {//最新价
            buyPriceText.setText(formatPrice(nowStockItem.stockItem));
            sellPriceText.setText(formatPrice(nowStockItem.stockItem));
            if (positionType == 0) {// 无多仓空仓
                positionPriceText.setText("无仓位");
            } else {
                positionPriceText.setText(formatPrice(nowStockItem.stockItem));
            }
        }
    }

    /**
     * Copies contract, account, covered flag, quantity and margin only when the event reports a
     * position. Without one it keeps the current contract and clears the covered flag. It then
     * updates the order keys and the covered box and requests the contract data.
     */
    private void loadPositionInfo(PositionInfo positionInfo) {
        L.i(TAG, "加载仓位信息--->loadPositionsInfo");
        positionBdFlag = 0;
        if (positionInfo.isHasPosition) {
            stockName = positionInfo.hyName;
            stockCode = positionInfo.hydm;
            marketCode = positionInfo.tradeMarket;
            shareholderAccount = positionInfo.gdzh;
            hyType = positionInfo.hyType;
            positionBdFlag = positionInfo.bdFlag;
            positionCount = positionInfo.sjcc;
            deposit = positionInfo.bzj;
        }
        L.d(TAG, "----开始加载仓位信息-----" + positionInfo.hyType);
        // 交易按钮状态
        updatePositionButtons(positionInfo.isHasPosition, positionInfo.type);
        updateCoveredCheck(hyType);
        presenter.sendTradeOrder(marketCode, stockCode, shareholderAccount);
    }

    /**
     * 下单成功
     *
     * @param msg
     */
    @Override
    public void showMessage(String msg) {
        dismissProgressDialog();
        splitTotal--;

        if(splitTotal==0){
            saveZxStock();
            showToast("委托成功");
        }

        selectTab(currentTab);
    }

    /**
     * 行情返回
     *
     * @param stockInfo
     */
    @Override
    public void updateStockInfo(boolean isFiveDisc, StockInfo stockInfo) {
        // 保存快照数据
        this.stockSnapshot = new StockInfo();
        this.stockSnapshot.ZRJSJ = stockInfo.ZRJSJ;
        this.stockSnapshot.priceTimes = stockInfo.priceTimes;
        this.stockSnapshot.now = stockInfo.now;
        this.stockSnapshot.sellprice[0] = stockInfo.sellprice[0];
        this.stockSnapshot.buyprice[0] = stockInfo.buyprice[0];
        this.stockSnapshot.upprice = stockInfo.upprice;
        this.stockSnapshot.downprice = stockInfo.downprice;
        this.stockInfo = stockInfo;

        if (isFiveDisc) {// 展示五档盘口行情
            refreshFiveDisc(stockInfo);
        } else {//展示行情报价
            refreshQuote(stockInfo);
        }
    }

    /**
     * 刷新五档行情
     *
     * @param st
     */
    private void refreshFiveDisc(StockInfo st) {
        if (getActivity() == null)
            return;
        if (st == null) return;
        int ZRJSJ = st.ZRJSJ;
        StockItemData b1 = STD.getStockItemByZRJSJPrice(context, st.buyprice[0], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData b2 = STD.getStockItemByZRJSJPrice(context, st.buyprice[1], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData b3 = STD.getStockItemByZRJSJPrice(context, st.buyprice[2], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData b4 = STD.getStockItemByZRJSJPrice(context, st.buyprice[3], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData b5 = STD.getStockItemByZRJSJPrice(context, st.buyprice[4], ZRJSJ, st.priceTimes, st.priceTimes);

        StockItemData s1 = STD.getStockItemByZRJSJPrice(context, st.sellprice[0], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData s2 = STD.getStockItemByZRJSJPrice(context, st.sellprice[1], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData s3 = STD.getStockItemByZRJSJPrice(context, st.sellprice[2], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData s4 = STD.getStockItemByZRJSJPrice(context, st.sellprice[3], ZRJSJ, st.priceTimes, st.priceTimes);
        StockItemData s5 = STD.getStockItemByZRJSJPrice(context, st.sellprice[4], ZRJSJ, st.priceTimes, st.priceTimes);

        fiveDiscs.clear();
        fiveDiscs.add(new FiveDisc("卖5", s5, formatVolume(st.sellvolume[4], st.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖4", s4, formatVolume(st.sellvolume[3], st.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖3", s3, formatVolume(st.sellvolume[2], st.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖2", s2, formatVolume(st.sellvolume[1], st.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖1", s1, formatVolume(st.sellvolume[0], st.VOLUNIT.shortValue())));

        fiveDiscs.add(new FiveDisc("买1", b1, formatVolume(st.buyvolume[0], st.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买2", b2, formatVolume(st.buyvolume[1], st.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买3", b3, formatVolume(st.buyvolume[2], st.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买4", b4, formatVolume(st.buyvolume[3], st.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买5", b5, formatVolume(st.buyvolume[4], st.VOLUNIT.shortValue())));
        fiveAdapter.replaceData(fiveDiscs);

        // 最新价、涨幅
        nowPriceItem = STD.getStockItemByPrice(context, st.now, st.ZRJSJ, st.priceTimes, st.priceTimes);
        priceNowText.setText(nowPriceItem.stockItem);
        priceNowText.setTextColor(nowPriceItem.colorId);
        StockItemData fdItem = STD.getStockItemByPrice_QQ(st.zf, 2, 2, true);
        fdText.setText(fdItem.stockItem + "%");
        fdText.setTextColor(fdItem.colorId);

        // 涨停价、跌停价
        upPriceItem = STD.getStockItemByZRJSJPrice(context, st.upprice, ZRJSJ, st.priceTimes, st.priceTimes);
        downPriceItem = STD.getStockItemByZRJSJPrice(context, st.downprice, ZRJSJ, st.priceTimes, st.priceTimes);

        priceUpText.setText(String.format(getString(R.string.ql_sjwt_price_up), upPriceItem.stockItem));
        priceDownText.setText(String.format(getString(R.string.ql_sjwt_price_down), downPriceItem.stockItem));
    }

    @Override
    public void onEvent(MultiEvent event) {
        if (event.getCode() == 3) {
            if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                if (app.isTradeLogin) {
                    if (!isHidden() && isResumed) {
                        L.e("=====");
                    }
                }
            }
        }
    }

    /**
     * 解析合约资料
     *
     * @param mdbf
     */
    @Override
    public void showOrderResult(MDBF mdbf) {
        mdbf.seekFirst();
        if (TextUtils.isEmpty(mdbf.getString(27))) {
            settlePrice = 0;
        } else {
            settlePrice = Double.parseDouble(mdbf.getString(27));
        }
        riskType = mdbf.getInt(36);
        expireDate = mdbf.getString(41);
        code = mdbf.getString(28);
        marginUnit = mdbf.getString(42);

        L.d(TAG, "单位保证金:" + marginUnit);
    }

    /**
     * 刷新行情
     *
     * @param stockInfo
     */
    private void refreshQuote(StockInfo stockInfo) {
        if (getActivity() == null)
            return;
        if (stockInfo == null) return;
        byte priceTimes = stockInfo.priceTimes;
        String changeUnit = NumConverter.Int2Decimal((float) 1.0, priceTimes, priceTimes);
        addUnitText.setText(changeUnit);
        delUnitText.setText(changeUnit);
        loadDefaultPrice();
        refreshFiveDisc(stockInfo);
        refreshPriceButtons(stockInfo);
    }

    /**
     * Appends the traded contract to app.mZxStockInfos and saves the whole list as JSON under
     * "zx_data".
     */
    private void saveZxStock() {
        ZxStockInfo info = new ZxStockInfo();
        info.zqdm = stockCode;
        info.market = (byte) market;
        info.name = stockName;
        app.mZxStockInfos.add(info);
        String sjStr = new Gson().toJson(app.mZxStockInfos);
        app.spUtils.putString("zx_data", sjStr);
    }

    /**
     * Centres the cursor image in the first tab: with a 270 px tab and 60 dp at 3x density (180
     * px), the offset is (270 - 180) / 2 = 45 px.
     */
    private void initCursor() {
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabNames.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2.0f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * With reminders on and a risk found, the warning dialog comes first and OK leads to the
     * confirmation; otherwise the confirmation opens directly.
     */
    private void checkRiskAndOrder(int type) {
        if (riskRemind) {
            String conten = getRiskWarning();
            if (TextUtils.isEmpty(conten)) {
                showConfirmDialog(type);
            } else {
                DialogUtils dialogUtils = new DialogUtils(context, "提醒", conten, null, false);
                dialogUtils.show();
                dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        showConfirmDialog(type);
                    }

                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                    }
                });
            }
        } else {
            showConfirmDialog(type);
        }
    }

    /**
     * Stores the parsed count in handCount. An empty field shows a prompt; an unparsable one
     * returns false without a message.
     */
    private boolean checkHandCount() {
        String counstStr = handEdit.getText().toString().trim();
        if(TextUtils.isEmpty(counstStr)){
            showToast("请输入手数");
            return false;
        }
        try {
            handCount = Integer.parseInt(counstStr);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Checks risks in order and returns the first message: deep out of the money, moneyness
     * computed from the reference value, expiry within 5 days, then a nonzero risk type. An empty
     * string means no warning. Example for a call: reference 2.7 and settle 3.0 give (2.7 - 3.0) /
     * 3.0 * 100 = -10.0, which warns.
     */
    private String getRiskWarning() {
        double zrsj = 0;
        // Takes the yesterday value of the first menu entry whose code matches; it stays 0 when
        // none matches.
        for(TypeTmenu mMenu : tMenu.menuList){
            if(TextUtils.equals(mMenu.code, code)){
                zrsj = mMenu.yesterday;
                break;
            }
        }
        if (stockInfo.xsd <= -10) {
            return context.getResources().getString(R.string.order_risk_xs);
        }
        if (stockInfo.xsd == 0) {
            // Calls compare the reference value against the settle price; puts swap the arguments,
            // so a call and a put look out of the money in opposite directions.
            if (TextUtils.equals(hyType, "C")) {
                L.i("认购虚实度==" + calcPercent(zrsj, settlePrice));
                if (calcPercent(zrsj, settlePrice) <= -10)
                    return context.getResources().getString(R.string.order_risk_xs);
            } else {
                L.i("认沽虚实度==" + calcPercent(settlePrice, zrsj));
                if (calcPercent(settlePrice, zrsj) <= -10)
                    return context.getResources().getString(R.string.order_risk_xs);
            }
        }
        if (!TextUtils.isEmpty(expireDate)) {
            // Both dates are parsed as calendar dates and the days between them are counted. A
            // difference of 0 means the contract expires today.
            int diffDays = DateUtils.daysBetween(expireDate, DateUtils.getCurDate());
            if (diffDays <= 5) {
                if (diffDays == 0) {
                    return context.getResources().getString(R.string.order_risk_today_dq);
                }
                return String.format(context.getResources().getString(R.string.order_risk_dq), diffDays);
            }
        }
        if (riskType != 0) {
            return context.getResources().getString(R.string.order_risk_tz);
        }
        return "";
    }

    /**
     * @param a    a实际值
     * @param base b理论值。
     * @return 虚实度
     * <p>
     * (a-b)/b*100%
     */
    public double calcPercent(double a, double base) {
        if (base != 0) {
            if (Double.doubleToLongBits(a) == Double.doubleToLongBits(base)) {
                return 0;
            }
            BigDecimal decimal = BigDecimal.valueOf(((a - base) / base) * 100).setScale(1, RoundingMode.HALF_UP);
            L.i("a=" + a + ",---b=" + base);
            return decimal.doubleValue();
        }
        return 0;
    }

    @Override
    public QuMaxAmount getMaxAmount(boolean isBuy) {
        L.i(TAG, "getQuMaxAmount--->isBuy:" + isBuy + " gdzh:" + shareholderAccount);
        buyMode = isBuy;// 设置买卖方向
        String amount = buyPriceText.getText().toString().trim();
        String stockAmount = sellPriceText.getText().toString().trim();
        if (TextUtils.isEmpty(shareholderAccount)) {
            buyNumText.setText("买开:");
            sellNumText.setText("卖开:");
            return null;
        }
        QuMaxAmount maxAmount = new QuMaxAmount();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        maxAmount.zjzh = basicInfo.ZJZH;
        maxAmount.tradePwd = basicInfo.PassWord;
        maxAmount.market = marketCode;
        maxAmount.jglb = orderType;
        maxAmount.fokFlag = fokFlag;
        maxAmount.bdFlag = coveredFlag ? 1 : 0;
        maxAmount.gdzh = shareholderAccount;
        maxAmount.hydm = stockCode;
        maxAmount.mmlb = isBuy ? 1 : 2;
        maxAmount.wtPrice = isBuy ? amount : stockAmount;
        return maxAmount;
    }

    @Override
    public void showError(String msg) {
        dismissProgressDialog();
        showMessageDialog(msg);
    }

    /**
     * 委托确认弹窗
     *
     * @param type 委托类型 1买开、2卖开、3买平、4卖平
     */
    private void showConfirmDialog(int type) {
        String contractName, actionType = "开平类型:", stockType = "买卖类型:";

        List<String> contentList = new ArrayList<>();

        switch (type) {
            case 1://开仓买入
                contractName = "买入开仓";
                orderMode = 1;
                kpcFlag = 1;
                coveredFlag = false;
                stockType += "买入";
                actionType += "开仓";
                break;
            case 2://开仓卖出
                contractName = "卖出开仓";
                orderMode = 2;
                kpcFlag = 1;
                // Only a sell-open takes the covered box; both close types copy the loaded
                // position's covered flag.
                coveredFlag = coveredCheck.isChecked();
                stockType += "卖出";
                actionType += "开仓";
                break;
            case 3://平仓买入
                contractName = "买入平仓";
                orderMode = 1;
                kpcFlag = 2;
                coveredFlag = positionBdFlag == 1;
                stockType += "买入";
                actionType += "平仓";
                break;
            case 4://平仓卖出
                contractName = "卖出平仓";
                orderMode = 2;
                kpcFlag = 2;
                coveredFlag = positionBdFlag == 1;
                stockType += "卖出";
                actionType += "平仓";
                break;
            default:
                contractName = "";
                stockType = "";
                actionType = "";
                break;
        }

        // The price comes from the side's button text, so it can be "0.000" or a market label such
        // as 市价IOC, as the watcher wrote it.
        entrustPrice = orderMode == 1 ? buyPriceText.getText().toString() : sellPriceText.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", contractName);

        contentList.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        contentList.add("股东账号：" + shareholderAccount);
        contentList.add("合约代码：" + stockCode + "(" + stockName + ")");
        contentList.add(stockType);// 买卖类型
        contentList.add(actionType);// 开平类型

        if (coveredFlag) {// 备兑
            contentList.add("备兑标识:备兑");
        }

        // A numeric priceName is a limit order and adds its price line here. Named modes add
        // theirs below, because priceKind is -1 only for typed numbers and market labels.
        if (StringUtils.isNumeric(priceName)) {
            contentList.add("价格类型：限价");
            contentList.add("委托价格：" + entrustPrice);
        } else {
            contentList.add("价格类型：" + priceName);
        }

        if (priceKind != -1)
            contentList.add("委托价格：" + entrustPrice);
        contentList.add("委托数量：" + handCount);

        // 卖开显示单位保证金
        if (type == 2) {
            if (!coveredFlag) {
                contentList.add("保证金:" + marginUnit + " (预估值,仅供参考)");
            }
        } else if (type == 3) {// 释放保证金属性：占用保证金/实际持仓张数*委托张数
            // Released margin = held margin / held quantity * lots, e.g. 3000 / 3 * 2 = 2000. If
            // either value fails to parse, the line is left out.
            try {
                float deposit2 = Float.parseFloat(deposit) / Float.parseFloat(positionCount) * handCount;
                L.i(TAG, "占用保证金:" + deposit + " 实际持仓张数:" + positionCount + "委托张数:" + handCount);
                contentList.add("释放保证金:" + deposit2 + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }

        if (orderType == 6 || orderType == 7 || orderType == 8) {// 市价类委托
            triggerOrder = true;
        } else {
            triggerOrder = false;
        }

        if (!triggerOrder && app.spUtils.getBoolean("dp_is_xj_divide", false)) {// 拆单模式
            // Preview of the split: 25 lots at 10 each gives amount 3 and remainder 5, shown as
            // two orders of 10 and a last one of 5. 20 lots gives two orders of 10.
            if (handCount > splitSize) {// 大于每单手数
                int amount = handCount / splitSize;
                if (handCount % splitSize > 0) {
                    amount++;
                }
                int suk = handCount % splitSize;
                if (suk == 0) {
                    contentList.add("将分成" + amount + "笔委托,每笔" + splitSize + "张");
                } else {
                    contentList.add("将分成" + amount + "笔委托,前" + (amount - 1) + "笔每笔" + splitSize + "张，最后1笔" + suk + "张");
                }
            }
        }

        bundle.putStringArrayList("order_content", (ArrayList<String>) contentList);
        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
        confirmDialog.setConfirmListener(confirmListener);
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            submitOrder();
        }
    }

    // 提交订单
    private void submitOrder() {
        showProgressDialog("委托中，请稍后...");
        OrderBean orderBean = new OrderBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;

        orderBean.zjzh = basicInfo.ZJZH;
        orderBean.tradePwd = basicInfo.PassWord;

        orderBean.gdzh = shareholderAccount;
        orderBean.hydm = stockCode;
        orderBean.market = marketCode;
        orderBean.kpcFlag = kpcFlag;
        orderBean.mmlb = orderMode;
        orderBean.wtPrice = entrustPrice;
        if (coveredFlag) {
            orderBean.bdFlag = 1;
        }
        orderBean.jglb = orderType;
        orderBean.fokFlag = fokFlag;

        if (orderType == 6 || orderType == 7 || orderType == 8) {// 市价类委托
            triggerOrder = true;
        } else {
            triggerOrder = false;
        }

        if (!triggerOrder && app.spUtils.getBoolean("dp_is_xj_divide", false)) {// 拆单模式
            int amount = handCount / splitSize;
            if (handCount % splitSize > 0) {
                amount++;
            }
            // Set before any submit, so showMessage can count replies down to zero.
            splitTotal = amount;
            for (int i = 1; i <= amount; i++) {
                orderBean.wtNum = splitSize;
                // 最后一笔为余数（整除时仍为整笔）
                if (i == amount && handCount % orderBean.wtNum > 0) {
                    orderBean.wtNum = handCount % orderBean.wtNum;
                }
                presenter.submitOrder(orderBean);
            }
        } else {// 非拆单模式
            orderBean.wtNum = handCount;
            splitTotal = 1;
            presenter.submitOrder(orderBean);
        }
    }

    // 按成交量单位换算
    private String formatVolume(long volume, short unit) {
        if (unit != 0) {
            volume = volume / unit;
        }
        return String.valueOf(volume);
    }

    /**
     * 更新下单按钮界面
     *
     * @param hasPositions
     * @param positionType
     */
    private void updatePositionButtons(boolean hasPositions, int positionType) {
        // 1三键样式，0传统样式
        int style = app.spUtils.getInt("entrust_btn_style_seting", 1);

        threeKeyLayout.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        traditionalLayout.setVisibility(style == 0 ? View.VISIBLE : View.GONE);
        if (style == 0) {
            setTradeTypeButtons(kcMode);
        } else if (style == 1) {
            if (hasPositions) {// 有仓位
                if (positionType == 0) {
                    this.positionType = 4;// 卖平
                    closeLabel.setText(positionBdFlag == 1 ? "平备兑仓" : "卖平");
                } else {
                    this.positionType = 3;// 买平
                    closeLabel.setText(positionBdFlag == 1 ? "平备兑仓" : "买平");
                }
            } else {// 无仓位
                this.positionType = 0;
                closeLabel.setText("平仓");
                positionPriceText.setText("无仓位");
            }

            buyLabel.setText("买开");
            openLabel.setText(coveredCheck.isChecked() ? "备兑开仓" : "卖开");
            refreshPriceButtons(stockInfo);
        }
    }

    /**
     * 对手价、挂单价按一跳增减快照中的买一卖一价格
     */
    private void onPriceStep(View v) {
        if (stockSnapshot == null)
            return;
        int vid = v.getId();
        if (vid == R.id.ll_price_del) {// 价格减一跳
            stockSnapshot.sellprice[0]--;
            stockSnapshot.buyprice[0]--;
            // 非负数
            if (stockSnapshot.sellprice[0] < 0) {
                stockSnapshot.sellprice[0] = 0;
            }
            if (stockSnapshot.buyprice[0] < 0) {
                stockSnapshot.buyprice[0] = 0;
            }
        } else if (vid == R.id.ll_price_add) {// 价格加一跳
            stockSnapshot.sellprice[0]++;
            stockSnapshot.buyprice[0]++;
        }
        refreshPriceButtons(stockSnapshot);
    }

    /**
     * 设置交易类型按钮状态
     *
     * @param isKcMode 开平仓模式
     */
    private void setTradeTypeButtons(boolean isKcMode) {
        kcButton.setSelected(isKcMode);
        pcButton.setSelected(!isKcMode);
        traditionalBuyButton.setText(isKcMode ? "买入开仓" : "买入平仓");
        traditionalSellButton.setText(isKcMode ? "卖出开仓" : "卖出平仓");
    }

    /**
     * Its length sets the number of tabs, their width and the cursor offset, and must equal the
     * fragment count.
     */
    private final String[] tabNames = new String[]{"持仓", "撤单", "委托", "成交"};
}
