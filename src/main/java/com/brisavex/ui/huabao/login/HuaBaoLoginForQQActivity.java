/*
 * Runs the options-trading login screen. It restores the broker, account number, account type and
 * security mode from preferences and the trade config, checks the form, connects to a trade server
 * picked from a merged address list, and sends the login packet. Each send method here sets
 * mainHandler before sending, and the replies arrive in onReceiveMessage, whose switch drives the
 * sequence: connect, login, password change and the risk questionnaire requests. After a login is
 * accepted, the account notice, risk prompt and optional command password change run in turn. Then
 * completeLogin or the arg1 25 reply records the session, saves the account and routes by
 * fromWhichPage. Values such as account, password, safeType, commandPwd and protocolIndex live in
 * fields because the form fills them and later handler callbacks read them again.
 */
package com.brisavex.ui.huabao.login;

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

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.brisavex.zhdc.activity.ZhdcStructureZuHeActivity;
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
import com.sellalia.utils.ScreenShotUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Click handling for the form and the network replies in onReceiveMessage both run on this
 * activity. The BaseActivity hooks setContentLayout, initView, initListener and initData build the
 * screen; initData uses views bound in initView, so it depends on them being set.
 */
public class HuaBaoLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView;
    private EditText accountEdit;
    private EditText passwordEdit;

    /**
     * 账户类型
     */
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginLayout;
    private TextView minuteText;

    private TextView titleView;
    private TextView brokerNameText;
    private ImageView brokerIcon;

    /**
     * Full account number behind the masked text in accountEdit. It comes from the intent, the
     * account_qq preference or the account manager result, and is handed to
     * StringUtils.replaceIfMasked on login.
     */
    private String accountZjzh;
    /**
     * Caller code from the from_which_page extra, -1 when absent. navigateAfterLogin picks the
     * destination or result code from it, setCancelResult reacts to 2 and 9, and 3 also blanks the
     * prefilled account in initData.
     */
    private int fromWhichPage = -1;
    public Gson gson = new Gson();
    /**
     * Preference helper passed to AccountTool for the QQ_Account slots; other keys go through
     * app.spUtils.
     */
    public SPUtils spHelper;
    private LoginPopupWindow loginPopup;
    private ImageView userIcon;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    /**
     * Text produced by genAuthCode for the current image; checkAuthCodeInput compares the typed
     * code with it.
     */
    private String authCode;
    private Button authCodeTypeButton;
    /**
     * Account type code sent as TradeLoginBean.type; set from the saved account_type_qq, else the
     * first configured entry, or from the type chooser.
     */
    private int accountType;
    /**
     * Security mode code chosen from authCodeTypes. Code 0 is checked locally against the image
     * code, and 4 is the only code that sends the typed field as safePwd. A machine-binding reply
     * when login/qsdm reads 34 switches it to 1 and retries.
     */
    private int safeType;
    private TextView clearButton;

    /**
     * Position-indexed tables (keys 0..n-1) filled by loadLoginConfig; the choosers map a picked
     * position back to its code.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();
    /**
     * Servers used by the login button, rebuilt through filterFunctionIds in initData and
     * updateBrokerUi; the server chooser passes a one-element list instead.
     */
    private List<String> addressList;
    /**
     * New command password carried from the form or the modify dialog to the handler, then copied
     * into BasicInfo.CommandPassWord.
     */
    private String commandPwd;
    /**
     * 是否选择交易服务器
     */
    private boolean addressChoosing;

    /**
     * Questionnaire built across the 36 and 37 replies and handed to RiskCheckActivity with the 39
     * reply.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<RiskCheckData>();

    /**
     * 提示对话框
     */
    private DialogUtils dialogUtils;
    /**
     * One-character protocol index cut from QQBIniURL; all three questionnaire requests reuse it,
     * and it is passed to RiskCheckActivity.
     */
    private String protocolIndex;

    private static final String TAG = HuaBaoLoginForQQActivity.class.getSimpleName();
    /**
     * Loaded on first use in loadLoginConfig; updateBrokerUi replaces it after
     * resetConfigurationFile so the new broker's settings are read.
     */
    private MIniFile tradeCfg = null;
    /**
     * Read from LoginAuthCode/authcode in initView; only 1 shows the image code row and turns on
     * the local check.
     */
    private int authCodeMode = -1; //0,不需要验证码，　１，需要验证码
    /**
     * One generator reused for every refresh of the image code.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Captured on the login click (password again on arg1 0); the handler reuses both for retries,
     * BasicInfo and the saved account record.
     */
    private String password;
    private String account;
    protected QlMobileApp appInstance;
    /**
     * Label and code pair parsed from one ',' separated config entry.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * When SmsSwitch/switch is 1 and no phone is saved, AuthCodeActivity opens first with request
     * code 1. The layout is still set underneath, and onActivityResult closes this screen if that
     * step returns RESULT_CANCELED.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        //短信开关打开且手机号为空时，先进行短信验证
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        appInstance = QlMobileApp.getInstance();
    }

    @Override
    protected void initView() {
        try {
            // An exception here leaves fromWhichPage at -1, which routes nowhere after login.
            fromWhichPage = getIntent().getIntExtra("from_which_page", -1);

        } catch (Exception ex) {
            L.e(ex.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        spHelper = SPUtils.getInstance(this);
        // Highest account slot index; saveAccountRecord scans slots 0..COUNTQQ and saveAccountUser
        // writes the next one.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authCodeTypeButton = (Button) findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(accountTextWatcher);
        // The agreement checkbox is set up only when ScreenShotUtil reports support, while the
        // login click always asks isPrivacyChecked about cb_agree.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Keeps the clear button visible only while the account field has text, including text set by
     * code such as the masked account.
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
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Touches on the password field go to the listener ListenerUtil builds from
        // keyBoardDialog.
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void initData() {
        // Broker loading runs first because updateBrokerUi rewrites addr_trade_qq and reloads the
        // login config; loadLoginConfig then sets the account and security types.
        loadBrokerInfo();
        loadLoginConfig();

        titleView.setText(R.string.ql_option_trade_login);

        try {
            // Account source order: the intent extra, then empty for page 3, else the last saved
            // account_qq. The field shows the masked form while accountZjzh keeps the full one,
            // and the cursor moves to the end.
            String zjzh = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if (fromWhichPage == 3) {
                    zjzh = "";
                } else {
                    zjzh = app.spUtils.getString("account_qq");
                }
            }

            accountZjzh = zjzh;
            accountEdit.setText(StringUtils.maskSensitive(zjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception ex) {
            L.e(ex.getMessage());
        }


        // Saved value from the minutes popup; when absent, the app-wide ProgressTimeQQ is shown
        // unchanged.
        String time = app.spUtils.getString("ProgressTimeQQ_progress");

        if (!TextUtils.isEmpty(time)) {
            minuteText.setText(time + "分钟");
            app.ProgressTimeQQ = time;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");

        }

        // A fresh image code is made only when the code row is shown.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Server list stored by updateBrokerUi, narrowed together with the server the user
        // selected earlier.
        List serverList = app.spUtils.getArray("addr_trade_qq");
        String selectServer = app.spUtils.getString("select_addr_trade_qq");
        addressList = filterFunctionIds(serverList, selectServer);
    }

    /**
     * Runs only when login/qsdm in the config is 0; a missing entry reads -1 and skips everything.
     * A saved broker code other than 0 is restored into app.mBrokersInfo and applied through
     * updateBrokerUi; otherwise a prompt asks for a broker.
     */
    public void loadBrokerInfo() {
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                updateBrokerUi(app.mBrokersInfo);
            } else {
                brokerNameText.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The account row opens the broker list only while no broker is set or isGpLogin is
            // false.
            if (app.mBrokersInfo==null||!app.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * 券商选择器
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));

            }
        }
    };


    /**
     * First questionnaire step: sends the logged-in account, trade password and protocol index.
     * The arg1 36 reply fills riskCheckList and chains to requestAnswers.
     */
    private void requestQuestions(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = appInstance.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = appInstance.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;

        if (appInstance != null && appInstance.mTradeqqNet != null) {
            appInstance.mTradeqqNet.setHandler(mainHandler);
            appInstance.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }

    }

    /**
     * Second step; the arg1 37 reply attaches choices to questions by questNo and chains to
     * requestPaper.
     */
    private void requestAnswers(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = appInstance.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = appInstance.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;

        if (appInstance != null && appInstance.mTradeqqNet != null) {
            appInstance.mTradeqqNet.setHandler(mainHandler);
            appInstance.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Last step; the arg1 39 reply supplies the paper title and opens RiskCheckActivity.
     */
    private void requestPaper(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = appInstance.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = appInstance.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        //　发起网络请求
        if (appInstance != null && appInstance.mTradeqqNet != null) {
            appInstance.mTradeqqNet.setHandler(mainHandler);
            appInstance.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * 发送风险提示的交互选择结果
     */
    private void sendMutualRequest(String pwd) {
        // The argument is the value of the button pressed in the risk dialog, sent as mutualValue.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = appInstance.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = appInstance.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = pwd;


        if (appInstance != null && appInstance.mTradeqqNet != null) {
            appInstance.mTradeqqNet.setHandler(mainHandler);
            appInstance.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }


    /**
     * Stays silent while the server chooser is open, so a failed attempt adds no dialog over it. A
     * showing dialog is closed first so dialogUtils holds one instance; OK opens the server
     * chooser to try another address.
     */
    private void showErrorDialog(String content) {

        if (addressChoosing) { //选择服务器不显示
            return;
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }

            dialogUtils = new DialogUtils(this, "提示", content, null, true);

            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {

                    showAddressChoiceDialog();
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception ex) {
            L.e(TAG+"--->DialogShow:" + ex.toString());
        }

    }

    /**
     * 选择交易服务器后重新登录
     */
    private void showAddressChoiceDialog() {
        // Lists each saved server by the text STD.getValue(server, 2, '|') returns, tags the one
        // equal to app.mConnectAddress.qqAddress and preselects it. With no saved servers nothing
        // is shown.
        final List serverList = app.spUtils.getArray("addr_trade_qq");
        String currentAddress = app.mConnectAddress.qqAddress;
        if (serverList != null && serverList.size() >= 1) {
            List<String> items = new ArrayList<>();
            int selected = 0;
            int index = 0;
            for (String server : (List<String>) serverList) {
                String name = STD.getValue(server, 2, '|');
                if (TextUtils.equals(server, currentAddress)) {
                    name = name + " (当前连接服务器)";
                    selected = index;
                }
                items.add(name);
                index++;
            }
            // Set before showing so showErrorDialog stays quiet; startTradeLogin clears it again.
            addressChoosing = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(items, selected, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String text, int position) {
                    List<String> chosen = new ArrayList<>();
                    // Position indexes serverList directly because items was built in the same
                    // order.
                    chosen.add((String) serverList.get(position));
                    L.i("address==选择==>" + chosen.get(0));
                    startTradeLogin(chosen);
                    addressChoosing = false;
                }
            });
            dialog.show();
        }
    }


    @Override
    public void onReceiveMessage(Message msg) {

        // what 204, and 106 with arg1 1, are connection failures; 100 carries success steps picked
        // by arg1; 102 carries error text. Every failure path makes a new image code, so the next
        // attempt needs a new one.
        switch (msg.what) {
            case 204:
                //连接交易服务器失败
                dismissProgressDialog();
                // Offers the server chooser only when the device reports a network; offline it
                // only shows a toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");

                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();

                break;
            case 100:
                // arg1 0 sends the login packet, reading the password and command code from the
                // fields again at this point.
                if (msg.arg1 == 0) {
                    password = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithIp(account, password, accountType);

                } else if (msg.arg1 == 1) {

                    dismissProgressDialog();
                    // Login accepted: the form values go into app.qqAccountInfo.mBasicInfo, so the
                    // modify-password request and later requests use the same credentials.
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPwd;

                    //是否需要显示交易公告
                    if (appInstance.qqSdxEnable) {

                        // With qqSdxEnable, an AccountHint is shown first and its button leads on
                        // to showRiskInfoDialog; with no hint the risk dialog comes at once, and
                        // without qqSdxEnable login completes directly.
                        String info = appInstance.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(info)) {
                            String title = info;
                            Bundle b = new Bundle();
                            b.putString("dialog_content", title);
                            b.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(b);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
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

                } else if (msg.arg1 == 25) {
                    // Command password change succeeded: the value modfiyPwd stored is committed
                    // and login ends the same way as completeLogin's else branch.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();

                } else if (msg.arg1 == 36) {
                    //获取试题信息成功
                    L.e(TAG, "handlerRecvMsg: " + "取试题信息成功");
                    MDBFNew mTradeTableInfo = (MDBFNew) msg.obj;
                    // Cleared so a repeated questionnaire does not append to an earlier one.
                    // Record i gets orderNum i+1 and a title prefixed with it, e.g. the third
                    // record becomes "3、" followed by its text.
                    riskCheckList.clear();
                    int recordCount = mTradeTableInfo.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mTradeTableInfo.seek(i);
                        RiskCheckData data = new RiskCheckData();
                        int questNo = mTradeTableInfo.getInt(682);
                        String title = mTradeTableInfo.getString(685);

                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskCheckList.add(data);
                    }


                    requestAnswers(protocolIndex);
                } else if (msg.arg1 == 37) {
                    //获取答案信息成功
                    L.e(TAG, "handlerRecvMsg: " + "取取答案信息成功");
                    MDBFNew mTradeTableInfo = (MDBFNew) msg.obj;

                    int recordCount = mTradeTableInfo.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mTradeTableInfo.seek(i);
                        String choose = mTradeTableInfo.getString(687);
                        int questNo = mTradeTableInfo.getInt(682);
                        // Choices are matched by questNo; rows for unknown questions are dropped,
                        // and several rows with one questNo become several choices.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskCheckList);
                        if (data != null) {
                            data.chooseItem.add(choose);
                        }
                    }


                    requestPaper(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: " + "取试卷信息成功");

                    MDBFNew bodyBuf = (MDBFNew) msg.obj;
                    String title = bodyBuf.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle b = new Bundle();
                        b.putString("paper_title", title);
                        b.putString("protical_index", protocolIndex);
                        b.putInt("from_where",1); //来自交易登录触发的
                        // Passed as Serializable, so riskCheckList and its RiskCheckData items
                        // travel inside the intent extras.
                        b.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(b);
                        startActivity(intent);
                    } catch (Exception ex) {
                        L.e(ex.getMessage());
                    }
                }
                break;
            case 102:
                // Error text is ignored when suppressErrorTip is set, but the image code is still
                // refreshed below.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String typeMessage = (String) msg.obj;
                    // When login/qsdm reads 34, a machine-binding message is not shown. safeType
                    // becomes 1 and the login packet is sent again with the same account and
                    // password while the progress dialog stays up; safeType keeps that value
                    // afterwards.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && typeMessage.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithIp(account , password,accountType);
                        return;
                    }
                    dismissProgressDialog();

                    // Connection errors reported as text also lead to the server chooser; other
                    // text is shown only when no dialog is already up.
                    if (typeMessage.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();

                break;


            // Login failure clears isTradeLogin; arg1 1 is treated as a connection failure,
            // otherwise the text is shown as a toast.
            case 106:
                //登录失败
                app.isTradeLogin = false;
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast(((String) msg.obj));
                    }
                }
                refreshAuthCode();

                break;

            default:
                break;
        }
    }
    /**
     * Restarts indexOf one character after each hit, so overlapping matches count: "|" in "a|b|c"
     * gives 2 and "aa" in "aaa" gives 2. The -2 start marks the first pass. updateBrokerUi uses
     * the result as the upper bound for the addrN keys it reads.
     */
    private int countOccurrences(String typeMessage, String target) {
        int count = 0;
        int start = -2; // 初始化索引位置
        while (start != -1) {
            // 如果是第一次查找，从头开始
            if (start == -2) {
                start = -1;
            }
            start++; // 从上一次匹配的地方后面继续查找
            start = typeMessage.indexOf(target, start);
            // 如果找到了匹配，则计数器加一
            if (start != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 显示风险信息dialog，没有风险信息则直接完成登录
     */
    private void showRiskInfoDialog() {
        // The dialog buttons come from MutualInfo. Each button's value, together with ForceRiskBJ
        // read once before showing, decides the outcome. With no RiskInfo text login completes at
        // once.
        String content = appInstance.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(content)) {
            String title = content;
            Bundle b = new Bundle();
            b.putString("dialog_content", title);
            b.putString("dialog_button", appInstance.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(b);
            final String forceRiskBj = appInstance.qqAccountInfo.mBasicInfo.ForceRiskBJ;

            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                    dialog.dismiss();

                    // Empty or "0" ForceRiskBJ: value "0" leaves the user on this screen and any
                    // other value completes login. The checks below do not match these ForceRiskBJ
                    // values, so nothing else runs.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) {
                            return;
                        }

                        completeLogin();
                    }

                    // ForceRiskBJ "1": "1" or "2" completes login, "3" or "4" opens the risk
                    // assessment, and other values do nothing. The return keeps the "2" block
                    // below from running.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) {
                            return;
                        }

                        if ("1".equals(button.value) || "2".equals(button.value)) {
                            completeLogin();
                        } else if ("3".equals(button.value) || "4".equals(button.value)) {
                            // An empty QQBIniURL leaves the user on this screen; the assessment
                            // never completes login here.
                            String url = appInstance.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            // A URL without an http prefix is read as a protocol entry. The first
                            // character of its second comma field becomes protocolIndex, e.g.
                            // "x,2abc" gives "2", so it needs a comma and a non-empty second
                            // field. Web URLs open in an external viewer.
                            if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                //　交易协议
                                protocolIndex = url.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                requestQuestions(protocolIndex);
                            } else {
                                //　打开H5网页地址
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }
                        return;
                    }

                    // ForceRiskBJ "2": with MutualBJ "1" the pressed value goes to the server
                    // through sendMutualRequest. "0" reports and stays, "1" and "2" report and
                    // then complete login, and "3" and "4" act as in the "1" block.
                    String MutualBJ = appInstance.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(button.value)) {
                            if ("1".equals(MutualBJ)) {
                                sendMutualRequest(button.value);
                            }
                        } else if ("1".equals(button.value) || "2".equals(button.value)) {
                            if ("1".equals(MutualBJ)) {
                                sendMutualRequest(button.value);
                                completeLogin();
                            } else {
                                completeLogin();
                            }

                        } else if ("3".equals(button.value) || "4".equals(button.value)) {
                            String url = appInstance.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }

                            if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                //　交易协议
                                protocolIndex = url.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                requestQuestions(protocolIndex);
                            } else {
                                //　打开H5网页地址
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            completeLogin();
        }
    }

    /**
     * loginType "1" from the login reply requires a command password change before the session
     * counts; the arg1 25 reply then finishes the job. Otherwise the session is marked, the
     * account saved, the caller routed, the time stored and the screen closed.
     */
    private void completeLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            //需要修改口令，显示修改口令对话框
            showModifyPwdDialog();
        } else {

            app.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /**
     * Only the image-code mode (safeType 0) is checked here, and only when authCodeMode is 1;
     * other modes send the typed code to the server. A wrong code makes a new image, so the same
     * guess cannot be tried again.
     */
    private boolean checkAuthCodeInput() {
        if (safeType != 0) {
            return true;
        }

        String code = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (code.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }

            if (!authCode.equals(code)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }

        return true;
    }

    /**
     * Makes a new code and draws it as the image background. In debug the field is prefilled, but
     * only in image-code mode; otherwise the field is cleared, which also wipes a typed command
     * code after an error.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");

        }

    }

    /**
     * Reads 账号类型 and 安全方式 from the login section as '|' separated entries of ',' separated fields.
     * The label is field 1; the code is field 2 for account types and field 3 for security modes.
     * An empty setting still splits into one entry, so get(0) serves as the default. Also records
     * app.fileVersion, which the login packet carries.
     */
    private void loadLoginConfig() {

        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String type = tradeCfg.ReadString("login", "账号类型", "");
        String safe = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");


        L.i(TAG, "账号类型:" + type);
        L.i(TAG, "安全方式:" + safe);

        String[] arr = type.split("\\|");
        // The chooser arrow is hidden with at most one account type; onClick ignores it then too.
        if (arr.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        // Cleared because updateBrokerUi calls this method again after a broker change.
        authCodeTypes.clear();
        accountTypes.clear();

        if (arr.length > 0) {
            for (int i = 0; i < arr.length; ++i) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(arr[i], 1, ',');
                kv.code = STD.getValueInt(arr[i], 2, ',');
                STD.getValueInt(arr[i], 3, ',');

                accountTypes.put(i, kv);
            }

        }
        // The saved choice wins, else the first configured code. Code 7 gets the 客户号 caption and
        // every other code the 资金账号 caption, matching showAccountTypeDialog.
        int accType = app.spUtils.getInt("account_type_qq", -1);
        if (accType == -1) {
            accType = accountTypes.get(0).code;
        }

        if (accType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = accType;


        arr = safe.split("\\|");

        if (arr.length > 0) {
            for (int i = 0; i < arr.length; ++i) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(arr[i], 1, ',');
                kv.code = STD.getValueInt(arr[i], 3, ',');
                STD.getValueInt(arr[i], 2, ',');

                authCodeTypes.put(i, kv);
            }
        }


        updateAuthCodeView();
    }

    /**
     * Clears the first slot among QQ_Account0..QQ_Account{COUNTQQ} with the same account name,
     * then saves a new record in the next slot and stores the counter. E.g. with COUNTQQ 2 and the
     * account in slot 1, slot 1 is cleared, the record goes to slot 3 and COUNTQQ becomes 3; this
     * code only ever raises the counter.
     */
    private void saveAccountRecord() {
        for (int j = 0; j < (app.COUNTQQ + 1); j++) {
            if (AccountTool.getUser(gson, spHelper, "QQ_Account" + j) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spHelper, "QQ_Account" + j).accName, account)) {
                    AccountTool.clearUser(spHelper, "QQ_Account" + j);
                    break;//清除同名账号后保存新的信息
                }
            }
        }
        saveAccountUser();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Takes the saved auth_code_qq mode or the first configured one and stores it in safeType.
     * With several modes the button shows the matching label and acts as a chooser. With one mode
     * the button is hidden for image code and shows the label for a command code.
     */
    private void updateAuthCodeView() {
        if (authCodeTypes.size() > 0) {
            int code = app.spUtils.getInt("auth_code_qq", -1);
            if (code == -1) {
                code = authCodeTypes.get(0).code;
            }

            if (authCodeTypes.size() != 1) {
                for (int i = 0; i < authCodeTypes.size(); ++i) {
                    if (authCodeTypes.get(i).code == code) {
                        authCodeTypeButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }

                // Code 0 shows the image and a plain numeric field; any other code hides the
                // image, masks the numeric input and clears it.
                if (code == 0) {  //验证码

                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {     //口令验证码
                    authCodeImage.setVisibility(View.GONE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else { //只有一种安全方式
                if (authCodeTypes.get(0).code == 0) {  //没有口令验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");

                } else { //有口令验证码
                    authCodeImage.setVisibility(View.GONE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCodeTypeButton.setText(authCodeTypes.get(0).label);
                }
            }

            safeType = code;
        }
    }

    /**
     * Saves the account as the default and updates the account list, then routes by fromWhichPage.
     * 2 and 9 return RESULT_OK, 12 and 15 return 986 and 985, and 3 closes. 5 to 8 and 13 open a
     * trade screen, 10 and 19 forward the original intent to another screen, and 20 opens
     * ZhdcStructureZuHeActivity, or this login again when isGpLogin is false. Other values only
     * save; callers finish afterwards.
     */
    private void navigateAfterLogin() {
        app.spUtils.putString("account_qq", account);
        saveAccountRecord();
        if (fromWhichPage == 2) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 3) {
            finish();
        } else if (fromWhichPage == 7) {//期权历史成交
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromWhichPage == 5) {//锁定解锁
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromWhichPage == 8) {//行权
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromWhichPage == 6) {//转账
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromWhichPage == 9) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 12) {
            setResult(986);
        } else if (fromWhichPage == 13) {
            startActivity(new Intent(this, TradeActivity.class).putExtra("trade_index", 0));
        } else if (fromWhichPage == 15) {
            setResult(985);
        } else if (fromWhichPage == 19) {
            // Reusing getIntent keeps the caller's extras, including from_which_page, for the next
            // screen.
            Intent intent_danger = getIntent();
            intent_danger.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent_danger);
        } else if (fromWhichPage == 10) {
            Intent intentRising = getIntent();
            intentRising.setClass(this, RiseFallActivity.class);
            startActivity(intentRising);
        } else if (fromWhichPage == 20) {
            if (appInstance.isGpLogin) {
                startActivity(new Intent(this, ZhdcStructureZuHeActivity.class));
            } else {
                Intent intent = new Intent(this, HuaBaoLoginForQQActivity.class);
                intent.putExtra("from_which_page", 20);
                startActivity(intent);
            }
        }

    }

    /**
     * Preselects the entry whose code equals accountType, or position 0 if none does. A choice is
     * stored as account_type_qq so loadLoginConfig restores it.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypes) {
        final SparseArray<KeyValue> types = accountTypes;
        String[] arr = new String[types.size()];
        int selected = 0;
        for (int i = 0; i < types.size(); ++i) {
            if (types.get(i).code == accountType) {
                selected = i;
            }
            arr[i] = types.get(i).label;
        }

        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(arr, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int index) {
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
     * Same pattern for security modes: code 0 makes a new image code, and any other code clears
     * the field for a command code. The choice is stored as auth_code_qq.
     */
    private void showAuthCodeTypeDialog(SparseArray<KeyValue> authCodeTypes) {

        final SparseArray<KeyValue> types = authCodeTypes;
        String[] arr = new String[types.size()];
        int selected = 0;
        for (int i = 0; i < types.size(); ++i) {
            if (types.get(i).code == safeType) {
                selected = i;
            }
            arr[i] = types.get(i).label;
        }

        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(arr, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int index) {
                app.spUtils.putInt("auth_code_qq", types.get(index).code);
                safeType = types.get(index).code;

                if (types.get(index).code == 0) {  //显示验证码图片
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
                authCodeTypeButton.setText(text);
            }
        });
        dialog.show();
    }

    /**
     * 修改口令对话框
     */
    private void showModifyPwdDialog() {
        // The dialog's confirm callback hands the inflated view to modfiyPwd, which reads the
        // three password fields from it.
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * 校验输入并发送修改口令包
     *
     * @param view
     */
    public void modfiyPwd(View view) {
        // Requires old, new and confirm values to be non-empty after trimming and new to equal
        // confirm; a toast names the first failing check. commandPwd is set before sending so the
        // arg1 25 reply can commit it.
        EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        } else {
            String newPwd = et_newPwd.getText().toString().trim();
            if (TextUtils.isEmpty(newPwd)) {
                showToast("请输入新密码");
                return;

            } else {
                String confirmPwd = et_confirmPwd.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPwd)) {
                    showToast("请输入确认密码");
                    return;
                } else {
                    if (!TextUtils.equals(newPwd, confirmPwd)) {
                        showToast("新密码与确认密码不一致,请重新输入");
                        return;
                    }

                    commandPwd = newPwd;
                    //发送修改密码请求
                    sendModifyPwd(pwd, newPwd, 4);
                }

            }
        }

    }

    /**
     * 发送修改密码包
     *
     * @param pwd
     * @param newPwd
     * @param pwdType
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Carries the logged-in account and trade password along with the old and new values; the
        // reply arrives in onReceiveMessage.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    /**
     * Looks up the public IP first and falls back to the local interface address on failure, so
     * the login packet goes out from the callback in both cases.
     */
    public void loginWithIp(final String account, final String tradePwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 此处是发送登录包的地方
     *
     * @param account
     * @param tradePwd
     * @param accountType
     * @param ip
     */
    private void sendLoginRequest(String account, String tradePwd, int accountType, String ip) {
        // Builds the login packet from the form, the device ids gathered on the login click or
        // permission result, and config values such as fileVersion.
        L.i(TAG, "IMEI:" + app.IMEI);

        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = tradePwd;
        String phone = app.spUtils.getString("phone");
        tradeLoginBean.phone = phone;
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        // Model and release joined by a comma, e.g. model "X1" on release "13" gives "X1,13".
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only safeType 4 sends the typed code; every other mode sends an empty safePwd.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }

        tradeLoginBean.fileVersion = app.fileVersion;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        // The packet is stored as JSON under qqlogin_info even when no connection object exists.
        String str = new Gson().toJson(tradeLoginBean);
        app.spUtils.putString("qqlogin_info", str);

    }

    /**
     * 保存账户登录时间
     */
    private void saveLoginTime() {
        // Stores the local time as text in yyyy-MM-dd HH:mm:ss form under login_time_qq.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String date = df.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", "" + date);
    }

    /**
     * Raises COUNTQQ first, so the record lands in the slot after the previous highest. The record
     * holds account, password and one Shares per holder entry in gdzhList.
     */
    private void saveAccountUser() {
        app.COUNTQQ++;
        Account user = new Account();
        String accountName = account;
        String accountPassword = password;
        user.accName = accountName;
        user.accPwd = accountPassword;
        for (AccountInfo.StockHolderInfo s : app.qqAccountInfo.gdzhList) {
            String shaName = s.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaName;
            user.lst.add(shares);
        }

        AccountTool.saveUser(user, gson, spHelper, "QQ_Account" + app.COUNTQQ);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // onActivityResult fills the account when the result code is 577.
        if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_accType) {//账户类型选择
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.layout_loginqq_on) {
            // A new popup is built on each tap. Its callback stores the chosen minutes under
            // ProgressTimeQQ_progress and in app.ProgressTimeQQ, which initData reads back.
            loginPopup = new LoginPopupWindow(this, 0);

            //为弹出框设定自定义的动画
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String percent) {
                        minuteText.setText(percent + "分钟");
                        HuaBaoLoginForQQActivity.this.app.spUtils.putString("ProgressTimeQQ_progress", percent);

                        HuaBaoLoginForQQActivity.this.app.ProgressTimeQQ = percent;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            setCancelResult();
            finish();
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            } else {
                showAuthCodeTypeDialog(authCodeTypes);
            }
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        } else if (id == R.id.btn_login_trade) {
            // Checks in order: network, non-empty account, non-empty password, image code, privacy
            // consent, then phone-state permission.
            String account0 = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(account0)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // The field may still show the masked form, so replaceIfMasked also gets the full
                // accountZjzh.
                account = StringUtils.replaceIfMasked(account0, accountZjzh);
            }

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (checkAuthCodeInput()) {
                if (!isPrivacyChecked(R.id.cb_agree)) {
                    return;
                }

                // Without READ_PHONE_STATE a tip dialog is shown and login does not start here;
                // onRequestPermissionsResult for request 122 starts it. With the permission,
                // device ids are refreshed right before connecting.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    startTradeLogin(addressList);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both outcomes continue the login; a denial sends fixed placeholder strings and blank
        // ICCID and line number instead of device values.
        switch (requestCode) {
            case 122:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    startTradeLogin(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    startTradeLogin(addressList);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only callers 2 and 9 get RESULT_CANCELED; for others the result is left unset.
     */
    private void setCancelResult() {
        if (this.fromWhichPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (this.fromWhichPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled child, including the SMS verification started in setContentLayout, also
        // closes this screen. Result 577 delivers an account number: the full value is kept and
        // the masked form displayed.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * EventBus delivers broker choices on the main thread. A null broker is ignored; otherwise the
     * UI, server list and login config are rebuilt and the choice is stored for loadBrokerInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo info = brokersEvent.getBrokers();
        if (info == null) {
            return;
        }
        updateBrokerUi(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    private void updateBrokerUi(BrokersInfo info) {
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        // The icon is looked up by name, e.g. qsdm 12 gives appicon_12 in mipmap; getIdentifier
        // returns 0 when there is none, which falls back to login_icon.
        String resName = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(resName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) imgId = R.mipmap.login_icon;

        brokerIcon.setImageResource(imgId);

        // Servers are merged from the saved addr_list and the bundled brokers.cfg. Each source
        // reads keys addr1..addrN, with N the count of '|', and stops at the first missing key.
        // Entries naming this broker and not containing 股票 add their text before the first '|'.
        String addrList = app.spUtils.getString("addr_list");
        Set<String> addrSet = new HashSet<String>();
        if (!TextUtils.isEmpty(addrList)) {
            L.i(TAG, "serverAddrList=" + addrList);
            int addrCount = countOccurrences(addrList, "|");
            for (int i = 1; i <= addrCount; ++i) {
                String temp = STD.getPara(addrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(temp)) {
                    break;
                }

                if (temp.contains(info.qsName) && !temp.contains("股票")) {
                    L.i(TAG, "serveraddr:" + temp);
                    String[] items = temp.split("\\|");
                    addrSet.add(items[0]);
                }
            }
        }

        MIniFile userCfg = new MIniFile();
        userCfg.setData(userCfg.getFromAssets(context, "brokers.cfg"));
        String tempList = userCfg.ReadString("addr_list", "add", "");

        L.i(TAG, "addrList=" + tempList);

        int addrCount = countOccurrences(tempList, "|");
        for (int i = 1; i <= addrCount; ++i) {
            String temp = STD.getPara(tempList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(temp)) {
                break;
            }

            if (temp.contains(info.qsName) && !temp.contains("股票")) {
                L.i(TAG, "localaddr:" + temp);
                String[] items = temp.split("\\|");
                addrSet.add(items[0]);
            }
        }

        // The HashSet removes duplicates but keeps no order, so the stored list order is not
        // fixed.
        List<String> list = new ArrayList<>();
        list.addAll(addrSet);
        for (String addr : list) {
            L.i(TAG, "Final addr--->" + addr);
        }

        // Stored and filtered again so the login button uses the new broker's servers. The trade
        // config is then reloaded and loadLoginConfig rebuilds the type tables and the security
        // view.
        app.spUtils.putArray(list, "addr_trade_qq");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg(); // 重新获取文件
        loadLoginConfig(); // 重新加载登录配置
    }

    /**
     * Clears the chooser flag, shows progress and builds the connection from the given servers. If
     * no connection object results, the user is told there is no address and progress is
     * dismissed.
     */
    private void startTradeLogin(List<String> addressList) {
        addressChoosing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList); //初始化连接配置信息
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected link starts keep-alive and a connected one starts a new connection
        // exchange; the handler's what 100, arg1 0 branch then sends the login packet.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is added only when mConfigInfo forbids screenshots, after super.onCreate has
        // run.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            //禁止录屏功能
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
