/*
 * Runs the stock trading login screen: it restores the saved broker, account and security options,
 * builds the list of trade server addresses, checks the typed input and then connects and logs in
 * through app.mTradegpNet. getLayoutId sets app and iniFile, which initData reads; initView and
 * the config loaders it calls use the views that initData looks up, so that order must hold.
 * Server replies arrive in dispatchMessage, which retries, shows errors with a server picker, or
 * on success walks through optional account-hint, risk and assessment dialogs before
 * handleLoginResult. State is shared through app fields and SharedPreferences keys such as
 * account_gp, addr_trade_gp and the GP_Account slots. A successful login saves the account, login
 * time and branch index, posts a sticky LoginEvent and finishes the host activity.
 */
package com.sellalia.stock.ui.datong.login;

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
import com.sellalia.utils.HqUtil;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every view wired in bindListeners, receives broker changes
 * through the EventBus subscriber onEvent, and handles trade network replies in its
 * dispatchMessage override.
 */
public final class DaTongQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DaTongQLLoginGpFragment.class.getSimpleName();

    /**
     * Account type code sent as TradeLoginBean.type and copied into gpAccountInfo on success; it
     * comes from the account_type_gp preference, else the first configured entry, and changes when
     * the user picks another type.
     */
    private int accountType;
    /**
     * Security method code: 0 means the local picture captcha checked by checkAuthCode, 4 sends
     * the auth field text as safePwd, and any other value sends an empty safePwd. It is set by
     * updateAuthCodeView, by the auth type dialog, and forced to 1 for the machine-binding retry
     * in dispatchMessage.
     */
    private int safeType;
    /**
     * Stays -1 until initData reads LoginAuthCode/authcode; only the value 1 shows the captcha row
     * and makes checkAuthCode enforce it.
     */
    private int authCodeType = -1;

    private QlMobileApp app;
    private SPUtils spUtils;
    private final Gson gson = new Gson();

    /**
     * Unmasked account actually sent to the server, resolved in onClick from the typed text and
     * zjzhPrefix.
     */
    private String account;
    private String tradePwd;
    /**
     * Stored as CommandPassWord after login; filled from the modify-password dialog or, on the
     * re-login reply, from the auth code field.
     */
    private String commandPwd;

    private myAdapter adapter = null;
    /**
     * Static, so the branch list outlives this fragment instance; each entry is "name,code" and
     * slots stay null when their config value is empty.
     */
    private static String[] depAccounts = null;
    /**
     * 1 only when the trade config asks for a business branch; it gates both the branch row and
     * saveBusinessCode.
     */
    private int businessFlag = -1;
    private String yybName = "";
    /**
     * Updated as a side effect of myAdapter.getView when it draws the spinner's selected row, so
     * it reflects the last rendered selection.
     */
    private int yybIndex = -1;
    /**
     * Candidate server addresses handed to connectTrade; rebuilt in initView and applyBrokers from
     * addr_trade_gp filtered by select_addr_trade_gp.
     */
    private List<String> tradeIp;
    /**
     * Holds the full account behind the masked text shown in etUser, so the real value is still
     * available when the user does not retype it.
     */
    private String zjzhPrefix;
    /**
     * Loaded lazily from app.getTradeCfg; applyBrokers replaces it after a broker change so later
     * reads see the new broker's config.
     */
    private MIniFile tradeCfg = null;
    /**
     * Both arrays are keyed by position 0..n-1 in config order, which is what the choice dialogs
     * rely on when mapping a clicked position back to a type code.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();

    private MIniFile ztIniFile;
    private LoginPopupWindow popupWindow;
    /**
     * Kept so a new error replaces a visible one and so a plain error message is not stacked over
     * it in dispatchMessage.
     */
    private DialogUtils errorDialog;

    private final AuthCode authCodeGenerator = new AuthCode();
    /**
     * Last generated captcha text; checkAuthCode compares the typed value against it.
     */
    private String authCode;

    private TextView tvBack;
    private ImageView ivUser;
    private TextView tvTitle;
    private EditText etUser;
    private TextView tvBroker;
    private ImageView ivBrokerIcon;
    private EditText etPwd;
    private TextView tvAccountType;
    private Spinner yybSpinner;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private Button btnLogin;
    private LinearLayout layoutLoginGp;
    private TextView tvLoginGpMinute;
    private TextView tvClear; // 清除账号
    private RelativeLayout yybLayout;
    private ImageView ivBranch;
    private Button btCheck;
    private RelativeLayout rlLoginAuthCode;

    /**
     * Shows the clear-account button only while the account field holds text, hiding it again once
     * emptied by tv_clear or by typing.
     */
    TextWatcher userTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
     * Besides returning the layout, initializes app and iniFile; when SmsSwitch/switch is 1 and no
     * phone is saved it launches AuthCodeActivity with request code 1, and a cancelled result
     * there finishes the host in onActivityResult.
     */
    @Override
    public int getLayoutId() {
        app = super.app;
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                HqUtil.getIntent(intent);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Runs after initData has looked up the views; initBase may already call applyBrokers, which
     * loads the account config, and loadAccountConfig then runs again for the no-broker case.
     */
    @Override
    public void initView() {
        initBase();
        loadAccountConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);
        // A saved account is displayed masked while zjzhPrefix keeps the full value, and the
        // cursor is moved to the end of the masked text.
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            zjzhPrefix = account;
            etUser.setText(StringUtils.maskSensitive(account));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }

        // authCodeType was read in initData, so this depends on initData having run first.
        if (authCodeType == 1) {
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthCode.setVisibility(View.GONE);
        }
        // A saved connection time overrides the app default and is copied back into
        // app.ProgressTimeGP so both agree.
        String progressTimeGP = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progressTimeGP)) {
            tvLoginGpMinute.setText(progressTimeGP + "分钟");
            app.ProgressTimeGP = progressTimeGP;
        } else {
            tvLoginGpMinute.setText(app.ProgressTimeGP + "分钟");
        }


        // Restores the candidate address list narrowed by the address the user last selected.
        List<String> tempTradeIp = app.spUtils.getArray("addr_trade_gp");
        String selectAddress = app.spUtils.getString("select_addr_trade_gp");
        tradeIp = filterByKeyword(tempTradeIp, selectAddress);

    }

    /**
     * Hides the shared title bar, reads the captcha switch, looks up every view used elsewhere and
     * wires the listeners.
     */
    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeType = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        tvTitle = rootView.findViewById(R.id.tv_title);
        tvBack = rootView.findViewById(R.id.tv_back);
        tvBroker = rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = rootView.findViewById(R.id.iv_qsicon);

        etUser = rootView.findViewById(R.id.et_user);
        etPwd = rootView.findViewById(R.id.et_pwd);
        tvAccountType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginGp = rootView.findViewById(R.id.layout_logingp_on);
        tvLoginGpMinute = rootView.findViewById(R.id.tv_logingp_minute);

        yybSpinner = rootView.findViewById(R.id.spinner_yyb);
        TextView tvBranch = rootView.findViewById(R.id.tv_yyb);
        yybLayout = rootView.findViewById(R.id.rl_yyb_code);
        ivBranch = rootView.findViewById(R.id.iv_yyb2);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        rlLoginAuthCode = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(getActivity());
        // COUNTGP is the highest used GP_Account slot index and bounds the scan in
        // removeSavedAccount.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        btCheck = rootView.findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);

        etUser.addTextChangedListener(userTextWatcher);

        bindListeners();

        // The privacy checkbox is only set up where supported; checkPrivacyChecked in onClick
        // checks the same id.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) initPrivacyCheckBox(R.id.cb_agree);

    }

    /**
     * 统计 s中 包含 sub 字符串的个数
     */
    private int countOccurrences(String s, String sub) {
        // index starts at the sentinel -2 so the first pass searches from 0; later passes start
        // one past the last match, so overlapping matches count too. For "a|b|c" and "|" it finds
        // 1 and 3, then -1, returning 2.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = s.indexOf(sub, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns at once unless login/qsdm in the app ini is 0 (default -1), so broker selection only
     * exists in that setup; a nonzero saved brokers_code rebuilds app.mBrokersInfo and applies it.
     */
    public void initBase() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) return;
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvBroker.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the picker only while no broker is set or no trade login is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }

    /**
     * Opens broker selection through the router; the chosen broker comes back as a BrokersEvent
     * handled by onEvent.
     */
    private final View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account: // 更改券商
                    ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
                    break;
            }
        }
    };

    /**
     * 修改口令dialog
     */
    public void modfiyPwd(View dialog) {
        EditText etPwd = dialog.findViewById(R.id.et_pwd);
        EditText etNewPwd = dialog.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = dialog.findViewById(R.id.et_confirmPwd);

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
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            zjzhPrefix = data.getStringExtra("account_gp_zjzh");
            etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade:  //登录
                String user = etUser.getText().toString().trim();
                tradePwd = etPwd.getText().toString().trim();

                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }

                if (TextUtils.isEmpty(user)) {
                    showToast("输入账户不能为空！");
                    return;
                }

                // The typed text may be the masked display, so account is derived from it together
                // with zjzhPrefix.
                account = StringUtils.replaceIfMasked(user, zjzhPrefix);

                if (TextUtils.isEmpty(tradePwd)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!checkAuthCode()) return;
                if (!checkPrivacyChecked(R.id.cb_agree)) return;

                // Without READ_PHONE_STATE only a tip dialog appears here; a connection then
                // starts only from onRequestPermissionsResult, which connects whether or not the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeIp);
                }
                break;
            case R.id.layout_logingp_on:    // 连接时间设置
                // The chosen connection time is written both to ProgressTimeGP_progress and
                // app.ProgressTimeGP, matching how initView restores it.
                popupWindow = new LoginPopupWindow(getActivity(), 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(layoutLoginGp, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String str) {
                            tvLoginGpMinute.setText(str + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", str);
                            app.ProgressTimeGP = str;
                        }
                    });
                }
                break;
            case R.id.iv_yyb2:
                // The arrow icon forwards its click to the spinner so the whole row opens the
                // branch list.
                yybSpinner.performClick();
                break;
            case R.id.iv_user:  // 账号管理
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                // Result code 577 from this screen delivers the chosen account to
                // onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode: // 刷新验证码
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // 账户类型弹窗
                if (accountTypes.size() <= 1) return;
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check:
                // 验证方式
                if (authTypes.size() <= 1) return;
                showAuthTypeDialog(authTypes);
                break;
            case R.id.tv_clear:
                etUser.setText("");
                break;
        }
    }

    /**
     * 券商切换接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        applyBrokers(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    /**
     * 更新券商信息及对应的交易地址
     */
    private void applyBrokers(BrokersInfo brokersInfo) {
        tvBroker.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String iconName = "appicon_" + brokersInfo.qsdm;
        // getIdentifier returns 0 when no appicon_<qsdm> mipmap exists, and the default login icon
        // is used instead.
        int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        HashSet<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds how many addrN keys are tried; for three pipes
            // it tries addr1 to addr3, stopping earlier at the first empty result.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                // 排除期权地址
                if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    // split takes a regex, so the pipe is escaped; element 0 is the text before
                    // the first '|', or the whole entry when there is none.
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }

        MIniFile brokersCfg = new MIniFile();
        brokersCfg.setData(brokersCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = brokersCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> addresses = new ArrayList<>(addrSet);
        for (String addr : addresses) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addresses, "addr_trade_gp");
        // Reads back what was just saved so tradeIp goes through the same keyword filter as in
        // initView.
        tradeIp = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        app.resetConfigurationFile();
        // Fetching tradeCfg again after the reset means loadAccountConfig's null check does not
        // keep the previous broker's object.
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已授予读取手机状态权限
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(tradeIp);
            } else {
                //没有授予读取手机状态权限
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTrade(tradeIp);
            }
        }
    }

    /**
     * 连接交易服务器
     */
    private void connectTrade(List<String> serverAddr) {
        addressDialogShown = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(serverAddr);

        // A null connection means no usable address, so the progress started above is dismissed
        // here.
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        } else {
            app.mTradegpNet.setHandler(mainHandler);
        }

        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A connected link starts the trade handshake with the given version string; an
        // unconnected one is released instead.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 205:  // 连接服务器失败
                dismissProgress();
                // With the network up the error dialog offers a server switch; with it down only a
                // toast appears.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog( "连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;

            case 107:  // 关闭连接
                // The login flag is cleared first; a string reason with arg1 other than 1 is shown
                // as a toast, any other case as the server error dialog.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1 && msg.obj instanceof String) {
                    showToast((String) msg.obj);
                } else {
                    showErrorDialog( "连接交易服务器失败!");
                }
                refreshAuthCode();
                break;

            case 102:
                if (msg.obj instanceof String) { // 登录返回错误
                    String errorMsg = (String) msg.obj;
                    // The binding retry only applies when login/qsdm is 34; it resends with
                    // safeType 1 and leaves the progress dialog up, and the return skips the
                    // captcha refresh.
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    // 账户已做过机器绑定时，改用安全方式 1 重新登录
                    if (qsdm == 34 && errorMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginTrade(account, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showErrorDialog( "连接交易服务器失败!");
                        return;
                    }
                    // A plain message is not shown while the server error dialog is already
                    // visible.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100:    // 登录交易返回
                // Resends the login with the current password and takes the auth field text as the
                // command password.
                if (msg.arg2 == 146 && msg.arg1 == 0) { // 重新登录
                    tradePwd = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginTrade(account, tradePwd, accountType);
                } else if (msg.arg1 == 1) {  // 登录成功
                    dismissProgress();
                    // The values used for this login are copied into the shared account info for
                    // later requests such as sendModifyPwd.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    // When gpSdxEnable is set, a non-empty AccountHint must be confirmed before
                    // the risk check; otherwise login finishes directly.
                    if (app.gpSdxEnable) {
                        String accHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    checkRiskInfo(); // 检查风险信息
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo(); // 检查风险信息
                        }
                    } else {
                        handleLoginResult();
                    }
                } else if (25 == msg.arg1) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // Reached after a password change; the new command password is kept and
                    // onLoginSuccess finishes the host activity.
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0 && msg.obj instanceof MDBFNew) { // 动态测评
                    showAssessmentDialog(app.gpAccountInfo.mBasicInfo.Compwdforcmodiflag);
                }
                break;
        }

    }

    /**
     * 股票交易 登录成功
     */
    private void onLoginSuccess() {
        app.spUtils.putString("account_gp", account);

        removeSavedAccount(); // 保存当前登录的账号
        saveLoginTime();// 存储登录时间
        saveBusinessCode();

        EventBus.getDefault().postSticky(new LoginEvent(2, 3));
        getActivity().finish();
    }

    /**
     * Scans slots GP_Account0 to GP_Account{COUNTGP}, clears the first one holding the same
     * account, then saves the account in a new slot and persists the counter. With COUNTGP 2 and a
     * match in slot 1, slot 1 is cleared and the account goes to slot 3, with counter 3.
     */
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if(AccountTool.getUser( gson, spUtils, "GP_Account" + i) != null){
                if (TextUtils.equals(AccountTool.getUser( gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Returns the branch index saved under Busines_Code by saveBusinessCode, used to preselect the
     * spinner.
     */
    private int getBusinessCode() {
        String code = app.spUtils.getInt("Busines_Code") + "";
        int businessCode = 0;
        if (!TextUtils.isEmpty(code)) {
            businessCode = app.spUtils.getInt("Busines_Code");
        }
        return businessCode;
    }

    /**
     * 保存账号、密码
     */
    private void saveAccount() {
        app.COUNTGP += 1;
        Account accountBean = new Account();
        accountBean.accName = account;
        accountBean.accPwd = tradePwd;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String toName = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = toName;
            accountBean.lst.add(shares);
        }

        AccountTool.saveUser(accountBean, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    /**
     * When the trade config asks for a branch, reads DepAccount entries dep1..depN from the
     * zhongtai ini, each turned into "name,code" from its comma fields 1 and 3 as numbered by STD;
     * empty values leave null slots. The spinner then gets a new adapter and the saved index.
     */
    private void initBusinessDepartment() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String qlbw = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(qlbw, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }

        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);

            ztIniFile = app.getTradZtMIniFile();
            int depCount = ztIniFile.ReadInt("trade_zhongtai", "DepAccount", 0);
            depAccounts = new String[depCount];

            for (int i = 0; i < depCount; i++) {
                String key = "dep" + (i + 1);
                String value = ztIniFile.ReadString("trade_zhongtai", key, "");
                if (value.length() > 0) {
                    String key1 = STD.getValue(value, 1, ',');
                    int val2 = STD.getValueInt(value, 3, ',');
                    depAccounts[i] = key1 + "," + val2;
                }
            }

            adapter = new myAdapter();
            yybSpinner.setAdapter(adapter);
            int businessCode = getBusinessCode();
            yybSpinner.setSelection(businessCode);
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the public IP asynchronously and falls back to the local address on failure; both
     * paths end in sendTradeLogin with the same account data.
     */
    public void loginTrade(String account, String tradePwd, int accountType) {
        QueryIPUtil.getRealIp( new QueryIPUtil.IpCallback() {

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendTradeLogin(account, tradePwd, accountType, ip);
            }
        });
    }

    /**
     * Fills the login request from the app's saved device identifiers, version and branch code;
     * for safeType 4 the auth field text is sent as safePwd, otherwise an empty one.
     */
    private void sendTradeLogin(String account, String tradePwd, int accountType, String ip) {
        app.mTradegpNet.setHandler(mainHandler);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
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
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }

        // The request is serialized with Gson and stored under gplogin_info after it is handed to
        // the connection.
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    /**
     * 选择营业部信息
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return depAccounts == null ? 0 : depAccounts.length;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Rows are recycled through the ViewHolder tag; drawing the selected row also records
         * yybName, yybIndex and app.yybCode from its "name,code" entry.
         */
        @Override
        public View getView(int position, View view, final ViewGroup arg2) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(context);
                view = mInflater.inflate(R.layout.ql_spinner_yyb_item, arg2, false);
                holder.text = view.findViewById(R.id.tv_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String[] yybNameSplit = (depAccounts[position] == null ? "" : depAccounts[position]).split(",");
            // The null check keeps yybNameSplit[1] from being read for an empty slot, whose split
            // yields a single empty element.
            if (position == yybSpinner.getSelectedItemPosition() && depAccounts[position] != null) {
                yybName = depAccounts[position];
                yybIndex = position;
                app.yybCode = yybNameSplit[1];
            }
            holder.text.setText(yybNameSplit[0] + "");
            return view;
        }

        public final class ViewHolder {
            public TextView text;
        }

    }

    /**
     * 保存营业部选择的下标
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    /**
     * 读取cfg文件中的账号类型及安全方式配置
     */
    private void loadAccountConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String accType = tradeCfg.ReadString("login", "账号类型", "");
        String codeType = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accArray = accType.split("\\|");
        if (accArray.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        accountTypes.clear();
        if (accArray.length > 0) {
            for (int i = 0; i < accArray.length; i++) {
                KeyValue key = new KeyValue();
                key.label = STD.getValue(accArray[i], 1, ',');
                key.type = STD.getValueInt(accArray[i], 2, ',');
                STD.getValueInt(accArray[i], 3, ',');
                accountTypes.put(i, key);
            }
        }

        // A saved account type wins, otherwise the first configured one; type 7 gets the
        // customer-number label and any other the fund-account label.
        int type = app.spUtils.getInt("account_type_gp", -1);
        if (type == -1) {
            type = accountTypes.get(0).type;
        }
        if (type == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = type;
        String[] safeType = codeType.split("\\|");
        authTypes.clear();
        if (accArray.length > 0) {
            for (int i = 0; i < safeType.length; i++) {
                KeyValue key = new KeyValue();
                key.label = STD.getValue(safeType[i], 1, ',');
                key.type = STD.getValueInt(safeType[i], 3, ',');
                STD.getValueInt(safeType[i], 2, ',');
                authTypes.put(i, key);
            }
        }
        // The auth view is set from the freshly loaded authTypes before the branch row is built.
        updateAuthCodeView(); // 设置交易口令和验证码
        initBusinessDepartment();
    }

    /**
     * Does nothing when no security method is configured, leaving safeType unchanged. A single
     * method hides the switch button when it is type 0 and otherwise shows it with its label;
     * several methods label the button with the one matching the saved or first type. safeType
     * ends as that type.
     */
    private void updateAuthCodeView() {
        if (authTypes.size() > 0) {
            int type = app.spUtils.getInt("auth_code_gp", -1);
            if (type == -1) {
                type = authTypes.get(0).type;
            }
            if (authTypes.size() == 1) {
                KeyValue value = authTypes.get(0);
                // Type 0 uses a numeric captcha with its image; other types use masked numeric
                // input and clear the field.
                if (value.type == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(value.label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    KeyValue value = authTypes.get(i);
                    if (value.type == type) {
                        btCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }

                if (type == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            safeType = type;
        }
    }

    /**
     * 保存登录时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        String timeFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        Date date = new Date();

        String timeStr = sdf.format(date);
        L.e("当前时间：" + timeStr);
        app.spUtils.putString("login_time_gp", timeStr + "");
    }

    /**
     * All click listeners route to onClick; the password field opens the keyboard dialog from the
     * base fragment on touch.
     */
    private void bindListeners() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginGp.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        ivBranch.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);// 刷新验证码
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);

        etPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Lists the saved addresses with the connected one marked and preselected; an empty or missing
     * list returns before addressDialogShown is set. Choosing an entry reconnects to that single
     * address.
     */
    private void showTradeServerDialog() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String tradeAddress = app.mConnectAddress.gpAddress;// 获取连接上的交易地址
        if (addresses == null || addresses.size() < 1) return;
        int select = 0;
        List<String> hosts = new ArrayList<>();
        int index = 0;
        for (String address : addresses) {
            String host = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, tradeAddress)) {
                host = host + " (当前连接服务器)";
                select = index;
            }
            hosts.add(host);
            index++;
        }
        addressDialogShown = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(hosts, select, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String content, int position) {
                List<String> select = new ArrayList<>();
                select.add(addresses.get(position));
                L.i("address==选择==>" + select.get(0));
                connectTrade(select);
                addressDialogShown = false;
            }
        });
        dialog.show();
    }

    /**
     * 修改口令
     */
    private void showModifyPwdDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selectString, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * One configured option: the label shown in choice dialogs and the type code stored as
     * accountType or safeType.
     */
    private static class KeyValue {
        public String label = "";
        public int type;
    }

    /**
     * 修改密码
     *
     * @param pwd    旧密码
     * @param newPwd 新密码
     * @param type   修改密码类型
     */
    private void sendModifyPwd(String pwd, String newPwd, int type) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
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
     * 检查风险信息
     */
    private void checkRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    // Each button press refreshes the captcha, since several choices leave the
                    // user on this screen.
                    refreshAuthCode(); // 刷新验证码
                    dialog.dismiss();
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("0".equals(item.value)) {
                        if ("1".equals(mutualBj)) {
                            sendRiskChoice(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        if ("1".equals(mutualBj)) {
                            sendRiskChoice(item.value);
                            handleLoginResult();
                        } else {
                            handleLoginResult();
                        }
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String qqIniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqIniUrl)) {
                            // Web addresses open in a browser; any other non-empty value opens
                            // RiskCheckActivity with from_where 2 instead.
                            if (qqIniUrl.toLowerCase().startsWith("http") || qqIniUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(qqIniUrl);
                                intent.setData(content_url);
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
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTrade(tradeBaseBean);
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            handleLoginResult();
        }
    }

    /**
     * 显示风险等级对照表
     */
    private void showRiskTable() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    checkRiskInfo(); // 检查风险信息
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 显示动态测评
     *
     * @param compwdforcmodiff 测评内容
     */
    private void showAssessmentDialog(String compwdforcmodiff) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", compwdforcmodiff);
        bundle.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    if ("0".equals(item.value)) {
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.queryTradeBase(tradeBaseBean);
                        }
                        handleLoginResult();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 提交风险等级匹配
     *
     * @param value 风险匹配选项
     */
    private void sendRiskChoice(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * Set true by showTradeServerDialog and cleared by connectTrade and after a server is chosen.
     */
    private boolean addressDialogShown; // 防止因登录重复回调显示切换服务器

    /**
     * 显示连接失败提示，确认后选择交易服务器
     */
    private void showErrorDialog(String msg) {
        if(addressDialogShown)
            return;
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
                    showTradeServerDialog();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });

            errorDialog.show();

        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * 显示验证类型
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> types) {
        String[] typeString = new String[types.size()];
        int select = 0;
        for (int i = 0; i < types.size(); i++) {
            KeyValue key = types.get(i);
            if (key.type == safeType) {
                select = i;
            }
            typeString[i] = key.label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(typeString, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selectString, int position) {
                app.spUtils.putInt("auth_code_gp", types.get(position).type);
                safeType = types.get(position).type;
                if (types.get(position).type == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    // A fresh captcha is generated because checkAuthCode compares against authCode
                    // once safeType is 0.
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btCheck.setText(selectString);
            }
        });
        dialog.show();
    }

    /**
     * 显示账户类型
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        String[] typeString = new String[accountTypes.size()];
        int select = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            KeyValue key = accountTypes.get(i);
            if (key.type == accountType) {
                select = i;
            }
            typeString[i] = key.label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(typeString, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selectString, int position) {
                app.spUtils.putInt("account_type_gp", accountTypes.get(position).type);
                accountType = accountTypes.get(position).type;
                if (accountTypes.get(position).type == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        etAuthCode.setText("");
    }

    /**
     * 比较验证码
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        // 验证码验证
        String Authcode = etAuthCode.getText().toString().trim();
        if (authCodeType == 1) {
            if (Authcode.length() < 1) {
                showMessageDialog( "请输入验证码!");
                return false;
            } else if (!authCode.equals(Authcode)) {
                showMessageDialog( "验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * loginType "1" opens the modify-password dialog instead of finishing; any other value marks
     * the login active and runs onLoginSuccess.
     */
    private void handleLoginResult() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();// 处理登录常规操作
        }
    }
}
