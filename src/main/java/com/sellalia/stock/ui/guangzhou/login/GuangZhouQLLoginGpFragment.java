/*
 * Drives the stock-trading login screen. It reads broker and login options from configuration
 * files and preferences, and lets the user pick a broker, account type, authentication method,
 * branch office and server before connecting and logging in. A login tap validates the input,
 * checks the phone-state permission, collects device identifiers and calls connectTrade, which
 * hands mainHandler to the trade connection. The message codes handled in dispatchMessage then
 * send the login request, show account hints and risk dialogs, and may require a password change
 * before onLoginSuccess saves the account and closes the activity. State is shared through fields
 * such as safeType, accountType, account, password and addrList, and through the app object and
 * its preferences; getLayoutId sets iniFile, initData reads it and binds the views, and initView
 * relies on both, so that order must hold.
 */
package com.sellalia.stock.ui.guangzhou.login;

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
import com.sellalia.common.net.TradeGpNet;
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

public class GuangZhouQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = GuangZhouQLLoginGpFragment.class.getSimpleName();

    private TextView titleText;
    private TextView backText;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeText;
    private Spinner yybSpinner;
    private ImageView userImage;
    private RelativeLayout yybCodeLayout;
    private ImageView yybImage2;
    private Button button2Login;
    private ImageView authCodeImage;
    private EditText authCodeEdit;
    private RelativeLayout authCodeLayout;
    private Button checkButton;
    public Gson gson = new Gson();
    public SPUtils prefUtils;
    protected MIniFile zhongtaiIni;
    private myAdapter yybAdapter = null;
    /**
     * Branch entries shown by the spinner, each stored as "label,code" with the code taken from
     * the index-3 comma field of its dep line. The field is static, so every instance of this
     * fragment shares it, and an entry stays null when its line in the file is empty.
     */
    private static String[] depItems = null;
    /**
     * Set to 1 when the trade config asks for a branch office and -1 otherwise; saveBusinessCode
     * persists the selected index only when it is 1.
     */
    private int yybMode = -1;
    /**
     * yybItem and yybIndex are set by the adapter's getView when it draws the selected row, so
     * they stay at "" and -1 until the spinner has rendered its selection.
     */
    private String yybItem = "";
    private int yybIndex = -1;
    /**
     * Text of the current image captcha, regenerated by refreshAuthCode and compared in
     * checkInput.
     */
    private String authCode;
    private String account;
    private String password;
    /**
     * Read in initData from LoginAuthCode/authcode in iniFile with default 0; when it is 1,
     * initView shows the captcha row and checkInput enforces the captcha.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGen = new AuthCode();
    private DialogUtils errorDialog;
    private MIniFile tradeCfg = null;
    private TextView minuteText;
    private LinearLayout loginGpOnLayout;
    /**
     * Options parsed from the trade config by loadTradeConfig, keyed 0..n-1 in file order so that
     * get(i) matches the positions used by the chooser dialogs.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Authentication options parsed the same way from the security-method setting; the chosen
     * entry's typeCode becomes safeType.
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * 认证方式：0 为图片验证码，4 时随登录提交口令
     */
    private int safeType;
    /**
     * 账户类型，7 为客户号
     */
    private int accountType;
    /**
     * Full account behind the masked text in accountEdit, filled from the saved account_gp
     * preference or from an activity result and passed to replaceIfMasked when logging in.
     */
    private String zjzhAccount;
    /**
     * Authentication password for the account info: the auth field text when the connection is
     * ready, or the new value from the change-password dialog, written to CommandPassWord on
     * success.
     */
    private String commandPwd;
    /**
     * True while the server choice dialog is open; showErrorDialog shows nothing while it is set,
     * and connectTrade and the selection callback clear it.
     */
    private boolean addrSelecting;
    LoginPopupWindow timePopup;
    private TextView clearButton;

    /**
     * Opens broker selection through the router when the broker row is tapped; initBase attaches
     * it only while no broker is known or no trade login is active.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };


    /**
     * Final step of the successful login paths. It marks the stock login, remembers the account
     * for prefill, updates the saved account slots, posts LoginEvent(2, 3), stores the login time
     * and branch index, and then finishes the host activity.
     */
    private void onLoginSuccess() {
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        saveAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * Shows the server-provided risk text, if any, with buttons built from MutualInfo. Values 1
     * and 2 continue the login, 3 and 4 open the QQBIniURL target, and any other value only closes
     * the dialog; with no risk text the login continues at once.
     */
    private void showRiskInfo() {
        String werk = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(werk)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", werk);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);

            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        continueLogin();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) { //QQB
                        String value = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(value)) {
                            // A value starting with http, which also covers https, goes to an
                            // ACTION_VIEW intent, and the login does not continue from this
                            // branch.
                            if (value.toLowerCase().startsWith("http") || value.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri contentUrl = Uri.parse(value);
                                intent.setData(contentUrl);
                                startActivity(intent);
                            } else {
                                // Otherwise the value is expected to hold at least two
                                // comma-separated parts, and the first character of the second
                                // part becomes protical_index, so "a,3b" gives "3". The risk
                                // screen starts with request code 101, and onActivityResult
                                // continues the login when it returns RESULT_OK.
                                String itemValue = value.split(",")[1];
                                String pi = itemValue.substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + pi);
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("protical_index", pi);
                                    b.putInt("from_where", 2);
                                    intent.putExtras(b);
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
            continueLogin();
        }
    }

    /**
     * 输入合法性检测
     */
    private boolean checkInput() {
        // The captcha is checked only when the image method (safeType 0) is active and the local
        // captcha is enabled (authCodeMode 1). The comparison is exact after trimming, and a
        // mismatch draws a new code so the old one cannot be retried; every other method passes.
        if (safeType == 0) {
            String pwdAuth = authCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) {
                if (pwdAuth.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else {
                    if (!authCode.equals(pwdAuth)) {
                        showMessageDialog("验证码不正确!");
                        refreshAuthCode();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Draws a new four-character code. In debug builds with the image method active, the field
        // is prefilled with it; in debug builds with another method the field is left as it is,
        // and in other builds it is cleared.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    private int getBusinessCode() {
        // Returns the branch index that saveBusinessCode stores under Busines_Code, which
        // initYybSpinner uses as the spinner's starting selection.
        String code = "" + app.spUtils.getInt("Busines_Code");
        return TextUtils.isEmpty(code) ? 0 : app.spUtils.getInt("Busines_Code");
    }

    private void continueLogin() {
        // With loginType "1", the change-password dialog is shown instead of finishing, and the
        // login then waits for the 100/25 reply handled in dispatchMessage.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {    //修改口令
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    private void loadTradeConfig() {
        // The config is fetched lazily and reused; updateBroker refreshes it after
        // resetConfigurationFile and then calls this method again.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both settings are lists of "|"-separated entries made of comma fields. For an account
        // type, the index-1 field is the label and the index-2 field the code; for a security
        // method, the index-1 field is the label and the index-3 field the code.
        String accTypeConf = tradeCfg.ReadString("login", "账号类型", "");
        String safeConf = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        String[] accountTypeStrg = accTypeConf.split("\\|");
        // split always yields at least one element, so an empty setting becomes one empty entry.
        // With "A|B" the selector arrow stays; with "A" or "" it is hidden and only one type is
        // offered.
        if (accountTypeStrg.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountTypeStrg.length > 0) {
            for (int i = 0; i < accountTypeStrg.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(accountTypeStrg[i], 1, ',');
                kv.typeCode = STD.getValueInt(accountTypeStrg[i], 2, ',');
                STD.getValueInt(accountTypeStrg[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // A choice saved by showAccountTypeDialog wins, and otherwise the first configured type is
        // used. Code 7 selects the customer-number caption, and any other code the fund-account
        // caption.
        int accType = app.spUtils.getInt("account_type_gp", -1);
        if (accType == -1) {
            accType = accountTypes.get(0).typeCode;
        }
        if (accType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = accType;
        String[] authCodeStrg = safeConf.split("\\|");
        authTypes.clear();
        if (accountTypeStrg.length > 0) {
            for (int i = 0; i < authCodeStrg.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(authCodeStrg[i], 1, ',');
                kv.typeCode = STD.getValueInt(authCodeStrg[i], 3, ',');
                STD.getValueInt(authCodeStrg[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        // Both calls must come after the lists are filled: updateAuthCodeUi reads authTypes and
        // sets safeType, and initYybSpinner rebuilds the branch list.
        updateAuthCodeUi();

        initYybSpinner();
    }


    private void saveAccount() {
        // Scans the slots GP_Account0 to GP_Account{COUNTGP} for this account, clears the first
        // match and then appends a fresh record. For example, with COUNTGP 2 and the account in
        // slot 1, slot 1 is cleared, the new record goes to slot 3 and GPACCOUNTVELUE becomes 3;
        // cleared slots are not reused here.
        for (int c = 0; c < app.COUNTGP + 1; c++) {
            Account user = AccountTool.getUser(gson, prefUtils, "GP_Account" + c);
            if (user != null && TextUtils.equals(user.accName, account)) {
                AccountTool.clearUser(prefUtils, "GP_Account" + c);
                break;
            }
        }
        saveAccountRecord();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 更新登录方式UI
     */
    private void updateAuthCodeUi() {
        // With no configured methods nothing changes, and safeType keeps its prior value.
        if (authTypes.size() > 0) {
            // The choice saved by showAuthTypeDialog is preferred over the first configured
            // method.
            int authCode = app.spUtils.getInt("auth_code_gp", -1);
            if (authCode == -1) {
                authCode = authTypes.get(0).typeCode;
            }
            // A single method needs no chooser. For type 0 the button is hidden and the captcha
            // image shown; otherwise the button only displays the method's label and the field
            // becomes a numeric password input.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).typeCode == 0) {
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
                // With several methods, the button shows the label of the method matching the
                // chosen code and stays visible so showAuthTypeDialog can be opened; if no entry
                // matches, the label is left unchanged.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).typeCode == authCode) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCode == 0) {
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
            // safeType drives checkInput, the preselection in showAuthTypeDialog, and the safeType
            // and safePwd sent by sendLoginRequest.
            safeType = authCode;
        }
    }

    private void saveBusinessCode() {
        // The index is stored only when a branch must be chosen; it is the yybIndex captured in
        // the adapter's getView.
        if (yybMode == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }


    private void saveAccountRecord() {
        // The counter is bumped first, so the record lands one slot past the previous highest. It
        // holds the account name, the password, and each stockholder account (gdzh) from the
        // logged-in account info as a Shares entry.
        app.COUNTGP++;
        Account info = new Account();
        String acc = account;
        String pwd = password;
        info.accName = acc;
        info.accPwd = pwd;
        List<AccountInfo.StockHolderInfo> gdzhList = app.gpAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo holderInfo : gdzhList) {
            String sha = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = sha;
            info.lst.add(shares);
        }
        AccountTool.saveUser(info, gson, prefUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Written as a yyyy-MM-dd HH:mm:ss string in the device's default time zone under
        // login_time_gp.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", date + "");
    }


    /**
     * 初始化营业部Spinner
     */
    private void initYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String needSet;
        // Only the exact text "yes" enables the branch row, and a missing key reads as "no".
        needSet = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(needSet, "yes")) {
            yybMode = 1;
        } else {
            yybMode = -1;
        }
        if (yybMode == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            // DepAccount gives the number of entries, read from the keys dep1 to depN. For
            // example, DepAccount 3 reads dep1, dep2 and dep3 into depItems[0..2], each stored as
            // its index-1 field, a comma and the int of its index-3 field.
            int yybSize = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[yybSize];
            for (int i = 0; i < yybSize; i++) {
                String depName = "dep" + (i + 1);
                String yybCode = zhongtaiIni.ReadString("trade_zhongtai", depName, "");
                if (yybCode.length() > 0) {
                    String customerCode = STD.getValue(yybCode, 1, ',');
                    int yybAccount = STD.getValueInt(yybCode, 3, ',');
                    depItems[i] = customerCode + "," + yybAccount;
                }
            }
            // A new adapter is built on every call, and the initial selection comes from
            // getBusinessCode, so a remembered branch is selected again.
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Server addresses used when the login button or a permission result starts the connection.
     * initView and updateBroker set it by passing the saved addr_trade_gp list and the saved
     * select_addr_trade_gp value to filterByKeyword.
     */
    private List<String> addrList;

    private void showAddressChoice() {
        // Entries are "|"-separated strings whose index-2 field is the label; the entry equal to
        // the current gpAddress is preselected and marked. With no cached addresses nothing is
        // shown.
        final List<String> addressCache = app.spUtils.getArray("addr_trade_gp");
        String currentServeAddress = app.mConnectAddress.gpAddress;
        if (addressCache != null && addressCache.size() >= 1) {
            List<String> addrListDesc = new ArrayList<>();
            int initCheck = 0;//当前服务器
            for (int i = 0; i < addressCache.size(); i++) {
                final String address = addressCache.get(i);
                String desc = STD.getValue(address, 2, '|');
                if (TextUtils.equals(address, currentServeAddress)) {
                    initCheck = i;
                    desc = desc + " (当前连接服务器)";
                }
                addrListDesc.add(desc);
            }
            addrSelecting = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(addrListDesc, initCheck, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String data, int postion) {
                    // Only the chosen address is passed on, so the reconnect tries just that
                    // server.
                    List<String> addrList = new ArrayList<>();
                    addrList.add(addressCache.get(postion));
                    L.i("address==选择==>" + addrList.get(0));
                    connectTrade(addrList);
                    addrSelecting = false;
                }
            });
            dialog.show();
        }
    }

    private void showChangePwdDialog() {
        // The confirm callback validates the dialog's three fields in modfiyPwd, which needs this
        // inflated layout to find them.
        View layout = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(layout, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String text, int postion) {
                modfiyPwd(layout);
            }
        });
        dialog.show();
    }


    public void initBase() {
        // Broker handling runs only when the base config's qsdm is 0. A saved broker code is
        // restored into app.mBrokersInfo through updateBroker, which also loads that broker's
        // addresses and config.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                BrokersInfo info = new BrokersInfo();
                app.mBrokersInfo = info;
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                updateBroker(app.mBrokersInfo);
            } else {
                brokerNameText.setText("请选择券商");
            }

            //账户类型选择
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

            BrokersInfo info = app.mBrokersInfo;
            // The broker row stays tappable only while no broker is set or no trade login is
            // active.
            if (info == null || !app.isTradeLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    protected void bindClicks() {
        backText.setOnClickListener(this);
        button2Login.setOnClickListener(this);
        loginGpOnLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybImage2.setOnClickListener(this);
        userImage.setOnClickListener(this);
        userImage.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    public void modfiyPwd(View view) {
        // An empty field or a mismatch stops with a toast. Only a complete, matching entry stores
        // the new password in commandPwd and sends a change with type 4, whose success arrives as
        // message 100/25.
        EditText oldPwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);
        String oldPwd = oldPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        sendModifyPwd(oldPwd, newPwd, 4);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            /**
             * 登录按钮
             */
            String account4Match = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            // Checks run in the order network, account, password, captcha, and the first failure
            // stops the login.
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account4Match)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field may show a masked form of the account, so the value is resolved against
            // zjzhAccount before it is used for the login and saved.
            account = StringUtils.replaceIfMasked(account4Match, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkInput()) {
                return;
            }
            // Without READ_PHONE_STATE, only a tip is shown and no connection starts here. A
            // permission result with code 122 continues the login either way.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {// 没有权限
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
            } else {// 有READ_PHONE_STATE权限
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Identifiers are filled before connecting because sendLoginRequest copies them
                // into the login bean.
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(addrList);
            }
        } else if (id == R.id.layout_logingp_on) {
            timePopup = new LoginPopupWindow(getActivity(), 1);
            timePopup.setAnimationStyle(R.style.PopupAnimation);
            if (timePopup.isShowing()) {
                timePopup.dismiss();
            } else {
                timePopup.showAtLocation(loginGpOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                timePopup.isShowing();
                // The chosen minutes are shown, saved under ProgressTimeGP_progress and put into
                // app.ProgressTimeGP; initView restores them on the next visit.
                timePopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String input) {
                        minuteText.setText(input + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", input);
                        app.ProgressTimeGP = input;
                    }
                });
            }

        } else if (id == R.id.iv_yyb2) {
            // The arrow opens the branch spinner just as a tap on the spinner would.
            yybSpinner.performClick();

        } else if (id == R.id.iv_user) {
            // Opens account management with from_which_page_account 14 and request code 1;
            // onActivityResult fills the account field when a result arrives with code 577.
            Intent intentAM1 = new Intent(getActivity(), AccountManageActivity.class);
            String from1 = "from_which_page_account";
            int code1 = 14;
            intentAM1.putExtra(from1, code1);
            startActivityForResult(intentAM1, 1);

        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();

        } else if (id == R.id.iv_accType) {
            // The chooser opens only with two or more options, and the same rule applies to
            // authentication methods below.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        }else if (id==R.id.tv_clear){
            accountEdit.setText("");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A null broker is ignored. Otherwise the screen switches to the broker and saves its code
        // and name, so initBase can restore them next time.
        BrokersInfo info = event.getBrokers();
        if (info == null) {
            return;
        }
        updateBroker(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // Both outcomes connect. A grant reads the real identifiers, while a denial uses
                // fixed texts for IMEI and IMSI and empty ICCID and line number.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this loads iniFile, which initData and initBase read. When
        // the SMS switch is on and no phone is saved, it also starts AuthCodeActivity with request
        // code 1; a RESULT_CANCELED from it makes onActivityResult finish the activity.
        iniFile = app.getMIniFile();

        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intentAuth = new Intent(getActivity(), AuthCodeActivity.class);
            String from = "from_which_page";
            int code = 10;
            intentAuth.putExtra(from, code);
            startActivityForResult(intentAuth, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase may call updateBroker, which already runs loadTradeConfig, so the config can be
        // loaded twice; the call here covers the case with no saved broker.
        initBase();
        loadTradeConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        // The last successful account is shown masked, and the full value is kept in zjzhAccount.
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // authCodeMode is set in initData, so initData must run before this.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Saved minutes override the app default for the minutes text.
        String ProgressTimeGP = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(ProgressTimeGP)) {
            minuteText.setText(ProgressTimeGP + "分钟");
            app.ProgressTimeGP = ProgressTimeGP;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        // addrList is ready before any login tap, so connectTrade gets the filtered saved
        // addresses even when no broker change happened.
        List<String> list = app.spUtils.getArray("addr_trade_gp");
        String server = app.spUtils.getString("select_addr_trade_gp");
        addrList = filterByKeyword(list, server);
    }

    @Override
    public void initData() {
        // The fields bound here are used by initView and the click handlers. COUNTGP is restored
        // from GPACCOUNTVELUE so saveAccount continues numbering after the last saved slot.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);  //本地验证码，由配置文件来决定

        titleText = (TextView) rootView.findViewById(R.id.tv_title); //标题
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        button2Login = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginGpOnLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView depTitle = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybImage2 = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userImage = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton=(TextView) rootView.findViewById(R.id.tv_clear);
        prefUtils = SPUtils.getInstance(getActivity());
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountWatcher);
        bindClicks();
    }

    /**
     * Shows the clear button only while the account field has text; tapping tv_clear empties the
     * field.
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
            if (s.length()>0){
                clearButton.setVisibility(View.VISIBLE);
            }else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    private void connectTrade(List<String> addrList) {
        // The selection flag is cleared so connection errors can show their dialog again.
        addrSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addrList);
        TradeGpNet tradeNet = app.mTradegpNet;
        // initGpTradeNet builds app.mTradegpNet from the list, and a null result ends the attempt
        // with a toast.
        if (tradeNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        tradeNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A connection that reports itself disconnected is released, and a connected one gets
        // startTradeConnect with a fixed tag. Further steps arrive as messages in dispatchMessage.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    private void showErrorDialog(String msg) {
        // Errors are not shown while the server choice is open. Any visible error dialog is
        // replaced so only one is on screen, and confirming opens the server choice so another
        // address can be tried.
        if (addrSelecting) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();// 结束对话框
                errorDialog.dismiss();// 消失对话框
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

    private void sendModifyPwd(String oldPwd, String newPwd, int PwdType) {
        // The request carries the fund account and trading password from the logged-in account
        // info plus the old and new values. It is sent only when a trade connection exists, and
        // its reply goes to mainHandler.
        ModfiyPwdBean pwd = new ModfiyPwdBean();
        pwd.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        pwd.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        pwd.pwd = oldPwd;
        pwd.newPwd = newPwd;
        pwd.pwdType = PwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(pwd);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_CANCELED, from whichever screen this fragment started, posts LoginEvent(0, 0)
        // and finishes the activity. Code 577 brings an account to prefill masked, and RESULT_OK
        // for request 101 resumes the login after the risk check.
        final Activity c = getActivity();
        if (resultCode == Activity.RESULT_CANCELED) {
            EventBus.getDefault().post(new LoginEvent(0, 0));
            c.finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            continueLogin();
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Code 100 with arg1 0 sends the login, with arg1 1 handles a successful login and with
        // arg1 25 a successful password change. Codes 107, 102 and 205 are failures that dismiss
        // the progress (except the 102 retry) and draw a new captcha.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    // The password and auth field are read again here, so the values sent are the
                    // ones on screen when this message arrives; account keeps the value resolved
                    // in onClick.
                    password = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    requestLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    // The login choices and passwords are copied into the account info, where
                    // sendModifyPwd later reads PassWord.
                    AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPwd;

                    // When gpSdxEnable is set, a non-empty AccountHint is shown first and its
                    // button leads to showRiskInfo; otherwise the login goes straight to
                    // continueLogin.
                    if (app.gpSdxEnable) {
                        String werk = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(werk)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", werk);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));

                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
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

                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // After a successful change, the new password becomes CommandPassWord and the
                    // login completes through onLoginSuccess.
                    AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                    basicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;
            case 107:
                // The login flag is reset. arg1 1 shows the connection-failure dialog with its
                // server-choice option, and any other arg1 shows a String obj as a toast.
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
            case 102:
                if (msg.obj instanceof String) {
                    String errorText = (String) msg.obj;
                    // When the base config's qsdm is 34 and the error contains the machine-binding
                    // text, the login is sent again with safeType 1 while the progress stays
                    // shown; the return also skips the captcha refresh.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && errorText.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        requestLogin(account, password, accountType);
                        return;
                    }

                    dismissProgress();
                    // A connection failure reported in the text gets the dialog with the server
                    // choice. Other errors appear in a message dialog unless an error dialog is
                    // already visible.
                    if (errorText.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // Code 205 tells a lost network, shown as a toast, apart from an unreachable
                // server, which gets the server-choice dialog.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context,
                            "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    private void showAuthTypeDialog(SparseArray<KeyValue> hashItems) {
        // Builds the labels in key order and preselects the entry matching safeType, or the first
        // entry if none matches. A choice is saved as auth_code_gp, becomes safeType and switches
        // the field between captcha and numeric password input.
        String[] items = new String[hashItems.size()];
        int selectedPos = 0;
        for (int i = 0; i < hashItems.size(); i++) {
            if (hashItems.get(i).typeCode == safeType) {
                selectedPos = i;
            }
            items[i] = hashItems.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, selectedPos, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int postion) {
                app.spUtils.putInt("auth_code_gp", hashItems.get(postion).typeCode);
                safeType = hashItems.get(postion).typeCode;
                if (hashItems.get(postion).typeCode == 0) {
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
                checkButton.setText(text);
            }
        });
        dialog.show();
    }

    /**
     * 账户类型选择框
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> hashItems) {
        // Same pattern for account types: the choice is saved as account_type_gp, becomes
        // accountType and updates the caption, with 7 giving the customer-number text.
        String[] items = new String[hashItems.size()];
        int selectedPos = 0;
        for (int i = 0; i < hashItems.size(); i++) {
            if (hashItems.get(i).typeCode == accountType) {
                selectedPos = i;
            }
            items[i] = hashItems.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, selectedPos, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int postion) {
                app.spUtils.putInt("account_type_gp", hashItems.get(postion).typeCode);
                accountType = hashItems.get(postion).typeCode;
                if (hashItems.get(postion).typeCode == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the public IP and sends the login with it, or with the local address when the
     * lookup fails; the login is sent from QueryIPUtil's callback.
     */
    public void requestLogin(final String account, final String pwd, final int accountType) {
        // 查询真IP，失败时使用本地IP
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, pwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, pwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 发送登录请求
     */
    private void sendLoginRequest(String account, String pwd, int accountType, String ip) {
        // Besides the credentials, the bean carries the phone, IP, MAC, the device identifiers
        // collected before connecting, the app and config versions, the branch code set by the
        // spinner adapter, and the device model and OS release.
        TradeLoginBean trade = new TradeLoginBean();
        trade.type = accountType;
        trade.att = 0;
        trade.market = 0;
        trade.account = account;// 账号
        trade.tradePwd = pwd;// 登录密码

        trade.phone = app.spUtils.getString("phone");// 手机号
        trade.ip = ip;// ip
        trade.mac = NetUtils.getLocalMacAddress(getActivity());// mac
        trade.imei = app.IMEI;// imei
        trade.imsi = app.IMSI;
        trade.iccid = app.ICCID;
        trade.lineNumber = app.LINENUMBER;
        trade.version = app.ql_version;// 版本号
        trade.code_yyb = app.yybCode;// 营业部代码
        trade.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the auth field as safePwd, and every other method sends an empty
        // one.
        if (safeType == 4) {
            trade.safeType = safeType;
            trade.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            trade.safeType = safeType;
            trade.safePwd = "";
        }
        trade.fileVersion = app.fileVersion;
        // The request goes out only if a connection object exists, but the bean is stored as JSON
        // under gplogin_info in either case.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(trade);
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(trade));
    }

    /**
     * Counts occurrences of s in str, with each search starting one character after the previous
     * match; the -2 start makes the first search begin at index 0. For example, "a|b|c" with "|"
     * gives 2.
     */
    private int countStrCharNum(String str, String s) {
        int count = 0;
        int i = -2;/*初始下标为-2*/
        while (i != -1) {
            if (i == -2) {
                i = -1;/*当i=-2时，使前导位置i到字符串开始位置的下一位置重新开始*/
            }
            i = str.indexOf(s, i + 1);/*每查找到一个相同字符时，子字符串i从该位置之后继续与主字符串匹配一次*/
            if (i != -1) {
                count++;  //计数
            }
        }
        return count;
    }

    /**
     * 更新当前券商信息
     *
     * @param brokersInfo 券商信息
     */
    private void updateBroker(BrokersInfo brokersInfo) {
        brokerNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        // The icon resource appicon_<qsdm> is looked up by name, and a missing one (id 0) falls
        // back to login_icon.
        String imgName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) { //默认icon
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);
        //上次服务器地址列表
        HashSet<String> c = new HashSet<String>();
        // Saved addresses come from the addr_list entries addr1 to addrN, where N is the number of
        // "|" in the text, so a text with three "|" reads addr1 to addr3. Scanning stops at the
        // first missing entry. Entries that contain the broker name but not 期权 contribute the part
        // before their first "|".
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            int len = countStrCharNum(serverAddrList, "|");
            for (int i = 1; i <= len; i++) {
                String itemAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(itemAddr)) {
                    break;
                } else {
                    if (itemAddr.contains(brokersInfo.qsName) && !itemAddr.contains("期权")) {
                        L.i(TAG, "serveraddr:" + itemAddr);
                        c.add(itemAddr.split("\\|")[0]);
                    }
                }
            }
        }
        //本地地址brokers.cfg
        MIniFile file = new MIniFile();
        // The bundled brokers.cfg is scanned the same way, and the HashSet merges both sources
        // without duplicates and in no fixed order.
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String addrList = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int len = countStrCharNum(addrList, "|");
        for (int i = 1; i <= len; i++) {
            String itemAddr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(itemAddr)) {
                break;
            } else {
                if (itemAddr.contains(brokersInfo.qsName) && !itemAddr.contains("期权")) {
                    L.i(TAG, "localaddr:" + itemAddr);
                    c.add(itemAddr.split("\\|")[0]);
                }
            }
        }

        List<String> addrListToSave = new ArrayList<String>();
        addrListToSave.addAll(c);
        for (String addr : addrListToSave) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // The merged list replaces addr_trade_gp and addrList is recomputed from it. The broker's
        // trade config is then reloaded so account types, auth methods and branches follow the new
        // broker.
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        this.addrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    private class KeyValue {
        /**
         * One parsed config option: the label shown in the choosers and the numeric code stored as
         * accountType or safeType.
         */
        public String label = "";
        public int typeCode;
    }


    /**
     * 营业部适配器
     */
    private class myAdapter extends BaseAdapter {
        /**
         * The spinner adapter reads the static depItems directly. getView also records the
         * selection, so yybIndex and app.yybCode change only when the selected row is drawn.
         */
        @Override
        public int getCount() {
            return depItems == null ? 0 : depItems.length;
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
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null entry is treated as "", which splits into one empty part, so its row shows
            // empty text. The selected-row check also requires a non-null entry, which keeps
            // sepItem[1] in range for stored "label,code" values.
            String[] sepItem = (depItems[position] == null ? "" : depItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
                yybItem = depItems[position];
                yybIndex = position;
                app.yybCode = sepItem[1];
            }
            holder.textView.setText("" + sepItem[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }

    }
}
