/*
 * Runs a stock-trading login screen. It loads account-type, security-mode and branch lists from
 * the trade config INI and restores the saved account in masked form. The login button checks the
 * input and the phone-state permission, then connects the trade network, whose replies reach
 * dispatchMessage through mainHandler. On what 100 the handler either sends the login request or
 * stores the credentials and passes through optional hint and risk dialogs to doLogin, which may
 * force a password change before onLoginSuccess saves the account and finishes. Shared state lives
 * on qlApp (gpAccountInfo, mTradegpNet, device identifiers) and in preference keys. getLayoutId
 * must run before initData, and initData before initView, because each sets fields the next one
 * reads.
 */
package com.sellalia.stock.ui.zhongxinjiantou.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.pelvovik.devices.MyDevices;
import com.pelvovik.devices.NetworkChange;
import com.pelvovik.devices.OnNetWorkChange;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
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

/**
 * One onClick switch serves every view wired in bindClickListeners; the broker row uses the
 * separate brokerClickListener instead.
 */
public class ZhongXinJianTouQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = ZhongXinJianTouQLLoginGpFragment.class.getSimpleName();
    /**
     * Requested together under request code 1 in requestPhonePermission;
     * onRequestPermissionsResult compares the number of grant results against this array's length.
     */
    private static final String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE};
    /**
     * Static, so it is shared by every instance of this fragment; loadDepartments refills it with
     * "name,code" strings, and a slot stays null when its INI entry is empty; myAdapter reads it
     * directly.
     */
    private static String[] departmentList = null;
    public SPUtils sp;
    public Gson gson = new Gson();
    LoginPopupWindow popupWindow;
    protected MIniFile tradeZtIni;
    private ImageView brokerIcon;
    private TextView titleText;
    private TextView brokerNameText;
    private TextView backText;
    private EditText accountEdit;
    private EditText pwdEdit;
    private Spinner yybSpinner;
    private myAdapter yybAdapter = null;
    /**
     * Set to 1 when the config asks for a branch, otherwise -1; saveBusinessCode only persists
     * busiCode when this is 1.
     */
    private int busiFlag = -1;
    private String yybItem = "";
    /**
     * Spinner position of the selected branch, recorded as a side effect of myAdapter.getView and
     * saved under Busines_Code.
     */
    private int busiCode = -1;
    private RelativeLayout yybLayout;
    private ImageView userIcon, yybIcon;
    private TextView accTypeText;
    private LinearLayout loginPopupLayout;
    private TextView minuteText;
    private Button loginButton;
    private QlMobileApp qlApp;
    private List<String> tradeAddrs;
    private TextView clearButton;
    private ImageView authCodeImage;
    private EditText authCodeEdit;
    private RelativeLayout authCodeLayout;
    private Button checkButton;
    /**
     * Text of the current image captcha, replaced by every refreshAuthCode call and compared in
     * validateInput.
     */
    private String authCode;
    /**
     * Read from LoginAuthCode/authcode in initData; 1 shows the captcha row and requires a
     * matching code before login.
     */
    private int authCodeType = -1;
    /**
     * Security-mode code sent with the login; 0 means the image captcha is checked locally, 4
     * makes sendTradeLogin send the typed code as safePwd, and a binding reply can switch it to 1.
     */
    private int safeType;
    private AuthCode authCodeGen = new AuthCode();
    private MIniFile tradeCfg = null;
    /**
     * Account-type code from the config list or the account_type_gp preference; 7 switches the
     * label to the client-number wording.
     */
    private int accountType;
    /**
     * Both arrays are keyed 0..n-1 in config order, so get(i) in the dialogs walks them like
     * lists.
     */
    private SparseArray<KeyValue> accTypeList = new SparseArray<>();
    private SparseArray<KeyValue> authCodeList = new SparseArray<>();
    private DialogUtils tipDialog;
    private String gpAccount;
    private String gpPassword;
    /**
     * Unmasked account behind the masked text shown in accountEdit, used to map the field back to
     * the real account at login.
     */
    private String savedZjzh;
    /**
     * Command password kept for the reply handler, which copies it into the account info after
     * login or after a successful change.
     */
    private String commandPwd;
    /**
     * True while the server picker is open; showErrorDialog returns early during that time, and
     * connectTradeServer clears it.
     */
    private boolean addrSelecting;
    MyDevices myDevices = null;
    /**
     * Only logs network status changes; registered in initDevices and removed in onDestroy.
     */
    OnNetWorkChange netListener = new OnNetWorkChange() {
        @Override
        public void onNetWorkChanged(int wifi, int mobile, int noNet, int netType, int currentStatus) {
            if (currentStatus == noNet) {
                L.i("没有网络" + currentStatus);
            }
            if (currentStatus == mobile) {
                L.i("移动" + currentStatus);
            }
            if (currentStatus == wifi) {
                L.i("移动" + currentStatus);
                if (netType == mobile) {
                    L.i("移动" + currentStatus);
                }
            }
        }
    };

    /**
     * Receives trade-network replies because connectTradeServer, sendTradeLogin and modifyPassword
     * each hand mainHandler to mTradegpNet.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Password and auth entry are read again here, at connection time, so edits made
                // after pressing login are the ones sent.
                if (msg.arg1 == 0) {
                    gpPassword = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(gpAccount, gpPassword, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    qlApp.gpAccountInfo.mBasicInfo.safeType = safeType;
                    qlApp.gpAccountInfo.mBasicInfo.accountType = accountType;
                    qlApp.gpAccountInfo.mBasicInfo.PassWord = gpPassword;
                    qlApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With gpSdxEnable the AccountHint dialog comes first and its button leads to
                    // checkRiskInfo; without it the flow goes straight to doLogin.
                    if (app.gpSdxEnable) {
                        final String message = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(message)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", message);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(bundle);
                            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    sdxDialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            sdxDialog.show(getFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        doLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    qlApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    qlApp.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;
            // Clears the login flag; arg1 1 means the connection failed and offers the server
            // picker, any other arg1 only toasts a string payload.
            case 107:
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                // A new captcha is drawn after every failure, so the next attempt must enter the
                // new code.
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String responseContent = (String) msg.obj;
                    // When login/qsdm reads 34 and the reply carries the machine-binding text, the
                    // login is resent with safeType 1 while the progress stays up; the return
                    // skips the captcha refresh.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && responseContent.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(gpAccount, gpPassword, accountType);
                        return;
                    } else {
                        dismissProgress();
                        // A connection failure returns before the captcha refresh at the end of
                        // this case.
                        if (responseContent.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        } else if (tipDialog == null || !tipDialog.isShowing()) {
                            showMessageDialog((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // The connectivity check separates a server failure, which offers the server
                // picker, from having no network, which only toasts.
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
     * Views are looked up in initData, so this must run after them; iv_accType gets its listener
     * here and again in initBase.
     */
    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Reads the three fields of the command-password dialog and stops with a toast at the first
     * empty field or on a mismatch; the new value is kept in commandPwd so the arg1 25 reply can
     * store it, and the change is sent with code type 4.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText et_npwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText et_cpwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }

        String npwd = et_npwd.getText().toString().trim();
        if (TextUtils.isEmpty(npwd)) {
            showToast("请输入新密码");
            return;
        }

        String cpwd = et_cpwd.getText().toString().trim();
        if (TextUtils.isEmpty(cpwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(npwd, cpwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = npwd;
        modifyPassword(pwd, npwd, 4);
    }

    /**
     * Switches on resultCode, not requestCode. 0 equals Activity.RESULT_CANCELED, so a cancelled
     * child posts LoginEvent(0, 0) and closes the screen; 577 carries an account back from the
     * account manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                EventBus.getDefault().post(new LoginEvent(0, 0));
                getActivity().finish();
                break;
            case 577:
                // The unmasked account is kept, and the field shows its masked form with the
                // cursor at the end.
                savedZjzh = data.getStringExtra("account_gp_zjzh");
                accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
                accountEdit.setSelection(accountEdit.getText().toString().trim().length());
                break;
            case Activity.RESULT_OK:
                // Only the RiskCheckActivity launch from checkRiskInfo uses request code 101;
                // returning OK from it continues the login.
                if (requestCode == 101) doLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //登录
            case R.id.btn_login_trade:
                // Checks run in order: network, empty account, mapping of a masked account, empty
                // password, captcha, then permission; the first failure stops the login.
                String inputAccount = accountEdit.getText().toString().trim();
                gpPassword = pwdEdit.getText().toString().trim();

                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(inputAccount)) {
                    showToast("输入账户不能为空！");
                    return;
                }

                // Passes the typed text with the unmasked saved account, since the field may hold
                // the masked form set in initView or onActivityResult.
                gpAccount = StringUtils.replaceIfMasked(inputAccount, savedZjzh);
                if (TextUtils.isEmpty(gpPassword)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!validateInput()) {
                    return;
                }
                // Without READ_PHONE_STATE only a tip dialog is shown and no connection starts
                // here.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are stored on the app before connecting, because
                    // sendTradeLogin later copies them into the request.
                    qlApp.IMEI = NetUtils.getIMEI(getActivity());
                    qlApp.IMSI = NetUtils.getIMSI(getActivity());
                    qlApp.ICCID = NetUtils.getICCID(getActivity());
                    qlApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTradeServer(tradeAddrs);
                }
                break;
            case R.id.layout_logingp_on:
                // The chosen minutes are saved both to ProgressTimeGP_progress, which initView
                // restores, and to the live app field.
                popupWindow = new LoginPopupWindow(getActivity(), 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String input) {
                            minuteText.setText(input + "分钟");
                            qlApp.spUtils.putString("ProgressTimeGP_progress", input);
                            qlApp.ProgressTimeGP = input;
                        }
                    });
                }
                break;
            case R.id.iv_yyb2:
                yybSpinner.performClick();
                break;
            case R.id.iv_user:
                // Page code 14 tells the account manager where it was opened from; a chosen
                // account comes back as result 577.
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // The chooser only opens when there is more than one entry; the auth-mode button
                // below follows the same rule.
                if (accTypeList.size() <= 1)
                    return;
                showAccountTypeDialog(accTypeList);
                break;
            case R.id.bt_check:
                if (authCodeList.size() <= 1)
                    return;

                showAuthCodeTypeDialog(authCodeList);
                break;
            case R.id.tv_clear:
                accountEdit.setText("");
                break;
        }
    }

    /**
     * Requests permissions and registers the network listener before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDevices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkChange.getInstance().removeListener(netListener);
    }

    /**
     * Runs on the main thread because it touches views; the persisted code and name are what
     * initBase restores next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null)
            return;

        applyBrokerInfo(mBrokersInfo);
        qlApp.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        qlApp.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    /**
     * Code 1: if the result count matches, any denial shows the settings prompt and a toast; a
     * different count only shows a toast. Code 122: both branches connect, with fixed placeholder
     * identifiers when the permission was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length == requiredPermissions.length) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDialog();
                            Toast.makeText(getContext(), "请求权限被拒绝", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "已授权", Toast.LENGTH_LONG).show();
                }
                break;
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qlApp.IMEI = NetUtils.getIMEI(getActivity());
                    qlApp.IMSI = NetUtils.getIMSI(getActivity());
                    qlApp.ICCID = NetUtils.getICCID(getActivity());
                    qlApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTradeServer(tradeAddrs);
                } else {
                    qlApp.IMEI = "NoPermissionGetIMEI";
                    qlApp.IMSI = "NoPermissionGetIMSI";
                    qlApp.ICCID = "";
                    qlApp.LINENUMBER = "";
                    connectTradeServer(tradeAddrs);
                }
                break;
        }
    }

    /**
     * Also sets qlApp and iniFile, which initData reads. When SmsSwitch/switch is 1 and no phone
     * is stored, AuthCodeActivity opens; a cancelled return finishes the screen through
     * onActivityResult.
     */
    @Override
    public int getLayoutId() {
        qlApp = app;
        iniFile = qlApp.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(qlApp.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }

        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Relies on iniFile from getLayoutId and on views and authCodeType from initData;
     * loadTradeConfig fills the account-type and auth-mode lists before the captcha row is set up.
     */
    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        String savedZjzh = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(savedZjzh)) {
            this.savedZjzh = savedZjzh;
            accountEdit.setText(StringUtils.maskSensitive(savedZjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

        // Only mode 1 shows the captcha row and draws the first code.
        if (authCodeType == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Falls back to the app default when no minutes were saved from the popup.
        String gpTime = qlApp.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(gpTime)) {
            minuteText.setText(gpTime + "分钟");
            qlApp.ProgressTimeGP = gpTime;
        } else {
            minuteText.setText(qlApp.ProgressTimeGP + "分钟");
        }
        // Built from the stored address list and the stored selected address; applyBrokerInfo
        // rebuilds it after rewriting that list.
        tradeAddrs = filterByKeyword(qlApp.spUtils.getArray("addr_trade_gp"), qlApp.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read here so initView can decide whether to show the captcha row.
        authCodeType = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        sp = SPUtils.getInstance(getActivity());
        // Number of saved account slots; removeSavedAccount scans slots 0..COUNTGP, and
        // addGpAccount grows the count.
        qlApp.COUNTGP = qlApp.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(textWatcher);
        bindClickListeners();
    }

    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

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

    /**
     * Attached to the broker row only by initBase, and only when no broker is set or trade login
     * is off.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
                    break;
            }
        }
    };

    // 连接交易服务器
    private void connectTradeServer(List<String> addrList) {
        // Clearing the flag here lets error dialogs appear again once a picked server is being
        // tried.
        addrSelecting = false;
        showProgress("登录中，请稍侯...");
        // Builds the connection from the given list; a null mTradegpNet afterwards means no usable
        // address, so the progress is dismissed and the method returns.
        qlApp.initGpTradeNet(addrList);
        if (qlApp.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }

        // The handler is set before connecting so replies reach dispatchMessage.
        qlApp.mTradegpNet.setHandler(this.mainHandler);
        L.i(logTag, "是否断开连接：" + qlApp.mTradegpNet.isConnected());
        // A disconnected net is released, and only an already connected one gets startTradeConnect
        // with the fixed version string.
        if (!qlApp.mTradegpNet.isConnected()) {
            qlApp.mTradegpNet.release();
        } else {
            qlApp.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    // 验证码校验
    private boolean validateInput() {
        String authCode = "";
        if (safeType == 0) {
            authCode = authCodeEdit.getText().toString().trim();
            if (authCodeType == 1) {
                if (authCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                }

                if (!this.authCode.equals(authCode)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Makes a new 4-character code and draws it on the image. Debug builds prefill the field when
     * safeType is 0; release builds clear it.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    // 读取营业部编号
    private int getBusinessCode() {
        if (!TextUtils.isEmpty("" + qlApp.spUtils.getInt("Busines_Code"))) {
            return qlApp.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    // 显示错误弹框
    private void showErrorDialog(String msg) {
        if (addrSelecting)
            return;
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(context, "提示", msg, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Opens this app's system details page so the user can grant the phone permission by hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    // 保存登录时间
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String timeString = formatter.format(curDate);
        L.e("当前时间：" + timeString);
        qlApp.spUtils.putString("login_time_gp", timeString);
    }

    /**
     * loginType "1" forces a command-password change first, and success then comes from the arg1
     * 25 reply; any other value completes the login now.
     */
    private void doLogin() {
        if ("1".equals(qlApp.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            qlApp.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Loads tradeCfg on first use; the branch row only appears when the login key reads "yes", and
     * the default is "no".
     */
    private void loadDepartments() {
        if (tradeCfg == null) {
            tradeCfg = qlApp.getTradeCfg();
        }
        //是否需要设置营业部
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            busiFlag = 1;
        } else {
            busiFlag = -1;
        }

        if (busiFlag == 1) {
            //查询营业部，初始化营业部
            yybLayout.setVisibility(View.VISIBLE);
            tradeZtIni = qlApp.getTradZtMIniFile();
            // DepAccount gives the entry count; entries are read as dep1..depN, and from each the
            // name (field 1) and code (field 3) are kept as "name,code".
            int dep = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            departmentList = new String[dep];
            for (int i = 0; i < dep; i++) {
                String key = "dep" + (i + 1);
                String dep_item = tradeZtIni.ReadString("trade_zhongtai", key, "");
                if (dep_item.length() > 0) {
                    String depName = STD.getValue(dep_item, 1, ',');
                    String depCode = STD.getValueInt(dep_item, 3, ',') + "";
                    departmentList[i] = depName + "," + depCode;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the spinner to the stored branch position saved by saveBusinessCode.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Feeds branch names to the spinner; getCount is 0 until loadDepartments has filled
     * departmentList.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (departmentList == null) {
                return 0;
            }
            return departmentList.length;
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // A null slot shows an empty label, because splitting "" yields one empty element.
            String dep = departmentList[position];
            final String yybArray[] = (dep == null ? "" : dep).split(",");
            // Rendering the selected row is the only place the branch choice is recorded;
            // qlApp.yybCode, which sendTradeLogin sends, comes from the code part.
            if (position == yybSpinner.getSelectedItemPosition() && dep != null) {
                yybItem = dep;
                busiCode = position;
                qlApp.yybCode = yybArray[1];
            }
            holder.textView.setText(yybArray[0] + "");

            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;

        }
    }

    /**
     * Persists the account, moves it to a new saved slot, and posts LoginEvent(2, 3) before
     * closing the host activity.
     */
    private void onLoginSuccess() {
        qlApp.isGpLogin = true;
        qlApp.spUtils.putString("account_gp", gpAccount);
        removeSavedAccount();

        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * With non-empty RiskInfo, a dialog offers the MutualInfo buttons: values 1 and 2 continue the
     * login; 3 and 4 open QQBIniURL, either in a browser for an http address or in
     * RiskCheckActivity, whose OK result continues via onActivityResult. Any other value only
     * dismisses the dialog.
     */
    private void checkRiskInfo() {
        final String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(bundle);
            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    sdxDialog.dismiss();
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        doLogin();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String urlQQ = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(urlQQ)) {
                            if (urlQQ.toLowerCase().startsWith("http") || urlQQ.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(urlQQ);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                // Takes the first character after the first comma; for example
                                // "x,5ab" gives "5", which is passed as protical_index.
                                String protocolIndex = urlQQ.split(",")[1].substring(0, 1);
                                L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 101);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    }
                }
            });
            sdxDialog.show(getFragmentManager(), "riskInfo");
        } else {
            doLogin();
        }
    }

    /**
     * Order matters: permission request, device helper and phone upload, then network listener
     * registration.
     */
    private void initDevices() {
        requestPhonePermission();
        myDevices = MyDevices.getInstance(getContext());
        myDevices.uploadPhoneNumber();

        NetworkChange.getInstance().register(getContext());
        NetworkChange.getInstance().addListener(netListener);

    }

    private void requestPhonePermission() {
        // Runtime permission requests only exist from API 23 on; older versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(getActivity(), requiredPermissions, 1);
        }
    }

    // 保存营业部编号
    private void saveBusinessCode() {
        if (busiFlag == 1) {
            qlApp.spUtils.putInt("Busines_Code", busiCode);
        }
    }

    // 保存帐号
    private void addGpAccount() {
        qlApp.COUNTGP++;
        //保存帐号功能
        Account u = new Account();
        u.accName = gpAccount;
        u.accPwd = gpPassword;
        for (AccountInfo.StockHolderInfo temp : qlApp.gpAccountInfo.gdzhList) {
            Shares s = new Shares();
            s.shaName = temp.gdzh;
            u.lst.add(s);
        }
        AccountTool.saveUser(u, gson, sp, "GP_Account" + qlApp.COUNTGP);
    }


    /**
     * Account types and security modes are '|'-separated entries of comma fields. An empty config
     * string still splits into one element, so index 0 always exists below. Account code comes
     * from field 2, auth code from field 3; refreshing the auth view and the branch list follows.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = qlApp.getTradeCfg();
        }
        String gpAccType = tradeCfg.ReadString("login", "账号类型", "");
        String gpAuthType = tradeCfg.ReadString("login", "安全方式", "");
        qlApp.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // The pipe is escaped because split takes a regex.
        String ret[] = gpAccType.split("\\|");
        if (ret.length > 1) {
            // 支持多种账号类型
        } else {
            // With a single account type there is nothing to choose, so the chooser icon is
            // hidden.
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accTypeList.clear();
        if (ret.length > 0) {
            for (int i = 0; i < ret.length; i++) {
                KeyValue accType = new KeyValue();
                accType.label = STD.getValue(ret[i], 1, ',');
                accType.code = STD.getValueInt(ret[i], 2, ',');
                STD.getValueInt(ret[i], 3, ',');//默认选择
                accTypeList.put(i, accType);
            }
        }
        // The saved choice wins; -1 means none was saved, so the first configured type is used.
        int defType = qlApp.spUtils.getInt("account_type_gp", -1);
        if (defType == -1) {
            defType = accTypeList.get(0).code;
        }
        if (defType == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金账号)");
        }
        accountType = defType;

        String authRet[] = gpAuthType.split("\\|");
        authCodeList.clear();
        if (ret.length > 0) {
            for (int i = 0; i < authRet.length; i++) {
                KeyValue authType = new KeyValue();
                authType.label = STD.getValue(authRet[i], 1, ',');
                authType.code = STD.getValueInt(authRet[i], 3, ',');
                STD.getValueInt(authRet[i], 2, ',');
                authCodeList.put(i, authType);
            }
        }
        updateAuthCodeView();
        loadDepartments();
    }

    /**
     * Clears the first slot whose account name matches, then saves the account as a new slot and
     * persists the count; with COUNTGP 3 and a match at slot 1, slot 1 is cleared and the account
     * lands in GP_Account4 with GPACCOUNTVELUE set to 4.
     */
    private void removeSavedAccount() {
        for (int i = 0; i < qlApp.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, sp, "GP_Account" + i) != null &&
                    TextUtils.equals(AccountTool.getUser(gson, sp, "GP_Account" + i).accName, gpAccount)) {
                AccountTool.clearUser(sp, "GP_Account" + i);
                break;
            }
        }
        addGpAccount();
        qlApp.spUtils.putInt("GPACCOUNTVELUE", qlApp.COUNTGP);
    }

    /**
     * 更新认证码控件界面
     */
    private void updateAuthCodeView() {
        int authType = 0;
        if (authCodeList.size() > 0) {
            authType = qlApp.spUtils.getInt("auth_code_gp", -1);
            if (authType == -1) {
                authType = authCodeList.get(0).code;
            }

            if (authCodeList.size() == 1) {
                if (authCodeList.get(0).code == 0) {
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
                    checkButton.setText(authCodeList.get(0).label);
                }
            } else {
                for (int i = 0; i < authCodeList.size(); i++) {
                    if (authCodeList.get(i).code == authType) {
                        checkButton.setText(authCodeList.get(i).label);
                        break;
                    }
                }

                if (authType == 0) {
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
            }

            safeType = authType;
        }
    }

    /**
     * Preselects the entry whose code equals safeType, the last one if several match, else index
     * 0; a choice persists auth_code_gp and switches the input. Mode 0 draws a new captcha, other
     * modes clear the field.
     */
    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> items) {
        String[] item = new String[items.size()];
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                position = i;
            }
            item[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(item, position, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                qlApp.spUtils.putInt("auth_code_gp", items.get(which).code);
                safeType = items.get(which).code;
                if (items.get(which).code == 0) {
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
                checkButton.setText(choice);
            }
        });

        dialog.show();
    }

    /**
     * Same flow for account types: preselects the current code, persists account_type_gp, and
     * relabels for code 7.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] item = new String[items.size()];
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                position = i;
            }
            item[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(item, position, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                qlApp.spUtils.putInt("account_type_gp", items.get(which).code);
                accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    accTypeText.setText("账户类型(客户号)");
                } else {
                    accTypeText.setText("账户类型(资金账号)");
                }
            }
        });

        dialog.show();
    }

    /**
     * Holds a label and numeric code parsed from one config entry.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Looks up the public IP asynchronously and falls back to the local address on failure; either
     * way sendTradeLogin is called once.
     */
    public void loginWithRealIp(final String account, final String tradePwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, type, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Builds the request from the arguments and the shared app fields. Device info is only added
     * when myDevices exists, and safePwd is only filled for safeType 4. The request is sent only
     * when a net exists, yet it is always written as JSON to gplogin_info.
     */
    private void sendTradeLogin(String account, String tradePwd, int type, String realIp) {
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = type;
        loginBean.att = 0;
        loginBean.market = 0;
        loginBean.account = account;
        loginBean.tradePwd = tradePwd;
        loginBean.phone = qlApp.spUtils.getString("phone");
        if (null != myDevices) {
            MyDevices.setRmpn(loginBean.phone);
            MyDevices.setConfigFlag("0");
            loginBean.app_sys_info = myDevices.buildDeviceInfo();
        }
        loginBean.tfi_1_pid = String.valueOf(android.os.Process.myPid());
        loginBean.tfi_1_thread_id = String.valueOf(Thread.currentThread().getId());

        loginBean.ip = realIp;
        loginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        loginBean.imei = qlApp.IMEI;
        loginBean.imsi = qlApp.IMSI;
        loginBean.iccid = qlApp.ICCID;
        loginBean.lineNumber = qlApp.LINENUMBER;
        loginBean.version = qlApp.ql_version;
        loginBean.code_yyb = qlApp.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = qlApp.fileVersion;
        if (qlApp != null && qlApp.mTradegpNet != null) {
            qlApp.mTradegpNet.setHandler(this.mainHandler);
            qlApp.mTradegpNet.login(loginBean);
        }
        qlApp.spUtils.putString("gplogin_info", new Gson().toJson(loginBean));
    }

    /**
     * Not cancelable, so the user must answer; yes opens the app settings page.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(getContext()).setMessage("手机READ_PHONE_STATE权限，是否去设置？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAppSettings();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * Labels are field 2 of each '|'-separated address; the live address gets a marker and is
     * preselected. Picking one connects to that single address only.
     */
    private void showAddressDialog() {
        final List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String mConnectAddr = app.mConnectAddress.gpAddress;
        if (addrList == null || addrList.size() < 1)
            return;

        List<String> items = new ArrayList<>();
        int index = 0;
        int i = 0;
        for (String item : addrList) {
            String hKey = STD.getValue(item, 2, '|');
            if (TextUtils.equals(item, mConnectAddr)) {
                hKey = hKey + " (当前连接服务器)";
                index = i;
            }
            items.add(hKey);
            i++;
        }

        addrSelecting = true;

        final SingleChoiceDialog aDialog = new SingleChoiceDialog(context);
        aDialog.setTitle("选择交易服务器");
        aDialog.setData(items, index, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String data, int position) {
                final List<String> selectedAddr = new ArrayList<>();
                selectedAddr.add(addrList.get(position));
                L.i("address==选择==>" + selectedAddr.get(0));
                connectTradeServer(selectedAddr);
                addrSelecting = false;
            }
        });

        aDialog.show();
    }

    /**
     * Only runs when login/qsdm reads 0; a missing key reads -1 and returns. A broker stored by
     * onEvent is restored and applied; otherwise the user is asked to choose one.
     */
    public void initBase() {
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }

        int brokerCode = app.spUtils.getInt("brokers_code");
        if (brokerCode != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    // 修改密码
    private void modifyPassword(String tradePwd, String newPwd, int codeType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = tradePwd;
        bean.newPwd = newPwd;
        bean.pwdType = codeType;
        if (qlApp != null && qlApp.mTradegpNet != null) {
            qlApp.mTradegpNet.setHandler(this.mainHandler);
            qlApp.mTradegpNet.changePassword(bean);
        }
    }

    /**
     * The dialog view is passed to modfiyPwd when the user confirms, and the three fields are read
     * from it then.
     */
    private void showModifyPwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Searches from the last hit plus one; the -2 sentinel makes the first search start at 0. For
     * "a|b|c" and "|" the result is 2.
     */
    private int countOccurrences(String string, String subString) {
        int count = 0;
        int start = -2;
        while (start != -1) {
            if (start == -2) start = -1;
            start = string.indexOf(subString, start + 1);
            if (start != -1) count++;
        }
        return count;
    }

    /**
     * Icon resources are looked up by the name appicon_ plus the broker code, with a default when
     * none exists. Addresses come from the addr_list preference and assets brokers.cfg; matching
     * ones are merged and saved to addr_trade_gp. tradeAddrs is rebuilt, and the trade config is
     * reset and reloaded.
     */
    private void applyBrokerInfo(BrokersInfo broker) {
        brokerNameText.setText(broker.qsName);
        qlApp.mBrokersInfo = broker;

        String imgnameString = "appicon_" + broker.qsdm;
        int imgId = getResources().getIdentifier(imgnameString, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        Set<String> addrList = new HashSet<>();
        String serverAddrList = qlApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds how many addrN keys are tried; the loop stops at
            // the first missing one.
            int addrItemNum = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrItemNum; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                } else if (addr.contains(broker.qsName) && !addr.contains("期权")) {
                    L.i(logTag, "serveraddr:" + addr);
                    String[] serveraddr = addr.split("\\|");
                    addrList.add(serveraddr[0]);
                }
            }
        }

        // 读取在assets里保存的券商信息
        MIniFile brokerInfo = new MIniFile();
        String brokerInfoContent = brokerInfo.getFromAssets(context, "brokers.cfg");
        brokerInfo.setData(brokerInfoContent);
        String addr_list = brokerInfo.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addr_list);
        int addrItemNum = countOccurrences(addr_list, "|");
        for (int i = 1; i <= addrItemNum; i++) {
            String addr = STD.getPara(addr_list, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            } else if (addr.contains(broker.qsName) && !addr.contains("期权")) {
                L.i(logTag, "localaddr:" + addr);
                String[] locaddr = addr.split("\\|");
                addrList.add(locaddr[0]);
            }
        }

        // The HashSet drops duplicates across both sources, and its iteration order sets the saved
        // order.
        List<String> mergedTradeAddrList = new ArrayList<>();

        for (String addr : addrList) {
            L.i(logTag, "Final addr--->" + addr);
            mergedTradeAddrList.add(addr);
        }

        qlApp.spUtils.putArray(mergedTradeAddrList, "addr_trade_gp");
        tradeAddrs = filterByKeyword(qlApp.spUtils.getArray("addr_trade_gp"), qlApp.spUtils.getString("select_addr_trade_gp"));

        L.i(logTag, "读取配置文件:trade_server" + broker.qsdm + ".ini");
        qlApp.resetConfigurationFile();
        tradeCfg = qlApp.getTradeCfg();
        loadTradeConfig();
    }
}
