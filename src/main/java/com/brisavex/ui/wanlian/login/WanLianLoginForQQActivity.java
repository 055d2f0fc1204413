/*
 * Runs the login screen for options trading: it collects an account, password and a safety-check
 * choice, connects to an options trade server and, after a successful login, opens or returns to
 * the screen named by the from_which_page extra. initView and initData read the widgets, the
 * broker, the server list and the account and safety types from configuration. The login button
 * validates the input and fills device identifiers, then calls connectTrade, and every server
 * reply comes back through onReceiveMessage as a what/arg1 code. A reply of 100 with arg1 0 sends
 * the login, arg1 1 may show risk dialogs before completeLogin, and 36, 37 and 39 chain the
 * risk-questionnaire requests. The fields account, password, safeType, accountType and
 * protocolIndex carry state between these asynchronous steps.
 */
package com.brisavex.ui.wanlian.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.brisavex.zhdc.activity.ZhdcStructureZuHeActivity;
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
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.RiskCheckData;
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
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PermissionTipDialogUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on the base class calling setContentLayout before initView, and initView before initData:
 * initView uses the app field that setContentLayout assigns, and initData writes to widgets that
 * initView looks up.
 */
public class WanLianLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = WanLianLoginForQQActivity.class.getSimpleName();

    private TextView titleText;
    private TextView backView;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private TextView minuteText;
    private LinearLayout loginQqLayout;
    private ImageView userButton;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private Button checkButton;
    private TextView clearButton;
    /**
     * Assigned at the end of setContentLayout. Nearly all shared state flows through it: spUtils
     * preferences, the mTradeqqNet connection, qqAccountInfo from the server, and login flags such
     * as isTradeLogin and isGpLogin.
     */
    protected QlMobileApp app;
    /**
     * 来自哪个页面，登录成功后返回的页面可能不一样
     */
    private int fromPage = -1;
    /**
     * Backs the numbered QQ_Account records that AccountTool reads and writes in saveAccount and
     * addAccountRecord. It is separate from app.spUtils, which holds the single-value settings.
     */
    public SPUtils sharedPrefs;
    private LoginPopupWindow loginPopup;
    /**
     * Serializes Account records through AccountTool; doLogin builds its own Gson for the
     * qqlogin_info snapshot.
     */
    public Gson gson = new Gson();
    // 交易配置文件
    private MIniFile tradeConfig = null;

    /**
     * Read in initView with a default of 0, so the captcha row and the local captcha check in
     * validateAuthCode are off unless the LoginAuthCode setting is exactly 1.
     */
    private int authCodeMode = -1; // 为 1 时显示图形验证码

    /**
     * The last code generated by refreshAuthCode. validateAuthCode compares the typed text with
     * it, case-sensitively, and it stays null until refreshAuthCode first runs.
     */
    private String authCodeValue;
    /**
     * Holds the code of the selected safeTypes entry. Code 0 means the locally drawn captcha, and
     * code 4 makes doLogin send the typed code as safePwd. It is set by updateAuthCodeView and
     * showSafeTypeDialog, and forced to 1 by the machine-binding retry in onReceiveMessage.
     */
    private int safeType;    // 安全方式
    /**
     * Holds the code of the selected accountTypes entry and is sent as the login type. Code 7
     * switches the label to customer number; any other code shows fund account.
     */
    private int accountType; // 登录账号类型

    private AuthCode authCodeHelper = new AuthCode();
    /**
     * Keyed by position 0..n-1 in the configured list, so get(i) works like list indexing in the
     * dialogs. loadAccountConfig clears and rebuilds both arrays.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> safeTypes = new SparseArray<>();
    /**
     * The server list that the login button and the permission result hand to connectTrade.
     * initData and onEvent recompute it from the saved addr_trade_qq list and the
     * select_addr_trade_qq choice.
     */
    private List<String> tradeAddressList;

    /**
     * The one open trade-error dialog. showTradeError replaces it, and reply 102 shows a toast
     * only when it is absent or hidden, so the dialog and the toast do not stack.
     */
    private DialogUtils errorDialog;
    /**
     * True while the server picker from showTradeAddressDialog is open. showTradeError returns
     * early while it is set, and both the picker's selection and connectTrade clear it.
     */
    private boolean addressDialogShowing;


    /**
     * zjzhAccount is the unmasked account behind the masked text in the edit box, and account is
     * the real value resolved when login is clicked. commandPassword is the safety code or new
     * command password, and protocolIndex identifies the risk paper used across the 36, 37 and 39
     * replies.
     */
    private String zjzhAccount, account, password, commandPassword, protocolIndex;
    /**
     * Filled by reply 36, given answer choices by reply 37, and handed to RiskCheckActivity on
     * reply 39.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * When the SmsSwitch setting is 1 and no phone number is saved, phone verification starts with
     * request code 1, and onActivityResult finishes this screen if that step is cancelled. The
     * phone is read through the base class's app because this class's own app field is only
     * assigned at the end of this method.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        int authStatus = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (authStatus == 1) {
            String phone = super.app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phone)) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        app = QlMobileApp.getInstance();
    }


    /**
     * Does anything only when the login qsdm setting is 0; a missing key reads as -1 and skips all
     * of it. It restores the last broker from brokers_code and brokers_name, treats a stored code
     * of 0 as none saved, and lets the broker row open the picker only when no broker is set or
     * isGpLogin is false.
     */
    public void initBrokerSelection() {
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            int brokersCode = app.spUtils.getInt("brokers_code");
            if (brokersCode != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                showBrokerInfo(app.mBrokersInfo);
            } else {
                brokerNameText.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // 券商信息为空或 isGpLogin 为 false 时，券商信息可选择
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(clickListener);
            }
        }
    }

    @Override
    protected void initParams() {

    }

    /**
     * Shows the broker and rebuilds the list of options servers for it. Candidates come from the
     * saved addr_list and from the assets file brokers.cfg, and the result is stored as
     * addr_trade_qq before the trade configuration and account settings are reloaded.
     */
    private void showBrokerInfo(BrokersInfo brokers) {
        brokerNameText.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        int iconCodeId = brokers.qsdm;
        String appicon_name = "appicon_" + iconCodeId;
        Resources res = getResources();
        // getIdentifier returns 0 when no mipmap named, for example, appicon_34 exists for broker
        // code 34, and the default login icon is shown instead.
        int imgId = res.getIdentifier(appicon_name, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // A HashSet drops servers listed in both sources. The saved list therefore follows the
        // set's iteration order, not file order.
        Set<String> set = new HashSet<>();

        // 从已保存的地址列表读取服务器
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters sets the upper bound of addr1, addr2, … keys to try,
            // and the loop stops at the first key that yields nothing.
            int iCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= iCount; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                // 只保留当前券商的服务器，过滤掉股票交易服务器
                if (addr.contains(brokers.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    String str[] = addr.split("\\|");
                    set.add(str[0]);
                }
            }
        }
        // 从 assets 中的 brokers.cfg 添加服务器
        MIniFile file = new MIniFile();
        // Loads brokers.cfg from assets into a fresh MIniFile so its addr_list/add value can be
        // parsed the same way as the saved list.
        file.setData(file.getFromAssets(context, "brokers.cfg"));

        String addrList = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);

        int iCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= iCount; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            // 只保留当前券商的服务器，过滤掉股票交易服务器
            if (addr.contains(brokers.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                String str[] = addr.split("\\|");
                set.add(str[0]);
            }
        }
        List<String> list = new ArrayList<>();
        list.addAll(set);
        for (String addr : list) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // 保存期权交易服务器列表
        app.spUtils.putArray(list, "addr_trade_qq");
        // Reloads the trade configuration after the server list changes, so the loadAccountConfig
        // call below reads the current file rather than the cached tradeConfig.
        app.resetConfigurationFile();
        tradeConfig = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * initBrokerSelection may already have run loadAccountConfig through showBrokerInfo; calling
     * it again here makes sure the type arrays are built even when no broker was restored.
     */
    @Override
    protected void initData() {
        initBrokerSelection();

        loadAccountConfig();
        titleText.setText(R.string.ql_option_trade_login);
        String zjzh = "";
        // The account comes from the account_qq_zjzh extra. If that is empty, it comes from the
        // saved account_qq, except when fromPage is 3, where the box starts blank. The edit shows
        // the masked form, and zjzhAccount keeps the real one for the login click to map back.
        try {
            zjzh = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if (fromPage == 3) {
                    zjzh = "";
                } else {
                    // 否则获取账号的值,填充账号
                    zjzh = app.spUtils.getString("account_qq");
                }
            }
            zjzhAccount = zjzh;
            accountEdit.setText(StringUtils.maskSensitive(zjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // The saved session-length choice wins over the app's current value, and loading it also
        // copies it into app.ProgressTimeQQ.
        String progressTimeQQ = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTimeQQ)) {
            minuteText.setText(progressTimeQQ + "分钟");
            app.ProgressTimeQQ = progressTimeQQ;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        // Drawing the first captcha here also gives authCodeValue a value before validateAuthCode
        // can compare against it.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Computed after initBrokerSelection so it reads the addr_trade_qq list that
        // showBrokerInfo may just have rewritten.
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }


    /**
     * fromPage is read first because cancelLogin and navigateAfterLogin branch on it; a missing
     * extra leaves -1, which matches no branch. COUNTQQ loads the number of saved account slots
     * that saveAccount scans.
     */
    @Override
    protected void initView() {
        try {
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userButton = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        sharedPrefs = SPUtils.getInstance(this);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Shows the clear button only while the account box has text. Because initData fills the box
     * with setText, the button's initial state follows that fill.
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


    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userButton.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        // The account-type icon is registered here for every broker mode as well, not only inside
        // initBrokerSelection.
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * The login checks run in order: network, empty account, resolve the real account, empty
     * password, local captcha, then the phone-state permission. Each failure shows a toast and
     * stops, and only the last step starts connectTrade.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // 获取输入账号，密码
            String userName = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showToast("请检查网络是否连接!");
                return;
            }
            // 判断输入账号是否为空
            if (TextUtils.isEmpty(userName)) {
                showToast("输入账户不能为空！");
                return;
            }

            // 实际账号
            account = StringUtils.replaceIfMasked(userName, zjzhAccount);
            // 密码为空时返回
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (validateAuthCode()) {
                //判断设备信息权限是否已经获取
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");

                    // 设置发送连接请求的手机信息
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    // ICCID手机卡唯一标识 IMSI用户唯一标识
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(tradeAddressList);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // A new popup is built on each tap. The chosen minutes are saved under
            // ProgressTimeQQ_progress, the same key initData reads at start-up.
            loginPopup = new LoginPopupWindow(this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String msg) {
                        minuteText.setText(msg + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", msg);
                        app.ProgressTimeQQ = msg;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            cancelLogin();
            this.finish();
        } else if (id == R.id.iv_user) {
            // 跳转帐号信息，选择帐号
            Intent intentAccount = new Intent(this, AccountManageActivity.class);
            intentAccount.putExtra("from_which_page_account", 13);
            startActivityForResult(intentAccount, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one or no configured account type there is nothing to choose, so the tap is
            // ignored; the bt_check branch below applies the same rule to safety types.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (safeTypes.size() <= 1) return;
            showSafeTypeDialog(safeTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }

    }

    /**
     * Ignores events without broker data. showBrokerInfo runs first so the recomputed
     * tradeAddressList sees the new addr_trade_qq. The broker code and name are then persisted for
     * initBrokerSelection on the next launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokers = brokersEvent.getBrokers();
        if (brokers == null) {
            return;
        }
        showBrokerInfo(brokers);
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    /**
     * For request 122 the connection proceeds whether or not the permission was granted; a denial
     * sends fixed placeholder IMEI and IMSI strings and empty ICCID and line number.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        switch (requestCode) {
            case 122:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    // 申请成功，进行相应操作
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    // ICCID手机卡唯一标识 IMSI用户唯一标识
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);

                    connectTrade(tradeAddressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    // ICCID手机卡唯一标识 IMSI用户唯一标识
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    // 申请失败
                    connectTrade(tradeAddressList);
                }
                break;
        }
    }


    /**
     * 带Ip地址登陆
     */
    public void loginWithRealIp(final String zjzh, final String pwd, final int accType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(zjzh, pwd, accType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String remoteIp) {
                doLogin(zjzh, pwd, accType, remoteIp);
            }
        });
    }

    /**
     * Builds the login request from the arguments, the device identifiers gathered at the
     * permission step and app-wide version data. The request is sent only when mTradeqqNet exists,
     * while the qqlogin_info snapshot is saved either way.
     */
    private void doLogin(String zjzh, String pwd, int accType, String remoteIp) {
        L.i(TAG, "IMEI:" + app.IMEI);

        TradeLoginBean loginInfo = new TradeLoginBean();
        loginInfo.type = accType;
        loginInfo.att = 6;
        loginInfo.market = 0;
        loginInfo.account = zjzh;
        loginInfo.tradePwd = pwd;
        loginInfo.phone = app.spUtils.getString("phone");
        loginInfo.ip = remoteIp;
        loginInfo.mac = NetUtils.getLocalMacAddress(this);
        loginInfo.imei = app.IMEI;
        loginInfo.imsi = app.IMSI;
        // ICCID手机卡唯一标识 IMSI用户唯一标识
        loginInfo.iccid = app.ICCID;
        loginInfo.lineNumber = app.LINENUMBER;
        loginInfo.version = app.ql_version;
        loginInfo.code_yyb = app.yybCode;
        loginInfo.phoneOs = (Build.MODEL + "," + Build.VERSION.RELEASE);
        // Only safety type 4 carries the typed code as safePwd; every other type sends an empty
        // string.
        if (safeType == 4) {
            loginInfo.safeType = safeType;
            loginInfo.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginInfo.safeType = safeType;
            loginInfo.safePwd = "";
        }
        loginInfo.fileVersion = app.fileVersion;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(loginInfo);
        }
        // 保存登陆信息
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginInfo));
    }

    /**
     * Counts the matches of find in src. Index -2 marks the first pass, so the search starts at 0,
     * and each later pass starts one past the last match. For "a|b|c" and "|" it finds positions 1
     * and 3 and returns 2; an empty src returns 0.
     */
    private int countOccurrences(String src, String find) {
        int count = 0, index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = src.indexOf(find, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }


    /**
     * 回退页面 放弃登陆
     */
    private void cancelLogin() {
        if (fromPage == 2) {
            setResult(Activity.RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * 完成登陆 进入页面
     */
    private void navigateAfterLogin() {
        // 登陆成功后再记录账户
        app.spUtils.putString("account_qq", account);
        // Runs only after a successful login, so a failed attempt never adds the typed account to
        // the saved list.
        saveAccount();
        if (fromPage == 2) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 3) {
            this.finish();
        } else if (fromPage == 7) {
            // 期权查询页面
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            /// 账户锁定解锁
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            ///期权行权
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            ///期权转帐
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // 策略选股
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            // 涨跌幅统计
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if (fromPage == 20) {
            if (!app.isGpLogin) {
                Intent i = new Intent(this, WanLianLoginForQQActivity.class);
                i.putExtra("from_which_page", 20);
                startActivity(i);
            } else {
                Intent i = new Intent(this, ZhdcStructureZuHeActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * 成功登陆保存账号信息，包括账号，密码，股东账号
     */
    private void saveAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + i).accName, account)) {
                AccountTool.clearUser(sharedPrefs, "QQ_Account" + i);
                break;
            }
        }
        addAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Does nothing when no safety types are configured. The saved auth_code_qq choice is used, or
     * the first entry's code when none is saved. A single entry hides the chooser button; with
     * code 0 the captcha image shows, and otherwise a masked numeric field labelled with that
     * entry shows. With several entries the button shows the matching label. The chosen code ends
     * up in safeType.
     */
    private void updateAuthCodeView() {
        if (safeTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_qq", -1);
            if (authCode == -1) {
                KeyValue keyValue = safeTypes.get(0);
                authCode = keyValue.code;
            }
            if (safeTypes.size() == 1) {
                if (safeTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(safeTypes.get(0).label);
                }
            } else {
                for (int j = 0; j < safeTypes.size(); j++) {
                    if (safeTypes.get(j).code == authCode) {
                        checkButton.setText(safeTypes.get(j).label);
                        break;
                    }
                }

                if (authCode == 0) {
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
            }
            safeType = authCode;
        }
    }

    /**
     * 读取帐号类型（资金帐号）类型（客户号)
     * 读取帐号安全方式
     */
    private void loadAccountConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        String type = tradeConfig.ReadString("login", "账号类型", "");
        String safetype = tradeConfig.ReadString("login", "安全方式", "");
        // Stored on the app because doLogin sends it as fileVersion.
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + type);
        L.i(TAG, "安全方式:" + safetype);


        String[] types = type.split("\\|");
        // The account-type chooser icon is hidden when one entry or none is configured, matching
        // the size check in onClick.
        if (types.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        safeTypes.clear();
        accountTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(types[i], 1, ',');
                value.code = STD.getValueInt(types[i], 2, ',');
                int defaultSelection = STD.getValueInt(types[i], 3, ',');
                accountTypes.put(i, value);
            }
        }
        // A saved choice wins; otherwise the first configured entry's code is used.
        int accountType = app.spUtils.getInt("account_type_qq", -1);
        if (accountType==-1){
            KeyValue keyValue = accountTypes.get(0);
            accountType=keyValue.code;
        }
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;

        String[] values = safetype.split("\\|");
        if (types.length > 0) {
            for (int i = 0; i < values.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(values[i], 1, ',');
                value.code = STD.getValueInt(values[i], 3, ',');
                int defaultSelection = STD.getValueInt(values[i], 2, ',');
                safeTypes.put(i, value);
            }
        }
        // Runs after safeTypes is rebuilt, so the safety-code widgets and safeType match the
        // freshly loaded configuration.
        updateAuthCodeView();
    }

    /**
     * 保存登陆时间
     */
    private void saveLoginTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String strDate = simpleDateFormat.format(curDate);
        L.e("当前时间：" + strDate);
        app.spUtils.putString("login_time_qq", strDate + "");
    }

    /**
     * 添加帐号记录
     */
    private void addAccountRecord() {
        app.COUNTQQ++;
        Account user = new Account();
        String accountName = account;
        user.accName = accountName;
        String accountPwd = "";
        user.accPwd = accountPwd;

        for (AccountInfo.StockHolderInfo holderInfo : app.qqAccountInfo.gdzhList) {
            String shaid = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaid;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, sharedPrefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Returns when no saved servers exist. Each row shows the second '|' field of an address. The
     * address equal to the current connection is marked and preselected, and picking a row
     * reconnects using only that address.
     */
    private void showTradeAddressDialog() {
        List<String> addressValue = new ArrayList<>();
        List<String> addressSave = app.spUtils.getArray("addr_trade_qq");
        String address = app.mConnectAddress.qqAddress;
        if (addressSave == null || addressSave.size() < 1) {
            return;
        }
        int chooseIndex = 0;
        int i = 0;

        for (String addr : addressSave) {
            String s = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, address)) {
                chooseIndex = i;
                s += " (当前连接服务器)";
            }
            addressValue.add(s);
            i++;
        }
        // Set before showing so that a connection failure arriving while the picker is open does
        // not stack an error dialog on top of it.
        addressDialogShowing = true;
        SingleChoiceDialog choice = new SingleChoiceDialog(this);
        choice.setTitle("选择交易服务器");
        choice.setData(addressValue, chooseIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String key, int which) {
                List<String> connectValue = new ArrayList<>();
                connectValue.add(addressSave.get(which));
                L.i("address==选择==>" + connectValue.get(0));
                connectTrade(connectValue);
                addressDialogShowing = false;
            }
        });
        choice.show();
    }


    /**
     * 修改密码弹窗
     */
    private void showModifyPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String key, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Requires a non-empty old, new and confirm password, with new equal to confirm. The new value
     * is kept in commandPassword so the arg1 25 reply can record it, and it is sent as password
     * type 4.
     */
    public void modfiyPwd(View view) {
        EditText etpwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etnewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etconfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        String pwd = etpwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }

        String newPwd = etnewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        String confirmPwd = etconfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        } else if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        commandPassword = newPwd;
        sendModifyPwd(pwd, newPwd, 4);

    }

    /**
     * Request 1 is the phone verification from setContentLayout, and its cancellation closes this
     * screen. Result code 577, from any request, carries a picked account that is kept unmasked in
     * zjzhAccount and shown masked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            this.finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * Replies 204 and 106 report connection failure or loss, and 102 reports a server error text.
     * Reply 100 uses arg1 to mark the step: 0 sends the login, 1 is login success, 25 is a
     * command-password change, and 36, 37 and 39 are the risk-questionnaire steps. Failure paths
     * redraw the captcha so a retry needs a new code.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 204:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    // The error dialog, which can open the server picker, is used only when the
                    // network is up; with no network a plain toast is enough.
                    showTradeError("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106:// 与交易服务器断开连接
                // A disconnect always clears the logged-in flag before reporting, whether or not
                // this screen started the session.
                this.app.isTradeLogin = false;
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showTradeError("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    // With suppressErrorTip set, the error text is skipped and only the captcha is
                    // refreshed.
                    if (!suppressErrorTip) {
                        String tip = (String) msg.obj;
                        int code = iniFile.ReadInt("login", "qsdm", 0);
                        // 券商代码 34 且账户已绑定机器时，按安全方式 1 重新登录
                        if (code == 34 && tip.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginWithRealIp(account, password, accountType);
                            return;
                        }
                        dismissProgressDialog();
                        // A connection-failure text gets the same dialog as reply 204 and returns
                        // without refreshing the captcha.
                        if (tip.contains("连接交易服务器失败")) {
                            showTradeError("连接交易服务器失败!");
                            return;
                        }
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showToast((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                if (msg.arg1 == 0) {
                    // The password and safety code are re-read from the boxes at send time, so
                    // text edited after the click but before this reply is what gets sent.
                    password = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // 登陆成功
                    dismissProgressDialog();
                    // Copies the choices used for this login into the server's account info so
                    // later screens can reuse them.
                    AccountInfo.BasicInfo basicInfo = this.app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPassword;
                    // With qqSdxEnable, an account hint dialog, if any, is shown first; its button
                    // leads to showRiskInfo, which may still stop before completeLogin.
                    if (app.qqSdxEnable) {
                        // 提示风险测试
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            final Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // A successful command-password change finishes the login the same way as the
                    // normal branch of completeLogin.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    navigateAfterLogin();// 登录完成后对应的页面处理
                    saveLoginTime();// 登陆完成后记录登陆时间
                    finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Rebuilds the question list from the reply rows read by field id, numbering
                    // titles from 1, so the first row becomes "1、" followed by its title. It then
                    // asks for the answer options with the same protocolIndex.
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int count = mdbfNew.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbfNew.seek(i);
                        int questNo = mdbfNew.getInt(682);
                        String title = mdbfNew.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    //发送请求获取答案信息
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    // Adds each answer row to the question with the same number; rows whose number
                    // matches no question are dropped. Then the paper request is sent.
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    int count = mdbfNew.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbfNew.seek(i);
                        String answerItem = mdbfNew.getString(687);
                        String questionNo = String.valueOf(mdbfNew.getInt(682));
                        RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(Integer.parseInt(questionNo), riskQuestions);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(answerItem);
                        }
                    }
                    // 请求试卷信息
                    submitRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    // Opens the questionnaire with the paper tips, the protocol index and the
                    // collected questions. The list is passed as Serializable, and any exception
                    // while starting the screen is logged.
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String tips = mdbfNew.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", tips);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * A server loginType of "1" forces the command-password dialog first. Otherwise the session is
     * marked logged in, the caller page is handled, the login time is saved and this screen
     * closes.
     */
    private void completeLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            navigateAfterLogin();// 登录完成后对应的页面处理
            saveLoginTime();// 登陆完成后记录登陆时间
            finish();
        }
    }


    /**
     * The typed code is checked only when safeType is 0 and authCodeMode is 1; every other
     * combination passes. A wrong code draws a new captcha so the same guess cannot be retried.
     */
    private boolean validateAuthCode() {
        if (safeType == 0) {
            String authCode = authCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) {
                if (authCode.length() < 1) {
                    showToast("请输入验证码!");
                    return false;
                }
                if (!authCodeValue.equals(authCode)) {
                    showToast("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Generates a 4-character code and shows it as the image background. In a debug build with
     * safety type 0 the box is pre-filled with the code; in a release build the box is always
     * cleared.
     */
    private void refreshAuthCode() {
        authCodeValue = authCodeHelper.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeHelper.createAuthCode(authCodeValue));
        authCodeHelper.createAuthCode(authCodeValue).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * With no RiskInfo text the login completes at once. Otherwise the buttons come from
     * MutualInfo, and the button value together with ForceRiskBJ decides the outcome. Value 0
     * leaves the user on this screen. Values 1 and 2 complete the login. Values 3 and 4, under
     * ForceRiskBJ 1 or 2, open the QQBIniURL page or start the risk-questionnaire chain.
     */
    private void showRiskInfo() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            final Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                    dialog.dismiss();
                    //判断提醒标记
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) {
                            return;
                        } else {
                            completeLogin();
                        }
                    }

                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) {
                            return;
                        } else if ("1".equals(button.value) || "2".equals(button.value)) {
                            completeLogin();
                        } else if ("3".equals(button.value) || "4".equals(button.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // A value that is not a web URL names the paper by the first
                                    // character of its second comma field; for "x,5abc" the index
                                    // is "5".
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // With flag "2" and MutualBJ "1", the choice is reported through
                    // sendMutualValue, even for value 0, which does not complete the login.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(button.value);
                            }
                        } else if ("1".equals(button.value) || "2".equals(button.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(button.value);
                                completeLogin();
                            } else {
                                completeLogin();
                            }
                        } else if ("3".equals(button.value) || "4".equals(button.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            completeLogin();
        }
    }

    /**
     * Reports the user's risk-dialog choice as query 4, with the account and password from the
     * login reply.
     */
    private void sendMutualValue(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    //风险评测
    private void requestRiskPaper(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    /**
     * Sends query 37 for the given paper; its reply arrives as arg1 37 and carries the answer
     * rows.
     */
    private void requestRiskQuestions(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Sends query 39 for the given paper; its reply arrives as arg1 39 and opens
     * RiskCheckActivity.
     */
    private void submitRiskAnswers(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * Skipped while the server picker is open. An already showing dialog is closed before a new
     * one is built. OK opens the server picker and Cancel only closes the dialog, and exceptions
     * while building or showing it are logged and swallowed.
     */
    private void showTradeError(String message) {
        if (addressDialogShowing) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", message, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showTradeAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    // 初始化期权交易连接：未连接时先连接，已连接时直接发送请求
    private void connectTrade(List<String> addressList) {
        // Clears the picker flag, because a picker choice arrives here too, and shows progress
        // before the connection is set up. Without a connection object after initQqTradeNet, the
        // user is told no address exists and nothing is sent.
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList);
        TradeQqNet tradeNet = app.mTradeqqNet;
        if (tradeNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        tradeNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A fresh connection is opened when not connected; an open one instead gets
        // startConnection with a fixed protocol string. Replies come back through mainHandler.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.connect();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Sends the change with the account and current trade password from the login reply, plus the
     * old and new values and the password type.
     */
    private void sendModifyPwd(String oldPassword, String newPassword, int pwdType) {
        ModfiyPwdBean modifyPasword = new ModfiyPwdBean();
        modifyPasword.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modifyPasword.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modifyPasword.pwd = oldPassword;
        modifyPasword.newPwd = newPassword;
        modifyPasword.pwdType = pwdType;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modifyPasword);
        }
    }

    /**
     * Preselects the row whose code equals the current accountType, or row 0 if none does. The
     * choice is saved as account_type_qq, which loadAccountConfig reads next time.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypes) {
        String[] list = new String[accountTypes.size()];
        int defaultValue = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).code == accountType) {
                defaultValue = i;
            }
            list[i] = accountTypes.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(list, defaultValue, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String key, int which) {
                app.spUtils.putInt("account_type_qq", accountTypes.get(which).code);
                accountType = accountTypes.get(which).code;
                if (accountTypes.get(which).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    //验证
    private void showSafeTypeDialog(SparseArray<KeyValue> items) {
        String[] list = new String[items.size()];
        int defaultValue = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                defaultValue = i;
            }
            list[i] = items.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(list, defaultValue, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String key, int which) {
                app.spUtils.putInt("auth_code_qq", items.get(which).code);
                safeType = items.get(which).code;
                if (items.get(which).code == 0) {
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
                checkButton.setText(key);
            }
        });
        dialog.show();
    }

    /**
     * Opens the broker picker. It is attached to the broker row only by initBrokerSelection, and
     * only when no broker is set or isGpLogin is false.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Adds FLAG_SECURE after the base setup when the configuration forbids screenshots on password
     * screens, so this window cannot be captured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止截屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * One configured entry: the code sent to or compared by the login logic, and the label shown
     * in the chooser dialogs.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }


}
