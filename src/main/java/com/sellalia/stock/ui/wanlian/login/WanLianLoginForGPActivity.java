/*
 * Runs the stock-trading login screen. It reads the active broker's trade config to build the
 * account-type, security-mode and department choices, and fills the account field from the intent
 * or from stored preferences. A login tap checks the input and the local captcha, then connects
 * through app.mTradegpNet, which reports back to onReceiveMessage by msg.what and msg.arg1. A
 * successful login can pass through an account hint, a risk-agreement dialog, a questionnaire
 * fetch chain or a forced command-password change before onLoginSuccess stores the account, time
 * and department and routes by fromWhere. initData relies on views, fromWhere and authCodeMode set
 * earlier by initView.
 */
package com.sellalia.stock.ui.wanlian.login;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易登录界面
 */
public final class WanLianLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WanLianLoginForGPActivity.class.getSimpleName();
    private TextView titleView, backView, brokerNameView, minuteView, accTypeView, clearView;
    private ImageView brokerIcon, userIcon, authCodeImage, yybArrow;
    private EditText accountEdit, pwdEdit, authCodeEdit;
    private Button loginButton, authCheckButton;
    private LinearLayout loginOnLayout;
    private RelativeLayout yybCodeLayout, authCodeLayout;
    /**
     * Rebuilt on every tap of the session-time row, so it always starts out hidden.
     */
    private LoginPopupWindow popupWindow;
    private Spinner yybSpinner;
    private SPUtils accountStore;
    /**
     * Config holding the department list that fills yybSpinner when the trade config asks for a
     * department.
     */
    private MIniFile zhongtaiIni;
    /**
     * Addresses the next login connects to: the stored "addr_trade_gp" list passed through
     * filterFunctionIds with the selected address; set in initData and again whenever applyBroker
     * runs.
     */
    private List<String> tradeAddrList;
    private DialogUtils errorDialog;
    /**
     * True only while the server picker is open; showErrorDialog returns early then, so a failing
     * retry cannot stack a second dialog on the picker.
     */
    private boolean isChoosingServer;
    private QlMobileApp mobileApp;
    /**
     * One-character protocol code cut from QQBIniURL; the same value is sent with every step of
     * the risk-questionnaire chain and then handed to RiskCheckActivity.
     */
    private String protocolIndex;
    private Gson gson = new Gson();
    /**
     * Static so myAdapter can read it through the class; each slot is "name,code", or null when
     * its config line was empty.
     */
    private static String[] depItems = null;
    private myAdapter depAdapter = null;
    /**
     * 1 when the trade config sets the department flag to "yes", otherwise -1; saveBusinessCode
     * only writes when it is 1.
     */
    private int needBusinessCode = -1;
    private String currentDepItem = "";
    /**
     * Spinner position last drawn as selected by myAdapter.getView; stays -1 if no department was
     * rendered.
     */
    private int selectedDepIndex = -1;
    /**
     * savedAccount is the real account behind the masked text in accountEdit; account is the value
     * actually used for login, after unmasking.
     */
    private String account, password, commandPwd, savedAccount, authCode;
    /**
     * authCodeMode 1 shows the local captcha row; safeType is the chosen security-mode code, where
     * 0 means the image captcha.
     */
    private int accountType, authCodeMode = -1, safeType;
    private final AuthCode authCodeGen = new AuthCode();
    private MIniFile tradeCfg = null;
    /**
     * Keyed 0..n-1 in config order, so get(i) in loops and dialogs maps straight to list
     * positions.
     */
    private final SparseArray<KeyValue> accTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Caller code from the "from_which_page" extra; it chooses the account prefill in initData and
     * the destination in onLoginSuccess.
     */
    private int fromWhere = -1;
    /**
     * Questions filled by the arg1 36 step; answers are added to them by the arg1 37 step.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of the password screen when the app
        // config forbids them.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number has been stored, phone verification is
        // opened first; if it comes back cancelled, onActivityResult closes this screen.
        if (1 == iniFile.ReadInt("SmsSwitch", "switch", 0) && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        mobileApp = QlMobileApp.getInstance();
    }

    /**
     * A broker picked on the broker-selection screen arrives here; applyBroker reloads addresses
     * and config, and the code and name are saved so initBrokerView can restore them on the next
     * launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokersInfo = brokersEvent.getBrokers();
        if (brokersInfo == null) return;
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    protected void initData() {
        // The broker goes first because applyBroker replaces tradeCfg and rebuilds the address
        // list that the rest of initData uses.
        initBrokerView();
        initAccountConfig();
        titleView.setText(R.string.ql_gp_trade_login);
        try {
            String accountNo = getIntent().getStringExtra("account_gp_zjzh");
            // Order of sources: the intent extra, then an empty field when called with fromWhere
            // 3, otherwise the last account saved under "account_gp".
            if (TextUtils.isEmpty(accountNo)) {
                if (fromWhere == 3) {
                    accountNo = "";
                } else {
                    accountNo = app.spUtils.getString("account_gp");
                }
            }
            // The field shows only the masked form; at login StringUtils.replaceIfMasked turns
            // unchanged masked text back into savedAccount.
            savedAccount = accountNo;
            accountEdit.setText(StringUtils.maskSensitive(accountNo));
            // Moves the cursor to the end of the shown text.
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Session timeout in minutes; a stored value overrides the app default and is written back
        // to app.ProgressTimeGP so both stay equal.
        String time = app.spUtils.getString("ProgressTimeGP_progress");
        if (TextUtils.isEmpty(time)) {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        } else {
            minuteView.setText(time + "分钟");
            app.ProgressTimeGP = time;
        }
        List<String> addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        tradeAddrList = addrList;
    }

    /**
     * Builds the account-type and security-mode lists from the trade config's "login" section.
     * Each list is '|'-separated with comma fields read by STD.getValue, then the saved or default
     * selection is applied.
     */
    private void initAccountConfig() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String types = tradeCfg.ReadString("login", "账号类型", "");
        String authCodes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // String.split always returns at least one element, so accTypes.get(0) below exists even
        // for an empty config; "A|B" gives two entries and keeps the picker arrow.
        final String[] typeArray = types.split("\\|");
        // With zero or one account type the arrow is hidden; onClick also ignores taps on it in
        // that case.
        if (typeArray.length <= 1) findViewById(R.id.iv_accType).setVisibility(View.GONE);
        accTypes.clear();
        if (typeArray.length > 0) {
            for (int i = 0; i < typeArray.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(typeArray[i], 1, ',');
                kv.code = STD.getValueInt(typeArray[i], 2, ',');
                int sel = STD.getValueInt(typeArray[i], 3, ',');
                accTypes.put(i, kv);
            }
        }
        int accType = app.spUtils.getInt("account_type_gp", -1);
        // -1 means nothing saved yet, so the first configured type's code is used.
        accType = -1 == accType ? accTypes.get(0).code : accType;
        // Code 7 is labelled as a customer number; every other code is labelled as a fund account.
        // showAccountTypeDialog applies the same rule.
        if (7 == accType)
            accTypeView.setText("账户类型(客户号)");
        else
            accTypeView.setText("账户类型(资金账号)");
        accountType = accType;
        // Security modes put the code in field 3 rather than field 2, the reverse of the
        // account-type layout.
        final String[] authCodeArray = authCodes.split("\\|");
        authTypes.clear();
        if (typeArray.length > 0) {
            for (int i = 0; i < authCodeArray.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(authCodeArray[i], 1, ',');
                kv.code = STD.getValueInt(authCodeArray[i], 3, ',');
                int sel = STD.getValueInt(authCodeArray[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        // Must follow the loop above because setAuthCode reads authTypes.
        setAuthCode();
        initBusinessSpinner();
    }

    /**
     * Broker selection is handled here only when the base config's "qsdm" is 0; any other value
     * returns early and leaves the broker views and the rl_account listener unset.
     */
    private void initBrokerView() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (0 != app.spUtils.getInt("brokers_code")) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row can be tapped only while no broker is chosen or there is no options-trade
        // login.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Sets up the security-code field for the saved mode, or for the first configured mode if none
     * is saved. Code 0 means a numeric image captcha; any other code means a masked numeric
     * command code. The result becomes safeType.
     */
    private void setAuthCode() {
        if (authTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_gp", -1);
            authCode = -1 == authCode ? authTypes.get(0).code : authCode;
            // With a single mode its label goes on the button, but onClick never opens the chooser
            // for it.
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
                // If the saved code is not in the list, the button keeps its previous label while
                // the field still follows the saved code.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCode) {
                        authCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // checkAuthCode, tradeLogin and showAuthCodeDialog all read this.
            safeType = authCode;
        }
    }

    /**
     * Example: with the flag "yes" and DepAccount 3, keys dep1..dep3 are read and each non-empty
     * one is stored as "<field 1>,<field 3 as int>" in depItems[0..2].
     */
    private void initBusinessSpinner() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String businessCode = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(businessCode, "yes")) {
            needBusinessCode = 1;
        } else {
            needBusinessCode = -1;
        }
        if (1 == needBusinessCode) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            int count = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[count];
            for (int i = 0; i < count; i++) {
                String item_str = "dep" + (i + 1);
                String item = zhongtaiIni.ReadString("trade_zhongtai", item_str, "");
                if (item.length() > 0) {
                    String item_name = STD.getValue(item, 1, ',');
                    int yyb = STD.getValueInt(item, 3, ',');
                    depItems[i] = item_name + "," + yyb;
                }
            }
            depAdapter = new myAdapter();
            yybSpinner.setAdapter(depAdapter);
            // The stored value is the spinner position written by saveBusinessCode, so it restores
            // the same row rather than a department code.
            int code = getSavedBusinessCode();
            yybSpinner.setSelection(code);
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the position stored under "Busines_Code" by saveBusinessCode.
     */
    private int getSavedBusinessCode() {
        String code = app.spUtils.getInt("Busines_Code") + "";
        if (!TextUtils.isEmpty(code)) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginOnLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybArrow.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        // The account-type arrow and the security-mode button open their choosers only when there
        // is more than one option.
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    /**
     * Single click handler keyed by view id; unknown ids do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in order (network, account, password, captcha, phone-state permission), and
        // the first failure stops the login with a toast or prompt.
        if (id == R.id.btn_login_trade) {
            final String gdzh = accountEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showToast("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(gdzh)) {
                showToast("输入账户不能为空！");
                return;
            }
            // If the field still shows the masked prefilled account, the real savedAccount is
            // used; typed text is used as is.
            account = StringUtils.replaceIfMasked(gdzh, savedAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                // Without READ_PHONE_STATE only the permission tip is shown and the login stops;
                // onRequestPermissionsResult with request code 122 continues the login whatever
                // the user answers.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are cached on app so tradeLogin can copy them into the
                    // login request.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    loginWithAddresses(tradeAddrList);
                }
            }
        } else if (id == R.id.layout_logingp_on) {
            popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing())
                popupWindow.dismiss();
            else {
                popupWindow.showAtLocation(loginOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                // The chosen minute value updates the label, the stored preference and
                // app.ProgressTimeGP together, the same three places initData reads.
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String progress) {
                        minuteView.setText(progress + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", progress);
                        app.ProgressTimeGP = progress;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            // The caller is told the login was abandoned before the screen closes.
            notifyLoginResult();
            finish();
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            // The account manager answers with result code 0x241 and the chosen account, handled
            // in onActivityResult.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            if (accTypes.size() <= 1)
                return;
            showAccountTypeDialog(accTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1)
                return;
            showAuthCodeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Adapter over the static depItems. getView also records the selected department, so
     * app.yybCode, which tradeLogin sends, changes only when the spinner draws its selected row.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return WanLianLoginForGPActivity.depItems == null ? 0 : WanLianLoginForGPActivity.depItems.length;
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
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null slot becomes "", whose split gives one element; the null check below keeps
            // ar[1] from being read for it.
            String[] ar = (depItems[position] == null ? "" : depItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
                currentDepItem = depItems[position];
                selectedDepIndex = position;
                // Second comma field, the department code stored by initBusinessSpinner.
                WanLianLoginForGPActivity.this.app.yybCode = ar[1];
            }
            holder.text.setText(ar[0] + "");
            return convertView;
        }

        public final class ViewHolder {
            public TextView text;
        }

    }

    /**
     * msg.what 100 carries progress stages in arg1: 0 connected, 1 logged in, 25 command password
     * changed, 36/37/39 risk-questionnaire steps. 107, 102 and 205 are failures; each failure path
     * that reaches the end makes a new captcha.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                if (msg.arg1 == 0) {
                    //连接服务器成功
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    fetchIpAndLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    //登录成功
                    dismissProgressDialog();
                    // The credentials and chosen modes are stored on the shared account info; the
                    // risk and password-change requests later read PassWord from it.
                    AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
                    mBasicInfo.safeType = safeType;
                    mBasicInfo.accountType = accountType;
                    mBasicInfo.PassWord = password;
                    mBasicInfo.CommandPassWord = commandPwd;
                    // With the risk-agreement feature on, an account hint dialog (if any) comes
                    // first, then showRiskInfo; otherwise the login finishes straight away.
                    if (mobileApp.gpSdxEnable) {//需要提示风险协议
                        String accountHint = mobileApp.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bun = new Bundle();
                            bun.putString("dialog_content", accountHint);
                            bun.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(bun);
                            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    sdxDialog.dismiss();

                                    showRiskInfo();
                                }
                            });
                            sdxDialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // commandPwd already holds the new password set in modfiyPwd, so the stored
                    // command password becomes the new one.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;// 标记是否已经登录
                    // onLoginSuccess already marks login, saves time and department and finishes;
                    // the repeated calls after it do the same again.
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg1 == 36) {//取试题成功
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Each record is one question. orderNum is its 1-based position, so the second
                    // record's title becomes "2、" followed by the question text; questNo is kept
                    // for matching answers.
                    MDBFNew bf = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int totalCount = bf.getRecordCount();
                    for (int loop = 0; loop < totalCount; loop++) {
                        bf.seek(loop);
                        int orderNo = bf.getInt(682);
                        String questContent = bf.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = orderNo;
                        data.orderNum = loop + 1;
                        data.title = data.orderNum + "、" + questContent;
                        riskQuestions.add(data);
                    }
                    // Next request in the chain, for the same protocol.
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {//取答案成功
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew bf = (MDBFNew) msg.obj;
                    int totalCount = bf.getRecordCount();
                    for (int loop = 0; loop < totalCount; loop++) {
                        bf.seek(loop);
                        String answer = bf.getString(687);
                        // Answers are attached by question number; an answer whose question is not
                        // in riskQuestions is dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(bf.getInt(682), riskQuestions);
                        if (null != data)
                            data.chooseItem.add(answer);
                    }

                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {//取试卷信息成功
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew bf = (MDBFNew) msg.obj;
                    String title = bf.getString(693);
                    try {
                        Intent intent = new Intent(WanLianLoginForGPActivity.this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        // riskQuestions is an ArrayList, which is Serializable, so the cast holds
                        // for the bundle.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        WanLianLoginForGPActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                }
                break;
            }
            // arg1 1 means the server could not be reached and offers the server picker through
            // showErrorDialog; otherwise a String obj is shown as a toast.
            case 107:
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 102:
                // suppressErrorTip comes from the base class; when it is set the text is not shown
                // but a new captcha is still made.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    final String tipMsg = (String) msg.obj;
                    // For broker code 34, a machine-binding message makes the client retry at once
                    // with safeType 1; the progress dialog stays open and no captcha refresh
                    // happens.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && tipMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        fetchIpAndLogin(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure returns before refreshAuthCode, so the old captcha
                    // stays.
                    if (tipMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (errorDialog == null || (!errorDialog.isShowing())) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgressDialog();
                // The network is checked again to tell a server failure (dialog with the server
                // picker) from no network (toast).
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Returns true without checking unless safeType is 0 and authCodeMode is 1. The typed text
     * must equal the generated code exactly; a wrong code makes a new one.
     */
    private boolean checkAuthCode() {
        if (safeType != 0)
            return true;
        String authCodeTmp = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (authCodeTmp.length() < 1) {
            showToast("请输入验证码!");
            return false;
        }
        if (!authCode.equals(authCodeTmp)) {
            showToast("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Makes a new 4-character code and draws it as the captcha image. Debug builds prefill the
     * field in captcha mode; other builds clear it.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                authCodeEdit.setText(authCode);
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Saves the spinner position, not the department code, and only when a department is required.
     */
    private void saveBusinessCode() {
        if (needBusinessCode == 1)
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Local time with seconds, stored under "login_time_gp".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeData = sdf.format(new Date());
        L.e("当前时间：" + timeData);
        app.spUtils.putString("login_time_gp", timeData + "");
    }

    /**
     * Connects to the given addresses. isChoosingServer is cleared so failures can show dialogs
     * again. The handler is attached before connecting so replies reach onReceiveMessage, and the
     * arg1 0 connect reply starts the actual login.
     */
    private void loginWithAddresses(List<String> addrList) {
        isChoosingServer = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addrList);

        // initGpTradeNet leaves mTradegpNet null when no connection can be built, for example from
        // an empty address list.
        if (app.mTradegpNet == null) {
            Toast.makeText(WanLianLoginForGPActivity.this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            String addr = "20090514.01";
            app.mTradegpNet.startTradeConnect(addr);
        }

    }

    /**
     * Slots are "GP_Account0" to "GP_Account<COUNTGP>". The first slot whose accName matches is
     * cleared, then a new record goes to the next slot. Example: COUNTGP 2 with the account in
     * slot 1 clears slot 1, writes slot 3 and stores 3, so the counter only grows and cleared
     * slots are not reused.
     */
    private void removeStoredAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, accountStore, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, accountStore, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(accountStore, "GP_Account" + i);
                    break;
                }

            }
        }
        saveAccountRecord();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void saveAccountRecord() {
        // Increments before saving, so the new record uses the next unused slot number.
        app.COUNTGP++;
        Account account_gp = new Account();
        String ZJZH = account;
        String PASSWORD = password;
        account_gp.accName = ZJZH;
        account_gp.accPwd = PASSWORD;
        // Each shareholder account from the login reply is kept with the saved account.
        for (AccountInfo.StockHolderInfo s : app.gpAccountInfo.gdzhList) {
            String nodeNo = s.gdzh;
            Shares re = new Shares();
            re.shaName = nodeNo;
            account_gp.lst.add(re);
        }

        AccountTool.saveUser(account_gp, gson, accountStore, "GP_Account" + app.COUNTGP);
    }

    /**
     * Marks the stock login, saves the account and its record, then routes by fromWhere: 2 and 9
     * return RESULT_OK, 10 returns 988, 5 and 20 open options pages, 14 opens the trade screen, 18
     * opens the policy-trade page. Unknown values just finish.
     */
    private void onLoginSuccess() {
        app.isGpLogin = true;// 标记是否已经登录
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", account);
        removeStoredAccount();
        if (2 == fromWhere) {
            setResult(RESULT_OK);
        } else if (3 == fromWhere) {
            // finish() does not end this method, so the time and department are still saved below.
            finish();
        } else if (5 == fromWhere) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (10 == fromWhere) {
            setResult(988);
        } else if (9 == fromWhere) {
            setResult(RESULT_OK);
        } else if (14 == fromWhere) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (18 == fromWhere) {
            // The options and stock accounts must have the same NAME; on mismatch the stock
            // session is dropped and the method returns without saving or finishing.
            if (TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
            } else {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
        } else if (20 == fromWhere) {
            if (!mobileApp.isTradeLogin) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a cancel from phone verification or from the account
        // manager both close the login screen.
        if (RESULT_CANCELED == resultCode) {
            finish();
        } else if (0x241 == resultCode) {
            // Holds the real account while the field shows the masked form, as in initData.
            savedAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Login goes ahead whether or not the permission was granted; when denied, fixed
            // marker strings and empty values are sent in place of the device identifiers.
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    loginWithAddresses(tradeAddrList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    loginWithAddresses(tradeAddrList);
                }
                break;
        }
    }

    /**
     * Shows the risk-information dialog whose buttons come from MutualInfo, or goes straight to
     * proceedLogin when there is no risk text. The ForceRiskBJ mode decides what each button value
     * does; a value not handled for the current mode just closes the dialog and leaves the user on
     * this screen.
     */
    private void showRiskInfo() {
        String riskInfo = mobileApp.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", mobileApp.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = mobileApp.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // Empty or "0" mode: value "0" cancels and any other value continues the
                    // login.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {//取消退出交易

                            return;
                        } else {//确认登录交易
                            proceedLogin();
                        }
                    }
                    // Mode "1": "0" cancels, "1"/"2" continue, "3"/"4" open QQBIniURL.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {//取消退出交易
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            proceedLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String QQBIniURL = mobileApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                // An http(s) URL opens in a browser; anything else is a comma list
                                // whose second item's first character picks the protocol, e.g.
                                // "a,5b" gives protocolIndex "5", and starts the questionnaire
                                // chain.
                                if (QQBIniURL.toLowerCase().startsWith("http") || QQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] qqbItems = QQBIniURL.split(",");
                                    protocolIndex = qqbItems[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskProtocol(protocolIndex);
                                }
                            }
                        }
                    }

                    String isConfirm = mobileApp.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Mode "2" works like "1", but when MutualBJ is "1" the chosen value is also
                    // sent to the server, including a cancel.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {//取消退出交易
                            if ("1".equals(isConfirm)) {//需要选择确认时才上报
                                sendMutualValue(mutualInfoItem.value);
                            }
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(isConfirm)) {
                                sendMutualValue(mutualInfoItem.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String QQBIniURL = mobileApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                if (QQBIniURL.toLowerCase().startsWith("http") || QQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] qqbItems = QQBIniURL.split(",");
                                    protocolIndex = qqbItems[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskProtocol(protocolIndex);
                                }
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

    /**
     * loginType "1" forces a command-password change first; the login then completes through the
     * arg1 25 reply instead of here.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;// 标记是否已经登录
            onLoginSuccess();
        }
    }

    /**
     * Reports the risk-dialog choice with the account and stored trade password; nothing is sent
     * when there is no trade connection.
     */
    private void sendMutualValue(String value) {
        SdxInfo sdx = new SdxInfo();
        sdx.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdx.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdx.mutualValue = value;
        if (null != mobileApp && null != mobileApp.mTradegpNet) {
            mobileApp.mTradegpNet.setHandler(mainHandler);
            mobileApp.mTradegpNet.querySdx(sdx);
        }
    }

    /**
     * First step of the questionnaire chain; the replies arrive in onReceiveMessage under arg1 36,
     * 37 and 39.
     */
    private void requestRiskProtocol(String index) {
        SdxInfo sdx = new SdxInfo();
        sdx.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdx.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdx.ProtocalIndex = index;
        if (null != mobileApp && null != mobileApp.mTradegpNet) {
            mobileApp.mTradegpNet.setHandler(mainHandler);
            mobileApp.mTradegpNet.querySdxFlow(sdx);
        }
    }

    /**
     * Called once the questions are in; same request body as the other risk steps, different
     * query.
     */
    private void requestRiskQuestions(String index) {
        SdxInfo sdx = new SdxInfo();
        sdx.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdx.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdx.ProtocalIndex = index;
        if (null != mobileApp && null != mobileApp.mTradegpNet) {
            mobileApp.mTradegpNet.setHandler(mainHandler);
            mobileApp.mTradegpNet.querySdxOther(sdx);
        }
    }

    /**
     * Last request of the chain before the paper title arrives.
     */
    private void requestRiskAnswers(String index) {
        SdxInfo sdx = new SdxInfo();
        sdx.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdx.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdx.ProtocalIndex = index;
        if (null != mobileApp && null != mobileApp.mTradegpNet) {
            mobileApp.mTradegpNet.setHandler(mainHandler);
            mobileApp.mTradegpNet.querySdxDetail(sdx);
        }
    }

    /**
     * 选择交易服务器并重新登录
     */
    private void showAddressDialog() {
        // Labels use the second '|' field of each stored address; the one equal to the current
        // connection is tagged and preselected.
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String mStrTradeAddr = app.mConnectAddress.gpAddress;
        if (addrList == null || addrList.size() < 1) {
            return;
        }
        final List<String> tmpAddrList = new ArrayList<>();
        int position = 0;
        int i = 0;
        for (String addr : addrList) {
            String desAddr = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, mStrTradeAddr)) {
                desAddr += " (当前连接服务器)";
                position = i;
            }
            tmpAddrList.add(desAddr);
            i++;
        }
        // Keeps showErrorDialog quiet while the picker is open.
        isChoosingServer = true;
        final List<String> finalAddrList = addrList;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(tmpAddrList, position, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String selString, int which) {
                // Retries with only the picked address instead of the whole list.
                List<String> addrList = new ArrayList<>();
                addrList.add(finalAddrList.get(which));
                L.i("address==选择==>" + addrList.get(0));
                loginWithAddresses(addrList);
                isChoosingServer = false;
            }
        });
        dialog.show();
    }

    /**
     * 弹出修改命令密码提示框
     */
    private void showModifyPwdDialog() {

        View inflate = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        // The dialog's confirm runs the checks in modfiyPwd against the inflated view.
        dialog.showCustomView(inflate, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selString, int which) {
                modfiyPwd(inflate);
            }
        });
        dialog.show();

    }

    /**
     * 修改密码
     */
    private void modfiyPwd(View inflate) {
        EditText pwd = inflate.findViewById(R.id.et_pwd);
        EditText newPwd = inflate.findViewById(R.id.et_newPwd);
        EditText confirmPwd = inflate.findViewById(R.id.et_confirmPwd);

        String mStrPwd = pwd.getText().toString().trim();
        if (TextUtils.isEmpty(mStrPwd)) {
            showToast("请输入原密码");
            return;
        }

        String mStrNewPwd = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(mStrNewPwd)) {
            showToast("请输入新密码");
            return;
        }
        String mStrConfirmPwd = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(mStrConfirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        // Only an exact match of new and confirmation text is accepted, after trimming.
        if (!TextUtils.equals(mStrNewPwd, mStrConfirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        // Set before sending so the arg1 25 reply stores the new value as the command password.
        commandPwd = mStrNewPwd;

        sendModifyPwd(mStrPwd, mStrNewPwd, 4);
    }

    /**
     * Preselects the entry whose code equals safeType (position 0 if none matches). The choice is
     * saved under "auth_code_gp" and switches the field between captcha and command-code input.
     */
    private void showAuthCodeDialog(SparseArray<KeyValue> list) {
        final String[] items = new String[list.size()];
        int selectId = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).code == safeType)
                selectId = i;
            items[i] = list.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, selectId, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selString, int which) {
                app.spUtils.putInt("auth_code_gp", list.get(which).code);
                safeType = list.get(which).code;
                // Switching to captcha mode makes a new code so the image and the expected value
                // match.
                if (list.get(which).code == 0) {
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
                authCheckButton.setText(selString);
            }
        });
        dialog.show();
    }

    /**
     * Shows one error dialog at a time, closing any open one first. OK opens the server picker and
     * cancel just closes it. Nothing is shown while the picker is open, and errors while showing
     * are only logged.
     */
    private void showErrorDialog(String msg) {
        if (isChoosingServer)
            return;
        try {
            if (null != errorDialog && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showAddressDialog();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Callers with fromWhere 2 get RESULT_CANCELED; all others get a LoginEvent(0) on the
     * EventBus.
     */
    private void notifyLoginResult() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    /**
     * Looks up the public IP and logs in with it; if the lookup fails, the device's local IP is
     * sent instead. The parameters hide the fields of the same names.
     */
    private void fetchIpAndLogin(final String account, final String password, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                tradeLogin(account, password, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String realIp) {
                tradeLogin(account, password, accountType, realIp);
            }
        });
    }

    private void sendModifyPwd(String oldPwd, String newPwd, int type) {
        ModfiyPwdBean modifyPbean = new ModfiyPwdBean();
        modifyPbean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modifyPbean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modifyPbean.pwd = oldPwd;
        modifyPbean.newPwd = newPwd;
        // pwdType comes from the caller; modfiyPwd passes 4.
        modifyPbean.pwdType = type;
        if (null != app && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modifyPbean);
        }
    }

    /**
     * Builds the login request from the arguments, cached device data and app state, sends it when
     * a trade connection exists, and saves the request as JSON under "gplogin_info" in every case.
     */
    private void tradeLogin(String account, String password, int accountType, String ipAddress) {
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accountType;//账户类型
        loginBean.att = 0;
        loginBean.market = 0;
        loginBean.account = account;
        loginBean.tradePwd = password;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ipAddress;
        loginBean.mac = NetUtils.getLocalMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the typed code as safePwd; every other mode sends an empty one.
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;
        if (null != app && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginBean);
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(loginBean));
    }

    @Override
    protected void initView() {
        try {
            // Read here because initData and onLoginSuccess depend on it.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Config value 1 turns on the local captcha; the default 0 hides it.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        brokerNameView = findViewById(R.id.tv_qs);
        brokerIcon = findViewById(R.id.iv_qsicon);
        accountEdit = findViewById(R.id.et_user);
        pwdEdit = findViewById(R.id.et_pwd);
        accTypeView = findViewById(R.id.tv_type);
        loginButton = findViewById(R.id.btn_login_trade);
        loginOnLayout = findViewById(R.id.layout_logingp_on);
        minuteView = findViewById(R.id.tv_logingp_minute);
        yybSpinner = findViewById(R.id.spinner_yyb);
        TextView yybLabel = findViewById(R.id.tv_yyb);
        yybCodeLayout = findViewById(R.id.rl_yyb_code);
        yybArrow = findViewById(R.id.iv_yyb2);
        userIcon = findViewById(R.id.iv_user);

        authCodeEdit = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearView = findViewById(R.id.tv_clear);
        accountStore = SPUtils.getInstance(this);
        // Restores the saved-account slot counter used by removeStoredAccount and
        // saveAccountRecord.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authCheckButton = findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);
    }

    @Override
    protected void initParams() {
    }

    /**
     * Counts matches by searching again one character after each hit, so overlapping matches
     * count; -2 marks the first pass so the search starts at 0. Example: ("a|b|c", "|") returns 2.
     */
    private int countOccurrences(String haystack, String needle) {
        int count = 0;
        int lastidx = -2;
        while (lastidx != -1) {
            if (lastidx == -2) {
                lastidx = -1;
            }
            lastidx = haystack.indexOf(needle, lastidx + 1);
            if (lastidx != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies a broker: shows its name and icon, makes it app.mBrokersInfo, and collects its trade
     * addresses from the stored "addr_list" and the bundled brokers.cfg. It then saves them as
     * "addr_trade_gp" and reloads that broker's trade config and the account setup.
     */
    private void applyBroker(BrokersInfo brokersInfo) {
        brokerNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String imgName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        // getIdentifier returns 0 when "appicon_<qsdm>" does not exist, so the default login icon
        // is used.
        switch (imgId) {
            case 0:
                imgId = R.mipmap.login_icon;
                break;
        }
        brokerIcon.setImageResource(imgId);

        // A HashSet drops addresses listed in both sources, so the saved list has no fixed order.
        Set<String> addrSet = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            String subString = "|";
            // The number of '|' characters is the upper limit on the addrN keys tried; the loop
            // stops at the first missing key.
            int count = countOccurrences(serverAddrList, subString);
            for (int i = 1; i <= count; i++) {
                String key = "addr" + i;

                String addr = STD.getPara(serverAddrList, key, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                // An entry is kept when it contains the broker name and not "期权", and only the
                // part before its first '|' is stored, e.g. "host|label" gives "host".
                if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    String finalAddr = addr.split("\\|")[0];
                    addrSet.add(finalAddr);
                }
            }
        }
        MIniFile brokersCfg = new MIniFile();
        String data = brokersCfg.getFromAssets(context, "brokers.cfg");
        brokersCfg.setData(data);
        String addrList = brokersCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String key = "addr" + i;
            String addr = STD.getPara(addrList, key, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                String finalAddr = addr.split("\\|")[0];
                addrSet.add(finalAddr);
            }
        }
        List<String> addrListToSave = new ArrayList<>(addrSet);
        for (String s : addrListToSave) {
            L.i(TAG, "Final addr--->" + s);
        }
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        // Refreshed here so a broker picked later is used by the next login tap.
        tradeAddrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        // Config must be reset before getTradeCfg so initAccountConfig reads the new broker's
        // file.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        initAccountConfig();
    }

    /**
     * Preselects the entry whose code equals accountType (position 0 if none matches); the choice
     * is saved under "account_type_gp" and sets the label the same way initAccountConfig does.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> list) {

        final String[] items = new String[list.size()];
        int selectId = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).code == accountType)
                selectId = i;
            items[i] = list.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, selectId, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selString, int which) {
                app.spUtils.putInt("account_type_gp", list.get(which).code);
                accountType = list.get(which).code;
                if (list.get(which).code == 7)
                    accTypeView.setText("账户类型(客户号)");
                else
                    accTypeView.setText("账户类型(资金账号)");
            }
        });
        dialog.show();
    }

    /**
     * 券商选择点击监听
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens broker selection; the choice comes back through the BrokersEvent handler.
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", WanLianLoginForGPActivity.this.context);
            }
        }
    };

    /**
     * 账号输入内容监听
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
            // The clear button is shown only while the account field has text.
            if (s.length() > 0)
                clearView.setVisibility(View.VISIBLE);
            else
                clearView.setVisibility(View.GONE);
        }
    };

    /**
     * One config option: the display label and the code that is saved and sent.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }
}
