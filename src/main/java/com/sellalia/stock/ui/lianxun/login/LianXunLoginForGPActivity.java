/*
 * Drives the stock-trading login screen. It fills the form from saved preferences, the trade
 * config file and intent extras, then checks the input and connects to the trade servers listed
 * for the chosen broker. Server replies come back through mainHandler into onReceiveMessage. That
 * method sends the login request after a connect reply, stores the credentials after a successful
 * login, and then runs optional account-hint, risk and risk-letter dialogs. It ends in
 * proceedToLogin, which either asks for a new command password or calls onLoginFinished. That last
 * step saves the account, login time and yyb selection, then routes by the fromWhere code the
 * caller passed.
 */
package com.sellalia.stock.ui.lianxun.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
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
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description :  用户登录类,获取帐户对象,登录对象
 */
public final class LianXunLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LianXunLoginForGPActivity.class.getSimpleName();
    /**
     * Account actually sent to the server: set in onClick from the typed text and rawAccount, then
     * saved as "account_gp" and used as the slot name in onLoginFinished.
     */
    private String loginAccount;
    private String loginPwd;
    /**
     * Unmasked account whose masked form is shown in etUser; refreshed from the intent,
     * preferences or the account-manager result.
     */
    private String rawAccount;
    // UI references.
    private TextView tvTitle;
    private TextView tvBack;
    private EditText etUser;
    private EditText etPwd;
    private TextView tvType;
    private Button btnLogin;
    private LinearLayout layoutLoginOn;
    private TextView tvLoginMinute;
    private ImageView ivYyb;
    /**
     * Caller code from the "from_which_page" extra; -1 when absent. onLoginFinished,
     * setCancelResult and the account prefill in initData branch on it.
     */
    private int fromWhere = -1;
    private final Gson gson = new Gson();
    private SPUtils spUtils;
    private LoginPopupWindow loginPopupWindow;
    private RelativeLayout rlYybCode;
    private Spinner spinnerYyb;
    private myAdapter yybAdapter = null;
    private MIniFile tradeZtIni;
    private int needYyb = -1; //是否有营业部列表
    private int yybPosition = -1;// 最后选择的营业部序号

    private ImageView ivUser;
    private EditText etAuthCode; // 验证码输入框

    private int needAuthCode = -1; // 1代表需要验证码
    private ImageView ivAuthCode; // 验证码图片
    private RelativeLayout rlAuthCode;
    private String authCodeText; // 生成的验证码
    private final AuthCode authCodeMaker = new AuthCode();

    private int accountType; //当前账号类型

    private Button btnCheck;// 弹出安全验证对话框选择
    private int safeType;  //当前安全认证方式
    private String commandPwd;//定制认证口令
    private MIniFile tradeCfg = null;

    /**
     * Account-type options parsed by loadTradeConfig, keyed by position 0..n-1 so get(i) can be
     * walked like a list.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>(); //所有账号类型
    private final SparseArray<KeyValue> safeTypes = new SparseArray<>(); //所有安全认证
    /**
     * True while the server-list dialog is open; showErrorDialog does nothing in that state so a
     * failing retry does not stack a new error dialog on top.
     */
    private boolean isSelectingServer;
    private TextView tvClear; //清空账号显示
    private TextView tvBrokerName; //1,券商名称
    private ImageView ivBrokerIcon;// 2,券商图标

    /**
     * Filled from the question records of an arg1 36 reply; later answers are attached by questNo
     * and the list is passed to RiskCheckActivity as the paper items.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>(); //问题

    /**
     * Set in showRiskInfoDialog from the account's QQBIniURL, falling back to "1"; the question,
     * answer and paper requests all reuse it.
     */
    private String protocolIndex; //问题卷类型

    private QlMobileApp mobileApp;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SmsSwitch flag is on and no phone is saved yet, AuthCodeActivity is opened
        // first with request code 1; if it comes back cancelled, onActivityResult finishes this
        // screen.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            String phone = app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phone)) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);
        mobileApp = QlMobileApp.getInstance();
    }

    @Override
    protected void initView() {
        try {
            // Read inside try/catch so a malformed intent leaves fromWhere at -1 instead of
            // crashing the screen.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Set up the login form.
        needAuthCode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBrokerName = findViewById(R.id.tv_qs);
        ivBrokerIcon = findViewById(R.id.iv_qsicon);
        etUser = (EditText) findViewById(R.id.et_user);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvType = (TextView) findViewById(R.id.tv_type);
        btnLogin = (Button) findViewById(R.id.btn_login_trade);

        layoutLoginOn = (LinearLayout) findViewById(R.id.layout_logingp_on);
        tvLoginMinute = (TextView) findViewById(R.id.tv_logingp_minute);

        spinnerYyb = (Spinner) findViewById(R.id.spinner_yyb);
        TextView iv_yyb = findViewById(R.id.tv_yyb);
        rlYybCode = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        ivYyb = (ImageView) findViewById(R.id.iv_yyb2);

        ivUser = (ImageView) findViewById(R.id.iv_user);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        etAuthCode = findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);
        rlAuthCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);

        spUtils = SPUtils.getInstance(this);
        // Number of saved account slots; removeSavedAccount scans slots up to this count and
        // saveAccountRecord increments it.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");

        btnCheck = (Button) findViewById(R.id.bt_check);

        //设置查看隐私协议
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // Only toggles the clear button; it does not touch rawAccount.
        etUser.addTextChangedListener(accountWatcher);

        // The agreement checkbox is set up only here; onClick later blocks the login through
        // isPrivacyChecked on the same view id.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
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
        // Touching the password field goes through ListenerUtil with keyBoardDialog rather than a
        // plain focus.
        etPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initData() {
        // initBrokerState may already call applyBrokerInfo, which reloads the trade config.
        // loadTradeConfig then runs again so the account and safe types are filled even when no
        // broker was restored.
        initBrokerState(); // 初始化会加载配置文件
        loadTradeConfig();

        tvTitle.setText(R.string.ql_gp_trade_login);
        try {
            // The extra wins; otherwise fromWhere 3 starts blank and every other caller gets the
            // last account saved under "account_gp".
            String zjzh = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if (fromWhere == 3) {
                    zjzh = "";
                } else {
                    zjzh = app.spUtils.getString("account_gp");
                }
            }
            rawAccount = zjzh;
            etUser.setText(StringUtils.maskSensitive(zjzh));
            etUser.setSelection(etUser.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // needAuthCode comes from the LoginAuthCode ini section in initView. The image captcha row
        // exists only when it is 1, and refreshAuthCode also seeds authCodeText for
        // checkInputAuthCode.
        if (needAuthCode == 1) { // 验证码判断
            rlAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlAuthCode.setVisibility(View.GONE);
        }

        // The minute value chosen in the popup from layout_logingp_on is persisted under this key.
        // When it is absent, the app-wide default in app.ProgressTimeGP is shown unchanged.
        String times = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(times)) {
            tvLoginMinute.setText(times + "分钟");
            app.ProgressTimeGP = times;
        } else {
            tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
        }
        // 获取配置地址列表
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * Candidate trade server addresses. Built from the saved "addr_trade_gp" list and the selected
     * address, and rebuilt by applyBrokerInfo whenever the broker changes.
     */
    private List<String> addressList;

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) { //此方法为返回主线程可以显示UI
        // Replies from every request in this class arrive here, because each sender first sets
        // mainHandler on the trade net. what selects the reply kind and, for 100, arg1 selects the
        // step.
        switch (msg.what) {
            case 100:
                // A 100 reply with arg1 0 skips this block and goes to the else branch at the end,
                // which sends the login request.
                if (msg.arg1 != 0) {

                    if (msg.arg1 == 1) {
                        dismissProgressDialog();

                        // Keeps the safe type, account type, password and command password on the
                        // shared account info; later risk, mark and password-change requests read
                        // PassWord back from there.
                        AccountInfo.BasicInfo bi = app.gpAccountInfo.mBasicInfo;

                        bi.safeType = safeType;
                        bi.accountType = accountType;
                        bi.PassWord = loginPwd;
                        bi.CommandPassWord = commandPwd;

                        // With gpSdxEnable on, a non-empty AccountHint is shown first and its
                        // button leads into showRiskInfoDialog; without a hint that dialog runs at
                        // once. When the flag is off, proceedToLogin runs directly.
                        if (mobileApp.gpSdxEnable) {
                            String accounthint = mobileApp.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accounthint)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dialog_content", accounthint);
                                bundle.putString("dialog_button", getString(R.string.ql_ok));
                                final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem protical) {
                                        dialog.dismiss();
                                        showRiskInfoDialog();//检测风险问题
                                    }
                                });
                                dialog.show(getSupportFragmentManager(), "accounthint");
                            } else {
                                showRiskInfoDialog();
                            }
                        } else {
                            proceedToLogin();
                        }
                    } else if (msg.arg1 == 25) { // 认证口令修改成功
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        // commandPwd holds the new password that modfiyPwd stored before sending.
                        // Because this path finishes without onLoginFinished's fromWhere branches,
                        // it saves the time and yyb code itself.
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        app.isGpLogin = true;
                        onLoginFinished();
                        saveLoginTime();
                        saveBusinessCode();
                        finish();
                    } else if (msg.arg1 == 36) {
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew mdbf = (MDBFNew) msg.obj;
                        riskQuestions.clear();

                        int recordCount = mdbf.getRecordCount();
                        for (int i = 0; i < recordCount; i++) {
                            mdbf.seek(i);
                            int questNo = mdbf.getInt(682);
                            String question = mdbf.getString(685);
                            int questType = mdbf.getInt(683);
                            RiskCheckData checkData = new RiskCheckData();
                            checkData.questNo = questNo;
                            checkData.orderNum = i + 1;
                            checkData.questType = questType;
                            checkData.title = checkData.orderNum + "、" + question;
                            riskQuestions.add(checkData);
                        }
                        requestRiskQuestions(protocolIndex); //请求风险问题
                    } else if (msg.arg1 == 37) {
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew mdbf = (MDBFNew) msg.obj;
                        int recordCount = mdbf.getRecordCount();

                        // Each answer record is matched to its question by questNo. Answers with
                        // no matching question are dropped, and one question can collect several
                        // answers in chooseItem.
                        for (int i = 0; i < recordCount; i++) {
                            mdbf.seek(i);
                            String askno = mdbf.getString(687);
                            int questNo = mdbf.getInt(682);
                            RiskCheckData checkData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                            if (checkData != null) {
                                checkData.chooseItem.add(askno);
                            }
                        }

                        submitRiskAnswers(protocolIndex); // 提交选择的答案
                    } else if (msg.arg1 == 39) { //取卷头以及问题
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        // Only the paper title is read from this reply. The questions and answers
                        // gathered by the 36 and 37 steps travel in the bundle as the serializable
                        // list.
                        MDBFNew mdbf = (MDBFNew) msg.obj;

                        String paper_title = mdbf.getString(693);

                        try {
                            Intent intent = new Intent(this, RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", paper_title);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 2);
                            bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    }
                } else {
                    // Re-reads both fields so that edits made after tapping login are used, then
                    // sends the login with the account type currently selected.
                    loginPwd = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithServerIp(loginAccount, loginPwd, accountType);//登陆
                }
                break;
            // Clears the login flag and shows a connect-failure dialog for arg1 1, otherwise a
            // toast with the reply text. A fresh captcha is drawn so the old one cannot be reused.
            case 107:
                app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        showToast((String) obj);
                    }
                }
                refreshAuthCode();
                break;
            // Uses the device's network state to choose between a server error dialog, which
            // offers the server list, and a plain network toast.
            case 205:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            // String errors are skipped entirely while suppressErrorTip is set; the captcha is
            // still refreshed.
            case 102:
                Object obj = msg.obj;
                if (obj instanceof String) {
                    if (!suppressErrorTip) {
                        String s = (String) obj;
                        // When qsdm reads 34 and the error mentions machine binding, the login is
                        // retried at once with safeType 1. The progress dialog stays up and the
                        // captcha is left unchanged because of the early return.
                        if ((iniFile.ReadInt("login", "qsdm", 0) == 34) && s.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginWithServerIp(loginAccount, loginPwd, accountType);//登陆
                            return;
                        }
                        dismissProgressDialog();
                        if (s.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        }
                        // An already visible error dialog is not covered by a second message.
                        if (errorDialog == null || !errorDialog.isShowing())
                            showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every caller of startActivityForResult here uses request code 1, so a cancel from the
        // SMS check, account manager or risk check closes this screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) { // 获取的账户信息
            rawAccount = data.getStringExtra("account_gp_zjzh");
            etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checks run in a fixed order: network, empty account, account derivation, empty password,
        // captcha, agreement, then phone-state permission. Any failure returns before a connection
        // is opened.
        if (id == R.id.btn_login_trade) {
            String account = etUser.getText().toString().trim();
            loginPwd = etPwd.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            //交易登录验证
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Both the typed text and rawAccount go to StringUtils.replaceIfMasked. The account is derived
            // before the password check so loginAccount is set even when the tap stops at a later
            // check.
            loginAccount = StringUtils.replaceIfMasked(account, rawAccount);
            if (TextUtils.isEmpty(loginPwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            // checkInputAuthCode returns true without checking when the safe type is not the image
            // captcha.
            if (checkInputAuthCode()) {//验证登录时验证码
                // 检查是否同意隐私协议
                if (!isPrivacyChecked(R.id.cb_agree)) {
                    return;
                }
                // Without the permission only a tip dialog is shown and no connection starts.
                // onRequestPermissionsResult connects for request 122 whether the permission was
                // granted or denied.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTradeServers(addressList);
                }
            }
        } else if (id == R.id.layout_logingp_on) {
            // A new popup is created on every tap. The callback shows the chosen minutes, saves
            // them under "ProgressTimeGP_progress" and sets app.ProgressTimeGP, which initData
            // reads back.
            loginPopupWindow = new LoginPopupWindow(this, 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);// 动画效果
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(layoutLoginOn, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String input) {
                        tvLoginMinute.setText(input + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", input);
                        app.ProgressTimeGP = input;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            setCancelResult();
            finish();
        } else if (id == R.id.iv_yyb2) {
            spinnerYyb.performClick();//模拟单击响应
        } else if (id == R.id.iv_user) {// 进入账户管理界面
            Intent intent = new Intent(LianXunLoginForGPActivity.this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {// 账户类型
            // With zero or one account type there is nothing to choose, so the dialog is not
            // opened; loadTradeConfig also hides this icon in that case.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {// 安全认证方式
            // Same rule as for account types: the picker opens only when more than one safe type
            // was configured.
            if (safeTypes.size() <= 1) return;
            showAuthTypeDialog(safeTypes);
        } else if (id == R.id.tv_clear) {
            etUser.setText("");
        }
    }

    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the account field has text.
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the rl_account row opens the broker chooser. The choice comes back as a
            // BrokersEvent handled by onEvent.
            if (view.getId() == R.id.rl_account) {
                //跳转到选券商
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is added only when the app config forbids screens while a password is shown;
        // it blocks screenshots and screen recording of this window.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Saves the account, rewrites the saved-account slots, then acts on fromWhere. Codes 2 and 9
     * return RESULT_OK, 10 returns 988, 5 opens the lock screen, 14 opens trading at index 1, and
     * 3 finishes. Unlisted codes only save and finish.
     */
    private void onLoginFinished() {
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", loginAccount);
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
            // For fromWhere 18 the stock login must belong to the same holder NAME as the other
            // logged-in account. On a mismatch it logs out the stock side and returns without
            // saving the time or finishing, so the user stays on this screen.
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
     * loginType "1" forces a command-password change first. isGpLogin then becomes true only when
     * the arg1 25 reply arrives; otherwise the login completes at once.
     */
    private void proceedToLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPasswordDialog();
        } else {
            app.isGpLogin = true;
            onLoginFinished();
        }
    }

    private void loadTradeConfig() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();

        // Both settings are '|'-separated lists of comma-separated entries. For account types the
        // label comes from position 1 and the code from position 2; safe types take their code
        // from position 3.
        String string_str = tradeCfg.ReadString("login", "账号类型", "");
        String auth_str = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // An empty setting still splits into one empty element, so length 1 (or none) hides the
        // type icon. For example, "a,1|b,7" gives two options and keeps it visible.
        String[] string_arr = string_str.split("\\|");
        if (string_arr.length <= 1) findViewById(R.id.iv_accType).setVisibility(View.GONE);
        accountTypes.clear();
        if (string_arr.length > 0) {
            for (int i = 0; i < string_arr.length; i++) {
                final KeyValue kv = new KeyValue();
                kv.label = STD.getValue(string_arr[i], 1, ',');
                kv.code = STD.getValueInt(string_arr[i], 2, ',');
                STD.getValueInt(string_arr[i], 3, ',');
                accountTypes.put(i, kv); //保存账号类型
            }
        }

        // The type saved by showAccountTypeDialog wins. Otherwise the first configured code is
        // used, and code 7 switches the label to the customer-number wording.
        int valledTypeID = app.spUtils.getInt("account_type_gp", -1);

        if (valledTypeID == -1) valledTypeID = accountTypes.get(0).code;
        if (valledTypeID == 7) {
            tvType.setText("账户类型(客户号)");
        } else {
            tvType.setText("账户类型(资金账号)");
        }

        accountType = valledTypeID;

        String[] auth_arr = auth_str.split("\\|");
        safeTypes.clear();
        if (string_arr.length > 0) {
            for (int i = 0; i < auth_arr.length; i++) {
                final KeyValue kv = new KeyValue();
                kv.label = STD.getValue(auth_arr[i], 1, ',');
                kv.code = STD.getValueInt(auth_arr[i], 3, ',');
                STD.getValueInt(auth_arr[i], 2, ',');
                safeTypes.put(i, kv);      // 保存安全认证方式
            }
        }
        // Runs after safeTypes is rebuilt because it reads the option list. setupYybSpinner then
        // follows, since it reads the same tradeCfg.
        updateAuthCodeView();

        // 初始化营业部
        setupYybSpinner();
    }

    /**
     * One option parsed from the trade config: the text shown in the choice dialogs and the code
     * stored in preferences and sent at login.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * 判断是不是本地账号信息,如果是，移除
     */
    private void removeSavedAccount() {
        // Scans slots GP_Account0..COUNTGP and clears the first slot whose name equals
        // loginAccount, then appends the account at a new slot. Example: with COUNTGP 2 and a
        // match in slot 1, slot 1 is cleared, the record goes to slot 3, and 3 is stored as the
        // count.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account xaccount = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (xaccount != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, loginAccount)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccountRecord();//保存账户信息
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);//存储账号数量
    }

    private void updateAuthCodeView() {
        // Nothing changes when no safe types were configured, and safeType keeps its previous
        // value.
        if (safeTypes.size() <= 0) return;
        int valledAuth = app.spUtils.getInt("auth_code_gp", -1);
        if (valledAuth == -1) valledAuth = safeTypes.get(0).code;
        // With a single option its own code decides the layout. Code 0 means the numeric image
        // captcha with no chooser button; any other code shows a masked numeric field and the
        // button labelled with that option.
        if (safeTypes.size() == 1) {
            if (safeTypes.get(0).code == 0) {
                etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                btnCheck.setVisibility(View.GONE);
                ivAuthCode.setVisibility(View.VISIBLE);
                etAuthCode.setHint("请输入验证码");
            } else {
                ivAuthCode.setVisibility(View.GONE);
                btnCheck.setVisibility(View.VISIBLE);
                etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);//密码类型
                etAuthCode.setHint("请口令验证码");
                etAuthCode.setText("");
                btnCheck.setText(safeTypes.get(0).label);
            }
        } else {
            // With several options the button shows the label whose code matches the saved or
            // first code; the same code then chooses between captcha and password input.
            for (int i = 0; i < safeTypes.size(); i++) {
                if (safeTypes.get(i).code == valledAuth) {
                    btnCheck.setText(safeTypes.get(i).label);
                    break;
                }
            }
            if (valledAuth == 0) {
                etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                ivAuthCode.setVisibility(View.VISIBLE);
                btnCheck.setVisibility(View.VISIBLE);
                etAuthCode.setHint("请输入验证码");
            } else {
                ivAuthCode.setVisibility(View.GONE);
                btnCheck.setVisibility(View.VISIBLE);
                etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);//密码类型
                etAuthCode.setHint("请输入口令验证码");
                etAuthCode.setText("");
            }
        }
        safeType = valledAuth;
    }

    private void initBrokerState() {

        // Broker state is restored only when the ini reads qsdm 0. A saved non-zero broker code
        // rebuilds app.mBrokersInfo; otherwise the broker row asks the user to choose.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokerInfo(app.mBrokersInfo); // 更新券商显示信息
            } else {
                tvBrokerName.setText("请选择券商");
            }

            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker chooser stays disabled only when a broker is set and a trade login is
            // already active.
            if (app.mBrokersInfo != null) {
                if (!app.isTradeLogin)
                    findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            } else findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private void saveBusinessCode() {//保存对应的营业部信息
        // yybPosition is the row the spinner last drew as selected. It is saved only when the
        // config requires a yyb, and setupYybSpinner reads it back as the initial selection.
        if (needYyb == 1) {
            app.spUtils.putInt("Busines_Code", yybPosition);
        }
    }

    /**
     * 记录该用户信息,如果有的话
     */
    private void saveAccountRecord() {
        // The count is incremented before use, so the record always lands in a fresh slot. The
        // account name is stored with one Shares entry per holder account in gdzhList.
        app.COUNTGP++;
        String xaccName = loginAccount;


        Account xaccount = new Account();
        xaccount.accName = xaccName;

        for (AccountInfo.StockHolderInfo holder : app.gpAccountInfo.gdzhList) {
            String gdzh = holder.gdzh;
            String xshaName = gdzh;
            Shares xshares = new Shares();
            xshares.shaName = xshaName;
            xaccount.lst.add(xshares);
        }

        AccountTool.saveUser(xaccount, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    /**
     * 保存时间戳
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {

        // Stored as "yyyy-MM-dd HH:mm:ss" in local time under "login_time_gp".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String format2 = df.format(new Date());// 这就是当前时间
        L.e("当前时间：" + format2);
        app.spUtils.putString("login_time_gp", "" + format2);
    }

    // 显示或隐藏营业部
    private void setupYybSpinner() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        // Only the exact value "yes" enables the yyb row; a missing key reads "no".
        String yybRequired = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(yybRequired, "yes")) {
            needYyb = 1; //如果ini 文件配置需要营业部
        } else {
            needYyb = -1;
        }

        if (needYyb == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            tradeZtIni = app.getTradZtMIniFile();
            // Reads DepAccount entries named dep1..depN. Each non-empty one becomes "value,code"
            // from comma positions 1 and 3; empty entries leave a null slot, which getView shows
            // as a blank row.
            int countdep = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybItems = new String[countdep];
            String key, value = "", info;
            int code;

            for (int i = 0; i < countdep; i++) {
                key = "dep" + (i + 1);
                info = tradeZtIni.ReadString("trade_zhongtai", key, "");
                if (info.length() > 0) {
                    value = STD.getValue(info, 1, ',');
                    code = STD.getValueInt(info, 3, ',');
                    yybItems[i] = value + "," + code;
                }
            }
            yybAdapter = new myAdapter();
            spinnerYyb.setAdapter(yybAdapter);
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            rlYybCode.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the index saved by saveBusinessCode under "Busines_Code", used as the spinner's
     * starting selection.
     */
    private int getBusinessCode() {
        String code = "";
        code += app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(code)) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    /**
     * Static, so the array is shared by every instance of this activity until setupYybSpinner
     * builds a new one.
     */
    private static String[] yybItems = null;

    private class myAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            // The spinner shows no rows until setupYybSpinner has filled yybItems.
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
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Views are reused through the ViewHolder tag, so inflation happens only for new rows.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the spinner's selected row sets currentYyb, yybPosition and app.yybCode. Items use
            // the "name,code" form built in setupYybSpinner.
            String[] account = (yybItems[position] == null ? "" : yybItems[position]).split(",");
            if (position == spinnerYyb.getSelectedItemPosition() && yybItems[position] != null) {
                currentYyb = yybItems[position];
                yybPosition = position;
                app.yybCode = account[1];
            }
            String yyb_name = account[0];
            holder.text.setText(yyb_name + "");
            return convertView;
        }

        public final class ViewHolder
        {
            public TextView text;
        }
    }

    /**
     * Last "name,code" item the spinner drew as selected.
     */
    private String currentYyb = "";// 营业部代码默认值

    /**
     * Reads the three fields from the dialog view and stops at the first empty one or at a
     * mismatch. commandPwd is set before the request so the arg1 25 reply can store the new value.
     */
    private void modfiyPwd(final View view) {//修改口令
        EditText etOldPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String oldPwd = etOldPwd.getText().toString().trim();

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
        commandPwd = newPwd;//保存新密码 用于本地账号密码更新

        sendModifyPassword(oldPwd, newPwd, 4);
    }

    /**
     * The change request carries the account and the current login password from the shared
     * account info next to the old and new values. Type 4 is what modfiyPwd passes. Nothing is
     * sent when the trade net is null.
     */
    private void sendModifyPassword(String oldPwd, String newPwd, int xpwdType) {
        ModfiyPwdBean data = new ModfiyPwdBean();
        data.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        data.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        data.pwd = oldPwd;
        data.newPwd = newPwd;
        data.pwdType = xpwdType;

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(data);
            }
        }
    }

    private void setCancelResult() {
        // Only fromWhere 2 gets an explicit cancel result on back.
        if (fromWhere == 2) {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * 连接服务器
     *
     * @param addrList 服务器地址
     */
    private void connectTradeServers(List<String> addrList) {
        // Clears the server-picking flag so later failures can show the error dialog again. A null
        // trade net after init means the address list gave no usable connection, and the attempt
        // ends with a toast.
        isSelectingServer = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addrList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A connected net starts the trade handshake with this fixed version tag; an unconnected
        // one is only released here. Replies in both cases come through mainHandler.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    // 处理风险信息,根据风险信息决定是否需要确认
    private void showRiskInfoDialog() {
        // An empty RiskInfo skips the dialog and goes straight to proceedToLogin. Otherwise the
        // dialog's button set comes from MutualInfo and its title from HaveCheckBox.
        String riskInfo = mobileApp.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            String mutualInfo = mobileApp.gpAccountInfo.mBasicInfo.MutualInfo;
            bundle.putString("dialog_title", mobileApp.gpAccountInfo.mBasicInfo.HaveCheckBox);
            bundle.putString("dialog_button", mutualInfo);
            L.d(TAG, "mutualInfoClick: mutualInfo = " + mutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem protical) {
                    refreshAuthCode();
                    dialog.dismiss();
                    // The chosen button's value decides the path: 1 or 2 continue the login, 3 or
                    // 4 open the risk assessment, 5 shows the risk letter. Any other value just
                    // closes the dialog without continuing.
                    if ("1".equals(protical.value) || "2".equals(protical.value)) {
                        proceedToLogin();
                    } else if ("3".equals(protical.value) || "4".equals(protical.value)) {//跳转到风险测评 请求问题
                        String qqBIniURL = mobileApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqBIniURL)) {
                            // A URL starting with "http" opens in a browser via ACTION_VIEW. Any
                            // other value is treated as a comma list and the risk check screen
                            // opens instead.
                            if (qqBIniURL.toLowerCase().startsWith("http") || qqBIniURL.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(qqBIniURL);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                try {
                                    // Takes the first character of the second comma field. For
                                    // example "x,2a" gives "2"; a value with no second field or an
                                    // empty one throws, and the default "1" is used.
                                    protocolIndex = qqBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                } catch (Exception e) {
                                    protocolIndex = "1";
                                }

                                try {
                                    Intent intent = new Intent(LianXunLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 1);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("5".equals(protical.value)) { //风险披露
                        showRiskLetterDialog(protical.value);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedToLogin();
        }
    }

    private void showRiskLetterDialog(final String mutualValue) { //处理风险披露
        Bundle bundle = new Bundle();
        // The letter is the two content fields joined. If both are empty, login continues with no
        // confirmation.
        String content = mobileApp.gpAccountInfo.mBasicInfo.LetterContentOne + mobileApp.gpAccountInfo.mBasicInfo.LetterContentTwo;

        if (TextUtils.isEmpty(content)) {
            proceedToLogin();
        } else {
            bundle.putString("dialog_title", getString(R.string.lianxun_txt_confirm_title));
            bundle.putString("dialog_content", content);
            bundle.putString("dialog_button", "5,确认|");
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem protical) {
                    // On confirm, a mark request with mutual value "y", the RiskMark without CR/LF
                    // and elecSign "1" is sent, followed by the mutual value. If RiskMark is null
                    // the replace throws, the error is logged and neither request is sent, but
                    // login still proceeds.
                    try {
                        MarkBean markBean = new MarkBean();
                        markBean.mutualValue = "y";
                        markBean.riskMark = mobileApp.gpAccountInfo.mBasicInfo.RiskMark.replace("\r", "").replace("\n", "");

                        markBean.elecSign = "1";
                        markBean.account = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
                        markBean.password = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
                        sendMarkBean(markBean);

                        sendRiskMutualValue(mutualValue);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                    refreshAuthCode();
                    proceedToLogin();
                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Reports the chosen mutual value with the account and login password; skipped when the trade
     * net is null.
     */
    private void sendRiskMutualValue(String mutualValue) { //风险信息
        SdxInfo sdx = new SdxInfo();
        sdx.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdx.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdx.mutualValue = mutualValue;

        if (mobileApp != null) {
            if (mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.querySdx(sdx);
            }
        }
    }

    /**
     * Called after the question list is built; its reply arrives as arg1 37 carrying answer
     * records for protical_index.
     */
    private void requestRiskQuestions(String protical_index) {
        SdxInfo sdx = new SdxInfo();
        sdx.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdx.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdx.ProtocalIndex = protical_index;

        if (mobileApp != null) {
            if (mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.querySdxOther(sdx);
            }
        }
    }

    /**
     * Called once answers are attached; the paper reply with arg1 39 then launches
     * RiskCheckActivity.
     */
    private void submitRiskAnswers(String protical_index) {
        SdxInfo sdx = new SdxInfo();
        sdx.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdx.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdx.ProtocalIndex = protical_index;

        if (mobileApp != null) {
            if (mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.querySdxDetail(sdx);
            }
        }
    }


    private void showErrorDialog(String msg) {
        // No error dialog is shown while the server list is open. An existing dialog is closed and
        // replaced so only one is visible, and its OK button opens the server list.
        if (isSelectingServer) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showServerAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    private DialogUtils errorDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 122 is handled. Granted permission fills the device IDs from NetUtils;
        // denial sends fixed placeholder strings and empty values. Both cases still connect.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//获取到手机权限
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTradeServers(addressList);
            } else {//没有获取到手机权限
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTradeServers(addressList);
            }
        }
    }

    /**
     * Runs on the main thread when the broker chooser posts a BrokersEvent. A null broker is
     * ignored; otherwise the display is updated and the broker code and name are saved for
     * initBrokerState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBrokerInfo(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * 安全方式
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> options) {
        int currentItem = 0;      //当前选中项
        final String[] items = new String[options.size()];

        // Preselects the option whose code equals the current safeType, defaulting to the first.
        for (int i = 0; i < options.size(); ++i) {
            if (options.get(i).code == safeType) currentItem = i;
            items[i] = options.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, currentItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(final String item, int which) {
                // The choice is saved under "auth_code_gp", which updateAuthCodeView reads on the
                // next load. Code 0 restores the captcha image and draws a new one; other codes
                // clear the field for a password.
                app.spUtils.putInt("auth_code_gp", options.get(which).code);
                safeType = options.get(which).code;
                if (options.get(which).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode(); //更新显示
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);//密码类型
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(item);
            }
        });
        dialog.show();
    }

    private boolean checkInputAuthCode() {
        // Only safe type 0 with needAuthCode 1 is checked. The typed text must equal authCodeText
        // exactly, and a wrong entry gets a new captcha.
        if (safeType != 0) return true;
        String inputCyzfm = etAuthCode.getText().toString().trim();

        if (needAuthCode == 1) {
            if (inputCyzfm.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            if (!authCodeText.equals(inputCyzfm)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // 生成验证码
        authCodeText = authCodeMaker.genAuthCode(4);
        // Draws a new four-character code and shows it as the image. In debug builds with safeType
        // 0 the answer is prefilled; in release builds the field is cleared.
        ivAuthCode.setBackgroundDrawable(authCodeMaker.createAuthCode(authCodeText));
        authCodeMaker.createAuthCode(authCodeText).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                etAuthCode.setText(authCodeText);
        } else etAuthCode.setText("");
    }

    /**
     * 当前账户类型
     *
     * @param options 账户类型
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> options) {
        // Mirrors showAuthTypeDialog for account types: preselects the current code, saves the
        // choice under "account_type_gp", and code 7 switches the label.
        int currentItem = 0;      //当前选中项
        final String[] items = new String[options.size()];

        for (int i = 0; i < options.size(); ++i) {
            if (options.get(i).code == accountType) currentItem = i;
            items[i] = options.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, currentItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(final String item, int which) {
                app.spUtils.putInt("account_type_gp", options.get(which).code);
                accountType = options.get(which).code;
                if (options.get(which).code == 7) {
                    tvType.setText("账户类型(客户号)");
                } else {
                    tvType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }


    /**
     * 查询设备真实公网ip
     */
    private void loginWithServerIp(final String account, final String tradePwd, final int type) {
        // Looks up the public IP first. If that fails the device's local address is used, so the
        // login is always attempted.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, tradePwd, type, ip);
            }
        });
    }

    /**
     * Assembles the login from the account, password, device IDs gathered in onClick or
     * onRequestPermissionsResult, yyb code set by the adapter, and config file version. Only safe
     * type 4 sends the typed auth field; other types send an empty safe password.
     */
    private void sendLoginRequest(String account, String tradePwd, int type, String ip) {
        TradeLoginBean data = new TradeLoginBean();
        data.type = type;
        data.att = 0;
        data.market = 0;
        data.account = account;
        data.tradePwd = tradePwd;
        data.phone = app.spUtils.getString("phone");
        data.ip = ip;
        data.mac = NetUtils.getLocalMacAddress(this);
        data.imei = app.IMEI;
        data.imsi = app.IMSI;
        data.iccid = app.ICCID;
        data.lineNumber = app.LINENUMBER;
        //返回版本号
        data.version = app.ql_version;
        data.code_yyb = app.yybCode;//营业部定制
        data.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        if (safeType == 4) {
            data.safeType = safeType;
            data.safePwd = etAuthCode.getText().toString().trim();
        } else {
            data.safeType = safeType;
            data.safePwd = "";
        }
        data.fileVersion = app.fileVersion;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(data);
            }
        }
    }

    /**
     * Counts non-overlapping matches by searching again one char past each hit. For "a|b|c" and
     * "|": hits at 1 and 3, then -1, so it returns 2. An empty target never reaches -1.
     */
    private int countOccurrences(String text, String target) {
        int count = 0, index = -2;
        while (index != -1) {
            if (index == -2) index = -1;
            index = text.indexOf(target, index + 1);
            if (index != -1) count++;
        }
        return count;
    }

    private void applyBrokerInfo(BrokersInfo brokersInfo) {
        tvBrokerName.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        // The icon resource is looked up by name from the broker code; a missing resource gives id
        // 0, and the default login icon is used.
        String imgName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        Set<String> serveraddrSet = new HashSet<>();

        // Saved server entries are scanned as addr1..addrN, with N the number of '|' characters,
        // stopping at the first empty one. Entries naming the broker and not marked 期权 contribute
        // the text before their first '|'.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            int addcount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addcount; i++) {
                String serveraddress = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serveraddress)) break;
                if (serveraddress.contains(brokersInfo.qsName) && !serveraddress.contains("期权")) {
                    L.i(TAG, "serveraddr:" + serveraddress);
                    String address = serveraddress.split("\\|")[0];
                    serveraddrSet.add(address);
                }
            }
        }

        // The bundled brokers.cfg asset is scanned the same way. The HashSet merges duplicates
        // from both sources, so the final list order is not kept.
        MIniFile cfg = new MIniFile();
        cfg.setData(cfg.getFromAssets(context, "brokers.cfg"));

        String addrList = cfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addcount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addcount; i++) {
            String serveraddress = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(serveraddress)) break;
            if (serveraddress.contains(brokersInfo.qsName) && !serveraddress.contains("期权")) {
                L.i(TAG, "localaddr:" + serveraddress);
                String address = serveraddress.split("\\|")[0];
                serveraddrSet.add(address);
            }
        }
        List<String> addrList_final = new ArrayList<>(serveraddrSet);
        for (String address : addrList_final) {
            L.i(TAG, "Final addr--->" + address);
        }

        // The merged list replaces "addr_trade_gp" and addressList is rebuilt from it, so the next
        // login connects to this broker's servers.
        app.spUtils.putArray(addrList_final, "addr_trade_gp");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:" + "trade_server" + brokersInfo.qsdm + ".ini");
        // The trade config is reloaded for the new broker, then the account types, safe types and
        // yyb list are rebuilt from it.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    // 显示所有交易服务器列表
    private void showServerAddressDialog() {
        // Returns without a dialog when no addresses are saved. Each title is field 2 of the '|'
        // entry, and the address matching the current connection is preselected and marked.
        final List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        List<String> items = new ArrayList<>();
        int select = 0;
        String serAddress = app.mConnectAddress.gpAddress;

        if (addrList == null || addrList.size() < 1) {
            return;
        }
        int serveraddressindex = 0;
        for (String address : addrList) {
            String title = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, serAddress)) {
                select = serveraddressindex;
                title += " (当前连接服务器)";
            }
            items.add(title);
            serveraddressindex++;
        }
        isSelectingServer = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(items, select, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                // The chosen address is passed alone, so only that server is tried; the flag is
                // then cleared, allowing later errors to show.
                List<String> newList = new ArrayList<>();
                newList.add(addrList.get(position));
                L.i("address=="+"选择"+"==>" + newList.get(0));
                connectTradeServers(newList);
                isSelectingServer = false;
            }
        });
        dialog.show();
    }

    //修改口令
    private void showModifyPasswordDialog() {
        // Confirming the dialog only validates and sends; whether the change succeeded arrives
        // later as the arg1 25 reply.
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Unlike the other senders this does not check mTradegpNet for null before setting the
     * handler.
     */
    private void sendMarkBean(MarkBean bean) {
        mobileApp.mTradegpNet.setHandler(mainHandler);
        TradeNetProcess.sendMarkRequest(mobileApp.mTradegpNet, bean);
    }
}
