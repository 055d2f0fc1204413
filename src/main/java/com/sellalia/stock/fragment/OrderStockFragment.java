/*
 * Runs the stock order-entry screen for one trade direction, which is fixed by the isPurchase
 * argument. The user picks a security by typing a code, from the cached last choice, or from a
 * search list, then sees its five-level book and limit prices, chooses a price type, price and
 * quantity, and submits through a confirmation dialog. Replies from the shared quote and trade
 * connections arrive on mainHandler or as ResponseEvents and all pass through dispatchMessage,
 * which branches on what, arg1 and arg2. The app-wide flag app.isMarket is set by selectPriceType
 * and decides whether the typed price or a price-type code is sent. loadStock is the common
 * refresh entry for resume, visibility, reconnection and host refresh callbacks.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.common.bean.StockWTJGType;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq45Presenter;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.activity.ProtectPriceActivity;
import com.sellalia.stock.adapter.ResetTradeAdapter;
import com.sellalia.stock.views.BottomScrollPickerView;
import com.sellalia.stock.views.PoupWindowPriceNew;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.LongziUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.PriceTypeUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockTypeUtil;
import com.sellalia.utils.TradeUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票委托页面
 */
public class OrderStockFragment extends BaseFragment implements View.OnClickListener, SubMainActivity.OnOrderRefreshListener, PoupWindowPriceNew.PriceTypeClickLisener, OrderActivity.RefreshListener,IHq45View {
    private static final String TAG = OrderStockFragment.class.getSimpleName();
    /**
     * Code, name and market of the selected security. They come from the cached choice or from
     * each page -3 quote reply, and market picks the shareholder account in the account text,
     * requestMaxQty and submitOrder.
     */
    private String stockName = "";
    private String stockCode = "";
    private byte market = 1;
    //查询委托列表页的刷新标志
    public boolean needRefresh = true;
    public boolean orderFlag;
    //持仓点选后：是否自选、价格是否已初始化
    public boolean isZxStock;
    public boolean priceInited;
    /**
     * Step used by the plus and minus buttons for both the price and the protect price.
     * updatePriceFields sets it to 10^-priceTimes, for example 0.01 when priceTimes is 2, unless a
     * step-price rule supplies its own step.
     */
    private Double priceStep = 0.01;
    /**
     * Gates the case 101 quote pushes in dispatchMessage. resetPanel clears it, so pushes are
     * dropped until applyMustNum sets it again after a quantity result.
     */
    private boolean canRequest = true;
    /**
     * Starts with three decimals. updatePriceFields rebuilds it with as many decimals as the
     * quote's priceTimes.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.000");
    //最大可交易数
    public int availableQty = -1;
    /**
     * Filled across three replies: questions on arg1 36, then four answers per question on arg1
     * 37, then the list is passed whole to RiskCheckActivity on arg1 39.
     */
    private final List<RiskCheckData> riskItems = new ArrayList<>();
    public boolean isPurchase = true;//购买:true；卖出:false
    /**
     * Set just before ProtectPriceActivity starts. While it is set, onResume skips loadStock, so
     * returning from that page does not reload the quote and reset the price type. resetPriceType
     * clears it.
     */
    private boolean protectPriceOpened = false;
    private QuickAdapter<StockInfo> stockAdapter = null;
    /**
     * Becomes true only when the user touches the code box. codeTextWatcher searches only while it
     * is set, so the code's own setText calls never start a code search.
     */
    private boolean codeInputTouched = false;
    View.OnFocusChangeListener codeFocusListener;
    //键盘高度
    private int rootHeight = 0;
    private int keyboardHeight = 0;
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Tracked with keyboardHeight so that setContractText does not overwrite the code box while
     * the user is typing in it.
     */
    private boolean codeEditFocused = false;
    private List<SingleBuySellInfo> buySellList = new ArrayList<>();
    /**
     * Status character for the current security class, taken from hq45 pushes. showOrderConfirm
     * copies it onto stockInfo for market 2 before asking LongziUtil for the bidding stage.
     */
    private char hqStatus = '0';
    //获取选择证券
    private StockInfo stockInfo;
    private PositionInfo positionInfo;
    //选择了什么价格类别
    private StockWTJGType selectedPriceType;
    private List<StockWTJGType> priceTypes;
    private TextView priceTypeView;

    /**
     * Step-price rule for the current market and class. When present it overrides priceStep and
     * the zqType sent with orders, and book prices are copied into the price box without
     * reformatting.
     */
    private StockStepPriceBean stepPriceBean;
    //取涨停价和跌停价
    private StockItemData upLimitItem;
    private StockItemData downLimitItem;
    //账户
    private TextView gdzhView;
    /**
     * Shareholder account chosen in the confirmation dialog. submitOrder prefers it over the
     * market's main account, then clears both fields, so the choice covers one order only.
     */
    private boolean changeAccountSelected;
    private AccountInfo.StockHolderInfo selectedStockHolder;

    private LinearLayout operLayout;//正常操作显示布局
    private LinearLayout codeTableLayout;//code列表

    private TextView upLimitView;
    private TextView downLimitView;
    private EditText contractEdit;
    private TextView priceSubView;
    private TextView priceAddView;
    private EditText priceEdit;

    private ListView buyListView;
    private QuickAdapter<SingleBuySellInfo> buySellAdapter;

    private RelativeLayout priceTypeLayout;
    private RelativeLayout priceSubLayout;
    private TextView priceSubUnitView;
    private RelativeLayout priceAddLayout;
    private TextView priceAddUnitView;
    private LinearLayout protectPriceLayout;
    private RelativeLayout protectSubLayout;
    private TextView protectSubView;
    private TextView protectSubUnitView;
    private EditText protectPriceEdit;
    private RelativeLayout protectAddLayout;
    private TextView protectAddView;
    private TextView protectAddUnitView;
    private RelativeLayout protectTypeLayout;
    private TextView protectTypeView;
    private RelativeLayout numSubLayout;
    private TextView numSubView;
    private TextView numSubUnitView;
    private RelativeLayout numAddLayout;
    private TextView numAddView;
    private TextView numAddUnitView;
    public EditText maxHintEdit;
    public TextView tipNumView;
    private EditText numEdit;
    public TextView num1View;
    public TextView num2View;
    public TextView num3View;
    public TextView num4View;
    private Button buyButton;

    //子列表布局
    private SubPositionFragmentNew subPositionFragment;

    private Hq45Presenter hq45Presenter;

    //报单交易
    private Double selectedPrice;
    private final AdapterView.OnItemClickListener stockItemClickListener;
    private final OrderConfirmDialog.OrderConfirmListerner confirmListener;
    private AdapterView.OnItemClickListener buySellItemClickListener;
    private final TextWatcher codeTextWatcher;
    /**
     * Last order built by submitOrder. The warning, signing and notice dialogs, and case 102 in
     * dispatchMessage, resend this same object together with priceValue.
     */
    private OrderBean orderBean;
    /**
     * Price-type code sent with the order: "0" for limit orders, otherwise
     * selectedPriceType.value.
     */
    private String priceValue = "0";
    /**
     * Read from the login section in initView. When it equals 52, a list selection goes through
     * sendWarningFor instead of loading the stock directly.
     */
    private int qsdm;
    /**
     * Set from field 1854 of the arg2 6 reply, then reused by the follow-up questionnaire queries
     * and passed on to RiskCheckActivity.
     */
    private String protocalIndex;
    private MIniFile tradeCfg;

