/*
 * Runs the stock-trading login screen: it reads the login options from the trade config, fills the
 * account, verification and branch inputs, and connects to a trade server on login. Server replies
 * come back as messages handled in onReceiveMessage. A connect success triggers the login request,
 * and a login success goes through an optional account-hint dialog, an optional risk dialog and an
 * optional password-change dialog before finishLoginFlow. finishLoginFlow saves the account, login
 * time and branch choice, then returns to the caller chosen by fromWhere. Picking a broker, either
 * through a BrokersEvent or the saved broker, rebuilds the server address list and reloads the
 * trade config through updateBrokers.
 */
package com.sellalia.stock.ui.dongfangcaifuzhengquan.login;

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
import android.widget.AdapterView;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票登录界面
 */
public final class DongFangCaiFuZhengQuanLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DongFangCaiFuZhengQuanLoginForGPActivity.class.getSimpleName();


    private TextView titleView;
    private TextView backView;
    private TextView brokerNameView;
    private ImageView brokerIconView;
    private EditText userEdit;
    private EditText pwdEdit;
    private TextView accTypeView;
    private Button loginButton;
    private LinearLayout popupAnchor;
    private TextView minuteView;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private ImageView yybIconView;
    private ImageView userIconView;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private TextView clearView;
    private Button authTypeButton;


    private RelativeLayout authCodeLayout;

    private LoginPopupWindow popupWindow;      // 下拉选择框


    /**
     * Assigned in setContentLayout from QlMobileApp.getInstance(). The SDX, risk and login-reply
     * steps read gpAccountInfo through this field, so it must be set before any server reply
     * arrives.
     */
    private QlMobileApp mobileApp;


    //<editor-fold desc="参数设置">
    private String account;
    /**
     * Read from the password field on each login click and again when the connect-success reply
     * arrives. It is then copied into gpAccountInfo and into the saved account slot.
     */
    private String password;
    /**
     * Holds the last 4-character image code made by refreshAuthCode. checkAuthCode compares the
     * typed code against it, so a refresh must have run before the first check when authCodeMode
     * is 1.
     */
    private String authCodeValue;
    /**
     * Verification password. It is set to the new value in modfiyPwd, so the change-success reply
     * (arg1 25) can store it, and it is re-read from the code field when the connection succeeds.
     */
    private String commandPwd;

    /**
     * Selected verification mode, taken from the authTypeList values. A value of 0 means the local
     * image code that checkAuthCode verifies. A value of 4 makes sendLoginRequest send the typed
     * code as safePwd. The 102 reply path can force it to 1.
     */
    private int safeType;
    /**
     * Selected account type, taken from the safeTypeList values and sent as the login type. The
     * value 7 switches the label to the customer-number text.
     */
    private int accountType;
    /**
     * Caller code read from the from_which_page extra in initView. It stays -1 when the extra is
     * absent, and it picks both the exit path in finishLoginFlow and the cancel path in
     * sendLoginEvent.
     */
    private int fromWhere = -1;
    /**
     * Set to 1 only when the trade config asks for a business department; otherwise it is -1.
     * While it is 1, the department row is shown and saveBusinessCode persists the spinner choice.
     */
    private int businessFlag = -1;
    /**
     * Spinner position of the chosen department. It is stored under Busines_Code after a login
     * succeeds and restored through getBusinessCode on the next setup.
     */
    private int yybIndex = -1;
    /**
     * Read from the LoginAuthCode section of the ini file. Only the value 1 shows the image-code
     * row and turns on the local check in checkAuthCode.
     */
    private int authCodeMode = -1;

    /**
     * Unmasked account id. The edit box only shows the masked form, and on login this value is
     * passed to StringUtils.replaceIfMasked with the typed text.
     */
    private String zjzh;
    /**
     * Single character cut from the risk URL in showRiskInfo. It is reused by each of the three
     * questionnaire requests, so it must stay unchanged until the paper reply (arg1 39) arrives.
     */
    private String protocolIndex;

    // 交易服务器地址列表
    private List<String> addrList;

    /**
     * Static, so it is shared by every instance of this screen. It is rebuilt in
     * setupBusinessDepartment with one "name,code" entry per configured department. Entries whose
     * config value is empty stay null.
     */
    private static String[] depItems = null;// 营业部名称和代码,用逗号间隔
    private myAdapter depAdapter = null;// spinner适配器
    private Gson gson = new Gson();
    /**
     * Set by the spinner listener and split on the comma to pull out the department code.
     */
    private String yybItemText = "";// 当前营业部条目(名称,代码)
    /**
     * Separate SPUtils instance used only for the GP_Account slot reads and writes; every other
     * key goes through app.spUtils.
     */
    private SPUtils spUtils;
    //</editor-fold>

    //<editor-fold desc="其他">
    private static class KeyValue {
        /**
         * Display text of an option parsed from one '|' item of the trade config.
         */
        public String label = "";
        /**
         * Numeric code of the option, copied into accountType or safeType when the option is
         * chosen.
         */
        public int value;
    }

    /**
     * Only one error dialog is kept; showErrorDialog dismisses and replaces any dialog still
     * showing, and the 102 path checks it to avoid stacking a second message.
     */
    private DialogUtils dialogUtils;
    private MIniFile depIni;// 营业部配置
    /**
     * Set just before the server picker opens and cleared when an address is picked or a connect
     * starts. While it is true, showErrorDialog returns at once.
     */
    private boolean addrDialogShowing; // 防止地址切换多次弹出dialog
    //</editor-fold>

    //<editor-fold desc="验证码">
    private final AuthCode authCodeGenerator = new AuthCode();
    /**
     * Loaded lazily by loadTradeConfig and setupBusinessDepartment, and replaced in updateBrokers
     * after the broker's config is reset.
     */
    private MIniFile tradeCfg = null;
    /**
     * Account-type options keyed by position 0..n-1 in config order. Dialog positions map straight
     * to these keys.
     */
    private final SparseArray<KeyValue> safeTypeList = new SparseArray<>();    // 账号类型列表
    /**
     * Verification options keyed by position in config order; their values become safeType.
     */
    private final SparseArray<KeyValue> authTypeList = new SparseArray<>();    // 验证码方式列表

    /**
     * Filled in two passes: questions on arg1 36, then answer choices on arg1 37. The whole list
     * is sent to RiskCheckActivity on arg1 39.
     */
    private final List<RiskCheckData> riskList = new ArrayList<>();
    //</editor-fold>

    //<editor-fold desc="监听">
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear button only while the account field has text, so emptying the field,
            // including through that button, hides it again.
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the broker chooser by route path; the chosen broker comes back as a
            // BrokersEvent handled in onEvent.
            switch (view.getId()) {
                case R.id.rl_account: {
                    ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
                }
                break;
            }
        }
    };


    //</editor-fold>

    /**
     * 登录成功
     */
    private void finishLoginFlow() {
        // Called once login is accepted and any required password change is done. Every branch
        // except the fromWhere 18 mismatch falls through to the saves and finish at the end.
        L.i(TAG, "fromWhere:" + fromWhere);
        // Stored so that initData pre-fills this account next time unless fromWhere is 3.
        app.spUtils.putString("account_gp", account);
        // Moves this account to a new slot before leaving, and updates the saved slot count.
        removeDuplicateAccount();
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            // finish() only schedules the close, so the login time and branch code below are still
            // saved and finish is called again.
            finish();
        } else if (fromWhere == 5) {
            // 启动手势相关界面
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {// 短信验证码
            // Result code 988 is returned to callers that came from the SMS code flow (fromWhere
            // 10).
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(DongFangCaiFuZhengQuanLoginForGPActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {// 策略交易
            // Policy trading needs the option account and the stock account to have the same NAME.
            // On a mismatch the stock login is undone and the method returns without saving
            // anything or closing.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                String msg = getResources().getString(R.string.cljy_zhbyz_tip);
                showToast(msg);
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        // Runs for every caller except the mismatch case above, after any result has been set.
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * 是否显示通知
     */
    private void showRiskInfo() {
        // Shows the server's RiskInfo text with buttons built from MutualInfo; with no RiskInfo
        // the login goes straight on. ForceRiskBJ picks how each button value is handled.
        String message = mobileApp.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(message)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", message);
            bundle.putString("dialog_button", mobileApp.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // Captured before the dialog opens, so a click acts on the flag as it was when the
            // dialog was built.
            final String forceRiskBj = mobileApp.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem itemInfo) {
                    dialog.dismiss();
                    // With no flag or "0", the button value "0" stops here and any other value
                    // continues the login.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(itemInfo.value)) {
                            return;
                        }
                        proceedLogin();
                    }
                    // With flag "1", value "0" stops, values "1" and "2" continue, and values "3"
                    // and "4" open the risk page or the questionnaire without logging in.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(itemInfo.value)) {
                            return;
                        } else if ("1".equals(itemInfo.value) || "2".equals(itemInfo.value)) {
                            proceedLogin();
                        } else if ("3".equals(itemInfo.value) || "4".equals(itemInfo.value)) {
                            String url = mobileApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                // A URL starting with http opens in the system browser through
                                // ACTION_VIEW; any other text is read as comma-separated data for
                                // the in-app questionnaire.
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_uri_browsers = Uri.parse(url);
                                    intent.setData(content_uri_browsers);
                                    startActivity(intent);
                                } else {
                                    // Takes the first character of the second comma field, so
                                    // "p,7x" gives "7". A value without a comma throws here.
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskQuestions(protocolIndex);
                                }

                            }
                            return;
                        }
                    }
                    // With flag "2" and MutualBJ "1", the chosen value is reported to the server
                    // through sendMutualValue before any login step; value "0" is reported but
                    // does not log in.
                    String mutualBiz = mobileApp.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(itemInfo.value)) {
                            if ("1".equals(mutualBiz)) {
                                sendMutualValue(itemInfo.value);
                            }
                        } else if ("1".equals(itemInfo.value) || "2".equals(itemInfo.value)) {
                            if ("1".equals(mutualBiz)) {
                                sendMutualValue(itemInfo.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(itemInfo.value) || "4".equals(itemInfo.value)) {
                            String url = mobileApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_uri_browsers = Uri.parse(url);
                                    intent.setData(content_uri_browsers);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            // The tag "riskInfo" identifies this dialog in the fragment manager; nothing else
            // happens until a button is pressed.
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /**
     * 获取本地缓存的业务代码
     *
     * @return
     */
    private int getBusinessCode() {
        // Returns the saved Busines_Code, which setupBusinessDepartment uses as the spinner
        // position to restore.
        int code = 0;
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            code = app.spUtils.getInt("Busines_Code");
        }
        return code;
    }

    /**
     * 检测是否修改密码
     */
    private void proceedLogin() {
        // A loginType of "1" from the server requires a password change first; the flow then
        // resumes on the change-success reply (arg1 25).
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            finishLoginFlow();
        }
    }

    /**
     * 检查验证码
     *
     * @return
     */
    private boolean checkAuthCode() {
        // Only verification mode 0 uses the local image code; any other mode passes here and its
        // code is checked by the server.
        if (safeType != 0) {
            return true;
        }

        String value = authCodeEdit.getText().toString().trim();

        // With authCodeMode other than 1 no code is checked, even in mode 0.
        if (authCodeMode == 1) {
            if (value.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            } else {
                // A wrong code also makes a new image, so each code can be tried only once.
                if (!authCodeValue.equals(value)) {
                    showErrorMessage("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 加载交易配置
     */
    private void loadTradeConfig() {
        // Reads the account-type and verification option lists from the trade config, sets their
        // defaults from saved choices, then sets up the branch row. updateBrokers calls it again
        // after switching config files.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // Both values are '|'-separated lists of comma-separated fields; field 1 is the label and
        // field 2 or 3 is the code.
        String accin = tradeCfg.ReadString("login", "账号类型", "");
        String safein = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        String[] items;

        //<editor-fold desc="账号类型">
        items = accin.split("\\|");
        // With one item or none, there is no choice to offer, so the picker arrow is hidden. An
        // empty config string still splits into one empty item.
        if (items.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        safeTypeList.clear();
        if (items.length > 0) {
            KeyValue entity;
            for (int i = 0; i < items.length; i++) {
                entity = new KeyValue();
                // 账号类型
                entity.label = STD.getValue(items[i], 1, ',');
                entity.value = STD.getValueInt(items[i], 2, ',');
                STD.getValueInt(items[i], 3, ',');
                safeTypeList.put(i, entity);
            }
        }
        // -1 means no saved choice, so the first configured type is used.
        int store_safeType = app.spUtils.getInt("account_type_gp", -1);
        if (store_safeType == -1) {
            store_safeType = safeTypeList.get(0).value;
        }
        // Type 7 is labelled as a customer number; every other type is labelled as a fund account.
        if (store_safeType == 7) {
            accTypeView.setText("账户类型(客户号)");
        } else {
            accTypeView.setText("账户类型(资金账号)");
        }
        accountType = store_safeType;
        //</editor-fold>

        //<editor-fold desc="验证码方式">
        String[] safeItems = safein.split("\\|");
        authTypeList.clear();
        if (items.length > 0) {
            KeyValue entity;
            for (int i = 0; i < safeItems.length; i++) {
                entity = new KeyValue();
                // 安全方式
                entity.label = STD.getValue(safeItems[i], 1, ',');
                entity.value = STD.getValueInt(safeItems[i], 3, ',');
                STD.getValueInt(safeItems[i], 2, ',');
                // 添加到列表
                authTypeList.put(i, entity);
            }
        }
        // Must run after authTypeList is filled, because it reads the list for the default and the
        // labels.
        setupAuthCodeView();
        //</editor-fold>

        //<editor-fold desc=">营业部">
        setupBusinessDepartment();
        //</editor-fold>
    }

    /**
     * 股票登录成功后,用户名是否重复
     */
    private void removeDuplicateAccount() {
        // Scans slots GP_Account0 up to GP_Account{COUNTGP} and clears the first one holding this
        // account name. For example, with COUNTGP 2 it checks slots 0, 1 and 2, and
        // saveAccountInfo then writes slot 3.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        // Increments COUNTGP and saves to the new slot, so the count must be persisted after this
        // call.
        saveAccountInfo();
        // Persisted so initView restores the slot count on the next open.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 设置验证码的显示
     */
    private void setupAuthCodeView() {
        // Picks the saved verification mode, or the first configured one, and shows either the
        // image-code box or a masked number box. With an empty list, the fields keep their current
        // state.
        if (authTypeList.size() > 0) {
            int code = app.spUtils.getInt("auth_code_gp", -1);
            if (code == -1) {
                code = authTypeList.get(0).value;
            }
            // With a single mode the choice button is hidden only for mode 0; for other modes it
            // stays as a label for that mode.
            if (authTypeList.size() == 1) {
                if (authTypeList.get(0).value == 0) {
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
                    authTypeButton.setText(authTypeList.get(0).label);
                }
            } else {
                // Puts the label of the matching mode on the button; if the saved code matches no
                // entry, the button text is left as is.
                for (int i = 0; i < authTypeList.size(); i++) {
                    if (authTypeList.get(i).value == code) {
                        authTypeButton.setText(authTypeList.get(i).label);
                        break;
                    }
                }
                if (code == 0) {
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
            // Saved even when it matches no configured mode.
            safeType = code;
        }
    }

    /**
     * 初始化券商信息
     */
    private void initBrokers() {
        // 仅当配置中的券商代码为0时才需要选择券商
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }

        // A non-zero saved broker code means a broker was picked before, so it is rebuilt from the
        // saved code and name.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            updateBrokers(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // Broker switching is offered when no broker is set, or when a broker is set but trade
        // login is not active.
        if (app.mBrokersInfo == null) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        } else if (!app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * 保存用户选择营业部
     */
    private void saveBusinessCode() {
        // Only persisted when the department row is in use, so a stale index is not written for
        // configs without departments.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    /**
     * 保存用户账户信息
     */
    private void saveAccountInfo() {
        // Takes the next slot number first, so the new account goes one past the highest slot
        // checked by removeDuplicateAccount.
        app.COUNTGP = (app.COUNTGP + 1);
        Account account = new Account();
        String accName = this.account;
        String accPwd = password;
        account.accName = accName;
        account.accPwd = accPwd;

        // Adds one Shares entry per holder account returned at login, in server order.
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String accid = stockHolderInfo.gdzh;
            Shares s = new Shares();
            s.shaName = accid;
            account.lst.add(s);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);
    }


    /**
     * 保存登录时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stored as text under login_time_gp in the form year-month-day hours:minutes:seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String loginTime = formatter.format(new Date());
        L.e("当前时间：" + loginTime);
        app.spUtils.putString("login_time_gp", loginTime + "");
    }

    /**
     * 设置营业部代码
     */
    private void setupBusinessDepartment() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact text "yes" turns department selection on; a missing key counts as "no".
        String isneedSetting = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(isneedSetting, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            depIni = app.getTradZtMIniFile();
            // DepAccount gives the number of dep1..depN keys to read. A count of 0 leaves an empty
            // spinner.
            int count = depIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[count];
            String value;
            String depService = "";
            int depNum;
            for (int i = 0; i < count; i++) {
                depService = "dep" + (i + 1);
                value = depIni.ReadString("trade_zhongtai", depService, "");
                // Keeps field 1 (name) and field 3 (code) joined by a comma, for example
                // "Name,123".
                if (value.length() > 0) {
                    depService = STD.getValue(value, 1, ',');
                    depNum = STD.getValueInt(value, 3, ',');
                    depItems[i] = depService + "," + depNum;
                }
            }
            depAdapter = this.new myAdapter();
            yybSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A null entry is treated as empty text, so no code is taken from it.
                    yybItemText = depItems[position] == null ? "" : depItems[position];
                    yybIndex = position;
                    String[] strs = yybItemText.split(",");
                    // 需要将营业部的代码传过去
                    if (strs.length > 1) {
                        // "Name,123" gives the code "123", which sendLoginRequest sends as
                        // code_yyb. An entry without a comma leaves the previous code in place.
                        app.yybCode = strs[1];
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            yybSpinner.setAdapter(depAdapter);
            // Restores the last saved position; this also fires the listener, which sets the
            // department code.
            yybSpinner.setSelection(getBusinessCode());// 默认加载数据
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 选择交易服务器
     */
    private void showAddressDialog() {
        // Lists the saved servers with the current one marked, and reconnects to whichever the
        // user picks. With no saved servers it does nothing.
        final List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String selectAddr = app.mConnectAddress.gpAddress;
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        List<String> tempAddrs = new ArrayList<>();
        int index = 0;
        int selectIndex = 0;
        for (String addr : addrs) {
            // Each saved entry is '|'-separated; field 2 is shown as the server label.
            String ip = STD.getValue(addr, 2, '|');
            // The current server is matched by its full entry text and preselected in the list.
            if (TextUtils.equals(addr, selectAddr)) {
                ip += " (当前连接服务器)";
                selectIndex = index;
            }
            tempAddrs.add(ip);
            index++;
        }
        addrDialogShowing = true;
        SingleChoiceDialog singleChoiceDialogLxtj = new SingleChoiceDialog(this);
        singleChoiceDialogLxtj.setTitle("选择交易服务器");
        singleChoiceDialogLxtj.setData(tempAddrs, selectIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String msg, int position) {
                final List<String> addrTradeList = new ArrayList<>();
                // Connects using only the picked entry, without the filter applied to addrList.
                addrTradeList.add(addrs.get(position));
                L.i("address==选择==>" + addrTradeList.get(0));
                connectTradeServer(addrTradeList);
                addrDialogShowing = false;
            }
        });
        singleChoiceDialogLxtj.show();
    }


    /**
     * 修改密码
     */
    private void showChangePwdDialog() {
        // Opened when the server sets loginType to "1"; its confirm button runs modfiyPwd on the
        // inflated view.
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialogSetting = new MultifunctionDialog(this);
        dialogSetting.setMessageTitle("修改口令");
        dialogSetting.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int position) {
                modfiyPwd(view);
            }
        });
        dialogSetting.show();
    }

    /**
     * 修改密码
     *
     * @param view
     */
    private void modfiyPwd(View view) {
        // Checks that the old, new and confirm fields are filled and that the two new values
        // match; the first failure shows a toast and sends nothing.
        EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = etPwd.getText().toString().trim();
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

        // Kept so the change-success reply can store it as the verification password.
        commandPwd = newPwd;
        // Type 4 is passed straight to the server request; the reply comes back as arg1 25.
        requestModifyPwd(pwd, newPwd, 4);
    }

    /**
     * 取消登录时通知调用方
     */
    private void sendLoginEvent() {
        // Callers that started this screen with fromWhere 2 get a result code; all other callers
        // get a cancel LoginEvent on the EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(RESULT_CANCELED));
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 1, and any cancelled result closes this screen too.
        if (resultCode == RESULT_CANCELED) {// 取消
            finish();
        } else if (resultCode == 0x241) {
            zjzh = data.getStringExtra("account_gp_zjzh");
            userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_trade: {// 登录
                // The checks run in this order: network, empty account, empty password, then
                // verification code. The first failure stops the login.
                String accountEdit = userEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(this)) {
                    showErrorMessage("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(accountEdit)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // The field may hold the masked text set by initData or onActivityResult, so the
                // real id is worked out from the text and zjzh.
                account = StringUtils.replaceIfMasked(accountEdit, zjzh);
                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                if (checkAuthCode()) {
                    // Without phone-state permission a tip dialog is shown and the login stops;
                    // the retry comes from onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        L.i(TAG, "READ_PHONE_STATE Permission Denied");
                        PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                    } else {
                        L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                        // Device identifiers are read into app fields here so sendLoginRequest can
                        // attach them.
                        app.IMEI = NetUtils.getIMEI(activity);
                        app.IMSI = NetUtils.getIMSI(activity);
                        app.ICCID = NetUtils.getICCID(activity);
                        app.LINENUMBER = NetUtils.getLineNumber(activity);
                        connectTradeServer(addrList);
                    }
                }
            }
            break;
            case R.id.layout_logingp_on: {// 自动注销
                // A new popup is made on each click, so the isShowing check is false and the popup
                // always opens.
                popupWindow = new LoginPopupWindow(this, 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String code) {
                            // The picked minutes are both shown and saved; initData restores them
                            // from ProgressTimeGP_progress.
                            minuteView.setText(code + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", code);
                            app.ProgressTimeGP = code;
                        }
                    });
                }
            }
            break;
            case R.id.tv_back: {//返回 ID
                // The caller is told about the cancel before the screen closes.
                sendLoginEvent();
                finish();
            }
            break;
            case R.id.iv_yyb2: {// 营业部阴影 ID
                yybSpinner.performClick();
            }
            break;
            case R.id.iv_user: {// 用户图标
                // Opens account management with request code 1; a chosen account comes back
                // through onActivityResult.
                Intent intentg = new Intent(this, AccountManageActivity.class);
                intentg.putExtra("from_which_page_account", 14);
                startActivityForResult(intentg, 1);
            }
            break;
            case R.id.iv_authCode: {// 重新生成验证码图片
                refreshAuthCode();
            }
            break;
            case R.id.iv_accType: {// 公用的账号类型
                // With one or no account types there is nothing to choose, so the click is
                // ignored.
                if (safeTypeList.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(safeTypeList);
            }
            break;
            case R.id.bt_check: {// 验证方式
                if (authTypeList.size() <= 1) {
                    return;
                }
                showAuthCodeDialog(authTypeList);
            }
            break;
            case R.id.tv_clear: {// 清理账号输入框
                userEdit.setText("");
            }
            break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app config forbids screen capture on password screens, FLAG_SECURE blocks
        // screenshots and recordings of this window.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        // A broker picked on the chooser screen refreshes the icon, addresses and config, then is
        // saved as the default for initBrokers.
        BrokersInfo mBrokersInfo = brokersEvent.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        updateBrokers(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key counts as a cancel. The event is still passed to super after the finish
        // request.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            sendLoginEvent();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 122 is handled. The connect goes ahead whether or not permission was
        // given; when it was refused, fixed marker strings take the place of the IMEI and IMSI and
        // the other two ids are left empty.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTradeServer(addrList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTradeServer(addrList);
            }
        }
    }

    /**
     * 发送Mutual值给服务器
     *
     * @param msg
     */
    private void sendMutualValue(String msg) {
        // Reports the user's risk dialog choice to the server using the account and password saved
        // at login. The fields are read from mobileApp before its null check.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = msg;
        if (mobileApp != null) {
            if (mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.querySdx(sdxInfo);
            }
        }
    }

    /**
     * 请求风险评测
     */
    private void requestRiskQuestions(String protocalIndex) {
        // First step of the questionnaire; its reply (arg1 36) builds riskList and starts
        // requestRiskAnswers.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (mobileApp != null) {
            if (mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }

    /**
     * 请求答案信息
     */
    private void requestRiskAnswers(String protocalIndex) {
        // Second step; its reply (arg1 37) adds answer choices to riskList and starts
        // requestRiskPaper.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (mobileApp != null) {
            if (mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * 请求问卷信息
     */
    private void requestRiskPaper(String protocalIndex) {
        // Last step; its reply (arg1 39) opens RiskCheckActivity with the paper title and
        // riskList.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (mobileApp != null) {
            if (mobileApp.mTradegpNet != null) {
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }


    private void showErrorDialog(String content) {
        // 正在选择交易服务器时,不弹
        if (addrDialogShowing) {
            return;
        }
        try {
            // A dialog still showing is cancelled and dropped before a new one is made, so at most
            // one stays on screen.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            // Any exception while showing the dialog is logged and not passed on.
            dialogUtils = new DialogUtils(this, "提示", content, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();

                }

                @Override
                public void onClickOk() {
                    // The confirm button offers the server picker so the user can try another
                    // address.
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
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number is saved, phone verification starts first
        // with fromWhere 10; its result returns through onActivityResult.
        boolean flag = iniFile.ReadInt("SmsSwitch", "switch", 0) == 1;
        if (flag && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        mobileApp = QlMobileApp.getInstance();
    }


    @Override
    protected void initData() {
        // The broker must be set up first, because updateBrokers reloads the trade config and
        // addresses that the rest of this method relies on.
        initBrokers();
        loadTradeConfig();

        titleView.setText(R.string.ql_gp_trade_login);
        try {
            // An account passed by the caller wins; otherwise the last logged-in account is used,
            // except for fromWhere 3, which starts empty.
            String string = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(string)) {
                // fromWhere为3时不显示上次登录的账号
                if (fromWhere == 3) {
                    string = "";
                } else {
                    string = app.spUtils.getString("account_gp");
                }
            }
            zjzh = string;
            userEdit.setText(StringUtils.maskSensitive(string));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // authCodeMode must already be read in initView; with mode 1 a first image is made so
        // checkAuthCode has a value to compare against.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved timeout is shown and copied to the app; without one the app's current value is
        // shown.
        String minute = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(minute)) {
            minuteView.setText(minute + "分钟");
            app.ProgressTimeGP = minute;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

        // Builds the login address list from the saved servers and the saved selection;
        // updateBrokers replaces it when a broker is applied.
        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void initView() {
        try {
            // Must run before initData, which reads fromWhere to decide whether to pre-fill the
            // account.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        userEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        popupAnchor = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybTextView = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIconView = (ImageView) findViewById(R.id.iv_yyb2);
        userIconView = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);
        // Restores the saved slot count so new accounts go after the existing GP_Account slots.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) findViewById(R.id.bt_check);

        userEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupAnchor.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }


    /**
     * 修改密码
     *
     * @param pwd
     * @param newPwd
     * @param pwdType
     */
    private void requestModifyPwd(String pwd, String newPwd, int pwdType) {
        // The current account and password come from the login reply, and the old and new
        // passwords from the dialog; the request is skipped without a trade connection.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(modfiyPwdBean);
            }
        }
    }


    /**
     * 连接交易服务器
     */
    private void connectTradeServer(List<String> addrTradeList) {
        // Clearing the flag lets later connect errors show their dialog again.
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        // The trade net is built from the given addresses; a null net means no usable address, so
        // the progress dialog is closed and a toast shown.
        app.initGpTradeNet(addrTradeList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);

        // A connected net starts the trade handshake, and a disconnected one is released. Replies
        // arrive on mainHandler.
        boolean flag = app.mTradegpNet.isConnected();
        L.i(TAG, "是否断开连接：" + flag);
        if (flag == false) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }


    /**
     * 切换安全认证
     */
    private void showAuthCodeDialog(final SparseArray<KeyValue> items) {
        // Preselects the mode whose value equals safeType, defaulting to the first one.
        int selectItem = 0;
        final String[] dates = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == safeType) {
                selectItem = i;
            }
            dates[i] = items.get(i).label;
        }
        MultifunctionDialog authTypeDialog = new MultifunctionDialog(this);
        authTypeDialog.showChoiceWithSelection(dates, selectItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int position) {
                // Saved so setupAuthCodeView restores this mode next time. Mode 0 also makes a new
                // image so the check has a fresh code.
                app.spUtils.putInt("auth_code_gp", items.get(position).value);
                safeType = items.get(position).value;
                if (items.get(position).value == 0) {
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
                authTypeButton.setText(msg);
            }
        });
        authTypeDialog.show();
    }

    /**
     * 请求错误返回信息处理
     *
     * @param msg
     */
    @Override
    public void onReceiveMessage(Message msg) {
        // Dispatches trade server replies by what code: 100 carries the success steps in arg1,
        // while 205, 107 and 102 are error paths that close the progress dialog and make a new
        // image code.
        switch (msg.what) {
            case 100:// 连接交易服务器成功
                if (msg.arg1 == 0) {
                    // The connection is up, so the fields are re-read before the login request is
                    // sent with the client IP.
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    // Login accepted: the verification mode, account type and both passwords are
                    // copied to the app account so later trade requests can use them.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With SDX on, a non-empty AccountHint is shown first and its button leads on
                    // to the risk step.
                    if (mobileApp.gpSdxEnable) {
                        String hint = mobileApp.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", hint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem itemInfo) {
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
                } else if (msg.arg1 == 25) {// 认证口令修改成功
                    // Password changed: the new verification password is stored and the login is
                    // finished.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    finishLoginFlow();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg1 == 36) {// 取试题信息成功
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // The list is rebuilt from scratch. Each record's question number is kept, and
                    // titles are numbered from 1 in record order.
                    riskList.clear();
                    for (int i = 0; i < mdbf.getRecordCount(); i++) {
                        mdbf.seek(i);
                        int seq = mdbf.getInt(682);
                        String title = mdbf.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = seq;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskList.add(data);
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 37) {// 取答案信息成功
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    for (int i = 0; i < mdbf.getRecordCount(); i++) {
                        mdbf.seek(i);
                        String item = mdbf.getString(687);
                        int questNo = mdbf.getInt(682);
                        // Answers are matched to questions by question number; answers with no
                        // matching question are dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskList);
                        if (data != null) {
                            data.chooseItem.add(item);
                        }
                    }
                    requestRiskPaper(protocolIndex);
                } else if (msg.arg1 == 39) {// 取试卷信息成功
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String title = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(DongFangCaiFuZhengQuanLoginForGPActivity.this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);// 股票
                        // Passed as Serializable, so riskList must stay an ArrayList of
                        // serializable items.
                        bundle.putSerializable("paper_item", (Serializable) riskList);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                }
                break;
            case 205: // 网络连接异常
                dismissProgressDialog();
                // With the device online, the server itself failed, so the dialog that offers
                // other servers is shown; offline, only a toast is shown.
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 107: // 请求后封包体返回错误信息
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 102:// 连接服务器异常--->特殊用途(设备绑定认证)
                // When suppressErrorTip is set, the message is skipped, and only the image code is
                // refreshed.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errorMsg = (String) msg.obj;
                    // For broker code 34 only, the device-binding notice retries the login at once
                    // with verification mode 1, without closing the progress dialog.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34) {
                        if (errorMsg.contains("您的账户已做过机器绑定")) {// 特殊用法
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            queryIpAndLogin(account, password, accountType);
                            return;
                        }
                    }
                    dismissProgressDialog();
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        // Not shown while an error dialog is already up, so two messages do not
                        // stack.
                        if (dialogUtils == null || !dialogUtils.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
        }
    }


    /**
     * 生成验证码
     */
    private void refreshAuthCode() {
        // Makes a 4-character code and shows it as the image background.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
        // In debug builds with mode 0 the field is pre-filled with the code. Otherwise the field
        // is cleared, which also clears a typed verification password.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 查询IP地址
     *
     * @param account 账号
     * @param pwd     密码
     * @param type    账号类型
     */
    private void queryIpAndLogin(final String account, final String pwd, final int type) {
        // The login is sent even when the public IP lookup fails, using the device's local IP
        // instead.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, pwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String content) {
                sendLoginRequest(account, pwd, type, content);
            }
        });
    }

    /**
     * 发送登录请求
     *
     * @param account 账号
     * @param pwd     密码
     * @param type    账号类型
     * @param address 客户端IP地址
     */
    private void sendLoginRequest(String account, String pwd, int type, String address) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = pwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = address;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the typed code as safePwd; other modes send an empty one.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(tradeLoginBean);
            }
        }
        // The request is saved as JSON under gplogin_info after it is sent, or after the send is
        // skipped when no connection is set up.
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));
    }

    /**
     * 刷新brokers 数据
     *
     * @param mBrokersInfo
     */
    private void updateBrokers(BrokersInfo mBrokersInfo) {
        brokerNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;

        // The broker code picks the icon, for example 12 gives appicon_12; with no such image the
        // default login_icon is used.
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        Set<String> strings = new HashSet<>();
        String addrListPri = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrListPri)) {
            L.i(TAG, "serverAddrList=" + addrListPri);
            String tempAddr = "";
            // The number of '|' characters sets how many addrN keys are tried; the loop stops at
            // the first empty one.
            int count = countOccurrences(addrListPri, "|");
            for (int i = 1; i <= count; i++) {
                tempAddr = STD.getPara(addrListPri, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(tempAddr)) {
                    break;
                }
                // Only entries that name this broker and lack the option-address marker are kept,
                // cut at the first '|'.
                if (tempAddr.contains(mBrokersInfo.qsName)) {
                    if (!tempAddr.contains("期权")) {//期权地址过滤
                        L.i(TAG, "serveraddr:" + tempAddr);
                        strings.add(tempAddr.split("\\|")[0]);
                    }
                }
            }
        }

        // Addresses from the bundled brokers.cfg are merged with the saved list; the set removes
        // duplicates and does not keep order.
        MIniFile mIniFile = new MIniFile();
        String s = mIniFile.getFromAssets(context, "brokers.cfg");// 读取券商配置
        mIniFile.setData(s);
        String addrList = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);

        String tempAddr = "";
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            tempAddr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(tempAddr)) {
                break;
            }
            if (tempAddr.contains(mBrokersInfo.qsName)) {
                if (!tempAddr.contains("期权")) {//期权地址过滤
                    L.i(TAG, "localaddr:" + tempAddr);
                    strings.add(tempAddr.split("\\|")[0]);
                }
            }
        }

        List<String> addrs = new ArrayList<>(strings);
        for (String addr : addrs) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrs, "addr_trade_gp");
        // The saved list and the saved selection together give the address list used on login.
        this.addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:" + "trade_server" + mBrokersInfo.qsdm + ".ini");
        // The broker's trade config is reloaded before loadTradeConfig reads the options again.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    // 统计子串出现次数
    private int countOccurrences(String string, String subString) {
        // The -2 start makes the first search begin at 0. For example, "a|b|c" with "|" finds 1
        // and 3, then -1, and returns 2. An empty substring would never reach -1.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = string.indexOf(subString, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    //<editor-fold desc="弹出选择框">


    /**
     * 弹出选择框
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the type whose value equals accountType, or the first entry if none matches.
        int selectItem = 0;
        final String[] dates = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == accountType) {
                selectItem = i;
            }
            dates[i] = items.get(i).label;
        }
        MultifunctionDialog authTypeDialog = new MultifunctionDialog(this);
        authTypeDialog.showChoiceWithSelection(dates, selectItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int position) {
                app.spUtils.putInt("account_type_gp", items.get(position).value);
                accountType = items.get(position).value;
                // The choice is saved for loadTradeConfig and relabelled the same way as there: 7
                // is a customer number, and every other type is a fund account.
                if (items.get(position).value == 7) {
                    accTypeView.setText("账户类型(客户号)");
                } else {
                    accTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        authTypeDialog.show();
    }
    //</editor-fold>

    /**
     * 业务营业部配置
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Sized by depItems, so an empty or unloaded list shows no rows.
            return (depItems == null) ? 0 : depItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, since rows are read directly from depItems.
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Shows only the name before the first comma; a null entry shows an empty row.
            String itemText = depItems[position] == null ? "" : depItems[position];
            String[] strs = itemText.split(",");
            holder.textView.setText("" + strs[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }
}
