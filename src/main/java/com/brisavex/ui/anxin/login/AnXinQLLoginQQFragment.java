/*
 * Runs the login screen for the options trading account, whose settings live under the "qq"
 * preference keys, and finishes the host activity once login completes. initData binds the views
 * and reads the captcha switch. initView restores the broker, the account-type and security-mode
 * choices, the saved account and the server list. The login button checks the input, then calls
 * connectTrade. From then on, every reply from the app-wide connection arrives in dispatchMessage
 * through mainHandler, which sends the login request, records the credentials on the app, and
 * routes to a forced password change, a pending-items screen or the final save. Most state is
 * shared through the application object and SPUtils keys, so other screens read what this one
 * writes.
 */
package com.brisavex.ui.anxin.login;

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
import com.brisavex.ui.anxin.sdx.AnXinAgencyActivity;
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
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.options.R;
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

public class AnXinQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = AnXinQLLoginQQFragment.class.getSimpleName();
    /**
     * Also handed to AccountTool, which uses it to serialize and deserialize the saved account
     * slots.
     */
    public Gson gson = new Gson();
    private TextView brokerNameText, minuteText;
    private EditText accountInput, passwordInput, authCodeInput;
    private TextView accountTypeText, clearButton;
    private ImageView brokerIcon, accountManageIcon, authCodeImage;
    private Button loginButton, checkButton;
    private LinearLayout loginqqLayout;
    private RelativeLayout authCodeLayout;
    /**
     * Loaded lazily from the app, and replaced by applyBrokers whenever the broker changes.
     */
    private MIniFile tradeConfig = null;
    private LoginPopupWindow loginPopup;
    /**
     * Only authCodeMode has an initializer; -1 holds until initData reads the config. A safeType
     * of 0 means the locally drawn picture captcha, and the codes for both fields come from the
     * trade config entries.
     */
    private int accountType, safeType, authCodeMode = -1;
    /**
     * savedAccount keeps the unmasked account while the input shows a masked form. qqAccount is
     * the account actually sent, and it is resolved when the login button is pressed.
     */
    private String authCodeText, qqAccount, tradePassword, commandPassword, savedAccount;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Server entries passed to connectTrade. They are recomputed from the stored address list and
     * the selected address in initView and in applyBrokers.
     */
    private List<String> tradeAddresses;
    /**
     * Keys run 0..n-1 in config order, so get(i) is used like a list index throughout.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<KeyValue>();
    public SPUtils sharedPrefs;
    private DialogUtils errorDialog;
    /**
     * While true, showDialog does nothing, so error popups cannot stack on top of the server
     * picker; connectTrade clears it.
     */
    private boolean addressDialogShown;
    /**
     * Filled with questions under flag 36, given answer choices under flag 37, and passed whole to
     * RiskCheckActivity under flag 39.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    private String protocolIndex;

    /**
     * Shows the clear button only while the account field has text.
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
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The picked broker comes back as a BrokersEvent to onEvent, not as an activity result.
     */
    private View.OnClickListener brokerClickListener = (v) -> {
        if (v.getId() == R.id.rl_account) {
            startActivity(new Intent(context, QLSelectBrokersActivity.class));
        }
    };

    /**
     * The sticky post means a subscriber that registers after this fragment finishes still
     * receives the login event.
     */
    private void saveAndPostLogin() {
        app.spUtils.putString("account_qq", qqAccount);
        saveAccountHistory();
        EventBus.getDefault().postSticky(new LoginEvent(1, 3));
    }

    /**
     * Checks the captcha only when the picture mode is chosen (safeType 0) and the config turned
     * the captcha on (authCodeMode 1); every other combination passes. The match is exact and
     * case-sensitive against the last generated code.
     */
    private boolean validateInput() {
        if (safeType != 0) return true;
        String input = authCodeInput.getText().toString().trim();
        if (authCodeMode != 1) return true;
        if (input.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        } else if (!authCodeText.equals(input)) {
            showMessageDialog("验证码不正确!");
            // A fresh code after a wrong entry stops the same code from being tried again.
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Generates a 4-character code and draws it as the image background. In debug builds the field
     * is prefilled only in picture mode and otherwise left as it is. Release builds always clear
     * it.
     */
    private void refreshAuthCode() {
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCodeText);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * A loginType of "1" forces a password change first; in that case the save-and-finish happens
     * later, when flag 25 confirms the change.
     */
    private void handleLoginSuccess() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            saveAndPostLogin();
            saveLoginTime();
            // Ends the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }

    /**
     * Each config value is a '|'-separated list of comma-separated entries. Account types take
     * their code from field 2 and security modes take theirs from field 3, each with the label
     * from field 1.
     */
    private void loadTradeConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        String accountTypeStr = tradeConfig.ReadString("login", "账号类型", "");
        String safeTypeStr = tradeConfig.ReadString("login", "安全方式", "");
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");
        L.i(logTag, "账号类型:" + accountTypeStr);
        L.i(logTag, "安全方式:" + safeTypeStr);

        KeyValue keyValue;
        String[] accountTypeList = accountTypeStr.split("\\|");
        // An empty value still splits into one element, because "".split gives [""]. With one
        // entry or none there is nothing to choose, so the selector arrow is hidden.
        if (accountTypeList.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountTypeList.length > 0) {
            for (int i = 0; i < accountTypeList.length; i++) {
                keyValue = new KeyValue();
                keyValue.label = STD.getValue(accountTypeList[i], 1, ',');
                keyValue.code = STD.getValueInt(accountTypeList[i], 2, ',');
                STD.getValueInt(accountTypeList[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }

        // A saved choice wins, and -1 means nothing is saved yet, so the first configured code is
        // used. Code 7 is labelled customer number and any other code fund account.
        int saveAccType = app.spUtils.getInt("account_type_qq", -1);
        if (saveAccType == -1) {
            saveAccType = accountTypes.get(0).code;
        }
        if (saveAccType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = saveAccType;

        String[] safeTypeList = safeTypeStr.split("\\|");
        authTypes.clear();
        if (accountTypeList.length > 0) {
            for (int i = 0; i < safeTypeList.length; i++) {
                keyValue = new KeyValue();
                keyValue.label = STD.getValue(safeTypeList[i], 1, ',');
                keyValue.code = STD.getValueInt(safeTypeList[i], 3, ',');
                STD.getValueInt(safeTypeList[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // Must run after authTypes is rebuilt, because it picks safeType from that list.
        updateAuthCodeView();
    }

    /**
     * Scans slots QQ_Account0..COUNTQQ and clears the first slot whose accName matches, then
     * appends a new slot. Example: with COUNTQQ 2 and the account in slot 1, slot 1 is cleared,
     * the account is written to slot 3 and QQACCOUNTVELUE becomes 3. Cleared slots are not reused,
     * so the counter grows with every login.
     */
    private void saveAccountHistory() {
        for (int i = 0; i < this.app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + i).accName, qqAccount)) {
                    AccountTool.clearUser(sharedPrefs, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccountUser();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * With one mode, code 0 shows the picture captcha and hides the mode button. Any other code
     * shows a masked numeric field with the mode label on the button. With several modes, the
     * button shows the saved mode's label and the image appears only for code 0. safeType ends up
     * as the saved code, or the first entry's code when none is saved.
     */
    private void updateAuthCodeView() {
        if (authTypes.size() > 0) {
            int saveAuthType = app.spUtils.getInt("auth_code_qq", -1);
            if (saveAuthType == -1) {
                saveAuthType = authTypes.get(0).code;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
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
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == saveAuthType) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (saveAuthType == 0) {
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
            safeType = saveAuthType;
        }
    }

    private void saveLoginTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = format.format(new Date());
        L.e("当前时间：" + dateStr);
        // Stored as a local-time string such as "2000-01-31 09:30:00" under login_time_qq.
        app.spUtils.putString("login_time_qq", "" + dateStr);
    }

    /**
     * The counter is incremented before use, so the new slot number is one past the old COUNTQQ.
     * Each stockholder account number from the current account info becomes one Shares entry.
     */
    private void saveAccountUser() {
        app.COUNTQQ++;
        Account account = new Account();
        String AName = qqAccount;
        String APWD = tradePassword;
        account.accName = AName;
        account.accPwd = APWD;
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String gdzh = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, sharedPrefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Runs once the connection reports login. The reply comes back to dispatchMessage because the
     * handler is set first.
     */
    private void startTradeLogin() {
        this.app.mTradeqqNet.setHandler(mainHandler);
        TradeNetProcess.sendBankTransferA(this.app.mTradeqqNet, app.qqAccountInfo.mBasicInfo.ZJZH,
                app.qqAccountInfo.mBasicInfo.PassWord, "0");
    }

    /**
     * Does nothing when no addresses are stored. Each entry is shown by its second '|'-separated
     * field. The entry exactly equal to the current connection address gets the "current server"
     * suffix and the preselection. Choosing one reconnects with a list holding only that entry.
     */
    private void showAddressDialog() {
        List<String> pListDataSdz = this.app.spUtils.getArray("addr_trade_qq");
        String addr = this.app.mConnectAddress.qqAddress;
        if (pListDataSdz != null && pListDataSdz.size() >= 1) {
            List<String> address = new ArrayList<>();
            int checkedIndex = 0;
            int i = 0;
            for (String data : pListDataSdz) {
                String add = STD.getValue(data, 2, '|');
                if (TextUtils.equals(data, addr)) {
                    add = add + " (当前连接服务器)";
                    checkedIndex = i;
                }
                address.add(add);
                i++;
            }
            // Set before showing, so any failure popup raised while the picker is open is
            // suppressed.
            addressDialogShown = true;
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
            singleChoiceDialog.setTitle("选择交易服务器");
            singleChoiceDialog.setData(address, checkedIndex, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String value, int position) {
                    List<String> address = new ArrayList<>();
                    address.add(pListDataSdz.get(position));
                    L.i("address==选择==>" + address.get(0));
                    connectTrade(address);
                    addressDialogShown = false;
                }
            });
            singleChoiceDialog.show();
        }
    }

    /**
     * Confirming the custom view runs modfiyPwd on the inflated form; the reply to the request
     * arrives as flag 25.
     */
    private void showModifyPwdDialog() {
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

    /**
     * Returns at once unless the config's qsdm reads exactly 0; a missing key reads -1 and also
     * skips. A non-zero saved broker code restores the broker through applyBrokers, which also
     * rebuilds the server list.
     */
    public void initBase() {
        if (this.app.getMIniFile().ReadInt("login", "qsdm", -1) != 0) return;
        if (this.app.spUtils.getInt("brokers_code") != 0) {
            this.app.mBrokersInfo = new BrokersInfo();
            this.app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
            this.app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
            applyBrokers(this.app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row is tappable only while no broker is set or the stock account is not
        // logged in.
        if (this.app.mBrokersInfo == null || !this.app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * The password field opens the base class keyboard dialog on touch rather than the system
     * keyboard.
     */
    protected void bindListeners() {
        loginButton.setOnClickListener(this);
        loginqqLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Checks run in order: old, new, confirm, then whether new and confirm match; the first
     * failure shows a toast and stops. The new password is kept in commandPassword so flag 25 can
     * store it on the account info.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_new_pwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirm_pwd = view.findViewById(R.id.et_confirmPwd);
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_new_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirm_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        } else if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newPwd;
        requestModifyPwd(pwd, newPwd, 0x04);
    }

    /**
     * Request 0x01 with result 0 comes from the SMS check started in getLayoutId. Result 0x241
     * comes from the account manager with any request code; it keeps the raw account and shows it
     * masked. Request 0x67 is the pending-items screen, started with 0x067, which is the same
     * value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x01 && resultCode == 0x00) {
            EventBus.getDefault().post(new LoginEvent(0x00));
            getActivity().finish();
        } else if (resultCode == 0x241) {
            savedAccount = data.getStringExtra("account_qq_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        if (requestCode == 0x67 && resultCode == Activity.RESULT_OK) {
            handleLoginSuccess();
        }
    }

    /**
     * The login branch checks, in order, network, account, password, captcha, privacy consent and
     * phone-state permission, and stops at the first failure.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            String tempAccount = accountInput.getText().toString().trim();
            tradePassword = passwordInput.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            } else if (TextUtils.isEmpty(tempAccount)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // The typed text and the stored unmasked account go to StringUtils.replaceIfMasked
                // to obtain the account that is actually sent.
                qqAccount = StringUtils.replaceIfMasked(tempAccount, savedAccount);
                if (TextUtils.isEmpty(tradePassword)) {
                    showToast("输入密码不能为空！");
                    return;
                } else {
                    if (validateInput()) {

                        if (!checkPrivacyChecked(R.id.cb_agree)) {
                            return;
                        }

                        // 判断权限
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            L.i(logTag, "READ_PHONE_STATE Permission Denied");
                            PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                        } else {
                            L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                            // Kept on the app object, where doLogin copies them into the login
                            // request.
                            this.app.IMEI = NetUtils.getIMEI(getActivity());
                            this.app.IMSI = NetUtils.getIMSI(getActivity());
                            this.app.ICCID = NetUtils.getICCID(getActivity());
                            this.app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                            connectTrade(this.tradeAddresses);
                        }
                    }
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The minutes picked here are stored both in preferences and on the app, and initView
            // restores them on the next visit.
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginqqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String text) {
                        minuteText.setText(text + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", text);
                        AnXinQLLoginQQFragment.this.app.ProgressTimeQQ = text;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // The chosen account comes back with result code 0x241, which onActivityResult handles
            // regardless of the request code.
            intent.putExtra("from_which_page_account", 0x0d);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {   // 点击选择账号类型
            L.i(logTag, "点击选择账号类型" + accountTypes.size());
            // Two or more configured types are needed for a choice; the mode button below follows
            // the same rule.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Delivered on the main thread; a null broker is ignored. The broker is persisted so initBase
     * can restore it next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo broker = event.getBrokers();
        if (broker == null) return;
        applyBrokers(broker);
        app.spUtils.putInt("brokers_code", broker.qsdm);
        app.spUtils.putString("brokers_name", broker.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // If denied, fixed placeholder strings and empty values are sent as device
                // identifiers, and the login still proceeds.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.app.IMEI = NetUtils.getIMEI(context);
                    this.app.IMSI = NetUtils.getIMSI(context);
                    this.app.ICCID = NetUtils.getICCID(context);
                    this.app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(this.tradeAddresses);
                } else {
                    this.app.IMEI = "NoPermissionGetIMEI";
                    this.app.IMSI = "NoPermissionGetIMSI";
                    this.app.ICCID = "";
                    this.app.LINENUMBER = "";
                    connectTrade(this.tradeAddresses);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Has a side effect: when the SMS switch is on and no phone number is saved, it opens the SMS
     * check with request 0x01 before the layout is even returned.
     */
    @Override
    public int getLayoutId() {
        //查询手机号码是否存在
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1
                && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 0x09);
            startActivityForResult(intent, 0x01);
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * Uses views and authCodeMode that initData sets, so initData must run first. The broker is
     * restored before the trade config is read, because applyBrokers reloads that config.
     */
    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        String temp = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(temp)) {
            savedAccount = temp;
            accountInput.setText(StringUtils.maskSensitive(savedAccount));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        String progressMinute = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressMinute)) {
            minuteText.setText(progressMinute + "分钟");
            app.ProgressTimeQQ = progressMinute;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // The captcha row appears only when the config's authcode value is exactly 1, and a first
        // code is generated right away.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        tradeAddresses = filterByKeyword(this.app.spUtils.getArray("addr_trade_qq"), this.app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Defaults to 0 when the key is missing, which hides the captcha row.
        authCodeMode = this.app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        passwordInput = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginqqLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        sharedPrefs = SPUtils.getInstance(context);
        // Restores the account-slot counter that saveAccountHistory persists, so new slots
        // continue after the existing ones.
        this.app.COUNTQQ = this.app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        accountInput.addTextChangedListener(clearWatcher);

        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);

        bindListeners();

        // The consent checkbox is set up only where supported; checkPrivacyChecked at login relies
        // on it.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Counts matches by searching again one position after each hit, so overlaps count. The -2
     * start marks the first pass. Example: "a|b|c" with "|" gives hits at 1 and 3, then -1, so the
     * result is 2.
     */
    private int countOccurrences(String where, String ch) {
        int count = 0;
        int start = -2;
        while (start != -1) {
            if (start == -2) start = -1;
            start = where.indexOf(ch, ++start);
            if (start != -1) count++;
        }
        return count;
    }


    /**
     * Only sets up the connection. The login request itself is sent later, when dispatchMessage
     * receives message 100 with arg1 0. A null connection means the app found no usable address,
     * so the progress spinner is closed here.
     */
    private void connectTrade(List<String> address) {
        addressDialogShown = false;
        showProgress("登录中，请稍侯...");
        this.app.initQqTradeNet(address);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        this.app.mTradeqqNet.setHandler(mainHandler);
    }

    /**
     * Sends nothing if no connection exists; the reply returns to dispatchMessage through
     * mainHandler.
     */
    private void requestRiskQuestions(String ProticalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProticalIndex;
        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    private void requestRiskAnswers(String ProticalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProticalIndex;
        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * Any dialog already showing is replaced, so at most one exists. OK opens the server picker so
     * the user can retry on another server. Exceptions, for example when the window is gone, are
     * only logged.
     */
    private void showDialog(String text) {
        if (addressDialogShown) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", text, null, true);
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
            L.e(logTag + "--->DialogShow:" + ex.toString());
        }
    }

    /**
     * Carries the logged-in account's fund account and password along with the old and new values;
     * nothing is sent without a connection.
     */
    private void requestModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean info = new ModfiyPwdBean();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.pwd = pwd;
        info.newPwd = newPwd;
        info.pwdType = pwdType;
        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.sendModifyPassword(info);
        }
    }

    /**
     * For message 100, arg1 0 means "connected, send login". arg1 1 while not yet logged in means
     * "logged in". Any other arg1 is a result flag. Once isTradeLogin is set, a repeated arg1 of 1
     * falls into the flag branch and matches nothing. Messages 102, 204 and 106 are failure paths;
     * each one closes the spinner, except the re-login retry, and each then draws a new captcha.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                int connectType = msg.arg1;
                if (connectType == 0) {
                    // Re-read at send time so edits made while connecting are used; the auth field
                    // doubles as the command password.
                    tradePassword = passwordInput.getText().toString().trim();
                    commandPassword = authCodeInput.getText().toString().trim();
                    requestLogin(qqAccount, tradePassword, accountType);
                } else if (connectType == 1 && !this.app.isTradeLogin) {
                    dismissProgress();
                    this.app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    this.app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    this.app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
                    this.app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    this.app.isTradeLogin = true;
                    startTradeLogin();
                } else {
                    int flag = msg.arg1;
                    // Does the same finish steps as handleLoginSuccess's normal branch, plus
                    // storing the changed command password.
                    if (flag == 25) {
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        this.app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                        this.app.isTradeLogin = true;
                        saveAndPostLogin();
                        saveLoginTime();
                        getActivity().finish();
                    } else if (flag == 36) {
                        L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        riskQuestions.clear();
                        // orderNum is 1-based and prefixed to the title, so the third row becomes
                        // "3、<title>".
                        int rows = mdbfNew.getRecordCount();
                        for (int i = 0; i < rows; i++) {
                            mdbfNew.seek(i);
                            int questNo = mdbfNew.getInt(682);
                            String title = mdbfNew.getString(685);
                            RiskCheckData riskCheckData = new RiskCheckData();
                            riskCheckData.questNo = questNo;
                            riskCheckData.orderNum = i + 1;
                            riskCheckData.title = riskCheckData.orderNum + "、" + title;
                            riskQuestions.add(riskCheckData);
                        }
                        // Continues the chain: the next request's reply fills in the answers.
                        requestRiskQuestions(protocolIndex);
                    } else if (flag == 37) {
                        L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        int rows = mdbfNew.getRecordCount();
                        for (int i = 0; i < rows; i++) {
                            mdbfNew.seek(i);
                            String desc = mdbfNew.getString(687);
                            int questNo = mdbfNew.getInt(682);
                            // Each row adds one answer choice to the question with the same
                            // number. Rows whose question was not loaded are dropped.
                            RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                            if (riskCheckData != null) {
                                riskCheckData.chooseItem.add(desc);
                            }
                        }
                        requestRiskAnswers(protocolIndex);
                    } else if (flag == 39) {
                        L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        String title = mdbfNew.getString(693);
                        try {
                            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", title);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 1);
                            // The cast works because riskQuestions is an ArrayList, which is
                            // Serializable.
                            bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } catch (Exception ex) {
                            L.e(ex.getMessage());
                        }
                    } else if (flag == 153) {
                        // Any records open the pending-items screen, whose RESULT_OK finishes
                        // login in onActivityResult. No records finish login at once.
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew result = (MDBFNew) msg.obj;
                            if (result.getRecordCount() > 0) {
                                Intent intent = new Intent(getActivity(), AnXinAgencyActivity.class);
                                intent.putExtra("from_where", "from_qq");
                                intent.putExtra("token_flag", "1");
                                intent.putExtra("title", getString(R.string.txt_sdx_dbsx));
                                startActivityForResult(intent, 0x067);
                            } else {
                                handleLoginSuccess();
                            }
                        }
                    }
                }
                break;
            case 102:
                Object obj = msg.obj;
                if (obj instanceof String) {
                    String bindAccount = (String) obj;
                    // For a configured qsdm of 34, the machine-binding message switches to
                    // security mode 1 and retries the login. The spinner stays up and the captcha
                    // is not refreshed.
                    if (this.app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && bindAccount.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        requestLogin(qqAccount, tradePassword, accountType);
                        return;
                    } else {
                        dismissProgress();
                        // A connection failure shows the dialog that offers the server picker, and
                        // returns before the captcha refresh.
                        if (bindAccount.contains("连接交易服务器失败")) {
                            showDialog("连接交易服务器失败!");
                            return;
                        }
                        // The toast is skipped while an error dialog is visible, so two messages
                        // do not overlap.
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showToast(bindAccount);
                        }
                    }
                }
                // This arg2/arg1 pair is treated as a successful login even when it arrives on
                // this path.
                if (msg.arg2 == 108 && msg.arg1 == 153) {
                    handleLoginSuccess();
                }
                refreshAuthCode();
                break;
            case 204:
                dismissProgress();
                // With the network up, the server is the likely problem, so the server picker
                // dialog is offered; otherwise only a network toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106: {
                dismissProgress();
                // The same success pair as above; arg1 1 means a server failure, and any other
                // value shows the text the message carries, if it is a String.
                if (msg.arg2 == 108 && msg.arg1 == 153) {
                    handleLoginSuccess();
                } else if (msg.arg1 == 1) {
                    showDialog("连接交易服务器失败!");
                } else {
                    Object obj1 = msg.obj;
                    if (obj1 instanceof String) {
                        showToast((String) obj1);
                    }
                }
                refreshAuthCode();
                break;
            }
        }
    }

    /**
     * Preselects the entry whose code equals safeType, or entry 0 when none does. The choice is
     * saved under auth_code_qq, so updateAuthCodeView restores it. Code 0 switches to the picture
     * captcha and generates a code, and any other code clears the field for a typed password.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> cs) {
        int checkIndex = 0;
        String[] array = new String[cs.size()];
        for (int i = 0; i < cs.size(); i++) {
            if (cs.get(i).code == safeType) checkIndex = i;
            array[i] = cs.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(array, checkIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                app.spUtils.putInt("auth_code_qq", cs.get(position).code);
                safeType = cs.get(position).code;
                if (cs.get(position).code == 0) {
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
                checkButton.setText(text);
            }
        });
        dialog.show();
    }

    /**
     * Preselects the entry matching accountType. The pick is saved under account_type_qq, which
     * loadTradeConfig reads back; code 7 gets the customer-number label.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> cs) {
        int checkIndex = 0;
        String[] array = new String[cs.size()];
        for (int i = 0; i < cs.size(); i++) {
            if (cs.get(i).code == accountType) checkIndex = i;
            array[i] = cs.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(array, checkIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                app.spUtils.putInt("account_type_qq", cs.get(position).code);
                accountType = cs.get(position).code;
                if (cs.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * One parsed config entry; label defaults to "" so a missing field shows as blank.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }

    /**
     * Looks up the public IP first and falls back to the local address on failure; both paths send
     * the same login.
     */
    public void requestLogin(final String account, final String tradePwd, final int accType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(account, tradePwd, accType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String queryIp) {
                doLogin(account, tradePwd, accType, queryIp);
            }
        });
    }


    /**
     * Only security mode 4 sends the auth field as safePwd. The picture captcha (mode 0) is
     * checked locally and never sent.
     */
    private void doLogin(String account, String tradePwd, int accountType, String queryIp) {
        L.i(logTag, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = tradePwd;
        tradeLoginBean.phone = this.app.spUtils.getString("phone");
        tradeLoginBean.ip = queryIp;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 0x04) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;

        if (this.app != null && this.app.mTradeqqNet != null) {
            this.app.mTradeqqNet.setHandler(mainHandler);
            this.app.mTradeqqNet.login(tradeLoginBean);
        }
        // The request is saved as JSON under qqlogin_info even when no connection exists and
        // nothing was sent.
        this.app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }

    /**
     * Uses the icon resource named appicon_<qsdm>, or the default icon when none exists. Addresses
     * come from two sources, the addr_list preference and the bundled brokers.cfg. Entries that
     * mention the broker name and not "股票" are kept up to their first '|'. The HashSet removes
     * duplicates but does not keep order. The list is then stored, tradeAddresses is recomputed
     * and the trade config is reloaded for this broker.
     */
    private void applyBrokers(BrokersInfo mBrokersInfo) {
        brokerNameText.setText(mBrokersInfo.qsName);
        this.app.mBrokersInfo = mBrokersInfo;
        String imgStr = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgStr, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        Set<String> set = new HashSet<>();
        String addrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrList)) {
            L.i(logTag, "serverAddrList=" + addrList);
            // The number of '|' characters bounds how many addrN keys are tried. The loop stops at
            // the first missing key, so a gap in numbering hides later entries.
            int count = countOccurrences(addrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(addrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                if (addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")) {
                    L.i(logTag, "serveraddr:" + addr);
                    set.add(addr.split("\\|")[0]);
                }
            }
        }
        MIniFile brokersCfg = new MIniFile();
        brokersCfg.setData(brokersCfg.getFromAssets(context, "brokers.cfg"));
        String addrListStr = brokersCfg.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrListStr);
        int count = countOccurrences(addrListStr, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrListStr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")) {
                L.i(logTag, "localaddr:" + addr);
                set.add(addr.split("\\|")[0]);
            }
        }
        List<String> lst = new ArrayList<>();
        lst.addAll(set);
        for (String addr : lst) {
            L.i(logTag, "Final addr--->" + addr);
        }
        app.spUtils.putArray(lst, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The config file is reset before being fetched again, so loadTradeConfig reads the newly
        // chosen broker's settings instead of the cached ones.
        app.resetConfigurationFile();
        tradeConfig = app.getTradeCfg();
        loadTradeConfig();
    }
}
