/*
 * Drives the stock-trading login screen: it builds the account-type, security-mode and branch
 * pickers from the broker's trade config, checks the typed account, password and captcha, then
 * connects through app.mTradegpNet. The login then continues as replies reach onReceiveMessage. A
 * login runs startTradeLogin, then requestLoginWithIp and sendLoginRequest on message 100 with
 * arg1 0. On arg1 1 it walks the account-hint and risk dialogs into proceedLogin, which either
 * asks for a new command password or calls onLoginSuccess. Failures arrive as messages 102, 107
 * and 205 and may offer the trade-server chooser. The saved account, account type, security mode,
 * branch index and login minutes live in app.spUtils and are read back on the next start, while
 * the login result is written into the shared QlMobileApp instance.
 */
package com.sellalia.stock.ui.xinan.login;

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
import com.sellalia.utils.ScreenShotUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that onClick serves most of the screen's buttons; the broker
 * row uses brokerClickListener instead.
 */
public final class XiNanLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG                    = XiNanLoginForGPActivity.class.getSimpleName();
    /**
     * Caller code read from the from_which_page extra in initView, -1 when absent. onLoginSuccess
     * and sendLoginResult branch on it, and initData starts with an empty account when it is 3.
     */
    private              int    fromWhere               = -1;
    private              Gson   gson                    = new Gson();
    /**
     * Static, so the branch list built by loadBusinessDate is shared by all instances of this
     * activity. Each slot holds "name,code", or null when its config line was empty.
     */
    private static       String[] yybItems = null;
    private myAdapter yybAdapter                 = null;
    private TextView  titleText;
    private TextView  backText;
    private TextView  brokerNameText;
    private ImageView brokerIcon;
    private EditText  accountInput;
    private EditText  passwordInput;
    private TextView  accountTypeText;
    private Button    loginButton;
    private TextView  loginMinuteText;
    /**
     * Set to 1 only when the trade config asks for a branch; only then is the spinner shown and
     * does saveBusinessCode persist yybIndex.
     */
    private int       businessFlag       = -1; // 营业部标识
    private String    yybItem            = ""; // 营业部
    /**
     * Set by myAdapter.getView when it draws the spinner's selected row, saved as Busines_Code,
     * and used as the initial selection on the next start.
     */
    private int       yybIndex           = -1; // 营业部序号
    private Spinner   yybSpinner;
    private SPUtils   spUtils;
    /**
     * 登入分钟数
     */
    private LoginPopupWindow    loginPopup;
    private LinearLayout        loginPopupLayout;
    /**
     * Read from LoginAuthCode/authcode in initView, defaulting to 0. Only 1 shows the captcha row
     * and makes checkAuthCode compare the input.
     */
    private int                 authCodeMode     = -1; //验证码提示类型
    private ImageView           authCodeIcon;
    private EditText            authCodeInput;
    private RelativeLayout      authCodeLayout;
    private final AuthCode      authCodeGenerator = new AuthCode();
    /**
     * Current captcha text from refreshAuthCode; checkAuthCode compares the typed text with it
     * using case-sensitive equals.
     */
    private String              authCodeValue;
    /**
     * Taken from the captcha/password input on message 100/0, replaced by the new value in
     * modfiyPwd, and copied into BasicInfo.CommandPassWord once the login or the change succeeds.
     */
    private String              commandPassword;
    private MIniFile            tradeConfig      = null;
    /**
     * Codes come from the auth-type config. 0 uses the generated captcha, 4 sends the typed input
     * as safePwd, and the machine-binding error in case 102 switches this to 1 before retrying.
     */
    private int                 safeType;             //安全登录方式
    /**
     * Both are keyed 0..n-1 in config order, so get(i) walks them like a list. loadAccountConfig
     * clears and refills them after every broker change.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes    = new SparseArray<>();
    /**
     * Addresses handed to startTradeLogin by the login button, rebuilt from the saved
     * addr_trade_gp list in initData and applyBrokersInfo.
     */
    private List<String>        serverAddrs;
    private int                 accountType;
    private String              account;
    private String              password;
    private RelativeLayout      yybLayout;
    private ImageView           yybIcon;
    private ImageView           userIcon;
    private Button              authTypeButton;
    private TextView            clearText;
    private MIniFile            tradeZtConfig;
    /**
     * Single character taken from QQBIniURL after its first comma, reused by the three
     * questionnaire requests and passed on to RiskCheckActivity.
     */
    private String              protocolIndex;
    private QlMobileApp         app;
    /**
     * Questions collected in case 36; case 37 appends answer choices by question number, and case
     * 39 hands the whole list to RiskCheckActivity.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Unmasked account. The input shows only StringUtils.maskSensitive of it, so onClick needs
     * this value to recover the real account.
     */
    private String              zjzhAccount;
    private DialogUtils         errorDialog;
    /**
     * True while the server chooser is open, so showErrorDialog returns early instead of stacking
     * a second dialog. Cleared when a server is picked and at the start of every startTradeLogin.
     */
    private boolean             tradeServerDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //截屏模糊处理
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            // FLAG_SECURE blocks screenshots of this window and blanks it in the recent-apps
            // preview.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Replies from app.mTradegpNet arrive here after each request sets mainHandler on it. Code
        // 100 carries the step in arg1. Codes 107 and 205 end by regenerating the captcha, and so
        // does 102 unless it returns early.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 0: { // 发送登录请求
                        // The fields are reread at send time so the request uses the latest input;
                        // account was already resolved by onClick.
                        password = passwordInput.getText().toString().trim();
                        commandPassword = authCodeInput.getText().toString().trim();
                        // sendLoginRequest runs from QueryIPUtil's callback once the IP lookup
                        // succeeds or fails.
                        requestLoginWithIp(account, password, accountType);
                        break;
                    }
                    case 1: {
                        dismissProgressDialog();

                        // Password, command password and chosen modes are kept in the shared
                        // account info so that requestModifyPwd and the questionnaire requests can
                        // reuse them.
                        AccountInfo.BasicInfo info = app.gpAccountInfo.mBasicInfo;
                        info.safeType = safeType;
                        info.accountType = accountType;
                        info.PassWord = password;
                        info.CommandPassWord = commandPassword;

                        // With the hint option on, the hint dialog comes first when the server
                        // sent one, and its button leads to showRiskInfoDialog. With the option
                        // off, both dialogs are skipped and proceedLogin runs directly.
                        if (app.mConfigInfo.isShowAccountHint()) {
                            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                Bundle args = new Bundle();
                                args.putString("dialog_content", accountHint);
                                args.putString("dialog_button", getString(R.string.ql_ok));
                                final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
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
                            proceedLogin();
                        }
                        break;
                    }
                    case 25: {
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        // commandPassword was set to the new value in modfiyPwd before the request
                        // went out, so it is the value the server accepted.
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                        app.isGpLogin = true;
                        onLoginSuccess();
                        saveLoginTime();
                        saveBusinessCode();
                        finish();
                        break;
                    }
                    case 36: { //取试题信息成功
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew mdbf = (MDBFNew) msg.obj;
                        // Cleared first so that a second questionnaire request does not append to
                        // the previous list.
                        riskQuestions.clear();
                        int recordCount = mdbf.getRecordCount();
                        // Each record becomes one question numbered from 1. For example, records
                        // for questions 12 and 15 get orderNum 1 and 2, and titles starting "1、"
                        // and "2、".
                        for (int i = 0; i < recordCount; i++) {
                            mdbf.seek(i);
                            int questNo = mdbf.getInt(682);
                            String questName = mdbf.getString(685);
                            RiskCheckData data = new RiskCheckData();
                            data.questNo = questNo;
                            data.orderNum = i + 1;
                            data.title = data.orderNum + "、" + questName;
                            riskQuestions.add(data);
                        }
                        // Chains the next questionnaire request; case 37 then adds the answer
                        // choices.
                        requestRiskQuestions(protocolIndex);
                        break;
                    }
                    case 37: { //取答案信息成功
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew mdbf = (MDBFNew) msg.obj;
                        int recordCount = mdbf.getRecordCount();
                        for (int i = 0; i < recordCount; i++) {
                            mdbf.seek(i);
                            String mutualChoose = mdbf.getString(687);
                            int questNo = mdbf.getInt(682);
                            // Answers are matched to questions by questNo, so an answer whose
                            // question was not in case 36's list is dropped.
                            RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                            if (data != null) {
                                data.chooseItem.add(mutualChoose);
                            }
                        }
                        // Next request in the chain; case 39 then opens the questionnaire screen.
                        requestRiskAnswers(protocolIndex);
                        break;
                    }
                    case 39: { //取试卷名称数据成功
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew mdbf = (MDBFNew) msg.obj;
                        String paperName = mdbf.getString(693);
                        try {
                            Intent intent = new Intent(XiNanLoginForGPActivity.this, RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", paperName);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 2);
                            // The cast holds because riskQuestions is an ArrayList, which is
                            // Serializable; its elements must be serializable as well for the
                            // extras to be written.
                            bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 102: {
                Object objAction = msg.obj;
                // Non-string payloads, and errors while suppressErrorTip is set, skip the messages
                // but still reach refreshAuthCode below.
                if (objAction instanceof String && !suppressErrorTip) {
                    String err = (String) objAction;
                    /** 判断是否是机器绑定产生的错误 */
                    int bind = iniFile.ReadInt("login", "qsdm", 0);
                    // When the configured qsdm is 34, this error triggers a silent retry with
                    // safeType 1, using the stored account and password. The early return keeps
                    // the progress dialog up and skips the captcha refresh.
                    if (bind == 34 && err.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        requestLoginWithIp(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure gets the dialog whose OK button opens the trade-server
                    // chooser, and it returns without refreshing the captcha. Other errors are
                    // shown as plain messages unless an error dialog is already visible.
                    if (err.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            }
            case 107: {
                // Marks the stock login as not done. arg1 1 gets the connection-failure dialog;
                // any other arg1 shows a string payload as a toast.
                app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 != 1) {
                    Object objMsg = msg.obj;
                    if (objMsg instanceof String) {
                        showToast((String) objMsg);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            }
            case 205: { //在线程中连接网络失败
            	dismissProgressDialog();
				// With a working network the failure is offered the server chooser; without one,
				// only a toast asks the user to check the network.
				if (NetUtils.isNetWorkConnected(activity)) {
					showErrorDialog("连接交易服务器失败!");
				} else {
					Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
				}
				refreshAuthCode();
            	break;
            }
            default:
                break;
        }
    }

    private void showErrorDialog(String msg) {
        // Stays quiet while the server chooser is open, so a failure during the choice cannot
        // cover it.
        if (tradeServerDialogShowing) {
            return;
        }
        try {
            // Any dialog still showing is cancelled and dropped, so only one error dialog exists
            // at a time.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(XiNanLoginForGPActivity.this, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // OK lets the user retry on another server through showTradeServerChooser.
                    showTradeServerChooser();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /** 刷新验证码 */
    private void refreshAuthCode() {
        // Generates a new 4-character code and draws it as the captcha image.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeIcon.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        // When getIsDebug is true and safeType is 0, the generated code is prefilled. When
        // getIsDebug is false, the field is cleared, including a typed dynamic password.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCodeValue);
            }
        } else {
            authCodeInput.setText("");
        }

    }

    /**
     * Returns the saved Busines_Code, which loadBusinessDate uses as the spinner's initial
     * position; saveBusinessCode writes it from yybIndex.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    @Override
    protected void initData() {
        // initBrokerView may apply the saved broker, which reloads the trade config, so it runs
        // before loadAccountConfig reads that config.
        initBrokerView();
        loadAccountConfig();
        titleText.setText(R.string.ql_gp_trade_login);


        //根据界面传入的资金账号进行初始化
        try {
            //资金账号从选择账户界面返回
            String account = getIntent().getStringExtra("account_gp_zjzh");
            // An account passed back from the account picker wins. Otherwise fromWhere 3 starts
            // empty, and all other callers reuse the last successful account saved as account_gp.
            if (TextUtils.isEmpty(account)) {
                if (fromWhere == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_gp");
                }
            }
            zjzhAccount = account;
            // The cursor is placed after the masked text so that typing appends.
            accountInput.setText(StringUtils.maskSensitive(account));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception ex) {
            L.e(ex.getMessage());
        }

        //验证码处理
        if (authCodeMode == 1) {
            // Only authCodeMode 1 shows the captcha row, and its first code is drawn right away.
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        //初始化登录时间
        String progressTimeGPProgress = app.spUtils.getString("ProgressTimeGP_progress");
        // A saved login-minutes choice overrides app.ProgressTimeGP; otherwise the current app
        // value is only displayed.
        if (!TextUtils.isEmpty(progressTimeGPProgress)) {
            loginMinuteText.setText(progressTimeGPProgress + "分钟");
            app.ProgressTimeGP = progressTimeGPProgress;
        } else {
            loginMinuteText.setText(app.ProgressTimeGP + "分钟");
        }

        //初始化交易服务器地址
        serverAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void initView() {
        try {
            // initData relies on fromWhere and on the views bound below.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Defaults to 0, which keeps the captcha row hidden.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = findViewById(R.id.tv_title);
        backText = findViewById(R.id.tv_back);
        brokerNameText = findViewById(R.id.tv_qs);
        brokerIcon = findViewById(R.id.iv_qsicon);
        accountInput = findViewById(R.id.et_user);
        passwordInput = findViewById(R.id.et_pwd);
        accountTypeText = findViewById(R.id.tv_type);
        loginButton = findViewById(R.id.btn_login_trade);
        // 登入分钟数
        loginPopupLayout = findViewById(R.id.layout_logingp_on);
        loginMinuteText = findViewById(R.id.tv_logingp_minute);
        // 营业部
        yybSpinner = findViewById(R.id.spinner_yyb);
        TextView yybText = findViewById(R.id.tv_yyb);
        yybLayout = findViewById(R.id.rl_yyb_code);
        yybIcon = findViewById(R.id.iv_yyb2);
        userIcon = findViewById(R.id.iv_user);

        // 验证码
        authCodeInput = findViewById(R.id.et_authCode);
        authCodeIcon = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearText = findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // Restores the saved-account counter so that saveGpAccount continues numbering GP_Account
        // keys from the last value.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        // 账户类型
        authTypeButton = findViewById(R.id.bt_check);

        // 隐私政策的查看按钮
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // Shows the clear button only while the account field has text.
        accountInput.addTextChangedListener(authTextWatcher);

        // The agree box is set up only for these brokers, but onClick still calls
        // isPrivacyChecked(R.id.cb_agree) before every login.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        // 验证码
        userIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);

        authTypeButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
        // Touching the password field goes through ListenerUtil with keyBoardDialog.
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));

    }

    /**
     * Stores the current account, password and each holder account from gpAccountInfo under the
     * next GP_Account key. The counter is incremented first, so with COUNTGP 3 the entry goes to
     * GP_Account4.
     */
    private void saveGpAccount() {
        app.COUNTGP++;

        Account user = new Account();
        String szName = account;
        String szPwd = password;
        user.accName = szName;
        user.accPwd = szPwd;
        for (AccountInfo.StockHolderInfo info : app.gpAccountInfo.gdzhList) {
            String gdzh = info.gdzh;
            Shares sha = new Shares();
            sha.shaName = gdzh;
            user.lst.add(sha);
        }

        String strKey = "GP_Account" + app.COUNTGP;
        AccountTool.saveUser(user, gson, spUtils, strKey);
    }

    /**
     * Scans GP_Account0 through GP_Account{COUNTGP}, clears the first entry with the same account
     * name, then saves the account again under a new highest key. For example, with COUNTGP 3 and
     * a match at GP_Account2, that key is cleared, the account is written to GP_Account4, and
     * GPACCOUNTVELUE becomes 4.
     */
    private void removeSavedAccount() {
        Account user = null;

        // 遍历
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            user = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (user != null) {
                if (TextUtils.equals(user.accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }

        saveGpAccount();
        // Persists the counter so that initView resumes from it next time.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    @Override
    protected void initParams() {

    }

    /**
     * Records the account, refreshes the saved-account list, then routes by fromWhere. Every path
     * except the fromWhere 18 name mismatch ends by saving the login time and branch and
     * finishing.
     */
    private void onLoginSuccess() {
        L.i(TAG, "fromWhere:" + fromWhere);
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        removeSavedAccount();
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
        } else if (fromWhere == 14) { // 返回交易界面
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            // Both trade logins must carry the same NAME. On a mismatch the stock session is
            // disconnected and the screen stays open, with account_gp and the saved list already
            // updated above.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                //--- 提示投资者两次登录的不是同一个交易账户
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                //--- 断开连接，重新登录
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }

        /** 保存登录时间 */
        saveLoginTime();
        /** 保存营业部代码 */
        saveBusinessCode();

        finish();
    }

    /**
     * Returns true without checking when safeType is not 0 or the captcha row is off (authCodeMode
     * not 1); only otherwise is the typed text compared.
     */
    private boolean checkAuthCode() {
        if (this.safeType != 0) {
            return true;
        }
        String str = authCodeInput.getText().toString().trim();
        if (this.authCodeMode != 1) {
            return true;
        }
        if (str.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }
        // A wrong entry draws a new code, so the user cannot retry against the same image.
        if (!this.authCodeValue.equals(str)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Uses the device's local time.
        String formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        L.e("当前时间：" + formatDate);
        app.spUtils.putString("login_time_gp", formatDate + "");
    }

    /**
     * Shows the server's risk text with buttons taken from MutualInfo; with no risk text the login
     * proceeds at once. ForceRiskBJ picks the rules. Empty or 0 only needs an answer other than 0.
     * With 1, answers 3 or 4 also open the protocol. With 2, the answer is additionally reported
     * through sendMutualValue when MutualBJ is 1.
     */
    private void showRiskInfoDialog() {
        final String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // Any answer other than 0 continues the login here.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) { //未同意，不能下一步。
                            return;
                        }
                        proceedLogin();
                    }
                    if ("1".equals(forceRiskBj)) { //风险确认
                        if ("0".equals(item.value)) {
                            return; //不能下一步
                        }
                        if ("1".equals(item.value) || "2".equals(item.value)) {
                            proceedLogin();
                        } else {
                            if ("3".equals(item.value) || "4".equals(item.value)) { //查看协议

                                // An http(s) address opens in the browser. Anything else is read
                                // as a protocol reference whose index is the first character after
                                // the first comma, so "p,3x" gives "3", and that index starts the
                                // questionnaire requests.
                                String qqbUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(qqbUrl)) {
                                    boolean isHttp = qqbUrl.toLowerCase().startsWith("http")
                                        || qqbUrl.toLowerCase().startsWith("https");

                                    if (isHttp) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(qqbUrl));
                                        startActivity(intent);
                                    } else {
                                        protocolIndex = qqbUrl.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        requestProtocol(protocolIndex);
                                    }
                                }
                                return;
                            }
                        }
                    }
                    // Every path that does not return ends here, but only ForceRiskBJ 2 acts
                    // further, so empty/0 and 1 do not report the answer.
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            // A refusal is still reported when MutualBJ is 1, but the login does
                            // not continue.
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(item.value);
                            }
                        } else {
                            if ("1".equals(item.value) || "2".equals(item.value)) {
                                if ("1".equals(mutualBj)) {
                                    sendMutualValue(item.value);
                                    proceedLogin();
                                } else {
                                    proceedLogin();
                                }
                            } else {
                                if ("3".equals(item.value) || "4".equals(item.value)) {
                                    String qqbUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                                    if (!TextUtils.isEmpty(qqbUrl)) {
                                        boolean isHttp = qqbUrl.toLowerCase().startsWith("http")
                                            || qqbUrl.toLowerCase().startsWith("https");

                                        if (isHttp) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(qqbUrl));
                                            startActivity(intent);
                                        } else {
                                            protocolIndex = qqbUrl.split(",")[1].substring(0, 1);
                                            L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                            requestProtocol(protocolIndex);
                                        }

                                    }
                                    return;//不能下一步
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
     * loginType "1" requires a command-password change before the login counts; that path finishes
     * in message case 25 instead of here.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    private void showCommandPwdDialog() {
        // modfiyPwd reads the old, new and confirm fields from this view when the dialog's choice
        // fires.
        final View dialogView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceText, int which) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * Requires a non-empty old, new and confirmation value, and a new value equal to the
     * confirmation. The first failure shows a toast and stops without a request.
     */
    private void modfiyPwd(View dialogView) {
        final EditText etPwd = dialogView.findViewById(R.id.et_pwd);
        final EditText etNewPwd = dialogView.findViewById(R.id.et_newPwd);
        final EditText etConfirmPwd = dialogView.findViewById(R.id.et_confirmPwd);
        String oldPwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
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
        // Kept before the reply so that case 25 can store the accepted value.
        commandPassword = newPwd;
        requestModifyPwd(oldPwd, newPwd, 4);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login_trade:
                // Checks run in order: network, account, password, captcha and privacy box. The
                // first failure stops the login before any connection is made.
                String strAccount = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(this)) {
                    showErrorMessage("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(strAccount)) {
                    showToast("输入账户不能为空！");
                    return;
                } else {
                    // The input holds a masked form of zjzhAccount (set in initData and
                    // onActivityResult), so the typed text goes through replaceIfMasked together
                    // with zjzhAccount before it becomes account.
                    account = StringUtils.replaceIfMasked(strAccount, zjzhAccount);
                }

                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                if (!checkAuthCode()) {
                    return;
                }

                if (!isPrivacyChecked(R.id.cb_agree)) {
                    return;
                }

                // Without READ_PHONE_STATE only the tip dialog is shown and no login starts.
                // onRequestPermissionsResult with code 122 starts it later.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are kept on the app for sendLoginRequest to copy into the
                    // login bean.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    /** 登录交易 */
                    startTradeLogin(serverAddrs);
                }
                break;
            case R.id.tv_clear:
                accountInput.setText("");
                break;
            case R.id.layout_logingp_on:// 登入分钟数
                // A new popup is built on each tap. The chosen minutes are saved as
                // ProgressTimeGP_progress and app.ProgressTimeGP, which initData reads back on the
                // next start.
                loginPopup = new LoginPopupWindow(this,1);
                loginPopup.setAnimationStyle(R.style.PopupAnimation);
                if (loginPopup.isShowing()) {
                    loginPopup.dismiss();
                } else {
                    loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    loginPopup.isShowing();
                    loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String minute) {
                            loginMinuteText.setText(minute + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", minute);
                            app.ProgressTimeGP = minute;
                        }
                    });
                }
                break;
            case R.id.tv_back:
                // Reports the cancellation to the caller before closing.
                sendLoginResult();
                finish();
                break;
            case R.id.iv_yyb2: //营业部点击事件
                yybSpinner.performClick();
                break;
            case R.id.iv_user: //选择账户
                // The picker returns the chosen account with result code 577, handled in
                // onActivityResult.
                intent = new Intent(XiNanLoginForGPActivity.this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode: //验证码
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // With one entry or none there is nothing to choose; loadAccountConfig also hides
                // this icon in that case.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check:
                // Same rule for security modes.
                if (authTypes.size() <= 1) {
                    return;
                }
                showAuthTypeDialog(authTypes);
                break;
            default:
                break;
        }
    }

    /**
     * Attached only to the broker row, and only when no broker is set or no trade login is active
     * (see initBrokerView).
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.rl_account){
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity",context);
            }
        }
    };
    /**
     * Delivered on the main thread, so the view updates in applyBrokersInfo are safe to run. The
     * code and name saved here are what initBrokerView restores next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        if(mBrokersInfo==null){
            return;
        }
        applyBrokersInfo(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On denial the device fields get fixed placeholders, and on grant the real values. The
        // login starts in both cases.
        if (requestCode == 122) {
            /** 读取手机状态权限被拒绝,使用默认值 */
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            } else {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
            }
            startTradeLogin(serverAddrs);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling either child started with request code 1, AuthCodeActivity or the account
        // picker, closes this screen too.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if(resultCode == 577){
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    /**
     * Persists the branch only when the trade config enables it, so any earlier saved index is
     * kept otherwise.
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    /**
     * Counts non-overlapping-start matches by repeated indexOf. For example, "a|b|c" with "|"
     * finds index 1, then 3, then -1, giving 2.
     */
    private int countSubstring(String str, String substr) {

        // -2 marks the first pass so that the search starts at index 0.
        int i = -2;
        int sum = 0;

        while (i != -1) {
            //当第一次使用Indexof时，从0开始匹配，
            if (i == -2) {
                i = -1;
            }
            i = str.indexOf(substr, i + 1);
            if (i != -1) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Reads the broker's trade config into the account-type and auth-type lists, picks the current
     * account type, then refreshes the security-mode views and the branch spinner.
     */
    private void loadAccountConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        String accType = tradeConfig.ReadString("login", "账号类型", "");
        String authType = tradeConfig.ReadString("login", "安全方式", "");
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");
        // Entries are "|"-separated, each one a comma list. An empty setting still splits into one
        // entry, so the account-type icon is hidden.
        String[] accTypes = accType.split("\\|");
        if(accTypes.length<=1){
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accTypes.length > 0) {
            for (int i = 0; i < accTypes.length; i++) {
                KeyValue keyValue = new KeyValue();
                // For account types, field 1 is the label and field 2 the code; auth types below
                // take their code from field 3.
                keyValue.label = STD.getValue(accTypes[i], 1, ',');
                keyValue.code = STD.getValueInt(accTypes[i], 2, ',');
                STD.getValueInt(accTypes[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // A saved choice wins, otherwise the first configured code. The label reads customer
        // number only for code 7.
        int accountType = app.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) {
            accountType = accountTypes.get(0).code;
        }
        if(accountType == 7){
            accountTypeText.setText("账户类型(客户号)");
        }else{
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;

        String[] authTypes = authType.split("\\|");
        this.authTypes.clear();
        if (accTypes.length > 0) {
            for (int i = 0; i < authTypes.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authTypes[i], 1, ',');
                keyValue.code = STD.getValueInt(authTypes[i], 3, ',');
                STD.getValueInt(authTypes[i], 2, ',');
                this.authTypes.put(i, keyValue);

            }
        }

        // Both depend on the config just read, so they run after it.
        updateAuthCodeView();
        initBusinessSpinner();
    }

    /**
     * Sets safeType from the saved auth_code_gp or the first configured mode, then shapes the
     * input. 0 shows the captcha image with a number keyboard; other codes hide it and use a
     * hidden numeric entry. With a single mode, the switch button is hidden for captcha and
     * otherwise shows that mode's label; with several, it shows the label whose code matches. An
     * empty list leaves safeType and the views unchanged.
     */
    private void updateAuthCodeView() {
        if (this.authTypes.size() > 0) {
            int safeType = app.spUtils.getInt("auth_code_gp", -1);
            if (safeType == -1) {
                safeType = this.authTypes.get(0).code;
            }
            if (this.authTypes.size() == 1) {
                if (this.authTypes.get(0).code == 0) { //验证码序列
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else { // 动态口令
                    authCodeIcon.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authTypeButton.setText(this.authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < this.authTypes.size(); i++) {
                    if (this.authTypes.get(i).code == safeType) {
                        authTypeButton.setText(this.authTypes.get(i).label);
                        break;
                    }
                }
                if (safeType == 0) { //验证码序列
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else { // 动态口令
                    authCodeIcon.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            this.safeType = safeType;
        }
    }

    private final TextWatcher authTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length()>0){
                clearText.setVisibility(View.VISIBLE);
            }else{
                clearText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the chosen broker, rebuilds its trade-server list from the saved and the bundled
     * address lists, then reloads the broker's trade config and the pickers built from it.
     */
    private void applyBrokersInfo(BrokersInfo mBrokersInfo) {
        brokerNameText.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        /** 读取券商图标 */
        String appicon_qsdm = "appicon_" + mBrokersInfo.qsdm;
        // getIdentifier returns 0 when mipmap appicon_<qsdm> does not exist, and login_icon is
        // used in that case.
        int imgId = getResources().getIdentifier(appicon_qsdm, "mipmap",
            context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon
            : imgId);
        /** 读取地址列表 */
        HashSet<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // addrNum counts "|" in the list and bounds the addr1, addr2, … keys read; reading
            // stops at the first missing key.
            int addrNum = countSubstring(serverAddrList, "|");
            for (int i = 1; i <= addrNum; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }
                // Only entries naming this broker and not containing 期权 are kept, and only the
                // part before their first "|".
                if (serverAddr.contains(mBrokersInfo.qsName)
                    && !serverAddr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + serverAddr);
                    addrSet.add(serverAddr.split("\\|")[0]);
                }
            }
        }
        /** 将本地配置中的地址合并进来 */
        MIniFile miniFile = new MIniFile();
        // The bundled brokers.cfg list is filtered the same way and merged into the same set.
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String serverAddr = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + serverAddr);
        int addrNum = countSubstring(serverAddr, "|");
        for (int i = 1; i <= addrNum; i++) {
            String addr = STD.getPara(serverAddr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(mBrokersInfo.qsName)
                && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }
        // The HashSet drops duplicates across both lists, so the saved order does not follow
        // either config.
        List<String> serverList = new ArrayList<String>(addrSet);
        for (String addr : serverList) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // The saved list is read back through filterFunctionIds, so serverAddrs matches what
        // initData computes on the next start.
        app.spUtils.putArray(serverList, "addr_trade_gp");
        serverAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // The trade config depends on the broker, so it is reset and reread before
        // loadAccountConfig rebuilds the pickers.
        app.resetConfigurationFile();
        tradeConfig = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * Sends the change with the account and trade password stored in BasicInfo. The reply comes
     * through mainHandler, where case 25 handles success.
     */
    private void requestModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean modifyPwb = new ModfiyPwdBean();
        AccountInfo.BasicInfo info = app.gpAccountInfo.mBasicInfo;
        modifyPwb.zjzh = info.ZJZH;
        modifyPwb.tradePwd = info.PassWord;
        modifyPwb.pwd = pwd;
        modifyPwb.newPwd = newPwd;
        modifyPwb.pwdType = pwdType;
        if (app == null) {
            return;
        }
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modifyPwb);
        }
    }


    /**
     * Builds yybItems from trade_zhongtai: DepAccount gives the count N, and dep1..depN each keep
     * field 1 as the name and field 3 as the code. For example, "A,x,17" becomes "A,17".
     */
    private void loadBusinessDate() {
        tradeZtConfig = app.getTradZtMIniFile();
        int length = tradeZtConfig.ReadInt("trade_zhongtai", "DepAccount", 0);
        yybItems = new String[length];
        for (int i = 0; i < length; i++) {
            int index = i + 1;
            String dep = "dep" + index;
            String depData = tradeZtConfig.ReadString("trade_zhongtai", dep, "");
            // An empty line leaves a null slot, which myAdapter shows as a blank row and never
            // records as the selection.
            if (depData.length() > 0) {
                String name = STD.getValue(depData, 1, ',');
                int code = STD.getValueInt(depData, 3, ',');
                yybItems[i] = name + "," + code;
            }
        }

        yybAdapter = new myAdapter();
        yybSpinner.setAdapter(yybAdapter);
        // Restores the saved index; the adapter records the selection when it draws that row.
        yybSpinner.setSelection(getBusinessCode());
    }

    /**
     * A caller with fromWhere 2 gets RESULT_CANCELED; any other caller is told through a
     * LoginEvent(0) on EventBus.
     */
    private void sendLoginResult() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    /**
     * The branch row appears only when the login section's 是否需要设置营业部 setting is exactly "yes"; any
     * other value, or a missing setting, hides it.
     */
    private void initBusinessSpinner() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        String businessFlagYes = tradeConfig.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(businessFlagYes, "yes")) {
            businessFlag = 1; //营业部显示
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            loadBusinessDate();
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when iniFile login/qsdm is 0; for any other qsdm the broker row is left as laid
     * out.
     */
    private void initBrokerView() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0){
            return;
        }
        // A saved broker code restores name, icon and servers through applyBrokersInfo. Code 0
        // leaves the prompt asking the user to choose.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokersInfo(app.mBrokersInfo);
        }else{
            brokerNameText.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row becomes clickable only when no broker is set or no trade login is active.
        if (app.mBrokersInfo==null||!app.isTradeLogin){
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With the SMS switch on and no saved phone, the phone verification screen opens first;
        // its cancel result closes this activity through onActivityResult.
        if(iniFile.ReadInt("SmsSwitch", "switch", 0)==1&&TextUtils.isEmpty(super.app.spUtils.getString("phone"))){
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        // Most methods read app through this field.
        app = QlMobileApp.getInstance();
    }

    /**
     * Lists the saved trade servers, marks the one currently connected, and restarts the login on
     * only the picked address. Nothing is shown when the list is missing or empty.
     */
    private void showTradeServerChooser() {
        final List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String selectAddr = app.mConnectAddress.gpAddress;
        if(addrs==null||addrs.size()<1){
            return;
        }
        final List<String> items = new ArrayList<>();
        int selectedItem = 0;
        int index = 0;
        for (String addr : addrs) {
            // The label is the second '|' field of the entry as read by STD.getValue; the current
            // server is also preselected.
            String label = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, selectAddr)) {
                selectedItem = index;
                label += " (当前连接服务器)";
            }
            items.add(label);
            index++;
        }
        // Set before showing, so showErrorDialog stays quiet while the user picks.
        tradeServerDialogShowing = true;
        SingleChoiceDialog choiceDialog = new SingleChoiceDialog(this);
        choiceDialog.setTitle("选择交易服务器");
        choiceDialog.setData(items, selectedItem, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String label, int position) {
                List<String> list = new ArrayList<>();
                list.add(addrs.get(position));
                L.i("address==选择==>" + list.get(0));
                startTradeLogin(list);
                tradeServerDialogShowing = false;
            }
        });
        choiceDialog.show();
    }


    /**
     * First of three questionnaire requests. Each one binds mainHandler so that replies come back
     * to onReceiveMessage, where cases 36 and 37 chain the next request.
     */
    private void requestProtocol(String index) { //请求协议规则
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = index;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(info);
            }
        }
    }

    /**
     * Spinner adapter over yybItems. getView also records the selection, because no item-selected
     * listener is set on the spinner.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yybItems == null ? 0 : yybItems.length;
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
        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, viewgroup, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.tv_text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // 条目格式: 名称,营业部代码
            String[] items = (yybItems[i] == null ? "" : yybItems[i]).split(",");
            // Entries are "name,code", and a null slot is treated as an empty string. Drawing the
            // selected row is what sets yybItem, yybIndex and app.yybCode, which sendLoginRequest
            // sends as code_yyb.
            if (i == yybSpinner.getSelectedItemPosition() && yybItems[i] != null) {
                yybItem = yybItems[i];
                yybIndex = i;
                app.yybCode = items[1];
            }
            viewHolder.textView.setText(items[0] + "");
            return view;
        }
        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Called from case 36; sends the same account, trade password and protocol index through
     * querySdxOther.
     */
    private void requestRiskQuestions(String index) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = index;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(info);
            }
        }
    }

    /**
     * Called from case 37; sends the same fields through querySdxDetail.
     */
    private void requestRiskAnswers(String index) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = index;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(info);
            }
        }
    }

    /**
     * One picker choice: the label shown in dialogs and the code saved in preferences and used for
     * the login.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Preselects the entry whose code matches accountType: the last match if there are several,
     * else index 0. A choice is saved as account_type_gp, and the label reads customer number only
     * for code 7.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        final String[] choices = new String[items.size()];
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == this.accountType) {
                selected = i;
            }

            choices[i] = items.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(choices, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceText, int which) {
                app.spUtils.putInt("account_type_gp", items.get(which).code);
                XiNanLoginForGPActivity.this.accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });


        dialog.show();
    }

    /**
     * Same pattern for security modes. Choosing code 0 also draws a fresh captcha, while other
     * codes clear the input for a typed password.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        final String[] choices = new String[items.size()];
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == this.safeType) {
                selected = i;
            }
            choices[i] = items.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(choices, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceText, int which) {
                app.spUtils.putInt("auth_code_gp", items.get(which).code);
                XiNanLoginForGPActivity.this.safeType = items.get(which).code;
                if (items.get(which).code == 0) { //验证码序列
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                } else { // 动态口令
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                authTypeButton.setText(choiceText);
            }
        });

        dialog.show();
    }

    /**
     * Looks up the public IP first and falls back to the device's local address when that fails.
     * Either way, sendLoginRequest gets the same account, password and type.
     */
    private void requestLoginWithIp(final String account, final String password, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, password, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, password, type, ip);
            }
        });

    }

    /**
     * Builds the login bean from the arguments and the device identifiers stored by onClick or
     * onRequestPermissionsResult. It also adds the branch code recorded by the spinner and the
     * current security mode, then sends the bean.
     */
    private void sendLoginRequest(String account, String pwd, int type, String ip) {
        TradeLoginBean loginOpt = new TradeLoginBean();
        loginOpt.type = type;
        loginOpt.att = 0;
        loginOpt.market = 0;
        loginOpt.account = account;
        loginOpt.tradePwd = pwd;
        loginOpt.phone = app.spUtils.getString("phone");
        loginOpt.ip = ip;
        loginOpt.mac = NetUtils.getLocalMacAddress(this);
        loginOpt.imei = app.IMEI;
        loginOpt.imsi = app.IMSI;
        loginOpt.iccid = app.ICCID;
        loginOpt.lineNumber = app.LINENUMBER;
        loginOpt.version = app.ql_version;
        loginOpt.code_yyb = app.yybCode;
        loginOpt.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only safeType 4 sends the typed input; every other mode sends an empty safePwd.
        if (safeType == 4) { //动态口令
            loginOpt.safeType = safeType;
            loginOpt.safePwd = authCodeInput.getText().toString().trim();
        } else {
            loginOpt.safeType = safeType;
            loginOpt.safePwd = "";
        }
        loginOpt.fileVersion = app.fileVersion;
        if (app == null) {
            return;
        }
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginOpt);
        }
        // The bean is saved as JSON under gplogin_info even when no connection object exists.
        app.spUtils.putString("gplogin_info", new Gson().toJson(loginOpt));
    }


    /**
     * 请求协议选择的返回值
     */
    private void sendMutualValue(String value) {
        // Reports the risk dialog answer through querySdx, with the account and trade password
        // stored in BasicInfo.
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.mutualValue = value;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(info);
            }
        }
    }

    /**
     * Starts a login attempt on the given addresses. Clearing the chooser flag lets error dialogs
     * show again, and the progress dialog stays up until a reply in onReceiveMessage dismisses it.
     */
    private void startTradeLogin(List<String> addrlist) {
        tradeServerDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addrlist);

        // When initGpTradeNet produced no connection, the user gets a toast and the progress
        // dialog closes.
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
}
