/*
 * Runs the login screen for an options trading account: it picks a broker, connects to a trading
 * server, sends the login request and then walks the user through any confirmation, risk and
 * password-change steps the server asks for. initData binds the views and reads the captcha mode,
 * and initView restores the saved account, extension time and server list. initBase/applyBroker
 * set the broker and build the server addresses, and loadTradeConfig fills the account-type and
 * safety-type choices from the trading config. A login click validates the form and calls
 * connectTrade. Every server reply then comes back through dispatchMessage, which moves through
 * loginWithIp/doLogin, showConfirmCertDialog, showRiskDialog and proceedLogin. The steps share the
 * fields qqAccount, password, commandPwd, safeType and accountType, which are captured from the
 * form and read again when the replies arrive.
 */
package com.brisavex.ui.huafu.login;

import android.Manifest;
import android.app.Activity;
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
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.MultipleContentDialogFragment;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.options.R;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HuaFuQLLoginQQFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HuaFuQLLoginQQFragment.class.getSimpleName();

    /**
     * Shared by the AccountTool reads and writes in replaceSavedAccount and saveAccountRecord.
     */
    public Gson gson = new Gson();
    public SPUtils spUtils;

    /**
     * Loaded lazily by loadTradeConfig. applyBroker replaces it after app.resetConfigurationFile,
     * so the account and safety choices follow the chosen broker.
     */
    private MIniFile tradeCfg = null;
    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;

    private EditText etUser;
    private EditText etPwd;
    private TextView tvAccountType;
    private Button btnLogin;
    private LinearLayout layoutLoginQq;
    private TextView tvLoginMinute;
    private LoginPopupWindow popupWindow;
    private ImageView ivUser;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private RelativeLayout authCodeLayout;
    private Button btnCheck;
    private TextView tvClear;

    /**
     * Stays -1 until initData reads LoginAuthCode/authcode (default 0). Only the value 1 shows the
     * captcha layout and makes checkAuthCode compare the typed code.
     */
    private int authCodeMode = -1;
    /**
     * The last 4-character code drawn by refreshAuthCode; checkAuthCode compares the input against
     * it exactly.
     */
    private String authCode;
    private AuthCode authCodeGenerator = new AuthCode();

    /**
     * Keyed by position 0..n-1 in the config list, because the choice dialogs call get(i) with an
     * index rather than a code.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Same layout as accountTypes. Code 0 means the locally drawn image captcha; any other code
     * means the user types a command code instead.
     */
    private SparseArray<KeyValue> safeTypes = new SparseArray<>();
    /**
     * Current safety mode. 0 enables the local captcha check, 4 sends the typed field as safePwd
     * in doLogin, and 1 is forced by the machine-binding retry in dispatchMessage.
     */
    private int safeType;
    private int accountType;
    /**
     * Captured on the login click and re-read when message 100 with arg1 0 arrives, then copied
     * into mBasicInfo by proceedLogin.
     */
    private String password;
    private String qqAccount;
    /**
     * Holds the typed command code at login and is overwritten with the new password in modfiyPwd,
     * so the arg1 25 reply stores the new value.
     */
    private String commandPwd;
    /**
     * Candidate server list handed to connectTrade. It is rebuilt by applyBroker and replaced with
     * a single entry when the user picks a server.
     */
    private List<String> tradeAddresses;

    private DialogUtils errorDialog;
    /**
     * True while the server picker is open, so that showErrorDialog stays silent. It is cleared by
     * connectTrade and after a pick.
     */
    private boolean addressDialogShowing;

    @Override
    public int getLayoutId() {
        // When the SMS switch is 1 and no phone is saved, AuthCodeActivity is started with request
        // code 1; onActivityResult finishes the host if that screen is cancelled.
        int isOpen = app.getMIniFile().ReadInt("SmsSwitch", "switch", 0);
        String phone = app.spUtils.getString("phone");
        if (isOpen == 1 && TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_qq_huafu;
    }

    @Override
    public void initView() {
        // 初始化
        initBase();
        // 加载配置文件
        loadTradeConfig();
        // 回显账号
        String spAccount = app.spUtils.getString("account_qq");
        // Restores the last account saved by onLoginSucceeded and moves the cursor to the end of
        // the text.
        if (!TextUtils.isEmpty(spAccount)) {
            etUser.setText(spAccount);
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
        // 设置延长时长
        String progress = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved extension time overrides app.ProgressTimeQQ. Without one, the app's current
        // value is only displayed.
        if (!TextUtils.isEmpty(progress)) {
            tvLoginMinute.setText(progress + "分钟");
            app.ProgressTimeQQ = progress;
        } else {
            tvLoginMinute.setText(app.ProgressTimeQQ + "分钟");
        }
        // 刷新验证码
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // 获取缓存地址
        tradeAddresses = app.spUtils.getArray("addr_trade_qq");
        String selectIp = app.spUtils.getString("select_addr_trade_qq");
        tradeAddresses = filterByKeyword(tradeAddresses, selectIp);
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before any captcha decision, since initView and checkAuthCode depend on it.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);

        tvBrokerName = rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = rootView.findViewById(R.id.iv_qsicon);
        etUser = rootView.findViewById(R.id.et_user);
        etPwd = rootView.findViewById(R.id.et_pwd);
        tvAccountType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQq = rootView.findViewById(R.id.layout_loginqq_on);
        tvLoginMinute = rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(context);
        // Number of saved QQ_Account slots; replaceSavedAccount uses it as the upper bound of its
        // scan.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btnCheck = rootView.findViewById(R.id.bt_check);

        // Toggles the clear button as the account text changes.
        etUser.addTextChangedListener(accountWatcher);
        bindClickListeners();
    }

    public void initBase() {
        // 仅当配置的券商代码为0时才需要选择券商
        boolean isHuaFu = app.getMIniFile().ReadInt("login", "qsdm", -1) == 0;
        if (!isHuaFu) return;
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {//缓存中没有的话
            tvBrokerName.setText("请选择券商");
        }
        // 点击更换选择
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row becomes clickable only when no broker is set or isGpLogin is false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * 点击回调
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The selected broker comes back as a BrokersEvent handled by onEvent, not as an
            // activity result.
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Every control is routed to onClick, which dispatches on the view id.
     */
    protected void bindClickListeners() {
        btnLogin.setOnClickListener(this);
        layoutLoginQq.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    /********************** ↑初始化相关↑ **********************/

    /********************** ↓点击事件↓ **********************/

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login_trade) { // 账号登录
            // Checks run in this order: account, password, captcha, then READ_PHONE_STATE. With
            // the permission granted, IMEI/IMSI are read before connecting. Without it, only the
            // tip dialog is shown, and onRequestPermissionsResult for request 122 continues with
            // connectTrade.
            qqAccount = etUser.getText().toString().trim();
            password = etPwd.getText().toString().trim();
            //用户名检查
            if (TextUtils.isEmpty(qqAccount)) {
                showToast("输入账户不能为空！");
            } else if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
            } else if (checkAuthCode()) {
                // 判断是否有手机状态权限
                boolean checkPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
                if (checkPermission) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    connectTrade(tradeAddresses);
                }
            }
        } else if (id == R.id.layout_loginqq_on) { // 点击登录延长弹框
            // A new popup is built on each click. Its callback stores the chosen minutes both in
            // ProgressTimeQQ_progress, which initView reads back, and in app.ProgressTimeQQ.
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(time -> {
                    tvLoginMinute.setText(time + "分钟");
                    app.spUtils.putString("ProgressTimeQQ_progress", time);
                    app.ProgressTimeQQ = time;
                });
            }
        } else if (id == R.id.iv_user) { // 选择账号
            // The chosen account returns with result code 577, which onActivityResult handles.
            Intent mIntent = new Intent(getActivity(), AccountManageActivity.class);
            mIntent.putExtra("from_which_page_account", 13);
            startActivityForResult(mIntent, 0);
        } else if (id == R.id.iv_authCode) { // 刷新验证码
            refreshAuthCode();
        } else if (id == R.id.iv_accType) { // 选择账号类型
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With zero or one account type there is nothing to choose, so the dialog is skipped.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) { //选择其他验证类型
            if (safeTypes.size() <= 1) return;
            showAuthTypeDialog(safeTypes);
        } else if (id == R.id.tv_clear) { // 清空账号
            // Emptying the field makes accountWatcher hide the clear button.
            etUser.setText("");
        }
    }

    /********************** ↑点击事件↑ **********************/

    /********************** ↓事件监听↓ **********************/

    /**
     * 切换券商
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A null broker is ignored. Otherwise the broker is applied and persisted as
        // brokers_code/brokers_name, so initBase restores it next time.
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        applyBroker(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 577 is checked for any request code and carries the account under account_qq_zjzh. A
        // cancelled request 1, the SMS check from getLayoutId, posts LoginEvent(0, 0) and closes
        // the screen.
        if (resultCode == 577) {
            etUser.setText(data.getStringExtra("account_qq_zjzh"));
            etUser.setSelection(etUser.getText().toString().trim().length());
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            EventBus.getDefault().post(new LoginEvent(0, 0));
            getActivity().finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When permission is denied, placeholder strings are used for IMEI/IMSI. The connection is
        // attempted in both cases.
        if (requestCode != 122) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app.IMEI = NetUtils.getIMEI(context);
            app.IMSI = NetUtils.getIMSI(context);
        } else {
            app.IMEI = "NoPermissionGetIMEI";
            app.IMSI = "NoPermissionGetIMSI";
        }
        connectTrade(tradeAddresses);
    }

    @Override
    public void dispatchMessage(Message msg) {//Handler Call Back
        // Replies from the trading connection arrive here because every send first sets
        // mainHandler. Codes 106 and 204 end the attempt with an error and a new captcha; 100
        // drives the login steps; 102 carries an error text.
        switch (msg.what) {
            case 106:
                dismissProgress();
                // For 106, arg1 1 shows the error dialog, whose OK opens the server picker; any
                // other arg1 shows the String payload as a toast.
                if (msg.arg1 == 1) {//失败
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 204:
                dismissProgress();
                // The same failure gets a server-picker dialog when a network exists, and only a
                // toast when offline.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 0 starts the login request proper: the form is read again and loginWithIp
                // resolves the IP before doLogin sends.
                if (msg.arg1 == 0) {
                    qqAccount = etUser.getText().toString().trim();
                    password = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithIp(qqAccount, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    // arg1 1 is the login reply. A Confirmation containing "0x3024" leads to an
                    // account request; otherwise proceedLogin finishes the login.
                    if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation) && app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendAccountRequest(qqAccount, password);
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) { //修改口令回报
                    // arg1 25 answers the password change started from showModifyPwdDialog. The
                    // new command code is stored and the success steps run as in proceedLogin.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    onLoginSucceeded();
                    saveLoginTime();
                    getActivity().finish();
                } else {
                    // arg1 2 with arg2 18 carries confirmation records in an MDBFNew, shown by
                    // showConfirmCertDialog.
                    if ((msg.arg2 == 18) && (msg.arg1 == 2)) {
                        //确认书回报
                        if (msg.obj instanceof MDBFNew) {
                            showConfirmCertDialog((MDBFNew) msg.obj);
                        }
                    }
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    // For broker code 34, the machine-binding message triggers a retry with
                    // safeType 1. The progress indicator stays up and the method returns before
                    // the captcha refresh.
                    if ((qsdm == 34) && errorMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithIp(qqAccount, password, accountType);
                        return;
                    }
                    dismissProgress();
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // The message dialog is suppressed while an error dialog is visible, to avoid
                    // stacking dialogs.
                    if ((errorDialog == null) || (!errorDialog.isShowing())) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                // Even after an error, arg1 36 continues with proceedLogin.
                if (msg.arg1 == 36) {
                    proceedLogin();
                }
                break;
        }
    }

    /**
     * Saves the account that initView restores, rewrites the saved-account list, and posts
     * LoginEvent(1, 3) for listeners.
     */
    private void onLoginSucceeded() {
        app.spUtils.putString("account_qq", qqAccount);
        replaceSavedAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * 显示是否勾选风险风险揭示确认书弹框
     */
    private void showRiskDialog() {
        // 获取风险揭示内容字符串
        AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
        String content = mBasicInfo.RiskInfo;
        String options = mBasicInfo.MutualInfo;
        if (!TextUtils.isEmpty(content)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", content);
            bundle.putString("dialog_button", options);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if ("2".equals(item.value)) {
                        proceedLogin();
                    }
                }
            });
            dialog.show(getFragmentManager(), "");
        } else {
            proceedLogin();
        }
    }

    /**
     * 检查验证码
     */
    private boolean checkAuthCode() {
        // Only the image-captcha mode (safeType 0) with authCodeMode 1 is checked here. A wrong
        // code draws a new one, so the old code cannot be retried.
        if (safeType != 0) return true;
        String code = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) return true;
        if (code.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        if (!authCode.equals(code)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Draws a fresh 4-character code. Debug builds pre-fill it in captcha mode; release builds
        // clear the field in every mode.
        authCode = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) etAuthCode.setText(authCode);
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * 登录账号
     */
    private void proceedLogin() {
        // Copies the form state into app.qqAccountInfo.mBasicInfo. loginType "1" requires a
        // command-code change first, and that path finishes on the arg1 25 reply instead of here.
        AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
        mBasicInfo.safeType = safeType;
        mBasicInfo.accountType = accountType;
        mBasicInfo.PassWord = password;
        mBasicInfo.CommandPassWord = commandPwd;
        if ("1".equals(mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            onLoginSucceeded();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Checks, in order, old, new and confirm values and that new equals confirm. commandPwd is set
     * before sending so the arg1 25 handler can store it; pwdType 4 is passed unchanged.
     */
    public void modfiyPwd(View v) {

        EditText et_pwd, et_newPwd, et_confirmPwd;
        et_pwd = v.findViewById(R.id.et_pwd);
        et_newPwd = v.findViewById(R.id.et_newPwd);
        et_confirmPwd = v.findViewById(R.id.et_confirmPwd);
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
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * 账号有内容时显示清除按钮
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        // The clear button is visible only while the account field has text.
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /********************** ↑事件监听↑ **********************/

    /********************** ↓工具方法↓ **********************/

    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * 统计特定字符出现次数
     */
    private int countOccurrences(String text, String symbol) {
        int count = 0;
        for (int index = -2; (index = text.indexOf(symbol, index == -2 ? -1 : index + 1)) != -1; ) {
            ++count;
        }
        return count;
    }

    /********************** ↑工具方法↑ **********************/

    /********************** ↓网络请求相关↓ **********************/

    /**
     * 必须先连接交易服务器才能继续后面登录操作
     */
    private void connectTrade(List<String> addrs) {
        // initQqTradeNet builds the connection from the given list; a null result means no
        // address, so progress is dismissed. The handler is attached before connecting so replies
        // reach dispatchMessage. A disconnected link starts keep-alive, while a connected one
        // calls startConnection with the fixed string.
        addressDialogShowing = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addrs);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 发送确认信息
     */
    private void sendSdxInfo(String s) {
        // Sends the account, trade password and chosen value; showConfirmCertDialog passes "1".
        // Nothing is sent when there is no connection.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = s;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(info);
        }
    }

    /**
     * 发送修改口令请求
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Uses the account and trade password already copied into mBasicInfo by proceedLogin, plus
        // the old and new values from the dialog.
        ModfiyPwdBean pwdBean = new ModfiyPwdBean();
        pwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        pwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        pwdBean.pwd = pwd;
        pwdBean.newPwd = newPwd;
        pwdBean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(pwdBean);
        }
    }

    /********************** ↑网络请求相关↑ **********************/

    /********************** ↓弹框提示↓ **********************/


    private void showErrorDialog(String content) {
        // Silent while the server picker is open. Any visible error dialog is replaced, and OK
        // opens showAddressDialog. Exceptions from showing are only logged.
        if (addressDialogShowing) return;
        try {
            if ((errorDialog != null) && (errorDialog.isShowing())) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", content, null, true);
            errorDialog.setonClick(new IClickCallBack() {     //实现点击回调
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Preselects the entry whose code matches safeType, or index 0. The choice is persisted as
     * auth_code_qq for updateAuthCodeUi. Code 0 shows the image captcha with plain digits; other
     * codes use masked digits and an empty field.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> types) {
        String[] items = new String[types.size()];
        int defaultSel = 0;

        for (int i = 0; i < types.size(); ++i) {
            if (types.get(i).code == safeType) defaultSel = i;
            items[i] = types.get(i).label;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(items, defaultSel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String btnText, int which) {
                app.spUtils.putInt("auth_code_qq", types.get(which).code);
                safeType = types.get(which).code;
                if (types.get(which).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(btnText);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 确认书弹框
     */
    private void showConfirmCertDialog(MDBFNew mdbf) {
        // Joins field 559 of each record, one line per record. Zero records, or only empty text,
        // skip straight to showRiskDialog. OK sends "1" before the risk step; cancel only shows a
        // toast.
        int count = mdbf.getRecordCount();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < count; ++i) {
            mdbf.seek(i);
            String text = mdbf.getString(559);
            mdbf.getInt(1820);
            builder.append(text);
            builder.append("\n");
        }
        if (TextUtils.isEmpty(builder.toString())) {
            showRiskDialog();
        } else {
            MultipleContentDialogFragment.newInstance("确认书", builder.toString(), new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onClickOk() {
                    sendSdxInfo("1");
                    showRiskDialog();
                }
            }).show(getFragmentManager(), "");
        }
    }

    /**
     * Preselects the current accountType and persists the choice as account_type_qq. Code 7 labels
     * the field as customer number; every other code labels it as fund account.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> types) {
        String[] items = new String[types.size()];
        int defaultSel = 0;

        for (int i = 0; i < types.size(); ++i) {
            if (types.get(i).code == accountType) defaultSel = i;
            items[i] = types.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(items, defaultSel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String btnText, int which) {
                app.spUtils.putInt("account_type_qq", types.get(which).code);
                accountType = types.get(which).code;
                if (types.get(which).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 修改口令弹框
     */
    private void showModifyPwdDialog() {
        // The dialog's button passes the inflated view to modfiyPwd, which reads its three fields.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(context);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                modfiyPwd(view);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 选择交易服务器
     */
    private void showAddressDialog() {
        // Uses the full cached list rather than the filtered field. Each entry is shown by the
        // part STD.getValue returns at position 2 for '|'. The entry equal to the current
        // connection is marked and preselected. An empty or missing list shows nothing.
        List<String> tradeAddresses = app.spUtils.getArray("addr_trade_qq");
        String connectAddress = app.mConnectAddress.qqAddress;
        if (tradeAddresses != null && tradeAddresses.size() >= 1) {
            List<String> dispList = new ArrayList<>();
            int initialSelection = 0;
            int index = 0;
            for (String addr : tradeAddresses) {
                String itemName = STD.getValue(addr, 2, '|');
                if (TextUtils.equals(addr, connectAddress)) {
                    itemName += " (当前连接服务器)";
                    initialSelection = index;
                }
                dispList.add(itemName);
                index++;
            }
            addressDialogShowing = true;
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
            singleChoiceDialog.setTitle("选择交易服务器");
            // The pick reconnects with just that one address.
            singleChoiceDialog.setData(dispList, initialSelection, (text, which) -> {
                List<String> singleList = new ArrayList<>();
                singleList.add(tradeAddresses.get(which));
                L.i("address==选择==>" + singleList.get(0));
                connectTrade(singleList);
                addressDialogShowing = false;
            });
            singleChoiceDialog.show();
        }
    }

    /**
     * Looks up the public IP. On failure the local IP is used, so doLogin runs in both cases.
     */
    public void loginWithIp(final String qqAccount, String password, int account) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(qqAccount, password, account, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String result) {
                doLogin(qqAccount, password, account, result);
            }
        });
    }

    /**
     * Builds the login request from the form, the device IDs collected before connecting, and app
     * settings.
     */
    private void doLogin(String qqAccount,String password,int accountType,String real_ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 0x06;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = qqAccount;
        tradeLoginBean.tradePwd = password;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = real_ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed field as safePwd; every other mode sends an empty
        // string.
        if ((safeType == 4)) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }

        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        // The request is serialized to qqlogin_info even when no connection was available to send
        // it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }

    /********************** ↑弹框提示↑ **********************/

    /********************** ↓逻辑处理↓ **********************/

    /**
     * 切换券商
     */
    private void applyBroker(BrokersInfo brokers) {
        // The icon is found by name, for example qsdm 12 gives "appicon_12". getIdentifier returns
        // 0 when no such resource exists, so login_icon is used.
        tvBrokerName.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        String imgName = "appicon_" + brokers.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        //获取地址
        Set<String> tempTradeAddr = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {//服务器下发地址
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The '|' count bounds the keys tried from addr1 upward, and the first empty key stops
            // the scan. Kept entries must contain the broker name and not "股票"; only the text
            // before the first '|' is stored.
            int addrNum = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrNum; i++) {
                String addrName = "addr" + i;
                String addr = STD.getPara(serverAddrList, addrName, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(brokers.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    tempTradeAddr.add(addr.split("\\|")[0]);
                }
            }
        }

        //本地配置文件地址
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrNum = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrNum; i++) {
            String addrName = "addr" + i;
            String addr = STD.getPara(addrList, addrName, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokers.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                tempTradeAddr.add(addr.split("\\|")[0]);
            }
        }

        List<String> tradeAddrList = new ArrayList<>();
        tradeAddrList.addAll(tempTradeAddr);
        for (String addr : tradeAddrList) {
            L.i(TAG, "Final addr--->" + addr);
        }

        //保存地址
        app.spUtils.putArray(tradeAddrList, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        //加载交易配置文件
        loadTradeConfig();
    }

    /**
     * 加载交易配置文件
     */
    private void loadTradeConfig() {
        // Both config values are '|'-separated lists of comma-separated entries. An account type
        // takes its label from field 1 and its code from field 2; a safety type takes its label
        // from field 1 and its code from field 3.
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypeStr);
        L.i(TAG, "安全方式:" + safeTypeStr);
        String[] accountTypeArray = accountTypeStr.split("\\|");
        // The type selector is hidden when only one account type is configured.
        if (accountTypeArray.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountTypeArray.length > 0) {
            for (int i = 0; i < accountTypeArray.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(accountTypeArray[i], 1, ',');
                item.code = STD.getValueInt(accountTypeArray[i], 2, ',');
                STD.getValueInt(accountTypeArray[i], 3, ',');
                accountTypes.put(i, item);
            }
        }
        // 获取缓存账户类型
        int spAccType = app.spUtils.getInt("account_type_qq", -1);
        // split on an empty string yields one empty element, so get(0) exists even when nothing is
        // configured. A cached type takes precedence over the first entry.
        if (spAccType == -1) spAccType = accountTypes.get(0).code;
        if (spAccType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = spAccType;
        String[] safeTypeArray = safeTypeStr.split("\\|");
        safeTypes.clear();
        if (accountTypeArray.length > 0) {
            for (int i = 0; i < safeTypeArray.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(safeTypeArray[i], 1, ',');
                item.code = STD.getValueInt(safeTypeArray[i], 3, ',');
                STD.getValueInt(safeTypeArray[i], 2, ',');
                safeTypes.put(i, item);
            }
        }

        updateAuthCodeUi();
    }

    /**
     * 根据安全方式刷新验证码输入区域
     */
    private void updateAuthCodeUi() {
        // The cached auth_code_qq, or the first entry's code, decides the mode and becomes
        // safeType, even when only one entry exists. With one entry the chooser button appears
        // only in command-code mode; with several it is shown and labelled with the matching
        // entry.
        if (safeTypes.size() > 0) {
            int spAuthCodeType = app.spUtils.getInt("auth_code_qq", -1);
            if (spAuthCodeType == -1) {
                spAuthCodeType = safeTypes.get(0).code;
            }
            if (safeTypes.size() == 1) {
                if (safeTypes.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnCheck.setText(safeTypes.get(0).label);
                }
            } else {

                for (int i = 0; i < safeTypes.size(); ++i) {
                    if (safeTypes.get(i).code == spAuthCodeType) {
                        btnCheck.setText(safeTypes.get(i).label);
                        break;
                    }
                }
                if (spAuthCodeType == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(
                            InputType.TYPE_CLASS_NUMBER
                                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            safeType = spAuthCodeType;
        }
    }

    private void saveLoginTime() {
        // Stored as local time in the form year-month-day hours:minutes:seconds, for example
        // 2000-01-31 08:05:09.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String date = formatter.format(curDate);
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", date + "");
    }

    /**
     * 替换账户的缓存
     */
    private void replaceSavedAccount() {
        // Scans slots QQ_Account0 to QQ_Account{COUNTQQ}, skips empty slots, and clears the first
        // one holding this account. A new record is then saved in a fresh slot. For example, with
        // COUNTQQ 2 and the account in slot 1, slot 1 is cleared, slot 3 is written and 3 is
        // persisted.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) == null) continue;
            if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, qqAccount)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveAccountRecord() {
        // The counter is incremented before saving, so starting from 0 the first record lands in
        // QQ_Account1. Each shareholder code in gdzhList is stored as a Shares entry.
        app.COUNTQQ++;
        Account account = new Account();
        //账户密码
        String accName = qqAccount;
        String accPwd = password;
        account.accName = accName;
        account.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo holderInfo : app.qqAccountInfo.gdzhList) {
            //股东代码
            String gdzh = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /********************** ↑逻辑处理↑ **********************/
}
