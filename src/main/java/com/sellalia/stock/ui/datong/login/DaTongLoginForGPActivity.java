/*
 * Runs the stock-trading login screen. It reads the account-type, security-method and branch
 * options from trade config files and restores the last account and broker. On the login button it
 * checks the input, the optional captcha, privacy consent and phone-state permission, then opens a
 * connection through app.mTradegpNet with mainHandler as the receiver. Server replies arrive in
 * onReceiveMessage, which sends the login request once connected and then walks the post-login
 * chain of account hint, risk disclosure, optional token change and dynamic evaluation;
 * onLoginSuccess then saves the account and routes by fromWhere. A broker change, from
 * initBrokerInfo or a BrokersEvent, rebuilds the address list and reloads the config, and state
 * such as IMEI, yybCode and isGpLogin is written on the shared QlMobileApp object.
 */
package com.sellalia.stock.ui.datong.login;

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
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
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
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PermissionTipDialogUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenShotUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DaTongLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DaTongLoginForGPActivity.class.getSimpleName();
    /**
     * Static, so every instance shares it. setupDeptSpinner fills it with "name,code" strings and
     * myAdapter reads them; a slot whose config line is empty stays null.
     */
    private static String[] deptNames = null;
    private myAdapter spinnerAdapter = null;
    /**
     * Set to 1 when the trade config asks for a branch and to -1 otherwise; saveBusinessCode only
     * saves when it is 1.
     */
    private int businessEnabled = -1;
    /**
     * selectedYbbText and selectedYybIndex are set only as a side effect of myAdapter drawing the
     * selected row. accountZjzh keeps the unmasked account number, because accountEdit shows a
     * masked form of it.
     */
    private String selectedYybText = "", accountZjzh;
    /**
     * fromWhere comes from the launching intent and picks the exit route in onLoginSuccess and
     * setLoginResult. An authCodeMode of 1 turns on the local image captcha.
     */
    private int fromWhere = -1, selectedYybIndex = -1, authCodeMode = -1;
    private final AuthCode authCodeGen = new AuthCode();
    /**
     * expectedAuthCode is the captcha last drawn by refreshAuthCode. commandPwd is the token, or
     * the new token, that gets copied into the account info after a login or a token change.
     */
    private String expectedAuthCode, commandPwd;
    /**
     * Server entries that the login button passes to connectTrade; applyBroker rebuilds this list
     * each time it runs.
     */
    private List<String> addressList;
    private Gson gson = new Gson();
    /**
     * Cached trade config. loadConfig and setupDeptSpinner load it lazily, and applyBroker
     * replaces it when the broker changes.
     */
    private MIniFile tradeCfg = null;
    private DialogUtils dialogUtils;
    private QlMobileApp app;
    private MIniFile tradeZtIni;
    private boolean addressDialogShowing;
    private TextView titleView, backView, brokerNameView, minuteView, accTypeView, clearView;
    private EditText accountEdit, pwdEdit, authCodeEdit;
    private Button loginButton, authTypeButton;
    private LinearLayout loginLayout;
    private RelativeLayout yybCodeLayout, authCodeLayout;
    private LoginPopupWindow loginPopup;
    private SPUtils localSp;
    private Spinner yybSpinner;
    private ImageView yybIcon, userIcon, brokerIconView, authCodeImage;
    private int authType, accountType;// authType: 0是验证码，其他是口令
    /**
     * accountName is the unmasked account used for the login request and the saved account slot.
     * accountPwd is the trimmed password box text, which also goes into that slot.
     */
    private String accountName, accountPwd;
    /**
     * Position-keyed lists that loadConfig parses from the trade config. Keys run from 0 to n-1,
     * so get(i) in the choice dialogs maps straight to dialog row i.
     */
    private final SparseArray<KeyValue> accountTypeItems = new SparseArray<>();
    private final SparseArray<KeyValue> authTypeItems = new SparseArray<>();

    /**
     * Shows the risk-level table page from the feng_xian_url resource with a single button.
     * Pressing it goes back to showRiskInfo, so the disclosure appears again. The button string
     * uses the same "value,text|" format as the other dialogs here.
     */
    private void showRiskTable() {
        final Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem buttonItem) {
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
     * Shows the risk disclosure text from the login reply, with buttons described by MutualInfo.
     * When RiskInfo is empty the login goes straight on through proceedLogin.
     */
    private void showRiskInfo() {
        final String RiskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(RiskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", RiskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem buttonItem) {
                    // Every button press first redraws the captcha and closes the dialog, so any
                    // branch that stops the login leaves a fresh code for the next try.
                    refreshAuthCode();
                    dialog.dismiss();
                    final String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Value "0" ends the flow without logging in. The choice is reported to the
                    // server only when MutualBJ is "1".
                    if ("0".equals(buttonItem.value)) {
                        if ("1".equals(mutualBj)) {
                            sendSdxInfo(buttonItem.value);
                        }
                    } else if ("1".equals(buttonItem.value) || "2".equals(buttonItem.value)) {
                        if ("1".equals(mutualBj)) {
                            sendSdxInfo(buttonItem.value);
                            proceedLogin();
                        } else {
                            proceedLogin();
                        }
                    } else if ("3".equals(buttonItem.value) || "4".equals(buttonItem.value)) {
                        String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqUrl)) {
                            // URL判断
                            if (qqUrl.toLowerCase().startsWith("http") || qqUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(qqUrl));
                                startActivity(intent);
                            } else { // 校验页面
                                try {
                                    Intent intent = new Intent(DaTongLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle b = new Bundle();
                                    b.putInt("from_where", 2);
                                    intent.putExtras(b);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("99".equals(buttonItem.value)) {// 风险等级对照表
                        showRiskTable();
                    } else if ("8".equals(buttonItem.value)) {
                        final TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTrade(bean);
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the ini SMS switch is 1 and no phone number is saved, the phone check screen opens
        // first with request code 1. If it returns RESULT_CANCELED, onActivityResult finishes this
        // screen.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1
                && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            HqUtil.getIntent(intent);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        // initView and initData both read this field through app, so they depend on it being set
        // here first.
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止截屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            // FLAG_SECURE blocks screenshots and screen recording of this window and also blanks
            // it in the recent-apps preview.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initData() {
        // initBrokerInfo returns early unless the broker is chosen at run time. loadConfig is
        // therefore called here as well, so the account-type, security and branch widgets are
        // always set up.
        initBrokerInfo();
        loadConfig();
        titleView.setText(R.string.ql_gp_trade_login);
        try {
            // The account comes from the intent first. If the intent has none, fromWhere 3 starts
            // with a blank box and every other caller falls back to the saved account_gp.
            String zjzh = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if (fromWhere == 3) {
                    zjzh = "";
                } else {
                    zjzh = app.spUtils.getString("account_gp");
                }
            }
            accountZjzh = zjzh;
            // The box shows the masked form while accountZjzh keeps the full number. The cursor is
            // placed at the end of the masked text.
            accountEdit.setText(StringUtils.maskSensitive(zjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // With captcha mode on, a first code is drawn here, so expectedAuthCode is set before
        // checkAuthCode compares against it.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved session length overrides the app default. Either way, the value shown matches
        // app.ProgressTimeGP.
        String minute = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(minute)) {
            minuteView.setText(minute + "分钟");
            app.ProgressTimeGP = minute;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

        // Builds the server list for the login button from the saved gp address list and the saved
        // selected address.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void initView() {
        try {
            // initData uses fromWhere and the views found below, so it relies on this method
            // having run.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        localSp = SPUtils.getInstance(this);
        // Loads the saved account count, so saveAccount knows how many GP_Account slots to scan.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(clearWatcher);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // Touching the password box routes input through keyBoardDialog.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initParams() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request 122 the login goes ahead either way. A grant reads the real device
            // identifiers; a denial stores placeholder values instead.
            case 122:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    app.IMEI = NetUtils.getIMEI(activity);// 获取IMEI码
                    app.IMSI = NetUtils.getIMSI(activity);// 获取IMSI码
                    app.ICCID = NetUtils.getICCID(activity);//获取ICCID信息
                    app.LINENUMBER = NetUtils.getLineNumber(activity);//获取本机号码
                    connectTrade(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addressList);
                }
                break;
        }
    }

    /**
     * Reports the chosen risk-disclosure button value to the server, together with the stored fund
     * account and password; the reply goes to mainHandler.
     */
    private void sendSdxInfo(String mutualValue) {
        SdxInfo bean = new SdxInfo();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(bean);
        }
    }

    /**
     * Lists the configured account types with the current accountType preselected. Picking one
     * saves its code under account_type_gp and updates the label, where code 7 shows the
     * client-number wording. An empty list returns without showing a dialog.
     */
    private void showAccountTypeChoice(final SparseArray<KeyValue> items) {
        if (items.size() == 0)
            return;

        int selectedIndex = 0;
        final String[] accountTypes = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                selectedIndex = i;
            }
            accountTypes[i] = items.get(i).text;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(accountTypes, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                app.spUtils.putInt("account_type_gp", items.get(index).code);
                accountType = items.get(index).code;
                if (items.get(index).code == 7) {
                    accTypeView.setText("账户类型(客户号)");
                } else {
                    accTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 认证方式选择弹窗
     */
    private void showAuthTypeChoice(final SparseArray<KeyValue> items) {
        if (items.size() == 0)
            return;

        // The row whose code equals authType is preselected; with no match, row 0 stays selected.
        int selectedIndex = 0;
        final String[] authTypes = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == authType) {
                selectedIndex = i;
            }
            authTypes[i] = items.get(i).text;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(authTypes, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                app.spUtils.putInt("auth_code_gp", items.get(index).code);
                authType = items.get(index).code;
                // Code 0 is the image captcha: the picture is shown and a new code is drawn. Any
                // other code hides the picture, switches the box to a numeric password field for a
                // token and clears earlier input.
                if (items.get(index).code == 0) {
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
                authTypeButton.setText(content);
            }
        });
        dialog.show();
    }

    /**
     * Shows a single "connection failed" prompt whose OK opens the server chooser. Nothing is
     * shown while the chooser flag is set, and a prompt still on screen is closed and replaced.
     */
    private void showPromptDialog(String msg) {
        // 使用标志确保只显示一个提示对话框
        if (addressDialogShowing) {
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
                    showAddressChoice();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * 初始化券商信息并显示
     */
    private void initBrokerInfo() {
        // Only a login qsdm of 0 in the ini means the broker is chosen at run time. Any other
        // value, including the -1 default for a missing key, returns here.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }

        // 初始化选中的券商信息
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // Broker picking on the account row is enabled when no broker is set or the trade side is
        // not logged in.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            // 启用券商选择
            findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }

    /**
     * One parsed config entry: the label shown in the choice dialogs and the numeric code that is
     * saved and sent to the server.
     */
    private static class KeyValue {
        public String text = "";
        public int code;
    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both keys hold '|'-separated entries of comma fields. Account types take the label from
        // index 1 and the code from index 2; security methods take the label from index 1 and the
        // code from index 3.
        final String accountType_string = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeItems_string = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // 账户类型
        final String[] accountTypeItems = accountType_string.split("\\|");
        // A single entry hides the account-type arrow. split never returns an empty array, so an
        // empty setting still gives one entry at index 0, and get(0) below has an item.
        if (accountTypeItems.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        this.accountTypeItems.clear();
        if (accountTypeItems.length > 0) {
            for (int i = 0; i < accountTypeItems.length; i++) {
                KeyValue tmp = new KeyValue();
                tmp.text = STD.getValue(accountTypeItems[i], 1, ',');
                tmp.code = STD.getValueInt(accountTypeItems[i], 2, ',');
                STD.getValueInt(accountTypeItems[i], 3, ',');
                this.accountTypeItems.put(i, tmp);
            }
        }
        // With no saved choice (-1) the first configured code is used. The label and accountType
        // both follow the result.
        int accountTypeCode = app.spUtils.getInt("account_type_gp", -1);
        if (accountTypeCode == -1) {//如果没有值的话，那么取第一个
            accountTypeCode = this.accountTypeItems.get(0).code;
        }
        if (accountTypeCode == 7) {
            accTypeView.setText("账户类型(客户号)");
        } else {
            accTypeView.setText("账户类型(" + "资金账号)");
        }
        accountType = accountTypeCode;

        // 认证方式
        final String[] authCodeItems = authCodeItems_string.split("\\|");
        // Rebuilt from scratch on each call, because applyBroker may have loaded another broker's
        // config.
        authTypeItems.clear();
        if (accountTypeItems.length > 0) {
            for (int i = 0; i < authCodeItems.length; i++) {
                KeyValue tmp = new KeyValue();
                tmp.text = STD.getValue(authCodeItems[i], 1, ',');
                tmp.code = STD.getValueInt(authCodeItems[i], 3, ',');
                STD.getValueInt(authCodeItems[i], 2, ',');
                authTypeItems.put(i, tmp);
            }
        }
        setupAuthCodeUi();
        setupDeptSpinner();
    }

    /**
     * Sets up the security widgets from authTypeItems and the saved auth_code_gp, which defaults
     * to the first item's code. With a single method, the chooser button is hidden for the captcha
     * (code 0) and shown as a label otherwise; with several, the button shows the saved method's
     * label. Code 0 shows the captcha picture with a plain number box, and other codes hide it and
     * use a numeric password box. authType ends as the saved or default code.
     */
    private void setupAuthCodeUi() {
        if (authTypeItems.size() > 0) {
            int authCodeItem = app.spUtils.getInt("auth_code_gp", -1);
            if (authCodeItem == -1) {//如果没有值，那么取第一个
                authCodeItem = authTypeItems.get(0).code;
            }
            if (authTypeItems.size() == 1) {
                if (authTypeItems.get(0).code == 0) {//验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeButton.setText(authTypeItems.get(0).text);
                }
            } else {
                for (int i = 0; i < authTypeItems.size(); i++) {
                    if (authTypeItems.get(i).code == authCodeItem) {
                        authTypeButton.setText(authTypeItems.get(i).text);
                        break;
                    }
                }
                if (authCodeItem == 0) {//验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            authType = authCodeItem;
        }
    }

    /**
     * Shows the branch spinner only when the config's branch switch is "yes". Entries come from
     * the zt ini: DepAccount gives the count, and keys dep1 to depN become "name,code" from
     * indexes 1 and 3. For example, a DepAccount of 2 reads dep1 and dep2 into slots 0 and 1; an
     * empty line leaves its slot null.
     */
    private void setupDeptSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        final boolean deptsEnabled = TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes");
        if (deptsEnabled) {
            businessEnabled = 1;
        } else {
            businessEnabled = -1;
        }
        if (businessEnabled == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            tradeZtIni = app.getTradZtMIniFile();
            int accCount = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0); //营业部个数
            deptNames = new String[accCount];
            for (int i = 0; i < accCount; i++) {
                String depItem = tradeZtIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (depItem.length() > 0) {
                    String businessName = STD.getValue(depItem, 1, ',');
                    int businessCode = STD.getValueInt(depItem, 3, ',');
                    deptNames[i] = businessName + "," + businessCode;
                }
            }
            spinnerAdapter = new myAdapter();
            yybSpinner.setAdapter(spinnerAdapter);

            // The saved Busines_Code is the spinner position written by saveBusinessCode, so this
            // restores the last selected row.
            int businessCode = getBusinessCode();
            yybSpinner.setSelection(businessCode);
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the int saved under Busines_Code, which saveBusinessCode writes as the selected
     * spinner position.
     */
    private int getBusinessCode() {
        int businessCode = 0;
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            businessCode = app.spUtils.getInt("Busines_Code");
        }
        return businessCode;
    }

    /**
     * 展示地址选择对话框
     */
    private void showAddressChoice() {
        // Entries are read fresh from addr_trade_gp. Each label is index 2 of the '|'-separated
        // entry, and the entry equal to the current gp address is tagged and preselected. With no
        // saved entries nothing opens and the flag stays clear.
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String address = app.mConnectAddress.gpAddress;
        if (addrList == null || addrList.size() < 1) {
            return;
        }

        List<String> addrNames = new ArrayList<>();
        int selectedIndex = 0;
        int curIndex = 0;
        for (String item : addrList) {
            String addr = STD.getValue(item, 2, '|');
            if (TextUtils.equals(item, address)) {
                addr += " (当前连接服务器)";
                selectedIndex = curIndex;
            }
            addrNames.add(addr);
            curIndex++;
        }

        // Set before showing, so showPromptDialog stays quiet while the chooser is open. It is
        // cleared on selection and again when connectTrade starts.
        addressDialogShowing = true;

        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addrNames,
                selectedIndex,
                new SingleChoiceDialog.IOnClickListener() {
                    @Override
                    public void onSelected(String text, int position) {
                        // Only the chosen entry is passed, so the next connection tries that one
                        // server alone.
                        List<String> list = new ArrayList<>();
                        list.add(addrList.get(position));
                        L.i("address==选择==>" + list.get(0));
                        connectTrade(list);
                        addressDialogShowing = false;
                    }
                });
        dialog.show();
    }

    /**
     * Runs after the risk steps. A loginType of "1" forces a token change before trading;
     * otherwise the login is marked done and onLoginSuccess runs.
     */
    private void proceedLogin() {
        String loginType = app.gpAccountInfo.mBasicInfo.loginType;
        if ("1".equals(loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Shows the token-change form. Its confirm handler checks the fields and sends the change, and
     * the server reply arrives as message 100 with arg1 25.
     */
    private void showChangePwdDialog() {
        View changePwdView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(changePwdView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                modfiyPwd(changePwdView);
            }
        });
        dialog.show();
    }

    /**
     * Checks the old, new and confirm fields in order and stops with a toast at the first empty
     * field or at a mismatch. The new value is kept in commandPwd so the arg1 25 reply can store
     * it, and the change is sent with password type 4.
     */
    private void modfiyPwd(View view) {
        EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        changePassword(pwd, newPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The phone check and the account manager both use request code 1, so cancelling either
        // one closes this screen. Result 577 carries an account, which is stored unmasked and
        // shown masked.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Login: with no network only a toast appears. Otherwise an empty account or password is
        // rejected, then the captcha and privacy checks run, and after that the permission check
        // decides whether to connect now.
        if (i == R.id.btn_login_trade) { // 登录
            String account = accountEdit.getText().toString().trim();
            accountPwd = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showToast("请检查网络是否连接!");
            } else {
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                } else {
                    // The box may hold the masked text, so replaceIfMasked is also given the
                    // stored full number to produce accountName.
                    accountName = StringUtils.replaceIfMasked(account, accountZjzh);
                }
                if (TextUtils.isEmpty(accountPwd)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                if (checkAuthCode()) {
                    if (!isPrivacyChecked(R.id.cb_agree)) return;
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Without READ_PHONE_STATE only the tip dialog is shown and no connection
                        // starts here; onRequestPermissionsResult continues the login for request
                        // 122.
                        L.i(TAG, "READ_PHONE_STATE Permission Denied");
                        PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                    } else {
                        L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                        app.IMEI = NetUtils.getIMEI(activity);// 获取IMEI码
                        app.IMSI = NetUtils.getIMSI(activity);// 获取IMSI码
                        app.ICCID = NetUtils.getICCID(activity);//获取ICCID信息
                        app.LINENUMBER = NetUtils.getLineNumber(activity);//获取本机号码
                        connectTrade(addressList);
                    }
                }
            }
        } else if (i == R.id.layout_logingp_on) {
            // Opens the session-length popup. A chosen value is shown, saved under
            // ProgressTimeGP_progress and copied to app.ProgressTimeGP.
            loginPopup = new LoginPopupWindow(this, 1);// 初始化PopupWindow
            loginPopup.setAnimationStyle(R.style.PopupAnimation);// 对话框显示的动画效果
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String time) {
                        minuteView.setText(time + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", time);
                        app.ProgressTimeGP = time;
                    }
                });
            }
        } else if (i == R.id.tv_back) {
            // Back reports a cancelled login to the caller before closing.
            setLoginResult();
            finish();
        } else if (i == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (i == R.id.iv_user) {
            Intent mIntent = new Intent(this, AccountManageActivity.class);
            mIntent.putExtra("from_which_page_account", 14);
            // Opens the saved accounts with request code 1; onActivityResult picks up result 577.
            startActivityForResult(mIntent, 1);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // The pickers do nothing when one option or none is configured.
            if (accountTypeItems.size() <= 1) {
                return;
            }
            showAccountTypeChoice(accountTypeItems);
        } else if (i == R.id.bt_check) {
            if (authTypeItems.size() <= 1) {
                return;
            }
            showAuthTypeChoice(authTypeItems);
        } else if (i == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Handles trade connection replies posted to mainHandler. Every failure path redraws the
        // captcha, so a retry needs a fresh code.
        switch (msg.what) {
            // 205 is a connection failure. The server chooser prompt appears only when the device
            // itself has network; otherwise a network toast is shown.
            case 205:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showPromptDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            // 107 is a failed login. An arg1 of 1 means the connection failed and offers the
            // chooser; any other arg1 shows the server text when it is a String.
            case 107:
                this.app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 != 1) {// 交易登录错误
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {// 登录连接错误
                    showPromptDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100: {
                // arg2 146 with arg1 0 triggers the login request itself. The password and token
                // are read again from their boxes, and the public IP is looked up first.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    accountPwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(accountName, accountPwd, accountType);
                } else if (msg.arg1 == 1) { // 交易登录成功
                    dismissProgressDialog();
                    AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                    basicInfo.safeType = authType;// 认证设备方式
                    basicInfo.accountType = accountType;// 账户类型
                    basicInfo.PassWord = accountPwd;
                    basicInfo.CommandPassWord = commandPwd;
                    // With the risk-disclosure feature on, a present account hint is shown first
                    // and its OK leads to showRiskInfo. Without the feature, the login goes
                    // straight to proceedLogin.
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem buttonItem) {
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
                } else if (msg.arg1 == 25) { // 改变密码
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0 && msg.obj instanceof MDBFNew) {
                    showDynamicEvaluation(app.gpAccountInfo.mBasicInfo.Compwdforcmodiflag);
                }
            }
            break;
            case 102:
                // 102 is server error text, skipped when suppressErrorTip is set. For broker 34, a
                // machine-binding message switches authType to 1 and retries the login with the
                // progress dialog still open.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String data = (String) msg.obj;
                    int qsdm = iniFile.ReadInt("login", "qsdm", 0);
                    if (qsdm == 34 && data.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authType = 1;
                        queryIpAndLogin(accountName, accountPwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // Connection-failure text opens the chooser prompt and returns before the
                    // captcha is redrawn. Other text is toasted only when no prompt dialog is on
                    // screen.
                    if (data.contains("连接交易服务器失败")) {
                        showPromptDialog("连接交易服务器失败!");
                        return;
                    }
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Shows the dynamic evaluation text with confirm (0) and cancel (1). Confirm queries trade
     * base data and continues the login; cancel only closes the dialog, so the login stops there.
     */
    private void showDynamicEvaluation(String str) {
        final Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", str);
        bundle.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem buttonItem) {
                try {
                    if ("0".equals(buttonItem.value)) { // 确认
                        final TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null)
                            app.mTradegpNet.queryTradeBase(bean);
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
     * 检查验证码
     */
    private boolean checkAuthCode() {
        if (authType != 0)//不是验证码
            return true;

        // Only the image captcha is checked, and only in mode 1; expectedAuthCode is always drawn
        // by then because initData calls refreshAuthCode in that mode. A wrong code redraws the
        // picture, so the user must read the new one.
        String enteredCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (enteredCode.length() < 1) {
                showToast("请输入验证码!");
                return false;
            }
            if (!expectedAuthCode.equals(enteredCode)) {
                showToast("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Draws a new 4-character code as the captcha background and clears the input box, so each
        // call discards what the user typed.
        expectedAuthCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(expectedAuthCode));
        authCodeGen.createAuthCode(expectedAuthCode).getBitmap().recycle();
        authCodeEdit.setText("");
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Saves the current local time, formatted to the second, under login_time_gp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", "" + date);
    }

    /**
     * Clears the chooser flag, shows progress and asks the app to build the trade connection for
     * the given addresses. A null connection shows a toast and hides progress. Otherwise
     * mainHandler receives the replies, and isConnected decides between release and
     * startTradeConnect.
     */
    private void connectTrade(List<String> addressList) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addressList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
            if (!app.mTradegpNet.isConnected()) {
                app.mTradegpNet.release();
            } else {
                app.mTradegpNet.startTradeConnect("20090514.01");
            }
        }
    }

    /**
     * The login waits for the public IP lookup. On failure the local IP is sent instead, so either
     * callback sends the login.
     */
    private void queryIpAndLogin(String accountName, String accountPwd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                login(accountName, accountPwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String realIp) {
                login(accountName, accountPwd, accountType, realIp);
            }
        });
    }

    private void login(String accountName, String accountPwd, int accountType, String realIp) {
        app.mTradegpNet.setHandler(mainHandler);
        // Builds the request from the form, the device identifiers read at the button press, the
        // branch code that the spinner adapter set in app.yybCode, and the device model and OS
        // release.
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = accountName;
        bean.tradePwd = accountPwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = realIp;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // A security password is sent only for authType 4; every other type sends an empty one.
        if (authType == 4) {
            bean.safeType = authType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = authType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean); // 登录连接中
        }

        // The whole request bean is also saved as JSON under gplogin_info.
        Gson gson = new Gson();
        String rest = gson.toJson(bean);
        app.spUtils.putString("gplogin_info", rest);
    }

    /**
     * A caller from page 2 gets RESULT_CANCELED as the activity result; every other caller gets a
     * cancelled LoginEvent posted on EventBus.
     */
    private void setLoginResult() {
        if (fromWhere == 2) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(Activity.RESULT_CANCELED));
        }
    }

    /**
     * Saves the account, then routes by fromWhere: 2 and 9 return RESULT_OK, 10 returns 988, 3
     * only finishes, and 5 and 14 open follow-up screens. For 18, the next screen opens only when
     * qqAccountInfo and gpAccountInfo hold the same NAME. A mismatch disconnects the gp side and
     * returns without saving the time or finishing. Every other value finishes after saving.
     */
    private void onLoginSuccess() {
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", accountName);
        saveAccount();
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10)
            setResult(988);
        else  if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        }else if (fromWhere == 18) {
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            } else {
                ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity",getIntent(),this);
            }
        }
        // Reached on every route except the fromWhere 18 mismatch.
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Receives a BrokersEvent on the main thread. A null broker is ignored; otherwise it is
     * applied and saved under brokers_code and brokers_name, which initBrokerInfo reads on the
     * next start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BrokersEvent event) {
        final BrokersInfo bf = event.getBrokers();
        if(bf == null){
            return;
        }
        applyBroker(bf);
        app.spUtils.putInt("brokers_code", bf.qsdm);
        app.spUtils.putString("brokers_name", bf.qsName);
    }

    /**
     * Shows the broker name and the mipmap icon appicon_ plus qsdm, falling back to login_icon. It
     * then collects server addresses from the saved addr_list and the bundled brokers.cfg whose
     * text contains the broker name and not 期权. The HashSet drops duplicates but does not keep
     * order. The result replaces addr_trade_gp and addressList.
     */
    private void applyBroker(BrokersInfo bf) {
        brokerNameView.setText(bf.qsName);
        app.mBrokersInfo = bf;
        String imgName = "appicon_" + bf.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId != 0 ? imgId : R.mipmap.login_icon);

        HashSet<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The '|' count bounds the keys addr1 to addrN, and the scan stops at the first
            // missing key. For example, three '|' characters allow reading up to addr3. Each kept
            // entry is cut at its first '|'.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(bf.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }
        MIniFile config = new MIniFile();
        String data = config.getFromAssets(context, "brokers.cfg");
        config.setData(data);
        String addrList = config.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(bf.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> addrListToSave = new ArrayList<>(addrSet);
        for (String addr : addrListToSave) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + bf.qsdm + ".ini");
        // The app config is reset before getTradeCfg is called again, so loadConfig rebuilds the
        // widgets from the config loaded after the reset.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadConfig();
    }

    /**
     * Counts occurrences of findStr, searching again one character past each hit, with -2 as a
     * start marker so the first search begins at 0. For example, "a|b|c" finds "|" at 1, then 3,
     * then -1, giving 2.
     */
    private int countOccurrences(String str, String findStr) {
        int lastIndex = -2;
        int count = 0;

        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex += 1;
            lastIndex = str.indexOf(findStr, lastIndex);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Opens the broker selection screen when the account row is tapped. Only initBrokerInfo
     * attaches it.
     */
    private final View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Sends a password change for the logged-in fund account, with the current trade password
     * taken from gpAccountInfo; the reply goes to mainHandler.
     */
    private void changePassword(String oldPwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }

    /**
     * Clears the first slot from GP_Account0 to GP_Account(COUNTGP) whose name equals accountName,
     * then adds the account in a new slot and saves the new count. For example, with COUNTGP 2 and
     * the name in slot 1, slot 1 is cleared, COUNTGP becomes 3 and the account is written to
     * GP_Account3.
     */
    private void saveAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            boolean isClear = AccountTool.getUser(gson, localSp, "GP_Account" + i) != null ?
                    TextUtils.equals(AccountTool.getUser(gson, localSp, "GP_Account" + i).accName, accountName) : false;
            if (isClear) {
                AccountTool.clearUser(localSp, "GP_Account" + i);
                break;
            }
        }
        saveAccountLocal();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Saves the spinner position that myAdapter recorded, only while the branch spinner is in use;
     * getBusinessCode reads it back.
     */
    private void saveBusinessCode() {
        if (businessEnabled == 1) {
            int businessCode = selectedYybIndex;
            app.spUtils.putInt("Busines_Code", businessCode);
        }
    }

    /**
     * COUNTGP is incremented before writing, so the new slot is one past the previous count. The
     * slot keeps the name, the password and each shareholder account from gdzhList.
     */
    private void saveAccountLocal() {
        app.COUNTGP++;
        Account user = new Account();
        final String name = accountName;
        final String pwd = accountPwd;
        user.accName = name;
        user.accPwd = pwd;
        AccountInfo p = app.gpAccountInfo;
        for (AccountInfo.StockHolderInfo item : p.gdzhList) {
            final String gdh = item.gdzh;
            final Shares share = new Shares();
            share.shaName = gdh;
            user.lst.add(share);
        }
        AccountTool.saveUser(user, gson, localSp, "GP_Account" + app.COUNTGP);
    }

    /**
     * Spinner adapter over deptNames that shows each branch name; items and ids are simply
     * positions.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deptNames == null ? 0 : deptNames.length;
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
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Drawing the row that matches the current selection also records its index and text
            // and sets app.yybCode to the code half, which login then sends. For example,
            // "Central,12" shows "Central" and sets yybCode to "12". A null entry shows an empty
            // label and records nothing.
            String deptText = deptNames[position];
            // 格式为 "营业部名称,营业部代码"
            String accCode[] = (deptText == null ? "" : deptText).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && deptText != null) {
                selectedYybText = deptText;
                selectedYybIndex = position;
                app.yybCode = accCode[1];
            }
            holder.textView.setText("" + accCode[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Keeps the clear button visible only while the account box has text.
     */
    private final TextWatcher clearWatcher = new TextWatcher() {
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
