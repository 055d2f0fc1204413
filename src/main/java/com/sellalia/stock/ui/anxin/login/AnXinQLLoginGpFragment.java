/*
 * Runs the stock-trading login screen. It reads broker and login settings from ini files and
 * preferences, fills the account-type, security-mode and branch controls, and checks the form. It
 * then performs the login as a chain of network round trips: a button click calls startTradeLogin,
 * and each reply on the trade connection is handled in dispatchMessage, which calls
 * loginWithRealIp, connectTrade, the risk-survey requests or loginOrChangePwd in turn. Fields such
 * as accountType, safeType, accountName and tradePassword carry the form's state between those
 * callbacks. The authentication reply must fill app.gpAccountInfo.mBasicInfo before any follow-up
 * request reads from it. A successful login saves the account, time and branch, posts a sticky
 * LoginEvent and finishes the host activity.
 */
package com.sellalia.stock.ui.anxin.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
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
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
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

public class AnXinQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private static final String logTag = AnXinQLLoginGpFragment.class.getSimpleName();
    /**
     * Shared Gson that AccountTool uses to serialize the saved account slots.
     */
    public Gson gson = new Gson();
    /**
     * Preference store passed to AccountTool for the GP_Account slots; it is set in initData.
     */
    public SPUtils sharedPrefs;
    LoginPopupWindow loginPopup;
    /**
     * Branch-list ini, read in initYybSpinner only when branch selection is enabled.
     */
    protected MIniFile tradeZtIni;
    private myAdapter yybAdapter = null;
    /**
     * Static, so every instance shares it. Each entry is "name,code", built in initYybSpinner and
     * split again by myAdapter; an entry whose ini value is empty stays null.
     */
    private static String[] yybNames = null;// 营业厅
    private TextView titleView;
    private TextView backView;
    private TextView brokersNameView;
    private ImageView brokersIcon;
    private EditText accountEdit;//用户名编辑框
    private EditText pwdEdit;//交易密码编辑框
    private TextView accountTypeView; //账户类型
    private Button loginButton;//登录按钮
    private LinearLayout popupLayout;//弹框布局
    private RelativeLayout yybLayout;//营业部布局
    private TextView popupMinuteText;//分钟文字
    private Spinner yybSpinner;//营业部
    private ImageView yybIcon;//营业部下拉三角按钮
    private ImageView userIcon;//选择用户按钮
    private EditText authCodeEdit;//验证码编辑框
    private ImageView authCodeImage;//验证码
    private RelativeLayout authCodeLayout;//验证码布局框
    private TextView clearButton;//清空账号
    private Button checkButton;
    /**
     * 1 when the trade config asks for a branch, -1 otherwise; saveBusinessCode stores the branch
     * only when it is 1.
     */
    private int yybFlag = -1;
    private String yybItem = "";
    /**
     * Spinner position of the selected branch, captured by myAdapter.getView and saved as
     * Busines_Code.
     */
    private int yybIndex = -1;
    /**
     * Read from the LoginAuthCode ini section in initData. Only 1 shows the captcha row and makes
     * checkAuthCode test it; -1 means it has not been read yet.
     */
    private int authCodeMode = -1;

    /**
     * Text drawn into the current captcha image, compared with the user's input in checkAuthCode.
     */
    private String authCodeText;//验证码图片中的文字
    private final AuthCode authCodeGenerator = new AuthCode();//随机验证码的生成
    private MIniFile tradeCfg = null; //交易配置文件
    /**
     * Value of the chosen account-type entry. Value 7 is labelled as customer number and any other
     * value as fund account; it is sent as the login type.
     */
    private int accountType; // 账户类型
    /**
     * Chosen security mode: 0 uses the image captcha, 4 sends the auth-code field as safePwd, and
     * other values send an empty safePwd.
     */
    private int safeType;// 安全验证模式
    /**
     * Keyed 0..n-1 in config order, so an index from a choice dialog maps straight to its entry.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>(); // 账户类型
    private final SparseArray<KeyValue> authTypes = new SparseArray<KeyValue>();
    /**
     * Addresses passed to startTradeLogin by the login button and the permission result; rebuilt
     * after a broker change.
     */
    private List<String> addressList;//连接地址列表
    /**
     * True while the server picker is open. showErrorDialog does nothing during that time, and
     * startTradeLogin clears the flag.
     */
    private boolean selectingAddress;//用于标志是否正在选择地址
    private String protocolIndex;
    /**
     * Filled by the question reply, extended by the answer reply and passed whole to
     * RiskCheckActivity.
     */
    private final List<RiskCheckData> riskCheckList = new ArrayList<>(); // 风险评测试卷的所有项


    /**
     * Unmasked account number; the edit box shows only a masked form of it.
     */
    private String accountNo;
    /**
     * Account actually used for the login, resolved from the typed text and accountNo when the
     * button is pressed.
     */
    private String accountName;
    private String tradePassword;
    /**
     * Command password: taken from the auth-code field on the handshake reply, or set to the new
     * value by modfiyPwd.
     */
    private String commandPwd;
    private DialogUtils errorDialog;

    /**
     * One config entry: the label shown in a choice dialog and the numeric value that is stored
     * and sent.
     */
    private static class KeyValue {
        public String label = "";
        public int value;
    }

    TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the clear button only while the account box has text.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };


    private boolean checkAuthCode() {
        // Returns true when the login may go ahead. The image captcha is tested only when safeType
        // is 0 and authCodeMode is 1; every other mode passes.
        if (safeType != 0) {
            return true;
        }
        String input = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1)
            return true;
        // The input is trimmed, and the comparison below is exact and case-sensitive. Empty input
        // or a mismatch shows a message and returns false, and a mismatch also draws a new code.
        if (input.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }

        if (!authCodeText.equals(input)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }

        return true;
    }

    private void refreshAuthCode() {

        // Four characters are generated and drawn into the image used as the captcha background.
        authCodeText = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));

        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();

        // In debug builds with the image captcha active, the answer is typed into the field. In
        // release builds the field is cleared every time, so an old answer is not carried over.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeText);
            }
        } else {
            authCodeEdit.setText("");
        }
    }


    /**
     * 获取保存的营业部编号
     */
    private int getBusinessCode() {
        // Returns the saved branch spinner position, which initYybSpinner uses to restore the
        // selection.
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    /**
     * 根据股东帐号是否需要交易密码判断是密码登录还是设置密码登录
     */
    private void loginOrChangePwd() {
        // A loginType of "1" on the account's basic info means a new command password must be set
        // before entering. Any other value completes the login at once.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {//无需设置密码，直接登录成功
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * 初始化登录配置
     */
    private void initLoginConfig() {
        // Loaded lazily; applyBrokersInfo replaces it after a broker change and then calls this
        // method again.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both settings are '|'-separated lists of comma-separated entries. An empty setting still
        // splits into one empty entry.
        String gpAccountType = tradeCfg.ReadString("login", "账号类型", "");
        String safeType = tradeCfg.ReadString("login", "安全方式", "");
        // Config version; sendTradeLogin sends it in every login request as fileVersion.
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accountTypes = gpAccountType.split("\\|");
        //只有一种账户类型：隐藏账户类型切换按钮
        if (accountTypes.length <= 1) {
            // With a single type the switch icon is hidden, and onClick also ignores the icon in
            // that case.
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        this.accountTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < accountTypes.length; i++) {
                KeyValue keyValue = new KeyValue();
                // For account types, field 1 of each entry is the label and field 2 the value. For
                // security modes below, the value comes from field 3 instead.
                keyValue.label = STD.getValue(accountTypes[i], 1, ',');
                keyValue.value = STD.getValueInt(accountTypes[i], 2, ',');
                STD.getValueInt(accountTypes[i], 3, ',');
                this.accountTypes.put(i, keyValue);
            }
        }
        // A type saved by showAccountTypeDialog wins; otherwise the first configured entry is
        // used.
        int accountType = app.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) {
            accountType = this.accountTypes.get(0).value;
        }
        // For example, value 7 labels the box as customer number, and any other value labels it as
        // fund account.
        if (accountType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;
        String[] safeTypes = safeType.split("\\|");
        authTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < safeTypes.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(safeTypes[i], 1, ',');
                keyValue.value = STD.getValueInt(safeTypes[i], 3, ',');
                STD.getValueInt(safeTypes[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // updateAuthCodeUi needs authTypes filled first, and it also sets safeType.
        updateAuthCodeUi();
        initYybSpinner();
    }

    /**
     * 删除已保存的账户
     */
    private void removeSavedAccount() {
        // Slots run from GP_Account0 to GP_Account<COUNTGP>, and cleared slots stay empty, so each
        // slot is null-checked. Only the first slot whose accName matches is cleared. saveAccount
        // then writes the account into a new highest slot, which moves it to the end. Example:
        // with COUNTGP 3 and the account in slot 1, slot 1 is cleared, slot 4 is written and
        // GPACCOUNTVELUE becomes 4.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, sharedPrefs, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, sharedPrefs, "GP_Account" + i).accName, accountName)) {
                    AccountTool.clearUser(sharedPrefs, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        // Persists the counter that initData reads back into app.COUNTGP.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);

    }

    private void updateAuthCodeUi() {
        // Does nothing when no security modes are configured, which leaves safeType unchanged.
        if (authTypes.size() > 0) {
            // A mode saved by showAuthTypeDialog wins; otherwise the first configured mode is
            // used.
            int auth = app.spUtils.getInt("auth_code_gp", -1);
            if (auth == -1) {
                auth = authTypes.get(0).value;
            }
            // With several modes, the check button stays visible as a switch and shows the label
            // of the current mode.
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).value == auth) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                // Mode 0 is the image captcha with plain numeric input. Any other mode hides the
                // image, takes a numeric password and clears the field.
                if (auth == 0) {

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
            } else { //只有一种安全方式
                // With a single mode the UI follows that entry, and the check button is hidden
                // only for the image captcha.
                if (authTypes.get(0).value == 0) {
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
                    checkButton.setText(authTypes.get(0).label);
                }
            }

            // safeType takes the saved or default mode, which checkAuthCode and sendTradeLogin
            // then use.
            safeType = auth;
        }
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess() {
        // The account is remembered and moved to the newest slot before the LoginEvent is posted,
        // and the host activity is finished last.
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", accountName);
        removeSavedAccount();
        // Sticky, so subscribers that register after this screen has closed still receive it.
        EventBus.getDefault().postSticky(new LoginEvent(2, 3));
        saveLoginTime();//保存登录的时间
        //保存选择的营业部编号
        saveBusinessCode();
        // Finishing closes the host activity, so callers must not depend on the views after this
        // call.
        getActivity().finish();
    }

    /**
     * 保存营业部的选择
     */
    private void saveBusinessCode() {
        // Stored only when branch selection is shown. yybIndex is the spinner position that
        // myAdapter captured.
        if (yybFlag == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    private void saveAccount() {
        // Incremented first, so the new slot index is one past the highest in use.
        app.COUNTGP++;
        Account account = new Account();
        String gdzh, accname, accpwd;
        accname = accountName;
        accpwd = tradePassword;
        account.accName = accname;
        account.accPwd = accpwd;
        // Each shareholder account of the logged-in user becomes a Shares entry in the saved
        // record, next to the typed name and trade password.
        for (AccountInfo.StockHolderInfo guDongInfo : app.gpAccountInfo.gdzhList) {
            gdzh = guDongInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, sharedPrefs, "GP_Account" + app.COUNTGP);
    }

    /**
     * 保存登录的时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // The time is stored as text under login_time_gp.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = simpleDate.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", "" + time);
    }

    //连接交易服务器
    private void connectTrade() {
        // Reuses the connection opened for the login, with the fund account and password that the
        // authentication reply stored in mBasicInfo. Replies go to mainHandler.
        app.mTradegpNet.setHandler(mainHandler);
        String zijinzhangh = app.gpAccountInfo.mBasicInfo.ZJZH;
        String pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendBankTransferA(app.mTradegpNet, zijinzhangh, pwd, "0");
    }

    /**
     * 初始化营业部spinner,设置信息
     */
    private void initYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        //营业部的显示控制
        String yyb = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(yyb, "yes")) {
            yybFlag = 1;
        } else {
            yybFlag = -1;
        }
        if (yybFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            tradeZtIni = app.getTradZtMIniFile();
            // DepAccount gives the entry count, and dep1..depN hold the entries. Field 1 is the
            // name and field 3 the code, joined for example as "Branch,12".
            int depCount = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybNames = new String[depCount];
            for (int i = 0; i < depCount; i++) {
                int index = i + 1;
                String depStr = tradeZtIni.ReadString("trade_zhongtai", "dep" + index, "");
                // A missing depN leaves its slot null, and myAdapter shows that slot as an empty
                // row.
                if (depStr.length() > 0) {
                    String dep = STD.getValue(depStr, 1, ',');
                    int code = STD.getValueInt(depStr, 3, ',');
                    yybNames[i] = dep + "," + code;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the saved position; myAdapter records the selection when it draws that row.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载地址
     */
    private void showAddressDialog() {
        // Entries are full address strings, and field 2 of each, split on '|', is the text shown.
        // With no stored addresses, no dialog appears.
        final List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String selectAddress = app.mConnectAddress.gpAddress;
        if (addrs == null || addrs.size() < 1)
            return;

        int idx = 0;
        int def_select = 0;
        List<String> strings = new ArrayList<>();
        for (String o : addrs) {
            String val = STD.getValue(o, 2, '|');
            // The entry equal to the current connection is marked and preselected; if none
            // matches, the first entry is preselected.
            if (TextUtils.equals(o, selectAddress)) {
                val += " (当前连接服务器)";
                def_select = idx;
            }
            strings.add(val);
            idx++;
        }
        // Set before the dialog is shown, so connection errors that arrive meanwhile do not open
        // the error dialog over it.
        selectingAddress = true;
        SingleChoiceDialog mSingleChoiceDialog = new SingleChoiceDialog(context);
        mSingleChoiceDialog.setTitle("选择交易服务器");
        mSingleChoiceDialog.setData(strings, def_select, new SingleChoiceDialog.IOnClickListener() {

            @Override
            public void onSelected(String msg, int which) {
                //使用选择的地址登录
                final List<String> if_address = new ArrayList<String>();
                // Logs in again through the picked address only, not the whole list.
                if_address.add(addrs.get(which));
                L.i("address==选择==>" + if_address.get(0));
                startTradeLogin(if_address);
                selectingAddress = false;
            }
        });
        mSingleChoiceDialog.show();
    }

    /**
     * 修改口令的窗口
     */
    private void showCommandPwdDialog() {
        // The view is inflated with a null parent because it is handed to MultifunctionDialog as a
        // custom view. modfiyPwd reads its three fields when the user confirms.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int sel) {
                modfiyPwd(dialogView);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 弹出错误提示对话框
     *
     * @param msg 提示语
     */
    private void showErrorDialog(String msg) {
        // Suppressed while the server picker is open.
        if (selectingAddress) {
            return;
        }
        try {
            // An open error dialog is closed first, so only one is ever shown.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            // OK opens the server picker so the user can retry through another address; cancel
            // only closes the dialog.
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    //"选择交易服务器"对话框
                    showAddressDialog();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception exp) {
            // Failures while building or showing the dialog are logged instead of thrown.
            L.e(logTag + "--->DialogShow:" + exp.getMessage());
        }
    }

    /**
     * 初始化基本信息
     */
    public void initBase() {

        // Runs only when the ini's login qsdm is 0. A missing key reads as -1, which skips all
        // broker setup, including the listeners below.
        int qsdm_temp = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm_temp != 0)
            return;
        // A nonzero saved broker code restores the broker chosen before, which also reloads its
        // addresses and login config.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokersInfo(app.mBrokersInfo);
        } else {
            brokersNameView.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        //已登录时不允许切换券商
        if (app.mBrokersInfo != null && app.isTradeLogin)
            return;

        //登录前可以切换券商
        rootView.findViewById(R.id.rl_account).setOnClickListener(rlAccountClick);
    }

    private final View.OnClickListener rlAccountClick = v -> {
        // Opens the broker picker. initBase attaches this listener only when a broker is not both
        // set and already logged in to trading.
        if (v.getId() == R.id.rl_account) {
            ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
        }
    };

    protected void bindListeners() {
        // Called from initData once the views are looked up, and routes every clickable control to
        // onClick. The password box also gets a touch listener built around keyBoardDialog.
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    public void modfiyPwd(View dialogView) {
        // Reads the original, new and confirm fields from the inflated dialog. This local pwdEdit
        // hides the login password field.
        EditText pwdEdit = dialogView.findViewById(R.id.et_pwd);
        EditText newPwdEdit = dialogView.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = dialogView.findViewById(R.id.et_confirmPwd);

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
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        // The new password must be typed the same way twice. Each failed check shows a toast and
        // sends nothing.
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so the success reply (arg1 25) can store it as the account's command password.
        commandPwd = newPwd;
        modifyPwdRequest(pwd, newPwd, 4);
    }

    /**
     * 修改密码请求
     *
     * @param pwd    原口令
     * @param newPwd 新口令
     * @param inType 密码类型
     */
    private void modifyPwdRequest(String pwd, String newPwd, int inType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        // Account and trade password come from mBasicInfo, which the authentication reply fills,
        // so this must run after that reply.
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = inType;

        // Sent only when a connection object exists; otherwise nothing is sent.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_CANCELED from any activity started here, including the SMS check and the account
        // list, closes the host activity.
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 0x0241) {
            accountNo = intent.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(intent.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // Request 103 is the to-do page opened for the 153 reply; when it returns OK, the login
        // continues.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            loginOrChangePwd();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade://登录按钮
                // The checks run in this order: network, account, password, captcha, privacy
                // consent, then the phone-state permission.
                String userName = accountEdit.getText().toString().trim();
                tradePassword = pwdEdit.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(userName)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // replaceIfMasked receives the stored accountNo to resolve the masked text shown
                // in the box.
                accountName = StringUtils.replaceIfMasked(userName, accountNo);
                if (TextUtils.isEmpty(tradePassword)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!checkAuthCode())
                    return;
                if (!checkPrivacyChecked(R.id.cb_agree)) {
                    return;
                }
                // 没有权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());

                    // 开始登录
                    startTradeLogin(addressList);
                }
                break;
            case R.id.layout_logingp_on://弹框控制
                // A new popup is built on each click. The chosen value is saved as minutes under
                // ProgressTimeGP_progress and in app.ProgressTimeGP, which initView reads back.
                loginPopup = new LoginPopupWindow(getActivity(), 1);
                loginPopup.setAnimationStyle(R.style.PopupAnimation);
                if (loginPopup.isShowing()) {
                    loginPopup.dismiss();
                } else {
                    loginPopup.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    loginPopup.isShowing();
                    loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String text) {
                            popupMinuteText.setText(text + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", text);
                            app.ProgressTimeGP = text;
                        }
                    });
                }
                break;
            case R.id.iv_yyb2://营业部下拉
                // The arrow opens the spinner's own list.
                yybSpinner.performClick();
                break;
            case R.id.iv_user://用户名下拉
                // Opens the saved-account list; its result is handled in onActivityResult.
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // The switch dialogs open only when there is more than one option to choose from.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check:
                if (authTypes.size() <= 1) {
                    return;
                }
                showAuthTypeDialog(authTypes);
                break;
            case R.id.tv_clear:
                accountEdit.setText("");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Applies a newly chosen broker and saves its code and name, so initBase can restore it
        // next time.
        if (event == null)
            return;
        BrokersInfo info = event.getBrokers();
        if (info == null)
            return;
        applyBrokersInfo(info);
        //SP保存当前选择的券商信息
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request 122: with the permission, real identifiers are read; without it, placeholder
        // strings are used. Either way the login then starts.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意，执行操作
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            }
            startTradeLogin(addressList);
        }
    }

    @Override
    public int getLayoutId() {
        // Loads iniFile, which initBase and initData read from.
        iniFile = app.getMIniFile();
        int switch_sms = iniFile.ReadInt("SmsSwitch", "switch", 0);
        // When the SMS switch is on and no phone number is saved, the phone-check activity opens
        // first; cancelling it finishes the host activity through onActivityResult.
        if (switch_sms == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase may apply the saved broker, which already runs initLoginConfig. The second call
        // covers the cases where initBase returns early.
        initBase();
        initLoginConfig();
        titleView.setText(R.string.ql_gp_trade_login);

        //获取上次用户名称
        String acc = app.spUtils.getString("account_gp");
        // The last logged-in account is kept unmasked in accountNo and shown masked.
        if (!TextUtils.isEmpty(acc)) {
            accountNo = acc;
            accountEdit.setText(StringUtils.maskSensitive(acc));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

        // Relies on authCodeMode having been read in initData; any value other than 1 hides the
        // captcha row.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else
            authCodeLayout.setVisibility(View.GONE);
        // A saved popup value wins; otherwise the app's current ProgressTimeGP is shown.
        String popProgress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(popProgress)) {
            popupMinuteText.setText(popProgress + "分钟");
            app.ProgressTimeGP = popProgress;
        } else {
            popupMinuteText.setText(app.ProgressTimeGP + "分钟");
        }
        // Addresses used by the login button: the stored broker list, passed through
        // filterByKeyword with the saved selection.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        // 隐藏标题栏
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before the views are looked up, so that initView can decide whether the captcha row
        // is shown.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = rootView.findViewById(R.id.tv_title);
        backView = rootView.findViewById(R.id.tv_back);
        brokersNameView = rootView.findViewById(R.id.tv_qs);
        brokersIcon = rootView.findViewById(R.id.iv_qsicon);
        accountEdit = rootView.findViewById(R.id.et_user);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        accountTypeView = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        popupLayout = rootView.findViewById(R.id.layout_logingp_on);
        popupMinuteText = rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = rootView.findViewById(R.id.spinner_yyb);
        TextView yybTv = rootView.findViewById(R.id.tv_yyb);
        yybLayout = rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = rootView.findViewById(R.id.iv_yyb2);
        userIcon = rootView.findViewById(R.id.iv_user);
        authCodeEdit = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearButton = rootView.findViewById(R.id.tv_clear);
        sharedPrefs = SPUtils.getInstance(getActivity());
        // Restores the saved-account counter that removeSavedAccount and saveAccount use.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = rootView.findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);//输入框监听
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        // 监听器
        bindListeners();
        // The consent checkbox is set up only when ScreenShotUtil reports support, while onClick
        // calls checkPrivacyChecked in every case.
        if(ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }


    /**
     * 开始连接交易服务器
     *
     * @param list 拼接的交易服务器地址
     */
    private void startTradeLogin(List<String> list) {
        // Clears the picker flag, so later connection errors can show the error dialog again.
        selectingAddress = false;
        showProgress("登录中，请稍侯...");
        // Builds the connection from the given addresses; a null result means there was no usable
        // address.
        app.initGpTradeNet(list);

        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
        // When not connected, the connection is released. Otherwise the handshake starts, and
        // dispatchMessage answers its success, arg1 0, by sending the login.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            // 连接成功后，再请求登陆
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * 请求试题类型
     */

    private void requestRiskQuestions(String protocolIndex) {
        // Called from case 36 after the items are collected, with the fund account and password
        // from mBasicInfo and the current protocolIndex.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * 请求试题答案
     */
    private void requestRiskAnswers(String protocolIndex) {
        // Called from case 37 once the answers are attached, with the same account data as
        // requestRiskQuestions.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }

    //统计某个字符出现的次数
    private int countOccurrences(String src, String flag) {
        // Index -2 marks the first pass, so the first search starts at 0, and each later search
        // starts one past the last hit. Example: "a|b|c" with "|" finds 1, then 3, then -1, and
        // returns 2; an empty src returns 0.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = src.indexOf(flag, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }


    @Override
    public void dispatchMessage(Message msg) {
        // Replies from the trade connection, sorted by msg.what and, for successes, by msg.arg1.
        switch (msg.what) {
            case 100://请求成功
                switch (msg.arg1) {
                    case 0://传递登陆的账号和密码
                        // The password and command password are read again from the fields before
                        // the login is sent.
                        tradePassword = pwdEdit.getText().toString().trim();
                        commandPwd = authCodeEdit.getText().toString().trim();
                        loginWithRealIp(accountName, tradePassword, accountType);
                        break;
                    case 1://认证
                        dismissProgress();
                        // Authentication reply: the form's choices and passwords are stored in
                        // mBasicInfo, which connectTrade, the password change and the survey
                        // requests all read.
                        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                        basicInfo.safeType = safeType;
                        basicInfo.accountType = accountType;
                        basicInfo.PassWord = tradePassword;
                        basicInfo.CommandPassWord = commandPwd;
                        app.isGpLogin = true;
                        //连接后台服务器
                        connectTrade();
                        break;
                    case 25://认证口令修改成功
                        // The command password change succeeded: the new value from modfiyPwd is
                        // stored and the login completes.
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        app.isGpLogin = true;
                        onLoginSuccess();
                        saveLoginTime();//保存登录的时间
                        //保存选择的营业部编号
                        saveBusinessCode();
                        getActivity().finish();
                        break;
                    case 36://取题目信息
                        L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew answerTitleMdbf = (MDBFNew) msg.obj;
                        // The list is rebuilt on each reply, and each record becomes a numbered
                        // item; for example, the third record gets orderNum 3 and the title "3、"
                        // followed by its text.
                        riskCheckList.clear();
                        int answerTitleCount = answerTitleMdbf.getRecordCount();
                        for (int i = 0; i < answerTitleCount; i++) {
                            answerTitleMdbf.seek(i);
                            int questNo = answerTitleMdbf.getInt(682);
                            String title = answerTitleMdbf.getString(685);
                            RiskCheckData riskCheckData = new RiskCheckData();
                            riskCheckData.questNo = questNo;
                            riskCheckData.orderNum = i + 1;
                            riskCheckData.title = String.valueOf(riskCheckData.orderNum) + "、" + title;
                            riskCheckList.add(riskCheckData);
                        }
                        // Survey requests are chained: the questions reply (36) asks for the
                        // answers, the answers reply (37) asks for the paper, and the paper reply
                        // (39) opens the survey.
                        requestRiskQuestions(protocolIndex);
                        break;
                    case 37://取答案信息
                        L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                        // Each answer is attached to the item with the matching question number;
                        // answers whose number matches no item are dropped.
                        MDBFNew riskDs = (MDBFNew) msg.obj;
                        int answerCount = riskDs.getRecordCount();
                        for (int i = 0; i < answerCount; i++) {
                            riskDs.seek(i);
                            String answer = riskDs.getString(687);
                            int questNo = riskDs.getInt(682);
                            RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(questNo, riskCheckList);
                            if (riskCheckData != null)
                                riskCheckData.chooseItem.add(answer);
                        }
                        requestRiskAnswers(protocolIndex);
                        break;
                    case 39://取试卷信息
                        L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                        // Opens the survey with the title, protocol index and collected items. The
                        // cast works because riskCheckList is an ArrayList, which is Serializable.
                        MDBFNew riskEvaDs = (MDBFNew) msg.obj;
                        String paperTitle = riskEvaDs.getString(693);
                        try {
                            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", paperTitle);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 2);
                            bundle.putSerializable("paper_item", (Serializable) riskCheckList);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);

                        } catch (Exception e) {
                            // Any failure to start the survey activity is only logged.
                            L.e(e.getMessage());
                        }
                        break;
                    case 153://代办信息，待处理事项
                        // With at least one pending record, the to-do page opens under request 103
                        // and the login resumes in onActivityResult; with none, the login
                        // continues at once.
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew mdbfEntity = (MDBFNew) msg.obj;
                            int rowCount = mdbfEntity.getRecordCount();
                            if (rowCount > 0) {
                                Postcard postcard = ARouter.getInstance().build("/options/activity/AnXinAgencyActivity")
                                        .withString("from_where", "from_gp")
                                        .withString("token_flag", "1")
                                        .withString("title", getString(R.string.txt_sdx_dbsx));
                                // completion resolves the route to its destination class, so the
                                // page can be started from this fragment and its result reaches
                                // this fragment's onActivityResult.
                                LogisticsCenter.completion(postcard);
                                Intent intent = new Intent(getActivity(), postcard.getDestination());
                                intent.putExtras(postcard.getExtras());
                                startActivityForResult(intent, 103);
                            } else {
                                loginOrChangePwd();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 102://交易错误信息返回
                if (msg.obj instanceof String) {
                    String error = (String) msg.obj;
                    // When the ini's qsdm is 34 and the error reports an existing machine binding,
                    // the login is sent again with safeType 1 and the progress stays shown.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && error.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(accountName, tradePassword, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection failure gets the dialog that offers the server picker. Other
                    // errors show a toast unless an error dialog is already up.
                    if (error.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showToast(error);
                    }
                }
                // An error on arg1 153 with arg2 108 still lets the login continue.
                if (msg.arg2 == 108 && msg.arg1 == 153) {
                    loginOrChangePwd();
                }
                // A new captcha is drawn after every error, so the old answer is not reused.
                refreshAuthCode();
                break;
            case 107://连接异常
                // Connection exception: the logged-in state is cleared. arg1 1 gets the
                // server-picker dialog, and other codes show their text as a toast.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg2 == 108 && msg.arg1 == 153) {
                    loginOrChangePwd();
                } else if (msg.arg1 != 0x01) {
                    if (msg.obj instanceof String) {
                        String errInfo = (String) msg.obj;
                        showToast(errInfo);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 205://连接失败
                dismissProgress();
                // With no network only a toast is shown; with a network the failure is treated as
                // a server problem and the picker dialog is offered.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }

    }


    /**
     * 选择登录账户类型
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // The item whose value matches accountType is preselected, or the first item if none
        // matches.
        String[] array = new String[items.size()];
        int checkItem = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == accountType) {
                checkItem = i;
            }
            array[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(array, checkItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int sel) {
                // The choice is saved, so initLoginConfig selects it again next time.
                app.spUtils.putInt("account_type_gp", items.get(sel).value);
                accountType = items.get(sel).value;
                if (items.get(sel).value == 7)
                    accountTypeView.setText("账户类型(客户号)");
                else
                    accountTypeView.setText("账户类型(资金账号)");
            }
        });
        multifunctionDialog.show();
    }


    /**
     * 登陆交易服务器
     *
     * @param noteua  用户名
     * @param notepsd 密码
     * @param tzdm    账号类型
     */
    public void loginWithRealIp(final String noteua, final String notepsd, final int tzdm) {
        // Asks QueryIPUtil for the public IP and falls back to the device's local address on
        // failure, so the login is sent in both cases.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String clientIP) {
                sendTradeLogin(noteua, notepsd, tzdm, clientIP);
            }

            @Override
            public void doFailure() {
                String localIpAddress = NetUtils.getLocalIpAddress();
                sendTradeLogin(noteua, notepsd, tzdm, localIpAddress);
            }
        });
    }

    //登陆
    private void sendTradeLogin(String noteua, String notepsd, int tzdm, String clientIP) {
        app.mTradegpNet.setHandler(mainHandler);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = tzdm;
        // att and market are fixed at 0; the branch code is the one myAdapter captured.
        bean.att = 0;
        bean.market = 0;
        bean.account = noteua;
        bean.tradePwd = notepsd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = clientIP;
        bean.mac = NetUtils.getLocalMacAddress(getActivity());
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        // The device model and OS release are joined with a comma, for example "Model,13".
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the auth-code field's text as safePwd; every other mode sends an empty
        // safePwd.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }
        //记住最后一次登录参数
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    /**
     * 修改券商信息
     *
     * @param brokersInfo 券商信息
     */
    private void applyBrokersInfo(BrokersInfo brokersInfo) {
        // Null is ignored. Otherwise the broker's name, icon, address list and login config are
        // all refreshed.
        if (brokersInfo == null) {
            return;
        }
        brokersNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;

        String brokerFlag = "appicon_";
        String brokerFlag_temp = brokerFlag + brokersInfo.qsdm;
        // The icon resource is named appicon_<qsdm>. A result of 0 means no such resource exists,
        // so the default login icon is used.
        int imgId = getResources().getIdentifier(brokerFlag_temp, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokersIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // A set keeps an address found in both sources only once, and it does not keep their
        // order.
        HashSet<String> addresses = new HashSet<>();

        String clientAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(clientAddrList)) {
            L.i(logTag, "serverAddrList=" + clientAddrList);
            // The count of '|' characters limits which addrN keys are read, and the first missing
            // key ends the loop. An entry is used when it contains the broker's name and not the
            // options marker, and only its part before the first '|' is kept.
            int addrList_count = countOccurrences(clientAddrList, "|");
            for (int i = 1; i <= addrList_count; i++) {
                String addr = STD.getPara(clientAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                } else if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                    L.i(logTag, "serveraddr:" + addr);
                    String[] addrs = addr.split("\\|");
                    addresses.add(addrs[0]);
                }
            }
        }


        // The bundled brokers.cfg asset is scanned the same way and merged into the same set.
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String localAddrList = miniFile.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + localAddrList);
        int addrList_count = countOccurrences(localAddrList, "|");
        for (int i = 1; i <= addrList_count; i++) {
            String addr = STD.getPara(localAddrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            } else if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                L.i(logTag, "localaddr:" + addr);
                String[] addrs = addr.split("\\|");
                addresses.add(addrs[0]);
            }
        }

        List<String> addressArray = new ArrayList<>(addresses);
        for (String a : addressArray) {
            L.i(logTag, "Final addr--->" + a);
        }
        // Stored as the broker's address list, which showAddressDialog and initView read.
        app.spUtils.putArray(addressArray, "addr_trade_gp");
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(logTag, "读取配置文件:" + "trade_server" + brokersInfo.qsdm + ".ini");
        //重新获取tradeCfg
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        initLoginConfig();
    }

    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {

        String[] array = new String[items.size()];
        int checkItem = 0;
        for (int i = 0; i < items.size(); i++) {
            // The mode matching safeType is preselected, or the first mode if none matches.
            if (items.get(i).value == safeType) {
                checkItem = i;
            }
            array[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(array, checkItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int sel) {
                // The choice is saved, so updateAuthCodeUi restores it next time.
                app.spUtils.putInt("auth_code_gp", items.get(sel).value);
                safeType = items.get(sel).value;
                if (items.get(sel).value == 0) {//图形验证码
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    // Switching to the image captcha draws a fresh code.
                    refreshAuthCode();
                } else {//其他验证码
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                // The button shows the label the dialog passes back.
                checkButton.setText(msg);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Spinner adapter over the static yybNames; drawing a row also records which branch is
     * selected.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Has zero rows until initYybSpinner fills the names.
            return yybNames == null ? 0 : yybNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by their position.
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
            // A null entry is shown as empty text; for example, "Branch,12" shows "Branch".
            String[] str = (yybNames[position] == null ? "" : yybNames[position]).split(",");
            // The selection is captured while rows are drawn: the selected row sets yybItem,
            // yybIndex and app.yybCode, which sendTradeLogin sends as the branch code.
            if (position == yybSpinner.getSelectedItemPosition() && yybNames[position] != null) {
                yybItem = yybNames[position];
                yybIndex = position;
                app.yybCode = str[1];
            }
            holder.textView.setText(str[0] + "");
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }
}
