/*
 * Drives the stock trading login screen. It reads broker and login settings from ini files and
 * preferences, fills the account-type, security-method and branch choices, checks the typed input,
 * connects to a trade server and sends the login request. Replies from the trade network object
 * come back as Message objects through mainHandler into dispatchMessage, which then walks the
 * steps after login: an account hint dialog, a risk notice, an optional risk questionnaire chain,
 * an optional command-password change, and finally saving the account and closing the host
 * activity. Choosing a broker rebuilds the server address list and reloads the login
 * configuration. The app singleton holds the shared state: login flags, device identifiers, the
 * branch code and the trade connection.
 */
package com.sellalia.stock.ui.caifu.login;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CaiFuQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = CaiFuQLLoginGpFragment.class.getSimpleName();

    private TextView titleText, backText, brokersNameText, accountTypeText, minuteText;
    private ImageView brokersIcon, yyb2Icon, userIcon, authCodeImage;
    private EditText accountEdit, pwdEdit, authCodeEdit;
    private Button loginButton, checkButton;
    private LinearLayout loginPopupLayout;
    private LoginPopupWindow loginPopup;

    private Spinner yybSpinner;
    private RelativeLayout yybCodeLayout, authCodeLayout;
    private TextView clearText;

    private MIniFile zhongtaiIni;
    private MIniFile tradeCfg = null;
    /**
     * account is the value actually sent to the server, while zjzhAccount keeps the full account
     * behind the masked text shown in accountEdit; command_pwd holds the command password that is
     * copied into the account info after login or after a successful change.
     */
    private String account, password, authCode, command_pwd, protocolIndex, zjzhAccount;
    /**
     * Static, so the branch list is shared by every instance of this fragment; entries are
     * "name,code" strings and stay null where the ini line was empty.
     */
    private static String[] yybNames = null;
    private String selectedYyb = "";
    /**
     * True while the server picker is open; showErrorDialog returns early in that state so no
     * error dialog covers the picker.
     */
    private boolean addrSelecting;
    /**
     * Both arrays are keyed 0..n-1 in config order, so get(i) works as a positional lookup and
     * size() counts the choices.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Code of the chosen security method; 0 turns on the local image-code check, and 4 makes
     * doTradeLogin send the authCodeEdit text as safePwd.
     */
    private int safeType;
    /**
     * 1 when the trade config asks for a branch, which shows the branch row and lets
     * saveBusinessCode persist the choice.
     */
    private int busiFlag = -1;
    /**
     * Read from the LoginAuthCode section in initData; 1 shows the code row and makes
     * checkAuthCode compare the input.
     */
    private int authCodeMode = -1;
    private int accountType;
    /**
     * Filled by the risk questionnaire replies and handed whole to RiskCheckActivity.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();
    private final AuthCode authCodeGenerator = new AuthCode();
    private SPUtils accountPrefs;
    private myAdapter yybAdapter = null;
    /**
     * Position of the branch the spinner currently shows, set as a side effect of
     * myAdapter.getView.
     */
    private int selectedYybIndex = -1;
    private final Gson gson = new Gson();
    private DialogUtils errorDialog;
    /**
     * Addresses from addr_trade_gp after filterByKeyword with the saved selection; this is the
     * list the login button connects with.
     */
    private List<String> tradeAddresses;


    /**
     * Pairs a display label with a numeric code parsed from one config entry; the label defaults
     * to empty.
     */
    private static class KeyValue {
        public int code;
        public String label = "";
    }


    /**
     * Returns true when the login may go on. Only safeType 0 combined with authCodeMode 1 is
     * checked here: empty input or a mismatch with authCode shows a message and returns false, and
     * a mismatch also draws a fresh code, so the next try must match a new one. Every other
     * security type passes through unchanged.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }

        String inputCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (inputCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!authCode.equals(inputCode)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Generates a new four-character code, stores it in authCode for checkAuthCode, and draws it
     * as the image background.
     */
    private void refreshAuthCode() {

        authCode = authCodeGenerator.genAuthCode(4);

        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        // In debug builds the code is prefilled when safeType is 0; in other builds the field is
        // cleared so old input is never compared with the new code.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }


    /**
     * Runs its broker setup only when the ini login section has qsdm 0. A saved brokers_code
     * restores the broker code and name into app.mBrokersInfo and applies them, which also loads
     * the addresses and login config; with nothing saved, the label asks the user to pick a
     * broker. Tapping the account row opens the broker picker unless a broker is set and a trade
     * login is already active.
     */
    public void initBase() {
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);

        if (qsdm == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokers(app.mBrokersInfo);
            } else {
                brokersNameText.setText("请选择券商");
            }
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            if (app.mBrokersInfo == null || !app.isTradeLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Returns the branch position saved by saveBusinessCode under Busines_Code, used as the
     * initial spinner selection.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    /**
     * Validates the change-command-password dialog in order: old password, new password,
     * confirmation, then that new equals confirmation. The first failure shows a toast and stops.
     * The new value is kept in command_pwd before sending, so the reply handled where arg1 is 25
     * can store it in the account info.
     */
    public void modfiyPwd(View dialog) {
        EditText pwdE = dialog.findViewById(R.id.et_pwd);
        EditText newPwdE = dialog.findViewById(R.id.et_newPwd);
        EditText confirmE = dialog.findViewById(R.id.et_confirmPwd);
        String pwd = pwdE.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdE.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        String confirmPwd = confirmE.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        this.command_pwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);

    }

    /**
     * Both child screens are started with request code 1, so the result code alone decides: any
     * cancel closes the host activity, and 577 returns a chosen account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {//选择账户
            // The full account is kept in zjzhAccount while the field shows only the masked form,
            // and the cursor moves to the end.
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Login checks run in a fixed order, and each failure returns before any network work:
            // connection, empty account, empty password, image code, privacy checkbox, then the
            // phone-state permission.
            case R.id.btn_login_trade:
                String accTemp = accountEdit.getText().toString().trim();//account
                password = pwdEdit.getText().toString().trim();//密码
                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(accTemp)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // The field may show a masked value, so the full account saved in zjzhAccount is
                // passed with it to StringUtils.replaceIfMasked to get the account to send.
                account = StringUtils.replaceIfMasked(accTemp, zjzhAccount);

                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                // 验证码
                if (!checkAuthCode()) {
                    return;
                }

                if (!checkPrivacyChecked(R.id.cb_agree)) {
                    return;
                }

                // Without the permission, only the tip dialog is shown and no connection starts
                // here; the connection then begins from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers go into app fields that doTradeLogin copies into the
                    // login request.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectGpTrade(tradeAddresses);
                }

                break;
            case R.id.layout_logingp_on:
                // The chosen minute value is shown, saved under ProgressTimeGP_progress and set on
                // app.ProgressTimeGP; initView reads it back on the next visit.
                loginPopup = new LoginPopupWindow(getActivity(), 1);
                loginPopup.setAnimationStyle(R.style.PopupAnimation);
                if (loginPopup.isShowing()) {
                    loginPopup.dismiss();
                } else {
                    loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    loginPopup.isShowing();
                    loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {

                        @Override
                        public void onInput(String time) {
                            minuteText.setText(time + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", time);
                            app.ProgressTimeGP = time;
                        }
                    });
                }
                break;
            case R.id.iv_yyb2://营业部弹出
                yybSpinner.performClick();//触发spinner的弹出
                break;
            case R.id.iv_user://账户弹出
                // A picked account comes back through onActivityResult with result code 577.
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType://账户类型
                // With one choice or none there is nothing to pick, so the tap is ignored;
                // loadLoginConfig also hides the icon in that case.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check:
                // Same rule for the security method: a single option is fixed and shows no dialog.
                if (authTypes.size() <= 1) {
                    return;
                }
                showAuthTypeDialog(authTypes);
                break;
            case R.id.tv_clear:
                accountEdit.setText("");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokers = brokersEvent.getBrokers();
        if (brokers == null) {
            return;
        }
        applyBrokers(brokers);

        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectGpTrade(tradeAddresses);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectGpTrade(tradeAddresses);
            }
        }
    }

    /**
     * Opens the broker selection screen by router path; the chosen broker arrives as a
     * BrokersEvent in onEvent.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
                    break;
            }
        }
    };

    //-----------连接服务器------------
    private void connectGpTrade(List<String> addr) {
        // Clearing addrSelecting lets later errors show the server dialog again. When
        // app.initGpTradeNet leaves mTradegpNet null, no address can be used and the attempt ends
        // here. mainHandler is attached before connecting so replies reach dispatchMessage. If the
        // net object reports no connection it is released; otherwise startTradeConnect is called
        // with a fixed version string.
        addrSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addr);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }

    }


    /**
     * Routes trade-net replies by msg.what and arg1. The error paths (what 107, 102 and 205) close
     * the progress dialog where they apply and draw a new image code, so the next attempt needs
     * fresh input. When what is 100, arg1 picks the step: 0 starts the login request, 1 handles
     * the login reply, 25 completes after a command-password change, and 36, 37 and 39 carry the
     * risk questionnaire replies.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 107:
                // Clears the login flag. With arg1 1 the server error dialog appears, whose OK
                // button offers other servers; other values show the message text when there is
                // one.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }

                } else {

                    String temp = "连接交易服务器失败!";
                    showErrorDialog(temp);
                }
                refreshAuthCode();
                break;
            case 100:
                if (msg.arg1 == 0) {
                    // The password is read again and the security field is kept as command_pwd,
                    // then the public IP is looked up before the login request is built.
                    password = pwdEdit.getText().toString().trim();
                    command_pwd = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();

                    // The chosen security and account types, the password and the command password
                    // are copied into the shared account info before the follow-up dialogs run, so
                    // later requests such as sendMutualInfo can read them. A non-empty AccountHint
                    // is shown first and showRiskInfo runs after its button; without a hint,
                    // showRiskInfo runs at once.
                    app.gpAccountInfo.mBasicInfo.safeType = this.safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = this.accountType;
                    app.echoInfo = app.gpAccountInfo.mBasicInfo.getEchoInfo();
                    app.gpAccountInfo.mBasicInfo.PassWord = this.password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = this.command_pwd;
                    app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                    String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                    //账户提示信息
                    if (!TextUtils.isEmpty(accountHint)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dialog_content", accountHint);
                        bundle.putString("dialog_button", getString(R.string.ql_ok));
                        SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(bundle);
                        sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                            @Override
                            public void onButtonClick(SDXFragmentDialog.MutualInfoItem infoItem) {
                                sdxFragmentDialog.dismiss();
                                showRiskInfo();
                            }
                        });
                        sdxFragmentDialog.show(getFragmentManager(), "accounthint");
                    } else {
                        showRiskInfo();
                    }
                } else if (msg.arg1 == 25) {//修改认证口令成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // The new command password from modfiyPwd replaces the stored one, then the
                    // login finishes and the host activity closes.
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = this.command_pwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();

                } else if (msg.arg1 == 36) {//取试题信息成功
                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // The list is cleared so a repeated questionnaire does not append to old
                    // questions. Each record gives a question number and a title, and the title is
                    // prefixed with the number; for example, 3 and title T become "3、T".
                    riskQuestions.clear();
                    for (int i = 0, len = mdbf.getRecordCount(); i < len; i++) {
                        mdbf.seek(i);
                        int quest = mdbf.getInt(682);
                        String questTitle = mdbf.getString(685);
                        RiskCheckData checkData = new RiskCheckData();
                        checkData.questNo = quest;
                        checkData.title = quest + "、" + questTitle;
                        riskQuestions.add(checkData);
                    }
                    //请求答案
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {//取答案信息成功
                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // Answer records are assigned four per question in arrival order: record i
                    // goes to question i / 4, so records 0 to 3 fill the first question and record
                    // 5 lands in the second. The replies must therefore come in question order
                    // with exactly four options each.
                    for (int i = 0, len = mdbf.getRecordCount(); i < len; i++) {
                        mdbf.seek(i);
                        String answer = mdbf.getString(687);
                        riskQuestions.get(i / 4).chooseItem.add(answer);
                    }
                    //请求试卷
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {//取试卷信息成功
                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // The paper title and protocol index are bundled with the question list, which
                    // is passed as a Serializable, and from_where is set to 2. Any failure to
                    // start RiskCheckActivity is only logged.
                    String paperTitle = mdbf.getString(693);

                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);

                        getActivity().startActivity(intent);
                    } catch (Exception ex) {
                        L.e(ex.getMessage());
                    }
                }
                break;
            case 102:
                // When the ini qsdm is 34 and the error text says the account is bound to a
                // machine, safeType switches to 1 and the login is sent again at once, with the
                // progress dialog still open.
                if (msg.obj instanceof String) {
                    String errInfo = (String) msg.obj;
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && errInfo.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;

                        queryIpAndLogin(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    // A server-connection error gets the dialog that leads to the address picker;
                    // any other text shows as a message, unless the error dialog is already up.
                    if (errInfo.contains("连接交易服务器失败")) {
                        String temp = "连接交易服务器失败!";
                        showErrorDialog(temp);
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                // With a network present, the server error dialog is offered; without one, only a
                // toast appears.
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context))
                    showErrorDialog("连接交易服务器失败!");
                else
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                refreshAuthCode();
                break;
        }
    }

    //营业部spinner
    private class myAdapter extends BaseAdapter {

        /**
         * Serves yybNames to the branch spinner; the count is 0 while the list is unset.
         */
        @Override
        public int getCount() {
            return yybNames == null ? 0 : yybNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each entry is "name,code". The name is shown, and for the row at the spinner's
            // selected position the code goes to app.yybCode and the index to selectedYybIndex.
            // This is the only place in this class that sets the branch code, so it is taken when
            // the spinner renders its selected row. A null entry shows an empty label and is never
            // selected this way.
            String[] strArray = (yybNames[position] == null ? "" : yybNames[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && yybNames[position] != null) {
                selectedYyb = yybNames[position];
                selectedYybIndex = position;
                app.yybCode = strArray[1];
            }
            viewHolder.textView.setText("" + strArray[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Saves the branch position only when a branch is required, so getBusinessCode can preselect
     * it next time.
     */
    private void saveBusinessCode() {
        if (busiFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // The login time is stored as local date-time text under login_time_gp.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", date + "");
    }

    /**
     * 保存账户
     */
    private void saveAccount() {
        // Each saved account takes the next slot, GP_Account1, GP_Account2 and so on, keyed by the
        // incremented COUNTGP. The stored account keeps its name, its password and one Shares
        // entry per item of gdzhList from the login reply.
        app.COUNTGP++;
        Account account = new Account();
        account.accName = this.account;
        account.accPwd = this.password;
        List<AccountInfo.StockHolderInfo> stockHolderInfoList = app.gpAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo gdzh : stockHolderInfoList) {
            String shareGpa = gdzh.gdzh;
            Shares sh = new Shares();
            sh.shaName = shareGpa;
            account.lst.add(sh);
        }
        AccountTool.saveUser(account, gson, accountPrefs, "GP_Account" + app.COUNTGP);
    }

    /**
     * Both completion paths, proceedLogin and the command-password change, end here. It marks the
     * stock login done, stores the account for the next visit, replaces its saved slot, posts
     * LoginEvent(2, 3), saves the time and branch, and closes the host activity.
     */
    private void onLoginSuccess() {
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        replaceSavedAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * When loginType is "1", the change-password dialog opens instead, and completion waits for
     * the reply handled where arg1 is 25; any other value finishes the login now.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * 请求试题信息
     *
     * @param protocal 协议编号
     */
    private void sendProtocolQuery(String protocal) {
        // First step of the questionnaire chain: sends the protocol index with the account and
        // password through querySdxFlow. The question records handled where arg1 is 36 continue
        // the chain.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocal;
        if (null == app) {
            return;
        }
        if (null == app.mTradegpNet) {
            return;
        }

        // mainHandler is attached again before each request so the reply reaches dispatchMessage.
        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdxFlow(sdxInfo);
    }

    /**
     * 请求答案信息
     */
    private void requestRiskQuestions(String protocal) {
        // Runs after the question records are stored. It sends querySdxOther with the same fields,
        // and the records handled where arg1 is 37 are added as answers.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocal;
        if (null == app) {
            return;
        }
        if (null == app.mTradegpNet) {
            return;
        }

        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdxOther(sdxInfo);
    }

    /**
     * 请求试卷信息
     */
    private void requestRiskAnswers(String protocal) {
        // Last request of the chain, sent after the answers are stored. The reply handled where
        // arg1 is 39 supplies the paper title and opens RiskCheckActivity.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocal;
        if (null == app) {
            return;
        }
        if (null == app.mTradegpNet) {
            return;
        }

        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdxDetail(sdxInfo);
    }

    private void sendMutualInfo(String mutualValue) {
        // Sends the user's choice from the risk dialog, for example "1", through querySdx;
        // showRiskInfo calls it only when MutualBJ is "1".
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (null == app) {
            return;
        }
        if (null == app.mTradegpNet) {
            return;
        }

        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdx(sdxInfo);
    }

    /**
     * Wires the clickable views to onClick; the password field's touch listener comes from
     * ListenerUtil with keyBoardDialog.
     */
    private void setListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yyb2Icon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);

        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Builds the labels in config order and preselects the entry whose code equals safeType, or
     * the first entry when none matches. A choice is saved under auth_code_gp and changes the
     * field: code 0 shows the image and asks for a numeric code with a freshly drawn image, while
     * any other code hides the image, masks the input and clears it.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> authTypes) {
        int checked = 0;
        String[] strs = new String[authTypes.size()];
        for (int i = 0; i < authTypes.size(); i++) {
            if (authTypes.get(i).code == safeType) {
                checked = i;
            }
            strs[i] = authTypes.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(strs, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int pos) {

                app.spUtils.putInt("auth_code_gp", authTypes.get(pos).code);
                safeType = authTypes.get(pos).code;
                if (authTypes.get(pos).code == 0) {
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
                checkButton.setText(str);
            }
        });
        dialog.show();
    }

    /**
     * Same pattern for account types: the current accountType is preselected and the choice is
     * saved under account_type_gp. Code 7 switches the label to the customer-number wording; every
     * other code shows the fund-account wording.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypesType) {
        int checked = 0;
        String[] strs = new String[accountTypesType.size()];
        for (int i = 0; i < accountTypesType.size(); i++) {
            if (accountTypesType.get(i).code == accountType) {
                checked = i;
            }
            strs[i] = accountTypesType.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(strs, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int pos) {
                app.spUtils.putInt("account_type_gp", accountTypesType.get(pos).code);
                accountType = accountTypesType.get(pos).code;
                if (accountTypesType.get(pos).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();

    }

    /**
     * Looks up the public IP and sends the login with it. When the lookup fails, the device's
     * local address is used instead, so the login is sent in both cases.
     */
    public void queryIpAndLogin(final String account, String tradePwd, final int accountType) {


        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                doTradeLogin(account, tradePwd, accountType, ip);
            }

            @Override
            public void doSuccess(String ip_str) {
                doTradeLogin(account, tradePwd, accountType, ip_str);
            }
        });
    }

    /**
     * Builds the login request from the arguments and app state: device identifiers, the phone
     * saved by the SMS check, the branch code from the spinner, the model and OS version, and the
     * config file version set by loadLoginConfig.
     */
    private void doTradeLogin(String account, String tradePwd, int accountType, String ip) {
        app.mTradegpNet.setHandler(mainHandler);
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accountType;
        loginBean.att = 0;
        loginBean.market = 0;
        loginBean.account = account;
        loginBean.tradePwd = tradePwd;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(getActivity());

        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;

        loginBean.code_yyb = app.yybCode;

        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        //安全认证方式
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        // 文件版本号
        loginBean.fileVersion = app.fileVersion;


        if (null != app && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginBean);
        }
        // After sending, the whole request is stored as JSON under gplogin_info.
        app.spUtils.putString("gplogin_info", new Gson().toJson(loginBean));
    }


    /**
     * Scans slots GP_Account0 through GP_Account{COUNTGP} for an entry with the same name and
     * clears the first match, then saves the account in a new slot and stores the count. For
     * example, with COUNTGP 2 and a match in GP_Account1, that slot is cleared and the account is
     * saved as GP_Account3 with count 3.
     */
    private void replaceSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account ma = AccountTool.getUser(gson, accountPrefs, "GP_Account" + i);
            if (ma != null && TextUtils.equals(ma.accName, account)) {
                AccountTool.clearUser(accountPrefs, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Also loads iniFile, which initBase and initData read. When the SMS switch is on and no phone
     * has been saved, AuthCodeActivity opens first; cancelling it closes the host activity through
     * onActivityResult.
     */
    @Override
    public int getLayoutId() {
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Depends on the views and the authCodeMode value set in initData, so initData must run first.
     * Broker setup comes before loadLoginConfig so a restored broker has its config loaded. A
     * saved account is shown masked, with the full value kept in zjzhAccount. A saved minute value
     * overrides app.ProgressTimeGP, and the address list is read last so it reflects any broker
     * just applied.
     */
    @Override
    public void initView() {
        initBase();
        loadLoginConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        String minuteTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(minuteTime)) {
            minuteText.setText(minuteTime + "分钟");
            app.ProgressTimeGP = minuteTime;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * Binds the views, hides the title bar, and reads authCodeMode and the saved account count.
     * The privacy checkbox is set up only when ScreenShotUtil reports support, and the listeners
     * are attached only after every view they use is bound.
     */
    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokersNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokersIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yyb2Icon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear);
        accountPrefs = SPUtils.getInstance(getActivity());
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(clearWatcher);

        setListeners();
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    };


    /**
     * Sends a password change with the account and trade password from the login reply; pwdType is
     * passed as given, which is 4 from modfiyPwd.
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean mc = new ModfiyPwdBean();
        mc.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mc.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mc.pwd = pwd;
        mc.newPwd = newPwd;
        mc.pwdType = pwdType;
        if (null == app) {
            return;
        }
        if (null == app.mTradegpNet) {
            return;
        }

        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.changePassword(mc);
    }

    /**
     * The confirm action runs modfiyPwd on the inflated view, which reads the three password
     * fields from it.
     */
    private void showModifyPwdDialog() {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int pos) {

                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * Counts occurrences of target by repeated indexOf, each search starting one past the previous
     * hit; the -2 start is turned into -1 so the first search starts at 0. For "a|b|c" and "|",
     * the searches find 1 and 3, then -1, giving 2.
     */
    private int countOccurrences(String str, String target) {
        int count = 0;
        int i = -2;
        while (i != -1) {
            if (i == -2) {
                i = -1;
            }
            i = str.indexOf(target, i + 1);
            if (i != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the account types, security methods and file version from the trade config. Each list
     * is made of '|'-separated entries with comma fields, and account types take their label from
     * field 1 and their code from field 2. Splitting an empty string still gives one entry, so
     * accountTypes never ends up empty and get(0) below has a value. With one account type or
     * fewer, the selector icon is hidden.
     */
    private void loadLoginConfig(){
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }


        String lxAccounttypes = tradeCfg.ReadString("login", "账号类型", "");
        String lxAuthentications = tradeCfg.ReadString("login", "安全方式", "");

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accountsTypes = lxAccounttypes.split("\\|");
        if (accountsTypes.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountsTypes.length > 0) {
            for (int ii = 0; ii < accountsTypes.length; ii++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accountsTypes[ii], 1, ',');
                keyValue.code = STD.getValueInt(accountsTypes[ii], 2, ',');
                STD.getValueInt(accountsTypes[ii], 3, ',');
                accountTypes.put(ii, keyValue);
            }
        }

        // A stored -1 means no saved choice, so the first entry's code is used; the result sets
        // both accountType and the label wording.
        int accTemp = app.spUtils.getInt("account_type_gp", -1);
        if (accTemp == -1) {
            accTemp = accountTypes.get(0).code;
        }
        if (accTemp == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = accTemp;

        //参数化机制
        String[] safeTypes = lxAuthentications.split("\\|");
        // Security-method entries keep their label from field 1 but take their code from field 3.
        authTypes.clear();
        if (accountsTypes.length > 0) {
            for (int jj = 0; jj < safeTypes.length; jj++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(safeTypes[jj], 1, ',');
                keyValue.code = STD.getValueInt(safeTypes[jj], 3, ',');
                STD.getValueInt(safeTypes[jj], 2, ',');
                authTypes.put(jj, keyValue);
            }
        }

        // Must follow the authTypes rebuild; the branch spinner is then set up from its own
        // config.
        updateAuthCodeView();

        setupYybSpinner();
    }

    /**
     * Branch selection is on only when the trade config says "yes". The DepAccount count sizes
     * yybNames, and each depN line contributes field 1 as the name and field 3 as the code; for a
     * count of 3, dep1 to dep3 are read. The spinner starts at the saved position.
     */
    private void setupYybSpinner(){
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String yybRequired = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(yybRequired, "yes")) {
            busiFlag = 1;
        } else {
            busiFlag = -1;
        }
        if (busiFlag == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            int standbyCount = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybNames = new String[standbyCount];
            for (int i = 0; i < standbyCount; i++) {
                String temp = "dep" + (i + 1);
                String t = zhongtaiIni.ReadString("trade_zhongtai", temp, "");
                if (t.length() > 0) {
                    String yybstr = STD.getValue(t, 1, ',');
                    int dCode = STD.getValueInt(t, 3, ',');
                    yybNames[i] = yybstr + "," + dCode;
                }
            }

            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setSelection(getBusinessCode());

        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the security method: the saved auth_code_gp value, or the first entry's code when
     * nothing is saved. The local safeType shadows the field and is written back at the end. With
     * a single method, the selector button is hidden only when that method is 0; with several, the
     * button shows the matching label and the image shows only for 0. Nothing changes when the
     * list is empty.
     */
    private void updateAuthCodeView() {
        if (authTypes.size() > 0) {
            int safeType = app.spUtils.getInt("auth_code_gp", -1);
            if (safeType == -1) {
                safeType = authTypes.get(0).code;
            }


            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == safeType) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }

                if (safeType == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            this.safeType = safeType;
        }
    }

    /**
     * Shows the risk notice after login, if there is one, and acts on the chosen button value
     * together with ForceRiskBJ and MutualBJ. Without a notice, the login goes straight to
     * proceedLogin.
     */
    private void showRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem infoItem) {
                    sdxFragmentDialog.dismiss();

                    // With an empty or "0" ForceRiskBJ, value "0" stops and any other value
                    // continues the login; the later checks do not match these flag values.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(infoItem.value))
                            return;
                        proceedLogin();
                    }

                    // With "1", value "0" stops and "1" or "2" continue. Values "3" or "4" open
                    // QQBIniURL in a browser when it starts with http, or otherwise start the
                    // questionnaire chain. Other values do nothing.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(infoItem.value))
                            return;
                        else if ("1".equals(infoItem.value) || "2".equals(infoItem.value)) {
                            proceedLogin();
                        } else if ("3".equals(infoItem.value) || "4".equals(infoItem.value)) {
                            String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else {
                                    // The protocol index is the first character of the second
                                    // comma field; for example, "p,27" gives "2".
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolQuery(protocolIndex);
                                }
                            }
                            return;
                        }
                    }

                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // With "2", the choice is also reported through sendMutualInfo when MutualBJ
                    // is "1". Value "0" reports and stays, "1" or "2" report then continue, and
                    // "3" or "4" behave as they do for "1". For example, ForceRiskBJ "2", value
                    // "1" and MutualBJ "1" send "1" and then call proceedLogin.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(infoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(infoItem.value);
                            }
                        } else if ("1".equals(infoItem.value) || "2".equals(infoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(infoItem.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(infoItem.value) || "4".equals(infoItem.value)) {
                            String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolQuery(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                }
            });
            sdxFragmentDialog.show(getFragmentManager(), "riskInfo");
        } else
            proceedLogin();
    }

    /**
     * Lists the saved addresses by field 2 of each '|'-separated entry and preselects the one
     * equal to the current connection, marking it. Nothing opens when no addresses are saved.
     * Picking one reconnects with that address alone.
     */
    private void showAddressDialog() {
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        final String nowAddr = app.mConnectAddress.gpAddress;
        if (addrList == null)
            return;
        if (addrList.size() < 1) {
            return;
        }
        List<String> dataList = new ArrayList<>();
        int defaultItem = 0;
        int j = 0;
        for (String str : addrList) {
            String addr2 = STD.getValue(str, 2, '|');
            if (TextUtils.equals(str, nowAddr)) {
                addr2 += " (当前连接服务器)";
                defaultItem = j;
            }
            dataList.add(addr2);
            j++;
        }
        // Set before the picker shows, so errors from other paths do not open a dialog over it.
        addrSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(dataList, defaultItem, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int pos) {
                List<String> selectAddrList = new ArrayList<>();
                String selectAddr = addrList.get(pos);
                selectAddrList.add(selectAddr);
                L.i("address==选择==>" + selectAddrList.get(0));
                connectGpTrade(selectAddrList);
                addrSelecting = false;
            }
        });
        dialog.show();
    }

    private void showErrorDialog(String errstr) {
        // Any open error dialog is closed first so only one exists, and its OK button opens the
        // server picker. Nothing shows while the picker is open, and a failure to show is only
        // logged.
        if (addrSelecting) return;

        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", errstr, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception ex) {
            L.e(logTag + "--->DialogShow:" + ex.getMessage());
        }
    }

    /**
     * Applies a broker: shows its name and icon, rebuilds the stock trade address list and reloads
     * the login config. The icon is looked up as the mipmap appicon_ plus the broker code, falling
     * back to login_icon when no such resource exists.
     */
    private void applyBrokers(BrokersInfo bi) {
        brokersNameText.setText(bi.qsName);
        app.mBrokersInfo = bi;
        String resName = "appicon_" + bi.qsdm;
        int imgId = getResources().getIdentifier(resName, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        if (imgId == 0)
            imgId = R.mipmap.login_icon;
        brokersIcon.setImageResource(imgId);

        Set<String> filteredList = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);

            // Both address sources are read the same way: entries addr1, addr2 and so on, up to
            // the number of '|' characters, stopping at the first missing entry. An entry is kept
            // when it contains the broker name and not the options marker, and only the part
            // before its first '|' is stored. For example, "addr1=a|X,addr2=b|Y" has two '|', and
            // for broker name X only a is kept.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String temp = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(temp))
                    break;
                if (temp.contains(bi.qsName) && !temp.contains("期权")) {
                    L.i(logTag, "serveraddr:" + temp);
                    filteredList.add((temp.split("\\|"))[0]);
                }
            }
        }

        // The bundled brokers.cfg adds its own addresses under addr_list/add, read by the same
        // rules.
        MIniFile cfg = new MIniFile();
        String cfgstr = cfg.getFromAssets(context, "brokers.cfg");
        cfg.setData(cfgstr);
        String addrList = cfg.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String temp = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(temp))
                break;
            if (temp.contains(bi.qsName) && !temp.contains("期权")) {
                L.i(logTag, "localaddr:" + temp);
                filteredList.add((temp.split("\\|"))[0]);
            }
        }

        // The set drops duplicates between the two sources but does not keep their order.
        List<String> targetList = new ArrayList<>(filteredList);
        for (String str : targetList)
            L.i(logTag, "Final addr--->" + str);
        // The new list is saved, then filtered again with the saved selection to update
        // tradeAddresses.
        app.spUtils.putArray(targetList, "addr_trade_gp");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(logTag, "读取配置文件:trade_server" + bi.qsdm + ".ini");
        // The config is reset and read again so loadLoginConfig builds the choices for this
        // broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();

    }

}
