/*
 * Runs the trade login screen for the account kept under the "qq" preference keys. Broker, account
 * types and security types come from the app's INI configs and saved preferences, and the user's
 * input is checked before device identifiers are collected and app.mTradeqqNet connects to the
 * addresses in tradeAddresses. Server replies come back through mainHandler into dispatchMessage.
 * A successful login may show hint, risk or password-change dialogs before account records and the
 * login time are saved, a LoginEvent is posted and the activity finishes. initView relies on views
 * and authCodeMode set in initData, so initData must run first.
 */
package com.brisavex.ui.huarong.login;

import android.Manifest;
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
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交易登录
 */
public class HuaRongQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HuaRongQLLoginQQFragment.class.getSimpleName();

    /**
     * Shared with AccountTool to serialize and read the Account records stored under the
     * "QQ_Account" plus index keys.
     */
    public Gson gson = new Gson();

    /**
     * Assigned in initData and handed only to AccountTool for the saved account slots; other
     * preferences go through app.spUtils.
     */
    public SPUtils spHelper;

    private EditText etUser;

    private EditText etPwd;

    private TextView tvAccountType;
    private Button btnLogin;
    private LoginPopupWindow popupWindow;
    private LinearLayout layoutLoginQq;
    private TextView tvMinute;

    private ImageView ivUser;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private RelativeLayout layoutAuthCode;

    /**
     * Full, unmasked account number; etUser only ever shows the masked form, so this is the value
     * the login path needs to recover.
     */
    private String zjzhAccount;
    /**
     * Account actually sent to the server and saved; it is set only when the login button passes
     * its empty checks.
     */
    private String qqAccount;
    private String tradePwd;
    /**
     * Last picture code generated by refreshAuthCode; validateAuthCode compares the typed text
     * against it.
     */
    private String authCode;
    private AuthCode authCodeGenerator = new AuthCode();

    private Button btnCheck;
    /**
     * Codes taken from accountTypes and authTypes. A safeType of 0 selects the picture-code path,
     * and only 4 sends the typed code as safePwd in sendTradeLogin.
     */
    private int accountType, safeType;

    /**
     * New command password, kept so the reply for the password change (arg1 25) and the login
     * result (arg1 1) can store it in the account info.
     */
    private String commandPwd;
    /**
     * Loaded lazily in loadLoginConfig and replaced in applyBrokerInfo after the config files are
     * reset for a new broker.
     */
    private MIniFile tradeConfig = null;
    /**
     * Stays -1 until initData reads "LoginAuthCode"; only the value 1 shows the code row and turns
     * on the check in validateAuthCode.
     */
    private int authCodeMode = -1;
    /**
     * Keyed by position 0..n-1 in config order, so get(i) in a loop walks the entries in the order
     * they were written.
     */
    private SparseArray<KeyValue> accountTypes;
    private SparseArray<KeyValue> authTypes;

    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private TextView tvClear;
    /**
     * Addresses the login button connects to; rebuilt in initView and again whenever a broker is
     * applied.
     */
    private List<String> tradeAddresses;
    private DialogUtils errorDialog;
    /**
     * True while the server-address chooser is open; showErrorDialog does nothing during that
     * time, so a failure cannot stack a second dialog over the chooser.
     */
    private boolean addrSelecting;
    private String protocolIndex;

    /**
     * The arrays are created here, not in initView, so loadLoginConfig can always clear and refill
     * them.
     */
    public HuaRongQLLoginQQFragment() {
        super();
        accountTypes = new SparseArray<KeyValue>();
        authTypes = new SparseArray<KeyValue>();
    }

    private class KeyValue {
        public int code;
        public String label = "";
    }

    @Override
    public int getLayoutId() {
        // Side effect of the layout lookup: when the SMS switch is 1 and no phone number is saved,
        // AuthCodeActivity is started with request 1, and a cancel there finishes the host
        // activity in onActivityResult.
        if (app.getMIniFile().ReadInt(
                "SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(
                    app.spUtils
                            .getString("phone"))) {
                Intent toloinIntent = new Intent(getActivity(),
                        AuthCodeActivity.class);
                toloinIntent.putExtra("from_which_page", 9);
                startActivityForResult(toloinIntent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        // Broker setup runs before loadLoginConfig because applyBrokerInfo may itself reload the
        // trade config for the saved broker.
        initBase();
        loadLoginConfig();
        String login_QQ_AcountTemp = app.spUtils
                .getString("account_qq");
        // A remembered account is shown masked while its real value is kept in zjzhAccount; the
        // cursor is then moved to the end of the text.
        if (!TextUtils.isEmpty(login_QQ_AcountTemp)) {
            zjzhAccount = login_QQ_AcountTemp;
            etUser.setText(StringUtils.maskSensitive(zjzhAccount));
            etUser.setSelection(etUser.getText().toString().trim()
                    .length());
        }
        String ProgressTimeQQ = app.spUtils
                .getString("ProgressTimeQQ_progress");
        // A saved minutes value wins over the app-wide default and is copied back into
        // app.ProgressTimeQQ, so both stay in step.
        if (!TextUtils.isEmpty(ProgressTimeQQ)) {
            tvMinute.setText(ProgressTimeQQ + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ;
        } else {
            tvMinute.setText(app.ProgressTimeQQ + "分钟");
        }

        // authCodeMode was read in initData; with mode 1 a fresh code is drawn at once so the
        // image is never blank.
        if (authCodeMode == 1) {
            layoutAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            layoutAuthCode.setVisibility(View.GONE);
        }

        // Built from the stored "addr_trade_qq" list and the "select_addr_trade_qq" string via
        // filterByKeyword.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before initView runs, because initView decides from this value whether the code row
        // is visible.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        tvBrokerName = (TextView) rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etUser = (EditText) rootView.findViewById(R.id.et_user);
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        tvAccountType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQq = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        tvMinute = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);
        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode);
        layoutAuthCode = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);

        spHelper = SPUtils.getInstance(context);
        // Restores the number of saved account slots; removeOldAccount scans slots 0 through this
        // count.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btnCheck=(Button) rootView.findViewById(R.id.bt_check);
        etUser.addTextChangedListener(accountWatcher);
        bindClickListeners();
    }

    public void initBase() {
        // Broker selection only applies when the login section's "qsdm" is 0. Any other value, or
        // a missing key giving -1, returns before the broker row gets a listener.
        int qs = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (qs != 0) {
            return;
        }
        // A stored broker code other than 0 rebuilds app.mBrokersInfo from preferences and
        // reapplies its name, icon and addresses; 0 means nothing was chosen yet.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row is clickable only when no broker is set or the user is not logged in to
        // the other trading side (isGpLogin false).
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Opens the broker picker; the picked broker comes back asynchronously as a BrokersEvent
     * handled by onEvent, not as an activity result.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    protected void bindClickListeners() {
        btnLogin.setOnClickListener(this);
        layoutLoginQq.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    /**
     * 修改密码
     */
    public void modfiyPwd(View view) {
        // Fields are looked up in the dialog view passed in, not in the fragment's layout; this
        // local etPwd hides the field of the same name.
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
        // Both values are trimmed first, so "1234 " and "1234" count as equal.
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Stored before the request so the reply (arg1 25 in dispatchMessage) can write the new
        // value into the account info.
        commandPwd = newPwd;
        // Type 4 is the value the request method's own documentation names for the authentication
        // command password.
        requestModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the SMS verification started in getLayoutId, and cancelling it closes the
        // whole screen. Result 577 carries an account picked in account management, which is
        // stored unmasked and shown masked.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            etUser.setSelection(etUser.getText().toString().trim()
                    .length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 登录交易
        if (id == R.id.btn_login_trade) {
            String userTemp = etUser.getText().toString().trim();
            tradePwd = etPwd.getText().toString().trim();
            // Checks run in this order: network, account, password, picture code, then permission.
            // Each failure stops the login with a message.
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(userTemp)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The stored unmasked zjzhAccount is passed along with the typed text, so the masked
            // text set by initView or onActivityResult can map back to the real account.
            qqAccount = StringUtils.replaceIfMasked(userTemp, zjzhAccount);
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (validateAuthCode()) {
                // Without READ_PHONE_STATE only a tip is shown and no connection starts. With it,
                // the device identifiers are read into the app before connectTrade, because
                // sendTradeLogin copies them into the login request later.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddresses);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The popup lets the user pick the minutes value; the callback saves it under
            // "ProgressTimeQQ_progress", which initView reads back on the next start.
            popupWindow = new LoginPopupWindow(this.getActivity(), 0);

            popupWindow.setAnimationStyle(R.style.PopupAnimation);

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String s) {
                        tvMinute.setText(s + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", s);
                        app.ProgressTimeQQ = s;
                    }
                });
            }
        } else if (id == R.id.iv_user) {//从账户管理进入
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // Account management answers with result code 577, which onActivityResult handles
            // whatever the request code.
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // A list of one entry has nothing to choose; loadLoginConfig also hides the selector
            // icon in that case.
            if (accountTypes.size() <= 1)
                return;

            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            // Same rule as the account type: the security choice dialog needs at least two
            // entries.
            if (authTypes.size() <= 1)
                return;

            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            // Clearing the text fires accountWatcher, which hides this clear button again.
            etUser.setText("");
        }
    }

    /**
     * 切换交易券商
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, so the views can be touched
        // directly; a null broker is ignored.
        BrokersInfo brokersInfo = brokersEvent.getBrokers();
        if (brokersInfo == null)
            return;

        applyBrokerInfo(brokersInfo);
        //存储
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 122 connects whether or not the permission is granted. On denial, fixed
        // placeholder strings and empty values take the place of the identifiers so the login
        // request can still be built.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(tradeAddresses);
                } else {
                    // Permission Denied
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(tradeAddresses);
                }
                break;
        }
    }

    /**
     * Counts matches of str, including overlapping ones, by searching again one character after
     * each hit. pos starts at -2 only to enter the loop and is turned into -1 so the first search
     * starts at 0. Example: "a|b|c" with "|" finds 1, then 3, then -1, and returns 2. An empty
     * addrList returns 0.
     */
    private int countOccurrences(String addrList, String str) {
        int count = 0, pos = -2;
        while (pos != -1) {
            if (pos == -2) {
                pos = -1;
            }
            pos = addrList.indexOf(str, pos + 1);
            if (pos != -1) {
                count++;
            }
        }
        return count;
    }

    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the account field holds text.
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // The position whose code equals safeType becomes the preselected row. If no code matches,
        // row 0 is preselected.
        String[] arrItems = new String[items.size()];
        int idx = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType)
                idx = i;
            arrItems[i] = items.get(i).label;
        }

        MultifunctionDialog singleChoiceDialog = new MultifunctionDialog(getActivity());
        singleChoiceDialog.showChoiceWithSelection(arrItems, idx, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selectedItem, int which) {
                // Saved under "auth_code_qq", which updateAuthCodeView reads on the next load.
                app.spUtils.putInt("auth_code_qq", items.get(which).code);

                safeType = items.get(which).code;
                // Code 0 shows the picture code and a plain number field. Every other code hides
                // the picture, switches to a hidden number field and clears it, so a picture code
                // is never sent as a command password.
                if (items.get(which).code == 0) {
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

                btnCheck.setText(selectedItem);
            }
        });

        singleChoiceDialog.show();
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Same preselection rule as the security dialog, matched against accountType.
        String[] arrItems = new String[items.size()];
        int idx = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType)
                idx = i;
            arrItems[i] = items.get(i).label;
        }

        MultifunctionDialog singleChoiceDialog = new MultifunctionDialog(getActivity());
        singleChoiceDialog.showChoiceWithSelection(arrItems, idx, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selectedItem, int which) {
                app.spUtils.putInt("account_type_qq", items.get(which).code);
                accountType = items.get(which).code;
                // Code 7 is the only one labelled as a customer number; every other code is shown
                // as a fund account.
                if (items.get(which).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });

        singleChoiceDialog.show();
    }

    /**
     * Parses the "账号类型" and "安全方式" entries, each a '|'-separated list of ','-separated records.
     * Account types take their code from field 2 and auth types from field 3, with the label from
     * field 1 in both. An empty entry still splits into one element, because "".split gives [""],
     * so get(0) below always finds an entry.
     */
    private void loadLoginConfig() {
        if (tradeConfig == null)
            tradeConfig = app.getTradeCfg();

        String accountType = tradeConfig.ReadString("login", "账号类型", "");// 读配置
        String authType = tradeConfig.ReadString("login", "安全方式", "");// 读配置
        // The config version is kept in the app so sendTradeLogin can send it as fileVersion.
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");// 读配置
        L.i(TAG, "账号类型:" + accountType);
        L.i(TAG, "安全方式:" + authType);

        String[] arrAccountType = accountType.split("\\|");
        // With at most one account type the selector icon is hidden, which matches the early
        // return in onClick.
        if (arrAccountType.length <= 1)
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        this.accountTypes.clear();
        if (arrAccountType.length > 0) {
            for (int i = 0; i < arrAccountType.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(arrAccountType[i], 1, ',');
                kv.code = STD.getValueInt(arrAccountType[i], 2, ',');
                // The value read here is discarded; only label and code are kept.
                STD.getValueInt(arrAccountType[i], 3, ',');
                this.accountTypes.put(i, kv);
            }
        }

        // A saved choice of -1, meaning none was made, falls back to the first configured type.
        int accountTypeSel = app.spUtils.getInt("account_type_qq", -1);
        if (accountTypeSel == -1) {
            accountTypeSel = accountTypes.get(0).code;
        }
        if (accountTypeSel == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        this.accountType = accountTypeSel;

        String[] arrAuthType = authType.split("\\|");
        this.authTypes.clear();
        if (arrAccountType.length > 0) {
            for (int i = 0; i < arrAuthType.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(arrAuthType[i], 1, ',');
                kv.code = STD.getValueInt(arrAuthType[i], 3, ',');
                // As with account types, this extra field is read and dropped.
                STD.getValueInt(arrAuthType[i], 2, ',');
                this.authTypes.put(i, kv);
            }
        }

        // Must follow the refill of authTypes, because the view state and safeType are derived
        // from it.
        updateAuthCodeView();
    }

    private void removeOldAccount() {
        // Looks through slots 0..COUNTQQ and clears only the first record whose accName equals
        // qqAccount, so a repeat login does not keep two slots for one account. saveAccountRecord
        // then writes to a new slot, and the raised count is persisted. Example: COUNTQQ 2 scans
        // slots 0, 1 and 2, the new record lands in slot 3, and 3 is stored.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spHelper,
                    "QQ_Account" + i) != null && TextUtils
                    .equals(AccountTool.getUser(gson, spHelper,
                            "QQ_Account" + i).accName, qqAccount)) {
                AccountTool.clearUser(spHelper, "QQ_Account" + i);
                break;
            }
        }
        saveAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveLoginAccount() {
        // "account_qq" is what initView prefills next time; the LoginEvent is posted after the
        // slots are updated.
        app.spUtils.putString("account_qq", qqAccount);
        removeOldAccount();
        EventBus.getDefault().post(new LoginEvent(1,3));
    }

    private void updateAuthCodeView() {
        // Runs only when authTypes has entries; the saved "auth_code_qq" wins, otherwise the first
        // entry's code is used.
        if (authTypes.size() > 0) {
            int authCodeSel = app.spUtils.getInt("auth_code_qq", -1);
            if (authCodeSel == -1) {
                authCodeSel = authTypes.get(0).code;
            }

            // With a single type the picker button is hidden only for code 0; for any other code
            // it stays visible as a label showing that type's name.
            if (authTypes.size() <= 1) {
                if (authTypes.get(0).code == 0) {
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
                    btnCheck.setText(authTypes.get(0).label);
                }
            } else {
                // With several types the button shows the label of the saved code. If that code is
                // no longer configured the label keeps its old text, while safeType still takes
                // the saved code.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCodeSel) {
                        btnCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }

                if (authCodeSel == 0) {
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

            // safeType is the value validateAuthCode and sendTradeLogin act on.
            safeType = authCodeSel;
        }
    }

    /**
     * 观察对象(obj):登陆成功后数据的存储
     */
    @Override
    public void dispatchMessage(Message msg) {
        // What 100 stands for beyond the branches below is not shown; arg1 picks the step. 0 means
        // the connection is ready, 1 is the login answer, 25 is the password-change answer.
        switch (msg.what) {
            case 100: {

                switch (msg.arg1) {
                    case 0: {
                        // Password and command code are read again from the fields because the
                        // connection is asynchronous and the user may have edited them meanwhile.
                        tradePwd = etPwd.getText().toString().trim();
                        commandPwd = etAuthCode.getText().toString().trim();
                        queryIpAndLogin(qqAccount, tradePwd, accountType);
                        break;
                    }
                    case 1: {
                        dismissProgress();
                        // app.qqAccountInfo is filled outside this fragment. The choices and
                        // passwords of this login are written into it so later trade calls and the
                        // password change can use them.
                        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                        basicInfo.safeType = safeType;
                        basicInfo.accountType = accountType;
                        basicInfo.PassWord = tradePwd;
                        basicInfo.CommandPassWord = commandPwd;

                        // With qqSdxEnable on, a non-empty account hint is shown first and its
                        // button leads to showRiskDialog; without a hint the risk step runs at
                        // once. With it off, login completes directly.
                        if (app.qqSdxEnable) {
                            final String accounthint = basicInfo.AccountHint;

                            if (!TextUtils.isEmpty(accounthint)) {
                                Bundle arg = new Bundle();
                                arg.putString("dialog_content", accounthint);
                                arg.putString("dialog_button", getString(R.string.ql_ok));

                                final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arg);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                        dialog.dismiss();
                                        showRiskDialog();
                                    }
                                });
                                dialog.show(getFragmentManager(), "accounthint");
                            } else {
                                showRiskDialog();
                            }
                        } else {
                            completeLogin();
                        }
                        break;
                    }
                    // Reply to the forced password change from completeLogin; it finishes the
                    // login the same way completeLogin's normal branch does.
                    case 25: {
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                        app.isTradeLogin = true;
                        saveLoginAccount();
                        saveLoginTime();
                        getActivity().finish();
                        break;
                    }
                }
                break;
            }
            case 102: {
                if (msg.obj instanceof String) {
                    String info = (String) msg.obj;
                    // Special case: with broker code 34 and a binding message, login is retried
                    // with safeType 1. The progress indicator is left up for the retry and no
                    // error is shown.
                    if (this.app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && info.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(qqAccount, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();

                    if (info.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Skipped while an error dialog is already up, so two dialogs do not stack.
                    if (errorDialog == null || !errorDialog.isShowing())
                        showMessageDialog((String) msg.obj);
                }
                // Every failure path draws a new picture code, so a code cannot be reused for a
                // second attempt.
                refreshAuthCode();
                break;
            }
            case 106: {
                dismissProgress();
                // arg1 1 marks a connection failure and offers the server chooser; otherwise any
                // text in obj becomes a toast.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }

                refreshAuthCode();
                break;
            }
            case 204: {
                dismissProgress();
                // Tells a server failure, where the server chooser is offered, apart from a device
                // with no network at all.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            }
        }
    }

    /**
     * 登陆时根据验证码切换验证码的图片
     */
    private void refreshAuthCode() {
        // Generates a new 4-character code and draws it into the image. Only debug builds prefill
        // the field, and only for safeType 0; release builds clear whatever was typed.
        authCode = authCodeGenerator.genAuthCode(4);

        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                etAuthCode.setText(authCode);
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * 验证验证码
     */
    private boolean validateAuthCode() {
        boolean ret = true;

        // Only the picture-code path (safeType 0) with authCodeMode 1 is checked; every other case
        // passes. Empty input and a mismatch both fail, and a mismatch also draws a new code.
        if (safeType != 0)
            return ret;

        String eAuthCode = etAuthCode.getText().toString().trim();
        if (authCodeMode == 1) {
            if (eAuthCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                ret = false;
            } else if (!authCode.equals(eAuthCode)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                ret = false;
            }
        }

        return ret;
    }

    private void showRiskDialog() {
        // No risk text means login completes at once. Otherwise the button's item.value drives the
        // result. With ForceRiskBJ empty or "0", "0" stays on the screen and any other value
        // completes. With "1", "1" or "2" completes and "3" or "4" open the link. "2" behaves like
        // "1" but first submits the value when MutualBJ is "1".
        final String riskContent = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskContent)) {
            Bundle arg = new Bundle();
            arg.putString("dialog_content", riskContent);
            arg.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arg);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value))
                            return;
                        completeLogin();
                    }
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            completeLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String linkUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(linkUrl)) {
                                // Links starting with "http" open in an external viewer. Anything
                                // else is read as a comma list whose second field's first
                                // character becomes the protocol index, e.g. "p,3x" gives "3".
                                if (linkUrl.toLowerCase().startsWith("http") || linkUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(linkUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = linkUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 1);
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        }
                    }

                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        // With ForceRiskBJ "2", choosing "0" only reports the choice when MutualBJ
                        // is "1" and does not complete the login.
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                submitMutualValue(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                submitMutualValue(item.value);
                                completeLogin();
                            } else {
                                completeLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String linkUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(linkUrl)) {
                                if (linkUrl.toLowerCase().startsWith("http") || linkUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(linkUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = linkUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 1);
                                        intent.putExtras(bundle);
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        }
                    }

                }
            });

            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            completeLogin();
        }
    }

    private void completeLogin() {
        // loginType "1" forces a command password change first, and the login is finished only by
        // its reply (arg1 25). Any other value finishes now.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginAccount();
            saveLoginTime();
            getActivity().finish();
        }
    }

    private void saveLoginTime() {
        Date d = new Date();
        // Uses the device's default time zone and locale; the text is stored under
        // "login_time_qq".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(d);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", time + "");
    }

    private void saveAccountRecord() {
        // The counter is raised before saving, so the new record takes slot COUNTQQ+1 of the old
        // count and never overwrites an existing slot.
        app.COUNTQQ = app.COUNTQQ + 1;
        Account user = new Account();
        user.accName = qqAccount;
        user.accPwd = tradePwd;
        // Each holder account in gdzhList becomes one Shares entry on the saved record.
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String gdzh = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, spHelper,
                "QQ_Account" + app.COUNTQQ);
    }

    private void showAddressDialog() {
        // Nothing is shown when no addresses are stored. Each row shows field 2 of the
        // '|'-separated entry, and the row equal to the current connection is marked and
        // preselected.
        final List<String> addrTrade = app.spUtils.getArray("addr_trade_qq");
        String address = app.mConnectAddress.qqAddress;

        if (addrTrade == null || addrTrade.size() < 1) {
            return;
        }

        List<String> displayContent = new ArrayList<>();
        int selected = 0, i = 0;
        for (String item : addrTrade) {
            String content = STD.getValue(item, 2, '|');
            if (TextUtils.equals(item, address)) {
                selected = i;
                content += " (当前连接服务器)";
            }
            displayContent.add(content);
            i++;
        }

        addrSelecting = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(displayContent, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String data, int which) {
                List<String> addrList = new ArrayList<>();
                // The chosen entry alone is passed to connectTrade, so this attempt ignores
                // tradeAddresses.
                addrList.add(addrTrade.get(which));
                L.i("address==选择==>" + addrList.get(0));

                connectTrade(addrList);
                addrSelecting = false;
            }
        });

        singleChoiceDialog.show();
    }

    private void connectTrade(List<String> addrTrade) {
        // Cleared here too, so an error raised while connecting from the chooser is not
        // suppressed.
        addrSelecting = false;
        showProgress("登录中，请稍侯...");
        // initQqTradeNet leaves mTradeqqNet null when it cannot build a connection from the list,
        // and the attempt then stops with a toast.
        app.initQqTradeNet(addrTrade);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // The handler is set before connecting so replies reach dispatchMessage. A closed link
        // starts keep-alive, while an open one starts the connection exchange directly.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    private void submitMutualValue(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        // Uses the account and password saved in the login result, so it only works after arg1 1
        // has filled qqAccountInfo.
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        // Without a trade connection nothing is sent and the caller is not told.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * 用户修改密码
     *
     * @param pwd    原密码
     * @param newPwd 新密码
     * @param pwdTyp 4--认证口令
     */
    private void requestModifyPwd(String pwd, String newPwd, int pwdTyp) {
        ModfiyPwdBean modfiyPwd = new ModfiyPwdBean();
        // Takes the account and current trade password from the login result; the request is
        // dropped silently when no connection exists.
        modfiyPwd.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwd.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwd.pwd = pwd;
        modfiyPwd.newPwd = newPwd;
        modfiyPwd.pwdType = pwdTyp;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwd);
        }
    }

    /**
     * 出现修改密码的提示
     */
    private void showModifyPwdDialog() {
        // The dialog's confirm runs modfiyPwd on this inflated view. Any validation failure there
        // shows a toast and sends nothing, and login stays unfinished until the arg1 25 reply.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    private void showErrorDialog(String info) {
        // Nothing is shown while the server chooser is open. A dialog that is already showing is
        // closed and replaced, so only the newest message stays on screen.
        if (addrSelecting) {
            return;
        }
        try {
            if (errorDialog != null) {
                if (errorDialog.isShowing()) {
                    errorDialog.cancel();
                    errorDialog.dismiss();
                    errorDialog = null;
                }
            }
            errorDialog = new DialogUtils(context, "提示", info, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    //进入切换服务器的dialog
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    public void queryIpAndLogin(final String account, final String pwd, final int type) {
        // Both callbacks send the login. A failed public-IP lookup falls back to the local
        // address, so the lookup never blocks login.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, pwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, pwd, type, ip);
            }
        });
    }

    private void sendTradeLogin(String account, String pwd, int accountType, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean loginBean = new TradeLoginBean();
        // att 6 and market 0 are fixed for every request; the device fields come from the values
        // set at permission time.
        loginBean.type = accountType;
        loginBean.att = 6;
        loginBean.market = 0;
        loginBean.account = account;
        loginBean.tradePwd = pwd;

        loginBean.phone = app.spUtils.getString("phone");

        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(context);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;

        loginBean.code_yyb = app.yybCode;

        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed command code; every other type sends an empty safePwd.
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(loginBean);
        }
        // The whole request is saved as JSON under "qqlogin_info" even when no connection existed
        // to send it.
        Gson gson = new Gson();
        String json = gson.toJson(loginBean);
        app.spUtils.putString("qqlogin_info", json);
    }

    private void applyBrokerInfo(BrokersInfo brokersInfo) {
        tvBrokerName.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;

        // getIdentifier returns 0 when no "appicon_" plus broker-code image exists, and the
        // default login icon is used then.
        int imgId = getResources().getIdentifier("appicon_" + brokersInfo.qsdm, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        ivBrokerIcon.setImageResource(imgId);
        HashSet<String> futureItems = new HashSet<>();

        // Collects trade addresses from the saved "addr_list" and from the bundled "brokers.cfg".
        // An entry counts when it contains the broker name and not "股票", and only the part before
        // its first '|' is kept. The HashSet drops duplicates but does not keep their order.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            int i = 1;
            // The '|' count caps the addrN keys tried. For "addr1=A|x,addr2=B|y" it gives 2, so
            // addr1 and addr2 are read, and the first missing key ends the loop early.
            int num = countOccurrences(serverAddrList, "|");
            for (i = 1; i <= num; i++) {
                String strAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(strAddr)) {
                    break;
                }

                if (strAddr.contains(brokersInfo.qsName) && !strAddr.contains("股票"))
                {
                    L.i(TAG, "serveraddr:" + strAddr);
                    futureItems.add(strAddr.split("\\|")[0]);
                }
            }
        }

        MIniFile configFrame = new MIniFile();
        configFrame.setData(configFrame.getFromAssets(context, "brokers.cfg"));

        String addrList = configFrame.ReadString("addr_list", "add", "");// 读配置
        L.i(TAG, "addrList=" + addrList);
        int i = 1;
        int num = countOccurrences(addrList, "|");
        for (i = 1; i <= num; i++) {
            String strAddr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(strAddr)) {
                break;
            }
            if (strAddr.contains(brokersInfo.qsName) && !strAddr.contains("股票")) {
                L.i(TAG, "localaddr:" + strAddr);
                futureItems.add(strAddr.split("\\|")[0]);
            }
        }

        List<String> addrTradeQQ = new ArrayList<>();
        addrTradeQQ.addAll(futureItems);
        for (String address : addrTradeQQ) {
            L.i(TAG, "Final addr--->" + address);
        }
        // 存储交易连接地址
        app.spUtils.putArray(addrTradeQQ, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        // The trade config is reset and reread so loadLoginConfig rebuilds account and security
        // types for the newly applied broker.
        app.resetConfigurationFile();
        tradeConfig = app.getTradeCfg();
        loadLoginConfig();
    }

}
