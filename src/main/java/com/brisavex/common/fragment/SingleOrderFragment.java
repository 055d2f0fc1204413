/*
 * Builds the entry form for closing a single option contract. It reads the position from a JSON
 * string kept in preferences, requests a five-level quote page and the contract details, and sends
 * a buy or sell close order after validation and an optional confirmation dialog. The price text
 * holds the price state: every change, whether typed, picked in the popup, stepped or tapped from
 * the ladder, goes through priceWatcher. That watcher sets priceType, priceKindIndex,
 * priceTypeCode, the FOK state and the buy and sell prices. Replies handled in dispatchMessage
 * refresh the ladder and the limits, and keep the side prices current unless the price was typed.
 * Large orders can be split into parts that MyHandler sends at intervals, and pendingCount holds
 * how many replies are still expected before the result dialog closes the screen.
 */
package com.brisavex.common.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.views.PricePoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.FiveDisc;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SinglePositionInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.PriceType;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权单个合约平仓委托界面
 */
public class SingleOrderFragment extends BaseFragment {
    /**
     * Shows the contract code; resetContract clears it and loadStockInfo refills it from the
     * cached position.
     */
    public TextView contractText;
    private static final String TAG = SingleOrderFragment.class.getSimpleName();
    private RelativeLayout closeLayout;//关闭界面的x
    private EditText handEdit; // 手数输入框
    private LinearLayout priceAddLayout; // 委托价格+布局
    private LinearLayout priceDelLayout; // 委托价格-布局
    private LinearLayout addHandLayout; // 手数+布局
    private LinearLayout delHandLayout; // 手数-布局
    private TextView delHandText; // 手数下面减的增数目
    private TextView addUnitText; // 价格加的最小变动单位
    private TextView delUnitText; // 价格减的最小变动单位
    private TextView addHandText; // 手数下面加的增数目
    private TextView priceText; // 委托价格
    private TextView nowPriceText; // 当前价格
    private TextView changePercentText; // 涨跌幅
    /**
     * Parsed from handEdit by checkHandInput and handClickListener, truncated toward zero;
     * MyHandler also reads it to size each part of a split order.
     */
    private int entrustNum = 1; // 委托数量
    /**
     * Set by priceWatcher to the raw price text and replaced in showOrderConfirm by the side
     * price; submitOrder sends it unchanged only when it is numeric.
     */
    private String entrustPrice = "";//确认的委托价格
    /**
     * Mirrors the price text after each change, so it holds either a label such as 对手价 or a typed
     * number; onPriceStep may replace a limit label with the limit price string.
     */
    private String priceType = ""; // 所选价格类型
    /**
     * True for numbers and the four label types; it gates the FOK listener and decides whether the
     * checkbox is visible.
     */
    private boolean priceEditable = false; // 是否可选FOK
    private CheckBox fokCheckBox; // 是否FOK
    private List<FiveDisc> fiveDiscs = new ArrayList<>(); // 五档数据
    private QuickAdapter<FiveDisc> fiveDiscAdapter; // 五档数据adapter
    private ListView fiveDiscList; // 五档列表
    /**
     * Price used when entrustKind is 1; priceWatcher and every quote through updateEntrustPrices
     * recompute it, with invalid values replaced by fillPriceFallback.
     */
    private String buyEntrustPrice = "0"; // 买委托价
    private String sellEntrustPrice = "0"; // 卖委托价
    private String stockName = "";
    /**
     * Quantity available in the cached position; checkEntrustNumber refuses larger quantities only
     * when both strings are numeric.
     */
    private String availableNum;//可用数量
    private String stockCode = "";

    /**
     * 1 buys and 2 sells; showOrderConfirm sets it from the deal type before the side price is
     * chosen.
     */
    public int entrustKind = 1; // 委托买卖方向
    private int kpcFlag = 1;//开平仓标识
    /**
     * Quote market code from the cached position; loadStockInfo maps 18 to trading market 1 and
     * any other value to 2.
     */
    public int market = 18;
    /**
     * Trading market, first derived in loadStockInfo and later overwritten by field 7 of a
     * contract info reply; subscribeQuote adds 17 to it.
     */
    private int marketType = 0;
    private String shareholderAccount = ""; // 股东代码
    /**
     * Copied from coveredState when a close is prepared; when true the order carries bdFlag 1 and
     * no margin line is listed.
     */
    private boolean coveredFlag = false;
    private int coveredState = 0; // 备兑标识
    /**
     * 1 when fill-or-kill is on; priceWatcher resets it to 0 on every price change and then
     * recomputes it.
     */
    private int fokFlag = 0;
    private TextView priceUpText; // 涨停价
    private TextView priceDownText; // 跌停价
    /**
     * Codes set by priceWatcher: 1 for a limit or counterparty price, 2 for the own-side price, 3
     * and 4 for the up and down limits, 5 for any FOK variant, and 6 to 8 or 20 to 24 for the
     * named market types.
     */
    private int priceTypeCode = 1; // 价格类别
    private TextView statusText; // 状态
    private LinearLayout buySellLayout; //买入卖出数量
    private StockInfo stockInfo; // 五档实时行情
    private StockItemData nowPrice; //现价
    private StockItemData upPrice; //涨停价
    private StockItemData downPrice; //跌停价
    private LinearLayout buyingLayout; // 买入平仓
    private TextView costPriceText; // 持仓价
    private double exercisePrice;//行权价
    private int adjustFlag;//合约调整标志
    private String expiryDate;//行权日期
    private String optionCode;//合约代码
    private String occupyMargin;//占用保证金
    private String holdContracts; //持仓张数
    /**
     * 0 counterparty, 1 own side, 2 up limit, 3 down limit, 4 latest; -1 after a typed number or
     * another label, which makes updateEntrustPrices return early.
     */
    private int priceKindIndex = 0; //价格类型标识
    /**
     * True while the price text is a plain number; it is passed to the price popup when the popup
     * opens.
     */
    private boolean manualPriceFlag = false;
    /**
     * 0 makes the cost text read 无仓位; 3 and 4 pick which side's level-one price the cost text
     * shows.
     */
    public int positionState = 3;
    private String marginText = ""; // 期权保证金

    /**
     * Cleared after the first loadStockInfo.
     */
    private boolean firstLoad = true;
    /**
     * Set once a page-10 quote reply or a contract reply arrives and cleared by resetPanel; until
     * then quote pushes are ignored and the FOK listener does not rewrite the price label.
     */
    private boolean priceLoaded = false;
    /**
     * Holds '-1' until a quote arrives; checkEntrustPrice turns any value containing '-' into a
     * bound of 0.
     */
    private String upLimitPrice = "-1";    //涨停价
    private String downLimitPrice = "-1";  //跌停价
    /**
     * Tags the quote request; replies and pushes that carry another pageId are dropped.
     */
    private int pageId = 10;
    /**
     * Contract last passed to queryHolding; contract replies for any other code are ignored.
     */
    private String requestedCode = "";

    // 开启拆单时每笔委托的最大张数
    private int splitNormal = 30;
    /**
     * Per-order maximum for special price types when splitting is on; loadDivideNumbers reloads
     * this value and the limit-order maximum from preferences.
     */
    private int splitMarket = 10;
    /**
     * Replies still expected: 1 for a single order, the part count for a split one; the result
     * dialog opens when it reaches 0.
     */
    private int pendingCount = 1;
    private boolean skipResume = true;

    /**
     * Price keyboard popup, null when not shown; while it is shown, keyboard padding updates stop
     * and interceptTouch returns false.
     */
    PricePoupWindow popupWindow;

    //获取委托增数
    private int getHandStep() {
        // Reads the step from preferences each time; for example '5' gives 5, while empty or
        // non-numeric text gives 1.
        String s = app.spUtils.getString("dp_add_number");
        if (StringUtils.isEmpty(s) || !StringUtils.isNumeric(s)) {
            return 1;
        }
        return Integer.parseInt(s);
    }

