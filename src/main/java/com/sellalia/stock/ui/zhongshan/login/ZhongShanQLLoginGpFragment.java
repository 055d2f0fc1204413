/*
 * Drives the stock trading login screen: it restores the chosen broker, merges and filters trade
 * server addresses, builds the account-type, safety-mode and yyb choices from the trade config,
 * and checks user input before connecting. Login runs in stages: onClick validates input and
 * connects through app.mTradegpNet with mainHandler attached, dispatchMessage receives each reply
 * and sends the login bean once connected, and on success optional risk dialogs and a
 * command-password change run before finishLogin saves the account and closes the activity. Most
 * state lives on the shared app object and in spUtils keys such as addr_trade_gp, account_gp and
 * auth_code_gp. initView uses views that only initData assigns, so initData has to run first.
 */
package com.sellalia.stock.ui.zhongshan.login;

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

/**
 * One onClick serves every view registered in bindClickListeners and initBase, and tells them
 * apart by view id; network replies arrive separately through dispatchMessage.
 */
public class ZhongShanQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ZhongShanQLLoginGpFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this fragment; initBusinessSpinner fills it
     * with "label,code" strings, and a slot stays null when its dep entry in the ini is empty.
     */
    private static String[] yybItems = null;
    public Gson gson = new Gson();
    public SPUtils prefUtils;
    protected MIniFile tradeIni;
    LoginPopupWindow loginPopupWindow;
    private EditText accountInput, pwdInput;
    private Button loginButton;
    private LinearLayout popupLayout;
    private TextView minuteText;
    private ImageView brokerIcon, yybIcon, userIcon, authCodeImage;
    private RelativeLayout yybLayout, authCodeLayout;
    private TextView titleText, backText, brokerNameText, accountTypeText;
    private EditText authCodeInput;
    private Spinner yybSpinner;
    private TextView clearButton;
    private String account;
    private String password;
    private myAdapter yybAdapter = null;
    /**
     * Set to 1 by initBusinessSpinner when the trade config asks for a yyb, otherwise -1;
     * saveBusinessCode only writes while it is 1.
     */
    private int businessCodeMode = -1;
    /**
     * This field and selectedYybIndex are not set by a listener but as a side effect inside
     * myAdapter.getView, when the row at the spinner's selected position is drawn.
     */
    private String selectedYybItem = "";
    private int selectedYybIndex = -1;
    /**
     * Holds the last generated 4-character captcha; checkAuthCode compares the typed text against
     * it with a case-sensitive equals.
     */
    private String authCodeValue;
    /**
     * Read in initData from LoginAuthCode/authcode with a default of 0; only the value 1 shows the
     * captcha layout and turns on the local captcha check.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Loaded lazily from app.getTradeCfg(); applyBroker replaces it after resetting the
     * configuration so that account types are rebuilt for the new broker.
     */
    private MIniFile tradeCfg = null;
    /**
     * Both arrays are keyed by list position 0..n-1, not by code, so get(i) in the dialogs lines
     * up with the chooser's "which" index.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Both codes go into the login bean. safeType 0 means the local captcha, 4 makes
     * sendTradeLogin send the typed text as safePwd, and any non-zero value skips the local
     * captcha check.
     */
    private int accountType, safeType;
    /**
     * Holds the command password; it is taken from the input on connect and replaced by the new
     * one in modfiyPwd, so the arg1 25 reply can save it.
     */
    private String commandPwd;
    private Button authCheckButton;
    private DialogUtils messageDialog;
    /**
     * The address list that connectTradeServer uses by default; it is rebuilt from addr_trade_gp,
     * filtered by the saved select_addr_trade_gp keyword.
     */
    private List<String> addressList;
    /**
     * True while the server chooser is open; showErrorDialog returns early during that time so no
     * failure dialog stacks on top of the chooser.
     */
    private boolean addressSelecting;

    /**
     * 账户文本改变时的监听
     */
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is only visible while the account field holds text.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The unmasked fund account. The field itself shows a masked form, so onClick uses
     * StringUtils.replaceIfMasked to swap the real value back in before logging in.
     */
    private String savedAccountZjzh;
    private View.OnClickListener accountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                // The broker picked in that activity comes back as a BrokersEvent, which onEvent
                // handles.
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Also has side effects: it assigns iniFile, which initBase and initData read later, and when
     * SmsSwitch/switch is 1 and no phone is stored it opens AuthCodeActivity with request code 1.
     * If that activity is cancelled, onActivityResult posts LoginEvent(0, 0) and finishes the
     * host.
     */
    @Override
    public int getLayoutId() {
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1
                && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            //判断是否绑定手机号，无绑定强制跳出界面
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Broker restore only runs when login/qsdm in the ini is exactly 0; any other value, including
     * the default -1 when the key is absent, returns at once and leaves the broker views unset.
     */
    public void initBase() {
        int brokerCode = iniFile.ReadInt("login", "qsdm", -1);
        if (brokerCode != 0) {
            return;
        }

        // A stored brokers_code of 0 is treated as no broker chosen, so the label asks the user to
        // pick one.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row only becomes clickable while no broker is set or no trade login is
        // active, so the broker cannot change after a login.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            // 查询账户登录后不允许更换账户
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }

    /**
     * Runs on the main thread because it updates views. The broker is applied before it is saved,
     * so a broker with a null payload is dropped and nothing is written.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBroker(brokersInfo);
        //保存券商信息到本地
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * Shows the broker's name and icon, then builds the trade address list from two sources: the
     * server list in addr_list and the default list in assets brokers.cfg. An entry is kept only
     * when it contains the broker name and does not contain "期权", and only the text before its
     * first '|' is kept.
     */
    private void applyBroker(BrokersInfo tmpqs) {
        brokerNameText.setText(tmpqs.qsName);
        app.mBrokersInfo = tmpqs;
        String appicon_png = "appicon_" + tmpqs.qsdm;
        // The icon resource name is "appicon_" plus qsdm, so qsdm 34 looks up mipmap appicon_34;
        // getIdentifier returns 0 when no such resource exists, and login_icon is used instead.
        int broker_imageid = getResources().getIdentifier(appicon_png, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + broker_imageid);
        brokerIcon.setImageResource(broker_imageid == 0 ? R.mipmap.login_icon : broker_imageid);

        // The HashSet removes entries that appear in both lists, but it also drops their original
        // order.
        Set<String> uniqueAddresses = new HashSet<>();

        // 从服务器回来的地址列表
        String serverAddrList = app.spUtils.getString("addr_list");

        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' separators is taken as the number of addrN keys. For example
            // "addr1=a|x,addr2=b|y," holds 2 bars, so addr1 and addr2 are read.
            int count = countOccurrences(serverAddrList, "|"); // addr1, addr2..; addr数量==分隔符(|)数量

            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');

                // 地址为空时结束
                if (TextUtils.isEmpty(addr)) {
                    // Reading stops at the first missing addrN, so a gap in the numbering hides
                    // every later entry.
                    break;
                }

                if (addr.contains(tmpqs.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    uniqueAddresses.add(addr.split("\\|")[0]);
                }
            }
        }

        // 本地地址列表(默认)
        MIniFile brokersIni = new MIniFile();
        brokersIni.setData(brokersIni.getFromAssets(context, "brokers.cfg"));
        String addrList = brokersIni.ReadString("addr_list", "add", "");

        L.i(TAG, "addrList=" + addrList);
        // The assets list goes through the same count-and-filter steps as the server list, and
        // adds into the same set.
        int count = countOccurrences(addrList, "|");

        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            // 地址为空时结束
            if (TextUtils.isEmpty(addr)) {
                break;
            }

            if (addr.contains(tmpqs.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);

                uniqueAddresses.add(addr.split("\\|")[0]);
            }
        }

        // 将地址列表存储在 ArrayList 中
        List<String> filteredAddressList = new ArrayList<>();
        // The list order follows the HashSet's iteration order, not the order of either source
        // list.
        filteredAddressList.addAll(uniqueAddresses);

        // 打印最终地址
        for (String addr : filteredAddressList) {
            L.i(TAG, "Final addr--->" + addr);
        }

        // 将地址列表存储到SharedPreferences
        app.spUtils.putArray(filteredAddressList, "addr_trade_gp");
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + tmpqs.qsdm + ".ini");
        //读取配置文件
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        initAccountTypes();
    }

    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, and only RESULT_OK also checks requestCode. Any cancelled child
        // activity, whatever it was opened for, posts LoginEvent(0, 0) and finishes the host
        // activity.
        switch (resultCode) {
            case 0:
                EventBus.getDefault().post(new LoginEvent(0, 0));
                getActivity().finish();
                break;
            case Activity.RESULT_OK:
                // Request 101 is the RiskCheckActivity opened from handleRiskInfo; an OK result
                // there continues the login with proceedLogin.
                if (requestCode == 101) proceedLogin();
                break;
            // 577 is a custom result that carries the chosen account; data has to be non-null in
            // this case. The real value is kept in savedAccountZjzh and only the masked form is
            // shown.
            case 577:
                String zjzh = data.getStringExtra("account_gp_zjzh");
                savedAccountZjzh = zjzh;
                String masked = StringUtils.maskSensitive(zjzh);
                accountInput.setText(masked);
                accountInput.setSelection(accountInput.getText().toString().trim().length());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: network, non-empty account, unmasking of the account,
        // non-empty password, captcha, and then the READ_PHONE_STATE permission. The device
        // identifiers are read just before connecting, so the login bean carries them.
        if (v.getId() == R.id.btn_login_trade) {
            String accountText = accountInput.getText().toString().trim();
            password = pwdInput.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountText)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The masked text only turns back into the saved account after the empty check, so a
            // masked field still counts as filled in.
            account = StringUtils.replaceIfMasked(accountText, savedAccountZjzh);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            //是否验证码登录
            if (checkAuthCode()) {
                //READ_PHONE_STATE权限检测
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTradeServer(addressList);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    // When permission is missing this path only shows a tip and does not connect.
                    // If a request with code 122 follows, onRequestPermissionsResult connects
                    // whether or not permission is granted.
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                }
            }
        } else if (v.getId() == R.id.layout_logingp_on) {
            loginPopupWindow = new LoginPopupWindow(getActivity(), 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                // The chosen minutes are saved under ProgressTimeGP_progress and copied to
                // app.ProgressTimeGP, which initView restores on the next start.
                loginPopupWindow.setCallback(input -> {
                    minuteText.setText(input + "分钟");
                    app.spUtils.putString("ProgressTimeGP_progress", input);
                    app.ProgressTimeGP = input;
                });
            }
        } else if (v.getId() == R.id.iv_yyb2) {
            // The arrow icon just opens the yyb spinner's dropdown.
            yybSpinner.performClick();
        } else if (v.getId() == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (v.getId() == R.id.iv_accType) {
            // A chooser with one entry would offer nothing to pick, so the tap is ignored unless
            // there are at least two account types; the auth button below follows the same rule.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:   //READ_PHONE_STATE权限请求
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //获得授权
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                } else {                                                                    // 未获得授权
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                connectTradeServer(addressList);
                break;
        }
    }

    /**
     * initAccountTypes is called again here because initBase may return early without calling
     * applyBroker, and the type lists still have to be built.
     */
    @Override
    public void initView() {
        initBase();
        initAccountTypes();
        titleText.setText(R.string.ql_gp_trade_login);
        String zjzh = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(zjzh)) {
            savedAccountZjzh = zjzh;
            String masked = StringUtils.maskSensitive(zjzh);
            accountInput.setText(masked);
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }

        // 是否开启验证码
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else authCodeLayout.setVisibility(View.GONE);

        // A saved minute value overrides app.ProgressTimeGP; without one, the app's existing value
        // is shown.
        String progress_minute = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progress_minute)) {
            minuteText.setText(progress_minute + "分钟");
            app.ProgressTimeGP = (progress_minute);
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        // Restores the filtered address list so a login works without choosing a broker again in
        // this session.
        List<String> addr_list = app.spUtils.getArray("addr_trade_gp");
        String currentAddress = app.spUtils.getString("select_addr_trade_gp");
        addressList = filterByKeyword(addr_list, currentAddress);
    }

    /**
     * Apart from finding views, it hides the title bar, reads authCodeMode, loads app.COUNTGP (the
     * number of saved account records) from GPACCOUNTVELUE, and wires the listeners.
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
        pwdInput = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);

        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        popupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);

        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);

        prefUtils = SPUtils.getInstance(getActivity());

        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");

        authCheckButton = (Button) rootView.findViewById(R.id.bt_check);
        accountInput.addTextChangedListener(accountWatcher);
        bindClickListeners();
    }

    /**
     * Clears addressSelecting so failures can show dialogs again, then builds the trade net from
     * the given addresses. Setting mainHandler routes every later reply into dispatchMessage. A
     * connected net starts the trade handshake with a fixed version string; a net that is not
     * connected is released instead.
     */
    private void connectTradeServer(List<String> addressList) {
        addressSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addressList);
        // When initGpTradeNet leaves no net, for instance because the list is empty, the progress
        // is closed and nothing is sent.
        if (app.mTradegpNet == null) {    //连接地址为空
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }

        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Used for connection failures. It replaces any dialog already showing with a new one whose OK
     * button opens the server chooser, so the user can retry on another address. Errors while
     * showing the dialog are only logged.
     */
    private void showErrorDialog(String msg) {
        if (addressSelecting) return;
        try {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(context, "提示", msg, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressSelectDialog();
                    messageDialog.dismiss();
                }
            });

            messageDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 显示地址选择对话框
     */
    private void showAddressSelectDialog() {
        //addr配置
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        final String currentAddress = app.mConnectAddress.gpAddress;

        if (addresses != null && addresses.size() >= 1) {
            int index = 0;
            int position = 0;
            List<String> items = new ArrayList<>();
            for (final String item : addresses) {
                String title = STD.getValue(item, 2, '|');

                if (TextUtils.equals(item, currentAddress)) {
                    title += " (当前连接服务器)";
                    index = position;
                }
                items.add(title);
                position++;
            }

            // Set before the dialog shows so that failures reported while it is open do not raise
            // a second error dialog.
            addressSelecting = true;

            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(items, index, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String text, int which) {
                    List<String> mList = new ArrayList<>();
                    mList.add(addresses.get(which));
                    L.i("address==选择==>" + mList.get(0));
                    connectTradeServer(mList);
                    addressSelecting = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Counts matches of substr in str. -2 marks the first pass so the search starts at index 0,
     * and each later search resumes one character past the last hit, so overlapping matches count
     * too. For example "a|b|" gives 2, and an empty str gives 0.
     */
    private int countOccurrences(String str, String substr) {
        int count = 0;
        int lastIndex = -2;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex = str.indexOf(substr, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Handles replies from the trade net. Code 100 with arg1 0 sends the login, arg1 1
        // finishes a successful login, and arg1 25 follows the command-password change. Codes 102,
        // 107 and 205 report failures, and each failure path generates a new captcha.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    // The password and command password are read again from the inputs when the
                    // connection reply arrives, so the values sent are the ones on screen at that
                    // moment.
                    password = pwdInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();
                    loginWithRealIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    //记录登录信息
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With gpSdxEnable on, a non-empty AccountHint is shown first and its button
                    // leads into handleRiskInfo; otherwise the login goes straight on to
                    // proceedLogin.
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        // 风险提示、风险测评功能 「存在风险提示」
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    handleRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");

                        } else {
                            //在此跳转至风险提示、风险测评页面
                            handleRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // Stores the new command password that modfiyPwd set, then completes the login
                    // through finishLogin.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    app.isGpLogin = true;
                    finishLogin();
                    saveLoginTime();   //记录登录时间
                    saveBusinessCode();  //记录营业部代码
                    getActivity().finish();
                }
                break;
            case 102:
                Object obj = msg.obj;
                if (obj instanceof String) {
                    String errorMsg = (String) obj;

                    //有些账户需要机器绑定
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && errorMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, password, accountType);
                        return;
                    }

                    dismissProgress();
                    // A connection failure gets the dialog that can open the server chooser; any
                    // other error text is shown plainly, unless a dialog is already showing.
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }

                    if (messageDialog == null || !messageDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 107:
                // Marks the account as not logged in. arg1 1 is treated as a connection failure
                // that offers the server chooser; any other arg1 shows a string payload as a
                // toast.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // Checks the device network state to tell a server-side failure (with the chooser
                // offered) from a local network problem (a toast only).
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
     * Saves the account under account_gp and in the history slots, then posts LoginEvent(2, 3),
     * records the login time and yyb index, and finishes the host activity.
     */
    private void finishLogin() {
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        saveAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();   //记录登录时间
        saveBusinessCode();  //记录营业部代码
        getActivity().finish();
    }

    /**
     * When the server sent RiskInfo, a dialog labelled with MutualInfo shows it. Button values "1"
     * and "2" continue with proceedLogin, "3" and "4" open QQBIniURL, and any other value only
     * closes the dialog. Without RiskInfo the login continues directly.
     */
    private void handleRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                        //继续验证首次登录流程
                        proceedLogin();
                    } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                        //外链
                        String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            // Web addresses open in an external viewer and do not return here. Any
                            // other value has to contain a comma followed by at least one
                            // character, because the first character after the comma becomes
                            // protical_index; for "x,2y" it is "2".
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);

                            } else {
                                String[] split = url.split(",");
                                String protocal_index = split[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocal_index);
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocal_index);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    // Request 101 means an OK result from RiskCheckActivity comes
                                    // back through onActivityResult into proceedLogin.
                                    startActivityForResult(intent, 101);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }

                            }
                        }
                    }

                }
            });
            dialog.show(getFragmentManager(), "riskInfo");

        } else {
            //继续验证首次登录流程
            proceedLogin();
        }
    }

    /**
     * loginType "1" requires a change of the command password before finishing; its success
     * arrives as message 100 with arg1 25, which then calls finishLogin.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            finishLogin();
        }
    }

    /**
     * Saves the spinner position, not the code itself, so getBusinessCode can restore the same row
     * on the next start.
     */
    private void saveBusinessCode() {
        if (businessCodeMode == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Returns true when the login may go on. Any non-zero safeType skips this check, because that
     * mode sends the typed value to the server instead. With safeType 0 and authCodeMode 1, an
     * empty input or a mismatch shows a message, and a mismatch also generates a new code.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) return true;
        String checkNumber = authCodeInput.getText().toString().trim();

        if (authCodeMode == 1) {
            if (checkNumber.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }

            if (!authCodeValue.equals(checkNumber)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // The drawable shown comes from the first createAuthCode call; the second call builds a
        // separate drawable from the same code, and only that one's bitmap is recycled.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        // 如果是调试模式，显示验证码
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCodeValue);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * The dialog's confirm choice hands the inflated layout to modfiyPwd, which reads the three
     * password fields from it.
     */
    private void showChangePwdDialog() {

        //加载布局
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                //确认按钮修改密码
                modfiyPwd(dialogView);
            }
        });

        dialog.show();
    }

    /**
     * Checks, in order, that the old, new and confirm fields are filled and that the new and
     * confirm values match. commandPwd is updated before the request goes out, so the success
     * reply can store the new value.
     */
    public void modfiyPwd(View dialogView) {
        EditText oldpwdEdit = (EditText) dialogView.findViewById(R.id.et_pwd);
        EditText newpwdEdit = (EditText) dialogView.findViewById(R.id.et_newPwd);
        EditText configEdit = (EditText) dialogView.findViewById(R.id.et_confirmPwd);

        if (TextUtils.isEmpty(oldpwdEdit.getText().toString().trim())) {
            showToast("请输入原密码");
            return;
        }

        if (TextUtils.isEmpty(newpwdEdit.getText().toString().trim())) {
            showToast("请输入新密码");
            return;
        }

        if (TextUtils.isEmpty(configEdit.getText().toString().trim())) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newpwdEdit.getText().toString().trim(), configEdit.getText().toString().trim())) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        commandPwd = newpwdEdit.getText().toString().trim();
        requestModifyPwd(oldpwdEdit.getText().toString().trim(), newpwdEdit.getText().toString().trim(), 4);
    }

    /**
     * pwdType 4 selects the command password. The trade password comes from gpAccountInfo, which
     * the login-success branch filled in. Without a trade net no request is sent and no reply will
     * come back.
     */
    private void requestModifyPwd(String oldPwd, String pwd, int pwdType) {
        ModfiyPwdBean modifyPwdBean = new ModfiyPwdBean();
        modifyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modifyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modifyPwdBean.pwd = oldPwd;
        modifyPwdBean.newPwd = pwd;
        modifyPwdBean.pwdType = pwdType;       //4 修改认证口令

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modifyPwdBean);
        }
    }

    /**
     * The yyb row shows only when "是否需要设置营业部" is "yes". Then DepAccount from the trade_zhongtai
     * section gives the count, and each depN entry becomes field 1 plus the integer of field 3,
     * joined by a comma. An empty depN leaves its slot null, and the adapter shows that slot as a
     * blank row.
     */
    private void initBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String isgetid = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        boolean isYes = TextUtils.equals(isgetid, "yes");
        if (isYes) {
            businessCodeMode = 1;
        } else {
            businessCodeMode = -1;
        }

        if (businessCodeMode == 1) {
            yybLayout.setVisibility(RelativeLayout.VISIBLE);
            tradeIni = app.getTradZtMIniFile();
            int cnt = tradeIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybItems = new String[cnt];
            for (int i = 0; i < yybItems.length; ++i) {
                String tmpString = "dep" + (i + 1);
                String depAccountInfo = tradeIni.ReadString("trade_zhongtai", tmpString, "");
                if (depAccountInfo.length() > 0) {
                    String subString = STD.getValue(depAccountInfo, 1, ',');
                    int subVlaueInt = STD.getValueInt(depAccountInfo, 3, ',');
                    yybItems[i] = subString + "," + subVlaueInt;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);

            // Restores the saved position. A saved index past the end of a shorter list would not
            // match any row.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(RelativeLayout.GONE);
        }

    }

    /**
     * Concatenating with "" gives a non-empty string for any int, so the stored Busines_Code is
     * returned as SPUtils reads it.
     */
    private int getBusinessCode() {
        //获得营业部代码,默认返回0
        int bussinessCode = 0;
        String bussinessStr = "" + app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(bussinessStr)) {
            bussinessCode = app.spUtils.getInt("Busines_Code");
        }
        return bussinessCode;
    }

    /**
     * 获取外网IP后发送登录请求，失败时使用本机IP
     */
    public void loginWithRealIp(final String zjzh, final String pwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String response) {
                sendTradeLogin(zjzh, pwd, accountType, response);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(zjzh, pwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Fills the login bean from the arguments, the device identifiers on app and the current
     * safeType. Only safeType 4 sends the input text as safePwd; other modes send an empty string.
     * code_yyb is the app.yybCode that myAdapter.getView set.
     */
    private void sendTradeLogin(String zjzh, String pwd, int accountType, String ip) {

        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = zjzh;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(getActivity());
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (this.safeType == 4) {
            bean.safeType = this.safeType;
            bean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            bean.safeType = this.safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;

        // The handler is attached again before sending, because the change-password request may
        // have set it too; the login reply comes back as message 100 with arg1 1.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }

        // The serialized bean is stored under gplogin_info even when there was no trade net to
        // send it through.
        String strjson = new Gson().toJson(bean);
        app.spUtils.putString("gplogin_info", strjson);
    }

    /**
     * Checks slots GP_Account0 through GP_Account{COUNTGP} and clears the first one holding the
     * same account, then appends a fresh record and saves the count. For example, with COUNTGP 2
     * and a match in slot 1, slot 1 is cleared and the new record goes to slot 3; cleared slots
     * are not reused.
     */
    private void saveAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account acc = AccountTool.getUser(gson, prefUtils, "GP_Account" + i);
            if (acc != null && TextUtils.equals(acc.accName, account)) {
                AccountTool.clearUser(prefUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccountRecord();      //保存账户信息到历史对象中
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void saveAccountRecord() {
        // The counter goes up before saving, so starting from 0 the first record lands in
        // GP_Account1.
        app.COUNTGP++;
        Account acc = new Account();
        String account = this.account;
        String accountpwd = this.password;
        acc.accName = account;
        acc.accPwd = accountpwd;

        // Each shareholder account from the login reply is kept under shaName in the record's lst.
        for (AccountInfo.StockHolderInfo holderInfo : app.gpAccountInfo.gdzhList) {
            String accountnum = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = accountnum;
            acc.lst.add(shares);
        }
        AccountTool.saveUser(acc, gson, prefUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = format.format(date);
        L.e("当前时间：" + nowTime);
        app.spUtils.putString("login_time_gp", "" + nowTime);
    }

    /**
     * Reads the account types from "账号类型": entries are separated by '|', with the label in field 1
     * and the code in field 2. The auth modes from "安全方式" put the code in field 3 instead. It also
     * sets app.fileVersion from base/ver, and the two init calls at the end depend on both arrays
     * being built.
     */
    private void initAccountTypes() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String str = "";
        String authway = "";
        str = tradeCfg.ReadString("login", "账号类型", str);
        authway = tradeCfg.ReadString("login", "安全方式", authway);

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        //账号类型
        String[] type = str.split("\\|");

        if (type.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        accountTypes.clear();
        if (type.length > 0) {
            for (int i = 0; i < type.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(type[i], 1, ',');
                kv.code = STD.getValueInt(type[i], 2, ',');
                STD.getValueInt(type[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        int type_code;
        type_code = app.spUtils.getInt("account_type_gp", -1);
        // A saved account_type_gp wins; with none saved, the first configured type is used. Code 7
        // labels the field as a customer number, and every other code labels it as a fund account.
        if (type_code == -1) {
            type_code = accountTypes.get(0).code;
        }

        if (type_code == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = type_code;

        //安全方式
        String[] authtypes = authway.split("\\|");
        authTypes.clear();
        if (type.length > 0) {
            for (int i = 0; i < authtypes.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(authtypes[i], 1, ',');
                kv.code = STD.getValueInt(authtypes[i], 3, ','); // 安全方式
                STD.getValueInt(authtypes[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        initAuthTypes();
        initBusinessSpinner();
    }

    /**
     * Sets safeType from the saved auth_code_gp, or from the first configured mode, and arranges
     * the inputs to match. With a single mode the chooser button is hidden in captcha mode and
     * shows the mode's label otherwise. With several modes the button stays visible and is
     * labelled with the matching mode; if no mode matches the saved code, its text stays
     * unchanged.
     */
    private void initAuthTypes() {

        if (authTypes.size() > 0) {
            int type_code;
            type_code = app.spUtils.getInt("auth_code_gp", -1);
            if (type_code == -1) {
                type_code = authTypes.get(0).code;
            }
            safeType = type_code;
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    // Non-zero modes take a numeric password-style input, the captcha image is
                    // hidden, and any leftover text is cleared.
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authCheckButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == type_code) {
                        authCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (type_code == 0) {   // 验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
        }
    }

    /**
     * Preselects the entry whose code equals the current safeType, or entry 0 when none matches. A
     * choice is saved under auth_code_gp and the inputs are switched over; choosing captcha mode
     * also generates a new code.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> authTypes) {
        String[] items = new String[authTypes.size()];
        int dta = 0;
        for (int i = 0; i < authTypes.size(); i++) {
            if (authTypes.get(i).code == this.safeType) {
                dta = i;
            }
            items[i] = authTypes.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, dta, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                app.spUtils.putInt("auth_code_gp", authTypes.get(which).code);
                safeType = authTypes.get(which).code;
                if (authTypes.get(which).code == 0) {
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
                authCheckButton.setText(text);
            }
        });
        dialog.show();

    }

    /**
     * Works like showAuthTypeDialog, but for accountType and account_type_gp; code 7 shows the
     * customer-number label and every other code the fund-account label.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        String[] items = new String[accountTypes.size()];
        int dta = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).code == this.accountType) {
                dta = i;
            }
            items[i] = accountTypes.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, dta, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                app.spUtils.putInt("account_type_gp", accountTypes.get(which).code);
                accountType = accountTypes.get(which).code;
                if (accountTypes.get(which).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });

        dialog.show();
    }

    /**
     * Holds one entry from the config: the label shown in a chooser and the numeric code that is
     * sent or saved.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Serves the static yybItems to the spinner. getItem returns only the position, so the
     * selected text is taken from yybItems and not from the adapter.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (yybItems == null) ? 0 : yybItems.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are reused through the ViewHolder stored in the view's tag, so the TextView is
            // only looked up once per inflated row.
            if (convertView == null) {
                //如果缓存convertView为空，则需要创建View
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.tv_text);
                //setTag()将一个类对象实例与View绑定在一起；
                convertView.setTag(holder);
            } else {
                //直接取出与View绑定在一起的类对象实例；
                holder = (ViewHolder) convertView.getTag();
            }

            // A null slot renders as an empty label. Non-null slots are built as "label,code", so
            // index 1 exists whenever the code is read.
            String[] lableValue = (yybItems[position] == null ? "" : yybItems[position]).split(",");
            // Drawing the selected row is what records the selection: it sets selectedYybItem,
            // selectedYybIndex and app.yybCode, and sendTradeLogin and saveBusinessCode later read
            // these.
            if (position == yybSpinner.getSelectedItemPosition() && yybItems[position] != null) {
                selectedYybItem = yybItems[position];
                selectedYybIndex = position;
                app.yybCode = lableValue[1];
            }
            holder.labelView.setText("" + lableValue[0]);


            return convertView;
        }

        public final class ViewHolder {
            public TextView labelView;
        }
    }
}
