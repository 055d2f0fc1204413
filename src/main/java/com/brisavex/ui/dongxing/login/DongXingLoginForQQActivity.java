/*
 * Runs the trade-login screen for one account: it collects an account, a password and an optional
 * verification code, logs in over the connection held by the QlMobileApp singleton, then routes to
 * a follow-up screen chosen by the "from_which_page" extra. initData restores the broker, the
 * server addresses and the account-type and security-method lists from the trade config before
 * pre-filling the account. The login click validates the input and reads device identifiers, then
 * startTradeLogin opens the connection. Every reply arrives in onReceiveMessage through
 * mainHandler, which sends the login once the connection is ready and steps through optional hint,
 * risk-questionnaire and password-change dialogs before handleLoginSuccess. State shared across
 * these steps lives in fields such as safeType, accountType, accountName, tradePassword,
 * commandPwd, protocalIndex and riskCheckList.
 */
package com.brisavex.ui.dongxing.login;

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
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DongXingLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DongXingLoginForQQActivity.class.getSimpleName();

    /**
     * Stays -1 when the extra is absent; navigateAfterLogin and cancelResult branch on this value
     * to pick a result code or the next screen.
     */
    private int fromWhichPage = -1;
    public Gson gson = new Gson();
    /**
     * Separate preference store that holds the saved account slots "QQ_Account<n>", while
     * app.spUtils holds settings such as the last account, the account type and the security
     * method.
     */
    public SPUtils userSpUtils;
    private TextView titleView;
    private TextView backView;
    private ImageView brokerIconView;
    private TextView brokerNameView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private LinearLayout loginPopupLayout;
    private TextView progressMinuteView;
    private Button loginButton;
    private ImageView userIconView;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private TextView accountTypeView;
    private RelativeLayout authCodeLayout;
    private LoginPopupWindow loginPopup;
    private DialogUtils tradeDialog;
    protected QlMobileApp app;
    /**
     * Fetched lazily in loadLoginConfig and replaced in showBrokerInfo after the configuration is
     * reset, so it always reflects the current broker's config.
     */
    private MIniFile tradeCfg = null;
    private String zjzhAccount;  //资金账号，保存完整登陆账号
    private String accountName;  //登陆账号，可能是变相账号
    private String tradePassword;  //交易密码

    /**
     * Security code taken from the code field when the login is sent, or the new code typed in the
     * modify dialog; it is copied into the shared account info once the server accepts it.
     */
    private String commandPwd;
    /**
     * Read from the ini key LoginAuthCode/authcode; only the value 1 shows the locally generated
     * picture code and makes checkAuthCodeInput enforce it.
     */
    private int authCodeMode = -1;
    /**
     * Last four-character code drawn by refreshAuthCode; checkAuthCodeInput compares the user's
     * input against it.
     */
    private String authCodeValue;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Code of the chosen account type, taken from the config list or the saved "account_type_qq"
     * preference, and sent as tradeLogin.type.
     */
    private int accountType ;
    /**
     * Code of the chosen security method: 0 means the picture code is checked locally, 4 makes
     * loginWithIp send the typed code as safePwd. It is set by updateAuthCodeView and the
     * auth-type dialog, and forced to 1 on the machine-binding retry.
     */
    private int safeType;
    /**
     * True while the server-selection dialog is open, so showTradeErrorDialog stays silent; it is
     * cleared by a selection and by startTradeLogin.
     */
    private boolean addressSelecting;
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {

        // When the SmsSwitch flag is on and no phone number is stored, phone verification opens
        // first as request 1; if the user cancels there, onActivityResult closes this screen. The
        // layout is set either way.
        int iFlag = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (iFlag == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_qq);
        // Assigned here so that initView, which runs later and reads app.COUNTQQ, sees the
        // singleton.
        app = QlMobileApp.getInstance();
    }
    @Override
    protected void initView() {
        try{
            // A missing extra leaves fromWhichPage at -1, which matches no branch in
            // navigateAfterLogin or cancelResult.
            fromWhichPage = getIntent().getIntExtra("from_which_page", -1);
        }catch (Exception e){
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        brokerNameView = findViewById(R.id.tv_qs);
        brokerIconView = findViewById(R.id.iv_qsicon);
        accountEdit = findViewById(R.id.et_user);
        pwdEdit = findViewById(R.id.et_pwd);
        accountTypeView = findViewById(R.id.tv_type);
        loginButton = findViewById(R.id.btn_login_trade);
        loginPopupLayout = findViewById(R.id.layout_loginqq_on);
        progressMinuteView = findViewById(R.id.tv_loginqq_minute);
        userIconView = findViewById(R.id.iv_user);
        authCodeEdit = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearView = findViewById(R.id.tv_clear) ;
        userSpUtils = SPUtils.getInstance(this);
        // Highest saved-account slot number; saveAccount increments it and updateSavedAccount
        // persists it back under the same key.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authTypeButton = findViewById(R.id.bt_check);
        // Shows or hides the clear button as the account text changes.
        accountEdit.addTextChangedListener(accountWatcher);

    }
    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        // Also registered in initBroker; registering the same listener again has no further
        // effect.
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }
    @Override
    protected void initData() {
        // 显示当前定制的券商信息;
        initBroker();
        // 加载登录配置文件内容
        loadLoginConfig();

        titleView.setText(R.string.ql_option_trade_login);
        String szUserAccount = "";
        try {
            // Precedence: an account passed in the intent, else the last saved "account_qq",
            // except that page 3 starts with an empty field.
            szUserAccount = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(szUserAccount)) {
                if (fromWhichPage == 3) {
                    szUserAccount = "";
                } else {
                    szUserAccount = app.spUtils.getString("account_qq");
                }
            }
            // The full account is kept here while the field shows a masked form; onClick uses
            // replaceIfMasked to swap the full value back in when the text is unchanged.
            zjzhAccount = szUserAccount;
            accountEdit.setText(StringUtils.maskSensitive(szUserAccount));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        String tempString = app.spUtils
                .getString("ProgressTimeQQ_progress");
        // A saved minute value overrides the app default and also becomes the app's current value.
        if (!TextUtils.isEmpty(tempString)) {
            progressMinuteView.setText(tempString + "分钟");
            app.ProgressTimeQQ = tempString;
        } else {
            progressMinuteView.setText(app.ProgressTimeQQ + "分钟");
        }


        // Mode 1 shows the picture-code row and draws the first code at once, so authCodeValue is
        // set before any check.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Trade addresses saved by showBrokerInfo, passed through filterFunctionIds together with
        // the saved server selection; this is the list a normal login connects with.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msgNotice) {
        // Dispatch on what: 100 carries the login and questionnaire stages told apart by arg1, 106
        // and 204 are failures, and 102 carries server error text.
        switch (msgNotice.what) {
            case 100:
                if (msgNotice.arg1 == 0) {
                    // arg1 0: the connection is up, so the password and code are read again from
                    // the fields and the login is sent. accountName was set in onClick before
                    // startTradeLogin.
                    tradePassword = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(accountName, tradePassword, accountType);
                } else if (msgNotice.arg1 == 1) {
                    dismissProgressDialog();
                    // arg1 1: the login was accepted. The local credentials are copied into the
                    // shared account info because later requests (mutual answer, risk questions,
                    // password change) read PassWord and ZJZH from there.
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = tradePassword;
                    basicInfo.CommandPassWord = commandPwd;
                    // When the qqSdxEnable flag is on, a non-empty AccountHint is shown first and
                    // showRiskInfo runs only after its button is pressed; otherwise the login
                    // completes at once.
                    if (app.qqSdxEnable) {
                        String acctHint = this.app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(acctHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", acctHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem firstItem) {
                                    dialog.dismiss();
                                    DongXingLoginForQQActivity.this.showRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            this.showRiskInfo();
                        }
                    } else {
                        this.handleLoginSuccess();
                    }
                } else if (msgNotice.arg1 == 25) {
                    // arg1 25: the password change requested from handleLoginSuccess was accepted.
                    // commandPwd already holds the new value set in modfiyPwd, and the flow then
                    // finishes the same way handleLoginSuccess does.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    this.app.qqAccountInfo.mBasicInfo.CommandPassWord = this.commandPwd;
                    this.app.isTradeLogin = true;
                    this.navigateAfterLogin();
                    this.saveLoginTime();
                    this.finish();
                } else if (msgNotice.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew bfNew = (MDBFNew) msgNotice.obj;
                    // arg1 36 starts a new questionnaire, so the old list is cleared. Each record
                    // becomes one entry numbered from 1; the record at index 0 with question text
                    // "Q" gets the title "1、Q".
                    riskCheckList.clear();
                    int size = bfNew.getRecordCount();
                    for (int i = 0; i < size; ++i) {
                        bfNew.seek(i);
                        int questNo = bfNew.getInt(682);
                        String question = bfNew.getString(685);
                        RiskCheckData checkData = new RiskCheckData();
                        checkData.questNo = questNo;
                        checkData.orderNum = i + 1;
                        checkData.title = checkData.orderNum + "、" + question;
                        riskCheckList.add(checkData);
                    }
                    // The three requests are chained: this questions reply triggers the answers
                    // request, whose reply triggers the paper request.
                    requestRiskAnswers(protocalIndex);
                } else if (msgNotice.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew bfNew = (MDBFNew) msgNotice.obj;
                    int size = bfNew.getRecordCount();
                    for (int i = 0; i < size; ++i) {
                        bfNew.seek(i);
                        String answerValue = bfNew.getString(687);
                        int questNo = bfNew.getInt(682);
                        // Answers are matched to questions by questNo; an answer with no matching
                        // question is dropped, and several answers for one question accumulate in
                        // chooseItem.
                        RiskCheckData checkData = RiskCheckData.getDataFromQuestNo(questNo, riskCheckList);
                        if (checkData != null) {
                            checkData.chooseItem.add(answerValue);
                        }
                    }
                    requestRiskPaper(protocalIndex);
                } else if (msgNotice.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew bfNew = (MDBFNew) msgNotice.obj;
                    String paperTitle = bfNew.getString(693);
                    try {
                        // arg1 39 closes the chain: the paper title, the protocol index and the
                        // filled question list go to RiskCheckActivity, which receives from_where
                        // 1.
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocalIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 106:
                // Failed login: the login flag is cleared, arg1 1 means the connection failed (a
                // dialog that offers other servers), other replies may carry a message string, and
                // a fresh picture code is drawn in every case.
                dismissProgressDialog();
                this.app.isTradeLogin = false;
                if (msgNotice.arg1 == 1) {
                    this.showTradeErrorDialog("连接交易服务器失败!");
                } else {
                    Object obj = msgNotice.obj;
                    if (obj instanceof String) {
                        this.showToast((String) obj);
                    }
                }
                this.refreshAuthCode();
                break;
            case 204:
                dismissProgressDialog();
                // Connection error: the network state decides whether to offer another server or
                // to ask the user to check the network.
                if (NetUtils.isNetWorkConnected(context)) {
                    showTradeErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(DongXingLoginForQQActivity.this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102:
                // Error text is shown only when the base class's suppressErrorTip flag is off;
                // otherwise only the picture code is refreshed.
                if (msgNotice.obj instanceof String && !suppressErrorTip) {
                    String sMsg = (String) msgNotice.obj;
                    // When the ini key login/qsdm reads 34 and the server reports machine binding,
                    // the login is resent with safeType 1 and returns early, so the progress
                    // dialog stays open and the code is not redrawn.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && sMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(accountName, tradePassword, accountType);
                        return;
                    }
                    dismissProgressDialog(); // 关闭Progressdialog
                    if (sMsg.contains("连接交易服务器失败")) {
                        showTradeErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        // A plain error is not stacked on top of a server-failure dialog that is
                        // still showing.
                        if (tradeDialog == null || !tradeDialog.isShowing()) {
                            showErrorMessage((String) msgNotice.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 显示风险信息
     */
    private void showRiskInfo() {
        // An empty RiskInfo skips straight to handleLoginSuccess. Otherwise the dialog's buttons
        // come from MutualInfo, and the value of the pressed button (firstItem.value) decides the
        // outcome according to ForceRiskBJ.
        String riskInfo = this.app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (TextUtils.isEmpty(riskInfo)) {
            this.handleLoginSuccess();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", this.app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = this.app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem firstItem) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", button value "0" abandons the login and any
                    // other value completes it. The later checks only match "1" and "2", so
                    // nothing else runs for this case.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(firstItem.value)) {
                            return;
                        }
                        DongXingLoginForQQActivity.this.handleLoginSuccess();
                    }
                    // With ForceRiskBJ "1", value "0" abandons the login, "1" or "2" complete it,
                    // and "3" or "4" open the questionnaire; any other value does nothing.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(firstItem.value)) {
                            return;
                        }

                        if ("1".equals(firstItem.value) || "2".equals(firstItem.value)) {
                            DongXingLoginForQQActivity.this.handleLoginSuccess();
                        } else if ("3".equals(firstItem.value) || "4".equals(firstItem.value)) {
                            String qqbIniUrl = DongXingLoginForQQActivity.this.app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbIniUrl)) {
                                // A QQBIniURL that does not start with "http" is read as
                                // comma-separated text, and the first character of its second
                                // field becomes the protocol index: "p,27" gives "2". That index
                                // starts the question chain; an http URL opens in a browser
                                // instead.
                                if (!qqbIniUrl.toLowerCase().startsWith("http") && !qqbIniUrl.toLowerCase().startsWith("https")) {
                                    DongXingLoginForQQActivity.this.protocalIndex = qqbIniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + DongXingLoginForQQActivity.this.protocalIndex);
                                    DongXingLoginForQQActivity.this.requestRiskQuestions(DongXingLoginForQQActivity.this.protocalIndex);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri url = Uri.parse(qqbIniUrl);
                                    intent.setData(url);
                                    DongXingLoginForQQActivity.this.startActivity(intent);
                                }
                            }
                            return;
                        }
                    }

                    String mutualBj = DongXingLoginForQQActivity.this.app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2" acts like "1", except that when MutualBJ is "1" the pressed
                    // value is also reported to the server. Value "0" is reported but does not log
                    // in.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(firstItem.value)) {
                            if ("1".equals(mutualBj)) {
                                DongXingLoginForQQActivity.this.sendMutualRequest(firstItem.value);
                            }
                        } else if ("1".equals(firstItem.value) || "2".equals(firstItem.value)) {
                            if ("1".equals(mutualBj)) {
                                DongXingLoginForQQActivity.this.sendMutualRequest(firstItem.value);
                                DongXingLoginForQQActivity.this.handleLoginSuccess();
                            } else {
                                DongXingLoginForQQActivity.this.handleLoginSuccess();
                            }
                        } else if ("3".equals(firstItem.value) || "4".equals(firstItem.value)) {
                            String qqbIniUrl = DongXingLoginForQQActivity.this.app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbIniUrl)) {
                                if (!qqbIniUrl.toLowerCase().startsWith("http") && !qqbIniUrl.toLowerCase().startsWith("https")) {
                                    DongXingLoginForQQActivity.this.protocalIndex = qqbIniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + DongXingLoginForQQActivity.this.protocalIndex);
                                    DongXingLoginForQQActivity.this.requestRiskQuestions(DongXingLoginForQQActivity.this.protocalIndex);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri url = Uri.parse(qqbIniUrl);
                                    intent.setData(url);
                                    DongXingLoginForQQActivity.this.startActivity(intent);
                                }
                            }
                        }
                    }

                }
            });
            dialog.show(this.getSupportFragmentManager(), "riskInfo");

        }
    }

    private void sendMutualRequest(String value) {
        // Reports the chosen button value to the server, using the account and password stored on
        // login success; binding mainHandler first routes the reply to this screen.
        SdxInfo info = new SdxInfo();
        info.zjzh = this.app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = this.app.qqAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = value;
        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendSdxQuery4(info);
        }

    }
    /**
     * Protocol index taken from QQBIniURL; it is shared by the three questionnaire requests and
     * passed on to RiskCheckActivity.
     */
    private String protocalIndex;
    private void requestRiskQuestions(String protocalIndex) {
        // First step of the questionnaire chain; its reply comes back as what 100 with arg1 36.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = this.app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = this.app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    private void requestRiskAnswers(String protocalIndex) {
        // Second step, started by the questions reply; its reply comes back as arg1 37.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = this.app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = this.app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    private void requestRiskPaper(String protocalIndex) {
        // Last step, started by the answers reply; its reply comes back as arg1 39 and opens the
        // questionnaire screen.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = this.app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = this.app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }


    /**
     * Filled by the arg1 36 reply, extended with answers by arg1 37, and handed to
     * RiskCheckActivity by arg1 39. Only a new questions reply clears it.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();
    /**
     * 检验验证码是否正确
     */
    private boolean checkAuthCodeInput() {

        // QQ验证码
        if (this.safeType != 0) {
            // Any security method other than 0 skips the local check, since those codes are sent
            // to the server by loginWithIp or go unused.
            return true;
        }

        String sInputAuthCode = authCodeEdit.getText().toString().trim();
        // With safeType 0 the picture code is enforced only when authCodeMode is 1; any other mode
        // accepts the login without a code.
        if (authCodeMode != 1) {
            return true;
        }
        if (sInputAuthCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }

        // The input must match the generated code exactly, case included. On a mismatch a new code
        // is drawn, so the next try has to match the new image.
        if (!authCodeValue.equals(sInputAuthCode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }

        return true;
    }

    /**
     * 重新获取验证码
     */
    private void refreshAuthCode() {
        // Draws a new four-character code and its image. Debug builds pre-fill the field when
        // safeType is 0 so the check passes without typing; release builds clear the field.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏幕截屏开启关闭控制
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            // Blocks screenshots and screen capture of the password screen when the app config
            // forbids them.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone-verification screen from setContentLayout; cancelling it leaves
        // this screen too.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_login_trade) {
            // 点击登陆按钮
            String sInputAccount = accountEdit.getText().toString().trim();
            tradePassword = pwdEdit.getText().toString().trim();
            // Checks run in this order: network, non-empty account, non-empty password, picture
            // code, then the phone-state permission. The first failure stops the login with a
            // message.
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(sInputAccount)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // If the field still shows the masked text, replaceIfMasked swaps in the full
                // account kept in zjzhAccount.
                accountName = StringUtils.replaceIfMasked(sInputAccount, zjzhAccount);
            }

            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }

            // 校验验证码
            boolean bCheck = checkAuthCodeInput();
            if (!bCheck) {
                return;
            }

            // Without READ_PHONE_STATE only a tip dialog is shown here; onRequestPermissionsResult
            // with code 122 continues the login, with or without the permission.
            if (!(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                // 没有权限，提示用户
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // 已有权限，登录
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startTradeLogin(addressList);
            }

        } else if (i == R.id.layout_loginqq_on) {
            // A new popup is built on every click. The minutes it returns are shown, saved as
            // "ProgressTimeQQ_progress" and copied to app.ProgressTimeQQ, which initData reads
            // back on the next visit.
            loginPopup = new LoginPopupWindow(DongXingLoginForQQActivity.this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String minutes) {
                        progressMinuteView.setText(minutes + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", minutes);
                        app.ProgressTimeQQ = minutes;
                    }
                });
            }
        } else if (i == R.id.tv_back) {// 点击返回按钮
            // Sets a cancelled result for the callers that expect one before closing.
            cancelResult();
            finish();
        } else if (i == R.id.iv_user) {// 点击账户管理按钮
            // Opens account management for request 0; a picked account comes back as result 577.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (i == R.id.iv_authCode) {// 点击刷新验证码
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {// 账号类型选择
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one or no configured account type there is nothing to choose, so the click is
            // ignored; the same rule applies to security methods below.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (i == R.id.bt_check) {// 安全验证方式选择
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (i == R.id.tv_clear) {// 清空用户名
            accountEdit.setText("");
        }
    }

    /**
     * 取消登录时设置返回结果
     */
    private void cancelResult() {
        // Only pages 2 and 9 get RESULT_CANCELED; other callers get no explicit result.
        if (fromWhichPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromWhichPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * 共用登陆成功后的跳转
     */
    private void navigateAfterLogin() {
        // Runs after every successful login: the account is remembered for the next pre-fill and
        // the saved-account list is updated before the caller-specific step. Pages 2, 9, 12 and 15
        // only set a result (986 for 12, 985 for 15); pages 19 and 10 forward the original intent
        // and its extras to the next screen; page 3 finishes here.
        app.spUtils.putString("account_qq", accountName);
        updateSavedAccount();

        if (fromWhichPage == 2) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 3) {
            finish();
        } else if (fromWhichPage == 6) {
            startActivity(new Intent(DongXingLoginForQQActivity.this, QQTransferActivity.class));
        } else if (fromWhichPage == 9) {
            setResult(RESULT_OK);
        } else if (fromWhichPage == 7) {// 期权历史成交查询
            Intent intent = new Intent(DongXingLoginForQQActivity.this, OptionsQueryManageActivity.class);
            intent.putExtra("query_type", "opt_期权历史成交");
            startActivity(intent);
        } else if (fromWhichPage == 5) {// 锁定解锁
            startActivity(new Intent(DongXingLoginForQQActivity.this, LockUnlockActivity.class));
        } else if (fromWhichPage == 8) {// 行权
            startActivity(new Intent(DongXingLoginForQQActivity.this, ExerciseActivity.class));
        } else if (fromWhichPage == 12) {
            setResult(986);
        } else if (fromWhichPage == 13) {
            Intent intent = new Intent(DongXingLoginForQQActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromWhichPage == 15) {
            setResult(985);
        } else if (fromWhichPage == 19) {
            Intent intent = getIntent();
            intent.setClass(DongXingLoginForQQActivity.this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromWhichPage == 10) {
            Intent intent = getIntent();
            intent.setClass(DongXingLoginForQQActivity.this, RiseFallActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 更新账号信息
     */
    private void updateSavedAccount() {

        // Scans slots 0 to COUNTQQ and clears the first one whose name matches, so a returning
        // account moves to the newest slot. With COUNTQQ 2 and the account in slot 1, slot 1 is
        // cleared and saveAccount writes slot 3, leaving COUNTQQ at 3.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson,userSpUtils, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson,userSpUtils, "QQ_Account" + i).accName, accountName)) {
                AccountTool.clearUser(userSpUtils, "QQ_Account" + i);
                break;
            }
        }
        saveAccount();
        // The increased count is persisted so initView starts from it next time; cleared slots are
        // not reused.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 券商选择事件，刷新券商信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Broker picked on the selection screen and delivered on the main thread; a null broker is
        // ignored. showBrokerInfo rebuilds the addresses and config, and the code and name are
        // saved for initBroker.
        BrokersInfo info = event.getBrokers();
        if (info == null) return;
        showBrokerInfo(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    /**
     * 设置与"安全方式"Label的控件
     */
    private void updateAuthCodeView() {
        // With no configured methods, both the view and safeType are left as they were.
        if (authTypes.size() <= 0) {
            return;
        }

        // 从存储中获取设定的验证方式代码
        int check_auth_code = app.spUtils.getInt(
                "auth_code_qq", -1);
        // No saved method, so the first configured method becomes the default.
        if (check_auth_code == -1) {
            check_auth_code = authTypes.get(0).code;
        }

        // 只有一种验证方式时不提供选择
        if (authTypes.size() == 1) {
            // A single method gives no choice: code 0 shows the picture code and hides the
            // selector, any other code shows the selector as a label and turns the field into a
            // numeric password input.
            if (authTypes.get(0).code == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                authTypeButton.setVisibility(View.GONE);
                authCodeImage.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                authTypeButton.setVisibility(View.VISIBLE);
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请口令验证码");
                authCodeEdit.setText("");
                authTypeButton.setText(authTypes.get(0).label);
            }
        } else if (authTypes.size() != 1) {
            // With several methods the button shows the label of the saved code; if no code
            // matches, the button text is left as it was.
            for (int i = 0; i < authTypes.size(); i++) {
                if (authTypes.get(i).code == check_auth_code) {
                    authTypeButton.setText(authTypes.get(i).label);
                    break;
                }
            }

            if (check_auth_code == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                authCodeImage.setVisibility(View.VISIBLE);
                authTypeButton.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");

            } else {
                authCodeImage.setVisibility(View.GONE);
                authTypeButton.setVisibility(View.VISIBLE);
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请输入口令验证码");
                authCodeEdit.setText("");

            }
        }

        // safeType is set last from the saved or default code, and checkAuthCodeInput and
        // loginWithIp read it.
        this.safeType = check_auth_code;
    }


    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // The login moment is saved as text in the yyyy-MM-dd HH:mm:ss pattern under
        // "login_time_qq".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = simpleDateFormat.format(date);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    /**
     * 保存帐号与密码
     */
    private void saveAccount() {
        // The count is incremented before saving, so the new account always takes the slot one
        // past the previous highest. The stored record has the name, the password and one Shares
        // entry for each holder account in gdzhList.
        app.COUNTQQ++;
        Account user = new Account();
        String account = this.accountName;
        String pwd = this.tradePassword;
        user.accName = account;
        user.accPwd = pwd;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) {
            String accId = stockHolderInfo.gdzh;
            Shares Shares = new Shares();
            Shares.shaName = accId;
            user.lst.add(Shares);
        }
        AccountTool.saveUser(user, gson, this.userSpUtils, "QQ_Account" + app.COUNTQQ);
    }

    /////////////////////////////////私有函数///////////////////////////////////////////////////////////////////
    private void showTradeAddressDialog() {
        // Uses the full saved address list, not the filtered one. Field 2 of each '|'-separated
        // entry is shown, and the entry equal to the current connection is marked and preselected.
        final List<String> addressList = (List<String>) app.spUtils.getArray("addr_trade_qq");
        final String addrTradeQq = app.mConnectAddress.qqAddress;
        if (addressList == null || addressList.size() < 1) {
            return;
        }

        List<String> list = new ArrayList<>();
        int selected = 0;
        int i = 0;
        for (String addr : addressList) {
            String server = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, addrTradeQq)) {
                server += " (当前连接服务器)";
                selected = i;
            }
            list.add(server);
            ++i;
        }

        // Set before the dialog opens so error dialogs raised meanwhile are suppressed; picking a
        // server starts a login with that single address.
        this.addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(list, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String selected, int index) {
                List<String> list = new ArrayList<>();
                list.add((String) addressList.get(index));
                L.i("address==选择==>" + (String) list.get(0));
                DongXingLoginForQQActivity.this.startTradeLogin(list);
                DongXingLoginForQQActivity.this.addressSelecting = false;
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 122 is handled. A denial still continues the login, with placeholder
        // text for IMEI and IMSI and empty ICCID and line number.
        final int READ_PHONE_STATE_CODE = 122;
        switch (requestCode) {
            case READ_PHONE_STATE_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 同意运行时权限
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    startTradeLogin(addressList);
                } else {
                    // 拒绝运行时权限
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

    private void showModifyPwdDialog() {
        // Pressing the dialog's button runs modfiyPwd on the inflated view, which checks the three
        // fields before sending.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                modfiyPwd(view);

            }
        });
        dialog.show();
    }

    /**
     * 登录成功后的处理，需要修改口令时先弹出修改口令对话框
     */
    private void handleLoginSuccess() {
        // A loginType of "1" requires a new security code before the login counts; its
        // confirmation arrives as arg1 25 and finishes the screen. Otherwise the login completes
        // here.
        if ("1".equals(this.app.qqAccountInfo.mBasicInfo.loginType)) {
            this.showModifyPwdDialog();
        } else {
            this.app.isTradeLogin = true;
            this.navigateAfterLogin();
            this.saveLoginTime();
            this.finish();
        }
    }

    private int countOccurrences(String haystack, String needle) {
        int count = 0;
        // -2 marks the first pass: it becomes -1 and then 0, so the search starts at index 0, and
        // each later pass starts one past the previous match. For "a|b|c" and "|" the matches are
        // at 1 and 3, giving 2. An empty haystack gives 0.
        int idx = -2;

        while (idx != -1) {
            if (idx == -2) {
                idx = -1;
            }

            ++idx;
            idx = haystack.indexOf(needle, idx);
            if (idx != -1) {
                ++count;
            }
        }

        return count;
    }

    public void modfiyPwd(View view) {
        EditText oldPwd = view.findViewById(R.id.et_pwd);
        EditText newPwd = view.findViewById(R.id.et_newPwd);
        EditText confirmPwd = view.findViewById(R.id.et_confirmPwd);
        // Checks in order that old, new and confirm are non-empty and that new equals confirm,
        // showing a toast and stopping at the first failure.
        String oldPwdStr = oldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwdStr)) {
            this.showToast("请输入原密码");
        } else {
            String newPwdStr = newPwd.getText().toString().trim();
            if (TextUtils.isEmpty(newPwdStr)) {
                this.showToast("请输入新密码");
            } else {
                String confirmPwdStr = confirmPwd.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPwdStr)) {
                    this.showToast("请输入确认密码");
                } else if (!TextUtils.equals(newPwdStr, confirmPwdStr)) {
                    this.showToast("新密码与确认密码不一致,请重新输入");
                } else {
                    // The new value is stored before the request so the arg1 25 handler can save
                    // it into the account info.
                    this.commandPwd = newPwdStr;
                    this.requestModifyPwd(oldPwdStr, newPwdStr, 4);
                }
            }
        }
    }

    private void requestModifyPwd(String oldPwd, String newPwd, int pwdType) {
        // Authenticates with the account and password saved on login success; nothing is sent if
        // the connection is missing.
        ModfiyPwdBean info = new ModfiyPwdBean();
        info.zjzh = this.app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = this.app.qqAccountInfo.mBasicInfo.PassWord;
        info.pwd = oldPwd;
        info.newPwd = newPwd;
        info.pwdType = pwdType;
        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendModifyPassword(info);
        }

    }

    private void showTradeErrorDialog(String showMsg) {
        // Suppressed while the server-selection dialog is open, because that dialog is already the
        // recovery path.
        if (this.addressSelecting) {
            return;
        }
        try {
            // A dialog that is still showing is closed and replaced, so at most one error dialog
            // is open.
            if (tradeDialog != null) {
                // 已经有一个对话框显示
                if (tradeDialog.isShowing()) {
                    tradeDialog.cancel();
                    tradeDialog.dismiss();
                    tradeDialog = null;
                }
            }
            tradeDialog = new DialogUtils(DongXingLoginForQQActivity.this, "提示", showMsg, null, true);
            tradeDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tradeDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // Confirming the error offers the server list so the user can retry on another
                    // address.
                    showTradeAddressDialog();
                    tradeDialog.dismiss();
                }
            });
            tradeDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }


    /**
     * 选项名称与代码（账号类型、安全方式）
     */
    private class KeyValue {
        /**
         * label is the text shown in the choice dialogs; code is the value saved in preferences
         * and sent with the login.
         */
        public String label = "";
        public int code;
    }

    /**
     * Filtered trade-address list used by normal logins; showBrokerInfo replaces it whenever the
     * broker changes.
     */
    private List<String> addressList;

    /**
     * 开始交易登录
     */
    private void startTradeLogin(List<String> addressList) {
        // Cleared so that errors from this attempt can show a dialog again.
        addressSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        // The connection is built from the given addresses; a null result means it could not be
        // created, so the user is told no options trade address exists and the progress dialog is
        // closed.
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // The handler is bound before connecting so every reply from the connection reaches
        // onReceiveMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected net object starts its keep-alive, while a connected one is started with
        // the fixed token string.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {

            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Keyed 0 to n-1 in config order, so get(i) and size() work like a list in the dialogs and
     * loops.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();

    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both entries are '|'-separated lists of ','-separated fields. An empty entry splits into
        // one empty item, so the type selector is hidden and the lists hold one blank option.
        String accTypes = tradeCfg.ReadString("login", "账号类型", "");
        String authTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accTypes);
        L.i(TAG, "安全方式:" + authTypeStr);

        String[] accountTypeArray = accTypes.split("\\|");
        if (accountTypeArray.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        authTypes.clear();
        accountTypes.clear();

        if (accountTypeArray.length > 0) {
            for (int i = 0; i < accountTypeArray.length; i++) {
                KeyValue account = new KeyValue();
                // For account types, field 1 is the label and field 2 the code.
                account.label = STD.getValue(accountTypeArray[i], 1, ',');
                account.code = STD.getValueInt(accountTypeArray[i], 2, ',');
                STD.getValueInt(accountTypeArray[i], 3, ',');
                accountTypes.put(i, account);
            }
        }

        int defAccType = app.spUtils.getInt("account_type_qq", -1);
        if (defAccType == -1) {
            // A split always yields at least one item, so entry 0 exists here.
            defAccType = accountTypes.get(0).code;
        }
        // Code 7 switches the label to the customer-number wording; every other code shows the
        // fund-account wording.
        if (defAccType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金帐号)");
        }
        accountType = defAccType;

        // 安全方式
        String[] authTypeArray = authTypeStr.split("\\|");

        if (accountTypeArray.length > 0) {
            for (int i = 0; i < authTypeArray.length; i++) {
                KeyValue auth = new KeyValue();
                // For security methods, field 1 is the label and field 3 the code, unlike the
                // account types.
                auth.label = STD.getValue(authTypeArray[i], 1, ',');
                auth.code = STD.getValueInt(authTypeArray[i], 3, ',');
                STD.getValueInt(authTypeArray[i], 2, ',');
                this.authTypes.put(i, auth);
            }
        }
        // Runs after authTypes is filled, since it picks the default method and the field style
        // from that list.
        updateAuthCodeView();
    }
    public void loginWithRealIp(final String accName, final String password, final int accountType1) {
        // Looks up the public IP asynchronously; if the lookup fails the local IP is used, so a
        // login is attempted either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String realIp) {
                loginWithIp(accName, password, accountType1, realIp);
            }

            @Override
            public void doFailure() {
                loginWithIp(accName, password, accountType1, NetUtils.getLocalIpAddress());
            }
        });

    }

    private void loginWithIp(final String accName, final String password, final int accountType1, String realIp) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLogin = new TradeLoginBean();
        tradeLogin.type = accountType1;
        tradeLogin.att = 6;
        tradeLogin.market = 0;
        tradeLogin.account = accName;
        tradeLogin.tradePwd = password;
        tradeLogin.phone = app.spUtils.getString("phone");
        tradeLogin.ip = realIp;
        tradeLogin.mac = NetUtils.getLocalMacAddress(this);
        tradeLogin.imei = app.IMEI;
        tradeLogin.imsi = app.IMSI;
        tradeLogin.iccid = app.ICCID;
        tradeLogin.lineNumber = app.LINENUMBER;
        tradeLogin.version = app.ql_version;
        tradeLogin.code_yyb = app.yybCode;
        tradeLogin.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the typed code as safePwd; every other method sends an empty string.
        if (this.safeType == 4) {
            tradeLogin.safeType = safeType;
            tradeLogin.safePwd = this.authCodeEdit.getText().toString().trim();
        } else {
            tradeLogin.safeType = safeType;
            tradeLogin.safePwd = "";
        }
        tradeLogin.fileVersion = app.fileVersion;
        // Nothing is sent if the connection is gone, but the request is still serialized to
        // "qqlogin_info".
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLogin);
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLogin));
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens broker selection; the choice comes back as a BrokersEvent handled in onEvent.
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    private TextView clearView;
    private Button authTypeButton;

    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] accountTypeArray = new String[items.size()];
        int selected = 0;

        // The entry whose code equals the current type is preselected, or entry 0 when none
        // matches.
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).code == this.accountType) {
                selected = i;
            }

            accountTypeArray[i] = items.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(accountTypeArray, selected, new MultifunctionDialog.IOnClickListener() {
            public void onChoice(String s, int i) {
                // The choice is saved so the next loadLoginConfig restores it, and it applies to
                // the next login at once.
                DongXingLoginForQQActivity.this.app.spUtils.putInt("account_type_qq", items.get(i).code);
                DongXingLoginForQQActivity.this.accountType = items.get(i).code;
                if (items.get(i).code == 7) {
                    DongXingLoginForQQActivity.this.accountTypeView.setText("账户类型(客户号)");
                } else {
                    DongXingLoginForQQActivity.this.accountTypeView.setText("账户类型(资金帐号)");
                }

            }
        });
        dialog.show();
    }

    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] authTypeArray = new String[items.size()];
        int selected = 0;

        for (int i = 0; i < items.size(); ++i) {
            // The current security method is preselected, or entry 0 when none matches.
            if (items.get(i).code == this.safeType) {
                selected = i;
            }

            authTypeArray[i] = items.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(authTypeArray, selected, new MultifunctionDialog.IOnClickListener() {
            public void onChoice(String s, int i) {
                DongXingLoginForQQActivity.this.app.spUtils.putInt("auth_code_qq", items.get(i).code);

                DongXingLoginForQQActivity.this.safeType = items.get(i).code;
                // Code 0 brings back the picture code and draws a new one so authCodeValue stays
                // in step with the image; other codes hide the image and clear the field for a
                // server code.
                if (items.get(i).code == 0) {
                    DongXingLoginForQQActivity.this.authCodeImage.setVisibility(View.VISIBLE);
                    DongXingLoginForQQActivity.this.authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    DongXingLoginForQQActivity.this.authCodeEdit.setHint("请输入验证码");
                    DongXingLoginForQQActivity.this.refreshAuthCode();
                } else {
                    DongXingLoginForQQActivity.this.authCodeImage.setVisibility(View.GONE);
                    DongXingLoginForQQActivity.this.authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    DongXingLoginForQQActivity.this.authCodeEdit.setHint("请输入口令验证码");
                    DongXingLoginForQQActivity.this.authCodeEdit.setText("");
                }
                DongXingLoginForQQActivity.this.authTypeButton.setText(s);
            }
        });
        dialog.show();
    }

    /**
     * 券商信息初始化
     */

    public void initBroker() {
        // Broker setup runs only when the ini key login/qsdm reads 0; a missing key reads -1 and
        // skips it.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A saved non-zero broker code is restored and shown, which also rebuilds addresses and
        // config; otherwise the user is prompted to choose a broker.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            showBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row stays unclickable only when a broker is set and the isGpLogin flag is on.
        if ((app.mBrokersInfo != null) && app.isGpLogin) {
            return;
        } else {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }


    /**
     * 显示券商图片信息
     */
    private void showBrokerInfo(BrokersInfo brokersInfo) {
        brokerNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        // The icon resource is looked up by the name "appicon_" plus the broker code; an id of 0
        // means there is none, so the default login icon is used.
        String tempString = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(tempString, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }

        brokerIconView.setImageResource(imgId);
        Set<String> stringSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters is only an upper bound on the addrN keys; the loop
            // stops at the first missing key.
            int size = countOccurrences(serverAddrList, "|");

            for (int i = 1; i <= size; i++) {
                String logon = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(logon)) {
                    break;
                }

                // Keeps only entries that mention the broker name and do not contain the 股票 text;
                // the part before the first '|' is the address.
                if (!logon.contains(brokersInfo.qsName) || logon.contains("股票")) {
                    continue;
                }

                L.i(TAG, "serveraddr:" + logon);
                stringSet.add(logon.split("\\|")[0]);
            }
        }

        // A local ini reader built from the bundled brokers.cfg; it hides the inherited iniFile
        // field inside this method.
        MIniFile iniFile = new MIniFile();
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int size = countOccurrences(addrList, "|");
        for (int i = 1; i <= size; ++i) {
            String addrInfo = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrInfo)) {
                break;
            }

            if (!addrInfo.contains(brokersInfo.qsName) || addrInfo.contains("股票")) {
                continue;
            }

            L.i(TAG, "localaddr:" + addrInfo);
            stringSet.add(addrInfo.split("\\|")[0]);
        }

        // The set merges saved and bundled addresses and drops duplicates, but it keeps no
        // particular order.
        List<String> addressList = new ArrayList<>();
        addressList.addAll(stringSet);

        for (String addr : addressList) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addressList, "addr_trade_qq");
        // The new list is saved and filtered again, then the config is reset and reloaded, because
        // the account types and security methods depend on the current broker's config.
        this.addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    TextWatcher accountWatcher = new TextWatcher() {
        // 编辑框的内容改变前的回调方法
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        // 当编辑框的内容改变时的回调方法
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        // 编辑框的内容改变以后,有内容时显示清空按钮
        @Override
        public void afterTextChanged(Editable et) {
            // The clear button is shown only while the account field has text.
            String tempStr = et.toString();
            if (tempStr.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

}
