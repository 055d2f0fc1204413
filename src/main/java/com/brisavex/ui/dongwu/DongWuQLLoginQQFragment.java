/*
 * Drives a trading-account login screen. It loads broker and trade-config settings to fill the
 * account-type and security-method choices, then checks the typed account, password, local
 * captcha, privacy consent and phone-state permission. After that it connects through
 * app.mTradeqqNet and sends a login request. Every server reply arrives as a Message in
 * dispatchMessage through mainHandler. On success it may show an account hint and a risk dialog,
 * fetch a three-part questionnaire (replies 36, 37 and 39), or force a command-password change
 * before it saves the account and finishes the activity. Fields such as qqAccount, tradePassword,
 * accountType and safeType are set before login and copied into app.qqAccountInfo when the login
 * succeeds.
 */
package com.brisavex.ui.dongwu;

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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles every control registered in bindListeners and initBase, switching on the
 * view id.
 */
public class DongWuQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = DongWuQLLoginQQFragment.class.getSimpleName();
    private TextView brokersNameText;
    private ImageView brokersIcon;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginQqLayout;
    private TextView minuteText;
    private ImageView userButton;
    private EditText authCodeInput;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private TextView clearButton;
    private Button checkButton;

    /**
     * Stays -1 until initData reads LoginAuthCode/authcode with a default of 0. Only the value 1
     * shows the captcha row and makes validateAuthCode compare the typed code.
     */
    private int authCodeMode = -1;//验证码开关类型
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Four characters from refreshAuthCode. It is replaced after every failed check or server
     * error, so an old code never passes validateAuthCode.
     */
    private String generatedAuthCode;//生成的验证码
    private String tradePassword;//交易密码
    private String commandPassword;//认证口令密码
    /**
     * The unmasked account saved earlier or returned by the account manager. The input field shows
     * only the masked form, so login needs this value to rebuild the real account.
     */
    private String zjzhAccount;//资金账号
    /**
     * The account actually sent to the server. saveLoginState and removeSavedAccount use it to
     * match and store saved accounts.
     */
    private String qqAccount;//QQ账号
    private int accountType;//账号类型
    /**
     * Code of the chosen security method. Non-zero skips the local captcha check, 4 sends the auth
     * input as safePwd, and a reply from broker 34 can force it to 1.
     */
    private int safeType;//安全方式
    /**
     * Both arrays are keyed 0..n-1 in the order the entries appear in the trade config. That lets
     * dialog positions index them directly.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<>();
    /**
     * Reply 36 fills this list, reply 37 appends answer choices to it, and reply 39 hands it to
     * RiskCheckActivity.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<RiskCheckData>();

    /**
     * Default address list for the login button. Picking a server in showAddressChooser connects
     * with a one-element list instead.
     */
    private List<String> tradeAddresses;
    private LoginPopupWindow loginPopup;
    public SPUtils spStore;
    public Gson gson = new Gson();
    /**
     * Set while the server chooser is open so showErrorDialog does not stack another error dialog
     * over it. connectTrade clears it.
     */
    private boolean addressDialogShown;
    private DialogUtils errorDialog;
    /**
     * One character taken from QQBIniURL. It is reused by the follow-up protocol requests D and E.
     */
    private String protocolIndex;
    /**
     * Loaded lazily by loadTradeConfig. applyBroker replaces it after resetting the app
     * configuration so a new broker's options take effect.
     */
    private MIniFile tradeConfig = null;
    /**
     * 清除账号监听事件
     */
    TextWatcher clearWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Shows the clear button only while the account field has text, including masked text
            // restored from storage.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

    };
    /**
     * Registered by initBase only when no broker is set or app.isGpLogin is false. When it is
     * registered, tapping the account row opens broker selection instead.
     */
    private View.OnClickListener accountSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    //账号选择时跳到选择券商界面
                    startActivity(new Intent(context, QLSelectBrokersActivity.class));
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        // Has a side effect besides returning the layout. When the SMS switch is 1 and no phone is
        // stored, it starts AuthCodeActivity with request code 1. onActivityResult finishes the
        // host activity if that screen is cancelled.
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {//是否开启了验证码
            boolean entity = TextUtils.isEmpty(app.spUtils.getString("phone"));
            if (entity) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        // loadTradeConfig runs here even when initBase returns early, so the type arrays and the
        // auth view are filled either way.
        initBase();
        loadTradeConfig();
        // Restores the last successful account. The real value goes to zjzhAccount and only a
        // masked form is shown.
        String accountname = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(accountname)) {
            zjzhAccount = accountname;
            accountInput.setText(StringUtils.maskSensitive(accountname));
            // Puts the cursor after the restored text so the user can edit from the end.
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        // A saved popup choice overrides app.ProgressTimeQQ, and the app field is updated so both
        // agree.
        String time = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(time)) {
            minuteText.setText(time + "分钟");
            app.ProgressTimeQQ = time;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // Relies on initData having read authCodeMode and bound authCodeLayout before this runs.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Gives filterByKeyword the stored address list and the saved server selection. The result
        // is the list connectTrade uses on the login button.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        // The fragment is embedded without its own title bar.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Must be read before initView checks authCodeMode; a missing key yields 0, which keeps
        // the captcha hidden.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        brokersNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokersIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        userButton = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        // spStore holds the saved-account slots, and COUNTQQ is the highest slot index used by
        // removeSavedAccount and saveAccount.
        spStore = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        accountInput.addTextChangedListener(clearWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        bindListeners();
        // 检查是否需要用户主动同意隐私合规
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    protected void bindListeners() {
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userButton.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // The password field uses the keyboardDialog touch handling instead of the default soft
        // keyboard.
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog)); // 软键盘控制（收起/展开）
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade: //交易登录
                String accountCode = accountInput.getText().toString().trim();//账号
                tradePassword = passwordInput.getText().toString().trim();//密码
                // Checks run in this order: network, account, password, captcha, privacy consent,
                // phone-state permission. The first failure stops the attempt with a message.
                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                } else if (TextUtils.isEmpty(accountCode)) {
                    showToast("输入账户不能为空！");
                } else {
                    // Rebuilds the account from the typed text and zjzhAccount, because a restored
                    // account is displayed only in masked form.
                    qqAccount = StringUtils.replaceIfMasked(accountCode, zjzhAccount);
                    if (TextUtils.isEmpty(tradePassword)) {
                        showToast("输入密码不能为空！");
                    } else if (validateAuthCode()) {//验证通过了登录
                        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
                            if (!checkPrivacyChecked(R.id.cb_agree)) {
                                return;
                            }
                        }
                        //检查权限是否允许---读取手机信息
                        int checkPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                        if (checkPermission != PackageManager.PERMISSION_GRANTED) {//没有授权
                            L.i(TAG, "READ_PHONE_STATE Permission Denied");
                            PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                        } else {//已经授权
                            L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                            app.IMEI = NetUtils.getIMEI(getActivity());
                            app.IMSI = NetUtils.getIMSI(getActivity());
                            app.ICCID = NetUtils.getICCID(getActivity());
                            app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                            connectTrade(tradeAddresses);
                        }
                    }
                }
                break;
            case R.id.layout_loginqq_on:
                loginPopup = new LoginPopupWindow(getActivity(), 0);
                loginPopup.setAnimationStyle(R.style.PopupAnimation);
                if (loginPopup.isShowing()) {
                    loginPopup.dismiss();
                } else {
                    loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    loginPopup.isShowing();
                    // A chosen duration is both shown and stored under ProgressTimeQQ_progress,
                    // where initView restores it next time.
                    loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String s) {
                            minuteText.setText(s + "分钟");
                            app.spUtils.putString("ProgressTimeQQ_progress", s);
                            app.ProgressTimeQQ = s;
                        }
                    });
                }
                break;
            case R.id.iv_user://账号选择
                // Opens the account manager with request code 0. A result code of 0x241 returns
                // the chosen account in account_qq_zjzh.
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 13);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_authCode:
                //点击重新获取认证码
                refreshAuthCode();
                break;
            case R.id.iv_accType://选择账号类型
                L.i(TAG, "点击选择账号类型" + accountTypes.size());
                // With one or no account types there is nothing to choose, so the dialog is not
                // opened.
                if (accountTypes.size() <= 1) return;
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check://选择认证类型
                // Same rule for security methods: the chooser opens only with two or more entries.
                if (authCodeTypes.size() <= 1) return;
                showAuthCodeTypeDialog(authCodeTypes);
                break;
            case R.id.tv_clear:
                //点击清除账号内容
                accountInput.setText("");
                break;
        }
    }

    /**
     * 选择券商后---返回刷新界面的方法
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Runs on the main thread through EventBus. An event without a broker is ignored.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBroker(brokersInfo); // 应用券商配置信息
        // Persisting code and name lets initBase rebuild app.mBrokersInfo on the next launch.
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122://请求权限的返回
                // A grant reads the device identifiers and starts the connection with the default
                // address list.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(tradeAddresses);
                } else {//拒绝
                    app.IMEI = "NoPermissionGetIMEI"; // 无读取手机状态权限时，不要获取IMEI
                    app.IMSI = "NoPermissionGetIMSI"; // 无读取手机状态权限时，不要获取IMSI
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                break;
        }
    }

    /**
     * 初始化券商相关信息
     */
    public void initBase() {
        // Broker selection applies only when login/qsdm in the main ini is 0. The default of -1
        // and any other value return immediately.
        int tradetype = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (tradetype != 0) {
            return;
        }

        int qsdm = app.spUtils.getInt("brokers_code");
        // A zero broker code is treated as no saved broker, and the label prompts the user to
        // choose one.
        if (qsdm != 0) {//初始化券商
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokersNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);//选择账号类型

        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountSelectListener);//点击选择券商
        }
    }

    /**
     * handler处理消息
     *
     * @param msg 消息对象
     */
    @Override
    public void dispatchMessage(Message msg) {
        // Code 100 carries sub-results in arg1. The other handled codes (106, 204, 102) report
        // errors or text.
        switch (msg.what) {
            case 100:
                // The connection handshake has finished. The password and auth input are read
                // again from the fields and the login request is sent.
                if (msg.arg1 == 0) {
                    tradePassword = passwordInput.getText().toString().trim();
                    commandPassword = authCodeInput.getText().toString().trim();
                    startLogin(qqAccount, tradePassword, accountType);
                } else if (msg.arg1 == 1) {//登录成功
                    dismissProgress();
                    // These values are copied into mBasicInfo before any dialog opens, because
                    // sendMutualInfo, the protocol requests and sendModifyPwd read ZJZH and
                    // PassWord from there.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;//登陆交易密码
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;//命令密码

                    // When app.qqSdxEnable is false, the account-hint and risk dialogs are skipped
                    // and the login finishes directly.
                    if (app.qqSdxEnable) {// 开启才请求
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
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
                            // The hint dialog comes first and the risk dialog follows when its
                            // button is pressed. Without a hint, the risk dialog is shown
                            // immediately.
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) {//修改认证口令成功
                    // The new command password is accepted. It is stored and the same finishing
                    // sequence as finishLogin's normal branch runs.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginState();
                    recordLoginTime();
                    getActivity().finish();

                } else if (msg.arg1 == 36) {//第一次查询
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew dbfLib = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int iQSTSRecord = dbfLib.getRecordCount();
                    // Builds one question per record with a 1-based order number prefixed to the
                    // title. For example, record 2 with title "T" becomes orderNum 3 and title
                    // "3、T".
                    for (int i = 0; i < iQSTSRecord; i++) {
                        dbfLib.seek(i);
                        int questNo = dbfLib.getInt(682);
                        String title = dbfLib.getString(685);

                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = (questNo);
                        riskCheckData.orderNum = (i + 1);
                        riskCheckData.title = (riskCheckData.orderNum + "、" + title);
                        riskQuestions.add(riskCheckData);
                    }
                    // Starts the second query of the chain. Its reply arrives as arg1 37.
                    requestProtocolD(protocolIndex);
                } else if (msg.arg1 == 37) {//第2次查询
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew dbfLib = (MDBFNew) msg.obj;
                    int iQSTSRecord = dbfLib.getRecordCount();
                    for (int i = 0; i < iQSTSRecord; i++) {
                        dbfLib.seek(i);
                        String answer = dbfLib.getString(687);
                        // Each answer row is attached to the question with the same number. Rows
                        // whose number matches no question are dropped.
                        RiskCheckData item = RiskCheckData.getDataFromQuestNo(dbfLib.getInt(682), riskQuestions);
                        if (item != null) {
                            item.chooseItem.add(answer);
                        }
                    }
                    // Starts the third query. Its reply arrives as arg1 39.
                    requestProtocolE(protocolIndex);
                } else if (msg.arg1 == 39) {//第3次查询
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew dbfLib = (MDBFNew) msg.obj;
                    String paper = dbfLib.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paper);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        // The list is an ArrayList, which makes the Serializable cast valid.
                        // Launch failures are only logged.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;

            case 106://返回错误信息
                dismissProgress();
                // arg1 1 means the connection failed and the server-choice error dialog opens.
                // Otherwise a String payload is shown as a toast.
                if (msg.arg1 == 1) showErrorDialog("连接交易服务器失败!");
                else if (msg.obj instanceof String) {
                    String result = (String) msg.obj;
                    showToast(result);
                }
                // Every error path regenerates the captcha, so the next attempt needs a fresh
                // code.
                refreshAuthCode();
                break;
            case 204://网络异常处理
                dismissProgress();
                // Chooses the dialog when the network is up, meaning the server could not be
                // reached, and a toast when the device is offline.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {//返回数据
                    String info = (String) msg.obj;
                    int qsmd = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    // For broker 34, this message switches safeType to 1 and resends the login
                    // with the progress dialog still showing. No text is displayed.
                    if (qsmd == 34 && info.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;//验证码改为1
                        startLogin(qqAccount, tradePassword, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection-failure text opens the dialog that offers another server
                    // instead of a plain message.
                    if (info.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Does not stack a message dialog while the error dialog is visible.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog(info);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    private void finishLogin() {
        // loginType "1" requires a command-password change first. The finishing steps then run
        // only after the server confirms the change (arg1 25).
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isTradeLogin = true;
            // saveLoginState must run before finish so the account is stored and the LoginEvent is
            // posted while the fragment is still attached.
            saveLoginState();
            recordLoginTime();
            getActivity().finish();
        }
    }

    private void applyBroker(BrokersInfo brokersInfo) {
        brokersNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        // Looks up a mipmap named from the broker code, so code 12 gives "appicon_12". An id of 0
        // means no such icon, and the default login icon is used.
        String string = "appicon_" + brokersInfo.qsdm;
        int imgId = this.getResources().getIdentifier(string, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokersIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        //获取取得服务器数据
        Set<String> addrTradeSet = new HashSet<String>();
        String addr_trade = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addr_trade)) {
            L.i(TAG, "serverAddrList=" + addr_trade);
            // The number of "|" characters bounds the number of addrN keys read. Reading stops
            // early at the first empty value.
            int cnt = countOccurrences(addr_trade, "|");
            for (int i = 1; i <= cnt; i++) {
                String tradeAddress = STD.getPara(addr_trade, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(tradeAddress)) {
                    break;
                }
                // Keeps entries that contain the broker name and not "股票". Only the text before
                // the first "|" is stored as the address.
                if (tradeAddress.contains(brokersInfo.qsName) && !tradeAddress.contains("股票")) {
                    L.i(TAG, "serveraddr:" + tradeAddress);
                    addrTradeSet.add(tradeAddress.split("\\|")[0]);
                }
            }
        }

        /**
         * 读取本地交易网关地址列表
         */
        MIniFile iniFile = new MIniFile();
        // The bundled asset brokers.cfg is read under section addr_list, key add, with the same
        // key format as the server list.
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String ql_tradeserver_list_name = "addr_list";
        String ql_tradeserver_list_url = "add";
        String addr_trade2 = iniFile.ReadString(ql_tradeserver_list_name, ql_tradeserver_list_url, "");
        L.i(TAG, "addrList=" + addr_trade2);
        int lcnt = countOccurrences(addr_trade2, "|");
        for (int i = 1; i <= lcnt; i++) {
            String tradeAddress = STD.getPara(addr_trade2, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(tradeAddress)) {
                break;
            }
            if (tradeAddress.contains(brokersInfo.qsName) && !tradeAddress.contains("股票")) {
                //如果是期权列表
                L.i(TAG, "localaddr:" + tradeAddress);
                addrTradeSet.add(tradeAddress.split("\\|")[0]);
            }
        }

        List<String> addr_trade_list = new ArrayList<String>();
        // Copying from a HashSet leaves the address order unspecified.
        addr_trade_list.addAll(addrTradeSet);

        for (String val : addr_trade_list) {
            L.i(TAG, "Final addr--->" + val);
        }

        // The merged list is stored and then read back through the same filter initView uses, so
        // tradeAddresses stays consistent with storage.
        app.spUtils.putArray(addr_trade_list, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The configuration is reset and the trade config reloaded, so the account-type and
        // security options follow the newly chosen broker.
        app.resetConfigurationFile();
        this.tradeConfig = app.getTradeCfg();
        loadTradeConfig();

    }

    private boolean validateAuthCode() {
        // Any non-zero security method relies on the server-side password and skips the local
        // captcha.
        if (safeType != 0) {
            return true;
        }
        String code = authCodeInput.getText().toString().trim();//验证码
        //认证判断
        if (authCodeMode == 1) {
            if (code.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!generatedAuthCode.equals(code)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 计算目标字符中有多少目标字符串
     *
     * @param str
     * @param target
     * @return
     */
    private int countOccurrences(String str, String target) {
        // The sentinel -2 makes the first search start at index 0. Each later search starts one
        // past the last match, so "a|b|c" with "|" gives 2.
        int count = 0;
        int index = -2;

        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = str.indexOf(target, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    private void saveLoginState() {
        // Stores the account for the next launch, rewrites the saved-account slots, then posts
        // LoginEvent(1, 3).
        app.spUtils.putString("account_qq", qqAccount);
        removeSavedAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    private void removeSavedAccount() {
        // Scans slots QQ_Account0 through QQ_Account{COUNTQQ} and clears the first one whose
        // accName equals qqAccount. Later duplicates are left in place.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spStore, "QQ_Account" + i) != null &&
                    TextUtils.equals(AccountTool.getUser(gson, spStore, "QQ_Account" + i).accName, qqAccount)) {
                AccountTool.clearUser(spStore, "QQ_Account" + i);
                break;
            }
        }
        // saveAccount then writes the current account to a new slot. For example, with COUNTQQ 2
        // it writes QQ_Account3 and the stored counter becomes 3.
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void loadTradeConfig() {
        // Reuses the config applyBroker assigned. Otherwise it falls back to app.getTradeCfg() on
        // first use.
        if (tradeConfig == null)
            tradeConfig = app.getTradeCfg();
        String KEY_login_accounttype = "账号类型";
        String accountTypeValues = tradeConfig.ReadString("login", KEY_login_accounttype, "");

        String KEY_login_authtype = "安全方式";
        String authCodeValues = tradeConfig.ReadString("login", KEY_login_authtype, "");

        app.fileVersion = tradeConfig.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accountTypeValues);
        L.i(TAG, "安全方式:" + authCodeValues);

        //初始化账号类型
        String accountTypes[] = accountTypeValues.split("\\|");
        // With one entry or fewer there is nothing to choose, so the type chooser icon is hidden.
        if (accountTypes.length <= 1) rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);

        this.accountTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < accountTypes.length; i++) {
                KeyValue entity = new KeyValue();
                entity.label = STD.getValue(accountTypes[i], 1, ',');
                entity.code = STD.getValueInt(accountTypes[i], 2, ',');
                STD.getValueInt(accountTypes[i], 3, ',');
                this.accountTypes.put(i, entity);
            }
        }

        // The saved type wins. Otherwise the first config entry's code is used, and that entry
        // exists because split returns at least one element.
        int accountType = app.spUtils.getInt("account_type_qq", -1);
        if (accountType == -1) {
            accountType = this.accountTypes.get(0).code;
        }
        // Code 7 is labelled as a customer number and every other code as a fund account.
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;

        //初始化验证方式
        String authTypes[] = authCodeValues.split("\\|");

        authCodeTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < authTypes.length; i++) {
                KeyValue entity = new KeyValue();
                entity.label = STD.getValue(authTypes[i], 1, ',');
                entity.code = STD.getValueInt(authTypes[i], 3, ',');
                STD.getValueInt(authTypes[i], 2, ',');
                authCodeTypes.put(i, entity);
            }
        }
        updateAuthCodeView();
    }

    /**
     * 根据安全方式刷新验证码输入区域
     */
    private void updateAuthCodeView() {
        // With one method the layout is fixed by that entry: code 0 shows the numeric captcha, any
        // other code shows a password-style input and the method name on the button. With several,
        // the button shows the saved method's label.
        if (authCodeTypes.size() > 0) {
            // The saved choice comes from showAuthCodeTypeDialog. When nothing is saved, the first
            // entry's code is used.
            int authCode = app.spUtils.getInt("auth_code_qq", -1);
            if (authCode == -1) {
                authCode = this.authCodeTypes.get(0).code;
            }
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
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
                    checkButton.setText(authCodeTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == authCode) {
                        checkButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (authCode == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            // safeType is set from the saved or first code, and validateAuthCode and
            // sendLoginRequest read it at login.
            safeType = authCode;
        }
    }

    private void recordLoginTime() {
        // Local time in "yyyy-MM-dd HH:mm:ss" form, stored under login_time_qq.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    private void saveAccount() {
        // The counter is incremented first, so the new account goes into a slot one above the
        // previous highest.
        app.COUNTQQ++;
        Account account = new Account();
        String account_user = qqAccount;
        String pwd_user = tradePassword;

        account.accName = account_user;
        account.accPwd = pwd_user;

        // Stores each holder account from the login reply as a Shares entry of the saved account.
        for (AccountInfo.StockHolderInfo holderInfo : app.qqAccountInfo.gdzhList) {
            String _shaname = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = _shaname;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spStore, "QQ_Account" + app.COUNTQQ);
    }

    private void showAddressChooser() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String activeAddress = app.mConnectAddress.qqAddress;
        // Does nothing when no addresses are stored.
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        List<String> items = new ArrayList<>();
        int index = 0;
        int activeIndex = 0;
        for (String value : addresses) {
            // Shows field 2 of each "|"-separated address and marks the one currently connected.
            // If none matches, position 0 is preselected.
            String text = STD.getValue(value, 2, '|');
            if (TextUtils.equals(value, activeAddress)) {
                text += " (当前连接服务器)";
                activeIndex = index;
            }
            items.add(text);
            index++;
        }
        addressDialogShown = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(items, activeIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String label, int position) {
                List<String> selectedList = new ArrayList<>();
                // Connects only to the chosen address, not the full list.
                selectedList.add(addresses.get(position));
                L.i("address==选择==>" + selectedList.get(0));
                connectTrade(selectedList);
                addressDialogShown = false;
            }
        });
        dialog.show();
    }

    private void connectTrade(List<String> addressList) {
        // 显示连接对话框
        addressDialogShown = false;
        showProgress("登录中，请稍侯...");
        // 开始连接
        app.initQqTradeNet(addressList);
        // initQqTradeNet leaves mTradeqqNet null when no usable address is given. The attempt then
        // stops with a toast.
        if (app.mTradeqqNet == null) {
            // 无期权交易的连接地址
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }

        // Replies must reach this fragment's mainHandler so dispatchMessage sees them.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A fresh connection starts the keep-alive. An already connected link starts the handshake
        // directly, and the reply arrives as code 100 with arg1 0.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            // 交易服务器启动握手
            String QQ_Version = "20090514.01"; // 版本号
            app.mTradeqqNet.startConnection(QQ_Version);
        }
    }

    private void sendMutualInfo(String mutualValue) {
        // Sends the user's choice from the risk dialog back to the server, with the account and
        // trade password stored at login.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;//交易密码
        sdxInfo.mutualValue = mutualValue;
        // 此处判断tradeqq是否为空，防止异常
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * Starts the three-step questionnaire fetch (query 36). dispatchMessage then chains to D and E
     * as each reply arrives.
     */
    private void requestProtocolC(String pIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;//交易密码
        sdxInfo.ProtocalIndex = pIndex;
        //sdxQuery36,sdxQuery37,sdxQuery39分别获取试题信息,答案信息,试卷信息
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    private void requestProtocolD(String pIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;//交易密码
        sdxInfo.ProtocalIndex = pIndex;
        //sdxQuery36,sdxQuery37,sdxQuery39分别获取试题信息,答案信息,试卷信息
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    private void requestProtocolE(String pIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;//交易密码
        sdxInfo.ProtocalIndex = pIndex;
        if (app != null && app.mTradeqqNet != null) {
            // 设置消息处理器
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * Uses RiskInfo as the dialog body and MutualInfo for the buttons. With no RiskInfo the login
     * finishes at once.
     */
    private void showRiskInfo() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // With no flag or "0", the value "0" cancels and any other value completes the
                    // login.
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                        if ("0".equals(item.value)) {
                            // 点击取消，不登陆
                            return;
                        } else {
                            finishLogin();
                        }
                    }
                    // With flag "1", values "1" and "2" complete the login. Values "3" and "4"
                    // open QQBIniURL, or request protocol data when it is not a link, and do not
                    // log in.
                    if ("1".equals(forceRiskBJ)) {
                        if ("0".equals(item.value)) {
                            // 点击取消，不登陆
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            // 点击同意/风险测评，登陆
                            finishLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                // Any URL beginning with "https" also begins with "http", so both
                                // open in the browser.
                                if (url.toLowerCase().startsWith("http") ||
                                        url.toLowerCase().startsWith("https")) {// https 暂时按照http处理
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);//启动浏览器
                                } else {
                                    // The protocol index is the first character of the second
                                    // comma field. For example, "x,5ab" gives "5".
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocolC(protocolIndex);
                                }
                            }
                            // 点击跳转到协议说明，不登陆
                            return;
                        }
                    }

                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;// 为1时需回传用户选项
                    // With flag "2", cancel and agree are reported to the server when MutualBJ is
                    // "1". Only agree or assessment finishes the login.
                    if ("2".equals(forceRiskBJ)) {
                        if ("0".equals(item.value)) {// 点击取消，不登陆
                            if ("1".equals(mutualBj)) {
                                // 反馈选项给服务器
                                sendMutualInfo(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {// 点击同意/风险测评，登陆
                            if ("1".equals(mutualBj)) {
                                // 反馈选项给服务器
                                sendMutualInfo(item.value);
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") ||
                                        url.toLowerCase().startsWith("https")) {// https 暂时按照http处理
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);//启动浏览器
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocolC(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    private void showChangePwdDialog() {
        // Choosing in the dialog calls modfiyPwd with the inflated view, so it reads the three
        // fields of ql_dialog_command_pwd.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * 提交修改认证口令
     *
     * @param view
     */
    public void modfiyPwd(View view) {
        // Each field must be non-empty and the new password must equal the confirmation. The first
        // failure shows a toast and sends nothing.
        EditText etziPwd = view.findViewById(R.id.et_pwd);
        EditText etnewPwd = view.findViewById(R.id.et_newPwd);
        EditText etconfirmPwd = view.findViewById(R.id.et_confirmPwd);
        String ziPwd = etziPwd.getText().toString().trim();
        if (TextUtils.isEmpty(ziPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = etnewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = etconfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept before sending, so reply 25 can store the new password in mBasicInfo.
        commandPassword = newPwd;
        // 密码类型4：命令密码
        sendModifyPwd(ziPwd, newPwd, 4);
    }

    private void sendModifyPwd(String ziPwd, String newPwd, int type) {
        // Password type 4 comes from modfiyPwd. The request carries the account and the trade
        // password stored at login, plus old and new values.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = ziPwd;
        bean.newPwd = newPwd;
        bean.pwdType = type;
        // Without a connection the request is dropped with no message to the user.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the phone verification started in getLayoutId closes the host activity. A
        // phone number is required to stay on this screen.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
            getActivity().finish();
        } else if (resultCode == 0x241) {//从账户信息过来的
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    private void showErrorDialog(String message) {
        // Not shown while the server chooser is open, so the chooser is not covered.
        if (addressDialogShown) return;
        try {
            // Any visible error dialog is closed and replaced, so only one exists at a time.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", message, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // OK opens the server chooser so the user can retry another address.
                    showAddressChooser();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 随机生成验证码
     */
    private void refreshAuthCode() {
        //随机生成验证码（4位）   genAuthCode(int len)   len:验证码生成长度
        generatedAuthCode = authCodeGenerator.genAuthCode(4);
        //生成验证码图片
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(generatedAuthCode));
        //当再一次生成时候.先清空之前的，再添加
        authCodeGenerator.createAuthCode(generatedAuthCode).getBitmap().recycle();
        //QlMobileApp.getInstance().getIsDebug()---false表示正式环境(true 测试环境)
        if (QlMobileApp.getInstance().getIsDebug() == true) {
            if (safeType == 0) authCodeInput.setText(generatedAuthCode);
        } else {
            authCodeInput.setText("");
        }

    }

    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> options) {
        // Preselects the entry whose code equals the current safeType. With no match the first
        // entry is preselected.
        String[] choices = new String[options.size()];
        int selectedIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == safeType) {
                selectedIndex = i;
            }
            choices[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(choices, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                // The choice is stored under auth_code_qq, so updateAuthCodeView restores it. Code
                // 0 switches to the captcha image and a fresh code, and other codes switch to
                // password-style input.
                app.spUtils.putInt("auth_code_qq", options.get(position).code);
                safeType = options.get(position).code;
                if (options.get(position).code == 0) {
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
                checkButton.setText(item);
            }
        });
        dialog.show();
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> options) {
        // Preselects the entry whose code equals the current accountType. A choice is stored under
        // account_type_qq and relabels the field for code 7.
        String[] choices = new String[options.size()];
        int selectedIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == accountType) {
                selectedIndex = i;
            }
            choices[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(choices, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("account_type_qq", options.get(position).code);
                accountType = options.get(position).code;
                if (options.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    public void startLogin(final String account, final String tradePwd, final int accountType) {

        // Looks up the public IP first. If that fails, the local address is used, so a login
        // request is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }

        });

    }

    private void sendLoginRequest(String account, String tradePwd, int accountType, String ip) {
        L.i(TAG,"IMEI:"+app.IMEI);

        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        // att 6 and market 0 are fixed for every request. Only the account, password, type and
        // security fields come from the form.
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(context);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the auth input as safePwd. Every other method sends an empty string.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        // Without a trade connection the request is not sent, but the bean is still saved below.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }

        // 保存登录信息
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * One config option: the label shown in the dialogs and the code stored and sent.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }
}
