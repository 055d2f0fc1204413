/*
 * Runs a trading login screen: it loads account-type and security-method choices from the trade
 * config, restores the saved account, broker and session length, checks the form, and connects
 * through app.mTradeqqNet. A login goes from onClick through connectTrade; when a reply with what
 * 100 and arg1 0 arrives in dispatchMessage through mainHandler, it moves on to loginWithRealIp
 * and sendLoginRequest. If the login is accepted, it may pass through confirmation, risk and
 * change-password dialogs before finishLogin saves the account and closes the activity. A
 * BrokersEvent rebuilds the saved address list and config through applyBroker. The fields
 * safeType, accountType and the typed credentials carry state between these steps.
 */
package com.brisavex.ui.zhongxin.login;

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
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.MultipleContentDialogFragment;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.options.R;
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
 * Each clickable view in the layout routes to onClick. Network replies are handled by
 * dispatchMessage, because every send first registers mainHandler on app.mTradeqqNet.
 */
public class ZhongXingQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ZhongXingQLLoginQQFragment.class.getSimpleName();
    public Gson gson = new Gson();
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText authCodeEdit;
    private TextView clearText;
    private TextView brokerNameText;
    private TextView loginMinuteText;
    private TextView accountTypeText;
    private ImageView brokerIcon;
    private ImageView accountManageIcon;
    private ImageView authCodeImage;
    private Button loginButton;
    private Button checkButton;
    private LinearLayout loginPopupLayout;
    private RelativeLayout authCodeLayout;
    private String qqAccount;
    private String tradePassword;
    private String commandPassword;
    /**
     * Preference store used by AccountTool for the numbered "QQ_Account" slots. It is set in
     * initData, so saving an account before initData would find it null.
     */
    public SPUtils prefs;
    /**
     * Loaded lazily from app.getTradeCfg() in loadTradeConfig, and replaced by applyBroker after
     * the configuration file is reset.
     */
    private MIniFile tradeCfg = null;
    /**
     * Stays -1 until initData reads it from the ini file. Only the value 1 shows the auth-code row
     * and turns on the check in validateAuthCode.
     */
    private int authCodeMode = -1;

    private AuthCode authCodeGenerator = new AuthCode();

    /**
     * Holds one entry of a '|'-separated config list: the label shown in choice dialogs and the
     * numeric code stored in preferences and sent at login.
     */
    private class KeyValue {
        public String text = "";
        public int code;
    }

    /**
     * Current security method. Code 0 means the generated image code; code 4 is the only one whose
     * typed value is sent as safePwd in sendLoginRequest.
     */
    private int safeType;
    /**
     * Account type code sent with the login. Code 7 is labelled as a customer number, and every
     * other code as a fund account.
     */
    private int accountType;
    /**
     * Both arrays are keyed by position 0..n-1, so get(i) works like a list index in the loops and
     * dialogs below.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> safeTypes = new SparseArray<>();
    /**
     * The 4-character text last drawn by refreshAuthCode. validateAuthCode compares the typed code
     * against it.
     */
    private String expectedAuthCode;
    /**
     * Addresses handed to connectTrade on a normal login. They are recomputed by filterByKeyword
     * in initView and after each broker change.
     */
    private List<String> tradeAddresses;
    private DialogUtils alertDialog;
    /**
     * Set while the server-choice dialog is open, so that showErrorDialog shows nothing. It stays
     * true until a server is picked or connectTrade runs.
     */
    private boolean addressSelecting;
    private LoginPopupWindow loginPopup;

    /**
     * Remembers the last account for prefill in initView, stores it in the account list, and posts
     * LoginEvent(1, 3) for other subscribers.
     */
    private void saveLoginAccount() {
        app.spUtils.putString("account_qq", qqAccount);
        saveAccountToList();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    protected void bindClickListeners() {
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
    }

    /**
     * Called after the confirmation step. If the account has risk text, the dialog's button items
     * come from MutualInfo, and only an item whose value is "2" continues to finishLogin. Any
     * other choice just closes the dialog and leaves the user on this screen.
     */
    private void checkRiskInfo() {
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        //显示风险信息
        String riskInfo = basicInfo.RiskInfo;
        String mutualInfo = basicInfo.MutualInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle b = new Bundle();
            b.putString("dialog_content", riskInfo);
            b.putString("dialog_button", mutualInfo);
            SDXFragmentDialog oldFragment = SDXFragmentDialog.newInstance(b);
            oldFragment.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    oldFragment.dismiss();
                    if ("2".equals(mutualInfoItem.value)) {
                        finishLogin();
                    }
                }
            });
            oldFragment.show(getFragmentManager(), "");
        } else {
            finishLogin();
        }

    }

    /**
     * Only the image-code method (safeType 0) with authCodeMode 1 is checked here; every other
     * combination passes. The comparison is an exact String.equals. A wrong entry regenerates the
     * image, so the user must read the new one.
     */
    private boolean validateAuthCode() {
        if (this.safeType != 0) {
            return true;
        }

        String strAuthCode = authCodeEdit.getText().toString().trim();
        if (this.authCodeMode == 1) {
            if (strAuthCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!this.expectedAuthCode.equals(strAuthCode)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Draws a new 4-character code as the image background. In debug builds it pre-fills the field
     * for the image method; otherwise it clears the field so an old code is not resubmitted.
     */
    private void refreshAuthCode() {
        this.expectedAuthCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(this.authCodeGenerator.createAuthCode(this.expectedAuthCode));

        this.authCodeGenerator.createAuthCode(this.expectedAuthCode).getBitmap().recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(this.expectedAuthCode);
            }

        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Copies the chosen methods and the typed passwords into the account's basic info before
     * branching. A loginType of "1" forces the change-command-password dialog, and the session is
     * only saved after reply arg1 25 confirms the change. Otherwise the trade login is marked
     * done, saved, and the host activity is closed.
     */
    private void finishLogin() {
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        basicInfo.safeType = safeType;
        basicInfo.accountType = accountType;
        basicInfo.PassWord = tradePassword;
        basicInfo.CommandPassWord = commandPassword;
        if ("1".equals(basicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginAccount();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Rebuilds both option arrays from the trade config's login section and records the config's
     * base version in app.fileVersion, which later goes into every login request.
     */
    private void loadTradeConfig() {
        String accountTypesText = null;
        if (this.tradeCfg == null) {
            this.tradeCfg = app.getTradeCfg();
        }
        accountTypesText = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypesText = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypesText);
        L.i(TAG, "安全方式:" + safeTypesText);

        // String.split never returns an empty array, so an empty setting still yields one blank
        // entry. In that case the type selector is hidden and accountTypes.get(0) below exists.
        String[] types = accountTypesText.split("\\|");
        if (types.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        String text;
        int code;
        accountTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                KeyValue kv = new KeyValue();
                // Account-type entries take their label from field 1 and their code from field 2.
                // Safe-type entries below read the code from field 3 instead.
                text = STD.getValue(types[i], 1, ',');
                code = STD.getValueInt(types[i], 2, ',');
                STD.getValueInt(types[i], 3, ',');
                kv.text = text;
                kv.code = code;
                accountTypes.put(i, kv);

            }

        }
        // A type saved in preferences wins. Without one, the first configured type is the default;
        // for example, a first entry with code 7 shows the customer-number label.
        int code_type = app.spUtils.getInt("account_type_qq", -1);
        if (code_type == -1) {
            code_type = accountTypes.get(0).code;
        }

        if (code_type == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = code_type;


        types = safeTypesText.split("\\|");
        safeTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                KeyValue kv = new KeyValue();
                text = STD.getValue(types[i], 1, ',');
                code = STD.getValueInt(types[i], 3, ',');
                STD.getValueInt(types[i], 2, ',');
                kv.text = text;
                kv.code = code;
                safeTypes.put(i, kv);
            }
        }
        // Must run after safeTypes is filled, because it decides which auth-code widgets are
        // visible.
        updateAuthCodeView();
    }

    /**
     * Scans slots 0..COUNTQQ and clears the first one whose stored name equals the current
     * account, so the same account is not listed twice. It then appends the account in a new slot
     * through saveAccount and persists the grown counter.
     */
    private void saveAccountToList() {
        //存储账号信息
        for (int j = 0; j < (app.COUNTQQ + 1); j++) {
            if (null != AccountTool.getUser(gson, prefs, "QQ_Account" + j) && TextUtils.equals(AccountTool.getUser(gson, prefs, "QQ_Account" + j).accName, qqAccount)) {
                AccountTool.clearUser(prefs, "QQ_Account" + j);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Picks the active security method and shapes the auth-code input for it. A method saved under
     * "auth_code_qq" wins, otherwise the first configured one is used. Code 0 means a numeric
     * field with the image; other codes mean a password-style numeric field with the image hidden.
     */
    private void updateAuthCodeView() {
        if (safeTypes.size() > 0) {
            int authCode = app.spUtils.getInt("auth_code_qq", -1);
            if (authCode == -1) {
                authCode = safeTypes.get(0).code;
            }
            // With a single method, the method's own code and label drive the widgets and the
            // check button is hidden for code 0, because there is nothing to switch to.
            if (safeTypes.size() == 1) {
                if (safeTypes.get(0).code == 0) {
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
                    checkButton.setText(safeTypes.get(0).text);
                }
            } else {
                // With several methods, the button label is set from the entry matching the chosen
                // code. If no entry matches, the label keeps its previous text.
                for (int j = 0; j < safeTypes.size(); j++) {
                    if (safeTypes.get(j).code == authCode) {
                        checkButton.setText(safeTypes.get(j).text);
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
            // Saved even when the loops above found no match, so a stale preference can still set
            // safeType.
            this.safeType = authCode;
        }
    }

    /**
     * Uses the device's default time zone and locale, giving text such as "2024-01-31 09:05:00".
     */
    private void saveLoginTime() {
        //获取系统的日期
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        L.e("当前时间：" + format);
        app.spUtils.putString("login_time_qq", "" + format);
    }

    /**
     * Increments COUNTQQ before building the slot key, so for example a counter of 3 writes to
     * "QQ_Account4". The account's holder codes from gdzhList are stored with it.
     */
    private void saveAccount() {
        app.COUNTQQ += 1;
        Account us = new Account();

        String accName = qqAccount;
        String accPwd = tradePassword;
        us.accName = accName;
        us.accPwd = accPwd;
        //存储关联股东账号信息
        for (AccountInfo.StockHolderInfo shareInfo : app.qqAccountInfo.gdzhList) {
            String shaName = shareInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaName;
            us.lst.add(shares);
        }
        AccountTool.saveUser(us, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Offers the stored trade servers so the user can retry on another one. It does nothing if
     * none are saved. The entry that exactly equals app.mConnectAddress.qqAddress is marked and
     * preselected.
     */
    private void showAddressDialog() {

        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String qqConnectedAddress = app.mConnectAddress.qqAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }

        List<String> addrList = new ArrayList<>();
        int curSel = 0;
        for (int i = 0; i < addresses.size(); ++i) {
            String addr = addresses.get(i);
            // The label comes from STD.getValue at index 2 with '|', while the comparison below
            // still uses the full stored entry.
            addr = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addresses.get(i), qqConnectedAddress)) {
                addr += " (当前连接服务器)";
                curSel = i;
            }
            addrList.add(addr);
        }
        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addrList, curSel, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String data, int position) {
                // Reconnects with only the chosen address instead of the whole list.
                List<String> list = new ArrayList<>();
                list.add(addresses.get(position));

                L.i("address==选择==>" + list.get(0));
                connectTrade(list);

                addressSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * The dialog's confirm action hands the inflated view to modfiyPwd, which reads the three
     * password fields from it.
     */
    private void showChangePwdDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Binds the views and loads the auth-code mode and account counter. initView relies on these
     * fields being set.
     */
    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = this.app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        loginMinuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);
        bindClickListeners();
    }

    /**
     * Besides giving the layout, this starts the phone-verification screen when the ini SMS switch
     * is 1 and no phone is stored. onActivityResult closes this screen if that verification is
     * cancelled.
     */
    @Override
    public int getLayoutId() {
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }

        return R.layout.ql_activity_login_qq_zhongxin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the phone-verification screen, so cancelling it ends the whole login.
        // Result 577 carries an account picked on the account manager screen, whatever the request
        // code was.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            EventBus.getDefault().post(new LoginEvent(0, 0));
            getActivity().finish();
        } else if (resultCode == 577) {
            accountEdit.setText(data.getStringExtra("account_qq_zjzh"));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * Sends the command-password change with the account's fund account and trade password. The
     * reply arrives in dispatchMessage as what 100, arg1 25.
     */
    private void sendModifyPwd(String pwd, String newPwd, int type) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        AccountInfo.BasicInfo qqAccountInfo = app.qqAccountInfo.mBasicInfo;
        modfiyPwdBean.zjzh = qqAccountInfo.ZJZH;
        modfiyPwdBean.tradePwd = qqAccountInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    /**
     * Preselects the entry whose code equals safeType, falling back to index 0. Persists the pick
     * so updateAuthCodeView restores it next time.
     */
    private void showSafeTypeDialog(final SparseArray<KeyValue> types) {
        String[] safeList = new String[types.size()];
        int curSet = 0;
        for (int i = 0; i < types.size(); i++) {
            KeyValue kv = types.get(i);
            if (kv.code == safeType) {
                curSet = i;
            }
            safeList[i] = kv.text;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(safeList, curSet, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                app.spUtils.putInt("auth_code_qq", types.get(position).code);
                safeType = types.get(position).code;
                // Switching to the image method draws a fresh code. Other methods clear the field
                // so a leftover image code is not sent as a password.
                if (types.get(position).code == 0) {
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
                checkButton.setText(data);

            }
        });
        dialog.show();
    }

    /**
     * Same pattern as the safe-type dialog: preselect the current code, persist the choice under
     * "account_type_qq", and update the label; code 7 is shown as a customer number.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> types) {
        String[] accountList = new String[types.size()];
        int curSet = 0;
        for (int i = 0; i < types.size(); i++) {
            KeyValue kv = types.get(i);
            if (kv.code == accountType) {
                curSet = i;
            }
            accountList[i] = kv.text;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(accountList, curSet, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                app.spUtils.putInt("account_type_qq", types.get(position).code);
                accountType = types.get(position).code;
                if (types.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Validates the dialog fields in order (old, new, confirm, then new equal to confirm) and
     * stops at the first failure with a toast. The new password is kept in commandPassword before
     * sending, so the success reply can store it.
     */
    public void modfiyPwd(View view) {
        EditText etOldPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = etOldPwd.getText().toString().trim();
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
        commandPassword = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onClick(View view) {
        // Login reads and trims both fields, rejects blanks, checks the auth code, then needs
        // READ_PHONE_STATE for the device identifiers. Without it only the tip dialog is shown,
        // and the connection then comes through onRequestPermissionsResult.
        int id = view.getId();
        if (id == R.id.btn_login_trade) {
            qqAccount = accountEdit.getText().toString().trim();
            tradePassword = passwordEdit.getText().toString().trim();

            if (TextUtils.isEmpty(qqAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!validateAuthCode()) {
                return;
            }

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());

                connectTrade(this.tradeAddresses);
            }

        } else if (id == R.id.layout_loginqq_on) {
            // Each tap builds a new popup. Its callback stores the chosen minutes both in
            // preferences and in app.ProgressTimeQQ, and initView later restores the value from
            // preferences.
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginPopupLayout, Gravity.CENTER | Gravity.BOTTOM, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String s) {
                        loginMinuteText.setText(s + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", s);
                        app.ProgressTimeQQ = s;
                    }
                });

            }
        } else if (id == R.id.iv_user) {
            // Request 0 opens the account manager. A picked account returns with result 577 and
            // fills the account field.
            Intent in = new Intent(getActivity(), AccountManageActivity.class);
            in.putExtra("from_which_page_account", 13);
            startActivityForResult(in, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The selectors only open when there is more than one option to choose from.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (safeTypes.size() <= 1) {
                return;
            }
            showSafeTypeDialog(safeTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Opens the broker list. The chosen broker comes back as a BrokersEvent to onEvent.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.rl_account) {
                // 打开券商列表
                startActivity(new Intent(context, QLSelectBrokersActivity.class));

            }
        }
    };

    /**
     * Runs on the main thread because it touches views. Applies the broker, which rewrites
     * "addr_trade_qq", then filters that list again and saves the broker so initBase can restore
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        applyBroker(brokers);
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    /**
     * For request 122 the login proceeds either way. When permission is refused, fixed placeholder
     * text replaces IMEI and IMSI.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    connectTrade(this.tradeAddresses);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    connectTrade(this.tradeAddresses);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Calls initBase before loadTradeConfig, because a restored broker resets the config file that
     * loadTradeConfig reads.
     */
    @Override
    public void initView() {
        initBase();
        loadTradeConfig();

        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // A session length saved from the popup overrides the app default.
        String ProgressTimeQQ_progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeQQ_progress)) {
            loginMinuteText.setText(ProgressTimeQQ_progress + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ_progress;
        } else {
            loginMinuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        if (authCodeMode == 1) {
            this.authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            this.authCodeLayout.setVisibility(View.GONE);
        }

        // Narrows the saved addresses with the stored server choice. The result is what a plain
        // login connects with.
        List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String selectServerAddr = app.spUtils.getString("select_addr_trade_qq");

        tradeAddresses = filterByKeyword(addresses, selectServerAddr);
    }

    /**
     * Broker restore and selection only apply when the ini login section's qsdm is exactly 0; a
     * missing key reads as -1 and returns at once.
     */
    public void initBase() {

        int ic_qs = this.app.getMIniFile().ReadInt("login", "qsdm", -1);

        if (ic_qs != 0) {
            return;
        }

        // A stored broker code of 0 means none was saved. Any other code rebuilds BrokersInfo from
        // preferences and re-applies it, which also refreshes the address list and config.
        if (this.app.spUtils.getInt("brokers_code") != 0) {
            this.app.mBrokersInfo = new BrokersInfo();
            this.app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
            this.app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
            applyBroker(this.app.mBrokersInfo);

        } else {

            brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row only opens the broker list when no broker is known or isGpLogin is false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }

    }

    /**
     * 连接交易
     */
    private void connectTrade(List<String> tradeAddresses) {
        // Clears the flag so connection errors can show the server dialog again. A null list
        // reaches initQqTradeNet unchanged, and a null network object afterwards ends the attempt
        // with a toast.
        addressSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(tradeAddresses);
        if (null == app.mTradeqqNet) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // Replies to both calls come to dispatchMessage. Reply what 100 with arg1 0 triggers the
        // actual login request.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 表示已读并提交后登陆
     */
    private void sendMutualValue(String value) {
        // Sends the given acknowledgement value with the account's fund account and trade
        // password. showConfirmationDialog uses "1" after the user accepts.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo qqAccountInfo = app.qqAccountInfo.mBasicInfo;
        sdxInfo.zjzh = qqAccountInfo.ZJZH;
        sdxInfo.tradePwd = qqAccountInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * 弹出切换服务器对话框
     *
     * @param msg 显示的错误提示
     */
    private void showErrorDialog(String msg) {
        // While the server list is open, errors are dropped, so dialogs do not stack. A dialog
        // that is still showing is replaced; OK opens the server list and Cancel only closes it.
        if (addressSelecting) {
            return;
        }
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }

            alertDialog = new DialogUtils(context, "提示", msg, null, true);
            alertDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showAddressDialog();
                    alertDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {

            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Counts non-overlapping matches. The -2 sentinel makes the first search start at index 0. For
     * "a|b|c" and "|", the searches find indexes 1 and 3, then return -1 from index 4, giving 2.
     */
    private int countOccurrences(String source, String dest) {

        int startIndex = -2, count = 0;

        while (startIndex != -1) {

            if (startIndex == -2) {
                startIndex = -1;
            }
            startIndex++;
            startIndex = source.indexOf(dest, startIndex);

            if (startIndex != -1) {
                count++;
            }
        }

        return count;

    }

    /**
     * Switches the screen to a broker. The icon is "appicon_<qsdm>" from mipmap, and getIdentifier
     * returns 0 when no such icon exists, so the default icon is used. Trade addresses are
     * gathered from the "addr_list" preference and from the bundled brokers.cfg.
     */
    private void applyBroker(BrokersInfo brokersInfo) {
        brokerNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String imgIdStr = "appicon_" + brokersInfo.qsdm;
        int imgId = this.getResources().getIdentifier(imgIdStr, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);

        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        HashSet<String> serverAddrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        String serverAddr = "";

        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds how many keys addr1..addrN are tried. The loop
            // stops at the first key with no value.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; ++i) {
                serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }

                // Keeps entries that mention the broker's name but not the stock marker, and
                // stores only the text before the first '|'.
                if (serverAddr.contains(brokersInfo.qsName) && !serverAddr.contains("股票")) {

                    L.i(TAG, "serveraddr:" + serverAddr);

                    serverAddrSet.add(serverAddr.split("\\|")[0]);
                }
            }

        }

        MIniFile brokerCfg = new MIniFile();
        String cfgContent = brokerCfg.getFromAssets(context, "brokers.cfg");
        brokerCfg.setData(cfgContent);
        String addrList = brokerCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        String addr = "";

        int count = countOccurrences(addrList, "|");

        for (int i = 1; i <= count; ++i) {
            addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }

            if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {

                L.i(TAG, "localaddr:" + addr);

                serverAddrSet.add(addr.split("\\|")[0]);
            }
        }

        // The HashSet removes duplicates between the two sources, but it also drops their order,
        // so the saved list order is not the config order.
        List<String> tradeAddresses = new ArrayList<>();
        tradeAddresses.addAll(serverAddrSet);
        for (String address : tradeAddresses) {
            L.i(TAG, "Final addr--->" + address);
        }

        // Saving the list and resetting the configuration must happen before reloading tradeCfg,
        // so loadTradeConfig reads this broker's settings.
        app.spUtils.putArray(tradeAddresses, "addr_trade_qq");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();

        loadTradeConfig();
    }

    @Override
    public void dispatchMessage(Message msg) {
        // what 204 is a connection failure: it shows the server dialog if the network is up,
        // otherwise a toast. what 100 covers login progress, what 102 carries an error text and
        // what 106 a failure with optional text. Each failure path also redraws the image code.
        switch (msg.what) {
            case 204:
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 100:
                if (msg.arg1 == 0) {
                    // The form is read again here because the typed values may have changed since
                    // the tap. The auth-code field becomes commandPassword.
                    qqAccount = accountEdit.getText().toString().trim();
                    tradePassword = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(qqAccount, tradePassword, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    // A confirmation text containing "0x3024" sends an account request instead of
                    // finishing. Its follow-up reply (arg1 2, arg2 18) carries the confirmation
                    // records.
                    if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation) && app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                        if (null != app && null != app.mTradeqqNet) {
                            app.mTradeqqNet.sendAccountRequest(qqAccount, tradePassword);
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 2) {
                    if (msg.arg2 == 18) {
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew result = (MDBFNew) msg.obj;
                            showConfirmationDialog(result);
                        }
                    }
                } else if (msg.arg1 == 25) {
                    // A confirmed command-password change completes the login that finishLogin
                    // deferred for loginType "1".
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginAccount();
                    saveLoginTime();
                    getActivity().finish();
                }

                break;
            case 102:
                if (msg.obj instanceof String) {
                    String message = (String) msg.obj;
                    // Only when the ini qsdm is 34 is the machine-binding message handled as a
                    // retry: safeType becomes 1 and the login is resent without closing the
                    // progress dialog.
                    if (this.app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (message.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginWithRealIp(qqAccount, tradePassword, accountType);
                            return;
                        }
                    }

                    dismissProgress();
                    // The connection-failure text opens the server dialog and returns early, so
                    // the image code is not redrawn in that case.
                    if (message.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        if (alertDialog == null || !alertDialog.isShowing()) {
                            showMessageDialog((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                // arg1 36 still completes the login after the message above has been shown.
                if (msg.arg1 == 36) {
                    finishLogin();
                }
                break;
            case 106:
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
            default:
                break;
        }
    }

    /**
     * Joins field 559 of each record, one per line. With no text the risk check runs at once.
     * Otherwise accepting sends "1" and continues, while cancelling only shows a toast and leaves
     * the user here.
     */
    private void showConfirmationDialog(MDBFNew msg) {

        int count = msg.getRecordCount();
        String description = "";
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < count; k++) {
            msg.seek(k);
            description = msg.getString(559);
            msg.getInt(1820);
            sb.append(description).append("\n");
        }
        if (TextUtils.isEmpty(sb.toString())) {
            checkRiskInfo();
        } else {
            MultipleContentDialogFragment oldFragment = MultipleContentDialogFragment.newInstance("确认书", sb.toString(), new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onClickOk() {
                    sendMutualValue("1");
                    checkRiskInfo();
                }
            });
            oldFragment.show(getFragmentManager(), "");
        }

    }

    /**
     * The public IP lookup runs asynchronously. If it fails, the device's local address is sent
     * instead, so a login request is sent either way.
     */
    public void loginWithRealIp(final String account, final String tradePwd, final int type) {

        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String realIp) {
                sendLoginRequest(account, tradePwd, type, realIp);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Builds the login packet from the account, device data and app settings. The request only
     * goes out if the network object exists, but it is serialized into "qqlogin_info" in either
     * case.
     */
    private void sendLoginRequest(String account, String tradePwd, int type, String realIp) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean loginInfo = new TradeLoginBean();
        loginInfo.type = type;
        loginInfo.att = 6;
        loginInfo.market = 0;
        loginInfo.account = account;
        loginInfo.tradePwd = tradePwd;
        loginInfo.phone = app.spUtils.getString("phone");
        loginInfo.ip = realIp;
        loginInfo.mac = NetUtils.getLocalMacAddress(context);
        loginInfo.imei = app.IMEI;
        loginInfo.imsi = app.IMSI;
        loginInfo.version = app.ql_version;
        loginInfo.code_yyb = app.yybCode;
        // Combines the device model and OS release, giving text such as "X1,13".
        loginInfo.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only method 4 sends the typed auth-code text. The image code is checked locally and
        // other methods send an empty value.
        if (safeType == 4) {
            loginInfo.safeType = safeType;
            loginInfo.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginInfo.safeType = safeType;
            loginInfo.safePwd = "";
        }
        loginInfo.fileVersion = app.fileVersion;

        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(loginInfo);
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginInfo));
    }
}
