/*
 * Drives the trade-login screen for the QQ account: it binds the form, restores saved account,
 * broker, timeout and security choices, and then runs a multi-step login. The login button
 * validates input and the auth code, then connects through connectTrade. Replies arrive in
 * dispatchMessage, which sends the login, shows the confirmation and risk dialogs, and ends in
 * doLogin. doLogin either forces a command-password change or saves the account, the login time
 * and the state, and then closes the activity. Most state lives in shared fields: the chosen
 * accountType and safeType, the resolved qqAccount, the generated authCode, and the app object's
 * trade net and account info.
 */
package com.brisavex.ui.zhongshan.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The single handler for every view click on the form is onClick, which branches on view id; the
 * trade net reports back through dispatchMessage.
 */
public class ZhongShanQLLoginQQFragment extends BaseFragment implements View.OnClickListener {

    /**
     * One Gson shared by AccountTool calls that read and write the saved QQ_Account slots.
     */
    public Gson gson;
    /**
     * Stays null until loadTradeConfig first fetches it from the app; setBroker replaces it after
     * the configuration file is reset.
     */
    private MIniFile tradeCfg;
    public SPUtils sharedPrefs;
    /**
     * The account actually sent to the server; onClick resolves it from the edit text, and the
     * save and account-request calls read it later.
     */
    private String qqAccount;
    /**
     * The unmasked account behind the masked text in userEdit; StringUtils.replaceIfMasked swaps
     * it back in when the user leaves the masked text unchanged.
     */
    private String zjzhAccount;
    private String password;
    /**
     * The last generated four-character code; validateAuthCode compares the typed value against
     * it.
     */
    private String authCode;
    /**
     * Taken from authCodeEdit once the connection succeeds, or set to the new value in modfiyPwd
     * so the success reply can store it.
     */
    private String commandPassword;
    private LinearLayout loginPopupLayout;
    private RelativeLayout authCodeLayout;
    private LoginPopupWindow loginPopupWindow;
    /**
     * Stays -1 until initData reads LoginAuthCode/authcode, which defaults to 0; only a value of 1
     * shows the code row and turns on the code check.
     */
    private int authCodeMode;
    /**
     * The typeCode of the selected account type; code 7 switches the label to the customer-number
     * wording.
     */
    private int accountType;
    /**
     * The typeCode of the selected security method: 0 uses the image code, 4 sends the typed
     * command password, and a machine-binding reply forces 1.
     */
    private int safeType;
    private AuthCode authCodeGenerator;
    /**
     * The server list passed to connectTrade from the login button and from the permission result;
     * initView and onEvent recompute it.
     */
    private List<String> tradeAddresses;
    /**
     * Set while the server-choice dialog is open so that showErrorDialog does not stack a second
     * dialog; connectTrade and a selection clear it.
     */
    private boolean addressSelecting;

    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText userEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private TextView minuteText;
    private ImageView userIcon;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private TextView clearView;
    private Button checkButton;

    /**
     * Keyed by position 0..n-1, so get(i) walks the entries in config order; loadTradeConfig fills
     * it.
     */
    private SparseArray<KeyValue> accountTypes;
    private SparseArray<KeyValue> authTypes;
    /**
     * At most one error dialog is kept; showErrorDialog cancels a visible one first, and case 102
     * holds back its message dialog while this one is showing.
     */
    private DialogUtils errorDialog;

    /**
     * Shows the clear button only while the account field has text; initData binds clearView
     * before attaching this watcher.
     */
    TextWatcher userTextWatcher;
    /**
     * Attached only by initBase, and only when no broker is set yet or isGpLogin is false, so the
     * broker row can be locked.
     */
    private View.OnClickListener brokerClickListener;

    private static final String TAG = ZhongShanQLLoginQQFragment.class.getSimpleName();

