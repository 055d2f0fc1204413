/*
 * Drives the options trade login screen. It restores the last broker and account, builds the trade
 * server address list for the chosen broker from saved and bundled config, reads account types and
 * security methods from the trade config, and validates input before connecting. Login runs as a
 * chain: connectTradeServer sets up app.mTradeqqNet with mainHandler, a connection reply in
 * dispatchMessage leads to queryIpAndLogin and sendTradeLogin, and the login reply passes through
 * confirmation and risk dialogs and an optional command password change before doLogin. State is
 * shared through fields such as account, password, safeType and accountType, and through the app
 * object and its spUtils preferences, which other screens read. A finished login saves the account
 * record and login time, posts a LoginEvent and closes the activity.
 */
package com.brisavex.ui.wukuang.login;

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
import android.view.LayoutInflater;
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
import com.brisavex.policy.activity.QLSelectBrokersActivity;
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
import com.sellalia.common.view.MultipleContentDialogFragment;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.options.R;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WuKuangQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = WuKuangQLLoginQQFragment.class.getSimpleName();
    /**
     * Shared by saveUserAccount and saveAccountRecord to turn Account records into stored text and
     * back.
     */
    public Gson gson = new Gson();//Gson解析
    /**
     * Holds the numbered account records; it is assigned in initData, so it is null before that
     * runs.
     */
    public SPUtils sp;//存储类
    private EditText etUser, etPwd;//账户、密码控件
    private TextView tvQS, tvType, tvLoginNum, tvClear;
    private Button btnLogin, btnCheck;
    private LoginPopupWindow loginPopup;
    private EditText etAuthCode;//验证码
    private ImageView ivQS, ivUser, ivAuthCode;//券商logo、账号管理图片、验证码
    private RelativeLayout rlAuthCode;//验证码布局
    private LinearLayout layoutLoginQqOn;//登录时长布局
    /**
     * Candidate trade server addresses passed to connectTradeServer; they are filtered again from
     * addr_trade_qq in initView and whenever onEvent applies a broker.
     */
    private List<String> tradeAddrs;//交易地址组

    private String password;//密码
    /**
     * Command password for this login; modfiyPwd replaces it with the new value so that the arg1
     * 25 reply can store it in the account info.
     */
    private String commandPwd;//口令密码
    /**
     * Raw account behind the masked text shown in etUser; it is set from saved preferences or from
     * the account page result.
     */
    private String zjzhAccount;//资金账号
    /**
     * Account actually used for the login request and for saving records, resolved when the login
     * button is pressed.
     */
    private String account;//资金账号

    private DialogUtils errorDialog;
    /**
     * While true, showErrorDialog shows nothing, so a failure cannot stack an error dialog over
     * the open server list.
     */
    private boolean isAddressDialog;//是否显示了选择IP的对话框

    /**
     * 验证码开关
     */
    private int authCodeMode = -1;
    /**
     * authCodeMode, declared above, stays -1 until initData reads it, and only 1 turns on the
     * local picture code; authCodeGen draws the code and its image, and authCode holds the text
     * that checkAuthCode expects.
     */
    private AuthCode authCodeGen = new AuthCode();
    private String authCode;
    /**
     * Security method code taken from the trade config: 0 means the local picture code is checked,
     * 4 sends the field's text as safePwd, and 1 is forced for the machine-binding retry in
     * dispatchMessage.
     */
    private int safeType;

    /**
     * Account type code sent as the login type; 7 is labelled as customer number, and any other
     * code as fund account.
     */
    private int accountType;

    //账号类型
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    /**
     * Cached trade config; applyBroker refetches it after reloading config, and loadTradeConfig
     * fills it when it is still null.
     */
    private MIniFile tradeCfg = null;//通讯地址配置文件缓存对象

    /**
     * Keeps the clear button visible only while the account field holds text.
     */
    TextWatcher clearWatcher = new TextWatcher() {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 在券商回调中修改券商,事件传递
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBroker = event.getBrokers();
        if (mBroker == null) return;
        // applyBroker must run first, because it rewrites addr_trade_qq, which the next line
        // filters into tradeAddrs.
        applyBroker(mBroker);
        tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        //缓存最后一个选择的券商信息
        app.spUtils.putInt("brokers_code", mBroker.qsdm);
        app.spUtils.putString("brokers_name", mBroker.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 122 resumes a login that onClick paused for READ_PHONE_STATE; both outcomes
        // go on to connect, and only the device identifiers differ.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTradeServer(tradeAddrs);
                } else {

                    // When permission is denied, IMEI and IMSI get placeholder text, ICCID and
                    // line number stay empty, and sendTradeLogin sends these values as they are.
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";

                    connectTradeServer(tradeAddrs);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择券商
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the broker list; a chosen broker is applied here when a BrokersEvent reaches
            // onEvent.
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    public void initBase() {
        // Brokers are restored only when the login/qsdm entry reads 0; a missing entry reads as -1
        // and also returns, so this method then attaches no listeners.
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) != 0) {
            return;
        }

        // A zero code means no broker was saved yet, so the row asks the user to pick one.
        int qsdm = app.spUtils.getInt("brokers_code");//券商代码
        if (qsdm != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tvQS.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        // When a broker is already set and app.isGpLogin is on, the broker row gets no listener,
        // so the broker cannot be changed from this screen.
        if (app.mBrokersInfo != null && app.isGpLogin) {
            return;
        }
        rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
    }

    /**
     * 绑定点击事件
     */
    protected void bindClickListeners() {
        // Called from initData once every view has been found; iv_accType may also receive this
        // same listener from initBase.
        btnLogin.setOnClickListener(this);// 登录按钮
        layoutLoginQqOn.setOnClickListener(this);// 登陆时间
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the verification page started in getLayoutId; backing out of it
        // cancels the login, posts LoginEvent(0, 0) and closes the screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {//点击返回按钮之后
            EventBus.getDefault().post(new LoginEvent(0, 0));
            getActivity().finish();
        } else if (resultCode == 0x241) {//选择登录账户返回
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));//显示账号
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in this order: network, non-empty account, non-empty password, then the
        // picture code; the first one that fails stops the login with a message.
        if (id == R.id.btn_login_trade) { //登录交易
            String userStr = etUser.getText().toString().trim();
            password = etPwd.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            } else if (TextUtils.isEmpty(userStr)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The login account comes from replaceIfMasked with the field text and the raw
            // zjzhAccount, because the field may show a masked copy of the saved account.
            account = StringUtils.replaceIfMasked(userStr, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode()) {
                return;
            } else {
                int getPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                // Without READ_PHONE_STATE only the tip is shown and no connection starts here;
                // connecting resumes in onRequestPermissionsResult when a result for code 122
                // arrives.
                if (getPermission != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());//get手机唯一标识
                    app.IMSI = NetUtils.getIMSI(getActivity());//get手机唯一标识
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTradeServer(tradeAddrs);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {//登录期权
            // A new popup is built on every tap; the minute count picked there is shown, saved
            // under ProgressTimeQQ_progress and set on app.ProgressTimeQQ, which initView reads
            // back.
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(layoutLoginQqOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String str) {
                        tvLoginNum.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", str);
                        app.ProgressTimeQQ = str;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            // The account page is opened for a result, and a chosen account comes back through
            // onActivityResult.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one type or none there is nothing to choose, so the tap is ignored; the
            // security method button below follows the same rule.
            if (accountTypes.size() <= 1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1)
                return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            etUser.setText("");
        }
    }

    /**
     * 修改密码(口令)
     */
    public void modfiyPwd(View contentView) {
        // Reads the three fields from the inflated change dialog; an empty field or a confirmation
        // that does not match stops with a toast before anything is sent.
        EditText etPwd = (EditText) contentView.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) contentView.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) contentView.findViewById(R.id.et_confirmPwd);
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
        // Stored before sending, so that the success reply (arg1 25 in dispatchMessage) writes
        // this new value into the account info.
        commandPwd = newPwd;
        //发送修改密码
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * 校验验证码
     */
    private boolean checkAuthCode() {
        // Only the local picture code, which needs safeType 0 and authCodeMode 1, is checked here;
        // every other method passes and is left to the server.
        if (safeType != 0) {
            return true;
        }
        String inputId = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (inputId.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        // The comparison is exact, and a wrong entry also draws a new code, so each code gets only
        // one try.
        if (!authCode.equals(inputId)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 每次产生4位数字的验证码
     */
    private void refreshAuthCode() {
        // Draws a 4-character code and shows it as the image's background.
        authCode = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds fill the code in for the picture mode, while release builds clear the field
        // so the user has to type it.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                etAuthCode.setText(authCode);
        } else {
            etAuthCode.setText("");
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Replies from app.mTradeqqNet arrive here through mainHandler; msg.what picks the kind of
        // reply and arg1 and arg2 pick the step.
        switch (msg.what) {
            case 100://登录交易结果
                // arg1 0 follows a connection: password and command password are read again from
                // the fields, and the login request goes out after the public IP lookup.
                if (msg.arg1 == 0) {
                    password = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    queryIpAndLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {//交易登录成功
                    dismissProgress();
                    // After a successful login, a Confirmation text that contains 0x3024 sends an
                    // account request instead of finishing; otherwise doLogin carries on.
                    if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation) && app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")){
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendAccountRequest(account, password);
                        }
                    }else {
                        doLogin();
                    }
                } else if (msg.arg1 == 25) {//修改认证口令成功
                    // A changed command password is written into the account info, and the login
                    // then finishes the same way as doLogin's direct path.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    saveLoginAccount();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 2) {
                    if (msg.obj instanceof MDBFNew) {//提示请签订新的期权风险揭示书
                        showConfirmDialog((MDBFNew) msg.obj);
                    }
                }
                break;
            case 106://登录交易失败
                dismissProgress();
                // arg1 1 means the connection failed and offers the server list; other failures
                // only toast the text when one came with the message.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                // Every failed attempt draws a new picture code.
                refreshAuthCode();
                break;
            case 204://登录连接超时
                dismissProgress();
                // A timeout with a working network offers another server; without a network only a
                // toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102://错误信息
                if(msg.obj instanceof String){
                    String errorInfo = (String)msg.obj;
                    // For broker code 34, a machine-binding message retries the login with
                    // safeType 1 while the progress stays on screen.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (errorInfo.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            queryIpAndLogin(account, password, accountType);
                            return;
                        }
                    }

                    dismissProgress();
                    // A connection failure offers the server list and returns, so no new picture
                    // code is drawn and the arg1 36 check is skipped.
                    if (errorInfo.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        // Plain error text is shown unless the server error dialog is already
                        // visible.
                        if (errorDialog == null || !errorDialog.isShowing())
                            showMessageDialog((String) msg.obj);
                    }
                }

                refreshAuthCode();

                // arg1 36 still completes the login once the error text has been shown.
                if (msg.arg1 == 36) {
                    doLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 向服务器发送修改密码
     *
     * @param pwd:    原密码
     * @param newPwd: 新密码
     * @param pwdType 修改类型
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Uses the logged-in fund account and the password that doLogin just stored, so it only
        // applies after a successful login.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * 向服务器发送确认书确认
     */
    private void sendMutualConfirm(String mutualValue) {
        // Sends the user's acceptance, value "1" from showConfirmDialog, for the logged-in
        // account; any reply is routed to mainHandler.
        SdxInfo bean = new SdxInfo();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.mutualValue = mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(bean);
        }
    }

    /**
     * 显示确认提示框
     */
    private void showConfirmDialog(MDBFNew data) {
        // Each record's text field is appended followed by a newline; for two records "A" and "B"
        // the dialog body becomes "A\nB\n".
        int uSize = data.getRecordCount();
        StringBuilder stringBuilder = new StringBuilder();
        for (int j = 0; j < uSize; j++) {
            data.seek(j);
            String content = data.getString(559);
            int yxq = data.getInt(1820);
            stringBuilder.append(content);
            stringBuilder.append("\n");
        }
        // No text means there is nothing to confirm, so the flow goes straight on to the risk
        // notice.
        if (TextUtils.isEmpty(stringBuilder.toString())) {
            showRiskDialogThenLogin();
        } else {
            MultipleContentDialogFragment dialogFragment = MultipleContentDialogFragment
                    .newInstance("确认书", stringBuilder.toString(), new IClickCallBack() {
                        @Override
                        public void onClickOk() {
                            // Accepting sends the confirmation and moves on to the risk notice;
                            // cancelling only shows a toast and leaves the login unfinished.
                            sendMutualConfirm("1");
                            showRiskDialogThenLogin();
                        }

                        @Override
                        public void onClickCancel() {
                            Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                        }
                    });
            dialogFragment.show(getFragmentManager(), "");
        }
    }

    private void showRiskDialogThenLogin() {
        // The risk text comes from the login reply, and MutualInfo supplies the dialog's buttons.
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        String riskInfo = basicInfo.RiskInfo;
        String btnShow = basicInfo.MutualInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle riskBundle = new Bundle();
            riskBundle.putString("dialog_content", riskInfo);
            riskBundle.putString("dialog_button", btnShow);
            SDXFragmentDialog dialogFragment = SDXFragmentDialog.newInstance(riskBundle);
            dialogFragment.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialogFragment.dismiss();
                    // Only a button whose value is "2" continues the login; any other button just
                    // closes the dialog.
                    if ("2".equals(item.value)) {
                        doLogin();
                    }
                }
            });
            dialogFragment.show(getFragmentManager(), "");
        } else {
            doLogin();
        }

    }

    /**
     * 保存登陆账号
     */
    private void saveLoginAccount() {
        // The raw account becomes the one initView restores, and LoginEvent(1, 3) is posted only
        // after the record has been saved.
        app.spUtils.putString("account_qq", account);
        saveAccountRecord();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    private void saveLoginTime() {
        // Uses local time in the device's default time zone, written as year-month-day
        // hours:minutes:seconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time = df.format(new Date());// new Date()为获取当前系统时间
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    /**
     * 进入期权明细页
     */
    private void doLogin() {
        // These values are written first, so later screens and sendModifyPwd see the credentials
        // used for this login.
        app.qqAccountInfo.mBasicInfo.safeType = safeType;
        app.qqAccountInfo.mBasicInfo.accountType = accountType;
        app.qqAccountInfo.mBasicInfo.PassWord = password;
        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
        // 1:需要进入修改口令页面
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            // The screen stays open until the change succeeds; the dialog's confirm button calls
            // modfiyPwd.
            showChangeCommandPwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginAccount();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 修改口令
     */
    private void showChangeCommandPwdDialog() {
        // The confirm button passes the inflated view to modfiyPwd, which reads the three password
        // fields from it.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dialogutils = new MultifunctionDialog(context);
        dialogutils.setMessageTitle("修改口令");
        dialogutils.showCustomView(contentView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int which) {
                modfiyPwd(contentView);
            }
        });
        dialogutils.show();
    }

    /**
     * 用于保存用户账户信息
     */
    private void saveUserAccount() {
        // The counter is raised first, so every save uses a fresh key QQ_Account<n>; with COUNTQQ
        // at 2 the record goes to QQ_Account3.
        app.COUNTQQ++;
        Account mAccount = new Account();
        String strName = account;// 账号
        // No password is stored, only the account name and its shareholder accounts.
        String strPd = "";// 密码
        mAccount.accName = strName;
        mAccount.accPwd = strPd;

        for (AccountInfo.StockHolderInfo item : app.qqAccountInfo.gdzhList) {
            String strShare = item.gdzh;// 股东账号
            Shares mShares = new Shares();
            mShares.shaName = strShare;
            mAccount.lst.add(mShares);
        }
        AccountTool.saveUser(mAccount, gson, sp, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Shows the broker's name and icon, collects that broker's trade addresses from the saved
     * addr_list and the bundled brokers.cfg, saves them under addr_trade_qq and reloads the trade
     * config.
     */
    private void applyBroker(BrokersInfo mBroker) {
        tvQS.setText(mBroker.qsName);
        app.mBrokersInfo = mBroker;

        //显示券商图标
        String imgName = "appicon_" + mBroker.qsdm;
        // The icon is looked up by the name appicon_<code>; a missing resource gives 0 and falls
        // back to the default icon.
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        ivQS.setImageResource(imgId);

        //获取券商交易网址
        Set<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Entries addr1, addr2 and so on are read up to the number of '|' characters, since
            // each address holds one; an empty entry ends the scan early.
            int num = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= num; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr))
                    break;
                // An entry must contain the broker name and must not contain 股票; only the part
                // before the first '|' is kept, and the set drops duplicates.
                if (addr.contains(mBroker.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }
        MIniFile file = new MIniFile();
        // Bundled addresses from brokers.cfg are merged with the saved ones under the same rules.
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String addrList = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int num = countOccurrences(addrList, "|");
        for (int i = 1; i <= num; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr))
                break;
            if (addr.contains(mBroker.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        //缓存交易地址
        List<String> addrListToSave = new ArrayList<String>();
        addrListToSave.addAll(addrSet);
        for (String str : addrListToSave) {
            L.i(TAG, "Final addr--->" + str);
        }
        app.spUtils.putArray(addrListToSave, "addr_trade_qq");

        //重新加载交易、行情配置信息
        app.resetConfigurationFile();//重新赋值
        // The config is reset before tradeCfg is fetched again, and loadTradeConfig then rebuilds
        // the type lists from the new config.
        tradeCfg = app.getTradeCfg();//更新配置文件缓存
        loadTradeConfig();//重新赋值
    }

    /**
     * Counts matches by calling indexOf from one past the last hit, and the -2 start makes the
     * first search begin at 0; for "a|b|c" and "|" it finds 1, then 3, then -1, and returns 2.
     */
    private int countOccurrences(String src, String find) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = src.indexOf(find, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, it opens the verification page with request code 1 when
        // the SMS switch is 1 and no phone is saved; onActivityResult closes the screen if that
        // page is cancelled.
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        // Depends on the views and authCodeMode set in initData; the broker is restored before the
        // config loads, so the type lists match it.
        initBase();
        loadTradeConfig();
        String savedAccount = app.spUtils.getString("account_qq");
        // The saved raw account goes into zjzhAccount and is shown masked.
        if (!TextUtils.isEmpty(savedAccount)) {
            zjzhAccount = savedAccount;
            etUser.setText(StringUtils.maskSensitive(savedAccount));//显示账号
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
        String loginTime = app.spUtils.getString("ProgressTimeQQ_progress");

        // A saved duration replaces app.ProgressTimeQQ; otherwise the app's current value is
        // shown.
        if (!TextUtils.isEmpty(loginTime)) {
            tvLoginNum.setText(loginTime + "分钟");
            app.ProgressTimeQQ = loginTime;

        } else {
            tvLoginNum.setText(app.ProgressTimeQQ + "分钟");
        }

        // The picture code row appears only when authCodeMode is 1, and a first code is drawn at
        // that point.
        if (authCodeMode == 1) {
            rlAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlAuthCode.setVisibility(View.GONE);
        }
        tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        // Hides the title bar and reads authCodeMode before looking up the views; everything set
        // here is used by initView and the click handlers.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);

        //据用户设置显示校验码,如果不设置校验码,则不显示.
        authCodeMode = this.app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        tvQS = (TextView) rootView.findViewById(R.id.tv_qs);
        ivQS = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etUser = (EditText) rootView.findViewById(R.id.et_user);
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        tvType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQqOn = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        tvLoginNum = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);
        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode);
        rlAuthCode = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);
        sp = SPUtils.getInstance(context);//初始化存储类
        // Restores how many account records have been saved, which saveAccountRecord uses to scan
        // and number them.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");//交易账号保存的数值
        btnCheck = (Button) rootView.findViewById(R.id.bt_check);
        etUser.addTextChangedListener(clearWatcher);
        // Touches on the password field go to a listener built around keyBoardDialog.
        etPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
        bindClickListeners();
    }

    /**
     * 交易连接地址
     */
    private void connectTradeServer(List<String> addrs) {
        // Clears the address-dialog flag and builds app.mTradeqqNet for the given addresses; a
        // null net means none could be used, so the progress is closed.
        isAddressDialog = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addrs);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // Replies are routed to mainHandler, which is how they reach dispatchMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A net that is not connected starts its keep-alive, while a connected one gets
        // startConnection with the version string.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 服务器交易失败,提示重新设置交易服务器
     */
    private void showErrorDialog(String msg) {
        // Nothing is shown while the server list is open; a visible error dialog is closed and
        // replaced, so only one is on screen at a time.
        if (isAddressDialog) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // OK opens the server list for another try.
                    showAddressDialog();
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
     * 显示交易服务器设置对话框
     */
    private void showAddressDialog() {
        // Each saved address is listed by field 2 as STD.getValue reads it with '|', and the
        // current one is marked and preselected by exact match with app.mConnectAddress.qqAddress.
        final List<String> addrs = app.spUtils.getArray("addr_trade_qq");
        String savedAddr = app.mConnectAddress.qqAddress;
        // With no saved addresses no dialog is shown.
        if (addrs != null && addrs.size() >= 1) {
            List<String> items = new ArrayList<String>();
            int selIndex = 0;
            int i = 0;
            for (String addr : addrs) {
                String name = STD.getValue(addr, 2, '|');
                if (TextUtils.equals(addr, savedAddr)) {
                    name = name + " (当前连接服务器)";
                    selIndex = i;
                }
                items.add(name);
                i++;
            }
            isAddressDialog = true;
            final SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(items, selIndex, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String text, int which) {
                    // Only the chosen address is passed on to connectTradeServer.
                    List<String> newAddrs = new ArrayList<String>();
                    newAddrs.add(addrs.get(which));
                    L.i("address==选择==>" + newAddrs.get(0));
                    connectTradeServer(newAddrs);
                    isAddressDialog = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * 向服务器发送登录请求
     */
    private void sendTradeLogin(String account, String tradePwd, int type, String ip) {
        // Collects account, password, IP, device identifiers and app version into one request;
        // type carries the account type code.
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        // 0：资金帐号登录  7：客户号登录
        bean.type = type;
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(context);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed text as safePwd, and every other method sends an empty
        // one.
        switch (safeType) {
            case 4:
                bean.safeType = safeType;
                bean.safePwd = etAuthCode.getText().toString().trim();
                break;
            default:
                bean.safeType = safeType;
                bean.safePwd = "";
                break;
        }
        bean.fileVersion = app.fileVersion;
        // The request goes out only when the net exists, but the copy below is saved either way.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        // The whole request is kept as JSON under qqlogin_info.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * 查询外网IP后发送登录请求,查询失败时使用本机IP
     *
     * @param account 资金账号
     * @param type：accountType  0：资金帐号登录  7,客户号登录
     */
    public void queryIpAndLogin(final String account, final String tradePwd, final int type) {
        // Both outcomes end in sendTradeLogin: with the looked-up public IP, or with the local
        // address from NetUtils when the lookup fails.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendTradeLogin(account, tradePwd, type, ip);
            }

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, type, ip);
            }
        });
    }

    /**
     * Security methods from the trade config, keyed by their position; their codes feed safeType.
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<KeyValue>();

    /**
     * 加载交易参数配置
     */
    private void loadTradeConfig() {
        // Falls back to the app's trade config when no config is cached yet.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeCfg = tradeCfg.ReadString("login", "账号类型", "");
        String authCfg = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypeCfg);
        L.i(TAG, "安全方式:" + authCfg);
        // Entries are split on '|' and each entry's fields on ','; even an empty setting splits
        // into one item, so accountTypes always has an entry 0.
        String[] accountTypeCfgItems = accountTypeCfg.split("\\|");
        //不需要显示账号类型
        if (accountTypeCfgItems.length <= 1) {
            // One type or fewer hides the selector icon.
            View ivAccType = rootView.findViewById(R.id.iv_accType);
            ivAccType.setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountTypeCfgItems.length > 0) {
            for (int i = 0; i < accountTypeCfgItems.length; i++) {
                KeyValue item = new KeyValue();
                // The label is field 1 and the code field 2; for example "A,0,1|B,7,1" gives A
                // with code 0 and B with code 7 and keeps the icon visible.
                item.label = STD.getValue(accountTypeCfgItems[i], 1, ',');
                item.code = STD.getValueInt(accountTypeCfgItems[i], 2, ',');
                int netId = STD.getValueInt(accountTypeCfgItems[i], 3, ',');
                accountTypes.put(i, item);
            }
        }

        // A saved choice wins, and -1 means there is none, so the first entry's code is used.
        int savedAccountType = app.spUtils.getInt("account_type_qq", -1);
        if (savedAccountType == -1) {
            savedAccountType = accountTypes.get(0).code;
        }

        if (savedAccountType == 7) {
            tvType.setText("账户类型(客户号)");
        } else {
            tvType.setText("账户类型(资金账号)");
        }
        accountType = savedAccountType;
        String[] authTypeCfgItems = authCfg.split("\\|");
        authTypes.clear();
        if (accountTypeCfgItems.length > 0) {
            // Security methods use field 1 as the label and field 3 as the code.
            for (int i = 0; i < authTypeCfgItems.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(authTypeCfgItems[i], 1, ',');
                item.code = STD.getValueInt(authTypeCfgItems[i], 3, ',');
                int flag = STD.getValueInt(authTypeCfgItems[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        // The security view is refreshed from the new list.
        updateAuthCodeView();
    }

    /**
     * 保存登录账号信息
     */
    private void saveAccountRecord() {
        // Scans keys QQ_Account0 through QQ_Account<COUNTQQ> and clears the first record with the
        // same name; with COUNTQQ 2 and the account at key 1, key 1 is cleared, the new record
        // goes to key 3 and 3 is saved as the count.
        for (int j = 0; j < app.COUNTQQ + 1; j++) {
            Account mAccount;
            if( (mAccount = AccountTool.getUser(gson, sp, "QQ_Account" + j)) != null ){
                if (TextUtils.equals(mAccount.accName, account)) {
                    AccountTool.clearUser(sp, "QQ_Account" + j);
                    break;
                }
            }
        }
        saveUserAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    // 刷新验证码样式
    private void updateAuthCodeView() {
        // With no security methods the view is left unchanged.
        if (authTypes.size() > 0) {
            // A saved method wins, and -1 falls back to the first entry's code.
            safeType = app.spUtils.getInt("auth_code_qq", -1);
            if (safeType == -1) {
                safeType = authTypes.get(0).code;
            }
            // With a single method the layout follows that entry's code, and the button shows its
            // label.
            if(authTypes.size() == 1){
                if (authTypes.get(0).code == 0) {// 验证码
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {// 口令
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnCheck.setText(authTypes.get(0).label);// 只在一个允许登录的类型下显示
                }
            }else {
                // With several methods the button shows the label of the entry matching safeType
                // and the layout follows safeType: 0 keeps the picture, others switch to a hidden
                // numeric field.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == safeType) {
                        btnCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (safeType == 0) {// 验证码
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {// 口令
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }

        }
    }

    /**
     * 配置安全方式
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // safeType
        int selIndex = 0;
        // The current safeType is preselected, or the first item when no code matches.
        String[] itmes = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType)
                selIndex = i;
            itmes[i] = items.get(i).label;
        }
        MultifunctionDialog dialogutils = new MultifunctionDialog(getActivity());
        dialogutils.showChoiceWithSelection(itmes, selIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int which) {
                // The choice is saved under auth_code_qq for next time and applied at once;
                // picking the picture code draws a new one.
                app.spUtils.putInt("auth_code_qq", items.get(which).code);
                safeType = items.get(which).code;
                if (items.get(which).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(value);
            }
        });
        dialogutils.show();
    }

    /**
     * 配置账号类型
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // accountType
        int selIndex = 0;
        // Preselects the entry matching accountType, or the first entry when none does.
        String[] itmes = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType)
                selIndex = i;
            itmes[i] = items.get(i).label;
        }
        MultifunctionDialog dialogutils = new MultifunctionDialog(getActivity());
        dialogutils.showChoiceWithSelection(itmes, selIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int which) {
                // The chosen code is saved under account_type_qq, which loadTradeConfig reads
                // back.
                app.spUtils.putInt("account_type_qq", items.get(which).code);
                accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    tvType.setText("账户类型(客户号)");
                } else {
                    tvType.setText("账户类型(资金账号)");
                }
            }
        });
        dialogutils.show();
    }

    /**
     * One config entry: the label shown in the dialogs and the numeric code that is stored and
     * sent.
     */
    private class KeyValue {
        public String label = "";//标签值
        public int code;//key 编号
    }
}
