/*
 * Runs a login screen for a trading account. It reads the account-type and security-mode lists
 * from the trade config, restores the last account, broker and session minutes from preferences,
 * checks the form, connects app.mTradeqqNet to a trade address and sends a login request. Every
 * server reply comes back through mainHandler into onReceiveMessage, keyed by msg.what and
 * msg.arg1. A successful login may pass through an account hint, a risk dialog, a protocol
 * question chain or a forced password change before completeLogin saves the account and routes by
 * fromPage. Most state is shared through QlMobileApp fields such as qqAccountInfo, mBrokersInfo
 * and spUtils, and a BrokersEvent rebuilds the address list and config for a newly chosen broker.
 */
package com.brisavex.ui.xibuetf.login;

import android.Manifest;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on most of its own views through onClick. The broker row is the exception and
 * uses brokersClickListener.
 */
public class XiBuEtfLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = XiBuEtfLoginForQQActivity.class.getSimpleName();

    /**
     * Read from the "from_which_page" extra in initView and stays -1 when that read fails. It
     * decides where navigateAfterLogin goes, which result setCancelResult sets, and whether
     * initData leaves the account field blank (value 3).
     */
    private int fromPage = -1;

    private TextView titleView;
    private TextView backView;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout loginLayout;
    private TextView progressTimeView;
    private TextView brokersNameView;
    private LoginPopupWindow popupWindow;
    private ImageView accountManageIcon;
    private EditText authCodeInput;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private Button checkButton;
    private TextView clearView;

    /**
     * Serializer that AccountTool uses together with spUtils to store and read the saved account
     * slots named "QQ_Account" + n.
     */
    public Gson gson = new Gson();
    public SPUtils spUtils;
    /**
     * Loaded lazily by loadAccountConfig and replaced in applyBrokers after
     * app.resetConfigurationFile, so a broker switch always re-reads the new config.
     */
    private MIniFile tradeCfgFile = null;

    /**
     * The last code drawn on authCodeImage by refreshAuthCode. validateAuthCode compares the typed
     * text against it, and the comparison is case-sensitive.
     */
    private String authCode;
    /**
     * Holds the unmasked account, because accountInput only ever shows StringUtils.maskSensitive
     * of it.
     */
    private String zjzhAccount;// 资金账号
    /**
     * Resolved from the field text when the login button is clicked. It is then used for the login
     * request, the duplicate check in saveAccount and the "account_qq" preference.
     */
    private String qqAccount;// 交易账号
    private String password;// 交易密码
    /**
     * Set to the authCodeInput text once the connection reply (arg1 0) arrives, and overwritten by
     * the new password in modfiyPwd so that the arg1 25 branch can store it.
     */
    private String commandPassword;// 指令密码
    /**
     * Code of the chosen entry in accountTypes, taken from the saved "account_type_qq" value or
     * else the first configured entry.
     */
    private int accountType;
    /**
     * Code of the chosen security mode. Code 0 is the image-code mode checked locally in
     * validateAuthCode, and only code 4 sends the typed text as safePwd in sendLoginRequest.
     */
    private int safeType = 0;// 默认验证码验证
    /**
     * Read from LoginAuthCode/authcode in the ini, with 0 when missing. Only value 1 shows the
     * image-code row and turns on the local check.
     */
    private int authCodeMode = -1;
    private ImageView brokersIconView;
    /**
     * Saved addresses filtered against "select_addr_trade_qq". Recomputed in initData and onEvent,
     * and passed to connectTrade by the login click and by the permission result.
     */
    private List<String> tradeAddressList;
    /**
     * True while the server picker is open. Until a server is picked it makes showErrorDialog
     * return silently, so an error popup never stacks over the picker.
     */
    private boolean choosingAddress;// 是否正在选择交易服务器
    private DialogUtils dialogUtils;
    /**
     * 账户类型
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * 安全方式
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * First character of the second comma-separated field of QQBIniURL. It is reused by every
     * protocol request and handed to RiskCheckActivity.
     */
    private String protocalIndex;
    /**
     * Filled with questions on reply arg1 36, gets answer options appended on 37, and is passed
     * whole to RiskCheckActivity on 39.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // 短信开关打开且未保存手机号时先跳转验证页面
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            // Request code 1 is matched in onActivityResult: if the verification page returns
            // result 0, this login page finishes too.
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_qq);
        // initView and the later init methods dereference app, so this assignment has to run
        // before them.
        app = QlMobileApp.getInstance();
    }

    /**
     * The same instance as QlMobileApp.getInstance(); most login and session state lives on it
     * rather than on this activity.
     */
    protected QlMobileApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the password screen out of screenshots and screen recordings when the
        // app config asks for it.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initView() {
        try {
            // If reading the extra throws, the exception is only logged and fromPage keeps its
            // default of -1.
            fromPage = getIntent().getIntExtra("from_which_page", -1);

        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokersNameView = (TextView) findViewById(R.id.tv_qs);
        brokersIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        progressTimeView = (TextView) findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // Restores the number of saved account slots. saveUserAccount raises it before writing
        // each new slot.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);
        // The watcher only toggles the clear button and never changes the text.
        accountInput.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the account field holds at least one
            // character.
            int length = s.length();
            if (length > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Parses the "账号类型" and "安全方式" entries of the login section. Entries are separated by '|' and
     * fields within an entry by ','. Account types take field 1 as the name and field 2 as the
     * code, while security modes take field 1 as the name and field 3 as the code. An empty
     * setting still splits into one empty entry, so each list gets a single entry built from empty
     * text.
     */
    private void loadAccountConfig() {
        if (tradeCfgFile == null) {
            tradeCfgFile = app.getTradeCfg();
        }
        String accountTypeConfig = tradeCfgFile.ReadString("login", "账号类型", "");
        String authCodeConfig = tradeCfgFile.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfgFile.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypeConfig);
        L.i(TAG, "安全方式:" + authCodeConfig);
        String[] accountTypeGroup = accountTypeConfig.split("\\|");
        // With zero or one account type the picker arrow is hidden; onClick also ignores taps on
        // it in that case.
        if (accountTypeGroup.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        // Both arrays are cleared first because this method runs again after every broker switch.
        // put by position only overwrites entries, so a shorter new list would otherwise keep
        // stale trailing ones.
        authTypes.clear();
        accountTypes.clear();
        if (accountTypeGroup.length > 0) {
            for (int i = 0; i < accountTypeGroup.length; i++) {
                KeyValue kv = new KeyValue();
                kv.name = STD.getValue(accountTypeGroup[i], 1, ',');
                kv.code = STD.getValueInt(accountTypeGroup[i], 2, ',');
                STD.getValueInt(accountTypeGroup[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // A saved choice wins over the config. The -1 default falls back to the code of the first
        // configured type.
        int account_type = app.spUtils.getInt("account_type_qq", -1);
        if (account_type == -1) {
            account_type = accountTypes.get(0).code;
        }
        // Code 7 gets the "客户号" (customer number) label and every other code gets the "资金账号" (fund
        // account) label; showAccountTypeDialog applies the same rule.
        if (account_type == 7)
            accountTypeView.setText("账户类型(客户号)");
        else
            accountTypeView.setText("账户类型(资金账号)");
        accountType = account_type;
        String[] safeTypeGroup = authCodeConfig.split("\\|");
        if (accountTypeGroup.length > 0) {
            for (int i = 0; i < safeTypeGroup.length; i++) {
                KeyValue kv = new KeyValue();
                kv.name = STD.getValue(safeTypeGroup[i], 1, ',');
                kv.code = STD.getValueInt(safeTypeGroup[i], 3, ',');
                STD.getValueInt(safeTypeGroup[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        // Has to run after authTypes has been refilled, because it picks the security-mode layout
        // from that array.
        refreshAuthInputMode();
    }

    /**
     * 未配置券商时读取已保存的券商数据
     */
    public void initBrokers() {
        // Does anything only when the ini qsdm is 0, meaning no broker is fixed by config. A saved
        // brokers_code of 0 means none has been chosen yet. Otherwise the saved code and name are
        // rebuilt into app.mBrokersInfo and applied.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") == 0) {
                brokersNameView.setText("请选择券商");
            } else {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokers(app.mBrokersInfo);
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row opens the broker picker only when no broker info exists or isGpLogin
            // is false.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
            }
        }
    }

    /**
     * Scans slots 0..COUNTQQ and clears the first one whose accName equals qqAccount. It then
     * appends a fresh slot and saves the new count. Example: COUNTQQ 2 with a match in QQ_Account1
     * clears that slot, writes QQ_Account3 and stores 3. Cleared slots are not reused.
     */
    private void saveAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, qqAccount)) {
                    AccountTool.clearUser(spUtils, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveUserAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Does nothing when no security mode is configured. With exactly one mode, code 0 shows the
     * code image and hides the mode button, and any other code switches to numeric password entry.
     * With several modes, the button label and the input layout follow the saved mode, or else the
     * first entry.
     */
    private void refreshAuthInputMode() {
        if (authTypes.size() > 0) {
            int safeType = app.spUtils.getInt("auth_code_qq", -1);
            if (safeType == -1) {
                safeType = authTypes.get(0).code;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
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
                    checkButton.setText(authTypes.get(0).name);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == safeType) {
                        checkButton.setText(authTypes.get(i).name);
                        break;
                    }
                }
                if (safeType == 0) {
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
            // Copies the local value into the field, which the local variable shadows inside this
            // method; validateAuthCode and sendLoginRequest read the field.
            this.safeType = safeType;
        }
    }

    /**
     * Lists the saved trade addresses and shows field 2 of each '|'-separated entry as its label.
     * The entry equal to app.mConnectAddress.qqAddress is marked and preselected. If nothing is
     * saved, no picker appears.
     */
    private void showTradeAddressDialog() {
        List<String> addressList = app.spUtils.getArray("addr_trade_qq");
        String selectedAddress = app.mConnectAddress.qqAddress;
        if (addressList == null || addressList.size() < 1) {
            return;
        }
        List<String> items = new ArrayList<>();

        int index = 0;
        int currentIndex = 0;
        for (String address : addressList) {
            String addressDesc = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, selectedAddress)) {
                addressDesc += " (当前连接服务器)";
                currentIndex = index;
            }
            items.add(addressDesc);
            index++;
        }
        // Set before showing the picker so that showErrorDialog stays quiet until the user picks a
        // server.
        choosingAddress = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
        singleChoiceDialog.setTitle("选择交易服务器");

        singleChoiceDialog.setData(items, currentIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                List<String> selectedList = new ArrayList<>();
                // Only the picked address is passed on, so connectTrade tries that one server and
                // no other.
                selectedList.add(addressList.get(position));
                L.i("address==选择==>" + selectedList.get(0));

                connectTrade(selectedList);
                choosingAddress = false;
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * The dialog only collects input; modfiyPwd validates it and sends it when the dialog reports
     * a choice.
     */
    private void showModifyPwdDialog() {
        View inputView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multiDialog = new MultifunctionDialog(this);
        multiDialog.setMessageTitle("修改口令");
        multiDialog.showCustomView(inputView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                modfiyPwd(inputView);
            }
        });
        multiDialog.show();
    }

    /**
     * Checks the current, new and confirm fields in that order; the first empty or mismatched
     * field shows a toast and stops. commandPassword is set before sending so that the success
     * reply (arg1 25) can store the new password. Password type 4 is sent.
     */
    public void modfiyPwd(View view) {
        EditText currentPwdText = (EditText) view.findViewById(R.id.et_pwd);
        EditText pwdText = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdText = (EditText) view.findViewById(R.id.et_confirmPwd);


        String currentPassword = currentPwdText.getText().toString().trim();
        if (TextUtils.isEmpty(currentPassword)) {
            showToast("请输入原密码");
            return;
        }
        String newPasswordStr = pwdText.getText().toString().trim();
        if (TextUtils.isEmpty(newPasswordStr)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPassword = confirmPwdText.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPassword)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPasswordStr, confirmPassword)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newPasswordStr;
        sendModifyPwd(currentPassword, newPasswordStr, 4);
    }

    /**
     * Takes the account and trade password from qqAccountInfo, which the arg1 1 login reply fills,
     * so it is only meaningful after login has succeeded. The reply goes to mainHandler.
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. Result 0 equals RESULT_CANCELED, and it closes
        // this page only for request 1, the SMS verification page.
        switch (resultCode) {
            case 0:
                if (requestCode == 1) {
                    finish();
                }
                break;
            case 577:
                // Result 577 carries an account in "account_qq_zjzh". The raw value is kept in
                // zjzhAccount and the field shows the masked form.
                zjzhAccount = data.getStringExtra("account_qq_zjzh");
                accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
                // Puts the cursor after the last character of the masked text.
                accountInput.setSelection(accountInput.getText().toString().trim().length());
                break;
            default:
                break;
        }
    }

    /**
     * The broker row is not wired here; initBrokers attaches brokersClickListener to it only in
     * the unconfigured-broker case.
     */
    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initBrokers may already call applyBrokers and so loadAccountConfig; the direct call
        // after it makes sure the config is parsed on every start.
        initBrokers();
        loadAccountConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // Account priority: the intent extra first, then an empty field when fromPage is 3,
            // then the saved "account_qq".
            String account = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(account)) {
                if (fromPage == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_qq");
                }
            }
            zjzhAccount = account;
            accountInput.setText(StringUtils.maskSensitive(account));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A saved session length in minutes overrides app.ProgressTimeQQ; otherwise the app's
        // current value is shown.
        String minute = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(minute)) {
            progressTimeView.setText(minute + "分钟");
            app.ProgressTimeQQ = minute;
        } else {
            progressTimeView.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Built after initBrokers, because that may have rewritten "addr_trade_qq" through
        // applyBrokers.
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

    }

    @Override
    protected void initParams() {
    }

    /**
     * Looks up the public IP first. If the lookup fails, the local address from NetUtils is used,
     * and both paths send the same login request.
     */
    public void queryIpAndLogin(String account, String pwd, int accTye) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, pwd, accTye, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, pwd, accTye, ip);
            }
        });
    }

    /**
     * Device identifiers come from app fields that onClick or onRequestPermissionsResult filled
     * just before connecting. The security mode is always sent, but the typed code goes out only
     * for mode 4 and every other mode sends an empty safePwd.
     */
    private void sendLoginRequest(String account, String pwd, int accountType, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;// 手机识别码
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            bean.safeType = safeType;
            String verifyCode = authCodeInput.getText().toString().trim();
            bean.safePwd = verifyCode;
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        // The reply handler is pointed at this activity before login is called, so the result
        // reaches onReceiveMessage.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        // The whole request bean is stored as JSON under "qqlogin_info" even if no network object
        // existed.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * Returns true at once for any mode other than 0. With mode 0 and authCodeMode 1, an empty
     * input or a case-sensitive mismatch with authCode shows an error, and a mismatch also draws a
     * new code.
     */
    private boolean validateAuthCode() {
        if (safeType != 0)
            return true;
        String verifyCode = authCodeInput.getText().toString().trim();
        if (authCodeMode == 1) {
            if (verifyCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }

            if (!authCode.equals(verifyCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Draws a new 4-character code, so every refresh invalidates the code shown before.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator
                .createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds prefill the code in image mode; release builds always clear the input.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade: {
                // Checks run in order: network, account, password, auth code, then the phone-state
                // permission. The first failure stops the click without connecting.
                String account = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(this)) {
                    showErrorMessage("请检查网络是否连接!");
                    break;
                }
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    break;
                }
                // When the field still shows the masked text, StringUtils.replaceIfMasked resolves
                // it to the stored zjzhAccount.
                qqAccount = StringUtils.replaceIfMasked(account, zjzhAccount);
                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    break;
                }
                if (validateAuthCode()) { // 验证码校验

                    // Without READ_PHONE_STATE only a tip is shown; the connection continues from
                    // onRequestPermissionsResult for request code 122.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        L.i(TAG, "READ_PHONE_STATE Permission Denied");
                        PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                    } else {
                        L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                        app.IMEI = NetUtils.getIMEI(context);
                        app.IMSI = NetUtils.getIMSI(context);
                        app.ICCID = NetUtils.getICCID(context);
                        app.LINENUMBER = NetUtils.getLineNumber(context);

                        connectTrade(tradeAddressList);
                    }
                }
                break;
            }
            case R.id.layout_loginqq_on: {
                // Lets the user pick the session length in minutes, which is shown, saved to
                // "ProgressTimeQQ_progress" and copied to app.ProgressTimeQQ.
                popupWindow = new LoginPopupWindow(this, 0);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                        @Override
                        public void onInput(String inputData) {
                            progressTimeView.setText(inputData + "分钟");
                            app.spUtils.putString("ProgressTimeQQ_progress", inputData);
                            app.ProgressTimeQQ = inputData;
                        }
                    });
                }
                break;
            }
            case R.id.tv_back: {
                // Sets a cancel result for the pages that expect one before closing.
                setCancelResult();
                finish();
                break;
            }
            case R.id.iv_user: {
                Intent intent = new Intent(this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 13);
                // Opens account management with request 0; an account returned with result 577 is
                // handled in onActivityResult.
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.iv_authCode: {
                refreshAuthCode();
                break;
            }
            case R.id.iv_accType: {
                L.i(TAG, "点击选择账号类型" + accountTypes.size());
                // With one type or none there is nothing to choose, so the tap is ignored.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);
                break;
            }
            case R.id.bt_check: {
                // Same rule for security modes: the chooser opens only when two or more are
                // configured.
                if (authTypes.size() <= 1)
                    return;
                showAuthTypeDialog(authTypes);
                break;
            }
            case R.id.tv_clear: {
                accountInput.setText("");
                break;
            }
        }
    }

    /**
     * Opens the broker picker. The chosen broker comes back as a BrokersEvent handled in onEvent.
     */
    private View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    startActivity(new Intent(context, QLSelectBrokersActivity.class));
                    break;
            }
        }
    };

    /**
     * 切换券商后更新券商信息
     *
     * @param brokersInfo
     */
    private void applyBrokers(BrokersInfo brokersInfo) {
        // Updates the name and the "appicon_" + qsdm icon, falling back to login_icon when no such
        // resource exists. It then collects every address entry from the saved "addr_list" and
        // from assets brokers.cfg that contains the broker name and not "股票". The part before the
        // first '|' of each entry is kept, and a HashSet removes duplicates. The result becomes
        // "addr_trade_qq", and the config is reset and parsed again.
        brokersNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;// 修改允许环境的券商信息
        String iconName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(iconName, "mipmap",
                context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokersIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        HashSet<String> set = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            // The number of '|' characters sets how many keys addr1..addrN are tried. Example:
            // three '|' characters try addr1, addr2 and addr3, and the loop stops early at the
            // first missing key.
            int length = countOccurrences(serverAddrList, "|");
            L.i(TAG, "serverAddrList=" + serverAddrList);
            for (int i = 1; i <= length; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr"
                        + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }
                if (serverAddr.contains(brokersInfo.qsName) && !serverAddr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + serverAddr);
                    set.add(serverAddr.split("\\|")[0]);
                }
            }
        }

        MIniFile localBrokerCfg = new MIniFile();
        // The bundled asset list is merged with the saved one, so a broker keeps its built-in
        // addresses even when the saved list lacks them.
        localBrokerCfg.setData(localBrokerCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = localBrokerCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int length = countOccurrences(addrList, "|");
        for (int i = 1; i <= length; i++) {// 交易服务器地址的序号  从1开始
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                set.add(addr.split("\\|")[0]);
            }
        }
        List<String> list = new ArrayList<>();
        list.addAll(set);
        for (String add : list) {
            L.i(TAG, "Final addr--->" + add);
        }
        // The set gives no order guarantee, so the stored address order can differ from both
        // sources.
        app.spUtils.putArray(list, "addr_trade_qq");
        app.resetConfigurationFile();
        tradeCfgFile = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * Clears choosingAddress, shows progress and rebuilds the trade network from the given list. A
     * null network means no usable address and ends with a toast. If not connected, startKeepAlive
     * is called; if already connected, startConnection is called with a fixed tag. Both replies
     * reach onReceiveMessage through mainHandler.
     */
    private void connectTrade(List<String> addressList) {
        choosingAddress = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList);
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

    @Override
    public void onReceiveMessage(Message msg) {
        // Branches on msg.what and then msg.arg1. Branch 100 carries the success steps of the
        // login flow, 106 and 204 connection failures, and 102 server error text.
        switch (msg.what) {
            case 100: {
                // Connection reply: takes the current password and auth input again and starts the
                // IP lookup and login request.
                if (msg.arg1 == 0) {
                    password = passwordInput.getText().toString().trim();
                    commandPassword = authCodeInput.getText().toString().trim();
                    queryIpAndLogin(qqAccount, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = password;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    if (app.qqSdxEnable) {
                        final String AccountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(AccountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", AccountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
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
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    riskCheckList.clear();
                    // Builds the question list. orderNum is 1-based and prefixes the title; for
                    // example, row 0 with text T becomes orderNum 1 and title "1、T".
                    int rownum = mdbf.getRecordCount();
                    for (int i = 0; i < rownum; i++) {
                        mdbf.seek(i);
                        int questNo = mdbf.getInt(682);//题号
                        String title = mdbf.getString(685);//内容
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = questNo;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.title = riskCheckData.orderNum + "、" + title;//内容
                        riskCheckList.add(riskCheckData);
                    }
                    // Asks for the answer options of the same protocol index as soon as the
                    // questions are stored.
                    sendProtocolQuery(protocalIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int rownum = mdbf.getRecordCount();
                    for (int i = 0; i < rownum; i++) {
                        mdbf.seek(i);
                        String content = mdbf.getString(687);
                        int questNo = mdbf.getInt(682);
                        // Each answer row is attached to the question with the same questNo; rows
                        // with no matching question are dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskCheckList);
                        if (data != null) {
                            data.chooseItem.add(content);
                        }
                    }
                    // Only after all answers are attached does the paper request go out; its reply
                    // opens the quiz page.
                    sendProtocolConfirm(protocalIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String paperTitle = mdbf.getString(693);
                    //跳转到答题页面
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocalIndex);
                        bundle.putInt("from_where", 1);
                        // The list is passed as Serializable, so its current contents go to the
                        // quiz page.
                        bundle.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
            break;
            case 106: {
                // Connection failure: the login flag is cleared. arg1 1 shows the server-failure
                // dialog and any other arg1 shows the message text when it is a String.
                app.isTradeLogin = false;
                dismissProgressDialog();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String)
                        showToast((String) msg.obj);
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
            }
            break;
            case 102: {
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errMsg = (String) msg.obj;
                    // When the ini qsdm is 34 and the error says the account is bound to a
                    // machine, the mode is switched to 1 and login is retried. The progress dialog
                    // stays up and no new auth code is drawn.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && errMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        // 自动变更安全方式后重新登录
                        safeType = 1;
                        queryIpAndLogin(qqAccount, password, accountType);
                        return;
                    } else {
                        dismissProgressDialog();
                        // A server-connection error gets the dialog that offers the server picker.
                        // Other text shows only if no error dialog is already open.
                        if (errMsg.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        } else if (dialogUtils == null || !dialogUtils.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                // A new image code is drawn after each failure, so a failed attempt never reuses
                // the old code.
                refreshAuthCode();
            }
            break;
            case 204:
                dismissProgressDialog();
                // Network loss gets a toast; with the network up, the failure is blamed on the
                // server and the picker dialog is offered.
                if (NetUtils.isNetWorkConnected(context)) {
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
     * Does nothing while the server picker is open. Any open dialog is closed and replaced, and OK
     * opens the server picker so the user can retry with another address.
     */
    private void showErrorDialog(String msg) {
        if (choosingAddress) {
            return;
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", msg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showTradeAddressDialog();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * An empty RiskInfo completes login at once; otherwise the button labels come from MutualInfo.
     * The choice is read against ForceRiskBJ. Empty or "0": choice "0" stays and any other choice
     * completes. "1": "0" stays, "1"/"2" complete, and "3"/"4" open QQBIniURL. "2" behaves the
     * same, but when MutualBJ is "1" the choice is also sent with sendMutualValue, and choice "0"
     * only sends it. Choices or flags not listed do nothing.
     */
    private void showRiskInfo() {
        final String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (TextUtils.isEmpty(riskInfo)) {
            completeLogin();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else {
                            completeLogin();
                        }
                    }
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            //登录交易
                            completeLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                // A URL starting with http opens in a browser view. Any other
                                // value is read as comma-separated text, and protocalIndex is the
                                // first character of its second field; for example "x,7ab" gives
                                // "7", which starts the protocol question chain.
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {//Web协议浏览器打开
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] strings = url.split(",");
                                    protocalIndex = strings[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocalIndex);
                                    sendProtocolCheck(protocalIndex);
                                }
                            }
                            return;
                        }
                    }
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(mutualInfoItem.value);
                                completeLogin();
                            } else {
                                completeLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {//Web协议浏览器打开
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] strings = url.split(",");
                                    protocalIndex = strings[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocalIndex);
                                    sendProtocolCheck(protocalIndex);
                                }
                            }
                            return;
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        }
    }

    /**
     * Sends the user's choice from the risk dialog with the logged-in account and trade password.
     */
    private void sendMutualValue(String mutualValue) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(info);
        }
    }

    /**
     * Starts the protocol chain; the handler's arg1 36 branch then calls sendProtocolQuery.
     */
    private void sendProtocolCheck(String protocalIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(info);
        }
    }

    /**
     * Second step of the chain; the arg1 37 branch then calls sendProtocolConfirm.
     */
    private void sendProtocolQuery(String index) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = index;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(info);
        }
    }

    /**
     * Last step of the chain; the arg1 39 branch then opens RiskCheckActivity with the collected
     * questions.
     */
    private void sendProtocolConfirm(String index) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = index;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(info);
        }
    }

    /**
     * 登录完成
     */
    private void completeLogin() {
        // loginType "1" forces a password change first. The login flag, routing and closing then
        // wait for the arg1 25 reply.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            // 修改口令
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            // 跳转前置页面
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // Stores the local login time as "yyyy-MM-dd HH:mm:ss" under "login_time_qq".
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = format.format(date);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    /**
     * 登录成功跳转
     */
    private void navigateAfterLogin() {
        // Saves the account before routing. Pages 2 and 9 get RESULT_OK, 12 gets 986 and 15 gets
        // 985. Pages 10 and 19 reuse the incoming intent and its extras for the next screen. Page
        // 20 opens this login again when isGpLogin is false, and otherwise
        // ZhdcStructureZuHeActivity. Any other value only saves. Both callers finish this page
        // afterwards.
        app.spUtils.putString("account_qq", qqAccount);
        saveAccount();
        if (fromPage == 2) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this,
                    OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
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
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if (fromPage == 20) {
            if (!app.isGpLogin) {
                Intent intent = new Intent(this, XiBuEtfLoginForQQActivity.class);
                intent.putExtra("from_which_page", 20);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, ZhdcStructureZuHeActivity.class));
            }
        }
    }

    private void saveUserAccount() {
        // 增加存在的User
        app.COUNTQQ++;
        Account account = new Account();
        String accName = qqAccount, accPwd = password;
        account.accName = accName;
        account.accPwd = accPwd;
        // Every shareholder account from the login reply is stored with the saved account as a
        // Shares entry.
        for (AccountInfo.StockHolderInfo gdzhInfo : app.qqAccountInfo.gdzhList) {
            String stockAccount = gdzhInfo.gdzh;
            Shares sha = new Shares();
            sha.shaName = stockAccount;
            account.lst.add(sha);
        }

        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    private AuthCode authCodeGenerator = new AuthCode();

    /**
     * Preselects the entry whose code equals safeType, or entry 0 when none matches. A choice
     * saves "auth_code_qq" and updates safeType and the input layout; code 0 also draws a fresh
     * image code.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        int currentAuthType = 0;
        final String[] titles = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == this.safeType) {
                currentAuthType = i;
            }
            titles[i] = items.get(i).name;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(titles, currentAuthType, new MultifunctionDialog.IOnClickListener() {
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
     * Preselects the entry matching accountType, or entry 0. A choice saves "account_type_qq" and
     * relabels the field with the same code-7 rule as loadAccountConfig.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        int currentAuthType = 0;
        final String[] titles = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == this.accountType) {
                currentAuthType = i;
            }
            titles[i] = items.get(i).name;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);

        dialog.showChoiceWithSelection(titles, currentAuthType, new MultifunctionDialog.IOnClickListener() {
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

    /**
     * Only pages 2 and 9 get RESULT_CANCELED; other callers get whatever result was set before.
     */
    private void setCancelResult() {
        if (fromPage == 2) {
            setResult(Activity.RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * One parsed config entry: the display name and the numeric code sent or saved.
     */
    private class KeyValue {
        public String name = "";
        public int code;
    }

    /**
     * Counts matches by calling indexOf again from one past the last match; the -2 sentinel makes
     * the first search start at 0. Example: "a|b|c" with "|" finds index 1, then 3, then -1, and
     * returns 2.
     */
    private int countOccurrences(String src, String find) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = src.indexOf(find, index + 1);
            if (index != -1)
                count++;
        }
        return count;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both outcomes connect. A grant reads the real identifiers; a denial fills IMEI and
            // IMSI with fixed marker text and leaves ICCID and the line number empty.
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);

                    connectTrade(tradeAddressList);
                } else {
                    //权限被拒绝
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(tradeAddressList);
                }
                return;
            }

        }
    }

    /**
     * 切换券商
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {

        // Delivered on the main thread; an event without a broker is ignored.
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null)
            return;
        applyBrokers(mBrokersInfo);
        // Recomputed after applyBrokers, because that call has just rewritten "addr_trade_qq".
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The broker code and name are saved so that initBrokers can restore this broker on the
        // next start.
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

}
