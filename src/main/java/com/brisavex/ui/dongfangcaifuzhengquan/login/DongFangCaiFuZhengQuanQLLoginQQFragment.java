/*
 * Runs a trading-login screen: it reads broker, account-type and auth-type settings from
 * preferences and ini files, builds the server list, checks the typed account, password and image
 * code, then opens app.mTradeqqNet with mainHandler as its callback. Replies come back through
 * dispatchMessage, which moves the login along, shows errors with a server chooser and, after
 * success, may show a hint, a risk dialog and a three-query questionnaire fetch before
 * proceedLogin saves the account and closes the activity. The fields account, password,
 * commandPassword, safeType, accountType and protocolIndex carry state between these callbacks.
 * initView uses views bound in initData, so initData has to run first.
 */
package com.brisavex.ui.dongfangcaifuzhengquan.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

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
 * One onClick serves every control bound in bindClickListeners, branching on the view id; the
 * broker row alone uses brokerClickListener, and all connection replies are handled in
 * dispatchMessage.
 */
public class DongFangCaiFuZhengQuanQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    
    private static final String TAG = DongFangCaiFuZhengQuanQLLoginQQFragment.class.getSimpleName();
    /**
     * Serializes and reads the numbered Account entries through AccountTool in saveAccount and
     * removeAccountAndSave.
     */
    public Gson gson = new Gson();
    private ImageView authCodeImage, brokerIcon;
    private EditText authCodeEdit, accountEdit, passwordEdit;
    private Button loginButton, checkButton;
    private TextView brokerText, minuteText, accTypeText, clearView;
    /**
     * Trade ini for the current broker; loaded lazily by loadTradeConfig and replaced in
     * applyBroker after app.resetConfigurationFile, so the account and auth lists follow the
     * chosen broker.
     */
    private MIniFile tradeCfg = null;
    /**
     * Image-code switch read in initData from the LoginAuthCode section; it stays -1 until then,
     * and only the value 1 shows the code row and makes validateInput demand a match.
     */
    private int authCodeMode = -1;
    private DialogUtils dialogUtils;
    /**
     * True while the server chooser is open, which makes showErrorDialog skip its dialog;
     * connectTrade clears it on every attempt, including the one started from the chooser.
     */
    private boolean addressDialogShowing;
    private RelativeLayout authCodeLayout;
    private LinearLayout qqLoginLayout;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * expectedCode is the text of the last drawn image code; zjzh is the unmasked stored account;
     * account is the value actually used for login and for saving; commandPassword holds the
     * auth-field text after step 100 or the new password while a change is pending; protocolIndex
     * is the one-character index shared by the questionnaire queries.
     */
    private String expectedCode, zjzh, account, password, commandPassword, protocolIndex;
    private ImageView userIcon;
    public SPUtils spUtils;
    private LoginPopupWindow popupWindow;
    /**
     * Codes taken from the config lists; safeType 0 means the image code is in use and is set to 1
     * when the server reports a machine binding. Both are copied into BasicInfo once login
     * succeeds.
     */
    private int accountType, safeType;
    /**
     * Server list for connectTrade, recomputed in initView and applyBroker from the stored
     * addr_trade_qq array and the saved selection.
     */
    private List<String> addresses;
    /**
     * Keyed by position 0..n-1 in the config string, so get(i) in the dialog loops lines up with
     * the list index the chooser returns in onChoice.
     */
    private SparseArray<KeyValue> accTypes = new SparseArray<>();  // 账户类型
    /**
     * Auth methods from the 安全方式 config entry, keyed the same way; code 0 is the image code.
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Filled by reply 36, given answers by reply 37 and passed to RiskCheckActivity on reply 39;
     * it is cleared only at the start of reply 36.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();
    
    /**
     * Shows the clear button only while the account field has text; clearing the field through
     * tv_clear hides the button again.
     */
    TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    
    /**
     * loadBrokerInfo can already call loadTradeConfig through applyBroker, so the second call here
     * reloads the same ini; both type lists are cleared before refilling, so nothing is
     * duplicated.
     */
    @Override
    public void initView() {
        loadBrokerInfo();  // 券商信息
        loadTradeConfig();
        String str = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(str)) {
            // zjzh keeps the stored account while the field shows the StringUtils.maskSensitive form. At
            // login, the account is rebuilt from the field text and zjzh.
            zjzh = str;
            accountEdit.setText(StringUtils.maskSensitive(zjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // 显示用户上次选择过的登录时间 start
        String s = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(s)) {
            minuteText.setText(s + "分钟");
            app.ProgressTimeQQ = s;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // 显示用户上次选择过的登录时间 end
        if (authCodeMode == 1) {
            // A fresh code is drawn whenever the row is shown, so validateInput has an
            // expectedCode to compare against when the code is enabled.
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // The full stored list stays in preferences for showAddressChooser; only the result of
        // filterByKeyword against select_addr_trade_qq is used for a normal login connection.
        List array = app.spUtils.getArray("addr_trade_qq");
        String server = app.spUtils.getString("select_addr_trade_qq");
        addresses = filterByKeyword(array, server);
        
    }
    
    /**
     * Binds the views and reads the code switch before initView and the click handlers use them; a
     * view missing from the layout would fail at its first use.
     */
    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);// 0-不启用，1-启用
        brokerText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        qqLoginLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearView = (TextView) rootView.findViewById(R.id.tv_clear);
        // This instance is the one handed to AccountTool for the numbered account entries; other
        // keys go through app.spUtils.
        spUtils = SPUtils.getInstance(context);
        // Restores the highest account slot number so saveAccount keeps counting upward across
        // sessions.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(textWatcher);
        bindClickListeners();
    }
    
    /**
     * Attached only in loadBrokerInfo, and only while no broker is set or app.isGpLogin is false.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));  // 跳转到选择券商里面去了
            }
        }
    };
    
    /**
     * The account-type button is bound again in loadBrokerInfo; setting the same listener a second
     * time only replaces it.
     */
    protected void bindClickListeners() {
        loginButton.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }
    
    /**
     * Counts matches of letter in text, moving one character past each hit. Trace for text a|b|c
     * and letter |: a search from 0 finds 1, from 2 finds 3, from 4 finds none, so 2 is returned.
     * The -2 start only makes the first search begin at index 0; an empty text gives 0.
     * applyBroker uses the result as the upper bound for the addr1..addrN keys.
     */
    private int countOccurrences(String text, String letter) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index += 1;
            index = text.indexOf(letter, index);
            if (index != -1) {
                count += 1;
            }
        }
        return count;
    }
    
    /**
     * 切换券商
     */
    public void loadBrokerInfo() {
        MIniFile miniFile = app.getMIniFile();
        // Continues only when login/qsdm is exactly 0; a missing key yields the default -1 and
        // also returns, leaving the broker text and the broker row listener untouched.
        int miniFileCode = miniFile.ReadInt("login", "qsdm", -1);
        if (miniFileCode != 0) {
            return;
        }
        // A non-zero saved code rebuilds BrokersInfo from preferences and reapplies it, which also
        // rebuilds the server list and reloads the trade config.
        int brokersCode = app.spUtils.getInt("brokers_code");
        if (brokersCode != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);// 券商切换
        } else {
            brokerText.setText("请选择券商");  // 这里显示请选择券商
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
        
    }
    
    /**
     * Besides returning the layout, launches AuthCodeActivity with request 1 when the SmsSwitch
     * flag is 1 and no phone is saved; that screen's result is handled in onActivityResult.
     */
    @Override
    public int getLayoutId() {
        MIniFile miniFile = app.getMIniFile();
        int smsType = miniFile.ReadInt("SmsSwitch", "switch", 0);
        if (smsType == 1) {
            String phonenumb = app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phonenumb)) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }
    
    /**
     * Validates the change-password dialog held in v, checking old, new and confirm fields in that
     * order and stopping at the first empty or mismatched one with a toast. Only when all pass is
     * commandPassword set to the new value, which reply 25 later writes into BasicInfo.
     */
    public void modfiyPwd(View v) {
        EditText tv_oldpwd = v.findViewById(R.id.et_pwd);
        EditText tv_newpwd = v.findViewById(R.id.et_newPwd);
        EditText tv_confirmpwd = v.findViewById(R.id.et_confirmPwd);
        String oldpwd = tv_oldpwd.getText().toString().trim();
        int pwdType = 4;  // 交易密码修改
        if (TextUtils.isEmpty(oldpwd)) {
            showToast("请输入原密码");
            return;
        }
        String newpwd = tv_newpwd.getText().toString().trim();
        if (TextUtils.isEmpty(newpwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmpwd = tv_confirmpwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmpwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newpwd, confirmpwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newpwd;
        sendModifyPwd(oldpwd, newpwd, pwdType);
    }
    
    /**
     * Sends the stored ZJZH and PassWord from BasicInfo, which reply 100 with arg1 1 filled in,
     * together with the typed old and new values. The handler is set again so the reply reaches
     * this fragment's dispatchMessage; without a connection nothing is sent and no message is
     * shown.
     */
    private void sendModifyPwd(String oldpwd, String newpwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        bean.zjzh = info.ZJZH;
        bean.tradePwd = info.PassWord;
        bean.pwd = oldpwd;
        bean.newPwd = newpwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);  // 再次设置消息的回掉--
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 0 result (RESULT_CANCELED) of the SMS check (request 1) closes the host activity.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {// 手动登录
            getActivity().finish();
        } else if (resultCode == 577) { // 用户选择了指定的账号登录
            zjzh = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // Checks run in a fixed order: network, empty account, empty password, then
            // validateInput; account is resolved before the password check, so it is already
            // updated when that check fails.
            String input = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(input)) {
                showToast("输入账户不能为空！");
                return;
            }
            account = StringUtils.replaceIfMasked(input, zjzh);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            
            if (!validateInput()) {
                return;
            }
            // Without phone-state permission only the tip is shown and no connection starts here;
            // request 122 in onRequestPermissionsResult then connects whether the permission is
            // granted or not.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false); // 弹出动态权限
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // With permission granted, the device identifiers are refreshed on every login tap
                // before the filtered address list is used.
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(addresses);
            }
        } else if (id == R.id.layout_loginqq_on) {
            // A new popup is built on each tap; its callback saves the picked minutes under
            // ProgressTimeQQ_progress, the key initView reads back, and updates app.ProgressTimeQQ
            // at once.
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(qqLoginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);// 显示在底部
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String wei) {
                        minuteText.setText(wei + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", wei);
                        app.ProgressTimeQQ = wei;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // Opens the account list with request 0; its result goes to onActivityResult, where
            // only result 577 changes the account field.
            startActivityForResult(intent, 0x0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accTypes.size());
            // With zero or one account type there is nothing to choose, so the tap is ignored;
            // loadTradeConfig also hides this button when the config lists one type or fewer.
            if (accTypes.size() <= 1) return;
            
            // 账号类型选择
            showAccTypeDialog(accTypes);
        } else if (id == R.id.bt_check) {
            // 验证方式
            if (authTypes.size() <= 1) return;
            // The auth chooser follows the same rule and opens only for two or more methods.
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            // Emptying the field fires textWatcher, which hides this button; zjzh keeps its value.
            accountEdit.setText("");
        }
    }
    
    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Generates a new code with genAuthCode(4) and shows its drawing as the image background;
        // expectedCode is what validateInput compares the typed text against.
        expectedCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(expectedCode));
        authCodeGenerator.createAuthCode(expectedCode).getBitmap().recycle();
        // Debug builds prefill the field with the code only when the image code is the active
        // method, so a password-style auth field is left alone; release builds always empty the
        // field, whatever the method.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(expectedCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }
    
    /**
     * Returns true without checks unless the image code is both selected (safeType 0) and enabled
     * (authCodeMode 1). Example: with a code shown as 4821 and input 4812 it fails, shows a
     * message and draws a new code, so the next attempt must match the new image.
     */
    private boolean validateInput() {
        if (safeType == 0) {  // 0-验证码  1-硬件指纹
            String authCode = authCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) {  // 是否启用验证码
                if (authCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else if (!expectedCode.equals(authCode)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * 连接交易服务器
     */
    private void connectTrade(List<String> addresses) {
        // A new attempt starts with the chooser flag cleared so later connection errors can show
        // their dialog.
        addressDialogShowing = false;
        showProgress("登录中，请稍侯...");
        // Rebuilds app.mTradeqqNet from the given list; a null result means no usable address, and
        // the progress is removed before returning.
        app.initQqTradeNet(addresses); // 初始化网络连接 for QQ
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // The handler is set before the connection starts so every reply reaches dispatchMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A connection that is down gets startKeepAlive; one already up gets startConnection
        // directly with the fixed version string.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01"); // 服务器地址连接成功
        }
        
    }
    
    /**
     * Handles connection messages by msg.what: 100 carries login progress and later query results,
     * split by arg1, while 102, 106 and 204 report failures. Each failure path ends by drawing a
     * new image code except the connection-failure text and the binding retry in 102, which return
     * early.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:  // 登录步骤1
                if (msg.arg1 == 0) { // 认证成功 开始发送登录
                    // Password and auth text are read again from the fields at this step, so edits
                    // made while connecting are what get sent and later stored.
                    password = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    int accountType = this.accountType;
                    onLoginStep(account, password, accountType);
                } else if (msg.arg1 == 1) {  // 登录成功
                    dismissProgress();
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = this.safeType;  // 认证类型
                    basicInfo.accountType = this.accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPassword;
                    // With qqSdxEnable false the hint and risk dialogs are skipped; otherwise a
                    // non-empty AccountHint is shown first and its button leads on to
                    // checkRiskInfo.
                    if (!(app.qqSdxEnable)) {
                        proceedLogin();
                    } else { // 是否显示券商提示信息
                        String accounthit = basicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accounthit)) {  // 是否显示券商提示
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accounthit);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem which) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    }
                } else if (msg.arg1 == 25) {
                    // 修改密码成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // Reply 25 answers the change sent from modfiyPwd: the new password kept in
                    // commandPassword replaces CommandPassWord, then the same saving and closing
                    // as proceedLogin follows, without its loginType check.
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginInfo();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 36) { // 36
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew db = (MDBFNew) msg.obj;
                    this.riskCheckList.clear();
                    // Reply 36 rebuilds the question list: each record gives questNo and title,
                    // and orderNum counts from 1. Example: three records produce titles starting
                    // 1、, 2、 and 3、. The 37 query with the same protocolIndex follows.
                    final int count = db.getRecordCount();
                    for (int i = 0; i < count; ++i) {
                        db.seek(i);
                        int questNo = db.getInt(682);
                        String title = db.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        this.riskCheckList.add(data);
                    }
                    this.sendProtocolDetail(this.protocolIndex);
                } else if (msg.arg1 == 37) {// 37
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew db = (MDBFNew) msg.obj;
                    int count = db.getRecordCount();
                    for (int i = 0; i < count; ++i) {
                        db.seek(i);
                        String answer = db.getString(687);
                        // Each answer is appended to the question with the same questNo; answers
                        // with no matching question are dropped. The 39 query follows.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(db.getInt(682), this.riskCheckList);
                        if (data != null) {
                            data.chooseItem.add(answer);
                        }
                    }
                    this.sendProtocolAnswer(this.protocolIndex);
                } else if (msg.arg1 == 39) { // 39
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew db = (MDBFNew) msg.obj;
                    // Reply 39 supplies the paper title; any exception while building or starting
                    // the intent is only logged, leaving the user on this screen.
                    String title = db.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", this.protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) this.riskCheckList);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:  // 登录步骤2
                
                Object obj = msg.obj;
                if (obj instanceof String) {
                    String strMsg = (String) obj;
                    // Under qsdm 34 in the ini, the binding message switches safeType to 1 and
                    // retries onLoginStep with the same account; the progress stays up and no new
                    // image code is drawn.
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    if (qsdm == 34) {
                        if (strMsg.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;// 0-验证码 1-硬件指纹
                            int accountType = this.accountType;
                            onLoginStep(account, password, accountType);
                            return;
                        }
                    }
                    // Other text hides the progress before any dialog is shown.
                    dismissProgress();
                    // A connection failure offers the server chooser and keeps the current auth
                    // code. Other text messages are shown and fall through to a fresh code.
                    if (strMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // A plain message is not shown while a DialogUtils dialog, such as the
                    // server-failure one, is already up.
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showMessageDialog(strMsg);
                    }
                }
                refreshAuthCode();
                break;
            
            case 106:  // 登录步骤3
                dismissProgress();
                // arg1 1 gets the server-failure dialog with the chooser; any other string payload
                // becomes a toast, and other payloads show nothing.
                if (msg.arg1 == 1) {//链接服务器失败
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            
            case 204:
                dismissProgress();
                // A network check picks the text: with a network the failure dialog offers another
                // server, without one only a toast appears.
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
     * Called at step 100 with arg1 0 and on the binding retry, with the resolved account, the
     * field password and accountType.
     */
    public void onLoginStep(String account, String password, int accountType) {
    }
    
    /**
     * 显示连接服务器失败提示
     */
    private void showErrorDialog(String msg) {
        // Skipped while the server chooser is open. Any visible dialog is closed and replaced, so
        // at most one of these exists; OK opens the chooser and cancel only closes. Errors while
        // showing are logged, not thrown.
        if (addressDialogShowing) {
            return;
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, "提示", msg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // 修改连接地址
                    showAddressChooser();
                    dialogUtils.dismiss();
                }
                
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }
    
    /**
     * Lists every stored address, not only the filtered ones, showing the part STD.getValue
     * returns for index 2 of each '|'-split entry. The entry equal to
     * app.mConnectAddress.qqAddress is marked and preselected; with three entries and the current
     * one second, select is 1. Picking an entry reconnects using only that raw entry. An empty or
     * missing list shows nothing and leaves the flag false.
     */
    private void showAddressChooser() {
        List srcList = app.spUtils.getArray("addr_trade_qq");
        String from = app.mConnectAddress.qqAddress;
        if (srcList == null || srcList.size() < 1) {
            return;
        }
        List<String> list = new ArrayList<>();
        int select = 0;
        int index = 0;
        for (Object item : srcList) {
            String address = STD.getValue((String) item, 2, '|');
            if (TextUtils.equals((String) item, from)) {
                address = address + " (当前连接服务器)";
                select = index;
            }
            list.add(address);
            ++index;
        }
        addressDialogShowing = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(list, select, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String choice, int check) {
                List<String> list = new ArrayList<String>();
                list.add((String) srcList.get(check));
                L.i("address==选择==>" + list.get(0));
                connectTrade(list);
                addressDialogShowing = false;
            }
        });
        singleChoiceDialog.show();
    }
    
    /**
     * 相关协议的查询
     */
    private void sendProtocolQuery(String data) {
        // Starts the questionnaire chain: query 36 here, reply 36 calls sendProtocolDetail (37),
        // reply 37 calls sendProtocolAnswer (39), reply 39 opens RiskCheckActivity. Each query
        // sends ZJZH, PassWord and protocolIndex and re-attaches mainHandler; with no connection
        // the chain stops without a message.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        sdxInfo.zjzh = info.ZJZH;
        sdxInfo.tradePwd = info.PassWord;
        sdxInfo.ProtocalIndex = data;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);  // 相关协议的查询
        }
    }
    
    /**
     * 相关内容的详细
     */
    private void sendProtocolDetail(String data) {
        // Second link of the chain: sent from reply 36 and answered by reply 37.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        sdxInfo.zjzh = info.ZJZH;
        sdxInfo.tradePwd = info.PassWord;
        sdxInfo.ProtocalIndex = data;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);  // 相关内容的详细
        }
    }
    
    /**
     * 相关内容的详细
     */
    private void sendProtocolAnswer(String data) {
        // Third link: sends query 39 from reply 37; its reply 39 opens RiskCheckActivity.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        sdxInfo.zjzh = info.ZJZH;
        sdxInfo.tradePwd = info.PassWord;
        sdxInfo.ProtocalIndex = data;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);  // 相关内容的详细
        }
    }
    
    /**
     * Records the chosen button value on the server through query 4; checkRiskInfo calls it only
     * when ForceRiskBJ is 2 and MutualBJ is 1.
     */
    private void sendMutualValue(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        sdxInfo.zjzh = info.ZJZH;
        sdxInfo.tradePwd = info.PassWord;
        sdxInfo.mutualValue = value;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);  // 相互提醒,记录服务器提示信息
        }
    }
    
    /**
     * 手数协议
     */
    private void checkRiskInfo() {
        // With empty RiskInfo login proceeds at once; otherwise the dialog's buttons come from
        // MutualInfo and each carries a value that selects one of the outcomes below.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo; // 风险提示
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ; // 强制风险协议版本
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem which) {
                    dialog.dismiss();
                    // ForceRiskBJ empty or 0: value 0 keeps the user here and any other value
                    // proceeds. Execution then continues, but the later branches act only for
                    // ForceRiskBJ 1 or 2.
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                        if ("0".equals(which.value)) {
                            return;
                        } else {
                            proceedLogin();  // 不强制显示,回调显示记录一次防止弹多次
                        }
                    }
                    // ForceRiskBJ 1: value 0 stays, 1 or 2 proceeds, 3 or 4 opens QQBIniURL
                    // instead of logging in.
                    if ("1".equals(forceRiskBJ)) {  // 开启强制显示
                        if ("0".equals(which.value)) {
                            return;
                        } else if ("1".equals(which.value) || "2".equals(which.value)) {
                            proceedLogin();
                        } else if ("3".equals(which.value) || "4".equals(which.value)) {
                            
                            String addr = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(addr)) {
                                if (!addr.toLowerCase().startsWith("http") && !addr.toLowerCase().startsWith("https")) {  // 协议类型
                                    // A non-web address carries the protocol index as the first
                                    // character of its second comma-separated field. Example:
                                    // x,5a,y gives 5, which starts the 36/37/39 queries. Web
                                    // addresses open through ACTION_VIEW.
                                    protocolIndex = addr.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolQuery(protocolIndex);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(addr);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                            return;
                        }
                    }
                    String mutualBJ = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ 2: the value is also sent with sendMutualValue when MutualBJ is
                    // 1; value 0 stays, 1 or 2 proceeds, 3 or 4 opens QQBIniURL as above, and
                    // other values do nothing.
                    if ("2".equals(forceRiskBJ)) {  // 每次弹出
                        if ("0".equals(which.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(which.value);
                            }
                        } else if ("1".equals(which.value) || "2".equals(which.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(which.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(which.value) || "4".equals(which.value)) {
                            String addr = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(addr)) {
                                if (!addr.toLowerCase().startsWith("http") && !addr.toLowerCase().startsWith("https")) {
                                    protocolIndex = addr.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolQuery(protocolIndex);   // 手数协议
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(addr);
                                    intent.setData(content_url);
                                    startActivity(intent);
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
     * 执行登陆
     */
    private void proceedLogin() {
        // A loginType of 1 requires a new auth password first; login then completes only after
        // reply 25.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {  // 初始默认密码
            showModifyPwdDialog();
            return;
        }
        app.isTradeLogin = true;
        saveLoginInfo();
        saveLoginTime();
        getActivity().finish();
    }
    
    /**
     * The inflated view v is passed to modfiyPwd, which reads its three fields when the dialog
     * reports a choice.
     */
    private void showModifyPwdDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(v, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                modfiyPwd(v);
            }
        });
        dialog.show();
    }
    
    /**
     * 加载配置文件
     */
    private void loadTradeConfig() {
        // tradeCfg is fetched once here; applyBroker replaces it before calling this method again.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String account = tradeCfg.ReadString("login", "账号类型", "");
        String authCode = tradeCfg.ReadString("login", "安全方式", "");
        // 0-验证码
        // 1-指纹
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + account + "");
        L.i(TAG, "安全方式:" + authCode + "");
        
        // 账号类型选择
        String[] accArr = account.split("\\|");  // 2,客户号,0200,1
        // One entry or none hides the type button.
        if (accArr.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accTypes.clear();
        if (accArr.length > 0) {
            for (int i = 0; i < accArr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accArr[i], 1, ',');
                keyValue.code = STD.getValueInt(accArr[i], 2, ',');
                int isTradeOpen = STD.getValueInt(accArr[i], 3, ',');  // 0,1
                accTypes.put(i, keyValue);
            }
        }
        // 设置当前选择的账号类型
        int accType = app.spUtils.getInt("account_type_qq", -1);
        // A saved choice under account_type_qq wins; with none the first entry's code is the
        // default. Code 7 labels the field as 客户号, any other code as 资金账号.
        if (accType == -1) {
            accType = accTypes.get(0).code;
        }
        if (accType == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金账号)");
        }
        accountType = accType;
        // 安全认证
        String[] codeArr = authCode.split("\\|");  // 安全方式
        authTypes.clear();
        if (accArr.length > 0) {
            for (int i = 0; i < codeArr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(codeArr[i], 1, ',');
                keyValue.code = STD.getValueInt(codeArr[i], 3, ',');  // 0 或者1
                int isTradeOpen = STD.getValueInt(codeArr[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // updateAuthCodeView then sets safeType and the auth field from this list.
        updateAuthCodeView();
    }
    
    /**
     * Preselects the entry whose code equals safeType (the last match if several match, position 0
     * if none). The pick is saved to auth_code_qq so updateAuthCodeView restores it next time.
     * Code 0 shows the image and draws a new code; other codes hide it and turn the field into an
     * emptied masked number input.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] labels = new String[items.size()];
        int defaultSelect = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                defaultSelect = i;
            }
            labels[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(labels, defaultSelect, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                app.spUtils.putInt("auth_code_qq", items.get(which).code);
                safeType = items.get(which).code;
                if (items.get(which).code == 0) {  // 如果是验证码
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
                checkButton.setText(text);
            }
        });
        dialog.show();
    }
    
    /**
     * Preselects the entry matching accountType; the pick is saved to account_type_qq for
     * loadTradeConfig and applies the same 客户号/资金账号 label rule used there.
     */
    private void showAccTypeDialog(final SparseArray<KeyValue> items) {
        String[] labels = new String[items.size()];
        int defaultSelect = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {// 该界面用户选择的账户类型
                defaultSelect = i;
            }
            labels[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(labels, defaultSelect, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                // 账号类型选择
                app.spUtils.putInt("account_type_qq", items.get(which).code);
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
     * Shows the broker, then rebuilds the server list from two sources: the addr_list preference
     * and the addr_list/add entry of the bundled brokers.cfg asset.
     */
    private void applyBroker(BrokersInfo brokers) {
        brokerText.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        // The icon is looked up as mipmap appicon_ followed by qsdm; qsdm 12 looks for appicon_12,
        // and getIdentifier returning 0 falls back to login_icon.
        String sImg = "appicon_" + brokers.qsdm;
        Resources resources = getResources();
        String packageName = context.getPackageName();
        int imgId = resources.getIdentifier(sImg, "mipmap", packageName);
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // A set merges both sources, so an address found in both appears once; its iteration
        // order, not the source order, decides the saved list order.
        HashSet set = new HashSet<String>();
        // 添加服务器列表
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            
            // The count of '|' characters caps how many keys addr1, addr2, ... are tried, and the
            // first empty entry stops the loop. An entry is kept if it contains qsName and not 股票,
            // and only the text before its first '|' is stored.
            final int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; ++i) {  //获取券商地址列表
                String address = STD.getPara(serverAddrList, "addr" + i, '=', ','); // 地址列表
                if (!TextUtils.isEmpty(address)) {
                    if (address.contains(brokers.qsName) && !address.contains("股票")) {
                        L.i(TAG, "serveraddr:" + address);
                        String sss = address.split("\\|")[0];
                        set.add(sss);
                    }
                } else {
                    break;
                }
            }
        }
        // 添加本地配置的服务器地址
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        
        final int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; ++i) {  // 去配置文件里面获取地址列表--
            String address = STD.getPara(addrList, "addr" + i, '=', ',');
            if (!TextUtils.isEmpty(address)) {
                if (address.contains(brokers.qsName) && !address.contains("股票")) {
                    L.i(TAG, "localaddr:" + address);
                    String sss = address.split("\\|")[0];
                    set.add(sss);
                }
            } else {
                break;
            }
            
        }
        List<String> dataList = new ArrayList<>();
        dataList.addAll(set);
        for (String i : dataList) {
            
            L.i(TAG, "Final addr--->" + i);
        }
        
        // The merged list replaces addr_trade_qq, then addresses is recomputed from it and the
        // saved selection, as initView does.
        app.spUtils.putArray(dataList, "addr_trade_qq");
        addresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        
        // After the configuration reset, the broker's trade ini is fetched again and
        // loadTradeConfig rebuilds the type lists from it.
        tradeCfg = app.getTradeCfg();
        //  修改完券商代码后,创建默认的登录界面
        loadTradeConfig();
    }
    
    /**
     * Increments COUNTQQ first, then stores the account name and every gdzh from gdzhList under
     * QQ_Account plus the new count. Example: COUNTQQ 2 becomes 3 and the entry goes to
     * QQ_Account3.
     */
    private void saveAccount() {
        app.COUNTQQ = app.COUNTQQ + 1;
        Account account = new Account();
        String accountName = this.account;
        account.accName = accountName;
        List<AccountInfo.StockHolderInfo> accounts = app.qqAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo item : accounts) {
            String gdzh = item.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }
    
    /**
     * Saves the resolved account under account_qq, which initView shows masked next time, then the
     * numbered entry, then posts LoginEvent(1, 3).
     */
    private void saveLoginInfo() {
        app.spUtils.putString("account_qq", account);// 单账号不重复就保存账号
        
        removeAccountAndSave();  // 保存账号信息--
        EventBus.getDefault().post(new LoginEvent(1, 3));// 刷新底部菜单
        
    }
    
    /**
     * Scans slots 0..COUNTQQ and clears the first whose accName equals account, then saves a new
     * slot and persists the counter. Example: COUNTQQ 3 with the account in slot 2 clears slot 2,
     * writes slot 4 and stores 4 in QQACCOUNTVELUE. Cleared slots are not reused, so the counter
     * only grows.
     */
    private void removeAccountAndSave() {  // 先移除账号,重新保存
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (null != AccountTool.getUser(gson, spUtils, "QQ_Account" + i)) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccount();// 单账号不重复就保存账号
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }
    
    /**
     * Does nothing when no auth types are configured, leaving safeType as it was. The saved
     * auth_code_qq wins, else the first entry's code. With one type the chooser is hidden for the
     * image code and shown with its label otherwise; with several it stays visible showing the
     * saved code's label. safeType takes the resolved code last.
     */
    private void updateAuthCodeView() {
        if (authTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_qq", -1);
            if (authCode == -1) {
                authCode = authTypes.get(0).code;
            }
            if (authTypes.size() == 1) { // 0-验证码| 1-固定硬件| 5-指纹
                if (authTypes.get(0).code == 0) {  // 验证码--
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
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCode) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCode == 0) {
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
            safeType = authCode;
        }
    }
    
    /**
     * 保存当前登陆时间
     */
    private void saveLoginTime() {
        // 获取当前时间并格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats the current time in the default locale and time zone with the pattern above and
        // stores it as login_time_qq.
        String date = sdf.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", date + "");
    }
    
    /**
     * Request 122 connects whether or not permission was granted; on denial, fixed placeholder
     * strings and empty values take the place of the identifiers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(addresses);   // 连接交易服务器
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addresses);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Delivered on the main thread; a null broker is ignored. The code and name are saved after
     * applyBroker so loadBrokerInfo can restore this broker later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo info = event.getBrokers();
        if (info == null) return;
        applyBroker(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }
    
    /**
     * One option from the config: label is the text shown in the choosers, and code is what gets
     * saved and compared with accountType or safeType.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }
}
