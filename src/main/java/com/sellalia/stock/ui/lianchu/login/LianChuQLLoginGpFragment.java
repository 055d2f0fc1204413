/*
 * Runs the stock-trading login screen. It fills the views from the app's ini and trade config:
 * account types, verification methods, an optional branch list, the saved account and the session
 * minutes. It checks the input, connects to a trade server and logs in. From the login click,
 * control goes through connectTrade and then by message code through dispatchMessage. A ready
 * reply leads to queryIpAndLogin and sendTradeLogin; a registration reply stores the credentials,
 * walks through the account-hint and risk dialogs, and reaches proceedLogin, which either forces a
 * command-password change or calls finishLoginSuccess to save the account and close the activity.
 * Most shared state sits on the app object mApp, and getLayoutId, initData and initView must run
 * in that order because each uses what the previous one sets.
 */
package com.sellalia.stock.ui.lianchu.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.sellalia.common.base.BaseFragment;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易登陆页
 */
public class LianChuQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LianChuQLLoginGpFragment.class.getSimpleName();
    /**
     * Serializer shared by the account-slot helpers in AccountTool when saving and reading the
     * GP_Account entries.
     */
    public Gson gson = new Gson();
    /**
     * The fragment's own preferences helper, assigned in initData. Account slots are read and
     * written through it, while most other keys go through mApp.spUtils.
     */
    public SPUtils spUtils;
    /**
     * Toggles the clear button for the account field so it is visible only while the field holds
     * text.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text, including a masked saved account, shows the clear button;
            // clearing the field hides it again.
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);

            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };
    LoginPopupWindow loginPopupWindow;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private TextView tvTitle;
    private TextView tvBack;
    private LinearLayout layoutLoginGpOn;
    private TextView tvLoginMinute;
    private Spinner spinnerYyb;
    private RelativeLayout rlYybCode;
    private ImageView ivYyb;
    private ImageView ivUser;
    /**
     * Ini source for the branch entries read in initDepartmentSpinner; set only when a branch is
     * required.
     */
    private MIniFile tradZtIniFile;
    /**
     * Server addresses used by the login click and the permission result: the stored list for this
     * broker, filtered by the saved selection keyword.
     */
    private List<String> tradeAddressList;
    private myAdapter adapter = null;
    /**
     * 1 when the trade config says a branch must be chosen, otherwise -1. It gates both the
     * spinner and saveBusinessCode.
     */
    private int needDepSelect = -1;// 是否需要营业部
    private String selectedDepText = "";
    /**
     * Spinner position of the chosen branch, captured in myAdapter.getView and persisted as
     * Busines_Code after a successful login.
     */
    private int selectedDepIndex = -1;  //哪个营业部
    /**
     * Static, so all instances of this fragment share it. It is rebuilt each time
     * initDepartmentSpinner runs with branches enabled. Each slot holds "name,code", or null where
     * the ini entry was empty.
     */
    private static String[] depAccountList = null;
    /**
     * Real account number sent to the server and saved after login. It can differ from the field
     * text when that text is masked.
     */
    private String accountName;
    private String password;
    /**
     * Unmasked account behind the masked text in etAccount, taken from preferences or from the
     * account manager result.
     */
    private String zjzhAccount;

    /**
     * 验证码
     */
    private EditText etAuthCode;  //验证码
    private ImageView ivAuthCode; //验证码取到的位图

    private TextView tvAccountType;  //账户类型
    private RelativeLayout rlLoginAuthCode; //验证码是否显示标志
    /**
     * Read in initData from the LoginAuthCode section. Only 1 shows the captcha row and makes
     * checkAuthCode enforce the code.
     */
    private int authCodeMode = -1;//验证码
    /**
     * Code of the chosen account type; 7 switches the label to the client-number wording. It is
     * sent as the login type.
     */
    private int accountType;  //账户类型
    /**
     * Text of the captcha currently drawn; checkAuthCode compares typed input against it exactly.
     */
    private String authCodeText;
    private AuthCode authCodeGen = new AuthCode();

    /**
     * 指令
     */
    private int safeType; // 认证方式
    /**
     * Command password: set from the verification field before login, or to the new value during a
     * password change, and copied into the account info.
     */
    private String commandPassword;  //指令
    /**
     * Broker trade config, loaded lazily from mApp and replaced by applyBroker after the
     * configuration is reset.
     */
    private MIniFile tradeCfg = null;
    /**
     * Account types parsed from the config, keyed by their position 0..n-1, so get(i) follows the
     * config order.
     */
    private SparseArray<KeyValue> accountTypeList = new SparseArray<KeyValue>();
    private Button btnCheck;  //点击验证按钮
    private TextView tvClear;
    /**
     * Verification methods parsed the same way, also keyed by position.
     */
    private SparseArray<KeyValue> authCodeTypeList = new SparseArray<KeyValue>();
    private QlMobileApp mApp;
    /**
     * The single connection-error dialog. It is kept so a new one replaces the old, and so
     * showMessageDialog is skipped while it is up.
     */
    private DialogUtils errorDialog; // 登录错误dialog
    /**
     * Set while the server chooser is open so showConnectErrorDialog does not stack a dialog over
     * it; cleared on selection or on a new connect.
     */
    private boolean addressDialogShowing;//是否显示地址dialog

    /**
     * Besides returning the layout, it sets mApp and iniFile, which initData and initBase depend
     * on, so it must run before them.
     */
    @Override
    public int getLayoutId() {
        mApp = app;
        iniFile = mApp.getMIniFile();
        // When the SMS switch is on and no phone number is stored, the verification activity is
        // opened first. A cancelled result finishes the host activity in onActivityResult.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(mApp.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Needs the views and authCodeMode set by initData. It fills the broker, the account and
     * verification types, the saved account, the captcha row and the session minutes, then loads
     * the address list.
     */
    @Override
    public void initView() {
        //先初始化base值
        initBase();
        //初始化两种类型
        initAccountTypes();

        tvTitle.setText(R.string.ql_gp_trade_login);
        //输入框显示默认账号
        String account = app.spUtils.getString("account_gp");
        // The saved account is shown masked. The real value is kept in zjzhAccount so the login
        // click can restore it.
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            etAccount.setText(StringUtils.maskSensitive(account));
            // Moves the cursor to the end of the shown text.
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
        //切换验证码
        if (authCodeMode == 1) {
            // Captcha mode draws a fresh code at once so the row never shows an empty image.
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthCode.setVisibility(View.GONE);
        }

        //保存的登录时间
        String minutes = mApp.spUtils.getString("ProgressTimeGP_progress");
        // A minutes value the user saved earlier overrides the app default and is pushed back into
        // mApp.ProgressTimeGP.
        if (!TextUtils.isEmpty(minutes)) {
            tvLoginMinute.setText(minutes + "分钟");
            mApp.ProgressTimeGP = minutes;

        } else {
            tvLoginMinute.setText(mApp.ProgressTimeGP + "分钟");
        }
        tradeAddressList = mApp.spUtils.getArray("addr_trade_gp");
        // Filters the stored addresses with the saved selection key; the result is what
        // connectTrade receives from the login click.
        tradeAddressList = filterByKeyword(tradeAddressList, mApp.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * Called last in initData, after every view field is found, since each listener is set on
     * those fields.
     */
    protected void bindClickListeners() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginGpOn.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // Touches on the password field go to the keyboard dialog through ListenerUtil instead of
        // the default input.
        etPassword.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }


    //验证码模块__________________________________________________________________________________
    private void refreshAuthCode() {
        // Draws a new 4-character code, shows it as the image's background and usually clears the
        // input so the old answer cannot be reused.
        authCodeText = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen.createAuthCode(authCodeText));
        authCodeGen.createAuthCode(authCodeText).getBitmap().recycle();

        // In debug builds the typed text is kept unless the verification method is the image
        // captcha; release builds always clear it.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText("");
            }
        } else {
            etAuthCode.setText("");
        }
    }


    /**
     * Passes at once for any method other than the captcha (safeType not 0), or when the captcha
     * row is off (authCodeMode not 1).
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }

        String authCode = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (authCode.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        } else if (!authCodeText.equals(authCode)) {
            // A wrong entry also redraws the code, so the user must read and type the new one.
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }


    /**
     * Returns the branch position saved by saveBusinessCode; initDepartmentSpinner preselects the
     * spinner with it.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty("" + mApp.spUtils.getInt("Busines_Code"))) {
            return mApp.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }


    /**
     * Final success step. It marks the stock login, remembers the real account for the next visit,
     * moves it to the newest account slot, announces the login, saves the time and branch, and
     * closes the activity.
     */
    private void finishLoginSuccess() {
        mApp.isGpLogin = true;
        mApp.spUtils.putString("account_gp", accountName);
        removeOldAccount();
        // Posted sticky so EventBus subscribers that register after this fragment is gone still
        // receive the login event.
        EventBus.getDefault().postSticky(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }


    //初始化两种类型__________________________________________________________________________________
    private void initAccountTypes() {
        // Parses the '|'-separated "账号类型" and "安全方式" entries of the trade config into the two
        // KeyValue lists, then restores the saved choices. It runs again on every broker change.
        if (tradeCfg == null) tradeCfg = mApp.getTradeCfg();
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeTypeStr = tradeCfg.ReadString("login", "安全方式", "");

        //解析券商配置文件的版本号记录
        mApp.fileVersion = tradeCfg.ReadString("base", "ver", "");

        //解析账户类型
        String[] accountTypeStrs = accountTypeStr.split("\\|");
        // The type chooser arrow is hidden when the config offers at most one account type;
        // onClick also ignores it then.
        if (accountTypeStrs.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeList.clear();
        if (accountTypeStrs.length > 0) {
            for (int i = 0; i < accountTypeStrs.length; i++) {
                KeyValue keyValue = new KeyValue();
                // For account-type entries, comma field 1 is the label and field 2 the code; for
                // example "Fund,1" gives label Fund and code 1.
                keyValue.label = STD.getValue(accountTypeStrs[i], 1, ',');
                keyValue.code = STD.getValueInt(accountTypeStrs[i], 2, ',');
                STD.getValueInt(accountTypeStrs[i], 3, ',');
                accountTypeList.put(i, keyValue);
            }
        }
        // With no saved choice, the first configured type is used, so the config must list at
        // least one entry.
        int type = mApp.spUtils.getInt("account_type_gp", -1);
        if (type == -1) {
            type = accountTypeList.get(0).code;
        }
        // Code 7 shows the client-number label; every other code shows the fund-account label.
        if (type == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = type;
        //解析认证方式类型
        String[] authCodeTypeStrs = authCodeTypeStr.split("\\|");
        authCodeTypeList.clear();
        if (accountTypeStrs.length > 0) {
            for (int i = 0; i < authCodeTypeStrs.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authCodeTypeStrs[i], 1, ',');
                // Verification entries keep their code in comma field 3 rather than field 2.
                keyValue.code = STD.getValueInt(authCodeTypeStrs[i], 3, ',');
                STD.getValueInt(authCodeTypeStrs[i], 2, ',');
                authCodeTypeList.put(i, keyValue);
            }
        }
        // Both must follow the parsing: initAuthCodeType reads authCodeTypeList, and the branch
        // spinner depends on the config just loaded.
        initAuthCodeType();
        initDepartmentSpinner();

    }

    //移除相同账号___________________________________________________________________________
    private void removeOldAccount() {
        // Scans slots GP_Account0..COUNTGP and clears the first one saved under this account name.
        // saveAccount then writes it to a new slot. For example, with COUNTGP 2 and the account in
        // slot 1, slot 1 is cleared, the account goes to slot 3, and 3 is stored as the count.
        for (int i = 0; i < mApp.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null && TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, accountName)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccount();

        // The count is persisted after saveAccount has incremented it, so initData reloads the
        // right upper bound next time.
        mApp.spUtils.putInt("GPACCOUNTVELUE", mApp.COUNTGP);  //保存账号数量
    }

    //初始化验证方式_________________________________________________________________________
    private void initAuthCodeType() {
        // Chooses the saved verification method or the first configured one, then sets the field's
        // input type, hint, image and chooser button to match. Nothing changes when the config
        // lists none.
        if (authCodeTypeList.size() > 0) {
            int type = mApp.spUtils.getInt("auth_code_gp", -1);
            if (type == -1) {
                type = authCodeTypeList.get(0).code;
            }
            // With several methods, the chooser button stays visible and shows the label of the
            // chosen code.
            if (authCodeTypeList.size() != 1) {
                for (int i = 0; i < authCodeTypeList.size(); i++) {
                    if (authCodeTypeList.get(i).code == type) {
                        btnCheck.setText(authCodeTypeList.get(i).label);
                        break;
                    }
                }
                // Code 0 is the image captcha with numeric input; any other code is a masked
                // numeric command password and the field is emptied.
                if (type == 0) {//验证码
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);//验证图片显示
                    btnCheck.setVisibility(View.VISIBLE);//显示点击验证
                    etAuthCode.setHint("请输入验证码");
                } else {//口令
                    ivAuthCode.setVisibility(View.GONE);//验证图片隐藏
                    btnCheck.setVisibility(View.VISIBLE);//显示点击验证
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText(""); //最好是将输入框内的内容清空
                }
            } else {//只有一种验证方式
                // With a single method there is nothing to choose, so the button is hidden for the
                // captcha and kept only as a label for a command password.
                if (authCodeTypeList.get(0).code == 0) {//验证码
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {//口令
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText(""); //最好是将输入框内的内容清空
                    btnCheck.setText(authCodeTypeList.get(0).label);
                }
            }
            // safeType drives checkAuthCode, sendTradeLogin and the chooser's preselection.
            safeType = type;
        }
    }

    //保存营业部选择________________________________________________________________
    private void saveBusinessCode() {
        // The branch index is stored only when branches are required, so a broker without branches
        // keeps any older value.
        if (needDepSelect == 1) {
            mApp.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }


    //保存账号信息________________________________________________________________
    private void saveAccount() {
        // Increments COUNTGP first, so the account goes into a slot after every existing one.
        mApp.COUNTGP++;
        Account user = new Account();
        String account = accountName;
        String pwd = password;

        user.accName = account;
        user.accPwd = pwd;

        // Each shareholder account from the login reply is stored as a Shares entry under the
        // saved account.
        for (AccountInfo.StockHolderInfo stockHolderInfo : mApp.gpAccountInfo.gdzhList) {
            String gdzh = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, spUtils, "GP_Account" + mApp.COUNTGP);
    }

    //保存登录时间______________________________________________________________
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stored as text in "yyyy-MM-dd HH:mm:ss" form under login_time_gp.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        mApp.spUtils.putString("login_time_gp", str + "");
    }


    //初始化营业列表________________________________________________________________________________________
    private void initDepartmentSpinner() {
        // Shows the branch spinner only when the config value is exactly "yes". It fills
        // depAccountList from the trade_zhongtai section's DepAccount count and its dep1..depN
        // entries.
        if (tradeCfg == null) tradeCfg = mApp.getTradeCfg();

        String needSetYYb = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(needSetYYb, "yes")) {
            needDepSelect = 1;
        } else {
            needDepSelect = -1;
        }

        if (needDepSelect == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            tradZtIniFile = mApp.getTradZtMIniFile();
            // A missing DepAccount count gives 0, which makes an empty array and an empty spinner.
            int nDepCount = tradZtIniFile.ReadInt("trade_zhongtai", "DepAccount", 0);
            depAccountList = new String[nDepCount];

            for (int j = 0; j < nDepCount; j++) { // 初始化营业部列表
                String nDep = "dep" + (j + 1);
                String nDepAccount = tradZtIniFile.ReadString("trade_zhongtai", nDep, "");

                // Empty entries leave a null slot; myAdapter shows it as a blank row and never
                // selects it.
                if (nDepAccount.length() > 0) {
                    String depName = STD.getValue(nDepAccount, 1, ',');
                    int depCode = STD.getValueInt(nDepAccount, 3, ',');
                    // Comma field 1 is the name and field 3 the code. For example "North,x,12"
                    // becomes "North,12", which getView splits back into label and yybCode.
                    depAccountList[j] = depName + "," + depCode;
                }
            }
            adapter = new myAdapter();
            spinnerYyb.setAdapter(adapter);//spinnerYyb---设置营业厅的下拉
            // The saved branch position is restored as the initial selection.
            int index = getBusinessCode();
            spinnerYyb.setSelection(index);
        } else {//去掉营业厅业务
            rlYybCode.setVisibility(View.GONE);
        }
    }

    //显示地址选择窗口___________________________________________________________________________
    private void showTradeServerDialog() {


        // Lists the stored addresses for this broker with the current one marked, and reconnects
        // using only the address picked.
        final List<String> addrs = mApp.spUtils.getArray("addr_trade_gp");
        String mCurrAddr = mApp.mConnectAddress.gpAddress;



        // With no stored addresses the chooser is not shown, and addressDialogShowing stays false.
        if (addrs==null||addrs.size() < 1) {
            return;
        }


        List<String> list = new ArrayList<>();
        int index = 0;
        int nowindex = 0;
        for (String info : addrs) {
            // The label is field 2 of the address entry, as split on '|' by STD.getValue.
            String tag = STD.getValue(info, 2, '|');
            if (TextUtils.equals(info, mCurrAddr)) {
                tag = tag + " (当前连接服务器)";
                // Only an entry exactly equal to the current connection address is marked and
                // preselected; otherwise the first row is preselected.
                nowindex = index;
            }
            list.add(tag);
            index++;
        }
        addressDialogShowing = true;


        SingleChoiceDialog account_dialog = new SingleChoiceDialog(context);
        account_dialog.setTitle("选择交易服务器");
        account_dialog.setData(list, nowindex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String inputs, int witch) {
                final List<String> addresss = new ArrayList<>();
                // The chosen address is wrapped in a one-item list so connectTrade tries that
                // server alone.
                addresss.add(addrs.get(witch));
                L.i("address==选择==>" + addresss.get(0));
                connectTrade(addresss);
                addressDialogShowing = false;
            }
        });
        account_dialog.show();

    }


    //修改密码
    private void showModifyPwdDialog() {
        // The dialog layout supplies the old, new and confirm fields; its confirm action hands the
        // whole view to modfiyPwd.
        final View priceView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dg = new MultifunctionDialog(getActivity());
        dg.setMessageTitle("修改口令");
        dg.showCustomView(priceView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String inputs, int witch) {
                modfiyPwd(priceView);
            }
        });
        dg.show();
    }

    //初始化base___________________________________________________________________
    public void initBase() {
        // Runs only when the ini qsdm value is 0. A broker saved in preferences is then rebuilt
        // and applied; otherwise the user is prompted to choose one.
        int nQsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (nQsdm != 0) {
            return;
        }
        int defaultBrokersCode = mApp.spUtils.getInt("brokers_code");
        if (defaultBrokersCode != 0) {
            mApp.mBrokersInfo = new BrokersInfo();
            mApp.mBrokersInfo.qsdm = mApp.spUtils.getInt("brokers_code");
            mApp.mBrokersInfo.qsName = mApp.spUtils.getString("brokers_name");
            applyBroker(mApp.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // Tapping the account row opens the broker selector only while no broker is set or no
        // trade login is active.
        if (mApp.mBrokersInfo == null || !mApp.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }


    //选择券商网络连接________________________________________________________
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        // Opens the broker selection screen by router path; the choice comes back as a
        // BrokersEvent to onEvent.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Checks that each of the three fields is non-empty and that new and confirm match, stopping
     * at the first failure with a toast.
     */
    public void modfiyPwd(View view) {
        EditText pwd_et = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwd_et = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwd_et = (EditText) view.findViewById(R.id.et_confirmPwd);


        String pwd = pwd_et.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }

        String newPwd = newPwd_et.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        String confirmPwd = confirmPwd_et.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // The new value is kept so the success reply (arg1 25) can store it as the account's
        // command password.
        commandPassword = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both started activities use request code 1, so the branch is chosen only by result code.
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled result, whether from the verification or the account manager screen,
        // closes the whole login activity.
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 0x241) {
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches every click set in bindClickListeners by view id.
        int id = view.getId();
        if (id == R.id.btn_login_trade) {//登陆
            String account = etAccount.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            // Login checks run in this order: network, non-empty account, password, captcha,
            // privacy consent, then the phone-state permission. The first failure stops the click.
            if (!NetUtils.isNetWorkConnected(context)) {//你的网络异常，请检查!
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field may show a masked number, so replaceIfMasked gets the stored real number
            // and yields the account actually sent.
            accountName = StringUtils.replaceIfMasked(account, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }
            if (!checkPrivacyChecked(R.id.cb_agree)){
                return;
            }
            // 检查IMEI权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission only the tip dialog is shown and no connection starts;
                // onRequestPermissionsResult for code 122 continues the login either way.
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // The device identifiers are read into mApp before connecting, because
                // sendTradeLogin copies them into the request.
                mApp.IMEI = NetUtils.getIMEI(getActivity());
                mApp.IMSI = NetUtils.getIMSI(getActivity());
                mApp.ICCID = NetUtils.getICCID(getActivity());
                mApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(tradeAddressList);
            }
        } else if (id == R.id.layout_logingp_on) {
            // A new popup is built on each click; its callback stores the chosen value as the
            // session minutes in the label, preferences and mApp.ProgressTimeGP.
            loginPopupWindow = new LoginPopupWindow(getActivity(), 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(layoutLoginGpOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String accountName) {
                        tvLoginMinute.setText(accountName + "分钟");
                        mApp.spUtils.putString("ProgressTimeGP_progress", accountName + "");
                        mApp.ProgressTimeGP = accountName;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            // The arrow icon opens the branch spinner as if it had been tapped.
            spinnerYyb.performClick();
        } else if (id == R.id.iv_user) {
            // Opens the account manager; a picked account returns with result code 0x241.
            Intent accountIntent = new Intent(getActivity(), AccountManageActivity.class);
            accountIntent.putExtra("from_which_page_account", 14);
            startActivityForResult(accountIntent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {//展示账户类型
            // Nothing to choose with one or no account type.
            if (accountTypeList.size() <= 1) {
                return;
            }
            //选择不同的类型
            showAccountTypeDialog(accountTypeList);
        } else if (id == R.id.bt_check) {//验证方式的按钮点击事件
            // Nothing to choose with one or no verification method.
            if (authCodeTypeList.size() <= 1) {
                return;
            }
            showAuthCodeTypeDialog(authCodeTypeList);
        } else if (id == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    //初始化UI____________________________________________________________________________
    @Override
    public void initData() {
        // Reads authCodeMode, finds every view, loads the saved account-slot count, sets up
        // privacy consent and binds listeners. initView depends on all of these.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        //读配置文件,是否需要验证码
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        tvTitle = rootView.findViewById(R.id.tv_title);
        tvBack = rootView.findViewById(R.id.tv_back);
        tvBrokerName = rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = rootView.findViewById(R.id.iv_qsicon);
        etAccount = rootView.findViewById(R.id.et_user);
        etPassword = rootView.findViewById(R.id.et_pwd);
        tvAccountType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginGpOn = rootView.findViewById(R.id.layout_logingp_on);
        tvLoginMinute = rootView.findViewById(R.id.tv_logingp_minute);

        spinnerYyb = rootView.findViewById(R.id.spinner_yyb);
        TextView tvYyb = rootView.findViewById(R.id.tv_yyb);
        rlYybCode = rootView.findViewById(R.id.rl_yyb_code);
        ivYyb = rootView.findViewById(R.id.iv_yyb2);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        rlLoginAuthCode = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        // COUNTGP becomes the last used slot number, which removeOldAccount scans up to and
        // saveAccount builds on.
        mApp.COUNTGP = mApp.spUtils.getInt("GPACCOUNTVELUE");
        //指令
        btnCheck = (Button) rootView.findViewById(R.id.bt_check);
        // The consent checkbox is set up only when ScreenShotUtil reports support; the login click
        // still calls checkPrivacyChecked.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
        etAccount.addTextChangedListener(accountTextWatcher);
        /**使隐私协议可点击*/
        ListenerUtil.setCheckPrivacyView(requireActivity(),rootView,R.id.tv_check_privacy);
        bindClickListeners();
    }


    /**
     * Sends the user's risk-dialog choice value with the logged-in fund account and password.
     * Nothing is sent when the trade net is null.
     */
    private void sendMutualValue(String mutualValue) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualValue;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(info);
            }
        }
    }

    /**
     * First step of re-evaluating risk: asks for the question set for the protocol index. Its
     * reply arrives as arg1 36.
     */
    private void requestRiskQuestion(String index) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = index;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(info);
            }
        }
    }

    /**
     * Second step, sent after the questions arrive; its reply (arg1 37) supplies each question's
     * choices.
     */
    private void requestRiskPaper(String index) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = index;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(info);
            }
        }
    }

    /**
     * Third step, sent after the choices arrive; its reply (arg1 39) carries the paper title and
     * opens the questionnaire.
     */
    private void requestRiskAnswer(String index) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = index;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(info);
            }
        }
    }

    /**
     * Handles a broker picked in the selection screen on the main thread. The broker is applied
     * first, then its code and name are saved for initBase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo mBrokersInfo = brokersEvent.getBrokers();
        if (mBrokersInfo == null) return;
        applyBroker(mBrokersInfo);
        mApp.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        mApp.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // With the permission granted, the real identifiers are read. When denied, fixed
            // placeholder strings are used. Both paths connect with the filtered address list.
            case 122:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    mApp.IMEI = NetUtils.getIMEI(getActivity());
                    mApp.IMSI = NetUtils.getIMSI(getActivity());
                    mApp.ICCID = NetUtils.getICCID(getActivity());
                    mApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddressList);
                } else {
                    // permission denied
                    //其实登录交易还是可以继续的:)
                    mApp.IMEI = "NoPermissionGetIMEI";
                    mApp.IMSI = "NoPermissionGetIMSI";
                    mApp.ICCID = "";
                    mApp.LINENUMBER = "";
                    connectTrade(tradeAddressList);
                }
                return;
        }
    }

    /**
     * Runs after the registration step. With the risk flow enabled, the account hint is shown
     * first if present, then the risk dialog; otherwise login proceeds at once.
     */
    @Override
    protected void onRegisterConfirmed() {
        if (app.gpSdxEnable) {
            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
            if (!TextUtils.isEmpty(accountHint)) {
                Bundle bundle = new Bundle();
                bundle.putString("dialog_content", accountHint);
                bundle.putString("dialog_button", getString(R.string.ql_ok));
                SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                // The risk dialog opens only after the hint dialog's button is pressed, so the two
                // never show together.
                dialog.setButtonListener(item -> {
                    dialog.dismiss();
                    showRiskInfoDialog();
                });
                dialog.show(getFragmentManager(), "accounthint");
            } else {
                showRiskInfoDialog();
            }
        } else {
            proceedLogin();
        }
    }

    /**
     * 连接交易服务器
     *
     * @param list 交易服务器地址
     */
    private void connectTrade(List<String> list) {
        // Shows progress and has mApp build the trade net for the given addresses. Replies go to
        // this fragment's handler.
        addressDialogShowing = false;
        showProgress("登录中，请稍侯...");
        // A null net means no usable address, so progress is closed and the user is told instead
        // of waiting.
        mApp.initGpTradeNet(list);
        if (mApp.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        mApp.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + mApp.mTradegpNet.isConnected());
        // A net that reports it is not connected is released; only a connected one starts the
        // trade handshake with the fixed version tag.
        if (!mApp.mTradegpNet.isConnected()) {
            mApp.mTradegpNet.release();
        } else {
            mApp.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Shows the server's risk text; the button chosen and the ForceRiskBJ flag decide whether
     * login continues, a link opens, or a risk re-evaluation starts. With no risk text login
     * proceeds directly.
     */
    private void showRiskInfoDialog() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;

        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // The flag is read once here and used in the button callback after the dialog is gone.
            String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;    //强制风险揭示
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // With the flag empty or "0", any button value except "0" continues the login;
                    // "0" only closes the dialog and the user stays here.
                    if (TextUtils.isEmpty(forceRiskBj) ||
                            "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                        } else {
                            proceedLogin();
                        }

                    }
                    // With flag "1", values 1 and 2 continue the login, while 3 and 4 send the
                    // user to QQBIniURL.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                        } else {
                            if ("1".equals(item.value) || "2".equals(item.value)) {
                                proceedLogin();
                                return;
                            } else if ("3".equals(item.value) || "4".equals(item.value)) {
                                String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(QQBIniURL)) {
                                    // An address starting with http opens in the system viewer.
                                    // Anything else is read as comma data whose second field
                                    // begins with the protocol index, e.g. "a,5x" gives "5", which
                                    // starts the question request.
                                    if (QQBIniURL.toLowerCase().startsWith("http")
                                            || QQBIniURL.toLowerCase().startsWith("https")) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(QQBIniURL);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    } else {
                                        protocolIndex = QQBIniURL.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        requestRiskQuestion(protocolIndex);      //重新风险测评
                                    }
                                }

                            }
                        }
                    }
                    // MutualBJ of "1" means the chosen value is also reported to the server, in
                    // the flag "2" branch only.
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;  //上送
                    // Flag "2" acts like "1" but reports the choice first, even for value "0",
                    // which still does not continue the login.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj))
                                sendMutualValue(item.value);

                        } else {
                            if ("1".equals(item.value) || "2".equals(item.value)) {
                                if ("1".equals(mutualBj))
                                    sendMutualValue(item.value);
                                proceedLogin();

                            } else if ("3".equals(item.value) || "4".equals(item.value)) {
                                String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(QQBIniURL)) {
                                    if (QQBIniURL.toLowerCase().startsWith("http")
                                            || QQBIniURL.toLowerCase().startsWith("https")) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(QQBIniURL);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    } else {
                                        protocolIndex = QQBIniURL.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        requestRiskQuestion(protocolIndex);      //重新风险测评
                                    }
                                }

                            }
                        }
                    }
                }
            });

            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }


    /**
     * Counts non-overlapping matches of substr. index starts at -2 so the first search begins at
     * 0; for "x|y|z" and "|" the searches find 1 and 3, then -1, giving 2.
     */
    private int countOccurrences(String str, String substr) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2)
                index = -1;
            index = str.indexOf(substr, index + 1);
            if (index != -1)
                count++;
        }
        return count;
    }

    /**
     * 切换券商，收集该券商的交易地址并加载其配置文件
     */
    private void applyBroker(BrokersInfo mBrokersInfo) {
        // Shows the broker's name and icon, falling back to the default icon when no
        // appicon_<code> mipmap exists.
        tvBrokerName.setText(mBrokersInfo.qsName);
        mApp.mBrokersInfo = mBrokersInfo;
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // A set, so an address found both in saved preferences and in the bundled config is kept
        // once; set order replaces file order.
        HashSet<String> address = new HashSet<>();
        //处理前一次连接的 address
        String serverAddrList = mApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters sets how many addrN keys are tried, and the loop stops
            // at the first empty one.
            int sum = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= sum; i++) {
                String server = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(server)) {
                    break;
                }
                //兼容了多地址
                if (!server.contains(mBrokersInfo.qsName) || server.contains("期权")) {
                    //不是目标证券公司，跳过
                    continue;
                } else {
                    L.i(TAG, "serveraddr:" + server);
                    address.add(server.split("\\|")[0]);
                }
            }
        }
        //处理本地默认 address
        MIniFile mInifile = new MIniFile();
        // Reads the bundled brokers.cfg from assets as a second address source and filters it with
        // the same rule.
        mInifile.setData(mInifile.getFromAssets(context, "brokers.cfg"));
        String addrList = mInifile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int m = 1; m <= addrCount; m++) {
            String add1 = STD.getPara(addrList, "addr" + m, '=', ',');
            if (TextUtils.isEmpty(add1)) {
                break;
            }
            //兼容了多地址
            if (!add1.contains(mBrokersInfo.qsName) || add1.contains("期权")) {
                //不是目标证券公司，跳过
                continue;
            } else {
                L.i(TAG, "localaddr:" + add1);
                address.add(add1.split("\\|")[0]);
            }
        }

        List<String> aList = new ArrayList<>();
        aList.addAll(address);
        for (String add : aList) {
            L.i(TAG, "Final addr--->" + add);
        }
        //保存地址
        mApp.spUtils.putArray(aList, "addr_trade_gp");
        // The merged list is saved, then reloaded and filtered with the saved selection key, so
        // the login click uses the new broker's servers.
        tradeAddressList = filterByKeyword(mApp.spUtils.getArray("addr_trade_gp"), mApp.spUtils.getString("select_addr_trade_gp"));
        //加载该证券公司的配置文件
        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // The broker's trade config must be reset and reloaded before initAccountTypes, which
        // parses account and verification types from it.
        mApp.resetConfigurationFile();
        tradeCfg = mApp.getTradeCfg();

        initAccountTypes();
    }

    //验证方式地展示
    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> authCodeTypeList) {
        // Preselects the row whose code equals safeType, falling back to row 0. The choice is
        // saved as auth_code_gp and the field is switched between captcha and command-password
        // mode.
        String[] authCodes = new String[authCodeTypeList.size()];
        int selected = 0;
        for (int i = 0; i < authCodeTypeList.size(); i++) {
            if (authCodeTypeList.get(i).code == safeType) {
                selected = i;
            }
            authCodes[i] = authCodeTypeList.get(i).label;
        }
        MultifunctionDialog mExchangeDialog = new MultifunctionDialog(getActivity());
        mExchangeDialog.showChoiceWithSelection(authCodes, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String inputs, int witch) {
                mApp.spUtils.putInt("auth_code_gp", authCodeTypeList.get(witch).code);
                safeType = authCodeTypeList.get(witch).code;
                if (authCodeTypeList.get(witch).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    // Switching to the captcha draws a fresh code so the image matches
                    // authCodeText.
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText(""); //最好是将输入框内的内容清空
                }
                btnCheck.setText(inputs);
            }
        });
        mExchangeDialog.show();
    }


    //账户类型展示
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypeList) {
        // Preselects the row matching accountType and saves a new choice as account_type_gp,
        // updating the label as initAccountTypes does.
        String[] types = new String[accountTypeList.size()];
        int selected = 0;
        for (int i = 0; i < accountTypeList.size(); i++) {
            if (accountTypeList.get(i).code == accountType) {
                selected = i;
            }
            types[i] = accountTypeList.get(i).label;
        }
        MultifunctionDialog mExchangeDialog = new MultifunctionDialog(getActivity());
        mExchangeDialog.showChoiceWithSelection(types, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String inputs, int witch) {
                mApp.spUtils.putInt("account_type_gp", accountTypeList.get(witch).code);
                accountType = accountTypeList.get(witch).code;
                if (accountTypeList.get(witch).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        mExchangeDialog.show();
    }


    //发送修改密码指令______________________________________________
    private void sendModifyPwd(String tradePword, String modifyPwd, int pwdType) {
        // Sends a password change using the fund account and password stored in the account info
        // at the registration step. Password type 4 is passed from modfiyPwd, and nothing is sent
        // when the trade net is null.
        ModfiyPwdBean info = new ModfiyPwdBean();
        info.zjzh = mApp.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = mApp.gpAccountInfo.mBasicInfo.PassWord;
        info.pwd = tradePword;
        info.newPwd = modifyPwd;
        info.pwdType = pwdType;

        if (mApp != null) {
            if (mApp.mTradegpNet != null) {
                mApp.mTradegpNet.setHandler(mainHandler);
                mApp.mTradegpNet.changePassword(info);
            }
        }
    }


    //接收界面_________________________________________________________________________________________
    @Override
    public void dispatchMessage(Message msg) {
        // Message codes 102 and 107 carry login errors, 205 a connection failure, and 100 carries
        // the flow steps chosen by arg1. Most error paths redraw the captcha.
        switch (msg.what) {
            case 102: //登录错误信息
                if (msg.obj instanceof String) {
                    String errInfo = (String) msg.obj;
                    // For the broker whose ini qsdm is 34, the machine-binding error switches
                    // safeType to 1 and retries the login at once, leaving progress shown.
                    if (mApp.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && errInfo.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(accountName, password, accountType);
                        return;
                    } else {
                        dismissProgress();
                        if (errInfo.contains("连接交易服务器失败")) {
                            showConnectErrorDialog("连接交易服务器失败!");
                            return;
                        } else {
                            // Other errors go to a message dialog unless the connection-error
                            // dialog is already showing. A non-String obj only redraws the
                            // captcha.
                            if (errorDialog == null || !errorDialog.isShowing()) showMessageDialog(
                                    (String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 107://交易登陆回调
                // The login flag is cleared; arg1 1 offers the server chooser, anything else just
                // shows the text.
                mApp.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showConnectErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100:

                switch (msg.arg1) {
                    case 0://可以交易登陆
                        // Connection is ready: the password and verification text are re-read from
                        // the fields right before the login request.
                        password = etPassword.getText().toString().trim();
                        commandPassword = etAuthCode.getText().toString().trim();
                        queryIpAndLogin(accountName, password, accountType);
                        break;
                    case 1://注册相关判断
                        dismissProgress();
                        // Registration reply: the values used to log in are copied into the
                        // account info, where later requests such as sendModifyPwd and the risk
                        // queries read them.
                        mApp.gpAccountInfo.mBasicInfo.safeType = safeType;
                        mApp.gpAccountInfo.mBasicInfo.accountType = accountType;
                        mApp.gpAccountInfo.mBasicInfo.PassWord = password;
                        mApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;

                        // When showRegisterTip shows nothing (returns false), the flow continues
                        // at once; otherwise it continues later.
                        if (!showRegisterTip()) {
                            onRegisterConfirmed();
                        }
                        break;
                    case 25://修改指令
                        // Reply to the change sent by modfiyPwd: the new command password is
                        // stored and the login completes.
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        mApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                        finishLoginSuccess();
                        saveLoginTime();
                        saveBusinessCode();
                        getActivity().finish();
                        break;
                    case 36://拿到了题库
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew mdbf36 = (MDBFNew) msg.obj;
                        // Questions are rebuilt from scratch, numbered from 1 in reply order and
                        // titled with that number, e.g. the third becomes "3、" plus its text.
                        riskCheckList.clear();
                        int nCount36 = mdbf36.getRecordCount();
                        for (int i = 0; i < nCount36; i++) {
                            mdbf36.seek(i);
                            int questNo = mdbf36.getInt(682);
                            String title = mdbf36.getString(685);
                            RiskCheckData data = new RiskCheckData();
                            data.questNo = questNo;
                            data.orderNum = i + 1;
                            data.title = data.orderNum + "、" + title;
                            riskCheckList.add(data);
                        }

                        requestRiskPaper(protocolIndex);
                        break;
                    case 37://拿到了答案
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew mdbf37 = (MDBFNew) msg.obj;
                        int nCount37 = mdbf37.getRecordCount();
                        for (int i = 0; i < nCount37; i++) {
                            mdbf37.seek(i);
                            String answer = mdbf37.getString(687);
                            int questNo = mdbf37.getInt(682);
                            // Each choice is attached to the question with the same number;
                            // choices for unknown questions are skipped.
                            RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskCheckList);
                            if (data == null) continue;
                            data.chooseItem.add(answer);
                        }
                        requestRiskAnswer(protocolIndex);
                        break;
                    case 39://拿到了试卷
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew mdbfNew38 = (MDBFNew) msg.obj;
                        // Last step: the title, protocol index and collected questions are passed
                        // to RiskCheckActivity. Any failure to start it is only logged.
                        String paperTitle = mdbfNew38.getString(693);
                        try {
                            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                            Bundle ber = new Bundle();
                            ber.putString("paper_title", paperTitle);
                            ber.putString("protical_index", protocolIndex);
                            ber.putInt("from_where", 2);
                            // The list is an ArrayList, so it can go into the bundle as
                            // Serializable.
                            ber.putSerializable("paper_item", (Serializable) riskCheckList);
                            intent.putExtras(ber);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                }
                break;
            case 205://连接交易服务器失败
                dismissProgress();
                // The server chooser is offered only while the device has a network; otherwise a
                // toast asks the user to check the network.
                if (NetUtils.isNetWorkConnected(context)) {
                    showConnectErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Protocol index read from QQBIniURL in showRiskInfoDialog and reused by every step of the
     * risk request chain.
     */
    private String protocolIndex;
    /**
     * Questions collected across replies 36 and 37, then handed to the questionnaire on reply 39.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();

    /**
     * 登陆成功
     */
    private void proceedLogin() {
        // A loginType of "1" requires a new command password first; the password change reply then
        // finishes the login.
        if ("1".equals(mApp.gpAccountInfo.mBasicInfo.loginType)) {  //提示修改密码
            showModifyPwdDialog();
        } else {
            finishLoginSuccess();
        }
    }

    /**
     * 显示连接失败选择切换服务器dialog
     */
    private void showConnectErrorDialog(String msg) {
        // Skipped while the server chooser is open. Otherwise any old error dialog is closed and a
        // new one is shown; OK opens the server chooser.
        if (addressDialogShowing) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showTradeServerDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }

    }

    /**
     * 先查询外网IP，再发送交易登录
     */
    public void queryIpAndLogin(String account, String tradePwd, int type) {
        // Asks QueryIPUtil for the public IP and logs in with it; on failure the local IP address
        // is used, so the login is always sent.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, type, ip);
            }
        });
    }

    //发送交易登录请求______________________________________________
    private void sendTradeLogin(String account, String tradePwd, int type, String ip) {
        // Builds the login request from the arguments, stored phone, device identifiers, version,
        // branch code and fileVersion. It is sent only when a trade net exists, and the bean is
        // always saved as JSON under gplogin_info.
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = mApp.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(getActivity());
        bean.imei = mApp.IMEI;
        bean.imsi = mApp.IMSI;
        bean.iccid = mApp.ICCID;
        bean.lineNumber = mApp.LINENUMBER;
        bean.version = mApp.ql_version;
        bean.code_yyb = mApp.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safeType 4 sends the typed verification text; every other method sends an empty
        // safePwd.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = mApp.fileVersion;
        if (mApp != null) {
            if (mApp.mTradegpNet != null) {
                mApp.mTradegpNet.setHandler(mainHandler);
                mApp.mTradegpNet.login(bean);
            }
        }
        mApp.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }


    /**
     * Supplies the branch spinner from depAccountList. Drawing the selected row also records the
     * selection and sets mApp.yybCode.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives an empty spinner.
            return depAccountList == null ? 0 : depAccountList.length;
        }


        @Override
        public Object getItem(int position) {
            // Items are identified only by position; callers read the data from depAccountList.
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
                /*下拉框的文字居左显示*/
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String inputDepAccount = depAccountList[position];
            String[] textSplit = (inputDepAccount == null ? "" : inputDepAccount).split(",");
            // The selection is captured while the selected row is drawn. Null slots are skipped,
            // since their split would have no code field.
            if (position == spinnerYyb.getSelectedItemPosition() && inputDepAccount != null) {
                selectedDepText = inputDepAccount;
                selectedDepIndex = position;
                mApp.yybCode = textSplit[1];
            }
            // Shows only the name part; a null slot shows an empty label.
            holder.textView.setText("" + textSplit[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * One parsed config choice: the numeric code used in logic and prefs, and the label shown in
     * dialogs.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }
}
