/*
 * Drives a screen for setting up automatic-exercise agreements. It has a two-tab area hosting a
 * position list and a modify view, a form whose drop-down choices come from numbered entries in
 * the trade ini file, and an agreement pane shown instead of the form until the account's
 * per-market status allows the form. Restoring a record with restoreFromJson or restoreOrder fills
 * the shared orderInfo, picks matching option indexes and calls updateFieldStates to enable or
 * clear fields by setting way and action. Submitting validates the inputs, shows an
 * OrderConfirmDialog and, on confirm, sends an AutoRightBean built from orderInfo and the stored
 * indexes. Requests go through app.mTradeqqNet with mainHandler attached, dispatchMessage routes
 * replies by arg1, and initData has to run before initView.
 */
package com.brisavex.common.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * Both child fragments receive this instance when created, and showRiskDisclosure reads
 * positionList back from the position fragment; restoreFromJson, restoreOrder and initBase are the
 * public entry points.
 */
public class AutoExerciseMSFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Agreement pane; showRiskDisclosure and restoreFromJson always set it to the opposite
     * visibility of mainLayout.
     */
    private LinearLayout agreeLayout;
    private TextView contentView;

    private LinearLayout mainLayout;
    private TextView marketCategoryView;
    private TextView settingStyleView;
    private TextView securitiesCategoryView;
    private EditText securitiesCodeEdit;
    private TextView contractCategoryView;
    private EditText contractCodeEdit;
    private TextView actionCategoryView;
    private TextView policyCategoryView;
    private LinearLayout policyValueLayout;
    private EditText policyValueEdit;
    private TextView percentView;
    private LinearLayout agreementNumLayout;
    private EditText agreementNumEdit;

    private RadioGroup tabGroup;
    private ImageView cursorView;

    /**
     * Left margin in pixels that centres the 60dp cursor image under a tab; set in initCursor and
     * reused by CheckedChangeListener for its tab width.
     */
    private int cursorOffset = 0;   // 偏移量
    /**
     * Index of the tab whose fragment is showing; -1 until the first check, which is why the
     * listener skips hiding and refreshCurrentFragment only logs an exception before then.
     */
    private int currentTab = -1;   // 页卡编号
    /**
     * The title count also sets each RadioButton width and the cursor math, so each title needs a
     * matching entry in fragments.
     */
    private final String[] tabTitles = new String[]{"持仓", "修改"};
    /**
     * Indexed by RadioButton id: the position fragment at 0 and the modify fragment at 1, in the
     * same order as tabTitles.
     */
    private List<BaseFragment> fragments;
    private AutoExercisePositionFragment positionFragment;

    /**
     * Indexes into settingWayOptions, actionOptions and policyTypeOptions; submitAgreement and
     * showOrderConfirm read the option at each index, so each must stay below its array's size.
     */
    private int settingWayIndex = 0;
    private int actionIndex = 0;
    private int policyTypeIndex = 0;

    private PopupWindow marketPopup;
    private PopupWindow settingWayPopup;
    private PopupWindow securitiesTypePopup;
    private PopupWindow contractTypePopup;
    private PopupWindow actionPopup;
    private PopupWindow policyTypePopup;

    /**
     * Filled by buildPopup with keys 0..n-1 in file order, so valueAt(position) and get(position)
     * give the same option for a popup row's position.
     */
    private final SparseArray<KeyValue> marketOptions = new SparseArray<>();
    private final SparseArray<KeyValue> settingWayOptions = new SparseArray<>();
    private final SparseArray<KeyValue> securitiesTypeOptions = new SparseArray<>();
    private final SparseArray<KeyValue1> contractTypeOptions = new SparseArray<>();
    private final SparseArray<KeyValue> actionOptions = new SparseArray<>();
    private final SparseArray<KeyValue> policyTypeOptions = new SparseArray<>();
    /**
     * The record being edited, shared by the restore methods, the TextWatcher, popup clicks and
     * submitAgreement; both restore methods replace the instance rather than edit it.
     */
    private OrderQueryInfo orderInfo = new OrderQueryInfo();
    /**
     * Last JSON passed to restoreFromJson or produced by restoreOrder.
     */
    private String orderJson = null;
    /**
     * Set once restoreFromJson has matched a setting way; later calls keep whatever setting-way
     * text is on screen.
     */
    private boolean wayInitialized;

    /**
     * Popup option holding the display text and the integer id that is sent in requests.
     */
    private static class KeyValue {
        public int id;
        public String text = "";
    }

    /**
     * Popup option for section "hylb", which keeps only the text; toOptionCode turns the chosen
     * text into a code.
     */
    private static class KeyValue1 {
        public String text = "";
    }


    /**
     * 初始化协议界面
     */
    private void initAgreeViews() {
        agreeLayout = rootView.findViewById(R.id.ll_agree);
        contentView = rootView.findViewById(R.id.tv_content);
        Button agreeView = rootView.findViewById(R.id.btn_agree);
        agreeView.setOnClickListener(this);
    }


    /**
     * 初始化交易界面光标
     */
    private void initCursor() {
        cursorView = rootView.findViewById(R.id.iv_cursor);
        // Each tab is screenWidth divided by the tab count wide, and the offset is half of what
        // the 60dp cursor leaves over. Example: a 1080 px screen with 60dp = 180 px gives (540 -
        // 180) / 2 = 180.
        cursorOffset = (int) ((screenWidth / tabTitles.length - DensityUtils.dp2px(context, 60)) / 2f);
        Matrix matrix = new Matrix();
        // Places the cursor image centred under the first tab before any animation runs.
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    /**
     * 初始化主要界面
     */
    private void initMainViews() {
        mainLayout = rootView.findViewById(R.id.ll_main);
        marketCategoryView = rootView.findViewById(R.id.tv_market_category);
        marketCategoryView.setOnClickListener(this);
        settingStyleView = rootView.findViewById(R.id.tv_setting_style);
        settingStyleView.setOnClickListener(this);
        securitiesCategoryView = rootView.findViewById(R.id.tv_securities_category);
        securitiesCategoryView.setOnClickListener(this);
        securitiesCodeEdit = rootView.findViewById(R.id.et_securities_code);
        securitiesCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so when updateFieldStates clears the field the previous
                // zqdm stays in orderInfo.
                if (!TextUtils.isEmpty(s)) {
                    orderInfo.zqdm = s.toString();
                }
            }
        });
        contractCategoryView = rootView.findViewById(R.id.tv_contract_category);
        contractCategoryView.setOnClickListener(this);
        contractCodeEdit = rootView.findViewById(R.id.et_contract_code);
        actionCategoryView = rootView.findViewById(R.id.tv_action_category);
        actionCategoryView.setOnClickListener(this);
        policyCategoryView = rootView.findViewById(R.id.tv_policy_category);
        policyCategoryView.setOnClickListener(this);
        policyValueLayout = rootView.findViewById(R.id.ll_policy_value);
        policyValueEdit = rootView.findViewById(R.id.et_policy_value);
        percentView = rootView.findViewById(R.id.tv_percent);
        agreementNumLayout = rootView.findViewById(R.id.ll_agreements_number);
        agreementNumEdit = rootView.findViewById(R.id.et_agreements_number);
        TextView all = rootView.findViewById(R.id.tv_all);
        // Fills the quantity with "全部", which toQuantityCode later sends as "0".
        all.setOnClickListener(this);
        Button submitView = rootView.findViewById(R.id.btn_submit);
        submitView.setOnClickListener(this);
    }

    /**
     * 初始化页卡
     */
    private void initTabs() {
        tabGroup = rootView.findViewById(R.id.rg_tab);
        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int count = tabTitles.length;
        for (int i = 0; i < count; i++) {
            RadioButton button = new RadioButton(context);
            // Ids 0 and 1 double as indexes into fragments and as tab numbers in the cursor
            // animation.
            button.setId(i);
            button.setButtonDrawable(android.R.color.transparent);
            button.setGravity(Gravity.CENTER);
            button.setText(tabTitles[i]);
            button.setTextColor(colorStateList);
            button.setTextSize(18f);
            // Every button gets an equal share of the screen width, e.g. 540 px each on a 1080 px
            // screen.
            tabGroup.addView(button, screenWidth / count, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // initCursor has to run before the listener is built because the listener fixes its
        // tabWidth from cursorOffset at construction; initFragments has to run before any tab is
        // checked.
        initCursor();
        initFragments();

        tabGroup.setOnCheckedChangeListener(new CheckedChangeListener());
    }

    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * One tab's width: the offset on both sides plus the cursor. With the numbers above, 180 *
         * 2 + 180 = 540.
         */
        private final int tabWidth = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, 60));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Slides from the old tab's x to the new one's; on the first check currentTab is -1,
            // so the slide starts one tab width left of the first tab. The animation also runs
            // when the same tab is checked again.
            Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            // Hides the old fragment instead of removing it, and adds the new one to fl_query only
            // on its first showing, so each child keeps its state between switches.
            if (currentTab != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    transaction.hide(fragments.get(currentTab));
                }
                if (!fragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_query, fragments.get(checkedId));
                }
                transaction.show(fragments.get(checkedId)).commit();

                currentTab = checkedId;
            }
        }
    }

    /**
     * Creates both children up front; positionFragment is also kept in its own field for
     * showRiskDisclosure.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        positionFragment = AutoExercisePositionFragment.newInstance(this);
        AutoExerciseModifyMSFragment modifyFragment = AutoExerciseModifyMSFragment.newInstance(this);
        fragments.add(positionFragment);
        fragments.add(modifyFragment);
    }


    public static AutoExerciseMSFragment newInstance() {
        Bundle args = new Bundle();
        AutoExerciseMSFragment fragment = new AutoExerciseMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_auto_exercise_ms;
    }

    /**
     * Relies on initData having run. Checking the first tab fires CheckedChangeListener, which
     * shows the position fragment, and buildPopup writes first-option labels into views found by
     * initMainViews.
     */
    @Override
    public void initView() {
        View firstTab = tabGroup.getChildAt(0);
        if (firstTab instanceof RadioButton) {
            ((RadioButton) firstTab).setChecked(true);
        }
        // Each name is both the ini section buildPopup reads and the key that picks which option
        // array and label the popup feeds.
        marketPopup = buildPopup("sclb");
        settingWayPopup = buildPopup("szfs");
        securitiesTypePopup = buildPopup("zqlb");
        contractTypePopup = buildPopup("hylb");
        actionPopup = buildPopup("czlb");
        policyTypePopup = buildPopup("cllx");
    }

    /**
     * Builds a scrolling list popup from ini section name: "num" gives the row count, and keys
     * "filed1".."filedN" hold comma-separated entries whose first field is the text and second the
     * integer id. Returns null when an entry is empty or any step throws, for example on a
     * non-numeric id; togglePopup then ignores clicks on that label. Options and labels stored
     * before the failure stay in place.
     */
    private PopupWindow buildPopup(String name) {
        try {
            LinearLayout popupLayout = new LinearLayout(context);
            popupLayout.setOrientation(LinearLayout.VERTICAL);
            popupLayout.setBackgroundResource(R.color.ql_btn_bg);
            MIniFile tradeIniFile = app.getTradMIniFile();
            // A missing "num" reads as 0, giving an empty popup; for "czlb" that leaves
            // actionOptions empty, so submitOrder returns at once.
            int number = tradeIniFile.ReadInt(name, "num", 0);
            for (int i = 0; i < number; i++) {
                String filed = tradeIniFile.ReadString(name, "filed" + (i + 1), "");
                if (TextUtils.isEmpty(filed) || filed.length() <= 0) {
                    return null;
                }
                KeyValue keyValue = new KeyValue();
                KeyValue1 keyValue1 = new KeyValue1();
                // Section "hylb" keeps only the text, in a KeyValue1.
                if (!TextUtils.equals(name, "hylb")) {
                    keyValue.text = STD.getValue(filed, 1, ',');
                    keyValue.id = Integer.parseInt(STD.getValue(filed, 2, ','));
                } else {
                    keyValue1.text = STD.getValue(filed, 1, ',');
                    STD.getValue(filed, 2, ',');
                }
                if (TextUtils.equals(name, "sclb")) {
                    marketOptions.put(i, keyValue);
                } else if (TextUtils.equals(name, "szfs")) {
                    settingWayOptions.put(i, keyValue);
                } else if (TextUtils.equals(name, "zqlb")) {
                    securitiesTypeOptions.put(i, keyValue);
                } else if (TextUtils.equals(name, "hylb")) {
                    contractTypeOptions.put(i, keyValue1);
                } else if (TextUtils.equals(name, "czlb")) {
                    actionOptions.put(i, keyValue);
                } else if (TextUtils.equals(name, "cllx")) {
                    policyTypeOptions.put(i, keyValue);
                }

                // The first entry becomes each section's default label; for "cllx" it also decides
                // whether the percent sign shows.
                if (i == 0 && TextUtils.equals(name, "sclb")) {
                    marketCategoryView.setText(keyValue.text);
                }
                if (i == 0 && TextUtils.equals(name, "szfs")) {
                    settingStyleView.setText(keyValue.text);
                }
                if (i == 0 && TextUtils.equals(name, "zqlb")) {
                    securitiesCategoryView.setText(keyValue.text);
                }
                if (i == 0 && TextUtils.equals(name, "hylb")) {
                    contractCategoryView.setText(keyValue1.text);
                } else if (i == 0 && TextUtils.equals(name, "czlb")) {
                    actionCategoryView.setText(keyValue.text);
                } else if (i == 0 && TextUtils.equals(name, "cllx")) {
                    policyCategoryView.setText(keyValue.text);
                    if (keyValue.text.contains("%")) {
                        percentView.setVisibility(View.VISIBLE);
                    } else {
                        percentView.setVisibility(View.GONE);
                    }
                }
                TextView textView = new TextView(context);
                textView.setPadding(0, 15, 0, 15);
                textView.setGravity(Gravity.CENTER);
                if (!TextUtils.equals(name, "hylb")) {
                    textView.setText(keyValue.text);
                } else {
                    textView.setText(keyValue1.text);
                }
                textView.setTextSize(16f);
                textView.setTextColor(getResources().getColor(android.R.color.white));
                // Each row keeps its index and section so TvClickListener can look up the chosen
                // option.
                textView.setOnClickListener(new TvClickListener(i, name));

                popupLayout.addView(textView);

                // Adds a separator only between rows, not after the last one.
                if (i < number - 1) {
                    LinearLayout line = new LinearLayout(context);
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                    lineParams.setMargins(10, 0, 10, 0);
                    line.setLayoutParams(lineParams);
                    line.setBackgroundColor(Color.WHITE);
                    popupLayout.addView(line);
                }
            }

            ScrollView scrollView = new ScrollView(context);
            // The list is 40% of the screen wide, e.g. 432 px on a 1080 px screen.
            scrollView.addView(popupLayout, screenWidth * 4 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

            PopupWindow popupWindow = new PopupWindow(scrollView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // Outside-touchable and focusable, together with a background drawable, let a touch
            // outside close the popup; the drawable is fully transparent.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

            return popupWindow;
        } catch (Exception e) {
            L.e("AutoExerciseMSFragment", e.toString());
            return null;
        }
    }

    @Override
    public void initData() {
        // Views first, then tabs (cursor, fragments, listener), since each later step uses views
        // found by the earlier ones.
        initAgreeViews();
        initMainViews();
        initTabs();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the visible tab each time this fragment is shown again.
        if (!hidden) {
            refreshCurrentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_agree) {
            sendAgreeRequest();
        } else if (id == R.id.btn_submit) {
            submitOrder();
        } else if (id == R.id.tv_market_category) {
            togglePopup(marketCategoryView, marketPopup);
        } else if (id == R.id.tv_setting_style) {
            togglePopup(settingStyleView, settingWayPopup);
        } else if (id == R.id.tv_securities_category) {
            togglePopup(securitiesCategoryView, securitiesTypePopup);
        } else if (id == R.id.tv_contract_category) {
            togglePopup(contractCategoryView, contractTypePopup);
        } else if (id == R.id.tv_action_category) {
            togglePopup(actionCategoryView, actionPopup);
        } else if (id == R.id.tv_policy_category) {
            togglePopup(policyCategoryView, policyTypePopup);
        } else if (id == R.id.tv_all) {
            agreementNumEdit.setText("全部");
        }
    }

    /**
     * 发送协议请求
     */
    private void sendAgreeRequest() {
        app.mTradeqqNet.setHandler(mainHandler);
        PermissionOpenBean data = new PermissionOpenBean();
        AccountInfo accountInfo = app.qqAccountInfo;
        data.zjzh = accountInfo.mBasicInfo.ZJZH;
        data.tradePwd = accountInfo.mBasicInfo.PassWord;
        data.market = orderInfo.market;
        data.gdzh = accountInfo.getAccount(data.market);
        app.mTradeqqNet.sendPermissionOpen(data);
    }

    private void submitOrder() {
        // Without any action options nothing can be described or sent, so the click is ignored.
        if (actionOptions.size() == 0) {
            return;
        }
        // 获取操作类别
        String policyValue = actionOptions.valueAt(actionIndex).text;
        // Delete or cancel actions skip all input checks and go to confirmation with policy value
        // "0" and an empty quantity.
        if (policyValue.contains("删除") || policyValue.contains("取消")) {
            String policyValue1 = "0";
            String agreementQuantity = "";
            showOrderConfirm(policyValue1, agreementQuantity);
            return;
        }
        // 获取策略值
        String policyValue2 = policyValueEdit.getText().toString().trim();
        // 获取协议数量值
        String agreementQuantity = agreementNumEdit.getText().toString().trim();
        if (TextUtils.isEmpty(policyValue2)) {
            showToast("请输入策略值");
            return;
        }

        // Reloads iniFile from the app before reading the login setting.
        iniFile = app.getMIniFile();
        // When the login section's qsdm is 31, the value must parse as a number of at least 5:
        // "4.5" and "abc" are rejected, "5" passes.
        if (iniFile.ReadInt("login", "qsdm", 0) == 31) {
            //验证策略值是否大于等于5
            try {
                if (Float.parseFloat(policyValue2) < 5) {
                    showToast("请输入大于等于5的策略值");
                    return;
                }
            } catch (NumberFormatException e) {
                showToast("请输入大于等于5的策略值");
                return;
            }
        }


        // Quantity is required only while its field is shown on screen.
        if (TextUtils.isEmpty(agreementQuantity) && agreementNumEdit.isShown()) {
            showToast("请输入协议数量");
            return;
        }

        showOrderConfirm(policyValue2, agreementQuantity);
    }

    /**
     * Sends a permission query for the current account; restoreFromJson calls it when
     * protocolSwitch is on, and dispatchMessage calls it on a reply with arg1 22.
     */
    public void initBase() {
        app.mTradeqqNet.setHandler(mainHandler);
        PermissionQueryBean data = new PermissionQueryBean();
        AccountInfo accountInfo = app.qqAccountInfo;
        data.zjzh = accountInfo.mBasicInfo.ZJZH;
        data.tradePwd = accountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.sendPermissionQuery(data);
    }

    /**
     * 刷新当前页
     */
    private void refreshCurrentFragment() {
        try {
            BaseFragment currentFragment = fragments.get(currentTab);
            if (currentFragment instanceof AutoExercisePositionFragment) {
                ((AutoExercisePositionFragment) currentFragment).initBase();
            } else if (currentFragment instanceof AutoExerciseModifyMSFragment) {
                ((AutoExerciseModifyMSFragment) currentFragment).initBase();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i("AutoExerciseMSFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.obj instanceof MDBF) {
                    switch (msg.arg1) {
                        case 252:
                            applyStockQueryResult((MDBF) msg.obj);
                            break;
                        case 21:
                            showRiskDisclosure((MDBF) msg.obj);
                            break;
                        case 231:
                            // Shows the text in column 19 of the first record, then reloads the
                            // visible tab 2 seconds later.
                            MDBF mdbf = (MDBF) msg.obj;
                            mdbf.seekFirst();
                            String errorInfo = mdbf.getString(19);
                            showToast(errorInfo);
                            mainHandler.postDelayed(this::refreshCurrentFragment, 2000);
                            break;
                        case 22:
                            initBase();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Fills the code, name and securities type from the first record of a contract-info reply.
     * When the code column is empty, it falls back to the cached "txbj_menu" JSON menu: the first
     * entry whose name appears inside orderInfo.hyName supplies the code, and also the name when
     * the reply's name is empty too.
     */
    private void applyStockQueryResult(MDBF mdbf) {
        mdbf.seekFirst();
        String code = mdbf.getString(28);
        String mc = mdbf.getString(29);
        int type = mdbf.getInt(55);
        if (StringUtils.isEmpty(code)) {
            String sp = app.spUtils.getString("txbj_menu");
            Gson gson = new Gson();
            TMenu tMenu = gson.fromJson(sp, TMenu.class);
            // fromJson gives null for a missing cache, so the null check also covers the case
            // where nothing is stored.
            if (tMenu != null && tMenu.menuList.size() > 0) {
                for (TypeTmenu typeTmenu : tMenu.menuList) {
                    if (typeTmenu != null) {
                        String name = typeTmenu.name;
                        if (orderInfo.hyName.contains(name)) {
                            code = typeTmenu.code;
                            if (StringUtils.isEmpty(mc)) {
                                mc = typeTmenu.name;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // 填充交易代码
        orderInfo.zqdm = code;
        // A disabled field keeps its text; setting the text also re-runs the TextWatcher, which
        // writes the same code into orderInfo.zqdm.
        if (securitiesCodeEdit.isEnabled()) {
            securitiesCodeEdit.setText(orderInfo.zqdm);
        }
        // 名称

        orderInfo.bdmc = mc;
        // Only types 2 and 28 change zqlb; any other value keeps the current securities type.
        if (type == 2 || type == 28) {
            orderInfo.zqlb = type;
            if (securitiesCategoryView.isEnabled()) {
                if (orderInfo.zqlb == 28) {
                    securitiesCategoryView.setText("ETF基金");
                } else {
                    securitiesCategoryView.setText("股票");
                }
            }
        }
        L.i("AutoExerciseMSFragment", "标的代码：" + code);
    }

    /**
     * 展示风险信息
     *
     * @param mdbf data
     */
    public void showRiskDisclosure(MDBF mdbf) {
        if (getActivity() == null) {
            return;
        }
        SparseIntArray protocolArray = new SparseIntArray();
        int count = mdbf.getRecordCount();
        for (int i = 0; i < count; i++) {
            mdbf.seek(i);
            int status = mdbf.getInt(26);
            int market = mdbf.getInt(7);
            protocolArray.put(market, status);
        }
        List<OrderQueryInfo> positionList = positionFragment.positionList;
        if (positionList != null && positionList.size() > 0) {
            int market = orderInfo.market;
            L.d("AutoExerciseMSFragment", "当前点击的自动行权市场:" + market);
            // Status 1 shows the form; anything else, including a market absent from the reply
            // (SparseIntArray returns 0), shows the agreement pane.
            int status = protocolArray.get(market);
            if (status == 1) {
                agreeLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                agreeLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);

                // Only markets 1 and 2 have a risk text asset; for any other market the pane keeps
                // its previous text.
                if (market == 1) {
                    // 上海
                    String riskContent = FileUtils.getFromAssets(getActivity(), "SHAutoRightRisk.txt");
                    contentView.setText(riskContent);
                } else if (market == 2) {
                    // 深圳
                    String riskContent = FileUtils.getFromAssets(getActivity(), "SZAutoRightRisk.txt");
                    contentView.setText(riskContent);
                }
            }
        }
    }

    /**
     * Builds and sends the exercise-setting request. Setting way, policy type and control switch
     * are the ids at the stored indexes, and a quantity of "全部" is sent as "0".
     */
    private void submitAgreement(String policyValue, String agreementNum) {
        String hydm = contractCodeEdit.getText().toString();
        AutoRightBean data = new AutoRightBean();
        AccountInfo accountInfo = app.qqAccountInfo;
        data.zjzh = accountInfo.mBasicInfo.ZJZH;
        data.tradePwd = accountInfo.mBasicInfo.PassWord;
        if (orderInfo != null) {
            data.gdzh = orderInfo.gdzh;
            data.hydm = orderInfo.hydm;
            // A non-empty contract code typed in the field overrides the one in orderInfo.
            if (!TextUtils.isEmpty(hydm)) {
                data.hydm = hydm;
            }
            data.zqdm = orderInfo.zqdm;
            data.market = orderInfo.market;
            data.zqType = orderInfo.zqlb;
            data.hyType = orderInfo.hyType;
            data.bdzqName = orderInfo.bdmc;
            data.controlSwitch = actionOptions.valueAt(actionIndex).id;
        }
        data.settingWay = settingWayOptions.valueAt(settingWayIndex).id;
        data.clType = policyTypeOptions.valueAt(policyTypeIndex).id;
        data.clValue = policyValue;
        data.xqNum = toQuantityCode(agreementNum);
        data.hyName = orderInfo.hyName;
        L.d("AutoExerciseMSFragment", "协议行权设置参数--->: market=" + data.market + ", hydm=" + data.hydm + ", zqdm=" + data.zqdm);
        L.d("AutoExerciseMSFragment", "协议行权设置参数--->" + data);
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendAutoRight(data);
    }

    /**
     * "认购" maps to "C"; every other value, null included, maps to "P".
     */
    private String toOptionCode(String value) {
        if ("认购".equals(value)) {
            return "C";
        } else {
            return "P";
        }
    }

    /**
     * "全部" becomes "0"; any other value, null included, passes through unchanged.
     */
    private String toQuantityCode(String value) {
        if ("全部".equals(value)) {
            return "0";
        } else {
            return value;
        }
    }

    /**
     * Holds the values checked in submitOrder, so the request carries what the dialog showed even
     * if the fields change before the user confirms.
     */
    private class OcListener implements OrderConfirmDialog.OrderConfirmListerner {

        private final String clValue; // 策略值
        private final String quantity; // 协议数量

        private OcListener(String clValue, String quantity) {
            this.clValue = clValue;
            this.quantity = quantity;
        }

        @Override
        public void onConfirm() {
            submitAgreement(clValue, quantity);
        }
    }

    /**
     * Applies a popup row choice for its section: updates the label, orderInfo and the stored
     * index, then closes the popup if it is showing.
     */
    private class TvClickListener implements View.OnClickListener {

        private final int position;
        private final String section;

        public TvClickListener(int position, String section) {
            this.position = position;
            this.section = section;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.equals(section, "sclb")) {
                KeyValue keyValue = marketOptions.valueAt(position);
                String market = keyValue.text;
                // 赋值市场信息
                marketCategoryView.setText(market);
                if (orderInfo != null) {
                    // Option id 18 becomes market 1 and any other id market 2; marketName later
                    // shows these as "上海期权" and "深圳期权".
                    orderInfo.market = keyValue.id == 18 ? 1 : 2;
                }
                if (marketPopup != null && marketPopup.isShowing()) {
                    marketPopup.dismiss();
                }
            } else if (TextUtils.equals(section, "szfs")) {
                // Stored so submitAgreement and showOrderConfirm read this option;
                // updateFieldStates then re-enables fields for the new setting way.
                settingWayIndex = position;
                settingStyleView.setText(settingWayOptions.valueAt(position).text);
                if (orderInfo != null) {
                    KeyValue keyValue = settingWayOptions.valueAt(position);
                    orderInfo.setWay = keyValue.id;
                    orderInfo.szfs = keyValue.text;
                    updateFieldStates(orderInfo);
                }
                if (settingWayPopup != null && settingWayPopup.isShowing()) {
                    settingWayPopup.dismiss();
                }
            } else if (TextUtils.equals(section, "zqlb")) {
                KeyValue keyValue = securitiesTypeOptions.valueAt(position);
                String securitiesType = keyValue.text;
                // 赋值证券类别信息

                securitiesCategoryView.setText(securitiesType);
                if (orderInfo != null) {
                    orderInfo.zqlb = keyValue.id;
                }
                if (securitiesTypePopup != null && securitiesTypePopup.isShowing()) {
                    securitiesTypePopup.dismiss();
                }
            } else if (TextUtils.equals(section, "hylb")) {
                KeyValue1 keyValue1 = contractTypeOptions.valueAt(position);
                String contractType = keyValue1.text;
                // 赋值合约类别信息
                contractCategoryView.setText(contractType);
                // 赋值合约类别信息
                if (orderInfo != null) {
                    KeyValue1 keyValue = contractTypeOptions.valueAt(position);
                    orderInfo.hyTypeName = keyValue.text;
                    // hyType becomes "C" only for "认购", otherwise "P".
                    orderInfo.hyType = toOptionCode(orderInfo.hyTypeName);
                }
                if (contractTypePopup != null && contractTypePopup.isShowing()) {
                    contractTypePopup.dismiss();
                }
            } else if (TextUtils.equals(section, "czlb")) {
                // Stored for submitOrder's delete/cancel check and the request's control switch;
                // updateFieldStates then adjusts the value and quantity fields.
                actionIndex = position;
                String actions = actionOptions.valueAt(position).text;
                // 赋值操作类别信息
                actionCategoryView.setText(actions);
                // 赋值操作类别信息
                if (orderInfo != null) {
                    KeyValue keyValue = actionOptions.valueAt(position);
                    orderInfo.czlb = keyValue.id;
                    orderInfo.czlbName = actions;
                }
                updateFieldStates(orderInfo);
                if (actionPopup != null && actionPopup.isShowing()) {
                    actionPopup.dismiss();
                }
            } else if (TextUtils.equals(section, "cllx")) {
                // Only the index is stored here; submitAgreement reads the policy type id through
                // policyTypeIndex.
                policyTypeIndex = position;
                KeyValue keyValue = policyTypeOptions.valueAt(position);
                String policyType = keyValue.text;
                // 赋值策略类别信息
                policyCategoryView.setText(policyType);

                if (policyType.contains("%")) {
                    percentView.setVisibility(View.VISIBLE);
                } else {
                    percentView.setVisibility(View.GONE);
                }
                if (policyTypePopup != null && policyTypePopup.isShowing()) {
                    policyTypePopup.dismiss();
                }
            }
        }
    }

    /**
     * Loads a record from JSON into the form, clearing the policy value and putting kysl into the
     * quantity. A null parse leaves orderInfo null and returns before any view changes. An empty
     * zqdm triggers a contract-info request for the record's market and hydm. With protocolSwitch
     * set to 1, the permission query drives which pane shows; otherwise the form shows at once.
     */
    public void restoreFromJson(String remark) {
        orderJson = remark;
        Gson gson = new Gson();
        orderInfo = gson.fromJson(orderJson, OrderQueryInfo.class);
        if (orderInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(orderInfo.zqdm)) {
            queryContractInfo(orderInfo.market, orderInfo.hydm);
        }
        MIniFile tradeIniFile = app.getTradMIniFile();
        boolean protocolSwitch = tradeIniFile.ReadInt("AutoExercise", "protocolSwitch", 0) == 1;
        if (protocolSwitch) {
            initBase();
        } else {
            agreeLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }

        marketCategoryView.setText(marketName(orderInfo.market));

        // 设置方式
        if (!wayInitialized) {
            // The setting way is matched against orderInfo.setWay only the first time; afterwards
            // settingWayIndex is left as it is and the on-screen text is copied into szfs.
            for (int i = 0; i < settingWayOptions.size(); i++) {
                KeyValue item = settingWayOptions.valueAt(i);
                if (item.id == orderInfo.setWay) {
                    orderInfo.szfs = item.text;
                    settingStyleView.setText(orderInfo.szfs);
                    settingWayIndex = i;
                    wayInitialized = true;
                    break;
                }
            }
        } else {
            orderInfo.szfs = settingStyleView.getText().toString();
        }

        // A hyName containing "ETF" gives type 28 and "ETF基金"; an empty or other name gives type 2
        // and "股票".
        if (StringUtils.isEmpty(orderInfo.hyName) || !orderInfo.hyName.contains("ETF")) {
            // 证券类别
            securitiesCategoryView.setText("股票");
            orderInfo.zqlb = 2;
        } else {
            securitiesCategoryView.setText("ETF基金");
            orderInfo.zqlb = 28;
        }
        securitiesCodeEdit.setText(orderInfo.zqdm);
        // 合约类别
        contractCategoryView.setText(orderInfo.hyTypeName);

        // 操作类型
        for (int i = 0; i < actionOptions.size(); i++) {
            KeyValue item = actionOptions.valueAt(i);
            if (item.id != 1) {
                continue;
            }
            orderInfo.czlbName = item.text;
            actionCategoryView.setText(orderInfo.czlbName);
            actionIndex = i;
            break;
        }

        // 策略类型
        for (int i = 0; i < policyTypeOptions.size(); i++) {
            KeyValue item = policyTypeOptions.valueAt(i);
            if (item.id == orderInfo.clType) {
                orderInfo.clTypeName = item.text;
                policyCategoryView.setText(orderInfo.clTypeName);
                policyTypeIndex = i;
                break;
            }
        }

        // 策略值
        policyValueEdit.setText("");
        // 可用数量
        agreementNumEdit.setText(orderInfo.kysl);

        updateFieldStates(orderInfo);
    }

    /**
     * Works like restoreFromJson but keeps the record's setting way, contract code, policy value
     * and wtNum as quantity, and leaves the panes alone. Writing the record to JSON and parsing it
     * back gives orderInfo its own copy, so later edits do not change record.
     */
    public void restoreOrder(OrderQueryInfo record) {
        if (record == null) {
            return;
        }
        Gson gson = new Gson();
        orderJson = gson.toJson(record);
        orderInfo = gson.fromJson(orderJson, OrderQueryInfo.class);
        if (TextUtils.isEmpty(orderInfo.zqdm)) {
            queryContractInfo(orderInfo.market, orderInfo.hydm);
        }

        marketCategoryView.setText(marketName(orderInfo.market));

        // 设置方式
        for (int i = 0; i < settingWayOptions.size(); i++) {
            KeyValue item = settingWayOptions.valueAt(i);
            if (item.id == record.setWay) {
                orderInfo.szfs = item.text;
                settingStyleView.setText(orderInfo.szfs);
                settingWayIndex = i;
                break;
            }
        }

        if (StringUtils.isEmpty(orderInfo.hyName) || !orderInfo.hyName.contains("ETF")) {
            // 证券类别
            securitiesCategoryView.setText("股票");
            orderInfo.zqlb = 2;
        } else {
            securitiesCategoryView.setText("ETF基金");
            orderInfo.zqlb = 28;
        }
        securitiesCodeEdit.setText(orderInfo.zqdm);
        // 合约类别
        contractCategoryView.setText(orderInfo.hyTypeName);
        contractCodeEdit.setText(orderInfo.hydm);

        // 操作类型
        for (int i = 0; i < actionOptions.size(); i++) {
            KeyValue item = actionOptions.valueAt(i);
            if (item.id != 1) {
                continue;
            }
            orderInfo.czlbName = item.text;
            actionCategoryView.setText(orderInfo.czlbName);
            actionIndex = i;
            break;
        }

        // 策略类型
        for (int i = 0; i < policyTypeOptions.size(); i++) {
            KeyValue item = policyTypeOptions.valueAt(i);
            if (item.id == orderInfo.clType) {
                orderInfo.clTypeName = item.text;
                policyCategoryView.setText(orderInfo.clTypeName);
                policyTypeIndex = i;
                break;
            }
        }

        // 策略值
        policyValueEdit.setText(orderInfo.clValue);
        // 委托数量
        agreementNumEdit.setText(orderInfo.wtNum);

        updateFieldStates(orderInfo);
    }

    /**
     * Enables and fills fields first by setting way, then by action. The four setting-way texts
     * decide which of securities type, securities code, contract type and contract code can be
     * edited; any other text leaves enable states untouched. Clearing the code field does not
     * reach orderInfo.zqdm because the TextWatcher ignores empty text.
     */
    private void updateFieldStates(OrderQueryInfo orderInfo) {
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.szfs)) return;

        String szfs = orderInfo.szfs.trim();
        switch (szfs) {
            case "按证券代码":
                securitiesCategoryView.setEnabled(true);
                if (orderInfo.zqlb == 28) {
                    securitiesCategoryView.setText("ETF基金");
                } else {
                    securitiesCategoryView.setText("股票");
                }
                securitiesCodeEdit.setEnabled(true);
                // Reads the field rather than the parameter; every shown caller passes the field
                // itself.
                securitiesCodeEdit.setText(this.orderInfo.zqdm);

                contractCategoryView.setEnabled(true);
                contractCategoryView.setText(orderInfo.hyTypeName);
                contractCodeEdit.setEnabled(false);
                contractCodeEdit.setText("");
                break;
            case "按合约类别":
                securitiesCategoryView.setEnabled(false);
                securitiesCategoryView.setText("");
                securitiesCodeEdit.setEnabled(false);
                securitiesCodeEdit.setText("");

                contractCategoryView.setEnabled(true);
                contractCategoryView.setText(orderInfo.hyTypeName);
                contractCodeEdit.setEnabled(false);
                contractCodeEdit.setText("");
                break;
            case "按合约编码":
                securitiesCategoryView.setEnabled(false);
                securitiesCategoryView.setText("");
                securitiesCodeEdit.setEnabled(false);
                securitiesCodeEdit.setText("");

                contractCategoryView.setEnabled(false);
                contractCategoryView.setText("");
                contractCodeEdit.setEnabled(true);
                contractCodeEdit.setText(orderInfo.hydm);
                break;
            case "按证券类别":
                securitiesCategoryView.setEnabled(true);
                if (orderInfo.zqlb == 28) {
                    securitiesCategoryView.setText("ETF基金");
                } else {
                    securitiesCategoryView.setText("股票");
                }
                securitiesCodeEdit.setEnabled(false);
                securitiesCodeEdit.setText("");

                contractCategoryView.setEnabled(true);
                contractCategoryView.setText(orderInfo.hyTypeName);
                contractCodeEdit.setEnabled(false);
                contractCodeEdit.setText("");
                break;
        }

        // For new or modify actions, an empty kysl shows the saved clValue and wtNum; otherwise
        // the value is cleared and kysl fills the quantity. Delete clears both fields. Any other
        // action text changes nothing here.
        if (TextUtils.isEmpty(orderInfo.czlbName)) return;
        String action = orderInfo.czlbName.trim();
        switch (action) {
            case "新增设置":
            case "修改设置":
                policyValueLayout.setEnabled(true);
                agreementNumLayout.setEnabled(true);
                if (TextUtils.isEmpty(orderInfo.kysl)) {
                    policyValueEdit.setText(orderInfo.clValue);
                    agreementNumEdit.setText(orderInfo.wtNum);
                } else {
                    policyValueEdit.setText("");
                    agreementNumEdit.setText(orderInfo.kysl);
                }
                break;


            case "删除设置":
                policyValueLayout.setEnabled(false);
                policyValueEdit.setText("");
                agreementNumLayout.setEnabled(false);
                agreementNumEdit.setText("");
                // Uses the field's clTypeName, which the restore methods set only when a policy
                // type id matched.
                if (this.orderInfo.clTypeName.contains("%")) {
                    percentView.setVisibility(View.VISIBLE);
                } else {
                    percentView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Builds the confirmation lines and dialog, then hands the same two values to OcListener for
     * submitAgreement. Actions containing delete or cancel text leave out the policy lines.
     */
    private void showOrderConfirm(String policyValue2, String agreementQuantity) {
        // 账号信息
        ArrayList<String> content = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "协议行权");
        AccountInfo accountInfo = app.qqAccountInfo;
        content.add("资金账号：" + accountInfo.mBasicInfo.ZJZH);
        if (orderInfo == null) {
            content.add("股东账号：");
            content.add("市场类别：");
            content.add("设置方式：" + settingWayOptions.valueAt(settingWayIndex).text);
            content.add("合约类别：");
            content.add("合约代码：");
        } else {
            content.add("股东账号：" + orderInfo.gdzh);
            content.add("市场类别：" + marketCategoryView.getText().toString());
            content.add("设置方式：" + settingWayOptions.valueAt(settingWayIndex).text);
            content.add("合约类别：" + orderInfo.hyTypeName);
            // Setting-way text containing "标的证券" adds the securities code only when it is
            // non-empty.
            if (settingWayOptions.valueAt(settingWayIndex).text.contains("标的证券")) {
                if (!StringUtils.isEmpty(orderInfo.zqdm)) {
                    content.add("证券代码：" + orderInfo.zqdm);
                }
            } else if ("按合约类别".equals(settingWayOptions.valueAt(settingWayIndex).text)) {
                boolean b = StringUtils.isEmpty(orderInfo.hyName);
                if (!b) {
                    // Shows "全部" when hyName is "全部", else the code with the name in brackets;
                    // e.g. hydm "A1" and hyName "B2" give "A1(B2)".
                    content.add("合约代码：" + (TextUtils.equals(orderInfo.hyName, "全部") ? "全部" : orderInfo.hydm + "(" + orderInfo.hyName + ")"));
                } else {
                    content.add("合约代码：" + (TextUtils.equals(orderInfo.hyName, "全部") ? "全部" : orderInfo.hydm));
                }

            }
        }

        // 控制类型
        L.d("AutoExerciseMSFragment", "showOrderConfirmDialog: mCzlbPosition: " + actionIndex);
        String actionName = actionOptions.valueAt(actionIndex).text;
        content.add("操作类别：" + actionName);
        if (!actionName.contains("删除") && !actionName.contains("取消")) {
            content.add("策略类别：" + policyTypeOptions.valueAt(policyTypeIndex).text);
            content.add("策略值：" + policyValue2);
            content.add("协议数量：" + agreementQuantity);
        }
        bundle.putStringArrayList("order_content", content);
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setConfirmListener(new OcListener(policyValue2, agreementQuantity));

        // requireFragmentManager throws if the fragment is not attached.
        orderConfirmDialog.show(requireFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Does nothing when popup is null, as after a failed buildPopup.
     */
    private void togglePopup(View anchor, PopupWindow popup) {
        if (popup != null && anchor != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                popup.showAsDropDown(anchor);
            }
        }
    }

    /**
     * Requests contract info for the account, market and contract code, with replies routed to
     * mainHandler.
     */
    private void queryContractInfo(int market, String contractCode) {
        L.e("AutoExerciseMSFragment", market + " hydm:" + contractCode);
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendRequest252(zjzh, market, contractCode, null);
    }

    /**
     * Display names for markets 1 and 2; anything else shows "未知".
     */
    private String marketName(int market) {
        if (market == 1) {
            return "上海期权";
        } else if (market == 2) {
            return "深圳期权";
        } else {
            return "未知";
        }
    }


}
