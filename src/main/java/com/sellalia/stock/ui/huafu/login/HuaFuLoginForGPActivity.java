/*
 * Runs the stock-trading login screen: it reads the trade config to build the account-type and
 * safety-mode choices and the branch list, pre-fills the account, and checks the typed input
 * before connecting to the trade server. The login button validates the account, password and
 * image captcha, checks READ_PHONE_STATE, then calls connectTrade with addrTradeList on the shared
 * app.mTradegpNet. onReceiveMessage reacts to message codes 100, 102, 107 and 205. Reply 100/0
 * sends the login through loginWithIp and sendLoginRequest. Reply 100/1 goes through optional hint
 * and risk dialogs to doLogin, which may first force a command-password change (reply 100/25).
 * afterLogin saves the account record, routes by fromWhere and finishes.
 */
package com.sellalia.stock.ui.huafu.login;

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

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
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
import com.sellalia.main.activity.TradeActivity;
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

/**
 * 股票交易登录页面
 */
public final class HuaFuLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HuaFuLoginForGPActivity.class.getSimpleName();
    /**
     * Caller code taken from the "from_which_page" extra in initView, or -1 when absent;
     * afterLogin branches on 2, 3, 5, 9, 10, 14 and 18, and sendLoginCancel branches on 2.
     */
    private int fromWhere = -1;
    private QlMobileApp app;
    private ImageView qsIconView;
    private ImageView userIconView;
    private TextView titleView;
    private TextView backView;
    private TextView brokerNameView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText authCodeEdit;
    private TextView clearButton;
    private Button loginButton;
    private LinearLayout loginLayout;
    private TextView minuteView;
    private RelativeLayout authCodeLayout;
    private ImageView authCodeImage;
    private Button authCodeTypeButton;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private ImageView yybIconView;
    private DialogUtils tipDialog;
    private SPUtils spUtils;
    private LoginPopupWindow loginPopup;
    private final Gson gson = new Gson();
    /**
     * Static, so it is shared by every instance of this screen. Filled by initYybSpinner with
     * "name,code" strings; a slot stays null when its dep key is empty, and myAdapter reads it
     * directly.
     */
    private static String[] depAccounts = null;
    private myAdapter yybAdapter = null;
    /**
     * Set only in myAdapter.getView, while the spinner renders its selected row.
     */
    private String selectedDep = "";
    /**
     * Read in initView from LoginAuthCode/authcode with default 0; only the value 1 shows the
     * captcha layout and makes checkAuthCode compare the typed code.
     */
    private int authCodeMode = -1;
    /**
     * Expected captcha text; refreshAuthCode replaces it and checkAuthCode compares the trimmed
     * input against it.
     */
    private String authCodeValue;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Index of the selected branch row; saveBusinessCode stores it as Busines_Code and
     * getBusinessCode restores it as the spinner's first selection.
     */
    private int selectedDepIndex = -1;
    private int businessFlag = -1;// 是否启用营业部登录，-1:不启用营业部登录
    private MIniFile ztIniFile;
    private MIniFile tradeCfg = null;
    /**
     * Position-indexed entries parsed from the "账号类型" config value; accountType holds the code of
     * the chosen entry.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Position-indexed entries parsed from the "安全方式" config value; safeType holds the chosen
     * code, where 0 means the image captcha and any other code means a typed command password.
     */
    private final SparseArray<KeyValue> authCodeTypes = new SparseArray<>();
    private TextView accTypeView;
    /**
     * Set from the trimmed inputs on the login click and again on reply 100/0; afterLogin saves
     * account as "account_gp" and as a saved account record.
     */
    private String account;
    private String password;
    /**
     * Filled from the auth-code field on reply 100/0 or from modfiyPwd; copied into gpAccountInfo
     * on success and after a password change.
     */
    private String commandPwd;
    private int accountType;
    /**
     * 0 turns on the captcha check in checkAuthCode; 4 makes sendLoginRequest send the auth-code
     * field as safePwd.
     */
    private int safeType;
    /**
     * Passed to connectTrade on the login click and after the permission result; rebuilt in
     * initData and applyBroker.
     */
    private List<String> addrTradeList;//保存交易服务器地址

    /**
     * Opens the broker picker by router path; initBrokers attaches it to rl_account only when no
     * broker is set or the app is not trade-logged-in.
     */
    private View.OnClickListener brokersClickListener = view -> {
        if (view.getId() == R.id.rl_account) {
            ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
        }
    };

    /**
     * When the SMS switch is 1 and no phone is stored, AuthCodeActivity is started for result with
     * request 1 before the layout is set; onActivityResult finishes this screen if that result is
     * RESULT_CANCELED.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))){
            Intent undologin = new Intent(this, AuthCodeActivity.class);
            undologin.putExtra("from_which_page", 10);
            startActivityForResult(undologin, 1);
        }
        setContentView(R.layout.ql_activity_login_gp_huafu);
        app = QlMobileApp.getInstance();
    }

    /**
     * initBrokers and loadTradeConfig run first, so the account types, safety modes and branch
     * list exist before the account is filled in. The account comes from the "account_gp_zjzh"
     * extra; if that is empty, it is blank when fromWhere is 3 and the saved "account_gp"
     * otherwise.
     */
    @Override
    protected void initData() {
        initBrokers();
        loadTradeConfig();
        titleView.setText(R.string.ql_gp_trade_login);
        try {
            String account;
            account = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(account)) {
                if (fromWhere == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_gp");
                }
            }
            accountEdit.setText(account);
            // Puts the cursor at the end of the pre-filled account.
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        //是否有验证码输入
        if (authCodeMode == 1) {
            // Draws the first captcha right away, so authCodeValue is set before checkAuthCode can
            // read it.
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }


        // A saved countdown choice overrides app.ProgressTimeGP; without one, the app's current
        // value is shown.
        String Saveprogress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(Saveprogress)) {
            minuteView.setText(Saveprogress + "分钟");
            app.ProgressTimeGP = Saveprogress;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }
        //获取保存的交易服务器地址列表
        addrTradeList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * Any RESULT_CANCELED closes this screen, whatever the request. Result 577 from the
     * account-management page carries the chosen account. An OK result for request 101, the risk
     * check started by showRiskInfo, continues with doLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_CANCELED){
            finish();
        } else if (resultCode == 577) {//切换账号回传
            accountEdit.setText(data.getStringExtra("account_gp_zjzh"));
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            doLogin();
        }
    }

    /**
     * The login click only starts the connection; the actual login request is sent later, on reply
     * 100/0 in onReceiveMessage.
     */
    @Override
    public void onClick(View v) {
        final int i = v.getId();
        if (i == R.id.btn_login_trade) {
            account = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            // Both values are trimmed first, so input made only of spaces counts as empty.
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (checkAuthCode()) { //先做验证码检验
                // Without READ_PHONE_STATE, only the permission tip is shown and no connection is
                // made on this click.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) //在登陆前再次检测权限
                        != PackageManager.PERMISSION_GRANTED) { //没有READ_PHONE_STATE权限
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // IMEI and IMSI are stored on the app before connecting, because
                    // sendLoginRequest copies them into the login bean.
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    connectTrade(addrTradeList);
                }
            }
        } else if (i == R.id.layout_logingp_on) {
            // 给出登录倒计时
            loginPopup = new LoginPopupWindow(this, 1);
            // A new popup is built on every click; its callback stores the chosen minutes both in
            // prefs and in app.ProgressTimeGP, and initData reads the prefs value back on the next
            // open.
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                // 回调 用于此页面中显示 选定时间
                loginPopup.setCallback(str -> {
                    minuteView.setText(str + "分钟");
                    app.spUtils.putString("ProgressTimeGP_progress", str);
                    app.ProgressTimeGP = str;
                });
            }
        } else if (i == R.id.tv_back) {
            // The caller is notified before the screen closes, either by a result or by a
            // LoginEvent.
            sendLoginCancel();
            finish();
        } else if (i == R.id.iv_yyb2) {
            //显示营业部信息
            yybSpinner.performClick();
        } else if (i == R.id.iv_user) {
            // 账号管理
            Intent intent = new Intent(HuaFuLoginForGPActivity.this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (i == R.id.iv_authCode) {
            //获取验证码
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // 选择类型
            if (accountTypes.size() <= 1) {
                return;
            }
            // 显示类型选择的提示框
            showAccountTypeDialog(accountTypes);
        } else if (i == R.id.bt_check) {
            if(authCodeTypes.size() <= 1){
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);
        } else if (i == R.id.tv_clear) {
            //清除账户名
            accountEdit.setText("");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window when the app config
        // forbids them.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()){
            //设置禁止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Runs on the main thread through EventBus. The broker is applied first, which reloads
     * addresses and trade config, and then its code and name are saved so initBrokers restores
     * them next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 122; the login goes ahead whether or not the permission is granted.
            case 122:
                // 如果请求被拒绝，那么通常grantResults数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                } else {
                    //申请权限被拒
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                }
                //申请权限完毕后，进行登录
                connectTrade(addrTradeList);
                break;
        }
    }

    @Override
    protected void initView() {
        //获取登录页面
        try {
            // The "go_sy" extra is read but its value is not kept.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
            getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        //获取验证码
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        qsIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybName = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIconView = (ImageView) findViewById(R.id.iv_yyb2);
        userIconView = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // COUNTGP is the highest GP_Account index in use; clearSavedAccount scans up to it, and
        // saveAccountRecord raises it.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authCodeTypeButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);
    }

    /**
     * Keeps the clear button visible only while the account field holds text.
     */
    private final TextWatcher accountWatcher = new TextWatcher() {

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

    @Override
    protected void initListener() {
        // Each view shares this onClick, which dispatches on the view id.
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void initParams() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Codes checked here: 100 for login-flow replies (by arg1), 107 and 102 for errors, and
        // 205 for a connection failure. Every error path ends with a new captcha.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    // The account, password and command password are read again here, because the
                    // user may have edited them while the connection was being set up.
                    case 0: //0：登录应答
                        account = accountEdit.getText().toString().trim();
                        password = passwordEdit.getText().toString().trim();
                        commandPwd = authCodeEdit.getText().toString().trim();
                        loginWithIp(account, password, accountType);
                        break;
                    case 1: //1：登录成功
                        dismissProgressDialog();
                        // The values in use for this login are copied onto the shared account
                        // info, where later trade screens can read them.
                        app.gpAccountInfo.mBasicInfo.safeType = safeType;
                        app.gpAccountInfo.mBasicInfo.accountType = accountType;
                        app.gpAccountInfo.mBasicInfo.PassWord = password;
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        // With gpSdxEnable set, an AccountHint (if present) is shown first and its
                        // button leads on to showRiskInfo; otherwise login completes at once.
                        if (app.gpSdxEnable) {
                            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                Bundle args = new Bundle();
                                args.putString("dialog_content", accountHint);
                                args.putString("dialog_button", getString(R.string.ql_ok));
                                final SDXFragmentDialog hintDialog = SDXFragmentDialog.newInstance(args);
                                hintDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                        hintDialog.dismiss();
                                        showRiskInfo();
                                    }
                                });
                                hintDialog.show(getSupportFragmentManager(), "accounthint");
                            } else {
                                showRiskInfo();
                            }
                        } else {
                            doLogin();
                        }
                        break;
                    case 25: //25：修改交易口令
                        // Reply to requestModifyPwd: the new command password is stored, and the
                        // login completes as it would in doLogin.
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        app.isGpLogin = true;
                        afterLogin();
                        saveLoginTime();
                        saveBusinessCode();
                        finish();
                        break;
                }
                break;
            case 107:
                dismissProgressDialog();
                // arg1 1 means the server could not be reached; otherwise a String payload is
                // shown as a toast.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    // suppressErrorTip silences this path; a new captcha is still drawn either
                    // way.
                    if (!suppressErrorTip) {
                        dismissProgressDialog();
                        // A connection-failure text gets the dialog and returns before the captcha
                        // refresh below.
                        if (((String) msg.obj).contains("连接交易服务器失败")) {
                            //连接交易服务器失败
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        }
                        // arg1 4 is dropped with no tip and, because of the return, no captcha
                        // refresh.
                        if (msg.arg1 == 4) {
                            return;
                        }
                        // The toast is skipped while an error dialog is already open, so the two
                        // don't stack.
                        if (tipDialog == null || !tipDialog.isShowing()) {
                            showToast((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgressDialog();
                // NetUtils decides between a server failure, shown as a dialog offering server
                // choice, and no network, shown as a toast.
                if (NetUtils.isNetWorkConnected(context)) {//是否能联网
                    showErrorDialog("连接交易服务器失败!");
                } else {//无法联网
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }


    private void showErrorDialog(String error) {
        // No error dialog is shown while the server chooser is open.
        if (addressDialogShowing) {
            return;
        }
        try {
            // Any dialog still showing is closed and dropped before the new one is built, so only
            // one exists at a time.
            if (tipDialog != null) {
                if (tipDialog.isShowing()) {
                    tipDialog.cancel();
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
            tipDialog = new DialogUtils(this, "提示", error, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK opens the server chooser, so the user can retry on another address.
                    showServerAddressDialog();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * 交易服务器选择框是否正在显示
     */
    private boolean addressDialogShowing = false;

    /**
     * 请求修改密码
     *
     * @param pwd
     * @param newPwd
     * @param curPwdType
     */
    private void requestModifyPwd(String pwd, String newPwd, int curPwdType) {
        // The account id and trade password come from gpAccountInfo, which is filled on reply
        // 100/1; the old and new passwords and their type come from the caller. The reply arrives
        // as message 100 with arg1 25.
        ModfiyPwdBean mModfiyPwdBean = new ModfiyPwdBean();
        mModfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mModfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mModfiyPwdBean.pwd = pwd;
        mModfiyPwdBean.newPwd = newPwd;
        mModfiyPwdBean.pwdType = curPwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(mModfiyPwdBean);// 修改密码
        }
    }

    private void showServerAddressDialog() {
        // Nothing is shown for a null or empty list, and addressDialogShowing stays false.
        List<String> array = app.spUtils.getArray("addr_trade_gp");
        String currentAddr = app.mConnectAddress.gpAddress;
        if (array != null && array.size() >= 1) {
            List<String> items = new ArrayList<>();
            int checkedItem = 0;
            int checkItemIndex = 0;
            for (String item : array) {
                // Each row shows field 2 of the '|'-separated entry as STD.getValue extracts it;
                // the entry equal to the current address is marked and pre-checked, and index 0 is
                // checked when none matches.
                String name = STD.getValue(item, 2, '|');
                if (TextUtils.equals(item, currentAddr)) {
                    name = name + " (当前连接服务器)";
                    checkedItem = checkItemIndex;
                }
                items.add(name);
                checkItemIndex++;
            }
            addressDialogShowing = true;
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(HuaFuLoginForGPActivity.this);
            singleChoiceDialog.setTitle("选择交易服务器");
            singleChoiceDialog.setData(items, checkedItem, (item, index) -> {
                // Only the chosen address is passed to connectTrade, so this retry tries that
                // server alone.
                List<String> addresses = new ArrayList<>();
                addresses.add(array.get(index));
                L.i("address==选择==>" + addresses.get(0));
                connectTrade(addresses);
                addressDialogShowing = false;
            });
            singleChoiceDialog.show();
        }
    }



    /**
     * 登录之前的风险披露
     */
    private void showRiskInfo() {
        // RiskInfo is the dialog text and MutualInfo supplies its buttons. Values 1 or 2 go on to
        // doLogin. Values 3 or 4 open QQBIniURL, and login then goes on only through request 101
        // in onActivityResult. Any other value just closes the dialog.
        String content = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(content)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", content);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog sdxFragment = SDXFragmentDialog.newInstance(bundle);
            // 设置提示框按钮的的监听事件
            sdxFragment.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    sdxFragment.dismiss();
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        doLogin();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (TextUtils.isEmpty(QQBIniURL)) {
                            return;
                        }
                        if (!QQBIniURL.toLowerCase().startsWith("http") &&
                                !QQBIniURL.toLowerCase().startsWith("https")) {//非网页信息显示
                            // A non-web value is split on commas, and the first character of its
                            // second part becomes protical_index; for example "a,3x" gives "3".
                            String protical_index = QQBIniURL.split(",")[1].substring(0, 1);
                            L.d(TAG, "mutualInfoClick: " + protical_index);
                            try {
                                Intent intent = new Intent(HuaFuLoginForGPActivity.this, RiskCheckActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("protical_index", protical_index);
                                bundle.putInt("from_where", 2);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 101);
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        } else {
                            //QQBIniURL是一个网站
                            Intent intent = new Intent();
                            // A web address is opened with ACTION_VIEW, so the login waits until
                            // the user clicks again.
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(QQBIniURL);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }
                }
            });
            sdxFragment.show(getSupportFragmentManager(), "riskInfo");
        } else {
            // 没有风险披露信息，直接登录
            doLogin();
        }
    }

    /**
     * Only safety mode 0 with authCodeMode 1 is checked here; every other mode passes, and its
     * typed value is sent later by sendLoginRequest. A wrong code also draws a fresh one, so the
     * old one can't be retried.
     */
    private boolean checkAuthCode() {
        if (safeType == 0) {
            String code = authCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) { // 验证码检查
                if (code.length() < 1) {
                    showToast("请输入验证码!");
                    return false;
                }
                // The comparison is exact and case-sensitive against the trimmed input.
                if (!authCodeValue.equals(code)) {
                    showToast("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Makes a new 4-character code and draws it as the image background.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        // Debug builds pre-fill the field in captcha mode and leave it as it is otherwise; release
        // builds always clear it.
        if(QlMobileApp.getInstance().getIsDebug()){
            if(safeType == 0){
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    private int getBusinessCode() {
        // Returns the stored Busines_Code, which initYybSpinner uses as the spinner's first
        // selection.
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }


    private void doLogin() {
        // loginType "1" demands a new command password first; the login then completes on reply
        // 100/25 instead of here.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            afterLogin();
        }
    }

    private void afterLogin() {
        // The saved account record is rewritten first; then the result or next screen depends on
        // fromWhere: 2 or 9 give RESULT_OK, 3 finishes, 5 opens the lock page, 10 gives result
        // 988, 14 opens TradeActivity on index 1, and 18 opens the policy-trade page.
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", account);
        app.isGpLogin = true;
        clearSavedAccount();

        if (fromWhere == 2 || fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            //交易页面锁定登录
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", activity);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 14) {
            Intent intent_trade = new Intent(HuaFuLoginForGPActivity.this, TradeActivity.class);
            intent_trade.putExtra("trade_index", 1);
            startActivity(intent_trade);
        } else if (fromWhere == 18) {
            // For 18, the option account's name must match the stock account's name; otherwise the
            // login is undone, the connection is dropped, and the screen stays open without saving
            // time or branch.
            if(!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)){
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }

        // The time and branch are saved only on paths that reach this point.
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * 取消登录时通知调用方
     */
    private void sendLoginCancel() {
        // Caller 2 gets a result; every other caller learns of the cancel through a LoginEvent
        // with 0 on EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    /**
     * Asks QueryIPUtil for the outward IP; on failure it falls back to the local address, so one
     * login request is sent either way.
     */
    private void loginWithIp(String account, String trdpwd, int accoutType) {
        final String account1 = account;
        final String trdpwd1 = trdpwd;
        final int accoutType1 = accoutType;
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account1, trdpwd1, accoutType1, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account1, trdpwd1, accoutType1, ip);
            }
        });
    }

    private void sendLoginRequest(String account, String password, int AccountType, String ip) {
        // att and market are fixed at 0, and the phone comes from the stored "phone" pref.
        TradeLoginBean mTradeLoginBean = new TradeLoginBean();
        mTradeLoginBean.type = AccountType;
        mTradeLoginBean.att = 0; // 默认0
        mTradeLoginBean.market = 0; // 默认0
        mTradeLoginBean.account = account;
        mTradeLoginBean.tradePwd = password;
        mTradeLoginBean.phone = app.spUtils.getString("phone");// 手机号
        mTradeLoginBean.ip = ip;// IP
        mTradeLoginBean.mac = NetUtils.getLocalMacAddress(this);// mac地址
        mTradeLoginBean.imei = app.IMEI; // imei
        mTradeLoginBean.imsi = app.IMSI; // imsi
        mTradeLoginBean.version = app.ql_version;
        mTradeLoginBean.code_yyb = app.yybCode;
        // Sent as "model,release", for example "Pixel 7,14".
        mTradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safety mode 4 sends the auth-code field as safePwd; every other mode sends an empty
        // string with its safeType.
        if(safeType == 4){
            mTradeLoginBean.safeType = safeType;
            mTradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        }
        else{
            mTradeLoginBean.safeType = safeType;
            mTradeLoginBean.safePwd = "";
        }
        mTradeLoginBean.fileVersion = app.fileVersion;
        // When there is no trade net, no request is sent, but the bean is still saved below.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(mTradeLoginBean);// 登录请求
        }
        // The JSON holds every field set above, including account and tradePwd.
        app.spUtils.putString("gplogin_info",new Gson().toJson(mTradeLoginBean));
    }

    private void clearSavedAccount() {
        // Scans GP_Account0 through GP_Account{COUNTGP} and removes the first record whose name
        // matches the account. saveAccountRecord then writes it again under a higher index. For
        // example, with COUNTGP 2, keys 0 to 2 are checked, the new record goes to GP_Account3,
        // and 3 is stored as the count.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) == null) {
                continue;
            }
            String nameSaved = AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName;
            if (TextUtils.equals(nameSaved, this.account)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccountRecord();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 读取交易配置中的账号类型和安全方式
     */
    private void loadTradeConfig() {
        // Reads "账号类型" and "安全方式" from the login section, and also sets app.fileVersion from
        // base/ver, which sendLoginRequest sends.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String typePara = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypePara = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // 账号类型
        String[] types = typePara.split("\\|");
        if (types.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                KeyValue value = new KeyValue();
                // Each entry is comma-separated: field 1 is the label and field 2 the code; field
                // 3 is read but not kept.
                value.label = STD.getValue(types[i], 1, ',');
                value.code = STD.getValueInt(types[i], 2, ',');
                STD.getValueInt(types[i], 3, ',');
                accountTypes.put(i, value);
            }
        }
        // The saved choice wins; otherwise the first entry's code is used, and code 7 labels the
        // field as a customer number.
        int type = app.spUtils.getInt("account_type_gp", -1);
        if (type == -1) {
            type = accountTypes.get(0).code;
        }
        if (type == 7) {
            accTypeView.setText("账户类型(客户号)");
        } else {
            accTypeView.setText("账户类型(资金账号)");
        }
        this.accountType = type;

        // 安全方式
        String safeTypes[] = safeTypePara.split("\\|");
        authCodeTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < safeTypes.length; i++) {
                KeyValue value = new KeyValue();
                // For safety modes the code is field 3 and field 2 is discarded, the reverse of
                // the account-type layout.
                value.label = STD.getValue(safeTypes[i], 1, ',');
                value.code = STD.getValueInt(safeTypes[i], 3, ',');
                STD.getValueInt(safeTypes[i], 2, ',');
                authCodeTypes.put(i, value);
            }
        }
        // Both steps depend on the freshly parsed tradeCfg, so they run last.
        setupAuthCodeView();
        initYybSpinner();
    }

    private void setupAuthCodeView() {
        if (authCodeTypes.size() > 0) {
            // The saved choice, or else the first entry's code, decides the layout and is then
            // stored in safeType.
            int authCodeType = app.spUtils.getInt("auth_code_gp", -1);
            if (authCodeType == -1) {
                authCodeType = authCodeTypes.get(0).code;
            }
            // With a single mode the choice button is hidden for the captcha and shows the mode's
            // label for command-password entry.
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    // 输入交易口令
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCodeTypeButton.setText(authCodeTypes.get(0).label);
                }
            } else {
                // With several modes, the button shows the label of the entry whose code matches
                // the choice and stays visible in every mode.
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == authCodeType) {
                        authCodeTypeButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (authCodeType == 0) { //验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    // 输入交易口令
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }

            safeType = authCodeType;
        }
    }

    // 读取已保存的券商信息
    private void initBrokers() {
        // Only runs when the login section's qsdm is 0; the default -1 and any other value skip
        // broker handling.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A nonzero saved broker code is rebuilt into app.mBrokersInfo and applied, which also
        // reloads addresses and config.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
        }
    }

    private void saveBusinessCode() {
        // Stores the branch index only when branch login is on, as set by initYybSpinner.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);//选择营业部位置索引
        }
    }

    private void saveAccountRecord() {
        // The count is raised before saving, so the record is stored under the new index.
        app.COUNTGP++;
        Account accountInstance = new Account();
        String account = this.account;
        String password = this.password;
        accountInstance.accName = account;
        accountInstance.accPwd = password;
        // Each shareholder account from the login reply is kept as a Shares entry of the record.
        for (AccountInfo.StockHolderInfo shareCode : app.gpAccountInfo.gdzhList) {
            String mainShare = shareCode.gdzh;
            Shares shares = new Shares();
            shares.shaName = mainShare;
            accountInstance.lst.add(shares);
        }
        AccountTool.saveUser(accountInstance, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stored as local time in "yyyy-MM-dd HH:mm:ss" format under "login_time_gp".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = sdf.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", "" + time);// 登陆的时间
    }

    private void initYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        //读取营业部的信息
        String yybParam = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        // Only the exact value "yes" turns on branch login; a missing key reads as "no".
        if (TextUtils.equals(yybParam, "yes")) {//设置了营业部
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            //读取营业部信息
            ztIniFile = app.getTradZtMIniFile();
            // DepAccount gives the count N, and keys dep1 to depN are read. Field 1 (name) and
            // field 3 (code) of each value are joined; for example "A,x,101" becomes "A,101".
            int depannum = ztIniFile.ReadInt("trade_zhongtai", "DepAccount", 0);
            depAccounts = new String[depannum];
            for (int i = 0; i < depannum; i++) {
                int h = i + 1;
                String key = "dep" + h;
                String Value = ztIniFile.ReadString("trade_zhongtai", key, "");
                if (Value.length() > 0) {
                    String s1 = STD.getValue(Value, 1, ',');
                    int iFundsAccountType = STD.getValueInt(Value, 3, ',');
                    depAccounts[i] = s1 + "," + iFundsAccountType;//保存的营业部信息，格式：营业部名称,营业部code

                }
            }
            /*
             * 绑定adapter
             */
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Sets the saved index so that app.yybCode is taken from that row when the adapter
            // renders it.
            yybSpinner.setSelection(getBusinessCode());

        } else {
            this.yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One parsed config choice: the label shown and the numeric code used in logic.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * The current accountType is pre-selected (the last matching entry wins, and the first entry
     * is used when none matches); a choice is saved to prefs and relabels the field.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] types = new String[items.size()];
        int type = 0;
        for (int t = 0; t < items.size(); t++) {
            if (items.get(t).code == accountType) {
                type = t;
            }
            types[t] = items.get(t).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(types, type, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                app.spUtils.putInt("account_type_gp", items.get(index).code);
                HuaFuLoginForGPActivity.this.accountType = items.get(index).code;
                if (items.get(index).code == 7) {
                    accTypeView.setText("账户类型(客户号)");
                } else {
                    accTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Same as the account-type dialog but for safeType. Choosing 0 switches to the captcha and
     * draws a new one; any other code switches to hidden numeric entry and clears the field.
     */
    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> items) {
        String[] types = new String[items.size()];
        int type = 0;
        for (int t = 0; t < items.size(); t++) {
            if (items.get(t).code == safeType) {
                type = t;
            }
            types[t] = items.get(t).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(types, type, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                app.spUtils.putInt("auth_code_gp", items.get(index).code);
                HuaFuLoginForGPActivity.this.safeType = items.get(index).code;
                if (items.get(index).code == 0) {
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
                authCodeTypeButton.setText(item);
            }
        });
        dialog.show();
    }

    private void showModifyPwdDialog() {
        // The confirm callback passes the inflated view, so modfiyPwd reads that view's own
        // fields.
        final View v = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(v, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                modfiyPwd(v);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 修改交易口令
     */
    private void modfiyPwd(View view) {
        // All three fields must be non-empty after trimming, and the new and confirm values must
        // match; any failure shows a toast and sends nothing.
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
        // Set before the request so that reply 100/25 stores the new value; type 4 is the command
        // password.
        commandPwd = newPwd;
        requestModifyPwd(pwd, newPwd, 4);
    }

    private void connectTrade(List<String> addr) {
        // Clearing the flag lets error dialogs show again after a chooser choice.
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // initGpTradeNet builds the shared net from the addresses; a null result means there is no
        // address, and the progress dialog is closed.
        app.initGpTradeNet(addr);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A connected net starts the trade handshake with a fixed version string; otherwise
        // release is called.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    // 统计 target 在 text 中出现的次数
    private int countOccurrences(String text, String target) {
        // Starts at -2 so that the first search begins at index 0, and later searches begin one
        // past the last hit. For "a|b|c" with "|", hits at 1 and 3 give 2.
        int index = -2;
        int count = 0;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = text.indexOf(target, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 切换券商，更新券商信息及交易服务器地址列表
     */
    private void applyBroker(BrokersInfo mBrokersInfo) {
        // The icon is looked up by the resource name appicon_<qsdm>; id 0 means no such resource,
        // and the default icon is used.
        brokerNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        // 读取券商Icon
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", activity.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        qsIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // 保存地址列表
        Set<String> addrSet = new HashSet<>();
        // Saved and bundled lists are both read as addrN entries, up to the number of '|'
        // characters, stopping at the first missing one. Entries naming the broker but not
        // containing 期权 add the part before their first '|'.
        String savedList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(savedList)) {
            L.i(TAG, "serverAddrList=" + savedList);
            int j = countOccurrences(savedList, "|");
            for (int i = 1; i <= j; i++) {//服务名称
                String addrPara = STD.getPara(savedList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrPara)) {
                    break;
                }
                if (addrPara.contains(mBrokersInfo.qsName) && !addrPara.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addrPara);
                    addrSet.add(addrPara.split("\\|")[0]);
                }
            }
        }
        MIniFile mIniFile = new MIniFile();
        mIniFile.setData(mIniFile.getFromAssets(activity, "brokers.cfg"));
        //读取本地brokers.cfg文件中 addr_list标签文件中地址数据
        String addrList = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int k = countOccurrences(addrList, "|");
        for (int i = 1; i <= k; i++) {
            String name = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(name)) {
                break;
            }
            if (name.contains(mBrokersInfo.qsName) && !name.contains("期权")) {
                L.i(TAG, "localaddr:" + name);
                addrSet.add(name.split("\\|")[0]);
            }
        }

        // The HashSet drops duplicates but keeps no order, so the saved address order is not
        // stable.
        List<String> serverList = new ArrayList<>(addrSet);

        for (String tmp : serverList) {
            L.i(TAG, "Final addr--->" + tmp);
        }
        // The list is stored, then addrTradeList is rebuilt from it; the config reset and reload
        // also rebuild the types, modes and branch list.
        app.spUtils.putArray(serverList, "addr_trade_gp");
        addrTradeList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        // 加载交易文件
        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // An empty adapter is shown while no branch list has been loaded.
            return depAccounts == null ? 0 : depAccounts.length;
        }

        @Override
        public Object getItem(int which) {
            // Returns the position itself, not the stored text.
            return which;
        }

        @Override
        public long getItemId(int which) {
            return which;
        }

        @Override
        public View getView(int which, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(HuaFuLoginForGPActivity.this.activity).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                vh = new ViewHolder();
                vh.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // A null slot shows an empty row; the code lookup below is skipped for it, since its
            // split has no second part.
            String[] fubaru = (depAccounts[which] == null ? "" : depAccounts[which]).split(",");
            // Rendering the selected row is what records the branch: the stored text, its index,
            // and the code part as app.yybCode, which sendLoginRequest sends as code_yyb.
            if (which == yybSpinner.getSelectedItemPosition() && depAccounts[which] != null) {
                selectedDep = depAccounts[which];
                selectedDepIndex = which;
                //记录营业部code编号
                HuaFuLoginForGPActivity.this.app.yybCode = fubaru[1];
            }
            vh.textView.setText("" + fubaru[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }
}
