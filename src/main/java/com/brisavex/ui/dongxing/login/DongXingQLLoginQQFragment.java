/*
 * An options trading login screen, shown inside a fragment, that lets the user pick a broker, fill
 * in an account, password and verification field, and sign in to a trade server. The account-type
 * and verification choices come from the trade config file. Broker changes, which arrive through
 * EventBus, rebuild the server address list and reload that config. Pressing login checks the
 * input and the phone-state permission, collects device identifiers, then calls connectTrade.
 * Server replies come back as Messages in dispatchMessage, which sends the login request, then may
 * show account-hint and risk dialogs before finishLogin saves the account and closes the activity.
 * Connection failures offer a server address chooser. State is shared through the app object
 * (mTradeqqNet, qqAccountInfo, COUNTQQ) and SharedPreferences keys such as addr_trade_qq.
 */
package com.brisavex.ui.dongxing.login;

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
 * 期权交易登录页面
 */
public class DongXingQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = DongXingQLLoginQQFragment.class.getSimpleName();
    /**
     * Shows the clear button while the account field holds any text and hides it once the field is
     * empty. The watcher is attached in initData only after clearView is bound, so clearView is
     * set before the first callback.
     */
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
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
     * Shared with AccountTool, which uses it to read and write the saved account history under the
     * QQ_Account keys.
     */
    public Gson gson = new Gson();

    /** 从账户管理页面或本地保存中取得的账号 */
    private String zjzhAccount;
    private TextView brokerNameView;
    private ImageView brokerIconView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout loginqqLayout;
    private TextView minuteView;
    private LoginPopupWindow loginPopup;
    private ImageView userView;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private TextView clearView;
    public SPUtils spUtils;
    private List<String> tradeAddrs; //保存从选券商页面选择过来的服务器地址
    private MIniFile tradeCfg = null; //交易登录界面配置文件
    /**
     * The account actually sent in the login request and written to the history after a successful
     * login.
     */
    private String qqAccount;
    /**
     * Read from the password field when login is pressed, and read again when the connection reply
     * (message 100, arg1 0) arrives.
     */
    private String tradePassword;
    /**
     * Copied into CommandPassWord on login success or after a password change. It holds the
     * verification field text, or the new password entered in the modify dialog.
     */
    private String commandPwd;
    /**
     * A code taken from accountTypes. Code 7 labels the field 客户号; any other code labels it 资金帐号.
     */
    private int accountType;
    /**
     * A code from authTypes. In this class, 0 means the locally drawn picture code checked by
     * checkAuthCode, and 4 means the verification field is sent as safePwd. A value of 1 is forced
     * by the binding-message retry in dispatchMessage.
     */
    private int safeType;
    /**
     * The last code drawn by refreshAuthCode. checkAuthCode compares the typed value against it
     * exactly.
     */
    private String authCode;
    private Button checkButton;
    private int authCodeMode = -1; // 为1时显示图形验证码
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Set true in showAddressChooser and cleared by connectTrade and by the chooser's onSelected.
     * While it is true, showTradeError shows nothing, so a second error dialog does not stack over
     * the chooser.
     */
    private boolean addrSelecting; //是否正在选择交易地址
    // 账号类型
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    // 安全方式
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * One character cut from QQBIniURL in the risk dialog. The same value is reused for each
     * request of the 36, 37 and 39 questionnaire chain and is passed on to RiskCheckActivity.
     */
    private String protocalIndex;
    /**
     * At most one prompt dialog is held here. showTradeError replaces it, and message 102 checks
     * it so an error is not shown twice.
     */
    private DialogUtils alertDialog;
    // 风测试卷的题目数据
    private List<RiskCheckData> riskItems = new ArrayList<>();

    /**
     * Runs only when the main ini's login/qsdm reads 0; the default -1 means the key is missing
     * and nothing happens. It restores the last broker from the saved brokers_code and
     * brokers_name, and applyBroker then reloads addresses and config.
     */
    public void initBase() {
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBroker(app.mBrokersInfo);
            } else {
                // A code of 0 is what getInt returns when nothing was saved, so no broker has been
                // chosen yet.
                brokerNameView.setText("请选择券商");
            }
            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row opens the selection page only while no broker is set or when
            // isGpLogin is false.
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Every view here routes to this fragment's onClick, which dispatches on the view id.
     */
    protected void bindClicks() {
        loginButton.setOnClickListener(this);
        loginqqLayout.setOnClickListener(this);
        userView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    /**
     * One parsed config entry: the label shown in choice dialogs and the code used for login.
     * Defaults are an empty label and code 0.
     */
    private class KeyValue {
        public String text = "";
        public int code;
    }

    /**
     * Builds accountTypes and authTypes from the 账号类型 and 安全方式 keys of the trade config's [login]
     * section. Each key holds '|'-separated items, and STD.getValue/getValueInt pull a label and a
     * code from comma-separated fields of each item. It then picks the current codes and updates
     * the views. Both lists are cleared first, so calling it again after applyBroker replaces the
     * old entries.
     */
    private void loadTradeConfig() {
        String accountTypeItems = "";
        String safeTypeItems = "";
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        accountTypeItems = tradeCfg.ReadString("login", "账号类型", "");
        safeTypeItems = tradeCfg.ReadString("login", "安全方式", "");
        // 获取配置文件版本号
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypeItems);
        L.i(TAG, "安全方式:" + safeTypeItems);
        String[] item = accountTypeItems.split("\\|");
        // With one item or fewer there is nothing to choose, so the type picker icon is hidden. An
        // empty setting still splits into a single empty item.
        if (item.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        int size = item.length;
        if (size > 0) {
            for (int i = 0; i < item.length; i++) {
                // For account types the code comes from field 2 of the item; the safe-type loop
                // below reads its code from field 3.
                KeyValue kv = new KeyValue();
                kv.text = STD.getValue(item[i], 1, ',');
                kv.code = STD.getValueInt(item[i], 2, ',');
                STD.getValueInt(item[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // A code saved by showAccountTypeDialog wins. Only when nothing was saved (-1) does the
        // first configured entry's code become the default.
        int code = app.spUtils.getInt("account_type_qq", -1);
        if (code == -1) {
            code = accountTypes.get(0).code;
        }
        // The label depends only on whether the code is 7; it does not check that the code is in
        // the configured list.
        if (code == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金帐号)");
        }
        accountType = code;
        // The same array variable is reused for the safe-type items.
        item = safeTypeItems.split("\\|");
        authTypes.clear();
        // The guard tests the account-type count saved in size, while the loop itself walks the
        // safe-type items.
        if (size > 0) {
            for (int i = 0; i < item.length; i++) {
                KeyValue kv = new KeyValue();
                kv.text = STD.getValue(item[i], 1, ',');
                kv.code = STD.getValueInt(item[i], 3, ',');
                STD.getValueInt(item[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        //初始化安全方式
        updateAuthCodeView();
    }

    /**
     * 根据安全方式刷新验证码输入区域
     */
    private void updateAuthCodeView() {
        // An empty list leaves both the views and safeType untouched.
        if (authTypes.size() > 0) {
            int code = app.spUtils.getInt("auth_code_qq", -1);
            if (code == -1) {
                code = authTypes.get(0).code;
            }
            // In the multi-entry branch a saved code that matches no entry leaves the button text
            // unchanged.
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == code) {
                        checkButton.setText(authTypes.get(i).text);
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
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else if (authTypes.get(0).code == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                checkButton.setVisibility(View.GONE);
                authCodeImage.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请口令验证码");
                authCodeEdit.setText("");
                checkButton.setText(authTypes.get(0).text);
            }
            safeType = code;
        }
    }

    /**
     * 进入券商选择页面
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Counts the matches of findStr in str, restarting each search one character past the previous
     * hit. The -2 sentinel makes the first search start at index 0. For "a|b|c" and "|", the hits
     * are at 1 and 3, the third search returns -1, and the count is 2. applyBroker uses the count
     * as the upper bound of its addrN keys.
     */
    private int countOccurrences(String str, String findStr) {
        int lastIndex = -2;
        int count = 0;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex = str.indexOf(findStr, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the three fields of the modify-password dialog and stops with a toast at the first
     * empty field or when the two new values differ. The new value goes to commandPwd so that the
     * reply 25 branch of dispatchMessage can store it. The request is sent with password type 4.
     */
    public void modfiyPwd(View view) {
        EditText et_oldPwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);

        String oldPwd = et_oldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String comfirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(comfirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, comfirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd=newPwd;
        sendModifyPwd(oldPwd, newPwd, 4);
    }

    /**
     * Request 1 is the AuthCodeActivity started from getLayoutId; cancelling it closes the host
     * activity. Result 577 comes from the account management page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) { // 从管理页面过来的时候
            // The unmasked number is kept in zjzhAccount, the field shows the masked form, and the
            // cursor is moved to the end.
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Login path: network check, non-empty account and password, the picture code when it
        // applies, then the phone-state permission. Each failed check shows a message and stops.
        if (id == R.id.btn_login_trade) { // 登录按钮
            String userID = accountEdit.getText().toString().trim();
            tradePassword = pwdEdit.getText().toString().trim();
            //检测网络是否可用
            boolean netConnect = NetUtils.isNetWorkConnected(context);
            if (netConnect) {
                if (TextUtils.isEmpty(userID)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // Taken after the empty check, so qqAccount is never derived from an empty field.
                qqAccount = StringUtils.replaceIfMasked(userID, zjzhAccount);
                if (TextUtils.isEmpty(tradePassword)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                // For any safeType other than 0, checkAuthCode returns true at once.
                if (checkAuthCode()) {
                    // When the permission is missing, only the tip dialog is shown and no
                    // connection is opened from this branch.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        L.i(TAG, "READ_PHONE_STATE Permission Denied");
                        PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                    } else {
                        L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                        // These identifiers go into TradeLoginBean in sendTradeLogin, so they must
                        // be set before connectTrade triggers the login.
                        app.IMEI = NetUtils.getIMEI(getActivity());
                        app.IMSI = NetUtils.getIMSI(getActivity());
                        app.ICCID = NetUtils.getICCID(getActivity());
                        app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                        connectTrade(tradeAddrs);
                    }
                }
            } else {
                showMessageDialog("请检查网络是否连接!");
            }
        } else if (id == R.id.layout_loginqq_on) { // 自动登录
            // A new popup is built on every click. The chosen minutes are saved to
            // ProgressTimeQQ_progress and app.ProgressTimeQQ, which initView reads back.
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            // 设置显示动画
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginqqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String editable) {
                        minuteView.setText(editable + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", editable);
                        app.ProgressTimeQQ = editable;
                    }
                });
            }
        } else if (id == R.id.iv_user) { // 账户设置
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // The value 13 tells the management page where it was opened from. Its result code 577
            // is handled in onActivityResult.
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) { // 验证码
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With zero or one configured type there is nothing to pick.
            if (accountTypes.size() <= 1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            //检测是否只有一个
            if (authTypes.size() <= 1)
                return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * For request 122 the login continues whether or not the permission was granted. A denial
     * sends fixed placeholder IMEI/IMSI strings and empty ICCID and line number instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(tradeAddrs);
                } else {
                    // Permission Denied
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(tradeAddrs);
                }
                break;
        }
    }

    /**
     * Clears addrSelecting, shows progress and builds the trade connection from the given
     * addresses. The progress is cleared by the reply handlers in dispatchMessage or by the null
     * check below. The handler is set before connecting so that replies reach dispatchMessage.
     */
    private void connectTrade(List<String> serverIpList) {
        addrSelecting = false;
        showProgress("登录中，请稍侯...");
        // 连接qq交易服务器
        app.initQqTradeNet(serverIpList);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // The two branches start the connection differently depending on whether the connection
        // already reports as connected. Either way the reply path is the same handler.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 交易登录操作
     *
     * @param accountType 账号类型
     */
    public void loginTrade(final String account, final String pwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, pwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account, pwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * When loginType is "1", the user must change the command password first. Completion then
     * happens in the reply 25 branch instead of here. Otherwise the login is marked done, the
     * account history and login time are saved, and the activity closes.
     */
    private void finishLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            saveAccountAndNotify();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * An empty RiskInfo skips the dialog and finishes the login. Otherwise the button callback
     * acts on ForceRiskBJ and the button's value. For an empty or "0" ForceRiskBJ, any value but
     * "0" finishes. For "1" and "2", values 1 or 2 finish and values 3 or 4 open QQBIniURL or
     * start the questionnaire chain. Value "0" only closes the dialog, leaving the user on this
     * page.
     */
    private void showRiskInfo() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if(!TextUtils.isEmpty(riskInfo)){
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content",riskInfo);
            bundle.putString("dialog_button",app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                    dialog.dismiss();
                    // The ForceRiskBJ checks are separate if statements rather than else-if, but
                    // the values they test cannot match together, so at most one block runs.
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)){
                        if ("0" .equals(mutualInfo.value)){ //取消

                        } else {
                            finishLogin();
                        }
                    }
                    if ("1".equals(forceRiskBJ)){
                        if ("0" .equals(mutualInfo.value)){ //取消

                        } else if ("1".equals(mutualInfo.value) || "2".equals(mutualInfo.value)){ //确定
                            finishLogin();
                        } else if ("3".equals(mutualInfo.value) || "4".equals(mutualInfo.value)){ //更多
                            String qqbIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if(!TextUtils.isEmpty(qqbIniUrl)){
                                // A "https" value also starts with "http", so the first test alone
                                // decides this branch.
                                if (qqbIniUrl.toLowerCase().startsWith("http") || qqbIniUrl.toLowerCase().startsWith("https")){
                                    Intent intent= new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri uri = Uri.parse(qqbIniUrl);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } else {
                                    // A non-URL value is read as comma-separated text, and the
                                    // first character of its second field becomes the protocol
                                    // index; for "x,5abc" this gives "5".
                                    protocalIndex = qqbIniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: "+ protocalIndex);
                                    sendProtocolQuery(protocalIndex);
                                }
                            }
                        }
                    }
                    // When MutualBJ is "1", the user's choice is also reported through
                    // sendSdxMutual, including a cancel. The login finishes only for values 1 or
                    // 2.
                    String mutualBJ = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBJ)){
                        if ("0" .equals(mutualInfo.value)){ //取消
                            if ("1" .equals(mutualBJ)){
                                sendSdxMutual(mutualInfo.value);
                            }
                        } else if ("1".equals(mutualInfo.value) || "2".equals(mutualInfo.value)){ //确定
                            if ("1" .equals(mutualBJ)){
                                sendSdxMutual(mutualInfo.value);
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("3".equals(mutualInfo.value) || "4".equals(mutualInfo.value)){ //更多
                            String qqbIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if(!TextUtils.isEmpty(qqbIniUrl)){
                                if (qqbIniUrl.toLowerCase().startsWith("http") || qqbIniUrl.toLowerCase().startsWith("https")){
                                    Intent intent= new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri uri = Uri.parse(qqbIniUrl);
                                    intent.setData(uri);
                                    startActivity(intent);
                                } else {
                                    protocalIndex = qqbIniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: "+ protocalIndex);
                                    sendProtocolQuery(protocalIndex);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(),"riskInfo");
        } else {
            finishLogin();
        }
    }

    /**
     * Reports the risk dialog choice. ZJZH and PassWord are read from the account info filled on
     * login success, so this is valid only after reply 100/1.
     */
    private void sendSdxMutual(String mutural){
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutural;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * First step of the questionnaire chain. Reply 36 in dispatchMessage stores the questions and
     * calls sendProtocolCheck with the same index.
     */
    private void sendProtocolQuery(String protocalIndex){
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    /**
     * Second step. Reply 37 attaches the answer options to the questions and calls
     * sendProtocolAnswer.
     */
    private void sendProtocolCheck(String protocalIndex){
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Last step. Reply 39 opens RiskCheckActivity with the paper title and the collected
     * questions.
     */
    private void sendProtocolAnswer(String protocalIndex){
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * 发送交易登录请求
     *
     * @param accountType 账号类型
     * @param ip          客户机IP
     */
    private void sendTradeLogin(String account, String pwd, int accountType, String ip) {
        L.i(TAG, "IMEI:"+app.IMEI);
        TradeLoginBean tradeLoginBean;
        tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = pwd;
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
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        // Without a trade connection no request is sent, yet the bean is still stored below.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        // The whole bean is stored as JSON under qqlogin_info, replacing the previous value.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }

    /**
     * Identifies the account with the ZJZH and PassWord stored on login success. The result comes
     * back as reply 100 with arg1 25.
     */
    private void sendModifyPwd(String oldPwd, String newPwd, int sdxPwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldPwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = sdxPwdType;
        // 发送修改密码请求
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    /**
     * 保存或更新该账号
     */
    private void saveAccount() {
        app.COUNTQQ++;
        Account account = new Account();
        account.accName = qqAccount;
        account.accPwd = tradePassword;
        for (AccountInfo.StockHolderInfo stockHoldInfo : app.qqAccountInfo.gdzhList) {
            String gdzh = stockHoldInfo.gdzh;
            Shares share = new Shares();
            share.shaName = gdzh;
            account.lst.add(share);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Handles the trade connection's replies. What is 106, 204 and 102 lead to error display and a
     * fresh picture code. What is 100 uses arg1 for the step: 0 sends the login, 1 is a successful
     * login, 25 is a finished password change, and 36, 37 and 39 are the questionnaire replies.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 106:
                dismissProgress();
                // arg1 1 gives the connection-failure dialog with the address chooser; any other
                // arg1 only toasts the String payload, if there is one.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showTradeError("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100:
                int ret = msg.arg1;
                if (ret == 0) {
                    // Both values are read again from the fields at the moment the connection is
                    // ready, so they match what is sent.
                    tradePassword = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginTrade(qqAccount, tradePassword, accountType);
                } else if (ret == 1) {
                    dismissProgress();
                    // Records the choices that produced this login. Later requests such as
                    // sendSdxMutual and sendModifyPwd read PassWord and ZJZH back from here.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // When this flag is off, the login finishes at once. When it is on, a
                    // non-empty AccountHint is shown first and its OK button leads on to
                    // showRiskInfo.
                    if (app.qqSdxEnable) { //风测信息
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)){
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content",accountHint);
                            bundle.putString("dialog_button",getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(),"accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (ret == 25) { //修改密码成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    saveAccountAndNotify();
                    saveLoginTime();
                    getActivity().finish();
                } else if (ret == 36) { //试题信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // The list is rebuilt for each paper. Rows are numbered from 1, so the first
                    // row gets orderNum 1 and a title prefixed with "1、".
                    riskItems.clear();
                    int rows = mdbf.getRecordCount();
                    for (int i=0; i<rows; i++){
                        mdbf.seek(i);
                        int questNo = mdbf.getInt(682);
                        String title = mdbf.getString(685);

                        RiskCheckData item = new RiskCheckData();
                        item.questNo = questNo;
                        item.orderNum = i+1;
                        item.title = item.orderNum +"、"+ title;
                        riskItems.add(item);
                    }
                    sendProtocolCheck(protocalIndex);
                } else if (ret == 37) { //答案
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int rows = mdbf.getRecordCount();
                    for (int i=0; i<rows; i++){
                        mdbf.seek(i);
                        String title = mdbf.getString(687);
                        int questNo = mdbf.getInt(682);

                        // Answers are matched to questions by questNo; a row whose questNo matches
                        // no stored question is dropped.
                        RiskCheckData item = RiskCheckData.getDataFromQuestNo(questNo, riskItems);
                        if (item != null){
                            item.chooseItem.add(title);
                        }
                    }
                    sendProtocolAnswer(protocalIndex);
                } else if (ret == 39) { //试卷
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String paper_name = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paper_name);
                        bundle.putString("protical_index", protocalIndex);
                        bundle.putInt("from_where", 1);
                        // riskItems is an ArrayList, which is what lets this cast to Serializable
                        // succeed.
                        bundle.putSerializable("paper_item", (Serializable) riskItems);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception ex) {
                        L.e(ex.getMessage());
                    }
                }
                break;
            case 204://连接服务器失败
                dismissProgress();
                // When the device is online the error dialog offers the address chooser; when it
                // is offline only a toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showTradeError("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络",
                            Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String exception = (String) msg.obj;
                    // A special case for a main ini qsdm of 34 with this binding message: safeType
                    // becomes 1 and the login is retried at once, keeping the progress dialog and
                    // skipping the refresh below.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && exception.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginTrade(qqAccount, tradePassword, accountType);
                        return;
                    }
                    dismissProgress();
                    if (exception.contains("连接交易服务器失败")) {
                        showTradeError("连接交易服务器失败!");
                        return;
                    }
                    // 不重复显示
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 显示交易地址连接异常对话框
     */
    private void showTradeError(String content) {
        if (addrSelecting){
            return;
        }
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = new DialogUtils(context, "提示", content, null, true);
            alertDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    alertDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            L.e(TAG + "--->DialogShow:" + ex.toString());
        }
    }

    /**
     * 地址选择器
     */
    private void showAddressChooser() {
        // This local list hides the tradeAddrs field, so a pick here does not change the list used
        // by the login button.
        List<String> tradeAddrs = app.spUtils.getArray("addr_trade_qq");
        String selectAddr = app.mConnectAddress.qqAddress;
        if (tradeAddrs != null && tradeAddrs.size() >= 1) {
            int current = 0;
            int index = 0;
            List<String> data = new ArrayList<>();
            for (String item : tradeAddrs) {
                String addr = STD.getValue(item, 2, '|');
                if (TextUtils.equals(item, selectAddr)) {
                    addr += " (当前连接服务器)";
                    current = index;
                }
                data.add(addr);
                index++;
            }
            addrSelecting = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(data, current, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String content, int pos) {
                    List<String> addrs = new ArrayList<>();
                    addrs.add(tradeAddrs.get(pos));
                    L.i("address==选择==>" + addrs.get(0));
                    connectTrade(addrs);
                    addrSelecting = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * 显示修改口令对话框
     */
    private void showModifyPwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(context);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int pos) {
                modfiyPwd(view);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Switches to the given broker: sets the name, and the icon mipmap appicon_<qsdm> or
     * login_icon when getIdentifier returns 0. It then gathers the server addresses whose text
     * contains the broker name and not 股票, from the saved addr_list and the bundled brokers.cfg.
     * It saves them as addr_trade_qq and reloads the trade config.
     */
    private void applyBroker(BrokersInfo mBrokersInfo) {
        brokerNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        //这里需要在mipmap目录添加logo，命名规则 appicon_加券商代码
        String imagePath = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imagePath, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        //指定券商的配置应该加载并显示
        //服务器可能返回多个地址,应当去除重复地址
        HashSet<String> lst = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The '|' count bounds the keys tried, addr1..addrN; the loop also stops at the first
            // key with no value. A list with three '|' tries addr1 to addr3.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String url = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(url)) {
                    break;
                }
                if (url.contains(mBrokersInfo.qsName) && !url.contains("股票")) {
                    L.i(TAG, "serveraddr:" + url);
                    // Only the text before the first '|' is kept, and the HashSet drops repeats
                    // across both sources.
                    url = url.split("\\|")[0];
                    lst.add(url);
                }
            }
        }
        //同时加入本地默认的服务器地址
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String url = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(url)) {
                break;
            }
            if (url.contains(mBrokersInfo.qsName) && !url.contains("股票")) {
                L.i(TAG, "localaddr:" + url);
                url = url.split("\\|")[0];
                lst.add(url);
            }
        }
        // The order of the saved list follows HashSet iteration, not the order found in either
        // source.
        List<String> addrs = new ArrayList<>();
        addrs.addAll(lst);
        for (String addr : addrs) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrs, "addr_trade_qq");
        // The trade config is re-read after the reset, so loadTradeConfig builds the account and
        // safe types for the new broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * 保存本地帐号密码
     */
    private void saveAccountAndNotify() {
        app.spUtils.putString("account_qq", qqAccount);
        clearSavedAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * Looks at QQ_Account0 through QQ_Account<COUNTQQ> and clears the first slot holding the same
     * account name. saveAccount then appends it in a new slot and the count is saved. With COUNTQQ
     * 3 and the account in slot 2, slot 2 is cleared, the account moves to QQ_Account4, and
     * QQACCOUNTVELUE becomes 4.
     */
    private void clearSavedAccount() {
        for (int k = 0; k < app.COUNTQQ + 1; k++) {
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + k) != null && TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + k).accName, qqAccount)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + k);//删除已经登录过的历史账户
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Stored as local time in yyyy-MM-dd HH:mm:ss form under login_time_qq.
     */
    private void saveLoginTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", time + "");
    }

    /**
     * The typed code is checked only when safeType is 0 and authCodeMode is 1; every other case
     * passes. The comparison with authCode is exact and case-sensitive. A wrong code draws a new
     * one so that the same guess cannot be retried.
     */
    private boolean checkAuthCode() {
        //安全方式不是验证码时
        if (safeType != 0) {
            return true;
        }
        // 安全方式为验证码时
        String diaphragm = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (diaphragm.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!authCode.equals(diaphragm)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a new 4-character code onto the picture view. In debug builds the field is pre-filled
     * with it when safeType is 0. In other builds the field is cleared, which also happens after
     * every connection error.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Besides returning the layout, this starts AuthCodeActivity with request 1 when the SmsSwitch
     * is on and no phone is saved. onActivityResult closes the activity if that page is cancelled.
     */
    @Override
    public int getLayoutId() {
        // 有用户名短信登录配置文件,并且手机号为空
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
        // initBase may already call applyBroker, which loads the trade config. The second
        // loadTradeConfig call rebuilds the same lists.
        initBase();
        loadTradeConfig();
        // 获取期权用户名并显示在页面上
        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // 显示自动登录时间
        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            minuteView.setText(progressTime + "分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }
        // 显示验证码视图还是隐藏
        //从配置文件中读取"LoginAuthCode"标签下的"authcode"的值，而此值未配置时默认为0
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        //获取从选择券商界面的地址
        tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * Binds every view used later and reads the picture-code mode. It also loads the saved history
     * count into COUNTQQ, which saveAccount and clearSavedAccount depend on. Views must be bound
     * here before initView or loadTradeConfig touch them.
     */
    @Override
    public void initData() {

        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);

        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);

        brokerNameView = rootView.findViewById(R.id.tv_qs);
        brokerIconView = rootView.findViewById(R.id.iv_qsicon);
        accountEdit = rootView.findViewById(R.id.et_user);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        accountTypeView = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        loginqqLayout = rootView.findViewById(R.id.layout_loginqq_on);
        minuteView = rootView.findViewById(R.id.tv_loginqq_minute);
        userView = rootView.findViewById(R.id.iv_user);
        authCodeEdit = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearView = rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = rootView.findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);
        bindClicks();
    }

    /**
     * Preselects the entry whose code equals safeType, or entry 0 when none does. The pick is
     * saved under auth_code_qq, so updateAuthCodeView restores it next time, and it is applied at
     * once. Code 0 shows and redraws the picture code; other codes switch to hidden numeric input.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        int index = 0;
        String[] data = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                index = i;
            }
            data[i] = items.get(i).text;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(data, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int pos) {
                app.spUtils.putInt("auth_code_qq", items.get(pos).code);
                safeType = items.get(pos).code;
                if (items.get(pos).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(content);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Preselects the entry whose code equals accountType, or entry 0 when none does. The pick is
     * saved under account_type_qq, which loadTradeConfig prefers over the first configured entry,
     * and the label follows the code 7 rule.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        int index = 0;
        String[] data = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                index = i;
            }
            data[i] = items.get(i).text;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(data, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int pos) {
                app.spUtils.putInt("account_type_qq", items.get(pos).code);
                accountType = items.get(pos).code;
                if (items.get(pos).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金帐号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Runs on the main thread for a broker chosen on the selection page. A null broker is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBroker(brokersInfo);
        // Read after applyBroker has written the new addr_trade_qq, so the login uses the new
        // broker's addresses.
        tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // Saved so that initBase can restore this broker the next time the page opens.
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }
}
