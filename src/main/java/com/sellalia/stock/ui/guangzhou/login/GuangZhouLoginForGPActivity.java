/*
 * Runs the stock-trade login screen. It builds account-type, security-mode and branch choices from
 * broker and trade-server configuration, checks the typed account, password and local captcha,
 * then connects through app.mTradegpNet and sends a TradeLoginBean. Replies arrive as Handler
 * messages in onReceiveMessage: what 100 with arg1 0 sends the login request, arg1 1 marks success
 * and leads through hint and risk dialogs to proceedLogin, and 102, 107 and 205 report failures.
 * afterLogin saves the account list, login time and branch position, then routes by the
 * from_which_page extra. Most settings persist through the shared QlMobileApp and its spUtils.
 */
package com.sellalia.stock.ui.guangzhou.login;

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
public final class GuangZhouLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = GuangZhouLoginForGPActivity.class.getSimpleName();

    private TextView backView, titleView;
    private TextView brokerNameView, minuteView;
    private TextView clearButton;
    private Button loginButton;
    private ImageView brokerIconView, yybIconView, userIconView;
    private ImageView authCodeImage;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout, authCodeLayout;
    private LinearLayout popupLayout;
    private EditText accountEdit;  // 账户
    private EditText passwordEdit;  // 密码
    private EditText authCodeEdit;  //验证码输入框
    private TextView accountTypeView;
    private Button authCodeButton;
    private LoginPopupWindow popupWindow;
    /**
     * Passed to AccountTool for the numbered GP_Account entries, while the other settings in this
     * class go through app.spUtils.
     */
    private SPUtils prefs;

    private QlMobileApp app;

    private Gson gson = new Gson();
    /**
     * Value of the from_which_page extra, -1 when absent. afterLogin and cancelLogin branch on it
     * (for example 2 returns a result to the caller and 14 opens TradeActivity), and 3 also starts
     * the account field empty.
     */
    private int fromWhere = -1;

    private DialogUtils dialogUtils;
    private MIniFile tradeCfg = null;

    /**
     * Server entries handed to startTradeLogin. Rebuilt in initData and on every applyBroker call
     * from the saved addr_trade_gp list and the select_addr_trade_gp setting.
     */
    private List<String> addrList;

    //营业部
    private myAdapter depAdapter = null;
    private int businessFlag = -1; //-1-->营业部未配置，1--->营业部配置
    private String yybItem = "";
    /**
     * Written by the adapter's getView when it draws the spinner's selected row. saveBusinessCode
     * stores this position, not the branch code, so the next visit can reselect it.
     */
    private int yybPosition = -1;  //营业部序号
    private MIniFile tradeZtIni; //交易配置文件

    /**
     * Account used for the request and for saving. Set on the login click from the typed text and
     * lastAccount, the raw value behind the displayed form.
     */
    private String tradeAccount; //交易账户
    private String tradePwd; //交易密码
    /**
     * Command password copied into the account info after login. Set from the captcha field when
     * the connection opens, or from the new password in the change dialog.
     */
    private String commandPwd;
    /**
     * Code of the chosen account type as parsed from the 账号类型 setting; code 7 is labelled 客户号 and
     * any other code 资金账号.
     */
    private int accountType; // 账户类型
    private int authCodeMode = -1; // 是否需要验证码，1为需要
    /**
     * Code of the chosen security mode from the 安全方式 setting. Mode 0 is the locally drawn captcha
     * checked in checkAuthCode, mode 4 sends the captcha field as safePwd, and the broker-34
     * binding retry sets it to 1.
     */
    private int safeType;        //安全方式
    /**
     * True while the server chooser is open, so showConnectFailDialog does not stack a failure
     * dialog on top of it.
     */
    private boolean addrDialogShowing;

    private AuthCode authRes = new AuthCode();
    /**
     * Text drawn in the captcha image now shown; checkAuthCode compares the typed value with it
     * exactly.
     */
    private String authCodeValue;
    /**
     * Raw account behind the text shown in accountEdit. It comes from the intent extra, saved
     * preferences or the account manager result.
     */
    private String lastAccount;

    /**
     * Account-type options from the 账号类型 setting, keyed by position 0..n-1 so each key matches its
     * row in the chooser dialog.
     */
    private final SparseArray<KeyValue> safeTypes = new SparseArray<>();

    /**
     * One parsed option: text is shown in the chooser, and code is what gets saved and sent.
     */
    private static class KeyValue {
        public String text = "";
        public int code;
    }

    /**
     * Security-mode options from the 安全方式 setting, keyed by position like safeTypes.
     */
    private final SparseArray<KeyValue> authCodeTypes = new SparseArray<>();
    private final TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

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

    private final View.OnClickListener onBrokerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The broker row opens the broker selector. Its choice comes back as a BrokersEvent
            // handled by onEvent.
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview when the
        // config forbids screenshots.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With the SMS switch on and no saved phone number, AuthCodeActivity opens first. If it
        // returns RESULT_CANCELED, onActivityResult closes this screen too.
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
    protected void initParams() {
    }

    @Override
    protected void initView() {
        try {
            // Extras are read inside try, so a failure here is only logged. go_sy is read but its
            // value is not kept.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
            getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A value of 1 makes initData show the captcha row, and checkAuthCode enforces the captcha
        // only in that case.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        brokerNameView = findViewById(R.id.tv_qs);
        brokerIconView = findViewById(R.id.iv_qsicon);

        accountEdit = findViewById(R.id.et_user);
        passwordEdit = findViewById(R.id.et_pwd);
        accountTypeView = findViewById(R.id.tv_type);
        loginButton = findViewById(R.id.btn_login_trade);
        popupLayout = findViewById(R.id.layout_logingp_on);
        minuteView = findViewById(R.id.tv_logingp_minute);
        yybSpinner = findViewById(R.id.spinner_yyb);  //营业部
        TextView yybView = findViewById(R.id.tv_yyb);  //营业部
        yybLayout = findViewById(R.id.rl_yyb_code);  //营业部
        yybIconView = findViewById(R.id.iv_yyb2);  //营业部
        userIconView = findViewById(R.id.iv_user);

        authCodeEdit = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearButton = findViewById(R.id.tv_clear);

        prefs = SPUtils.getInstance(this);
        // Count of saved GP accounts. removeSavedAccount scans keys GP_Account0 through GP_Account
        // plus this count, and saveAccount writes one past it.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authCodeButton = findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountWatcher);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);  //营业部
        yybIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);

        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initBrokers may already call applyBroker, which reloads the trade config. Running
        // loadTradeConfig again afterwards is harmless because it clears both option arrays before
        // refilling them.
        initBrokers();
        loadTradeConfig();
        titleView.setText(R.string.ql_gp_trade_login);

        try {
            String account = getIntent().getStringExtra("account_gp_zjzh");
            // An empty extra falls back to the saved account, except with fromWhere 3, which
            // starts blank. The raw value goes to lastAccount, and the field shows
            // StringUtils.maskSensitive of it.
            if (TextUtils.isEmpty(account)) {
                if (fromWhere == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_gp"); // 从本地保存的账号读取
                }
            }
            lastAccount = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        if (authCodeMode == 1) {// 需要验证码
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // 登录倒计时
        String progressTimeLogin = app.spUtils.getString("ProgressTimeGP_progress");
        // A saved timer value takes priority and is copied onto app.ProgressTimeGP; otherwise the
        // app's current value is shown. For example, a saved "30" displays "30分钟".
        if (!TextUtils.isEmpty(progressTimeLogin)) {
            minuteView.setText(progressTimeLogin + "分钟");
            app.ProgressTimeGP = progressTimeLogin;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

        // Filtered using the current saved server choice. applyBroker repeats this step after it
        // rebuilds addr_trade_gp.
        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    private void initBrokers() {
        // Broker handling runs only when the login qsdm setting is exactly 0. A missing key reads
        // as -1 and skips everything here.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }

        // A saved non-zero brokers_code rebuilds BrokersInfo from preferences and applies it,
        // which also rebuilds the server list and reloads the trade config.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the selector only while no broker is set or no trade session is
        // logged in.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(onBrokerClick);
        }
    }

    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // Both settings are '|'-separated lists of comma-separated fields. An empty value splits
        // into one empty entry, not zero entries.
        String typeAccount = tradeCfg.ReadString("login", "账号类型", "");
        String securitymode = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");   // 配置文件版本号

        String[] safe_item = typeAccount.split("\\|");
        // With at most one account type there is nothing to choose, so the type chooser icon is
        // hidden.
        if (safe_item.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        safeTypes.clear();
        if (safe_item.length > 0) {
            for (int i = 0; i < safe_item.length; i++) {
                KeyValue sctype = new KeyValue();
                // Account-type entries take field 1 as the label and field 2 as the code.
                // Security-mode entries below use field 1 and field 3.
                sctype.text = STD.getValue(safe_item[i], 1, ',');
                sctype.code = STD.getValueInt(safe_item[i], 2, ',');
                STD.getValueInt(safe_item[i], 3, ',');
                safeTypes.put(i, sctype);
            }
        }

        // -1 means nothing was saved, so the first parsed option's code is used. For example,
        // entries "A,1" and "B,7" with nothing saved pick 1.
        int saveAccountType = app.spUtils.getInt("account_type_gp", -1);
        if (saveAccountType == -1) {
            saveAccountType = safeTypes.get(0).code; // 第一个
        }

        if (saveAccountType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = saveAccountType; // 没有保存账户类型，默认取第一个

        // Rebuilt from scratch on each call so a broker change cannot leave options from the
        // previous config.
        String[] safetypes_item = securitymode.split("\\|");
        authCodeTypes.clear();
        if (safe_item.length > 0) {
            for (int i = 0; i < safetypes_item.length; i++) {
                KeyValue sctype = new KeyValue();
                sctype.text = STD.getValue(safetypes_item[i], 1, ',');
                sctype.code = STD.getValueInt(safetypes_item[i], 3, ',');
                STD.getValueInt(safetypes_item[i], 2, ',');
                authCodeTypes.put(i, sctype);
            }
        }

        // Must run after authCodeTypes is filled, because it picks safeType from those entries.
        setupAuthCodeView();    // 初始化安全方式按钮
        setupBusinessSpinner(); // 营业部
    }

    /**
     * 根据传入的IP地址列表进行登录操作
     */
    private void startTradeLogin(List<String> addrList) {
        // Cleared here because a login started from the server chooser means the chooser has
        // closed.
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // initGpTradeNet builds app.mTradegpNet from the given addresses; a null result is
        // reported as having no stock trade address.
        app.initGpTradeNet(addrList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // The handler is set before connecting so replies reach onReceiveMessage.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
        // Only a connection that reports itself connected goes on to startTradeConnect; otherwise
        // the object is released and no connect call is made.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
            return;
        }
        app.mTradegpNet.startTradeConnect("20090514.01");
    }

    private void loginWithIp(final String accountNum, final String accountPwd, final int type) {
        // getRealIp is tried first. doFailure falls back to NetUtils.getLocalIpAddress, so doLogin
        // runs on either path.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                doLogin(accountNum, accountPwd, type, ip);
            }

            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                doLogin(accountNum, accountPwd, type, ip);
            }
        });
    }

    private void doLogin(String accountNum, String accountPwd, int type, String ip) {
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = type;
        loginBean.att = 0;
        loginBean.market = 0;
        loginBean.account = accountNum;
        loginBean.tradePwd = accountPwd;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;
        loginBean.code_yyb = app.yybCode;

        // Sent as the device model and Android release joined by a comma.
        String phoneInfo = Build.MODEL + "," + Build.VERSION.RELEASE;
        loginBean.phoneOs = phoneInfo;

        // 验证码登录处理
        if (safeType == 4) {
            // Only mode 4 sends the captcha field's content as safePwd. Every other mode sends an
            // empty one, including mode 0, whose captcha was already checked locally.
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }

        loginBean.fileVersion = app.fileVersion;
        // The handler is attached again so the login reply reaches onReceiveMessage.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginBean);
        }
        // Saved as JSON under gplogin_info even when no connection object exists and nothing was
        // sent.
        app.spUtils.putString("gplogin_info", new Gson().toJson(loginBean));
    }


    private void modifyPassword(String pwd, String newPwd, int pwdType) {

        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        // Needs the account info filled by a successful login reply. pwdType 4 comes from
        // modfiyPwd, and the server's arg1 25 reply completes the flow.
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

    /**
     * 根据券商显示交易服务器地址，用户可手动切换
     */
    private void showAddressDialog() {
        // Each saved entry is a '|'-separated string. Only its second field is shown, while the
        // whole entry is compared with the current gpAddress and passed back to startTradeLogin.
        List<String> addrs = app.spUtils.getArray("addr_trade_gp");// 获取已保存的交易地址
        String selAddr = app.mConnectAddress.gpAddress;       // 当前连接地址
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        List<String> items = new ArrayList<>();
        int i = 0, curIdx = 0;
        for (String s : addrs) {
            String addr = STD.getValue(s, 2, '|');
            if (TextUtils.equals(s, selAddr)) {
                // 标记当前连接到的服务器
                addr += " (当前连接服务器)";
                // The current server is preselected; if none matches, the first row is.
                curIdx = i;
            }
            items.add(addr);
            i++;
        }
        addrDialogShowing = true;
        final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(items, curIdx, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                List<String> list = new ArrayList<>();
                // Login restarts with the picked server as the only address.
                list.add(addrs.get(position));
                L.i("address==选择==>" + list.get(0));
                startTradeLogin(list);
                addrDialogShowing = false;
            }
        });
        dialog.show();
    }

    private void showChangePwdDialog() {
        @SuppressLint("InflateParams")
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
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

    /**
     * All three fields must be non-empty, and the new and confirm values must be equal. commandPwd
     * is set before sending so the arg1 25 reply can store it.
     */
    private void modfiyPwd(View view) {
        EditText oldPwd = view.findViewById(R.id.et_pwd);
        EditText newPwd = view.findViewById(R.id.et_newPwd);
        EditText confirmPwd = view.findViewById(R.id.et_confirmPwd);
        String strOldPwd = oldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(strOldPwd)) {
            showToast("请输入原密码");
            return;
        }
        final String strNewPwd = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(strNewPwd)) {
            showToast("请输入新密码");
            return;
        }
        String strCnfPwd = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(strCnfPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(strNewPwd, strCnfPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = strNewPwd;
        modifyPassword(strOldPwd, strNewPwd, 4);
    }

    /**
     * Static, so the list is shared by every instance and outlives the activity.
     * setupBusinessSpinner replaces it.
     */
    private static String[] depNames = null;

    /**
     * Each entry has the form "name,code". Rows show the name, and drawing the selected row
     * records the branch.
     */
    private class myAdapter extends BaseAdapter {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null entry, left when a depN setting was empty, is split as an empty string, so
            // the row shows nothing.
            String[] yybs = (depNames[position] == null ? "" : depNames[position]).split(",");
            // Selection is recorded as a side effect of drawing: the spinner's selected row sets
            // yybItem, yybPosition and app.yybCode. For example, "North,102" at the selected
            // position sets the code to "102".
            if (position == yybSpinner.getSelectedItemPosition() && depNames[position] != null) {
                yybItem = depNames[position];
                yybPosition = position;
                app.yybCode = yybs[1];
            }
            holder.textView.setText("" + yybs[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in order: network, account, password, captcha, then the phone-state
        // permission. Each failure returns before any connection is made.
        if (id == R.id.btn_login_trade) {  //登录
            String strAccount = accountEdit.getText().toString().trim();
            tradePwd = passwordEdit.getText().toString().trim();

            if ((!NetUtils.isNetWorkConnected(this))) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(strAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            // StringUtils.replaceIfMasked receives the typed text together with lastAccount, the
            // raw value behind the displayed account.
            tradeAccount = StringUtils.replaceIfMasked(strAccount, lastAccount);
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }

            // 请求权限
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                // Without READ_PHONE_STATE only a permission tip is shown here.
                // onRequestPermissionsResult starts login for request code 122 whether or not the
                // permission is granted.
                L.i(logTag, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
            } else {
                L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                // Device identifiers are read before login because doLogin copies them from app
                // into the request.
                startTradeLogin(addrList);
            }
        } else if (id == R.id.layout_logingp_on) {
            //设置计时
            popupWindow = new LoginPopupWindow(this, 1);
            // A new popup is built on every tap. Its callback saves the chosen minutes to
            // ProgressTimeGP_progress and to app.ProgressTimeGP.
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String time) {
                        minuteView.setText(time + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", time);
                        app.ProgressTimeGP = time;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            // The caller is told about the cancel before the screen closes.
            cancelLogin();
            finish();
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {// 刷新验证码
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // With at most one option there is nothing to pick, so the tap does nothing.
            if (safeTypes.size() <= 1) {
                return;
            }
            showAccountTypeChooser(safeTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthCodeChooser(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Message codes come from the trade connection through mainHandler, and what and arg1
        // together select the step.
        switch (msg.what) {
            case 100:
                // arg1 0 means the connection is ready: the password and command password are
                // reread from the fields and the login request is sent.
                if (msg.arg1 == 0) {
                    tradePwd = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithIp(tradeAccount, tradePwd, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 means the login was accepted. The password, command password and
                    // chosen modes are written into the shared account info before any dialog
                    // opens.
                    dismissProgressDialog();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    // 显示风险提示信息
                    if (app.gpSdxEnable) {
                        // With gpSdxEnable set, a non-empty account hint is shown first, and its
                        // button leads to showRiskInfo. Otherwise the flow goes straight on.
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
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
                        proceedLogin();
                    }

                } else if (msg.arg1 == 25) {
                    // arg1 25 means the forced password change succeeded, so the new command
                    // password is stored and the post-login path runs.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    afterLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                }
                break;
            case 205:// 连接交易服务器失败
                // 205 is a connect failure. With the network up, the dialog offers a server
                // choice; without it, only a toast appears. The captcha is refreshed either way.
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showConnectFailDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(GuangZhouLoginForGPActivity.this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 107:
                // For 107, arg1 1 is treated as a connect failure; other values show the text in
                // obj.
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showConnectFailDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                // 102 carries server error text in obj. When suppressErrorTip is set, the whole
                // branch is skipped.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String reveivedata = (String) msg.obj;
                    // For broker 34, a machine-binding message switches safeType to 1 and sends
                    // the login again on the same connection. The early return leaves the progress
                    // dialog and captcha unchanged.
                    int y_qsmd = iniFile.ReadInt("login", "qsdm", 0);
                    if (y_qsmd == 34 && reveivedata.contains("您的账户已做过机器绑定")) {
                        //切换验证码，重新发起登录
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithIp(tradeAccount, tradePwd, accountType);
                        return;
                    } else {
                        //不成功
                        dismissProgressDialog();
                        // A connect-failure text gets the server-choice dialog and returns before
                        // the captcha refresh.
                        if (reveivedata.contains("连接交易服务器失败")) {
                            showConnectFailDialog("连接交易服务器失败!");
                            return;
                        }
                        // arg1 为 4 时不显示服务器返回信息
                        if (msg.arg1 == 4) {
                            return;
                        }

                        // The error is not shown while the connect-failure dialog is up, so
                        // dialogs do not stack.
                        if (!(dialogUtils != null && dialogUtils.isShowing())) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                // A new captcha is drawn after each failure so the old one cannot be reused.
                refreshAuthCode();
                break;
        }
    }

    private void proceedLogin() {
        // A loginType of "1" opens the command-password change dialog before the session counts as
        // logged in.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {  //强制修改口令
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            afterLogin();
        }
    }

    /**
     * 登录成功后的处理
     */
    private void afterLogin() {
        // Saves the account list first, then routes by fromWhere. Every path except a failed name
        // check ends by saving the time and branch and finishing.
        L.i(logTag, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", tradeAccount);
        app.isGpLogin = true;
        // Removes an older entry for the same account and appends the current one, so the list
        // holds it only once.
        removeSavedAccount();

        // Routing: 2 and 9 return RESULT_OK, 10 returns 988, 5 opens the lock screen, 14 opens
        // TradeActivity on index 1, and 18 goes on to policy trading with this screen's own
        // intent.
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            // For 18, the stock account's name must equal the option account's name. Otherwise the
            // session is dropped, the connection is closed and the screen stays open.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {// 现货账户和期权账户名称不一致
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
     * 开启交易风险提示信息弹窗
     */
    private void showRiskInfo() {
        // An empty risk text skips the dialog. Otherwise the button text comes from MutualInfo,
        // and the tapped item's value decides what follows.
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                    dialog.dismiss();
                    // Values 1 or 2 continue the login, 3 or 4 start the risk assessment, and any
                    // other value only closes the dialog.
                    if ("1".equals(info.value) || "2".equals(info.value)) {
                        proceedLogin();
                    } else if ("3".equals(info.value) || "4".equals(info.value)) {// 风险测评
                        String url_mutual = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url_mutual)) {
                            // A value starting with http, which also covers https, opens in a
                            // browser, and the login does not continue from here.
                            if (url_mutual.toLowerCase().startsWith("http") || url_mutual.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url_mutual);
                                intent.setData(content_url);
                                startActivity(intent);
                                return;
                            }
                            // Otherwise the first character of the second comma field is sent as
                            // protical_index; for example, "x,3y" gives "3". RiskCheckActivity's
                            // RESULT_OK then resumes the login through onActivityResult with
                            // request 101.
                            String[] proticals = url_mutual.split(",");
                            String mIndex = proticals[1].substring(0, 1);
                            L.d(logTag, "mutualInfoClick: " + mIndex);
                            try {
                                Intent mIntent = new Intent(GuangZhouLoginForGPActivity.this, RiskCheckActivity.class);
                                //用Bundle携带数据
                                Bundle mBundle = new Bundle();
                                mBundle.putString("protical_index", mIndex);
                                mBundle.putInt("from_where", 2);
                                mIntent.putExtras(mBundle);
                                startActivityForResult(mIntent, 101);
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    private void cancelLogin() {
        // A caller with fromWhere 2 gets RESULT_CANCELED; all other callers are told through a
        // LoginEvent with 0 posted on EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    /**
     * 安全方式， 验证码 / 数字证书
     */
    private void setupAuthCodeView() {
        if (authCodeTypes.size() > 0) {
            // A saved auth_code_gp takes priority. -1 means none was saved, so the first option's
            // code is used.
            int safeCode = app.spUtils.getInt("auth_code_gp", -1);
            if (safeCode == -1) {
                safeCode = authCodeTypes.get(0).code;
            }
            // With one option, code 0 shows the captcha image and hides the chooser button. Any
            // other code hides the image and labels the button with that option.
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {  // 验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCodeButton.setText(authCodeTypes.get(0).text);
                }
            } else {
                // With several options, the button shows the label matching the chosen code, and
                // the image appears only for code 0.
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == safeCode) {
                        authCodeButton.setText(authCodeTypes.get(i).text);
                        break;
                    }
                }
                if (safeCode == 0) {  // 验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // safeType takes the saved code or the first option's code, and both checkAuthCode and
            // doLogin read it.
            safeType = safeCode;
        }
    }

    /**
     * 刷新验证码（验证码方式）
     */
    private void refreshAuthCode() {
        // A new four-character code is generated and drawn on each call, so an earlier entry no
        // longer matches.
        authCodeValue = authRes.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authRes.createAuthCode(authCodeValue));

        //手动回收bitmap
        authRes.createAuthCode(authCodeValue).getBitmap().recycle();

        // In debug builds with mode 0, the field is filled with the answer; otherwise it is
        // cleared so a stale entry is not sent again.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else { // 清除验证码
            authCodeEdit.setText("");
        }
    }


    private void setupBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // Only the exact value "yes" shows the branch row. Anything else, including a missing key,
        // hides it.
        String yybFlag = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(yybFlag, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }

        if (businessFlag == 1) {// 显示营业部
            yybLayout.setVisibility(View.VISIBLE);
            tradeZtIni = app.getTradZtMIniFile();
            // DepAccount gives the count of dep1..depN keys. Each non-empty item contributes field
            // 1 as the name and field 3 as the code, stored as "name,code".
            int depAccount = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String idep = "dep" + (i + 1);
                String item = tradeZtIni.ReadString("trade_zhongtai", idep, "");
                if (item.length() > 0) {
                    String names = STD.getValue(item, 1, ',');
                    int yybCodes = STD.getValueInt(item, 3, ',');
                    depNames[i] = names + "," + yybCodes;
                }
            }
            depAdapter = new myAdapter();
            yybSpinner.setAdapter(depAdapter);

            // Restores the spinner position saved by saveBusinessCode.
            int one = getBusinessCode();
            yybSpinner.setSelection(one);
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    private int getBusinessCode() {
        int one = 0;
        // Returns the Busines_Code value from preferences as read by getInt, which is the saved
        // spinner position.
        String saveBusinessCode = "" + app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(saveBusinessCode)) {
            one = app.spUtils.getInt("Busines_Code");
        } else {
            one = 0;   // 默认
        }
        return one;
    }

    private void saveBusinessCode() {
        // Stored only when branches are in use, using the position the adapter last recorded.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", yybPosition);
        }
    }


    /**
     * 如果是保存过的账号，则需要把旧的账号清除掉避免重复
     */
    private void removeSavedAccount() {
        // Scans indexes 0 through COUNTGP and clears only the first entry whose accName equals
        // tradeAccount.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null) {
                String account = AccountTool.getUser(gson, prefs, "GP_Account" + i).accName;
                if (TextUtils.equals(account, tradeAccount)) {
                    AccountTool.clearUser(prefs, "GP_Account" + i);
                    break;
                }
            }
        }

        // saveAccount raises COUNTGP before writing, so the count saved here includes the new
        // entry. For example, with COUNTGP 3 the account goes to GP_Account4 and 4 is stored.
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 保存账号
     */
    private void saveAccount() {
        app.COUNTGP++;
        Account account = new Account();
        String accName = tradeAccount;
        String accPwd = tradePwd;
        account.accName = accName;
        account.accPwd = accPwd;
        // Each shareholder account from the login reply becomes a Shares entry on the saved
        // account.
        for (AccountInfo.StockHolderInfo holderInfo : app.gpAccountInfo.gdzhList) {
            String gdzh = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        String key = "GP_Account";
        AccountTool.saveUser(account, gson, prefs, key + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String time = formatter.format(curDate);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", time + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled child closes this screen, including the SMS check, the account manager and
        // the risk check, because this test comes before the request-code checks.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {   //账户管理页面选择的账户
            // 577 carries the account picked in the account manager. lastAccount keeps the raw
            // value, and the field shows it through maskSensitive.
            lastAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // RiskCheckActivity finished with RESULT_OK, so the login resumes where the risk
            // dialog left it.
            proceedLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Runs on the main thread. A picked broker is applied and saved so initBrokers restores it
        // next time.
        BrokersInfo info = event.getBrokers();
        if (info == null) {
            return;
        }
        applyBroker(info);

        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Login starts whether or not the permission was granted; without it, fixed placeholder
        // identifiers go into the request.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startTradeLogin(addrList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                startTradeLogin(addrList);
            }

        }
    }

    /**
     * 连接失败提示，确定后可选择交易服务器
     */
    private void showConnectFailDialog(String warnings) {
        // While the server chooser is open, failure dialogs are dropped.
        if (addrDialogShowing) {
            return;
        }

        try {
            // Any dialog already showing is closed and replaced, so only one failure dialog is
            // visible.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", warnings, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    // Confirming opens the server chooser so the login can be retried on another
                    // address.
                    showAddressDialog();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception ex) {
            L.e(logTag + "--->DialogShow:" + ex.toString());
        }

    }

    private void applyBroker(BrokersInfo info) {
        brokerNameView.setText(info.qsName);
        app.mBrokersInfo = info;

        // The icon is looked up by the name appicon_ plus the broker code. A result of 0 means no
        // such resource exists, so the default icon is used.
        String imgName = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIconView.setImageResource(imgId);

        // A set merges saved and bundled addresses without duplicates, so the resulting order does
        // not follow the input order.
        Set<String> addrs = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");   // 券商服务器列表
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // Entries are named addr1..addrN, where N is the number of '|' characters in the text.
            // A missing entry ends the scan early.
            int num = countOccurrences(serverAddrList, "|");
            String serveraddr;
            for (int k = 1; k <= num; k++) {
                serveraddr = STD.getPara(serverAddrList, "addr" + k, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) {
                    break;
                }
                // Keeps addresses whose text contains the broker name but not 期权, and stores only
                // the part before the first '|'.
                if (serveraddr.contains(info.qsName) && !serveraddr.contains("期权")) {
                    L.i(logTag, "serveraddr:" + serveraddr);
                    addrs.add(serveraddr.split("\\|")[0]);
                }
            }
        }

        // 读取本地券商配置中的地址
        MIniFile iniFile = new MIniFile();
        // This local iniFile and the local addrList below shadow the fields of the same names.
        // brokers.cfg is read from the app's assets.
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int num = countOccurrences(addrList, "|");
        String addr;
        for (int j = 1; j <= num; j++) {
            addr = STD.getPara(addrList, "addr" + j, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(info.qsName) && !addr.contains("期权")) {
                L.i(logTag, "localaddr:" + addr);
                addrs.add(addr.split("\\|")[0]);
            }
        }

        List<String> arraylist = new ArrayList<>(addrs);
        for (String add : arraylist) {
            L.i(logTag, "Final addr--->" + add);
        }
        // The merged list replaces addr_trade_gp, and the addrList field is rebuilt from it.
        app.spUtils.putArray(arraylist, "addr_trade_gp");
        this.addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        // 重新读取对应券商的配置文件
        L.i(logTag, "读取配置文件:trade_server" + info.qsdm + ".ini");
        // The configuration is reset and read again so the options and branches follow the new
        // broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    private int countOccurrences(String src, String tar) {
        // Each search starts one past the last hit, and -2 only marks the first pass so that
        // search starts at 0. For example, "a|b|c" with "|" finds indexes 1 and 3 and returns 2;
        // an empty source returns 0.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = src.indexOf(tar, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    private void showAccountTypeChooser(final SparseArray<KeyValue> items) {
        String[] altitude = new String[items.size()];
        // The row whose code equals the current accountType is preselected; otherwise row 0 is.
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                selectIndex = i;
            }
            altitude[i] = items.get(i).text;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(altitude, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                // The pick is saved, applied and relabelled at once, and code 7 reads 客户号.
                app.spUtils.putInt("account_type_gp", items.get(position).code);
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
     * 验证码登录方式选择
     */
    private void showAuthCodeChooser(final SparseArray<KeyValue> items) {
        String[] altitude = new String[items.size()];
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            // Preselects the row matching safeType; otherwise row 0.
            if (items.get(i).code == safeType) {
                selectIndex = i;
            }

            altitude[i] = items.get(i).text;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(altitude, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                // Switching to code 0 draws a fresh captcha. Any other code hides the image and
                // clears the field.
                app.spUtils.putInt("auth_code_gp", items.get(position).code);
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
                authCodeButton.setText(text);
            }
        });
        dialog.show();
    }

    /**
     * 检查验证码（验证码方式）
     */
    private boolean checkAuthCode() {
        // Only mode 0 uses the local captcha; every other mode passes this check.
        if (safeType != 0) {
            return true;
        }
        String authCode = authCodeEdit.getText().toString().trim();
        // 如果验证码验证未成功，则重新刷新验证码
        if (authCodeMode == 1) {// 需要验证码
            // Applies only when authCodeMode is 1. Empty input fails, and so does a mismatch under
            // the case-sensitive comparison, which also draws a new captcha.
            if (authCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            if (!authCodeValue.equals(authCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

}
