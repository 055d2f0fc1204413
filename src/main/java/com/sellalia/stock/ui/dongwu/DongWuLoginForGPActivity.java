/*
 * Runs the stock-trade login screen. It loads broker, account-type, security-mode and department
 * options from ini configuration, checks the form, connects to a trade server and sends the login
 * request, then acts on the server replies that arrive in onReceiveMessage. Control runs from the
 * login button through connectTradeServer; its connection reply triggers loginWithRealIp and
 * sendLoginRequest. The login reply passes through optional hint and risk dialogs to proceedLogin
 * and onLoginSucceeded, which saves the account and routes by fromWhere. State is shared between
 * fields here and the QlMobileApp singleton (trade network, account info, device identifiers,
 * department code), and each request method sets mainHandler on app.mTradegpNet first so replies
 * come back to this activity.
 */
package com.sellalia.stock.ui.dongwu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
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

/**
 * 股票交易登录
 */
public final class DongWuLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DongWuLoginForGPActivity.class.getSimpleName();
    private TextView brokerNameView;
    private ImageView brokerIconView;
    private RelativeLayout yybLayout; // 营业部布局
    private EditText authCodeEdit;
    private ImageView authCodeImage;

    /**
     * New command password taken from the change dialog or the auth field; it is written into the
     * session account info when the login or the password-change reply succeeds.
     */
    private String commandPwd; // 认证口令
    /**
     * Text of the image captcha now shown. checkAuthCodeInput compares the typed code against it
     * exactly, and refreshAuthCode replaces it.
     */
    private String authCodeText;
    private Button authCheckButton;
    private QlMobileApp app;
    /**
     * Server addresses used by the login button. They are rebuilt from the saved "addr_trade_gp"
     * list in initData and again whenever a broker is applied.
     */
    private List<String> addressList;
    private TextView titleView;
    private TextView backView;
    private TextView minuteView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private ImageView yybSelectIcon;
    private TextView accountTypeView;
    private TextView clearView;
    private Button loginButton;
    private Spinner yybSpinner;
    private LinearLayout loginLayout;
    private ImageView userIconView;
    private RelativeLayout authCodeLayout; // 认证码布局

    /**
     * Calling-page code from the "from_which_page" extra; -1 when absent. It picks the cancel
     * behaviour in notifyLoginCancelled and the destination in onLoginSucceeded.
     */
    private int fromWhere = -1;
    private final Gson gson = new Gson();
    private myAdapter depAdapter = null;
    /**
     * Department entries in the form "name,code", sized from the zhongtai ini count. A slot stays
     * null when its config line is empty.
     */
    private static String[] depItems = null;
    /**
     * Last department entry picked in the spinner; its code part goes to app.yybCode.
     */
    private String currentDepItem = "";

    /**
     * 1 when the trade config asks for a department, otherwise -1; saveBusinessCode only stores
     * the spinner index when this is 1.
     */
    private int businessFlag = -1;
    /**
     * Spinner position of the picked department, saved as "Busines_Code" after a successful login
     * and used as the initial spinner selection next time.
     */
    private int selectedDepIndex = -1;
    /**
     * Value of LoginAuthCode/authcode from iniFile; only 1 shows the captcha row and turns on
     * captcha checking.
     */
    private int authCodeEnabled = -1;
    /**
     * Security-mode code in use. 0 means image captcha, 4 sends the auth field as safePwd, and 1
     * is forced on the machine-binding retry.
     */
    private int authType;
    /**
     * Generates the captcha text and its drawable for refreshAuthCode.
     */
    private final AuthCode authCodeGenerator = new AuthCode();

    private SPUtils spUtils;

    private MIniFile zhongTaiIni;

    private LoginPopupWindow loginPopupWindow;
    private DialogUtils dialogUtils;
    /**
     * Real account behind the masked text shown in accountEdit. It is set from the intent, saved
     * prefs or the account picker result.
     */
    private String zjzhAccount;
    /**
     * Account resolved when the login button is pressed; it is reused for the login request, the
     * retry and the saved-account records.
     */
    private String account;
    /**
     * Trade password read from the form; it is stored into session account info on success and
     * saved with the account record.
     */
    private String tradePwd;
    /**
     * Account-type code sent as the login type. It comes from the remembered "account_type_gp"
     * value or the first configured type.
     */
    private int accountType;
    private MIniFile tradeCfgIni = null;
    /**
     * One-character protocol index taken from the risk URL field. It is shared by the question,
     * answer and submit requests and passed on to RiskCheckActivity.
     */
    private String protocolIndex; // 风险调查类型

    /**
     * Account-type choices keyed by position 0..n-1, rebuilt on every loadTradeConfig; position
     * keys let the dialogs map a list index straight back to a code.
     */
    private final SparseArray<KeyValue> accountTypeItems = new SparseArray<>();
    /**
     * Security-mode choices keyed by position, rebuilt from the "安全方式" entry on every
     * loadTradeConfig.
     */
    private final SparseArray<KeyValue> authTypeItems = new SparseArray<>();
    /**
     * Risk questionnaire built from the question reply (36), filled with answer options from the
     * answer reply (37), then passed to RiskCheckActivity on reply 39.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * True while the server-choice dialog is open; it stops showErrorDialog from stacking a second
     * error prompt over it.
     */
    private boolean addressDialogShowing;


    /**
     * Shows the clear button only while the account field holds text, so an empty field never
     * offers clearing.
     */
    private final TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Not used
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
     * Display text and numeric code of one configured option, parsed from comma-separated fields
     * of the trade config.
     */
    private static class KeyValue {
        public String text = "";
        public int code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据配置文件设置flag_secure，控制当前界面是否能截屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {// 禁止截屏
            // FLAG_SECURE stops screenshots and screen recording of this window while the config
            // forbids capturing password screens.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**************************** 选择券商回调方法 ********************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A broker event without broker info is ignored so the current broker and addresses stay
        // as they were.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;

        // Applying the broker rebuilds the address list and reloads the broker's trade config
        // before the choice is saved.
        applyBrokersInfo(brokersInfo);
        // Saving the code and name lets initBrokerSelection restore this broker on the next visit;
        // code 0 there means nothing was saved.
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as a cancelled login, so the caller is told through a cancelled result or a
        // LoginEvent(0) before the screen closes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            notifyLoginCancelled();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            // On grant the device identifiers are read and the connection starts right away,
            // continuing the login the button began.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);   // 获取移动设备号码
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                connectTradeServer(addressList);
            } else {
                // 未能获取到权限
                app.IMEI = "NoPermissionGetIMEI";
                // On denial fixed strings and empty values fill the identifiers and no connection
                // is made, so the user has to press login again.
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            }
        }
    }


    /**
     * Returns the saved department index, or 0 when none was stored. It is used as the spinner's
     * starting position.
     */
    private int getBusinessCode() {
        int code = 0;
        String bCode = "" + app.spUtils.getInt("Busines_Code");

        if (!TextUtils.isEmpty(bCode)) {
            code = app.spUtils.getInt("Busines_Code");
        }
        return code;
    }

    /**
     * Reads account-type and security-mode options for the current broker, restores the remembered
     * choices, then sets up the auth view and department spinner, which both depend on it.
     */
    private void loadTradeConfig() {
        if (tradeCfgIni == null) {
            tradeCfgIni = app.getTradeCfg();
        }
        // Both entries are "|"-separated lists of comma-separated fields; an empty entry still
        // splits into one blank item.
        String accountTypeItems = tradeCfgIni.ReadString("login", "账号类型", "");
        String authCodeItems = tradeCfgIni.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfgIni.ReadString("base", "ver", "");
        String[] item = accountTypeItems.split("\\|");
        // With only one account type there is nothing to choose, so the chooser icon is hidden.
        if (item.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        this.accountTypeItems.clear();
        if (item.length > 0) {
            for (int i = 0; i < item.length; ++i) {
                KeyValue kv = new KeyValue();
                // For account types field 1 is the label and field 2 the code. Security modes
                // further down take their code from field 3.
                kv.text = STD.getValue(item[i], 1, ',');
                kv.code = STD.getValueInt(item[i], 2, ',');
                STD.getValueInt(item[i], 3, ',');
                this.accountTypeItems.put(i, kv);
            }
        }

        // 读取记忆的账户类型
        int acctTypeGP = app.spUtils.getInt("account_type_gp", -1);
        // 获取默认选中的账号类型,没有记忆默认选中第一个
        if (acctTypeGP == -1) {
            // split always returns at least one element, so position 0 exists even when the config
            // entry is empty.
            acctTypeGP = this.accountTypeItems.get(0).code;
        }
        // Code 7 picks the first label and every other code the second; showAccountTypeDialog uses
        // the same rule.
        if (acctTypeGP == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = acctTypeGP;

        item = authCodeItems.split("\\|");
        this.authTypeItems.clear();
        if (item.length > 0) {
            for (int i = 0; i < item.length; ++i) {
                KeyValue kv = new KeyValue();
                kv.text = STD.getValue(item[i], 1, ',');
                kv.code = STD.getValueInt(item[i], 3, ',');
                STD.getValueInt(item[i], 2, ',');
                this.authTypeItems.put(i, kv);
            }
        }
        // Auth view setup runs after authTypeItems is filled, because it reads the first item and
        // the remembered code from it.
        initAuthCodeView();
        initDepartmentSpinner();
    }

    /**
     * Rewrites the saved-account list after a login. It clears the first slot whose name matches
     * the account, appends a fresh record, and stores the new slot count under "GPACCOUNTVELUE".
     */
    private void removeSavedAccount() {
        // Slots run from GP_Account0 to GP_Account{COUNTGP}, both ends included. Example: COUNTGP
        // 2 with the account in slot 1 clears slot 1, writes slot 3 and stores 3, so cleared slots
        // are not reused.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }

        saveAccountToStore();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void saveAccountToStore() {
        // The counter is raised before saving, so each new record goes one slot past the highest
        // used.
        app.COUNTGP++;
        Account user = new Account();
        user.accName = account;
        user.accPwd = tradePwd;
        // app.gpAccountInfo must already be filled by a successful login, because each shareholder
        // code in its gdzhList becomes a Shares entry on the record.
        for (AccountInfo.StockHolderInfo gdzh : app.gpAccountInfo.gdzhList) {
            Shares shares = new Shares();
            shares.shaName = gdzh.gdzh;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // 存储本次登录的时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stored as "yyyy-MM-dd HH:mm:ss" text under "login_time_gp".
        String curDate = sdf.format(new Date());
        L.e("当前时间：" + curDate);
        app.spUtils.putString("login_time_gp", curDate + "");
    }

    /******************************* 券商选择 ************************************/
    private void applyBrokersInfo(BrokersInfo brokersInfo) {
        // Shows the broker, picks its icon, collects matching trade addresses from saved prefs and
        // the bundled brokers.cfg, saves them, then reloads broker-specific trade config.
        brokerNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;

        String qsIcon = "appicon_" + brokersInfo.qsdm;
        // Icons are looked up as mipmap "appicon_<qsdm>"; getIdentifier returns 0 when none
        // exists, and then the default login icon is shown.
        int brokerIconRes = getResources().getIdentifier(qsIcon, "mipmap", activity.getPackageName());
        L.i(TAG, "imgId:" + brokerIconRes);
        brokerIconView.setImageResource(brokerIconRes == 0 ? R.mipmap.login_icon : brokerIconRes);

        // A HashSet drops addresses that appear in both sources, but its iteration order decides
        // the order of the saved list.
        Set<String> addressSet = new HashSet<>();

        String serverAddrStr = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrStr)) {
            L.i(TAG, "serverAddrList=" + serverAddrStr);
            // The count of "|" only bounds how many numbered keys addr1..addrN are tried. Example:
            // three "|" characters try addr1 to addr3, stopping at the first empty result because
            // entries must be consecutive.
            int size = countOccurrences(serverAddrStr, "|");
            for (int i = 1; i <= size; i++) {
                String addrstr = STD.getPara(serverAddrStr, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrstr)) break; // 连续配置
                // 包含当前券商名称且不是期权地址
                if (addrstr.contains(brokersInfo.qsName) && !addrstr.contains("期权")) {
                    // Only entries that contain the broker name and do not contain the second
                    // literal are kept.
                    L.i(TAG, "serveraddr:" + addrstr);
                    // Only the text before the first "|" of a kept entry becomes the address.
                    String addrInfo = addrstr.split("\\|")[0];
                    addressSet.add(addrInfo);
                }

            }
        }

        // Bundled brokers.cfg from assets is searched the same way under addr_list/add, so shipped
        // addresses are added alongside saved ones.
        MIniFile ini = new MIniFile();
        String fdata = ini.getFromAssets(activity, "brokers.cfg");
        ini.setData(fdata);

        String addrListStr = ini.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrListStr);
        int size = countOccurrences(addrListStr, "|");
        for (int i = 1; i <= size; i++) {
            String addrstr = STD.getPara(addrListStr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrstr)) break; // 连续配置
            // 包含当前券商名称且不是期权地址
            if (addrstr.contains(brokersInfo.qsName) && !addrstr.contains("期权")) {
                L.i(TAG, "localaddr:" + addrstr);
                String addrInfo = addrstr.split("\\|")[0];
                addressSet.add(addrInfo);
            }
        }
        List<String> tradeAddresses = new ArrayList<>(addressSet);

        for (String address : tradeAddresses) {
            L.i(TAG, "Final addr--->" + address);
        }
        // 保存地址信息
        app.spUtils.putArray(tradeAddresses, "addr_trade_gp");
        // The saved list is read back and passed through filterFunctionIds with the remembered
        // "select_addr_trade_gp" before it becomes the login address list.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        // 使用券商对应ini配置
        app.resetConfigurationFile();
        // 读取配置文件
        tradeCfgIni = app.getTradeCfg();
        // Config files are reset and tradeCfgIni is fetched again first, so loadTradeConfig reads
        // the new broker's file and not a cached one.
        loadTradeConfig(); // 加载交易相关配置
    }

    /**
     * Counts non-overlapping-start matches of sub in s by searching again one character past each
     * hit. Example: "a|b|c" gives 2, and an empty string gives 0.
     */
    private int countOccurrences(String s, String sub) {
        int count = 0;
        // -2 only marks the first pass; it is turned into -1 so the increment starts the search at
        // index 0.
        for (int lastIndex = -2; lastIndex != -1; ) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            ++lastIndex;
            lastIndex = s.indexOf(sub, lastIndex);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    // 判断输入内容,根据登陆模式和验证码开关
    private boolean checkAuthCodeInput() {

        // Passes when the mode is not image captcha or captcha checking is off. Otherwise it needs
        // a non-empty typed code equal to authCodeText, and a wrong code regenerates the captcha.
        String authCode;
        // 非验证码模式 不校验验证码
        if (authType != 0) {
            return true;
        }
        authCode = authCodeEdit.getText().toString().trim();
        String msg;
        //是否开启验证码验证
        if (authCodeEnabled != 1) {
            return true;
        }

        if (authCode.length() < 1) {
            msg = "请输入验证码!";
            showErrorMessage(msg);
            return false;
        }
        // The comparison is exact and case-sensitive after trimming only the typed value.
        if (!authCodeText.equals(authCode)) {
            msg = "验证码不正确!";
            showErrorMessage(msg);
            refreshAuthCode();
            return false;
        }
        return true;
    }

    private void refreshAuthCode() {
        // Generates a new four-character code and draws it as the captcha image background.
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        // In debug builds the code is prefilled for image-captcha mode. In other builds the field
        // is cleared so a stale entry cannot match the new code.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeEdit.setText(authCodeText);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Chooses the security mode, from the remembered "auth_code_gp" or else the first item, and
     * shapes the auth row to match: numeric captcha input with image, or numeric password input
     * with the mode button.
     */
    private void initAuthCodeView() {
        int authTypeGP = -1;
        if (authTypeItems.size() > 0) {
            KeyValue kv;
            authTypeGP = app.spUtils.getInt("auth_code_gp", -1);
            if (authTypeGP == -1) {
                kv = authTypeItems.get(0);
                authTypeGP = kv.code;
            }

            // With a single mode the button is hidden for captcha mode, since there is nothing to
            // switch to; otherwise it shows that mode's label.
            if (authTypeItems.size() == 1) {
                kv = authTypeItems.get(0);
                if (kv.code == 0) {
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
                    authCheckButton.setText(authTypeItems.get(0).text);
                }
            } else {
                // The button takes the label of the item whose code matches; when none matches it
                // keeps whatever text it had.
                for (int i = 0; i < authTypeItems.size(); i++) {
                    if (authTypeItems.get(i).code == authTypeGP) {
                        authCheckButton.setText(authTypeItems.get(i).text);
                        break;
                    }
                }

                if (authTypeGP == 0) {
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
            // authType is only updated when at least one mode is configured.
            authType = authTypeGP;
        }
    }

    /**
     * Runs only when iniFile login/qsdm is 0, meaning the broker is chosen on this screen. It
     * restores the saved broker or asks for one, and wires the broker row.
     */
    private void initBrokerSelection() {
        boolean needSelectBrokers = iniFile.ReadInt("login", "qsdm", -1) == 0;
        if (needSelectBrokers) {
            int brokersCode = app.spUtils.getInt("brokers_code");
            // A saved code of 0 means no broker was chosen yet, so only the prompt text is shown.
            if (brokersCode != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokersInfo(app.mBrokersInfo);
            } else {
                brokerNameView.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row opens the selector only when no broker is set or no trade login is
            // active.
            if (app.mBrokersInfo == null || !app.isTradeLogin) {
                findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Only stores the department index when departments are in use, so a screen without them keeps
     * the earlier saved value.
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    /**
     * Any child returning RESULT_CANCELED closes this screen, including the SMS auth page started
     * from setContentLayout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            //账户选择界面
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            // Result 577 carries an account from the picker; the real value is kept in zjzhAccount
            // and only the masked form is shown.
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

    }

    /**
     * Spinner adapter over the static depItems array; getItem returns the position itself and not
     * the entry.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public View getView(int pos, View arg1, ViewGroup arg2) {
            ViewHolder holder;

            if (arg1 == null) {
                arg1 = LayoutInflater.from(activity).inflate(R.layout.ql_spinner_yyb_item, arg2, false);
                holder = new ViewHolder();
                holder.textView = (TextView) arg1.findViewById(R.id.tv_text);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            // A null slot becomes an empty string, so an empty config line shows as a blank row
            // instead of failing.
            String entry = depItems[pos];
            // Only the part before the first comma, the department name, is shown.
            String[] value = (entry == null ? "" : entry).split(",");
            holder.textView.setText("" + value[0]);
            return arg1;
        }

        @Override
        public int getCount() {
            return depItems == null ? 0 : depItems.length;
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }


    // 获取营业部集合
    private void initDepartmentSpinner() {
        if (tradeCfgIni == null) {
            tradeCfgIni = app.getTradeCfg();
        }
        //获取是否需要营业部
        String ret = tradeCfgIni.ReadString("login", "是否需要设置营业部", "no");
        // Only the exact value "yes" enables departments; the default "no" and any other value
        // hide the row.
        if (TextUtils.equals(ret, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }

        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongTaiIni = app.getTradZtMIniFile();
            // 营业部数量
            int depAccount = zhongTaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            // The array length comes from DepAccount, and entries are read from keys dep1..depN.
            depItems = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String dep = zhongTaiIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (dep.length() > 0) {
                    String str = STD.getValue(dep, 1, ',');
                    int asStockAccount = STD.getValueInt(dep, 3, ',');
                    // Stores field 1 and the integer of field 3 joined by a comma. Example: name
                    // "A" with field 3 of 12 becomes "A,12", and app.yybCode is later set to "12".
                    String depValue = str + "," + asStockAccount;
                    depItems[i] = depValue;
                }
            }
            depAdapter = new myAdapter();
            yybSpinner.setAdapter(depAdapter);
            // Selection feeds the department code into app.yybCode, which sendLoginRequest sends
            // as code_yyb.
            yybSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting an empty slot is ignored, so the earlier department and code stay
                    // in effect.
                    if (depItems[position] == null) return;
                    currentDepItem = depItems[position];
                    selectedDepIndex = position;
                    app.yybCode = currentDepItem.split(",")[1];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Not used
                }
            });
            // setSelection fires the listener, so the saved department's code is in app.yybCode
            // before any login.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when the server marks the login as needing a command-password change; confirming
     * passes the dialog view to modfiyPwd.
     */
    private void showCommandPwdDialog() {
        View view1 = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view1, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int i) {
                modfiyPwd(view1);
            }
        });
        dialog.show();
    }

    /**
     * Requires the old, new and confirm fields to be non-empty after trimming and the new one to
     * equal the confirm one; each failure shows a toast and sends nothing.
     */
    private void modfiyPwd(View view) {
        EditText pwdEdit = view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = view.findViewById(R.id.et_newPwd);
        EditText confirmEdit = view.findViewById(R.id.et_confirmPwd);
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = confirmEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // commandPwd is set before sending so the success reply (25) can copy it into the session
        // account info.
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    private void notifyLoginCancelled() {
        // Page code 2 expects an activity result; every other caller is told through a
        // LoginEvent(0) on EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With the SMS switch on and no stored phone, the SMS auth page opens first; cancelling it
        // closes this screen through onActivityResult.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);
        // The app field is only assigned here, so every later step that reads app depends on this
        // running first.
        app = QlMobileApp.getInstance();
    }


    @Override
    protected void initData() {
        // The broker is set up first because applying one loads its trade config, which
        // loadTradeConfig then reads.
        initBrokerSelection(); // 券商选择
        loadTradeConfig(); // 加载交易登录配置
        titleView.setText(R.string.ql_gp_trade_login);
        try {
            // An account passed in the intent wins. Otherwise page code 3 starts empty and other
            // callers get the last saved "account_gp".
            String qqzjzh = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(qqzjzh)) {
                if (fromWhere == 3) {
                    qqzjzh = "";
                } else {
                    qqzjzh = app.spUtils.getString("account_gp");
                }
            }
            // The field shows a masked value, while zjzhAccount keeps the real account for
            // replaceIfMasked at login.
            zjzhAccount = qqzjzh;
            accountEdit.setText(StringUtils.maskSensitive(qqzjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Depends on authCodeEnabled, which initView has already read from iniFile.
        if (authCodeEnabled == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved session-timeout choice overrides the app default and is copied back into
        // app.ProgressTimeGP.
        String progress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progress)) {
            minuteView.setText(progress + "分钟");
            app.ProgressTimeGP = progress;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }
        // Builds the login address list from saved addresses the same way applyBrokersInfo does,
        // so a screen without a broker change still has addresses.
        List<String> trade_addresses = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"),
                app.spUtils.getString("select_addr_trade_gp"));
        addressList = trade_addresses;
    }

    @Override
    protected void initView() {
        //获取跳转之前页面
        try {
             // fromWhere and authCodeEnabled are read here because initData relies on both.
             fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeEnabled = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybLabel = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybSelectIcon = (ImageView) findViewById(R.id.iv_yyb2);
        userIconView = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // Loads the saved-account slot count that removeSavedAccount and saveAccountToStore
        // extend.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authCheckButton = (Button) findViewById(R.id.bt_check);

        /* 隐私政策勾选框 */
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(accountTextWatcher);
        // The consent checkbox is only wired when the broker needs it; the login button checks it
        // under the same condition.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initParams() {
        // Not used
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybSelectIcon.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // The password field gets a touch listener built from keyBoardDialog.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade: {
                // Checks run in order: network, non-empty account, non-empty password, captcha,
                // consent, then the phone-state permission; the first failure stops the login.
                String accountGp = accountEdit.getText().toString().trim();
                tradePwd = pwdEdit.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(this)) {
                    showErrorMessage("请检查网络是否连接!");
                } else {
                    if (TextUtils.isEmpty(accountGp)) {
                        showToast("输入账户不能为空！");
                    } else {
                        // The real account is chosen from the field text and the stored
                        // zjzhAccount, so a masked prefill can stand for the stored account.
                        account = StringUtils.replaceIfMasked(accountGp, zjzhAccount);
                        if (TextUtils.isEmpty(tradePwd)) {
                            showToast("输入密码不能为空！");
                        } else {
                            if (checkAuthCodeInput()) {
                                // Without consent the click just returns; no message is shown
                                // here.
                                if (ScreenShotUtil.isSupportNewPrivacyBroker() && !isPrivacyChecked(R.id.cb_agree)) {
                                    return;
                                }

                                // Without READ_PHONE_STATE a permission tip is shown and nothing
                                // connects; onRequestPermissionsResult with code 122 continues the
                                // login.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                                } else {
                                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                                    app.IMEI = NetUtils.getIMEI(context);   // 获取移动设备号码
                                    app.IMSI = NetUtils.getIMSI(context);
                                    app.ICCID = NetUtils.getICCID(context);
                                    app.LINENUMBER = NetUtils.getLineNumber(context);
                                    connectTradeServer(addressList);
                                }
                            }
                        }
                    }
                }
            }
            break;

            case R.id.layout_logingp_on: {
                // A new popup is built on every click; its callback saves the chosen minutes under
                // "ProgressTimeGP_progress", which initData restores.
                loginPopupWindow = new LoginPopupWindow(this, 1);
                //设置加载动画
                loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (loginPopupWindow.isShowing()) {
                    loginPopupWindow.dismiss();
                } else {
                    loginPopupWindow.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    loginPopupWindow.isShowing();
                    loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String s) {
                            minuteView.setText(s + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", s);
                            app.ProgressTimeGP = s;
                        }
                    });
                }
            }
            break;

            case R.id.tv_back: {
                //通知登录界面
                notifyLoginCancelled();
                finish();
            }
            break;

            case R.id.iv_yyb2: {
                yybSpinner.performClick();
                break;
            }
            case R.id.iv_user: {
                // Opens account management with page code 14; a picked account comes back as
                // result 577.
                Intent intent = new Intent(this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // With one type or fewer there is nothing to pick, so no dialog opens.
                if (accountTypeItems.size() <= 1) return;
                showAccountTypeDialog(accountTypeItems);
                break;
            case R.id.bt_check:
                if (authTypeItems.size() <= 1) return;
                showAuthTypeDialog(authTypeItems);
                break;
            case R.id.tv_clear:
                accountEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Lists the mode labels with the current authType preselected (position 0 if none matches). A
     * choice is remembered and switches the auth field between captcha and command-password input.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        int select = 0;
        int size = items.size();
        String[] string = new String[size];
        for (int i = 0; i < size; i++) {
            if (items.get(i).code == authType) {
                select = i;
            }
            string[i] = items.get(i).text;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(string, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int i) {
                app.spUtils.putInt("auth_code_gp", items.get(i).code);
                authType = items.get(i).code;
                // Switching to captcha mode makes a fresh code at once, so the image and
                // authCodeText match the new field.
                if (items.get(i).code == 0) {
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
                authCheckButton.setText(s);
            }
        });
        dialog.show();
    }


    /**
     * Lists account-type labels with the current type preselected (position 0 if none matches),
     * and remembers the choice under "account_type_gp" for loadTradeConfig.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        int select = 0;
        int size = items.size();
        String[] string = new String[size];
        for (int i = 0; i < size; i++) {
            if (items.get(i).code == accountType) {
                select = i;
            }
            string[i] = items.get(i).text;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(string, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String s, int i) {
                app.spUtils.putInt("account_type_gp", items.get(i).code);
                accountType = items.get(i).code;
                // Code 7 picks the first label and every other code the second, the same rule
                // loadTradeConfig uses.
                if (items.get(i).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the public IP asynchronously and then sends the login; accType is passed on
     * unchanged.
     */
    private void loginWithRealIp(final String account, final String tradePwd, int accType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            // If the lookup fails the login still goes out, with the device's local IP.
            @Override
            public void doFailure() {
                // 默认登入
                sendLoginRequest(account, tradePwd, accType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                // 真实地址登入
                sendLoginRequest(account, tradePwd, accType, ip);
            }
        });
    }

    /**
     * Builds the login request from the form values, stored phone, device identifiers, department
     * code and config version, sends it on the stock trade connection, and saves its JSON under
     * "gplogin_info".
     */
    private void sendLoginRequest(String account, String tradePwd, int accType, String ip) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accType;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;

        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = tradePwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");

        // The IP comes from loginWithRealIp: the public address, or the local one after a failed
        // lookup.
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only mode 4 sends the auth field text as safePwd; every other mode sends an empty one.
        if (authType == 4) {
            tradeLoginBean.safeType = authType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = authType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;

        // The handler is set before login so the reply reaches onReceiveMessage; with no
        // connection object nothing is sent, but the JSON is still saved.
        if (app != null && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));
    }

    // 连接交易服务器
    private void connectTradeServer(List<String> addressList) {
        // The progress dialog stays up until a reply handler or the no-address case dismisses it.
        showProgressDialog("登录中，请稍侯...");
        // The connection object is built from the given list, which is all configured addresses or
        // the single server chosen in showAddressChoiceDialog.
        app.initGpTradeNet(addressList);
        // A null connection means no usable address, so the login stops with a toast.
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // An unconnected object is released; only a connected one starts the trade handshake,
        // whose reply (100, arg1 0) leads to the login request.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }

    }

    /**
     * Completes a login: saves the account and its record, routes by fromWhere, then saves the
     * login time and department and closes the screen.
     */
    private void onLoginSucceeded() {
        L.i(TAG, "fromWhere:" + fromWhere);
        // Saved as the default account that initData prefills next time.
        app.spUtils.putString("account_gp", account);

        removeSavedAccount();

        // Codes 2 and 9 return RESULT_OK, 10 returns 988, 5 and 18 open options screens, and 14
        // opens the trade page on tab 1.
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", activity);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            // 期权账户与股票账户的户名需一致
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME,
                    app.gpAccountInfo.mBasicInfo.NAME)) {
                // For code 18 the options and stock account names must match; a mismatch ends the
                // stock login, disconnects and returns before anything is saved or the screen
                // closes.
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        // Every other path, code 3 included, reaches these saves and then finish.
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Sends a password change for the logged-in account, using the account and trade password held
     * in session info.
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd; // 原密码
        bean.newPwd = newPwd; // 新密码
        // modfiyPwd sends type 4, the command-password change.
        bean.pwdType = pwdType; // 4:认证口令修改
        if (app != null && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }

    /**
     * Dispatches trade replies by what, and by arg1 inside the 100 group. Login, password change
     * and the risk questionnaire steps each continue from a reply here.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // arg1 0 follows a successful connection; the password and command password are
                // read from the form again just before logging in.
                if (msg.arg1 == 0) {
                    tradePwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(account, tradePwd, accountType);
                } else if (msg.arg1 == 1) {
                    // 登录成功
                    dismissProgressDialog();
                    // arg1 1 is the login reply; session info gets the mode, type and passwords
                    // before any dialog or routing reads it.
                    app.gpAccountInfo.mBasicInfo.safeType = authType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With the SDX flag on, an account hint (if any) shows first, and its button
                    // leads to the risk dialog; without the flag login goes straight to
                    // proceedLogin.
                    if (app.gpSdxEnable) {
                        String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", hint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(
                                    bundle);
                            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    sdxDialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            sdxDialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {// 修改口令成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // arg1 25 ends the forced command-password change: the new password is stored,
                    // the login is marked active and completion follows.
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSucceeded();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // arg1 36 carries the questions. The list is rebuilt, each record giving a
                    // question number and a title numbered from 1, and the answer request follows.
                    riskQuestions.clear();
                    int count = mdbf.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        int qnum = mdbf.getInt(682);
                        String sdx2 = mdbf.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = qnum;
                        data.orderNum = i + 1;
                        data.title = i + 1 + "、" + sdx2;
                        riskQuestions.add(data);
                    }
                    // Answers are only requested after questions exist, because the 37 handler
                    // finds each answer's question by number in this list.
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int count = mdbf.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        String sdx2 = mdbf.getString(687);
                        int qnum = mdbf.getInt(682);
                        // Answers whose question number is not in the list are skipped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(qnum, riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(sdx2);
                        }
                    }
                    // Once the options are attached the detail request follows, and its reply (39)
                    // opens the questionnaire.
                    submitRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // arg1 39 gives the paper title; the questions, title and protocol index go to
                    // RiskCheckActivity with from_where 2.
                    String paperName = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperName);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;

            // 登录失败
            case 102:
                // Failure text is only handled when it is a String and error tips are not
                // suppressed; the captcha still refreshes at the end either way.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errorMessage = (String) msg.obj;
                    // 账户已做过机器绑定时改用口令方式重新登录
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 &&
                            errorMessage.contains("您的账户已做过机器绑定")) {
                        // For broker config code 34 a machine-binding message triggers a retry in
                        // command mode (authType 1) with the same account; the progress dialog
                        // stays up and the captcha is not refreshed.
                        L.e("您的账户已做过机器绑定");
                        authType = 1;
                        loginWithRealIp(account, tradePwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure opens the dialog that lets the user pick another
                    // server; other messages only show when no such dialog is open.
                    if (errorMessage.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // 其他错误提示框
                    if (dialogUtils == null || !dialogUtils.isShowing()) {//如果有对话框则不再弹出
                        showErrorMessage((String) msg.obj);
                    }
                }
                // A failed attempt always gets a fresh captcha so the old code cannot be reused.
                refreshAuthCode();
                break;

            case 107:
                dismissProgressDialog();
                // arg1 1 counts as a connection failure with server choice; any other arg1 just
                // shows its text as a toast.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;

            case 205:
                dismissProgressDialog();
                // 205 tells a server failure (network up) apart from a lost network, and only the
                // former offers another server.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**************************事件监听实现方法*****************************/
    private void showRiskInfoDialog() {
        // Shows the risk notice with the server's button set, or goes straight to proceedLogin
        // when there is none. What a button does depends on ForceRiskBJ and the button value.
        String RiskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(RiskInfo)) {
            final Bundle bundle = new Bundle();
            bundle.putString("dialog_content", RiskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", value "0" stops and any other value continues
                    // the login; the later checks then match nothing.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else {
                            proceedLogin();
                        }
                    }

                    // With ForceRiskBJ "1", "0" stops, "1" or "2" continues, "3" or "4" opens the
                    // risk link or questionnaire and returns; other values reach a "2" check that
                    // fails.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            proceedLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqbURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbURL)) {
                                // Any value starting with "http" (and so "https") opens in a
                                // browser through ACTION_VIEW; other values are read as a comma
                                // list.
                                if (qqbURL.toLowerCase().startsWith("http")
                                        || qqbURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqbURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // The protocol index is the first character of the second
                                    // comma field. Example: "x,3y" gives "3", and the question
                                    // request follows.
                                    protocolIndex = qqbURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                            return;
                        }
                    }

                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // With ForceRiskBJ "2", MutualBJ "1" also reports the chosen value to the
                    // server; "0" then stops, while "1" or "2" continue the login.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqbURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbURL)) {
                                if (qqbURL.toLowerCase().startsWith("http")
                                        || qqbURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqbURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = qqbURL.split(",")[1].substring(0, 1);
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
            proceedLogin();
        }
    }

    // 发送风险校正选择结果
    private void sendMutualInfo(String mutualInfoValue) {
        // Reports the chosen risk-notice button value for the logged-in account.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualInfoValue;
        if (app != null && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * Step one of the questionnaire; the reply arrives as 100/36.
     */
    private void requestRiskQuestions(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    /**
     * Step two; it must come after questions are loaded, and the reply arrives as 100/37.
     */
    private void requestRiskAnswers(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Step three; the reply arrives as 100/39 and opens the questionnaire screen.
     */
    private void submitRiskAnswers(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    // 连接失败提示框，确认后可选择交易服务器
    private void showErrorDialog(String msg) {
        // While the server-choice dialog is open no error dialog is shown, so failures from its
        // own retries do not stack prompts.
        if (addressDialogShowing) {
            return;
        }
        try {
            // An open error dialog is closed and replaced, so at most one of these prompts is
            // visible.
            if (dialogUtils != null) {
                if (dialogUtils.isShowing()) {
                    dialogUtils.cancel();
                    dialogUtils.dismiss();
                    dialogUtils = null;
                }
            }

            dialogUtils = new DialogUtils(this, "提示", msg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    // OK leads to choosing another trade server; cancel just closes the prompt.
                    showAddressChoiceDialog();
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

    /**
     * Lists saved trade addresses by the second "|" field, marks the one equal to
     * app.mConnectAddress.gpAddress, and reconnects to a single chosen server.
     */
    private void showAddressChoiceDialog() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String currentAddress = app.mConnectAddress.gpAddress;
        // With no saved addresses it returns before setting the flag, so later error dialogs can
        // still show.
        if (addresses == null || addresses.size() < 1) {
            return;
        }

        List<String> list = new ArrayList<>();
        int position = 0;
        int i = 0;
        for (String address : addresses) {
            String s = STD.getValue(address, 2, '|');
            // Only an exact match marks and preselects the current server; otherwise position 0 is
            // preselected.
            if (TextUtils.equals(address, currentAddress)) {
                s += " (当前连接服务器)";
                position = i;
            }
            list.add(s);
            i++;
        }
        addressDialogShowing = true;
        final SingleChoiceDialog dialog = new SingleChoiceDialog(DongWuLoginForGPActivity.this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(list, position, new SingleChoiceDialog.IOnClickListener() {

            @Override
            public void onSelected(String msg, int which) {
                List<String> tmpAddresses = new ArrayList<>();
                tmpAddresses.add(addresses.get(which));
                L.i("address==选择==>" + tmpAddresses.get(0));

                // Connecting with a one-element list limits the retry to the chosen server.
                connectTradeServer(tmpAddresses);
                addressDialogShowing = false;
            }
        });
        // Clearing the flag on dismiss too lets error dialogs show again however the dialog
        // closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                addressDialogShowing = false;
            }
        });
        dialog.show();
    }


    /**
     * Server login type "1" requires a command-password change first, and completion then waits
     * for reply 25; every other type marks the login active and completes now.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog(); // 弹出修改口令对话框
        } else {
            app.isGpLogin = true;
            onLoginSucceeded();
        }
    }


    /**************************** 选择券商 ********************************/
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The broker chosen on the selection page comes back through the BrokersEvent handler.
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
            }
        }
    };

}
