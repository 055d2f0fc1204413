/*
 * Runs the option-trade login screen. It reads broker and login settings and collects the account,
 * the password and an optional verification code. It then opens the option trade connection, logs
 * in, handles the post-login risk disclosure and any forced password change, and routes to the
 * page named by the "from_which_page" extra. Control passes from the login button through
 * startTradeLogin to app.mTradeqqNet, whose replies arrive in onReceiveMessage keyed by msg.what
 * and msg.arg1, and each reply starts the next request. The risk questionnaire chains replies 36,
 * 37 and 39 in that order. Shared state lives in fields such as account, password, safeType,
 * accountType and protocolIndex, and in the app object and its preferences.
 */
package com.brisavex.ui.donghai.login;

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

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.brisavex.zhdc.activity.ZhdcStructureZuHeActivity;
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
 * Overrides the BaseActivity hooks setContentLayout, initView, initListener, initData and
 * onReceiveMessage. Members used below such as iniFile, mainHandler, keyBoardDialog, context,
 * activity and suppressErrorTip are not declared in this class, so they come from the base class.
 */
public class DongHaiLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = DongHaiLoginForQQActivity.class.getSimpleName();
    private TextView tv_title, tv_back, tv_qs, tv_minute, tv_clear;
    private ImageView iv_qsIcon, iv_user;
    private EditText et_user, et_pwd;
    private EditText et_authCode;
    private ImageView iv_authCode;
    private TextView tv_accType;
    private Button bt_login, btn_check;
    private RelativeLayout rl_login_authcode;
    private LinearLayout layout_loginqq_on;
    private LoginPopupWindow loginPopupWindow;
    /**
     * Holds the full account, while et_user shows only its maskSensitive form. The login button
     * passes both the typed text and this value to replaceIfMasked to get the account it sends.
     */
    private String zjzhAccount;
    private String account;
    private String password;
    /**
     * Comes from the code field when the connection reports arg1 0, or is the new password from a
     * change request. It is written into mBasicInfo.CommandPassWord on reply 1 or reply 25.
     */
    private String commandPassword;
    public SPUtils sp;
    public Gson gson = new Gson();
    private MIniFile tradeCfg = null;
    private int accountType;
    /**
     * Stays -1 until initView reads LoginAuthCode/authcode. Only the value 1 shows the
     * picture-code row and turns on the local check in validateAuthCode.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGenerator = new AuthCode();
    private String authCodeValue;
    /**
     * Holds the code of the chosen security method. 0 makes validateAuthCode check the picture
     * code locally, 4 makes doLogin send the code field as safePwd, and error 102 for broker 34
     * forces it to 1 before a retry.
     */
    private int safeType;
    /**
     * Keys are the positions 0..n-1 written by loadLocalConfig, so get(i) with i below size()
     * works like list indexing in the loops below.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    private int fromWhichPage = -1; // 标示从哪一个界面跳转过来进行交易登录
    /**
     * Holds one character taken from QQBIniURL in checkRiskInfo. Requests 36, 37 and 39 reuse it,
     * and it is passed to RiskCheckActivity, so it must stay unchanged until reply 39.
     */
    private String protocolIndex;
    /**
     * Reply 36 fills this list with questions, reply 37 adds answers to its entries, and reply 39
     * hands it to RiskCheckActivity.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();
    /**
     * Used when the login button or the permission result starts a login. The server picker
     * instead passes a one-item list of its own.
     */
    private List<String> tradeAddressList;
    private DialogUtils tipDialog;
    /**
     * True while the server picker is open, so that showErrorDialog does not cover it.
     * startTradeLogin and a pick in the picker reset it.
     */
    private boolean choosingAddress;
    protected QlMobileApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the config forbids screenshots, FLAG_SECURE keeps the window out of screenshots and
        // screen recordings.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone is bound, the binding page opens first with
        // request code 1. onActivityResult closes this screen if that page is cancelled. The
        // layout is still set below, so the views exist behind it.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            // 判断是否绑定手机号
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent toAuthCodeIntent = new Intent(this, AuthCodeActivity.class);
                toAuthCodeIntent.putExtra("from_which_page", 9);
                startActivityForResult(toAuthCodeIntent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initView() {
        try {
            // Read first because initData and onLoginSuccess branch on it. A missing extra leaves
            // -1, which matches none of the routing cases, so a successful login then only saves
            // data and finishes.
            fromWhichPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Read here, before initData, which uses authCodeMode to decide whether the picture-code
        // row is shown.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        tv_title = findViewById(R.id.tv_title);
        tv_back = findViewById(R.id.tv_back);
        tv_qs = findViewById(R.id.tv_qs);
        iv_qsIcon = findViewById(R.id.iv_qsicon);
        et_user = findViewById(R.id.et_user);
        et_pwd = findViewById(R.id.et_pwd);
        tv_accType = findViewById(R.id.tv_type);
        bt_login = findViewById(R.id.btn_login_trade);
        layout_loginqq_on = findViewById(R.id.layout_loginqq_on);
        tv_minute = findViewById(R.id.tv_loginqq_minute);
        iv_user = findViewById(R.id.iv_user);
        et_authCode = findViewById(R.id.et_authCode);
        iv_authCode = findViewById(R.id.iv_authCode);
        rl_login_authcode = findViewById(R.id.rl_login_authcode);
        tv_clear = findViewById(R.id.tv_clear);
        sp = SPUtils.getInstance(this);
        // COUNTQQ is the highest saved account slot number. saveAccount scans slots up to it, and
        // saveAccountRecord increments it before writing a new slot.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btn_check = findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // The watcher shows the clear button only while the account field has text.
        et_user.addTextChangedListener(accountTextWatcher);

        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
        //注册修改环境事件
        showTradeEnvironment(R.id.rl_environment, R.id.tv_environment);

    }

    @Override
    protected void initListener() {
        tv_back.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        layout_loginqq_on.setOnClickListener(this);
        iv_user.setOnClickListener(this);
        iv_authCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btn_check.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        et_pwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initData() {
        // 券商信息
        loadBrokerSelection();
        // 本地配置,如账户类型，安全方式
        loadLocalConfig();
        tv_title.setText(R.string.ql_option_trade_login);

        try {
            // The account is taken from the "account_qq_zjzh" extra first, then from the last
            // saved "account_qq". Page 3 starts with an empty field instead of the saved one.
            String accountStr = getIntent().getStringExtra("account_qq_zjzh");

            if (TextUtils.isEmpty(accountStr)) {
                if (fromWhichPage == 3) {// 从设置页面进入时不显示账户
                    accountStr = "";
                } else {
                    accountStr = app.spUtils.getString("account_qq");
                }
            }

            zjzhAccount = accountStr;
            // The field shows the masked text, and the cursor is moved to its end; zjzhAccount
            // keeps the unmasked value for login.
            et_user.setText(StringUtils.maskSensitive(accountStr));
            et_user.setSelection(et_user.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A saved minute value wins and is copied back into app.ProgressTimeQQ. Otherwise the
        // app's current value is shown unchanged.
        String minuteStr = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(minuteStr)) {
            tv_minute.setText(minuteStr + "分钟");
            app.ProgressTimeQQ = minuteStr;
        } else {
            tv_minute.setText(app.ProgressTimeQQ + "分钟");
        }

        if (authCodeMode == 1) {
            rl_login_authcode.setVisibility(View.VISIBLE);
            // A new code is drawn as soon as the row becomes visible, so validateAuthCode always
            // has a value to compare against.
            refreshAuthCode();
        } else {
            rl_login_authcode.setVisibility(View.GONE);
        }
        // Builds the address list from the stored addresses and the selected one. applyBroker
        // repeats the same call after a broker change.
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initParams() {
    }

    /**
     * Pairs the label shown in a choice dialog with the code that is stored and sent. Both come
     * from comma-separated fields of a tradeCfg entry.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_login_trade == v.getId()) {
            String accountStr = et_user.getText().toString().trim();
            password = et_pwd.getText().toString().trim();
            // The checks run in order: network, account, password, code, privacy box, then
            // permission. Any failure returns before a connection is opened.
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountStr)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The account is resolved only after the empty check, so a masked field still sends
            // the full account held in zjzhAccount.
            account = StringUtils.replaceIfMasked(accountStr, zjzhAccount);

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (validateAuthCode()) {
                if (!isPrivacyChecked(R.id.cb_agree)) {
                    return;
                }
                // 判断 "电话允许访问" 是否有权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    // Device IDs are filled before connecting because doLogin later copies
                    // app.IMEI, IMSI, ICCID and LINENUMBER into the login bean.
                    startTradeLogin(tradeAddressList);
                }
            }
        } else if (R.id.layout_loginqq_on == v.getId()) {
            // A new popup is built on each tap. Its callback shows the chosen minutes, saves them
            // under ProgressTimeQQ_progress and sets app.ProgressTimeQQ, which initData reads on
            // the next visit.
            loginPopupWindow = new LoginPopupWindow(this, 0);
            // 设置动画
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(layout_loginqq_on, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String minute) {
                        tv_minute.setText(minute + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", minute);
                        app.ProgressTimeQQ = minute;
                    }

                });
            }
        } else if (R.id.tv_back == v.getId()) {
            // cancelResult runs before finish so that callers from pages 2 and 9 receive
            // RESULT_CANCELED.
            cancelResult();
            finish();
        } else if (R.id.iv_user == v.getId()) {
            // Opens the account manager with page 13. A picked account comes back with result code
            // 577 and is handled in onActivityResult.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (R.id.iv_authCode == v.getId()) {
            refreshAuthCode();
        } else if (R.id.iv_accType == v.getId()) // 账号类型
        {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one entry or none there is nothing to choose, so the tap is ignored. The same
            // rule applies to the security-method button below.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (R.id.bt_check == v.getId()) { // 安全方式
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (R.id.tv_clear == v.getId()) { // 清空账号
            // Emptying the field lets the watcher hide the clear button. zjzhAccount is left as it
            // was, so typing the account again still resolves against it.
            et_user.setText("");
        }
    }

    /**
     * Routes by fromWhichPage after the account is saved. Pages 2 and 9 set RESULT_OK, page 12
     * sets 986, page 15 sets 985, and page 3 finishes; the others start their next screen. Both
     * callers call finish afterwards, so this screen always closes.
     */
    private void onLoginSuccess() {
        app.spUtils.putString("account_qq", account);
        // 存账户
        saveAccount();
        if (fromWhichPage == 2) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 3) {
            finish();
        } else if (fromWhichPage == 7) { // 历史成交
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromWhichPage == 5) { // 锁定/解锁
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromWhichPage == 8) {  //行权
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromWhichPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromWhichPage == 9) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 12) {
            setResult(986);
        } else if (fromWhichPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromWhichPage == 15) {
            setResult(985);
        } else if (fromWhichPage == 19) {
            // Reusing the incoming intent forwards all of its extras, including from_which_page,
            // to the next page.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromWhichPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if (fromWhichPage == 20) {  // 未登录股票账号时重新进入登录页
            // When the stock account is not logged in, this same screen is opened again for page
            // 20. Otherwise the structure page opens.
            if (!app.isGpLogin) {
                Intent intent = new Intent(this, DongHaiLoginForQQActivity.class);
                intent.putExtra("from_which_page", 20);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, ZhdcStructureZuHeActivity.class));
            }
        }
    }

    private void saveLoginTime() {
        // The login time is stored as "yyyy-MM-dd HH:mm:ss" text under login_time_qq.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", "" + date);
    }

    /**
     * Shows the RiskInfo disclosure with buttons built from MutualInfo when RiskInfo is non-empty.
     * Otherwise login completes at once. What a button does depends on ForceRiskBJ, on the
     * button's value and, for flag 2, on MutualBJ.
     */
    private void checkRiskInfo() {
        final String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // 强制标志为空或 0
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        // 取消登录
                        if ("0".equals(item.value)) {
                            return;
                        } else {
                            completeLogin();
                        }
                    }
                    // 强制标志为 1
                    if ("1".equals(forceRiskBj)) {
                        // 取消登录
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            completeLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                // A URL that does not start with http is treated as
                                // comma-separated text, and protocolIndex becomes the first
                                // character of its second field. For example "p,7q" gives "7",
                                // which starts request 36. An http or https URL opens through
                                // ACTION_VIEW instead.
                                if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskStart(protocolIndex);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                            // This returns without completing login. The user must finish the test
                            // or page and log in again.
                            return;
                        }
                    }

                    // When MutualBJ is "1", the chosen button value is reported to the server
                    // through sendMutualInfo.
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // 强制标志为 2
                    if ("2".equals(forceRiskBj)) {
                        // When the flag is "2", button "0" only reports the choice, and the login
                        // is not completed.
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                                completeLogin();
                            } else {
                                completeLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskStart(protocolIndex);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                            return;
                        }
                    }

                }
            });
            // Shown under the tag "riskInfo". The login stays pending until a button is pressed.
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            completeLogin();
        }
    }

    private boolean validateAuthCode() {
        // 仅图片验证码方式需要本地校验
        if (safeType != 0) return true;
        String authCode = et_authCode.getText().toString().trim();
        if (authCodeMode == 1) {// 需要校验用户输入的验证码
            if (authCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            } else if (!authCodeValue.equals(authCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Generates a 4-character value and keeps it in authCodeValue for validateAuthCode. The
        // field is emptied below so a stale entry never matches the new image.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        iv_authCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        et_authCode.setText("");
    }

    private void completeLogin() {
        // loginType "1" means a password change is required. In that case the login finishes only
        // when reply 25 reports success.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePasswordDialog();
        } else {
            // 交易登录成功
            app.isTradeLogin = true;
            onLoginSuccess();
            saveLoginTime();
            finish();
        }
    }

    // 本地配置,如账户类型，安全方式
    private void loadLocalConfig() {
        // tradeCfg is loaded only once here. applyBroker replaces it after a broker change before
        // calling this method again.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // "|" separates entries and commas separate fields inside each entry. STD reads fields by
        // position: account entries use field 1 for the label and field 2 for the code.
        String regEx = "\\|";
        String accountStr = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountStr);
        L.i(TAG, "安全方式:" + authCodeStr);

        String[] accountStrArray = accountStr.split(regEx);
        // split always returns at least one element, so a config with one entry or an empty one
        // hides the account-type selector.
        if (accountStrArray.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        int recordCount = 0;
        KeyValue keyValue;
        authTypes.clear();
        accountTypes.clear();
        recordCount = accountStrArray.length;
        if (recordCount > 0) {
            for (int i = 0; i < accountStrArray.length; i++) {
                keyValue = new KeyValue();
                keyValue.label = STD.getValue(accountStrArray[i], 1, ',');
                keyValue.code = STD.getValueInt(accountStrArray[i], 2, ',');
                // The third field of each account entry is read, but the result is not kept.
                STD.getValueInt(accountStrArray[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // A saved choice wins; otherwise the first entry's code is used. Code 7 labels the field
        // as a customer number, and every other code as a fund account.
        int code_qq = app.spUtils.getInt("account_type_qq", -1);
        if (code_qq == -1) {
            code_qq = accountTypes.get(0).code;
        }
        if (code_qq == 7) {
            tv_accType.setText("账户类型(客户号)");
        } else {
            tv_accType.setText("账户类型(资金账号)");
        }
        accountType = code_qq;

        // Security-method entries use field 1 for the label and field 3 for the code, the reverse
        // of the account entries' code position.
        String[] authCodeStrArray = authCodeStr.split(regEx);
        // This guard tests recordCount, the number of account entries, not the number of method
        // entries.
        if (recordCount > 0) {
            for (int i = 0; i < authCodeStrArray.length; i++) {
                keyValue = new KeyValue();
                keyValue.label = STD.getValue(authCodeStrArray[i], 1, ',');
                keyValue.code = STD.getValueInt(authCodeStrArray[i], 3, ',');
                STD.getValueInt(authCodeStrArray[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        updateAuthCodeView();
    }

    private void updateAuthCodeView() {
        // Sets the code field, image and button for the configured methods, and ends by setting
        // safeType. Nothing changes when no method is configured.
        if (authTypes.size() > 0) {
            int authCodeId = app.spUtils.getInt("auth_code_qq", -1);
            if (authCodeId == -1) {
                authCodeId = authTypes.get(0).code;
            }
            // With a single method, code 0 means a numeric picture code with the selector hidden.
            // Any other code means hidden numeric input, with the method's label on the button.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btn_check.setVisibility(View.GONE);
                    iv_authCode.setVisibility(View.VISIBLE);
                    et_authCode.setHint("请输入验证码");
                } else {
                    iv_authCode.setVisibility(View.GONE);
                    btn_check.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请口令验证码");
                    et_authCode.setText("");
                    btn_check.setText(authTypes.get(0).label);
                }
            } else {
                // With several methods, the button shows the label of the saved or first method.
                // Only code 0 shows the picture image.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCodeId) {
                        btn_check.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCodeId == 0) {
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    iv_authCode.setVisibility(View.VISIBLE);
                    btn_check.setVisibility(View.VISIBLE);
                    et_authCode.setHint("请输入验证码");
                } else {
                    iv_authCode.setVisibility(View.GONE);
                    btn_check.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请输入口令验证码");
                    et_authCode.setText("");
                }
            }
            // safeType comes from authCodeId, which is the saved preference or the first method's
            // code, not necessarily the code of a single configured method.
            safeType = authCodeId;
        }
    }

    private TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tv_clear.setVisibility(View.VISIBLE);
            } else {
                tv_clear.setVisibility(View.GONE);
            }
        }
    };

    // 保存账号
    private void saveAccount() {
        // Clears the first slot, from QQ_Account0 to QQ_Account{COUNTQQ}, whose accName equals the
        // account. A new slot is then written. For example, with COUNTQQ 2 and the account in slot
        // 1, slot 1 is cleared and slot 3 is written, so cleared slots are not reused.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, sp, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, sp, "QQ_Account" + i).accName, account)) {
                    AccountTool.clearUser(sp, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccountRecord();
        // The grown counter is saved so the next visit scans the new slot as well.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveAccountRecord() {
        // The counter is incremented before writing, so the record goes to the next free number,
        // for example QQ_Account3 after a count of 2.
        app.COUNTQQ++;
        Account vLogin = new Account();
        String accName = account;
        String accPwd = password;
        vLogin.accName = accName;
        vLogin.accPwd = accPwd;
        // Each holder account in gdzhList becomes a Shares entry of the saved record, next to the
        // account name and the typed password.
        for (AccountInfo.StockHolderInfo mStockHolderInfo : app.qqAccountInfo.gdzhList) {
            String shaName = mStockHolderInfo.gdzh;
            Shares mShares = new Shares();
            mShares.shaName = shaName;
            vLogin.lst.add(mShares);
        }
        AccountTool.saveUser(vLogin, gson, sp, "QQ_Account" + app.COUNTQQ);
    }

    // 选择服务器地址
    private void showTradeAddressDialog() {
        // An empty or missing stored list shows no dialog at all.
        List<String> addressList = app.spUtils.getArray("addr_trade_qq");
        String defaultAddress = app.mConnectAddress.qqAddress;
        if ((addressList != null) && (addressList.size() >= 1)) {
            int defaultItem = 0;
            List<String> names = new ArrayList<>();
            String strIp;
            for (int i = 0; i < addressList.size(); i++) {
                // Each option shows field 2 of its '|'-separated entry. The entry equal to
                // app.mConnectAddress.qqAddress is preselected and tagged as the current server.
                strIp = STD.getValue(addressList.get(i), 2, '|');
                String address = addressList.get(i);
                if (TextUtils.equals(address, defaultAddress)) {
                    defaultItem = i;
                    strIp += " (当前连接服务器)";
                }
                names.add(strIp);
            }
            choosingAddress = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(names, defaultItem, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String value, int which) {
                    List<String> address = new ArrayList<>();
                    // Login restarts with only the chosen address instead of the full
                    // tradeAddressList.
                    address.add(addressList.get(which));
                    L.i("address==选择==>" + address.get(0));
                    startTradeLogin(address);
                    choosingAddress = false;
                }
            });
            dialog.show();
        }
    }

    // 修改密码
    private void showChangePasswordDialog() {
        // The dialog's confirm callback passes its own view to modfiyPwd, which reads the three
        // password fields from it.
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Checks the old, new and confirmation passwords in that order, stopping at the first empty
     * one or at a mismatch. The new password is kept in commandPassword so reply 25 can store it,
     * and type 4 is sent.
     */
    public void modfiyPwd(View dialogView) {
        EditText et_pwd = dialogView.findViewById(R.id.et_pwd);
        EditText et_newPwd = dialogView.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = dialogView.findViewById(R.id.et_confirmPwd);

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
        commandPassword = newPwd;
        requestModifyPwd(pwd, newPwd, 4);
    }

    /**
     * The bean takes the account and the login password from mBasicInfo. The handler is set again
     * so the reply reaches onReceiveMessage. Without a trade net object nothing is sent and no
     * message appears.
     */
    private void requestModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone-binding page opened in setContentLayout, and cancelling it closes
        // this screen. Result 577 is accepted for any request code and expects the account in the
        // "account_qq_zjzh" extra.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            et_user.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            et_user.setSelection(et_user.getText().toString().trim().length());
        }
    }

    /**
     * Receives broker choices on the main thread and ignores events with no broker. The broker is
     * applied and then saved, so loadBrokerSelection can restore it on the next start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        applyBroker(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    // 券商选择
    public void loadBrokerSelection() {
        // Returns unless the login qsdm key reads exactly 0. A missing key reads as -1 and also
        // skips broker selection.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) return;
        // A stored brokers_code of 0 means no broker has been saved, so only the prompt text is
        // shown.
        if (0 != app.spUtils.getInt("brokers_code")) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tv_qs.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The account row opens the broker list only when no broker is set or the stock account is
        // not logged in.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    //选择券商
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Shows the broker's name and logo, rebuilds the option trade address list from two sources,
     * and reloads the login config for the new broker.
     */
    private void applyBroker(BrokersInfo brokers) {
        tv_qs.setText(brokers.qsName);
        int imgId;
        app.mBrokersInfo = brokers;
        String logoName = "appicon_" + brokers.qsdm;
        // Looks up the mipmap named "appicon_" plus the broker code. A result of 0 means no such
        // resource, so the default login icon is used.
        imgId = this.getResources().getIdentifier(logoName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) imgId = R.mipmap.login_icon;
        iv_qsIcon.setImageResource(imgId);

        // 交易地址
        Set<String> addrSet = new HashSet<>();
        int addrCount;
        String addrBuffer;
        String serverAddress;
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Each source is scanned for keys addr1..addrN, where N is the number of '|'
            // characters in the string, stopping at the first empty entry. Entries that name the
            // broker and do not contain "股票" keep the part before their first '|'.
            addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                addrBuffer = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrBuffer)) {
                    break;
                }
                if ((addrBuffer.contains(brokers.qsName))
                        && !(addrBuffer.contains("股票"))) {
                    L.i(TAG, "serveraddr:" + addrBuffer);
                    String[] spAddr = addrBuffer.split("\\|");
                    addrSet.add(spAddr[0]);
                }
            }
        }
        // After the saved addr_list, the brokers.cfg asset is read as a second source of
        // addresses.
        MIniFile mIniFile = new MIniFile();
        mIniFile.setData(mIniFile.getFromAssets(context, "brokers.cfg"));
        serverAddress = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + serverAddress);
        addrCount = countOccurrences(serverAddress, "|");
        for (int i = 1; i <= addrCount; i++) {
            addrBuffer = STD.getPara(serverAddress, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrBuffer)) {
                break;
            }
            if ((addrBuffer.contains(brokers.qsName))
                    && !(addrBuffer.contains("股票"))) {
                L.i(TAG, "localaddr:" + addrBuffer);
                String[] spAddr = addrBuffer.split("\\|");
                addrSet.add(spAddr[0]);
            }
        }
        List<String> addrList = new ArrayList<>();
        addrList.addAll(addrSet);
        for (String addr : addrList) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // The list is stored before being filtered, because the filter call reads it back from
        // preferences.
        app.spUtils.putArray(addrList, "addr_trade_qq");
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        // The configuration is reset before tradeCfg is reloaded, so loadLocalConfig reads the
        // account types and security methods for this broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLocalConfig();
    }

    /**
     * Counts the matches of needle found by repeated indexOf. The -2 start and the final -1
     * correct for the extra pass that ends the loop. For "a|b|c" with "|", matches at 1 and 3 end
     * with count 3, which returns 2.
     */
    private int countOccurrences(String haystack, String needle) {
        int count = 0;
        for (int i = -2; i != -1; count++) {
            if (i == -2) i = -1;
            i++;
            i = haystack.indexOf(needle, i);
        }
        return count - 1;
    }

    private void startTradeLogin(List<String> addrList) {
        // Starting a login closes address picking, so later failure dialogs can appear again.
        choosingAddress = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addrList);
        // initQqTradeNet leaves mTradeqqNet null when it has no usable address. In that case the
        // progress dialog is closed and a toast explains why.
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected net starts its keep-alive, and a connected one starts its connection with
        // a fixed string. Either way the following steps continue through replies in
        // onReceiveMessage.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Preselects the entry whose code equals safeType. A choice saves its code under auth_code_qq,
     * which updateAuthCodeView reads on the next visit.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] authCodes = new String[items.size()];
        int defSel = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                defSel = i;
            }
            authCodes[i] = items.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(authCodes, defSel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int which) {
                app.spUtils.putInt("auth_code_qq", items.get(which).code);
                safeType = items.get(which).code;
                // Code 0 shows the picture image and draws a new code. Any other code hides the
                // image and switches the field to hidden numeric input.
                if (items.get(which).code == 0) {
                    // 有图形验证码
                    iv_authCode.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_authCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    // 无图形验证码
                    iv_authCode.setVisibility(View.GONE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请输入口令验证码");
                    et_authCode.setText("");
                }
                btn_check.setText(value);
            }
        });
        dialog.show();

    }

    /**
     * Preselects the entry whose code equals accountType. A choice saves its code under
     * account_type_qq, and code 7 switches the label to customer number.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] authCodes = new String[items.size()];
        int defSel = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                defSel = i;
            }
            authCodes[i] = items.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(authCodes, defSel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int which) {
                app.spUtils.putInt("account_type_qq", items.get(which).code);
                accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    tv_accType.setText("账户类型(客户号)");
                } else {
                    tv_accType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            // On connection failure with the network up, an error dialog offers the server picker;
            // without a network only a toast appears. Both paths draw a new picture code.
            case 204:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            // A login-flow failure clears isTradeLogin. arg1 1 shows the connection dialog, and
            // any other arg1 shows msg.obj as a toast when it is a String.
            case 106:
                dismissProgressDialog();
                app.isTradeLogin = false;
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 0 starts the login: the password and the code field are read again at this
                // moment before the public IP lookup.
                if (msg.arg1 == 0) {
                    password = et_pwd.getText().toString().trim();
                    commandPassword = et_authCode.getText().toString().trim();
                    loginWithIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 is a successful login reply. Security method, account type and both
                    // passwords are stored in mBasicInfo for later screens and for the risk and
                    // password requests.
                    dismissProgressDialog();

                    //保存安全方式
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    // 记录相关账号信息
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = password;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;

                    // With the switch on, a non-empty AccountHint is shown before the risk check.
                    // With the switch off, the login completes directly and skips both dialogs.
                    if (app.qqSdxEnable) { //如果开关开启
                        String hint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", hint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) { // 修改口令成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    // 交易登录成功
                    app.isTradeLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Rebuilds the question list from every record of reply 36. Numbering starts
                    // at 1, so the first title reads "1、" followed by the question text. Request
                    // 37 follows.
                    MDBFNew db = (MDBFNew) msg.obj;
                    riskCheckList.clear();
                    int iNum = db.getRecordCount();
                    for (int i = 0; i < iNum; i++) {
                        db.seek(i);
                        int quest_no = db.getInt(682);
                        String questInfo = db.getString(685);
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = quest_no;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.title = riskCheckData.orderNum + "、" + questInfo;
                        riskCheckList.add(riskCheckData);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew db = (MDBFNew) msg.obj;
                    int iNum = db.getRecordCount();
                    for (int i = 0; i < iNum; i++) {
                        db.seek(i);
                        String answer = db.getString(687);
                        int quest_no = db.getInt(682);
                        // Each answer is attached to the question with the same number, and
                        // answers with an unknown number are dropped. Request 39 follows.
                        RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(quest_no, riskCheckList);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(answer);
                        }
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew db = (MDBFNew) msg.obj;
                    // The paper name from reply 39, the question list and protocolIndex go to
                    // RiskCheckActivity with from_where set to 1.
                    String paperName = db.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();

                        bundle.putString("paper_title", paperName);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                // A string error is ignored when suppressErrorTip is set. Every path except the
                // two early returns below ends by drawing a new picture code.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errorInfo = (String) msg.obj;
                    // When the config's qsdm is 34 and the error reports a machine binding, the
                    // login is retried with security method 1. The progress dialog stays open and
                    // no error is shown.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34
                            && errorInfo.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithIp(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (errorInfo.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // A message is not stacked on an error dialog that is still open.
                    if (tipDialog == null || !tipDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Shows an error with an OK button that opens the server picker. Nothing is shown while a
     * picker is open, and a dialog already open is replaced.
     */
    private void showErrorDialog(String msg) {
        // 正在选择服务器时不弹出
        if (choosingAddress) {
            return;
        }
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(this, "提示", msg, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showTradeAddressDialog(); // 选择服务器
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // When the permission is granted the real IDs are read; otherwise placeholders are
                // stored. The login starts in both cases.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                startTradeLogin(tradeAddressList);
                break;
        }
    }

    /**
     * Looks up the public IP first and falls back to the local address on failure. Either path
     * calls doLogin with the same account, password and type.
     */
    public void loginWithIp(String account, String password, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(account, password, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ipAddress) {
                doLogin(account, password, accountType, ipAddress);
            }
        });
    }

    /**
     * Builds the login bean from the arguments, device IDs, version, branch code and phone model,
     * and sends it through the trade net. The att and market fields are fixed.
     */
    private void doLogin(String account, String password, int accountType, String ipAddress) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tld = new TradeLoginBean();
        tld.type = accountType;
        tld.att = 6;
        tld.market = 0;
        tld.account = account;
        tld.tradePwd = password;
        tld.phone = app.spUtils.getString("phone");
        tld.ip = ipAddress;
        tld.mac = NetUtils.getLocalMacAddress(this);
        tld.imei = app.IMEI;
        tld.imsi = app.IMSI;
        tld.iccid = app.ICCID;
        tld.lineNumber = app.LINENUMBER;
        tld.version = app.ql_version;
        tld.code_yyb = app.yybCode;
        tld.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the code field as safePwd; every other method sends an empty one.
        if (safeType == 4) {
            tld.safeType = safeType;
            tld.safePwd = et_authCode.getText().toString().trim();
        } else {
            tld.safeType = safeType;
            tld.safePwd = "";
        }
        tld.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tld);
        }
        // The whole bean is also written to preferences as JSON under qqlogin_info, even when no
        // trade net object was present to send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tld));
    }

    /**
     * Reports the chosen disclosure button value with the stored account and password through
     * request 4.
     */
    private void sendMutualInfo(String mutualValue) {
        SdxInfo entity = new SdxInfo();
        entity.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        entity.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        entity.mutualValue = mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(entity);
        }
    }

    /**
     * Starts the risk test. Its reply, arg1 36, fills the question list and calls
     * requestRiskQuestions.
     */
    private void requestRiskStart(String protocolIndex) {
        SdxInfo entity = new SdxInfo();
        entity.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        entity.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        entity.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(entity);
        }
    }

    /**
     * Sends request 37, whose reply adds the answer options and calls requestRiskAnswers.
     */
    private void requestRiskQuestions(String protocolIndex) {
        SdxInfo entity = new SdxInfo();
        entity.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        entity.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        entity.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(entity);
        }
    }

    /**
     * Sends request 39, whose reply opens RiskCheckActivity with the collected list.
     */
    private void requestRiskAnswers(String protocolIndex) {
        SdxInfo entity = new SdxInfo();
        entity.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        entity.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        entity.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(entity);
        }
    }

    /**
     * Only pages 2 and 9 receive an explicit RESULT_CANCELED; other callers get no result set
     * here.
     */
    private void cancelResult() {
        if (fromWhichPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromWhichPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }
}
