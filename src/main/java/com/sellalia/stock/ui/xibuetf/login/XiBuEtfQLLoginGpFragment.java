/*
 * Runs the stock trading login screen. It reads the trade config to build the account-type and
 * security-mode choices and an optional branch spinner, and fills in the remembered account in
 * masked form. On login it checks the input and the image code, then connects through
 * app.mTradegpNet with mainHandler as the reply target. Replies come back in dispatchMessage,
 * which chains a public-IP lookup, the login request, optional hint and risk dialogs, and the risk
 * questionnaire fetch before doLogin or onLoginSuccess saves the account and closes the activity.
 * State is shared through QlMobileApp fields and SPUtils keys. initView uses views bound in
 * initData, so initData must run first.
 */
package com.sellalia.stock.ui.xibuetf.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.router.ARouterUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick switch handles every view registered in bindClickListeners and initBase, except
 * rl_account, which gets rlAccountClickListener.
 */
public class XiBuEtfQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = XiBuEtfQLLoginGpFragment.class.getSimpleName();
    /**
     * Serializes the saved account records through AccountTool and the login parameters stored by
     * sendTradeLogin.
     */
    public Gson gson = new Gson();
    /**
     * Static, so it is shared by every instance of this fragment. Each entry is "name,code" and is
     * filled by setupBusinessSpinner. An entry stays null when its dep key is blank in the config,
     * and myAdapter shows that row as empty text.
     */
    private static String[] spinnerItems = null;
    private TextView tvBack;
    private TextView tvQsName;
    private TextView tvTitle;
    private TextView tvAccountType;
    private ImageView ivQsIcon;
    private EditText etUser;
    private EditText etPwd;
    private EditText etAuthCode;
    private TextView tvLoginMinute;
    private Button btnLogin;
    private LinearLayout layoutLoginOn;
    private RelativeLayout rlYybCode;
    private RelativeLayout rlLoginAuthCode;
    private Spinner spinnerYyb;
    private ImageView ivUser;
    private ImageView ivYyb2;
    private ImageView ivAuthCode;
    private TextView tvClear;
    /**
     * Instance obtained from the activity in initData. Account records (GP_Account slots) are read
     * and written through this object, while the other keys use app.spUtils.
     */
    public SPUtils spUtils;

    /**
     * Config loaded in setupBusinessSpinner only when branch selection is enabled. It supplies the
     * DepAccount count and the dep1..depN entries.
     */
    protected MIniFile tradZtIni;
    private myAdapter spinnerAdapter = null;
    /**
     * Set to 1 when the trade config's branch setting is "yes", otherwise -1. saveBusinessCode
     * writes the branch index only when it is 1.
     */
    private int businessFlag = -1;
    /**
     * Updated inside myAdapter.getView whenever the spinner's selected row is drawn.
     */
    private String selectedYyb = "";
    LoginPopupWindow loginPopupWindow;
    /**
     * The real (unmasked) account used for the login request and for the saved record. onClick
     * sets it from the field text via replaceIfMasked.
     */
    private String gpAccount;


    /**
     * Position of the branch spinner's selected row, set in myAdapter.getView and persisted by
     * saveBusinessCode.
     */
    private int selectedYybIndex = -1;
    private String gpPassword;
    private String authCodeText; // 生成的验证码文本
    private Button btnCheck; // 验证码 安全方式
    /**
     * Read from LoginAuthCode/authcode in initData. Only the value 1 shows the code row in
     * initView and makes checkAuthCode compare the input.
     */
    private int authCodeMode = -1; // 是否需要验证码
    private AuthCode authCodeGenerator = new AuthCode(); // 图形验证处理

    private String commandPwd; // 交易口令密码
    private int accountType; // 账户类型
    /**
     * 0 selects the image code; 4 makes sendTradeLogin send the typed text as safePwd. It is set
     * from the saved choice or the first configured entry, and reply 102 can switch it to 1.
     */
    private int authCodeType; // 安全方式
    private List<String> addrList; // 交易服务器列表
    /**
     * Filled by reply arg1 36, given answer options by reply 37, then passed to RiskCheckActivity
     * on reply 39. It is cleared at the start of each 36 reply.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Single character cut from QQBIniURL in showRiskInfoDialog. Each questionnaire request and
     * the RiskCheckActivity extras reuse it.
     */
    private String protocolIndex;
    /**
     * Loaded lazily from app.getTradeCfg(). applyBrokers replaces it after the config files are
     * reset.
     */
    private MIniFile tradeCfg = null;
    /**
     * Keyed by position 0..n-1 in config order, so get(i) inside a size() loop walks the entries
     * in order.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>(); // 账号类型 KEY/VALUE
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<>(); // 安全方式  KEY/VALUE
    /**
     * True while the server-choice dialog from selectTradeAddress is pending. showErrorDialog
     * returns early when it is set, so a second error does not stack another dialog.
     * connectTradeServer resets it.
     */
    private boolean skipAddressSelect; // 用户手动选择 交易服务器
    /**
     * Kept so a new error replaces the one showing, and so reply 102 can skip its message dialog
     * while this is visible.
     */
    private DialogUtils errorDialog;
    /**
     * Unmasked account behind the masked text in etUser. It comes from the saved account_gp or
     * from result 577.
     */
    private String zjzhAccount; // 资金账号

    @Override
    public int getLayoutId() {
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase may call applyBrokers, which reloads the config and runs loadAccountConfig. The
        // call on the next line then parses the fresh config again.
        initBase();
        loadAccountConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);
        String gpAccount = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(gpAccount)) {
            this.zjzhAccount = gpAccount;
            // The field shows a masked form while zjzhAccount keeps the real value, so a login
            // without edits can send the real account.
            etUser.setText(StringUtils.maskSensitive(gpAccount));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
        if (authCodeMode == 1) {
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthCode.setVisibility(View.GONE);
        }

        // 记忆登录时长
        String progressTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            tvLoginMinute.setText(progressTime + "分钟");
            app.ProgressTimeGP = progressTime;
        } else {
            tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
        }
        // Builds the list that the login button hands to connectTradeServer: the stored address
        // array is passed through filterByKeyword with the last chosen address.
        addrList = app.spUtils.getArray("addr_trade_gp");
        String currentAddr_gp = app.spUtils.getString("select_addr_trade_gp");
        this.addrList = filterByKeyword(this.addrList, currentAddr_gp);
    }

    @Override
    public void initData() {
        // The fragment hides its own title bar.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        tvQsName = (TextView) rootView.findViewById(R.id.tv_qs);
        ivQsIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etUser = (EditText) rootView.findViewById(R.id.et_user);
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        tvAccountType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginOn = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        tvLoginMinute = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        spinnerYyb = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView tvYyb = (TextView) rootView.findViewById(R.id.tv_yyb);
        rlYybCode = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        ivYyb2 = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);
        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode);
        rlLoginAuthCode = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        // COUNTGP is the highest GP_Account slot number used so far. saveGpAccount scans up to it
        // and saveAccountRecord increments it.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        btnCheck = (Button) rootView.findViewById(R.id.bt_check);
        etUser.addTextChangedListener(accountTextWatcher);
        bindClickListeners();

    }
    /**
     * Shows the clear button only while the account field has text, so tv_clear is never visible
     * on an empty field.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Routes every bound view to onClick; rl_account and a second iv_accType binding are set in
     * initBase.
     */
    protected void bindClickListeners() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginOn.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb2.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            // The real account goes to zjzhAccount and only its masked form goes into the field,
            // matching initView.
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }


    /**
     * Opens the broker selection screen by router path. The broker chosen there is applied when a
     * BrokersEvent reaches onEvent.
     */
    private View.OnClickListener rlAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", XiBuEtfQLLoginGpFragment.this.context);
            }
        }
    };


    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Checks in order: network, empty account, empty password, image code, then phone-state
        // permission. The first failure shows a message and nothing is sent.
        if (i == R.id.btn_login_trade) {
            String account = etUser.getText().toString().trim();
            this.gpPassword = etPwd.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Resolves the field text against zjzhAccount, the value that was masked into it, so
            // the request carries the real account.
            this.gpAccount = StringUtils.replaceIfMasked(account, zjzhAccount);
            if (TextUtils.isEmpty(this.gpPassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                // Without READ_PHONE_STATE this branch only shows the permission tip and starts no
                // connection here. onRequestPermissionsResult with request 122 connects whether
                // the permission is granted or not.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(),
                            null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // These device identifiers are stored on the app object because sendTradeLogin
                    // copies them into the login bean.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    // Further progress arrives as messages in dispatchMessage through mainHandler.
                    connectTradeServer(addrList);
                }
            }
        } else if (i == R.id.layout_logingp_on) {
            // The chosen duration is saved under ProgressTimeGP_progress and app.ProgressTimeGP,
            // the same places initView reads on the next start.
            loginPopupWindow = new LoginPopupWindow(getActivity(), 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(layoutLoginOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String time) {
                        tvLoginMinute.setText(time + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", time);
                        app.ProgressTimeGP = time;
                    }
                });
            }
        } else if (i == R.id.iv_yyb2) {
            // The arrow icon forwards the tap so it opens the branch list like a tap on the
            // spinner itself.
            spinnerYyb.performClick();
        } else if (i == R.id.iv_user) {
            // Page code 14 marks this caller. The chosen account returns with result code 577 in
            // onActivityResult.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // With one entry or none there is nothing to choose, so no dialog opens.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (i == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);
        } else if (i == R.id.tv_clear) {
            etUser.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent mBrokersEvent) {
        BrokersInfo brokersInfo = mBrokersEvent.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBrokers(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTradeServer(addrList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(addrList);
                }
                return;
        }
    }

    /**
     * Reached from doLogin when loginType is "1". Confirming runs modfiyPwd, and a successful
     * change returns as reply arg1 25, which completes the login.
     */
    private void showChangePasswordDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                modfiyPwd(dialogView);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Reports the risk dialog choice to the server. It uses the fund account and password that
     * dispatchMessage stored in gpAccountInfo on reply arg1 1, so it is only meaningful after that
     * reply.
     */
    private void sendMutualAnswer(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            // Each request re-targets the shared connection at this fragment's handler so its
            // reply lands in dispatchMessage.
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * Starts the risk questionnaire chain for a protocol index. The replies handled in
     * dispatchMessage under arg1 36, 37 and 39 each trigger the next step: 36 calls
     * requestRiskQuestions, 37 calls requestRiskAnswers, and 39 opens RiskCheckActivity.
     */
    private void requestProtocolInfo(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    /**
     * Second step of the questionnaire chain, sent from the arg1 36 handler after the question
     * list is rebuilt.
     */
    private void requestRiskQuestions(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Third step, sent from the arg1 37 handler after answer options are attached.
     */
    private void requestRiskAnswers(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                int arg1 = msg.arg1;
                // arg1 0 re-reads the password and takes the security field as the command
                // password before the IP lookup and login request. Edits made while connecting are
                // therefore included.
                if (arg1 == 0) {
                    gpPassword = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithRealIp(gpAccount, gpPassword, accountType);
                }

                else if (arg1 == 1) {
                    // arg1 1 copies the chosen security mode, account type and passwords into
                    // gpAccountInfo. Later requests such as sendMutualAnswer and
                    // submitPasswordChange read them from there. With gpSdxEnable the account
                    // hint, if any, is shown before the risk dialog; otherwise doLogin runs at
                    // once.
                    dismissProgress();
                    QlMobileApp loginApp = app;
                    {
                        loginApp.gpAccountInfo.mBasicInfo.safeType = authCodeType;
                        loginApp.gpAccountInfo.mBasicInfo.accountType = accountType;

                        loginApp.gpAccountInfo.mBasicInfo.PassWord = gpPassword;
                        loginApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        if (app.gpSdxEnable) {
                            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                Bundle data = new Bundle();
                                data.putString("dialog_content", accountHint);
                                data.putString("dialog_button", getString(R.string.ql_ok));
                                SDXFragmentDialog accountHintDialog = SDXFragmentDialog.newInstance(data);
                                accountHintDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                        accountHintDialog.dismiss();
                                        showRiskInfoDialog();
                                    }
                                });
                                accountHintDialog.show(getFragmentManager(), "accounthint");
                            } else {
                                showRiskInfoDialog();
                            }
                        } else {
                            doLogin();
                        }
                    }
                } else if (arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // commandPwd holds the new password set in modfiyPwd, so the stored account
                    // info matches what the server just accepted.
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    //登录成功
                    app.isGpLogin = true;
                    // onLoginSuccess already saves the time and branch and finishes the activity.
                    // The three calls after it repeat those steps on the same values.
                    onLoginSuccess();

                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                } else if (arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // Cleared first so a repeated questionnaire run does not append to the old
                    // list. Example: row 0 gets orderNum 1, and its title becomes "1、" followed by
                    // the server title.
                    riskQuestions.clear();
                    int rowNum = mdbf.getRecordCount();
                    for (int i = 0; i < rowNum; i++) {
                        mdbf.seek(i);
                        int questNo = mdbf.getInt(682);
                        String title = mdbf.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int rowNum = mdbf.getRecordCount();
                    for (int i = 0; i < rowNum; i++) {
                        mdbf.seek(i);
                        String chooseItem = mdbf.getString(687);
                        int questNo = mdbf.getInt(682);
                        // Answers are matched to questions by question number. Rows whose number
                        // is not in riskQuestions are dropped, and several rows with one number
                        // all append to that question.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);// 根据No找到题目
                        if (data != null) {
                            data.chooseItem.add(chooseItem);
                        }
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String paperTitle = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);

                        bundle.putInt("from_where", 2);
                        // The list is declared as ArrayList, so the cast to Serializable holds.
                        // from_where 2 tells RiskCheckActivity which caller opened it.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 107:
                dismissProgress();
                // 错误信息提示
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        String result = (String) msg.obj;
                        showToast(result);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String result = (String) msg.obj;
                    // For broker code 34, a reply saying the account is bound to a machine
                    // switches the security mode to 1 and sends login again. It returns before
                    // dismissProgress, so the progress dialog stays up for the retry.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 &&
                            result.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authCodeType = 1;
                        loginWithRealIp(gpAccount, gpPassword, accountType);
                        return;
                    }

                    dismissProgress();
                    if (result.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }

                    // A general message is suppressed while the server-choice error dialog is
                    // showing, so the two dialogs do not stack.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog(result);
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // Tells a lost network apart from an unreachable server: only the latter offers
                // another server through showErrorDialog.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络",Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }


    /**
     * Returns at once unless login/qsdm in the ini is exactly 0, and an absent key reads as -1,
     * which also returns. When a broker code was saved it rebuilds app.mBrokersInfo and runs
     * applyBrokers; otherwise it asks the user to pick a broker.
     */
    public void initBase() {
        int qs = this.iniFile.ReadInt("login", "qsdm", -1);
        if (qs != 0) {
            return;
        }
        if (this.app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvQsName.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row becomes clickable only while no broker is known or no trade login is
        // active.
        if (this.app.mBrokersInfo == null || !this.app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(rlAccountClickListener);
        }
    }

    /**
     * Validates the change-password dialog in order: old, new, confirm, then equality. The first
     * failure toasts and stops. commandPwd takes the new value before the request so reply 25 can
     * store it; password type 4 goes with the request.
     */
    public void modfiyPwd(View dialogView) {
        EditText et_pwd = (EditText) dialogView.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) dialogView.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) dialogView.findViewById(R.id.et_confirmPwd);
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

        commandPwd = newPwd;
        submitPasswordChange(pwd, newPwd, 4);
    }

    // 选择交易服务器-接口调用
    private void connectTradeServer(List<String> addressList) {
        // Reset so errors from this new attempt can raise the server-choice dialog again.
        skipAddressSelect = false;
        showProgress("登录中，请稍侯...");

        // 开始连接交易服务器
        app.initGpTradeNet(addressList);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);

        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected())
        {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * loginType "1" forces the command password change before the login counts. Any other value
     * finishes the login directly.
     */
    private void doLogin() {
        String loginType = app.gpAccountInfo.mBasicInfo.loginType;
        if ("1".equals(loginType)) {
            showChangePasswordDialog();
        } else {
            //登录成功
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Saves the real account and its record, posts LoginEvent(2) for listeners, stores the time
     * and branch, then finishes the host activity. The fragment is gone once this returns.
     */
    private void onLoginSuccess() {

        // 交易账号登录
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", this.gpAccount);
        saveGpAccount();
        EventBus.getDefault().post(new LoginEvent(2));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }




    /**
     * An empty RiskInfo skips the dialog and logs in. Otherwise MutualInfo supplies the dialog
     * buttons and ForceRiskBJ selects the handling. Empty or "0": button value "0" stays on the
     * screen and any other value logs in. "1": "1" or "2" logs in, while "3" or "4" opens
     * QQBIniURL. "2" behaves like "1" but first reports the choice when MutualBJ is "1". Example:
     * ForceRiskBJ "2", MutualBJ "1", button "2" sends sendMutualAnswer("2") and then doLogin.
     */
    private void showRiskInfoDialog() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle data = new Bundle();
            data.putString("dialog_content", riskInfo);
            data.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(data);
            String forceRiskBJ = app.gpAccountInfo.mBasicInfo.ForceRiskBJ; //强风险标记，为1时某个按钮才选择；为0，都可；当为空或为0时，走老流程
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // When ForceRiskBJ is empty or "0" the later branches cannot match, so at most
                    // one path runs per click.
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else {
                            doLogin();
                        }
                    }
                    if ("1".equals(forceRiskBJ)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            doLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            // A value starting with "http" opens in a browser. Any other value is
                            // read as comma-separated text whose second field starts with the
                            // protocol index.
                            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                if (QQBIniURL.toLowerCase().startsWith("http") || QQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);//url为你要链接的地址
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // Takes the first character of the second comma field.
                                    // Example: "a,5xyz" gives "5". The value needs at least one
                                    // comma and a non-empty second field, or this line throws.
                                    protocolIndex = QQBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocolInfo(protocolIndex);
                                }
                            }
                        }
                    }

                    // When MutualBJ is "1" the server also expects the chosen button value, even
                    // for "0", which keeps the user on the screen.
                    String mutualBJ = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBJ)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualAnswer(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualAnswer(item.value);
                                doLogin();
                            } else {
                                doLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                if (QQBIniURL.toLowerCase().startsWith("http") || QQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);//url为你要链接的地址
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = QQBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocolInfo(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            doLogin();
        }
    }


    /**
     * 保存登录账号，同名账号先清除
     */
    private void saveGpAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) == null) {
                continue;
            } else if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, this.gpAccount)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        // saveAccountRecord increments COUNTGP, so the count written next already includes the new
        // slot.
        saveAccountRecord();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Parses the trade config's account-type and security-mode lists. Entries are separated by '|'
     * and fields by ','. Account types take field 1 as the name and field 2 as the code; security
     * modes take field 1 and field 3. It then sets accountType and hands off to setupAuthCodeType
     * and setupBusinessSpinner.
     */
    private void loadAccountConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accountTypeArr = accountTypeStr.split("\\|");
        if (accountTypeArr.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountTypeArr.length > 0) {
            for (int i = 0; i < accountTypeArr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.name = STD.getValue(accountTypeArr[i], 1, ',');
                keyValue.code = STD.getValueInt(accountTypeArr[i], 2, ',');
                int isDefault = STD.getValueInt(accountTypeArr[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // The saved choice wins. Otherwise the first configured type's code is used.
        int accountType = app.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) {
            accountType = accountTypes.get(0).code;
        }
        // Code 7 labels the field as customer number; every other code labels it as fund account.
        if (accountType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }

        this.accountType = accountType;
        String[] authCodeArr = authCodeStr.split("\\|");
        authCodeTypes.clear();
        if (accountTypeArr.length > 0) {
            for (int i = 0; i < authCodeArr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.name = STD.getValue(authCodeArr[i], 1, ',');
                keyValue.code = STD.getValueInt(authCodeArr[i], 3, ',');
                int isDefault = STD.getValueInt(authCodeArr[i], 2, ',');
                authCodeTypes.put(i, keyValue);
            }
        }

        setupAuthCodeType();
        setupBusinessSpinner();
    }

    /**
     * Does nothing when no modes are configured. With one mode, code 0 shows the image code and
     * hides the mode button; any other code asks for a numeric password-style code. With several
     * modes the button shows the saved mode's name. authCodeType ends up as the saved value, or
     * the first code when nothing is saved.
     */
    private void setupAuthCodeType() {
        if (authCodeTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_gp", -1);
            if (authCode == -1) {
                authCode = authCodeTypes.get(0).code;
            }
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnCheck.setText(authCodeTypes.get(0).name);
                }
            } else {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == authCode) {
                        btnCheck.setText(authCodeTypes.get(i).name);
                        break;
                    }
                }
                if (authCode == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            this.authCodeType = authCode;
        }
    }

    /**
     * Returns the stored branch index used as the spinner's initial selection. The stored int
     * defaults through SPUtils, so the empty-string check does not change the result.
     */
    private int getBusinessCode() {

        String str = "" + app.spUtils.getInt("Busines_Code");
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return app.spUtils.getInt("Busines_Code");

    }

    /**
     * Writes the branch index only when branch selection is enabled, so a later start restores the
     * same spinner row.
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Increments COUNTGP and stores the account name, password and one Shares entry per holder
     * account from gdzhList in slot GP_Account plus the new count. gpAccountInfo must already be
     * filled by the login reply.
     */
    private void saveAccountRecord() {
        app.COUNTGP = app.COUNTGP + 1;
        //存账号密码到本地
        Account account = new Account();
        String accName = this.gpAccount;
        String accPwd = this.gpPassword;

        account.accName = accName;
        account.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo holderInfo : app.gpAccountInfo.gdzhList) {
            String gdzh = holderInfo.gdzh;
            Shares s = new Shares();
            s.shaName = gdzh;
            account.lst.add(s);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    /**
     * 错误提示，确定后重新选择交易服务器
     */
    private void showErrorDialog(String message) {
        if (skipAddressSelect) {
            return;
        }
        try {
            if ((errorDialog != null) && (errorDialog.isShowing())) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", message, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    selectTradeAddress();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            //- 捕捉异常
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String date = sdf.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", "" + date);
    }

    /**
     * When the config says "yes", reads the DepAccount count N from the mid-office config, then
     * dep1..depN. Each entry is stored as field 1, a comma and field 3. Example: N 2 with dep2
     * blank leaves spinnerItems[1] null. The spinner then opens on the saved index.
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String businessStr = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(businessStr, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }

        if (businessFlag == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            tradZtIni = app.getTradZtMIniFile();
            // 取中台营业部
            int depAccount = tradZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            spinnerItems = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String dep = "dep" + (i + 1);
                String depInfo = tradZtIni.ReadString("trade_zhongtai", dep, "");
                if (depInfo.length() > 0) {
                    String yybMc = STD.getValue(depInfo, 1, ',');
                    int yybCode = STD.getValueInt(depInfo, 3, ',');
                    spinnerItems[i] = yybMc + "," + yybCode;
                }
            }

            spinnerAdapter = new myAdapter();
            spinnerYyb.setAdapter(spinnerAdapter);
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            rlYybCode.setVisibility(View.GONE);
        }
    }

    // 重新选择地址，用户选择
    private void selectTradeAddress() {
        // 地址列表
        List<String> addressList = app.spUtils.getArray("addr_trade_gp");
        String currentAddr_gp = app.mConnectAddress.gpAddress;
        if (addressList == null || addressList.size() < 1) {
            return;
        }

        List<String> newAddressList = new ArrayList<>();
        int selectedIndex = 0;
        int num = -1;
        for (String s : addressList) {
            String adds = STD.getValue(s, 2, '|');
            if (TextUtils.equals(s, currentAddr_gp)) {
                adds = adds + " (当前连接服务器)";
                selectedIndex = num + 1;
            }
            newAddressList.add(adds);
            num++;
        }
        // Set before the dialog so further failures do not pile error dialogs on top of it.
        skipAddressSelect = true;
        SingleChoiceDialog addressDialog = new SingleChoiceDialog(context);
        addressDialog.setTitle("选择交易服务器");

        addressDialog.setData(newAddressList, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String name, int position) {
                List<String> selectAddressList = new ArrayList<>();
                selectAddressList.add(addressList.get(position));
                L.i("address==选择==>" + selectAddressList.get(0));
                connectTradeServer(selectAddressList);
                skipAddressSelect = false;
            }
        });
        addressDialog.show();
    }


    // 选择登陆账号
    private void showAccountTypeDialog(SparseArray<KeyValue> dataSets) {
        String[] arrays = new String[dataSets.size()];
        int sel = 0;
        for (int i = 0; i < dataSets.size(); i++) {
            if (dataSets.get(i).code == accountType) {
                sel = i;
            }
            arrays[i] = dataSets.get(i).name;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(arrays, sel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                app.spUtils.putInt("account_type_gp", dataSets.get(position).code);

                accountType = dataSets.get(position).code;
                if (dataSets.get(position).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");

                }
            }
        });
        multifunctionDialog.show();
    }

    // 选择安全方式
    private void showAuthCodeTypeDialog(SparseArray<KeyValue> dataSets) {
        String[] arrays = new String[dataSets.size()];
        int sel = 0;
        for (int i = 0; i < dataSets.size(); i++) {
            if (dataSets.get(i).code == authCodeType) {
                sel = i;
            }
            arrays[i] = dataSets.get(i).name;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(arrays, sel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                app.spUtils.putInt("auth_code_gp", dataSets.get(position).code);

                authCodeType = dataSets.get(position).code;
                if (dataSets.get(position).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(content);
            }
        });
        multifunctionDialog.show();
    }


    /**
     * 刷新授权码(图片)
     * 模式 = 口令 / 验证码
     */
    private void refreshAuthCode() {
        authCodeText = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authCodeType == 0) {
                etAuthCode.setText(authCodeText);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * 检测验证码是否正确(图片)
     * 模式 = 口令 / 验证码
     */
    private boolean checkAuthCode() {
        if (authCodeType != 0) {
            return true;
        }
        String inputAuthCode = etAuthCode.getText().toString().trim();
        switch (authCodeMode) {
            case 1:
                if (inputAuthCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else if (!authCodeText.equals(inputAuthCode)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                } else {
                    return true;
                }
            default:
                return true;
        }
    }

    /**
     * 通过构建本地IP去查询真实IP 再登录
     */
    public void loginWithRealIp(String account, final String tradePwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String data) {
                sendTradeLogin(account, tradePwd, type, data);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Builds the login bean from the arguments, the device identifiers stored on app, the branch
     * code set by myAdapter, and the config version. The bean is written as JSON under
     * gplogin_info after the request is handed to the connection.
     */
    private void sendTradeLogin(String account, final String tradePwd, final int type, String realIp) {
        TradeLoginBean param = new TradeLoginBean();
        param.type = type;
        param.att = 0;
        param.market = 0;
        param.account = account;
        param.tradePwd = tradePwd;
        param.phone = app.spUtils.getString("phone");
        param.ip = realIp;
        param.mac = NetUtils.getLocalMacAddress(getActivity());
        param.imei = app.IMEI;
        param.imsi = app.IMSI;
        param.iccid = app.ICCID;
        param.lineNumber = app.LINENUMBER;
        param.version = app.ql_version;
        param.code_yyb = app.yybCode;
        param.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the typed field as safePwd; every other mode sends an empty string
        // with its type.
        if ((authCodeType == 4)) {
            param.safeType = authCodeType;
            param.safePwd = etAuthCode.getText().toString().trim();
        } else {
            param.safeType = authCodeType;
            param.safePwd = "";
        }

        //交易认证参数
        param.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(param);
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(param));
    }


    /**
     * Uses the fund account and current password from gpAccountInfo, so it must follow reply arg1
     * 1. The result comes back through mainHandler.
     */
    private void submitPasswordChange(String pwd, String newPwd, int type) {
        ModfiyPwdBean cpb = new ModfiyPwdBean();
        cpb.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        cpb.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        cpb.pwd = pwd;
        cpb.newPwd = newPwd;
        cpb.pwdType = type;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(cpb);
        }
    }

    /**
     * One parsed config entry: the display name and the code sent or compared elsewhere.
     */
    private class KeyValue {
        public String name = "";
        public int code;
    }

    /**
     * Rows come from the static spinnerItems. getItem returns the position itself instead of an
     * entry.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return spinnerItems == null ? 0 : spinnerItems.length;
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
        public View getView(int i, View v, ViewGroup parent) {
            final ViewHolder vh;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                vh = new ViewHolder();
                vh.textView = (TextView) v.findViewById(R.id.tv_text);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            // Splits "name,code" into [name, code]. A null entry becomes [""], and the next check
            // keeps index 1 from being read for it.
            String[] providerInfo = (spinnerItems[i] == null ? "" : spinnerItems[i]).split(",");
            // Drawing the selected row records it as the chosen branch and puts its code into
            // app.yybCode, which sendTradeLogin reads. The selection takes effect through
            // rendering.
            if (i == spinnerYyb.getSelectedItemPosition() && spinnerItems[i] != null) {
                selectedYyb = spinnerItems[i];
                selectedYybIndex = i;
                app.yybCode = providerInfo[1];
            }
            vh.textView.setText("" + providerInfo[0]);
            return v;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }


    /**
     * Counts occurrences of str2 in str1. The -2 start value makes the first search begin at index
     * 0, and later searches start one past the last hit, so overlapping matches count too.
     * Example: "a|b|c" with "|" gives 2.
     */
    private int countSubstring(String str1, String str2) {
        int counter = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = str1.indexOf(str2, index + 1);
            if (index != -1) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Shows the broker's name and its "appicon_" plus code mipmap, falling back to login_icon when
     * the resource id is 0. It collects matching trade addresses, saves and filters them, then
     * reloads the config files and reruns loadAccountConfig so account types, modes and branches
     * follow the new broker.
     */
    private void applyBrokers(BrokersInfo brokers) {
        tvQsName.setText(brokers.qsName);
        app.mBrokersInfo = brokers;


        String iconName = "appicon_" + brokers.qsdm;
        int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        ivQsIcon.setImageResource(imgId);
        HashSet<String> addressSet = new HashSet<>();
        /**
         * 先读取服务器配置文件(serverAddrList)
         * 再读取本地配置(brokers.cfg)
         */
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters in the whole string bounds the addr1..addrN keys tried.
            // The loop stops at the first key with no value.
            int iCount = countSubstring(serverAddrList, "|");
            for (int i = 1; i <= iCount; i++) {
                String s = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(s)) {
                    break;
                }
                // Keeps addresses whose entry contains the broker name and not 期权, and stores only
                // the part before the first '|'.
                if (s.contains(brokers.qsName) && !s.contains("期权")) {
                    L.i(TAG, "serveraddr:" + s);
                    addressSet.add(s.split("\\|")[0]);
                }
            }
        }
        //将本地的地址配置添加进去

        MIniFile mIniFile = new MIniFile();
        // Addresses from the bundled brokers.cfg are added to the same set, so one found in both
        // sources appears once.
        String info = mIniFile.getFromAssets(context, "brokers.cfg");
        mIniFile.setData(info);
        String addrList = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int iCount = countSubstring(addrList, "|");
        for (int i = 1; i <= iCount; i++) {
            String s = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(s)) {
                break;
            }
            if (s.contains(brokers.qsName)&& !s.contains("期权")) {
                L.i(TAG, "localaddr:" + s);
                addressSet.add(s.split("\\|")[0]);
            }
        }

        List<String> addresses = new ArrayList<>();
        // A HashSet keeps no order, so the stored list order is not the order the addresses were
        // read.
        addresses.addAll(addressSet);
        for (String s : addresses) {
            L.i(TAG, "Final addr--->" + s);
        }
        app.spUtils.putArray(addresses, "addr_trade_gp");
        this.addrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:" + "trade_server" + brokers.qsdm + ".ini");
        // 重新加载配置文件
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }
}
