/*
 * Runs the stock-trading login screen. initData binds the views and reads the counters, and
 * initView loads the broker, account-type, security-mode and branch settings from config files and
 * preferences, then restores the last account. A login tap validates the input and the picture
 * code, gathers device identifiers, and calls connectTrade, which points the trade network at
 * mainHandler. Replies come back through dispatchMessage, which sends the credentials, shows the
 * hint, risk and agreement dialogs, runs the password change or the questionnaire chain, and ends
 * in finishLogin. Because these steps are asynchronous, fields such as account, password,
 * safeType, accountType, protocolIndex and riskCheckList carry values between the callbacks.
 */
package com.sellalia.stock.ui.dongxing.login;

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
import android.widget.AdapterView;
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
import java.text.DateFormat;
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
 * One onClick handles every control registered in initListeners and initBase by switching on the
 * view id; the broker row uses the separate brokerClickListener instead.
 */
public class DongXingQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = DongXingQLLoginGpFragment.class.getSimpleName();
    /**
     * Assigned in initData and used only for the GP_Account<n> history records through
     * AccountTool; every other preference key goes through mobileApp.spUtils.
     */
    public SPUtils spUtils;
    public Gson gson = new Gson();
    private myAdapter adapter = null;
    protected MIniFile tradZtIni;
    private TextView titleView, minuteText, backView, clearView;
    private Button loginButton, checkButton;
    private EditText accountEdit, passwordEdit, authCodeEdit;
    private RelativeLayout yybCodeLayout;
    private LinearLayout loginPopupLayout;
    private ImageView yybArrowView, authCodeImage, userIcon, brokerIconView;
    /**
     * account is the resolved login id used for sending and for the history; savedAccount is the
     * raw id behind the masked text in accountEdit; authCode is the current picture code;
     * commandPassword is the value stored as CommandPassWord after login.
     */
    private String account, password, savedAccount, authCode, commandPassword;
    private Spinner yybSpinner;
    private TextView accountTypeView, brokerNameView;
    /**
     * businessDeptFlag is 1 when branch selection is enabled and -1 otherwise; safeType is the
     * security-mode code sent with the login; authCodeType comes from the LoginAuthCode ini
     * section, and only the value 1 shows and checks the picture code.
     */
    private int businessDeptFlag = -1, safeType, accountType, authCodeType = -1;
    private String selectedYyb = "";
    private int selectedYybIndex = -1;
    LoginPopupWindow popupWindow;
    private RelativeLayout authCodeLayout;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Static, so the branch table outlives this fragment instance; each slot holds "name,value"
     * built in initBusinessDeptView, and a slot stays null when its ini entry was empty.
     */
    private static String[] yybItems = null;
    private MIniFile tradeCfg = null;
    private boolean choosingAddress;
    private QlMobileApp mobileApp;
    /**
     * Both tables are keyed by position 0..n-1 in config order, so get(i) matches list index i in
     * the choice dialogs.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>(), authCodeTypes = new SparseArray<>();
    private List<String> addressList;
    private DialogUtils dialogUtils;
    /**
     * A single character taken from the second comma field of QQBIniURL; it is reused by each step
     * of the questionnaire chain and then passed to RiskCheckActivity.
     */
    private String protocolIndex;
    /**
     * Filled with questions at confirmType 36, gets answers appended at 37, and is handed to
     * RiskCheckActivity at 39.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();

    TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // The clear button follows the account field: it is visible while there is any text
            // and gone once the field is empty.
            if (s.length() > 0)
                clearView.setVisibility(View.VISIBLE);
            else
                clearView.setVisibility(View.GONE);
        }
    };

    /**
     * Moves the account to the newest history slot (clearSavedAccount then saveAccountRecord)
     * before posting the LoginEvent, so listeners see the updated records. The host activity
     * closes last.
     */
    private void finishLogin() {
        mobileApp.spUtils.putString("account_gp", account);
        clearSavedAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    private void showRiskDialog() {
        // An empty RiskInfo skips the dialog and goes straight to proceedLogin; otherwise the
        // button set comes from MutualInfo and the outcome depends on ForceRiskBJ and the value of
        // the tapped item.
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    sdxDialog.dismiss();
                    // ForceRiskBJ empty or "0": item "0" stops the login and any other item
                    // proceeds. There is no return after proceedLogin, but the checks below only
                    // match ForceRiskBJ "1" or "2", so nothing more runs.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)){
                        if ("0".equals(item.value)){
                            return;
                        }else {
                            proceedLogin();
                        }
                    }
                    // ForceRiskBJ "1": "0" stops, "1" or "2" continue the login, and "3" or "4"
                    // open the agreement. Other values fall through to the block below, which acts
                    // only on "2", so they do nothing.
                    if ("1".equals(forceRiskBj)){
                        if ("0".equals(item.value)){
                            return;
                        }else {
                            if ("1".equals(item.value) || "2".equals(item.value)) {
                                proceedLogin();
                                return;
                            }else if ("3".equals(item.value) || "4".equals(item.value)){
                                String protocolUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                                if (!TextUtils.isEmpty(protocolUrl)){
                                    // Text beginning with "http" (which also covers "https") opens
                                    // in a browser through ACTION_VIEW. Anything else is treated
                                    // as a comma list: for "a,7b" the code takes split[1] = "7b"
                                    // and then its first character, "7". This needs at least two
                                    // fields and a non-empty second one.
                                    if (protocolUrl.toLowerCase().startsWith("http") || protocolUrl.toLowerCase().startsWith("https")) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(protocolUrl);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }else {
                                        String[] split = protocolUrl.split(",");
                                        protocolIndex = split[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        // Starts the questionnaire chain handled in
                                        // dispatchMessage under confirmType 36, 37 and 39. The
                                        // login itself does not proceed here.
                                        sendProtocolFlow(protocolIndex); //添加协议
                                    }
                                }
                                return;
                            }
                        }
                    }
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2": "0" reports the choice back when MutualBJ is "1" and stays
                    // on the screen; "1" or "2" report when MutualBJ is "1" and then proceed; "3"
                    // or "4" open the agreement just as in the branch above.
                    if ("2".equals(forceRiskBj)){//非强制提示信息
                        if ("0".equals(item.value)){
                            if ("1".equals(mutualBj)){ //回传mutual
                                sendMutualValue(item.value);
                            }
                        }else if ("1".equals(item.value) || "2".equals(item.value)){
                            if ("1".equals(mutualBj)){ //回传mutual
                                sendMutualValue(item.value);
                                proceedLogin();
                            }else {
                                proceedLogin();
                            }
                        }else if ("3".equals(item.value) || "4".equals(item.value)){
                            String protocolUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(protocolUrl)){
                                if (protocolUrl.toLowerCase().startsWith("http") || protocolUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(protocolUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }else {
                                    String[] split = protocolUrl.split(",");
                                    protocolIndex = split[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolFlow(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            sdxDialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    private boolean checkAuthCode() {
        // Only the picture-code mode (safeType 0) with authCodeType 1 is checked. The match is
        // exact and case-sensitive after trimming, and any other mode always passes.
        if (safeType == 0) {
            String codeInput = authCodeEdit.getText().toString().trim();
            if (authCodeType == 1) {
                if (codeInput.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                }
                else if (!authCode.equals(codeInput)){
                    showMessageDialog("验证码不正确!");
                    // A wrong entry gets a new code, so the same image cannot be tried twice.
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Generates a new four-character code and shows it as the image background. checkAuthCode
        // compares the typed text against this value.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();//回收bitmap
        // Debug builds pre-fill the code while in picture mode, so logins go through untyped;
        // release builds always clear the field. A debug build in another mode leaves the field as
        // it was.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }


    //获取保存的营业部编号
    private int getBusinessCode() {
        if (!TextUtils.isEmpty(mobileApp.spUtils.getInt("Busines_Code") + "")) {
            // This is the spinner position written by saveBusinessCode; initBusinessDeptView
            // passes it to setSelection.
            return mobileApp.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    //登录下一步
    private void proceedLogin() {
        // When the server returns loginType "1", a password change must finish first; the login
        // then completes at confirmType 25 instead of here.
        if ("1".equals(mobileApp.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            mobileApp.isGpLogin = true;
            finishLogin();
        }
    }

    /**
     * Reuses tradeCfg when applyBroker has already reloaded it. Each "|"-separated entry of the
     * account-type value is a comma list: field 1 is the label and field 2 the code. For "A,1|B,7"
     * this gives two entries with codes 1 and 7.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = mobileApp.getTradeCfg();
        }
        String accountTypeValue = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeValue = tradeCfg.ReadString("login", "安全方式", "");
        mobileApp.fileVersion = tradeCfg.ReadString("base", "ver", "");

        String[] s = accountTypeValue.split("\\|");
        // With at most one account type there is nothing to switch, so the arrow is hidden;
        // onClick also ignores taps on it in that case.
        if (s.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (s.length > 0) {
            for (int i = 0; i < s.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(s[i], 1, ',');
                int _accountType = STD.getValueInt(s[i], 2, ',');
                int isDefault = STD.getValueInt(s[i], 3, ',');
                value.code = _accountType;
                accountTypes.put(i, value);
            }
        }
        // A type saved by showAccountTypeDialog wins; otherwise the first config entry is used.
        // Entry 0 always exists because split returns at least one element, even for an empty
        // value.
        int accType = mobileApp.spUtils.getInt("account_type_gp", -1);
        if (accType == -1) {
            accType = accountTypes.get(0).code;
        }
        // Code 7 labels the field as the customer number; every other code labels it as the fund
        // account.
        if (accType == 7){
            accountTypeView.setText("账户类型(客户号)");
        }else {
            accountTypeView.setText("账户类型(资金帐号)");
        }

        accountType = accType;

        // Security-mode entries use field 1 as the label and field 3 as the code, so "X,1,4" gives
        // label X with code 4.
        String[] s1 = authCodeValue.split("\\|");
        authCodeTypes.clear();
        if (s.length > 0) {
            for (int i = 0; i < s1.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(s1[i], 1, ',');
                int istrue = STD.getValueInt(s1[i], 2, ',');
                int _authCodeType = STD.getValueInt(s1[i], 3, ',');
                value.code = _authCodeType;
                authCodeTypes.put(i, value);
            }
        }
        // Both calls read tables and settings that were filled just above, so they must come after
        // the parsing.
        updateAuthCodeView();
        initBusinessDeptView();
    }

    //清除保存的Account
    private void clearSavedAccount(){
        // Scans slots GP_Account0 through GP_Account<COUNTGP>, clears the first one whose accName
        // equals account, and then appends a fresh record. For example, with COUNTGP 3 and the
        // account in slot 1, slot 1 is cleared, the record goes to slot 4, and GPACCOUNTVELUE
        // becomes 4. The counter only grows.
        for (int i = 0; i < mobileApp.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccountRecord();
        mobileApp.spUtils.putInt("GPACCOUNTVELUE", mobileApp.COUNTGP);
    }

    private void updateAuthCodeView() {
        // The local authCodeType shadows the field of the same name; this method never changes the
        // ini-driven field and sets only safeType.
        if (authCodeTypes.size() > 0) {
            int authCodeType = mobileApp.spUtils.getInt("auth_code_gp", -1);
            if (authCodeType == -1) {
                authCodeType = authCodeTypes.get(0).code;
            }
            // With a single mode there is no choice: code 0 shows the picture and hides the switch
            // button, while any other code shows a password-style numeric field and labels the
            // button with that mode.
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);//非验证码方式 不需要显示
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authCodeTypes.get(0).label);
                }
            } else {
                // With several modes, the button shows the label of the saved or default code. If
                // no entry matches, the button keeps its previous text.
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == authCodeType){
                        checkButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (authCodeType == 0){
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE); //验证码方式 需要显示
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                }else {
                    authCodeImage.setVisibility(View.GONE);//非验证码方式 不需要显示
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            safeType = authCodeType;
        }
    }

    private void saveBusinessCode() {
        // Stores the spinner index rather than the branch code, and only when branch selection is
        // enabled. getBusinessCode reads it back on the next launch.
        if (businessDeptFlag == 1) {
            mobileApp.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    private void saveAccountRecord() {
        // The counter goes up before the write, so starting from 0 the first record lands in
        // GP_Account1. Each shareholder account in gdzhList becomes one Shares entry of the
        // record.
        mobileApp.COUNTGP = mobileApp.COUNTGP+1;
        Account user = new Account();
        String acc = account;

        user.accName = acc;

        for (AccountInfo.StockHolderInfo info : mobileApp.gpAccountInfo.gdzhList){
            String gdAcc = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdAcc;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, spUtils, "GP_Account" + mobileApp.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        //获取当前时间并保存到sp
        @SuppressLint("SimpleDateFormat")
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the device's local time in the pattern above, for example "2000-01-02 03:04:05",
        // and stores it as login_time_gp.
        String date = df.format(new Date());
        L.e("当前时间：" + date);
        mobileApp.spUtils.putString("login_time_gp", date+"");
    }

    //初始化营业部信息
    private void initBusinessDeptView() {
        if (tradeCfg == null) {
            tradeCfg = mobileApp.getTradeCfg();
        }
        // Only the exact text "yes" enables branch selection; the default "no" and any other value
        // hide the branch row.
        String yybEnable = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(yybEnable, "yes")) {
            businessDeptFlag = 1;
        } else {
            businessDeptFlag = -1;
        }

        if (businessDeptFlag == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            tradZtIni = mobileApp.getTradZtMIniFile();

            int depCount = tradZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybItems = new String[depCount];

            // Ini keys are numbered from 1 (dep1, dep2, ...) while the array starts at 0, so x and
            // i advance together. Field 1 of each value is the name and field 3 the numeric part.
            // An empty entry leaves its slot null; the adapter shows it as blank and the listener
            // skips it.
            for (int x = 0, i = 1; x < depCount; x++, i++) {
                String dep_name = "dep" + i,
                        dep_code;
                String depValue = tradZtIni.ReadString("trade_zhongtai", dep_name, "");
                if (depValue.length() > 0) {
                    String depName = STD.getValue(depValue, 1, ',');
                    int depLength = STD.getValueInt(depValue, 3, ',');
                    dep_code = depName + "," + depLength;
                    yybItems[x] = dep_code;
                }
            }
            adapter = new myAdapter();
            yybSpinner.setAdapter(adapter);
            yybSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen branch index is kept for saveBusinessCode, and the second part of
                    // the item becomes mobileApp.yybCode, which sendLogin sends as code_yyb.
                    selectedYybIndex = position;
                    selectedYyb = yybItems[position];
                    // A department name containing a comma would shift the code read from split[1].
                    if (selectedYyb != null) {
                        mobileApp.yybCode = selectedYyb.split(",")[1];//记录营业部代码
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Restores the last saved position, which fires onItemSelected and sets yybCode before
            // any login.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    //服务器地址列表适配的点击事件
    private void initAddressList() {
        // The list holds full address strings. Each is shown by its second "|" field, and the one
        // equal to the current gpAddress is tagged and preselected; position 0 is preselected when
        // none matches.
        final List<String> addrs = mobileApp.spUtils.getArray("addr_trade_gp");
        String connectAddress = mobileApp.mConnectAddress.gpAddress;
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        List<String> addr_list = new ArrayList<>();
        int index = 0;
        int i = 0;
        for (String addr : addrs) {
            String s2 = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, connectAddress)) {
                index = i;
                addr_list.add(s2 + " (当前连接服务器)");
            } else {
                addr_list.add(s2);
            }
            i++;
        }

        // While this flag is set, showAlertDialog returns at once, so connection failures do not
        // stack alerts over the picker. The flag is cleared on selection and at the start of
        // connectTrade.
        choosingAddress = true;
        SingleChoiceDialog singleDialog = new SingleChoiceDialog(context);
        singleDialog.setTitle("选择交易服务器");
        singleDialog.setData(addr_list, index, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String text, int which) {
                List<String> selected = new ArrayList<>();
                // Connects to just the chosen address, given as a one-element list in the same
                // order as the entries shown.
                selected.add(addrs.get(which));
                L.i("address==选择==>" + selected.get(0));
                connectTrade(selected);
                choosingAddress = false;
            }
        });
        singleDialog.show();
    }

    //修改口令对话框
    private void showChangePwdDialog() {
        // The inflated layout holds the three password fields that modfiyPwd reads. Any choice in
        // the dialog runs modfiyPwd with that same view.
        final View pwdView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setTitle("修改口令");
        dialog.showCustomView(pwdView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int which) {
                modfiyPwd(pwdView);
            }
        });
        dialog.show();
    }

    /*---------------------------------------public method(外部接口方法)-----------------------------------------------*/

    /**
     * 可以在这里给UI设置值
     */
    public void initBase() {
        // All of this applies only when the ini qsdm is 0, meaning the broker is chosen at run
        // time; otherwise the method returns before anything is set. The saved broker is restored
        // through applyBroker, which also rebuilds the address list and the trade config.
        int firmId = iniFile.ReadInt("login", "qsdm", -1);
        if (firmId != 0) {
            return;
        }
        if (mobileApp.spUtils.getInt("brokers_code") != 0) {
            mobileApp.mBrokersInfo = new BrokersInfo();
            mobileApp.mBrokersInfo.qsdm = mobileApp.spUtils.getInt("brokers_code");
            mobileApp.mBrokersInfo.qsName = mobileApp.spUtils.getString("brokers_name");
            applyBroker(mobileApp.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the broker picker only when no broker is known or the trade session
        // is not logged in.
        if (mobileApp.mBrokersInfo == null || !mobileApp.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }


    /**
     * Registers this fragment as the click handler for every control on the screen except the
     * broker row.
     */
    protected void initListeners() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybArrowView.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    /**
     * Checks the fields in order: old, new, then confirm, all trimmed, stopping at the first
     * problem. The new value is also kept in commandPassword, so that confirmType 25 can store it
     * as CommandPassWord.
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
        commandPassword = newPwd;
        // Type 4 is the only password type this fragment sends.
        modifyPassword(pwd, newPwd, 4);
    }

    /*-------------------------------------------Override Method(重载方法)---------------------------------------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // The request code is not checked. AccountManageActivity and AuthCodeActivity are both
        // started with request code 1, so cancelling either one closes the whole login screen.
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 0x241) {
            // The raw extra is kept in savedAccount; the login click passes it to StringUtils.replaceIfMasked
            // together with the edited text.
            savedAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checks run in order: network, account, password, picture code, then phone-state
        // permission; each failure stops with a message before anything is sent.
        if (id == R.id.btn_login_trade) {
            String rawAccount = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                // 网络连接异常
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(rawAccount)) {
                showToast("输入账户不能为空！");
                return;
            }
            account = StringUtils.replaceIfMasked(rawAccount, savedAccount);

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (checkAuthCode()){
                // When the permission is missing, only the tip is shown and no connection starts
                // here. The connection after a permission answer comes from
                // onRequestPermissionsResult with request code 122.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(),null,false);
                }else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    mobileApp.IMEI = NetUtils.getIMEI(getActivity());
                    mobileApp.IMSI = NetUtils.getIMSI(getActivity());
                    mobileApp.ICCID = NetUtils.getICCID(getActivity());
                    mobileApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    // addressList is the filtered list built in initView or applyBroker. The reply
                    // comes back as message 100 with arg1 0, which sends the credentials.
                    connectTrade(addressList);
                }
            }
        }else if (id == R.id.layout_logingp_on){//休眠时间
            // The minutes chosen in the popup are saved as ProgressTimeGP_progress and restored by
            // initView on the next launch.
            popupWindow = new LoginPopupWindow(getActivity(), 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String data) {
                        minuteText.setText(data + "分钟");
                        mobileApp.spUtils.putString("ProgressTimeGP_progress", data + "");
                        mobileApp.ProgressTimeGP = data;
                    }
                });
            }
        }else if (id == R.id.iv_yyb2) {//营业部
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {//显示账号列表
            // The account picked in AccountManageActivity comes back to onActivityResult with
            // result code 0x241.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // With at most one type configured there is no dialog; the same rule applies to the
            // security-mode button below.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1){
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);
        }else if (id == R.id.tv_clear){//清除编辑框输入
            accountEdit.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A null broker is ignored. Otherwise it is applied first and then saved, so initBase can
        // restore it on the next launch.
        BrokersInfo modifyEvent = event.getBrokers();
        if (modifyEvent == null) {
            return;
        }
        applyBroker(modifyEvent);
        mobileApp.spUtils.putInt("brokers_code" ,modifyEvent.qsdm);
        mobileApp.spUtils.putString("brokers_name" ,modifyEvent.qsName);
    }

    //对Android系统权限管理的回调处理方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Either result continues the login. A denial sends fixed placeholder texts for IMEI
            // and IMSI and empty values for ICCID and line number.
            case 122: {//READ_PHONE_STATE
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //IMEI
                    this.mobileApp.IMEI = NetUtils.getIMEI(getActivity());
                    this.mobileApp.IMSI = NetUtils.getIMSI(getActivity());
                    this.mobileApp.ICCID = NetUtils.getICCID(getActivity());
                    this.mobileApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addressList);
                } else {
                    //IMEI
                    this.mobileApp.IMEI = "NoPermissionGetIMEI";
                    this.mobileApp.IMSI = "NoPermissionGetIMSI";
                    this.mobileApp.ICCID = "";
                    this.mobileApp.LINENUMBER = "";
                    connectTrade(addressList);
                }
                break;
            }
            default:
                break;
        }
    }

    //登录
    private void connectTrade(List<String> addresses) {
        // Clearing the flag here lets later connection failures show the server picker alert
        // again.
        choosingAddress = false;

        showProgress("登录中，请稍侯...");
        // Builds the trade connection from the given list. A null or empty list leaves mTradegpNet
        // null in the case handled just below.
        mobileApp.initGpTradeNet(addresses);

        if (mobileApp.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // Every reply of the connection is routed to mainHandler and from there to
        // dispatchMessage, so this must be set before any request is made.
        mobileApp.mTradegpNet.setHandler(mainHandler);   //更新handler

        L.i(TAG, "是否断开连接：" + mobileApp.mTradegpNet.isConnected());
        // A connection that is not open is released; only an open one starts the trade handshake
        // with the fixed version string.
        if (!mobileApp.mTradegpNet.isConnected()) {
            mobileApp.mTradegpNet.release();
        } else {
            mobileApp.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * 风险添加
     */
    private void sendMutualValue(String mutainfo) {
        // Sends the chosen risk-dialog value with the fund account and password stored from the
        // login reply; the reply goes to mainHandler.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutainfo;

        if (app != null) {
            TradeGpNet mTradegpNet = app.mTradegpNet;
            if (mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(info);
            }
        }
    }
    /**
     * 添加协议
     */
    private void sendProtocolFlow(String protocolIndexs) {
        // First step of the questionnaire chain. It needs protocolIndex set and gpAccountInfo
        // filled by a successful login.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndexs;

        if (app != null) {
            TradeGpNet mTradegpNet = app.mTradegpNet;
            if (mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(info);
            }
        }
    }
    //风险信息其他
    private void sendProtocolOther(String protocolIndexs){
        // Called at confirmType 36, once the questions are loaded, to request the answer options
        // for the same protocolIndex.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndexs;
        if (app != null) {
            TradeGpNet mTradegpNet = app.mTradegpNet;
            if (mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(info);
            }
        }
    }
    //协议详情
    private void sendProtocolDetail(String protocolIndexs){
        // Called at confirmType 37 to fetch the paper details; the reply at 39 opens
        // RiskCheckActivity.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndexs;
        if (app != null) {
            TradeGpNet mTradegpNet = app.mTradegpNet;
            if (mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(info);
            }
        }
    }

    //交易服务器地址对话框
    private void showAlertDialog(String msg) {

        // Suppressed while the server picker is open. An alert already showing is replaced, so at
        // most one stays on screen. OK opens the server picker, and any failure while showing is
        // only logged.
        if (choosingAddress) {
            return;
        }
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, "提示", msg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    //弹出选择交易服务器地址对话框
                    initAddressList();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception err) {
            L.e(TAG + "--->DialogShow:" + err.toString());
        }
    }

    /*
     * ----------------------------------------Override Method(重写/实现方法)-----------------------------------------------
     */
    @Override
    public int getLayoutId() {
        // mobileApp and iniFile are assigned only here, and initData and initView use both, so
        // this must run first. When SmsSwitch is 1 and no phone number is stored, the phone check
        // opens with request code 1; cancelling it closes the screen in onActivityResult.
        this.mobileApp = app;
        iniFile = mobileApp.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1){
            //如果获取电话号码为空，需要获取电话号码
            String mPhone = mobileApp.spUtils.getString("phone");
            if (TextUtils.isEmpty(mPhone)){
                //跳转验证码界面
                Intent authIntent = new Intent(getActivity(), AuthCodeActivity.class);
                authIntent.putExtra("from_which_page", 10);
                startActivityForResult(authIntent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase may already have called loadTradeConfig through applyBroker; calling it again
        // rebinds the tables and views to the current tradeCfg.
        initBase();
        loadTradeConfig(); //本地配置
        titleView.setText(R.string.ql_gp_trade_login);
        //读取保存的账号
        String account = app.spUtils.getString("account_gp");
        // The field shows the account through maskSensitive, while the raw value stays in
        // savedAccount for replaceIfMasked when the login is tapped.
        if (!TextUtils.isEmpty(account)) {
            savedAccount = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // authCodeType was read in initData, so the picture-code layout and the first code depend
        // on that ini value and not on safeType.
        if (authCodeType == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved value wins; otherwise the app's current ProgressTimeGP is shown unchanged.
        String minute = mobileApp.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(minute)) {
            minuteText.setText(minute + "分钟");
            mobileApp.ProgressTimeGP = minute;
        } else {
            minuteText.setText(mobileApp.ProgressTimeGP + "分钟");
        }

        addressList = mobileApp.spUtils.getArray("addr_trade_gp");
        // 选择地址
        String curAddress = mobileApp.spUtils.getString("select_addr_trade_gp");
        // The result, filtered against the saved selected address, is the list that the login tap
        // passes to connectTrade.
        addressList = filterByKeyword(addressList, curAddress);
    }

    @Override
    public void initData() {
        //去掉父类 基类的布局
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before the views are bound; initView uses it to decide whether the picture-code row
        // appears.
        authCodeType = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);//标题
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameView = (TextView) rootView.findViewById(R.id.tv_qs);//券商名称
        brokerIconView = (ImageView) rootView.findViewById(R.id.iv_qsicon);//券商图标
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);//账号编辑
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);//密码编辑
        accountTypeView = (TextView) rootView.findViewById(R.id.tv_type);//账号类型
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);//登录
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);//休眠时间
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);//休眠分钟
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);//营业部
        TextView yybTagView = (TextView) rootView.findViewById(R.id.tv_yyb);//营业部tag
        yybCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);//营业部
        yybArrowView = (ImageView) rootView.findViewById(R.id.iv_yyb2);//营业部
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);//向下图标点击
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);//验证码编辑
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);//验证码图片
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);//验证码
        clearView = (TextView) rootView.findViewById(R.id.tv_clear);//清除editText输入

        spUtils = SPUtils.getInstance(getActivity());
        // Restores the history counter from GPACCOUNTVELUE, so the GP_Account slot numbering
        // continues across launches; both saveAccountRecord and clearSavedAccount depend on it.
        mobileApp.COUNTGP =  mobileApp.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(clearWatcher);
        initListeners();
    }

    private void modifyPassword(String oldPwd, String newPwd, int pwdIndex) {
        // The request carries the fund account and login password from the login reply along with
        // the old and new values, so it only works after a successful login.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdIndex;

        if (mobileApp != null) {
            TradeGpNet mTradeNet = mobileApp.mTradegpNet;
            if (mTradeNet != null){
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.changePassword(bean);
            }
        }
    }

    private int countOccurrences(String source, String key) {
        // The -2 start lets the first pass search from 0; after each hit the search resumes one
        // past it. For "a|b|c" with key "|" the hits are at 1 and 3, and the result is 2.
        int index = -2;
        int count = 0;

        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = source.indexOf(key, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The message codes come from the trade connection. Every failure path makes a new picture
        // code, so the old one cannot be resubmitted.
        switch (msg.what) {
            // With the network up the failure is treated as a server problem, and the alert offers
            // the server picker; with no network only a toast is shown.
            case 205:
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showAlertDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 107:
                // Clears the login flag so nothing treats the session as logged in. arg1 1 is a
                // connection failure, and any other string payload is shown as a toast.
                mobileApp.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {
                    // 连接失败，确认是否进行连接测试
                    showAlertDialog("连接交易服务器失败!");
                } else if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    // When the ini qsdm is 34 and the text reports an existing device binding, the
                    // login is resent at once with safeType 1, and the progress stays up. No new
                    // picture code is made in that case.
                    if ((app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) && ((String) msg.obj).contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        startLogin(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    if (((String) msg.obj).contains("连接交易服务器失败")) {
                        showAlertDialog("连接交易服务器失败!");
                        return;
                    } else if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100://登录成功
                int confirmType = msg.arg1;
                // arg1 0 means the connection is ready. Password and command password are read
                // again from the fields, so edits made while connecting are used.
                if (confirmType == 0) {
                    password = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    startLogin(account, password, accountType);
                } else if (confirmType == 1) {
                    dismissProgress();
                    // Copies the security mode, account type and passwords into the account info
                    // that later requests, such as modifyPassword and the questionnaire calls,
                    // read from.
                    AccountInfo.BasicInfo basicInfo = mobileApp.gpAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPassword;
                    //交易开启了风险警示
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(bundle);
                            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    sdxDialog.dismiss();
                                    showRiskDialog();
                                }
                            });
                            sdxDialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskDialog();
                        }
                    } else {
                        proceedLogin();
                    }
                }else if (confirmType == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // 保存认证口令
                    mobileApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    mobileApp.isGpLogin = true;
                    // finishLogin already saves the time and branch and closes the activity; these
                    // lines repeat those steps afterwards.
                    finishLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }else if (confirmType == 36) {//读风险调查题
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew dbfUtils = (MDBFNew) msg.obj;
                    riskCheckList.clear();
                    // Each record becomes one question with a 1-based order number, so the third
                    // record is titled "3、<name>". Existing questions are cleared first, so a
                    // repeated reply does not duplicate them.
                    int count = dbfUtils.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        dbfUtils.seek(i);
                        int questNo = dbfUtils.getInt(682);//题试编号
                        String questTitle = dbfUtils.getString(685);//试题名称
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = (i + 1);
                        data.title = data.orderNum + "、" + questTitle;
                        riskCheckList.add(data);
                    }

                    sendProtocolOther(protocolIndex); //取试题案答
                }else if (confirmType == 37) {//读风险调查答案
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew dbfUtils = (MDBFNew) msg.obj;
                    int count = dbfUtils.getRecordCount();
                    // Each answer is added to the question with the same number; answers whose
                    // number matches no loaded question are dropped.
                    for (int i = 0; i < count; i++) {
                        dbfUtils.seek(i);
                        int questNo = dbfUtils.getInt(682);//题试编号
                        String choice = dbfUtils.getString(687);//选择项编号
                        //获取分类中问题
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskCheckList);
                        if (data != null)
                            data.chooseItem.add(choice);
                    }
                    sendProtocolDetail(protocolIndex); //取试卷信息
                }else if (confirmType == 39) {//读取风险调查卷
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew dbfUtils = (MDBFNew) msg.obj;
                    String title = dbfUtils.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        // riskCheckList is an ArrayList, which makes the Serializable cast hold.
                        // Start failures are only logged.
                        bundle.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());

                    }
                }
                break;
            default:
                break;
        }
    }

    private void showAuthCodeTypeDialog(SparseArray<KeyValue> authCodeValues) {
        String[] peritems = new String[authCodeValues.size()];
        // Preselects the entry whose code equals safeType; if none matches it is entry 0, and if
        // several match the last one wins.
        int selectIndex = 0;
        for (int i = 0; i < authCodeValues.size(); i++) {
            KeyValue keyValue = authCodeValues.get(i);
            if (keyValue.code == safeType) {
                selectIndex = i;
            }
            peritems[i] = authCodeValues.get(i).label;
        }

        MultifunctionDialog mutual = new MultifunctionDialog(getActivity());
        mutual.showChoiceWithSelection(peritems, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int which) {
                // The choice is saved as auth_code_gp, so updateAuthCodeView restores it on the
                // next launch. Code 0 switches to picture mode with a new code.
                mobileApp.spUtils.putInt("auth_code_gp", authCodeValues.get(which).code);
                safeType = authCodeValues.get(which).code;
                if (authCodeValues.get(which).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);//非验证码方式 不需要显示
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(result);
            }
        });
        mutual.show();
    }

    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypeValues) {
        String[] peritems = new String[accountTypeValues.size()];
        int selectType = 0;
        for (int i = 0; i < accountTypeValues.size(); i++) {
            KeyValue keyValue = accountTypeValues.get(i);
            if (keyValue.code == accountType) {
                selectType = i;
            }
            peritems[i] = accountTypeValues.get(i).label;
        }

        MultifunctionDialog mutual = new MultifunctionDialog(getActivity());
        mutual.showChoiceWithSelection(peritems, selectType, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String result, int which) {
                // Saved as account_type_gp, which loadTradeConfig prefers over the config default
                // on the next launch.
                mobileApp.spUtils.putInt("account_type_gp", accountTypeValues.get(which).code);
                accountType = accountTypeValues.get(which).code;
                if (accountTypeValues.get(which).code == 7){
                    accountTypeView.setText("账户类型(客户号)");
                }else {
                    accountTypeView.setText("账户类型(资金帐号)");
                }
            }
        });
        mutual.show();
    }

    public void startLogin(final String zjzh, final String pwd, final int type) {
        // The login waits for the address lookup: the public IP is used on success and the
        // device's local address on failure, so sendLogin always runs.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLogin(zjzh, pwd, type, ip);
            }

            @Override
            public void doFailure() {
                sendLogin(zjzh, pwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void sendLogin(String zjzh, String pwd, int type, String ip) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        bean.att = 0;
        bean.market = 0;
        bean.account = zjzh;
        bean.tradePwd = pwd;
        bean.phone = mobileApp.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(getActivity());
        bean.imei = mobileApp.IMEI;
        bean.imsi = mobileApp.IMSI;
        bean.iccid = mobileApp.ICCID;
        bean.lineNumber = mobileApp.LINENUMBER;
        bean.version = mobileApp.ql_version;
        bean.code_yyb = mobileApp.yybCode;//营业部
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the text of the security field as safePwd; every other mode sends an
        // empty one.
        if (safeType != 4) {
            bean.safeType = safeType;
            bean.safePwd = "";
        } else {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        }
        bean.fileVersion = mobileApp.fileVersion;
        if (mobileApp != null) {
            TradeGpNet mTradeNet = mobileApp.mTradegpNet;
            if (mTradeNet != null){
                // The handler is set again before the login so the reply reaches dispatchMessage
                // even if another screen took the connection.
                mobileApp.mTradegpNet.setHandler(mainHandler);
                mobileApp.mTradegpNet.login(bean);
            }
        }
    }

    //应用券商
    private void applyBroker(BrokersInfo brokersInfo) {
        // The icon is looked up as mipmap "appicon_<qsdm>", and login_icon is the fallback when no
        // such resource exists.
        brokerNameView.setText(brokersInfo.qsName);//券商名称
        mobileApp.mBrokersInfo = brokersInfo;
        //设置券商图标
        String imgName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        Set<String> addrSet = new HashSet<>();

        //过滤服务器地址
        String serverAddrList = mobileApp.spUtils.getString("addr_list");//所有服务器地址
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" characters bounds the addrN keys tried, and the loop stops at the
            // first missing key. A value is kept when it names this broker and does not contain
            // 期权; only the part before its first "|" is stored.
            int num = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= num; i++) {
                String key = "addr" + i;//服务器地址key
                String value = STD.getPara(serverAddrList, key, '=', ',');//地址列表
                if (TextUtils.isEmpty(value)) {
                    break;
                } else {
                    if (value.contains(brokersInfo.qsName) && !value.contains("期权")) {
                        L.i(TAG, "serveraddr:" + value);
                        addrSet.add(value.split("\\|")[0]);
                    }
                }
            }
        }

        //过滤本地地址
        MIniFile iniFile = new MIniFile();
        // The bundled brokers.cfg is filtered by the same rules, so local and server entries merge
        // into one set.
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String localAddrList = iniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + localAddrList);
        int num = countOccurrences(localAddrList, "|");
        for (int i = 1; i <= num; i++) {
            String key = "addr" + i;
            String value = STD.getPara(localAddrList, key, '=', ',');
            if (TextUtils.isEmpty(value)) {
                break;
            } else {
                if (value.contains(brokersInfo.qsName) && !value.contains("期权")) {
                    L.i(TAG, "localaddr:" + value);
                    addrSet.add(value.split("\\|")[0]);
                }
            }
        }

        List<String> filterAddrList = new ArrayList<>();
        // The HashSet removes duplicates but does not keep the config order, so the stored list
        // can come out in any order.
        filterAddrList.addAll(addrSet);//用set去重
        for (String s : filterAddrList) {
            L.i(TAG, "Final addr--->" + s);
        }
        mobileApp.spUtils.putArray(filterAddrList, "addr_trade_gp");//地址列表保存
        addressList = filterByKeyword(mobileApp.spUtils.getArray("addr_trade_gp"), mobileApp.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:" + "trade_server" + brokersInfo.qsdm + ".ini");
        // The config is reset and reloaded before loadTradeConfig, so the account types, security
        // modes and branches follow the newly applied broker.
        mobileApp.resetConfigurationFile();
        tradeCfg = mobileApp.getTradeCfg();
        loadTradeConfig();
    }

    /*----------------------------------------------------inner class(内部类)-------------------------------------*/
    private class KeyValue {
        /**
         * label is what the choice dialogs show; code is what gets saved and sent with the login.
         */
        public String label = "";
        public int code;
    }

    /**
     * 营业部编号适配器
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yybItems == null ? 0 : yybItems.length;
        }

        @Override
        public Object getItem(int index) {
            // Returns the position rather than the item; the selection listener reads yybItems
            // directly.
            return index;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View arg1, ViewGroup arg2) {
            // Reuses the recycled row and its holder, so the layout is inflated only for new rows.
            ViewHolder holder;
            if (arg1 == null) {
                arg1 = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item,
                        arg2, false);
                holder = new ViewHolder();
                holder.textView = (TextView) arg1.findViewById(R.id.tv_text);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            String item = yybItems[index];
            // Items are built as "name,code" in initBusinessDeptView; only the name is shown here.
            holder.textView.setText(item == null ? "" : item.split(",")[0]);
            return arg1;

        }

        public final class ViewHolder {
            public TextView textView;
        }

    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Opens the broker selection screen by its route path.
            if (view.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity",context);
            }
        }
    };

}
