/*
 * Runs a trade-account login screen. It reads account-type and security-method choices from the
 * trade config and fills the account field with a masked saved value. On the login button it
 * checks the input, collects device identifiers and opens the app's trade connection over the
 * addresses in addrList. Replies arrive in onReceiveMessage, which sends the login request,
 * handles server errors (including a server picker), shows optional hint and risk dialogs, then
 * either asks for a new command password or completes through onLoginSuccess. State is shared
 * through fields such as account, password, safeType, accountType and commandPwd, and through the
 * QlMobileApp singleton and its preferences.
 */
package com.sellalia.stock.ui.wukuang.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.sellalia.utils.ListenerUtil;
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
 * Listens for clicks on its own views. The from_which_page extra, kept in fromWhere, decides what
 * onLoginSuccess does after a successful login and what notifyLoginCancel reports when the user
 * backs out.
 */
public final class WuKuangLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WuKuangLoginForGPActivity.class.getSimpleName();
    /**
     * Holds one "name,code" string per department read from the trade_zhongtai section and is read
     * by myAdapter. It is static, so every instance shares it. A slot whose config line is empty
     * stays null.
     */
    private static String[] depNames = null;

    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private EditText etUser;
    private EditText etPwd;
    private TextView tvAccType;
    private Button btnLogin;
    private LinearLayout layoutLoginGpOn;
    private TextView tvLoginMinute;
    private SPUtils spUtils;
    /**
     * Passed to AccountTool to serialize and read the saved account slots.
     */
    private Gson gson = new Gson();

    /**
     * Real account number used for the login request and for the saved slots; onClick resolves it
     * from the field text.
     */
    private String account;
    private String password;
    /**
     * Text of the image code currently on screen; checkAuthCode compares the typed value with it.
     */
    private String authCode;

    /**
     * Unmasked account behind the masked text shown in etUser; set in initData and on result 577.
     */
    private String zjzhAccount;
    private DialogUtils dialogUtils;
    private List<String> addrList;
    /**
     * True while the server picker from showAddressDialog is open. While it is true,
     * showErrorDialog shows nothing; startLogin clears it.
     */
    private boolean addrDialogShown;

    private RelativeLayout rlYybCode;
    private ImageView ivYyb2;
    private ImageView ivUser;
    private Spinner spinnerYyb;

    private MIniFile tradZtIni;

    private RelativeLayout rlLoginAuthCode;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private Button btnCheck;

    /**
     * Chosen security-method value. 0 means the image code is checked locally, and 4 makes
     * sendLoginRequest send the typed field as safePwd. The 102 handler can set it to 1.
     */
    private int safeType;
    /**
     * Read from the ini file in initView; only 1 shows and checks the image-code row.
     */
    private int authCodeMode = -1;
    /**
     * 1 when the trade config asks for a department; only then is the spinner shown and its
     * position saved.
     */
    private int businessFlag = -1;
    /**
     * Spinner position recorded by myAdapter.getView and written by saveBusinessCode.
     */
    private int selectedYybIndex = -1;

    private String selectedYyb = "";
    /**
     * Caller-supplied page code; -1 when the extra is absent.
     */
    private int fromWhere = -1;

    private LoginPopupWindow popupWindow;

    private QlMobileApp app;

    /**
     * Command password for this login. It is taken from the auth-code field before sending, and
     * replaced by the new value in modfiyPwd.
     */
    private String commandPwd;
    /**
     * Account-type value sent as TradeLoginBean.type; 7 switches the field label to the
     * customer-number wording.
     */
    private int accountType;
    private MIniFile tradeCfg;

    private TextView tvClear;
    private final AuthCode authCodeGen = new AuthCode();
    /**
     * Keyed by position (0, 1, ...) so that dialog indexes map straight to entries.
     */
    private final SparseArray<KeyValue> accTypeItems = new SparseArray<>();
    private final SparseArray<KeyValue> authTypeItems = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recording when the app
        // config forbids them on password screens.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initParams() {
    }

    /**
     * Receives a broker chosen elsewhere, on the main thread. It applies the broker and persists
     * its code and name, which initBrokerView restores on the next open. An event without brokers
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokers = brokersEvent.getBrokers();
        if(brokers == null) return;
        applyBrokers(brokers);
        // Runs after applyBrokers, which has already rebuilt the address list and reloaded the
        // trade config for this broker.
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    protected void initView() {
        try {
            // Extra reads are wrapped so that a bad intent only logs and leaves fromWhere at -1.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
            getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Default 0 keeps the image-code row hidden when the key is missing.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = findViewById(R.id.tv_title);
        tvBack = findViewById(R.id.tv_back);
        tvBrokerName = findViewById(R.id.tv_qs);
        ivBrokerIcon = findViewById(R.id.iv_qsicon);
        etUser = findViewById(R.id.et_user);
        etPwd = findViewById(R.id.et_pwd);
        tvAccType = findViewById(R.id.tv_type);
        btnLogin = findViewById(R.id.btn_login_trade);
        layoutLoginGpOn = findViewById(R.id.layout_logingp_on);
        tvLoginMinute = findViewById(R.id.tv_logingp_minute);
        spinnerYyb = findViewById(R.id.spinner_yyb);
        TextView tvYyb = findViewById(R.id.tv_yyb);
        rlYybCode = findViewById(R.id.rl_yyb_code);
        ivYyb2 = findViewById(R.id.iv_yyb2);
        ivUser = findViewById(R.id.iv_user);

        etAuthCode = findViewById(R.id.et_authCode);
        ivAuthCode = findViewById(R.id.iv_authCode);

        rlLoginAuthCode = findViewById(R.id.rl_login_authcode);
        tvClear = findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // Relies on app already being set by setContentLayout, otherwise this line throws. COUNTGP
        // is the highest used "GP_Account" slot index, which removeSavedAccount and saveAccount
        // advance.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        btnCheck = findViewById(R.id.bt_check);
        // Shows the clear button only while the account field has text.
        etUser.addTextChangedListener(clearWatcher);
        etPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginGpOn.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb2.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initBrokerView may call applyBrokers, which already runs loadTradeConfig; the following
        // call rebuilds both item lists again from tradeCfg.
        initBrokerView();
        loadTradeConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);
        try {
            // The account comes from the extra if one is given. Otherwise it is empty when
            // fromWhere is 3, or else the last successful account saved under "account_gp".
            String zjzh = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if (fromWhere == 3) zjzh = "";
                else zjzh = app.spUtils.getString("account_gp");
            }
            zjzhAccount = zjzh;
            // Only the masked form is displayed; the cursor is put at the end of that masked text.
            etUser.setText(StringUtils.maskSensitive(zjzhAccount));
            etUser.setSelection(etUser.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // With mode 1 a first code is drawn immediately so that checkAuthCode has an authCode to
        // compare.
        if (authCodeMode == 1) {
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthCode.setVisibility(View.GONE);
        }
        // A saved value wins and is copied into app.ProgressTimeGP; for example "30" shows "30分钟".
        // Without a saved value, the app's current value is displayed.
        String spStr = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(spStr)) {
            tvLoginMinute.setText(spStr + "分钟");
            app.ProgressTimeGP = spStr;
        } else tvLoginMinute.setText(app.ProgressTimeGP + "分钟");

        // Saved server addresses, narrowed by filterFunctionIds using the saved selected address;
        // startLogin uses this list.
        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number is stored, AuthCodeActivity opens first
        // with request 1. If it returns RESULT_CANCELED, onActivityResult closes this screen.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);
        // Assigned after the layout is set; initView, initData and the handlers all read app.
        app = QlMobileApp.getInstance();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            // Connection failure: a dialog is shown when the network is up, whose OK opens the
            // server picker; otherwise a network toast. A fresh image code is drawn either way.
            case 205:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(WuKuangLoginForGPActivity.this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 100:
                // Login succeeded. The values used for this login are copied into the shared basic
                // info; sendModifyPwd later reads PassWord from there.
                if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    AccountInfo.BasicInfo info = app.gpAccountInfo.mBasicInfo;
                    info.safeType = safeType;
                    info.accountType = accountType;
                    info.PassWord = password;
                    info.CommandPassWord = commandPwd;
                    // With gpSdxEnable, a non-empty AccountHint is shown first and its button
                    // leads to showRiskInfo. Without it, login continues straight to proceedLogin.
                    if (app.gpSdxEnable) {
                        String sdkInfo = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(sdkInfo)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", sdkInfo);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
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
                } else if (msg.arg1 == 0) {
                    password = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithIp(account, password, accountType);
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                }
                break;
            case 107:
                // Progress is dismissed first. A String payload is toasted unless arg1 is 1, which
                // shows the connection dialog instead.
                dismissProgressDialog();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 102:
                // Each break in this case leaves the whole switch. As a result, refreshAuthCode
                // below runs only after showErrorMessage was reached or skipped by the dialog
                // check, or when the tip is suppressed.
                if (!suppressErrorTip && msg.obj instanceof String) {
                    String errStr = (String) msg.obj;
                    // Account already bound to a device: retry the login with safe type 1
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34
                            && errStr.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        // The retry returns before dismissProgressDialog, so the progress dialog
                        // stays up during the second attempt.
                        safeType = 1;
                        loginWithIp(account, password, accountType);
                        break;
                    }
                    dismissProgressDialog();
                    if (errStr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        break;
                    }
                    // arg1 4 closes progress silently with no message and no new image code.
                    if (msg.arg1 == 4) {
                        break;
                    }
                    // A message is not stacked on top of an open connection-error dialog.
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Shows RiskInfo with the MutualInfo text as the button spec. Choices "1" and "2" continue the
     * login. Choices "3" and "4" open QQBIniURL, either in a browser when it begins with "http",
     * or in RiskCheckActivity under request 101, whose RESULT_OK resumes the login. Any other
     * choice only closes the dialog. Empty RiskInfo continues at once.
     */
    private void showRiskInfo() {
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        String riskInfo = basicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", basicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        proceedLogin();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(QQBIniURL)) {
                            if (QQBIniURL.toLowerCase().startsWith("http")
                                    || QQBIniURL.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(QQBIniURL);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                // Takes the first character of the second comma field; for example
                                // "x,5abc" gives "5".
                                String protical_index = QQBIniURL.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protical_index);
                                try {
                                    Intent intent = new Intent(WuKuangLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protical_index);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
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
        } else {
            proceedLogin();
        }
    }

    /**
     * loginType "1" means a new command password must be set through the dialog first. The 25
     * reply then completes the login; otherwise it completes here.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Returns the value saved under "Busines_Code", which saveBusinessCode wrote as the department
     * spinner position; setupYybSpinner selects it.
     */
    private int getBusinessCode() {
        int code = 0;
        String string = app.spUtils.getInt("Busines_Code") + "";
        if (!TextUtils.isEmpty(string)) {
            code = app.spUtils.getInt("Busines_Code");
        }
        return code;
    }

    /**
     * Saves the account and its slot, then acts by fromWhere. 2 and 9 set RESULT_OK, 10 sets 988,
     * 3 finishes, 5 and 14 open other screens, and 18 continues only when both account NAMEs
     * match. Every path except the 18 mismatch ends by saving time and department and finishing.
     */
    private void onLoginSuccess() {
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", account);
        app.isGpLogin = true;
        removeSavedAccount();
        if (fromWhere == 2) {
            setResult(Activity.RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(Activity.RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            // On a mismatch the trade connection is dropped and the method returns early, so
            // nothing is saved and the screen stays open.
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
     * Only safeType 0 with authCodeMode 1 is checked here. An empty field asks for a code; a
     * mismatch, compared exactly, shows an error and draws a new code so the old one cannot be
     * retried.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String gpEditString = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (gpEditString.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        } else if (!authCode.equals(gpEditString)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Draws a new 4-character code. Debug builds prefill it when safeType is 0; release builds
     * clear the field.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCode);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * Only when the ini's login qsdm is exactly 0 is the broker chosen by the user; a missing key
     * gives -1 and skips all of this.
     */
    private void initBrokerView() {
        int n = iniFile.ReadInt("login", "qsdm", -1);
        if (n != 0) return;

        // A non-zero saved broker code is restored and applied; otherwise the name shows a prompt.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The account row opens broker selection only while no broker is set or the app is not
        // logged into trade.
        if(app.mBrokersInfo == null || !app.isTradeLogin)
            findViewById(R.id.rl_account).setOnClickListener(rlAccountClick);
    }

    private final View.OnClickListener rlAccountClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Written only when the department row is in use, so a screen without it leaves the old value.
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Builds accTypeItems and authTypeItems from the "login" section's "|"-separated lists. Each
     * account-type entry takes its label from comma field 1 and its value from field 2; each
     * security entry takes its label from field 1 and its value from field 3.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        String accountType = tradeCfg.ReadString("login", "账号类型", "");
        String safeType = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // Splitting always yields at least one entry: an empty setting gives one empty entry, and
        // then the chooser icon is hidden. "A,1,0|B,7,0" gives two entries and keeps the icon
        // visible.
        String[] accTypeArray = accountType.split("\\|");
        if (accTypeArray.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accTypeItems.clear();
        if (accTypeArray.length > 0) {
            for (int i = 0; i < accTypeArray.length; i++) {
                KeyValue data = new KeyValue();
                data.label = STD.getValue(accTypeArray[i], 1, ',');
                data.value = STD.getValueInt(accTypeArray[i], 2, ',');
                STD.getValueInt(accTypeArray[i], 3, ',');
                accTypeItems.put(i, data);
            }
        }

        // A saved choice under "account_type_gp" wins; -1 means none is saved, and the first
        // configured value is used.
        int accountTypeValue = app.spUtils.getInt("account_type_gp", -1);
        if (accountTypeValue == -1) accountTypeValue = accTypeItems.get(0).value;
        if (accountTypeValue == 7) {
            tvAccType.setText("账户类型(客户号)");
        } else {
            tvAccType.setText("账户类型(资金账号)");
        }
        this.accountType = accountTypeValue;

        String[] authCodes = safeType.split("\\|");
        authTypeItems.clear();
        if (accTypeArray.length > 0) {
            for (int i = 0; i < authCodes.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(authCodes[i], 1, ',');
                kv.value = STD.getValueInt(authCodes[i], 3, ',');
                STD.getValueInt(authCodes[i], 2, ',');
                authTypeItems.put(i, kv);
            }
        }

        // Both views read the lists just built, so they must run after the loops.
        setupAuthCodeView();
        setupYybSpinner();
    }

    /**
     * Resets the picker flag, shows progress and asks the app to build its trade connection from
     * the given addresses. With no connection object it toasts and stops.
     */
    private void startLogin(List<String> addrLists) {
        addrDialogShown = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addrLists);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // The handler is set before connecting so that replies reach onReceiveMessage.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant the real device identifiers are read; on denial placeholder texts are used. The
        // login starts either way.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startLogin(addrList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                startLogin(addrList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checks run in order: network, empty account, masked-account resolution, empty
        // password, image code, and finally the phone-state permission.
        if (id == R.id.btn_login_trade) {
            final String zjzhck = etUser.getText().toString().trim();
            password = etPwd.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(zjzhck)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field may still hold the masked text from initData, so it is resolved against
            // zjzhAccount before use.
            account = StringUtils.replaceIfMasked(zjzhck, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }
            // Without permission only a tip dialog appears; the login continues through
            // onRequestPermissionsResult when request 122 returns.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startLogin(addrList);
            }
        } else if (id == R.id.layout_logingp_on) {
            popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing())
                popupWindow.dismiss();
            else {
                // The chosen minute value is shown, persisted under "ProgressTimeGP_progress" and
                // copied to app.ProgressTimeGP.
                popupWindow.showAtLocation(layoutLoginGpOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String str) {
                        tvLoginMinute.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", str);
                        app.ProgressTimeGP = str;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            // The cancellation is reported before finishing, so the caller sees it.
            notifyLoginCancel();
            finish();
        } else if (id == R.id.iv_yyb2) {
            spinnerYyb.performClick();
        } else if (id == R.id.iv_user) {
            // A result of 577 from this screen fills the account field in onActivityResult.
            Intent i = new Intent(this, AccountManageActivity.class);
            i.putExtra("from_which_page_account", 14);
            startActivityForResult(i, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // The chooser opens only when there is more than one option.
            if (accTypeItems.size() <= 1) {
                return;
            }
            showAccTypeDialog(accTypeItems);
        } else if (id == R.id.bt_check) {
            if (authTypeItems.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeItems);
        } else if (id == R.id.tv_clear) {
            etUser.setText("");
        }
    }

    /**
     * label is shown in the choosers; value is persisted and sent as the account type or safe
     * type.
     */
    private static class KeyValue {
        public int value;
        public String label = "";
    }

    /**
     * Preselects the entry whose value equals accountType; the last match wins, with 0 as the
     * default. The choice is stored under "account_type_gp" and the label is updated.
     */
    private void showAccTypeDialog(final SparseArray<KeyValue> items) {
        String[] strings = new String[items.size()];
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == accountType) {
                selected = i;
            }
            strings[i] = items.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strings, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                app.spUtils.putInt("account_type_gp", items.get(index).value);
                accountType = items.get(index).value;
                if (items.get(index).value == 7) tvAccType.setText("账户类型(客户号)");
                else tvAccType.setText("账户类型(资金账号)");
            }
        });
        dialog.show();
    }

    /**
     * Preselects the entry matching safeType. Value 0 shows the image and numeric input and draws
     * a new code; any other value hides the image, masks the input and clears it. The button takes
     * the chosen label.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] strings = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == safeType) {
                index = i;
            }
            strings[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strings, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                app.spUtils.putInt("auth_code_gp", items.get(index).value);
                safeType = items.get(index).value;
                if (items.get(index).value == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(content);
            }
        });
        dialog.show();
    }

    /**
     * With no security entries, the method returns and safeType is left unchanged. Otherwise a
     * value saved under "auth_code_gp" wins over the first entry.
     */
    private void setupAuthCodeView() {
        if (authTypeItems.size() <= 0) {
            return;
        }

        int authCode = app.spUtils.getInt("auth_code_gp", -1);
        if (authCode == -1) authCode = authTypeItems.get(0).value;

        // With a single option the chooser button is hidden for the image-code type and shows the
        // only label otherwise.
        if (authTypeItems.size() == 1) {
            if (authTypeItems.get(0).value == 0) {
                etAuthCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                btnCheck.setVisibility(View.GONE);
                ivAuthCode.setVisibility(View.VISIBLE);
                etAuthCode.setHint("请输入验证码");
            } else {
                ivAuthCode.setVisibility(View.GONE);
                btnCheck.setVisibility(View.VISIBLE);
                etAuthCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
                etAuthCode.setHint("请口令验证码");
                etAuthCode.setText("");
                btnCheck.setText(authTypeItems.get(0).label);
            }
        } else {
            // If no entry matches the saved value, the button keeps its previous text.
            for (int i = 0; i < authTypeItems.size(); i++) {
                if (authTypeItems.get(i).value == authCode) {
                    btnCheck.setText(authTypeItems.get(i).label);
                    break;
                }
            }
            if (authCode == 0) {
                etAuthCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                ivAuthCode.setVisibility(View.VISIBLE);
                btnCheck.setVisibility(View.VISIBLE);
                etAuthCode.setHint("请输入验证码");
            } else {
                ivAuthCode.setVisibility(View.GONE);
                btnCheck.setVisibility(View.VISIBLE);
                etAuthCode.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
                etAuthCode.setHint("请输入口令验证码");
                etAuthCode.setText("");
            }
        }
        // checkAuthCode, sendLoginRequest and showAuthTypeDialog all read this value.
        safeType = authCode;
    }

    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact text "yes" enables the department row.
        String bindYYB = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(bindYYB, "yes")) businessFlag = 1;
        else businessFlag = -1;
        if (businessFlag == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            tradZtIni = app.getTradZtMIniFile();
            // Reads DepAccount entries dep1..depN. Each becomes "name,code" from comma fields 1
            // and 3; for example a name N and code 12 become "N,12".
            int num = tradZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[num];
            for (int i = 0; i < depNames.length; i++) {
                String tip = tradZtIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (tip.length() > 0) {
                    String depName = STD.getValue(tip, 1, ',');
                    int depCode = STD.getValueInt(tip, 3, ',');
                    depNames[i] = depName + "," + depCode;
                }
            }
            myAdapter = new myAdapter();
            spinnerYyb.setAdapter(myAdapter);
            // Restores the spinner position saved on the last successful login.
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            rlYybCode.setVisibility(View.GONE);
        }
    }

    /**
     * Scans slots 0..COUNTGP, clears the first slot whose accName equals account, then saves the
     * current account in a new slot and persists the count.
     */
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (null != AccountTool.getUser(gson, spUtils, "GP_Account" + i)) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void saveAccount() {
        // The count is raised before writing; for example COUNTGP 3 writes "GP_Account4".
        app.COUNTGP++;
        String accName = account;
        String accPwd = password;
        Account account = new Account();
        account.accName = accName;
        account.accPwd = accPwd;
        // Each holder gdzh from the logged-in account info is stored as a Shares entry.
        List<AccountInfo.StockHolderInfo> StockHolderInfolist = app.gpAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo stockHolderInfo : StockHolderInfolist) {
            String shaName = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaName;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stores the local time as text in the yyyy-MM-dd HH:mm:ss pattern under "login_time_gp".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(new Date());
        L.e("当前时间：" + currentTime);
        app.spUtils.putString("login_time_gp", currentTime + "");
    }

    /**
     * A fromWhere 2 caller receives RESULT_CANCELED; every other case posts LoginEvent(0) on the
     * default EventBus.
     */
    private void notifyLoginCancel() {
        if (fromWhere == 2) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result closes this screen, including results from AuthCodeActivity, the
        // account list and the risk check.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etUser.setSelection(etUser.getText().toString().trim().length());
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            proceedLogin();
        }
    }

    private final TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0)
                tvClear.setVisibility(View.VISIBLE);
            else tvClear.setVisibility(View.GONE);
        }
    };

    /**
     * The confirm button passes the inflated view to modfiyPwd, which reads the three password
     * fields from it.
     */
    private void showCommandPwdDialog() {
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }


    /**
     * Requires the old, new and confirm fields to be non-empty and the new and confirm values to
     * be equal. commandPwd is updated before sending so that the 25 reply can store it.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);
        String s_pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(s_pwd)) {
            showToast("请输入原密码");
            return;
        }
        String s_newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(s_newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String s_confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(s_confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(s_newPwd, s_confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = s_newPwd;
        sendModifyPwd(s_pwd, s_newPwd, 4);
    }

    /**
     * Uses ZJZH and PassWord stored in the basic info by the 100 reply. Without a trade connection
     * nothing is sent and no reply follows.
     */
    private void sendModifyPwd(String oldPwd, String newPwd, int pwdType) {
        ModfiyPwdBean pwdBean = new ModfiyPwdBean();
        AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
        pwdBean.zjzh = mBasicInfo.ZJZH;
        pwdBean.tradePwd = mBasicInfo.PassWord;
        pwdBean.pwd = oldPwd;
        pwdBean.newPwd = newPwd;
        pwdBean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(pwdBean);
        }
    }

    /**
     * Lists department names from depNames. Drawing the selected row also records selectedYyb,
     * selectedYybIndex and app.yybCode, which sendLoginRequest later sends.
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
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, arg2, false);
                holder.textView = view.findViewById(R.id.tv_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A null slot becomes an empty label and is never recorded as the selection.
            String[] selectedYybTemp = (depNames[position] == null ? "" : depNames[position]).split(",");
            if (position == spinnerYyb.getSelectedItemPosition() && depNames[position] != null) {
                selectedYyb = depNames[position];
                selectedYybIndex = position;
                // The part after the comma is the department code; for example "N,12" stores "12".
                app.yybCode = selectedYybTemp[1];
            }
            holder.textView.setText(selectedYybTemp[0] + "");
            return view;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    private myAdapter myAdapter;

    /**
     * Shows nothing while the server picker is open. Any dialog already showing is closed and
     * replaced, and OK opens the server picker.
     */
    private void showErrorDialog(String err) {
        if (addrDialogShown) return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(WuKuangLoginForGPActivity.this, "提示", err, null, true);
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
     * Lists saved addresses by their second "|" field, marks and preselects the current server,
     * and reconnects with only the chosen address. It does nothing when no addresses are saved.
     */
    private void showAddressDialog() {
        final List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String currentAddress = app.mConnectAddress.gpAddress;
        if (null == addrs || addrs.size() < 1) {
            return;
        }
        List<String> cfgAddrList = new ArrayList<>();
        int selectIndex = 0;
        int index = 0;
        for (String add : addrs) {
            String addrName = STD.getValue(add, 2, '|');
            if (TextUtils.equals(add, currentAddress)) {
                selectIndex = index;
                addrName += " (当前连接服务器)";
            }
            cfgAddrList.add(addrName);
            index++;
        }
        // Set before showing so that a connection error during this choice does not open another
        // dialog.
        addrDialogShown = true;
        SingleChoiceDialog addrDialog = new SingleChoiceDialog(this);
        addrDialog.setTitle("选择交易服务器");
        addrDialog.setData(cfgAddrList, selectIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String str, int index) {
                List<String> selectList = new ArrayList<>();
                selectList.add(addrs.get(index));
                L.i("address==选择==>" + selectList.get(0));
                startLogin(selectList);
                addrDialogShown = false;
            }
        });
        addrDialog.show();
    }

    /**
     * Applies a broker: its name, its "appicon_" plus qsdm mipmap (or the default icon), and a new
     * address list. Addresses come from saved "addr_list" and from assets brokers.cfg; each must
     * contain the broker name and not "期权", and its first "|" field is kept.
     */
    private void applyBrokers(BrokersInfo mBrokersInfo) {
        tvBrokerName.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // A HashSet drops duplicates across both sources, so the saved list has no fixed order.
        Set<String> addrArray = new HashSet<>();
        String addrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrList)) {
            L.i(TAG, "serverAddrList=" + addrList);
            // The "|" count bounds the addr1..addrN lookups, and the loop stops at the first
            // missing key; for example a string with three "|" tries addr1 to addr3.
            int addrCount = countSubstring(addrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String addr = STD.getPara(addrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(mBrokersInfo.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    addrArray.add(addr.split("\\|")[0]);
                }
            }
        }

        MIniFile file = new MIniFile();
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String addrListStr = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrListStr);
        int addrCount = countSubstring(addrListStr, "|");
        for (int i = 1; i <= addrCount; i++) {
            String addr = STD.getPara(addrListStr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(mBrokersInfo.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                addrArray.add(addr.split("\\|")[0]);
            }
        }
        List<String> addrLsit = new ArrayList<>(addrArray);
        for (String addr : addrLsit) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrLsit, "addr_trade_gp");
        this.addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // The trade config is reset and read again so that loadTradeConfig uses this broker's
        // file.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    // Counts the occurrences of mark in str
    private int countSubstring(String str, String mark) {
        int count = 0;
        // The -2 start makes the first search begin at index 0; for example "a|b|c" counts 2.
        int index = -2;
        while (index != -1) {
            if (index == -2) index = -1;
            index = str.indexOf(mark, index + 1);
            if (index != -1) count++;
        }
        return count;
    }

    /**
     * Looks up the public IP and, on failure, falls back to the local address; both paths send the
     * same request.
     */
    private void loginWithIp(final String account, final String password, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, password, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, password, accountType, ip);
            }
        });
    }

    private void sendLoginRequest(String account, String password, int accountType, String ip) {
        TradeLoginBean mTradeLoginBean = new TradeLoginBean();
        mTradeLoginBean.type = accountType;
        mTradeLoginBean.att = 0;
        mTradeLoginBean.market = 0;
        mTradeLoginBean.account = account;
        mTradeLoginBean.tradePwd = password;
        mTradeLoginBean.phone = app.spUtils.getString("phone");
        mTradeLoginBean.ip = ip;
        mTradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        mTradeLoginBean.imei = app.IMEI;
        mTradeLoginBean.imsi = app.IMSI;
        mTradeLoginBean.iccid = app.ICCID;
        mTradeLoginBean.lineNumber = app.LINENUMBER;
        mTradeLoginBean.version = app.ql_version;
        mTradeLoginBean.code_yyb = app.yybCode;
        mTradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed field as safePwd; every other type sends an empty one.
        if (safeType == 4) {
            mTradeLoginBean.safeType = safeType;
            mTradeLoginBean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            mTradeLoginBean.safeType = safeType;
            mTradeLoginBean.safePwd = "";
        }
        mTradeLoginBean.fileVersion = app.fileVersion;
        // The request is sent only when a trade connection exists; the bean is stored as JSON
        // under "gplogin_info" either way.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(mTradeLoginBean);
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(mTradeLoginBean));
    }
}
