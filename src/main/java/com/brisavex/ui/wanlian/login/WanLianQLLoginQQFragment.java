/*
 * Login screen for a trade connection held by the shared app object. Setup binds views in
 * initData, restores the saved broker, account, auth type and server addresses, and builds the
 * account-type and auth-type choices from the trade config. Picking a broker, either at startup or
 * through a BrokersEvent, rebuilds the server address list for that broker. A login tap validates
 * the input, connects, and sends the login request. Replies come back as handler messages in
 * dispatchMessage, which can chain through risk-disclosure dialogs, a risk questionnaire or a
 * forced command-password change before saving the account and finishing the activity.
 */
package com.brisavex.ui.wanlian.login;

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
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PermissionTipDialogUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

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

//登录TradeQQ
public class WanLianQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag passed to the L logger for every message from this fragment.
     */
    private static final String logTag = WanLianQLLoginQQFragment.class.getSimpleName();

    /**
     * Shared Gson used by AccountTool to read and write the saved account records.
     */
    public Gson gson = new Gson();

    private ImageView brokerIcon;              //券商图标
    private TextView brokerNameText;                //券商名称
    private EditText accountInput;                  //交易账户输入框
    private EditText authCodeInput;                 //验证码输入框
    private EditText passwordInput;                 //交易密码输入框
    private TextView clearButton;                   //清空账户按钮
    private TextView accountTypeText;               //账户类型标签
    private Button checkButton;               //选择安全方式
    private Button loginButton;               //登录按钮
    private TextView minuteText;
    private LinearLayout loginqqLayout;
    private LoginPopupWindow popupWindow;
    private ImageView userIcon;             //跳转至账号管理
    private ImageView authCodeImage;                //验证码图片
    private RelativeLayout authCodeLayout;
    public SPUtils spHelper;
    private MIniFile tradeCfg = null;                           // 交易配置
    private String accountName;                                         // 账号名称
    private String tradePassword;                                       // 交易密码
    /**
     * Command password (口令) sent with the login; a successful change through modfiyPwd also writes
     * it back into the account info.
     */
    private String commandPassword;
    /**
     * Full, unmasked account behind the masked text shown in accountInput; it is set in initView
     * and from the account manager result.
     */
    private String savedZjzh;
    /**
     * Account type code sent in the login request; the value 7 switches the label to the
     * client-number wording.
     */
    private int accountType;                            // 账户类型
    /**
     * Selected security mode. 0 means the local image captcha, 4 sends the typed code as safePwd,
     * and any nonzero value skips the captcha check.
     */
    private int authType;
    /**
     * Read from the LoginAuthCode/authcode config entry in initData; only the value 1 shows and
     * enforces the captcha row.
     */
    private int authCodeMode = -1;                      // 验证码标志
    private String authCodeText;                        // 验证码文本
    /**
     * Generates the random captcha text and draws its image.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Account-type choices parsed by loadTradeConfig, keyed by consecutive indices starting at 0
     * so index lookups match dialog positions.
     */
    private SparseArray<KeyValue> accountTypeOptions = new SparseArray<>();
    /**
     * Security-mode choices parsed by loadTradeConfig, keyed the same way as accountTypeOptions.
     */
    private SparseArray<KeyValue> authTypeOptions = new SparseArray<>();
    private DialogUtils errorDialog;                                //交易服务器连接异常提示框

    /**
     * Server addresses used for the next connect. They are rebuilt whenever a broker is applied
     * and passed through filterByKeyword with the stored select_addr_trade_qq value.
     */
    private List<String> tradeAddresses;

    //风险测评相关
    private List<RiskCheckData> riskQuestions = new ArrayList<>();    //题目
    /**
     * Single-character questionnaire index cut from QQBIniURL; the three risk requests send it and
     * it is forwarded to RiskCheckActivity.
     */
    private String protocolIndex;                               //问卷编号
    /**
     * True while the server chooser is open, so connection errors raised meanwhile do not open
     * another error dialog; connectTradeServer and the chooser callback reset it.
     */
    private boolean addressSelecting;

    /**
     * When the SMS switch is on and no phone number is stored, this also launches AuthCodeActivity
     * with request code 1 before returning the layout; onActivityResult finishes the screen if
     * that returns with result code 0.
     */
    @Override
    public int getLayoutId() {
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {
            String phone = app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phone)) {
                Intent intentAuthCode = new Intent(getActivity(), AuthCodeActivity.class);
                intentAuthCode.putExtra("from_which_page", 9);
                startActivityForResult(intentAuthCode, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * Restores the saved broker and wires the broker and account-type clicks, but only when the
     * login/qsdm entry is exactly 0; with the default of -1 for a missing entry, nothing is done.
     */
    public void initBase() {
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A stored broker code of 0 is treated as no broker chosen yet.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row can be tapped to open the broker picker only when no broker is known or
        // app.isGpLogin is false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Shows the clear button only while the account box holds text, so an empty box hides it
     * again.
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
     * Relies on the views and authCodeMode set in initData, because initBase and loadTradeConfig
     * write to those views; initData must run first.
     */
    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        // A saved account is shown masked, and its real value is kept in savedZjzh for the login
        // tap.
        String accountName = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(accountName)) {
            savedZjzh = accountName;
            accountInput.setText(StringUtils.maskSensitive(accountName));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }

        // A stored minute value takes priority and is also copied into app.ProgressTimeQQ;
        // otherwise the app's current value is shown unchanged.
        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            minuteText.setText(progressTime + "分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Loads the address list stored by applyBrokerInfo, so a login works before any broker is
        // chosen again in this session.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Reads the captcha mode from the app config with a default of 0, which hides the captcha
        // row in initView.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);

        //获取控件引用
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);

        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginqqLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);

        spHelper = SPUtils.getInstance(context);
        // Restores the highest QQ_Account slot number used so far; saveAccountRecord scans slots
        // up to it.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        //添加事件监听
        accountInput.addTextChangedListener(clearVisibilityWatcher);

        bindClickListeners();
    }

    /**
     * Opens the broker picker; the chosen broker comes back through onEvent(BrokersEvent) rather
     * than an activity result.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                Intent intent = new Intent(context, QLSelectBrokersActivity.class);
                startActivity(intent);
            }
        }
    };

    protected void bindClickListeners() {
        loginButton.setOnClickListener(this);
        loginqqLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Stores the last account name, rewrites the saved account list, and posts LoginEvent(1, 3) to
     * EventBus subscribers.
     */
    private void saveLoginState() {
        app.spUtils.putString("account_qq", accountName);

        saveAccountRecord();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * 连接交易服务器
     *
     * @param addr 交易地址列表
     */
    private void connectTradeServer(final List<String> addr) {
        // Clears the chooser flag first, so later connection errors can show the error dialog
        // again.
        addressSelecting = false;
        showProgress("登录中，请稍侯...");
        // Builds the shared trade connection from the given address list; a null connection
        // afterwards means there was nothing to connect to.
        app.initQqTradeNet(addr);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // The handler is set before each request so that replies are routed to this fragment's
        // dispatchMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected link starts keep-alive, while a connected one calls startConnection with
        // a fixed string argument.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches every view click registered in bindClickListeners and initBase to its own
        // branch by view id.
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // The account and password are trimmed, so surrounding spaces never reach the server.
            String account = accountInput.getText().toString().trim();
            tradePassword = passwordInput.getText().toString().trim();

            // The checks run in order: network, account, password, then captcha, and the first
            // failure stops the login.
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The box may hold the masked text set in initView or onActivityResult, so it is
            // resolved together with savedZjzh into the real account name.
            accountName = StringUtils.replaceIfMasked(account, savedZjzh);

            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }

            // checkAuthCode shows its own message and refreshes the captcha on a mismatch, so this
            // branch only needs to stop.
            if (!checkAuthCode()) {
                return;
            }
            // Without READ_PHONE_STATE only the permission tip is shown and no connection starts;
            // the connect happens later in onRequestPermissionsResult for request 122.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(logTag, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
            } else {
                // The device identifiers are read before connecting because sendTradeLogin copies
                // them into the login bean.
                L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());

                connectTradeServer(tradeAddresses);
            }
        } else if (id == R.id.layout_loginqq_on) {
            // A new popup is created on every tap and shown above the bottom of the layout; its
            // callback saves the chosen minutes both to preferences and to app.ProgressTimeQQ.
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginqqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String msg) {
                        minuteText.setText(msg + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", msg);
                        app.ProgressTimeQQ = msg;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // Request code 0 marks this launch, and onActivityResult uses that code so a cancel
            // from the account manager does not finish the screen.
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(logTag, "点击选择账号类型" + accountTypeOptions.size());
            // With one or no account type there is nothing to choose, so the tap is ignored.
            if (accountTypeOptions.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeOptions);
        } else if (id == R.id.bt_check) {
            // Same rule as the account type: the security-mode dialog opens only when there are at
            // least two modes.
            if (authTypeOptions.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeOptions);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Receives the broker chosen in the picker on the main thread, applies it, and persists its
     * code and name for initBase on the next start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }

        applyBrokerInfo(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    /**
     * 更新选择券商
     *
     * @param mBrokersInfo .
     */
    private void applyBrokerInfo(BrokersInfo mBrokersInfo) {
        // Updates the label and app.mBrokersInfo, then rebuilds the address list, resets the
        // config file and reloads the account and auth choices for this broker.
        brokerNameText.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        // getIdentifier returns 0 when no appicon_<code> mipmap exists, and then the generic login
        // icon is used.
        int imgId = getResources().getIdentifier("appicon_" + mBrokersInfo.qsdm, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        String addr, lTemp;
        String serverAddr[];
        // A HashSet merges the stored and bundled lists without duplicates; its iteration order,
        // not the source order, decides the order of the saved list.
        Set<String> set = new HashSet<String>();
        // The first source is the address list stored in preferences under addr_list; it is
        // skipped when empty.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The bound is the number of '|' characters in the whole text, which only caps the
            // loop, because it also stops at the first addrN that comes back empty.
            int stockaddrnum = countOccurrences(serverAddrList, "|");
            for (int commody = 1; commody <= stockaddrnum; commody++) {
                addr = STD.getPara(serverAddrList, "addr" + commody, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                // An entry is kept only if it contains the broker name and not the word 股票
                // (stocks); only the text before its first '|' is stored.
                if (addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")) {
                    L.i(logTag, "serveraddr:" + addr);
                    serverAddr = addr.split("\\|");
                    set.add(serverAddr[0]);
                }
            }
        }


        // The second source is the addr_list/add entry of the bundled brokers.cfg asset, matched
        // with the same rules.
        MIniFile addrMiniFile = new MIniFile();
        addrMiniFile.setData(addrMiniFile.getFromAssets(context, "brokers.cfg"));
        lTemp = addrMiniFile.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + lTemp);

        // Example: with countOccurrences giving 3, the loop asks STD.getPara for addr1, addr2 and
        // addr3.
        int num = countOccurrences(lTemp, "|");
        for (int commody = 1; commody <= num; commody++) {
            addr = STD.getPara(lTemp, "addr" + commody, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")) {
                L.i(logTag, "localaddr:" + addr);
                serverAddr = addr.split("\\|");
                set.add(serverAddr[0]);
            }
        }

        List newList = new ArrayList();
        newList.addAll(set);
        for (String address : (List<String>) newList) {
            L.i(logTag, "Final addr--->" + address);
        }
        // The merged list is saved under addr_trade_qq, where initView and the server chooser read
        // it back.
        app.spUtils.putArray(newList, "addr_trade_qq");
        tradeAddresses = filterByKeyword(newList, app.spUtils.getString("select_addr_trade_qq"));

        // The config is reset and tradeCfg refetched so that loadTradeConfig parses the options
        // for the newly chosen broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Counts occurrences of find that do not overlap, using -2 as a start marker so the first
     * search begins at index 0. Example: for "a|b|c" and "|" the searches find 1 and 3, then
     * return -1, so the count is 2.
     */
    private int countOccurrences(String src, String find) {
        // After each hit the index is moved one past it, so the next indexOf starts after the
        // match.
        int count = 0, index = -2;
        while (index != -1) {
            if (index == -2) index = -1;
            index++;
            index = src.indexOf(find, index);
            if (index != -1) count++;
        }
        return count;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // When the permission is denied, fixed placeholder strings stand in for IMEI and IMSI
            // and the other two fields are left empty, so the login still proceeds.
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权权限
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                } else {
                    //未授权权限
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                // The connect runs whether or not the permission was granted.
                connectTradeServer(tradeAddresses);
                break;
        }
    }

    /**
     * Handles the replies from the trade connection. Code 204 and code 106 are connection
     * failures, 102 carries an error text, and 100 carries successes that arg1 tells apart.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Without network a short toast is shown instead of the error dialog, which would
            // offer the server chooser.
            case 204://连接失败
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                // Each failure path ends by drawing a new captcha, since the old one may already
                // have been used.
                refreshAuthCode();
                break;
            case 106:
                dismissProgress();
                // arg1 of 1 gives the generic connection dialog; otherwise a String in obj is
                // shown as a toast.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String errStr = (String) msg.obj;

                    // Only for the broker whose login/qsdm config value is 34, a binding error
                    // triggers one more login with authType set to 1, and the progress dialog
                    // stays open.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (errStr.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            authType = 1;
                            loginTrade(accountName, tradePassword, accountType);
                            return;
                        }
                    }

                    // Error text that mentions a failed connection returns before the captcha
                    // refresh.
                    dismissProgress();
                    if (errStr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        if (errorDialog != null) {
                            errorDialog.isShowing();
                        }
                        showToast(errStr);
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 of 0 follows a successful connect, so the login request is built from the
                // current password and command-code fields.
                if (msg.arg1 == 0) {
                    tradePassword = passwordInput.getText().toString().trim();
                    commandPassword = authCodeInput.getText().toString().trim();
                    loginTrade(accountName, tradePassword, accountType);

                } else if (msg.arg1 == 1) {
                    // arg1 of 1 is the login reply. The chosen modes and passwords are copied into
                    // app.qqAccountInfo, where later requests such as sendModifyPwd read them.
                    dismissProgress();
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = authType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = tradePassword;
                    basicInfo.CommandPassWord = commandPassword;

                    // When qqSdxEnable is set, an account hint dialog is shown first if one
                    // exists, and the risk dialog then decides whether login proceeds; otherwise
                    // login proceeds at once.
                    if (app.qqSdxEnable) {
                        String accounthint = basicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accounthint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accounthint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {//修改成功
                    // arg1 of 25 confirms the command-password change from modfiyPwd; the new
                    // value already sits in commandPassword and is saved before the screen closes.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginState();
                    recordLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {
                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew sdxinfo = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    // Each record gives a question number from field 682 and a title from field
                    // 685; the title is numbered from 1, so the second record becomes "2、" plus
                    // its title.
                    for (int i = 0, count = sdxinfo.getRecordCount(); i < count; i++) {
                        sdxinfo.seek(i);
                        int questNo = sdxinfo.getInt(682);
                        String title = sdxinfo.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    //继续请求
                    requestRiskAnswer(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew sdxinfo = (MDBFNew) msg.obj;
                    for (int i = 0, count = sdxinfo.getRecordCount(); i < count; i++) {
                        sdxinfo.seek(i);
                        String itemInfo = sdxinfo.getString(687);
                        int quetionNo = sdxinfo.getInt(682);
                        // Several records can share a question number, and each one adds another
                        // choice to that question.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(quetionNo, riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(itemInfo);
                        }
                    }
                    //继续请求
                    requestRiskResult(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew sdxinfo = (MDBFNew) msg.obj;
                    String title = sdxinfo.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        // The list is passed as Serializable, so the activity receives it through
                        // the Bundle; any launch failure is only logged.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception ex) {
                        L.e(ex.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * Shows the risk text with buttons built from MutualInfo, and branches on ForceRiskBJ and the
     * pressed button's value. With no risk text, login proceeds at once.
     */
    private void showRiskInfoDialog() {
        String riskinfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskinfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskinfo);
            String riskinfoPattern = app.qqAccountInfo.mBasicInfo.MutualInfo;
            bundle.putString("dialog_button", riskinfoPattern);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // ForceRiskBJ selects the rule set. Empty or "0" lets any button except value "0"
            // continue. "1" and "2" treat values 1 and 2 as continue and values 3 and 4 as opening
            // the questionnaire; only "2" also reports the choice to the server.
            final String forceCfm = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // Under the empty or "0" rule no later check can match, because forceCfm is
                    // neither "1" nor "2".
                    if (TextUtils.isEmpty(forceCfm) || "0".equals(forceCfm)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        }
                        proceedLogin();
                    }
                    // Under rule "1", a value outside 0 to 4 does nothing, because the later check
                    // is for "2".
                    if ("1".equals(forceCfm)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            proceedLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            // QQBIniURL either is a web address, opened with ACTION_VIEW, or holds
                            // a comma-separated value from which the questionnaire index is taken.
                            String qqbiniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbiniUrl)) {
                                if (qqbiniUrl.toLowerCase().startsWith("http") || qqbiniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqbiniUrl));
                                    startActivity(intent);
                                } else {
                                    // The index is the first character after the first comma.
                                    // Example: "p,3x" gives "3". requestRiskPaper then starts the
                                    // 36, 37, 39 chain.
                                    protocolIndex = qqbiniUrl.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    requestRiskPaper(protocolIndex);
                                }
                            }

                            // Returns so that the mutual-info handling below does not run for
                            // these values.
                            return;
                        }
                    }
                    // MutualBJ of "1" means the chosen button value is also sent to the server
                    // through sendMutualInfo.
                    String mutualYesNo = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceCfm)) {
                        // Under rule "2", value "0" never logs in, and it only reports the choice
                        // when MutualBJ is "1".
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualYesNo)) {
                                sendMutualInfo(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            // The choice is sent before proceedLogin so that it goes out even
                            // though proceedLogin may finish the activity.
                            if ("1".equals(mutualYesNo)) {
                                sendMutualInfo(mutualInfoItem.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            // Same URL or questionnaire handling as rule "1"; the dialog closes
                            // without logging in.
                            String qqbiniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbiniUrl)) {
                                if (qqbiniUrl.toLowerCase().startsWith("http") || qqbiniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqbiniUrl));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = qqbiniUrl.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                        }
                    }

                }
            });
            // The dialog is shown through the fragment manager with the tag riskInfo.
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /**
     * 相互认知字段
     *
     * @param mutualValue
     */
    private void sendMutualInfo(String mutualValue) {
        // Sends the pressed button value with the account and trade password from the login reply;
        // the request is skipped when there is no trade connection.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery4(sdxInfo);
            }
        }
    }

    /**
     * 请求协议
     *
     * @param protocolIndex
     */
    private void requestRiskPaper(String protocolIndex) {
        // Starts the questionnaire chain with query 36; its reply, arg1 36 in dispatchMessage,
        // leads on to requestRiskAnswer.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery36(sdxInfo);
            }
        }
    }

    /**
     * 发送请求响应的协议
     *
     * @param protocolIndex
     */
    private void requestRiskAnswer(String protocolIndex) {
        // Second step with query 37; its reply fills in the answer choices and then calls
        // requestRiskResult.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery37(sdxInfo);
            }
        }
    }

    /**
     * 请求协议响应的结果
     *
     * @param protocolIndex
     */
    private void requestRiskResult(String protocolIndex) {
        // Last step with query 39; its reply opens the questionnaire screen.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery39(sdxInfo);
            }
        }
    }

    /**
     * One dialog choice, holding the label to display and the numeric type code that is stored and
     * sent.
     */
    private class KeyValue {
        public String label = "";
        public int type;
    }

    /**
     * Parses the "账号类型" and "安全方式" entries of the login section in the trade config into the two
     * option arrays, then sets the labels and authType from the stored choices. Each entry is
     * '|'-separated items, and each item is comma-separated fields.
     */
    private void loadTradeConfig() {
        //获取交易配置表
        if (tradeCfg == null) {
            // tradeCfg is fetched lazily; applyBrokerInfo replaces it after resetting the config.
            tradeCfg = app.getTradeCfg();
        }

        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String safetyTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(logTag, "账号类型:" + accountTypeStr);
        L.i(logTag, "安全方式:" + safetyTypeStr);
        String[] accountTypeList = accountTypeStr.split("\\|");
        accountTypeOptions.clear();
        // With a single item or none, the account-type arrow is hidden, matching the click guard
        // in onClick.
        if (accountTypeList.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        if (accountTypeList.length > 0) {
            for (int i = 0; i < accountTypeList.length; i++) {
                KeyValue keyValue = new KeyValue();
                // For account types, field 1 is the label and field 2 the type code.
                keyValue.label = STD.getValue(accountTypeList[i], 1, ',');
                keyValue.type = STD.getValueInt(accountTypeList[i], 2, ',');
                STD.getValueInt(accountTypeList[i], 3, ',');
                accountTypeOptions.put(i, keyValue);
            }
        }

        // The stored choice wins; otherwise the first configured type is used, so the parsed array
        // must have an entry at 0.
        int accType = app.spUtils.getInt("account_type_qq", -1);
        if (accType == -1) {
            accType = accountTypeOptions.get(0).type;
        }
        if (7 == accType) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        // accountType is set here as well as in the dialog, so a login without opening the dialog
        // sends this default.
        accountType = accType;
        String[] authTypeList = safetyTypeStr.split("\\|");
        authTypeOptions.clear();
        if (accountTypeList.length > 0) {
            for (int i = 0; i < authTypeList.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authTypeList[i], 1, ',');
                // For security modes, field 3 is the type code, unlike account types, where the
                // code is in field 2.
                keyValue.type = STD.getValueInt(authTypeList[i], 3, ',');
                STD.getValueInt(authTypeList[i], 2, ',');
                authTypeOptions.put(i, keyValue);
            }
        }
        // Must run after authTypeOptions is rebuilt, because it picks the mode and the input style
        // from it.
        updateAuthTypeView();
    }

    /**
     * 存储交易账号信息
     */
    private void saveAccountRecord() {
        // Scans slots 0 through COUNTQQ and clears the first record with the same account name, so
        // each login moves that account to a new slot. Example: with COUNTQQ at 2 and the name in
        // slot 1, slot 1 is cleared and the account is saved in slot 3.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spHelper, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spHelper, "QQ_Account" + i).accName, accountName)) {
                    AccountTool.clearUser(spHelper, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccountToStore();

        // Stores the counter that saveAccountToStore raised, which initData reads back.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 更新验证码
     */
    private void refreshAuthCode() {
        // Makes a new 4-character code and sets its image as the background of the captcha view.
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));

        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        // In debug builds with authType 0 the input is filled with the code; in release builds the
        // input is always cleared.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeInput.setText(authCodeText);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * 校验验证码
     */
    private boolean checkAuthCode() {
        // Only mode 0 uses the image captcha; every other mode passes here.
        if (authType != 0) {
            return true;
        }
        String inputCode = authCodeInput.getText().toString().trim();
        // With authCodeMode other than 1 the captcha row is hidden and any input is accepted.
        if (authCodeMode == 1) {
            if (inputCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!authCodeText.equals(inputCode)) {
                // The comparison is exact and case-sensitive, and a wrong entry also draws a new
                // code.
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the login bean from the typed values, the stored phone number, the device identifiers
     * and the app version fields, and sends it on the trade connection.
     */
    private void sendTradeLogin(String account, String password, int accountType, String ip) {
        L.i(logTag, "IMEI:" + app.IMEI);
        final TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = password;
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

        // Only mode 4 sends the typed code as safePwd; every other mode sends an empty string but
        // still sends its mode number.
        if (authType == 4) {
            bean.safeType = authType;
            bean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            bean.safeType = authType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;

        // The send is skipped when there is no connection, but the bean below is still saved.
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.login(bean);
            }
        }
        // The whole bean is saved as JSON under qqlogin_info after the send.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * Takes the next slot number and saves the account with its shareholder accounts from
     * app.qqAccountInfo.gdzhList, so it must run after a login reply has filled that list.
     */
    private void saveAccountToStore() {
        // The counter is raised before the key is built, so slot 0 is never written by this
        // method.
        app.COUNTQQ++;
        Account account = new Account();
        String accName = accountName;
        String accPwd = tradePassword;

        account.accName = accName;
        account.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo holderInfo : app.qqAccountInfo.gdzhList) {
            String str = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = str;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spHelper, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Shows a prompt whose OK button opens the server chooser; it is suppressed while the chooser
     * is already open.
     */
    private void showErrorDialog(String err) {
        if (addressSelecting) {
            //如果选择地址中暂时不处理错误信息提示
            return;
        }
        try {
            // Any dialog still showing is closed first, so only one error dialog exists at a time.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", err, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    //获取服务器列表
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(logTag +  "--->DialogShow:" + e.toString());
        }
    }

    private void showAddressDialog() {
        // Lists the addresses saved by applyBrokerInfo; choosing one reconnects to that single
        // address.
        final List addrList = app.spUtils.getArray("addr_trade_qq");
        int currentSelect = 0;
        // The current connection address is compared with each full entry to find and mark the
        // preselected row.
        String currentAddr = app.mConnectAddress.qqAddress;

        // With no saved addresses the chooser is not shown and addressSelecting stays false.
        if (addrList == null || addrList.size() < 1) {
            return;
        }
        List<String> nameList = new ArrayList<>();
        int index = 0;
        for (String addr : (List<String>) addrList) {
            // The visible name is the second '|' field of the entry, while the full entry is what
            // is connected to.
            String address = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, currentAddr)) {
                currentSelect = index;
                address = address + " (当前连接服务器)";
            }
            nameList.add(address);
            index++;
        }
        //进入地址选择
        addressSelecting = true;
        // addressSelecting is set just before this, so errors raised while the chooser is open are
        // ignored until a choice is made.
        SingleChoiceDialog singleDialog = new SingleChoiceDialog(context);
        singleDialog.setTitle("选择交易服务器");
        singleDialog.setData(nameList, currentSelect, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String value, int index) {
                //连接所选地址
                List connectAddress = new ArrayList();
                // The dialog index matches addrList, because nameList was built in the same order.
                connectAddress.add((String) addrList.get(index));
                L.i("address==选择==>" + (String) connectAddress.get(0));
                connectTradeServer(connectAddress);
                addressSelecting = false;
            }
        });
        singleDialog.show();
    }

    /**
     * Switches on the result code rather than the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Result code 0 is Activity.RESULT_CANCELED. From any launch except request 0 (the
            // account manager) it posts LoginEvent(0, 0) and closes the screen, which covers
            // backing out of AuthCodeActivity.
            case 0:
                if (requestCode != 0) {
                    EventBus.getDefault().post(new LoginEvent(0, 0));
                    getActivity().finish();
                }
                break;
            // Result code 577 returns an account chosen in the account manager; it is kept
            // unmasked in savedZjzh and shown masked.
            case 577:
                savedZjzh =  data.getStringExtra("account_qq_zjzh");
                accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
                accountInput.setSelection(accountInput.getText().toString().trim().length());
                break;
        }
    }

    /**
     * 更新认证方式显示
     */
    private void updateAuthTypeView() {
        // Chooses the security mode and sets up the code input. With one mode it follows that
        // mode's type, and with several it uses the stored choice or the first mode. An empty
        // option list leaves everything unchanged.
        if (authTypeOptions.size() > 0) {
            int storeAuthType = app.spUtils.getInt("auth_code_qq", -1);
            if (storeAuthType == -1) {
                storeAuthType = authTypeOptions.get(0).type;
            }
            // With one mode there is no choice to offer, so mode 0 hides the mode button and any
            // other mode shows it only as a label.
            if (authTypeOptions.size() == 1) {
                if (authTypeOptions.get(0).type == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    // Non-captcha modes mask the input as a numeric password and clear any
                    // leftover text.
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authTypeOptions.get(0).label);
                }
            } else {
                // If the stored type matches no option, the button keeps its previous text.
                for (int i = 0; i < authTypeOptions.size(); i++) {
                    if (authTypeOptions.get(i).type == storeAuthType) {
                        checkButton.setText(authTypeOptions.get(i).label);
                        break;
                    }
                }
                if (storeAuthType == 0) {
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
            // authType is only changed when at least one mode is configured.
            authType = storeAuthType;
        }
    }

    /**
     * Preselects the row whose type equals authType, the last match if several share it and 0 if
     * none. The choice is stored under auth_code_qq, which updateAuthTypeView reads on the next
     * start.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> options) {
        String[] stringList = new String[options.size()];
        int selectIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == authType) {
                selectIndex = i;
            }
            stringList[i] = options.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(stringList, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                app.spUtils.putInt("auth_code_qq", options.get(index).type);
                authType = options.get(index).type;
                // Switching to mode 0 also draws a new captcha, since the image was hidden and may
                // be out of date.
                if (options.get(index).type == 0) {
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
                checkButton.setText(value);
            }
        });
        dialog.show();
    }

    /**
     * Same pattern as showAuthTypeDialog for the account type, stored under account_type_qq, which
     * loadTradeConfig reads back.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> options) {
        String[] stringList = new String[options.size()];
        int selectIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == accountType) {
                selectIndex = i;
            }
            stringList[i] = options.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(stringList, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                app.spUtils.putInt("account_type_qq", options.get(index).type);
                accountType = options.get(index).type;
                // Type 7 shows the client-number label and every other type shows the fund-account
                // label, the same rule as in loadTradeConfig.
                if (options.get(index).type == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Shown by proceedLogin when the server requires the command password to be changed; the OK
     * choice validates and sends the change.
     */
    private void showChangePwdDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(v, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                modfiyPwd(v);
            }
        });
        dialog.show();
    }

    /**
     * Rejects an empty old, new or confirm field, or a mismatch between new and confirm, with a
     * toast and without sending.
     */
    public void modfiyPwd(View v) {
        EditText pwdEdit = ((EditText) v.findViewById(R.id.et_pwd));
        EditText newPwdEdit = ((EditText) v.findViewById(R.id.et_newPwd));
        EditText confirmPwdEdit = ((EditText) v.findViewById(R.id.et_confirmPwd));
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String newPwdAgain = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdAgain)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, newPwdAgain)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // The new value is kept before sending, so the success reply, arg1 25, can store it in the
        // account info.
        commandPassword = newPwd;
        sendModifyPwd(pwd, newPwd, 4); //口令修改
    }

    /**
     * Sends a password change for the logged-in account, using the account number and trade
     * password from the login reply; modfiyPwd passes type 4.
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
            }
        }
    }

    /**
     * Looks up the client's public IP first; if that fails, the local interface address is sent
     * instead, so the login goes out either way.
     */
    public void loginTrade(final String account, final String password, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendTradeLogin(account, password, type, ip);
            }

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, password, type, ip);
            }
        });
    }

    /**
     * Last step of a successful login. A loginType of "1" requires a command-password change
     * first, and otherwise the login is recorded and the activity closes.
     */
    private void proceedLogin() {
        String loginType = app.qqAccountInfo.mBasicInfo.loginType;
        if ("1".equals(loginType)) {
            //登录一次修改口令
            showChangePwdDialog();
        } else {
            // The flag is set before saveLoginState posts its LoginEvent, so subscribers see the
            // logged-in state.
            app.isTradeLogin = true;
            saveLoginState();
            recordLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Saves the current local time under login_time_qq in the yyyy-MM-dd HH:mm:ss pattern.
     */
    private void recordLoginTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", time + "");
    }

}
