/*
 * Drives a trading login screen from a broker's config to a finished session. It reads
 * account-type and security-method choices from the trade config, restores the saved account and
 * broker, and checks the user's input. It then connects to the trade server and sends the login
 * request once the server reports ready. The login reply is followed by a chain of server-defined
 * dialogs (account hint, risk check, dynamic evaluation, forced command-password change), and
 * finishLogin or the password-change reply closes the activity. Replies and errors reach
 * dispatchMessage as messages. The fields `safeType`, `accountType`, `tradePwd` and `commandPwd`
 * carry state between the input checks, the login request and the reply handling.
 */
package com.brisavex.ui.datong.login;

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
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.options.R;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login fragment for one account kind; every network reply arrives through dispatchMessage, and
 * every persisted choice lives in `app.spUtils` under keys ending in `_qq`.
 */
public class DaTongQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = DaTongQLLoginQQFragment.class.getSimpleName();
    private ImageView brokersIcon;//券商图标
    private TextView brokersNameText;//券商名称
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private TextView progressMinuteText;
    private ImageView accountManageIcon;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private LinearLayout loginPopupLayout;
    private LoginPopupWindow loginPopup;
    private Button authTypeButton;

    /**
     * Holds the real, unmasked account, because `accountEdit` only ever shows the masked form; the
     * login click swaps the masked text back to this value through `replaceIfMasked`.
     */
    private String savedZjzh;//设置默认显示的zjzh
    private String qqAccount;//登陆qq账号
    private String tradePwd;//qq密码存储
    private String commandPwd;//qq认证口令
    public Gson gson = new Gson();
    public SPUtils accountPrefs;

    private MIniFile tradeCfg = null;
    /**
     * Stays -1 until initData reads it from the ini file; only the value 1 makes checkAuthCode and
     * initView use the image captcha.
     */
    private int authCodeMode = -1;
    /**
     * The four-character code currently drawn in `authCodeImage`; checkAuthCode compares the
     * user's entry against it exactly, so case matters.
     */
    private String authCode;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Both arrays are keyed by position 0..n-1 in config order, so `get(i)` walks them like lists;
     * loadTradeConfig clears and refills them.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    private int accountType;
    /**
     * Security method code sent with the login. It starts from the saved or first config entry,
     * can be changed by the user, and is forced to 1 on the machine-binding retry.
     */
    private int safeType;
    private TextView clearButton;
    private DialogUtils promptDialog;
    /**
     * While true, showErrorDialog does nothing, so a connection error cannot stack a second prompt
     * over the open server chooser.
     */
    private boolean addressDialogShowing;
    /**
     * Address list passed to connectTrade on a normal login. It is rebuilt in initView and
     * applyBrokers from the stored broker addresses, filtered by the saved selection.
     */
    private List<String> tradeAddresses;

    /**
     * Shows the clear button only while the account field holds text; the clear button empties the
     * field, which hides the button again.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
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
     * Attached to the broker row only when initBase allows switching. The chosen broker comes back
     * as a BrokersEvent handled by onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                //券商选择
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Shows a static risk-level table. Its single confirm button runs checkRiskInfo again, so the
     * user returns to the risk prompt rather than leaving the flow.
     */
    private void showRiskTable() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                // checkRiskInfo is called before dismissing this dialog. Any exception is logged,
                // and in that case the table stays on screen.
                try {
                    checkRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Shows the risk prompt the login reply carried, with buttons defined by the server's
     * MutualInfo string. An empty RiskInfo goes straight to finishLogin. Each button value leads
     * to a different step, as traced below.
     */
    private void checkRiskInfo() {
        final String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                    // A fresh captcha is drawn on every button press, because some branches leave
                    // the user on the login form.
                    refreshAuthCode();
                    dialog.dismiss();
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Value 0 only reports the answer, and only when MutualBJ is "1". Login is not
                    // finished, so the user stays on this screen.
                    if ("0".equals(button.value)) {
                        if ("1".equals(mutualBj)) {
                            sendRiskAnswer(button.value);
                        }
                    } else if ("1".equals(button.value) || "2".equals(button.value)) {
                        if ("1".equals(mutualBj)) {
                            sendRiskAnswer(button.value);
                            finishLogin();
                        } else {
                            finishLogin();
                        }
                    } else if ("3".equals(button.value)
                            || "4".equals(button.value)) {
                        // Values 3 and 4 leave the login unfinished and send the user to an
                        // assessment: a web address opens in a viewer, and any other non-empty
                        // value opens RiskCheckActivity with from_where 1. An empty address does
                        // nothing.
                        String qqBIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqBIniUrl)) {
                            if (qqBIniUrl.toLowerCase().startsWith("http")
                                    || qqBIniUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(qqBIniUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("99".equals(button.value)) {
                        // Value 99 opens the risk table, whose confirm button brings this prompt
                        // back.
                        showRiskTable();
                    } else if ("8".equals(button.value)) {
                        // Value 8 sends a base query built from the account and password stored by
                        // the login reply, and does not finish the login here.
                        TradeBaseBean baseBean = new TradeBaseBean();
                        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBaseQuery(baseBean);
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    /**
     * Decides whether the login may go ahead on captcha grounds. Only the combination of security
     * method 0 and authCodeMode 1 checks anything; every other case passes. An empty entry or a
     * mismatch shows a message and returns false, and a mismatch also draws a new code.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String codeStr = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) {//不是验证码登陆
            return true;
        }
        if (codeStr.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        } else if (!authCode.equals(codeStr)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Generates a new four-character code, draws it as the captcha image and clears the input, so
     * an old entry can never match the new code.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        authCodeEdit.setText("");
    }

    /**
     * Server loginType "1" forces a command-password change before the session counts as logged
     * in; the change reply (arg1 25 in dispatchMessage) then does the finishing steps. Any other
     * value finishes at once.
     */
    private void finishLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            // The order matters: the flag is set before postLoginEvent, so listeners of the sticky
            // event see a logged-in app. The activity is closed last.
            app.isTradeLogin = true;
            postLoginEvent();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Reads the trade config's login section into the account-type and security-method arrays and
     * updates the UI to match. It is called from initView and again after every broker change in
     * applyBrokers.
     */
    private void loadTradeConfig() {
        if (null == tradeCfg) {
            tradeCfg = app.getTradeCfg();
        }
        String strAccType = tradeCfg.ReadString("login", "账号类型", "");
        String strSafeType = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + strAccType);
        L.i(TAG, "安全方式:" + strSafeType);
        // Each '|'-separated piece is one choice. An empty setting still splits into one empty
        // piece, because String.split returns the whole string when no separator is present, so
        // the picker icon is hidden in that case.
        String[] strAccTypes = strAccType.split("\\|");
        accountTypes.clear();
        if (strAccTypes.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        if (strAccTypes.length > 0) {
            for (int i = 0; i < strAccTypes.length; i++) {
                KeyValue kv = new KeyValue();
                // Label and type code come from comma-separated fields of the piece as STD counts
                // them; the value read on the next line is discarded.
                kv.label = STD.getValue(strAccTypes[i], 1, ',');
                kv.typeCode = STD.getValueInt(strAccTypes[i], 2, ',');
                STD.getValueInt(strAccTypes[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }

        // A previously chosen type, saved by showAccountTypeDialog, wins over the config; with
        // nothing saved the first config entry is used.
        int accType = app.spUtils.getInt("account_type_qq", -1);
        if (accType == -1) {
            accType = accountTypes.get(0).typeCode;
        }
        // Only type code 7 switches the caption to the customer-number wording; every other code
        // shows the fund-account caption.
        if (accType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = accType;

        // Security methods take the label from field 1 and the code from field 3, the reverse
        // field order of the account types above.
        String[] safeTypes = strSafeType.split("\\|");
        authTypes.clear();
        if (strAccTypes.length > 0) {
            for (int i = 0; i < safeTypes.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(safeTypes[i], 1, ',');
                kv.typeCode = STD.getValueInt(safeTypes[i], 3, ',');
                STD.getValueInt(safeTypes[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        applyAuthType();
    }

    /**
     * Moves the logged-in account to the newest saved slot. It clears the first slot among
     * QQ_Account0..QQ_AccountN (N = COUNTQQ) that holds the same name, appends a fresh record,
     * then stores the new count. Example: with COUNTQQ 2 and the account already in slot 1, slot 1
     * is cleared and the record goes to QQ_Account3, with the count now 3.
     */
    private void refreshSavedAccounts() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, accountPrefs, "QQ_Account" + i) != null) {
                Account readUser = AccountTool.getUser(gson, accountPrefs, "QQ_Account" + i);
                if (TextUtils.equals(readUser.accName, qqAccount)) {
                    AccountTool.clearUser(accountPrefs, "QQ_Account" + i);//如果包含相同数据则移除
                    break;
                }
            }
        }
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Applies the security-method setting to the captcha widgets and sets safeType. With one
     * configured method its own code decides the widgets. With several, the saved choice or the
     * first entry decides, and the picker button shows the matching label. With none, nothing
     * changes.
     */
    private void applyAuthType() {
        if (authTypes.size() > 0) {
            int authCodeType = app.spUtils.getInt("auth_code_qq", -1);
            if (authCodeType == -1) {
                authCodeType = authTypes.get(0).typeCode;
            }
            if (authTypes.size() == 1) {
                // A single method of code 0 means the image captcha with no picker. Any other
                // single method hides the image and shows its label on the button with a numeric
                // password field.
                if (authTypes.get(0).typeCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).typeCode == authCodeType) {
                        authTypeButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCodeType == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // safeType takes the saved or first code even when only one method exists, so
            // tradeLogin and checkAuthCode see the current setting.
            safeType = authCodeType;
        }
    }

    /**
     * Records the local time of this login as text in yyyy-MM-dd HH:mm:ss form under
     * login_time_qq.
     */
    private void saveLoginTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", date + "");//保存登录时交易时间
    }

    /**
     * Increments COUNTQQ first, so the record lands in the slot one past the previous count. The
     * account's holder codes come from the login reply's gdzhList, which must be non-null for the
     * loop.
     */
    private void saveAccount() {
        app.COUNTQQ++;
        Account account = new Account();
        String accName = qqAccount;//获取用户账号
        String accPwd = tradePwd;//获取账户密码
        account.accName = accName;
        account.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) {
            String gdzh = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);//创建时添加数据
        }
        AccountTool.saveUser(account, gson, accountPrefs, "QQ_Account" + app.COUNTQQ);//在sp中保公用账号记录
    }

    /**
     * Lists the broker's stored trade addresses and reconnects to the one the user picks. It does
     * nothing when the list is missing or empty.
     */
    private void showAddressChooser() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String selectedAddress = app.mConnectAddress.qqAddress;
        if (addresses != null && addresses.size() >= 1) {
            int position = 0;
            List<String> addresses1 = new ArrayList<>();
            String addr = "";
            int index = 0;
            for (String address : addresses) {
                // Each stored entry is shown by its second '|'-separated field. The entry that
                // equals the current connection is tagged and preselected, and the first entry is
                // preselected when none match.
                addr = STD.getValue(address, 2, '|');
                if (TextUtils.equals(address, selectedAddress)) {
                    position = index;
                    addr += " (当前连接服务器)";
                }
                addresses1.add(addr);
                index++;
            }
            addressDialogShowing = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(addresses1, position, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String value, int position) {
                    // Only the chosen address is passed, so this reconnect tries that server alone
                    // rather than the filtered `tradeAddresses` list.
                    List<String> tradeAddresses = new ArrayList<>();
                    tradeAddresses.add(addresses.get(position));
                    L.i("address==选择==>" + tradeAddresses.get(0));
                    connectTrade(tradeAddresses);
                    addressDialogShowing = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Collects old, new and confirm passwords in a custom dialog; the choice callback hands the
     * inflated view to modfiyPwd for checking.
     */
    private void showChangePwdDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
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
     * Checks the fields in order (old, new, confirm, then that new equals confirm) and stops at
     * the first failure with a toast. On success it keeps the new value in commandPwd, so the
     * success reply can store it, and sends the change with password type 4.
     */
    public void modfiyPwd(View view) {
        EditText oldPwdEdit = view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = view.findViewById(R.id.et_confirmPwd);
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd;
        String confirmPwd;
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
        } else {
            commandPwd = newPwd;
            modifyPassword(oldPwd, newPwd, 4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone-verification screen started from getLayoutId; cancelling it
        // closes the whole login activity.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            savedZjzh = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login checks run in this order: network, account, password, captcha, privacy agreement,
        // then phone-state permission. Each failure stops with a message, and the connection
        // starts only after all pass.
        if (id == R.id.btn_login_trade) {//登录
            String account = accountEdit.getText().toString().trim();
            tradePwd = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field may hold the masked display text; replaceIfMasked restores the real
            // account from savedZjzh so the server receives it.
            qqAccount = StringUtils.replaceIfMasked(account, savedZjzh);//输入内容会有隐藏码信息，需要替换为正常转态
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            boolean flag = checkAuthCode();
            if (flag) {
                if (!checkPrivacyChecked(R.id.cb_agree)) return;
                // Without the phone-state permission only a tip is shown and no connection starts
                // here; with it, the device identifiers are read into app before connecting.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");

                    //这里仅仅处理未授予权限的情况
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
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
            // A new popup is built on every tap. The chosen value is shown as minutes, saved under
            // ProgressTimeQQ_progress and kept in app.ProgressTimeQQ, which initView reads back on
            // the next start.
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();//相反操作
            } else {
                loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();// 这句没啥用
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String str) {
                        progressMinuteText.setText(TextUtils.concat(str, "分钟").toString());
                        app.spUtils.putString("ProgressTimeQQ_progress", str);
                        app.ProgressTimeQQ = str;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // Request code 0 is not checked in onActivityResult; the picked account is recognised
            // by result code 577 instead.
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The account-type and auth-type pickers open only when there are at least two
            // choices; with one or none the tap is ignored.
            if (accountTypes.size() <= 1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1)
                return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Receives the broker picked in QLSelectBrokersActivity on the main thread. It applies it and
     * saves its code and name, which initBase restores on the next start. A null broker is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        //设置选中的券商代码对应的文件
        applyBrokers(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request 122 connects whatever the answer. A grant reads the real device identifiers;
            // a denial substitutes fixed placeholder texts and empty values, so the login still
            // carries those fields.
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted,
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(tradeAddresses);

                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(tradeAddresses);
                }
                return;
            }
        }
    }

    /**
     * Saves the account for the next screen start and updates the saved-account slots before
     * posting the sticky login event, so late subscribers still receive it.
     */
    private void postLoginEvent() {
        app.spUtils.putString("account_qq", qqAccount);
        refreshSavedAccounts();
        EventBus.getDefault().postSticky(new LoginEvent(1, 3));
    }

    /**
     * Counts matches of searchString in text, including overlapping ones, since each search
     * restarts one character after the last match. The -2 start acts as a first-pass marker that
     * becomes 0 after the increment. Example: "a|b|c" with "|" finds index 1, then 3, then -1, and
     * returns 2.
     */
    private int countOccurrences(String text, String searchString) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = text.indexOf(searchString, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds the trade connection for the given addresses and routes its replies to mainHandler
     * before any connect call, so no reply is missed. A null connection means no usable address.
     * The login request itself is sent later from dispatchMessage, when message 100 arrives with
     * arg2 146 and arg1 0.
     */
    private void connectTrade(List<String> tradeAddresses) {
        // Cleared here because picking a server in the chooser leads straight to this method.
        addressDialogShowing = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(tradeAddresses);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {//目前没有链接上
            app.mTradeqqNet.startKeepAlive();
        } else {//已链接上，发送第二条登陆信息
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Shows the server's dynamic-evaluation text. Confirm (value 0) sends base data built from the
     * stored account and password, then finishes the login; cancel only closes the dialog and
     * leaves the user on the login form.
     */
    private void showTradeDynamicDialog(String compwdforcmodiflag) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", compwdforcmodiflag);
        bundle.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                try {
                    if ("0".equals(button.value)) {
                        TradeBaseBean baseBean = new TradeBaseBean();
                        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBase1(baseBean);
                        }
                        finishLogin();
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
     * Reports the user's risk-prompt button value, with the account and password stored by the
     * login reply; the reply goes to mainHandler.
     */
    private void sendRiskAnswer(String mutualValue) {
        SdxInfo qq = new SdxInfo();
        qq.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        qq.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        qq.mutualValue = mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(qq);
        }
    }

    /**
     * Shows one error prompt at a time by dismissing any open one first. Its OK button opens the
     * server chooser so the user can try another address. Cancel only closes it, and the call does
     * nothing while the chooser is open.
     */
    private void showErrorDialog(String message) {
        if (addressDialogShowing) return;
        try {
            if (promptDialog != null && promptDialog.isShowing()) {
                promptDialog.cancel();
                promptDialog.dismiss();
                promptDialog = null;
            }
            promptDialog = new DialogUtils(context, "提示", message, null, true);
            promptDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    promptDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    //选择服务器
                    showAddressChooser();
                    promptDialog.dismiss();
                }
            });
            promptDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Runs only when the ini file's login qsdm is 0. It restores the saved broker or asks the user
     * to choose one. The broker row is clickable only while no broker is set or isGpLogin is
     * false.
     */
    public void initBase() {
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokers(app.mBrokersInfo);
            } else {
                brokersNameText.setText("请选择券商");
            }
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);//可以点击选择其他券商
            }
        }
    }

    /**
     * Registers this fragment as click handler for every control that onClick dispatches on. The
     * password field opens the base class's keyboard dialog on touch.
     */
    protected void bindListeners() {
        //添加监听
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);//清除输入
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this starts phone verification (request 1) when the SMS
        // switch is 1 and no phone number is saved; cancelling it closes the activity through
        // onActivityResult.
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                HqUtil.getIntent(intent);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * initBase may already run loadTradeConfig through applyBrokers; it is called again afterwards
     * so the UI always reflects the current trade config. The captcha row depends on authCodeMode
     * set in initData: with its initial -1 the row stays hidden.
     */
    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            savedZjzh = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        String ProgressTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTime)) {
            progressMinuteText.setText(TextUtils.concat(ProgressTime, "分钟").toString());
            app.ProgressTimeQQ = ProgressTime;
        } else {
            progressMinuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1) {
            //文件配置是开启安全验证
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            //文件配置为关闭安全验证
            authCodeLayout.setVisibility(View.GONE);
        }
        // Stored broker addresses are narrowed by the saved selection; this list is what a normal
        // login click connects to.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * Binds every view before bindListeners uses them. It reads authCodeMode (0 off, 1 on per its
     * comment) and restores the saved-account count that saveAccount increments.
     */
    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);//0:不开启验证 1：开启验证
        brokersNameText = rootView.findViewById(R.id.tv_qs);
        brokersIcon = rootView.findViewById(R.id.iv_qsicon);
        accountEdit = rootView.findViewById(R.id.et_user);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        accountTypeText = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = rootView.findViewById(R.id.layout_loginqq_on);
        progressMinuteText = rootView.findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = rootView.findViewById(R.id.iv_user);
        authCodeEdit = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearButton = rootView.findViewById(R.id.tv_clear);
        accountPrefs = SPUtils.getInstance(context);// 显示保存过账号
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");// 获取之前存在的账号的数量，
        authTypeButton = rootView.findViewById(R.id.bt_check);//验证方式切换
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(accountTextWatcher);
        bindListeners();
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {//部分券商才需要勾选协议
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Builds the password-change request from the account and password that dispatchMessage stored
     * after the login reply. The success reply returns as message 100 with arg1 25.
     */
    private void modifyPassword(String oldPwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * Handles every reply from the trade connection by message code and argument pair. Each
     * failure branch dismisses the progress dialog and draws a new captcha, except the
     * machine-binding retry, which keeps the progress shown and resends the login.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // The connection is ready for login: password and command password are re-read
                // from the fields, and the real IP is looked up before the request goes out.
                if (msg.arg2 == 146 && msg.arg1 == 0) {//查询软件版本配置信息
                    tradePwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(qqAccount, tradePwd, accountType);
                } else if (msg.arg1 == 1) {//登录交易返回
                    dismissProgress();

                    // The login succeeded. The values sent with the request are copied into the
                    // reply's basic info, because modifyPassword, sendRiskAnswer and the dialogs
                    // read them from there.
                    AccountInfo.BasicInfo basic = app.qqAccountInfo.mBasicInfo;
                    basic.safeType = safeType;
                    basic.accountType = accountType;
                    basic.PassWord = tradePwd;
                    basic.CommandPassWord = commandPwd;

                    // With qqSdxEnable set, the optional account hint is shown first and its OK
                    // leads to the risk check; without it the login finishes at once.
                    if (app.qqSdxEnable) {
                        String acctHintMsg = basic.AccountHint;
                        if (!TextUtils.isEmpty(acctHintMsg)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", acctHintMsg);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem button) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // The command password changed. The new value kept by modfiyPwd is stored, and
                    // the same finishing steps as finishLogin run.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;//保存修改后的认证口令
                    app.isTradeLogin = true;//标记为已登陆
                    postLoginEvent();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0 && msg.obj instanceof MDBFNew) {//判断是否是动态测评
                    showTradeDynamicDialog(app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);
                }
            }
            break;
            case 102: {//交易登陆
                if (msg.obj instanceof String) {
                    String str = (String) msg.obj;
                    // For a broker whose ini qsdm is 34, this server text triggers one automatic
                    // retry with security method 1. It returns before the progress dialog is
                    // dismissed and without drawing a new captcha.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && str.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(qqAccount, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection failure gets the prompt that offers another server. Other texts
                    // show a plain message unless such a prompt is already open.
                    if (str.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (promptDialog == null || !promptDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
            }
            break;
            case 106: {
                // Marks the app logged out. arg1 1 gets the server-choice prompt, and a text
                // payload is shown as a toast.
                app.isTradeLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {//链接服务器失败
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
            }
            break;
            case 204: {
                dismissProgress();
                // With the network up the failure is blamed on the server and the chooser is
                // offered; with it down only a toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
            }
            break;
        }
    }

    /**
     * One picker entry: the label shown to the user and the numeric code sent to the server or
     * saved in preferences.
     */
    private class KeyValue {
        public String label = "";
        public int typeCode;
    }

    /**
     * Lists the security methods and preselects the one matching safeType (the last match if codes
     * repeat, else the first). The pick is saved under auth_code_qq, which applyAuthType reads on
     * the next config load.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] split = new String[items.size()];
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).typeCode == safeType) {//默认显示的
                position = i;
            }
            split[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(split, position, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                app.spUtils.putInt("auth_code_qq", items.get(position).typeCode);
                safeType = items.get(position).typeCode;
                // Code 0 brings back the image captcha with a fresh code. Other codes hide it and
                // clear the field so a code typed for the image is not sent as a password.
                if (items.get(position).typeCode == 0) {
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
                authTypeButton.setText(value);
            }
        });
        dialog.show();
    }

    /**
     * Same picker pattern for account types. The pick is saved under account_type_qq, which
     * loadTradeConfig prefers over the config's first entry, and code 7 again selects the
     * customer-number caption.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] split = new String[items.size()];
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).typeCode == accountType) {//默认显示的
                position = i;
            }
            split[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(split, position, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                app.spUtils.putInt("account_type_qq", items.get(position).typeCode);
                accountType = items.get(position).typeCode;
                if (items.get(position).typeCode == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the public IP and then logs in with it. If the lookup fails, the local address is
     * used instead, so the login is sent either way.
     */
    public void queryIpAndLogin(String zjzh, String pwd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String result) {
                tradeLogin(zjzh, pwd, accountType, result);
            }

            @Override
            public void doFailure() {
                tradeLogin(zjzh, pwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Builds the login request from the arguments, device identifiers, version data and the
     * current safeType.
     */
    private void tradeLogin(String zjzh, String pwd, int accountType, String myip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = zjzh;
        tradeLoginBean.tradePwd = pwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = myip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        // SIM卡（固定）;
        tradeLoginBean.iccid = app.ICCID;
        // 手机号（固定）
        tradeLoginBean.lineNumber = app.LINENUMBER;
        // 客户端版本号
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only security method 4 sends the auth-code field as the second password; every other
        // method sends an empty one.
        if (safeType == 4) {//口令登陆
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }

        tradeLoginBean.fileVersion = app.fileVersion;
        // The request goes out only when a connection exists, but the bean is recorded as JSON
        // under qqlogin_info in either case.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));//记录登陆信息
    }

    /**
     * Switches the screen to a broker: name, icon and its merged trade-address list, then the
     * broker's trade config. The icon is the mipmap named appicon_<qsdm>, with a fallback when no
     * such resource exists.
     */
    private void applyBrokers(BrokersInfo brokersInfo) {
        brokersNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        //券商Icon
        String brokers_icon = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(brokers_icon, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokersIcon.setImageResource(imgId != 0 ? imgId : R.mipmap.login_icon);
        // 服务器下发的地址中当前券商的交易地址
        Set<String> allset = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters caps how many keys addr1, addr2, ... are probed, and
            // the first missing key ends the scan. For example, a list with three '|' checks at
            // most addr1 to addr3.
            int numberOF = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= numberOF; i++) {
                String addrValue = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrValue)) {
                    break;
                }
                // An address is kept when it names this broker and does not contain the stock
                // marker; only the part before its first '|' goes into the set.
                if (addrValue.contains(brokersInfo.qsName) && !addrValue.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addrValue);
                    allset.add(addrValue.split("\\|")[0]);
                }
            }
        }
        //合并交易地址，本地配置和服务器配置合并去重
        MIniFile addrMiniFile = new MIniFile();
        addrMiniFile.setData(addrMiniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = addrMiniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int numberOF = countOccurrences(addrList, "|");
        for (int i = 1; i <= numberOF; i++) {
            String addrValue = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrValue)) {
                break;
            }
            if (addrValue.contains(brokersInfo.qsName) && !addrValue.contains("股票")) {//排除“股票”相关地址
                L.i(TAG, "localaddr:" + addrValue);
                allset.add(addrValue.split("\\|")[0]);
            }
        }

        // The order comes from the HashSet, so the stored list does not follow either source's
        // order.
        List<String> serverAddrListFinal = new ArrayList<>();
        serverAddrListFinal.addAll(allset);
        for (String addrValue : serverAddrListFinal) {
            L.i(TAG, "Final addr--->" + addrValue);
        }
        //重新存入券商地址
        app.spUtils.putArray(serverAddrListFinal, "addr_trade_qq");
        // The stored list is reloaded and filtered for the next login. The trade config is then
        // reset and reread so the account and security choices match the new broker.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

}
