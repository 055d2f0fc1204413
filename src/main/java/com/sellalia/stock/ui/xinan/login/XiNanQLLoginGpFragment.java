/*
 * Drives the stock trade login screen, from loading the broker and login settings through
 * connecting, signing in and any follow-up prompts. loadLoginConfig and setupYybSpinner read the
 * broker config files to build the account-type, security-method and branch choices. onClick
 * validates the form and calls connectTrade, which points app.mTradegpNet at mainHandler so server
 * replies come back through dispatchMessage. A connect reply triggers queryIpThenLogin and
 * sendTradeLogin, and a login reply runs the account hint, showRiskInfo and proceedLogin before
 * finishLogin saves the session and closes the activity. Shared state lives in app fields
 * (mTradegpNet, gpAccountInfo, device identifiers) and in app.spUtils preference keys.
 */
package com.sellalia.stock.ui.xinan.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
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
 * 股票交易登录页面
 */
public class XiNanQLLoginGpFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Tag passed to every L logging call in this class.
     */
    private static final String logTag = XiNanQLLoginGpFragment.class.getSimpleName();

    public Gson gson = new Gson();
    private TextView titleText;
    private TextView backText;
    private TextView brokersNameText;
    private ImageView brokersIcon;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accTypeText;
    public SPUtils spUtils;


    // 营业部
    private Spinner yybSpinner;
    /**
     * Built in setupYybSpinner only when branch selection is turned on, so it stays null
     * otherwise.
     */
    private myAdapter yybAdapter = null;
    private RelativeLayout yybLayout;
    /**
     * Entries have the form "name,status", built from the trade_zhongtai section. The field is
     * static, so all instances of this fragment share it. It stays null until branch mode 1 runs,
     * and a slot stays null when its dep entry is empty.
     */
    private static String[] yybItems = null;
    /**
     * Set to 1 when the trade config's login section holds "yes" for branch setting, and to -1
     * otherwise; saveBusinessCode writes only in mode 1.
     */
    private int yybMode = -1;                        // 营业部选择模式
    private String yybItem = "";
    /**
     * Position that myAdapter.getView last drew as the spinner selection; finishLogin saves it as
     * Busines_Code.
     */
    private int yybSelected = -1;
    private ImageView yybIcon;
    private ImageView userIcon;

    //验证码相关
    private EditText authCodeEdit;
    /**
     * The four characters drawn in authCodeImage, which checkAuthCodeInput compares with the typed
     * input using exact String.equals.
     */
    private String currentAuthCode;
    /**
     * Read from LoginAuthCode/authcode in initData. Only the value 1 shows the picture-code row
     * and makes checkAuthCodeInput enforce the code.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGenerator = new AuthCode();
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;

    /**
     * Loaded lazily from app.getTradeCfg() and reloaded in applyBrokers after the broker changes.
     */
    private MIniFile tradeCfg = null;
    protected MIniFile tradZtCfg;
    /**
     * Keys are positions 0..n-1 of the "|"-separated 账号类型 entries, so get(i) behaves like an array
     * index. label comes from STD field 1 and code from field 2 of each comma-separated entry.
     */
    private SparseArray<KeyValue> accountTypeList = new SparseArray<>();
    private int accountType;
    /**
     * Same layout as accountTypeList, built from the 安全方式 entries, but code is taken from STD
     * field 3.
     */
    private SparseArray<KeyValue> authTypeList = new SparseArray<>();
    /**
     * Current security method code. With 0, the picture code is checked locally; with 4,
     * authCodeEdit is sent as safePwd; other values skip the local check.
     */
    private int safeType;
    private String zjzhAccount;             // 该值保存可显示资金账号的值
    private String account;                 // 该值保存检测遮盖是否有修改时 获取真正的账号的值
    /**
     * Trimmed text of pwdEdit, read on login click and again on the connect reply.
     */
    private String password;
    /**
     * Holds authCodeEdit at connect time, or the new password from the change dialog; it is copied
     * into BasicInfo.CommandPassWord.
     */
    private String commandPassword;
    /**
     * 登录时长选择弹窗
     */
    private LinearLayout popupLayout;
    private Button loginButton;
    LoginPopupWindow popupWindow;
    private TextView minuteText;
    private Button authTypeButton;

    private TextView clearButton;
    /**
     * Filled by the arg1 36 reply, extended with answers by arg1 37, and passed to
     * RiskCheckActivity on arg1 39.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Single character taken from QQBIniURL. The chained questionnaire requests reuse it and it
     * goes to RiskCheckActivity.
     */
    private String protocolIndex;

    @Override
    public int getLayoutId() {
        // iniFile is assigned only here, and initData and initBase both read it.
        iniFile = app.getMIniFile();
        // When the SMS switch is on and no phone is stored, AuthCodeActivity opens with request
        // code 1; a cancelled result then finishes the host activity in onActivityResult.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {                           //0关闭,1开启
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {                   //未设置过手机号
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase may call applyBrokers, which itself ends in loadLoginConfig. loadLoginConfig
        // clears both lists before refilling them, so a repeated call rebuilds the lists instead
        // of duplicating entries.
        initBase();
        loadLoginConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        // The last logged-in account is restored. zjzhAccount keeps the raw value while the field
        // shows the maskSensitive form, and onClick maps the text back through replaceIfMasked.
        String account = app.spUtils.getString("account_gp");


        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            // Places the cursor after the displayed text.
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // 验证码
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved minute choice takes precedence over app.ProgressTimeGP and is copied back into
        // app so both agree; otherwise the app default is shown.
        String stringGP = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(stringGP)) {
            minuteText.setText(stringGP + "分钟");
            app.ProgressTimeGP = stringGP;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }
        addressList = app.spUtils.getArray("addr_trade_gp"); // 获取交易连接地址
        // Narrows the saved trade addresses with the select_addr_trade_gp keyword; connectTrade
        // uses the result on login.
        addressList = filterByKeyword(addressList, app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        // The fragment hides the shared title bar.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokersNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokersIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        popupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yyb = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());

        // The stored account count sets which GP_Account slots saveGpAccountLocally scans and
        // which slot saveAccountEntry fills next.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) rootView.findViewById(R.id.bt_check);
        // Shows or hides the clear button as the account text changes.
        accountEdit.addTextChangedListener(clearVisibilityWatcher);

        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        bindClickListeners();

        // The privacy checkbox is set up only on supported builds, and onClick checks it through
        // checkPrivacyChecked before connecting.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Every listed view routes to onClick. pwdEdit instead gets a touch listener built from
     * keyBoardDialog.
     */
    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * The clear button is visible only while the account text is non-empty, so clearing the field
     * through tv_clear also hides it.
     */
    TextWatcher clearVisibilityWatcher = new TextWatcher() {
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
     * Broker restore and selection run only when login/qsdm in iniFile is exactly 0; any other
     * value, including a missing key (-1), returns at once. A stored brokers_code of 0 means no
     * broker has been chosen yet.
     */
    public void initBase() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        //券商切换返回
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            brokersNameText.setText("请选择券商");
        }

        //初始化
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The account row opens the broker selector only while no broker is set or no trade
        // session is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Opens the broker list by router path; the chosen broker comes back later through
     * onEvent(BrokersEvent).
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    //修改口令
    public void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);
        String oldpwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldpwd)) {
            showToast("请输入原密码");
            return;
        }
        String pwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(pwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        commandPassword = pwd;

        sendChangePassword(oldpwd, pwd, 4);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result finishes the host activity. Result code 577 carries a chosen fund
        // account, shown masked while the raw value goes to zjzhAccount.
        if (resultCode == getActivity().RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login checks run in this order: network, account, password, security code, privacy box,
        // then phone-state permission. The first failing check stops the click.
        if (id == R.id.btn_login_trade) { //登录
            String temp = accountEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(temp)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Resolves the typed text against the raw zjzhAccount, so a masked display still logs
            // in with the real account.
            account = StringUtils.replaceIfMasked(temp, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCodeInput()) {
                if (!checkPrivacyChecked(R.id.cb_agree)) return;
                // Without READ_PHONE_STATE, only the permission tip is shown and no connection
                // starts. onRequestPermissionsResult with request code 122 reads the identifiers
                // or placeholders and then connects.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are stored on app before connecting because
                    // sendTradeLogin copies them into the login bean.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addressList); // 登陆中..
                }
            }
        } else if (id == R.id.layout_logingp_on) {//弹出分钟选择框
            // The chosen minute count updates the label, the ProgressTimeGP_progress preference
            // and app.ProgressTimeGP together.
            popupWindow = new LoginPopupWindow(getActivity(), 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(popupLayout,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                boolean showing = popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String info) {
                        minuteText.setText(info + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", info);
                        app.ProgressTimeGP = info;
                    }
                });
            }
        } else if ((id == R.id.iv_yyb2)) {
            // The arrow icon opens the branch spinner's dropdown.
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            // Opens the saved-account list with request code 1; a picked account returns with
            // result code 577.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {//刷新验证码
            refreshAuthCode();
        } else if (id == R.id.iv_accType) { //切换账号类型
            // The choice dialogs open only when the config lists more than one option.
            if (accountTypeList.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeList);
        } else if (id == R.id.bt_check) {
            if (authTypeList.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeList);
        } else if (id == R.id.tv_clear) {
            // Empties the account field, which also hides the clear button through
            // clearVisibilityWatcher.
            accountEdit.setText("");
        }
    }

    //EventBus接收券商选择结果-->applyBrokers(brokersInfo);
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Receives the broker chosen in the selector on the main thread and ignores a null broker.
        // The broker is applied first and then persisted, so initBase restores it next time.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBrokers(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With request code 122, a grant reads the real identifiers. A denial stores placeholder
        // IMEI/IMSI strings and empty ICCID and line number, and the connection proceeds in both
        // cases.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            }
            connectTrade(addressList);
        }
    }

    private void connectTrade(List<String> addrList) { // 获取股票服务器连接地址
        // Clearing addressDialogActive lets showErrorDialog display failures from this new
        // attempt.
        addressDialogActive = false;
        showProgress("登录中，请稍侯...");
        // Builds app.mTradegpNet from the given list; a null result means there was no usable
        // address, which shows a toast and ends the attempt.
        app.initGpTradeNet(addrList);

        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // The handler must be set before any traffic so that replies reach dispatchMessage.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A disconnected net is released, and the version handshake goes out only on a connection
        // that is already up. The outcome arrives as messages in dispatchMessage.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            // 发送版本号
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    private void showRiskInfo() {
        // An empty RiskInfo goes straight to proceedLogin. Otherwise a dialog shows it with
        // buttons built from MutualInfo, and the pressed button's value together with ForceRiskBJ
        // decides the next step.
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // Not forced (ForceRiskBJ empty or "0"): value "0" only closes the dialog, and
                    // any other value proceeds to login.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) { //非强制
                        if ("0".equals(item.value)) {
                            return;
                        } else {
                            proceedLogin();
                        }
                    }
                    // Forced ("1"): "0" stops, "1" or "2" logs in, and "3" or "4" opens QQBIniURL
                    // or starts the questionnaire instead of logging in.
                    if ("1".equals(forceRiskBj)) { //强制
                        if ("0".equals(item.value)) {
                            return;
                        }
                        if ("1".equals(item.value) || "2".equals(item.value)) {
                            proceedLogin();
                        }
                        if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqUrl)) {
                                // URLs beginning with http open in a browser through ACTION_VIEW;
                                // any other text is read as ProtocolTitle,ProtocolIndex.
                                if (qqUrl.toLowerCase().startsWith("http") || qqUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqUrl));
                                    startActivity(intent);
                                } else {
                                    //处理QQBIniURL格式为 :ProtocolTitle,ProtocolIndex
                                    String[] protocal = qqUrl.split(",");
                                    // Keeps only the first character of the second comma field, so
                                    // "Title,12" gives "1".
                                    protocolIndex = protocal[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    sendSdxProtocol(protocolIndex);
                                }
                            }

                        }

                    }
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Forced once ("2"): value "0" only reports the choice when MutualBJ is "1"
                    // and does not log in. "1" or "2" reports the choice when MutualBJ is "1" and
                    // then logs in, and "3" or "4" handles the URL as in the forced case.
                    if ("2".equals(forceRiskBj)) { //强制一次
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                            }
                        } else {
                            if ("1".equals(item.value) || "2".equals(item.value)) {
                                if ("1".equals(mutualBj)) {
                                    sendMutualInfo(item.value);
                                    proceedLogin();
                                } else {
                                    proceedLogin();
                                }
                            }
                            if ("3".equals(item.value) || "4".equals(item.value)) {
                                String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(qqUrl)) {
                                    if (qqUrl.toLowerCase().startsWith("http") || qqUrl.toLowerCase().startsWith("https")) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(qqUrl));
                                        startActivity(intent);
                                    } else {
                                        //处理QQBIniURL格式为 :ProtocolTitle,ProtocolIndex
                                        String[] protocal = qqUrl.split(",");
                                        protocolIndex = protocal[1].substring(0, 1);
                                        L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                        sendSdxProtocol(protocolIndex);
                                    }
                                }
                            }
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
     * Reports the chosen button value, using credentials from the logged-in BasicInfo. Nothing is
     * sent when mTradegpNet is null.
     */
    private void sendMutualInfo(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * Starts the questionnaire chain with querySdxFlow. In dispatchMessage the arg1 36 and 37
     * replies each send the next request with the same protocolIndex, and arg1 39 opens the
     * questionnaire screen.
     */
    private void sendSdxProtocol(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    /**
     * Sent after the arg1 36 reply has loaded the questions, through querySdxOther.
     */
    private void requestRiskQuestions(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Sent after the arg1 37 reply has attached answers, through querySdxDetail.
     */
    private void requestRiskAnswers(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    /**
     * Any non-zero safeType passes, because the code is then checked by the server or not at all.
     * With safeType 0, only authCodeMode 1 enforces input: an empty code shows a message, and a
     * mismatch shows a message and draws a new code.
     */
    private boolean checkAuthCodeInput() { // 检测输入框是否填了信息值
        if (safeType != 0) {
            return true;
        } else {
            String authCode = authCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) {
                if (authCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else if (!currentAuthCode.equals(authCode)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Marks the stock session as logged in and stores the resolved raw account under account_gp.
     * It adds the account to the saved list, which reads gpAccountInfo.gdzhList, then posts
     * LoginEvent(2, 3), records time and branch, and closes the activity.
     */
    private void finishLogin() {

        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        saveGpAccountLocally();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();  // 保存营业部
        getActivity().finish();
    }


    private void refreshAuthCode() {
        // Generates a new four-character code and draws it as authCodeImage's background.
        currentAuthCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(currentAuthCode));
        authCodeGenerator.createAuthCode(currentAuthCode).getBitmap().recycle();

        // Debug builds pre-fill the input when safeType is 0 so the check passes; release builds
        // always clear the input.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(currentAuthCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Returns the stored Busines_Code, which setupYybSpinner uses as the spinner's initial
     * position.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {  // 营业部
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    private void proceedLogin() { // 成功登陆执行
        // A loginType of "1" requires a command-password change first, and finishLogin then runs
        // from the arg1 25 reply. Any other value finishes the login at once.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            finishLogin();
        }
    }

    //修改口令输入框
    private void showChangePwdDialog() {
        // The dialog's choice callback hands the inflated view to modfiyPwd, which reads the three
        // password fields from it.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceItem, int selectedIndex) {
                modfiyPwd(view);
            }
        });
        multifunctionDialog.show();
    }

    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // An empty config still yields one element, because "".split returns [""], so the
        // account-type icon is hidden and one blank entry is stored.
        String accountTypeCfg = tradeCfg.ReadString("login", "账号类型", "");               // 账号类型
        String authType = tradeCfg.ReadString("login", "安全方式", "");                   // 安全方式
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");                    // 配置文件版本号

        String[] accounts = accountTypeCfg.split("\\|");
        // With zero or one account type, the switch icon is hidden because there is nothing to
        // choose.
        if (accounts.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeList.clear();
        if (accounts.length > 0) {
            for (int i1 = 0; i1 < accounts.length; i1++) {
                KeyValue info = new KeyValue();
                info.label = STD.getValue(accounts[i1], 1, ',');
                info.code = STD.getValueInt(accounts[i1], 2, ',');
                int anInt = STD.getValueInt(accounts[i1], 3, ',');
                accountTypeList.put(i1, info); //账号加入列表
            }
        }
        // The saved type wins and falls back to the first entry's code. Code 7 is labelled as
        // customer number and every other code as fund account.
        int dType = app.spUtils.getInt("account_type_gp", -1); //获取保存的账号类型
        if (dType == -1) {
            dType = accountTypeList.get(0).code;
        }
        if (dType == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金账号)");
        }
        accountType = dType;
        String[] accountAuth = authType.split("\\|");

        authTypeList.clear();

        if (accounts.length > 0) {
            for (int i1 = 0; i1 < accountAuth.length; i1++) {
                KeyValue authInfo = new KeyValue();
                authInfo.label = STD.getValue(accountAuth[i1], 1, ',');
                authInfo.code = STD.getValueInt(accountAuth[i1], 3, ',');
                int index = STD.getValueInt(accountAuth[i1], 2, ',');
                authTypeList.put(i1, authInfo);
            }
        }
        // setupAuthType must run after authTypeList is rebuilt, and setupYybSpinner comes last
        // because it reads its own config section.
        setupAuthType();
        setupYybSpinner();          // 营业部选择模式
    }

    private void saveGpAccountLocally() {
        // Scans slots 0..COUNTGP and clears the first one whose name equals the logged-in account,
        // so re-logging does not duplicate it. For example, with COUNTGP 2 and the account in slot
        // 1, slot 1 is cleared, the new entry goes to slot 3, and GPACCOUNTVELUE becomes 3.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account tempAcc = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (tempAcc != null) {
                if (TextUtils.equals(tempAcc.accName, account)) {//账号重复则替换
                    AccountTool.clearUser(spUtils, "GP_Account" + i);//清除
                    break;
                }
            }
        }
        saveAccountEntry();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void setupAuthType() {
        // Nothing happens when the list is empty, and safeType keeps its value. Otherwise the
        // stored auth_code_gp, or the first entry's code, decides which input style is shown.
        if (authTypeList.size() > 0) {
            int authType = app.spUtils.getInt("auth_code_gp", -1);
            if (authType == -1) {
                authType = authTypeList.get(0).code;
            }
            // With a single option, code 0 shows the picture code with no switch button. Any other
            // code shows a numeric password input, and the button carries the option's label.
            if (authTypeList.size() == 1) {
                if (authTypeList.get(0).code == 0) {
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
                    authTypeButton.setText(authTypeList.get(0).label);
                }
            } else {
                // With several options, the button shows the label matching the chosen code, and
                // code 0 selects picture-code input.
                for (int i = 0; i < authTypeList.size(); i++) {
                    if (authTypeList.get(i).code == authType) {
                        authTypeButton.setText(authTypeList.get(i).label);
                        break;
                    }
                }
                if (authType == 0) { //图形验证码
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
            }
            // The chosen code becomes safeType, which checkAuthCodeInput and sendTradeLogin use.
            safeType = authType;
        }
    }

    private void saveBusinessCode() {                    // 保存营业部
        // The branch is persisted only when branch selection is enabled, and getBusinessCode
        // restores it on the next visit.
        if (yybMode == 1) {
            app.spUtils.putInt("Busines_Code", yybSelected);
        }
    }

    /**
     * Trade addresses after keyword filtering. initView and applyBrokers set this list, and the
     * login click passes it to connectTrade.
     */
    private List<String> addressList;

    private void saveAccountEntry() {
        // The count is incremented before writing, so with a starting count of 0 the first account
        // goes to GP_Account1. The entry holds account name, password and one Shares per holder
        // account in gdzhList.
        app.COUNTGP = app.COUNTGP + 1;
        Account account = new Account();
        String accString = this.account;
        String accsString = this.password;
        account.accName = accString;
        account.accPwd = accsString;
        for (AccountInfo.StockHolderInfo gdzh : app.gpAccountInfo.gdzhList) {
            String sh = gdzh.gdzh;
            Shares shares = new Shares();
            shares.shaName = sh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() { //保存登录时间
        // Records the login time as "yyyy-MM-dd HH:mm:ss" text under login_time_gp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        String dateString = sdf.format(currentTime);
        L.e("当前时间：" + dateString);

        app.spUtils.putString("login_time_gp", "" + dateString);
    }

    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            yybMode = 1;
        } else {
            yybMode = -1;
        }
        // DepAccount sets the array size, and keys dep1..depN fill slots 0..N-1. Each slot
        // combines STD field 1 (name) and field 3 (status) as "name,status", which myAdapter
        // splits again.
        if (yybMode == 1) {            // 设置
            yybLayout.setVisibility(View.VISIBLE);
            tradZtCfg = app.getTradZtMIniFile();
            int depCount = tradZtCfg.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybItems = new String[depCount];

            for (int i = 0; i < depCount; i++) {
                String depStifo = tradZtCfg.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (depStifo.length() > 0) {
                    String depStrName = STD.getValue(depStifo, 1, ',');
                    int statusNum = STD.getValueInt(depStifo, 3, ',');
                    yybItems[i] = depStrName + "," + statusNum;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the saved branch position; the adapter records the selection while it draws
            // rows.
            yybSpinner.setSelection(getBusinessCode());

        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True while the server choice dialog is open; showErrorDialog stays silent meanwhile, and a
     * selection or connectTrade clears it.
     */
    private boolean addressDialogActive;

    private void showAddressChoice() {
        // Uses the full saved list, not the keyword-filtered one. Each row shows STD field 2 of
        // the '|'-separated address, and the current server is preselected and tagged. A null list
        // returns, and an empty list shows nothing.
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        final String currentAddr = app.mConnectAddress.gpAddress;
        if (addresses == null) return;

        if (addresses.size() >= 1) {
            int selected = 0;
            List<String> ips = new ArrayList<String>();
            int idx = 0;
            for (String address : addresses) {
                String str = STD.getValue(address, 2, '|');
                if (TextUtils.equals(address, currentAddr)) {
                    selected = idx;
                    str = str + " (当前连接服务器)";
                }
                ips.add(str);
                idx++;
            }
            addressDialogActive = true;
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
            singleChoiceDialog.setTitle("选择交易服务器");
            singleChoiceDialog.setData(ips, selected, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String data, int position) {
                    // Reconnects with a one-element list holding only the picked address.
                    List<String> addr = new ArrayList<String>();
                    addr.add(addresses.get(position));
                    L.i("address==选择==>" + addr.get(0));
                    connectTrade(addr);
                    addressDialogActive = false;
                }
            });
            singleChoiceDialog.show();
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Replies from mTradegpNet arrive here through mainHandler, and msg.what selects the
        // handling below.
        switch (msg.what) {
            // With arg1 1 an error dialog offers a server choice; otherwise a String obj is
            // toasted. A new picture code is drawn in either case.
            case 107:
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            // The error dialog appears when the network is up, and a short toast about the network
            // appears when it is down.
            case 205:
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102:
                // For broker qsdm 34, a machine-binding message retries the login with safeType 1
                // and leaves progress showing. A connection-failure text shows the error dialog
                // and returns before the code refresh. Any other text shows a message dialog,
                // unless the error dialog is already visible.
                if (msg.obj instanceof String) {
                    String temp = (String) msg.obj;
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && temp.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpThenLogin(account, password, accountType);
                        return;
                    }

                    dismissProgress();
                    if (temp.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 0 follows a successful connection. Password and command code are re-read
                // from the fields, and then the login goes out after the IP lookup.
                if (msg.arg1 == 0) {
                    password = pwdEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    queryIpThenLogin(account, password, accountType);//登录
                } else if (msg.arg1 == 1) {
                    //===添加弹框展示信息之后进入下一个界面
                    dismissProgress();
                    AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPassword;
                    if (app.mConfigInfo.isShowAccountHint()) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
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
                } else if (msg.arg1 == 25) {//修改认证口令
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isGpLogin = true;
                    finishLogin();
                    saveLoginTime();  // 保存登录时间
                    saveBusinessCode(); // 保存营业部ID
                    getActivity().finish();
                } else if (msg.arg1 == 36) {//取试题信息成功
                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    // Each record becomes a question numbered from 1 in arrival order, with the
                    // number prefixed to its title as "1、…". The question list is rebuilt from
                    // scratch on each reply.
                    MDBFNew newBag = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int recordCount = newBag.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        newBag.seek(i);

                        int questNo = newBag.getInt(682);
                        String questTitle = newBag.getString(685);

                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = questNo;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.title = riskCheckData.orderNum + "、" + questTitle;

                        riskQuestions.add(riskCheckData);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {//取答案信息成功
                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    // Each answer is attached to the question with the same questNo, and answers
                    // whose questNo matches no question are dropped.
                    MDBFNew answerBag = (MDBFNew) msg.obj;
                    int recordCount = answerBag.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        answerBag.seek(i);

                        String strAnswer = answerBag.getString(687);
                        int questNo = answerBag.getInt(682);
                        RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(strAnswer);
                        }
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {//取试卷信息成功
                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    // Opens the questionnaire screen with the paper title, the protocol index and
                    // the collected questions. ArrayList is Serializable, so the cast holds, and a
                    // failure to start is only logged.
                    MDBFNew titleData = (MDBFNew) msg.obj;
                    String title = titleData.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                }
                break;
        }
    }

    /**
     * One config option: label is the display text and code is the value stored and sent.
     */
    private class KeyValue {// login配置文件里的账号类型,安全类型
        public String label = "";
        public int code;
    }

    /**
     * Supplies one row per yybItems slot and none when the array is null. getView also records the
     * currently selected slot. For example, a selected slot "Branch,12" sets yybSelected, sets
     * app.yybCode to "12" and displays "Branch". A null slot displays empty text and is not
     * recorded.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yybItems == null ? 0 : yybItems.length;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public final class ViewHolder {
            public TextView textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // Rows are recycled through the ViewHolder tag, so the view is inflated only once per
            // row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, arg2, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String[] temp = (yybItems[position] == null ? "" : yybItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && yybItems[position] != null) {
                yybItem = yybItems[position];
                yybSelected = position;
                app.yybCode = temp[1];
            }
            holder.textView.setText(temp[0] + "");
            return convertView;
        }
    }

    private void applyBrokers(BrokersInfo brokersInfo) {
        // The icon is looked up as mipmap appicon_<qsdm>, and a missing resource (id 0) falls back
        // to the default logo.
        brokersNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String iconStr = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(iconStr, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokersIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId); //没有则换默认的logo
        //设置当前券商交易地址
        Set<String> addrList = new HashSet<>();
        // Collects addresses whose text contains the broker name and not 期权 from the server list
        // first, then from the bundled brokers.cfg. Only the part before the first '|' is kept,
        // and the HashSet drops duplicates, so list order is not preserved.
        final String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds the addr1..addrN lookup, which stops at the
            // first missing key. For example, "addr1=A|x,addr2=B|y" has two pipes, so addr1 and
            // addr2 are checked.
            int count = countOccurrences(serverAddrList, "|");   //统计serverAddrList出现了多少次|
            for (int i = 1; i <= count; i++) {  //根据"|"地址数量逐一比对
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(addr)) {
                    if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {            //取出以brokersInfo.qsName为关键字的地址
                        L.i(logTag, "serveraddr:" + addr);
                        addrList.add(addr.split("\\|")[0]);
                    }
                } else {
                    break;
                }
            }

        }
        MIniFile iniFile = new MIniFile();
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String addrStr = iniFile.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrStr);
        int count = countOccurrences(addrStr, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrStr, "addr" + i, '=', ',');

            if (!TextUtils.isEmpty(addr)) {
                if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                    L.i(logTag, "localaddr:" + addr);
                    addrList.add(addr.split("\\|")[0]);                           //Set的作用防重复添加
                }
            } else {
                break;
            }
        }

        List<String> temp = new ArrayList<>();
        temp.addAll(addrList);
        for (String str : temp) {
            L.i(logTag, "Final addr--->" + str);
        }

        // The merged list replaces addr_trade_gp and is then filtered by the saved keyword for the
        // next connect.
        app.spUtils.putArray(temp, "addr_trade_gp");//服务器地址
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(logTag, "读取配置文件:" + "trade_server" +
                brokersInfo.qsdm + ".ini");
        // After the broker changes, its trade config is reloaded and the login options are rebuilt
        // from it.
        app.resetConfigurationFile();   //重置配置文件

        tradeCfg = app.getTradeCfg();
        loadLoginConfig();

    }

    /**
     * Counts matches of sub in parent. The -2 start value makes the first search begin at 0, and
     * each later search starts one character past the previous match. For example, "a|b|c" with
     * "|" gives 2, and an empty parent gives 0.
     */
    private int countOccurrences(String parent, String sub) {
        int count = 0;
        int index = -2;

        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = parent.indexOf(sub, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    private void showAuthTypeDialog(final SparseArray<KeyValue> infos) {
        // The option whose code equals safeType is preselected, or the first one when none
        // matches.
        String[] arr = new String[infos.size()];
        int selectedIndex = 0;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).code == safeType) {
                selectedIndex = i;
            }
            arr[i] = infos.get(i).label;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(arr, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceItem, int selectedIndex) {
                // The choice is saved as auth_code_gp and becomes safeType. Code 0 switches to
                // picture-code input with a fresh code, and any other code switches to a numeric
                // password input with the text cleared.
                app.spUtils.putInt("auth_code_gp", infos.get(selectedIndex).code);
                safeType = infos.get(selectedIndex).code;
                if (infos.get(selectedIndex).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);    //TYPE_NUMBER_VARIATION_PASSWORD 纯数字密码
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authTypeButton.setText(choiceItem);
            }
        });
        multifunctionDialog.show();
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> infos) {
        String[] arr = new String[infos.size()];
        int selectedIndex = 0;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).code == accountType) {
                selectedIndex = i;
            }
            arr[i] = infos.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(arr, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choiceItem, int selectedIndex) {
                // The choice is saved as account_type_gp and becomes accountType for the next
                // login. Code 7 relabels the field as customer number.
                app.spUtils.putInt("account_type_gp", infos.get(selectedIndex).code);
                accountType = infos.get(selectedIndex).code;
                if (infos.get(selectedIndex).code == 7) {
                    accTypeText.setText("账户类型(客户号)");
                } else {
                    accTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    private DialogUtils errorDialog;

    /**
     * Stays silent while the server choice dialog is open, and replaces an error dialog that is
     * already showing. OK opens the server choice for reconnecting, and a failure to show the
     * dialog is only logged.
     */
    private void showErrorDialog(String message) {
        if (addressDialogActive) return;
        try {
            if (null != errorDialog) {
                if (errorDialog.isShowing()) {
                    errorDialog.cancel();
                    errorDialog.dismiss();
                    errorDialog = null;
                }
            }
            errorDialog = new DialogUtils(context, "提示", message, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChoice();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Sends the account's current login password alongside the old and new values, and the reply
     * arrives as arg1 25. Nothing is sent when mTradegpNet is null.
     */
    private void sendChangePassword(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        bean.zjzh = basicInfo.ZJZH;
        bean.tradePwd = basicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }

    public void queryIpThenLogin(String accountNo, String password, int accountType) {
        // Looks up the public IP, falling back to the local address on failure; the login is sent
        // from the callback in both cases.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(accountNo, password, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(accountNo, password, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void sendTradeLogin(String accountNo, String password, int accountType, String ipNo) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        // att and market are both 0 for the stock login.
        bean.att = 0;//股票为0
        bean.market = 0;
        bean.account = accountNo;
        bean.tradePwd = password;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ipNo;
        bean.mac = NetUtils.getLocalMacAddress(getActivity());
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;

        // Only safeType 4 sends the typed code as safePwd; every other method sends an empty
        // safePwd.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;

        // 交易连接
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }

        // The bean is serialized as JSON under gplogin_info, and this write happens even when
        // mTradegpNet is null.
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));

    }
}