    /**
     * Builds only the listener objects. None of them touches a view until its callback fires, and
     * initData and bindListeners attach them later.
     */
    public OrderStockFragment() {
        confirmListener = this::submitOrder;
        // onResume registers this listener and onPause removes it. The first pass stores the full
        // height. A later smaller height means the keyboard is open: with 1920 stored and 1100
        // visible, keyboardHeight becomes 820. Getting the stored height back means the keyboard
        // closed, so focus and the touch flag are cleared.
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int rootHeight = r.height();
                if (OrderStockFragment.this.rootHeight == 0) {
                    OrderStockFragment.this.rootHeight = rootHeight;
                } else if (OrderStockFragment.this.rootHeight != rootHeight) {
                    keyboardHeight = OrderStockFragment.this.rootHeight - rootHeight;
                    System.out.println("SoftKeyboard height = " + keyboardHeight);
                } else {
                    keyboardHeight = 0;
                    clearInputFocus();
                }
            }
        };
        codeFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                codeEditFocused = hasFocus;
            }
        };

        codeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text typed by the user starts a search, and an empty box is ignored. The
                // matching list is shown when a StockListData reply arrives.
                if (codeInputTouched) {
                    if (TextUtils.isEmpty(s.toString())) {
                        return;
                    }
                    if (app.mHqNet != null) {
                        // The handler is set before each request so that the reply reaches this
                        // fragment's mainHandler.
                        app.mHqNet.setHandler(mainHandler);
                        HqNetProcess.requestCodeMarket(app.mHqNet, s.toString(), SM_Define.BASE_TYPES);
                    }
                }
            }
        };
        stockItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The flag is cleared before setText so that writing the chosen code and name
                    // does not start a new search.
                    codeInputTouched = false;
                    operLayout.setVisibility(View.VISIBLE);
                    codeTableLayout.setVisibility(View.GONE);

                    StockInfo info = stockAdapter.getItem(position);
                    String stockCode = info.zqdm;
                    byte market = info.market;

                    clearInputFocus();
                    contractEdit.setText(stockCode + " " + info.zqmc);
                    // With qsdm 52 the choice first goes to sendWarningFor. The stock is then
                    // loaded from the code and market carried by the arg1 19 trade reply.
                    if (qsdm == 52) {
                        sendWarningFor(stockCode, market);
                    } else {
                        loadStock(stockCode, market);
                        clearNumEdit();
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        };
    }

    //初始化子列表
    private void initChildFragment() {
        // Adds the child position list into fl_query and reuses the instance if one already
        // exists. commitAllowingStateLoss lets the add go ahead even after the host has saved its
        // state.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putInt("sub_child_type", 100);
        args.putString("hyname", stockName);
        if (subPositionFragment == null) {
            subPositionFragment = SubPositionFragmentNew.newInstance(this, args, market);
        }
        fragmentTransaction.add(R.id.fl_query, subPositionFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void refreshPositions() {
        if (subPositionFragment != null) {
            subPositionFragment.queryPositions();
        }
    }

    //读取本地缓存的上次选择的股票
    private void loadCachedStock() {
        // Restores the JSON that the page -3 reply stores under "hyinfo". With nothing cached,
        // code, name and market keep their current values.
        String stockJson = app.spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(stockJson)) {
            ZxStockInfo info = new Gson().fromJson(stockJson, ZxStockInfo.class);
            stockName = info.name;
            stockCode = info.zqdm;
            market = info.market;
            setContractText(stockCode + " " + stockName.trim());
        }
    }

    /**
     * Refills and returns the same list object each time; with no stockInfo the previous contents
     * come back unchanged. Limit (-01) always comes first, and the boolean marks market types.
     * Markets 1 and 43 or Beijing stocks get -02 only for KCB, 01 and 02 only for longzi, KCB or
     * Beijing stocks, and always 04 and 06. Markets 2 and 45 get -02 for CYB, then 01, 02, 04, 03
     * and 05. Any other market offers limit only.
     */
    private List<StockWTJGType> buildPriceTypes() {
        if (priceTypes == null) priceTypes = new ArrayList<>();
        if (stockInfo == null) return priceTypes;
        priceTypes.clear();
        priceTypes.add(new StockWTJGType("限价", "-01", false));
        //上海、北京交易所的A股
        if (stockInfo.market == 1
                || HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)
                || stockInfo.market == 43) {
            if (isLongziStock() || KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)
                    || HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)) {
                if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb))
                    priceTypes.add(new StockWTJGType("盘后定价", "-02", false));
                priceTypes.add(new StockWTJGType("对手方最优价格", "01", true));
                priceTypes.add(new StockWTJGType("本方最优价格", "02", true));
            }
            priceTypes.add(new StockWTJGType("最优五档即时成交剩余撤销", "04", true));
            priceTypes.add(new StockWTJGType("最优五档即时成交剩余转限价", "06", true));
            //深圳的A股
        } else if (stockInfo.market == 2 || stockInfo.market == 45) {
            if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb))
                priceTypes.add(new StockWTJGType("盘后定价", "-02", false));
            priceTypes.add(new StockWTJGType("对手方最优价格", "01", true));
            priceTypes.add(new StockWTJGType("本方最优价格", "02", true));
            priceTypes.add(new StockWTJGType("最优五档即时成交剩余撤销", "04", true));
            priceTypes.add(new StockWTJGType("即时成交剩余撤销(FAK)", "03", true));
            priceTypes.add(new StockWTJGType("全额成交或撤销委托(FOK)", "05", true));
        }
        return priceTypes;
    }

    private void initBuySellList() {
        // Each row shows the key, a price in the colour the item carries, and a volume. A value2
        // of "0" is shown as ---- in white. The divider appears only under the row at position 4,
        // the fifth row.
        buySellAdapter = new QuickAdapter<SingleBuySellInfo>(context, R.layout.ql_item_subject_lst_new, buySellList) {
            @Override
            public void convert(BaseAdapterHelper helper, SingleBuySellInfo item) {
                helper.setText(R.id.tv_item_sub_sell, item.key);
                TextView kmView = (TextView) helper.getView(R.id.tv_item_sub_num);
                kmView.setText(item.value == null ? "" : item.value.stockItem);
                if (item.value != null) kmView.setTextColor(item.value.colorId);
                TextView djView = (TextView) helper.getView(R.id.tv_item_sub_dj);
                if ("0".equals(item.value2)) {
                    helper.setText(R.id.tv_item_sub_dj, "----");
                    djView.setTextColor(Color.WHITE);
                } else if (!TextUtils.isEmpty(item.value2)) {
                    helper.setText(R.id.tv_item_sub_dj, item.value2);
                    djView.setTextColor(OrderStockFragment.this.context.getResources().getColor(R.color.text_blue_1));
                }
                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        buyListView.setAdapter(buySellAdapter);
        // Tapping a row switches to limit type, copies that price into the box, stores it as
        // selectedPrice and re-queries the maximum quantity. Rows with no value, or showing "- - -
        // -", are ignored.
        buySellItemClickListener = (parent, view, position, id) -> {
            if (buySellList.get(position).value == null) return;
            if (buySellList.get(position).value.stockItem.equals("- - - -")) return;
            selectLimitPrice();
            // With a step-price rule the book text is used as shown; otherwise it is reparsed and
            // formatted with priceFormat.
            if (stepPriceBean != null) {
                priceEdit.setText(buySellList.get(position).value.stockItem);
            } else {
                priceEdit.setText(priceFormat.format(NumberUtil.parseDouble(buySellList.get(position).value.stockItem)));
            }
            selectedPrice = NumberUtil.parseDouble(buySellList.get(position).value.stockItem);
            requestMaxQty();
        };
        buyListView.setOnItemClickListener(buySellItemClickListener);
    }

    private void initStockList() {
        ListView stockList = rootView.findViewById(R.id.lv_code);
        stockAdapter = new QuickAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(BaseAdapterHelper helper, StockInfo item) {
                helper.setText(R.id.tv_code, item.zqdm);
                helper.setText(R.id.tv_name, item.zqmc);

                String market = String.valueOf(item.market);
                // Markets 1, 43 and 18 are labelled Shanghai, and 2, 19 and 45 Shenzhen. Any other
                // market shows its number.
                if (item.market == 1 || item.market == 43 || item.market == 18) {
                    market = "上海";
                } else if (item.market == 2 || item.market == 19 || item.market == 45) {
                    market = "深圳";
                }
                helper.setText(R.id.tv_market, market);
            }
        };
        stockList.setAdapter(stockAdapter);
        stockList.setOnItemClickListener(stockItemClickListener);
    }

    //读取持仓列表的列配置
    private void loadPositionColumns() {
        // Reads the column count "cn" from the position-list section. For each entry c1 to cN it
        // takes comma field 3 and parses colon part 1 of that field as the column id.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        int columnCount = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 0);
        int[] columnIds = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            String raw = tradeCfg.ReadString("tra_股票持仓列表", "c" + (i + 1), "");
            String part3 = STD.getValue(raw, 3, ',');
            columnIds[i] = STD.getValueInt(part3, 1, ':');
        }
    }

    /**
     * Only market 1 qualifies, and only while the config enables longzi. stockInfo must be
     * non-null before calling this.
     */
    private boolean isLongziStock() {
        return stockInfo.market == 1 && app.mConfigInfo.isLongziEnabled();
    }

    private void updateAccountText() {
        String account = KcbCybUtil.market2Name(market) + app.gpAccountInfo.getMainAccount(market);
        // An account made only of spaces, for example when neither a market name nor an account is
        // found, is shown as empty.
        if (TextUtils.isEmpty(account.trim())) {//只有空格时不显示
            account = "";
        }
        gdzhView.setText(account);
    }

    private void unsubscribeHq45() {
        // Only market 2 securities are unsubscribed from hq45, the same market whose status
        // showOrderConfirm copies from hqStatus.
        if (stockInfo != null && stockInfo.market == 2) {
            hq45Presenter.unsubscribe();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateTradeButtons() {
        // Market types hide the plus and minus buttons, lock the price box and switch it to the
        // rounded background. The red or blue colour follows the trade direction.
        boolean isSJ = selectedPriceType != null && selectedPriceType.isSJ;
        priceSubLayout.setVisibility(isSJ ? View.GONE : View.VISIBLE);
        priceAddLayout.setVisibility(isSJ ? View.GONE : View.VISIBLE);
        setPriceEnabled(!isSJ);
        if (isPurchase) {
            priceEdit.setBackground(getResources().getDrawable(isSJ ? R.drawable.bg_rectangle_red_circle : R.drawable.bg_rectangle_red));
        } else {
            priceEdit.setBackground(getResources().getDrawable(isSJ ? R.drawable.bg_rectangle_blue_circle : R.drawable.bg_rectangle_blue));
        }
    }

    /**
     * Clears price, limit labels and quantity, then shows ResetTradeAdapter placeholder rows with
     * clicks switched off. updateBuySellList restores the real adapter and listener on the next
     * quote. Clearing canRequest drops case 101 pushes until a quantity result arrives.
     */
    void resetPanel() {
        priceEdit.setText("");
        upLimitView.setText("涨停:");
        downLimitView.setText("跌停:");
        clearNumEdit();
        numEdit.setHint("");
        canRequest = false;
        //初始化盘口为----
        ResetTradeAdapter resetTradeAdapter = new ResetTradeAdapter(getActivity());
        buyListView.setAdapter(resetTradeAdapter);
        buyListView.setOnItemClickListener(null);
    }

    /**
     * Each page -3 quote calls this, so a newly loaded stock always starts as a limit order with
     * the protect price hidden.
     */
    private void resetPriceType() {
        protectPriceLayout.setVisibility(View.GONE);
        priceTypeView.setText("限价");
        selectedPriceType = new StockWTJGType("限价", "-01", false);
        updateTradeButtons();
        // 重置保护价状态
        protectPriceOpened = false;
    }

    //委托的确定
    private void submitOrder() {
        // Runs from the confirm button of OrderConfirmDialog. Nothing is sent while
        // app.mTradegpNet is null. Each of the required price, account, fund account and code
        // checks stops with a toast.
        if (app.mTradegpNet != null) {
            if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
                Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
                return;
            }
            String accOfMarket = app.gpAccountInfo.getMainAccount(market);
            // An account picked in the confirmation dialog replaces the market's main account.
            if (changeAccountSelected && selectedStockHolder != null) {
                accOfMarket = selectedStockHolder.gdzh;
            }
            L.e(TAG, "send_146_27: 测试的股东账号" + accOfMarket);
            if (TextUtils.isEmpty(accOfMarket)) {
                Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(stockCode)) {
                Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
                return;
            }

            app.mTradegpNet.setHandler(mainHandler);
            orderBean = new OrderBean();
            orderBean.gdzh = accOfMarket; // 股东帐户
            orderBean.market = market; // 交易市场
            // Markets 43 and 45 are sent as 1 and 2, the same mapping requestMaxQty uses.
            if (orderBean.market == 43)
                orderBean.market = 1;
            else if (orderBean.market == 45)
                orderBean.market = 2;
            orderBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH; // 资金账户
            orderBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord; // 交易密码

            orderBean.hydm = stockCode; // 证券代码
            //委托数量
            if (TextUtils.isEmpty(numEdit.getText().toString().trim())) {
                // An empty quantity box falls back to availableQty.
                orderBean.wtNum = availableQty; // 委托数量
            } else {
                orderBean.wtNum = Integer.parseInt(numEdit.getText().toString().trim());
            }
            //委托方式，价格类别
            if (app.isMarket) {
                if (!StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
                    orderBean.wtPrice = priceEdit.getText().toString().trim(); // 委托价格，限价发送
                    priceValue = "0";
                }
            } else {//市价时，取市价类别的值，委托价格根据市场判断
                orderBean.wtPrice = "0";
                priceValue = selectedPriceType.value;
                if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)
                        || HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)) {
                    orderBean.wtPrice = protectPriceEdit.getText().toString();
                } else if (isLongziStock()) {
                    orderBean.wtPrice = protectPriceEdit.getText().toString();
                }
            }
            orderBean.mmlb = KcbCybUtil.getBSType(isPurchase, PriceTypeUtils.isPanHouDingJia(selectedPriceType.value)); // 买入
            // zqType starts as the security class, becomes 32 for KCB or 34 for CYB, is then
            // passed through getStockTypeNHG, and a step-price rule replaces all of that when one
            // exists.
            orderBean.zqType = stockInfo.zqlb;//证券类别
            if (KcbCybUtil.isKCB(stockInfo.market, (byte) orderBean.zqType)) {
                orderBean.zqType = 32;//科创板
            } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                orderBean.zqType = 34;//创业板
            }
            orderBean.zqType = StockTypeUtil.getStockTypeNHG(stockInfo.market, stockInfo.zqlb, orderBean.zqType);
            if (stepPriceBean != null) {
                orderBean.zqType = stepPriceBean.stockType;
            }
            L.e("买入下单：", priceValue + "");
            L.e("  bean.wtPrice ：", orderBean.wtPrice + "");
            //查询股东账号的可用功能
            List<AccountInfo.FunctionInfo> gpFunctionList = app.gpAccountInfo.gpFunctionList;
            // 0x0300 parses to 768. If gpSdxEnable is on and a function entry with that id lists
            // this mmlb, the order is sent through sendCancelOrder. If no entry matches, the list
            // is empty or the feature is off, sendBuyOrder is used instead. isHit stops the buy
            // send from following a matched send.
            int intFuncID = Integer.parseInt("0300", 16);
            if (app.gpSdxEnable) {
                if (gpFunctionList.size() > 0) {
                    boolean isHit = false;
                    for (int i = 0; i < gpFunctionList.size(); i++) {
                        if (intFuncID == gpFunctionList.get(i).intFuncID) {
                            int[] bsTypes = gpFunctionList.get(i).bstypes;
                            for (int type : bsTypes) {
                                if (type == orderBean.mmlb) {
                                    app.mTradegpNet.sendCancelOrder(orderBean, 0, priceValue);
                                    isHit = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isHit && orderBean != null) {
                        app.mTradegpNet.sendBuyOrder(orderBean, 0, priceValue);
                    }
                } else if (orderBean != null) {
                    app.mTradegpNet.sendBuyOrder(orderBean, 0, priceValue);
                }
            } else if (orderBean != null) {
                app.mTradegpNet.sendBuyOrder(orderBean, 0, priceValue);
            }
            // The dialog's account choice is cleared so the next order starts again from the main
            // account.
            changeAccountSelected = false;
            selectedStockHolder = null;
        }
    }

    /**
     * Also clears the touch flag, so later programmatic changes to the code box do not start a
     * search.
     */
    public void clearInputFocus() {
        if (contractEdit != null) {
            contractEdit.clearFocus();
        }
        codeInputTouched = false;
    }


    public void refreshParent() {
        // Asks whichever of the two host activities holds this fragment to redraw its header or
        // title. Any other host does nothing.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) (getActivity())).refreshHeader();
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) (getActivity())).updateTitle();
        }
    }

    public void clearNumEdit() {
        if (numEdit != null) {
            numEdit.setText("");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 990 && data != null) {
            String retStr = data.getStringExtra("protect_price_type");
            if (TextUtils.equals(retStr, "-1")) {//买入取涨停价，卖出取跌停价
                if (isPurchase) {
                    protectPriceEdit.setText(upLimitItem.stockItem);
                } else {
                    protectPriceEdit.setText(downLimitItem.stockItem);
                }
            } else {
                //最新价
                double nowPrice = NumConverter.DoubleDecimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                // With a latest price of 10.00 and a return value of "2", addPrice is 0.2, giving
                // 10.20 for a buy and 9.80 for a sell, formatted with priceFormat.
                double addPrice = NumberUtil.parseDouble(Objects.requireNonNull(retStr)) * nowPrice / 100.0;
                double result = isPurchase ? nowPrice + addPrice : nowPrice - addPrice;
                protectPriceEdit.setText(priceFormat.format(result));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_price_sub) {//委托价格减号
            if (isInvalidNumber(priceEdit.getText().toString().trim())) {
                showToast("请输入委托价格！");
                return;
            }
            //委托价格减去最小精度
            selectedPrice = NumberUtil.parseDouble(priceEdit.getText().toString().trim());
            selectedPrice -= priceStep;
            if (selectedPrice <= 0) {
                selectedPrice = 0D;
            }
            priceEdit.setText(priceFormat.format(selectedPrice));

        } else if (v.getId() == R.id.rl_price_add) {//委托价格添加号
            if (isInvalidNumber(priceEdit.getText().toString().trim())) {
                showToast("请输入委托价格！");
                return;
            }
            selectedPrice = NumberUtil.parseDouble(priceEdit.getText().toString().trim());
            selectedPrice += priceStep;
            priceEdit.setText(priceFormat.format(selectedPrice));
        } else if (v.getId() == R.id.tv_sub_ztdtjia) {
        } else if (v.getId() == R.id.btn_sub_mr) {//股票买入
            // Checks run in this order: code, price (which must be positive only for limit
            // orders), quantity parse, cap by availableQty except for B stocks, positive quantity,
            // account, then a protect price for market orders on longzi, KCB or Beijing stocks.
            // The first failure shows a toast and stops; passing all of them opens the
            // confirmation dialog.
            if (TextUtils.isEmpty(contractEdit.getText().toString().trim())) {//未选择股票
                showToast("请输入正确的券商代码");
                return;
            }
            String price = priceEdit.getText().toString().trim();
            if (TextUtils.isEmpty(price)) {
                showToast("请输入委托价格");
                return;
            } else if (app.isMarket) {//限价时判断
                if (NumberUtil.parseDouble(price) <= 0) {
                    showToast("请输入正确的委托价格");
                    return;
                }
            }
            if (TextUtils.isEmpty(numEdit.getText().toString().trim())) {//未选择委托数量
                showToast("请输入委托数量");
                return;
            }
            try {
                Integer.parseInt(numEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            if (stockInfo == null) return;
            // B stocks skip the availableQty cap. All other stocks are capped on both sides, with
            // the toast wording chosen by the trade direction.
            if (!SM_Define.isBStock(stockInfo.market, stockInfo.zqlb)) {
                if (isPurchase) {
                    if (Integer.parseInt(numEdit.getText().toString().trim()) > availableQty) {
                        showToast("最大可买超出范围");
                        return;
                    }
                } else {
                    if (Integer.parseInt(numEdit.getText().toString().trim()) > availableQty) {
                        showToast("最大可卖超出范围");
                        return;
                    }
                }
            }
            if (Integer.parseInt(numEdit.getText().toString().trim()) <= 0) {
                showToast("委托数量不能小于0");
                return;
            }
            String accOfMarket = app.gpAccountInfo.getMainAccount(market);
            if (TextUtils.isEmpty(accOfMarket)) {
                showToast("股东账号为空");
                return;
            }
            if (!app.isMarket) {
                if (isLongziStock() || KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb) || HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)) {
                    String protectPrice = protectPriceEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(protectPrice) || NumberUtil.parseDouble(protectPrice) <= 0) {
                        showToast("请输入保护价");
                        return;
                    }
                }
            }
            showOrderConfirm(isPurchase);
        } else if (v.getId() == R.id.rl_num_sub)// 委托数量的减号
        {
            if (isInvalidNumber(numEdit.getText().toString().trim())) {
                showToast("请输入购买数量！");
                return;
            }
            try {
                Integer.parseInt(numEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            int count = Integer.parseInt(numEdit.getText().toString().trim());
            // A count at or below defaultCode is left unchanged, so the decrement always leaves a
            // positive number.
            if (count <= BaseFragment.defaultCode) return;
            count -= BaseFragment.defaultCode;
            numEdit.setText(String.valueOf(count));
        } else if (v.getId() == R.id.rl_num_add)// 委托数量的添加号
        {
            if (isInvalidNumber(numEdit.getText().toString().trim())) {
                // An empty or non-numeric box starts at one step of defaultCode instead of adding
                // to it.
                numEdit.setText(String.valueOf(BaseFragment.defaultCode));
                return;
            }
            try {
                Integer.parseInt(numEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            int count = Integer.parseInt(numEdit.getText().toString().trim());
            count += BaseFragment.defaultCode;
            numEdit.setText(String.valueOf(count));
        } else if (v.getId() == R.id.tv_sub_zt)//涨停价点击
        {
            if (stockInfo == null) return;
            // selectLimitPrice runs updatePriceFields, which writes the latest price into the box.
            // The limit price must therefore be set after it, or it would be overwritten.
            selectLimitPrice();
            priceEdit.setText(priceFormat.format(NumConverter.DoubleDecimal(stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes)));
        } else if (v.getId() == R.id.tv_sub_dt)//跌停价点击
        {
            if (stockInfo == null) return;
            selectLimitPrice();
            priceEdit.setText(priceFormat.format(NumConverter.DoubleDecimal(stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes)));
        } else if (v.getId() == R.id.tv_num1 || v.getId() == R.id.tv_num2 || v.getId() == R.id.tv_num3 || v.getId() == R.id.tv_num4)// 按比例设置委托数量
        {
            setQuantityByRatio(v.getId());
        }
        //委托方式选择
        else if (v.getId() == R.id.re_price_type) {
            // The picker lists buildPriceTypes for the current stock and hands the chosen type to
            // selectPriceType.
            BottomScrollPickerView pickerView = new BottomScrollPickerView(getActivity());
            pickerView.setPickerData(buildPriceTypes());
            pickerView.setOnPickListener((type, position) -> selectPriceType(type));
            pickerView.show(getActivity().getSupportFragmentManager(), "pickerView");
        } else if (v.getId() == R.id.re_protectprice_sub) {//保护价格减号
            if (isInvalidNumber(protectPriceEdit.getText().toString().trim())) {
                showToast("请输入保护价！");
                return;
            }
            //保护价格减去最小精度
            selectedPrice = NumberUtil.parseDouble(protectPriceEdit.getText().toString().trim());
            selectedPrice -= priceStep;
            if (selectedPrice <= 0) {
                selectedPrice = 0D;
            }
            protectPriceEdit.setText(priceFormat.format(selectedPrice));
        } else if (v.getId() == R.id.re_protectprice_add) {//保护价格添加号
            if (isInvalidNumber(protectPriceEdit.getText().toString().trim())) {
                showToast("请输入保护价！");
                return;
            }
            selectedPrice = NumberUtil.parseDouble(protectPriceEdit.getText().toString().trim());
            selectedPrice += priceStep;
            protectPriceEdit.setText("" + priceFormat.format(selectedPrice));

        } else if (v.getId() == R.id.tv_protect_type) {
            // 跳转到设置市价保护价格页面
            protectPriceOpened = true;
            Intent intent = new Intent(requireContext(), ProtectPriceActivity.class);
            intent.putExtra("isPurchase", isPurchase);
            if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                intent.putExtra("gpTypt", 0);
            } else if (HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)) {
                intent.putExtra("gpTypt", 1);
            } else {
                intent.putExtra("gpTypt", -1);
            }
            requireActivity().startActivityForResult(intent, 990);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // app.isMarket is shared app-wide and selectPriceType may have left it false. Setting it
        // back to true leaves other screens in limit mode.
        app.isMarket = true;
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // A "DisconnectGPSucceed" string with code 3 reloads the stock, but only while logged in,
        // visible and resumed.
        if (event.getCode() == 3) {
            if (event.getData() instanceof String) {
                String data = (String) event.getData();
                if (TextUtils.equals("DisconnectGPSucceed", data)) {
                    // 重新登录
                    if (app.isGpLogin) {
                        if (!isHidden() && resumed) {
                            needRefresh = true;
                            loadStock(stockCode, market);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, it re-registers as the host's refresh listener, restores the cached code and
        // requests its quote directly, then tells the child list it is visible. Without a trade
        // login it opens LoginForGPActivity instead. The hq45 presenter joins the bus on show and
        // is released on hide.
        if (!hidden) {
            if (app.isGpLogin) {
                registerRefreshListener();
                loadCachedStock();
                requestStockByCode(stockCode, market);
                subPositionFragment.onHiddenChanged(false);
            } else {//联网登录
                startActivity(new Intent(getActivity(), LoginForGPActivity.class));
            }
            if (hq45Presenter != null) {
                hq45Presenter.registerBus();
            }
        } else {
            if (hq45Presenter != null) {
                hq45Presenter.release();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the add in onResume. dishPrice is cleared so updatePriceFields does not apply
        // a stored book price after the user leaves.
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        app.dishPrice = "";
        if (hq45Presenter != null) {
            hq45Presenter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when SubMainActivity's checkedId is 4 with a trade login, or in
        // OrderActivity. Either way it waits while protectPriceOpened is set, so the protect price
        // chosen on that page survives the return.
        clearInputFocus();
        requireActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            if (activity == null) return;
            if (activity.checkedId == 4 && app.isGpLogin && !protectPriceOpened) {
                needRefresh = true;
                loadStock(stockCode, market);
            }
        } else if (getActivity() instanceof OrderActivity && !protectPriceOpened) {
            needRefresh = true;
            loadStock(stockCode, market);
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A visible hint before attach is ignored, and the super call is skipped too. Otherwise,
        // becoming visible with a trade login forces a reload.
        if (isVisibleToUser && getActivity() == null) {
            return;
        }
        if (isVisibleToUser) {
            if (app.isGpLogin) {
                needRefresh = true;
                loadStock(stockCode, market);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void showRiskSignDialog(String state, String RiskLevel) {
        // The asset text has every "风险等级" replaced by RiskLevel, and a missing asset gives an
        // empty body. The button spec pairs value 0 with signing and 1 with refusing. Signing runs
        // the mutual query only when state is "1", then resends orderBean; refusing only
        // dismisses.
        String result = FileUtils.getFromAssets(requireActivity(), "RiskInvestorAdmit.txt");
        if (!TextUtils.isEmpty(result)) {
            result = result.replace("风险等级", RiskLevel);
        } else result = "";

        Bundle args = new Bundle();
        args.putString("dialog_content", result);
        args.putString("dialog_button", "0,签署|1,不签署");
        SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(args);
        sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                sdxDialog.dismiss();
                String value = mutualInfoItem.value;
                if ("0".equals(value)) {
                    //点击了签署
                    if ("1".equals(state)) {
                        querySdxMutual(mutualInfoItem.value);
                    }
                    if (orderBean != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendBuyOrder(orderBean, 0, priceValue);
                    }
                } else if ("1".equals(value)) {
                    //点击了不签署
                }
            }
        });
        sdxDialog.show(requireFragmentManager(), "sign");
    }

    /**
     * Builds the summary lines for OrderConfirmDialog, whose confirm button runs submitOrder
     * through confirmListener.
     */
    private void showOrderConfirm(boolean isPurchase) {
        //弹出委托确认框
        String price = priceEdit.getText().toString().trim();

        ArrayList<String> contentList = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString("order_name", "委托下单");
        contentList.add("资金账号：" + app.gpAccountInfo.mBasicInfo.ZJZH);
        //输入框内容为代码加名称，只取代码
        stockCode = contractEdit.getText().toString().trim();
        if (stockCode.length() > 6) {
            stockCode = stockCode.substring(0, 6);
        }
        contentList.add("标的代码：" + stockCode + "(" + stockName + ")");
        if (isPurchase) {
            contentList.add("买卖类型：买入");
        } else {
            contentList.add("买卖类型：卖出");
        }
        // In market mode the price box holds the type name, so it is shown under the market-mode
        // label, plus the protect price for longzi, KCB or Beijing stocks.
        if (app.isMarket) {
            contentList.add("委托价格：" + price);
        } else {
            contentList.add("市价方式：" + price);
            if (isLongziStock() || KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)
                    || HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)) {
                contentList.add("保护价：" + protectPriceEdit.getText().toString().trim());
            }
        }
        contentList.add("委托数量：" + numEdit.getText().toString().trim());
        contentList.add("如果股东账号有误,请选择正确的股东账号.");
        contentList.add("股东账号：" + app.gpAccountInfo.getMainAccount(market));
        args.putStringArrayList("order_content", contentList);
        args.putBoolean("gp", true);
        //龙资提醒的消息
        if (SM_Define.isIndexOrFund(market, stockInfo.zqlb) && app.mConfigInfo.isLongziEnabled() && app.isMarket) {
            boolean isKCB = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
            boolean isFirstStk = LongziUtil.isFirstStock(stockInfo);
            if (market == 2)
                stockInfo.hqStatus = hqStatus;
            //当前的集合竞价阶段
            int biddingState = LongziUtil.getBiddingStage(stockInfo);
            // Stage 3 alone counts as bidding here. For a first stock the text comes from
            // getLongziMessage, which also handles stages 0 to 2.
            boolean isBidding = biddingState == 3;
            String contentLabel = "";
            if (isPurchase) {
                boolean isShow = LongziUtil.isShowLongziMsg(stockInfo, true, price);
                if (isKCB && isBidding && isShow) {
                    contentLabel = context.getResources().getString(R.string.longzi_buy);
                } else if (!isFirstStk && isBidding && isShow) {
                    contentLabel = context.getResources().getString(R.string.longzi_buy_registration);
                } else if (isFirstStk) {
                    String longziMsg = getLongziMessage(biddingState, isShow);
                    contentLabel = longziMsg;
                }
                args.putString("content_longzi_buy", contentLabel);
            } else if (!isPurchase) {
                boolean isShow = LongziUtil.isShowLongziMsg(stockInfo, false, price);
                if (isKCB && isBidding && isShow) {
                    contentLabel = context.getResources().getString(R.string.longzi_sell);
                } else if (!isFirstStk && isBidding && isShow) {
                    contentLabel = context.getResources().getString(R.string.longzi_sell_registration);
                } else if (isFirstStk) {
                    String longziMsg = getLongziMessage(biddingState, isShow);
                    contentLabel = longziMsg;
                }
                args.putString("content_longzi_sell", contentLabel);
            }
        }

        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(args);
        confirmDialog.setConfirmListener(confirmListener);
        confirmDialog.setAccountIndex(market);
        // An account picked in the dialog is kept for submitOrder and shown back in the dialog;
        // cancelling drops it.
        confirmDialog.setChangeAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onAccountChanged(AccountInfo.StockHolderInfo holderInfo) {
                selectedStockHolder = holderInfo;
                changeAccountSelected = true;
                confirmDialog.setStockHolderAccount(holderInfo.gdzh, holderInfo.jysc);
            }

            @Override
            public void onCancel() {
                selectedStockHolder = null;
                changeAccountSelected = false;
            }
        });
        confirmDialog.show(requireFragmentManager(), "entrustConfirmDialog");
    }


    private void showRetInfo(String retinfo) {
        // Shows the message with a single OK button that only dismisses, so the order is not sent.
        Bundle args = new Bundle();
        args.putString("dialog_content", retinfo);
        args.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog retInfo = SDXFragmentDialog.newInstance(args);
        retInfo.setButtonListener(mutualInfoItem -> retInfo.dismiss());
        retInfo.show(requireFragmentManager(), "retInfo");
    }

    private void showRetInfoThenSubmit(String retinfo) {
        // Same dialog, but OK also resends the saved orderBean with priceValue.
        Bundle args = new Bundle();
        args.putString("dialog_content", retinfo);
        args.putString("dialog_button", getString(R.string.ql_ok));
        SDXFragmentDialog retInfo = SDXFragmentDialog.newInstance(args);
        retInfo.setButtonListener(mutualInfoItem -> {
            retInfo.dismiss();
            if (orderBean != null && app.mTradegpNet != null) {
                app.mTradegpNet.sendBuyOrder(orderBean, 0, priceValue);
            }
        });
        retInfo.show(requireFragmentManager(), "retInfo");
    }

    /**
     * Sends the signing choice with the fund account and password through the trade connection.
     * The reply goes to mainHandler.
     */
    private void querySdxMutual(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * Second step of the questionnaire chain. It runs after the questions arrive on arg1 36 and
     * asks for the answers that come back on arg1 37.
     */
    private void querySdxProtocolOther(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Third step. It runs after the answers and asks for the paper title on arg1 39, which then
     * opens RiskCheckActivity.
     */
    private void querySdxProtocolDetail(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    @Override
    public void onOrderRefresh() {
        needRefresh = true;
        loadStock(stockCode, market);
    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        loadStock(stockCode, market);
    }


    //判断输入的是否是数字，可以判断输入的是否是负数
    public boolean isInvalidNumber(String string) {
        Pattern pattern = Pattern.compile("-?[0-9]*.?[0-9]*");
        Matcher isNum = pattern.matcher(string);
        if (TextUtils.isEmpty(string)) {
            return true;
        }
        return !isNum.matches();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_order;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
        applyTradeTheme(isPurchase);
        resetPanel();
        loadCachedStock();
        updateAccountText();
        loadPositionColumns();
        // Created only once and tied to this fragment's lifecycle.
        if (hq45Presenter == null) {
            this.hq45Presenter = new Hq45Presenter(this, this.getLifecycle());
        }
    }

    @Override
    public void initData() {
        // The direction comes from the "isPurchase" argument that newInstance sets.
        isPurchase = getArguments().getBoolean("isPurchase");

        operLayout = rootView.findViewById(R.id.ll_oper);
        codeTableLayout = rootView.findViewById(R.id.ll_code_table);
        TextView availableView = rootView.findViewById(R.id.tv_ky);
        gdzhView = rootView.findViewById(R.id.tv_gdzh);
        contractEdit = rootView.findViewById(R.id.tv_contract);
        // The raw input type brings up a numeric keypad but still lets setText write the code and
        // the name.
        contractEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);//只弹出数字键盘
        priceTypeLayout = rootView.findViewById(R.id.re_price_type);
        priceTypeView = rootView.findViewById(R.id.tv_price_type);
        priceSubLayout = rootView.findViewById(R.id.rl_price_sub);
        priceAddLayout = rootView.findViewById(R.id.rl_price_add);
        priceSubView = rootView.findViewById(R.id.tv_price_sub);
        priceAddView = rootView.findViewById(R.id.tv_price_add);
        upLimitView = rootView.findViewById(R.id.tv_sub_zt);
        downLimitView = rootView.findViewById(R.id.tv_sub_dt);
        priceEdit = rootView.findViewById(R.id.tv_sub_ztdtjia);
        maxHintEdit = rootView.findViewById(R.id.tv_sub_zdkm);
        tipNumView = rootView.findViewById(R.id.tv_tip_num);
        num1View = rootView.findViewById(R.id.tv_num1);
        num2View = rootView.findViewById(R.id.tv_num2);
        num3View = rootView.findViewById(R.id.tv_num3);
        num4View = rootView.findViewById(R.id.tv_num4);
        buyButton = rootView.findViewById(R.id.btn_sub_mr);
        buyListView = rootView.findViewById(R.id.lst_sub_Buy);

        //保护价布局
        priceSubUnitView = (TextView) rootView.findViewById(R.id.tv_price_sub_unit);
        priceAddUnitView = (TextView) rootView.findViewById(R.id.tv_price_add_unit);
        protectPriceLayout = rootView.findViewById(R.id.line_protectprice);
        protectSubLayout = (RelativeLayout) rootView.findViewById(R.id.re_protectprice_sub);
        protectSubView = (TextView) rootView.findViewById(R.id.tv_protectprice_sub);
        protectSubUnitView = rootView.findViewById(R.id.tv_protectprice_sub_unit);
        protectPriceEdit = (EditText) rootView.findViewById(R.id.tv_protectprice);
        protectAddLayout = rootView.findViewById(R.id.re_protectprice_add);
        protectAddView = (TextView) rootView.findViewById(R.id.tv_protectprice_add);
        protectAddUnitView = rootView.findViewById(R.id.tv_protectprice_add_unit);
        protectTypeLayout = rootView.findViewById(R.id.re_protect_type);
        protectTypeView = rootView.findViewById(R.id.tv_protect_type);

        //委托数量
        numSubLayout = (RelativeLayout) rootView.findViewById(R.id.rl_num_sub);
        numSubView = (TextView) rootView.findViewById(R.id.tv_sub_num);
        numSubUnitView = (TextView) rootView.findViewById(R.id.tv_sub_num_nuit);
        numAddLayout = (RelativeLayout) rootView.findViewById(R.id.rl_num_add);
        numAddView = (TextView) rootView.findViewById(R.id.tv_add_num);
        numAddUnitView = (TextView) rootView.findViewById(R.id.tv_add_num_nuit);
        numEdit = (EditText) rootView.findViewById(R.id.ed_sub_num);

        numSubLayout.setOnClickListener(this);
        numAddLayout.setOnClickListener(this);

        // The child list is added first, then listeners, price watchers and both list adapters,
        // all of which need the views bound above.
        initChildFragment();
        bindListeners();
        addPriceWatchers();
        initStockList();
        initBuySellList();
    }

    private void showInfoDialog(String retinfo, String buttonInfo) {
        // keyTitle supplies the buttons, and any button only dismisses, so the order is not
        // resent.
        Bundle args = new Bundle();
        args.putString("dialog_content", retinfo);
        args.putString("dialog_button", buttonInfo);
        SDXFragmentDialog retInfo = SDXFragmentDialog.newInstance(args);
        retInfo.setButtonListener(mutualInfoItem -> retInfo.dismiss());
        retInfo.show(requireFragmentManager(), "retInfo");
    }

    private void setContractText(String code) {
        // While the keyboard is up and the code box has focus, the user's typing is left alone.
        if (keyboardHeight != 0 && codeEditFocused) return;
        // 相同不做处理
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(contractEdit.getText().toString().trim()) && code.equals(contractEdit.getText().toString().trim())) {
            return;
        }
        contractEdit.setText(TextUtils.isEmpty(code) ? "" : code);
    }


    public static OrderStockFragment newInstance(boolean isPurchase) {
        // The only place the "isPurchase" argument is set; initData reads it back.
        Bundle args = new Bundle();
        args.putBoolean("isPurchase", isPurchase);
        OrderStockFragment fragment = new OrderStockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void dispatchMessage(Message msg) {
        dismissProgress();
        switch (msg.what) {
            case 100://获取证券信息返回
                L.e(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                //分页请求返回,匹配后更新页面
                if (msg.arg1 == 10 && msg.obj instanceof StockInfo) {
                    StockInfo info = (StockInfo) msg.obj;
                    if (info.pageId == -3) {
                        stockInfo = info;
                        KcbCybUtil.setKcbCybStockUWV(stockInfo);
                        resetPriceType();
                        updateBuySellList(stockInfo);
                        // Without a code and a name the whole dispatch returns, which also skips
                        // the parent refresh and the account update below.
                        if (TextUtils.isEmpty(stockInfo.zqdm) || TextUtils.isEmpty(stockInfo.zqmc_qq))
                            return;
                        setContractText(stockInfo.zqdm + " " + stockInfo.zqmc_qq.trim());
                        stockCode = stockInfo.zqdm;
                        stockName = stockInfo.zqmc_qq;
                        if (TextUtils.isEmpty(stockInfo.market + "")) {
                            if (contractEdit.getText().toString().contains("000")) {
                                market = 2;
                            } else {
                                market = 1;
                            }
                        } else {
                            market = stockInfo.market;
                        }
                        updatePriceFields(stockInfo);
                        ZxStockInfo zxStockInfo = new ZxStockInfo();
                        zxStockInfo.name = stockInfo.zqmc_qq;
                        zxStockInfo.market = stockInfo.market;
                        zxStockInfo.zqdm = stockInfo.zqdm;
                        zxStockInfo.zqlb = stockInfo.zqlb;

                        // Saved under "hyinfo" so loadCachedStock can restore this choice the next
                        // time the fragment is shown.
                        SPUtils spUtils = SPUtils.getInstance(context);
                        spUtils.putString("hyinfo", new Gson().toJson(zxStockInfo));

                        //检查是否是自选
                        boolean isCode = false;
                        for (ZxStockInfo zxInfo : app.mZxStockInfos) {
                            if (TextUtils.equals(zxInfo.zqdm, stockInfo.zqdm)) {
                                isCode = true;
                                break;
                            }
                        }
                        if (getActivity() instanceof SubMainActivity) {
                            SubMainActivity subMainActivity = (SubMainActivity) getActivity();
                            if (subMainActivity != null) {
                                MenuRightFragment rightFragment = subMainActivity.rightMenuFragment;
                                if (rightFragment != null) {
                                    rightFragment.updateAddZxItem(isCode);
                                }
                            }
                        } else if (getActivity() instanceof OrderActivity) {
                            OrderActivity orderActivity = (OrderActivity) getActivity();
                            if (orderActivity != null) {
                                MenuRightFragment rightFragment = orderActivity.rightMenuFragment;
                                if (rightFragment != null) {
                                    rightFragment.updateAddZxItem(isCode);
                                }
                            }
                        }
                        unsubscribeHq45();
                    }
                    refreshParent();
                    updateAccountText();
                    if (stockInfo != null) subPositionFragment.setSelectedCode(stockInfo.zqdm);

                } else if (msg.arg1 == 11 && msg.obj instanceof StockListData) {
                    StockListData listData = (StockListData) msg.obj;
                    List<StockInfo> stockInfos = listData.mStockInfos;
                    if (stockInfos == null || stockInfos.size() == 0) {
                        codeTableLayout.setVisibility(View.GONE);
                        operLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    L.i(TAG, "showHq11Info--->size:" + stockInfos.size());
                    codeTableLayout.setVisibility(View.VISIBLE);
                    operLayout.setVisibility(View.GONE);
                    stockAdapter.replaceData(stockInfos);

                } else if (msg.arg1 == 26 && msg.obj instanceof MustNumBean) {
                    dismissProgress();
                    MustNumBean bean = (MustNumBean) msg.obj;
                    applyMustNum(bean);

                } else if (msg.arg1 == 19 && msg.obj instanceof MDBF) {
                    MDBF mdbfdata = (MDBF) msg.obj;
                    mdbfdata.seekFirst();
                    String zqdm = mdbfdata.getString(8);
                    byte market = (byte) mdbfdata.getInt(7);
                    mdbfdata.getInt(20);
                    String str = mdbfdata.getString(19);
                    if (!TextUtils.isEmpty(str)) {
                        showMessageDialog(str);
                    }
                    loadStock(zqdm, market);
                    clearNumEdit();

                } else if (msg.arg1 == 27) {
                    numEdit.setText("");
                    // The quantity is cleared at once, and the maximum quantity is queried again
                    // 500 ms later.
                    new Handler().postDelayed(() -> requestMaxQty(), 500);
                    if (getActivity() == null) {
                        return;
                    }
                    if (msg.obj instanceof MDBF) {
                        MDBF record = (MDBF) msg.obj;
                        String str = record.getString(19);
                        record.getString(10);
                        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                        refreshPositions();
                    }
                } else if (msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3) {
                    if (msg.obj instanceof MDBF) {
                        if (subPositionFragment != null) {
                            subPositionFragment.onOrdersLoaded((MDBF) msg.obj);
                        }
                    }
                } else if (msg.arg1 == 36 && msg.obj instanceof MDBFNew) {// 取试题信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    riskItems.clear();
                    int rowCount = mdbf.getRecordCount();//题目总条数
                    //获取试卷中的所有题目
                    for (int row = 0; row < rowCount; row++) {
                        mdbf.seek(row);
                        int questNo = mdbf.getInt(682);//题目编号
                        String title = mdbf.getString(685);//题目
                        RiskCheckData item = new RiskCheckData();
                        item.questNo = questNo;
                        item.title = questNo + "、" + title;
                        riskItems.add(item);
                    }
                    querySdxProtocolOther(protocalIndex);//获取试卷的其他信息
                } else if (msg.arg1 == 37 && msg.obj instanceof MDBFNew) {// 取答案信息
                    //得到答案列表
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int rowCount = mdbf.getRecordCount();// 答案总条数
                    for (int row = 0; row < rowCount; row++) {
                        mdbf.seek(row);
                        String answerCode = mdbf.getString(687);
                        //每4条答案对应一道题目
                        int flag = row / 4;
                        riskItems.get(flag).chooseItem.add(answerCode);
                    }
                    querySdxProtocolDetail(protocalIndex);// 获取试卷的详细信息
                } else if (msg.arg1 == 39 && msg.obj instanceof MDBFNew) {// 取试卷信息
                    //得到试卷标题
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String paperTitle = mdbf.getString(693);
                    // 跳转到测评
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocalIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskItems);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else if (msg.arg2 == 3 && msg.arg1 == 0) {
                    numEdit.setText("");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String reqNO = mdbf.getString(193);
                    Toast.makeText(getActivity(), "委托成功,委托编号:" + reqNO, Toast.LENGTH_SHORT).show();
                    Runnable reqOrderStatus = () -> {
                        SystemClock.sleep(1000);
                        refreshPositions();//自动查询刷新
                    };
                    ThreadPoolManager.getInstance().execute(reqOrderStatus);

                } else if (msg.arg2 == 6 && msg.arg1 == 2 && msg.obj instanceof MDBFNew) {// 错误信息反馈
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String needSign = mdbf.getString(433);
                    protocalIndex = mdbf.getString(1854);
                    String keyTitle = mdbf.getString(1855);
                    String message = mdbf.getString(559);//需要显示的内容
                    String hasRiskQuestion = mdbf.getString(1856);
                    String needAnswer = mdbf.getString(1857);
                    String singTime = mdbf.getString(1862);
                    if (TextUtils.isEmpty(message)) {
                        if (orderBean != null && app.mTradegpNet != null) {
                            app.mTradegpNet.sendBuyOrder(orderBean, 0, priceValue);
                        }
                        break;
                    }
                    if (TextUtils.isEmpty(needSign)) {
                        showRetInfoThenSubmit(message);
                        break;
                    }
                    if (TextUtils.isEmpty(keyTitle)) {
                        if ("1".equals(needSign)) {
                            showRetInfo(message);
                        } else {
                            showRetInfoThenSubmit(message);
                        }
                        break;
                    }
                    if ("1".equals(needSign)) {
                        showInfoDialog(message, keyTitle);
                        break;
                    }
                    showRetDialogWithSubmit(protocalIndex, message, keyTitle, hasRiskQuestion, needAnswer, singTime);
                }
                break;
            case 101:
                // Live pushes are dropped while canRequest is false, meaning after resetPanel and
                // before the next quantity result. Only page -3 pushes update the book.
                if (!canRequest) return;
                if (msg.arg1 == 10 && (msg.obj instanceof StockInfo)) {
                    StockInfo info = (StockInfo) msg.obj;
                    //分页请求返回,匹配后更新页面,更新买卖盘
                    if (info.pageId == -3) {
                        stockInfo = info;
                        updateBuySellList(stockInfo);
                        unsubscribeHq45();
                    }
                }
                break;
            case 102:
                // arg1 2 resends the saved orderBean with priceValue; a String on arg1 26 is shown
                // in a message dialog.
                if (msg.arg1 == 2 && orderBean != null) {
                    app.mTradegpNet.sendBuyOrder(orderBean, 0, priceValue);
                    break;
                }
                if (msg.arg1 == 26 && msg.obj instanceof String) {
                    showMessageDialog((String) msg.obj);
                }
                break;
        }
    }

    //分页请求返回,匹配后更新页面,更新买卖盘
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int bs = event.getType();
        int result = event.getResult();
        int arg2 = event.getArg2();
        Object obj = event.getObj();
        Message msg = new Message();
        // The event's arg2 becomes msg.arg1 and its arg1 becomes msg.arg2, the order
        // dispatchMessage's branches expect.
        msg.arg1 = arg2;
        msg.arg2 = event.getArg1();
        msg.obj = obj;
        msg.what = result;
        L.i(TAG, "onEvent--->type:" + bs + "--->" + "[" + result + "," + arg2 + "]");
        switch (bs) {
            case 0:
                if (arg2 == 10) {
                    dispatchMessage(msg);
                }
                break;
            case 1:
                if (event.getArg1() == 146) {
                    if (arg2 == 26) {
                        dispatchMessage(msg);
                    }
                }
                break;
        }
    }


    /**
     * 作用: 更新买卖盘数据
     */
    private void updateBuySellList(StockInfo info) {
        // A quote without a code resets the panel. Otherwise, if the placeholder adapter is
        // showing, the real adapter and its click listener are put back before the rows are
        // replaced.
        if (getActivity() == null) {
            return;
        }
        int[] buyprices = info.buyprice; // 买方的价格
        long[] buyvolumes = info.buyvolume;// 买方的数量

        int[] sellprices = info.sellprice;// 卖方的价格
        long[] sellvolumes = info.sellvolume;// 卖方的量

        if (info.zqdm == null) {
            resetPanel();
            return;
        }
        if (buyListView.getAdapter() instanceof ResetTradeAdapter) {
            buyListView.setAdapter(buySellAdapter);
            buyListView.setOnItemClickListener(buySellItemClickListener);
        }

        buySellList = KcbCybUtil.loadFiveDatas(context, info, false);
        buySellAdapter.replaceData(buySellList);
    }

    /**
     * 初始化一些价格,主要用于刷新时涨停跌停价等变化的更新
     */
    private void updatePriceFields(StockInfo info) {
        if (info == null) {
            return;
        }
        upLimitItem = STD.getStockItemByZRJSJPrice(context, info.upprice, info.ZRJSJ, info.priceTimes, info.priceTimes);
        downLimitItem = STD.getStockItemByZRJSJPrice(context, info.downprice, info.ZRJSJ, info.priceTimes, info.priceTimes);
        upLimitView.setText("涨停：" + upLimitItem.stockItem);
        downLimitView.setText("跌停：" + downLimitItem.stockItem);

        // priceTimes 2 gives 0.01. A step rule with a set step and decimal length replaces the
        // step and the decimal count used for the box text.
        priceStep = (1 / Math.pow(10, info.priceTimes));//最小精度
        stepPriceBean = StockTypeUtil.getStockStepPriceBean(info.market, info.zqlb);
        int priceTime = info.priceTimes;
        if (stepPriceBean != null) {
            if (stepPriceBean.priceStep != -1 && stepPriceBean.decimalPointLen != -1) {
                priceStep = NumberUtil.parseDouble(NumConverter.Int2Decimal(stepPriceBean.priceStep, stepPriceBean.decimalPointLen, stepPriceBean.decimalPointLen));
                priceTime = stepPriceBean.decimalPointLen;
            }
        }
        // The pattern always follows info.priceTimes, so priceTimes 2 gives "#0.00", even when a
        // step rule changes the decimal count.
        StringBuilder decimalBuilder = new StringBuilder("#0.");
        for (int i = 0; i < Integer.parseInt(String.valueOf(info.priceTimes)); i++) {
            decimalBuilder.append("0");
        }
        priceFormat = new DecimalFormat(decimalBuilder.toString());
        //根据返回的精度处理委托价格
        if (info.now == 0) {//昨收价格处理
            if (info.priceTimes == 3) {//精度为3时按格式化处理
                priceEdit.setText(priceFormat.format(
                        NumConverter.DoubleDecimal(info.yesterday, info.priceTimes, info.priceTimes)));
            } else {
                priceEdit.setText(NumConverter.doubleDecimalStr(info.yesterday, info.priceTimes, priceTime));
            }
        } else {//最新价格处理
            if (info.priceTimes == 3) {//精度为3时按格式化处理
                priceEdit.setText(priceFormat.format(
                        NumConverter.DoubleDecimal(info.now, info.priceTimes, info.priceTimes)));
            } else {
                priceEdit.setText(NumConverter.doubleDecimalStr(info.now, info.priceTimes, priceTime));
            }
        }


        // A book price stored in app.dishPrice overrides the quoted price until onPause clears it.
        if (!TextUtils.isEmpty(app.dishPrice)) {//盘口价格点击存有价格
            priceEdit.setText(app.dishPrice);
        }

        // selectedPrice is updated only when the limit-up text is not the "----" placeholder.
        if (!"----".equals(upLimitItem.stockItem)) {
            selectedPrice = NumConverter.DoubleDecimal(info.now, info.priceTimes, info.priceTimes);
        }

        //委托价格处理
        priceSubUnitView.setText(priceStep + "");
        priceAddUnitView.setText(priceStep + "");
        //保护价格
        protectSubUnitView.setText(priceStep + "");
        protectAddUnitView.setText(priceStep + "");
    }


    public void setPositionInfo(PositionInfo positionInfo) {
        // Called when a position is chosen. Under local calculation on the sell side, the
        // position's Balance becomes the new maximum.
        this.positionInfo = positionInfo;
        //卖出时设置可卖数量
        if (app.mConfigInfo.calcMaxQtyLocally() && !isPurchase) {
            requestMaxQty();
        }
    }


    private void setPriceEnabled(boolean enable) {
        priceEdit.setEnabled(enable);
        priceSubLayout.setEnabled(enable);
        priceAddLayout.setEnabled(enable);
    }


    /**
     * Page id -3 tags the reply, so dispatchMessage accepts it as the selected stock's quote.
     */
    public void requestStockByCode(String codeStr, byte market) {
        if (app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet, market, codeStr, -3);
        }
    }


    private void setQuantityByRatio(int resId) {
        // num1 uses the whole availableQty. The others take a half, third or quarter rounded down
        // to hundreds: 1250 gives 600, 400 and 300. With no positive availableQty the box gets 0.
        int quantity = 0;
        if (availableQty > 0) {
            if (resId == R.id.tv_num1) {
                quantity = availableQty;
            } else if (resId == R.id.tv_num2) {
                quantity = (int) (Math.floor(availableQty / 200.0) * 100.0);
            } else if (resId == R.id.tv_num3) {
                quantity = (int) (Math.floor(availableQty / 300.0) * 100.0);
            } else if (resId == R.id.tv_num4) {
                quantity = (int) (Math.floor(availableQty / 400.0) * 100.0);
            }
        }
        numEdit.setText(String.valueOf(quantity));
    }


    /**
     * Colours every control red for buy or blue for sell, then queries the maximum quantity for
     * the new direction.
     */
    private void applyTradeTheme(boolean isBuy) {
        if (isBuy) {
            buyButton.setText("买入");
            buyButton.setBackgroundColor(getResources().getColor(R.color.btn_background_buy_color));
            contractEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));

            priceSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            priceSubView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            priceSubUnitView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            priceEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red));
            priceAddView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            priceAddUnitView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            priceAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_right_circle));

            priceTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));

            //保护价格
            protectSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            protectSubView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            protectSubUnitView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            protectPriceEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red));
            protectAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_right_circle));
            protectAddView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            protectAddUnitView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            protectTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red_circle));

            //委托数量
            numSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_left_circle));
            numSubView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            numSubUnitView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            numEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_red));
            numAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_red_right_circle));
            numAddView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            numAddUnitView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
        } else {
            buyButton.setText("卖出");
            buyButton.setBackgroundColor(getResources().getColor(R.color.beak_text_blue));
            contractEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));

            priceSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            priceSubView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            priceSubUnitView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            priceEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue));
            priceAddView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            priceAddUnitView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            priceAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            priceTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));

            //保护价格
            protectSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            protectSubView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            protectSubUnitView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            protectPriceEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue));
            protectAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            protectAddView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            protectAddUnitView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            protectTypeLayout.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue_circle));

            //委托数量
            numSubLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_left_circle));
            numSubView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            numSubUnitView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            numEdit.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_blue));
            numAddLayout.setBackground(getResources().getDrawable(R.drawable.btn_sub_blue_right_circle));
            numAddView.setTextColor(getResources().getColor(R.color.beak_text_blue));
            numAddUnitView.setTextColor(getResources().getColor(R.color.beak_text_blue));
        }
        requestMaxQty();
    }

    private void showRetDialogWithSubmit(String protocalIndex, String message, String keyTitle, String hasRiskQuestion,
                                         String needAnswer, String singTime) {
        Bundle args = new Bundle();
        args.putString("dialog_content", message);
        args.putString("dialog_button", keyTitle);
        SDXFragmentDialog retInfo = SDXFragmentDialog.newInstance(args);
        retInfo.setButtonListener(mutualInfoItem -> {
            retInfo.dismiss();
            String value = mutualInfoItem.value;
            if ("0".equals(value)) return;
            boolean showRisk = false;
            if ("1".equals(hasRiskQuestion) && !TextUtils.isEmpty(needAnswer)) {
                //需要先签署风险揭示
                showRisk = true;
                showRiskSignDialog(protocalIndex, singTime);
            }
            if (!showRisk) {
                if ("1".equals(protocalIndex)) {
                    querySdxMutual(mutualInfoItem.value);
                }
                if (orderBean != null && app.mTradegpNet != null) {
                    app.mTradegpNet.sendBuyOrder(orderBean, 0, priceValue);
                }
            }
        });
        retInfo.show(requireFragmentManager(), "retInfo");
    }

    /**
     * 发送市场交易提示
     */
    public void sendWarningFor(String code, int market) {
        WarnBean bean = new WarnBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;//资金账号
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;//交易密码
        bean.zqdm = code;//证券代码
        bean.market = market;//交易市场
        bean.mmlb = isPurchase ? 1 : 2;//买卖类别
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendWarning(bean);
        }
    }

    /**
     * 查询完代码更新后查询证券最新信息，目的用于 下单
     */
    public void loadStock(String code, byte market) {
        if (getActivity() == null) return;
        if (!app.isGpLogin || isHidden()) {
            return;
        }
        app.isMarket = true;
        if (!TextUtils.isEmpty(code)) {
            showProgress("请求数据,请稍后...");
            requestStockByCode(code, market);
        }
        if (needRefresh) {
            refreshPositions();
        }
    }

    /**
     * The protect box is hidden first and shown again only for market types on Beijing, KCB or
     * longzi stocks. Limit and after-hours types set app.isMarket and reload the fields from the
     * quote. Market types put the type name in the locked price box.
     */
    private void selectPriceType(StockWTJGType type) {
        protectPriceLayout.setVisibility(View.GONE);
        selectedPriceType = type;
        updateTradeButtons();
        if (selectedPriceType == null) return;
        if (PriceTypeUtils.isXianJia(selectedPriceType.value)) {
            app.isMarket = true;
            priceTypeView.setText("限价");
            setPriceEnabled(true);
            updatePriceFields(stockInfo);

        } else if (PriceTypeUtils.isPanHouDingJia(selectedPriceType.value)) {
            app.isMarket = true;
            priceTypeView.setText("盘后");
            setPriceEnabled(true);
            updatePriceFields(stockInfo);

        } else if (PriceTypeUtils.isShiJia(selectedPriceType.value)) {
            app.isMarket = false;
            priceTypeView.setText("市价");
            priceEdit.setText(selectedPriceType.name);
            setPriceEnabled(false);
            //北交所股票、科创板股票、龙资股票的市价类型，显示保护价输入框
            if (HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb)
                    || KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb) || isLongziStock()) {
                protectPriceLayout.setVisibility(View.VISIBLE);
                protectPriceEdit.setText("");
            }
        }
    }

    //刷新
    @Override
    public void onMultiEvent(MultiEvent event) {
        // Codes 4 and 9 rerun onResume while the fragment is visible.
        super.onMultiEvent(event);
        if (!isHidden() && (event.getCode() == 4
                || event.getCode() == 9)) {
            onResume();
        }
    }

    private void addPriceWatchers() {
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //科创板、北交所的市价类型不重新查询可交易数量
                String price = s.toString();
                // Each price change re-queries the maximum quantity, but empty text and text
                // containing "-" are skipped.
                if (TextUtils.isEmpty(price) || price.contains("-")) return;
                // For KCB or Beijing market types the box holds a type name, so only protect price
                // changes trigger the query.
                if (stockInfo != null
                        && (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)
                        || HqUtil.isbjsGp(stockInfo.market, stockInfo.zqlb))
                        && PriceTypeUtils.isShiJia(selectedPriceType.value)) {
                    return;
                }
                requestMaxQty();
            }
        });
        protectPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) return;
                requestMaxQty();
            }
        });
    }


    /**
     * Skipped when hidden or not logged in. With local calculation a sell takes the position
     * Balance and a buy divides the available funds by the price. Otherwise a paged quantity query
     * is sent to the trade connection.
     */
    private void requestMaxQty() {
        if (isHidden()) {
            return;
        }
        //查询可买
        if (!app.isGpLogin) {//未登录股票
            return;
        }
        if (app.mConfigInfo.calcMaxQtyLocally()) {
            StockPosition position = TradeUtil.getStockPosition(context);
            int maxQty = 0;
            if (!isPurchase) {//卖
                if (positionInfo != null) {
                    maxQty = positionInfo.Balance;
                }
            } else if (position != null && !TextUtils.isEmpty(position.kyzj)) {//买，按可用资金计算
                // For example, available funds of 10000 at a price of 12.5 give 800. The result is
                // truncated but not rounded to lots.
                double buyprice = NumberUtil.parseDouble(position.kyzj);
                String sellprice = priceEdit.getText().toString().trim();
                // In market mode the price box holds a type name, so the latest quote price is
                // used instead.
                if (!app.isMarket) {//如果是市价，则取当前最新价去计算可买数量
                    if (stockInfo != null) {
                        sellprice = NumConverter.Int2Decimal((float) stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                    }
                }
                if (!TextUtils.isEmpty(sellprice) && !sellprice.contains("-")) {
                    double d = buyprice / NumberUtil.parseDouble(sellprice);
                    maxQty = (int) d;
                }
            }
            MustNumBean mustNumBean = new MustNumBean();
            mustNumBean.num = String.valueOf(maxQty);
            applyMustNum(mustNumBean);
        } else {
            numEdit.setHint("");
            OrderBean bean = new OrderBean();
            String accOfMarket = app.gpAccountInfo.getMainAccount(market);
            if (TextUtils.isEmpty(accOfMarket)) {
                showToast("股东账号不能为空");
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.PassWord)) {
                return;
            }
            if (TextUtils.isEmpty(stockCode)) {
                return;
            }
            // Only six-character codes are queried, so a box still holding partial input sends
            // nothing.
            if (stockCode.length() != 6) {
                return;
            }
            bean.gdzh = accOfMarket;
            bean.market = market; // 交易市场
            if (bean.market == 43) bean.market = 1;
            else if (bean.market == 45) bean.market = 2;
            bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH; // 资金账户
            bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord; // 交易密码
            bean.hydm = stockCode; // 证券代码
            // 限价时价格类别传0，市价时委托价格传0
            String price = "";
            if (app.isMarket) {
                bean.wtPrice = priceEdit.getText().toString().trim();
                price = "0";
            } else {
                price = selectedPriceType.value;
                bean.wtPrice = "0"; // 委托价格
            }
            if (bean.wtPrice.contains("-")) {
                return;
            }
            bean.mmlb = KcbCybUtil.getBSType(isPurchase, PriceTypeUtils.isPanHouDingJia(selectedPriceType.value)); // 买入
            if (stockInfo != null) {
                // For B stocks the buy and sell categories 1 and 2 are swapped before the query.
                if (SM_Define.isBStock(stockInfo.market, stockInfo.zqlb)) {
                    //买卖类别调转
                    if (bean.mmlb == 1) {
                        bean.mmlb = 2;
                    } else if (bean.mmlb == 2) {
                        bean.mmlb = 1;
                    }
                }
                bean.zqType = stockInfo.zqlb;//证券类别
                //沪市A股龙资和科创市价
                if (isLongziStock() && !app.isMarket) {
                    bean.wtPrice = protectPriceEdit.getText().toString();
                }
                if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
                    bean.zqType = 32;//科创板
                    if (!app.isMarket) {
                        bean.wtPrice = protectPriceEdit.getText().toString();
                    }
                } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {
                    bean.zqType = 34;//创业板
                }
                bean.zqType = StockTypeUtil.getStockTypeNHG(stockInfo.market, stockInfo.zqlb, bean.zqType);
            }
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                if (isPurchase) {
                    //买入查最大可买数量
                    app.mTradegpNet.sendOrderPaged(bean, 1, price, 21);
                } else {
                    //卖出查最大可卖数量
                    app.mTradegpNet.sendOrderPaged(bean, 1, price, 22);
                }
            }
        }
    }

    private void applyMustNum(MustNumBean mustNumBean) {
        // mustNumBean.num must parse as an int.
        availableQty = Integer.parseInt(mustNumBean.num);
        updateAvailableText();
        if (isPurchase && mustNumBean.mPageId == 21) {
            maxHintEdit.setHint("最大可买:" + availableQty);
            numEdit.setHint("可买:" + availableQty);
        } else if (!isPurchase && mustNumBean.mPageId == 22) {
            maxHintEdit.setHint("最大可卖:" + availableQty);
            numEdit.setHint("可卖:" + availableQty);
        }
        canRequest = true;
    }

    private void updateAvailableText() {
        // The colour span runs from index 2 to one before the end: for "可买1200股" it covers "1200",
        // leaving the two-character prefix and the final 股 uncoloured.
        String text;
        int colorRes;
        if (isPurchase) {
            text = "可买" + availableQty + "股";
            colorRes = R.color.permanent_geranium_lake;
        } else {
            text = "可卖" + availableQty + "股";
            colorRes = R.color.beak_text_blue;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(colorRes)),
                2, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipNumView.setText(builder);
    }

    private void selectLimitPrice() {
        // Goes through selectPriceType so that the price box, the buttons and app.isMarket all
        // return to limit mode together.
        selectPriceType(new StockWTJGType("限价", "-01", false));
    }

    private void bindListeners() {
        // The price box, the code box and the other controls all send clicks to onClick. Touch and
        // focus listeners on the code box feed the search and keyboard checks.
        registerRefreshListener();
        contractEdit.setOnClickListener(this);
        contractEdit.addTextChangedListener(codeTextWatcher);
        contractEdit.setOnTouchListener(codeTouchListener);
        contractEdit.setOnFocusChangeListener(codeFocusListener);
        priceSubLayout.setOnClickListener(this);
        priceAddLayout.setOnClickListener(this);
        priceEdit.setOnClickListener(this);
        num1View.setOnClickListener(this);
        num2View.setOnClickListener(this);
        num3View.setOnClickListener(this);
        num4View.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        priceTypeLayout.setOnClickListener(this);
        upLimitView.setOnClickListener(this);
        downLimitView.setOnClickListener(this);
        protectSubLayout.setOnClickListener(this);
        protectAddLayout.setOnClickListener(this);
        protectTypeView.setOnClickListener(this);
    }

    private void registerRefreshListener() {
        // Hosts other than SubMainActivity and OrderActivity get no refresh listener.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setOnOrderRefreshListener(this);
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener codeTouchListener = (view, motionEvent) -> {
        codeInputTouched = true;
        return false;
    };

    /**
     * Bounds are taken from the raw quote values and formatted with priceTimes. On market 1, stage
     * 0 gives 0.5 to 9 times the previous close, and stages 1 and 2 give 0.9 to 1.1 times the
     * latest price, so 20.00 gives 18.00 to 22.00. Market 2 at stage 0 gives only the upper bound.
     */
    private String getLongziMessage(int biddingState, boolean isShow) {
        String message = "";
        if (stockInfo.market == 1) {
            if (biddingState == 0) {//开盘集合竞价
                String minPrice = NumConverter.Double2Decimal(stockInfo.yesterday * 0.5, stockInfo.priceTimes, stockInfo.priceTimes);
                String maxPrice = NumConverter.Double2Decimal(stockInfo.yesterday * 9, stockInfo.priceTimes, stockInfo.priceTimes);
                message = String.format(context.getResources().getString(R.string.longzi_open_sh), minPrice, maxPrice);

            } else if (biddingState == 1) {//盘中
                String minPrice = NumConverter.Double2Decimal(stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String maxPrice = NumConverter.Double2Decimal(stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                message = String.format(context.getResources().getString(R.string.longzi_intraday), minPrice, maxPrice);

            } else if (biddingState == 2) {//收盘集合竞价
                String minPrice = NumConverter.Double2Decimal(stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String maxPrice = NumConverter.Double2Decimal(stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                message = String.format(context.getResources().getString(R.string.longzi_close), minPrice, maxPrice);
            }
        } else if (stockInfo.market == 2) {
            if (biddingState == 0) {//开盘集合竞价
                String maxPrice = NumConverter.Double2Decimal(stockInfo.yesterday * 9, stockInfo.priceTimes, stockInfo.priceTimes);
                message = String.format(context.getResources().getString(R.string.longzi_open_sz), maxPrice);

            } else if (biddingState == 1) {//盘中
                String minPrice = NumConverter.Double2Decimal(stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String maxPrice = NumConverter.Double2Decimal(stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                message = String.format(context.getResources().getString(R.string.longzi_intraday), minPrice, maxPrice);

            } else if (biddingState == 2) {//收盘集合竞价
                String minPrice = NumConverter.Double2Decimal(stockInfo.now * 0.9, stockInfo.priceTimes, stockInfo.priceTimes);
                String maxPrice = NumConverter.Double2Decimal(stockInfo.now * 1.1, stockInfo.priceTimes, stockInfo.priceTimes);
                message = String.format(context.getResources().getString(R.string.longzi_close), minPrice, maxPrice);
            }
        }
        // At stage 3, and when isShow is true, the registration text replaces any range message.
        if (biddingState == 3 && isShow) {
            message = isPurchase ? context.getResources().getString(R.string.longzi_buy_registration) : context.getResources().getString(R.string.longzi_sell_registration);
        }
        return message;
    }


    @Override
    public void onHq45Bean(Hq45Bean hq45Bean, boolean isItem) {
        if (stockInfo != null) {
            Character status = hq45Bean.array.get(stockInfo.zqlb);
            if (status != null) {
                hqStatus = status;
            }

        }
    }

}
