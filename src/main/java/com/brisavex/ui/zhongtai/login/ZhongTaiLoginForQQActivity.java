/*
 * Drives a login screen for the trading channel held in app.mTradeqqNet. It reads broker,
 * account-type and security-mode settings from config files and shared preferences, checks the
 * typed account, password and local captcha, then opens the channel and sends a login request.
 * Replies arrive asynchronously in onReceiveMessage, keyed on msg.what and msg.arg1: a connect
 * success (arg1 0) calls loginWithRealIp, and a login success (arg1 1) either finishes at once or,
 * when mobileApp.qqSdxEnable is set, goes through the account-hint and risk-disclosure dialogs.
 * Answers "3"/"4" there start the chained replies 36, 37 and 39, which end in RiskCheckActivity.
 * The account field shows a masked value while lastAccount keeps the raw one, so the two must be
 * updated together.
 */
package com.brisavex.ui.zhongtai.login;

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
import com.sellalia.utils.TradeUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 中泰期权交易登录页（含 SDX 风险揭示、修改口令）
 */
public class ZhongTaiLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ZhongTaiLoginForQQActivity.class.getSimpleName();

    // =============================================== 字段 =================================================
    private int fromPage = -1;
    private TextView tvTitle, tvBack;
    private TextView tvQs;          // 券商名称
    private ImageView ivQsIcon;     // 券商图标
    private EditText etUser;        // 账户号码
    private EditText etPwd;         // 交易密码
    private TextView tvType;        // 账户类型选择显示
    private Button btnLoginTrade;   // 登录按钮
    private LinearLayout layoutLoginqqOn;   // 定时注销设置
    private TextView tvLoginqqMinute;       // 注销时间显示
    private ImageView ivUser;       // 交易账号管理入口
    private EditText etAuthCode;    // 验证码输入
    private ImageView ivAuthCode;   // 验证码图片
    private RelativeLayout rlLoginAuthcode;  // 验证码整行
    private TextView tvClear;       // 清除输入框按钮
    private Button btCheck;         // 安全方式选择（显示当前安全模式）
    /**
     * Serializes saved accounts through AccountTool under keys "QQ_Account" + n; doLogin builds
     * its own Gson instance instead.
     */
    public  Gson gson = new Gson();
    /**
     * Set in initView; only the saved-account helpers use this instance, while every other
     * preference read or write goes through app.spUtils.
     */
    public SPUtils spUtils;

    /**
     * Assigned in setContentLayout; the login-success and risk-disclosure paths read qqSdxEnable
     * and qqAccountInfo through it.
     */
    protected QlMobileApp mobileApp;        // App 全局单例
    /**
     * Recreated on each tap of the logout-time row, so the previous popup instance is dropped.
     */
    private LoginPopupWindow mPopWindow;    // 注销时间设置弹窗
    /**
     * One character taken from QQBIniURL after its first comma; the same value is passed through
     * requests 36, 37 and 39 and then to RiskCheckActivity as "protical_index".
     */
    private String mProtocalIndex;          // 风险揭示流程索引
    /**
     * Rebuilt from "addr_trade_qq" in initData and again in onEvent after a broker change;
     * connectTrade receives it once the phone-state permission check has run.
     */
    private List<String> mAddressList;      // 交易服务器列表（由 initData 准备）

    // 配置/账号相关
    private MIniFile tradeCfg = null;
    /**
     * The value half of the chosen accountTypeMap entry, persisted as "account_type_qq"; 7 selects
     * the customer-number label, and any other value selects the fund-account label.
     */
    private int accountType;        // 账户类型
    /**
     * The value half of the chosen safeTypeMap entry. 0 makes checkAuthCode compare the local
     * captcha, 4 makes doLogin send the field text as safePwd, and the reply 102 retry path forces
     * it to 1.
     */
    private int safeType;           // 安全方式
    /**
     * Read from etAuthCode when the connection succeeds, or set to the new password in modfiyPwd,
     * and then copied into mBasicInfo.CommandPassWord.
     */
    private String commandPwd;
    /**
     * Generates the 4-character captcha text and the drawable shown in ivAuthCode.
     */
    private AuthCode authCodeTool = new AuthCode();      // 验证码工具
    /**
     * Both maps are keyed by position 0..n-1 in config order, so get(i) inside the loops over
     * size() walks the entries in that order.
     */
    private SparseArray<KeyValue> accountTypeMap = new SparseArray<KeyValue>();  // 账户类型映射
    private SparseArray<KeyValue> safeTypeMap    = new SparseArray<KeyValue>();  // 安全方式映射
    /**
     * Questions come from reply 36, answers are appended from reply 37, and the whole list is
     * handed to RiskCheckActivity after reply 39.
     */
    private List<RiskCheckData> mRiskList = new ArrayList<RiskCheckData>(); // 风险揭示题库

    /**
     * Read from LoginAuthCode.authcode with a default of 0. Only the value 1 shows the captcha row
     * and makes checkAuthCode compare the typed code.
     */
    private int authCodeType = -1;  // 1: 显示验证码
    /**
     * Set only by refreshAuthCode; initData calls it whenever authCodeType is 1, so the comparison
     * in checkAuthCode has a value to match.
     */
    private String authCodeValue; // 验证码当前值
    /**
     * account is the unmasked account resolved when login is tapped; pwd is the trimmed password
     * text and is refreshed again when the connection succeeds.
     */
    private String account, pwd;     // 当前登录账号/密码

    // 账户管理或上次登录带入的原始账号（输入框中显示的是处理后的账号）
    private String lastAccount;

    /**
     * When SmsSwitch.switch is 1 and no "phone" is stored, AuthCodeActivity is started with
     * request code 1 before the layout is set; onActivityResult closes this screen if that request
     * comes back RESULT_CANCELED.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        int canSms = iniFile.ReadInt("SmsSwitch", "switch", 0); // 是否要求短信验证
        String phoneNumber = app.spUtils.getString("phone");
        if (canSms == 1 && TextUtils.isEmpty(phoneNumber)) { // 未绑定手机号则先绑定
            Intent intentPhone = new Intent(this, AuthCodeActivity.class);
            intentPhone.putExtra("from_which_page", 9);
            startActivityForResult(intentPhone, 1);
        }
        setContentView(R.layout.ql_activity_login_qq);
        mobileApp = QlMobileApp.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added after super.onCreate, so the window already exists when FLAG_SECURE
        // blocks screenshots and screen capture of this screen.
        super.onCreate(savedInstanceState);
        // 按配置禁止截屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initView() {
        // A missing extra gives -1, which matches no branch in cancelResult or navigateAfterLogin,
        // so the screen just finishes after login.
        try { fromPage = getIntent().getIntExtra("from_which_page", -1); } catch (Exception e) { L.e(e.getMessage()); }

        // 验证码模式，来自“LoginAuthCode.authcode”
        authCodeType = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        // 绑定控件
        tvTitle           = findViewById(R.id.tv_title);
        tvBack            = findViewById(R.id.tv_back);
        tvQs              = findViewById(R.id.tv_qs);
        ivQsIcon          = findViewById(R.id.iv_qsicon);
        etUser            = findViewById(R.id.et_user);
        etPwd             = findViewById(R.id.et_pwd);
        tvType            = findViewById(R.id.tv_type);
        btnLoginTrade     = findViewById(R.id.btn_login_trade);
        layoutLoginqqOn   = findViewById(R.id.layout_loginqq_on);
        tvLoginqqMinute   = findViewById(R.id.tv_loginqq_minute);
        ivUser            = findViewById(R.id.iv_user);
        etAuthCode        = findViewById(R.id.et_authCode);
        ivAuthCode        = findViewById(R.id.iv_authCode);
        rlLoginAuthcode   = findViewById(R.id.rl_login_authcode);
        tvClear           = findViewById(R.id.tv_clear);
        spUtils           = SPUtils.getInstance(this);
        // Restores the saved-account counter so that saveQqAccount continues numbering after the
        // last slot used.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        btCheck = findViewById(R.id.bt_check);
        // 输入监听：输入时显示/隐藏清除按钮
        etUser.addTextChangedListener(userTextWatcher);

        // 隐私策略查看入口
        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        // The agreement checkbox is only wired when supported; onClick later blocks login until
        // isPrivacyChecked(R.id.cb_agree) passes.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initData() {
        // When a broker is chosen, initBrokerInfo calls updateBroker, which already calls
        // loadAccountConfig, so the call below runs it a second time; each run clears both maps
        // before refilling them.
        initBrokerInfo();
        loadAccountConfig();
        tvTitle.setText(R.string.ql_option_trade_login);

        // 最近账号自动填充（优先 Intent 传参）
        try {
            // An Intent extra wins. When it is empty, fromPage 3 leaves the field blank, and any
            // other source falls back to the last saved "account_qq".
            String qqAccount = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(qqAccount)) {
                if (fromPage == 3) {
                    qqAccount ="";
                } else {
                    qqAccount = app.spUtils.getString("account_qq");
                }
            }
            // lastAccount keeps the raw account, while the field shows the masked form; onClick
            // uses replaceIfMasked to turn the masked text back into lastAccount.
            lastAccount = qqAccount;
            etUser.setText(StringUtils.maskSensitive(qqAccount));
            // Places the cursor after the last character of the masked text.
            etUser.setSelection(etUser.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // 定时注销时间显示
        String logoutTimes = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved minute count overrides app.ProgressTimeQQ; otherwise the app's current value is
        // shown unchanged.
        if (!TextUtils.isEmpty(logoutTimes)) {
            tvLoginqqMinute.setText(logoutTimes + "分钟");
            app.ProgressTimeQQ = logoutTimes;
        } else {
            tvLoginqqMinute.setText(app.ProgressTimeQQ + "分钟");
        }

        // 验证码区域初始化
        if (authCodeType == 1) {
            // The captcha row and its first code only exist in mode 1; in other modes the row
            // stays hidden and no code is generated here.
            rlLoginAuthcode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthcode.setVisibility(View.GONE);
        }

        // 准备服务器地址列表
        mAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        btnLoginTrade.setOnClickListener(this);
        layoutLoginqqOn.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        // The same listener is also set in initBrokerInfo; setting it twice only replaces the
        // identical handler.
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // Touching the password field opens keyBoardDialog through ListenerUtil instead of relying
        // on the system keyboard alone.
        etPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    // =============================================== 券商/账户配置初始化 =================================================

    /**
     * 初始化券商信息（仅当配置的券商代码为 0 时可选择券商）
     */
    public void initBrokerInfo() {
        // The default -1 and any non-zero code return at once, so the broker stays fixed by
        // config; only qsdm 0 enables broker selection.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) return;

        // 之前已选中过券商则回显
        if (app.spUtils.getInt("brokers_code") != 0) {
            // Rebuilds the last chosen broker from "brokers_code" and "brokers_name" and applies
            // it through updateBroker.
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            updateBroker(app.mBrokersInfo);
        } else {
            tvQs.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // 未选券商或非股票登录状态，允许切换券商（选中后经由 EventBus 回调 onEvent 处理）
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            // Tapping the broker row opens QLSelectBrokersActivity; its choice comes back as a
            // BrokersEvent handled in onEvent.
            findViewById(R.id.rl_account).setOnClickListener(clickListener);
        }
    }

    /**
     * 根据交易配置加载【账户类型】与【安全方式】；并填充到 UI
     */
    private void loadAccountConfig(){
        // Fetched lazily; updateBroker reloads tradeCfg before calling in, so a broker change is
        // seen here.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both settings are lists whose entries are separated by "|" and whose fields within an
        // entry are separated by commas.
        String acttype = tradeCfg.ReadString("login","账号类型","");
        String safetype = tradeCfg.ReadString("login","安全方式","");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(TAG,"账号类型:"+acttype);
        L.i(TAG,"安全方式:"+safetype);

        // 账户类型，多项以 "|" 分隔
        String[] as = acttype.split("\\|");
        // An empty setting still splits into one empty element, so length 1 covers both "no
        // setting" and "a single type"; either way the switch button is hidden.
        if (as.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);  // 只有一种账号类型，隐藏切换按钮
        }
        safeTypeMap.clear();
        accountTypeMap.clear();
        if (as.length>0){
            for (int i = 0; i < as.length; i++) {
                KeyValue keyValue = new KeyValue();
                // The first comma field becomes the label shown in the dialog and the second
                // becomes the numeric type sent as bean.type.
                keyValue.key = STD.getValue(as[i], 1, ',');
                keyValue.value = STD.getValueInt(as[i], 2, ',');
                STD.getValueInt(as[i], 3, ',');
                accountTypeMap.put(i,keyValue);
            }
        }
        // A saved choice wins; with none saved, entry 0 is used. Entry 0 always exists here
        // because split returns at least one element.
        int lastType = app.spUtils.getInt("account_type_qq", -1);
        if (lastType == -1) {
            lastType = accountTypeMap.get(0).value;
        }

        // The label only distinguishes value 7 from all other values.
        if (lastType == 7) {
            tvType.setText("账户类型(客户号)");
        } else {
            tvType.setText("账户类型(资金账号)");
        }
        accountType = lastType;

        // 安全方式，多项以 "|" 分隔
        String[] as2 = safetype.split("\\|");
        if (as.length>0){
            // Security entries keep the label in field 1 but their value in field 3, unlike
            // account-type entries, which use field 2.
            for (int i = 0; i < as2.length; i++) {
                KeyValue keyValue2 = new KeyValue();
                keyValue2.key = STD.getValue(as2[i], 1, ',');
                keyValue2.value = STD.getValueInt(as2[i], 3, ',');
                STD.getValueInt(as2[i], 2, ',');
                safeTypeMap.put(i,keyValue2);
            }
        }
        // Must run after safeTypeMap is filled, because it reads that map to set up the captcha
        // input and the switch button.
        initSafeTypeView();
    }

    /**
     * 初始化验证码按钮（绑定安全方式）
     */
    private void initSafeTypeView() {
        // With no security entries nothing changes, and safeType keeps its previous value, which
        // starts at 0.
        if (safeTypeMap.size()>0){
            int type = app.spUtils.getInt("auth_code_qq", -1);
            if (type == -1) {
                type = safeTypeMap.get(0).value;
            }
            // A single entry with value 0 shows the captcha image and hides the switch button; any
            // other single value shows a masked numeric command-password field, with the button
            // labelled by that entry.
            if (safeTypeMap.size() == 1) {
                // 仅有一种安全方式
                if (safeTypeMap.get(0).value == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(safeTypeMap.get(0).key);
                }
            } else {
                // With several entries the button shows the label whose value matches type; if
                // none matches, the button keeps its old text.
                for (int i = 0; i < safeTypeMap.size(); i++) {
                    if (safeTypeMap.get(i).value == type) {
                        btCheck.setText(safeTypeMap.get(i).key);
                        break;
                    }
                }
                // Type 0 shows the captcha image beside the switch button; any other type hides
                // the image and switches the field to masked digits.
                if (type == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            // safeType is only updated when the map holds at least one entry.
            safeType = type;
        }
    }

    // =============================================== 事件/回调（券商等） =================================================

    /** EventBus：接收券商选择页返回 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A null broker is ignored, so nothing is saved or rebuilt.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        // updateBroker rewrites "addr_trade_qq" first, so the address list rebuilt on the next
        // line reflects the new broker before the choice is persisted.
        updateBroker(brokersInfo);
        mAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /** 刷新券商 UI/配置 */
    private void updateBroker(BrokersInfo info) {
        tvQs.setText(info.qsName);
        app.mBrokersInfo = info;
        // The icon is looked up by name in mipmap, so qsdm 34 looks for "appicon_34";
        // getIdentifier returns 0 when there is none, and the default login icon is used instead.
        String img = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(img, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivQsIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // 交易地址聚合（已保存的地址列表 + 本地 brokers.cfg）
        HashSet<String> addSet = new HashSet<>();
        // First source: the saved "addr_list" string, read as key=value pairs named addr1, addr2
        // and so on.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" characters bounds the loop, and the loop also stops at the first
            // addrN key that is missing or empty.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) break;
                // Keeps entries that mention the broker name and not "股票", and stores only the
                // part before the first "|".
                if (serverAddr.contains(info.qsName) && !serverAddr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + serverAddr);
                    addSet.add(serverAddr.split("\\|")[0]);
                }
            }
        }

        // Second source: the "add" key of the [addr_list] section in the bundled brokers.cfg
        // asset, filtered by the same rule.
        MIniFile brokersCfg = new MIniFile();
        brokersCfg.setData(brokersCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = brokersCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String serverAddr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(serverAddr)) break;
            if (serverAddr.contains(info.qsName) && !serverAddr.contains("股票")) {
                L.i(TAG, "localaddr:" + serverAddr);
                addSet.add(serverAddr.split("\\|")[0]);
            }
        }

        // The HashSet drops addresses found in both sources, but it does not keep their order, so
        // the saved list order is not that of either source.
        List<String> addList = new ArrayList<>();
        addList.addAll(addSet);
        for (String addr : addList) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addList, "addr_trade_qq");

        // Resets the configuration and reloads tradeCfg so the following loadAccountConfig reads
        // the new broker's account types and security modes.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        // 重新依据新券商更新账户类型/安全方式
        loadAccountConfig();
    }

    // =============================================== 按钮点击 & 功能入口 =================================================

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_login_trade) { // 登录交易
            // The network check runs before any input check, so an offline user sees the network
            // error even with empty fields.
            String acc = etUser.getText().toString().trim();
            pwd = etPwd.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(acc)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Turns the masked text back into the stored account when it still matches the masked
            // form of lastAccount.
            account = StringUtils.replaceIfMasked(acc, lastAccount);
            if (TextUtils.isEmpty(pwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            // 校验安全方式（验证码/口令）
            if (checkAuthCode()) {
                // 校验隐私协议是否勾选
                if (!isPrivacyChecked(R.id.cb_agree)) return;

                // READ_PHONE_STATE 检查
                int checkPermission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE);
                // Without the permission only the tip dialog is shown and no connection starts
                // here; the connection is started from onRequestPermissionsResult when request 122
                // returns.
                if (PackageManager.PERMISSION_GRANTED != checkPermission) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // The device identifiers are stored on app before connecting, because doLogin
                    // later copies them into the login bean.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    // Only opens the channel; the login request itself is sent when reply 100
                    // arrives with arg1 0.
                    connectTrade(mAddressList); // 发起连接
                }
            }
        } else if (i == R.id.layout_loginqq_on) { // 注销时间设置
            mPopWindow = new LoginPopupWindow(ZhongTaiLoginForQQActivity.this, 0);
            mPopWindow.setAnimationStyle(R.style.PopupAnimation);
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            } else {
                mPopWindow.showAtLocation(layoutLoginqqOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                mPopWindow.isShowing();
                // The chosen minutes are saved under "ProgressTimeQQ_progress", the same key
                // initData reads to show the timer.
                mPopWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String back) {
                        tvLoginqqMinute.setText(back + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", back);
                        app.ProgressTimeQQ = back;
                    }
                });
            }
        } else if (i == R.id.tv_back) {
            cancelResult();
            finish();
        } else if (i == R.id.iv_user) { // 交易账号管理
            // Request code 0; AccountManageActivity returns the picked account with result code
            // 577, handled in onActivityResult.
            Intent intentUser = new Intent(this, AccountManageActivity.class);
            intentUser.putExtra("from_which_page_account", 13);
            startActivityForResult(intentUser, 0);
        } else if (i == R.id.iv_authCode) { // 刷新验证码
            refreshAuthCode();
        } else if (i == R.id.iv_accType) { // 选择账户类型
            L.i(TAG, "点击选择账号类型"+accountTypeMap.size());
            // No dialog is shown for one type or fewer, matching the hidden switch button.
            if (accountTypeMap.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeMap);
        } else if (i == R.id.bt_check) { // 选择安全方式
            if (safeTypeMap.size() <= 1) {
                return;
            }
            showAuthTypeDialog(safeTypeMap);
        } else if (i == R.id.tv_clear) { // 清空用户输入
            // Clearing the field also makes userTextWatcher hide the clear button.
            etUser.setText("");
        }
    }

    // =============================================== 登录流程 & 回调分发 =================================================

    @Override
    public void onReceiveMessage(Message msg) {
        // Dispatches channel replies by msg.what: 100 carries progress and results by arg1, 102
        // login errors, 106 channel messages, and 204 connection loss.
        switch (msg.what) {
            case 100:
                // The password and command password are read again at this moment, so text changed
                // after tapping login is what gets sent.
                if (msg.arg1 == 0) { // 连接成功，发起登录
                    pwd = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithRealIp(account, pwd, accountType);
                } else if (msg.arg1 == 1) { // 登录成功
                    dismissProgressDialog();
                    // These values are copied into mBasicInfo before any later step, because the
                    // SDX requests and modifyPassword read PassWord from there.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = pwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // When this flag is set, the account hint is shown first, if there is one, and
                    // its button leads to showRiskInfo; otherwise finishLogin runs at once.
                    if (mobileApp.qqSdxEnable) {
                        String msg1 = mobileApp.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(msg1)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", msg1);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem value) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) { // 修改口令成功
                    // A command-password change finishes the login with the same steps as the
                    // normal branch of finishLogin.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg1 == 36) { // [SDX] 获取风险揭示题库
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Each record becomes one question numbered from 1 in record order; for
                    // example, the first record gets orderNum 1 and a title starting with "1、".
                    MDBFNew mData = (MDBFNew) msg.obj;
                    mRiskList.clear();
                    int count = mData.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mData.seek(i);
                        int paperNo = mData.getInt(682); // 试题号
                        String questionText = mData.getString(685); // 问题内容
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = paperNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + questionText;
                        mRiskList.add(data);
                    }
                    // Asks for the answers with the same protocol index once all questions are
                    // stored.
                    sendProtocolIndex37(mProtocalIndex); // 拉答案
                } else if (msg.arg1 == 37) { // [SDX] 获取风险揭示答案
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mData = (MDBFNew) msg.obj;
                    int count2 = mData.getRecordCount();
                    for (int i = 0; i < count2; i++) {
                        mData.seek(i);
                        String answer = mData.getString(687);
                        // Answers are matched to questions by question number and appended in
                        // record order; an answer without a matching question is dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(mData.getInt(682), mRiskList);
                        if (data != null) {
                            data.chooseItem.add(answer);
                        }
                    }
                    // The paper name is requested last, so RiskCheckActivity only starts once
                    // questions and answers are complete.
                    sendProtocolIndex39(mProtocalIndex); // 拉试卷名称
                } else if (msg.arg1 == 39) { // [SDX] 获取风险揭示试卷名称
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mData = (MDBFNew) msg.obj;
                    String paperName = mData.getString(693); // 试卷名称
                    try {
                        Intent intent = new Intent(ZhongTaiLoginForQQActivity.this, RiskCheckActivity.class);
                        Bundle bunder = new Bundle();
                        bunder.putString("paper_title", paperName);
                        bunder.putString("protical_index", mProtocalIndex);
                        bunder.putInt("from_where", 1);
                        // The field always holds an ArrayList, which is Serializable, so the cast
                        // succeeds.
                        bunder.putSerializable("paper_item", (Serializable) mRiskList);
                        intent.putExtras(bunder);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102: { // 登录错误
                // Only String errors are shown, and only while suppressErrorTip is false; a new
                // captcha is still generated below in every case.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errorMsg = (String) msg.obj;
                    // For configured qsdm 34 with the machine-binding message, the login is
                    // retried with safeType 1 while the progress dialog stays open.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34
                            && errorMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, pwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure gets the dialog whose OK button opens the server list.
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showMessageDialog("连接交易服务器失败!");
                        return;
                    }
                    // 避免错误弹窗未消失时再次提示
                    if (!(dialog != null && dialog.isShowing())) {
                        showErrorMessage(TradeUtil.getLoginErrorMsg((String) msg.obj));
                    }
                }
                // A new captcha after every error means the previous code cannot be reused.
                refreshAuthCode();
                break;
            }
            case 106: {
                dismissProgressDialog();
                // arg1 1 is treated as a connection failure, and any other message is shown as a
                // toast.
                if (msg.arg1 == 1) {
                    showMessageDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            }
            case 204: {
                dismissProgressDialog();
                // Connection loss with the network up offers server selection; with the network
                // down only a toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 登录成功后统一的本地保存与跳转逻辑
     */
    private void finishLogin() {
        // loginType "1" requires a command-password change first; login then completes on reply 25
        // instead of here.
        if ("1".equals(mobileApp.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            mobileApp.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /** 用户取消时返回结果码 */
    private void cancelResult() {
        // Only sources 2 and 9 set RESULT_CANCELED explicitly; other callers get no result set
        // here.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /** 登录成功后按来源页面返回结果或跳转 */
    private void navigateAfterLogin() {
        // The account is saved and the account list updated before routing, for every source.
        app.spUtils.putString("account_qq", account);
        updateSavedAccount();
        // Sources 2 and 9 return RESULT_OK, 12 returns 986 and 15 returns 985; the others open a
        // follow-up screen, and every caller finishes this activity afterwards.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) { // 期权历史成交查询
            Intent intent = new Intent(ZhongTaiLoginForQQActivity.this, OptionsQueryManageActivity.class);
            intent.putExtra("query_type", "opt_期权历史成交");
            startActivity(intent);
        } else if (fromPage == 5) { // 锁定解锁
            Intent intent = new Intent(ZhongTaiLoginForQQActivity.this, LockUnlockActivity.class);
            startActivity(intent);
        } else if (fromPage == 8) { // 行权
            Intent intent = new Intent(ZhongTaiLoginForQQActivity.this, ExerciseActivity.class);
            startActivity(intent);
        } else if (fromPage == 6) {
            Intent intent = new Intent(ZhongTaiLoginForQQActivity.this, QQTransferActivity.class);
            startActivity(intent);
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(ZhongTaiLoginForQQActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // Sources 19 and 10 reuse the incoming Intent with a new target class, so all of its
            // extras are passed on.
            Intent intent = getIntent();
            intent.setClass(ZhongTaiLoginForQQActivity.this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(ZhongTaiLoginForQQActivity.this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /** [SDX] 弹出风险揭示信息 */
    private void showRiskInfo() {
        // With no risk text, login finishes at once.
        String content = mobileApp.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(content)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", content);
            // The dialog's button set comes from MutualInfo, and each button reports a value such
            // as "0" to "4".
            bundle.putString("dialog_button", mobileApp.qqAccountInfo.mBasicInfo.MutualInfo);

            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // ForceRiskBJ is read once, when the dialog is built.
            final String forceRiskBj = mobileApp.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem value) {
                    dialog.dismiss();
                    // Empty or "0" means no forced mode: "0" declines, and any other value
                    // finishes the login.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) { // 不启用强制模式
                        if ("0".equals(value.value)) return; // 拒绝
                        finishLogin();
                    }
                    // In mode "1", "0" declines, "1" and "2" finish, and "3" and "4" start the
                    // risk assessment.
                    if ("1".equals(forceRiskBj)) { // 强制模式
                        if ("0".equals(value.value)) return; // 拒绝
                        if ("1".equals(value.value) || "2".equals(value.value)) {
                            finishLogin();
                        } else if ("3".equals(value.value) || "4".equals(value.value)) { // 拉起风险测评
                            String url2 = mobileApp.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(url2)) return;
                            // A non-http value is split on commas, and the first character of its
                            // second field is the protocol index; for example, "k,2,x" gives "2".
                            // An http value is opened in a browser instead.
                            if (!url2.toLowerCase().startsWith("http") && !url2.toLowerCase().startsWith("https")) {
                                mProtocalIndex = url2.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + mProtocalIndex);
                                sendProtocolIndex36(mProtocalIndex);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url2));
                                startActivity(intent);
                            }
                            // Returning here keeps mode "1" from falling through into the mode "2"
                            // block.
                            return;
                        }
                    }
                    // 交互模式（MutualBJ 为 1 时回传选择结果）
                    String MutualBJ = mobileApp.qqAccountInfo.mBasicInfo.MutualBJ;
                    // In mode "2", "0" only reports the choice, "1" and "2" report it when
                    // required and then finish, and "3" and "4" behave as in mode "1".
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(value.value)) {
                            if ("1".equals(MutualBJ)) {
                                sendMutualValue(value.value);
                            }
                        } else if ("1".equals(value.value) || "2".equals(value.value)) {
                            if ("1".equals(MutualBJ)) {
                                sendMutualValue(value.value);
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("3".equals(value.value) || "4".equals(value.value)) { // 与强制模式流程一致
                            String url2 = mobileApp.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(url2)) return;
                            if (!url2.toLowerCase().startsWith("http") && !url2.toLowerCase().startsWith("https")) {
                                mProtocalIndex = url2.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + mProtocalIndex);
                                sendProtocolIndex36(mProtocalIndex);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url2));
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    /** 校验验证码/口令 */
    private boolean checkAuthCode() {
        // Any non-zero safeType skips the local check; with safeType 0 the check only applies when
        // authCodeType is 1.
        boolean isAuthcode;
        if (safeType != 0) {
            isAuthcode = true;
        } else {
            String code = etAuthCode.getText().toString().trim();
            if (authCodeType != 1) {
                isAuthcode = true;
            } else {
                if (code.length() < 1) {
                    showErrorMessage("请输入验证码!");
                    return false;
                }
                // The comparison is exact and case-sensitive, and a mismatch generates a new code
                // so the same guess cannot be retried.
                if (!authCodeValue.equals(code)) {
                    showErrorMessage("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
                isAuthcode = true;
            }
        }
        return isAuthcode;
    }

    /** 刷新验证码（图片/文本） */
    private void refreshAuthCode() {
        // Generates a new 4-character code and shows its drawable as the background of ivAuthCode.
        authCodeValue = authCodeTool.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeTool.createAuthCode(authCodeValue));
        authCodeTool.createAuthCode(authCodeValue).getBitmap().recycle();
        // In a debug build with environmentName 2 and captcha mode, the code is prefilled; in
        // every other case the field is cleared.
        if (QlMobileApp.getInstance().getIsDebug()
                && QlMobileApp.getInstance().environmentName == 2) {
            if (safeType != 0) { return; }
            etAuthCode.setText(authCodeValue);
        } else {
            etAuthCode.setText("");
        }
    }

    // =============================================== 登录网络发送 =================================================

    /** 发起交易连接 */
    private void connectTrade(List<String> addressList) {
        // Clearing the flag lets later connection-failure dialogs appear again after a server was
        // picked.
        addrSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        // Builds the channel from the given addresses; a null channel afterwards means there was
        // nothing to connect to.
        app.initQqTradeNet(addressList); // 初始化期权通道
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // The handler is attached after the channel exists, so its replies reach onReceiveMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
    }

    /**
     * Each SDX request builds an SdxInfo from the logged-in ZJZH and PassWord, rebinds the
     * handler, and does nothing when the channel is missing.
     */
    private void sendMutualValue(String value) {
        SdxInfo info = new SdxInfo();
        info.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = value;
        if (mobileApp != null && mobileApp.mTradeqqNet != null) {
            mobileApp.mTradeqqNet.setHandler(mainHandler);
            mobileApp.mTradeqqNet.sendSdxQuery4(info);
        }
    }

    /**
     * Step 1 of the risk-assessment chain; its reply 36 triggers step 37.
     */
    private void sendProtocolIndex36(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        if (mobileApp != null && mobileApp.mTradeqqNet != null) {
            mobileApp.mTradeqqNet.setHandler(mainHandler);
            mobileApp.mTradeqqNet.sendSdxQuery36(info);
        }
    }

    /**
     * Step 2, sent from reply 36; its reply 37 triggers step 39.
     */
    private void sendProtocolIndex37(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        if (mobileApp != null && mobileApp.mTradeqqNet != null) {
            mobileApp.mTradeqqNet.setHandler(mainHandler);
            mobileApp.mTradeqqNet.sendSdxQuery37(info);
        }
    }

    /**
     * Step 3, sent from reply 37; its reply 39 opens RiskCheckActivity.
     */
    private void sendProtocolIndex39(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        if (mobileApp != null && mobileApp.mTradeqqNet != null) {
            mobileApp.mTradeqqNet.setHandler(mainHandler);
            mobileApp.mTradeqqNet.sendSdxQuery39(info);
        }
    }

    /** 发送修改口令请求 */
    private void modifyPassword(String pwd, String newPwd, int pwdType) {
        // Sent with pwdType 4 from modfiyPwd; a successful change comes back as reply 100 with
        // arg1 25.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher userTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    // =============================================== 其他工具 =================================================

    /** 展示修改口令对话框 */
    private void showChangePwdDialog() {
        // Confirming the dialog runs modfiyPwd against the fields of the inflated view.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /** 校验修改口令输入并提交 */
    public void modfiyPwd(View view) {
        // These fields belong to the dialog's view and shadow the activity's own etPwd.
        EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) { showToast("请输入原密码"); return; }
        String newPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) { showToast("请输入新密码"); return; }
        String confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) { showToast("请输入确认密码"); return; }
        // The new and confirm passwords must match exactly after trimming.
        if (!TextUtils.equals(newPwd, confirmPwd)) { showToast("新密码与确认密码不一致,请重新输入"); return; }
        // commandPwd is set before sending, so reply 25 can store it as the new command password.
        commandPwd = newPwd;
        modifyPassword(pwd, newPwd, 4);
    }

    /** 显示（或切换）账户类型弹窗 */
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypeMap) {
        // Preselects the entry matching accountType; if several match, the last wins, and with
        // none entry 0 is checked.
        int checked = 0;
        String[] safeTypes = new String[accountTypeMap.size()];
        for (int i = 0; i < accountTypeMap.size(); i++) {
            if (accountTypeMap.get(i).value == accountType) {
                checked = i;
            }
            safeTypes[i] = accountTypeMap.get(i).key;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(ZhongTaiLoginForQQActivity.this);
        dialog.showChoiceWithSelection(safeTypes, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                // Persists the chosen value and updates the label with the same rule of 7 against
                // all others.
                app.spUtils.putInt("account_type_qq", accountTypeMap.get(index).value);
                accountType = accountTypeMap.get(index).value;
                if (accountTypeMap.get(index).value == 7) {
                    tvType.setText("账户类型(客户号)");
                } else {
                    tvType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /** 显示（或切换）安全方式弹窗 */
    private void showAuthTypeDialog(final SparseArray<KeyValue> safeTypeMap) {
        // Preselects the entry matching safeType by the same rule as the account-type dialog.
        int checked = 0;
        String[] authTypes = new String[safeTypeMap.size()];
        for (int i = 0; i < safeTypeMap.size(); i++) {
            if (safeTypeMap.get(i).value == safeType) {
                checked = i;
            }
            authTypes[i] = safeTypeMap.get(i).key;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(ZhongTaiLoginForQQActivity.this);
        dialog.showChoiceWithSelection(authTypes, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                app.spUtils.putInt("auth_code_qq", safeTypeMap.get(index).value);
                safeType = safeTypeMap.get(index).value;
                // Switching to 0 shows the captcha and generates a new code; any other mode hides
                // it and clears the field.
                if (safeTypeMap.get(index).value == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                // The button shows the label of the chosen mode.
                btCheck.setText(value);
            }
        });
        dialog.show();
    }

    /** 取得真实 IP 后发起登录（失败时使用本机 IP） */
    public void loginWithRealIp(final String account, final String pwd, final int type) {
        // Asks QueryIPUtil for the external IP; on failure the local address is sent instead, so
        // the login goes ahead either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(account, pwd, type, NetUtils.getLocalIpAddress());
            }
            @Override
            public void doSuccess(String msg) {
                doLogin(account, pwd, type, msg);
            }
        });
    }

    /** 组装 TradeLoginBean，并发起登录（含配置文件版本号） */
    private void doLogin(String account, String pwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        bean.att = 6;
        bean.market = 0;

        bean.account = account;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        // Model and OS release joined by a comma; for example, model "M1" on release "13" gives
        // "M1,13".
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the field text as safePwd; every other mode sends an empty string.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }

        // Read from the [base] ver key in loadAccountConfig.
        bean.fileVersion = app.fileVersion;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        // The bean is saved as JSON under "qqlogin_info" even when no channel exists and nothing
        // was sent.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /** 交易服务器选择弹窗 */
    private boolean addrSelecting;
    /**
     * Lists "addr_trade_qq" using field 2 of each "|"-separated entry, marks and preselects the
     * current connection, and reconnects to only the chosen address; addrSelecting stays true
     * while the dialog is pending, which silences showMessageDialog.
     */
    private void showAddressDialog() {
        List<String> addressList = app.spUtils.getArray("addr_trade_qq");
        String selectAddr = app.mConnectAddress.qqAddress;
        if (addressList == null || addressList.size() < 1) {
            return;
        }
        List<String> labelList = new ArrayList<>();
        int selectIndex = 0;
        for (int i=0;i<addressList.size();i++) {
            String addrStr = addressList.get(i);
            String addr = STD.getValue(addrStr, 2, '|');
            if (TextUtils.equals(addrStr, selectAddr)) {
                addr += " (当前连接服务器)";
                selectIndex = i;
            }
            labelList.add(addr);
        }
        addrSelecting = true;
        final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(labelList, selectIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String value, int which) {
                List<String> lst = new ArrayList<>();
                lst.add(addressList.get(which));
                L.i("address==选择==>" + lst.get(0));
                connectTrade(lst);
                addrSelecting = false;
            }
        });
        dialog.show();
    }

    /** 统计 value 在字符串中出现次数 */
    private int countOccurrences(String content, String value) {
        // -2 marks the first pass and becomes -1, so the first search starts at index 0. Each
        // later search starts one past the previous hit: "a|b|c" with "|" finds 1 and 3, giving 2,
        // and "aaa" with "aa" counts overlapping hits at 0 and 1, giving 2.
        int i = -2;
        int count = 0;
        while (i != -1) {
            if (i == -2) i = -1;
            i = content.indexOf(value, i + 1);
            if (i != -1) { count++; }
        }
        return count;
    }

    /** 连接失败提示框（确定后可选择交易服务器） */
    private DialogUtils dialog;
    private void showMessageDialog(String msg) {
        // Skipped while the server list is pending; otherwise any open dialog is replaced, and OK
        // opens the server list.
        if (addrSelecting) return;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(this, "提示", msg, null, true);
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
                @Override
                public void onClickOk() {
                    showAddressDialog();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /** 保存登录时间 */
    private void saveLoginTime() {
        // Local time in "yyyy-MM-dd HH:mm:ss", saved as "login_time_qq".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dqsjStr = simpleDateFormat.format(date);
        L.e("当前时间：" + dqsjStr);
        app.spUtils.putString("login_time_qq", ""+dqsjStr);
    }

    /** 移除同名的已存账户后重新保存，并记录账户数量 */
    private void updateSavedAccount() {
        // Scans slots 0..COUNTQQ, clears the first slot with the same account name, then saves to
        // a new slot. For example, with COUNTQQ 2 and the account in slot 1, slot 1 is cleared,
        // the account goes to slot 3, and the count becomes 3; cleared slots are not reused.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, account)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveQqAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /** 保存期权账户到本地 SP */
    private void saveQqAccount() {
        // The counter is incremented before saving, so the first saved slot is QQ_Account1.
        app.COUNTQQ++;
        Account acc = new Account();
        acc.accName = account;
        acc.accPwd = pwd;
        // Each gdzh from gdzhList is stored as one Shares entry on the saved account.
        for (int i = 0; i < app.qqAccountInfo.gdzhList.size(); i++) {
            String gdh = app.qqAccountInfo.gdzhList.get(i).gdzh;
            Shares shares = new Shares(); shares.shaName = gdh; acc.lst.add(shares);
        }
        AccountTool.saveUser(acc, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1, the phone-binding step, coming back canceled closes the screen; result 577
        // from account management carries the picked account.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) { // 账户管理回传账号
            // Both lastAccount and the masked field are updated, keeping replaceIfMasked in
            // onClick consistent.
            lastAccount = intent.getStringExtra("account_qq_zjzh");
            etUser.setText(StringUtils.maskSensitive(intent.getStringExtra("account_qq_zjzh")));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }

    // 券商点击入口（进入券商列表页）
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the broker list; the choice returns through the BrokersEvent handled in
            // onEvent.
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /** 账户类型/安全方式键值对（内部类） */
    private class KeyValue {
        /**
         * key is the label shown in the dialogs, and value is the numeric type or mode sent with
         * the login.
         */
        public String key = "";
        public int value;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the cancel result and finishes; super.onKeyDown still runs afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            cancelResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 权限申请回调（READ_PHONE_STATE） */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // Granted reads the real identifiers; denied stores placeholder strings. The
                // connection starts in both cases.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(mAddressList);
                } else { // 未授权
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(mAddressList);
                }
                break;
            default: break;
        }
    }
}
