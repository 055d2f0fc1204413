/*
 * Drives a stock-trading login screen: it reads broker, account-type and security-mode options
 * from trade configuration files and saved preferences, fills the form, and on the login button
 * checks the input and the phone-state permission before opening a trade connection through the
 * app-wide trade network object. Replies from that object arrive as Message objects in
 * onReceiveMessage, which sends the login request and then passes through optional account-hint,
 * risk-disclosure, evaluation and command-password dialogs before proceedLogin and
 * handleLoginResult store the account, login time and branch index and close the screen. Most
 * state is shared through the QlMobileApp singleton and its preference store, under keys such as
 * account_gp, addr_trade_gp, auth_code_gp and account_type_gp, so other screens read what this one
 * writes. When a connection fails, a dialog offers a server chooser that reconnects using only the
 * chosen address.
 */
package com.sellalia.stock.ui.dongfangcaifu.login;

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
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 登录---股票
 */
public final class DongFangCaiFuLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DongFangCaiFuLoginForGPActivity.class.getSimpleName();

    /**
     * Application singleton, assigned in setContentLayout; most methods below read the trade
     * connection, account info and preferences through it, so it must be set before initView and
     * initData run.
     */
    private QlMobileApp app;
    private TextView titleText, backText;
    private EditText accountEdit, pwdEdit;
    private TextView accTypeText;
    private Button loginButton;
    private LinearLayout loginPopupLayout;
    private LoginPopupWindow popupWindow;
    private TextView minuteText;                            // 未操作自动退出时间
    private RelativeLayout yybLayout;                        // 营业部
    private Spinner yybSpinner;                            // 营业部Spinner

    /**
     * Adapter over depItems; a new one is built each time setupYybSpinner runs with branch
     * selection enabled.
     */
    private myAdapter yybAdapter = null;
    private TextView brokerNameText;                          // 券商名字
    private ImageView qsIcon;                                // 券商图标
    private ImageView yybIcon, userIcon;
    /**
     * Static, so it is shared by every instance of this activity; each entry is a "name,id"
     * string, or null where the matching config line was empty.
     */
    private static String[] depItems = null;

    private String account, password;                        // 用户 密码
    /**
     * Set to 1 when the trade config asks for a branch selection and -1 otherwise;
     * saveBusinessCode writes the branch index only when it is 1.
     */
    private int businessEnabled = -1;
    private MIniFile ztCfg;
    /**
     * Both are filled by the adapter's getView when it draws the spinner's selected row; the index
     * stays -1 until that happens.
     */
    private String selectedYyb = "";
    private int selectedYybIndex = -1;

    /**
     * Value 1 shows and checks the locally drawn verification code; read from the login settings
     * in initView with a default of 0.
     */
    private int authCodeMode = -1;
    /**
     * Addresses handed to connectTrade; rebuilt from the stored addr_trade_gp list filtered by
     * select_addr_trade_gp, both in initData and after a broker change.
     */
    private List<String> tradeAddrList;
    private SPUtils prefs;
    /**
     * Produces the random code text and the drawable that shows it.
     */
    private final AuthCode authCodeGen = new AuthCode();
    private ImageView authCodeImage;
    private EditText authCodeEdit;
    /**
     * Expected code text compared in validateAuthCode; replaced on every refreshAuthCode call.
     */
    private String authCodeValue;
    private Button authCheckButton;
    /**
     * Code of the chosen account-type entry, sent as the login request type; code 7 shows the
     * customer-number label and any other code the fund-account label.
     */
    private int accountType;
    /**
     * Security-mode code: 0 means the local verification code is checked before connecting, 4
     * sends the typed text as safePwd, and any other value sends an empty safePwd and skips the
     * local check.
     */
    private int safeType;
    /**
     * Command password typed by the user; copied into the shared account info after login or after
     * a successful change.
     */
    private String commandPwd;
    private RelativeLayout authCodeLayout;

    /**
     * Caller tag from the from_which_page extra, -1 when absent; it decides whether the account
     * field is prefilled and what handleLoginResult does after login.
     */
    private int fromPage = -1;
    private final Gson gson = new Gson();
    /**
     * Broker trade configuration, loaded lazily and replaced in applyBroker after the
     * configuration reset.
     */
    private MIniFile tradeCfg = null;
    /**
     * Both arrays are keyed 0..n-1 in the order of the config entries, so get(i) with a dialog
     * position returns the matching entry; the selection dialogs rely on that.
     */
    private final SparseArray<KeyValue> accTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    private TextView clearButton;
    private DialogUtils alertDialog;
    /**
     * True while the server chooser is up, which keeps showConnectErrorDialog from opening an
     * error dialog over it; connectTrade clears it again.
     */
    private boolean addressDialogShown;
    /**
     * Shows the clear button only while the account field holds text, so an empty field has
     * nothing to clear.
     */
    private final TextWatcher clearWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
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
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings when the app
        // config forbids capturing password screens.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When SMS verification is switched on and no phone number is saved, the verification
        // screen is started first with request code 1; a cancel result from it finishes this
        // screen in onActivityResult, while the form is still laid out underneath.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1
                && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        // Set here because initView already reads app.spUtils.
        app = QlMobileApp.getInstance();
    }

    //根据券商初始化View
    @Override
    protected void initData() {
        // setupBrokerView can call applyBroker, which runs loadLoginConfig itself; running
        // loadLoginConfig again is harmless because both option arrays are cleared before they are
        // filled.
        setupBrokerView();
        loadLoginConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        try {
            // Prefill order: an explicit extra wins; otherwise caller 3 gets an empty field and
            // every other caller gets the last saved account_gp.
            String mAccount = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(mAccount)) {
                if (fromPage == 3) {
                    mAccount = "";
                } else {
                    mAccount = app.spUtils.getString("account_gp");
                }
            }
            accountEdit.setText(mAccount);
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        if (authCodeMode == 1) {       // 启用验证码
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved auto-logout time overrides the app default and is copied into app.ProgressTimeGP
        // so the rest of the app uses the same value; a saved "30" shows as "30分钟".
        String ProgressTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(ProgressTime)) {
            minuteText.setText(ProgressTime + "分钟");
            app.ProgressTimeGP = ProgressTime;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }
        // Connection addresses used when the login button is pressed.
        tradeAddrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"),
                app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void initView() {
        try {
            Intent intent = getIntent();
            // initData reads fromPage to decide the prefill, so it must be set here first.
            fromPage = intent.getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Only the value 1 turns the local verification code on.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) findViewById(R.id.tv_title);
        backText = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        qsIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yyb = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(this);
        // Restores how many accounts have been saved so far; clearSavedAccount scans slots up to
        // this count and saveAccount raises it.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authCheckButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(clearWatcher);
    }

    @Override
    protected void initListener() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Each case ends any waiting progress dialog in its own way, and every failure case draws
        // a fresh verification code so a code already shown is not reused.
        switch (msg.what) {
            case 100:
                // arg2 146 with arg1 0 reads the fields again and sends the login request through
                // loginWithRealIp; this is the reply handled after connectTrade starts a
                // connection.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    account = accountEdit.getText().toString().trim();
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPwd;
                    // With this flag set, the account hint (if any) is shown first, then
                    // showRiskInfo, which in turn leads to proceedLogin; without it login
                    // completes at once.
                    if (app.gpSdxEnable) {
                        String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            final Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", hint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }

                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    // handleLoginResult can return early for caller 18 without finishing; the
                    // saves and finish below still run in that case.
                    handleLoginResult();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0 && msg.obj instanceof MDBFNew) {
                    showEvaluationDialog((app.gpAccountInfo.mBasicInfo.Compwdforcmodiflag));
                }
                break;
            case 102: {
                Object obj = msg.obj;
                // suppressErrorTip comes from the base activity and hides these error texts
                // entirely.
                if (obj instanceof String && !suppressErrorTip) {
                    String errorInfo = (String) obj;
                    // For broker code 34, a machine-binding error switches the security mode to 1
                    // and retries the login right away instead of showing the error.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34
                            && errorInfo.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A failed server connection opens the dialog that offers the server chooser
                    // rather than a plain error.
                    if (errorInfo.contains("连接交易服务器失败")) {
                        showConnectErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // An error dialog already on screen is left alone, so a second error does not
                    // open another one on top.
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            }
            case 107: {
                // The login flag is cleared first, so any screen reading isGpLogin sees this
                // session as not logged in.
                app.isGpLogin = false;
                dismissProgressDialog();
                // arg1 1 is treated as a connection failure and offers the server chooser; other
                // values show the message text as a toast.
                if (msg.arg1 != 1) {
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        showToast((String) obj);
                    }
                } else {
                    showConnectErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            }
            case 205:
                dismissProgressDialog();
                // With a working network the problem is treated as a server issue and the server
                // chooser is offered; otherwise the user is asked to check the network.
                if (NetUtils.isNetWorkConnected(context)) {
                    showConnectErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a connection from the given address list. The app builds its trade connection from
     * the list; a null connection means there was no usable address. The handler is pointed at
     * this screen so replies reach onReceiveMessage, and addressDialogShown is cleared so later
     * errors can show the error dialog again.
     */
    private void connectTrade(List<String> mAddrList) {
        addressDialogShown = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(mAddrList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A connection that reports it is connected is started with the fixed version string; any
        // other state is released instead.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Moves the current account to the newest slot: the first slot 0..COUNTGP whose name matches
     * is cleared, then saveAccount writes the account under a new slot. With COUNTGP 2 and the
     * account in slot 1, GP_Account1 is cleared, COUNTGP becomes 3, GP_Account3 is written and 3
     * is stored.
     */
    private void clearSavedAccount() {
        //account 是否已经保存过，保存过就出栈
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null &&
                    TextUtils.equals(AccountTool.getUser(gson, prefs, "GP_Account" + i).accName, account)) {
                AccountTool.clearUser(prefs, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Runs once login has succeeded: it stores the account name, refreshes the saved-account
     * slots, then acts on the caller tag before saving the login time and branch index and
     * closing.
     */
    private void handleLoginResult() {
        L.i(TAG, "fromWhere:" + fromPage);
        app.spUtils.putString("account_gp", account);
        clearSavedAccount();

        // Callers 2 and 9 get RESULT_OK, caller 10 gets result 988, caller 5 opens the lock screen
        // route, caller 14 opens the trade screen on tab 1, and caller 18 opens the policy trade
        // route with this screen's intent.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", activity);
        } else if (fromPage == 10) {
            setResult(988);
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromPage == 18) {
            // Caller 18 needs the stock account and the option account to belong to the same name;
            // on a mismatch the session is dropped and disconnected and the method returns without
            // saving the time or finishing.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Checks the old, new and confirmation fields in that order; the first empty or mismatched
     * field shows a toast and stops. The new password is kept in commandPwd so the arg1 25 reply
     * can store it, and type 4 is sent as the password type.
     */
    private void modfiyPwd(View view) {
        EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }

        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        String confirmPwd = confirmPwdEdit.getText().toString().trim();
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
     * Builds the change request from the logged-in account and its trade password; it is sent only
     * when a trade connection exists, and the handler is pointed at this screen so the reply
     * reaches onReceiveMessage.
     */
    private void sendModifyPwd(String pwd, String newPwd, int type) {
        ModfiyPwdBean info = new ModfiyPwdBean();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.pwd = pwd;
        info.newPwd = newPwd;
        info.pwdType = type;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(info);
        }
    }

    /**
     * The risk-level table has a single confirm button with value 5; pressing it goes back to
     * showRiskInfo, so the user returns to the risk choice.
     */
    private void showRiskTable() {
        final Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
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

    /**
     * Only caller 2 receives an explicit RESULT_CANCELED when the user backs out.
     */
    private void setCancelResultIfNeeded() {
        switch (fromPage) {
            case 2:
                setResult(RESULT_CANCELED);
                break;
            default:
                break;
        }
    }

    /**
     * The account's RiskInfo text becomes the dialog content and its MutualInfo string defines the
     * buttons; with no risk text, login completes at once.
     */
    private void showRiskInfo() {
        String url = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(url)) {
            final Bundle bundle = new Bundle();
            String msg = url;
            bundle.putString("dialog_content", msg);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;

            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    refreshAuthCode();
                    dialog.dismiss();
                    String bj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Button values: 0 reports the choice when MutualBJ is "1" but does not
                    // complete login; 1 and 2 report when MutualBJ is "1" and complete login; 3
                    // and 4 open the QQBIniURL in a browser when it starts with http, otherwise
                    // the risk-check screen with from_where 2, and nothing when the URL is empty;
                    // 99 shows the risk table; 8 sends a trade query.
                    if ("0".equals(item.value)) {
                        if ("1".equals(bj)) {
                            sendRiskValue(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        if ("1".equals(bj)) {
                            sendRiskValue(item.value);
                            proceedLogin();
                        } else {
                            proceedLogin();
                        }
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            // The plain "http" prefix also matches https URLs, since the test is
                            // made on the lower-cased text.
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(DongFangCaiFuLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("99".equals(item.value)) {
                        showRiskTable();
                    } else if ("8".equals(item.value)) {
                        TradeBaseBean mRequest = new TradeBaseBean();
                        mRequest.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        mRequest.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTrade(mRequest);
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }

    }

    /**
     * Counts occurrences of searchString, allowing overlaps because each search starts one
     * character after the last match. The -2 start value makes the first search begin at index 0.
     * For "a|b|c" and "|" the result is 2.
     */
    private int countOccurrences(String someString, String searchString) {
        int startIndex = -2;
        int i = 0;
        while (startIndex != -1) {
            if (startIndex == -2) {
                startIndex = -1;
            }
            startIndex = someString.indexOf(searchString, startIndex + 1);
            if (startIndex != -1) {
                i++;
            }
        }
        return i;
    }

    /**
     * Reports the user's risk choice using the logged-in account and trade password; it is sent
     * only when a trade connection exists, with replies routed to this screen.
     */
    private void sendRiskValue(String mutualValue) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(info);
        }
    }

    /**
     * Checks the code only when the security mode is 0 and the local code is switched on; the
     * comparison is exact and case-sensitive, and a wrong code draws a new one.
     */
    private boolean validateAuthCode() {                //验证码检查
        if (safeType != 0) return true;
        String code = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (code.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            if (!authCodeValue.equals(code)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Makes a new 4-character code and its image. In a debug build the field is filled with the
     * code when the security mode is 0, otherwise left as it is; in other builds the field is
     * emptied.
     */
    private void refreshAuthCode() {
        authCodeValue = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCodeValue));
        authCodeGen.createAuthCode(authCodeValue).getBitmap().recycle();

        boolean printAuthCode = QlMobileApp.getInstance().getIsDebug();         //调试模式下自动填入验证码
        if (printAuthCode) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Returns the saved Busines_Code value, which saveBusinessCode stores as a spinner position,
     * so it is used to select the spinner row.
     */
    private int getBusinessCode() {                                            //营业部编号
        String businesscode = app.spUtils.getInt("Busines_Code") + "";
        if (!TextUtils.isEmpty(businesscode)) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /**
     * Accounts whose loginType is "1" must change their command password first; login then
     * completes from the arg1 25 reply rather than here.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            handleLoginResult();
        }
    }

    /**
     * Looks up the public IP first and falls back to the local address when the lookup fails;
     * either way sendLogin runs with the same account, password and type.
     */
    private void loginWithRealIp(final String account, final String pwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String value) {
                sendLogin(account, pwd, accountType, value);
            }

            @Override
            public void doFailure() {
                sendLogin(account, pwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Builds the login request from the form, the device identity read before connecting, and
     * app.yybCode as last set by the branch spinner's adapter.
     */
    private void sendLogin(String account, String password, int accountType, String ip) {
        String mPhone = app.spUtils.getString("phone");
        TradeLoginBean mRequest = new TradeLoginBean();
        mRequest.type = accountType;
        mRequest.att = 0;
        mRequest.market = 0;
        mRequest.account = account;
        mRequest.tradePwd = password;
        mRequest.phone = mPhone;
        mRequest.ip = ip;
        mRequest.mac = NetUtils.getLocalMacAddress(this);
        mRequest.imei = app.IMEI;
        mRequest.imsi = app.IMSI;
        mRequest.version = app.ql_version;
        mRequest.code_yyb = app.yybCode;
        mRequest.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only security mode 4 sends the typed text as the security password; every other mode
        // sends an empty one.
        if (safeType == 4) {
            mRequest.safeType = safeType;
            mRequest.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            mRequest.safeType = safeType;
            mRequest.safePwd = "";
        }
        mRequest.fileVersion = app.fileVersion;

        // The request goes out only when a trade connection exists, with replies routed to this
        // screen.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(mRequest);
        }
        // A JSON copy of the request is stored under gplogin_info whether or not it was sent.
        app.spUtils.putString("gplogin_info", new Gson().toJson(mRequest));
    }

    /**
     * Raises COUNTGP first, so the new account is written to the next unused slot,
     * GP_Account<count>, together with its password and each shareholder code from the account
     * info.
     */
    private void saveAccount() {
        app.COUNTGP++;
        Account account = new Account();
        String name = this.account;
        String pwd = this.password;
        account.accName = name;
        account.accPwd = pwd;
        for (AccountInfo.StockHolderInfo info : app.gpAccountInfo.gdzhList) {
            String shaName = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaName;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, prefs, "GP_Account" + app.COUNTGP);
    }

    /**
     * Stores the selected spinner position, which getBusinessCode reads back to restore the
     * selection.
     */
    private void saveBusinessCode() {
        if (businessEnabled == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stored as local time text, e.g. "2000-01-31 09:05:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(new Date());
        L.e("当前时间：" + currentTime);
        app.spUtils.putString("login_time_gp", "" + currentTime);
    }

    /**
     * The confirm action runs modfiyPwd on the dialog's own view, so the fields read there are the
     * dialog's, not this screen's.
     */
    private void showChangePwdDialog() {
        final View pwdView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(pwdView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int which) {
                modfiyPwd(pwdView);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Lists the stored broker addresses by field 2 of each '|'-separated entry and marks the one
     * equal to the current connection address. With no stored addresses no dialog opens. Choosing
     * an entry reconnects with a list holding only that address.
     */
    private void showAddressChooser() {//重新选择地址
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String selectedAddress = app.mConnectAddress.gpAddress;

        if (addresses == null || addresses.size() < 1) {
            return;
        }
        int selected = 0;
        int i = 0;
        List<String> lst = new ArrayList<>();
        for (String address : addresses) {
            String p = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, selectedAddress)) {
                p += " (当前连接服务器)";
                selected = i;
            }
            lst.add(p);
            i++;
        }
        addressDialogShown = true;
        SingleChoiceDialog addressChooser = new SingleChoiceDialog(this);
        addressChooser.setTitle("选择交易服务器");
        addressChooser.setData(lst, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String s, int which) {
                List<String> lst = new ArrayList<String>();
                lst.add(addresses.get(which));
                L.i("address==选择==>" + lst.get(0));
                connectTrade(lst);
                addressDialogShown = false;
            }
        });
        addressChooser.show();
    }

    /**
     * Works only when the login settings give broker code 0; the default -1 skips it. A saved
     * broker is restored and applied, otherwise the user is asked to pick one.
     */
    private void setupBrokerView() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The account row opens broker selection only while no broker is set or the user is not
        // logged in to trading.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Applies a broker: it sets its name and the mipmap icon named appicon_<qsdm>, falling back to
     * the default icon, then gathers trade addresses and reloads the broker's login configuration.
     */
    private void applyBroker(BrokersInfo broker) {                    //接受消息传过来的券商信息对象
        brokerNameText.setText(broker.qsName);
        app.mBrokersInfo = broker;
        StringBuilder sb = new StringBuilder();
        sb.append("appicon_");
        sb.append(broker.qsdm);
        int imgId = this.getResources().getIdentifier(sb.toString(), "mipmap",
                activity.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        qsIcon.setImageResource(imgId);
        // A HashSet drops addresses found in both the saved list and the bundled brokers.cfg, but
        // it does not keep their order.
        Set<String> addrLst = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds the keys addr1..addrN that are tried; a missing
            // key ends the loop. For "addr1=x|a,addr2=y|b" there are 2 bars, so addr1 and addr2
            // are read.
            int n = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= n; i++) {
                String p = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(p)) {
                    break;
                }
                // Only entries naming this broker and not marked 期权 (options) are kept, trimmed to
                // the part before the first '|'.
                if (p.contains(broker.qsName) && !p.contains("期权")) {
                    L.i(TAG, "serveraddr:" + p);
                    addrLst.add(p.split("\\|")[0]);
                }
            }
        }
        MIniFile m = new MIniFile();
        m.setData(m.getFromAssets(activity, "brokers.cfg"));
        String addrList = m.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int n = countOccurrences(addrList, "|");
        for (int i = 1; i <= n; i++) {
            String p = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(p)) {
                break;
            }
            if (p.contains(broker.qsName) && !p.contains("期权")) {
                L.i(TAG, "localaddr:" + p);
                addrLst.add(p.split("\\|")[0]);
            }
        }

        List<String> lst = new ArrayList<>(addrLst);
        for (String addr : lst) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(lst, "addr_trade_gp");//保存该券商的交易地址
        tradeAddrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:" + "trade_server" + broker.qsdm + ".ini");
        // The config reset lets getTradeCfg return this broker's file; loadLoginConfig then
        // rebuilds the account and security options from it.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * Opens broker selection; the chosen broker comes back as a BrokersEvent handled by onEvent.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
            }
        }
    };

    /**
     * Runs on the main thread because it updates views; a null broker is ignored, otherwise the
     * broker is applied and saved so setupBrokerView can restore it next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo broker = event.getBrokers();
        if (broker == null) {
            return;
        }
        applyBroker(broker);
        app.spUtils.putInt("brokers_code", broker.qsdm);
        app.spUtils.putString("brokers_name", broker.qsName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 1, so a cancel from either the SMS screen or the
        // account manager closes this screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountEdit.setText(data.getStringExtra("account_gp_zjzh"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 122 is the phone-state permission result; a grant reads the real IMEI and IMSI, a
        // denial uses placeholder texts, and the connection starts in both cases.
        if (requestCode == 122) {                // 读取手机状态权限的申请结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                connectTrade(tradeAddrList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                connectTrade(tradeAddrList);
            }
        }
    }

    /**
     * Marks the entry whose code equals the current security mode, the last match if several do,
     * or position 0 if none does. A choice is saved to auth_code_gp and switches the code field
     * between a plain numeric captcha and a hidden numeric password input.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> authTypes) {
        final SparseArray<KeyValue> authItems = authTypes;
        String[] items = new String[authItems.size()];
        int selected = 0;
        for (int i = 0; i < authItems.size(); i++) {
            if (authItems.get(i).code == safeType) {
                selected = i;
            }
            items[i] = authItems.get(i).label;
        }
        MultifunctionDialog authDialog = new MultifunctionDialog(this);
        authDialog.showChoiceWithSelection(items, selected, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String s, int which) {
                app.spUtils.putInt("auth_code_gp", authItems.get(which).code);
                safeType = authItems.get(which).code;
                if (authItems.get(which).code == 0) {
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
                authCheckButton.setText(s);
            }
        });
        authDialog.show();
    }

    /**
     * Marks the entry whose code equals the current account type; a choice is saved to
     * account_type_gp and updates the label, with code 7 showing the customer-number text.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accTypes) {
        final SparseArray<KeyValue> accItems = accTypes;
        String[] items = new String[accItems.size()];
        int selected = 0;
        for (int i = 0; i < accItems.size(); i++) {
            if (accItems.get(i).code == accountType) {
                selected = i;
            }
            items[i] = accItems.get(i).label;
        }
        MultifunctionDialog accountTypeDialog = new MultifunctionDialog(this);
        accountTypeDialog.showChoiceWithSelection(items, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int which) {
                app.spUtils.putInt("account_type_gp", accItems.get(which).code);
                accountType = accItems.get(which).code;
                if (accItems.get(which).code == 7) {
                    accTypeText.setText("账户类型(客户号)");
                } else {
                    accTypeText.setText("账户类型(资金账号)");
                }
            }
        });

        accountTypeDialog.show();
    }

    /**
     * Reads the account types and security modes from the login section: entries are separated by
     * '|' and fields by ','. An account-type entry "A,5,9" gives label A and code 5, while the
     * same entry as a security mode gives label A and code 9; the remaining field is read but not
     * used.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeString = tradeCfg.ReadString("login", "账号类型", "");
        String authTypeString = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accTypeArray = accountTypeString.split("\\|");
        // A single account type hides the switch arrow, and the click handler also returns early
        // when there is at most one type.
        if (accTypeArray.length <= 1) {                                     // 账户类型只有一项,不显示切换箭头
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accTypes.clear();
        if (accTypeArray.length > 0) {                                  //获取账号类型
            for (int i = 0; i < accTypeArray.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(accTypeArray[i], 1, ',');
                value.code = STD.getValueInt(accTypeArray[i], 2, ',');
                STD.getValueInt(accTypeArray[i], 3, ',');
                accTypes.put(i, value);
            }
        }
        // A saved choice wins over the config; otherwise the first entry is used, which exists
        // because splitting any string yields at least one element.
        int accType = app.spUtils.getInt("account_type_gp", -1);
        if (accType == -1) {
            accType = accTypes.get(0).code;
        }
        if (accType == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金账号)");
        }
        accountType = accType;

        String[] authTypeArray = authTypeString.split("\\|");
        authTypes.clear();
        if (accTypeArray.length > 0) {
            for (int i = 0; i < authTypeArray.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(authTypeArray[i], 1, ',');
                value.code = STD.getValueInt(authTypeArray[i], 3, ',');
                STD.getValueInt(authTypeArray[i], 2, ',');
                authTypes.put(i, value);
            }
        }
        setupAuthCodeUi();
        setupYybSpinner();
    }

    /**
     * One option from the login config: the text shown in the choice dialog and the numeric code
     * that is saved and sent.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Picks the saved security mode, or the first entry's code when none is saved, and shapes the
     * code field to match. With a single option the switch button is hidden for a captcha mode or
     * shows that option's label otherwise; with several, the button shows the label of the
     * matching code.
     */
    private void setupAuthCodeUi() {
        if (authTypes.size() > 0) {
            int authType = app.spUtils.getInt("auth_code_gp", -1);
            if (authType == -1) {
                authType = authTypes.get(0).code;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCheckButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authType) {
                        authCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authType == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // The security mode becomes the saved value when one exists, otherwise the first
            // entry's code.
            safeType = authType;
        }
    }

    /**
     * Branch selection is shown only when the config value is exactly "yes". The branch count
     * comes from DepAccount, and each dep1..depN entry is stored as "name,id" using fields 1 and
     * 3; empty entries stay null. The saved position is then selected.
     */
    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String yybStatus = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(yybStatus, "yes")) {
            businessEnabled = 1;
        } else {
            businessEnabled = -1;
        }
        if (businessEnabled == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            ztCfg = app.getTradZtMIniFile();
            int depAccount = ztCfg.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String Section = "dep" + (i + 1);
                String Value = ztCfg.ReadString("trade_zhongtai", Section, "");
                if (Value.length() > 0) {
                    String depName = STD.getValue(Value, 1, ',');
                    int depId = STD.getValueInt(Value, 3, ',');
                    depItems[i] = depName + "," + depId;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm (value 0) sends a trade base query and completes login; cancel only closes the
     * dialog and leaves the user on this screen.
     */
    private void showEvaluationDialog(String message) {
        final Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", message);
        bundle.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    if ("0".equals(item.value)) {
                        TradeBaseBean mRequest = new TradeBaseBean();
                        mRequest.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        mRequest.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTradeBase(mRequest);
                        }
                        proceedLogin();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Does nothing while the server chooser is up, replaces any error dialog already shown, and
     * lets OK open the server chooser.
     */
    private void showConnectErrorDialog(String mgs) {
        if (addressDialogShown) {
            return;
        }
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = new DialogUtils(this, "提示", mgs, null, true);
            alertDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    alertDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Spinner adapter over the static depItems; rows are recycled through a ViewHolder stored in
     * the view's tag.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depItems == null ? 0 : depItems.length;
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView
                        .findViewById(R.id.tv_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A null entry becomes an empty label; the id part is read only for non-null entries.
            String[] yyb = (depItems[position] == null ? "" : depItems[position]).split(",");
            // Drawing the selected row also records it: the branch string, its position and its id
            // part as app.yybCode, which sendLogin later sends.
            if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
                selectedYyb = depItems[position];
                selectedYybIndex = position;
                app.yybCode = yyb[1];
            }
            viewHolder.textView.setText("" + yyb[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_back:
                setCancelResultIfNeeded();
                finish();
                break;
            // Opens the auto-logout time picker; the chosen minutes are shown, saved under
            // ProgressTimeGP_progress and copied into the app.
            case R.id.layout_logingp_on:                // 弹出自动退出界面
                popupWindow = new LoginPopupWindow(DongFangCaiFuLoginForGPActivity.this, 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(loginPopupLayout,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String s) {
                            minuteText.setText(s + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", s);
                            app.ProgressTimeGP = s;
                        }
                    });
                }
                break;
            // Checks run in order: network, empty account, empty password, then the verification
            // code; the first failure stops the login.
            case R.id.btn_login_trade:                 // 登录
                account = accountEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(this)) {
                    showErrorMessage("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!validateAuthCode()) return;
                // Without the phone-state permission only the permission tip is shown and no
                // connection is started on this path.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    connectTrade(tradeAddrList);
                }
                break;
            case R.id.iv_yyb2:
                yybSpinner.performClick();
                break;
            // Opens the account manager with caller tag 14 and request code 1; a chosen account
            // returns as result 577.
            case R.id.iv_user:
                intent = new Intent(this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            // The switch dialogs open only when there is more than one option to choose from.
            case R.id.bt_check:
                if (authTypes.size() <= 1) return;
                showAuthTypeDialog(authTypes);
                break;
            case R.id.iv_accType:
                if (accTypes.size() <= 1) return;
                showAccountTypeDialog(accTypes);
                break;
            case R.id.tv_clear:
                accountEdit.setText("");
                break;
        }
    }
}
