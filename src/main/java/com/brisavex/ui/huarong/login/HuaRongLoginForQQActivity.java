/*
 * Runs the option-trading login screen: it reads an account, password and optional verification
 * code, connects to the trade server and sends a login request, then sends the user on to another
 * screen or back to the caller. A click on the login button checks the input and the phone-state
 * permission, then calls startTradeLogin, which builds the connection through the shared app
 * object. Replies arrive as message codes in onReceiveMessage: a ready connection triggers
 * loginWithRealIp and doTradeLogin, and a success runs the hint and risk dialogs, then
 * completeLogin and navigateAfterLogin. Account-type and security-mode choices come from the trade
 * config in loadLoginConfig, and a broker event rebuilds the server address list in setBroker.
 * Most state is shared through the QlMobileApp singleton and its preferences, so initView and
 * initData depend on app being assigned in setContentLayout.
 */
package com.brisavex.ui.huarong.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.activity.TradeOptionsActivity;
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
 * Every button on the screen routes through onClick by view id; the only exception is the broker
 * row, which gets brokerClickListener in initBroker.
 */
public class HuaRongLoginForQQActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = HuaRongLoginForQQActivity.class.getSimpleName();
    private TextView minuteView, backView;
    private LinearLayout loginLayout;
    private Button loginBtn;
    private TextView brokerTipView;
    private ImageView brokerIconView;

    private ImageView iconView;
    private EditText accountView, passwordView;
    private TextView accountTypeView;
    private LoginPopupWindow mPopupWindow;

    /**
     * Holds the unmasked account number while accountView shows only a masked form; onClick
     * resolves the field text against it to get the real account.
     */
    private String accountPrivate;
    /**
     * The resolved account used for the login request; after success it is saved as "account_qq"
     * and used to find and replace the matching saved-account slot.
     */
    private String account;
    /**
     * Trimmed password text, read on the login click and read again from the field when the
     * connection reports ready.
     */
    private String password;
    private TextView titleView;
    private EditText authCodeView;
    private ImageView authCodeImg;
    private RelativeLayout authCodeLayout;
    /**
     * The last code produced by refreshAuthCode, which checkAuthCode compares against. It stays
     * null until refreshAuthCode first runs, but checkAuthCode only compares when authCodeType is
     * 1, and in that case initData has already generated a code.
     */
    private String authCode;
    private Button authBtn;
    /**
     * Read from the "from_which_page" extra in initView, with -1 when it is absent; it picks the
     * destination in navigateAfterLogin and the cancel result in finishWithCancel.
     */
    private int fromWhichPage=-1;
    /**
     * Code of the selected security mode. 0 means a graphic code checked locally, and 4 means the
     * code field is sent as safePwd. It is set from the saved preference or the first config
     * entry, from the mode dialog, and forced to 1 by one server error in onReceiveMessage.
     */
    private int safeType;
    /**
     * Code of the selected account type; code 7 is labelled as a customer number and every other
     * code as a fund account.
     */
    private int accountType;
    private TextView tv_clear;
    public SPUtils spUtils;
    /**
     * Trade server addresses from the "addr_trade_qq" preference, filtered against the saved
     * "select_addr_trade_qq" choice; recomputed whenever setBroker rewrites the preference.
     */
    private List<String> addressList;
    public Gson gson = new Gson();
    /**
     * Loaded lazily from the app on the first loadLoginConfig call and replaced in setBroker after
     * the app resets its configuration file.
     */
    private MIniFile mTradeROSCfg = null;
    /**
     * Read from the "LoginAuthCode" section in initView, with a default of 0; only the value 1
     * shows the code layout and makes checkAuthCode enforce the graphic code.
     */
    private int authCodeType = -1;
    private AuthCode mAuthCode = new AuthCode();
    /**
     * Index-to-entry map built by loadLoginConfig with keys 0 to n-1 and no gaps, so the loops
     * that call get(i) up to size() always find an entry.
     */
    private SparseArray<KeyValue> mAccountMode = new SparseArray<KeyValue>();
    /**
     * Security modes parsed from the config, keyed 0 to n-1 like mAccountMode.
     */
    private SparseArray<KeyValue> mAuthMode = new SparseArray<KeyValue>();
    /**
     * At most one error dialog is kept: showErrorDialog dismisses the previous one before creating
     * a new one, and message 102 checks it so popups do not stack.
     */
    private DialogUtils mErrorDialog;
    protected QlMobileApp app;
    /**
     * First character of the second comma field of QQBIniURL, passed to RiskCheckActivity as
     * "protical_index".
     */
    private String protocolIndex;

    @Override
    protected void initParams() {
    }

    /**
     * rl_account is left out here; initBroker attaches brokerClickListener to it instead.
     */
    @Override
    protected void initListener() {
        loginBtn.setOnClickListener(this);
        authBtn.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        iconView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // initBroker sets this same listener again; the later call just replaces the earlier one.
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeImg.setOnClickListener(this);
    }

    /**
     * initBroker runs first because it may call setBroker, which rewrites the address preference
     * and calls loadLoginConfig. loadLoginConfig then runs again here, so the account and security
     * selectors always reflect the current trade config.
     */
    @Override
    protected void initData() {
        initBroker();
        loadLoginConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // Prefill order: an account passed by the caller comes first; otherwise page 3 starts
            // with an empty field and every other page uses the last account saved as
            // "account_qq".
            String zjzh = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if(fromWhichPage==3){
                    zjzh = "";
                } else {
                    zjzh = app.spUtils.getString("account_qq");
                }
            }
            accountPrivate = zjzh;
            // Only a masked form is shown, while the full number is kept in accountPrivate for the
            // login click.
            accountView.setText(StringUtils.maskSensitive(zjzh));
            // Puts the cursor after the last character of the masked text.
            accountView.setSelection(accountView.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A saved session length overrides the app's in-memory value and is copied into it; with
        // nothing saved, the label shows whatever app.ProgressTimeQQ already holds.
        String progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progress)) {
            minuteView.setText(progress + "分钟");
            app.ProgressTimeQQ = progress;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }

        // The first code is generated only when the layout is shown; when it is hidden, authCode
        // stays null but checkAuthCode never compares it.
        if (authCodeType == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Builds the address list used by startTradeLogin when the user taps login.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * fromWhichPage is read here before initData, because the account prefill there depends on it.
     */
    @Override
    protected void initView() {
        try {
            fromWhichPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeType = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);

        brokerTipView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);

        accountView = (EditText) findViewById(R.id.et_user);
        passwordView = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginBtn = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteView = (TextView) findViewById(R.id.tv_loginqq_minute);
        iconView = (ImageView) findViewById(R.id.iv_user);
        authCodeView = (EditText) findViewById(R.id.et_authCode);
        authCodeImg = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        tv_clear = (TextView) findViewById(R.id.tv_clear);

        // This context-bound instance is the one AccountTool reads and writes for the
        // saved-account slots; all other preferences go through app.spUtils.
        spUtils = SPUtils.getInstance(this);
        // COUNTQQ is the highest saved-account slot number, reloaded here so updateSavedAccount
        // scans and appends from the persisted count.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        authBtn = (Button) findViewById(R.id.bt_check);
        // Shows the clear button only while the account field holds text.
        accountView.addTextChangedListener(clearListener);
    }

    /** 加载本地柜台配置 */
    private void loadLoginConfig() {
        if (mTradeROSCfg == null) {
            mTradeROSCfg = app.getTradeCfg();
        }
        String accMode = mTradeROSCfg.ReadString("login", "账号类型", "");
        String authMode = mTradeROSCfg.ReadString("login", "安全方式", "");

        app.fileVersion = mTradeROSCfg.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accMode);
        L.i(TAG, "安全方式:" + authMode);
        // 账号类型
        String[] accType = accMode.split("\\|");
        // A single entry leaves nothing to choose, so the selector icon is hidden; onClick also
        // ignores taps when there is one entry or none.
        if(accType.length <= 1){
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        mAuthMode.clear();
        mAccountMode.clear();
        if (accType.length > 0) {
            for (int i = 0; i < accType.length; i++) {
                KeyValue keyValue = new KeyValue();
                // The label is taken from field 1 and the code from field 2; the field-3 read
                // below has its result discarded.
                keyValue.label = STD.getValue(accType[i], 1, ',');
                keyValue.code = STD.getValueInt(accType[i], 2, ',');
                STD.getValueInt(accType[i], 3, ',');
                mAccountMode.put(i, keyValue);
            }
        }
        // 获取用户保存的数据
        int savedAccountType = app.spUtils.getInt("account_type_qq", -1);
        if (savedAccountType == -1) {
            savedAccountType = mAccountMode.get(0).code;
        }
        // 默认选中用户保存的数据
        if (savedAccountType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        }else{
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = savedAccountType;

        // 安全方式
        String[] authType = authMode.split("\\|");
        if (accType.length > 0) {
            for (int i = 0; i < authType.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authType[i], 1, ',');
                keyValue.code = STD.getValueInt(authType[i], 3, ',');
                STD.getValueInt(authType[i], 2, ',');
                mAuthMode.put(i, keyValue);
            }
        }

        // Must run after mAuthMode is refilled, because it picks safeType and the field style from
        // that map.
        updateAuthCodeView();
    }

    /** 删除已保存的同名帐号后重新保存 */
    private void updateSavedAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, account)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveAccountUser();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /** 保存输入的用户帐号和密码 */
    private void saveAccountUser() {
        // The count is incremented before saving, so the new slot number is the new count; cleared
        // slots are never reused and the count only grows.
        app.COUNTQQ++;
        Account writeUser = new Account();
        writeUser.accName = account;
        writeUser.accPwd = password;
        // Copies each stockholder account from the login reply into the saved entry, so this must
        // run only after a login has filled app.qqAccountInfo.
        for (AccountInfo.StockHolderInfo v : app.qqAccountInfo.gdzhList) {
            {
                String sh = v.gdzh;// 字符类型的股东帐号
                Shares shares = new Shares();
                shares.shaName = sh;
                writeUser.lst.add(shares);
            }
        }
        AccountTool.saveUser(writeUser, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /** 记录登入时间 */
    private void saveLoginTime() {
        // Stored as local time text in "login_time_qq"; it is written after navigateAfterLogin on
        // each successful path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        String currentTime = dateFormat.format(currentDate);
        L.e("当前时间：" + currentTime);
        app.spUtils.putString("login_time_qq", "" + currentTime);
    }

    /** 更新应当显示的认证窗口 */
    private void updateAuthCodeView() {
        if (mAuthMode.size() > 0) {
            // 用户保存设置
            int code = app.spUtils.getInt("auth_code_qq", -1);
            if (code == -1) {
                code = mAuthMode.get(0).code;
            }
            if (mAuthMode.size() == 1) {
                // Code 0 is the graphic-code mode: a numeric field plus the tappable image that
                // regenerates the code.
                if (mAuthMode.get(0).code == 0) {
                    authCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authBtn.setVisibility(View.GONE);
                    authCodeImg.setVisibility(View.VISIBLE);
                    authCodeView.setHint("请输入验证码");
                } else {
                    authCodeImg.setVisibility(View.GONE);
                    authBtn.setVisibility(View.VISIBLE);
                    // Any non-zero mode takes a typed password-style number instead of the image,
                    // and clears whatever code was in the field.
                    authCodeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeView.setHint("请口令验证码");
                    authCodeView.setText("");
                    authBtn.setText(mAuthMode.get(0).label);
                }
            } else {
                // If the saved code matches no configured mode, the button label is left
                // unchanged, but safeType still takes that saved code below.
                for (int i = 0; i < mAuthMode.size(); i++) {
                    if (mAuthMode.get(i).code == code) {
                        authBtn.setText(mAuthMode.get(i).label);
                        break;
                    }
                }
                if (code == 0) {
                    authCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImg.setVisibility(View.VISIBLE);
                    authBtn.setVisibility(View.VISIBLE);
                    authCodeView.setHint("请输入验证码");
                } else {
                    authCodeImg.setVisibility(View.GONE);
                    authBtn.setVisibility(View.VISIBLE);
                    authCodeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeView.setHint("请输入口令验证码");
                    authCodeView.setText("");
                }
            }
            // safeType is only updated when at least one mode exists; checkAuthCode, doTradeLogin
            // and the dialogs all read it.
            safeType = code;
        }

    }

    /** 显示安全认证选择的窗口 */
    private void showAuthTypeDialog(SparseArray<KeyValue> keyValues) {
        int selectPos = 0;
        String[] getArray = new String[keyValues.size()];
        for (int i = 0; i < keyValues.size(); i++) {
            if (keyValues.get(i).code == safeType) {
                selectPos = i;
            }
            getArray[i] = keyValues.get(i).label;
        }
        MultifunctionDialog mSingleChoiceDialog = new MultifunctionDialog(this);
        mSingleChoiceDialog.showChoiceWithSelection(getArray, selectPos, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int index) {
                // The choice is persisted so updateAuthCodeView restores it on the next visit.
                app.spUtils.putInt("auth_code_qq", keyValues.get(index).code);
                // 记录当前选择
                safeType = keyValues.get(index).code;
                // Switching to graphic-code mode regenerates the code at once, so the image never
                // shows a stale one.
                if (keyValues.get(index).code == 0) {
                    authCodeImg.setVisibility(View.VISIBLE);
                    authCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeView.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImg.setVisibility(View.GONE);
                    authCodeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeView.setHint("请输入口令验证码");
                    authCodeView.setText("");
                }
                authBtn.setText(str);
            }
        });
        mSingleChoiceDialog.show();
    }


    /** 显示账号类型选择的窗口 */
    private void showAccountTypeDialog(SparseArray<KeyValue> keyValues) {
        int selectPos = 0;
        String[] getArray = new String[keyValues.size()];
        for (int i = 0; i < keyValues.size(); i++) {
            if (keyValues.get(i).code == accountType) {
                selectPos = i;
            }
            getArray[i] = keyValues.get(i).label;
        }
        MultifunctionDialog mSingleChoiceDialog = new MultifunctionDialog(this);
        mSingleChoiceDialog.showChoiceWithSelection(getArray, selectPos, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int index) {
                app.spUtils.putInt("account_type_qq", keyValues.get(index).code);
                // 记录当前选择
                accountType = keyValues.get(index).code;
                // Code 7 is the only code shown as a customer number, matching the label logic in
                // loadLoginConfig.
                if (keyValues.get(index).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                }else{
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        mSingleChoiceDialog.show();
    }

    /** 校验图形验证码 */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String inputCode = authCodeView.getText().toString().trim();
        if (authCodeType == 1) {
            if (inputCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            // An exact, case-sensitive match against the last generated code; a wrong entry
            // regenerates the code, so the next try must match the new image.
            if (!authCode.equals(inputCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the account and the slot list first, then picks a destination. A broker id of 75 from
     * the local config overrides fromWhichPage. Pages 2 and 9 return RESULT_OK, 12 returns 986 and
     * 15 returns 985. Pages 19 and 10 reuse the incoming intent, extras included, for the next
     * screen. Unlisted values such as -1 start nothing, and the caller's finish simply closes the
     * screen.
     */
    private void navigateAfterLogin() {
        app.spUtils.putString("account_qq", account);
        updateSavedAccount();
        if(app.getQSIDFromMIniFile()==75){
            startActivity(new Intent(this, TradeOptionsActivity.class));
        }
        else if (fromWhichPage == 2) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 3) {
            finish();
        } else if (fromWhichPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromWhichPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromWhichPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromWhichPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromWhichPage == 9) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 12) {
            setResult(986);
        } else if (fromWhichPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class).putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromWhichPage == 15) {
            setResult(985);
        } else if (fromWhichPage == 19) {
            Intent intent = getIntent();
            intent.setClass(HuaRongLoginForQQActivity.this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromWhichPage == 10) {
            Intent intent = getIntent();
            intent.setClass(HuaRongLoginForQQActivity.this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /** 如果有风险提示不为空，则使用风险提示提示 */
    private void showRiskInfoDialog() {
        final String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) { //风险信息不为空
            Bundle extras = new Bundle();
            extras.putString("dialog_content", riskInfo);
            extras.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(extras);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(final SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", button "0" cancels and any other value
                    // completes the login; the later checks for "1" and "2" cannot match, so
                    // nothing further runs.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else {
                            completeLogin();
                        }
                    }
                    // With ForceRiskBJ "1": "0" cancels, "1" or "2" completes the login, "3" or
                    // "4" opens the follow-up link without logging in, and any other value does
                    // nothing.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {  //关闭窗口 取消交易
                            return;
                        }
                        if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            completeLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            final String connectUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(connectUrl)) {
                                return;
                            }
                            // A value starting with "https" already passes the first test; a web
                            // address is opened in the browser through ACTION_VIEW.
                            if (connectUrl.toLowerCase().startsWith("http") || connectUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri connectUri = Uri.parse(connectUrl);
                                intent.setData(connectUri);
                                startActivity(intent);
                            } else {
                                // Any non-web value is read as comma-separated text, and the first
                                // character of its second field picks the form. For example,
                                // "x,3abc" gives protocolIndex "3", which RiskCheckActivity
                                // receives with from_where 1.
                                String[] strings = connectUrl.split(",");
                                protocolIndex = strings[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                try {
                                    Intent intent = new Intent(HuaRongLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                            return;
                        } else {
                            return;
                        }
                    }
                    // With ForceRiskBJ "2", MutualBJ "1" means the chosen button value is reported
                    // to the server before acting. "0" then reports but does not log in, while "1"
                    // or "2" report and complete the login.
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {//关闭窗口 取消交易
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(mutualInfoItem.value);
                            } else {
                                return;
                            }
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(mutualInfoItem.value);
                                completeLogin();
                            } else {
                                completeLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            final String connectUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(connectUrl)) {
                                return;
                            }
                            if (connectUrl.toLowerCase().startsWith("http") || connectUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri connectUri = Uri.parse(connectUrl);
                                intent.setData(connectUri);
                                startActivity(intent);
                            } else {
                                String[] strings = connectUrl.split(",");
                                protocolIndex = strings[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                try {
                                    Intent intent = new Intent(HuaRongLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                            return;
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            // With no risk text, the login completes straight away, without a dialog.
            completeLogin();
        }
    }

    /**
     * 发送互斥选项信息到服务器
     */
    private void sendMutualValue(String mutualValue) {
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

    /** 风险测评结束，进入交易操作页面，完成登录 */
    private void completeLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {
            app.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /**
     * Only pages 2 and 9 expect a result, so only they get RESULT_CANCELED; the caller still calls
     * finish.
     */
    private void finishWithCancel() {
        if (fromWhichPage == 2 || fromWhichPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }


    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1
                && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(HuaRongLoginForQQActivity.this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_qq);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the phone-verification step closes the login screen.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountPrivate = data.getStringExtra("account_qq_zjzh");
            accountView.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountView.setSelection(accountView.getText().toString().trim().length());

        }

    }

    /**
     * For the login button the checks run in order: network, empty account, resolving the masked
     * text, empty password, graphic code, then the phone-state permission. Each failure stops the
     * login with a message.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            String inputAccount = accountView.getText().toString().trim();
            //客户密码
            password = passwordView.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(inputAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Turns the field text, which may still be the masked display, back into a real
            // account by checking it against accountPrivate.
            account = StringUtils.replaceIfMasked(inputAccount, accountPrivate);

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (checkAuthCode()) {
                // Without the permission only a tip dialog is shown here;
                // onRequestPermissionsResult continues the login when request code 122 comes back.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are stored on the app so doTradeLogin can put them into
                    // the request.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    startTradeLogin(addressList);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // A new popup is built on each tap; the chosen minutes are saved as
            // "ProgressTimeQQ_progress", shown in the label and copied to app.ProgressTimeQQ.
            mPopupWindow = new LoginPopupWindow(this, 0);
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                mPopupWindow.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                mPopupWindow.isShowing();
                mPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String minute) {
                        minuteView.setText(minute + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", minute);
                        app.ProgressTimeQQ = minute;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            // Sets the cancel result for callers that expect one before closing.
            finishWithCancel();
            finish();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            // The account manager returns a chosen account with result code 577, which
            // onActivityResult applies.
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + mAccountMode.size());
            // With one entry or none there is nothing to choose, so the tap is ignored.
            if(mAccountMode.size() <= 1){
                return;
            }
            showAccountTypeDialog(mAccountMode);
        } else if (id == R.id.bt_check) {
            // 只有一种安全方式时不弹窗
            if(mAuthMode.size() <= 1){
                return;
            }
            showAuthTypeDialog(mAuthMode);
        } else if (id == R.id.tv_clear) {
            accountView.setText("");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 122) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app.IMEI = NetUtils.getIMEI(activity);
            app.IMSI = NetUtils.getIMSI(activity);
            app.ICCID = NetUtils.getICCID(activity);
            app.LINENUMBER = NetUtils.getLineNumber(activity);
            startTradeLogin(addressList);
        } else {
            // 未授权时使用占位值登录
            app.IMEI = "NoPermissionGetIMEI";
            app.IMSI = "NoPermissionGetIMSI";
            app.ICCID = "";
            app.LINENUMBER = "";
            startTradeLogin(addressList);
        }
    }

    /** 启动登录交易 */
    private void startTradeLogin(List<String> addressList) {
        addressChoosing = false;
        showProgressDialog("登录中，请稍侯...");
        // 初始化交易相关的网络实例
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected link is started with keep-alive; an existing link is reconnected with the
        // fixed string passed to startConnection.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /** 修改交易口令 */
    public void modfiyPwd(View commandView) {
        EditText currCommandView = (EditText) commandView.findViewById(R.id.et_pwd);
        EditText newCommandView = (EditText) commandView.findViewById(R.id.et_newPwd);
        EditText confirmCommandView = (EditText) commandView.findViewById(R.id.et_confirmPwd);

        String currentPassword = currCommandView.getText().toString().trim();
        if (TextUtils.isEmpty(currentPassword)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newCommandView.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = confirmCommandView.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // The new value is stored before sending so that message 100 with arg1 25 can record it as
        // the command password.
        commandPwd = newPwd;
        sendModifyPwd(currentPassword, newPwd, 4);
    }

    /** 发送修改口令请求 */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        bean.zjzh = basicInfo.ZJZH;
        bean.tradePwd = basicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(bean);
            }
        }
    }

    /**
     * Confirming the dialog runs modfiyPwd on the inflated view, which reads its three password
     * fields.
     */
    private void showCommandPwdDialog() {
        View commandView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog commandDialog = new MultifunctionDialog(this);
        commandDialog.setMessageTitle("修改口令");
        commandDialog.showCustomView(commandView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int index) {
                modfiyPwd(commandView);
            }
        });
        commandDialog.show();
    }


    @Override
    public void onReceiveMessage(Message msg) {
        int arg1 = msg.arg1;
        switch (msg.what) {
            case 100:
                // arg1 0 means the connection is ready. The code field doubles as the command
                // password, so its text is stored in commandPwd before the login request is sent.
                if (arg1 == 0) {
                    // 发送登录请求
                    password = passwordView.getText().toString().trim();
                    commandPwd = authCodeView.getText().toString().trim();
                    loginWithRealIp(account, password, accountType);
                } else if (arg1 == 1) {
                    // 登录成功
                    dismissProgressDialog();
                    // The server reply lacks the local choices and secrets, so safeType,
                    // accountType and both passwords are copied into the shared basic info for
                    // later screens.
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    // 填充数据
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPwd;

                    // With SDX on, any account hint is shown first and its button leads to the
                    // risk dialog; with SDX off, the login completes at once.
                    if (app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle extras = new Bundle();
                            extras.putString("dialog_content", accountHint);
                            extras.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(extras);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        completeLogin();
                    }
                } else if (arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                }
                break;
            case 204:
                dismissProgressDialog();
                // With the network up, the dialog offers the server chooser; without it, only a
                // toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常," + "请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106:
                // 交易网络连接失败
                app.isTradeLogin = false;
                // arg1 1 gets the dialog with the server chooser; any other arg1 shows the message
                // text in obj, if there is one.
                if (arg1 != 1) {
                    if (msg.obj instanceof String) {
                        String alert = (String) msg.obj;
                        showToast(alert);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 102:
                // Error texts are ignored while the base class sets suppressErrorTip.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String alert = (String) msg.obj;
                    int qsid = iniFile.ReadInt("login", "qsdm", 0);
                    // For broker 34, the machine-binding reply triggers a second login with
                    // safeType forced to 1; it returns early, so the progress dialog stays up and
                    // the code is not refreshed.
                    if (qsid == 34 && alert.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account,password,accountType);
                        return;
                    }
                    dismissProgressDialog();

                    // A connect-failure text gets the dialog with the server chooser instead of a
                    // plain message.
                    if (alert.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // A plain message is shown only when no error dialog is already open.
                    if (mErrorDialog == null || !mErrorDialog.isShowing()) {
                        showErrorMessage((String)msg.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 获取真实ip后再进行登录
     **/
    public void loginWithRealIp(final String account, final String tradePwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doTradeLogin(account, tradePwd, type,NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String testRealIP) {
                doTradeLogin(account, tradePwd, type, testRealIP);
            }
        });
    }

    //type账号类型（客户号/资金账号）
    private void doTradeLogin(String account, String tradePwd,int type, String clientIP) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        bean.att = 6;
        bean.market = 0;
        bean.account = account;  // 资金账号
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = clientIP;
        //获取客户端连接的MAC地址
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        //登录报文携带营业厅码
        bean.code_yyb = app.yybCode;
        // Sent as model and OS release joined by a comma.
        bean.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        // Only mode 4 sends the code field as safePwd; every other mode sends an empty safePwd but
        // still sends its mode code.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeView.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        //离线文件版本
        bean.fileVersion = app.fileVersion;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.login(bean);
            }
        }
        // The whole request is stored as JSON under "qqlogin_info", even when no trade connection
        // existed to send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /** 显示框体提示 */
    private void showErrorDialog(String message) {
        // 地址选择窗口打开时不再提示
        if (addressChoosing) {
            return;
        }
        try {
            if (mErrorDialog != null && mErrorDialog.isShowing()) {
                mErrorDialog.cancel();
                mErrorDialog.dismiss();
                mErrorDialog = null;
            }
            mErrorDialog = new DialogUtils(this, "提示", message, null, true);
            mErrorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showAddressChooser();
                    mErrorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    mErrorDialog.dismiss();
                }
            });
            mErrorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /** 服务器地址选择器--选择连接其他服务器 **/
    private boolean addressChoosing = false;

    /**
     * Lists the saved trade addresses and lets the user retry on one. Each entry is split on '|'
     * and field 2 is shown, and the entry equal to the current connection is marked and
     * preselected. With no saved addresses it returns before setting addressChoosing.
     */
    private void showAddressChooser() {
        final List<String> list = app.spUtils.getArray("addr_trade_qq");
        final String currentAddr = app.mConnectAddress.qqAddress;
        // 如果服务器端口配置为空，则直接返回
        if (list == null || list.size() < 1) {
            return;
        }

        List<String> showList = new ArrayList<>();
        int currentIndex = 0;
        // 将地址截断保存
        int i = 0;
        for (String value : list) {
            String ip = STD.getValue(value, 2, '|');
            // 默认标记出来
            if (TextUtils.equals(value, currentAddr)) {
                currentIndex = i;
                ip += " (当前连接服务器)";
            }
            showList.add(ip);
            i++;
        }
        // 标记地址选择器已经打开
        addressChoosing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(showList, currentIndex, new SingleChoiceDialog.IOnClickListener() {

            @Override
            public void onSelected(String str, int index) {
                List<String> finalList = new ArrayList<>();
                // Only the chosen address is passed on, so this retry cannot fall back to another
                // server in the list.
                finalList.add(list.get(index));
                L.i("address==选择==>" + finalList.get(0));
                startTradeLogin(finalList);
                // 标记地址选择器已经关闭

                addressChoosing = false;
            }
        });
        dialog.show();
    }

    /**
     * Makes a new 4-character code and draws it. The second createAuthCode call builds a separate
     * drawable whose bitmap is recycled; the one shown is the first. In debug builds graphic-code
     * mode prefills the answer, and otherwise the field is cleared, whatever the current mode.
     */
    private void refreshAuthCode() {
        // 刷新验证码
        authCode = mAuthCode.genAuthCode(4);
        authCodeImg.setBackgroundDrawable(mAuthCode.createAuthCode(authCode));
        mAuthCode.createAuthCode(authCode).getBitmap().recycle();
        //调试模式，直接输入验证码测试用
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeView.setText(authCode); //显示验证码
            }
        } else {
            authCodeView.setText("");
        }
    }

    /**
     * Keeps the clear button visible only while the account field is non-empty.
     */
    TextWatcher clearListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.length()>0){
                tv_clear.setVisibility(View.VISIBLE);
            }else{
                tv_clear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * One selector option: label is the text shown in dialogs and on the button, code is the value
     * persisted and sent in the login.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Counts matches by restarting the search one character after the last hit; the -2 start value
     * makes the first search begin at index 0. For example, "a|b|c" with "|" finds index 1, then
     * 3, then none, so it returns 2.
     */
    private int countOccurrences(String text, String word) {
        int count = 0;
        int i = -2;
        while (i != -1) {
            if (i == -2) {
                i = -1;
            }
            i = text.indexOf(word, ++i);
            if (i != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies a chosen broker. It sets the name and the mipmap icon "appicon_<qsdm>", falling back
     * to login_icon when no such resource exists, then rebuilds the trade address list and reloads
     * the login config.
     */
    private void setBroker(BrokersInfo brokersInfo) {
        brokerTipView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        // 根据券商代码修改图标
        String iconKey = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(iconKey, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        HashSet<String> serverAddrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters caps how many keys addr1, addr2 and so on are read, and
            // the loop stops at the first missing key. For example, three '|' characters allow
            // addr1 to addr3.
            int serverNum = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverNum; i++) {
                String addressList = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addressList)) {
                    break;
                }
                //如果不包含所选券商名称
                if (!addressList.contains(brokersInfo.qsName) || addressList.contains("股票")) {
                    continue;
                }
                L.i(TAG, "serveraddr:" + addressList);
                serverAddrSet.add(addressList.split("\\|")[0]);
            }
        }
        // Addresses bundled in brokers.cfg are merged the same way, and the HashSet drops
        // duplicates, so the saved order does not follow either source.
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));

        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int num = countOccurrences(addrList, "|");
        for (int i = 1; i <= num; i++) {
            String brokerName = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(brokerName)) {
                break;
            }
            if (!brokerName.contains(brokersInfo.qsName) || brokerName.contains("股票")) {
                continue;
            }

            L.i(TAG, "localaddr:" + brokerName);

            serverAddrSet.add(brokerName.split("\\|")[0]);
        }
        List<String> addrListToSave = new ArrayList<>();
        addrListToSave.addAll(serverAddrSet);
        for (String serverAdd : addrListToSave) {
            L.i(TAG, "Final addr--->" + serverAdd);
        }
        // The merged list replaces "addr_trade_qq", and addressList is recomputed from it, so the
        // next login uses the new broker's servers.
        app.spUtils.putArray(addrListToSave, "addr_trade_qq");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        // 重新读入配置文件
        mTradeROSCfg = app.getTradeCfg();
        loadLoginConfig();

    }

    /**
     * The command password sent on the ready step or set by modfiyPwd; it is copied into the login
     * reply's basic info on success.
     */
    private String commandPwd;

    /**
     * A broker picked on the selection screen arrives on the main thread; it is applied and
     * persisted, so initBroker can restore it next time. A null broker is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokers = brokersEvent.getBrokers();
        if (brokers == null) return;
        setBroker(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {  // 禁止截屏和录屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    /**
     * Does anything only when the local config's qsdm is 0. Without a saved broker code it asks
     * the user to choose; otherwise it rebuilds the broker from the saved code and name and
     * applies it. For any other qsdm it returns early, so the broker row never gets its click
     * listener.
     */
    public void initBroker() {

        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") == 0) {
                brokerTipView.setText("请选择券商");
            } else {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                setBroker(app.mBrokersInfo);
            }

        } else {
            return;
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        //选择券商是设置请选择券商点击事件
        if (app.mBrokersInfo == null || !app.isGpLogin) {

            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }

    }

    /**
     * Opens the broker selection screen, whose choice comes back through onEvent.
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

}
