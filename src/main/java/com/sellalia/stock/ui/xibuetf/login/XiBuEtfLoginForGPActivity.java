/*
 * Runs the stock trading account login screen. It collects the account, password and a captcha or
 * token code, connects to a trade server picked from merged address lists, and logs in. It can
 * then show an account hint and a risk survey before it records the login and routes onward by the
 * caller's "from_which_page" code. The hooks setContentLayout, initView, initListener and initData
 * fill the views, and restoreBroker and initAccountTypes read broker and trade config to build the
 * account-type and safe-type choices. Server replies reach onReceiveMessage through mainHandler,
 * which each request sets again on the shared TradeGpNet. Session state is kept on the QlMobileApp
 * singleton and in shared preferences.
 */
package com.sellalia.stock.ui.xibuetf.login;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//------------股票交易账户登录------------
public final class XiBuEtfLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = XiBuEtfLoginForGPActivity.class.getSimpleName();

    //窗口用变量----------
    private TextView tvTitle;
    private TextView tvBack;
    private LinearLayout layoutLoginOn;
    private Spinner spinnerYyb;
    private RelativeLayout rlYybCode;
    private ImageView ivYyb2;

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvAccType;
    private Button btnLogin;
    private ImageView ivBrokerIcon;
    private TextView tvBrokerName;
    private ImageView ivUser;
    private RelativeLayout rlLoginAuthCode;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private TextView tvClear;


    private TextView tvMinute;

    //数据用变量----------
    private String account;
    /**
     * Trimmed password as typed; after a successful login it is also copied into
     * mBasicInfo.PassWord, which later survey and token requests send as tradePwd.
     */
    private String password;
    /**
     * Unmasked account behind the masked text shown in etAccount; on login, replaceIfMasked swaps
     * the masked text back to this value.
     */
    private String zjzh;

    private LoginPopupWindow popupWindow;
    private MIniFile zhongtaiIni;
    private QlMobileApp app;
    private SPUtils prefs;
    private final Gson gson = new Gson();
    private myAdapter yybAdapter = null;
    /**
     * Server addresses handed to connectTrade: the "addr_trade_gp" preference array filtered by
     * the "select_addr_trade_gp" selection; rebuilt in initData and whenever applyBroker merges a
     * new list.
     */
    private List<String> addrList;

    //营业部信息，可以在配置表中配置
    private int businessFlag = -1;//是否显示营业部选择 1 显示  -1  不显示
    /**
     * Filled by the adapter's getView when it draws the spinner's selected row, so it reflects the
     * last rendered selection.
     */
    private String selectedDep = "";
    /**
     * Spinner position of the chosen branch; saveBusinessCode persists this position, not the
     * branch code.
     */
    private int selectedDepIndex = -1;
    /**
     * Static, so it is shared by every instance of this screen; each slot holds "name,code" or
     * stays null when its config line is empty.
     */
    private static String[] depAccounts = null;

    /**
     * Single character taken from QQBIniURL; carried through the three survey requests and passed
     * to RiskCheckActivity as "protical_index".
     */
    private String protocolIndex;
    private DialogUtils messageDialog;
    /**
     * True while the server picker is open; showErrorDialog returns early meanwhile so a failed
     * reconnect does not stack a second dialog; connectTrade clears it.
     */
    private boolean isAddressChoosing;

    /**
     * Caller code from the "from_which_page" extra, -1 when absent; selects the branch taken in
     * handleLoginSuccess, returnToCaller and initData.
     */
    private int fromWhere = -1;
    private int authCodeMode = -1;//验证码开启标志
    private String authCodeText;//当前验证码内容

    private final AuthCode authCodeGenerator = new AuthCode();
    private MIniFile tradeCfg = null;
    /**
     * Code from the accountTypes list, restored from "account_type_gp"; 7 switches the label to
     * customer number and any other value to fund account.
     */
    private int accountType;//账号类型
    /**
     * verifyAuthCode checks the captcha only when this is 0, doTradeLogin sends the typed code
     * only when it is 4, and a machine-binding error can force it to 1.
     */
    private int safeType;//安全方式,0--验证码 4--口令

    /**
     * Keyed by list position 0..n-1 so get(i) walks entries in config order; initAccountTypes
     * clears and rebuilds both this map and authTypes.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    private Button btnCheck;
    /**
     * Set from the code field when the connection is ready, or from the new token in modfiyPwd so
     * the token-change reply can store it in BasicInfo.
     */
    private String commandPwd;//认证口令
    //查询风险调查
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * No parameters to prepare; intent extras are read in initView and initData.
     */
    @Override
    protected void initParams() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings when the app
        // config asks for it.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
        }
    }

    /**
     * Stores local time in the 19-character form yyyy-MM-dd HH:mm:ss under "login_time_gp".
     */
    @SuppressLint("SimpleDateFormat")
    //保存登录时间
    private void saveLoginTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String nowData = simpleDateFormat.format(curDate);
        // 获取当前时间
        L.e("当前时间：" + nowData);
        app.spUtils.putString("login_time_gp", "" + nowData);
    }

    //修改按钮需要
    private void saveBusinessCode() {
        // Only saved when the branch spinner is shown; getBusinessCode later feeds this position
        // back to setSelection.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    //保存股票账号信息
    private void saveGpAccount() {
        // Counter is raised before saving, so slot numbers start at GP_Account1 and each login
        // takes the next free number.
        app.COUNTGP++;
        Account account = new Account();
        String pwd = this.account;
        String accPwd = this.password;
        account.accName = pwd;
        account.accPwd = accPwd;
        // One Shares entry per holder account returned in gpAccountInfo.gdzhList, so the saved
        // record carries the holder list of the session.
        for (AccountInfo.StockHolderInfo info : app.gpAccountInfo.gdzhList) {
            String gdzh = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, this.gson, this.prefs, "GP_Account" + app.COUNTGP);
    }

    //处理登录成功的情况
    private void handleLoginSuccess() {
        // Marks the stock session as logged in, stores the account as the default for next time,
        // then replaces any saved duplicate of the same account.
        app.isGpLogin = true;//股票已登录

        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", account);
        clearOldAccount();

        // Caller codes 2 and 9 get RESULT_OK and 10 gets 988; 5, 14, 18 and 20 open a follow-up
        // page; any other code just finishes after the saves below.
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {// 密码锁
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", activity);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            // Opens the trade screen on tab index 1.
            Intent il = new Intent(XiBuEtfLoginForGPActivity.this, TradeActivity.class);
            il.putExtra("trade_index", 1);
            startActivity(il);
        } else if (fromWhere == 18) {
            //期权账户与股票账户姓名不一致时，退出股票账户
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME,
                    app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                //退出股票交易
                app.mTradegpNet.disconnect();
                // On a name mismatch the stock connection is dropped and the method returns before
                // saving the time or branch or finishing, so the login screen stays open.
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        } else if (fromWhere == 20) {
            // Without an options login, the options login page is opened with source code 20;
            // otherwise the structure page opens directly.
            if (!app.isTradeLogin) {
                Postcard obj = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                obj.withInt("from_which_page", 20);
                obj.navigation();
            } else {
                ARouterUtils.startActivityByPath("/options/activity/ZhdcStructureZuHeActivity", activity);
            }
        }

        // Reached by every branch except the name mismatch: time and branch are saved and the
        // screen closes.
        saveLoginTime();
        saveBusinessCode();
        finish();//finish本页面
    }

    //回退到调用者
    private void returnToCaller() {//返回时
        // Caller 2 learns of the cancel by activity result; every other caller is told through a
        // LoginEvent(0) on the EventBus.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    //显示风险调查
    private void showRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        // With no survey text the login completes at once; otherwise the dialog's reply decides
        // whether it completes.
        if (TextUtils.isEmpty(riskInfo)) {//不存在风险问卷调查或者能力匹配度评估
            proceedLogin();
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putString("dialog_content", riskInfo);
        // The dialog builds its buttons from MutualInfo; each button hands back a MutualInfoItem
        // whose value drives the branches below.
        arguments.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arguments);
        // ForceRiskBJ selects one of three modes: empty or "0", "1", and "2"; any other value
        // ignores the button pressed.
        String relativeFlag = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            //按钮点击
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                dialog.dismiss();
                // In the default mode, value "0" stays on the dialog-dismissed screen and any
                // other value completes the login; the later "1" and "2" checks cannot match here.
                if (TextUtils.isEmpty(relativeFlag) || "0".equals(relativeFlag)) {
                    if ("0".equals(mutualInfoItem.value)) {
                        //不做调查
                        return;
                    } else {
                        proceedLogin();
                    }
                }
                // Mode "1": value "0" stops, "1" or "2" completes the login, and "3" or "4" opens
                // the protocol instead of logging in.
                if ("1".equals(relativeFlag)) {
                    //强制做风险调查
                    if ("0".equals(mutualInfoItem.value)) {//不做调查
                        return;
                    } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                        //正常登陆 的判断
                        proceedLogin();
                    } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                        //协议处理
                        String QQBIniURL1 = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(QQBIniURL1)) {
                            // A value not starting with http is read as a comma list, and the
                            // first character of its second field is the protocol index; e.g.
                            // "a,7b" gives "7".
                            if (!QQBIniURL1.toLowerCase().startsWith("http") && !QQBIniURL1.toLowerCase().startsWith("https")) {
                                String[] s = QQBIniURL1.split(",");
                                //只请求第一个协议
                                protocolIndex = s[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                // Starts the survey chain that onReceiveMessage continues through
                                // its 36, 37 and 39 cases.
                                requestProtocol(protocolIndex);
                            } else {
                                // A web address is opened in the browser with ACTION_VIEW.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(QQBIniURL1);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }
                    }
                }

                // MutualBJ "1" means the pressed choice must also be reported to the server
                // through sendRiskMutual.
                String mutualFlag = app.gpAccountInfo.mBasicInfo.MutualBJ;
                // Mode "2": value "0" only reports, "1" or "2" reports when required and then
                // completes the login, and "3" or "4" opens the protocol as in mode "1".
                if ("2".equals(relativeFlag)) {
                    if ("0".equals(mutualInfoItem.value)) {//不做调查
                        if ("1".equals(mutualFlag)) {//不做调查需要上报记录
                            sendRiskMutual(mutualInfoItem.value);
                        }
                    } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                        //调查记录上报
                        if ("1".equals(mutualFlag)) {
                            sendRiskMutual(mutualInfoItem.value);
                            proceedLogin();
                        } else {
                            proceedLogin();
                        }
                    } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                        //协议处理
                        String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(QQBIniURL)) {
                            if (!QQBIniURL.toLowerCase().startsWith("http") && !QQBIniURL.toLowerCase().startsWith("https")) {
                                String[] s = QQBIniURL.split(",");
                                //只请求第一个协议
                                protocolIndex = s[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                requestProtocol(protocolIndex);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(QQBIniURL);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        // Shown on the support fragment manager under the tag "riskInfo".
        dialog.show(getSupportFragmentManager(), "riskInfo");
    }

    //发送能力匹配度评估的调查记录到服务器
    private void sendRiskMutual(String itemValue) {
        // The request is authorised with the fund account and login password saved in BasicInfo
        // when the login reply arrived.
        SdxInfo riskInfo = new SdxInfo();
        riskInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;//资金账户
        riskInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;//交易密码
        riskInfo.mutualValue = itemValue;//调查记录
        if (app != null) {
            TradeGpNet qqTrade = app.mTradegpNet;
            if (null != qqTrade) {
                // The handler is set again before each request so the reply reaches this screen's
                // onReceiveMessage.
                qqTrade.setHandler(mainHandler);//设个handler回调
                app.mTradegpNet.querySdx(riskInfo);
            }
        }
    }

    //获取协议 对应的请求取试题id
    private void requestProtocol(String proticalIndex) {
        // First survey step (querySdxFlow); its protocol index is the one parsed from QQBIniURL.
        SdxInfo riskInfo = new SdxInfo();
        riskInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;//资金账户
        riskInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;//交易密码
        riskInfo.ProtocalIndex = proticalIndex;//协议索引
        if (app != null) {
            TradeGpNet qqTrade = app.mTradegpNet;
            if (null != qqTrade) {
                qqTrade.setHandler(mainHandler);//设个handler回调
                app.mTradegpNet.querySdxFlow(riskInfo);
            }
        }
    }

    //对应的请求取答案id
    private void confirmProtocol(String proticalIndex) {
        // Called by the 36 case after riskQuestions has been rebuilt; the 37 case then attaches
        // answers to those questions, so the list must be filled first.
        SdxInfo riskInfo = new SdxInfo();
        riskInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;//资金账户
        riskInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;//交易密码
        riskInfo.ProtocalIndex = proticalIndex;//协议索引
        if (app != null) {
            TradeGpNet qqTrade = app.mTradegpNet;
            if (null != qqTrade) {
                qqTrade.setHandler(mainHandler);//设个handler回调
                app.mTradegpNet.querySdxOther(riskInfo);
            }
        }
    }

    //对应的请求取试卷id
    private void cancelProtocol(String proticalIndex) {
        // Called by the 37 case once answers are attached; the 39 case then opens
        // RiskCheckActivity with the finished list.
        SdxInfo riskInfo = new SdxInfo();
        riskInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;//资金账户
        riskInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;//交易密码
        riskInfo.ProtocalIndex = proticalIndex;//协议索引
        if (app != null) {
            TradeGpNet qqTrade = app.mTradegpNet;
            if (null != qqTrade) {
                qqTrade.setHandler(mainHandler);//设个handler回调
                app.mTradegpNet.querySdxDetail(riskInfo);
            }
        }
    }

    //刷新验证码
    private void refreshAuthCode() {
        // A new four-character code is kept in authCodeText so verifyAuthCode can compare it with
        // the input.
        authCodeText = authCodeGenerator.genAuthCode(4);//获取验证码文字并记住
        //显示验证码图片
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();

        // Debug builds prefill the field in captcha mode; release builds always clear it, so an
        // old entry never matches a new image.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCodeText);//把验证码自动填入框中(方便调试) test
            }
        } else {
            etAuthCode.setText("");//清空输入框
        }
    }

    @Override
    protected void initView() {
        try {
            // -1 when the extra is missing; the routing code then falls through to a plain finish.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);//获取本界面的来源号
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        //如果ini文件中配置了启用验证码,启用验证码
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBrokerName = (TextView) findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        etAccount = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_pwd);
        tvAccType = (TextView) findViewById(R.id.tv_type);
        btnLogin = (Button) findViewById(R.id.btn_login_trade);//登录
        layoutLoginOn = (LinearLayout) findViewById(R.id.layout_logingp_on);
        tvMinute = (TextView) findViewById(R.id.tv_logingp_minute);

        spinnerYyb = (Spinner) findViewById(R.id.spinner_yyb);//营业部spinner
        TextView tvYyb = (TextView) findViewById(R.id.tv_yyb);
        rlYybCode = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        ivYyb2 = (ImageView) findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) findViewById(R.id.iv_user);

        etAuthCode = (EditText) findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);

        rlLoginAuthCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(this);

        // Restores the saved-account counter so newly saved accounts continue numbering after
        // earlier ones.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");

        btnCheck = (Button) findViewById(R.id.bt_check);

        // Watches the account field so the clear button follows its content.
        etAccount.addTextChangedListener(clearWatcher);
    }

    /**
     * Shows the clear button whenever the account field has text, including the masked default set
     * in initData, and hides it once empty.
     */
    private final TextWatcher clearWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0)
                tvClear.setVisibility(View.VISIBLE);
            else
                tvClear.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    /**
     * The broker row gets its own listener in restoreBroker, and only under the conditions checked
     * there.
     */
    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginOn.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb2.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // restoreBroker runs first because applyBroker reloads tradeCfg for the restored broker
        // before account types are built.
        restoreBroker();
        initAccountTypes();
        tvTitle.setText(R.string.ql_gp_trade_login);

        String zjzhTmp = "";
        try {
            // The account comes from the intent extra, else empty for caller 3, else the last
            // logged-in account from "account_gp".
            zjzhTmp = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(zjzhTmp)) {
                if (this.fromWhere == 3) {
                    zjzhTmp = "";
                } else {
                    zjzhTmp = app.spUtils.getString("account_gp");//获取上次登录的账号
                }
            }
            // The real value is kept in zjzh while the field shows only the masked form; the
            // cursor is then moved to the end.
            zjzh = zjzhTmp;
            etAccount.setText(StringUtils.maskSensitive(zjzhTmp));//设置默认值
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        //如启用验证码,显示验证码
        if (authCodeMode == 1) {//显示验证码
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {//隐藏验证码
            rlLoginAuthCode.setVisibility(View.GONE);
        }

        //分钟数
        String qlMinute = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(qlMinute)) {
            tvMinute.setText(qlMinute + "分钟");
            app.ProgressTimeGP = qlMinute;
        } else {
            tvMinute.setText(app.ProgressTimeGP + "分钟");
        }

        // Initial server list; applyBroker replaces it when a broker is restored or chosen.
        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"),
                app.spUtils.getString("select_addr_trade_gp"));

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        //如果有开启短信验证   且从未输入过手机号
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {//弹出手机号输入框
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            // Backing out of the phone entry returns RESULT_CANCELED, which onActivityResult turns
            // into closing this screen.
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        // Assigns the app field that initView, initData and every later method read, so this hook
        // must run before the others.
        app = QlMobileApp.getInstance();
    }

    //股票交易连接返回的消息...
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // arg1 0 means the connection is ready: password and code are read again at that
                // moment and the login request is sent.
                if (msg.arg1 == 0) {
                    password = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    //请求登录
                    doTradeLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {//登录成功 接收登录回报
                    dismissProgressDialog();
                    AccountInfo.BasicInfo bi = app.gpAccountInfo.mBasicInfo;
                    // Saves the login choices in the shared BasicInfo; later survey and token
                    // requests read the password back from here.
                    bi.safeType = safeType;//安全方式
                    bi.accountType = accountType;//账号类型
                    bi.PassWord = password;//初始密码

                    //认证口令
                    bi.CommandPassWord = commandPwd;
                    // With gpSdxEnable on, an account hint is shown first and the risk survey
                    // follows its button; with it off both are skipped.
                    if (app.gpSdxEnable) {//开启时弹窗提醒
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;

                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle arguments = new Bundle();
                            arguments.putString("dialog_content", accountHint);
                            arguments.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arguments);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

                                //按钮点击
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });

                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {//不存在账号提醒
                            showRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }

                } else if (msg.arg1 == 25) {//修改认证口令成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;//记住认证口令
                    app.isGpLogin = true;

                    handleLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();//finish本页面
                } else if (msg.arg1 == 36) {//拿到试题信息...
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // Cleared so that running the survey chain again does not append to the
                    // previous question list.
                    riskQuestions.clear();
                    int recordCount = mdbf.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbf.seek(i);
                        int code = mdbf.getInt(682);//试题代码
                        String title = mdbf.getString(685);//试题内容

                        RiskCheckData item = new RiskCheckData();
                        item.questNo = code;
                        // Order numbers start at 1, so the first title becomes "1、" followed by
                        // the question text.
                        item.orderNum = i + 1;
                        item.title = item.orderNum + "、" + title;
                        riskQuestions.add(item);//加入List
                    }
                    confirmProtocol(protocolIndex);
                } else if (msg.arg1 == 37) {//拿到整卷所有答案信息...
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int recordCount = mdbf.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbf.seek(i);
                        String answerChoose = mdbf.getString(687);

                        //获取试题答案
                        int questNo = mdbf.getInt(682);
                        // Answers are matched by question code; a record whose code matches no
                        // question is dropped, and several records for one question add several
                        // choices.
                        RiskCheckData riskQuestion = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (riskQuestion != null) {
                            riskQuestion.chooseItem.add(answerChoose); //收集考试结果
                        }
                    }
                    cancelProtocol(protocolIndex);
                } else if (msg.arg1 == 39) {//拿到试卷信息 打开风险测评页
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String title = mdbf.getString(693);  //试卷标题
                    try {
                        Intent intent = new Intent(XiBuEtfLoginForGPActivity.this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);//标题
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        // The whole question list, with the collected answers, goes to the risk
                        // page in the bundle.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }

                break;
            case 102:
                // Only string errors are shown, and only when the base class has not set
                // suppressErrorTip.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String err = (String) msg.obj;
                    // When the config's login qsdm is 34 and the server reports a machine binding,
                    // login is retried at once with safeType 1 while the progress dialog stays up.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34
                            && err.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        //请求登录
                        doTradeLogin(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // A connection failure opens the dialog that offers another server instead of
                    // a toast.
                    if (err.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // The toast is skipped while the server-failure dialog is visible.
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        showToast((String) msg.obj);
                    }
                }
                // Every error brings a new captcha, so a code that was already used cannot be sent
                // again.
                refreshAuthCode();
                break;
            case 107:
                dismissProgressDialog();
                // arg1 1 is treated as a connection failure; otherwise the server's own message
                // text is shown.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);//显示服务器发来的详细出错信息
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 205:  // 连接失败/连接超时
                dismissProgressDialog();
                // Tells a server problem, which gets a picker, from a device without network,
                // which only gets a toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    //首次登录需修改口令,否则完成登录
    private void proceedLogin() {
        // loginType "1" forces a token change first; the login then completes in the token change
        // reply case instead of here.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {//首次登录  强制修改口令
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            handleLoginSuccess();
        }
    }

    //验证登录信息...
    private boolean verifyAuthCode() {
        // Token and other safe types skip the local check; their codes are checked by the server.
        if (safeType != 0) {
            return true;
        }

        String sAuthCode = etAuthCode.getText().toString().trim();//获取输入值
        if (authCodeMode == 1) {
            if (sAuthCode.length() < 1) {
                showToast("请输入验证码!");
                return false;
            }

            // A wrong code also gets a fresh image, so each guess is made against a new code.
            if (!authCodeText.equals(sAuthCode)) {
                showToast("验证码不正确!");//显示验证码提示信息
                refreshAuthCode();//刷新验证码
                return false;
            }
        }
        return true;
    }


    //连接股票交易...
    private void connectTrade(List<String> addrList) {
        // Clears the picker flag first so errors from this attempt can show their dialog.
        isAddressChoosing = false;
        showProgressDialog("登录中，请稍侯...");
        //创建连接
        app.initGpTradeNet(addrList);
        TradeGpNet gpTrade = app.mTradegpNet;
        if (gpTrade == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;//必须找到一个股票交易资源
        }
        // The handler is set before the connection starts so its replies reach onReceiveMessage,
        // where the ready case sends the login.
        gpTrade.setHandler(mainHandler);//设置回调对象
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    //配置项的描述与编号
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    //从账管界面返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the phone entry and the account manager use request code 1, so a cancel from either
        // closes this screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 0x241) {
            zjzh = data.getStringExtra("account_gp_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    /**
     * Counts matches of pattern in str, checking from each index after the last hit; e.g. "a|b|c"
     * with "|" gives 2.
     */
    private int countOccurrences(String str, String pattern) {
        int count = 0;
        int start = -2;
        while (start != -1) {
            // The -2 start marker makes the first search begin at index 0.
            if (start == -2) {
                start = -1;
            }
            start = str.indexOf(pattern, start + 1);
            if (start != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onClick(View v2) {
        int id = v2.getId();
        // Checks run in order: network, account, password, captcha, then the phone-state
        // permission; the first failure stops with a toast.
        if (id == R.id.btn_login_trade) {//登录按钮
            //获取用户输入
            String qqUserStr = etAccount.getText().toString().trim();
            password = etPassword.getText().toString().trim();

            //判断网络
            if (!NetUtils.isNetWorkConnected(this)) {
                showToast("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(qqUserStr)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // If the field still shows the masked default, the stored unmasked account is
                // used.
                account = StringUtils.replaceIfMasked(qqUserStr, zjzh);
            }
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            //验证码验证
            if (verifyAuthCode()) {
                /*PERMISSION_GRANTED : 已授权 PERMISSION_DENIED :未授权*/
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are read before connecting so doTradeLogin can include
                    // them in the login request.
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(addrList);
                }
            }
        } else if (id == R.id.layout_logingp_on) {//设置分时长弹出框
            // The popup chooses a minute value; its callback shows it, saves it for initData and
            // sets it on the app.
            popupWindow = new LoginPopupWindow(this, 1);//设置登陆时间弹出框
            popupWindow.setAnimationStyle(R.style.PopupAnimation);      //动画
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginOn,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);     //弹出框
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String inputGpData) {
                        tvMinute.setText(inputGpData + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", inputGpData);
                        app.ProgressTimeGP = inputGpData;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            returnToCaller();
            finish();
        } else if (id == R.id.iv_yyb2) {//营业部下拉
            // Opens the branch spinner's own drop-down from the arrow icon.
            spinnerYyb.performClick();
        } else if (id == R.id.iv_user) {//账户管理
            Intent intent = new Intent(this, AccountManageActivity.class);
            //添加来源页
            intent.putExtra("from_which_page_account", 14);
            // Result code 0x241 returns the chosen account to onActivityResult.
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {//验证码图片
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {//账户类型按钮
            // With one account type or none there is nothing to choose, so no dialog opens; the
            // safe-type button below works the same way.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {//安全方式按钮
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    //登录成功,保存到账号列表
    private void clearOldAccount() {
        // Scans GP_Account0 through GP_AccountN, N being COUNTGP, and clears the first one with
        // the same name; e.g. COUNTGP 3 with a match in slot 2 clears slot 2 and saves as
        // GP_Account4.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            //判断是否有相同用户名
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null && TextUtils.equals(AccountTool.getUser(gson, prefs, "GP_Account" + i).accName, account)) {
                //有相同名则清除相同的，然后再保存
                AccountTool.clearUser(prefs, "GP_Account" + i);
                break;
            }
        }
        saveGpAccount();//清除之前改的在保存
        // Persists the raised counter so initView restores it next time.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void updateAuthCodeView() {
        if (authTypes.size() > 0) {
            // Uses the stored choice from "auth_code_gp", else the first configured type.
            int type = app.spUtils.getInt("auth_code_gp", -1);
            if (type == -1) {
                type = authTypes.get(0).code;
            }

            // With one safe type the choice button is hidden for captcha mode and shows the single
            // label for token mode.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnCheck.setText(authTypes.get(0).label);
                }
            } else {
                // With several types the button takes the label of the stored type; a stored type
                // not in the list leaves the label unchanged.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == type) {
                        btnCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (type == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            // The chosen type becomes the safeType that verifyAuthCode and doTradeLogin read.
            safeType = type;
        }
    }

    //显示账户类型选择框
    private void showAccountTypeDialog(SparseArray<KeyValue> items) {

        // Pre-selects the entry whose code equals the current accountType, or the first entry when
        // none matches.
        String[] arr = new String[items.size()];
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                position = i;
            }
            arr[i] = items.get(i).label;
        }
        MultifunctionDialog build = new MultifunctionDialog(this);
        build.showChoiceWithSelection(arr, position, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                // The pick is saved under "account_type_gp" so initAccountTypes restores it next
                // time.
                app.spUtils.putInt("account_type_gp", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    tvAccType.setText("账户类型(客户号)");
                } else {
                    tvAccType.setText("账户类型(资金账号)");
                }
            }
        });
        build.show();
    }

    //显示安全方式选择框
    private void showAuthTypeDialog(SparseArray<KeyValue> items) {

        // Pre-selects the entry matching the current safeType, falling back to the first.
        String[] arr = new String[items.size()];
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                position = i;
            }
            arr[i] = items.get(i).label;
        }

        MultifunctionDialog build = new MultifunctionDialog(this);
        build.showChoiceWithSelection(arr, position, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                // Saved under "auth_code_gp"; choosing captcha mode shows the image and creates a
                // new code, any other mode clears the field for a typed token.
                app.spUtils.putInt("auth_code_gp", items.get(position).code);
                safeType = items.get(position).code;
                if (items.get(position).code == 0) {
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
                btnCheck.setText(data);
            }
        });
        build.show();
    }

    //保存并显示券商信息
    private void applyBroker(BrokersInfo brokersInfo) {
        // The broker becomes app.mBrokersInfo and its name is shown.
        tvBrokerName.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;

        //获取图标名
        String iconName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(iconName, "mipmap", activity.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        ivBrokerIcon.setImageResource(imgId);

        // 以下为获取服务器地址列表----------
        HashSet<String> addrSet = new HashSet<>();//用以合并服务器列表并去重

        {//处理来自服务器的网址列表
            String serverAddrList = app.spUtils.getString("addr_list");

            if (!TextUtils.isEmpty(serverAddrList)) {//LOG
                L.i(TAG, "serverAddrList=" + serverAddrList);
                // Keys addr1..addrN are read, N being the number of "|" in the whole string; the
                // loop stops at the first key with no value.
                int count = countOccurrences(serverAddrList, "|");
                //遍历所有项目
                for (int i = 1; i <= count; i++) {
                    String sAddressItem = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                    if (TextUtils.isEmpty(sAddressItem)) break;

                    // Only entries that contain the broker name and do not contain "期权" are kept,
                    // and only the part before the first "|" is stored.
                    if (sAddressItem.contains(brokersInfo.qsName)) {
                        if (!sAddressItem.contains("期权")) {
                            //从服务器网址列表得到网址
                            L.i(TAG, "serveraddr:" + sAddressItem);
                            addrSet.add(sAddressItem.split("\\|")[0]);
                        }
                    }
                }
            }
        }
        //处理本地brokers文件中的网址
        {
            MIniFile brokersCfg = new MIniFile();
            // Second source: the "add" key of the "addr_list" section in the bundled brokers.cfg
            // asset, filtered with the same rules.
            brokersCfg.setData(brokersCfg.getFromAssets(activity, "brokers.cfg"));//获取券商列表配置文件
            String addrList = brokersCfg.ReadString("addr_list", "add", "");

            L.i(TAG, "addrList=" + addrList);
            int addrListCount = countOccurrences(addrList, "|");
            //遍历所有项目
            for (int i = 1; i <= addrListCount; i++) {
                String sAddressItem = STD.getPara(addrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(sAddressItem)) break;

                if (sAddressItem.contains(brokersInfo.qsName)) {
                    if (!sAddressItem.contains("期权")) {
                        //从brokers.cfg得到网址
                        L.i(TAG, "localaddr:" + sAddressItem);
                        addrSet.add(sAddressItem.split("\\|")[0]);
                    }
                }
            }
        }

        //得到最终服务器列表
        List<String> finalAddrList = new ArrayList<>(addrSet);

        //log
        for (String addr : finalAddrList) {
            L.i(TAG, "Final addr--->" + addr);
        }
        //保存交易网络列表(服务器用)...
        app.spUtils.putArray(finalAddrList, "addr_trade_gp");
        this.addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        //读取配置文件...
        L.i(TAG, "读取配置文件:" + "trade_server" + brokersInfo.qsdm + ".ini");
        // The configuration is reset before getTradeCfg so the new broker's trade config is read;
        // account types are then rebuilt from it.
        app.resetConfigurationFile();
        //重新读取配置文件
        tradeCfg = app.getTradeCfg();
        initAccountTypes();
    }

    //收到券商信息...
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo brokersInfo = brokersEvent.getBrokers();
        if (brokersInfo == null) return;
        //保存券商信息...
        applyBroker(brokersInfo);
        // Broker code and name are saved so restoreBroker can rebuild the broker on the next
        // visit.
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    //恢复券商信息...
    private void restoreBroker() {
        // Restoring runs only when the ini login qsdm is 0; a missing key reads as -1 and returns
        // at once, leaving the broker row without a listener.
        int qsdm0 = iniFile.ReadInt("login", "qsdm", -1);

        if (qsdm0 != 0) {
            return;
        }

        int qsdm = app.spUtils.getInt("brokers_code");
        // A stored code of 0 means no broker was chosen yet, so a prompt is shown instead.
        if (qsdm != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row opens the broker list only when no broker is set or the options account
        // is not logged in.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    //启动券商列表显示
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the broker list page; its choice comes back as a BrokersEvent to onEvent.
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
            }
        }
    };

    //处理交易服务器不能连接时出现的异常
    private void showErrorDialog(String tipStr) {
        //正在选择服务器...
        if (isAddressChoosing) return;
        try {
            // Any dialog already showing is closed and replaced, so only one server-failure dialog
            // exists at a time.
            if (null != messageDialog && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(this, "提示", tipStr, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK opens the server picker so the user can try another address.
                    showAddressDialog();
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    //选择服务器列表对话框的显示...
    private void showAddressDialog() {
        List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String joinAddress = app.mConnectAddress.gpAddress;
        // With no saved addresses the picker is not shown.
        if (addresses == null || addresses.size() < 1) {
            return;
        }

        List<String> addrName = new ArrayList<>();
        int index = 0, position = 0;

        for (String address : addresses) {
            // The second "|" field of each address is used as its display name, and the address in
            // use is marked and pre-selected.
            String item = STD.getValue(address, 2, '|');

            if (TextUtils.equals(address, joinAddress)) {
                item += " (当前连接服务器)";
                position = index;
            }
            addrName.add(item);
            index++;
        }

        isAddressChoosing = true;
        SingleChoiceDialog scDialog = new SingleChoiceDialog(this);
        scDialog.setTitle("选择交易服务器");
        scDialog.setData(addrName, position, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String data, int position) {
                // Reconnects with only the chosen address, through the same path as the login
                // button.
                List<String> addr = new ArrayList<>();
                addr.add(addresses.get(position));
                L.i("address==选择==>" + addr.get(0));
                connectTrade(addr);
                isAddressChoosing = false;
            }
        });
        scDialog.show();
    }

    //初始化配置, 以创建账号类型, 安全方式(验证码), 营业部代码等
    private void initAccountTypes() {
        // Reads the config on first use; applyBroker replaces tradeCfg before calling this again.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accType = tradeCfg.ReadString("login", "账号类型", "");//账户类型
        String safeModeStr = tradeCfg.ReadString("login", "安全方式", "");//安全方式
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");//文件版本

        // Items are separated by "|", and inside each item the label is at comma field 1 and the
        // code at field 2; e.g. "客户号,7" gives label "客户号" and code 7.
        String[] items = accType.split("\\|");
        if (items.length <= 1) {//账户类型只有一种时,隐藏
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        accountTypes.clear();
        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                KeyValue accTypeData = new KeyValue();
                accTypeData.label = STD.getValue(items[i], 1, ',');//第一项是类型描述
                accTypeData.code = STD.getValueInt(items[i], 2, ',');//第二项,本地使用的编号
                //第三项
                int code1 = STD.getValueInt(items[i], 3, ',');
                accountTypes.put(i, accTypeData);
            }
        }

        int accTypeNo = app.spUtils.getInt("account_type_gp", -1);
        if (accTypeNo == -1) {
            // With nothing saved the first configured type is used.
            accTypeNo = accountTypes.get(0).code;//如果没有存过 则获取配置中的第一个值
        }
        if (accTypeNo == 7) {
            tvAccType.setText("账户类型(客户号)");
        } else {
            tvAccType.setText("账户类型(资金账号)");
        }
        accountType = accTypeNo;

        // Safe-mode items use the same "|" list, but their code is at comma field 3, not field 2.
        String[] safeItems = safeModeStr.split("\\|");
        authTypes.clear();

        if (items.length > 0) {
            for (int i = 0; i < safeItems.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(safeItems[i], 1, ',');//安全方式描述
                item.code = STD.getValueInt(safeItems[i], 3, ',');//安全方式编号

                int code1 = STD.getValueInt(safeItems[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        // The safe-type view is refreshed before the branch spinner is set up from the same
        // config.
        updateAuthCodeView();//使用安全方式更新验证码图或按钮
        setupYybSpinner();//设置营业部
    }

    //显示修改口令弹窗
    private void showModifyPwdDialog() {
        // The custom view holds the old, new and confirm fields; confirming passes it to
        // modfiyPwd.
        View modifyPwd = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog build = new MultifunctionDialog(this);
        build.setMessageTitle("修改口令");
        build.showCustomView(modifyPwd, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                modfiyPwd(modifyPwd);
            }
        });
        build.show();
    }

    //发送修改口令
    private void modfiyPwd(View tempView) {
        EditText etPwd = (EditText) tempView.findViewById(R.id.et_pwd);//原密码
        EditText etNewPwd = (EditText) tempView.findViewById(R.id.et_newPwd);//新密码
        EditText etConfirmPwd = (EditText) tempView.findViewById(R.id.et_confirmPwd);//确认密码

        String tmpPwd = etPwd.getText().toString().trim();
        // All three fields must be non-empty and the new and confirm values must match; any
        // failure stops with a toast and sends nothing.
        if (TextUtils.isEmpty(tmpPwd)) {
            showToast("请输入原密码");
            return;
        }
        String tmpNewPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(tmpNewPwd)) {
            showToast("请输入新密码");
            return;
        }
        String tmpConfirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(tmpConfirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(tmpNewPwd, tmpConfirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Saved before sending so the token change reply can store the new token in BasicInfo.
        commandPwd = tmpNewPwd;
        //发送修改口令...
        sendModifyPwd(tmpPwd, tmpNewPwd, 4);
    }

    //发送修改口令...
    private void sendModifyPwd(String tmpPwd, String tmpNewPwd, int type) {
        // The change is authorised with the login's fund account and trade password; type 4 marks
        // the value as an authentication token.
        ModfiyPwdBean pwdInfo = new ModfiyPwdBean();
        pwdInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;//资金账户
        pwdInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;//交易密码
        pwdInfo.pwd = tmpPwd;//原密码
        pwdInfo.newPwd = tmpNewPwd;// 新密码
        pwdInfo.pwdType = type;// 密码类型 4 认证口令
        if (app != null) {
            TradeGpNet qqTrade = app.mTradegpNet;
            if (null != qqTrade) {
                qqTrade.setHandler(mainHandler);//设个handler回调
                app.mTradegpNet.changePassword(pwdInfo);
            }
        }
    }

    //股票账号登录...
    private void doTradeLogin(final String account, final String tradePwd, final int type) {
        // Resolves the public IP first; if that fails the local address is sent instead. The
        // request goes out from the callback, so it is asynchronous.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doTradeLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                doTradeLogin(account, tradePwd, type, ip);
            }
        });
    }

    //股票账号登录...真正执行
    private void doTradeLogin(final String account, final String tradePwd, final int type, String ip) {
        TradeLoginBean info = new TradeLoginBean();
        // att and market are always 0 here, while the branch code comes from the spinner adapter
        // through app.yybCode.
        info.type = type;
        info.att = 0;
        info.market = 0;
        info.account = account;

        info.tradePwd = tradePwd;
        info.phone = app.spUtils.getString("phone");
        info.ip = ip;
        info.mac = NetUtils.getLocalMacAddress(this);
        info.imei = app.IMEI;
        info.imsi = app.IMSI;
        info.iccid = app.ICCID;
        info.lineNumber = app.LINENUMBER;
        info.version = app.ql_version;
        info.code_yyb = app.yybCode;
        info.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;//机型,操作系统版本号

        // Only token mode 4 sends the typed code as safePwd; every other mode sends an empty
        // string.
        if (safeType == 4) {
            info.safeType = safeType;
            info.safePwd = etAuthCode.getText().toString().trim();
        } else {
            info.safeType = safeType;
            info.safePwd = "";
        }
        info.fileVersion = app.fileVersion;//文件版本号

        if (app != null) {
            TradeGpNet qqTrade = app.mTradegpNet;
            if (null != qqTrade) {
                qqTrade.setHandler(mainHandler);//设个handler回调
                app.mTradegpNet.login(info);
            }
        }

        // The full request bean is serialized to JSON and kept under "gplogin_info".
        Gson gson = new Gson();//使用Gson
        String userInfoString = gson.toJson(info);
        app.spUtils.putString("gplogin_info", userInfoString);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 122 is handled; either answer goes on to connect, and a denial sends
        // fixed placeholder identifiers.
        if (requestCode == 122) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                connectTrade(addrList);
            } else {
                // permission denied
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTrade(addrList);
            }
        }
    }

    //----------以下为营业部模块代码----------
    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // The spinner is shown only when the config value is exactly "yes"; the default "no" hides
        // it.
        String isShowYyb = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(isShowYyb, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }

        //营业部
        if (businessFlag == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            // Branch count comes from DepAccount, and each entry depK is stored as its name plus
            // field 3; e.g. "name,a,12" becomes "name,12".
            int DepAccount = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);//营业部数量
            depAccounts = new String[DepAccount];
            for (int kb = 0; kb < DepAccount; kb++) {
                //遍历营业部
                String DepAcc = zhongtaiIni.ReadString("trade_zhongtai", "dep" + (kb + 1), "");
                if (DepAcc.length() > 0) {
                    String name = STD.getValue(DepAcc, 1, ',');
                    int asd = STD.getValueInt(DepAcc, 3, ',');
                    depAccounts[kb] = name + "," + asd;
                }
            }
            yybAdapter = new myAdapter();
            spinnerYyb.setAdapter(yybAdapter);    // 调用setAdapter方法关联适配器
            // Restores the last saved spinner position.
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            this.rlYybCode.setVisibility(View.GONE);
        }
    }

    //营业部的Adapter
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows when the branch list has not been built.
            return depAccounts == null ? 0 : depAccounts.length;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView; //可复用的布局
            if (null == view) {
                view = LayoutInflater.from(XiBuEtfLoginForGPActivity.this.activity).inflate(R.layout.ql_spinner_yyb_item, parent, false);

                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.tv_text); //获取布局中的控件；

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();//复用已有的布局
            }
            // A null slot becomes an empty label, and its code is only read when the slot is not
            // null.
            String[] yuweiArr = (depAccounts[position] == null ? "" : depAccounts[position]).split(",");
            // Drawing the selected row records the branch and sets app.yybCode, which doTradeLogin
            // sends as code_yyb.
            if (position == spinnerYyb.getSelectedItemPosition() && depAccounts[position] != null) {
                selectedDep = depAccounts[position];
                selectedDepIndex = position;//记住选中营业部
                app.yybCode = yuweiArr[1];
            }
            holder.text.setText("" + yuweiArr[0]);//根据position对控件赋值

            return view;
        }

        public final class ViewHolder {
            public TextView text;
        }
    }

    //获取营业部
    private int getBusinessCode() {
        // Returns the saved spinner position from "Busines_Code".
        String businessCode = "" + app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(businessCode)) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }
}
