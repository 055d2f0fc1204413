/*
 * Runs a trading login screen. It restores the chosen broker and that broker's server addresses,
 * and builds the account-type and security-method choices from the trade configuration. It then
 * checks the form and logs in over app.mTradeqqNet. A login click, or the permission result, calls
 * startLogin, which connects and sends replies to dispatchMessage through mainHandler. Message 100
 * with arg1 0 sends the login request after an IP lookup; arg1 1 may pass through hint, risk and
 * letter dialogs before loginTrade either asks for a new command password or saves the account and
 * closes the activity. Fields such as safeType, accountType, account and password are shared by
 * the form handlers, dialogs and network callbacks, so each step reads what the previous one left
 * there.
 */
package com.brisavex.ui.lianxun.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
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
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleButtonDialogFragment;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LianXunQLLoginQQFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LianXunQLLoginQQFragment.class.getSimpleName();
    private TextView brokersNameText, clearText, accountTypeText, minuteText;
    private ImageView brokersIcon,userImage,authCodeImage;
    private Button loginButton,checkButton;
    private EditText accountEdit, pwdEdit, authCodeEdit;
    private LinearLayout loginLayout;
    private RelativeLayout authCodeLayout;
    /**
     * account holds the unmasked account that is sent; zjAccount keeps the real value behind the
     * masked text in accountEdit; commandPwd is the command password typed, or the new one chosen;
     * authCode is the captcha text last drawn; protocolIndex is read from the risk URL.
     */
    private String account, password, zjAccount, commandPwd, authCode,protocolIndex ;
    /**
     * Only authCodeMode gets the explicit -1; accountType and safeType start at 0. For safeType, 0
     * is the image-captcha case until updateAuthCodeView or a dialog choice changes it.
     */
    private int accountType,safeType,authCodeMode = -1;
    public SPUtils sp;
    public Gson gson = new Gson();
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Filled lazily in loadTradeConfig and replaced in applyBroker after
     * app.resetConfigurationFile, so it always reflects the current broker's config.
     */
    private MIniFile tradeCfg = null;
    /**
     * Both arrays are keyed by position 0..n-1, which lets the loops and dialogs use get(i) as a
     * list index and map a dialog's "which" straight back to an entry.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();

    private DialogUtils errorDialog;
    /**
     * True while the server-choice dialog is open. showErrorDialog returns early while it is set,
     * so a connection error from a login started by that dialog does not stack another dialog on
     * top.
     */
    private boolean addressDialogShown;
    /**
     * The address list handed to startLogin for a normal login. It is recomputed whenever
     * applyBroker rewrites "addr_trade_qq".
     */
    private java.util.List<String> tradeAddresses;

    private LoginPopupWindow loginPopup;

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this starts AuthCodeActivity with request code 2 when the
        // SMS switch is on and no phone is stored. onActivityResult closes the activity if that
        // request comes back cancelled.
        if (app.getMIniFile().ReadInt("SmsSwitch","switch",0) == 1
                && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 2);
        }
        return R.layout.ql_activity_login_qq;
    }

    public void initBase(){
        // Broker restore and broker selection happen only when the login config's qsdm value is
        // exactly 0; any other value, or a missing one (default -1), skips the rest of this
        // method.
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A stored broker code of 0 is treated as no saved broker. A non-zero code rebuilds
        // app.mBrokersInfo, and applyBroker then reloads its icon, addresses and trade config.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else brokersNameText.setText("请选择券商");

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row opens the broker picker only when no broker is set yet or app.isGpLogin
        // is false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {//如果之前是股票登录状态，券商这里不可以选择
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    @Override
    public void initView() {
        // initBase runs first because applyBroker may reset the trade config that loadTradeConfig
        // reads next. Both touch views assigned in initData, so they depend on that having run
        // already.
        initBase();
        loadTradeConfig();

        String lastAccount = app.spUtils.getString("account_qq");
        // The stored account is shown masked, and zjAccount keeps the real value for the login
        // click to restore.
        if (!TextUtils.isEmpty(lastAccount)) {
            zjAccount = lastAccount;
            accountEdit.setText(StringUtils.maskSensitive(lastAccount));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

        String lastMinute = app.spUtils.getString("ProgressTimeQQ_progress");
        // The saved popup value wins over the app default and is also copied back into
        // app.ProgressTimeQQ, so both stay in step.
        if (!TextUtils.isEmpty(lastMinute)) {
            minuteText.setText(lastMinute+"分钟");
            app.ProgressTimeQQ=lastMinute;
        }  else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        // authCodeMode comes from initData; only the value 1 shows the captcha row and draws a
        // first code.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Picks the addresses saved for this screen, filtered by the previously selected address
        // key, as the default login target.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

    }

    @Override
    public void initData() {

        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);//隐藏顶部标题

        // The LoginAuthCode switch, default 0. checkAuthCode enforces the typed captcha only when
        // this is 1.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);

        brokersNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokersIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText =  (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginLayout= (LinearLayout) rootView.findViewById( R.id.layout_loginqq_on);
        minuteText= (TextView) rootView.findViewById( R.id.tv_loginqq_minute);
        userImage= (ImageView) rootView.findViewById( R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout= (RelativeLayout) rootView.findViewById( R.id.rl_login_authcode);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear);

        sp = SPUtils.getInstance(context);
        // app.COUNTQQ is the highest history slot index used so far; clearDuplicateAccount and
        // saveAccount scan and extend the slots from it.
        app.COUNTQQ = app.spUtils.getInt(
                "QQACCOUNTVELUE");
        checkButton= (Button) rootView.findViewById(R.id.bt_check);

        // Shows or hides the clear button as the account text changes.
        accountEdit.addTextChangedListener(clearWatcher);

        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        bindListeners();

        // The privacy checkbox is set up only on builds that support it; the login click still
        // calls checkPrivacyChecked for the same id.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    protected void bindListeners() {
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        userImage.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);

        // The password field reacts to touch through keyBoardDialog instead of the normal
        // soft-keyboard path.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));

    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            // What 100 is a progress signal from the trade connection. arg1 0 means the link is
            // ready to send the login, 1 means login succeeded, and 25 means the command password
            // change succeeded.
            case 100:
                if (msg.arg1 == 0) {
                    // Password and command password are read again here because the user may edit
                    // them between the click and the connection being ready.
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    //登录成功后续保存信息以及隐藏弹窗
                    dismissProgress();
                    //保存账户类型和资金账号
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    // The values used for this login are copied into the shared account info;
                    // later steps such as showLetterConfirm and sendModifyPwd read PassWord back
                    // from there.
                    basicInfo.safeType = this.safeType;
                    basicInfo.accountType = this.accountType;
                    basicInfo.PassWord = this.password;
                    basicInfo.CommandPassWord = this.commandPwd;
                    //判断是否开启风险揭示
                    if (app.qqSdxEnable) {
                          /*当AccountHint现在有值，在风险揭示和信息栏之间需要增加一个弹窗，
                           弹窗文本根据AccountHint决定*/
                        String accountHint = basicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else
                            showRiskInfoDialog();

                    } else {
                        loginTrade();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // Only after the server confirms the change is the new command password, set
                    // earlier in modfiyPwd, stored and the login completed. This path skips the
                    // sticky LoginEvent that loginTrade posts.
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = this.commandPwd;
                    app.isTradeLogin = true;
                    saveQqAccount();
                    saveLoginTime();
                    getActivity().finish();
                }
                break;
            // What 102 carries an error text in msg.obj. Non-string objects skip the dialogs but
            // still refresh the captcha.
            case 102:
                Object obj = msg.obj;
                if (obj instanceof String) {
                    // For broker 34, a machine-binding message makes the code switch safeType to 1
                    // and send the login again at once. The progress dialog stays up and the
                    // captcha is not refreshed on this path.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && ((String) obj).contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection-failure text gets the error dialog that offers a server choice
                    // instead of the plain message dialog.
                    if (((String) obj).contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // A plain message is shown only when no error dialog is open, so the two do
                    // not overlap.
                    if( errorDialog==null||!errorDialog.isShowing() )
                    showMessageDialog((String) msg.obj);

                }
                refreshAuthCode();
                break;
            case 204:
                dismissProgress();
                // A connected network points to the server, so the server-choice dialog is
                // offered; otherwise only a short network toast appears.
                if(NetUtils.isNetWorkConnected(context))
                showErrorDialog("连接交易服务器失败!");
                else
                Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                refreshAuthCode();
                break;
            case 106:
                dismissProgress();
                // What 106 shows the server text as a toast unless arg1 is 1, which is treated as
                // a connection failure with the server-choice dialog.
                if (msg.arg1 != 1) {
                    Object object = msg.obj;
                    if (object instanceof String) {
                        showToast((String) object);
                    }
                } else {
                    //连接交易服务器失败!
                    showErrorDialog("连接交易服务器失败!");

                }
                refreshAuthCode();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 122 handles the phone-state permission. Login starts either way: granted reads
            // the device identifiers, denied sends fixed placeholder IMEI and IMSI and empty ICCID
            // and line number.
            case 122://获取读写手机状态权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    startLogin(tradeAddresses);
                } else{
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    startLogin(tradeAddresses);
                }
                break;
        }
    }

    private void loadTradeConfig() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        // Both entries are '|'-separated lists whose items are comma-separated fields read by
        // STD.getValue. For an account type value like "A,1,x|B,7,y" there are two entries, labels
        // A and B with codes 1 and 7, and the picker arrow stays visible.
        String value = tradeCfg.ReadString("login", "账号类型", "");
        String fieldName = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion=tradeCfg.ReadString("base","ver","");
        L.i(TAG, "账号类型:" + value);
        L.i(TAG, "安全方式:" + fieldName);
        String[] split = value.split("\\|");
        // With one entry or none there is nothing to choose, so the account-type picker arrow is
        // hidden.
        if (split.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        int i, length;
        int length2 = split.length;
        accountTypes.clear();
        if (length2 > 0) {
            for (i = 0; i < split.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(split[i], 1, ',');
                keyValue.code = STD.getValueInt(split[i], 2, ',');
                // The third field is read but its result is not kept.
                STD.getValueInt(split[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // A saved choice under "account_type_qq" wins; with none saved, the first configured code
        // is used.
        i = app.spUtils.getInt("account_type_qq", -1);
        if (i == -1) {
            i = accountTypes.get(0).code;
        }
        // Code 7 gets the customer-number caption; every other code gets the fund-account caption.
        // showAccountTypeDialog applies the same rule after a choice.
        if(i == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType =  i;
        String[] split2 = fieldName.split("\\|");
        authTypes.clear();
        if (split.length > 0) {
            for (length = 0; length < split2.length; length++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(split2[length], 1, ',');
                // Security methods keep their code in field 3, not field 2 as the account types
                // do. Field 2 is read and dropped.
                keyValue.code = STD.getValueInt(split2[length], 3, ',');
                STD.getValueInt(split2[length], 2, ',');
                authTypes.put(length, keyValue);
            }
        }
        // Applies the parsed security methods to the view and sets safeType from them.
        updateAuthCodeView();
    }

    private void updateAuthCodeView() {
        // With no security methods configured, safeType and the captcha row keep their current
        // state.
        if (authTypes.size() > 0) {
            int i = app.spUtils.getInt("auth_code_qq", -1);
            if (i == -1) {
                i = authTypes.get(0).code;
            }
            // A single method has no choice. Code 0 shows the image captcha and hides the switch
            // button; any other code shows a password-style numeric field, labels the button with
            // that method, and clears the field.
            if (authTypes.size() == 1) {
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
            } else {
                // With several methods, the button is labelled with the entry whose code matches
                // the current choice. If none matches, the label stays unchanged.
                for (int i2 = 0; i2 < authTypes.size(); i2++) {
                    if (authTypes.get(i2).code == i) {
                        checkButton.setText(authTypes.get(i2).label);
                        break;
                    }
                }
                if (i == 0) {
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
            // safeType is the code sent as the security method in sendTradeLogin and checked in
            // checkAuthCode; 4 also sends the typed field as safePwd.
            safeType=i;
        }
    }
    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Draws a fresh four-character code and sets it as the image. authCode keeps the text that
        // checkAuthCode compares against.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        BitmapDrawable createAuthCode = authCodeGenerator.createAuthCode(authCode);
        createAuthCode.getBitmap().recycle();
        //如果是debug版本则在点击获取验证码时同时给验证码编辑框附上测试值
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                authCodeEdit.setText(authCode);
        } else {
            authCodeEdit.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 is the SMS check started in getLayoutId; cancelling it closes the activity.
        // Result 577 comes back from the account history screen with an account that is then shown
        // masked.
        if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED) {//退出当前界面
            getActivity().finish();
        } else if (resultCode == 577) {
            zjAccount=data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

        // Request 1 is RiskCheckActivity from the risk dialog; result 273 shows a one-button
        // confirmation.
        if (requestCode == 1 && resultCode == 273) {//风险揭示报告书
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        SingleButtonDialogFragment.newInstance(getString(R.string.txt_tip),
                getString(R.string.lianxun_txt_test_confirm), new SingleButtonDialogFragment.ISingleButtonCallBack() {
                    @Override
                    public void onConfirm(SingleButtonDialogFragment dialog) {
                        dialog.dismiss();
                    }
                }).show(getFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade:
                //登录交易
                addressDialogShown = false;
                String s = accountEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // If the field still shows the masked text, the stored zjAccount is used;
                // otherwise the typed text is the account.
                account = StringUtils.replaceIfMasked(s, zjAccount);
                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                // Checks run in this order: network, account, password, captcha, privacy
                // agreement. Each failure stops the click before any connection starts.
                if(!checkAuthCode()) return;

                if (!checkPrivacyChecked(R.id.cb_agree)) {
                    return;
                }

                // Without READ_PHONE_STATE only the permission tip is shown here; the login then
                // continues from onRequestPermissionsResult under code 122.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    startLogin(tradeAddresses);
                }
                break;
            case R.id.layout_loginqq_on:
                // A new popup is created on each click, so the isShowing check always sees a fresh
                // window and the popup is always shown.
                loginPopup = new LoginPopupWindow(getActivity(), 0);
                loginPopup.setAnimationStyle(R.style.PopupAnimation);
                if (loginPopup.isShowing()) {
                    loginPopup.dismiss();
                } else {
                    loginPopup.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                            , 0, 10);
                    loginPopup.isShowing();
                    loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String text) {
                            minuteText.setText(text+"分钟");
                            //保存配置
                            app.spUtils.putString("ProgressTimeQQ_progress", text);
                            app.ProgressTimeQQ=text;
                        }
                    });
                }
                break;
            case R.id.iv_user:
                //跳转到历史账号
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 13);
                // Returns through onActivityResult with result 577 and the chosen account.
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                /**选择账户类型*/
                L.i(TAG, "点击选择账号类型" + accountTypes.size());
                // The pickers open only when there are at least two entries to choose from.
                if (accountTypes.size() <= 1) return;
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check:
                if (authTypes.size() <= 1) return;
                showAuthTypeDialog(authTypes);
                break;
            case R.id.tv_clear://清除
                accountEdit.setText("");
                break;
        }
    }

    /**
     * 券商选择
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Called on the main thread when a broker is picked. A null broker is ignored; otherwise
        // the broker is applied and saved so initBase can restore it next time.
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        applyBroker(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }
    /**
     * 账户输入框有内容时显示清除按钮
     */
    TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0)
                clearText.setVisibility(View.VISIBLE);
            else
                clearText.setVisibility(View.GONE);
        }
    };
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    Intent intent = new Intent(context, QLSelectBrokersActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 风险揭示dialog对话框
     */
    private void showRiskInfoDialog() {
        // An empty RiskInfo skips the risk dialog and completes the login at once. The dialog's
        // button field is MutualInfo, and the value of the pressed button picks what happens next.
        final String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            String mutualInfo = app.qqAccountInfo.mBasicInfo.MutualInfo;
            bundle.putString("dialog_title", app.qqAccountInfo.mBasicInfo.HaveCheckBox);
            bundle.putString("dialog_button", mutualInfo);
            L.d(TAG, "mutualInfoClick: mutualInfo = "+mutualInfo);

            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    refreshAuthCode();
                    dialog.dismiss();
                    // Values 1 and 2 continue the login; 3 and 4 open the risk document; 5 shows
                    // the letter confirmation. Any other value only closes the dialog.
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        loginTrade();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String qqBIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqBIniUrl)) {
                            // The "http" check also covers "https" links, which open in an
                            // external viewer. Any other value is treated as a protocol reference
                            // for RiskCheckActivity.
                            if (qqBIniUrl.toLowerCase().startsWith("http") || qqBIniUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);//为Intent设置动作
                                intent.setData(Uri.parse(qqBIniUrl));//为Intent设置数据
                                startActivity(intent);//将Intent传递给Activity
                            } else {
                                try {
                                    // Takes the first character after the first comma: for "x,2ab"
                                    // the index is "2". A missing second field or an empty one
                                    // throws, and the index falls back to "1".
                                    LianXunQLLoginQQFragment.this.protocolIndex = qqBIniUrl.split(",")[1].substring(0, 1);//获取协议几
                                    L.d(TAG, "mutualInfoClick: " + LianXunQLLoginQQFragment.this.protocolIndex);
                                } catch (Exception e) {
                                    LianXunQLLoginQQFragment.this.protocolIndex = "1";//默认是1
                                }
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 1);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("5".equals(item.value)) {
                        showLetterConfirm(item.value);
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            loginTrade();
        }
    }

    private boolean checkAuthCode() {
        // Only the captcha method (safeType 0) is checked, and only when authCodeMode is 1. A
        // wrong entry draws a new code so the same guess cannot be retried.
        if (safeType != 0) return true;
        String edCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        } else if (edCode.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        } else if (!authCode.equals(edCode)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     *  保存QQ账户信息
     */
    private void saveQqAccount() {
        // The last account is saved for initView to restore. The history is updated and a
        // LoginEvent(1, 3) is posted.
        app.spUtils.putString("account_qq", account);
        clearDuplicateAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * 清除历史账号中的同名账户后重新保存
     */
    private void clearDuplicateAccount() {
        // Scans slots QQ_Account0 to QQ_AccountCOUNTQQ and clears only the first slot holding the
        // same account name. The account is then saved into a new slot. For example, with COUNTQQ
        // 3 and the account in slot 2, slot 2 is cleared, the account goes to slot 4 and the
        // stored count becomes 4.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, sp, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, sp, "QQ_Account" + i).accName, account)) {
                AccountTool.clearUser(sp, "QQ_Account" + i);
                break;
            }
        }
        saveAccount();
        // Stores the count after saveAccount has raised it, so the next scan covers the new slot.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }


    /***保存登录时间*/
    private void saveLoginTime() {
        String savedTime;
        // Stored as local time text, for example "2024-01-02 09:30:00" style, under
        // "login_time_qq".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        savedTime = formatter.format(curDate);
        L.e("当前时间：" + savedTime);
        app.spUtils.putString("login_time_qq",savedTime + "");
    }

    /**
     * 保存账户到历史账号,且递增账户数量
     */
    private void saveAccount() {
        // The counter goes up before writing, so the new entry takes slot COUNTQQ+1 of the old
        // count. Slots are never reused, which leaves gaps where duplicates were cleared.
        app.COUNTQQ++;
        Account user = new Account();
        user.accName = account;
        user.accPwd = password;
        // Every shareholder account returned by the login is stored as a Shares entry under the
        // saved user.
        Iterator<AccountInfo.StockHolderInfo> iterator = app.qqAccountInfo.gdzhList.iterator();
        while (iterator.hasNext()) {
            Shares shares = new Shares();
            shares.shaName = iterator.next().gdzh;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, sp, "QQ_Account" + app.COUNTQQ);

    }

    private void loginTrade() {

        // A loginType of "1" means the server wants a new command password. Login then waits for
        // the change to succeed (message 100, arg1 25) instead of finishing here.
        if("1".equals(app.qqAccountInfo.mBasicInfo.loginType)){//进入修改密码
            showModifyPwdDialog();
        }else{
            app.isTradeLogin = true;
            // Sticky, so subscribers that register after this activity closes still get the login
            // event.
            EventBus.getDefault().postSticky(new LoginEvent(0, 0));
            saveQqAccount();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 显示 服务器选择对话框
     */
    private void showAddressDialog() {
        //交易服务器
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");

        //用来设置选中项
        String curConnectAddr = app.mConnectAddress.qqAddress;
        // The current connection is matched by the full stored entry, and the list shows only
        // field 2 of each '|'-separated entry. Nothing happens when no addresses are stored.
        if (addresses == null || addresses.size() < 1) return;

        List<String> addrview = new ArrayList<>();
        int checkintIndex = 0;
        int index = 0;
        for (String s : addresses) {
            String addr = STD.getValue(s, 2, '|');
            if (TextUtils.equals(s, curConnectAddr)) {
                addr += " (当前连接服务器)";
                checkintIndex = index;
            }
            addrview.add(addr);
            index++;
        }

        addressDialogShown = true;
        final SingleChoiceDialog addrDialog = new SingleChoiceDialog(context);
        addrDialog.setTitle("选择交易服务器");
        // Picking a server starts a login against that one address only. The flag is cleared after
        // startLogin, so errors raised while it starts are still suppressed.
        addrDialog.setData(addrview, checkintIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String content, int which) {
                List<String> array = new ArrayList<>();
                array.add(addresses.get(which));
                L.i("address==选择==>" + array.get(0));

                startLogin(array);
                addressDialogShown = false;
            }
        });
        addrDialog.show();
    }

    private void startLogin(java.util.List<String> addresses) {
        showProgress("登录中，请稍侯...");
        // The connection is built from the given list. A null connection afterwards means no
        // usable address, and the login stops with a toast.
        app.initQqTradeNet(addresses);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接："+app.mTradeqqNet.isConnected());
        // A link that is down starts keep-alive; a live link calls startConnection. In both cases
        // replies reach dispatchMessage through mainHandler.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 券商信息变更
     *
     * @param info
     */
    private void applyBroker(BrokersInfo info) {
        brokersNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        // The icon is looked up by name from the broker code. getIdentifier returns 0 when no such
        // mipmap exists, and the default login icon is used.
        String imgName = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokersIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        /**服务器地址*/
        HashSet<String> addresses = new HashSet<>();
        int addrCount;
        String addrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrList)) {
            L.i(TAG, "serverAddrList=" + addrList);
            // The number of '|' characters caps how many addrN keys are tried. The loop stops at
            // the first empty key, so numbering must be continuous from addr1.
            addrCount = countOccurrences(addrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String add = STD.getPara(addrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(add)) break;
                //查找与当前券商匹配的服务器地址
                if (add.contains(info.qsName) && !add.contains("股票")) {
                    L.i(TAG, "serveraddr:" + add);
                    addresses.add(add.split("\\|")[0]);
                }
            }
        }

        /**添加本地服务器地址**/
        MIniFile minifile = new MIniFile();
        minifile.setData(minifile.getFromAssets(context, "brokers.cfg"));
        String addList = minifile.ReadString("addr_list", "add", "");//本地配置文件中的服务器地址列表
        L.i(TAG, "addrList=" + addList);
        addrCount = countOccurrences(addList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String add = STD.getPara(addList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(add)) break;
            if (add.contains(info.qsName) && !add.contains("股票")) {
                L.i(TAG, "localaddr:" + add);
                addresses.add(add.split("\\|")[0]);
            }
        }

        //保存交易地址列表
        List<String> array = new ArrayList<>();
        array.addAll(addresses);
        for (String a : array) {
            L.i(TAG, "Final addr--->" + a);
        }

        // The merged list replaces "addr_trade_qq". The login default is recomputed, and the trade
        // config is reset and reloaded for this broker.
        app.spUtils.putArray(array, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * One configured choice: the label shown in the picker and the numeric code stored and sent.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    private void showAuthTypeDialog(SparseArray<KeyValue> data) {
        int checked = 0;
        String[] items = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            // The item whose code equals the current safeType is preselected; if none matches, the
            // first item is.
            if (data.get(i).code == safeType) {
                checked = i;
            }
            items[i] = data.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int which) {
                // The choice is saved under "auth_code_qq", which updateAuthCodeView reads next
                // time. Code 0 switches to the image captcha and draws a new one; other codes
                // switch to a hidden numeric command password and clear the field.
                app.spUtils.putInt("auth_code_qq", data.get(which).code);
                safeType = data.get(which).code;
                if (data.get(which).code == 0) {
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
                checkButton.setText(str);
            }
        });
        dialog.show();
    }

    private void showAccountTypeDialog(SparseArray<KeyValue> data) {
        int checked = 0;
        String[] items = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).code == accountType) {
                checked = i;
            }
            items[i] = data.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int which) {
                // The code is saved under "account_type_qq", which loadTradeConfig prefers on the
                // next load. Code 7 sets the customer-number caption.
                app.spUtils.putInt("account_type_qq", data.get(which).code);
                accountType = data.get(which).code;
                if(data.get(which).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    public void queryIpAndLogin(final String account,final String pwd,final int accountType){
        // Tries to get the client's public IP first. On failure the device's local address is
        // sent, so the login is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String clientIp) {

                sendTradeLogin(account, pwd, accountType, clientIp);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account, pwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 发送交易登录请求
     */
    private void sendTradeLogin(String account_, String password_, int accountType_, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLogin = new TradeLoginBean();
        tradeLogin.type = accountType_;
        // att, market and the phone OS string (model and release) are fixed parts of each login
        // request.
        tradeLogin.att = 6;
        tradeLogin.market = 0;
        tradeLogin.account = account_;
        tradeLogin.tradePwd = password_;
        tradeLogin.phone = app.spUtils.getString("phone");

        tradeLogin.ip = ip;

        tradeLogin.mac = NetUtils.getLocalMacAddress(context);
        tradeLogin.imei = app.IMEI;
        tradeLogin.imsi = app.IMSI;
        tradeLogin.iccid = app.ICCID;
        tradeLogin.lineNumber = app.LINENUMBER;
        tradeLogin.version = app.ql_version;

        tradeLogin.code_yyb = app.yybCode;
        tradeLogin.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only security method 4 sends the typed field as safePwd; every other method sends an
        // empty safePwd with its code.
        if (safeType == 4) {
            tradeLogin.safeType = this.safeType;
            tradeLogin.safePwd = authCodeEdit.getText().toString().trim();//安全方式为4时提交输入的验证码
        } else {
            tradeLogin.safeType = this.safeType;
            tradeLogin.safePwd = "";
        }
        tradeLogin.fileVersion=app.fileVersion;

        // The request is sent only when a connection exists. The bean is stored as JSON under
        // "qqlogin_info" even when it is not sent.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLogin);
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLogin));
    }
    private int countOccurrences(String fileContent, String subStr) {
        int count = 0;
        // -2 marks the first pass so the search starts at index 0. Later passes start one past the
        // last match. For "a=1|b=2|" and "|" it finds index 3 and then 7, returning 2. An empty
        // string returns 0.
        int index = -2;

        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = fileContent.indexOf(subStr, index + 1);
            if (index != -1) {
                count++;
            }
        }

        return count;
    }

    private void showErrorDialog(String error) {
        // While the server-choice dialog is open, no error dialog is shown.
        if(addressDialogShown) return;

        try {
            // 当Dialog存在 而且 显示，就将它关闭  然后销毁
            if(errorDialog!=null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog=null;
            }
            errorDialog = new DialogUtils(context, "提示", error, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
                @Override
                public void onClickOk() {
                    // OK opens the server-choice dialog so the user can try another address;
                    // cancel only closes the dialog.
                    showAddressDialog();//选择服务器地址
                    errorDialog.dismiss();
                }

            });
            errorDialog.show();
        }catch (Exception e){
            L.e(TAG+"--->DialogShow:"+e.toString());
        }
    }

    /************************信息内容*************************/
    /**
     * 信息确认
     */
    private void showLetterConfirm(final String value) {

        Bundle bundle = new Bundle();
        // The two letter parts are joined. When both are empty there is no letter to confirm, and
        // login continues at once.
        String content = app.qqAccountInfo.mBasicInfo.LetterContentOne + app.qqAccountInfo.mBasicInfo.LetterContentTwo;//信息栏内容

        if(TextUtils.isEmpty(content)){
            loginTrade();
            return;
        }
        bundle.putString("dialog_title",getString(R.string.lianxun_txt_confirm_title));
        bundle.putString("dialog_content", content);
        // The single button is given value 5 in the same "value,label|" form that the risk
        // dialog's MutualInfo uses.
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                // The mark request goes out before the risk-type message. A failure in either,
                // such as a missing RiskMark, is only logged, and the login still completes below.
                try {
                    MarkBean markBean = new MarkBean();
                    markBean.mutualValue = "y";
                    // Carriage returns and line feeds are removed from RiskMark before it is sent.
                    markBean.riskMark = app.qqAccountInfo.mBasicInfo.RiskMark.replace("\r", "").replace("\n", "");
                    markBean.elecSign = "1";
                    markBean.account = app.qqAccountInfo.mBasicInfo.ZJZH;
                    markBean.password = app.qqAccountInfo.mBasicInfo.PassWord;
                    sendMarkBean(markBean);
                    sendSdxInfo(value);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                refreshAuthCode();
                dialog.dismiss();
                loginTrade();
            }
        });
        dialog.show(getFragmentManager(), "");



    }

    /**
     * 发送信息揭示的确认信息
     * 发送 风险揭示信息的类型值
     */
    private void sendSdxInfo(String value) {
        SdxInfo mSdx = new SdxInfo();
        mSdx.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdx.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // value is the button value that led here, "5" from the risk dialog.
        mSdx.mutualValue = value;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(mSdx);
        }
    }

    private void sendMarkBean(MarkBean markBean) {
        app.mTradeqqNet.setHandler(mainHandler);
        TradeNetProcess.sendMarkRequest(app.mTradeqqNet, markBean);
    }

    private void showModifyPwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog mAttentionDialog = new MultifunctionDialog(context);
        mAttentionDialog.setMessageTitle("修改口令");
        mAttentionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int which) { //修改密码
                // The dialog button passes its inflated view so modfiyPwd can read the three
                // fields from it.
                modfiyPwd(view);
            }
        });
        mAttentionDialog.show();
    }

    /**
     * 修改密码
     *
     * @param view
     */
    public void modfiyPwd(View view) {
        // All three fields must be filled and the new entry must match the confirmation; each
        // failure shows a toast and sends nothing.
        EditText old = view.findViewById(R.id.et_pwd);
        EditText newPass = view.findViewById(R.id.et_newPwd);
        EditText second = view.findViewById(R.id.et_confirmPwd);

        String pwd = old.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPass.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = second.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept now so that message 100 with arg1 25 can store it as the account's command password
        // once the server accepts it.
        this.commandPwd =newPwd;

        /**发送修改密码请求**/
        sendModifyPwd(pwd, newPwd, 4);
    }
    /**
     * The request carries the account number and trade password from the login along with the old
     * and new values. pwdType 4 is the type that modfiyPwd passes for the command password.
     * Nothing is sent without a connection.
     */
    private void sendModifyPwd(String pwd, String newPwd,int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }
}
