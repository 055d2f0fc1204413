/*
 * Runs the trade login screen for the QQ trade connection. It reads account-type and
 * security-method options from the trade config and restores the cached account, broker and
 * keep-alive minutes. On login it validates the input, reads device identifiers and connects
 * through app.mTradeqqNet. Replies arrive in onReceiveMessage, which chains the login request, the
 * confirmation and risk dialogs, an optional command-password change and finally the navigation
 * chosen by fromPage. State is shared through the app object and SharedPreferences keys.
 * setContentLayout must set app, and initView must bind views, before initData uses them.
 */
package com.brisavex.ui.guangzhou.login;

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
import android.view.View;
import android.view.WindowManager;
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
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.MultipleContentDialogFragment;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuangZhouLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GuangZhouLoginForQQActivity.class.getSimpleName();//当前页
    private TextView titleText;//标题
    private TextView backButton;//返回按钮
    private TextView brokerNameText;//券商名称
    private ImageView brokerIcon;//券商图像
    private EditText accountInput;//账户输入
    private EditText authCodeInput;//验证码输入
    private TextView clearButton;//清空账号按钮
    private EditText passwordInput;//密码输入
    private Button loginButton;//登录
    private TextView accountTypeText;//账号类型
    private ImageView userIcon;//账号管理
    private ImageView authCodeImage;//验证码显示
    private LinearLayout loginQqLayout;//登录时长选择布局
    private TextView minuteText;//显示分钟
    private Button checkButton;//安全方式选择按钮
    /**
     * Stays -1 when the intent has no "from_which_page" extra. Compared against fixed codes in
     * navigateAfterLogin and finishWithCancel, and a value of 3 also stops initData from
     * prefilling the last account.
     */
    private int fromPage = -1;//来源页面
    /**
     * Holds the type value of the selected security option. 0 means the image code is checked
     * locally in checkAuthCode, and 4 makes sendLoginRequest send the typed code as safePwd.
     */
    private int authType;//安全方式
    /**
     * The real account sent to the server, taken from the input after replaceIfMasked swaps a
     * masked display back to zjzhAccount.
     */
    private String accountName;//登陆账号
    /**
     * Unmasked account value kept behind the masked text shown in accountInput. It is set by
     * initData and by the account-manager result in onActivityResult.
     */
    private String zjzhAccount;//资金账号
    private String password;//交易密码
    /**
     * Set from the code field on the connect reply, or to the new value in modfiyPwd, then copied
     * into the shared account info.
     */
    private String commandPassword;//认证口令
    public Gson gson = new Gson();
    /**
     * Type value of the chosen account-type option. A value of 7 switches the label to the
     * customer-number wording.
     */
    private int accountType;//账户类型
    private RelativeLayout authCodeLayout;//验证码布局
    /**
     * Fetched from app on first use in loadLoginSettings and replaced when showBroker resets the
     * configuration.
     */
    private MIniFile tradeCfg = null;//交易配置文件
    /**
     * Read from iniFile in initView with default 0. Only the value 1 shows the code layout and
     * enables the check in checkAuthCode.
     */
    private int authMode = -1;//是否启用验证码
    public SPUtils spUtils;//缓存数据
    /**
     * True while the server chooser is open, so showErrorDialog stays silent. It is cleared when a
     * server is picked or a connection starts.
     */
    private boolean addressDialogShowing;//是否正在显示服务器选择框
    private DialogUtils dialogUtils;//提示框
    private AuthCode authCodeGenerator = new AuthCode();//生成验证码
    /**
     * Last generated code. It stays null until refreshAuthCode runs, which initData does exactly
     * when authMode is 1, the only case in which checkAuthCode compares against it.
     */
    private String authCodeValue;//验证码值
    private LoginPopupWindow loginPopup;//登录时长弹窗
    /**
     * Candidate trade addresses passed to connectTradeServer, computed in initData and again in
     * showBroker.
     */
    private List<String> addressList;//交易服务器地址列表
    /**
     * Keys are positions 0..n-1 in config order, so get(i) works like a list index in the dialogs.
     */
    private final SparseArray<KeyValue> accountTypeOptions = new SparseArray<>();//账户类型选项列表
    /**
     * Filled from the "安全方式" config entry in the same position-keyed way as the account types.
     */
    private final SparseArray<KeyValue> authTypeOptions = new SparseArray<>();//安全方式选项列表

    private class KeyValue {//键/值类
        public String label = "";//标签
        public int type;//类型
    }

    /**
     * Assigned in setContentLayout. Every other method dereferences it, so nothing may run before
     * that.
     */
    protected QlMobileApp app;//全局变量



    /**
     * 返回时设置取消结果
     */
    private void finishWithCancel() {
        // Only source pages 2 and 9 get an explicit cancel result. The caller still has to call
        // finish, as the back button does.
        if (fromPage == 2) {
            setResult(Activity.RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * 登录成功后根据来源页面跳转
     */
    private void navigateAfterLogin() {
        // Remembered as the last account so initData can prefill it next time.
        app.spUtils.putString("account_qq", accountName);
        saveAccountRecord();
        // Each source code either returns a result to the caller or starts the next screen.
        // onLoginSuccess and the password-change reply call finish after this returns.
        if (fromPage == 2) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            Intent toExerciseQuery = new Intent(this, OptionsQueryManageActivity.class)
                    .putExtra("query_type", "opt_期权历史成交");
            startActivity(toExerciseQuery);
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            Intent intent = new Intent(this, ExerciseActivity.class);
            startActivity(intent);
        } else if (fromPage == 6) {
            Intent intent = new Intent(this, QQTransferActivity.class);
            startActivity(intent);
        } else if (fromPage == 9) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // Reuses the incoming intent so its extras are carried to the next screen.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 显示风险提示
     */
    private void showRiskDialog() {
        // Both texts come from the server's basic info filled during login.
        String riskContent = app.qqAccountInfo.mBasicInfo.RiskInfo;
        String sendButtons = app.qqAccountInfo.mBasicInfo.MutualInfo;
        // With no risk text the dialog is skipped and login completes at once.
        if (!TextUtils.isEmpty(riskContent)) {
            Bundle arguments = new Bundle();
            arguments.putString("dialog_content", riskContent);
            arguments.putString("dialog_button", sendButtons);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arguments);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutual) {
                    dialog.dismiss();
                    // Only the button whose value is "2" completes the login. Any other button
                    // just closes the dialog and leaves the user on this page.
                    if ("2".equals(mutual.value)) {//确认点击
                        onLoginSuccess();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        } else {
            onLoginSuccess();
        }
    }

    /**
     * 判断输入的验证码是否正确
     */
    private boolean checkAuthCode() {
        // Only captcha mode (authType 0) is validated on the device. Other modes send their code
        // to the server or send none.
        if (authType != 0) {
            return true;
        }
        String enteredCode = authCodeInput.getText().toString().trim();
        // When authMode is not 1 the code layout is hidden and any input is accepted.
        if (authMode == 1) {
            if (enteredCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            } else if (!authCodeValue.equals(enteredCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Generates a 4-character code and draws it as the image background.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        // Debug builds prefill the field in captcha mode. Release builds always clear it.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeInput.setText(authCodeValue);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * 登陆成功
     */
    private void onLoginSuccess() {
        // Stores the login choices in the shared account info. sendSdxConfirm and sendModifyPwd
        // read PassWord from there later.
        app.qqAccountInfo.mBasicInfo.safeType = authType;
        app.qqAccountInfo.mBasicInfo.accountType = accountType;
        app.qqAccountInfo.mBasicInfo.PassWord = password;
        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
        // loginType "1" forces the command-password change first. The login then completes when
        // the change reply (arg1 25) arrives in onReceiveMessage.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            // Marks the trade session as logged in before routing, saving the account and the
            // login time, then closes this page.
            app.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /**
     * 从交易配置文件读取账号类型和安全方式
     */
    private void loadLoginSettings() {
        // Lazily loads the config. showBroker replaces it after resetting the configuration.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeRaw = tradeCfg.ReadString("login", "账号类型", "");//返回账号类型的值
        String safeTypeRaw = tradeCfg.ReadString("login", "安全方式", "");//返回安全方式的值并存入到safeTypeRaw中

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accountTypeRaw);
        L.i(TAG, "安全方式:" + safeTypeRaw);

        // Entries are separated by '|' and fields by ','. Because split always returns at least
        // one element, an empty value still yields one option, and the selector arrow is hidden.
        String[] accTypes = accountTypeRaw.split("\\|");
        if (accTypes.length <= 1) {//只有一种账号类型时隐藏选择按钮
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        // Both option sets are rebuilt from scratch, since this method runs again on every broker
        // change.
        authTypeOptions.clear();//清空安全方式选项
        accountTypeOptions.clear();//清空账户类型选项
        if (accTypes.length > 0) {
            for (int i = 0; i < accTypes.length; i++) {
                KeyValue accountOption = new KeyValue();
                // For account types, field 1 is the label and field 2 the type value, as read by
                // STD.
                accountOption.label = STD.getValue(accTypes[i], 1, ',');//获取账户类型名称
                accountOption.type = STD.getValueInt(accTypes[i], 2, ',');//获取账户类型值
                STD.getValueInt(accTypes[i], 3, ',');
                accountTypeOptions.put(i, accountOption);//将键值和账户传入到accountTypeOptions
            }
        }

        // A saved choice wins. Otherwise the first option's type is used, and get(0) always exists
        // because at least one entry was parsed.
        int preferredAccType = app.spUtils.getInt("account_type_qq", -1);
        if (preferredAccType == -1) {
            preferredAccType = accountTypeOptions.get(0).type;
        }
        // Type 7 labels the input as a customer number. Every other type labels it as a fund
        // account.
        if (preferredAccType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = preferredAccType;

        // For security methods the type value is field 3, unlike account types where it is field
        // 2.
        String[] authTypes = safeTypeRaw.split("\\|");//将所有安全方式添加到一个数组中
        if (accTypes.length > 0) {
            for (int i = 0; i < authTypes.length; i++) {
                KeyValue authOption = new KeyValue();
                authOption.label = STD.getValue(authTypes[i], 1, ',');//获取登录安全方式
                authOption.type = STD.getValueInt(authTypes[i], 3, ',');
                STD.getValueInt(authTypes[i], 2, ',');
                authTypeOptions.put(i, authOption);
            }
        }
        // Applies the saved or first security method to the code input and the selector button.
        updateAuthInputMode();//更新安全方式
    }

    /**
     * 删除与当前账号相同的历史账号记录,再保存当前账号
     */
    private void saveAccountRecord() {
        // Scans slots QQ_Account0 through QQ_Account{COUNTQQ} and clears the first one holding the
        // same account. The current account is then saved in a new slot. Example: with COUNTQQ 2
        // and a match in slot 1, slot 1 is cleared, the account is saved as QQ_Account3, and the
        // count becomes 3.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            Account account = AccountTool.getUser(gson, spUtils, "QQ_Account" + i);
            if (account != null && TextUtils.equals(account.accName, accountName)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveLocalAccount();//保存账户信息
        // The counter is persisted so initView can restore it on the next visit.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);//保存账号数量
    }

    /**
     * 设置安全方式
     */
    private void updateAuthInputMode() {
        // With no parsed security options, authType and the input are left unchanged.
        if (authTypeOptions.size() > 0) {
            int preferredAuthType = app.spUtils.getInt("auth_code_qq", -1);
            // A saved choice from auth_code_qq wins over the first option.
            if (preferredAuthType == -1) {
                preferredAuthType = authTypeOptions.get(0).type;
            }
            // With several options the selector stays visible. Its label shows the option whose
            // type matches, and if none matches the label is left as it was.
            if (authTypeOptions.size() != 1) {//有多种安全方式可切换
                for (int i = 0; i < authTypeOptions.size(); i++) {
                    if (authTypeOptions.get(i).type == preferredAuthType) {
                        checkButton.setText(authTypeOptions.get(i).label);
                        break;
                    }
                }
                // Captcha mode shows the image and plain numeric input. Other modes hide the image
                // and use a masked numeric field.
                if (preferredAuthType == 0) {//验证码方式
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
            } else {
                // With a single option, its own type decides the layout, and the selector is
                // hidden only when that type is captcha.
                if (authTypeOptions.get(0).type == 0) {//只有一种安全方式且为验证码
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
                    checkButton.setText(authTypeOptions.get(0).label);
                }
            }
            // authType always takes preferredAuthType, including the value restored from
            // preferences.
            authType = preferredAuthType;
        }
    }

    /**
     * 保存当前登录时间
     */
    private void saveLoginTime() {
        // Uses the default locale and time zone, for example "2024-01-31 09:05:00" style text.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = timeFormat.format(new Date());
        L.e("当前时间：" + currentTime);
        // Stored under login_time_qq each time a login completes.
        app.spUtils.putString("login_time_qq", "" + currentTime);
    }

    /**
     * 保存当前账号及其股东账号到本地缓存
     */
    private void saveLocalAccount() {
        // The counter is incremented first, so the new slot index equals the updated count.
        app.COUNTQQ = app.COUNTQQ + 1;//账号数量加一
        Account currentAccount = new Account();
        String userName = accountName;
        String userPassword = password;
        currentAccount.accName = userName;
        currentAccount.accPwd = userPassword;
        // Each stockholder code from the login reply becomes a Shares entry. An empty list saves
        // the account with no shares.
        List<AccountInfo.StockHolderInfo> holderDetailList = app.qqAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo holderDetail : holderDetailList) {
            String holderNumber = holderDetail.gdzh;
            Shares shareData = new Shares();
            shareData.shaName = holderNumber;
            currentAccount.lst.add(shareData);
        }
        // Saved to this activity's spUtils instance, which is the same one saveAccountRecord
        // scans.
        AccountTool.saveUser(currentAccount, gson, spUtils, "QQ_Account" + (app.COUNTQQ));
    }

    /**
     * 显示交易服务器地址选择框,并标出当前连接的服务器
     */
    private void showTradeServerDialog() {
        // Reads the list written by showBroker, and uses the address the app is connected to for
        // marking.
        Object arrayObject = app.spUtils.getArray("addr_trade_qq");
        String currentAuth = app.mConnectAddress.qqAddress;
        // With nothing stored, no chooser is shown.
        if (arrayObject == null || ((List<String>) arrayObject).size() < 1) {
            return;
        }
        List<String> displayNames = new ArrayList<>();
        List<String> addrs = (List<String>) arrayObject;
        int selectedIndex = 0;
        int i = 0;
        for (String addr : addrs) {
            // Shows field 2 of each '|'-separated entry. The current server is found by exact
            // string equality and is preselected.
            String displayName = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, currentAuth)) {
                displayName += " (当前连接服务器)";
                selectedIndex = i;
            }
            displayNames.add(displayName);
            i++;
        }

        // Set before showing, so a failure reported while choosing does not open another dialog.
        addressDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(displayNames, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String text, int position) {
                // Reconnects with a one-element list holding only the chosen address.
                List<String> selectedAddr = new ArrayList<>();
                String selectedValue = addrs.get(position);
                selectedAddr.add(selectedValue);
                L.i("address==选择==>" + selectedAddr.get(0));
                connectTradeServer(selectedAddr);
                addressDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * 如果登陆需要操作修改密码系统需要弹出来一个显示修改密码布局
     */
    private void showModifyPwdDialog() {
        // The custom layout holds the old, new and confirm fields that modfiyPwd reads.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String dialogText, int nothing) {
                // Validation and sending happen in modfiyPwd on the dialog's confirm choice.
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * 校验输入后发送修改口令请求
     */
    public void modfiyPwd(View view) {
        // Fields are checked in order and trimmed. The first empty one, or a mismatch between new
        // and confirm, shows a toast and stops without sending.
        EditText pwd = (EditText) view.findViewById(R.id.et_pwd);//获取原密码
        EditText newPwd = (EditText) view.findViewById(R.id.et_newPwd);//获取新密码
        EditText confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);//再次输入密码
        String oldPwd = pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPasswd = newPwd.getText().toString().trim();//新密码
        if (TextUtils.isEmpty(newPasswd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPasswd = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPasswd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPasswd, confirmPasswd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // The new value is kept so the success reply (arg1 25) can copy it into the account info.
        // Mode 4 is passed through as pwdType.
        commandPassword = newPasswd;
        sendModifyPwd(oldPwd, newPasswd, 4);
    }

    /**
     * 处理账号选择页面的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the SMS verification started in setContentLayout, and cancelling it closes
        // this page. Result 577 carries the account chosen in account management, whatever the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");//获取资金账户值
            // The real value is kept in zjzhAccount while a masked form is shown.
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            // Puts the cursor at the end of the shown text.
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_login_trade) {//交易登录按钮
            // The text may be the masked display. replaceIfMasked turns it back into zjzhAccount
            // before use.
            String inputAccount = accountInput.getText().toString().trim();//返回用户输入
            password = passwordInput.getText().toString().trim();//返回交易密码
            // Checks run in order: network, account, password, code, then phone permission. The
            // first failure stops the click.
            if (!NetUtils.isNetWorkConnected(this)) {//查看当前网络是否连接
                showErrorMessage("请检查网络是否连接!");
                return;
            } else if (TextUtils.isEmpty(inputAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            accountName = StringUtils.replaceIfMasked(inputAccount, zjzhAccount);
            if (TextUtils.isEmpty(password)) {//如果没有密码
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }
            // Without READ_PHONE_STATE this branch only shows a tip and does not connect.
            // onRequestPermissionsResult connects when request code 122 arrives.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");//未开启手机权限
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are cached on app and copied into the login bean by
                // sendLoginRequest.
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                // Uses the address list from initData or the latest showBroker.
                connectTradeServer(addressList);
            }
        } else if (viewId == R.id.layout_loginqq_on) {
            // 选择登录保持时长
            loginPopup = new LoginPopupWindow(this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String dialogText) {
                        // 选择分钟数后的回调
                        minuteText.setText(dialogText + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", dialogText);
                        app.ProgressTimeQQ = dialogText;
                    }
                });
            }
        } else if (viewId == R.id.tv_back) {
            // The cancel result must be set before finish so the caller receives it.
            finishWithCancel();
            finish();
        } else if (viewId == R.id.iv_user) {
            // 账号管理
            Intent navigationIntent = new Intent(this, AccountManageActivity.class);
            // Tells account management that it was opened from page 13. The chosen account returns
            // through onActivityResult with result code 577.
            navigationIntent.putExtra("from_which_page_account", 13);
            startActivityForResult(navigationIntent, 0);
        } else if (viewId == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (viewId == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypeOptions.size());
            // With one or no account types there is nothing to choose, so the click is ignored.
            if (accountTypeOptions.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeOptions);
        } else if (viewId == R.id.bt_check) {
            // A single security method cannot be switched, so the click is ignored.
            if (authTypeOptions.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeOptions);
        } else if (viewId == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recording when the config
        // forbids capturing password screens.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Delivered on the main thread. A null broker is ignored. Otherwise showBroker updates the
     * screen, addresses and settings, and the code and name are saved for initBrokerInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        showBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted or not, the connection proceeds. A denial sends fixed placeholder identifiers
        // and empty ICCID and line number.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                connectTradeServer(addressList);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {//对于按钮设置监听
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * 初始化经纪商信息
     */
    public void initBrokerInfo() {//经纪商信息
        // Broker selection applies only when the config's qsdm is 0. Any other value returns
        // without touching the broker views.
        int brokerType = iniFile.ReadInt("login", "qsdm", -1);
        if (brokerType != 0) {
            return;
        }
        // A non-zero saved broker code rebuilds app.mBrokersInfo from preferences and shows it,
        // which also refreshes addresses and settings.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            showBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the picker only while no broker is known or isGpLogin is false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * 选择经纪商
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Opens the broker list. The choice comes back as a BrokersEvent handled in onEvent.
            if (viewId == R.id.rl_account) {
                Intent navigationIntent = new Intent(context, QLSelectBrokersActivity.class);
                startActivity(navigationIntent);
            }
        }
    };

    /**
     * 初始化交易连接并连接交易服务器
     */
    private void connectTradeServer(List<String> inputAddrs) {
        // Clears the chooser flag so later failures can show the error dialog.
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // The app builds the connection from the given addresses. A null connection means no
        // usable address, so the progress dialog is closed and login stops.
        app.initQqTradeNet(inputAddrs);
        TradeQqNet tradeNet = app.mTradeqqNet;
        if (tradeNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // Replies for this login come back through mainHandler.
        tradeNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // Without a live connection, keep-alive is started. With one, a connection request
        // carrying the fixed string is sent.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");//连接交易服务器
        }
    }

    private void sendSdxConfirm(String inputMutual) {
        // Builds the confirmation from the account info stored during login. showCertDialog passes
        // "1" after the user accepts.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;//返回资金账号
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;//返回交易密码
        sdxInfo.mutualValue = inputMutual;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * 显示连接失败提示,确认后可重新选择交易服务器
     */
    private void showErrorDialog(String message) {
        // Stays silent while the server chooser is open, so the chooser is not covered.
        if (addressDialogShowing) {
            return;
        }
        try {
            // Any visible instance is closed first, so only one error dialog exists at a time.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", message, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // Confirming offers the server chooser so the user can retry on another
                    // address.
                    showTradeServerDialog();
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    protected void initData() {
        // initBrokerInfo may call showBroker, which already reloads settings. loadLoginSettings
        // still runs so the options exist when no broker is restored.
        initBrokerInfo();
        loadLoginSettings();
        titleText.setText(R.string.ql_option_trade_login);
        try {
            // Account precedence: the intent extra first, then an empty field when fromPage is 3,
            // else the last account saved under account_qq.
            String cachedZjzh = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(cachedZjzh)) {
                if (fromPage == 3) {
                    cachedZjzh = "";
                } else {
                    cachedZjzh = app.spUtils.getString("account_qq");
                }
            }
            zjzhAccount = cachedZjzh;
            // Shows the masked form while keeping the real value for login.
            accountInput.setText(StringUtils.maskSensitive(cachedZjzh));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A saved interval wins and is pushed into app. Otherwise app's current value is shown.
        String savedInterval = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(savedInterval)) {
            minuteText.setText(savedInterval + "分钟");
            app.ProgressTimeQQ = savedInterval;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        // The code layout appears and a first code is generated only when authMode is 1.
        if (authMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Combines the stored server list with the saved selection to get the addresses used by
        // the login button.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * 获取页面跳转数据
     */
    @Override
    protected void initView() {
        try {
            Intent intent = getIntent();
            // fromPage must be read here, before initData decides how to prefill the account.
            fromPage = intent.getIntExtra("from_which_page", -1);
            intent.getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Defaults to 0, which keeps captcha off.
        authMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        //创建轻量级的本地缓存，存储一些基本类型数据。
        spUtils = SPUtils.getInstance(this);
        // Restores the slot counter saved by saveAccountRecord.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);
        // The watcher keeps the clear button in step with the field.
        accountInput.addTextChangedListener(accountTextWatcher);
    }

    /**
     * 根据账户输入显示或隐藏清空按钮
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button appears only while the account field has text.
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 发送修改密码命令
     */
    private void sendModifyPwd(String value, String value2, int mode) {
        // Reads ZJZH and PassWord from the shared account info, which onLoginSuccess fills before
        // the change dialog can open.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = value;
        modfiyPwdBean.newPwd = value2;
        modfiyPwdBean.pwdType = mode;
        if (app != null && app.mTradeqqNet != null) {
            // The reply arrives in onReceiveMessage as arg1 25 on success.
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    /**
     * 初始化相关数据,如果登陆需要短信验证可以展示短信验证码界面
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With SmsSwitch 1 and no stored phone, SMS verification opens first with request code 1.
        // The phone saved there is later sent in the login bean.
        int smsSwitch = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (smsSwitch == 1) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        // app must be set here because every later setup method dereferences it.
        app = QlMobileApp.getInstance();
    }

    /**
     * 点击安全方式
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> options) {
        // Preselects the option whose type equals authType, or index 0 when none matches.
        int selectedIndex = 0;
        String[] optionLabels = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == authType) {
                selectedIndex = i;
            }
            optionLabels[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(optionLabels, selectedIndex,
                new MultifunctionDialog.IOnClickListener() {
                    @Override
                    public void onChoice(String selectedLabel, int pos) {
                        // 保存当前选择的安全方式类型
                        app.spUtils.putInt("auth_code_qq", options.get(pos).type);
                        authType = options.get(pos).type;//安全方式
                        if (options.get(pos).type == 0) {
                            authCodeImage.setVisibility(View.VISIBLE);
                            authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            authCodeInput.setHint("请输入验证码");
                            // Switching to captcha generates a fresh code. Other modes clear the
                            // field for a masked entry.
                            refreshAuthCode();
                        } else {
                            authCodeImage.setVisibility(View.GONE);
                            authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                            authCodeInput.setHint("请输入口令验证码");
                            authCodeInput.setText("");
                        }
                        checkButton.setText(selectedLabel);
                    }
                });
        dialog.show();
    }

    /**
     * 处理交易连接返回的消息
     */
    @Override
    public void onReceiveMessage(Message msg) {
        // Code 204 is a connection failure. 100 carries login steps in arg1 and arg2. 102 carries
        // error text. 106 carries text or a connection failure.
        switch (msg.what) {
            case 204:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {//当前网络连接中
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 0 follows the connection. The current password and code field are read
                // again, then the login is sent.
                if (msg.arg1 == 0) {
                    password = passwordInput.getText().toString().trim();
                    commandPassword = authCodeInput.getText().toString().trim();
                    requestTradeLogin(accountName, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    // If Confirmation contains "0x3024", an account request is sent instead of
                    // completing. Otherwise the login completes now.
                    if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation)
                            && app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendAccountRequest(accountName, password);
                        }
                    } else {
                        onLoginSuccess();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 2) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew mDbf = (MDBFNew) msg.obj;
                        showCertDialog(mDbf);
                    }
                }
                break;
            case 102:
                // The inherited suppressErrorTip flag silences error text. The code refresh and
                // the success check below still run.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errMsg = (String) msg.obj;
                    // For a config qsdm of 0x22 and this binding message, login is retried at once
                    // with authType 1. The early return keeps the progress dialog open and skips
                    // the code refresh.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 0x22 && errMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authType = 0x1;
                        requestTradeLogin(accountName, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (errMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Avoids stacking a message over an already visible dialog.
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                // A new code follows every error, so a failed attempt cannot reuse the old one.
                refreshAuthCode();
                // arg2 0x30 with arg1 0x24 completes the login even on this error path.
                if (msg.arg2 == 0x30 && msg.arg1 == 0x24) onLoginSuccess();
                break;
            case 106:
                dismissProgressDialog();
                // arg1 1 is treated as a connection failure. Any other value shows the text, if
                // present, as a toast.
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
    }

    /**
     * 统计子串在字符串中出现的次数
     */
    private int countSubstring(String source, String target) {
        // Starts from the -2 sentinel, which becomes 0, so the first search begins at the start.
        // Later searches start one past the previous match, so overlaps count. Example: "aaa" with
        // "aa" gives 2, and "a|b|c" with "|" gives 2.
        int index = -2;
        int count = 0;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = source.indexOf(target, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 显示确认书,确认后发送确认并继续登录流程
     */
    private void showCertDialog(MDBFNew mdbf) {
        // Joins the text read with key 559 from each record, one per line.
        int recordCount = mdbf.getRecordCount();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < recordCount; i++) {
            mdbf.seek(i);
            String content = mdbf.getString(559);
            mdbf.getInt(1820);
            builder.append(content);
            builder.append("\n");
        }
        // Only zero records give empty text. Any record adds at least a newline, so the dialog
        // shows even for blank contents.
        if (TextUtils.isEmpty(builder.toString())) {
            showRiskDialog();
        } else {
            MultipleContentDialogFragment.newInstance("确认书", builder.toString(), new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    // Cancelling only shows a toast and stops the login chain.
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onClickOk() {
                    // Accepting sends confirmation value "1", then continues to the risk dialog.
                    sendSdxConfirm("1");
                    showRiskDialog();
                }
            }).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * 点击账号类型
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> options) {
        // Preselects the option matching accountType, or index 0 when none matches.
        String[] optionLabels = new String[options.size()];
        int selectedIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == accountType) {
                selectedIndex = i;
            }
            optionLabels[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(optionLabels, selectedIndex,
                new MultifunctionDialog.IOnClickListener() {
                    @Override
                    public void onChoice(String selectedLabel, int pos) {
                        // Saving the choice lets loadLoginSettings restore it. A type of 7
                        // switches the label wording.
                        app.spUtils.putInt("account_type_qq", options.get(pos).type);
                        accountType = options.get(pos).type;
                        if (options.get(pos).type == 7) {
                            accountTypeText.setText("账户类型(客户号)");
                        } else {
                            accountTypeText.setText("账户类型(资金账号)");
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 获取外网IP后发送登录请求,获取失败时使用本地IP
     */
    public void requestTradeLogin(String accountName1, String password1, int accTypeValue) {
        // Looks up the public IP. On failure the local IP is used, so the login is sent either way
        // with the same credentials and type.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String s) {
                sendLoginRequest(accountName1, password1, accTypeValue, s);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(accountName1, password1, accTypeValue, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 组装登录信息并发送到交易服务器
     */
    private void sendLoginRequest(String loginAccount, String accPwd, int accType, String newIp) {
        L.i(TAG,"IMEI:"+app.IMEI);
        TradeLoginBean loginBean = new TradeLoginBean();
        // type comes from the account-type option. att and market are fixed values.
        loginBean.type = accType;
        loginBean.att = 6;
        loginBean.market = 0;
        loginBean.account = loginAccount;
        loginBean.tradePwd = accPwd;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = newIp;
        loginBean.mac = NetUtils.getLocalMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;
        loginBean.code_yyb = app.yybCode;
        // Sends model and OS release joined by a comma.
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only authType 4 sends the typed code. Every other type, captcha included, sends an empty
        // safePwd.
        if (authType == 0x4) {
            loginBean.safeType = authType;
            loginBean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            loginBean.safeType = authType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(loginBean);
        }
        // Stores the bean as JSON under qqlogin_info even when no connection existed to send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginBean));
    }

    /**
     * 展示券商布局
     */
    private void showBroker(BrokersInfo broker) {
        brokerNameText.setText(broker.qsName);
        app.mBrokersInfo = broker;
        // Looks for a mipmap named appicon_<qsdm>. An unknown name gives id 0 and falls back to
        // the default login icon.
        String iconResName = "appicon_" + broker.qsdm;
        int iconId = getResources().getIdentifier(iconResName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + iconId);
        if (iconId == 0) {
            iconId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(iconId);

        // A HashSet merges addresses from the saved list and the bundled config, dropping
        // duplicates without keeping order.
        HashSet<String> addressSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The count of '|' bounds the keys addr1..addrN. The loop stops at the first missing
            // key.
            int addrCount = countSubstring(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String addrStr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrStr)) break;
                // Keeps entries that mention the broker name and do not contain "股票", storing only
                // the part before the first '|'.
                if (addrStr.contains(broker.qsName) && !addrStr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addrStr);
                    addressSet.add(addrStr.split("\\|")[0]);
                }
            }
        }

        MIniFile brokerCfg = new MIniFile();
        // Loads brokers.cfg from assets as the built-in address source.
        brokerCfg.setData(brokerCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = brokerCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int defaultAddrCount = countSubstring(addrList, "|");
        for (int i = 1; i <= defaultAddrCount; i++) {
            String addrStr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrStr)) break;
            if (addrStr.contains(broker.qsName) && !addrStr.contains("股票")) {
                L.i(TAG, "localaddr:" + addrStr);
                addressSet.add(addrStr.split("\\|")[0]);
            }
        }

        List<String> finalAddrList = new ArrayList<>();
        finalAddrList.addAll(addressSet);
        for (String addr : finalAddrList) {
            L.i(TAG, "Final addr--->" + addr);
        }

        // Persists the merged list and recomputes addressList. The trade config is then reset and
        // re-read so the option lists reflect the current configuration.
        app.spUtils.putArray(finalAddrList, "addr_trade_qq");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginSettings();
    }
}