    /**
     * 加载买卖价格
     */
    private void loadPriceType() {
        // Defaults to 对手价; a saved 最新价 is migrated to 挂单价 and written back, so that label is never
        // loaded from preferences again.
        priceType = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceType)) {
            priceType = "对手价";
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceType = "挂单价";
            app.spUtils.putString("dp_name", "挂单价");
        }
        // Setting the text fires priceWatcher, which derives priceTypeCode, priceKindIndex and the
        // side prices from the label.
        priceText.setText(priceType);
    }

    /**
     * 初始化五档数据
     */
    private void initFiveDiscs() {
        // Ten empty rows, asks from level 5 down to level 1 and then bids from level 1 to level 5;
        // resetPanel and updateQuote rebuild the list in this same order.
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

        fiveDiscAdapter = new QuickAdapter<FiveDisc>(context, R.layout.ql_item_listview_five_disc_1, fiveDiscs) {
            @Override
            protected void convert(BaseAdapterHelper helper, FiveDisc item) {
                helper.setText(R.id.tv_name, item.label);
                TextView priceText = (TextView) helper.getView(R.id.tv_price);

                // A row without a price shows the placeholder in the up color; a priced row keeps
                // the color carried by its formatted price.
                priceText.setText(item.price == null ? "- - - -" : item.price.stockItem);
                priceText.setTextColor(item.price == null ? getResources().getColor(R.color.ql_price_up) : item.price.colorId);
                helper.setText(R.id.tv_num, !TextUtils.isEmpty(item.volume) ? item.volume : "- - - -");

                // Position 4 is 卖1, so the divider falls between the ask half and the bid half.
                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveDiscList.setAdapter(fiveDiscAdapter);
        // Tapping a row copies that level's price into the price text.
        fiveDiscList.setOnItemClickListener(itemClickListener);
    }

    //合约切换之后更新界面数据
    private void loadStockInfo() {
        //清空合约及五档数据
        resetContract();
        // 取出来个股的基本信息
        ZxStockInfo stockInfo = getZxStockInfoFromCache();
        //获取期权可用
        availableNum = stockInfo.kysl;
        // resetPanel has just written the saved default quantity; this replaces it with the
        // position's available quantity, so a close defaults to the whole holding.
        handEdit.setText(availableNum);
        stockName = stockInfo.name;
        stockCode = stockInfo.zqdm;
        market = stockInfo.market;
        // Quote market 18 maps to trading market 1 and every other value to 2; the shareholder
        // account is looked up for that market.
        marketType = market == 18 ? 1 : 2;
        String hytype = stockInfo.hytype;
        shareholderAccount = app.qqAccountInfo.getAccount(marketType);
        app.qqAccountInfo.getQqHyAccount(marketType);

        L.d(TAG, "交易市场:" + marketType + " 股东账号:" + shareholderAccount);
        //设置股票代码值
        if (!TextUtils.isEmpty(stockCode))
            contractText.setText(stockCode);
        //设置委托价格
        if (stockInfo.kyslShowStyle == 1) {
            // Forces the counterparty label, which fires priceWatcher with it.
            priceText.setText("对手价");
        }
        if (TextUtils.isEmpty(stockName)) {
            contractText.setSelected(true);
        }
        for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
            if (TextUtils.equals(zxStockInfo.zqdm, stockCode)) {
                break;
            }
        }
        // The account query, quote subscription and contract query go out in this order, and their
        // replies arrive asynchronously.
        sendTradeQuery();
        subscribeQuote(stockCode);
        if (firstLoad) {
            firstLoad = false;
        }
        // Also records stockCode as the code a contract reply must carry.
        queryHolding(stockCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The decor view listener watches the visible window height so the layout can be padded
        // above the soft keyboard.
        super.onCreate(savedInstanceState);
        // 虚拟键盘适应
        getActivity().getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed here because it was added to the activity's decor view, which would otherwise
        // keep calling into this fragment's views.
        getActivity().getWindow().getDecorView()
                .getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Code 3 carrying 'DisconnectQQSucceed' reloads the contract, but only while the fragment
        // is shown and resumed.
        if (event.getCode() == 3) {
            if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                if (!isHidden() && resumed) {
                    loadStockInfo();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the price handed over through app.dishPrice, so applyPriceSetting does not apply
        // it again on a later pass.
        app.dishPrice = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadStockInfo resets the panel, which already calls loadPriceType; the second call runs
        // after the contract is loaded, and the FOK box is cleared last.
        updateHandLabels();
        loadStockInfo();
        loadPriceType();
        fokCheckBox.setChecked(false);
    }

    /**
     * 检查手数
     */
    private boolean checkHandInput() {
        // Fractional input is truncated, so '2.9' gives 2; unparseable text returns false without
        // a message.
        String trim = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            showToast("请输入手数");
            return false;
        }
        try {
            entrustNum = (int) Double.parseDouble(trim);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 重置五档数据
     */
    private void resetPanel() {
        // Cleared so quote pushes are ignored until the new contract's first reply arrives.
        priceLoaded = false;
        //重置委托价格
        loadPriceType();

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

        // Rows return to placeholders and the limits to the '-1' sentinel, which checkEntrustPrice
        // reads as a bound of 0.
        fiveDiscAdapter.replaceData(fiveDiscs);
        nowPriceText.setText("");
        changePercentText.setText("");
        priceUpText.setText(String.format(getString(R.string.ql_sjwt_price_up), ""));
        upLimitPrice = "-1";
        priceDownText.setText(String.format(getString(R.string.ql_sjwt_price_down), ""));
        downLimitPrice = "-1";
        // stockCode is cleared here and set again by loadStockInfo from the cache right after.
        stockCode = "";
        // '0.000' is not a positive number, so fillPriceFallback replaces it while a label type is
        // selected.
        buyEntrustPrice = "0.000";
        sellEntrustPrice = "0.000";
        // Restores the saved default quantity, or 1 when none is stored.
        restoreHandNumber();
    }

    /**
     * 清空合约代码并重置五档数据
     */
    private void resetContract() {
        contractText.setText("");
        resetPanel();
    }

    private void restoreHandNumber() {
        // Writes the saved default quantity or '1' into handEdit; called after panel resets and
        // after order results.
        if (handEdit != null) {
            String s = app.spUtils.getString("dp_number");
            s = TextUtils.isEmpty(s) ? "1" : s;
            handEdit.setText(s);
        }
    }

    /**
     * 更新界面手数按钮
     */
    private void updateHandLabels() {
        // Both buttons show the same step, read from preferences on each call.
        addHandText.setText(String.valueOf(getHandStep()));
        delHandText.setText(String.valueOf(getHandStep()));
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // While the price popup is shown it owns the bottom padding, so keyboard tracking is
            // skipped.
            if (popupWindow != null && popupWindow.isShowing()) {
                return;
            }
            //获取当前界面可视部分
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = r.height();
            // The first measured height is kept as the keyboard-free reference. Example: a
            // reference of 1800 and a current height of 1100 give a keyboard height of 700, used
            // as bottom padding; back at 1800 it returns to 0.
            if (screenHeight2 == 0) {
                //第一次获取窗体的高度
                screenHeight2 = screenHeight;
            } else if (screenHeight2 != screenHeight) {
                //窗口发生变化,推算出键盘的高度
                keyboardHeight = screenHeight2 - screenHeight;
                System.out.println("SoftKeyboard height = " + keyboardHeight);
            } else {
                keyboardHeight = 0;
            }
            // The cursor shows only while the keyboard is up and the field can take focus.
            if (keyboardHeight == 0) {
                handEdit.setCursorVisible(false);
            } else {
                if (handEdit.isFocusable())
                    handEdit.setCursorVisible(true);
            }
            rootView.findViewById(R.id.ll_main).setPadding(0, 0, 0, keyboardHeight);
        }
    };

    //虚拟键盘的高度
    int keyboardHeight = 0;
    //窗体可见高度
    private int screenHeight2 = 0;

    /**
     * 检查委托价格
     */
    private boolean checkEntrustPrice(String entrustPrice) {
        L.d(TAG, "委托价格: " + entrustPrice);
        // A non-numeric value without "-" passes unchecked, so labels such as market types are
        // accepted here. Only numbers are checked against the range.
        if (!StringUtils.isNumeric(entrustPrice) && !entrustPrice.contains("-")) {
            return true;
        }
        // Empty, zero and negative prices are refused with a message.
        if (TextUtils.isEmpty(entrustPrice) || entrustPrice.contains("-") || Double.parseDouble(entrustPrice) <= 0) {
            showMessageDialog("请输入正确的委托价格!");
            return false;
        }

        // A limit that is empty or contains '-', such as the '-1' set by resetPanel, becomes 0.
        double stopMoveUp = TextUtils.isEmpty(upLimitPrice) || upLimitPrice.contains("-") ? 0 : Double.parseDouble(upLimitPrice);
        double stopMoveDown = TextUtils.isEmpty(downLimitPrice) || downLimitPrice.contains("-") ? 0 : Double.parseDouble(downLimitPrice);
        // Both limits are inclusive. Example: limits 0.050 and 0.250 accept 0.250 but refuse 0.300
        // and 0.040.
        if (stopMoveDown > Double.parseDouble(entrustPrice) || Double.parseDouble(entrustPrice) > stopMoveUp) {
            showMessageDialog("价格已超出涨跌停!");
            return false;
        }
        return true;
    }

    /**
     * 检查委托数量
     */
    private boolean checkEntrustNumber(String entrustNum) {
        L.d(TAG, "委托数量: " + entrustNum);
        // Empty or non-positive quantities are refused with a message.
        if (TextUtils.isEmpty(entrustNum) || Double.parseDouble(entrustNum) <= 0) {
            showMessageDialog("请输入正确的委托数量");
            return false;
        }
        // The availability check runs only when both strings are numeric; otherwise only
        // positivity is enforced. Example: available 10 refuses 12.
        if (!StringUtils.isEmpty(availableNum) && StringUtils.isNumeric(availableNum) && !TextUtils.isEmpty(entrustNum) && StringUtils.isNumeric(entrustNum)) {
            if (Double.parseDouble(entrustNum) > Double.parseDouble(availableNum)) {
                showMessageDialog("委托数量不可超过可报数量");
                return false;
            }
        }
        return true;
    }

    /**
     * 延时发送账户查询
     */
    private void sendTradeQuery() {
        // The query runs on a pool thread after a 200 ms pause, and the net object is read again
        // there because it may have been cleared meanwhile; replies go to mainHandler.
        if (app.mTradeqqNet != null) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(200L);
                    TradeBaseBean bean = new TradeBaseBean();
                    bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                    bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                    TradeQqNet tradeNet = app.mTradeqqNet;
                    if (tradeNet != null) {
                        tradeNet.setHandler(mainHandler);
                        tradeNet.sendAccountQuery217(bean);
                    }
                }
            });
        }
    }

    /**
     * 查询合约信息
     */
    private void queryHolding(String stockCode) {
        // requestedCode changes even when no request is sent, so applyMdbfReply drops replies for
        // any earlier code.
        requestedCode = stockCode;
        if (app != null && app.mTradeqqNet != null && !TextUtils.isEmpty(stockCode)) {
            String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendRequest252(zjzh, marketType, stockCode, shareholderAccount);
        }
    }

    public GroupPositionInfo getGroupPositionFromCache() {
        // Parses the whole stored position JSON on every call; returns null when nothing is
        // stored.
        String positionInforJson = app.spUtils.getString("singlepositioninfor");
        if (TextUtils.isEmpty(positionInforJson)) {
            return null;
        }
        SinglePositionInfor positionInfor = new Gson().fromJson(positionInforJson, SinglePositionInfor.class);
        return positionInfor.mGroupPositionInfo;
    }

    public ZxStockInfo getZxStockInfoFromCache() {
        // Reads the same stored JSON as getGroupPositionFromCache and returns its contract part,
        // or null when nothing is stored.
        String positionInforJson = app.spUtils.getString("singlepositioninfor");
        if (TextUtils.isEmpty(positionInforJson)) {
            return null;
        }
        SinglePositionInfor positionInfor = new Gson().fromJson(positionInforJson, SinglePositionInfor.class);
        return positionInfor.mZxStockInfo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_single_order;
    }

    @Override
    public void initView() {
        //加载买卖价格
        loadPriceType();
        // loadPriceType has just set priceType through priceWatcher; applyPriceSetting maps it to
        // priceKindIndex and loads the split sizes. Both use views bound in initData, so initData
        // must run first.
        applyPriceSetting();
        //初始化五档数据
        initFiveDiscs();
        if (app.mTMenu.menuList.size() > 0) {
            TMenu user = app.mTMenu;
        } else {
            TMenu user = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        }
    }

    @Override
    public void initData() {
        // Binds every view field from rootView; the other methods here assume these fields are
        // set.
        closeLayout = (RelativeLayout) rootView.findViewById(R.id.relatevie_close);
        handEdit = (EditText) rootView.findViewById(R.id.et_hand);
        contractText = (TextView) rootView.findViewById(R.id.tv_contract);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        priceDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        delHandLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_del);
        addHandLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_add);
        addHandText = (TextView) rootView.findViewById(R.id.tv_hand_add);
        delHandText = (TextView) rootView.findViewById(R.id.tv_hand_del);
        delUnitText = (TextView) rootView.findViewById(R.id.tv_del_unit);
        addUnitText = (TextView) rootView.findViewById(R.id.tv_add_unit);
        nowPriceText = (TextView) rootView.findViewById(R.id.tv_price_now);
        changePercentText = (TextView) rootView.findViewById(R.id.tv_fd);
        buySellLayout = (LinearLayout) rootView.findViewById(R.id.line_buysellnum);
        buySellLayout.setVisibility(View.GONE);//不显示买入卖出数量
        fokCheckBox = (CheckBox) rootView.findViewById(R.id.cb_fok);
        fiveDiscList = (ListView) rootView.findViewById(R.id.lv_five);
        priceUpText = (TextView) rootView.findViewById(R.id.tv_price_up);
        priceDownText = (TextView) rootView.findViewById(R.id.tv_price_down);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        buyingLayout = (LinearLayout) rootView.findViewById(R.id.line_buyping);
        costPriceText = (TextView) rootView.findViewById(R.id.tv_cPrice);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_cName3);
        // Listeners are attached only after every view field is assigned, since bindViewListeners
        // dereferences them.
        bindViewListeners();
    }

    /**
     * 订阅指定标的行情报价
     *
     * @param stockCode 标的代码
     */
    public void subscribeQuote(String stockCode) {
        // Skipped for an empty code or before the quote connection exists.
        if (TextUtils.isEmpty(stockCode) || app == null || app.mHqNet == null)
            return;
        app.mHqNet.setHandler(mainHandler);

        L.i(TAG, "交易市场：" + marketType + " 合约市场:" + market + " 合约代码:" + stockCode);
        L.i("123456", "交易市场：" + marketType + " 合约市场:" + market + " 合约代码:" + stockCode);
        // Quote markets are the trading market plus 17, so 1 becomes 18 and 2 becomes 19; pageId
        // lets dispatchMessage recognise the replies.
        HqNetProcess.requestStockPage(app.mHqNet, marketType + 17, stockCode, pageId);
    }

    /**
     * 发送交易报单
     */
    private void submitOrder() {
        // Without a trade connection nothing is sent and no progress is shown.
        if (app == null || app.mTradeqqNet == null) return;
        showProgress("委托中，请稍后...");
        app.mTradeqqNet.setHandler(mainHandler);
        OrderBean orderBean = new OrderBean();
        orderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        orderBean.gdzh = shareholderAccount;
        orderBean.hydm = stockCode;
        orderBean.market = marketType;// 交易市场
        orderBean.kpcFlag = kpcFlag;// 开平仓标识
        orderBean.mmlb = entrustKind; // 买卖类别：1-买入,2-卖出
        orderBean.zqType = 0;
        // A combination id from the cached position is attached when present; otherwise an empty
        // string is sent.
        if (getGroupPositionFromCache() != null && !StringUtils.isEmpty(getGroupPositionFromCache().comboId)) {
            orderBean.ComboId = getGroupPositionFromCache().comboId;
        } else {
            orderBean.ComboId = "";
        }
        // A typed numeric price is sent as is; for labels the side price picked by entrustKind is
        // used.
        if (StringUtils.isNumeric(entrustPrice)) {
            orderBean.wtPrice = entrustPrice;
        } else {
            entrustPrice = entrustKind == 1 ? buyEntrustPrice : sellEntrustPrice;
            orderBean.wtPrice = entrustPrice; // 委托价格
        }
        if(coveredFlag){
            orderBean.bdFlag=1;
        }
        orderBean.jglb = priceTypeCode;
        orderBean.fokFlag = fokFlag;//是否FOK
        // When PriceType reports a special price type, the price is sent as '0'.
        marketPriceFlag = PriceType.isSpecialPriceType(priceTypeCode);

        if(marketPriceFlag)
            orderBean.wtPrice = "0";

        //设置拆单逻辑
        if (!marketPriceFlag && app.spUtils.getBoolean("dp_is_xj_divide", false)) {//限价且开启拆单,委托数超过设置值则拆单
            if (entrustNum > splitNormal) {
                MyHandler handle = new MyHandler(orderBean, splitNormal);
                handle.startSplitSend();
                return;
            }
        } else if (marketPriceFlag && app.spUtils.getBoolean("dp_is_sj_divide", false)) {//市价且开启拆单,委托数超过设置值则拆单
            if (entrustNum > splitMarket) {
                MyHandler handle = new MyHandler(orderBean, splitMarket);
                handle.startSplitSend();
                return;
            }
        }

        // Unsplit path: one order and one expected reply.
        orderBean.wtNum = entrustNum; // 委托数量
        pendingCount = 1;
        app.mTradeqqNet.sendOrderTyped(16, 3, orderBean);
    }

    /**
     * Recomputed from priceTypeCode in both showOrderConfirm and submitOrder, so the split preview
     * and the actual split follow the same rule.
     */
    private boolean marketPriceFlag = false;

    /**
     * 拆单发送
     */
    private class MyHandler extends Handler {
        /**
         * Replaced in the constructor by the part count.
         */
        private int splitCount = entrustNum;//拆单份数
        private final int splitSize;
        /**
         * Delay between parts from the 'dp_time' preference, defaulting to a string resource.
         */
        private int intervalMs; // 拆单的间隔时间
        private OrderBean orderBean;

        /**
         * Rounds the part count up: 65 with size 30 gives 3, while 60 with size 30 gives 2.
         * pendingCount takes the same number so the result dialog waits for every reply.
         */
        public MyHandler(OrderBean orderBean, int splitSize) {
            this.splitSize = splitSize;
            this.orderBean = orderBean;
            if (entrustNum % splitSize > 0) {
                this.splitCount = (entrustNum / splitSize) + 1;
            } else {
                this.splitCount = (entrustNum / splitSize);
            }
            pendingCount = splitCount;
            intervalMs = app.spUtils.getInt("dp_time", Integer.valueOf(getString(R.string.txt_split_interval_time)));
        }

        public void startSplitSend() {
            // The message code counts the parts still to send; the first part goes out at once.
            this.sendEmptyMessageDelayed(splitCount, 0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Codes above 0 send one part and queue the next lower code after intervalMs; code 0
            // ends the chain.
            if (what != 0) {
                // Example 65 with size 30: codes 3 and 2 each send (65-5)/(3-1)=30, and code 1
                // sends the remainder 5. An evenly divisible total sends total/parts each time.
                if (entrustNum % splitSize > 0) {
                    if (msg.what == 1) {//最后一笔，设置为剩余数量（小于设置拆单数）
                        orderBean.wtNum = entrustNum % splitSize;
                    } else {
                        orderBean.wtNum = (entrustNum - entrustNum % splitSize) / (splitCount - 1);
                    }
                } else {
                    orderBean.wtNum = entrustNum / splitCount;
                }
                if (app != null && app.mTradeqqNet != null) {
                    // The same OrderBean is reused and only wtNum changes between parts.
                    app.mTradeqqNet.sendOrderTyped(16, 3, orderBean);
                }
                L.i("insen",""+orderBean.wtNum);
                L.i("insen", "num=" + msg.what);
                L.i("insen", "mOrderBean=" + orderBean.wtNum);
                this.sendEmptyMessageDelayed(msg.what - 1, intervalMs);
            } else {
                this.removeMessages(what);
            }
        }
    }

    private void bindViewListeners() {
        fokCheckBox.setOnCheckedChangeListener(fokCheckedListener);

        priceAddLayout.setOnClickListener(stepClickListener);
        priceDelLayout.setOnClickListener(stepClickListener);

        delHandLayout.setOnClickListener(handClickListener);
        addHandLayout.setOnClickListener(handClickListener);
        priceText.setOnClickListener(mainClickListener);

        closeLayout.setOnClickListener(mainClickListener);

        buyingLayout.setOnClickListener(mainClickListener);

        rootView.findViewById(R.id.ll_price_now).setOnClickListener(quickPriceListener);
        priceUpText.setOnClickListener(quickPriceListener);
        priceDownText.setOnClickListener(quickPriceListener);

        // Every price change, typed, picked or stepped, goes through priceWatcher.
        priceText.addTextChangedListener(priceWatcher);

        handEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the quantity field closes the price popup so the soft keyboard can take
                // over; returning false lets the EditText handle the touch as usual.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
                return false;
            }
        });
    }

    private void applyPriceSetting() {
        if (!skipResume) {
            skipResume = true;
            return;
        }
        // A non-empty app.dishPrice replaces the price text, which fires priceWatcher and updates
        // priceType before the mapping below.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceText.setText(app.dishPrice);
        }
        // Maps the current label to priceKindIndex; any other value leaves the index priceWatcher
        // set.
        if (TextUtils.equals(priceType, "对手价")) {
            priceKindIndex = 0;
        } else if (TextUtils.equals(priceType, "挂单价")) {
            priceKindIndex = 1;
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceKindIndex = 4;
        }
        loadDivideNumbers();
        app.spUtils.getBoolean("is_risk_remind", true);
    }

    private void loadDivideNumbers() {
        String s;
        // The limit-order maximum depends on the quote's market: 1 or 18 and 2 or 19 read separate
        // preferences with separate resource defaults, and without a quote it keeps its last
        // value.
        if (stockInfo != null) {
            byte market = stockInfo.market;
            if (market == 1 || market == 18) {
                s = app.spUtils.getString("dp_xj_divide_number_hushi");
                // Integer.parseInt throws NumberFormatException for null, empty or non-numeric
                // text, so a missing preference falls back to its default.
                try {
                    splitNormal = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    splitNormal = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            } else if (market == 2 || market == 19) {
                s = app.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    splitNormal = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    splitNormal = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
            }
        }
        // The special-price maximum uses one preference for all markets.
        s = app.spUtils.getString("dp_sj_divide_number");
        try {
            splitMarket = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            splitMarket = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * 期权合约信息
     *
     * @param mdbf
     */
    public void applyMdbfReply(MDBF mdbf) {
        // Reads the first record; a reply whose field 20 is empty or differs from requestedCode is
        // dropped, so stale replies for an earlier contract change nothing.
        mdbf.seekFirst();
        //当前询价合约和返回的合约不一致时忽略
        if (TextUtils.isEmpty(mdbf.getString(20)) || !requestedCode.equals(mdbf.getString(20))) {
            return;
        }
        //合约代码
        if (!TextUtils.isEmpty(mdbf.getString(20))) {
            stockCode = mdbf.getString(20);
        }
        //行权价
        if (TextUtils.isEmpty(mdbf.getString(27))) {
            // A missing exercise price is stored as 0.
            exercisePrice = 0;
        } else {
            exercisePrice = Double.parseDouble(mdbf.getString(27));
        }

        //市场类型
        marketType = mdbf.getInt(7);
        //合约调整标志
        adjustFlag = mdbf.getInt(36);

        //行权日期
        if (!StringUtils.isEmpty(mdbf.getString(41))) {
            expiryDate = mdbf.getString(41);
        }

        // Each string field is copied only when present, so a blank field keeps the previous
        // value.
        if (!StringUtils.isEmpty(mdbf.getString(28))) {
            optionCode = mdbf.getString(28);
        }

        //单位保证金
        if (!StringUtils.isEmpty(mdbf.getString(42))) {
            marginText = mdbf.getString(42);
        }

        if (!TextUtils.isEmpty(mdbf.getString(22))) {
            stockName = mdbf.getString(22);
        }

        L.d(TAG, "单位保证金:" + marginText + ";xqj=" + exercisePrice + ";adjustFlag=" + adjustFlag + ";xqDate=" + expiryDate + ";zqdm=" + optionCode);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Every message dismisses the progress dialog first, quote pushes included.
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        dismissProgress();
        switch (msg.what) {
            case 106://期权超时
                L.e(TAG, "----期权超时----");
                break;
            case 204://期权断开
                L.e(TAG, "----期权断开----");
                break;
            case 100: // 应答
                // arg1 10 is the quote page reply; it is accepted only for this fragment's pageId
                // and turns on push handling.
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo && ((StockInfo) msg.obj).pageId == pageId) {
                        stockInfo = (StockInfo) msg.obj;
                        priceLoaded = true;
                        updatePriceViews(stockInfo);
                    }
                } else if (msg.arg1 == 252) {
                    // arg1 252 carries the contract info record.
                    if (msg.obj instanceof MDBF) {
                        priceLoaded = true;
                        applyMdbfReply((MDBF) msg.obj);
                    }
                } else if (msg.arg1 == 3 && msg.arg2 == 16) {
                    // Each order reply decrements pendingCount; the dialog with the order number
                    // appears only after the last part of a split order.
                    pendingCount--;
                    if (pendingCount == 0) {
                        restoreHandNumber();
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew mdbfNew = (MDBFNew) msg.obj;
                            // Field 193 of the reply supplies the order number shown; either
                            // button closes the activity.
                            String s = mdbfNew.getString(193);
                            DialogUtils dialog = new DialogUtils(context, "委托已发送", String.format("委托编号:%s", s), null, true);
                            dialog.show();
                            dialog.setonClick(new IClickCallBack() {
                                @Override
                                public void onClickCancel() {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }

                                @Override
                                public void onClickOk() {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                        }
                    }
                }
                break;
            case 101: // 行情推送
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo && ((StockInfo) msg.obj).pageId == pageId) {
                        stockInfo = (StockInfo) msg.obj;
                        L.i(TAG, "行情10数据推送中>>>pageId:" + stockInfo.pageId + ",mPageId:" + pageId + ",代码:" + stockInfo.zqdm + ",名称:" + stockInfo.zqmc_qq);
                        // Pushes before the first reply are ignored; afterwards the ladder, the
                        // side prices and the change flag are refreshed.
                        if (priceLoaded) {
                            updateQuote(stockInfo);
                            updateEntrustPrices(stockInfo);
                            // checkKindPriceChanged also stores the new prices as the next
                            // comparison base.
                            priceFlags.priceChanged = checkKindPriceChanged(stockInfo);
                        }
                    }
                }
                break;
            case 102: // 委托发送应答
                // Counted like the reply case, but the dialog shows the text carried in msg.obj;
                // either button closes the activity.
                if (msg.arg1 == 3 && msg.arg2 == 16) {
                    pendingCount--;
                    if (pendingCount == 0) {
                        final DialogUtils dialog = new DialogUtils(context, (String) msg.obj, "", null, true);
                        dialog.show();
                        dialog.setonClick(new IClickCallBack() {
                            @Override
                            public void onClickCancel() {
                                dialog.dismiss();
                                getActivity().finish();
                            }

                            @Override
                            public void onClickOk() {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                        restoreHandNumber();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Events are ignored while the fragment is not visible.
        if (!isVisible()) return;
        int type = event.getType();
        int what = event.getResult();
        int arg2 = event.getArg2();
        Object o = event.getObj();
        Message msg = new Message();
        // arg1 receives the event's arg2, so the arg1 checks in dispatchMessage see 10 for quotes
        // and 252 for contract info.
        msg.arg1 = arg2;
        msg.arg2 = event.getArg2();
        msg.obj = o;
        msg.what = what;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + what + ",(" + event.getArg1() + "," + arg2 + ")]");
        switch (type) {
            case 0://行情
                // Only quote events with arg1 145 and arg2 10, and option events with 146 and 252,
                // are forwarded, each with what set to the event result.
                if (event.getArg1() == 145 && arg2 == 10) {
                    dispatchMessage(msg);
                }
                break;
            case 1://期权
                if (event.getArg1() == 146 && arg2 == 252) {
                    dispatchMessage(msg);
                }
                break;
        }
    }

    /**
     * 执行价格步进 + -
     */
    private void onPriceStep(int id) {
        L.d(TAG, "点击 委托价格 + -" + priceType);
        // 对手价 steps from ask level 1 and 挂单价 from bid level 1 through stepEntrustPrice.
        if (TextUtils.equals(priceType, "对手价")) {
            stepEntrustPrice(id, stockInfo, true);
            return;
        }
        if (TextUtils.equals(priceType, "挂单价")) {
            stepEntrustPrice(id, stockInfo, false);
            return;
        }
        // A limit label is replaced by the displayed limit price so the number can be stepped.
        if (TextUtils.equals(priceType, "涨停价") && upPrice != null) {
            priceType = upPrice.stockItem;
        }
        if (TextUtils.equals(priceType, "跌停价") && downPrice != null) {
            priceType = downPrice.stockItem;
        }
        L.d(TAG, "委托价格--->" + priceType);
        //数值价格才进行步进
        if (StringUtils.isNumeric(priceType) && stockInfo != null) {
            L.d(TAG, "是数值 进行 + -");
            if (id == R.id.ll_price_del) {
                try {
                    // Decreasing from 0 keeps 0; text that passes isNumeric but fails
                    // Float.parseFloat shows the placeholder instead.
                    if (Float.parseFloat(priceType) == 0) {
                        this.entrustPrice = priceType;
                        priceText.setText(this.entrustPrice);
                        return;
                    }
                } catch (Exception ex) {
                    this.entrustPrice = "- - - -";
                    priceText.setText(this.entrustPrice);
                    return;
                }
                // NumConverter steps the value using the quote's priceTimes; the new text then
                // fires priceWatcher as a manual price.
                this.entrustPrice = NumConverter.wtPriceDel(priceType, stockInfo.priceTimes);
            } else if (id == R.id.ll_price_add) {
                this.entrustPrice = NumConverter.wtPriceAdd(priceType, stockInfo.priceTimes);
            }
            priceText.setText(this.entrustPrice);
        }
    }

    private void showOrderConfirm(int dealType) {
        ArrayList<String> orderList = new ArrayList<>();
        Bundle bundle = new Bundle();
        String kpType = "开平类型：平仓";
        String orderName;
        String buyOrSell;
        // 3 is a buy-to-close, and the close button passes 3; 4 is a sell-to-close; any other
        // value keeps the previous direction and flags and adds blank lines.
        if (dealType == 3) {
            entrustKind = 1;
            kpcFlag = 2;
            coveredFlag = coveredState == 1;
            orderName = "买入平仓";
            buyOrSell = "买卖类型：买入";
        } else if (dealType == 4) {
            entrustKind = 2;
            kpcFlag = 2;
            coveredFlag = coveredState == 1;
            orderName = "卖出平仓";
            buyOrSell = "买卖类型：卖出";
        } else {
            kpType = "";
            orderName = "";
            buyOrSell = "";
        }

        // For a typed number priceWatcher already set both side prices to it, so this keeps the
        // typed price; for labels it takes the side price from the latest quote.
        entrustPrice = entrustKind == 1 ? buyEntrustPrice : sellEntrustPrice;
        bundle.putString("order_name", orderName);
        bundle.putInt("order_color", entrustKind == 1 ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(R.color.ql_price_down));

        orderList.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        if (TextUtils.isEmpty(stockCode))
            orderList.add("合约代码：" + contractText.getText() + "(" + getZxStockInfoFromCache().name + ")");
        else
            orderList.add("合约代码：" + stockCode + "(" + getZxStockInfoFromCache().name + ")");
        orderList.add(buyOrSell);
        orderList.add(kpType);

        // A label price still invalid here is replaced by the latest price, or by ZRJSJ when the
        // latest is 0, scaled by priceTimes.
        if ((!StringUtils.isNumeric(entrustPrice) || Double.valueOf(entrustPrice) <= 0) && !StringUtils.isEmpty(priceType) &&
                (TextUtils.equals("对手价", priceType)
                        || TextUtils.equals("涨停价", priceType)
                        || TextUtils.equals("挂单价", priceType)
                        || TextUtils.equals("跌停价", priceType))) {
            if (stockInfo != null) {
                if (stockInfo.now > 0) {
                    entrustPrice = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                } else {
                    entrustPrice = NumConverter.Int2Decimal((float) stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                }
            }
        }
        //检查委托价格是否有效
        if (!checkEntrustPrice(entrustPrice)) {
            return;
        }
        //检查数量
        if (!checkEntrustNumber(handEdit.getText().toString())) {
            return;
        }
        //备兑
        if (coveredFlag) {
            orderList.add("备兑标识：备兑");
        }
        // A numeric price text is listed as a limit price; a label is listed by name.
        if (StringUtils.isNumeric(priceType)) {
            orderList.add("价格类型：限价");
            orderList.add("委托价格：" + entrustPrice);
        } else {
            orderList.add("价格类型：" + priceType);
        }
        // When priceKindIndex is not -1, that is for the five label kinds, the resolved price is
        // listed beside the label.
        if (priceKindIndex != -1) {
            orderList.add("委托价格：" + entrustPrice);
        }
        orderList.add("委托数量：" + entrustNum);

        // 保证金
        if (dealType == 2 && !coveredFlag) {
            // The estimated margin is the unit margin times the quantity to 2 places, with a
            // non-numeric unit margin counted as 0.0.
            if (!StringUtils.isNumeric(marginText)) {
                marginText = "0.0";
            }
            L.i(TAG, "bzj==" + marginText + ";wtNum===" + entrustNum);
            orderList.add("保证金：" + NumConverter.multiply(marginText, entrustNum + "", 2) + " (预估值,仅供参考)");
        } else if (dealType == 3 && !coveredFlag) {
            try {
                // Released margin is the held margin per contract times the quantity: 3000 over 10
                // contracts with 4 closed gives 1200. Parse failures are logged and the line is
                // left out.
                float relaseZjInfo_float = (Float.parseFloat(occupyMargin) / Float.parseFloat(holdContracts)) * entrustNum;
                if (!StringUtils.isNumeric(String.valueOf(relaseZjInfo_float))) {
                    relaseZjInfo_float = 0.0f;
                }
                L.i(TAG, "占用保证金：" + occupyMargin + " 实际持仓张数:" + holdContracts + "委托张数:" + entrustNum);
                orderList.add("释放保证金：" + relaseZjInfo_float + " (预估值,仅供参考)");
            } catch (Exception ex) {
                L.e(ex.getMessage());
            }
        }

        // Recomputed here so the split preview below uses the same rule submitOrder applies.
        marketPriceFlag = PriceType.isSpecialPriceType(priceTypeCode);

        if (!marketPriceFlag && app.spUtils.getBoolean("dp_is_xj_divide", false)) {//限价且开启拆单
            loadDivideNumbers();
            // Preview example: 65 with maximum 30 reads as 3 orders, the first 2 of 30 each and
            // the last of 5; 60 reads as 2 orders of 30.
            if (entrustNum > splitNormal) {
                int splitCount = entrustNum;
                if (splitCount % splitNormal > 0) {
                    splitCount = ((splitCount / splitNormal) + 1);
                } else {
                    splitCount = (splitCount / splitNormal);
                }
                int lastCount = entrustNum % splitNormal;
                if (lastCount == 0) {
                    orderList.add("将分成" + splitCount + "笔委托,每笔" + this.splitNormal + "张");
                } else {
                    orderList.add("将分成" + splitCount + "笔委托,前" + (splitCount - 1) + "笔每笔" + this.splitNormal + "张,最后1笔" + lastCount + "张");
                }
            }
        }
        // Same preview for special price types, using splitMarket as the maximum.
        if (marketPriceFlag && app.spUtils.getBoolean("dp_is_sj_divide", false)) {//市价且开启拆单
            loadDivideNumbers();
            if (entrustNum > splitMarket) {
                int splitCount = entrustNum;
                if (splitCount % splitMarket > 0) {
                    splitCount = ((splitCount / splitMarket) + 1);
                } else {
                    splitCount = (splitCount / splitMarket);
                }
                int lastCount = entrustNum % splitMarket;
                if (lastCount == 0) {
                    orderList.add("将分成" + splitCount + "笔委托,每笔" + this.splitMarket + "张");
                } else {
                    orderList.add("将分成" + splitCount + "笔委托,前" + (splitCount - 1) + "笔每笔" + this.splitMarket + "张,最后1笔" + lastCount + "张");
                }
            }
        }
        // extraContent is shown once and then cleared.
        if (!StringUtils.isEmpty(extraContent)) {
            orderList.add(extraContent);
            extraContent = null;
        }
        bundle.putStringArrayList("order_content", orderList);
        //订单弹窗
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setConfirmListener(orderConfirmListerner);
        //是否展示委托确认
        boolean needOrderConfirm = app.spUtils.getBoolean("is_order_confirm", true);
        // With confirmation off the order goes out directly; otherwise the dialog sends it through
        // orderConfirmListerner.
        if (needOrderConfirm) {
            bundle.putBoolean("QQ", false);

            orderConfirmDialog.setConfirmListener(orderConfirmListerner);
            orderConfirmDialog.setChangeAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
                @Override
                public void onAccountChanged(AccountInfo.StockHolderInfo stockHolderInfo) {
                    // Choosing another shareholder account in the dialog changes the account
                    // submitOrder will use.
                    shareholderAccount = stockHolderInfo.gdzh; // 股东账号
                    orderConfirmDialog.setStockHolderAccount(stockHolderInfo.gdzh, stockHolderInfo.jysc);
                }

                @Override
                public void onCancel() {
                }
            });
            orderConfirmDialog.show(getFragmentManager(),"orderConfirmDialog");
        } else {
            submitOrder();
        }

    }

    private boolean checkKindPriceChanged(StockInfo stockInfo) {
        // Compares the limits, the latest price and the level-one prices with the last snapshot;
        // on a difference it copies the new values in and returns true, so each change is reported
        // once.
        KindPrice kindPrice = new KindPrice(stockInfo.upprice, stockInfo.downprice,
                stockInfo.now, stockInfo.sellprice[0], stockInfo.buyprice[0]);
        if (lastKindPrice.equals(kindPrice)) {
            return false;
        } else {
            lastKindPrice.copyFrom(kindPrice);
            return true;
        }

    }

    /**
     * 批量更新界面数据
     *
     * @param stockInfo
     */
    private void updatePriceViews(StockInfo stockInfo) {
        if (getActivity() == null || stockInfo == null)
            return;
        // The step unit shown beside the price buttons is one raw price unit converted with
        // priceTimes.
        String unit = NumConverter.Int2Decimal(1.0F, stockInfo.priceTimes, stockInfo.priceTimes);
        addUnitText.setText(unit);
        delUnitText.setText(unit);
        // applyPriceSetting reloads the split sizes now that the quote's market is known.
        applyPriceSetting();
        updateQuote(stockInfo);
        updateEntrustPrices(stockInfo);
    }


    /**
     * 更新买卖委托价格
     *
     * @param stockInfo
     */
    private void updateEntrustPrices(StockInfo stockInfo) {
        // Returns without change while priceKindIndex is -1, so a typed price or a named market
        // type is never overwritten by quotes.
        if (getActivity() == null || priceKindIndex < 0 || priceKindIndex > 4 || stockInfo == null)
            return;
        int zrjsj = stockInfo.ZRJSJ;
        StockItemData askPrice1 = STD.getStockItemByZRJSJPrice(context, stockInfo.sellprice[0], zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData bidPrice1 = STD.getStockItemByZRJSJPrice(context, stockInfo.buyprice[0], zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData nowPrice = STD.getStockItemByZRJSJPrice(context, stockInfo.now, zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);

        // Counterparty: buy at ask 1 and sell at bid 1; with positionState 3 the cost text shows
        // ask 1, otherwise bid 1.
        if (priceKindIndex == 0) {
            buyEntrustPrice = fillPriceFallback(askPrice1.stockItem);
            sellEntrustPrice = fillPriceFallback(bidPrice1.stockItem);
            if (positionState == 0) {
                costPriceText.setText("无仓位");
            } else if (positionState == 3) {
                costPriceText.setText(fillPriceFallback(askPrice1.stockItem));
            } else {
                costPriceText.setText(fillPriceFallback(bidPrice1.stockItem));
            }
        } else if (priceKindIndex == 1) {
            // Own side: buy at bid 1 and sell at ask 1, mirrored in the cost text.
            buyEntrustPrice = fillPriceFallback(bidPrice1.stockItem);
            sellEntrustPrice = fillPriceFallback(askPrice1.stockItem);
            if (positionState == 0) {
                costPriceText.setText("无仓位");
            } else if (positionState == 3) {
                costPriceText.setText(fillPriceFallback(bidPrice1.stockItem));
            } else {
                costPriceText.setText(fillPriceFallback(askPrice1.stockItem));
            }
        } else if (priceKindIndex == 2) {
            // Limit kinds use one price for both sides.
            String s = NumConverter.Int2Decimal((float) stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes);
            s = fillPriceFallback(s);
            buyEntrustPrice = s;
            sellEntrustPrice = s;
            if (positionState == 0) {
                costPriceText.setText("无仓位");
            } else {
                costPriceText.setText(fillPriceFallback(s));
            }
        } else if (priceKindIndex == 3) {
            String s = NumConverter.Int2Decimal((float) stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes);
            s = fillPriceFallback(s);
            buyEntrustPrice = s;
            sellEntrustPrice = s;
            if (positionState == 0) {
                costPriceText.setText("无仓位");
            } else {
                costPriceText.setText(fillPriceFallback(s));
            }
        } else if (priceKindIndex == 4) {
            // Latest kind: both sides use the latest price.
            buyEntrustPrice = fillPriceFallback(nowPrice.stockItem);
            sellEntrustPrice = fillPriceFallback(nowPrice.stockItem);
            if (positionState == 0) {
                costPriceText.setText("无仓位");
            } else {
                costPriceText.setText(fillPriceFallback(nowPrice.stockItem));
            }
        }
    }

    private void updateQuote(StockInfo stockInfo) {
        if (getActivity() == null || stockInfo == null)
            return;
        int zrjsjFlag = stockInfo.ZRJSJ;
        StockItemData bidPrice1 = STD.getStockItemByZRJSJPrice(context, stockInfo.buyprice[0], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData bidPrice2 = STD.getStockItemByZRJSJPrice(context, stockInfo.buyprice[1], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData bidPrice3 = STD.getStockItemByZRJSJPrice(context, stockInfo.buyprice[2], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData bidPrice4 = STD.getStockItemByZRJSJPrice(context, stockInfo.buyprice[3], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData bidPrice5 = STD.getStockItemByZRJSJPrice(context, stockInfo.buyprice[4], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData askPrice1 = STD.getStockItemByZRJSJPrice(context, stockInfo.sellprice[0], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData askPrice2 = STD.getStockItemByZRJSJPrice(context, stockInfo.sellprice[1], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData askPrice3 = STD.getStockItemByZRJSJPrice(context, stockInfo.sellprice[2], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData askPrice4 = STD.getStockItemByZRJSJPrice(context, stockInfo.sellprice[3], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData askPrice5 = STD.getStockItemByZRJSJPrice(context, stockInfo.sellprice[4], zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);

        //五档
        fiveDiscs.clear();
        // Volumes go through formatVolume with the quote's VOLUNIT.
        fiveDiscs.add(new FiveDisc("卖5", askPrice5, formatVolume(stockInfo.sellvolume[4], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖4", askPrice4, formatVolume(stockInfo.sellvolume[3], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖3", askPrice3, formatVolume(stockInfo.sellvolume[2], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖2", askPrice2, formatVolume(stockInfo.sellvolume[1], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖1", askPrice1, formatVolume(stockInfo.sellvolume[0], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买1", bidPrice1, formatVolume(stockInfo.buyvolume[0], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买2", bidPrice2, formatVolume(stockInfo.buyvolume[1], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买3", bidPrice3, formatVolume(stockInfo.buyvolume[2], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买4", bidPrice4, formatVolume(stockInfo.buyvolume[3], stockInfo.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买5", bidPrice5, formatVolume(stockInfo.buyvolume[4], stockInfo.VOLUNIT.shortValue())));
        fiveDiscAdapter.replaceData(fiveDiscs);
        //现价
        nowPrice = STD.getStockItemByPrice(context, stockInfo.now, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
        nowPriceText.setText(nowPrice.stockItem);
        nowPriceText.setTextColor(nowPrice.colorId);
        //涨幅
        StockItemData changePercent = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
        changePercentText.setText(changePercent.stockItem + "%");
        changePercentText.setTextColor(changePercent.colorId);

        //涨跌停价
        upPrice = STD.getStockItemByZRJSJPrice(context, stockInfo.upprice, zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        downPrice = STD.getStockItemByZRJSJPrice(context, stockInfo.downprice, zrjsjFlag, stockInfo.priceTimes, stockInfo.priceTimes);
        priceUpText.setText(String.format(getString(R.string.ql_sjwt_price_up), "      " + upPrice.stockItem));
        // The limit strings feed checkEntrustPrice, while upPrice and downPrice feed the
        // quick-price taps and onPriceStep.
        upLimitPrice = upPrice.stockItem;
        priceDownText.setText(String.format(getString(R.string.ql_sjwt_price_down), "      " + downPrice.stockItem));
        downLimitPrice = downPrice.stockItem;
        statusText.setText(STD.getQQStatus(stockInfo.market, stockInfo.status));
    }

    //按单位换算手数，并抹除小数部分
    private String formatVolume(long vol, short unit) {
        // Integer division drops the fraction, so 2550 with unit 100 gives '25'; unit 0 returns
        // the raw volume.
        if (unit != 0) {
            return String.valueOf(vol / unit);
        } else {
            return String.valueOf(vol);
        }
    }

    /**
     * 对手价、挂单价 + -
     *
     * @param vid
     * @param isBid true 卖1价 + -， false 买1价 + -
     */
    private void stepEntrustPrice(int vid, StockInfo stockInfo, boolean isBid) {
        // Works on a copy so the live quote is left untouched.
        if (stockInfo == null) return;
        clearStockInfo(stockInfo);
        // Moves the level-one integer price by one raw unit, mirrors it to the other side, and
        // clamps decrements at 0; increments have no upper clamp here, and checkEntrustPrice
        // checks the limit later.
        if (vid == R.id.ll_price_del) {
            if (isBid) {
                tempStockInfo.sellprice[0]--;
                tempStockInfo.buyprice[0] = tempStockInfo.sellprice[0];
            } else {
                tempStockInfo.buyprice[0]--;
                tempStockInfo.sellprice[0] = tempStockInfo.buyprice[0];
            }
            if (tempStockInfo.sellprice[0] < 0)
                tempStockInfo.sellprice[0] = 0;
            if (tempStockInfo.buyprice[0] < 0)
                tempStockInfo.buyprice[0] = 0;
        } else if (vid == R.id.ll_price_add) {
            if (isBid) {
                tempStockInfo.sellprice[0]++;
                tempStockInfo.buyprice[0] = tempStockInfo.sellprice[0];
            } else {
                tempStockInfo.buyprice[0]++;
                tempStockInfo.sellprice[0] = tempStockInfo.buyprice[0];
            }
        }

        // The stepped value replaces the price text, which priceWatcher then handles.
        if (isBid) {
            StockItemData askPrice1 = STD.getStockItemByZRJSJPrice(context, tempStockInfo.sellprice[0], tempStockInfo.ZRJSJ, tempStockInfo.priceTimes, tempStockInfo.priceTimes);
            priceText.setText(askPrice1.stockItem);
        } else {
            StockItemData bidPrice1 = STD.getStockItemByZRJSJPrice(context, tempStockInfo.buyprice[0], tempStockInfo.ZRJSJ, tempStockInfo.priceTimes, tempStockInfo.priceTimes);
            priceText.setText(bidPrice1.stockItem);
        }
        updateEntrustPrices(tempStockInfo);
    }

    private StockInfo tempStockInfo;

    // 复制价格相关字段到临时行情
    private void clearStockInfo(StockInfo stockInfo) {
        // Only the fields read by stepEntrustPrice and updateEntrustPrices are copied.
        tempStockInfo = new StockInfo();
        tempStockInfo.ZRJSJ = stockInfo.ZRJSJ;
        tempStockInfo.priceTimes = stockInfo.priceTimes;
        tempStockInfo.now = stockInfo.now;
        tempStockInfo.sellprice[0] = stockInfo.sellprice[0];
        tempStockInfo.buyprice[0] = stockInfo.buyprice[0];
        tempStockInfo.upprice = stockInfo.upprice;
        tempStockInfo.downprice = stockInfo.downprice;
    }

    // 价格无效时用现价或昨结算价代替
    private String fillPriceFallback(String price) {
        // Applies only when priceType equals one of the four labels exactly and the price is not a
        // positive number; for example '- - - -' under 对手价 becomes the latest price. Without a
        // quote the input is returned unchanged.
        if ((!StringUtils.isNumeric(price) || Double.valueOf(price) <= 0) && !StringUtils.isEmpty(priceType) &&
                (TextUtils.equals("对手价", priceType)
                        || TextUtils.equals("涨停价", priceType)
                        || TextUtils.equals("挂单价", priceType)
                        || TextUtils.equals("跌停价", priceType))) {

            if (stockInfo != null) {
                if (stockInfo.now > 0) {
                    price = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                } else {
                    price = NumConverter.Int2Decimal((float) stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                }
            }
        }
        return price;
    }

    //当前动作监听
    private final View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.relatevie_close) {
                // Close clears CombinationPositionsFragment.needRefresh before finishing the
                // activity.
                CombinationPositionsFragment.needRefresh = false;
                getActivity().finish();
            } else if (id == R.id.tv_price) {
                // The keyboard is hidden and the cursor removed before the popup opens.
                hideKeyboard();
                handEdit.setCursorVisible(false);
                priceText.setSelected(true);
                //顺序不能改否则如果hide在后面会立马onDismiss
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
                // Falls back to priceTimes 1 and market 0 while no quote has arrived.
                popupWindow = new PricePoupWindow(getActivity(),
                        priceType,
                        manualPriceFlag,
                        stockInfo == null ? 1 : stockInfo.priceTimes,
                        stockInfo == null ? 0 : stockInfo.market, false);
                popupWindow.setPriceClickListener(kbPriceListener);
                popupWindow.showAtBottom(rootView.findViewById(R.id.ll_main));
                // Dismissal clears the selection and the padding and drops the reference.
                popupWindow.setOnDismissListener(() -> {
                    priceText.setSelected(false);
                    rootView.findViewById(R.id.ll_main).setPadding(0, 0, 0, 0);
                    popupWindow = null;
                });

                // Markets 2 and 19 get 255 dp of bottom padding, the others 215 dp, to keep the
                // form above the popup.
                if (stockInfo != null && (stockInfo.market == 2 || stockInfo.market == 19)) {
                    rootView.findViewById(R.id.ll_main).setPadding(0, 0, 0, (int) DensityUtils.dp2px(context, 255.0F));
                } else {
                    rootView.findViewById(R.id.ll_main).setPadding(0, 0, 0, (int) DensityUtils.dp2px(context, 215.0F));
                }
            } else if (id == R.id.line_buyping && checkHandInput()) { // 买入平仓
                // Reached only after checkHandInput has parsed a quantity.
                showOrderConfirm(3);
            }
        }

    };

    /**
     * 手数 + -
     */
    private View.OnClickListener handClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText focusEdit = handEdit;
            String value = focusEdit.getText().toString().trim();
            // Empty input counts as 0, so a tap on + gives one step.
            if (TextUtils.isEmpty(value))
                value = "0";
            try {
                entrustNum = (int) Double.parseDouble(value);
            } catch (Exception ex) {
                return;
            }
            int handStep = getHandStep();
            int id = v.getId();
            if (id == R.id.ll_hand_del) {
                // A decrease is ignored at 1 or when it would fall below 1: 3 with step 5 stays 3.
                if (entrustNum == 1 || entrustNum - handStep < 1)
                    return;
                entrustNum -= handStep;
            } else if (id == R.id.ll_hand_add) {
                entrustNum += handStep;
            }
            focusEdit.setText(String.valueOf(entrustNum));
            // Keeps the cursor at the end of the new text.
            handEdit.setSelection(handEdit.getText().length());
        }
    };

    /**
     * 委托价格 + -
     */
    private final View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPriceStep(v.getId());
        }
    };

    /**
     * FOK
     */
    private final CompoundButton.OnCheckedChangeListener fokCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only for numbers and the four label kinds; for the others the checkbox is
            // hidden.
            if (priceEditable) {
                fokFlag = isChecked ? 1 : 0;
                String curPrice = priceText.getText().toString().trim();
                String manualPrice = curPrice;
                // Labels gain or lose an 'F' suffix, which priceWatcher reads back as the FOK
                // flag; a numeric price keeps its text.
                if (curPrice.contains("对手价")) {
                    manualPrice = isChecked ? "对手价F" : "对手价";
                } else if (curPrice.contains("挂单价")) {
                    manualPrice = isChecked ? "挂单价F" : "挂单价";
                } else if (curPrice.contains("涨停价")) {
                    manualPrice = isChecked ? "涨停价F" : "涨停价";
                } else if (curPrice.contains("跌停价")) {
                    manualPrice = isChecked ? "跌停价F" : "跌停价";
                }
                // The text is rewritten only after quote data has loaded.
                if (priceLoaded) {
                    priceText.setText(manualPrice);
                }
            }
        }
    };

    /**
     * 委托价格文本变化，确定价格类别和买卖委托价
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            L.d(TAG, "afterTextChanged s--->" + editable.toString());
            // Each change starts from no FOK, no manual flag and index -1, then sets only what the
            // text calls for.
            manualPriceFlag = false;
            priceFlags.manualPrice = false;
            priceEditable = false;
            priceKindIndex = -1;
            fokFlag = 0;
            String text = editable.toString();
            entrustPrice = text;
            priceType = text;
            String buyPrice;
            String sellPrice;
            String costPrice;
            // A number is a manual limit price: code 1, or 5 with FOK checked, and all three
            // prices equal the text.
            if (StringUtils.isNumeric(editable.toString())) {
                manualPriceFlag = true;
                priceEditable = true;
                priceFlags.manualPrice = true;
                priceTypeCode = 1;
                if (fokCheckBox.isChecked()) {
                    fokFlag = 1;
                    priceTypeCode = 5;
                }
                buyPrice = text;
                sellPrice = text;
                costPrice = text;
            } else if (text.contains("对手价")) {
                // Counterparty: code 1, buying at ask 1 and selling at bid 1, or placeholders
                // while no quote exists.
                priceEditable = true;
                priceKindIndex = 0;
                priceTypeCode = 1;
                buyPrice = stockInfo == null ? "- - - -"
                        : NumConverter.Int2Decimal(stockInfo.sellprice[0], stockInfo.priceTimes, stockInfo.priceTimes);
                sellPrice = stockInfo == null ? "- - - -"
                        : NumConverter.Int2Decimal(stockInfo.buyprice[0], stockInfo.priceTimes, stockInfo.priceTimes);
                // positionState 3 shows the buy price as cost and 4 the sell price; other states
                // show the label.
                if (positionState == 3) {
                    costPrice = buyPrice;
                } else if (positionState == 4) {
                    costPrice = sellPrice;
                } else {
                    costPrice = text;
                }
            } else if (text.contains("挂单价")) {
                // Own side: code 2, buying at bid 1 and selling at ask 1.
                priceEditable = true;
                priceKindIndex = 1;
                priceTypeCode = 2;
                buyPrice = stockInfo == null ? "- - - -"
                        : NumConverter.Int2Decimal(stockInfo.buyprice[0], stockInfo.priceTimes, stockInfo.priceTimes);
                sellPrice = stockInfo == null ? "- - - -"
                        : NumConverter.Int2Decimal(stockInfo.sellprice[0], stockInfo.priceTimes, stockInfo.priceTimes);
                if (positionState == 3) {
                    costPrice = buyPrice;
                } else if (positionState == 4) {
                    costPrice = sellPrice;
                } else {
                    costPrice = text;
                }
            } else {
                if (text.contains("涨停价")) {
                    priceEditable = true;
                    priceKindIndex = 2;
                    priceTypeCode = 3;
                    buyPrice = stockInfo != null
                            ? NumConverter.Int2Decimal(stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes)
                            : "- - - -";
                } else if (text.contains("跌停价")) {
                    priceEditable = true;
                    priceKindIndex = 3;
                    priceTypeCode = 4;
                    buyPrice = stockInfo != null
                            ? NumConverter.Int2Decimal(stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes)
                            : "- - - -";
                } else {
                    // Named market types set their own codes and carry the label as their price;
                    // any other text keeps the previous priceTypeCode.
                    if (TextUtils.equals(text, "市价转限")) {
                        priceTypeCode = 6;
                    } else if (TextUtils.equals(text, "市价FOK")) {
                        priceTypeCode = 8;
                    } else if (TextUtils.equals(text, "市价IOC")) {
                        priceTypeCode = 7;
                    } else if (TextUtils.equals(text, "对方最优价")) {
                        priceTypeCode = 20;
                    } else if (TextUtils.equals(text, "本方最优价")) {
                        priceTypeCode = 21;
                    } else if (TextUtils.equals(text, "即时成交剩余撤销")) {
                        priceTypeCode = 22;
                    } else if (TextUtils.equals(text, "五档即成剩撤")) {
                        priceTypeCode = 23;
                    } else if (TextUtils.equals(text, "全额成交或撤销")) {
                        priceTypeCode = 24;
                    }
                    buyPrice = text;
                }
                sellPrice = buyPrice;
                costPrice = buyPrice;
            }
            fokCheckBox.setVisibility(priceEditable ? View.VISIBLE : View.INVISIBLE);
            // For label kinds an 'F' in the text sets FOK and code 5; named market types never
            // reach this because priceEditable is false, so 市价FOK keeps code 8.
            if (priceEditable && !manualPriceFlag) {
                int fok = text.contains("F") ? 1 : 0;
                fokCheckBox.setChecked(fok != 0);
                fokFlag = fok;
                if (fok != 0) {
                    priceTypeCode = 5;
                }
            }
            // The side prices and the cost text pass through fillPriceFallback.
            buyEntrustPrice = fillPriceFallback(buyPrice);
            sellEntrustPrice = fillPriceFallback(sellPrice);
            if (positionState == 0) {
                costPriceText.setText("无仓位");
            } else {
                costPriceText.setText(fillPriceFallback(costPrice));
            }
            // Codes above 5 mark a conditional order.
            priceFlags.conditionOrder = isCondOrder(priceTypeCode);
            // An open popup is refreshed to match the new text.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.restoreState(text, manualPriceFlag,
                        stockInfo != null ? stockInfo.priceTimes : 1,
                        stockInfo != null ? stockInfo.market : 0);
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

    private View.OnClickListener quickPriceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Taps on the latest price, the up limit or the down limit copy that displayed price
            // into the price text, when one has loaded.
            if (id == R.id.ll_price_now) {
                if (nowPrice != null && !TextUtils.isEmpty(nowPrice.stockItem)) {
                    priceText.setText(nowPrice.stockItem);
                }
            } else if (id == R.id.tv_price_up) {
                if (upPrice != null && !TextUtils.isEmpty(upPrice.stockItem)) {
                    priceText.setText(upPrice.stockItem);
                }
            } else if (id == R.id.tv_price_down) {
                if (downPrice != null && !TextUtils.isEmpty(downPrice.stockItem)) {
                    priceText.setText(downPrice.stockItem);
                }
            }
            // FOK is cleared after every quick pick.
            fokCheckBox.setChecked(false);
        }
    };

    /**
     * Flags written by dispatchMessage and priceWatcher: whether the last push changed key prices,
     * whether priceTypeCode is conditional, and whether the price was typed.
     */
    private class OrderFlags {
        private boolean priceChanged;
        private boolean conditionOrder;
        private boolean manualPrice;
    }

    /**
     * Codes 6 and above count as conditional; 5, the FOK code, does not.
     */
    private boolean isCondOrder(int jglb) {
        return jglb > 5;
    }

    /**
     * Snapshot of five integer prices compared between quote pushes; equals and hashCode use the
     * same five fields.
     */
    private class KindPrice {
        public int upPrice;
        public int downPrice;
        public int nowPrice;

        private int sellPrice;
        private int buyPrice;

        /**
         * An empty snapshot holds zeros, so the first push with any nonzero price counts as a
         * change.
         */
        public KindPrice() {
        }

        public KindPrice(int upPrice, int downPrice, int nowPrice, int sellPrice, int buyPrice) {
            this.upPrice = upPrice;
            this.downPrice = downPrice;
            this.nowPrice = nowPrice;
            this.sellPrice = sellPrice;
            this.buyPrice = buyPrice;
        }

        public void copyFrom(KindPrice rhs) {
            upPrice = rhs.upPrice;
            downPrice = rhs.downPrice;
            nowPrice = rhs.nowPrice;
            sellPrice = rhs.sellPrice;
            buyPrice = rhs.buyPrice;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof KindPrice) {
                KindPrice rhs = (KindPrice) o;
                return rhs.upPrice == upPrice
                        && rhs.buyPrice == buyPrice
                        && rhs.downPrice == downPrice
                        && rhs.nowPrice == nowPrice
                        && rhs.sellPrice == sellPrice;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(upPrice, downPrice, nowPrice, sellPrice, buyPrice);
        }
    }

    /**
     * Popup keys write the price text, or step it exactly like the on-screen buttons.
     */
    private PricePoupWindow.KbPriceClickListener kbPriceListener = new PricePoupWindow.KbPriceClickListener() {
        @Override
        public void onPriceChanged(String price) {
            priceText.setText(price);
        }

        @Override
        public void onStepRequested(boolean isAdd) {
            if (isAdd) {
                onPriceStep(R.id.ll_price_add);
            } else {
                onPriceStep(R.id.ll_price_del);
            }
        }
    };


    /**
     * Optional extra line appended once to the confirmation list.
     */
    private String extraContent;

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Code 6 runs onResume directly, reloading the contract and the price type.
        if (event.getCode() == 6) {
            onResume();
        }
    }

    /**
     * Base for checkKindPriceChanged, updated in place on each change.
     */
    private KindPrice lastKindPrice = new KindPrice();
    private OrderFlags priceFlags = new OrderFlags();

    /**
     * Never intercepts while the price popup is shown; otherwise returns the caller's decision.
     */
    public boolean interceptTouch(MotionEvent ev,Boolean intercept){
        if (popupWindow!=null&&popupWindow.isShowing()){
            return false;
        }
        return intercept;
    }

    private OrderConfirmDialog.OrderConfirmListerner orderConfirmListerner = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            // Confirming in the dialog sends the order.
            submitOrder();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a ladder row copies its price; an empty row writes the placeholder, which
            // priceWatcher treats as an unknown label.
            if (fiveDiscs == null || fiveDiscs.size() == 0) return;
            FiveDisc fiveDisc = fiveDiscs.get(position);
            String price = fiveDisc.price == null ? "- - - -" : fiveDisc.price.stockItem;
            priceText.setText(price);
        }
    };
}
