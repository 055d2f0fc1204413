/*
 * Runs the stock trading login screen. It picks a broker and builds that broker's list of server
 * addresses, reads the account types, verification methods and branch list from the trade config,
 * checks the typed input, then opens a trade connection and sends a login request. Replies from
 * the connection come back through onReceiveMessage. On success, that method either asks for a new
 * command password or calls completeLogin. completeLogin saves the account, routes by the
 * from_which_page extra and closes the screen. Selections such as account type, verification type,
 * branch index, timeout and chosen server are kept in app.spUtils, so the next visit starts from
 * them.
 */
package com.sellalia.stock.ui.pingan.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.sellalia.common.base.BaseActivity;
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
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.TradeActivity;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public final class PingAnLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PingAnLoginForGPActivity.class.getSimpleName();
    /**
     * Static, so every instance of this screen shares it. setupYybSpinner rebuilds it as
     * "name,code" entries, and slots with no config text stay null.
     */
    private static String[] yybList = null;
    private TextView backView;
    private TextView titleView;
    private TextView brokersNameView;
    private ImageView brokersIconView;
    private DialogUtils tipDialog;
    private LoginPopupWindow progressPopup;
    private TextView minuteView;
    private EditText accountInput;
    private EditText passwordInput;

    private EditText authCodeInput;
    private ImageView authCodeImage;
    private TextView accountTypeView;
    private Button loginButton;
    private Button authTypeButton;
    private RelativeLayout authCodeLayout;
    private LinearLayout loginOnLayout;
    private String accountName;
    private String password;
    private String authCode;
    private TextView clearButton;
    /**
     * Set to 1 by setupYybSpinner when the trade config asks for a branch, otherwise -1. Only 1
     * makes saveBusinessCode persist the spinner index.
     */
    private int businessFlag = -1;
    private Gson gson = new Gson();
    private SPUtils prefs;
    private MIniFile tradeCfg = null;
    /**
     * Holds the real account text; the input field only shows StringUtils.maskSensitive of it.
     */
    private String zjzhAccount;
    private ImageView yybArrowView;
    private Spinner yybSpinner;
    private myAdapter yybAdapter = null;
    private MIniFile zhongtaiCfg;
    private RelativeLayout yybCodeLayout;
    private List<String> serverAddresses;
    private ImageView userIconView;
    /**
     * Read from iniFile in initView (default 0). Only the value 1 shows the captcha row and turns
     * on the match check in checkAuthCode.
     */
    private int authCodeEnabled = -1;
    private String currentYyb = "";
    /**
     * Stays -1 until myAdapter.getView draws the row at the spinner's selected position.
     */
    private int yybIndex = -1;
    private AuthCode authCodeGen = new AuthCode();
    /**
     * Account type code sent as TradeLoginBean.type. The code 7 switches the label to the
     * customer-number wording.
     */
    private int accountType;
    /**
     * Verification method code. 0 means the drawn image captcha checked locally, and 4 sends the
     * typed code as safePwd in loginTrade.
     */
    private int safeType;
    private int fromWhere = -1;
    private String commandPwd;
    /**
     * Keyed by position 0..n-1 in config order, so dialog positions map straight to entries.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<KeyValue>();
    /**
     * True while the server chooser is open. It keeps showErrorDialog from stacking a second error
     * dialog over it.
     */
    private boolean addrSelecting;

    /**
     * Runs only after a successful login. It saves the account name for prefill and dedupes and
     * saves the account entry, then acts on the caller code from the intent before stamping the
     * login time and branch index. With code 18, the name from qqAccountInfo must match the new
     * stock login's name; otherwise the session is dropped and the method returns without
     * finishing.
     */
    private void completeLogin() {
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", accountName);

        removeSavedAccount();
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Only verification type 0 (image captcha) with authCodeEnabled == 1 is checked here; every
     * other type passes and is checked by the server. A wrong code also makes a fresh captcha, so
     * each failed try needs a new code.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String authCode = authCodeInput.getText().toString().trim();
        if (authCodeEnabled == 1) {
            if (authCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            // The comparison is case-sensitive and uses the trimmed input against the last
            // generated code.
            if (!this.authCode.equals(authCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void refreshAuthCode() {
        // Makes a new 4-character code and draws it into the captcha image. checkAuthCode compares
        // the input against this stored value.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds fill the code in for the image captcha so testing can skip typing. Release
        // builds clear the field so a stale code is not resubmitted.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * Gives the spinner index that saveBusinessCode stored under "Busines_Code"; setupYybSpinner
     * uses it as the first selection.
     */
    private int getBusinessCode() {
        int businessCode;
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            businessCode = app.spUtils.getInt("Busines_Code");
        } else {
            businessCode = 0;
        }
        return businessCode;
    }

    @Override
    public void onClick(View v) {

        // Login path: network, non-empty account and password, captcha, privacy checkbox, then
        // phone-state permission. Each failed check returns with a message before any connection
        // is made.
        if (v.getId() == R.id.btn_login_trade) {
            String account = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(PingAnLoginForGPActivity.this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }

            // The field normally shows the masked form of zjzhAccount, so the typed text and the
            // real account are both passed to get the account that is actually sent.
            accountName = StringUtils.replaceIfMasked(account, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode()) {
                return;
            }
            //检查该界面隐私政策
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // Without the phone-state permission, the device identifiers are set to a fixed error
            // text and a permission tip is shown. The login then continues only from
            // onRequestPermissionsResult; when permission is granted it starts at once.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                app.IMEI = "ERR9401";
                app.IMSI = "ERR9401";
                app.ICCID = "ERR9401";
                app.LINENUMBER = "ERR9401";
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startTrade(serverAddresses);
            }

        } else if (v.getId() == R.id.layout_logingp_on) {
            // Opens the timeout picker. The chosen minutes go to the label, to the saved key and
            // to app.ProgressTimeGP, so initData can restore them next time.
            progressPopup = new LoginPopupWindow(this, 1);
            progressPopup.setAnimationStyle(R.style.PopupAnimation);
            if (progressPopup.isShowing()) {
                progressPopup.dismiss();
            } else {
                progressPopup.showAtLocation(loginOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                progressPopup.isShowing();
                progressPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String result) {

                        minuteView.setText(result + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", result);
                        app.ProgressTimeGP = result;
                    }
                });
            }

        } else if (v.getId() == R.id.tv_back) {
            // With caller code 2, the caller gets RESULT_CANCELED before the screen closes.
            setCancelResultIfNeeded();
            this.finish();

        } else if (v.getId() == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (v.getId() == R.id.iv_user) {
            // The chosen account comes back in onActivityResult with result code 577.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (v.getId() == R.id.iv_accType) {
            // With one entry or none, the config offers no other account type, so there is nothing
            // to choose.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (v.getId() == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (v.getId() == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Delivered on the main thread when a broker is picked on the broker selection screen. After
     * applying it, the code and name are saved, and initBroker rebuilds the broker from them next
     * time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent mEvent) {

        BrokersInfo brokersInfo = mEvent.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBroker(brokersInfo);

        /*保存为默认券商*/
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);

    }

    /**
     * Adapter for the branch spinner over the static yybList. Each entry is "name,code"; only the
     * name is shown.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (yybList == null) ? 0 : yybList.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        public final class ViewHolder {
            public TextView text;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null slot becomes an empty string, which splits to one empty field, so the row
            // shows blank text and the code field is never read.
            String[] strings = (yybList[position] == null ? "" : yybList[position]).split(",");
            // getView also records the branch: drawing the selected row updates currentYyb,
            // yybIndex and app.yybCode, which loginTrade sends as code_yyb.
            if (position == yybSpinner.getSelectedItemPosition() && yybList[position] != null) {
                currentYyb = yybList[position];
                yybIndex = position;
                app.yybCode = strings[1];
            }

            holder.text.setText("" + strings[0]);

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 122 continues the login after the permission prompt. Both outcomes call
        // startTrade; a denial only puts a different error text in the identifier fields.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startTrade(serverAddresses);
            } else {
                app.IMEI = "ERR9402";
                app.IMSI = "ERR9402";
                app.ICCID = "ERR9402";
                app.LINENUMBER = "ERR9402";
                startTrade(serverAddresses);
            }
        }
    }

    /**
     * Keeps the spinner index only when branches are in use. getBusinessCode restores it as the
     * spinner selection on the next visit.
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }


    /**
     * Appends a new saved-account entry under key "GP_Account" + the raised counter. It stores the
     * account name, the typed password and one Shares item per holder account code in
     * gpAccountInfo.gdzhList.
     */
    private void saveAccount() {
        String seracher = this.accountName;
        String passpord = this.password;
        app.COUNTGP += 1;
        Account user = new Account();
        user.accName = seracher;
        user.accPwd = passpord;
        for (AccountInfo.StockHolderInfo h : app.gpAccountInfo.gdzhList) {
            String code = h.gdzh;
            Shares shares = new Shares();
            shares.shaName = code;
            user.lst.add(shares);
        }
        //把数据存入缓存
        AccountTool.saveUser(user, gson, prefs, "GP_Account" + app.COUNTGP);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginOnLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybArrowView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The password field's touch listener comes from ListenerUtil and is given keyBoardDialog.
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Shows a connection error whose OK button reopens the server chooser, so the user can try
     * another address. Any dialog already showing is dismissed first so only one exists.
     */
    private void showErrorDialog(String msg) {

        // Skipped while the server chooser is open, so a failure does not cover the list the user
        // is picking from.
        if (addrSelecting)
            return;

        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }

            tipDialog = new DialogUtils(this, "提示", msg, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();

                }

                @Override
                public void onClickOk() {
                    // 重新打开地址选择框
                    showAddressChooser();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        // initBroker may already call applyBroker, which reloads the trade config too; the second
        // loadTradeConfig then reads the same settings again.
        initBroker();        // 设置券商的名称和logo
        loadTradeConfig();  // 设置账户类型，验证码类型，yyb列表等

        titleView.setText(R.string.ql_gp_trade_login);

        // zjzhAccount
        try {
            // The account comes from the intent extra first, then from the last saved login unless
            // the caller code is 3. The field gets the masked text with the cursor placed at its
            // end.
            String inputAccount = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(inputAccount)) {
                inputAccount = (this.fromWhere == 3) ? "" : app.spUtils.getString("account_gp");
            }
            zjzhAccount = inputAccount;
            accountInput.setText(StringUtils.maskSensitive(inputAccount));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // 验证码界面
        if (authCodeEnabled == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // 超时时间
        String progressTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            minuteView.setText(progressTime + "分钟");
            app.ProgressTimeGP = progressTime;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

        // 地址
        List<String> mTradeAddressStr = app.spUtils.getArray("addr_trade_gp");
        String mSelectTradeAddressStr = app.spUtils.getString("select_addr_trade_gp");
        serverAddresses = filterFunctionIds(mTradeAddressStr, mSelectTradeAddressStr);
    }


    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        try {
            // Caller code that picks the completeLogin branch and whether back sets
            // RESULT_CANCELED; it is -1 when the extra is absent.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        authCodeEnabled = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        brokersNameView = findViewById(R.id.tv_qs);
        brokersIconView = findViewById(R.id.iv_qsicon);
        accountInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);


        loginOnLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);

        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybCodeText = (TextView) findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybArrowView = (ImageView) findViewById(R.id.iv_yyb2);
        userIconView = findViewById(R.id.iv_user);
        authCodeInput = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearButton = findViewById(R.id.tv_clear);

        prefs = SPUtils.getInstance(this);
        // Loads the saved account counter so saveAccount and removeSavedAccount work from the
        // highest existing "GP_Account" key.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");   //每次进入界面初始化账户数量为SharedPreferences中保存的股票账户数量

        authTypeButton = findViewById(R.id.bt_check);
        accountInput.addTextChangedListener(inputWatcher);

        //设置隐私政策控件
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // The privacy checkbox is only set up when ScreenShotUtil reports support for it; onClick
        // checks it by the same id.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Sends the command-password change. The account and trade password come from the login that
     * just succeeded, and the reply arrives as message 100 with arg1 25.
     */
    private void submitModifyPwd(String originalPwd, String pwdString, int pwdTpye) {
        ModfiyPwdBean mPwd = new ModfiyPwdBean();
        mPwd.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mPwd.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mPwd.pwd = originalPwd;
        mPwd.newPwd = pwdString;
        mPwd.pwdType = pwdTpye;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(mPwd);
        }
    }

    /**
     * Opens the trade connection on the given addresses and points its messages at mainHandler.
     * The login request itself is sent only when message 100 with arg1 0 arrives.
     */
    private void startTrade(List<String> addresses) {
        addrSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addresses);

        // initGpTradeNet leaves mTradegpNet null when it has no usable address, so the progress
        // dialog is closed and no login runs.
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        //短信验证开启且未保存手机号时先进入验证界面
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);       //界面判断标志
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
    }

    /**
     * One choice read from the trade config: the numeric code that is sent or saved, and the label
     * shown in the dialogs.
     */
    private static class KeyValue {
        public int code;
        public String label = "";
    }

    /**
     * Opens the verification type picker with the current safeType preselected; index 0 is used
     * when none matches. A pick is saved under "auth_code_gp" and changes the input: code 0 shows
     * the captcha image with plain digits, and other codes hide the image and mask the digits.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] simpleData = new String[items.size()];
        int currentIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                currentIndex = i;
            }
            simpleData[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(simpleData, currentIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int position) {

                app.spUtils.putInt("auth_code_gp", items.get(position).code);
                safeType = items.get(position).code;
                if (items.get(position).code == 0) {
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
                authTypeButton.setText(result);

            }
        });
        dialog.show();
    }

    @Override
    public void onReceiveMessage(Message msg) {

        // Handles the trade connection's messages; what picks the stage and arg1 the step within
        // it.
        switch (msg.what) {
            // 登录流程
            case 100:
                // The connection is up, so the current password and command code are read again
                // and the public IP lookup starts before the login is sent.
                if (msg.arg1 == 0) {          // 发起登录
                    password = passwordInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();
                    queryIpAndLogin(accountName, password, accountType);
                } else if (msg.arg1 == 1) {   // 成功
                    dismissProgressDialog();
                    // The login succeeded. The chosen methods and passwords are stored on the
                    // session's basic info, which submitModifyPwd later reads.
                    app.gpAccountInfo.mBasicInfo.safeType = this.safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = this.accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    // A loginType of "1" sends the user through the command-password change first;
                    // isGpLogin is set only after that succeeds.
                    if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) { //需要修改密码
                        showModifyPwdDialog();
                    } else {
                        app.isGpLogin = true;
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) {   //认证口令修改成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    completeLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                }
                break;
            // 连接失败
            case 107:
                app.isGpLogin = false;
                dismissProgressDialog();
                // arg1 1 gets the dialog that offers another server; any other value only shows
                // the message object when it is a String.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            // 错误信息
            case 102:
                // Only String errors are shown, and only when suppressErrorTip is off. A
                // connection-failure text leads to the server dialog and returns before the
                // captcha is refreshed.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errStr = (String) msg.obj;
                    dismissProgressDialog();
                    if (errStr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            // 网络错误
            case 205:
                dismissProgressDialog();

                // A network that is still connected means the server itself failed, so the server
                // chooser is offered; otherwise a plain toast asks the user to check the network.
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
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
     * Counts non-overlapping matches of find in src. For "a|b|c" with "|": the start -2 becomes 0,
     * matches are found at 1 and 3, and the third search gives -1, so the result is 2.
     */
    private int countOccurrences(String src, String find) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = src.indexOf(find, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Opens the account type picker with the current accountType preselected (index 0 if none
     * matches). A pick is saved under "account_type_gp", and code 7 gets the customer-number
     * label.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] simpleData = new String[items.size()];
        int currentIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                currentIndex = i;
            }
            simpleData[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(simpleData, currentIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int position) {
                app.spUtils.putInt("account_type_gp", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金帐号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * The login is sent with the public IP when the lookup succeeds and with the device's local IP
     * when it fails, so one of the two callbacks always sends it.
     */
    private void queryIpAndLogin(final String accountName, final String password, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String realIp) {
                loginTrade(accountName, password, accountType, realIp);
            }

            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                loginTrade(accountName, password, accountType, ip);
            }
        });
    }

    /**
     * Builds the login request from the typed values, the device identifiers from onClick or the
     * permission callback, the branch code set by the spinner and the config file version from
     * loadTradeConfig.
     */
    private void loginTrade(String accountName, String password, int accountType, String ip) {
        TradeLoginBean tBean = new TradeLoginBean();

        tBean.type = accountType;
        tBean.att = 0;
        tBean.market = 0;
        tBean.account = accountName;
        tBean.tradePwd = password;
        tBean.phone = app.spUtils.getString("phone");
        tBean.ip = ip;
        tBean.mac = NetUtils.getLocalMacAddress(this);
        tBean.imei = this.app.IMEI;
        tBean.imsi = this.app.IMSI;
        tBean.iccid = this.app.ICCID;
        tBean.lineNumber = this.app.LINENUMBER;
        tBean.batteryPercentage = NetUtils.getBatteryPercentage(context);
        tBean.version = this.app.ql_version;
        tBean.code_yyb = this.app.yybCode;
        // Sent as "model,release", for example a model name followed by ",12".
        tBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only verification type 4 sends the typed code as safePwd; every other type sends it
        // empty.
        if (this.safeType == 4) {
            tBean.safeType = this.safeType;
            tBean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            tBean.safeType = this.safeType;
            tBean.safePwd = "";
        }

        tBean.fileVersion = app.fileVersion;        // 本地配置文件版本号
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(this.mainHandler);
            app.mTradegpNet.login(tBean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancel from any started screen (phone check or account list) closes this one. Result
        // 577 brings back an account, shown masked in the field while the real text is kept in
        // zjzhAccount.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            zjzhAccount = intent.getStringExtra("account_gp_zjzh");
            accountInput.setText(StringUtils.maskSensitive(intent.getStringExtra("account_gp_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    /*股票交易修改口令*/
    private void showModifyPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog modfiyPwdDialog = new MultifunctionDialog(this);
        modfiyPwdDialog.setMessageTitle("修改口令");
        modfiyPwdDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int position) {
                modfiyPwd(view);
            }
        });
        modfiyPwdDialog.show();
    }

    /**
     * Applies a broker: it shows the name and the logo "appicon_<code>" from mipmap, or the
     * default icon when that id is 0. It then merges server addresses, saves them, and reloads
     * that broker's trade config into the login choices.
     */
    private void applyBroker(BrokersInfo brokersInfo) {
        //显示名称
        brokersNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;

        // 显示logo
        String resIdName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(resIdName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokersIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // 服务器地址
        Set<String> addrSet = new HashSet<String>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Entries are keyed addr1..addrN, with N taken as the number of "|" in the whole
            // string. The scan stops at the first missing key.
            int count = countOccurrences(serverAddrList, "|");   // 计算 | 出现的次数
            for (int i = 1; i <= count; i++) {
                String addrInfo = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(addrInfo)) {
                    // Only entries that contain the broker name and do not contain the options
                    // marker text are kept. The part before the first "|" is stored as the
                    // address.
                    if (addrInfo.contains(brokersInfo.qsName) && !addrInfo.contains("期权")) {
                        L.i(TAG, "serveraddr:" + addrInfo);
                        String[] split = addrInfo.split("\\|");
                        addrSet.add(split[0]);
                    }
                } else {
                    break;
                }
            }
        }

        // 本地配置的服务器地址
        MIniFile brokerCfg = new MIniFile();
        brokerCfg.setData(brokerCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = brokerCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");

        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');

            if (!TextUtils.isEmpty(addr)) {
                if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "localaddr:" + addr);
                    String[] split1 = addr.split("\\|");
                    addrSet.add(split1[0]);
                }
            } else {
                break;
            }
        }

        List<String> addresses = new ArrayList<String>(addrSet);
        for (String it : addresses) {
            L.i(TAG, "Final addr--->" + it);
        }
        // The merged list is saved first and read back through filterFunctionIds, so
        // serverAddresses always comes from the saved copy.
        app.spUtils.putArray(addresses, "addr_trade_gp");
        serverAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));


        L.i(TAG, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        // Reloading the configuration file makes getTradeCfg return this broker's settings before
        // loadTradeConfig reads them.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();  // 取券商配置文件中的值
    }

    /**
     * Fills the account and verification type lists from the trade config's login section and
     * records its base version. The type UI and branch spinner then follow from them. Items are
     * separated by "|" and fields by ",".
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String accTypes = tradeCfg.ReadString("login", "帐号类型", "");
        String safeTypes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // accTypes
        String[] accTypeArray = accTypes.split("\\|");
        // An empty setting still splits into one empty item, so the type arrow is hidden whenever
        // there are zero or one real choices.
        if (accTypeArray.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accTypeArray.length > 0) {
            for (int i = 0; i < accTypeArray.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(accTypeArray[i], 1, ',');
                item.code = (int) STD.getValueInt(accTypeArray[i], 2, ',');
                int isSelect = (int) STD.getValueInt(accTypeArray[i], 3, ',');

                accountTypes.put(i, item);
            }
        }

        // Without a saved choice the first configured account type is used, e.g. the only item
        // when the list has one entry.
        int seleAccType = this.app.spUtils.getInt("account_type_gp", -1);
        if (seleAccType == -1) {
            seleAccType = accountTypes.get(0).code;
        }
        if (seleAccType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金帐号)");
        }
        accountType = seleAccType;

        // safeTypes
        String[] safeTypesArray = safeTypes.split("\\|");
        authTypes.clear();
        if (accTypeArray.length > 0) {
            for (int i = 0; i < safeTypesArray.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(safeTypesArray[i], 1, ',');
                // Verification items keep their code in field 3, not field 2 as account items do.
                item.code = (int) STD.getValueInt(safeTypesArray[i], 3, ',');
                int isSelect = (int) STD.getValueInt(safeTypesArray[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        setupAuthCodeUi();

        setupYybSpinner();
    }

    /**
     * Sets the verification input from authTypes and the saved "auth_code_gp", defaulting to the
     * first item's code. With one type the switch button shows only for a non-captcha method; with
     * several it always shows the saved type's label.
     */
    private void setupAuthCodeUi() {
        if (authTypes.size() > 0) {

            int sele_type = app.spUtils.getInt("auth_code_gp", -1);
            if (sele_type == -1) {
                sele_type = authTypes.get(0).code;
            }
            final int finalSele_type = sele_type;
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authTypeButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == finalSele_type) {
                        authTypeButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (finalSele_type == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");

                }
            }
            // Always the saved or default code, even when no configured item matches it.
            safeType = finalSele_type;
        }
    }

    /**
     * Shows the branch picker only when the config's login section says "yes" to needing a branch.
     * The count and the entries come from the zhongtai config, and the spinner starts at the saved
     * index.
     */
    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String valueyybFlag = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(valueyybFlag, "yes")) {

            businessFlag = 1;
        } else {

            businessFlag = -1;
        }

        if (businessFlag == 1) {

            yybCodeLayout.setVisibility(View.VISIBLE);
            this.zhongtaiCfg = app.getTradZtMIniFile();
            int depAccount = zhongtaiCfg.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybList = new String[depAccount];

            for (int i = 0; i < depAccount; i++) {
                // Each branch is stored as its name plus "," plus the number from field 3;
                // myAdapter later splits it back into the shown name and app.yybCode.
                String depString = zhongtaiCfg.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (depString.length() > 0) {
                    String depName = STD.getValue(depString, 1, ',');
                    int depCode = (int) STD.getValueInt(depString, 3, ',');
                    depName += "," + depCode;
                    yybList[i] = depName;
                }
            }

            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setSelection(getBusinessCode());
        } else {

            yybCodeLayout.setVisibility(View.GONE);
        }
    }


    private void setCancelResultIfNeeded() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Checks that the old, new and confirm fields are non-empty and that new matches confirm,
     * showing a toast and stopping at the first problem. Then it keeps the new value in commandPwd
     * for message 100/arg1 25 and submits with type 4.
     */
    public void modfiyPwd(View view) {
        EditText etPwd = view.findViewById(R.id.et_pwd);
        EditText etNewPwd = view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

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
        commandPwd = newPwd;
        submitModifyPwd(pwd, newPwd, 4);

    }

    /**
     * Clears the first saved entry whose name equals the current account, scanning keys
     * 0..COUNTGP, then saves the current one under the next key. Example: COUNTGP 3 with a match
     * at GP_Account2 clears key 2, writes GP_Account4 and stores 4; keys are never compacted.
     */
    private void removeSavedAccount() {
        // 删除与当前登录账户同名的已保存账户，再重新保存
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, prefs, "GP_Account" + i).accName, accountName)) {
                AccountTool.clearUser(prefs, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void initBroker() {
        // A non-zero broker code in the main config fixes the broker, so the saved choice and the
        // selection handler are skipped.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);    // 先读取券商配置文件中的券商代码
        if (qsdm != 0) {
            return;
        }
        /*读取上次选择保存的券商*/
        if (this.app.spUtils.getInt("brokers_code") != 0) {
            this.app.mBrokersInfo = new BrokersInfo();
            this.app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
            this.app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
            applyBroker(this.app.mBrokersInfo);
        } else {
            brokersNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row opens the selection screen only when no broker is set or no trade login
        // is active.
        if (this.app.mBrokersInfo == null || !this.app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(this.brokerClickListener);
        }
    }

    /**
     * Opens the broker selection screen; the result comes back through onEvent as a BrokersEvent.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {

                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        Date sysDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String time = format.format(sysDate);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", "" + time);
    }

    /**
     * Lists the saved addresses for this broker, showing field 2 of each "|" item and marking the
     * one equal to the current connection. A pick is saved as the chosen server and a new
     * connection is started on that address alone.
     */
    private void showAddressChooser() {
        final List<String> mTradeAddressStr = app.spUtils.getArray("addr_trade_gp");
        String mCurTradeStr = this.app.mConnectAddress.gpAddress;
        // With no saved addresses there is nothing to offer, so the chooser never opens.
        if (mTradeAddressStr == null || mTradeAddressStr.size() < 1) {
            return;
        }

        int index = 0;
        List<String> addrList = new ArrayList<String>();

        int i = 0;
        for (String it : mTradeAddressStr) {
            String itString = STD.getValue(it, 2, '|') ;
            if (TextUtils.equals(it, mCurTradeStr)) {
                index = i;
                itString += " (当前连接服务器)";
            }
            addrList.add(itString);
            i++;
        }

        addrSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addrList, index, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String result, int position) {
                List<String> one = new ArrayList<String>();
                one.add(mTradeAddressStr.get(position));
                app.spUtils.putString("select_addr_trade_gp", one.get(0));
                startTrade(one);
                addrSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * Shows the clear button only while the account field has text.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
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
}
