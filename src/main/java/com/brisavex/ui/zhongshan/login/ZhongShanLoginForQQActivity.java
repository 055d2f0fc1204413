/*
 * Runs the options-trading login screen: it reads account and verification types from the trade
 * config, lets the user pick a broker whose server addresses come from saved preferences and a
 * bundled asset, and checks the account, password and optional image code. A login click connects
 * through app.mTradeqqNet with mainHandler attached, and onReceiveMessage then drives the rest. It
 * sends the login request with the public or local IP, shows any confirmation text and risk
 * notice, and may force a command-password change, before completeLogin saves the account and
 * routes by the from_which_page extra. Shared state lives on the application object and in its
 * SPUtils preferences, so keys written here are read back on the next visit.
 */
package com.brisavex.ui.zhongshan.login;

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

public class ZhongShanLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ZhongShanLoginForQQActivity.class.getSimpleName();

    // 顶部标题栏
    private TextView titleView, backView;
    // 券商信息
    private TextView brokerNameView;
    private ImageView brokerIconView;

    // 主体内容
    private EditText accountEdit, passwordEdit;
    private TextView accountTypeView;
    private Button loginButton;

    // 分钟保存登录状态
    private LinearLayout loginQqLayout;
    private TextView loginMinuteView;

    // 窗口
    private LoginPopupWindow popupWindow;

    // 图标、按钮
    private ImageView userButton;

    //  验证码
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;

    // 验证码
    private String authCodeValue;

    protected QlMobileApp appInstance;

    // 证券账户
    private String accountZjzh, accountName, password;

    // 清除按钮、认证方式按钮
    private TextView clearView;
    private Button authCheckButton;

    /**
     * authType 0 means the drawn image code checked locally, and 4 means the code field's text is
     * sent as safePwd by sendLoginRequest; any other value only goes into the request's safeType.
     */
    private int accountType, authType; // 账户类型、认证方式

    /**
     * Stays -1 when no from_which_page extra was given; navigateAfterLogin, cancelLoginResult and
     * initData branch on it.
     */
    private int fromPage = -1; // 从何页面进入

    public Gson gson = new Gson();

    private MIniFile iniFile = null;

    /**
     * Read from LoginAuthCode/authcode in initView; 1 shows the code row in initData and turns on
     * the check in validateInput.
     */
    private int authCodeMode = -1; // 0:不启用 1：启用

    private AuthCode authCodeGenerator = new AuthCode();

    /**
     * Keys are the entry's position in the config list, 0 to size-1, so get(i) in the loops below
     * works as a plain index.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    private SparseArray<KeyValue> authTypes = new SparseArray<KeyValue>();

    // sp工具类
    public SPUtils spUtils;
    /**
     * Holds the token typed in the code field, or the new command password from modfiyPwd;
     * completeLogin and the arg1 25 reply copy it into BasicInfo.
     */
    private String commandPassword;
    /**
     * Server addresses passed to connectTrade on a login click; filled in initData and again after
     * a broker change, both from the addr_trade_qq preference.
     */
    private List<String> addressList;
    // 服务器异常提示框
    private DialogUtils dialogUtils;
    /**
     * True while the server picker is open, so showTradeErrorDialog does not stack an error dialog
     * over it; cleared when an address is picked and on each login click.
     */
    private boolean addressDialogShowing;

    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher accountTextWatcher = new TextWatcher() { // 输入框事件监听

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 取消登录
     */
    private void cancelLoginResult() {
        // Only pages 2 and 9 get RESULT_CANCELED; for any other caller the result is left
        // untouched.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * 登录交易后
     */
    private void navigateAfterLogin() {
        // Stores the raw account so initData can prefill it next time, and records it in the saved
        // account list before routing.
        app.spUtils.putString("account_qq", accountName);
        saveAccount();
        // Codes 2, 9, 12 and 15 only set a result for the caller, 3 closes at once, and the others
        // open the next screen; both callers of this method call finish afterwards, so the login
        // screen does not stay open.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            Intent intent = new Intent(this, OptionsQueryManageActivity.class);
            intent.putExtra("query_type", "opt_期权历史成交");
            startActivity(intent);
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // Reuses the incoming intent, so its extras, including from_which_page, reach the next
            // screen.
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
     * 检查风险对话框
     */
    private void checkRiskInfo() {
        // Reached after confirmation text is accepted or when there is none; a non-empty RiskInfo
        // puts completeLogin behind a dialog whose buttons are built from MutualInfo.
        AccountInfo.BasicInfo mBasicInfo = appInstance.qqAccountInfo.mBasicInfo;
        String riskInfo = mBasicInfo.RiskInfo;
        String mutualInfo = mBasicInfo.MutualInfo;

        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", mutualInfo);
            SDXFragmentDialog newInstance = SDXFragmentDialog.newInstance(bundle);
            newInstance.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    newInstance.dismiss();
                    // Only the item whose value is "2" goes on to completeLogin; any other choice
                    // just closes the dialog and leaves the user on this screen.
                    if ("2".equals(item.value)) {
                        completeLogin();
                    }
                }
            });
            newInstance.show(getSupportFragmentManager(), "");
        } else {
            completeLogin();
        }
    }

    /**
     * 验证输入信息
     */
    private boolean validateInput() {
        // Verification types other than the image code skip the local check; for type 4 the token
        // goes out in the login request instead.
        if (authType != 0) {
            return true;
        }

        // 验证码是否输入正确
        String authCodeInput = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) { // 开启验证码
            // With the code row on, an empty entry or a mismatch stops the login; the comparison
            // is exact and case-sensitive, and a wrong guess redraws a new code so the same code
            // cannot be tried again.
            if (authCodeInput.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            } else if (!authCodeValue.equals(authCodeInput)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() { //刷新验证码
        // Generates a four-character code and keeps it in authCodeValue for validateInput to
        // compare against.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        // Debug builds prefill the field with the code only for type 0 and otherwise leave it as
        // it is; other builds always clear it for fresh input.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 完成登录
     */
    private void completeLogin() {
        // Copies the chosen verification type, account type, trade password and token into the
        // shared account info before choosing the path.
        AccountInfo.BasicInfo mBasicInfo = appInstance.qqAccountInfo.mBasicInfo;
        mBasicInfo.safeType = authType;
        mBasicInfo.accountType = accountType;
        mBasicInfo.PassWord = password;
        mBasicInfo.CommandPassWord = commandPassword;
        // loginType "1" asks for a new command password first; its success reply, arg1 25 in
        // onReceiveMessage, then finishes with the same steps as the else branch.
        if ("1".equals(mBasicInfo.loginType)) {
            showChangePasswordDialog();
        } else {
            appInstance.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    private void loadTradeConfig() { // 加载配置文件
        // iniFile may already have been set by loadBrokerAddresses for the chosen broker; only
        // without it does this fall back to app.getTradeCfg.
        if (iniFile == null) {
            iniFile = app.getTradeCfg();
        }
        String accType = iniFile.ReadString("login", "账号类型", "");
        String securityType = iniFile.ReadString("login", "安全方式", "");
        app.fileVersion = iniFile.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accType);
        L.i(TAG, "安全方式:" + securityType);

        // Entries are split on '|' and fields on ','; with one entry there is nothing to choose,
        // so the account type arrow is hidden, and an empty setting also splits into one entry.
        String[] accTypeCfgs = accType.split("\\|");
        if (accTypeCfgs.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        authTypes.clear();
        accountTypes.clear();
        if (accTypeCfgs.length > 0) {
            for (int i = 0; i < accTypeCfgs.length; i++) {
                KeyValue kv = new KeyValue();
                // Takes field 1 as the label and field 2 as the code, in STD's field numbering.
                kv.label = STD.getValue(accTypeCfgs[i], 1, ',');
                kv.code = STD.getValueInt(accTypeCfgs[i], 2, ',');
                STD.getValueInt(accTypeCfgs[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // The last pick saved by showAccountTypeDialog wins; without one the first entry's code is
        // used, and split always yields at least one entry, so get(0) exists.
        int curAccType = app.spUtils.getInt("account_type_qq", -1);
        if (curAccType == -1) {
            curAccType = accountTypes.get(0).code;
        }
        // Code 7 labels the account as a customer number; every other code labels it as a fund
        // account.
        if (curAccType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = curAccType;

        String[] securityTypeCfgs = securityType.split("\\|");
        if (accTypeCfgs.length > 0) {
            for (int i = 0; i < securityTypeCfgs.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(securityTypeCfgs[i], 1, ',');
                // For verification types the label is field 1 but the code is field 3.
                kv.code = STD.getValueInt(securityTypeCfgs[i], 3, ',');
                STD.getValueInt(securityTypeCfgs[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        // Must run after authTypes is filled, because it takes the default code and the layout
        // from that list.
        updateAuthCodeView();
    }

    private void saveAccount() {
        // Scans slots QQ_Account0 through QQ_Account<COUNTQQ> and clears the first one holding the
        // same account name, so logging in again moves the account to a new slot instead of
        // duplicating it.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null && TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, accountName)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i); // 清除已经保存的与此用户相同的账户信息
                break;
            }
        }

        // saveUserAccount raises COUNTQQ, so the stored count already includes the new slot; for
        // example, with COUNTQQ 2, slots 0 to 2 are scanned, the account goes into slot 3, and 3
        // is saved.
        saveUserAccount(); // 保存当前账户信息
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void updateAuthCodeView() {
        if (authTypes.size() > 0) {
            // Uses the choice saved by showAuthTypeDialog, or the first entry's code when none is
            // stored.
            int code = app.spUtils.getInt("auth_code_qq", -1);
            if (code == -1) {
                code = authTypes.get(0).code;
            }
            // With a single type the image code hides the switch button, while a token type shows
            // the button with that type's label; clicking it does nothing, since onClick needs at
            // least two types.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCheckButton.setText(authTypes.get(0).label);
                }
            } else {
                // Labels the switch button with the entry whose code matches; if none matches, the
                // label stays as it was.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == code) {
                        authCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // authType ends up as the stored or default code, which validateInput and
            // sendLoginRequest read.
            authType = code;
        }
    }

    private void saveLoginTime() {
        // Formats local time as yyyy-MM-dd HH:mm:ss and stores it under login_time_qq.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String strDate = formatter.format(curDate);
        L.e("当前时间：" + strDate);
        app.spUtils.putString("login_time_qq", strDate + "");
    }


    /**
     * 保存用户账号
     */
    private void saveUserAccount() {
        // Incremented first so the account takes the slot after the highest one used; saveAccount
        // then saves the new count.
        app.COUNTQQ++;

        Account account = new Account();
        String saveAccount = accountName;
        // Only the account name is kept; the saved entry's password is always empty.
        String savePwd = "";

        account.accName = saveAccount;
        account.accPwd = savePwd;

        // Each stockholder account from the login result becomes one Shares entry of the saved
        // account.
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) {
            String sha = stockHolderInfo.gdzh;

            Shares shares = new Shares();
            shares.shaName = sha;

            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 显示交易服务器地址选择Dialog
     */
    private void showAddressDialog() {
        // Uses the addresses saved by loadBrokerAddresses; when there are none the picker is not
        // shown at all.
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String curAddress = app.mConnectAddress.qqAddress;

        if (addresses == null || addresses.size() < 1) {
            return;
        }

        List<String> showAddress = new ArrayList<>();
        int position = 0;
        int selected = 0;
        for (String address : addresses) {
            // Shows field 2 of each '|'-separated address and marks the one equal to the current
            // qqAddress, which is also preselected.
            String show = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, curAddress)) {
                selected = position;
                show = show + " (当前连接服务器)";
            }
            showAddress.add(show);
            ++position;
        }

        addressDialogShowing = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(showAddress, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String text, int which) {
                // Reconnects with only the chosen address instead of the whole list.
                final List<String> addressList = new ArrayList<>();
                addressList.add(addresses.get(which));
                L.i("address==选择==>" + addressList.get(0));
                connectTrade(addressList);
                addressDialogShowing = false;
            }
        });
        singleChoiceDialog.show();
    }

    private void showChangePasswordDialog() {
        // A positive choice passes the inflated view to modfiyPwd, which reads the three password
        // fields from it.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int pos) {
                modfiyPwd(view);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Checks the old, new and confirm entries in that order and stops with a toast at the first
     * empty one; values are trimmed, so leading and trailing spaces are ignored.
     */
    public void modfiyPwd(View v) {
        EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) v.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) v.findViewById(R.id.et_confirmPwd);

        String oldPWD = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPWD)) {
            showToast("请输入原密码");
            return;
        }
        String newPWD = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPWD)) {
            showToast("请输入新密码");
            return;
        }
        String confrimPWD = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confrimPWD)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPWD, confrimPWD)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept before sending so that the arg1 25 reply can store it in BasicInfo.
        commandPassword = newPWD;
        int RZQQ = 4;
        changePassword(oldPWD, newPWD, RZQQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone verification screen opened in setContentLayout; backing out of it
        // closes this screen too.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            // Result 577 carries an account under account_qq_zjzh: the raw value goes into
            // accountZjzh while the field shows its masked form, with the cursor at the end.
            String zjzh = data.getStringExtra("account_qq_zjzh");
            accountZjzh = zjzh;
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) { // 登录
            // The password goes into the field because the message handling and completeLogin read
            // it later.
            String user = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            addressDialogShowing = false;

            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(user)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // The field may show only the masked form of accountZjzh, so the typed text is
                // resolved against that raw value.
                accountName = StringUtils.replaceIfMasked(user, accountZjzh);
            }

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (validateInput()) { // 验证输入信息
                // Without phone-state permission this click stops at a tip dialog; with it, the
                // device identifiers are read into app and the connection starts.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);

                    connectTrade(addressList);
                }
            }
        } else if (id == R.id.layout_loginqq_on) { //登录后多少分钟保持登录
            // The chosen minutes go to ProgressTimeQQ_progress and app.ProgressTimeQQ, and
            // initData restores them on the next visit.
            popupWindow = new LoginPopupWindow(this, 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String minute) {
                        loginMinuteView.setText(minute + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", minute);
                        app.ProgressTimeQQ = minute;
                    }
                });
            }
        } else if (id == R.id.tv_back) { // 返回
            cancelLoginResult();
            finish();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // Opened with request code 0; a result code of 577 is handled by the account branch of
            // onActivityResult.
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) { // 点击选择账号类型
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The picker opens only when there are at least two account types.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) { // 点击选择认证方式
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this screen out of screenshots and recordings when the config asks for
        // it.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Runs on the main thread when a broker is chosen; it rebuilds that broker's addresses and
     * trade config and stores the broker code and name for initBrokerState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokersInfo = brokersEvent.getBrokers();
        if (brokersInfo == null)
            return;
        loadBrokerAddresses(brokersInfo);
        // Must follow loadBrokerAddresses, which rewrites addr_trade_qq.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * 权限申请结果回调处理权限申请结果
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 允许结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 122 continues the login whether permission is granted or not; on denial, fixed
        // markers and empty strings replace the device identifiers.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //同意授权
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);

                    connectTrade(addressList);

                } else {//拒绝授权
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";

                    connectTrade(addressList);
                }
                return;
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userButton.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    public void initBrokerState() {
        // Broker choice applies only when the trade config's qsdm is 0; any other value returns
        // here and leaves the broker row alone.
        if (super.iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A stored nonzero brokers_code restores the last broker; 0 means none has been saved yet.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            loadBrokerAddresses(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // Once a broker is set and app.isGpLogin is true, the account row gets no broker-switch
        // listener.
        if (app.mBrokersInfo != null && app.isGpLogin) { // 已有券商且已登录时不提供切换
            return;
        }

        findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));  // 切换券商
            }
        }
    };

    /**
     * Shows progress first; the missing-connection path below dismisses it, and the other outcomes
     * dismiss it in onReceiveMessage.
     */
    private void connectTrade(List<String> addressList) {
        showProgressDialog("登录中，请稍侯...");
        // If app.mTradeqqNet is still null after this, the attempt ends with a toast.
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);

        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // When not connected it calls startKeepAlive; when already connected it calls
        // startConnection with a fixed string; replies come back through mainHandler.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * One config entry: the label shown in pickers and the numeric code stored in preferences and
     * set on the login request.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With SmsSwitch on and no saved phone, the phone verification screen opens on request
        // code 1; the phone saved there is later sent by sendLoginRequest.
        if (super.iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }

        setContentView(R.layout.ql_activity_login_qq);
        appInstance = QlMobileApp.getInstance();
    }

    /**
     * 发送确认信息
     */
    private void sendMutualConfirm(String value) {
        // Answers a confirmation with the given value, naming the account by the fund account and
        // trade password from the login result.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = appInstance.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = appInstance.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (appInstance == null || appInstance.mTradeqqNet == null)
            return;
        appInstance.mTradeqqNet.setHandler(mainHandler);
        appInstance.mTradeqqNet.sendSdxQuery4(sdxInfo);
    }

    private void showTradeErrorDialog(String msg) {
        // Suppressed while the server picker is open.
        if (addressDialogShowing) {
            return;
        }
        try {
            // Closes and replaces an open earlier dialog so that only one is shown.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", msg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK opens the server picker so the user can retry on another address.
                    showAddressDialog();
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
        // Broker state comes first because loadBrokerAddresses may replace iniFile before
        // loadTradeConfig reads it.
        initBrokerState();
        loadTradeConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // Prefill order: the account_qq_zjzh extra, then nothing for page 3, then the last
            // account saved by navigateAfterLogin.
            String account = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(account)) {
                if (fromPage == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_qq");
                }
            }
            accountZjzh = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());

        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Restores the stay-logged-in minutes picked earlier; without a saved value it shows the
        // app's current value.
        String minute = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(minute)) {
            loginMinuteView.setText(minute + "分钟");
            app.ProgressTimeQQ = minute;
        } else {
            loginMinuteView.setText(app.ProgressTimeQQ + "分钟");
        }

        // authCodeMode is set in initView, so initView must already have run.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Filters the saved broker addresses using the select_addr_trade_qq preference.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initView() {
        try {
            // A missing extra leaves fromPage at -1.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
            getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        authCodeMode = super.iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);

        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);

        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);

        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);

        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        loginMinuteView = (TextView) findViewById(R.id.tv_loginqq_minute);

        userButton = (ImageView) findViewById(R.id.iv_user);

        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);

        clearView = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);

        // Restores the saved account count that saveAccount keeps, so new accounts get the next
        // free slot.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        authCheckButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountTextWatcher);
    }

    /**
     * 修改密码
     *
     * @param pwd
     * @param newPwd
     * @param pwdType
     */
    private void changePassword(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();

        // The account is identified by the fund account and trade password from the login result,
        // while pwd and newPwd are the command passwords typed in the dialog.
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;


        if (app == null || app.mTradeqqNet == null)
            return;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Handles trade-connection messages by what: 100 carries progress and results in arg1 and
        // arg2, and 102, 204 and 106 carry the failure paths.
        switch (msg.what) {
            case 100:
                // arg1 0: the connection request succeeded, so the login request goes out with
                // freshly read field values and the resolved IP.
                if (msg.arg1 == 0) { // 请求回调成功
                    password = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(accountName, password, accountType);
                } else if (msg.arg1 == 1) { // 登录成功
                    dismissProgressDialog();
                    // 确认信息含 0x3024 时先发送账户请求
                    if (!TextUtils.isEmpty(appInstance.qqAccountInfo.mBasicInfo.Confirmation)
                            && appInstance.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                        // When Confirmation mentions 0x3024, this branch sends only the account
                        // request and does not call completeLogin.
                        if (appInstance == null || appInstance.mTradeqqNet == null)
                            return;
                        appInstance.mTradeqqNet.sendAccountRequest(accountName, password);
                    } else {
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) { //认证口令修改成功
                    // Command password changed: stores it and ends the login the same way as
                    // completeLogin's normal path.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    appInstance.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    appInstance.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 2) { //确认书
                    // Confirmation text arrives as an MDBFNew record set.
                    if (msg.obj instanceof MDBFNew) {
                        showConfirmDialog((MDBFNew) msg.obj);
                    }
                }
                break;
            case 102:
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String data = (String) msg.obj;

                    // With config qsdm 34, the machine-binding message switches to verification
                    // type 1 and resends the login, keeping the progress dialog up.
                    if (super.iniFile.ReadInt("login", "qsdm", 0) == 34 && data.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authType = 1;
                        loginWithRealIp(accountName, password, accountType);
                        return;
                    }

                    dismissProgressDialog();
                    if (data.contains("连接交易服务器失败")) {
                        showTradeErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        if (dialogUtils == null || !dialogUtils.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                // The image code is redrawn after any error, so a used code cannot be sent again.
                refreshAuthCode();
                // arg2 为 48 且 arg1 为 36 时完成登录
                if (msg.arg2 == 48 && msg.arg1 == 36) {
                    completeLogin();
                }
                break;
            case 204:
                dismissProgressDialog();
                // A server problem offers the server picker; a lost network only shows a toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showTradeErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106:
                dismissProgressDialog();
                // arg1 1 is treated as a failed server connection; otherwise a string payload is
                // shown as a toast.
                if (msg.arg1 == 1) {
                    showTradeErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * Counts matches of sub, starting each search one character after the last match, so matches
     * may overlap; -2 marks the first pass. For example, "a|b|c" with "|" gives 2, and an empty
     * source gives 0.
     */
    private int countOccurrences(String source, String sub) {
        int count = 0;
        int lastIndex = -2;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex = source.indexOf(sub, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Joins field 559 of every record, one per line; each record adds a newline, so the text is
     * empty only when there are no records, which goes straight to the risk check.
     */
    private void showConfirmDialog(MDBFNew bf) {
        int cnt = bf.getRecordCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cnt; i++) {
            bf.seek(i);
            String text = bf.getString(559);
            bf.getInt(1820);
            sb.append(text);
            sb.append("\n");
        }

        if (TextUtils.isEmpty(sb.toString())) {
            checkRiskInfo();
        } else {
            MultipleContentDialogFragment.newInstance("确认书", sb.toString(), new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    // Cancel only shows a toast, and the user stays on this screen.
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onClickOk() {
                    // Accepting sends value "1" back and then moves on to the risk check.
                    sendMutualConfirm("1");
                    checkRiskInfo();
                }
            }).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Preselects the entry whose code equals accountType, or the first when none does; a pick is
     * saved to account_type_qq and updates the label.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> types) {
        String[] labelData = new String[types.size()];
        int index = 0;
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).code == accountType) {
                index = i;
            }
            labelData[i] = types.get(i).label;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(labelData, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int pos) {
                app.spUtils.putInt("account_type_qq", types.get(pos).code);
                accountType = types.get(pos).code;
                if (types.get(pos).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Same pattern for verification types, saved to auth_code_qq; picking type 0 redraws the image
     * code, and any other type clears the field for a token.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> types) {
        String[] labelData = new String[types.size()];
        int index = 0;
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).code == authType) {
                index = i;
            }
            labelData[i] = types.get(i).label;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(labelData, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int pos) {
                app.spUtils.putInt("auth_code_qq", types.get(pos).code);
                authType = types.get(pos).code;
                if (types.get(pos).code == 0) {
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
                authCheckButton.setText(value);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Tries the public IP first; on failure the local address is sent instead, so the login
     * request goes out either way.
     */
    public void loginWithRealIp(final String account, final String tradePwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ipAddress) {
                sendLoginRequest(account, tradePwd, type, ipAddress);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void sendLoginRequest(String account, String tradePwd, int type, String ipAddress) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean mTradeLoginBean = new TradeLoginBean();
        mTradeLoginBean.type = type;
        mTradeLoginBean.att = 6;
        mTradeLoginBean.market = 0;
        mTradeLoginBean.account = account;
        mTradeLoginBean.tradePwd = tradePwd;
        mTradeLoginBean.phone = app.spUtils.getString("phone");
        mTradeLoginBean.ip = ipAddress;
        mTradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        mTradeLoginBean.imei = app.IMEI;
        mTradeLoginBean.imsi = app.IMSI;
        mTradeLoginBean.iccid = app.ICCID;
        mTradeLoginBean.lineNumber = app.LINENUMBER;
        mTradeLoginBean.version = app.ql_version;
        mTradeLoginBean.code_yyb = app.yybCode;
        mTradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only type 4 sends the code field as safePwd; every other type sends an empty safePwd.
        if (authType == 4) {
            mTradeLoginBean.safeType = authType;
            mTradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            mTradeLoginBean.safeType = authType;
            mTradeLoginBean.safePwd = "";
        }

        mTradeLoginBean.fileVersion = app.fileVersion; // 配置文件版本号

        // With no connection the request is not sent, but the record below is still written.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(mTradeLoginBean);
        }

        // Also writes the request as JSON under qqlogin_info.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(mTradeLoginBean));
    }

    /**
     * 加载券商信息
     */
    private void loadBrokerAddresses(BrokersInfo brokersInfo) {
        // Shows the broker and its icon appicon_<qsdm> from mipmap, for example appicon_12 for
        // qsdm 12, using login_icon when the lookup returns 0; it then gathers the broker's server
        // addresses.
        brokerNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;

        //获取券商对应icon
        String iconName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        Set<String> addrs = new HashSet<>();

        // 查询券商对应的交易连接 从已保存的地址列表中查找
        String tradeList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(tradeList)) {
            L.i(TAG, "serverAddrList=" + tradeList);

            // The '|' count bounds the addr1..addrN keys that are tried, and the loop stops at the
            // first key with no value.
            int count = countOccurrences(tradeList, "|");

            for (int i = 1; i <= count; i++) {
                String item = STD.getPara(tradeList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(item)) break;
                // Keeps entries that name this broker and do not mention 股票, storing the part
                // before the first '|'.
                if (item.contains(brokersInfo.qsName) && !item.contains("股票")) {
                    L.i(TAG, "serveraddr:" + item);
                    addrs.add(item.split("\\|")[0]);
                }
            }
        }

        // 查询券商对应的交易连接 从配置文件中查找
        MIniFile miniFile = new MIniFile();
        // Runs the same filter over the addr_list/add value of the bundled brokers.cfg asset.
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);

        int count = countOccurrences(addrList, "|");

        for (int i = 1; i <= count; i++) {
            String item = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(item)) break;
            if (item.contains(brokersInfo.qsName) && !item.contains("股票")) {
                L.i(TAG, "localaddr:" + item);
                addrs.add(item.split("\\|")[0]);
            }
        }

        // The HashSet drops duplicates from the two sources, so the stored order is not defined.
        List<String> todis = new ArrayList<>();
        todis.addAll(addrs);

        for (String item : todis) {
            L.i(TAG, "Final addr--->" + item);
        }

        app.spUtils.putArray(todis, "addr_trade_qq"); // 存储此券商相应的连接地址
        // Resets and reloads the trade config for the new broker, then rebuilds the account and
        // verification types from it.
        app.resetConfigurationFile();
        iniFile = app.getTradeCfg(); // 切换
        loadTradeConfig(); // 配置信息
    }
}
