/*
 * Runs the sign-in screen for an options trading account. It reads account-type and
 * security-method lists from the trade configuration and restores the last broker, account and
 * timeout from preferences. After validating the form, it opens a connection to one of the
 * broker's addresses. Trade network replies arrive as Messages in onReceiveMessage, which chains
 * the steps after login: an account hint, a risk notice, agreement signing, a forced
 * command-password change, or a risk questionnaire built from three replies. Fields such as
 * safeType, accountType, tradePassword and commandPassword are set by the form and dialogs, then
 * read when the request and its replies are handled. On success the account record and login time
 * are stored, and the screen routes onward or returns a result based on the from_which_page extra.
 */
package com.brisavex.ui.huaan.login;

import android.Manifest;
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
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.brisavex.ui.huaan.sdx.HuaAnAgreementSignActivity;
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
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BaseActivity's hooks. initData relies on views found in initView and on fromPage read
 * there, so the base class must call initView before initData.
 */
public class HuaAnLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HuaAnLoginForQQActivity.class.getSimpleName();
    /**
     * Singleton fetched in setContentLayout. It is read for qqAccountInfo, qqSdxEnable and the
     * login flags, alongside the inherited app field.
     */
    protected QlMobileApp qlApp;

    private TextView titleView;
    private TextView backView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout loginQqLayout;
    private TextView progressTimeView;
    private TextView brokersNameView;
    private ImageView brokersIconView;
    private ImageView userIconView;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private Button authCodeTypeButton;
    private TextView clearView;

    /**
     * Unmasked account number. The edit box only shows StringUtils.maskSensitive of it, so this
     * field keeps the real value for the login click and for results from the account manager.
     */
    private String accountZjzh;
    private String accountName;
    /**
     * Taken from the password box on each login click and again in the arg1 0 reply. The login
     * success branch copies it into BasicInfo.PassWord, and saveAccount stores it with the account
     * record.
     */
    private String tradePassword;

    /**
     * Text of the current image captcha, replaced by every refreshAuthCode call. validateAuthCode
     * only reads it when authCodeMode is 1, and initData draws a captcha in that case before any
     * login click.
     */
    private String authCodeValue;
    /**
     * Passed with both questionnaire requests and handed to RiskCheckActivity as protical_index.
     */
    private String protocolIndex;

    private LoginPopupWindow loginPopup = null;

    public SPUtils accountSpUtils;
    public Gson gson = new Gson();
    private MIniFile tradeCfg = null;

    /**
     * True while the server picker is open. showLoginErrorDialog returns early in that state, so a
     * connection error cannot put a second dialog over the picker.
     */
    private boolean addressDialogShowing;
    /**
     * The one error dialog kept for reuse. showLoginErrorDialog replaces it if it is showing, and
     * the 102 branch skips its own message while it is visible.
     */
    private DialogUtils messageDialog;

    /**
     * Caller's from_which_page extra, or -1 when absent. It picks the branch in
     * finishLoginAndNavigate and cancelResult, and value 3 also stops initData from prefilling the
     * saved account.
     */
    private int fromPage = -1;
    /**
     * Code of the chosen account type. It is sent as TradeLoginBean.type, and code 7 switches the
     * label to the customer-number wording.
     */
    private int accountType;
    /**
     * Read from the ini key LoginAuthCode/authcode, default 0. Only value 1 shows the captcha row
     * and makes validateAuthCode check it.
     */
    private int authCodeMode = -1;
    /**
     * Code of the chosen security method. Code 0 is the image captcha, and only code 4 sends the
     * typed code as safePwd. It is set by updateAuthCodeUi and the type picker, and the 102
     * machine-binding retry forces it to 1.
     */
    private int safeType;

    /**
     * Holds the typed security code at login, or the new command password from modfiyPwd. The
     * success replies copy it into BasicInfo.CommandPassWord.
     */
    private String commandPassword;
    /**
     * Addresses passed to startTradeConnect on a login click or after the permission result.
     * initData and applyBrokers rebuild it from the stored addr_trade_qq list.
     */
    private List<String> tradeAddressList;

    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Keys run 0..n-1 in config order, which lets the pickers treat get(i) as a position in the
     * list.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();
    /**
     * Filled in the arg1 36 reply, given its choices in the arg1 37 reply, and passed whole to
     * RiskCheckActivity in the arg1 39 reply.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * Shows the clear button only while the account box has text; tv_clear empties the box, which
     * hides the button again.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Opens the broker list; the chosen broker returns through onEvent. It is attached only in
     * initBrokers, and only when no broker is set or isGpLogin is false.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * One parsed config entry: a display label and the numeric code stored in preferences and sent
     * to the server.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * When the SMS switch is 1 and no phone number is saved, it first launches AuthCodeActivity
     * with request code 1; onActivityResult closes this screen if that returns RESULT_CANCELED.
     * The layout is set either way, so the views exist for initView.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_qq);
        qlApp = QlMobileApp.getInstance();
    }

    @Override
    protected void initData() {
        // initBrokers can call applyBrokers, which refreshes tradeCfg, so calling loadLoginConfig
        // afterwards reads the selected broker's configuration.
        initBrokers();
        loadLoginConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // An explicit account_qq_zjzh extra wins. Otherwise the last saved account_qq is used,
            // unless fromPage is 3, which starts with an empty box.
            String ZJZH = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(ZJZH)) {
                if (fromPage == 3) {
                    ZJZH = "";
                } else {
                    ZJZH = app.spUtils.getString("account_qq");
                }
            }
            accountZjzh = ZJZH;
            // Only the masked form goes into the box; the cursor is placed at its end.
            accountEdit.setText(StringUtils.maskSensitive(ZJZH));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A saved timeout overrides app.ProgressTimeQQ; for example a stored "30" shows "30分钟" and
        // sets the app value to "30". Without one, the app's current value is shown.
        String ProgressTimeStr = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeStr)) {
            progressTimeView.setText(ProgressTimeStr + "分钟");
            app.ProgressTimeQQ = ProgressTimeStr;
        } else {
            progressTimeView.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Rebuilds the connection list from the stored addr_trade_qq array and the
        // select_addr_trade_qq selection using filterFunctionIds.
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initView() {
        try {
            // Read here because initData and the navigation methods depend on fromPage.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokersNameView = (TextView) findViewById(R.id.tv_qs);
        brokersIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        progressTimeView = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIconView = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);

        accountSpUtils = SPUtils.getInstance(this);
        // Number of saved account slots; saveAccountRecord scans up to it and saveAccount
        // increments it.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authCodeTypeButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountTextWatcher);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
    }

    /**
     * Does nothing unless the ini key login/qsdm reads exactly 0; a missing key gives -1 and also
     * returns. A saved nonzero brokers_code rebuilds BrokersInfo from preferences and applies it;
     * otherwise the name row prompts the user to choose a broker.
     */
    public void initBrokers() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            brokersNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    @Override
    protected void initParams() {

    }

    /**
     * Receives the broker picked in QLSelectBrokersActivity on the main thread. An event without a
     * broker is ignored; otherwise the broker is applied and its code and name are saved for
     * initBrokers on the next launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        applyBrokers(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    /**
     * Shows the broker's name and icon, collects its trade addresses, then reloads the trade
     * configuration. The icon resource is named from the code, so qsdm 12 looks up mipmap
     * appicon_12, and a missing resource (id 0) falls back to login_icon.
     */
    private void applyBrokers(BrokersInfo mBrokersInfo) {
        brokersNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        //动态设置登陆界面的图标
        String icon = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(icon, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokersIconView.setImageResource(imgId);

        // Addresses come from the stored addr_list and the bundled brokers.cfg. The HashSet drops
        // duplicates between the two sources but does not keep their order.
        HashSet<String> resultSet = new HashSet<>();
        String serverAddr = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddr)) {
            L.i(TAG, "serverAddrList=" + serverAddr);
            // The number of addrN keys tried equals the number of '|' characters, so a string with
            // three pipes tries addr1 to addr3. The loop stops at the first empty entry.
            int count = countOccurrences(serverAddr, "|");
            for (int i = 1; i <= count; i++) {
                String addrTemp = STD.getPara(serverAddr, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrTemp)) {
                    break;
                } else if (addrTemp.contains(mBrokersInfo.qsName) && !addrTemp.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addrTemp);
                    String value = addrTemp.split("\\|")[0];
                    resultSet.add(value);
                }
            }
        }
        MIniFile brokersCfg = new MIniFile();
        brokersCfg.setData(brokersCfg.getFromAssets(context, "brokers.cfg"));

        String addrList = brokersCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addrTemp = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrTemp)) {
                break;
            } else if (addrTemp.contains(mBrokersInfo.qsName) && !addrTemp.contains("股票")) {
                L.i(TAG, "localaddr:" + addrTemp);
                String value = addrTemp.split("\\|")[0];
                resultSet.add(value);
            }
        }
        List<String> resultAddrList = new ArrayList<>();
        resultAddrList.addAll(resultSet);
        for (String val : resultAddrList) {
            L.i(TAG, "Final addr--->" + val);
        }
        // The list is persisted first because tradeAddressList and showTradeAddressDialog both
        // read it back from preferences.
        app.spUtils.putArray(resultAddrList, "addr_trade_qq");
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The trade configuration is reset and re-fetched for the new broker before
        // loadLoginConfig parses its lists.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the SMS verification started in setContentLayout, and cancelling it closes
        // this screen. Result 577 carries an account chosen in AccountManageActivity. Request 100
        // with RESULT_OK comes from agreement signing and completes the login.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            onTradeLoginSuccess();
        }
    }

    /**
     * A loginType of "1" means login is not finished yet. The command password must be changed
     * first, and the arg1 25 reply performs the same completion steps. Otherwise routing runs
     * before finish so that setResult or the next screen is in place when this activity closes.
     */
    private void onTradeLoginSuccess() {

        if ("1".equals(qlApp.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            qlApp.isTradeLogin = true;
            finishLoginAndNavigate();
            saveLoginTime();
            finish();
        }
    }

    /**
     * With a non-empty RiskInfo, a dialog shows it with buttons built from MutualInfo. Value "6"
     * leads to the risk-level dialog and value "2" completes the login; any other value only
     * closes the dialog and leaves the user here. With empty RiskInfo the login completes at once.
     */
    private void showRiskInfoThenNext() {
        String content = qlApp.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(content)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", content);
            args.putString("dialog_button", qlApp.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if ("6".equals(item.value)) {
                        showRiskLevelDialog();
                    } else if ("2".equals(item.value)) {
                        onTradeLoginSuccess();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            onTradeLoginSuccess();
        }
    }

    /**
     * Shows RiskLevelNotMatch with two fixed buttons. Only the value 0 button continues, opening
     * agreement signing with request code 100, which onActivityResult turns into login completion.
     */
    private void showRiskLevelDialog() {
        String content = qlApp.qqAccountInfo.mBasicInfo.RiskLevelNotMatch;
        Bundle args = new Bundle();
        args.putString("dialog_content", content);
        args.putString("dialog_button", "1,取消|0,确定|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                dialog.dismiss();
                if ("0".equals(item.value)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_where", 1);
                    bundle.putString("title_name", "协议签署");
                    Intent intent = new Intent(HuaAnLoginForQQActivity.this, HuaAnAgreementSignActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Only callers with fromPage 2 or 9 get an explicit RESULT_CANCELED when the back button is
     * used.
     */
    private void cancelResult() {
        if (fromPage == 2) {
            setResult(Activity.RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Saves the account name and record, then acts on fromPage. Values 2, 9 and 21 return
     * RESULT_OK; 12 and 15 return 986 and 985. Values 5, 6, 7, 8 and 13 open a fixed screen, and 3
     * finishes at once. Any other value does nothing beyond the caller's finish.
     */
    private void finishLoginAndNavigate() {
        app.spUtils.putString("account_qq", accountName);
        saveAccountRecord();
        if (fromPage == 2) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9 || fromPage == 21) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // For 19 and 10 the incoming intent is retargeted, so its extras reach the next screen
            // unchanged.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Parses two '|'-separated lists from the trade configuration. Each account-type entry gives
     * its label from comma field 1 and its code from field 2. Each security-method entry gives its
     * label from field 1 and its code from field 3.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String sTypes = tradeCfg.ReadString("login", "账号类型", "");
        String sCertificates = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + sTypes);
        L.i(TAG, "安全方式:" + sCertificates);

        // Splitting an empty string still yields one empty element, so accountTypes always gets
        // index 0 and accountTypes.get(0) below is not null. With one entry or fewer, the type
        // picker icon is hidden.
        String[] types = sTypes.split("\\|");
        if (types.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        // Both maps are cleared because applyBrokers can run this method again for another broker.
        authCodeTypes.clear();
        accountTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(types[i], 1, ',');
                item.code = STD.getValueInt(types[i], 2, ',');
                STD.getValueInt(types[i], 3, ',');
                accountTypes.put(i, item);
            }
        }

        // A saved account_type_qq wins; the default -1 falls back to the first configured code.
        int accountType = app.spUtils.getInt("account_type_qq", -1);
        if (accountType == -1) {
            accountType = accountTypes.get(0).code;
        }
        if (accountType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;

        // The loop is guarded by types.length, which is always at least 1, so every
        // security-method entry is added.
        String[] certificates = sCertificates.split("\\|");
        if (types.length > 0) {
            for (int i = 0; i < certificates.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(certificates[i], 1, ',');
                item.code = STD.getValueInt(certificates[i], 3, ',');
                STD.getValueInt(certificates[i], 2, ',');
                authCodeTypes.put(i, item);
            }
        }
        updateAuthCodeUi();
    }

    /**
     * Chooses the saved auth_code_qq, or the first entry's code, and sets the input to match. Code
     * 0 shows the numeric image captcha, and any other code shows a hidden numeric entry with a
     * type button. With one configured method the button is hidden for code 0; with several the
     * button always stays and shows the label of the matching code. The result ends up in
     * safeType.
     */
    private void updateAuthCodeUi() {
        if (authCodeTypes.size() > 0) {
            int code = app.spUtils.getInt("auth_code_qq", -1);
            if (code == -1) {
                code = authCodeTypes.get(0).code;
            }
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCodeTypeButton.setText(authCodeTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == code) {
                        authCodeTypeButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            safeType = code;
        }
    }

    /**
     * Dispatches trade network replies. what 100 with arg1 selects a step of the login or
     * questionnaire flow. Values 106 and 204 report connection problems, and 102 carries a server
     * error text.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // The login was accepted. The values used for it are copied into BasicInfo because
                // later requests, such as the questionnaire and password change, read ZJZH and
                // PassWord from there. With qqSdxEnable set, an AccountHint dialog (if any) comes
                // before the risk notice; otherwise the login completes at once.
                if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
                    info.safeType = safeType;
                    info.accountType = accountType;
                    info.PassWord = tradePassword;
                    info.CommandPassWord = commandPassword;
                    if (qlApp.qqSdxEnable) {
                        String content = qlApp.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(content)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", content);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfoThenNext();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoThenNext();
                        }
                    } else {
                        onTradeLoginSuccess();
                    }
                } else if (msg.arg1 == 0) {
                    // This reply triggers the login request itself, so the password and security
                    // code are read fresh from the fields before the IP lookup starts.
                    tradePassword = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    requestLoginWithIp(accountName, tradePassword, accountType);
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;

                    riskQuestions.clear();

                    // Builds one question per record, numbered from 1. For example, the second
                    // record gets orderNum 2 and a title starting with "2、". The list is cleared
                    // first so a repeated reply does not duplicate questions.
                    int count = mdbf.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        int QuestNo = mdbf.getInt(682);
                        String Question = mdbf.getString(685);
                        int QuestionType = mdbf.getInt(683);
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = QuestNo;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.questType = QuestionType;
                        riskCheckData.title = riskCheckData.orderNum + "、" + Question;
                        riskQuestions.add(riskCheckData);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int count = mdbf.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        String ChooseItem = mdbf.getString(687);
                        int QuestNo = mdbf.getInt(682);
                        // Each choice record is attached to the question with the same number;
                        // records whose number matches no question are dropped.
                        RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(QuestNo, riskQuestions);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(ChooseItem);
                        }

                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String PaperTitle = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", PaperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        // riskQuestions is an ArrayList, which makes the cast to Serializable
                        // valid for the bundle.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else if (msg.arg1 == 25) {
                    // The command password was changed. The new value kept by modfiyPwd goes into
                    // BasicInfo, and then the same completion steps as onTradeLoginSuccess run.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    finishLoginAndNavigate();
                    saveLoginTime();
                    finish();
                }
                break;
            case 106:
                // Marks the account as logged out. A string payload is shown as a toast unless
                // arg1 is 1, which shows the connection dialog with its server picker. The captcha
                // is redrawn so the next attempt needs a new code.
                app.isTradeLogin = false;
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showLoginErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 204:
                // Tells apart a missing network, shown as a toast, from a server that could not be
                // reached, shown as the dialog offering another address.
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showLoginErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102: {
                if (msg.obj instanceof String) {
                    // While the inherited suppressErrorTip flag is set, no message is shown and
                    // only the captcha is redrawn.
                    if (!suppressErrorTip) {
                        String errorMsg = (String) msg.obj;
                        // For broker 34, a machine-binding message causes an immediate retry with
                        // safeType 1. The method returns without closing the progress dialog,
                        // because the new request is still running.
                        if (iniFile.ReadInt("login", "qsdm", 0) == 34 && errorMsg.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            requestLoginWithIp(accountName, tradePassword, accountType);
                            return;
                        }
                        dismissProgressDialog();
                        // A connection-failure text gets the dialog with the server picker and
                        // returns before refreshing the captcha. Other texts are shown only when
                        // no message dialog is already visible.
                        if (!errorMsg.contains("连接交易服务器失败")) {
                            if (messageDialog == null || !messageDialog.isShowing()) {
                                showErrorMessage((String) msg.obj);
                            }
                        } else {
                            showLoginErrorDialog("连接交易服务器失败!");
                            return;
                        }
                    }
                }
                refreshAuthCode();
                break;
            }
        }

    }

    /**
     * Looks up the device's public IP and sends the login with it. If the lookup fails, the local
     * address is used, so a login request goes out in both cases.
     */
    public void requestLoginWithIp(final String account, final String tradePWD, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String realIp) {
                doTradeLogin(account, tradePWD, accountType, realIp);
            }

            @Override
            public void doFailure() {
                doTradeLogin(account, tradePWD, accountType, NetUtils.getLocalIpAddress());
            }

        });
    }

    /**
     * Fills TradeLoginBean from the form values and device identifiers held in app. The handler is
     * set before login so the replies reach onReceiveMessage. The bean is stored as JSON under
     * qqlogin_info whether or not mTradeqqNet was present.
     */
    private void doTradeLogin(String account, String tradePWD, int accountType, String realIp) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean loginInfo = new TradeLoginBean();
        loginInfo.type = accountType;
        loginInfo.att = 6;
        loginInfo.market = 0;
        loginInfo.account = account;
        loginInfo.tradePwd = tradePWD;
        loginInfo.phone = app.spUtils.getString("phone");
        loginInfo.ip = realIp;
        loginInfo.mac = NetUtils.getLocalMacAddress(this);
        loginInfo.imei = app.IMEI;
        loginInfo.imsi = app.IMSI;
        loginInfo.iccid = app.ICCID;
        loginInfo.lineNumber = app.LINENUMBER;
        loginInfo.version = app.ql_version;
        loginInfo.code_yyb = app.yybCode;
        loginInfo.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only security method 4 sends the typed code as safePwd; every other method sends an
        // empty one.
        if (safeType == 4) {
            loginInfo.safeType = safeType;
            loginInfo.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginInfo.safeType = safeType;
            loginInfo.safePwd = "";
        }
        loginInfo.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(loginInfo);
        }
        qlApp.spUtils.putString("qqlogin_info", (new Gson()).toJson(loginInfo));
    }

    /**
     * Sends query 37 for protocolIndex using the credentials that the login success branch wrote
     * into BasicInfo. The arg1 37 branch of onReceiveMessage attaches choice records and calls
     * requestRiskAnswers.
     */
    private void requestRiskQuestions(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qlApp.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qlApp.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (qlApp != null && null != qlApp.mTradeqqNet) {
            qlApp.mTradeqqNet.setHandler(mainHandler);
            qlApp.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Sends query 39 with the same credentials. The arg1 39 branch reads the paper title and opens
     * RiskCheckActivity.
     */
    private void requestRiskAnswers(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qlApp.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qlApp.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (qlApp != null && null != qlApp.mTradeqqNet) {
            qlApp.mTradeqqNet.setHandler(mainHandler);
            qlApp.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    private void refreshAuthCode() {
        // Generates a new code with length argument 4 and draws it as the captcha image's
        // background.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        // In debug builds the image captcha field is filled with the answer, and only while
        // safeType is 0. Outside debug the field is always cleared.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Scans slots QQ_Account0 through QQ_Account{COUNTQQ} and clears the first one holding this
     * account name, then appends a fresh record and saves the new count. For example, with COUNTQQ
     * 2 and the account in slot 1, slot 1 is cleared, the record is written to slot 3, and the
     * count becomes 3.
     */
    private void saveAccountRecord() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, accountSpUtils, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, accountSpUtils, "QQ_Account" + i).accName, accountName)) {
                AccountTool.clearUser(accountSpUtils, "QQ_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveLoginTime() {
        // Stored under login_time_qq in device-local time, for example "2000-01-01 09:30:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dateTime = sdf.format(date);
        L.e("当前时间：" + dateTime);
        app.spUtils.putString("login_time_qq", "" + dateTime);
    }

    private void saveAccount() {
        // The count is incremented before writing, so the first record saved from a count of 0
        // goes to slot QQ_Account1.
        app.COUNTQQ++;
        Account btsAccount = new Account();
        String _accName = accountName;
        String _accPwd = tradePassword;
        btsAccount.accName = _accName;
        btsAccount.accPwd = _accPwd;
        // Adds one Shares entry per holder account in gdzhList, in list order.
        for (AccountInfo.StockHolderInfo gdzh : app.qqAccountInfo.gdzhList) {
            String _gdzh = gdzh.gdzh;
            Shares shares = new Shares();
            shares.shaName = _gdzh;
            btsAccount.lst.add(shares);
        }
        AccountTool.saveUser(btsAccount, gson, accountSpUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Lists the stored addresses and marks and preselects the one app.mConnectAddress reports as
     * current. It shows nothing when the list is null or empty. Picking an entry reconnects using
     * only that address.
     */
    private void showTradeAddressDialog() {
        final List<String> addressList = app.spUtils.getArray("addr_trade_qq");
        String selectedAddress = app.mConnectAddress.qqAddress;
        if (addressList == null || addressList.size() < 1) {
            return;
        }
        List<String> items = new ArrayList<>();
        int initSelect = 0;
        int i = 0;
        for (String s : addressList) {
            String title = STD.getValue(s, 2, '|');
            if (TextUtils.equals(s, selectedAddress)) {
                title += " (当前连接服务器)";
                initSelect = i;
            }
            items.add(title);
            i++;
        }
        addressDialogShowing = true;
        final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(items, initSelect, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int which) {
                List<String> addresses = new ArrayList<>();
                addresses.add(addressList.get(which));
                L.i("address==选择==>" + addresses.get(0));
                startTradeConnect(addresses);
                addressDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * Builds the connection from addressList and shows progress. If initQqTradeNet leaves
     * mTradeqqNet null, a toast reports that there are no addresses. A disconnected link calls
     * startKeepAlive, while a live one calls startConnection; the replies come back through
     * mainHandler.
     */
    private void startTradeConnect(List<String> addressList) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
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
     * Shows a prompt whose OK button opens the server picker, so the user can retry on another
     * address. An already visible dialog is closed first so only one exists, and any exception
     * while showing it is logged instead of thrown.
     */
    private void showLoginErrorDialog(String content) {
        if (addressDialogShowing) return;

        try {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(this, "提示", content, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showTradeAddressDialog();
                    messageDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow" + ":" + e.toString());
        }
    }

    // Counts how often find occurs in src
    private int countOccurrences(String src, String find) {
        int count = 0;
        // -2 marks the first pass. It is turned into -1 so the first search starts at index 0, and
        // after that -1 means no further match.
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            // Each search starts one past the previous hit, so "a|b|c" with "|" finds indexes 1
            // and 3 and returns 2.
            index = src.indexOf(find, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Preselects the entry whose code equals accountType; if several match, the last one wins, and
     * with no match the first is used. Choosing an entry saves its code under account_type_qq and
     * updates the label, with code 7 using the customer-number wording.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> items) {
        final int showIndex;
        String[] strings = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                index = i;
            }
            strings[i] = items.get(i).label;
        }
        showIndex = index;
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strings, showIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                app.spUtils.putInt("account_type_qq", items.get(which).code);
                accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Preselects the entry matching safeType and saves the chosen code under auth_code_qq.
     * Choosing code 0 shows the image and draws a new captcha. Any other code hides the image and
     * clears the field for a command code.
     */
    private void showAuthCodeTypeDialog(SparseArray<KeyValue> items) {
        final int showIndex;
        String[] strings = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                index = i;
            }
            strings[i] = items.get(i).label;
        }
        showIndex = index;
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strings, showIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                app.spUtils.putInt("auth_code_qq", items.get(which).code);
                safeType = items.get(which).code;
                if (items.get(which).code == 0) {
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
                authCodeTypeButton.setText(item);
            }
        });
        dialog.show();
    }

    /**
     * Checks the captcha only when safeType is 0 and authCodeMode is 1; in every other case the
     * login may proceed. An empty entry is rejected. A wrong entry is rejected and replaced by a
     * new captcha, so a second guess must match the new image. The comparison is case-sensitive.
     */
    private boolean validateAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String str = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (str.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }
        if (!authCodeValue.equals(str)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * When the configuration forbids screenshots on password screens, FLAG_SECURE blocks
     * screenshots and keeps the window out of screen recordings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // Touches on the password box are handled by ListenerUtil together with the inherited
        // keyBoardDialog.
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks the network, the account, the password and the captcha in that order, and stops
        // at the first failure. Device identifiers are read only when READ_PHONE_STATE is granted.
        // Otherwise a permission tip is shown, and the connection starts from
        // onRequestPermissionsResult once a request with code 122 completes.
        if (id == R.id.btn_login_trade) {
            String account = accountEdit.getText().toString().trim();
            tradePassword = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // replaceIfMasked receives the typed text and the stored unmasked account. Its result
            // is the name sent to the server and saved by finishLoginAndNavigate.
            accountName = StringUtils.replaceIfMasked(account, accountZjzh);
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!validateAuthCode()) {
                return;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, true);
            } else {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startTradeConnect(tradeAddressList);
            }
        } else if (id == R.id.layout_loginqq_on) {
            loginPopup = new LoginPopupWindow(this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginQqLayout,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                // The chosen number of minutes is saved under ProgressTimeQQ_progress and copied
                // to app.ProgressTimeQQ, and initData shows it on the next launch.
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String str) {
                        progressTimeView.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", str);
                        app.ProgressTimeQQ = str;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            cancelResult();
            finish();
        } else if (id == R.id.iv_user) {
            Intent it = new Intent(this, AccountManageActivity.class);
            it.putExtra("from_which_page_account", 13);
            // Opens the account manager with request code 0; a result of 577 returns a chosen
            // account to onActivityResult.
            startActivityForResult(it, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // Both pickers open only when the configuration offers more than one entry.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With the permission granted, the real identifiers are read; otherwise fixed placeholders
        // and empty strings are used. The connection starts in both cases.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            }
            startTradeConnect(tradeAddressList);
        }
    }

    /**
     * Validates the change-password form. The old, new and confirm fields must be non-empty, and
     * new must equal confirm. The new value is kept in commandPassword before sending, so the arg1
     * 25 reply can store it in BasicInfo.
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

    /**
     * Shown when login returns loginType "1". Confirming passes the inflated view to modfiyPwd,
     * which reads the three password fields from it.
     */
    private void showModifyPwdDialog() {
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Uses the ZJZH and PassWord stored in BasicInfo after the login reply, so it can only run
     * after that reply. The handler is set first so the arg1 25 reply reaches onReceiveMessage.
     */
    private void submitModifyPwd(String pwd, String newPwd, int type) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }
}
