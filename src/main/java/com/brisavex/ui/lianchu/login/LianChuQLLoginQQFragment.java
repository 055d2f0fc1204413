/*
 * Runs the sign-in screen for an options trading account. It restores the saved broker, account
 * and login duration, then builds the account-type and security-method choices from the trade
 * config. On the login tap it checks the input and any local picture code, connects to the trade
 * server, and sends a login request carrying device identifiers and an IP address. Server replies
 * come back through dispatchMessage as numeric codes. They drive a chain of notice, risk and
 * protocol dialogs, an optional command-password change, and finally the saving of the account and
 * login time before the host activity closes. Most state is shared through fields on app and its
 * preference store.
 */
package com.brisavex.ui.lianchu.login;

import android.Manifest;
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
import com.brisavex.policy.activity.QLSelectBrokersActivity;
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
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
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
 * Every clickable view registered in setClickListeners is routed through the single onClick below
 * by view id, except the broker row, which uses accountClickListener.
 */
public class LianChuQLLoginQQFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LianChuQLLoginQQFragment.class.getSimpleName();



    /**
     * A fresh popup is created on each tap of the login-duration row; the chosen minutes are
     * written back through its callback.
     */
    private LoginPopupWindow loginPopupWindow;
    /**
     * Holds the one connection-failure dialog; showErrorDialog closes any visible one before
     * building a new one, and message 102 checks it to avoid stacking a second message.
     */
    private DialogUtils errorDialog;

    /** 交易登录 */
    private Button loginButton;

    /** 登录时长选择 */
    private LinearLayout loginLayout;
    /** 登录时长（分钟） */
    private TextView loginMinuteText;
    /** 交易账号 */
    private EditText accountEdit;
    /** 登录密码 */
    private EditText passwordEdit;
    /** 账号类型 */
    private TextView accountTypeText;
    /** 券商名称 */
    private TextView brokerNameText;
    /** 券商图标 */
    private ImageView brokerIcon;
    /** 用户图标 */
    private ImageView userIcon;
    /** 验证码 */
    private EditText authCodeEdit;
    /** 验证码图片 */
    private ImageView authCodeImage;
    /** 验证码 */
    private RelativeLayout authCodeLayout;
    /**下拉选择验证方式 */
    private Button checkButton;
    /** 清除 */
    private TextView clearText;



    /**
     * Obtained in initData and used only for the numbered saved-account slots, while other
     * settings go through app.spUtils.
     */
    public SPUtils spUtils;
    /**
     * Serialises and reads back the Account objects kept in the numbered "QQ_Account" slots.
     */
    public Gson gson = new Gson();
    /**
     * 交易配置文件
     */
    private MIniFile tradeCfg = null;
    /**
     * 验证码类型 0无验证码 1有验证码
     */
    private int authCodeMode = -1;
    /**
     * 验证码
     */
    private String authCode;
    /**
     * 验证码
     */
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Holds the key of the chosen account type, taken from the saved "account_type_qq" value or
     * the first configured entry; key 7 switches the label to the customer-number wording.
     */
    private int accountType;//帐号类型 默认0
    /**
     * Holds the key of the chosen security method: 0 means the locally drawn picture code that
     * checkAuthCodeInput verifies, 4 sends the code field as safePwd, and message 102 can force it
     * to 1 for a retry.
     */
    private int authCodeType;//安全方式 默认0
    /**
     * Entries are stored under indexes 0..n-1 in config order, so the code walks this like a list
     * with get(i) for i below size().
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray();
    /**
     * Filled the same way as accountTypes, but the key comes from a different column of each
     * config entry.
     */
    private SparseArray<KeyValue> authCodeTypes = new SparseArray();
    /**
     * Rebuilt when the question reply (sub-code 36) arrives, extended with choices by sub-code 37,
     * and handed to RiskCheckActivity on sub-code 39.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<RiskCheckData>();
    /**
     * The real account number used for login and storage, resolved from the possibly masked field
     * text in onClick.
     */
    private String qqAccount;
    private String tradePwd;
    /**
     * The unmasked account behind the masked text shown in accountEdit, set from the saved account
     * or from the account-manager result.
     */
    private String zjzhAccount;
    /**
     * Set when a password change is submitted or login proceeds, and copied into the shared
     * account info only after the server confirms.
     */
    private String commandPwd;
    /**
     * A single character taken from the protocol setting; it is reused for the question and answer
     * requests that follow.
     */
    private String protocolIndex;//协议索引号

    /** 交易服务器地址 */
    private List<String> tradeAddresses;
    /**
     * True while the server picker is open, so showErrorDialog stays quiet instead of covering the
     * picker; cleared by a selection or by connectTradeServer.
     */
    private boolean addressSelecting;

    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the account field has text.
            if (s.length() > 0) {
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 点击券商布局，跳转券商选择页面
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id1 = v.getId();
            // Only the broker row opens the broker list; this fragment picks up a newly chosen
            // broker solely through onEvent(BrokersEvent).
            if (id1 == R.id.rl_account){
                Intent intent = new Intent(context, QLSelectBrokersActivity.class);
                startActivity(intent);
            }

        }
    };
    /**
     * Stores the account under "account_qq" so initView prefills it next time, then updates the
     * numbered account list. A sticky LoginEvent(1, 3) is posted, so subscribers that register
     * later still receive it.
     */
    private void saveLoginInfo() {
        app.spUtils.putString("account_qq", qqAccount);
        saveAccountToStorage();
        EventBus eventBus = EventBus.getDefault();
        LoginEvent loginEvent = new LoginEvent(1, 3);
        eventBus.postSticky(loginEvent);
    }

    /**
     * With no RiskInfo text, login continues at once; otherwise the dialog's button values decide.
     * When ForceRiskBJ is empty or "0", value "0" cancels and any other value proceeds. With "1",
     * values 1 and 2 proceed and 3 and 4 open the protocol. "2" behaves like "1", except that
     * values 0, 1 and 2 are first reported through sendMutualInfo when MutualBJ is "1". Other
     * values do nothing.
     */
    private void showRiskDialog() {
        String content = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if(!TextUtils.isEmpty(content)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", content);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceSDX = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(mutualInfoItem -> {
                dialog.dismiss();
                // The checks below against "1" and "2" cannot match once this branch has run, so
                // proceedLogin here is the only action taken.
                if(TextUtils.isEmpty(forceSDX)||"0".equals(forceSDX)){
                    if("0".equals(mutualInfoItem.value)){
                        return;
                    }
                    proceedLogin();
                }

                if("1".equals(forceSDX)){
                    if("0".equals(mutualInfoItem.value)){
                        return;
                    }else if("1".equals(mutualInfoItem.value)||"2".equals(mutualInfoItem.value)){
                        proceedLogin();
                    }else if("3".equals(mutualInfoItem.value)||"4".equals(mutualInfoItem.value)){
                        String URL =  app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if(!TextUtils.isEmpty(URL)){
                            // A link-style setting opens in an external viewer; anything else is
                            // read as comma-separated fields, and the first character of the
                            // second field becomes the protocol index, so "a,7b" gives "7".
                            if(URL.toLowerCase().startsWith("http")||URL.toLowerCase().startsWith("https")){
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(URL);
                                intent.setData(uri);
                                startActivity(intent);
                            }else{
                                String [] urls = URL.split(",");
                                protocolIndex = urls[1].substring(0,1);
                                L.d(TAG, "mutualInfoClick: "+protocolIndex);
                                sendProtocolInfo(protocolIndex);
                            }
                        }
                        // Opening the protocol ends this click without logging in; the protocol
                        // request starts the question chain handled in dispatchMessage.
                        return;
                    }
                }

                // MutualBJ matters only under ForceRiskBJ "2", where it decides whether the user's
                // choice is reported to the server.
                String  MutualBJ = app.qqAccountInfo.mBasicInfo.MutualBJ;
                if("2".equals(forceSDX)){
                    if("0".equals(mutualInfoItem.value)){
                        if("1".equals(MutualBJ)){
                            sendMutualInfo(mutualInfoItem.value);
                        }
                        return;
                    }else if("1".equals(mutualInfoItem.value)||"2".equals(mutualInfoItem.value)){
                        if("1".equals(MutualBJ)){
                            sendMutualInfo(mutualInfoItem.value);
                            proceedLogin();
                        } else {
                            proceedLogin();
                        }
                    }else if("3".equals(mutualInfoItem.value)||"4".equals(mutualInfoItem.value)){
                        String URL =  app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if(!TextUtils.isEmpty(URL)){
                            if(URL.toLowerCase().startsWith("http")||URL.toLowerCase().startsWith("https")){
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(URL);
                                intent.setData(uri);
                                startActivity(intent);
                            }else{
                                String [] urls = URL.split(",");
                                protocolIndex = urls[1].substring(0,1);
                                L.d(TAG, "mutualInfoClick: "+protocolIndex);
                                sendProtocolInfo(protocolIndex);
                            }
                        }
                    }

                }

            });
            dialog.show(getFragmentManager(), "riskInfo");
        }else{
            proceedLogin();
        }
    }
    /**
     * The picture code is enforced only when the security method is 0 and the config turned the
     * code on (authCodeMode 1). An empty entry is rejected. A wrong entry is rejected and a new
     * code drawn, so the same guess cannot be retried. The comparison is an exact match after
     * trimming.
     */
    private boolean checkAuthCodeInput() {
        if (authCodeType == 0) {
            String inputStrs = authCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) {
                if (inputStrs.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else if (!authCode.equals(inputStrs)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Draws a new four-character code and sets its image as the background of the code view.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        // In debug builds the field is cleared only for method 0, so a typed command password
        // survives a refresh; in release builds it is always cleared.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authCodeType == 0) {
                authCodeEdit.setText("");
            }
        } else {
            authCodeEdit.setText("");
        }
    }
    /**
     * A loginType of "1" demands a command-password change first; login then completes only when
     * the server confirms the change with sub-code 25. Otherwise the login is marked done, saved
     * and the screen closed.
     */
    private void proceedLogin(){
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginInfo();
            saveLoginTime();
            getActivity().finish();
        }

    }

    /**
     * 加载交易配置文件信息
     */
    private void loadTradeConfig() {
        // Loaded lazily on first use; setBroker replaces tradeCfg with a fresh copy before calling
        // this again.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg(); // 获取交易配置信息
        }
        // 账号类型
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        // 验证方式
        String authCodeTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型" + ":" + accountTypeStr);
        L.i(TAG, "安全方式" + ":" + authCodeTypeStr);

        // Entries are '|'-separated, so "a|b|c" gives three types under indexes 0 to 2; an empty
        // setting still splits into one element, and with one or no choice the type selector icon
        // is hidden.
        String[] strings = accountTypeStr.split("\\|");
        if (strings.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        if (strings.length > 0) {
            for (int i = 0; i < strings.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.value = STD.getValue(strings[i], 1, ',');
                keyValue.key = STD.getValueInt(strings[i], 2, ',');
                STD.getValueInt(strings[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }

        // A saved type wins; -1 means nothing was saved, so the first configured key is used.
        int type = app.spUtils.getInt("account_type_qq", -1);
        if (type == -1) {
            type = accountTypes.get(0).key;
        }
        if (type == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = type;

        // Cleared before refilling so a reload after a broker change does not keep methods from
        // the previous config.
        String[] authStrings = authCodeTypeStr.split("\\|");
        authCodeTypes.clear();
        if (strings.length > 0) {
            for (int i = 0; i < authStrings.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.value = STD.getValue(authStrings[i], 1, ',');
                // 安全方式取第三列数字
                keyValue.key = STD.getValueInt(authStrings[i], 3, ',');
                STD.getValueInt(authStrings[i], 2, ',');
                authCodeTypes.put(i, keyValue);
            }
        }
        // Picks and shows the current security method now that the list is known.
        updateAuthCodeView();
    }
    /**
     * Scans slots 0..COUNTQQ for an entry with the same account name and clears the first match,
     * then appends a new slot so the latest login sits last. For example, with COUNTQQ 2 and a
     * match in slot 1, slot 1 is cleared, the account is written to "QQ_Account3" and the stored
     * count becomes 3.
     */
    private void saveAccountToStorage() {
        for (int i = 0; i < app.COUNTQQ+1; i++) {
            if (AccountTool.getUser(gson,spUtils, "QQ_Account" + i)!=null&&(TextUtils.equals(AccountTool.getUser(gson,spUtils, "QQ_Account" + i).accName, qqAccount))) {
                //已经存储，删除旧账号，插入新帐号在末尾
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        saveQqAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }
    /**
     * 刷新验证码状态
     */
    private void updateAuthCodeView() {
        // The saved method is used only if it is one of the configured keys; otherwise the first
        // entry's key is chosen. Nothing changes when no methods are configured, so authCodeType
        // keeps its previous value.
        if (authCodeTypes.size() > 0) {
            int type = app.spUtils.getInt("auth_code_qq", -1);
            boolean found = false;
            for (int i = 0; i < authCodeTypes.size(); i++) {
                if (authCodeTypes.get(i).key == type) {
                    found = true;
                }
            }
            if (type == -1 || !found) {
                type = authCodeTypes.get(0).key;
            }
            // With a single method there is nothing to choose: method 0 shows the picture and
            // hides the selector, and any other method shows the selector only as a label with the
            // method name.
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).key == 0) {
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
                    checkButton.setText(authCodeTypes.get(0).value);
                }
            } else {
                // With several methods, the selector label is set to the name matching the chosen
                // key, and the picture is shown only for key 0.
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).key == type) {
                        checkButton.setText(authCodeTypes.get(i).value);
                        break;
                    }
                }
                if (type == 0) {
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
            }
            authCodeType = type;
        }
    }
    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // The timestamp is stored as text under "login_time_qq" with second precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String date = sdf.format(curDate); // 当前时间
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", date + "");
    }
    /**
     * 保存交易账号
     */
    private void saveQqAccount() {
        // The counter is incremented before use, so the new slot key is "QQ_Account" plus the new
        // count. Name, password and each stock-holder account from the shared account info are
        // stored in it.
        app.COUNTQQ++;//账号数量
        Account account = new Account();
        String accountName = qqAccount;
        String accountPwd = tradePwd;
        account.accName = accountName;
        account.accPwd = accountPwd;
        for (AccountInfo.StockHolderInfo shares : app.qqAccountInfo.gdzhList) {
            String sValue = shares.gdzh;
            Shares shares1 = new Shares();
            shares1.shaName = sValue;
            account.lst.add(shares1);
        }
        String sValue = "QQ_Account" + app.COUNTQQ;
        AccountTool.saveUser(account, gson,spUtils, sValue);
    }
    /**
     * 选择交易服务器
     */
    private void showAddressDialog() {
        // Nothing is shown when no addresses are saved. Each label is one '|' field of the saved
        // entry, read through STD, and the entry equal to the current connection is tagged and
        // preselected.
        List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String currentAddr = app.mConnectAddress.qqAddress; // 当前连接的地址
        if (addresses != null && addresses.size() >= 1) {
            int selIdx = 0;
            List<String> addrlist = new ArrayList<String>();
            List<String> originalAddrlist = addresses; // 存储原始地址列表
            int cnt = 0;
            for (String address : originalAddrlist) {
                String addrName = STD.getValue(address, 2, '|');
                if (TextUtils.equals(address, currentAddr)) {
                    addrName += " (当前连接服务器)";
                    selIdx = cnt;
                }
                addrlist.add(addrName);
                cnt++;
            }
            addressSelecting = true;
            SingleChoiceDialog singleDialog = new SingleChoiceDialog(context);
            singleDialog.setTitle("选择交易服务器");
            singleDialog.setData(addrlist, selIdx, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String selectedText, int itemPosition) {
                    List<String> selectAddrList = new ArrayList<String>();
                    // The index is applied to the unmodified list because the displayed labels may
                    // carry the "current server" suffix.
                    String selectedAddress = originalAddrlist.get(itemPosition); // 从原始地址列表获取地址
                    selectAddrList.add(selectedAddress);
                    L.i("address==选择==>" + selectAddrList.get(0));
                    // Connects to just the chosen address rather than the whole broker list.
                    connectTradeServer(selectAddrList);
                    addressSelecting = false;
                }
            });
            singleDialog.show();
        }
    }
    /**
     * 修改口令
     */
    private void showModifyPwdDialog() {
        // The inflated view is kept so that modfiyPwd can read its three fields when the dialog is
        // confirmed.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(context);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int pos) {
                modfiyPwd(view);
            }
        });
        multifunctionDialog.show();
    }
    /**
     * Runs only when the config's "qsdm" is exactly 0; a missing value reads as -1 and also
     * returns. A nonzero saved broker code is restored through setBroker, which also rebuilds the
     * server list and reloads the trade config.
     */
    public void initBase() {
        // 券商代码
        int qsdm = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        int sp_qsdm = app.spUtils.getInt("brokers_code");
        if (sp_qsdm != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            setBroker(app.mBrokersInfo);// 设置券商图标、名称
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);// 选择账号类型

        //判断是否是股票账号进来的
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            // The broker row stays fixed only when a broker is already known and the stock-login
            // flag is set.
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }
    protected void setClickListeners() {
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
        // The password field gets a touch listener built from keyBoardDialog through ListenerUtil.
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }
    /**
     * 修改认证口令
     */
    public void modfiyPwd(View view) {
        // The old, new and confirm fields must all be non-empty, and new must equal confirm. The
        // new value is kept in commandPwd so that sub-code 25 can store it, and the request is
        // sent as password type 4.
        EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = ((EditText) view.findViewById(R.id.et_newPwd));
        EditText confirmPwdEdit = ((EditText) view.findViewById(R.id.et_confirmPwd));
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
        String pwdConfirm = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwdConfirm)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, pwdConfirm)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        // Request 1 is the SMS check started in getLayoutId, and result 0 there closes the screen.
        // Result code 577 from any request carries a picked account, which is kept unmasked and
        // shown masked.
        if (i == 1 && j == 0) {
            getActivity().finish();
        } else if (j == 577) {
            zjzhAccount = intent.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(intent.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in this order: network, account, password, picture code, privacy agreement,
        // then phone-state permission. Without the permission only a tip is shown, and connecting
        // is left to onRequestPermissionsResult.
        if (id == R.id.btn_login_trade) {// 交易账户登陆
            String account = accountEdit.getText().toString().trim();
            tradePwd = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Turns the masked text back into the real account when the field still shows the
            // masked saved value.
            qqAccount = StringUtils.replaceIfMasked(account, zjzhAccount);
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            boolean checkRet = checkAuthCodeInput();
            if (!checkRet) {
                return;
            }
            if (!checkPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // 6.0 系统需要读取权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils pmDialog = PermissionTipDialogUtils.getInstance();
                pmDialog.showPermissionTip(getActivity());
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTradeServer(tradeAddresses);
            }
        } else if (id == R.id.layout_loginqq_on) {
            loginPopupWindow = new LoginPopupWindow(getActivity(), 0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);// 在底部显示
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String data) {
                        // The chosen minutes are persisted and mirrored into app.ProgressTimeQQ,
                        // which initView uses when nothing is saved.
                        loginMinuteText.setText(data + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", data);
                        app.ProgressTimeQQ = data;
                    }
                });
            }
        } else if (id == R.id.iv_user) {// 账号列表
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // Page code 13 tells the account manager where it was opened from; the picked account
            // returns as result 577 in onActivityResult.
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);

        } else if (id == R.id.iv_authCode) {//刷新验证码
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {// 选择账号类型
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // A picker is offered only when there is more than one account type.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Runs on the main thread; a null broker is ignored. setBroker must run first because it
     * rewrites "addr_trade_qq" before the server list is filtered from it. The code and name are
     * then persisted for initBase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        setBroker(brokersInfo);
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 122 connects whether or not the permission was granted; a denial sends fixed
        // placeholder identifiers and empty SIM fields instead.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTradeServer(tradeAddresses);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(tradeAddresses);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this starts the SMS check (request 1) when the SMS switch
        // is on and no phone is saved; cancelling that check closes the screen in
        // onActivityResult.
        int choiceLoayout = R.layout.ql_activity_login_qq;
        boolean isSmsSwitch = app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1;
        if (isSmsSwitch && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            // 未绑定手机号时先进行短信验证
            Intent phoneIntent = new Intent(getActivity(), AuthCodeActivity.class);
            phoneIntent.putExtra("from_which_page", 9);
            startActivityForResult(phoneIntent, 1);
        }
        return choiceLoayout;
    }

    @Override
    public void initView() {
        // initBase may already have loaded the config through setBroker, so loadTradeConfig can
        // run twice; both leave the same choices.
        initBase();
        loadTradeConfig();
        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            // The unmasked account goes into zjzhAccount while the field shows only the masked
            // form.
            zjzhAccount = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        String ProgressTimeQQ_str = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeQQ_str)) {
            loginMinuteText.setText(ProgressTimeQQ_str + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ_str;
        } else {
            loginMinuteText.setText(app.ProgressTimeQQ + "分钟");
        }


        // With authCodeMode 1 from the config, the code row is shown and a first code is drawn.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Keeps only the saved server addresses that match the previously selected server keyword.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Defaults to 0, so the picture-code row stays hidden unless the config turns it on.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);

        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);

        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        loginMinuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(context);
        // Restores the account-slot counter that saveAccountToStorage persists.
        app.COUNTQQ=app.spUtils.getInt("QQACCOUNTVELUE");//账号数量

        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountTextWatcher);

        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        setClickListeners();
        // The agreement checkbox is set up only where supported; onClick checks it before logging
        // in.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }
    /**
     * 统计子串在字符串中出现的次数
     */
    private int countOccurrences(String str, String substr) {
        // Starts with a -2 sentinel that becomes 0 on the first pass, and each search resumes one
        // past the last hit, so overlapping matches count. For "a|b|c" and "|", it finds index 1,
        // then 3, then none, giving 2.
        int pos = -2;
        int count = 0;
        while (pos != -1) {
            if (pos == -2) {
                pos = -1;
            }
            pos++;
            pos = str.indexOf(substr, pos);
            if (pos != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 连接期权交易服务器
     */
    private void connectTradeServer(List<String> hostList) {
        // Clears the picker flag and shows progress before connecting. If no connection object can
        // be built from the host list, the user is told and progress is dismissed. Replies are
        // routed to mainHandler; an unconnected link starts keep-alive, and a connected one starts
        // the session handshake.
        addressSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(hostList);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Reports the user's risk-dialog choice, using the account and password copied into the shared
     * account info on sub-code 1; it does nothing without a trade connection.
     */
    private void sendMutualInfo(String index){

        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = index;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }
    /**
     * Requests the protocol for the given index; the reply arrives as sub-code 36.
     */
    private void sendProtocolInfo(String index){

        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    /**
     * Requests the answer choices after the questions have arrived; the reply arrives as sub-code
     * 37.
     */
    private void sendRiskQuestions(String index){

        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Requests the paper details; the reply, sub-code 39, opens the risk check page.
     */
    private void sendRiskAnswers(String index){

        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }
    /**
     * 显示连接失败提示框，确定后可选择交易服务器
     */
    private void showErrorDialog(String msg) {
        // Suppressed while the server picker is open. Confirming the dialog opens the picker so
        // another server can be tried. Any exception raised while showing it is only logged.
        if (addressSelecting) {
            return;
        }
        try {
            // 保证同一时间只显示一个dialog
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
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }

    }
    /**
     * 密码修改、口令修改
     *
     * @param pwd    旧密码
     * @param newPwd 新密码
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Uses the account and password stored on login success, so it is only meaningful after
        // sub-code 1; nothing is sent without a connection.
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
    @Override
    public void dispatchMessage(Message msg) {
        // Handles codes 204 and 106 (connection errors), 100 (progress and results, with the
        // sub-code in arg1) and 102 (text errors); every other code is ignored.
        switch (msg.what) {
            case 204:
                dismissProgress();
                // The network state separates a server failure, which offers other servers, from a
                // device that is offline.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();

                }
                refreshAuthCode();
                break;

            case 106:
                dismissProgress();
                // arg1 of 1 is treated as a connection failure; otherwise any text in obj is shown
                // as is.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;

            case 100:
                int safeModeNum = msg.arg1;
                // Sub-code 0 comes after connecting. The fields are read again and the login
                // request is sent with the IP lookup.
                if (safeModeNum == 0) {
                    tradePwd = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    requestLoginWithIp(qqAccount, tradePwd, accountType);
                } else if (safeModeNum == 1) {
                    dismissProgress();
                    app.qqAccountInfo.mBasicInfo.safeType = authCodeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With this flag set, an AccountHint notice, if present, is shown before the
                    // risk dialog; otherwise login proceeds directly.
                    if (app.qqSdxEnable) {

                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    showRiskDialog();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        }else{
                            showRiskDialog();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (safeModeNum == 25) {
                    // 修改成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    app.isTradeLogin = true;
                    saveLoginInfo();
                    saveLoginTime();
                    getActivity().finish();
                } else if (safeModeNum == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int count = mdbf.getRecordCount();
                    int questionNo;
                    String titleInfo;
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        questionNo = mdbf.getInt(682);
                        titleInfo = mdbf.getString(685);
                        RiskCheckData test = new RiskCheckData();
                        test.questNo = questionNo;
                        test.orderNum = i + 1;
                        test.title = test.orderNum+"、"+titleInfo;
                        riskQuestions.add(test);
                    }
                    sendRiskQuestions(protocolIndex);
                } else if (safeModeNum == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int count2 = mdbf.getRecordCount();
                    int questNo2;
                    String choiceNo;
                    RiskCheckData test;
                    for (int i = 0; i < count2; i++) {
                        mdbf.seek(i);
                        choiceNo = mdbf.getString(687);
                        questNo2 = mdbf.getInt(682);
                        test = RiskCheckData.getDataFromQuestNo(questNo2, riskQuestions);
                        if (test != null) {
                            test.chooseItem.add(choiceNo);
                        }
                    }

                    sendRiskAnswers(protocolIndex);
                } else if (safeModeNum == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf1 = (MDBFNew) msg.obj;
                    String riskTitle = mdbf1.getString(693);
                    Intent intent;
                    try {
                        intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", riskTitle);
                        bundle.putString("protical_index",protocolIndex);
                        bundle.putInt("from_where",1);
                        bundle.putSerializable("paper_item", (Serializable)riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;

            // Non-text payloads only refresh the picture code.
            case 102:
                if (msg.obj instanceof String) {
                    String data = ((String) msg.obj);
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0); // 券商代码
                    // Broker 34 retries here without dismissing progress, and the return skips the
                    // code refresh so the retry keeps the current input.
                    if (qsdm == 34 && data.contains("您的账户已做过机器绑定")) {
                        // 该券商改用安全方式1重新登录
                        L.e("您的账户已做过机器绑定");
                        authCodeType = 1;
                        requestLoginWithIp(qqAccount, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection-failure text offers server selection and returns before the
                    // code refresh.
                    if (data.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (null != errorDialog && errorDialog.isShowing()) {
                        // 已有提示框，不再重复提示
                    } else {
                        showMessageDialog((String) msg.obj);
                    }
                }

                refreshAuthCode();

                break;

            default:
                break;
        }
    }
    /**
     * 切换安全方式后，改变验证码输入框的输入类型
     *
     * @param list
     */
    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> list) {
        // The current method is preselected. The choice is saved and applied immediately, and
        // switching to method 0 draws a new picture code.
        String[] items = new String[list.size()];
        int priIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).key == authCodeType) {
                priIndex = i;
            }
            items[i] = list.get(i).value;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(items, priIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int pos) {
                app.spUtils.putInt("auth_code_qq", list.get(pos).key);
                authCodeType = list.get(pos).key;
                if (list.get(pos).key == 0) {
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
                checkButton.setText(text);
            }
        });
        multifunctionDialog.show();
    }
    /**
     * 账号类型选择框
     *
     * @param list list
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> list) {
        // The current type is preselected; the choice is saved as "account_type_qq", and key 7
        // gets the customer-number label.
        String[] items = new String[list.size()];
        int priIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).key == accountType) {
                priIndex = i;
            }
            items[i] = list.get(i).value;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(items, priIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int pos) {
                app.spUtils.putInt("account_type_qq", list.get(pos).key);
                if (list.get(pos).key == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
                accountType = list.get(pos).key;
            }
        });
        multifunctionDialog.show();
    }
    /**
     * Tries to learn the public IP and falls back to the device's local address when that fails;
     * both paths end in the same login request.
     */
    public void requestLoginWithIp(final String userId, final String userPwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                // 获取失败时使用本机地址
                String mIP = NetUtils.getLocalIpAddress();
                sendLoginRequest(userId, userPwd, accountType, mIP);
            }

            @Override
            public void doSuccess(String mIP) {
                sendLoginRequest(userId, userPwd, accountType, mIP);
            }
        });

    }
    /**
     * Builds the login request from the account, device identifiers, version and branch code.
     * safePwd carries the code field only for method 4 and is empty for every other method. The
     * whole request is also saved as JSON under "qqlogin_info".
     */
    private void sendLoginRequest(String userId, String userPwd, int accountType, String mIP) {
        L.i(TAG, "IMEI:" + app.IMEI);
        // 向服务器发用户登入请求
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 6;
        bean.market = 0;
        bean.account = userId;
        bean.tradePwd = userPwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = mIP;
        bean.mac = NetUtils.getLocalMacAddress(context);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (authCodeType == 4) {
            bean.safeType = authCodeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = authCodeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        Gson gson = new Gson();
        String betJson = gson.toJson(bean);
        app.spUtils.putString("qqlogin_info", betJson);

    }
    /**
     * 设置券商名称和券商logo
     *
     * @param brokersInfo 券商信息
     */
    private void setBroker(BrokersInfo brokersInfo) {
        // Sets the broker name and looks up the icon resource "appicon_" plus the code, falling
        // back to login_icon when none exists. It then rebuilds the broker's server list and
        // reloads the trade config, which refreshes both choice lists.
        brokerNameText.setText(brokersInfo.qsName);

        app.mBrokersInfo = brokersInfo;

        String brokerIconTag = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(brokerIconTag, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);
        List<String> addressList = null;
        HashSet<String> tmpset = new HashSet<String>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The '|' count serves as an upper bound on entries "addr1", "addr2" and so on; the
            // loop stops at the first missing one.
            int addr_cnt = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addr_cnt; i++) {
                String serveraddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');//取出地址
                if (TextUtils.isEmpty(serveraddr)) {
                    break;
                }
                // Keeps entries naming this broker but not marked for stocks, storing only the
                // part before the first '|'.
                if (serveraddr.contains(brokersInfo.qsName) && !serveraddr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + serveraddr);
                    String[] ip_port = serveraddr.split("\\|");
                    tmpset.add(ip_port[0]);
                }
            }
        }
        // Addresses bundled in brokers.cfg are filtered the same way and merged in; the set drops
        // duplicates between the two sources.
        MIniFile miniFileBrokers = new MIniFile();
        miniFileBrokers.setData(miniFileBrokers.getFromAssets(context, "brokers.cfg"));
        String addressList1 = miniFileBrokers.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addressList1);
        int addr_cnt = countOccurrences(addressList1, "|");
        for (int i = 1; i <= addr_cnt; i++) {
            String serveraddr = STD.getPara(addressList1, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(serveraddr)) {
                break;
            }
            if (serveraddr.contains(brokersInfo.qsName) && !serveraddr.contains("股票")) {
                L.i(TAG, "localaddr:" + serveraddr);
                String[] ip_port = serveraddr.split("\\|");
                tmpset.add(ip_port[0]);
            }
        }

        // The list follows HashSet iteration order, so the saved server order is not the order of
        // either source.
        addressList = new ArrayList<>();
        addressList.addAll(tmpset);
        for (String saddr:addressList) {
            L.i(TAG, "Final addr--->" + saddr);
        }
        // 保存服务器地址
        app.spUtils.putArray(addressList, "addr_trade_qq");
        // The config is reset and read again so that account types and security methods reflect
        // the newly chosen broker.
        app.resetConfigurationFile();// 刷新配置文件
        // 加载配置文件
        tradeCfg = app.getTradeCfg();
        // 加载交易配置信息
        loadTradeConfig();
    }
    /**
     * Pairs a displayed label with the numeric key sent to the server or compared against saved
     * choices.
     */
    private class KeyValue {

        /**
         * 显示值
         */
        public String value = "";
        /**
         * 标识
         */
        public int key;
    }

}
