/*
 * Runs the stock-trading login screen: it reads the account, password and verification input,
 * hands a server address list to the shared trade connection held by QlMobileApp, and reacts to
 * that connection's replies in onReceiveMessage. A login click validates input, collects device
 * identifiers and calls connectTradeServer. A what 100 reply with arg2 146 and arg1 0 then sends
 * the login through requestLoginWithIp and sendLoginRequest. A reply with arg1 1 runs the optional
 * account-hint and risk dialogs, then handleLoginType and navigateAfterLogin. The trade cfg file
 * decides which account types, verification methods and department list are offered, and picking a
 * broker rebuilds the address list and reloads that cfg. Choices such as last account, timeout
 * minutes, account type, verification type and broker are kept in SPUtils preferences and read
 * back when the screen starts again.
 */
package com.sellalia.stock.ui.guojin.login;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
public final class GuoJinLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used with the READ_PHONE_STATE, fromWhere and server address log lines in this class.
     */
    private final static String TAG = GuoJinLoginForGPActivity.class.getSimpleName();

    private TextView titleView;
    private TextView backView;
    private ImageView brokerIconView;
    private ImageView yybIconView;
    private ImageView userIconView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText authCodeEdit;
    private TextView accountTypeView;
    private TextView minuteView;
    private Button loginButton; //登录按钮
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private ImageView authCodeImageView;
    private Button authTypeButton;

    /**
     * Spinner adapter over depNames; it is created only when setupDepartment finds the department
     * setting is yes, so it stays null otherwise.
     */
    private myAdapter depAdapter = null;
    /**
     * Static, so one array is shared by every instance of this activity. Each entry is a
     * "name,value" string built in setupDepartment; an entry stays null when its dep key is empty
     * in the cfg.
     */
    private static String[] depNames = null;
    private SPUtils spUtils;
    private LinearLayout popupAnchorLayout;
    // 显示设置超时时间对话框
    private LoginPopupWindow popupWindow;
    private MIniFile tradeZtFile;
    /**
     * Holds the raw account, because accountEdit only shows its masked form; onClick maps the
     * masked text back to this value before login.
     */
    private String accountZjzh; //资金账户(下拉选择返回)
    /**
     * The account actually sent to login; after success it is saved as account_gp and used to find
     * and replace the matching saved account slot.
     */
    private String accountName; //资金账户(或客户号或股东号)
    /**
     * After a successful login this is copied into gpAccountInfo and stored with the saved account
     * entry by saveAccount.
     */
    private String accountPwd; //密码
    private Gson gson = new Gson();
    /**
     * Taken from the verification field when a login is sent, or set to the new value in
     * modfiyPwd; the success and arg1 25 messages copy it into gpAccountInfo.
     */
    private String commandPwd;

    /**
     * Calling page code from the from_which_page extra, -1 when absent; sendLoginResult and
     * navigateAfterLogin branch on it, and 3 also starts the account field empty.
     */
    private int fromWhere = -1;
    /**
     * 1 when the cfg asks for a department and -1 otherwise; saveBusinessCode stores the spinner
     * index only when it is 1.
     */
    private int businessFlag = -1;
    /**
     * Set by myAdapter.getView when it draws the spinner's selected row, together with
     * selectedYybIndex and app.yybCode, not by a selection listener.
     */
    private String selectedYyb = "";
    private int selectedYybIndex = -1;
    /**
     * From LoginAuthCode/authcode in iniFile, 0 when missing; 1 shows the verification row and
     * makes validateAuthCode compare the typed code.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeBitmap = new AuthCode();    //生成验证码
    /**
     * The code drawn by the last refreshAuthCode; validateAuthCode compares it only when
     * authCodeMode is 1, and initData has refreshed it by then.
     */
    private String authCodeText;
    /**
     * Broker trade cfg, fetched lazily from app; applyBroker replaces it after the cfg file is
     * reset so the lists reload for the new broker.
     */
    private MIniFile tradeCfg = null;

    private RelativeLayout authCodeLayout;

    /**
     * Account types parsed from the cfg, keyed 0..n-1 in parse order, so loops over size() with
     * get(i) read it like a list.
     */
    private SparseArray<KeyValue> accountTypeItems = new SparseArray<>();
    /**
     * Account type value sent as the login type; 7 labels the field as a customer number and any
     * other value as a fund account.
     */
    private int accountType;
    /**
     * Selected verification method value. For 0 the image code is shown and validateAuthCode
     * checks it; 4 is the only value for which sendLoginRequest sends the typed field as safePwd.
     * A 102 reply with the machine-binding text sets it to 1.
     */
    private int safeType;
    /**
     * Verification methods parsed from the cfg 安全方式 entry, keyed 0..n-1 like accountTypeItems.
     */
    private SparseArray<KeyValue> authTypeItems = new SparseArray<>();

    private QlMobileApp app;
    private TextView clearButton;
    private TextView brokerNameView_placeholder;
    /**
     * True while the server chooser is open; showTipDialog returns early then, and
     * connectTradeServer resets it.
     */
    private boolean addressDialogShowing;
    /**
     * The current failure tip; kept so a new tip replaces an open one and so a 102 error message
     * is held back while a tip is showing.
     */
    private DialogUtils tipDialog;



    /**
     * When SmsSwitch/switch is 1 and no phone is stored, AuthCodeActivity is started first with
     * request code 1; a cancelled result from it closes this screen in onActivityResult. The field
     * app is still unset at this point, so the check reads super.app.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch","switch",0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initView() {
        // A failure to read the extra leaves fromWhere at -1, which takes none of the special
        // branches in navigateAfterLogin.
        try {
            Intent intent = getIntent();
            fromWhere = intent.getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Read once per screen; refreshAuthCode still runs on later messages when this is 0,
        // updating the hidden image.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView_placeholder = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        popupAnchorLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView tv_yyb = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIconView = (ImageView) findViewById(R.id.iv_yyb2);
        userIconView = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImageView = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // COUNTGP is the highest saved account slot number: removeSavedAccount scans
        // GP_Account0..COUNTGP and saveAccount writes the next slot.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) findViewById(R.id.bt_check);

        // Keeps the clear button visible only while the account field has text.
        accountEdit.addTextChangedListener(clearVisibilityWatcher);
    }

    @Override
    protected void initData() {
        //设置界面信息
        initBrokerView();

        //加载配置文件
        loadTradeConfig();

        // The title is set here, while the broker view and cfg lists have already been set up by
        // the two calls above.
        titleView.setText(R.string.ql_gp_trade_login);

        //读取上次的股票帐号
        try {
            // An account passed by the caller wins. Otherwise fromWhere 3 starts with an empty
            // field and every other caller gets the last successful account stored as account_gp.
            String account = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(account)) {
                if (fromWhere == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_gp");
                }
            }
            // accountZjzh keeps the raw value while the field shows only the masked form.
            accountZjzh = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            // Puts the cursor after the trimmed text so the user can keep typing.
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        //区分是否需要验证码
        if (authCodeMode == 1) {
            // The row is shown and a first code drawn only in this mode; when the mode is 0 the
            // row is hidden and validateAuthCode skips the check.
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        //超时时间
        String progressTime = app.spUtils.getString("ProgressTimeGP_progress");
        // A stored timeout overrides the app default and is copied into app.ProgressTimeGP. With
        // none stored, the current app.ProgressTimeGP is shown unchanged, e.g. "15" shows as
        // "15分钟".
        if (!TextUtils.isEmpty(progressTime)) {
            minuteView.setText(progressTime + "分钟");
            app.ProgressTimeGP = progressTime;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

        // The saved server list, narrowed by the saved server selection through filterFunctionIds,
        // becomes the list the login button connects to; applyBroker recomputes it when a broker
        // is picked.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initListener() {
        // All these views share onClick; iv_accType is also registered in initBrokerView, and
        // rl_account gets brokerClickListener there instead.
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupAnchorLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImageView.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Used only when the user backs out: a caller with code 2 gets RESULT_CANCELED, and any other
     * caller is told through a LoginEvent(0) posted on the EventBus.
     */
    private void sendLoginResult() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is added after the base setup and only when the app config forbids
        // screenshots, so the window content is not captured.
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * requestCode is not checked, so a cancelled result from AuthCodeActivity or
     * AccountManageActivity (both started with code 1) closes this screen. Result 577 carries a
     * chosen account: the raw value goes to accountZjzh and the masked form to the field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * Dispatches every click registered in initListener. The login branch checks network, account,
     * password and code in that order, and each failed check returns before anything is sent.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_login_trade:
                // The field may hold the masked account; it is only mapped back after the empty
                // check below.
                String account = accountEdit.getText().toString().trim();
                accountPwd = passwordEdit.getText().toString().trim();
                // Network is checked first, so no other message is shown while offline.
                if (!NetUtils.isNetWorkConnected(this)) {
                    showErrorMessage("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                }

                // The field text and the stored raw account both go to replaceIfMasked, and its
                // result becomes the name used for login and for saving.
                accountName = StringUtils.replaceIfMasked(account, accountZjzh);
                if (TextUtils.isEmpty(accountPwd)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                // validateAuthCode shows its own message and may redraw the code, so only a return
                // is needed here.
                if (!validateAuthCode()) {
                    return;
                }
                // Without READ_PHONE_STATE only the permission tip is shown and no connection
                // starts from this click. With it, the device identifiers go into app fields that
                // sendLoginRequest copies into the login bean.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTradeServer(addressList);
                }
                break;
            case R.id.layout_logingp_on:
                // A new popup is built on each click and anchored to the bottom centre of the
                // timeout row, 10 px up.
                popupWindow = new LoginPopupWindow(this, 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(popupAnchorLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    // The chosen minutes are shown, stored under ProgressTimeGP_progress for
                    // initData, and put into app.ProgressTimeGP.
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String s) {
                            minuteView.setText(s + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", s);
                            app.ProgressTimeGP = s;
                        }
                    });
                }
                break;
            case R.id.tv_back:
                // The caller is told about the cancel before the screen closes.
                sendLoginResult();
                finish();
                break;
            case R.id.iv_yyb2:
                // The icon only opens the department spinner's own dropdown.
                yybSpinner.performClick();
                break;
            case R.id.iv_user://获取股票账户
                // Request code 1 is shared with AuthCodeActivity; onActivityResult tells them
                // apart only by result code, 577 for a chosen account.
                intent = new Intent(this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // The chooser opens only when the cfg offers at least two account types.
                if (accountTypeItems.size() <= 1) {break;}
                showAccountTypeChooser(accountTypeItems);
                break;
            case R.id.bt_check:
                // The chooser opens only when the cfg offers at least two verification methods.
                if (authTypeItems.size() <= 1) {break;}
                showAuthTypeChooser(authTypeItems);
                break;
            case R.id.tv_clear:
                // Clearing the text also hides the clear button through clearVisibilityWatcher;
                // accountZjzh keeps its old value.
                accountEdit.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 122 connects either way. When denied, fixed placeholder IMEI and IMSI strings
        // and an empty ICCID and line number go into the login bean instead of device values.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTradeServer(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(addressList);
                }
                break;
        }
    }
    @Override
    public void onReceiveMessage(Message msg) {
        // msg.what picks the kind of reply from the trade connection, and arg1, arg2 and obj pick
        // the step within it.
        switch (msg.what) {
            // what 107 clears the stock login flag. arg1 1 shows the server failure tip, which can
            // open the server chooser; any other arg1 shows a String payload as a toast. A new
            // code is drawn in both cases.
            case 107:
                this.app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showTipDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100:
                // This is the step after a successful connect: the password and verification text
                // are read again, and the login goes out once the public IP lookup finishes.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    accountPwd = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    requestLoginWithIp(accountName, accountPwd, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    AccountInfo.BasicInfo basicInfo;
                    basicInfo = app.gpAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = accountPwd;
                    basicInfo.CommandPassWord = commandPwd;
                    // With gpSdxEnable, a non-empty AccountHint is shown first and its button
                    // leads to checkRiskInfo; an empty hint goes there at once. Without it the
                    // risk step is skipped and handleLoginType runs.
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (! TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem data) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    }else {
                        handleLoginType();
                    }
                } else if (msg.arg1 == 25) { // 修改认证口令提示
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // After the command password change the new value replaces the stored one and
                    // the login is completed directly, without the risk dialogs.
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if(msg.arg2 == 18 && msg.arg1 == 0) {
                    if (msg.obj instanceof MDBFNew) {
                        showEvaluationDialog(app.gpAccountInfo.mBasicInfo.Compwdforcmodiflag);
                    }
                }

                break;
            case 102:
                // what 102 is an error reply. A non-String payload, or suppressErrorTip set, only
                // draws a new code and keeps the progress dialog.
                Object obj = msg.obj;
                if (!(obj instanceof String) || suppressErrorTip) {
                    refreshAuthCode();
                    return;
                }
                String response = (String) msg.obj;
                // When login/qsdm is 34 and the reply mentions machine binding, login is sent
                // again with safeType 1, keeping the progress dialog; the same reply would trigger
                // the same retry.
                if (iniFile.ReadInt("login", "qsdm", 0) == 34 &&
                        response.contains("您的账户已做过机器绑定")) {
                    L.e("您的账户已做过机器绑定");
                    safeType = 1;
                    requestLoginWithIp(accountName, accountPwd, accountType);
                    return;
                }
                dismissProgressDialog();
                // A connect failure gets the tip with its server chooser rather than a plain error
                // message.
                if (response.contains("连接交易服务器失败")) {
                    showTipDialog("连接交易服务器失败!");
                    return;
                }
                // An open tip holds back the error message so two popups do not stack.
                if(tipDialog == null || !tipDialog.isShowing()) {
                    showErrorMessage((String) msg.obj);
                }
                refreshAuthCode();


                break;
            // what 205: with a network the server failure tip is offered; without one only a toast
            // is shown. Either way a new code is drawn.
            case 205:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showTipDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this,"网络连接异常,请检查网络",Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }


    /**
     * Saves the account and rewrites the saved account list, then acts on fromWhere: 2 and 9
     * return RESULT_OK, 10 returns 988, 5 opens the lock/unlock screen, 14 opens TradeActivity
     * with trade_index 1 and 18 opens the policy trade screen. Every path except the 18 name
     * mismatch ends with saveLoginTime, saveBusinessCode and finish.
     */
    private void navigateAfterLogin() {
        L.i(TAG, "fromWhere:"+fromWhere);
        app.spUtils.putString("account_gp", accountName);

        // 是否删除已有一样的账户
        removeSavedAccount();

        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            // finish does not end the method, so the login time and department index below are
            // still saved.
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", activity);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if( fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18){
            // For 18 the names on the options and stock account infos must match; otherwise the
            // stock login flag is cleared, the connection disconnected and the screen stays open.
            if(!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)){
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                this.app.isGpLogin = false;
                this.app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }

        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Shows RiskInfo with the buttons given by MutualInfo; an empty RiskInfo goes straight to
     * handleLoginType. The value of the pressed button decides whether the login continues.
     */
    private void checkRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        //风险测试
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // Read but not used by the button handler below.
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem data) {

                    refreshAuthCode();
                    dialog.dismiss();
                    String mutualBJ = app.gpAccountInfo.mBasicInfo.MutualBJ;

                    // Value 0 only sends the confirmation, and only when MutualBJ is 1; the login
                    // does not continue.
                    if ("0".equals(data.value)) {
                        if ("1".equals(mutualBJ)) {
                            sendRiskConfirm(data.value);
                        }
                    } else if ("1".equals(data.value) || "2".equals(data.value)) {
                        if ("1".equals(mutualBJ)) {
                            sendRiskConfirm(data.value);
                            handleLoginType();
                        } else {
                            handleLoginType();
                        }
                    } else if ("3".equals(data.value) || "4".equals(data.value)) {
                        String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqUrl)) {
                            if (!qqUrl.toLowerCase().startsWith("http") &&
                                    !qqUrl.toLowerCase().startsWith("https")) {
                                try {
                                    Intent intent = new Intent(GuoJinLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(qqUrl));
                                startActivity(intent);
                            }
                        }
                    } else if ("99".equals(data.value)) {
                        // The risk table's button reopens this risk dialog.
                        showRiskTable();
                    } else if ("8".equals(data.value)) {
                        // 8 sends queryTrade with the stored account and password and does not
                        // continue the login.
                        TradeBaseBean bean = new TradeBaseBean();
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
            handleLoginType();
        }
    }

    /**
     * Sends the pressed button's value with the account and password; the connection's handler is
     * pointed at mainHandler before the query.
     */
    private void sendRiskConfirm(String value) {
        SdxInfo info = new SdxInfo();
        info.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = value;
        if(app != null && app.mTradegpNet != null){
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(info);
        }
    }

    /**
     * Shows the risk level table loaded from feng_xian_url; pressing its button runs checkRiskInfo
     * again and then closes this dialog.
     */
    private void showRiskTable() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem data) {
                try{
                    checkRiskInfo();
                    dialog.dismiss();
                }catch (Exception e){
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Value 0 sends queryTradeBase and continues the login through handleLoginType; any other
     * value only closes the dialog, so the screen stays open.
     */
    private void showEvaluationDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "0,确认|1,取消");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem data) {
                try {
                    if ("0".equals(data.value)) {
                        TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if(app!= null && app.mTradegpNet != null){
                            app.mTradegpNet.queryTradeBase(bean);
                        }
                        handleLoginType();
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
     * Any safeType other than 0 skips the check. With 0 and authCodeMode 1 the trimmed input must
     * equal authCodeText exactly; e.g. expected "4821" and typed "4812" fails and a new code is
     * drawn.
     */
    private boolean validateAuthCode() {
        if (safeType != 0){
            return true;
        }
        final String authCode = authCodeEdit.getText().toString().trim();
        //验证码
        if (authCodeMode == 1) {
            if (authCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            if (!authCodeText.equals(authCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a new code and sets it as the image. In debug builds with safeType 0 the field is
     * filled with the code; in other builds the field is cleared, so the user types each new code.
     */
    private void refreshAuthCode() {
        authCodeText = authCodeBitmap.genAuthCode(4);//刷新请求验证码处的BitMap值
        authCodeImageView.setBackgroundDrawable(authCodeBitmap.createAuthCode(authCodeText));//刷新请求验证码
        authCodeBitmap.createAuthCode(authCodeText).getBitmap().recycle();//刷新请求验证码

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0){
                authCodeEdit.setText(authCodeText);//测试用验证码
            }
        } else {
            authCodeEdit.setText("");
        }
    }




    /**
     * Returns the department index stored by saveBusinessCode under Busines_Code; setupDepartment
     * uses it to preselect the spinner.
     */
    private int getBusinessCode() {
        int businessCode;
        String businessCodes = app.spUtils.getInt("Busines_Code") + "";
        if (TextUtils.isEmpty(businessCodes)) {
            businessCode = 0;
        } else {
            businessCode = app.spUtils.getInt("Busines_Code");
        }
        return businessCode;
    }

    /**
     * loginType 1 requires a command password change before the login completes, and the screen
     * then waits for the arg1 25 reply. Any other value marks the stock login done and navigates.
     */
    private void handleLoginType() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)){
            showCommandPwdDialog();
        } else {
            app.isGpLogin = true;
            navigateAfterLogin();
        }
    }

    /**
     * Reads the account type and verification method lists from the login section and the cfg
     * version, fills the two item maps, then sets up the verification field and the department row
     * from them.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypes = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // An empty cfg value still splits into one element, so it hides the chooser and gives one
        // item; "A|B" gives two and keeps it.
        final String[] accountTypeValues = accountTypes.split("\\|");
        if (accountTypeValues.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeItems.clear();
        if (accountTypeValues.length > 0) {
            for (int i = 0; i < accountTypeValues.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accountTypeValues[i], 1, ',');
                keyValue.value = STD.getValueInt(accountTypeValues[i], 2, ',');
                STD.getValueInt(accountTypeValues[i], 3, ',');
                accountTypeItems.put(i, keyValue);
            }
        }
        // A saved account_type_gp wins; otherwise the first cfg entry's value is used.
        accountType = app.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) {
            accountType = accountTypeItems.get(0).value;
        }
        if (accountType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }

        // Each verification entry takes its label from position 1 and its value from position 3,
        // unlike account types, which use position 2.
        final String[] authTypeValues = safeTypes.split("\\|");
        final SparseArray<KeyValue> items = authTypeItems;
        items.clear();
        if (accountTypeValues.length > 0) {
            for (int i = 0; i < authTypeValues.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authTypeValues[i], 1, ',');
                keyValue.value = STD.getValueInt(authTypeValues[i], 3, ',');
                STD.getValueInt(authTypeValues[i], 2, ',');
                items.put(i, keyValue);
            }
        }
        // setupAuthCodeView reads authTypeItems, so it must run after the loop above.
        setupAuthCodeView();
        setupDepartment();
    }

    /**
     * Clears the first saved slot among GP_Account0..COUNTGP with the same name, then saves the
     * current account into a new slot and stores the count. Slots are not compacted, so the count
     * grows with each login: COUNTGP 2 with a match in slot 1 clears slot 1, writes GP_Account3
     * and stores 3.
     */
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTGP +1; i++) {
            Account tempAccount = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (tempAccount == null) {
                continue;
            }
            if (TextUtils.equals(tempAccount.accName, accountName)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Picks the method from saved auth_code_gp or the first entry. Value 0 gets a numeric field
     * with the image; any other value gets a numeric password field with the image hidden and the
     * text cleared. safeType ends as the chosen value, and with no entries it keeps its old value.
     */
    private void setupAuthCodeView() {
        if (authTypeItems.size() > 0) {
            int passworLoginValue = app.spUtils.getInt("auth_code_gp", -1);
            if (passworLoginValue == -1) {
                passworLoginValue = authTypeItems.get(0).value;
            }
            if (authTypeItems.size() != 1) {
                //有其它的验证方式,显示类型选择列表
                for (int i = 0; i < authTypeItems.size(); i++) {
                    // The button label comes from the entry matching the chosen value; with no
                    // match the label is left unchanged.
                    if (authTypeItems.get(i).value == passworLoginValue) {
                        authTypeButton.setText(authTypeItems.get(i).label);
                        break;
                    }
                }
                if (passworLoginValue == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImageView.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");

                } else {
                    authCodeImageView.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }

            } else {//验证方式只有一个
                // A single entry with value 0 hides the chooser button; a single other method
                // keeps the button visible to show its label.
                if (authTypeItems.get(0).value == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImageView.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");

                } else {
                    authCodeImageView.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeButton.setText(authTypeItems.get(0).label);
                }
            }
            safeType = passworLoginValue;
        }
    }

    private void initBrokerView() {
        // Broker selection is used only when login/qsdm is 0; any other value returns before the
        // broker views are touched.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // 上次选择的券商
        int brokerCode = app.spUtils.getInt("brokers_code");
        // A stored code other than 0 rebuilds BrokersInfo from preferences and applies it, which
        // also rebuilds the address list and reloads the cfg.
        if (brokerCode != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameView_placeholder.setText("请选择券商");
        }
        // 是否可以切换券商
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the broker picker only when no broker is set or no trade login is
        // active.
        if(app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private void saveBusinessCode() {
        // The index is stored only when the department row is in use, so getBusinessCode keeps the
        // last stored value otherwise.
        if (businessFlag == 1) {
                app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Writes the account, its password and every shareholder account from gdzhList to the next
     * slot after raising COUNTGP.
     */
    private void saveAccount() {
        app.COUNTGP++;
        Account tempAccount = new Account();
        String name = accountName;
        String pwd = accountPwd;
        tempAccount.accName = name;
        tempAccount.accPwd = pwd;
        for (AccountInfo.StockHolderInfo item : app.gpAccountInfo.gdzhList) {
            String shaName = item.gdzh;
            Shares temp = new Shares();
            temp.shaName = shaName;
            tempAccount.lst.add(temp);
        }
        AccountTool.saveUser(tempAccount, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stores the current time as yyyy-MM-dd HH:mm:ss under login_time_gp.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_gp", "" + str);
    }


    private void setupDepartment() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // The department row is shown only when the cfg value is exactly "yes"; a missing key
        // reads as "no".
        String needDep = tradeCfg.ReadString("login", "是否需要设置营业部", "no");

        if (TextUtils.equals(needDep, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        // 有营业部时显示营业部布局
        switch (businessFlag) {
            case -1:
                yybLayout.setVisibility(View.GONE);
                break;
            case 1:
                yybLayout.setVisibility(View.VISIBLE);
                tradeZtFile = app.getTradZtMIniFile();
                // depNames gets one slot per DepAccount, filled from trade_zhongtai keys
                // dep1..depN; a count of 0 gives an empty spinner.
                int depCount = tradeZtFile.ReadInt("trade_zhongtai", "DepAccount", 0);
                int ckIndex = 0;
                depNames = new String[depCount];

                // ckIndex is raised first, so keys start at dep1 while the array index ckIndex-1
                // starts at 0; DepAccount 2 reads dep1 into [0] and dep2 into [1].
                while (ckIndex < depCount) {
                    ckIndex++;
                    String depString = "dep" + (ckIndex);//营业部
                    String k = tradeZtFile.ReadString("trade_zhongtai", depString, "");
                    if (k.length() > 0) {
                        String p1 = STD.getValue(k, 1, ',');
                        int v = STD.getValueInt(k, 3, ',');
                        depNames[ckIndex - 1] = p1 + "," + v;
                    }
                }

                depAdapter = new myAdapter();
                yybSpinner.setAdapter(depAdapter);
                // Preselects the stored department index.
                yybSpinner.setSelection(getBusinessCode());
                break;
            default:
                break;
        }
    }

    /**
     * Lists each saved address under its name, marks and preselects the one equal to the current
     * gpAddress, and shows nothing when no address is saved.
     */
    private void chooseTradeServer() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String trade_address = app.mConnectAddress.gpAddress;
        if (addresses != null && addresses.size() >= 1) {
            List<String> serveraddrList = new ArrayList<>();
            int selected_index = 0, i = 0;
            for (String item : addresses) {
                String itemName = STD.getValue(item, 2, '|');//获取每个地址选项的名字
                if (TextUtils.equals(item, trade_address)) {
                    selected_index = i;//确定当前选中选项
                    itemName += " (当前连接服务器)";//给选中的地址名进行命名
                }
                serveraddrList.add(itemName);
                i++;
            }
            addressDialogShowing = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(serveraddrList, selected_index, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String checkedStockNumName, int num) {

                    // A one-element list with the picked address goes to connectTradeServer, which
                    // also clears addressDialogShowing.
                    List<String> myAddress = new ArrayList<>();
                    myAddress.add(addresses.get(num));
                    L.i("address==选择==>" + myAddress.get(0));
                    connectTradeServer(myAddress);
                    addressDialogShowing = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * The dialog's confirm choice runs modfiyPwd on the inflated view, so its three fields are
     * read from that view.
     */
    private void showCommandPwdDialog() {
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int type) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Requires old, new and confirm to be non-empty and new to equal confirm. commandPwd takes the
     * new value before the request, so the arg1 25 reply can store it; pwdType 4 is sent.
     */
    private void modfiyPwd(View view) {
        EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);

        final String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        final String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        final String confirm = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirm)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirm)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * Spinner adapter over the static depNames; getView also records the selected department,
     * because no selection listener is set.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (depNames == null ? 0 : depNames.length);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the department string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            myAdapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                viewHolder = new myAdapter.ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (myAdapter.ViewHolder) convertView.getTag();
            }
            // A null entry becomes "", which splits into one element, so k[1] is read only for
            // non-null entries; "Main,12" gives k[0] "Main" and k[1] "12".
            String[] k = (depNames[position] == null ? "" : depNames[position]).split(",");
            // The selected row's value goes into app.yybCode, which sendLoginRequest sends as
            // code_yyb.
            if (position == yybSpinner.getSelectedItemPosition() && depNames[position] != null) {
                selectedYyb = depNames[position];
                selectedYybIndex = position;
                app.yybCode = k[1];
            }
            viewHolder.textView.setText(k[0] + "");

            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }

    }

    /**
     * One chooser entry: the label shown and the value sent or stored.
     */
    private static class KeyValue {
        public String label = "";
        public int value;
    }

    /**
     * Preselects the entry whose value equals accountType (the last match wins, row 0 if none).
     * The pick is saved to account_type_gp so loadTradeConfig restores it.
     */
    private void showAccountTypeChooser(SparseArray<KeyValue> items) {
        String[] labels = new String[items.size()];
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == accountType) {
                selectIndex = i;
            }
            labels[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(labels, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int type) {
                app.spUtils.putInt("account_type_gp", items.get(type).value);
                accountType = items.get(type).value;
                if (items.get(type).value == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });

        dialog.show();
    }

    /**
     * Preselects the entry matching safeType and saves the pick to auth_code_gp for
     * setupAuthCodeView. Value 0 shows the image and draws a new code; other values hide it and
     * clear the field. The button shows the chosen label.
     */
    private void showAuthTypeChooser(final SparseArray<KeyValue> items){
        String[] labels = new String[items.size()];
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == safeType) {
                selectIndex = i;
            }
            labels[i]=items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(labels, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int type) {
                app.spUtils.putInt("auth_code_gp", items.get(type).value);
                safeType = items.get(type).value;
                if (items.get(type).value == 0) {
                    authCodeImageView.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImageView.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authTypeButton.setText(msg);
            }
        });
        dialog.show();
    }



    /**
     * -2 marks the first pass so the search starts at index 0; later searches start one past the
     * last match. "a|b|c" with "|" finds 1 and 3 and returns 2.
     */
    private int countOccurrences(String haystack, String needle) {
        int cnt = 0, pos = -2;
         while( pos != -1 ) {//子字符串在此字符串中第一次出现处的索引，如果此字符串中没有这样的索引，则返回 -1。
             if( pos == -2 ) pos = -1;//标志位，判断是不是第一次查询这个需要查询的字符串，第一次置为-1
            pos = haystack.indexOf( needle, pos + 1 );
            if( pos != -1 ) cnt++;
         }
         return cnt;
    }

    /**
     * Shows progress and builds the connection from the list. No connection object drops the
     * progress with a toast; otherwise the handler is pointed at mainHandler before the connection
     * is used.
     */
    private void connectTradeServer(List<String> addresses) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addresses);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Sends the old and new password with the stored account and trading password; the handler is
     * pointed at mainHandler before the call.
     */
    private void sendModifyPwd(String pwd, String npwd, int type) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = npwd;
        bean.pwdType = type;

        if(app != null && app.mTradegpNet != null){
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }

    /**
     * Skipped while the server chooser is open. An open tip is closed and replaced; OK opens the
     * server chooser and cancel only closes.
     */
    private void showTipDialog(String message) {
        if(addressDialogShowing) {
            return;
        }
        try {
            if(tipDialog != null && tipDialog.isShowing()){
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(this, "提示", message, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    chooseTradeServer();
                    tipDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        }
        catch(Exception e){
            L.e(TAG+ "--->DialogShow:"+e.toString());
        }
    }

    /**
     * Addresses the login button connects to; set in initData and recomputed in applyBroker.
     */
    private List<String> addressList;

    /**
     * The public IP is looked up first; on failure the local address is sent instead, so the login
     * goes out either way.
     */
    private void requestLoginWithIp(final String account, final String tradePwd, final int type){
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, tradePwd, type, ip);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

        });
    }

    /**
     * Fills the login bean from the arguments, the stored phone, the device ids from the
     * permission step, the app version, the department code and the device model and release.
     */
    private void sendLoginRequest(String account, String tradePwd, int type, String ip) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed field as safePwd; every other method sends an empty one.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        }else{
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if(app != null && app.mTradegpNet != null){
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }
        // The bean is stored as JSON under gplogin_info whether or not a connection existed.
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    /**
     * Shows the clear button while the account field has text and hides it when empty.
     */
    private final TextWatcher clearVisibilityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Set on rl_account in initBrokerView and opens the broker picker.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_account:
                    ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
                    break;
            }
        }
    };

    /**
     * Runs on the main thread; a null broker is ignored, and the code and name are saved for
     * initBrokerView to apply next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokers = brokersEvent.getBrokers();
        if (brokers == null) {
            return;
        }
        applyBroker(brokers);

        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    /**
     * Sets the broker name and icon, then gathers trade addresses for this broker from preferences
     * and from the bundled brokers.cfg, stores them, recomputes addressList and reloads the cfg.
     * qsdm 12 looks up mipmap appicon_12, falling back to login_icon when getIdentifier returns 0.
     */
    private void applyBroker(BrokersInfo brokers) {
        brokerNameView_placeholder.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        String imgName = "appicon_" + brokers.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", activity.getPackageName());
        L.i(TAG, "imgId:" +imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        //交易地址列表(SharedPreferences)
        HashSet<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The count of "|" sets how many keys, addr1..addrN, are tried; the first empty one
            // stops the loop.
            int addrListCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrListCount; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if(TextUtils.isEmpty(addr)){
                    break;
                }
                // Only entries containing the broker name and not containing 期权 are kept, each cut
                // at its first "|"; the HashSet drops duplicates between the two sources.
                if(addr.contains(brokers.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }

        //交易地址列表(Local File)
        MIniFile brokersMiniFile = new MIniFile();
        brokersMiniFile.setData(brokersMiniFile.getFromAssets(activity, "brokers.cfg"));
        String addrList = brokersMiniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrListCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrListCount; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if(TextUtils.isEmpty(addr)){
                break;
            }
            if(addr.contains(brokers.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        // HashSet order is unspecified, so the saved list order may differ from the source order.
        List<String> addrListToSave = new ArrayList<>(addrSet);
        for (String s : addrListToSave) {
            L.i(TAG, "Final addr--->"+ s);
        }
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        String tradeServerTmp = "trade_server" + brokers.qsdm + ".ini";

        L.i(TAG, "读取配置文件:"+tradeServerTmp);
        // The cfg is reset before it is fetched again, so loadTradeConfig reads the lists for the
        // new broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

}
