/*
 * Runs the stock-trading login screen. It reads the broker, account-type, security-mode and branch
 * settings from ini files and preferences, then builds the form from them. On login it checks the
 * input and the phone-state permission, connects to a trade server chosen from a merged address
 * list, and sends a login request carrying device data and the public IP. Replies arrive through
 * dispatchMessage and can lead to hint, risk and evaluation dialogs or a forced command-password
 * change before onLoginSuccess saves the account and posts a sticky LoginEvent. initData must bind
 * the views before initView and loadLoginConfig use them, and the fragment shares its state with
 * the app object.
 */
package com.sellalia.stock.ui.dongfangcaifu.login;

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
import android.widget.AdapterView;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DongFangCaiFuQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag for the log calls about the phone-state permission and about broker and address loading.
     */
    private static final String logTag = DongFangCaiFuQLLoginGpFragment.class.getSimpleName();
    private Gson gson = new Gson();
    /**
     * 保存业务部信息
     */
    private static String[] depItems = null;
    /**
     * 营业部列表适配器
     */
    private myAdapter depAdapter = null;
    /**
     * Set to 1 only when the trade config asks for a branch; any other value stops
     * saveBusinessCode from saving the spinner position.
     */
    private int businessFlag = -1;
    private String depValue = "";
    /**
     * The spinner position of the chosen branch. saveBusinessCode saves it under Busines_Code, and
     * getBusinessCode reads it back to preselect the branch.
     */
    private int depIndex = -1;
    /**
     * Read from LoginAuthCode/authcode in initData. Only the value 1 shows the local image captcha
     * and makes validateAuthCode check it.
     */
    private int loginAuthMode = -1;
    /**
     * Makes the four-character captcha text and the drawable that shows it; refreshAuthCode keeps
     * the text in authCodeValue for comparison.
     */
    private final AuthCode authCodeGenerator = new AuthCode();
    /**
     * The broker's trade config. It is loaded lazily, and updateBrokerInfo reloads it after the
     * config file is reset, so the login settings always come from the current broker.
     */
    private MIniFile tradeCfg = null;
    /**
     * The branch ini, holding the DepAccount count and the numbered dep entries.
     */
    private MIniFile zhongtaiIni;
    /**
     * One choice from a config list: label is the text shown in the choice dialogs, and code is
     * the value saved to preferences and sent to the server.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }
    /**
     * Keys run from 0 in config order, so the dialogs can treat get(i) as the i-th option.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    private TextView titleText;
    private TextView backText;
    private ImageView brokerIcon;
    private TextView brokerNameText;
    private ImageView yybSpinnerIcon;
    private ImageView authCodeImage;
    private ImageView userIcon;
    private EditText authCodeEdit;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView progressMinuteText;
    /**---账号输入框有内容时显示清除按钮---*/
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            if(s.length()>0){
                clearButton.setVisibility(View.VISIBLE);
            }else{
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    private Spinner yybSpinner;
    private RelativeLayout depLayout;
    /**---清除按钮相关---*/
    private TextView clearButton;
    private Button loginButton;
    private Button authTypeButton;
    /**
     * A new popup is built on every tap of the minute row, and its callback writes the chosen
     * minutes to preferences and to app.ProgressTimeGP.
     */
    private LoginPopupWindow popupWindow;
    private LinearLayout loginPopupLayout;
    private RelativeLayout authCodeLayout;
    /**
     * The prompt dialog now showing, if any. showPromptDialog replaces it, and the 102 branch only
     * shows its own message when this dialog is absent or hidden.
     */
    private DialogUtils loadingDialog;
    private TextView accountTypeText;
    private SPUtils spUtils;
    /**
     * The command password that gets stored in the account info. sendTradeLogin does not read it:
     * it takes the safe password straight from the field. The 146 reply sets it from the auth-code
     * field, and modfiyPwd sets it to the new password before the change request is sent.
     */
    private String commandPwd ;
    /**
     * 地址列表
     */
    private List<String> tradeAddressList;
    /**
     * True while the server chooser is open, so showPromptDialog does not stack a new failure
     * prompt over it.
     */
    private boolean addressChoosing;
    /**
     * The captcha text now shown; validateAuthCode compares the typed code with it exactly.
     */
    private String authCodeValue;
    /**
     * Runs only when the ini says qsdm is 0, meaning the user picks the broker. A broker code
     * saved in preferences is rebuilt into app.mBrokersInfo and applied. The broker row opens the
     * picker only while no broker is set or no trade login is active.
     */
    public void initBase(){
        if (0 != iniFile.ReadInt("login","qsdm",-1))
            return;
        // A saved code of 0 means no broker was chosen yet, so the label asks the user to pick
        // one.
        if (app.spUtils.getInt("brokers_code")!=0){
            app.mBrokersInfo=new BrokersInfo();
            app.mBrokersInfo.qsdm=app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName=app.spUtils.getString("brokers_name");
            updateBrokerInfo(app.mBrokersInfo);
        }else {
            brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }
    /**
     * The account-type code sent as the login type. Code 7 switches the field label to the
     * customer-number wording.
     */
    private int accountType;
    /**
     * The selected security mode. 0 is the local image captcha, 4 sends the typed code as safePwd,
     * and every other code sends an empty safePwd. The 102 branch can force it to 1.
     */
    private int authCodeType;
    /**
     * Sends every form control to onClick, which tells them apart by view id.
     */
    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        depLayout.setOnClickListener(this);
        yybSpinnerIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }
    /**
     * Opens broker selection through the router path; the chosen broker comes back as a
     * BrokersEvent to onEvent.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                /**---选择券商---*/
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };



    @Override
    public int getLayoutId() {
        // Loads iniFile here so that later reads in this fragment use the app's configuration.
        iniFile = app.getMIniFile();
        // When the SMS switch is on and no phone number is stored, the verification screen opens
        // with request code 1; if it is cancelled, onActivityResult finishes the host activity.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page",10);
                startActivityForResult(intent,1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase may already have run loadLoginConfig through updateBrokerInfo. Running it again
        // rebuilds the lists, because it clears both arrays before filling them.
        initBase();
        loadLoginConfig();

        titleText.setText(R.string.ql_gp_trade_login);

        /**---填入账号名---*/
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        if (loginAuthMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            // Draws a new captcha so that authCodeValue holds a value before the first login
            // attempt.
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        /**
         * 恢复上次保存的分钟数
         */
        String time = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(time)) {
            progressMinuteText.setText(time + "分钟");
            app.ProgressTimeGP = time;
        } else {
            progressMinuteText.setText(app.ProgressTimeGP + "分钟");
        }

        // The saved address array is narrowed by the saved selection key before any connection is
        // made.
        tradeAddressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"),
                app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before the views are found, because initView decides on the captcha layout from
        // this value.
        loginAuthMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText=(TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit= (EditText) rootView.findViewById(R.id.et_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout=(LinearLayout)rootView. findViewById(R.id.layout_logingp_on);
        progressMinuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner =  rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = rootView.findViewById(R.id.tv_yyb);
        depLayout = rootView.findViewById(R.id.rl_yyb_code);
        yybSpinnerIcon = rootView.findViewById(R.id.iv_yyb2);
        userIcon= rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        /**---清除按钮---*/
        clearButton = rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        // Restores the highest account slot number, which saveGpAccount increments and
        // updateStoredAccounts scans up to.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton =  rootView.findViewById(R.id.bt_check);

        /**---editText添加输入监听---*/
        accountEdit.addTextChangedListener(accountTextWatcher);

        bindClickListeners();
    }

    /**
     * Handles replies from the trade connection. They arrive here because every network call sets
     * mainHandler first. 205 and 107 report connection failures, 102 carries an error text, and
     * 100 carries the login steps and results told apart by arg1 and arg2.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            // With the network up, the failure becomes a prompt whose OK button opens the server
            // chooser; without a network, only a toast is shown. Either way the captcha is redrawn
            // for the next try.
            case 205:
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showPromptDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }

                refreshAuthCode();
                break;
            // Clears the login flag. arg1 equal to 1 means the connection failed; otherwise any
            // text in obj is shown as a toast.
            case 107:
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showPromptDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    // For broker 34, the machine-binding message triggers one more login with
                    // security type 1. The progress dialog stays up and the usual error display is
                    // skipped.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && errorMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authCodeType = 1;
                        loginWithRealIp(gpAccount, gpPassword, accountType);
                        return;
                    }
                    dismissProgress();
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showPromptDialog("连接交易服务器失败!");
                        return;
                    }
                    // A message dialog is shown only when no prompt dialog is visible, so the two
                    // do not overlap.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                // arg2 146 with arg1 0 starts the login itself. The account, password and auth
                // code are read again, because the fields may have changed since the click.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    gpAccount = accountEdit.getText().toString().trim();
                    gpPassword = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(gpAccount, gpPassword, accountType);
                } else {
                    // arg1 1 means login was accepted. The settings used are copied into the
                    // shared account info. With the appropriateness check enabled, an AccountHint
                    // dialog comes first, then checkRiskInfo; otherwise the flow goes straight to
                    // proceedLogin.
                    if (msg.arg1 == 1) {
                        dismissProgress();
                        app.gpAccountInfo.mBasicInfo.safeType = authCodeType;
                        app.gpAccountInfo.mBasicInfo.accountType = accountType;
                        app.gpAccountInfo.mBasicInfo.PassWord = gpPassword;
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        if (app.gpSdxEnable) {
                            final String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dialog_content", accountHint);
                                bundle.putString("dialog_button", getString(R.string.ql_ok));
                                final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                                        dialog.dismiss();
                                        checkRiskInfo();
                                    }
                                });
                                dialog.show(getFragmentManager(), "accounthint");
                            } else {
                                checkRiskInfo();
                            }
                        } else {
                            proceedLogin();
                        }
                    } else if (msg.arg1 == 25) {            /**---修改成功，切换交易密码---*/
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        app.isGpLogin = true;
                        onLoginSuccess();
                        saveLoginTime();
                        saveBusinessCode();
                        getActivity().finish();
                    } else {
                        // arg2 18 with arg1 0 and an MDBFNew payload opens the dynamic evaluation
                        // dialog, whose content is Compwdforcmodiflag.
                        if (msg.arg2 == 18 && msg.arg1 == 0) {
                            if (msg.obj instanceof MDBFNew) {
                                showDynamicEvalDialog(app.gpAccountInfo.mBasicInfo.Compwdforcmodiflag);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            accountEdit.setText(data.getStringExtra("account_gp_zjzh"));
        }
    }
    /**
     * Captured when login is tapped and reused by the 102 retry, the saved account slots and the
     * account_gp preference.
     */
    private String gpAccount;
    private String gpPassword;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // Checks run in this order: network, empty account, empty password, captcha. Only when
            // all pass does the permission check decide how the connection starts.
            gpAccount = accountEdit.getText().toString().trim();
            gpPassword = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(getActivity())) {
                showMessageDialog("请检查网络是否连接!");
            } else if (TextUtils.isEmpty(gpAccount)) {
                showToast("输入账户不能为空！");
            } else if (TextUtils.isEmpty(gpPassword)) {
                showToast("输入密码不能为空！");
            } else if (validateAuthCode()) {
                // Without READ_PHONE_STATE, only the tip dialog is shown here. A result with code
                // 122 in onRequestPermissionsResult continues the login even when denied, using
                // placeholder IMEI and IMSI values.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(),
                            null, false);
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    connectTradeServer(tradeAddressList);
                }
            }
        } else if (id == R.id.layout_logingp_on) {/**---设置提示框---*/
            popupWindow = new LoginPopupWindow(getActivity(), 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                // The chosen minute count updates the label, the saved preference and
                // app.ProgressTimeGP, which initView reads back next time.
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String time) {
                        progressMinuteText.setText(time + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", time);
                        app.ProgressTimeGP = time;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            // The icon next to the branch spinner just opens the spinner.
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            // The account manager can return result 577 with an account, which onActivityResult
            // puts in the account field.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // With one option or none there is nothing to choose, so the tap is ignored; the same
            // holds for the security-mode button.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        updateBrokerInfo(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is cancelled, and that counts as a denial here.
        // Both outcomes still connect.
        if (requestCode == 122) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                connectTradeServer(tradeAddressList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                connectTradeServer(tradeAddressList);
            }
        }
    }
    /**
     * Clears addressChoosing and shows progress, then asks the app to build the connection from
     * the list. A null connection means no usable address. If the connection is up, the handshake
     * starts with the fixed version string; otherwise it is released. Either way mainHandler
     * receives the replies.
     */
    private void connectTradeServer(List<String> addressList) {
        addressChoosing = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addressList);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
            if (!app.mTradegpNet.isConnected()) {
                app.mTradegpNet.release();
            } else {
                app.mTradegpNet.startTradeConnect("20090514.01");
            }
        }
    }
    /**---风险等级对照表---*/
    private void showRiskTable() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                try {
                    checkRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 动态测评
     */
    private void showDynamicEvalDialog(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", title);
        bundle.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                try {
                    if ("0".equals(mutualInfo.value)) {
                        TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTradeBase(bean);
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

    /**
     * 提交对话框中选择的交互值
     *
     * @param mutualValue 选中按钮的值
     */
    private void sendSdxResult(String mutualValue) {
        SdxInfo bean = new SdxInfo();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(bean);
        }
    }

    /**
     * 弹出自定义对话提示框
     */
    private void showPromptDialog(String promptMessage) {
        /**---是否选择地址ip中---*/
        if (addressChoosing) return;
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            loadingDialog = new DialogUtils(context,
                    "提示", promptMessage, null, true);
            loadingDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    loadingDialog.dismiss();
                }
            });
            loadingDialog.show();
        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Shows RiskInfo with buttons taken from MutualInfo, or goes straight to proceedLogin when it
     * is empty. Values: 0 reports the choice only when MutualBJ is 1 and does not log in; 1 and 2
     * report it under the same rule and then log in; 3 and 4 open QQBIniURL, in the browser for an
     * http URL or RiskCheckActivity otherwise; 99 shows the risk table; 8 sends queryTrade.
     */
    private void checkRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                    String mutualValue = null;
                    /**---刷新验证码---*/
                    refreshAuthCode();
                    dialog.dismiss();
                    mutualValue = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("0".equals(mutualInfo.value)) {
                        if ("1".equals(mutualValue)) {
                            sendSdxResult(mutualInfo.value);
                        }
                    } else if ("1".equals(mutualInfo.value) || "2".equals(mutualInfo.value)) {
                        if ("1".equals(mutualValue)) {
                            sendSdxResult(mutualInfo.value);
                            proceedLogin();
                        } else {
                            proceedLogin();
                        }
                    } else if ("3".equals(mutualInfo.value) || "4".equals(mutualInfo.value)) {
                        String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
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
                    } else if ("99".equals(mutualInfo.value)) {
                        showRiskTable();
                    } else if ("8".equals(mutualInfo.value)) {
                        TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTrade(bean);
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
     * Only security type 0 with loginAuthMode 1 is checked. An empty code asks for input; a
     * mismatch such as "4812" typed against "4821" shows an error and draws a new captcha. Any
     * other type passes at once.
     */
    private boolean validateAuthCode() {
        if (0 != authCodeType) return true;
        final String authCode = authCodeEdit.getText().toString().trim();
        if (loginAuthMode == 1) {
            if (authCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!authCodeValue.equals(authCode)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**---更新验证码---*/
    private void refreshAuthCode() {
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authCodeType == 0) authCodeEdit.setText(authCodeValue);
        } else {
            authCodeEdit.setText("");
        }
    }
    /**
     * 获取业务部序号
     */
    private int getBusinessCode() {
        int selectItem = 0;
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            selectItem = app.spUtils.getInt("Busines_Code");
        }
        return selectItem;
    }

    /**
     * 保存业务部序号
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", depIndex);
        }
    }
    /**
     * 保存账号和密码到本地sp文件中
     */
    private void saveGpAccount() {
        app.COUNTGP++;
        Account user = new Account();
        final String account_gp = gpAccount;
        final String password_gp = gpPassword;
        user.accName = account_gp;
        user.accPwd = password_gp;

        for(AccountInfo.StockHolderInfo mStockHolderInfo:app.gpAccountInfo.gdzhList){
            final String account = mStockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = account;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user,gson, spUtils, "GP_Account" + app.COUNTGP);
    }
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime(){
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time_success = sdf.format(new Date());
        L.e("当前时间："+time_success);
        app.spUtils.putString("login_time_gp",""+time_success);
    }

    /**
     * 业务部门
     */
    private void initBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        final String busBool = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(busBool, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            depLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            int dep = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[dep];
            for (int i = 0; i < dep; i++) {
                final String str = zhongtaiIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (str.length() > 0) {
                    final String depName = STD.getValue(str, 1, ',');
                    final int depNum = STD.getValueInt(str, 3, ',');
                    depItems[i] = depName + "," + depNum;
                }
            }
            depAdapter = new myAdapter();
            yybSpinner.setAdapter(depAdapter);
            yybSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Skips positions whose config line was empty. Otherwise the text after the
                    // first comma becomes app.yybCode, which sendTradeLogin sends as code_yyb.
                    if (depItems[position] == null) return;
                    depValue = depItems[position];
                    depIndex = position;
                    /**
                     * 营业部ID
                     */
                    app.yybCode = depValue.split(",")[1];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Selecting the saved position fires the listener, so depIndex and app.yybCode are set
            // before the user touches the spinner.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            depLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Adapts the shared depItems array. getItem returns only the position. Each row shows the text
     * before the first comma, and a null entry shows an empty row.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depItems == null ? 0 : depItems.length;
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
            ViewHolder mViewHolder = null;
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
            final String[] temp = (depItems[position] == null ? "" : depItems[position]).split(",");
            mViewHolder.textView.setText("" + temp[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * 选择地址
     */
    private void showAddressChooser() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        final String mAddress = app.mConnectAddress.gpAddress;
        if (addresses == null || addresses.size() < 1) return;
        final List<String> showTexts = new ArrayList<>();
        int index = 0, checkIndex = 0;
        for (String adds : addresses) {
            String tag = STD.getValue(adds, 2, '|');
            if (TextUtils.equals(adds, mAddress)) {
                tag += " (当前连接服务器)";
                checkIndex = index;
            }
            showTexts.add(tag);
            index++;
        }
        addressChoosing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(showTexts, checkIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String data, int select) {
                List<String> lstAds = new ArrayList<>();
                lstAds.add(addresses.get(select));
                L.i("address==选择==>" + lstAds.get(0));
                connectTradeServer(lstAds);
                addressChoosing = false;
            }
        });
        dialog.show();
    }

    /**
     * The account types come from "账号类型" as '|'-separated entries, with the label in field 1 and
     * the code in field 2. The security modes come from "安全方式", with the label in field 1 and the
     * code in field 3. Because split always returns at least one element, even an empty setting
     * gives one entry, so get(0) below is never null. The type arrow is hidden when there is one
     * entry or none.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String authTypeStr = tradeCfg.ReadString("login", "安全方式", "");

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        final String[] mAccountType = accountTypeStr.split("\\|");
        if (mAccountType.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (mAccountType.length > 0) {
            int index = 0;
            for (int i = 0; i < mAccountType.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(mAccountType[i], 1, ',');
                value.code = STD.getValueInt(mAccountType[i], 2, ',');
                STD.getValueInt(mAccountType[i], 3, ',');
                accountTypes.put(index++, value);
            }
        }
        // A saved choice wins; without one the first configured type is used. Code 7 uses the
        // customer-number label and any other code uses the fund-account label.
        int code = app.spUtils.getInt("account_type_gp", -1);
        if (code == -1) {
            code = accountTypes.get(0).code;
        }
        if( code == 7){
            accountTypeText.setText("账户类型(客户号)");
        }else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = code;

        String[] mAuthType = authTypeStr.split("\\|");
        authTypes.clear();
        if (mAccountType.length > 0) {
            int index = 0;
            for (int i = 0; i < mAuthType.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(mAuthType[i], 1, ',');
                value.code = STD.getValueInt(mAuthType[i], 3, ',');
                STD.getValueInt(mAuthType[i], 2, ',');
                authTypes.put(index++, value);
            }
        }

        // Runs after both lists are built, because it reads authTypes and the saved security mode.
        applyAuthTypeView();
        initBusinessSpinner();
    }

    /**
     * The saved mode, or else the first configured one, decides the layout. Mode 0 shows the
     * captcha image with a numeric field; other modes hide the image and use a hidden numeric
     * field. With a single option, the mode button is hidden only for mode 0. The chosen code ends
     * up in authCodeType.
     */
    private void applyAuthTypeView() {
        if (authTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_gp", -1);
            if (authCode == -1) {
                authCode = authTypes.get(0).code;
            }
            if (authTypes.size() != 1) {
                for(int i =0;i<authTypes.size();i++){
                    if (authTypes.get(i).code  ==  authCode){
                        authTypeButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeButton.setText(authTypes.get(0).label);
                }
            }
            authCodeType = authCode;
        }
    }
    /**
     * A loginType of "1" forces a command-password change before the login counts. The 25 reply
     * then finishes the login instead of this method.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)){
            showModifyPwdDialog();
        }else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }
    /**
     * The dialog callback reads the three fields from the inflated view and sends the change
     * through modfiyPwd.
     */
    private void showModifyPwdDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }
    /**
     * Stops at the first empty field and shows a toast. Only when the new and confirmed passwords
     * match is commandPwd updated and a change request of type 4 sent.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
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
        if (TextUtils.equals(newPwd, confirmPwd)) {
            commandPwd = newPwd;
            sendModifyPassword(pwd, newPwd, 4);
        } else {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
    }
    /**
     * Sends the account, the current trade password and the old and new values to the server. The
     * handler is set first so the arg1 25 reply reaches dispatchMessage.
     */
    private void sendModifyPassword(String oldPwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }

    /**
     * 获取外网IP后发送登录请求，失败时使用本地IP
     */
    public void loginWithRealIp( String account, String pwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, pwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String s) {
                sendTradeLogin(account, pwd, accountType, s);
            }
        });
    }

    /**
     * 发送登录请求
     */

    private void sendTradeLogin(String account, String pwd, int accountType, String ip) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(getActivity()); /* 本地MAC */
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL+","+ Build.VERSION.RELEASE;
        if (authCodeType == 4) {
            bean.safeType = authCodeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = authCodeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }
        /**---保存登录信息---*/
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    /**
     * Starts on the option whose code matches the current mode. A choice is saved under
     * auth_code_gp and switches the field between captcha and hidden-code input; mode 0 also draws
     * a new captcha.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> types) {

        String[] items = new String[types.size()];
        int checked = 0;
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).code == authCodeType) {
                checked = i;
            }
            items[i] = types.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int index) {
                app.spUtils.putInt("auth_code_gp", types.get(index).code);
                authCodeType = types.get(index).code;
                if (types.get(index).code == 0) {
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
                authTypeButton.setText(data);
            }
        });
        dialog.show();
    }

    /**
     * Starts on the current account type. A choice is saved under account_type_gp and updates both
     * the login type and the field label.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> types) {
        String[] items = new String[types.size()];
        int checked = 0;
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).code == accountType) {
                checked = i;
            }
            items[i] = types.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int index) {
                app.spUtils.putInt("account_type_gp", types.get(index).code);
                accountType = types.get(index).code;
                if(types.get(index).code  == 7){
                    accountTypeText.setText("账户类型(客户号)");
                }else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 初始化券商数据，设置券商名称和图标
     */
    private void updateBrokerInfo(BrokersInfo mBrokersInfo) {
        brokerNameText.setText(mBrokersInfo.qsName);

        app.mBrokersInfo = mBrokersInfo;
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        if (imgId == 0) imgId = R.mipmap.login_icon;
        brokerIcon.setImageResource(imgId);

        /* 检测地址 */
        Set<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The number of '|' characters caps how many addrN keys are read, and the loop stops
            // at the first missing key. The part before the first '|' is the address, and the set
            // drops duplicates, so the list order is not kept.
            int addr_num = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addr_num; i++) {
                String addr_merge = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr_merge)) break;
                /* 筛掉期权地址 */
                if (addr_merge.contains(mBrokersInfo.qsName) && !addr_merge.contains("期权")) {
                    L.i(logTag, "serveraddr:" + addr_merge);
                    addrSet.add(addr_merge.split("\\|")[0]);
                }
            }
        }

        MIniFile brokersIniFile = new MIniFile();
        brokersIniFile.setData(brokersIniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = brokersIniFile.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int addr_num = countOccurrences(addrList, "|");
        for (int i = 1; i <= addr_num; i++) {
            String addr_merge = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr_merge)) break;
            /* 筛掉期权地址 */
            if (addr_merge.contains(mBrokersInfo.qsName) && !addr_merge.contains("期权")) {
                L.i(logTag, "localaddr:" + addr_merge);
                addrSet.add(addr_merge.split("\\|")[0]);
            }
        }
        List<String> addresses = new ArrayList<>(addrSet);
        for (String addr : addresses) {
            L.i(logTag, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addresses, "addr_trade_gp");
        tradeAddressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        /* 读取配置文件 */
        L.i(logTag, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    /* 统计字符串中某字符出现的次数 */
    private int countOccurrences(String str, String findStr) {
        int lastIndex = -2;
        int count = 0;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex++;

            lastIndex = str.indexOf(findStr, lastIndex);

            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Saves the account name, then the account slots, the login time and the branch position. It
     * then posts a sticky LoginEvent(2, 3) so that later subscribers still receive it, and closes
     * the host activity.
     */
    private void onLoginSuccess() {
        /* 保存当前账号对应的用户名 */
        app.spUtils.putString("account_gp", gpAccount);

        updateStoredAccounts();

        saveLoginTime();

        saveBusinessCode();

        EventBus.getDefault().postSticky(new LoginEvent(2, 3));
        getActivity().finish();
    }

    /**
     * Scans slots 0..COUNTGP and clears the first one holding the same account name, then saves
     * the account into a new slot and stores the count. For example, with COUNTGP 2 and the
     * account in slot 1, slot 1 is cleared, the account goes to GP_Account3, and GPACCOUNTVELUE
     * becomes 3.
     */
    private void updateStoredAccounts() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            final Account user = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (user != null && TextUtils.equals(user.accName, gpAccount)) {
                AccountTool.clearUser(spUtils, "GP_Account" + (i));
                break;
            }
        }
        saveGpAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);

    }
}
