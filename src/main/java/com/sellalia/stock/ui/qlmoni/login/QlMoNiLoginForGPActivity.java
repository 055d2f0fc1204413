/*
 * Runs the stock trading login screen. It reads login options from the trade config and saved
 * preferences, checks the typed account, password and local picture code, then connects through
 * app.mTradegpNet and sends a login request. Replies come back as Messages to onReceiveMessage,
 * which chains the follow-up dialogs (account hint, risk info, forced command-password change,
 * evaluation) before completeLogin saves the account, login time and dep index and returns to the
 * caller picked by from_which_page. A broker choice arrives as an EventBus event; it rebuilds the
 * server address list and reloads the config. Most state lives in QlMobileApp fields and its
 * spUtils store, which other screens share.
 */
package com.sellalia.stock.ui.qlmoni.login;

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
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeGpNet;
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
 * 股票登录
 */

public final class QlMoNiLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = QlMoNiLoginForGPActivity.class.getSimpleName();

    private TextView titleText;
    private TextView backButton;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountInput;
    private EditText pwdInput;
    private TextView accountTypeText;
    private Button loginButton;

    private LinearLayout loginPopupLayout;
    private TextView minuteText;
    private LoginPopupWindow loginPopupWindow;
    private EditText authCodeInput;
    private ImageView authCodeImage;
    private RelativeLayout depLayout;
    private RelativeLayout authCodeLayout;
    private ImageView depArrowIcon;
    private Spinner depSpinner;
    private ImageView accountManageIcon;

    /**
     * Comes from the "from_which_page" extra and stays -1 when the extra is absent. It selects the
     * branch in completeLogin and notifyLoginCancelled. Value 3 also makes initData leave the
     * account field empty.
     */
    private int fromWhere = -1;
    private DialogUtils tipDialog;
    private String accountName;
    private String password;
    private SPUtils spUtils;

    /**
     * selectedDep and selectedDepIndex are written only by myAdapter.getView when it draws the
     * spinner's selected row. selectedDepIndex stays -1 until that happens, and saveBusinessCode
     * stores it.
     */
    private String selectedDep = "";
    private int selectedDepIndex = -1;
    private MIniFile zhongtaiIni;
    /**
     * Set to 1 when the trade config asks for a dep, otherwise -1. It decides whether the dep row
     * is shown and whether saveBusinessCode writes anything.
     */
    private int businessFlag = -1;

    /**
     * True while the server chooser is open. showConnectError returns early in that state, so a
     * later failure cannot open a second tip over the chooser. connectTrade and a selection in the
     * chooser reset it.
     */
    private boolean addressDialogShowing;

    /**
     * Code from the accountTypes list, sent as TradeLoginBean.type. Code 7 switches the label to
     * 客户号, and any other code shows 资金账号.
     */
    private int accountType;
    /**
     * Read from LoginAuthCode/authcode in iniFile, with 0 as the default. Only the value 1 shows
     * the picture-code row and makes checkAuthCode compare the typed code.
     */
    private int authCodeMode = -1;
    /**
     * The last 4-character code drawn by refreshAuthCode. checkAuthCode compares the input against
     * it.
     */
    private String authCode;
    private final AuthCode authCodeGenerator = new AuthCode();
    /**
     * The chosen security method code. The field starts at 0, which is the picture-code mode. Code
     * 4 sends the typed command password as safePwd, and every other code sends an empty safePwd.
     * The bound-machine retry in case 102 sets it to 1.
     */
    private int safeType;
    private MIniFile tradeCfg = null;
    /**
     * The real account behind the masked text in accountInput. The login click passes it to
     * replaceIfMasked so that an untouched masked prefill still logs in with the full account.
     */
    private String zjzhAccount;
    /**
     * Static, so the list stays shared across instances of this screen. Each filled slot holds
     * "name,code". Slots whose config line is empty stay null, and the adapter shows them as
     * blank.
     */
    private static String[] depNames = null;
    /**
     * The server address list handed to connectTrade. initData and applyBrokers rebuild it through
     * filterFunctionIds from the saved addr_trade_gp list and the select_addr_trade_gp choice.
     */
    private List<String> addressList;
    private QlMobileApp app;
    private TextView clearButton;
    /**
     * Shows the clear button only while the account field holds at least one character. Clearing
     * the field through the button hides it again.
     */
    private final TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Keys are 0-based positions in config order. The choosers read entries with get(i) for i
     * below size(), so the keys must stay contiguous from 0.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>(); // 账户类型组
    private final SparseArray<KeyValue> authTypes = new SparseArray<>(); // 动态密码类型组
    private Button authTypeButton;
    /**
     * Holds the command password typed at login, or the new one entered in the change dialog. It
     * is stored into mBasicInfo when login or the password change succeeds.
     */
    private String commandPwd;
    /**
     * Opens the broker selection screen through the router. The chosen broker returns as a
     * BrokersEvent to onEvent, not as an activity result.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vID = v.getId();
            if (vID == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };
    private final Gson gson = new Gson();
    private myAdapter depAdapter = null;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置防截屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initView() {
        try {
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);

        accountInput = (EditText) findViewById(R.id.et_user);
        pwdInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);

        loginButton = (Button) findViewById(R.id.btn_login_trade);

        loginPopupLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) findViewById(R.id.tv_logingp_minute);

        depSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView tvYyb = (TextView) findViewById(R.id.tv_yyb);
        depLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        depArrowIcon = (ImageView) findViewById(R.id.iv_yyb2);
        accountManageIcon = (ImageView) findViewById(R.id.iv_user);

        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);
        // Restores the number of saved account slots (GP_Account<n> keys). replaceSavedAccount
        // scans these slots and saveAccount extends them.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");

        authTypeButton = (Button) findViewById(R.id.bt_check);

        accountInput.addTextChangedListener(accountTextWatcher);
    }

    @Override
    protected void initData() {
        initBrokerSelection();
        loadLoginConfig();

        titleText.setText(R.string.ql_gp_trade_login);

        try {
            String gdh;
            // Prefill order: the account_gp_zjzh extra, else an empty field when fromWhere is 3,
            // else the last saved account_gp. The field shows the masked form, and zjzhAccount
            // keeps the full value.
            gdh = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(gdh)) {
                if (fromWhere == 3) {
                    gdh = "";
                } else {
                    gdh = app.spUtils.getString("account_gp");
                }
            }
            zjzhAccount = gdh;
            accountInput.setText(StringUtils.maskSensitive(gdh));
            // Puts the cursor after the last character of the shown text.
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        //读取掉线时间
        String string = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(string)) {
            minuteText.setText(string + "分钟");
            app.ProgressTimeGP = string;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        String select_addr_trade = app.spUtils.getString("select_addr_trade_gp");
        List<String> addrTrade = app.spUtils.getArray("addr_trade_gp");
        // Builds the initial connection list from the stored broker addresses and the stored
        // choice of server.
        addressList = filterFunctionIds(addrTrade, select_addr_trade);
    }

    private void initBrokerSelection() {
        // Only brokers mode (login/qsdm exactly 0) uses this path. A missing key reads as -1 and
        // returns at once, which leaves the broker row untouched.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) return;
        // Restores the last broker saved by onEvent. applyBrokers then also rebuilds the addresses
        // and reloads the config.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row is clickable only while no broker is set or no trade login is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin)
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        depLayout.setOnClickListener(this);
        depArrowIcon.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_login_trade) {
            String account = accountInput.getText().toString().trim();
            password = pwdInput.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(this)) {
                showToast("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // A masked prefill that was left unchanged is mapped back to zjzhAccount here.
            // accountName is used by the retry in case 102 and by completeLogin.
            accountName = StringUtils.replaceIfMasked(account, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode()) return;
            // Without the phone-state permission only a tip is shown. The connection then starts
            // from onRequestPermissionsResult for request 122, which connects whether the
            // permission is granted or not.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {   //用户没有添加该权限
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // The device identifiers are stored on app before connecting, because
                // sendLoginRequest copies them into the request later.
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTrade(addressList);
            }

        } else if (i == R.id.layout_logingp_on) {
            // The chosen minute count is saved under ProgressTimeGP_progress and into
            // app.ProgressTimeGP. initData reads it back on the next launch.
            loginPopupWindow = new LoginPopupWindow(this, 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);

            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String num) {
                        minuteText.setText(num + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", num);
                        app.ProgressTimeGP = num;
                    }
                });
            }
        } else if (i == R.id.tv_back) {
            notifyLoginCancelled();
            finish();
        } else if (i == R.id.iv_yyb2) {
            // The arrow only forwards a click, so the spinner opens its own dropdown.
            depSpinner.performClick();
        } else if (i == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            // AccountManageActivity answers with result 0X241 and an account_gp_zjzh extra, which
            // onActivityResult puts into the account field.
            startActivityForResult(intent, 1);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // The choosers open only when there are at least two options, because a single option
            // cannot be changed.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (i == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthCodeDialog(authTypes);
        } else if (i == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 0X241) {
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Once connected, the password and command password are read again from the
                // inputs, and the login is sent with the real outbound IP.
                if (msg.arg2 == 146 && msg.arg1 == 0) {  // 146交易服务器连接状态
                    password = pwdInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();
                    loginWithRealIp(accountName, password, accountType);
                } else if (msg.arg1 == 1) {

                    // Login accepted. The chosen security mode, account type and passwords are
                    // written into gpAccountInfo, where later risk, query and password-change
                    // requests read them.
                    dismissProgressDialog();
                    AccountInfo.BasicInfo info = app.gpAccountInfo.mBasicInfo;
                    info.safeType = safeType;
                    info.accountType = accountType;
                    info.PassWord = password;
                    info.CommandPassWord = commandPwd;

                    // With gpSdxEnable on, a non-empty AccountHint is shown first, then
                    // showRiskInfo runs. Otherwise the flow goes straight to continueAfterLogin.
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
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
                        continueAfterLogin();
                    }
                } else if (msg.arg1 == 25) {

                    // The command-password change started from the change dialog succeeded. The
                    // new value was put in commandPwd by modfiyPwd, so it is stored now and the
                    // login completes.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    app.isGpLogin = true;
                    completeLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0) {
                    // A reply with arg2 18 and an MDBFNew payload opens the evaluation dialog,
                    // using Compwdforcmodiflag as its text.
                    if (msg.obj instanceof MDBFNew) {
                        showEvaluationDialog(app.gpAccountInfo.mBasicInfo.Compwdforcmodiflag);
                    }
                }
                break;
            case 107:

                // Failure. The login flag is cleared and the progress dialog closed. arg1 1 opens
                // the connection-error dialog with its server choice, and any other case shows the
                // String payload if there is one.
                app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showConnectError("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }

                refreshAuthCode();

                break;
            case 102:
                // Error texts are skipped when suppressErrorTip is set.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String eStr = (String) msg.obj;
                    // When the configured broker code is 34 and the error reports the machine
                    // binding, the login is sent again at once with safeType 1. The progress
                    // dialog stays open and no new picture code is drawn.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && eStr.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(accountName, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure gets the dialog that can switch servers, and this
                    // branch returns before the picture code is refreshed. Other errors are shown
                    // as a toast only when no tip dialog is already up.
                    if (eStr.contains("连接交易服务器失败")) {
                        showConnectError("连接交易服务器失败!");
                        return;
                    } else {
                        if (tipDialog == null || !tipDialog.isShowing()) {
                            showToast((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                // A broken connection while the network is up opens the server chooser offer.
                // Without a network, only a toast is shown.
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showConnectError("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    private void connectTrade(List<String> list) {
        // Clears the chooser flag before each attempt so that a new failure can show the error
        // dialog again.
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // The trade net object is rebuilt for the given address list. A null result means there is
        // no address to try, and the attempt ends with a toast.
        app.initGpTradeNet(list);
        TradeGpNet mTradegpNet = app.mTradegpNet;
        if (mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // The handler is bound before anything else so that every reply from this connection
        // reaches onReceiveMessage.
        mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // When the net object reports it is not connected, release() is called. When it is
        // connected, startTradeConnect begins the exchange whose status reply onReceiveMessage
        // handles.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    private void showRiskInfo() {
        // An empty RiskInfo skips the dialog and goes straight to continueAfterLogin. MutualInfo
        // supplies the button list, and each button's value picks the branch below.
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String ForceRiskBJ = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                    refreshAuthCode();
                    dialog.dismiss();
                    String MutualBJ = QlMoNiLoginForGPActivity.this.app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Value 0 only sends the answer, and only when MutualBJ is "1"; the login does
                    // not continue. Values 1 and 2 send the answer under the same condition and
                    // then continue. For example, value "1" with MutualBJ "0" sends nothing and
                    // calls continueAfterLogin.
                    if ("0".equals(info.value)) {
                        if ("1".equals(MutualBJ)) {
                            sendMutualValue(info.value);
                        }
                    } else if ("1".equals(info.value) || "2".equals(info.value)) {
                        if ("1".equals(MutualBJ)) {
                            sendMutualValue(info.value);
                            continueAfterLogin();
                        } else {
                            continueAfterLogin();
                        }
                    } else if ("3".equals(info.value) || "4".equals(info.value)) {
                        // Values 3 and 4 open QQBIniURL in a browser when it starts with http. Any
                        // other non-empty value opens RiskCheckActivity with from_where 2. An
                        // empty URL does nothing.
                        String QQ = QlMoNiLoginForGPActivity.this.app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(QQ)) {
                            if (QQ.toLowerCase().startsWith("http") || QQ.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(QQ);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(QlMoNiLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("99".equals(info.value)) {
                        // Value 99 shows the risk table, whose own button returns to this risk
                        // dialog.
                        showRiskTable();
                    } else if ("8".equals(info.value)) {
                        // Value 8 sends queryTrade with the stored account and password and does
                        // not continue the login from here.
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTrade(tradeBaseBean);
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            continueAfterLogin();
        }
    }

    private void sendMutualValue(String value) {
        // Sends the chosen button value with the account and password. The handler is bound again
        // so the reply comes back to this screen.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = value;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(info);
        }
    }

    private void showEvaluationDialog(String message) {
        // The button string "0,确认|1,取消" gives two buttons. Only value 0 sends queryTradeBase and
        // continues the login, and both values dismiss the dialog.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", message);
        bundle.putString("dialog_button", "0,确认|1,取消");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                try {
                    if ("0".equals(info.value)) {
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTradeBase(tradeBaseBean);
                        }
                        continueAfterLogin();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    private void showRiskTable() {
        // The single button with value 5 goes back to showRiskInfo, so the user returns to the
        // risk prompt after reading the table.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                try {
                    showRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBrokers(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTrade(addressList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTrade(addressList);
            }
        }
    }

    private void notifyLoginCancelled() {
        // A caller that launched with fromWhere 2 gets RESULT_CANCELED. Every other caller is told
        // through LoginEvent(0) on the default EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    private void showAccountTypeDialog(SparseArray<KeyValue> items) {
        // The chooser preselects the entry whose code equals accountType, or entry 0 when none
        // matches. If several entries match, the last one is preselected. The choice is saved as
        // account_type_gp, which loadLoginConfig reads back.
        String strSelect[] = new String[items.size()];
        int mWhich = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).code == accountType) {
                mWhich = i;
            }

            strSelect[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strSelect, mWhich, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                app.spUtils.putInt("account_type_gp", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    private void showAuthCodeDialog(SparseArray<KeyValue> items) {
        // Same pattern for the security mode, keyed on safeType. Code 0 shows the picture and a
        // numeric field with a new code. Any other code hides the picture, masks the field and
        // clears it.
        String strSelect[] = new String[items.size()];
        int mWhich = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).code == safeType) {
                mWhich = i;
            }
            strSelect[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strSelect, mWhich, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                app.spUtils.putInt("auth_code_gp", items.get(position).code);
                safeType = items.get(position).code;
                if (items.get(position).code == 0) {//图片验证码
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                } else {//口令
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                authTypeButton.setText(text);
            }
        });
        dialog.show();
    }

    private void loginWithRealIp(final String account, final String tradePwd, final int type) {
        // Asks QueryIPUtil for the outbound IP. If that fails, the device's local address is used,
        // so the login request is sent in either case.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String s) {
                sendLoginRequest(account, tradePwd, type, s);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void sendLoginRequest(String account, String tradePwd, int type, String ip) {
        // Builds the login request. att and market are always 0. Device identifiers come from app
        // and were filled before connectTrade.
        TradeLoginBean loginRequest = new TradeLoginBean();
        loginRequest.type = type;
        loginRequest.att = 0;
        loginRequest.market = 0;
        loginRequest.account = account;
        loginRequest.tradePwd = tradePwd;
        loginRequest.phone = app.spUtils.getString("phone");
        loginRequest.ip = ip;
        loginRequest.mac = NetUtils.getLocalMacAddress(this);
        loginRequest.imei = app.IMEI;
        loginRequest.imsi = app.IMSI;
        loginRequest.iccid = app.ICCID;
        loginRequest.lineNumber = app.LINENUMBER;
        loginRequest.version = app.ql_version;
        loginRequest.code_yyb = app.yybCode;
        loginRequest.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed command password. With safeType 0 the picture code has
        // already been checked locally, so an empty safePwd is sent.
        if (safeType == 4) {//口令
            loginRequest.safeType = safeType;
            loginRequest.safePwd = authCodeInput.getText().toString().trim();
        } else {//图片
            loginRequest.safeType = safeType;
            loginRequest.safePwd = "";
        }
        loginRequest.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginRequest);
        }
        // The request is written to gplogin_info as JSON even when no net object was available to
        // send it.
        app.spUtils.putString("gplogin_info", new Gson().toJson(loginRequest));
    }

    private void completeLogin() {
        // Saves the account and moves its saved-account slot to the newest position, then routes
        // by fromWhere: 2 and 9 set RESULT_OK, 10 sets 0x3dc, 5 opens the lock screen by path, 14
        // opens TradeActivity on tab 1. Unlisted values only save and finish.
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", accountName);
        replaceSavedAccount();
        switch (fromWhere) {
            case 2:
                setResult(RESULT_OK);
                break;
            case 3:
                finish();
                break;
            case 5:
                ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
                break;
            case 10:
                setResult(0x3dc);
                break;
            case 9:
                setResult(RESULT_OK);
                break;
            case 14:
                Intent intent = new Intent(this, TradeActivity.class);
                intent.putExtra("trade_index", 1);
                startActivity(intent);
                break;
            case 18:
                // Case 18 requires both logins to have the same NAME. On a mismatch it shows a
                // toast, clears the login flag, disconnects and returns without saving the time or
                // finishing.
                if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                    showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                    app.isGpLogin = false;
                    app.mTradegpNet.disconnect();
                    return;
                } else {
                    ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
                }
                break;
        }
        // Every path except the case-18 mismatch saves the login time and dep index and then
        // closes the screen.
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    private void continueAfterLogin() {
        // A loginType of "1" forces a command-password change before the login counts. Completion
        // then comes through the arg1 25 reply instead of completeLogin here.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            completeLogin();
        }
    }

    //显示修改密码窗口
    private void showChangePwdDialog() {

        // The dialog's confirm action only runs modfiyPwd, which leaves the dialog content in
        // place when a field check fails.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    //修改密码
    private void modfiyPwd(View view) {
        // The old, new and confirm fields must all be non-empty, and new must equal confirm.
        // commandPwd is set before the request so the arg1 25 reply stores the new value. Password
        // type 4 is sent.
        final EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        final EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        final EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        commandPwd = newPwd;
        modifyPassword(pwd, newPwd, 4);
    }

    private void modifyPassword(String pwd, String newPwd, int pwdType) {
        // The account and trade password come from mBasicInfo, which the arg1 1 reply filled, so
        // this runs only after a successful login reply.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    private int getBusinessCode() {
        // Returns the dep index saved by saveBusinessCode. setupBusinessDept uses it as the
        // spinner's starting selection.
        if (TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return 0;
        } else {
            return app.spUtils.getInt("Busines_Code");
        }
    }

    private void loadLoginConfig() {
        // Reads the "账号类型" and "安全方式" lists from tradeCfg. Both are '|'-separated entries of
        // ','-separated fields, and the version string is kept for later requests.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypes = tradeCfg.ReadString("login", "账号类型", "");
        String authTypes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");//数据交互需要的字段
        // 账号类型，以“|”分隔
        String[] accountTypes_arr = accountTypes.split("\\|");
        // An empty config string still splits into one empty entry, so the arrow is hidden and a
        // single KeyValue is parsed from "". Two entries, as in "x|y", keep the arrow.
        if (accountTypes_arr.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        this.accountTypes.clear();
        if (accountTypes_arr.length > 0) {
            for (int i = 0; i < accountTypes_arr.length; i++) {
                KeyValue kv = new KeyValue();
                // For account types, field 1 is the label and field 2 is the code. The auth-type
                // loop below reads its code from field 3 instead.
                kv.label = STD.getValue(accountTypes_arr[i], 1, ',');
                kv.code = STD.getValueInt(accountTypes_arr[i], 2, ',');
                int ishighCode = STD.getValueInt(accountTypes_arr[i], 3, ',');
                this.accountTypes.put(i, kv);
            }
        }
        // The saved account_type_gp wins. Otherwise the first entry's code is used.
        int account_type = app.spUtils.getInt("account_type_gp", -1);
        if (account_type == -1) {
            account_type = this.accountTypes.get(0).code;
        }
        if (account_type == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = account_type;

        String[] authTypes_arr = authTypes.split("\\|");
        this.authTypes.clear();
        if (accountTypes_arr.length > 0) {
            for (int i = 0; i < authTypes_arr.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(authTypes_arr[i], 1, ',');
                kv.code = STD.getValueInt(authTypes_arr[i], 3, ',');
                int ishighCode = STD.getValueInt(authTypes_arr[i], 2, ',');
                this.authTypes.put(i, kv);
            }
        }
        // The auth view and dep row are set up from the lists parsed here, so they follow every
        // config reload.
        setupAuthCodeView();
        setupBusinessDept();// 营业部
    }

    private void setupAuthCodeView() {
        // With one security mode the choice is fixed. Picture mode hides the choice button, and
        // command mode shows it as a label. With several modes, the button shows the label of the
        // saved or first code. safeType is set in both cases. With no modes, safeType keeps its
        // value.
        if (authTypes.size() > 0) {
            int auth_code = app.spUtils.getInt("auth_code_gp", -1);
            if (auth_code == -1) auth_code = authTypes.get(0).code;

            if (authTypes.size() == 1) {//禁用安全方式
                if (authTypes.get(0).code == 0) {//图片验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {//口令
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authTypeButton.setText(authTypes.get(0).label);
                }
                safeType = auth_code;
            } else if (authTypes.size() > 1) {//可选择安全方式
                //设置选中值
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == auth_code) {//匹配选中值
                        authTypeButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (auth_code == 0) {//图片验证码

                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {//口令
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                safeType = auth_code;
            }
        }
    }

    private boolean checkAuthCode() {
        // Only picture mode with authCodeMode 1 is checked here, and the comparison is
        // case-sensitive. A wrong code draws a new one. Command-password modes pass and are
        // checked by the server.
        if (safeType == 0) {// 0图片验证码  4口令验证码
            String authCode = authCodeInput.getText().toString().trim();
            if (authCodeMode == 1) {
                if (authCode.length() < 1) {
                    showToast("请输入验证码!");
                    return false;
                } else if (!this.authCode.equals(authCode)) {
                    showToast("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    private int countOccurrences(String src, String subStr) {
        // The -2 start value makes the first search begin at index 0, and later searches begin
        // just past the previous hit. For example, "a|b|c" with "|" finds positions 1 and 3, then
        // -1, and returns 2.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) index = -1;
            index = src.indexOf(subStr, index + 1);
            if (index != -1) count++;
        }
        return count;
    }

    private void applyBrokers(BrokersInfo info) {
        // The icon is looked up as mipmap appicon_<qsdm>. A missing resource gives id 0, and
        // login_icon is used instead.
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;

        String icon_name = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(icon_name, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        String addr = "";
        String name = "";
        Set<String> addrSet = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Tries keys addr1 through addrN, where N is the number of '|' in the saved list. For
            // example, three '|' try addr1..addr3. The loop stops at the first missing key and
            // skips entries that lack the broker name or contain 期权.
            int nQuery = countOccurrences(serverAddrList, "|");//不包含期权服务器
            for (int i = 1; i <= nQuery; i++) {
                String strAddr = "addr" + i;
                addr = STD.getPara(serverAddrList, strAddr, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (!addr.contains(info.qsName) || addr.contains("期权")) {
                    continue;
                }
                L.i(TAG, "serveraddr:" + addr);
                // Only the part before the first '|' is kept. The HashSet merges duplicates from
                // the saved and bundled lists but does not keep their order.
                name = addr.split("\\|")[0];
                addrSet.add(name);
            }
        }

        MIniFile file = new MIniFile();
        // The bundled brokers.cfg asset is scanned with the same rules, so its addresses are added
        // to those from the saved list.
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        //读取 brokers.cfg 中的服务器列表
        String addrList = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int n = countOccurrences(addrList, "|");
        for (int j = 1; j <= n; j++) {
            String s = "addr" + j;
            addr = STD.getPara(addrList, s, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (!addr.contains(info.qsName) || addr.contains("期权")) {
                continue;
            }
            L.i(TAG, "localaddr:" + addr);
            name = addr.split("\\|")[0];
            addrSet.add(name);
        }

        List<String> list = new ArrayList<>(addrSet);
        for (String a : list) {
            L.i(TAG, "Final addr--->" + a);
        }
        // The merged list replaces addr_trade_gp, addressList is rebuilt from it, and the config
        // is reset and read again for the new broker.
        app.spUtils.putArray(list, "addr_trade_gp");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + info.qsdm + ".ini");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    private void setupBusinessDept() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact value "yes" shows the dep row. The default "no" also applies when the key
        // is missing.
        String business = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(business, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            depLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            // DepAccount gives the number of dep1..depN lines. Each non-empty line is stored as
            // field 1 plus "," plus the integer field 3. For example, a count of 0 gives an empty
            // spinner.
            int depAccount = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String item = "dep" + (i + 1);
                String depname = zhongtaiIni.ReadString("trade_zhongtai", item, "");
                if (depname.length() > 0) {
                    String tDepName = STD.getValue(depname, 1, ',');
                    int tWthDep = STD.getValueInt(depname, 3, ',');
                    depNames[i] = tDepName + "," + tWthDep;
                }
            }
            depAdapter = new myAdapter();
            // The saved index is applied as the selection. myAdapter.getView then records the dep
            // when it draws that row.
            depSpinner.setAdapter(depAdapter);
            depSpinner.setSelection(getBusinessCode());
        } else {
            depLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stores the local time to the second, for example "2024-01-02 03:04:05" shape.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", date + "");

    }

    private void saveBusinessCode() {
        // Only writes when the dep row is in use, so a broker without deps does not overwrite the
        // stored index.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    private void saveAccount() {
        // The counter is raised before saving, so each save uses a new GP_Account<COUNTGP> slot.
        // The account name, password and each gdzh from gdzhList are stored in it.
        app.COUNTGP++;
        Account account = new Account();
        String mMailBox = accountName;
        String mMailPwd = password;
        account.accName = mMailBox;
        account.accPwd = mMailPwd;
        for (AccountInfo.StockHolderInfo info : app.gpAccountInfo.gdzhList) {
            String ShaName = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = ShaName;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    private void replaceSavedAccount() {
        //删除已保存的同名账号，再保存当前登录账号
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, accountName)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }

        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void showConnectError(String msg) {
        // Any open tip is cancelled and replaced, so at most one tip is up at a time. OK opens the
        // server chooser.
        if (addressDialogShowing) return;
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(this, "提示", msg, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    private void showAddressChooser() {
        // Each entry's label is its field 2 split on '|'. The server currently connected is marked
        // and preselected. With no saved addresses the method returns without setting the flag.
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        List<String> listItem = new ArrayList<>();
        String now_trade_address = app.mConnectAddress.gpAddress;
        int select = 0;
        if (addresses != null && addresses.size() >= 1) {
            int pos = 0;
            for (String address : addresses) {
                String desc = STD.getValue(address, 2, '|');
                if (TextUtils.equals(address, now_trade_address)) {
                    desc += " (当前连接服务器)";
                    select = pos;
                }
                listItem.add(desc);
                pos++;
            }
        } else {
            return;
        }
        addressDialogShowing = true;
        SingleChoiceDialog dlg = new SingleChoiceDialog(this);
        dlg.setTitle("选择交易服务器");
        dlg.setData(listItem, select, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String text, int position) {
                // Reconnects using only the chosen address instead of the full list.
                List<String> addrList = new ArrayList<>();
                addrList.add(addresses.get(position));
                L.i("address==选择==>" + addrList.get(0));
                connectTrade(addrList);
                addressDialogShowing = false;
            }
        });
        dlg.show();
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Draws a new 4-character code on the picture. Debug builds in picture mode fill the input
        // with the code. Other builds clear the input, and that includes a typed command password.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * label is the text shown in a chooser, and code is the value stored and sent.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Reads the static depNames, so the row count follows the latest setupBusinessDept. A null
     * array gives no rows, and getItem returns only the position.
     */
    private class myAdapter extends BaseAdapter {

        public final class ViewHolder {
            public TextView text;
        }

        @Override
        public int getCount() {
            if (depNames == null) {
                return 0;
            }
            return depNames.length;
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
                convertView = LayoutInflater.from(QlMoNiLoginForGPActivity.this.context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设置各个字段
            String[] s = (depNames[position] == null ? "" : depNames[position]).split(",");
            if (position == depSpinner.getSelectedItemPosition() && depNames[position] != null) {
                selectedDep = depNames[position];
                selectedDepIndex = position;
                app.yybCode = s[1];
            }
            holder.text.setText("" + s[0]);
            return convertView;
        }
    }
}
