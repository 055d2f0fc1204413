/*
 * Runs the stock-trading login screen: it loads the chosen broker's server addresses and trade
 * config, builds the account-type, security-method and optional branch choices, and sends a login
 * over app.mTradegpNet. A login tap validates the input, the local captcha and the phone-state
 * permission, then connectTrade opens the connection. Replies come back as messages to
 * onReceiveMessage, which starts queryIpAndLogin, stores the accepted credentials, and may show
 * the account hint, risk-info, risk-test or forced password-change steps before finishLogin saves
 * the account and routes by fromWhere. Fields such as safeType, accountType, account, tradePwd and
 * protocolIndex carry state between these callbacks, and initData relies on the views bound in
 * initView.
 */
package com.sellalia.stock.ui.luzheng.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class LuZhengLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LuZhengLoginForGPActivity.class.getSimpleName();
    /**
     * Caller code taken from the "from_which_page" extra, or -1 when absent; finishLogin and
     * sendLoginCancel choose the result or next screen from it.
     */
    private int fromWhere = -1;
    private final Gson gson = new Gson();
    private TextView titleView;
    private TextView backView;
    private ImageView brokerIconView;
    private TextView brokerNameView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginOnLayout;
    private TextView minuteText;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private ImageView yybIconView;
    private ImageView userIconView;
    private EditText authCodeEdit; // 验证码输入框
    private ImageView authCodeImage; // 显示验证码图片
    private RelativeLayout authCodeLayout; // 验证码输入框
    /**
     * Full, unmasked account; the edit box shows only the masked form, and onClick restores this
     * value with replaceIfMasked.
     */
    private String accountZjzh;
    private String account;
    private String tradePwd;
    private String commandPwd;
    /**
     * Text of the last generated captcha, which checkAuthCode compares against the user's input.
     */
    private String authCode;
    /**
     * Read from the LoginAuthCode/authcode ini key in initView (default 0); only 1 shows the
     * captcha row and enforces the check.
     */
    private int authCodeFlag = -1;
    private SPUtils spUtils;
    private LoginPopupWindow popupWindow;
    private QlMobileApp app;

    private myAdapter adapter = null;
    private int businessFlag = -1;//是否需要设置营业部：1需要，-1不需要
    /**
     * Static, so all instances share it; each entry is "name,code" built in setupBusinessDept, and
     * a slot stays null when its config line is empty.
     */
    private static String[] depNames = null;
    private String currentDep = "";
    /**
     * Set by the spinner adapter when it draws the selected row; saveBusinessCode persists it.
     */
    private int currentDepIndex = -1;
    /**
     * Server addresses that connectTrade hands to the trade connection; rebuilt in applyBroker and
     * initData from the saved list and the saved selection.
     */
    private List<String> addressList;
    private MIniFile zhongtaiCfg;

    private final AuthCode authCodeGen = new AuthCode();

    private MIniFile tradeCfg = null;      //交易配置文件

    /**
     * Keyed by 0-based position in the config list; each value holds the display label and numeric
     * code of one entry.
     */
    private final SparseArray<KeyValue> accTypes = new SparseArray();
    private final SparseArray<KeyValue> authTypes = new SparseArray();

    /**
     * Opens the broker selection screen; initBrokers registers this listener only when no broker
     * is set or trade is not logged in.
     */
    private final View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * 完成登录,进行下一步跳转
     */
    private void finishLogin() {
        L.i(TAG, "fromWhere:" + fromWhere);
        // initData reads "account_gp" to prefill the account box next time.
        app.spUtils.putString("account_gp", account);

        // Drops any older saved slot with the same account name, then saves a fresh slot with the
        // current password and holder accounts.
        removeSavedAccount();
        // Caller codes 2 and 9 return RESULT_OK, 10 returns 988, 3 only finishes, 5 opens the
        // gesture-lock screen and 14 opens the trade screen on tab 1.
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {//修改手势密码
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(LuZhengLoginForGPActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            // For caller 18, the names of the two logged-in accounts must match; on a mismatch the
            // stock login is marked false, disconnected, and the method returns before saving time
            // or finishing.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;

            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }

        // Reached only on paths that did not return early, so a failed name match saves neither
        // the login time nor the branch index.
        saveLoginTime();
        saveBusinessCode();

        //一定最后销毁
        finish();
    }

    /**
     * Shows RiskInfo in a dialog whose buttons come from MutualInfo; ForceRiskBJ and the pressed
     * item's value decide whether login goes on, the risk test starts or nothing happens.
     */
    private void showRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // Empty or "0" ForceRiskBJ: value "0" stays on this screen and any other value
                    // proceeds; the later ForceRiskBJ checks do not match, so nothing more runs.
                    if (TextUtils.isEmpty(forceRiskBj)|| "0".equals(forceRiskBj)) {//为空的  不弹出交互信息
                        if ("0".equals(item.value)) {
                            return;
                        }
                        proceedLogin();
                    }
                    // "1" is a forced risk test: value 0 stops, 1 or 2 proceed, and 3 or 4 start
                    // the risk test without sending the choice back.
                    if ("1".equals(forceRiskBj)) {//强制风测且不回传
                        if("0".equals(item.value)){return;}
                        if("1".equals(item.value)||"2".equals(item.value)){
                            proceedLogin();
                        }else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String iniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(iniUrl)) {
                                //如果是以http:或者https:开头那么直接跳转网页
                                if (iniUrl.toLowerCase().startsWith("http")||iniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);//Action_VIEW 显示用户用数据显示给用户的动作
                                    Uri content_url = Uri.parse(iniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = iniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    // Starts the three-step risk-test chain; the 36 and 37
                                    // branches of onReceiveMessage call the next steps, and the 39
                                    // branch opens the test screen.
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                            // Stops here so the ForceRiskBJ "2" branch below is skipped.
                            return;
                        }
                    }
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // "2" is a non-forced test: value 0 stays on this screen, and when MutualBJ is
                    // "1" each choice is reported with sendMutualInfo before any login step.
                    if ("2".equals(forceRiskBj)) {//非强制风测,选0也登录
                        if ("0".equals(item.value)) {
                            if("1".equals(mutualBj)){//强制交易信息
                               sendMutualInfo(item.value);
                            }
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {//0/1//2
                            if("1".equals(mutualBj)){//强制交易信息
                                sendMutualInfo(item.value);
                                proceedLogin();
                            }else {
                                proceedLogin();
                            }

                        } else if ("3".equals(item.value) || "4".equals(item.value)) {//3/4
                            String iniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(iniUrl)) {
                                //如果是以http:或者https:开头那么直接跳转网页
                                if (iniUrl.toLowerCase().startsWith("http")||iniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);//Action_VIEW 显示用户用数据显示给用户的动作
                                    Uri content_url = Uri.parse(iniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = iniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });

            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            // No risk text, so login continues directly.
            proceedLogin();
        }
    }

    private boolean checkAuthCode() {
        // Only security method 0 (the image captcha) is checked locally; other methods are
        // verified by the server, so this returns true for them.
        if (safeType != 0) {
            return true;
        }
        String code = authCodeEdit.getText().toString().trim();
        if (authCodeFlag == 1) {//需验证
            if (code.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            // The comparison is exact and case-sensitive after trimming; a mismatch also replaces
            // the captcha, so the old code can't be retried.
            if (!authCode.equals(code)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Makes a new 4-character code and draws it as the captcha image's background.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds prefill the field with the answer when the image captcha is active; release
        // builds clear it, and debug builds with another method leave the field untouched.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /*
     * 获取业务部代码
     * return 	类型:int 
     * 			描述:如果是第一次用业务部功能就是默认是0，后面代码会把选中的那个值本地保存
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            // Saved spinner index written by saveBusinessCode; setupBusinessDept uses it as the
            // initial selection.
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    private void proceedLogin() {
        String loginType = app.gpAccountInfo.mBasicInfo.loginType;
        // loginType "1" forces a password change; the login completes only after result 25 in
        // onReceiveMessage.
        if("1".equals(loginType)){//1强制修改密码
            showChangePwdDialog();
        }else {
            // Set before finishLogin so later screens see the stock account as logged in.
            app.isGpLogin = true;
            finishLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from either child screen started with request 1 (account manager or SMS
        // verification) also closes this login screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both keys hold '|'-separated entries; in each entry the fields are comma-separated and
        // read by STD at the given positions.
        String accountTypes = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accountTypeArr = accountTypes.split("\\|");
        // split always returns at least one element, so an empty setting gives one entry and hides
        // the type arrow; onClick also ignores taps when there is one entry.
        if (accountTypeArr.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accTypes.clear();
        if (accountTypeArr.length > 0) {
            for (int i = 0; i < accountTypeArr.length; i++) {
                KeyValue keyValue = new KeyValue();
                // Field 1 is the label shown in the chooser and field 2 is the account-type code
                // sent with the login.
                keyValue.label = STD.getValue(accountTypeArr[i], 1, ',');
                keyValue.code = STD.getValueInt(accountTypeArr[i], 2, ',');
                STD.getValueInt(accountTypeArr[i], 3, ',');
                accTypes.put(i, keyValue);
            }
        }

        // A saved choice wins; otherwise the first configured entry's code is used, and accTypes
        // always has index 0 because of the split rule above.
        int accountType = app.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) {
            accountType = accTypes.get(0).code;
        }
        // Code 7 is labelled as customer number and every other code as fund account, matching
        // showAccTypeDialog.
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        // sendLoginRequest and the login-success branch read this field.
        this.accountType = accountType;

        String[] authTypeArr = safeTypes.split("\\|");
        authTypes.clear();
        if (accountTypeArr.length > 0) {
            for (int i = 0; i < authTypeArr.length; i++) {
                KeyValue keyValue = new KeyValue();
                // For security methods the label is field 1 and the code is field 3.
                keyValue.label = STD.getValue(authTypeArr[i], 1, ',');
                keyValue.code = STD.getValueInt(authTypeArr[i], 3, ',');
                STD.getValueInt(authTypeArr[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }

        // Must run after authTypes is filled, because it picks safeType from that list.
        setupAuthCodeView();
        setupBusinessDept();
    }

    private void removeSavedAccount() {
        // Scans slots GP_Account0 through GP_AccountCOUNTGP and clears only the first one whose
        // name matches the current account.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account mAccount = AccountTool.getUser(gson, spUtils, "GP_Account" + i);

            if (mAccount != null &&
                    TextUtils.equals(mAccount.accName, account)) {

                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        // saveAccount increments COUNTGP before writing, so with COUNTGP 2 the new entry goes to
        // GP_Account3 and GPACCOUNTVELUE becomes 3.
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);//记录存入账号存数量
    }

    // 设置验证码
    private void setupAuthCodeView() {
        if (authTypes.size() > 0) {
            // A saved method wins; otherwise the first configured code is used.
            int authCodeType = app.spUtils.getInt("auth_code_gp", -1);
            if (authCodeType == -1) {
                authCodeType = authTypes.get(0).code;
            }
            // With several methods the switch button shows the current label; code 0 shows the
            // numeric captcha with its image, and any other code takes a hidden numeric token.
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCodeType) {
                        authCodeTypeButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCodeType == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {
                // With a single method there is nothing to switch to, so the button is hidden for
                // the image captcha and kept as a label otherwise.
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCodeTypeButton.setText(authTypes.get(0).label);
                }
            }
            // checkAuthCode, sendLoginRequest and the choice dialog all read safeType, so it must
            // match the view set up above.
            safeType = authCodeType;
        }
    }

    // 设置券商信息
    private void initBrokers() {
        // Broker setup runs only when the ini login/qsdm key is 0; any other value, or a missing
        // key (-1), skips it.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A saved non-zero broker code rebuilds the broker from preferences, and applyBroker then
        // reloads addresses and config for it.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }

    private void saveBusinessCode() {//保存营业部下拉框的下标
        // Writes the index only when branch selection is enabled, so a screen without the spinner
        // keeps the old saved index.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", currentDepIndex);
        }
    }

    private void saveAccount() {
        // Incremented before the slot name is built, so each save writes to a new slot number.
        app.COUNTGP++;

        final Account account = new Account();

        String tempAccount = LuZhengLoginForGPActivity.this.account;
        String tempPassword = tradePwd;

        account.accName = tempAccount;
        account.accPwd = tempPassword;
        List<AccountInfo.StockHolderInfo> lst = app.gpAccountInfo.gdzhList;
        // Each stockholder account from the login reply is stored as a Shares entry on the saved
        // account.
        for (AccountInfo.StockHolderInfo si : lst) {
            String gdzh = si.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // The timestamp is stored as text under "login_time_gp".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_gp", "" + str);
    }

    private void setupBusinessDept() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact value "yes" enables branch selection; a missing key defaults to "no".
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongtaiCfg = app.getTradZtMIniFile();
            // DepAccount gives the number of entries; with 2 the keys dep1 and dep2 fill
            // depNames[0] and depNames[1].
            int DepCount = zhongtaiCfg.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[DepCount];

            if (DepCount > 0) {
                for (int i = 0; i < DepCount; i++) {
                    String key_dep = "dep" + (i + 1);
                    String strLength = zhongtaiCfg.ReadString("trade_zhongtai", key_dep, "");

                    if (strLength.length() > 0) {
                        // Keeps field 1 as the name and field 3 as the code, joined as "name,code"
                        // so the adapter can split them again.
                        String dep_Name = STD.getValue(strLength, 1, ',');
                        int depth = STD.getValueInt(strLength, 3, ',');

                        depNames[i] = dep_Name + "," + depth;
                    }
                }
            }
            // Selecting an item makes the adapter record the chosen branch and app.yybCode while
            // it draws that row.
            adapter = new myAdapter();
            yybSpinner.setAdapter(adapter);
            int index = getBusinessCode();
            yybSpinner.setSelection(index);
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_login_trade) {
            // The raw text is checked for emptiness before replaceIfMasked swaps a masked display
            // back to the full account.
            String account = accountEdit.getText().toString().trim();
            tradePwd = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(LuZhengLoginForGPActivity.this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            this.account = StringUtils.replaceIfMasked(account, accountZjzh);
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                // Without READ_PHONE_STATE only a tip dialog shows here; connectTrade is otherwise
                // reached from onRequestPermissionsResult for request 122.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");

                    // Device identifiers are filled before connecting because sendLoginRequest
                    // copies them into the login bean.
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);

                    connectTrade(addressList);
                }
            }
        } else if (i == R.id.layout_logingp_on) {
            // A new popup is made on each tap; its callback shows the chosen value with a minutes
            // suffix and persists it for initData.
            popupWindow = new LoginPopupWindow(LuZhengLoginForGPActivity.this, 1);
            //设置动画
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginOnLayout, Gravity.CENTER | Gravity.BOTTOM, 0, 10);
                boolean isShowing = popupWindow.isShowing();//判断弹窗是否弹出
                popupWindow.setCallback(progress -> {
                    minuteText.setText(progress + "分钟");
                    app.spUtils.putString("ProgressTimeGP_progress", progress);
                    app.ProgressTimeGP = progress;
                });
            }
        } else if (i == R.id.tv_back) {
            // Tells the caller the login was cancelled before closing.
            sendLoginCancel();
            finish();
        } else if (i == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (i == R.id.iv_user) {
            Intent intent = new Intent(LuZhengLoginForGPActivity.this, AccountManageActivity.class);
            // Request 1; onActivityResult takes the chosen account from result 577.
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // With one type or none there is nothing to choose, so taps are ignored.
            if (accTypes.size() <= 1) {
                return;
            }
            showAccTypeDialog(accTypes);
        } else if (i == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (i == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    private void sendLoginCancel() {
        // Caller 2 gets RESULT_CANCELED; every other caller learns of the cancel through a
        // LoginEvent(0) on EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            // Both outcomes connect; a denial only replaces the device identifiers with
            // placeholder text, so login is not blocked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                connectTrade(addressList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTrade(addressList);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and recents previews when the config forbids screens on
        // password pages.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            // 禁用截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo nBrokersInfo = event.getBrokers();
        if (nBrokersInfo == null)
            return;
        applyBroker(nBrokersInfo);
        app.spUtils.putInt("brokers_code", nBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", nBrokersInfo.qsName);

    }

    private void applyBroker(BrokersInfo mBroker) {
        brokerNameView.setText(mBroker.qsName);
        app.mBrokersInfo = mBroker;

        // Looks up mipmap "appicon_<qsdm>" by name; getIdentifier returns 0 when it is absent, so
        // the default login icon is used instead.
        String imgName = "appicon_" + app.mBrokersInfo.qsdm;// 图片的名字
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());// 获取图片的id
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIconView.setImageResource(imgId);// 赋值

        HashSet hashSet = new HashSet();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters sets how many keys addr1..addrN are tried, and the loop
            // stops at the first empty one.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr))
                    break;
                // Keeps entries that contain the broker name but not the options marker, and
                // stores only the text before the first '|'.
                if (addr.contains(mBroker.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    hashSet.add(addr.split("\\|")[0]);
                }
            }
        }

        // The same filter runs on the bundled brokers.cfg asset, and the set removes addresses
        // found in both sources.
        MIniFile iniFile = new MIniFile();  //用于读取ini文件
        String brokerFile = iniFile.getFromAssets(context, "brokers.cfg");
        iniFile.setData(brokerFile);
        String addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr))
                break;
            if (addr.contains(mBroker.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                hashSet.add(addr.split("\\|")[0]);
            }
        }

        // The list is built from a HashSet, so its order does not follow either source.
        List<String> allList = new ArrayList(hashSet);
        for (String addr : allList) {
            L.i(TAG, "Final addr--->" + addr);
        }

        app.spUtils.putArray(allList, "addr_trade_gp");
        // The saved list is narrowed with the saved selected address to give the list used for
        // connecting.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + mBroker.qsdm + ".ini");

        // 设置券商,重新装载配置文件
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig(); // 加载券商配置
    }

    //区分账户类型和安全方式
    private static class KeyValue {
        public int code;
        public String label = "";
    }

    private void showAuthTypeDialog(SparseArray<KeyValue> mAuthTypes) {
        String[] items = new String[mAuthTypes.size()];
        // Preselects the entry whose code equals safeType, falling back to the first entry when
        // none matches.
        int index = 0;
        for (int i = 0; i < mAuthTypes.size(); i++) {
            if (mAuthTypes.get(i).code == safeType) {
                index = i;
            }
            items[i] = mAuthTypes.get(i).label;
        }
        MultifunctionDialog MultifunctionDialog = new MultifunctionDialog(this);
        MultifunctionDialog.showChoiceWithSelection(items, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String label, int which) {
                // Persists the choice for setupAuthCodeView and updates safeType; code 0 also
                // draws a fresh captcha, and other codes clear the field for a token.
                app.spUtils.putInt("auth_code_gp", mAuthTypes.get(which).code);
                safeType = mAuthTypes.get(which).code;
                if (mAuthTypes.get(which).code == 0) {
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
                authCodeTypeButton.setText(label);
            }
        });
        MultifunctionDialog.show();
    }

    private void showAccTypeDialog(SparseArray<KeyValue> mAccTypes) {
        String[] items = new String[mAccTypes.size()];
        // Preselects the current accountType; a choice is saved under "account_type_gp" and
        // relabels the account field (code 7 for customer number).
        int index = 0;
        for (int i = 0; i < mAccTypes.size(); i++) {
            if (mAccTypes.get(i).code == accountType) {
                index = i;
            }
            items[i] = mAccTypes.get(i).label;
        }
        MultifunctionDialog MultifunctionDialog = new MultifunctionDialog(this);
        MultifunctionDialog.showChoiceWithSelection(items, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String label, int which) {
                app.spUtils.putInt("account_type_gp", mAccTypes.get(which).code);
                accountType = mAccTypes.get(which).code;
                if (mAccTypes.get(which).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        MultifunctionDialog.show();
    }


    // 查询客户端的真实IP
    private void queryIpAndLogin(String account, String tradePwd, int accountType) {
        // A login is sent whether or not the public-IP lookup succeeds; on failure the local IP
        // address is used.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ipAddress) {
                sendLoginRequest(account, tradePwd, accountType, ipAddress);
            }

            @Override
            public void doFailure() {
                String ipAddress = NetUtils.getLocalIpAddress();
                sendLoginRequest(account, tradePwd, accountType, ipAddress);
            }
        });
    }

    // 发起用户登录请求
    private void sendLoginRequest(String account, String tradePwd, int accountType, String ipAddress) {
        TradeLoginBean info = new TradeLoginBean();
        info.type = accountType;
        // att and market are always sent as 0 from this screen.
        info.att = 0;
        info.market = 0;
        info.account = account;
        info.tradePwd = tradePwd;
        info.phone = app.spUtils.getString("phone");
        info.ip = ipAddress;
        info.mac = NetUtils.getLocalMacAddress(this);
        info.imei = app.IMEI;
        info.imsi = app.IMSI;
        info.iccid = app.ICCID;
        info.lineNumber = app.LINENUMBER;
        info.version = app.ql_version;
        info.code_yyb = app.yybCode;
        // Sent as "MODEL,RELEASE" from the Build fields.
        info.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only security method 4 sends the typed token as safePwd; every other method sends an
        // empty one.
        if (safeType == 4) {
            info.safeType = safeType;
            info.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            info.safeType = safeType;
            info.safePwd = "";
        }
        info.fileVersion = app.fileVersion;

        if (app != null && app.mTradegpNet != null) {
            // The handler is reattached before each request so the reply reaches this screen.
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(info);
        }
        // The whole request bean is serialized as JSON under "gplogin_info".
        app.spUtils.putString("gplogin_info", new Gson().toJson(info));
    }


    // 重新连接交易
    private void connectTrade(List<String> addressList) {
        // Clears the flag so error dialogs can appear again for this attempt.
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // initGpTradeNet builds the connection from the given list; with no usable address
        // mTradegpNet stays null and the user is told there is no address.
        app.initGpTradeNet(addressList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A connection that is not active is released; an active one starts the trade handshake
        // with the fixed version string.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Reports the pressed interaction value along with the account and password saved in basic
     * info on login success.
     */
    private void sendMutualInfo(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * Set in showRiskInfo and reused by every step of the risk-test chain, then passed to the test
     * screen.
     */
    private String protocolIndex;

    /**
     * First step of the risk test; the 36 branch of onReceiveMessage stores the questions and
     * calls requestRiskAnswers.
     */
    private void requestRiskQuestions(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    /**
     * Second step; the 37 branch attaches answer options to the questions and calls
     * submitRiskAnswers.
     */
    private void requestRiskAnswers(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Third step; the 39 branch reads the paper title and opens RiskCheckActivity.
     */
    private void submitRiskAnswers(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    /**
     * True while the server picker is open; it suppresses showErrorDialog and is cleared by
     * connectTrade or by a selection.
     */
    private boolean addressDialogShowing;

    /**
     * Any open dialog is replaced; OK opens the server picker so the user can retry on another
     * address.
     */
    private void showErrorDialog(String str) {
        if (addressDialogShowing) {
            return;
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", str, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    private DialogUtils dialogUtils;

    private void showAddressDialog() {
        List<String> connectAddrList = app.spUtils.getArray("addr_trade_gp");
        String selectAddr = app.mConnectAddress.gpAddress;
        // Nothing is shown when no saved address list exists.
        if (connectAddrList != null && connectAddrList.size() >= 1) {
            List<String> dataCache = new ArrayList<>();
            int index = 0;
            int selectIndex = 0;
            for (String data : connectAddrList) {
                // Each row shows field 2 of the '|'-separated entry; the entry equal to the
                // current connection is preselected and marked as the current server.
                String label = STD.getValue(data, 2, '|');
                if (TextUtils.equals(data, selectAddr)) {
                    selectIndex = index;
                    label = label + " (当前连接服务器)";
                }
                dataCache.add(label);
                index++;
            }

            addressDialogShowing = true;
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
            singleChoiceDialog.setTitle("选择交易服务器");
            singleChoiceDialog.setData(dataCache, selectIndex, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String label, int which) {
                    List<String> selectAddrList = new ArrayList<>();
                    // A choice reconnects using only that one address.
                    selectAddrList.add(connectAddrList.get(which));
                    L.i("address==选择==>" + selectAddrList.get(0));
                    connectTrade(selectAddrList);
                    addressDialogShowing = false;
                }
            });
            singleChoiceDialog.show();
        }
    }

    private void showChangePwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setMessageTitle("修改口令");
        // The confirm choice reads the three fields of the inflated view in modfiyPwd.
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String label, int which) {
                modfiyPwd(view);
            }
        });
        multifunctionDialog.show();
    }

    private void modfiyPwd(View view) {
        EditText oldPwdEt = view.findViewById(R.id.et_pwd);
        EditText newPwdEt = view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEt = view.findViewById(R.id.et_confirmPwd);
        String oldPwd = oldPwdEt.getText().toString().trim();
        // Old, new and confirm fields must each be non-empty, and new must equal confirm, before a
        // request is sent.
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = confirmPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so the result-25 branch can store the new command password after the server
        // confirms it.
        commandPwd = newPwd;
        modifyPassword(oldPwd, newPwd, 4);
    }

    /**
     * Code of the selected account type; 7 means customer number and is sent with the login.
     */
    private int accountType = 0;

    private void modifyPassword(String oldPwd, String newPwd, int type) {
        ModfiyPwdBean motifyPwdInfo = new ModfiyPwdBean();
        // Account and password come from basic info, which is filled when the login succeeds, so
        // this needs a successful login first.
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        motifyPwdInfo.zjzh = basicInfo.ZJZH;
        motifyPwdInfo.tradePwd = basicInfo.PassWord;
        motifyPwdInfo.pwd = oldPwd;
        motifyPwdInfo.newPwd = newPwd;
        motifyPwdInfo.pwdType = type;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(motifyPwdInfo);
        }
    }

    /**
     * Cleared and refilled on result 36, given answers on 37, and passed as Serializable on 39.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // For message 100, arg1 tells the login step: 0 starts the login request, 1 is
                // success, 25 is a password change, and 36, 37 and 39 are risk-test replies.
                int result = msg.arg1;
                if (result == 0) {
                    // The password and token are read again from the fields just before sending.
                    tradePwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(account, tradePwd, accountType);
                } else if (result == 1) {
                    dismissProgressDialog();
                    // Stores the login choices and passwords in basic info, which the risk,
                    // mutual-info and password requests later read.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With the risk feature on, an AccountHint is shown first and its button leads
                    // to showRiskInfo; without it the login proceeds directly.
                    if (app.gpSdxEnable) {
                        String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", hint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));

                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                }else if (result == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // The new password is saved only after the server accepts the change.
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    finishLogin();

                    saveLoginTime();
                    saveBusinessCode();
                    //一定最后销毁
                    finish();
                } else if (result == 36) {//风险测评--问题信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int questNo;
                    String title;
                    int nRow = mdbf.getRecordCount();
                    // Each record gives a question number (field 682) and title (field 685);
                    // orderNum counts from 1, so the second row's title starts with "2、".
                    for (int i = 0; i < nRow; i++) {
                        mdbf.seek(i);
                        questNo = mdbf.getInt(682);
                        title = mdbf.getString(685);
                        //获取数据 重新显示问题信息
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = questNo;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.title = riskCheckData.orderNum + "、" + title;
                        riskQuestions.add(riskCheckData);
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (result == 37) {//风险测评--问题答案
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int nRow = mdbf.getRecordCount();
                    int questNo;
                    RiskCheckData riskCheckData;
                    String answers;
                    for (int i = 0; i < nRow; i++) {
                        mdbf.seek(i);
                        answers = mdbf.getString(687);
                        questNo = mdbf.getInt(682);
                        // Answers are matched to questions by question number, and those with no
                        // matching question are dropped.
                        riskCheckData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(answers);
                        }
                    }
                    submitRiskAnswers(protocolIndex);
                } else if (result == 39) {//取试卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String paperTitle = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle arg0 = new Bundle();
                        arg0.putString("paper_title", paperTitle);
                        arg0.putString("protical_index", protocolIndex);
                        // from_where 2 tells the test screen where it was opened from.
                        arg0.putInt("from_where", 2);
                        arg0.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(arg0);
                        startActivity(intent);
                    }catch (Exception e){
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                // 显示错误
                Object errObj = msg.obj;
                if (errObj instanceof String && !suppressErrorTip) {
                    String errstr = (String) errObj;
                    // 账户已做过机器绑定时，改用安全方式1重新登录
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 &&
                            (errstr.contains("您的账户已做过机器绑定"))) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(account, tradePwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure opens the dialog that offers another server instead of
                    // a plain message.
                    if (errstr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Skips the plain error message while an error dialog is still showing.
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                // 刷新验证码
                refreshAuthCode();
                break;
            case 107:
                dismissProgressDialog();
                // arg1 1 is a connection failure that offers a server choice; any other value only
                // shows the message text.
                if (msg.arg1 != 1) {
                    Object msgInfo = msg.obj;
                    if (msgInfo instanceof String) {
                        showToast((String) msgInfo);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                // 刷新验证码
                refreshAuthCode();
                break;
            case 205:
                dismissProgressDialog();
                // A working network points to a server failure and offers another server;
                // otherwise the user is told to check the network.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                // 刷新验证码
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * Lists branch names from depNames and, as a side effect, records the selected branch while
     * drawing that row.
     */
    private class myAdapter extends BaseAdapter {
        public final class ViewHolder {
            public TextView textView;
        }

        @Override
        public int getCount() {
            return depNames == null ? 0 : depNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the branch text.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null slot becomes "", whose split gives only one field; the selection branch skips
            // null slots, so field 1 is never read there.
            String[] mStr = (depNames[position] == null ? "" : depNames[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depNames[position] != null) {
                currentDep = depNames[position];
                currentDepIndex = position;
                // For "Main,12" the row shows "Main", and when it is the selected row yybCode
                // becomes "12", which sendLoginRequest sends as the branch code.
                app.yybCode = mStr[1];
            }
            holder.textView.setText("" + mStr[0]);
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent e) {
        // Back cancels the login the same way as the back button, and the event still goes to
        // super.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            sendLoginCancel();
            finish();
        }
        return super.onKeyDown(key, e);
    }

    private int countOccurrences(String str, String sub) {
        int count = 0;
        // -2 is a start marker that makes the first search begin at index 0; "a|b|c" with "|"
        // gives 2.
        for (int index = -2; index != -1; ) {
            if (index == -2) {
                index = -1;
            }
            index = str.indexOf(sub, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Code of the current security method: 0 is the local image captcha, 4 sends the typed token,
     * and 1 is used for the machine-binding retry.
     */
    private int safeType = 0;

    private Button authCodeTypeButton; // 验证码输入框切换
    private TextView clearView;

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        // initBrokers may already call loadTradeConfig through applyBroker; this call also covers
        // the case where no broker was applied.
        initBrokers();
        loadTradeConfig();
        titleView.setText(R.string.ql_gp_trade_login);
        try {
            String wgAccount = getIntent().getStringExtra("account_gp_zjzh");
            // Without an account extra, caller 3 starts blank and every other caller reuses the
            // saved account.
            if (TextUtils.isEmpty(wgAccount)) {
                if (fromWhere == 3) {
                    wgAccount = "";
                } else {
                    wgAccount = app.spUtils.getString("account_gp");
                }
            }
            accountZjzh = wgAccount;
            accountEdit.setText(StringUtils.maskSensitive(wgAccount));//显示掩码
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        if (authCodeFlag == 1) {//需验证
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved value is restored into app.ProgressTimeGP; otherwise the app's current value is
        // shown.
        String gpProgressTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(gpProgressTime)) {
            minuteText.setText(gpProgressTime + "分钟");
            app.ProgressTimeGP = gpProgressTime;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        // Rebuilds the address list from the saved lists, in case applyBroker did not run.
        String selectAddrTradeHq = app.spUtils.getString("select_addr_trade_gp");
        List<String> addrTradeHq = app.spUtils.getArray("addr_trade_gp");
        addressList = filterFunctionIds(addrTradeHq, selectAddrTradeHq);
    }

    @Override
    protected void initView() {
        try {
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A missing key gives 0, so the captcha is off unless the ini sets it to 1.
        authCodeFlag = iniFile.ReadInt("LoginAuthCode", "authcode", 0); // 0:不验证
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        brokerNameView = findViewById(R.id.tv_qs);
        brokerIconView = findViewById(R.id.iv_qsicon);
        accountEdit = findViewById(R.id.et_user);
        pwdEdit = findViewById(R.id.et_pwd);
        accountTypeText = findViewById(R.id.tv_type);
        loginButton = findViewById(R.id.btn_login_trade);
        loginOnLayout = findViewById(R.id.layout_logingp_on);
        minuteText = findViewById(R.id.tv_logingp_minute);
        yybSpinner = findViewById(R.id.spinner_yyb);
        TextView yybText = findViewById(R.id.tv_yyb);
        yybLayout = findViewById(R.id.rl_yyb_code);
        yybIconView = findViewById(R.id.iv_yyb2);
        userIconView = findViewById(R.id.iv_user);
        authCodeEdit = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearView = findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // Restores the saved-account counter that removeSavedAccount and saveAccount use to number
        // slots.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");


        authCodeTypeButton = findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Shows the clear button only while the account box has text.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginOnLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);

        // The password box uses the touch listener from ListenerUtil, built with keyBoardDialog,
        // instead of the plain system keyboard.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With the SMS switch on and no saved phone, SMS verification opens first with request 1,
        // and a cancelled result closes this screen.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);

        // The other methods use this app reference, so it has to be assigned before them.
        app = QlMobileApp.getInstance();
    }

}
