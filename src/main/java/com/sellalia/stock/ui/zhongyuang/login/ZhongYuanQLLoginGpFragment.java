/*
 * Drives the stock-trading login screen. It builds the account-type, security-mode and branch
 * pickers from the trade config, checks the typed account, password and on-screen captcha, then
 * connects to a trade server and sends the login request. Server replies arrive in
 * dispatchMessage, keyed by msg.what and msg.arg1. Depending on the reply it reports an error,
 * offers another server, forces a password change, runs a risk-disclosure and questionnaire flow,
 * or completes login by saving the account, time and branch. A broker choice arrives as an
 * EventBus event and rebuilds the address list and config. State is shared heavily with the app
 * object (trade connection, account info, device identifiers), and the fields safeType,
 * accountType, account and password carry values from the click handler to later replies.
 */
package com.sellalia.stock.ui.zhongyuang.login;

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
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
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
 * 股票交易登录
 */
public class ZhongYuanQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag used for every L logging call in this fragment.
     */
    private static final String logTag = ZhongYuanQLLoginGpFragment.class.getSimpleName();
    /**
     * Loaded only in setupBusinessSpinner when the branch setting is enabled; it supplies the
     * DepAccount count and the dep1..depN entries.
     */
    protected MIniFile tradeIni;                                // 交易中台配置文件
    public Gson gson = new Gson();
    public SPUtils spUtils;

    /**
     * Static, so the branch list is shared by all instances of this fragment. Each filled slot
     * holds "name,code", and slots whose config line is empty stay null; myAdapter handles both
     * cases.
     */
    private static String[] depAccounts = null;                 // 营业部列表
    private myAdapter adapter = null;                           // 适配器
    /**
     * Set in setupBusinessSpinner from the trade config. Only the value 1 shows the branch row and
     * lets saveBusinessCode persist the chosen index.
     */
    private int yybSettingFlag = -1;                            // 是否需要营业部设置 -1 不需要，1 需要
    /**
     * Written together with selectedYybIndex by myAdapter.getView when it draws the spinner's
     * currently selected row. selectedYybIndex is the value saveBusinessCode stores.
     */
    private String selectedYyb = "";
    private int selectedYybIndex = -1;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Read from LoginAuthCode/authcode in initData. The value 1 shows the captcha row and makes
     * validateAuthCode compare the input; 0 skips the check.
     */
    private int authCodeMode = -1;                              // 验证码
    /**
     * The most recent 4-character captcha text; refreshAuthCode replaces it each time it runs.
     */
    private String authCode;
    /**
     * Cached trade config, loaded lazily by loadLoginConfig and setupBusinessSpinner and reloaded
     * by applyBrokers after a broker change.
     */
    private MIniFile tradeCfg = null;
    /**
     * Both arrays are keyed 0..n-1 in the order entries appear in the config line, so a dialog's
     * "which" index maps straight back to an entry.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Sent as TradeLoginBean.type and copied into account info on a successful reply.
     */
    private int accountType;
    /**
     * Current security mode. 0 means the local captcha is checked, and 4 makes sendLoginRequest
     * send the security field's text as safePwd.
     */
    private int safeType;
    /**
     * Holds the security field's text at login, or the new password during a password change.
     * Reply arg1 1 or 25 copies it into CommandPassWord.
     */
    private String commandPwd;
    private String account, password;
    /**
     * Unmasked account. The user field shows only StringUtils.maskSensitive output, so the login
     * click resolves the real value through replaceIfMasked.
     */
    private String zjzhAccount;

    /**
     * Questions are filled by reply 36, answers are appended by reply 37, and the list is handed
     * to RiskCheckActivity on reply 39.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    private QlMobileApp app;
    private TextView titleText, backText, brokersName, minuteText, accountTypeText;
    private RelativeLayout authCodeLayout, yybLayout;
    private EditText userEdit, pwdEdit, authCodeEdit;
    private LinearLayout popupLayout;
    private Spinner yybSpinner;
    private ImageView brokersIcon, yybIcon, authCodeImage, userIcon;
    private Button loginButton, checkButton;
    private TextView clearButton;

    /**
     * Candidate trade addresses passed to connectTrade, produced by filterByKeyword using the
     * saved select_addr_trade_gp value.
     */
    private List<String> addressList;
    /**
     * True while the server chooser dialog is open, so showErrorDialog does not stack another
     * dialog over it; connectTrade resets it.
     */
    private boolean addressChoosing;
    private DialogUtils dialogUtils;
    LoginPopupWindow popupWindow;
    /**
     * Taken from QQBIniURL in handleRiskInfo and reused for each questionnaire query that follows.
     */
    private String protocolIndex;

    /**
     * Besides returning the layout, starts AuthCodeActivity with request code 1 when
     * SmsSwitch/switch is 1 and no phone is saved, so the phone is collected before login. Its
     * result is handled in onActivityResult.
     */
    @Override
    public int getLayoutId() {
        app = super.app;
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            HqUtil.getIntent(intent);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Uses titleText, minuteText, authCodeMode and the other views, which are all assigned in
     * initData, so initData must already have run. It prefills the masked saved account and
     * restores the session-minutes label.
     */
    @Override
    public void initView() {
        initBase();
        loadLoginConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            userEdit.setText(StringUtils.maskSensitive(account));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }

        // Captcha row visibility follows authCodeMode. When shown, a fresh code is drawn at once
        // so authCode is never null when validateAuthCode compares against it.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved minutes choice takes priority over the app default and is copied back into
        // app.ProgressTimeGP so the label and the app agree.
        String viewtime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(viewtime)) {
            minuteText.setText(viewtime+"分钟");
            app.ProgressTimeGP = viewtime;
        }else{
            minuteText.setText(app.ProgressTimeGP +"分钟");
        }

        // Initial address list from the saved addresses; applyBrokers rebuilds it whenever the
        // broker changes.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"),
                app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        // Looks up every view, reads the captcha mode and restores app.COUNTGP from
        // GPACCOUNTVELUE. saveAccount treats COUNTGP as the highest GP_Account slot in use.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = rootView.findViewById(R.id.tv_title);
        backText = rootView.findViewById(R.id.tv_back);
        brokersName = rootView.findViewById(R.id.tv_qs);
        brokersIcon = rootView.findViewById(R.id.iv_qsicon);
        userEdit = rootView.findViewById(R.id.et_user);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        accountTypeText = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        popupLayout = rootView.findViewById(R.id.layout_logingp_on);
        minuteText = rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = rootView.findViewById(R.id.spinner_yyb);
        TextView yybTextView = rootView.findViewById(R.id.tv_yyb);
        yybLayout = rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = rootView.findViewById(R.id.iv_yyb2);
        userIcon = rootView.findViewById(R.id.iv_user);
        authCodeEdit = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearButton = rootView.findViewById(R.id.tv_clear);
        // This fragment-level spUtils is the handle AccountTool uses for the GP_Account slots;
        // other settings go through app.spUtils.
        spUtils = SPUtils.getInstance(getActivity());
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = rootView.findViewById(R.id.bt_check);
        userEdit.addTextChangedListener(accountWatcher);
        bindClickListeners();
        // The privacy checkbox is wired only when the broker supports it; checkPrivacyChecked on
        // the login click relies on the same id.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Routes every clickable view except the broker row to onClick; the broker row gets
     * brokersClickListener in initBase.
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
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Runs only when login/qsdm in the ini is 0. It restores the last broker from brokers_code and
     * brokers_name, and applyBrokers then rebuilds the addresses and the config. Once a broker is
     * set and trade login is active, the broker row gets no click listener, so the broker cannot
     * be changed.
     */
    public void initBase() {

        if (iniFile.ReadInt("login", "qsdm", -1) != 0) return;
        if (app.spUtils.getInt("brokers_code") != 0) {
            // 上次有证券公司信息
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            brokersName.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo != null && app.isTradeLogin) { // 已经登录，不允许选择券商
            return;
        }
        rootView.findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
    }

    /**
     * Reads the three fields from the dialog layout, and each empty one stops with a toast. New
     * and confirm must match exactly after trimming. commandPwd is set before sending so the arg1
     * 25 reply can store it; the request uses password type 4.
     */
    public void modfiyPwd(View layoutView) {
        EditText etPwd = layoutView.findViewById(R.id.et_pwd);//原密码
        EditText etNewPwd = layoutView.findViewById(R.id.et_newPwd);//新密码
        EditText etConfirmPwd = layoutView.findViewById(R.id.et_confirmPwd);//确认密码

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
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * Handles results from both activities started with request code 1. Result code 0
     * (Activity.RESULT_CANCELED) finishes the host activity. 577 carries account_gp_zjzh, which is
     * kept unmasked in zjzhAccount and shown masked in the field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        getActivity();
        switch (resultCode) {
            case 0:
                getActivity().finish();
                break;
            case 577:
                zjzhAccount = intent.getStringExtra("account_gp_zjzh");
                userEdit.setText(StringUtils.maskSensitive(intent.getStringExtra("account_gp_zjzh")));
                userEdit.setSelection(userEdit.getText().toString().trim().length());
                break;
        }
    }

    /**
     * One handler for all views bound in bindClickListeners, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Login checks run in this order: network, account, password, captcha, privacy box, phone
        // permission. Each failure returns before any connection is attempted.
        if (id == R.id.btn_login_trade) {
            String strAcc = userEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            if (! NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(strAcc)) {
                showToast("输入账户不能为空！");
                return;
            }
            // If the field still shows the masked prefill, the stored zjzhAccount is used in its
            // place.
            account = StringUtils.replaceIfMasked(strAcc, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!validateAuthCode()) return;
            if (!checkPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // Without READ_PHONE_STATE, the tip dialog is shown and login stops. With it, the
            // device identifiers are read into app, where sendLoginRequest picks them up.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(logTag, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                return;
            } else {
                L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
            }
            connectTrade(addressList);
        } else if (id == R.id.layout_logingp_on) {
            // The popup's callback writes the chosen minutes to the label, to
            // ProgressTimeGP_progress and to app.ProgressTimeGP, which initView reads back next
            // time.
            popupWindow = new LoginPopupWindow(getActivity(), 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);

            //控制popupwindow的显示和隐藏
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                boolean isPro = popupWindow.isShowing();

                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String progress) {
                        minuteText.setText(progress+"分钟");
                        app.spUtils.putString("ProgressTimeGP_progress",progress);
                        app.ProgressTimeGP=progress;
                    }
                });
            }

        } else if (id == R.id.iv_yyb2) {
            // The arrow icon forwards the tap to the spinner so both open the branch list.
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            // Request code 1; a chosen account comes back with result code 577.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // The chooser opens only when there is more than one option; the same rule applies to
            // the security-mode button.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            // Clearing the text also hides this button through accountWatcher, but zjzhAccount
            // keeps its old value.
            userEdit.setText("");
        }
    }

    /**
     * Shows the clear button only while the user field has text.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Opens the broker selection screen by router path; the choice comes back as a BrokersEvent
     * handled by onEvent.
     */
    private View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * 收到选择的券商消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A null broker is ignored. Otherwise the broker is applied, then its code and name are
        // persisted so initBase can restore them next time.
        BrokersInfo info = event.getBrokers();
        if (info == null) return;
        applyBrokers(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    /**
     * For request 122, identifiers are read on grant, or filled with fixed placeholders and empty
     * ICCID and line number on denial. Either way, connectTrade runs so the login continues.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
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
                break;
        }
    }

    /**
     * Clears addressChoosing, shows progress and asks app to build the connection from the given
     * addresses. A null connection ends with a toast.
     */
    private void connectTrade(List<String> addressList) {
        addressChoosing = false;
        // 连接服务器
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addressList);

        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // Set before any connection step so this connection's replies reach this fragment's
        // mainHandler.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(logTag,"是否断开连接："+app.mTradegpNet.isConnected());
        // A disconnected connection is released; a connected one starts the trade handshake with
        // the fixed version string.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Order matters. account_gp feeds the next prefill, saveAccount reads gdzhList from the login
     * reply, and LoginEvent is posted before the activity finishes.
     */
    private void finishLogin() {
        app.spUtils.putString("account_gp", account);
        saveAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * Sends the chosen dialog button value together with the account and trade password from the
     * login reply. It does nothing when there is no connection.
     */
    private void sendMutualValue(String mutualValue) {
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
     * The next three requests share one payload shape: account, trade password and protocol index.
     * Only the query method differs.
     */
    private void requestProtocol(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    /**
     * Sent from reply 36, after the question list is built.
     */
    private void requestRiskAnswers(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Sent from reply 37, after the answers are attached.
     */
    private void requestRiskPaper(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    /**
     * loginType "1" forces the password-change dialog, and login completes only after reply arg1
     * 25. Any other value marks the stock login and finishes.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) { // 需要修改口令
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            finishLogin();
        }
    }

    /**
     * msg.what selects the reply family and msg.arg1 the step. Every request in this fragment sets
     * mainHandler first, so their replies arrive here.
     */
    @Override
    public void dispatchMessage(android.os.Message msg) {
        switch (msg.what) {
            case 100:
                // Re-reads the password and security field, then sends the login request through
                // loginTrade, which first looks up the public IP.
                if (msg.arg1 == 0) {
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();

                    loginTrade(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With SDX enabled, a non-empty AccountHint is shown first and its button
                    // continues to handleRiskInfo; an empty hint goes straight there.
                    if (app.gpSdxEnable) { // 显示账户提示信息
                        String content = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(content)) {
                            Bundle mBundle = new Bundle();
                            mBundle.putString("dialog_content", content);
                            mBundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(mBundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                                    dialog.dismiss();
                                    handleRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            handleRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // 保存新的认证口令
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    finishLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {
                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    for (int i = 0, len = dbf.getRecordCount(); i < len; i++) {
                        dbf.seek(i);
                        int questNo = dbf.getInt(682);
                        String title = dbf.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 37) { // 取答案信息成功
                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    for (int i = 0, len = dbf.getRecordCount(); i < len; i++) {
                        dbf.seek(i);
                        String answer = dbf.getString(687);
                        int questNo = dbf.getInt(682);
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(answer);
                        }
                    }
                    requestRiskPaper(protocolIndex);
                } else if (msg.arg1 == 39) { // 取试卷信息成功
                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    String title = dbf.getString(693);
                    try {
                        Intent i = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("paper_title", title);
                        mBundle.putString("protical_index", protocolIndex);
                        mBundle.putInt("from_where", 2);
                        mBundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        i.putExtras(mBundle);
                        getActivity().startActivity(i);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            // Connection-level failure: clears isGpLogin and hides progress. arg1 1 opens the
            // error dialog with its server chooser; any other arg1 shows the message only when obj
            // is a String.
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
            // When login/qsdm is 34 and the error mentions machine binding, safeType becomes 1 and
            // login is re-sent at once, keeping the progress shown and the captcha unchanged. A
            // "connection failed" text also returns before the captcha refresh.
            case 102:
                if (msg.obj instanceof String) {
                    String loginError = (String) msg.obj;
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && loginError.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        this.safeType = 1;
                        loginTrade(this.account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    if (loginError.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        // Avoids a second message dialog while an error dialog from
                        // showErrorDialog is still up.
                        if (dialogUtils == null || !dialogUtils.isShowing()) {
                            showMessageDialog((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;

            // Shows the server-error dialog if the network is up; otherwise shows a network toast.
            // The captcha is refreshed in both cases.
            case 205:
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;

        }
    }

    /**
     * Does nothing while the server chooser is open. Any showing dialog is closed and replaced,
     * and its OK button opens chooseTradeAddress before dismissing.
     */
    private void showErrorDialog(String msg) {
        if (addressChoosing) {
            return;
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, "提示", msg, null, true);
            // 点击监听
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    chooseTradeAddress();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Chooses the saved auth_code_gp mode, or the first configured code if none is saved. Code 0
     * shows the numeric captcha image, and any other code switches the field to a numeric password
     * with the captcha image hidden. With several modes, the button shows the label matching the
     * chosen code; with one mode, the view follows that entry's code. safeType takes the chosen
     * value in both cases.
     */
    private void setupAuthCodeView() {
        if (authTypes.size() > 0) {
            int aSafeType = app.spUtils.getInt("auth_code_gp", -1);
            if (aSafeType == -1) {
                aSafeType = authTypes.get(0).code;
            }
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == aSafeType) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (aSafeType == 0) {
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
            } else {
                if (authTypes.get(0).code == 0) {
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
                    checkButton.setText(authTypes.get(0).label);
                }
            }
            safeType = aSafeType;
        }
    }

    /**
     * Reads the account-type and security-mode lists and the file version from the trade config,
     * rebuilds both arrays, then refreshes the security view and branch spinner. It runs again
     * whenever applyBrokers reloads the config.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        String sAccountType = tradeCfg.ReadString("login", "账号类型", "");
        String sSafeType = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // Splitting an empty string still gives one empty element, so accountTypes always receives
        // index 0 and the get(0) below finds an entry.
        String[] accounts = sAccountType.split("\\|");

        // With one account type or none, the type arrow is hidden because there is nothing to
        // choose.
        if (accounts.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                KeyValue value = new KeyValue();
                // Each account entry is comma-separated: position 1 gives the label and position 2
                // the code.
                value.label = STD.getValue(accounts[i], 1, ',');
                value.code = STD.getValueInt(accounts[i], 2, ',');
                int zjzh = STD.getValueInt(accounts[i], 3, ',');
                accountTypes.put(i, value);
            }
        }
        // The saved account_type_gp wins; -1 means none is saved, so the first entry's code is
        // used.
        int aAccountType = app.spUtils.getInt("account_type_gp", -1);
        if (aAccountType == -1) {
            aAccountType = accountTypes.get(0).code;
        }

        // Code 7 switches the label to the customer-number wording; every other code shows the
        // fund-account wording.
        if (aAccountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = aAccountType;
        // Security entries use position 1 for the label and position 3 for the code, a different
        // order from account entries.
        String[] safes = sSafeType.split("\\|");
        authTypes.clear();
        if (accounts.length > 0) {
            for (int i = 0; i < safes.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(safes[i], 1, ',');
                value.code = STD.getValueInt(safes[i], 3, ',');
                int authCode = STD.getValueInt(safes[i], 2, ',');
                authTypes.put(i, value);
            }
        }
        // These must run after accountType and both arrays are set, since they read them.
        setupAuthCodeView();
        setupBusinessSpinner();
    }

    /**
     * Scans slots GP_Account0 through GP_Account{COUNTGP} and clears the first one whose accName
     * equals account, then saves a fresh copy in a new slot. For example, with COUNTGP 2 and a
     * match in slot 1, slot 1 is cleared, the new copy goes to slot 3 and 3 is persisted. Cleared
     * slots are not reused.
     */
    private void saveAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveGpAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 保存选择的营业部代码
     */
    private void saveBusinessCode() {
        // The index is persisted only when branch selection is enabled; getBusinessCode reads it
        // back for the spinner.
        if (yybSettingFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Increments COUNTGP before saving, so the new record takes the next slot. It stores the
     * account name, the password and one Shares entry per holder account from the login reply.
     */
    private void saveGpAccount() {
        app.COUNTGP++;
        Account user = new Account();
        user.accName = account;
        user.accPwd = password;
        for (AccountInfo.StockHolderInfo item : app.gpAccountInfo.gdzhList) {
            Shares shares = new Shares();
            shares.shaName = item.gdzh;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    /**
     * Stores the local time, formatted yyyy-MM-dd HH:mm:ss, under login_time_gp.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", time + "");
    }

    /**
     * Only a config value of exactly "yes" enables the branch row. For example, DepAccount 2 reads
     * dep1 and dep2, keeping positions 1 and 3 of each as "name,code". Empty lines leave null
     * slots.
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        String s = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(s, "yes")) {
            yybSettingFlag = 1;
        } else {
            yybSettingFlag = -1;
        }
        if (yybSettingFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            tradeIni = app.getTradZtMIniFile();
            int count = tradeIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depAccounts = new String[count];
            for (int i = 0; i < count; i++) {
                String sIndex = "dep" + (i + 1);
                String dep = tradeIni.ReadString("trade_zhongtai", sIndex, "");
                if (dep.length() > 0) {
                    String depName = STD.getValue(dep, 1, ',');
                    int depCode = STD.getValueInt(dep, 3, ',');
                    depAccounts[i] = depName + "," + depCode;
                }
            }
            adapter = new myAdapter();
            yybSpinner.setAdapter(adapter);
            // Restores the saved branch index. The adapter then sets app.yybCode when it draws
            // that selected row.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a new 4-character captcha as the image background. In debug builds with safeType 0 the
     * field is prefilled with the code; in release builds the field is cleared.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Returns the stored Busines_Code as an int, used as the spinner's initial selection.
     */
    private int getBusinessCode() {
        String BusinessCode = "";
        BusinessCode = app.spUtils.getInt("Busines_Code") + "";
        if (!TextUtils.isEmpty(BusinessCode)) {
            BusinessCode = app.spUtils.getInt("Busines_Code") + "";
        } else {
            BusinessCode = 0 + "";
        }
        return Integer.parseInt(BusinessCode);
    }

    /**
     * Checks only in captcha mode (safeType 0) with authCodeMode 1. Other modes return true, and a
     * wrong code also draws a new one so a second try needs the new text.
     */
    private boolean validateAuthCode() {
        if (safeType != 0) return true;
        String inputCode = authCodeEdit.getText().toString().trim();
        int check = authCodeMode;

        switch (check) {
            case 0:
                return true;
            case 1:
                // 手机软件验证码
                if (inputCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                }

                if (!authCode.equals(inputCode)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }

        }
        return true;
    }

    /**
     * 获取IP后发送股票交易登录请求
     */
    public void loginTrade(final String strAcc, final String strPass, final int accountType) {
        // Finds the public IP first and falls back to the local address if that lookup fails.
        // Either path sends the same login request.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(strAcc, strPass, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String result) {
                sendLoginRequest(strAcc, strPass, accountType, result);
            }
        });
    }

    /**
     * Packs the account, password, device identifiers, versions, branch code and client IP.
     * safePwd carries the security field's text only when safeType is 4. The request is skipped
     * when there is no connection, but the bean is still saved as JSON under gplogin_info.
     */
    private void sendLoginRequest(String strAcc, String strPass, int accountType, String result) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = strAcc;
        tradeLoginBean.tradePwd = strPass;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = result;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));
    }

    /**
     * Shows the broker name and icon. appicon_<qsdm> is looked up as a mipmap, and a result of 0
     * falls back to login_icon.
     */
    private void applyBrokers(BrokersInfo info) {
        brokersName.setText(info.qsName);
        app.mBrokersInfo = info;
        String imgName = "appicon_" + info.qsdm;//动态获取图片id
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokersIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // 合并推送服务器地址与内置地址，并去除重复项
        Set<String> addrTrade = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The count of '|' in the list bounds the addr1..addrN lookups, and the first missing
            // key stops the scan. countOccurrences("a|b|c", "|") gives 2, so addr1 and addr2 are
            // tried.
            int countYYb = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= countYYb; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(addr)) {
                    // An entry is kept only if it contains the broker's name and not the word 期权;
                    // only its text before the first '|' is kept.
                    if (addr.contains(info.qsName) && !addr.contains("期权")) {
                        L.i(logTag, "serveraddr:" + addr);
                        String[] addrs = addr.split("\\|");
                        addrTrade.add(addrs[0]);
                    }
                } else {
                    break;
                }
            }
        }
        // Addresses bundled in brokers.cfg are merged with the server-pushed ones into the same
        // set.
        MIniFile brokersIni = new MIniFile();
        brokersIni.setData(brokersIni.getFromAssets(context, "brokers.cfg"));
        String addrList = brokersIni.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int countYYb = countOccurrences(addrList, "|");
        for (int i = 1; i <= countYYb; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (!TextUtils.isEmpty(addr)) {
                if (addr.contains(info.qsName) && !addr.contains("期权")) {
                    L.i(logTag, "localaddr:" + addr);
                    String[] addrs = addr.split("\\|");
                    addrTrade.add(addrs[0]);
                }
            } else {
                break;
            }
        }
        // The HashSet removes duplicates, so the saved order follows set iteration rather than
        // source order.
        List<String> addrListToSave = new ArrayList<>();
        addrListToSave.addAll(addrTrade);
        for (String addr : addrListToSave) {
            L.i(logTag, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(logTag, "读取配置文件:trade_server" + info.qsdm + ".ini");
        // The config is reset and reloaded, then the pickers are rebuilt so they match the new
        // broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * The dialog's confirm action runs modfiyPwd on the inflated layout, which validates the input
     * and sends the change.
     */
    private void showModifyPwdDialog() {
        final View layoutView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(layoutView,
                new MultifunctionDialog.IOnClickListener() {
                    @Override
                    public void onChoice(String name, int which) {
                        modfiyPwd(layoutView);
                    }
                });
        multifunctionDialog.show();
    }

    /**
     * Authenticates with the account and trade password from the login reply and sends the old
     * password, the new password and their type. Success returns as arg1 25.
     */
    private void sendModifyPwd(String oldPwd, String newPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldPwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    /**
     * fromIndex starts at the sentinel -2, which is turned into -1 so the first search begins at
     * 0. For example, "a|b|c" finds '|' at 1, then at 3, then -1, and returns 2.
     */
    private int countOccurrences(String s, String c) {
        int count = 0;
        int fromIndex = -2;
        while (fromIndex != -1) {
            if (fromIndex == -2) {
                fromIndex = -1;
            }
            fromIndex = s.indexOf(c, fromIndex + 1);
            if (fromIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows RiskInfo with buttons described by MutualInfo, and the outcome depends on ForceRiskBJ.
     * An empty RiskInfo goes straight to proceedLogin.
     */
    private void handleRiskInfo() {
        String message = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(message)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("dialog_content", message);
            mBundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(mBundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", button "0" cancels and any other value
                    // proceeds. The later checks for "1" and "2" do not match in this case.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) { // 取消登录
                            return;
                        } else {
                            proceedLogin();
                        }
                    }
                    // With "1", "0" cancels, "1" or "2" proceeds, and "3" or "4" opens QQBIniURL
                    // instead of logging in. Other values do nothing.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) { // 取消登录
                            return;
                        } else if ("1".equals(button.value) || "2".equals(button.value)) {
                            proceedLogin();
                        } else if ("3".equals(button.value) || "4".equals(button.value)) {
                            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                // A URL starting with http opens in a viewer through ACTION_VIEW;
                                // any other value starts the in-app questionnaire.
                                if (QQBIniURL.toLowerCase().startsWith("http")
                                        || QQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // Needs at least one comma. The index is the first character
                                    // after it, so "p,7ab" gives "7".
                                    protocolIndex = QQBIniURL.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // With "2", the same choices apply as for "1", but when MutualBJ is "1" the
                    // chosen value is also reported through sendMutualValue, including on cancel.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) { // 取消登录
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(button.value);
                            }
                            return;
                        } else if ("1".equals(button.value) || "2".equals(button.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(button.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(button.value) || "4".equals(button.value)) {
                            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                if (QQBIniURL.toLowerCase().startsWith("http")
                                        || QQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = QQBIniURL.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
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
     * Does nothing if no addresses are saved. Each entry is listed by its second '|' field, and
     * the current address is marked and preselected. Choosing one reconnects with a one-element
     * list.
     */
    private void chooseTradeAddress() {
        List<String> addrTrades = app.spUtils.getArray("addr_trade_gp");
        String selectedAddr = app.mConnectAddress.gpAddress;
        if (addrTrades == null || addrTrades.size() < 1) {
            return;
        }
        List<String> items = new ArrayList<>();
        int selection = 0;
        int index = 0;
        for (String addr : addrTrades) {
            String addrName = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, selectedAddr)) { // 如果是当前连接的地址
                addrName += " (当前连接服务器)";
                selection = index; // 设置选中该地址
            }
            items.add(addrName);
            index++;
        }
        // Set before showing so showErrorDialog stays quiet while the user picks a server.
        addressChoosing = true;
        SingleChoiceDialog addrDialog = new SingleChoiceDialog(context);
        addrDialog.setTitle("选择交易服务器");
        addrDialog.setData(items, selection, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String label, int which) {
                List<String> select = new ArrayList<>();
                select.add(addrTrades.get(which));
                L.i("address==选择==>" + select.get(0));
                connectTrade(select);
                addressChoosing = false;
            }
        });
        addrDialog.show();
    }

    /**
     * Preselects the entry whose code equals safeType, or the first entry if none match. A choice
     * persists auth_code_gp and updates safeType and the view the same way setupAuthCodeView does.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> p) {
        String[] item = new String[p.size()];
        int selectItem = 0;
        for (int i = 0; i < p.size(); i++) {
            if (p.get(i).code == safeType) {
                selectItem = i;
            }
            item[i] = p.get(i).label;
        }
        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(item, selectItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(final String name, int which) {
                app.spUtils.putInt("auth_code_gp",p.get(which).code);
                ZhongYuanQLLoginGpFragment.this.safeType = p.get(which).code;
                if (p.get(which).code == 0) {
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
                checkButton.setText(name);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Preselects the entry matching accountType. A choice persists account_type_gp and updates the
     * label, with code 7 again selecting the customer-number wording.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> p) {
        String[] item = new String[p.size()];
        int selectItem = 0;
        for (int i = 0; i < p.size(); i++) {
            if (p.get(i).code == accountType) {
                selectItem = i;
            }
            item[i] = p.get(i).label;
        }
        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(item, selectItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(final String name, int which) {
                app.spUtils.putInt("account_type_gp", p.get(which).code);
                ZhongYuanQLLoginGpFragment.this.accountType = p.get(which).code;

                if (p.get(which).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * One config option: a display label and the numeric code sent to the server.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Spinner adapter over depAccounts. Besides rendering, getView records the selected branch.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depAccounts == null ? 0 : depAccounts.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null slot renders as an empty name. Only filled slots are in "name,code" form, so
            // names[1] is read only for them.
            final String names[] = (depAccounts[position] == null ? "" : depAccounts[position]).split(",");
            // The selection is captured only when the selected row is drawn, so app.yybCode
            // follows whatever the spinner last rendered as selected.
            if (position == yybSpinner.getSelectedItemPosition() && depAccounts[position] != null) {
                selectedYyb = (String) ((Object) depAccounts[position]);
                selectedYybIndex = position;
                app.yybCode = names[1];
            }
            holder.textView.setText("" + names[0]);

            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }
}
