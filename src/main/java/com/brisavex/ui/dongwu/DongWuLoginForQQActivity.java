/*
 * Runs the option-trading login screen: it reads account-type and security-mode options from the
 * trade config, collects the account, password and verification code, connects to a trade server
 * and sends a login request, then reacts to replies delivered to onReceiveMessage through
 * mainHandler. An accepted login (message 100 with arg1 1) can pass through an account-hint dialog
 * and a risk-info dialog before finishLogin, which either forces a command-password change or
 * saves the account and login time and routes on by fromPage. Much of the state is shared on the
 * app singleton (qqAccountInfo, mTradeqqNet, spUtils, COUNTQQ), while fields such as accountName,
 * accountPwd, safeType and accountType carry values from the login click to later network
 * callbacks. Replies with arg1 36, 37 and 39 form a three-step risk-questionnaire chain that ends
 * by opening RiskCheckActivity. Choosing a broker, from saved prefs or a BrokersEvent, rebuilds
 * the trade address list and reloads the config.
 */
package com.brisavex.ui.dongwu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  期权交易登录
 */

public class DongWuLoginForQQActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = com.brisavex.ui.dongwu.DongWuLoginForQQActivity.class.getSimpleName();
    private TextView titleView;
    private TextView backView;
    private TextView brokerNameView;
    private ImageView brokerIconView;
    private EditText userEdit;
    private EditText pwdEdit;
    private TextView accTypeView;
    private Button loginButton;
    private LinearLayout loginQqLayout;
    private TextView minuteView;
    //资金账号
    private String accountZjzh;
    //登录账号
    private String accountName;
    /**
     * Read from the password field on the login click and again on message 100 arg1 0; copied into
     * qqAccountInfo on success and saved with the account by saveAccountLocally.
     */
    private String accountPwd;
    /**
     * Obtained in initView and passed to AccountTool for the QQ_Account slot entries; the other
     * keys in this class go through app.spUtils.
     */
    public SPUtils prefs;

    /**
     * The caller's from_which_page extra, -1 when absent; resetResult and navigateAfterLogin pick
     * a result code or a next screen from it, and 3 also leaves the account field empty in
     * initData.
     */
    private int fromPage = -1;
    public Gson gson = new Gson();
    private LoginPopupWindow loginPopup;
    /**
     * Fetched lazily in loadTradeConfig and replaced in applyBroker after
     * app.resetConfigurationFile, so the newly chosen broker's login options get read.
     */
    private MIniFile tradeCfg = null;
    private ImageView userIcon;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    /**
     * LoginAuthCode/authcode from iniFile, read in initView; 1 shows the picture-code row and
     * makes checkAuthCode compare input, any other value hides the row and skips the comparison.
     */
    private int authCodeMode = -1;
    /**
     * The code the user must type; replaced by every refreshAuthCode call, so a failed attempt
     * cannot reuse it.
     */
    private String authCodeText;
    private AuthCode authCodeGenerator = new AuthCode();
    private Button checkButton;
    /**
     * Code of the chosen account type, sent as TradeLoginBean.type; code 7 switches the label to
     * the customer-number wording, any other code uses the fund-account wording.
     */
    private int accountType;
    /**
     * Security-mode code: 0 means the picture code checked locally, 4 sends the auth field text as
     * safePwd, any other value sends an empty safePwd. Set by showAuthCodeInput, the mode dialog,
     * and forced to 1 by the machine-binding retry.
     */
    private int safeType;
    /**
     * Holds the auth field text at login (arg1 0) or the new password from modfiyPwd; written to
     * CommandPassWord on arg1 1 and arg1 25.
     */
    private String commandPwd;

    private TextView clearButton;
    /**
     * Addresses handed to connectTrade on the login click and after permission grant; rebuilt by
     * initData and applyBroker from addr_trade_qq.
     */
    private List<String> addressList;
    private DialogUtils dialog;
    /**
     * True while the server picker is open; showErrorDialog returns early while it is set so an
     * error popup cannot cover the picker. Cleared on selection and at the start of connectTrade.
     */
    private boolean addressDialogShowing;
    protected QlMobileApp app;
    /**
     * One-character index cut from QQBIniURL; reused by all three questionnaire requests and
     * passed on to RiskCheckActivity.
     */
    private String protocolIndex;

    /**
     * One option parsed from a '|'-separated config entry: label is shown in the chooser, code is
     * stored in prefs and used as accountType or safeType.
     */
    private static class KeyValue {
        public String label = "";
        public int code = 0;
    }

    /**
     * Keys are the positions 0..n-1 set in loadTradeConfig, so get(i) in the dialog loops lines up
     * with the chooser index.
     */
    private SparseArray<KeyValue> accountTypeOptions = new SparseArray<>();
    private SparseArray<KeyValue> authCodeOptions = new SparseArray<>();

    /**
     * Filled from the arg1 36 reply, given option texts from the arg1 37 reply, then serialized
     * into the intent on arg1 39.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * Only fromPage 2 and 9 get RESULT_CANCELED set here; other callers receive whatever result
     * the activity already had.
     */
    private void resetResult(){
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Records the login name as the last used account, saves it to the history slots, then acts by
     * fromPage: 2 and 9 set RESULT_OK, 12 and 15 set the custom codes 986 and 985, 3 finishes, 5,
     * 6, 7, 8 and 13 open a follow-on screen. Any other value only saves. Callers finish this
     * activity afterwards.
     */
    private void navigateAfterLogin(){
        // account_qq is the key initData reads back to prefill the account field next time.
        app.spUtils.putString("account_qq", accountName);

        saveAccount();

        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            this.finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class)
                    .putExtra("query_type", "opt_期权历史成交"));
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
            Intent intent = new Intent(this,TradeActivity.class);
            intent.putExtra("trade_index",0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19){
            // The incoming intent is reused with a new target class so all of its extras reach
            // QLPolicySelectActivity; the fromPage 10 branch does the same for RiseFallActivity.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        }else if (fromPage == 10){
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Shows RiskInfo with buttons built from MutualInfo; empty RiskInfo skips straight to
     * finishLogin. The button's value is handled by ForceRiskBJ: empty or "0" allows only finish
     * or stay, "1" adds opening the info URL for 3 or 4, "2" also reports the choice when MutualBJ
     * is "1". Any other ForceRiskBJ value only dismisses the dialog.
     */
    private void showRiskInfoDialog(){
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog riskDialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;

            riskDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    riskDialog.dismiss();
                    // Value "0" leaves the user on this screen with the dialog gone; any other
                    // value completes login. There is no return after finishLogin, but the "1" and
                    // "2" checks below cannot match in this case.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)){
                            return;
                        }else {
                            finishLogin();
                        }
                    }
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)){
                            return;
                        }else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            finishLogin();
                            return;
                        }else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            // Values 3 and 4: a URL beginning with http is opened with a VIEW
                            // intent; anything else is read as a comma list whose second field's
                            // first character is the protocol index, e.g. "risk,2,x" splits to
                            // ["risk","2","x"] and yields "2", which starts the questionnaire
                            // chain.
                            String iniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(iniUrl)){
                                if (iniUrl.toLowerCase().startsWith("http") || iniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(iniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }else {
                                    //查看风险信息
                                    protocolIndex = iniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolIndex(protocolIndex);
                                }
                            }
                            return;

                        }
                    }
                    // Read here because only the "2" branch needs it; that branch mirrors "1" but
                    // reports the choice to the server first when MutualBJ is "1".
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                        if ("2".equals(forceRiskBj)) {
                            if ("0".equals(mutualInfoItem.value)){
                                if ("1".equals(mutualBj)) {
                                    // The choice is reported even though the user stays on this
                                    // screen.
                                    sendMutualValue(mutualInfoItem.value);
                                }
                                return;
                            }else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                                if ("1".equals(mutualBj)) {
                                    sendMutualValue(mutualInfoItem.value);
                                    finishLogin();
                                }else {
                                    finishLogin();
                                }
                            }else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                                String iniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(iniUrl)){
                                    if (iniUrl.toLowerCase().startsWith("http") || iniUrl.toLowerCase().startsWith("https")) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(iniUrl);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }else {
                                        //查看风险信息
                                        protocolIndex = iniUrl.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolIndex(protocolIndex);
                                    }
                                }
                            }
                        }
                }
            });
            riskDialog.show(getSupportFragmentManager(), "riskInfo");
        }else {
            finishLogin();
        }
    }
   //验证码校验
    private boolean checkAuthCode() {
        if (safeType != 0) return true;
        String input = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (input.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            } else if (!authCodeText.equals(input)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a new four-character code into the image. In debug builds with safeType 0 the field is
     * prefilled with the code; in debug with another mode the field is left as is; outside debug
     * it is cleared. Called after each connection failure and error reply.
     */
    private void refreshAuthCode() {
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) authCodeEdit.setText(authCodeText);
        } else authCodeEdit.setText("");
    }

    /**
     * loginType "1" on the account info forces the command-password dialog first, and login then
     * completes on the arg1 25 reply; otherwise the trade session is marked logged in, the caller
     * is answered, the time saved and the screen closed.
     */
    private void finishLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }
    //读取配置文件
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // tradeCfg must be set by here; the null check above pulls it from app on first use.
        String tmp = tradeCfg.ReadString("login", "账号类型", "");
        String accType = tradeCfg.ReadString("login", "安全方式", "");
        this.app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + tmp);
        L.i(TAG, "安全方式:" + accType);

        String[] values = tmp.split("\\|");
        // With one entry or none there is nothing to choose, so the selector icon is hidden;
        // onClick also ignores taps while fewer than two options exist.
        if (values.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        authCodeOptions.clear();
        accountTypeOptions.clear();
        if (values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(values[i], 1, ',');
                kv.code = STD.getValueInt(values[i], 2, ',');
                STD.getValueInt(values[i], 3, ',');
                accountTypeOptions.put(i, kv);
            }
        }
        int accountTypeCode = app.spUtils.getInt("account_type_qq", -1);
        // A saved account_type_qq code wins; without one the first configured option is used.
        if (accountTypeCode == -1) accountTypeCode = accountTypeOptions.get(0).code;
        if (accountTypeCode == 7) accTypeView.setText("账户类型(客户号)");
        else accTypeView.setText("账户类型(资金账号)");
        this.accountType = accountTypeCode;

        // Security modes are parsed into authCodeOptions the same way, but with the code taken
        // from a different field.
        values = accType.split("\\|");
        if (values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                KeyValue kv = new KeyValue();

                kv.label = STD.getValue(values[i], 1, ',');
                kv.code = STD.getValueInt(values[i], 3, ',');

                STD.getValueInt(values[i], 2, ',');
                authCodeOptions.put(i, kv);
            }
        }
        // Applies the saved or default security mode to the auth field and sets safeType.
        showAuthCodeInput();
    }
    //保存账号
    private void saveAccount() {
        for (int i = 0; i < app.COUNTQQ+1; i++) {//COUNTQQ历史账号数量
            if (AccountTool.getUser(gson, prefs, "QQ_Account" + i) != null &&
                    TextUtils.equals(AccountTool.getUser(gson, prefs, "QQ_Account" + i).accName, accountName)) {
                AccountTool.clearUser(prefs, "QQ_Account" + i);
                break;
            }
        }

        saveAccountLocally();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Uses the saved auth_code_qq code, else the first option's code. With a single option the
     * layout follows that option's own code, and picture mode hides the chooser button; with
     * several, the button shows the label of the option whose code equals code, or keeps its old
     * text when none matches.
     */
    private void showAuthCodeInput() {
        if (authCodeOptions.size() > 0) {
            int code = app.spUtils.getInt("auth_code_qq", -1);
            if (code == -1) {
                code = authCodeOptions.get(0).code;
            }
            if (authCodeOptions.size() == 1) {
                if (authCodeOptions.get(0).code == 0) {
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
                    checkButton.setText(authCodeOptions.get(0).label);
                }
            } else {
                for (int i = 0; i < authCodeOptions.size(); i++) {
                    if (authCodeOptions.get(i).code == code) {
                        checkButton.setText(authCodeOptions.get(i).label);
                        break;
                    }
                }
                if (code == 0) {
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
            // checkAuthCode and doLogin read safeType, so it must match what the field now
            // expects.
            this.safeType = code;
        }
    }

    /**
     * Stores the local time in yyyy-MM-dd HH:mm:ss form under login_time_qq.
     */
    private void saveLoginTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date curDate = new java.util.Date();
        String date = sdf.format(curDate);
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", "" + date);
    }

    /**
     * Increments COUNTQQ before writing, so the new slot is one past the highest used so far; the
     * entry holds the login name, the password and one Shares per holder account in gdzhList.
     */
    private void saveAccountLocally() {
        app.COUNTQQ += 1;
        Account account = new Account();
        account.accName = accountName;
        //账号密码
        account.accPwd = accountPwd;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) {
            String accountCode = stockHolderInfo.gdzh;
            Shares share = new Shares();
            share.shaName = accountCode;
            account.lst.add(share);
        }
        //保存
        AccountTool.saveUser(account, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Lists the stored addr_trade_qq entries by their second '|' field, marks and preselects the
     * one equal to the current connection address, and reconnects with only the chosen entry. An
     * empty or missing list returns without a dialog, leaving addressDialogShowing false.
     */
    private void showAddressPicker() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String matched = app.mConnectAddress.qqAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        List<String> strings = new ArrayList<>();
        // Stays 0 when no entry matches the current address, so the first server is preselected.
        int selected = 0;
        int i = 0;
        for (String addr : addresses) {
            String str = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, matched)) {
                str += " (当前连接服务器)";
                selected = i;
            }
            strings.add(str);
            i++;
        }
        addressDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(strings, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String text, int index) {
                List<String> list = new ArrayList<>();
                list.add(addresses.get(index));
                L.i("address==选择==>" + list.get(0));
                connectTrade(list);
                addressDialogShowing = false;
            }
        });
        dialog.show();
    }
    //修改密码对话框
    private void showModifyPwdDialog() {
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String text, int pos) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }
    //修改密码
    public void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);

        String oldPwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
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

        commandPwd = newPwd;
        sendModifyPwd(oldPwd, newPwd, 4);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //是否禁止截屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {

        //短信验证开关
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);

        app = QlMobileApp.getInstance();

    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {

        try {
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        brokerNameView = findViewById(R.id.tv_qs);
        brokerIconView = findViewById(R.id.iv_qsicon);
        userEdit = findViewById(R.id.et_user);
        pwdEdit = findViewById(R.id.et_pwd);
        accTypeView = findViewById(R.id.tv_type);
        loginButton = findViewById(R.id.btn_login_trade);
        loginQqLayout = findViewById(R.id.layout_loginqq_on);
        minuteView = findViewById(R.id.tv_loginqq_minute);
        userIcon = findViewById(R.id.iv_user);
        authCodeEdit = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearButton = findViewById(R.id.tv_clear);

        prefs = SPUtils.getInstance(this);
        // Restores the slot count so saveAccount scans and appends from where the last session
        // stopped.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        checkButton = findViewById(R.id.bt_check);

        userEdit.addTextChangedListener(textWatcher);
        //隐私协议-协议勾选
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            // The privacy checkbox is set up only under the same condition that the login click
            // checks it.
            initPrivacyCheckBox(R.id.cb_agree);
        }

    }

    @Override
    protected void initListener() {

        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Acts only when the config's login/qsdm is 0: a saved broker code is restored through
     * applyBroker, otherwise the name view asks for a choice. The account row opens broker
     * selection unless a broker is set and isGpLogin is true. Any other qsdm leaves the screen
     * unchanged.
     */
    public void initBrokerInfo() {
        //券商代码为0时需要选择券商
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBroker(app.mBrokersInfo);
            } else {
                brokerNameView.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            if (app.mBrokersInfo != null && app.isGpLogin) return;
            findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }

    /**
     * Reports the risk-dialog choice with the account and password held in basic info; replies go
     * to mainHandler and so to onReceiveMessage. Nothing is sent without a trade connection.
     */
    private void sendMutualValue(String mutualValue) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.mutualValue = mutualValue;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(info);
        }
    }

    /**
     * First step of the questionnaire chain; the arg1 36 branch parses its questions.
     */
    private void sendProtocolIndex(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(info);
        }
    }

    /**
     * Issued from the arg1 36 branch once the questions are parsed; the arg1 37 branch then
     * attaches option texts and calls sendRiskAnswerRequest.
     */
    private void sendRiskQuestionRequest(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(info);
        }
    }

    /**
     * Last request of the chain; the arg1 39 branch reads the paper title and opens
     * RiskCheckActivity.
     */
    private void sendRiskAnswerRequest(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        info.zjzh = basicInfo.ZJZH;
        info.tradePwd = basicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(info);
        }
    }

    /**
     * Replaces any showing dialog with a new one whose OK opens the server picker and whose cancel
     * just closes it. Skipped entirely while the picker is open; an exception while showing is
     * only logged.
     */
    private void showErrorDialog(String mes) {

        if (addressDialogShowing) return;

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(this, "提示", mes, null, true);
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressPicker();
                    dialog.dismiss();
                }

            });
            dialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    protected void initData() {
        initBrokerInfo();
        loadTradeConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            //选择列表保存的用户
            String user = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(user)) {
                if (fromPage == 3) {
                    user = "";
                } else {

                    user = app.spUtils.getString("account_qq");
                }
            }
            accountZjzh = user;
            // The field shows the masked form while accountZjzh keeps the raw value; the login
            // click passes both to StringUtils.replaceIfMasked to get accountName.
            userEdit.setText(StringUtils.maskSensitive(user));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // A saved minute value overrides app.ProgressTimeQQ; without one the app's current value
        // is shown.
        String progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progress)) {
            minuteView.setText(progress + "分钟");
            app.ProgressTimeQQ = progress;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }

        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Keeps the addresses that survive filterFunctionIds against the saved selected address;
        // this list is what the login click connects with.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

    }

    

    @Override
    public void onClick(View view) {
        int id = view.getId();
        //返回
        if (id == R.id.tv_back) {
            resetResult();
            finish();
        }
        //设置
        else if (id == R.id.layout_loginqq_on) {
            loginPopup = new LoginPopupWindow(this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            //点击显示pop
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                // The chosen minute value is saved under ProgressTimeQQ_progress, the key initData
                // reads back, and also set on app at once.
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String message) {
                        minuteView.setText(message + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", message);
                        app.ProgressTimeQQ = message;
                    }
                });
            }
        }
        //账户管理
        else if (id == R.id.iv_user) {
            Intent accountIntent = new Intent(this, AccountManageActivity.class);
            accountIntent.putExtra("from_which_page_account", 13);
            startActivityForResult(accountIntent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypeOptions.size());
            if (accountTypeOptions.size() <= 1) return;
            showAccountTypeDialog(accountTypeOptions);
        } else if (id == R.id.bt_check) {
            if (authCodeOptions.size() <= 1) return;
            showAuthCodeTypeDialog(authCodeOptions);
        } else if (id == R.id.tv_clear) {
            userEdit.setText("");
        } else if (id == R.id.btn_login_trade) {
            //登录
            String user = userEdit.getText().toString().trim();
            accountPwd = pwdEdit.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(user)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // The typed text may be the masked display; accountName gets the real account from
                // it and accountZjzh.
                accountName = StringUtils.replaceIfMasked(user, accountZjzh);
            }
            if (TextUtils.isEmpty(accountPwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) return;

            if (ScreenShotUtil.isSupportNewPrivacyBroker() && !isPrivacyChecked(R.id.cb_agree)) {
                return;
            }

            //检测权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are stored on app because doLogin copies them from there into
                // the login bean.
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTrade(addressList);
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 106: {
                dismissProgressDialog();
                // arg1 other than 1 shows the string payload as a toast; 1 offers the server
                // picker through the error dialog.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        String connectAddressMsg = (String) msg.obj;
                        showToast(connectAddressMsg);
                    }
                } else {
                    //弹窗，请求交易地址列表
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            }
            case 204: {
                dismissProgressDialog();
                // With a network present the failure is blamed on the server and the picker
                // offered; otherwise only a toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }

                refreshAuthCode();
                break;
            }
            case 100: {
                // arg1 0 starts the login request: the password and auth field are re-read so the
                // values sent are the ones on screen now.
                int messageResult = msg.arg1;
                if (messageResult == 0) {
                    accountPwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(accountName, accountPwd, accountType);
                } else if (messageResult == 1) {
                    // arg1 1 is an accepted login: the modes and passwords are copied into basic
                    // info, where the later risk queries and password change read PassWord. With
                    // qqSdxEnable an account hint, if any, is shown before the risk dialog.
                    dismissProgressDialog();
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = accountPwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    if (app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog hintDialog = SDXFragmentDialog.newInstance(bundle);

                            hintDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    hintDialog.dismiss();

                                    showRiskInfoDialog();
                                }

                            });
                            hintDialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    }else {
                        finishLogin();
                    }
                } else if (messageResult == 25) {
                    //修改密码成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // arg1 25 finishes the login that finishLogin paused for the password change.
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (messageResult == 36) {
                    //获取试题
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Each record gives a question number and title; orderNum counts from 1, so
                    // the third record's title becomes "3、" followed by its text. The list is
                    // cleared first, so a repeated chain does not duplicate questions.
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int count = mdbf.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        //试题号
                        int QuestNo = mdbf.getInt(682);
                        String Title = mdbf.getString(685);

                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = QuestNo;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.title = riskCheckData.orderNum + "、" + Title;
                        riskQuestions.add(riskCheckData);
                    }
                    //获取试题答案信息
                    sendRiskQuestionRequest(protocolIndex);
                } else if (messageResult == 37) {
                    //取试题答案信息
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    // Each record's option text is attached to the question with the same number;
                    // records whose number matches no question are dropped.
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int count = mdbf.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        String QuestDesc = mdbf.getString(687);
                        //试题号
                        int QuestNo = mdbf.getInt(682);

                        RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(QuestNo, riskQuestions);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(QuestDesc);
                        }
                    }
                    sendRiskAnswerRequest(protocolIndex);
                } else if (messageResult == 39) {
                    //取试卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    //方案标题信息
                    String PaperTitle = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", PaperTitle);
                        bundle.putString("protical_index",protocolIndex);
                        bundle.putInt("from_where",1);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                }
                break;
            }

            case 102: {
                // Skipped when suppressErrorTip is set. For broker code 34 a machine-binding
                // message switches safeType to 1 and retries the login without closing the
                // progress dialog. A connection-failure message offers the picker; other text is
                // shown only when no error dialog is up.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String strErr = (String) msg.obj;
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && strErr.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;//设置绑定
                        queryIpAndLogin(accountName, accountPwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (strErr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (dialog == null || !dialog.isShowing()) {//没有显示错误弹窗
                        showErrorMessage((String) msg.obj);
                    }

                }
                // Reached for every 102 except the two early returns, so the next attempt needs a
                // new picture code.
                refreshAuthCode();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The -2 start makes the first search begin at position 0. Example: data "a|b|c" with tag "|"
     * finds 1 then 3, then -1 ends the loop, returning 2.
     */
    private int countOccurrences(String data, String tag) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = data.indexOf(tag, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }
    //选择账号类型
    private void showAccountTypeDialog(final SparseArray<KeyValue> options) {
        String[] values = new String[options.size()];
        int selected = 0;
        int code = accountType;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == code) selected = i;
            values[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(values, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int index) {
                app.spUtils.putInt("account_type_qq", options.get(index).code);
                accountType = options.get(index).code;
                if (options.get(index).code == 7) {
                    accTypeView.setText("账户类型(客户号)");
                } else {
                    accTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the external IP asynchronously; on failure the local address is used instead, so
     * doLogin runs in both cases.
     */
    public void queryIpAndLogin(final String account, final String pwd, final int accType) {
        QueryIPUtil.IpCallback callback = new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                doLogin(account, pwd, accType, ip);
            }

            @Override
            public void doFailure() {
                doLogin(account, pwd, accType, NetUtils.getLocalIpAddress());
            }
        };
        QueryIPUtil.getRealIp(callback);
    }

    /**
     * Fills the login bean from the arguments, app-wide device and version data and the security
     * mode; safePwd carries the auth field only when safeType is 4. The request goes out only with
     * a trade connection, but the bean is serialized to qqlogin_info either way.
     */
    private void doLogin(final String account, final String pwd, final int accType, final String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accType;
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(DongWuLoginForQQActivity.this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;

        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        //记录交易登录请求
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * Shows the broker name and the mipmap appicon_<qsdm>, falling back to login_icon when that
     * resource id is 0. Addresses come from the saved addr_list and the bundled brokers.cfg,
     * keeping entries named addr1..addrN that contain the broker name and lack the text 股票, and
     * storing the part before the first '|'.
     */
    private void applyBroker(BrokersInfo info) {
        brokerNameView.setText(info.qsName);
        app.mBrokersInfo = info;
        String imgName = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) imgId = R.mipmap.login_icon;
        brokerIconView.setImageResource(imgId);

        Set<String> addresses = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // N is the number of '|' in the string, and the scan stops at the first missing addrN
            // key.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String key = "addr" + i;
                String addr = STD.getPara(serverAddrList, key, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                if (addr.contains(info.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    addresses.add(addr.split("\\|")[0]);
                }
            }
        }

        MIniFile addrCfg = new MIniFile();
        addrCfg.setData(addrCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = addrCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);

        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String key = "addr" + i;
            String addr = STD.getPara(addrList, key, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(info.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                addresses.add(addr.split("\\|")[0]);
            }
        }

        // The HashSet drops duplicates between the two sources, so the saved order is not that of
        // either source.
        List<String> addrListToSave = new ArrayList<>();
        addrListToSave.addAll(addresses);

        for (String t : addrListToSave) {
            L.i(TAG, "Final addr--->" + t);
        }
        app.spUtils.putArray(addrListToSave, "addr_trade_qq");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        // The config is reset and reread so loadTradeConfig shows the new broker's account types
        // and security modes.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Opens broker selection; the choice comes back as a BrokersEvent handled by onEvent.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Preselects the option whose code equals safeType; picking saves auth_code_qq and switches
     * the field between picture mode, which draws a fresh code, and command-code mode, which hides
     * the image and clears the field.
     */
    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> options) {
        String[] values = new String[options.size()];
        int selected = 0;
        int code = safeType;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == code) selected = i;
            values[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(values, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int index) {
                app.spUtils.putInt("auth_code_qq", options.get(index).code);
                safeType = options.get(index).code;
                if (options.get(index).code == 0) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            resetResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {//账户管理返回的资金账号
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }


    }

    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher textWatcher = new TextWatcher() {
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
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo item = event.getBrokers();
        if (item == null) return;
        applyBroker(item);
        app.spUtils.putInt("brokers_code", item.qsdm);
        app.spUtils.putString("brokers_name", item.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    DongWuLoginForQQActivity.this.connectTrade(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
            }
            break;
        }
    }



    /**
     * A null connection after init means no option-trade address was usable, so the attempt stops
     * with a toast. The handler is set before connecting so replies reach onReceiveMessage;
     * startKeepAlive is used when not connected, startConnection otherwise.
     */
    private void connectTrade(List<String> addressList) {
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) app.mTradeqqNet.startKeepAlive();
        else app.mTradeqqNet.startConnection("20090514.01");
    }

    /**
     * The request uses the login password from basic info plus old and new passwords; the arg1 25
     * reply stores commandPwd and completes the login.
     */
    private void sendModifyPwd(String oldPwd, String newPwd, int pwdType) {
        ModfiyPwdBean mModfiyPwdBean = new ModfiyPwdBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        mModfiyPwdBean.zjzh = basicInfo.ZJZH;
        mModfiyPwdBean.tradePwd = basicInfo.PassWord;
        mModfiyPwdBean.pwd = oldPwd;
        mModfiyPwdBean.newPwd = newPwd;
        mModfiyPwdBean.pwdType = pwdType;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(mModfiyPwdBean);
        }
    }

}
