/*
 * Drives the options-trading login screen: it gathers an account, trading password and optional
 * security code, opens a trading connection, sends the login request and reacts to the server's
 * replies. initData binds views and reads the picture-code switch, initView applies the saved
 * broker, parses account types and security methods from the trade config and restores the last
 * account, and the login button validates input before calling connectTrade. Replies arrive
 * through mainHandler in dispatchMessage, where a connect reply triggers login(), an accepted
 * login runs the account-hint and risk dialogs and then doTradeLogin, and the risk-test replies
 * chain through three queries before RiskCheckActivity opens. Fields such as account, password,
 * commandPwd, safeType, accountType and protocolIndex carry state between these callbacks,
 * alongside shared values on app.
 */
package com.brisavex.ui.fangzheng.login;

import android.Manifest;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every view click registered in setListeners and initBase is routed to onClick by view id, except
 * the broker row, which uses brokersClickListener.
 */
public class FangZhengQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = FangZhengQLLoginQQFragment.class.getSimpleName();
    public Gson gson = new Gson();
    /**
     * Fetched from app lazily in loadTradeConfig. applyBrokers assigns it directly after resetting
     * the configuration, so that the next loadTradeConfig reads the new broker's settings.
     */
    private MIniFile tradeCfg = null;
    /**
     * 判断图片验证码 面板的逻辑
     * 0：不显示验证码，1：显示验证码输入框
     */
    private int authCodeMode = -1;
    /**
     * Produces the random code string in refreshAuthCode, and the drawable that shows it.
     */
    private AuthCode authCodeGenerator = new AuthCode();// 验证码生成器
    /**
     * Created in initData and handed to AccountTool, which stores saved accounts under the keys
     * "QQ_Account" followed by a slot number.
     */
    public SPUtils prefs;
    private ImageView brokersIcon;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText authCodeInput;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private Button checkButton;
    /**
     * Holds the last code drawn by refreshAuthCode. validateAuthCode compares the typed text
     * against it with a case-sensitive equals.
     */
    private String authCode;
    private TextView accountTypeView;
    private TextView brokersNameView;
    private Button loginButton;
    private TextView clearView;
    private LinearLayout loginQqLayout;
    private ImageView userImage;
    /**
     * Maps list position (0, 1, 2...) to an account type parsed from the config, so a dialog row
     * index can be used directly with get().
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Type code sent as TradeLoginBean.type; the code 7 switches the label to the customer-number
     * wording.
     */
    private int accountType;
    private LoginPopupWindow loginPopup;
    /**
     * Security methods keyed by position like accountTypes. Code 0 is the picture code handled
     * locally, and code 4 is the one whose typed input is sent as safePwd.
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * commandPwd is taken from the security-code field when the connection is ready, or from the
     * new password in modfiyPwd, and is then copied into CommandPassWord.
     */
    private String account, password, commandPwd;
    /**
     * Selected security method code. It is set by setupAuthCodeUi or the chooser dialog, and
     * forced to 1 by the machine-binding retry in dispatchMessage.
     */
    private int safeType;
    private TextView minuteView;
    /**
     * Address list that both the login button and the permission callback pass to connectTrade. It
     * is recomputed by filterByKeyword in initView and again whenever a broker is applied.
     */
    private List<String> tradeAddresses;
    /**
     * True while the server chooser is open, so that showErrorDialog stays silent. connectTrade
     * clears it.
     */
    private boolean selectingAddress;
    /**
     * Unmasked account behind the masked text in accountInput. It is null until a saved or chosen
     * account is loaded.
     */
    private String zjzhAccount;
    /**
     * Built up across replies 36 and 37, then passed whole to RiskCheckActivity on reply 39.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    private DialogUtils errorDialog;
    /**
     * Single-character index taken from QQBIniURL. It is reused by each risk-test request and
     * passed to RiskCheckActivity.
     */
    private String protocolIndex;

    /**
     * Opens broker selection; the choice comes back as a BrokersEvent handled by onEvent. initBase
     * attaches this listener only under its broker conditions.
     */
    private View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Stores the account as last used so that initView can prefill it, rewrites the saved account
     * slots, and posts a sticky LoginEvent so that subscribers registering later still receive it.
     */
    private void onLoginSuccess(){
        //保存账户
        app.spUtils.putString("account_qq", account);
        updateSavedAccounts();
        EventBus.getDefault().postSticky(new LoginEvent(1, 3));
    }

    /**
     * With no RiskInfo it goes straight to doTradeLogin. Otherwise the server's MutualInfo text
     * supplies the dialog buttons, and the combination of ForceRiskBJ and the pressed button's
     * value decides among login, reporting the value, opening a link and starting the risk test.
     */
    private void showRiskInfo() {
        // 有风险提示时弹框，按风险等级标识处理按钮点击
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content",riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // Read once, before the dialog is shown, so the listener uses the value that was
            // current at display time.
            String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem value) {
                // Dismissing first means every button closes the dialog, including the ones that
                // then do nothing.
                dialog.dismiss();
                    // The three ForceRiskBJ checks below are separate ifs, but they test different
                    // values, so at most one runs. An empty value behaves like "0": button "0"
                    // stays on the screen and any other button logs in.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        /*
                        风险等级标识为空或0，按钮值为0不处理，其他按钮直接登录
                         */
                        if ("0".equals(value.value)) {
                            return;
                        } else {
                            doTradeLogin();
                        }
                    }
                    if ("1".equals(forceRiskBj)) {
                        /*
                        风险等级标识为1，按钮值为1或2继续登录，
                        按钮值为3或4打开协议网址或请求协议
                         */
                        if ("0".equals(value.value)) {
                            return;
                        }
                        if ("1".equals(value.value) || "2".equals(value.value)) {
                            doTradeLogin();
                        } else if ("3".equals(value.value) || "4".equals(value.value)) {
                            // QQBIniURL is either a web address or a comma-separated value that
                            // carries the protocol index.
                            String qqBiniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBiniUrl)) {
                                // Anything starting with "http" is opened with an ACTION_VIEW
                                // intent; the "https" test is already covered by that prefix.
                                if (qqBiniUrl.toLowerCase().startsWith("http") || qqBiniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqBiniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // 不是网址时，取第二段的首字符作为协议序号
                                    String[] values = qqBiniUrl.split(",");
                                    protocolIndex = values[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    // Starts the chain in which reply 36 triggers
                                    // requestQuestions, reply 37 triggers requestAnswers, and
                                    // reply 39 opens the test.
                                    requestProtocol(protocolIndex);
                                }
                            }
                        }
                    }
                    // When MutualBJ is "1", the pressed button's value is reported back to the
                    // server through sendMutualValue.
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        /*
                        风险等级标识为2，按钮值为0时，MutualBJ为1则回传；
                        按钮值为1或2时，MutualBJ为1则回传，然后继续登录；
                        按钮值为3或4时，与风险等级标识为1时的处理相同
                         */
                        if ("0".equals(value.value)) {
                            // Button "0" with any other MutualBJ value only closes the dialog.
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(value.value);
                            }
                        } else if ("1".equals(value.value) || "2".equals(value.value)) {
                            if ("1".equals(mutualBj)) {
                                // The report is sent without waiting for a reply, and login
                                // continues immediately.
                                sendMutualValue(value.value);
                                doTradeLogin();
                            } else {
                                doTradeLogin();
                            }
                        } else if ("3".equals(value.value) || "4".equals(value.value)) {
                            String qqBiniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBiniUrl)) {
                                if (qqBiniUrl.toLowerCase().startsWith("http") || qqBiniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqBiniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // 不是网址时，取第二段的首字符作为协议序号
                                    String[] values = qqBiniUrl.split(",");
                                    protocolIndex = values[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            // Shown with the fragment manager under the tag "riskInfo". Nothing more happens until
            // a button is pressed.
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            doTradeLogin();
        }
    }

    /**
     * Only the picture-code method (safeType 0) is checked locally, and only when authCodeMode is
     * 1. Every other method, and a disabled code panel, returns true here.
     */
    private boolean validateAuthCode() {
        // 验证验证码
        if(safeType != 0) return true;
        String code = authCodeInput.getText().toString().trim();
        // 判断是否显示验证码
        if (authCodeMode == 1) {
            if (code.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!authCode.equals(code)) {
                showMessageDialog("验证码不正确!");
                // 刷新验证码
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {// 刷新验证码
        // Four characters are drawn each time.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        // 调试模式下自动填入验证码
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * When loginType is "1", the user must change the command password first, and the login is
     * completed later in dispatchMessage case 25. Otherwise the login is marked, saved and
     * timestamped, and the host activity is closed.
     */
    private void doTradeLogin() {
        if("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isTradeLogin = true;
            onLoginSuccess();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Each config value is a "|"-separated list of comma-separated fields. For example, "A|B|C"
     * splits into three entries keyed 0, 1 and 2. This method is called from initView and again at
     * the end of applyBrokers.
     */
    private void loadTradeConfig() {
        // 加载交易配置
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accTypes = tradeCfg.ReadString("login", "账号类型", "");
        String authTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accTypes);
        L.i(TAG, "安全方式:" + authTypeStr);
        String[] accTypesStr = accTypes.split("\\|");
        // One entry or none hides the type selector arrow. An empty config string still splits
        // into one empty entry, which also hides the arrow.
        if (accTypesStr.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accTypesStr.length > 0) {
            for (int i = 0; i < accTypesStr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accTypesStr[i], 1, ',');// 账号类型名称
                keyValue.code = STD.getValueInt(accTypesStr[i], 2, ',');// 账号类型代码
                STD.getValueInt(accTypesStr[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // The saved choice under "account_type_qq" takes priority. The value -1 means nothing has
        // been saved, so the first configured type is used.
        int tempAccType = app.spUtils.getInt("account_type_qq", -1);
        if (tempAccType == -1) {
            tempAccType = accountTypes.get(0).code;
        }
        // The same 7-versus-other label rule appears in showAccountTypeDialog; keep both in step.
        if (tempAccType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = tempAccType;
        // For security methods, the code is read from field 3 rather than field 2 as for account
        // types.
        String[] authTypesStr = authTypeStr.split("\\|");
        authTypes.clear();
        if (accTypesStr.length > 0) {
            for (int i = 0; i < authTypesStr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authTypesStr[i], 1, ',');// 安全方式名称
                keyValue.code = STD.getValueInt(authTypesStr[i], 3, ',');// 安全方式
                STD.getValueInt(authTypesStr[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // Must run after authTypes has been refilled, because it reads the list to set up the code
        // field and safeType.
        setupAuthCodeUi();
    }

    /**
     * Scans slots 0 through COUNTQQ and clears the first one whose accName equals the current
     * account, then appends the account as a new slot. For example, with COUNTQQ 2 and a match in
     * slot 1, slot 1 is cleared and the account is written to "QQ_Account3". The counter is only
     * ever increased here, so cleared slots are not reused.
     */
    private void updateSavedAccounts() {
        // 查找相同账号
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            Account userBean1 = AccountTool.getUser(gson, prefs, "QQ_Account" + i);
            if (userBean1 != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, prefs, "QQ_Account" + i).accName, account)) {
                    // 删除重复账户
                    AccountTool.clearUser(prefs, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveCurrentAccount();
        // Persisted so that initData restores the same counter next time.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Does nothing when authTypes is empty, leaving safeType as it was. The default comes from
     * "auth_code_qq" or the first configured method, and that code is applied to safeType even if
     * no configured entry carries it.
     */
    private void setupAuthCodeUi() {
        if (authTypes.size() > 0) {
            // 默认登录方式
            int tempType = app.spUtils.getInt("auth_code_qq", -1);
            if (tempType == -1) {
                tempType = authTypes.get(0).code;
            }
            // 安全登录方式选择器
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == tempType) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                // Code 0 shows the picture and plain digits; any other code hides the picture and
                // masks the digits as a password.
                if (tempType == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }

            } else {
                //唯一认证方式
                if (authTypes.get(0).code == 0) {//图片验证码
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);//只允许数字输入
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {//口令验证
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            }
            // Set last, and read by validateAuthCode and sendTradeLogin.
            safeType = tempType;
        }
    }

    // 类型名称与代码
    private class KeyValue {
        /**
         * label is the text shown in dialogs and on checkButton; code is the value saved to
         * preferences and sent in the login.
         */
        public String label = "";
        public int code;
    }

    /**
     * Stores the local time to the second, in the pattern yyyy-MM-dd HH:mm:ss, under
     * "login_time_qq".
     */
    private void saveLoginTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    /**
     * Increments COUNTQQ first, so the account lands in the next unused slot number. The account
     * is stored with the entered password and one Shares entry for each shareholder account in
     * qqAccountInfo.gdzhList.
     */
    private void saveCurrentAccount() {
        //保存账户
        app.COUNTQQ++;
        Account bean = new Account();
        String qqAccount = account;
        String qqPassword = password;
        bean.accName = qqAccount;
        bean.accPwd = qqPassword;
        for (AccountInfo.StockHolderInfo stock : app.qqAccountInfo.gdzhList) {
            String gdh = stock.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdh;
            bean.lst.add(shares);
        }
        AccountTool.saveUser(bean, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 展示服务器地址列表供选择
     */
    private void showAddressDialog() {
        // Addresses stored by applyBrokers. A row shows the field STD.getValue takes from each
        // entry, while the full entry is what gets connected.
        List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String currAddr = app.mConnectAddress.qqAddress;
        // With no addresses, nothing is shown and selectingAddress keeps its value.
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        List<String> list = new ArrayList<String>();
        int index = 0;
        int selectedIndex = 0;
        for (String addr : addresses) {
            String addr_ = STD.getValue(addr, 2, '|');
            // The current server is matched by comparing whole entries. Its row gets a suffix and
            // is preselected; if nothing matches, row 0 is preselected.
            if (TextUtils.equals(addr, currAddr)) {
                addr_ += " (当前连接服务器)";
                selectedIndex = index;
            }
            list.add(addr_);
            index++;
        }
        // Set before the dialog appears, so connection errors arriving meanwhile do not open an
        // error dialog on top of it.
        selectingAddress = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(list, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String arg0, int arg1) {
                List<String> data = new ArrayList<String>();
                // Display rows keep the order of addresses, so the row index picks the matching
                // full entry. Only that one address is tried.
                data.add(addresses.get(arg1));
                L.i("address==选择==>" + data.get(0));
                connectTrade(data);
                selectingAddress = false;
            }
        });
        dialog.show();
    }

    /**
     * 修改口令对话框
     */
    private void showChangePwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String arg0, int arg1) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Runs only when login/qsdm in the app ini is 0. A saved broker code of 0 leaves the screen
     * asking for a broker; any other code is rebuilt into app.mBrokersInfo and applied, which also
     * loads addresses and the trade config.
     */
    public void initBase() {
        int qsdm = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") == 0) {
            brokersNameView.setText("请选择券商");
        } else {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            // 应用券商
            applyBrokers(app.mBrokersInfo);
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // Once a broker is set and isGpLogin is true, the broker row gets no click listener and so
        // cannot be changed here.
        if (app.mBrokersInfo != null && app.isGpLogin) {
            return;
        }
        rootView.findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
    }

    protected void setListeners() {
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userImage.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // Touching the password field goes through ListenerUtil with the inherited keyBoardDialog
        // instead of the default input.
        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Checks, in order, the old password, the new password, the confirmation and their match,
     * stopping at the first failure with a toast. All values are trimmed.
     */
    public void modfiyPwd(View view) {
        EditText pwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = (EditText) view.findViewById(R.id.et_confirmPwd);
        String oldPwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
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
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept before sending so that dispatchMessage case 25 can store the new command password
        // on success. The pwdType value 4 is passed through unchanged.
        commandPwd = newPwd;
        sendModifyPwd(oldPwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SMS verification started in getLayoutId; cancelling it closes the
        // host activity.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            // Only the masked form is displayed; the raw value stays in zjzhAccount for
            // replaceIfMasked.
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login_trade) {
            // The password is read again in dispatchMessage case 0, so the value used for the
            // login is the one present when the connection replies.
            String inputAccount = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            // Checks run in order: network, account, password, code, privacy box, then phone
            // permission. Each failure stops the login with a message.
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(inputAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            // 按保存的资金账号还原输入的账号
            account = StringUtils.replaceIfMasked(inputAccount, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (validateAuthCode()) {
                if (!checkPrivacyChecked(R.id.cb_agree)) {
                    return;
                }
                // Without READ_PHONE_STATE, only the tip is shown and no connection is made here.
                // onRequestPermissionsResult with request code 122 connects whether the permission
                // is then granted or refused.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    // 弹出权限提示窗口
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    // Connection results come back as messages to dispatchMessage, where case 0 of
                    // message 100 starts login().
                    connectTrade(tradeAddresses);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The chosen minute value is shown in minuteView and saved both to preferences and to
            // app.ProgressTimeQQ; initView restores it from "ProgressTimeQQ_progress".
            loginPopup = new LoginPopupWindow(this.getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();//关闭
            } else {
                loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String message) {
                        minuteView.setText(message + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", message);
                        app.ProgressTimeQQ = message;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            // The account manager is tagged with page 13, and its selection returns through
            // onActivityResult with result code 577.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // One account type or fewer offers nothing to choose, so no dialog is shown.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {//安全方式存在两种及以上时，才调出选择安全方式的面板
            // With a single security method, the button shows a label only.
            if (authTypes.size() <= 1) {
                return;
            } else {
                // 展示安全方式选择窗口
                showAuthTypeDialog(authTypes);
            }
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Shows the clear button only while the account field has text. It is attached to accountInput
     * in initData.
     */
    TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // 输入字符串的变化。
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // 输入字符串变化前。
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    /*
    选择券商Eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Delivered on the main thread. A null broker is ignored, and the choice is applied before
        // being saved, so that initBase can rebuild it from "brokers_code" and "brokers_name" next
        // time.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBrokers(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 122 is handled. A refusal still connects, using placeholder IMEI and
        // IMSI strings and empty ICCID and line number, so the login is not blocked by the
        // refusal.
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.app.IMEI = NetUtils.getIMEI(context);
                    this.app.IMSI = NetUtils.getIMSI(context);
                    this.app.ICCID = NetUtils.getICCID(context);
                    this.app.LINENUMBER = NetUtils.getLineNumber(context);
                    // 连接交易
                    connectTrade(tradeAddresses);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    // 连接交易
                    connectTrade(tradeAddresses);
                }
                return;
            }
        }
    }

    /**
     * Builds the trading connection from the given addresses. A null connection means no address
     * was usable, and the progress dialog is closed again. The handler is set before connecting so
     * that every reply reaches dispatchMessage.
     */
    private void connectTrade(List<String> address) {
        // 连接交易
        selectingAddress = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(address);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected link starts the keep-alive; an existing link gets startConnection with a
        // fixed string.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Reuses ZJZH and PassWord stored in qqAccountInfo by dispatchMessage case 1, so it only works
     * after a login was accepted. Without a connection nothing is sent.
     */
    private void sendMutualValue(String mutualValue) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(info);
        }
    }


    /**
     * Sends query 36, whose reply fills riskQuestions in dispatchMessage case 36.
     */
    private void requestProtocol(String protocalIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(info);
        }
    }

    /**
     * Sends query 37 once the questions are loaded; its reply adds answer choices in case 37.
     */
    private void requestQuestions(String protocalIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(info);
        }
    }

    /**
     * Sends query 39 once the answers are attached; its reply opens RiskCheckActivity in case 39.
     */
    private void requestAnswers(String protocalIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(info);
        }
    }

    /**
     * Stays silent while the server chooser is open, and replaces any error dialog already
     * showing. OK opens the server chooser so the user can switch address. Failures to show the
     * dialog are logged rather than thrown.
     */
    private void showErrorDialog(String message) {
        if (selectingAddress) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", message, null, true);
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

    @Override
    public int getLayoutId() {
        // Looking up the layout also starts SMS verification when the switch is on and no phone
        // number is saved; cancelling it closes the host in onActivityResult.
        if((app.getMIniFile().ReadInt("SmsSwitch", "switch", 0)) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {//短信验证开关：0-关闭;1-开启
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * Depends on the views and authCodeMode set in initData. initBase may already run
     * loadTradeConfig through applyBrokers, and the following call reloads it from the current
     * tradeCfg.
     */
    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        String accountQQ = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(accountQQ)) {
            zjzhAccount = accountQQ;
            accountInput.setText(StringUtils.maskSensitive(accountQQ));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        // A saved minute value takes priority over the app's current ProgressTimeQQ and is copied
        // into it.
        String Progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(Progress)) {
            minuteView.setText(Progress + "分钟");//取到数据时，显示用户设置的
            app.ProgressTimeQQ = Progress;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }
        // Image generation happens here, because authCodeMode has been read by this point.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            // 生成验证码
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // filterByKeyword narrows the stored addresses using the saved selection keyword.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        // Binds the views used by every other method, so it has to run before any of them touch
        // the fields.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // 判断登录是否需要图片验证码
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);//0：不显示验证码，1：显示验证码
        brokersNameView = rootView.findViewById(R.id.tv_qs);
        brokersIcon = rootView.findViewById(R.id.iv_qsicon);
        accountInput = rootView.findViewById(R.id.et_user);
        passwordInput = rootView.findViewById(R.id.et_pwd);
        accountTypeView = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        loginQqLayout = rootView.findViewById(R.id.layout_loginqq_on);

        minuteView = rootView.findViewById(R.id.tv_loginqq_minute);
        userImage = rootView.findViewById(R.id.iv_user);
        authCodeInput = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearView = rootView.findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(context);
        // Restores the slot counter used by updateSavedAccounts and saveCurrentAccount.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = rootView.findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        // 输入框改变监听
        accountInput.addTextChangedListener(clearWatcher);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置为密码
        // Called only after every view field is bound, since it registers listeners on them.
        setListeners();
        // 显示环境名称
        showEnvironmentName(R.id.rl_environment, R.id.tv_environment);
        // 需要隐私勾选时初始化勾选框
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Counts matches by searching again from one past each hit, with -2 marking the first pass so
     * that the search starts at 0. For example, "a|b|c" with "|" finds positions 1 and 3 and
     * returns 2; empty text returns 0.
     */
    private int countOccurrences(String text, String key) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = text.indexOf(key, index + 1);
            if (index != -1) {
                ++count;
            }
        }
        return count;
    }

    /**
     * 发送修改密码请求
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdtype) {
        // Uses the account and trading password from the accepted login; success comes back as
        // dispatchMessage case 25.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdtype;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Replies from mTradeqqNet arrive here through mainHandler, which every request method
        // sets just before sending.
        switch (msg.what) {
            case 100://交易请求结果
                switch (msg.arg1) {
                    case 0:
                        // Both values are read when the connection is ready. The security field is
                        // captured as commandPwd whatever safeType is.
                        password = passwordInput.getText().toString().trim();
                        commandPwd = authCodeInput.getText().toString().trim();
                        // 开始登录
                        login(account, password, accountType);
                        break;
                    case 1:
                        // Case 1 means the login was accepted. The progress dialog closes here
                        // because further steps may show their own dialogs.
                        dismissProgress();//隐藏弹框和提示
                        //保存相关的登录信息
                        app.qqAccountInfo.mBasicInfo.safeType = safeType;//保存安全方式
                        app.qqAccountInfo.mBasicInfo.accountType = accountType;//保存账户类型
                        app.qqAccountInfo.mBasicInfo.PassWord = password;//保存交易密码
                        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;//保存认证口令
                        // When qqSdxEnable is off, the hint and risk dialogs are skipped and login
                        // completes directly.
                        if (app.qqSdxEnable) {
                            String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                //弹框显示账户提示
                                Bundle dialogBundle = new Bundle();
                                dialogBundle.putString("dialog_content", accountHint);
                                dialogBundle.putString("dialog_button", getString(R.string.ql_ok));
                                SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(dialogBundle);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                        dialog.dismiss();
                                        // The risk dialog opens only after the hint is dismissed,
                                        // giving the order hint, then risk, then login.
                                        showRiskInfo();
                                    }
                                });
                                dialog.show(getFragmentManager(), "accounthint");
                            } else {
                                showRiskInfo();
                            }
                        } else {
                            doTradeLogin();
                        }
                        break;
                    case 25: //修改口令成功
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        // commandPwd holds the new password set by modfiyPwd.
                        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        app.isTradeLogin = true;
                        onLoginSuccess();
                        saveLoginTime();
                        getActivity().finish();
                        break;
                    case 36:
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew mdbf = (MDBFNew) msg.obj;
                        // Cleared so that a repeated risk test does not append to the previous
                        // question list.
                        riskQuestions.clear();
                        int rows = mdbf.getRecordCount();
                        for (int i = 0; i < rows; i++) {
                            mdbf.seek(i);
                            int questNo = mdbf.getInt(682);
                            String title = mdbf.getString(685);
                            RiskCheckData question = new RiskCheckData();
                            question.questNo = questNo;
                            question.orderNum = i + 1;
                            // orderNum counts from 1, so the second row with title T becomes
                            // "2、T".
                            question.title = question.orderNum + "、" + title;
                            riskQuestions.add(question);
                        }
                        // 请求答案信息
                        requestQuestions(protocolIndex);
                        break;
                    case 37:
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew answerBF = (MDBFNew) msg.obj;
                        int answerRows = answerBF.getRecordCount();
                        for (int i = 0; i < answerRows; i++) {
                            answerBF.seek(i);
                            String content = answerBF.getString(687);
                            int questNo = answerBF.getInt(682);
                            // Choices are attached to the question with the same questNo; rows
                            // with no matching question are dropped.
                            RiskCheckData question = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                            if (question != null) {
                                question.chooseItem.add(content);
                            }
                        }
                        // 请求试卷信息
                        requestAnswers(protocolIndex);
                        break;
                    case 39:
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew paperBF = (MDBFNew) msg.obj;
                        String paperTitle = paperBF.getString(693);
                        try {
                            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", paperTitle);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 1);
                            // The list is passed through the bundle as a Serializable.
                            bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                }
                break;
            case 106: // 网络错误
                // Case 106 with arg1 1 offers the server chooser; otherwise a String payload is
                // shown as a toast.
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                // A new picture code is drawn, and in release builds the code field is cleared,
                // after each failure.
                refreshAuthCode();
                break;
            case 102: //登录失败提示
                if (msg.obj instanceof String) {
                    String msgStr = (String) msg.obj;
                    // 券商代码为34且账户已绑定机器时，改用安全方式1重新登录
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    // The retry keeps the progress dialog open and returns before refreshAuthCode,
                    // so the entered code survives. The switch to safeType 1 is not saved to
                    // preferences, but it stays in effect for later attempts in this fragment.
                    if (qsdm == 34 && msgStr.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        login(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    // Connection failures reported as text are routed to the server chooser dialog
                    // instead of a plain message.
                    if (msgStr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 204: // 连接失败
                dismissProgress();
                // Separates an unreachable server, which offers another address, from a lost
                // device network, which gets a toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 弹出认证方式选框
     */

    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the row whose code equals safeType, with the last match winning and 0 used
        // when none matches. The choice is saved under "auth_code_qq", so setupAuthCodeUi defaults
        // to it next time.
        String[] data = new String[items.size()];
        int defautItem = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                defautItem = i;
            }
            data[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(data, defautItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String arg0, int arg1) {
                app.spUtils.putInt("auth_code_qq", items.get(arg1).code);
                safeType = items.get(arg1).code;
                // Mirrors the field setup in setupAuthCodeUi. Code 0 also draws a new picture,
                // because a code for the new mode is needed.
                if (items.get(arg1).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                // arg0 is the chosen label, so the button always shows the active method.
                checkButton.setText(arg0);
            }
        });
        dialog.show();
    }

    /**
     * 弹出账户类型选框
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the current accountType in the same way, and saves the choice under
        // "account_type_qq" for loadTradeConfig.
        String[] data = new String[items.size()];
        int defautItem = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                defautItem = i;
            }
            data[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(data, defautItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String arg0, int arg1) {
                app.spUtils.putInt("account_type_qq", items.get(arg1).code);
                accountType = items.get(arg1).code;
                if (items.get(arg1).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the public IP first and falls back to NetUtils.getLocalIpAddress when that fails,
     * so a login request is built in either case.
     */
    public void login(final String account, String tradePwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, type, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Collects the account, device and version details into one TradeLoginBean. The typed security
     * code is sent only for safeType 4, and the request is sent only when a connection exists. The
     * bean is also saved as JSON under "qqlogin_info".
     */
    private void sendTradeLogin(String account, String tradePwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;//账户类型，7为客户号
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = tradePwd;
        // This is the same "phone" preference that getLayoutId checks before starting SMS
        // verification.
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // 安全方式为4时传输入的安全码，其他传空
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;//安全方式
            tradeLoginBean.safePwd = authCodeInput.getText().toString().trim();
        } else {//其他
            tradeLoginBean.safeType = safeType;//安全方式
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        //登录信息存入本地
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }

    /**
     * Sets the broker name and icon, then rebuilds "addr_trade_qq" from the saved "addr_list" and
     * the bundled brokers.cfg. It keeps entries that contain the broker name but not "股票", storing
     * the part before the first "|". Finally it reloads the trade config for that broker.
     */
    private void applyBrokers(BrokersInfo info) {
        brokersNameView.setText(info.qsName);
        app.mBrokersInfo = info;
        // 获取资源图片
        String quotesIcon = "appicon_" + info.qsdm;
        // The icon is looked up by name; for example, qsdm 34 looks for mipmap "appicon_34", and
        // an id of 0 means it was not found, so the default icon is used.
        int imgId = getResources().getIdentifier(quotesIcon, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokersIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        String addrName = "";
        Set<String> mSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" characters bounds how many keys addr1, addr2 and so on are tried,
            // and the first empty value ends the loop.
            int countNumber = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= countNumber; i++) {
                addrName = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrName)) {
                    break;
                }
                if (addrName.contains(info.qsName)) {
                    if (!addrName.contains("股票")) {
                        L.i(TAG, "serveraddr:" + addrName);
                        // Only the part before the first "|" is kept; for example, "X|Y" adds "X".
                        mSet.add(addrName.split("\\|")[0]);
                    }
                }
            }
        }
        MIniFile miniFile = new MIniFile();
        // The same filter is applied to the address list bundled in the app's assets.
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        String address = "";
        for (int i = 1; i <= count; i++) {
            address = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(address)) {
                break;
            }
            if (address.contains(info.qsName)) {
                if (!address.contains("股票")) {
                    L.i(TAG, "localaddr:" + address);
                    mSet.add(address.split("\\|")[0]);
                }
            }
        }
        List<String> mListAddress = new ArrayList<String>();
        // Copying from the HashSet removes duplicates between the two sources, but the resulting
        // order is unspecified.
        mListAddress.addAll(mSet);
        for (String addr : mListAddress) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(mListAddress, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The reset and the direct assignment must come before loadTradeConfig, because that
        // method fetches tradeCfg only when it is null.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();//查到券商后，更新安全方式界面
    }
}
