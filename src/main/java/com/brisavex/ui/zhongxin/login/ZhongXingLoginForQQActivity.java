/*
 * Runs the options trade login screen: it reads the account, password and optional verification
 * input, connects through app.mTradeqqNet and sends a TradeLoginBean. Server replies come back
 * through mainHandler into onReceiveMessage, which drives the confirmation text, the risk dialog,
 * an optional command-password change and finally completeLogin. completeLogin writes the
 * credentials into app.qqAccountInfo and returnToCaller routes on fromPage. A broker picked
 * elsewhere arrives as a BrokersEvent; showBroker then rebuilds the server list stored under
 * "addr_trade_qq" and reloads the account-type and safe-type options from the trade config. The
 * fields safeType, accountType, account and password are shared by these paths, and both
 * preference stores hold the choices between visits.
 */
package com.brisavex.ui.zhongxin.login;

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
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登陆界面
 * 期权交易登录
 */
public class ZhongXingLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = ZhongXingLoginForQQActivity.class.getSimpleName();
    /**
     * Preference store used with AccountTool for the numbered saved-account slots, assigned in
     * initView; most other settings go through app.spUtils instead.
     */
    public SPUtils spUtils;
    public Gson gson = new Gson();
    protected QlMobileApp app;
    // 记录调用本界面的页面,用于跳转回原来页面
    private int fromPage = -1;
    //头部
    private TextView titleText;
    private ImageView userButton;
    private TextView backView;
    //券商列表
    private TextView brokerNameView;
    //券商图标
    private ImageView brokerIconView;
    //可编辑下拉列表账号输入框
    private EditText accountEdit;
    //密码
    private EditText passwordEdit;
    //账号类型
    private TextView typeText;
    //登录按钮
    private Button loginButton;
    //登录警告布局
    private LinearLayout loginLayout;
    //登录警告时间显示
    private TextView minuteText;
    private LoginPopupWindow popupWindow;
    /**
     * Loaded lazily from app.getTradeCfg in loadLoginConfig, and replaced in showBroker after
     * app.resetConfigurationFile so the new broker's options are read.
     */
    private MIniFile tradeCfg = null;
    //验证码相关
    private int authCodeMode = -1;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * The 4-character code currently drawn on authCodeImage; validateAuthCode compares the user's
     * input against it.
     */
    private String authCode;
    private TextView clearView;
    /**
     * Filled by loadLoginConfig with keys 0..n-1, so get(i) and size() work like a list index;
     * code 7 is shown as client number, any other code as fund account.
     */
    private SparseArray<KeyValue> accountTypeList = new SparseArray<>();//柜台属性来动态获取
    /**
     * Safe-method options from the config entry "安全方式"; the chosen code becomes safeType.
     */
    private SparseArray<KeyValue> authCodeList = new SparseArray<>();//柜台属性来动态获取

    private String account;
    private String password;
    /**
     * Taken from authCodeEdit when the connection is ready; modfiyPwd replaces it with the new
     * password so the success branch can store it.
     */
    private String commandPassword;
    /**
     * 0 selects the image code, 4 sends authCodeEdit's text as safePwd; set by updateAuthCodeView
     * and showAuthCodeChoice, and forced to 1 by the machine-binding retry.
     */
    private int safeType;
    private int accountType;//账号类型


    /**
     * Server list handed to connectTrade, recomputed by filterFunctionIds from "addr_trade_qq" and
     * "select_addr_trade_qq" in initData and after each broker event.
     */
    private List<String> addressList;
    private Button checkButton;
    private RelativeLayout authCodeLayout;

    private DialogUtils dialogUtils;
    /**
     * True while the server chooser is open, so showErrorDialog does not stack an error over it;
     * cleared on selection and at the start of every connectTrade.
     */
    private boolean addressDialogShowing;

    /**
     * 点击返回按钮的处理
     */
    private void setCancelResult() {
        // Only callers 2 and 9 get an explicit RESULT_CANCELED; for any other fromPage the result
        // is left as it was.
        switch (fromPage) {
            case 2:
                setResult(RESULT_CANCELED);
                break;
            case 9:
                setResult(RESULT_CANCELED);
                break;
        }
    }

    /**
     * 根据从哪里调用这个界面的标记来进行跳转工作
     */
    private void returnToCaller() {
        // Saves the last account and its saved-account slot before routing, so the next visit can
        // prefill it.
        app.spUtils.putString("account_qq", account);
        saveAccount();// 保存账号

        // Callers 2 and 9 get RESULT_OK, 12 gets 986 and 15 gets 985; the other cases open the
        // target screen. completeLogin finishes this activity after this method returns.
        switch (fromPage) {
            case 2:
                setResult(RESULT_OK);
                break;
            case 3:
                finish();
                break;
            case 7:
                startActivity(new Intent(this, OptionsQueryManageActivity.class)
                        .putExtra("query_type", "opt_期权历史成交"));
                break;
            case 5:// 期权交易->锁定解锁
                startActivity(new Intent(this, LockUnlockActivity.class));
                break;
            case 8:
                // 期权交易->行权
                startActivity(new Intent(this, ExerciseActivity.class));
                break;
            case 6:
                // 划款
                startActivity(new Intent(this, QQTransferActivity.class));
                break;
            case 9:
                setResult(RESULT_OK);
                break;
            case 12:
                setResult(986);
                break;
            case 13:
                Intent mIntent = new Intent(this, TradeActivity.class);
                mIntent.putExtra("trade_index", 0);
                startActivity(mIntent);
                break;
            case 15:
                setResult(985);
                break;
            case 19:
                // The incoming intent is reused with a new target class, so all extras passed to
                // this screen are forwarded.
                Intent intent = getIntent();
                intent.setClass(this, QLPolicySelectActivity.class);
                startActivity(intent);
                break;
            case 10:
                Intent intent1 = getIntent();
                intent1.setClass(this, RiseFallActivity.class);
                startActivity(intent1);
                break;
        }
    }

    private void showRiskDialog() {
        // RiskInfo is the dialog text and MutualInfo the button data; when RiskInfo is empty the
        // login completes without showing anything.
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        String riskInfo = basicInfo.RiskInfo;
        String mutualInfo = basicInfo.MutualInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", mutualInfo);
            SDXFragmentDialog dialogFragment = SDXFragmentDialog.newInstance(bundle);
            dialogFragment.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem minfo) {
                    dialogFragment.dismiss();
                    // Only a button whose value is "2" goes on to completeLogin; any other button
                    // just closes the dialog and the user stays on this screen.
                    if ("2".equals(minfo.value)) {
                        completeLogin();
                    }
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "");
        } else {
            completeLogin();
        }
    }

    private boolean validateAuthCode() {
        // A check happens only when safeType is 0 (image code) and authCodeMode is 1; every other
        // combination passes.
        if (safeType != 0) {
            return true;
        }
        String inputCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1)//验证码已关闭
        {
            return true;
        }
        if (inputCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }
        // The comparison is an exact, case-sensitive match of the trimmed input. A mismatch draws
        // a new code, so the retry must use the new image.
        if (!authCode.equals(inputCode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    private void refreshAuthCode() {
        // A new 4-character code is drawn on each call: on an image tap, on a connection or login
        // error, and when the image method is picked.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage
                .setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds prefill the code when the image method is active. Release builds clear the
        // field so an old entry never matches the new image.
        if (QlMobileApp.getInstance().getIsDebug()) {
            //调试模式填写验证码
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 完成登录,首次登录时先修改口令
     */
    private void completeLogin() {
        // Copies the values used at login into the shared basic info so later trade screens can
        // read them.
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        basicInfo.safeType = safeType;
        basicInfo.accountType = accountType;
        basicInfo.PassWord = password;
        basicInfo.CommandPassWord = commandPassword;
        // loginType "1" means the command password must be changed first; the login then finishes
        // in onReceiveMessage when arg1 is 0x19, not here.
        if ("1".equals(basicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            // The login flag is set before routing, so a screen opened by returnToCaller already
            // sees the session as logged in.
            app.isTradeLogin = true;
            returnToCaller();
            saveLoginTime();
            finish();
        }
    }

    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Each entry is '|'-separated, and each item inside it is comma-separated fields read with
        // STD.getValue/getValueInt.
        String accountTypeString = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypeString = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(logTag, "账号类型:" + accountTypeString);
        L.i(logTag, "安全方式:" + safeTypeString);
        String arrayAccountType[] = accountTypeString.split("\\|");
        // With one or zero account types there is nothing to choose, so the selector arrow is
        // hidden.
        if (arrayAccountType.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeList.clear();
        authCodeList.clear();
        if (arrayAccountType.length > 0) {
            for (int i = 0; i < arrayAccountType.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(arrayAccountType[i], 1, ',');
                item.code = STD.getValueInt(arrayAccountType[i], 2, ',');
                STD.getValueInt(arrayAccountType[i], 3, ',');
                accountTypeList.put(i, item);
            }
        }
        // A choice saved under "account_type_qq" wins over the config. An empty config string
        // still gives one item from split, so get(0) exists, though its label and code come from
        // an empty item.
        int type = app.spUtils.getInt("account_type_qq", -1);
        if (type == -1) {
            type = accountTypeList.get(0).code;
        }
        if (type == 7) {
            typeText.setText("账户类型(客户号)");
        } else {
            typeText.setText("账户类型(资金账号)");
        }
        accountType = type;
        String arraySafeString[] = safeTypeString.split("\\|");
        if (arrayAccountType.length > 0) {
            for (int i = 0; i < arraySafeString.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(arraySafeString[i], 1, ',');
                item.code = STD.getValueInt(arraySafeString[i], 3, ',');
                STD.getValueInt(arraySafeString[i], 2, ',');
                authCodeList.put(i, item);
            }
        }
        // The safe-type list was just rebuilt, so safeType and the verification widgets are
        // recomputed from it.
        updateAuthCodeView();
    }

    /**
     * 保存对应账号和交易账号
     */
    private void saveAccount() {
        // Scans slots QQ_Account0 through QQ_Account{COUNTQQ} and clears the first slot whose
        // account name equals this login. The account is then appended as a new slot, so the same
        // account is never kept twice.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) == null) {
                continue;
            }
            if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, account)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveAccountInfo();
        QlMobileApp qlMobileApp = app;
        // The counter, already raised by saveAccountInfo, is persisted so initView can restore it
        // next time.
        qlMobileApp.spUtils.putInt("QQACCOUNTVELUE", qlMobileApp.COUNTQQ);
    }

    /**
     * 更新认证按钮提示
     */
    private void updateAuthCodeView() {
        if (authCodeList.size() > 0) {
            // A code saved under "auth_code_qq" takes priority; otherwise the first configured
            // option is used.
            int type = app.spUtils.getInt("auth_code_qq", -1);
            if (type == -1) {
                type = authCodeList.get(0).code;
            }
            // With a single option the switch button is hidden for the image code, and for any
            // other code it only shows that option's label.
            if (authCodeList.size() == 1) {
                if (authCodeList.get(0).code == 0) {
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
                    checkButton.setText(authCodeList.get(0).label);
                }
            } else {
                // The button shows the label of the option matching type. If the saved code is not
                // in the list, the label stays as it was, but safeType still takes the saved code.
                for (int i = 0; i < authCodeList.size(); i++) {
                    if (authCodeList.get(i).code == type) {
                        checkButton.setText(authCodeList.get(i).label);
                        break;
                    }
                }
                if (type == 0) {//使用图片验证
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {//口令验证
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // When the list is empty, safeType keeps its previous value.
            safeType = type;
        }
    }

    /**
     * 保存登录成功时的时间
     */
    private void saveLoginTime() {
        // Time is formatted in the device's default time zone as "yyyy-MM-dd HH:mm:ss" and stored
        // under "login_time_qq".
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", date + "");
    }

    /**
     * 保存账号数据
     */
    private void saveAccountInfo() {
        // The counter is raised before saving, so the new slot index is the old count plus one;
        // with COUNTQQ at 3 the account goes to "QQ_Account4".
        app.COUNTQQ++;
        Account account = new Account();
        String accname = this.account;
        // Only the account name is kept; the stored password is always the empty string.
        String accpwd = "";
        account.accName = accname;
        account.accPwd = accpwd;
        int size = app.qqAccountInfo.gdzhList.size();// 开通的股东账号个数
        // Each opened shareholder account (gdzh) from the login reply becomes one Shares entry of
        // the saved account.
        for (int i = 0; i < size; i++) {
            String gudongzhanghao = app.qqAccountInfo.gdzhList.get(i).gdzh;
            Shares shares = new Shares();
            shares.shaName = gudongzhanghao;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }


    private void showAddressChoice() {
        List<String> serverList = app.spUtils.getArray("addr_trade_qq");
        String currentAddr = app.mConnectAddress.qqAddress;
        // With no stored servers, nothing is shown and addressDialogShowing stays false.
        if (serverList == null || serverList.size() < 1) {
            return;
        }
        List<String> name = new ArrayList<>();
        int position = 0;
        int i = 0;
        for (String address : serverList) {
            // Each entry is '|'-separated and its second field is shown. The entry equal to the
            // current connection address is tagged and preselected; otherwise position 0 is
            // preselected.
            String addr = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, currentAddr)) {
                addr += " (当前连接服务器)";
                position = i;
            }
            name.add(addr);
            i++;
        }
        addressDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(name, position, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String string, int position) {
                List<String> addressList = new ArrayList<>();
                // Reconnects with a list holding only the chosen server.
                addressList.add(serverList.get(position));
                L.i("address==选择==>" + addressList.get(0));
                connectTrade(addressList);
                addressDialogShowing = false;
            }
        });
        dialog.show();
    }

    private void showModifyPwdDialog() {
        // The dialog's OK runs modfiyPwd on the inflated view, which holds the old, new and
        // confirm fields.
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String string, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    public void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);
        String pwd = et_pwd.getText().toString().trim();
        // Each field is trimmed and must be non-empty, and the new and confirm values must match.
        // Any failure shows a toast and sends nothing.
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Stored before sending so that, when arg1 is 0x19, the new password is copied into the
        // basic info.
        commandPassword = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the SMS auth screen opened in setContentLayout; cancelling it closes the
        // login. Result 577 carries an account chosen in the account manager, and data is read
        // without a null check.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountEdit.setText(data.getStringExtra("account_qq_zjzh"));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // The order is: non-empty account and password, the verification code, then
            // READ_PHONE_STATE. Any failure stops before a connection is made.
            account = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!validateAuthCode()) {
                return;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(logTag, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                return;
            } else {
                L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                // IMEI and IMSI are read before connecting because doTradeLogin sends them in the
                // login bean.
                this.app.IMEI = NetUtils.getIMEI(activity);
                this.app.IMSI = NetUtils.getIMSI(activity);
                // 连接期权交易服务器登录
                connectTrade(addressList);
            }
        } else if (id == R.id.layout_loginqq_on) {
            // A new popup is built on each tap. The chosen minutes are saved under
            // "ProgressTimeQQ_progress" and copied to app.ProgressTimeQQ.
            popupWindow = new LoginPopupWindow(this, 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String minute) {
                        minuteText.setText(minute + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", minute);
                        app.ProgressTimeQQ = minute;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            setCancelResult();
            finish();
        } else if (id == R.id.iv_user) {
            Intent tent = new Intent(this, AccountManageActivity.class);
            // Code 13 tells the account manager which page opened it; its result 577 is handled in
            // onActivityResult.
            tent.putExtra("from_which_page_account", 13);// 表明打开账户管理界面的页面
            startActivityForResult(tent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(logTag, "点击选择账号类型" + accountTypeList.size());
            // The chooser opens only when there are at least two options; the same rule applies to
            // the safe-method button below.
            if (accountTypeList.size() <= 1) {
                return;
            }
            showAccountTypeChoice(accountTypeList);
        } else if (id == R.id.bt_check) {
            if (authCodeList.size() <= 1) {
                return;
            }
            showAuthCodeChoice(authCodeList);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QlMobileApp instance = QlMobileApp.getInstance();
        // When the config forbids screenshots on password screens, FLAG_SECURE blocks screen
        // capture of this window.
        if (instance.mConfigInfo.isScreensInPwdForbidden())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Sent after a broker is picked on the selection screen. showBroker must run first because
        // it rewrites "addr_trade_qq", which the address list below is rebuilt from.
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        showBroker(brokers);
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.app.IMEI = NetUtils.getIMEI(activity);
                    this.app.IMSI = NetUtils.getIMSI(activity);
                    // 连接期权交易服务器登录
                    connectTrade(addressList);
                } else {
                    this.app.IMEI = "NoPermissionGetIMEI";
                    this.app.IMSI = "NoPermissionGetIMSI";
                    connectTrade(addressList);
                }
                break;
            }
        }
    }

    @Override
    protected void initListener() {
        // The broker row listener is attached separately in loadBrokerInfo, and only under its
        // conditions.
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        userButton.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    public void loadBrokerInfo() {
        // Runs only when the ini key login/qsdm is exactly 0; a missing key reads as -1 and also
        // returns early, leaving the broker area untouched.
        int localBrokers = iniFile.ReadInt("login", "qsdm", -1);
        if (localBrokers != 0) {
            return;
        }
        // 数据恢复
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            showBroker(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // 未选择券商或 isGpLogin 为 false 时才允许选择券商
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private void connectTrade(List<String> addressList) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // The network object is built from the given list; a null result means there was no usable
        // address.
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // The handler must be set before connecting so that replies reach onReceiveMessage. If the
        // link is down, keep-alive is started; if it is up, startConnection is called with the
        // fixed string.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    //双向通
    private void sendSdxConfirm(String mutualValue) {
        // Sends the fund account, trade password and the user's answer to the confirmation text;
        // showConfirmDialog calls it with "1" on acceptance.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;

        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery4(sdxInfo);
            }
        }
    }

    private void showErrorDialog(String content) {
        // Suppressed while the server chooser is open. Any error dialog already showing is closed
        // and replaced, so only one is visible.
        if (addressDialogShowing) {
            return;
        }
        try {
            if (null != dialogUtils) {
                if (dialogUtils.isShowing()) {
                    dialogUtils.cancel();
                    dialogUtils.dismiss();
                    dialogUtils = null;
                }
            }
            dialogUtils = new DialogUtils(ZhongXingLoginForQQActivity.this, "提示", content, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK opens the server chooser, so the user can retry on a different server.
                    showAddressChoice();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            // If the dialog cannot be shown, the failure is logged rather than thrown.
            L.e(logTag + "--->DialogShow:" + e.toString());
        }

    }

    @Override
    protected void initData() {
        // 加载券商用户名
        loadBrokerInfo();
        // 加载登录配置
        loadLoginConfig();

        titleText.setText(R.string.ql_option_trade_login);
        try {
            String account = getIntent().getStringExtra("account_qq_zjzh");
            // The prefill order is the intent extra, then the saved "account_qq"; caller 3 starts
            // with an empty field instead.
            if (TextUtils.isEmpty(account)) {
                if (fromPage == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_qq");
                }
            }
            accountEdit.setText(account);
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        String progress = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved minute value overrides the application default, and is copied into
        // app.ProgressTimeQQ.
        if (!TextUtils.isEmpty(progress)) {
            minuteText.setText(progress + "分钟");
            app.ProgressTimeQQ = progress;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1)//根据配置判断是否需要启动验证码
        {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        List<String> array = app.spUtils.getArray("addr_trade_qq");
        String currentAddr = app.spUtils.getString("select_addr_trade_qq");
        // Recomputed here so the first tap on login has a list even if no broker event arrives.
        addressList = filterFunctionIds(array, currentAddr); // 获取顺序就绪的地址列表
    }

    @Override
    protected void initView() {
        try {
            // fromPage must be set here because initData and returnToCaller branch on it.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
            getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Read before the views exist; initData uses it to show or hide the code row.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        typeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userButton = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(ZhongXingLoginForQQActivity.this);
        QlMobileApp qlMobileApp = app;
        // Restores the saved-account slot counter that saveAccount and saveAccountInfo extend.
        // This reads app, which setContentLayout assigns.
        qlMobileApp.COUNTQQ = qlMobileApp.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountTextWatcher);
    }

    // 发送期权资金密码修改请求
    private void sendModifyPwd(String oldPwd, String newPwd, int pwdType) {
        // Carries the fund account and current trade password along with the old and new command
        // passwords; modfiyPwd passes type 4.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldPwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;

        QlMobileApp qlMobileApp = app;
        if (null != qlMobileApp) {
            if (null != qlMobileApp.mTradeqqNet) {
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
            }
        }
    }


    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // 是否开启短信认证 1 开启 0 关闭
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            //判断手机号是否为空
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq_zhongxin);
        // app is assigned only here, so every later step that reads app depends on this running
        // first.
        app = QlMobileApp.getInstance();
    }

    private void showAuthCodeChoice(SparseArray<KeyValue> options) {
        String[] name = new String[options.size()];
        int position = 0;
        // The option whose code equals safeType is preselected; if none matches, the first option
        // is.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == safeType) {
                position = i;
            }
            name[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(name, position, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String string, int position) {
                // The choice is saved under "auth_code_qq", so updateAuthCodeView restores it next
                // time. Picking the image method (code 0) draws a fresh code at once.
                app.spUtils.putInt("auth_code_qq", options.get(position).code);
                safeType = options.get(position).code;
                if (options.get(position).code == 0) {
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
                checkButton.setText(string);
            }
        });
        dialog.show();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // arg1 0 means the link is ready. The fields are read again because the user may
                // have edited them while connecting, then the public IP is fetched and the login
                // is sent.
                if (msg.arg1 == 0x0) {
                    account = accountEdit.getText().toString().trim();
                    password = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(account, password, accountType);
                } else if (msg.arg1 == 0x1) {
                    dismissProgressDialog();
                    // A missing Confirmation, or one without "0x3024", completes the login at
                    // once. Otherwise an account request is sent and the flow continues in a later
                    // message.
                    if (TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation) || !app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                        completeLogin();
                    } else {
                        if (null != app) {
                            if (null != app.mTradeqqNet) {
                                app.mTradeqqNet.sendAccountRequest(account, password);
                            }
                        }
                    }
                } else if (msg.arg1 == 0x19) {
                    // The command password change succeeded: the new value is stored, and the same
                    // finishing steps as completeLogin run.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    returnToCaller();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 0x12 && msg.arg1 == 0x02) {
                    // These replies carry confirmation records, which showConfirmDialog shows
                    // before the risk dialog.
                    if (msg.obj instanceof MDBFNew) {
                        showConfirmDialog((MDBFNew) msg.obj);
                    }
                }
            }
            break;
            case 204: {
                dismissProgressDialog();
                // A reachable network means the server failed, so the dialog offers another
                // server; no network only shows a toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(ZhongXingLoginForQQActivity.this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
            }
            break;
            case 106:
                dismissProgressDialog();
                // arg1 1 is a connection failure with the server chooser offered; otherwise a
                // string in obj is shown as a toast.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        String mContent = (String) msg.obj;
                        showToast(mContent);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String mContent = (String) msg.obj;
                    int bindType = iniFile.ReadInt("login", "qsdm", 0);

                    // 账户已做过机器绑定时按安全方式 1 重新登录
                    if (bindType == 34 && mContent.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(account, password, accountType);
                        return;
                    }

                    dismissProgressDialog();
                    if (mContent.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        // The error message is not shown while an error dialog is already open, so
                        // the two do not stack.
                        if (dialogUtils == null || !dialogUtils.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                // arg2 0x30 with arg1 0x24 still completes the login, even after any error text
                // above has been shown.
                if (msg.arg2 == 0x30 && msg.arg1 == 0x24) {
                    completeLogin();
                }
                break;

        }
    }

    /**
     * Counts matches of find in src. The -2 sentinel makes the first search start at index 0, and
     * each later search starts one past the last match, so overlapping matches count. For example,
     * "a|b|c" with "|" finds index 1, then 3, then -1, giving 2.
     */
    private int countOccurrences(String src, String find) {
        int p = 0;
        int count = 0;
        p = -2;
        while (p != -1) {
            if (p == -2) {
                p = -1;
            }
            p = src.indexOf(find, p + 1);
            if (p != -1) {
                count++;
            }
        }
        return count;
    }

    private void showConfirmDialog(MDBFNew mdbf) {
        // Builds the confirmation text by joining field 559 of every record with newlines. No
        // records gives empty text, which skips straight to the risk dialog.
        int nCount = mdbf.getRecordCount();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < nCount; i++) {
            mdbf.seek(i);
            String infoMsg = mdbf.getString(559);
            mdbf.getInt(1820);
            builder.append(infoMsg).append("\n");
        }
        if (TextUtils.isEmpty(builder.toString())) {
            showRiskDialog();
        } else {
            MultipleContentDialogFragment mutipleDialogFg = MultipleContentDialogFragment.newInstance("确认书", builder.toString(), new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    // Cancelling only shows a toast: the login is not completed and the user stays
                    // on this screen.
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onClickOk() {
                    sendSdxConfirm("1");
                    showRiskDialog();
                }
            });
            mutipleDialogFg.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void initParams() {

    }

    /**
     * A label for display plus the numeric code used as accountType or safeType.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the account field has text.
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    private void showAccountTypeChoice(SparseArray<KeyValue> options) {
        String[] name = new String[options.size()];
        int position = 0;
        for (int i = 0; i < options.size(); i++) {
            // The option matching the current accountType is preselected, and the pick is saved
            // under "account_type_qq" for loadLoginConfig to restore.
            if (options.get(i).code == accountType) {
                position = i;
            }
            name[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(name, position, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String string, int position) {
                app.spUtils.putInt("account_type_qq", options.get(position).code);
                accountType = options.get(position).code;
                if (options.get(position).code == 7) {
                    typeText.setText("账户类型(客户号)");
                } else {
                    typeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    public void queryIpAndLogin(String account, String password, int accountType) {
        // Both callbacks send the login: the looked-up public address on success, or the device's
        // local IP on failure.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {

            @Override
            public void doSuccess(String remoteAddr) {
                doTradeLogin(account, password, accountType,
                        remoteAddr);
            }

            @Override
            public void doFailure() {
                doTradeLogin(account, password, accountType,
                        NetUtils.getLocalIpAddress());
            }
        });

    }

    private void doTradeLogin(String account, String password, int accountType, String ip) {
        L.i(logTag, "IMEI:" + app.IMEI);
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accountType;
        // att 6 and market 0 are sent unchanged on every login. The device model and OS release
        // are joined with a comma for phoneOs.
        loginBean.att = 6;
        loginBean.market = 0;
        loginBean.account = account;
        loginBean.tradePwd = password;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.version = app.ql_version;
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the verification field as safePwd; every other method sends an
        // empty string.
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }

        loginBean.fileVersion = app.fileVersion;
        if (null != app) {
            if (null != app.mTradeqqNet) {
                // Setting the handler again keeps the login reply routed to this screen's
                // onReceiveMessage.
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.login(loginBean);
            }
        }
        // The whole bean, serialized with Gson, is saved under "qqlogin_info" after the send is
        // attempted.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginBean));
    }

    private void showBroker(BrokersInfo brokers) {
        brokerNameView.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        String imageName = "appicon_"+brokers.qsdm;
        // Looks up a mipmap named "appicon_" plus the broker code; getIdentifier returns 0 when
        // none exists, and the default login icon is used then.
        int imgId = getResources().getIdentifier(imageName, "mipmap",context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // 获取服务器,经纪人等相关数据
        Set<String> hashSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The number of '|' in the list is used as the upper bound for keys addr1..addrN, and
            // the loop stops at the first missing key.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                // Keeps entries that contain the broker's name but not "股票", and collects each
                // entry's first '|' field. The HashSet removes duplicates between the saved list
                // and brokers.cfg.
                if (addr.contains(brokers.qsName)&& !addr.contains("股票")) {// 期权证券
                    L.i(logTag, "serveraddr:" + addr);
                    hashSet.add(addr.split("\\|")[0]);
                }
            }
        }
        MIniFile miniFile = new MIniFile();
        // Built-in entries from the assets file brokers.cfg are merged with the saved ones using
        // the same rules.
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        // 获取地址列表
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokers.qsName)&& !addr.contains("股票")) {
                L.i(logTag, "localaddr:" + addr);
                hashSet.add(addr.split("\\|")[0]);
            }
        }
        List<String> addressList = new ArrayList<>();
        // The order comes from the HashSet, so it is not the order in either source.
        addressList.addAll(hashSet);
        for (String address : addressList) {
            L.i(logTag, "Final addr--->" + address);
        }
        // Saves the new list, resets and reloads the trade config, and rebuilds the account-type
        // and safe-method options for this broker.
        app.spUtils.putArray(addressList, "addr_trade_qq");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * 加载券商选择
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                // Opens broker selection; the chosen broker comes back through onEvent as a
                // BrokersEvent, not as an activity result.
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };
}
