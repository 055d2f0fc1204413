/*
 * Runs the stock-trading login screen: it reads broker and trade settings to build account-type,
 * security-method and branch pickers, checks the form, and logs in through the trade net object
 * kept on qlApp. The code relies on getLayoutId setting qlApp and iniFile, initData binding views,
 * and initView restoring broker, config and last account. A login click calls doLogin once its
 * checks pass; dispatchMessage sends the account via requestLoginWithIp and ends in onLoginSuccess
 * or a forced password change. Connection failures open showErrorDialog, whose OK offers a server
 * chooser that restarts doLogin with one address; broker, method, type, server and session length
 * persist in qlApp.spUtils.
 */
package com.sellalia.stock.ui.pingan.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.router.ARouterUtils;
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
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every view bound in bindClickListeners reports to onClick here, and onEvent is marked as an
 * EventBus subscriber for BrokersEvent on the main thread.
 */
public class PingAnQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private EditText authCodeEdit, userEdit, pwdEdit;
    private TextView titleText, backText, clearButton, brokerNameText, loginMinuteText,
            accountTypeText;
    private Button loginButton, checkButton;
    private LinearLayout popupLayout;
    /**
     * Adapter for the branch spinner; it is only created when setupBusinessSpinner finds branch
     * selection enabled.
     */
    private PingAnQLLoginGpFragment.myAdapter yybAdapter = null;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout, authCodeLayout;
    LoginPopupWindow loginPopup;

    /**
     * account is the real account sent at login, rebuilt from the possibly masked field text;
     * accountZjzh keeps the full value behind the masked text in userEdit; commandPwd is copied
     * into the account info after login or after a password change.
     */
    private String account, password, commandPwd, accountZjzh;
    /**
     * businessFlag is 1 when branch selection is on and -1 otherwise; authCodeMode 1 shows the
     * image-code row; accountType and safeType hold the codes currently chosen, taken from
     * KeyValue.code.
     */
    private int businessFlag, authCodeMode, accountType, safeType;
    private AuthCode authCode;
    protected MIniFile zhongtaiIni;
    private MIniFile tradeCfg;

    private ImageView yybArrow, authCodeImage, brokerIcon, userIcon;

    private static final String TAG = PingAnQLLoginGpFragment.class.getSimpleName();
    public Gson gson = new Gson();
    public SPUtils spUtils;
    /**
     * Both are keyed by list position 0..n-1, so get(i) follows config order; loadTradeConfig
     * clears and rebuilds them each time it runs.
     */
    private SparseArray<PingAnQLLoginGpFragment.KeyValue> accountTypes, safeTypes;
    /**
     * Static, so every instance shares the branch list until setupBusinessSpinner replaces it;
     * entries are "name,code" strings and stay null where a dep entry was empty.
     */
    private static String[] yybOptions = null;
    private String selectedYyb = "";
    /**
     * The adapter writes both when it draws the spinner's selected row; the index is -1 until
     * then, and saveBusinessCode stores it.
     */
    private int selectedYybIndex = -1;
    private QlMobileApp qlApp;
    /**
     * Last generated image code; checkAuthCode compares the typed text against it.
     */
    private String authCodeValue;
    /**
     * Address list that the login button and the permission result pass to doLogin; initView and
     * applyBrokerInfo both recompute it.
     */
    private List<String> serverAddresses;

    private DialogUtils errorDialog;
    /**
     * True while the server chooser is open; showErrorDialog does nothing while it is set, and
     * doLogin clears it.
     */
    private boolean serverChoosing;

    /**
     * Both flags start at -1, so branch saving and the image-code row stay off until the config is
     * read.
     */
    public PingAnQLLoginGpFragment() {
        businessFlag = -1;
        authCodeMode = -1;
        authCode = new AuthCode();
        tradeCfg = null;
        accountTypes = new SparseArray<>();
        safeTypes = new SparseArray<>();
    }

    /**
     * The steps run in a fixed order: the account is stored as last used, saved-account slots are
     * rewritten, LoginEvent is posted, time and branch index are stored, and only then is the host
     * activity finished.
     */
    private void onLoginSuccess() {
        qlApp.spUtils.putString("account_gp", account);
        removeSavedAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The clear button is visible only while the account field has text; typing one character
        // shows it and emptying the field hides it.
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
     * Always passes unless safeType is 0; then, with authCodeMode 1, empty input or a mismatch
     * fails with a dialog, and a mismatch also draws a new code so the old one cannot be retried.
     */
    private boolean checkAuthCode() {
        if(safeType!=0){
            return true;
        }
        String lowerCase = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (lowerCase.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!authCodeValue.equals(lowerCase)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Generates a 4-character code, draws it as the image background and keeps the text in
     * authCodeValue for checkAuthCode.
     */
    private void refreshAuthCode() {
        authCodeValue = authCode.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCode.createAuthCode(authCodeValue));
        authCode.createAuthCode(authCodeValue).getBitmap().recycle();
        // Debug builds using the image method get the answer pre-filled; release builds clear the
        // field; debug builds with another method leave the field as it is.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if(safeType==0){
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Returns the spinner position that saveBusinessCode stored, so the last branch is selected
     * again.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty(qlApp.spUtils.getInt("Busines_Code") + "")) {
            return qlApp.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    /**
     * Builds accountTypes and safeTypes from the [login] section of the trade config, where
     * entries are split on '|' and fields inside an entry use ','. It also copies the config
     * version into qlApp.fileVersion, which sendTradeLogin sends, and it ends by configuring the
     * code input and branch spinner, so the views from initData must already be bound.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = qlApp.getTradeCfg();
        }
        String strTradeDep = tradeCfg.ReadString("login", "帐号类型", "");
        String strAuthode = tradeCfg.ReadString("login", "安全方式", "");
        qlApp.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] strTmps = strTradeDep.split("\\|");
        // With at most one account type, such as a value without any '|', the type selector is
        // hidden; onClick ignores it in that case as well.
        if (strTmps.length <= 1) {
            View type_layout = rootView.findViewById(R.id.iv_accType);
            type_layout.setVisibility(View.GONE);
        }
        accountTypes.clear();
        if(strTmps.length > 0){
            for (int i = 0; i < strTmps.length; i++) {
                PingAnQLLoginGpFragment.KeyValue keyValue = new PingAnQLLoginGpFragment.KeyValue();
                // The label comes from field 1 and the code from field 2 of the entry.
                keyValue.label = STD.getValue(strTmps[i], 1, ',');
                keyValue.code = STD.getValueInt(strTmps[i], 2, ',');
                STD.getValueInt(strTmps[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // A choice saved by showAccountTypeDialog wins; with none (-1) the first configured type
        // is used. Code 7 shows the customer-number label, any other code the fund-account label.
        accountType = qlApp.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) accountType = accountTypes.get(0).code;
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金帐号)");
        }

        //安全方式
        String[] authodes = strAuthode.split("\\|");
        // Security-method entries take their label from field 1 and their code from field 3.
        safeTypes.clear();
        if(strTmps.length > 0){
            for (int i = 0; i < authodes.length; i++) {
                PingAnQLLoginGpFragment.KeyValue keyValue = new PingAnQLLoginGpFragment.KeyValue();
                keyValue.label = STD.getValue(authodes[i], 1, ',');
                keyValue.code = STD.getValueInt(authodes[i], 3, ',');
                STD.getValueInt(authodes[i], 2, ',');
                safeTypes.put(i, keyValue);

            }
        }
        setupAuthCodeInput();
        // 设置营业部
        setupBusinessSpinner();
    }

    /**
     * One config entry: code is what gets saved and sent at login, label is what the pickers and
     * the check button show.
     */
    private class KeyValue {
        public int code;
        public String label = "";

        private KeyValue() {
        }
    }

    /**
     * 移除存储的账户
     */
    private void removeSavedAccount() {
        // Scans slots GP_Account0 to GP_Account{COUNTGP} and clears the first whose accName equals
        // the logged-in account; saveAccountRecord then writes it into a new last slot, so the
        // account becomes the most recent one. The raised count is stored under GPACCOUNTVELUE,
        // which initData reads back.
        for (int i = 0; i < qlApp.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccountRecord();
        qlApp.spUtils.putInt("GPACCOUNTVELUE", qlApp.COUNTGP);
    }

    /**
     * Picks the method code (saved auth_code_gp, else the first entry) and shapes the input: code
     * 0 shows the image and plain digits, any other code hides the image and uses masked digits.
     * With one method the check button is hidden for code 0 and labelled otherwise; with several
     * it is always shown. Nothing changes, safeType included, when no method is configured.
     */
    private void setupAuthCodeInput() {
        int authode = 0;
        if(safeTypes.size() > 0){
            authode = qlApp.spUtils.getInt("auth_code_gp", -1);//依据 缓存中的获取最新验证码方式
            if (authode == -1) {
                authode = safeTypes.get(0).code;
            }
            if (safeTypes.size() == 1) {
                if (safeTypes.get(0).code == 0) {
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
                    checkButton.setText(safeTypes.get(0).label);
                }
            } else {
                // 设置选择按钮的显示内容
                for (int i = 0; i < safeTypes.size(); i++) {
                    if (safeTypes.get(i).code == authode) {
                        checkButton.setText(safeTypes.get(i).label);
                        break;
                    }
                }
                //显示对应的输入框类型
                if (authode == 0) {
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
            safeType = authode;
        }
    }
    /**
     * 存储营业部
     */
    private void saveBusinessCode() {
        // Stored only when branch selection is on; the index comes from the adapter's selected
        // row.
        if (businessFlag == 1) qlApp.spUtils.putInt("Busines_Code", selectedYybIndex);
    }

    /**
     * 记录存储的账户
     */
    private void saveAccountRecord() {
        // The counter is raised first, so with COUNTGP at 3 the record goes to GP_Account4; each
        // holder account in gpAccountInfo.gdzhList becomes one Shares entry.
        qlApp.COUNTGP++;
        Account accountt = new Account();
        accountt.accName = account;
        for (AccountInfo.StockHolderInfo stockHolderInfo : qlApp.gpAccountInfo.gdzhList) {
            String shareHoldName = stockHolderInfo.gdzh;
            Shares shareInfo = new Shares();
            shareInfo.shaName = shareHoldName;
            accountt.lst.add(shareInfo);
        }
        AccountTool.saveUser(accountt, gson, spUtils, "GP_Account" + qlApp.COUNTGP);
    }

    /**
     * Stores the current local time, formatted as "yyyy-MM-dd HH:mm:ss", under login_time_gp.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
//        1.获取时间
        SimpleDateFormat loginTimeContent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String loginTimeResult = loginTimeContent.format(new Date());
        L.e("当前时间：" + loginTimeResult);
        qlApp.spUtils.putString("login_time_gp", loginTimeResult + "");
    }

    /**
     * 读取营业部配置
     */
    private void setupBusinessSpinner() {
        // Reads whether branch selection is needed ("yes", against a default of "no") and, if so,
        // fills yybOptions from the trade_zhongtai section, where DepAccount gives the count and
        // dep1..depN the entries; the saved position is selected afterwards.
        if (tradeCfg == null) {
            tradeCfg = qlApp.getTradeCfg();
        }
        String ReadString = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(ReadString, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = qlApp.getTradZtMIniFile();
            int intValue = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybOptions = new String[intValue];
            // Keys are 1-based while the array is 0-based: with DepAccount 2, dep1 fills index 0
            // and dep2 fills index 1. An empty entry leaves its slot null, which the adapter draws
            // as a blank row.
            for (int i2 = 0; i2 < intValue; i2++) {
                int i3 = i2 + 1;
                String ReadString2 = zhongtaiIni.ReadString("trade_zhongtai", "dep" + i3, "");
                if (ReadString2.length() > 0) {
                    String value = STD.getValue(ReadString2, 1, ',');
                    int valueInt = STD.getValueInt(ReadString2, 3, ',');
                    // Keeps field 1 as the name and field 3 as the code, joined as "name,code" for
                    // the adapter to split.
                    yybOptions[i2] = value + "," + valueInt;
                }
            }
            yybAdapter = new PingAnQLLoginGpFragment.myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 选择交易服务器
     */
    private void showTradeServerChooser() {
        // Lists the saved addresses by field 2 of each '|'-separated entry, marks and preselects
        // the one equal to the current gpAddress (index 0 otherwise), and shows nothing when no
        // address is saved.
        List<String> arr = qlApp.spUtils.getArray("addr_trade_gp");
        String serverAddr = qlApp.mConnectAddress.gpAddress;
        int checkedIndex = 0;
        if (arr != null && arr.size() >= 1) {
            List<String> arrDisplay = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                String address = STD.getValue(arr.get(i), 2, '|');
                if (TextUtils.equals(arr.get(i), serverAddr)) {
                    checkedIndex = i;
                    address = address + " (当前连接服务器)";
                }
                arrDisplay.add(address);
            }
            serverChoosing = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(arrDisplay, checkedIndex, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String key, int index) {
                    List<String> arrTmp = new ArrayList<>();
                    arrTmp.add(arr.get(index));
                    qlApp.spUtils.putString("select_addr_trade_gp",arrTmp.get(0));
                   doLogin(arrTmp);
                   serverChoosing = false;
                }
            });
            dialog.show();
        }
    }
    /**
     * OK hands the inflated view to modfiyPwd, which reads the old, new and confirm fields from
     * it.
     */
    private void showChangePwdDialog(){
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd,null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String key, int whichWhat) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * Runs only when [login] qsdm in the main ini reads 0; a missing key reads -1 and returns at
     * once. A nonzero saved brokers_code is restored through applyBrokerInfo, which reloads
     * addresses and trade config; otherwise the name field asks the user to choose.
     */
    public void initBase() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0)
            return;
        if (qlApp.spUtils.getInt("brokers_code") != 0) {
            qlApp.mBrokersInfo = new BrokersInfo();
            qlApp.mBrokersInfo.qsdm = qlApp.spUtils.getInt("brokers_code");
            qlApp.mBrokersInfo.qsName = qlApp.spUtils.getString("brokers_name");
            applyBrokerInfo(qlApp.mBrokersInfo);
        }else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // Broker selection is offered only when no broker is set or no trade login is active.
        if (qlApp.mBrokersInfo == null || !qlApp.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }

    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the broker selection screen through its router path.
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Every listener goes to onClick except the password field's touches, which go to a listener
     * built around keyBoardDialog.
     */
    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybArrow.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Checks old, new and confirm fields in that order and stops at the first problem with a
     * toast. commandPwd is set before the request because the arg1 25 reply stores it as the new
     * CommandPassWord; pwdType is always 4 here.
     */
    public void modfiyPwd(View dialogView) {
        EditText et_pwd = (EditText)dialogView.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText)dialogView.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText)dialogView.findViewById(R.id.et_confirmPwd);
        String oldPwd = et_pwd.getText().toString().trim();
        if(TextUtils.isEmpty(oldPwd)){
            showToast("请输入原密码");
            return;
        }
       String newPwd = et_newPwd.getText().toString().trim();
        if(TextUtils.isEmpty(newPwd)){
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if(TextUtils.isEmpty(confirmPwd)){
            showToast("请输入确认密码");
            return;
        }
        if(!TextUtils.equals(newPwd,confirmPwd)){
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        changePassword(oldPwd, newPwd, 4);
    }

    /**
     * A cancelled result from either screen started with request code 1 finishes the host
     * activity. Result code 0x241 carries the full account under account_gp_zjzh, which is kept in
     * accountZjzh and shown masked with the cursor at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
            //返回
        } else if (resultCode == 0x241) {
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checks run in order: network, account, password, image code, privacy box, then the
        // phone-state permission; each failure stops the login with a dialog, toast or nothing
        // further.
        if (id == R.id.btn_login_trade) {
            String strInput_Account = userEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(strInput_Account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Turns the shown, possibly masked text back into the real account with the help of
            // accountZjzh.
            account = StringUtils.replaceIfMasked(strInput_Account, accountZjzh);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                if(!checkPrivacyChecked(R.id.cb_agree)){
                    return;
                }
                // Without the permission the device fields get a fixed marker, a tip is shown, and
                // no login starts here; onRequestPermissionsResult with code 122 is what continues
                // it.
                if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    qlApp.IMEI = "ERR9401";
                    qlApp.IMSI = "ERR9401";
                    qlApp.ICCID = "ERR9401";
                    qlApp.LINENUMBER = "ERR9401";
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    qlApp.IMEI = NetUtils.getIMEI(getActivity());
                    qlApp.IMSI = NetUtils.getIMSI(getActivity());
                    qlApp.ICCID = NetUtils.getICCID(getActivity());
                    qlApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    doLogin(serverAddresses);
                }
            }

        } else if (id == R.id.layout_logingp_on) {
            // The chosen minutes are shown, saved as ProgressTimeGP_progress and set on
            // qlApp.ProgressTimeGP, which initView restores next time.
            loginPopup = new LoginPopupWindow(getActivity(), 1);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (!loginPopup.isShowing()) {
                loginPopup.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String s) {
                        loginMinuteText.setText(s + "分钟");
                        qlApp.spUtils.putString("ProgressTimeGP_progress", s);
                        qlApp.ProgressTimeGP = s;
                    }
                });
            } else {
                loginPopup.dismiss();
            }
        } else if (id == R.id.iv_yyb2) {
            // Tapping the arrow opens the spinner as if the spinner itself were tapped.
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            // Opens account management with origin 14; the chosen account comes back through
            // onActivityResult.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // The type and method pickers open only when more than one option is configured.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (safeTypes.size() > 1) {
                showAuthTypeDialog(safeTypes);
            }
        }else if (id == R.id.tv_clear) {
            userEdit.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Applies the broker first, then stores its code and name so initBase can restore it on the
     * next visit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo broker = event.getBrokers();
        if (broker == null) return;
        applyBrokerInfo(broker);
        qlApp.spUtils.putInt("brokers_code", broker.qsdm);
        qlApp.spUtils.putString("brokers_name", broker.qsName);

    }

    /**
     * Code 122 continues the login either way: real device identifiers when granted, a fixed
     * marker when denied or when the result arrays are empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qlApp.IMEI = NetUtils.getIMEI(getActivity());
                    qlApp.IMSI = NetUtils.getIMSI(getActivity());
                    qlApp.ICCID = NetUtils.getICCID(getActivity());
                    qlApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                } else {
                    qlApp.IMEI = "ERR9402";
                    qlApp.IMSI = "ERR9402";
                    qlApp.ICCID = "ERR9402";
                    qlApp.LINENUMBER = "ERR9402";
                }
                doLogin(serverAddresses);
                break;
            }
        }
    }

    /**
     * Besides returning the layout, this sets qlApp and iniFile, which initData and initView use.
     * With SmsSwitch switch 1 and no saved phone, phone verification starts first, and cancelling
     * it finishes the host activity through onActivityResult.
     */
    @Override
    public int getLayoutId() {
        qlApp = app;
        iniFile = qlApp.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(qlApp.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase runs before loadTradeConfig so the config matches the restored broker; when a
        // broker was restored, the config is loaded a second time here.
        initBase();
        loadTradeConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        // Restores the account that onLoginSuccess saved, shown masked while accountZjzh keeps the
        // full value.
        String str = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(str)) {
            accountZjzh = str;
            userEdit.setText(StringUtils.maskSensitive(str));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }
        // authCodeMode is read in initData, so this branch needs initData to have run already.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved session length wins; otherwise the app's current value is only displayed.
        String loginGpProgress = qlApp.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(loginGpProgress)) {
            loginMinuteText.setText(loginGpProgress + "分钟");
            qlApp.ProgressTimeGP = loginGpProgress;
        } else {
            loginMinuteText.setText(qlApp.ProgressTimeGP + "分钟");
        }
        String selectServerAddr = qlApp.spUtils.getString("select_addr_trade_gp");
        List<String> arr = qlApp.spUtils.getArray("addr_trade_gp");
        // The addresses are worked out here and again when a broker is chosen (applyBrokerInfo). A
        // pick in the chooser passes its address straight to doLogin instead.
        serverAddresses = filterByKeyword(arr,selectServerAddr);
    }

    @Override
    public void initData() {
        // Binds the views and reads authCodeMode and the saved-account count; initView relies on
        // all of these fields.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode =iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);

        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);

        userEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        popupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        loginMinuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybArrow = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        // Restores the slot count so removeSavedAccount scans every slot written by earlier
        // logins.
        qlApp.COUNTGP = qlApp.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        userEdit.addTextChangedListener(clearWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(),rootView,R.id.tv_check_privacy);
        bindClickListeners();
        // The privacy checkbox is set up only when supported; checkPrivacyChecked reads the same
        // box id at login.
        if(ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }


    /**
     * Clears serverChoosing so later errors can show their dialog again, builds the trade net from
     * the given addresses and attaches mainHandler; if no net object results, it hides the
     * progress and stops with a toast.
     */
    private void doLogin(List<String> serverAddresses) {
        serverChoosing = false;
        showProgress("登录中，请稍侯...");
        qlApp.initGpTradeNet(serverAddresses);
        if (qlApp.mTradegpNet != null) qlApp.mTradegpNet.setHandler(mainHandler);
        else {
            showToast("无股票交易连接地址");
            dismissProgress();
        }
    }

    /**
     * Skipped while the server chooser is open so failures from repeated attempts do not stack. An
     * open dialog is replaced, OK opens the server chooser, and exceptions while showing are only
     * logged.
     */
    private void showErrorDialog(String info) {
        if (serverChoosing) {
            return;
        }
        try {
            if(errorDialog != null && errorDialog.isShowing()){
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", info, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showTradeServerChooser();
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
     * Builds the request from the logged-in account's fund account and trade password; nothing is
     * sent when no net object exists.
     */
    private void changePassword(String oldCommandPwd, String newCommandPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldCommandPwd;
        modfiyPwdBean.newPwd = newCommandPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (qlApp != null && qlApp.mTradegpNet != null) {
            qlApp.mTradegpNet.setHandler(mainHandler);
            qlApp.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    /**
     * Counts matches by searching again from one past each hit, with -2 as a start marker so the
     * first search begins at index 0. For "a|b|c" and "|": hits at 1 and 3, then -1, so it returns
     * 2.
     */
    private int countOccurrences(String str, String s) {
        int movePosition = -2, controlLoop = 0;
        while (movePosition != -1) {
            if (movePosition == -2) movePosition = -1;
            movePosition = str.indexOf(s, movePosition + 1);
            if (movePosition != -1) controlLoop++;
        }
        return controlLoop;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // arg1 0 re-reads password and security code from the fields and sends the login
                // request.
                if (msg.arg1 == 0) {
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    requestLoginWithIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    qlApp.gpAccountInfo.mBasicInfo.safeType = safeType;//同步保存登录安全验证方式
                    qlApp.gpAccountInfo.mBasicInfo.accountType = accountType;//同步保存登录账户类型
                    qlApp.gpAccountInfo.mBasicInfo.PassWord = password;
                    qlApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    if ("1".equals(qlApp.gpAccountInfo.mBasicInfo.loginType)) {//初始登录
                        showChangePwdDialog();
                    } else {
                        qlApp.isGpLogin = true;
                        onLoginSuccess();
                    }

                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    qlApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    qlApp.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;
            case 102:
                // Text containing the connection-failure phrase opens the error dialog and returns
                // before refreshAuthCode; any other text goes to a plain dialog unless the error
                // dialog is already up.
                if (msg.obj instanceof String) {
                    String serverResult = (String) msg.obj;
                    dismissProgress();
                    if (serverResult.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }else{
                        if(errorDialog==null||!errorDialog.isShowing())
                            showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 107:
                // Marks the stock login as inactive; arg1 1 opens the error dialog with its server
                // chooser, any other value shows the text as a toast.
                app.isGpLogin = false;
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
            case 205:
                // With the network up, the error dialog offers the server chooser; with it down,
                // only a toast is shown.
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
     * Preselects the current method (the last matching index, else 0). The choice is saved to
     * auth_code_gp for setupAuthCodeInput, and code 0 also draws a fresh image code.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> safeTypes) {
        int authodeIndex = 0;
        String[] arrHeaders = new String[safeTypes.size()];
        for (int i = 0; i < safeTypes.size(); i++) {
            if (safeTypes.get(i).code == safeType) {
                authodeIndex = i;
            }
            arrHeaders[i] = safeTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(arrHeaders, authodeIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String key, int whichWhat) {
                qlApp.spUtils.putInt("auth_code_gp", safeTypes.get(whichWhat).code);
                safeType = safeTypes.get(whichWhat).code;
                if (safeTypes.get(whichWhat).code == 0) {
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
                checkButton.setText(key);
            }
        });
        dialog.show();
    }

    /**
     * 展示账户类型选择框
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypes) {
        // Same pattern for account types: the last match is preselected and the choice is saved to
        // account_type_gp, which loadTradeConfig reads.
        int authodeIndex = 0;
        String[] arrHeaders = new String[accountTypes.size()];
        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).code == accountType) {
                authodeIndex = i;
            }
            arrHeaders[i] = accountTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(arrHeaders, authodeIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String key, int whichWhat) {
                qlApp.spUtils.putInt("account_type_gp", accountTypes.get(whichWhat).code);
                accountType = accountTypes.get(whichWhat).code;
                if (accountTypes.get(whichWhat).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金帐号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses the public IP from QueryIPUtil and falls back to the local address on failure; either
     * path sends the login.
     */
    public void requestLoginWithIp(String strAccount, String pwd, int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ipContent) {
                sendTradeLogin(strAccount, pwd, type, ipContent);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(strAccount, pwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Collects account, password, device identifiers, branch code and file version into one
     * request. Only safeType 4 sends the typed code as safePwd; every other method sends an empty
     * value. Nothing is sent without a net object.
     */
    private void sendTradeLogin(String strAccount, String pwd, int type, String ipContent) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;//帐号类型
        tradeLoginBean.account = strAccount;//帐号
        tradeLoginBean.tradePwd = pwd;//密码
        tradeLoginBean.phone = qlApp.spUtils.getString("phone");
        tradeLoginBean.ip = ipContent;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = qlApp.IMEI;
        tradeLoginBean.imsi = qlApp.IMSI;
        tradeLoginBean.iccid = qlApp.ICCID;
        tradeLoginBean.lineNumber = qlApp.LINENUMBER;
        tradeLoginBean.batteryPercentage = NetUtils.getBatteryPercentage(context);
        tradeLoginBean.version = qlApp.ql_version;
        // yybCode is set by the adapter while it draws the selected branch row.
        tradeLoginBean.code_yyb = qlApp.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if(safeType==4){
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        }else{
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }

        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.fileVersion = qlApp.fileVersion;
        if (qlApp != null && qlApp.mTradegpNet != null) {
            qlApp.mTradegpNet.setHandler(mainHandler);
            qlApp.mTradegpNet.login(tradeLoginBean);
        }
    }

    /**
     * Shows the broker's name and icon, rebuilds the trade address list and reloads the trade
     * config. The icon is looked up as "appicon_" plus qsdm in mipmap; getIdentifier returns 0
     * when absent, so the default icon is used.
     */
    private void applyBrokerInfo(BrokersInfo broker) {
        brokerNameText.setText(broker.qsName);
        qlApp.mBrokersInfo = broker;
        String iconName = "appicon_" + broker.qsdm; // 资源文件名
        String packageName = context.getPackageName(); // 应用包名
        int imgId = getResources().getIdentifier(iconName, "mipmap", packageName);
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        Set<String> hashset = new HashSet<>();
        // Addresses come from the saved addr_list and from the brokers.cfg asset, and both are
        // scanned the same way.
        String serverAddrList = qlApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Tries addr1..addrN, where N is the number of '|' characters in the list, and stops
            // at the first missing entry; e.g. three '|' gives addr1 to addr3. Kept entries
            // contain the broker name but not "期权" (options), reduced to the text before their
            // first '|'.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                if (addr.contains(broker.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    String[] serverAddress = addr.split("\\|");
                    hashset.add(serverAddress[0]);
                }
            }
        }

        MIniFile brokersFile = new MIniFile();// 配置文件
        String trimEngineByteText = brokersFile.getFromAssets(context, "brokers.cfg");
        brokersFile.setData(trimEngineByteText);
        String addrList = brokersFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(broker.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                String[] serverAddress = addr.split("\\|");
                hashset.add(serverAddress[0]);
            }
        }
        // The HashSet drops duplicates found in both sources; its iteration order is undefined, so
        // the saved order can differ from config order.
        List<String> newAddrList = new ArrayList<>();
        newAddrList.addAll(hashset);
        for (String addrNew : newAddrList) {
            L.i(TAG, "Final addr--->" + addrNew);
        }
        // Replaces addr_trade_gp, which the chooser and initView read, then filters it with the
        // saved pick into serverAddresses.
        qlApp.spUtils.putArray(newAddrList, "addr_trade_gp");
        serverAddresses = filterByKeyword(qlApp.spUtils.getArray("addr_trade_gp"), qlApp.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + broker.qsdm + ".ini");
        // Resets the app's config file and reloads tradeCfg before loadTradeConfig rebuilds the
        // pickers from it.
        qlApp.resetConfigurationFile();
        tradeCfg = qlApp.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Draws yybOptions in the spinner; getItem and getItemId both return the position, not the
     * entry.
     */
    private class myAdapter extends BaseAdapter {
        public final class ViewHolder {
            public TextView textView;
        }

        @Override
        public int getCount() {
            return yybOptions == null ? 0 : yybOptions.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are reused, keeping their TextView in a ViewHolder tag.
            PingAnQLLoginGpFragment.myAdapter.ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, viewGroup, false);
                holder = new PingAnQLLoginGpFragment.myAdapter.ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.tv_text);
                view.setTag(holder);
            } else {
                holder = (PingAnQLLoginGpFragment.myAdapter.ViewHolder) view.getTag();
            }

            String[] split = (yybOptions[i] == null ? "" : yybOptions[i]).split(",");
            // Drawing the selected row is what records the selection: selectedYyb, the index for
            // saveBusinessCode, and the code after the comma in qlApp.yybCode for the login
            // request. "Main,12" shows Main and sets yybCode to "12".
            if (i == yybSpinner.getSelectedItemPosition() && yybOptions[i] != null) {
                selectedYyb = yybOptions[i];
                selectedYybIndex = i;
                qlApp.yybCode = split[1];
            }
            holder.textView.setText(split[0] + "");
            return view;
        }
    }
}
