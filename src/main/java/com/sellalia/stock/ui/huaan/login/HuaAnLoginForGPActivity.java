/*
 * Drives the stock-trading login screen: it loads the broker's server addresses and login options
 * from config files, checks the typed account, password and captcha, then connects and sends a
 * login request through the app's stock trade connection. Replies come back as handler messages in
 * onReceiveMessage, which either reports errors or, on success, walks an optional chain of
 * account-hint and risk dialogs, an optional risk questionnaire and a forced command-password
 * change before loginFinish. Broker, account type, security mode, branch office, saved accounts
 * and session length are kept in the app's SPUtils store and in fields on QlMobileApp shared with
 * other screens.
 */
package com.sellalia.stock.ui.huaan.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.sellalia.common.net.MDBFNew;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易登录界面
 */
public final class HuaAnLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * While true, showErrorDialog does nothing, so a connection error cannot stack another dialog
     * over the server chooser; showAddressDialog sets it and connectTrade or a selection clears
     * it.
     */
    private boolean addrDialogShowing;//标识服务器地址选择对话框
    private LoginPopupWindow popupWindow;
    private TextView tvTitle;
    private DialogUtils dialogUtils;
    private TextView tvBack;
    private TextView tvBrokerName;
    /**
     * Real (unmasked) account sent in the login request, resolved from the masked text in the
     * field.
     */
    private String accountName;//登录账号
    private String tradePwd;//交易密码
    private Gson gson = new Gson();
    private TextView tvAccType;
    /**
     * Code of the selected account type from the config; 7 shows the customer-number label,
     * anything else the fund-account label.
     */
    private int accountType;//用户类型
    /**
     * Code of the selected security mode: 0 means the local image captcha, 4 sends the typed text
     * as safePwd, and the 102 handler can switch it to 1 for a retry.
     */
    private int safeType;//安全方式
    /**
     * Static, so it is shared by every instance of this screen; each entry is "name,code" or null
     * when the config line for that index was empty.
     */
    private static String[] depItems = null;
    private String yybText = "";
    /**
     * 1 when the trade config asks for a branch office, -1 otherwise; it gates the spinner row and
     * saveBusinessCode.
     */
    private int needBusinessSet = -1;//是否需要配置营业部
    /**
     * Position of the selected branch office, written by the adapter's getView and persisted by
     * saveBusinessCode.
     */
    private int yybIndex = -1;//营业部选中位置
    private SPUtils spStore;//全局临时存储器,SP
    private QlMobileApp app;
    private ImageView ivBrokerIcon;
    private TextView tvLoginMinute;
    private ImageView ivYyb;
    private RelativeLayout rlYybCode;
    private Spinner spinnerYyb;
    private LinearLayout layoutLoginOn;
    private EditText etPassword;
    private EditText etAccount;
    private myAdapter adapter = null;
    private MIniFile zhongtaiIni;
    private ImageView ivUser;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private RelativeLayout rlLoginAuthCode;
    /**
     * Captcha text currently drawn in ivAuthCode; checkAuthCode compares input against it exactly.
     */
    private String authCode;
    /**
     * Command password sent or changed; it is copied into the account info after a successful
     * login or password change.
     */
    private String commandPwd;
    /**
     * 1 turns on the image captcha row; read from the "LoginAuthCode" ini key in initView.
     */
    private int authCodeMode = -1;
    /**
     * Unmasked account that the field shows in masked form; used to resolve the masked text back
     * on login.
     */
    private String zjzhAccount;
    private Button btnCheck;
    private final AuthCode authCodeGen = new AuthCode();
    /**
     * Broker trade config loaded lazily from the app; applyBroker replaces it after switching
     * brokers.
     */
    private MIniFile tradeCfg = null;
    private Button btnLogin;
    private static final String TAG = HuaAnLoginForGPActivity.class.getSimpleName();
    /**
     * Server addresses handed to connectTrade for a normal login; rebuilt in initData and after
     * each broker change.
     */
    private List<String> addrList;
    private TextView tvClear;
    /**
     * One-character protocol index parsed from QQBIniURL and reused by every request in the risk
     * questionnaire chain.
     */
    private String protocolIndex;
    /**
     * Account types parsed from the trade config, keyed by position from 0, so index order matches
     * the dialog list.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Questions built from the 36 reply and filled with options from the 37 reply before being
     * passed to RiskCheckActivity.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Value of the "from_which_page" extra; it decides what loginFinish and notifyLoginCancel
     * report back and where the user goes.
     */
    private int fromWhere = -1;//进入登录界面的来源

    /**
     * Shows the clear button only while the account field holds text, so clearing the field also
     * hides it.
     */
    private final TextWatcher clearBtnWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);//显示清除TextView
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * FLAG_SECURE keeps the window out of screenshots and non-secure displays while the config
     * forbids capture on password screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Runs on the main thread when a broker is picked elsewhere; it applies the broker and stores
     * its code and name so initBrokerInfo can restore it on the next visit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        // An event without broker info leaves the screen and stored broker unchanged.
        if (mBrokersInfo == null) return;
        applyBroker(mBrokersInfo);

        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    /**
     * 应用选择后的券商配置
     */
    private void applyBroker(BrokersInfo mBrokersInfo) {
        // Merges the broker's trade addresses from the stored server list and the bundled
        // brokers.cfg, saves them, then reloads the broker's trade config and refreshes all login
        // options that depend on it.
        tvBrokerName.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;

        String imgName = "appicon_" + mBrokersInfo.qsdm;
        // Looks up a mipmap named after the broker code; getIdentifier returns 0 when none exists,
        // so the generic login icon is used instead.
        int imgId = getResources().getIdentifier(imgName, "mipmap", activity.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // A set, so an address present in both sources is kept once; HashSet order is not
        // preserved, so saved order can differ from config order.
        Set<String> addrSet = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");

        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // 处理返回的地址列表
            int count = countOccurrences(serverAddrList, "|");
            // Reads entries addr1..addrN where N is the count of "|" in the whole string, e.g.
            // three "|" means at most three keys; the loop stops at the first missing key.
            for (int i = 1; i <= count; i++) {
                String sTemp = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(sTemp)) break;
                // Keeps only entries naming this broker and not marked as options (期权); only the
                // part before the first "|" is stored.
                if (sTemp.contains(mBrokersInfo.qsName) && !sTemp.contains("期权")) {
                    L.i(TAG, "serveraddr:" + sTemp);
                    addrSet.add(sTemp.split("\\|")[0]);
                }
            }
        }

        MIniFile config = new MIniFile();
        config.setData(config.getFromAssets(activity, "brokers.cfg"));
        String ini_addr = config.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + ini_addr);
        // 处理配置文件
        int count = countOccurrences(ini_addr, "|");
        for (int i = 1; i <= count; i++) {
            String sTemp = STD.getPara(ini_addr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(sTemp)) break;
            if (sTemp.contains(mBrokersInfo.qsName) && !sTemp.contains("期权")) {
                L.i(TAG, "localaddr:" + sTemp);
                addrSet.add(sTemp.split("\\|")[0]);
            }
        }

        List<String> addrList = new ArrayList<>(addrSet);
        for (String item : addrList) {
            L.i(TAG, "Final addr--->" + item);
        }
        // Addresses are saved first so that getArray returns them for filtering against the stored
        // selection and for showAddressDialog.
        app.spUtils.putArray(addrList, "addr_trade_gp");
        this.addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // The trade config is reset before being read back, so tradeCfg and loadTradeConfig see
        // the new broker's file.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Fills the screen from stored state; it reads fromWhere and authCodeMode, so initView must
     * have run first.
     */
    @Override
    protected void initData() {
        initBrokerInfo();
        loadTradeConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);
        try {
            String accZjzh = getIntent().getStringExtra("account_gp_zjzh");
            // The intent extra wins; otherwise the last logged-in account is used, except that
            // fromWhere 3 starts with an empty field.
            if (TextUtils.isEmpty(accZjzh)) {
                accZjzh = fromWhere == 3 ? "" : app.spUtils.getString("account_gp");
            }
            // The real account is kept here while the field shows only the masked form, and the
            // cursor is put at the end of the text.
            zjzhAccount = accZjzh;
            etAccount.setText(StringUtils.maskSensitive(accZjzh));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Mode 1 shows the captcha row and draws a first code; any other value hides it.
        if (authCodeMode == 1) {
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthCode.setVisibility(View.GONE);
        }

        // A stored session length in minutes overrides the app default and is copied into it;
        // otherwise the app's current value is shown.
        String ProgressTimeGP = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(ProgressTimeGP)) {
            tvLoginMinute.setText(ProgressTimeGP + "分钟");
            app.ProgressTimeGP = ProgressTimeGP;
        } else {
            tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
        }

        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * Binds views and reads the launch source and captcha mode that initData and the click
     * handlers use.
     */
    @Override
    protected void initView() {
        try {
            fromWhere = getIntent().getIntExtra("from_which_page", -1);//来源判断
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A missing key reads as 0, which keeps the captcha row hidden.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBrokerName = (TextView) findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        etAccount = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_pwd);
        tvAccType = (TextView) findViewById(R.id.tv_type);
        btnLogin = (Button) findViewById(R.id.btn_login_trade);
        layoutLoginOn = (LinearLayout) findViewById(R.id.layout_logingp_on);
        tvLoginMinute = (TextView) findViewById(R.id.tv_logingp_minute);
        spinnerYyb = (Spinner) findViewById(R.id.spinner_yyb);
        TextView tvYyb = (TextView) findViewById(R.id.tv_yyb);
        rlYybCode = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        ivYyb = (ImageView) findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) findViewById(R.id.iv_user);
        etAuthCode = (EditText) findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);
        rlLoginAuthCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) findViewById(R.id.tv_clear);

        spStore = SPUtils.getInstance(this);
        // Restores the saved-account counter that saveAccount uses to name new "GP_Account" slots.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        btnCheck = (Button) findViewById(R.id.bt_check);
        etAccount.addTextChangedListener(clearBtnWatcher);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
    }

    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginOn.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);

        // Password touches go through keyBoardDialog from the base class instead of the normal
        // input.
        etPassword.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Before the layout is set, an enabled SMS switch with no stored phone opens AuthCodeActivity
     * for a result; a cancel there finishes this screen via onActivityResult.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                this.startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);
        // app is assigned here, so this must run before initView and initData, which both read it.
        app = QlMobileApp.getInstance();

    }

    @Override
    protected void initParams() {

    }

    /**
     * Restores the broker only when the ini "qsdm" value is 0; a missing key reads as -1 and skips
     * the whole method.
     */
    private void initBrokerInfo() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) return;

        // A stored non-zero broker code rebuilds BrokersInfo from the stored code and name and
        // applies it; otherwise the header asks the user to pick a broker.
        if (this.app.spUtils.getInt("brokers_code") != 0) {
            this.app.mBrokersInfo = new BrokersInfo();
            this.app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
            this.app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
            applyBroker(this.app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // Broker picking is offered only while no broker is set or no trade login is active.
        if (this.app.mBrokersInfo == null || !this.app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(onBrokerClick);
        }
    }

    /**
     * Opens the broker picker through the router; the choice comes back as a BrokersEvent to
     * onEvent.
     */
    private final View.OnClickListener onBrokerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
            }
        }
    };

    /**
     * Parses the account-type and security-mode lists from the "login" section, each as
     * "|"-separated entries of comma-separated fields, then rebuilds the captcha and branch-office
     * views.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String accountTypeConfig = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeConfig = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        String[] array = accountTypeConfig.split("\\|");
        // With one entry or none there is nothing to switch, so the type chooser icon is hidden;
        // split on an empty string still yields one empty entry.
        if (array.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (array.length > 0) {
            // Each entry gives its label from field 1 and its code from field 2, stored under its
            // list position.
            for (int index = 0; index < array.length; index++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(array[index], 1, ',');
                keyValue.code = STD.getValueInt(array[index], 2, ',');
                STD.getValueInt(array[index], 3, ',');
                accountTypes.put(index, keyValue);
            }
        }

        // A stored choice of -1 means none was saved, so the first configured type is used; split
        // always returns at least one element, so index 0 exists.
        int currentAccountType = app.spUtils.getInt("account_type_gp", -1);
        if (currentAccountType == -1) {
            currentAccountType = accountTypes.get(0).code;
        }
        if (currentAccountType == 7) {
            tvAccType.setText("账户类型(客户号)");
        } else {
            tvAccType.setText("账户类型(资金账号)");
        }
        accountType = currentAccountType;

        array = authCodeConfig.split("\\|");
        authTypes.clear();
        if (array.length > 0) {
            // Security modes take the label from field 1 but the code from field 3, unlike account
            // types.
            for (int index = 0; index < array.length; index++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(array[index], 1, ',');
                keyValue.code = STD.getValueInt(array[index], 3, ',');
                STD.getValueInt(array[index], 2, ',');
                authTypes.put(index, keyValue);
            }
        }

        setupAuthCodeView();
        setupBusinessSpinner();
    }

    /**
     * 本地存储用户账号
     */
    private void saveAccount() {
        app.COUNTGP = app.COUNTGP + 1;
        Account acc = new Account();
        acc.accName = accountName;
        acc.accPwd = tradePwd;
        for (AccountInfo.StockHolderInfo holder : app.gpAccountInfo.gdzhList) {
            String shares = holder.gdzh;
            Shares temp = new Shares();
            temp.shaName = shares;
            acc.lst.add(temp);
        }
        AccountTool.saveUser(acc, gson, spStore, "GP_Account" + app.COUNTGP);
    }

    /**
     * Clears the first saved slot from 0 to COUNTGP whose account name equals the current one,
     * then saves the account as a new slot and persists the counter, so a repeat login moves the
     * account to the newest slot instead of duplicating it.
     */
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spStore, "GP_Account" + i) != null && TextUtils.equals(AccountTool.getUser(gson, spStore, "GP_Account" + i).accName, accountName)) {
                AccountTool.clearUser(spStore, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Chooses between the image captcha (code 0) and a password-style command input for the stored
     * or first security mode, and records that mode in safeType; with no configured modes nothing
     * changes.
     */
    private void setupAuthCodeView() {
        if (authTypes.size() > 0) {
            int currentAuthType = app.spUtils.getInt("auth_code_gp", -1);
            if (currentAuthType == -1) {
                currentAuthType = authTypes.get(0).code;
            }
            // With a single mode the chooser button is hidden for captcha mode, or shows the mode
            // name for other modes.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnCheck.setText(authTypes.get(0).label);
                }
            } else {
                // With several modes the button shows the label of the mode matching
                // currentAuthType and stays visible so the user can switch.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == currentAuthType) {
                        btnCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (currentAuthType == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            // safeType is only updated when at least one mode is configured.
            safeType = currentAuthType;
        }
    }

    /**
     * 配置营业部选择
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            needBusinessSet = 1;
        } else {
            needBusinessSet = -1;
        }
        if (needBusinessSet == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            // depCount sizes the array; key "depN" maps to index N-1 and an empty entry leaves a
            // null slot.
            int depCount = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[depCount];
            for (int i = 0; i < depCount; i++) {
                String key = "dep" + (i + 1);
                String dep = zhongtaiIni.ReadString("trade_zhongtai", key, "");
                if (dep.length() > 0) {
                    // Each item keeps the name from field 1 and the code from field 3 as
                    // "name,code", which the adapter splits again.
                    String name = STD.getValue(dep, 1, ',');
                    int code = STD.getValueInt(dep, 3, ',');
                    depItems[i] = name + "," + code;
                }
            }
            adapter = new myAdapter();
            spinnerYyb.setAdapter(adapter);
            // Restores the saved selection index; it must be in range of depItems for the spinner
            // to accept it.
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            rlYybCode.setVisibility(View.GONE);
        }
    }

    /**
     * 保存业务代码
     */
    private void saveBusinessCode() {
        // Only a screen that shows the branch-office spinner stores the index.
        if (needBusinessSet == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    /**
     * Returns the stored "Busines_Code" int as the spinner's starting index; concatenating an int
     * with "" never gives an empty string, so the stored value is what is returned.
     */
    private int getBusinessCode() {
        int selectCode = 0;
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            selectCode = app.spUtils.getInt("Busines_Code");
        } else {
            selectCode = 0;
        }
        return selectCode;
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", date + "");
    }

    /**
     * Both started activities use request code 1, so results are told apart by result code: any
     * cancel finishes this screen and 0x241 carries an account picked in account management.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 0x241) {
            // The picked account is kept unmasked in zjzhAccount and shown masked, with the cursor
            // at the end.
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    /**
     * 登录营业部选择Spinner适配器
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No branch list yet gives an empty spinner.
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ql_spinner_yyb_item, parent, false);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] yybCode;
            // A null entry is drawn as an empty label; "name,code" splits into the name and the
            // code.
            yybCode = (depItems[position] == null ? "" : depItems[position]).split(",");
            // Only a non-null selected row sets the branch state, so yybCode[1] is read only from
            // a "name,code" entry.
            if (position == spinnerYyb.getSelectedItemPosition() && depItems[position] != null) {
                yybText = depItems[position];
                yybIndex = position;
                app.yybCode = yybCode[1];
            }
            holder.textView.setText("" + yybCode[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }

    }

    /**
     * A caller that opened this screen for a result (fromWhere 2) gets RESULT_CANCELED; any other
     * caller is told by a LoginEvent with 0 on the event bus.
     */
    private void notifyLoginCancel() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Login checks run in order: network, empty account, empty password, captcha, phone-state
        // permission; the first failure shows a message and stops.
        if (i == R.id.btn_login_trade) {
            String name = etAccount.getText().toString().trim();
            tradePwd = etPassword.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(name)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Turns masked text back into the real account held in zjzhAccount before it is used
            // for the request.
            accountName = StringUtils.replaceIfMasked(name, zjzhAccount);
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode()) return;

            // Without READ_PHONE_STATE only a permission tip is shown; the connection starts later
            // in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, true);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are stored on the app before connecting so sendTradeLogin can
                // put them in the request.
                this.app.IMEI = NetUtils.getIMEI(context);
                this.app.IMSI = NetUtils.getIMSI(context);
                this.app.ICCID = NetUtils.getICCID(context);
                this.app.LINENUMBER = NetUtils.getLineNumber(context);
                connectTrade(addrList);
            }
        } else if (i == R.id.layout_logingp_on) {
            // A popup for the session length; the chosen minutes are shown, stored under
            // "ProgressTimeGP_progress" and copied to app.ProgressTimeGP.
            popupWindow = new LoginPopupWindow(this, 1);
            //设置弹窗的开关动画
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                boolean showing = popupWindow.isShowing();
                //得到当前是否弹开
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String result) {
                        tvLoginMinute.setText(result + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", result);
                        app.ProgressTimeGP = result;
                    }
                });
            }
        } else if (i == R.id.tv_back) {
            notifyLoginCancel();
            finish();
        } else if (i == R.id.iv_yyb2) {
            spinnerYyb.performClick();
        } else if (i == R.id.iv_user) {
            // Opens account management for a result; a chosen account returns with result code
            // 0x241.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            this.startActivityForResult(intent, 1);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // Choosers open only when there is more than one option to pick from.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (i == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (i == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    /**
     * Dispatches trade connection replies by msg.what; for what 100, msg.arg1 picks the step, and
     * every error path ends by drawing a new captcha.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // arg1 0 reads the current password and command input and sends the login request,
                // looking up the public IP first.
                if (msg.arg1 == 0) {
                    tradePwd = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithRealIp(accountName, tradePwd, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 stores the chosen security mode, account type and passwords on the
                    // shared account info; then, if the SDX feature is on, shows any account hint
                    // before the risk info, otherwise proceeds directly.
                    dismissProgressDialog();
                    // 保存安全模式和账号类型
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", accountHint);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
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
                    // arg1 25 means the command password change went through: the new one is
                    // stored and login completes as in loginFinish, with the time and branch saved
                    // again before finishing.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    loginFinish();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // arg1 36 rebuilds the question list from the record set, numbering titles
                    // from 1 in record order, then sends the next questionnaire request with the
                    // same protocol index.
                    riskQuestions.clear();
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    int recordCount = dbf.getRecordCount();

                    for (int i = 0; i < recordCount; i++) {
                        dbf.seek(i);
                        int questNo = dbf.getInt(682);//问题序号
                        String title = dbf.getString(685);//标题
                        int questType = dbf.getInt(683);

                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.questType = questType;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    sendRiskPaperRequest(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    int recordCount = dbf.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        dbf.seek(i);
                        String itemlabel = dbf.getString(687);//选择项的标签
                        int questNo = dbf.getInt(682);//问题序号
                        // arg1 37 attaches each option label to the question with the same number;
                        // options for unknown numbers are dropped.
                        RiskCheckData questData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (questData != null) {
                            questData.chooseItem.add(itemlabel);
                        }
                    }
                    sendRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    // arg1 39 opens RiskCheckActivity with the paper title, protocol index and
                    // collected questions; riskQuestions is an ArrayList, so the Serializable cast
                    // holds.
                    String paperTitle = dbf.getString(693);//试卷标题
                    try {
                        Intent intentStart = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intentStart.putExtras(bundle);
                        startActivity(intentStart);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 107:
                // what 107 is a failed login: the login flag is cleared and arg1 1 shows the
                // connection error dialog, otherwise a String payload is toasted.
                this.app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Object objError = msg.obj;
                    if (objError instanceof String) {
                        showToast((String) objError);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                Object objFail = msg.obj;
                if (objFail instanceof String) {
                    if (!suppressErrorTip) {
                        String resultInfo = (String) objFail;
                        // For broker ini code 34, a machine-binding message switches to security
                        // mode 1 and resends the login at once, leaving the progress dialog up and
                        // skipping the captcha refresh.
                        if (iniFile.ReadInt("login", "qsdm", 0) == 34 && resultInfo.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginWithRealIp(accountName, tradePwd, accountType);
                            return;
                        }
                        dismissProgressDialog();
                        // A connection-failure text opens the dialog that can lead to the server
                        // chooser; other text is shown only if no error dialog is already up.
                        if (resultInfo.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        } else if (dialogUtils == null || !dialogUtils.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                // what 205 shows the server error dialog when the network is up, and a network
                // toast when it is down.
                dismissProgressDialog();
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
     * Sends the login with the public IP from QueryIPUtil, falling back to the local address when
     * the lookup fails.
     */
    private void loginWithRealIp(String account, String tradePwd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String refresh) {
                sendTradeLogin(account, tradePwd, accountType, refresh);
            }
        });
    }

    /**
     * Builds the login request from the form, device identifiers, version, branch code and config
     * version, sends it on the stock trade connection, and stores the request as JSON under
     * "gplogin_info".
     */
    private void sendTradeLogin(String account, String tradePwd, int accountType, String ip) {
        final TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = this.app.IMEI;
        bean.imsi = this.app.IMSI;
        bean.iccid = this.app.ICCID;
        bean.lineNumber = this.app.LINENUMBER;
        bean.version = this.app.ql_version;
        bean.code_yyb = this.app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the typed command text as safePwd; every other mode sends an empty
        // string.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = this.app.fileVersion;
        if (null != this.app && null != this.app.mTradegpNet) {
            // Each request first points the connection's handler at this screen so its reply
            // reaches onReceiveMessage.
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.login(bean);
        }
        this.app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    /**
     * 展示风险提示信息
     */
    private void showRiskInfo() {
        String riskInfo = this.app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);

            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            String ForceRiskBJ = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // Empty or "0" ForceRiskBJ: value "0" stops, any other value proceeds.
                    if (TextUtils.isEmpty(ForceRiskBJ) || "0".equals(ForceRiskBJ)) {
                        if ("0".equals(item.value)) return;
                        // 继续交易
                        proceedLogin();
                    }
                    // "1": value "0" stops, "1" or "2" proceed, "3" or "4" open QQBIniURL; a value
                    // outside these does nothing.
                    if ("1".equals(ForceRiskBJ)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            // 继续交易
                            proceedLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBIniURL)) {
                                // A URL starting with "http" opens in a viewer; otherwise the
                                // first character of its second comma field is the protocol index,
                                // e.g. "x,5ab" gives "5", and any parse failure falls back to "1".
                                if (qqBIniURL.toLowerCase().startsWith("http") || qqBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqBIniURL));
                                    startActivity(intent);
                                } else {
                                    try {
                                        String[] itemArray = qqBIniURL.split(",");
                                        protocolIndex = itemArray[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolRequest(protocolIndex);
                                    } catch (Exception e) {
                                        protocolIndex = "1";
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolRequest(protocolIndex);
                                    }
                                }
                            }
                        }
                    }
                    String MutualBJ = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // "2" behaves like "1" but also reports value "0", "1" or "2" to the server
                    // when MutualBJ is "1"; any other ForceRiskBJ value does nothing after the
                    // dialog closes.
                    if ("2".equals(ForceRiskBJ)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(MutualBJ)) {
                                sendMutualInfo(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(MutualBJ)) {
                                sendMutualInfo(item.value);
                                // 继续交易
                                proceedLogin();
                            } else {
                                // 继续交易
                                proceedLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBIniURL)) {
                                if (qqBIniURL.toLowerCase().startsWith("http") || qqBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqBIniURL));
                                    startActivity(intent);
                                } else {
                                    try {
                                        String[] itemArray = qqBIniURL.split(",");
                                        protocolIndex = itemArray[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolRequest(protocolIndex);
                                    } catch (Exception e) {
                                        protocolIndex = "1";
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolRequest(protocolIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            // 继续交易
            proceedLogin();
        }
    }

    /**
     * 发送互动信息
     */
    private void sendMutualInfo(String item) {
        final SdxInfo info = new SdxInfo();
        info.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = item;

        if (null != this.app && null != this.app.mTradegpNet) {
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.querySdx(info);
        }
    }

    /**
     * 协议流水
     */
    private void sendProtocolRequest(String protocolIndex) {
        final SdxInfo info = new SdxInfo();
        info.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (null != this.app && null != this.app.mTradegpNet) {
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.querySdxFlow(info);
        }
    }

    /**
     * Sent after the question list arrives in the 36 reply.
     */
    private void sendRiskPaperRequest(String protocolIndex) {
        final SdxInfo info = new SdxInfo();
        info.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (null != this.app && null != this.app.mTradegpNet) {
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.querySdxOther(info);
        }
    }

    /**
     * Sent after the option labels arrive in the 37 reply.
     */
    private void sendRiskAnswers(String protocolIndex) {
        final SdxInfo info = new SdxInfo();
        info.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (null != this.app && null != this.app.mTradegpNet) {
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.querySdxDetail(info);
        }
    }

    /**
     * Records the account, moves it to the newest saved slot, then routes by fromWhere: results
     * for 2, 9 and 10, trade screen for 14, lock screen for 5, policy trade for 18; other values
     * just finish.
     */
    private void loginFinish() {
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", accountName);
        removeSavedAccount();
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", this.activity);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intentStart = new Intent(this, TradeActivity.class);
            intentStart.putExtra("trade_index", 1);
            this.startActivity(intentStart);
        } else if (fromWhere == 18) {
            // For 18 the stock and options account names must match; if not, the stock login is
            // undone and the connection dropped, and the method returns before saving the time or
            // finishing.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                //帐号不一致，不再登录
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        // Runs for every route except the mismatch return, so time and branch are saved before
        // finishing.
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Replaces any open error dialog with a new one whose OK button opens the server chooser;
     * exceptions from showing it are logged.
     */
    private void showErrorDialog(String errorMsg) {
        if (addrDialogShowing) return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", errorMsg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Lists the saved addresses, labelled by field 2 of each "|" entry, and preselects and marks
     * the one the app is connected to; the chosen address alone is used for a new connection.
     */
    private void showAddressDialog() {
        List<String> addrList = this.app.spUtils.getArray("addr_trade_gp");
        String selectAddr = this.app.mConnectAddress.gpAddress;
        // With no saved addresses nothing is shown and addrDialogShowing stays false.
        if (addrList == null || addrList.size() < 0x1) {
            return;
        }
        final List<String> items = new ArrayList<>();
        int defItem = 0x0;
        int defIndex = 0x0;
        for (String info : addrList) {
            String show = STD.getValue(info, 0x2, '|');
            if (TextUtils.equals(info, selectAddr)) {
                defItem = defIndex;
                show += " (当前连接服务器)";
            }
            items.add(show);
            defIndex++;
        }
        addrDialogShowing = true;
        final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        final List<String> finalAddrList = addrList;
        dialog.setTitle("选择交易服务器");
        dialog.setData(items, defItem, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String result, int which) {
                List<String> lsts = new ArrayList<>();
                lsts.add(finalAddrList.get(which));
                L.i("address==选择==>" + lsts.get(0));
                connectTrade(lsts);
                addrDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * Shows progress, builds the stock trade connection from the given addresses and routes its
     * replies here; a null connection means no address was usable, so a toast replaces the
     * progress.
     */
    private void connectTrade(List<String> addrList) {
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addrList);
        if (null == app.mTradegpNet) {
            Toast.makeText(this, "无股票交易连接地址",
                    Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A disconnected connection is released; a connected one starts the trade handshake with a
        // fixed protocol string.
        if (!app.mTradegpNet.isConnected())
            app.mTradegpNet.release();
        else
            app.mTradegpNet.startTradeConnect("20090514.01");
    }

    /**
     * Request code 122 continues the login after the permission tip: granted permission reads real
     * identifiers, denial stores placeholders, and the connection starts either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.app.IMEI = NetUtils.getIMEI(context);
                this.app.IMSI = NetUtils.getIMSI(context);
                this.app.ICCID = NetUtils.getICCID(context);
                this.app.LINENUMBER = NetUtils.getLineNumber(context);
            } else {
                this.app.IMEI = "NoPermissionGetIMEI";
                this.app.IMSI = "NoPermissionGetIMSI";
                this.app.ICCID = "";
                this.app.LINENUMBER = "";
            }
            connectTrade(addrList);
        }
    }

    /**
     * 需要修改口令时弹出修改框，否则完成登录
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {
            app.isGpLogin = true;
            loginFinish();
        }
    }

    /**
     * 校验验证码
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String authCodeInput = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (authCodeInput.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }
        // Compares case-sensitively against the code last drawn by refreshAuthCode.
        if (!authCode.equals(authCodeInput)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Draws a new four-character code into the captcha image; debug builds in captcha mode
        // fill the field with it, other builds clear the field.
        authCode = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        Bitmap bt = authCodeGen.createAuthCode(authCode).getBitmap();
        bt.recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCode);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * Label and code parsed from one config entry, used for the account-type and security-mode
     * lists.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * 显示账号类型选择对话框
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] itemString = new String[items.size()];
        int selected = 0x0;
        for (int i = 0x0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                selected = i;
            }
            itemString[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(itemString, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int which) {
                app.spUtils.putInt("account_type_gp", items.get(which).code);
                accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    tvAccType.setText("账户类型(客户号)");
                } else {
                    tvAccType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示安全方式选择对话框
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] itemString = new String[items.size()];
        int selected = 0x0;
        for (int i = 0x0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                selected = i;
            }
            itemString[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(itemString, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int which) {
                app.spUtils.putInt("auth_code_gp", items.get(which).code);
                safeType = items.get(which).code;
                if (items.get(which).code == 0) {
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
                btnCheck.setText(result);
            }
        });
        dialog.show();
    }

    /**
     * Shows the forced change dialog; its confirm button validates and sends the new command
     * password.
     */
    private void showCommandPwdDialog() {
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * 修改口令
     */
    private void modfiyPwd(final View view) {
        EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        String current = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(current)) {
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
        sendModifyPwd(current, newPwd, 0x4);
    }

    /**
     * Sends the change with the fund account and trade password taken from the login reply.
     */
    private void sendModifyPwd(String oldPwd, String newPwd, int pwdType) {
        final ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;

        if (null != this.app && null != this.app.mTradegpNet) {
            this.app.mTradegpNet.setHandler(mainHandler);
            this.app.mTradegpNet.changePassword(bean);
        }
    }

    /**
     * Counts matches of key in str, resuming one character after each match, so "a|b|c" with "|"
     * gives 2, overlapping matches count ("aaa" with "aa" gives 2), and an empty str gives 0.
     */
    private int countOccurrences(String str, String key) {
        int i = -2;
        int count = 0;
        while (i != -1) {
            if (i == -2)
                i = -1;

            i++;
            i = str.indexOf(key, i);
            if (i != -1)
                count++;
        }
        return count;
    }
}
