/*
 * Drives a stock order-entry screen: the user picks an instrument by typing a code, sees five ask
 * and five bid levels with limit-up and limit-down prices, picks buy or sell, a price or a
 * market-price mode and a quantity, then confirms and sends the order. Typing in the code box
 * sends a code lookup, and choosing a result calls loadStock, which requests a quote page and
 * rebuilds the query tab below. Every server reply arrives as a ResponseEvent, is turned into a
 * Message by onEvent and is routed by dispatchMessage on what and arg1. A quote reply fills the
 * price widgets and schedules submitEntrust, a request without a quantity; a MustNumBean reply
 * then sets maxBuyNum, the cap that the order button checks. The fragment shares state with the
 * app object (isPurchase, isMarket, login flag, accounts, network clients) and keeps orderBean and
 * priceType so follow-up dialogs can resend the last order.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.adapter.ResetTradeAdapter;
import com.sellalia.stock.views.PoupWindowPrice;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易页
 */
public final class SubjectFragment extends BaseFragment implements View.OnClickListener,
        SubMainActivity.OnOrderRefreshListener, OrderActivity.RefreshListener {

    private final static String TAG = SubjectFragment.class.getSimpleName();
    /**
     * Left inset in pixels that centres the 60dp cursor image under the first tab. For example,
     * with screenWidth 1080 and four tabs each tab is 270px wide; at density 3 the cursor is
     * 180px, so the offset is (270 - 180) / 2 = 45.
     */
    private int cursorOffset = 0;
    /**
     * Index of the checked tab, 0 to 3 in titles order. CheckedChangeListener animates the cursor
     * from it, and loadStock and the arg1 27 reply pass it to createChildFragment to rebuild the
     * same tab.
     */
    private int tabIndex = 0;
    /**
     * Each title's array index becomes its RadioButton id, and that id is the index handed to
     * createChildFragment.
     */
    private final String[] titles = new String[]{"持仓", "撤单", "委托", "成交"};
    private ImageView mCursorIv;                            //动画图片
    private QuickAdapter<StockInfo> stockAdapter = null;    //股票适配器
    private String stockName = "";                          //股票名称
    private String stockCode = "";
    /**
     * Market of the current instrument, sent with every order and quote request. initCodeList
     * shows 1 as 上海, and market 1 also selects the SH popup and the 五档即成剩撤 default price type.
     */
    private byte market = 1;
    /**
     * When true, loadStock replaces the child tab fragment as well as requesting the quote. Each
     * caller in this class sets it to true just before calling loadStock.
     */
    public boolean shouldReload = true;                     //是否需要刷新
    private StockInfo mStockInfo;                           //股票信息
    /**
     * Last numeric price used by the step buttons. It is also set when a price level is tapped and
     * by updatePriceDisplay.
     */
    private Double priceValue;                              //价格
    /**
     * Price tick used by the +/- buttons. updatePriceDisplay sets it to 10^-priceTimes, so
     * priceTimes 2 gives 0.01 and priceTimes 3 gives 0.001.
     */
    private Double percent = 0.01;                          //价格步长
    /**
     * Read from the login section of the app ini file. When it is 52, choosing a code goes through
     * sendWarn, and the arg1 19 reply then loads the stock, instead of calling loadStock directly.
     */
    private int brokerCode;                                 //券商代码

    /**
     * Gate for the case 101 live quote updates in dispatchMessage. resetView clears it, and a
     * MustNumBean reply sets it again.
     */
    private boolean quoteEnabled = true;                    //行情状态
    /**
     * Only the tab 0 child stores itself here when created. dispatchMessage sends position tables,
     * order tables and the selected-code highlight to this reference.
     */
    private SubPositionFragment positionFragment;           //持仓子页面
    /**
     * Price formatter for etPrice. It starts with three decimals and is rebuilt by
     * updatePriceDisplay with one zero per priceTimes digit.
     */
    private DecimalFormat mFormat = new DecimalFormat("#0.000");

    //控件
    private LinearLayout func_layout;
    private LinearLayout ll_code_table;
    private Button btn_sub_buy;
    private Button btn_sub_sell;
    private EditText tv_contract;
    private RelativeLayout ll_sub_jian;
    private RelativeLayout ll_sub_jia;
    private TextView tv_sub_zt;
    private TextView tv_sub_dt;
    private EditText etPrice;
    private EditText tv_sub_zdkm;
    private Button btn_sub_mr;
    private ListView lst_sub_Buy;
    private RadioGroup rg_tab;
    private RelativeLayout rl_sub_subtract;
    private RelativeLayout rl_sub_price;
    private TextView tv_sub_price;
    private TextView tv_sub_zttv;
    private TextView tv_sub_dttv;
    private Button btn_delete;
    private Button btn_add;
    private EditText ed_sub_num;
    /**
     * Largest quantity the server allows, taken from the last MustNumBean reply. Until one arrives
     * it is -1, so the order button's "greater than maxBuyNum" check rejects every positive
     * quantity. sendOrder also uses it as the quantity when the quantity field is empty.
     */
    private int maxBuyNum = -1;
    /**
     * True only after an explicit refresh callback (onOrderRefresh or onRefresh). In that case the
     * quote reply keeps the market-price mode the user picked instead of resetting it to the
     * market default.
     */
    public boolean forceRefresh = false;
    /**
     * Last order built by sendOrder. It is kept so that the retry, sign and result dialogs and the
     * arg1 2 and case 102 replies can resend it through sendBuyOrder.
     */
    private OrderBean orderBean;
    /**
     * "0" for a priced order, or "01" to "06" for the market-price modes that sendOrder maps from
     * tv_sub_price. Resends reuse the value from the last sendOrder.
     */
    private String priceType = "0";
    /**
     * Protocol index passed to sendSdxQuery, sendSdxSubmit and RiskCheckActivity during the
     * questionnaire chain.
     */
    private String protocolIndex;                           //协议索引
    /**
     * Questionnaire state. The arg1 36 reply rebuilds it from the question records, arg1 37
     * appends the answer texts, and arg1 39 passes the whole list to RiskCheckActivity as a
     * Serializable.
     */
    private final List<RiskCheckData> riskCheckDataList = new ArrayList<>();
    private MIniFile tradeCfg;
    /**
     * Column ids for the position table, filled by loadColumnIndexes. The arg1 10 position reply
     * reads indexes 0 to 7, so the config must list at least eight columns.
     */
    private int[] colIds;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_subject;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        // Uses widgets bound in initData, so it must run after initData, or the view fields are
        // still null.
        brokerCode = app.getMIniFile().ReadInt("login", "qsdm", 0);
        // Direction comes from the app-wide app.isPurchase flag, so buy or sell carries over from
        // other screens.
        updatePurchase(app.isPurchase);

        // When app.isMarket is true, the price stepper row is shown and the market-price picker is
        // hidden; when false, the reverse. The same flag decides in sendOrder whether the price
        // field or the market-price label is used. The code box also gets touch, text and focus
        // listeners here, which together gate the code lookup.
        if (app.isMarket) {
            rl_sub_subtract.setVisibility(View.VISIBLE);
            rl_sub_price.setVisibility(View.GONE);
        } else {
            rl_sub_subtract.setVisibility(View.GONE);
            rl_sub_price.setVisibility(View.VISIBLE);
        }
        //监听EditText触摸事件
        tv_contract.setOnTouchListener(mOnTouchListener);
        //输入框文字监听
        tv_contract.addTextChangedListener(watcher);
        //监听EditText焦点事件
        tv_contract.setOnFocusChangeListener(focusChangeListener);

        //==========显示缓存数据==========start
        String mGpInfo = app.spUtils.getString("hyinfo");
        // Restores the last instrument, which the quote handler saved as JSON under "hyinfo".
        // Because ed_flag is still false, writing the code text here does not start a code lookup.
        if (!TextUtils.isEmpty(mGpInfo)) {
            Gson gson = new Gson();
            ZxStockInfo zxStockInfo = gson.fromJson(mGpInfo, ZxStockInfo.class);
            stockName = zxStockInfo.name;
            stockCode = zxStockInfo.zqdm;
            market = zxStockInfo.market;
            setCodeText(stockCode + " " + stockName.trim());
        }
        //==========显示缓存数据==========end

        //========添加tab标签========start
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        //添加tab单选按钮
        for (int i = 0, len = titles.length; i < len; i++) {
            // Builds one tab per title, with id equal to its index and width screenWidth / 4. The
            // button drawable is made transparent so only the coloured text marks the selection.
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(titles[i]);
            radioButton.setTextColor(colorStateList);
            radioButton.setTextSize(18);
            rg_tab.addView(radioButton, screenWidth / len, RadioGroup.LayoutParams.MATCH_PARENT);
        }

        //初始化动态游标
        initCursor();
        //设置Group事件
        rg_tab.setOnCheckedChangeListener(new CheckedChangeListener());
        //默认选中第一项，手动设置是为了引发CheckedChangeListener的方法调用
        View childAt = rg_tab.getChildAt(0);
        // Checking tab 0 in code fires CheckedChangeListener, which creates the tab 0 child (the
        // position list) and animates the cursor from 0 to 0. initCursor has to run before the
        // listener is created, because the listener computes its step width from cursorOffset.
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
        // Column ids must be loaded before any position reply reaches dispatchMessage.
        loadColumnIndexes();

        // Starts the trading form blank, with placeholder levels, and with live quote updates off
        // until a max-quantity reply arrives.
        resetView();
        //=======添加tab标签========end
    }

    @Override
    public void initData() {
        func_layout = rootView.findViewById(R.id.ll_oper);
        ll_code_table = rootView.findViewById(R.id.ll_code_table);
        btn_sub_buy = rootView.findViewById(R.id.btn_sub_mairu);
        btn_sub_sell = rootView.findViewById(R.id.btn_sub_maichu);
        TextView tv_ky = rootView.findViewById(R.id.tv_ky);
        tv_contract = rootView.findViewById(R.id.tv_contract);
        // Shows a numeric keypad while still letting the code set text such as "code name" in the
        // box.
        tv_contract.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ll_sub_jian = rootView.findViewById(R.id.ll_sub_jian);
        ll_sub_jia = rootView.findViewById(R.id.ll_sub_jia);
        tv_sub_zt = rootView.findViewById(R.id.tv_sub_zt);
        tv_sub_dt = rootView.findViewById(R.id.tv_sub_dt);
        etPrice = rootView.findViewById(R.id.tv_sub_ztdtjia);
        if (etPrice != null) {
            // Any non-empty price change, whether typed, stepped, tapped or set by a quote,
            // re-runs submitEntrust so the allowed quantity follows the price. Clearing the field
            // does not.
            etPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        return;
                    }
                    submitEntrust();
                }
            });
        }
        tv_sub_zdkm = rootView.findViewById(R.id.tv_sub_zdkm);
        btn_sub_mr = rootView.findViewById(R.id.btn_sub_mr);
        lst_sub_Buy = rootView.findViewById(R.id.lst_sub_Buy);
        rg_tab = rootView.findViewById(R.id.rl_tab);
        rl_sub_subtract = rootView.findViewById(R.id.rl_sub_subtract);
        rl_sub_price = rootView.findViewById(R.id.rl_sub_price);
        tv_sub_price = rootView.findViewById(R.id.et_sub_price);
        tv_sub_zttv = rootView.findViewById(R.id.tv_sub_zttv);
        tv_sub_dttv = rootView.findViewById(R.id.tv_sub_dttv);

        // Needs rootView, which is already in use here, and sets up the lookup list that the
        // watcher's replies fill.
        initCodeList();

        btn_delete = rootView.findViewById(R.id.btn_sub_delete);
        btn_add = rootView.findViewById(R.id.btn_sub_add);
        ed_sub_num = rootView.findViewById(R.id.ed_sub_num);
        btn_delete.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        // Also registers this fragment as the host activity's refresh listener.
        setOnClickListener();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Switches the app-wide direction, repaints the buttons and requests a new maximum
        // quantity for that direction.
        if (i == R.id.btn_sub_mairu) {
            app.isPurchase = true;
            updatePurchase(app.isPurchase);
            submitEntrust();

        } else if (i == R.id.btn_sub_maichu) {
            app.isPurchase = false;
            updatePurchase(app.isPurchase);
            submitEntrust();

        } else if (i == R.id.ll_sub_jian) {
            // Parses the price, subtracts one tick and clamps at zero. For example, 10.00 with
            // percent 0.01 becomes 9.99, formatted by mFormat. The setText triggers the price
            // watcher, which calls submitEntrust.
            if (isInvalidNumber(etPrice.getText().toString().trim())) {
                showToast("请输入购买数量！");
                return;
            }
            priceValue = Double.parseDouble(etPrice.getText().toString().trim());
            priceValue -= percent;
            if (priceValue <= 0) {
                priceValue = 0.0;
            }
            etPrice.setText(mFormat.format(priceValue));

        } else if (i == R.id.ll_sub_jia) {
            if (isInvalidNumber(etPrice.getText().toString().trim())) {
                showToast("请输入购买数量！");
                return;
            }
            // Same as the minus step with no upper limit. For example, 9.99 + 0.01 is formatted to
            // 10.00.
            priceValue = Double.parseDouble(etPrice.getText().toString().trim());
            priceValue += percent;
            etPrice.setText(mFormat.format(priceValue));

        } else if (i == R.id.tv_sub_ztdtjia) {
        } else if (i == R.id.btn_sub_mr) { //=======委托
            // Checks run in this order: the code box is not empty, a quantity is present, the
            // quantity parses as an int, it does not exceed maxBuyNum, it is above zero, and a
            // holder account exists for the market. The first failure shows a toast and stops.
            // Only then does the confirm dialog open, and sending happens in sendOrder.
            if (TextUtils.isEmpty(tv_contract.getText().toString().trim())) {
                showToast("请输入正确的券商代码！");
                return;
            }
            if (TextUtils.isEmpty(ed_sub_num.getText().toString().trim())) {
                showToast("请输入委托数量！");
                return;
            }
            try {
                // Text that passes isInvalidNumber but is not an int, such as "1.5" or a value
                // past Integer.MAX_VALUE, fails here with NumberFormatException.
                Integer.parseInt(ed_sub_num.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            if (app.isPurchase) {
                if (Integer.parseInt(ed_sub_num.getText().toString().trim()) > maxBuyNum) {
                    showToast("最大可买超出范围");
                    return;
                }
            } else {
                if (Integer.parseInt(ed_sub_num.getText().toString().trim()) > maxBuyNum) {
                    showToast("最大可卖超出范围");
                    return;
                }
            }
            if (Integer.parseInt(ed_sub_num.getText().toString().trim()) <= 0) {
                showToast("委托数量不能小于0");
                return;
            }
            // Takes the main holder account for the current market. The confirm dialog can later
            // replace it through the change-account listener.
            String mGdAccount = app.gpAccountInfo.getMainAccount(market);
            if (TextUtils.isEmpty(mGdAccount)) {
                showToast("股东账号为空");
                return;
            }
            //===============
            showEntrustConfirm(app.isPurchase);
        } else if (i == R.id.et_sub_price) {
            // Opens the market-price popup above the bottom of the page. It is given the SH flag
            // when market is 1 and the current code text. A choice goes to onKbPriceClickListener,
            // and dismissing the popup clears the label's selected state.
            hideSoftInput(tv_sub_zdkm);
            PoupWindowPrice popupWindowPrice;
            boolean isSelectSH = (market == 1);
            tv_sub_price.setSelected(true);
            popupWindowPrice = new PoupWindowPrice(getActivity(), isSelectSH);
            popupWindowPrice.onPriceSelected("" + tv_contract.getText().toString());
            popupWindowPrice.setOnPriceClickListener(onKbPriceClickListener);
            popupWindowPrice.setOnDismissListener(() -> tv_sub_price.setSelected(false));
            popupWindowPrice.toggleAtBottom(rootView.findViewById(R.id.ll_subject_main));
        } else if (i == R.id.btn_sub_delete) {
            // Steps the quantity down by 100 lots of one share each. For example, 300 becomes 200,
            // while 100 and 50 stay as they are because values of 100 or less return unchanged.
            if (isInvalidNumber(ed_sub_num.getText().toString().trim())) {
                showToast("请输入购买数量！");
                return;
            }
            try {
                Integer.parseInt(ed_sub_num.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            int num = Integer.parseInt(ed_sub_num.getText().toString().trim());
            if (num <= 100) {
                return;
            }
            num -= 100;
            ed_sub_num.setText(num + "");

        } else if (i == R.id.btn_sub_add) {

            // An empty or non-numeric field becomes "100". Otherwise 100 is added, so 200 becomes
            // 300. This is int arithmetic, so a value within 100 of Integer.MAX_VALUE wraps to a
            // negative number.
            if (isInvalidNumber(ed_sub_num.getText().toString().trim())) {
                ed_sub_num.setText("100");
                return;
            }
            try {
                Integer.parseInt(ed_sub_num.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast("超出可输入数量");
                return;
            }
            int num = Integer.parseInt(ed_sub_num.getText().toString().trim());
            num += 100;
            ed_sub_num.setText(num + "");

        } else if (i == R.id.tv_sub_zt) {
            // Tapping a limit label copies that limit price, scaled by priceTimes, into the price
            // field, which in turn triggers submitEntrust through the watcher.
            if (null != mStockInfo) {
                etPrice.setText(mFormat.format(NumConverter.DoubleDecimal(mStockInfo.upprice, mStockInfo.priceTimes, mStockInfo.priceTimes)));
            }

        } else if (i == R.id.tv_sub_dt) {
            if (null != mStockInfo) {
                etPrice.setText(mFormat.format(NumConverter.DoubleDecimal(mStockInfo.downprice, mStockInfo.priceTimes, mStockInfo.priceTimes)));
            }
        }
    }

    //======监听代码输入框焦点
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        // Records whether the code box has focus. setCodeText reads this flag so it does not
        // overwrite the box while the user is typing.
        @Override
        public void onFocusChange(View view, boolean b) {
            et_focus = b;
        }
    };

    /**
     * Code lookup on typing. It runs only while ed_flag is set, meaning the user has touched the
     * box since the last selection or focus clear, and only for non-empty text. Matches come back
     * as the arg1 11 reply that fills the lookup list.
     */
    private final TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (ed_flag) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    if (app != null && app.mHqNet != null) {
                        app.mHqNet.setHandler(mainHandler);
                        HqNetProcess.requestCodeMarket(app.mHqNet, editable.toString(), SM_Define.EXTENDED_TYPES);
                    }
                }
            }
        }
    };

    /**
     * Accepts an optional minus sign followed by digits with an optional decimal part, or a
     * leading-dot decimal. So "12", "-3.5", ".5" and "7." pass, while "", "1e3" and "1,000" fail.
     * The method returns true for invalid text.
     */
    public boolean isInvalidNumber(String string) {
        if (TextUtils.isEmpty(string)) {
            return true;
        }
        Pattern pattern = Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)");
        return !pattern.matcher(string).matches();
    }

    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Marks that the user is editing the code, which turns on the lookup watcher.
            // Returning false leaves normal touch handling (cursor, keyboard) to the EditText.
            ed_flag = true;
            return false;
        }
    };

    /**
     * Selecting a lookup row turns lookup off first, so writing "code name" into the box does not
     * trigger another search. It then swaps the list back to the function layout and loads the
     * instrument. The local mStockInfo hides the field, so the field is not changed until the
     * quote reply arrives.
     */
    private final AdapterView.OnItemClickListener mItemClickListenermm = new AdapterView.OnItemClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //========选择股票代码后停止代码联想
            ed_flag = false;
            func_layout.setVisibility(View.VISIBLE);
            ll_code_table.setVisibility(View.GONE);
            StockInfo mStockInfo = stockAdapter.getItem(position);
            String mZqdm = mStockInfo.zqdm;
            byte mZqmc = mStockInfo.market;
            tv_contract.setText(mZqdm + " " + mStockInfo.zqmc);
            // With broker code 52 the choice goes through sendWarn, and the arg1 19 reply calls
            // loadStock and clearQuantity. Other brokers load directly and clear the old quantity.
            if (brokerCode == 52) {
                sendWarn(mZqdm, mZqmc);
            } else {
                loadStock(mZqdm, mZqmc);
                clearQuantity();
            }
        }
    };

    private final PoupWindowPrice.KbPriceClickListener onKbPriceClickListener = new PoupWindowPrice.KbPriceClickListener() {

        @Override
        public void onPriceClick(String str) {
            // Shows the chosen market-price mode. submitEntrust then maps this label through
            // getPriceType.
            tv_sub_price.setText(str);
            submitEntrust();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Watches layout changes on the whole window so the keyboard height can be tracked. This
        // listener must be removed in onDestroy on the same observer.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the app-wide price-mode flag so the next screen starts with the stepper row
        // shown.
        app.isMarket = true;
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Only code 3 with the text "DisconnectGPSucceed" is handled. It reloads only when the
        // user is logged in and the fragment is shown and resumed, and it resets to the default
        // market-price mode because forceRefresh is false.
        int code = event.getCode();
        switch (code) {
            case 3:
                if (event.getData() instanceof String) {
                    String result = (String) event.getData();
                    if (TextUtils.equals("DisconnectGPSucceed", result)) {
                        if (app.isGpLogin && !isHidden() && resumed) {
                            shouldReload = true;  //连接时重载数据
                            forceRefresh = false;
                            loadStock(stockCode, market);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "onHiddenChanged");
        // When the fragment becomes visible again, it re-queries the quote if logged in, otherwise
        // it opens the login screen. The child tab is not rebuilt here.
        if (hidden) {
            return;
        }

        if (app.isGpLogin) {
            queryQuote(stockCode, market);
        } else if (!app.isGpLogin) {
            //===跳转到登录界面
            startActivity(new Intent(getActivity(), LoginForGPActivity.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared price override. Otherwise updatePriceDisplay would keep putting it
        // into the price field after returning to this screen.
        app.dishPrice = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        //====隐藏软键盘并清除焦点
        editTextClearFocus();

        // In SubMainActivity the reload runs only when tab 4 is checked and the user is logged in.
        // In OrderActivity it runs every time, and loadStock still checks the login flag itself.
        if (getActivity() instanceof SubMainActivity) {
            if (((SubMainActivity) getActivity()).checkedId == 4) {
                if (app.isGpLogin) {
                    shouldReload = true;  //重载数据
                    forceRefresh = false;
                    loadStock(stockCode, market);
                }
            }
        } else if (getActivity() instanceof OrderActivity) {
            shouldReload = true;  //重载数据
            forceRefresh = false;
            loadStock(stockCode, market);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Guards the case where the hint arrives before the fragment is attached, since
            // loadStock and the app fields need an activity.
            if (getActivity() == null) {
                return;
            }
            if (app.isGpLogin) {
                shouldReload = true;  //重载数据
                forceRefresh = false;
                loadStock(stockCode, market);
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows a message with the server-supplied button spec. Any button only dismisses the dialog.
     */
    private void showInfoDialog(final String text, final String button) {
        Bundle simpleBundle = new Bundle();
        simpleBundle.putString("dialog_content", text);
        simpleBundle.putString("dialog_button", button);

        final SDXFragmentDialog simpleDialog = SDXFragmentDialog.newInstance(simpleBundle);
        simpleDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutual) {
                simpleDialog.dismiss();
            }
        });
        simpleDialog.show(requireFragmentManager(), "retInfo");
    }

    private void showRiskSignDialog(String ifInfo, String riskGrade) {
        // The asset text has the placeholder 风险等级 replaced by the grade, and a missing or empty
        // asset gives an empty dialog. Each button is given as value,label, and the chosen
        // button's value comes back in mutual.value.
        String address = FileUtils.getFromAssets(getActivity(), "RiskInvestorAdmit.txt");
        if (!TextUtils.isEmpty(address)) {
            address = address.replace("风险等级", riskGrade);
        } else {
            address = "";
        }
        Bundle simpleBundle = new Bundle();
        simpleBundle.putString("dialog_content", address);
        simpleBundle.putString("dialog_button", "0,签署|1,不签署");
        final String finalIfInfo = ifInfo;
        final SDXFragmentDialog simpleDialog = SDXFragmentDialog.newInstance(simpleBundle);
        simpleDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutual) {
                simpleDialog.dismiss();
                String mutualValue = mutual.value;
                // Value "0" means sign: if ifInfo is "1" the choice is reported first, then the
                // stored order is resent. Value "1" does nothing further, so the order is dropped.
                if ("0".equals(mutualValue)) {
                    //同意签署
                    if ("1".equals(finalIfInfo)) {
                        sendMutualValue(mutual.value);
                    }
                    if (orderBean != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendBuyOrder(orderBean, 0, priceType);
                    }
                } else if ("1".equals(mutualValue)) {
                    //不同意签署
                }
            }
        });
        simpleDialog.show(getFragmentManager(), "sign");
    }

    /**
     * Message dialog whose OK button only dismisses it and does not resend.
     */
    private void showSdxMessageDialog(final String text) {
        Bundle simpleBundle = new Bundle();
        simpleBundle.putString("dialog_content", text);
        simpleBundle.putString("dialog_button", getString(R.string.ql_ok));
        final SDXFragmentDialog simpleDialog = SDXFragmentDialog.newInstance(simpleBundle);
        simpleDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutual) {
                simpleDialog.dismiss();
            }
        });
        simpleDialog.show(requireFragmentManager(), "retInfo");
    }

    private void showRetryDialog(final String text) {
        Bundle simpleBundle = new Bundle();
        simpleBundle.putString("dialog_content", text);
        simpleBundle.putString("dialog_button", getString(R.string.ql_ok));
        final SDXFragmentDialog simpleDialog = SDXFragmentDialog.newInstance(simpleBundle);
        simpleDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutual) {
                simpleDialog.dismiss();
                // OK resends the last built order with its priceType.
                if (orderBean != null && app != null && app.mTradegpNet != null) {
                    app.mTradegpNet.sendBuyOrder(orderBean, 0, priceType);
                }
            }
        });
        simpleDialog.show(requireFragmentManager(), "retInfo");
    }

    //==发送交互选择结果
    private void sendMutualValue(String mutualValue) {
        // Sends the user's dialog choice together with the fund account and password. The handler
        // is set before the request so the reply reaches mainHandler.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    //==取答案信息
    private void sendSdxQuery(String protocolIndex) {
        // Second step of the questionnaire chain. It is called after the question list (arg1 36)
        // arrives, and its reply is handled as arg1 37.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    //==取试卷信息
    private void sendSdxSubmit(String protocolIndex) {
        // Third step, called after the answers (arg1 37) arrive. Its reply, handled as arg1 39,
        // opens RiskCheckActivity.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    public void refreshOrderPage() {
        // Tells whichever host holds this fragment to refresh its header or title after a quote.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).refreshHeader();
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).updateTitle();
        }
    }

    @Override
    public void onOrderRefresh() {
        // Explicit refresh: it reloads the quote and the tab, and forceRefresh keeps the user's
        // market-price mode.
        shouldReload = true;  //重载数据
        forceRefresh = true;
        loadStock(stockCode, market);
    }

    @Override
    public void onRefresh() {
        shouldReload = true;  //重载数据
        forceRefresh = true;
        loadStock(stockCode, market);
    }


    private void updatePurchase(boolean purert) {
        // Highlights the active direction button and relabels the order button as 买入 or 卖出.
        // createChildFragment later reads that label for the cancel tab.
        if (purert) {
            btn_sub_buy.setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
            btn_sub_sell.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
            btn_sub_buy.setTextColor(getResources().getColor(R.color.sub_text_white));
            btn_sub_sell.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
            btn_sub_mr.setText("买入");
            btn_sub_mr.setBackgroundColor(getResources().getColor(R.color.btn_background_buy_color));
        } else {
            btn_sub_buy.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
            btn_sub_sell.setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
            btn_sub_buy.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
            btn_sub_sell.setTextColor(getResources().getColor(R.color.sub_text_white));
            btn_sub_mr.setText("卖出");
            btn_sub_mr.setBackgroundColor(getResources().getColor(R.color.btn_background_sell_color1));
        }
    }

    public void clearQuantity() {
        // Null check because this can run before initData has bound the field.
        if (ed_sub_num != null) {
            ed_sub_num.setText("");
        }
    }

    private void initCodeList() {
        ListView lv_code = rootView.findViewById(R.id.lv_code);
        // Each lookup row shows code, name and market. Markets 1 and 18 display as 上海, 2 and 19 as
        // 深圳, and any other value shows its number.
        stockAdapter = new QuickAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(BaseAdapterHelper helper, StockInfo item) {
                helper.setText(R.id.tv_code, item.zqdm);
                helper.setText(R.id.tv_name, item.zqmc);
                String market = String.valueOf(item.market);
                switch (item.market) {
                    case 1:
                    case 18:
                        market = "上海";
                        break;
                    case 2:
                    case 19:
                        market = "深圳";
                        break;
                }
                helper.setText(R.id.tv_market, market);
            }
        };
        lv_code.setAdapter(stockAdapter);
        lv_code.setOnItemClickListener(mItemClickListenermm);
    }

    private void loadColumnIndexes() {
        // The trade config is fetched once and then reused.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        // Reads the column count "cn" from the position-list section. Each entry c1..cN is split
        // through the STD helpers, first on commas and then on colons, to give one column id. A
        // count of 0 leaves the array empty.
        int count = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 0);
        colIds = new int[count];
        for (int index = 0; index < count; ++index) {
            String key = "c" + (index + 1);
            colIds[index] = STD.getValueInt(STD.getValue(tradeCfg.ReadString("tra_股票持仓列表", key, ""), 3, ','), 1, ':');
        }
    }

    //======根据市价方式文字取市价类型代码
    private String getPriceType() {
        String curPriceType = tv_sub_price.getText().toString().trim();
        // Maps the market-price label to its code by substring, checking in order so the first
        // match wins. For example, "五档即成剩撤" gives "04". An empty or unknown label gives "0".
        // sendOrder uses the same mapping.
        if (TextUtils.isEmpty(curPriceType)) {
            return "0";
        }
        String type = "0";
        if (curPriceType.contains("对方最优价格")) {
            type = "01";
        } else if (curPriceType.contains("本方最优价格")) {
            type = "02";
        } else if (curPriceType.contains("即时成交剩余撤销")) {
            type = "03";
        } else if (curPriceType.contains("五档即成剩撤")) {
            type = "04";
        } else if (curPriceType.contains("全额成交或撤销")) {
            type = "05";
        } else if (curPriceType.contains("五档即成剩转限价")) {
            type = "06";
        }
        return type;
    }

    /**
     * 重置交易界面
     */
    private void resetView() {
        // Blanks the price, limits and quantity hint, shows the placeholder level list, and turns
        // off tap-to-price and live quote updates.
        etPrice.setText("");
        tv_sub_zt.setText("涨停:");
        tv_sub_dt.setText("跌停:");
        clearQuantity();
        ed_sub_num.setHint("");
        quoteEnabled = false;
        ResetTradeAdapter adapter = new ResetTradeAdapter(getActivity());
        lst_sub_Buy.setAdapter(adapter);
        lst_sub_Buy.setOnItemClickListener(null);
    }

    /**
     * 根据当前代码、价格和买卖方向发送交易请求
     */
    private void submitEntrust() {
        // Needs a logged-in session, and this fragment must be the current page of SubMainActivity
        // or be hosted in OrderActivity.
        if (!app.isGpLogin) {
            return;
        }

        if (SubMainActivity.currentFragment instanceof SubjectFragment || getActivity() instanceof OrderActivity) {
            ed_sub_num.setHint("");
            OrderBean ob = new OrderBean();
            // Missing account data stops the request. Only a missing holder account shows a toast;
            // a missing fund account or password returns silently.
            String mGdAccount = app.gpAccountInfo.getMainAccount(market);
            if (TextUtils.isEmpty(mGdAccount)) {
                showToast("股东账号不能为空");
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.ZJZH)) {
                return;
            }
            if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.PassWord)) {
                return;
            }
            ob.gdzh = mGdAccount;
            ob.market = market;
            ob.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            ob.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            ob.hydm = stockCode;
            // The request carries code, market, direction and price but no quantity. Direction is
            // encoded as 1 for buy and 2 for sell, the same encoding sendOrder and sendWarn use.
            if (!StringUtils.isEmpty(etPrice.getText().toString().trim())) {
                ob.wtPrice = etPrice.getText().toString().trim();
            }
            if (app.isPurchase) {
                ob.mmlb = 1;
            } else {
                ob.mmlb = 2;
            }
            ob.zqType = 22;
            String type = "0";
            // Price-stepper mode sends "0", otherwise the code mapped from the market-price label.
            // The second argument 1 differs from the 0 that sendOrder passes.
            if (!app.isMarket) {
                type = this.getPriceType();
            }
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.sendOrderSimple(ob, 1, type);
            }
        }

    }

    private void sendOrder() {
        // Runs when the confirm dialog's confirm is pressed, after onClick's checks have passed.
        if (app == null || app.mTradegpNet == null) {
            return;
        }
        if (TextUtils.isEmpty(etPrice.getText().toString().trim())) {
            Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
            return;
        }
        String mGdAccount = app.gpAccountInfo.getMainAccount(market);
        // A holder account picked in the confirm dialog overrides the market's main account for
        // this send only.
        if (isChangeGdAccount) {
            //====更换股东账号
            if (mStockHolderInfo != null) {
                mGdAccount = mStockHolderInfo.gdzh;
            }
        }
        L.e(TAG, "send_146_27: 测试的股东账号" + mGdAccount);
        if (TextUtils.isEmpty(mGdAccount)) {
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
        orderBean.gdzh = mGdAccount;
        orderBean.market = market;
        orderBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        orderBean.hydm = stockCode;
        // An empty quantity field falls back to maxBuyNum.
        if (TextUtils.isEmpty(ed_sub_num.getText().toString().trim())) {
            orderBean.wtNum = maxBuyNum;
        } else {
            orderBean.wtNum = Integer.parseInt(ed_sub_num.getText().toString().trim());
        }
        // Price-stepper mode sends the typed price with type "0". Market-price mode sends an empty
        // price and maps the label into priceType. If the label is empty, this returns before the
        // account override is reset, so an override picked in the dialog stays in place for the
        // next send.
        if (app.isMarket) {
            if (!StringUtils.isEmpty(etPrice.getText().toString().trim())) {
                orderBean.wtPrice = etPrice.getText().toString().trim();
                priceType = "0";
            }
        } else {
            orderBean.wtPrice = "";
            String curType = tv_sub_price.getText().toString().trim();
            if (TextUtils.isEmpty(curType)) {
                return;
            }
            if (curType.contains("对方最优价格")) {
                priceType = "01";
            } else if (curType.contains("本方最优价格")) {
                priceType = "02";
            } else if (curType.contains("即时成交剩余撤销")) {
                priceType = "03";
            } else if (curType.contains("五档即成剩撤")) {
                priceType = "04";
            } else if (curType.contains("全额成交或撤销")) {
                priceType = "05";
            } else if (curType.contains("五档即成剩转限价")) {
                priceType = "06";
            }
        }
        if (app.isPurchase) {
            orderBean.mmlb = 1;
        } else {
            orderBean.mmlb = 2;
        }
        L.e("买入下单：", "" + priceType);
        L.e("  bean.wtPrice ：", "" + orderBean.wtPrice);
        List<AccountInfo.FunctionInfo> functionInfoList = app.gpAccountInfo.gpFunctionList;
        //===功能号0x300
        int SDXNum = Integer.parseInt("0300", 16);
        // If that function is enabled and lists this order's direction among its bstypes,
        // sendCancelOrder is used; in every other case the order goes through sendEntrustOrder.
        // Both calls use the priceType set above.
        if (app.gpSdxEnable) {
            if (functionInfoList.size() > 0) {
                boolean isEx = false;
                for (AccountInfo.FunctionInfo functionInfo : functionInfoList) {
                    if (SDXNum == functionInfo.intFuncID) {
                        for (int i : functionInfo.bstypes) {
                            if (Integer.valueOf(i) == orderBean.mmlb) {
                                app.mTradegpNet.sendCancelOrder(orderBean, 0, priceType);
                                isEx = true;
                                break;
                            }
                        }
                    }
                }
                if (!isEx) {
                    if (orderBean != null) {
                        app.mTradegpNet.sendEntrustOrder(orderBean, 0, priceType);
                    }
                }
            } else {
                if (orderBean != null) {
                    app.mTradegpNet.sendEntrustOrder(orderBean, 0, priceType);
                }
            }
        } else {
            if (orderBean != null) {
                app.mTradegpNet.sendEntrustOrder(orderBean, 0, priceType);
            }
        }

        // Clears the one-time holder override so the next order uses the main account again.
        isChangeGdAccount = false;
        mStockHolderInfo = null;
    }

    /**
     * Visible window height from the first layout pass, used as the keyboard-closed baseline.
     */
    private int windowHeight = 0;
    /**
     * Current keyboard height: 0 when closed, otherwise baseline minus visible height.
     */
    private int keyHeight = 0;
    /**
     * Mirror of the code box's focus, kept by focusChangeListener.
     */
    private boolean et_focus = false;
    /**
     * Lookup switch. It is set on touch and cleared by selecting a row or by editTextClearFocus.
     */
    private boolean ed_flag = false;

    //===监听软键盘布局的变化
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //当前视图最外层的View
            View decorView = getActivity().getWindow().getDecorView();
            // On the first pass the visible height becomes the baseline. Later a shorter frame
            // gives the keyboard height; for example, a 2000px baseline and 1200px visible gives
            // 800. A frame back at the baseline means the keyboard closed, so focus is cleared and
            // lookup mode ends.
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int h = rect.height();
            if (windowHeight == 0) {
                windowHeight = h;
            } else {
                if (windowHeight != h) {
                    int keyboardHeight = windowHeight - h;
                    keyHeight = keyboardHeight;
                    System.out.println("SoftKeyboard height = " + keyboardHeight);
                } else {
                    keyHeight = 0;
                    editTextClearFocus();
                }
            }
        }
    };

    /**
     * 隐藏软键盘并清除代码输入框焦点
     */
    private void editTextClearFocus() {
        // 隐藏软键盘
        hideKeyboard();
        // Clearing focus also fires focusChangeListener, which sets et_focus false. Resetting
        // ed_flag stops further lookups until the next touch.
        if (tv_contract != null) {
            // 取消获得焦点
            tv_contract.clearFocus();
        }
        ed_flag = false;
    }

    /**
     * 设置代码输入框文字，键盘弹出且输入框有焦点时不改动
     */
    private void setCodeText(String text) {
        // Leaves the box alone while the keyboard is up and the box has focus, so a quote reply
        // cannot overwrite what the user is typing. Equal non-empty text is also skipped, and
        // empty input clears the box.
        if (keyHeight != 0 && et_focus) {
            return;
        }
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(tv_contract.getText().toString().trim())
                && text.equals(tv_contract.getText().toString().trim())) {
            return;
        }
        tv_contract.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    private void showEntrustConfirm(boolean isPurchase) {
        List<String> stringList = new ArrayList<>();
        Bundle simpleBundle = new Bundle();
        simpleBundle.putString("order_name", "委托下单");
        stringList.add("资金账号：" + app.gpAccountInfo.mBasicInfo.ZJZH);
        // Overwrites stockCode with the first six characters of the box, so "123456 name" becomes
        // "123456". A longer code would be cut to six characters, and sendOrder sends this value.
        stockCode = tv_contract.getText().toString().trim();
        if (stockCode.length() > 6) {
            stockCode = stockCode.substring(0, 6);
        }
        L.i(TAG, "合约代码 ：" + stockCode);
        stringList.add("标的代码：" + stockCode + "(" + stockName + ")");
        if (isPurchase) {
            stringList.add("买卖类型：买入");
        } else {
            stringList.add("买卖类型：卖出");
        }
        if (app.isMarket) {
            stringList.add("委托价格：" + etPrice.getText().toString().trim());
        } else {
            stringList.add("市价方式：" + tv_sub_price.getText().toString().trim());
        }
        stringList.add("委托数量：" + ed_sub_num.getText().toString().trim());
        stringList.add("如果股东账号有误,请选择正确的股东账号.");
        // The dialog starts with the market's main holder account. The change-account listener
        // below records a replacement for sendOrder, and cancel clears it.
        stringList.add("股东账号：" + app.gpAccountInfo.getMainAccount(market));
        simpleBundle.putStringArrayList("order_content", (ArrayList<String>) stringList);
        simpleBundle.putBoolean("gp", true);
        final OrderConfirmDialog orderDialog = OrderConfirmDialog.newInstance(simpleBundle);
        orderDialog.setConfirmListener(confirmListener);
        //============更换股东账号监听
        orderDialog.setChangeAccountListener(new OrderConfirmDialog.ChangeGdAccountListener() {
            @Override
            public void onAccountChanged(AccountInfo.StockHolderInfo stockHolderInfo) {
                mStockHolderInfo = stockHolderInfo;
                isChangeGdAccount = true;
                orderDialog.setStockHolderAccount(stockHolderInfo.gdzh, stockHolderInfo.jysc);
            }

            @Override
            public void onCancel() {
                mStockHolderInfo = null;
                isChangeGdAccount = false;
            }
        });
        orderDialog.show(getFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * One-time flag and account set by the confirm dialog. sendOrder reads them and then resets
     * them.
     */
    private boolean isChangeGdAccount;
    private AccountInfo.StockHolderInfo mStockHolderInfo;

    private final OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            // Confirming the dialog sends the order built from the current form.
            sendOrder();
        }
    };

    public void queryQuote(String code, byte marketCode) {
        // Creates mainHandler on first use, since quote requests can come before it exists.
        if (mainHandler == null) {
            initHandler();
        }
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            // Requests the stock page with pageId -100. dispatchMessage accepts only StockInfo
            // replies carrying that pageId for the quote display.
            HqNetProcess.requestStockPage(app.mHqNet, marketCode, code, -100);
        }
    }

    /**
     * 隐藏软键盘(可用于Activity，Fragment)
     *
     * @param v 传入当前的View即可
     */
    public static void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token lets any view in the window hide the keyboard. The call is skipped when
        // the input method is not active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 交易信息提示，确认后按需签署风险协议并继续委托
     */
    private void showResultDialog(final String type, String showString, String showButton, final String ifNeedSign,
                                  String riskContent, final String showGrade) {
        Bundle simpleBundle = new Bundle();
        simpleBundle.putString("dialog_content", showString);
        simpleBundle.putString("dialog_button", showButton);
        final SDXFragmentDialog simpleDialog = SDXFragmentDialog.newInstance(simpleBundle);
        simpleDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutual) {
                simpleDialog.dismiss();
                String mutualValue = mutual.value;
                // Value "0" drops the order. When a sign is required ("1") and the risk text is
                // non-empty, the sign dialog takes over and handles any resend. Otherwise the
                // choice is reported when type is "1", and then the stored order is resent.
                if ("0".equals(mutualValue)) {
                    //不同意委托
                    return;
                }
                boolean ifShowRisk = false;
                if ("1".equals(ifNeedSign) && !TextUtils.isEmpty(riskContent)) {
                    //提示风险等级协议
                    ifShowRisk = true;
                    showRiskSignDialog(type, showGrade);
                }
                if (!ifShowRisk) {
                    if ("1".equals(type)) {
                        sendMutualValue(mutual.value);
                    }
                    if (orderBean != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendBuyOrder(orderBean, 0, priceType);
                    }
                }

            }
        });
        simpleDialog.show(getFragmentManager(), "retInfo");
    }

    //===股票预警
    public void sendWarn(String zqdm, int market) {
        // Sends a warning request with account, code, market and direction. Its arg1 19 reply
        // shows any message and then loads the stock.
        WarnBean warnBean = new WarnBean();
        warnBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        warnBean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        warnBean.zqdm = zqdm;
        warnBean.market = market;
        if (app.isPurchase) {
            warnBean.mmlb = 1;
        } else {
            warnBean.mmlb = 2;
        }
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendWarning(warnBean);
        }
    }

    /**
     * 切换标的代码
     *
     * @param code   标的代码
     * @param market 市场
     */
    public void loadStock(String code, byte market) {
        // Does nothing when detached, logged out or hidden. An empty code skips the quote, but the
        // tab can still be rebuilt when shouldReload is set. The progress shown here is dismissed
        // at the start of dispatchMessage.
        if (getActivity() == null) {
            return;
        }
        if (app.isGpLogin) {
            if (!isHidden()) {
                if (!TextUtils.isEmpty(code)) {
                    showProgress("请求数据,请稍后...");
                    queryQuote(code, market);
                }
                if (shouldReload) {
                    FragmentTransaction ft = requireFragmentManager().beginTransaction();
                    ft.replace(R.id.fl_query, createChildFragment(tabIndex));
                    ft.commit();
                }
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        dismissProgress();
        // what 100 carries request replies, 101 live quote updates and 102 a follow-up result.
        // Within 100 there are three separate arg1 checks, so a single message can match a branch
        // in each of them.
        switch (msg.what) {
            case 100:
                L.e(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                // arg1 10 carries either an MDBF position table or a StockInfo quote.
                if (msg.arg1 == 10) {//===查持仓和买卖五档
                    if (msg.obj instanceof MDBF && positionFragment != null) {
                        MDBF db = (MDBF) msg.obj;
                        if (getActivity() == null) {
                            return;
                        }
                        // One StockPosition is built per record, mixing fixed column numbers with
                        // the configured colIds. The list replaces app.lstStock, but the child is
                        // updated only when it is non-empty, so an empty reply leaves the old rows
                        // on screen.
                        int records = db.getRecordCount();
                        List<StockPosition> positionList = new ArrayList<>();
                        for (int i = 0; i < records; i++) {
                            StockPosition stockPosition = new StockPosition();
                            db.seek(i);
                            stockPosition.Account = db.getString(1);     //===客户号
                            stockPosition.Name = db.getString(colIds[0]);     //===股票名称
                            stockPosition.HaveNum = db.getInt(colIds[4]);     //===持仓数量
                            stockPosition.Zxj = db.getString(colIds[7]);     //===最新价
                            stockPosition.Ccjj = db.getString(23);     //===持仓均价
                            stockPosition.Scdm = db.getInt(7);    //======市场
                            stockPosition.Zqdm = db.getString(8);    //==== 证券代码
                            stockPosition.cjsz = db.getString(colIds[1]);    //======参考市值
                            stockPosition.totalloss = db.getString(colIds[2]);    //======持仓盈亏
                            stockPosition.totallbl = db.getString(colIds[3]);    //===== 盈亏比例(%)
                            stockPosition.Cbj = db.getString(colIds[6]);      //==== 持仓成本
                            stockPosition.Kyye = db.getInt(colIds[5]);//===== 可用余额
                            positionList.add(stockPosition);
                        }
                        app.lstStock = positionList;
                        if (app.lstStock.size() > 0) {
                            positionFragment.showPositions(app.lstStock);
                        }
                    } else if (msg.obj instanceof StockInfo) {
                        //显示买卖五档
                        mStockInfo = (StockInfo) msg.obj;
                        // Only the page this fragment requested (-100) updates the form: levels,
                        // code text, stockCode and stockName, market, limits and default price,
                        // then the saved instrument and the watchlist flag.
                        if (mStockInfo.pageId == -100) {
                            HqUtil.isQqZsType(mStockInfo.zqlb);
                            if (getActivity() == null) {
                                return;
                            }
                            if (mStockInfo != null) {
                                showBuySellLevels(mStockInfo);
                            }
                            if (mStockInfo == null) {
                                return;
                            }
                            if (TextUtils.isEmpty(mStockInfo.zqdm) || TextUtils.isEmpty(mStockInfo.zqmc_qq)) {
                                return;
                            }
                            setCodeText(mStockInfo.zqdm + " " + mStockInfo.zqmc_qq.trim());
                            stockCode = mStockInfo.zqdm;
                            stockName = mStockInfo.zqmc_qq;

                            if (TextUtils.isEmpty(String.valueOf(mStockInfo.market))) {
                                if (tv_contract.getText().toString().contains("000")) {
                                    market = 2;
                                } else {
                                    market = 1;
                                }
                            } else {
                                market = mStockInfo.market;
                            }

                            updatePriceDisplay(mStockInfo);

                            //==设置默认市价方式
                            if (!forceRefresh) {
                                // Unless the user explicitly refreshed, the market-price mode
                                // resets to 五档即成剩撤 for market 1 and 对方最优价格 otherwise.
                                if (market == 1) {
                                    // 沪市设置默认交易方式为 五档即成剩撤
                                    tv_sub_price.setText("五档即成剩撤");
                                } else {
                                    // 其他市场设置默认交易方式为 对方最优价格
                                    tv_sub_price.setText("对方最优价格");
                                }
                            }
                            // The Handler is created on the main thread, since onEvent subscribes
                            // on MAIN. After 500 ms it requests the maximum quantity for the new
                            // instrument and price.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    submitEntrust();
                                }
                            }, 500);

                            ZxStockInfo mZxStockInfo = new ZxStockInfo();
                            mZxStockInfo.name = mStockInfo.zqmc_qq;
                            mZxStockInfo.market = mStockInfo.market;
                            mZxStockInfo.zqdm = mStockInfo.zqdm;
                            mZxStockInfo.zqlb = mStockInfo.zqlb;
                            // Saves the instrument under the key initView restores from on the
                            // next start.
                            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(mZxStockInfo));

                            //============自选标志
                            boolean isHaveCode = false;
                            // Watchlist membership is matched by code only, without the market.
                            // The result updates the add-to-watchlist item in the host's right
                            // menu.
                            for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
                                if (TextUtils.equals(zxStockInfo.zqdm, mStockInfo.zqdm)) {
                                    isHaveCode = true;
                                    break;
                                }
                            }
                            if (getActivity() instanceof SubMainActivity) {
                                SubMainActivity activity = (SubMainActivity) getActivity();
                                if (activity != null) {
                                    MenuRightFragment fragment = activity.rightMenuFragment;
                                    if (fragment != null) {
                                        fragment.updateAddZxItem(isHaveCode);
                                    }
                                }
                            } else if (getActivity() instanceof OrderActivity) {
                                OrderActivity activity = (OrderActivity) getActivity();
                                if (activity != null) {
                                    MenuRightFragment fragment = activity.rightMenuFragment;
                                    if (fragment != null) {
                                        fragment.updateAddZxItem(isHaveCode);
                                    }
                                }
                            }
                        }
                        // These two calls run for any StockInfo under arg1 10, not only for pageId
                        // -100.
                        refreshOrderPage();
                        positionFragment.highlightSelected(mStockInfo.zqdm);
                    }
                } else if (msg.arg1 == 11) {
                    // An empty match list hides the lookup table and shows the function layout
                    // again. Otherwise the table is filled and shown in its place.
                    if (msg.obj instanceof StockListData) {
                        StockListData listData = (StockListData) msg.obj;
                        List<StockInfo> info = listData.mStockInfos;
                        if (info == null || info.size() == 0) {
                            ll_code_table.setVisibility(View.GONE);
                            func_layout.setVisibility(View.VISIBLE);
                            return;
                        }
                        L.i(TAG, "showHq11Info--->size:" + info.size());
                        ll_code_table.setVisibility(View.VISIBLE);
                        func_layout.setVisibility(View.GONE);
                        stockAdapter.replaceData(info);
                    }
                } else if (msg.arg1 == 26) { //最大可购股数
                    // The server sends the quantity as text and parseInt turns it into the cap.
                    // Both hints are labelled by the current direction, and live quote updates are
                    // turned on.
                    if (msg.obj instanceof MustNumBean) {
                        MustNumBean mustNumBean = (MustNumBean) msg.obj;
                        dismissProgress();
                        maxBuyNum = Integer.parseInt(mustNumBean.num);
                        if (getActivity() == null) {
                            return;
                        }
                        if (app.isPurchase) {
                            tv_sub_zdkm.setHint("最大可买:" + maxBuyNum);
                        } else {
                            tv_sub_zdkm.setHint("最大可卖:" + maxBuyNum);
                        }
                        if (app.isPurchase) {
                            ed_sub_num.setHint("可买:" + maxBuyNum);
                        } else {
                            ed_sub_num.setHint("可卖:" + maxBuyNum);
                        }
                        quoteEnabled = true;
                    }
                }
                if (msg.arg1 == 19) {
                    if (msg.obj instanceof MDBF) {
                        MDBF db = (MDBF) msg.obj;
                        // Reads only the first record: code at column 8, market at column 7 and an
                        // optional message at column 19, which is shown before the stock loads.
                        db.seekFirst();
                        String hydm = db.getString(8);
                        byte marketCode = (byte) db.getInt(7);
                        db.getInt(20);
                        String str = db.getString(19);
                        if (!TextUtils.isEmpty(str)) {
                            showMessageDialog(str);
                        }
                        loadStock(hydm, marketCode);
                        clearQuantity();
                    }
                } else if (msg.arg1 == 27) {
                    // After this reply the quantity is cleared and the quantity request is re-sent
                    // after 500 ms. That timer is scheduled before the detached check. The column
                    // 19 text is shown as a toast, and the current tab is rebuilt.
                    ed_sub_num.setText("");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitEntrust();
                        }
                    }, 500);
                    if (getActivity() == null) {
                        return;
                    }
                    if (msg.obj instanceof MDBF) {
                        MDBF db = (MDBF) msg.obj;
                        String info = db.getString(19);
                        db.getString(10);
                        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.fl_query, createChildFragment(tabIndex));
                        ft.commit();
                    }
                } else if (msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3) {
                    // The values 7, 5 and 3 match the child types that createChildFragment gives
                    // tabs 1 to 3. The table is passed to the stored tab 0 child's showOrders.
                    if (msg.obj instanceof MDBF) {
                        if (positionFragment != null) {
                            positionFragment.showOrders((MDBF) msg.obj);
                        }
                    }
                } else if (msg.arg1 == 36) {
                    if (msg.obj instanceof MDBFNew) {
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew dbfNew = (MDBFNew) msg.obj;
                        // Rebuilds the questions. Each record gives an id (column 682) and caption
                        // (column 685), shown as "id、caption". The next request then fetches the
                        // answers.
                        riskCheckDataList.clear();
                        int QueCount = dbfNew.getRecordCount();
                        for (int i = 0; i < QueCount; i++) {
                            dbfNew.seek(i);
                            int que_id = dbfNew.getInt(682);
                            String que_cap = dbfNew.getString(685);
                            RiskCheckData riskCheckData = new RiskCheckData();
                            riskCheckData.questNo = que_id;
                            riskCheckData.title = que_id + "、" + que_cap;
                            riskCheckDataList.add(riskCheckData);
                        }
                        sendSdxQuery(protocolIndex);
                    }
                } else if (msg.arg1 == 37) {
                    if (msg.obj instanceof MDBFNew) {
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew dbfNew = (MDBFNew) msg.obj;
                        int AnsCount = dbfNew.getRecordCount();
                        for (int i = 0; i < AnsCount; i++) {
                            dbfNew.seek(i);
                            String ans_cap = dbfNew.getString(687);
                            // Answers are grouped four per question, so record i joins question i
                            // / 4; for example, record 9 goes to the third question. There must be
                            // at least ceil(count / 4) questions, or get throws
                            // IndexOutOfBoundsException.
                            int temp = (i / 4);
                            riskCheckDataList.get(temp).chooseItem.add(ans_cap);
                        }
                        sendSdxSubmit(protocolIndex);
                    }
                } else if (msg.arg1 == 39) {
                    if (msg.obj instanceof MDBFNew) {
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew dbfNew = (MDBFNew) msg.obj;
                        // The paper title is read from column 693. from_where 2 tells
                        // RiskCheckActivity the request came from stock entrusting, and any
                        // failure to start it is only logged.
                        String paper_title = dbfNew.getString(693);
                        try {
                            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", paper_title);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 2);//2代表股票委托
                            bundle.putSerializable("paper_item", (Serializable) riskCheckDataList);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }

                    }
                }

                // An order-success reply clears the quantity and toasts the number read from
                // column 193.
                if (msg.arg2 == 3 && msg.arg1 == 0) {
                    ed_sub_num.setText("");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    String wth = dbf.getString(193);
                    String info = "委托成功,委托编号:" + wth;
                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 2) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew dbf = (MDBFNew) msg.obj;
                        String wtzt = dbf.getString(433);
                        String mutualButton = dbf.getString(1854);
                        String fctnid = dbf.getString(1855);
                        String errMsg = dbf.getString(559);
                        String StockInfoID = dbf.getString(1856);
                        String messageID = dbf.getString(1857);
                        String riskContent = dbf.getString(1862);
                        // With no error text the stored order is resent. Otherwise: an empty
                        // status shows the retry dialog. A status without a button spec shows the
                        // plain OK dialog when the status is "1", else the retry dialog. A status
                        // with a button spec shows the info dialog when the status is "1", else
                        // the result dialog.
                        if (TextUtils.isEmpty(errMsg)) {
                            if (orderBean != null && app != null && app.mTradegpNet != null) {
                                app.mTradegpNet.sendBuyOrder(orderBean, 0, priceType);
                            }
                        } else {
                            if (TextUtils.isEmpty(wtzt)) {
                                showRetryDialog(errMsg);
                            } else if (TextUtils.isEmpty(fctnid)) {
                                if ("1".equals(wtzt)) {
                                    showSdxMessageDialog(errMsg);
                                } else {
                                    showRetryDialog(errMsg);
                                }
                            } else {
                                if ("1".equals(wtzt)) {
                                    showInfoDialog(errMsg, fctnid);
                                } else {
                                    // Arguments are matched by position: column 1854 is the type,
                                    // 1855 the button spec, 1856 becomes ifNeedSign, 1857 becomes
                                    // riskContent and 1862 becomes showGrade.
                                    showResultDialog(mutualButton, errMsg, fctnid, StockInfoID, messageID, riskContent);
                                }
                            }
                        }
                    }
                }
                break;
            case 101:
                //买卖五档
                if (quoteEnabled) {
                    // Live level updates are accepted only after a max-quantity reply, and only
                    // for the -100 page. Any other page returns at once.
                    if (msg.arg1 == 10) {

                        if (msg.obj instanceof StockInfo) {
                            mStockInfo = (StockInfo) msg.obj;
                            if (mStockInfo.pageId != -100) {
                                return;
                            }
                            showBuySellLevels(mStockInfo);
                        }
                    }
                }
                break;
            case 102:
                // Clears the quantity. arg1 2 resends the stored order with its priceType.
                ed_sub_num.setText("");
                if (msg.arg1 == 2) {
                    if (orderBean != null && app != null && app.mTradegpNet != null) {
                        app.mTradegpNet.sendBuyOrder(orderBean, 0, priceType);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the ten-row level list and wires tap-to-price. A quote with an empty code resets the
     * form instead.
     */
    private void showBuySellLevels(StockInfo mStockInfo) {
        if (getActivity() == null) {
            return;
        }
        if (mStockInfo == null) {
            return;
        }
        // Rows go from 卖五 down to 卖一, then from 买一 to 买五, so position 4 is the last ask and the
        // divider shown there separates asks from bids. STD colours each price against yesterday's
        // price, and volumes are shortened using VOLUNIT.
        if (StringUtils.isEmpty(mStockInfo.zqdm)) {
            resetView();
            return;
        }
        //===改变买卖五档对应的值
        final List<SingleBuySellInfo> infos = new ArrayList<>();
        //=== 买卖**档 ===显示买卖五档
        infos.add(new SingleBuySellInfo("卖五", STD.getStockItemByZRJSJPrice(context, mStockInfo.sellprice[4],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.sellvolume[4], mStockInfo.VOLUNIT.shortValue()), null,
                null));
        infos.add(new SingleBuySellInfo("卖四", STD.getStockItemByZRJSJPrice(context, mStockInfo.sellprice[3],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.sellvolume[3], mStockInfo.VOLUNIT.shortValue()), null,
                null));
        infos.add(new SingleBuySellInfo("卖三", STD.getStockItemByZRJSJPrice(context, mStockInfo.sellprice[2],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.sellvolume[2], mStockInfo.VOLUNIT.shortValue()), null, null));
        infos.add(new SingleBuySellInfo("卖二", STD.getStockItemByZRJSJPrice(context, mStockInfo.sellprice[1],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.sellvolume[1], mStockInfo.VOLUNIT.shortValue()), null,
                null));
        infos.add(new SingleBuySellInfo("卖一", STD.getStockItemByZRJSJPrice(context, mStockInfo.sellprice[0],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.sellvolume[0], mStockInfo.VOLUNIT.shortValue()), null,
                null));
        //===============================================================
        infos.add(new SingleBuySellInfo("买一", STD.getStockItemByZRJSJPrice(context, mStockInfo.buyprice[0],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.buyvolume[0], mStockInfo.VOLUNIT.shortValue()), null,
                null));
        infos.add(new SingleBuySellInfo("买二", STD.getStockItemByZRJSJPrice(context, mStockInfo.buyprice[1],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.buyvolume[1], mStockInfo.VOLUNIT.shortValue()), null,
                null));
        infos.add(new SingleBuySellInfo("买三", STD.getStockItemByZRJSJPrice(context, mStockInfo.buyprice[2],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.buyvolume[2], mStockInfo.VOLUNIT.shortValue()), null,
                null));
        infos.add(new SingleBuySellInfo("买四", STD.getStockItemByZRJSJPrice(context, mStockInfo.buyprice[3],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.buyvolume[3], mStockInfo.VOLUNIT.shortValue()), null,
                null));
        infos.add(new SingleBuySellInfo("买五", STD.getStockItemByZRJSJPrice(context, mStockInfo.buyprice[4],
                mStockInfo.yesterday, mStockInfo.priceTimes, mStockInfo.priceTimes),
                CommonUtils.limitStringWidth(mStockInfo.buyvolume[4], mStockInfo.VOLUNIT.shortValue()), null,
                null));

        QuickAdapter quickAdapter = new QuickAdapter<SingleBuySellInfo>(context, R.layout.ql_item_subject_lst, infos) {
            @Override
            public void convert(BaseAdapterHelper helper, SingleBuySellInfo item) {
                helper.setText(R.id.tv_item_sub_sell, item.key);
                TextView tv = (TextView) helper.getView(R.id.tv_item_sub_num);
                // A row without a price shows empty text, and tv_value gets colour 0.
                tv.setText(item.value == null ? "" : item.value.stockItem);
                if (item.value != null) {
                    tv.setTextColor(item.value.colorId);
                }
                View view = helper.getView(R.id.tv_value);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(item.value == null ? 0 : item.value.colorId);
                }
                TextView itemSubDj = (TextView) helper.getView(R.id.tv_item_sub_dj);
                // The fifth constructor argument fills value2. Every row here passes null, so this
                // column keeps its layout defaults.
                if ("0".equals(item.value2)) {
                    helper.setText(R.id.tv_item_sub_dj, "----");
                    itemSubDj.setTextColor(Color.WHITE);
                } else if (!TextUtils.isEmpty(item.value2)) {
                    helper.setText(R.id.tv_item_sub_dj, item.value2);
                    itemSubDj.setTextColor(SubjectFragment.this.context.getResources().getColor(R.color.text_blue_1));
                }


                //间隔线处理
                helper.getView(R.id.divider_line).setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };

        lst_sub_Buy.setAdapter(quickAdapter);
        lst_sub_Buy.setOnItemClickListener((parent, view, position, id) -> {
            // Rows without a price, or showing the "- - - -" placeholder, are ignored. Otherwise
            // the price is parsed and formatted into the price field.
            if (infos.get(position).value == null) {
                return;
            }
            if (infos.get(position).value.stockItem.equals("- - - -")) {
                return;
            }
            etPrice.setText(mFormat.format(Double.parseDouble(infos.get(position).value.stockItem)));
            priceValue = Double.parseDouble(infos.get(position).value.stockItem);
            // Setting etPrice already fires its watcher, so submitEntrust runs twice per tap.
            submitEntrust();
        });
    }

    /**
     * 显示涨跌停价，设置价格步长与默认委托价格
     */
    private void updatePriceDisplay(StockInfo stockInfo) {
        if (stockInfo == null) {
            return;
        }

        // Limit prices are coloured against the ZRJSJ field, while the level rows are coloured
        // against yesterday.
        StockItemData upData = STD.getStockItemByZRJSJPrice(context, stockInfo.upprice, stockInfo.ZRJSJ,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData downData = STD.getStockItemByZRJSJPrice(context, stockInfo.downprice, stockInfo.ZRJSJ,
                stockInfo.priceTimes, stockInfo.priceTimes);

        tv_sub_zt.setText("涨停：" + upData.stockItem);
        tv_sub_dt.setText("跌停：" + downData.stockItem);

        // The tick is one unit of the last decimal. For priceTimes 2 it is 0.01, and the pattern
        // becomes "#0.00".
        double value = 1.0d / Math.pow(10, stockInfo.priceTimes);
        percent = value;

        StringBuilder builder = new StringBuilder().append("#0.");
        for (int i = 0; i < Integer.parseInt(String.valueOf(stockInfo.priceTimes)); i++) {
            builder.append("0");
        }

        mFormat = new DecimalFormat(builder.toString());
        // The default price is the latest price, or yesterday's when the latest is 0. Only
        // priceTimes 3 goes through mFormat; other precisions show the raw double, so 10.5 stays
        // "10.5".
        if (stockInfo.now == 0) {
            if (stockInfo.priceTimes == 3) {
                etPrice.setText(mFormat.format(NumConverter.DoubleDecimal(stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes)));
            } else {
                etPrice.setText(NumConverter.DoubleDecimal(stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes) + "");
            }
        } else {
            if (stockInfo.priceTimes == 3) {
                etPrice.setText(mFormat.format(NumConverter.DoubleDecimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes)));
            } else {
                etPrice.setText(NumConverter.DoubleDecimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes) + "");
            }
        }

        // A non-empty shared app.dishPrice takes precedence over the quote price. onPause clears
        // it.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            etPrice.setText(app.dishPrice);
        }

        //===当涨停价不显示"----"时priceValue才有值
        if (!"----".equals(upData.stockItem)) {
            // When the up limit shows the "----" placeholder, priceValue keeps its old value.
            priceValue = NumConverter.DoubleDecimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
        }

        // Both small labels show the tick as a double string, for example "0.01".
        tv_sub_zttv.setText(percent + "");
        tv_sub_dttv.setText(percent + "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent o) {
        if (o == null) {
            return;
        }

        // Builds a Message with what taken from the result. The event's arg2 becomes msg.arg1 and
        // its arg1 becomes msg.arg2, so dispatchMessage branches on the event's arg2.
        int type = o.getType();
        int what = o.getResult();
        int arg1 = o.getArg2();
        Object obj = o.getObj();
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = o.getArg1();
        msg.obj = obj;
        msg.what = what;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + what + "," + arg1 + "]");
        // Only type 1 events with arg1 146 and type 0 events with arg1 145 are dispatched; all
        // others are dropped.
        switch (type) {
            case 1:
                if (o.getArg1() == 146) {
                    dispatchMessage(msg);
                }
                break;
            case 0:
                if (o.getArg1() == 145) {
                    dispatchMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    private BaseFragment createChildFragment(int index) {
        Bundle bundle = new Bundle();
        switch (index) {
            // Tab 0 (type 100) is the position list, stored in positionFragment. Tab 1 (type 7)
            // also gets the code, name and the order button's 买入 or 卖出 label. Tabs 2 and 3 get
            // types 5 and 3. Any other index falls back to type 100 without being stored.
            case 0:
                bundle.putInt("sub_child_type", 100);
                bundle.putString("hyname", stockName);
                positionFragment = SubPositionFragment.newInstance(this, bundle, market);
                return positionFragment;
            case 1:
                bundle.putInt("sub_child_type", 7);
                bundle.putString("HYDM", stockCode);
                bundle.putString("hyname", stockName);
                bundle.putString("MMLB", "" + btn_sub_mr.getText().toString().trim());
                return SubPositionFragment.newInstance(this, bundle, market);
            case 2:
                bundle.putInt("sub_child_type", 5);
                return SubPositionFragment.newInstance(this, bundle, market);
            case 3:
                bundle.putInt("sub_child_type", 3);
                return SubPositionFragment.newInstance(this, bundle, market);
            default:
                bundle.putInt("sub_child_type", 100);
                return SubPositionFragment.newInstance(this, bundle, market);
        }
    }

    /**
     * 初始化游标
     */
    private void initCursor() {
        // Shifts the cursor image by cursorOffset so it starts centred under tab 0.
        mCursorIv = rootView.findViewById(R.id.cursor);
        //设置动画偏移
        cursorOffset = (int) ((screenWidth / titles.length - DensityUtils.dp2px(context, 60.0F)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        mCursorIv.setImageMatrix(matrix);
    }

    /**
     * 设置单项选择事件处理方法
     */
    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * One tab's width in pixels: twice the inset plus the 60dp cursor, for example 2 × 45 +
         * 180 = 270.
         */
        private final int cursorWidth = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, 60));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            // Slides from the old tab to the new one, for example from 0 to 540px for tab 0 → 2.
            // setFillAfter keeps the cursor at the new position. tabIndex is updated before the
            // child is rebuilt, so reloads reuse this tab.
            Animation animation = new TranslateAnimation(cursorWidth * tabIndex, cursorWidth * checkId, 0, 0);
            tabIndex = checkId;
            animation.setFillAfter(true);
            animation.setDuration(300);
            mCursorIv.startAnimation(animation);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fl_query, createChildFragment(checkId));
            ft.commit();
        }
    }

    //================注册刷新监听与点击事件
    private void setOnClickListener() {
        // Registers this fragment as the host's refresh listener, which then calls onOrderRefresh
        // or onRefresh.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setOnOrderRefreshListener(this);
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener(this);
        }
        // All of these route into onClick.
        btn_sub_buy.setOnClickListener(this);
        btn_sub_sell.setOnClickListener(this);
        tv_contract.setOnClickListener(this);
        ll_sub_jia.setOnClickListener(this);
        ll_sub_jian.setOnClickListener(this);
        etPrice.setOnClickListener(this);
        btn_sub_mr.setOnClickListener(this);
        tv_sub_price.setOnClickListener(this);
        tv_sub_zt.setOnClickListener(this);
        tv_sub_dt.setOnClickListener(this);
    }
}
