/*
 * Runs the stock-trading login form. It loads broker, account-type, security-mode and branch
 * options from config files and shared preferences, and restores the user's last choices. Tapping
 * login checks the inputs and the phone-state permission, then opens a trade connection through
 * connectTrade. dispatchMessage reacts to numbered results: code 100 with arg1 0 sends the login
 * request, and arg1 1 stores the session details and steps through the optional account-hint, risk
 * and pass-phrase dialogs before onLoginSuccess saves the account and finishes the activity.
 * BrokersEvent rebuilds the address list and config through updateBrokers, and most state is
 * shared with the application object qlApp.
 */
package com.sellalia.stock.ui.huafu.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PermissionTipDialogUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HuaFuQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HuaFuQLLoginGpFragment.class.getSimpleName();
    /**
     * Created anew on each tap of the progress row; its callback is what stores the chosen minute
     * value.
     */
    LoginPopupWindow popupWindow;

    protected MIniFile tradeZtIni;
    private QlMobileApp qlApp;

    private TextView titleText, backText, brokerNameText, accTypeText;
    private EditText accountEdit, pwdEdit, authCodeEdit;
    private Button loginButton, authTypeButton;
    private LinearLayout progressLayout;
    private TextView progressMinuteText;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout, authCodeLayout;
    private ImageView yybSelectButton, accountManageButton, brokerIcon,authCodeImage;
    private TextView clearButton;

    public SPUtils spUtils;

    /**
     * Static, so the list is shared by every instance of this fragment. setupYyb fills it with
     * "name,code" per branch, and a slot stays null when its config line is empty.
     */
    private static String[] yybItems = null;
    public Gson gson = new Gson();
    private myAdapter yybAdapter = null;
    private int needYyb = -1;//是否需要营业部 1需要，-1不需要
    private String selectedYyb = ""; //选中的营业部
    /**
     * Set by the adapter's getView only when it draws the currently selected row; saveBusinessCode
     * persists it after a successful login.
     */
    private int yybIndex = -1;//营业部索引
    private String account, password;//账号和密码
    /**
     * For safeType, code 0 means the generated picture code is checked locally, and 4 means the
     * typed pass-phrase is sent as safePwd; accountType goes into the login request as its type.
     */
    private int safeType, accountType;//安全方式和账户类型
    private int authCodeMode = -1;//验证码模式
    private AuthCode authCodeGen = new AuthCode();//验证码生成器
    private String authCode;//验证码
    /**
     * Holds the typed pass-phrase when the login request is sent, or the new one entered in
     * modfiyPwd so the success branch can copy it into the session info.
     */
    private String commandPwd;//口令

    /**
     * Server list given to connectTrade on login; rebuilt in initView and again in updateBrokers
     * whenever the broker changes.
     */
    private List<String> tradeAddrs;
    private MIniFile tradeCfg = null;//配置文件

    /**
     * Keys run 0..n-1 in config order, so get(i) is used as a plain index throughout; same for
     * authTypes.
     */
    private SparseArray<KeyValue> accTypes = new SparseArray<>();//账户类型
    private SparseArray<KeyValue> authTypes = new SparseArray<>();//安全方式
    private DialogUtils errorDialog;
    /**
     * True while the server picker is open; showErrorDialog does nothing while it is set, and
     * connectTrade or a pick in the picker clears it.
     */
    private boolean addrSelecting;

    /**
     * Besides returning the layout, sets qlApp and iniFile, which later methods rely on. With
     * SmsSwitch on and no stored phone, it opens AuthCodeActivity with request 1, and a cancel
     * there reaches onActivityResult, which finishes the host activity.
     */
    @Override
    public int getLayoutId() {
        qlApp = app;
        iniFile = qlApp.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(qlApp.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp_huafu;
    }

    /**
     * Uses views bound in initData and authCodeMode read there, so initData must have run first.
     * loadConfig after initBase refreshes the options even if updateBrokers already ran it.
     */
    @Override
    public void initView() {
        initBase();
        loadConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        // Restores the account saved by onLoginSuccess and puts the cursor at the end of the text.
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved minute value overrides the application default and is also copied back into
        // qlApp.ProgressTimeGP.
        String progress = qlApp.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progress)) {
            progressMinuteText.setText(progress + "分钟");
            qlApp.ProgressTimeGP = progress;
        } else {
            progressMinuteText.setText(qlApp.ProgressTimeGP + "分钟");
        }

        tradeAddrs = filterByKeyword(qlApp.spUtils.getArray("addr_trade_gp"), qlApp.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * Binds every view and reads the count of saved accounts that saveGpAccount and
     * saveAccountInfo use to number their slots.
     */
    @Override
    public void initData() {
        //TITLE
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        //authcode authcode 0不验证 1验证(默认不验证)
        authCodeMode = this.iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        progressMinuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybSelectButton = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        accountManageButton = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(getActivity());
        // COUNTGP is the highest saved slot number and starts at whatever the preference holds (0
        // when nothing has been saved).
        qlApp.COUNTGP = qlApp.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) rootView.findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountWatcher);

        //添加监听器
        setListeners();
    }

    /**
     * Shows the clear button only while the account field has text; the clear button empties the
     * field, which hides it again.
     */
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns at once unless config key login/qsdm is exactly 0; a missing key reads -1 and also
     * returns, leaving the broker row without listeners.
     */
    public void initBase() {
        if(iniFile.ReadInt("login", "qsdm", -1) != 0){
            return;
        }
        //首先从本地缓存中读取券商代码
        if (qlApp.spUtils.getInt("brokers_code") != 0) {
            qlApp.mBrokersInfo = new BrokersInfo();
            qlApp.mBrokersInfo.qsdm = qlApp.spUtils.getInt("brokers_code");
            qlApp.mBrokersInfo.qsName = qlApp.spUtils.getString("brokers_name");
            updateBrokers(qlApp.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        //账户类型
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // When a broker is known and a trade login is active, the row gets no listener, so the
        // broker cannot be changed.
        if (qlApp.mBrokersInfo == null || !qlApp.isTradeLogin) {//已登录状态 不允许选择券商
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private View.OnClickListener brokerClickListener = v -> {
        if (v.getId() == R.id.rl_account) {
            ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
        }
    };

    protected void setListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybSelectButton.setOnClickListener(this);
        accountManageButton.setOnClickListener(this);

        accountManageButton.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * The login branch trims both fields, then checks the picture code. Without phone-state
     * permission it only shows the explanation dialog and does not connect;
     * onRequestPermissionsResult with request 122 connects whether or not access is granted.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            account = accountEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
            } else if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
            } else {
                if (!checkAuthCode()) {
                    return;
                }
                //适配Android6.0
                int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    //弹窗需要解释为何需要该权限，再请求授权
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    qlApp.IMEI = NetUtils.getIMEI(getActivity());
                    qlApp.IMSI = NetUtils.getIMSI(getActivity());
                    connectTrade(tradeAddrs);
                }
            }
        /*
         *进度框
         */
        } else if (id == R.id.layout_logingp_on) {
            popupWindow = new LoginPopupWindow(getActivity(), 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation); //设置显示隐藏动画
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(progressLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                // Stores the chosen minutes in preferences and qlApp.ProgressTimeGP; initView
                // reads the preference back on the next visit.
                popupWindow.setCallback(progress -> {
                    progressMinuteText.setText(progress + "分钟");
                    qlApp.spUtils.putString("ProgressTimeGP_progress", progress);
                    qlApp.ProgressTimeGP = progress;
                });
            } else {
                popupWindow.dismiss();
            }
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {//防作弊
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {//账户类型
            // The picker opens only when the config offers more than one option; the security-mode
            // button behaves the same way.
            if (accTypes.size() <= 1) return;
            showAccTypeDialog(accTypes);
        } else if (id == R.id.bt_check) {//安全方式
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Delivered on the main thread. A null broker is ignored; otherwise the code and name are
     * saved so initBase can restore them next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        updateBrokers(brokers);
        qlApp.spUtils.putInt("brokers_code", brokers.qsdm);
        qlApp.spUtils.putString("brokers_name", brokers.qsName);
    }

    //适配Android6.0 注册权限申请结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 122 is handled. A denial stores fixed placeholder strings instead of device
        // IDs, and connectTrade runs in both cases.
        switch (requestCode) {
            case 122:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qlApp.IMEI = NetUtils.getIMEI(getActivity());
                    qlApp.IMSI = NetUtils.getIMSI(getActivity());
                } else {
                    // permission denied
                    qlApp.IMEI = "NoPermissionGetIMEI";
                    qlApp.IMSI = "NoPermissionGetIMSI";
                }
                connectTrade(tradeAddrs);
                break;
        }

    }

    /**
     * A cancel from any request posts LoginEvent(0, 0) and finishes the host. Result 577 fills the
     * account from the account manager, and request 101 returning OK (RiskCheckActivity) resumes
     * doLogin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {//返回按钮
            EventBus.getDefault().post(new LoginEvent(0, 0));
            getActivity().finish();
        } else if (577 == resultCode) {
            accountEdit.setText(data.getStringExtra("account_gp_zjzh"));
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            doLogin();
        }
    }

    /**
     * 验证码验证
     */
    private boolean checkAuthCode() {
        // Only safe type 0 is checked here. With authCodeMode 1, an empty field fails, and a value
        // that differs from the generated code fails and draws a new code; every other mode
        // passes.
        if (safeType != 0) {//非动态密码
            return true;
        }
        String inputCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {//需要验证码
            if (inputCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!authCode.equals(inputCode)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Generates a 4-character code and shows it as the image background. In debug builds the
        // field is pre-filled only for safe type 0; release builds always clear it.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        // Parses the "|"-separated option lists. Each account-type entry takes field 1 as label
        // and field 2 as code, and each security-mode entry takes field 1 as label and field 3 as
        // code.
        if (tradeCfg == null) {
            tradeCfg = qlApp.getTradeCfg();
        }
        String typelist = tradeCfg.ReadString("login", "账号类型", "");
        String authmode = tradeCfg.ReadString("login", "安全方式", "");//|动态密码,0,0|交易密码,0,1|
        qlApp.fileVersion = tradeCfg.ReadString("base", "ver", "");//配置文件版本
        //解析账号类型
        String[] tempstr = typelist.split("\\" + "|");
        // With zero or one account type there is nothing to choose, so the selector icon is
        // hidden.
        if (tempstr.length <= 1) rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        accTypes.clear();
        if (tempstr.length > 0) {
            KeyValue kv = null;
            for (int ii = 0; ii < tempstr.length; ii++) {
                kv = new KeyValue();
                kv.label = STD.getValue(tempstr[ii], 1, ',');
                kv.code = STD.getValueInt(tempstr[ii], 2, ',');
                STD.getValueInt(tempstr[ii], 3, ',');
                accTypes.put(ii, kv);
            }
        }
        //设置默认账户类型
        // 账户类型 7:客户号 , 其它:资金帐号
        int code = qlApp.spUtils.getInt("account_type_gp", -1);
        // -1 means no saved choice, so the first parsed type's code is the default.
        if (code == -1) {
            code = accTypes.get(0).code;
        }
        if (code == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = code;

        //解析安全方式
        String[] authstr = authmode.split("\\" + "|");
        authTypes.clear();
        if (tempstr.length > 0) {
            KeyValue kv = null;
            for (int ii = 0; ii < authstr.length; ii++) {
                kv = new KeyValue();
                kv.label = STD.getValue(authstr[ii], 1, ',');
                kv.code = STD.getValueInt(authstr[ii], 3, ',');
                STD.getValueInt(authstr[ii], 2, ',');
                authTypes.put(ii, kv);
            }
        }
        // setupAuthType sets safeType from the parsed modes; setupYyb then builds the branch list.
        setupAuthType();
        setupYyb();
    }

    /**
     * One option from the config: the text shown in dialogs and the numeric code stored in
     * preferences and sent on login.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * 配置安全方式
     */
    private void setupAuthType() {
        // The saved choice under auth_code_gp wins, else the first option's code. safeType always
        // ends up as that code, even if no option's label matched it.
        if (authTypes.size() > 0) {
            int code = qlApp.spUtils.getInt("auth_code_gp", -1);
            if (code == -1) {
                code = authTypes.get(0).code;
            }
            // With a single option there is no choice: code 0 hides the mode button and shows the
            // picture code, while any other code shows the button with that option's label and
            // hides the picture.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);

                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int ii = 0; ii < authTypes.size(); ii++) {
                    if (authTypes.get(ii).code == code) {
                        authTypeButton.setText(authTypes.get(ii).label);
                        break;
                    }
                }
                // With several options the button stays visible, and the field switches between a
                // plain number entry for the picture code and a masked number entry for a
                // pass-phrase.
                if (code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);

                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);

                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            safeType = code;
        }
    }

    /**
     * 登录成功回调
     */
    private void onLoginSuccess() {
        /*登录成功*/
        qlApp.isGpLogin = true;
        //保存登录账号
        qlApp.spUtils.putString("account_gp", account);
        /*账户信息保存到sp*/
        saveGpAccount();
        //登陆成功界面跳转逻辑处理
        EventBus.getDefault().post(new LoginEvent(2, 3));
        // Runs after the account is persisted and LoginEvent(2, 3) is posted; finishing the
        // activity closes the form.
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * 检查风险信息
     */
    private void showRiskInfo() {
        // A non-empty RiskInfo shows a dialog whose buttons come from MutualInfo. Values "1" or
        // "2" continue with doLogin, "3" or "4" open QQBIniURL, and any other value only closes
        // the dialog.
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(item -> {
                dialog.dismiss();
                if ("1".equals(item.value) || "2".equals(item.value)) {
                    doLogin();
                } else if ("3".equals(item.value) || "4".equals(item.value)) {
                    String qqbIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                    if (!TextUtils.isEmpty(qqbIniURL)) {
                        // The "http" prefix also covers "https". Such URLs open in a browser, and
                        // other values are read as comma-separated, e.g. "x,2abc" yields protocol
                        // index "2", which RiskCheckActivity receives with request 101.
                        if (qqbIniURL.toLowerCase().startsWith("http") || qqbIniURL.toLowerCase().startsWith("https")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(qqbIniURL);
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            String[] array = qqbIniURL.split(",");
                            String protocolIndex = array[1].substring(0, 1);
                            L.d(TAG, "mutualInfoClick: " + protocolIndex);
                            try {
                                Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                Bundle b = new Bundle();
                                b.putString("protical_index", protocolIndex);
                                b.putInt("from_where", 2);
                                intent.putExtras(b);
                                startActivityForResult(intent, 101);
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            doLogin();
        }
    }


    /**
     * 登录事件
     */
    private void doLogin() {
        // loginType "1" requires the pass-phrase to be changed before login completes; success
        // then comes through dispatchMessage arg1 25.
        if ("1".equals(qlApp.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            qlApp.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * 保存登录账号
     */
    private void saveGpAccount() {
        // Scans slots GP_Account0..COUNTGP and clears the first slot holding the same account
        // name, so it is not listed twice. saveAccountInfo then writes it into a new slot. E.g.
        // COUNTGP 2 with the account in slot 1: slot 1 is cleared, the new record lands in
        // GP_Account3, and 3 is stored.
        for (int i = 0; i < qlApp.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccountInfo();
        qlApp.spUtils.putInt("GPACCOUNTVELUE", qlApp.COUNTGP);
    }

    /**
     * 保存营业部代码
     */
    private void saveBusinessCode() {
        // The branch index is kept only when branch selection is on; setupYyb restores it through
        // getBusinessCode.
        if (needYyb == 1) {
            qlApp.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    /**
     * 保存账号到sp
     */
    private void saveAccountInfo() {
        // The count is raised before saving, so with a starting count of 0 the first record goes
        // to GP_Account1. Each shareholder account number is kept as a Shares entry.
        qlApp.COUNTGP++;
        Account account2 = new Account();
        account2.accName = account;
        account2.accPwd = password;
        for (AccountInfo.StockHolderInfo stockHolderInfo : qlApp.gpAccountInfo.gdzhList) {
            String gdzh = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account2.lst.add(shares);
        }
        AccountTool.saveUser(account2, gson, spUtils, "GP_Account" + qlApp.COUNTGP);
    }

    /**
     * 记录登录时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stores a local timestamp such as "yyyy-MM-dd HH:mm:ss" under login_time_gp.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date());// new Date()为获取当前系统时间
        L.e("当前时间：" + time);
        qlApp.spUtils.putString("login_time_gp", "" + time);
    }

    /**
     * 设置营业部
     */
    private void setupYyb() {
        // The section is shown only when the config value is exactly "yes". DepAccount gives the
        // count N, and entries dep1..depN fill yybItems[0..N-1] as "name,code" from fields 1 and
        // 3.
        if (tradeCfg == null) {
            tradeCfg = qlApp.getTradeCfg();
        }
        String isNeedConfig = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(isNeedConfig, "yes")) {
            needYyb = 1;
        } else {
            needYyb = -1;
        }
        if (needYyb == 1) {//需要设置营业部
            yybLayout.setVisibility(View.VISIBLE);
            tradeZtIni = qlApp.getTradZtMIniFile();
            int count = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybItems = new String[count];
            for (int i = 0; i < count; i++) {
                String room = tradeZtIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (room.length() > 0) {
                    String name = STD.getValue(room, 1, ',');
                    int code = STD.getValueInt(room, 3, ',');
                    yybItems[i] = name + "," + code;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setSelection(getBusinessCode());
        } else {//不需要设置营业部
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 读取保存的营业部代码
     */
    private int getBusinessCode() {
        // A string built from an int always has text, so the saved int is returned; it is 0 when
        // nothing was stored, if SPUtils.getInt defaults to 0.
        return !TextUtils.isEmpty("" + qlApp.spUtils.getInt("Busines_Code")) ? qlApp.spUtils.getInt("Busines_Code") : 0;
    }


    /**
     * Spinner adapter over yybItems. Drawing the selected row also records the selected string,
     * its index and the code in qlApp.yybCode, which sendLoginRequest sends.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yybItems == null ? 0 : yybItems.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holderView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holderView = new ViewHolder();
                holderView.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holderView);
            } else {
                holderView = (ViewHolder) convertView.getTag();
            }

            // A null slot is split as "", so it renders an empty label; arr[1] is read only for
            // non-null entries, which always hold "name,code".
            String[] arr = (yybItems[position] == null ? "" : yybItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && yybItems[position] != null) {
                selectedYyb = yybItems[position];
                yybIndex = position;
                qlApp.yybCode = arr[1];
            }
            holderView.textView.setText("" + arr[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Shows field 2 of each '|'-separated saved address and marks the current one as preselected.
     * Picking an entry connects to that single address only, and an empty or missing list shows
     * nothing.
     */
    private void showAddressDialog() {
        List<String> list = qlApp.spUtils.getArray("addr_trade_gp");
        String currentAddress = qlApp.mConnectAddress.gpAddress;
        if (list != null && list.size() >= 1) {
            List<String> addressList = new ArrayList<>(); //用来显示的
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                String address = list.get(i);
                String value = STD.getValue(address, 2, '|');
                if (TextUtils.equals(address, currentAddress)) {
                    value = value + " (当前连接服务器)";
                    index = i;
                }
                addressList.add(value);
            }
            // Blocks showErrorDialog while the picker is open; if the picker is closed without a
            // pick, the flag stays set until the next connectTrade.
            addrSelecting = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(addressList, index, (string, position) -> {
                List<String> list1 = new ArrayList<>();
                list1.add(list.get(position));
                L.i("address==选择==>" + list1.get(0));
                connectTrade(list1);
                addrSelecting = false;
            });
            dialog.show();
        }
    }

    /**
     * 修改口令
     */
    private void showModifyPwdDialog() {
        // Confirming runs modfiyPwd, which sends the change; success arrives as message 100 with
        // arg1 25.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String string, int which) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * 修改口令
     *
     * @param view
     */
    public void modfiyPwd(View view) {
        // All three fields are trimmed and must be non-empty, and the new value must match its
        // confirmation. The new value is kept in commandPwd, and the request uses type 4.
        EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * 发送修改密码指令
     *
     * @param pwd
     * @param newPwd
     * @param pwdType
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Combines the session's fund account and login password, both saved under arg1 1, with
        // the entered values. With no trade connection object nothing is sent.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (qlApp != null) {
            if (qlApp.mTradegpNet != null) {
                qlApp.mTradegpNet.setHandler(mainHandler);
                qlApp.mTradegpNet.changePassword(modfiyPwdBean);
            }
        }
    }

    /**
     * 统计一个字符串中含有另一个字符串个数
     *
     * @param str 字符串
     * @param c   另一个字符串
     */
    private int countOccurrences(String str, String c) {
        // The -2 start makes the first search begin at 0. E.g. "a|b|c" with "|": a hit at 1 (count
        // 1), a hit at 3 (count 2), then -1 ends the loop, returning 2.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) index = -1; // 仅在第一次循环成立
            index = str.indexOf(c, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Handles numbered results: 100 covers the authentication steps, 205 and 107 cover
        // connection failures, and 102 carries a server message.
        switch (msg.what) {
            case 100://认证结果
                int arg1 = msg.arg1;
                if (arg1 == 0) {
                    // Re-reads the form, so the login uses what is on screen now rather than the
                    // values captured on the click.
                    account = accountEdit.getText().toString().trim();
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    login(account, password, accountType);
                } else if (arg1 == 1) {
                    dismissProgress();

                    //保存交易登录时的基本信息
                    qlApp.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // gpSdxEnable gates the account-hint and risk dialogs; without it login
                    // completes directly through doLogin.
                    if (app.gpSdxEnable) {
                        String counterText = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(counterText)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", counterText);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        doLogin();
                    }
                } else if (arg1 == 25) {//口令修改成功
                    // Stores the new pass-phrase and completes the login.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    qlApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    qlApp.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;
            case 205:
                dismissProgress();
                // The error dialog, which offers another server, appears only when the network is
                // up; offline gets a short toast instead. A fresh picture code is drawn either
                // way.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 107: //未连接
                // Marks the session logged out. arg1 1 shows the connection error dialog, and
                // other values toast msg.obj when it is a String.
                this.app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        showToast((String) obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String message = (String) msg.obj;
                    // Only for broker code 34: a machine-binding message retries with safe type 1,
                    // keeps the progress dialog, and skips the code refresh.
                    if (this.app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && message.contains("您的账户已做过机器绑定")) {//账户已做过机器绑定时改用安全方式1重新登录
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        login(account, password, accountType);
                        return;
                    } else {
                        dismissProgress();
                    }
                    // Connection failures go to the error dialog and return without a new picture
                    // code. Other messages show only when no error dialog is visible.
                    if (message.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;

        }
    }

    /**
     * Does nothing while the server picker is open, and replaces any error dialog already showing.
     * OK opens the server picker; exceptions from showing the dialog are only logged.
     */
    private void showErrorDialog(String mContent) {
        if (addrSelecting) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", mContent, null, true);
            errorDialog.setonClick(new IClickCallBack() {//设置接口回调
                @Override
                public void onClickOk() {
                    showAddressDialog();

                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 选择安全方式
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> types) {
        // Preselects the entry whose code equals safeType, else entry 0. The choice is saved under
        // auth_code_gp; code 0 shows the picture and draws a new code, while others hide it and
        // clear the field.
        String[] labels = new String[types.size()];
        int checked = 0;
        for (int ii = 0; ii < types.size(); ii++) {
            if (types.get(ii).code == safeType) {
                checked = ii;
            }
            labels[ii] = types.get(ii).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(labels, checked, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String string, int which) {
                qlApp.spUtils.putInt("auth_code_gp", types.get(which).code);
                safeType = types.get(which).code;
                if (types.get(which).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authTypeButton.setText(string);
            }
        });
        dialog.show();
    }

    /**
     * 选择账户类型
     */
    private void showAccTypeDialog(SparseArray<KeyValue> types) {
        // Same selection rule against accountType. The choice is saved under account_type_gp,
        // which loadConfig reads as the default next time; code 7 shows the customer-number label.
        String[] labels = new String[types.size()];
        int checked = 0;
        for (int ii = 0; ii < types.size(); ii++) {
            if (types.get(ii).code == accountType) {
                checked = ii;
            }
            labels[ii] = types.get(ii).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(labels, checked, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String string, int which) {
                qlApp.spUtils.putInt("account_type_gp", types.get(which).code);
                accountType = types.get(which).code;
                if (types.get(which).code == 7) {
                    accTypeText.setText("账户类型(客户号)");
                } else {
                    accTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 登录
     *
     * @param account 账号
     * @param pwd     密码
     * @param type    账号类型
     */
    public void login(String account, String pwd, int type) {
        //外网地址
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            // Sends with the looked-up public IP when the lookup succeeds, and otherwise with the
            // local address.
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, pwd, type, ip);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, pwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 发送登录请求
     *
     * @param account
     * @param pwd
     * @param type
     * @param ip
     */
    private void sendLoginRequest(String account, String pwd, int type, String ip) {
        //登陆
        TradeLoginBean bean = new TradeLoginBean();
        // att and market are always 0. The typed pass-phrase goes out only for safe type 4, and
        // every other mode sends an empty safePwd.
        bean.type = type;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = pwd;
        bean.phone = qlApp.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(getActivity());//获取本地mac地址
        bean.imei = qlApp.IMEI;//IMEI：唯一的用于手机的识别序列号
        bean.imsi = qlApp.IMSI;
        bean.version = qlApp.ql_version;
        bean.code_yyb = qlApp.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";//默认为空
        }
        bean.fileVersion = qlApp.fileVersion;

        // Without a trade connection object nothing is sent, yet the request is still saved as
        // JSON under gplogin_info below.
        if (qlApp != null) {
            if (qlApp.mTradegpNet != null) {
                qlApp.mTradegpNet.setHandler(mainHandler);
                qlApp.mTradegpNet.login(bean);
            }
        }

        //记录登录信息
        qlApp.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    /**
     * 连接服务器
     */
    private void connectTrade(List<String> tradeAddrs) {
        // Clears the picker flag and shows progress, then builds the connection from the given
        // addresses. A null connection means there was no usable address, so progress is dismissed
        // and the method stops.
        addrSelecting = false;
        showProgress("登录中，请稍侯...");
        qlApp.initGpTradeNet(tradeAddrs);
        if (qlApp.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        qlApp.mTradegpNet.setHandler(mainHandler);

        L.i(TAG, "是否断开连接：" + qlApp.mTradegpNet.isConnected());
        // Calls release when not connected and starts the session with a fixed version string when
        // connected.
        if (!qlApp.mTradegpNet.isConnected()) {
            qlApp.mTradegpNet.release();
        } else {
            qlApp.mTradegpNet.startTradeConnect("20090514.01");//版本
        }
    }

    /**
     * 更新券商信息
     */
    private void updateBrokers(BrokersInfo info) {
        brokerNameText.setText(info.qsName);
        qlApp.mBrokersInfo = info;
        //从本地获取券商图标
        String sfhz = "appicon_" + info.qsdm;
        // Looks up a mipmap named appicon_<qsdm>; a lookup result of 0 means no such icon, so the
        // default login icon is used.
        int picFrom = getResources().getIdentifier(sfhz, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + picFrom);
        brokerIcon.setImageResource(picFrom == 0 ? R.mipmap.login_icon : picFrom);
        Set<String> set = new HashSet<>();
        //从缓存券商地址
        String serverAddrList = qlApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters sets how many addrN keys are tried, and the loop stops
            // at the first missing one.
            int size = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= size; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) break;
                // Keeps only entries naming this broker and not mentioning 期权, and stores just the
                // text before the first '|'.
                if (serverAddr.contains(info.qsName) && !serverAddr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + serverAddr);
                    set.add(serverAddr.split("\\|")[0]);
                }
            }
        }

        //从brokers.cfg中获取券商地址
        MIniFile file = new MIniFile();
        // Merges the bundled brokers.cfg list into the same set; the HashSet drops duplicates, so
        // the final order is not the source order.
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String addrList = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int size = countOccurrences(addrList, "|");
        for (int i = 1; i <= size; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(info.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                set.add(addr.split("\\|")[0]);
            }
        }
        List<String> list = new ArrayList<>();
        list.addAll(set);
        for (String s : list) {
            L.i(TAG, "Final addr--->" + s);
        }
        // Persists the merged list, then derives tradeAddrs from it in the same way initView does.
        qlApp.spUtils.putArray(list, "addr_trade_gp");
        tradeAddrs = filterByKeyword(qlApp.spUtils.getArray("addr_trade_gp"), qlApp.spUtils.getString("select_addr_trade_gp"));
        //获取相应的配置文件
        L.i(TAG, "读取配置文件:trade_server" + info.qsdm + ".ini");
        // Resets and reloads the broker's trade config, then reruns loadConfig so the account
        // types, security modes and branches match the new broker.
        qlApp.resetConfigurationFile();
        tradeCfg = qlApp.getTradeCfg();
        loadConfig();
    }
}
