/*
 * Runs a trade login screen: it loads account-type and security-mode lists from the trade config,
 * builds the server address list for the chosen broker, and checks the user's input before opening
 * a connection through app.mTradeqqNet. Replies come back as messages to onReceiveMessage through
 * mainHandler. After the connection step, queryIpAndLogin and sendRequestLogin send the login
 * request. After a successful login, optional hint, risk and evaluation dialogs run, then
 * onLoginSuccess saves the account and navigates according to fromPage. Broker events rebuild
 * addrList and reload the config, and fields such as user, pwd, safeType, accountType and
 * trade_pwd carry state between these steps.
 */
package com.brisavex.ui.dongfangcaifu.login;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class DongFangCaiFuLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = DongFangCaiFuLoginForQQActivity.class.getSimpleName();

    private TextView tvTitle;
    private TextView tvBack;
    private ImageView ivQsIcon;

    private EditText etUser;
    private EditText etPwd;

    private TextView tv_loginqq_minute;
    private TextView mTvQs;

    private Button btLoginTrade;
    private LinearLayout layout_loginqq_on;

    /**
     * Read from the input fields when the login button is tapped and read again when the
     * connection reply arrives; saveUser and the login request both use these values.
     */
    private String user;
    private String pwd;

    public SPUtils spUtils;

    private LoginPopupWindow mPopupWindow;

    private ImageView ivUser;

    private EditText et_authCode;
    private ImageView iv_authCode;
    private RelativeLayout rl_login_authcode;
    private String authCode;

    private Button bt_change;
    /**
     * Taken from the "from_which_page" extra in initView, with -1 as the default; back and
     * navigateAfterLogin choose their result or next screen from this value.
     */
    private int fromPage = -1;

    /**
     * Security mode code. It is set by updateAuthCodeView and by the mode dialog, and is forced to
     * 1 on one server error. Only 0 makes checkInput verify the local image code, and only 4 sends
     * the field's text as safePwd.
     */
    private int safeType;
    private TextView tv_clean;

    /**
     * Server addresses handed to startTradeLogin; built in initData and again in applyBrokerInfo
     * by filtering the stored list against the selected address.
     */
    private List<String> addrList;
    /**
     * Both arrays are keyed by position 0..n-1 as they are parsed, so get(i) inside index loops
     * works like a list lookup.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    public Gson gson = new Gson();
    /**
     * Stays -1 until initView reads the LoginAuthCode/authcode ini value (default 0); only 1 shows
     * the image-code row and enables the check in checkInput.
     */
    private int iAuthCodeEnabled = -1;
    private AuthCode authCoder = new AuthCode();

    private TextView tv_type;
    private int accountType;
    protected QlMobileApp app;
    /**
     * Holds the code-field text captured at connection time, or the new password typed in the
     * change dialog; it is stored as CommandPassWord after login or a password change.
     */
    private String trade_pwd;
    private DialogUtils dialog;

    /**
     * Only fromPage 2 and 9 set RESULT_CANCELED; every other source leaves the default result, and
     * the caller finishes the activity afterwards.
     */
    private void back(){
        if(fromPage == 2) {
            setResult(RESULT_CANCELED);
        }else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Always stores the account first, then picks the follow-up by fromPage. For example, 13 opens
     * TradeActivity at index 0, and 12 and 15 return the custom result codes 986 and 985. Values
     * with no branch, such as -1, only save the account. Callers finish the activity afterwards in
     * any case.
     */
    private void navigateAfterLogin(){
        app.spUtils.putString("account_qq", user);
        saveAccount();

        if(fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        }else if (fromPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // The incoming intent is retargeted rather than rebuilt, so every extra this screen
            // was started with passes on to the next screen; the branch for 10 does the same.
            Intent intent= getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent= getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if (fromPage == 21) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows the risk-level table with a single button "5". Clicking it calls checkRiskInfo again,
     * so the user comes back to the risk dialog rather than finishing login.
     */
    private void showRiskTable(){
        Bundle args = new Bundle();
        args.putString("dialog_title", "风险等级对照表");
        args.putString("data_url", getString(R.string.feng_xian_url));
        args.putString("dialog_button", "5,确认|");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    checkRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 风险提示信息处理
     */
    private void checkRiskInfo() {
        // Empty risk text skips the dialog and completes login at once. Otherwise the MutualInfo
        // string defines the buttons, and each click's item.value picks the branch below.
        String strRiskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;

        if (!TextUtils.isEmpty(strRiskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", strRiskInfo);
            args.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            final String strForce = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    // Every button first regenerates the image code and closes the dialog, so a
                    // branch that does not complete login leaves the user on a fresh login form.
                    refreshAuthCode();
                    dialog.dismiss();
                    String strDialogType = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Choice 0 never completes login; the choice is only sent to the server when
                    // MutualBJ is "1".
                    if ("0".equals(item.value)) {
                        if ("1".equals(strDialogType)) {
                            submitRiskCheck(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        // Choices 1 and 2 complete login, sending the choice first only when
                        // MutualBJ is "1".
                        if ("1".equals(strDialogType)) {
                            submitRiskCheck(item.value);
                            onLoginSuccess();
                        } else {
                            onLoginSuccess();
                        }
                    } else if ("3".equals(item.value)
                            || "4".equals(item.value)) {
                        // Choices 3 and 4 do not complete login. A URL starting with "http" (which
                        // also covers "https") opens in the system browser; any other non-empty
                        // value opens RiskCheckActivity with from_where 1; an empty URL does
                        // nothing.
                        String sUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(sUrl)) {
                            if (sUrl.toLowerCase().startsWith("http")
                                    || sUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(sUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(DongFangCaiFuLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("99".equals(item.value)) {
                        // Choice 99 shows the table, whose button brings this dialog back through
                        // checkRiskInfo.
                        showRiskTable();
                    } else if ("8".equals(item.value)) {
                        // Choice 8 sends a base query with the stored account and password and
                        // does not complete login here.
                        TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

                        if(app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBaseQuery(bean);
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            onLoginSuccess();
        }
    }

    /**
     * Returns true at once for any non-zero safeType. In mode 0 with the image code enabled, the
     * trimmed input must be non-empty and must equal the generated code exactly. For example,
     * generated "4821" and input "4812" shows an error and draws a new code.
     */
    private boolean checkInput(){
        if(safeType != 0)return true;
        String inputAuthCode = et_authCode.getText().toString().trim();
        if (iAuthCodeEnabled == 1) {
            if (inputAuthCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            if (!authCode.equals(inputAuthCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Makes a new 4-character code and draws it on iv_authCode. Debug builds prefill the field in
     * mode 0. Otherwise the field is cleared, which also wipes a typed command code after each
     * failure that calls this method.
     */
    private void refreshAuthCode(){

        authCode = authCoder.genAuthCode(4);
        iv_authCode.setBackgroundDrawable(authCoder.createAuthCode(authCode));

        authCoder.createAuthCode(authCode).getBitmap().recycle();

        if(QlMobileApp.getInstance().getIsDebug()){
            if(safeType == 0) {
                et_authCode.setText(authCode);
            }
        }else{
            et_authCode.setText("");
        }
    }

    /**
     * Login type "1" opens the change-password dialog instead, and isTradeLogin stays unset until
     * the change reply (arg1 25) arrives. Any other type marks the login, navigates, stamps the
     * time and closes the screen.
     */
    private void onLoginSuccess() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwd();
        } else {
            app.isTradeLogin = true;
            navigateAfterLogin();
            saveTime();
            finish();
        }
    }

    /**
     * Shows the clear button only while the user field holds text; clearing through that button
     * fires this watcher again and hides it.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if(s.length() > 0) {
                tv_clean.setVisibility(View.VISIBLE);
            }else{
                tv_clean.setVisibility(View.GONE);
            }

        }
    };

    private MIniFile tradeCfg = null;
    /**
     * Reads the config once per instance unless applyBrokerInfo has already replaced tradeCfg.
     * Entries are separated by "|" and fields within an entry by ",". Account types take their
     * label from field 1 and their code from field 2, as STD numbers fields. An empty value still
     * splits into one entry, so the type selector icon is hidden whenever there are one or fewer
     * entries.
     */
    private void loadCfgFile() {
        if(tradeCfg == null)
            tradeCfg = app.getTradeCfg();

        String accountTypesStr = tradeCfg.ReadString("login", "账号类型", "");
        String AuthCodeStr = tradeCfg.ReadString("login", "安全方式", "");

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(logTag, "账号类型:" + accountTypesStr);
        L.i(logTag, "安全方式:" + AuthCodeStr);

        String[] array = accountTypesStr.split("\\|");
        if(array.length <= 1){
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        authTypes.clear();
        if (array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(array[i], 1, ',');
                keyValue.code = STD.getValueInt(array[i], 2, ',');
                STD.getValueInt(array[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }

        // A saved type wins; otherwise the first configured code is used. Code 7 switches the
        // label to the customer-number wording, and every other code uses the fund-account
        // wording.
        int account_type_qq = app.spUtils.getInt("account_type_qq", -1);
        if(account_type_qq == -1){
            account_type_qq = accountTypes.get(0).code;
        }
        if(account_type_qq == 7){
            tv_type.setText("账户类型(客户号)");
        }else{
            tv_type.setText("账户类型(资金账号)");
        }

        accountType = account_type_qq;

        // Security modes reverse the field order used above: label from field 1 and code from
        // field 3.
        String[] array1 = AuthCodeStr.split("\\|");

        if (array.length > 0) {
            for (int i = 0; i < array1.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(array1[i], 1, ',');
                keyValue.code = STD.getValueInt(array1[i], 3, ',');
                STD.getValueInt(array1[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }

        updateAuthCodeView();
    }

    /**
     * Deletes the first slot whose stored name equals user, then appends the account as a new slot
     * and persists the count. For example, with COUNTQQ 2 and the user in slot 1, slot 1 is
     * cleared and the account is written to slot 3 with the count stored as 3, so the count only
     * grows.
     */
    private void saveAccount(){
        //保存账号信息
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, user)) {
                    AccountTool.clearUser(spUtils, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveUser();

        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Chooses the saved mode or, failing that, the first configured code. With several modes the
     * switch button shows the matching label. Code 0 gives a plain numeric field beside the image,
     * and any other code gives a numeric password field with the image hidden. safeType takes the
     * chosen value even when no configured entry matches it.
     */
    private void updateAuthCodeView(){
        if (authTypes.size() > 0) {
            int auth_code_qq = app.spUtils.getInt("auth_code_qq", -1);
            if(auth_code_qq == -1){
                auth_code_qq = authTypes.get(0).code;
            }
            if(authTypes.size() > 1){
                int i = 0;
                for (i = 0; i < authTypes.size(); i++) {
                    if(authTypes.get(i).code == auth_code_qq){
                        bt_change.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if(auth_code_qq == 0){
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    iv_authCode.setVisibility(View.VISIBLE);
                    bt_change.setVisibility(View.VISIBLE);

                    et_authCode.setHint("请输入验证码");
                }else{
                    iv_authCode.setVisibility(View.GONE);
                    bt_change.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请输入口令验证码");
                    et_authCode.setText("");
                }
            }else{
                // With a single mode the switch button is hidden only for the image-code mode; for
                // any other mode it stays visible, labelled with that mode.
                if(authTypes.get(0).code == 0){
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    bt_change.setVisibility(View.GONE);
                    iv_authCode.setVisibility(View.VISIBLE);

                    et_authCode.setHint("请输入验证码");
                }else{
                    iv_authCode.setVisibility(View.GONE);
                    bt_change.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请口令验证码");
                    et_authCode.setText("");
                    bt_change.setText(authTypes.get(0).label);
                }
            }
            safeType = auth_code_qq;
        }
    }

    /**
     * Pairs a config label with its numeric code for the account-type and security-mode arrays.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }

    /**
     * Records the login moment as local "yyyy-MM-dd HH:mm:ss" text under login_time_qq.
     */
    private void saveTime(){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String strDate = sdf.format(date);

        L.e("当前时间：" + strDate);
        app.spUtils.putString("login_time_qq", ""+strDate);

    }

    /**
     * Increments COUNTQQ before writing, so the new slot index equals the new count. Each holder
     * entry in gdzhList becomes a Shares item carrying its holder code.
     */
    private void saveUser() {

        app.COUNTQQ += 1;

        Account account = new Account();

        String name = user;
        String code = pwd;
        String gddm;

        for (AccountInfo.StockHolderInfo holderInfo : app.qqAccountInfo.gdzhList) {
            gddm = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gddm;
            account.lst.add(shares);
        }

        account.accName = name;
        account.accPwd = code;

        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * True only while the server chooser is open; showDialog(String) does nothing while it is set,
     * and startTradeLogin and the chooser's selection clear it.
     */
    private boolean selectAddress;
    // 选择地址
    private void selectAddress(){

        // Reads the full stored address list rather than the filtered field, and the selection
        // callback indexes this same local list.
        List<String> addrList = app.spUtils.getArray("addr_trade_qq");
        String address = app.mConnectAddress.qqAddress;

        if(addrList == null || addrList.size() < 1) {
            return;
        }

        List<String> address1 = new ArrayList<String>();

        int i = 0;
        int pos = 0;
        for(String address2:addrList){
            // Each entry displays its second "|" field; the entry equal to the current connection
            // address gets a marker and is preselected, otherwise the first entry is.
            String address3 = STD.getValue(address2, 2, '|');
            if(TextUtils.equals(address2, address)){
                address3 = address3+" (当前连接服务器)";
                pos = i;
            }

            address1.add(address3);
            i++;
        }

        selectAddress = true;

        final SingleChoiceDialog mAuthDialog = new SingleChoiceDialog(DongFangCaiFuLoginForQQActivity.this);
        mAuthDialog.setTitle("选择交易服务器");
        mAuthDialog.setData(address1, pos, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String info, int index) {

                // Logs in again using only the chosen address.
                List<String> addrListT = new ArrayList<>();
                addrListT.add(addrList.get(index));

                L.i("address==选择==>" + addrList.get(index));

                startTradeLogin(addrListT);

                selectAddress = false;
            }
        });
        mAuthDialog.show();

    }

    /**
     * Skipped while the server chooser is open. Any dialog already showing is replaced, and its OK
     * button opens the server chooser so the user can retry on another address.
     */
    private void showDialog(String ret){

        if(selectAddress){
            return;
        }

        try {

            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }

            dialog = new DialogUtils(this, "提示", ret, null, true);

            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    // Cancel
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    selectAddress();
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Adds FLAG_SECURE to the window when the app config forbids screenshots.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Runs on the main thread because it updates views. An event without broker data is ignored;
     * otherwise the broker is applied and its code and name are saved for initBrokerInfo on the
     * next launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {

        BrokersInfo info = brokersEvent.getBrokers();
        if (info == null) {
            return;
        }

        applyBrokerInfo(info);

        // 保存用户的券商信息
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    /**
     * The login branch checks, in order: network, empty user, empty password, the image code, and
     * the phone-state permission. Any failure stops before a connection is attempted. The IMEI and
     * IMSI are read only after the permission is confirmed.
     */
    @Override
    public void onClick(View v) {
        int layoutId = v.getId();
        if (layoutId == R.id.btn_login_trade) {

            user = etUser.getText().toString().trim();
            pwd = etPwd.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(DongFangCaiFuLoginForQQActivity.this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }

            // 校验参数
            if (TextUtils.isEmpty(user)) {
                Toast.makeText(DongFangCaiFuLoginForQQActivity.this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(DongFangCaiFuLoginForQQActivity.this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if(!checkInput()){return;}
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(logTag, "READ_PHONE_STATE Permission Denied");
                // Stops here after showing the permission tip; request code 122 is handled in
                // onRequestPermissionsResult, which then starts the login with or without device
                // ids.
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                return;
            }else{
                L.i(logTag, "READ_PHONE_STATE Permission 已授权");
            }
            app.IMEI = NetUtils.getIMEI(activity);
            app.IMSI = NetUtils.getIMSI(activity);

            startTradeLogin(addrList);

        } else if (layoutId == R.id.layout_loginqq_on) {
            mPopupWindow = new LoginPopupWindow(DongFangCaiFuLoginForQQActivity.this, 0);
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                mPopupWindow.showAtLocation(layout_loginqq_on, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                mPopupWindow.isShowing();
                mPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String inputValue) {
                        // The chosen value is shown in minutes and saved both to preferences and
                        // to app.ProgressTimeQQ, which initData restores on the next launch.
                        tv_loginqq_minute.setText(inputValue + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", inputValue);
                        app.ProgressTimeQQ = inputValue;
                    }
                });
            }
        } else if (layoutId == R.id.tv_back) {
            back();
            finish();

        } else if (layoutId == R.id.iv_user) {
            // Opens the account manager with source 13; a result code of 577 returns the chosen
            // account name, which onActivityResult places in the user field.
            Intent intent = new Intent(DongFangCaiFuLoginForQQActivity.this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);

        } else if (layoutId == R.id.iv_authCode) {
            refreshAuthCode();
        }else if (layoutId == R.id.iv_accType) {
            L.i(logTag, "点击选择账号类型"+accountTypes.size());
            // The type chooser is skipped when there is at most one configured type; the
            // security-mode button below follows the same rule.
            if(accountTypes.size() <= 1){
                return;
            }
            showAccoutDialog(accountTypes);
        }else if (layoutId == R.id.bt_check) {
            if(authTypes.size() <= 1){
                return;
            }
            showDialog(authTypes);
        }else if (layoutId == R.id.tv_clear) {
            etUser.setText("");
        }
    }

    /**
     * Request 122 always continues to login. Granted permission reads the real device ids, and
     * denial stores fixed placeholder strings in their place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                }
                startTradeLogin(addrList);
                break;
            default:
                break;
        }
    }

    /**
     * Registers this activity as the click handler for every tappable view that onClick branches
     * on.
     */
    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        btLoginTrade.setOnClickListener(this);
        layout_loginqq_on.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        iv_authCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        bt_change.setOnClickListener(this);
        tv_clean.setOnClickListener(this);
    }

    /**
     * 初始化qs信息
     */
    public void initBrokerInfo() {
        // Returns early for any configured broker code other than 0, including the missing-key
        // default of -1. Only a code of 0 uses the broker saved by onEvent, and a saved code of 0
        // means no broker has been chosen yet.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);

        if (qsdm != 0){
            return;
        }
        qsdm = app.spUtils.getInt("brokers_code");

        if (qsdm != 0) {

            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");

            applyBrokerInfo(app.mBrokersInfo);
        } else {
            //用户未选择券商
            mTvQs.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);


        // The broker picker is wired only when no broker is set or isGpLogin is false; otherwise
        // the method returns before the listener is attached.
        if(!((app.mBrokersInfo == null) || (!(app.isGpLogin)))){
            return;
        }
        findViewById(R.id.rl_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换券商
                if (v.getId() == R.id.rl_account) {//跳转到选择券商页面
                    startActivity(new Intent(context, QLSelectBrokersActivity.class));
                }
            }
        });
    }

    /**
     * Clears the chooser flag, shows progress and builds the network object from the given
     * addresses. A null network object means no address was usable. The handler is attached before
     * connecting so that every reply reaches onReceiveMessage. An idle connection starts
     * keep-alive; a live one starts a new session with the fixed tag.
     */
    private void startTradeLogin(List<String> addressList) {

        selectAddress = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList);

        if(app.mTradeqqNet == null){
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);

        L.i(logTag, "是否断开连接："+app.mTradeqqNet.isConnected());

        if(!app.mTradeqqNet.isConnected()){
            app.mTradeqqNet.startKeepAlive();
        }else{
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * When the SMS switch is on and no phone number is stored, verification opens with request
     * code 1, and cancelling it closes this screen through onActivityResult. app is assigned here,
     * before initView and initData use it.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            // 未进行手机验证,跳转到验证页面
            String sphone = super.app.spUtils.getString("phone");
            if (TextUtils.isEmpty(sphone)) {
                Intent intent = new Intent(DongFangCaiFuLoginForQQActivity.this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }

        setContentView(R.layout.ql_activity_login_qq);
        app = QlMobileApp.getInstance();
    }

    /**
     * Reads the source page and the image-code switch, binds the views and restores COUNTQQ so
     * saveAccount continues numbering from the last stored slot.
     */
    @Override
    protected void initView() {

        try {
            Intent intent = getIntent();
            fromPage = intent.getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        iAuthCodeEnabled = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);

        ivQsIcon = (ImageView) findViewById(R.id.iv_qsicon);
        mTvQs = (TextView) findViewById(R.id.tv_qs);

        etUser = (EditText) findViewById(R.id.et_user);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tv_type = (TextView) findViewById(R.id.tv_type);

        btLoginTrade = (Button) findViewById(R.id.btn_login_trade);
        layout_loginqq_on = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        tv_loginqq_minute = (TextView) findViewById(R.id.tv_loginqq_minute);

        ivUser = (ImageView) findViewById(R.id.iv_user);
        et_authCode = (EditText) findViewById(R.id.et_authCode);
        iv_authCode = (ImageView) findViewById(R.id.iv_authCode);
        rl_login_authcode = (RelativeLayout) findViewById(R.id.rl_login_authcode);

        tv_clean = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(DongFangCaiFuLoginForQQActivity.this);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        bt_change = (Button) findViewById(R.id.bt_check);
        etUser.addTextChangedListener(textWatcher);
    }

    /**
     * initBrokerInfo may call applyBrokerInfo, which already runs loadCfgFile; loadCfgFile runs
     * again here in any case. The user field is filled from the "account_qq_zjzh" extra, otherwise
     * with an empty value for fromPage 3, otherwise with the last saved account.
     */
    @Override
    protected void initData() {
        initBrokerInfo();
        loadCfgFile();
        tvTitle.setText(R.string.ql_option_trade_login);
        try {
            String accName = getIntent().getStringExtra("account_qq_zjzh");

            if (TextUtils.isEmpty(accName)) {
                if(fromPage == 3) accName = "";
                else accName = app.spUtils.getString("account_qq");
            }
            etUser.setText(accName);
            etUser.setSelection(etUser.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");

        if (!TextUtils.isEmpty(progressTime)) {
            tv_loginqq_minute.setText(progressTime+"分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            tv_loginqq_minute.setText(app.ProgressTimeQQ + "分钟");
        }

        if (iAuthCodeEnabled == 1) {
            rl_login_authcode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rl_login_authcode.setVisibility(View.GONE);
        }

        // Restores the address list from preferences so a login works without a broker event in
        // this session.
        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initParams() {

    }

    /**
     * Preselects the entry whose code equals the current safeType, falling back to the first. A
     * choice saves the code and switches the field, and choosing the image mode also draws a new
     * code.
     */
    private void showDialog(SparseArray<KeyValue> authTypes) {

        final String[] safeKinds = new String[authTypes.size()];
        int pos = 0;
        for (int i = 0; i < authTypes.size(); i++) {
            if(authTypes.get(i).code == safeType){
                pos = i;
            }
            safeKinds[i] = authTypes.get(i).label;
        }

        final MultifunctionDialog mAuthDialog = new MultifunctionDialog(this);
        mAuthDialog.showChoiceWithSelection(safeKinds,pos, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String info, int index) {
                app.spUtils.putInt("auth_code_qq", authTypes.get(index).code);
                safeType = authTypes.get(index).code;
                if(authTypes.get(index).code == 0){
                    iv_authCode.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_authCode.setHint("请输入验证码");
                    refreshAuthCode();
                }else{
                    iv_authCode.setVisibility(View.GONE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请输入口令验证码");
                    et_authCode.setText("");
                }
                bt_change.setText(info);
            }
        });
        mAuthDialog.show();
    }

    /**
     * 查询ip后登录
     */
    public void queryIpAndLogin(String account, String pwd, int accountType) {

        // Uses the looked-up public address when the lookup succeeds and falls back to the
        // device's local address when it fails; either way the login request is sent.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {

                sendRequestLogin(account, pwd, accountType, NetUtils.getLocalIpAddress());

            }

            @Override
            public void doSuccess(String realIp) {

                sendRequestLogin(account, pwd, accountType, realIp);

            }
        });
    }

    /**
     * Builds the login request from the form, device and app details. safePwd carries the
     * code-field text only in mode 4 and is empty in every other mode. The handler is attached
     * again so the login reply reaches onReceiveMessage.
     */
    private void sendRequestLogin(String account, String pwd, int accountType, String ip) {

        L.i(logTag, "IMEI:"+app.IMEI);

        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;

        bean.att = 6;
        bean.market = 0;

        bean.account = account;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");

        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);

        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = et_authCode.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;

        if(app != null && app.mTradeqqNet != null){
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }

        // The serialized request is kept in preferences under qqlogin_info.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * Dispatches network replies by what, arg1 and arg2. Every error path regenerates the image
     * code so a retry needs a fresh entry.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 106:
                // Message 106 clears the login flag. arg1 1 offers the server chooser through the
                // failure dialog; otherwise any String payload is toasted.
                app.isTradeLogin = false;
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    // 提示用户连接交易服务器失败
                    showDialog("连接交易服务器失败!");
                } else {
                    Object obj = msg.obj;
                    if(obj instanceof String){
                        showToast((String) obj);
                    }
                }
                refreshAuthCode();
                break;

            case 100:
                // This reply pair starts the login itself. The fields are read again at this
                // moment, and the code field is kept as trade_pwd for CommandPassWord.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    user = etUser.getText().toString().trim();
                    pwd = etPwd.getText().toString().trim();
                    trade_pwd = et_authCode.getText().toString().trim();
                    queryIpAndLogin(user, pwd, accountType);
                } else if (msg.arg1 == 1) {

                    // arg1 1 stores the session details on the account info. When qqSdxEnable is
                    // set, a non-empty AccountHint is shown first and then the risk flow runs;
                    // otherwise login completes at once.
                    dismissProgressDialog();
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = pwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = trade_pwd;
                    if (app.qqSdxEnable) {
                        final String sContent = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(sContent)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", sContent);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        onLoginSuccess();
                    }
                } else if (msg.arg1 == 25) { // 修改认证口令回调
                    // arg1 1 carries the password-change reply. It finishes login the same way as
                    // the plain branch of onLoginSuccess, storing the new command password first.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = trade_pwd;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveTime();
                    DongFangCaiFuLoginForQQActivity.this.finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0 && msg.obj instanceof MDBFNew) {
                    showEvaluationDialog(app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);
                }
                break;

            case 102: {
                Object obj = msg.obj;
                if (obj instanceof String && !suppressErrorTip) {
                    String ret = (String) obj;
                    // Broker 34 with the machine-binding text retries at once in mode 1. The
                    // progress dialog stays open and the image code is not refreshed, because the
                    // method returns early.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34
                            && ret.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(user, pwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection-failure text offers the server chooser. Other errors are shown
                    // only when no dialog is already on screen, so messages are not stacked.
                    if (ret.contains("连接交易服务器失败")) {
                        showDialog("连接交易服务器失败!");
                        return;
                    }
                    if (dialog == null || !dialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            }

            case 204:
                dismissProgressDialog();
                // Message 204 distinguishes a reachable network, which gets the server chooser,
                // from no network, which only gets a toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showDialog("连接交易服务器失败!");

                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * 修改口令弹框
     **/
    private void showChangePwd() {

        // Shown when onLoginSuccess sees login type "1"; confirming the dialog hands its inflated
        // view to modfiyPwd for validation.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String info, int index) {
                modfiyPwd(view);
            }
        });

        multifunctionDialog.show();
    }

    public void modfiyPwd(View v) {

        // All three fields must be non-empty and the new password must match the confirmation.
        // trade_pwd is set before sending so the arg1 25 reply can store it, and type 4 is sent as
        // the password kind.
        EditText mEditText_Oldpsw = (EditText) v.findViewById(R.id.et_pwd);
        EditText mEditText_Newpsw = (EditText) v.findViewById(R.id.et_newPwd);
        EditText mEditText_psw_confirm = (EditText) v.findViewById(R.id.et_confirmPwd);

        String oldpsw = mEditText_Oldpsw.getText().toString().trim();
        if (TextUtils.isEmpty(oldpsw)) {
            showToast("请输入原密码");
            return;
        }

        String newpsw = mEditText_Newpsw.getText().toString().trim();
        if (TextUtils.isEmpty(newpsw)) {
            showToast("请输入新密码");
            return;
        }

        String snewpsw = mEditText_psw_confirm.getText().toString().trim();
        if (TextUtils.isEmpty(snewpsw)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newpsw, snewpsw)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        trade_pwd = newpsw;
        submitRequest(oldpsw, newpsw, 4);
    }

    /**
     * 显示弹框
     */
    private void showEvaluationDialog(String info) {

        // Button "0" sends sendTradeBase1 and completes login. Button "1" only closes the dialog,
        // leaving the user on the login screen without a completed login.
        Bundle args = new Bundle();
        args.putString("dialog_title", "动态测评");
        args.putString("dialog_content", info);
        args.putString("dialog_button", "0,确认|1,取消");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    if("0".equals(item.value)){
                        TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        if(app != null && app.mTradeqqNet != null){
                            app.mTradeqqNet.sendTradeBase1(bean);
                        }

                        onLoginSuccess();
                    }

                    dialog.dismiss();

                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 提交风险确认选项
     */
    private void submitRiskCheck(String mutualValue) {
        // Sends the chosen risk option with the logged-in account and password. The handler is
        // attached again so the reply reaches onReceiveMessage.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualValue;

        if(app != null && app.mTradeqqNet != null){
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(info);
        }
    }

    /**
     * 提交认证口令
     */
    private void submitRequest(String oldpsw, String newpsw, int modifyPsdType) {

        // Sends the old and new passwords with the account's trade password; the reply arrives as
        // arg1 25 in onReceiveMessage.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldpsw;
        bean.newPwd = newpsw;
        bean.pwdType = modifyPsdType;

        if(app != null && app.mTradeqqNet != null){
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * A cancel from the phone verification (request 1) closes this screen. Result 577 from any
     * request fills the user field and moves the cursor to its end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            String stringExtra = data.getStringExtra("account_qq_zjzh");
            etUser.setText(stringExtra);
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }

    /**
     * Shows the broker's name and its "appicon_<code>" mipmap, falling back to the default icon
     * when the lookup returns 0. It then collects addresses from the saved server list and from
     * the bundled brokers.cfg, saves them, filters them, resets the trade config and reloads it.
     */
    private void applyBrokerInfo(BrokersInfo info) {

        mTvQs.setText(info.qsName);
        app.mBrokersInfo = info;

        String imgStr = "appicon_" + String.valueOf(info.qsdm);
        int imgId = getResources().getIdentifier(imgStr, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:"+imgId);
        ivQsIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        HashSet<String> address = new HashSet<>();
        String addrServerList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrServerList)) {

            L.i(logTag, "serverAddrList="+addrServerList);
            String tempAddr = "";
            // The count of "|" bounds the addr1..addrN lookups, and the loop stops at the first
            // missing key. An entry is kept only if it names this broker and lacks the "股票"
            // marker, and only its part before the first "|" is used.
            int count = countOccurrences(addrServerList, "|");

            for (int i = 1; i <= count; i++) {
                tempAddr = STD.getPara(addrServerList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(tempAddr)) {
                    break;
                }
                if (tempAddr.contains(info.qsName) && !tempAddr.contains("股票")) {
                    L.i(logTag, "serveraddr:" + tempAddr);
                    String[] split = tempAddr.split("\\|");
                    address.add(split[0]);
                }
            }
        }
        MIniFile mIni = new MIniFile();
        mIni.setData(mIni.getFromAssets(context, "brokers.cfg"));

        String value = mIni.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList="+value);

        String tempAddr = "";
        int count = countOccurrences(value, "|");

        for (int i = 1; i <= count; i++) {
            tempAddr = STD.getPara(value, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(tempAddr)) {
                break;
            }
            if (tempAddr.contains(info.qsName) && !tempAddr.contains("股票")) {
                L.i(logTag, "localaddr:" + tempAddr);
                String[] split = tempAddr.split("\\|");
                address.add(split[0]);
            }
        }

        // The HashSet removes duplicates found in both sources, but it does not preserve order, so
        // the stored list order is not tied to either source.
        List<String> list = new ArrayList<>();
        list.addAll(address);

        for ( String temp:list){
            L.i(logTag, "Final addr--->"+temp);
        }
        app.spUtils.putArray(list,"addr_trade_qq");
        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadCfgFile();
    }

    /**
     * Counts matches by searching again one character past each hit, starting from 0 through the
     * -2 sentinel. For example, "a|b|c" with "|" gives 2, and an empty input gives 0. Matches of a
     * multi-character word that overlap are each counted.
     */
    private int countOccurrences(String input, String word) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = input.indexOf(word, index + 1);
            if (index != -1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Called with accountTypes despite the parameter name. It preselects the entry whose code
     * equals accountType, and a choice saves that code and switches the label, using the
     * customer-number wording for code 7.
     */
    private void showAccoutDialog(SparseArray<KeyValue> authTypes) {

        final String[] safeKinds = new String[authTypes.size()];
        int pos = 0;
        for (int i = 0; i < authTypes.size(); i++) {
            if(authTypes.get(i).code == accountType){
                pos = i;
            }
            safeKinds[i] = authTypes.get(i).label;
        }

        final MultifunctionDialog mAuthDialog = new MultifunctionDialog(this);
        mAuthDialog.showChoiceWithSelection(safeKinds,pos, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String info, int index) {
                app.spUtils.putInt("account_type_qq", authTypes.get(index).code);
                accountType = authTypes.get(index).code;
                if(authTypes.get(index).code == 7){
                    tv_type.setText("账户类型(客户号)");
                }else{
                    tv_type.setText("账户类型(资金账号)");
                }
            }
        });
        mAuthDialog.show();
    }
}
