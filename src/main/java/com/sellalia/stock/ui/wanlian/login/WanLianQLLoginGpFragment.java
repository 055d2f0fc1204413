/*
 * Runs the stock-trading login screen. It reads broker and trade configuration to build the
 * account-type, security-method and branch pickers, checks the typed account, password and
 * verification code, then connects and logs in through app.mTradegpNet. Replies arrive as messages
 * in dispatchMessage, which moves the flow on: a connect reply sends the login, and a login reply
 * may show account-hint and risk dialogs before either a password-change dialog or finishGpLogin,
 * which saves the account and closes the activity. A risk questionnaire is fetched by three
 * chained requests before RiskCheckActivity opens. Most shared state lives on the app object
 * (gpAccountInfo, COUNTGP, yybCode, mTradegpNet) and in app.spUtils preferences.
 */
package com.sellalia.stock.ui.wanlian.login;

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

/**
 * Also acts as the click listener for the views wired in bindListeners; onClick dispatches on the
 * view id.
 */
public class WanLianQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = WanLianQLLoginGpFragment.class.getSimpleName();
    /**
     * Used by AccountTool to serialize and read the saved account slots.
     */
    public Gson gson = new Gson();
    /**
     * Set in initData from SPUtils.getInstance and used only for the GP_Account slots; every other
     * preference goes through app.spUtils.
     */
    public SPUtils spUtils;
    LoginPopupWindow loginPopup;
    /**
     * Shows the clear button only while the account field holds text; it is registered in
     * initData.
     */
    TextWatcher accountWatcher = new TextWatcher() {
        // 输入前触发
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // 文本变化的时候触发，start 变化的文本后的第一个字符索引，before：原来内容的长度，count：新内容的变化长度
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        // 输入后触发
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    private String account;//账户
    private String password;//密码
    private Button loginButton;//登录
    private LinearLayout popupLayout;//设置超时时间
    private TextView minuteText;//分钟
    private RelativeLayout yybLayout;//营业部代码layout
    private Spinner yybSpinner;
    private myAdapter yybAdapter = null;
    /**
     * 1 when the trade config asks for a branch, otherwise -1; set by setupBusinessDepartment and
     * checked by saveBusinessCode.
     */
    private int bizFlag = -1;
    private String yybCodeTemp = "";
    /**
     * Written by the adapter's getView when the selected row is drawn, so it stays -1 until then.
     */
    private int yybIndex = -1;
    private ImageView yyb2Icon;//营业部代码图标
    private ImageView userIcon;//选择账户图标
    /**
     * Read in initData from LoginAuthCode/authcode; 1 shows the image-code row and turns on the
     * check in checkAuthCode.
     */
    private int authCodeMode = -1;
    private EditText authCodeEdit;//验证码
    private ImageView authCodeImage;//验证码生成图片
    private RelativeLayout authCodeLayout;//验证码layout
    private String authCode;//验证码
    private AuthCode authCodeGen = new AuthCode();
    private MIniFile tradeCfg = null;
    /**
     * Keys run 0..n-1 in config order; both maps are cleared and rebuilt on every loadTradeConfig.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    private int accountType;//账户类型
    private Button checkButton;//安全方式选择
    /**
     * Value of the chosen security method: 0 means the image code, 4 sends the typed code as
     * safePwd in sendTradeLogin, and the machine-binding retry in dispatchMessage sets it to 1.
     */
    private int safeType;//安全方式
    private String commandPwd;//指令密码
    private TextView accountTypeText;//账户类型title
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * One character cut from QQBIniURL; the same index goes to all three questionnaire requests
     * and to RiskCheckActivity.
     */
    private String protocolIndex;
    private TextView clearButton;//清除
    /**
     * Static, so every instance sees the same array; each slot holds "name,code" for one branch,
     * or null when its config entry was empty.
     */
    private static String[] depItems = null;
    /**
     * Address list handed to loginTrade by the login button and the permission callback, filtered
     * by the keyword saved under select_addr_trade_gp.
     */
    private List<String> tradeAddrs;
    private TextView brokerNameText;
    private ImageView brokerIcon;//券商icon
    private TextView titleText;//标题
    private TextView backText;//返回
    private EditText accountEdit;//账户
    private EditText pwdEdit;//密码
    protected MIniFile tradZtIni;
    /**
     * Real account number kept while the field shows a masked form of it; onClick passes it to
     * replaceIfMasked.
     */
    private String savedAccountZjzh;
    /**
     * True while the server list dialog is open, which makes showErrorDialog return without
     * showing anything.
     */
    private boolean addrChoosing;
    /**
     * Kept so a new error dialog can replace an open one and the 102 handler can skip its message
     * dialog while one is showing.
     */
    private DialogUtils errorDialog;

    //账户
    private void finishGpLogin() {
        // Marks the session as logged in, remembers the account, rewrites its saved slot, posts
        // LoginEvent(2, 3), stores time and branch, then closes the host activity; account must
        // already hold the resolved number from onClick.
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        saveGpAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    //风险提示
    private void showRiskInfoDialog() {
        // Empty RiskInfo skips the dialog and goes straight to proceedLogin; otherwise the buttons
        // come from MutualInfo and the chosen item's value decides what happens under ForceRiskBJ.
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", choice "0" stops and every other choice logs
                    // in; the "1" and "2" checks below cannot match, so nothing else runs.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) return;
                        else {
                            proceedLogin();//跳转页面
                        }
                    }
                    //开启风险提示后弹框
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else {
                            if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                                proceedLogin();
                            } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                                //转到
                                String qqIniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(qqIniUrl)) {
                                    // A value starting with http is opened in a browser through
                                    // ACTION_VIEW; anything else is treated as a comma list naming
                                    // a questionnaire.
                                    if (qqIniUrl.toLowerCase().startsWith("http") || qqIniUrl.toLowerCase().startsWith("https")) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(qqIniUrl));
                                        startActivity(intent);
                                    } else {//请求
                                        // Takes the first character of the second comma field, so
                                        // "a,3b" gives "3"; the value needs a comma followed by at
                                        // least one character.
                                        protocolIndex = qqIniUrl.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendSdxProtocolC(protocolIndex);
                                    }
                                }
                                return;
                            }
                        }
                    }

                    //提示并且提交开关
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // With ForceRiskBJ "2", choice "0" is only reported (when MutualBJ is "1") and
                    // the login does not go on; "1"/"2" are reported when required and then log
                    // in; "3"/"4" redirect as in mode "1".
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(mutualInfoItem.value);
                            }
                        } else {
                            if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                                if ("1".equals(mutualBj)) {
                                    sendMutualValue(mutualInfoItem.value);
                                    proceedLogin();
                                } else {
                                    proceedLogin();
                                }
                            } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                                //转到
                                String qqIniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(qqIniUrl)) {
                                    if (qqIniUrl.toLowerCase().startsWith("http") || qqIniUrl.toLowerCase().startsWith("https")) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(qqIniUrl));
                                        startActivity(intent);
                                    } else {//请求
                                        protocolIndex = qqIniUrl.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendSdxProtocolC(protocolIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // Shown with the tag riskInfo on the fragment manager; the listener above runs once
            // the user taps a button.
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    //校验验证码
    private boolean checkAuthCode() {
        // The check only applies when the image code is the security method and authCodeMode is 1;
        // every other case passes.
        if (safeType != 0) return true;
        String phoneNmber = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) return true;
        if (phoneNmber.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        // Exact match after trimming the input: with authCode "7K3Q", typing "7K3Q" passes, while
        // "7k3q" fails and a new code is drawn.
        if (!authCode.equals(phoneNmber)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    //刷新验证码
    private void refreshAuthCode() {
        // A new code is generated with argument 4 and drawn as the image background.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds prefill the field, but only for the image-code method; release builds clear
        // it, so the user has to type the new code.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);//验证码自动输入
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    //获取营业部代码
    private int getBusinessCode() {
        // Returns the spinner position saved by saveBusinessCode under Busines_Code;
        // setupBusinessDepartment uses it to restore the last branch.
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }


    //跳账户信息
    private void proceedLogin() {
        // loginType "1" forces a command-password change first; the login is then finished by the
        // 100/25 reply in dispatchMessage.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            finishGpLogin();
        }
    }

    //加载账户配置
    private void loadTradeConfig() {
        // Reuses a config already loaded; applyBroker replaces tradeCfg before calling here, so a
        // broker change reloads the pickers.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String account_type = tradeCfg.ReadString("login", "账号类型", "");
        String auth_type = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // The '|' is escaped because split takes a regex. Example: a value with two entries gives
        // accountItems of length 2, keeps the type icon visible and fills keys 0 and 1.
        String[] accountItems = account_type.split("\\|");
        // Splitting an empty string gives one empty element, so an empty or single-entry value
        // hides the icon, and accountTypes still gets key 0, which the default lookup below relies
        // on.
        if (accountItems.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountItems.length > 0) {
            for (int i = 0; i < accountItems.length; i++) {
                KeyValue item = new KeyValue();
                // Label comes from position 1 and value from position 2 of the comma-separated
                // entry, as read by STD.
                item.label = STD.getValue(accountItems[i], 1, ',');
                item.value = STD.getValueInt(accountItems[i], 2, ',');
                STD.getValueInt(accountItems[i], 3, ',');
                accountTypes.put(i, item);
            }
        }
        // A type saved by showAccountTypeDialog overrides the config default; value 7 switches the
        // title to the customer-number wording.
        int gpTypeDefault = app.spUtils.getInt("account_type_gp", -1);
        if (gpTypeDefault == -1) {
            gpTypeDefault = accountTypes.get(0).value;
        }
        if (gpTypeDefault == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = gpTypeDefault;

        String[] authTypeItems = auth_type.split("\\|");
        authTypes.clear();
        if (accountItems.length > 0) {
            for (int i = 0; i < authTypeItems.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(authTypeItems[i], 1, ',');
                // Auth types take their value from position 3, unlike account types, which use
                // position 2.
                item.value = STD.getValueInt(authTypeItems[i], 3, ',');
                STD.getValueInt(authTypeItems[i], 2, ',');
                authTypes.put(i, item);
            }
        }
        // setupAuthType needs the authTypes just built; setupBusinessDepartment then rebuilds the
        // branch list.
        setupAuthType();
        setupBusinessDepartment();
    }

    //保存账户信息
    private void saveGpAccount() {
        //存储一个账号
        int i = 0;
        // Scans slots 0..COUNTGP inclusive and clears the first one holding the same account name.
        // Example: COUNTGP 3 with the account in GP_Account2 clears slot 2; saveAccountInfo then
        // writes slot 4.
        for (i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccountInfo();
        // Persists the counter so initData can restore COUNTGP on the next visit.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    //设置验证码
    private void setupAuthType() {
        // Picks the saved choice from auth_code_gp, or else the first configured method, and sets
        // the code field to match.
        if (authTypes.size() > 0) {
            int auth_type = app.spUtils.getInt("auth_code_gp", -1);
            if (auth_type == -1) {
                auth_type = authTypes.get(0).value;
            }
            // With one method there is nothing to switch: value 0 shows the image and hides the
            // button, any other value shows a numeric password field and uses the button only as a
            // label.
            if (authTypes.size() == 1) {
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
            } else if (authTypes.size() > 1) {
                // With several methods the button shows the label whose value matches; if none
                // matches, its text is left unchanged.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).value == auth_type) {
                        checkButton.setText((authTypes.get(i).label));
                        break;
                    }
                }
                if (auth_type == 0) {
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
            // safeType takes the saved or default value, which checkAuthCode and sendTradeLogin
            // read later.
            this.safeType = auth_type;
        }
    }

    //保存营业部代码
    private void saveBusinessCode() {
        // Only stored when branch selection is on; yybIndex comes from the adapter and is -1 if
        // the selected row was never drawn.
        if (bizFlag == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    //存储账户信息
    private void saveAccountInfo() {
        // Increments first, so the new slot lands one past the highest used number.
        this.app.COUNTGP++;
        //保存用户信息
        Account account_gp = new Account();
        String user = account;
        String pwd = password;
        account_gp.accName = user;
        account_gp.accPwd = pwd;
        // One Shares entry per shareholder account in gpAccountInfo.gdzhList; an empty list saves
        // an account with no shares.
        for (AccountInfo.StockHolderInfo item : this.app.gpAccountInfo.gdzhList) {
            String gdzh = item.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account_gp.lst.add(shares);
        }
        AccountTool.saveUser(account_gp, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    //保存登录时间
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        String time = "";
        // Stored as text in the yyyy-MM-dd HH:mm:ss pattern under login_time_gp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        time = sdf.format(curDate);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", time + "");
    }

    //营业部
    private void setupBusinessDepartment() {
        // The branch row is shown only when the config entry is exactly "yes"; any other value, or
        // a missing one, hides it.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String usebizCode = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(usebizCode, "yes")) {
            bizFlag = 1;
        } else {
            bizFlag = -1;
        }

        if (bizFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            tradZtIni = app.getTradZtMIniFile();
            // DepAccount sets the array size and the keys read: 3 gives dep1, dep2 and dep3 in
            // slots 0..2.
            int depAccount = tradZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String dep = "dep" + (i + 1);
                String depDef = tradZtIni.ReadString("trade_zhongtai", dep, "");
                // An empty entry leaves its slot null, which the adapter draws as a blank row.
                if (depDef.length() > 0) {
                    String name = STD.getValue(depDef, 1, ',');
                    int account = STD.getValueInt(depDef, 3, ',');

                    // Stored as "name,code" so getView can split it back into the label and
                    // app.yybCode.
                    depItems[i] = name + "," + account;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the last saved branch position.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    private void showTradeServerDialog() {
        // Does nothing without saved addresses; each label is position 2 of the '|' separated
        // entry.
        final List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String gpAddress = app.mConnectAddress.gpAddress;
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        int i = 0;
        int index = 0;
        List<String> servers = new ArrayList<>();
        for (String server : addrs) {
            String value = STD.getValue(server, 2, '|');
            // The address in use is marked and preselected: if the third entry equals gpAddress, i
            // becomes 2.
            if (TextUtils.equals(server, gpAddress)) {
                i = index;
                value += " (当前连接服务器)";
            }
            servers.add(value);
            index++;
        }
        addrChoosing = true;

        final SingleChoiceDialog singleChoiceDialog =
                new SingleChoiceDialog(context);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(servers, i, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String title, int selectItem) {
                List<String> temp = new ArrayList<>();
                // Reconnects with a one-element list holding only the chosen server.
                temp.add(addrs.get(selectItem));
                L.i("address==选择==>" + temp.get(0));
                loginTrade(temp);
                addrChoosing = false;
            }
        });
        singleChoiceDialog.show();
    }

    //修改密码弹框
    private void showChangePwdDialog() {
        // The dialog's confirm action passes the inflated view to modfiyPwd, which reads the three
        // password fields from it.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());

        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String title, int selectItem) {
                //修改密码
                modfiyPwd(view);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Also sets iniFile, which initData and initBase read, so this has to run before them. If SMS
     * checking is on and no phone is saved, AuthCodeActivity is launched with request code 1; a
     * cancelled result closes the activity in onActivityResult.
     */
    @Override
    public int getLayoutId() {
        //获取配置信息
        iniFile = app.getMIniFile();
        // 开启短信验证且未保存手机号时跳转验证页面
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1
                && TextUtils.isEmpty(app.spUtils.getString("phone"))){
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);//用于返回时判定从哪个Activity跳转
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Uses views found in initData, so initData has to run first; initBase and loadTradeConfig
     * fill the broker and picker views.
     */
    @Override
    public void initView() {
        //获取券商信息
        initBase();
        //加载配置信息
        loadTradeConfig();

        titleText.setText(R.string.ql_gp_trade_login);
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            savedAccountZjzh = account;
            // Only a masked form is shown; the real number stays in savedAccountZjzh for onClick.
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        //显示超时时间设置
        String progress = app.spUtils.getString("ProgressTimeGP_progress");
        // A saved timeout wins and is copied to app.ProgressTimeGP; without one, the app default
        // is shown.
        if (!TextUtils.isEmpty(progress)) {
            minuteText.setText(progress + "分钟");
            app.ProgressTimeGP = progress;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }
        // Login addresses are the saved trade list filtered by the saved keyword.
        tradeAddrs = tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read here, before initView decides whether the code row is visible.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = rootView.findViewById(R.id.tv_title);
        backText = rootView.findViewById(R.id.tv_back);
        brokerNameText = rootView.findViewById(R.id.tv_qs);//券商
        brokerIcon = rootView.findViewById(R.id.iv_qsicon);
        accountEdit = rootView.findViewById(R.id.et_user);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        accountTypeText = rootView.findViewById(R.id.tv_type);//账户类型title（资金账号、客户号）
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        popupLayout = rootView.findViewById(R.id.layout_logingp_on);
        minuteText = rootView.findViewById(R.id.tv_logingp_minute);//显示超时分钟数
        yybSpinner = rootView.findViewById(R.id.spinner_yyb);//营业部选择
        TextView yybTip = rootView.findViewById(R.id.tv_yyb);//营业部提示
        yybLayout = rootView.findViewById(R.id.rl_yyb_code);
        yyb2Icon = rootView.findViewById(R.id.iv_yyb2);//营业部箭头图标
        userIcon = rootView.findViewById(R.id.iv_user);
        authCodeEdit = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearButton = rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        // Restores the saved-account counter that saveGpAccount and saveAccountInfo advance.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = rootView.findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);
        //点击事件
        bindListeners();
    }

    //修改密码接口
    private void sendModifyPwd(String pwd, String xinmiama, int PwdType) {
        // Account and login password come from the basic info stored at login; the old and new
        // command password and its type complete the request, and success arrives in
        // dispatchMessage as arg1 25.
        ModfiyPwdBean modifyPwdBean = new ModfiyPwdBean();
        modifyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modifyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modifyPwdBean.pwd = pwd;
        modifyPwdBean.newPwd = xinmiama;
        modifyPwdBean.pwdType = PwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modifyPwdBean);
        }
    }

    /**
     * Counts matches by searching again from one past each hit; i starts at -2 so the first search
     * starts at 0. Example: "a|b|c" with "|" hits at 1 and 3, giving 2; overlapping hits count, so
     * "aaa" with "aa" gives 2.
     */
    private int countOccurrences(String body, String flag) {
        int i = -2;
        int j = 0;
        while (i != -1) {
            if (i == -2) i = -1;
            i = body.indexOf(flag, i + 1);
            if (i != -1) {
                j++;
            }
        }
        return j;
    }

    @Override
    public void dispatchMessage(Message msg) {
        MDBFNew mdbfNew;
        int i1;
        RiskCheckData data;
        // what gives the result kind, and for 100 the arg1 value names the step that succeeded.
        switch (msg.what) {
            case 100://服务器连接成功
                // Step 0: password and command code are read again from the fields, then the login
                // goes out once the IP is known.
                if (msg.arg1 == 0) {//登录
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();//验证码
                    queryIpAndLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // Step 1, login accepted: credentials and choices are copied into the basic
                    // info that later requests such as sendModifyPwd and the questionnaire read.
                    dismissProgress();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    // With the option on, the account hint is shown first and the risk dialog
                    // follows when it is closed; without a hint the risk dialog comes at once.
                    if (app.gpSdxEnable) {
                        String accounthint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accounthint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accounthint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {//修改口令
                    // Step 25, command password changed: the new value is kept and the login is
                    // finished.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    //跳转账户信息
                    app.isGpLogin = true;
                    finishGpLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {//取题信息
                    // Step 36, questions: the list is rebuilt from each record, then the answers
                    // are requested with the same index.
                    L.e(TAG, "handlerRecvMsg: " + "取试题信息成功");
                    mdbfNew = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    i1 = mdbfNew.getRecordCount();
                    for (int i = 0; i < i1; i++) {
                        mdbfNew.seek(i);
                        int questNo = mdbfNew.getInt(682);
                        String title = mdbfNew.getString(685);
                        //试题
                        RiskCheckData riskItem = new RiskCheckData();
                        riskItem.questNo = questNo;
                        riskItem.orderNum = i + 1;
                        // Titles are numbered from 1 in record order, so the second record becomes
                        // "2、" followed by its text.
                        riskItem.title = riskItem.orderNum + "、" + title;
                        riskQuestions.add(riskItem);
                    }
                    sendSdxProtocolD(protocolIndex);
                } else if (msg.arg1 == 37) {//取答案信息
                    // Step 37, answers: each answer is attached to the question with the same
                    // number; answers with no matching question are dropped.
                    L.e(TAG, "handlerRecvMsg: " + "取取答案信息成功");
                    mdbfNew = (MDBFNew) msg.obj;
                    i1 = mdbfNew.getRecordCount();
                    for (int i = 0; i < i1; i++) {
                        mdbfNew.seek(i);
                        String answer = mdbfNew.getString(687);
                        int questNo = mdbfNew.getInt(682);
                        data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(answer);
                        }
                    }
                    sendSdxProtocolE(protocolIndex);
                } else if (msg.arg1 == 39) {//商品风险
                    // Step 39: the paper title is read and RiskCheckActivity opens with the
                    // questions; an ArrayList satisfies the Serializable cast.
                    L.e(TAG, "handlerRecvMsg: " + "取试卷信息成功");
                    mdbfNew = (MDBFNew) msg.obj;
                    String title = mdbfNew.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102://请求错误
                if (msg.obj instanceof String) {
                    String message = (String) msg.obj;
                    // For broker code 34, a machine-binding message retries the login at once with
                    // safeType 1 and keeps the progress dialog up.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (message.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            queryIpAndLogin(account, password, accountType);
                            return;
                        }
                    }
                    dismissProgress();
                    // A connection failure gets the dialog that offers the server list; other
                    // texts become a message dialog unless an error dialog is already open.
                    if (message.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog(message);
                    }
                }
                // Any failure that reaches this point draws a new image code; the early returns
                // above skip it.
                refreshAuthCode();
                break;
            case 107://请求失败
                dismissProgress();
                // arg1 1 marks a connection failure; other failures show their text as a toast.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    String errMsg = (String) msg.obj;
                    showToast(errMsg);
                }
                refreshAuthCode();
                break;
            case 205://网络异常
                dismissProgress();
                // A connected network points to the trade server, so the server dialog is offered;
                // otherwise only a toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the row whose value equals safeType (row 0 if none matches); the choice is
        // saved under auth_code_gp and switches the field between image code and password entry.
        int selectIndex = 0;
        String[] temp = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == this.safeType) {
                selectIndex = i;
            }
            temp[i] = items.get(i).label;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(temp, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String title, int selectItem) {
                app.spUtils.putInt("auth_code_gp", items.get(selectItem).value);
                safeType = items.get(selectItem).value;
                if (items.get(selectItem).value == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    // Switching to the image code needs a fresh code, since the old one may be
                    // stale.
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(title);
            }
        });
        multifunctionDialog.show();
    }

    //选择账户类型
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Same pattern for account types: the match with accountType is preselected, the choice is
        // saved under account_type_gp, and value 7 selects the customer-number title.
        int selectIndex = 0;
        String[] temp = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == this.accountType) {
                selectIndex = i;
            }
            temp[i] = items.get(i).label;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(temp, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String title, int selectItem) {
                app.spUtils.putInt("account_type_gp", items.get(selectItem).value);
                accountType = items.get(selectItem).value;
                if (items.get(selectItem).value == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login_trade) {
            //登录
            String accountZjzh = accountEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountZjzh)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field may still show the masked text from initView or onActivityResult, so the
            // saved real number is passed in to take its place.
            account = StringUtils.replaceIfMasked(accountZjzh, savedAccountZjzh);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                // 进行权限检查
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // 没有授权,显示权限提示
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    // 已经授权
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    loginTrade(tradeAddrs);
                }
            }
        } else if (id == R.id.layout_logingp_on) {
            // A new popup is built on every tap; the chosen minute value is shown, saved under
            // ProgressTimeGP_progress and copied to the app.
            loginPopup = new LoginPopupWindow(getActivity(), 1);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                //监听超时时间选择
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String visibleName) {
                        minuteText.setText(visibleName + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", visibleName);
                        app.ProgressTimeGP = visibleName;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {//帐号选择
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            // AccountManageActivity is expected to return result 577 with account_gp_zjzh.
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // With one or no account type there is nothing to choose, so no dialog opens.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            // The same rule applies to security methods.
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {//清除账户信息
            accountEdit.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launches use request code 1, so any cancelled result, from the SMS page or the
        // account picker, closes the activity.
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_CANCELED) {
            activity.finish();
        } else if (resultCode == 577) {
            // The picked account is kept in full and shown masked, like the saved one in initView.
            savedAccountZjzh = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    //开启权限后的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // Both branches log in; a denial sends fixed placeholder identifiers and empty
                // ICCID and line number instead of device values.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 通过权限
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    loginTrade(tradeAddrs);
                } else {
                    // 失败
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    loginTrade(tradeAddrs);
                }
                break;
        }
    }

    private void loginTrade(List<String> servers) {
        addrChoosing = false;
        // Resets addrChoosing so a later connection failure can show its dialog again.
        showProgress("登录中，请稍侯...");
        // A null connection after init means no usable address, so the progress dialog is closed
        // and the login stops.
        app.initGpTradeNet(servers);

        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }

        // The handler is set before connecting so replies reach this fragment's dispatchMessage.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // The 100/arg1 0 reply in dispatchMessage is what then sends the credentials.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Reports the user's choice from the risk dialog for the account stored at login.
     */
    private void sendMutualValue(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * First questionnaire request; the question list arrives as arg1 36.
     */
    private void sendSdxProtocolC(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    /**
     * Sent by the 36 handler once the questions are stored; its records are handled as answers
     * under arg1 37.
     */
    private void sendSdxProtocolD(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Sent by the 37 handler after the answers are attached; arg1 39 carries the paper title.
     */
    private void sendSdxProtocolE(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);

        }
    }

    //连接交易服务器失败
    private void showErrorDialog(String text) {
        // Skipped while the server list is open, so a failing reconnect does not stack dialogs
        // over the choice.
        if (addrChoosing) return;

        try {
            // An open dialog is closed and dropped before the new one is built, so only one is
            // ever shown.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", text, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // Confirming opens the server list so the user can retry with one chosen
                    // address.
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
     * Spinner adapter over the static depItems array; it also records the selected branch as a
     * side effect of drawing rows.
     */
    private class myAdapter extends BaseAdapter {//营业
        public myAdapter() {
        }

        public final class ViewHolder {
            public TextView textView;
        }

        @Override
        public int getCount() {// 返回数组的长度
            // A null array gives an empty spinner.
            return depItems == null ? 0 : depItems.length;
        }

        @Override
        public Object getItem(int position) {// 根据位置返回数组中的对象
            return position;
        }

        @Override
        public long getItemId(int position) {// 返回对象的位置ID
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView
                        .findViewById(R.id.tv_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null slot is split as an empty string, giving one empty label and no code.
            String defS[] = (depItems[position] == null ? "" : depItems[position]).split(",");
            // Drawing the selected row stores the branch: with depItems[1] = "B,200" selected,
            // yybIndex becomes 1 and app.yybCode "200", which sendTradeLogin sends.
            if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
                yybCodeTemp = depItems[position];
                yybIndex = position;
                app.yybCode = defS[1];
            }
            viewHolder.textView.setText("" + defS[0]);
            return convertView;
        }

    }

    /**
     * One picker option: label for display and value for safeType or accountType.
     */
    private class KeyValue {
        public String label = "";
        public int value;
    }

    public void initBase() {
        // Broker selection only applies when qsdm is 0; a saved non-zero broker code is rebuilt
        // and applied, otherwise the user is prompted to choose one.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBroker(app.mBrokersInfo);
            } else {
                brokerNameText.setText("请选择券商");
            }
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row stays clickable unless a broker is set and a trade login is active.
            if (app.mBrokersInfo == null || !app.isTradeLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
            }
        }
    }

    private View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                // Opens the broker list by router path.
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    protected void bindListeners() {
        // Every view here reports to onClick, which acts on the ids it checks.
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);//登录
        popupLayout.setOnClickListener(this);//设置超时时间
        yybLayout.setOnClickListener(this);//营业部
        yyb2Icon.setOnClickListener(this);//营业部图标
        userIcon.setOnClickListener(this);//选择账户
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);//清除
    }

    //修改口令
    public void modfiyPwd(View view) {
        // Reads the three fields from the dialog view; empty fields or a mismatch show a toast and
        // stop before any request.
        EditText oldPwdEdit = view.findViewById(R.id.et_pwd);//原密码
        EditText newPwdEdit = view.findViewById(R.id.et_newPwd);//新密码
        EditText confirmPwdEdit = view.findViewById(R.id.et_confirmPwd);//确认密码
        String strOldPwd = oldPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(strOldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String strNewPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(strNewPwd)) {
            showToast("请输入新密码");
            return;
        }
        String strConfirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(strConfirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(strNewPwd, strConfirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so the 25 reply can store the new value as the command password.
        commandPwd = strNewPwd;
        sendModifyPwd(strOldPwd, strNewPwd, 4);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    private void applyBroker(BrokersInfo info) {
        // Shows the broker name and icon; the mipmap is looked up by name as appicon_ plus the
        // broker code, with login_icon when none exists.
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        int imgId;
        String name = "appicon_" + info.qsdm;
        imgId = getResources().getIdentifier(name, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) imgId = R.mipmap.login_icon;
        brokerIcon.setImageResource(imgId);

        // The set merges addresses from saved preferences and from the bundled brokers.cfg without
        // duplicates.
        HashSet<String> set = new HashSet<>();
        String addrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrList)) {
            L.i(TAG, "serverAddrList=" + addrList);
            // The '|' count bounds the keys tried: three gives addr1..addr3, and the loop stops
            // early at the first missing key.
            int count = countOccurrences(addrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(addrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                // Keeps entries naming this broker but not containing 期权, and stores the part
                // before the first '|'.
                if (addr.contains(info.qsName)) {
                    if (!addr.contains("期权")) {
                        L.i(TAG, "serveraddr:" + addr);
                        set.add(addr.split("\\|")[0]);
                    }
                }
            }
        }

        MIniFile mIniFile = new MIniFile();
        // Bundled asset list, read the same way as the saved one.
        mIniFile.setData(mIniFile.getFromAssets(context, "brokers.cfg"));
        String addrListStr = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrListStr);
        int count = countOccurrences(addrListStr, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrListStr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(info.qsName)) {
                if (!addr.contains("期权")) {
                    L.i(TAG, "localaddr:" + addr);
                    set.add(addr.split("\\|")[0]);
                }
            }
        }
        List<String> res = new ArrayList<>();
        // Order comes from the HashSet, so the saved list order is not fixed.
        res.addAll(set);
        for (String s : res) {
            L.i(TAG, "Final addr--->" + s);
        }
        // Saved as the trade list, then filtered again into tradeAddrs for the next login.
        app.spUtils.putArray(res, "addr_trade_gp");
        tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:" + "trade_server" + info.qsdm + ".ini");
        //重新配置配置文件
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    public void queryIpAndLogin(final String account, final String tradePwd, final int type) {
        // Both outcomes send the login: the fetched address on success, or the device's local IP
        // on failure.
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

    private void sendTradeLogin(String account, String tradePwd, int type, String ip) {
        // Login request: type is the account type, and branch code, device identifiers and config
        // version come from the app fields set earlier.
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;

        tradeLoginBean.account = account;//资金账号
        tradeLoginBean.tradePwd = tradePwd;//登录密码
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ip;//ip
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;//营业部代码
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;//版本
        // Only safeType 4 sends the typed code as safePwd; every other method sends an empty
        // string.
        if (safeType == 4) {                                //指令密码
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();      //输入的验证码
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);//登录
        }
        // The login info is stored as JSON under gplogin_info even when no connection was there to
        // send it.
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));//保存登录信息
    }
}
