/*
 * Runs a login screen for the options trade connection held in app.mTradeqqNet. Setup reads
 * account types and verification methods from the trade config, prefills the masked account, and
 * builds the server address list for the chosen broker. The login click checks the input and a
 * locally drawn captcha, then connects. Each later step arrives as a message in onReceiveMessage:
 * connected, send login, store credentials, show hint and risk dialogs, optionally run the
 * questionnaire chain 36, 37, 39 or a forced command-password change, then save the account and
 * route by fromPage. The app singleton, safeType, accountType and the entered credentials are
 * shared across these steps.
 */
package com.brisavex.ui.luzheng.login;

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
import android.view.KeyEvent;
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
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录QQ账户页
 */
public class LuZhengLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LuZhengLoginForQQActivity.class.getSimpleName();
    /**
     * Read from the "from_which_page" extra in initView, defaulting to -1. It picks the result
     * code or next screen in onLoginSuccess and setCancelResult, and a value of 3 leaves the
     * account field empty instead of prefilling the last account.
     */
    private int fromPage = -1;// 从哪个页面点击过来
    private TextView backView;
    private TextView titleView;
    private Button checkButton;
    private TextView qsNameView;
    private ImageView qsIconView;
    private EditText userEdit;
    private EditText pwdEdit;
    private Button loginButton;// 登录
    private TextView clearView;// 清空输入框内容
    private LinearLayout loginQqLayout;
    /**
     * Preference store handed to AccountTool; saved accounts live under the keys "QQ_Account" plus
     * a slot number.
     */
    public SPUtils prefUtils;
    /**
     * The account actually sent to the server. It is resolved from the field text in onClick,
     * because the field may only show the masked form of zjzhAccount. On success it is saved under
     * "account_qq" and becomes the next prefill.
     */
    private String qqAccount;
    /**
     * A new popup is built on every tap of the minutes row, so no reference to an older one is
     * kept.
     */
    private LoginPopupWindow popupWindow;
    /**
     * Addresses passed to connectTradeServer from the login button and the permission callback.
     * Both initData and updateBrokerUi rebuild it with filterFunctionIds from the stored
     * per-broker list and the saved selection.
     */
    private List<String> addressList; // 服务器ip地址
    /**
     * The value field of the chosen account-type entry. It is sent as the login type and copied
     * into the account's basic info; the value 7 switches the label to "客户号", and any other value
     * shows "资金账号".
     */
    private int accountType;
    /**
     * Taken from the password field on the login click and read again when the connection
     * succeeds, so the login uses what is in the field at that moment. It is also copied into
     * basic info and the saved account.
     */
    private String tradePwd;
    /**
     * Shared by every AccountTool read and write on this screen.
     */
    public Gson gson = new Gson();
    /**
     * Unmasked account behind the masked text in userEdit. It is set from the intent, from
     * preferences, or from the account picked in the history screen.
     */
    private String zjzhAccount;
    private ImageView userIcon;

    private EditText authCodeEdit;// 验证码EditText
    private ImageView authCodeImage;// 验证码图片
    private TextView accountTypeView;// 账号类型，资金账号，客户号
    private RelativeLayout authCodeLayout; // 验证码整个布局
    private TextView minuteView;

    /**
     * Loaded lazily by loadLoginConfig. updateBrokerUi replaces it after resetting the app's
     * configuration, so the account types and verification methods then follow the newly chosen
     * broker.
     */
    private MIniFile tradeCfg = null;

    /**
     * 验证码开关,为1时显示验证码布局
     **/
    private int authCodeMode = -1;
    /**
     * The characters last drawn into the captcha image. checkAuthCode compares the typed text
     * against them exactly.
     */
    private String authCodeText;// 验证码字符
    private AuthCode authCodeGen = new AuthCode();
    /**
     * Keys run 0 to n-1 in config order, so get(i) in the loops doubles as a list index and
     * matches the positions in the choice dialog.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();// 账号类型列表
    /**
     * Built like accountTypes, but each entry's value is the safeType it selects.
     */
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<>();// 验证方式
    /**
     * 0 means the local picture captcha, and only then does checkAuthCode test the input. With 4
     * the typed code is sent as safePwd; every other value sends an empty safePwd. A server
     * message for one broker configuration can also force it to 1 and log in again.
     */
    private int safeType;// 验证方式
    /**
     * Copied from the captcha field when the connection succeeds and stored in basic info.
     * modfiyPwd replaces it with the new password before sending, and message 25 then stores that
     * value.
     */
    private String commandPwd;
    /**
     * The error dialog currently shown by showErrorDialog. In message 102 a visible instance
     * suppresses the plain error message, so two prompts do not stack.
     */
    private DialogUtils dialogUtils;
    /**
     * Hides the base class field of the same name. It is assigned in setContentLayout, while
     * setContentLayout itself and removeSavedAccount go through super.app.
     */
    protected QlMobileApp app;
    /**
     * Cleared and refilled on reply 36. Reply 37 appends answer choices to it by question number,
     * and reply 39 passes it as the paper items to RiskCheckActivity.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();// 风险问卷问题列表
    /**
     * Single character taken from QQBIniURL when that value is not a web link. For example, "p,3x"
     * gives "3". Each questionnaire request in the chain sends it.
     */
    private String protocolIndex;// 风险协议索引

    /**
     * When the app config forbids screenshots on password screens, FLAG_SECURE makes the system
     * block screenshots and non-secure displays of this window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Every listener below needs the views that initView looked up. Touches on the password field
     * go through ListenerUtil together with the base class's keyBoardDialog.
     */
    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * initBrokerInfo may rebuild the address list and call loadLoginConfig itself; loadLoginConfig
     * then runs again here, so the final account and verification settings always match the
     * current trade config. This method needs the views and app that initView and setContentLayout
     * set up.
     */
    @Override
    protected void initData() {
        initBrokerInfo();
        loadLoginConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // Prefill order: the intent extra first; then nothing when fromPage is 3; otherwise
            // the last account saved under "account_qq". The field only ever shows the masked
            // form.
            String accountQQz = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(accountQQz)) {
                if (fromPage == 3) {
                    accountQQz = "";
                } else {
                    accountQQz = app.spUtils.getString("account_qq");
                }
            }
            zjzhAccount = accountQQz;
            userEdit.setText(StringUtils.maskSensitive(accountQQz));
            // Places the cursor after the masked text so typing continues at the end.
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A stored value wins and is copied into app.ProgressTimeQQ. For example, a stored "30"
        // shows "30分钟". Without one, the app's current value is shown unchanged.
        String time = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(time)) {
            minuteView.setText(time + "分钟");
            app.ProgressTimeQQ = time;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }

        // 只有配置了正确的验证码类型才显示
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Narrows the per-broker addresses saved by updateBrokerUi using the saved selection; the
        // result is what a login tap connects to.
        List<String> addrArray = app.spUtils.getArray("addr_trade_qq");
        String addrSelected = app.spUtils.getString("select_addr_trade_qq");
        addressList = filterFunctionIds(addrArray, addrSelected);
    }

    /**
     * fromPage is read first, because initData and onLoginSuccess depend on it.
     */
    @Override
    protected void initView() {
        try {
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Default 0 keeps the captcha off when the section is missing.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        qsNameView = (TextView) findViewById(R.id.tv_qs);
        qsIconView = (ImageView) findViewById(R.id.iv_qsicon);
        userEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteView = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        prefUtils = SPUtils.getInstance(LuZhengLoginForQQActivity.this);
        // Restores the number of saved account slots. removeSavedAccount scans up to this number
        // and saveAccount writes to the next slot.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // Keeps the clear button shown only while the account field has text.
        userEdit.addTextChangedListener(clearButtonWatcher);
    }

    /**
     * When the SMS switch is 1 and no phone has been saved, a phone-verification screen is opened
     * with request code 1 and page 9. Cancelling it makes onActivityResult finish this screen. The
     * layout is still set right after, so this screen is built underneath.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(LuZhengLoginForQQActivity.this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_qq);
        // Assigned here so the init methods that use app can run afterwards.
        app = QlMobileApp.getInstance();
    }

    /** 连接交易服务器 */
    private void connectTradeServer(List<String> newAddressList) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(newAddressList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(LuZhengLoginForQQActivity.this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected link is started through startKeepAlive; an already connected one is asked
        // to start the session with the fixed tag.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        /** 登录 */
        if (viewId == R.id.btn_login_trade) {
            String account = userEdit.getText().toString().trim();
            tradePwd = pwdEdit.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(LuZhengLoginForQQActivity.this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Resolves the field text against zjzhAccount, so an unedited masked prefill still
            // logs in with the real account.
            qqAccount = StringUtils.replaceIfMasked(account, zjzhAccount);
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode()) {
                return;
            }
            // Without the phone-state permission this branch only shows a tip and does not
            // connect. onRequestPermissionsResult handles request code 122 and connects whether or
            // not the permission was granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are stored on app before connecting, because sendTradeLogin
                // reads them from there when the connection comes up.
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTradeServer(addressList);
            }

        } else if (viewId == R.id.layout_loginqq_on) { // 设置分钟数
            popupWindow = new LoginPopupWindow(LuZhengLoginForQQActivity.this, 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                // The chosen minutes go to the same preference key that initData reads and to
                // app.ProgressTimeQQ, so the choice outlasts this screen.
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String inputString) {
                        minuteView.setText(inputString + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", inputString);
                        LuZhengLoginForQQActivity.this.app.ProgressTimeQQ = inputString;
                    }
                });
            }
        } else if (viewId == R.id.tv_back) {
            setCancelResult();
            finish();
        } else if (viewId == R.id.iv_user) {// 切换账户
            // Opens the history screen with request code 0. It returns the picked account with
            // result code 577, which onActivityResult puts into the field.
            Intent intent = new Intent(LuZhengLoginForQQActivity.this, AccountManageActivity.class);// 历史账户记录
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);

        } else if (viewId == R.id.iv_authCode) {// 图形验证码
            refreshAuthCode();

        } else if (viewId == R.id.iv_accType) {// 账号类型
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one type or none there is nothing to choose, so the tap is ignored.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);

        } else if (viewId == R.id.bt_check) {// 验证方式
            // Same rule as the account type: a dialog is shown only when there are at least two
            // methods.
            if (authCodeTypes.size() <= 1) {// 只有一种方式，什么都不显示
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);

        } else if (viewId == R.id.tv_clear) {// 清空输入框内容
            // Clearing the field also hides this button through clearButtonWatcher.
            userEdit.setText("");

        }
    }

    /**
     * 设置从回退返回不同页面
     */
    private void setCancelResult() {
        // Only callers 2 and 9 get an explicit RESULT_CANCELED; for every other fromPage the
        // result is left as it was.
        if (fromPage == 2) {
            setResult(Activity.RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the cancel result and finishes before passing the event on, so the behaviour
        // matches the on-screen back button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setCancelResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the trade connection's replies. 204 and 106 report connection failures, 102 carries
     * an error text, and 100 carries progress with the step in arg1: 0 connected, 1 logged in, 25
     * command password changed, 36 questions, 37 answers, 39 paper.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 204:
                dismissProgressDialog();
                // Tells a server failure apart from no network. A dialog is shown only for the
                // server case, and its OK button offers the address list.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(LuZhengLoginForQQActivity.this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                // Every failure draws a new captcha, so a retry needs the new code.
                refreshAuthCode();
                break;
            case 106:// 连接交易服务器失败
                // arg1 1 gets the retry dialog; any other arg1 shows the text carried in obj, if
                // there is one.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();

                break;
            case 100:
                if (msg.arg1 == 0) {// 连接成功，发送登录
                    // Fields are read again at connection time, so edits made while connecting are
                    // used; the login itself is sent after the public-IP lookup in loginTrade.
                    tradePwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginTrade(qqAccount, tradePwd, accountType);

                } else if (msg.arg1 == 1) {// 登录成功
                    dismissProgressDialog();
                    // Local choices are written into the shared basic info. From here on, the
                    // password change and the risk requests take PassWord and ZJZH from it.
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = tradePwd;
                    basicInfo.CommandPassWord = commandPwd;


                    // With risk assessment off, the account hint and risk dialogs are skipped
                    // entirely.
                    if (!app.qqSdxEnable) {// 风险测评不开启，直接登录成功
                        handleLoginResult();
                        return;
                    }
                    String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                    // The account hint comes first; its button leads to the risk dialog. Without a
                    // hint, the risk dialog shows straight away.
                    if (!TextUtils.isEmpty(accountHint)) {// 账户提示
                        Bundle bundle = new Bundle();
                        bundle.putString("dialog_content", accountHint);
                        bundle.putString("dialog_button", getString(R.string.ql_ok));

                        SDXFragmentDialog hintDialog = SDXFragmentDialog.newInstance(bundle);
                        hintDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                            @Override
                            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                hintDialog.dismiss();
                                showRiskInfoDialog();
                            }
                        });
                        hintDialog.show(getSupportFragmentManager(), "accounthint");
                    } else {
                        showRiskInfoDialog();
                    }

                } else if (msg.arg1 == 25) {// 修改认证口令成功
                    // The new command password set in modfiyPwd is kept. The success steps then
                    // match handleLoginResult's normal branch: mark logged in, save and route,
                    // save the time, finish.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    finish();
                } else if (msg.arg1 == 36) {//取试题信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // Rebuilds the question list from the records in order. orderNum is 1-based,
                    // so the second record's title becomes "2、" followed by its title. The answer
                    // request comes next.
                    riskQuestions.clear();
                    int recordCount = mdbf.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbf.seek(i);
                        int questNo = mdbf.getInt(682);
                        String title = mdbf.getString(685);
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = questNo;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.title = riskCheckData.orderNum + "、" + title;
                        riskQuestions.add(riskCheckData);
                    }
                    requestRiskQuestions(protocolIndex);

                } else if (msg.arg1 == 37) {//取答案信息
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // Each answer is attached to the question with the same question number;
                    // answers without a matching question are dropped. The paper request follows.
                    int recordCount = mdbf.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbf.seek(i);
                        String answer = mdbf.getString(687);
                        int questNo = mdbf.getInt(682);
                        RiskCheckData riskData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (riskData != null) {
                            riskData.chooseItem.add(answer);
                        }
                    }
                    submitRiskAnswers(protocolIndex);

                } else if (msg.arg1 == 39) {//取试卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // Opens the questionnaire screen with the paper title, the protocol index,
                    // from_where 1 and the filled question list. The cast to Serializable holds
                    // because the field is an ArrayList.
                    String paperTitle = mdbf.getString(693);
                    try {// 给进行风险测评页面
                        Intent intent = new Intent(LuZhengLoginForQQActivity.this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                }
                break;
            case 102: {
                // Nothing is shown when the base class's suppressErrorTip is set, but the captcha
                // is still refreshed.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String riskInfo = (String) msg.obj;
                    // With broker setting 34, the machine-binding message is not shown. safeType
                    // becomes 1 and the login is sent again; the progress dialog stays up and the
                    // captcha is kept.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && riskInfo.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginTrade(qqAccount, tradePwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure reported as text gets the same retry dialog as 204.
                    if (riskInfo.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
            }
            break;

        }
    }

    /** 登录成功后的处理 */
    private void handleLoginResult() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            onLoginSuccess();
            saveLoginTime();
            finish();
        }
    }

    /** 显示风险提示 */
    private void showRiskInfoDialog() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog riskDialog = SDXFragmentDialog.newInstance(bundle);
            String forceRisk = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            riskDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    riskDialog.dismiss();
                    // ForceRiskBJ empty or "0": button "0" leaves the user on this screen without
                    // logging in; any other button completes the login. The later checks on "1"
                    // and "2" cannot match in this case.
                    if (TextUtils.isEmpty(forceRisk) || "0".equals(forceRisk)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        handleLoginResult();
                    }
                    // ForceRiskBJ "1": "0" does nothing, "1" or "2" completes the login, and "3"
                    // or "4" opens the questionnaire or link without logging in. Any other value
                    // does nothing.
                    if ("1".equals(forceRisk)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        if (!"1".equals(item.value) && !"2".equals(item.value)) {
                            if ("3".equals(item.value) || "4".equals(item.value)) {
                                String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(url)) {
                                    // A value that is not a web link is read as text before a
                                    // comma, then the protocol character. For example, "p,2"
                                    // yields "2" and starts the paper request chain. A web link
                                    // opens in a browser through ACTION_VIEW.
                                    if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                        protocolIndex = url.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        requestRiskPaperInfo(protocolIndex);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    }
                                }
                                return;
                            }
                        } else {
                            handleLoginResult();
                        }
                    }
                    String mutualFlag = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2": "0" only reports the choice, and only when MutualBJ is "1".
                    // "3" or "4" opens the questionnaire or link. "1" or "2" completes the login,
                    // after reporting the choice when MutualBJ is "1".
                    if ("2".equals(forceRisk)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualFlag)) {
                                sendRiskMutualValue(item.value);
                            }
                        } else if (!"1".equals(item.value) && !"2".equals(item.value)) {
                            if ("3".equals(item.value) || "4".equals(item.value)) {
                                String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(url)) {
                                    if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                        protocolIndex = url.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        requestRiskPaperInfo(protocolIndex);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    }
                                }
                            }
                        } else if ("1".equals(mutualFlag)) {
                            sendRiskMutualValue(item.value);
                            handleLoginResult();
                        } else {
                            handleLoginResult();
                        }
                    }
                }
            });
            riskDialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            handleLoginResult();
        }
    }


    /**
     * The login waits for an asynchronous public-IP lookup. On failure the device's local address
     * is sent instead, so the login is sent on either outcome.
     */
    public void loginTrade(String accountName, String accountPwd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(accountName, accountPwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String realIp) {
                sendTradeLogin(accountName, accountPwd, accountType, realIp);
            }
        });

    }

    /**
     * Builds the login request from the arguments and values stored earlier. att 6 and market 0
     * are fixed, the phone comes from preferences, and the device identifiers come from app as set
     * before connecting. phoneOs joins the device model and OS release with a comma.
     */
    private void sendTradeLogin(String accountName, String accountPwd, int accountType, String realIp) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = accountName;
        tradeLoginBean.tradePwd = accountPwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = realIp;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the typed code. For the picture captcha and every other method the
        // code was already checked locally or is not needed, so safePwd is empty.
        if (safeType == 4) {// 选择动态口令验证方式
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {// 其他验证方式
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        // 保存登录信息
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }


    /**
     * Counts matches by searching again one position after each hit. The -2 start turns into a
     * first search from index 0. For example, "addr1=a|x,addr2=b|y" with "|" gives 2, which bounds
     * the addrN loop in updateBrokerUi.
     */
    private int countOccurrences(String src, String find) {
        int count = 0;
        int startIndex = -2;

        while (startIndex != -1) {
            if (startIndex == -2) {
                startIndex = -1;
            }
            startIndex = src.indexOf(find, startIndex + 1);
            if (startIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /** 选择账号类型 **/
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypes) {
        String[] strings = new String[accountTypes.size()];
        int select = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).value == accountType) {
                select = i;
            }
            strings[i] = accountTypes.get(i).label;
        }

        MultifunctionDialog choiceDialog = new MultifunctionDialog(LuZhengLoginForQQActivity.this);
        choiceDialog.showChoiceWithSelection(strings, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceItem, int index) {

                LuZhengLoginForQQActivity.this.app.spUtils.putInt("account_type_qq", accountTypes.get(index).value);
                accountType = accountTypes.get(index).value;
                if (accountTypes.get(index).value == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        choiceDialog.show();
    }

    /**
     * 从文件中读取登录配置
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accountTypeStr);
        L.i(TAG, "安全方式:" + authCodeTypeStr);

        // Splitting an empty setting still yields one empty element, so accountTypes always gets
        // an entry 0 for the fallback below.
        String[] types = accountTypeStr.split("\\|");
        // 只有一个账户类型则不显示按钮
        if (types.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        authCodeTypes.clear();
        accountTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                KeyValue accountType = new KeyValue();
                accountType.label = STD.getValue(types[i], 1, ',');
                accountType.value = STD.getValueInt(types[i], 2, ',');
                STD.getValueInt(types[i], 3, ',');

                accountTypes.put(i, accountType);
            }
        }
        // A saved choice wins; otherwise the first configured type is used. The result sets both
        // the label and the field.
        int accountType = app.spUtils.getInt("account_type_qq", -1);
        if (accountType == -1) {
            accountType = accountTypes.get(0).value;
        }

        if (accountType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;

        String[] authTypes = authCodeTypeStr.split("\\|");
        if (types.length > 0) {
            for (int i = 0; i < authTypes.length; i++) {
                KeyValue authType = new KeyValue();
                authType.label = STD.getValue(authTypes[i], 1, ',');
                authType.value = STD.getValueInt(authTypes[i], 3, ',');
                STD.getValueInt(authTypes[i], 2, ',');
                authCodeTypes.put(i, authType);
            }
        }
        // Must run after authCodeTypes is rebuilt, since it picks safeType from that list.
        updateAuthCodeView();
    }

    /** 选择验证方式(0:图片验证码) **/
    private void showAuthCodeTypeDialog(SparseArray<KeyValue> authCodeTypes) {
        String[] strings = new String[authCodeTypes.size()];
        int select = 0;
        for (int i = 0; i < authCodeTypes.size(); i++) {
            if (authCodeTypes.get(i).value == safeType) {
                select = i;
            }
            strings[i] = authCodeTypes.get(i).label;
        }

        MultifunctionDialog choiceDialog = new MultifunctionDialog(LuZhengLoginForQQActivity.this);
        choiceDialog.showChoiceWithSelection(strings, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceItem, int index) {
                app.spUtils.putInt("auth_code_qq", authCodeTypes.get(index).value);
                safeType = authCodeTypes.get(index).value;
                if (authCodeTypes.get(index).value == 0) {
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
                checkButton.setText(choiceItem);
            }
        });
        choiceDialog.show();
    }

    /**
     * One parsed config entry. value is the account type or safeType; label is the text shown in
     * the dialogs, defaulting to an empty string.
     */
    private class KeyValue {
        public int value;
        public String label = "";
    }

    /**
     * Resolves safeType from the saved "auth_code_qq", falling back to the first method. With
     * several methods the button shows the label of the matching entry. With a single method, a
     * picture captcha hides the button and any other method shows its label. With no methods
     * nothing changes and safeType keeps its value.
     */
    private void updateAuthCodeView() {
        if (authCodeTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_qq", -1);
            if (authCode == -1) {
                authCode = authCodeTypes.get(0).value;
            }
            // 只有一个认证方式时不显示
            if (authCodeTypes.size() != 1) {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).value == authCode) {
                        checkButton.setText(authCodeTypes.get(i).label);
                        break;

                    }
                }
                if (authCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {
                if (authCodeTypes.get(0).value == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authCodeTypes.get(0).label);
                }

            }
            safeType = authCode;
        }
    }

    /** 保存登录时间 */
    private void saveLoginTime() {
        // Stored as local time in yyyy-MM-dd HH:mm:ss form under "login_time_qq".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    /**
     * Saves the account as the next prefill and rebuilds the saved-account slots, then acts on
     * fromPage. 2 and 9 return RESULT_OK; 12 returns 986 and 15 returns 985; 3 finishes; 5, 6, 7,
     * 8 and 13 open the matching screen. 10 and 19 reuse this screen's intent, extras included,
     * aimed at another activity. Callers finish this screen afterwards.
     */
    private void onLoginSuccess() {
        app.spUtils.putString("account_qq", qqAccount);// 保存上次在本地登录成功的QQ账号
        removeSavedAccount();
        if (fromPage == 2) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            startActivity(new Intent(LuZhengLoginForQQActivity.this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(LuZhengLoginForQQActivity.this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(LuZhengLoginForQQActivity.this, QQTransferActivity.class));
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
        }
    }

    /** 删除原有的账号 **/
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, prefUtils, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, prefUtils, "QQ_Account" + i).accName, qqAccount)) {
                    AccountTool.clearUser(prefUtils, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        QlMobileApp app = super.app;
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 保存QQ的登录成功的账户
     */
    private void saveAccount() {
        // The count is raised before writing, so the new account takes the slot after the current
        // highest.
        app.COUNTQQ++;
        Account newAccount = new Account();
        String accName = qqAccount;
        String accPwd = tradePwd;
        newAccount.accName = accName;
        newAccount.accPwd = accPwd;
        // Each holder account from the login reply is saved as one Shares entry of the account.
        for (AccountInfo.StockHolderInfo stock : app.qqAccountInfo.gdzhList) {
            String gdzh = stock.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            newAccount.lst.add(shares);
        }
        AccountTool.saveUser(newAccount, gson, prefUtils, "QQ_Account" + app.COUNTQQ);
    }

    /** 显示交易服务器地址列表 **/
    private void showAddressDialog() {
        List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String selectedAddr = app.mConnectAddress.qqAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }

        List<String> addrTitles = new ArrayList<>();
        int selectedIndex = 0;
        int i = 0;
        for (String address : addresses) {
            String addressName = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, selectedAddr)) {
                addressName += " (当前连接服务器)";
                selectedIndex = i;
            }
            addrTitles.add(addressName);
            ++i;
        }
        addressDialogShowing = true;
        SingleChoiceDialog singleDialog = new SingleChoiceDialog(LuZhengLoginForQQActivity.this);
        singleDialog.setTitle("选择交易服务器");
        singleDialog.setData(addrTitles, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String attr, int position) {
                List<String> selected = new ArrayList<>();
                selected.add((String) addresses.get(position));

                L.i("address==选择==>" + selected.get(0));

                connectTradeServer(selected);
                addressDialogShowing = false;
            }
        });
        singleDialog.show();
    }

    /** 修改密码 **/
    private void showModifyPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceItem, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * The local pwdEdit refers to the dialog's field and hides the screen's field of the same
     * name. All three entries must be non-empty and the new one must equal the confirmation.
     * commandPwd is set before sending so that reply 25 can store it.
     */
    public void modfiyPwd(View view) {
        EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * The tradePwd parameter carries the old command password typed in the dialog. The request's
     * tradePwd comes from the PassWord stored in basic info at login.
     */
    private void sendModifyPwd(String tradePwd, String newPwd, int type) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        modfiyPwdBean.zjzh = basicInfo.ZJZH;
        modfiyPwdBean.tradePwd = basicInfo.PassWord;
        modfiyPwdBean.pwd = tradePwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone verification opened from setContentLayout; cancelling it leaves
        // this screen too.
        if (requestCode == 1 && Activity.RESULT_CANCELED == resultCode) {//取消
            finish();
        } else if (resultCode == 577) {// 历史账户记录
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }
    }

    /**
     * 验证码是否输入正确
     *
     * @return true:正确
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {// 只有在普通图片认证方式下过此验证
            return true;
        }
        String authCode = authCodeEdit.getText().toString().trim();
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
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // 生成验证码字符
        authCodeText = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCodeText));
        authCodeGen.createAuthCode(authCodeText).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeText);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Request code 122 connects whether or not permission was granted. A refusal sends fixed
     * placeholder strings for IMEI and IMSI and empty ICCID and line number.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTradeServer(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(addressList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only afterTextChanged acts; it ties the clear button's visibility to whether the account
     * field has text.
     */
    TextWatcher clearButtonWatcher = new TextWatcher() {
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

    @Override
    protected void initParams() {
    }

    /**
     * Received on the main thread through EventBus. A null broker is ignored. Otherwise the screen
     * and addresses are updated, and the code and name are saved so initBrokerInfo can restore
     * them on the next visit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        updateBrokerUi(mBrokersInfo);

        // 保存最后一次选择券商信息
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    /**
     * Opens the broker picker; a choice made there is applied by onEvent when a BrokersEvent
     * arrives.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    // 根据上次登录信息初始化券商信息
    public void initBrokerInfo() {
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            updateBrokerUi(app.mBrokersInfo);
        } else {
            qsNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row can be tapped only when no broker is set or isGpLogin is false.
        if (app.mBrokersInfo == null || (!app.isGpLogin)) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Shows the name and the logo "appicon_" plus qsdm (for example "appicon_12"), falling back to
     * login_icon when no such mipmap exists. Addresses are then gathered from the "addr_list"
     * preference and from the addr_list section of the bundled brokers.cfg, and the login config
     * is reloaded for the new broker.
     */
    private void updateBrokerUi(BrokersInfo mBrokersInfo) {
        qsNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        // 更换logo
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        qsIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // 处理地址列表
        Set<String> addList = new HashSet<>();
        //先从serverAddrList获取服务器地址
        String serverAddrList2 = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList2)) {
            L.i(TAG, "serverAddrList=" + serverAddrList2);
            // Entries are read as addr1 to addrN, where N is the number of '|' in the list, and
            // reading stops at the first missing key. Only entries that contain the broker name
            // and not "股票" are kept, trimmed to the text before their first '|'.
            int addrCount2 = countOccurrences(serverAddrList2, "|");
            // 找出相应配置文件,根据券商名称找到对应地址
            for (int i = 1; i <= addrCount2; i++) {
                String addrSrc = STD.getPara(serverAddrList2, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrSrc)) {
                    break;
                }
                if (addrSrc.contains(mBrokersInfo.qsName) && (!addrSrc.contains("股票"))) {
                    L.i(TAG, "serveraddr:" + addrSrc);
                    String brokerAddr = addrSrc.split("\\|")[0];
                    addList.add(brokerAddr);
                }
            }
        }
        // 再从本地配置文件中获取服务器地址
        String addrSrc;
        MIniFile file = new MIniFile();
        String assets_brokers_content = file.getFromAssets(context, "brokers.cfg");
        file.setData(assets_brokers_content);
        String addrListStr = file.ReadString("addr_list", "add", "");

        L.i(TAG, "addrList=" + addrListStr);
        int addrCount = countOccurrences(addrListStr, "|");
        for (int i = 1; i <= addrCount; i++) {
            addrSrc = STD.getPara(addrListStr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrSrc)) {
                break;
            }
            if (addrSrc.contains(mBrokersInfo.qsName) && (!addrSrc.contains("股票"))) {
                L.i(TAG, "localaddr:" + addrSrc);
                String brokerAddr = addrSrc.split("\\|")[0];
                addList.add(brokerAddr);
            }
        }
        List<String> newAddrList = new ArrayList<>();
        newAddrList.addAll(addList);
        for (String s : newAddrList) {
            L.i(TAG, "Final addr--->" + s);
        }
        app.spUtils.putArray(newAddrList, "addr_trade_qq");// 按券商汇总服务器地址
        // The saved list is filtered at once, so a later tap connects to the new broker's servers.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        // The trade config is reset and read again before loadLoginConfig, so account types and
        // verification methods follow the new broker.
        app.resetConfigurationFile();//重新初始化一次配置文件
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * 请求试题信息
     *
     * @param protocol 协议索引
     */
    private void requestRiskPaperInfo(String protocol) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocol;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    /**
     * 请求答案信息
     *
     * @param protocol 协议索引
     */
    private void requestRiskQuestions(String protocol) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocol;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * 请求试卷信息
     *
     * @param protocol 协议索引
     */
    private void submitRiskAnswers(String protocol) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocol;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * 发送风险测评互动
     *
     * @param value 互动结果
     */
    private void sendRiskMutualValue(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * True while the server picker is open. connectTradeServer resets it when a connection starts.
     */
    private boolean addressDialogShowing;
    /**
     * Does nothing while the picker is open. Otherwise it replaces any dialog already showing with
     * a new one whose OK button opens the server picker for a retry and whose cancel only closes
     * it. Exceptions while showing are logged instead of thrown.
     */
    private void showErrorDialog(String msg) {
        if (addressDialogShowing) return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(LuZhengLoginForQQActivity.this, "提示", msg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }
}