    /**
     * Only creates helpers and listeners here; the view fields are null until initData binds them,
     * so the listeners must not fire before then.
     */
    public ZhongShanQLLoginQQFragment() {
        gson = new Gson();
        tradeCfg = null;
        authCodeMode = -1;
        authCodeGenerator = new AuthCode();
        accountTypes = new SparseArray<>();
        authTypes = new SparseArray<>();
        new ArrayList<>();
        // 账号输入框有内容时显示清空按钮
        userTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        };
        // Opens the broker picker only for the rl_account row; the chosen broker is handled in
        // onEvent.
        brokerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.rl_account) {
                    startActivity(new Intent(context, QLSelectBrokersActivity.class));
                }
            }
        };
    }

    /**
     * Stores the account under account_qq, which initView reads to prefill the next visit, records
     * it in the account list, and broadcasts a LoginEvent(1, 3).
     */
    private void saveLoginState() {
        app.spUtils.putString("account_qq",qqAccount);
        saveAccountRecord();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * A non-empty RiskInfo is shown with MutualInfo as the button definitions, and only the item
     * whose value is "2" goes on to doLogin. Any other choice just closes the dialog and leaves
     * the user on the form. An empty RiskInfo skips straight to doLogin.
     */
    private void confirmRiskInfo() {
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        String riskinfo = basicInfo.RiskInfo;
        String mutualInfo = basicInfo.MutualInfo;
        if (!TextUtils.isEmpty(riskinfo)) {
            Bundle data = new Bundle();
            data.putString("dialog_content", riskinfo);
            data.putString("dialog_button", mutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(data);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if ("2".equals(item.value)) {
                        doLogin();
                    }
                }
            });
            dialog.show(getFragmentManager(), "");
        } else {
            doLogin();
        }
    }

    /**
     * Passes at once unless safeType is 0 and authCodeMode is 1. It then rejects empty input and
     * input that is not an exact, case-sensitive match. authCode is set by refreshAuthCode, which
     * initView calls when the mode is 1, so the comparison always has a value.
     */
    private boolean validateAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String authCodeInput = authCodeEdit.getText().toString().trim();
        if( authCodeMode != 1) {
            return true;
        }
        if (authCodeInput.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        if (!authCode.equals(authCodeInput)) {
            showMessageDialog("验证码不正确!");
            // Draws a new code after a mismatch, so the same wrong code cannot simply be
            // resubmitted.
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Generates and draws a new four-character code. In a debug build with safeType 0 it prefills
     * the answer; in any other debug case it leaves the field alone; in a release build it clears
     * the field.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4); // 四位验证码
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if( QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode); //测试用
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Copies the form values into the shared BasicInfo so later requests read the current password
     * and command password. A loginType of "1" forces the command-password change dialog before
     * the screen can close.
     */
    private void doLogin() {
        AccountInfo.BasicInfo accountInfo = app.qqAccountInfo.mBasicInfo;
        accountInfo.safeType = safeType;
        accountInfo.accountType = accountType;
        accountInfo.PassWord = password;
        accountInfo.CommandPassWord = commandPassword;
        if ("1".equals(accountInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginState();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /*
     * 装载配置
     */
    private void loadTradeConfig() {
        if (null == tradeCfg) {
            tradeCfg = app.getTradeCfg();
        }
        // Both values are '|'-separated lists whose entries hold comma-separated fields that
        // STD.getValue reads by index.
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String authTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG,"账号类型:"+accountTypeStr);
        L.i(TAG,"安全方式:"+authTypeStr);
        //账号类型
        String[] strTmp = accountTypeStr.split("\\|");
        // Cleared first because setBroker and initView can each run this method, and stale entries
        // would otherwise mix with the new ones.
        accountTypes.clear();
        // An empty setting still yields one entry, because split on an empty string returns a
        // single empty element. So accountTypes.get(0) below always exists.
        if( strTmp.length <= 1) {
            //隐藏选择账号类型小图标。
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        if (strTmp.length > 0) {
            for (int i = 0; i < strTmp.length; i++) {
                int keyint = i;
                KeyValue keyValue = new KeyValue();
                // Account-type entries take field 1 as the label and field 2 as the code;
                // auth-type entries below take their code from field 3.
                keyValue.label = STD.getValue(strTmp[i], 1, ',');
                keyValue.typeCode = STD.getValueInt(strTmp[i], 2, ',');
                STD.getValueInt(strTmp[i], 3, ',');
                accountTypes.put(keyint, keyValue);
            }
        }
        // A type saved under account_type_qq wins. Otherwise the first configured entry's code is
        // used; for example, a config whose first entry has code 7 shows the customer-number
        // label.
        int at = app.spUtils.getInt("account_type_qq", -1);
        if (at == -1) {
            at = accountTypes.get(0).typeCode;
        }
        if(at == 7){
            accountTypeText.setText("账户类型(客户号)");
        }else{
            accountTypeText.setText("账户类型(资金账号)");
        }

        accountType = at;
        //安全方式
        String[] authTmp = authTypeStr.split("\\|");
        authTypes.clear();
        if (strTmp.length > 0) {
            for (int i = 0; i < authTmp.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authTmp[i], 1, ',');
                keyValue.typeCode = STD.getValueInt(authTmp[i], 3, ',');
                STD.getValueInt(authTmp[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // Applies the saved or default security method to the code row now that authTypes is
        // rebuilt.
        updateAuthCodeType();
    }

    /**
     * 登录成功之后保存账户。
     */
    private void saveAccountRecord() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + i).accName, qqAccount)) {
                    AccountTool.clearUser(sharedPrefs, "QQ_Account" + i);
                    break;
                }
            }
        }
        addAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Picks the method from auth_code_qq, or else the first entry's code, and stores it in
     * safeType even when no entry matches. With one method the picker is hidden for code 0. With
     * several methods, a saved code that matches no label leaves the button text unchanged.
     */
    private void updateAuthCodeType() {
        if (authTypes.size() <= 0) {
            return;
        }
        int tt = app.spUtils.getInt("auth_code_qq", -1);
        if (tt == -1) {
            tt = authTypes.get(0).typeCode;
        }
        if (authTypes.size() == 1) {
            //只有一个安全认证方式
            if (authTypes.get(0).typeCode == 0) {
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
                if (authTypes.get(i).typeCode == tt) {
                    checkButton.setText(authTypes.get(i).label);
                    break;
                }
            }
            if (tt == 0) {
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
        safeType = tt;
    }

    private void saveLoginTime() {
        // The pattern gives a 19-character local timestamp; it is stored under login_time_qq.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = sdf.format(new Date());
        L.e("当前时间：" + nowTime);
        app.spUtils.putString("login_time_qq",nowTime+"");
    }

    /**
     * Increments COUNTQQ before writing, so the new slot index equals the new counter. The
     * record's name is the logged-in account, its password slot is an empty string, and it gets
     * one Shares per gdzh entry of the current account info.
     */
    private void addAccountRecord() {
        app.COUNTQQ++;
        Account newuser = new Account();
        String zjzhAccount = qqAccount;
        String qqAccount = "";
        newuser.accName = zjzhAccount;
        newuser.accPwd = qqAccount;

        AccountInfo accountInfo = app.qqAccountInfo;
        for (AccountInfo.StockHolderInfo it : accountInfo.gdzhList) {
            String gdzh = it.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            newuser.lst.add(shares);
        }
        AccountTool.saveUser(newuser, gson, sharedPrefs, "QQ_Account" +app.COUNTQQ);
    }

    private void showAddressDialog() {
        // Entries are compared whole with the current qqAddress, while only field 2 of each
        // '|'-split entry is displayed. An empty or missing list shows nothing and leaves
        // addressSelecting unchanged.
        List<String> addrs = app.spUtils.getArray("addr_trade_qq");
        String selectAddr = app.mConnectAddress.qqAddress;
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        List<String> items = new ArrayList<>();
        int select = 0;
        int i = 0;
        for (String it : addrs) {
            String item = STD.getValue(it, 2, '|');
            if (TextUtils.equals(it, selectAddr)) {
                item += " (当前连接服务器)";
                select = i;
            }
            items.add(item);
            i++;
        }
        // If the dialog is closed without a choice, this flag stays set until a later connectTrade
        // call clears it.
        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(items, select, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String string, int index) {
                List<String> address = new ArrayList<>();
                // Connects to the selected server alone, not to the whole filtered list.
                address.add(addrs.get(index));
                L.i("address==选择==>" + address.get(0));
                connectTrade(address);
                addressSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * The inflated view is handed to modfiyPwd, which reads the three password fields from it when
     * the dialog's button is pressed.
     */
    private void showChangePwdDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View commandPwdDialogView = inflater.inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(context);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(commandPwdDialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                modfiyPwd(commandPwdDialogView);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Does nothing unless the ini login/qsdm value is 0; in that case the broker row and the
     * account-type icon are never wired here. A saved broker code restores the broker through
     * setBroker, which also rebuilds the address list and the config.
     */
    public void initBase() {
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            setBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }

    }

    /**
     * 绑定监听器
     */
    protected void bindClickListeners() {
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);


    }

    /**
     * Requires all three trimmed fields to be non-empty and the new and confirmation values to
     * match; each failure shows a toast and sends nothing. The new value is kept in
     * commandPassword before sending, so the code-25 reply in dispatchMessage can store it.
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
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newPwd;
        submitModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            EventBus.getDefault().post(new LoginEvent(0, 0));
            getActivity().finish();
        } else if (resultCode == 577) {
            this.zjzhAccount = data.getStringExtra("account_qq_zjzh");
            userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());// 将光标移至文字末尾
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_login_trade){
            String acc = userEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            // 判断网络是否打开
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            // 判断账户是否为空
            if (TextUtils.isEmpty(acc)) {
                showToast("输入账户不能为空！");
                return;
            }
            qqAccount = StringUtils.replaceIfMasked(acc,zjzhAccount);
            // 判断密码是否为空
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            // 验证登录是否输入正确
            if (validateAuthCode()) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddresses);
                }
            }
        }else if(id == R.id.layout_loginqq_on){
            loginPopupWindow = new LoginPopupWindow(getActivity(),0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            if(loginPopupWindow.isShowing()){// 关闭
                loginPopupWindow.dismiss();
            }
            else {// 弹出
                loginPopupWindow.showAtLocation(loginPopupLayout,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String s) {
                        // The chosen minutes are saved under ProgressTimeQQ_progress, which
                        // initView restores, and are mirrored into app.ProgressTimeQQ.
                        minuteText.setText(s+"分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress",s);
                        app.ProgressTimeQQ=s;
                    }
                });
            }

        }else if(id == R.id.iv_user){
            // Uses request code 0; the chosen account comes back as result 577 in
            // onActivityResult.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        }else if(id == R.id.iv_authCode){
            refreshAuthCode();
        }else if(id == R.id.iv_accType){
            //选择账户类型
            L.i(TAG,"点击选择账号类型"+ accountTypes.size());
            // A single configured type gives nothing to choose, matching the hidden icon set up in
            // loadTradeConfig.
            if(accountTypes.size() <=1){
                return;
            }
            showAccountTypeDialog(accountTypes);
        }//安全方式选择
        else if (id == R.id.bt_check){
            if(authTypes.size() <=1) return;
            showAuthTypeDialog(authTypes);
        }else if (id == R.id.tv_clear){
            userEdit.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo info = event.getBrokers();
        if(info == null){
            return;
        }
        setBroker(info);
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code",info.qsdm);
        app.spUtils.putString("brokers_name",info.qsName);
    }

    /**
     * 申请权限的返回结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
    }

    @Override
    public void initView() {
        initBase();
        loadTradeConfig();

        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            userEdit.setText(StringUtils.maskSensitive(account));
            userEdit.setSelection(userEdit.getText().toString().trim().length());// 将光标移至文字末尾
        }
        String minute = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(minute)) {
            minuteText.setText(minute + "分钟");
            app.ProgressTimeQQ=minute;
        }else{
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // The code row and the first generated code appear only in mode 1, which validateAuthCode
        // also requires.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        userEdit = (EditText) rootView.findViewById(R.id.et_user);//账号
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);//交易密码
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);//账户类型
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);//认证口令
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearView = (TextView) rootView.findViewById(R.id.tv_clear);//X清空

        sharedPrefs = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);//安全方式选择
        userEdit.addTextChangedListener(userTextWatcher);
        bindClickListeners();

    }

    /**
     * Counts the matches by searching again from one past each hit. For example, "a|b|c" with "|"
     * finds index 1 and then index 3, which gives 2. The sentinel -2 makes the first search start
     * at index 0.
     */
    private int countOccurrences(String str, String target) {
        int count = 0;
        int start = -2;
        while (start != -1) {
            if (start == -2) start = -1;
            start = str.indexOf(target, start + 1);
            if (start != -1) count++;
        }
        return count;
    }

    /**
     * Clears addressSelecting so later connection errors can show their dialog again. A null trade
     * net after initialisation means no usable address and stops with a toast. Otherwise the trade
     * net reports to mainHandler, and either keep-alive or a connection with the fixed version
     * string starts.
     */
    private void connectTrade(List<String> address) {
        addressSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(address); // 初始化交易网络
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Sends the confirmation answer using the ZJZH and PassWord currently held in the shared
     * BasicInfo.
     */
    private void submitMutualValue(String mutual) {
        SdxInfo sdxQuery = new SdxInfo();
        AccountInfo.BasicInfo accountInfo = app.qqAccountInfo.mBasicInfo;
        sdxQuery.zjzh = accountInfo.ZJZH;
        sdxQuery.tradePwd = accountInfo.PassWord;
        sdxQuery.mutualValue= mutual;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery4(sdxQuery);
            }
        }
    }

    /**
     * The OK button opens the server list so the user can retry on another address. Any exception
     * while building or showing the dialog is only logged.
     */
    private void showErrorDialog(String msg) {
        if (addressSelecting) {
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
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // 打开选择服务器页面
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    public int getLayoutId() {
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0 ) == 1 ){
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))){
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * Sends the old and new values with the given pwdType; modfiyPwd passes 4. Nothing is sent
     * when the trade net is null.
     */
    private void submitModifyPwd(String pwd, String newPWd,int pwdType) {
        ModfiyPwdBean pwdBean = new ModfiyPwdBean();
        AccountInfo.BasicInfo accountInfo = app.qqAccountInfo.mBasicInfo;
        pwdBean.zjzh = accountInfo.ZJZH;
        pwdBean.tradePwd = accountInfo.PassWord;
        pwdBean.pwd = pwd;
        pwdBean.newPwd = newPWd;
        pwdBean.pwdType = pwdType;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(pwdBean);
            }
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                int code = msg.arg1;
                if (code == 0) {
                    // Code 0 re-reads both inputs after the connection is up and starts the login,
                    // taking the command password from the auth-code field.
                    password = pwdEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    loginTrade(qqAccount, password, accountType);
                } else if (code == 1) {
                    dismissProgress();
                    // A Confirmation containing this marker sends an account request instead of
                    // finishing the login.
                    if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation)) {
                        if (app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                            if (app != null) {
                                if (app.mTradeqqNet != null) {
                                    app.mTradeqqNet.sendAccountRequest(qqAccount, password);
                                }
                            }
                            return;
                        }
                    }
                    doLogin();
                } else if (code == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginState();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg2 == 18 && code == 2) {
                    if (msg.obj instanceof MDBFNew) {
                        showConfirmationDialog((MDBFNew) msg.obj);
                    }
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String msgString = (String) msg.obj;
                    // With broker code 34 and a machine-binding message, login is retried with
                    // safeType 1. The progress stays up and the break skips the code refresh.
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    if (qsdm == 34 && msgString.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginTrade(qqAccount, password, accountType);
                        break;
                    }
                    dismissProgress();
                    // A connection-failure text is replaced by a fixed message and offers the
                    // server list; the return skips the code refresh below.
                    if (msgString.contains("连接交易服务器失败")) {
                        msgString = "连接交易服务器失败!";
                        showErrorDialog(msgString);
                        return;
                    }
                    if (!(errorDialog != null && errorDialog.isShowing())) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                // An arg1 of 36 still finishes the login after the message is shown.
                if (msg.arg1 == 36){
                    doLogin();
                }
                break;
            case 106:
                dismissProgress();
                // Only arg1 1 is treated as a connection failure with the server picker; other
                // values just toast any text.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 204:
                dismissProgress();
                // Tells a server failure, which offers the server list, apart from a lost network,
                // which only shows a toast.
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
     * Preselects the entry whose code equals safeType, defaulting to index 0. A choice is saved
     * under auth_code_qq so updateAuthCodeType restores it, and code 0 draws a fresh image code.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> authTypes) {
        String[] choice = new String[authTypes.size()];
        MultifunctionDialog dialog;
        int select = 0;
        for(int i = 0; i< authTypes.size(); i++) {
            if(authTypes.get(i).typeCode == safeType){
                select = i;
            }
            choice[i] = authTypes.get(i).label;
        }
        dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(choice, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                app.spUtils.putInt("auth_code_qq",authTypes.get(index).typeCode);
                safeType = authTypes.get(index).typeCode;
                if(authTypes.get(index).typeCode == 0) {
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
                checkButton.setText(item);
            }
        });
        dialog.show();
    }

    /**
     * Joins field 559 of every record with a newline. Zero records give empty text and go straight
     * to the risk check. Records with empty values still produce newlines, so the dialog is shown.
     * Cancel only shows a toast; OK sends mutual value "1" and then runs the risk check.
     */
    private void showConfirmationDialog(MDBFNew mMDBFNew) {
        int recordCount = mMDBFNew.getRecordCount();
        StringBuilder confirmation = new StringBuilder();
        for (int i = 0; i < recordCount; i++) {
            mMDBFNew.seek(i);
            String book = mMDBFNew.getString(559);
            mMDBFNew.getInt(1820);
            confirmation.append(book);
            confirmation.append("\n");
        }
        if (TextUtils.isEmpty(confirmation.toString())) {
            confirmRiskInfo();
        } else {
            MultipleContentDialogFragment mBuilder = MultipleContentDialogFragment.newInstance("确认书",confirmation.toString(),
                    new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onClickOk() {
                    submitMutualValue("1");
                    confirmRiskInfo();
                }
            });
            mBuilder.show(getFragmentManager(), "");
        }
    }

    /**
     * Preselects the entry matching accountType, or else index 0. The choice is saved under
     * account_type_qq, which loadTradeConfig reads on the next visit.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        String[] choice = new String[accountTypes.size()];
        MultifunctionDialog dialog;
        int select = 0;
        for(int i = 0; i< accountTypes.size(); i++) {
            if(accountTypes.get(i).typeCode == accountType){
                select = i;
            }
            choice[i] = accountTypes.get(i).label;
        }
        dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(choice, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                app.spUtils.putInt("account_type_qq", accountTypes.get(index).typeCode);
                accountType = accountTypes.get(index).typeCode;
                if(accountTypes.get(index).typeCode == 7){
                    accountTypeText.setText("账户类型(客户号)");
                }else{
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the login only after the public-IP lookup finishes. On failure it falls back to the
     * local IP, so the login is sent on either outcome.
     */
    public void loginTrade(final String account, final String pwd, final int accType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, pwd, accType,ip);
            }
            @Override
            public void doFailure() {
                sendTradeLogin(account, pwd, accType,NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * A label and code pair parsed from one config entry; typeCode defaults to 0 and label to an
     * empty string.
     */
    private class KeyValue {
        public String label;
        public int typeCode;

        public KeyValue() {
            super();
            label = "";
        }
    }

    private void sendTradeLogin(String account, String pwd, int accType, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean login = new TradeLoginBean();
        login.type = accType;
        login.att = 6;
        login.market = 0;
        login.account = account;
        login.tradePwd = pwd; //密码
        login.phone = app.spUtils.getString("phone");
        login.ip = ip;
        login.mac = NetUtils.getLocalMacAddress(context);
        login.imei = app.IMEI;
        login.imsi = app.IMSI;
        login.iccid = app.ICCID;
        login.lineNumber = app.LINENUMBER;
        login.version = app.ql_version;
        login.code_yyb = app.yybCode;
        login.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed command password; every other method sends an empty
        // safePwd.
        if (safeType == 4) { //是否需要认证码
            login.safeType = safeType;
            login.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            login.safeType = safeType;
            login.safePwd = "";
        }
        login.fileVersion = app.fileVersion;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.login(login);
            }
        }
        // The serialised request is stored under qqlogin_info even when the trade net is null and
        // nothing was sent.
        String qqlogin_info=new Gson().toJson(login);
        app.spUtils.putString("qqlogin_info",qqlogin_info);
    }

    /**
     * The broker icon is looked up as appicon_<qsdm> and falls back to login_icon when no such
     * resource exists. Candidate servers come from the saved addr_list and the bundled
     * brokers.cfg. Each keeps entries that mention the broker name but not 股票, and takes the text
     * before the first '|'. The HashSet removes duplicates but does not keep order.
     */
    private void setBroker(BrokersInfo info) {
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        String iconName = "appicon_" + info.qsdm;
        int imgId = this.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        HashSet<String> addresses = new HashSet<String>();
        String serverAddrs = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrs)) {
            L.i(TAG, "serverAddrList=" + serverAddrs);
            // The '|' count only bounds the addr1..addrN keys tried; for example, 3 separators try
            // addr1 to addr3, and the loop stops at the first missing key.
            int addrCount = countOccurrences(serverAddrs, "|");
            // 设置交易服务器
            for (int iIndex = 1; iIndex <= addrCount; iIndex++) {
                String addr = STD.getPara(serverAddrs, "addr"
                        + iIndex, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(info.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    addresses.add(addr.split("\\|")[0]);
                }
            }
        }
        MIniFile tmpbrokers = new MIniFile();
        tmpbrokers.setData(tmpbrokers.getFromAssets(context, "brokers.cfg"));
        String addrList = tmpbrokers.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        // 设置交易服务器
        for (int iIndex = 1; iIndex <= addrCount; iIndex++) {
            String addr = STD.getPara(addrList, "addr"
                    + iIndex, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(info.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                addresses.add(addr.split("\\|")[0]);
            }
        }
        List<String> addre = new ArrayList<>();
        addre.addAll(addresses);
        for (String add : addre) {
            L.i(TAG, "Final addr--->" + add);
        }
        // Saves the merged list as addr_trade_qq, which showAddressDialog and the tradeAddresses
        // filter read.
        app.spUtils.putArray(addre, "addr_trade_qq");

        // The config file is reset and reloaded so the account and security types match the newly
        // selected broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

}
