/*
 * Runs the trade-account login screen. It reads account-type and security-method choices from the
 * trade config and restores the last broker and account. The login button checks the input and the
 * phone-state permission, then connects through app.mTradeqqNet. Server replies come back to
 * onReceiveMessage, keyed by msg.what, arg1 and arg2. That chain runs from connect, through a
 * login request and optional confirmation and risk dialogs, to completeLogin, which saves the
 * account and routes by fromPage. State is shared through QlMobileApp (spUtils, qqAccountInfo,
 * COUNTQQ, mTradeqqNet), and app must be assigned in setContentLayout before initView and initData
 * read it.
 */
package com.brisavex.ui.wukuang.login;

import android.Manifest;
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
import com.sellalia.utils.ListenerUtil;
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

/**
 * Handles its own clicks in onClick, which switches on the view id; the broker row uses
 * brokerClickListener instead.
 */
public class WuKuangLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private TextView backView, titleView;
    private TextView brokerNameText, accountTypeText;
    private EditText accountInput, pwdInput, authCodeInput;
    private ImageView brokerIcon, userIcon, authCodeImage;
    private Button loginButton, authCheckButton;
    private LinearLayout loginPopupLayout;
    private RelativeLayout authCodeLayout;
    private TextView progressTimeText;
    /**
     * Caller's page code from the from_which_page extra, or -1 when absent. It chooses what
     * navigateAfterLogin and setCancelResult do, and 3 also stops initData from restoring the
     * saved account.
     */
    private int fromPage = -1;
    /**
     * Addresses handed to connectTradeServer by the login button and the permission result;
     * rebuilt from addr_trade_qq in initData and on every BrokersEvent.
     */
    private List<String> addressList;
    protected QlMobileApp app;
    private LoginPopupWindow loginPopupWindow;
    /**
     * password is read from the field on click and again on reply 100/0; commandPwd holds the
     * security field at that point, or the new command password once a change is requested.
     */
    private String account, password, commandPwd;
    /**
     * Unmasked account behind the masked text shown in accountInput; onClick passes it to
     * replaceIfMasked to get the account that is sent.
     */
    private String zjzhAccount;
    /**
     * authType is the chosen security-method code: 0 enables the picture-code check and 4 sends
     * the field as safePwd. accountType is the chosen account-type code, where 7 is labelled
     * customer number.
     */
    private int authType, accountType;
    public SPUtils accountSpUtils;
    public Gson gson = new Gson();

    private static final String TAG = WuKuangLoginForQQActivity.class.getSimpleName();
    private MIniFile tradeCfg = null;
    /**
     * Read in initView from LoginAuthCode/authcode with default 0; only 1 shows the picture-code
     * row and makes checkAuthCode compare input.
     */
    private int authCodeMode = -1;

    private DialogUtils dialogUtils;
    private TextView clearButton;

    /**
     * Renders the picture code; authCodeValue keeps the last generated text for checkAuthCode to
     * compare against.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    private String authCodeValue;

    /**
     * Only pages 2 and 9 get an explicit RESULT_CANCELED; other callers receive whatever result
     * the activity already holds.
     */
    private void setCancelResult() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        }
        else if (fromPage == 9){
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Stores the account as last used and rebuilds the saved-account list before routing. Pages 2
     * and 9 get RESULT_OK, 12 gets 986 and 15 gets 985; 7, 5, 8, 6 and 13 each start a fixed
     * screen. The callers finish this activity right after.
     */
    private void navigateAfterLogin() {
        app.spUtils.putString("account_qq", account);
        refreshSavedAccounts();

        if (fromPage == 2) {
            setResult(RESULT_OK);
        }
        else if (fromPage == 3) {
            finish();
        }
        else if (fromPage == 7) {
            startActivity(new Intent(WuKuangLoginForQQActivity.this, OptionsQueryManageActivity.class)
                    .putExtra("query_type", "opt_期权历史成交"));
        }
        else if (fromPage == 5) {
            startActivity(new Intent(WuKuangLoginForQQActivity.this, LockUnlockActivity.class));
        }
        else if(fromPage == 8){
            startActivity(new Intent(WuKuangLoginForQQActivity.this,ExerciseActivity.class));
        }
        else if(fromPage == 6){
            startActivity(new Intent(WuKuangLoginForQQActivity.this, QQTransferActivity.class));
        }
        else if (fromPage == 9) {
            setResult(RESULT_OK);
        }
        else if(fromPage == 12){
            setResult(986);
        }
        else if(fromPage == 13){
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        }
        else if(fromPage==15){
            setResult(985);
        }
        else if(fromPage==19){
            // getIntent returns this activity's own intent, so setClass changes it in place and
            // every extra it carries, from_which_page included, goes on to the next screen.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);

        }
        else if(fromPage==10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }
    /**
     * 显示风险等级评估弹框
     */
    private void showRiskDialog() {
        // The dialog appears only when RiskInfo is non-empty, with MutualInfo as its button data.
        // Only a button whose value is "2" goes on to completeLogin; any other button closes the
        // dialog and leaves the login unfinished.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo; // 风险等级信息
        String mutualInfo = app.qqAccountInfo.mBasicInfo.MutualInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", mutualInfo);
            SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(bundle);
            sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    sdxFragmentDialog.dismiss();
                    if("2".equals(item.value)) {
                        completeLogin();
                    }
                }
            });
            sdxFragmentDialog.show(getSupportFragmentManager(), "");
        }else {
            completeLogin() ;
        }
    }

    /**
     * 验证码校验
     */
    private boolean checkAuthCode() {
        // Passes without checking unless the security method is picture code (authType 0) and
        // picture-code mode is 1.
        if (authType != 0) {
            return true;
        }
        String authCode = authCodeInput.getText().toString().trim();
        if (authCodeMode != 1)
            return true;
        if (authCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }
        // The comparison is exact and case sensitive after trimming. On a mismatch a new code is
        // drawn, so a wrong guess cannot be retried against the same code.
        if (!this.authCodeValue.equals(authCode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Generates a new 4-character code and shows it as the image background.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();

        // 调试模式下，验证码方式自动填入验证码
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0)
                authCodeInput.setText(authCodeValue);
        } else {
            // Outside debug the field is cleared on every refresh, and onReceiveMessage refreshes
            // after most failed replies, so the user retypes a new code each try.
            authCodeInput.setText("");
        }
    }

    /**
     * 完成登录功能跳转
     */
    private void completeLogin() {
        // Copies the chosen security type, account type and both passwords into the shared account
        // info, where sendSdxConfirm and sendModifyPwd read them later.
        app.qqAccountInfo.mBasicInfo.safeType = authType;
        app.qqAccountInfo.mBasicInfo.accountType = accountType;
        app.qqAccountInfo.mBasicInfo.PassWord = password;
        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

        // loginType "1" forces a command-password change first, and the login is finalised only
        // when reply 100 with arg1 25 arrives. Every other value finalises here.
        if("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        }
        else {

            app.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }


    }

    /**
     * 加载配置文件
     */
    private void loadLoginConfig(){
        // Loads the config once; applyBrokerInfo replaces tradeCfg with the reset config before
        // calling in again.
        if(tradeCfg==null)
            tradeCfg = app.getTradeCfg();

        // Both values are lists separated by '|', each entry with fields separated by ','. Account
        // types take position 1 as label and 2 as code; security methods take 1 as label and 3 as
        // code.
        String accType = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accType);
        L.i(TAG, "安全方式:" + safeTypes);

        String[] accTypeList = accType.split("\\|");
        // With one type or none the selector icon is hidden. Splitting an empty string still
        // yields one element, so a missing entry also hides it.
        if(accTypeList.length<=1){
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        // Both maps are cleared because this runs again on every broker change.
        authTypes.clear();
        accountTypes.clear();

        if (accTypeList.length > 0) {
            for (int i = 0; i < accTypeList.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accTypeList[i], 1, ',');
                keyValue.code = STD.getValueInt(accTypeList[i], 2, ',');
                STD.getValueInt(accTypeList[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }

        // -1 means no choice saved yet, so the first configured type becomes the default.
        int value = app.spUtils.getInt("account_type_qq", -1);
        if (value == -1) {
            value = accountTypes.get(0).code;
        }
        // Code 7 is labelled customer number and any other code fund account, the same rule
        // showAccountTypeDialog applies.
        if(value == 7){
            accountTypeText.setText("账户类型(客户号)");
        }else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = value;

        String[] safeTypeList = safeTypes.split("\\|");
        if (accTypeList.length > 0) {
            for (int i = 0; i < safeTypeList.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(safeTypeList[i], 1, ',');
                keyValue.code = STD.getValueInt(safeTypeList[i], 3, ',');
                STD.getValueInt(safeTypeList[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // Must follow the filling of authTypes, since it picks the security method from that map.
        updateAuthCodeView();
    }

    /**
     * 刷新保存的账号
     */
    private void refreshSavedAccounts() {
        // Scans slots QQ_Account0 to QQ_Account{COUNTQQ} and clears the first one holding the same
        // account name. Then saveAccount writes the account to a new top slot and the counter is
        // persisted. Example: COUNTQQ 2 with the account in slot 1 clears slot 1, saves
        // QQ_Account3 and stores 3.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {

            if (AccountTool.getUser(gson, accountSpUtils, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, accountSpUtils, "QQ_Account" + i).accName, account)) {
                    AccountTool.clearUser(accountSpUtils, "QQ_Account" + i);
                    break;

                }
            }
        }
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Advances one character past each match, so overlapping matches count; "a|b|c" with "|" gives
     * 2. applyBrokerInfo uses the count as the number of addrN keys to try.
     */
    private int countSubstring(String str, String substring) {
        int count = 0;
        int index = str.indexOf(substring);

        while (index != -1) {
            count++;
            index = str.indexOf(substring, index + 1);
        }

        return count;
    }

    /**
     * Joins one string field from each record, each followed by a newline. Zero records leave the
     * text empty and the flow goes straight to the risk dialog. Otherwise accepting sends
     * confirmation "1" and then shows the risk dialog, while cancelling only shows a toast and
     * leaves the login unfinished.
     */
    private void showConfirmationDialog(MDBFNew mdbf) {
        int rowCount = mdbf.getRecordCount();

        StringBuilder stringBuilder = new StringBuilder(); // 用于存储最终字符串

        for (int i = 0; i < rowCount; i++) {
            mdbf.seek(i); // 定位到指定记录
            String mutualtips = mdbf.getString(559); // 获取字符串字段
            mdbf.getInt(1820); // 获取整型字段
            stringBuilder.append(mutualtips).append("\n"); // 将mutualtips添加到字符串构建器中，并换行
        }
        String finalString = stringBuilder.toString(); // 获取最终字符串
        if (TextUtils.isEmpty(finalString)){
            showRiskDialog();
        }else {
            MultipleContentDialogFragment.newInstance("确认书", finalString, new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onClickOk() {
                    sendSdxConfirm("1");
                    showRiskDialog();
                }

            }).show(getSupportFragmentManager(), "");
        }
    }


    /**
     * 验证码样式
     */
    private void updateAuthCodeView() {
        // Does nothing when no security method is configured, which leaves authType unchanged. A
        // saved choice under auth_code_qq wins over the first configured method.
        if (authTypes.size() > 0) {
            int authCodeValue = app.spUtils.getInt("auth_code_qq", -1);
            if (authCodeValue == -1) {
                authCodeValue = authTypes.get(0).code;
            }
            // 如果只有一种验证方式
            if(authTypes.size() == 1){
                // A single picture-code method needs no chooser, so the button is hidden. A single
                // other method keeps the button as a label, and onClick ignores it because
                // authTypes has one entry.
                if(authTypes.get(0).code == 0){ // 验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                }else{ // 其他类型
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authCheckButton.setText(authTypes.get(0).label);
                }
            }
            // 多种验证方式
            else {
                // The button takes the label of the entry matching the chosen code; if no entry
                // matches, it keeps its old text.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCodeValue) {
                        KeyValue keyValue = authTypes.get(i);
                        authCheckButton.setText(keyValue.label);
                        break;
                    }
                }

                if (authCodeValue == 0) {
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
            // authType decides whether checkAuthCode compares input and whether sendTradeLogin
            // fills safePwd.
            authType = authCodeValue;
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        //获取当前时间
        Date DangQianShiJian = new Date();
        // Stored as local time text such as 2024-01-31 09:30:00 under login_time_qq.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String DangQianShiJianString = formatter.format(DangQianShiJian);
        L.e("当前时间：" + DangQianShiJianString);
        app.spUtils.putString("login_time_qq", "" + DangQianShiJianString);
    }

    /**
     * 保存新增登录账号
     */
    private void saveAccount() {
        // Increments the shared counter first so the entry lands in a fresh slot; COUNTQQ 4
        // becomes 5 and the entry is saved as QQ_Account5. It stores the name, the password and
        // each shareholder number from gdzhList.
        app.COUNTQQ++;
        String accName = this.account;
        String accPwd = this.password;
        Account account = new Account();
        account.accName = accName;
        account.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo stockHolder : app.qqAccountInfo.gdzhList) {
            String lst = stockHolder.gdzh;
            Shares shares = new Shares();
            shares.shaName = lst;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, accountSpUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Set while the server chooser is open and cleared on a pick or a new connection; while it is
     * set, showErrorDialog shows nothing, so errors cannot cover the chooser.
     */
    private boolean addressDialogShowing;

    /**
     * 显示地址选择Dialog，用于切换交易服务器
     */
    private void showAddressChoiceDialog() {
        // Returns silently when no addresses are stored. Each label is field 2 of an entry split
        // on '|'. The entry equal to the connected address is preselected and tagged, and a pick
        // reconnects using only that address.
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String currQQAddr = app.mConnectAddress.qqAddress;
        if (addresses == null || addresses.size() < 1)
            return;
        List<String> labels = new ArrayList<>();
        int selectIndex = 0;
        int i = 0;
        for (String addr : addresses) {
            String ip = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, currQQAddr)) {
                selectIndex = i;
                ip = ip + " (当前连接服务器)";
            }
            labels.add(ip);
            i++;
        }
        addressDialogShowing = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(labels, selectIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String data, int pos) {

                List<String> addrs = new ArrayList<String>();
                addrs.add(addresses.get(pos));
                L.i("address==选择==>" + addrs.get(0));
                connectTradeServer(addrs);
                addressDialogShowing = false;

            }
        });
        singleChoiceDialog.show();
    }

    /**
     * 修改密码弹框
     */
    private void showModifyPwdDialog() {
        // Any choice in the dialog calls modfiyPwd with this inflated view, which supplies the
        // three password fields.
        final View view = this.getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                modfiyPwd(view);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 修改密码
     */
    public void modfiyPwd(View view) {
        // Checks old, new, confirm and then that new equals confirm, stopping at the first failure
        // with a toast. commandPwd is set before sending so that reply 100/25 can store it as the
        // new command password.
        EditText odlPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String oldPwdStr = odlPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwdStr)) {
            showToast("请输入原密码");
            return;
        }
        String newPwdStr = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdStr)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwdStr = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwdStr)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwdStr, confirmPwdStr)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwdStr;
        sendModifyPwd(oldPwdStr, newPwdStr, 4);
    }


    /**
     * 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the SMS verification from setContentLayout, and cancelling it closes login.
        // Result 577 from any request brings an account that is kept unmasked, shown masked, with
        // the cursor at the end.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }


    /**
     * 页面点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            String accountStr = accountInput.getText().toString().trim();
            password = pwdInput.getText().toString().trim();
            // Checks run in order: network, account, password, picture code, then permission; a
            // failing check stops with a message.
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountStr)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The text may be the masked form set in initData or onActivityResult, so it is passed
            // through replaceIfMasked together with zjzhAccount.
            account = StringUtils.replaceIfMasked(accountStr, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                //检查权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Identifiers are stored on the app before connecting because sendTradeLogin
                    // copies them into the login request.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTradeServer(addressList);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            loginPopupWindow = new LoginPopupWindow(WuKuangLoginForQQActivity.this, 0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);

            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();


                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String minuteTime) {
                        // The chosen minute count is shown, saved under ProgressTimeQQ_progress
                        // and set on the app; initData restores it from there.
                        progressTimeText.setText(minuteTime + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", minuteTime);
                        app.ProgressTimeQQ = minuteTime;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            setCancelResult();
            finish();
        } else if (id == R.id.iv_user) {
            // Results from the account manager come back through onActivityResult, where result
            // 577 fills the account field.
            Intent intent = new Intent(WuKuangLoginForQQActivity.this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            this.startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {  //账户类型选择
            // Both selectors open only when there is more than one option to choose from.
            L.i(TAG,"点击选择账号类型"+accountTypes.size());
            if(accountTypes.size()<=1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if(authTypes.size()<=1)
                return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //截屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            // FLAG_SECURE keeps the window out of screenshots and screen recording when the config
            // forbids capture on password screens.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null)
            return;
        applyBrokerInfo(brokersInfo);
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * 申请权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 122 the login connects either way. On denial fixed marker strings replace
        // IMEI and IMSI, and ICCID and line number are sent empty.
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTradeServer(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(addressList);
                }
            }
            break;
        }
    }

    /**
     * 给控件注册监听事件
     */
    @Override
    protected void initListener() {
        // Every view registered here routes to onClick.
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * 初始化证券信息
     */
    public void initBrokers() {
        // 仅当配置的券商代码为0时才加载券商信息
        int qsdm = iniFile.ReadInt("login","qsdm",-1);
        // A saved broker code other than 0 is rebuilt and applied, which also rebuilds the server
        // list; otherwise the name asks the user to choose. The broker row stays clickable only
        // when no broker is set or app.isGpLogin is false.
        if (qsdm != 0)
            return;
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Opens the broker picker; onEvent applies whatever BrokersEvent is posted.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * 连接交易服务器
     */
    private void connectTradeServer(List<String> addrs) {
        // Clears the chooser flag so that connection errors can show again. initQqTradeNet builds
        // mTradeqqNet from the addresses, and null means no connection, so the progress dialog is
        // dropped. Otherwise mainHandler becomes the message target, and the code starts
        // keep-alive when disconnected or startConnection when already connected.
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addrs);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 确认确认书
     *
     */
    private void sendSdxConfirm(String mutualValue) {
        // Sends the confirmation acknowledgement with the account and trade password held in
        // qqAccountInfo; it is skipped when there is no trade connection.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh =  app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd =  app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue =  mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            //发送密码验证确认书
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }

    }

    /**
     * 展示地址异常提示：
     * 修改连接方式时，取消展示提示
     */

    private void showErrorDialog(String message) {
        // Skipped while the server chooser is open. A dialog already showing is closed and
        // replaced so only one is up. OK opens the server chooser, and an exception while showing
        // is logged rather than thrown.
        if (addressDialogShowing)
            return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }

            dialogUtils = new DialogUtils(this,
                    "提示", message, null, true);
            dialogUtils.setonClick(
                    new IClickCallBack() {
                        @Override
                        public void onClickCancel() {
                            dialogUtils.dismiss();
                        }

                        @Override
                        public void onClickOk() {
                            showAddressChoiceDialog();
                            dialogUtils.dismiss();
                        }
                    }
            );
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }


    /**
     * 页面显示函数
     */
    @Override
    protected void initData() {
        // initBrokers runs first because applying a broker resets tradeCfg and reloads the login
        // options before loadLoginConfig runs here.
        initBrokers();
        loadLoginConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // The account comes from the extra first, else from the last saved account, and page 3
            // starts blank. It is kept unmasked in zjzhAccount and shown masked.
            String get_oldAccId = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(get_oldAccId)) {
                get_oldAccId = fromPage != 3 ? app.spUtils.getString("account_qq") : "";
            }
            zjzhAccount = get_oldAccId;
            accountInput.setText(StringUtils.maskSensitive(get_oldAccId));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A saved minute count wins; otherwise the app's current ProgressTimeQQ is shown.
        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            progressTimeText.setText(progressTime + "分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            progressTimeText.setText(app.ProgressTimeQQ + "分钟");
        }
        if(authCodeMode==1){
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        }else{
            authCodeLayout.setVisibility(View.GONE);
        }
        // Used by connectTradeServer when the login button is pressed.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * 页面初始化控件函数
     */
    @Override
    protected void initView() {
        try {
            // fromPage must be read here, before initData, which uses it to decide account
            // restoring.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
            getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode","authcode",0);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountInput = (EditText) findViewById(R.id.et_user);
        pwdInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        progressTimeText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        accountSpUtils = SPUtils.getInstance(this);
        // Restores the saved-account counter that refreshSavedAccounts persists, so new slots
        // continue after existing ones.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        authCheckButton= (Button) findViewById(R.id.bt_check);
        accountInput.addTextChangedListener(visibilityWatcher);
        pwdInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Shows the clear button only while the account field holds text.
     */
    TextWatcher visibilityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length()>0){
                clearButton.setVisibility(View.VISIBLE);
            }else{
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 修改密码
     *
     */
    private void sendModifyPwd(String oldPwd,String newPwd, int pwdType) {
        // Carries the account and trade password from qqAccountInfo with the old and new values;
        // nothing is sent when no trade connection exists.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd =  oldPwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }

    }


    /**
     * 设置页面布局文件
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        //需要短信验证
        if (iniFile.ReadInt("SmsSwitch","switch",0)==1&& TextUtils.isEmpty(super.app.spUtils.getString("phone"))){
            // When the SMS switch is on and no phone is saved, verification opens first with
            // request code 1, and the layout is still set underneath. Cancelling it finishes this
            // screen in onActivityResult.
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }

        setContentView(R.layout.ql_activity_login_qq);

        // The rest of the activity reads app, so it must be assigned before initView and initData
        // run.
        app = QlMobileApp.getInstance();
    }



    /**
     * Handler消息回调
     */
    @Override
    public void onReceiveMessage(Message msg) {
        // 106 is a connection error, 100 a login step chosen by arg1 and arg2, 102 server text and
        // 204 a lost connection. Most paths redraw the picture code so the next attempt needs a
        // new one.
        switch (msg.what) {
            case 106:
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 100:
                if (msg.arg1 == 0) {
                    // Connected: fields are reread and the login goes out after the external IP
                    // lookup.
                    password = pwdInput.getText().toString().trim();
                    commandPwd  = authCodeInput.getText().toString().trim();
                    loginWithIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    // Login accepted: Confirmation containing 0x3024 sends an account request,
                    // whose later reply continues the flow; otherwise the login completes now.
                    if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation) && app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024") ) {
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendAccountRequest(account, password);
                        }
                    }else {
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 2) {
                    if (msg.obj instanceof MDBFNew) {
                        showConfirmationDialog((MDBFNew) msg.obj);
                    }
                }
                break;
            case 102:
                Object obj = msg.obj;
                if (obj instanceof String && !suppressErrorTip) {
                    String str = (String) obj;
                    // For broker code 34 a machine-binding message resends the login with authType
                    // 1 instead of showing an error, and the progress dialog stays up.
                    if (iniFile.ReadInt("login","qsdm",0) == 34 &&
                            str.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authType = 1;
                        loginWithIp(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (str.contains("连接交易服务器失败")){
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Not shown when the server-error dialog is already visible.
                    if (dialogUtils == null || !dialogUtils.isShowing())
                        showErrorMessage((String) msg.obj);
                }
                refreshAuthCode();
                // arg2 48 with arg1 36 completes the login even though the error text above may
                // have been shown.
                if(msg.arg2 == 48 && msg.arg1 == 36){
                    completeLogin();
                }
                break;
            case 204:
                dismissProgressDialog();
                // Tells a server problem, which offers a server switch, apart from having no
                // network at all.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    // 账户类型
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    // 验证方式
    private SparseArray<KeyValue> authTypes = new SparseArray<>();

    /**
     * One config option, with the code that is sent and saved and the label that is shown. The
     * SparseArrays key entries by position 0 to n-1, so get(i) walks them in config order.
     */
    private class KeyValue  {
        public int code;
        public String label = "";
    }

    /**
     * 显示验证方式选择框
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the entry matching authType. The choice is saved under auth_code_qq, becomes
        // authType, and turns the field into picture-code input with a fresh code (code 0) or
        // hidden numeric entry.
        String[] content = new String[items.size()];
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).code == authType)
                selectIndex = i;
            content[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);

        multifunctionDialog.showChoiceWithSelection(content, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                app.spUtils.putInt("auth_code_qq", items.get(which).code);
                authType = items.get(which).code;
                if( items.get(which).code== 0){
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                }else{
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                authCheckButton.setText(text);
            }
        });
        multifunctionDialog.show();
    }



    /**
     * 显示账户类型选择框
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the entry matching accountType; the choice is saved under account_type_qq,
        // becomes accountType and updates the label, where 7 means customer number.
        String[] content = new String[items.size()];
        int selectIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).code == accountType)
                selectIndex = i;
            content[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(content, selectIndex,new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int which) {
                app.spUtils.putInt("account_type_qq", items.get(which).code);
                accountType = items.get(which).code;
                if(items.get(which).code == 7){
                    accountTypeText.setText("账户类型(客户号)");
                }else{
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 通过外网IP登录
     */
    public void loginWithIp(String account, String accountPwd,int type) {
        // Fetches the external IP asynchronously and falls back to the local address on failure,
        // so one login request goes out either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account,  accountPwd,  type, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account,  accountPwd,  type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 登录
     */
    private void sendTradeLogin(String accountStr, String accountPwd, int type, String ipAddr) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        // att 6 and market 0 are sent as fixed values. Device fields come from the app, and are
        // filled in onClick or onRequestPermissionsResult before connecting.
        tradeLoginBean.type = type;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = accountStr;
        tradeLoginBean.tradePwd = accountPwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ipAddr;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only method 4 sends the security field as safePwd; every other method sends an empty
        // one.
        if (authType == 4) {
            tradeLoginBean.safeType = authType;
            tradeLoginBean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = authType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        // The request is written as JSON under qqlogin_info even when no connection existed to
        // send it.
        app.spUtils.putString("qqlogin_info",new Gson().toJson(tradeLoginBean));
    }

    /**
     * 应用证券信息
     */
    private void applyBrokerInfo(BrokersInfo brokersInfo) {
        brokerNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        // Looks up mipmap appicon_<broker code>, for example appicon_34; 0 means no such image, so
        // the default login icon is used.
        String imgName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // Gathers addresses from the downloaded addr_list and the bundled brokers.cfg, keeping
        // entries that name the broker and lack "股票". Only the part before the first '|' is kept,
        // and the HashSet drops duplicates, so their order in addr_trade_qq follows no rule.
        HashSet<String> serverAddresses = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The count of '|' sets how many addrN keys are tried, and the first missing key ends
            // the scan.
            int addressCount = countSubstring(serverAddrList, "|");
            for (int i = 1; i <= addressCount; i++) {
                String addressItem = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addressItem)) {
                    break;
                } else if (addressItem.contains(brokersInfo.qsName) && !addressItem.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addressItem);
                    serverAddresses.add(addressItem.split("\\|")[0]);
                }
            }
        }
        MIniFile brokersCfg = new MIniFile();
        brokersCfg.setData(brokersCfg.getFromAssets(context, "brokers.cfg"));
        String localAddrList = brokersCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + localAddrList);
        int localAddrCount = countSubstring(localAddrList, "|");
        for (int i = 1; i <= localAddrCount; i++) {
            String addressItem = STD.getPara(localAddrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addressItem)) {
                break;
            } else if (addressItem.contains(brokersInfo.qsName) && !addressItem.contains("股票")) {
                L.i(TAG, "localaddr:" + addressItem);
                serverAddresses.add(addressItem.split("\\|")[0]);
            }
        }
        List<String> addresses = new ArrayList<>();
        addresses.addAll(serverAddresses);
        for (String addr : addresses) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addresses, "addr_trade_qq");

        // The config is reset and reread so that the account-type and security options follow the
        // new broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();

    }

    @Override
    protected void initParams() {

    }
}
