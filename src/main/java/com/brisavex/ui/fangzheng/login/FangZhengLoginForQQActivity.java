/*
 * Drives the options-trading login screen. It reads the trade configuration and the chosen broker
 * to build account-type and security-method choices and a server address list, then validates the
 * typed account, password and local captcha. It connects through app.mTradeqqNet and sends a login
 * request. Replies arrive on mainHandler in onReceiveMessage, which may finish the login at once,
 * force a command-password change, or show account-hint and risk dialogs that can start a
 * question, answer and paper query chain ending in RiskCheckActivity. On success returnToCaller
 * saves the account record and routes by the from_which_page extra before the activity finishes.
 */
package com.brisavex.ui.fangzheng.login;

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
import com.sellalia.common.net.MDBFNew;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * QQ交易模块：登录页面
 */

public class FangZhengLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FangZhengLoginForQQActivity.class.getSimpleName();
    /**
     * Caller code from the from_which_page extra. It stays -1 when absent, which falls to the
     * branches of returnToCaller and setCancelResult that take no action.
     */
    private int fromPage = -1;
    private TextView titleView, backView, brokerNameView, clearView;
    private ImageView brokerIconView, accountManageButton, authCodeImage;
    private EditText accountInput, passwordInput, authCodeInput;
    private TextView accountTypeView, minuteView;
    private Button loginButton, checkButton;
    private LinearLayout loginQqLayout;
    private RelativeLayout authCodeLayout;
    public Gson gson = new Gson();
    /**
     * accountZjzh holds the unmasked account number behind the masked text shown in accountInput.
     * account and password are captured at the latest login attempt and reused by retries and by
     * the saved account record. commandPassword is copied into CommandPassWord after login.
     */
    private String accountZjzh, authCodeText, account, password, commandPassword;
    /**
     * authMode comes from the LoginAuthCode ini key, and only value 1 shows and checks the local
     * captcha. accountType and safeType hold the codes picked from accountTypes and authTypes.
     * safeType 0 selects the captcha image, and safeType 4 sends the typed code as safePwd.
     */
    private int authMode = -1, accountType, safeType;
    private AuthCode authCodeGenerator = new AuthCode();
    private LoginPopupWindow popupWindow;
    private MIniFile tradeCfg = null;
    /**
     * Position-keyed lists built by loadTradeConfig. Keys run from 0 upward in config order, so
     * the dialogs use get(idx) as positional access.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    public SPUtils prefUtils;
    /**
     * Server addresses handed to connectTradeServer. They are rebuilt in initData and every time
     * showBroker runs.
     */
    private List<String> addressList;
    /**
     * Filled from the question reply, extended with answers from the answer reply, then passed to
     * RiskCheckActivity.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();
    /**
     * First character of the second comma field of QQBIniURL. It is kept so the query, answer and
     * submit requests in the protocol chain all send the same index.
     */
    private String protocolIndex;
    /**
     * True while the server-choice dialog is open. showErrorDialog stays quiet while it is set,
     * and connectTradeServer or a selection clears it.
     */
    private boolean addressDialogShowing;
    /**
     * Error dialog currently on screen. showErrorDialog replaces it, and the 102 branch of
     * onReceiveMessage shows plain error text only while it is not showing.
     */
    private DialogUtils dialog;
    protected QlMobileApp app;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number is stored, the phone-verification screen
        // opens first with request code 1. onActivityResult closes this screen if that request
        // returns RESULT_CANCELED.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_qq);
        // Application singleton used by the rest of the activity, held separately from super.app
        // used above.
        app = QlMobileApp.getInstance();

    }

    @Override
    protected void initView() {
        try {
            // A failure while reading the extra is only logged, and fromPage keeps -1.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteView = (TextView) findViewById(R.id.tv_loginqq_minute);
        titleView = (TextView) findViewById(R.id.tv_title);
        accountManageButton = (ImageView) findViewById(R.id.iv_user);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        prefUtils = SPUtils.getInstance(this);
        // Restores the count of saved account slots so saveAccountLocally scans and appends from
        // the right index.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // The watcher shows the clear button only while the account field has text.
        accountInput.addTextChangedListener(accountWatcher);
        // 设置密码输入框为密文模式
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showTradeEnvironment(R.id.rl_environment, R.id.tv_environment);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            // The agreement checkbox is set up only when this option is supported. The login click
            // reads the same view id through isPrivacyChecked.
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        accountManageButton.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initData() {
        // Broker selection runs first. When a stored broker exists, showBroker already rebuilds
        // the addresses and calls loadTradeConfig; the explicit call below covers the case with no
        // broker.
        initBrokerSelection();
        loadTradeConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            //读取上次登录的交易账号信息
            String accountNumber = getIntent().getStringExtra("account_qq_zjzh"); // 资金账号 String
            // The account comes from the account_qq_zjzh extra first. Failing that, caller 3 gets
            // an empty field and every other caller gets the last saved account_qq. The unmasked
            // value goes to accountZjzh, only the masked form is displayed, and the cursor is
            // placed at the end.
            if (TextUtils.isEmpty(accountNumber)) {
                if (fromPage == 3) {
                    accountNumber = "";
                } else {
                    accountNumber = app.spUtils.getString("account_qq"); // 资金账号 String
                }
            }
            this.accountZjzh = accountNumber;
            accountInput.setText(StringUtils.maskSensitive(accountNumber));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A saved session length takes precedence over app.ProgressTimeQQ and is copied into it,
        // so the value used later matches what the label shows.
        String loginMinute = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(loginMinute)) {
            minuteView.setText(loginMinute + "分钟");
            app.ProgressTimeQQ = loginMinute;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }

        // Only authMode 1 makes the captcha row visible and generates a first code;
        // validateAuthCode skips the comparison for other modes.
        if (authMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        /* 地址列表 */
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * Receives broker picks from the event bus on the main thread. It shows the broker, which
     * rebuilds addresses and trade config, then stores the code and name so initBrokerSelection
     * can restore them on the next launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokers) {
        BrokersInfo broker = brokers.getBrokers();
        // Events that carry no broker are ignored.
        if (broker == null) {
            return;
        }
        showBroker(broker);
        // 存储qsdm
        app.spUtils.putInt("brokers_code", broker.qsdm);
        app.spUtils.putString("brokers_name", broker.qsName);
    }

    /**
     * Label and numeric code of one choice parsed from the trade config.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds FLAG_SECURE so the window cannot be captured in screenshots or recordings when the
        // app config forbids that on password screens.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            // 禁止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Restores an earlier broker pick only when the ini login/qsdm value is 0. A missing key reads
     * as -1, and that or any other fixed code returns early, leaving the broker row as laid out.
     */
    public void initBrokerSelection() {
        int defaultBroker = iniFile.ReadInt("login", "qsdm", -1);
        if (defaultBroker != 0) {
            return;
        }

        // A stored brokers_code of 0 means nothing was picked yet, so the label asks the user to
        // choose a broker.
        int selectedBroker = app.spUtils.getInt("brokers_code");
        if (selectedBroker != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            showBroker(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);

        // Tapping the broker row opens broker selection unless a broker is set and app.isGpLogin
        // is true.
        if (null == app.mBrokersInfo || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Starts the broker picker without requesting a result; broker changes are applied in onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                Intent intent = new Intent(FangZhengLoginForQQActivity.this.context, QLSelectBrokersActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * The four SdxInfo senders share one pattern. Each builds a request from the account number
     * and password stored in app.qqAccountInfo, then sends only when the trade net exists, after
     * pointing its handler at mainHandler so the reply reaches onReceiveMessage. This one reports
     * the button value pressed in the risk dialog.
     */
    private void sendSdxMutualRequest(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * First step of the protocol chain; the reply with arg1 36 carries the questions.
     */
    private void sendProtocolQuery(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    /**
     * Second step, sent once the questions are parsed; the reply with arg1 37 carries the answer
     * options.
     */
    private void sendProtocolAnswer(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Last step, sent once the answers are attached; the reply with arg1 39 carries the paper
     * title.
     */
    private void sendProtocolSubmit(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * Reads the three fields of the command-password dialog view. Values are trimmed first, so
     * whitespace-only input counts as empty. It stops with a toast at the first empty field or
     * when new and confirm differ. Otherwise it keeps the new value in commandPassword and sends a
     * change with type 4, whose reply (arg1 25) finishes the login.
     */
    public void modfiyPwd(final View view) {
        final EditText oldEdit = (EditText) view.findViewById(R.id.et_pwd);
        final EditText newEdit = (EditText) view.findViewById(R.id.et_newPwd);
        final EditText confirmEdit = (EditText) view.findViewById(R.id.et_confirmPwd);
        String oldPwd = oldEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = confirmEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newPwd;
        changePassword(oldPwd, newPwd, 4);
    }

    /* 修改交易密码 */
    private void changePassword(String oldPwd, String newPwd, int type) {
        // The request authenticates with the account and password stored at login and carries the
        // old value, new value and type.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldPwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
    }

    /**
     * 加载交易配置
     */
    private void loadTradeConfig() {
        // The config object is loaded once and reused; showBroker replaces it after a reset so a
        // new broker's file is read.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeCfg = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypeCfg = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypeCfg);
        L.i(TAG, "安全方式:" + safeTypeCfg);
        // Each entry between '|' characters is a comma list: field 1 is the label and field 2 the
        // account type code. Two entries give sp.length 2 and keep the type arrow visible; one
        // entry hides it. String.split returns at least one element even for empty text, so the
        // loop always adds at least one entry.
        String[] sp = accountTypeCfg.split("\\|"); // 账号类型
        if(sp.length <= 1) findViewById(R.id.iv_accType).setVisibility(View.GONE);
        // Both lists are cleared first because this method runs again on every broker change.
        accountTypes.clear();
        authTypes.clear();
        if (sp.length > 0) {
            for (int idx = 0; idx < sp.length; idx++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(sp[idx], 1, ',');
                keyValue.code = STD.getValueInt(sp[idx], 2, ',');// 账号类型代码
                STD.getValueInt(sp[idx], 3, ',');
                accountTypes.put(idx, keyValue);
            }
        }

        // A stored choice takes precedence; otherwise the first entry's code is used. Code 7
        // labels the field as customer number, and any other code as fund account.
        int type = app.spUtils.getInt("account_type_qq", -1);
        if (type == -1) {
            type = accountTypes.get(0).code;
        }
        if (type == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = type;

        // Security entries take their label from field 1 and their code from field 3.
        sp = safeTypeCfg.split("\\|"); // 安全方式
        if (sp.length > 0) {
            for (int idx = 0; idx < sp.length; idx++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(sp[idx], 1, ',');
                keyValue.code = STD.getValueInt(sp[idx], 3, ',');// 安全方式代码
                STD.getValueInt(sp[idx], 2, ',');
                authTypes.put(idx, keyValue);
            }
        }
        // Called here so the security controls follow the list just parsed.
        updateAuthCodeView();
    }

    /**
     * 更新 验证码/口令验证 界面
     */
    private void updateAuthCodeView() {
        // Nothing changes when no security entries exist. With one entry, code 0 shows the captcha
        // image and hides the switch button, and any other code hides the image and shows the
        // button with that entry's label. With several entries, the button stays visible with the
        // label of the entry matching the stored or first code, and that code picks captcha input
        // or masked numeric input. The chosen code ends up in safeType.
        int select;
        if (authTypes.size() > 0) {
            select = app.spUtils.getInt("auth_code_qq", -1);
            if (select == -1) {
                select = authTypes.get(0).code;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) { // 验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int idx = 0; idx < authTypes.size(); idx++) {
                    if (authTypes.get(idx).code == select) {
                        checkButton.setText(authTypes.get(idx).label);
                        break;
                    }
                }
                if (select == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            safeType = select;
        }
    }

    /**
     * 验证码刷新
     */
    private void refreshAuthCode() {
        // Generates a new four-character code and draws it as the image background;
        // validateAuthCode compares the input against authCodeText.
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        // Debug builds prefill the field while captcha mode is active; other builds clear it, so
        // every refresh needs a fresh entry.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCodeText);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * Preselects the entry whose code equals safeType, or index 0 if none match. A choice persists
     * auth_code_qq and updates safeType. Code 0 switches to captcha input with a new image; any
     * other code switches to masked numeric input with the text cleared.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] choiceTypes = new String[items.size()];
        int index = 0;
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).code == safeType) {
                index = idx;
            }
            choiceTypes[idx] = items.get(idx).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(choiceTypes, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                app.spUtils.putInt("auth_code_qq", items.get(position).code);
                safeType = items.get(position).code;
                if (items.get(position).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                checkButton.setText(data);
            }
        });
        dialog.show();
    }

    /**
     * Same pattern for account types. The dialog preselects by accountType, and a choice persists
     * account_type_qq and relabels the field, with code 7 shown as customer number.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] choiceTypes = new String[items.size()];
        int index = 0;
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).code == accountType) {
                index = idx;
            }
            choiceTypes[idx] = items.get(idx).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(choiceTypes, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                app.spUtils.putInt("account_type_qq", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Login checks run in the order network, account, password, captcha, privacy agreement,
        // and stop at the first failure. Only after all pass is the phone-state permission
        // checked.
        int id = v.getId();
        if (id == R.id.btn_login_trade) { // 登录
            String inputAccount = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();

            // 检查网络
            if (!NetUtils.isNetWorkConnected(FangZhengLoginForQQActivity.this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }

            // 验证账号
            if (TextUtils.isEmpty(inputAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field may show masked text. StringUtils.replaceIfMasked gets both the shown text
            // and the unmasked accountZjzh, and its result is the account sent to the server and
            // saved afterwards.
            account = StringUtils.replaceIfMasked(inputAccount, accountZjzh);

            // 验证密码
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            // 验证认证码
            if (!validateAuthCode()) {
                return;
            }

            // 检查隐私政策
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }

            // 检查电话权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                //连接交易网络
                connectTradeServer(addressList);
            }
        } else if (id == R.id.layout_loginqq_on) {
            popupWindow = new LoginPopupWindow(FangZhengLoginForQQActivity.this, 0);
            // 设置窗体显示的效果
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            // 判断是否存在
            if (popupWindow.isShowing()) {
                // 隐藏窗口
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String result) {
                        // The chosen minutes update the label, the ProgressTimeQQ_progress
                        // preference and app.ProgressTimeQQ, so initData shows the same value next
                        // time.
                        minuteView.setText(result + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", result);
                        app.ProgressTimeQQ = result;
                    }
                });
            }
        } else if (id == R.id.tv_back) { // 返回
            // Only callers 2 and 9 get RESULT_CANCELED set explicitly.
            setCancelResult(); // 取消登录
            finish();
        } else if (id == R.id.iv_user) { // 账号管理界面
            // Account management opens with request code 0 and caller code 13; onActivityResult
            // treats result code 577 as a picked account.
            Intent accountManageIntent = new Intent(this, AccountManageActivity.class);
            accountManageIntent.putExtra("from_which_page_account", 13);
            startActivityForResult(accountManageIntent, 0);
        } else if (id == R.id.iv_authCode) {
            // 刷新
            refreshAuthCode();
        } else if (id == R.id.iv_accType) { // 账户类型
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The pickers open only when there is more than one entry to choose from.
            if (accountTypes.size() <= 1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {   // 认证方式
            if (authTypes.size() <= 1)
                return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Only the captcha method (safeType 0) is checked here, and only when authMode is 1. Empty
     * input fails, and a mismatch fails and regenerates the image. Every other method passes this
     * check.
     */
    private boolean validateAuthCode() {
        if (safeType != 0) {
            //非验证码方式不在本地校验
            return true;
        }
        String code = authCodeInput.getText().toString().trim();
        if (authMode == 1) {
            if (code.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            if (!authCodeText.equals(code)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 1 is the phone verification, and cancelling it closes login. Result 577 carries
        // an account: the unmasked value is kept in accountZjzh and the field shows the masked
        // form.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) { // 获取账号
            // 传递过来的账号，并设置为光标在末尾
            accountZjzh = intent.getStringExtra("account_qq_zjzh");
            accountInput.setText(StringUtils.maskSensitive(intent.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    /**
     * 取消登录
     */
    private void setCancelResult() {
        // Other callers get no explicit result.
        switch (fromPage) {
            case 2:
                setResult(RESULT_CANCELED);
                break;
            case 9:
                setResult(RESULT_CANCELED);
                break;
        }
    }

    /**
     * 登录成功后，确定跳转哪个页面
     */
    private void returnToCaller() {
        // Runs after a successful login. It stores the account as the last used one and updates
        // the saved account list, then acts by caller code. Callers 2 and 9 get RESULT_OK, 12 gets
        // 986 and 15 gets 985; several callers get a follow-up screen; caller 3 is finished here.
        // The methods that call this one finish the activity afterwards.
        app.spUtils.putString("account_qq", account); // 保存登录账号
        saveAccountLocally();
        switch (fromPage) {
            case 2:
                setResult(RESULT_OK);
                break;
            case 3:
                finish();
                break;
            case 7: {
                Intent intent = new Intent(this, OptionsQueryManageActivity.class);
                intent.putExtra("query_type", "opt_期权历史成交");
                startActivity(intent);
            }
            break;
            case 5: {
                Intent intent = new Intent(this, LockUnlockActivity.class);
                startActivity(intent);
            }
            break;

            case 8: {
                Intent intent = new Intent(this, ExerciseActivity.class);
                startActivity(intent);
            }
            break;
            case 6: {
                Intent intent = new Intent(this, QQTransferActivity.class);
                startActivity(intent);
            }
            break;

            case 9:
                setResult(RESULT_OK);
                break;

            case 12:
                setResult(986);
                break;
            case 13: {
                Intent intent2 = new Intent(this, TradeActivity.class);
                intent2.putExtra("trade_index", 0);
                startActivity(intent2);
            }
            break;

            case 15: {
                setResult(985);
            }
            break;

            case 19: {
                // Cases 19 and 10 reuse this activity's intent with a new target class, so the
                // caller's extras pass on to the next screen.
                Intent intent = getIntent();
                intent.setClass(this, QLPolicySelectActivity.class);
                startActivity(intent);
            }
            break;

            case 10: {
                Intent intent = getIntent();
                intent.setClass(this, RiseFallActivity.class);
                startActivity(intent);
            }
                break;
            default:
                break;

        }

    }

    private void saveLoginTime() {
        // Stores the login time as local date-time text under login_time_qq.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_qq", "" + str); // 登录时间
    }

    private void showServerAddressDialog() {
        // Each saved address is shown as its field 2 split on '|'. The one equal to
        // app.mConnectAddress.qqAddress is marked as current and preselected, or index 0 if none
        // match. Picking one connects with a list that holds just that address.
        List<String> servers = app.spUtils.getArray("addr_trade_qq");
        String connected = app.mConnectAddress.qqAddress;
        if (servers != null && servers.size() >= 1) {
            List<String> list = new ArrayList<>();
            int current = 0, i = 0;
            for (String s : servers) {
                String address = STD.getValue(s, 2, '|');
                if (TextUtils.equals(s, connected)) {
                    address += " (当前连接服务器)";
                    current = i;
                }
                list.add(address);
                i++;
            }

            addressDialogShowing = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(list, current, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String data, int position) {
                    List<String> address = new ArrayList<>();
                    address.add(servers.get(position));
                    L.i("address==选择==>" + address.get(0));
                    connectTradeServer(address);
                    addressDialogShowing = false;
                }
            });
            dialog.show();
        }
    }

    private void saveAccountLocally() {
        // Scans slots QQ_Account0 through QQ_Account{COUNTQQ} and clears the first whose accName
        // equals the account, so a repeat login does not leave a duplicate. The new record is then
        // appended and the count persisted. Example: COUNTQQ 2 scans slots 0 to 2, the record goes
        // to QQ_Account3, and QQACCOUNTVELUE becomes 3.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, prefUtils, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, prefUtils, "QQ_Account" + i).accName,
                    account)) {
                AccountTool.clearUser(prefUtils, "QQ_Account" + i);
                break;
            }
        }
        saveAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);

    }

    private void saveAccountRecord() {
        // The count is raised before saving, so a first record with COUNTQQ 0 lands in slot 1. The
        // record holds the account, the password, and one Shares entry per holder account in
        // app.qqAccountInfo.gdzhList.
        app.COUNTQQ++;
        Account account = new Account();
        account.accName = this.account;
        account.accPwd = this.password;
        String gdzh;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) {
            gdzh = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, prefUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Dispatches trade-net replies by msg.what. 106 and 204 end the attempt with a connection
     * error and a new captcha, 102 shows the error text, and 100 carries the success steps
     * selected by arg1.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        AccountInfo.BasicInfo basicInfo;
        switch (msg.what) {
            case 106:
                // arg1 1 opens the connection-failure dialog, which offers a server choice. A
                // String in obj is toasted instead. In both cases the login flag is cleared.
                dismissProgressDialog();
                int errValue = msg.arg1;
                if (errValue == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                app.isTradeLogin = false;
                refreshAuthCode();
                break;
            case 102:
                // A String error is shown unless suppressErrorTip is set. The captcha is refreshed
                // in every 102 case except the retry below.
                if (msg.obj instanceof String && !suppressErrorTip) { // 禁止弹框时直接跳过
                    String des = (String) msg.obj;
                    // For broker code 34, this binding error triggers a silent retry with safeType
                    // 1 using the saved account and password. The progress dialog stays up, and
                    // the method returns before the captcha refresh.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && des.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        requestLogin(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure goes through showErrorDialog so the user can pick
                    // another server; other text appears only when no error dialog is showing.
                    if (des.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        break;
                    }
                    else if (null == dialog || !dialog.isShowing()) {
                        //显示网络连接情况
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 0: the connection is ready. The password and the security-code field are
                // read again, and the login request is sent.
                if (msg.arg1 == 0) {
                    password = passwordInput.getText().toString().trim();

                    //口令验证码
                    commandPassword = authCodeInput.getText().toString().trim();

                    requestLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1: login accepted. The chosen methods, password and command password
                    // are copied into the account's basic info, which the later SdxInfo and
                    // password requests use for authentication.
                    dismissProgressDialog();

                    //保存登录信息
                    basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPassword;

                    // When qqSdxEnable is set, any account hint is shown first and its button
                    // leads to showRiskInfoDialog. Without qqSdxEnable the login completes at
                    // once.
                    if (app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        completeLogin();
                    }

                } else if (msg.arg1 == 25) { //认证口令修改成功
                    // arg1 25: the forced command-password change succeeded. The new value is
                    // stored, and the login finishes the same way as the normal path of
                    // completeLogin.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    returnToCaller();
                    saveLoginTime();  // 保存登录的时间
                    finish();
                } else if (msg.arg1 == 36) { // 试题
                    // arg1 36: questions. The list is rebuilt so a repeated chain does not keep
                    // old items. Each record gives a question number from column 682 and a title
                    // numbered from 1 in record order; the third record, for example, gets "3、"
                    // before its text. The answer request follows.
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfData = (MDBFNew) msg.obj;
                    riskCheckList.clear();
                    for (int i = 0, count = mdbfData.getRecordCount(); i < count; i++) {
                        mdbfData.seek(i);
                        int key = mdbfData.getInt(682);// 题号
                        String title = mdbfData.getString(685); // 标题
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = key; // 题号
                        data.orderNum = i + 1; // 顺序列号
                        data.title = data.orderNum + "、" + title; // 题干
                        riskCheckList.add(data);
                    }
                    sendProtocolAnswer(protocolIndex);
                } else if (msg.arg1 == 37) { // 答案
                    // arg1 37: each answer from column 687 is appended to the question whose
                    // number matches column 682, and answers for unknown numbers are dropped. The
                    // submit request follows.
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfData = (MDBFNew) msg.obj;
                    int key;
                    String answer;
                    for (int i = 0, count = mdbfData.getRecordCount(); i < count; i++) {
                        mdbfData.seek(i);
                        answer = mdbfData.getString(687);// 答案值
                        key = mdbfData.getInt(682); // 根据key 作为题号id
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(key, riskCheckList);
                        if (data != null) {
                            data.chooseItem.add(answer);// 添加到对应题号的选项中去
                        }
                    }
                    sendProtocolSubmit(protocolIndex);
                } else if (msg.arg1 == 39) { // 试卷
                    // arg1 39: the paper title, protocolIndex and the collected questions with
                    // their answers go to RiskCheckActivity. Launch errors are only logged.
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfData = (MDBFNew) msg.obj;
                    String title = mdbfData.getString(693); // 试卷说明
                    //开启活动
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("paper_title", title); // 标题
                        mBundle.putString("protical_index", protocolIndex); // Index 带参后续继续发送使用
                        mBundle.putInt("from_where", 1); // whence
                        mBundle.putSerializable("paper_item", (Serializable) riskCheckList); // pass from serializable java list object
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                }
                break;
            case 204:
                // 204: when a network is present the server-choice error dialog is offered;
                // without one, a toast asks the user to check the network.
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                }else{
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;

        }
    }

    /**
     * loginType "1" in the reply forces a command-password change before trading is marked as
     * logged in. Otherwise the flag is set, the caller is handled, the time is saved and the
     * screen closes.
     */
    private void completeLogin() {
        if("1".equals(app.qqAccountInfo.mBasicInfo.loginType)){
            showChangePasswordDialog();
        } else {
            app.isTradeLogin = true;
            returnToCaller();
            saveLoginTime();
            finish();
        }
    }

    /**
     * Counts matches of pattern in text, resuming one character after each hit; -2 marks the first
     * pass so the search starts at 0. Example: "a|b|c" with "|" finds positions 1 and 3, then -1,
     * and returns 2.
     */
    private int countOccurrences(String text, String pattern){
        int count = 0;
        int index = -2;
        do {
            if(index == -1)break;
            int temp = index;
            if(index == -2)temp = -1;
            index = text.indexOf(pattern, ++temp);
            if(index != -1)count++;
        } while (true);
        return count;
    }

    /**
     * Inflates the command-password layout. The dialog's confirm choice hands this view to
     * modfiyPwd, which reads the three fields from it.
     */
    private void showChangePasswordDialog(){
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * 显示risk 风险对话框
     */
    private void showRiskInfoDialog() {
        // Without risk text the login completes directly. Otherwise the dialog buttons come from
        // MutualInfo, and ForceRiskBJ decides what the pressed value does.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            String buttonInfo = app.qqAccountInfo.mBasicInfo.MutualInfo;
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", buttonInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // ForceRiskBJ empty or "0": value "0" stays on the page, and any other value
                    // completes the login.
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) { //普通模式 风险弹框相当于提示
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        }
                        completeLogin();
                    }
                    // ForceRiskBJ "1": "0" stays and "1" or "2" completes the login. "3" or "4"
                    // opens QQBIniURL in a browser when it starts with http, and otherwise starts
                    // the protocol chain.
                    if ("1".equals(forceRiskBJ)) { // 强控风险模式才在此处理
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        }
                        if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            completeLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) { // 跳转初始化,打开链接 / 适当性 协议 特殊处理
                            String sdxUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(sdxUrl)) {
                                if (sdxUrl.toLowerCase().startsWith("http") || sdxUrl.toLowerCase().startsWith("https")) { //打开链接
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(sdxUrl));
                                    startActivity(intent);
                                } else { //适当性 协议
                                    // The index is the first character of the second comma field;
                                    // "p,7x" gives "7".
                                    protocolIndex = sdxUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolQuery(protocolIndex);
                                }
                            }
                        }
                    }
                    /* 互动信息 按钮 特殊处理 */
                    String mutualBJ = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2" acts like "1". When MutualBJ is "1", the pressed value,
                    // including "0", is also reported through sendSdxMutualRequest before any
                    // completion.
                    if ("2".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendSdxMutualRequest(mutualInfoItem.value);
                            }
                            return;
                        }
                        if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendSdxMutualRequest(mutualInfoItem.value);
                                completeLogin();
                            } else {
                                completeLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) { // 跳转初始化,打开链接
                            String sdxUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(sdxUrl)) {
                                if (sdxUrl.toLowerCase().startsWith("http") || sdxUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(sdxUrl));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = sdxUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolQuery(protocolIndex);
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
     * 登录交易服务器
     *
     * @param account  : 资金账号
     * @param password : 密码
     * @param type     : 账号类型
     */

    public void requestLogin(final String account, final String password, final int type) {
        // Asks QueryIPUtil for the public address and falls back to the local address on failure.
        // In both cases the login request is sent from the callback.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ipV) {
                sendLoginRequest(account, password, type, ipV);
            }

            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendLoginRequest(account, password, type, ip);
            }
        });
    }

    /**
     * Builds the login bean from the arguments, the stored phone, the device identifiers saved on
     * app, the version and branch code, and the device model with its OS release. The request is
     * sent only when the trade net exists, but the bean is stored as JSON under qqlogin_info in
     * either case.
     */
    private void sendLoginRequest(final String account, final String password, final int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type; // 账号类型
        bean.att = 6; // op 交易属性
        bean.market = 0;
        bean.account = account; // 资金账号/股东号
        bean.tradePwd = password; // 资金密码
        bean.phone = app.spUtils.getString("phone"); // 电话
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version; // 版本号
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only safeType 4 sends the typed security code; every other method sends an empty
        // safePwd.
        if (safeType == 4) { // 口令验证码独有字段
            bean.safeType = safeType;
            bean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * Shows the broker name and the icon appicon_<qsdm>, falling back to the default icon when no
     * such resource exists. It then gathers this broker's server addresses from the addr_list
     * preference and the bundled brokers.cfg. Entries addr1 to addrN are read, where N is the
     * count of '|' in the list text, stopping at the first empty one. Entries that contain the
     * broker name but not "股票" contribute the text before their first '|'.
     */
    private void showBroker(BrokersInfo broker) {
        String addrList;
        brokerNameView.setText(broker.qsName);
        app.mBrokersInfo = broker;
        String imgName = "appicon_" + broker.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        HashSet<String> ips = new HashSet<>();
        addrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrList)) {
            String value;
            L.i(TAG, "serverAddrList=" + addrList);
            int count = countOccurrences(addrList, "|");
            for (int idx = 1; idx <= count; idx++) {
                value = STD.getPara(addrList, "addr" + idx, '=', ',');
                if (TextUtils.isEmpty(value)) {
                    break;
                }
                // 地址包含券商名且不包含"股票"
                if (value.contains(broker.qsName) && !value.contains("股票")) {
                    L.i(TAG, "serveraddr:" + value);
                    ips.add(value.split("\\|")[0]);
                }
            }
        }
        // The bundled brokers.cfg is read from assets again on every call.
        MIniFile brokerCfg = new MIniFile();
        brokerCfg.setData(brokerCfg.getFromAssets(context, "brokers.cfg"));
        addrList = brokerCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        String value; // current address list addr
        int count = countOccurrences(addrList, "|");
        for (int idx = 1; idx <= count; idx++) {
            value = STD.getPara(addrList, "addr" + idx, '=', ',');
            if (TextUtils.isEmpty(value)) {
                break;
            }
            // 地址包含券商名且不包含"股票"
            if (value.contains(broker.qsName) && !value.contains("股票")) {
                L.i(TAG, "localaddr:" + value);
                ips.add(value.split("\\|")[0]);
            }
        }

        // The HashSet has already dropped duplicates, and the list order follows HashSet
        // iteration, not the order of the sources.
        List<String> finals = new ArrayList<>();
        finals.addAll(ips);

        for (String address : finals) {
            L.i(TAG, "Final addr--->" + address);
        }
        // addressList is recomputed from the saved array the same way as in initData.
        app.spUtils.putArray(finals, "addr_trade_qq");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The config is reset and read again before loadTradeConfig parses account types and
        // security methods for the new broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig(); // 根据选择的证券公司，过滤出不同的账号类型、安全方式、证券服务器
    }

    /**
     * Skipped while the server list is open. Any earlier dialog is closed first so only one error
     * dialog exists, and OK opens the server-choice dialog. Errors while showing are only logged.
     */
    private void showErrorDialog(String e) {
        if (addressDialogShowing)   //当前显示地址列表时更新连接地址失败或连接失败
            return;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(this, "提示", e, null, true);
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showServerAddressDialog();
                    dialog.dismiss();
                }
            });
            dialog.show();

        } catch (Exception e1) {
            L.e(TAG + "--->DialogShow:" + e1.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request 122: identifiers are read when the permission is granted and replaced by fixed
        // placeholders when it is denied. The connection starts in both cases.
        switch (requestCode) {
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    // 权限已被授予
                    //连接交易网络
                    connectTradeServer(addressList);
                } else {
                    // 权限被拒绝了
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(addressList);
                }
            }
        }
    }

    /**
     * Builds the trade net for the given addresses under a progress dialog. When no net results,
     * the user is told there is no address and the dialog closes. Otherwise replies go to
     * mainHandler; a net that is not connected gets startKeepAlive, and a connected one gets
     * startConnection with the fixed argument shown.
     */
    private void connectTradeServer(List<String> addrList) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addrList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }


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
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };
}
