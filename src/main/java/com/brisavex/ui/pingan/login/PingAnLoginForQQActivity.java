/*
 * Runs the options trading login screen and wires its result back into app-wide session state.
 * Startup fills the form: the chosen broker builds the list of trade server addresses, the trade
 * config supplies the account types and security modes, and the last used account is shown masked.
 * Tapping login validates the form, captures device identifiers and opens a connection through
 * app.initQqTradeNet. Replies are then handled in onReceiveMessage by message code: a handshake
 * triggers an IP lookup and the encrypted login request, success either forces a token change or
 * saves the account and navigates on. Fields such as account, tradePassword, safeType and
 * accountType carry values between these steps.
 */
package com.brisavex.ui.pingan.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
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
import com.sellalia.utils.TradeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every control registered in initListener and loadBrokerInfo;
 * one onClick dispatches on the view id.
 */
public class PingAnLoginForQQActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = PingAnLoginForQQActivity.class.getSimpleName();
    private TextView titleText;
    private TextView backText;
    //交易账户
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginQqLayout;
    private TextView minuteText;
    private LoginPopupWindow loginPopup;
    private String account;
    private String tradePassword;
    private ImageView userIcon;
    private String zjzhAccount;
    /**
     * Read once in initView. It gates both the captcha layout in initData and the captcha
     * comparison in checkAuthCode.
     */
    private int authCodeMode = -1;// 验证码开关, 1 显示验证码
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    /**
     * Latest generated captcha text. Only refreshAuthCode sets it, so checkAuthCode relies on
     * initData having called refreshAuthCode whenever authCodeMode is 1.
     */
    private String authCode;
    private AuthCode authCodeGenerator = new AuthCode();
    private Button authCheckButton;
    /**
     * Both arrays are keyed by position 0..n-1 in config order. Each entry's code is the value
     * persisted to preferences and sent to the server.
     */
    private SparseArray<KeyValue> accountTypeOptions = new SparseArray<>();
    private SparseArray<KeyValue> authModeOptions = new SparseArray<>();
    /**
     * Code of the selected account type. Code 7 switches the label to customer number, anything
     * else shows fund account. It is passed as the login type.
     */
    private int accountType;
    /**
     * Code of the selected security mode (0 captcha, 4 numeric token). updateAuthModeView and
     * showAuthModeDialog set it, and it is copied into the login bean and into BasicInfo on
     * success.
     */
    private int safeType;
    private MIniFile tradeConfig = null;
    public Gson gson = new Gson();
    public SPUtils spUtils;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private TextView clearButton;
    /**
     * Taken from the "from_which_page" extra, -1 when absent. It selects what navigateAfterLogin
     * and cancelResult do.
     */
    private int fromPage = -1;
    /**
     * Filled from authCodeEdit at handshake time and overwritten by modfiyPwd with the new token
     * before the change request is sent.
     */
    private String commandPassword; // 认证口令
    /**
     * Shows the clear button only while the account field has text, including text set
     * programmatically by initData and onActivityResult.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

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

    @Override
    protected void initView() {
        Intent intent = getIntent();
        try {
            // The -1 default means no navigation branch matches, so a plain launch only saves the
            // account and finishes after login.
            fromPage = intent.getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // iniFile comes from the base class. A missing key yields 0, which hides the captcha.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) findViewById(R.id.tv_title);
        backText = (TextView) findViewById(R.id.tv_back);

        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);

        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);
        // COUNTQQ is the highest saved-account slot index used so far. replaceSavedAccount scans
        // up to it and saveAccountInfo appends after it.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authCheckButton = (Button)findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountTextWatcher);
        ListenerUtil.setCheckPrivacyView(this,null,R.id.tv_check_privacy);
        showTradeEnvironment(R.id.rl_environment, R.id.tv_environment);
        // The privacy checkbox exists only on supported builds. onClick still calls
        // isPrivacyChecked for it before logging in.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The password field's touch handling is delegated to keyBoardDialog from the base class.
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initParams() {

    }

    /**
     * 交易成功后跳转页面
     */
    private void navigateAfterLogin() {
        //切换账号登录后，改变默认选择的交易账号信息
        app.spUtils.putString("account_qq", account);
        // Persists the logged-in account into the saved-account slots before navigation, so the
        // account manager sees it immediately.
        replaceSavedAccount();
        // Codes 2 and 9 return RESULT_OK, 12 returns 986 and 15 returns 985. Codes 19 and 10 reuse
        // the incoming intent so its extras reach the next screen. Unlisted codes only save the
        // account, and the caller finishes this activity afterwards in every case.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent tradeIntent = new Intent(this, TradeActivity.class);
            tradeIntent.putExtra("trade_index", 0);
            startActivity(tradeIntent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            Intent intent = getIntent();
            intent.setClass(PingAnLoginForQQActivity.this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(PingAnLoginForQQActivity.this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only callers that launched with 2 or 9 get an explicit RESULT_CANCELED. For the others the
     * result is left as it was.
     */
    private void cancelResult() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }
    /**
     * Returns true unless the mode is captcha (safeType 0) and the captcha switch is on
     * (authCodeMode 1). For example, safeType 4 passes even with the captcha shown, because the
     * token is checked by the server instead.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {  //安全方式, 0：验证码 4：数字口令
            return true;
        } else {
            String inputAuthCode = authCodeEdit.getText().toString().trim();
            if (authCodeMode != 1) {
                return true;
            } else { //authCodeMode=1表示需要输入验证码
                if (inputAuthCode.length() < 1) {
                    showErrorMessage("请输入验证码!");
                    return false;
                }
                // Exact, case-sensitive match after trimming. A wrong entry regenerates the code,
                // so the user must type the new one.
                if (!authCode.equals(inputAuthCode)) {
                    showErrorMessage("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * 加载交易服务器配置项
     */
    private void loadLoginConfig(){
        // tradeConfig is fetched lazily, but applyBrokerInfo replaces it right before calling
        // here, so a broker change reloads the options.
        if (tradeConfig == null){
            tradeConfig = app.getTradeCfg();
        }
        // Each value is a "|"-separated list of entries whose fields are comma-separated. For
        // account types, position 1 is the label and 2 the code. For security modes, position 1 is
        // the label and 3 the code.
        String accountTypeValues = tradeConfig.ReadString("login", "帐号类型", "");
        String authModeValues = tradeConfig.ReadString("login", "安全方式", "");
        //版本号
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");

        L.i(TAG,"帐号类型:"+accountTypeValues);
        L.i(TAG,"安全方式:"+authModeValues);

        String[] accountTypeArray = accountTypeValues.split("\\|");
        // With one entry or none there is nothing to choose, so the selector icon is hidden.
        // Splitting an empty string still yields one element.
        if(accountTypeArray.length <= 1){
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        authModeOptions.clear();
        accountTypeOptions.clear();
        if (accountTypeArray.length > 0) {
            for (int i = 0; i < accountTypeArray.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accountTypeArray[i], 1, ',');
                keyValue.code = STD.getValueInt(accountTypeArray[i], 2, ',');
                STD.getValueInt(accountTypeArray[i], 3, ',');
                accountTypeOptions.put(i, keyValue);
            }
        }
        // A saved choice wins. -1 means nothing saved, so the first configured type becomes the
        // default.
        int accountTypeInt = app.spUtils.getInt("account_type_qq", -1);
        if(accountTypeInt == -1){
            accountTypeInt = accountTypeOptions.get(0).code;
        }
        if(accountTypeInt == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else{
            accountTypeText.setText("账户类型(资金帐号)");
        }
        accountType = accountTypeInt;
        // Security modes are rebuilt from scratch each time, so stale options from a previous
        // broker do not survive.
        String[] authModeArray = authModeValues.split("\\|");
        if (accountTypeArray.length > 0) {
            for (int i = 0; i < authModeArray.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authModeArray[i], 1, ',');
                keyValue.code = STD.getValueInt(authModeArray[i], 3, ',');
                STD.getValueInt(authModeArray[i], 2, ',');
                authModeOptions.put(i, keyValue);
            }
        }
        // Must run after authModeOptions is filled, because it picks safeType from these entries.
        updateAuthModeView();
    }

    /**
     * Removes any earlier slot holding the same account name so the account is not listed twice,
     * then appends it as a new slot.
     */
    private void replaceSavedAccount() {
        // Scans slots "QQ_Account0" through "QQ_Account" + COUNTQQ inclusive. For example, with
        // COUNTQQ = 2 it checks 0, 1 and 2, and saveAccountInfo then writes slot 3.
        for (int i = 0; i < app.COUNTQQ+1; i++) {
            String name = "QQ_Account"+i;
            Account stockAccount = AccountTool.getUser(gson, spUtils, name);
            if(stockAccount!=null) {
                if(TextUtils.equals(stockAccount.accName,account)) {
                    AccountTool.clearUser(spUtils, name);
                    break;
                }
            }
        }
        // saveAccountInfo increments COUNTQQ, so the counter is persisted only after that. Cleared
        // slots are left empty, and the counter only grows.
        saveAccountInfo();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 安全方式显示
     */
    private void updateAuthModeView() {
        // With no configured modes nothing changes and safeType keeps its previous value.
        // Otherwise the saved "auth_code_qq" code, or the first option, decides the input type,
        // hint and which of the image or mode button is visible.
        int authModeCode = -1;
        if (authModeOptions.size() > 0) {
            authModeCode = app.spUtils.getInt("auth_code_qq", -1);
            if (authModeCode == -1) {
                authModeCode = authModeOptions.get(0).code;
            }
            // A single mode cannot be switched, so captcha mode hides the mode button. Token mode
            // keeps it visible only as a label showing that mode's name.
            if (authModeOptions.size() == 1) {
                if(authModeOptions.get(0).code == 0) {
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
                    authCheckButton.setText(authModeOptions.get(0).label);
                }
            } else {
                // The label is taken from the option whose code matches. If the saved code is not
                // among the options, the button keeps its previous text while safeType still takes
                // the saved code.
                for (int i = 0; i < authModeOptions.size(); i++) {
                    if (authModeOptions.get(i).code == authModeCode) {
                        authCheckButton.setText(authModeOptions.get(i).label);
                        break;
                    }
                }
                if (authModeCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // safeType is committed last, after the views reflect it.
            safeType = authModeCode;
        }
    }

    /**
     * Generates a new four-character code and draws it as the captcha background. Every failed
     * login path calls this too, so a code cannot be reused.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds prefill the code only in captcha mode. Release builds always clear the
        // field, which also clears a typed token.
        if (QlMobileApp.getInstance().getIsDebug()) { //测试环境显示验证码
            if(safeType == 0)
            {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // Timestamp uses the device's default time zone in "yyyy-MM-dd HH:mm:ss" form and is
        // stored under "login_time_qq".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = sdf.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_qq", "" + str);
    }

    /**
     * 重新选择券商
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Delivered on the main thread. A missing broker is ignored, so the current broker and
        // address list stay unchanged.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBrokerInfo(brokersInfo);

        // Persisting code and name lets loadBrokerInfo restore this broker on the next launch.
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * Runs only via navigateAfterLogin after a successful login, because it reads
     * app.qqAccountInfo.gdzhList, which must be non-null.
     */
    private void saveAccountInfo(){
        // Incrementing first makes the new slot index COUNTQQ + 1 relative to the scan in
        // replaceSavedAccount.
        app.COUNTQQ++;
        Account ac = new Account();
        ac.accName = account;
        ac.accPwd = tradePassword;
        // 股东账号列表
        List<AccountInfo.StockHolderInfo> list = app.qqAccountInfo.gdzhList;
        String gdzh; // 获取股东账号
        // Each shareholder account becomes a Shares entry named by its gdzh, stored alongside the
        // account name and trade password.
        for (AccountInfo.StockHolderInfo stockHolderInfo : list) {
            gdzh = stockHolderInfo.gdzh;
            Shares share = new Shares();
            share.shaName = gdzh;
            ac.lst.add(share);
        }
        AccountTool.saveUser(ac, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 弹出服务器地址窗口
     */
    private boolean addressDialogShowing;
    /**
     * addressDialogShowing is true while the server chooser is open. It suppresses
     * showConnectFailDialog and is cleared by loginTrade and on selection. Without stored
     * addresses the chooser is not shown at all.
     */
    private void showTradeAddressDialog(){
        // Stored entries are "|"-separated and position 2 is shown. The entry equal to the current
        // connection address is marked and preselected, otherwise the first row is.
        List<String> connectList = app.spUtils.getArray("addr_trade_qq");
        String currenAddr = app.mConnectAddress.qqAddress;
        if(connectList == null || connectList.size() < 1){
            return;
        }
        final List<String> list = connectList;
        List<String> displayList = new ArrayList<>();
        int chooseIndex = 0;
        int count = 0;
        for(String temp : list){
            String value = STD.getValue(temp,2,'|');
            if(TextUtils.equals(temp,currenAddr)){
                value = value + " (当前连接服务器)";
                chooseIndex = count;
            }
            displayList.add(value);
            count ++;
        }
        addressDialogShowing = true;
        SingleChoiceDialog mDialogChoice = new SingleChoiceDialog(PingAnLoginForQQActivity.this);
        mDialogChoice.setTitle("选择交易服务器");
        // Only the chosen address is persisted as the preferred server, and login is retried with
        // a one-element list.
        mDialogChoice.setData(displayList, chooseIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String showStr, int position) {
                List<String> selectList = new ArrayList<>();
                selectList.add(list.get(position));
                app.spUtils.putString("select_addr_trade_qq",selectList.get(0));
                loginTrade(selectList);
                addressDialogShowing = false;
            }
        });
        mDialogChoice.show();
    }

    /**
     * Shown when the login reply marks loginType "1". The confirm callback reads the three fields
     * from this inflated view.
     */
    private void showModifyPasswordDialog(){
       final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd,null);
       MultifunctionDialog dialog = new MultifunctionDialog(this);
       dialog.setMessageTitle("修改口令");
       dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
           @Override
           public void onChoice(String choiceValue, int pos) {
               modfiyPwd(view);
           }
       });
       dialog.show();
    }

    /**
     * Rejects empty fields and mismatched entries with a toast, leaving the dialog data untouched
     * so nothing is sent.
     */
    public void modfiyPwd(View v){
        EditText modifyPwdEdit = (EditText) v.findViewById(R.id.et_pwd);
        EditText newPwdEdit = (EditText) v.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = (EditText) v.findViewById(R.id.et_confirmPwd);
        String pwd = modifyPwdEdit.getText().toString().trim();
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
        // Comparison is exact after trimming, so trailing spaces typed by the user do not cause a
        // mismatch.
        if(!TextUtils.equals(newPwd,confirmPwd)){
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // 保存认证口令
        commandPassword = newPwd;
        // pwdType 4 is the same code the security mode uses for the numeric token. A successful
        // change comes back as handshake result 25.
        sendModifyPassword(pwd, newPwd, 4);
    }

    @Override
    protected void initData() {
        // loadBrokerInfo may rebuild the address list and trade config through applyBrokerInfo, so
        // it has to run before the login options are loaded.
        loadBrokerInfo();
        loadLoginConfig();
        titleText.setText(R.string.ql_option_trade_login);
        String zjzh = "";
        try {
            Intent intent = getIntent();
            // An intent extra wins. Otherwise the last saved "account_qq" is used, except for
            // fromPage 3, which starts blank. The field shows a masked form, and the real value
            // stays in zjzhAccount.
            zjzh = intent.getStringExtra("account_qq_zjzh");
            boolean isEmpty = TextUtils.isEmpty(zjzh);
            if (isEmpty){
                if(fromPage == 3){
                    zjzh = "";
                }else{
                    zjzh = app.spUtils.getString("account_qq");
                }
            }
            zjzhAccount = zjzh;
            accountEdit.setText(StringUtils.maskSensitive(zjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A saved session length wins and also updates app.ProgressTimeQQ. Otherwise the app's
        // current default is shown.
        String loginQQTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(loginQQTime)) {
            minuteText.setText(loginQQTime + "分钟");
            app.ProgressTimeQQ = loginQQTime;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // The captcha is generated only when the switch is on, which is what keeps authCode
        // non-null for checkAuthCode.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        List<String> connectList = app.spUtils.getArray("addr_trade_qq");
        String selectAddr = app.spUtils.getString("select_addr_trade_qq");
        // tradeAddressList is the list loginTrade receives from the login button and the
        // permission callback.
        tradeAddressList = filterFunctionIds(connectList, selectAddr);
    }

    /**
     * Filled by initData and applyBrokerInfo from the stored "addr_trade_qq" list and the saved
     * preferred server.
     */
    private List<String> tradeAddressList;
    /**
     * 登录
     * 登录结果查看handleMessage(Message msg)
     */
    private void loginTrade(List<String> selectList) {
        // Clearing the flag lets connection-failure dialogs appear again for this attempt.
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // Only opens the connection. The login request itself is sent later, when a handshake
        // message with arg1 0 arrives.
        app.initQqTradeNet(selectList);
        // A null connection means no usable address, so the progress dialog is closed and the
        // attempt ends here.
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // Routes connection replies to this activity so onReceiveMessage sees them.
        app.mTradeqqNet.setHandler(mainHandler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant, the identifiers are read and login continues with the current address list. On
        // denial the "ERR9402" markers stand in for them and no login starts.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                loginTrade(tradeAddressList);
            } else {
                // "ERR9402" marks an explicit refusal, unlike the "ERR9401" set in onClick when
                // permission has not been granted yet.
                app.IMEI = "ERR9402";  //拒绝授权
                app.IMSI = "ERR9402";
                app.ICCID = "ERR9402";
                app.LINENUMBER = "ERR9402";
                TradeUtil.showTipDialogPingAn(this);
            }
        }
    }

    /**
     * 服务器登录
     *
     * @param ip 客户端IP
     */
    private void sendLoginRequest(String account, String pwd, int type, String ip) {
        //登录参数
        L.i(TAG, "IMEI:" + app.IMEI);
        // Called from the IP lookup callbacks once the handshake succeeds. Device identifiers come
        // from the values captured in onClick or onRequestPermissionsResult.
        L.i("sendLoginConnect", "sendLoginConnect>>>User:" + account);

        // att 6 and market 0 are fixed for every login. The remaining fields come from the form,
        // preferences and device queries.
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        bean.att = 6;//连接券商 6
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");//手机号
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);//MAC地址
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.batteryPercentage = NetUtils.getBatteryPercentage(context);
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only token mode (4) sends the typed value. In captcha mode the code was already checked
        // locally, so safePwd is empty.
        if (safeType == 4){
            bean.safeType = safeType; //安全方式
            bean.safePwd = authCodeEdit.getText().toString().trim();
        }else{
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        // The full bean is stored as JSON under "qqlogin_info" even when there is no connection to
        // send it on.
        String scanBean = new Gson().toJson(bean);
        app.spUtils.putString("qqlogin_info",scanBean);
    }

    /**
     * 发送修改密码
     * @param oldPwd 原密码
     * @param newPwd 新密码
     * @param pwdType 密码类型
     */
    private void sendModifyPassword(String oldPwd, String newPwd, int pwdType) {
        // Account and trade password come from BasicInfo, which onReceiveMessage fills on the
        // login success that precedes this call.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;

        // Without a connection the request is silently dropped and no reply arrives.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Every failure branch closes the progress dialog and regenerates the captcha, except the
        // 102 connection-failure branch, which returns early.
        switch (msg.what) {
            case 204:
                dismissProgressDialog();
                // If the network is up, the failure is blamed on the server and the user is
                // offered the server chooser. Otherwise only a toast appears.
                if (NetUtils.isNetWorkConnected(context)){
                    showConnectFailDialog("连接交易服务器失败!");
                }else{
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }

                refreshAuthCode();
                break;
            case 102:
                dismissProgressDialog();
                Object object = msg.obj;
                // String errors are shown unless suppressErrorTip is set. A message mentioning
                // connection failure opens the server-choice dialog instead.
                if (object instanceof String && !suppressErrorTip) {
                    String error = (String) object;
                    if (error.contains("连接交易服务器失败")) {
                        showConnectFailDialog("连接交易服务器失败!");
                        return;
                    }
                    showErrorMessage(error);
                }
                refreshAuthCode();
                break;
            case 106:
                dismissProgressDialog();
                // The session is marked logged out. arg1 of 1 means a connection failure, and
                // other values show the carried text as a toast.
                app.isTradeLogin = false;
                // arg1 1 is treated as a connection failure and offers the server chooser.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showConnectFailDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100:  //握手消息
                int nResult = msg.arg1;
                // The password and token are re-read from the fields at handshake time. The
                // account uses the value resolved in onClick.
                if (nResult == 0) {  //发送加密登录
                    tradePassword = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim(); // 认证口令
                    loginWithQueriedIp(account,tradePassword,accountType);
                } else if (nResult == 1) {  //登录成功
                    dismissProgressDialog();
                    // Session details are stored on the shared BasicInfo so later trading screens
                    // and sendModifyPassword can reuse them.
                    AccountInfo.BasicInfo code = app.qqAccountInfo.mBasicInfo;
                    code.safeType = safeType;
                    code.accountType = accountType;
                    code.PassWord = tradePassword;//交易密码
                    code.CommandPassWord = commandPassword;//认证口令
                    // loginType "1" keeps the user here until the token is changed, and success
                    // then arrives as result 25.
                    if("1".equals(code.loginType)) {
                        showModifyPasswordDialog();
                    } else {
                        app.isTradeLogin = true;//交易登录成功
                        navigateAfterLogin();
                        //保存登录时间
                        saveLoginTime();
                        finish();
                    }
                } else if (nResult == 25) {
                    // The new token replaces the stored one, then the flow matches a normal
                    // successful login.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;//修改口令,下次查询使用
                    app.isTradeLogin = true;//交易登录成功
                    navigateAfterLogin();
                    //保存登录时间
                    saveLoginTime();
                    finish();
                }
                break;
        }
    }

    /**
     * The IP lookup is asynchronous. Either callback sends the request, falling back to the local
     * address when the public IP cannot be obtained.
     */
    public void loginWithQueriedIp(final String account, final String tradePassword, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(final String ip) {
                sendLoginRequest(account, tradePassword, accountType, ip);
            }

            @Override
            public void doFailure() {
                // The login still proceeds when the public IP lookup fails.
                sendLoginRequest(account, tradePassword, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number is saved, the phone-binding screen opens
        // first with request code 1. Cancelling it closes this screen through onActivityResult.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) { //需要去添加本机号
            String localPhone = app.spUtils.getString("phone");
            if (TextUtils.isEmpty(localPhone)) { //无添加本机手机号码，跳去添加
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in this order: network, account, password, captcha, privacy consent, then
        // permission. The first failure stops the attempt with a message.
        if (id == R.id.btn_login_trade) {     //登录点击
            String inputAccount = accountEdit.getText().toString().trim();
            tradePassword = passwordEdit.getText().toString().trim();
            //检查是否打开网络
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(inputAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            // If the field still holds the masked text, the real account stored in zjzhAccount is
            // used.
            account = StringUtils.replaceIfMasked(inputAccount,zjzhAccount);
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            // Runs only after the account is resolved, so a captcha failure leaves account set but
            // sends nothing.
            if (!checkAuthCode()) {
                return;
            }
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // Without READ_PHONE_STATE the identifiers become "ERR9401" and only the permission
            // tip is shown. Login starts later from onRequestPermissionsResult if permission is
            // granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                app.IMEI = "ERR9401";  //未授权
                app.IMSI = "ERR9401";
                app.ICCID = "ERR9401";
                app.LINENUMBER = "ERR9401";
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                loginTrade(tradeAddressList);
            }
        } else if (id == R.id.layout_loginqq_on) { //进度点击
            // A new popup is built on every tap. Its callback persists the chosen session minutes
            // and updates the app value.
            loginPopup = new LoginPopupWindow(PingAnLoginForQQActivity.this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                // 显示窗口
                loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String number) {
                        minuteText.setText(number + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", number);
                        app.ProgressTimeQQ = number;
                    }
                });
            }
        } else if (id == R.id.tv_back) {             //退出
            // Back sets the cancel result for callers that expect one, then closes the screen.
            cancelResult();
            finish();
        } else if (id == R.id.iv_user) { //交易账号图标
            // The account manager answers with result 577 carrying the chosen account, handled in
            // onActivityResult.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) { //验证码点击
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {   //点击选择账号类型
            L.i(TAG, "点击选择账号类型" + accountTypeOptions.size());
            // Both selectors open only when there is more than one option to choose from.
            if (accountTypeOptions.size() <=1) {
                return;
            }
            showAccountTypeDialog(accountTypeOptions);
        } else if (id == R.id.bt_check) {  //点击选择安全方式
            if (authModeOptions.size()<=1){
                return;
            }
            showAuthModeDialog(authModeOptions);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }


    }

    /**
     * 加载券商信息
     */
    public void loadBrokerInfo(){
        // Broker selection applies only when the config's "qsdm" is exactly 0. A missing key (-1)
        // or any other value leaves the broker views untouched.
        int broersIndex = iniFile.ReadInt("login", "qsdm", -1);
        if (broersIndex != 0) {
            return;
        }
        // A saved broker code of 0 means none chosen yet, so the prompt text is shown.
        if(app.spUtils.getInt("brokers_code")!= 0){
            BrokersInfo brokersInfo = new BrokersInfo();
            brokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            brokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokerInfo(brokersInfo);
        }else{
            brokerNameText.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker picker is wired only when no broker is set or the stock session is not logged
        // in.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Opens the broker list. The choice comes back as a BrokersEvent handled by onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.rl_account){
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Counts occurrences of find in src, searching again from one past each hit, so overlapping
     * matches are counted. For example, "a|b|c" with "|" finds positions 1 and 3 and returns 2. An
     * empty src returns 0.
     */
    private int countOccurrences(String src,String find){
        int index = -2;
        int count = 0;
        // The -2 sentinel makes the first search start at index 0, and -1 from indexOf ends the
        // loop.
        while(index != -1){
            if(index == -2){
                index = -1;
            }
            index++;
            index = src.indexOf(find,index);
            if(index != -1){
                count++;
            }
        }
        return count;
    }

    /**
     * 获取券商跟地址
     * @param mBrokersInfo 券商信息
     */
    private void applyBrokerInfo(BrokersInfo mBrokersInfo) {
        // Updates the broker name, icon and shared app.mBrokersInfo, then rebuilds the trade
        // address list and reloads the login options for this broker.
        brokerNameText.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        String imageName = "appicon_"+mBrokersInfo.qsdm;
        // The icon resource is looked up by the name "appicon_" plus the broker code.
        // getIdentifier returns 0 when absent, which falls back to the default login icon.
        int imgId = this.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
        L.i(TAG,"imgId:"+imgId);
        if(imgId == 0){
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);
        // A HashSet removes addresses found in both sources. List order therefore follows set
        // iteration, not source order.
        HashSet<String> addrs = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if(!TextUtils.isEmpty(serverAddrList)){
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" separators sets the highest "addrN" key tried. The loop stops at
            // the first missing key.
            int count = countOccurrences(serverAddrList,"|");
            for(int i=1; i<=count; i++){
                String addrPara = "addr" + i;
                String addr = STD.getPara(serverAddrList, addrPara, '=', ',');
                if(TextUtils.isEmpty(addr)){
                    break;
                }
                // Only entries naming this broker and not marked as stock are kept. The part
                // before the first "|" is taken as the address.
                if(addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")){
                    L.i(TAG, "serveraddr:" + addr);
                    String temp = addr.split("\\|")[0];
                    addrs.add(temp);
                }
            }
        }
        // The bundled brokers.cfg is scanned the same way, adding addresses not already present in
        // the saved list.
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context,"brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list","add","");
        L.i(TAG,"addrList="+addrList);
        int count = countOccurrences(addrList,"|");
        for(int i=1; i<=count; i++){
            String addrPara = "addr" + i;
            String addr = STD.getPara(addrList, addrPara, '=', ',');
            if(TextUtils.isEmpty(addr)){
                break;
            }
            if(addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")){
                L.i(TAG,"localaddr:"+addr);
                String temp = addr.split("\\|")[0];
                addrs.add(temp);
            }
        }
        List<String> addressList = new ArrayList<>();
        addressList.addAll(addrs);
        for(String temp : addressList){
            L.i(TAG,"Final addr--->"+temp);
        }
        // The merged list replaces the stored trade addresses, and tradeAddressList is rebuilt
        // from it right away.
        app.spUtils.putArray(addressList,"addr_trade_qq");
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The configuration is reset before tradeConfig is re-read, so loadLoginConfig sees this
        // broker's account types and security modes.
        app.resetConfigurationFile();
        tradeConfig = app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * Skipped while the server chooser is open. Otherwise any open dialog is replaced, and OK
     * opens the chooser.
     */
    private void showConnectFailDialog(String msg) {
        if (addressDialogShowing){
            return;
        }
        try {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(PingAnLoginForQQActivity.this, "提示", msg, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // The chooser lets the user retry against another stored trade address.
                    showTradeAddressDialog();
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        }catch (Exception e){
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    private DialogUtils messageDialog;

    /**
     * A child that returns RESULT_CANCELED closes this screen whichever request it answers,
     * including the phone binding from setContentLayout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            // Result 577 expects a non-null intent. The real account is kept unmasked while the
            // field shows the masked form, with the cursor at the end.
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length()); //设置光标的位置
        }
    }

    /**
     * The entry matching the current safeType is preselected, falling back to the first.
     */
    private void showAuthModeDialog(final SparseArray<KeyValue> options) {
        String [] list = new String[options.size()];
        int selectIndex = 0;
        for (int i =0; i< options.size();i++){
            if(options.get(i).code == safeType){
                selectIndex = i;
            }
            list[i] = options.get(i).label;
        }
        MultifunctionDialog mDialog = new MultifunctionDialog(this);
        mDialog.showChoiceWithSelection(list, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceValue, int pos) {
                // The choice is saved as "auth_code_qq" so updateAuthModeView restores it next
                // time. Switching to captcha regenerates the code, and switching to token clears
                // the field.
                app.spUtils.putInt("auth_code_qq", options.get(pos).code);
                safeType = options.get(pos).code;
                if(options.get(pos).code == 0) {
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
                authCheckButton.setText(choiceValue);
            }
        });
        mDialog.show();
    }

    /**
     * The current accountType is preselected, falling back to the first entry. The choice is saved
     * as "account_type_qq", which loadLoginConfig prefers on the next load.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> options) {
        String [] list = new String[options.size()];
        int selectIndex = 0;
        for (int i =0; i< options.size();i++){
            if(options.get(i).code == accountType){
                selectIndex = i;
            }
            list[i] = options.get(i).label;
        }
        MultifunctionDialog mDialog = new MultifunctionDialog(this);
        mDialog.showChoiceWithSelection(list, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceValue, int pos) {
                app.spUtils.putInt("account_type_qq", options.get(pos).code);
                accountType = options.get(pos).code;
                if(options.get(pos).code == 7){
                    accountTypeText.setText("账户类型(客户号)");
                }else{
                    accountTypeText.setText("账户类型(资金帐号)");
                }
            }
        });
        mDialog.show();
    }

    /**
     * One parsed config option: the label shown in dialogs and the numeric code stored and sent.
     * The code defaults to 0 when the field cannot be read.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }
}
