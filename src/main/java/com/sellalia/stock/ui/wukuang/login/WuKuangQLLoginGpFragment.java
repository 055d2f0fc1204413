/*
 * Runs the stock-trading login screen. It reads the login options from the app's ini files
 * (account types, security modes, branch list) and restores the last account, broker and timeout
 * from SPUtils. A login tap checks the network, the input, the local picture code and the
 * phone-state permission, then connectTrade starts app.mTradegpNet with mainHandler as its target.
 * dispatchMessage then handles message codes 100, 102, 107 and 205: it sends the login request
 * once connected, and after acceptance it passes through the optional hint, risk and
 * password-change dialogs to onLoginSuccess. The fields account, password, safeType, accountType
 * and commandPwd are shared by the click handlers, dialogs and message callbacks, so their values
 * depend on which of these ran last.
 */
package com.sellalia.stock.ui.wukuang.login;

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
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易登录
 */
public class WuKuangQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private Button loginButton;
    /**
     * Branch configuration file, read in setupBranchSpinner for the DepAccount count and the
     * dep1..depN entries.
     */
    protected MIniFile tradZtIni;
    private ImageView branchSelectIcon;
    public Gson gson = new Gson();
    public SPUtils spUtils;
    private myAdapter mAdapter;
    /**
     * Branch rows as "name,code" strings, built by setupBranchSpinner and read by myAdapter. It is
     * static, so every instance of this fragment shares it. A slot stays null where the ini value
     * was empty.
     */
    private static String strs[] = null;
    /**
     * Account sent in the login request and matched by saveGpAccount. It is the typed text after
     * StringUtils.replaceIfMasked has been applied with zjzhAccount.
     */
    private String account;
    private ImageView userSelectIcon;
    /**
     * Security mode code sent as TradeLoginBean.safeType. Only 0 makes verifyAuthCode check the
     * picture code, and only 4 sends the auth input as safePwd. The dispatchMessage retry sets it
     * to 1.
     */
    private int safeType;
    private String password;
    /**
     * Last generated picture code, compared exactly with the input in verifyAuthCode.
     */
    private String authCode;
    /**
     * Account type code sent as TradeLoginBean.type. Code 7 selects the 客户号 label and any other
     * code selects the 资金账号 label.
     */
    private int accountType;
    private ImageView authCodeImage;
    /**
     * Command password copied into basicInfo. It is filled from the auth input when the connection
     * succeeds, or from the new password in modfiyPwd.
     */
    private String commandPwd;
    /**
     * 1 when the trade config asks for a branch, otherwise -1. It controls both the branch row and
     * saveBusinessCode.
     */
    private int businessFlag = -1;
    private String selectedBranch = "";
    /**
     * Spinner position recorded by myAdapter.getView while it draws the selected row.
     * saveBusinessCode stores it as Busines_Code.
     */
    private int selectedBranchIndex = -1;
    private RelativeLayout branchLayout;
    /**
     * Read from LoginAuthCode/authcode in initData. Only the value 1 shows the picture-code row
     * and makes verifyAuthCode check it.
     */
    private int authCodeMode = -1;
    /**
     * Full account text kept behind the masked text shown in accountInput.
     */
    private String zjzhAccount;
    private EditText authCodeInput;
    private TextView clearButton;
    private Button checkButton;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    LoginPopupWindow popupWindow;
    private TextView minuteText;
    private RelativeLayout authCodeLayout;
    private AuthCode authCode_Gen = new AuthCode();
    /**
     * Server addresses handed to connectTrade: the stored addr_trade_gp list after filterByKeyword
     * with select_addr_trade_gp.
     */
    private List<String> addressList;
    private TextView titleText;
    private TextView backText;

    /**
     * Trade config, fetched lazily from app. applyBroker replaces it after resetConfigurationFile.
     */
    private MIniFile tradeCfg = null;
    private EditText accountInput;
    private EditText passwordInput;
    private Spinner branchSpinner;
    private TextView accountTypeText;
    /**
     * Account type choices keyed 0, 1, 2… in the order they appear in the config string, so get(i)
     * follows that order.
     */
    private SparseArray<KeyValue> accountTypeItems = new SparseArray<>();
    /**
     * Security mode choices, built the same way from the 安全方式 config string.
     */
    private SparseArray<KeyValue> authTypeItems = new SparseArray<>();
    private LinearLayout loginPopupLayout;
    private static final String TAG = WuKuangQLLoginGpFragment.class.getSimpleName();


    /**
     * Besides returning the layout, it assigns iniFile, which initBase and initData read. When
     * SmsSwitch/switch is 1 and no phone number is stored, it starts AuthCodeActivity with request
     * code 1. If that activity returns RESULT_CANCELED, onActivityResult ends the login screen.
     */
    @Override
    public int getLayoutId() {
        iniFile = app.getMIniFile();

        int smsSwitch = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (smsSwitch == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Runs only when login/qsdm in iniFile is 0; a missing key reads as -1 and also returns early.
     * A stored nonzero brokers_code is rebuilt into app.mBrokersInfo and applied through
     * applyBroker, which also reloads the login config.
     */
    public void initBase() {
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }

        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        //登录切换账号相关
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // Tapping the broker row opens broker selection only while no broker is set or no trade
        // login is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * The order matters: the login flag and account are stored first, then the saved-account list
     * is updated and LoginEvent(2, 3) is posted. The time and branch index are saved before the
     * host activity is finished.
     */
    private void  onLoginSuccess() {
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        saveGpAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }


    /**
     * Every view here routes to onClick, which branches on the view id.
     */
    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        branchLayout.setOnClickListener(this);
        branchSelectIcon.setOnClickListener(this);
        userSelectIcon.setOnClickListener(this);
        userSelectIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Reads the three fields of the change-password dialog view and stops with a toast at the
     * first empty field or mismatch. The new password is kept in commandPwd so that the success
     * reply (message 100, arg1 25) can copy it into basicInfo. The value 4 is passed as the
     * password type.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);
        final String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        final String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        final String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        modifyPassword(pwd, newPwd, 4);

    }
    /**
     * Branches mostly on resultCode rather than requestCode. Code 577 carries the account chosen
     * in AccountManageActivity, and request 101 with RESULT_OK comes back from RiskCheckActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity= (getActivity());
        // A cancel from any started activity, whether AuthCodeActivity, the account manager or the
        // risk check, posts LoginEvent(0, 0) and closes the screen.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            EventBus.getDefault().post(new LoginEvent(0, 0));
            getActivity().finish();
        } else if (resultCode == 577) {
            // The returned account is kept in full in zjzhAccount, and only the masked form is
            // shown in the input.
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // An accepted risk check continues the login that showRiskDialog paused.
            proceedLogin();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login tap. The checks run in this order: network, account, password, picture code,
        // permission. The first one that fails stops the flow.
        if (id == R.id.btn_login_trade) {
            String trim = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(trim)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Resolved after the empty check so that a masked input maps back to the stored full
            // account.
            account = StringUtils.replaceIfMasked(trim, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            } else {
                // verifyAuthCode blocks only when safeType is 0 and authCodeMode is 1; every other
                // combination passes.
                if (verifyAuthCode()) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                    // Without READ_PHONE_STATE, only the permission tip is shown and no connection
                    // starts here. onRequestPermissionsResult handles request code 122 by filling
                    // the same identifiers and calling connectTrade.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        L.i(TAG, "READ_PHONE_STATE Permission Denied");
                        //没有读取手机状态权限
                        PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                    } else {
                        L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                        // Device identifiers are stored on app so that sendLoginRequest can copy
                        // them into the login request.
                        app.IMEI = NetUtils.getIMEI(getActivity());
                        app.IMSI = NetUtils.getIMSI(getActivity());
                        app.ICCID = NetUtils.getICCID(getActivity());
                        app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                        connectTrade(addressList);
                    }
                }
            }
        } else if (id == R.id.layout_logingp_on) {
            // The timeout picker's result is saved both to ProgressTimeGP_progress and to
            // app.ProgressTimeGP. initView restores it from there.
            popupWindow = new LoginPopupWindow(getActivity(), 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String result) {
                        minuteText.setText(result + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", result);
                        app.ProgressTimeGP = result;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            // The arrow icon opens the branch spinner's dropdown.
            branchSpinner.performClick();
        } else if (id == R.id.iv_user) {
            Intent accountIntent = new Intent(getActivity(), AccountManageActivity.class);
            accountIntent.putExtra("from_which_page_account", 14);
            // The chosen account returns through onActivityResult with result code 577.
            startActivityForResult(accountIntent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // With one or no account type there is nothing to switch, so the dialog is skipped.
            // The same rule applies to security modes below.
            if (accountTypeItems.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeItems);
        } else if (id == R.id.bt_check) {
            if (authTypeItems.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeItems);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





    /**
     * Delivered on the main thread. The broker is applied first, which rebuilds addresses and
     * reloads the config. Its code and name are then persisted so that initBase can restore them
     * next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokers = brokersEvent.getBrokers();
        if (brokers == null) return;
        applyBroker(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }
    /**
     * Shown when the server marks the login as needing a password change (loginType "1").
     * Confirming hands the inflated view to modfiyPwd.
     */
    private void showChangePwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }
    /**
     * Uses views found in initData, so initData must already have run. initBase may call
     * applyBroker, which loads the config. loadLoginConfig then runs again, so the auth and branch
     * UI always reflect the current tradeCfg.
     */
    @Override
    public void initView() {
        initBase();
        loadLoginConfig();
        titleText.setText(R.string.ql_gp_trade_login);
       // A stored account is shown masked while its full value is kept in zjzhAccount for the
       // login request.
       String strValue = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(strValue)) {
            zjzhAccount = strValue;
            accountInput.setText(StringUtils.maskSensitive(strValue));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        // With authCodeMode 1, the first picture code is generated as soon as the row becomes
        // visible.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A stored minute value overrides app.ProgressTimeGP; otherwise the app's current value is
        // shown.
        String minuteString = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(minuteString)) {
            minuteText.setText(minuteString + "分钟");
            app.ProgressTimeGP =minuteString;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }
        // Rebuilt here as well as in applyBroker, so the list is filled even when no broker was
        // applied.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }


    /**
     * Hides the shared title bar, reads authCodeMode and binds all views. It also restores
     * COUNTGP, the number of saved account slots, from GPACCOUNTVELUE.
     */
    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);

        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        branchSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView spinnertext = (TextView) rootView.findViewById(R.id.tv_yyb);
        branchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        branchSelectIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userSelectIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        accountInput.addTextChangedListener(accountWatcher);
        // Touches on the password field go through ListenerUtil.onTouchListener with
        // keyBoardDialog.
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
        bindClickListeners();
    }

    /**
     * Parses the 账号类型 and 安全方式 strings: entries are separated by '|' and fields by ','. An account
     * type takes its label from STD.getValue index 1 and its code from index 2. A security mode
     * takes its label from index 1 and its code from index 3. fileVersion is stored on app for the
     * login request.
     */
    private void loadLoginConfig() {
        // 读取交易登录配置文件
        if (tradeCfg == null){
            tradeCfg = app.getTradeCfg();
        }
        String accountTypes = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeMode2 = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // An empty config value splits into one empty entry. The switch icon is then hidden, but
        // the loop still creates one item.
        String[] split = accountTypes.split("\\|");
        if (split.length <= 1) rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        accountTypeItems.clear();
        if (split.length > 0) {
            for (int i = 0; i < split.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(split[i], 1, ',');
                item.code = STD.getValueInt(split[i], 2, ',');
                STD.getValueInt(split[i], 3, ',');
                accountTypeItems.put(i, item);
            }
        }
        // A saved account_type_gp wins; otherwise the first configured type's code is used. That
        // code then picks the label.
        accountType = app.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) {
            accountType = accountTypeItems.get(0).code;
        }
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        String[] split1 = authCodeMode2.split("\\|");
        authTypeItems.clear();
        if (split.length > 0) {
            for (int i = 0; i < split1.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(split1[i], 1, ',');
                item.code = STD.getValueInt(split1[i], 3, ',');
                STD.getValueInt(split1[i], 2, ',');
                authTypeItems.put(i, item);
            }
        }

        // Runs after both lists are rebuilt because setupAuthCodeMode reads authTypeItems.
        setupAuthCodeMode();
        setupBranchSpinner();
    }

    /**
     * Lists every stored addr_trade_gp entry, not the filtered list, showing field 2 of each
     * '|'-separated entry. The entry equal to app.mConnectAddress.gpAddress is marked as current
     * and preselected. Choosing an entry connects to that single address. addressDialogOpen stays
     * true while the dialog is up, and showErrorDialog stays silent during that time.
     */
    private void showAddressChoice() {
        List<String> list = app.spUtils.getArray("addr_trade_gp");
        String string = app.mConnectAddress.gpAddress;
        if (list == null || list.size() < 1) {
            return;
        }
        int choice = 0;
        List<String> listView = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String addr = STD.getValue(list.get(i), 2, '|');
            if (TextUtils.equals(list.get(i), string)) {
                addr += " (当前连接服务器)";
                choice = i;
            }
            listView.add(addr);
        }
        addressDialogOpen = true;
        SingleChoiceDialog choiceDialog = new SingleChoiceDialog(context);
        choiceDialog.setTitle("选择交易服务器");
        choiceDialog.setData(listView, choice, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String content, int position) {
                List<String> list1 = new ArrayList<>();
                list1.add(list.get(position));
                L.i("address==选择==>" +list1.get(0));
                connectTrade(list1);
                addressDialogOpen = false;
            }
        });
        choiceDialog.show();
    }


    /**
     * Clears addressDialogOpen and shows progress, then builds the trade connection from the given
     * addresses. A null connection means there was no usable address, so the progress is removed.
     * mainHandler must be set before connecting so that replies reach dispatchMessage.
     */
    private void connectTrade(List<String> addressList) {
        addressDialogOpen = false;
        showProgress("登录中，请稍侯...");
        //连接交易服务器
        app.initGpTradeNet(addressList);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // When not connected it calls release(); otherwise it calls startTradeConnect with a fixed
        // identifier string. The outcome arrives as messages 100, 107 or 205.
        if (!app.mTradegpNet.isConnected())
            app.mTradegpNet.release();
        else
            app.mTradegpNet.startTradeConnect("20090514.01");
    }

    /**
     * Returns true at once for any safeType other than 0. With safeType 0 and authCodeMode 1, an
     * empty input or one not exactly equal to authCode fails. A mismatch also draws a fresh code
     * so that the old one cannot be retried.
     */
    private boolean verifyAuthCode() {
        if (this.safeType != 0) {
            return true;
        }
        String trim = authCodeInput.getText().toString().trim();
        if (authCodeMode == 1) {
            if (trim.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!this.authCode.equals(trim)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }



    /**
     * Stores the local time as a yyyy-MM-dd HH:mm:ss string under login_time_gp.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = formatter.format(date);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", time + "");
    }

    /**
     * An empty RiskInfo goes straight to proceedLogin. Otherwise the dialog's buttons are built
     * from MutualInfo. Button values 1 and 2 continue the login, 3 and 4 open QQBIniURL, and any
     * other value only closes the dialog.
     */
    private void showRiskDialog() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(args);
            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    sdxDialog.dismiss();
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        proceedLogin();
                    } else if ("3".equals(item.value)||"4".equals(item.value)) {
                        String urlRisk = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(urlRisk)) {
                            // The lowercase comparison lets values such as "HTTP…" open in a
                            // browser. Any value starting with "http" matches the first test.
                            if (urlRisk.toLowerCase().startsWith("http") || urlRisk.toLowerCase().startsWith("https")) {
                                Intent it = new Intent();
                                it.setAction(Intent.ACTION_VIEW);
                                it.setData(Uri.parse(urlRisk));
                                startActivity(it);
                            } else {
                                // A non-web value is split on ',' and the first character after
                                // the first comma becomes the protocol index. For "a,7b" the index
                                // is "7". The activity returns as request 101, which continues the
                                // login.
                                String mSerialNum = urlRisk.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: "+mSerialNum);
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", mSerialNum);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 101);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    }

                }
            });

            sdxDialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /**
     * loginType "1" makes the user change the password before the login counts; any other value
     * finishes the login immediately.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Shows the clear button only while the account field has text.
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
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Combines the account and trade password kept in basicInfo with the old and new passwords.
     * The request is sent only when a trade connection exists; success comes back as message 100
     * with arg1 25.
     */
    private void modifyPassword(String pwd, String newPwd, int safeType2) {
        ModfiyPwdBean param = new ModfiyPwdBean();
        param.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        param.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        param.pwd = pwd;
        param.newPwd = newPwd;
        param.pwdType = safeType2;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(param);
        }
    }

    /**
     * Counts matches by restarting indexOf one character after each hit. The -2 sentinel makes the
     * first search start at 0. For example, "a|b|c" with "|" gives 2, and an empty original gives
     * 0.
     */
    private int countOccurrences(String original, String subSequence) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = original.indexOf(subSequence, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only request code 122 is handled. When the permission is denied, fixed placeholder
     * identifiers are used instead. Either way the connection continues with the current
     * addressList.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.app.IMEI = NetUtils.getIMEI(getActivity());
                    this.app.IMSI = NetUtils.getIMSI(getActivity());
                    this.app.ICCID = NetUtils.getICCID(getActivity());
                    this.app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                } else {
                    this.app.IMEI = "NoPermissionGetIMEI";
                    this.app.IMSI = "NoPermissionGetIMSI";
                    this.app.ICCID = "";
                    this.app.LINENUMBER = "";
                }
                connectTrade(addressList);
                break;
        }
    }


    /**
     * Receives trade-connection replies because connectTrade, modifyPassword and sendLoginRequest
     * set mainHandler on app.mTradegpNet.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Connection established. Password and command password are read again from the
                // inputs, and the request goes out once the public IP lookup finishes.
                if (msg.arg1 == 0) {
                    //连接成功，开始登陆
                    password = passwordInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();
                    loginWithRealIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // Login accepted. The credentials and modes used are copied into basicInfo for
                    // later trade calls. With gpSdxEnable, a non-empty AccountHint dialog comes
                    // before the risk dialog. Without gpSdxEnable, the risk dialog is skipped
                    // entirely.
                    dismissProgress();
                    AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPwd;
                    if (app.gpSdxEnable) {
                        String strs = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(strs)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", strs);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(args);
                            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    sdxDialog.dismiss();
                                    showRiskDialog();
                                }
                            });
                            sdxDialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskDialog();
                        }
                    } else {
                        proceedLogin();
                    }

                } else if (msg.arg1 == 25) {
                    // Password change accepted. commandPwd holds the new password set by
                    // modfiyPwd, and it must be stored before onLoginSuccess persists the account.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    // For broker code 34, this error triggers a silent retry with safeType 1 while
                    // the progress stays up. safeType keeps that value until setupAuthCodeMode or
                    // the mode dialog changes it.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && errorMsg.contains("您的账户已做过机器绑定")) {
                        // 账户已做过机器绑定时，按另一种安全方式重新登录
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection-failure text opens the server-choice error dialog and returns
                    // before refreshAuthCode.
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // 切换服务器对话框显示时不再弹出登录错误对话框
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                // Every other failure draws a new picture code, so the user must enter it again.
                refreshAuthCode();
                break;
            case 107:
                // 交易服务器连接失败
                app.isGpLogin = false;
                dismissProgress();
                // arg1 1 opens the server-choice dialog; any other value only toasts a String
                // payload.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String)
                        showToast((String) msg.obj);
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // Checks the network again to tell a local network loss (toast) apart from a
                // server failure (server-choice dialog).
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }

    }

    /**
     * Shows the broker name and the icon named appicon_<qsdm> from mipmap; for example, qsdm 12
     * looks up appicon_12. An id of 0 means no such resource and falls back to login_icon. It then
     * rebuilds the address list and reloads the trade config for this broker.
     */
    private void applyBroker(BrokersInfo broker) {
        brokerNameText.setText(broker.qsName);
        app.mBrokersInfo = broker;
        String imgName = "appicon_" + broker.qsdm;
        int imageId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imageId);
        imageId = (imageId == 0 ? R.mipmap.login_icon : imageId);
        brokerIcon.setImageResource(imageId);
        //默认地址
        HashSet<String> addressList = new HashSet<>(); // 服务器地址列表

        String serverAddrList = this.app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Entries in addr_list are read as addrN=value pairs separated by ','. The number of
            // '|' characters sets the upper bound for N, and the loop stops at the first missing
            // addrN.
            int serverAddrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverAddrCount; i++) {
                String serveraddr = STD.getPara(serverAddrList, "addr" + i, '=',
                        ',');
                if (TextUtils.isEmpty(serveraddr)) break;
                // Keeps addresses whose text contains the broker name and not 期权. Only the part
                // before the first '|' is stored.
                if (serveraddr.contains(broker.qsName) && !serveraddr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + serveraddr);
                    addressList.add(serveraddr.split("\\|")[0]);
                }
            }
        }

        //本地默认地址
        MIniFile miniFile = new MIniFile();
        // The bundled brokers.cfg asset supplies the same kind of list under [addr_list] add,
        // merged into the same set.
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int localAddrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= localAddrCount; i++) {
            String localaddr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(localaddr)) break;
            if (localaddr.contains(broker.qsName) && !localaddr.contains("期权")) {
                L.i(TAG, "localaddr:" + localaddr);
                addressList.add(localaddr.split("\\|")[0]);
            }
        }
        List<String> addresses = new ArrayList<>();
        // The HashSet removes duplicates from both sources but does not keep their order, so the
        // stored list order is not the source order.
        addresses.addAll(addressList);
        for (String s : addresses) {
            L.i(TAG, "Final addr--->" + s);
        }
        this.app.spUtils.putArray(addresses, "addr_trade_gp");
        this.addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        // 重新读取配置文件
        L.i(TAG, "读取配置文件:" + "trade_server" + broker.qsdm + ".ini");
        // The config is reset and fetched again so that loadLoginConfig reads the new broker's
        // account types, modes and branch setting.
        this.app.resetConfigurationFile();
        this.tradeCfg = this.app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * One choice parsed from the config: the label shown in the dialogs and the numeric code sent
     * to the server.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * The single error dialog; showErrorDialog closes any one still showing before creating a new
     * one.
     */
    private DialogUtils errorDialog;

    /**
     * Does nothing while the server-choice dialog is open. OK opens that dialog so the user can
     * retry another server, and Cancel just closes. Exceptions from showing the dialog are only
     * logged.
     */
    private void showErrorDialog(String msg) {
        if (addressDialogOpen) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {//先关闭旧的弹窗
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChoice();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * True from showAddressChoice until a server is picked or connectTrade runs.
     */
    private boolean addressDialogOpen;

    /**
     * Sends the login with the public IP from QueryIPUtil. If the lookup fails, the device's local
     * IP is used instead.
     */
    public void loginWithRealIp(final String account, final String tradePwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String realIp) {
                sendLoginRequest(account, tradePwd, accountType, realIp);
            }
        });
    }

    /**
     * Fills the login request from the arguments, the stored phone number and the device fields on
     * app. fileVersion comes from loadLoginConfig. The request is sent only when a trade
     * connection exists, but it is always stored as JSON under gplogin_info.
     */
    private void sendLoginRequest(final String account, final String tradePwd, final int accountType, String realIp) {
        TradeLoginBean param = new TradeLoginBean();
        param.type = accountType;
        param.att = 0;
        param.market = 0;
        param.account = account;
        param.tradePwd = tradePwd;
        //手机号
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
        // Only safeType 4 sends the auth input as safePwd; every other mode sends an empty string.
        if (safeType == 4) {
            param.safeType = safeType;
            param.safePwd = authCodeInput.getText().toString().trim();
        } else {
            param.safeType = safeType;
            param.safePwd = "";
        }
        param.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(param);
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(param));
    }


    /**
     * Scans slots GP_Account0..GP_Account<COUNTGP> and clears the first one whose accName equals
     * this account. saveAccount then appends a new slot, and the count is persisted. For example,
     * with COUNTGP 3 and the account in slot 2, slot 2 is cleared, slot 4 is written and 4 is
     * stored.
     */
    private void saveGpAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, this.account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);

    }

    /**
     * COUNTGP is increased before saving, so the new entry takes the next slot number. Each
     * shareholder id in gdzhList becomes a Shares entry.
     */
    private void saveAccount() {
        app.COUNTGP = app.COUNTGP + 1;
        Account account = new Account();
        String accName = this.account;
        String accPwd = password;
        account.accName = accName;
        account.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String id = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = id;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);

    }

    /**
     * Generates a new 4-character code and shows it as the image background. In debug builds with
     * safeType 0, the code is pre-filled into the input; in other builds the input is cleared.
     */
    private void refreshAuthCode() {
        authCode = authCode_Gen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCode_Gen.createAuthCode(authCode));
        authCode_Gen.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * The branch row appears only when 是否需要设置营业部 is exactly "yes". Entries dep1..depN (N from
     * DepAccount) become "name,code" strings from STD.getValue index 1 and STD.getValueInt index
     * 3; for example, name X with code 8 gives "X,8".
     */
    private void setupBranchSpinner() {
        if (tradeCfg == null){
            tradeCfg = app.getTradeCfg();
        }
        String clearance = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(clearance, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }

        if (businessFlag == 1) { // 设置营业部
            branchLayout.setVisibility(View.VISIBLE);
            tradZtIni = app.getTradZtMIniFile();
            int dep = tradZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            String[] tempStr = new String[dep];
            for (int i = 0; i < dep; i++) {
                String tmpDep = "dep" + (i + 1);
                String depValue = tradZtIni.ReadString("trade_zhongtai", tmpDep, "");
                if (depValue.length() > 0) {
                    String depName = STD.getValue(depValue, 1, ',');
                    int depCode = STD.getValueInt(depValue, 3, ',');
                    tempStr[i] = depName + "," + depCode;//拼成“名称,代码”
                }
            }
            strs = tempStr;

            mAdapter = new myAdapter();
            branchSpinner.setAdapter(mAdapter);
            // 选中上次保存的营业部
            branchSpinner.setSelection(getBusinessCode());
        } else {
            branchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The stored auth_code_gp wins; otherwise the first mode's code is used, and the result
     * becomes safeType. With one mode, code 0 shows the picture code without a switch button, and
     * any other code shows a numeric password field. With several modes, the switch button is
     * labelled with the matching mode. With no modes, safeType is left unchanged.
     */
    private void setupAuthCodeMode() {
        if (authTypeItems.size() > 0) {
            int authCodeType = app.spUtils.getInt("auth_code_gp", -1);
            if (authCodeType == -1) {
                authCodeType = authTypeItems.get(0).code;
            }

            if (authTypeItems.size() == 1) {
                if (authTypeItems.get(0).code == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authTypeItems.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypeItems.size(); i++) {
                    if (authTypeItems.get(i).code == authCodeType) {
                        checkButton.setText(authTypeItems.get(i).label);
                        break;
                    }
                }
                if (authCodeType == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }


            this.safeType = authCodeType;
        }
    }

    /**
     * Preselects the mode matching safeType. A choice is persisted as auth_code_gp and switches
     * the input: code 0 shows and refreshes the picture code, and any other code clears the field
     * and shows a numeric password field.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        int selectId = 0;
        String[] itemNames = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                selectId = i;
            }
            itemNames[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(itemNames, selectId, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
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
                checkButton.setText(content);
            }
        });
        dialog.show();
    }

    /**
     * Preselects the type matching accountType. A choice is persisted as account_type_gp, and code
     * 7 switches the label to 客户号.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        int selectId = 0;
        String[] itemNames = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                selectId = i;
            }
            itemNames[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(itemNames, selectId, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                app.spUtils.putInt("account_type_gp", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * The concatenated string is never empty, so the stored Busines_Code value is returned and
     * used as the spinner position.
     */
    private int getBusinessCode() {
        String business = app.spUtils.getInt("Busines_Code") + "";
        if (!TextUtils.isEmpty(business)) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /**
     * Saves the branch position only when a branch is required. The index comes from the last
     * myAdapter.getView call for the selected row.
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedBranchIndex);
        }
    }

    /**
     * Serves the static strs rows to the branch spinner; null rows show as empty text.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return strs == null ? 0 : strs.length;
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] split = (strs[position] == null ? "" : strs[position]).split(",");
            // Drawing the selected row also records it: the code after the comma becomes
            // app.yybCode, which sendLoginRequest sends as code_yyb.
            if (position == branchSpinner.getSelectedItemPosition() && strs[position] != null) {
                selectedBranch = strs[position];
                selectedBranchIndex = position;
                app.yybCode = split[1];
            }
            holder.tv_text.setText("" + split[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView tv_text;
        }
    }

    /**
     * Opens broker selection by router path. onEvent handles the BrokersEvent that carries a
     * broker choice.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

}
