/*
 * Drives a trading-account login screen. It restores the chosen broker and saved account, builds
 * the account-type and security-method choices from the broker's trade config, checks the user's
 * input, and then connects through app.mTradeqqNet. Replies from that connection come back through
 * mainHandler into dispatchMessage. That handler sends the login, shows confirmation, risk or
 * password-change dialogs, and on success saves the account and login time before finishing the
 * host activity. The fields accountName, tradePassword, commandPassword, safeType and accountType
 * are filled before connecting and read again by those asynchronous handlers. initData must run
 * before initView, because initView and the methods it calls use the views that initData looks up.
 */
package com.brisavex.ui.guangzhou.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.sellalia.utils.ListenerUtil;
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

public class GuangZhouQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private LinearLayout loginPopupLayout;
    private TextView loginMinuteText;
    private ImageView accountManageIcon;

    private EditText accountEdit, passwordEdit;
    private TextView accountTypeText;
    private Button loginButton;

    private TextView clearTextButton;
    private EditText authCodeEdit;
    /**
     * Raw account value behind the masked text shown in accountEdit; it is set from preferences or
     * an activity result and passed to StringUtils.replaceIfMasked when the login button is
     * pressed.
     */
    private String zjzhAccount;
    private ImageView authCodeImage;
    private Button checkButton;
    /**
     * Captured from the input fields before connecting and read again later by dispatchMessage,
     * loginTrade, sendModifyPwd and the saved-account helpers, so they must stay unchanged while a
     * login exchange is in progress.
     */
    private String accountName, tradePassword, commandPassword;
    /**
     * safeType is the code of the selected security method: 0 enables the local image captcha
     * check, and 4 sends the auth field text as safePwd. accountType is the code of the selected
     * account type, and 7 switches the label to the customer-number wording.
     */
    private int safeType, accountType;
    /**
     * Produces the random captcha text and its drawable for refreshAuthCode.
     */
    private AuthCode authCodeGenerator = new AuthCode();

    /**
     * Stays -1 until initData reads LoginAuthCode/authcode from the app ini file; only the value 1
     * shows the captcha row and enables the comparison in validateAuthCode.
     */
    private int authCodeMode = -1;
    private RelativeLayout authCodeLayout;
    /**
     * Current captcha text. It is regenerated by refreshAuthCode and compared exactly with the
     * user's input.
     */
    private String authCode;

    public SPUtils prefs;
    private LoginPopupWindow loginPopup;
    /**
     * Loaded lazily by loadBrokerConfig and replaced by applyBroker after
     * app.resetConfigurationFile, so a broker change rebuilds the option lists from the new file.
     */
    private MIniFile tradeCfg = null;
    private static final String logTag = GuangZhouQLLoginQQFragment.class.getSimpleName();
    /**
     * Both arrays are keyed 0..n-1 in config order, which lets the dialogs use the chosen list
     * index directly as a key.
     */
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    /**
     * Address list used when the login button is pressed. It is recomputed in initView and
     * applyBroker from the saved list and the saved server selection.
     */
    private List<String> tradeAddresses;

    /**
     * At most one error dialog is kept here; showErrorDialog replaces an open one, and message 102
     * skips its own dialog while this one is showing.
     */
    private DialogUtils errorDialog;
    /**
     * True while the server chooser is open, which suppresses showErrorDialog; it is cleared by
     * connectTrade and by a selection in the chooser.
     */
    private boolean addressDialogShowing;

    public Gson gson = new Gson();

    /**
     * One option parsed from the trade config: the label shown in a choice dialog and the numeric
     * code stored in preferences.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Returns the layout, but first checks the ini switch SmsSwitch/switch. When it is 1 and no
     * phone number is saved, it launches AuthCodeActivity with request code 1; a cancelled result
     * is handled in onActivityResult by closing the screen.
     */
    @Override
    public int getLayoutId() {
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {//验证码登录
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * Only acts when the ini value login/qsdm is 0; the default of -1 means a missing key also
     * returns early. It restores the saved broker into app.mBrokersInfo and applies it, which also
     * reloads addresses and the trade config.
     */
    public void initBase() {
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A saved code of 0 is treated as "no broker chosen", so the name field shows the prompt
        // instead.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the broker picker only when no broker is set or app.isGpLogin is
        // false; otherwise the broker stays fixed.
        if (app.mBrokersInfo == null || !app.isGpLogin)
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
    }

    protected void bindClickListeners() {
        // 登录
        loginButton.setOnClickListener(this);
        // 登录设置
        loginPopupLayout.setOnClickListener(this);
        // 账户管理
        accountManageIcon.setOnClickListener(this);
        //刷新验证码
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        //验证码方式
        checkButton.setOnClickListener(this);
        //清空
        clearTextButton.setOnClickListener(this);
    }

    /**
     * Request code 1 with a cancelled result means the phone-verification step was abandoned. A
     * LoginEvent(0, 0) is posted and the host activity closes. A result code of 0x241, whatever
     * the request, delivers an account under account_qq_zjzh. The raw value is kept in
     * zjzhAccount, the field shows the masked form, and the cursor moves to the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            EventBus.getDefault().post(new LoginEvent(0, 0));
            getActivity().finish();
        } else if (resultCode == 0x241) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login path in order: network check, empty account, account resolution, empty password,
        // captcha check, phone-state permission, then device identifiers and connectTrade. Each
        // failed check stops before any connection is attempted.
        if (id == R.id.btn_login_trade) {
            String account = accountEdit.getText().toString().trim();
            tradePassword = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The account sent to the server is resolved from the field text together with
            // zjzhAccount, since the field may show only a masked form of that value.
            accountName = StringUtils.replaceIfMasked(account,zjzhAccount);
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
            } else {
                if (!validateAuthCode()) {
                    return;
                }
                // Without READ_PHONE_STATE only a permission tip is shown and no connection starts
                // here. The connection then only happens through onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(),null,false);
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddresses);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);

            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                // The chosen minute count is shown on the screen, persisted under
                // ProgressTimeQQ_progress and copied to app.ProgressTimeQQ; initView restores it
                // from the same key.
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String callbackData) {
                        loginMinuteText.setText(callbackData + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", callbackData);
                        app.ProgressTimeQQ = callbackData;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(logTag, "点击选择账号类型" + accountTypes.size());
            // The type dialogs only open when the config lists more than one option; with a single
            // option there is nothing to choose.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Opens the broker picker. The choice comes back asynchronously as a BrokersEvent handled by
     * onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Runs on the main thread because it updates views. A null broker is ignored. Otherwise the
     * broker is applied and its code and name are persisted, so initBase restores it on the next
     * visit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onEvent(BrokersEvent event) {
        BrokersInfo info=event.getBrokers();
        if(null==info){
            return;
        }
        applyBroker(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    /**
     * Request code 122 connects whether or not the permission was granted. On denial, placeholder
     * IMEI and IMSI strings and empty ICCID and line-number values are used, so sendTradeLogin
     * always has non-null identifiers to send.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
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
                break;
            }
            default:
                break;
        }
    }

    /**
     * Depends on the views bound in initData. initBase may already call loadBrokerConfig through
     * applyBroker, and loadBrokerConfig is then called again here so the option lists always
     * reflect the current tradeCfg.
     */
    @Override
    public void initView() {
        initBase();
        loadBrokerConfig();

        String loginAccount = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(loginAccount)) {
            zjzhAccount = loginAccount;
            accountEdit.setText(StringUtils.maskSensitive(loginAccount));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }


        // A saved session length wins over the app default and is copied into app.ProgressTimeQQ;
        // otherwise the label just shows the existing app value.
        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            loginMinuteText.setText(progressTime + "分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            loginMinuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        // authCodeMode is read in initData, so this depends on initData having run first.
        // Generating a captcha here guarantees that authCode is non-null before validateAuthCode
        // compares against it.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Starts from the addresses that applyBroker saved and narrows them by the saved server
        // selection.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // A missing key yields 0, which hides the captcha row; only 1 turns it on.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);

        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);

        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);//登录按钮

        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        loginMinuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearTextButton = (TextView) rootView.findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(context);
        // Number of saved account slots; updateSavedAccounts and saveQqAccount extend it, and it
        // is written back under the same key.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(requireActivity(),rootView, R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(textWatcher);
        bindClickListeners();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Shows the clear button only while the account field has text, so it disappears after
        // tv_clear empties the field.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearTextButton.setVisibility(View.VISIBLE);
            } else {
                clearTextButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Parses two '|'-separated lists from the [login] section, each entry holding ','-separated
     * fields. Account types take the label from field 1 and the code from field 2; security
     * methods take the label from field 1 and the code from field 3. Since "".split returns one
     * empty element, each list always gets at least one entry, even when the key is missing.
     */
    private void loadBrokerConfig() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String filetype = tradeCfg.ReadString("login", "账号类型", "");
        String safetype = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(logTag, "账号类型:" + filetype);
        L.i(logTag, "安全方式:" + safetype);
        String[] filetypelist = filetype.split("\\|");
        // A single entry (or a missing value) gives nothing to choose, so the account-type arrow
        // is hidden.
        if (filetypelist.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (filetypelist.length > 0) {
            for (int i = 0; i < filetypelist.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(filetypelist[i], 1, ',');
                keyValue.code = STD.getValueInt(filetypelist[i], 2, ',');
                STD.getValueInt(filetypelist[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // This local shadows the field safeType; here it only picks the account type, either the
        // saved one or the code of the first config entry. accountTypes always has key 0, so
        // get(0) cannot be null.
        int safeType = app.spUtils.getInt("account_type_qq", -1);
        if (safeType == -1) {
            safeType = accountTypes.get(0).code;
        }
        if (safeType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = safeType;
        String[] safetypelist = safetype.split("\\|");
        authCodeTypes.clear();
        // filetypelist always has at least one element, so this loop runs over every
        // security-method entry.
        if (filetypelist.length > 0) {
            for (int i = 0; i < safetypelist.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(safetypelist[i], 1, ',');
                keyValue.code = STD.getValueInt(safetypelist[i], 3, ',');
                STD.getValueInt(safetypelist[i], 2, ',');
                authCodeTypes.put(i, keyValue);
            }
        }
        updateAuthCodeView();
    }

    /**
     * Configures the auth field for the current security method and finally stores it in the
     * safeType field. The saved auth_code_qq value wins; otherwise the first option's code is
     * used.
     */
    private void updateAuthCodeView() {
        if (authCodeTypes.size() > 0) {
            int safetype = app.spUtils.getInt("auth_code_qq", -1);
            if (safetype == -1) {
                safetype = authCodeTypes.get(0).code;
            }
            // With one option the view follows option 0. Code 0 shows the numeric captcha with no
            // choice button, and any other code shows a password-style numeric field and a button
            // labelled with that option. safeType still takes the saved value when one exists.
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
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
                    checkButton.setText(authCodeTypes.get(0).label);
                }
            } else {
                // With several options the button shows the label whose code matches safetype; if
                // none matches, the button keeps its previous text.
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == safetype) {
                        checkButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (safetype == 0) {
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
            // safeType is only updated when at least one option exists; otherwise it keeps its
            // previous value.
            safeType = safetype;
        }
    }

    /**
     * Every login attempt goes through here, including retries from the server chooser. Progress
     * stays visible until a reply reaches dispatchMessage or the network object is missing.
     */
    private void connectTrade(List<String> addrList) {
        // Resetting the flag lets showErrorDialog report failures of this new attempt.
        addressDialogShowing = false;
        showProgress("登录中，请稍侯...");
        // Builds the network object from the given addresses. If that leaves app.mTradeqqNet null,
        // nothing can be sent, so the attempt ends with a toast.
        app.initQqTradeNet(addrList);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // All replies are routed to mainHandler and so arrive in dispatchMessage on this fragment.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected object starts its keep-alive, while an already connected one gets
        // startConnection with the fixed tag.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Central handler for trade-network replies. Case 100 carries protocol progress in arg1 and
     * arg2, while cases 102, 106 and 204 report errors. Each error path dismisses the progress and
     * normally issues a fresh captcha for the next attempt.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // arg1 0 starts the actual login. The password and auth field are read again at
                // this point, so edits made while connecting are used.
                if (msg.arg1 == 0) {
                    tradePassword = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(accountName, tradePassword, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation) && app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                        if (app != null) {
                            if (app.mTradeqqNet != null) {
                                app.mTradeqqNet.sendAccountRequest(accountName, tradePassword);
                            }
                        }
                    } else {
                        loginTrade();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginAccount();
                    saveLoginTime();
                    getActivity().finish();
                } else {
                    // arg2 18 with arg1 2 carries a record file of confirmation texts that the
                    // user must accept before the login continues.
                    if (msg.arg2 == 18) {
                        if (msg.arg1 == 2 && msg.obj instanceof MDBFNew) {
                            MDBFNew file = (MDBFNew) msg.obj;
                            showConfirmDialog(file);
                        }
                    }
                }
                break;
            case 102:
                Object obj = msg.obj;
                if (obj instanceof String) {
                    String info = (String) obj;
                    // For broker code 34 only, a reply mentioning an existing machine binding
                    // switches safeType to 1 and retries the login at once, keeping the progress
                    // indicator up.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (info.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginWithRealIp(accountName, tradePassword, accountType);
                            return;
                        }
                    }
                    // A connection failure opens the error dialog with its server chooser and
                    // returns without refreshing the captcha. Other texts show a plain message
                    // unless an error dialog is already visible.
                    dismissProgress();
                    if (info.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        if (errorDialog == null || !errorDialog.isShowing())
                            showMessageDialog((String) msg.obj);
                    }
                }
                // After an error the old captcha is replaced. arg1 36 still continues to
                // loginTrade after the message has been shown.
                refreshAuthCode();
                if (msg.arg1 == 36) {
                    loginTrade();
                }
                break;
            // arg1 1 offers the server chooser through the error dialog; any other value only
            // toasts a String payload.
            case 106:
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            // Connection loss: the error dialog with server choice is shown when the device has
            // network, and only a toast when it does not.
            case 204:
                dismissProgress();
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
     * Shows the account's RiskInfo, if any, with buttons built from MutualInfo. Only a button
     * whose value is "2" proceeds to loginTrade, and any other button just closes the dialog. With
     * empty RiskInfo the login completes directly.
     */
    private void showRiskDialogThenLogin() {
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        String riskInfo = basicInfo.RiskInfo;
        String mutualInfo = basicInfo.MutualInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", mutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                  dialog.dismiss();
                  if ("2".equals(item.value)){
                      loginTrade();
                  }
                }
            });
            dialog.show(getFragmentManager(), "");
        } else {
            loginTrade();
        }
    }

    /**
     * Sends the user's answer to the confirmation together with the account's ZJZH and password.
     * The reply goes to mainHandler; nothing is sent when the network object is null.
     */
    private void sendRiskConfirm(String value) {
        SdxInfo bean = new SdxInfo();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.mutualValue = value;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery4(bean);
            }
        }
    }

    /**
     * Joins the text column of every record, each followed by a newline. Any record adds at least
     * a newline, so the direct path to showRiskDialogThenLogin only runs when the record count is
     * 0; for example two records give at least "\n\n" and the dialog is shown.
     */
    private void showConfirmDialog(MDBFNew file) {
        int count = file.getRecordCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            file.seek(i);
            String riskStr = file.getString(559);
            file.getInt(1820);
            sb.append(riskStr).append("\n");
        }
        String risk = sb.toString();
        if (TextUtils.isEmpty(risk)) {
            showRiskDialogThenLogin();
            return;
        }
        // Accepting sends confirmation value "1" and then moves on to the risk dialog. Cancelling
        // only shows a toast and leaves the user logged out on this screen.
        final MultipleContentDialogFragment dialog = MultipleContentDialogFragment.newInstance("确认书", risk, new IClickCallBack() {
            @Override
            public void onClickOk() {
                sendRiskConfirm("1");
                showRiskDialogThenLogin();
            }

            @Override
            public void onClickCancel() {
                Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Returns true without checking unless safeType is 0 and authCodeMode is 1. Otherwise the
     * input must be non-empty and equal authCode exactly; a mismatch shows a message and issues a
     * new captcha.
     */
    private boolean validateAuthCode() {
        if ((safeType != 0)) {
            return true;
        }
        String userInput = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (userInput.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!authCode.equals(userInput)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Creates a new 4-character code and draws it into the captcha image.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        // In debug builds the captcha field is pre-filled when the image captcha is active. In
        // release builds it is cleared, which also clears any typed command password.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                authCodeEdit.setText(authCode);
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Preselects the entry whose code equals accountType, the last match if several share it, or
     * index 0 when none do. The choice is persisted under account_type_qq, which loadBrokerConfig
     * reads back.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> types) {
        int tempi = 0;
        String[] array = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).code == accountType) {
                tempi = i;
            }
            array[i] = types.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(array, tempi, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                app.spUtils.putInt("account_type_qq", types.get(index).code);
                accountType = types.get(index).code;
                if (types.get(index).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Same choice flow for the security method, persisted under auth_code_qq and read by
     * updateAuthCodeView. Choosing code 0 switches to the image captcha with a new code; any other
     * code shows a cleared, password-style numeric field.
     */
    private void showAuthCodeTypeDialog(SparseArray<KeyValue> types) {
        int tempi = 0;
        String[] array = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).code == safeType) {
                tempi = i;
            }
            array[i] = types.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(array, tempi, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                app.spUtils.putInt("auth_code_qq", types.get(index).code);
                safeType = types.get(index).code;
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
                checkButton.setText(content);
            }
        });
        dialog.show();
    }

    /**
     * Copies the credentials into app.qqAccountInfo.mBasicInfo for later use. A loginType of "1"
     * requires a command-password change first, and the screen then only closes after the arg1 25
     * reply. Otherwise the login is marked complete, saved and the activity finished.
     */
    private void loginTrade() {
        app.qqAccountInfo.mBasicInfo.safeType = safeType;
        app.qqAccountInfo.mBasicInfo.accountType = accountType;
        app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginAccount();
            saveLoginTime();
            getActivity().finish();
        }
    }


    /**
     * Confirming the dialog passes its inflated view to modfiyPwd, which reads the three password
     * fields from it.
     */
    private void showModifyPwdDialog() {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }


    /**
     * Checks the old, new and confirmation fields in that order and stops at the first empty one
     * or on a mismatch, with a toast each time. The new value is stored in commandPassword before
     * sending, so the arg1 25 reply can record it; the request uses the fixed type 4.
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
        commandPassword = newPwd;
        int pwdType = 4;
        sendModifyPwd(pwd, newPwd, pwdType);

    }

    /**
     * Builds the change request from the logged-in account's ZJZH and trade password plus the old
     * and new values. The reply comes to mainHandler, and nothing is sent if the network object is
     * null.
     */
    private void sendModifyPwd(String pwd, String newPwd, int type) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = type;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(bean);
            }
        }
    }


    /**
     * Looks up the public IP asynchronously and then sends the login, falling back to the device's
     * local IP address when the lookup fails, so a login is sent either way.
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
     * Fills the login request with the account, password, device identifiers gathered at
     * permission time, app version, branch code and OS description. The request is then sent
     * through app.mTradeqqNet.
     */
    private void sendTradeLogin(String account, String tradePwd, int type, String ip) {
        L.i(logTag, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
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
        // Only security method 4 sends the auth field text as safePwd; every other method sends an
        // empty string.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.login(bean);
            }
        }
        // The request is serialized to JSON under qqlogin_info even when the network object was
        // null and nothing was sent.
        Gson gson = new Gson();
        app.spUtils.putString("qqlogin_info", gson.toJson(bean));
    }


    /**
     * Applies a broker: it sets the name and icon, collects that broker's trade addresses from the
     * saved addr_list and the bundled brokers.cfg, stores them under addr_trade_qq, and reloads
     * the trade config and option lists. It ends by calling loadBrokerConfig, so callers get
     * refreshed account and security types.
     */
    private void applyBroker(BrokersInfo brokers) {
        brokerNameText.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        String logoName = "appicon_" + brokers.qsdm;
        Resources resources = getResources();
        // getIdentifier returns 0 when no mipmap named appicon_<code> exists, which selects the
        // default login icon.
        int imgId = resources.getIdentifier(logoName, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // A set merges duplicates between the saved and bundled lists; the resulting list order
        // follows the HashSet, not either source.
        Set<String> addressTrade = new HashSet<String>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The number of '|' characters only bounds how many addrN keys are tried. The loop
            // stops at the first key that yields nothing.
            int len = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= len; i++) {
                String addrStr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrStr)) {
                    break;
                }
                // Keeps entries that mention the broker name but skips those that also contain the
                // stock marker, and stores only the text before the first '|'.
                if (addrStr.contains(brokers.qsName)) {
                    if (addrStr.contains("股票"))
                        continue;
                    L.i(logTag, "serveraddr:" + addrStr);
                    addressTrade.add(addrStr.split("\\|")[0]);
                }
            }
        }

        // The bundled brokers.cfg list is read the same way, so addresses are found even when no
        // saved addr_list exists.
        MIniFile brokersCfg = new MIniFile();
        brokersCfg.setData(brokersCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = brokersCfg.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int len = countOccurrences(addrList, "|");
        for (int i = 1; i <= len; i++) {
            String addrStr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrStr)) {
                break;
            }
            if (addrStr.contains(brokers.qsName)) {
                if (addrStr.contains("股票"))
                    continue;
                L.i(logTag, "localaddr:" + addrStr);
                addressTrade.add(addrStr.split("\\|")[0]);
            }
        }
        List<String> addrTradeList = new ArrayList<String>();
        addrTradeList.addAll(addressTrade);
        for (String addr : addrTradeList) {
            L.i(logTag, "Final addr--->" + addr);
        }
        // Saved before filtering, so showAddressChooser can later offer every address for the
        // broker, not just the filtered ones.
        app.spUtils.putArray(addrTradeList, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
        // The config must be reset before tradeCfg is reloaded so that loadBrokerConfig parses the
        // new broker's file.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadBrokerConfig();
    }

    // Counts how often target occurs in text
    private int countOccurrences(String text, String target) {
        // The -2 sentinel makes the first search start at 0, and each later search starts one past
        // the previous match, so overlapping matches count: "aaa" with "aa" finds index 0, then
        // index 1, then -1, giving 2.
        int index = -2;
        int count = 0;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = text.indexOf(target, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Stores the last account for initView, updates the saved-account slots, and posts
     * LoginEvent(1, 3).
     */
    private void saveLoginAccount() {
        app.spUtils.putString("account_qq", accountName);
        updateSavedAccounts();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * Records the login moment as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
     */
    private void saveLoginTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = format.format(new Date());
        L.e("当前时间：" + dateTime);
        app.spUtils.putString("login_time_qq", dateTime + "");
    }

    /**
     * Does nothing while the server chooser is open. Otherwise any visible error dialog is
     * replaced, and OK opens the server chooser. Failures while building or showing the dialog are
     * only logged.
     */
    private void showErrorDialog(String msg) {
        if (addressDialogShowing) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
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
            L.e(logTag + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Lists every saved address for the broker, labelled by its second '|'-separated field. The
     * address equal to the current connection is marked and preselected. Picking one reconnects to
     * that single address.
     */
    private void showAddressChooser() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String currentAddress = app.mConnectAddress.qqAddress;
        // With no saved addresses there is nothing to offer, and the flag stays false.
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        int selected = 0, count = 0;
        final List<String> list = new ArrayList<>();
        for (String addr : addresses) {
            String name = STD.getValue(addr, 2, '|');
            if ((TextUtils.equals(addr, currentAddress))) {
                selected = count;
                name = name + " (当前连接服务器)";
            }
            list.add(name);
            count++;
        }
        // Set before showing so that failures reported while the chooser is open do not stack
        // error dialogs on top of it.
        addressDialogShowing = true;
        SingleChoiceDialog chooseDlg = new SingleChoiceDialog(context);
        chooseDlg.setTitle("选择交易服务器");
        chooseDlg.setData(list, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String addrName, int which) {
                List<String> addressList = new ArrayList<>();
                addressList.add(addresses.get(which));
                L.i("address==选择==>" + addressList.get(0));
                connectTrade(addressList);
                addressDialogShowing = false;
            }
        });
        chooseDlg.show();
    }

    /**
     * Scans slots QQ_Account0 through QQ_Account<COUNTQQ> and clears the first one holding the
     * same account name. saveQqAccount then writes the account into a new slot and the count is
     * persisted. Example: with COUNTQQ 2 and a match in slot 1, slot 1 is cleared and the account
     * goes to slot 3.
     */
    private void updateSavedAccounts() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "QQ_Account" + i) != null && TextUtils.equals(AccountTool.getUser(gson, prefs, "QQ_Account" + i).accName, accountName)) {
                AccountTool.clearUser(prefs, "QQ_Account" + i);
                break;
            }
        }
        saveQqAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveQqAccount() {
        // The count is raised before saving, so with a starting count of 0 the first account lands
        // in QQ_Account1; cleared slots are never reused.
        app.COUNTQQ++;
        Account account = new Account();
        String accountName = this.accountName;
        String accountPassword = tradePassword;
        account.accName = accountName;
        account.accPwd = accountPassword;
        List<AccountInfo.StockHolderInfo> shares = app.qqAccountInfo.gdzhList;
        // Each shareholder account of the logged-in user is copied into the saved account by its
        // gdzh code.
        for (AccountInfo.StockHolderInfo shareBean : shares) {
            String shareCode = shareBean.gdzh;
            Shares shares1 = new Shares();
            shares1.shaName = shareCode;
            account.lst.add(shares1);
        }
        AccountTool.saveUser(account, gson, prefs, "QQ_Account" + app.COUNTQQ);

    }
}
