/*
 * Runs the stock-trading login screen. It loads the broker, the server addresses and the
 * per-broker trade configuration into the view, collects the account, password and optional
 * captcha or passphrase, then connects through app.mTradegpNet. The network object reports back as
 * Message objects handled in onReceiveMessage. A connect success (100, arg1 0) looks up the IP and
 * sends the login request. A login success (100, arg1 1) passes through optional account-hint and
 * risk dialogs and an optional passphrase change, then reaches onLoginSuccess, which saves the
 * account and routes by fromWhere. State is carried between these asynchronous steps in fields
 * such as gpAccount, gpPassword, safeType, accountType and commandPwd, and in the QlMobileApp
 * singleton and its preferences.
 */
package com.sellalia.stock.ui.minsheng.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.WindowManager;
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

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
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
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PermissionTipDialogUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenShotUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most taps on this screen go to the single onClick below, which dispatches on the view id. The
 * broker row uses its own listener, brokersClickListener.
 */
public final class MinShengLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MinShengLoginForGPActivity.class.getSimpleName();
    /**
     * Entry-page code from the "from_which_page" extra, -1 when absent. In onLoginSuccess the
     * values 2, 3, 5, 9, 10, 14 and 18 each choose a different exit. In notifyLoginCancel, 2 means
     * "return a result" instead of posting an event. In initData, 3 stops the last saved account
     * from being prefilled.
     */
    private int fromWhere = -1;

    private TextView titleView;
    private TextView backView;
    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private EditText userEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private LinearLayout layoutLogin;
    private TextView minuteText;

    /**
     * Serializes Account entries for AccountTool. The numbered GP_Account slots go through spUtils
     * with this Gson, while other preferences use app.spUtils.
     */
    public Gson gson = new Gson();
    public SPUtils spUtils;

    private LoginPopupWindow loginPopup;

    /**
     * The adapter and the spinner list the business-branch entries built in setupBusinessSpinner.
     * Each entry in yybNames is "name,code", or null when its config line was empty. yybNames is
     * static, so it is shared by every instance of this screen.
     */
    private myAdapter yybAdapter = null;
    private RelativeLayout yybCodeLayout;
    private Spinner yybSpinner;
    private ImageView yybSwitchIcon;
    private String yybInfo = "";
    private static String[] yybNames = null;
    /**
     * businessCode holds the spinner position of the selected branch, written by myAdapter.getView
     * and saved by saveBusinessCode. businessSetting is 1 when the trade config enables branch
     * choice, otherwise -1.
     */
    private int businessCode = -1;
    private int businessSetting = -1;
    private MIniFile tradZtFile;
    private ImageView userIcon;

    private EditText authCodeEdit;
    private ImageView authCodeIcon;
    private String authCode;
    /**
     * Read from the LoginAuthCode/authcode ini key, defaulting to 0. Only the value 1 shows the
     * captcha row and makes validateAuthCode enforce a match.
     */
    private int authCodeMode = -1;
    private final AuthCode authCodeHelper = new AuthCode();
    private RelativeLayout authCodeLayout;
    private MIniFile tradeCfg = null;
    private TextView accountTypeText;
    /**
     * Both arrays are keyed by position 0..n-1, so get(i) works like a list index. Each KeyValue
     * pairs a numeric code (key) with its display label (value).
     */
    private final SparseArray<KeyValue> accountTypeList = new SparseArray<>();
    private final SparseArray<KeyValue> authTypeList = new SparseArray<>();
    /**
     * Shows the clear button only while the account field has text, so the button disappears after
     * it empties the field.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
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
    private TextView clearButton;
    private QlMobileApp app;
    //账号类型
    private int accountType;
    //安全方式
    private int safeType;
    //账号
    private String gpAccount;
    //交易密码
    private String gpPassword;
    //协议序号
    private String protocolIndex;
    //口令
    private String commandPwd;
    /**
     * Candidate trade-server addresses for startTradeLogin. They come from the "addr_trade_gp"
     * array filtered by filterFunctionIds against the saved "select_addr_trade_gp" choice. The
     * list is rebuilt whenever applyBrokers rewrites that array.
     */
    private List<String> addressList;
    /**
     * The unmasked account number. The account field shows only StringUtils.maskSensitive of it,
     * so onClick passes the typed text together with this value to replaceIfMasked to get the
     * account that is actually sent.
     */
    private String lastAccountZjzh;
    /**
     * Opens the broker picker route. The chosen broker comes back as a BrokersEvent to onEvent.
     * initBrokers attaches this listener only when no broker is set or no trade login is active.
     */
    private final View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };
    private Button authTypeButton;
    /**
     * There is a single error dialog at a time; showErrorDialog replaces it. addressDialogShowing
     * is true between opening the server picker and choosing a server, and while it is true
     * showErrorDialog shows nothing.
     */
    private DialogUtils messageDialog;
    private boolean addressDialogShowing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the login form out of screenshots and the recent-apps preview when the
        // app config forbids screenshots.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    /**
     * Receives the broker chosen in the picker on the main thread, so the views can be updated
     * directly. Null brokers are ignored. The code and name are persisted so initBrokers can
     * restore this broker the next time the screen opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        applyBrokers(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only results for request code 122 are handled. Login proceeds whether or not the
        // permission was granted. When it is denied, the device identifiers are filled with
        // placeholder strings or empty values, so sendLoginRequest still has values to send.
        if (requestCode == 122) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {         //用户同意开启电话权限
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startTradeLogin(addressList);
            } else {                                                                      //用户拒绝开启电话权限
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                startTradeLogin(addressList);
            }
        }
    }


    @Override
    protected void initView() {

        // The extra is read defensively: any exception only logs, and fromWhere keeps -1.
        try {
            Intent intent = getIntent();
            fromWhere = intent.getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        tvBrokerName = (TextView) findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        userEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        layoutLogin = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) findViewById(R.id.tv_logingp_minute);

        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybSwitchIcon = (ImageView) findViewById(R.id.iv_yyb2);

        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeIcon = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);

        // Restores the number of saved account slots. saveAccount increments this count and
        // clearSavedAccount writes it back.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) findViewById(R.id.bt_check);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        userEdit.addTextChangedListener(inputWatcher);

        // The privacy checkbox exists only for brokers that support the new privacy flow. The
        // login click checks it through isPrivacyChecked.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);       //初始化协议栏
        }
    }

    @Override
    protected void initData() {
        // initBrokers runs first because, when a broker is restored, it resets the configuration,
        // replaces tradeCfg and already calls loadTradeConfig. In that case the call below runs a
        // second time on the same config.
        initBrokers();                  //读取当前选择的券商配置文件

        loadTradeConfig();        //读取账户类型和安全方式的配置文件

        titleView.setText(R.string.ql_gp_trade_login);

        try {
            Intent incomingIntent = getIntent();
            // Prefill priority: the "account_gp_zjzh" extra first, then the saved "account_gp".
            // When fromWhere is 3 the saved account is skipped. For example, with no extra and
            // fromWhere 3, the field starts empty and lastAccountZjzh is "".
            String lastAccount=incomingIntent.getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(lastAccount)) {
                lastAccount = fromWhere == 3 ? "" : app.spUtils.getString("account_gp");
            }
            lastAccountZjzh=lastAccount;
            userEdit.setText(StringUtils.maskSensitive(lastAccount));
            // Moves the cursor to the end of the masked text.
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // The first captcha is generated only when captcha mode is on, so authCode stays null
        // otherwise. validateAuthCode reads authCode only when authCodeMode is 1.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved minute value overrides the app default and is copied back into
        // app.ProgressTimeGP. Without a saved value, the label shows whatever app.ProgressTimeGP
        // already holds.
        String GPMinuteStr = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(GPMinuteStr)) {
            minuteText.setText(GPMinuteStr + "分钟");
            app.ProgressTimeGP = GPMinuteStr;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        layoutLogin.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybSwitchIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        // pwdEdit's touches go to keyBoardDialog through ListenerUtil.
        userIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * When the SMS switch is on and no phone number is stored yet, AuthCodeActivity is started
     * with request code 1 before the layout is set. If that screen returns RESULT_CANCELED,
     * onActivityResult finishes this one. app is assigned here and is read by initView, initData
     * and every handler.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        //登录时是否需要手机验证
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);

        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Checks run in this order: network, account present, unmask the account, password
        // present, captcha, privacy consent, and only then the phone-state permission. Any failed
        // check stops before a connection is attempted.
        if (id == R.id.btn_login_trade) {
            String account = userEdit.getText().toString().trim();
            gpPassword = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // gpAccount is set before the password check, so it can hold the new account even when
            // login then stops on an empty password.
            gpAccount = StringUtils.replaceIfMasked(account, lastAccountZjzh);
            if (TextUtils.isEmpty(gpPassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!validateAuthCode()) {
                return;
            }
            if (!isPrivacyChecked(R.id.cb_agree)) {            //登录交易时选中隐私按钮
                return;
            }

            // Without READ_PHONE_STATE, login does not start here. Only the tip dialog is shown,
            // and onRequestPermissionsResult starts the login when a result arrives for request
            // code 122.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)        //未开启电话权限
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {                            //已开启电话权限
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startTradeLogin(addressList);
            }


        } else if (id == R.id.layout_logingp_on) {
            // A new popup is built on every tap. Its callback stores the chosen minute value both
            // in app.ProgressTimeGP and under "ProgressTimeGP_progress", the key initData reads
            // back.
            loginPopup = new LoginPopupWindow(this, 1);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(layoutLogin, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String input) {
                        minuteText.setText(input + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", input);
                        app.ProgressTimeGP = input;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            // Cancelling reports the outcome to the caller before closing, either as
            // RESULT_CANCELED or as a LoginEvent(0).
            notifyLoginCancel();
            finish();
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            // The account manager is opened with request code 1. Its result code 577 carries the
            // chosen account back into the field, and RESULT_CANCELED closes this screen (see
            // onActivityResult).
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // Both selectors open only when there are at least two options. With one option there
            // is nothing to choose.
            if (accountTypeList.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeList);
        } else if (id == R.id.bt_check) {
            if (authTypeList.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeList);
        } else if (id == R.id.tv_clear) {
            userEdit.setText("");
        }
    }

    /**
     * Enforces the captcha only when the security method is captcha (safeType 0) and captcha mode
     * is on (authCodeMode 1); every other combination passes. The trimmed input must equal
     * authCode exactly. For example, with code "4821", an empty field fails with a prompt, "4821"
     * passes, and "4812" fails and generates a new code.
     */
    private boolean validateAuthCode() {
        // 动态验证码验证结果
        boolean checkResult = false;
        if (safeType != 0) {     //非验证码方式，直接返回true
            return true;
        }
        String tempStr = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {       //是否开启了验证码登录方式
            if (tempStr.length() < 1) {
                showErrorMessage("请输入验证码!");
            } else if (authCode.equals(tempStr)) {
                checkResult = true;
            } else {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
            }
            return checkResult;
        }
        return true;
    }

    /**
     * 取消登录：设置返回结果或发送登录事件
     */
    private void notifyLoginCancel() {

        // fromWhere 2 means a caller waiting for a result. Every other entry point is told through
        // the event bus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    /**
     * Generates a new 4-character code and draws it as the captcha image. In debug builds with
     * captcha mode the field is prefilled with the code. In release builds the field is cleared.
     * In debug builds with another security method the field is left as it is.
     */
    private void refreshAuthCode() {
        authCode = authCodeHelper.genAuthCode(4);
        authCodeIcon.setBackgroundDrawable(authCodeHelper.createAuthCode(authCode)); //加在image view上面
        authCodeHelper.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Returns the branch spinner position stored by saveBusinessCode, which setupBusinessSpinner
     * uses to restore the selection.
     */
    private int getSavedBusinessCode() {
        String savedBusinessCodeStr = app.spUtils.getInt("Busines_Code") + "";
        if (!TextUtils.isEmpty(savedBusinessCodeStr)) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    /**
     * Scans slots 0..COUNTGP and clears the first slot whose accName equals gpAccount, then
     * saveAccount writes the account again into a new slot. For example, with COUNTGP 3 and the
     * account in slot 2, slot 2 is cleared, the entry is written to GP_Account4, and 4 is saved as
     * the count.
     */
    private void clearSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {         //需要删除一条当前值
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, gpAccount)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Marks the stock login active, saves the account and its slot, then leaves according to
     * fromWhere. A value not in the chain just finishes after saving the login time and the branch
     * code.
     */
    private void onLoginSuccess() {
        L.i(TAG, "fromWhere:" + fromWhere);
        //需要判断是哪个界面进入登录页面，配置不同跳转
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", gpAccount);
        clearSavedAccount();//删除已保存的同账号信息
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent_zone = new Intent(this, TradeActivity.class);
            intent_zone.putExtra("trade_index", 1);
            startActivity(intent_zone);
        } else if (fromWhere == 18) {
            // For entry 18, both accounts' basic-info NAME values must match. If they differ, the
            // login is undone and the method returns early, so no login time or branch code is
            // saved and the screen stays open.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            } else {
                ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), MinShengLoginForGPActivity.this);
            }
        }
        // Reached by every route except the mismatched-name return above. The finish below also
        // runs after the fromWhere 3 finish.
        saveLoginTime();
        saveBusinessCode();

        finish();

    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {        //保存登录时间
        // Stored as text in local time, for example "2024-01-05 09:30:00" style, under
        // "login_time_gp".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String time = formatter.format(curDate);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", time + "");
    }

    private void saveBusinessCode() {
        // The branch position is persisted only when branch selection is enabled, so a disabled
        // config never overwrites an earlier saved choice.
        if (businessSetting == 1) {
            app.spUtils.putInt("Busines_Code", businessCode);
        }
    }

    /**
     * Builds the slot entry from the current account, its password and one Shares entry per
     * shareholder account in app.gpAccountInfo.gdzhList. gpAccountInfo must therefore already be
     * filled by a successful login.
     */
    private void saveAccount() {    //向SP中保存当前登录的账号密码
        app.COUNTGP++;
        Account u = new Account();
        u.accName = gpAccount;
        u.accPwd = gpPassword;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String gdzh = stockHolderInfo.gdzh;
            Shares s = new Shares();
            s.shaName = gdzh;
            u.lst.add(s);
        }
        AccountTool.saveUser(u, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    /**
     * Enables the branch spinner only when the trade config's login section says "yes". It then
     * reads the DepAccount count N from the trade_zhongtai section and entries dep1..depN, keeping
     * fields 1 and 3 of each comma-separated entry as "name,code".
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String trade_zhongtai = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(trade_zhongtai, "yes")) {
            businessSetting = 1;
        } else {
            businessSetting = -1;
        }

        if (businessSetting == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            tradZtFile = app.getTradZtMIniFile();
            final String businessAccountString = "DepAccount";
            final String businessString = "dep";
            int yybAccount = tradZtFile.ReadInt("trade_zhongtai", businessAccountString, 0);
            // The array is sized by the configured count. An empty depK line leaves slot K-1 null,
            // and myAdapter renders that slot with empty text.
            yybNames = new String[yybAccount];
            for (int i = 0; i < yybAccount; i++) {
                String tempString = tradZtFile.ReadString("trade_zhongtai", businessString + (i + 1), "");
                if (tempString.length() > 0) {
                    String yybName = STD.getValue(tempString, 1, ',');
                    int yybCode = STD.getValueInt(tempString, 3, ',');
                    yybNames[i] = yybName + "," + yybCode;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the saved spinner position. The adapter's getView then records the branch
            // code for that position.
            yybSpinner.setSelection(getSavedBusinessCode());
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user pick a server after an error. Each saved address is shown by its second '|'
     * field, and the one equal to the current connection is marked and preselected. Choosing one
     * starts a new login against that single address. When no addresses are saved, nothing
     * happens.
     */
    private void showAddressDialog() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String gpAddress = app.mConnectAddress.gpAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        List<String> list = new ArrayList<>();
        int defaultselect = 0;
        int index = 0;
        for (String address : addresses) {
            String serverName = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, gpAddress)) {
                serverName += " (当前连接服务器)";
                defaultselect = index;
            }
            list.add(serverName);
            index++;
        }

        addressDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(list, defaultselect, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                List<String> selectlist = new ArrayList<>();
                selectlist.add(addresses.get(position));
                L.i("address==选择==>" + selectlist.get(0));
                startTradeLogin(selectlist);
                addressDialogShowing = false;
            }

        });
        dialog.show();
    }

    /**
     * Opens the passphrase-change form. Confirming it hands the inflated view to modfiyPwd, which
     * reads the three fields.
     */
    private void showModifyPwdDialog() {
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                modfiyPwd(view);
            }

        });
        dialog.show();
    }

    /**
     * All three fields must be non-empty, and the new value must equal the confirmation. The new
     * passphrase is kept in commandPwd so that the success reply (100 with arg1 25) can store it
     * into the account info.
     */
    private void modfiyPwd(View view) {

        EditText oldPwd = view.findViewById(R.id.et_pwd);
        EditText pwd = view.findViewById(R.id.et_newPwd);
        EditText confirmPwd = view.findViewById(R.id.et_confirmPwd);
        String oldPwdStr = oldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwdStr)) {
            showToast("请输入原密码");
            return;
        }
        String pwdStr = pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwdStr)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwdStr = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwdStr)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(pwdStr, confirmPwdStr)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        commandPwd = pwdStr;
        requestModifyPwd(oldPwdStr, pwdStr, 4);

    }

    /**
     * Receives every reply from app.mTradegpNet through mainHandler. Each failure branch
     * regenerates the captcha, so a code cannot be reused after a failed attempt.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 205: {
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            }
            case 107: {
                // For 107, arg1 1 means "show the connection-failure dialog". Any other arg1 shows
                // the attached text, if there is one, as a toast.
                app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();

                break;
            }
            case 102: {
                // When suppressErrorTip is set, the whole message block is skipped, but the
                // captcha is still refreshed.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errorMsg = (String) msg.obj;
                    int qsdm = iniFile.ReadInt("login", "qsdm", 0);
                    String binding = "您的账户已做过机器绑定";
                    // For broker code 34, a machine-binding error retries the login with safeType
                    // 1. The progress dialog stays open and the method returns before refreshing
                    // the captcha.
                    if (qsdm == 34 && errorMsg.contains(binding)) {      //券商代码34机器绑定时改用口令方式重新登录
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        requestIpThenLogin(gpAccount, gpPassword, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            }
            // 连接、登录及修改口令的结果
            case 100: {
                // arg1 0 means the connection is up. The password and the passphrase (typed into
                // the captcha field) are read again from the views before the IP lookup, so edits
                // made while connecting are sent.
                if (msg.arg1 == 0) {
                    gpPassword = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    requestIpThenLogin(gpAccount, gpPassword, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    // arg1 1 means the login succeeded. The chosen modes and secrets are copied
                    // into the shared account info before any dialog, so later steps such as
                    // requestModifyPwd and sendMutualInfo can read them.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = gpPassword;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.echoInfo = app.gpAccountInfo.mBasicInfo.getEchoInfo();
                    app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                    // When gpSdxEnable is set, a non-empty AccountHint is shown first, and its
                    // button leads on to the risk dialog. Without the flag, the risk step is
                    // skipped entirely.
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(bundle);
                            sdxFragmentDialog.setButtonListener(item -> {
                                sdxFragmentDialog.dismiss();
                                showRiskInfoDialog();
                            });
                            sdxFragmentDialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // arg1 25 means the passphrase change was accepted. onLoginSuccess already
                    // saves the time and branch code and finishes, so the calls that follow repeat
                    // those steps.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Does nothing while the server picker is open. Otherwise it closes any visible message dialog
     * and shows a new one whose OK button opens the server picker, so the user can retry on
     * another address.
     */
    private void showErrorDialog(String errMsg) {
        if (addressDialogShowing) {
            return;
        }
        try {
            if (messageDialog != null) {
                if (messageDialog.isShowing()) {
                    messageDialog.cancel();      //取消当前展示的消息对话框
                    messageDialog.dismiss();
                    messageDialog = null;
                }
            }
            messageDialog = new DialogUtils(MinShengLoginForGPActivity.this, "提示", errMsg, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showAddressDialog();
                    messageDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }


    /**
     * A loginType of "1" requires a passphrase change before the login is accepted. The success
     * path for that case continues from message 100 with arg1 25.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();      //需要修改口令
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Applies the server's risk rules to the button the user presses. With ForceRiskBJ empty or
     * "0", any answer but "0" continues. With "1", answers "1"/"2" continue and "3"/"4" open the
     * policy. With "2", the answer is also reported through sendMutualInfo when MutualBJ is "1",
     * and answer "0" stops the login. Without RiskInfo the login continues directly.
     */
    private void showRiskInfoDialog() {
        final String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {    //弹出风险提示
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBJ = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            sdxFragmentDialog.setButtonListener(item -> {
                sdxFragmentDialog.dismiss();
                if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                    if ("0".equals(item.value)) {
                        return;
                    }
                    proceedLogin();
                }
                if ("1".equals(forceRiskBJ)) {
                    if ("0".equals(item.value)) {
                        return;
                    }
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        proceedLogin();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        // A URL starting with http opens in the browser, and the login does not
                        // continue. Any other value is read as comma-separated text: the first
                        // character of its second field becomes the protocol index, so "a,7b"
                        // gives "7". RiskCheckActivity then opens with request code 102, and
                        // onActivityResult continues the login on RESULT_OK.
                        String policyUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(policyUrl)) {
                            if (policyUrl.toLowerCase().startsWith("http")
                                    || policyUrl.toLowerCase().startsWith("https")) {        //网页地址，用浏览器打开
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(policyUrl));
                                startActivity(intent);
                            } else {                               //协议序号，打开风险测评页面
                                protocolIndex = policyUrl.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                try {
                                    Intent intent = new Intent(this, RiskCheckActivity.class);
                                    Bundle bundle4 = new Bundle();
                                    bundle4.putString("protical_index", protocolIndex);
                                    bundle4.putInt("from_where", 2);
                                    intent.putExtras(bundle4);
                                    startActivityForResult(intent, 102);

                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                        return;
                    }
                }

                // The "1" branches above return before this point for answers "0", "3" and "4".
                // Only ForceRiskBJ "2" acts here, so for the other values the code below has no
                // effect.
                String mutualBJ = app.gpAccountInfo.mBasicInfo.MutualBJ;
                if ("2".equals(forceRiskBJ)) {
                    if ("0".equals(item.value)) {
                        if ("1".equals(mutualBJ)) {
                            sendMutualInfo(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        if ("1".equals(mutualBJ)) {
                            sendMutualInfo(item.value);
                            proceedLogin();
                        } else {
                            proceedLogin();
                        }
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String policyUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(policyUrl)) {
                            if (policyUrl.toLowerCase().startsWith("http")
                                    || policyUrl.toLowerCase().startsWith("https")) {        //网页地址，用浏览器打开
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(policyUrl));
                                startActivity(intent);
                            } else {                               //协议序号，打开风险测评页面
                                protocolIndex = policyUrl.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                try {
                                    Intent intent = new Intent(this, RiskCheckActivity.class);
                                    Bundle bundle4 = new Bundle();
                                    bundle4.putString("protical_index", protocolIndex);
                                    bundle4.putInt("from_where", 2);
                                    intent.putExtras(bundle4);
                                    startActivityForResult(intent, 102);

                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    }
                }
            });
            sdxFragmentDialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedLogin();      //没有风险提示
        }
    }

    /**
     * Any RESULT_CANCELED closes this screen, whatever the request was, so cancelling the SMS,
     * account or risk screens ends the login. Result 577 carries an account number back from the
     * account list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {    //取消选择账号，返回到来之前的界面
            finish();
        } else if (resultCode == 577) {      //账户选择页面返回
            lastAccountZjzh = data.getStringExtra("account_gp_zjzh");
            userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }

        // A completed risk assessment resumes the login at the passphrase check.
        if (requestCode == 102 && resultCode == RESULT_OK) {    //风险测评页面返回
            proceedLogin();
        }

    }

    @Override
    public void onBackPressed() {           //响应用户的手机物理返回键
        // super.onBackPressed runs before the cancel is reported.
        super.onBackPressed();
        notifyLoginCancel();
    }

    /**
     * Reports the user's risk-dialog answer to the server, along with the account and stored
     * password. It is sent only when the network object exists, and replies return to mainHandler.
     */
    private void sendMutualInfo(String mutualValue) {
        SdxInfo sdxinfo = new SdxInfo();
        sdxinfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxinfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxinfo.mutualValue = mutualValue;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(sdxinfo);
            }
        }
    }

    /**
     * Counts every position where sub occurs; the search restarts one character after each hit.
     * For example, "addr1=x|,addr2=y|" with "|" gives hits at two positions and returns 2. For an
     * input without sub, the first indexOf returns -1 and the count is 0.
     */
    private int countOccurrences(String str, String sub) {
        int index = -2;
        int count = 0;

        // 从0开始搜索子字符串
        while (index != -1) {
            // 第一次循环从-1开始，使查找从第一个字符起
            if (index == -2) {
                index = -1;
            }
            index++;
            index = str.indexOf(sub, index);
            if (index != -1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Reads the user-chosen broker only when the ini's login/qsdm is 0. A missing key gives -1, so
     * the method returns early. A saved brokers_code of 0 means no broker was chosen yet, and a
     * prompt is shown instead.
     */
    private void initBrokers() {
        // 仅在未固定券商(qsdm为0)时读取已选择的券商
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row stays clickable only when no broker is known or no trade login is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
        }
    }

    /**
     * Shows the broker's name and its "appicon_<code>" mipmap, falling back to login_icon when
     * getIdentifier returns 0. It then rebuilds the broker's server list and reloads the trade
     * config for it.
     */
    private void applyBrokers(BrokersInfo mBrokersInfo) {
        tvBrokerName.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        String iconimgName = "appicon_" + mBrokersInfo.qsdm;
        @SuppressLint("DiscouragedApi")
        int imgId = getResources().getIdentifier(iconimgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0)
            imgId = R.mipmap.login_icon;
        ivBrokerIcon.setImageResource(imgId);

        Set<String> set = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The list is expected as addr1=...,addr2=... entries. The number of '|' characters
            // bounds how many keys are tried, and the scan stops at the first missing key. An
            // entry is kept when it contains the broker name and not 期权 (options). Only the text
            // before the entry's first '|' is stored.
            int serverAddrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverAddrCount; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }
                if (serverAddr.contains(mBrokersInfo.qsName) && !serverAddr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + serverAddr);
                    set.add(serverAddr.split("\\|")[0]);
                }
            }
        }

        // The bundled brokers.cfg asset is scanned the same way. Both sources feed one HashSet, so
        // duplicate addresses are kept once, but the saved list's order follows the set and not
        // the source order.
        MIniFile file = new MIniFile();
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String addrList = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(mBrokersInfo.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                set.add(addr.split("\\|")[0]);
            }
        }

        List<String> list = new ArrayList<>(set);

        for (String s : list) {
            L.i(TAG, "Final addr--->" + s);
        }
        app.spUtils.putArray(list, "addr_trade_gp");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");

        // Reloads configuration for the new broker and drops the old tradeCfg before re-reading
        // account and security types, so those come from the new broker's file.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();

    }

    /**
     * Parses the '|'-separated "账号类型" (account type) and "安全方式" (security method) entries from the
     * login section. Splitting an empty string still yields one empty element, so accountTypeList
     * always holds at least one entry and get(0) below exists. Account types take their key from
     * field 2, security methods from field 3.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String authTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] splitAccountType = accountTypeStr.split("\\|");
        if (splitAccountType.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeList.clear();
        if (splitAccountType.length > 0) {
            for (int i = 0; i < splitAccountType.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.value = STD.getValue(splitAccountType[i], 1, ',');
                keyValue.key = STD.getValueInt(splitAccountType[i], 2, ',');
                STD.getValueInt(splitAccountType[i], 3, ',');
                accountTypeList.put(i, keyValue);
            }
        }

        // A saved account type overrides the first entry's key. Key 7 labels the field as a
        // customer number, and every other key as a fund account.
        int accountTypeSaved = app.spUtils.getInt("account_type_gp", -1);
        if (accountTypeSaved == -1) {
            accountTypeSaved = accountTypeList.get(0).key;
        }
        if (accountTypeSaved == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = accountTypeSaved;

        String[] splitAuthType = authTypeStr.split("\\|");
        authTypeList.clear();
        if (splitAccountType.length > 0) {
            for (int i = 0; i < splitAuthType.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.value = STD.getValue(splitAuthType[i], 1, ',');
                keyValue.key = STD.getValueInt(splitAuthType[i], 3, ',');
                STD.getValueInt(splitAuthType[i], 2, ',');
                authTypeList.put(i, keyValue);
            }
        }

        setupAuthCodeInput();
        setupBusinessSpinner();
    }

    /**
     * With a single security method, only its key decides the layout: 0 shows the numeric captcha
     * with its image, any other key shows a masked numeric passphrase field labelled with that
     * method. With several methods, the saved key (or the first entry's key) picks the button
     * label and the layout.
     */
    private void setupAuthCodeInput() {
        if (authTypeList.size() > 0) {
            int authTypeSaved = app.spUtils.getInt("auth_code_gp", -1);
            if (authTypeSaved == -1) {
                authTypeSaved = authTypeList.get(0).key;
            }
            if (authTypeList.size() == 1) {
                if (authTypeList.get(0).key == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeButton.setText(authTypeList.get(0).value);
                }
            } else {
                for (int i = 0; i < authTypeList.size(); i++) {
                    if (authTypeList.get(i).key == authTypeSaved) {
                        authTypeButton.setText(authTypeList.get(i).value);
                        break;
                    }
                }
                if (authTypeSaved == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // safeType takes the saved preference whenever one exists, including in the
            // single-method branch, which otherwise looks only at the first entry's key.
            safeType = authTypeSaved;
        }
    }

    /**
     * Shows progress and builds the network object for the given addresses. A null object means
     * there was nothing to connect to, so the method reports it and stops. Replies come back
     * through mainHandler to onReceiveMessage.
     */
    private void startTradeLogin(List<String> addrList) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");

        app.initGpTradeNet(addrList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Looks up the public IP asynchronously. On failure it falls back to the device's local
     * address, so the login request is sent either way.
     */
    private void requestIpThenLogin(String account, String tradePwd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Fills the login request from the parameters and from app state: phone, device identifiers,
     * version, branch code and file version. A safe password is sent only for safeType 4; every
     * other type sends an empty value. The whole bean, including tradePwd, is also stored as JSON
     * under "gplogin_info".
     */
    private void sendLoginRequest(String account, String tradePwd, int accountType, String ipAddress) {
        TradeLoginBean bean = new TradeLoginBean();

        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ipAddress;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(bean);
            }
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    /**
     * Sends the passphrase change with the logged-in fund account and the stored trade password.
     * modfiyPwd always passes type 4. The reply comes back as message 100 with arg1 25 on success.
     */
    private void requestModifyPwd(String oldPwd, String newPwd, int type) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = type;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(bean);
            }
        }
    }


    /**
     * Preselects the entry whose key matches the current accountType. A choice is persisted as
     * "account_type_gp", which loadTradeConfig reads next time, and the field label switches for
     * key 7.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        int defsel = 0;
        String[] choiceitems = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key == accountType) {
                defsel = i;
            }
            choiceitems[i] = items.get(i).value;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(choiceitems, defsel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("account_type_gp", items.get(position).key);
                accountType = items.get(position).key;
                if (items.get(position).key == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }

        });

        dialog.show();
    }

    /**
     * Preselects the current safeType. A choice is persisted as "auth_code_gp" and switches the
     * input between numeric captcha (key 0, with a freshly generated code) and masked passphrase
     * entry.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        int defsel = 0;
        String[] choiceitems = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key == safeType) {
                defsel = i;
            }
            choiceitems[i] = items.get(i).value;
        }


        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(choiceitems, defsel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("auth_code_gp", items.get(position).key);

                safeType = items.get(position).key;
                if (items.get(position).key == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }

                authTypeButton.setText(item);
            }

        });
        dialog.show();
    }

    /**
     * Holds one parsed config option: key is its numeric code, value is its display label.
     */
    private static class KeyValue {
        public int key;
        public String value = "";
    }

    /**
     * Besides drawing rows, getView records the selected branch. Drawing the row at the spinner's
     * selected position stores its entry, position and code into yybInfo, businessCode and
     * app.yybCode.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yybNames == null ? 0 : yybNames.length;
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An entry "name,code" splits into the label and the code, so "East,12" shows "East"
            // and stores "12". A null entry becomes "", which gives one empty field, and it is
            // never taken as the selection.
            String[] yybCodes = (yybNames[position] == null ? "" : yybNames[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && yybNames[position] != null) {
                yybInfo = yybNames[position];
                businessCode = position;
                app.yybCode = yybCodes[1];
            }

            holder.textView.setText(yybCodes[0] + "");
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

}
