/*
 * Runs a trade-account login screen. It loads the account types and verification modes from the
 * trade config, and it lets the user pick a broker, account type, verification mode and server.
 * The login button connects through app.mTradeqqNet. Replies come back through mainHandler into
 * dispatchMessage: a connect reply (arg1 0) sends the login request, and a login success (arg1 1)
 * leads through account-hint and risk-disclosure dialogs. From there the flow either forces a
 * command-password change or saves the account and finishes the activity. Most state is shared on
 * the app object and in preference keys such as account_qq, account_type_qq and auth_code_qq.
 * initView reads the views and authCodeMode that initData sets, so initData has to run first.
 */
package com.brisavex.ui.zhongtai.login;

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
 * One onClick handles every view bound in bindListeners and initBase, branching on the view id.
 */
public class ZhongTaiQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ZhongTaiQLLoginQQFragment.class.getSimpleName();
    /**
     * Serializes and reads back the stored account slots through AccountTool.
     */
    public Gson gson = new Gson();

    /**
     * Set in initData from SPUtils.getInstance(context) and used only for the QQ_Account slot
     * entries; all other preferences go through app.spUtils.
     */
    public SPUtils spUtils;

    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private EditText etAccount;
    private LoginPopupWindow popupWindow;
    /**
     * Holds the account number as stored or returned by AccountManageActivity, while etAccount
     * shows only StringUtils.maskSensitive of it; onClick passes both to replaceIfMasked to get
     * accountQq.
     */
    private String zjzhAccount;
    private EditText etPwd;
    private TextView tvAccountType;
    private Button btnLogin;
    private LinearLayout layoutLoginQqOn;
    private TextView tvLoginMinute;
    private ImageView ivUser;
    private EditText etAuthCode;
    private ImageView ivAuthCode;

    private RelativeLayout rlAuthCode;
    private String authCode;
    private Button btCheck;
    private TextView tvClear;
    private List<String> addressList;
    private DialogUtils errorDialog;
    /**
     * True while the server-choice dialog is open, so showErrorDialog stays silent; it is cleared
     * when a server is picked and again in connectTradeServer.
     */
    private boolean addressDialogShown;
    /**
     * A single character cut from QQBIniURL in the risk dialog, reused by every step of the
     * protocol request chain (36, then 37, then 39) and passed on to RiskCheckActivity.
     */
    private String protocolIndex;

    /**
     * 交易登录的相关信息
     */
    private String accountQq;
    /**
     * Account type code sent as bean.type; code 7 switches the label to the customer-number
     * wording, and any other code uses the fund-account wording.
     */
    private int accountType;
    private String tradePwd;
    /**
     * Verification mode code: 0 means the locally drawn image code checked in validateAuthInput,
     * and 4 sends the typed code as safePwd. It is forced to 1 for the machine-binding retry in
     * dispatchMessage.
     */
    private int safeType;
    /**
     * Read from etAuthCode when the login is sent, or set to the new password in modfiyPwd, then
     * copied into mBasicInfo.CommandPassWord.
     */
    private String commandPwd;
    /**
     * Loaded lazily from app.getTradeCfg() and replaced in applyBrokers after the config is reset
     * for a new broker.
     */
    private MIniFile tradeCfg = null;
    /**
     * 验证码开关，为 1 时需要输入验证码
     */
    private int authCodeMode = -1;
    /**
     * 产生验证码
     */
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * 账号类型
     */
    private SparseArray<KeyValue> accountTypeItems = new SparseArray<>();
    /**
     * 验证方式
     */
    private SparseArray<KeyValue> authCodeTypeItems = new SparseArray<>();
    // 普通风险揭示信息
    private List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * Saves the last account, rewrites the saved-account slots so this account sits in the newest
     * slot, and posts LoginEvent(1, 3) on EventBus; both callers then save the login time and
     * finish the activity.
     */
    private void finishQqLogin() {
        app.spUtils.putString("account_qq", accountQq);
        removeDuplicateAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * Shows the risk text in a dialog whose buttons come from MutualInfo. ForceRiskBJ together
     * with the pressed button's value decides whether the login goes on, stays on screen, opens a
     * link or starts the protocol request chain. With no risk text the login goes on at once.
     */
    private void handleRiskInfo() {
        // 获取风险信息,有风险信息的弹出提示框!
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // Empty or "0" flag: button value "0" keeps the user here, and any other value
                    // goes on; the later branches need flag "1" or "2", so they never also run.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        }
                        proceedAfterRiskCheck();
                    }
                    // 强制客户问卷
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            proceedAfterRiskCheck();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String qqBIniURL = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBIniURL)) {
                                // A value starting with http is opened in an external viewer
                                // through ACTION_VIEW. Any other value is read as comma-separated
                                // text whose second field's first character is the protocol index,
                                // e.g. "a,7b" gives "7".
                                if (qqBIniURL.toLowerCase().startsWith("http") || qqBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(qqBIniURL));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = qqBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    // The reply with arg1 36 leads to requestQuestionList, then 37
                                    // leads to submitAnswers, then 39 opens RiskCheckActivity.
                                    requestProtocol(protocolIndex);
                                }
                            }
                        }
                    }
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // 非强制客户问卷
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                // 发送取消风险揭示
                                sendMutualInfo(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) ||
                                   "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualInfoItem.value);
                                proceedAfterRiskCheck();
                            } else {
                                proceedAfterRiskCheck();
                            }
                        } else if ("3".equals(mutualInfoItem.value) ||
                                   "4".equals(mutualInfoItem.value)) {
                            String qqBIniURL = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBIniURL)) {
                                if (qqBIniURL.toLowerCase().startsWith("http") || qqBIniURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(qqBIniURL));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = qqBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocol(protocolIndex);
                                }
                            }
                        }
                    }

                }
            });
            // The login waits here until a dialog button is pressed.
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedAfterRiskCheck();
        }
    }

    // 校验验证码输入
    private boolean validateAuthInput() {
        if (safeType != 0) {
            return true;
        }
        String code = etAuthCode.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (code.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        // Exact, case-sensitive match against the last generated code.
        if (!authCode.equals(code)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Makes a new 4-character code and draws it as the image background. In a debug build with
     * environmentName 2, the field is prefilled when safeType is 0 and left as is otherwise;
     * outside that setup the field is always cleared.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug() && QlMobileApp.getInstance().environmentName == 2) {
            if (safeType == 0) {
                etAuthCode.setText(authCode);
            }
        } else {
            etAuthCode.setText("");
        }

    }

    /**
     * loginType "1" requires a new command password first, and the finish then happens on the arg1
     * 25 reply. Otherwise the login is marked done, saved and the activity closed.
     */
    private void proceedAfterRiskCheck() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            finishQqLogin();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Both config values are "|"-separated lists of ","-separated fields. For account types the
     * label is field 1 and the code field 2; for verification modes the label is field 1 and the
     * code field 3, as STD reads them.
     */
    private void loadAccountTypes() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        String at = tradeCfg.ReadString("login", "账号类型", ""); // 账号类型
        String sf = tradeCfg.ReadString("login", "安全方式", ""); // 安全方式
        app.fileVersion = tradeCfg.ReadString("base", "ver", ""); // 配置文件版本
        L.i(TAG, "账号类型:" + at);
        L.i(TAG, "安全方式:" + sf);
        String[] atList = at.split("\\|"); // 解析账号类型
        accountTypeItems.clear();
        // Java's split turns an empty value into one empty element, so an empty config hides the
        // type arrow just like a single type does.
        if (atList.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        if (atList.length > 0) {
            for (int i = 0; i < atList.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(atList[i], 1, ',');
                kv.code = STD.getValueInt(atList[i], 2, ',');
                STD.getValueInt(atList[i], 3, ',');
                accountTypeItems.put(i, kv);
            }
        }
        // A saved choice wins; -1 means nothing saved, so the first configured type is used.
        int actType = app.spUtils.getInt("account_type_qq", -1);
        if (actType == -1) {
            actType = accountTypeItems.get(0).code;
        }
        if (actType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = actType;

        String[] authCodeTypeList = sf.split("\\|");
        authCodeTypeItems.clear();
        if (atList.length > 0) {
            for (int i = 0; i < authCodeTypeList.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(authCodeTypeList[i], 1, ',');
                kv.code = STD.getValueInt(authCodeTypeList[i], 3, ',');
                STD.getValueInt(authCodeTypeList[i], 2, ',');
                authCodeTypeItems.put(i, kv);
            }
        }
        // Must follow the authCodeTypeItems rebuild above, since it reads that array and sets
        // safeType from it.
        updateAuthCodeView();
    }

    /**
     * Scans slots QQ_Account0 up to QQ_Account<COUNTQQ> and clears the first one holding this
     * account name. saveAccount then appends a new slot. Example: COUNTQQ 2 checks slots 0, 1 and
     * 2, writes QQ_Account3 and stores 3 as QQACCOUNTVELUE.
     */
    private void removeDuplicateAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, accountQq)) {
                    AccountTool.clearUser(spUtils, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Does nothing when no modes are configured. With one mode, that mode alone sets the view:
     * code 0 shows the image and hides the switch button, and any other code hides the image and
     * shows the button with the mode's label. With several modes, the button shows the saved or
     * first mode's label, and the image appears only for code 0.
     */
    private void updateAuthCodeView() {
        if (authCodeTypeItems.size() > 0) {
            int cfgAToken = app.spUtils.getInt("auth_code_qq", -1);
            int actType = cfgAToken;
            if (cfgAToken == -1) {
                actType = authCodeTypeItems.get(0).code;
            }
            if (authCodeTypeItems.size() == 1) {
                if (authCodeTypeItems.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(authCodeTypeItems.get(0).label);
                }
            } else {
                for (int i = 0; i < authCodeTypeItems.size(); i++) {
                    if (authCodeTypeItems.get(i).code == actType) {
                        btCheck.setText(authCodeTypeItems.get(i).label);
                        break;
                    }
                }
                if (actType == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            // safeType takes the saved choice, or the first mode's code when none is saved; later
            // reads of safeType depend on this.
            safeType = actType;
        }
    }

    /**
     * Stored as local time text in yyyy-MM-dd HH:mm:ss form under login_time_qq.
     */
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_qq", str + "");
    }

    /**
     * COUNTQQ is raised first, so the new account lands in slot QQ_Account<new count>. The slot
     * stores the account name, the trade password and one Shares entry per holder account gdzh
     * from the login reply.
     */
    private void saveAccount() {
        app.COUNTQQ = app.COUNTQQ + 1;
        List<String> gdList = new ArrayList<String>();
        Account account = new Account();
        account.accName = accountQq;
        account.accPwd = tradePwd;
        for (AccountInfo.StockHolderInfo sh : app.qqAccountInfo.gdzhList) {
            gdList.add(sh.gdzh);
        }
        for (String gd : gdList) {
            Shares shares = new Shares();
            shares.shaName = gd;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 账号输入框改变事件监听器
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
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
     * 选择交易服务器对话框
     */
    private void showAddressDialog() {
        // 配置的所有地址
        List<String> list = app.spUtils.getArray("addr_trade_qq");
        // 当前连接服务器
        String selectTradeIPAddress = app.mConnectAddress.qqAddress;
        // A null or empty list shows nothing and leaves addressDialogShown false.
        if (list != null && list.size() >= 1) {
            List<String> items = new ArrayList<>();
            int selectIndex = 0;
            int i = 0;
            for (String item : list) {
                String tmp = STD.getValue(item, 2, '|');
                if (TextUtils.equals(item, selectTradeIPAddress)) {
                    tmp += " (当前连接服务器)";
                    selectIndex = i;
                }
                i++;
                items.add(tmp);
            }
            // Set before showing, so connection errors that arrive while the list is open don't
            // stack an error dialog on top.
            addressDialogShown = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(items, selectIndex, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String value, int index) {
                    List<String> addressList = new ArrayList<>();
                    addressList.add(list.get(index));
                    L.i("address==选择==>" + addressList.get(0));
                    connectTradeServer(addressList);
                    addressDialogShown = false;
                }
            });
            dialog.show();
        }

    }

    /**
     * The dialog's confirm action only runs modfiyPwd. The login finishes after the server
     * confirms with arg1 25, not when the dialog closes.
     */
    private void showModifyPwdDialog() {
        View editView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd,
                null);
        MultifunctionDialog popupWindow = new MultifunctionDialog(context);
        popupWindow.setMessageTitle("修改口令");
        popupWindow.showCustomView(editView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String title, int index) {
                modfiyPwd(editView);
            }
        });
        popupWindow.show();
    }

    @Override
    public int getLayoutId() {
        // 0 正常登录 , 1 需要验证手机登录
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        initBase();
        loadAccountTypes();
        String account_qq = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account_qq)) {
            zjzhAccount = account_qq;
            etAccount.setText(StringUtils.maskSensitive(account_qq));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
        // A saved minutes value overrides the app default and is copied back into
        // app.ProgressTimeQQ.
        String ProgressTimeQQ_progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeQQ_progress)) {
            tvLoginMinute.setText(ProgressTimeQQ_progress + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ_progress;
        } else {
            tvLoginMinute.setText(app.ProgressTimeQQ + "分钟");
        }
        // authCodeMode was read from the ini file in initData; only mode 1 shows the image-code
        // row and draws the first code.
        if (authCodeMode == 1) {
            rlAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlAuthCode.setVisibility(View.GONE);
        }
        // addressList is what connectTradeServer gets when the login button is pressed;
        // applyBrokers rebuilds it whenever the broker changes.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        tvBrokerName = rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = rootView.findViewById(R.id.iv_qsicon);
        etAccount = rootView.findViewById(R.id.et_user);
        etPwd = rootView.findViewById(R.id.et_pwd);
        tvAccountType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQqOn = rootView.findViewById(R.id.layout_loginqq_on);
        tvLoginMinute = rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        rlAuthCode = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(context);
        // Index of the newest saved-account slot, as raised by saveAccount and stored by
        // removeDuplicateAccount.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btCheck = (Button) rootView.findViewById(R.id.bt_check);
        etAccount.addTextChangedListener(accountTextWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(),rootView,R.id.tv_check_privacy);
        bindListeners();
        if (ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Counts matches by restarting the search one character after each hit, so overlaps count too.
     * The -2 start makes the first search begin at index 0. Example: "a|b|c" with "|" finds index
     * 1, then 3, then none, giving 2.
     */
    private int countOccurrences(String str, String subStr) {
        int count = 0;
        int startIndex = -2;
        while (startIndex != -1) {
            if (startIndex == -2) {
                startIndex = -1;
            }
            startIndex++;
            startIndex = str.indexOf(subStr, startIndex);
            if (startIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sends the password change using the account and trade password saved from the login reply;
     * the server answers with arg1 25 in dispatchMessage.
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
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

    /**
     * Shows the broker's name and the icon resource named appicon_<qsdm>, falling back to
     * login_icon when none exists. It then gathers server addresses from the saved addr_list and
     * from brokers.cfg in assets, keeping only those that contain the broker name and lack "股票".
     * The HashSet removes duplicates, so the stored order is not the source order.
     */
    private void applyBrokers(BrokersInfo info) {
        tvBrokerName.setText(info.qsName);
        app.mBrokersInfo = info;
        // 设置券商图标
        int imgId = getResources().getIdentifier("appicon_" + info.qsdm, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        Set<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" characters bounds how many addrN keys are tried; the loop stops at
            // the first missing key.
            int total = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= total; i++) {
                String serveraddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) {
                    break;
                }
                if (serveraddr.contains(info.qsName) && !serveraddr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + serveraddr);
                    // Only the part before the first "|" is kept as the address.
                    addrSet.add(serveraddr.split("\\|")[0]);
                }
            }
        }
        MIniFile mIniFile = new MIniFile();
        mIniFile.setData(mIniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = mIniFile.ReadString("addr_list", "add", ""); // 交易地址
        L.i(TAG, "addrList=" + addrList);
        int total = countOccurrences(addrList, "|");
        for (int i = 1; i <= total; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            // 只获取包含券商名称且不含股票的地址
            if (addr.contains(info.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }
        List<String> addrs = new ArrayList<>();
        addrs.addAll(addrSet);
        for (String addr : addrs) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrs, "addr_trade_qq");
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The config is reset and re-read before loadAccountTypes, so the types and modes come
        // from the new broker's config.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountTypes();
    }

    /**
     * The password field opens keyBoardDialog on touch instead of relying only on the system
     * keyboard.
     */
    protected void bindListeners() {
        btnLogin.setOnClickListener(this);
        layoutLoginQqOn.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        etPwd.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Only runs when the ini login/qsdm value is 0. A saved brokers_code restores the broker
     * through applyBrokers; with no saved broker the name shows a prompt.
     */
    public void initBase() {
        int saveQsdm = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (saveQsdm != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row opens the broker list only when no broker is set or isGpLogin is false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * 打开券商列表监听器
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    // 修改密码
    public void modfiyPwd(View editView) {
        String input_pwd, new_pwd, again_new_pwd;
        EditText et_pwd = (EditText) editView.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) editView.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) editView.findViewById(R.id.et_confirmPwd);

        input_pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(input_pwd)) {
            showToast("请输入原密码");
            return;
        }
        new_pwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(new_pwd)) {
            showToast("请输入新密码");
            return;
        }
        again_new_pwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(again_new_pwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(new_pwd, again_new_pwd)) {//判断二次密码是否相同
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        commandPwd = new_pwd;
        sendModifyPwd(input_pwd, new_pwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 0x241) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_login_trade) {
            String data_user = etAccount.getText().toString().trim();
            tradePwd = etPwd.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(data_user)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // accountQq is what gets logged in and saved; it is built from the field text and
                // zjzhAccount.
                accountQq = StringUtils.replaceIfMasked(data_user, zjzhAccount);
            }

            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (validateAuthInput()) {
                if(!checkPrivacyChecked(R.id.cb_agree)) return;

                // Without the permission this branch only shows a tip and does not connect; the
                // connection starts from onRequestPermissionsResult with request code 122.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    // The login itself is sent later, when the connect reply arrives as what 100
                    // with arg1 0.
                    connectTradeServer(addressList);
                }
            }
        } else if (i == R.id.layout_loginqq_on) {
            // The chosen minutes are shown, saved under ProgressTimeQQ_progress and copied to
            // app.ProgressTimeQQ.
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginQqOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String data) {
                        tvLoginMinute.setText(data + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", data);
                        app.ProgressTimeQQ = data;
                    }
                });
            }
        } else if (i == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypeItems.size());
            // A list with one type or none has nothing to switch to.
            if (accountTypeItems.size() <= 1) return;
            showAccountTypeDialog(accountTypeItems);
        } else if (i == R.id.bt_check) {
            if (authCodeTypeItems.size() <= 1) return;
            showAuthCodeTypeDialog(authCodeTypeItems);
        } else if (i == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) return;
        applyBrokers(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTradeServer(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(addressList);
                }
                break;
        }
    }

    /**
     * 连接交易服务器
     */
    private void connectTradeServer(List<String> addressList) {
        addressDialogShown = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
    }

    /**
     * Reports the risk-dialog choice using the account and password saved from the login reply; it
     * is skipped when no trade connection exists.
     */
    private void sendMutualInfo(String mutualInfoBj) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualInfoBj;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * First step of the protocol chain; its reply is arg1 36.
     */
    private void requestProtocol(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    /**
     * Second step, sent after the questions arrive; its reply is arg1 37.
     */
    private void requestQuestionList(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Third step, sent after the answers are attached; its reply is arg1 39.
     */
    private void submitAnswers(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * Returns at once while the server list is open. Any open error dialog is closed and replaced,
     * so only one shows. Pressing OK opens the server list so another address can be tried.
     */
    private void showErrorDialog(String strInfor) {
        if (addressDialogShown) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", strInfor, null, true);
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

    // 接收消息
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    // The password and command code are read again here, so the values sent are
                    // those in the fields when the connection comes up.
                    tradePwd = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithIp(accountQq, tradePwd, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    // The choices and passwords are copied into the login reply's basic info,
                    // because the later password-change, risk and protocol requests read them from
                    // there.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // When qqSdxEnable is off, the account-hint and risk dialogs are skipped.
                    if (app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                    dialog.dismiss();
                                    handleRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            handleRiskInfo();
                        }
                    } else {
                        proceedAfterRiskCheck();
                    }
                } else if (msg.arg1 == 25) { //客户密码修改成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    finishQqLogin();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 36) { //普通风险揭示题目信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Rebuilds riskQuestions from the reply records, numbering titles from 1 in
                    // record order.
                    MDBFNew FIELD_QUEST_NO = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    for (int i = 0, record = FIELD_QUEST_NO.getRecordCount(); i < record; i++) {
                        FIELD_QUEST_NO.seek(i);
                        int subject_id = FIELD_QUEST_NO.getInt(682);
                        String question = FIELD_QUEST_NO.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = subject_id;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + question;
                        riskQuestions.add(data);
                    }
                    requestQuestionList(protocolIndex);
                } else if (msg.arg1 == 37) { //普通风险揭示答案信息
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew FIELD_QuoteTime = (MDBFNew) msg.obj;
                    for (int i = 0, record = FIELD_QuoteTime.getRecordCount(); i < record; i++) {
                        FIELD_QuoteTime.seek(i);
                        String answer = FIELD_QuoteTime.getString(687);
                        int questNo = FIELD_QuoteTime.getInt(682);
                        // Each answer is attached to the question with the same questNo; answers
                        // with no matching question are dropped.
                        RiskCheckData beanAt = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (beanAt != null) {
                            beanAt.chooseItem.add(answer);
                        }
                    }
                    submitAnswers(protocolIndex);
                } else if (msg.arg1 == 39) { //普通风险揭示试卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew FIELD_PageTitle = (MDBFNew) msg.obj;
                    String paperTitle = FIELD_PageTitle.getString(693);
                    try {
                        Intent intentCheck = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        // riskQuestions is an ArrayList, so the cast to Serializable holds.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intentCheck.putExtras(bundle);
                        getActivity().startActivity(intentCheck);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String data = (String) msg.obj;
                    // For broker code 34, a machine-binding message makes the login retry at once
                    // with safeType 1. Progress stays shown, and the early return skips the code
                    // refresh.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && data.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithIp(accountQq, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();
                    if (data.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // A plain message is not stacked over an error dialog that is already showing.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog(data);
                    }
                }
                // Every failure ends with a new image code, so an entered code is never reused.
                refreshAuthCode();
                break;
            case 106:
                dismissProgress();
                // arg1 1 is treated as a connection failure with the server-choice dialog; any
                // other arg1 only toasts the text it carries.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 204: // 网络情况异常
                dismissProgress();
                // While the network is still up, the fault is taken to be the server, so the
                // server-choice dialog is offered; otherwise only a toast is shown.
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
     * Preselects the entry whose code equals safeType, or the first entry when none matches. The
     * pick is saved under auth_code_qq and updates safeType and the input field, drawing a new
     * image code for code 0.
     */
    private void showAuthCodeTypeDialog(SparseArray<KeyValue> qsItems) {
        String[] items = new String[qsItems.size()];
        int selectedIndex = 0;
        for (int i = 0; i < qsItems.size(); i++) {
            if (qsItems.get(i).code == safeType) {
                selectedIndex = i;
            }
            items[i] = qsItems.get(i).label;
        }
        MultifunctionDialog choiceDialog = new MultifunctionDialog(getActivity());
        choiceDialog.showChoiceWithSelection(items, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String title, int index) {
                app.spUtils.putInt("auth_code_qq", qsItems.get(index).code);
                safeType = qsItems.get(index).code;
                if (qsItems.get(index).code == 0) {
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
                btCheck.setText(title);
            }
        });
        choiceDialog.show();
    }


    /**
     * Preselects the current accountType, then saves the pick under account_type_qq and updates
     * the label, using the customer-number wording for code 7.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> qsItems) {
        String[] items = new String[qsItems.size()];
        int selectedIndex = 0;
        for (int i = 0; i < qsItems.size(); i++) {
            if (qsItems.get(i).code == accountType) {
                selectedIndex = i;
            }
            items[i] = qsItems.get(i).label;
        }
        MultifunctionDialog choiceDialog = new MultifunctionDialog(getActivity());
        choiceDialog.showChoiceWithSelection(items, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String title, int index) {
                app.spUtils.putInt("account_type_qq", qsItems.get(index).code);
                accountType = qsItems.get(index).code;
                if (qsItems.get(index).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        choiceDialog.show();
    }

    /**
     * 通过ip登录
     */
    public void loginWithIp(String account, String tradePwd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                doTradeLogin(account, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                doTradeLogin(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 登录到交易服务器
     */
    private void doTradeLogin(String account, String tradePwd, int accountType, String address) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = address;
        bean.mac = NetUtils.getLocalMacAddress(context);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }

        bean.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * One entry parsed from the trade config: the text shown in the choice dialogs and the numeric
     * code saved and sent with the login.
     */
    private class KeyValue {
        public String label = "";// 标签
        public int code; // 标识
    }
}
