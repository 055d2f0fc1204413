/*
 * Drives the options trading login screen: it loads broker and login settings, lets the user pick
 * an account type and a security mode, checks the form, connects to the trade server and sends the
 * login. initData binds the views and reads mClickNum, and initView restores the saved broker,
 * settings, account and address list. A login click runs the input checks and then
 * connectTradeServer, which attaches mainHandler so that server replies arrive in dispatchMessage.
 * A reply with what 100 and arg1 0 goes through queryIpAndLogin to doLogin; arg1 1 stores the
 * credentials and then either asks for a new command password or saves the account and closes. A
 * broker picked elsewhere arrives as a BrokersEvent, and applyBrokers rebuilds the address list
 * and reloads the settings.
 */
package com.brisavex.ui.pingan.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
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
import com.sellalia.utils.ScreenShotUtil;
import com.sellalia.utils.TradeUtil;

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
 * Serves as the click listener for its own views. Fields such as accountType, safeType,
 * mAuthCodeValue and mConnectAddress are shared between the UI callbacks and the reply handling in
 * dispatchMessage.
 */
public class PingAnQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PingAnQLLoginQQFragment.class.getSimpleName();
    /**
     * Used with AccountTool to read and write the saved account slots "QQ_Account<n>".
     */
    public Gson gson = new Gson();
    /**
     * Filled lazily in loadTradeConfig from app.getTradeCfg(); applyBrokers replaces it after the
     * app resets its configuration file.
     */
    private MIniFile tradeCfg = null;
    /**
     * Read from the "LoginAuthCode"/"authcode" setting in initData. Only the value 1 shows the
     * image-code row and makes validateInput check the typed code; it stays -1 until initData
     * runs.
     */
    private int mClickNum = -1;
    private AuthCode mAuthCode = new AuthCode();
    /**
     * The address list that a login click passes to connectTradeServer: the saved "addr_trade_qq"
     * list filtered by the saved selection.
     */
    private List<String> mConnectAddress;
    private DialogUtils errorDialog;
    /**
     * Id of the chosen entry in mAccountType. It is sent as the login type, and the id 7 changes
     * the label to customer number.
     */
    private int accountType;//账户类型
    /**
     * Account types and security modes, keyed 0..n-1 in the order of the config entries, so a
     * dialog position maps straight to a key.
     */
    private SparseArray<KeyValue> mAccountType = new SparseArray<>();
    private SparseArray<KeyValue> mAuthType = new SparseArray<>();
    /**
     * Id of the chosen security mode. 0 means the image code is checked on the device in
     * validateInput; 4 means doLogin sends the code field as safePwd.
     */
    private int safeType;
    /**
     * The account that is actually sent at login, resolved from the typed text and zjzhAccount.
     */
    private String account;
    /**
     * The full account behind the masked text in accountInput, from the saved "account_qq" or from
     * the account manager result.
     */
    private String zjzhAccount;
    private String password;
    /**
     * Command password that is copied into mBasicInfo after login, or after a successful change.
     */
    private String commandPwd;
    private ImageView mIconBrokers;
    private TextView mAccountBrokers;
    private LoginPopupWindow popupWindow;
    private TextView progressTimeText;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText mAuthCodeEdit;
    /**
     * Last generated 4-character image code; validateInput compares the user's input with it using
     * a case-sensitive equals.
     */
    private String mAuthCodeValue;
    public SPUtils spUtils;
    private TextView mClear, mAccountType_tv;
    private Button loginButton, mCheckButton;
    private LinearLayout popupLayout;
    private ImageView userIcon;
    private ImageView mAuthCodeImg;
    private RelativeLayout mAuthCodeLayout;

    /**
     * Persists the last used account, records it in the saved-account slots and posts
     * LoginEvent(1, 3) on EventBus. Closing the activity is left to the callers in
     * dispatchMessage.
     */
    private void saveAccountAndFinish() {
        app.spUtils.putString("account_qq", account);
        saveAccountRecord();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * Only one case is checked here: safeType 0 together with mClickNum 1. For example, with
     * safeType 4 or mClickNum 0 the method returns true without reading the field. An empty or
     * wrong code shows a dialog and returns false, and a wrong code also generates a new one so
     * the old value can't be tried again.
     */
    private boolean validateInput() {

        if (safeType != 0) {
            return true;
        }
        String authCode = mAuthCodeEdit.getText().toString().trim();
        if (mClickNum != 1) {
            return true;
        }
        if (authCode.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        if (!mAuthCodeValue.equals(authCode)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Makes a new 4-character code and shows it as the image background. In debug builds the field
     * is prefilled only while safeType is 0, so command codes are left alone; other builds always
     * clear the field.
     */
    private void refreshAuthCode() {
        mAuthCodeValue = mAuthCode.genAuthCode(4);
        mAuthCodeImg.setBackgroundDrawable(mAuthCode.createAuthCode(mAuthCodeValue));
        mAuthCode.createAuthCode(mAuthCodeValue).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                mAuthCodeEdit.setText(mAuthCodeValue);
            }
        } else {
            mAuthCodeEdit.setText("");
        }
    }

    /**
     * Reads the "login" settings for account types and security modes. Each value is a '|' list
     * whose entries are ','-separated fields read through STD. For account types, index 1 gives
     * the label and index 2 the id; for security modes, index 1 gives the label and index 3 the
     * id. Also stores the "base"/"ver" value as app.fileVersion, which doLogin sends.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypes = tradeCfg.ReadString("login", "帐号类型", "");
        String authCodes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "帐号类型:" + accountTypes);
        L.i(TAG, "安全方式:" + authCodes);
        // String.split on an escaped pipe. An empty setting still yields one entry, so the
        // selector icon is hidden when the setting is empty or has one type.
        String[] accountTypeArr = accountTypes.split("\\|");
        if (accountTypeArr.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        mAccountType.clear();
        if (accountTypeArr.length > 0) {
            for (int i = 0; i < accountTypeArr.length; i++) {
                KeyValue type = new KeyValue();
                type.label = STD.getValue(accountTypeArr[i], 1, ',');
                type.id = STD.getValueInt(accountTypeArr[i], 2, ',');
                STD.getValueInt(accountTypeArr[i], 3, ',');
                mAccountType.put(i, type);
            }
        }
        // A saved "account_type_qq" value wins over the first config entry; -1 means nothing was
        // saved. The saved id is not matched against the current list.
        int saveTypeValue = app.spUtils.getInt("account_type_qq", -1);
        int type = saveTypeValue == -1 ? mAccountType.get(0).id : saveTypeValue;
        if (type == 7) {
            mAccountType_tv.setText("账户类型(客户号)");
        } else {
            mAccountType_tv.setText("账户类型(资金帐号)");
        }
        accountType = type;
        String[] authCodeArr = authCodes.split("\\|");
        mAuthType.clear();
        if (accountTypeArr.length > 0) {
            for (int i = 0; i < authCodeArr.length; i++) {
                KeyValue authType = new KeyValue();
                authType.label = STD.getValue(authCodeArr[i], 1, ',');
                authType.id = STD.getValueInt(authCodeArr[i], 3, ',');
                STD.getValueInt(authCodeArr[i], 2, ',');
                mAuthType.put(i, authType);
            }
        }
        // Must run after mAuthType is rebuilt, because it reads that list to choose the mode and
        // set up the code field.
        refreshAuthMode();
    }

    /**
     * Scans slots 0..COUNTQQ for the same account name and clears the first match, so re-saving
     * moves the account to a new slot instead of duplicating it. For example, with COUNTQQ 2 and
     * the account in slot 1, slot 1 is cleared, saveAccount writes slot 3 and the counter stored
     * under "QQACCOUNTVELUE" becomes 3.
     */
    private void saveAccountRecord() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null && TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, account)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Picks the saved "auth_code_qq" id, or the first mode's id when -1, then sets up the code
     * field and button and records the choice in safeType. An empty mode list changes nothing and
     * leaves safeType as it was.
     */
    private void refreshAuthMode() {
        if (mAuthType.size() > 0) {
            int type = app.spUtils.getInt("auth_code_qq", -1);
            type = type == -1 ? mAuthType.get(0).id : type;
            // With several modes, the button shows the label of the matching mode and stays
            // visible so the user can switch. With a single mode, the button is hidden only when
            // that mode is the image code.
            if (mAuthType.size() != 1) {
                for (int i = 0; i < mAuthType.size(); i++) {
                    if (mAuthType.get(i).id == type) {
                        mCheckButton.setText(mAuthType.get(i).label);
                        break;
                    }
                }
                // Mode 0 uses a plain numeric field next to the image. Other modes hide the image,
                // mask the numeric input and clear any stale text.
                if (type == 0) {
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mAuthCodeImg.setVisibility(View.VISIBLE);
                    mCheckButton.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setHint("请输入验证码");
                } else {
                    mAuthCodeImg.setVisibility(View.GONE);
                    mCheckButton.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    mAuthCodeEdit.setHint("请输入口令验证码");
                    mAuthCodeEdit.setText("");
                }
            } else {
                if (mAuthType.get(0).id == 0) {
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mCheckButton.setVisibility(View.GONE);
                    mAuthCodeImg.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setHint("请输入验证码");
                } else {
                    mAuthCodeImg.setVisibility(View.GONE);
                    mCheckButton.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    mAuthCodeEdit.setHint("请口令验证码");
                    mAuthCodeEdit.setText("");
                    mCheckButton.setText(mAuthType.get(0).label);
                }
            }
            // Set even when the saved id matches none of the listed modes.
            safeType = type;
        }
    }

    /*
     * 保存登录时间
     * */
    private void saveLoginTime() {
        // Stored as local time text in the form "yyyy-MM-dd HH:mm:ss" under "login_time_qq".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String str = sdf.format(date);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_qq", "" + str);
    }

    /**
     * COUNTQQ is incremented first, so the new slot index is the old count plus one. Each
     * stockholder code in app.qqAccountInfo.gdzhList becomes a Shares entry, which means this
     * needs the account info filled in by a successful login.
     */
    private void saveAccount() {                                                                                                 //保存账号
        app.COUNTQQ++;
        Account user = new Account();
        String account_ = account;
        String pwd_ = password;
        user.accName = account_;
        user.accPwd = pwd_;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) {
            String shares = stockHolderInfo.gdzh;
            Shares shares1 = new Shares();
            shares1.shaName = shares;
            user.lst.add(shares1);
        }
        AccountTool.saveUser(user, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * True while the server picker is open. showErrorDialog returns early while it is set; a
     * selection or any connectTradeServer call clears it.
     */
    private boolean isDialogShow;

    /**
     * Each saved address is shown as its second '|' field. The one equal to the current
     * connection, compared as the full string, is marked and preselected, and index 0 is
     * preselected otherwise. A null or empty list shows nothing.
     */
    private void showAddressDialog() {                                                                                  //地址显示
        List<String> addressList = app.spUtils.getArray("addr_trade_qq");
        String currentConnect = app.mConnectAddress.qqAddress;
        if (addressList != null && addressList.size() >= 1) {
            List<String> values = new ArrayList<>();
            int checkedItem = 0;
            int index = 0;
            for (String address : addressList) {
                String value = STD.getValue(address, 2, '|');
                if (TextUtils.equals(address, currentConnect)) {
                    value += " (当前连接服务器)";
                    checkedItem = index;
                }
                values.add(value);
                index++;
            }
            isDialogShow = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            // Picking a server saves it as "select_addr_trade_qq" and connects to that single
            // address right away.
            dialog.setData(values, checkedItem, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String value, int position) {
                    List<String> addresses = new ArrayList<>();
                    addresses.add(addressList.get(position));
                    app.spUtils.putString("select_addr_trade_qq", addresses.get(0));
                    connectTradeServer(addresses);
                    isDialogShow = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * The dialog view holds the old, new and confirm fields. Its confirm callback passes that same
     * view to modfiyPwd so the fields can be read.
     */
    private void showChangePwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /*选择经纪商后刚进来的基础配置*/
    public void initBase() {
        // Runs only when the "login"/"qsdm" setting reads 0. A saved broker code other than 0 is
        // rebuilt into app.mBrokersInfo and applied, which also loads that broker's addresses;
        // otherwise the row prompts the user to choose a broker.
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokers(app.mBrokersInfo);
            } else
                mAccountBrokers.setText("请选择券商");
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row opens the broker picker only when no broker is set or app.isGpLogin
            // is false.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Every view listed here is routed to onClick below. The password field's touch listener opens
     * keyBoardDialog through ListenerUtil.
     */
    protected void bindListeners() {
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        mAuthCodeImg.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        mCheckButton.setOnClickListener(this);
        mClear.setOnClickListener(this);
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Checks old, new and confirm in that order; each failure shows a toast and stops. commandPwd
     * is set before the request so that the type 25 success reply can store it. The type value 4
     * is passed to changePassword as pwdType.
     */
    public void modfiyPwd(View view) {
        EditText mOldEdit = (EditText) view.findViewById(R.id.et_pwd);
        EditText mNewEdit = (EditText) view.findViewById(R.id.et_newPwd);
        EditText mConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        String oldpwd = mOldEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldpwd)) {
            showToast("请输入原密码");
            return;
        }
        String newpwd = mNewEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newpwd)) {
            showToast("请输入新密码");
            return;
        }
        String confpwd = mConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confpwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newpwd, confpwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newpwd;
        changePassword(oldpwd, newpwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Steps run in order and each can stop the login: network, empty account, account
        // resolution, empty password, image code, privacy checkbox, then the phone-state
        // permission.
        if (i == R.id.btn_login_trade) {
            String mTempAccount = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(mTempAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            // StringUtils.replaceIfMasked gets both the typed text and zjzhAccount, which lets the
            // masked text shown in the field resolve to the stored account.
            account = StringUtils.replaceIfMasked(mTempAccount, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!validateInput()) {
                return;
            }

            //检查隐私协议是否勾选
            if (!checkPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // Without READ_PHONE_STATE the device identifiers are set to the fixed string
            // "ERR9401", a permission tip is shown and no connection is started. With it, the real
            // values are read and the connection starts.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                app.IMEI = "ERR9401";
                app.IMSI = "ERR9401";
                app.ICCID = "ERR9401";
                app.LINENUMBER = "ERR9401";
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTradeServer(mConnectAddress);
            }
        } else if (i == R.id.layout_loginqq_on) {
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                // The chosen minutes are shown, saved under "ProgressTimeQQ_progress" and copied
                // to app.ProgressTimeQQ, which initView restores on the next visit.
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String text) {
                        progressTimeText.setText(text + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", text);
                        app.ProgressTimeQQ = text;
                    }
                });
            }
        } else if (i == R.id.iv_user) {
            // 跳转至帐户管理
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // Opens the account manager with page id 13; its chosen account comes back through
            // onActivityResult with result code 577.
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + mAccountType.size());
            // With one account type or none there is nothing to choose, so the click is ignored.
            if (mAccountType.size() <= 1) {
                return;
            }
            showAccountTypeDialog(mAccountType);
        } else if (i == R.id.bt_check) {
            // Same rule for security modes: the picker opens only when there are at least two.
            if (mAuthType.size() <= 1) {
                return;
            }
            showAuthTypeDialog(mAuthType);
        } else if (i == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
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
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                connectTradeServer(mConnectAddress);
            } else {
                app.IMEI = "ERR9402";
                app.IMSI = "ERR9402";
                app.ICCID = "ERR9402";
                app.LINENUMBER = "ERR9402";
                TradeUtil.showTipDialogPingAn(getActivity());
            }
        }
    }

    @Override
    public int getLayoutId() {
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        /*保存的账户名*/
        String account_qq = app.spUtils.getString("account_qq");
        // The saved account is shown masked while its full value is kept in zjzhAccount, so a
        // login without edits still sends the full account.
        if (!TextUtils.isEmpty(account_qq)) {
            zjzhAccount = account_qq;
            accountInput.setText(StringUtils.maskSensitive(account_qq));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        // 读取并保存用户设置的时间
        String ProgressTimeQQ_progress = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved minute value overrides app.ProgressTimeQQ; otherwise the app's current value is
        // shown.
        if (!TextUtils.isEmpty(ProgressTimeQQ_progress)) {
            progressTimeText.setText(ProgressTimeQQ_progress + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ_progress;
        } else {
            progressTimeText.setText(app.ProgressTimeQQ + "分钟");
        }
        // The image-code row and its first code appear only when mClickNum is 1, the same case
        // validateInput checks.
        if (mClickNum == 1) {
            mAuthCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            mAuthCodeLayout.setVisibility(View.GONE);
        }
        List<String> addressList = app.spUtils.getArray("addr_trade_qq");
        String currentConnect = app.spUtils.getString("select_addr_trade_qq");
        // Built from the saved address list and the saved selection through filterByKeyword; this
        // becomes the default target of the login button.
        mConnectAddress = filterByKeyword(addressList, currentConnect);
    }

    @Override
    public void initData() {
        // 隐藏标题栏
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        mClickNum = this.app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        mAccountBrokers = (TextView) rootView.findViewById(R.id.tv_qs);
        mIconBrokers = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
        mAccountType_tv = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        popupLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        progressTimeText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        mAuthCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        mAuthCodeImg = (ImageView) rootView.findViewById(R.id.iv_authCode);
        mAuthCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        mClear = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(context);
        // COUNTQQ holds the highest used slot index for saved accounts; saveAccount and
        // saveAccountRecord both depend on it.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        mCheckButton = (Button) rootView.findViewById(R.id.bt_check);
        accountInput.addTextChangedListener(clearWatcher);
        //设置隐私协议查看
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);

        bindListeners();
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
        showEnvironmentName(R.id.rl_environment, R.id.tv_environment);
    }

    /**
     * -2 marks the first pass, so the first search starts at index 0; each later search starts one
     * past the last hit. For example, "a|b|c" with "|" finds 1 and 3, then indexOf from 4 returns
     * -1, giving 2. An empty string gives 0.
     */
    private int countOccurrences(String str, String substr) {                                                  // 统计子串出现次数
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2)
                index = -1;
            index = str.indexOf(substr, ++index);
            if (index != -1)
                count++;
        }
        return count;
    }

    /**
     * The result comes back asynchronously: once app.mTradeqqNet exists, mainHandler is attached
     * so replies go to dispatchMessage. If no net can be built from the list, a toast is shown and
     * the progress is hidden.
     */
    private void connectTradeServer(List<String> address) {                                                                                                                  // 地址连接
        isDialogShow = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(address);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
    }

    /**
     * Does nothing while the server picker is open. A dialog that is already showing is replaced,
     * and OK opens the server picker so the user can try another address. Exceptions while showing
     * are only logged.
     */
    private void showErrorDialog(String msg) {                                                                   // 弹出框
        if (isDialogShow) {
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
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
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
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * The request also carries the fund account and trade password stored in mBasicInfo, so it is
     * only valid after a login reply has filled them. Nothing is sent when there is no trade net.
     */
    private void changePassword(String pwd, String newPwd, int type) {                              // 发送修改口令请求
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        int what = msg.what;
        if (what == 100) {
            int type = msg.arg1;
            if (type == 0) {
                password = passwordInput.getText().toString().trim();
                commandPwd = mAuthCodeEdit.getText().toString().trim();
                queryIpAndLogin(account, password, accountType);
            } else if (type == 1) {
                dismissProgress();
                app.qqAccountInfo.mBasicInfo.safeType = safeType;
                app.qqAccountInfo.mBasicInfo.accountType = accountType;
                app.qqAccountInfo.mBasicInfo.PassWord = password;
                app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                //登录类型为1则显示修改口令框
                if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
                    showChangePwdDialog();
                } else {
                    app.isTradeLogin = true;
                    saveAccountAndFinish();
                    saveLoginTime();
                    getActivity().finish();
                }
            } else if (type == 25) {
                showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                app.isTradeLogin = true;
                saveAccountAndFinish();
                saveLoginTime();
                getActivity().finish();
            }
        } else if (what == 102) {
            // 请求异常
            if (msg.obj instanceof String) {
                String obj = (String) msg.obj;
                dismissProgress();
                // A connection failure offers the server picker. Other error text is shown only if
                // no error dialog is already visible.
                if (obj.contains("连接交易服务器失败")) {
                    showErrorDialog("连接交易服务器失败!");
                    return;
                } else {
                    if (errorDialog == null || (errorDialog != null && !errorDialog.isShowing())) {
                        showMessageDialog((String) msg.obj);
                    }
                }
            }
            // 刷新验证码
            refreshAuthCode();
        } else if (what == 204) {                                                                 // 网络异常
            dismissProgress();
            // If the network is up, the failure is treated as a server problem and the picker is
            // offered; otherwise a toast tells the user to check the network.
            if (NetUtils.isNetWorkConnected(context)) {
                showErrorDialog("连接交易服务器失败!");
            } else {
                Toast toast = Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT);
                toast.show();
            }
            // 更新验证码
            refreshAuthCode();
        } else if (what == 106) {
            dismissProgress();
            // arg1 1 is handled as a server connection failure; other values show any text carried
            // in msg.obj.
            if (msg.arg1 != 1) {
                if (msg.obj instanceof String) {
                    String obj = (String) msg.obj;
                    showToast(obj);
                }
            } else {
                showErrorDialog("连接交易服务器失败!");
            }
            // 刷新验证码
            refreshAuthCode();
        }
    }

    /**
     * Preselects the mode whose id equals safeType, or position 0 when none matches. Choosing a
     * mode saves "auth_code_qq", updates safeType and sets up the field the same way
     * refreshAuthMode does.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> auths) {                                                                                // 安全验证弹窗
        String[] types = new String[auths.size()];
        int selectPos = 0;
        for (int i = 0; i < auths.size(); i++) {
            if (auths.get(i).id == safeType) {
                selectPos = i;
            }
            types[i] = auths.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, selectPos, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                app.spUtils.putInt("auth_code_qq", auths.get(position).id);
                safeType = auths.get(position).id;
                // Switching to the image code makes a fresh one at once, because the old value may
                // no longer be on screen.
                if (auths.get(position).id == 0) {
                    mAuthCodeImg.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mAuthCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    mAuthCodeImg.setVisibility(View.GONE);
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    mAuthCodeEdit.setHint("请输入口令验证码");
                    mAuthCodeEdit.setText("");
                }
                mCheckButton.setText(value);
            }
        });
        dialog.show();
    }

    /**
     * Preselects the entry matching accountType, or position 0. Choosing saves "account_type_qq"
     * and updates the label, with id 7 shown as customer number.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> types) {                                                                                // 帐号类型
        String[] typeS = new String[types.size()];
        int selectPos = 0;
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).id == accountType) {
                selectPos = i;
            }
            typeS[i] = types.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(typeS, selectPos, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                app.spUtils.putInt("account_type_qq", types.get(position).id);
                accountType = types.get(position).id;
                if (types.get(position).id == 7) {
                    mAccountType_tv.setText("账户类型(客户号)");
                } else {
                    mAccountType_tv.setText("账户类型(资金帐号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the public IP through QueryIPUtil; on failure it falls back to the local address,
     * so doLogin runs in both cases.
     */
    public void queryIpAndLogin(final String account, final String tradePwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                doLogin(account, tradePwd, type, ip);
            }
        });
    }

    /**
     * Builds the login request from the form, the device identifiers and the app state. att and
     * market are fixed at 6 and 0, and phoneOs is "MODEL,RELEASE". Nothing is sent when there is
     * no trade net.
     */
    private void doLogin(String account, String tradePwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean param = new TradeLoginBean();
        param.type = type;
        param.att = 6;
        param.market = 0;
        param.account = account;
        param.tradePwd = tradePwd;
        param.phone = app.spUtils.getString("phone");
        param.ip = ip;
        param.mac = NetUtils.getLocalMacAddress(context);
        param.imei = app.IMEI;
        param.imsi = app.IMSI;
        param.iccid = app.ICCID;
        param.lineNumber = app.LINENUMBER;
        param.batteryPercentage = NetUtils.getBatteryPercentage(context);
        param.version = app.ql_version;
        param.code_yyb = app.yybCode;
        param.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        // Only security mode 4 sends the field text as safePwd; every other mode sends an empty
        // string, and the image code never leaves the device.
        if (safeType == 4) {
            param.safeType = safeType;
            param.safePwd = mAuthCodeEdit.getText().toString().trim();
        } else {
            param.safeType = safeType;
            param.safePwd = "";
        }
        param.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(param);
        }
    }

    /**
     * Looks up the icon "appicon_<qsdm>" in mipmap, so qsdm 12 gives "appicon_12"; a missing
     * resource gives 0 and falls back to login_icon. It then gathers trade addresses, saves them
     * and reloads the settings for that broker.
     */
    private void applyBrokers(BrokersInfo brokers) {
        mAccountBrokers.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        String iconName = "appicon_" + brokers.qsdm;
        int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        mIconBrokers.setImageResource(imgId);

        Set<String> addresses = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The count of '|' characters sets the upper bound for the keys addr1..addrN. The loop
            // stops at the first empty key.
            int serverAddrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverAddrCount; i++) {
                String address = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(address)) {
                    break;
                }
                // Keeps entries that contain the broker name but not "股票", and stores only the
                // part before the first '|'.
                if (address.contains(brokers.qsName) && !address.contains("股票")) {
                    L.i(TAG, "serveraddr:" + address);
                    addresses.add(address.split("\\|")[0]);
                }
            }
        }
        // The bundled "brokers.cfg" asset is searched with the same rules; the HashSet merges
        // duplicates from both sources but does not keep their order.
        MIniFile iniFile = new MIniFile();
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String address = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(address)) {
                break;
            }
            if (address.contains(brokers.qsName) && !address.contains("股票")) {
                L.i(TAG, "localaddr:" + address);
                addresses.add(address.split("\\|")[0]);
            }
        }
        List<String> result = new ArrayList<>();
        result.addAll(addresses);
        for (String item : result) {
            L.i(TAG, "Final addr--->" + item);
        }
        // After saving the list, mConnectAddress is rebuilt from the stored values with the saved
        // selection applied, and the trade settings are reloaded to pick up the broker's account
        // types and modes.
        app.spUtils.putArray(result, "addr_trade_qq");
        mConnectAddress = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        // The clear button is visible only while the account field has text.
        @Override
        public void afterTextChanged(Editable arg0) {
            if (arg0.length() > 0) {
                mClear.setVisibility(View.VISIBLE);
            } else {
                mClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 经纪商选择监听
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int i = view.getId();
            // Only the broker row is handled; it opens the broker picker, whose choice comes back
            // as a BrokersEvent.
            if (i == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Label and id pair used for both account types and security modes; the label is never null
     * because it defaults to "".
     */
    private class KeyValue {
        public String label = "";
        public int id;
    }
}
