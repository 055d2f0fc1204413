/*
 * Runs the trade-account login screen: it fills the form from saved preferences and the trade
 * configuration, checks the input, connects through app.mTradeqqNet and then reacts to server
 * replies in onReceiveMessage. A login click goes connectTrade, then a reply under what 100 with
 * arg1 0 leads to loginWithRealIp and sendTradeLogin, and a reply with arg1 1 leads through
 * optional hint and risk dialogs to completeLogin and navigateAfterLogin. The handlers share state
 * through fields (account, account_pwd, accountType, safeType, fromPage, protocolIndex) and
 * through app.spUtils keys read again on later launches. initData uses views and values set in
 * initView, so initView has to run first. A broker switch rebuilds the stored address list and
 * reloads the trade configuration before the next connection.
 */
package com.brisavex.ui.zhongyuang.login;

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
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class ZhongYuanLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = ZhongYuanLoginForQQActivity.class.getSimpleName();
    /**
     * Backing store handed to AccountTool for the saved-account slots named "QQ_Account" plus an
     * index; app.spUtils keeps the other login preferences.
     */
    public  SPUtils      spHelper;     //管理SP存储账户信息
    public  Gson         gson = new Gson();
    /**
     * Set from QlMobileApp.getInstance() in setContentLayout; the login-result and risk-dialog
     * code reads the account info through this reference, while the rest of the class goes through
     * app.
     */
    protected QlMobileApp qqApp;
    private   TextView    tv_title, tv_back; //登录标题、返回按钮
    private   TextView    tv_qs;            //券商名称
    private   ImageView   iv_qslogo;        //券商图标
    private   EditText    et_user, et_pwd;  //登录用户名、登录密码
    private   TextView    tv_type;          //账户
    private Button       btn_login;
    private LinearLayout layout_loginqq_on; //登录时长选择
    private TextView     tv_loginqq_minute; //登录时长显示
    /**
     * Read from the "from_which_page" extra in initView. It decides whether the account field
     * starts blank (3), which result is set on cancel (QqSetCancelResult) and where
     * navigateAfterLogin goes after a successful login; -1 matches no case.
     */
    private int fromPage = -1;

    /**
     * Trimmed text of et_pwd, taken on the login click and again when the connection reply
     * arrives; it is copied into the account info and into the saved Account.
     */
    private String account_pwd;  //登录密码
    private ImageView     iv_user;                  //用户按钮
    private LoginPopupWindow loginPopup;                //登录时长弹窗
    private EditText      et_authCode;              //验证码登录
    private ImageView     iv_authCode;              //验证码登录
    private RelativeLayout rl_login_authcode;         //验证码按钮布局
    /**
     * The four characters produced by the last refreshAuthCode call; checkAuthCode compares the
     * typed code with it exactly.
     */
    private String        authCodeValue;            //验证码值
    private Button        bt_check;                 //认证方式按钮
    /**
     * Code of the chosen account type, from the "account_type_qq" preference or the first
     * configured entry; 7 switches the label to the customer-number wording and is sent as
     * TradeLoginBean.type.
     */
    private int           accountType;              //账户类别
    /**
     * Code of the chosen security mode. 0 means the local image code, which is checked in
     * checkAuthCode; 4 makes sendTradeLogin send the typed code as safePwd; the machine-binding
     * retry in onReceiveMessage forces it to 1.
     */
    private int           safeType;
    /**
     * Holds the new password from the change-password dialog, or the code field text captured when
     * the connection comes up; both paths end in mBasicInfo.CommandPassWord.
     */
    private String        us_pwd2;
    /**
     * The first character of the second comma field of QQBIniURL, set in showRiskInfo; it goes
     * with each of the three risk queries and into the RiskCheckActivity extras.
     */
    private String protocolIndex;
    private TextView  tv_clear;                 //清空账户按钮
    /**
     * Result of filterFunctionIds over the stored "addr_trade_qq" list and the
     * "select_addr_trade_qq" choice; it is rebuilt after a broker switch and passed to
     * connectTrade on every normal login.
     */
    private List<String> tradeAddresses;
    /**
     * At most one prompt is kept: showMessageDialog replaces a showing one, and the what 102
     * branch skips its error text while this dialog is on screen.
     */
    private DialogUtils messageDialog;

    /**
     * The unmasked account, while et_user shows only StringUtils.maskSensitive of it; the login
     * click uses this value to turn the masked text back into the real account.
     */
    private String savedAccount;
    /**
     * The real account sent to the server; it is also stored under "account_qq" and in the
     * saved-account slots after login.
     */
    private String account;
    /**
     * Fetched from app.getTradeCfg() the first time loadTradeConfig runs, and fetched again by
     * applyBroker after app.resetConfigurationFile().
     */
    private MIniFile tradeCfg = null;
    /**
     * Keys are positions 0..n-1 in configuration order, so get(i) works like a list index in the
     * loops and dialogs below; both sparse arrays are cleared and refilled on each configuration
     * load.
     */
    private SparseArray<KeyValue> dataSetAccountType = new SparseArray<KeyValue>();
    private SparseArray<KeyValue> dataSetAuthCode    = new SparseArray<KeyValue>();
    /**
     * Question list for the risk test: filled on arg1 36, given answer options on arg1 37 and
     * passed as a Serializable extra on arg1 39.
     */
    private List<RiskCheckData>   dataRiskCheck      = new ArrayList<RiskCheckData>();
    /**
     * 监听账号的输入状态
     */
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows the clear button only while the account field has text; clearing it through
            // tv_clear hides the button again through this same callback.
            if (editable.length() > 0) {
                tv_clear.setVisibility(View.VISIBLE);
            } else {
                tv_clear.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 选择券商.
     */
    private View.OnClickListener selectBanks = new View.OnClickListener() {
        // Opens the broker picker only for the rl_account row; restoreBrokerSelection attaches
        // this listener only when no broker is set or app.isGpLogin is false.
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When SmsSwitch is on and no phone number is stored, phone verification opens first as
        // request 1; onActivityResult closes this screen if that request comes back cancelled.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(ZhongYuanLoginForQQActivity.this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                HqUtil.getIntent(intent);
                startActivityForResult(intent, 1);
            }
        }

        setContentView(R.layout.ql_activity_login_qq);

        qqApp = QlMobileApp.getInstance();
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initData() {
        // The broker is restored first because applyBroker rewrites the stored addresses and
        // reloads the trade configuration, which loadTradeConfig then reads.
        restoreBrokerSelection();
        loadTradeConfig();
        tv_title.setText(R.string.ql_option_trade_login);

        try {
            // An explicit account extra wins; otherwise a caller with fromPage 3 gets an empty
            // field and every other caller gets the last account stored under "account_qq".
            String et_UserAccount = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(et_UserAccount)) {
                if (3 == fromPage) {
                    et_UserAccount = "";
                } else {
                    et_UserAccount = app.spUtils.getString("account_qq");
                }
            }
            // The real value is kept in savedAccount while the field shows the masked form, and
            // the cursor is moved to the end of the shown text.
            savedAccount = et_UserAccount;
            et_user.setText(StringUtils.maskSensitive(et_UserAccount));
            et_user.setSelection(et_user.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A saved session length wins and is copied into app.ProgressTimeQQ; without one the app
        // default is shown unchanged.
        String timeQQ = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(timeQQ)) {
            tv_loginqq_minute.setText(timeQQ + "分钟");
            app.ProgressTimeQQ = timeQQ;
        } else {
            tv_loginqq_minute.setText(app.ProgressTimeQQ + "分钟");
        }

        // Only authCodeMode 1, read in initView, shows the image-code row and draws a first code;
        // checkAuthCode enforces the code in the same mode only.
        if (authCodeMode == 1) {
            rl_login_authcode.setVisibility(View.VISIBLE);
            refreshAuthCode();  //获取验证码
        } else {
            rl_login_authcode.setVisibility(View.GONE);
        }
        /**
         * 处理连接
         */
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initView() {
        try {
            // fromPage is read here, before initData uses it to decide whether to prefill the
            // account.
            fromPage = getIntent().getIntExtra("from_which_page", -1);

        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Stays 0 when the LoginAuthCode section is missing, which hides the image-code row and
        // turns off its check.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_qs = (TextView) findViewById(R.id.tv_qs);
        iv_qslogo = (ImageView) findViewById(R.id.iv_qsicon);
        et_user = (EditText) findViewById(R.id.et_user);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_type = (TextView) findViewById(R.id.tv_type);
        btn_login = (Button) findViewById(R.id.btn_login_trade);
        layout_loginqq_on = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        tv_loginqq_minute = (TextView) findViewById(R.id.tv_loginqq_minute);
        iv_user = (ImageView) findViewById(R.id.iv_user);
        et_authCode = (EditText) findViewById(R.id.et_authCode);
        iv_authCode = (ImageView) findViewById(R.id.iv_authCode);
        rl_login_authcode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        spHelper = SPUtils.getInstance(this);
        // Number of saved-account slots used so far; updateSavedAccounts scans slots 0 to this
        // value and saveNewAccount appends past it.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        bt_check = (Button) findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        et_user.addTextChangedListener(accountWatcher);

        //隐私弹框同意之前需要禁用相关验证
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            // Runs only when ScreenShotUtil.isSupportNewPrivacyBroker() is true; the login click
            // later asks isPrivacyChecked for the same cb_agree id.
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        tv_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        layout_loginqq_on.setOnClickListener(this);
        iv_user.setOnClickListener(this);
        iv_authCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        bt_check.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
    }

    /**
     * Reads "账号类型" and "安全方式" from the login section: each is a '|' list of comma-separated
     * entries, taken apart with STD by field number. For account types, field 1 is the label and
     * field 2 the code; for security modes, field 1 is the label and field 3 the code. The result
     * fills the two sparse arrays, sets accountType and the type label, and ends in
     * setupAuthCodeView.
     */
    private void loadTradeConfig() {

        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String values = tradeCfg.ReadString("login", "账号类型", "");
        String authTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + values);
        L.i(TAG, "安全方式:" + authTypeStr);
        //账号类型
        String[] value = values.split("\\|");
        // An empty setting still splits into one element (Java returns [""]), so with zero or one
        // entry the type chooser is hidden and the loop below still stores a single entry.
        if (value.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        // Cleared before refilling because applyBroker calls this method again after each broker
        // switch.
        dataSetAuthCode.clear();
        dataSetAccountType.clear();
        if (value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                KeyValue d = new KeyValue();
                d.label = STD.getValue(value[i], 1, ',');
                d.code = STD.getValueInt(value[i], 2, ',');
                STD.getValueInt(value[i], 3, ',');
                dataSetAccountType.put(i, d);
            }
        }
        // -1 means no choice was saved, so the first configured type is used; for example a config
        // whose first entry has code 7 shows the customer-number label.
        int typecod = app.spUtils.getInt("account_type_qq", -1);
        if (typecod == -1) {
            typecod = dataSetAccountType.get(0).code;
        }

        if (typecod == 7) {
            tv_type.setText("账户类型(客户号)");
        } else {
            tv_type.setText("账户类型(资金账号)");
        }
        accountType = typecod;
        //安全方式
        String[] authTypeArr = authTypeStr.split("\\|");
        // Security modes are stored with field 3 as the code; code 0 later selects the image-code
        // mode in setupAuthCodeView and the dialogs.
        if (value.length > 0) {
            for (int i = 0; i < authTypeArr.length; i++) {
                KeyValue d = new KeyValue();
                d.label = STD.getValue(authTypeArr[i], 1, ',');
                d.code = STD.getValueInt(authTypeArr[i], 3, ',');
                STD.getValueInt(authTypeArr[i], 2, ',');
                dataSetAuthCode.put(i, d);
            }
        }
        /**
         *  加载验证类型
         */
        setupAuthCodeView();
    }

    /**
     * 更新保存的账户
     */
    private void updateSavedAccounts() {
        // Clears the first slot whose accName equals the account that just logged in, then
        // saveNewAccount writes it into a new slot. For example, with COUNTQQ 2 and the account in
        // slot 1, slot 1 is cleared, the account is written to slot 3 and 3 is saved as the count.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spHelper, "QQ_Account" + i) != null) {
                Account mAccountTemp = AccountTool.getUser(gson, spHelper, "QQ_Account" + i);
                if (TextUtils.equals(mAccountTemp.accName, account)) {
                    AccountTool.clearUser(spHelper, "QQ_Account" + i);
                    break;
                }
            }
        }

        saveNewAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * The selected code is the "auth_code_qq" preference, or the first configured code when none
     * was saved. With several modes the button shows the matching label and stays visible; code 0
     * shows the image and a plain numeric field, other codes hide the image and mask the field.
     * With a single mode of code 0 the button is hidden because there is nothing to switch to.
     * Nothing changes when no mode is configured.
     */
    private void setupAuthCodeView() {
        if (dataSetAuthCode.size() > 0) {
            int selCode = app.spUtils.getInt("auth_code_qq", -1);
            if (selCode == -1) {
                selCode = dataSetAuthCode.get(0).code;
            }
            if (dataSetAuthCode.size() != 1) {
                for (int i = 0; i < dataSetAuthCode.size(); i++) {
                    if (dataSetAuthCode.get(i).code == selCode) {
                        bt_check.setText(dataSetAuthCode.get(i).label);
                        break;
                    }
                }
                if (selCode == 0) {
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    iv_authCode.setVisibility(View.VISIBLE);
                    bt_check.setVisibility(View.VISIBLE);
                    et_authCode.setHint("请输入验证码");
                } else {
                    iv_authCode.setVisibility(View.GONE);
                    bt_check.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请输入口令验证码");
                    et_authCode.setText("");
                }
            } else {
                if (dataSetAuthCode.get(0).code == 0) {
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    bt_check.setVisibility(View.GONE);
                    iv_authCode.setVisibility(View.VISIBLE);
                    et_authCode.setHint("请输入验证码");
                } else {
                    iv_authCode.setVisibility(View.GONE);
                    bt_check.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请口令验证码");
                    et_authCode.setText("");
                    bt_check.setText(dataSetAuthCode.get(0).label);
                }
            }

            // safeType is set from the saved or default code, which sendTradeLogin and
            // checkAuthCode read later.
            safeType = selCode;
        }

    }

    private void saveLoginTime() {
        // Saved under "login_time_qq" as a local timestamp string each time a login completes.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = sdr.format(new Date());
        L.e("当前时间：" + curTime);
        app.spUtils.putString("login_time_qq", curTime + "");
    }

    private void saveNewAccount() {
        // The counter goes up before saving, so the new account always takes slot COUNTQQ after
        // the increment; one Shares entry is added per stock-holder item in
        // app.qqAccountInfo.gdzhList.
        app.COUNTQQ += 1;
        Account mAccount = new Account();
        mAccount.accName = account;
        mAccount.accPwd = account_pwd;
        for (AccountInfo.StockHolderInfo gdItem : app.qqAccountInfo.gdzhList) {
            String szStr = gdItem.gdzh;
            Shares mShares_temp = new Shares();
            mShares_temp.shaName = szStr;
            mAccount.lst.add(mShares_temp);
        }

        AccountTool.saveUser(mAccount, gson, spHelper, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * True while the server-choice dialog is open, so showMessageDialog does not stack a failure
     * prompt on top; connectTrade and a selection reset it.
     */
    private boolean isAddressChoosing;

    /**
     * Lists every stored trade address, labelled with field 2 of its '|'-separated form, and marks
     * the one equal to app.mConnectAddress.qqAddress as preselected. Picking an item connects to
     * that single address only. With no stored addresses no dialog opens and the flag stays
     * unchanged.
     */
    private void showAddressChoice() {
        List<String> allServers = app.spUtils.getArray("addr_trade_qq");
        String currServer = app.mConnectAddress.qqAddress;
        if (allServers == null || allServers.size() < 1) {
            return;
        }
        List<String> strs = new ArrayList<>();
        int index = 0;
        int select = 0;
        for (String addr : allServers) {
            String str = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, currServer)) {
                str += " (当前连接服务器)";
                select = index;
            }
            strs.add(str);
            index++;
        }
        isAddressChoosing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(strs, select, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String whichOne, int which) {
                List<String> addrs = new ArrayList<>();
                addrs.add(allServers.get(which));
                L.i("address==选择==>" + addrs.get(0));
                connectTrade(addrs);
                isAddressChoosing = false;
            }
        });
        dialog.show();
    }

    private void showChangePwdDialog() {
        // The confirm button passes the inflated view to modfiyPwd, which reads the three password
        // fields from that view.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String whichOne, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Checks that the old, new and confirm fields are filled and that new equals confirm, stopping
     * at the first failure with a toast. The new password is kept in us_pwd2 so the arg1 25 branch
     * of onReceiveMessage, whose toast reports the change, can store it. Type 4 is passed as
     * pwdType.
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
        us_pwd2 = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the phone verification launched in setContentLayout, so cancelling it
        // closes this screen. Result 577 comes from any request, for example the account manager
        // opened from iv_user, and replaces the account while keeping the mask.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            savedAccount = data.getStringExtra("account_qq_zjzh");
            et_user.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            et_user.setSelection(et_user.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checks run in order: network, account, password, image code, privacy box, phone-state
        // permission; the first failure stops the login. Without the permission only the tip
        // dialog is shown here; onRequestPermissionsResult with request code 122 connects whether
        // or not it is granted.
        if (id == R.id.btn_login_trade) {
            String loginAccount = et_user.getText().toString().trim();
            account_pwd = et_pwd.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(loginAccount)) {
                showToast("输入账户不能为空！");
                return;
            } else {

                // If the field still shows the masked text of savedAccount, the real account is
                // used; otherwise the typed text is.
                account = StringUtils.replaceIfMasked(loginAccount, savedAccount);
            }

            if (TextUtils.isEmpty(account_pwd)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode()) {
                return;
            }
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are copied into app before connecting because sendTradeLogin
                // puts them into the login request.
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTrade(tradeAddresses);
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The chosen minutes are shown, saved under "ProgressTimeQQ_progress" and written to
            // app.ProgressTimeQQ, the same value initData restores next time.
            loginPopup = new LoginPopupWindow(this, 0);

            //设置弹出窗体动画效果
            loginPopup.setAnimationStyle(R.style.PopupAnimation);

            //如果窗口正在显示，则关闭
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                // 显示窗口
                loginPopup.showAtLocation(layout_loginqq_on, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);

                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String str) {

                        tv_loginqq_minute.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", str);
                        app.ProgressTimeQQ = str;

                    }
                });
            }
        } else if (id == R.id.tv_back) {
            // Callers with fromPage 2 or 9 get RESULT_CANCELED before the screen closes; other
            // callers get no explicit result.
            QqSetCancelResult();
            finish();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // Opened as request 0; a chosen account comes back with result code 577 and is handled
            // in onActivityResult.
            startActivityForResult(intent, 0);

        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();

        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + dataSetAccountType.size());
            // With zero or one account type there is nothing to choose, matching the hidden
            // chooser icon set in loadTradeConfig.
            if (dataSetAccountType.size() <= 1) {
                return;
            }
            showAccountTypeDialog(dataSetAccountType);
        } else if (id == R.id.bt_check) {
            if (dataSetAuthCode.size() <= 1) {
                return;
            }
            showAuthTypeDialog(dataSetAuthCode);
        } else if (id == R.id.tv_clear) {
            et_user.setText("");
        }
    }

    /**
     * Preselects the entry whose code equals safeType; if several match, the last wins, and with
     * no match the first row is used. A choice is saved under "auth_code_qq", updates safeType and
     * the field, and draws a fresh image code when switching to mode 0 so the shown code and
     * authCodeValue match.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> data) {
        int index = 0;
        String[] items = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).code == safeType) {
                index = i;
            }
            items[i] = data.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String whichOne, int which) {
                app.spUtils.putInt("auth_code_qq", data.get(which).code);
                safeType = data.get(which).code;
                if (data.get(which).code == 0) {
                    iv_authCode.setVisibility(View.VISIBLE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_authCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    iv_authCode.setVisibility(View.GONE);
                    et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    et_authCode.setHint("请输入口令验证码");
                    et_authCode.setText("");
                }
                bt_check.setText(whichOne);
            }

        });

        dialog.show();
    }

    /**
     * Preselects the entry matching accountType, then saves the chosen code under
     * "account_type_qq" and updates the label; code 7 selects the customer-number label, as in
     * loadTradeConfig.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> data) {
        int index = 0;
        String[] items = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).code == accountType) {
                index = i;
            }
            items[i] = data.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String whichOne, int which) {
                app.spUtils.putInt("account_type_qq", data.get(which).code);
                accountType = data.get(which).code;
                if (data.get(which).code == 7) {
                    tv_type.setText("账户类型(客户号)");
                } else {
                    tv_type.setText("账户类型(资金账号)");
                }
            }

        });

        dialog.show();
    }

    /**
     * 获取验证码
     */
    private AuthCode authCode = new AuthCode();
    /**
     * -1 until initView reads LoginAuthCode; only the value 1 turns on the image-code check.
     */
    private int authCodeMode = -1;

    /**
     * Draws a new four-character code and shows it as the image's background. In debug builds the
     * field is prefilled with it when safeType is 0; in other builds the field is emptied. The
     * failure branches of onReceiveMessage call this so each retry needs a new code.
     */
    private void refreshAuthCode() {
        authCodeValue = authCode.genAuthCode(4);
        iv_authCode.setBackgroundDrawable(authCode.createAuthCode(authCodeValue));
        authCode.createAuthCode(authCodeValue).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                et_authCode.setText(authCodeValue);
            }
        } else {
            et_authCode.setText("");
        }
    }

    /**
     * Any mode other than 0 skips the check. Under authCodeMode 1 an empty entry or one not
     * exactly equal to authCodeValue fails; a wrong code also draws a new image. Any other
     * authCodeMode passes.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String inputAuthCode = et_authCode.getText().toString().trim();
        switch (authCodeMode) {
            case 1:
                if (inputAuthCode.length() < 1) {
                    showErrorMessage("请输入验证码!");
                    return false;
                }
                if (!authCodeValue.equals(inputAuthCode)) {
                    showErrorMessage("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
                break;
        }
        return true;
    }

    private void QqSetCancelResult() {
        // Only fromPage 2 and 9 expect a cancel result; other values fall through with no result
        // set.
        switch (fromPage) {

            case 2:
                setResult(RESULT_CANCELED);
                break;
            case 9:
                setResult(RESULT_CANCELED);
                break;
        }
    }

    private void completeLogin() {
        // A loginType of "1" forces the change-password dialog before anything else; the login
        // finishes later in the arg1 25 branch of onReceiveMessage. Otherwise the login is marked
        // done, the next screen chosen, the time saved and this screen closed.
        if ("1".equals(qqApp.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            qqApp.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    private void navigateAfterLogin() {
        // The account is saved for the next prefill and the slot list updated before routing, for
        // every caller.
        app.spUtils.putString("account_qq", account);
        updateSavedAccounts();
        // Pages 2, 9, 12 and 15 only set a result for the caller; 3 just closes; 5, 6, 7, 8 and 13
        // open a follow-up screen. 19 and 10 reuse the incoming Intent with a new target class, so
        // all of its extras are passed on.
        switch (fromPage) {
            case 2:
                setResult(RESULT_OK);
                break;
            case 3:
                finish();
                break;
            case 7:
                Intent intent = new Intent(this, OptionsQueryManageActivity.class);
                intent.putExtra("query_type", "opt_期权历史成交");
                startActivity(intent);

                break;
            case 5://期权锁仓解锁
                startActivity(new Intent(this, LockUnlockActivity.class));
                break;

            case 8://行权
                startActivity(new Intent(this, ExerciseActivity.class));
                break;

            case 6://跳转到qq转账界面
                startActivity(new Intent(ZhongYuanLoginForQQActivity.this, QQTransferActivity.class));
                break;

            case 9:
                setResult(RESULT_OK);
                break;

            case 12:
                setResult(986);
                break;
            case 13:
                Intent entrust_intent = new Intent(this, TradeActivity.class);
                entrust_intent.putExtra("trade_index", 0);
                startActivity(entrust_intent);
                break;
            case 15:
                setResult(985);
                break;
            case 19: {
                intent = getIntent();
                intent.setClass(this, QLPolicySelectActivity.class);
                startActivity(intent);
                break;
            }
            case 10: {

                intent = getIntent();
                intent.setClass(this, RiseFallActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 切换券商所需事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Ignores events without a broker. applyBroker rewrites "addr_trade_qq", so tradeAddresses
        // is filtered again after it, and the broker code and name are saved for
        // restoreBrokerSelection on the next launch.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBroker(brokersInfo);
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request 122 connects in both outcomes: with the permission it reads the real
        // identifiers, and without it fixed placeholder texts and empty values are sent instead.
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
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
    }

    /**
     * 连接交易服务器
     */
    private void connectTrade(List<String> addresses) {
        // Clears the server-choice flag, shows progress and sets up the trade network for the
        // given addresses. A missing network object ends with a toast. The handler is set before
        // connecting so every reply reaches onReceiveMessage. An open connection is started again
        // with startConnection instead of a new connect.
        isAddressChoosing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addresses);
        TradeQqNet tradeNet = app.mTradeqqNet;
        if (tradeNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        tradeNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.connect();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 处理网络回调消息.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        // Dispatches network replies by what and arg1. Under what 100, arg1 0 sends the login, 1
        // handles login success, 25 finishes after a password change, and 36, 37 and 39 run the
        // risk-test queries one after another. 106, 204 and 102 handle failures; each dismisses
        // progress and draws a new image code, except the machine-binding retry in 102.
        switch (msg.what) {
            case 100: {
                if (msg.arg1 == 0) {
                    // The password and the code field are read again here because the user may
                    // have edited them while connecting; loginWithRealIp sends the login once an
                    // IP is known.
                    account_pwd = et_pwd.getText().toString().trim();
                    us_pwd2 = et_authCode.getText().toString().trim();
                    loginWithRealIp(account, account_pwd, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    // The values used for this login are copied into the shared account info so
                    // later requests such as sendModifyPwd and the risk queries can reuse them.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = account_pwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = us_pwd2;
                    // With qqSdxEnable and a non-empty AccountHint, the hint dialog comes first
                    // and its button leads to showRiskInfo; with qqSdxEnable alone the risk step
                    // runs directly; otherwise the login completes at once.
                    if (qqApp.qqSdxEnable && !TextUtils.isEmpty(qqApp.qqAccountInfo.mBasicInfo.AccountHint)) {
                        final String accountHint = qqApp.qqAccountInfo.mBasicInfo.AccountHint;
                        Bundle bundle = new Bundle();
                        bundle.putString("dialog_content", accountHint);
                        bundle.putString("dialog_button", getString(R.string.ql_ok));
                        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                            @Override
                            public void onButtonClick(SDXFragmentDialog.MutualInfoItem obj) {
                                dialog.dismiss();
                                showRiskInfo();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "accounthint");
                    } else if (qqApp.qqSdxEnable) {
                        showRiskInfo();
                    } else {
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // Same finishing steps as completeLogin's normal path, after the new password
                    // from us_pwd2 is recorded.
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = us_pwd2;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg1 == 36) {

                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Builds one question per record, with the number from column 682 and the text
                    // from column 685, numbered from 1: the first record gets title "1、" followed
                    // by its text. The next query in the chain is sent afterwards.
                    MDBFNew rh = (MDBFNew) msg.obj;
                    dataRiskCheck.clear();
                    int n = rh.getRecordCount();
                    for (int i = 0; i < n; i++) {
                        rh.seek(i);
                        int no = rh.getInt(682);
                        String quest = rh.getString(685);
                        RiskCheckData mRiskCheckData = new RiskCheckData();
                        mRiskCheckData.questNo = no;
                        mRiskCheckData.orderNum = i + 1;
                        mRiskCheckData.title = mRiskCheckData.orderNum + "、" + quest;
                        dataRiskCheck.add(mRiskCheckData);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    // Each answer from column 687 is attached to the question whose number (column
                    // 682) matches; answers without a matching question are dropped. The last
                    // query in the chain follows.
                    MDBFNew rh = (MDBFNew) msg.obj;
                    int n = rh.getRecordCount();
                    for (int i = 0; i < n; i++) {
                        rh.seek(i);
                        String answer = rh.getString(687);
                        int questNo = rh.getInt(682);
                        RiskCheckData mRiskCheckData = RiskCheckData.getDataFromQuestNo(questNo, dataRiskCheck);
                        if (mRiskCheckData != null) {
                            mRiskCheckData.chooseItem.add(answer);
                        }
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    // The paper title from column 693 is passed with the question list and
                    // protocolIndex; from_where 1 marks a login-time risk check.
                    MDBFNew rh = (MDBFNew) msg.obj;
                    String paperTitle = rh.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle data = new Bundle();
                        data.putString("paper_title", paperTitle);
                        data.putString("protical_index", protocolIndex);
                        data.putInt("from_where", 1);//1,登录风控
                        data.putSerializable("paper_item", (Serializable) dataRiskCheck);
                        intent.putExtras(data);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
            break;
            case 106: {
                // Login state is cleared. A non-1 arg1 with a String shows that text as a toast;
                // arg1 1 shows the server failure prompt, whose OK button offers another server.
                app.isTradeLogin = false;
                dismissProgressDialog();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showMessageDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
            }
            break;
            case 204: {
                dismissProgressDialog();
                // Tells a server failure (network up) from a lost network; only the server case
                // offers the server choice.
                if (NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();


            }
            break;
            case 102: {
                // Text errors are shown only when suppressErrorTip is false. When the config's
                // login qsdm is 34 and the error mentions a machine binding, the login is resent
                // with safeType 1 and the progress dialog stays up.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String er = (String) msg.obj;
                    if ((iniFile.ReadInt("login", "qsdm", 0)) == 34 && er.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, account_pwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // Server failures get the prompt with server choice; other errors are shown
                    // only when no message dialog is visible.
                    if (er.contains("连接交易服务器失败")) {
                        showMessageDialog("连接交易服务器失败!");
                        return;
                    } else {
                        if (messageDialog == null || !messageDialog.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();

            }
            break;
        }
    }

    private void showRiskInfo() {
        // An empty RiskInfo skips the dialog and completes the login. Otherwise the buttons come
        // from MutualInfo and each button's value is handled by ForceRiskBJ: for empty or "0", any
        // value but "0" completes; for "1", "1" or "2" completes and "3" or "4" opens the
        // protocol; for "2" the same, except the value is also sent to the server when MutualBJ is
        // "1", including "0" which does not complete.
        String riskInfo = qqApp.qqAccountInfo.mBasicInfo.RiskInfo;
        if (TextUtils.isEmpty(riskInfo)) {//未返回风控信息跳过
            completeLogin();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", riskInfo);
        bundle.putString("dialog_button", qqApp.qqAccountInfo.mBasicInfo.MutualInfo);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        final String forceRiskBj = qqApp.qqAccountInfo.mBasicInfo.ForceRiskBJ;
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem obj) {
                dialog.dismiss();
                if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                    if ("0".equals(obj.value)) {
                        return;
                    }
                    completeLogin();
                }
                if ("1".equals(forceRiskBj)) {
                    if ("0".equals(obj.value)) {
                        return;
                    }
                    if ("1".equals(obj.value) || "2".equals(obj.value)) {
                        completeLogin();
                    }
                    if ("3".equals(obj.value) || "4".equals(obj.value)) {//查看协议
                        // An address starting with http opens in a browser and ends here.
                        // Otherwise protocolIndex is the first character of the second comma
                        // field, for example "a,3x" gives "3", and requestProtocolInfo starts the
                        // question chain.
                        String protocolInfo = qqApp.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(protocolInfo)) {
                            if (protocolInfo.toLowerCase().startsWith("http") || protocolInfo.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();

                                intent.setAction("android.intent.action.VIEW");

                                Uri content_url = Uri.parse(protocolInfo);

                                intent.setData(content_url);

                                startActivity(intent);
                                return;
                            }
                            String[] protocolInfoArr = protocolInfo.split(",");
                            protocolIndex = protocolInfoArr[1].substring(0, 1);
                            L.d(TAG, "mutualInfoClick: " + protocolIndex);
                            requestProtocolInfo(protocolIndex);
                        }
                        return;
                    }
                }
                String mutualBj = qqApp.qqAccountInfo.mBasicInfo.MutualBJ;
                if ("2".equals(forceRiskBj)) {
                    if ("0".equals(obj.value)) {
                        if ("1".equals(mutualBj)) {
                            sendMutualValue(obj.value);
                        }
                    } else if ("1".equals(obj.value) || "2".equals(obj.value)) {
                        if ("1".equals(mutualBj)) {
                            sendMutualValue(obj.value);
                            completeLogin();
                        } else {
                            completeLogin();
                        }
                    }
                    if ("3".equals(obj.value) || "4".equals(obj.value)) {//查看协议
                        String protocolInfo = qqApp.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(protocolInfo)) {
                            if (protocolInfo.toLowerCase().startsWith("http") || protocolInfo.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();

                                intent.setAction("android.intent.action.VIEW");

                                Uri content_url = Uri.parse(protocolInfo);

                                intent.setData(content_url);

                                startActivity(intent);
                                return;
                            }
                            String[] protocolInfoArr = protocolInfo.split(",");
                            protocolIndex = protocolInfoArr[1].substring(0, 1);
                            L.d(TAG, "mutualInfoClick: " + protocolIndex);
                            requestProtocolInfo(protocolIndex);
                        }
                    }
                }


            }
        });
        dialog.show(getSupportFragmentManager(), "riskInfo");
    }

    private void sendModifyPwd(String oldPwd, String newPwd, int funcNum) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        // The stored trade password authenticates the request, while oldPwd and newPwd are the
        // values typed into the dialog.
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = funcNum;

        if (app != null && (app.mTradeqqNet != null)) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * QQ登录界面，登录接口。
     */
    private void sendTradeLogin(String account, String account_pwd, int accountType, String clientAddr) {
        // Builds the login request from the account, password, chosen type, client IP, device
        // identifiers and version data. Only security mode 4 sends the code field's text as
        // safePwd; other modes send an empty one. The request is sent only when the trade network
        // exists, but its JSON is saved under "qqlogin_info" in either case.
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;//登陆类型，7为客户号
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = account_pwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = clientAddr;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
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
        if (app != null && (app.mTradeqqNet != null)) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        /**
         * 把TradeLoginBean的json保存起来
         */
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    private void sendMutualValue(String mutualValue) {
        // Sends the chosen risk-dialog button value together with the account and stored trade
        // password; the handler is set first so the reply goes to onReceiveMessage.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qqApp.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qqApp.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (qqApp != null && (qqApp.mTradeqqNet != null)) {
            qqApp.mTradeqqNet.setHandler(mainHandler);
            qqApp.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    public void restoreBrokerSelection() {

        // Broker restoring applies only when the config's login qsdm is exactly 0; a missing key
        // reads as -1 and returns here.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A nonzero stored broker code is rebuilt into app.mBrokersInfo and applied, which also
        // rewrites the address list; 0 leaves the prompt text.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tv_qs.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row stays clickable only while no broker is set or app.isGpLogin is false.
        if (app.mBrokersInfo == null || !(app.isGpLogin)) {
            findViewById(R.id.rl_account).setOnClickListener(selectBanks);
        }
    }

    private void requestProtocolInfo(String protocolIndex) {
        // First step of the risk-test chain: its reply arrives as arg1 36, which sends
        // requestRiskQuestions.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qqApp.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qqApp.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (qqApp != null && (qqApp.mTradeqqNet != null)) {
            qqApp.mTradeqqNet.setHandler(mainHandler);
            qqApp.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    private void requestRiskQuestions(String protocolIndex) {
        // Second step: its reply arrives as arg1 37, which sends requestRiskAnswers.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qqApp.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qqApp.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (qqApp != null && (qqApp.mTradeqqNet != null)) {
            qqApp.mTradeqqNet.setHandler(mainHandler);
            qqApp.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    private void requestRiskAnswers(String protocolIndex) {
        // Last step: its reply arrives as arg1 39, which opens RiskCheckActivity.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qqApp.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qqApp.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (qqApp != null && (qqApp.mTradeqqNet != null)) {
            qqApp.mTradeqqNet.setHandler(mainHandler);
            qqApp.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    private void showMessageDialog(String msg) {
        //带是否开通备用服务器选择的Dialog
        if(isAddressChoosing) return;
        try {
            // A visible prompt is closed and replaced so only one prompt is on screen; while the
            // server list is open no prompt is shown at all.
            if (messageDialog != null) {
                if (messageDialog.isShowing()) {
                    messageDialog.cancel();
                    messageDialog.dismiss();
                    messageDialog = null;
                }
            }
            messageDialog = new DialogUtils(ZhongYuanLoginForQQActivity.this, "提示", msg, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // OK offers the server list, letting the user retry on another address.
                    showAddressChoice();
                    messageDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();

        } catch (Exception e) {
            L.e(TAG + "--->" + "DialogShow:" + e.toString());
        }
    }
    public void loginWithRealIp(final String account, final String account_pwd, final int accountType) {
        // The login is sent in both callbacks: with the queried public IP on success, or with the
        // local IP when the query fails.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, account_pwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account, account_pwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }
    /**
     * Counts non-overlapping occurrences of tar in sou. -2 marks the first pass, so the first
     * search starts at 0; later searches start one past the last hit. For "a|b|c" and "|": hits at
     * 1 and 3, then -1, so the result is 2.
     */
    private int countCharInString(String sou, String tar) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            index = (index == -2) ? -1 : index;
            index = sou.indexOf(tar, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 应用所选券商，并整理其交易地址。
     */
    private void applyBroker(BrokersInfo data) {
        //Logo图片
        tv_qs.setText(data.qsName);
        // Shows the broker name and its "appicon_" plus code mipmap, or login_icon when no such
        // resource exists. The trade addresses are then rebuilt from the "addr_list" preference
        // and the bundled brokers.cfg, stored under "addr_trade_qq", and the trade configuration
        // is reset and reloaded.
        app.mBrokersInfo = data;
        final String logoName = "appicon_" + data.qsdm;
        //未找到图标时使用本地默认图片
        int imgId = getResources().getIdentifier(logoName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        iv_qslogo.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        //连接地址和服务器名称用"|"分割开
        HashSet<String> addrSet = new HashSet<>();
        // Reads keys addr1, addr2, … using '=' and ',' as separators, up to the number of '|' in
        // the whole list, and stops at the first missing key. An entry is kept when it contains
        // the broker name and not "股票", and only its text before the first '|' is stored.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            int count = countCharInString(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                if (i == 1) {
                    String addrTemp = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                    if (!TextUtils.isEmpty(addrTemp)) {
                        if (addrTemp.contains(data.qsName)) {
                            if (!addrTemp.contains("股票")) {
                                L.i(TAG, "serveraddr:" + addrTemp);
                                addrSet.add(addrTemp.split("\\|")[0]);
                            }
                        }
                    } else {
                        break;
                    }
                } else {
                    String addrTemp = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                    if (!TextUtils.isEmpty(addrTemp)) {
                        if (addrTemp.contains(data.qsName)) {
                            if (!addrTemp.contains("股票")) {
                                L.i(TAG, "serveraddr:" + addrTemp);
                                addrSet.add(addrTemp.split("\\|")[0]);
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        // The bundled brokers.cfg list is scanned the same way, so addresses from both sources are
        // combined; the HashSet drops duplicates, so their order is not kept.
        MIniFile server = new MIniFile();
        server.setData(server.getFromAssets(context, "brokers.cfg"));
        String addrList = server.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int tempCount = countCharInString(addrList, "|");
        for (int i = 1; i <= tempCount; i++) {
            if (i == 1) {
                String addrTemp = STD.getPara(addrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(addrTemp)) {
                    if (addrTemp.contains(data.qsName)) {
                        if (!addrTemp.contains("股票")) {
                            L.i(TAG, "localaddr:" + addrTemp);
                            addrSet.add(addrTemp.split("\\|")[0]);
                        }
                    }
                } else {
                    break;
                }
            } else {
                String addrTemp = STD.getPara(addrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(addrTemp)) {
                    if (addrTemp.contains(data.qsName)) {
                        if (!addrTemp.contains("股票")) {
                            L.i(TAG, "localaddr:" + addrTemp);
                            addrSet.add(addrTemp.split("\\|")[0]);
                        }
                    }
                } else {
                    break;
                }
            }
        }
        List<String> addressNow = new ArrayList<>();
        addressNow.addAll(addrSet);
        for (String item : addressNow) {
            L.i(TAG, "Final addr--->" + item);
        }
        app.spUtils.putArray(addressNow, "addr_trade_qq");
        // The configuration is reset and fetched again before loadTradeConfig so the account-type
        // and security-mode lists come from the new broker's file.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * One configured option: label is what the dialogs list, code is what is saved and sent; a
     * label that is never set stays empty rather than null.
     */
    private class KeyValue {
        public String label = "";
        public int    code;
    }
}
