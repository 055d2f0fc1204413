/*
 * Drives the stock-trading login screen: it loads broker, account-type, security-mode and branch
 * choices from INI configuration and preferences, validates the typed account, password, captcha
 * and privacy box, then connects to a trade server and logs in through app.mTradegpNet. Replies
 * come back through mainHandler into onReceiveMessage, where arg1 of what-100 messages advances
 * the flow: connection ready, login accepted, command password changed, or one step of the risk
 * questionnaire fetch. Fields such as account, tradePwd, commandPwd, safeType and accountType
 * carry state between the click handler and those asynchronous replies, so they must be set before
 * connectTradeServer runs. On success the account is saved, the caller is routed by
 * from_which_page, and the activity finishes.
 */
package com.sellalia.stock.ui.huabao.login;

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

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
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
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票登录框页面
 */
public final class HuaBaoLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HuaBaoLoginForGPActivity.class.getSimpleName();
    private final Gson gson = new Gson();
    private final AuthCode authCodeGenerator = new AuthCode();
    /**
     * Account-type options from the trade config, keyed 0..n-1 in config order; code is the value
     * sent as the login type and text is the label shown in the chooser.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Security-mode options parsed the same way; the chosen code becomes safeType, where 0 selects
     * the locally drawn image code.
     */
    private final SparseArray<KeyValue> authCodeTypes = new SparseArray<>();
    /**
     * Questions of the risk questionnaire, rebuilt by the cmd 36 reply and given answer options by
     * cmd 37 before being passed to RiskCheckActivity.
     */
    private final List<RiskCheckData> riskCheckList = new ArrayList<>();

    /**
     * Static, so the branch list built by initBusinessDept is shared by every instance of this
     * activity and read by myAdapter; an entry stays null when its config line is empty.
     */
    private static String[] depNames = null;
    private MIniFile zhongtaiIni;
    /**
     * Trade server addresses after filterFunctionIds; refreshed whenever a broker is applied and
     * passed to connectTradeServer on login.
     */
    private List<String> addressList;

    /**
     * Captured at login time and reused by the asynchronous replies: account holds the unmasked
     * account, and tradePwd and commandPwd are copied into gpAccountInfo when the server accepts
     * the login.
     */
    private String account;
    private String tradePwd;
    private String commandPwd;

    /**
     * Caller code from the from_which_page extra, -1 when absent; onLoginSuccess picks the next
     * screen or result from it.
     */
    private int fromWhichPage = -1;

    /**
     * True while the server picker is open; showErrorDialog returns early so no error dialog is
     * stacked over the picker.
     */
    private boolean addressDialogShowing;

    private LoginPopupWindow popupWindow;
    private MIniFile tradeCfg = null;
    private String protocolIndex;
    private DialogUtils dialogUtils;
    /**
     * 1 when the trade config requires a branch choice, -1 otherwise; saveBusinessCode persists
     * selectedYybIndex only in the first case.
     */
    private int businessFlag = -1;
    /**
     * Set by myAdapter.getView when it renders the spinner's selected row, not by a selection
     * listener.
     */
    private int selectedYybIndex = -1;
    private String selectedYybText = "";
    /**
     * Read from LoginAuthCode/authcode in iniFile; only the value 1 shows the captcha row and
     * makes checkAuthCode enforce it.
     */
    private int authCodeMode = -1;
    /**
     * Current captcha text generated by refreshAuthCode and compared with the typed value by
     * checkAuthCode.
     */
    private String authCodeValue;
    /**
     * Security mode sent with the login: 0 means the local image code, 4 makes sendTradeLogin send
     * the typed code as safePwd, and a machine-binding refusal for broker code 34 retries with 1.
     */
    private int safeType;
    /**
     * Account type code sent as TradeLoginBean.type; the code 7 switches the label to the
     * customer-number wording.
     */
    private int accountType;
    private QlMobileApp app;
    private myAdapter yybAdapter = null;
    /**
     * Unmasked account behind the masked text shown in etAccount; the login click uses it through
     * replaceIfMasked.
     */
    private String zjzhAccount;

    private SPUtils spUtils;

    private TextView tvTitle;
    private TextView tvBack;

    private ImageView ivBrokerIcon;
    private TextView tvBrokerName;

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvAccountType;

    private RelativeLayout rlAuthCode;
    private EditText etAuthCode;
    private ImageView ivAuthCode;

    private Button btnLogin;
    private Button btnAuthType;

    private LinearLayout layoutLoginOn;
    private TextView tvLoginMinute;

    private RelativeLayout rlYybCode;
    private Spinner spinnerYyb;
    private ImageView ivYybSwitch;
    private ImageView ivUser;
    private TextView tvClear;

    @Override
    protected void initParams() {

    }

    /**
     * When SMS verification is switched on and no phone number is stored, opens AuthCodeActivity
     * for a result first; a cancelled result later finishes this screen in onActivityResult. app
     * is assigned here, and initView and initData read it, so this must run before them.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            String phone = super.app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phone)) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);
        app = QlMobileApp.getInstance();
    }

    /**
     * Finds the views, reads the caller code and captcha mode, restores the saved-account counter
     * into app.COUNTGP and attaches the clear-button watcher; the privacy check box is set up only
     * when ScreenShotUtil reports support for the newer privacy flow.
     */
    @Override
    protected void initView() {
        try {
            // A missing extra leaves -1, which matches none of the routing cases in
            // onLoginSuccess, so a successful login then only saves state and finishes.
            fromWhichPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception ex) {
            L.e(ex.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);

        tvBrokerName = (TextView) findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);

        etAccount = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_pwd);
        tvAccountType = (TextView) findViewById(R.id.tv_type);

        btnLogin = (Button) findViewById(R.id.btn_login_trade);
        layoutLoginOn = (LinearLayout) findViewById(R.id.layout_logingp_on);
        tvLoginMinute = (TextView) findViewById(R.id.tv_logingp_minute);

        spinnerYyb = (Spinner) findViewById(R.id.spinner_yyb);
        TextView tvYyb = (TextView) findViewById(R.id.tv_yyb);
        rlYybCode = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        ivYybSwitch = (ImageView) findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) findViewById(R.id.iv_user);
        etAuthCode = (EditText) findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);
        rlAuthCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);
        // COUNTGP is the highest saved-account slot index; removeSavedAccount scans slots
        // 0..COUNTGP and saveAccount appends the next one.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        btnAuthType = (Button) findViewById(R.id.bt_check);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        etAccount.addTextChangedListener(textWatcher);

        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Order matters: initBrokerView may apply a saved broker and reparse the config,
     * loadTradeConfig then fills the type lists, and only afterwards are the account, captcha and
     * timeout restored.
     */
    @Override
    protected void initData() {
        initBrokerView();
        loadTradeConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);
        try {
            // Account source priority: the account_gp_zjzh extra, else an empty field when coming
            // from caller 3, else the last successful account saved under account_gp.
            String gpAccount = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(gpAccount)) {
                if (fromWhichPage == 3) {
                    gpAccount = "";
                } else {
                    gpAccount = app.spUtils.getString("account_gp");
                }
            }
            zjzhAccount = gpAccount;
            // The field shows a masked form while zjzhAccount keeps the real value; the cursor is
            // then placed after the last character of the masked text.
            etAccount.setText(StringUtils.maskSensitive(gpAccount));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        } catch (Exception ex) {
            L.e(ex.getMessage());
        }

        // The captcha row exists only in mode 1; refreshAuthCode here also sets authCodeValue,
        // which checkAuthCode compares against.
        if (authCodeMode == 1) {
            rlAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlAuthCode.setVisibility(View.GONE);
        }
        // A saved timeout choice overrides app.ProgressTimeGP; e.g. a stored "30" shows "30分钟" and
        // sets ProgressTimeGP to "30".
        String progress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progress)) {
            tvLoginMinute.setText(progress + "分钟");
            app.ProgressTimeGP = progress;
        } else {
            tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
        }

        // Starts from the addresses saved by the last applyBroker, narrowed by the
        // select_addr_trade_gp preference.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }


    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginOn.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYybSwitch.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btnAuthType.setOnClickListener(this);
        tvClear.setOnClickListener(this);

        // Touching the password field goes through ListenerUtil with keyBoardDialog instead of
        // plain focus handling.
        etPassword.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Shows the clear button only while the account field has text; deleting the last character
     * hides it again.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds the command password change from the logged-in account's ZJZH and PassWord plus the
     * entered old and new values; the reply arrives as cmd 25 on mainHandler. gpAccountInfo must
     * already hold the data of a successful login.
     */
    private void changePassword(String tradePwd, String newPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = tradePwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    /**
     * Starts a login attempt: resets the picker flag, shows progress and lets app build
     * mTradegpNet from the given addresses; with no net object the attempt ends with a toast. The
     * handler is attached before any call so replies reach onReceiveMessage; when isConnected
     * reports true the trade handshake starts with a fixed version string, otherwise release() is
     * called.
     */
    private void connectTradeServer(List<String> serverAddrList) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(serverAddrList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(this.mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Handles trade network replies: what 100 carries a success step in arg1, 102 carries failure
     * text, 107 and 205 report connection problems. Each failure branch regenerates the captcha,
     * so a retry needs the new code.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                int cmd = msg.arg1;
                // Connection ready: the password and command code are re-read from the fields,
                // then the login is sent after an IP lookup.
                if (cmd == 0) {
                    tradePwd = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithIp(account, tradePwd, accountType);
                } else if (cmd == 1) {
                    dismissProgressDialog();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // 显示风险
                    if (app.gpSdxEnable) {
                        String hit = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hit)) {
                            Bundle arg = new Bundle();
                            arg.putString("dialog_content", hit);
                            arg.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arg);
                            // The risk info dialog opens only after the hint dialog is confirmed,
                            // so the two never overlap.
                            dialog.setButtonListener((SDXFragmentDialog.MutualInfoItem item) -> {
                                dialog.dismiss();
                                showRiskInfo();
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }


                } else if (cmd == 25) {
                    // Command password change accepted: the new commandPwd is stored and login
                    // completes the same way proceedLogin's normal path does.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (cmd == 36) {
                    // Questionnaire step 1 of 3: riskCheckList is rebuilt from the records with
                    // titles numbered from 1, e.g. the third row becomes "3、" followed by its
                    // title; then the answer options are requested.
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    riskCheckList.clear();
                    int rowCount = mdbf.getRecordCount();
                    for (int i = 0; i < rowCount; i++) {
                        mdbf.seek(i);
                        int questNo = mdbf.getInt(682);
                        String title = mdbf.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskCheckList.add(data);
                    }
                    requestProtocolAnswer(protocolIndex);
                } else if (cmd == 37) {
                    // Step 2: each answer row is appended to the question whose number equals the
                    // value read from column 682; rows with no matching question are dropped. Then
                    // the paper is requested.
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int rowCount = mdbf.getRecordCount();
                    for (int i = 0; i < rowCount; i++) {
                        mdbf.seek(i);
                        String answer = mdbf.getString(687);
                        int queryNo = mdbf.getInt(682);
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(queryNo, riskCheckList);
                        if (data != null) {
                            data.chooseItem.add(answer);
                        }
                    }
                    requestProtocolPaper(protocolIndex);
                } else if (cmd == 39) {
                    // Step 3: RiskCheckActivity opens with the paper title, protocolIndex and the
                    // question list; the cast holds because riskCheckList is an ArrayList, which
                    // is Serializable.
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String paper_title = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paper_title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception ex) {
                        L.e(ex.getMessage());
                    }
                }
                break;
            case 102:
                // Failure text is shown only while suppressErrorTip is off; the captcha is
                // refreshed either way.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String failedCause = (String) msg.obj;
                    int qsdm = iniFile.ReadInt("login", "qsdm", 0);
                    // For broker code 34, a machine-binding refusal is retried at once with
                    // safeType 1 while the progress dialog stays up.
                    if (qsdm == 34 && failedCause.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithIp(account, tradePwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // Connection failures get the dialog that can open the server picker; other
                    // causes are toasted unless an error dialog is already visible.
                    if (failedCause.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 107:
                dismissProgressDialog();
                // arg1 equal to 1 is treated as a connection failure; any other value shows the
                // message text when it is a String.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgressDialog();
                // Separates a server problem from a missing network: only with a network
                // connection is the server-picker dialog offered.
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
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
     * Shows RiskInfo with buttons built from MutualInfo and acts on the pressed item's value
     * according to ForceRiskBJ. Empty or "0": any value except "0" continues login. "1": "0"
     * stops, "1" or "2" continue, "3" or "4" open QQBIniURL. "2": the same choices, but when
     * MutualBJ is "1" the choice is also reported through sendMutualInfo. Without RiskInfo login
     * continues at once.
     */
    private void showRiskInfo() {
        String risk = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(risk)) {
            Bundle arg = new Bundle();
            arg.putString("dialog_content", risk);
            arg.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arg);
            // Read once before the dialog shows; the listener uses this captured value.
            String forceRisk = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener((SDXFragmentDialog.MutualInfoItem item) -> {
                dialog.dismiss();
                if (TextUtils.isEmpty(forceRisk) || "0".equals(forceRisk)) {

                    // A "0" choice leaves the user on this screen with the dialog closed and the
                    // session not marked as logged in.
                    if ("0".equals(item.value)) {
                        return;
                    }
                    proceedLogin();
                }
                if ("1".equals(forceRisk)) {
                    if ("0".equals(item.value)) {
                        return;
                    }

                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        proceedLogin();
                        return;
                    }
                    if ("3".equals(item.value) || "4".equals(item.value)) {
                        String biniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (TextUtils.isEmpty(biniURL)) {
                            return;
                        }
                        // Web links open in a browser; anything else is read as a protocol
                        // reference, e.g. "x,5abc" gives protocolIndex "5", which starts the
                        // questionnaire chain cmd 36, 37, 39.
                        if (biniURL.toLowerCase().startsWith("http") || biniURL.toLowerCase().startsWith("https")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(biniURL));
                            startActivity(intent);
                        } else {
                            protocolIndex = biniURL.split(",")[1].substring(0, 1);
                            L.d(TAG, "mutualInfoClick: " + protocolIndex);
                            requestProtocolQuery(protocolIndex);
                        }
                        return;
                    }

                }
                String mutual = app.gpAccountInfo.mBasicInfo.MutualBJ;
                // In this mode a "0" choice is only reported, and "1" or "2" are reported first
                // when MutualBJ is "1" and then continue login.
                if ("2".equals(forceRisk)) {
                    if ("0".equals(item.value)) {
                        if ("1".equals(mutual)) {
                            sendMutualInfo(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        if ("1".equals(mutual)) {
                            sendMutualInfo(item.value);
                            proceedLogin();
                        } else {
                            proceedLogin();
                        }
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        // Same link or protocol handling as in the "1" branch above.
                        String biniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (TextUtils.isEmpty(biniURL)) {
                            return;
                        }
                        if (biniURL.toLowerCase().startsWith("http") || biniURL.toLowerCase().startsWith("https")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(biniURL));
                            startActivity(intent);
                        } else {
                            protocolIndex = biniURL.split(",")[1].substring(0, 1);
                            L.d(TAG, "mutualInfoClick: " + protocolIndex);
                            requestProtocolQuery(protocolIndex);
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
     * Both AuthCodeActivity and AccountManageActivity use request code 1, so only resultCode
     * decides: RESULT_CANCELED closes this screen, and 577 delivers a chosen account whose raw
     * value is kept in zjzhAccount while the field shows it masked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {

            zjzhAccount = data.getStringExtra("account_gp_zjzh");

            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    /**
     * Local captcha check before connecting. It passes when safeType is not 0 or authCodeMode is
     * not 1; otherwise the input must be non-empty and equal to authCodeValue, and String.equals
     * is exact, so any difference including letter case fails, shows a toast and draws a new code.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String authCode = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (authCode.length() < 1) {
            showToast("请输入验证码!");
            return false;
        }
        if (!authCodeValue.equals(authCode)) {
            showToast("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Generates a new 4-character code, draws it into ivAuthCode and resets the input: debug
     * builds with safeType 0 prefill the field with the code, other builds clear it.
     */
    private void refreshAuthCode() {
        authCodeValue = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCodeValue);
            }
        } else {
            etAuthCode.setText("");
        }
    }


    /**
     * Saved spinner position of the branch, restored by initBusinessDept.
     */
    private int getBusinessCode() {
        return TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code")) ? 0 : app.spUtils.getInt("Busines_Code");
    }

    /**
     * Final step after the risk dialogs: loginType "1" requires changing the command password
     * first, and that change's reply (cmd 25) completes login; any other value completes login
     * now.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {//修改口令
            showCommandPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Parses the login section of the trade config, where 账号类型 and 安全方式 are '|'-separated lists of
     * comma-separated entries; each entry becomes a KeyValue at its list position. The account
     * type comes from account_type_gp, falling back to the first entry's code, and then the
     * security-mode view and branch spinner are rebuilt from the same config.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String sAccontype = tradeCfg.ReadString("login", "账号类型", "");
        String sSecurityMode = tradeCfg.ReadString("login", "安全方式", "");

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // Splitting an empty string yields one empty element, so with no types configured the list
        // still has one entry and the chooser icon is hidden; two '|'-separated entries keep the
        // icon.
        String[] accountSet = sAccontype.split("\\|");
        if (accountSet.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        accountTypes.clear();
        if (accountSet.length > 0) {
            for (int i = 0; i < accountSet.length; i++) {
                KeyValue kv = new KeyValue();
                kv.text = STD.getValue(accountSet[i], 1, ',');
                kv.code = STD.getValueInt(accountSet[i], 2, ',');
                STD.getValueInt(accountSet[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }

        // -1 means nothing stored; e.g. when the first configured entry has code 7, the label
        // switches to the customer-number wording.
        int index = app.spUtils.getInt("account_type_gp", -1);
        if (index == -1) {//本地没存类型，默认第一个类型
            index = accountTypes.get(0).code;
        }
        if (index == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = index;

        // Security entries take their code from STD index 3, whereas account types take it from
        // index 2.
        String[] securitySet = sSecurityMode.split("\\|");
        authCodeTypes.clear();
        if (accountSet.length > 0) {
            for (int i = 0; i < securitySet.length; i++) {
                KeyValue kv = new KeyValue();
                kv.text = STD.getValue(securitySet[i], 1, ',');
                kv.code = STD.getValueInt(securitySet[i], 3, ',');
                STD.getValueInt(securitySet[i], 2, ',');
                authCodeTypes.put(i, kv);
            }
        }
        // initAuthCodeView needs authCodeTypes filled first; initBusinessDept rereads tradeCfg for
        // the branch flag.
        initAuthCodeView();
        initBusinessDept();
    }

    /**
     * Moves the current account to the newest saved slot: slots GP_Account0..GP_Account{COUNTGP}
     * are scanned and the first with the same name is cleared, then saveAccount writes a new slot
     * and the new count is persisted. E.g. COUNTGP 2 scans slots 0 to 2, clears a match, writes
     * slot 3 and stores 3.
     */
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account tempGPAccount = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (tempGPAccount != null && TextUtils.equals(tempGPAccount.accName, account)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    // 根据配置的安全方式初始化验证码输入框
    private void initAuthCodeView() {
        // With no configured modes nothing here runs and safeType keeps its previous value.
        if (authCodeTypes.size() > 0) {
            // A stored choice wins; otherwise the first mode's code is used.
            int type = app.spUtils.getInt("auth_code_gp", -1);
            if (type == -1) {
                type = authCodeTypes.get(0).code;
            }
            // With several modes the button shows the label whose code matches type and can open
            // the chooser; with a single mode the button is hidden only when that mode is the
            // image code.
            if (authCodeTypes.size() != 1) {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == type) {
                        btnAuthType.setText(authCodeTypes.get(i).text);
                        break;
                    }
                }
                if (type == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnAuthType.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnAuthType.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            } else if (authCodeTypes.get(0).code == 0) {
                etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                btnAuthType.setVisibility(View.GONE);
                ivAuthCode.setVisibility(View.VISIBLE);
                etAuthCode.setHint("请输入验证码");
            } else {
                ivAuthCode.setVisibility(View.GONE);
                btnAuthType.setVisibility(View.VISIBLE);
                etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                etAuthCode.setHint("请口令验证码");
                etAuthCode.setText("");
                btnAuthType.setText(authCodeTypes.get(0).text);
            }
            // safeType follows the displayed mode so checkAuthCode and sendTradeLogin agree with
            // what the user sees.
            safeType = type;
        }
    }

    /**
     * Marks the session, saves the account as last used and in the slot list, then routes by
     * fromWhichPage: 2 and 9 return RESULT_OK, 10 returns 988, 5 and 14 open another screen, 20
     * opens the options login or a structure screen, and 18 continues to a policy trade screen
     * only when both accounts share a NAME. Except after a name mismatch, it ends by saving the
     * login time and branch and finishing.
     */
    private void onLoginSuccess() {
        app.isGpLogin = true;
        L.i(TAG, "fromWhere:" + fromWhichPage);
        app.spUtils.putString("account_gp", account);
        removeSavedAccount();
        if (fromWhichPage == 2) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 3) {
            finish();
        } else if (fromWhichPage == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhichPage == 10) {
            setResult(988);
        } else if (fromWhichPage == 9) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhichPage == 18) {
            // A name mismatch undoes the login flag, disconnects, and keeps this screen open.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        } else if (fromWhichPage == 20) {
            // Without an options login the options login screen opens with the same caller code
            // 20.
            if (!app.isTradeLogin) {
                Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                postcard.withInt("from_which_page", 20);
                postcard.navigation();
            } else {
                ARouterUtils.startActivityByPath("/options/activity/ZhdcStructureZuHeActivity", context);
            }
        }
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Only configs that require a branch store the spinner position for the next launch.
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Appends one slot after incrementing COUNTGP, holding the account name, the password and each
     * holder account from gdzhList as a Shares entry; needs a filled gpAccountInfo.
     */
    private void saveAccount() {
        app.COUNTGP++;
        Account temp = new Account();
        String accName = account;
        String accPwd = tradePwd;
        temp.accName = accName;
        temp.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo s : app.gpAccountInfo.gdzhList) {
            String key = s.gdzh;
            Shares temp2 = new Shares();
            temp2.shaName = key;
            temp.lst.add(temp2);
        }
        AccountTool.saveUser(temp, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", "" + date);
    }

    /**
     * When the config asks for a branch, fills depNames from the DepAccount count and the
     * dep1..depN keys of zhongtaiIni, each as name plus "," plus id, and binds the spinner. E.g.
     * DepAccount 2 reads dep1 and dep2; an empty dep2 leaves depNames[1] null, which the adapter
     * draws as an empty row.
     */
    private void initBusinessDept() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            int numDep = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[numDep];
            for (int i = 0; i < numDep; i++) {
                String temDep = zhongtaiIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (temDep.length() > 0) {
                    String depName = STD.getValue(temDep, 1, ',');
                    int depID = STD.getValueInt(temDep, 3, ',');
                    depNames[i] = depName + "," + depID;
                }
            }
            yybAdapter = new myAdapter();
            spinnerYyb.setAdapter(yybAdapter);
            // Restores the saved position; the choice takes effect once myAdapter.getView renders
            // the selected row.
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            rlYybCode.setVisibility(View.GONE);
        }
    }


    /**
     * Lists the saved server addresses, showing STD field 2 of each '|'-separated entry and
     * preselecting the one equal to mConnectAddress.gpAddress. Picking one reconnects using only
     * that address. This reads the unfiltered addr_trade_gp list, not the addressList field.
     */
    private void showAddressChoice() {
        List<String> addressList = app.spUtils.getArray("addr_trade_gp");
        String current = app.mConnectAddress.gpAddress;
        if (addressList == null || addressList.size() < 1) {
            return;
        }
        List<String> addresses = new ArrayList<>();
        int defaultPosition = 0;
        for (int i = 0, size = addressList.size(); i < size; i++) {
            String tmpAddress = addressList.get(i);
            String addr4Ui = STD.getValue(tmpAddress, 2, '|');
            if (TextUtils.equals(tmpAddress, current)) {
                defaultPosition = i;
                addr4Ui += " (当前连接服务器)";
            }
            addresses.add(addr4Ui);
        }
        // Set before the dialog shows so showErrorDialog stays quiet while the picker is open.
        addressDialogShowing = true;
        SingleChoiceDialog singlePickerDialog = new SingleChoiceDialog(this);
        singlePickerDialog.setTitle("选择交易服务器");
        singlePickerDialog.setData(addresses, defaultPosition, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                List<String> addList = new ArrayList<>();
                addList.add(addressList.get(position));
                L.i("address==选择==>" + addList.get(0));
                connectTradeServer(addList);
                addressDialogShowing = false;
            }
        });
        singlePickerDialog.show();
    }

    /**
     * Asks for the old, new and confirmed command password; confirming runs modfiyPwd, and the
     * dialog itself does not complete login.
     */
    private void showCommandPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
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
     * Rejects empty fields or differing new and confirm values with a toast. commandPwd is set
     * before the request so the cmd 25 reply can store it in gpAccountInfo; pwdType 4 is passed
     * unchanged to changePassword.
     */
    private void modfiyPwd(View view) {
        EditText editText1 = (EditText) view.findViewById(R.id.et_pwd);
        EditText editText2 = (EditText) view.findViewById(R.id.et_newPwd);
        EditText editText3 = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = editText1.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = editText2.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmNewPwd = editText3.getText().toString().trim();
        if (TextUtils.isEmpty(confirmNewPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmNewPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        changePassword(pwd, newPwd, 4);
    }


    /**
     * Replaces any visible error dialog with a new one whose OK button opens the server picker;
     * returns without showing anything while the picker is open.
     */
    private void showErrorDialog(String content) {
        if (addressDialogShowing) {
            return;
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", content, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChoice();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Validation order: network, non-empty account, non-empty password, captcha, privacy box;
        // each failure returns before any connection starts.
        if (id == R.id.btn_login_trade) {//登录请求
            String accountNo = etAccount.getText().toString().trim();
            tradePwd = etPassword.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(this)) {
                showToast("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountNo)) {
                showToast("输入账户不能为空！");
                return;
            }

            // The field shows maskSensitive output, so replaceIfMasked is given zjzhAccount to
            // supply the stored account when the masked text was left unchanged.
            account = StringUtils.replaceIfMasked(accountNo, zjzhAccount);
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }

            //验证权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Without phone-state permission only the tip dialog is shown and no connection
                // starts here; onRequestPermissionsResult with request 122 connects whether or not
                // the permission is then granted.
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are read before connecting because sendTradeLogin copies them
                // from app into the login bean.
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTradeServer(addressList);
            }
        } else if (id == R.id.layout_logingp_on) {       //调节登录超时时间
            // The chosen minutes are shown, saved under ProgressTimeGP_progress and put in
            // app.ProgressTimeGP, where initData restores them on the next launch.
            popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String currentPro) {
                        tvLoginMinute.setText(currentPro + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", currentPro);
                        app.ProgressTimeGP = currentPro;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            sendLoginResult();
            finish();
        } else if (id == R.id.iv_yyb2) {
            spinnerYyb.performClick();
        } else if (id == R.id.iv_user) {
            // The account picker returns 577 with account_gp_zjzh, handled in onActivityResult.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // Choosers open only when more than one option is configured.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            // Clearing the field also hides this button through textWatcher.
            etAccount.setText("");
        }
    }

    /**
     * For request 122 the login proceeds either way; a denial sends fixed marker strings for IMEI
     * and IMSI and empty ICCID and line number.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意授权
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTradeServer(addressList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTradeServer(addressList);
            }
        }
    }


    /**
     * Preselects the option whose code equals safeType (position 0 if none matches), persists the
     * chosen code under auth_code_gp, and switches between the image code (code 0, a new code is
     * drawn) and a password-style numeric field.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {//显示安全方式
        int sel = 0;
        final String[] accountTypes = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                sel = i;
            }
            accountTypes[i] = items.get(i).text;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(accountTypes, sel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("auth_code_gp", items.get(position).code);
                safeType = items.get(position).code;
                if (items.get(position).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnAuthType.setText(item);
            }
        });
        dialog.show();
    }

    /**
     * Preselects the option matching accountType, persists the choice under account_type_gp and
     * switches the label for code 7.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {//显示账号类型
        int sel = 0;
        final String[] accountTypes = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                sel = i;
            }
            accountTypes[i] = items.get(i).text;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(accountTypes, sel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("account_type_gp", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the public IP first and falls back to the local address on failure; either way the
     * login request is sent from the callback, not from this method.
     */
    private void loginWithIp(String account, String tradePwd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendTradeLogin(account, tradePwd, accountType, ip);
            }
        });
    }

    /**
     * Builds TradeLoginBean from the arguments, device identifiers and config; e.g. phoneOs is
     * Build.MODEL, a comma and the release string. Only safeType 4 sends the typed security code
     * as safePwd. The handler is set before login so the reply reaches onReceiveMessage, and the
     * bean is then saved as JSON under gplogin_info.
     */
    private void sendTradeLogin(String account, String tradePwd, int accountType, String ip) {
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accountType;
        loginBean.att = 0;
        loginBean.market = 0;
        loginBean.account = account;//账号
        loginBean.tradePwd = tradePwd;//密码
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;
        // app.yybCode is set by myAdapter when it draws the selected branch row.
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginBean);
        }

        app.spUtils.putString("gplogin_info", new Gson().toJson(loginBean));
    }

    /**
     * 注解EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Applies a broker delivered on the main thread and stores its code and name, which
        // initBrokerView reads on the next launch; an event without broker data is ignored.
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        applyBroker(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    /**
     * Shows the broker name and its appicon_<qsdm> mipmap (login_icon if none), then builds the
     * stock server list from the addr_list preference and the brokers.cfg asset. Each source lists
     * addr1..addrN, where N is the count of '|' characters, and scanning stops at the first
     * missing key. Entries that mention the broker name but not 期权 contribute their part before
     * the first '|'; the result is saved, filtered, and the trade config is reloaded.
     */
    private void applyBroker(BrokersInfo mBrokersInfo) {
        tvBrokerName.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;//全局记录选择的券商信息
        //设置券商对应Logo
        String logoStr = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(logoStr, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId + "");
        if (imgId == 0) {//若没有对应券商图标
            imgId = R.mipmap.login_icon;
        }
        ivBrokerIcon.setImageResource(imgId);

        // The set merges both sources, so an address listed in each appears once; list order then
        // follows the set's iteration.
        HashSet<String> addrSet = new HashSet<>();
        //获取服务器提供地址
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            int addOccurrs = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addOccurrs; i++) {
                String add = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(add)) {
                    break;
                }
                if (add.contains(mBrokersInfo.qsName) && !add.contains("期权")) {
                    L.i(TAG, "serveraddr:" + add);
                    addrSet.add(add.split("\\|")[0]);
                }
            }
        }
        MIniFile brokerICfg = new MIniFile();
        brokerICfg.setData(brokerICfg.getFromAssets(context, "brokers.cfg"));
        //读取配置文件中地址
        String addrList = brokerICfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int occurrs = countOccurrences(addrList, "|");
        for (int i = 1; i <= occurrs; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(mBrokersInfo.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> addressList = new ArrayList<>(addrSet);
        for (String add : addressList) {
            L.i(TAG, "Final addr--->" + add);
        }

        app.spUtils.putArray(addressList, "addr_trade_gp");
        this.addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // tradeCfg is reread after resetConfigurationFile instead of reusing the cached object,
        // then reparsed by loadTradeConfig.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();

    }

    /**
     * Broker selection applies only when iniFile's login/qsdm is 0; an absent key reads as -1 and
     * returns. A saved brokers_code rebuilds and applies the broker, otherwise the name prompt is
     * shown. The account row opens the broker chooser only when no broker is set or
     * app.isTradeLogin is false.
     */
    private void initBrokerView() {
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        int brokersCode = app.spUtils.getInt("brokers_code");
        if (brokersCode != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Counts matches by searching again from one past each hit. Example "a|b|c" with "|": the
     * search from 0 finds 1, from 2 finds 3, from 4 finds none, giving 2. The -2 start marker
     * makes the first search begin at index 0.
     */
    private int countOccurrences(String str, String target) {
        int count = 0;
        int fromIdx = -2;
        while (fromIdx != -1) {
            if (fromIdx == -2) {
                fromIdx = -1;
            }
            fromIdx = str.indexOf(target, ++fromIdx);
            if (fromIdx != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts the questionnaire chain by sending the account, password and protocolIndex; its reply
     * is cmd 36. The answer and paper requests below follow the same pattern and reply as cmd 37
     * and 39.
     */
    private void requestProtocolQuery(String proticalIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = proticalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(info);
        }
    }

    private void requestProtocolAnswer(String proticalIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = proticalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(info);
        }
    }

    /**
     * showRiskInfo passes the pressed item's value here, and it is sent as mutualValue rather than
     * as a protocol index.
     */
    private void sendMutualInfo(String proticalIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = proticalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(info);
        }
    }

    private void requestProtocolPaper(String proticalIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = proticalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(info);
        }
    }

    /**
     * One configured option: code is sent or stored, text is the chooser label.
     */
    private static class KeyValue {
        public int code;
        public String text = "";
    }

    /**
     * Caller 2 expects an activity result; other callers learn of the abandoned login through the
     * LoginEvent(0) post.
     */
    private void sendLoginResult() {
        if (fromWhichPage == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    /**
     * FLAG_SECURE is added when the config forbids screenshots, so the window content is excluded
     * from screenshots and non-secure displays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Spinner adapter over the static depNames array, reporting 0 rows while it is null.
     */
    private final class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return depNames == null ? 0 : depNames.length;

        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Besides drawing, records the selection: when the rendered row is the spinner's selected
         * one, its full entry, index and id part go into selectedYybText, selectedYybIndex and
         * app.yybCode. E.g. "Main,12" shows "Main" and sets yybCode to "12". A null entry shows an
         * empty label and is never recorded.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] m = (depNames[position] == null ? "" : depNames[position]).split(",");
            if (position == spinnerYyb.getSelectedItemPosition() && depNames[position] != null) {
                selectedYybText = depNames[position];
                selectedYybIndex = position;
                app.yybCode = m[1];
            }
            holder.label.setText("" + m[0]);

            return convertView;
        }

        /**
         * Holds the label so recycled row views skip findViewById.
         */
        public final class ViewHolder {
            public TextView label;
        }
    }
}
