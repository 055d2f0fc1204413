/*
 * Runs the options-trading login screen. It restores the broker, account-type and security-method
 * settings, checks the typed account, password and optional on-screen image code, then connects to
 * a trade server and sends a login packet that carries device identifiers and the public IP.
 * Replies arrive as Handler messages in onReceiveMessage, where codes 100, 106, 102 and 204 lead
 * to the success, failure and server-choice paths. On success, optional account-hint,
 * risk-assessment and forced password-change dialogs may run before proceedLogin saves the account
 * and routes onward by the from_which_page extra. Broker changes arrive as EventBus events that
 * rebuild the server list and reload the trade configuration.
 */
package com.brisavex.ui.qlmoni.login;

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
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QlMoNiLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    // 登录页面标识
    private int fromPage = -1;
    /**
     * Serializer handed to AccountTool when saved accounts are read and written in saveAccount and
     * saveUserAccount.
     */
    public Gson gson = new Gson();
    public SPUtils spUtils;

    private TextView titleText, backView;//返回
    /**
     * Account actually submitted. onClick resolves it from the masked text in the input, and
     * navigateAfterLogin and saveAccount persist it after success.
     */
    private String qqAccount;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginLayout;
    private TextView progressTimeText;
    private ImageView accountManageIcon;
    private EditText authCodeInput;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private Button authTypeButton;
    private TextView clearView;

    /**
     * 配置文件
     */
    private MIniFile tradeConfig = null;

    /**
     * Read from the LoginAuthCode section. 1 shows the image-code row, and only then does
     * validateAuthCode demand and compare the typed code. The default 0 hides the row.
     */
    private int authCodeMode = -1;

    /**
     * Trade password captured on the login click and read again when message 100/146 arrives. On
     * success it is copied into the account's basic info, which later requests read.
     */
    private String tradePassword;
    /**
     * Command password taken from the auth input at login, or the new password from modfiyPwd.
     * Message 25 copies it into the account info.
     */
    private String commandPassword;
    /**
     * Unmasked account behind the masked text in accountInput. initData and onActivityResult set
     * it.
     */
    private String accountZjzh;

    /**
     * Index to label/code pairs parsed from the 账号类型 entry. Keys run 0..n-1 without gaps, so
     * get(i) in the dialog loops always finds an entry.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();

    /**
     * One parsed configuration entry: the numeric code sent or stored, and the label shown in the
     * choice dialogs.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }

    /**
     * Selected security method. 0 means the locally generated image code, and 4 sends the typed
     * auth input as safePwd. updateAuthCodeView and the method dialog set it. Message 102 forces
     * it to 1 for one broker's retry.
     */
    private int authType;
    /**
     * Selected account-type code sent as the login type. 7 switches the label to the
     * customer-number wording.
     */
    private int accountType;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Last code produced by authCodeGenerator. validateAuthCode compares the typed value against
     * it, and refreshAuthCode replaces it after every failure.
     */
    private String authCodeText;

    // 日志TAG
    private static final String TAG = QlMoNiLoginForQQActivity.class.getSimpleName();
    /**
     * Server addresses used for a normal login click. They are rebuilt from the saved
     * addr_trade_qq list and the selected address in initData and after each broker event.
     */
    private List<String> tradeAddresses;

    protected QlMobileApp mobileApp;

    /**
     * 选择券商布局监听
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                // 跳转券商选择
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };
    private LoginPopupWindow loginPopupWindow;

    @Override
    protected void initView() {
        try {
            // Read first because initData and the navigation methods consult fromPage. A failure
            // is only logged, and the field keeps -1.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Image-code mode comes from the shared ini file, not from the per-broker trade
        // configuration.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);

        // 进度时间
        progressTimeText = (TextView) findViewById(R.id.tv_loginqq_minute);

        accountManageIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);
        // Restores the saved-account counter. saveAccount uses it as the highest QQ_Account slot
        // index to scan.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authTypeButton = (Button) findViewById(R.id.bt_check);

        // The watcher only toggles the clear button with the field's emptiness.
        accountInput.addTextChangedListener(accountTextWatcher);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        // initBroker may call applyBroker, which itself calls loadConfig. In that case the
        // configuration is parsed twice, and the second pass reflects the reset file.
        initBroker();

        loadConfig();

        titleText.setText(R.string.ql_option_trade_login);

        try {
            // Prefers an account passed by the caller. Without one, origin 3 starts empty and
            // every other origin shows the last account that logged in successfully, stored under
            // account_qq by navigateAfterLogin.
            String tempAccount = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(tempAccount)) {
                if (fromPage == 3) {
                    tempAccount = "";
                } else {
                    tempAccount = app.spUtils.getString("account_qq");
                }
            }
            accountZjzh = tempAccount;
            // Only the masked form is displayed. The real value stays in accountZjzh, and the
            // cursor is moved to the end of the masked text.
            accountInput.setText(StringUtils.maskSensitive(accountZjzh));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A duration saved by the popup wins. Otherwise the app's current default is shown, and
        // either way the app field matches the label.
        String temp = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(temp)) {
            progressTimeText.setText(temp + "分钟");
            app.ProgressTimeQQ = temp;
        } else {
            progressTimeText.setText(app.ProgressTimeQQ + "分钟");
        }

        // A fresh code is drawn only when the row is visible, so authCodeText stays unset while
        // the mode is off.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout
                    .setVisibility(View.GONE);
        }

        // Built after initBroker, so a broker restored there has already rewritten addr_trade_qq.
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"),
                        app.spUtils.getString("select_addr_trade_qq"));

    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With SMS binding switched on and no phone stored, the binding screen opens with request
        // code 1. onActivityResult closes this screen if that is cancelled. The layout is set
        // either way.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        mobileApp = QlMobileApp.getInstance();
    }

    public void initBroker() {
        // Broker restore and selection run only when the ini file's login qsdm is 0. Any other
        // value leaves the broker row untouched.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
                // A saved broker code of 0 means none was chosen, so the label prompts for a
                // choice.
                if (app.spUtils.getInt("brokers_code") != 0) {
                    app.mBrokersInfo = new BrokersInfo();
                    app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                    app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                    applyBroker(app.mBrokersInfo);
                } else {
                    brokerNameText.setText("请选择券商");
                }

                // 切换账号
                findViewById(R.id.iv_accType).setOnClickListener(this);

                // 选择券商
                if (app.mBrokersInfo == null || !app.isGpLogin) {
                    findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
                }
            }
    }

    /**
     * 登录
     *
     * @param account
     * @param pwd
     * @param type
     */
    public void login(final String account, final String pwd, final int type) {
        // Looks up the public IP first. If that lookup fails, the device's local address is used,
        // so a login is sent on both paths.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {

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

    private void sendLoginRequest(String account, String pwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        // Builds the login packet from the arguments, the SIM and device identifiers gathered in
        // onClick or onRequestPermissionsResult, app version data and the bound phone number.
        TradeLoginBean para = new TradeLoginBean();
        para.type = type;
        para.att = 6;
        para.market = 0;
        para.account = account;
        para.tradePwd = pwd;
        para.phone = app.spUtils.getString("phone");
        para.ip = ip;
        para.mac = NetUtils.getLocalMacAddress(this);
        para.imei = app.IMEI;
        para.imsi = app.IMSI;
        para.iccid = app.ICCID;
        para.lineNumber = app.LINENUMBER;
        para.version = app.ql_version;
        para.code_yyb = app.yybCode;
        para.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the typed auth input as safePwd. Every other method sends its type
        // code with an empty safePwd, so the local image code never reaches the server.
        if (authType == 4) {
            para.safeType = authType;
            para.safePwd = authCodeInput.getText().toString().trim();
        } else {
            para.safeType = authType;
            para.safePwd = "";
        }
        para.fileVersion = app.fileVersion;
        // The handler is rebound before sending so the reply reaches onReceiveMessage. Without a
        // connection object nothing is sent.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(para);
        }
        // The finished request bean is stored as JSON under qqlogin_info even when no connection
        // object existed to send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(para));
    }

    private void loadConfig() {
        // Created once. applyBroker swaps it for a fresh one before calling back in.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        // Both strings hold entries separated by | with comma-separated fields. An empty string
        // still splits into one empty entry, so acStrings.length is at least 1 and the type
        // selector hides.
        String accountTypeString = tradeConfig.ReadString("login", "账号类型", "");
        String safeTypeString = tradeConfig.ReadString("login", "安全方式", "");
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accountTypeString);
        L.i(TAG, "安全方式:" + safeTypeString);

        String[] acStrings = accountTypeString.split("\\|");
        // With one entry or none, there is nothing to switch, so the selector icon is hidden. It
        // is never made visible again here.
        if (acStrings.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        // Cleared before refilling because applyBroker reruns this method after a broker change,
        // and stale entries would otherwise remain.
        authCodeTypes.clear();
        accountTypes.clear();

        // Account types take the label from field 1 and the code from field 2. The third field is
        // read but not stored.
        if (acStrings.length > 0) {
            for (int i = 0; i < acStrings.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(acStrings[i], 1, ',');
                kv.code = STD.getValueInt(acStrings[i], 2, ',');
                int defaultCode = STD.getValueInt(acStrings[i], 3, ',');
                accountTypes.put(i, kv);

            }
        }

        // A saved account type wins. Otherwise the first parsed entry's code is used, so an empty
        // configuration yields that empty entry's code.
        int localcode = app.spUtils.getInt("account_type_qq", -1);
        if (localcode == -1) {
            localcode = accountTypes.get(0).code;
        }

        // Code 7 labels the field as a customer number, and any other code labels it as a fund
        // account.
        if (localcode == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = localcode;

        // Security methods reuse the array but read the code from field 3, unlike account types,
        // which read it from field 2.
        acStrings = safeTypeString.split("\\|");
        if (acStrings.length > 0) {
            for (int i = 0; i < acStrings.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(acStrings[i], 1, ',');
                kv.code = STD.getValueInt(acStrings[i], 3, ',');
                int defaultCode = STD.getValueInt(acStrings[i], 2, ',');
                authCodeTypes.put(i, kv);
            }
        }
        // Runs last so the method view and authType match the freshly parsed list.
        updateAuthCodeView();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Each case clears the progress dialog on its own path except the connected-ready branch
        // and the 102 retry, where another request follows at once.
        switch (msg.what) {
            case 100:
                // arg2 146 with arg1 0 is taken as the cue to send the login packet. The passwords
                // are read from the inputs at this moment.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    this.tradePassword = passwordInput.getText().toString().trim();
                    this.commandPassword = authCodeInput.getText().toString().trim();
                    login(qqAccount, tradePassword, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
                    info.safeType = authType;
                    info.accountType = accountType;
                    info.PassWord = tradePassword;
                    info.CommandPassWord = commandPassword;

                    // With this flag on, a non-empty account hint is shown before the risk check,
                    // and its button leads to checkRiskInfo. With it off, the risk check is
                    // skipped.
                    if (mobileApp.qqSdxEnable) {
                        String accounthint = mobileApp.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accounthint)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", accounthint);
                            args.putString("dialog_button", getString(R.string.ql_ok));

                            final SDXFragmentDialog dialog = SDXFragmentDialog
                                    .newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(),
                                    "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0
                        && msg.obj instanceof MDBFNew) {
                    showDynamicNotice(mobileApp.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);
                }
                break;
            case 106:
                // Failure clears the login flag. arg1 1 means the connection failed and shows the
                // dialog offering another server, while other values toast any text payload.
                app.isTradeLogin = false;
                dismissProgressDialog();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }

                    refreshAuthCode();
                } else {
                    showErrorDialog("连接交易服务器失败!");
                    refreshAuthCode();
                }

                break;
            case 102:
                // Error text is shown only while suppressErrorTip is off. The image code is
                // refreshed even when nothing is shown.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errorInfo = (String) msg.obj;
                    // For broker 34, a machine-binding error retries the login at once with
                    // security method 1. The progress dialog stays up, and the return skips the
                    // refresh.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34
                            && errorInfo.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authType = 1;
                        login(qqAccount, tradePassword, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure opens the server-choice dialog and returns before the
                    // image code is refreshed.
                    if (errorInfo.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (messageDialog == null || !messageDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }

                refreshAuthCode();
                break;
            case 204:
                dismissProgressDialog();
                // Separates a reachable network with an unreachable server from a device with no
                // network. Only the first offers server choice.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    private void showErrorDialog(String message) {
        // Suppressed while the server picker is open, so a failure during selection does not cover
        // it.
        if (addressSelecting)
            return;

        try {
            // Any visible dialog is closed and replaced, so only one server-failure prompt exists
            // at a time.
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(QlMoNiLoginForQQActivity.this, "提示", message, null, true);
            messageDialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    // Confirming opens the server list, and cancelling only closes the prompt.
                    showAddressChoice();
                    messageDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } catch (Exception err) {
            L.e(TAG + "--->DialogShow:" + err.toString());
        }
    }

    private void showChangePasswordDialog() {
        // Opened when loginType is 1. The confirm button hands the inflated view to modfiyPwd,
        // which reads the three password fields from it.
        View dialogView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String str, int i) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    public void modfiyPwd(View view) {
        // Stops at the first empty field or at a mismatch between the new and confirm values,
        // showing a toast. Nothing is sent in those cases.
        EditText oldPwdInput = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdInput = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdInput = (EditText) view.findViewById(R.id.et_confirmPwd);
        String oldPwd = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Set before the request so message 25 can copy the new value into the account info. The 4
        // is passed as the password type.
        commandPassword = newPwd;
        requestModifyPwd(oldPwd, newPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the SMS binding screen, and cancelling it closes this login screen as
        // well.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {

            accountZjzh = data.getStringExtra("account_qq_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());// 光标置后

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // cancelResult runs first so origins 2 and 9 receive RESULT_CANCELED before the screen
        // closes.
        if (id == R.id.tv_back) {
            cancelResult();
            QlMoNiLoginForQQActivity.this.finish();
        } else if (id == R.id.btn_login_trade) {
            // Order of checks: network, account not empty, masked account resolved, password not
            // empty, image code, phone-state permission. The first failure stops the login.
            String str_user_account = accountInput.getText().toString().trim();
            tradePassword = passwordInput.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(str_user_account)) {
                showToast("输入账户不能为空！");
                return;
            }

            // qqAccount comes from StringUtils.replaceIfMasked with the typed text and
            // accountZjzh, the unmasked value kept behind the masked display.
            qqAccount = StringUtils.replaceIfMasked(str_user_account, accountZjzh);

            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (validateAuthCode()) {
                // Without READ_PHONE_STATE, only a tip is shown. The connection then starts from
                // onRequestPermissionsResult when request code 122 arrives.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance()
                            .showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device and SIM identifiers are gathered now because sendRiskValue's sibling
                    // sendLoginRequest reads them from the app when the login packet is built.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(tradeAddresses);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The popup sets the progress duration in minutes. The chosen value is saved, copied
            // to the app and shown in the label.
            loginPopupWindow = new LoginPopupWindow(QlMoNiLoginForQQActivity.this, 0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginLayout,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String result) {
                        progressTimeText.setText(result + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", result);
                        app.ProgressTimeQQ = result;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            // Opens the account manager with origin marker 13. A picked account returns with
            // result 577.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The type dialog opens only when there is more than one type to choose from. The
            // method button below follows the same rule.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        // applyBroker rewrites addr_trade_qq before tradeAddresses is rebuilt from it, so the next
        // login uses the new broker's servers.
        applyBroker(brokers);
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 122 continues the login here.
        if (requestCode != 122) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app.IMEI = NetUtils.getIMEI(activity);
            app.IMSI = NetUtils.getIMSI(activity);
            app.ICCID = NetUtils.getICCID(activity);
            app.LINENUMBER = NetUtils.getLineNumber(activity);
            connectTrade(tradeAddresses);
        } else {
            // When permission is denied, placeholder identifiers are used and the connection still
            // starts.
            app.IMEI = "NoPermissionGetIMEI";
            app.IMSI = "NoPermissionGetIMSI";
            app.ICCID = "";
            app.LINENUMBER = "";
            connectTrade(tradeAddresses);
        }
    }

    private void applyBroker(BrokersInfo bi) {
        // 设置券商
        brokerNameText.setText(bi.qsName);
        app.mBrokersInfo = bi;
        // The icon resource is named from the broker code; code 34 looks up mipmap appicon_34.
        // getIdentifier returns 0 when none exists, and the default icon is used.
        String tempMan = "appicon_" + bi.qsdm;
        int imgId = getResources().getIdentifier(tempMan, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId != 0) {
            brokerIcon.setImageResource(imgId);
        } else {
            brokerIcon.setImageResource(R.mipmap.login_icon);
        }

        // Addresses from the saved server list and from the bundled brokers.cfg are merged here.
        // The set removes duplicates but does not keep their order.
        HashSet<String> hash = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The count of | characters bounds how many addrN keys are tried. Entries must contain
            // the broker name and not 股票, and only the text before the first | is kept. Scanning
            // stops at the first missing key.
            int mainAddrCount = countOccurrences(serverAddrList, "|");
            for (int index = 1; index <= mainAddrCount; index++) {
                String addr = STD.getPara(serverAddrList, "addr" + index, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                if (addr.contains(bi.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    hash.add(addr.split("\\|")[0]);
                }
            }
        }

        // 读取本地 brokers.cfg 中的地址
        MIniFile miniFile = new MIniFile();
        String addrList;
        String str = (miniFile.getFromAssets(context, "brokers.cfg"));
        miniFile.setData(str);
        addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);

        //从addr_list拿到Addr的数量
        int mainAddrCount = countOccurrences(addrList, "|");
        for (int index = 1; index <= mainAddrCount; index++) {
            String addr = STD.getPara(addrList, "addr" + index, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(bi.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                hash.add(addr.split("\\|")[0]);
            }
        }

        List<String> list = new ArrayList<String>();
        list.addAll(hash);
        for (String s : list) {
            L.i(TAG, "Final addr--->" + s);
        }
        // The merged list replaces addr_trade_qq. onEvent and showAddressChoice read it from
        // there.
        app.spUtils.putArray(list, "addr_trade_qq");

        // The configuration file is reset and re-read, so account and security types reflect the
        // new broker.
        app.resetConfigurationFile();
        tradeConfig = app.getTradeCfg();
        loadConfig();
    }

    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the entry whose code equals authType, falling back to the first row.
        int selection = 0;
        String[] str = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == authType) {
                selection = i;
            }
            str[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(str, selection, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String str, int i) {
                // The choice is saved so updateAuthCodeView restores it next time.
                app.spUtils.putInt("auth_code_qq", items.get(i).code);

                authType = items.get(i).code;
                // Code 0 shows the image and a plain numeric field with a new code. Other methods
                // hide the image, mask the numeric input and clear it.
                if (items.get(i).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }

                authTypeButton.setText(str);
            }
        });
        dialog.show();
    }

    private void cancelResult() {
        // Only origins 2 and 9 set RESULT_CANCELED. Other callers get the default result.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    private void navigateAfterLogin() {
        // The last account is saved before routing so initData can prefill it next time.
        app.spUtils.putString("account_qq", qqAccount);
        saveAccount();

        // Each origin either sets a result code (RESULT_OK, 986 or 985) for the caller or opens
        // the next screen. The callers of this method finish the screen afterwards.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {

            startActivity(new Intent(this, OptionsQueryManageActivity.class)
                    .putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5){
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8){
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6){
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent1 = new Intent(this, TradeActivity.class);
            intent1.putExtra("trade_index", 0);
            startActivity(intent1);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // Origins 19 and 10 reuse this screen's own intent, so its extras are forwarded to the
            // next screen.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if (fromPage == 21) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Shows the clear button only while the account field holds text.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings when the app
        // configuration forbids them.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    //检查风险测评信息
    private void checkRiskInfo() {
        // An empty RiskInfo goes straight to proceedLogin. Otherwise the text is shown, with
        // MutualInfo defining the buttons.
        String riskInfo = mobileApp.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", mobileApp.qqAccountInfo.mBasicInfo.MutualInfo);

            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);

            String forceRiskBJ = mobileApp.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    // 每次点击弹框的按钮都刷新验证码
                    refreshAuthCode();

                    dialog.dismiss();
                    String mutualbj = mobileApp.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Value 0 only reports the choice, and only when MutualBJ is 1; the login does
                    // not continue.
                    if ("0".equals(item.value)) {
                        if ("1".equals(mutualbj)) {
                            sendRiskValue(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        if ("1".equals(mutualbj)) {
                            sendRiskValue(item.value);
                            proceedLogin();
                        } else {
                            proceedLogin();
                        }
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String url = mobileApp.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {//风险测评

                                try {
                                    Intent intent = new Intent(QlMoNiLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 1);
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
                        TradeBaseBean baseInfo = new TradeBaseBean();
                        baseInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
                        baseInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
                        if (mobileApp != null && mobileApp.mTradeqqNet != null) {
                            mobileApp.mTradeqqNet.sendTradeBaseQuery(baseInfo);
                        }
                    }
                }
            });


            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    private void proceedLogin() {
        // loginType 1 forces a password change first, and completion then waits for message 25.
        // Otherwise the login is marked done, routed, timestamped and the screen closes.
        if ("1".equals(mobileApp.qqAccountInfo.mBasicInfo.loginType)) { //是否强制修改密码 1 强制修改密码
            showChangePasswordDialog();
        } else {
            mobileApp.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            QlMoNiLoginForQQActivity.this.finish();
        }
    }

    private int countOccurrences(String str, String key) {
        // Counts matches while moving one character past each hit. For "a|b|c" and "|", the hits
        // at 1 and 3 give 2. An empty string gives 0.
        int count = 0;
        int index;
        index = -2;
        do {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = str.indexOf(key, index);
            if (index != -1) {
                count++;
            }
        } while (index != -1);
        return count;
    }

    private void sendRiskValue(String type) {
        // Reports the chosen suitability value with the credentials stored at login success. The
        // handler is rebound so any reply reaches onReceiveMessage.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = type;
        if (mobileApp != null&&mobileApp.mTradeqqNet!=null) {
            mobileApp.mTradeqqNet.setHandler(mainHandler);
            mobileApp.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * 选择账号类型弹框
     * @param items
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the entry matching accountType. The choice is saved under account_type_qq,
        // and code 7 switches the label as in loadConfig.
        int selection = 0;
        String[] str = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                selection = i;
            }
            str[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(str, selection, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String str, int i) {
                app.spUtils.putInt("account_type_qq", items.get(i).code);
                accountType = items.get(i).code;
                if (items.get(i).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 验证码
     * @return
     */
    private boolean validateAuthCode() {
        //验证码
        if (authType == 0) {//只有 authtype为0（验证码）的时候，才进行验证输入的验证码
            // Checked only when authType is 0 and authCodeMode is 1. Every other combination
            // passes.
            String authCode = authCodeInput.getText().toString().trim();
            if (authCodeMode == 1) {
                if (authCode.length() < 1) {
                    showErrorMessage("请输入验证码!");
                    return false;
                }
                // The comparison is exact and case-sensitive. A wrong code draws a new one, so the
                // next attempt must match the new image.
                if (!authCodeText.equals(authCode)) {
                    showErrorMessage("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 更新验证码view
     */
    private void updateAuthCodeView() {
        // With no parsed methods, nothing changes and authType keeps its value.
        if (authCodeTypes.size() > 0) {

            // A saved method wins; otherwise the first method's code is used.
            int localCode = app.spUtils.getInt("auth_code_qq", -1);
            if (localCode == -1) {
                localCode = authCodeTypes.get(0).code;
            }

            // With one method, code 0 hides the switch button and shows the image. Any other code
            // shows the button with that method's label.
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
                    authCodeInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authTypeButton.setText(authCodeTypes.get(0).label);
                }
            } else {
                // With several methods, the button shows the saved method's label. If the saved
                // code is not in the list, the label is left as it was.
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == localCode) {
                        authTypeButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }

                if (localCode == 0) {
                    authCodeInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            // authType takes the saved or default code even when only one method is listed.
            authType = localCode;
        }
    }

    /** 刷新验证码 */
    private void refreshAuthCode() {
        // Draws a new 4-character code and sets its image as the view background.
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();

        // Debug builds prefill the code when image-code mode is active. Release builds clear the
        // field, so an old code or method password never stays.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeInput.setText(authCodeText);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    //显示风险等级表
    private void showRiskTable() {
        // The single button uses value 5. Pressing it returns to checkRiskInfo so the assessment
        // choice is asked again.
        Bundle args = new Bundle();
        args.putString("dialog_title", "风险等级对照表");
        args.putString("data_url", getString(R.string.feng_xian_url));
        args.putString("dialog_button", "5,确认|");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);

        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    checkRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 保存用户账号
     */
    private void saveAccount() {
        // Scans slots QQ_Account0 to QQ_Account{COUNTQQ} and clears the first one holding the same
        // account. The account is then appended at a new slot. With COUNTQQ 2 and a match in slot
        // 1, slot 1 is cleared, slot 3 is written and 3 is saved.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils,"QQ_Account" + i) != null) {
                String accName = AccountTool.getUser(gson, spUtils,"QQ_Account" + i).accName;
                if (TextUtils.equals(accName, qqAccount)) {
                    AccountTool.clearUser(spUtils,"QQ_Account" + i);
                    break;
                }
            }
        }
        saveUserAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveUserAccount() {
        // The counter goes up before use, so the new entry takes the next slot.
        app.COUNTQQ++;
        Account user = new Account();
        String accname = qqAccount;
        // The saved entry has an empty password. Only the account name and its shareholder account
        // codes from gdzhList are stored.
        String accpwd = "";
        user.accName = accname;
        user.accPwd = accpwd;
        List<AccountInfo.StockHolderInfo> ghlist = app.qqAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo hinfo : ghlist) {
            String gdzhStr = hinfo.gdzh;
            Shares gd = new Shares();
            gd.shaName = gdzhStr;
            user.lst.add(gd);
        }
        AccountTool.saveUser(user, gson, spUtils,"QQ_Account" + app.COUNTQQ);
    }

    /**
     *  保存登录时间
     */
    private void saveLoginTime() {
        // Stores the login moment under login_time_qq as local time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String  str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_qq", "" + str);
    }

    /**
     * True while the server picker is open. showErrorDialog does nothing during that time, and
     * connectTrade or a selection clears it.
     */
    private boolean addressSelecting;

    /**
     * 弹出显示地址列表
     */
    private void showAddressChoice() {

        // Lists the saved broker addresses. Nothing is shown when the list is missing or empty.
        List<String> addrs = app.spUtils.getArray("addr_trade_qq");
        String currentAddr = app.mConnectAddress.qqAddress;

        if (addrs == null || addrs.size() < 1)
            return;

        List<String> addrTypes = new ArrayList<String>();
        int position = 0;
        int i = 0;
        for (String item : addrs) {
            // Field 2 of each |-separated entry is the display label. The entry equal to the
            // current connection address is marked and preselected.
            String addrType = STD.getValue(item, 2, '|');
            if (TextUtils.equals(item, currentAddr)) {
                addrType += " (当前连接服务器)";
                position = i;
            }
            addrTypes.add(addrType);
            i++;
        }

        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addrTypes, position, new SingleChoiceDialog.IOnClickListener() {

            @Override
            public void onSelected(String str, int i) {
                List<String> tempAddr = new ArrayList<String>();
                tempAddr.add(addrs.get(i));
                L.i("address==选择==>" + tempAddr.get(0));

                // Connects with only the chosen address rather than the whole list.
                connectTrade(tempAddr);
                addressSelecting = false;
            }
        });
        dialog.show();
    }

    private DialogUtils messageDialog;

    /**
     * 连接交易服务器
     *
     * @param servers
     */
    private void connectTrade(List<String> servers) {
        // The flag is cleared first so errors from this attempt can show dialogs again.
        addressSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(servers);

        // A null connection after init means no usable address. The spinner is removed and nothing
        // is sent.
        if (app.mTradeqqNet == null) {
            Toast.makeText(QlMoNiLoginForQQActivity.this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }

        // The handler is rebound before connecting. A disconnected client starts keep-alive, and a
        // connected one starts the connection with a fixed string. Message 100/146 then triggers
        // the login.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    private void showDynamicNotice(String info) {
        // Buttons are value 0 to confirm and 1 to cancel. Only confirm reports the assessment and
        // continues the login. Cancel just closes the dialog.
        Bundle args = new Bundle();
        args.putString("dialog_title", "动态测评");
        args.putString("dialog_content", info);
        args.putString("dialog_button", "0,确认|1,取消");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);

        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    if ("0".equals(item.value)) {
                        TradeBaseBean info1 = new TradeBaseBean();
                        info1.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
                        info1.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
                        if (mobileApp != null&&mobileApp.mTradeqqNet!=null) {
                            mobileApp.mTradeqqNet.sendTradeBase1(info1);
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
     * 请求修改密码
     * @param pwd
     * @param newPwd
     * @param i
     */
    private void requestModifyPwd(String pwd, String newPwd,int i) {
        // Sends the change using the account and trade password stored at login success. The
        // password type comes from the caller (4 from modfiyPwd), and success arrives as message
        // 100 with arg1 25.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = i;
        if (app != null&&app.mTradeqqNet!=null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

}
