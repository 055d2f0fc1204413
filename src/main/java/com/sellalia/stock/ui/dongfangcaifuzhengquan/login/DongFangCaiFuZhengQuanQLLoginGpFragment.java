/*
 * Drives the stock-trading login screen. It restores the saved account, broker, branch and
 * verification settings from preferences and config files, checks the input, connects to a trade
 * server and sends a login request that carries device and network identifiers. Replies are
 * handled in dispatchMessage by what and arg1, and each one moves the flow forward: a connect
 * reply sends the login, and an accepted login may show an account hint, a risk disclosure, a
 * questionnaire fetch or a password-change dialog before proceedLogin and loginSuccess save the
 * account and finish the activity. Fields such as accountName, tradePwd, safeType, accountType and
 * protocolIndex carry state between these asynchronous steps. getLayoutId must run before
 * initData, and initData before initView, because each reads what the earlier one set.
 */
package com.sellalia.stock.ui.dongfangcaifuzhengquan.login;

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
import android.widget.AdapterView;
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
 * Serves as the click listener for every control bound in bindClickListeners and initBase; onClick
 * dispatches on the view id.
 */
public class DongFangCaiFuZhengQuanQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = DongFangCaiFuZhengQuanQLLoginGpFragment.class.getSimpleName();
    /**
     * Branch spinner adapter, created only when initBranchSpinner finds branches enabled in the
     * trade config.
     */
    private myAdapter adapter = null;


    /**
     * Holds the unmasked account so that the edit field can show only a masked form; onClick
     * resolves the field text back through this value.
     */
    private String zjzhAccount; // 真实账号值（账号输入框内脱敏值亦经此回填）
    /**
     * Account resolved when login is clicked. It is used for the login request, for the
     * saved-account lookup and for the account_gp preference.
     */
    private String accountName; // 真实账号值

    /**
     * Each entry is "code,type", built from the depN keys; an entry stays null where its config
     * line is empty. The array is static, so every instance of this fragment shares it.
     */
    private static String[] branchNames = null; // 营业部类型集合
    LoginPopupWindow popupWindow;
    private String selectedBranch = "";
    /**
     * Set to 1 when the trade config asks for a branch, else -1; it gates both the spinner row and
     * saveBusinessCode.
     */
    private int yybflag = -1;//是否展示营业部
    private String tradePwd;
    /**
     * Also filled from the auth code field when the connection is accepted, then copied into the
     * account info once login succeeds.
     */
    private String commandPwd;//修改后的新密码

    public SPUtils spUtils;
    public Gson gson = new Gson();
    protected MIniFile tradZtIni;


    /**
     * Candidate server addresses handed to connectTrade. The list is reloaded from addr_trade_gp
     * whenever showBroker switches broker.
     */
    private List<String> addrList;
    private DialogUtils errorDialog;
    /**
     * True while the server picker is open, so connection errors do not open a second dialog over
     * it; connectTrade resets it for each attempt.
     */
    private boolean ignoreErrorDialog;

    /**
     * Read from the LoginAuthCode section in initData; only the value 1 shows and checks the image
     * captcha.
     */
    private int authCodeMode = -1;//验证码模式
    private int selectedBranchIndex = -1;//选中营业部索引
    private AuthCode authCodeGen = new AuthCode();
    /**
     * Latest generated captcha. String.equals compares it with the input exactly, case included.
     */
    private String authCode;

    /**
     * Set from the risk URL before the questionnaire requests. Each of the three chained requests
     * and the RiskCheckActivity extras reuse it.
     */
    private String protocolIndex;

    /**
     * Loaded lazily on first use; showBroker replaces it after a broker switch.
     */
    private MIniFile tradeCfg = null;
    private int accountType; //界面选中的账户类型
    private int safeType;    //界面选中的安全验证方式
    /**
     * Keyed 0..n-1 in config order, so the choice dialogs can look entries up by list position.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    private SparseArray<KeyValue> authTypes = new SparseArray<KeyValue>();

    /**
     * Filled by the question reply, then given choices by the answer reply, and finally passed as
     * a Serializable extra to RiskCheckActivity.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<RiskCheckData>();

    private TextView titleText;
    private TextView backText;
    private TextView brokerNameText;
    private TextView accountTypeText;
    private TextView minuteText, clearText;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText authCodeEdit;
    private Button loginButton;
    private Button checkButton;
    private LinearLayout popupLayout;
    private Spinner branchSpinner;
    private RelativeLayout branchLayout;
    private RelativeLayout authCodeLayout;
    private ImageView authCodeIcon;
    private ImageView branchIcon;
    private ImageView accountManageIcon;
    private ImageView brokerIcon;

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this loads iniFile, which initData reads next. When
        // SmsSwitch is 1 and no phone is saved, it opens phone verification with request code 1; a
        // cancelled result there finishes the activity in onActivityResult.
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
        // Uses the views and authCodeMode that initData assigns, so it must run after initData.
        // initBase may call showBroker, which rebuilds the address list and runs initAccountConfig
        // itself; the next call then repeats that setup from the current tradeCfg.
        initBase();
        initAccountConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        // The saved account stays in zjzhAccount while the field shows only its masked form.
        String account_gp = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account_gp)) {
            zjzhAccount = account_gp;
            accountEdit.setText(StringUtils.maskSensitive(account_gp));
            // Moves the cursor to the end of the masked text.
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            // Generates the first captcha right away, so checkAuthCodeInput always has a value to
            // compare with when the row is visible.
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved progress time overrides the app default and is written back into it; the label
        // shows the value with a minutes suffix either way.
        String account_gp_progresstime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(account_gp_progresstime)) {
            minuteText.setText(account_gp_progresstime + "分钟");

            app.ProgressTimeGP = account_gp_progresstime;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }
        addrList = app.spUtils.getArray("addr_trade_gp");
        // The saved list is passed through filterByKeyword together with the saved
        // select_addr_trade_gp value; connectTrade uses the result.
        addrList = filterByKeyword(addrList, app.spUtils.getString("select_addr_trade_gp"));

    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // A missing entry reads as 0, which hides the captcha row in initView.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);

        // 添加登陆进度选项
        popupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        branchSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView branchText = (TextView) rootView.findViewById(R.id.tv_yyb);
        branchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        branchIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        accountManageIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeIcon = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear);
        // This instance is the one AccountTool reads and writes saved accounts through, separate
        // from app.spUtils.
        spUtils = SPUtils.getInstance(getActivity());

        // Restores the saved-account counter that updateSavedAccounts treats as the highest slot
        // number in use.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");

        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountWatcher);
        bindClickListeners();
    }

    /**
     * Shows the clear button only while the account field holds text, and hides it once the field
     * is empty.
     */
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }
    };

    protected void bindClickListeners() {
        // Every target here routes to onClick; rl_account is bound separately in initBase to
        // brokerClickListener.
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        branchLayout.setOnClickListener(this);
        branchIcon.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
    }

    /**
     * Opens broker selection through the router path; broker changes are applied in onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both AuthCodeActivity and AccountManageActivity are started with request code 1, and
        // requestCode is not checked, so a cancel from either one finishes the host activity.
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade:
                // The field may hold masked text; replaceIfMasked below maps it back to the real
                // account.
                String zjzh = accountEdit.getText().toString().trim();
                tradePwd = pwdEdit.getText().toString().trim();

                // The checks run in a fixed order: network, account, password, captcha, and then
                // the phone-state permission. Each failing check stops with its own message before
                // any connection starts.
                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(zjzh)) {
                    showToast("输入账户不能为空！");
                    return;
                }

                // Masked field text is replaced by zjzhAccount, and unmasked text is kept as
                // typed. The resulting accountName is what the login request and account saving
                // use.
                accountName = StringUtils.replaceIfMasked(zjzh, zjzhAccount);
                if (TextUtils.isEmpty(tradePwd)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!checkAuthCodeInput()) {
                    return;
                }
                // Without READ_PHONE_STATE, only the tip dialog is shown here.
                // onRequestPermissionsResult with code 122 then connects whether or not the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    //靠近授权的提示窗
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Stored on the app so that sendLoginRequest can copy them into the login
                    // bean.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    // Starts the connection with the filtered addresses; the login itself is sent
                    // only after the connect reply arrives in dispatchMessage.
                    connectTrade(addrList);
                }
                break;
            case R.id.layout_logingp_on:
                // The chosen minutes are saved under ProgressTimeGP_progress, which initView
                // restores on the next visit.
                popupWindow = new LoginPopupWindow(getActivity(), 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(popupLayout,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String title) {

                            minuteText.setText(title + "分钟");

                            app.spUtils.putString("ProgressTimeGP_progress", title);

                            app.ProgressTimeGP = title;

                        }
                    });
                }
                break;
            // The spinner itself is hidden, so this icon opens its drop-down programmatically.
            case R.id.iv_yyb2:
                // 点击隐藏的spinner
                branchSpinner.performClick();
                break;

            // The picked account comes back in onActivityResult with result code 577.
            case R.id.iv_user:
                Intent intent = new Intent(getActivity(),
                        AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // The type and verification dialogs open only when more than one option is
                // configured, because a single option leaves nothing to choose.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check:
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

    /**
     * Runs on the main thread. It applies the chosen broker and saves its code and name, so that
     * initBase can restore them on the next visit; a null broker is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }

        showBroker(mBrokersInfo);

        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // When the permission is denied, the login still connects, with placeholder IMEI and IMSI
        // strings and an empty ICCID and line number.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addrList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addrList);
                }
                break;
        }
    }

    /**
     * 连接交易服务器
     *
     * @param trade
     */
    private void connectTrade(List<String> trade) {
        // Re-enables error dialogs for this attempt, including attempts started from the server
        // picker.
        ignoreErrorDialog = false;
        showProgress("登录中，请稍侯...");
        // initGpTradeNet builds the connection from the given addresses; a null connection
        // afterwards is reported as having no address.
        app.initGpTradeNet(trade);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // Every reply from the connection goes to mainHandler, and the requests below reattach it
        // before each call.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // When the connection is already up, startTradeConnect is called with a fixed version
        // string; when it is down, the connection is released instead.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * 鉴权：风险说明书值发送
     */
    private void sendMutualValue(String mutualValue) {
        // Sends the user's disclosure choice with the fund account and password from
        // gpAccountInfo. The accepted-login reply must already have filled that object.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * 请求风险问卷
     *
     * @param protocolIndex
     */
    private void requestRiskQuestions(String protocolIndex) {
        // First of three chained requests: its reply (arg1 36) triggers requestRiskAnswers, whose
        // reply (37) triggers requestRiskPaper, whose reply (39) opens RiskCheckActivity.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    /**
     * 请求风险问卷 答案
     *
     * @param protocolIndex
     */
    private void requestRiskAnswers(String protocolIndex) {
        // The reply, arg1 37, attaches answer choices to the already loaded questions by question
        // number.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * 请求风险问卷 试卷
     *
     * @param protocolIndex
     */
    private void requestRiskPaper(String protocolIndex) {
        // The reply, arg1 39, supplies the paper title and opens the questionnaire screen.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    private void showErrorDialog(String message) {
        // Skipped while the server picker is open, so that failures from a picked server do not
        // stack dialogs.
        if (ignoreErrorDialog) {
            return;
        }
        try {
            // Any dialog still showing is closed and dropped before a new one is built, so at most
            // one error dialog is tracked.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            // 显示提示窗
            errorDialog = new DialogUtils(context, "提示", message,
                    null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK opens the server picker, giving the user another address to try after a
                    // failed connection.
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 服务器管理
     */
    private void showAddressDialog() {
        // Lists every saved address rather than the filtered addrList, so the user can pick any
        // server; with no saved addresses nothing is shown.
        List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String address = app.mConnectAddress.gpAddress;
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        int selected = 0;
        int index = 0;
        List<String> labels = new ArrayList<>();
        for (String addr : addrs) {
            // The label is the field that STD.getValue reads at position 2 with '|' as separator.
            // The entry equal to the current connection is marked and preselected; for example, if
            // the second of three matches, selected becomes 1, and otherwise the first entry is
            // preselected.
            String value = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, address)) {
                value += " (当前连接服务器)";
                selected = index;
            }
            labels.add(value);
            index++;
        }

        // Suppresses error dialogs while the picker is open; the selection clears the flag again
        // after starting its connection.
        ignoreErrorDialog = true;
        SingleChoiceDialog singleDialog = new SingleChoiceDialog(context);
        singleDialog.setTitle("选择交易服务器");
        singleDialog.setData(labels, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String msg, int position) {
                // Connects to only the chosen address instead of the whole list.
                List<String> addr = new ArrayList<>();
                addr.add(addrs.get(position));
                L.i("address==选择==>" + addr.get(0));
                connectTrade(addr);
                ignoreErrorDialog = false;
            }
        });
        singleDialog.show();
    }


    public void initBase() {

        // Skips all broker setup unless the qsdm entry in the login section is exactly 0; a
        // missing entry reads as -1 and also skips.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }

        // A saved broker code of 0 counts as no broker, so the label asks the user to pick one.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            showBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row stays clickable only while no broker is set or no trade login is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }


    /**
     * 修改口令
     */
    public void modfiyPwd(View view) {

        // Reads the three fields from the dialog view. All three must be non-empty after trimming,
        // and the new and confirm values must match before anything is sent.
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
        // Kept so that the arg1 25 reply can store the new password in the account info; 4 is
        // passed as the password type.
        this.commandPwd = newPwd;
        sendModfiyPwd(pwd, newPwd, 4);
    }


    /**
     * Pairs a config label with its numeric code. For verification, code 0 means the image
     * captcha; for account type, code 7 selects the customer-number label.
     */
    private class KeyValue {
        public String label = "";
        public int value;
    }

    /**
     * 初始化登录相关字段
     */
    private void initAccountConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // The keys are the account-type and security-method settings of the login section; an
        // absent key reads as an empty string.
        String account_type = tradeCfg.ReadString("login", "账号类型", "");
        String auth_type = tradeCfg.ReadString("login", "安全方式", "");
        // Stored for sendLoginRequest, which sends it as fileVersion.
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // split always returns at least one element, so an empty setting still gives one entry and
        // hides the type selector, while a value with one '|' gives two entries and keeps it
        // visible.
        String[] dpt = account_type.split("\\|");
        if (dpt.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (dpt.length > 0) {
            KeyValue kv;
            for (int i = 0; i < dpt.length; i++) {
                kv = new KeyValue();
                // The label and code are the comma fields that STD reads at positions 1 and 2.
                kv.label = STD.getValue(dpt[i], 1, ',');
                kv.value = STD.getValueInt(dpt[i], 2, ',');
                STD.getValueInt(dpt[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // A saved choice wins; -1 means nothing was saved, so the first configured entry's code is
        // used.
        int checkedValue = app.spUtils.getInt("account_type_gp", -1);
        if (checkedValue == -1) {
            checkedValue = accountTypes.get(0).value;
        }
        if (checkedValue == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = checkedValue;


        // Verification entries take their label from field 1 and their code from field 3.
        String[] ptl = auth_type.split("\\|");
        authTypes.clear();
        if (dpt.length > 0) {
            int index = 0;
            KeyValue kv;
            for (int i = 0; i < ptl.length; i++) {
                kv = new KeyValue();
                kv.label = STD.getValue(ptl[i], 1, ',');
                kv.value = STD.getValueInt(ptl[i], 3, ',');
                STD.getValueInt(ptl[i], 2, ',');
                authTypes.put(index++, kv);
            }
        }
        // Both helpers depend on authTypes and tradeCfg having just been set.
        setupAuthCodeView();
        initBranchSpinner();
    }

    private void updateSavedAccounts() {
        // Scans slots GP_Account0 through GP_Account{COUNTGP} and clears the first one holding the
        // same account name, then saves the new record in a fresh slot. For example, with COUNTGP
        // 2 and a match in slot 1, slot 1 is cleared, the account is saved in slot 3 and 3 is
        // persisted, so slot numbers keep rising on every successful login.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account account = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (account != null && TextUtils.equals(account.accName, accountName)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveNewAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void setupAuthCodeView() {
        if (authTypes.size() > 0) {
            // The saved method code wins; -1 means none was saved, so the first entry's code is
            // used.
            int checkedValue = app.spUtils.getInt("auth_code_gp", -1);
            if (checkedValue == -1) {
                checkedValue = authTypes.get(0).value;
            }
            // With one configured method, code 0 shows the captcha image and hides the method
            // button; any other code shows the button with that method's label and a numeric
            // password field.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).value == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                // With several methods, the button shows the label whose code matches the chosen
                // one, and the captcha image appears only for code 0.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).value == checkedValue) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (checkedValue == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // safeType decides both captcha checking in checkAuthCodeInput and whether
            // sendLoginRequest sends the typed code.
            safeType = checkedValue;
        }
    }

    private void saveBusinessCode() {
        // Only stores the spinner index when the branch row is enabled, so that getBusinessCode
        // can restore the same branch next time.
        if (yybflag == 1) {
            app.spUtils.putInt("Busines_Code", selectedBranchIndex);
        }
    }

    /**
     * 保存股票账户到GP_Account
     */
    private void saveNewAccount() {
        // 存一账户进文件
        app.COUNTGP++;
        // COUNTGP was incremented first, so the record lands in the next unused slot. It holds the
        // account, the password and each shareholder code from gpAccountInfo.gdzhList, which the
        // accepted login must already have filled.
        Account account = new Account();

        // 账户名
        account.accName = accountName;
        account.accPwd = tradePwd;

        // 股东账号
        for (AccountInfo.StockHolderInfo item : app.gpAccountInfo.gdzhList) {
            String string = item.gdzh;
            Shares shares = new Shares();
            shares.shaName = string;
            account.lst.add(shares);

        }

        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    /**
     * 保存登录时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // 保存今天登录的时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats the current local time as yyyy-MM-dd HH:mm:ss and stores it under login_time_gp.
        String date = format.format(new Date(System.currentTimeMillis()));
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", "" + date);
    }

    private void initBranchSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact value "yes" enables branches; an absent key reads as "no".
        String isSetDepartment = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(isSetDepartment, "yes")) {
            yybflag = 1;
        } else {
            yybflag = -1;
        }

        if (yybflag == 1) {
            branchLayout.setVisibility(View.VISIBLE);
            // 营业部列表
            tradZtIni = app.getTradZtMIniFile();
            // DepAccount gives the count, and keys dep1..depN fill indices 0..N-1; for example,
            // DepAccount 3 reads dep1, dep2 and dep3.
            int yybNumber = tradZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            branchNames = new String[yybNumber];
            for (int i = 0; i < yybNumber; i++) {
                String key = "dep" + (i + 1);
                String yybContent = tradZtIni.ReadString("trade_zhongtai", key, "");
                if (yybContent.length() > 0) {
                    String code = STD.getValue(yybContent, 1, ',');
                    int codeTpey = STD.getValueInt(yybContent, 3, ',');
                    // Joins field 1 and field 3 as "code,type". The spinner shows the part before
                    // the comma, and a selection copies the part after it into app.yybCode, which
                    // the login sends as code_yyb.
                    branchNames[i] = code + "," + codeTpey;
                }
            }
            adapter = new myAdapter();
            branchSpinner.setAdapter(adapter);
            branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Null entries come from empty dep lines and are ignored, so the previous
                    // selection stays in effect.
                    if (branchNames[position] == null) return;
                    selectedBranch = branchNames[position];
                    selectedBranchIndex = position;
                    app.yybCode = selectedBranch.split(",")[1];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Restores the index that saveBusinessCode stored after the last successful login.
            int businessCode = getBusinessCode();
            branchSpinner.setSelection(businessCode);
        } else {
            branchLayout.setVisibility(View.GONE);
        }
    }

    private int getBusinessCode() {
        int businessCode = 0;
        // Returns the spinner index saved under Busines_Code.
        String code = app.spUtils.getInt("Busines_Code") + "";
        if (!TextUtils.isEmpty(code)) {
            businessCode = app.spUtils.getInt("Busines_Code");
        }
        return businessCode;
    }

    /**
     * Lists branchNames by position; getItem returns the position itself, not the entry.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (branchNames == null) {
                return 0;
            }
            return branchNames.length;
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null entry becomes an empty string, whose split yields one empty element, so the
            // row shows empty text.
            String codeNumber[] = (branchNames[position] == null ? "" : branchNames[position]).split(",");
            holder.textView.setText("" + codeNumber[0]);

            return convertView;
        }

        // 定义一个ViewHoder把创建的item中的textView添加到ViewHolder中，
        // 那么就只要获取一次对象 后期的调用就不需要再创建，直接调用即可
        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * 股票发送修改口令
     *
     * @param pwd
     * @param newPwd
     */
    private void sendModfiyPwd(String pwd, String newPwd, int type) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        // Authenticates with the fund account and login password from gpAccountInfo, so it only
        // works after an accepted login; dispatchMessage handles what 100 with arg1 25 as the
        // change succeeding.
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }

    }


    /**
     * 计算在一个长字符窜中出现的次数
     *
     * @param str 长字符串
     * @param cs  指定字符串
     * @return int
     */
    private int countOccurrences(String str, String cs) {
        // Counts non-overlapping matches. The sentinel -2 turns into -1, so the first search
        // starts at index 0. For example, "a|b|c" with "|" finds index 1, then 3, then -1, and
        // returns 2.
        int count = 0, temp = -2;
        while (temp != -1) {
            if (temp == -2) {
                temp = -1;
            }
            temp = str.indexOf(cs, temp + 1);
            if (temp != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Connection failure: with the network up, it offers the server picker through
            // showErrorDialog, and without network it shows a toast.
            case 205:
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                // Each failure branch that reaches the refresh regenerates the captcha, so the
                // next attempt needs a newly read code.
                refreshAuthCode();
                break;

            case 102:
                if (msg.obj instanceof String) {
                    String error = (String) msg.obj;
                    // For broker code 34, a machine-binding message switches safeType to 1 and
                    // retries the login at once; the progress dialog stays up and the break skips
                    // the captcha refresh.
                    if (this.app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (error.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginWithIp(accountName, tradePwd, accountType);
                            break;
                        }
                    }
                    dismissProgress();
                    // Connection errors reported as text also offer the server picker, and the
                    // return here skips the captcha refresh.
                    if (error.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Keeps a plain message from opening over an error dialog that is already
                    // showing.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog(error);
                    }
                }
                refreshAuthCode();
                break;

            case 107:
                dismissProgress();
                // arg1 1 is treated as a connection failure; any other arg1 with a String obj is
                // shown as a toast.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;

            case 100: // 登录返回
                switch (msg.arg1) {
                    case 0:
                        // 再进行登录交易系统
                        tradePwd = pwdEdit.getText().toString().trim();
                        commandPwd = authCodeEdit.getText().toString().trim();
                        loginWithIp(accountName, tradePwd, accountType);
                        break;
                    case 1:
                        dismissProgress();

                        // Login accepted: copies the screen's verification method, account type
                        // and passwords into gpAccountInfo, which later requests such as
                        // sendMutualValue and sendModfiyPwd read.
                        app.gpAccountInfo.mBasicInfo.safeType = safeType;
                        app.gpAccountInfo.mBasicInfo.accountType = accountType;
                        app.gpAccountInfo.mBasicInfo.PassWord = tradePwd;
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                        // With gpSdxEnable set, a non-empty account hint shows first and leads
                        // into the risk disclosure; otherwise proceedLogin runs at once.
                        if (app.gpSdxEnable) {
                            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                // 如果是account hint不为空，则先弹出hint
                                Bundle bundle = new Bundle();
                                bundle.putString("dialog_content", accountHint);
                                bundle.putString("dialog_button", getString(R.string.ql_ok));
                                SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                        dialog.dismiss();
                                        showRiskInfoDialog();
                                    }
                                });
                                dialog.show(getFragmentManager(), "accounthint");
                            } else {
                                // 需要鉴权信息 鉴权成功才能 执行登录操作
                                showRiskInfoDialog();
                            }
                            break;
                        } else {
                            proceedLogin();
                        }
                        break;
                    case 25:
                        // The password change succeeded: the new command password is stored and
                        // the login completes without going back to the disclosure step.
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        app.isGpLogin = true;
                        loginSuccess();
                        saveLoginTime();
                        saveBusinessCode();
                        getActivity().finish();
                        break;
                    case 36:
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        // Each record gives a question number (field 682) and text (field 685).
                        // Titles are numbered from 1 in reply order, so the third record becomes
                        // "3、" plus its text.
                        riskQuestions.clear();
                        MDBFNew mdbf = (MDBFNew) msg.obj;
                        int count = mdbf.getRecordCount();
                        for (int i = 0; i < count; i++) {
                            mdbf.seek(i);
                            int questNo = mdbf.getInt(682);
                            String questContent = mdbf.getString(685);
                            RiskCheckData data = new RiskCheckData();
                            data.questNo = questNo;
                            data.orderNum = i + 1;
                            data.title = data.orderNum + "、" + questContent;
                            riskQuestions.add(data);
                        }
                        requestRiskAnswers(protocolIndex);
                        break;
                    case 37:
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew mdbf1 = (MDBFNew) msg.obj;
                        int count1 = mdbf1.getRecordCount();
                        // Each record adds one choice (field 687) to the question with the
                        // matching number (field 682); choices whose number matches no loaded
                        // question are dropped.
                        for (int i = 0; i < count1; i++) {
                            mdbf1.seek(i);
                            String choose = mdbf1.getString(687);
                            int questNo = mdbf1.getInt(682);
                            RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                            if (data != null) {
                                data.chooseItem.add(choose);
                            }
                        }
                        requestRiskPaper(protocolIndex);
                        break;
                    case 39:
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew mdbFNew = (MDBFNew) msg.obj;
                        // Reads the paper title from field 693 and opens RiskCheckActivity with
                        // the prepared questions and protocolIndex; this activity is not finished
                        // here.
                        String paperTitle = mdbFNew.getString(693);
                        try {
                            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", paperTitle);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 2);
                            bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                }
                break;
        }
    }

    private void showRiskInfoDialog() {
        // Empty RiskInfo means there is nothing to disclose, so the login proceeds directly.
        // Otherwise the button text comes from MutualInfo, and the result depends on ForceRiskBJ
        // and the chosen item value.
        String riskInfo = this.app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", this.app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = this.app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", the value "0" stops and any other value logs
                    // in.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        // 直接登录
                        if ("0".equals(item.value)) {
                            return;
                        }
                        proceedLogin();
                    }

                    // With ForceRiskBJ "1", the value "0" stops, "1" or "2" log in, and "3" or "4"
                    // either open QQBIniURL in a browser when it starts with http or request the
                    // questionnaire.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }

                        if ("1".equals(item.value) || "2".equals(item.value)) {
                            proceedLogin();
                        }

                        if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqBIniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(qqBIniUrl)) {
                                return;
                            }
                            if (qqBIniUrl.toLowerCase().startsWith("http") || qqBIniUrl.toLowerCase().startsWith("https")) {
                                // 直接打开第三方URL
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(qqBIniUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                // 请求风险测评
                                String[] urls = qqBIniUrl.split(",");
                                // protocolIndex is the first character of the second comma field;
                                // for example, "x,5a" gives "5".
                                protocolIndex = urls[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                requestRiskQuestions(protocolIndex);
                            }
                        }
                    }

                    String mutualBj = DongFangCaiFuZhengQuanQLLoginGpFragment.this.app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2" behaves like "1", except that when MutualBJ is "1" the
                    // choice is also reported through sendMutualValue, and the value "0" is
                    // reported without logging in. Any other ForceRiskBJ value only closes the
                    // dialog.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(item.value);
                            }
                        }

                        if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(item.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        }

                        if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqBIniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(qqBIniUrl)) {
                                return;
                            }
                            if (qqBIniUrl.toLowerCase().startsWith("http") || qqBIniUrl.toLowerCase().startsWith("https")) {
                                // 直接打开第三方URL
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(qqBIniUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                // 请求风险测评
                                String[] urls = qqBIniUrl.split(",");
                                protocolIndex = urls[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                requestRiskQuestions(protocolIndex);
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    private void proceedLogin() {
        // loginType "1" requires a password change first; the login then completes in the arg1 25
        // reply instead of here.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            // 默认登录密码需要修改
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            loginSuccess();
        }
    }


    /**
     * Persists the account, updates the saved-account slots, posts LoginEvent(2, 3), records the
     * login time and branch, and finishes the host activity.
     */
    private void loginSuccess() {
        // 保存帐号
        app.spUtils.putString("account_gp", accountName);

        updateSavedAccounts();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();

        getActivity().finish();
    }


    /**
     * 修改口令dialog
     */
    private void showModifyPwdDialog() {
        // The confirm choice hands the inflated view to modfiyPwd, which reads the three password
        // fields from it.
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int position) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Generates a new code, draws it as the icon background and, in debug builds with safeType
        // 0, fills it in for the user; in other builds the field is cleared.
        authCode = authCodeGen.genAuthCode(4);
        authCodeIcon.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 检查验证码输入
     *
     * @return
     */
    private boolean checkAuthCodeInput() {
        String inputCode = "";
        // Only the image captcha (safeType 0) with authCodeMode 1 is checked here. All other
        // methods pass, and sendLoginRequest sends a typed code only for safeType 4.
        if (safeType != 0) {
            return true;
        }
        inputCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (inputCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!authCode.equals(inputCode)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }


    private void showBroker(BrokersInfo mBrokersInfo) {
        brokerNameText.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        // The icon is looked up by the resource name appicon_ plus the broker code, and falls back
        // to login_icon when no such mipmap exists.
        String imgName = "appicon_" + mBrokersInfo.qsdm;// appicon_35
        int imgId = getResources().getIdentifier(imgName, "mipmap",
                context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);

        HashSet<String> addrStrings = new HashSet<String>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds how many addrN keys are tried, and the loop also
            // stops at the first empty one.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String addrString = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrString)) {
                    break;
                }
                // Keeps entries whose text contains the broker name and not the 期权 marker, storing
                // the part before the first '|'.
                if (addrString.contains(mBrokersInfo.qsName) && !addrString.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addrString);

                    addrStrings.add(addrString.split("\\|")[0]);
                }
            }
        }

        // Reads further candidates from the bundled brokers.cfg asset using the same name rule, so
        // both saved and bundled addresses are offered.
        MIniFile addrCfg = new MIniFile();
        addrCfg.setData(addrCfg.getFromAssets(context, "brokers.cfg"));
        String addrConfigList = addrCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrConfigList);
        int count = countOccurrences(addrConfigList, "|");
        for (int k = 1; k <= count; k++) {
            String addrName = STD.getPara(addrConfigList, "addr" + k, '=', ',');
            if (TextUtils.isEmpty(addrName)) {
                break;
            }
            if (addrName.contains(mBrokersInfo.qsName) && !addrName.contains("期权")) {
                L.i(TAG, "localaddr:" + addrName);

                addrStrings.add(addrName.split("\\|")[0]);
            }
        }

        List<String> addrs = new ArrayList<>();
        // The HashSet removes duplicates between both sources, but its iteration order decides the
        // list order.
        addrs.addAll(addrStrings);
        for (String string : addrs) {
            L.i(TAG, "Final addr--->" + string);
        }
        app.spUtils.putArray(addrs, "addr_trade_gp");
        addrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // The broker's trade config is reloaded, and initAccountConfig rebuilds the types, methods
        // and branches from it.
        app.resetConfigurationFile();

        tradeCfg = app.getTradeCfg();
        initAccountConfig();
    }


    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        int checked = 0;
        final String[] data = new String[items.size()];
        for (int j = 0; j < items.size(); j++) {
            // Preselects the entry whose code equals safeType, or the first one if none matches.
            if (items.get(j).value == safeType) {
                checked = j;
            }
            data[j] = items.get(j).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(data, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int position) {
                // The choice is persisted as auth_code_gp, so that setupAuthCodeView restores it
                // on the next visit.
                app.spUtils.putInt("auth_code_gp", items.get(position).value);
                safeType = items.get(position).value;
                if (items.get(position).value == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(msg);
            }
        });
        dialog.show();
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        int checked = 0;
        String[] data = new String[items.size()];
        for (int j = 0; j < items.size(); j++) {
            // Preselects the entry whose code equals accountType, or the first one if none
            // matches.
            if (items.get(j).value == accountType) {
                checked = j;
            }
            data[j] = items.get(j).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(data, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int position) {
                // The choice is persisted as account_type_gp, so that initAccountConfig restores
                // it on the next visit.
                app.spUtils.putInt("account_type_gp", items.get(position).value);
                accountType = items.get(position).value;
                if (items.get(position).value == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }


    /**
     * 根据ip登录
     *
     * @param account
     * @param pwd
     * @param type
     */
    public void loginWithIp(final String account, final String pwd, final int type) {
        // Asks QueryIPUtil for the real IP; on failure it falls back to the device's local
        // address, so the login request is always sent.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, pwd, type, ip);

            }

            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendLoginRequest(account, pwd, type, ip);

            }
        });
    }

    private void sendLoginRequest(String account, String pwd, int type, String ip) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        // att and market are always sent as 0.
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = pwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;

        // 增加营业部
        tradeLoginBean.code_yyb = app.yybCode;
        // Sends the device model and OS release joined by a comma.
        tradeLoginBean.phoneOs =
                Build.MODEL + "," + Build.VERSION.RELEASE;
        // The typed code goes out as safePwd only for safeType 4; every other method sends an
        // empty string.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);
        }
        // Persists the whole request bean, password and device identifiers included, as JSON under
        // gplogin_info.
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));
    }
}
