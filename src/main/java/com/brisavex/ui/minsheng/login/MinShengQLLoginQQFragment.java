/*
 * Runs the options trade login screen: it fills the form from the chosen broker and the trade
 * config, checks the account, password, local auth code and privacy box, then connects through
 * app.mTradeqqNet and sends a login request. Server replies come back as Messages to
 * dispatchMessage, which chains the steps: a ready connection triggers loginTrade, and a
 * successful login copies the form values onto app.qqAccountInfo and may show account-hint and
 * risk-disclosure dialogs before finishTradeLogin stores the account and closes the activity.
 * Failures regenerate the auth code and can offer a server chooser. The fields accountType,
 * safeType and tradeAddresses are shared by setup, the choosers and the request builders.
 */
package com.brisavex.ui.minsheng.login;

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
import android.view.LayoutInflater;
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
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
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
 * Replies to every request are handled in dispatchMessage, and each method that sends something
 * first hands mainHandler to app.mTradeqqNet so that the reply is routed back here.
 */
public final class MinShengQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = MinShengQLLoginQQFragment.class.getSimpleName();
    /**
     * Store for the recent-account records that saveAccount writes and updateSavedAccounts
     * searches under keys QQ_Account<n>. It is assigned in initData, so it is null before that
     * runs.
     */
    public SPUtils accountPrefs;
    // 保存最近账号
    public Gson gson = new Gson();
    private TextView brokerNameText, accountTypeText, clearButton, minuteText;
    private Button checkButton, loginButton;
    private EditText accountInput, passwordInput;
    private ImageView brokerIcon, authCodeImage, accountManageIcon;
    private RelativeLayout authCodeLayout;
    private LinearLayout loginQqLayout;
    private EditText authCodeInput;
    /**
     * expectedAuthCode is the last code drawn by refreshAuthCode and is compared in
     * validateAuthCode. savedZjzhAccount is the unmasked account behind the masked text in
     * accountInput. account and password are captured on the login click and reused by
     * dispatchMessage when the connection reports ready. commandPassword is written onto the
     * account info after a login or a command change.
     */
    private String expectedAuthCode, savedZjzhAccount, account, password, commandPassword, protocolIndex;
    /**
     * Loaded lazily in loadTradeConfig and replaced in applyBroker after
     * app.resetConfigurationFile, so it follows the currently chosen broker.
     */
    private MIniFile tradeCfg = null;
    /**
     * Keyed 0..n-1 in config order by loadTradeConfig. The choosers and onClick treat a size of 1
     * or less as nothing to choose.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>(), authTypes = new SparseArray<>();
    private LoginPopupWindow popupWindow;
    /**
     * accountType and safeType are the codes placed in the login request. A safeType of 0 means
     * the local picture code is checked, and any other value skips that check. authCodeMode stays
     * -1 until initData reads it, and only a value of 1 shows and checks the local code.
     */
    private int accountType, safeType, authCodeMode = -1;
    /**
     * Server entries filtered by the saved selection and passed to connectTrade on the login path.
     */
    private List<String> tradeAddresses;
    /**
     * True while the server chooser is open. showErrorDialog returns early while it is set, and
     * connectTrade or a chosen server clears it.
     */
    private boolean addressSelecting;
    /**
     * At most one error dialog is kept. showErrorDialog replaces it, and message 102 checks it so
     * a second message dialog is not stacked on top.
     */
    private DialogUtils errorDialog;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * 输入明文设置清除按钮是否显示
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including setText from initView, onActivityResult and the
            // clear button, so the clear button follows programmatic changes too.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 监听器
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A null broker is ignored. Otherwise the broker is applied first, then its code and name
        // are saved so initBase can restore them on the next start.
        BrokersInfo bInfo = event.getBrokers();
        if (bInfo == null) {
            return;
        }
        applyBroker(bInfo);
        app.spUtils.putInt("brokers_code", bInfo.qsdm);
        app.spUtils.putString("brokers_name", bInfo.qsName);
    }

    /**
     * Besides returning the layout, this starts AuthCodeActivity with request 1 when the SmsSwitch
     * setting is 1 and no phone is stored. onActivityResult finishes the host activity if that
     * page returns RESULT_CANCELED.
     */
    @Override
    public int getLayoutId() {
        // 是否开启手机短信校验
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {
            // 未填写手机号
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    public void initBase() {
        // The default of -1 means a missing key also returns early, so broker selection is set up
        // only when qsdm is exactly 0.
        int qsdm = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        // 缓存券商信息
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        // 如果未指定券商，提供修改入口
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row becomes clickable when no broker is known yet or when app.isGpLogin is
        // false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    protected void bindClickListeners() {
        // Every button routes to onClick, which dispatches on the view id.
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        // 设置清除输入框
        clearButton.setOnClickListener(this);
        // Touching the password field goes through a listener that ListenerUtil builds around
        // keyBoardDialog.
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));

    }

    /**
     * Reads the three fields from the command-change dialog view and stops with a toast at the
     * first empty field or on a mismatch. On success the new value is kept in commandPassword and
     * sent as type 4. Message 100 with arg1 25 later stores commandPassword as the account's
     * CommandPassWord.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);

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
        } else {
            commandPassword = newPwd;
            sendModifyPwd(pwd, newPwd, 4);
        }
    }

    /**
     * 处理页面返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回值
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            savedZjzhAccount = data.getStringExtra("account_qq_zjzh");//填充账号
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 登录交易
        if (id == R.id.btn_login_trade) {
            // The checks run in a fixed order: network, empty account, empty password, auth code,
            // privacy box, then the phone-state permission. The first failure stops the login.
            String accName = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accName)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field may hold only the masked display of the saved account, so the real account
            // is derived from the text and savedZjzhAccount through StringUtils.replaceIfMasked
            // before anything is sent.
            account = StringUtils.replaceIfMasked(accName, savedZjzhAccount);

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            // On a wrong code this also regenerates the code, so the user must read the new image.
            if (!validateAuthCode()) {
                return;
            }
            if (!checkPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // 检查用户是否拒绝了权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//用户拒绝了
                L.i(LOG_TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());//弹出权限申请说明
            } else {//有权限
                L.i(LOG_TAG, "READ_PHONE_STATE Permission 已授权");
                // These device identifiers are stored on app and read later by sendLoginRequest.
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(tradeAddresses);
            }
        } else if (id == R.id.layout_loginqq_on) {
            // 超时时间选择框
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginQqLayout, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String value) {
                        minuteText.setText(value + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", value);
                        app.ProgressTimeQQ = value;
                    }

                });
            }
        } else if (id == R.id.iv_user) {//账号管理
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // The activity returns through onActivityResult, where only result code 577 is acted
            // upon.
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {//验证码
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {//账号类型
            L.i(LOG_TAG, "点击选择账号类型" + accountTypes.size());
            // With one or no configured account types there is nothing to pick, so the click is
            // ignored.
            if (accountTypes.size() <= 1) {
                return;
            } else {
                showAccountTypeChooser(accountTypes);
            }
        } else if (id == R.id.bt_check) {
            // 安全方式
            if (authTypes.size() <= 1) {
                return;
            } else {
                showAuthCodeChooser(authTypes);
            }
        } else if (id == R.id.tv_clear) {
            // 清除输入框
            accountInput.setText("");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both branches connect. When permission is denied, IMEI and IMSI get fixed marker strings
        // and ICCID and line number are set empty, so the login request still carries values.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                connectTrade(tradeAddresses);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTrade(tradeAddresses);
            }
        }
    }

    @Override
    public void initView() {
        // Must run after initData has bound the views and read authCodeMode. initBase can call
        // applyBroker, which already runs loadTradeConfig, so the config may be parsed twice here.
        initBase();
        loadTradeConfig();
        // 记录账号信息
        String accName = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(accName)) {
            savedZjzhAccount = accName;
            accountInput.setText(StringUtils.maskSensitive(accName));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }

        // 超时时间记录
        String progress_time = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved timeout wins. Otherwise the app's current ProgressTimeQQ value is shown.
        if (!TextUtils.isEmpty(progress_time)) {
            minuteText.setText(progress_time + "分钟");
            app.ProgressTimeQQ = progress_time;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // With authCodeMode 1 a first code is drawn now, so validateAuthCode has an
        // expectedAuthCode to compare against.
        if (authCodeMode == 1) {//开启验证码
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {//关闭验证码
            authCodeLayout.setVisibility(View.GONE);
        }
        // filterByKeyword narrows the stored server list using the saved selection string, and the
        // result is what the login click connects to.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        // Runs before initView. It reads authCodeMode and binds every view that initBase,
        // loadTradeConfig and initView later use.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // 获取单步验证码模式
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        brokerNameText = rootView.findViewById(R.id.tv_qs);
        brokerIcon = rootView.findViewById(R.id.iv_qsicon);
        accountInput = rootView.findViewById(R.id.et_user);
        passwordInput = rootView.findViewById(R.id.et_pwd);
        accountTypeText = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        loginQqLayout = rootView.findViewById(R.id.layout_loginqq_on);
        minuteText = rootView.findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = rootView.findViewById(R.id.iv_user);
        authCodeInput = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearButton = rootView.findViewById(R.id.tv_clear);
        // 账号密码本地存储文件
        accountPrefs = SPUtils.getInstance(context);
        // 获取保存记录数目
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        // 安全模式
        checkButton = rootView.findViewById(R.id.bt_check);
        // 输入框输入监听
        accountInput.addTextChangedListener(accountTextWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        //界面绑定监听器
        bindClickListeners();
        // The privacy checkbox is set up only when the new privacy mode is supported.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * 修改密码的请求
     */
    private void sendModifyPwd(String pwd, String newPwd, final int pwdType) {
        ModfiyPwdBean reqModfiyPwdBean = new ModfiyPwdBean();
        reqModfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        reqModfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        reqModfiyPwdBean.pwd = pwd;
        reqModfiyPwdBean.newPwd = newPwd;
        reqModfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(reqModfiyPwdBean);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // what 100 carries step results: arg1 0 for connection ready, 1 for login succeeded, 25
        // for command change succeeded. 106 is init failure, 102 is server text, and 204 is
        // connection failure. Failure paths end by regenerating the local code, except for the
        // early returns in 102.
        switch (msg.what) {
            case 100://初始化成功
                if (msg.arg1 == 0) {
                    // With the connection ready, the password is re-read and the auth-code field
                    // is copied into commandPassword before the login is sent. account was already
                    // fixed on the click.
                    password = passwordInput.getText().toString().trim();
                    commandPassword = authCodeInput.getText().toString().trim();
                    loginTrade(account, password, accountType);
                } else if (msg.arg1 == 1) {//登录成功
                    dismissProgress();
                    // 安全方式
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    // 保存账户类型
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = password;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.echoInfo = app.qqAccountInfo.mBasicInfo.getEchoInfo();
                    app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                    // 判断是否需要双录风险警示
                    if (app.qqSdxEnable) {
                        String mutualInfo = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(mutualInfo)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", mutualInfo);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            // 风险揭示书：包含风险提示、双录问答、跳转H5页面
                            showRiskInfo();
                        }
                    } else {
                        // 登录进入交易界面
                        finishTradeLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // The command change is done, so the same finishing steps as
                    // finishTradeLogin's normal branch run here, after the new commandPassword is
                    // stored.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginAccount();
                    recordLoginTime();
                    getActivity().finish();
                }
                break;
            case 106: // 初始化失败
                dismissProgress();
                // arg1 1 gets the connection-failure dialog, whose OK opens the server chooser.
                // Any other failure shows the server text if there is one.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 102: // 提示信息
                if (msg.obj instanceof String) {
                    String result = (String) msg.obj;
                    // For broker config qsdm 34, the machine-binding text switches safeType to 1
                    // and resends the login at once. The progress stays open and the code is not
                    // regenerated.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && result.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginTrade(account, password, accountType);
                        return;
                    } else {
                        dismissProgress();
                        // Connection-failure text gets the dialog with server choice. Other text
                        // gets a plain message unless errorDialog is already showing.
                        if (result.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        }
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showMessageDialog((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 204: // 连接失败
                dismissProgress();
                // Tells a dropped network apart from an unreachable server, and only the latter
                // offers the server chooser.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * 显示风险揭示书
     */
    private void showRiskInfo() {
        // An empty RiskInfo goes straight to finishTradeLogin. Otherwise the dialog button text
        // comes from MutualInfo, and the click handling depends on ForceRiskBJ being empty or "0",
        // "1", or "2". Within each case the clicked value decides: "0" only closes, "1" or "2"
        // finish the login, and "3" or "4" open QQBIniURL.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            String forceRisk = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // For an empty or "0" ForceRiskBJ, a value of "0" just leaves the dialog
                    // closed, and any other value finishes the login.
                    if (TextUtils.isEmpty(forceRisk) || "0".equals(forceRisk)) {//仅展示风险揭示书 确定按钮
                        if ("0".equals(mutualInfoItem.value)) {//点击遮罩
                            return;
                        } else {//点击我已阅读
                            finishTradeLogin();
                        }
                    }
                    if ("1".equals(forceRisk)) {//展示风险揭示书 我已阅读和我未阅读
                        if ("0".equals(mutualInfoItem.value)) {//点击遮罩
                            return;
                        } else if ("1".equals(mutualInfoItem.value)//点击我已阅读
                                || "2".equals(mutualInfoItem.value)//点击我已阅读
                        ) {
                            finishTradeLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {// 点击风险揭示书
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                // The "http" test also matches https URLs, and such URLs open in a
                                // VIEW intent. Any other value is read as a comma list whose
                                // second item's first character becomes protocolIndex. For
                                // example, "x,5y" splits into "x" and "5y" and gives "5" to
                                // RiskCheckActivity.
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {//零时本地显示风险揭示书样式
                                    String[] items = url.split(",");
                                    protocolIndex = items[1].substring(0, 1);
                                    L.d(LOG_TAG, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        //用于控制证券 交易商的风险揭示书
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 1);
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);

                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }

                            }
                        }
                    }
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // For "2", MutualBJ "1" means the clicked value is reported with
                    // sendMutualInfo. A value of "0" is reported without finishing, "1" and "2"
                    // are reported and then finish, and "3" or "4" open the disclosure as above.
                    if ("2".equals(forceRisk)) {//展示风险提示书和问卷 或者仅展示问卷
                        if ("0".equals(mutualInfoItem.value)) {//都未阅读
                            if ("1".equals(mutualBj))//第一次出现风控问卷
                                sendMutualInfo(mutualInfoItem.value);
                        } else if ("1".equals(mutualInfoItem.value)//点击我已阅读
                                || "2".equals(mutualInfoItem.value)//点击风控问卷
                        ) {
                            if ("1".equals(mutualBj)) {//第一次出现风控问卷
                                sendMutualInfo(mutualInfoItem.value);
                                finishTradeLogin();
                            } else {//不用出现风控问卷
                                finishTradeLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {// 点击风险揭示书
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {//零时本地显示风险揭示书样式
                                    String[] items = url.split(",");
                                    protocolIndex = items[1].substring(0, 1);
                                    L.d(LOG_TAG, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        //用于控制证券 交易商的风险揭示书
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 1);
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);

                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        }
                    }

                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            finishTradeLogin();
        }
    }

    /**
     * 验证码校验
     */
    private boolean validateAuthCode() {
        // Non-zero safe types pass here. Their entry is sent to the server instead, as safePwd,
        // but only for type 4.
        if (safeType != 0) {//口令验证
            return true;
        }
        String authCode = authCodeInput.getText().toString().trim();
        if (authCodeMode == 1) {   //用户开启验证码模式
            if (authCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            // The typed text must equal the generated code exactly, and a mismatch draws a fresh
            // code.
            if (!expectedAuthCode.equals(authCode)) {
                showMessageDialog("验证码不正确!");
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
        // Draws a new 4-character code as the image background. In debug builds with safe type 0
        // the field is prefilled with the code. In other builds the field is cleared, and in debug
        // builds with another safe type the field is left untouched.
        expectedAuthCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(expectedAuthCode));
        authCodeGenerator.createAuthCode(expectedAuthCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(expectedAuthCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * One parsed config entry: code is the numeric value sent or stored, and label is the text
     * shown in the choosers.
     */
    private static class KeyValue {
        public int code;
        public String label = "";
    }

    private void finishTradeLogin() {
        // 修改口令
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isTradeLogin = true;
            // 保存登录账号
            saveLoginAccount();
            // 记录登录时间
            recordLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 读取登录信息
     */
    private void loadTradeConfig() {
        // Entries are split on '|' and each is a comma list. The label is read with STD.getValue
        // at position 1, and the code with STD.getValueInt at position 2 for account types or
        // position 3 for safe types.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String acctTypeConfig = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypeConfig = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(LOG_TAG, "账号类型:" + acctTypeConfig);
        L.i(LOG_TAG, "安全方式:" + safeTypeConfig);

        String[] acctTypeTokens = acctTypeConfig.split("\\|");
        // With one or no account types the type arrow is hidden. split always returns at least one
        // element, so accountTypes is never empty after the loop.
        if (acctTypeTokens.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (acctTypeTokens.length > 0) {
            for (int i = 0; i < acctTypeTokens.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(acctTypeTokens[i], 1, ',');
                item.code = STD.getValueInt(acctTypeTokens[i], 2, ',');
                STD.getValueInt(acctTypeTokens[i], 3, ',');
                accountTypes.put(i, item);
            }
        }
        //填充默认账号类型
        int selectedCode = app.spUtils.getInt("account_type_qq", -1);
        if (selectedCode == -1) {
            selectedCode = accountTypes.get(0).code;
        }
        if (selectedCode == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = selectedCode;
        String[] safeTypeTokens = safeTypeConfig.split("\\|");
        authTypes.clear();
        if (acctTypeTokens.length > 0) {
            for (int i = 0; i < safeTypeTokens.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(safeTypeTokens[i], 1, ',');
                item.code = STD.getValueInt(safeTypeTokens[i], 3, ',');
                STD.getValueInt(safeTypeTokens[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        // Runs last, because it needs the freshly parsed authTypes to choose and apply safeType.
        updateAuthCodeMode();
    }

    /**
     * 刷新最近账户记录
     */
    private void updateSavedAccounts() {
        // 删除相同数据再进行存储
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, accountPrefs, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, accountPrefs, "QQ_Account" + i).accName, account)) {
                    AccountTool.clearUser(accountPrefs, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        // 存储账户个数信息
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void updateAuthCodeMode() {
        // Uses the saved safe type (auth_code_qq) or the first configured one, shapes the field's
        // input type, hint and image visibility to match, and stores the choice in safeType. With
        // several options the button shows the matching label. With a single option the button is
        // hidden only when that option's code is 0.
        if (authTypes.size() > 0) {
            int savedAuthCode = app.spUtils.getInt("auth_code_qq", -1);
            if (savedAuthCode == -1) {
                savedAuthCode = authTypes.get(0).code;
            }
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == savedAuthCode) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                // Code 0 is the local picture code, shown as plain digits. Other codes are typed
                // as a hidden numeric password and the field is cleared.
                if (savedAuthCode == 0) {//验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);//纯数字
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {//口令
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            } else {//只有一种类型 验证码 和 口令
                if (authTypes.get(0).code == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            }
            safeType = savedAuthCode;
        }
    }

    /**
     * 记录登录时间,用于超时操作
     */
    private void recordLoginTime() {
        // The local time is saved as yyyy-MM-dd HH:mm:ss under login_time_qq.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String str = simpledateformat.format(date);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_qq", "" + str);
    }

    /**
     * 保存登录账号
     */
    private void saveLoginAccount() {
        // The last account is saved here and initView restores it. The recent list is then updated
        // and a LoginEvent(1, 3) is posted to EventBus.
        app.spUtils.putString("account_qq", account);
        updateSavedAccounts();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * 保存账号信息
     */
    private void saveAccount() {
        // COUNTQQ is incremented before writing, so the first record lands in slot 1 and this code
        // never writes slot 0. The record holds the account, the password and one Shares entry per
        // stockholder account returned by the login.
        app.COUNTQQ++;
        Account account = new Account();
        account.accName = this.account;
        account.accPwd = this.password;
        List<AccountInfo.StockHolderInfo> listShare = app.qqAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo shares : listShare) {
            String gd = shares.gdzh;
            Shares share = new Shares();
            share.shaName = gd;
            account.lst.add(share);
        }
        AccountTool.saveUser(account, gson, accountPrefs, "QQ_Account" + app.COUNTQQ);
    }

    private void showAddressChooser() {
        // Each stored server is shown by field 2 of its '|'-separated text. The entry equal to
        // app.mConnectAddress.qqAddress is marked and preselected. Nothing opens when no servers
        // are stored.
        List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String selectedAddress = app.mConnectAddress.qqAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        List<String> items = new ArrayList<>();
        int defaultIndex = 0;
        for (int i = 0, count = addresses.size(); i < count; ++i) {
            String addressItem = addresses.get(i);
            String address = STD.getValue(addressItem, 2, '|');
            if (TextUtils.equals(addressItem, selectedAddress)) {
                address += " (当前连接服务器)";
                defaultIndex = i;
            }
            items.add(address);
        }
        addressSelecting = true;
        SingleChoiceDialog choiceDialog = new SingleChoiceDialog(context);
        choiceDialog.setTitle("选择交易服务器");
        choiceDialog.setData(items, defaultIndex, new SingleChoiceDialog.IOnClickListener() {

            @Override
            public void onSelected(String value, int pos) {
                // A chosen server is wrapped in a one-element list, so connectTrade tries only
                // that address.
                List<String> subList = new ArrayList<>();
                subList.add(addresses.get(pos));
                L.i("address==选择==>" + subList.get(0));
                connectTrade(subList);
                addressSelecting = false;
            }
        });
        choiceDialog.show();
    }

    private void showChangePwdDialog() {
        // Confirming the dialog hands its view to modfiyPwd, which validates it and sends the
        // change.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String value, int pos) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    private void showAuthCodeChooser(final SparseArray<KeyValue> options) {
        // Preselects the option whose code equals safeType, with the last match winning and index
        // 0 as the default. Picking an option persists the code, updates safeType and reshapes the
        // input: code 0 shows the image and draws a code, and other codes hide the image and clear
        // the field.
        int defaultIndex = 0;
        String[] title = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == safeType) {
                defaultIndex = i;
            }
            title[i] = options.get(i).label;
        }
        MultifunctionDialog dlg = new MultifunctionDialog(getActivity());
        dlg.showChoiceWithSelection(title, defaultIndex, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String value, int pos) {
                app.spUtils.putInt("auth_code_qq", options.get(pos).code);
                safeType = options.get(pos).code;
                if (options.get(pos).code == 0) {//验证码
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                } else {//口令
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                checkButton.setText(value);
            }
        });
        dlg.show();
    }

    private void showAccountTypeChooser(final SparseArray<KeyValue> options) {
        // Preselects the option matching accountType. Picking one persists it under
        // account_type_qq and relabels the field, with code 7 shown as 客户号.
        int defaultIndex = 0;
        String[] title = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == accountType) {
                defaultIndex = i;
            }
            title[i] = options.get(i).label;
        }
        MultifunctionDialog dlg = new MultifunctionDialog(getActivity());
        dlg.showChoiceWithSelection(title, defaultIndex, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String value, int pos) {
                app.spUtils.putInt("account_type_qq", options.get(pos).code);
                accountType = options.get(pos).code;
                if (options.get(pos).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dlg.show();
    }

    /**
     * 登录交易
     *
     * @param accountText    账号
     * @param password       账号密码
     * @param accountTypeNum 账号类型
     */
    public void loginTrade(final String accountText, final String password, final int accountTypeNum) {
        // 获取外网真实ip
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {

            // The public IP is looked up first. If that fails the local address is used, so the
            // request is always sent once either callback fires.
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(accountText, password, accountTypeNum, ip);
            }

            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendLoginRequest(accountText, password, accountTypeNum, ip);
            }
        });
    }

    /**
     * 发送登录请求
     *
     * @param accounttext    账号
     * @param password       账号密码
     * @param accountTypeNum 账号类型
     * @param ipText         ip 地址
     */
    private void sendLoginRequest(String accounttext, String password, int accountTypeNum, String ipText) {
        // Builds the request from the arguments, the device identifiers stored on app, the stored
        // phone, the MAC address and the device model and release. Only safe type 4 carries the
        // auth-code entry as safePwd, and other types send an empty value. The request is saved as
        // JSON under qqlogin_info even when no trade net exists to send it.
        L.i(LOG_TAG, "IMEI:" + app.IMEI);
        TradeLoginBean reqLoginBean = new TradeLoginBean();
        reqLoginBean.type = accountTypeNum;
        reqLoginBean.att = 6;
        reqLoginBean.market = 0;
        reqLoginBean.account = accounttext;
        reqLoginBean.tradePwd = password;
        reqLoginBean.phone = app.spUtils.getString("phone");
        reqLoginBean.ip = ipText;
        reqLoginBean.mac = NetUtils.getLocalMacAddress(context);
        reqLoginBean.imei = app.IMEI;
        reqLoginBean.imsi = app.IMSI;
        reqLoginBean.iccid = app.ICCID;
        reqLoginBean.lineNumber = app.LINENUMBER;
        reqLoginBean.version = app.ql_version;
        reqLoginBean.code_yyb = app.yybCode;
        reqLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            reqLoginBean.safeType = safeType;
            reqLoginBean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            reqLoginBean.safeType = safeType;
            reqLoginBean.safePwd = "";
        }
        reqLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(reqLoginBean);
        }
        //记录一下
        app.spUtils.putString("qqlogin_info", (new Gson()).toJson(reqLoginBean));
    }

    /**
     * 应用券商信息
     */
    private void applyBroker(BrokersInfo bInfo) {
        // Shows the broker name and the mipmap appicon_<qsdm>, falling back to login_icon when
        // there is none. It then gathers this broker's servers, stores them as addr_trade_qq,
        // refreshes tradeAddresses, and reloads and reparses the trade config.
        brokerNameText.setText(bInfo.qsName);
        app.mBrokersInfo = bInfo;
        // 修改交易图标
        String imgName = "appicon_" + bInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(LOG_TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);
        String serverAddrList;
        String addrList;
        Set<String> addressTextSet = new HashSet<>();
        // SP优先
        serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(LOG_TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds how many addrN keys are tried. For example,
            // three '|' characters try addr1..addr3, and the loop stops at the first empty one. An
            // address is kept when it contains the broker name and not 股票, and only the part
            // before its first '|' is stored.
            int addrCountServer = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCountServer; i++) {
                String address = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(address)) {
                    break;
                }
                if (address.contains(bInfo.qsName) && !address.contains("股票")) {
                    L.i(LOG_TAG, "serveraddr:" + address);
                    addressTextSet.add(address.split("\\|")[0]);
                }
            }
        }
        // The bundled brokers.cfg asset is read every time, and the HashSet merges it with the
        // saved list without duplicates and without keeping order.
        MIniFile iniFile = new MIniFile();
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(LOG_TAG, "addrList=" + addrList);
        int addrCountLocal = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCountLocal; i++) {
            String address = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(address)) {
                break;
            }
            if (address.contains(bInfo.qsName) && !address.contains("股票")) {
                L.i(LOG_TAG, "localaddr:" + address);
                addressTextSet.add(address.split("\\|")[0]);
            }

        }
        List<String> addrListAll = new ArrayList<>(addressTextSet);
        for (String element : addrListAll) {
            L.i(LOG_TAG, "Final addr--->" + element);
        }
        app.spUtils.putArray(addrListAll, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    private int countOccurrences(String str, String target) {
        // pos -2 marks the start and becomes -1, so the first indexOf starts at 0. Each later
        // search starts one past the previous hit. For example, "a|b|c" with "|" finds index 1,
        // then 3, then none, and returns 2.
        int occurances = 0;
        int pos = -2;
        while (pos != -1) {
            if (pos == -2) {
                pos = -1;
            }
            pos = str.indexOf(target, pos + 1);
            if (pos == -1) {
                break;
            }
            occurances++;
        }
        return occurances;
    }

    private void connectTrade(List<String> addresses) {
        // Clears addressSelecting and shows progress before rebuilding the net for the given
        // addresses. A null net means no address could be used, so the progress is closed again.
        addressSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addresses);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        // 判断是否断开连接
        L.i(LOG_TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected net gets startKeepAlive and a connected one gets startConnection. Either
        // way the outcome reaches dispatchMessage through mainHandler.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 发送双录请求
     */
    private void sendMutualInfo(final String mutualItem) {
        // Reports the clicked disclosure value together with the logged-in account and password.
        // Without a trade net it is silently skipped.
        SdxInfo request = new SdxInfo();
        request.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        request.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        request.mutualValue = mutualItem;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(request);
        }
    }

    /**
     * 错误信息显示
     *
     * @param errorMsg 错误信息信息
     */
    private void showErrorDialog(String errorMsg) {
        // Suppressed while the server chooser is open, and any open error dialog is replaced. OK
        // opens the server chooser, cancel only closes the dialog, and an exception while showing
        // is only logged.
        if (addressSelecting) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", errorMsg, null, true);
            errorDialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(LOG_TAG + "--->DialogShow:" + e.getMessage());
        }
    }
}
