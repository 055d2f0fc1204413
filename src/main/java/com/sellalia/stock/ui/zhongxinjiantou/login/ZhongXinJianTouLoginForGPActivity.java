/*
 * Runs the stock trading login screen. It builds its choices from the trade config: account types,
 * security methods and an optional business-department spinner. It restores the last broker and
 * account, checks the input and the local picture code, then opens the trade connection through
 * connectTrade and answers its replies in onReceiveMessage, first sending the login and then
 * working through the account hint, risk and password-change dialogs until onLoginSuccess saves
 * the account and routes by fromWhere. State is shared through app fields and spUtils keys.
 * setContentLayout must run before initView, which reads app, and initView before initData and
 * initListener, which use the bound views.
 */
package com.sellalia.stock.ui.zhongxinjiantou.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.pelvovik.devices.MyDevices;
import com.pelvovik.devices.NetworkChange;
import com.pelvovik.devices.OnNetWorkChange;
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
 * 证券交易(股票)
 */
public final class ZhongXinJianTouLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = ZhongXinJianTouLoginForGPActivity.class.getSimpleName();
    /**
     * Read from the "from_which_page" extra in initView. It selects the branch in onLoginSuccess
     * and the cancel path in notifyLoginCancel, and a value of 3 keeps initData from prefilling
     * the saved account.
     */
    private int fromWhere = -1;

    private TextView titleText;
    private TextView backText;
    private TextView brokerNameText;
    private ImageView brokerIconView;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginPopupAnchor;
    private TextView minuteText;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private ImageView yybArrowView;
    private ImageView userIcon;
    private EditText authCodeInput;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private Button authTypeButton;
    private TextView clearButton;

    /**
     * A new instance is built on each tap of loginPopupAnchor; its callback stores the chosen
     * minutes under ProgressTimeGP_progress, the key that initData reads back.
     */
    private LoginPopupWindow loginPopup;//分钟数
    /**
     * Saved accounts live here under the keys "GP_Account" plus an index, written by saveAccount
     * and scanned by removeSavedAccount.
     */
    private SPUtils accountSp;
    private Gson gson = new Gson();
    private myAdapter depAdapter = null;
    /**
     * Set to 1 by setupBusinessDepartment when the config value is exactly "yes", otherwise -1;
     * only 1 shows the department spinner and lets saveBusinessCode persist a selection.
     */
    private int businessFlag = -1;
    /**
     * Static, so it is shared by every instance of this activity; setupBusinessDepartment rebuilds
     * it and myAdapter reads it, each entry being "name,code" or null for an empty config line.
     */
    private static String[] depItems = null;
    private String currentDepItem = "";
    /**
     * Holds the spinner position of the selected row, set by myAdapter.getView when that row is
     * drawn; saveBusinessCode persists this position, not the department code.
     */
    private int selectedDepIndex = -1;//营业部code

    private QlMobileApp app;
    private MIniFile ztIni;

    //验证码
    private String expectedAuthCode;//期望的验证码
    /**
     * Read from the LoginAuthCode section; only 1 shows the picture-code area and turns on the
     * check in checkAuthCode.
     */
    private int authCodeMode = -1;
    private final AuthCode authCode = new AuthCode();
    private String account;//用户名
    private String password;//用户密码
    private int accountType;//账户类型
    private int safeType;//安全方式
    /**
     * The security passphrase that is copied into the account's basic info; it is filled from
     * authCodeInput when the login request is sent, or from the new value entered in the change
     * dialog.
     */
    private String commandPassword;
    /**
     * Loaded lazily from app.getTradeCfg and replaced in showBroker after the broker's config file
     * is reset, so later reads see the new broker's settings.
     */
    private MIniFile tradeCfg = null;
    /**
     * Holds the full account while accountInput shows the masked form; onClick and
     * onActivityResult both depend on it to recover the real value.
     */
    private String accountCache;
    /**
     * The address list given to connectTrade, rebuilt in initData and again in showBroker whenever
     * a broker is shown.
     */
    private List<String> tradeAddressList;

    /**
     * One choice parsed from a config entry: the text shown in a picker and the numeric type that
     * is stored and sent with the login.
     */
    private static class KeyValue {
        public String label = "";
        public int type;
    }

    /**
     * Keyed by positions 0 to n-1 so get(i) works like a list index; the picker dialogs rely on
     * this when they map a chosen row back to its type.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    private final SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();

    private MyDevices devices = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 按配置禁止截屏，并在最近任务列表中隐藏界面内容
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Asks for permissions, uploads the phone number and subscribes to network changes before
        // the base class steps fill the screen.
        initDevices();
    }

    private void initDevices() {
        requestPermissions();
        devices = MyDevices.getInstance(this);
        devices.uploadPhoneNumber();
        // The listener added next is removed in onDestroy, so it reports only while this activity
        // exists.
        NetworkChange.getInstance().register(this);
        NetworkChange.getInstance().addListener(networkListener);
    }

    /**
     * Only logs the new network mode by comparing NOWMODE with the type values it is passed; it
     * changes no login state.
     */
    private final OnNetWorkChange networkListener = new OnNetWorkChange() {
        @Override
        public void onNetWorkChanged(int NETWORKTYPE_WIFI, int NETWORKTYPE_MOBILE, int NETWORKTYPE_INVALID, int TEMPMODE, int NOWMODE) {
            if (NOWMODE == NETWORKTYPE_INVALID) {
                L.i("没有网络" + NOWMODE);
            }
            if (NOWMODE == NETWORKTYPE_MOBILE) {
                L.i("移动" + NOWMODE);
            }
            if (NOWMODE == NETWORKTYPE_WIFI) {
                L.i("移动" + NOWMODE);
                if (TEMPMODE == NETWORKTYPE_MOBILE) {
                    L.i("移动" + NOWMODE);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkChange.getInstance().removeListener(networkListener);
    }

    @Override
    protected void initData() {
        // initBroker may already call showBroker, which ends in loadTradeConfig. The call after it
        // loads the config again in either case, so the pickers always match the current tradeCfg.
        initBroker();
        loadTradeConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        try {
            // The account is taken from the caller's extra first, then from the saved "account_gp"
            // value. fromWhere 3 starts empty instead of using the saved value.
            accountCache = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(accountCache)) {
                if (fromWhere != 3) {
                    accountCache = app.spUtils.getString("account_gp");
                } else {
                    accountCache = "";
                }
            }
            // Shows only the masked form and puts the cursor at its end; the real value stays in
            // accountCache for the login step.
            accountInput.setText(StringUtils.maskSensitive(accountCache));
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
        // A saved minutes value wins and is copied into app.ProgressTimeGP so both agree; without
        // one, the app's current value is shown.
        String getTimeProcess = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(getTimeProcess)) {
            minuteText.setText(getTimeProcess + "分钟");
            app.ProgressTimeGP = getTimeProcess;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }
        // The saved server list and the saved selection are combined into the list that a later
        // login will connect to.
        List<String> aList = app.spUtils.getArray("addr_trade_gp");
        String msg = app.spUtils.getString("select_addr_trade_gp");
        tradeAddressList = filterFunctionIds(aList, msg);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number is stored, the phone verification screen
        // opens first with request code 1. If the user cancels it, onActivityResult finishes this
        // screen.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        // Must be assigned here because initView reads app.spUtils right after.
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initView() {
        try {
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
            getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Read before any view is used, because initData decides from it whether to show and fill
        // the picture-code area.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = findViewById(R.id.tv_title);
        backText = findViewById(R.id.tv_back);
        brokerNameText = findViewById(R.id.tv_qs);
        brokerIconView = findViewById(R.id.iv_qsicon);
        accountInput = findViewById(R.id.et_user);
        passwordInput = findViewById(R.id.et_pwd);
        accountTypeText = findViewById(R.id.tv_type);
        loginButton = findViewById(R.id.btn_login_trade);
        loginPopupAnchor = findViewById(R.id.layout_logingp_on);
        minuteText = findViewById(R.id.tv_logingp_minute);
        yybSpinner = findViewById(R.id.spinner_yyb);
        TextView yybLabelView = findViewById(R.id.tv_yyb);
        yybLayout = findViewById(R.id.rl_yyb_code);
        yybArrowView = findViewById(R.id.iv_yyb2);
        userIcon = findViewById(R.id.iv_user);
        authCodeInput = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearButton = findViewById(R.id.tv_clear);
        accountSp = SPUtils.getInstance(this);
        // Restores the number of saved accounts; removeSavedAccount and saveAccount use it as the
        // highest "GP_Account" index.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = findViewById(R.id.bt_check);
        // The watcher only shows or hides the clear button as text appears or disappears.
        accountInput.addTextChangedListener(accountWatcher);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupAnchor.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybArrowView.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The login steps run in order, and each failing check returns before any connection is
        // made: network, non-empty account, non-empty password, then the picture code.
        if (id == R.id.btn_login_trade) {
            String inputAccount = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(inputAccount)) {
                showToast("输入账户不能为空！");
                return;
            }

            // From here on, the login, saving and removal steps use account, not inputAccount. It
            // is derived with accountCache so that masked text in the field can stand for the
            // cached full value.
            account = StringUtils.replaceIfMasked(inputAccount, accountCache);

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode()) {
                return;
            }

            // Without READ_PHONE_STATE only the permission tip appears and nothing connects; the
            // user has to tap login again after granting it.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(tag, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
            } else {
                L.i(tag, "READ_PHONE_STATE Permission 已授权");
                // The phone identifiers are stored on app before connecting, because doTradeLogin
                // copies them into the login request.
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                connectTrade(tradeAddressList);
            }
        } else if (id == R.id.layout_logingp_on) {//分钟数
            //popup弹框
            loginPopup = new LoginPopupWindow(this, 1);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
                return;
            } else {
                // Shown above the bottom edge, centred, ten pixels up; the callback keeps the
                // label, the preference and app.ProgressTimeGP in step.
                loginPopup.showAtLocation(loginPopupAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String progressGP) {
                        minuteText.setText(progressGP + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", progressGP);
                        app.ProgressTimeGP = progressGP;
                    }
                });
            }
        } else if (id == R.id.tv_back) {// 登陆返回
            // Reports the cancel before closing so the caller learns that no login happened.
            notifyLoginCancel();
            finish();
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            // AccountManageActivity can return result code 577 with "account_gp_zjzh", which
            // onActivityResult puts into the account field.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // With zero or one account type there is nothing to choose, so the tap is ignored; the
            // auth-type button below follows the same rule.
            if (accountTypes.size() <= 1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1)
                return;
            showAuthTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Checks the local picture code only when the security type is 0 and authCodeMode is 1; every
     * other combination passes. The compare is exact, so if expectedAuthCode is "4821" and the
     * user types "4812", an error is shown, a new code is drawn and false stops the login.
     * expectedAuthCode is set by refreshAuthCode, which initData calls whenever authCodeMode is 1.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String authCode = authCodeInput.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (authCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        } else if (!expectedAuthCode.equals(authCode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }

        return true;
    }

    private void refreshAuthCode() {
        // Makes a new four-character code and draws it as the image background; the value to
        // compare against is kept in expectedAuthCode.
        expectedAuthCode = authCode.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCode.createAuthCode(expectedAuthCode));

        authCode.createAuthCode(expectedAuthCode).getBitmap().recycle();
        // Debug builds prefill the code when the security type is 0. Release builds always clear
        // the field, and debug builds with another security type leave it as it is.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                authCodeInput.setText(expectedAuthCode);
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * 保存的营业部code
     */
    private int getBusinessCode() {
        int businessCode = 0;
        String businessFlag = app.spUtils.getInt("Busines_Code") + "";
        if (!TextUtils.isEmpty(businessFlag)) {
            businessCode = app.spUtils.getInt("Busines_Code");
        }
        return businessCode;
    }

    /**
     * 跳转本App的权限设置界面
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * An account whose loginType is "1" must change its passphrase first; success then arrives as
     * message 100 with arg1 25, which finishes the login. Any other value completes the login at
     * once.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Preselects the row whose type equals safeType, falling back to row 0. The choice is stored
     * under "auth_code_gp" so setupAuthCodeUi restores it next time. For example, with rows
     * [picture code type 0, passphrase type 4], choosing row 1 hides the image, switches to a
     * hidden numeric input and makes doTradeLogin send the typed value as safePwd.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> list) {
        String[] items = new String[list.size()];
        int index_select = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type == safeType) {
                index_select = i;
            }
            items[i] = list.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, index_select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int ID) {
                // Stored and applied before the UI changes, so checkAuthCode and doTradeLogin see
                // the new type at once.
                app.spUtils.putInt("auth_code_gp", list.get(ID).type);
                safeType = list.get(ID).type;
                if (list.get(ID).type == 0) {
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
                authTypeButton.setText(text);
            }
        });
        dialog.show();
    }

    /**
     * Preselects the current accountType. The choice is stored under "account_type_gp", and type 7
     * relabels the field as the customer-number form while every other type uses the fund-account
     * label.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> list) {
        String[] items = new String[list.size()];
        int index_select = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type == accountType) {
                index_select = i;
            }
            items[i] = list.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, index_select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int ID) {
                app.spUtils.putInt("account_type_gp", list.get(ID).type);
                accountType = list.get(ID).type;
                if (list.get(ID).type == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 读取本地配置文件,变化
     */
    private void loadTradeConfig() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String accountTypes = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeTypes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String accountTypesItems[] = accountTypes.split("\\|");
        if (accountTypesItems.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        this.accountTypes.clear();
        if (accountTypesItems.length > 0) {
            for (int i = 0; i < accountTypesItems.length; i++) {
                KeyValue item = new KeyValue();
                // For account types the label is field 1 and the type is field 2.
                item.label = STD.getValue(accountTypesItems[i], 1, ',');
                item.type = STD.getValueInt(accountTypesItems[i], 2, ',');
                STD.getValueInt(accountTypesItems[i], 3, ',');
                this.accountTypes.put(i, item);
            }
        }

        // -1 means nothing is saved yet, so the first configured type becomes the default.
        int accountType = app.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1)
            accountType = this.accountTypes.get(0).type;
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;

        // Security methods are parsed the same way, except the type is taken from field 3.
        String authCodeTypesItems[] = authCodeTypes.split("\\|");
        this.authCodeTypes.clear();

        if (accountTypesItems.length > 0) {
            for (int i = 0; i < authCodeTypesItems.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(authCodeTypesItems[i], 1, ',');
                item.type = STD.getValueInt(authCodeTypesItems[i], 3, ',');
                STD.getValueInt(authCodeTypesItems[i], 2, ',');
                this.authCodeTypes.put(i, item);
            }
        }
        // Runs only after both lists are rebuilt, because the UI setup reads authCodeTypes and the
        // department setup reads tradeCfg.
        setupAuthCodeUi();
        setupBusinessDepartment();
    }

    /**
     * Saves the account and its holders, then routes by fromWhere. Values 2 and 9 return
     * RESULT_OK, 10 returns 988, 5 opens the unlock screen and 14 opens TradeActivity on tab 1.
     * For 18 the name must match the other logged-in account; otherwise the login is undone, the
     * connection is dropped and the method returns without recording the time or finishing.
     */
    private void onLoginSuccess() {
        L.i(tag, "fromWhere:" + fromWhere);

        ZhongXinJianTouLoginForGPActivity.this.app.spUtils.putString("account_gp", account);
        ZhongXinJianTouLoginForGPActivity.this.app.isGpLogin = true;

        // Removes any older entry for the same account and saves it again under the newest index,
        // so each account is listed once.
        removeSavedAccount();

        Intent newIntent;
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {//解锁
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", activity);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            newIntent = new Intent(this, TradeActivity.class);
            newIntent.putExtra("trade_index", 1);
            startActivity(newIntent);
        } else if (fromWhere == 18) {
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        // The login time and department are recorded only on paths that reach here; the
        // name-mismatch branch for 18 returns before this.
        recordLoginTime();
        saveBusinessCode();
        finish();
    }

    private void saveBusinessCode() {
        // The position is saved only when the department spinner is in use.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void recordLoginTime() {
        Date currentTime = new Date();// 得到当前系统时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 将日期时间格式化
        String dateString = formatter.format(currentTime);
        L.e("当前时间：" + dateString);
        app.spUtils.putString("login_time_gp", dateString + "");
    }

    /**
     * Does nothing when no security methods are configured. Otherwise the saved "auth_code_gp"
     * value, or else the first type, decides the widgets. With several methods the button shows
     * the matching label. With a single method, type 0 hides the button because there is nothing
     * to switch to. safeType is set last to the chosen type.
     */
    private void setupAuthCodeUi() {
        if (authCodeTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_gp", -1);
            if (authCode == -1)
                authCode = authCodeTypes.get(0).type;
            if (authCodeTypes.size() != 1) {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).type == authCode) {
                        authTypeButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (authCode == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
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
            } else {
                if (authCodeTypes.get(0).type == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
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
            }
            safeType = authCode;
        }
    }

    /**
     * 移除旧的数据
     */
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, accountSp, "GP_Account" + i) != null &&
                    TextUtils.equals(AccountTool.getUser(gson, accountSp, "GP_Account" + i).accName, account)) {
                AccountTool.clearUser(accountSp, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);//存储账号最大值
    }

    /**
     * Acts only when the login/qsdm setting is 0. It restores the saved broker, or asks the user
     * to pick one, and makes the account row open the broker picker unless a broker is known and a
     * trade login is active.
     */
    private void initBroker() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }

        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            showBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo != null && app.isTradeLogin)
            return;
        findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
    }

    /**
     * 6.0动态申请权限
     */
    private void requestPermissions() {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Whether or not the permission is granted, the connection is made; a denial only
            // replaces the identifiers with fixed placeholder values.
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);

                    connectTrade(tradeAddressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(tradeAddressList);
                }
                break;
            case 1:
                // When every permission gets an answer, any denial shows the settings prompt and a
                // toast and stops there. When the result length differs from requiredPermissions,
                // the "已授权" toast is shown instead.
                if (grantResults.length == requiredPermissions.length) {
                    for (int grant : grantResults) {
                        if (grant != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialog();
                            Toast.makeText(this, "请求权限被拒绝", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } else {
                    Toast.makeText(this, "已授权", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose; "是" opens this app's system
     * settings page.
     */
    private void showPermissionDialog() {
        // 弹出提示框
        new AlertDialog.Builder(this).setMessage("手机READ_PHONE_STATE权限，是否去设置？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 打开本App的权限设置界面
                        openAppSettings();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    private static final String[] requiredPermissions = new String[]{ // 要申请的权限
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Lists the saved servers by field 2 of each '|'-separated entry and preselects the one
     * currently connected. Choosing a server connects to that single address. An empty or missing
     * list shows nothing.
     */
    private void showAddressDialog() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        final String connectAddr = app.mConnectAddress.gpAddress;
        if (addresses == null || addresses.size() < 1) {
        } else {
            final List<String> items = new ArrayList<>();
            int defaultPosition = 0;
            int count = 0;
            for (String addressStr : addresses) {
                String addrName = STD.getValue(addressStr, 2, '|');
                if (TextUtils.equals(addressStr, connectAddr)) {
                    addrName += " (当前连接服务器)";
                    defaultPosition = count;
                }
                items.add(addrName);
                count++;
            }
            // While the picker is open, showErrorDialog stays silent so a late failure does not
            // cover the picker.
            addressSelecting = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(items, defaultPosition, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String selected, int position) {
                    List<String> items = new ArrayList<>();
                    items.add(addresses.get(position));
                    L.i("address==选择==>" + items.get(0));
                    connectTrade(items);
                    addressSelecting = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Clears the picker flag, builds the trade connection from the given addresses, and reports
     * when no connection can be built. mainHandler is attached before any request is made on it.
     */
    private void connectTrade(List<String> items) {
        addressSelecting = false;
        showProgressDialog("登录中，请稍侯...");

        app.initGpTradeNet(items);

        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();

            dismissProgressDialog();
            return;
        }

        app.mTradegpNet.setHandler(mainHandler);

        L.i(tag, "是否断开连接：" + app.mTradegpNet.isConnected());

        // A connection that is not yet open is released; the handshake is sent only on an open
        // one.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    private boolean addressSelecting;
    /**
     * Closes any error dialog already shown before opening a new one. Its OK button opens the
     * server picker so the user can retry elsewhere.
     */
    private void showErrorDialog(String info) {
        if (addressSelecting) {
            return;
        }
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = new DialogUtils(this, "提示", info, null, true);
            alertDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    alertDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            L.e(ZhongXinJianTouLoginForGPActivity.tag + "--->DialogShow:" + e.getMessage());
        }
    }

    private DialogUtils alertDialog;

    /**
     * Increments COUNTGP first, so the new entry takes the next unused index. The entry keeps the
     * account name, the password and one Shares item for each stock holder account returned by the
     * login.
     */
    private void saveAccount() {
        app.COUNTGP++;
        Account account = new Account();
        String userName = this.account;
        String userPwd = this.password;

        // 添加多用户保存
        account.accName = userName;
        account.accPwd = userPwd;

        for (AccountInfo.StockHolderInfo holder : app.gpAccountInfo.gdzhList) {
            String shaName = holder.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaName;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, accountSp, "GP_Account" + app.COUNTGP);

    }

    /**
     * Builds the change request from the logged-in account's basic info plus the old and new
     * values. mainHandler is reattached so the reply with arg1 25 reaches onReceiveMessage.
     */
    private void sendModifyPwd(String oldPwd, String newPwd, int type) {
        ModfiyPwdBean info = new ModfiyPwdBean();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.pwd = oldPwd;
        info.newPwd = newPwd;
        info.pwdType = type;
        if (app != null && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(info);
        }
    }

    /**
     * Assembles the login request: account, password and type, phone number, device info when
     * devices exists, process and thread ids, client IP, MAC, phone identifiers, versions,
     * department code and model. After sending, the same request is saved as JSON under
     * "gplogin_info".
     */
    private void doTradeLogin(String account, String tradePwd, int loginType, String address) {
        TradeLoginBean loginInfo = new TradeLoginBean();
        loginInfo.type = loginType;
        loginInfo.att = 0;
        loginInfo.market = 0;
        loginInfo.account = account;
        loginInfo.tradePwd = tradePwd;
        loginInfo.phone = app.spUtils.getString("phone");
        if (devices != null) {
            MyDevices.setRmpn(loginInfo.phone);
            MyDevices.setConfigFlag("0");
            loginInfo.app_sys_info = devices.buildDeviceInfo();
        }
        loginInfo.tfi_1_pid = String.valueOf(android.os.Process.myPid());
        loginInfo.tfi_1_thread_id = String.valueOf(Thread.currentThread().getId());
        loginInfo.ip = address;
        loginInfo.mac = NetUtils.getLocalMacAddress(this);//本机物理地址
        loginInfo.imei = app.IMEI;
        loginInfo.imsi = app.IMSI;
        loginInfo.iccid = app.ICCID;
        loginInfo.lineNumber = app.LINENUMBER;
        loginInfo.version = app.ql_version;
        loginInfo.code_yyb = app.yybCode;//营业部code
        loginInfo.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        // Only security type 4 sends the typed passphrase as safePwd; every other type sends an
        // empty value.
        if (safeType == 4) {
            loginInfo.safeType = safeType;
            loginInfo.safePwd = authCodeInput.getText().toString().trim();
        } else {
            loginInfo.safeType = safeType;
            loginInfo.safePwd = "";
        }
        loginInfo.fileVersion = app.fileVersion;

        if (app != null && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginInfo);
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        app.spUtils.putString("gplogin_info", gson.toJson(loginInfo));
    }

    /**
     * Looks up the public IP and falls back to the local IP on failure. Both callbacks send the
     * same login, so each lookup results in exactly one request.
     */
    private void queryIpAndLogin(final String account, final String tradePwd,
                                 final int loginType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {

            @Override
            public void doSuccess(String address) {
                doTradeLogin(account, tradePwd, loginType, address);
            }

            @Override
            public void doFailure() {
                String localAddress = NetUtils.getLocalIpAddress();
                doTradeLogin(account, tradePwd, loginType, localAddress);
            }
        });
    }

    /**
     * When the account has no risk text, the login goes straight on. Otherwise a dialog is built
     * from its buttons. Values 1 and 2 continue the login, and 3 and 4 open the URL. Other values
     * only close the dialog.
     */
    private void showRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualItem) {
                    dialog.dismiss();

                    if ("1".equals(mutualItem.value) || "2".equals(mutualItem.value)) {
                        proceedLogin();
                    } else if ("3".equals(mutualItem.value) || "4".equals(mutualItem.value)) {
                        String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;

                        if (!TextUtils.isEmpty(url)) {
                            // Web links open in a viewer. Any other value is read as
                            // comma-separated, and the first character of its second field is the
                            // protocol index; for "x,3abc" that index is "3".
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else {
                                String[] strings = url.split(",");
                                String tempIndex = strings[1].substring(0, 1);
                                L.d(tag, "mutualInfoClick: " + tempIndex);
                                try {
                                    Intent intent = new Intent(ZhongXinJianTouLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", tempIndex);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    // Request code 101 with RESULT_OK brings the flow back to
                                    // proceedLogin through onActivityResult.
                                    startActivityForResult(intent, 101);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        }else {
            proceedLogin();
        }
    }

    private void showModifyPwdDialog() {
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);

        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String texxt, int ID) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Stops at the first empty field or at a mismatch between the new value and its confirmation.
     * The new value is kept in commandPassword because the success reply copies it into the
     * account info.
     */
    private void modfiyPwd(View view) {
        EditText etPwd = view.findViewById(R.id.et_pwd);
        EditText etNewPwd = view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = view.findViewById(R.id.et_confirmPwd);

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

        commandPassword = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onReceiveMessage(Message result) {
        switch (result.what) {
            case 100:
                if (result.arg1 == 0) {
                    // The connection is ready, so the current password and passphrase are read
                    // again before the login is sent through the IP lookup.
                    password = passwordInput.getText().toString().trim();
                    commandPassword = authCodeInput.getText().toString().trim();
                    queryIpAndLogin(account, password, accountType);
                } else if (result.arg1 == 1) {//校验版本
                    dismissProgressDialog();
                    // Saves the chosen security type, account type and secrets on the account,
                    // then continues with the hint dialog and the risk dialog when that feature is
                    // on, or straight with proceedLogin when it is off.
                    AccountInfo.BasicInfo basic = app.gpAccountInfo.mBasicInfo;
                    //基本信息
                    basic.safeType = safeType;
                    basic.accountType = accountType;
                    basic.PassWord = password;
                    basic.CommandPassWord = commandPassword;

                    if (app.gpSdxEnable) {
                        String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", hint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog2 = SDXFragmentDialog.newInstance(bundle);
                            dialog2.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualItem) {
                                    dialog2.dismiss();

                                    showRiskInfo();
                                }
                            });
                            dialog2.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (result.arg1 == 25) {
                    // The change succeeded, so the new passphrase replaces the old one and the
                    // login completes.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    recordLoginTime();
                    saveBusinessCode();
                    finish();
                }
                break;
            // A failure shows the retry dialog when the network is up and a toast when it is not.
            // The picture code is redrawn in both cases so the old one cannot be reused.
            case 205:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            // arg1 1 is treated as a connection failure; any other arg1 shows a string payload as
            // a toast.
            case 107:

                dismissProgressDialog();
                if (result.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                }else {
                    Object obj = result.obj;
                    if (obj instanceof String) {
                        showToast((String) obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                Object obj = result.obj;
                if (obj instanceof String) {
                    String msg = (String) obj;
                    if (!suppressErrorTip) {
                        // For broker 34, a device-binding message retries the login with security
                        // type 1 and returns while the progress dialog is still shown.
                        if (iniFile.ReadInt("login", "qsdm", 0) == 34 && msg.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            queryIpAndLogin(account, password, accountType);
                            return;
                        }

                        dismissProgressDialog();
                        // A connection-failure message gets the retry dialog, and arg1 4 stays
                        // silent. These early returns, like the retry above, skip the code refresh
                        // below.
                        if (msg.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        }
                        if (result.arg1 == 4) {
                            return;
                        }

                        // Other errors are shown only when no retry dialog is already on screen.
                        if (alertDialog == null || !alertDialog.isShowing()) {
                            showErrorMessage((String) result.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Shows the department spinner only when the config allows it, filling it from the dep1 to
     * depN entries, where N is the DepAccount count. For example, a count of 2 reads dep1 and
     * dep2. An empty entry stays null, and the adapter shows it as a blank row.
     */
    private void setupBusinessDepartment() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String allowSelect = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(allowSelect, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            int depCount = 0;
            ztIni = app.getTradZtMIniFile();
            depCount = ztIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[depCount];
            for (int i = 0; i < depCount; i++) {
                String cfgItem = ztIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (cfgItem.length() > 0) {
                    String depName = STD.getValue(cfgItem, 1, ',');
                    int depCode = STD.getValueInt(cfgItem, 3, ',');
                    depItems[i] = depName + "," + depCode;
                }
            }

            depAdapter = new myAdapter();
            yybSpinner.setAdapter(depAdapter);
            // Restores the stored position, which is what saveBusinessCode wrote after an earlier
            // login.
            yybSpinner.setSelection(getBusinessCode());

        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo info = event.getBrokers();
        if (info == null) {
            return;
        }
        showBroker(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    /**
     * Shows the broker's icon, falling back to login_icon when no mipmap is named after its code.
     * It then gathers the server addresses for this broker from the saved list and the bundled
     * brokers.cfg and reloads the trade config.
     */
    private void showBroker(final BrokersInfo info) {
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        String faceName = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(faceName, "mipmap", activity.getPackageName());
        L.i(tag, "imgId:" + imgId);
        imgId = (imgId == 0) ? R.mipmap.login_icon : imgId;
        brokerIconView.setImageResource(imgId);

        Set<String> addresses = new HashSet<>();
        //读取已有
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(tag, "serverAddrList=" + serverAddrList);
            String split = "|";
            // The number of '|' characters caps how many addrN keys are tried; for example, 3
            // tries addr1 to addr3. The loop stops at the first key that is missing.
            int letterCount = countOccurrences(serverAddrList, split);
            int addrIndex = 1;
            for (int i = 1; i <= letterCount; i++) {
                String addressLine = STD.getPara(serverAddrList, "addr" + addrIndex, '=', ',');
                if (TextUtils.isEmpty(addressLine)) {
                    break;
                }
                // Keeps only lines that mention the broker name and not 期权, and takes the part
                // before the first '|' as the address.
                if (addressLine.contains(info.qsName) && !addressLine.contains("期权")) {
                    L.i(tag, "serveraddr:" + addressLine);
                    addresses.add(addressLine.split("\\|")[0]);
                }
                addrIndex++;
            }
        }
        //读取本地
        MIniFile assetsConfig = new MIniFile();
        assetsConfig.setData(assetsConfig.getFromAssets(activity, "brokers.cfg"));
        String addrList = assetsConfig.ReadString("addr_list", "add", "");
        L.i(tag, "addrList=" + addrList);
        int letterCount = countOccurrences(addrList, "|");
        int addrIndex = 1;
        for (int i = 1; i <= letterCount; i++) {
            String addressLine = STD.getPara(addrList, "addr" + addrIndex, '=', ',');
            if (TextUtils.isEmpty(addressLine)) {
                break;
            }
            if (addressLine.contains(info.qsName) && !addressLine.contains("期权")) {
                L.i(tag, "localaddr:" + addressLine);
                addresses.add(addressLine.split("\\|")[0]);
            }
            addrIndex++;
        }
        // The HashSet removes duplicates between the two sources but does not keep their order, so
        // the saved list can come out in any order.
        List<String> addrListToSave = new ArrayList<>(addresses);
        for (String address : addrListToSave) {
            L.i(tag, "Final addr--->" + address);
        }
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        // The new list is saved before it is filtered, and the config is reset so that
        // loadTradeConfig reads the selected broker's file.
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(tag, "读取配置文件:" + "trade_server" + info.qsdm + ".ini");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();

        loadTradeConfig();
    }

    /**
     * Counts matches by searching again from one past each hit; -2 marks the first pass so the
     * search starts at index 0. "a|b|c" with "|" gives 2, and an empty string gives 0.
     */
    private int countOccurrences(String str, String delimiter) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = str.indexOf(delimiter, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    private final TextWatcher accountWatcher = new TextWatcher() {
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

    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
            }
        }
    };

    /**
     * The adapter reports the row position as both item and id. Row text and selection state come
     * from the static depItems.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ZhongXinJianTouLoginForGPActivity.depItems == null ? 0 : ZhongXinJianTouLoginForGPActivity.depItems.length;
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

                convertView = LayoutInflater.from(ZhongXinJianTouLoginForGPActivity.this.activity).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.labelView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String depName = ZhongXinJianTouLoginForGPActivity.depItems[position];
            String myYyb[] = (depName == null ? "" : depName).split(",");
            // Drawing the selected row is what records the department. app.yybCode takes the code
            // part here, so it changes only when the spinner draws that row.
            if (position == yybSpinner.getSelectedItemPosition() && depName != null) {
                ZhongXinJianTouLoginForGPActivity.this.currentDepItem = depName;
                ZhongXinJianTouLoginForGPActivity.this.selectedDepIndex = position;
                app.yybCode = myYyb[1];
            }
            holder.labelView.setText(myYyb[0] + "");

            return convertView;
        }

        public final class ViewHolder {
            public TextView labelView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            // The full value goes into accountCache and the masked value into the field, the same
            // split as in initData.
            accountCache = data.getStringExtra("account_gp_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            proceedLogin();
        }
    }

    /**
     * Caller 2 gets a cancelled result; every other caller learns of the cancel through a
     * LoginEvent posted on the default EventBus.
     */
    private void notifyLoginCancel() {
        if (fromWhere == 2) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(Activity.RESULT_CANCELED));
        }
    }

}
