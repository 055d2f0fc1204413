/*
 * Drives the options-trading login screen: it shows the chosen broker and that broker's trade
 * server addresses, takes an account, a password and either a locally generated picture code or a
 * numeric command code, then connects and sends a login request through the app-wide
 * app.mTradeqqNet connection. Replies arrive as Message objects in onReceiveMessage. On success it
 * may show account-hint and risk dialogs or force a command-code change, then saves the account
 * and login time and moves on according to the from_which_page extra. State is shared through
 * QlMobileApp fields and SPUtils keys such as addr_trade_qq, account_qq, account_type_qq and
 * auth_code_qq, which later runs read back. A BrokersEvent from the broker picker rebuilds the
 * address list and reloads the account and safety-type configuration.
 */
package com.brisavex.ui.minsheng.login;

import android.Manifest;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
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
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权交易登录
 */
public final class MinShengLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MinShengLoginForQQActivity.class.getSimpleName();
    private TextView titleView;
    private TextView backView;
    private TextView brokerNameView;
    private ImageView brokerIconView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout loginQqLayout;
    private TextView minuteView;//连接时长
    private ImageView userIcon;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private TextView clearButton;
    private Button checkButton;
    public SPUtils spUtils;
    public Gson gson = new Gson();
    /**
     * Trade configuration taken from app.getTradeCfg(); loadAccountConfig loads it lazily and
     * showBroker replaces it after a broker change.
     */
    private MIniFile tradeCfg = null;

    /**
     * Holds the unmasked account while the field shows only its masked form; the login click maps
     * the field text back through it.
     */
    private String zjzhAccount;//主界面的账号

    /**
     * 账户
     */
    private String account;
    /**
     * 密码
     */
    private String password;
    /**
     * 账户类型
     */
    private int accountType;
    /**
     * 安全方式
     */
    private int safeType;
    /**
     * 认证口令
     */
    private String commandPwd;

    private LoginPopupWindow loginPopupWindow;

    /**
     * 是否启用图形验证码
     */
    private int authCodeType = -1;
    /**
     * 当前图形验证码
     */
    private String authCode;
    /**
     * Produces the random picture-code text and its drawable; refreshAuthCode is the only place it
     * is used.
     */
    private AuthCode authCodeGenerator = new AuthCode();

    /**
     * The current error dialog, kept so a new one replaces it and so message 102 can skip its
     * toast while it is visible.
     */
    private DialogUtils dialogUtils;
    /**
     * 交易服务器地址
     */
    private List<String> tradeAddrs;
    /**
     * True while the trade server picker is pending, and showErrorDialog does nothing then; it is
     * cleared when a server is chosen and at each startTradeLogin.
     */
    private boolean addrDialogShowing = false;

    private QlMobileApp app;
    /**
     * Value of the from_which_page extra, -1 when absent; it picks the result or next screen in
     * navigateAfterLogin and setBackResult, and 3 also stops the saved account being prefilled.
     */
    private int fromPage = -1;
    /**
     * 协议页下标
     */
    private String protocolIndex;

    /**
     * Account types and safety types parsed from the trade config, keyed by their 0-based position
     * in the configured list; loadAccountConfig clears and refills both on every call.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher textWatcher = new TextWatcher() {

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
     * Opens the broker picker; the picked broker comes back through onEvent.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }

    };

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With the SmsSwitch flag on and no phone number stored yet, the user is first sent to
        // AuthCodeActivity with request code 1; cancelling that screen finishes this one in
        // onActivityResult.
        if ((iniFile.ReadInt("SmsSwitch", "switch", 0) == 1)) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(MinShengLoginForQQActivity.this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        // initView and initData read app, and this is the only place it is assigned.
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays when the config
        // forbids capturing password screens.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initView() {
        try {
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A value of 1 turns on the local picture-code check; any other value, 0 by default, hides
        // that area, and checkAuthCode then lets login pass.
        authCodeType = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteView = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // Restores the number of saved account slots, which saveAccount scans and extends.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(textWatcher);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // The agreement checkbox is only set up where supported; the login click still checks it
        // through isPrivacyChecked on the same id.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }

    }

    @Override
    protected void initData() {
        // initBrokerInfo can reach loadAccountConfig through showBroker, so the config may load
        // twice; loadAccountConfig clears its lists first, so entries are not duplicated.
        initBrokerInfo();
        loadAccountConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // An account passed in by the caller wins; otherwise the last logged-in account is
            // used, except that fromPage 3 starts empty.
            String accountTemp = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(accountTemp)) {
                String userName;
                if (fromPage == 3) {
                    userName = "";
                } else {
                    userName = app.spUtils.getString("account_qq");
                }
                accountTemp = userName;
            }
            // The real value is kept in zjzhAccount while the field shows the masked form, with
            // the cursor placed at the end.
            zjzhAccount = accountTemp;
            accountEdit.setText(StringUtils.maskSensitive(accountTemp));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A duration saved from the minutes popup overrides app.ProgressTimeQQ; without one, the
        // app's current value is shown.
        String progressStr = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressStr)) {
            minuteView.setText(progressStr + "分钟");
            app.ProgressTimeQQ = progressStr;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeType == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // The stored addresses for this broker, passed with the saved selection through
        // filterFunctionIds; the login click connects to this list.
        tradeAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);//刷新验证码
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Touches on the password field are handled by ListenerUtil.onTouchListener with the base
        // class's keyBoardDialog.
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initParams() {
    }

    public void initBrokerInfo() {
        // Runs only when the ini qsdm value is 0; the default of -1 skips all of it. A broker code
        // stored earlier by onEvent is restored and shown, which also rebuilds its address list.
        // With none stored, the label asks the user to pick one.
        int checkValue = iniFile.ReadInt("login", "qsdm", -1);
        if (checkValue == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                showBroker(app.mBrokersInfo);
            } else {
                brokerNameView.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // Picking a different broker is enabled only when no broker is known or app.isGpLogin
            // is false.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
            }
        }
    }

    /**
     * 校验图形验证码
     */
    private boolean checkAuthCode() {
        // Passes when a command-code safety type is chosen (safeType not 0) or the picture code is
        // off (authCodeType not 1). Otherwise the trimmed input must equal authCode exactly, and a
        // wrong entry gets a new code so the same one cannot be tried again.
        if (safeType != 0) {
            return true;
        }
        String input = authCodeEdit.getText().toString().trim();
        if (authCodeType != 1) {
            return true;
        }
        if (input.length() < 1) {
            showToast("请输入验证码!");
            return false;
        }
        if (!authCode.equals(input)) {
            showToast("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 刷新图形验证码
     */
    private void refreshAuthCode() {
        // Builds a new 4-character code and shows it as the image background. In debug builds the
        // field is prefilled with it when the picture code is the safety type; in other builds the
        // field is emptied, so an old entry never matches the new code.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_login_trade) {//交易登录
            // Checks run in this order, and each failure ends the click: network, empty account,
            // empty password, picture code, agreement, then the phone-state permission.
            String userNameTemp = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showToast("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(userNameTemp)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // The field may still show the masked account, so replaceIfMasked gets the text
                // and the unmasked zjzhAccount to produce the account actually sent.
                account = StringUtils.replaceIfMasked(userNameTemp, zjzhAccount);
            }
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // Without READ_PHONE_STATE only a tip is shown and login does not start here;
            // onRequestPermissionsResult with request code 122 starts it.
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                return;
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
            }
            // Device ids are read fresh on each attempt and put on app, where sendLoginRequest
            // picks them up.
            app.IMEI = NetUtils.getIMEI(this.activity);
            app.IMSI = NetUtils.getIMSI(this.activity);
            app.ICCID = NetUtils.getICCID(this.activity);
            app.LINENUMBER = NetUtils.getLineNumber(this.activity);
            startTradeLogin(tradeAddrs);
        } else if (viewId == R.id.layout_loginqq_on) {//分钟连接
            loginPopupWindow = new LoginPopupWindow(this, 0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                if (loginPopupWindow.isShowing()) {
                }
                // The chosen number of minutes is written to the same preference key and app field
                // that initData reads back next time.
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String info) {
                        minuteView.setText(info + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", info);
                        app.ProgressTimeQQ = info;
                    }
                });
            }
        } else if (viewId == R.id.tv_back) {//返回
            // Sets a cancel result only for fromPage 2 and 9 before closing.
            setBackResult();
            finish();
        } else if (viewId == R.id.iv_user) {//跳转到账号管理
            Intent intent = new Intent(MinShengLoginForQQActivity.this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // Account management returns a chosen account with result code 577, which
            // onActivityResult handles.
            startActivityForResult(intent, 0);
        } else if (viewId == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (viewId == R.id.iv_accType) {//账户类型
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one type or none there is nothing to pick, so the click is ignored;
            // loadAccountConfig also hides the icon in that case.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (viewId == R.id.bt_check) {//验证码输入方式
            // The same rule applies to the safety type button.
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);

        } else if (viewId == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Handles replies from app.mTradeqqNet, whose handler is pointed at mainHandler before
        // each connect or request.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 0://发起登录
                        // On what 100 with arg1 0, the password and command code are read again
                        // and the login request goes out through loginWithRealIp.
                        password = passwordEdit.getText().toString().trim();
                        commandPwd = authCodeEdit.getText().toString().trim();
                        loginWithRealIp(account, password, accountType);
                        break;
                    case 1://登录成功
                        dismissProgressDialog();
                        // On login success, the safety type, account type, password and command
                        // code used are copied into the logged-in account info, which
                        // modifyPassword and sendMutualInfo later read.
                        AccountInfo.BasicInfo infoQq = this.app.qqAccountInfo.mBasicInfo;
                        infoQq.safeType = safeType;
                        infoQq.accountType = accountType;
                        infoQq.PassWord = password;
                        infoQq.CommandPassWord = commandPwd;
                        app.echoInfo = app.qqAccountInfo.mBasicInfo.getEchoInfo();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", true); //记住密码提醒
                        // With qqSdxEnable, a non-empty AccountHint is shown first and
                        // showRiskInfo follows its button, while an empty hint runs showRiskInfo
                        // straight away; without qqSdxEnable the login is finished directly.
                        if (app.qqSdxEnable) {
                            String content = app.qqAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(content)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dialog_content", content);
                                bundle.putString("dialog_button", getString(R.string.ql_ok));
                                SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                                        dialog.dismiss();
                                        showRiskInfo();
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "accounthint");
                            } else {
                                showRiskInfo();
                            }
                        } else {
                            finishLogin();
                        }
                        break;
                    case 25://认证口令修改成功
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        // commandPwd holds the new code here, set in modfiyPwd before the request,
                        // so the stored info gets it; the steps that follow match the normal
                        // branch of finishLogin.
                        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        this.app.isTradeLogin = true;
                        navigateAfterLogin();
                        saveLoginTime();
                        finish();
                        break;
                }
                break;
            case 102:
                Object value = msg.obj;
                // suppressErrorTip comes from the base class; when it is set, the text is ignored
                // but the picture code is still refreshed.
                if (value instanceof String && !suppressErrorTip) {
                    String data = (String) value;
                    //账户已做过机器绑定时，以安全方式1重新登录
                    int qsdm = iniFile.ReadInt("login", "qsdm", 0);
                    // For ini qsdm 34, a reply saying the account is already bound to a device
                    // starts a new login with safeType set to 1 and keeps the progress dialog up.
                    if (qsdm == 34 && data.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection-failure text opens the error dialog, which offers a server
                    // picker. Other texts become a toast unless an error dialog is already open.
                    if (data.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (this.dialogUtils == null || !dialogUtils.isShowing()) {
                        showToast((String) msg.obj);
                    }
                }
                // Replaces the picture code after this failure; the device-binding and
                // connection-failure paths above return before reaching it.
                refreshAuthCode();
                break;
            case 106:
                // Clears the logged-in flag. arg1 1 is handled as a server connection failure; any
                // other arg1 shows the message text.
                this.app.isTradeLogin = false;
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        String resultInfo = (String) obj;
                        showToast(resultInfo);
                    }
                }
                refreshAuthCode();
                break;
            case 204://连接失败回调
                dismissProgressDialog();
                // The error dialog with its server picker is offered only while the device is
                // online; offline, the user is only told to check the network.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 保存重连账号信息
     */
    private void saveAccount() {
        // Removes the first saved slot whose name equals the current account, then appends the
        // account as a new slot and persists the count. Example: COUNTQQ 2 with the account in
        // QQ_Account1 clears slot 1, saves to QQ_Account3 and stores 3. Cleared slots are not
        // reused.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null && TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, account)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveUserAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveUserAccount() {
        // The counter is raised before saving, so the new entry goes one past the last used slot.
        app.COUNTQQ++;
        Account account = new Account();
        String userName = this.account;
        String pwd = this.password;
        account.accName = userName;
        account.accPwd = pwd;
        // Each shareholder code from the logged-in account info is saved with the account name and
        // password.
        for (AccountInfo.StockHolderInfo shareInfo : app.qqAccountInfo.gdzhList) {
            String shard = shareInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = shard;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    private void setBackResult() {
        // Other fromPage values leave the result unset.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    private void navigateAfterLogin() {
        // account_qq is what initData prefills on the next visit.
        app.spUtils.putString("account_qq", account);
        saveAccount();
        // Each caller value picks either a result for the opener or the next screen. Callers
        // finish this activity afterwards, and fromPage 3 also finishes here.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class)
                    .putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {//行权
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {//转账
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {

            setResult(RESULT_OK);
        } else if (fromPage == 12) {

            setResult(986);
        } else if (fromPage == 13) {

            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);

        } else if (fromPage == 15) {

            setResult(985);
        } else if (fromPage == 19) {
            //期权保险
            Intent intent = getIntent();
            // For 19 and 10, the incoming intent is reused with a new target class, so its extras
            // pass on to the next screen.
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {//涨跌版
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    private void loadAccountConfig() {
        // Loaded once here; showBroker replaces it after resetConfigurationFile so the new
        // broker's config is used.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeStrings = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypeStrings = tradeCfg.ReadString("login", "安全方式", "");
        //获取配置文件版本号 存在app应用中
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypeStrings);
        L.i(TAG, "安全方式:" + safeTypeStrings);

        //加载账号类型，有一种时隐藏选择
        String[] accountTypeList = accountTypeStrings.split("\\|");
        // A single configured type hides the type picker; an empty setting splits into one empty
        // entry, which also counts as one.
        if (accountTypeList.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        authTypes.clear();
        if (accountTypeList.length > 0) {
            for (int i = 0; i < accountTypeList.length; i++) {
                KeyValue item = new KeyValue();
                // Label and code come from comma fields numbered 1 and 2, as STD.getValue counts
                // them, of each '|'-separated entry.
                item.label = STD.getValue(accountTypeList[i], 1, ',');
                item.code = STD.getValueInt(accountTypeList[i], 2, ',');
                STD.getValueInt(accountTypeList[i], 3, ',');
                accountTypes.put(i, item);
            }
        }
        // A type chosen earlier in showAccountTypeDialog wins; otherwise the first configured type
        // is used. Code 7 is labelled as a customer number and any other code as a fund account,
        // as in the dialog.
        int curAccType = app.spUtils.getInt("account_type_qq", -1);
        if (curAccType == -1) {
            curAccType = accountTypes.get(0).code;
        }
        if (curAccType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = curAccType;
        //加载验证码输入方式
        String[] authTypeList = safeTypeStrings.split("\\|");
        if (accountTypeList.length > 0) {
            for (int i = 0; i < authTypeList.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(authTypeList[i], 1, ',');
                // For safety types the code comes from field 3, not field 2 as for account types.
                item.code = STD.getValueInt(authTypeList[i], 3, ',');
                STD.getValueInt(authTypeList[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        updateAuthCodeView();
    }

    /**
     * 按当前安全方式刷新验证码输入区域
     */
    private void updateAuthCodeView() {
        // Does nothing when no safety types are configured, leaving safeType unchanged.
        if (authTypes.size() > 0) {
            // A saved choice wins; otherwise the first configured code is used. Code 0 means the
            // picture code: the image is shown and input is plain numeric. Any other code hides
            // the image and uses numeric password input for a command code.
            int curSafeType = app.spUtils.getInt("auth_code_qq", -1);
            if (curSafeType == -1) {
                curSafeType = authTypes.get(0).code;
            }
            // With several types, the picker button stays visible and takes the label of the
            // current code. With one type, it is hidden only for code 0 and otherwise shows that
            // type's label.
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == curSafeType) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (curSafeType == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else if (authTypes.get(0).code == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                checkButton.setVisibility(View.GONE);
                authCodeImage.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请输入口令验证码");
                authCodeEdit.setText("");
                checkButton.setText(authTypes.get(0).label);
            }
            // safeType drives checkAuthCode, the picker preselection and what sendLoginRequest
            // sends.
            safeType = curSafeType;
        }
    }

    /**
     * 显示账户类型
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Builds the labels in index order and preselects the entry whose code equals accountType,
        // else the first. The choice is saved under account_type_qq, which loadAccountConfig reads
        // back.
        String[] lst = new String[items.size()];
        int curItemIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                curItemIndex = i;
            }
            lst[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(lst, curItemIndex,
                new MultifunctionDialog.IOnClickListener() {
                    @Override
                    public void onChoice(String result, int position) {
                        app.spUtils.putInt("account_type_qq", items.get(position).code);
                        accountType = items.get(position).code;
                        if (items.get(position).code == 7) {
                            accountTypeView.setText("账户类型(客户号)");
                        } else {
                            accountTypeView.setText("账户类型(资金账号)");
                        }
                    }
                });
        multifunctionDialog.show();
    }

    public void modfiyPwd(View view) {
        // Reads the three fields of the command-code dialog. Each must be non-empty and the new
        // value must equal the confirmation; otherwise a toast is shown and nothing is sent.
        EditText etPwd = view.findViewById(R.id.et_pwd);
        EditText et_NewPwd = view.findViewById(R.id.et_newPwd);
        EditText et_ConfirmPwd = view.findViewById(R.id.et_confirmPwd);
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_NewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_ConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so that reply 25 can store the new code in the account info.
        commandPwd = newPwd;
        modifyPassword(pwd, newPwd, 4);
    }

    private void modifyPassword(String pwd, String newPwd, int type) {
        // Combines the old and new codes and the given type with the fund account and trade
        // password saved at login success.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        AccountInfo.BasicInfo infoQq = app.qqAccountInfo.mBasicInfo;
        modfiyPwdBean.zjzh = infoQq.ZJZH;
        modfiyPwdBean.tradePwd = infoQq.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app != null) {
            // Without a trade connection nothing is sent, so no reply 25 follows.
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
            }
        }
    }

    private void showRiskInfo() {
        // An empty RiskInfo finishes the login directly. Otherwise a dialog shows it with buttons
        // described by MutualInfo, and what the pressed button's value does depends on
        // ForceRiskBJ.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", value "0" stays on this screen and any other
                    // value finishes the login.
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                        if ("0".equals(info.value)) {
                            return;
                        }
                        finishLogin();
                    }
                    // With ForceRiskBJ "1", "0" stays, "1" or "2" finishes, and "3" or "4" opens
                    // QQBIniURL without finishing.
                    if ("1".equals(forceRiskBJ)) {
                        if ("0".equals(info.value)) {
                            return;
                        } else if ("1".equals(info.value) || "2".equals(info.value)) {
                            finishLogin();
                        } else if ("3".equals(info.value) || "4".equals(info.value)) {
                            String websiteUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(websiteUrl)) {
                                // A link starting with http is opened in a viewer app. Any other
                                // text is read as comma fields, and the first character of the
                                // second field is the protocol page index; for example, "a,2b"
                                // gives "2".
                                if (websiteUrl.toLowerCase().startsWith("http") || websiteUrl.toLowerCase().startsWith("https")) {
                                    //直接跳转到外部网站
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(websiteUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    //跳转到协议页面
                                    protocolIndex = websiteUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(MinShengLoginForQQActivity.this, RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 1);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                    }
                    // ForceRiskBJ "2" acts like "1", but when MutualBJ is "1" the chosen value,
                    // including "0", is also sent to the server.
                    final String mutualBJ = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBJ)) {
                        if ("0".equals(info.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualInfo(info.value);
                            }
                        } else if ("1".equals(info.value) || "2".equals(info.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualInfo(info.value);
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("3".equals(info.value) || "4".equals(info.value)) {
                            String websiteUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(websiteUrl)) {
                                if (websiteUrl.toLowerCase().startsWith("http") || websiteUrl.toLowerCase().startsWith("https")) {
                                    //直接跳转到外部网站
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(websiteUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    //跳转到协议页面
                                    protocolIndex = websiteUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(MinShengLoginForQQActivity.this, RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 1);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    /**
     * Reports the risk dialog choice with the fund account and trade password, and only when a
     * trade connection exists.
     */
    private void sendMutualInfo(String selectValue) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo infoQq = app.qqAccountInfo.mBasicInfo;
        info.zjzh = infoQq.ZJZH;
        info.tradePwd = infoQq.PassWord;
        info.mutualValue = selectValue;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(info);
        }
    }

    private void finishLogin() {
        // loginType "1" requires a new command code first; the login then completes in reply 25
        // instead of here.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            // The flag is set and navigateAfterLogin saves the account before the login time is
            // stored and the screen closes.
            app.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // Formats with the default locale and time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone verification from setContentLayout, and cancelling it leaves the
        // login screen. Result 577 from any request carries the account to use.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            // Uses the same masked display and cursor rule as initData.
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * 显示安全方式选择
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the entry whose code equals safeType. A choice is saved under auth_code_qq,
        // which updateAuthCodeView reads back, and restyles the input: code 0 shows a new picture
        // code, while other codes clear the field for a command code.
        String[] lst = new String[items.size()];
        int curItemIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                curItemIndex = i;
            }
            lst[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(lst, curItemIndex,
                new MultifunctionDialog.IOnClickListener() {
                    @Override
                    public void onChoice(String result, int position) {
                        app.spUtils.putInt("auth_code_qq", items.get(position).code);
                        safeType = items.get(position).code;
                        if (items.get(position).code == 0) {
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
                        checkButton.setText(result);
                    }
                });
        multifunctionDialog.show();
    }

    /**
     * Delivered on the main thread after a broker is picked; a null broker is ignored. The code
     * and name are saved for initBrokerInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo info = brokersEvent.getBrokers();
        if (info == null) {
            return;
        }
        showBroker(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 122 is handled, and login starts whether or not the permission was
        // granted. Without it, IMEI and IMSI get fixed texts saying permission was missing, and
        // ICCID and line number are empty.
        if (requestCode != 122) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app.IMEI = NetUtils.getIMEI(activity);
            app.IMSI = NetUtils.getIMSI(activity);
            app.ICCID = NetUtils.getICCID(activity);
            app.LINENUMBER = NetUtils.getLineNumber(activity);
            startTradeLogin(tradeAddrs);
        } else {
            app.IMEI = "NoPermissionGetIMEI";
            app.IMSI = "NoPermissionGetIMSI";
            app.ICCID = "";
            app.LINENUMBER = "";
            startTradeLogin(tradeAddrs);
        }
    }

    private void showBroker(BrokersInfo info) {
        brokerNameView.setText(info.qsName);
        app.mBrokersInfo = info;
        // The icon resource is named appicon_ plus the broker code, for example appicon_34.
        // getIdentifier returns 0 when no such mipmap exists, and then the default login icon is
        // used.
        String brokersIcon = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(brokersIcon, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        //然后组织上当前券商的地址
        Set<String> addresses = new HashSet<String>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds how many of the addr1, addr2, ... entries are
            // read, and the loop stops at the first empty one. An entry is kept when it mentions
            // the broker name and not 股票, and only its text before the first '|' is stored.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String ipstr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(ipstr)) {
                    break;
                }
                if (ipstr.contains(info.qsName) && !ipstr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + ipstr);
                    String[] items = ipstr.split("\\|");
                    addresses.add(items[0]);
                }
            }
        }
        MIniFile minill = new MIniFile();
        minill.setData(minill.getFromAssets(context, "brokers.cfg"));
        String addrList = minill.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        // The bundled list is scanned the same way, so built-in addresses are added even when the
        // preference list is empty.
        for (int i = 1; i <= count; i++) {
            String ipstr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(ipstr)) {
                break;
            }
            if (ipstr.contains(info.qsName) && !ipstr.contains("股票")) {
                L.i(TAG, "localaddr:" + ipstr);
                String[] items = ipstr.split("\\|");
                addresses.add(items[0]);
            }
        }
        List<String> addrListToSave = new ArrayList<>();

        addrListToSave.addAll(addresses);
        for (String addr : addrListToSave) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // The merged list replaces addr_trade_qq and tradeAddrs is rebuilt from it. The config is
        // then reset and reloaded, so account and safety types match the new broker.
        app.spUtils.putArray(addrListToSave, "addr_trade_qq");
        tradeAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        //刷新配置文件
        tradeCfg = app.getTradeCfg();
        //重新加载账户配置
        loadAccountConfig();
    }

    /**
     * 统计子串出现次数
     */
    private int countOccurrences(String orgstr, String substr) {
        // Searches again from one past each match, so overlapping matches also count. Example:
        // "a|b|c" with "|" finds positions 1 and 3 and returns 2; a string without the substring
        // returns 0. The starting value -2 only marks the first pass.
        int count = 0;
        int indexOrg = -2;
        while (!(indexOrg == -1)) {
            if (indexOrg == -2) {
                indexOrg = -1;
            }
            indexOrg++;
            indexOrg = orgstr.indexOf(substr, indexOrg);
            if (indexOrg != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Label and code pair for one configured account type or safety type.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }

    /**
     * 显示提示对话框
     */
    private void showErrorDialog(String message) {
        // Skipped while the server picker is pending. Any dialog already showing is closed and
        // replaced, and pressing OK opens the trade server picker, from which a new login starts.
        if (addrDialogShowing)
            return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", message, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    //先选再登录
                    showTradeAddressDialog();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * 显示交易服地址选择框
     */
    private void showTradeAddressDialog() {
        // Lists the saved addresses of this broker, labelled by their second '|' field; the one
        // equal to the current connection address is marked and preselected. With no saved
        // addresses nothing is shown and addrDialogShowing stays unchanged.
        List<String> addrs = app.spUtils.getArray("addr_trade_qq");
        String curSelectAddr = app.mConnectAddress.qqAddress;
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        final List<String> labels = new ArrayList<>();
        int index = 0;
        int curSelectIndex = 0;
        for (String addr : addrs) {
            String label = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, curSelectAddr)) {
                label += " (当前连接服务器)";
                curSelectIndex = index;
            }
            labels.add(label);
            index++;
        }
        addrDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(labels, curSelectIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String data, int index) {
                List<String> ads = new ArrayList<>();
                ads.add(addrs.get(index));
                L.i("address==选择==>" + ads.get(0));
                // Logs in to the single chosen address only.
                startTradeLogin(ads);
                addrDialogShowing = false;
            }
        });
        dialog.show();
    }

    private void showModifyPwdDialog() {
        // The dialog's confirm action passes the inflated view to modfiyPwd, which reads the three
        // code fields from it.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    public void loginWithRealIp(final String account, final String tradePwd, final int type) {
        // Tries the public IP first and falls back to the local address on failure, so the login
        // request is sent in both cases.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, tradePwd, type, ip);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

        });
    }

    private void sendLoginRequest(String zjzh, String pwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        bean.att = 6;
        bean.market = 0;
        bean.account = zjzh;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safety type 4 sends the typed command code. For other types, including the picture
        // code 0, which is checked only on the device, the safe password is empty.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;

        // The request is sent only when a trade connection exists, but the bean, password
        // included, is saved as JSON under qqlogin_info either way.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        String newLoginJson = new Gson().toJson(bean);
        app.spUtils.putString("qqlogin_info", newLoginJson);

    }

    private void startTradeLogin(List<String> addrs) {
        // Clears the picker flag and shows progress before creating the trade connection for the
        // given addresses. With no connection, the progress closes and a toast says there is no
        // address.
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addrs);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected link starts its keep-alive, and an already connected one is asked to
        // start the session. The login request itself goes out later, from onReceiveMessage on
        // what 100 with arg1 0.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

}
