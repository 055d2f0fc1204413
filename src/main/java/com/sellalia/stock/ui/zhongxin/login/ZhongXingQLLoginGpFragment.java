/*
 * Runs the stock-trading login screen. It reads login settings (account types, security modes and
 * optional branch list) from config files, collects account, password and captcha input, and
 * connects to a trade server chosen from saved addresses. It then sends a login request and reacts
 * to the network replies in dispatchMessage. Control flows onClick → checkAuthCode → phone-state
 * permission → connectTrade → reply 100/0 → requestLogin → sendLoginRequest → reply 100/1 → hint
 * and risk dialogs → continueLogin → finishLogin, or the change-password dialog, whose success
 * arrives as 100/25. A broker picked elsewhere arrives as a BrokersEvent, and applyBrokers
 * rebuilds the address list and reloads the config. Most state is shared through fields of app,
 * and initView uses views that initData looks up, so initData must run first.
 */
package com.sellalia.stock.ui.zhongxin.login;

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

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZhongXingQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ZhongXingQLLoginGpFragment.class.getSimpleName();
    /**
     * Used by AccountTool to turn saved accounts to and from JSON.
     */
    public Gson gson = new Gson();//轻量级的JSON数据解析框架
    /**
     * Set in initData, and passed to AccountTool for the numbered saved-account slots.
     */
    public SPUtils prefs;
    /**
     * Branch list file, read in initBusinessSpinner from section "trade_zhongtai".
     */
    protected MIniFile zhongtaiIni;//连接文件
    /**
     * Keys run 0..n-1 in config order, so get(i) is used like an array index. Each value holds a
     * display label and the numeric account-type code.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Security modes from config, keyed 0..n-1 like accountTypes. The code of each entry becomes
     * safeType.
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    //-------------------------界面控件-------------
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvQs;
    private ImageView ivQsIcon;
    private EditText etUser;
    private EditText etPwd;
    private TextView tvType;
    private LinearLayout layoutLoginPopup;
    private TextView tvLoginMinute;
    private Spinner spinnerYyb;
    private RelativeLayout rlYybCode;
    private ImageView ivYyb2;
    private ImageView ivUser;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private RelativeLayout rlLoginAuthCode;
    //-------------------------登录信息-------------
    private String account;
    private String password;
    private String commandPwd;
    //-------------------------弹出框-------------
    LoginPopupWindow popupWindow;
    //-------------------------营业部--------------
    private myAdapter yybAdapter = null;
    /**
     * Set to 1 only when the config enables branch selection, and -1 otherwise. saveBusinessCode
     * stores the branch index only when it is 1.
     */
    private int yybFlag = -1;//营业部标记
    /**
     * Updated as a side effect of myAdapter.getView when it draws the selected row, not by a
     * selection listener.
     */
    private String selectedYyb = "";//选择营业部
    private int selectedYybIndex = -1;//营业部选中下标
    //-------------------------验证码--------------
    private int authCodeMode = -1;//验证码模式
    /**
     * The four-character code last drawn by refreshAuthCode, which checkAuthCode compares with the
     * user's input.
     */
    private String authCode;//验证码
    private AuthCode authCodeGenerator = new AuthCode();
    private Button btnLogin; //登陆交易
    private Button btnCheck;//权限验证
    private MIniFile tradeCfg = null;
    /**
     * Sent as the login type. Code 7 is labelled as a customer number, and every other code as a
     * fund account.
     */
    private int accountType;//账号类型
    /**
     * Code 0 is the local picture captcha, and code 4 sends the auth field text as safePwd. It is
     * set by updateAuthCodeUi, by showAuthTypeDialog, or forced to 1 on a login error for broker
     * 34.
     */
    private int safeType;         //验证码
    private TextView tvClear;//清除账号

    //---------------定制版券商信息----start-----------
    private List<String> addrList;
    /**
     * Only one error dialog is kept. showErrorDialog dismisses a showing one before making a new
     * one.
     */
    private DialogUtils errorDialog;
    /**
     * True while the server-choice dialog is open, so that showErrorDialog shows nothing then. It
     * is reset by a selection or by connectTrade.
     */
    private boolean addrSelecting;

    /**
     * Shows the clear button only while the account field holds text.
     */
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Opens the broker picker by router path. The chosen broker comes back through
     * onEvent(BrokersEvent).
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * 完成登录：保存账号、登录时间和营业部后关闭页面
     */
    private void finishLogin() {
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        saveAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();        //保存登陆时间
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * 显示风险揭示界面，为空时直接继续登录
     */
    private void showRiskInfo() {
        if (TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.RiskInfo)) {
            continueLogin();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", app.gpAccountInfo.mBasicInfo.RiskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        continueLogin();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            // An address beginning with "http" opens in a browser through
                            // ACTION_VIEW. Anything else is treated as a local protocol reference.
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent viewIntent = new Intent();
                                viewIntent.setAction(Intent.ACTION_VIEW);
                                viewIntent.setData(Uri.parse(url));
                                startActivity(viewIntent);
                            } else {//本地协议
                                // Expects at least one comma, and takes the first character of the
                                // second comma field as the protocol index. For example, "x,3abc"
                                // gives "3".
                                String index = url.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + index);
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("protical_index", index);
                                    b.putInt("from_where", 2);
                                    intent.putExtras(b);
                                    // Request code 101 ties back to onActivityResult, where
                                    // RESULT_OK with 101 resumes continueLogin.
                                    startActivityForResult(intent, 101);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        }

    }

    /**
     * Returns true without checking unless safeType is 0 and authCodeMode is 1. In that case the
     * trimmed input must exactly equal authCode. An empty input or a mismatch shows a message, and
     * a mismatch also draws a new code.
     */
    private boolean checkAuthCode() {
        String ss = "";

        if (safeType != 0) {
            return true;
        }
        ss = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }

        if (ss.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }

        if (!authCode.equals(ss)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        } else {
            return true;
        }

    }

    private void refreshAuthCode() {
        // Makes a new four-character code and shows it as the image's background.
        authCode = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator
                .createAuthCode(authCode));
        // Creates a second drawable for the same code and recycles its bitmap. The image shown is
        // the drawable built by the call above.
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();

        // In debug builds with the picture captcha active, the field is filled in for the tester.
        // Release builds clear the field, and debug builds with another mode leave it as it is.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCode);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * 获取营业部编码
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    /**
     * 1.需要修改口令时显示修改口令窗
     * 2.交易登陆
     */
    private void continueLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            finishLogin();
        }
    }

    /**
     * 加载配置文件
     */
    private void loadTradeConfig() {
        // Loaded only once here; applyBrokers replaces it after the broker changes.
        if (tradeCfg == null) {

            tradeCfg = app.getTradeCfg();

        }

        // 账号类型
        String accountTypeString = tradeCfg.ReadString("login", "账号类型",
                                                    "");
        String authCodeModeString = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // An empty setting still splits into one empty element. So s.length is at least 1 and each
        // list gets at least one entry. For example, "A,1|B,7" gives two entries, while a single
        // entry hides the selector arrow.
        String[] s = accountTypeString.split("\\|");

        if (s.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (s.length > 0) {

            for (int i = 0; i < s.length; i++) {

                KeyValue item = new KeyValue();

                item.label = STD.getValue(s[i], 1, ',');
                item.code = STD.getValueInt(s[i], 2, ',');
                int gdzh = STD.getValueInt(s[i], 3, ',');

                accountTypes.put(i, item);

            }
        }

        // A saved choice wins. With none saved (-1), the first configured type is used.
        int ACC_TYPE = app.spUtils.getInt("account_type_gp", -1);
        if (ACC_TYPE == -1) {
            ACC_TYPE = accountTypes.get(0).code;
        }
        if (ACC_TYPE == 7) {
            tvType.setText("账户类型(客户号)");
        } else {
            tvType.setText("账户类型(资金账号)");//客户号,还是资金账号区分登录
        }
        accountType = ACC_TYPE;
        // Security modes are parsed the same way. An empty setting still yields one entry, so
        // authTypes is never empty after loading.
        String[] s2 = authCodeModeString.split("\\|");

        authTypes.clear();
        if (s.length > 0) {

            for (int i = 0; i < s2.length; i++) {

                KeyValue item = new KeyValue();
                item.label = STD.getValue(s2[i], 1, ',');
                item.code = STD.getValueInt(s2[i], 3, ',');
                int db = STD.getValueInt(s2[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        updateAuthCodeUi();

        initBusinessSpinner();
    }

    /**
     * Scans slots GP_Account0..COUNTGP and clears the first slot holding this account name, then
     * appends the account in a new slot. For example, with COUNTGP 2 and the account in slot 1,
     * slot 1 is cleared, the new entry goes to slot 3 and the stored count becomes 3. Cleared
     * slots are not reused.
     */
    private void saveAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, prefs, "GP_Account" + i).accName, account)) {//此账号已保存过
                    AccountTool.clearUser(prefs, "GP_Account" + i);
                    break;
                }
            }
        }

        saveAccountToPrefs();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * The current mode is the saved "auth_code_gp" value, or else the first configured code. With
     * several modes, the button shows the matching label and stays visible so the user can switch.
     * With one mode, the button is hidden for the picture captcha. Mode 0 shows the image with
     * plain numeric input; other modes hide it and use numeric password input.
     */
    private void updateAuthCodeUi() {
        if (authTypes.size() > 0) {
            int SP_AUTH_CODE = app.spUtils
                    .getInt("auth_code_gp", -1);

            if (SP_AUTH_CODE == -1) {
                SP_AUTH_CODE = authTypes.get(0).code;
            }

            if (authTypes.size() != 1) {

                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == SP_AUTH_CODE) {
                        btnCheck.setText(authTypes.get(i).label);

                        break;
                    }

                }
                if (SP_AUTH_CODE == 0) {

                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode
                            .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }

            } else {
                if (authTypes.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);

                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode
                            .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnCheck.setText(authTypes.get(0).label);

                }

            }
            // safeType takes the saved or default code here, which is the value checkAuthCode and
            // sendLoginRequest read.
            safeType = SP_AUTH_CODE;
        }
    }

    /**
     * 保存营业部位置
     */
    private void saveBusinessCode() {
        if (yybFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * 保存账户信息
     */
    private void saveAccountToPrefs() {
        app.COUNTGP++;
        Account accountBean = new Account();
        String accountNumber = account;
        String pass = password;
        accountBean.accName = accountNumber;
        accountBean.accPwd = pass;
        for (Iterator<AccountInfo.StockHolderInfo> it = app.gpAccountInfo.gdzhList.iterator(); it.hasNext(); ) {
            String gdzh = it.next().gdzh;
            Shares sv = new Shares();
            sv.shaName = gdzh;
            accountBean.lst.add(sv);
        }

        AccountTool.saveUser(accountBean, gson, prefs, "GP_Account" + app.COUNTGP);
    }

    /**
     * 保存本次登陆时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_gp", str + "");
    }

    /**
     * 营业部编码
     */
    private static String[] yybItems = null;


    //营业部下拉框
    private void initBusinessSpinner() {

        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String yybEnable = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(yybEnable, "yes")) {
            yybFlag = 1;
        } else {
            yybFlag = -1;
        }
        if (yybFlag == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            int ifSeek = 0;
            int accountCount = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybItems = new String[accountCount];
            while (ifSeek < accountCount) {
                String SeekToAccountIndex = "dep" + (ifSeek + 1);
                String readValue = zhongtaiIni.ReadString("trade_zhongtai", SeekToAccountIndex, "");
                if (readValue.length() > 0) {
                    String yyb = STD.getValue(readValue, 1, ',');
                    int yybDm = STD.getValueInt(readValue, 3, ',');
                    yybItems[ifSeek] = yyb + "," + yybDm;
                }
                ifSeek++;
            }
            yybAdapter = new myAdapter();
            spinnerYyb.setAdapter(yybAdapter);
            // Restores the earlier choice. Drawing the selected row then sets app.yybCode through
            // myAdapter.getView.
            spinnerYyb.setSelection(getBusinessCode());

        } else {
            rlYybCode.setVisibility(View.GONE);
        }

    }

    /**
     * 切换服务器提示窗
     */
    private void showTradeServerDialog() {
        List<String> addr = app.spUtils.getArray("addr_trade_gp");
        int current = 0;

        String gpAddress = app.mConnectAddress.gpAddress;
        if (addr == null || addr.size() < 1) {
            return;
        }
        List<String> addrNames = new ArrayList<String>();
        for (int i = 0; i < addr.size(); i++) {
            String s = addr.get(i);
            String name = STD.getValue(s, 2, '|');

            if (TextUtils.equals(s, gpAddress)) {
                name += " (当前连接服务器)";
                current = i;
            }
            addrNames.add(name);
        }

        // Set before the dialog appears, so errors that arrive while the user chooses do not open
        // another error dialog.
        addrSelecting = true;
        final List<String> addrs = addr;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addrNames, current, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String option, int which) {
                List<String> selected = new ArrayList<>();
                selected.add(addrs.get(which));
                L.i("address==选择==>" + selected.get(0));
                connectTrade(selected);
                addrSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * 修改口令窗
     */
    private void showChangePwdDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String v, int on) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * Runs only when the main ini has login/qsdm equal to 0, meaning the broker is picked at run
     * time. A missing key reads as -1 and returns. A saved broker code restores that broker;
     * otherwise the label asks the user to choose.
     */
    public void initBase() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvQs.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the picker only when no broker is set or no trade session is
        // active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    protected void bindListeners() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginPopup.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb2.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    /**
     * All three fields must be non-empty and the new and confirm values must match. The new value
     * is kept in commandPwd so that reply 100/25 can store it. The request is sent with type 4.
     */
    public void modfiyPwd(View view) {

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
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);

    }

    /**
     * Switches on resultCode, not requestCode. Any cancelled child screen (SMS auth, account
     * manager or risk check) posts LoginEvent(0, 0) and closes the page. Result 577 carries the
     * account chosen in the account manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                EventBus.getDefault().post(new LoginEvent(0, 0));
                getActivity().finish();
                break;
            case 577://选择账户返回
                etUser.setText(data.getStringExtra("account_gp_zjzh"));
                break;
            case Activity.RESULT_OK:
                // Only the risk-check screen, started with 101, resumes the login.
                if (requestCode == 101) continueLogin();
                break;
            default:
                break;
        }
    }

    /**
     * The login path validates account, password and captcha, then needs READ_PHONE_STATE for IMEI
     * and IMSI. When permission is missing, only a tip dialog appears here, and the connection
     * starts later from onRequestPermissionsResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade://登陆交易
                account = etUser.getText().toString().trim();
                password = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                if (!checkAuthCode()) {
                    return;
                }

                int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");

                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    connectTrade(addrList);
                }
                break;


            case R.id.layout_logingp_on://选择登陆时长
                popupWindow = new LoginPopupWindow(getActivity(), 1);
                //设置动画
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                //判断弹出框是否正在显示，如果正在显示，点击的时候能够隐藏窗口
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    //显示位置
                    popupWindow.showAtLocation(layoutLoginPopup, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String min) {
                            tvLoginMinute.setText(min + "分钟");
                            // The chosen minutes are persisted, and initView restores them on the
                            // next visit.
                            app.spUtils.putString("ProgressTimeGP_progress", min);
                            app.ProgressTimeGP = min;
                        }
                    });
                }

                break;
            case R.id.iv_yyb2://营业部编码2
                spinnerYyb.performClick();
                break;
            case R.id.iv_user://更改账户
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType://账号类型
                // With one type or none there is nothing to switch between, so no dialog opens.
                if (accountTypes.size() <= 1) return;
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check://验证码
                // Same rule as for account types: a chooser opens only when more than one mode is
                // configured.
                if (authTypes.size() <= 1) return;
                showAuthTypeDialog(authTypes);
                break;
            case R.id.tv_clear://清除文本
                etUser.setText("");
                break;

        }
    }

    /**
     * Delivered on the main thread after the broker picker. It applies the broker, then saves the
     * code and name that initBase reads on the next start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo bi = event.getBrokers();
        if (bi == null) return;
        applyBrokers(bi);
        app.spUtils.putInt("brokers_code", bi.qsdm);
        app.spUtils.putString("brokers_name", bi.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both outcomes connect. A refusal sends fixed placeholder strings in place of IMEI
            // and IMSI.
            case 122://读取手机状态权限
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    connectTrade(addrList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    connectTrade(addrList);
                }
                break;
        }
    }

    /**
     * One parsed config entry: a display label and its numeric code.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Adapter over the static yybItems array. An array that was never built counts as zero rows.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yybItems == null ? 0 : yybItems.length;
        }

        @Override
        public Object getItem(int position) {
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
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null entry becomes "", so the split still yields one element. strTemp[1] is read
            // only when the entry is non-null. For example, "Branch,123" shows "Branch" and sets
            // yybCode "123".
            String strTemp[] = (yybItems[position] == null ? "" : yybItems[position]).split(",");
            if (position == spinnerYyb.getSelectedItemPosition() && yybItems[position] != null) {
                selectedYyb = yybItems[position];
                selectedYybIndex = position;
                app.yybCode = strTemp[1];
            }
            holder.textView.setText("" + strTemp[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Besides returning the layout, this loads the main ini into iniFile, which initBase and
     * initData read. With SmsSwitch/switch equal to 1 and no saved phone, it opens SMS
     * verification first. Cancelling that screen closes this page through onActivityResult.
     */
    @Override
    public int getLayoutId() {
        iniFile = app.getMIniFile();
        int netOpenFlag = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (netOpenFlag == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp_zhongxin;
    }

    @Override
    public void initView() {
        // initBase may call applyBrokers, which already runs loadTradeConfig. The call after it
        // reloads from the current tradeCfg.
        initBase();
        loadTradeConfig();
        //设置标题
        tvTitle.setText(R.string.ql_gp_trade_login);
        String lastAccount = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(lastAccount)) {
            etUser.setText(lastAccount);
            // Puts the cursor at the end of the restored account.
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
        if (authCodeMode == 1) {
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else
            rlLoginAuthCode.setVisibility(View.GONE);

        String time = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(time)) {
            tvLoginMinute.setText(time + "分钟");
            app.ProgressTimeGP = time;
        } else {
            tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
        }
        // Builds the address list used by the login button from the saved addresses and the saved
        // keyword.
        addrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp")
                , app.spUtils.getString("select_addr_trade_gp"));


    }

    @Override
    public void initData() {
        // Hides the title bar of the shared layout; this fragment uses its own title and back
        // views.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = rootView.findViewById(R.id.tv_title); // 标题
        tvBack = rootView.findViewById(R.id.tv_back);
        tvQs = rootView.findViewById(R.id.tv_qs);//券商选择
        ivQsIcon = rootView.findViewById(R.id.iv_qsicon);//券商图标
        etUser = rootView.findViewById(R.id.et_user);
        etPwd = rootView.findViewById(R.id.et_pwd);
        tvType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginPopup = rootView.findViewById(R.id.layout_logingp_on);
        tvLoginMinute = rootView.findViewById(R.id.tv_logingp_minute);

        spinnerYyb = rootView.findViewById(R.id.spinner_yyb);
        TextView tv_yyb = rootView.findViewById(R.id.tv_yyb);
        rlYybCode = rootView.findViewById(R.id.rl_yyb_code);
        ivYyb2 = rootView.findViewById(R.id.iv_yyb2);

        ivUser = rootView.findViewById(R.id.iv_user);

        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        rlLoginAuthCode = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(getActivity());

        // Restores the saved-account slot count that saveAccount and saveAccountToPrefs extend.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");

        btnCheck = rootView.findViewById(R.id.bt_check);

        etUser.addTextChangedListener(accountWatcher);
        bindListeners();

    }

    /**
     * 连接交易服务器并发起登录
     *
     * @param brokersAddrInfo 交易服务器地址列表
     */
    private void connectTrade(List<String> brokersAddrInfo) {
        // Cleared so that errors from this attempt can open the error dialog.
        addrSelecting = false;
        showProgress("登录中，请稍侯...");

        app.initGpTradeNet(brokersAddrInfo);

        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Does nothing while the server chooser is open. OK opens the server chooser and Cancel only
     * closes the dialog. Failures while showing are logged, not thrown.
     */
    private void showErrorDialog(String msg) {

        if (addrSelecting) {

            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() { //切换服务器
                    showTradeServerDialog();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }

    }

    /**
     * Sends the fund account and stored trade password along with the old and new values. The
     * outcome comes back to dispatchMessage through mainHandler.
     */
    private void sendModifyPwd(String pwd, String newPwd, int modfiyType) {
        ModfiyPwdBean modifyPwd = new ModfiyPwdBean();
        modifyPwd.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modifyPwd.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modifyPwd.pwd = pwd;
        modifyPwd.newPwd = newPwd;
        modifyPwd.pwdType = modfiyType;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(modifyPwd);
            }
        }
    }

    /**
     * 计算源串中子串出现的次数
     *
     * @param source    源串
     * @param subString 子串
     * @return count
     */
    private int countOccurrences(String source, String subString) {

        int count = 0, startIndex = -2;

        while (startIndex != -1) {

            if (startIndex == -2) {
                startIndex = -1;
            }
            startIndex = source.indexOf(subString, startIndex + 1);

            if (startIndex != -1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Handles replies from the trade connection: 100 is progress (arg1 0 connected, 1 logged in,
     * 25 password changed), 107 is a connect failure, 102 is a login error and 205 is a timeout.
     * Each failure path ends by drawing a new captcha, so the old code cannot be reused.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // msg.arg1 : 0 连接成功, 1 登录成功, 25 口令修改成功
                if (msg.arg1 == 0) {
                    account = etUser.getText().toString().trim();
                    password = etPwd.getText().toString().trim();
                    // The auth field is read again here. It is sent as safePwd in mode 4 and kept
                    // as the command password.
                    commandPwd = etAuthCode.getText().toString().trim();
                    requestLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    // Copies this screen's choices onto the shared account info before any dialog,
                    // because later steps and other screens read them from there.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // When gpSdxEnable is set, AccountHint is shown first, if present, and
                    // showRiskInfo follows once it is confirmed.
                    if (app.gpSdxEnable) {
                        if (!TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.AccountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", app.gpAccountInfo.mBasicInfo.AccountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        continueLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    finishLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;
            }
            case 107: {
                // 连接失败
                app.isGpLogin = false;
                dismissProgress();
                // arg1 1 opens the error dialog so the user can switch servers. Other values show
                // the message text as a toast, if one is present.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            }
            case 102: {
                // 登录错误
                if (msg.obj instanceof String) {
                    String error = (String) msg.obj;
                    // For broker code 34, a machine-binding error is retried once with safeType 1
                    // while the progress dialog stays open. The early return skips the captcha
                    // refresh.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (error.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            requestLogin(account, password, accountType);
                            return;
                        }
                    }
                    dismissProgress();
                    if (error.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            }
            case 205: {
                // 连接超时
                dismissProgress();
                // With a network present the server is blamed and a server switch is offered.
                // Otherwise the user is told to check the network.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 显示验证类型提示窗
     *
     * @param authTypes
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> authTypes) {
        int current = 0;
        String[] authTypeNames = new String[authTypes.size()];
        for (int i = 0; i < authTypes.size(); i++) {
            KeyValue kv = authTypes.get(i);
            if (kv.code == safeType) {
                current = i;
            }
            authTypeNames[i] = kv.label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(authTypeNames, current, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                app.spUtils.putInt("auth_code_gp", authTypes.get(index).code);
                safeType = authTypes.get(index).code;
                if (authTypes.get(index).code == 0) { // 验证码
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode
                            .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(value);
            }
        });
        dialog.show();
    }

    /**
     * 显示更换账号类型提示窗
     *
     * @param accountTypes
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        int current = 0;
        String[] accountTypeNames = new String[accountTypes.size()];
        for (int i = 0; i < accountTypes.size(); i++) {
            KeyValue kv = accountTypes.get(i);
            if (kv.code == accountType) {
                current = i;
            }
            accountTypeNames[i] = kv.label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(accountTypeNames, current, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int index) {
                app.spUtils.putInt("account_type_gp", accountTypes.get(index).code);
                accountType = accountTypes.get(index).code;
                if (accountTypes.get(index).code == 7) {
                    tvType.setText("账户类型(客户号)");
                } else {
                    tvType.setText("账户类型(资金账号)");
                }

            }
        });
        dialog.show();

    }

    /**
     * 获取IP后发送登录请求
     *
     * @param account 登陆账号
     * @param pwd     登陆密码
     * @param type    账号类型
     */
    public void requestLogin(final String account, final String pwd,
                             final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, pwd, type, ip);
            }

            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                sendLoginRequest(account, pwd, type, ip);
            }
        });
    }

    /**
     * Fills the login request with device details, the branch code set by the spinner adapter and
     * the config file version. Only mode 4 sends the auth field as safePwd; other modes send an
     * empty one. The whole request, password included, is then stored as JSON under
     * "gplogin_info".
     */
    private void sendLoginRequest(String account, String tradePwd, int type, String ip) {
        TradeLoginBean tradeLogin = new TradeLoginBean();
        tradeLogin.type = type;
        tradeLogin.att = 0;
        tradeLogin.market = 0;
        tradeLogin.account = account;
        tradeLogin.tradePwd = tradePwd;
        tradeLogin.phone = app.spUtils.getString("phone");
        tradeLogin.ip = ip;
        tradeLogin.mac = NetUtils.getLocalMacAddress(getActivity());
        tradeLogin.imei = app.IMEI;
        tradeLogin.imsi = app.IMSI;
        tradeLogin.version = app.ql_version;
        tradeLogin.code_yyb = app.yybCode;
        tradeLogin.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        if (safeType == 4) {
            tradeLogin.safeType = 4;
            tradeLogin.safePwd = etAuthCode.getText().toString().trim();
        } else {
            tradeLogin.safeType = safeType;
            tradeLogin.safePwd = "";
        }

        tradeLogin.fileVersion = app.fileVersion;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(tradeLogin);
            }
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLogin));
    }

    /**
     * 设置券商（页面+文件）
     *
     * @param bi
     */
    private void applyBrokers(BrokersInfo bi) {
        tvQs.setText(bi.qsName);
        app.mBrokersInfo = bi;
        //更换券商图标
        String icon = "appicon_" + bi.qsdm;//券商代码
        int imgId = getResources().getIdentifier(icon, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivQsIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // The set removes addresses found in both sources, but it does not keep their order.
        HashSet<String> hs = new HashSet<String>(); // 去重复
        /**
         * 获取缓存地址列表
         */
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds the scan of keys addr1..addrN, and the scan
            // stops at the first missing key. For example, two '|' characters try addr1 and addr2.
            // Entries naming this broker are kept unless they contain "期权", and only the part
            // before the first '|' is stored.
            int size = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= size; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i,
                        '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(bi.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    String address = addr.split("\\|")[0];
                    hs.add(address);
                }
            }
        }
        /**
         * 默认 brokers.cfg文件
         */
        MIniFile tempIni = new MIniFile();
        // Bundled default address list, scanned with the same rules as the cached one.
        tempIni.setData(tempIni.getFromAssets(context, "brokers.cfg"));
        String addrList = tempIni.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int size = countOccurrences(addrList, "|");
        for (int i = 1; i <= size; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(bi.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                String address = addr.split("\\|")[0];
                hs.add(address);
            }
        }

        ArrayList<String> al = new ArrayList<String>();
        al.addAll(hs);
        for (String str : al) {
            L.i(TAG, "Final addr--->" + str);
        }
        //多服务器地址列表
        app.spUtils.putArray(al, "addr_trade_gp");
        // Refreshes the list the login button uses, so it matches the new broker's addresses.
        this.addrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:" + "trade_server" + bi.qsdm + ".ini");
        /**
         *根据券商重新设置配置文件
         */
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }
}
