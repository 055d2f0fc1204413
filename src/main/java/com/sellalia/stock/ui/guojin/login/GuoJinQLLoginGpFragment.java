/*
 * Runs the stock-trade login screen. It builds the account-type, verification-mode and branch
 * choices from the trade config, checks the input, connects to a trade server, logs in, and then
 * leads the user through post-login notices before saving the account and finishing the activity.
 * A login click gathers phone identifiers and calls connectTrade. The network object then posts
 * messages through mainHandler into dispatchMessage, which drives startLogin, sendLoginRequest and
 * the follow-up dialogs up to goToLogin and finishLogin. Choosing a broker rebuilds the saved
 * address list and reloads the config, which resets every choice list and its views.
 */
package com.sellalia.stock.ui.guojin.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuoJinQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = GuoJinQLLoginGpFragment.class.getSimpleName();
    private TextView tvBack;
    private TextView tvTitle;
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvAccountType;
    private Button btnLogin;
    private LinearLayout layoutLoginGpOn;
    private TextView tvMinute;
    /**
     * Serializes and deserializes the saved account records through AccountTool.
     */
    public Gson gson = new Gson();
    private TextView tvQs;
    private ImageView ivQsIcon;
    private myAdapter yybAdapter = null;
    /**
     * Holds one "name,code" string per configured branch slot, or null where that slot's config
     * entry was empty. The array is static, so every instance of this fragment shares the same
     * array.
     */
    private static String yybItems[] = null;
    private Spinner spinnerYyb;
    protected MIniFile zhongtaiIni;
    /**
     * Set by setupYybSpinner from the trade config. saveBusinessCode stores the branch index only
     * when this is 1.
     */
    private int needYyb = -1; //是否需要营业部代码 -1不需要 1需要
    private String yybText = ""; //营业部文字
    /**
     * The spinner position that the adapter's getView records for the selected row. After login it
     * is persisted as Busines_Code, and getBusinessCode reads it back as the initial selection.
     */
    private int yybIndex = -1;
    private RelativeLayout rlYybCode;
    private ImageView ivYyb;
    private ImageView ivUser;
    /**
     * The candidate server addresses handed to connectTrade on a login click. They are rebuilt in
     * initView and in applyBrokers from the saved addr_trade_gp list.
     */
    private List<String> addrList;
    private QlMobileApp qlApp;
    /**
     * Holds either the code typed into etAuthCode when the connection comes up, or the new command
     * password from the modify dialog. On success it is copied into the account's CommandPassWord.
     */
    private String commandPwd;
    LoginPopupWindow popupWindow;
    /**
     * Request code that onRequestPermissionsResult matches before reading the grant results.
     */
    private static final int REQ_PERMISSIONS = 122;
    public SPUtils spUtils;

    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private RelativeLayout rlLoginAuthCode;
    private int authCodeFlag = -1; // 1显示 -1不显示
    private String authCodeText; // 生成的验证码
    private AuthCode authCodeGen = new AuthCode(); // 验证码类
    private MIniFile tradeCfg = null;
    private TextView tvClear;
    private DialogUtils tipDialog;
    /**
     * True while the trade-server choice dialog is open. It makes showErrorDialog return early,
     * and connectTrade clears it again.
     */
    private boolean addrDialogOpen;
    private Button btCheck;
    /**
     * The current verification-mode code. 0 enables the image-code check in checkInput, 4 makes
     * sendLoginRequest send the typed code as safePwd, and the machine-binding retry in
     * dispatchMessage sets it to 1.
     */
    private int authType;
    private int accountType;
    /**
     * The unmasked account behind the masked text shown in etAccount. It comes from preferences or
     * from the account-manage result.
     */
    private String accountZjzh;
    /**
     * Captured on each login click. Retries, the success handler and saveAccount reuse these
     * values rather than reading the fields again.
     */
    private String account;
    private String password;

    /**
     * Keyed 0..n-1 in config order, so the loops over get(i) walk the entries in the order the
     * config lists them.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();

    /**
     * Assigns qlApp and iniFile, which initData, initView and initBase all read. When the
     * SmsSwitch flag is on and no phone number is saved, it opens AuthCodeActivity with request
     * code 1. A cancelled result from that activity closes the host activity in onActivityResult.
     */
    @Override
    public int getLayoutId() {
        qlApp = app;
        iniFile = qlApp.getMIniFile();
        // 开启短信验证且未保存手机号时跳转验证页
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(qlApp.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Uses the views that initData looks up, so initData must already have run. It restores the
     * broker, the config-driven choices, the last account, the image code and the auto-logout
     * minutes.
     */
    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);

        // 上次登录的账号
        String jccode = app.spUtils.getString("account_gp");
        // The saved account is kept raw in accountZjzh while the field shows only the masked form.
        // The cursor is then placed at the end of the masked text.
        if (!TextUtils.isEmpty(jccode)) {
            accountZjzh = jccode;
            etAccount.setText(StringUtils.maskSensitive(jccode));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }

        // 确定是否显示验证码
        if (authCodeFlag == 1) {
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode(); // 显示验证码
        } else {
            rlLoginAuthCode.setVisibility(View.GONE);
        }
        String progress_gp = qlApp.spUtils.getString("ProgressTimeGP_progress");
        // A saved minute value overrides the app default and is copied into ProgressTimeGP, so the
        // label and the app field agree.
        if (!TextUtils.isEmpty(progress_gp)) {
            tvMinute.setText(progress_gp + "分钟");
            qlApp.ProgressTimeGP = progress_gp;
        } else {
            tvMinute.setText(qlApp.ProgressTimeGP + "分钟");
        }

        // This local list shadows the field. Only the result of filterByKeyword, which receives
        // the saved address list and the saved selection, is stored into the field.
        List<String> addrList = qlApp.spUtils.getArray("addr_trade_gp");

        String selectAddr = qlApp.spUtils.getString("select_addr_trade_gp");
        this.addrList = filterByKeyword(addrList, selectAddr);
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before the other views are wired, because initView later decides from this flag
        // whether the image-code row is shown.
        authCodeFlag = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        tvQs = (TextView) rootView.findViewById(R.id.tv_qs);
        ivQsIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etAccount = (EditText) rootView.findViewById(R.id.et_user);
        etPassword = (EditText) rootView.findViewById(R.id.et_pwd);
        tvAccountType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginGpOn = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        tvMinute = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        spinnerYyb = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView tv_yyb = (TextView) rootView.findViewById(R.id.tv_yyb);
        rlYybCode = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        ivYyb = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);
        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode);
        rlLoginAuthCode = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        // COUNTGP is the highest index used among the saved GP_Account entries. saveAccount scans
        // up to it and saveAccountInfo increments it.
        qlApp.COUNTGP = qlApp.spUtils.getInt("GPACCOUNTVELUE");
        btCheck = (Button) rootView.findViewById(R.id.bt_check);
        etAccount.addTextChangedListener(textWatcher);
        bindClicks();
    }

    //点击跳转选择券商
    private View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Applies only when the ini value login/qsdm is 0. It restores the broker saved in preferences
     * through applyBrokers, or asks the user to pick one when no code is saved.
     */
    public void initBase() {
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (qlApp.spUtils.getInt("brokers_code") != 0) {
                qlApp.mBrokersInfo = new BrokersInfo();
                qlApp.mBrokersInfo.qsdm = qlApp.spUtils.getInt("brokers_code");
                qlApp.mBrokersInfo.qsName = qlApp.spUtils.getString("brokers_name");
                applyBrokers(qlApp.mBrokersInfo);
            } else {
                tvQs.setText("请选择券商");
            }
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row becomes clickable only when no broker is set or no trade login is
            // active.
            if (qlApp.mBrokersInfo == null || !qlApp.isTradeLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
            }
        }
    }

    protected void bindClicks() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginGpOn.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }


    /**
     * 展示修改口令弹出框
     */
    private void showModifyPwdDialog() {
        // Any choice in this dialog runs modfiyPwd with the inflated view, so the validation and
        // the request both read the same three password fields.
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog mMultifunctionDialog = new MultifunctionDialog(getActivity());
        mMultifunctionDialog.setMessageTitle("修改口令");
        mMultifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String title, int index) {

                modfiyPwd(view);
            }
        });
        mMultifunctionDialog.show();
    }

    /**
     * 校验输入并提交口令修改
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
        } else {
            // The new password is stored before the request so that a result of 25 in
            // dispatchMessage can write it into CommandPassWord.
            commandPwd = newPwd;
            modifyPassword(pwd, newPwd, 4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activityPeople = getActivity();
        // Both startActivityForResult calls use request code 1, so a cancel from either the
        // SMS-verification page or the account-manage page finishes the host activity.
        if (resultCode == activityPeople.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 0x241) {
            // A result of 0x241 carries the chosen account in the extra account_gp_zjzh. That
            // value becomes the new raw account, and the field shows it masked.
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int i1 = v.getId();
        // The login click checks, in order: network, non-empty account, non-empty password, then
        // the image code. The first failure stops it, before any connection is attempted.
        if (i1 == R.id.btn_login_trade) {
            String accountTxt = etAccount.getText().toString().trim();
            password = etPassword.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountTxt)) {
                showToast("输入账户不能为空！");
                return;
            }

            // The field may show only a masked form of accountZjzh, so replaceIfMasked receives
            // both the typed text and the stored raw account to produce the account that is sent.
            account = StringUtils.replaceIfMasked(accountTxt, accountZjzh);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            // checkInput shows its own dialog when it fails, so this branch just returns.
            if (!checkInput()) return;

            // 验证手机读取权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                // 提示用户授予权限
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // The identifiers are stored on the app so that sendLoginRequest can copy them
                // into the login bean.
                qlApp.IMEI = NetUtils.getIMEI(getActivity());
                qlApp.IMSI = NetUtils.getIMSI(getActivity());
                qlApp.ICCID = NetUtils.getICCID(getActivity());
                qlApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(addrList);
            }
        } else if (i1 == R.id.layout_logingp_on) {
            popupWindow = new LoginPopupWindow(getActivity(), 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);  //设置动画
            if (popupWindow.isShowing() == true) {

                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginGpOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                boolean showing = popupWindow.isShowing();
                // The chosen minute text updates the label, the saved preference and
                // ProgressTimeGP together, matching the way initView restores them.
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String text) {
                        tvMinute.setText(text + "分钟");
                        qlApp.spUtils.putString("ProgressTimeGP_progress", text);
                        qlApp.ProgressTimeGP = text;
                    }
                });

            }
        } else if (i1 == R.id.iv_yyb2) {
            // The image button forwards to the spinner, so both open the same branch drop-down.
            spinnerYyb.performClick();
        } else if (i1 == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // A result coming back from this page is handled in onActivityResult: 0x241 fills the
            // account and a cancel closes the activity.
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);

        } else if (i1 == R.id.iv_authCode) {
            refreshAuthCode();

        } else if (i1 == R.id.iv_accType) {
            // With zero or one configured entry there is nothing to choose, so no dialog opens.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);

        } else if (i1 == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);

        } else if (i1 == R.id.tv_clear) {
            etAccount.setText("");

        }
    }

    /**
     * Runs on the main thread because applyBrokers touches views. A null broker is ignored.
     * Otherwise the choice is applied and then persisted so initBase can restore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        applyBrokers(brokers);
        //选中的券商代码和名称记录
        qlApp.spUtils.putInt("brokers_code", brokers.qsdm);
        qlApp.spUtils.putString("brokers_name", brokers.qsName);
    }


    /**
     * 权限请求回调
     *
     * @param requestCode  请求ID
     * @param permissions  申请的权限列表
     * @param grantResults 回调的结果, PackageManager.PERMISSION_GRANTED: 允许, PackageManager.PERMISSION_DENIED: 禁止
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qlApp.IMEI = NetUtils.getIMEI(getActivity());
                    qlApp.IMSI = NetUtils.getIMSI(getActivity());
                    qlApp.ICCID = NetUtils.getICCID(getActivity());
                    qlApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addrList);
                } else {//拒绝授权,功能模块使用自定义数据填充
                    qlApp.IMEI = "NoPermissionGetIMEI";
                    qlApp.IMSI = "NoPermissionGetIMSI";
                    qlApp.ICCID = "";
                    qlApp.LINENUMBER = "";
                    connectTrade(addrList);
                }
                break;
        }
    }

    private void connectTrade(List<String> addrList) {
        // Cleared here because a connection attempt, including one started from the server-choice
        // dialog, ends that dialog's session.
        addrDialogOpen = false;
        showProgress("登录中，请稍侯...");
        // initGpTradeNet builds mTradegpNet from the given address list. A null result means there
        // was no usable address, so the progress dialog is closed and the attempt stops.
        qlApp.initGpTradeNet(addrList);
        if (qlApp.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // The handler must be set before any connect call so that replies arrive in
        // dispatchMessage.
        qlApp.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + qlApp.mTradegpNet.isConnected());
        if (!qlApp.mTradegpNet.isConnected()) {
            qlApp.mTradegpNet.release();
        } else {
            qlApp.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // A 100 with arg2 146 and arg1 0 starts the actual login. Password and code are
                // read again from the fields at this moment.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    password = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    startLogin(account, password, accountType);
                } else {
                    int result = msg.arg1;
                    // arg1 1 is the successful-login branch. It copies the chosen modes and
                    // secrets into the account's BasicInfo, which later requests such as
                    // modifyPassword and sendRiskConfirm read back.
                    if (result == 1) {
                        dismissProgress();
                        // 登录成功，记录登录信息
                        AccountInfo.BasicInfo basicInfo = qlApp.gpAccountInfo.mBasicInfo;
                        basicInfo.safeType = authType;
                        basicInfo.accountType = accountType;
                        basicInfo.PassWord = password;
                        basicInfo.CommandPassWord = commandPwd;
                        // With gpSdxEnable, a non-empty AccountHint is shown first and its button
                        // leads to showRiskInfo. Without the hint, showRiskInfo runs directly.
                        // Otherwise goToLogin runs immediately.
                        if (app.gpSdxEnable) {
                            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                Bundle args = new Bundle();
                                args.putString("dialog_content", accountHint);
                                args.putString("dialog_button", getString(R.string.ql_ok));
                                final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                        dialog.dismiss();
                                        showRiskInfo();
                                    }
                                });
                                dialog.show(getFragmentManager(), "accounthint");
                            } else {
                                showRiskInfo();
                            }
                        } else {
                            goToLogin();
                        }
                    } else if (result == 25) {
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        qlApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        qlApp.isGpLogin = true;
                        finishLogin();
                        //保存当前登录的时间
                        saveLoginTime();
                        //保存营业部记录
                        saveBusinessCode();
                        getActivity().finish();
                    } else if (18 == msg.arg2 && 0 == result) {
                        Object obj = msg.obj;
                        if (obj instanceof MDBFNew) {
                            // 显示动态测评
                            String strCmp = app.gpAccountInfo.mBasicInfo.Compwdforcmodiflag;
                            showEvaluationDialog(strCmp);
                        }
                    }
                }
                break;
            case 107:
                // Any 107 clears isGpLogin. arg1 1 opens the error dialog that offers a server
                // choice. A String payload is shown as a toast instead.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String errInfo = (String) msg.obj;

                    String gdError = "您的账户已做过机器绑定";
                    // Only when login/qsdm is 34 and the error mentions machine binding: authType
                    // becomes 1 and the login is sent again at once. The progress dialog stays up
                    // for the retry.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (errInfo.contains(gdError)) {
                            L.e(gdError);
                            authType = 1;
                            startLogin(account, password, accountType);
                            return;
                        }
                    }

                    dismissProgress();
                    // A connection-failure text opens the server-choice error dialog and returns
                    // before the code refresh. Other texts are shown only when no tip dialog is
                    // already visible.
                    if (errInfo.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (tipDialog == null || !tipDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // Picks the message by checking whether the device still has a network connection.
                // Only the connected case offers a server choice.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the last account, the account list, the login time and the branch. The LoginEvent is
     * posted sticky, so a subscriber that registers later still receives it. Then the host
     * activity is finished.
     */
    private void finishLogin()   //界面返回
    {
        qlApp.spUtils.putString("account_gp", account);
        saveAccount();
        saveLoginTime();
        saveBusinessCode();
        EventBus.getDefault().postSticky(new LoginEvent(2, 3));
        getActivity().finish();
    }

    /**
     * 显示风险等级对照表
     */
    private void showRiskTable() {
        Bundle args = new Bundle();
        args.putString("dialog_title", "风险等级对照表");
        args.putString("data_url", getString(R.string.feng_xian_url));
        // The button spec is a list of value,label pairs separated by '|'. The value reaches
        // onButtonClick as item.value.
        args.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    showRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 风险测评信息提示
     */
    private void showRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    refreshAuthCode();
                    dialog.dismiss();
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // For value 0, a confirmation is sent only when MutualBJ is "1", and the login
                    // is not completed from this button.
                    if ("0".equals(item.value)) {
                        if ("1".equals(mutualBj)) {
                            sendRiskConfirm(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        if ("1".equals(mutualBj)) {
                            sendRiskConfirm(item.value);
                            goToLogin();
                        } else {
                            goToLogin();
                        }
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String qqbIniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqbIniUrl)) {
                            if (qqbIniUrl.toLowerCase().startsWith("http") || qqbIniUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(qqbIniUrl));
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("99".equals(item.value)) {
                        showRiskTable();
                    } else if ("8".equals(item.value)) {
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (qlApp != null) {
                            if (qlApp.mTradegpNet != null) {
                                qlApp.mTradegpNet.queryTrade(tradeBaseBean);
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            goToLogin();
        }
    }

    //判断各种输入条件的合法性
    private boolean checkInput() {
        if (authType != 0) {
            return true; // 非验证码方式无需校验验证码
        }
        String authCode = etAuthCode.getText().toString().trim();
        if (authCodeFlag != 1) return true;

        if (authCode.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        if (!authCodeText.equals(authCode)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Generates a new 4-character code and shows it as the image. In debug builds with authType 0
     * the field is pre-filled with the code. Otherwise the field is cleared.
     */
    private void refreshAuthCode() {
        authCodeText = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen.createAuthCode(authCodeText));
        Bitmap bitmap = authCodeGen.createAuthCode(authCodeText).getBitmap();
        bitmap.recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                etAuthCode.setText(authCodeText);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * Returns the saved Busines_Code preference, which setupYybSpinner uses as the initial spinner
     * selection.
     */
    private int getBusinessCode() {
        int iRet = 0;
        if (!TextUtils.isEmpty(qlApp.spUtils.getInt("Busines_Code") + "")) {
            iRet = qlApp.spUtils.getInt("Busines_Code");
        }
        return iRet;
    }

    /**
     * When loginType is "1", the user must change the command password first, and the screen
     * closes only after the result 25 in dispatchMessage. Otherwise the login is finished here.
     */
    private void goToLogin() {
        if ("1".equals(qlApp.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            qlApp.isGpLogin = true;
            finishLogin();
        }
    }

    /**
     * Reads the account types, the verification modes and the file version from the trade config,
     * then rebuilds both choice arrays, the verification views and the branch spinner.
     * applyBrokers calls it again after switching configs.
     */
    private void loadTradeConfig() {
        // 加载交易配置信息
        if (tradeCfg == null) tradeCfg = qlApp.getTradeCfg();
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        qlApp.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // Entries are separated by '|'. An empty setting still yields one empty entry, because
        // "".split returns an array holding "". That single entry hides the chooser icon and
        // leaves one KeyValue with an empty label.
        String[] accountTypeArray = accountTypeStr.split("\\|");
        String[] safeTypeArray = safeTypeStr.split("\\|");

        if (accountTypeArray.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        // 账户类型
        accountTypes.clear();
        if (accountTypeArray.length > 0) {
            for (int i = 0; i < accountTypeArray.length; i++) {
                KeyValue keyValue = new KeyValue();
                // For account types, comma field 1 is the label and field 2 the code.
                keyValue.label = STD.getValue(accountTypeArray[i], 1, ',');
                keyValue.code = STD.getValueInt(accountTypeArray[i], 2, ',');
                STD.getValueInt(accountTypeArray[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // A saved type of -1 means nothing has been chosen yet, so the first configured code is
        // used. Code 7 switches the label text to the customer-number variant.
        int gp_accountType = qlApp.spUtils.getInt("account_type_gp", -1);
        if (gp_accountType == -1) {
            gp_accountType = accountTypes.get(0).code;
        }
        if (gp_accountType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = gp_accountType;

        // 验证方式
        authTypes.clear();
        if (accountTypeArray.length > 0) {
            for (int i = 0; i < safeTypeArray.length; i++) {
                KeyValue keyValue = new KeyValue();
                // For verification modes, the code comes from comma field 3 rather than field 2 as
                // it does for account types.
                keyValue.label = STD.getValue(safeTypeArray[i], 1, ',');
                keyValue.code = STD.getValueInt(safeTypeArray[i], 3, ',');
                STD.getValueInt(safeTypeArray[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        setupAuthCodeViews();

        // 营业部
        setupYybSpinner();
    }

    /**
     * One selectable entry parsed from the config: the text shown in dialogs and the code sent or
     * compared.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * 输入框输入内容监听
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
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 保存记录
     */
    private void saveAccount() {
        for (int index = 0; index < qlApp.COUNTGP + 1; index++) {

            if (AccountTool.getUser(gson, spUtils, "GP_Account" + index) == null) {
            } else {// 已存在同名账号则清除
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + index).accName, this.account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + index);
                    break;
                }
            }
        }
        saveAccountInfo();

        qlApp.spUtils.putInt("GPACCOUNTVELUE", qlApp.COUNTGP);
    }

    /**
     * 根据安全方式设置验证码输入框和选择按钮
     * 未保存过安全方式时取第一个
     */
    private void setupAuthCodeViews() {
        if (authTypes.size() > 0) {
            int gp_authcode = qlApp.spUtils.getInt("auth_code_gp", -1);

            if (gp_authcode == -1) gp_authcode = authTypes.get(0).code;
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == gp_authcode) {
                        btCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (gp_authcode == 0) { // 验证码验证
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {//口令验证
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            } else {
                // With a single mode there is nothing to choose, so in image-code mode the chooser
                // button is hidden. In password mode it stays visible, showing the mode's label.
                if (authTypes.get(0).code == 0) { // 验证码验证
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {// 口令验证
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(authTypes.get(0).label);
                }
            }
            authType = gp_authcode;
        }
    }

    /**
     * Persists yybIndex, the selected spinner position, only when branch selection is enabled.
     */
    private void saveBusinessCode() {
        if (needYyb == 1) {
            //保存营业部代码记录
            qlApp.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    private void saveAccountInfo() {
        // The counter is incremented before saving, so with COUNTGP at 3 the new record is written
        // as GP_Account4.
        qlApp.COUNTGP += 1;
        Account account = new Account();

        String zh = this.account;
        String pwd = this.password;

        account.accName = zh;
        account.accPwd = pwd;

        // Each holder account of the logged-in user is stored as a Shares entry on the saved
        // record.
        for (AccountInfo.StockHolderInfo stockHolderInfo : qlApp.gpAccountInfo.gdzhList) {
            String gdzhString = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzhString;
            account.lst.add(shares);
        }

        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + qlApp.COUNTGP);
    }

    /**
     * Stores the current local time, formatted as yyyy-MM-dd HH:mm:ss, under login_time_gp.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String loginTime = sdf.format(date);
        L.e("当前时间：" + loginTime);
        qlApp.spUtils.putString("login_time_gp", "" + loginTime);
    }

    /**
     * 如配置文件要求需要设置营业部,就显示营业部下拉选项
     */
    private void setupYybSpinner() {
        if (tradeCfg == null) tradeCfg = qlApp.getTradeCfg();
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            needYyb = 1;
        } else {
            needYyb = -1;
        }
        //设置营业部下拉框
        if (needYyb == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            zhongtaiIni = qlApp.getTradZtMIniFile();
            int iDep = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            // The array is sized to DepAccount. Entries with an empty value stay null, which
            // getView shows as an empty row.
            yybItems = new String[iDep];
            for (int i = 0; i < iDep; i++) {
                String key = "dep" + (i + 1);
                String sDep = zhongtaiIni.ReadString("trade_zhongtai", key, "");
                if (sDep.length() > 0) {
                    String sName = STD.getValue(sDep, 1, ',');
                    int iCode = STD.getValueInt(sDep, 3, ',');
                    yybItems[i] = sName + "," + iCode;
                }
            }
            yybAdapter = new myAdapter();
            spinnerYyb.setAdapter(yybAdapter);
            // Restores the previously saved position. The adapter records the code of the selected
            // row when that row is drawn.
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            rlYybCode.setVisibility(View.GONE);
        }
    }

    /**
     * Counts every position where the needle starts, searching again from one past each hit. For
     * example, haystack "a|b|c" with needle "|" finds indexes 1 and 3 and returns 2. The -2 start
     * value only marks the first pass, so the first search begins at 0.
     */
    private int countOccurrences(String haystack, String needle) {
        int lastIndex = -2;
        int count = 0;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex++;
            lastIndex = haystack.indexOf(needle, lastIndex);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing while the server-choice dialog is open. Otherwise it replaces any visible tip
     * dialog with a new one, so only one tip is shown. Its OK button opens the server choice.
     */
    private void showErrorDialog(String msg) {
        if (addrDialogOpen) return;
        try {
            // 确保只有一个提示框
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(context, "提示", msg, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showTradeServerChoice();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->" + "DialogShow:" + e.toString());
        }
    }

    /**
     * Lists the saved addr_trade_gp entries and pre-selects the one equal to the current
     * gpAddress. Picking an entry reconnects using that single address. With no saved addresses
     * nothing opens.
     */
    private void showTradeServerChoice() {
        final List<String> addresses = qlApp.spUtils.getArray("addr_trade_gp");
        String gpAddress = qlApp.mConnectAddress.gpAddress;

        if (addresses == null || addresses.size() < 1) return;
        List<String> strs = new ArrayList<>();
        int defaultSelect = 0;
        int i = 0;
        for (String addr : addresses) {
            // The displayed text is '|'-field 2 of each address entry. The full entry is what gets
            // compared and reconnected to.
            String addrStr = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, gpAddress)) {
                defaultSelect = i;
                addrStr += " (当前连接服务器)";
            }
            strs.add(addrStr);
            i++;
        }

        // Set before showing the dialog so connection errors raised meanwhile do not open another
        // tip dialog.
        addrDialogOpen = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(strs, defaultSelect, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int index) {
                List<String> addressList = new ArrayList<>();
                addressList.add(addresses.get(index));
                L.i("address==选择==>" + addressList.get(0));
                connectTrade(addressList);
                addrDialogOpen = false;
            }
        });
        dialog.show();
    }

    /**
     * 营业部下拉适配器
     */
    private class myAdapter extends BaseAdapter {

        /**
         * Adapter over the static yybItems. Each row shows the name part, and drawing the selected
         * row records its text, index and code.
         */
        @Override
        public int getCount() {
            return yybItems == null ? 0 : yybItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself. The data lives in yybItems and is read by index in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView
                        .findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String[] yybItem = (yybItems[position] == null ? "" : yybItems[position]).split(",");
            // The selection side effect happens inside getView, so yybIndex and qlApp.yybCode
            // update only when the selected row is drawn. Null slots never update them.
            if (position == spinnerYyb.getSelectedItemPosition() && yybItems[position] != null) {
                yybText = yybItems[position];
                yybIndex = position;
                // Entries are built as "name,code", so index 1 is the code that sendLoginRequest
                // sends as code_yyb.
                qlApp.yybCode = yybItem[1];
            }

            holder.text.setText(yybItem[0] + "");

            return convertView;
        }

        public final class ViewHolder {
            public TextView text;
        }
    }

    /**
     * 选择账户类型的对话框
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> types) {
        // pos ends on the last entry whose code equals the current accountType, and stays 0 if
        // none matches. That entry is pre-checked in the dialog.
        int pos = 0;
        int authType = this.accountType;
        String[] strArray = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).code == authType) {
                pos = i;
            }
            strArray[i] = types.get(i).label;
        }

        MultifunctionDialog mMultifunctionDialog = new MultifunctionDialog(getActivity());

        mMultifunctionDialog.showChoiceWithSelection(strArray, pos, new MultifunctionDialog
                .IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                // The choice is saved as account_type_gp, so loadTradeConfig restores it next
                // time. The label rule matches loadTradeConfig: code 7 shows the customer-number
                // text.
                qlApp.spUtils.putInt("account_type_gp", types.get(index).code);
                accountType = types.get(index).code;

                if (types.get(index).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }

            }
        });
        mMultifunctionDialog.show();
    }

    /**
     * 选择安全方式的对话框
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> types) {
        // Pre-selects the entry matching the current authType. The choice is saved as auth_code_gp
        // and applied to the views as setupAuthCodeViews would.
        int pos = 0;
        int authType = this.authType;

        String[] strArray = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).code == authType) {
                pos = i;
            }
            strArray[i] = types.get(i).label;
        }

        MultifunctionDialog mMultifunctionDialog = new MultifunctionDialog(getActivity());

        mMultifunctionDialog.showChoiceWithSelection(strArray, pos, new MultifunctionDialog
                .IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {

                qlApp.spUtils.putInt("auth_code_gp", types.get(index).code);
                GuoJinQLLoginGpFragment.this.authType = types.get(index).code;

                // Switching to code 0 also generates a new image code. Any other code clears the
                // field and masks it as a numeric password.
                if (types.get(index).code == 0) {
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
                btCheck.setText(item);
            }
        });
        mMultifunctionDialog.show();
    }

    /**
     * 获取IP后发送登录请求
     */
    public void startLogin(final String account, final String pwd, final int accountType) {
        // Both callbacks send the same request. When the IP lookup fails, the device's local IP
        // address is used instead.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendLoginRequest(account, pwd, accountType, ip);
            }

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, pwd, accountType, ip);
            }
        });
    }

    /**
     * Fills the login bean from the arguments, the app's identifiers and the branch code, then
     * sends it through mTradegpNet with mainHandler set so the reply reaches dispatchMessage.
     */
    private void sendLoginRequest(String account, String pwd, int accountType, String ip) {
        final TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType; // 账户类型
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account; // 帐号
        tradeLoginBean.tradePwd = pwd; // 交易密码
        tradeLoginBean.phone = qlApp.spUtils.getString("phone");//手机号
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        tradeLoginBean.imei = qlApp.IMEI;
        tradeLoginBean.imsi = qlApp.IMSI;
        tradeLoginBean.iccid = qlApp.ICCID;
        tradeLoginBean.lineNumber = qlApp.LINENUMBER;
        tradeLoginBean.version = qlApp.ql_version;
        tradeLoginBean.code_yyb = qlApp.yybCode;
        // phoneOs is the device model and Android release joined with a comma.
        String phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        tradeLoginBean.phoneOs = phoneOs;

        //验证方式
        int safeType = this.authType;

        // Only mode 4 sends the typed code as safePwd. Every other mode sends an empty safePwd.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            String tradePwd = etAuthCode.getText().toString().trim();
            tradeLoginBean.safePwd = tradePwd;
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }

        tradeLoginBean.fileVersion = qlApp.fileVersion;

        if (qlApp != null) {
            if (qlApp.mTradegpNet != null) {
                qlApp.mTradegpNet.setHandler(mainHandler);
                qlApp.mTradegpNet.login(tradeLoginBean);
            }
        }
        // The request bean is stored as JSON under gplogin_info whether or not it was sent.
        qlApp.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));
    }

    //应用选择上的券商信息
    private void applyBrokers(BrokersInfo mBrokersInfo) {
        // Shows the broker's name and icon. The icon is looked up as mipmap appicon_<qsdm>, and
        // login_icon is used when that resource does not exist.
        tvQs.setText(mBrokersInfo.qsName);
        qlApp.mBrokersInfo = mBrokersInfo;

        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (0 == imgId) {
            imgId = R.mipmap.login_icon;
        }
        ivQsIcon.setImageResource(imgId);
        // A HashSet merges the addresses from preferences and from the bundled config without
        // duplicates. The order is not preserved when it is copied into the list.
        HashSet<String> addresses = new HashSet<>();

        String serverAddrList = qlApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // addr1..addrN are read, where N is the number of '|' characters. Reading stops at the
            // first empty value.
            int count = countOccurrences(serverAddrList, "|");
            for (int index = 1; index <= count; index++) {
                String serveraddr = STD.getPara(serverAddrList, "addr" + index, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) {
                    break;
                }
                // Keeps entries that contain the broker name but not the options marker, and
                // stores only the text before the first '|'.
                if (serveraddr.contains(mBrokersInfo.qsName) && !serveraddr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + serveraddr);
                    addresses.add(serveraddr.split("\\|")[0]);
                }
            }
        }
        MIniFile brokersFile = new MIniFile();
        // The bundled brokers.cfg asset adds its add list of addresses, filtered the same way.
        brokersFile.setData(brokersFile.getFromAssets(context, "brokers.cfg"));
        String addrList = brokersFile.ReadString("addr_list", "add", "");

        L.i(TAG, "addrList=" + addrList);

        int count = countOccurrences(addrList, "|");
        for (int index = 1; index <= count; index++) {
            String localaddr = STD.getPara(addrList, "addr" + index, '=', ',');
            if (TextUtils.isEmpty(localaddr)) {
                break;
            }
            if (localaddr.contains(mBrokersInfo.qsName) && !localaddr.contains("期权")) {
                L.i(TAG, "localaddr:" + localaddr);
                addresses.add(localaddr.split("\\|")[0]);
            }
        }
        List<String> serverAddr = new ArrayList<>();
        serverAddr.addAll(addresses);
        for (String addr : serverAddr) {
            L.i(TAG, "Final addr--->" + addr);
        }
        qlApp.spUtils.putArray(serverAddr, "addr_trade_gp");
        // The merged list is saved first and then re-read, so the field is filtered exactly as
        // initView filters it.
        this.addrList = filterByKeyword(qlApp.spUtils.getArray("addr_trade_gp"), qlApp.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // Resetting the configuration makes getTradeCfg return the new broker's config.
        // loadTradeConfig then rebuilds every choice from it.
        qlApp.resetConfigurationFile();
        tradeCfg = qlApp.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * 请求服务器，发原密码和新密码，修改新密码。
     */
    private void modifyPassword(String oldPwd, String newPwd, int pwdType) {
        // Sends the account and its login trade password together with the old and new passwords.
        // A reply of 100 with arg1 25 completes the flow in dispatchMessage.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldPwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;

        if (qlApp != null) {
            if (qlApp.mTradegpNet != null) {
                qlApp.mTradegpNet.setHandler(mainHandler);
                qlApp.mTradegpNet.changePassword(modfiyPwdBean);
            }
        }
    }

    /**
     * 向服务器发送风险测评信息确认
     *
     * @param mutualValue 选中的按钮值
     */
    private void sendRiskConfirm(String mutualValue) {
        // Sends the chosen risk-notice button value with the account and trade password. The reply
        // goes to dispatchMessage.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(sdxInfo);
            }
        }
    }

    /**
     * 动态测评
     */
    private void showEvaluationDialog(String strCmp) {
        // Shows strCmp with confirm (0) and cancel (1) buttons. Confirm sends queryTradeBase and
        // continues to goToLogin. Cancel only closes the dialog.
        Bundle args = new Bundle();
        args.putString("dialog_title", "动态测评");
        args.putString("dialog_content", strCmp);
        args.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    if ("0".equals(item.value)) {
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null) {
                            if (app.mTradegpNet != null) {
                                app.mTradegpNet.queryTradeBase(tradeBaseBean);
                            }
                        }
                        goToLogin();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }
}
