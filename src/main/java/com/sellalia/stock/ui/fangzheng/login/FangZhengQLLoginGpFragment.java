/*
 * Drives a stock-trading login screen: it reads login options from config files, lets the user
 * pick broker, account type, verification method, branch and server, then connects and logs in.
 * initData binds the views, initView restores saved choices and builds the address list, and the
 * login button checks the input before connectTrade opens the network link. Server replies come
 * back through dispatchMessage, which sends the login request, copies the credentials into
 * app.gpAccountInfo, and runs the account-hint, risk and password-change dialogs before
 * onLoginSuccess. State is shared through fields of app and through SPUtils keys such as
 * account_gp, auth_code_gp and addr_trade_gp.
 */
package com.sellalia.stock.ui.fangzheng.login;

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
 * The entered account, password, accountType and safeType live in fields because the login
 * finishes across several asynchronous replies, and each reply handler reads them again.
 */
public class FangZhengQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = FangZhengQLLoginGpFragment.class.getSimpleName();
    private TextView titleText,backText; // 标题栏文本
    private TextView brokerNameText; // 券商名称文本
    private TextView accountTypeText; // 账户类型文本
    private EditText accountEdit; // 账号输入框
    private EditText pwdEdit; // 密码输入框
    private Button loginButton;
    private ImageView brokerIcon;
    private ImageView yybIcon, userIcon, authCodeImage;
    private TextView minuteText, clearButton;
    private LinearLayout loginPopupLayout;
    LoginPopupWindow loginPopup;
    private Spinner depSpinner;
    // 营业部
    private static String[] depItems = null;
    private RelativeLayout depLayout;
    protected MIniFile zhongtaiIni;
    public Gson gson = new Gson();
    public SPUtils spUtils;

    private myAdapter depAdapter = null;

    /**
     * Holds 1 only when the trade config asks for a branch; saveBusinessCode persists the chosen
     * position only in that case.
     */
    private int needBizDept = -1;
    // 当前被选择的营业部项
    private String currentDep = "";
    /**
     * Spinner position of the chosen branch, not its code; it is saved under Busines_Code and fed
     * back as the initial selection.
     */
    private int depIndex = -1;

    // 验证码相关
    private int authCodeMode = -1;// 验证码模式 0--无 1--有
    private EditText authCodeEdit;
    /**
     * The code last drawn by refreshAuthCode; checkAuthCode compares the typed text against it
     * exactly.
     */
    private String authCode;
    private AuthCode authCodeGen = new AuthCode();

    // 服务器地址
    private List<String> addressList;

    private MIniFile tradeCfg = null;

    // 登录账号、密码、账号类型及安全方式
    private String account;
    private String password;
    private int accountType;
    /**
     * Code of the chosen verification method: 0 means the locally checked image code, 4 makes
     * sendTradeLogin send the typed code as safePwd, and the machine-binding retry in
     * dispatchMessage forces 1.
     */
    private int safeType;

    /**
     * One option parsed from a comma-separated config entry; label is shown in the choice dialogs
     * and code is what gets persisted and sent.
     */
    private class KeyValue {
        public String label = ""; // 键--控件文本
        public int code; // 值--控件项位置编号
    }

    // 保存每个选择项的key
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();// 验证类型

    private RelativeLayout authCodeLayout;

    /**
     * Filled by reply 36 with questions, extended by reply 37 with answer texts, then passed whole
     * to RiskCheckActivity on reply 39.
     */
    private List<RiskCheckData> riskItems = new ArrayList<>();
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The clear button tracks the text, so it disappears as soon as the field is emptied,
            // including when tv_clear itself empties it.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };
    /**
     * True while the server chooser is open, so showErrorDialog does not stack an error prompt
     * over it; cleared once a server is picked or a connection starts.
     */
    private boolean addressDialogShown;
    private Button checkButton;


    /**
     * Runs only after the server accepted the login and any risk or password step is done; it must
     * run while account still holds the unmasked value.
     */
    private void onLoginSuccess() {
        // 标记登录成功
        app.isGpLogin = true;

        // 保存账号，更新本地账户历史记录
        app.spUtils.putString("account_gp",account);
        // saveGpAccount reads the account field and gpAccountInfo, so it has to follow the
        // successful login reply, never precede it.
        saveGpAccount();

        // Posted sticky so a subscriber that registers after this activity finishes still receives
        // the login result.
        EventBus.getDefault().postSticky(new LoginEvent(2,3));
        saveLoginTime();
        saveBusinessCode();//保存业务部编号
        getActivity().finish();
    }

    // 显示风险提示，根据强制测评标识和用户的选择决定后续流程
    private void showRiskInfo(){
        // An empty RiskInfo skips the dialog and goes straight to proceedLogin.
        String RiskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(RiskInfo)){
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", RiskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // forceRiskBj picks the flow: empty or "0" stops on button value 0 and otherwise
            // proceeds; "1" proceeds on 1 or 2 and opens the questionnaire on 3 or 4; "2" behaves
            // like "1" but also reports the choice to the server when MutualBJ is "1".
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        proceedLogin();
                    }
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        if ("1".equals(item.value) || "2".equals(item.value)) {
                            proceedLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                // A link starting with http opens in a browser; anything else is
                                // read as a comma list whose second field starts with the protocol
                                // index, so "a,7x" gives protocolIndex "7". That form needs at
                                // least one comma and a non-empty second field.
                                if (QQBIniURL.toLowerCase().startsWith("http") || QQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] urlData = QQBIniURL.split(",");
                                    protocolIndex = urlData[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    // Starts the question, answer and paper requests, which
                                    // dispatchMessage chains through replies 36, 37 and 39.
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                            // After opening the questionnaire the login does not proceed; the user
                            // stays on this screen.
                            return;
                        }
                    }
                    // Read here because the "2" branch below is the only one that reports the
                    // chosen value back.
                    String mutualBJ = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBJ)) {
                                // Value 0 under flag "2" only reports the refusal and never calls
                                // proceedLogin.
                                sendMutualValue(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBJ)) {
                                // The value is reported before proceeding so the server gets the
                                // choice even though the login then completes locally.
                                sendMutualValue(item.value);
                                proceedLogin();
                            }else {
                                proceedLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                if (QQBIniURL.toLowerCase().startsWith("http") || QQBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] urlData = QQBIniURL.split(",");
                                    protocolIndex = urlData[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            // Shown through the fragment manager with a tag, so the button listener is the only
            // way forward from here.
            dialog.show(getFragmentManager(), "riskInfo");
        }else {
            proceedLogin();
        }

    }

    /**
     * 检查验证码
     * 提示：如果验证码不正确，重置验证码
     *
     * @return 验证码是否通过
     */
    private boolean checkAuthCode() {
        // Only safeType 0 uses the local image code; every other method passes this check and any
        // code it needs goes out with the login request.
        if (safeType != 0) {
            return true;
        }
        String authedit = authCodeEdit.getText().toString().trim();
        // With authCodeMode other than 1 the code layout is hidden, so there is nothing to
        // compare.
        if (authCodeMode != 1){
            return  true;
        }
        if (authedit.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        // Exact, case-sensitive comparison; a wrong entry draws a fresh code so the same code
        // can't be guessed twice.
        if (!authCode.equals(authedit)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 更新验证码
     */
    private void refreshAuthCode() {
        // Four characters long; the drawable made from it is set as the image background.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();

        //验证码
        if(QlMobileApp.getInstance().getIsDebug()){
            if (safeType == 0){
                authCodeEdit.setText(authCode);
            }
        }else{
            authCodeEdit.setText("");
        }

    }

    /**
     * 查询营业部编号
     *
     * @return 营业部编号
     */
    private int getBusinessCode() {
        // Returns the spinner position stored by saveBusinessCode; loadDepartments uses it as the
        // initial selection.
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /* 根据服务器返回的登录类型决定先修改口令还是直接完成登录 */
    private void proceedLogin() {
        // loginType "1" forces a password change first; onLoginSuccess then runs from reply 25
        // instead of here.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            onLoginSuccess();
        }
    }

    /**
     * 读取登录配置文件
     */
    private void loadLoginConfig() {

        // Fetched lazily; applyBrokerInfo resets it to the selected broker's config before calling
        // this method again.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // 加载账号类型
        String AccountType = tradeCfg.ReadString(
                "login", "账号类型", "");
        // 加载安全方式
        String safetype = tradeCfg.ReadString(
                "login", "安全方式", "");
        //加载标准版本
        app.fileVersion = tradeCfg.ReadString("base","ver","");
        // Options are separated by '|' and each is a comma list with the label in field 1 and the
        // code in field 2, as STD numbers them. An empty setting still splits into one empty
        // entry.
        String[] sT = AccountType.split("\\|");
        // With one option or none there is nothing to choose, so the type selector arrow is
        // hidden.
        if(sT.length<=1){
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (sT.length > 0) {
            for (int i = 0; i < sT.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(sT[i], 1, ',');
                value.code = STD.getValueInt(sT[i], 2, ',');
                STD.getValueInt(sT[i], 3, ',');
                accountTypes.put(i, value);
            }
        }
        // A saved choice wins; -1 means nothing was saved, and the first configured type is used
        // instead.
        int temAccountType = app.spUtils.getInt("account_type_gp",-1);
        if(temAccountType == -1){
            temAccountType = accountTypes.get(0).code;
        }
        // Code 7 is labelled as a customer number; every other code is labelled as a fund account.
        if (temAccountType == 7){
            accountTypeText.setText("账户类型(客户号)");
        }else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = temAccountType;
        // Safety methods use the same '|' and comma layout, but here the code is taken from field
        // 3, not field 2.
        String[] mSafetype = safetype.split("\\|");
        authTypes.clear();
        if (sT.length > 0) {
            for (int i = 0; i < mSafetype.length; i++) {
                KeyValue value = new KeyValue();
                value.label = STD.getValue(mSafetype[i], 1, ',');
                value.code = STD.getValueInt(mSafetype[i], 3, ',');
                STD.getValueInt(mSafetype[i], 2, ',');
                authTypes.put(i, value);
            }
        }
        // The verification view needs authTypes filled first; the branch list is loaded last and
        // only when the config asks for it.
        updateAuthCodeView();

        loadDepartments();
    }

    // 保存股票账号
    private void saveGpAccount() {
        // 保存操作帐号记录
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            // Scans slots GP_Account0..GP_Account{COUNTGP} and clears the first record with the
            // same name, so logging in again does not leave a duplicate. With COUNTGP 2 and the
            // account in slot 1, slot 1 is cleared and saveAccountRecord writes GP_Account3; slots
            // are never compacted.
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + "" + i) != null) {
                Account appAccount = AccountTool.getUser(gson, spUtils, "GP_Account" + "" + i);
                if (TextUtils.equals(appAccount.accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + "" + i);
                    break;
                }
            }
        }
        saveAccountRecord();
        // Persists the counter that initData restores into app.COUNTGP on the next visit.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void updateAuthCodeView() {

        // With an empty method list nothing changes and safeType keeps its previous value.
        if (authTypes.size() > 0) {
            // The saved method wins; -1 means no saved choice, and the first configured method is
            // used.
            int code = app.spUtils.getInt("auth_code_gp", -1);
            if (code == -1) {
                code = authTypes.get(0).code;
            }
            // A single method needs no chooser: code 0 shows the image code, any other code shows
            // a masked numeric field with the method name on the button.
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                // With several methods the button shows the label matching the saved code; if none
                // matches it keeps its earlier text.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == code) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // Set even when the saved code is not among the configured methods, so a stale saved
            // value still reaches sendTradeLogin.
            safeType = code;
        }
    }

    //保存营业部code
    private void saveBusinessCode() {

        // Only stored when the branch spinner is in use; otherwise the saved position stays as it
        // was.
        if (needBizDept == 1) {
            String SP_Busines_Code = "Busines_Code";//营业部
            app.spUtils.putInt(SP_Busines_Code, depIndex);
        }
    }

    // 保存股票帐号信息
    private void saveAccountRecord() {
        // Incremented first, so the new record goes into the next free key and the counter always
        // names the newest slot.
        app.COUNTGP += 1;
        Account acc = new Account(); // 新建股票记录
        String User = account;
        String pwd = password;
        acc.accName = User;
        acc.accPwd = pwd;
        // Every holder entry from the login reply becomes one Shares item on the saved record.
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String sha = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = sha;
            acc.lst.add(shares);
        }

        // Stored together with the entered password under the key GP_Account{COUNTGP}.
        AccountTool.saveUser(acc, gson, spUtils, "GP_Account" + app.COUNTGP);

    }

    // 保存登录时间
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stored as text in "yyyy-MM-dd HH:mm:ss" form under login_time_gp.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_gp", "" + str);

    }

    /**
     * 加载独立的营业部列表, 首先检查是否需要设置营业部，如果不需要，则隐藏营业部选择框！
     */
    private void loadDepartments() {

        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact value "yes" enables the branch list; a missing key falls back to "no".
        String bNeed = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(bNeed, "yes")) {
            needBizDept = 1;
        } else
            needBizDept = -1;
        if (needBizDept == 1) {
            depLayout.setVisibility(View.VISIBLE);
            // 将独立配置文件的营业部内容复制到缓存中
            zhongtaiIni = app.getTradZtMIniFile();
            // The count comes from DepAccount and the entries from keys dep1..depN; each kept
            // entry becomes "name,code" with the name from field 1 and the code from field 3 as
            // STD numbers them. A blank key leaves a null slot.
            int depCount = zhongtaiIni
                    .ReadInt("trade_zhongtai",
                            "DepAccount", 0);

            depItems = new String[depCount];
            for (int i = 0; i < depCount; i++) {
                String key = "dep" + (i + 1);
                String val = zhongtaiIni.ReadString(
                        "trade_zhongtai", key, "");
                if (val.length() > 0) {
                    String name = STD.getValue(val, 1, ',');
                    int code = STD.getValueInt(val, 3, ',');
                    depItems[i] = name + "," + code;
                }
            }

            depAdapter = new myAdapter();
            depSpinner.setAdapter(depAdapter);
            depSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Null slots are ignored; otherwise the text after the comma becomes
                    // app.yybCode, so "A,12" gives yybCode "12", which sendTradeLogin sends.
                    if (depItems[position] == null) return;
                    currentDep = depItems[position];
                    depIndex = position;
                    app.yybCode = currentDep.split(",")[1];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Restores the last saved position; selecting it fires the listener above, which sets
            // yybCode.
            depSpinner.setSelection(getBusinessCode());
        } else {
            depLayout.setVisibility(View.GONE);
        }
    }


    private void showAddressDialog() {

        // Nothing is shown when no address list has been saved.
        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String curaddr = app.mConnectAddress.gpAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }

        final List<String> displayItems = new ArrayList<>();
        int selIdx = 0;
        int idx = 0;
        for (String item : addresses) {
            // Only field 2 of each '|' entry is shown; the entry equal to the current connection
            // is preselected and marked.
            String dispaddr = STD.getValue(item, 2, '|');
            if (TextUtils.equals(item, curaddr)) {
                selIdx = idx;
                dispaddr = dispaddr + " (当前连接服务器)";
            }
            displayItems.add(dispaddr);
            idx++;
        }
        addressDialogShown = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(displayItems, selIdx, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String showText, int position) {
                final List<String> tempList = new ArrayList<>();
                // The chosen entry alone is passed on, so the next attempt connects only to that
                // server.
                tempList.add(addresses.get(position));
                L.i("address==选择==>" + tempList.get(0));
                connectTrade(tempList);
                addressDialogShown = false;
            }
        });
        singleChoiceDialog.show();
    }

    private String commandPwd;

    /**
     * 修改口令 弹窗
     */
    private void showModifyPwdDialog() {
        // The dialog's confirm callback hands the inflated view to modfiyPwd, which reads the
        // three password fields from it.
        View popView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(popView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                modfiyPwd(popView);
            }
        });

        multifunctionDialog.show();
    }

    public void initBase() {

        // 从配置文件中读取券商ID，仅券商ID为0时需要选择券商
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A saved broker is restored through applyBrokerInfo, which also rebuilds the server list
        // and the login config.
        int qsdm = app.spUtils.getInt("brokers_code");
        if (qsdm != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row is clickable only when no broker is set or no trade login is active.
        if (app.mBrokersInfo == null || app.isTradeLogin == false) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * 券商选择点击监听事件 跳到券商选择页面。
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                // The chosen broker comes back as a BrokersEvent, handled by onEvent.
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity",context);
            }
        }
    };

    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        depLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        // Touching the password field opens keyBoardDialog instead of the system keyboard.
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }


    /**
     * All three fields are required and the new password must match its confirmation; commandPwd
     * is set before sending so reply 25 can store it.
     */
    public void modfiyPwd(View popView) {
        EditText pwd = popView.findViewById(R.id.et_pwd);
        EditText newPwd = popView.findViewById(R.id.et_newPwd);
        EditText confirmPwd = popView.findViewById(R.id.et_confirmPwd);
        String pwdText = pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwdText)) {
            showToast("请输入原密码");
            return;
        }
        String newPwdText = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdText)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwdText = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwdText)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwdText, confirmPwdText)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwdText;
        // The last argument is the password type sent with the change request.
        requestModifyPwd(pwdText, newPwdText, 4);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            // Result 577 carries an account; the raw value is kept in zjzhAccount while the field
            // shows it masked.
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * Unmasked account behind the masked text in accountEdit; the login button swaps it back in
     * when the field still shows the mask.
     */
    private String zjzhAccount;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order: network, account, password, image code, privacy box,
            // phone-state permission; the first failure stops the login.
            case R.id.btn_login_trade: // 股票-登录帐号
                String account1 = accountEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(account1)) {
                    showToast("输入账户不能为空！");
                    return;
                } else {
                    // The field may hold the masked text, so the real account is recovered from
                    // zjzhAccount before it is stored.
                    account = StringUtils.replaceIfMasked(account1,zjzhAccount);
                }

                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                if (!checkAuthCode()) {// 验证验证码是否正确
                    return;
                }

                if (!checkPrivacyChecked(R.id.cb_agree)){
                    return;
                }

                // 检查是否已授予读取手机状态权限, 未授予则进行提示
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addressList);
                }
                break;
            case R.id.layout_logingp_on://股票时间
                // A fresh popup is built on each click; the chosen minute count is shown, saved
                // under ProgressTimeGP_progress and put on app.ProgressTimeGP.
                loginPopup = new LoginPopupWindow(getActivity(), 1);
                loginPopup.setAnimationStyle(R.style.PopupAnimation);
                if (loginPopup.isShowing()) {
                    loginPopup.dismiss();
                } else {
                    loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    loginPopup.isShowing();
                    loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {

                        @Override
                        public void onInput(String aCntStr) {
                            minuteText.setText(aCntStr + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", aCntStr);
                            app.ProgressTimeGP = aCntStr;
                        }
                    });
                }
                break;
            case R.id.iv_yyb2://营业部
                depSpinner.performClick();
                break;
            case R.id.iv_user:
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:

                // The type chooser opens only when more than one account type is configured.
                if (accountTypes.size() <= 1) {
                    break;
                } else {
                    showAccountTypeDialog(accountTypes);
                }
                break;
            case R.id.bt_check:
                // Likewise the method chooser needs more than one configured method.
                if (authTypes.size() <= 1) {
                    break;
                } else {
                    showAuthTypeDialog(authTypes);
                }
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
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBrokerInfo(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // 已授予读取手机状态权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addressList);
                }
                break;
        }
    }

    private String protocolIndex;

    /**
     * Clears addressDialogShown, builds the trade link from the given list and routes its replies
     * to mainHandler; a null link means no usable address.
     */
    private void connectTrade(List<String> addressList) {
        addressDialogShown = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addressList);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
        // An unconnected link is released, while a connected one starts the trade handshake that
        // leads to reply 100.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }

    }

    /**
     * Reports the risk dialog choice using the account and password that reply 100 stored in
     * gpAccountInfo.
     */
    private void sendMutualValue(String mutualValue) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(info);
        }
    }

    /**
     * First step of the questionnaire; dispatchMessage's 36 branch follows with
     * requestRiskAnswers.
     */
    private void requestRiskQuestions(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(info);
        }
    }

    /**
     * Second step; the 37 branch follows with requestRiskPaper.
     */
    private void requestRiskAnswers(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(info);
        }
    }

    /**
     * Last step; the 39 branch opens RiskCheckActivity with the collected items.
     */
    private void requestRiskPaper(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;

        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(info);
        }
    }

    private DialogUtils errorDialog;

    /**
     * 提示用户地址连接错误, 并且让用户重新选择服务器！
     */
    private void showErrorDialog(String msg) {
        // Suppressed while the server chooser is open; an existing error prompt is closed and
        // replaced, and OK opens the chooser so the user can pick another server.
        if (addressDialogShown) return;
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
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception err) {
            // Any failure to show the dialog is only logged.
            L.e(logTag + "--->DialogShow:" + err.toString());
        }
    }

    @Override
    public int getLayoutId() {
        // iniFile is loaded here, before the layout, because initData and initBase read it later.
        iniFile = app.getMIniFile();

        // When the SMS switch is 1 and no phone is saved, the binding page opens first; cancelling
        // it finishes the activity through onActivityResult.
        if (iniFile.ReadInt("SmsSwitch","switch",0) == 1 &&//系统配置短信模块开启
                TextUtils.isEmpty(app.spUtils.getString("phone"))){//用户没绑定过手机号
            Intent intentSmsPage = new Intent(getActivity(), AuthCodeActivity.class);
            intentSmsPage.putExtra("from_which_page", 10);
            startActivityForResult(intentSmsPage, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // Needs the views bound in initData; initBase may call applyBrokerInfo, which already runs
        // loadLoginConfig, and the call after it reloads the config once more.
        initBase();
        loadLoginConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        String account_gp = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account_gp)) {
            zjzhAccount = account_gp;
            accountEdit.setText(StringUtils.maskSensitive(account_gp));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // authCodeMode was read in initData; only mode 1 shows the layout and draws a first code.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved minute count replaces app.ProgressTimeGP; otherwise the app's current value is
        // only displayed.
        String ProgressTimeGP_progress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(ProgressTimeGP_progress)) {
            minuteText.setText(ProgressTimeGP_progress + "分钟");
            app.ProgressTimeGP = ProgressTimeGP_progress;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String selectedAddress = app.spUtils.getString("select_addr_trade_gp");
        // The saved server list is narrowed by the saved selection and becomes the list used by
        // the login button.
        addressList = filterByKeyword(addrList,selectedAddress);

    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before initView, which uses it to show or hide the code layout.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = rootView.findViewById(R.id.tv_title);
        backText = rootView.findViewById(R.id.tv_back);
        brokerNameText = rootView.findViewById(R.id.tv_qs);
        brokerIcon = rootView.findViewById(R.id.iv_qsicon);
        accountEdit = rootView.findViewById(R.id.et_user);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        accountTypeText = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = rootView.findViewById(R.id.layout_logingp_on);
        minuteText = rootView.findViewById(R.id.tv_logingp_minute);
        depSpinner = rootView.findViewById(R.id.spinner_yyb);
        TextView depTextView = rootView.findViewById(R.id.tv_yyb);
        depLayout = rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = rootView.findViewById(R.id.iv_yyb2);
        userIcon = rootView.findViewById(R.id.iv_user);
        authCodeEdit = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearButton = rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        // Restores the account history counter that saveGpAccount maintains.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = rootView.findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(requireActivity(),rootView,R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(accountWatcher);
        // Shows the password as masked text input.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        bindClickListeners();
        showEnvironmentName(R.id.rl_environment,R.id.tv_environment);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    private void requestModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        // The current account and password come from gpAccountInfo, which reply 100 filled before
        // any change dialog opens.
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    // 用于计算相同子串在父串中出现的次数
    private int countOccurrences(String parent, String child) {
        // Resumes each search one past the start of the last match, so overlaps count: "a|b|c"
        // with "|" finds indices 1 and 3 and returns 2, and "aaa" with "aa" also returns 2. The -2
        // start only makes the first search begin at 0.
        int count = 0;
        int idx = -2;
        while (idx != -1) {
            if (idx == -2) {
                idx = -1;
            }
            idx = idx + 1;
            idx = parent.indexOf(child, idx);
            if (idx != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100://登录
                // arg1 0 means the connection is ready; the password and command password are read
                // again because the fields may have changed since the click.
                if (msg.arg1 == 0) {
                    // 获取输入密码
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(account, password, accountType);

                } else if(msg.arg1 == 1){
                    dismissProgress();
                    // The values used for this login are copied onto the account info so later
                    // requests can reuse them.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // The account hint and risk dialogs run only when gpSdxEnable is set;
                    // otherwise the login goes straight to proceedLogin.
                    if(app.gpSdxEnable){
                       String accountHint =  app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)){
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        }else {
                            showRiskInfo();
                        }
                    }else{
                        proceedLogin();
                    }

                }else  if (msg.arg1 == 25) { //修改口令成功
                    // The password change also completes the login; commandPwd holds the new
                    // password set in modfiyPwd.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    onLoginSuccess();
                    saveLoginTime();//保存当前时间
                    saveBusinessCode();//保存业务部编号
                    getActivity().finish();

                }else if(msg.arg1 == 36){
                    //查询风险信息，循环获取题目
                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    // Each record yields one question; its number is read from field 682 and its
                    // text from field 685.
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    riskItems.clear();
                    int recordCount = mdbf.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbf.seek(i);
                        int questNo = mdbf.getInt(682);
                        String title = mdbf.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        // orderNum is 1-based and prefixes the title, so record 0 with text "X"
                        // becomes "1、X".
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskItems.add(data);
                    }
                    requestRiskAnswers(protocolIndex);
                }else if ( msg.arg1 == 37){
                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int recordCount = mdbf.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbf.seek(i);
                        String answerTitle = mdbf.getString(687);
                        int questNo = mdbf.getInt(682);
                        // Answers are matched to questions by the same number field; an answer
                        // whose question is not found is dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskItems);
                        if (data != null) {
                            data.chooseItem.add(answerTitle);
                        }
                    }

                    requestRiskPaper(protocolIndex);
                }else if (msg.arg1 == 39){
                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String paperTitle = mdbf.getString(693);
                    //处理完交给风险测评进行处理
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        //交易协议
                        bundle.putString("protical_index", protocolIndex);
                        //使用面
                        bundle.putInt("from_where", 2);
                        // riskItems is an ArrayList, which is Serializable, so it fits into the
                        // bundle.
                        bundle.putSerializable("paper_item", (Serializable) riskItems);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                      L.e(e.getMessage());
                    }
                }
                break;
            case 107:
                // Clears the login flag on this failure; arg1 1 shows the server error prompt, any
                // other arg1 shows the message text when there is one.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                // Each failure branch draws a fresh image code so the next attempt needs a new
                // entry.
                refreshAuthCode();
                break;

            case 102:
                if (msg.obj instanceof String) {
                    String errMsg = (String) msg.obj;
                    // When the config's qsdm is 34 and the error mentions machine binding, the
                    // login is retried once with safeType 1 and the progress dialog stays up.
                    if(app.getMIniFile().ReadInt( "login", "qsdm", 0) == 34 && errMsg.contains("您的账户已做过机器绑定")){

                        L.e("您的账户已做过机器绑定");

                        safeType = 1;
                        loginWithRealIp(account,password,accountType);
                        break;

                    }

                    dismissProgress();
                    // A connection failure message opens the server chooser prompt instead of a
                    // plain message.
                    if (errMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        break;
                    }
                    // A plain message is skipped while the error prompt is already showing.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }

                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // Reply 205 tells a lost network apart from a server that could not be reached.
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

    private void showAuthTypeDialog(final SparseArray<KeyValue> authCodes) {
        final String[] authTypesArray = new String[authCodes.size()];
        int checked = 0;
        for (int i = 0; i < authCodes.size(); i++) {
            // Preselects the entry whose code matches safeType, or the first entry when none
            // matches.
            if (authCodes.get(i).code == safeType) {
                checked = i;
            }
            authTypesArray[i] = authCodes.get(i).label;
        }
        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(authTypesArray, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                // The chosen code is persisted and becomes safeType; code 0 draws a new image
                // code, any other code switches to a masked numeric field.
                app.spUtils.putInt("auth_code_gp", authCodes.get(position).code);
                safeType = authCodes.get(position).code;
                if (authCodes.get(position).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(content);
            }
        });
        multifunctionDialog.show();
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        final String[] authTypesArray = new String[accountTypes.size()];
        int checked = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            // Preselects the current accountType, or the first entry when none matches.
            if (accountTypes.get(i).code == accountType) {
                checked = i;
            }
            authTypesArray[i] = accountTypes.get(i).label;
        }
        final MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(authTypesArray, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                // The chosen type is persisted and used for the next login; code 7 relabels the
                // field as a customer number.
                app.spUtils.putInt("account_type_gp", accountTypes.get(position).code);
                accountType = accountTypes.get(position).code;
                if (accountTypes.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                }else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 内部类
     */
    private final class ViewHolder {
        public TextView textView;
    }

    /**
     * Reads the static depItems directly; getItem returns the position because the spinner
     * listener indexes depItems itself.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (depItems == null) {
                return 0;
            }
            return depItems.length;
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
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_spinner_yyb_item, parent,
                        false);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the part before the comma; a null slot shows empty text.
            String[] sDeps = (depItems[position] == null ? "" : depItems[position]).split(",");
            holder.textView.setText("" + sDeps[0]);
            return convertView;
        }
    }

    /**
     * 使用实际的IP
     *
     * @param aQsAcc    资金账户或客户号
     * @param aQsPwd    密码
     * @param aAccType  帐号类型
     */
    public void loginWithRealIp(final String aQsAcc, final String aQsPwd, final int aAccType) {

        // Tries the public IP first; on failure it falls back to the device's local address, and
        // both paths end in sendTradeLogin.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                String realIp = NetUtils.getLocalIpAddress();
                sendTradeLogin(aQsAcc, aQsPwd, aAccType, realIp);
            }

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(aQsAcc, aQsPwd, aAccType, ip);
            }
        });
    }

    /**
     * 返回IP后自动调用登录
     */
    private void sendTradeLogin(String aQsAcc, String aQsPwd, int aAccType, String ip) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        // att and market are always sent as 0; the branch code comes from the spinner listener.
        tradeLoginBean.type = aAccType;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = aQsAcc;
        tradeLoginBean.tradePwd = aQsPwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        String hard;
        // Model and release joined by a comma, such as "ModelX,13".
        hard = Build.MODEL + "," + Build.VERSION.RELEASE;
        tradeLoginBean.phoneOs = hard;
        // Only safeType 4 sends the typed code as safePwd; every other method sends an empty
        // value.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            String safePwd = authCodeEdit.getText().toString().trim();
            tradeLoginBean.safePwd = safePwd;
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion =app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);
        }
        // The full request, password field included, is saved as JSON under gplogin_info.
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));
    }

    private void applyBrokerInfo(BrokersInfo brokersInfo) {
        brokerNameText.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        // The icon is looked up as mipmap "appicon_<qsdm>", with login_icon used when no such
        // resource exists.
        String iamgeName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(iamgeName, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);
        HashSet<String> addrs = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The '|' count only bounds the addrN keys tried; the loop stops at the first missing
            // key. Only entries naming the broker and not containing "期权" are kept, as their first
            // '|' field.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int idx = 1; idx <= addrCount; idx++) {
                String serveraddr = STD.getPara(serverAddrList,
                        "addr" + idx, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) {
                    break;
                }
                if (serveraddr.contains(brokersInfo.qsName) && !serveraddr.contains("期权")) {
                    L.i(logTag, "serveraddr:" + serveraddr);
                    addrs.add(serveraddr.split("\\|")[0]);
                }
            }
        }

        // 加载原始的地址信息
        MIniFile iniBrokers = new MIniFile();
        // The address list bundled in brokers.cfg is filtered the same way; the HashSet drops
        // duplicates across both sources but does not keep their order.
        iniBrokers.setData(iniBrokers.getFromAssets(context, "brokers.cfg"));
        String addrList = iniBrokers
                .ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);

        int addrCount = countOccurrences(addrList, "|");
        for (int idx = 1; idx <= addrCount; idx++) {
            String addr = STD.getPara(addrList,
                    "addr" + idx, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }

            if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                L.i(logTag, "localaddr:" + addr);
                addrs.add(addr.split("\\|")[0]);
            }
        }

        List<String> tempList = new ArrayList<>();
        tempList.addAll(addrs);
        for (String addr : tempList) {
            L.i(logTag, "Final addr--->" + addr);
        }
        // The merged list replaces addr_trade_gp, then the login list is filtered again by the
        // saved selection.
        app.spUtils.putArray(tempList, "addr_trade_gp");
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(logTag, "读取配置文件:trade_server" + brokersInfo.qsdm
                + ".ini");
        // The config is reset for the new broker before loadLoginConfig reads account types,
        // methods and branches from it.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }
}
