/*
 * Drives the stock-trading login screen. It reads the broker and trade configuration to build the
 * account-type, security-type and branch choices, then checks the typed account, password, captcha
 * and phone-state permission before connecting to a trade server. Replies from the trade
 * connection arrive in dispatchMessage through mainHandler, which is re-attached before each
 * request. A handshake reply starts a public-IP lookup and then the login request. A successful
 * login may pass through hint, risk, evaluation and password-change dialogs, each ending in
 * proceedLogin or finishLogin. Shared state lives in the fields authType, accountType, gpAccount
 * and gpPassword, and in app-wide fields on app.
 */
package com.sellalia.stock.ui.qlmoni.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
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
import com.sellalia.common.base.BaseFragment;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QlMoNiQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QlMoNiQLLoginGpFragment.class.getSimpleName();
    /**
     * Built anew on every tap of the login-duration row; its callback reports the chosen minutes.
     */
    LoginPopupWindow loginPopupWindow;
    /**
     * Preferences instance passed to AccountTool for the numbered GP_Account slots; every other
     * setting goes through app.spUtils.
     */
    public SPUtils spUtils;
    public Gson gson = new Gson();

    /**
     * Loaded from app.getTradZtMIniFile only when branch mode is on, in setupYybSpinner.
     */
    protected MIniFile tradeZtIni;
    private Spinner yybSpinner;
    /**
     * Static, so every instance shares it. setupYybSpinner rebuilds it as "name,index" strings,
     * and myAdapter reads it. A slot whose dep key is empty stays null.
     */
    private static String[] departmentNames = null;
    private myAdapter depAdapter = null;
    /**
     * Set to 1 when the trade config asks for a branch, otherwise -1. It decides whether the
     * spinner is shown and whether saveBusinessCode stores anything.
     */
    private int depMode = -1;
    private String selectedDepInfo = "";
    /**
     * Written only as a side effect of myAdapter.getView drawing the selected row, then persisted
     * by saveBusinessCode as the spinner position to restore.
     */
    private int selectedDepIndex = -1;
    /**
     * Read from LoginAuthCode/authcode in initData. A value of 1 shows the captcha row and makes
     * checkAuthCode demand a match; any other value skips the check.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * The four-character code last drawn by refreshAuthCode, compared with the typed text in
     * checkAuthCode.
     */
    private String authCodeText;
    /**
     * Loaded lazily from app.getTradeCfg, and replaced in applyBroker after the configuration is
     * reset for a new broker.
     */
    private MIniFile tradeCfg = null;

    /**
     * One choice in the account-type or security-type dialogs: key is the numeric code stored and
     * sent to the server, label is the text the user sees.
     */
    private class KeyValue {
        public int key;
        public String label = "";
    }

    /**
     * Both maps are keyed by position 0..size-1, so get(i) with i below size() works as a list
     * index in the dialog builders.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Sent as the login type. The value 7 switches the label to customer number; any other value
     * labels the field as fund account.
     */
    private int accountType;
    /**
     * Security mode. 0 is the drawn captcha checked locally; 4 sends the typed code as safePwd;
     * any other value sends an empty safePwd. The 102 handler can switch it to 1 and retry.
     */
    private int authType;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountInput;
    private EditText pwdInput;
    private Button authTypeButton;
    private RelativeLayout yybCodeLayout;
    private EditText authCodeInput;
    private RelativeLayout authCodeLayout;
    private ImageView authCodeImage;
    private Button loginButton;
    private TextView popupMinuteText;
    private LinearLayout popupLayout;
    private ImageView yybSpinnerIcon;
    private ImageView userAccountIcon;
    /**
     * Server addresses for the current broker, handed to app.initGpTradeNet when connecting.
     */
    private List<String> addressList;
    /**
     * The account actually sent to the server, taken from StringUtils.replaceIfMasked with the
     * typed text and accountNo, not read straight from the field.
     */
    private String gpAccount;
    private String gpPassword;
    /**
     * Filled from the auth-code input when the login request is sent, and replaced by the new
     * password in modfiyPwd so that the 25 reply can store it.
     */
    private String commandPwd;
    private DialogUtils errorDialog;
    /**
     * True while the server picker is open, so that showErrorDialog does not stack another error
     * dialog over it.
     */
    private boolean addressDialogShown;
    private TextView titleText;
    private TextView backText;
    private TextView accountTypeText;
    /**
     * The full account number, while the input shows only the masked form.
     */
    private String accountNo; //账号

    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    private TextView clearButton;

    /**
     * Restores the saved broker only when the ini login/qsdm value is 0. The -1 default means a
     * missing key also returns at once.
     */
    public void initBase() {
        int curBroker = iniFile.ReadInt("login", "qsdm", -1);
        if (curBroker != 0) {
            return;
        }
        // A saved brokers_code of 0 means no broker was ever picked, so the name field prompts for
        // a choice instead.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        // 券商切换
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the picker only while no broker is set or the trade session is not
        // logged in.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Opens the broker list through the router; the pick returns as a BrokersEvent to onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybSpinnerIcon.setOnClickListener(this);
        userAccountIcon.setOnClickListener(this);
        userAccountIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Validates the three fields of the change-password dialog in order and stops at the first
     * empty or mismatched one. The values are trimmed, so all-space input counts as empty.
     */
    public void modfiyPwd(View dialogView) {
        EditText etPwd = (EditText) dialogView.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) dialogView.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) dialogView.findViewById(R.id.et_confirmPwd);
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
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
        // Stored before sending, so that the arg1 25 success reply can copy the new password into
        // the account info.
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_CANCELED) {
            activity.finish();
        } else if (resultCode == 577) {// 从账户界面进行回退而来
            // Keeps the raw account in accountNo while the field shows the masked form, with the
            // cursor placed at the end.
            accountNo = data.getStringExtra("account_gp_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The login tap checks, in order, network, account, password and captcha, then the
        // phone-state permission; any failing check stops before a connection is made.
        if (id == R.id.btn_login_trade) {
            String account = accountInput.getText().toString().trim();
            gpPassword = pwdInput.getText().toString().trim();
            boolean isNetWork = NetUtils.isNetWorkConnected(context);
            if (!isNetWork) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            gpAccount = StringUtils.replaceIfMasked(account, accountNo);
            if (TextUtils.isEmpty(gpPassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) return;
            // When permission is missing, only the tip dialog is shown and no connection starts
            // here. onRequestPermissionsResult with code 122 connects whether or not access is
            // granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are stored on app before connecting because sendLoginRequest
                // copies them into the login request.
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTradeServer(addressList);
            }

        } else if (id == R.id.layout_logingp_on) {
            loginPopupWindow = new LoginPopupWindow(getActivity(), 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    // The chosen minutes are saved under ProgressTimeGP_progress and into
                    // app.ProgressTimeGP; initView restores them on the next open.
                    @Override
                    public void onInput(String minute) {
                        popupMinuteText.setText(minute + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", minute);
                        app.ProgressTimeGP = minute;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            // Tapping the arrow icon opens the branch spinner as if the spinner itself were
            // tapped.
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // The extra 14 tells AccountManageActivity which page opened it; a chosen account
            // returns with resultCode 577.
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // The type dialogs open only when more than one option exists; with one option the
            // choice is fixed.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * 校验图形验证码，仅在验证码方式且开启验证码时检查
     */
    private boolean checkAuthCode() {
        // Only authType 0 uses the drawn captcha, so every other mode passes at once. In mode 1 an
        // empty entry or any mismatch fails; a mismatch also draws a new code. The comparison is
        // exact, so "aB3x" against "ab3x" fails.
        if (authType != 0) return true;
        String authCode = authCodeInput.getText().toString().trim();
        switch (authCodeMode) {
            case 1:
                if (authCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else if (!authCodeText.equals(authCode)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
                break;
            case 2:
                break;
        }
        return true;
    }

    private void refreshAuthCode() {
        // Draws a new four-character code and shows it as the image background.
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();

        // Debug builds prefill the answer when in captcha mode; release builds always clear the
        // field so the old answer cannot be reused.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {// 验证码
                authCodeInput.setText(authCodeText);
            }
        } else {
            authCodeInput.setText("");
        }

    }

    private int getBusinessCode() {
        // Returns the stored Busines_Code, which saveBusinessCode writes as the spinner position,
        // so setupYybSpinner can reselect the last branch.
        return !String.valueOf(app.spUtils.getInt("Busines_Code")).isEmpty() ? app.spUtils.getInt("Busines_Code") : 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Connects whether or not access was granted; on denial, placeholder identifiers and
            // empty strings are sent in the login request instead.
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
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

    private void connectTradeServer(List<String> addressList) {
        // Clears the picker flag so that errors from this attempt can show a dialog again.
        addressDialogShown = false;
        showProgress("登录中，请稍侯...");
        // Builds the trade connection from the given list; a null result means there was no
        // address to use, so the progress is dismissed.
        app.initGpTradeNet(addressList);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // Attaches mainHandler so that every reply from this connection lands in dispatchMessage.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // When not connected, only release is called here; when connected, the handshake starts
        // with the fixed protocol version string.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            // 交易版本号
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    @Override
    public int getLayoutId() {
        // Sets iniFile, which initData reads, so this must run before it. When the SMS switch is
        // on and no phone number is saved, AuthCodeActivity is started; cancelling it finishes the
        // activity through onActivityResult.
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // Uses the views that initData binds, so initData must run first. initBase comes before
        // loadAccountConfig so that a restored broker can reload the config before the types are
        // read.
        initBase();
        loadAccountConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        String savedAccount = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(savedAccount)) {
            accountNo = savedAccount;
            accountInput.setText(StringUtils.maskSensitive(savedAccount));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        // The captcha row is shown and filled only in mode 1.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        String progressTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            popupMinuteText.setText(progressTime + "分钟");
            app.ProgressTimeGP = progressTime;
        } else {
            popupMinuteText.setText(app.ProgressTimeGP + "分钟");
        }
        // The addresses for the login tap come from the stored list, filtered against the saved
        // server selection.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // authCodeMode is read here, before initView checks it.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        pwdInput = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        popupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        popupMinuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybSpinnerIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userAccountIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        // Restores the count of saved account slots, which removeSavedAccount scans and
        // saveAccount extends.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) rootView.findViewById(R.id.bt_check);
        accountInput.addTextChangedListener(accountWatcher);
        bindClickListeners();
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100://登录
                // Handshake reply (arg1 0, arg2 146). It re-reads the password and captures the
                // auth-code input into commandPwd, then looks up the public IP before sending the
                // login.
                if (msg.arg1 == 0 && msg.arg2 == 146) {
                    gpPassword = pwdInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();
                    loginWithRealIp(gpAccount, gpPassword, accountType);

                } else if (msg.arg1 == 1) {
                    // Login accepted. The chosen modes and both passwords are written into
                    // gpAccountInfo because later requests read PassWord from there.
                    dismissProgress();
                    AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                    basicInfo.safeType = authType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = gpPassword;
                    basicInfo.CommandPassWord = commandPwd;
                    // With gpSdxEnable set, an account hint (if any) is shown first, and its
                    // button leads to the risk dialog; otherwise the login completes through
                    // proceedLogin.
                    if (app.gpSdxEnable) {
                        final String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });

                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // The command password change succeeded, so the new password is stored and the
                    // login is completed.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    finishLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0) {// 动态测评
                    if (msg.obj instanceof MDBFNew) {
                        showDynamicEvaluation(app.gpAccountInfo.mBasicInfo.Compwdforcmodiflag);
                    }
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    // For broker 34, a machine-binding error switches authType to 1 and retries
                    // the login at once, keeping the progress dialog and skipping the captcha
                    // refresh.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && errorMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authType = 1;
                        loginWithRealIp(gpAccount, gpPassword, accountType);
                        break;
                    }
                    dismissProgress();
                    // A connection failure gets the error dialog with the server-picker option;
                    // other errors get a plain message dialog unless the error dialog is already
                    // up.
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        break;
                    }
                    if (null == errorDialog || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                // Reached by every 102 reply except the two branches above that break early.
                refreshAuthCode();
                break;
            case 107:
                // Marks the stock session as logged out; arg1 1 means a connection failure,
                // otherwise the message text is shown as a toast.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // The network state decides between the server-error dialog and a plain network
                // toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // Builds the labels and preselects the entry whose key equals authType. When none matches,
        // the first entry stays selected.
        String[] itemList = new String[items.size()];
        int selectedIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key == authType) {
                selectedIndex = i;
            }
            itemList[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(itemList, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                // The pick is persisted so that setupAuthView restores it. Key 0 shows the captcha
                // image with plain digits; other keys hide it and mask the digits.
                app.spUtils.putInt("auth_code_gp", items.get(which).key);
                authType = items.get(which).key;
                if (items.get(which).key == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                authTypeButton.setText(item);
            }
        });
        dialog.show();
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Same pattern as the auth dialog, for account types; the pick is saved under
        // account_type_gp.
        String[] itemList = new String[items.size()];
        int selectedIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).key == accountType) {
                selectedIndex = i;
            }
            itemList[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(itemList, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                app.spUtils.putInt("account_type_gp", items.get(which).key);
                accountType = items.get(which).key;
                // Key 7 relabels the field as customer number; any other key labels it as fund
                // account.
                if (items.get(which).key == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();

    }

    // 统计子串出现的次数
    private int countOccurrences(String actualString, String specialString) {
        // The sentinel -2 makes the first search start at index 0, and each later search starts
        // one past the last hit. Overlapping matches therefore count: "aaa" with "aa" finds
        // indexes 0 and 1 and returns 2, and "a|b|c" with "|" returns 2.
        int count = 0;
        int indexOf = -2;
        while (indexOf != -1) {
            indexOf = indexOf == -2 ? -1 : indexOf;
            indexOf = actualString.indexOf(specialString, indexOf + 1);
            if (indexOf != -1) {
                count++;
            }
        }
        return count;
    }

    private void loadAccountConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Each setting is a "|"-separated list of comma-field entries. Account types take the
        // label from field 1 and the key from field 2; auth types take the label from field 1 and
        // the key from field 3.
        String sAccountType = tradeCfg.ReadString("login", "账号类型", "");
        String sAuthType = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] temp;
        // set accounttype
        int defaultType = 0;
        temp = sAccountType.split("\\|");
        // One entry or none means there is nothing to switch, so the type arrow is hidden. An
        // empty setting still yields one entry with an empty label, because splitting an empty
        // string returns one element.
        if (temp.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (temp.length > 0) {
            for (int i = 0; i < temp.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(temp[i], 1, ',');
                item.key = STD.getValueInt(temp[i], 2, ',');
                defaultType = STD.getValueInt(temp[i], 3, ',');
                accountTypes.put(i, item);
            }
        }
        // A saved choice wins; -1 means none was saved, so the first configured key is used.
        int acctType = app.spUtils.getInt("account_type_gp", -1);
        if (acctType == -1) {
            acctType = accountTypes.get(0).key;
        }
        if (acctType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = acctType;

        // set authtype
        temp = sAuthType.split("\\|");
        authTypes.clear();
        if (temp.length > 0) {
            for (int i = 0; i < temp.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(temp[i], 1, ',');
                item.key = STD.getValueInt(temp[i], 3, ',');
                defaultType = STD.getValueInt(temp[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        // Runs after both maps are filled, because the auth view reads authTypes and the spinner
        // reads tradeCfg.
        setupAuthView();
        setupYybSpinner();

    }

    private void setupAuthView() {
        // The local authType shadows the field until the last step. It is the saved key, or the
        // first configured key when -1 comes back.
        if (authTypes.size() > 0) {
            int authType = app.spUtils.getInt("auth_code_gp", -1);
            if (authType == -1) {
                authType = authTypes.get(0).key;
            }
            // With one option and captcha key 0, the type button is hidden; otherwise the button
            // stays visible, shows the only label, and the input becomes a masked numeric code.
            if (authTypes.size() == 1) {//只有一种登录方式
                if (authTypes.get(0).key == 0) {//验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authTypeButton.setText(authTypes.get(0).label);
                }
            } else {
                // With several options, the button shows the label matching the chosen key; an
                // unmatched key leaves the button text unchanged.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).key == authType) {
                        authTypeButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authType == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            this.authType = authType;
        }

    }

    /**
     * Order: remember the account, rewrite the saved slots, store time and branch, then post a
     * sticky LoginEvent so subscribers registered later still receive it, and finish the activity.
     */
    private void finishLogin() {
        app.spUtils.putString("account_gp", gpAccount);
        removeSavedAccount();
        saveLoginTime();
        saveBusinessCode();
        // 发送登录事件
        EventBus.getDefault().postSticky(new LoginEvent(2, 3));
        getActivity().finish();
    }

    private void removeSavedAccount() {
        // Scans slots 0..COUNTGP and clears the first slot holding the same account name. Example:
        // with COUNTGP 3 and the account in GP_Account2, slot 2 is cleared, saveAccount writes
        // GP_Account4, and 4 is stored. Cleared slots remain as gaps, which getUser returning null
        // skips.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) == null)
                continue;
            String user = AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName;
            if (TextUtils.equals(user, gpAccount)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void saveBusinessCode() {
        // Stores the spinner position only in branch mode; otherwise the earlier value stays.
        if (depMode == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    private void saveAccount() {
        // The count is incremented before saving, so a count of 0 writes the first account to
        // GP_Account1.
        app.COUNTGP = app.COUNTGP + 1;
        Account account = new Account();
        String userName = gpAccount;
        String passWord = gpPassword;
        account.accName = userName;
        account.accPwd = passWord;
        // Stores each holder account from the login reply as a Shares entry of the saved account.
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String gdzh = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stored as local wall-clock time in the form year-month-day hour:minute:second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", "" + time);
    }

    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Branch mode is on only when the trade config value equals "yes" exactly.
        String supportDepositoryBusiness = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(supportDepositoryBusiness, "yes")) {
            depMode = 1;
        } else {
            depMode = -1;
        }
        if (depMode == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            tradeZtIni = app.getTradZtMIniFile();
            // 读取所有营业部信息
            int depCount = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            String keyName, keyValue;
            departmentNames = new String[depCount];
            for (int i = 0; i < depCount; i++) {
                keyName = "dep" + (i + 1);
                keyValue = tradeZtIni.ReadString("trade_zhongtai", keyName, "");
                if (keyValue.length() > 0) {
                    String departName = STD.getValue(keyValue, 1, ',');
                    int departIndex = STD.getValueInt(keyValue, 3, ',');
                    departmentNames[i] = departName + "," + departIndex;
                }
            }
            depAdapter = new myAdapter();
            yybSpinner.setAdapter(depAdapter);
            // Reselects the stored position, which triggers getView to record the branch and
            // app.yybCode.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over departmentNames that shows the name part of each entry and records the
     * selection as it draws.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return departmentNames == null ? 0 : departmentNames.length;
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null slot is split as "", giving a single empty name, so the row shows blank text.
            String[] keys = (departmentNames[position] == null ? "" : departmentNames[position]).split(",");
            // Selection is captured only when the selected row is drawn. app.yybCode takes the
            // index part, which sendLoginRequest sends as code_yyb.
            if (position == yybSpinner.getSelectedItemPosition() && departmentNames[position] != null) {
                selectedDepInfo = departmentNames[position];
                selectedDepIndex = position;
                app.yybCode = keys[1];
            }
            holder.textView.setText("" + keys[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }

    }

    private void showAddressChoice() {
        // Uses the full stored list rather than the filtered one, showing field 2 of each
        // "|"-separated entry and marking the address currently connected.
        final List<String> originalAddresses = app.spUtils.getArray("addr_trade_gp");
        final List<String> addressList = new ArrayList<>();
        String connectedAddress = app.mConnectAddress.gpAddress;
        // With no stored addresses it returns before setting addressDialogShown, so error dialogs
        // stay enabled.
        if (originalAddresses == null || originalAddresses.size() < 1) return;
        int index = 0, selectedIndex = 0;
        String desc;
        for (String item : originalAddresses) {
            desc = STD.getValue(item, 2, '|');
            if (TextUtils.equals(item, connectedAddress)) {
                desc += " (当前连接服务器)";
                selectedIndex = index;
            }
            addressList.add(desc);
            index++;
        }

        addressDialogShown = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addressList, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String server, int which) {
                // Reconnects using only the picked address, wrapped in a one-item list.
                List<String> item = new ArrayList<>();
                item.add(originalAddresses.get(which));
                L.i("address==选择==>" + item.get(0));
                connectTradeServer(item);
                addressDialogShown = false;
            }
        });
        dialog.show();
    }

    private void showDynamicEvaluation(String financeflag) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", financeflag);
        // The buttons are given as value,label pairs: "0" confirms, "1" cancels.
        bundle.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    // Only confirm sends the base query and continues the login; cancel just
                    // closes the dialog. Exceptions are logged rather than thrown.
                    if ("0".equals(item.value)) {
                        TradeBaseBean baseBean = new TradeBaseBean();
                        baseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        baseBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTradeBase(baseBean);
                        }
                        proceedLogin();
                    }

                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    private void showChangePwdDialog() {
        // The confirm choice runs modfiyPwd against this view; the change completes the login when
        // the arg1 25 reply arrives.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();

    }

    private void proceedLogin() {
        // loginType "1" forces a command password change before login completes; any other value
        // marks the session logged in and finishes.
        if (TextUtils.equals("1", app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            finishLogin();
        }
    }

    private void showRiskTable() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        // Shows the risk table from the feng_xian_url resource; its single confirm returns to the
        // risk dialog.
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    showRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    private void showRiskInfo() {
        // The risk dialog's buttons come from MutualInfo. With no risk text the dialog is skipped
        // and the login proceeds.
        final String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    // Every button press draws a new captcha and closes the dialog before acting
                    // on the value.
                    refreshAuthCode();
                    dialog.dismiss();
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Value 0 sends the choice only when MutualBJ is "1" and does not complete the
                    // login. Values 1 and 2 send it under the same rule, then continue the login.
                    if("0".equals(item.value)){
                        if("1".equals(mutualBj)){
                            sendSdxInfo(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        if("1".equals(mutualBj)){
                            sendSdxInfo(item.value);
                            proceedLogin();
                        } else{
                            proceedLogin();
                        }
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        // Values 3 and 4 act only when QQBIniURL is set: an http(s) URL opens in a
                        // browser, and anything else opens RiskCheckActivity with from_where 2.
                        String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if(!TextUtils.isEmpty(url)){
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    }else if("99".equals(item.value)){
                        showRiskTable();
                    }else if("8".equals(item.value)){
                        TradeBaseBean baseBean = new TradeBaseBean();
                        baseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        baseBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTrade(baseBean);
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /**
     * Sends the chosen answer with the fund account and trade password; the reply goes to
     * dispatchMessage because the handler is re-attached first.
     */
    private void sendSdxInfo(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * Builds the password-change request from the logged-in account info. modfiyPwd passes pwdType
     * 4; a success reply arrives as arg1 25.
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean mModfiyPwdBean = new ModfiyPwdBean();
        mModfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mModfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mModfiyPwdBean.pwd = pwd;
        mModfiyPwdBean.newPwd = newPwd;
        mModfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(mModfiyPwdBean);
        }
    }

    private void showErrorDialog(String message) {
        // Does nothing while the server picker is open. An existing visible dialog is closed
        // before the new one is built.
        if (addressDialogShown) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new com.sellalia.utils.DialogUtils(context, "提示", message, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();//关闭弹窗
                }

                @Override
                public void onClickOk() {
                    // OK opens the server picker so the user can retry on another address.
                    showAddressChoice();
                    errorDialog.dismiss();//关闭弹窗
                }
            });
            errorDialog.show();
        } catch (Exception he) {
            L.e(TAG + "--->" + "DialogShow:" + he.toString());

        }
    }

    public void loginWithRealIp(final String userName, final String password, final int accountType) {
       // The IP lookup is asynchronous. A failure falls back to the local address, so the login
       // request is sent in both cases.
       QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(userName, password, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(userName,password,accountType,ip);
            }
        });
    }


    /**
     * Builds the login request from the typed values, the stored phone, the device identifiers and
     * the branch code.
     */
    private void sendLoginRequest(String userName, String password, int accountType, String ip){
        TradeLoginBean mTradeLoginBean = new TradeLoginBean();
        mTradeLoginBean.type = accountType;
        mTradeLoginBean.att = 0;
        mTradeLoginBean.market = 0;
        mTradeLoginBean.account = userName;
        mTradeLoginBean.tradePwd = password;
        mTradeLoginBean.phone = app.spUtils.getString("phone");
        mTradeLoginBean.ip = ip;
        mTradeLoginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        mTradeLoginBean.imei = app.IMEI;
        mTradeLoginBean.imsi = app.IMSI;
        mTradeLoginBean.iccid = app.ICCID;
        mTradeLoginBean.lineNumber = app.LINENUMBER;
        mTradeLoginBean.version = app.ql_version;
        mTradeLoginBean.code_yyb = app.yybCode;
        // Reported as "MODEL,RELEASE", the device model and OS version joined by a comma.
        mTradeLoginBean.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        // Only authType 4 sends the typed code as safePwd; every other mode sends an empty string.
        if (authType == 4) {
            mTradeLoginBean.safeType = authType;
            mTradeLoginBean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            mTradeLoginBean.safeType = authType;
            mTradeLoginBean.safePwd = "";
        }
        mTradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(mTradeLoginBean);
        }
        // Written as JSON under gplogin_info after the request, whether or not a trade connection
        // existed.
        app.spUtils.putString("gplogin_info", new Gson().toJson(mTradeLoginBean));// 保存交易登录信息
    }

    private void applyBroker(BrokersInfo brokersInfo) {
        String defaultConfigFile = "brokers.cfg";
        brokerNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        // The logo is looked up as mipmap appicon_<code>; a missing resource (id 0) falls back to
        // login_icon.
        String brokerLogoName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(brokerLogoName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // 获取设置地址
        String addrLists;
        String perAddAddr;
        Set<String> addressSet = new HashSet<>();
        addrLists = app.spUtils.getString("addr_list");
        if(!TextUtils.isEmpty(addrLists)) {
            L.i(TAG, "serverAddrList=" + addrLists);
            // The number of "|" characters bounds the loop, since each entry holds one. Characters
            // 61 and 44 are '=' and ','. Reading stops at the first empty addrN.
            int indexCount = countOccurrences(addrLists, "|");
            for (int n = 1; n <= indexCount; n++) {
                perAddAddr = STD.getPara(addrLists, "addr" + n, (char) 61, (char) 44);
                if (TextUtils.isEmpty(perAddAddr)) break;
                // Keeps entries naming this broker and not containing "期权", taking the text before
                // the first "|": for the value "hostA|NameX" and broker NameX, hostA is added.
                if(perAddAddr.contains(brokersInfo.qsName) && !perAddAddr.contains("期权")){
                    L.i(TAG, "serveraddr:" + perAddAddr);
                    String[] temp = perAddAddr.split("\\|");
                    addressSet.add(temp[0]);
                }
            }
        }



        MIniFile defaultConfigReader = new MIniFile();
        // The bundled brokers.cfg asset supplies the second list, parsed the same way; the set
        // merges both lists and drops duplicates.
        defaultConfigReader.setData(defaultConfigReader.getFromAssets(context, defaultConfigFile));
        // 获取本地配置中的地址列表
        addrLists = defaultConfigReader.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrLists);
        int indexCount = countOccurrences(addrLists, "|");

        for (int n = 1; n <= indexCount; n++) {
            perAddAddr = STD.getPara(addrLists, "addr" + n, (char) 61, (char) 44);
            if (TextUtils.isEmpty(perAddAddr)) break;
            if(perAddAddr.contains(brokersInfo.qsName) && !perAddAddr.contains("期权")){
                L.i(TAG, "localaddr:" + perAddAddr);
                String[] temp = perAddAddr.split("\\|");
                addressSet.add(temp[0]);
            }
        }
        List<String> addrList = new ArrayList<>();
        // Copied from a HashSet, so the saved order is not the order in either source.
        addrList.addAll(addressSet);
        for (String s : addrList) {
            L.i(TAG, "Final addr--->" + s);
        }
        app.spUtils.putArray(addrList, "addr_trade_gp");
        // The address list is refreshed now, so a login right after changing broker uses the new
        // servers.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        // 交易配置文件
        String fileName = "trade_server" + brokersInfo.qsdm + ".ini";
        L.i(TAG, "读取配置文件:" + fileName);
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }
}
