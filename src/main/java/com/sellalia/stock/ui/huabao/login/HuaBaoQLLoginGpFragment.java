/*
 * Runs the stock-trading login screen. It collects an account, a password and an optional
 * verification code, connects to the trade server and sends a login request. Server replies arrive
 * as Message objects in dispatchMessage, which drives the rest of the flow. A login button press
 * goes to connectTrade; a sub-code 0 reply leads to loginWithIp and sendLogin; a sub-code 1 reply
 * runs the optional account-hint and risk dialogs, then continueLogin, which either forces a
 * command-password change or calls finishGpLogin to persist history and close the activity.
 * Account types, auth methods, branches and server addresses come from ini files and preferences,
 * and are rebuilt whenever a broker is applied.
 */
package com.sellalia.stock.ui.huabao.login;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every view bound in bindListeners and initBase. Most shared
 * state, such as the trade connection, account info and device identifiers, lives on the app
 * object rather than in this fragment.
 */
public class HuaBaoQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = HuaBaoQLLoginGpFragment.class.getSimpleName();
    public SPUtils prefs;
    private Button btnLogin;
    private LinearLayout layoutLoginGpOn;
    private ImageView ivYyb2;
    private TextView tvLoginMinute;
    public Gson gson = new Gson();
    private Spinner spinnerYyb; // 股票营业部下拉框

    protected MIniFile tradZtIni;
    /**
     * Static, so it is shared by every instance. Each entry is "name,port", or null when its ini
     * key was empty; setupYybSpinner fills it and myAdapter reads it.
     */
    private static String[] depItems = null;
    private myAdapter yybAdapter = null;
    private RelativeLayout rlYybCode;// 营业部
    /**
     * Set to 1 when the trade config says a branch must be chosen, otherwise -1; saveBusinessCode
     * only writes the branch when it is 1.
     */
    private int needBusinessCode = -1;
    private String selectedYyb = "";
    /**
     * Updated as a side effect of myAdapter.getView when the spinner's selected row is drawn, then
     * saved as Busines_Code after login.
     */
    private int selectedYybIndex = -1;
    LoginPopupWindow loginPopup;
    private TextView tvTitle; // 标题
    private TextView tvBack; // 返回按钮
    private EditText etUser; // 用户名控件
    private EditText etPwd; // 密码控件
    private TextView tvType;
    private TextView tvQs;
    private ImageView ivQsIcon;
    private TextView tvClear;
    private ImageView ivUser;
    /**
     * Holds the real account while etUser shows the masked form; onClick uses it to restore the
     * account when the field still holds the masked text.
     */
    private String zjzhAccount;
    /**
     * The saved server addresses narrowed by the saved selection; connectTrade receives this list
     * unless the user picks one server from showAddressDialog.
     */
    private List<String> addressList;

    private EditText etAuthCode; // 授权码
    private ImageView ivAuthCode; //验证码图片
    private RelativeLayout rlLoginAuthcode;
    private Button btCheck; //验证码
    private int authCodeSwitch = -1; //控制是否显示授权码  0 - 不显示 1 - 显示
    /**
     * The code drawn in the current image; checkAuthCode compares the typed input with it exactly,
     * so the comparison is case-sensitive.
     */
    private String authCode; // 验证码
    private AuthCode authCodeGen = new AuthCode(); // 验证码生成器
    private String account; //登录账户
    private String password; //登录密码
    private String commandPwd; //认证口令
    /**
     * 0 means the locally drawn image code is checked, 4 sends etAuthCode's text to the server as
     * safePwd, and the machine-binding reply switches it to 1 before retrying.
     */
    private int safeType; //登录方式
    private int accountType; //账号类型
    /**
     * Loaded lazily; applyBroker replaces it after the configuration is reset, so a broker switch
     * changes the login options.
     */
    private MIniFile tradeCfg = null;

    /**
     * Runs in a set order: it marks the session logged in, saves the account and its history,
     * posts LoginEvent for other screens, saves the time and branch, and finishes the host
     * activity last. saveAccountHistory relies on the account and password fields set in onClick.
     */
    private void finishGpLogin() {
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        saveAccountHistory();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * With no RiskInfo text, login continues at once. Otherwise a dialog shows the text, and its
     * buttons are built from MutualInfo; the pressed button's value, together with ForceRiskBJ,
     * decides whether login continues, stops or opens a questionnaire.
     */
    private void showRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // An empty or "0" flag lets any button except value "0" continue. The later
                    // branches test for "1" and "2", so nothing else runs on this path.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        continueLogin();
                    }

                    // Flag "1": values 1 and 2 continue login, and values 3 and 4 open the
                    // questionnaire, either as a web page or as the server flow started by
                    // sendProtocolReq. Value 0 only closes the dialog.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            continueLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqbUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbUrl)) {
                                if (qqbUrl.toLowerCase().startsWith("http") || qqbUrl.toLowerCase().startsWith("https")){
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri uri = Uri.parse(qqbUrl);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } else {
                                    // A non-URL value is read as comma-separated, and the first
                                    // character of its second field becomes protocolIndex. For
                                    // example, "a,5x" gives "5". The same index is reused by the
                                    // question, answer and paper requests that follow in
                                    // dispatchMessage.
                                    protocolIndex = qqbUrl.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolReq(protocolIndex);
                                }
                            }
                            return;
                        }
                    }

                    // Flag "2" acts like flag "1", except that when MutualBJ is "1" the chosen
                    // value is first reported to the server through sendMutualInfo, even if the
                    // user declines with value 0.
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                            }
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                                continueLogin();
                            } else {
                                continueLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqbUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbUrl)) {
                                if (qqbUrl.toLowerCase().startsWith("http") || qqbUrl.toLowerCase().startsWith("https")){
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri uri = Uri.parse(qqbUrl);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = qqbUrl.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolReq(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            continueLogin();
        }
    }

    /**
     * Only safeType 0 uses the locally generated image code; every other type returns true and
     * leaves checking to the server. Even for type 0, the check runs only when authCodeSwitch is
     * 1. A mismatch draws a new code, so a retry must match the new image.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String input = etAuthCode.getText().toString().trim();
        if (authCodeSwitch == 1) { // 开启验证码验证
            if (input.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!authCode.equals(input)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Dispatches on the clicked view's id; the ids are bound in bindListeners and initBase.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.btn_login_trade) {
            // Checks run in order: network, account, password, verification code, privacy
            // checkbox, then the phone-state permission. The first failure shows a message and
            // stops.
            final String tempAccount = etUser.getText().toString().trim();
            password = etPwd.getText().toString().trim();
            if (NetUtils.isNetWorkConnected(context)) {
                if (TextUtils.isEmpty(tempAccount)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // If the field still shows the masked saved account, the unmasked zjzhAccount is
                // used for login.
                account = StringUtils.replaceIfMasked(tempAccount, zjzhAccount);
                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!checkAuthCode()) {
                    return;
                }
                if (!checkPrivacyChecked(R.id.cb_agree)) return;

                // Without the permission, only a tip dialog is shown and no connection starts.
                // onRequestPermissionsResult with request code 122 connects whether the permission
                // is granted or denied.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addressList);
                }
            } else {
                showMessageDialog("请检查网络是否连接!");
            }
        } else if (i == R.id.layout_logingp_on) {
            // The chosen minutes are written both to preferences and to app.ProgressTimeGP;
            // initView reads the preference back on the next visit.
            loginPopup = new LoginPopupWindow(getActivity(), 1);
            loginPopup
                    .setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(
                        layoutLoginGpOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup
                        .setCallback(new LoginPopupWindow.PopupWinBack() {
                            @Override
                            public void onInput(String typeInput) {
                                tvLoginMinute.setText(typeInput + "分钟");
                                app.spUtils.putString(
                                        "ProgressTimeGP_progress",
                                        typeInput);
                                app.ProgressTimeGP = typeInput;
                            }
                        });
            }
        } else if (i == R.id.iv_yyb2) {
            spinnerYyb.performClick();
        } else if (i == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // AccountManageActivity returns the chosen account with result code 577, which
            // onActivityResult handles.
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);

        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // The selection dialogs open only when more than one option is configured.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (i == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (i == R.id.tv_clear) {
            etUser.setText("");
        }
    }

    @Override
    public int getLayoutId() {
        // Also loads iniFile here, which initData later reads for the verification-code switch.
        // When the SMS switch is 1 and no phone number is saved, AuthCodeActivity opens first;
        // cancelling it finishes this activity through onActivityResult.
        iniFile = app.getMIniFile();
        if ((iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        initBase();
        loadLoginConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);
        String account = app.spUtils.getString("account_gp");
        // A saved account is shown masked, and its real value is kept in zjzhAccount for onClick.
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            etUser.setText(StringUtils.maskSensitive(account));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }

        if (authCodeSwitch == 1) {
            rlLoginAuthcode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthcode.setVisibility(View.GONE);
        }
        // A saved timeout preference wins; otherwise the app's current default is shown unchanged.
        String progressTimerGp = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progressTimerGp)) {
            tvLoginMinute.setText(progressTimerGp + "分钟");
            app.ProgressTimeGP = progressTimerGp;
        } else {
            tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
        }
        List<String> addressOrigin = app.spUtils.getArray("addr_trade_gp");
        String selectAddress = app.spUtils.getString("select_addr_trade_gp");
        // filterByKeyword narrows the saved server list by the saved selected address, giving the
        // list that connectTrade uses for the first attempt.
        addressList = filterByKeyword(addressOrigin, selectAddress);
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Defaults to 0, which keeps the verification-code row hidden in initView and skips the
        // check in checkAuthCode.
        authCodeSwitch = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvBack = rootView.findViewById(R.id.tv_back);
        tvQs = rootView.findViewById(R.id.tv_qs);
        ivQsIcon = rootView.findViewById(R.id.iv_qsicon);
        etUser = rootView.findViewById(R.id.et_user);
        etPwd = rootView.findViewById(R.id.et_pwd);
        tvType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginGpOn = rootView.findViewById(R.id.layout_logingp_on);
        tvLoginMinute = rootView.findViewById(R.id.tv_logingp_minute);
        spinnerYyb = rootView.findViewById(R.id.spinner_yyb);
        TextView tvYyb = rootView.findViewById(R.id.tv_yyb);
        rlYybCode = rootView.findViewById(R.id.rl_yyb_code);
        ivYyb2 = rootView.findViewById(R.id.iv_yyb2);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        rlLoginAuthcode = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(getActivity());
        // The number of saved account-history slots; saveAccountHistory scans slots up to it and
        // saveAccount increments it.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");

        btCheck = rootView.findViewById(R.id.bt_check);
        etUser.addTextChangedListener(accountWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        bindListeners();
        // The privacy checkbox is initialised only when ScreenShotUtil reports support; onClick
        // checks it through checkPrivacyChecked before connecting.
        if(ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    protected void bindListeners() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginGpOn.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb2.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // Touching the password field opens keyBoardDialog through the listener that ListenerUtil
        // builds.
        etPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Shows the clear button only while the account field holds text.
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
            if(s.length() > 0){
                tvClear.setVisibility(View.VISIBLE);
            }else{
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Draws branch rows from depItems; getItem returns the position itself rather than the entry.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return depItems == null ? 0 : depItems.length;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder localViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.ql_spinner_yyb_item, arg2,
                                false);
                localViewHolder = new ViewHolder();
                localViewHolder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(localViewHolder);
            } else {
                localViewHolder = (ViewHolder) convertView.getTag();

            }
            // A null entry becomes "", which splits into a single element. The selection block
            // below therefore also requires a non-null entry, because index 1 exists only when the
            // entry has a comma.
            String[] depItemArray = (depItems[position] == null ? "" : depItems[position]).split(",");
            if (position == spinnerYyb.getSelectedItemPosition() && depItems[position] != null) {
                selectedYyb = depItems[position];
                selectedYybIndex = position;
                app.yybCode = depItemArray[1];
            }
            localViewHolder.tvText.setText("" + depItemArray[0]);

            return convertView;
        }

        public final class ViewHolder {
            public TextView tvText;
        }
    }

    public void initBase() {
        // Broker selection is used only when the ini's login/qsdm is 0. A saved broker code is
        // restored and applied; otherwise a prompt is shown.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBroker(app.mBrokersInfo);
            } else {
                tvQs.setText("请选择券商");
            }
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            // The account row opens the broker picker only when no broker is set or trading is not
            // logged in.
            if (app.mBrokersInfo == null || !app.isTradeLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Runs on the main thread. The broker is applied first and then saved, so initBase restores it
     * on the next visit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 122) {
            return;
        }
        // A denial still connects, but sends fixed placeholder identifiers and empty card and line
        // values.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            app.IMEI = NetUtils.getIMEI(getActivity());
            app.IMSI = NetUtils.getIMSI(getActivity());
            app.ICCID = NetUtils.getICCID(getActivity());
            app.LINENUMBER = NetUtils.getLineNumber(getActivity());
            connectTrade(addressList);
        } else {
            app.IMEI = "NoPermissionGetIMEI";
            app.IMSI = "NoPermissionGetIMSI";
            app.ICCID = "";
            app.LINENUMBER = "";
            connectTrade(addressList);
        }
    }

    /**
     * Checks the old, new and confirm fields in that order, stopping at the first empty or
     * mismatched value. The new password is kept in commandPwd so the sub-code 25 reply can store
     * it in account info.
     */
    public void modfiyPwd(View view) {
        EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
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
        // The request code is not checked, so a cancelled AuthCodeActivity or
        // AccountManageActivity finishes the host activity either way.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            // Result code 577 carries the chosen account; it is stored unmasked and shown masked,
            // with the cursor placed at the end.
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }

    /**
     * One configured option: a display label and the numeric value sent to the server or saved to
     * preferences.
     */
    private class KeyValue {
        public String label = ""; // 标签
        public int value; // 数值
    }

    /**
     * Keyed 0..n-1 in config order, so the dialogs map a list index straight to an entry.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();

    /**
     * Reads "|"-separated entries from the trade config, each with comma fields. Account types
     * take the label from field 1 and the value from field 2. An empty config string still splits
     * into one empty entry, so accountTypes always holds at least one item and the type icon is
     * hidden.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        String cfgAccType = tradeCfg.ReadString("login", "账号类型",
                "");
        String cfgAuthWay = tradeCfg.ReadString("login", "安全方式",
                "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accTypes = cfgAccType.split("\\|");
        if (accTypes.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accTypes.length > 0) {
            for (int i = 0; i < accTypes.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accTypes[i], 1, ',');
                keyValue.value = STD.getValueInt(accTypes[i], 2, ',');
                STD.getValueInt(accTypes[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // A saved type is used when present; otherwise the first configured value is used. Value 7
        // selects the customer-number label, and any other value selects the fund-account label.
        int accType = app.spUtils.getInt("account_type_gp", -1);
        if (accType == -1) {
            accType = accountTypes.get(0).value;
        }
        if (accType == 7) {
            tvType.setText("账户类型(客户号)");
        } else {
            tvType.setText("账户类型(资金账号)");
        }
        accountType = accType;
        // Auth entries take their label from field 1 but their value from field 3, which is the
        // safeType sent at login.
        String[] auths = cfgAuthWay.split("\\|");
        authTypes.clear();
        if (accTypes.length > 0) {
            for (int i = 0; i < auths.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(auths[i], 1, ',');
                keyValue.value = STD.getValueInt(auths[i], 3, ',');
                STD.getValueInt(auths[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // setupAuthType reads authTypes, so it must run after the loop above; the branch spinner
        // is set up last.
        setupAuthType();
        setupYybSpinner();
    }

    private void setupAuthType() {
        // The saved auth way is used, or else the first configured value; the result becomes
        // safeType, which checkAuthCode and sendLogin read.
        if (authTypes.size() > 0) {
            int authWay = app.spUtils.getInt("auth_code_gp", -1);
            if (authWay == -1) {
                authWay = authTypes.get(0).value;
            }

            // With one option the layout depends on that option alone: value 0 shows only the code
            // image, and any other value shows only the button labelled with the option.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).value == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(authTypes.get(0).label);
                }
            } else {
                // With several options the button stays visible so the user can switch, and its
                // label is the entry whose value matches the saved way.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).value == authWay) {
                        btCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }

                if (authWay == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.VISIBLE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }

            safeType = authWay;

        }
    }

    /**
     * Preselects the entry whose value equals safeType, keeping the last match and defaulting to
     * 0. The choice is saved to auth_code_gp, and the code image and input type are switched at
     * once.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> items) {
        String[] data = new String[items.size()];
        int select = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == safeType) {
                select = i;
            }
            data[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(data, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                app.spUtils.putInt("auth_code_gp", items.get(index).value);
                safeType = items.get(index).value;
                if (items.get(index).value == 0) {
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
                btCheck.setText(content);
            }
        });
        dialog.show();
    }

    private void refreshAuthCode() {
        // Draws a new 4-character code as the image background. In debug builds the field is
        // prefilled when safeType is 0; otherwise it is cleared.
        authCode = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen
                .createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if(safeType == 0) {
                etAuthCode.setText(authCode);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * Preselects the entry matching accountType, then saves the choice to account_type_gp, which
     * loadLoginConfig reads next time.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> items) {
        String[] data = new String[items.size()];
        int select = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == accountType) {
                select = i;
            }
            data[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(data, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                app.spUtils.putInt("account_type_gp", items.get(index).value);
                accountType = items.get(index).value;
                if (items.get(index).value == 7) {
                    tvType.setText("账户类型(客户号)");
                } else {
                    tvType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns the branch index saved by saveBusinessCode; setupYybSpinner uses it as the initial
     * selection.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }

    }

    /**
     * A loginType of "1" forces a command-password change, and login then completes only when the
     * sub-code 25 reply arrives. Any other value finishes at once.
     */
    private void continueLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            finishGpLogin();
        }
    }


    /**
     * Scans slots GP_Account0 through GP_Account{COUNTGP} and clears the first slot whose name
     * matches the current account, so a repeat login does not leave two entries. saveAccount then
     * appends a new slot. For example, with COUNTGP 2, slots 0 to 2 are scanned and the new entry
     * is saved as GP_Account3.
     */
    private void saveAccountHistory() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null) {
                Account account = AccountTool.getUser(gson, prefs, "GP_Account" + i);
                if (TextUtils.equals(account.accName, this.account)) {
                    AccountTool.clearUser(prefs, "GP_Account" + i);
                    break;
                }
            }
        }

        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Clears addressChoosing so that later connection errors can show their dialog again. The
     * handler is set before connecting so that replies reach dispatchMessage. A connection that is
     * already up starts the trade handshake; otherwise the connection object is released.
     */
    private void connectTrade(List<String> addressList) {
        addressChoosing = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addressList);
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
     * Reports the user's risk-dialog choice using the account and password saved from the login
     * reply; nothing is sent when no connection exists.
     */
    private void sendMutualInfo(String type) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = type;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * Starts the questionnaire chain: the sub-code 36 reply carries questions and triggers
     * sendQuestionReq, 37 carries answers and triggers sendAnswerReq, and 39 opens the test
     * screen.
     */
    private void sendProtocolReq(String index) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    private void sendQuestionReq(String index) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    private void sendAnswerReq(String index) {
        // 发送答案请求.检查所选答案的合理性
        SdxInfo sdxInfo1 = new SdxInfo();
        sdxInfo1.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo1.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo1.ProtocalIndex = index;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo1);
        }
    }

    /**
     * Handles trade-server replies by what: 205 is a connection failure, 100 is a success with its
     * sub-code in arg1, 107 is an error with optional text, and 102 is a server tip.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 205: {
                dismissProgress();
                // Online, an error dialog offers a server choice; offline, only a toast appears.
                // The verification code is redrawn in both cases.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context,
                            "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            }

            case 100: {
                int subErrNo = msg.arg1;
                // Sub-code 0 means the connection is ready: the fields are reread and a login is
                // sent with the caller's public IP.
                if (subErrNo == 0) {
                    password = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithIp(account, password, accountType);
                } else if (subErrNo == 1) {
                    // Sub-code 1 means login was accepted. The credentials are copied into account
                    // info first, because the risk, questionnaire and password requests read them
                    // from there.
                    dismissProgress();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    // With risk disclosure off, both dialogs are skipped; otherwise the account
                    // hint, if any, is shown before the risk dialog.
                    if (app.gpSdxEnable) { // 进行风险揭示
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint; //风险提示内容为空则不弹框提示
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);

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
                        continueLogin();
                    }
                } else if (subErrNo == 25) {
                    // Sub-code 25 confirms the command-password change started by
                    // showModifyPwdDialog and completes the login.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    finishGpLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                } else if (subErrNo == 36) {// 主动风险检测
                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfReturn = (MDBFNew) msg.obj;
                    // Rebuilds the question list from scratch. orderNum is 1-based, so the first
                    // question's title reads "1、" followed by its text.
                    riskQuestions.clear();
                    int len = mdbfReturn.getRecordCount();
                    for (int i = 0; i < len; i++) {
                        mdbfReturn.seek(i);
                        int quesNum = mdbfReturn.getInt(682);
                        String quesContent = mdbfReturn.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = quesNum;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + quesContent;
                        riskQuestions.add(data);
                    }
                    sendQuestionReq(protocolIndex);
                } else if (subErrNo == 37) {
                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfReturn = (MDBFNew) msg.obj;
                    int len = mdbfReturn.getRecordCount();
                    for (int i = 0; i < len; i++) {
                        mdbfReturn.seek(i);
                        String quesContent = mdbfReturn.getString(687);
                        int quesNum = mdbfReturn.getInt(682);
                        // Each answer row is attached to the question with the same number, and
                        // rows with no matching question are dropped.
                        RiskCheckData item = RiskCheckData.getDataFromQuestNo(quesNum, riskQuestions);
                        if (item != null) {
                            item.chooseItem.add(quesContent);
                        }
                    }
                    sendAnswerReq(protocolIndex);
                } else if (subErrNo == 39) {
                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfReturn = (MDBFNew) msg.obj;
                    String title = mdbfReturn.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);// 从登录页面跳转至风险测评页面的标记
                        // riskQuestions is an ArrayList, so it passes as Serializable to
                        // RiskCheckActivity along with the paper title and protocolIndex.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception ex) {
                        L.e(ex.getMessage());
                    }
                }

                break;
            }

            case 107: {
                dismissProgress();
                // arg1 of 1 shows the connection error dialog; any other value toasts msg.obj when
                // it is a String.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            }
            case 102: {
                Object obj = msg.obj;
                if (obj instanceof String) {
                    String tips = (String) obj;
                    // When login/qsdm is 34 and the tip reports a machine binding, login is resent
                    // at once with safeType 1, keeping the progress dialog and skipping the code
                    // refresh.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && tips.contains("您的账户已做过机器绑定")) {// 绑定机器提示
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithIp(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    if (tips.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // A tip is not shown while the error dialog is open, so it does not stack on
                    // top of it.
                    if (dialog == null || !dialog.isShowing()) {
                        showMessageDialog(tips);
                    }
                }
                refreshAuthCode();
                break;
            }

        }
    }

    /**
     * The error dialog currently open, if any; showErrorDialog replaces it and the 102 handler
     * checks it.
     */
    private DialogUtils dialog;
    private String protocolIndex;
    private List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * Does nothing while the server list is open. Any earlier error dialog is closed before a new
     * one opens, and OK opens the server list.
     */
    private void showErrorDialog(String info) {
        if(addressChoosing) {
            return;
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, "提示",
                    info, null, true);

            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    dialog.dismiss();
                }

            });

            dialog.show();
        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:"
                    + e.toString());
        }

    }

    /**
     * True while the server-choice dialog is open, which stops error dialogs; connectTrade and the
     * selection callback reset it.
     */
    private boolean addressChoosing = false;
    /**
     * Lists every saved server, not the filtered addressList, using field 2 of each '|'-separated
     * entry as the label. The entry that exactly equals the current connection address is marked
     * and preselected, and choosing one connects to that address alone.
     */
    private void showAddressDialog() {
        final List<String> buf = app.spUtils.getArray("addr_trade_gp");
        String selectAddress = app.mConnectAddress.gpAddress;
        if(buf == null || buf.size() < 1 ){
            return;
        }
        List<String> dataSet = new ArrayList<>();
        int index = 0, currIndex = 0;
        for (String item : buf){
            String addrString = STD.getValue(item, 2, '|');
            if (TextUtils.equals(item, selectAddress)) {
                currIndex = index;
                addrString += " (当前连接服务器)";
            }
            dataSet.add(addrString);
            index++;
        }
        addressChoosing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(dataSet, currIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String content, int index) {
                List<String> addressList = new ArrayList<>();
                addressList.add(buf.get(index));
                L.i("address==选择==>" + addressList.get(0));
                connectTrade(addressList);
                addressChoosing = false;
            }
        });
        dialog.show();
    }

    /**
     * COUNTGP is increased before saving, so the new slot index equals the new count. The entry
     * stores the account, the password and one share entry for each holder account in the login
     * reply.
     */
    private void saveAccount() {
        app.COUNTGP = app.COUNTGP + 1;
        Account mAccount = new Account();
        String accName = account;
        String accPwd = password;
        mAccount.accName = accName;
        mAccount.accPwd = accPwd;

        for (AccountInfo.StockHolderInfo info :app.gpAccountInfo.gdzhList){
            String shareName = info.gdzh;
            Shares share = new Shares();
            share.shaName = shareName;
            mAccount.lst.add(share);
        }
        AccountTool.saveUser(mAccount, gson, prefs, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // 将当前时间保存到本地,最后登录的时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Saved as local time in yyyy-MM-dd HH:mm:ss under login_time_gp.
        String NowTime = sDateFormat.format(new Date());
        L.e("当前时间：" + NowTime);
        app.spUtils.putString("login_time_gp", "" + NowTime);
    }

    private void saveBusinessCode() {
        // Stores the spinner index, not the branch code; getBusinessCode restores it as the
        // selection.
        if (needBusinessCode == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Branches appear only when the config flag is exactly "yes". The count comes from DepAccount,
     * and keys dep1 to depN are read. Each entry keeps field 1 as the name and field 3 as the
     * port, so "A,x,9" becomes "A,9"; empty keys leave null slots.
     */
    private void setupYybSpinner() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String yybsbz = tradeCfg
                .ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(yybsbz, "yes")) {
            needBusinessCode = 1;
        } else {
            needBusinessCode = -1;
        }
        if (needBusinessCode == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            tradZtIni = app.getTradZtMIniFile();
            int count = tradZtIni.ReadInt("trade_zhongtai",
                    "DepAccount", 0);
            depItems = new String[count];

            for (int i = 0; i < depItems.length; i++) {
                int j = i + 1;
                String depKey = "dep" + j;
                String depStr = tradZtIni.ReadString(
                        "trade_zhongtai", depKey, "");
                if (depStr.length() > 0) {
                    String depName = STD.getValue(depStr,
                            1, ',');
                    int depPort = STD.getValueInt(depStr,
                            3, ',');
                    depItems[i] = depName + "," + depPort;
                }
            }
            yybAdapter = new myAdapter();
            spinnerYyb.setAdapter(yybAdapter);
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            rlYybCode.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the public IP and sends the login from the callback, falling back to the local
     * address when the lookup fails.
     */
    public void loginWithIp(final String account, final String tradePwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ipNet) {
                sendLogin(account, tradePwd, type, ipNet);
            }
        });
    }
    private void sendLogin(String account, String tradePwd, int type, String ipNet) {
        // Bundles the credentials, the IP and MAC address, the device identifiers from onClick or
        // the permission result, the app and config versions, and the branch code set by the
        // spinner adapter.
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ipNet;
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
            bean.safePwd = "";//只有口令登录时需传递参数
        }

        bean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }
        // The request is saved as JSON under gplogin_info even when no connection object exists to
        // send it.
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    private void showModifyPwdDialog() {
        // The dialog's confirm action runs modfiyPwd on this inflated view, which validates the
        // fields and sends the change with type 4.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    private void sendModifyPwd(String pwd, String newPwd, int type) {
        // Identifies the account with the fund account and password saved from the login reply;
        // nothing is sent without a connection.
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
     * 应用所选券商
     * @param brokersInfo 券商信息
     */
    private void applyBroker(BrokersInfo brokersInfo) {
        // The icon resource is looked up as "appicon_" plus the broker code, and the default login
        // icon is used when no such resource exists.
        tvQs.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String strImg = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(strImg, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        ivQsIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // The set removes duplicates between the remembered and bundled lists, but it does not
        // keep their order.
        HashSet<String> addrSet = new HashSet<>();

        String rememberAddrs = app.spUtils.getString("addr_list");
        if(!TextUtils.isEmpty(rememberAddrs)) {
            L.i(logTag, "serverAddrList=" + rememberAddrs);
            // The '|' count bounds the number of addrN keys read, and the loop stops at the first
            // missing key. Only addresses that contain the broker name and not "期权" are kept, and
            // only the part before the first '|' is stored.
            int count = countOccurrences(rememberAddrs, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(rememberAddrs, "addr" + i, '=', ',');
                if(TextUtils.isEmpty(addr)){
                    break;
                }
                if(addr.contains(brokersInfo.qsName) && !addr.contains("期权")){
                    L.i(logTag, "serveraddr:" + addr);
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }

        MIniFile brokers = new MIniFile();
        // The same filtering is applied to the address list bundled in the brokers.cfg asset.
        brokers.setData(brokers.getFromAssets(context, "brokers.cfg"));
        String addrList = brokers.ReadString("addr_list","add","");
        L.i(logTag, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            //剔除期权地址
            if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                L.i(logTag, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> resultAddrList = new ArrayList<>();
        resultAddrList.addAll(addrSet);
        for(String addr : resultAddrList){
            L.i(logTag, "Final addr--->" + addr);
        }
        // The merged list replaces addr_trade_gp, and addressList is refiltered so the next login
        // uses this broker's servers.
        app.spUtils.putArray(resultAddrList, "addr_trade_gp");
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        // 重新加载交易配置文件
        L.i(logTag, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        // After the configuration reset, the trade config is reread and the account types, auth
        // methods and branches are rebuilt for the new broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * Counts matches by searching again from one past each hit. The -2 start value makes the first
     * search begin at index 0. For example, "a|b|c" finds '|' at 1 and at 3, then -1, and returns
     * 2; an empty source returns 0.
     */
    private int countOccurrences(String src, String find) {
        int count = 0;
        int fromIndex = -2;
        while (fromIndex != -1) {
            if (fromIndex == -2) {
                fromIndex = -1;
            }
            fromIndex += 1;
            fromIndex = src.indexOf(find, fromIndex);

            if (fromIndex != -1) {
                count += 1;
            }
        }
        return count;
    }
}
