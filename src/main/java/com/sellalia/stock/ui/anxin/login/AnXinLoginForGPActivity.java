/*
 * Runs the stock-trading login screen. It reads the account types, security modes and optional
 * business-department list from the trade config, and lets the user pick a broker, server, account
 * type and security mode. It then connects to a trade server and submits the login. Replies arrive
 * asynchronously in onReceiveMessage through mainHandler: a connect reply leads to an IP lookup
 * and loginTrade, an accepted login stores credentials and sends a follow-up request, and
 * loginByType then either forces a command-password change or calls onLoginSuccess. State is
 * shared with the rest of the program through the QlMobileApp instance (gpAccountInfo,
 * mTradegpNet, isGpLogin, spUtils).
 */
package com.sellalia.stock.ui.anxin.login;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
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
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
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

public final class AnXinLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AnXinLoginForGPActivity.class.getSimpleName();
    private final Gson gson = new Gson();
    private TextView tvTitle, tvBack, tvBrokerName;
    private ImageView ivBrokerIcon;
    private EditText etAccount, etPassword;
    private TextView tvAccountType;
    private Button btnLogin;
    private LinearLayout layoutLoginOn;
    private TextView tvLoginMinute;
    /**
     * 协议编号
     */
    private String protocolIndex;
    private QlMobileApp app;
    /**
     * Caller code read from the "from_which_page" extra, or -1 when absent; notifyLoginCancel and
     * onLoginSuccess pick how to report back from it.
     */
    private int fromWhere = -1;
    private SPUtils spHelper;
    private LoginPopupWindow loginPopupWindow;
    private myAdapter yybAdapter = null;
    /**
     * Static, so it is shared by every instance; each slot holds "name,code" or stays null when
     * its dep line in the config is blank.
     */
    private static String[] yybNames = null;
    private Spinner spinnerYyb;
    private MIniFile zhongtaiIni;
    /**
     * 1 only when the trade config answers "yes" to the department question; saveBusinessCode
     * persists the spinner position only in that case.
     */
    private int businessFlag = -1;
    /**
     * True while the server chooser is open; showErrorDialog drops its message meanwhile so two
     * dialogs do not stack.
     */
    private boolean addrDialogShowing;
    private ImageView ivYybSelect;
    private RelativeLayout yybLayout;
    /**
     * Unmasked account number behind the masked text shown in etAccount; onClick swaps it back in
     * through replaceIfMasked.
     */
    private String currentYybItem = "", accountNo;
    /**
     * Spinner position of the department last drawn as selected, saved as "Busines_Code" and
     * restored by getBusinessCode.
     */
    private int businessCode = -1;
    private ImageView ivUser;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    /**
     * Read from the LoginAuthCode section of iniFile; only the value 1 shows the local image
     * captcha and makes validateAuthCode check it.
     */
    private int authCodeFlag = -1;
    private final AuthCode authCodeGenerator = new AuthCode();
    /**
     * Text of the captcha currently drawn in ivAuthCode; validateAuthCode compares the typed value
     * against it.
     */
    private String authCodeText;
    private MIniFile tradeCfg = null;
    private DialogUtils errorDialog;
    /**
     * Both arrays are keyed 0..n-1 in the order the entries appear in the config, so a dialog
     * position maps straight to an entry.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> safeTypes = new SparseArray<>();
    private Button btnCheck;
    private TextView tvClear;
    private RelativeLayout authCodeLayout;
    /**
     * Code sent as loginBean.type; the code 7 is labelled as customer number and every other code
     * as fund account.
     */
    private int accountType;
    private List<String> serverAddrs;
    /**
     * 0 means the local image captcha, 4 sends the typed code as safePwd, and the 102 handler may
     * force 1 and retry; its default is 0 until setupAuthCodeView runs.
     */
    private int safeType;
    private String account;
    private String commandPwd;
    private String password;
    /**
     * Built by the 0x24 reply, extended with choices by the 0x25 reply, and handed to
     * RiskCheckActivity after the 0x27 reply.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * 通知调用者登录取消
     */
    private void notifyLoginCancel() {
        // With code 2 the caller waits for an activity result, so cancel is returned that way;
        // every other caller is told through an EventBus LoginEvent(0).
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    private boolean validateAuthCode() {
        // Only security mode 0 uses the locally drawn captcha; other modes are checked by the
        // server, so nothing is checked here.
        if (safeType != 0) return true;

        String authcode = etAuthCode.getText().toString().trim();
        // When authCodeFlag is not 1 the captcha row is hidden and any text in the field passes.
        if (authCodeFlag == 1) {
            if (authcode.length() < 1) {
                showToast("请输入验证码!");
                return false;
            }

            // The comparison is exact and case-sensitive; a wrong entry draws a new code, so the
            // old one cannot be tried again.
            if (!authCodeText.equals(authcode)) {
                showToast("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }

        return true;
    }

    private void refreshAuthCode() {
        // Draws a fresh 4-character code into a drawable and sets it as the captcha view's
        // background.
        authCodeText = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();

        // Debug builds prefill the field in mode 0 so testing skips typing; release builds clear
        // it on every refresh, which also runs after each failed login.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCodeText);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * Returns the saved department spinner position that setupBusinessDept passes to setSelection.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    private void loginByType() {
        // A loginType of "1" in the server's basic info makes the user change the command password
        // first; the login completes only after the 0x19 reply.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * 读取账号类型和安全方式配置
     */
    private void loadTradeConfig() {
        // Fetched lazily; applyBrokers replaces tradeCfg after resetConfigurationFile, so a reload
        // then reads the newly selected broker's file.
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();

        String accountType = tradeCfg.ReadString("login", "账号类型", "");
        String names = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // Entries are separated by '|' and fields by ','; field 1 is the name and field 2 the
        // code. An empty string still splits into one empty entry, so accountTypes.get(0) exists
        // below.
        String[] split = accountType.split("\\|");
        // With one type or none there is nothing to choose, so the selector arrow is hidden;
        // onClick also ignores the arrow when there is at most one entry.
        if (split.length <= 1) findViewById(R.id.iv_accType).setVisibility(View.GONE);
        accountTypes.clear();
        if (split.length > 0) {
            for (int i = 0; i < split.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.name = STD.getValue(split[i], 1, ',');
                keyValue.code = STD.getValueInt(split[i], 2, ',');
                STD.getValueInt(split[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // A saved choice wins over the config; -1 means the user never chose one, and then the
        // first configured code is used.
        int tempAccountType = app.spUtils.getInt("account_type_gp", -1);
        if (tempAccountType == -1) tempAccountType = accountTypes.get(0).code;
        if (tempAccountType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        this.accountType = tempAccountType;

        String[] names1 = names.split("\\|");
        safeTypes.clear();
        if (split.length > 0) {
            for (int i = 0; i < names1.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.name = STD.getValue(names1[i], 1, ',');
                // For security modes the code sits in field 3, not field 2 as for account types.
                keyValue.code = STD.getValueInt(names1[i], 3, ',');
                STD.getValueInt(names1[i], 2, ',');
                safeTypes.put(i, keyValue);
            }
        }
        // Must run after safeTypes is refilled, because setupAuthCodeView reads it to choose the
        // captcha layout and safeType.
        setupAuthCodeView();
        setupBusinessDept();
    }

    private void removeDuplicateAccount() {
        // Scans slots GP_Account0..COUNTGP and clears the first slot whose name equals the
        // account. saveAccount then writes the account to a new slot, so a repeat login moves the
        // account to the newest slot instead of listing it twice.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spHelper, "GP_Account" + i) == null) continue;
            if (TextUtils.equals(AccountTool.getUser(gson, spHelper, "GP_Account" + i).accName, account)) {
                AccountTool.clearUser(spHelper, "GP_Account" + i);
                break;
            }
        }

        saveAccount();
        // The slot count is stored so initView can read it back into COUNTGP on the next launch.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void setupAuthCodeView() {
        // With no configured modes the views stay as inflated and safeType keeps its current
        // value.
        if (safeTypes.size() > 0) {
            int currentAuthCode = app.spUtils.getInt("auth_code_gp", -1);
            // -1 means no mode was saved, so the first configured mode is used.
            if (currentAuthCode == -1) {
                currentAuthCode = this.safeTypes.get(0).code;
            }
            // With a single mode and no choice to make: code 0 shows only the captcha image, and
            // any other code shows the mode name on btnCheck, whose taps onClick ignores.
            if (this.safeTypes.size() == 1) {
                if (this.safeTypes.get(0).code == 0) {
                    this.etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    this.btnCheck.setVisibility(View.GONE);
                    this.ivAuthCode.setVisibility(View.VISIBLE);
                    this.etAuthCode.setHint("请输入验证码");
                } else {
                    this.ivAuthCode.setVisibility(View.GONE);
                    this.btnCheck.setVisibility(View.VISIBLE);
                    this.etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    this.etAuthCode.setHint("请口令验证码");
                    this.etAuthCode.setText("");
                    this.btnCheck.setText(this.safeTypes.get(0).name);
                }
            } else {
                // Labels the button with the mode matching the saved code; if none matches, the
                // label is left unchanged but safeType still takes the saved code.
                for (int i = 0; i < this.safeTypes.size(); i++) {
                    if (this.safeTypes.get(i).code == currentAuthCode) {
                        this.btnCheck.setText(this.safeTypes.get(i).name);
                        break;
                    }
                }
                // Code 0 shows the image captcha as plain digits; other codes hide the image, mask
                // the input as a numeric password and clear it.
                if (currentAuthCode == 0) {
                    this.etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    this.ivAuthCode.setVisibility(View.VISIBLE);
                    this.btnCheck.setVisibility(View.VISIBLE);
                    this.etAuthCode.setHint("请输入验证码");
                } else {
                    this.ivAuthCode.setVisibility(View.GONE);
                    this.btnCheck.setVisibility(View.VISIBLE);
                    this.etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    this.etAuthCode.setHint("请输入口令验证码");
                    this.etAuthCode.setText("");
                }
            }
            safeType = currentAuthCode;
        }
    }

    private void onLoginSuccess() {
        // Also reached from loginByType and from the 0x19 reply; the account is recorded before
        // routing, so it is kept even if the fromWhere 18 check below returns early.
        app.isGpLogin = true;
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", account);
        removeDuplicateAccount();

        // Routes by caller. For example, 14 opens TradeActivity on its second tab and 3 finishes
        // at once; in every branch except the early return under 18, the code still runs on to
        // saveLoginTime, saveBusinessCode and finish.
        int fromWhere = this.fromWhere;
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {// 跳到锁定页面
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            // 跳转到策略交易页面
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {// 如果账号不一样
                String cljy_zhbyz_tip = getResources().getString(R.string.cljy_zhbyz_tip);
                showToast(cljy_zhbyz_tip);
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * 初始化券商信息
     */
    private void initBrokers() {
        // Broker selection runs only when qsdm in iniFile is 0; any other value fixes the broker
        // and skips the listeners below.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) return;

        // A stored brokers_code of 0 means no broker was chosen; otherwise the saved broker is
        // restored through applyBrokers, which also rebuilds the server list and reloads the
        // config.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the broker picker only while no broker is set or no trade login is
        // active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
    }

    private void saveBusinessCode() {
        if (businessFlag == 1) app.spUtils.putInt("Busines_Code", businessCode);
    }

    private void saveAccount() {
        // The count is raised before saving, so the record goes to the next slot; with COUNTGP at
        // 3 the key is "GP_Account4".
        app.COUNTGP++;
        Account user = new Account();
        String userStr = account;
        String pawStr = password;
        user.accName = userStr;
        user.accPwd = pawStr;

        // Each shareholder code returned by the login is stored as a Shares entry on the saved
        // account.
        for (AccountInfo.StockHolderInfo holderInfo : app.gpAccountInfo.gdzhList) {
            String gdzh = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, spHelper, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stores the local time of this successful login as text under "login_time_gp".
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = simpleDate.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", "" + time);
    }

    private void sendTradeLogin() {
        // Uses the ZJZH and PassWord that the arg1 1 branch of onReceiveMessage has just written,
        // on the same connection and handler.
        app.mTradegpNet.setHandler(mainHandler);
        String account = app.gpAccountInfo.mBasicInfo.ZJZH;
        String password = app.gpAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendBankTransferA(app.mTradegpNet, account, password, "0");
    }

    private void setupBusinessDept() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();

        // 是否需要设置营业部
        String dept = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        // Only the exact text "yes" turns the department row on; a missing key defaults to "no".
        if (TextUtils.equals(dept, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            // DepAccount gives the entry count, and entries are read as dep1..depN; blank entries
            // leave a null slot that the adapter shows as an empty row.
            int count = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybNames = new String[count];
            for (int i = 0; i < count; i++) {
                String ss = zhongtaiIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (ss.length() <= 0) continue;
                String ss1 = STD.getValue(ss, 1, ',');
                int code = STD.getValueInt(ss, 3, ',');
                // Packed as "name,code" so that the adapter can split it back into its label
                // (index 0) and the code it stores in app.yybCode (index 1).
                yybNames[i] = ss1 + "," + code;
            }

            yybAdapter = new myAdapter();
            spinnerYyb.setAdapter(yybAdapter);
            // Restores the last saved position so the department survives a restart.
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            this.yybLayout.setVisibility(View.GONE);
        }
    }

    private void showTradeServerChooser() {
        // 显示服务器地址列表
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        // A stored address equal to the current connection address is preselected and marked as
        // the current server.
        String currentAddr = app.mConnectAddress.gpAddress;
        if (addrList == null || addrList.size() < 1) return;

        int currentAddrIndex = 0;
        int index = 0;
        List<String> szAddrList = new ArrayList<>();
        for (String addr : addrList) {
            // The display text is the second '|' field of each stored address; the full stored
            // string is what gets connected.
            String addrDisplay = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, currentAddr)) {
                currentAddrIndex = index;
                addrDisplay += " (当前连接服务器)";
            }
            szAddrList.add(addrDisplay);
            index++;
        }
        // Set before showing so that an error raised while the chooser is open does not open a
        // second dialog.
        addrDialogShowing = true;

        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(szAddrList, currentAddrIndex, (text, position) -> {
            // Connects to the chosen address alone, not to the whole list.
            List<String> sel = new ArrayList<>();
            sel.add(addrList.get(position));

            String addrSelected = sel.get(0);
            L.i("address==选择==>" + addrSelected);
            connectTradeServer(sel);
            addrDialogShowing = false;
        });
        dialog.show();
    }

    /**
     * 修改口令
     */
    private void showModifyPwdDialog() {
        // The dialog's confirm callback hands the inflated view to modfiyPwd, which reads the
        // three fields from it.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, (value, position) -> {
            modfiyPwd(view);
        });
        dialog.show();
    }

    /**
     * 修改密码
     */
    private void modfiyPwd(View view) {
        EditText etPwd = view.findViewById(R.id.et_pwd);
        EditText etNewPwd = view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = view.findViewById(R.id.et_confirmPwd);

        // Checks run in order (old, new, confirm, match); the first failure shows a toast and
        // sends nothing.
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String ewPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(ewPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(ewPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so that the 0x19 success reply can store it as the new CommandPassWord; the request
        // is sent with type 4.
        commandPwd = ewPwd;
        sendModifyPwd(pwd, ewPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any canceled result closes this screen, including one from the SMS check started in
        // setContentLayout, from the account list, or from the agency page.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 0x241) {
            accountNo = data.getStringExtra("account_gp_zjzh");// 接收选中的账号
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }

        // Request 103 is the agency page opened from the 108/153 reply; returning OK continues the
        // login through loginByType.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            loginByType();
        }
    }

    @Override
    public void onBackPressed() {
        // customFlag comes from the "go_sy" extra; when it is set, back opens the main page and
        // posts LoginEvent(0, 0) instead of cancelling and finishing.
        if (!customFlag) {
            notifyLoginCancel();
            finish();
        } else {// 返回直接跳转到首页
            startActivity(HqUtil.getIntent(new Intent(this, QLMainActivity.class)));
            EventBus.getDefault().post(new LoginEvent(0, 0));
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_login_trade) {
            // This local shadows the field; the field is set only after the empty check, with a
            // masked entry replaced by the stored full number.
            String account = etAccount.getText().toString().trim();
            password = etPassword.getText().toString().trim();

            // Checks run in this order: network, account, password, captcha, privacy consent,
            // phone-state permission; each failure stops the login.
            if (!NetUtils.isNetWorkConnected(this)) {
                showToast("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            this.account = StringUtils.replaceIfMasked(account, accountNo);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (validateAuthCode()) {
                if (!isPrivacyChecked(R.id.cb_agree)) return;
                // Without READ_PHONE_STATE a permission tip is shown and nothing connects here;
                // the connect then comes from onRequestPermissionsResult when request code 122
                // returns.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are stored on the app before connecting because
                    // loginTrade copies them into the login request.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTradeServer(serverAddrs);
                }
            }
        } else if (viewId == R.id.layout_logingp_on) {
            // The login duration picker writes the chosen minutes to "ProgressTimeGP_progress" and
            // app.ProgressTimeGP, which initData reads back on the next launch.
            loginPopupWindow = new LoginPopupWindow(this, 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {// 如果窗口是打开的状态
                loginPopupWindow.dismiss();// 关闭窗口
            } else {
                loginPopupWindow.showAtLocation(layoutLoginOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String text) {
                        // 更新登录时长
                        tvLoginMinute.setText(text + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", text);
                        app.ProgressTimeGP = text;
                    }
                });
            }
        } else if (viewId == R.id.tv_back) {
            notifyLoginCancel();
            finish();
        } else if (viewId == R.id.iv_yyb2) {
            spinnerYyb.performClick();
        } else if (viewId == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            // The account list replies with 0x241, which onActivityResult turns into the account
            // field's text.
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (viewId == R.id.iv_accType) {
            // A tap is ignored when there is at most one entry, which matches the arrow being
            // hidden in loadTradeConfig.
            if (this.accountTypes.size() <= 1) return;
            showAccountTypeDialog(this.accountTypes);
        } else if (viewId == R.id.bt_check) {
            if (this.safeTypes.size() <= 1) return;
            showAuthTypeDialog(this.safeTypes);
        } else if (viewId == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of the login form when the app
        // config forbids them.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Posted by the broker picker; a null broker is ignored, and otherwise it is applied and
        // then saved so that initBrokers restores it next time.
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) return;
        applyBrokers(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both outcomes connect; a denial only replaces the IMEI and IMSI with fixed text and
        // empties ICCID and line number, so the login goes ahead with fewer device details.
        if (requestCode == 122) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTradeServer(serverAddrs);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTradeServer(serverAddrs);
            }
        }
    }

    @Override
    protected void initListener() {
        // Binds every clickable view to onClick, which dispatches on the view id.
        tvBack.setOnClickListener(this);                             // 退出
        btnLogin.setOnClickListener(this);                           // 交易登录
        layoutLoginOn.setOnClickListener(this);                      // 设置登录时长
        yybLayout.setOnClickListener(this);
        ivYybSelect.setOnClickListener(this);                        // 下拉框事件
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // Touching the password field goes through ListenerUtil with keyBoardDialog instead of
        // relying on the default touch handling alone.
        etPassword.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Asks the server for the answer choices of the protocol's questions; the handler expects the
     * reply as arg1 0x25.
     */
    private void requestRiskAnswers(String index) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Asks for the paper header; the handler expects the reply as arg1 0x27 and then opens
     * RiskCheckActivity.
     */
    private void requestRiskPaper(String index) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    private void showErrorDialog(String msg) {
        // While the server chooser is open the message is dropped.
        if (addrDialogShowing) return;// switch server window has showed
        try {
            // A dialog that is already showing is closed and replaced, so only the latest message
            // is visible.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }

            this.errorDialog = new DialogUtils(this, "提示", msg, null, true);
            this.errorDialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    // Confirming the error opens the server chooser so the user can retry on
                    // another server.
                    showTradeServerChooser();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });
            this.errorDialog.show();
        } catch (Exception e) {
            // A failure while showing the dialog is only logged, so the login flow keeps running.
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    @Override
    protected void initParams() {
        Intent intent = this.getIntent();
        if (intent != null) {
            intent.getBooleanExtra("dbsx_flag", true);
            // Decides in onBackPressed whether back cancels the login or goes to the main page.
            this.customFlag = intent.getBooleanExtra("go_sy", false);
        }
    }

    @Override
    protected void initData() {
        // initBrokers may already run loadTradeConfig through applyBrokers; this second call then
        // reloads from the same tradeCfg.
        initBrokers();
        loadTradeConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);                              // 设置标题 -- 股票交易登录

        Intent intent = this.getIntent();
        String ncode;
        if (intent != null) {
            ncode = intent.getStringExtra("account_gp_zjzh");
        } else {
            ncode = "";
        }
        // Prefill order: the account passed in the intent, else the last saved account, except
        // that caller 3 starts with an empty field.
        accountNo = TextUtils.isEmpty(ncode) ? (fromWhere != 3
                ? app.spUtils.getString("account_gp") : "") : ncode;
        etAccount.setText(StringUtils.maskSensitive(accountNo));
        etAccount.setSelection(etAccount.getText().toString().trim().length());

        // The captcha row appears only when authCodeFlag is 1, and a first code is drawn at once.
        if (authCodeFlag == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved duration wins; otherwise the app's current ProgressTimeGP is shown unchanged.
        String tempProgTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(tempProgTime)) {
            tvLoginMinute.setText(tempProgTime + "分钟");
            app.ProgressTimeGP = tempProgTime;
        } else {
            tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
        }
        // This is the address list the login button connects to; applyBrokers rebuilds it when the
        // broker changes.
        serverAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void initView() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Read first because initData and onLoginSuccess depend on it.
            fromWhere = intent.getIntExtra("from_which_page", -1);

        }

        // Read before initData so that it already knows whether to show the captcha row.
        authCodeFlag = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = (TextView) findViewById(R.id.tv_title);                         // 标题
        tvBack = (TextView) findViewById(R.id.tv_back);                           // 返回按钮
        tvBrokerName = (TextView) findViewById(R.id.tv_qs);                       // 券商名称
        ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);                  // 券商logo
        etAccount = (EditText) findViewById(R.id.et_user);                        // 账户编辑
        etPassword = (EditText) findViewById(R.id.et_pwd);                        // 密码编辑
        tvAccountType = (TextView) findViewById(R.id.tv_type);              // 账户类型
        btnLogin = (Button) findViewById(R.id.btn_login_trade);
        layoutLoginOn = (LinearLayout) findViewById(R.id.layout_logingp_on);    // 登录设置
        tvLoginMinute = (TextView) findViewById(R.id.tv_logingp_minute);        // 多少分钟

        spinnerYyb = (Spinner) findViewById(R.id.spinner_yyb);
        TextView tv = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        ivYybSelect = (ImageView) findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) findViewById(R.id.iv_user);
        etAuthCode = (EditText) findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);

        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        spHelper = SPUtils.getInstance(this);
        // Uses app, so setContentLayout must have run before this method.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");             // 读出多少个股票账户
        btnCheck = (Button) findViewById(R.id.bt_check);

        // Shows the clear button only while the account field has text.
        etAccount.addTextChangedListener(authTextWatcher);
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Sends the change on the logged-in connection with the current account and trade password;
     * success comes back as arg1 0x19.
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }

    private void connectTradeServer(List<String> addrs) {
        // Cleared here because both the chooser callback and the login button call this method.
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // Builds the stock trade connection from the given addresses; a null connection afterwards
        // means there was no usable address.
        app.initGpTradeNet(addrs);
        TradeGpNet tradeNet = app.mTradegpNet;
        if (tradeNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        tradeNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // A connected link starts the trade handshake with a fixed string argument; an unconnected
        // one is released instead.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With the SMS switch on and no saved phone, the SMS check opens first; a canceled result
        // there closes this screen through onActivityResult.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent i = new Intent(this, AuthCodeActivity.class);
            i.putExtra("from_which_page", 10);
            startActivityForResult(i, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        // app is assigned here, so the init methods that read it must run after this one.
        app = QlMobileApp.getInstance();

    }

    /**
     * Preselects the current mode. A choice is saved as "auth_code_gp" and becomes safeType: code
     * 0 shows the image and draws a new code, and other codes hide it, mask the field and clear
     * it.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> items) {
        int i;
        int size = items.size();
        String[] strArr = new String[size];
        int index = 0;
        for (i = 0; i < size; i++) {
            if (items.get(i).code == this.safeType) {
                index = i;
            }
            strArr[i] = items.get(i).name;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(strArr, index, (text, position) -> {
            app.spUtils.putInt("auth_code_gp", (items.get(position).code));
            this.safeType = items.get(position).code;
            if ((items.get(position).code) == 0) {
                this.ivAuthCode.setVisibility(View.VISIBLE);
                this.etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                this.etAuthCode.setHint("请输入验证码");
                refreshAuthCode();
            } else {
                this.ivAuthCode.setVisibility(View.GONE);
                this.etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                this.etAuthCode.setHint("请输入口令验证码");
                this.etAuthCode.setText("");
            }
            this.btnCheck.setText(text);
        });
        dialog.show();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Replies from the trade connection, delivered on mainHandler; what identifies the event
        // and arg1 or arg2 identify the step.
        switch (msg.what) {
            case 100:
                // arg1 0 means the connection is up: password and command password are read again
                // from the fields and the login goes out after the IP lookup.
                if (msg.arg1 == 0) {
                    this.password = this.etPassword.getText().toString().trim();
                    this.commandPwd = this.etAuthCode.getText().toString().trim();
                    queryIpAndLogin(this.account, this.password, this.accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 means the login was accepted: the chosen modes and passwords are
                    // stored on gpAccountInfo before the follow-up request reads them.
                    dismissProgressDialog();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    sendTradeLogin();
                } else if (msg.arg1 == 0X19) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg1 == 0X24) {// 获取试题信息
                    L.e(TAG, "handlerRecvMsg: " + "取试题信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    // Each record is one question, numbered from 1 in record order, so the second
                    // record gets the title "2、" followed by its text.
                    for (int i = 0, index = mdbfNew.getRecordCount(); i < index; i++) {
                        mdbfNew.seek(i);
                        int questNo = mdbfNew.getInt(682);
                        String title = mdbfNew.getString(685);
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = questNo;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.title = riskCheckData.orderNum + "、" + title;

                        riskQuestions.add(riskCheckData);
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 0X25) {// 获取选择题答案
                    L.e(TAG, "handlerRecvMsg: " + "取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    int i = 0, index = mdbfNew.getRecordCount();
                    for (; i < index; i++) {
                        mdbfNew.seek(i);
                        String chooseItem = mdbfNew.getString(687);
                        int questNo = mdbfNew.getInt(682);
                        // Choices are attached to the question with the same number; a choice for
                        // an unknown number is ignored.
                        RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(chooseItem);
                        }
                    }
                    requestRiskPaper(protocolIndex);
                } else if (msg.arg1 == 0X27) {// 获取试卷信息
                    L.e(TAG, "handlerRecvMsg: " + "取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String paperName = mdbfNew.getString(693);
                    try {
                        Intent i = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperName);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        // The list is passed whole through the bundle; the cast works because
                        // ArrayList is Serializable.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        i.putExtras(bundle);
                        startActivity(i);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else if (msg.arg2 == 108 && msg.arg1 == 153) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew obj = (MDBFNew) msg.obj;
                        if (obj.getRecordCount() > 0) {
                            Postcard build = ARouter.getInstance().build("/options/activity/AnXinAgencyActivity");
                            build.withString("from_where", "from_gp");
                            build.withString("token_flag", "1");
                            build.withString("title", getString(R.string.txt_sdx_dbsx));
                            build.navigation(this, 103);
                        } else {
                            loginByType();
                        }
                    }
                }
                break;
            case 107: {
                // The login failed, so isGpLogin is cleared; a failure on the 108/153 step still
                // lets the login go ahead through loginByType.
                app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg2 == 108 && msg.arg1 == 153) {
                    loginByType();
                } else if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                // A new captcha is drawn after every failure, so the old code cannot be reused.
                refreshAuthCode();
                break;
            }
            case 102: {
                // Server error text, which is skipped when suppressErrorTip is set; the 108/153
                // step and the captcha refresh below still run.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String message = (String) msg.obj;
                    // For broker 34, the machine-binding message switches safeType to 1 and
                    // retries the login at once, keeping the progress dialog up.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && message.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        this.safeType = 1;
                        queryIpAndLogin(this.account, this.password, this.accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (message.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // A toast is shown only when no error dialog is on screen, so the same failure
                    // is not shown twice.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showToast((String) msg.obj);
                    }
                }

                if (msg.arg2 == 108 && msg.arg1 == 153) {
                    loginByType();
                }
                refreshAuthCode();
                break;
            }
            case 205: {
                // With the network up the failure is blamed on the server and the switch dialog is
                // offered; otherwise a network toast is shown.
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            }
        }
    }

    private int countOccurrences(String str, String findStr) {
        // -2 marks the first pass so the search starts at index 0; each later search starts one
        // past the last match, so "a|b|c" with "|" gives 2.
        int lastIndex = -2;
        int count = 0;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex = str.indexOf(findStr, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    private void showAccountTypeDialog(SparseArray<KeyValue> items) {
        // Preselects the current account type, falling back to the first entry; the choice is
        // saved as "account_type_gp" and relabelled as in loadTradeConfig.
        int selected = 0;
        int size = items.size();
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            if (items.get(i).code == this.accountType) {
                selected = i;
            }
            names[i] = items.get(i).name;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(names, selected, (text, position) -> {
            app.spUtils.putInt("account_type_gp", (items.get(position).code));
            this.accountType = items.get(position).code;
            if ((items.get(position).code) == 7) {
                tvAccountType.setText("账户类型(客户号)");
            } else {
                tvAccountType.setText("账户类型(资金账号)");
            }
        });
        dialog.show();
    }

    private void queryIpAndLogin(String account, String password, int accountType) {
        // Looks up the public IP first; if that fails, the local address is sent instead, and
        // either way loginTrade runs once.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String bodyIp) {
                loginTrade(account, password, accountType, bodyIp);
            }

            @Override
            public void doFailure() {
                loginTrade(account, password, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void loginTrade(String account, String password, int accountType, String bodyIp) {
        app.mTradegpNet.setHandler(mainHandler);
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accountType;                       //登录账户类型
        loginBean.att = 0;                                  //附加码方式
        loginBean.market = 0;                               //交易的市场
        loginBean.account = account;                        //交易账号
        loginBean.tradePwd = password;                      //交易密码
        loginBean.phone = app.spUtils.getString("phone"); //手机号码
        loginBean.ip = bodyIp;                              //IP
        loginBean.mac = NetUtils.getLocalMacAddress(this);  //Mac地址
        loginBean.imei = app.IMEI;                        //imei号码
        loginBean.imsi = app.IMSI;                        //imsi号码
        loginBean.iccid = app.ICCID;                      //iccid号码
        loginBean.lineNumber = app.LINENUMBER;            //lineNumber号码
        loginBean.version = app.ql_version;               //版本号
        loginBean.code_yyb = app.yybCode;                 //当前营业部编码
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the typed code to the server; mode 0 was checked locally and the other
        // modes send an empty code.
        if (this.safeType == 4) {
            loginBean.safeType = this.safeType;
            loginBean.safePwd = this.etAuthCode.getText().toString().trim(); //安全认证码
        } else {
            loginBean.safeType = this.safeType;
            loginBean.safePwd = "";  //安全认证码
        }

        loginBean.fileVersion = app.fileVersion; //配置文件版本号
        // The handler is set again just before sending, so the reply goes to this screen.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginBean);
        }
        // Every field set above is serialized with Gson and saved under "gplogin_info".
        app.spUtils.putString("gplogin_info", new Gson().toJson(loginBean));
    }

    private void applyBrokers(BrokersInfo bi) {
        tvBrokerName.setText(bi.qsName);          // 券商名称（中文）
        app.mBrokersInfo = bi;
        String imgName = "appicon_" + bi.qsdm;
        // The icon is looked up by the name "appicon_" plus the broker code; a missing resource
        // returns 0 and falls back to the default icon.
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        Set<String> set = new HashSet<>();

        // Addresses come from the saved "addr_list" and the bundled brokers.cfg and are merged in
        // a HashSet, so duplicates collapse and the order is not kept.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Reads addr1..addrN, where N is the number of '|' in the list, and stops at the first
            // missing entry.
            int countTrade = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= countTrade; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) break;

                // Keeps entries that name this broker and are not option servers, storing only the
                // text before the first '|'; for example "host:port|name" keeps "host:port".
                if (serverAddr.contains(bi.qsName) && !serverAddr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + serverAddr);
                    set.add(serverAddr.split("\\|")[0]); // 隔离取其中的纯IP字串
                }
            }
        }

        MIniFile iniFile = new MIniFile();
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);

        int countTrade = countOccurrences(addrList, "|");
        for (int i = 1; i <= countTrade; i++) {
            String addrStr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrStr)) break;

            if (addrStr.contains(bi.qsName) && !addrStr.contains("期权")) {
                L.i(TAG, "localaddr:" + addrStr);
                set.add(addrStr.split("\\|")[0]); // 隔离取其中的纯IP字串
            }
        }

        List<String> data = new ArrayList<>(set);
        for (String val : data) {
            L.i(TAG, "Final addr--->" + val);
        }
        // The merged list replaces "addr_trade_gp", and serverAddrs is rebuilt from it before the
        // broker's config file is reset and reread.
        app.spUtils.putArray(data, "addr_trade_gp");
        serverAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + bi.qsdm + ".ini");
        app.resetConfigurationFile();

        // 更新交易配置参数
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    private static class KeyValue {
        /**
         * Name shown in the choice dialogs paired with the code that is saved and sent at login.
         */
        public String name = "";
        public int code;

    }

    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the broker picker, whose choice comes back through the BrokersEvent handler.
            if (view.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    private final TextWatcher authTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the account field has text.
            if (s.length() > 0) tvClear.setVisibility(View.VISIBLE);
            else tvClear.setVisibility(View.GONE);
        }
    };

    // 股票登录营业部
    private class myAdapter extends BaseAdapter {
        /**
         * Feeds the department spinner from yybNames; getItem and getItemId both return the
         * position.
         */
        @Override
        public int getCount() {
            return (yybNames == null) ? 0 : yybNames.length;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ViewHolder holder;
            // Reuses the row view and its holder when the spinner recycles one, and inflates only
            // for new rows.
            if (arg1 == null) {
                arg1 = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, arg2, false);
                holder = new ViewHolder();
                holder.label = (TextView) arg1.findViewById(R.id.tv_text);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            // A null slot becomes "", so its row shows an empty label and str[1] is never read for
            // it.
            String[] str = (yybNames[arg0] == null ? "" : yybNames[arg0]).split(",");
            // Drawing the selected row records its text, its position and the code after the
            // comma, so the department sent by loginTrade follows what the spinner shows.
            if (arg0 == spinnerYyb.getSelectedItemPosition() && yybNames[arg0] != null) {
                currentYybItem = yybNames[arg0];
                businessCode = arg0;
                app.yybCode = str[1];
            }
            holder.label.setText(str[0] + "");

            return arg1;
        }

        public final class ViewHolder {
            public TextView label;
        }
    }
}
