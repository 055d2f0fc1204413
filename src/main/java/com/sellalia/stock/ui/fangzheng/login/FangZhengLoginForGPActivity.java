/*
 * Runs the stock-trading login screen, from reading broker and login settings to sending the login
 * and routing the user onward. On setup, the broker is applied and the trade config is read. That
 * config fills the account-type and security-type lists, the branch spinner and the server address
 * list. The login button checks the input and then calls connectTrade, which sets mainHandler on
 * app.mTradegpNet, so every network reply arrives in onReceiveMessage. From there the login
 * request is sent, account-hint and risk dialogs may show, and proceedLogin either asks for a new
 * passphrase or calls onLoginSuccess. onLoginSuccess saves the account and routes by the caller
 * code in fromWhere. State is shared with the app singleton through mTradegpNet, gpAccountInfo and
 * spUtils, and gpAccountInfo must be filled by the login reply before the later steps read it.
 */
package com.sellalia.stock.ui.fangzheng.login;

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
import com.sellalia.common.net.TradeGpNet;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票登录界面
 */
public final class FangZhengLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private final static String logTag = FangZhengLoginForGPActivity.class.getSimpleName();
    /**
     * Holds the popup created by the most recent tap on the keep-alive row, since onClick builds a
     * new one on every tap.
     */
    LoginPopupWindow popupWindow;
    private TextView titleText;
    private TextView backView;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountEdit;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private TextView accTypeText;
    private TextView minuteText;
    private EditText pwdEdit;
    private Button loginButton;
    private TextView clearView;
    private LinearLayout loginOnLayout;
    private ImageView yybIcon;
    private MIniFile tradZtIni;
    private ImageView userIcon;
    /**
     * Caller code from the from_which_page extra, or -1 when it is absent. It picks the route in
     * onLoginSuccess, whether sendLoginCancel uses setResult (2) or an EventBus event, and, for 3,
     * that initData starts with an empty account.
     */
    private int fromWhere = -1;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;     //营业部选择
    private RelativeLayout authCodeLayout;
    /**
     * Set to 1 when the trade config's login section says yes to the branch setting, otherwise -1.
     * It gates both the branch spinner and saveBusinessCode.
     */
    private int needBusiness = -1;
    /**
     * This field and selectedYybIndex are written inside myAdapter.getView when it draws the row
     * at the spinner's selected position, not by a selection listener.
     */
    private String selectedYyb = "";            //选择的营业部
    private int selectedYybIndex = -1;            //选择营业部的索引
    /**
     * Read from LoginAuthCode/authcode in the inherited ini. A value of 1 shows the image-captcha
     * row and makes checkAuthCode enforce it; any other value hides the row and the check passes.
     */
    private int authCodeMode = -1;
    private String protocolIndex;   //当前协议的序号
    private DialogUtils errorDialog;
    /**
     * True from the moment showAddressDialog opens until a server is picked or connectTrade runs.
     * While it is set, showAlertDialog returns at once, so failure alerts do not pile up over the
     * server chooser.
     */
    private boolean addrDialogShowing;
    private final Gson gson = new Gson();
    private myAdapter adapter = null;
    private final AuthCode authCode = new AuthCode();
    private MIniFile tradeCfg = null;
    /**
     * Server addresses used by the login button and the permission callback. They are rebuilt from
     * the addr_trade_gp preference in initData and each time applyBroker runs.
     */
    private List<String> addrList;
    private QlMobileApp app;
    /**
     * Real account sent to the server. It is taken from the edit box and resolved against
     * accountZjzh by StringUtils.replaceIfMasked, because the box only shows a masked form.
     */
    private String gpAccount;
    private String gpPwd;
    /**
     * Security-method code sent with login. 0 means the image captcha is checked on the device,
     * and 4 sends the typed passphrase as safePwd. It comes from the auth-type list or the user's
     * choice, and one login error in onReceiveMessage forces it to 1.
     */
    private int safeType;
    private String authCodeValue;
    /**
     * Account-type code sent as the login type. Code 7 gets the customer-number label, and every
     * other code gets the fund-account label.
     */
    private int accountType;
    /**
     * Keyed by position 0..n-1 in config order, so get(i) works like a list index; authTypes below
     * uses the same layout.
     */
    private final SparseArray<KeyValue> accTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    private Button checkButton;
    /**
     * Filled from arg1 36 replies, given answer options by arg1 37 replies, then passed as a
     * Serializable to the risk-check screen on arg1 39.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();
    private SPUtils spUtils;
    /**
     * Passphrase copied into gpAccountInfo after login. It holds the auth-code text at the moment
     * login is sent, or the new value once a passphrase change succeeds.
     */
    private String commandPwd;
    private final TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear button only while the account box has text; clearing the box from
            // the clear button hides it again through this same watcher.
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Real account behind the masked text in accountEdit. The box only ever displays
     * StringUtils.maskSensitive of this value, so login must map back through it.
     */
    private String accountZjzh;
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The broker list screen reports its choice through a BrokersEvent, which onEvent
            // handles.
            if (id == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        //是否需要手机绑定
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1
                && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            // Phone binding is opened first when SmsSwitch is on and no phone is saved. A
            // cancelled result from it finishes this screen in onActivityResult.
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }

        setContentView(R.layout.ql_activity_login_gp);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initView() {
        try {
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        //是否启用验证码
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) findViewById(R.id.tv_title);

        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);

        accTypeText = (TextView) findViewById(R.id.tv_type);

        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginOnLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) findViewById(R.id.tv_yyb);

        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) findViewById(R.id.iv_user);

        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // Count of saved stock accounts. removeOldAccount scans slots 0..COUNTGP, and saveAccount
        // writes the next slot after it.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);

        // 输入用户名监听
        accountEdit.addTextChangedListener(accountWatcher);
        // Masks the trade password; taps on the box go to the keyboard dialog set in initListener.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showTradeEnvironment(R.id.rl_environment, R.id.tv_environment);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        loginOnLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);

        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);

        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initData() {
        // initBroker may call applyBroker, which already runs loadBrokerConfig. The call below
        // runs it again, so the account and security types are set up even when no broker was
        // applied.
        initBroker();
        loadBrokerConfig();

        titleText.setText(R.string.ql_gp_trade_login);
        //处理上次输入账号信息
        try {
            // The account is chosen in this order: the intent extra, then empty for caller 3, then
            // the last saved account_gp.
            if (TextUtils.isEmpty(accountZjzh = getIntent().getStringExtra("account_gp_zjzh"))) {
                if (fromWhere == 3) {
                    accountZjzh = "";
                } else {
                    accountZjzh = app.spUtils.getString("account_gp");
                }
            }

            // Only the masked form is shown, and the cursor is placed at its end.
            accountEdit.setText(StringUtils.maskSensitive(accountZjzh));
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

        // A saved keep-alive value under ProgressTimeGP_progress overrides the app default and is
        // copied back into app.ProgressTimeGP.
        String minute = app.spUtils.getString("ProgressTimeGP"
                + "_progress");
        if (!TextUtils.isEmpty(minute)) {
            minuteText.setText(minute + "分钟");
            app.ProgressTimeGP = minute;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void initParams() {

    }

    /**
     * 发送取消登录标志
     */
    private void sendLoginCancel() {
        // Caller 2 waits on an activity result; every other caller learns of the cancel through a
        // LoginEvent on EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(RESULT_CANCELED));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Phone binding and the account manager both use request code 1, and a cancelled result
        // from either closes this screen. Result 577 carries the account picked in the manager.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            String acc_gp_Str = data.getStringExtra("account_gp_zjzh");
            // 保留上次输入账号
            accountEdit.setText(StringUtils.maskSensitive(acc_gp_Str));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());

        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_login_trade) {// 点击登录交易
            // The checks run in order: network, account, password, captcha, privacy box, then
            // phone-state permission. Each failure returns before any connection is made.
            String accountStr = accountEdit.getText().toString().trim();
            gpPwd = pwdEdit.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(accountStr)) {
                showToast("输入账户不能为空！");
                return;
            }

            // Maps masked text back to the stored real account before it is used for login and
            // saving.
            gpAccount = StringUtils.replaceIfMasked(accountStr, accountZjzh);

            if (TextUtils.isEmpty(gpPwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }

            if (!isPrivacyChecked(R.id.cb_agree)) return;

            // isgranted is true when READ_PHONE_STATE is not granted. On that path only the
            // permission tip shows, and connectTrade is not called here.
            boolean isgranted =
                    ContextCompat
                            .checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED;
            if (isgranted) {
                L.i(logTag, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                //已授权时读取手机信息并连接交易服务器
                L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are stored on app so that sendLogin can copy them into the
                // login bean.
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);

                connectTrade(addrList);
            }

        } else if (i == R.id.layout_logingp_on) { // 选择交易登录保持时间
            // The chosen minutes are written to the label, the ProgressTimeGP_progress preference
            // and app.ProgressTimeGP, so initData restores them next time.
            popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation); // 设置动画
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String value) {
                        minuteText.setText(value + "分钟");
                        app.spUtils.putString("ProgressTimeGP"
                                + "_progress", value);
                        app.ProgressTimeGP = value;
                    }
                });
            }

        } else if (i == R.id.tv_back) {// 返回
            sendLoginCancel();
            finish();

        } else if (i == R.id.iv_yyb2) {
            // The branch icon opens the same spinner dropdown as tapping the spinner itself.
            yybSpinner.performClick();

        } else if (i == R.id.iv_user) {
            Intent intentAcc = new Intent(this, AccountManageActivity.class);
            // Extra value 14 tells the account manager which screen opened it; its result comes
            // back to onActivityResult.
            intentAcc.putExtra("from_which_page_account", 14);

            startActivityForResult(intentAcc, 1);

        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();

        } else if (i == R.id.iv_accType) {
            // With one type or none there is nothing to switch to, so no dialog is shown; the
            // auth-type button below follows the same rule.
            if (accTypes.size() <= 1) return;
            showAccTypeDialog(accTypes);

        } else if (i == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);

        } else if (i == R.id.tv_clear) {
            accountEdit.setText("");

        }
    }

    /**
     * 加载配置文件
     */
    private void loadBrokerConfig() {
        // The config is loaded on first use; applyBroker replaces it after resetting the
        // configuration file.
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String accTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        //account_type
        String[] tempArray = accTypeStr.split("\\|");
        // Splitting an empty string still yields one element, so accTypes always holds at least
        // one entry and get(0) below is never null. The picker arrow is hidden when there is
        // nothing to switch between.
        if (tempArray.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }


        accTypes.clear();
        if (tempArray.length > 0) {
            for (int i = 0; i < tempArray.length; i++) {
                KeyValue keyValue = new KeyValue();
                // Each |-separated entry is a comma list: the value at position 1 is the display
                // name and the value at position 2 is the code.
                keyValue.name = STD.getValue(tempArray[i], 1, ',');
                keyValue.code = STD.getValueInt(tempArray[i], 2, ',');
                int type = STD.getValueInt(tempArray[i], 3, ',');
                accTypes.put(i, keyValue);
            }
        }

        // A saved choice wins; otherwise the first configured type is used, and only the label and
        // accountType are updated.
        int accTypeCode = app.spUtils.getInt("account_type_gp", -1);
        if (accTypeCode == -1) {
            accTypeCode = accTypes.get(0).code;
        }

        if (accTypeCode == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金账号)");
        }

        accountType = accTypeCode;


        //auth code
        tempArray = authCodeStr.split("\\|");
        authTypes.clear();
        if (tempArray.length > 0) {
            for (int i = 0; i < tempArray.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.name = STD.getValue(tempArray[i], 1, ',');
                // Security entries keep their code at position 3, unlike account types, which use
                // position 2.
                keyValue.code = STD.getValueInt(tempArray[i], 3, ',');
                int type = STD.getValueInt(tempArray[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }


        // Both setup calls read the freshly filled authTypes and tradeCfg, so they must run after
        // the parsing above.
        setupAuthCodeView();
        setupBusinessSpinner();
    }

    /**
     * 删除旧账户
     */
    private void removeOldAccount() {
        // saveAccount numbers slots from 1, and this scan covers 0..COUNTGP. Only the first slot
        // whose name matches gpAccount is cleared, then the account is saved again in a new slot.
        // Example: COUNTGP 3 with the account in slot 2 clears slot 2, writes slot 4 and persists
        // 4.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account user =
                    AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (user != null) {
                if (TextUtils.equals(user.accName, gpAccount)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        //保存当前账号
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 设置验证码
     */
    private void setupAuthCodeView() {
        // With no configured types, safeType and the views keep their previous state.
        if (authTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_gp", -1);
            if (authCode == -1) {
                authCode = authTypes.get(0).code;
            }

            //只有验证码时，不显示验证方式的按钮
            if (authTypes.size() == 1) {

                // With a single type, code 0 means the image captcha with no method button. Any
                // other code shows a button labelled with that type's name and turns the box into
                // a numeric password field.
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");

                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                            .TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).name);
                }

            } else {
                // Labels the button with the name whose code matches the current code; if none
                // matches, the label is left unchanged.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCode) {
                        checkButton.setText(authTypes.get(i).name);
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
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                            .TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }

            // The chosen code becomes safeType, which checkAuthCode and sendLogin read.
            safeType = authCode;
        }
    }

    /**
     * 接收Event Bus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Events without broker info are ignored. The code and name are saved so initBroker can
        // restore this broker on a later launch.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * 初始化券商
     */
    private void initBroker() {
        // Only qsdm 0 in the inherited ini enables broker choice; for any other value this method
        // changes nothing.
        int tradeAddRank = iniFile.ReadInt("login", "qsdm", -1);

        //qsdm为0时，尝试从SP中读取上次选择的券商
        if (tradeAddRank == 0) {
            // A saved broker code other than 0 is rebuilt into app.mBrokersInfo and applied, which
            // also reloads the addresses and config.
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils
                        .getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils
                        .getString("brokers_name");
                applyBroker(app.mBrokersInfo);

            } else {
                brokerNameText.setText("请选择券商");
            }

            findViewById(R.id.iv_accType).setOnClickListener(this);

            //未选券商或未登录交易时，允许选择券商
            if (app.mBrokersInfo == null || !app.isTradeLogin) {
                // The broker row becomes clickable only when no broker is set or no trade login is
                // active.
                findViewById(R.id.rl_account).setOnClickListener(
                        brokerClickListener);
            }
        }

    }

    /**
     * 应用选择的券商
     */
    private void applyBroker(BrokersInfo brokersInfo) {
        brokerNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        //经纪商图标处理
        String imgIDName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgIDName, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        //配置服务器地址
        Set<String> lastListStr = new HashSet<>();
        MIniFile iniFile;

        // First address source: the addr_list preference. The second source, brokers.cfg in
        // assets, is read the same way below.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            String temp;
            // The loop bound is the count of | characters in the whole list, and the loop stops
            // early at the first addrN key that is empty.
            int nServerAddrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= nServerAddrCount; i++) {
                temp = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(temp)) {
                    break;
                }
                // Keeps entries that contain the broker name, skips those containing 期权, and
                // stores the text before the first |. The HashSet drops duplicates across both
                // sources but does not keep their order.
                if (temp.contains(brokersInfo.qsName)) {
                    if (temp.contains("期权")) {
                        continue;
                    }
                    L.i(logTag, "serveraddr:" + temp);
                    lastListStr.add(temp.split("\\|")[0]);
                }
            }
        }

        iniFile = new MIniFile();
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        String temp;
        int nAddrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= nAddrCount; i++) {
            temp = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(temp)) {
                break;
            }
            if (temp.contains(brokersInfo.qsName)) {
                if (temp.contains("期权")) {
                    continue;
                }
                L.i(logTag, "localaddr:" + temp);
                lastListStr.add(temp.split("\\|")[0]);
            }
        }

        List<String> addressList = new ArrayList<>(lastListStr);
        for (String str : addressList) {
            L.i(logTag, "Final addr--->" + str);
        }

        // The merged list is saved and then read back through filterFunctionIds together with the
        // saved selection, giving the list connectTrade uses.
        app.spUtils.putArray(addressList, "addr_trade_gp");
        this.addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        //重置配置文件
        L.i(logTag, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        // The trade config is reset for the new broker and reread, so loadBrokerConfig rebuilds
        // the types, security views and branch spinner.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();

        loadBrokerConfig();
    }

    /**
     * One configured option: the code is sent or compared, and the name is shown.
     */
    private static class KeyValue {
        public int code;
        public String name = "";
    }

    /**
     * 营业部下拉适配器
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows come from the static depItems; getItem and getItemId both return the position.
            return (depItems == null) ? 0 : depItems.length;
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
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.textView = (TextView) convertView
                        .findViewById(R.id.tv_text);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // A null slot is drawn as blank text. Its second field is only read when the slot is
            // non-null, and such slots are always built as "name,code".
            String[] yybCodes = (depItems[position] == null ? "" : depItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
                selectedYyb = depItems[position];
                selectedYybIndex = position;
                // The selected branch code goes into app.yybCode, which sendLogin sends as
                // code_yyb.
                app.yybCode = yybCodes[1];
            }
            mViewHolder.textView.setText("" + yybCodes[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * 选择营业部
     */
    private static String[] depItems = null;

    /**
     * 设置营业部下拉框
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String str = tradeCfg.ReadString("login", "是否需要设置营业部",
                "no");
        if (TextUtils.equals(str, "yes")) {
            needBusiness = 1;
        } else {
            needBusiness = -1;
        }

        if (needBusiness == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            // 读取trade_zhongtai
            tradZtIni = app.getTradZtMIniFile();
            int depAccounts = tradZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);

            // The array is static, so every instance of this activity shares it and each setup
            // replaces it. i and j are always equal, so slot i comes from key dep(i+1), and slots
            // whose key is empty stay null.
            depItems = new String[depAccounts];
            for (int i = 0, j = 0; i < depAccounts; i++, j++) {
                String strDep = "dep" + (j + 1);
                String strTmp = tradZtIni.ReadString("trade_zhongtai", strDep, "");
                if (strTmp.length() > 0) {
                    String strDepName = STD.getValue(strTmp, 1, ',');
                    int DepCode = STD.getValueInt(strTmp, 3, ',');
                    depItems[i] = strDepName + "," + DepCode;
                }
            }

            adapter = new myAdapter();
            yybSpinner.setAdapter(adapter);
            // Restores the saved spinner position, which saveBusinessCode stores as an index
            // rather than a branch code.
            int businessCode = getBusinessCode();
            yybSpinner.setSelection(businessCode);
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 保存Business Code
     */
    private void saveBusinessCode() {
        if (needBusiness == 1) {
            // Stores the selected position, not the branch code, so the saved choice depends on
            // the dep list keeping its order.
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * 获取营业部
     */
    private int getBusinessCode() {
        String string = "" + app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(string)) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /**
     * 保存账号
     */
    private void saveAccount() {
        // The count is increased before saving, so slots start at 1. The shareholder codes are
        // copied from app.gpAccountInfo.gdzhList, which has to be filled by the login reply first.
        app.COUNTGP++;
        Account user = new Account();
        user.accName = gpAccount;
        user.accPwd = gpPwd;

        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String gpGdzh = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gpGdzh;
            user.lst.add(shares);
        }

        AccountTool.saveUser(user, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    /**
     * 保存当前登录时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Saves local time as text such as year-month-day hour:minute:second under login_time_gp.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_gp", "" + str);
    }

    /**
     * 显示交易服务器选择框
     */
    private void showAddressDialog() {
        // Each saved address shows the value at position 2 of its |-separated text. The one whose
        // full text equals app.mConnectAddress.gpAddress is preselected and gets the
        // current-server suffix.
        final List<String> addrs = app.spUtils
                .getArray("addr_trade_gp");
        String selectedAddr = app.mConnectAddress.gpAddress;

        if (addrs == null || addrs.size() < 1) return;
        List<String> desArr = new ArrayList<>();
        int selectedPostion = 0;
        int index = 0;
        for (String adr : addrs) {
            String des = STD.getValue(adr, 2, '|');
            if (TextUtils.equals(adr, selectedAddr)) {
                selectedPostion = index;
                des += " (当前连接服务器)";
            }
            index++;
            desArr.add(des);
        }
        addrDialogShowing = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(desArr, selectedPostion,
                new SingleChoiceDialog.IOnClickListener() {
                    @Override
                    public void onSelected(String name, final int checkedItem) {
                        List<String> address = new ArrayList<>();
                        // The chosen server alone is passed to connectTrade, so the retry uses
                        // just that address.
                        address.add(addrs.get(checkedItem));
                        L.i("address==选择==>" + address.get(0));
                        connectTrade(address);
                        addrDialogShowing = false;
                    }
                });
        singleChoiceDialog.show();
    }

    private void showModifyPwdDialog() {
        // Confirming the dialog only runs the field checks in modfiyPwd; the reply comes back as
        // arg1 25.
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String name, int checkedItem) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Old, new and confirmation values must all be non-empty, and the new and confirmation values
     * must match exactly after trimming. The new value is kept in commandPwd so the arg1 25 reply
     * can store it.
     */
    private void modfiyPwd(View view) {
        EditText mPwdEdt = (EditText) view.findViewById(R.id.et_pwd);
        EditText mNewPwdEdt = (EditText) view.findViewById(R.id.et_newPwd);
        EditText mConfirmEdt = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = mPwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPWd = mNewPwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(newPWd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = mConfirmEdt.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPWd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPWd;
        sendModifyPwd(pwd, newPWd, 4);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Replies arrive here through mainHandler, which connectTrade and each request method set
        // on mTradegpNet.
        switch (msg.what) {
            case 107:
                // Clears the stock-login flag. arg1 1 shows the connect-failure alert that leads
                // to the server chooser; any other reply shows its String text as a toast.
                app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showAlertDialog("连接交易服务器失败!");
                } else {
                    Object object = msg.obj;
                    if (object instanceof String) {
                        showToast((String) object);
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgressDialog();
                // The alert with the server chooser only appears while the device has a network;
                // otherwise a toast asks the user to check the network.
                if (NetUtils.isNetWorkConnected(activity)) {
                    showAlertDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;

            case 102:
                Object object = msg.obj;
                // Nothing is shown when suppressErrorTip is set, though the captcha is still
                // refreshed at the end.
                if (object instanceof String && !suppressErrorTip) {
                    String errMessage = (String) object;
                    // With qsdm 34, an error containing the machine-binding text switches safeType
                    // to 1 and sends login again. The progress dialog stays up and the captcha is
                    // not refreshed on this path.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34) {
                        if (errMessage.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            sendLogin(gpAccount, gpPwd, accountType);
                            return;
                        }
                    }
                    dismissProgressDialog();
                    if (errMessage.contains("连接交易服务器失败")) {
                        showAlertDialog("连接交易服务器失败!");
                        return;
                    }
                    // A second error dialog is not opened while one is showing.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 0 reads the password and passphrase fresh from the boxes and sends login
                // through the IP lookup in sendLogin.
                if (msg.arg1 == 0) {
                    gpPwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    sendLogin(gpAccount, gpPwd, accountType);

                } else if (msg.arg1 == 1) {
                    // arg1 1 stores the security type, account type, password and passphrase into
                    // the login's basic info, which later requests and saveAccount read.
                    dismissProgressDialog();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = gpPwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    // When gpSdxEnable is set, a non-empty account hint is shown first, and its
                    // button leads to showRiskInfo; otherwise login goes straight to proceedLogin.
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        // 账户提示信息
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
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
                } else if (msg.arg1 == 25) {
                    // arg1 25 follows a passphrase change: the new passphrase is stored, and the
                    // login finishes as on success.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();

                } else if (msg.arg1 == 36) {
                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    // arg1 36 rebuilds riskQuestions from each record, read by numeric field ids,
                    // then asks for the next part with requestRiskQuestions.
                    MDBFNew recStruct = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int recCount = recStruct.getRecordCount();
                    for (int i = 0; i < recCount; ++i) {
                        recStruct.seek(i);
                        int questNo = recStruct.getInt(682);
                        String title = recStruct.getString(685);

                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = questNo;
                        riskCheckData.orderNum = i + 1;
                        // Numbers titles by position; for example, the second record with title T
                        // becomes "2、T".
                        riskCheckData.title = riskCheckData.orderNum + "、" + title;
                        riskQuestions.add(riskCheckData);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew recStruct = (MDBFNew) msg.obj;
                    int recCount = recStruct.getRecordCount();
                    for (int i = 0; i < recCount; ++i) {
                        recStruct.seek(i);
                        String chooseNo = recStruct.getString(687);
                        // 根据答案的题号来找到对应的问题
                        int questNo = recStruct.getInt(682);
                        RiskCheckData riskCheckData =
                                RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(chooseNo);
                        }
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew recStruct = (MDBFNew) msg.obj;
                    // arg1 39 opens the risk-check screen with the paper title, the protocol index
                    // and the collected questions; any failure there is only logged.
                    String title = recStruct.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
        }
    }

    // 统计子串出现的次数
    private int countOccurrences(String haystack, String needle) {
        // Counts non-overlapping matches. Example: "a|b|c" with "|" gives -2 → -1, then finds
        // index 1 (count 1), then index 3 (count 2), then -1, and returns 2.
        int count = 0;
        int lastIndex = -2;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex = haystack.indexOf(needle, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 显示账户类型选择框
     */
    private void showAccTypeDialog(final SparseArray<KeyValue> accTypes) {
        // Preselects the row whose code equals accountType, or row 0 if none does. A choice is
        // saved under account_type_gp and updates the label, with code 7 showing the
        // customer-number text.
        String[] strings = new String[accTypes.size()];
        int selector = 0;
        for (int i = 0; i < accTypes.size(); i++) {
            if (accTypes.get(i).code == accountType) {
                selector = i;
            }

            strings[i] = accTypes.get(i).name;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strings, selector, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String name, int which) {
                app.spUtils.putInt("account_type_gp", accTypes.get(which).code);
                accountType = accTypes.get(which).code;
                if (accTypes.get(which).code == 7) {
                    accTypeText.setText("账户类型(客户号)");
                } else {
                    accTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示验证方式对话框
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // Same layout as the account-type picker, but matched against safeType. Choosing code 0
        // brings back the captcha image and a new code; any other code clears the box for a
        // numeric passphrase.
        String[] strings = new String[items.size()];
        int selector = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                selector = i;
            }

            strings[i] = items.get(i).name;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strings, selector, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String name, int which) {
                app.spUtils.putInt("auth_code_gp", items.get(which).code);
                safeType = items.get(which).code;

                if (items.get(which).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();

                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                            .TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }

                checkButton.setText(name);
            }
        });
        dialog.show();
    }

    /**
     * 连接交易服务器
     */
    private void connectTrade(List<String> addressList) {
        // Resets the chooser flag, shows progress and builds the trade connection for the given
        // addresses. If no connection object is built, a toast shows and the method returns.
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addressList);

        TradeGpNet tradeNet = app.mTradegpNet;
        if (tradeNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }

        // Sets this screen's handler first so the connection's replies reach onReceiveMessage.
        tradeNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());

        // When not connected the connection is released; when connected, startTradeConnect is
        // called with a fixed string.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // A new 4-character code is drawn into the image, and checkAuthCode compares against
        // authCodeValue. In debug builds the box is filled for method 0; otherwise it is cleared.
        authCodeValue = authCode.genAuthCode(4);
        authCodeImage
                .setBackgroundDrawable(authCode.createAuthCode(authCodeValue));
        authCode.createAuthCode(authCodeValue).getBitmap().recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }

    }

    /**
     * 验证码验证
     */
    private boolean checkAuthCode() {

        // The captcha is only enforced when safeType is 0 and authCodeMode is 1. The comparison is
        // exact after trimming, and a wrong code gets a fresh image.
        if (safeType != 0) {
            return true;
        }
        String authCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (authCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        } else if (!authCodeValue.equals(authCode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 登录
     */
    private void sendLogin(final String account, final String tradePwd,
                           final int accType) {
        // The public IP from QueryIPUtil is used when it arrives; on failure the device's local
        // address is sent instead.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLogin(account, tradePwd, accType, ip);
            }

            @Override
            public void doFailure() {
                String localIp = NetUtils.getLocalIpAddress();
                sendLogin(account, tradePwd, accType, localIp);
            }
        });
    }

    private void sendLogin(final String account, final String tradePwd,
                           final int accType, final String ip) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accType;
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

        //安全类型为4时，传入输入的口令
        if (safeType == 4) {
            // Only method 4 sends the typed passphrase as safePwd; every other method sends an
            // empty one.
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }

        bean.fileVersion = app.fileVersion;
        if (app != null) {
            if (app.mTradegpNet != null) {
                // Sets the handler again before sending, so the login reply is routed to this
                // screen.
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(bean);
            }
        }

        // The whole bean, including the password, is stored as JSON under gplogin_info.
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    //修改密码
    private void sendModifyPwd(String pwd, String newPwd, int newPwdType) {
        // Uses the fund account and password stored by the arg1 1 reply together with the dialog's
        // old and new values; sendLogin passes 4 as the type.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;//原密码
        bean.newPwd = newPwd;//新密码
        bean.pwdType = newPwdType;//密码类型

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(bean);
            }
        }
    }

    /**
     * Marks the stock login, saves the account and reorders the saved slots, then routes by
     * fromWhere before saving the time and branch and closing.
     */
    private void onLoginSuccess() {
        app.isGpLogin = true;

        L.i(logTag, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", gpAccount);

        removeOldAccount();

        // 2 and 9 return RESULT_OK, 10 returns 988, 5 opens the lock screen, 14 opens the trade
        // screen on tab 1, and 18 goes on to the policy trade screen with this screen's intent.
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

        } else if (fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);

        } else if (fromWhere == 18) {
            final QlMobileApp app = super.app;

            //期权账户与股票账户姓名不一致时不允许继续
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                // The option account and stock account names must match. If they differ, the stock
                // login is undone and the method returns without finishing the screen.
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }

            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }

        // Runs for every caller except the name-mismatch case above.
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    private void showRiskInfo() {
        // With no risk text, login goes on at once. Otherwise the dialog button's value and
        // ForceRiskBJ decide whether to stop, go on, open the protocol, or send the mutual value.
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", value "0" stops the login and any other value
                    // goes on; the later checks then match nothing.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else {
                            proceedLogin();
                        }

                    }
                    // With ForceRiskBJ "1", value 0 stops, 1 or 2 go on, and 3 or 4 open the
                    // protocol URL in a browser or start the in-app protocol request.
                    if ("1".equals(forceRiskBj))
                    {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value)
                                || "2".equals(mutualInfoItem.value)) {
                            proceedLogin();
                        } else if ("3".equals(mutualInfoItem.value)
                                || "4".equals(mutualInfoItem.value)) {
                            String protocolUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(protocolUrl)) {
                                if (protocolUrl.toLowerCase().startsWith("http") || protocolUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(protocolUrl));
                                    startActivity(intent);
                                } else {
                                    String[] strArry = protocolUrl.split(",");
                                    // The protocol index is the first character after the first
                                    // comma; for example, "x,7a" gives "7", which the
                                    // questionnaire replies reuse.
                                    protocolIndex = strArry[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
                                }
                            }
                            return;
                        }

                    }


                    // With ForceRiskBJ "2", the mutual value is sent only when MutualBJ is "1".
                    // Values 1 and 2 then go on with the login, and values 3 and 4 open the
                    // protocol as above.
                    String mutualBJStr = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj))// MutualBJ为1时才发送相互认证值
                    {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJStr)) {
                                sendMutualValue(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value)
                                || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJStr)) {
                                sendMutualValue(mutualInfoItem.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }

                        } else if ("3".equals(mutualInfoItem.value)
                                || "4".equals(mutualInfoItem.value)) {
                            String protocolUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(protocolUrl)) {
                                if (protocolUrl.toLowerCase().startsWith("http") || protocolUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(protocolUrl));
                                    startActivity(intent);
                                } else {
                                    String[] strArry = protocolUrl.split(",");
                                    protocolIndex = strArry[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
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
     * Sends the chosen dialog value with the account and password from the login reply; this
     * screen's handler gets the reply.
     */
    private void sendMutualValue(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(sdxInfo);
            }
        }
    }

    /**
     * Starts the questionnaire chain, whose records come back as arg1 36, 37 and 39 in
     * onReceiveMessage.
     */
    private void requestProtocol(String protocol) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocol;

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }

    /**
     * Sent after the arg1 36 reply has been handled, with the same protocol index.
     */
    private void requestRiskQuestions(String protocol) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocol;

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * Sent after the arg1 37 reply has attached the answers, with the same protocol index.
     */
    private void requestRiskAnswers(String protocol) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocol;

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }

    /**
     * loginType "1" sends the user through the passphrase change, and its arg1 25 reply finishes
     * login; any other value finishes login at once.
     */
    private void proceedLogin() {
        //登录类型为1时需先修改口令
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            onLoginSuccess();
        }

    }

    private void showAlertDialog(String message) {
        // Returns while the server chooser is open. Any error dialog already showing is closed and
        // replaced, and OK opens the server chooser.
        if (addrDialogShowing) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", message, null, true);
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
            L.e(logTag + "--->" + "DialogShow:" + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                // For request 122, a grant reads the real device identifiers and a denial stores
                // fixed placeholder values; the connection is started either way.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(addrList);
                    //说明已经获取到读取手机状态权限
                } else {
                    //没有获取到权限，做特殊处理
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addrList);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the config forbids screenshots, FLAG_SECURE blocks captures of this screen.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

}
