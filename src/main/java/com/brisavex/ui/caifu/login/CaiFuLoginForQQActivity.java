/*
 * Runs the login screen for the option-trade server: it configures account and security types from
 * the trade config, connects, sends the login, and then completes or cancels the login for
 * whichever page launched it. A login tap validates the form and calls connectTrade. Replies reach
 * onReceiveMessage through mainHandler: arg1 0 triggers loginTrade, and arg1 1 leads through an
 * optional account-hint dialog and showRiskInfo to finishLogin. finishLogin either asks for a new
 * password or runs navigateAfterLogin. Fields such as fromPage, authType, accountType, account,
 * password and tradeAddresses carry state between these steps, and many values are also written to
 * the shared QlMobileApp instance. initData relies on fromPage and authCodeMode, which initView
 * sets.
 */
package com.brisavex.ui.caifu.login;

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
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaiFuLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CaiFuLoginForQQActivity.class.getSimpleName();

    private TextView titleView, backView, brokerNameText, minuteText,clearView,accountTypeText;
    private Button loginButton,checkButton;
    private EditText accountInput, passwordInput, authCodeInput;
    private ImageView brokerIconView, userIconView, authCodeImage;
    private RelativeLayout authCodeLayout;
    private LinearLayout loginLayout;

    /**
     * Holds the saved-account store that AccountTool reads and writes under the keys "QQ_Account"
     * plus a slot number; initView assigns it.
     */
    public SPUtils accountSpUtils;
    private DialogUtils dialogUtils;
    /**
     * Loaded lazily by loadAccountConfig from app.getTradeCfg(). applyBroker replaces it after
     * resetting the configuration file, so a broker change is followed by a reload of the account
     * and security types.
     */
    private MIniFile tradeCfg = null;
    protected QlMobileApp app;
    private LoginPopupWindow popupWindow;

    /**
     * The address list that the login button and the permission callback pass to connectTrade. It
     * is rebuilt by filterFunctionIds from the stored "addr_trade_qq" list and the selected
     * address, both in initData and in applyBroker.
     */
    private List<String> tradeAddresses;
    /**
     * Keys are the positions 0..n-1 of the entries in the config string, so get(i) and
     * get(position) from a dialog index both return the i-th configured entry.
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Filled in two steps by the message handler: arg1 36 creates one entry per question, and arg1
     * 37 appends the answer options. arg1 39 then passes the list to RiskCheckActivity.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();

    /**
     * zjzhAccount keeps the unmasked account, while accountInput shows the masked form; account is
     * the value actually used for login and saving. protocolIndex is set by the risk dialog and
     * reused by every later step of the questionnaire request chain.
     */
    private String zjzhAccount,account,password,authCode,commandPassword,protocolIndex;
    /**
     * fromPage and authCodeMode stay -1 until initView reads the launching intent and the ini
     * file. Only authCodeMode 1 shows the image code and enforces it in checkAuthCode.
     */
    private int accountType,authType,fromPage = -1, authCodeMode = -1;
    /**
     * True while the server chooser is open; showErrorDialog returns early while it is set, so a
     * second failure does not cover the chooser.
     */
    private boolean addressSelecting;

    public Gson gson = new Gson();
    private AuthCode authCodeGenerator = new AuthCode();

    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Shows the clear button only while the account field has text; tapping it empties the
        // field, which hides the button again.
        @Override
        public void afterTextChanged(Editable s) {
            if(s.length()>0)
                clearView.setVisibility(View.VISIBLE);
            else
                clearView.setVisibility(View.GONE);
        }
    };

    /**
     * 取消登录时返回结果
     */
    private void cancelResult() {
        // Only launch origins 2 and 9 set RESULT_CANCELED explicitly; for every other fromPage
        // nothing is set here before the caller finishes the activity.
        switch (fromPage) {
            case 2:
                setResult(RESULT_CANCELED);
                break;
            case 9:
                setResult(RESULT_CANCELED);
                break;
        }
    }

    /**
     * 登录成功后处理相关操作
     */
    private void navigateAfterLogin() {
        // Remembers the last account so initData can prefill it on the next launch, then records
        // it in the saved-account slots.
        app.spUtils.putString("account_qq", account);
        saveAccount();

        // Maps the launch origin to what happens next. Origins 2 and 9 return RESULT_OK, 12
        // returns 986 and 15 returns 985; 5, 6, 7, 8 and 13 open the matching trade screen; 19
        // forwards to policy selection. Any other value, including the default -1, only saves the
        // account. Both callers finish the activity afterwards, including after case 3, which
        // already calls finish itself.
        switch (fromPage) {
            case 2:
                setResult(RESULT_OK);
                break;
            case 3:
                finish();
                break;
            case 7:
                startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
                break;
            case 5:      //锁定/解锁
                startActivity(new Intent(this, LockUnlockActivity.class));
                break;
            case 8:  //行权/自动行权
                startActivity(new Intent(this, ExerciseActivity.class));
                break;
            case 6:
                startActivity(new Intent(this, QQTransferActivity.class));
                break;
            case 9:
                setResult(RESULT_OK);
                break;
            case 12:
                setResult(986);
                break;
            case 13:
                Intent intent = new Intent(this, TradeActivity.class);
                intent.putExtra("trade_index", 0);
                startActivity(intent);
                break;
            case 15:
                setResult(985);
                break;
            case 19:
                // Reuses the launching intent and only changes its target, so every extra this
                // screen received reaches QLPolicySelectActivity unchanged.
                Intent mIntent = getIntent();
                mIntent.setClass(this,QLPolicySelectActivity.class);
                startActivity(mIntent);
        }
    }

    /**
     * Shows RiskInfo in a dialog whose buttons come from MutualInfo, and completes the login
     * directly when there is no risk text. The button handler branches on ForceRiskBJ first and
     * then on the value of the chosen button.
     */
    private void showRiskInfo() {
        String riskinfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskinfo)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("dialog_content", riskinfo);
            mBundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog mSDXFragmentDialog = SDXFragmentDialog.newInstance(mBundle);
            String forcerisk = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            mSDXFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    mSDXFragmentDialog.dismiss();
                    // Mode empty or "0": value "0" only closes the dialog and leaves the user on
                    // this screen; any other value completes the login. Execution then reaches the
                    // "1" and "2" checks below, which do not match this mode.
                    if (TextUtils.isEmpty(forcerisk) || "0".equals(forcerisk)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        finishLogin();
                    }
                    // Mode "1": "0" aborts, "1" and "2" complete the login, and "3" and "4" both
                    // open the QQBIniURL target without logging in. Any other value only closes
                    // the dialog.
                    if ("1".equals(forcerisk)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        if ("1".equals(item.value) || "2".equals(item.value)) {
                            finishLogin();
                        } else if ("3".equals(item.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                // Any URL starting with "http", which includes "https", is opened
                                // with a standard VIEW intent; any other non-empty value is
                                // treated as a comma-separated protocol reference.
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else {
                                    // Takes the first character of the second comma field. For
                                    // example "P,7abc" splits into "P" and "7abc", which gives
                                    // protocolIndex "7". The value is kept in the field because
                                    // the later 36, 37 and 39 handler steps pass it on.
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
                                }
                            }
                        } else if ("4".equals(item.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
                                }
                            }
                        }
                    }
                    // Mode "2": when MutualBJ is "1", the chosen value is reported to the server
                    // with requestMutualValue. Value "0" is only reported and the user stays here;
                    // "1" and "2" are reported and the login completes; "3" and "4" open the URL
                    // or protocol as in mode "1".
                    String mutualbj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forcerisk)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualbj)) {
                                requestMutualValue(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualbj)) {
                                requestMutualValue(item.value);
                                // The report is sent and finishLogin runs at once; the code does
                                // not wait for a reply to the mutual-value query.
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("3".equals(item.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
                                }
                            }
                        } else if ("4".equals(item.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            mSDXFragmentDialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    /**
     * 检查验证码
     */
    private boolean checkAuthCode() {
        // Only security type 0 uses the image code. For other types the field holds a token that
        // sendLoginRequest sends as safePwd when authType is 4, so nothing is checked locally.
        if (authType != 0) {
            return true;
        }
        String authCodeTemp = authCodeInput.getText().toString().trim();
        // When authCodeMode is not 1, the code area is hidden and any input passes.
        if (authCodeMode == 1) {
            if ("".equals(authCodeTemp) || authCodeTemp.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            // The comparison is exact, so letter case counts. A wrong entry generates a new code,
            // so the same guess cannot be tried again against the old one.
            if (!authCode.equals(authCodeTemp)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * 获取验证码
     */
    private void refreshAuthCode() {
        // Generates a four-character code and draws it as the image background. In debug builds
        // with image-code security, the answer is filled in so testers can skip typing; in release
        // builds the field is cleared on every refresh.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeInput.setText(authCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * 完成登录
     */
    private void finishLogin(){
        // When loginType is "1" the login stays unfinished until the server confirms the password
        // change (arg1 25), whose handler then runs the same steps as the else branch.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            //需要修改口令时弹出修改口令窗口
            showModifyPwdDialog();
        }else{
            // The flag is set before navigation so screens started by navigateAfterLogin already
            // see the trade session as logged in.
            app.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /**
     * 加载账号配置
     */
    private void loadAccountConfig(){
        //读取账号类型和安全方式配置
        if(tradeCfg==null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both settings are '|'-separated lists of comma-separated entries. For account types the
        // label is read at field index 1 and the value at index 2; for security types the value is
        // read at index 3. "ver" from the base section is stored for sendLoginRequest.
        String typeStr = tradeCfg.ReadString("login", "账号类型","");
        String authStr = tradeCfg.ReadString("login", "安全方式","");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG,"账号类型:"+typeStr);
        L.i(TAG,"安全方式:" + authStr);
        String[] items2 = typeStr.split("\\|");
        // split always returns at least one element, even for an empty setting, so with one or no
        // configured type the selector icon is hidden and the onClick branch never opens a dialog.
        if (items2.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        //账号类型列表
        authTypes.clear();
        accountTypes.clear();
        if (items2.length > 0) {
            for (int i = 0; i < items2.length; i++) {
                KeyValue mKeyValue = new KeyValue();
                mKeyValue.label = STD.getValue(items2[i], 1,',');
                mKeyValue.value = STD.getValueInt(items2[i], 2,',');
                STD.getValueInt(items2[i], 3,',');
                accountTypes.put(i, mKeyValue);
            }
        }

        // A saved choice wins; -1 means none was saved, so the first configured type is used.
        // Value 7 is labelled as customer number, and any other value as fund account.
        int accType = app.spUtils.getInt("account_type_qq",-1);
        if (accType == -1) {
            accType = accountTypes.get(0).value;
        }
        if(accType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        }else{
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = accType;

        //安全方式列表
        String[] items3 = authStr.split("\\|");
        if (items2.length > 0) {
            for (int i = 0; i < items3.length; i++) {
                KeyValue mKeyValue = new KeyValue();
                mKeyValue.label = STD.getValue(items3[i], 1,',');
                mKeyValue.value = STD.getValueInt(items3[i], 3,',');
                STD.getValueInt(items3[i], 2,',');
                authTypes.put(i, mKeyValue);
            }
        }
        // Must run after authTypes is filled, because it reads the first and the saved entries to
        // set up the code field.
        updateAuthCodeView();
    }

    /**
     * 保存账号
     */
    private void saveAccount(){
        //先清空相同账号
        for(int i = 0; i < app.COUNTQQ+1; i++){
            if( AccountTool.getUser(gson,accountSpUtils,"QQ_Account"+i) != null){
                if( TextUtils.equals( AccountTool.getUser(gson,accountSpUtils,"QQ_Account"+i).accName, account)){
                    AccountTool.clearUser(accountSpUtils,"QQ_Account"+i);
                    break;
                }
            }
        }
        //保存账户
        saveUserAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 刷新验证码显示
     */
    private void updateAuthCodeView() {
        // Does nothing when no security types are configured, which leaves authType unchanged.
        // Otherwise authType becomes the saved choice, or the first configured value when nothing
        // has been saved.
        if (authTypes.size() > 0) {
            int authValue = app.spUtils.getInt("auth_code_qq",-1);
            if (authValue == -1) {
                authValue = authTypes.get(0).value;
            }
            // With a single type there is nothing to choose: type 0 shows the image and hides the
            // selector button, and any other type shows the button labelled with that type and
            // turns the field into a numeric password input.
            if (authTypes.size() == 1) {
                //只有一种安全方式
                if (authTypes.get(0).value == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                //有多种安全方式，按已保存的选择显示
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).value == authValue) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authValue == 0) {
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
            }
            authType = authValue;
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // Records local time in the "yyyy-MM-dd HH:mm:ss" pattern under "login_time_qq" once a
        // login completes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        L.e("当前时间：" + time);//查看当前时间
        app.spUtils.putString("login_time_qq", time + "");
    }

    /**
     * 保存账号及账号相关信息
     */
    private void saveUserAccount() {
        // The counter is incremented first, so the new slot is one above the highest slot used so
        // far. The saved record holds the name, the password and one Shares entry per holder
        // account in gdzhList.
        app.COUNTQQ++;
        Account account = new Account();
        String username = this.account;
        String pwd = this.password;
        account.accName = username;
        account.accPwd = pwd;
        List<AccountInfo.StockHolderInfo> stockHolderInfos = app.qqAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo holderInfo : stockHolderInfos) {
            String gdzh = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        //保存账号密码
        AccountTool.saveUser(account, gson, accountSpUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 显示多地址选择器
     */
    private void showAddressChooser() {
        // Stored entries are '|'-separated, with the display name at index 2. The entry equal to
        // the address currently connected is marked and preselected, and the list position stays 0
        // if none matches. With no stored addresses the method returns without showing anything.
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        final String conAddr = app.mConnectAddress.qqAddress;
        if(addresses == null || addresses.size() < 1) {
            return;
        }
        List<String> addrList = new ArrayList<>();
        int listPos = 0, index = 0;
        for(String addr : addresses) {
            //匹配地址，获取名称
            String name = STD.getValue(addr, 2, '|');
            if(TextUtils.equals(addr, conAddr)) {
                name += " (当前连接服务器)";
                listPos = index;
            }
            addrList.add(name);
            index++;
        }
        //创建并显示地址列表选择弹窗
        addressSelecting = true;
        SingleChoiceDialog choiceDialog = new SingleChoiceDialog(this);
        choiceDialog.setTitle("选择交易服务器");
        choiceDialog.setData(addrList, listPos, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                //用选择的地址重新连接
                List<String> newAddress = new ArrayList<>();
                newAddress.add(addresses.get(position));
                L.i("address==选择==>"+newAddress.get(0));
                connectTrade(newAddress);
                addressSelecting = false;
            }
        });
        choiceDialog.show();
    }

    /**
     * 弹出修改口令界面
     */
    private void showModifyPwdDialog(){
        // The dialog's button calls modfiyPwd with the inflated view, which reads the three
        // password fields from that layout.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog choiceDialog = new MultifunctionDialog(this);
        choiceDialog.setMessageTitle("修改口令");
        choiceDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                modfiyPwd(view);
            }
        });
        choiceDialog.show();
    }

    /**
     * 请求修改密码
     */
    public void modfiyPwd(View v){
        // Checks in order that the old, new and confirm passwords are non-empty after trimming and
        // that the new one equals the confirmation; the first failure shows a toast and stops. The
        // new value is stored in commandPassword before sending, so the arg1 25 success handler
        // can put it into mBasicInfo.
        EditText et_pwd = v.findViewById(R.id.et_pwd);
        EditText et_newPwd =  v.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd =  v.findViewById(R.id.et_confirmPwd);

        String pwd = et_pwd.getText().toString().trim();
        if( TextUtils.isEmpty(pwd)){
            showToast("请输入原密码");
            return;
        }

        String newPwd = et_newPwd.getText().toString().trim();
        if( TextUtils.isEmpty(newPwd)){
            showToast("请输入新密码");
            return;
        }

        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if( TextUtils.isEmpty(confirmPwd)){
            showToast("请输入确认密码");
            return;
        }

        if( !TextUtils.equals(newPwd,confirmPwd)){
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        commandPassword = newPwd;
        sendModifyPwdRequest(pwd, newPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SMS verification screen launched from setContentLayout; cancelling
        // it closes this login as well. Result 577 comes from the account manager and is expected
        // to carry data; the raw account is kept and only the masked form is shown, with the
        // cursor placed at the end.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            //登录页面被取消
            finish();
        }else if (resultCode == 577){
            //从账户管理界面返回
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_login_trade) {  //登录
            // Validation order: network, non-empty account, resolving the shown text against
            // zjzhAccount with StringUtils.replaceIfMasked, non-empty password, image code,
            // privacy checkbox. Each failure stops before any connection is made.
            String acc = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(acc)) {
                showToast("输入账户不能为空！");
                return;
            }
            account = StringUtils.replaceIfMasked(acc, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // Without READ_PHONE_STATE only a permission tip is shown and nothing connects here;
            // onRequestPermissionsResult for request code 122 connects afterwards, whether
            // permission was granted or denied.
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                L.i( TAG,"READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i( TAG,"READ_PHONE_STATE Permission 已授权");
                // 获取IMEI号
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTrade(tradeAddresses);
            }
        } else if (viewId == R.id.layout_loginqq_on) {    //修改掉线时间
            // A new popup is built on every tap. The chosen minutes are shown, saved under
            // "ProgressTimeQQ_progress" and mirrored into app.ProgressTimeQQ, which initData reads
            // back on the next launch.
            popupWindow = new LoginPopupWindow(this,0);
            //显示PopupWindow
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String str) {
                        minuteText.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", str);
                        app.ProgressTimeQQ = str;
                    }
                });
            }
        } else if (viewId == R.id.tv_back) {//返回
            cancelResult();
            finish();
        } else if (viewId == R.id.iv_user) {//用户历史
            // Page 13 and request code 0 open the account manager; a returned account arrives as
            // result 577 in onActivityResult.
            Intent accountIntent = new Intent(this, AccountManageActivity.class);
            accountIntent.putExtra("from_which_page_account", 13);
            startActivityForResult(accountIntent, 0);
        } else if (viewId == R.id.iv_authCode) {      //验证码
            refreshAuthCode();
        } else if (viewId == R.id.iv_accType) {
            L.i(TAG,"点击选择账号类型"+accountTypes.size());
            // Both selector dialogs open only when more than one option is configured; with a
            // single option the tap does nothing.
            if(accountTypes.size()>1) {
                showAccountTypeDialog(accountTypes);
            }
        } else if (viewId == R.id.bt_check) {
            if(authTypes.size()>1) {
                showAuthTypeDialog(authTypes);
            }
        } else if (viewId == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * 安全方式选择弹窗
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> list) {
        // Preselects the entry whose value equals the current authType, or index 0 when none
        // matches. Each entry's label becomes a dialog row.
        String[] items = new String[list.size()];
        int selectIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value == authType) {
                selectIndex = i;
            }
            items[i] = list.get(i).label;
        }

        MultifunctionDialog choiceDialog = new MultifunctionDialog(this);
        choiceDialog.showChoiceWithSelection(items, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                // The choice is persisted so loadAccountConfig restores it next time. Type 0
                // switches to the image code and draws a fresh one; any other type hides the image
                // and clears the field for a numeric password token.
                app.spUtils.putInt("auth_code_qq", list.get(position).value);
                authType = list.get(position).value;

                if (list.get(position).value == 0) {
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
                checkButton.setText(item);
            }
        });
        choiceDialog.show();
    }

    /**
     * 账户类型配置弹窗
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> list) {
        // Preselects the entry matching accountType, or index 0 when none matches.
        String[] items = new String[list.size()];
        int selectIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).value == accountType) {
                selectIndex = i;
            }
            items[i] = list.get(i).label;
        }
        MultifunctionDialog choiceDialog = new MultifunctionDialog(this);
        choiceDialog.showChoiceWithSelection(items, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                // Persists the choice under "account_type_qq" and relabels the field: value 7 as
                // customer number, anything else as fund account.
                app.spUtils.putInt("account_type_qq", list.get(position).value);
                accountType = list.get(position).value;

                if(list.get(position).value == 7){
                    accountTypeText.setText("账户类型(客户号)");
                }else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        choiceDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止截屏
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    //地址控制子界面选择券商后，刷新界面数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent mBrokersEvent) {
        // Called on the main thread when a broker is chosen. A null broker is ignored. The code
        // and name are saved so initBrokerInfo can restore the broker on later launches.
        BrokersInfo mBrokersInfo = mBrokersEvent.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        applyBroker(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // Either outcome connects: a grant reads the real identifiers, while a denial
                // stores placeholder values and empty strings so the login can proceed without
                // them.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 获取IMEI号
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(tradeAddresses);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(tradeAddresses);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 监听
     */
    @Override
    protected void initListener() {
        // Every button routes to this activity's onClick, which branches on the view id. The
        // password field's touch listener is built from keyBoardDialog by ListenerUtil.
        backView.setOnClickListener(this);//返回
        loginButton.setOnClickListener(this);//登录
        loginLayout.setOnClickListener(this);//掉线时间
        userIconView.setOnClickListener(this);//用户图标
        authCodeImage.setOnClickListener(this); //验证码
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);

        passwordInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Opens broker selection; the chosen broker comes back through the BrokersEvent handler
     * onEvent rather than through an activity result.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context,QLSelectBrokersActivity.class));
            }
        }
    };

    public void initBrokerInfo() {
        // Broker handling runs only when the login section's qsdm reads 0; any other value,
        // including a missing key (-1), leaves the broker row untouched. A saved broker code other
        // than 0 is restored through applyBroker; otherwise the user is prompted to pick one.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if(qsdm == 0){
            if (app.spUtils.getInt("brokers_code") != 0){
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBroker(app.mBrokersInfo);
            }else{
                brokerNameText.setText("请选择券商");
            }
            //设置选择监听
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row becomes clickable only when no broker is known or isGpLogin is false.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Reports the chosen risk-dialog value, together with the account and password stored in
     * mBasicInfo at login success. The reply goes to mainHandler, and nothing is sent while
     * mTradeqqNet is null.
     */
    private void requestMutualValue(String value) {
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mSdxInfo.mutualValue = value;
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery4(mSdxInfo);
            }
        }
    }

    /**
     * Starts a three-request chain that the handler continues: its arg1 36 branch calls
     * requestRiskQuestions, its 37 branch calls requestRiskAnswers, and its 39 branch opens the
     * questionnaire. All three requests carry the same protocolIndex.
     */
    private void requestProtocol(String index){
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mSdxInfo.ProtocalIndex = index;
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery36(mSdxInfo);
            }
        }
    }

    private void requestRiskQuestions(String index){
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mSdxInfo.ProtocalIndex = index;
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery37(mSdxInfo);
            }
        }
    }

    private void requestRiskAnswers(String index){
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mSdxInfo.ProtocalIndex = index;
        if (null != app){
            if (null !=app.mTradeqqNet){
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery39(mSdxInfo);
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Dispatches on msg.what and then on msg.arg1. Branches that report an outcome dismiss the
        // progress dialog and, on failure, refresh the image code.
        switch (msg.what) {
            case 100://连接交易成功
                if (msg.arg1 == 0) {//开始登录
                    // The form is read again at connect time, and the auth field's text is kept as
                    // commandPassword. The account is the one resolved when the login button was
                    // tapped.
                    password = passwordInput.getText().toString().trim();
                    commandPassword = authCodeInput.getText().toString().trim();
                    loginTrade(account,password,accountType);
                } else if (msg.arg1 == 1) {//登陆成功
                    // Login accepted: the chosen types, the echo info and both passwords are
                    // stored in mBasicInfo so later requests (mutual value, questionnaire,
                    // password change) can send them. A non-empty AccountHint is shown first, and
                    // its button continues to showRiskInfo.
                    dismissProgressDialog();
                    app.qqAccountInfo.mBasicInfo.safeType = authType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.echoInfo = app.qqAccountInfo.mBasicInfo.getEchoInfo();
                    app.qqAccountInfo.mBasicInfo.PassWord = password;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                    String accounthint = app.qqAccountInfo.mBasicInfo.AccountHint;
                    if(!TextUtils.isEmpty(accounthint)){
                        Bundle bundle = new Bundle();
                        bundle.putString("dialog_content", accounthint);
                        bundle.putString("dialog_button", getString(R.string.ql_ok));
                        SDXFragmentDialog mSDXFragmentDialog = SDXFragmentDialog.newInstance(bundle);
                        mSDXFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                            @Override
                            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                mSDXFragmentDialog.dismiss();
                                showRiskInfo();
                            }
                        });
                        mSDXFragmentDialog.show(getSupportFragmentManager(), "accounthint");
                    }else {
                        showRiskInfo();
                    }
                } else if (msg.arg1 == 25){//修改认证口令
                    // Password change confirmed: stores the new command password and completes the
                    // login with the same steps finishLogin uses.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if(msg.arg1 == 36){
                    //获取题库信息
                    L.e(TAG,"handlerRecvMsg: 取试题信息成功");
                    MDBFNew mCsvNew = (MDBFNew)msg.obj;
                    riskCheckList.clear();
                    RiskCheckData dataNew ;
                    // Each record becomes one question, read from fields 682 and 685; for example
                    // number 3 with title "T" becomes "3、T". The list is cleared first, so a
                    // repeated request does not add duplicates.
                    for (int i = 0; i < mCsvNew.getRecordCount(); i++) {
                        mCsvNew.seek(i);
                        int questionnumber = mCsvNew.getInt(682);
                        String questiontitle = mCsvNew.getString(685);
                        dataNew = new RiskCheckData();
                        dataNew.questNo = questionnumber;
                        dataNew.title = questionnumber+"、"+questiontitle;
                        riskCheckList.add(dataNew);
                    }
                    requestRiskQuestions(protocolIndex);
                }else if (msg.arg1 == 37){
                    //获取答案信息
                    L.e(TAG,"handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mCsvNew = (MDBFNew)msg.obj;
                    // Records are taken to come in groups of four per question, in order: record i
                    // goes to question i / 4, so records 0-3 fill question 0 and record 5 goes to
                    // question 1. riskCheckList must already hold the questions from the 36 step.
                    for (int i = 0; i < mCsvNew.getRecordCount(); i++) {
                        mCsvNew.seek(i);
                        String item = mCsvNew.getString(687);
                        int questNo = i / 4;
                        riskCheckList.get(questNo).chooseItem.add(item);
                    }
                    requestRiskAnswers(protocolIndex);
                }else if (msg.arg1 == 39){
                    //获取考卷信息
                    L.e(TAG,"handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mCsvNew = (MDBFNew)msg.obj;
                    // The paper title and the collected questions travel to RiskCheckActivity
                    // together with protocolIndex and from_where 1; the cast works because
                    // riskCheckList is an ArrayList. Any failure is only logged.
                    String papertitle = mCsvNew.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title",papertitle);
                        bundle.putString("protical_index",protocolIndex);
                        bundle.putInt("from_where",1);
                        bundle.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            // With the network up, the error dialog offers a choice of server; without it, only a
            // toast is shown.
            case 204:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106:
                dismissProgressDialog();
                // The session is marked as not logged in. arg1 1 opens the server-choice dialog;
                // any other arg1 shows the message text when it is a String.
                app.isTradeLogin = false;
                if (msg.arg1 != 1) {
                    if(msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 102:
                Object obj = msg.obj;
                // When suppressErrorTip is set, no text is shown and the image code is still
                // refreshed.
                if(obj instanceof String && !suppressErrorTip){
                    String content = (String) obj;
                    // When the configured qsdm is 34 and the error mentions a machine binding, the
                    // login is resent at once with authType 1; the early return keeps the progress
                    // dialog open and the image code unchanged.
                    if(iniFile.ReadInt("login", "qsdm", 0) == 34 && content.contains("您的账户已做过机器绑定")){
                        L.e("您的账户已做过机器绑定");
                        authType = 1;
                        loginTrade(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if(content.contains("连接交易服务器失败")){
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Other errors are shown only when no DialogUtils dialog is already on screen,
                    // which avoids stacking messages.
                    if(dialogUtils == null || !dialogUtils.isShowing()) {
                        showErrorMessage(((String) msg.obj));
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Counts matches of flag in s; the -2 sentinel makes the first search start at index 0. For
     * example "a|b|c" with "|" gives 2, and an empty s gives 0. Each search starts one past the
     * previous match, so with multi-character flags overlapping matches are counted.
     */
    private int countOccurrences(String s, String flag) {
        int index = -2, count = 0;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = s.indexOf(flag, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void initData() {
        // initBrokerInfo can already run loadAccountConfig through applyBroker, and the call after
        // it loads the config again from the current tradeCfg.
        initBrokerInfo();
        loadAccountConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // An account passed in the intent wins. Otherwise, launch origin 3 starts with an
            // empty field and every other origin uses the last successful account. Only the masked
            // form is displayed, and zjzhAccount keeps the raw value.
            String rawZjzh = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(rawZjzh)){
                rawZjzh = fromPage == 3 ? "" : app.spUtils.getString("account_qq");
            }
            zjzhAccount = rawZjzh;
            accountInput.setText(StringUtils.maskSensitive(rawZjzh));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }catch (Exception e){
            L.e(e.getMessage());
        }

        // A saved timeout wins; otherwise the app's current ProgressTimeQQ value is displayed.
        String progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progress)) {
            minuteText.setText(progress + "分钟");
            app.ProgressTimeQQ = progress;
        }else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        // The code area is shown, and a first code drawn, only when authCodeMode is 1.
        if(authCodeMode == 1){
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        }else {
            authCodeLayout.setVisibility(View.GONE);
        }
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initView() {
        try {
            // Read before anything else, so later methods see the launch origin; it stays -1 when
            // the extra is absent.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Defaults to 0 when the ini file lacks the key, which keeps the image-code area hidden.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);//标题
        backView = (TextView) findViewById(R.id.tv_back);//返回
        brokerNameText = (TextView) findViewById(R.id.tv_qs);//券商名称
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);  //券商图标
        accountInput = (EditText) findViewById(R.id.et_user); //账号
        passwordInput = (EditText) findViewById(R.id.et_pwd);   //密码
        accountTypeText = (TextView)findViewById(R.id.tv_type); //账号类型
        loginButton = (Button) findViewById(R.id.btn_login_trade);  //立即登陆
        loginLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);  //修改超时时间
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute); //超时时间
        userIconView = (ImageView) findViewById(R.id.iv_user);  //用户图标
        authCodeInput = (EditText) findViewById(R.id.et_authCode); //验证码
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode); //验证码图片
        authCodeLayout = (RelativeLayout)findViewById(R.id.rl_login_authcode);//验证码布局
        clearView = findViewById(R.id.tv_clear);
        accountSpUtils = SPUtils.getInstance(this);
        // Restores the slot counter saved by saveAccount, so new accounts go into slots above
        // those used in earlier sessions.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this,null,R.id.tv_check_privacy);
        accountInput.addTextChangedListener(accountWatcher);
        // The privacy checkbox is set up only where ScreenShotUtil reports support;
        // isPrivacyChecked is checked on login in either case.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    private void connectTrade(List<String> addresses){
        // Clears the chooser flag so later failures can show the error dialog again. A null
        // mTradeqqNet after initQqTradeNet means the address list gave no usable connection, so
        // the method stops after a toast.
        addressSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addresses);
        if (null == app.mTradeqqNet) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // The handler is attached before the connection starts so that every reply reaches this
        // activity's mainHandler. An unconnected client starts keep-alive, while a connected one
        // starts a new connection with the fixed identifier string.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i( TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        }else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Uses the account and trade password stored in mBasicInfo at login success; nothing is sent
     * while mTradeqqNet is null.
     */
    private void sendModifyPwdRequest(String pwd, String newPwd, int pwtType) {
        ModfiyPwdBean modfiyPwdInfo = new ModfiyPwdBean();
        modfiyPwdInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdInfo.pwd = pwd;
        modfiyPwdInfo.newPwd = newPwd;
        modfiyPwdInfo.pwdType = pwtType;
        if (null != app) {
            if(null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(modfiyPwdInfo);
            }
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is 1 and no phone number is saved, SMS verification opens first with
        // request code 1. super.app is used because this class's own app field is assigned only at
        // the end of this method.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initParams() {

    }

    /**
     * 地址连接失败时，让用户选择地址
     */
    private void showErrorDialog(String errMsg) {
        // Returns early while the server chooser is open. Any dialog still showing is closed and
        // replaced, so only one error dialog exists at a time; OK opens the server chooser.
        if(addressSelecting) {
            return;
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", errMsg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e( TAG + "--->DialogShow:" + e.toString());
        }
    }

    public void loginTrade(final String tradeAccount, final String tradePwd, final int accountType) {
        // Prefers the address returned by QueryIPUtil and falls back to the local IP when the
        // lookup fails; either callback sends the login.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(tradeAccount, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(tradeAccount, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 向交易服务器请求登录
     */
    private void sendLoginRequest(final String tradeAccount, final String tradePwd, final int accountType, final String ip) {
        L.i( TAG, "IMEI:" + app.IMEI);
        TradeLoginBean login = new TradeLoginBean();
        // att 6 and market 0 are fixed values. The device identifiers come from the permission
        // steps, and the file version comes from loadAccountConfig.
        login.type = accountType;
        login.att = 6;
        login.market = 0;
        login.account = tradeAccount;
        login.tradePwd = tradePwd;
        login.phone = app.spUtils.getString("phone");
        login.ip = ip;
        login.mac = NetUtils.getLocalMacAddress(this);
        login.imei = app.IMEI;
        login.imsi = app.IMSI;
        login.iccid = app.ICCID;
        login.lineNumber = app.LINENUMBER;
        login.version = app.ql_version;
        login.code_yyb = app.yybCode;
        login.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only security type 4 sends the text typed in the auth field as safePwd; every other type
        // sends an empty string.
        if (authType == 4) {
            login.safeType = authType;
            login.safePwd = authCodeInput.getText().toString().trim();
        } else {
            login.safeType = authType;
            login.safePwd = "";
        }
        login.fileVersion = app.fileVersion;
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.login(login);
            }
        }

        // The bean is saved as JSON after the send call, even when no send took place because
        // mTradeqqNet was null.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(login));
    }

    /**
     * 应用券商设置
     */
    private void applyBroker(final BrokersInfo brokers) {
        brokerNameText.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        // getIdentifier returns 0 when no "appicon_" resource exists for the broker code, so the
        // generic login icon is used.
        int imgId = getResources().getIdentifier("appicon_" + brokers.qsdm, "mipmap", context.getPackageName());
        L.i( TAG, "imgId:" + imgId);
        if(imgId == 0){
            imgId = R.mipmap.login_icon;
        }
        brokerIconView.setImageResource(imgId);
        Set<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if(!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters in the whole string is used as the upper bound for the
            // addrN keys, and the loop breaks at the first key that yields an empty string. Only
            // entries that contain the broker name and do not contain 股票 are kept, cut at their
            // first '|'.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }
                if (serverAddr.contains(brokers.qsName) && !serverAddr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + serverAddr);
                    addrSet.add(serverAddr.split("\\|")[0]);
                }
            }
        }
        //存入券商数据中的期权地址
        MIniFile ini = new MIniFile();
        // The same filter is applied to the address list bundled in the assets file brokers.cfg,
        // and the HashSet removes duplicates between the two sources.
        ini.setData(ini.getFromAssets(context, "brokers.cfg"));
        String addrList = ini.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String serverAddr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(serverAddr)) {
                break;
            }
            if (serverAddr.contains(brokers.qsName) && !serverAddr.contains("股票")) {
                L.i(TAG, "localaddr:" + serverAddr);
                addrSet.add(serverAddr.split("\\|")[0]);
            }
        }
        List<String> addrs = new ArrayList<>();
        // The list takes its order from the HashSet, so it need not follow the order of the source
        // lists.
        addrs.addAll(addrSet);
        for (String addr : addrs) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // The new list replaces the stored one, tradeAddresses is rebuilt from it, and the trade
        // config is reloaded, so types and addresses all follow the newly chosen broker.
        app.spUtils.putArray(addrs, "addr_trade_qq");
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // 重新获取配置文件
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * label is shown in the selection dialogs and on the selector button; value is what gets
     * persisted and compared against authType or accountType.
     */
    private class KeyValue {
        public String label = "";
        public int value;
    }
}
