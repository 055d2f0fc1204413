/*
 * Drives a trade login screen. It restores the saved broker, account and order wait time, parses
 * the broker's trade config into account-type and authentication-type choices, checks input and a
 * local four-character captcha, then connects to the trade server and sends a login. Replies are
 * handled in dispatchMessage, which branches on msg.what and msg.arg1 to send the login, finish
 * it, show errors or offer a list of server addresses. After a successful login it may show
 * account and risk notices, run a chain of risk-assessment queries that ends in RiskCheckActivity,
 * or force a password change, and then saves the account record and finishes the host activity.
 * State is shared through the app object and SPUtils keys such as account_qq, addr_trade_qq,
 * account_type_qq and auth_code_qq, which this screen reads back on the next launch.
 */
package com.brisavex.ui.donghai.login;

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
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：Qq交易登录
 */

public class DongHaiQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = DongHaiQLLoginQQFragment.class.getSimpleName();
    /**
     * Obtained in initData; in this class it is used for the numbered QQ_Account slots that
     * AccountTool reads and writes, while every other setting goes through app.spUtils.
     */
    public SPUtils sharedPrefs;
    /**
     * Shared with AccountTool for the saved account slots; sendTradeLogin builds its own Gson for
     * the stored login bean.
     */
    public Gson gson = new Gson();
    Button btnLogin;
    LinearLayout layoutLoginQq;
    TextView tvMinute;
    ImageView ivUser;
    EditText etAuthCode;
    ImageView ivAuthCode;
    RelativeLayout layoutAuthCode;
    TextView tvClear;
    LoginPopupWindow loginPopup;
    Button btnCheck;
    /**
     * Cached trade config: loadTradeConfig fetches it only while it is null, and applyBroker
     * replaces it after resetting the configuration file, so a broker change is picked up.
     */
    private com.sellalia.utils.MIniFile tradeConfig = null;
    private ImageView ivBrokerIcon;
    private TextView tvBroker;
    private EditText etAccount; // 用户名
    private EditText etPassword; // 交易密码
    private TextView tvAccountType; // 账户类型
    /**
     * Read in initData from LoginAuthCode/authcode with default 0; only the value 1 shows the
     * captcha row in initView and makes checkLoginInput compare the typed code.
     */
    private int authCodeMode = -1; // 验证码Mode(1:启用)
    /**
     * Replaced on every refreshAuthCode call, so a code shown before a failed attempt no longer
     * matches after the next refresh.
     */
    private String expectedAuthCode; // 验证码图形对应的Value(4位)
    private AuthCode authCodeGenerator = new AuthCode(); // 验证码生成器
    /**
     * Code of the chosen account type; it starts from account_type_qq or the first config entry,
     * and code 7 switches the label to the customer-number wording.
     */
    private int accountType; // 账户类型
    /**
     * Code of the chosen authentication method: 0 means the local captcha, 4 sends etAuthCode as
     * safePwd, and the binding-message retry in dispatchMessage forces 1.
     */
    private int safeType; // 安全方式
    /**
     * Set when login is clicked, after any masked text has been resolved; reused by the retry
     * paths in dispatchMessage and by the account-saving methods.
     */
    private String qqAccount; // 用户账户
    private String tradePassword; // 交易密码
    /**
     * Holds the typed command password during login, or the new one during a password change, so
     * the arg1 25 reply can store it.
     */
    private String commandPassword; // 认证口令
    /**
     * Set from QQBIniURL in showRiskInfo and carried through each query in the risk-assessment
     * chain and into RiskCheckActivity.
     */
    private String protocolIndex; // 风险评测协议索引号

    /**
     * Keys run from 0 to n-1 in config order, so the dialogs can read entries with get(i) by
     * position.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>(); // 账户类型列表
    private SparseArray<KeyValue> authTypes = new SparseArray<>(); // 认证方式列表

    /**
     * Cleared and refilled when question records arrive, then answer records are attached to
     * entries by question number.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>(); // 风险评测题目列表

    private DialogUtils messageDialog;
    /**
     * True while the address picker is open; showErrorDialog stays silent during that time, and
     * connectTrade or a selection clears it.
     */
    private boolean selectingAddress;
    /**
     * Filtered address list used by the normal login path; it is recomputed whenever a broker
     * event rewrites addr_trade_qq.
     */
    private List<String> tradeAddressList;
    /**
     * Unmasked account kept beside the masked text shown in etAccount, so the real value can be
     * recovered at login.
     */
    private String zjzhAccount; // 原始账号，用于替换掩码显示的账号

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this starts AuthCodeActivity when SmsSwitch/switch reads 1
        // and no phone is saved; the int is concatenated with "" so it can be compared with "1".
        if ("1".equals(app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) + "")
                && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            //需要登录，去登录
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            // Request code 1 pairs with onActivityResult, where a cancelled result posts
            // LoginEvent(0) and closes the host activity.
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        // initBase may call applyBroker, which itself reloads the trade config, before this second
        // loadTradeConfig; both use the views and authCodeMode set in initData, so initData must
        // have run first.
        initBase();
        loadTradeConfig();
        // 用户账号
        String account_qq = app.spUtils.getString("account_qq");
        // A saved account is shown masked, while the raw value goes to zjzhAccount for use at
        // login.
        if (!TextUtils.isEmpty(account_qq)) {
            zjzhAccount = account_qq;
            etAccount.setText(StringUtils.maskSensitive(account_qq));
            etAccount.setSelection(etAccount.getText().toString().trim().length());// 将光标移至文字末尾
        }

        // 挂单等待时长
        String ProgressTimeQQ_progress = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved wait time overrides app.ProgressTimeQQ; when none is saved, the app's current
        // value is shown unchanged.
        if (!TextUtils.isEmpty(ProgressTimeQQ_progress)) {
            tvMinute.setText(ProgressTimeQQ_progress + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ_progress;
        } else {
            tvMinute.setText(app.ProgressTimeQQ + "分钟");
        }

        // 验证码
        if (authCodeMode == 1) {
            // Generating a code here also sets expectedAuthCode, which checkLoginInput needs when
            // authCodeMode is 1.
            layoutAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode(); // 刷新验证码
        } else {
            layoutAuthCode.setVisibility(View.GONE);
        }

        // Narrows the stored broker addresses using the selected address saved under
        // select_addr_trade_qq; connectTrade receives this list.
        tradeAddressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Must be read before initView runs, because initView chooses whether to show the captcha
        // row from this value.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        tvBroker = (TextView) rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etAccount = rootView.findViewById(R.id.et_user);
        etPassword = rootView.findViewById(R.id.et_pwd);
        tvAccountType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQq = rootView.findViewById(R.id.layout_loginqq_on); // 挂单等待时长
        tvMinute = rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        layoutAuthCode = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);
        sharedPrefs = SPUtils.getInstance(context);
        // Restores the counter of saved account slots, which updateSavedAccount later writes back
        // under the same key.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btnCheck = (Button) rootView.findViewById(R.id.bt_check);

        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        // Only toggles the clear button; it does not reset zjzhAccount.
        etAccount.addTextChangedListener(accountTextWatcher);
        bindListeners();
        showEnvironmentName(R.id.rl_environment, R.id.tv_environment);
        // The agreement checkbox is set up only when the build supports the newer privacy flow;
        // checkPrivacyChecked is still called at login.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    public void initBase() {
        // Broker selection runs only when login/qsdm in the main ini is 0; with any other value
        // the broker name, icon and addresses are not restored here.
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBroker(app.mBrokersInfo);
            } else {
                tvBroker.setText("请选择券商");
            }

            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row opens the broker picker only when no broker is loaded or
            // app.isGpLogin is false.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * 监听账户输入框文本变化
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
            // The clear button is visible exactly while the account field holds text.
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 点击选择券商事件
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker replies through a BrokersEvent, which onEvent handles.
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    protected void bindListeners() {
        btnLogin.setOnClickListener(this);
        layoutLoginQq.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // The password field opens the keyboard dialog on touch, through ListenerUtil.
        etPassword.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * 修改账户口令
     */
    public void modfiyPwd(View layout) {
        // All three fields are trimmed and must be non-empty, and the new value must equal the
        // confirmation, before any request is sent.
        EditText etPwd = (EditText) layout.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) layout.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) layout.findViewById(R.id.et_confirmPwd);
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
        // Stored first so the arg1 25 success reply can save it; type 4 is passed unchanged to
        // sendModifyPassword.
        commandPassword = newPwd;
        sendModifyPassword(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving AuthCodeActivity without a result abandons login: LoginEvent(0) is posted and
        // the host activity closes.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            EventBus.getDefault().post(new LoginEvent(0));
            getActivity().finish();
        } else if (resultCode == 577) {
            // Any result code 577 that carries account_qq_zjzh replaces the account, kept raw in
            // zjzhAccount and shown masked, with the cursor moved to the end.
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // 交易登录
            String account = etAccount.getText().toString().trim();
            // The checks run in order: network, empty account, masked-account resolution, empty
            // password, captcha, privacy agreement, then the phone-state permission; each failure
            // returns before any connection is made.
            tradePassword = etPassword.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // If the field still shows the masked text, zjzhAccount supplies the real account;
            // otherwise the typed text is used.
            qqAccount = StringUtils.replaceIfMasked(account, zjzhAccount);

            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (checkLoginInput()) {// 检查输入

                if (!checkPrivacyChecked(R.id.cb_agree)) {
                    return;
                }
                // Without READ_PHONE_STATE only a tip is shown and no connection starts;
                // onRequestPermissionsResult with code 122 resumes the login.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are stored on app before connecting, because
                    // sendTradeLogin copies them into the login bean.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddressList);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The popup's callback shows the chosen minutes and saves them under
            // ProgressTimeQQ_progress, which initView reads back.
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String text) {
                        tvMinute.setText(text + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", text);
                        app.ProgressTimeQQ = text;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            Intent intentAccount = new Intent(getActivity(), AccountManageActivity.class);
            intentAccount.putExtra("from_which_page_account", 13);
            // Request code 0 goes to the account manager; the chosen account comes back through
            // onActivityResult's 577 branch.
            startActivityForResult(intentAccount, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With fewer than two account types there is nothing to choose, so the tap is ignored;
            // bt_check follows the same rule for auth types.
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
            etAccount.setText("");
        }

    }

    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        applyBroker(brokers);
        // This must run after applyBroker, which rewrites addr_trade_qq; the broker code and name
        // are saved for initBase on the next launch.
        tradeAddressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Login continues whether or not the permission was granted; a denial sends fixed
            // marker strings for IMEI and IMSI and empty ICCID and line number.
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);

                    connectTrade(tradeAddressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(tradeAddressList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 连接交易
     */
    private void connectTrade(List<String> serverAddrList) {
        // Clearing this lets connection errors raise the error dialog again after an address was
        // picked.
        selectingAddress = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(serverAddrList);
        // initQqTradeNet is expected to build app.mTradeqqNet from the list; when it stays null
        // the login stops with a toast.
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // Replies go to this fragment's handler; dispatchMessage's case 100 with arg1 0 then sends
        // the login itself.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected net starts its keep-alive; an already connected one starts a session with
        // a fixed tag string.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 发送风险免课参数
     */
    private void sendMutualValue(String mutualValue) {
        // Like the other Sdx senders, this reads ZJZH and PassWord from app.qqAccountInfo, so it
        // is only usable after the arg1 1 login reply filled PassWord.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;

        if (app == null) {
            return;
        }

        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendSdxQuery4(sdxInfo);
    }

    /**
     * Sends query 36 with the protocol index; this starts the risk-assessment chain.
     */
    private void sendProtocolIndex(String protocoIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocoIndex;

        if (app == null) {
            return;
        }

        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendSdxQuery36(sdxInfo);
    }

    /**
     * 按协议索引发送风险评测查询
     */
    private void requestRiskQuestions(String protocolIndex) {
        // Sends query 37; the arg1 36 branch calls this after it has stored the questions.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app == null) {
            return;
        }

        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendSdxQuery37(sdxInfo);
    }

    /**
     * 按协议索引发送风险评测查询
     */
    private void requestRiskAnswers(String protocolIndex) {
        // Sends query 39; the arg1 37 branch calls this after it has attached the answers.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app == null) {
            return;
        }

        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendSdxQuery39(sdxInfo);
    }

    /**
     * 弹出交易服务器地址选择列表
     */
    private void showAddressDialog() {
        // The full stored list is offered, not the filtered tradeAddressList; the entry equal to
        // the current qqAddress is marked and preselected.
        final List<String> addrs = app.spUtils.getArray("addr_trade_qq");
        String qqAddress = app.mConnectAddress.qqAddress;
        if (addrs != null && addrs.size() >= 1) {
            List<String> names = new ArrayList<>();
            int selectIndex = 0;
            int index = 0;
            for (String addr : addrs) {
                // The label shown for each entry is the value STD.getValue returns for field 2 of
                // the '|'-separated address.
                String name = STD.getValue(addr, 2, '|');
                if (TextUtils.equals(addr, qqAddress)) {
                    name = name + " (当前连接服务器)";
                    selectIndex = index;
                }
                names.add(name);
                index++;
            }
            // Set before showing so that connection errors during the pick do not open another
            // dialog.
            selectingAddress = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(names, selectIndex, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String s, int position) {
                    List<String> selected = new ArrayList<>();
                    // Only the chosen address is passed on, so the new connection tries that
                    // single server.
                    selected.add(addrs.get(position));
                    L.i("address==选择==>" + selected.get(0));
                    connectTrade(selected);
                    selectingAddress = false;
                }
            });
            dialog.show();
        }
    }

    private void showErrorDialog(String message) {
        // Errors are dropped while the address picker is open, so they do not cover it.
        if (selectingAddress) {
            return;
        }
        try {
            // An older dialog that is still showing is closed and replaced, so only one dialog is
            // on screen.
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(context, "提示", message, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // Confirming the error offers the server address list as the way to recover.
                    showAddressDialog();
                    messageDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Case 100 holds protocol replies chosen by arg1; cases 204, 106 and 102 end the attempt
        // with an error, and most of them refresh the captcha.
        switch (msg.what) {
            case 100:
                // arg1 0 follows a successful connection: the password and command password are
                // read again from the fields and the login is sent with the real IP.
                if (msg.arg1 == 0) {
                    tradePassword = etPassword.getText().toString().trim();
                    commandPassword = etAuthCode.getText().toString().trim();
                    loginWithRealIp(qqAccount, tradePassword, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 is login success: the entered credentials and choices are copied into
                    // mBasicInfo, which the Sdx and password-change senders read later.
                    dismissProgress();
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    // With qqSdxEnable, a non-empty AccountHint is shown first and its button
                    // leads to showRiskInfo; without qqSdxEnable the login completes at once.
                    if (app.qqSdxEnable) {// 1.开启风险评测
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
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
                        loginTrade();// 2.跳过风险评测
                    }
                } else if (msg.arg1 == 25) {
                    // arg1 25 confirms the password change and completes login the same way
                    // loginTrade's plain branch does.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginAccount();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 36) { // 风险评测试题
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Each record gives a question number (field 682) and text (field 685); titles
                    // are numbered from 1, so record 0 titled "X" becomes "1、X".
                    MDBFNew recvNew = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int count = recvNew.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        recvNew.seek(i);
                        int questNo = recvNew.getInt(682);
                        String title = recvNew.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    // The chain continues: question records lead to query 37, answer records to
                    // query 39, and the paper record opens RiskCheckActivity.
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {// 风险评测答案
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew recvNew = (MDBFNew) msg.obj;
                    int count = recvNew.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        recvNew.seek(i);
                        String hintMsg = recvNew.getString(687);
                        int questNo = recvNew.getInt(682);
                        // Answer text (field 687) is attached to the question with the same number
                        // in field 682; records whose number matches no question are skipped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(hintMsg);
                        }
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {// 风险评测试卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew recvNew = (MDBFNew) msg.obj;
                    // Field 693 gives the paper title; the questions go in as a Serializable
                    // extra, so riskQuestions must stay a serializable list.
                    String hint = recvNew.getString(693);
                    try {
                        //首先将所需要的题目打包到bundle中
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", hint);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                }
                break;
            case 204:
                dismissProgress();
                // After a connection failure, the error dialog with its address picker appears
                // only while the network is up; otherwise a network toast is shown.
                if (NetUtils.isNetWorkConnected(context)){
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode(); // 刷新验证码Code
                break;
            case 106:
                dismissProgress();
                // arg1 1 is treated as a connection failure; any other arg1 shows the server's
                // text when msg.obj is a String.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode(); // 刷新验证码Code
                break;
            case 102:
                if (msg.obj instanceof String) {
                    final String connect_msg = (String) msg.obj;
                    // For broker code 34, a machine-binding message triggers one retry with
                    // safeType 1; progress stays open, and the return skips the captcha refresh.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 &&
                        connect_msg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1; //设置交易密码方式
                        loginWithRealIp(qqAccount, tradePassword, accountType);
                        return;
                    }
                    dismissProgress();
                    if (connect_msg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // The server message is shown only when no error dialog is already on screen.
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        showMessageDialog(connect_msg);
                    }
                }
                refreshAuthCode(); // 刷新验证码Code
                break;
        }
    }

    /**
     * 弹出账户类型列表
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // The current accountType preselects its entry; index 0 is used when no code matches.
        String[] names = new String[items.size()];
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                selectIndex = i;
            }
            names[i] = items.get(i).label;
        }
        MultifunctionDialog mDialog = new MultifunctionDialog(getActivity());
        mDialog.showChoiceWithSelection(names, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int position) {
                // The choice is saved to account_type_qq, which loadTradeConfig reads on the next
                // start, and code 7 switches the label to the customer-number wording.
                app.spUtils.putInt("account_type_qq", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        mDialog.show();
    }

    /**
     * 弹出选择认证方式列表
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // Same layout as the account-type dialog, but it matches safeType and updates the auth
        // input.
        String[] names = new String[items.size()];
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                selectIndex = i;
            }
            names[i] = items.get(i).label;
        }
        MultifunctionDialog mDialog = new MultifunctionDialog(getActivity());
        mDialog.showChoiceWithSelection(names, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int position) {
                // Code 0 shows the captcha image with plain numeric input and a new code; any
                // other code hides the image, masks the input and clears it.
                app.spUtils.putInt("auth_code_qq", items.get(position).code);
                safeType = items.get(position).code;
                if (items.get(position).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode(); // 刷新验证码
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(s);
            }
        });
        mDialog.show();
    }

    /**
     * 检查输入
     */
    private boolean checkLoginInput() {
        // ---检查安全校验登录认证码
        if (safeType == 0) // 验证码
        {
            // Only safeType 0 with authCodeMode 1 is checked; every other combination passes, and
            // the server then checks any command password.
            String tradeAuthCode = etAuthCode.getText().toString().trim();
            if (authCodeMode == 1) {
                if (tradeAuthCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                }

                // A wrong code also regenerates the image, so the user must read the new one.
                if (!expectedAuthCode.equals(tradeAuthCode)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode(); // 刷新验证码
                    return false;
                }
            }
        }

        return true;
    }

    // 认证码
    private void refreshAuthCode() {
        // Builds a new 4-character code and its image; typed input is cleared so an old entry
        // cannot be submitted against the new code.
        expectedAuthCode = authCodeGenerator.genAuthCode(4);// 生成4位验证码

        // 1.获取图片资源
        ivAuthCode.setBackgroundDrawable(authCodeGenerator
                .createAuthCode(expectedAuthCode));
        // 2.更新UI
        authCodeGenerator.createAuthCode(expectedAuthCode)
                .getBitmap().recycle();
        etAuthCode.setText(""); // 清空用户输入
    }

    /**
     * 登录交易
     */
    private void loginTrade() {
        // loginType "1" from the server forces a password change before login completes; otherwise
        // the account and time are saved and the screen closes.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePasswordDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginAccount();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 加载交易数据配置文件
     */
    private void loadTradeConfig() {
        // Account types and auth types are rebuilt from the login section of the trade config.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        String accTypeInfo = tradeConfig.ReadString("login", "账号类型", ""); // 账号类型
        String authCode = tradeConfig.ReadString("login", "安全方式", ""); // 安全方式
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accTypeInfo);
        L.i(TAG, "安全方式:" + authCode);

        // A value without '|' gives one entry, so the type selector is hidden; "A|B" gives two
        // entries and keeps it visible.
        String[] accTypes = accTypeInfo.split("\\|");
        if (accTypes.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accTypes.length > 0) { // 账号类型列表
            KeyValue pair;
            for (int i = 0; i < accTypes.length; i++) {
                pair = new KeyValue();
                // For each '|' entry, comma field 1 is the label and field 2 the code, as read by
                // STD; the field 3 value is read but not kept.
                pair.label = STD.getValue(accTypes[i], 1, ',');
                pair.code = STD.getValueInt(accTypes[i], 2, ',');
                STD.getValueInt(accTypes[i], 3, ',');
                accountTypes.put(i, pair);
            }
        }

        int account_type = app.spUtils.getInt("account_type_qq", -1);
        // With no saved choice, the first config entry's code is used.
        if (account_type == -1) account_type = accountTypes.get(0).code;
        if (account_type == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = account_type;

        String[] accAuthCodes = authCode.split("\\|");
        authTypes.clear();
        if (accAuthCodes.length > 0) {
            KeyValue pair;
            for (int i = 0; i < accAuthCodes.length; i++) { // 验证码列表
                pair = new KeyValue();
                pair.label = STD.getValue(accAuthCodes[i], 1, ',');
                // For auth entries, the code comes from comma field 3 and the label from field 1.
                pair.code = STD.getValueInt(accAuthCodes[i], 3, ',');
                STD.getValueInt(accAuthCodes[i], 2, ',');

                authTypes.put(i, pair);
            }
        }
        // Must follow the auth-type parse, since the view setup reads authTypes.
        setupAuthCodeView(); // 根据选择不同的认证方式,显示不同的输入框和验证图形
    }

    /**
     * 显示修改口令对话框
     */
    private void showChangePasswordDialog() {
        // Confirming the dialog runs modfiyPwd on the inflated layout; the password-change reply
        // arrives as arg1 25.
        View layout = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog mDialog = new MultifunctionDialog(context);
        mDialog.setMessageTitle("修改口令");
        mDialog.showCustomView(layout, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int position) {
                modfiyPwd(layout);
            }

        });
        mDialog.show();
    }

    private void saveLoginAccount() {
        // The saved account prefills the masked field on the next start; LoginEvent(1, 3) is
        // posted after the slots are updated.
        app.spUtils.putString("account_qq", qqAccount);

        updateSavedAccount();// 更新已保存的账户数据
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * 功能：风险测试课程信息
     */
    private void showRiskInfo() {
        // 风险提示与风险免课程信息
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo; // 风险提示
        // With no risk text, login completes at once. Otherwise a dialog shows the risk text with
        // MutualInfo as its button text, and the tapped item's value picks the path under
        // ForceRiskBJ.
        if (!TextUtils.isEmpty(riskInfo)) {// 1.风险提示不为空
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo); // 风险免课提示
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle); // 弹出风险提示与风险免课程信息对话框
            // ForceRiskBJ is read when the dialog is built, but MutualBJ is read only when a
            // button is tapped.
            final String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss(); // 关闭风险提示与风险免课程信息对话框
                    // 0-不启用风险评测免课程的功能 跳过风险免课程,直接跳过风险测评
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                        // In mode empty or "0", the value "0" cancels login and any other value
                        // completes it.
                        if ("0".equals(mutualInfoItem.value)) { // 返回标记为0,则不登录
                            return;
                        }
                        loginTrade(); // 登录跳过风险评测
                    }
                    // 1-启用风险评测课程功能非强制测评：
                    if ("1".equals(forceRiskBJ)) {
                        // Mode "1": "0" cancels, "1" or "2" logs in, and "3" or "4" starts the
                        // assessment.
                        if ("0".equals(mutualInfoItem.value)) { // 返回标记为0,则不登录
                            return;
                        } else if ("1".equals(mutualInfoItem.value) ||
                                "2".equals(mutualInfoItem.value)) { // 1.点击跳过按钮或者点击阅读课程按钮 跳过风险免课程
                            loginTrade(); // 登路交易
                        } else if ("3".equals(mutualInfoItem.value) ||
                                "4".equals(mutualInfoItem.value)) { // 2.点击风险评测按钮 开始做题
                            String qqBIniURL = app.qqAccountInfo.mBasicInfo.QQBIniURL; // 协议ini
                            if (!TextUtils.isEmpty(qqBIniURL)) { // URL地址不为空
                                if (!qqBIniURL.toLowerCase().startsWith("http") && !qqBIniURL.toLowerCase().startsWith("https")) { // 协议不是以http打开
                                    // A URL not starting with http is read as comma data: "a,3x"
                                    // splits to "3x", whose first character "3" becomes the
                                    // protocol index for query 36.
                                    protocolIndex = qqBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolIndex(protocolIndex);
                                } else { // 直接进入浏览器加载网址
                                    // An http or https URL is opened with ACTION_VIEW instead of
                                    // the in-app questions.
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqBIniURL));
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    // 2-风险评测课程功能强制测评需传免课值
                    String mutualBJ = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Mode "2": the value is reported through query 4 when MutualBJ is "1"; "0"
                    // only reports and stays on screen, and "1" or "2" report when required and
                    // then log in.
                    if ("2".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) ||
                                "2".equals(mutualInfoItem.value)) { // 1.点击跳过按钮或者点击阅读课程按钮 跳过风险免课程
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(mutualInfoItem.value);
                                loginTrade(); // 登路交易
                            } else {
                                loginTrade(); // 登路交易
                            }
                        } else if ("3".equals(mutualInfoItem.value) || // 点击风险评测
                                "4".equals(mutualInfoItem.value)) { // 2.点击风险评测按钮 开始做题
                            String qqBIniURL = app.qqAccountInfo.mBasicInfo.QQBIniURL; // 协议ini
                            if (!TextUtils.isEmpty(qqBIniURL)) { // URL地址不为空
                                if (!qqBIniURL.toLowerCase().startsWith("http") && !qqBIniURL.toLowerCase().startsWith("https")) { // 协议不是以http打开
                                    protocolIndex = qqBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolIndex(protocolIndex);
                                } else { // 直接进入浏览器加载网址
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqBIniURL));
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else { // 风险提示为空则直接登录
            loginTrade();
        }
    }

    /**
     * Updates the broker label and icon, rebuilds the broker's address list from two sources, then
     * reloads the trade config for that broker.
     */
    private void applyBroker(BrokersInfo info) {
        tvBroker.setText(info.qsName);
        app.mBrokersInfo = info;
        String imgName = "appicon_" + info.qsdm;
        // The icon resource is named "appicon_" plus the broker code; when lookup gives 0 the
        // default login icon is used.
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            ivBrokerIcon.setImageResource(R.mipmap.login_icon);
        } else {
            ivBrokerIcon.setImageResource(imgId);
        }

        // The set removes duplicate addresses across both sources, but its order is not kept in
        // the saved list.
        HashSet<String> addrSet = new HashSet<>();

        //服务器配置的地址
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters caps the addrN keys read; the loop stops at the first
            // missing key.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }

                // Entries must mention the broker name and must not contain 股票; only the text
                // before the first '|' is kept.
                if (addr.contains(info.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }

        //配置文件中配置的地址
        MIniFile addrCfg = new MIniFile();
        // The second source is the bundled brokers.cfg asset, read from its addr_list section.
        addrCfg.setData(addrCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = addrCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }

            if (addr.contains(info.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> addrListToSave = new ArrayList<>();
        addrListToSave.addAll(addrSet);

        for (String addr : addrListToSave) {
            L.i(TAG, "Final addr--->" + addr);
        }

        // Overwrites addr_trade_qq, which showAddressDialog and the tradeAddressList filter read.
        app.spUtils.putArray(addrListToSave, "addr_trade_qq");

        // The configuration file is reset before reloading, so account and auth types follow the
        // new broker.
        app.resetConfigurationFile();
        tradeConfig = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * 功能：换IP登录
     */
    public void loginWithRealIp(final String account, final String tradePwd, final int accountType) {
        // Login is sent after the IP lookup returns; when it fails, the local address is sent
        // instead.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, accountType, ip);
            }
        });
    }

    /**
     * 发送交易登录
     */
    private void sendTradeLogin(String account, String tradePwd, int accountType, String ip) {
        // Builds the login request from the arguments, device identifiers saved on app, version
        // data and the chosen auth method.
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account; // 账号
        tradeLoginBean.tradePwd = tradePwd;

        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;

        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the auth field's text; every other method sends an empty safePwd.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;

        // Without a trade net the request is not sent, yet the bean is still saved below.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }

        // The whole bean is stored as JSON under qqlogin_info.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }

    /**
     * 功能：记录最后一次登入时间
     */
    private void saveLoginTime() {
        // Stored as text under login_time_qq in the yyyy-MM-dd HH:mm:ss pattern.
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 获取时间
        Date curDate2 = new Date(System.currentTimeMillis());
        String str2 = formatter2.format(curDate2);
        L.e("当前时间：" + str2);
        app.spUtils.putString("login_time_qq", str2 + "");
    }

    // 保存账户记录
    private void saveAccountRecord() {
        // Each save takes a new slot: with COUNTQQ at 2, the record goes to QQ_Account3.
        app.COUNTQQ++;
        Account account = null;
        account = new Account();
        account.accName = qqAccount;
        account.accPwd = tradePassword;
        // Every shareholder account from the login reply is listed in the record by its gdzh.
        for (AccountInfo.StockHolderInfo itStockHolder : app.qqAccountInfo.gdzhList) {
            String gdzh = itStockHolder.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }

        AccountTool.saveUser(account, gson, sharedPrefs, "QQ_Account"
                + app.COUNTQQ);
    }

    // 更新已保存的账户
    private void updateSavedAccount() {
        // Checks slots 0 to COUNTQQ and clears the first one whose name matches, so one earlier
        // record for this account is removed.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + i).accName, qqAccount)) {
                    AccountTool.clearUser(sharedPrefs, "QQ_Account" + i);
                    break;
                }
            }
        }
        // With COUNTQQ 3 and a match in slot 2, slot 2 is cleared, the record goes to QQ_Account4
        // and 4 is saved as the counter.
        saveAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 功能：根据选择不同的认证方式,显示不同的输入框和验证图形
     */

    private void setupAuthCodeView() {
        // ---初始化认证码
        if (authTypes.size() > 0) {
            // A saved choice from auth_code_qq wins; without one, the first config entry is used.
            int recordValue = app.spUtils.getInt("auth_code_qq", -1);
            if (recordValue == -1) {
                //在配置文件中设置为首选
                recordValue = authTypes.get(0).code;
            }

            // A single method hides the chooser for the captcha but shows it as a label for a
            // password method.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) { // 验证码
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE); // 注意顺序
                    etAuthCode.setHint("请输入验证码");
                } else { // 口令
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");// 清空用户输入
                    btnCheck.setText(authTypes.get(0).label);
                }
            } else {
                // With several methods, the chooser shows the label whose code matches the
                // recorded value, and code 0 adds the captcha image.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == recordValue) {
                        btnCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }

                if (recordValue == 0) {// 验证码
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else { // 口令
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");// 清空用户输入
                }
            }
            // safeType is set from the recorded value in both branches.
            safeType = recordValue;
        }
    }

    /**
     * Counts matches by scanning forward from just past each previous hit; the -2 start turns into
     * a first search from 0, so "a|b|c" with "|" returns 2 and an empty source returns 0.
     */
    private int countOccurrences(String source, String target) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = source.indexOf(target, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 功能：发送修改密码
     */

    private void sendModifyPassword(String oldpass, String newPass, int pwdType) {
        // The account and current password come from the logged-in mBasicInfo; nothing is sent
        // when no trade net exists.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldpass;
        bean.newPwd = newPass;
        bean.pwdType = pwdType;

        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendModifyPassword(bean);
    }

    /**
     * A label and integer code pair parsed from the trade config; the label starts empty and the
     * code starts at 0.
     */
    private class KeyValue {
        public String label;
        public int code;

        public KeyValue() {
            label = "";
        }
    }
}
