/*
 * Runs the trading-account login screen: it reads the broker's trade config to build the
 * account-type and safety-method choices, collects account, password and safety code, and logs in
 * through the shared connection in app.mTradeqqNet. A login click validates input and calls
 * connectTrade, which points the connection's handler at this fragment. Server replies then arrive
 * in dispatchMessage: step 0 sends the login, step 1 either requests account info or calls
 * performLogin, and a confirmation reply leads to the confirmation and risk dialogs and then to
 * performLogin. performLogin either forces a command-password change or saves the account and
 * login time, posts a LoginEvent and finishes the activity. Choosing a broker, through
 * BrokersEvent or a stored broker code, runs applyBroker, which rebuilds the "addr_trade_qq"
 * address list and reloads the config. initView relies on the views that initData finds, so
 * initData must run first.
 */
package com.brisavex.ui.zhongxinjiantou.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.pelvovik.devices.MyDevices;
import com.pelvovik.devices.NetworkChange;
import com.pelvovik.devices.OnNetWorkChange;
import com.google.gson.Gson;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.sellalia.common.app.IClickCallBack;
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
import com.sellalia.common.view.MultipleContentDialogFragment;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.options.R;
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
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权账户登录
 */
public class ZhongXinJianTouQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag passed to L for every log line this fragment writes.
     */
    private static final String TAG = ZhongXinJianTouQLLoginQQFragment.class.getSimpleName();

    private Button btnLogin;               // 登录按钮
    private LinearLayout layoutLoginQq;   // 登录时长选择
    private EditText etAuthCode;           // 验证码
    private ImageView ivAuthCode;          // 验证码图片
    private EditText etAccount;            // 账号
    private EditText etPassword;           // 交易密码
    private TextView tvAccountType;        // 账户类型汉字
    private LoginPopupWindow popupWindow;  // 时长选择弹窗
    private ImageView ivUser;              // 跳转账户管理界面
    private MIniFile miniFile = null;      // 配置文件对象
    private TextView tvMinute;             // 时长
    private Button btnCheck;               // 验证码/口令
    private TextView tvClear;              // 清空账号
    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private RelativeLayout authCodeLayout; // 验证码布局

    /**
     * Read from the "LoginAuthCode"/"authcode" ini entry in initData, with a default of 0. Only
     * the value 1 shows the locally drawn picture code and makes checkAuthCode compare the typed
     * code. It stays -1 until initData runs.
     */
    private int authCodeMode = -1;
    /**
     * Generates and draws the picture code. The text it generates is kept in authCode, which
     * checkAuthCode compares against in mode 1, so refreshAuthCode must have run before any check.
     */
    private AuthCode authCodeHelper = new AuthCode();
    private String authCode;
    /**
     * Server addresses used by the login button and the permission result. They are filtered from
     * "addr_trade_qq" by the stored selection, both in initView and after each broker change.
     */
    private List<String> tradeAddrs;

    /**
     * Both arrays are keyed 0..n-1 in config order, so the choice dialogs can map a list position
     * straight back to an entry.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * account is the real account value sent to the server. zjzhAccount keeps the unmasked value
     * behind the masked text shown in etAccount, and replaceIfMasked uses it to recover that
     * value.
     */
    private String account, tradePwd, zjzhAccount;
    private int accountType;
    /**
     * Safety method sent in TradeLoginBean: 0 means the picture code is checked on the device, and
     * 4 sends the typed code as safePwd. Message 102 for one broker sets it to 1 and retries.
     */
    private int safeType;
    /**
     * Separate SPUtils instance used only for the numbered "QQ_Account" records. Other keys go
     * through app.spUtils.
     */
    public SPUtils spUtils;
    public Gson gson = new Gson();
    // 命令密码
    private String commandPwd;

    private static final String[] premission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE};


    /**
     * Stores the account under "account_qq" so initView can prefill it next time, updates the
     * numbered account records and posts LoginEvent(1, 3) so other screens can see that the trade
     * login succeeded.
     */
    private void postLoginSuccess() {
        // 保存本次登录的账号
        app.spUtils.putString("account_qq", account);
        saveAccountRecord();
        // 通知交易已登录
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    private void showRiskDialog() {
        // Uses the login reply held in the shared account info: RiskInfo is the dialog text and
        // MutualInfo is the button text.
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        String mutualInfo = basicInfo.MutualInfo;
        String riskInfo = basicInfo.RiskInfo;

        // With no risk text, the login continues directly. Otherwise it continues only when the
        // pressed item has value "2"; any other choice just closes the dialog and leaves the user
        // on this screen.
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", mutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener((SDXFragmentDialog.SDXDialogButton) item -> {
                dialog.dismiss();
                if ("2".equals(item.value)) { // 同意响应并继续登录
                    performLogin();
                }
            });
            dialog.show(getFragmentManager(), "");
        } else {
            // 执行正常登录流程
            performLogin();
        }

    }

    private boolean checkAuthCode() {
        // Only safety method 0 is checked here. Every other method passes, and its code goes to
        // the server instead.
        if (safeType != 0) {
            return true;
        }
        String inputCode = etAuthCode.getText().toString().trim();
        // Only when the picture code is shown (mode 1). In mode 0 an empty or wrong code passes.
        if (authCodeMode == 1) {
            if (inputCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!authCode.equals(inputCode)) {
                showMessageDialog("验证码不正确!");
                // A wrong entry redraws the picture, so the next try must match a new code.
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Makes a new 4-character code, shows it as the image background and clears the field.
        // Every failure message in dispatchMessage calls this, so each attempt needs a fresh code.
        authCode = authCodeHelper.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeHelper.createAuthCode(authCode));
        authCodeHelper.createAuthCode(authCode).getBitmap().recycle();
        etAuthCode.setText("");
    }

    private void performLogin() {
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        // Copies the locally entered values into the shared basicInfo, because later requests such
        // as sendModifyPwd and sendSdxConfirm read the password from there.
        basicInfo.safeType = safeType;
        basicInfo.accountType = accountType;
        basicInfo.PassWord = tradePwd;
        basicInfo.CommandPassWord = commandPwd;

        // A loginType of "1" makes the user change the command password first. The screen then
        // closes only when message 100 arrives with arg1 25.
        if ("1".equals(basicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            // 保存登录状态
            app.isTradeLogin = true;
            // 保存账号
            postLoginSuccess();
            // 记录当前登录时间
            saveLoginTime();
            // 关闭页面
            getActivity().finish();
        }
    }

    /**
     * 交易配置
     */
    private void loadTradeConfig() {
        // Loaded lazily here. applyBroker reassigns the config before it calls this method, so a
        // broker switch never reuses a stale file.
        if (miniFile == null) miniFile = app.getTradeCfg();
        String accountTypeStr = miniFile.ReadString("login", "账号类型", "");
        String authTypeStr = miniFile.ReadString("login", "安全方式", "");
        app.fileVersion = miniFile.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accountTypeStr);
        L.i(TAG, "安全方式:" + authTypeStr);

        // Entries are separated by a literal '|', which has to be escaped because split takes a
        // regex. Fields inside an entry are separated by ','. Splitting an empty string still
        // gives one element, so the array is never empty and the type-selector arrow is hidden for
        // zero or one configured entry.
        String[] InitArray = accountTypeStr.split("\\" + "|");
        if (InitArray.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        accountTypes.clear();
        if (InitArray.length > 0) {
            for (int i = 0; i < InitArray.length; i++) {
                KeyValue data = new KeyValue();
                // For account types, field 1 is the label and field 2 is the type code.
                data.label = STD.getValue(InitArray[i], 1, ',');
                data.type = STD.getValueInt(InitArray[i], 2, ',');

                STD.getValueInt(InitArray[i], 3, ',');
                accountTypes.put(i, data);
            }
        }

        int t = app.spUtils.getInt("account_type_qq", -1);
        // A type chosen earlier (stored under "account_type_qq") wins over the first configured
        // entry; -1 means nothing is stored. Entry 0 always exists because the split above yields
        // at least one element.
        accountType = (t == -1) ? accountTypes.get(0).type : t;
        // Type 7 shows the label for a client number; every other type shows the label for a fund
        // account.
        if (accountType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }

        String[] authTypeArray = authTypeStr.split("\\" + "|");
        authTypes.clear();
        if (InitArray.length > 0) {
            for (int i = 0; i < authTypeArray.length; i++) {
                KeyValue data = new KeyValue();
                data.label = STD.getValue(authTypeArray[i], 1, ',');

                // Safety methods take their type from field 3, unlike account types, which use
                // field 2. The guard above tests InitArray, which is never empty, so this loop
                // always runs.
                data.type = STD.getValueInt(authTypeArray[i], 3, ',');

                STD.getValueInt(authTypeArray[i], 2, ',');
                authTypes.put(i, data);
            }
        }
        updateAuthCodeViews();
    }

    private void saveAccountRecord() {
        // Scans slots "QQ_Account0" to COUNTQQ and clears the first record with the same account
        // name, then saveUserAccount appends a record at a new slot. For example, with COUNTQQ = 2
        // and the account in slot 1, slot 1 is cleared, the record is written to slot 3 and
        // "QQACCOUNTVELUE" becomes 3.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null)
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "QQ_Account" + i);
                    break;
                }
        }
        saveUserAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void updateAuthCodeViews() {
        if (authTypes.size() > 0) {
            // A method chosen earlier (stored under "auth_code_qq") wins; -1 falls back to the
            // first configured method.
            int t = app.spUtils.getInt("auth_code_qq", -1);
            t = (t == -1) ? authTypes.get(0).type : t;
            // With one method there is nothing to switch. Picture mode hides the button, and the
            // other modes show the button only as a label carrying the method name.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).type == 0) {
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
                // With several methods the button stays visible, so it can open
                // showAuthTypeDialog. Its text is the label of the entry whose type matches t.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).type == t) {
                        btnCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }

                if (t == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.VISIBLE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            // safeType always follows the value chosen here, so the login request uses the same
            // method that the views show.
            safeType = t;
        }
    }

    private void showTradeAddressDialog() {
       // Each stored address is shown by its second '|' field. The entry equal to the current
       // connection is marked and preselected, and both lists are built in the same order so that
       // pos maps back to addrs.
       List<String> addrs = app.spUtils.getArray("addr_trade_qq");
       String currentAddr = app.mConnectAddress.qqAddress;
        if (addrs != null && addrs.size() >= 1) {
            List<String> displays = new ArrayList<>();
            int selectIndex = 0;
            int index = 0;
           for (String addr : addrs) {
               String label = STD.getValue(addr, 2, '|');
               if (TextUtils.equals(addr, currentAddr)) {
                   label += " (当前连接服务器)";
                   selectIndex = index;
               }
                displays.add(label);
               index++;
           }

            // While this flag is set, showErrorDialog shows nothing, so a failure cannot cover the
            // picker. Picking an entry clears the flag and reconnects to that single address.
            addressSelecting = true;
           SingleChoiceDialog dg = new SingleChoiceDialog(context);
           dg.setTitle("选择交易服务器");
           dg.setData(displays, selectIndex, new SingleChoiceDialog.IOnClickListener() {
               @Override
               public void onSelected(String value, int pos) {
                   List<String> tempAddr = new ArrayList<>();
                   tempAddr.add(addrs.get(pos));
                   L.i("address==选择==>" + tempAddr.get(0));
                   connectTrade(tempAddr);
                   addressSelecting = false;
               }
           });
           dg.show();
        }
    }

    /**
     * 弹出修改口令对话框
     */
    private void showModifyPwdDialog() {
        // Shows a custom dialog with the old, new and confirm fields. Its confirm callback hands
        // the inflated view to modfiyPwd, which reads the three fields by id.
        final View viewRoot = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(viewRoot, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int pos) {
                modfiyPwd(viewRoot);
            }
        });
        dialog.show();
    }

    /**
     * 初始化ui
     */
    public void initBase() {
        // Everything below runs only when the main ini's "qsdm" value is 0; for any other value
        // the stored broker is not restored and the broker row gets no click listener.
        int isUnion = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (isUnion != 0) {
            return;
        }
        // 选择的券商 代码和名称
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this); // 选择账号类型
        // The broker row becomes clickable only when no broker is set or app.isGpLogin is false.
        if (app.mBrokersInfo != null && app.isGpLogin) {
        } else {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener); // 通过点击券商栏切换券商
        }
    }

    protected void bindClicks() {
        // All of these views share onClick, which tells them apart by view id. The broker row uses
        // its own listener.
        btnLogin.setOnClickListener(this);          // 登录按钮
        layoutLoginQq.setOnClickListener(this);    // 登录时长选择
        ivUser.setOnClickListener(this);            // 跳转账户管理界面
        ivAuthCode.setOnClickListener(this);        // 验证码图片
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    /**
     * 修改口令
     */
    public void modfiyPwd(View view) {
        EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        // Each field is trimmed and must be non-empty, and the new password must equal the
        // confirmation. Each failure shows a toast and sends nothing.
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
        // Kept before sending, so that when the change succeeds (message 100 with arg1 25) the new
        // value is written into basicInfo.
        this.commandPwd = newPwd;

        sendModifyPwd(pwd, newPwd, 4);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone verification started in getLayoutId. Cancelling it posts
        // LoginEvent(0, 0) and closes this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            // 账户页面返回，通知关闭所有界面
            EventBus.getDefault().post(new LoginEvent(0, 0));
            getActivity().finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // Checks run in this order: network, empty account, unmasking, empty password,
            // password format, safety code, and finally the phone-state permission. The first
            // failure stops the login.
            String accountQQ = etAccount.getText().toString().trim();
            tradePwd = etPassword.getText().toString().trim();
            // 检查网络连接
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountQQ)) {
                showToast("输入账户不能为空！");
                return;
            }
            // If the field still shows the masked text, this gets back the real account kept in
            // zjzhAccount.
            account = StringUtils.replaceIfMasked(accountQQ, zjzhAccount);

            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!StringUtils.isValidPassword(tradePwd)) { // 校验交易密码的有效性
                showToast(getResources().getString(R.string.login_pwd_error));
                return;
            }
            //验证码登录
            if (checkAuthCode()) {
                // 校验设备信息权限
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, true);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Stored in app before connecting, because sendTradeLogin reads these values
                    // when it builds the login request.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddrs);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // 弹出登录时长选择弹窗
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            // 动画效果
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // 显示
                popupWindow.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String num) {
                        // 设置登录时长
                        tvMinute.setText(num + "分钟");
                        // Saved both to preferences and to app, and initView reads the preference
                        // back on the next visit.
                        app.spUtils.putString("ProgressTimeQQ_progress", num);
                        app.ProgressTimeQQ = num;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            // 跳转到账号管理页面
            Intent intentAccount = new Intent(getActivity(), AccountManageActivity.class);
            // The value 13 tells the account manager which page opened it. A picked account comes
            // back through onActivityResult with result 577.
            intentAccount.putExtra("from_which_page_account", 13);
            startActivityForResult(intentAccount, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The type dialog opens only when there is a real choice, which means more than one
            // entry.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            etAccount.setText("");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device monitoring starts once per fragment instance, and onDestroy removes the same
        // network listener.
        initDeviceMonitoring();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkChange.getInstance().removeListener(networkListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        // A null broker is ignored. applyBroker rewrites "addr_trade_qq" first, so the filter on
        // the next line already sees the new broker's addresses.
        BrokersInfo reocrd = brokersEvent.getBrokers();
        if (reocrd == null) return;
        applyBroker(reocrd);
        tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // Persisted so that initBase can restore this broker the next time the screen opens.
        app.spUtils.putInt("brokers_code", reocrd.qsdm);
        app.spUtils.putString("brokers_name", reocrd.qsName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The network receiver is registered only while the fragment is resumed, in step with
        // onResume.
        NetworkChange.getInstance().unregister(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkChange.getInstance().register(getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 122 is the phone-state request. If it is granted, real identifiers are read;
        // otherwise fixed placeholder texts and empty values are used. In both cases the
        // connection then proceeds.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            }
            connectTrade(tradeAddrs);
        }
    }

    @Override
    public void initView() {
        /* 初始化ui */
        initBase();
        /* 交易配置 */
        loadTradeConfig();
        // The saved account is shown masked while its real value is kept in zjzhAccount for the
        // login.
        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            etAccount.setText(StringUtils.maskSensitive(account));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }

        // A stored duration wins. Otherwise the field shows whatever default app.ProgressTimeQQ
        // already holds.
        String progressTimeQQ = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTimeQQ)) {
            tvMinute.setText(progressTimeQQ + "分钟");
            app.ProgressTimeQQ = progressTimeQQ;
        } else {
            tvMinute.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            // Draws the first picture code at once, so authCode is set before any checkAuthCode
            // comparison.
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before any view setup. initView depends on this value to decide whether the
        // picture-code layout is shown.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        tvBrokerName = (TextView) rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = rootView.findViewById(R.id.iv_qsicon);
        etAccount = rootView.findViewById(R.id.et_user); // 账户栏
        etPassword = rootView.findViewById(R.id.et_pwd); // 密码栏
        // In configuration mode 9 the password field accepts text with a password variation
        // instead of the layout's input type, with the default typeface.
        if (configMode == 9) {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setTypeface(Typeface.DEFAULT);
        }
        tvAccountType = rootView.findViewById(R.id.tv_type); // 当前账户类型
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade); // 交易登录
        layoutLoginQq = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on); // 登录时长选择
        tvMinute = (TextView) rootView.findViewById(R.id.tv_loginqq_minute); // 登录时长
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user); // 跳转账户管理界面
        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode); // 验证码栏
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode); // 验证码图片
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(context);

        // 获取登录账户个数
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btnCheck = (Button) rootView.findViewById(R.id.bt_check);
        etAccount.addTextChangedListener(textWatcher);
        bindClicks();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the account field has text.
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this starts phone verification when the "SmsSwitch" switch
        // is 1 and no phone is stored. Cancelling that screen ends the login through
        // onActivityResult request 1.
        int phoneLimit = app.getMIniFile().ReadInt("SmsSwitch", "switch", 0);
        if (phoneLimit == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intentPhone = new Intent(getActivity(), AuthCodeActivity.class);
                intentPhone.putExtra("from_which_page", 9);
                startActivityForResult(intentPhone, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    private int countOccurrences(String s, String sub) {
        int count = 0;
        // -2 marks the first pass, so the search starts at index 0; after each hit it restarts one
        // character later. For example, "a|b|c" with "|" finds hits at 1 and 3, giving 2. An empty
        // sub matches at every index up to the length, giving length + 1.
        int pos = -2;

        while (pos != -1) {
            if (pos == -2) {
                pos = -1;
            }
            pos = pos + 1;
            pos = s.indexOf(sub, pos);
            if (pos != -1) {
                count++;
            }
        }

        return count;
    }

    private void connectTrade(List<String> addrs) {
        // Clears the picker flag so that failures from this attempt are shown again.
        addressSelecting = false;
        showProgress("登录中，请稍侯...");
        // app builds the connection from the given list. A null connection afterwards means no
        // usable address, so the progress is closed and nothing is sent.
        app.initQqTradeNet(addrs);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // All replies come back through dispatchMessage because the handler is set here. The same
        // handler is set again before every later request.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A connection that is not yet up is started with keep-alive; an existing one instead
        // starts a session with the fixed argument.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    private DialogUtils errorDialog;
    private boolean addressSelecting;
    /**
     * 错误消息提示
     *
     * @param msg 要显示的信息
     */
    private void showErrorDialog(String msg) {
        if (addressSelecting) {
            return;
        }
        try {
            // Any dialog already showing is cancelled and replaced, so at most one error dialog is
            // on screen.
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
                    // OK opens the server picker so the user can retry on another address.
                    showTradeAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // what codes: 100 carries progress steps in arg1, and 204, 102 and 106 report failures.
        // Every failure path redraws the picture code.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    // Step 0: the connection is ready, so the password and code are read again and
                    // the login request goes out. The code field doubles as the command password.
                    tradePwd = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();

                    login(account, tradePwd, accountType);
                } else if (msg.arg1 == 1) { // 连接证券公司成功
                    dismissProgress();
                    // 请求期权账户信息
                    if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation) && app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                        if (app != null) {
                            if (app.mTradeqqNet != null) {
                                app.mTradeqqNet.sendAccountRequest(account, tradePwd);
                            }
                        }
                    } else {
                        performLogin();
                    }
                } else if (msg.arg1 == 25) { // 认证口令修改成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // 保存登录状态
                    app.isTradeLogin = true;
                    // 保存账号
                    postLoginSuccess();
                    // 记录当前登录时间
                    saveLoginTime();
                    // 关闭页面
                    getActivity().finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 2) {
                    if (msg.obj instanceof MDBFNew) {
                        showConfirmDialog((MDBFNew) msg.obj);
                    }
                }

                break;
            case 204:
                dismissProgress();
                // With the network up, the failure offers the server picker; with it down, only a
                // toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String message = (String) msg.obj;
                    // For the broker whose "qsdm" value is 34, a machine-binding message makes the
                    // login retry with safeType 1. It returns before closing the progress or
                    // redrawing the code.
                    if (this.app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && message.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        login(account, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();
                    // Connection-failure text leads to the retry dialog. Other text is shown
                    // unless an error dialog is already visible.
                    if (message.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                // With arg1 36 the login still goes on to performLogin after the message is shown.
                if (msg.arg1 == 36) {
                    performLogin();
                }
                break;
            case 106:
                dismissProgress();
                // arg1 1 means the connection failed and offers the server picker; any other value
                // shows the server's text as a toast.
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
    }

    private void showAuthTypeDialog(final SparseArray<KeyValue> types) {
        int index = 0;
        String[] list = new String[types.size()];
        // Preselects the entry whose type equals the current safeType, with the last match winning
        // and 0 as the default when none matches.
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).type == safeType) {
                index = i;
            }
            list[i] = types.get(i).label;
        }
        MultifunctionDialog dg = new MultifunctionDialog(getActivity());
        dg.showChoiceWithSelection(list, index, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String value, int pos) {
                // The choice is persisted for updateAuthCodeViews and applied at once: type 0
                // switches to a freshly drawn picture code, and any other type switches to a
                // numeric password field.
                app.spUtils.putInt("auth_code_qq", types.get(pos).type);
                safeType = types.get(pos).type;
                if (types.get(pos).type == 0) {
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
                btnCheck.setText(value);
            }
        });
        dg.show();
    }

    private void showConfirmDialog(MDBFNew mdbfRespParam) {
        int count = mdbfRespParam.getRecordCount();
        StringBuilder confirmLabelBuilder = new StringBuilder();
        // Joins the text field of every record, one line each. Because a newline follows every
        // record, the text is empty only when there are no records, and only then does the flow go
        // straight to the risk dialog.
        for (int i = 0; i < count; i++) {
            mdbfRespParam.seek(i);
            String des = mdbfRespParam.getString(559);
            mdbfRespParam.getInt(1820);
            confirmLabelBuilder.append(des);
            confirmLabelBuilder.append("\n");
        }
        if (TextUtils.isEmpty(confirmLabelBuilder.toString())) {
            showRiskDialog();
        } else {
            MultipleContentDialogFragment dialogFragment = MultipleContentDialogFragment.newInstance("确认书", confirmLabelBuilder.toString(), new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onClickOk() {
                    // Accepting sends the confirmation with value "1" before showing the risk
                    // dialog; cancelling only shows a toast, and the login stays unfinished.
                    sendSdxConfirm("1");
                    showRiskDialog();
                }
            });
            dialogFragment.show(getFragmentManager(), "");
        }
    }

    private void sendSdxConfirm(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        // Built from the shared basicInfo, which performLogin and the login flow fill, and sent
        // only when a connection exists.
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery4(sdxInfo);
            }
        }
    }

    /**
     * 发起密码修改请求
     */
    private void sendModifyPwd(String originPwd, String newPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        modfiyPwdBean.zjzh = basicInfo.ZJZH;
        modfiyPwdBean.tradePwd = basicInfo.PassWord;
        modfiyPwdBean.pwd = originPwd;
        modfiyPwdBean.newPwd = newPwd;
        // Callers pass the type; modfiyPwd uses 4 for the command password. The reply arrives as
        // message 100 with arg1 25.
        modfiyPwdBean.pwdType = pwdType;

        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
            }
        }
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> types) {
        int index = 0;
        String[] list = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            // Preselects the entry whose type equals the current accountType, then persists the
            // pick under "account_type_qq" for loadTradeConfig and updates the label the same way.
            if (types.get(i).type == accountType) {
                index = i;
            }
            list[i] = types.get(i).label;
        }
        MultifunctionDialog dg = new MultifunctionDialog(getActivity());
        dg.showChoiceWithSelection(list, index, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String value, int pos) {
                app.spUtils.putInt("account_type_qq", types.get(pos).type);
                accountType = types.get(pos).type;
                if (types.get(pos).type == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        dg.show();
    }

    public void login(String account, String pwd, int type) {
        // Looks up the public IP first. If that fails, the local address is used, so a login
        // request is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, pwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, pwd, type, ip);
            }
        });
    }

    private void sendTradeLogin(String account, String pwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;

        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = pwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        // myDevices is set in onCreate; while it is null, the device-info block is left out of the
        // request.
        if (myDevices != null) {
            MyDevices.setRmpn(tradeLoginBean.phone);
            MyDevices.setConfigFlag("0");
            tradeLoginBean.app_sys_info = myDevices.buildDeviceInfo();
        }
        tradeLoginBean.tfi_1_pid = String.valueOf(android.os.Process.myPid());
        tradeLoginBean.tfi_1_thread_id = String.valueOf(Thread.currentThread().getId());
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safety method 4 sends the typed code as safePwd; every other method sends an empty
        // string.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;

        if (app != null) {
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.login(tradeLoginBean);
            }
        }
        // The built request, including the password and identifiers, is stored as JSON under
        // "qqlogin_info" even when no connection was available to send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }

    private void applyBroker(BrokersInfo brokersInfo) {
        tvBrokerName.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String iconName = "appicon_" + brokersInfo.qsdm;
        // The icon is looked up by the name "appicon_" plus the broker code; getIdentifier returns
        // 0 when no such image exists, and the default login icon is used instead.
        int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());

        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        Set<String> rst = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds how many "addrN" entries are read. Reading stops
            // at the first missing entry, and only addresses that contain the broker name and not
            // "股票" are kept.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    // Keeps the part before the first '|'. For example, an entry "host|X 期权" for
                    // broker X adds "host". The set drops duplicates between stored and bundled
                    // lists but keeps no order.
                    rst.add(addr.split("\\|")[0]);
                }
            }
        }

        MIniFile localCfg = new MIniFile();
        // The bundled "brokers.cfg" in assets is a second source of addresses and is merged into
        // the same set as the stored list.
        localCfg.setData(localCfg.getFromAssets(context, "brokers.cfg"));
        String localAddrList = localCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + localAddrList);
        int count = countOccurrences(localAddrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(localAddrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                rst.add(addr.split("\\|")[0]);
            }
        }

        List<String> values = new ArrayList<>();
        values.addAll(rst);
        for (String value : values) {
            L.i(TAG, "Final addr--->" + value);
        }

        // The new broker's address list is stored, the configuration is reset and reloaded, and
        // loadTradeConfig then rebuilds the type lists and code views for this broker.
        app.spUtils.putArray(values, "addr_trade_qq"); // 当前连接券商的所有交易服务器地址都存储在此
        // 重新配置当前券商的交易配置文件和行情配置文件
        app.resetConfigurationFile();
        miniFile = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * One configured choice: the label shown in dialogs and the type code sent to the server.
     */
    private class KeyValue {
        public String label = "";
        public int type;
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the broker list. The pick returns as a BrokersEvent handled in onEvent.
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class)); // 切换券商
            }
        }
    };

    MyDevices myDevices = null;
    OnNetWorkChange networkListener = new OnNetWorkChange() {
        @Override
        public void onNetWorkChanged(int wifi, int mobile, int noNet, int newType, int type) {
            // 没有网络
            if (type == noNet) {
                L.i("没有网络" + type);
            }
            // 移动网络
            if (type == mobile) {
                L.i("移动" + type);
            }
            // wifi网络
            if (type == wifi) {
                L.i("移动" + type);
                if (newType == mobile) {
                    L.i("移动" + type);
                }
            }
        }
    };

    private void initDeviceMonitoring() {
        // Uploads the phone number and attaches the network listener that onDestroy detaches.
        myDevices = MyDevices.getInstance(getContext());
        myDevices.uploadPhoneNumber();

        NetworkChange.getInstance().addListener(networkListener);
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // Stored under "login_time_qq" as local time in this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = sdf.format(date);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    /**
     * 保存账户信息
     */
    private void saveUserAccount() {
        // Advances the slot counter before writing, so the record lands in the slot after the
        // highest used one. The stored password is always empty, and one share entry is added for
        // each holder account in the login reply.
        app.COUNTQQ++;
        Account account = new Account();
        String keyAccount = this.account;
        String keyPassword = "";

        account.accName = keyAccount;
        account.accPwd = keyPassword;

        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) { // 一个账户信息对应多个股东账号

            String gdzh = stockHolderInfo.gdzh;

            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

}
