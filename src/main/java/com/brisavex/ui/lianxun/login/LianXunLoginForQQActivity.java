/*
 * Runs the trade-account login screen for the options trading server, whose messages say so (期权).
 * On load it picks the broker and collects that broker's server addresses, then reads the trade
 * config to fill the account-type and authentication-method choices. Pressing Login checks the
 * input and the local captcha and connects through app.mTradeqqNet with mainHandler as its
 * handler. Replies arrive in onReceiveMessage. There, message 100 with arg1 0 sends the login
 * request, and arg1 1 starts the post-login dialogs: account hint, risk info and letter
 * confirmation, or a forced command-password change. Every success path ends in finishLogin, which
 * stores the account and routes by fromPage. userAccount, prasswordAccount, accountType, safeType
 * and commandPassword carry state across these asynchronous steps.
 */
package com.brisavex.ui.lianxun.login;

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
import androidx.fragment.app.DialogFragment;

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
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleButtonDialogFragment;
import com.sellalia.common.view.SingleChoiceDialog;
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
import com.sellalia.utils.rxjava.RxTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All widgets registered in initListener share the single onClick below, which branches on the
 * view id. The broker row is the one exception and uses brokersClickListener.
 */
public class LianXunLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LianXunLoginForQQActivity.class.getSimpleName();

    private TextView tvTitle;
    private TextView tvBack;
    private EditText et_user;
    private EditText et_pwd;
    private TextView tv_type;
    private Button btLogin;
    private LinearLayout loginQqLayout;
    private TextView loginQqMinute;

    /**
     * A new popup is built on every tap of the minutes layout, so the reference only holds the
     * latest one.
     */
    private LoginPopupWindow loginPopup;

    /**
     * 资金账号
     */
    private String accountZjzh;

    /**
     * 用户账号
     */
    private String userAccount;

    /**
     * 用户密码
     */
    private String prasswordAccount;

    /**
     * 本地存储工具类
     */
    public SPUtils spUtils;

    /**
     * 账户类型
     */
    private int accountType;

    /**
     * 从哪个页面跳转过来的
     */
    private int fromPage = -1;

    private ImageView iv_user;

    private EditText et_authCode;
    private ImageView iv_authCode;
    private RelativeLayout rl_login_authcode;
    /**
     * Serializes saved accounts through AccountTool, both when scanning the QQ_Account slots and
     * when writing a new one.
     */
    public Gson gson = new Gson();

    /**
     * The current captcha text from refreshAuthCode. checkAuthCode compares the typed code with it
     * using String.equals, so the match is exact and case-sensitive.
     */
    private String authCodeValue;

    /**
     * Comes from LoginAuthCode/authcode in iniFile. A value of 1 shows the captcha row and
     * enforces the check. Any other value hides the row and checkAuthCode passes.
     */
    private int authMode;

    private AuthCode authCodeGenerator = new AuthCode();
    private Button bt_check;

    /**
     * Holds the chosen authentication code. A value of 0 means the local captcha. Only 4 sends the
     * typed code as safePwd. updateAuthCodeView and the auth-type dialog set it, and the
     * machine-binding retry in message 102 forces it to 1.
     */
    private int safeType;

    /**
     * Keys run 0..n-1 in config order, so get(i) works like a list index in the dialogs and in
     * loadAccountConfig.
     */
    private SparseArray<KeyValue> accountTyps = new SparseArray<>();

    /**
     * Filled the same way as accountTyps, but from the 安全方式 entry, and the code is read from
     * position 3 instead of 2.
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<>();

    /**
     * This declaration hides the base class field of the same name. Code in this class reads this
     * one, which is only assigned in setContentLayout.
     */
    protected QlMobileApp app;

    /**
     * 交易配置文件缓存
     */
    private MIniFile tradeCfg = null;

    /**
     * Passed to RiskCheckActivity as protical_index. It is the first character of the second comma
     * field of QQBIniURL, or "1" when that field can't be read.
     */
    private String protocolIndex;

    //认证口令
    private String commandPassword;
    private TextView tv_clear;
    /**
     * The server list that connectTrade receives when Login is pressed. initData and applyBrokers
     * rebuild it from addr_trade_qq and the saved selection select_addr_trade_qq.
     */
    private List<String> addressList;

    /**
     * 是否选择交易服务器对话框
     */
    private boolean addressSelecting;


    /**
     * FLAG_SECURE stops the window from appearing in screenshots and screen recordings. It is set
     * only when the app config forbids screenshots on password screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * With SmsSwitch on and no saved phone number, the SMS verification screen opens first with
     * request code 1. onActivityResult then finishes this screen on RESULT_CANCELED, or shows the
     * test dialog on 273.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        //未保存手机号时进行短信验证
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            // super.app is used here because this class's own app field is still null until it is
            // assigned at the end of this method.
            String phoneString = super.app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phoneString)) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        // initView, initData and most other methods dereference app, so they depend on this
        // assignment having happened first.
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initView() {
        try {
            // When the extra is missing, the value stays -1. That matches none of the routing
            // codes in finishLogin or setResultOnBack, and it lets initData prefill the last saved
            // account.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        authMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tv_qs = (TextView) findViewById(R.id.tv_qs);
        iv_qsicon = (ImageView) findViewById(R.id.iv_qsicon);
        et_user = (EditText) findViewById(R.id.et_user);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_type = (TextView) findViewById(R.id.tv_type);
        btLogin = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        loginQqMinute = (TextView) findViewById(R.id.tv_loginqq_minute);


        iv_user = (ImageView) findViewById(R.id.iv_user);
        et_authCode = (EditText) findViewById(R.id.et_authCode);
        iv_authCode = (ImageView) findViewById(R.id.iv_authCode);
        rl_login_authcode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        tv_clear = findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(LianXunLoginForQQActivity.this);
        // COUNTQQ is the highest used QQ_Account slot index. saveAccount scans slots 0..COUNTQQ,
        // and saveAccountInfo writes the next one.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        bt_check = findViewById(R.id.bt_check);
        //隐私政策
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // Shows the clear button only while the account field has text. See accountWatcher.
        et_user.addTextChangedListener(accountWatcher);
        //隐藏阅读勾选
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            // The agreement checkbox is set up only on supported builds. onClick checks it through
            // isPrivacyChecked before connecting.
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        iv_user.setOnClickListener(this);
        iv_authCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        bt_check.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        et_pwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login runs its checks in a fixed order: network, non-empty account, non-empty password,
        // captcha, privacy agreement, then phone-state permission. This tap only connects; the
        // login request itself is sent later, when the handler receives message 100 with arg1 0.
        if (id == R.id.btn_login_trade) {
            String user = et_user.getText().toString().trim();
            prasswordAccount = et_pwd.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(user)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field shows the masked form of accountZjzh. The typed text and accountZjzh go
            // through replaceIfMasked, and the result is the account later sent by login().
            userAccount = StringUtils.replaceIfMasked(user, accountZjzh);

            if (TextUtils.isEmpty(prasswordAccount)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                //隐私政策
                if (!isPrivacyChecked(R.id.cb_agree)) return;
                // Without permission only a tip dialog appears. Connecting then waits for
                // onRequestPermissionsResult with code 122, which connects whether or not the user
                // grants it.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // These identifiers stay on app and are copied into the TradeLoginBean by
                    // doLogin.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(addressList);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The chosen minute count is shown with 分钟 and saved so that initData can restore it.
            showPowerPopup();

        } else if (id == R.id.tv_back) {
            setResultOnBack();
            finish();

        } else if (id == R.id.iv_user) {
            // Opens the saved-accounts list with request code 0. A pick comes back as result 577
            // carrying account_qq_zjzh.
            Intent intent = new Intent(this, AccountManageActivity.class);                                    //获取曾经登录账户
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);

        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();

        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTyps.size());
            // With one type or none there is nothing to choose. loadAccountConfig also hides this
            // arrow in that case.
            if (accountTyps.size() <= 1) return;
            showAccountTypeDialog(accountTyps);

        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);

        } else if (id == R.id.tv_clear) {
            et_user.setText("");

        }

    }

    // 获取设备信息后连接交易服务器
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 122 is handled here. Other permission results are ignored.
        if (requestCode != 122) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app.IMEI = NetUtils.getIMEI(activity);
            app.IMSI = NetUtils.getIMSI(activity);
            app.ICCID = NetUtils.getICCID(activity);
            app.LINENUMBER = NetUtils.getLineNumber(activity);
            connectTrade(addressList);
        } else {
            app.IMEI = "NoPermissionGetIMEI";
            app.IMSI = "NoPermissionGetIMSI";
            app.ICCID = "";
            app.LINENUMBER = "";
            connectTrade(addressList);
        }
    }

    /**
     * 弹出窗口
     */
    private void showPowerPopup() {
        loginPopup = new LoginPopupWindow(this, 0);
        loginPopup.setAnimationStyle(R.style.PopupAnimation);
        if (loginPopup.isShowing()) {
            loginPopup.dismiss();
        } else {
            loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
            loginPopup.isShowing();
            // Each chosen value also goes to app.ProgressTimeQQ and to ProgressTimeQQ_progress,
            // which initData reads on the next open.
            loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                @Override
                public void onInput(String string) {
                    loginQqMinute.setText(string + "分钟");
                    app.spUtils.putString("ProgressTimeQQ_progress", string);
                    app.ProgressTimeQQ = string;
                }
            });
        }
    }

    /**
     * initBrokers can call applyBrokers, which already runs loadAccountConfig. loadAccountConfig
     * then runs again here, and it clears both SparseArrays before refilling them, so the second
     * pass replaces the first. The account field is filled from the intent extra. If the extra is
     * empty, the field stays blank for fromPage 3 and otherwise gets the last successful
     * account_qq.
     */
    @Override
    protected void initData() {
        initBrokers();
        loadAccountConfig();
        tvTitle.setText(R.string.ql_option_trade_login);
        try {
            String user = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(user)) {
                if (fromPage == 3) {
                    user = "";
                } else {
                    user = app.spUtils.getString("account_qq");

                }
            }
            accountZjzh = user;
            // accountZjzh keeps the full account while the field shows only the masked text.
            et_user.setText(StringUtils.maskSensitive(user));
            // Puts the cursor after the masked text.
            et_user.setSelection(et_user.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A saved minutes choice wins. Without one, the label shows app.ProgressTimeQQ as it
        // stands.
        String ProgressTimeQQProgress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeQQProgress)) {
            loginQqMinute.setText(ProgressTimeQQProgress + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQProgress;
        } else {
            loginQqMinute.setText(app.ProgressTimeQQ + "分钟");
        }

        if (authMode == 1) {
            rl_login_authcode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rl_login_authcode.setVisibility(View.GONE);
        }
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * 错误提示框
     */
    private DialogUtils tipDialog;

    /**
     * mTradeqqNet reports to mainHandler. Code 100 drives the login steps, 106 is a login error,
     * 102 is a disconnect with a text reason, and 204 is a connection failure. The error branches
     * regenerate the captcha so an old code can't be reused.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:  //交易登录返回
                // arg1 0 sends the login request. The password and auth field are re-read at this
                // moment, while userAccount keeps the value taken when Login was pressed.
                if (msg.arg1 == 0) {
                    prasswordAccount = et_pwd.getText().toString().trim();
                    commandPassword = et_authCode.getText().toString().trim();

                    //交易账号登录
                    login(userAccount, prasswordAccount, accountType);

                } else if (msg.arg1 == 1) { //登录成功
                    // On success the chosen settings and passwords are copied into
                    // app.qqAccountInfo.mBasicInfo. modifyPassword and confirmLetter later read
                    // ZJZH and PassWord from there.
                    dismissProgressDialog();

                    //保存账户类型、安全方式、交易密码
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = prasswordAccount;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;

                    //提示信息AccountHint
                    if (app.qqSdxEnable) {
                        // With the flag on, a non-empty AccountHint is shown first and its button
                        // leads to showRiskInfoDialog. An empty hint goes straight to the risk
                        // dialog.
                        String AccountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(AccountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", AccountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog accountHintDialog = SDXFragmentDialog.newInstance(bundle);
                            accountHintDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                                    accountHintDialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            accountHintDialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        //直接登录
                        proceedAfterRisk();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    finishLogin();
                    // 保存登录时间
                    saveLoginTime();
                    finish();
                }
                break;

            // arg1 1 offers the server-choice dialog. Otherwise a String in obj is shown as a
            // toast, and any other obj shows nothing.
            case 106:   //交易登录返回错误
                app.isTradeLogin = false;
                if (msg.arg1 == 1) {
                    showConnectError("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;

            // suppressErrorTip hides every prompt from this message. The captcha is still
            // refreshed.
            case 102:  //连接断开
                if (msg.obj instanceof String) {
                    if (!suppressErrorTip) { //非自动登录操作
                        String mString = (String) msg.obj;
                        // For broker code 34, the machine-binding message makes the code switch to
                        // safeType 1 and resend login at once, keeping the progress dialog. The
                        // return also skips refreshAuthCode.
                        if (iniFile.ReadInt("login", "qsdm", 0) == 34 &&
                                mString.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            login(userAccount, prasswordAccount, accountType);
                            return;
                        }
                        dismissProgressDialog();
                        if (mString.contains("连接交易服务器失败")) {
                            showConnectError("连接交易服务器失败!");
                            return;
                        } else if (tipDialog == null || !tipDialog.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;

            // A failure with the network up offers server choice. A failure with the network down
            // only shows a toast.
            case 204:  //连接失败
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showConnectError("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 返回值 处理
     */
    private void finishLogin() {
        //保存登录账号
        app.spUtils.putString("account_qq", userAccount);
        // account_qq is written first so the next open prefills this account. The caller finishes
        // the activity after this method returns.
        saveAccount();
        // fromPage selects the follow-up. Codes 2 and 9 return RESULT_OK, 12 returns 986 and 15
        // returns 985. Codes 3 finishes at once. Codes 5, 6, 7, 8 and 13 open a fixed screen, and
        // 19 and 10 forward this screen's intent. Any other value only saves.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {         //从 查询历史成交 过来的的
            startActivity(new Intent(this, OptionsQueryManageActivity.class)
                    .putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {    //从 锁定/解锁----> 过来
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {    //从 行权----> 过来
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {    //从 资金转账----> 过来的
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // The incoming intent is reused, so its extras reach the next screen unchanged.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) { //从 涨跌停板行情 过来
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 判断验证码输入
     */
    private boolean checkAuthCode() {
        // With a nonzero safeType the typed code is a password token checked by the server, so no
        // local check is done. Example: authMode 1, safeType 0, captcha "4821" and input "4820"
        // shows 验证码不正确 and draws a new code.
        if (safeType != 0) {
            return true;
        }
        String authcode = et_authCode.getText().toString().trim();
        if (authMode != 1) {
            return true;
        }
        if (authcode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }
        if (!authCodeValue.equals(authcode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Draws a fresh 4-character code and shows it as the image background. In debug builds
        // with safeType 0 the field is prefilled with it; otherwise the field is cleared.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        iv_authCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                et_authCode.setText(authCodeValue);
            }
        } else {
            et_authCode.setText("");
        }
    }

    private TextView tv_qs;
    private ImageView iv_qsicon;

    /**
     * 获取券商名
     */
    public void initBrokers() {
        // Broker selection applies only when the config's qsdm is 0. A saved brokers_code restores
        // that broker. With no saved code, the label prompts for a choice.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokers(app.mBrokersInfo);
            } else {
                tv_qs.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row stays tappable unless a broker is already set and isGpLogin is true.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
            }
        }
    }

    /**
     * The chosen broker comes back as a BrokersEvent, handled by onEvent.
     */
    private View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }

        }
    };

    /**
     * Runs on the main thread because applyBrokers updates views. Null brokers are ignored. The
     * choice is then persisted so that initBrokers restores it next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokersInfo = brokersEvent.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBrokers(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * 设置券商信息并重新加载交易地址
     */
    private void applyBrokers(BrokersInfo brokersInfo) {
        // Sets the broker, then rebuilds the address list and reloads account config for it. The
        // icon resource is named appicon_ plus the code, for example appicon_12 for code 12.
        // getIdentifier returns 0 when there is no such mipmap, and the default login icon is used
        // instead.
        tv_qs.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String iconName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        iv_qsicon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // The set removes duplicates between the saved and built-in lists. The final list follows
        // HashSet iteration order, not insertion order.
        HashSet<String> addrSet = new HashSet<>();
        // 已保存的服务器地址
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' marks gives the count of keys to try, addr1..addrN. The loop stops
            // at the first empty value. Only entries whose text contains the broker name and not
            // 股票 are kept.
            int serverCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverCount; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    // Only the text before the first '|' of an entry is stored as the address.
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }

        // 本地配置的地址
        MIniFile brokersCfg = new MIniFile();
        // The built-in broker list is read from the brokers.cfg asset and filtered by the same
        // rules.
        brokersCfg.setData(brokersCfg.getFromAssets(context, "brokers.cfg"));
        String localAddrList = brokersCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + localAddrList);
        int localCount = countOccurrences(localAddrList, "|");
        for (int i = 1; i <= localCount; i++) {
            String addr = STD.getPara(localAddrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> finalAddrList = new ArrayList<>();
        finalAddrList.addAll(addrSet);
        for (String addr : finalAddrList) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // The list is saved, then read back through filterFunctionIds together with the saved
        // selection. The trade config is also reset, so loadAccountConfig reads the new broker's
        // config.
        app.spUtils.putArray(finalAddrList, "addr_trade_qq");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * Only fromPage 2 and 9 report RESULT_CANCELED on back. Other values leave the result
     * untouched.
     */
    private void setResultOnBack() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * RESULT_CANCELED from any child started here finishes this screen. That covers the SMS check,
     * the account list and the risk check. Result 577 needs data with account_qq_zjzh. Result 272
     * shows 登录取消 after 500 ms.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            et_user.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            et_user.setSelection(et_user.getText().toString().trim().length());
        } else if (resultCode == 272) {
            RxTimer.timer(500L, () -> showErrorMessage("登录取消!"));
        }
        // Request code 1 is shared by the SMS screen and RiskCheckActivity, so 273 from either one
        // shows the test dialog.
        if (requestCode == 1 && resultCode == 273) {
            showTestConfirmDialog();
        }
    }

    private void showTestConfirmDialog() {
        SingleButtonDialogFragment dialog = SingleButtonDialogFragment.newInstance(getString(R.string.txt_tip), getString(R.string.lianxun_txt_test_confirm), DialogFragment::dismiss);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * tradeCfg is loaded on first use. After it is loaded, only applyBrokers replaces it, because
     * a broker change resets the configuration.
     */
    private void loadAccountConfig() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String accounttype = tradeCfg.ReadString("login", "账号类型", "");
        String accountSafe = tradeCfg.ReadString("login", "安全方式", "");

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accounttype);
        L.i(TAG, "安全方式:" + accountSafe);
        /// 加载账号类型
        String[] accountTypesStr = accounttype.split("\\|");
        if (accountTypesStr.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        // Both arrays are cleared because this method runs more than once per screen.
        accountTyps.clear();
        authTypes.clear();
        if (accountTypesStr.length > 0) {
            for (int i = 0; i < accountTypesStr.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(accountTypesStr[i], 1, ',');
                kv.code = STD.getValueInt(accountTypesStr[i], 2, ',');
                STD.getValueInt(accountTypesStr[i], 3, ',');
                accountTyps.put(i, kv);
            }
        }

        // A saved account_type_qq wins over the config. Without one, the first entry's code is
        // used. Code 7 is labeled 客户号, and every other code 资金账号.
        int accountTypeValue = app.spUtils.getInt("account_type_qq", -1);
        if (accountTypeValue == -1) {
            accountTypeValue = accountTyps.get(0).code;
        }
        if (accountTypeValue == 7) {
            tv_type.setText("账户类型(客户号)");
        } else {
            tv_type.setText("账户类型(资金账号)");
        }
        accountType = accountTypeValue;

        /// 加载认证方式
        String[] safeTypesStr = accountSafe.split("\\|");

        if (accountTypesStr.length > 0) {
            // Each entry's label is read from position 1 and its code from position 3.
            for (int i = 0; i < safeTypesStr.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(safeTypesStr[i], 1, ',');
                kv.code = STD.getValueInt(safeTypesStr[i], 3, ',');
                STD.getValueInt(safeTypesStr[i], 2, ',');
                authTypes.put(i, kv);
            }
        }

        updateAuthCodeView();
    }

    /**
     * One choice parsed from the config: label is the dialog text, code is the value sent or
     * stored.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }


    /**
     * Example: with COUNTQQ 2 and this account in slot 1, slot 1 is cleared and the account is
     * rewritten to QQ_Account3. COUNTQQ becomes 3 and is saved as QQACCOUNTVELUE. The count only
     * grows.
     */
    private void saveAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null) {
                if (TextUtils.equals((AccountTool.getUser(gson, spUtils, "QQ_Account" + i)).accName, userAccount)) {
                    AccountTool.clearUser(spUtils, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccountInfo();//保存新的信息
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 安全方式选择
     */
    private void updateAuthCodeView() {
        // The saved auth_code_qq wins over the config. Without one, the first type's code is used,
        // and the result becomes safeType. Code 0 shows the captcha image and a numeric field. Any
        // other code hides the image and uses a numeric password field.
        if (authTypes.size() > 0) {
            int value = app.spUtils.getInt("auth_code_qq", -1);
            if (value == -1) {
                value = authTypes.get(0).code;
            }
            // With a single type the chooser button is hidden for captcha, or shows that type's
            // label for any other code.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    bt_check.setVisibility(View.GONE);
                    iv_authCode.setVisibility(View.VISIBLE);
                    et_authCode.setHint("请输入验证码");
                } else {
                    iv_authCode.setVisibility(View.GONE);
                    bt_check.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请口令验证码");
                    et_authCode.setText("");
                    bt_check.setText(authTypes.get(0).label);
                }
            } else {
                // With several types the button shows the label whose code matches value. If none
                // matches, the text stays unchanged.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == value) {
                        bt_check.setText(authTypes.get(i).label);

                        break;
                    }
                }
                if (value == 0) {
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    iv_authCode.setVisibility(View.VISIBLE);
                    bt_check.setVisibility(View.VISIBLE);
                    et_authCode.setHint("请输入验证码");
                } else {
                    iv_authCode.setVisibility(View.GONE);
                    bt_check.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请输入口令验证码");
                    et_authCode.setText("");
                }
            }
            safeType = value;
        }
    }

    /**
     * 保存登录的时间
     */
    private void saveLoginTime() {
        // Stored as text in yyyy-MM-dd HH:mm:ss under login_time_qq.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", "" + date);
    }


    /**
     * 保存账户信息和股东账号
     */
    private void saveAccountInfo() {
        // COUNTQQ goes up before saving, so the new entry takes the slot after the last one used.
        // Each shareholder account in gdzhList becomes a Shares entry of the saved Account.
        app.COUNTQQ++;
        Account mAccount = new Account();
        String accName = userAccount;
        String accPwd = prasswordAccount;
        mAccount.accName = accName;
        mAccount.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo mStockHolder : app.qqAccountInfo.gdzhList) {
            String gdzh = mStockHolder.gdzh;
            Shares mShares = new Shares();
            mShares.shaName = gdzh;
            mAccount.lst.add(mShares);
        }
        AccountTool.saveUser(mAccount, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 显示服务器地址选择
     */
    private void showAddressChoice() {
        // Each label is field 2 of its '|'-separated address. The address equal to the current
        // connection is tagged and preselected. Nothing is shown when the list is null or empty.
        List<String> addrTrades = app.spUtils.getArray("addr_trade_qq");
        String currentAddr = app.mConnectAddress.qqAddress;
        if (addrTrades != null && addrTrades.size() >= 1) {
            List<String> entries = new ArrayList<>();
            int initial = 0;
            int index = 0;
            for (String addr : addrTrades) {
                String entrie = STD.getValue(addr, 2, '|');
                if (TextUtils.equals(addr, currentAddr)) {
                    entrie = entrie + " (当前连接服务器)";
                    initial = index;
                }
                entries.add(entrie);
                index++;
            }

            // While this flag is set, showConnectError shows nothing, so a failing attempt from
            // the dialog can't open another error. The chosen address is sent to connectTrade as a
            // one-item list.
            addressSelecting = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(entries, initial, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String text, int index) {
                    List<String> curAddr = new ArrayList<>();
                    curAddr.add(addrTrades.get(index));
                    L.i("address==选择==>" + curAddr.get(0));

                    connectTrade(curAddr);
                    addressSelecting = false;
                }
            });

            dialog.show();
        }
    }

    /**
     * 网络交易服务
     */
    private void connectTrade(List<String> trade_address) {
        // The handler is set before any connection starts, so all replies reach onReceiveMessage.
        // A null net after initQqTradeNet means no address could be used; the screen then shows a
        // toast and drops the progress dialog.
        addressSelecting = false;
        showProgressDialog("登录中，请稍侯...");

        app.initQqTradeNet(trade_address);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        } else {
            app.mTradeqqNet.setHandler(mainHandler);
            L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
            if (!app.mTradeqqNet.isConnected()) {
                app.mTradeqqNet.startKeepAlive();
            } else {
                app.mTradeqqNet.startConnection("20090514.01");
            }
        }

    }

    // 账号输入变化监听
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The clear button follows the field: visible with any text, gone when empty.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tv_clear.setVisibility(View.VISIBLE);
            } else {
                tv_clear.setVisibility(View.GONE);
            }
        }
    };


    /**
     * 显示连接服务器错误，用户选择地址连接
     */
    private void showConnectError(String content) {
        // Any visible dialog is closed first, so only one dialog ever shows. OK leads to the
        // server list, and Cancel just closes.
        if (addressSelecting) return;
        /// 防止出现连接断开，连接失败 两种错误同时返回，出现两个对话框的情况
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }

            tipDialog = new DialogUtils(this, "提示", content, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showAddressChoice();
                    tipDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();

        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 修改认证口令
     *
     * @param view
     */
    public void modfiyPwd(View view) {
        // Checks old, new and confirm in that order, then requires new to equal confirm.
        // commandPassword is set before sending, so reply arg1 25 can store it.
        EditText et_pwdMod = view.findViewById(R.id.et_pwd);                //原密码
        EditText et_newPwdMod = view.findViewById(R.id.et_newPwd);          //新密码
        EditText et_confirmPwdMod = view.findViewById(R.id.et_confirmPwd);  //确认密码

        String pwd = et_pwdMod.getText().toString().trim();//原密码
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_newPwdMod.getText().toString().trim();//新密码
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwdMod.getText().toString().trim();//确认密码
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newPwd;

        modifyPassword(pwd, newPwd, 4);
    }

    /**
     * 发送修改密码请求
     */
    private void modifyPassword(String pwd, String newPwd, int pwdType) {
        // The account and trade password come from mBasicInfo, so this only makes sense after
        // login success has filled them. With no net object nothing is sent.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null) {
            TradeQqNet mTradeNet = app.mTradeqqNet;
            if (mTradeNet != null) {
                mTradeNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
            }
        }
    }

    /**
     * Shows a dialog only when RiskInfo is non-empty, with HaveCheckBox as its title and
     * MutualInfo as its button spec. An empty RiskInfo skips straight to proceedAfterRisk.
     */
    private void showRiskInfoDialog() {
        String sRiskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(sRiskInfo)) {
            // 弹出复合信息对话框
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", sRiskInfo);

            String s_havebox = app.qqAccountInfo.mBasicInfo.HaveCheckBox;

            String s_button = app.qqAccountInfo.mBasicInfo.MutualInfo;
            bundle.putString("dialog_title", s_havebox);
            bundle.putString("dialog_button", s_button);
            L.d(TAG, "mutualInfoClick: mutualInfo = " + s_button);

            SDXFragmentDialog riskInfoDialog = SDXFragmentDialog.newInstance(bundle);
            riskInfoDialog.setButtonListener(item -> {
                refreshAuthCode();
                riskInfoDialog.dismiss();
                // 发送复合信息选择反馈
                int buttonValue = -1;
                // Button values map to actions. "0" cancels. "1" and "2" continue the login. "3"
                // and "4" open the QQBIniURL page or the risk check. "5" opens the confirmation
                // letter. Any other value stays -1 and does nothing. Example: "4" maps to 3, which
                // opens the URL.
                switch (item.value) {
                    case "0":
                        buttonValue = 5;
                        break;
                    case "1":
                        buttonValue = 0;
                        break;
                    case "2":
                        buttonValue = 1;
                        break;
                    case "3":
                        buttonValue = 2;
                        break;
                    case "4":
                        buttonValue = 3;
                        break;
                    case "5":
                        buttonValue = 4;
                        break;
                }
                switch (buttonValue) {
                    case 0:
                    case 1:
                        proceedAfterRisk();
                        break;
                    case 2:
                    case 3: {
                        String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            // A URL that doesn't start with http (https included) is read as a
                            // protocol spec. Example: "x,2ab" gives protocolIndex "2". A URL
                            // without a second field throws and falls back to "1".
                            if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                try {
                                    protocolIndex = (url.split(","))[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                } catch (Exception e) {
                                    protocolIndex = "1";
                                }
                                try {
                                    Intent intent = new Intent(this, RiskCheckActivity.class);
                                    Bundle riskBundle = new Bundle();
                                    riskBundle.putString("protical_index", protocolIndex);
                                    riskBundle.putInt("from_where", 1);
                                    intent.putExtras(riskBundle);
                                    startActivityForResult(intent, 1);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            } else {
                                // An http or https URL opens in an external viewer, and the login
                                // does not continue from this dialog.
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    case 4: {
                        // The raw button value is forwarded and later sent as the interaction
                        // feedback.
                        confirmLetter(item.value);
                        break;
                    }
                    case 5:
                        showErrorMessage("登录取消!");
                        break;
                }
            });
            riskInfoDialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedAfterRisk();
        }
    }

    /**
     * loginType "1" forces a command-password change first. In that case login completes only when
     * reply arg1 25 arrives.
     */
    private void proceedAfterRisk() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            finishLogin();
            // 保存登录时间
            saveLoginTime();
            finish();
        }
    }

    /**
     * The dialog's confirm reads the fields from this inflated view via modfiyPwd.
     */
    private void showModifyPwdDialog() {
        View modifyPwdView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(modifyPwdView, (s, where) -> modfiyPwd(modifyPwdView));
        multifunctionDialog.show();
    }

    /**
     * The preselected entry is the last one whose code equals safeType. A choice is saved as
     * auth_code_qq and switches the field between captcha and token input.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> authTypes) {
        int index = 0;
        final String[] ways = new String[authTypes.size()];
        for (int i = 0; i < authTypes.size(); i++) {
            if (authTypes.get(i).code == safeType) {
                index = i;
            }
            ways[i] = authTypes.get(i).label;
        }
        MultifunctionDialog multiDialog = new MultifunctionDialog(this);
        multiDialog.showChoiceWithSelection(ways, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int where) {
                app.spUtils.putInt("auth_code_qq", authTypes.get(where).code);
                safeType = authTypes.get(where).code;
                if (authTypes.get(where).code == 0) {
                    iv_authCode.setVisibility(View.VISIBLE);

                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_authCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    iv_authCode.setVisibility(View.GONE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请输入口令验证码");
                    et_authCode.setText("");
                }
                bt_check.setText(s);
            }
        });
        multiDialog.show();
    }

    /**
     * The preselected entry is the last one whose code equals accountType. A choice is saved as
     * account_type_qq and relabels tv_type.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypes) {
        int index = 0;
        final String[] ways = new String[accountTypes.size()];
        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).code == accountType) {
                index = i;
            }
            ways[i] = accountTypes.get(i).label;
        }
        MultifunctionDialog multiDialog = new MultifunctionDialog(this);
        multiDialog.showChoiceWithSelection(ways, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int where) {
                app.spUtils.putInt("account_type_qq", accountTypes.get(where).code);
                accountType = accountTypes.get(where).code;
                if (accountTypes.get(where).code == 7) {
                    tv_type.setText("账户类型(客户号)");
                } else {
                    tv_type.setText("账户类型(资金账号)");
                }
            }
        });
        multiDialog.show();
    }

    /**
     * The request is sent only after the public IP lookup answers. A failed lookup falls back to
     * the local address.
     */
    public void login(String zjzh, String account, int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(zjzh, account, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                doLogin(zjzh, account, type, ip);
            }
        });
    }

    /**
     * The auth field is read when the request is built, which happens after the IP lookup, not
     * when message 100 arrived.
     */
    private void doLogin(String zjzh, String account, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = zjzh;
        tradeLoginBean.tradePwd = account;
        tradeLoginBean.phone = app.spUtils.getString("phone");

        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed token. Every other type sends an empty safePwd.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;//认证方式
            tradeLoginBean.safePwd = et_authCode.getText().toString().trim();//口令信息
        } else {
            tradeLoginBean.safeType = safeType;//认证方式
            tradeLoginBean.safePwd = "";//口令信息
        }
        tradeLoginBean.fileVersion = app.fileVersion;

        if (app != null) {
            TradeQqNet mTradeNet = app.mTradeqqNet;
            if (mTradeNet != null) {
                mTradeNet.setHandler(mainHandler);
                app.mTradeqqNet.login(tradeLoginBean);
            }
        }
        // The bean is stored as JSON under qqlogin_info, even when no net object was present to
        // send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }

    // 确认风险信息
    private void confirmLetter(String mutualValue) {
        // When the letter is empty, the login continues without a dialog. The dialog's only button
        // spec is "5,确认|".
        Bundle bundle = new Bundle();
        String s_letter = app.qqAccountInfo.mBasicInfo.LetterContentOne + app.qqAccountInfo.mBasicInfo.LetterContentTwo;
        if (TextUtils.isEmpty(s_letter)) {
            proceedAfterRisk();
        } else {
            bundle.putString("dialog_title", getString(R.string.lianxun_txt_confirm_title));
            bundle.putString("dialog_content", s_letter);
            bundle.putString("dialog_button", "5,确认|");
            SDXFragmentDialog confirmDialog = SDXFragmentDialog.newInstance(bundle);
            confirmDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                    try {
                        // The read mark is sent first and the interaction value second. The CR/LF
                        // characters are stripped from RiskMark. Any exception is caught, so the
                        // captcha refresh and proceedAfterRisk still run.
                        MarkBean mMarkBean = new MarkBean();
                        mMarkBean.mutualValue = "y";
                        mMarkBean.riskMark = app.qqAccountInfo.mBasicInfo.RiskMark.replace("\r", "").replace("\n", "");
                        mMarkBean.elecSign = "1";
                        mMarkBean.account = app.qqAccountInfo.mBasicInfo.ZJZH;
                        mMarkBean.password = app.qqAccountInfo.mBasicInfo.PassWord;

                        sendMarkBean(mMarkBean);
                        sendMutualValue(mutualValue);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                    refreshAuthCode();
                    confirmDialog.dismiss();
                    proceedAfterRisk();
                }
            });
            confirmDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * The -2 sentinel makes the first search start at 0. Each later search resumes one past the
     * previous hit. Example: "a|b|c" with "|" gives 2; "" gives 0.
     */
    private int countOccurrences(String str, String mark) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = str.indexOf(mark, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 发送风险阅读标记对象
     */
    private void sendMarkBean(MarkBean mMarkBean) {
        // The handler is set again so the reply to this request reaches onReceiveMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        TradeNetProcess.sendMarkRequest(app.mTradeqqNet, mMarkBean);
    }

    /**
     * 发送交互信息反馈
     */
    private void sendMutualValue(String selectedFlag) {
        // Sends the chosen interaction value with the account and trade password. Nothing is sent
        // when the net object is null.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;

        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.mutualValue = selectedFlag;
        if (app != null) {
            TradeQqNet mTradeNet = app.mTradeqqNet;
            if (mTradeNet != null) {
                mTradeNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery4(sdxInfo);
            }
        }
    }
}
