/*
 * Runs the login screen for an options trade account, from broker and login-type setup through
 * connecting, sending the login, and the risk-disclosure steps after it. initData binds the views
 * and reads the auth-code switch. initView then applies the saved broker, loads the account-type
 * and safe-type choices from the trade config, restores the saved account and keep-alive minutes,
 * and builds tradeAddrList. A login click validates the input, gathers the device identifiers and
 * calls connectTradeServer, which routes server replies to dispatchMessage through mainHandler. A
 * connect reply sends the login. A success reply leads, through the optional hint and risk
 * dialogs, to doLogin, or to the risk quiz requests 36, 37 and 39. The shared state lives partly
 * in fields here (accountType, safeType, qqAccount, protocolIndex, riskQuestions) and partly on
 * app (qqAccountInfo, mTradeqqNet, spUtils).
 */
package com.brisavex.ui.zhongyuang.login;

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
import com.sellalia.utils.HqUtil;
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
 * Acts as the click listener for most login views itself. The broker row gets a separate
 * BrokersClickListener, and only when initBase decides a broker can be picked.
 */
public class ZhongYuanQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ZhongYuanQLLoginQQFragment.class.getSimpleName();
    /**
     * Preference store for the remembered account records, which are kept under keys "QQ_Account"
     * plus a slot number. It is assigned in initData before any record is read or written.
     */
    public SPUtils accountSp;
    public Gson gson = new Gson();
    private LoginPopupWindow popupWindow;
    private Button btnLogin;
    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private EditText etAccount;
    private EditText etPwd;
    private TextView tvAccountType;
    private ImageView ivUser;
    private LinearLayout layoutLoginQq;
    private ImageView ivAuthCode;
    private EditText etAuthCode;
    private Button btnCheck;
    private TextView tvProgressMinute;
    /**
     * Created lazily by loadLoginConfig. applyBroker replaces it after app.resetConfigurationFile,
     * so the account and safe types follow the chosen broker.
     */
    private MIniFile tradeCfg = null;         // 交易配置文件
    /**
     * Maps list position to account-type entry. The keys run 0..n-1 with no gaps, so get(i) in
     * loops and dialogs matches dialog positions.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Safe-type entries built the same way. Code 0 means the drawn image code; any other code
     * switches the input to a numeric password field.
     */
    private SparseArray<KeyValue> safeTypes = new SparseArray<>();
    private RelativeLayout authCodeLayout;
    /**
     * Stays -1 until initData reads LoginAuthCode/authcode, which defaults to 0. Only the value 1
     * shows the image-code row and makes checkAuthCode enforce it.
     */
    private int authCodeSwitch = -1;
    /**
     * Filled by reply 36, extended with options by reply 37, and handed to RiskCheckActivity on
     * reply 39. It is cleared at the start of each quiz.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    private int accountType;
    private int safeType;
    /**
     * Unmasked account actually sent to the server. It is set on every login click from the
     * visible text and zjzhAccount.
     */
    private String qqAccount;
    private String tradePwd;
    /**
     * Text of the last generated image code, compared exactly against the trimmed input in
     * checkAuthCode.
     */
    private String authCode;
    /**
     * Taken from the auth-code field when the connection is up, or from the new-password dialog.
     * It is copied into mBasicInfo.CommandPassWord on reply 1 or 25.
     */
    private String commandPwd;
    private AuthCode authCodeUtil = new AuthCode();
    /**
     * True while the server chooser is open, so showErrorDialog does not stack a dialog over it.
     * It is reset by connectTradeServer and after a selection.
     */
    private boolean addrDialogShowing;
    private List<String> tradeAddrList;
    private DialogUtils errorDialog;
    /**
     * Full account text behind the masked value shown in etAccount. It is filled from preferences
     * in initView or from the account manager result.
     */
    private String zjzhAccount;
    /**
     * Quiz protocol code taken from QQBIniURL and reused for all three quiz requests and the
     * RiskCheckActivity extras.
     */
    private String protocolIndex;

    /**
     * 响应登陆成功事件
     */
    private void notifyLoginSuccess() {
        // Saving under account_qq is what lets initView prefill this account next time. The record
        // is saved before LoginEvent is posted.
        app.spUtils.putString("account_qq", qqAccount);
        saveAccountRecord();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    private TextView tvClear;

    /**
     * 风险确认
     */
    private void showRiskDialog() {
        // An empty RiskInfo skips the dialog and goes straight to doLogin. Otherwise the dialog
        // text comes from RiskInfo and its buttons from MutualInfo.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // ForceRiskBJ decides how each button value is handled. For empty or "0", value "0"
            // stays on the screen and every other value logs in.
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfo.value)) {
                            return;
                        }
                        doLogin();
                    }
                    // For flag "1": value "0" stays, "1" or "2" log in, and "3" or "4" open
                    // QQBIniURL. Any other value does nothing.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfo.value)) {
                            return;
                        } else if ("1".equals(mutualInfo.value) || "2".equals(mutualInfo.value)) {
                            doLogin();
                        } else if ("3".equals(mutualInfo.value) || "4".equals(mutualInfo.value)) {
                            String qqBiniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBiniUrl)) {
                                // Checking the "http" prefix already covers "https". Such a value
                                // is opened with ACTION_VIEW, and the login does not continue from
                                // here.
                                if (qqBiniUrl.toLowerCase().startsWith("http") || qqBiniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqBiniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {        //启动风险确认问答流程
                                    // A non-URL value is read as comma-separated, and the first
                                    // character of the second field becomes the protocol code. For
                                    // example "a,3x" gives "3". The value needs at least two
                                    // fields, and the second must not be empty.
                                    String[] items = qqBiniUrl.split(",");
                                    protocolIndex = items[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendRiskProtocol(protocolIndex);
                                }
                            }
                            return;
                        }
                    }

                    // Flag "2" works like flag "1", except that when MutualBJ is "1" the chosen
                    // value is first reported through sendMutualInfo. Value "0" is reported but
                    // does not log in.
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfo.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualInfo.value);
                            }
                        } else if ("1".equals(mutualInfo.value) || "2".equals(mutualInfo.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualInfo.value);
                                doLogin();
                            } else {
                                doLogin();
                            }
                        } else if ("3".equals(mutualInfo.value) || "4".equals(mutualInfo.value)) {
                            String qqBiniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBiniUrl)) {
                                if (qqBiniUrl.toLowerCase().startsWith("http") || qqBiniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqBiniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {        //启动风险确认问答流程
                                    String[] items = qqBiniUrl.split(",");
                                    protocolIndex = items[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendRiskProtocol(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                }
            });
            // The dialog result comes back only through the listener above, so nothing runs after
            // show until a button is pressed.
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            doLogin();
        }
    }

    /**
     * 验证码
     */
    private boolean checkAuthCode() {
        // Only safe type 0 uses the image code, so password-style safe types always pass here.
        // Their entry goes to the server in sendTradeLogin instead.
        if (safeType != 0) {
            return true;
        }
        String s = etAuthCode.getText().toString().trim();
        // When authCodeSwitch is not 1 the code is neither required nor compared. A mismatch draws
        // a new code, so the user has to read it again before retrying.
        if (authCodeSwitch == 1) {
            if (s.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!authCode.equals(s)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * 重置验证码
     */
    private void refreshAuthCode() {
        // Draws a new 4-character code as the view background. In debug builds it is typed in for
        // the user when safeType is 0. Release builds always clear the field.
        authCode = authCodeUtil.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeUtil.createAuthCode(authCode));
        authCodeUtil.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCode);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * 确认登录
     */
    private void doLogin() {
        // A loginType of "1" forces a command-password change first. In that case the login is
        // completed later by reply 25 in dispatchMessage, not here.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            // Sets the logged-in flag before notifyLoginSuccess posts LoginEvent. The host
            // activity is finished last, after the account and time are saved.
            app.isTradeLogin = true;
            notifyLoginSuccess();
            //保存登录时间
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 读取账号类型和安全方式配置
     */
    private void loadLoginConfig() {
        // Reads the "login" section of the trade config, where records are separated by '|' and
        // each record is comma-separated. It also copies base/ver into app.fileVersion, which is
        // later sent with the login.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeArr = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypeArr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");  //交易配置文件的版本号

        L.i(TAG, "账号类型:" + accountTypeArr);
        L.i(TAG, "安全方式:" + safeTypeArr);

        //账号类型
        String[] valTypes = accountTypeArr.split("\\|");
        // Splitting an empty string still yields one element, so an empty or single-type config
        // hides the type selector arrow.
        int accountmulBroker = valTypes.length;
        if (accountmulBroker <= 1) {
            View viewById = rootView.findViewById(R.id.iv_accType);
            viewById.setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (valTypes.length > 0) {
            for (int i = 0; i < valTypes.length; i++) {
                KeyValue kv = new KeyValue();
                // For account types, field 1 is the display name and field 2 is the code. Field 3
                // is read but not kept.
                kv.name = STD.getValue(valTypes[i], 1, ',');
                kv.code = STD.getValueInt(valTypes[i], 2, ',');
                STD.getValueInt(valTypes[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // A type saved by showAccountTypeDialog takes priority. With nothing saved (-1), the code
        // of the first configured entry is used, and code 7 is labelled as customer number.
        int typeSelect = app.spUtils.getInt("account_type_qq", -1);
        if (typeSelect == -1) {
            typeSelect = accountTypes.get(0).code;
        }
        if (typeSelect == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = typeSelect;

        //安全方式
        String[] safeVals = safeTypeArr.split("\\|");
        safeTypes.clear();
        if (valTypes.length > 0) {
            for (int i = 0; i < safeVals.length; i++) {
                KeyValue kv = new KeyValue();
                kv.name = STD.getValue(safeVals[i], 1, ',');
                kv.code = STD.getValueInt(safeVals[i], 3, ',');
                STD.getValueInt(safeVals[i], 2, ',');
                safeTypes.put(i, kv);
            }
        }
        // Applies the saved or default safe type to the auth-code views and sets safeType.
        updateSafeTypeView();
    }


    /**
     * One configured option: the label shown in the choice dialogs and the code sent in the login
     * bean.
     */
    private class KeyValue {
        public String name = "";
        public int code;
    }

    /**
     * Removes an older record of the same account, then appends a new one. For example, with
     * COUNTQQ 2 and the account in slot 1, slot 1 is cleared, the new record goes to slot 3, and 3
     * is saved as the count.
     */
    private void saveAccountRecord() {
        // Scans slots 0 through COUNTQQ inclusive and stops at the first matching account name, so
        // at most one old record is cleared per login.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, accountSp, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, accountSp, "QQ_Account" + i).accName, qqAccount)) {  // 账户已存在
                    AccountTool.clearUser(accountSp, "QQ_Account" + i);
                    break;
                }
            }
        }
        storeAccountInfo();// 保存账户信息
        // Saving the count keeps the next startup's COUNTQQ, read in initData, pointing at the
        // newest slot.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);// 保存已记录的账户数
    }


    // 重写 onActivityResult  将选择的资金账号显示在账号一栏
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the SMS auth screen started by getLayoutId; cancelling it closes the host
        // activity. Result code 577 is matched whatever the request code, and it carries the
        // account picked in the account manager.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            // Only the masked form is displayed. The full account stays in zjzhAccount, which the
            // login click uses through replaceIfMasked.
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());// 将光标定位到最后
        }
    }

    /**
     * Opens the broker selection screen. The broker choice is handled in onEvent, which receives
     * BrokersEvent.
     */
    private class BrokersClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account:
                    startActivity(new Intent(context, QLSelectBrokersActivity.class));
                    break;
            }
        }
    }

    /**
     * 监听输入用户名的变化 按钮打开关闭
     */
    TextWatcher clearWatcher = new TextWatcher() {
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade:   // 登录
                // The checks run in a fixed order: network, account, password, image code, privacy
                // consent. The first failure stops the click, so later checks never see bad input.
                String account = etAccount.getText().toString().trim();
                tradePwd = etPwd.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // Turns the visible, possibly masked text back into the real account using the
                // remembered zjzhAccount.
                qqAccount  = StringUtils.replaceIfMasked(account, zjzhAccount);
                if (TextUtils.isEmpty(tradePwd)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!checkAuthCode()) {
                    return;
                }

                if (!checkPrivacyChecked(R.id.cb_agree)) {
                    return;
                }

                // Without READ_PHONE_STATE only a tip dialog is shown and no connection starts
                // here. The connection continues from onRequestPermissionsResult when request code
                // 122 arrives.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限.
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    // 弹出对话框
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    // 有权限
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // The identifiers are stored on app because sendTradeLogin reads them from
                    // there when building the login bean.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTradeServer(tradeAddrList);
                }

                break;
            case R.id.layout_loginqq_on:   // 选择登录保持时长
                // The chosen minutes are saved under ProgressTimeQQ_progress and in
                // app.ProgressTimeQQ. initView reads the saved value back on the next start.
                popupWindow = new LoginPopupWindow(getActivity(), 0);
                // 设置弹出动画
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                // 判断是否正在显示
                if (popupWindow.isShowing()) {
                    // 隐藏窗口
                    popupWindow.dismiss();
                } else {
                    // 显示窗口
                    popupWindow.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();

                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String content) {
                            tvProgressMinute.setText(content + "分钟");
                            app.spUtils.putString("ProgressTimeQQ_progress", content);
                            app.ProgressTimeQQ = content;
                        }
                    });
                }
                break;
            case R.id.iv_user:   //点击账户图标 打开账户管理
                // Opens account management with page code 13. A picked account returns as result
                // code 577 to onActivityResult.
                Intent intentuser = new Intent(getActivity(), AccountManageActivity.class);
                intentuser.putExtra("from_which_page_account", 13);
                startActivityForResult(intentuser, 0);

                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;

            case R.id.iv_accType:
                L.i(TAG, "点击选择账号类型" + accountTypes.size());
                // With one option or none there is nothing to choose, so the selector dialogs are
                // opened only for two or more entries.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);
                break;

            // The safe-type button only opens the dialog when there is more than one safe type;
            // its label and visibility are managed in updateSafeTypeView.
            case R.id.bt_check:
                if (safeTypes.size() <= 1) {
                    return;
                }
                showSafeTypeDialog(safeTypes);
                break;
            case R.id.tv_clear:
                etAccount.setText("");
                break;
        }
    }

    /**
     * Uses the saved auth_code_qq code, or the first entry's code when none is saved. With several
     * entries the selector stays visible and shows the matching name. A saved code missing from
     * the list leaves the label unchanged but still becomes safeType.
     */
    private void updateSafeTypeView() {
        if (safeTypes.size() > 0) {
            int tempType = app.spUtils.getInt("auth_code_qq", -1);
            if (tempType == -1) {
                tempType = safeTypes.get(0).code;
            }

            if (safeTypes.size() != 1) {
                for (int i = 0; i < safeTypes.size(); i++) {
                    if (safeTypes.get(i).code == tempType) {
                        // 找到当前安全方式对应的名称并显示
                        btnCheck.setText(safeTypes.get(i).name);
                        break;
                    }
                }
                // Code 0 shows the drawn image and plain numeric input. Other codes hide the
                // image, mask the numeric input and clear any old text.
                if (tempType == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            } else {   // safeTypes.size() == 1
                // With a single entry the selector is hidden only for code 0. A password-style
                // single type keeps the button visible with its name as the label.
                if (safeTypes.get(0).code == 0) {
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
                    btnCheck.setText(safeTypes.get(0).name);
                }
            }
            safeType = tempType;
        }
    }

    /**
     * The timestamp uses pattern yyyy-MM-dd HH:mm:ss with the device's default time zone. It is
     * kept under login_time_qq.
     */
    private void saveLoginTime() {
        // 保存登录时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //获取当前时间
        Date date = new Date(System.currentTimeMillis());
        String time = formatter.format(date);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }


    /**
     * Increments COUNTQQ before saving, so the new record goes to the slot just after the last
     * used one. No password is kept, only the account name and shareholder accounts.
     */
    private void storeAccountInfo() {
        app.COUNTQQ++;
        Account cache = new Account();
        String accuntinfostr = qqAccount;
        String passwordinfostr = "";
        cache.accName = accuntinfostr;
        cache.accPwd = passwordinfostr;
        // Copies each shareholder account from the current login's account info into the record's
        // list.
        for (AccountInfo.StockHolderInfo gdzh : app.qqAccountInfo.gdzhList) {
            String gudongAccount = gdzh.gdzh;
            Shares shares = new Shares();
            shares.shaName = gudongAccount;
            cache.lst.add(shares);
        }
        AccountTool.saveUser(cache, gson, accountSp, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 收到劵商事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Delivered on the main thread. A null broker is ignored. applyBroker rewrites
        // addr_trade_qq, so tradeAddrList has to be rebuilt after it and not before.
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        applyBroker(mBrokersInfo);
        tradeAddrList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // Persisting the broker lets initBase restore it on the next start.
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both outcomes connect. If the request is denied or cancelled (empty result arrays),
        // placeholder identifiers are sent instead of device values.
        switch (requestCode) {
            case 122:// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    //允许
                    connectTradeServer(tradeAddrList);
                } else {
                    // 权限被拒绝
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(tradeAddrList);
                }
                return;
        }
    }

    /**
     * 连接交易服务器
     */
    private void connectTradeServer(List<String> addrs) {
        // Resets the chooser flag and shows progress before building the network object from
        // addrs. A null mTradeqqNet means there was no usable address, so progress is closed
        // again.
        addrDialogShowing = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addrs);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // The handler must be set before any connection call so that replies reach dispatchMessage
        // on this fragment.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A network object that is not connected starts its keep-alive. One already connected is
        // sent startConnection with a fixed version string. Replies then arrive as message 100 or
        // the error codes.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            String usrVersion = "20090514.01";
            app.mTradeqqNet.startConnection(usrVersion);
        }
    }

    /**
     * 发送风险揭示的交互结果
     */
    private void sendMutualInfo(String mutualValue) {
        // Reports the risk-dialog choice using the account and password stored in the logged-in
        // account info. The request is skipped when there is no network object.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * 启动风险确认问答流程
     */
    private void sendRiskProtocol(String protocolIndex) {
        // First step of the quiz chain. Request 36 is answered by reply 36, which calls
        // sendRiskQuestions; its reply 37 calls sendRiskAnswers; reply 39 then opens
        // RiskCheckActivity.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);        //取试题包
        }
    }

    /**
     * Second quiz request, sent from reply 36 once the question list is filled. Its reply attaches
     * choice options to the stored questions.
     */
    private void sendRiskQuestions(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);        //取答案信息
        }
    }

    /**
     * Third quiz request, sent from reply 37. Its reply 39 supplies the paper title and starts the
     * quiz screen.
     */
    private void sendRiskAnswers(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);        //取卷信息
        }
    }

    /**
     * 显示异常信息对话框
     */
    private void showErrorDialog(String msg) {
        // Replaces any dialog already showing. Pressing OK opens the server chooser, so a failed
        // connection can be retried on another address. Exceptions thrown while showing are only
        // logged.
        if (addrDialogShowing) return;// 地址选择框显示时不再弹出
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    showAddressChooser();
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
     * 显示地址选择对话框
     */
    private void showAddressChooser() {
        // Each label is field 2 of a '|'-separated address record. The address matching
        // app.mConnectAddress.qqAddress is marked and preselected, and with no match position 0 is
        // preselected. An empty list shows nothing.
        List<String> addr_trade = app.spUtils.getArray("addr_trade_qq");
        String selectAdr = app.mConnectAddress.qqAddress;
        if (addr_trade == null || addr_trade.size() < 1) {
            return;
        }
        List<String> nameList = new ArrayList<>();
        int index = 0;
        for (int i = 0, size = addr_trade.size(); i < size; i++) {
            String addr = addr_trade.get(i);
            String name = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, selectAdr)) {
                name += " (当前连接服务器)";
                index = i;
            }
            nameList.add(name);
        }
        addrDialogShowing = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
        singleChoiceDialog.setTitle("选择交易服务器");
        // Choosing an entry reconnects using only that one address, not the whole list.
        singleChoiceDialog.setData(nameList, index, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String value, int position) {
                List<String> selected = new ArrayList<>();
                selected.add(addr_trade.get(position));
                L.i("address==选择==>" + selected.get(0));
                connectTradeServer(selected);
                addrDialogShowing = false;
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * Shows the change-command-password form. Confirming runs modfiyPwd on the inflated view.
     */
    private void showModifyPwdDialog() {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                modfiyPwd(dialogView);
            }
        });

        dialog.show();
    }

    /**
     * All three fields must be non-empty and the new and confirm entries must match. commandPwd is
     * set before sending, and reply 25 copies it into the account info.
     */
    public void modfiyPwd(View view) {
        EditText oldPwdEdit = view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = view.findViewById(R.id.et_confirmPwd);
        String oldPwd = oldPwdEdit.getText().toString().trim();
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
        commandPwd = newPwd;
        // Type 4 is passed as the password type for this change.
        sendModifyPwd(oldPwd, newPwd, 4);
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this starts the SMS auth screen with request 1 when
        // SmsSwitch/switch is 1 and no phone is saved. Cancelling that screen closes the host in
        // onActivityResult.
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                HqUtil.getIntent(intent);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        // Uses views bound in initData, so initData must run first. initBase may already call
        // loadLoginConfig through applyBroker; the second call clears and rebuilds both lists, so
        // that is harmless.
        initBase();
        loadLoginConfig();
        String accuntinfo = app.spUtils.getString("account_qq");
        // A saved account is shown masked and its full value is kept in zjzhAccount, with the
        // cursor placed at the end.
        if (!TextUtils.isEmpty(accuntinfo)) {
            zjzhAccount = accuntinfo;
            etAccount.setText(StringUtils.maskSensitive(accuntinfo));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }

        // A saved keep-alive value overrides app.ProgressTimeQQ. Otherwise the app's current value
        // is only displayed.
        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            tvProgressMinute.setText(progressTime + "分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            tvProgressMinute.setText(app.ProgressTimeQQ + "分钟");
        }

        // authCodeSwitch was read in initData. Only value 1 shows the code row and draws the first
        // code.
        if (authCodeSwitch == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        //获取交易地址,以供服务器选择
        tradeAddrList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        // Reads the auth-code switch before initView needs it. It also restores COUNTQQ from
        // QQACCOUNTVELUE, which saveAccountRecord keeps up to date.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeSwitch = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        tvBrokerName = rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = rootView.findViewById(R.id.iv_qsicon);
        etAccount = rootView.findViewById(R.id.et_user);
        etPwd = rootView.findViewById(R.id.et_pwd);
        tvAccountType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQq = rootView.findViewById(R.id.layout_loginqq_on);
        tvProgressMinute = rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);
        accountSp = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btnCheck = rootView.findViewById(R.id.bt_check);

        etAccount.addTextChangedListener(clearWatcher);

        // 设置隐私政策查看入口
        ListenerUtil.setCheckPrivacyView(requireActivity(),rootView,R.id.tv_check_privacy);

        bindClickListeners();
        // The consent checkbox is set up only when ScreenShotUtil reports support; the login click
        // checks cb_agree through checkPrivacyChecked.
        if(ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Registers this fragment for the login, keep-alive, account, image-code, type, safe-type and
     * clear views.
     */
    protected void bindClickListeners() {
        btnLogin.setOnClickListener(this);
        layoutLoginQq.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        View viewById = rootView.findViewById(R.id.iv_accType);
        viewById.setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    /**
     * Acts only when login/qsdm reads 0; any other value, including the missing default -1,
     * returns before the broker row is set up. A nonzero saved broker code is rebuilt and applied,
     * and otherwise a prompt is shown.
     */
    public void initBase() {
        int qsdm = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        View viewById = rootView.findViewById(R.id.iv_accType);
        viewById.setOnClickListener(this);
        // The broker row is clickable only when no broker is set or app.isGpLogin is false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private View.OnClickListener brokerClickListener = new BrokersClickListener();// 点击后跳到选择券商界面


    /**
     * Shows the broker name and an icon looked up as appicon_ plus the broker code in mipmap,
     * falling back to login_icon when the lookup returns 0.
     */
    private void applyBroker(BrokersInfo mBrokersInfo) {
        tvBrokerName.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;

        String name = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(name, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        ivBrokerIcon.setImageResource(imgId);
        String serverAddrList;
        // Addresses from the saved addr_list and from the bundled brokers.cfg are merged in a set.
        // Duplicates are dropped, and the saved list follows HashSet iteration order rather than
        // the source order.
        Set<String> addrSet = new HashSet<>();
        serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            String addr = "";
            // The number of '|' characters bounds how many addr1, addr2, ... keys are tried. The
            // loop stops at the first key STD.getPara returns empty for. Records naming this
            // broker and not containing 股票 keep only their part before the first '|'.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                } else if (addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    String[] strings = addr.split("\\|");
                    addrSet.add(strings[0]);
                }
            }
        }
        MIniFile mIniFile = new MIniFile();
        mIniFile.setData(mIniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        String addr = "";
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            } else if (addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                String[] strings = addr.split("\\|");
                addrSet.add(strings[0]);
            }
        }
        List<String> addrListToSave = new ArrayList<>();
        addrListToSave.addAll(addrSet);
        for (String strings : addrListToSave) {
            L.i(TAG, "Final addr--->" + strings);
        }
        // Saving the merged list is what onEvent and initView later read as addr_trade_qq.
        // Resetting the config and reloading it then refreshes the login types for this broker.
        app.spUtils.putArray(addrListToSave, "addr_trade_qq");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * 计算字符串中指定子字符串的出现次数
     */
    private int countOccurrences(String str, String subStr) {
        int count = 0, index = -2;
        while (index != -1) {
            if (index == -2)
                index = -1;
            index++;
            index = str.indexOf(subStr, index);
            if (index != -1)
                count++;
        }
        return count;
    }

    //修改密码
    private void sendModifyPwd(String oldpwd, String newpwd, int type) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldpwd;
        modfiyPwdBean.newPwd = newpwd;
        modfiyPwdBean.pwdType = type;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    /**
     * handler处理消息
     */
    @Override
    public void dispatchMessage(Message msg) {
        // Handles the trade server replies. Code 100 carries step results in arg1, while 106, 102
        // and 204 are failures, each of which draws a new image code except a connection-failure
        // text under 102.
        switch (msg.what) {
            case 100:  // QQ服务器连接建立成功
                //发送登录指令
                if (msg.arg1 == 0) {
                    // When the connection is up, the password and the auth field are re-read so
                    // edits made while connecting are used; the auth field text becomes
                    // commandPwd.
                    tradePwd = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithRealIp(qqAccount, tradePwd, accountType);
                } else if (msg.arg1 == 1) {    //登录成功
                    dismissProgress();
                    // Copies the local choices and passwords into the shared account info, where
                    // later requests such as sendMutualInfo and sendModifyPwd read them.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // When qqSdxEnable is off, both dialogs are skipped. Otherwise a non-empty
                    // AccountHint is shown first, and its button leads on to the risk dialog.
                    if (app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                                    dialog.dismiss();
                                    showRiskDialog();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskDialog();
                        }
                    } else {
                        doLogin();
                    }

                } else if (msg.arg1 == 25) {//修改口令成功
                    // Command-password change accepted: the new value is stored and the login
                    // finishes the same way doLogin does.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    notifyLoginSuccess();
                    //保存登录时间
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {        //取试题包
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    // Each record supplies field 682 as the question number and field 685 as the
                    // text. The order is 1-based, so the first title reads "1、" followed by the
                    // text.
                    int rows = mdbfNew.getRecordCount();
                    for (int i = 0; i < rows; i++) {
                        mdbfNew.seek(i);
                        int key = mdbfNew.getInt(682);         //题目号
                        String data = mdbfNew.getString(685);  //题目内容
                        RiskCheckData riskItem = new RiskCheckData();
                        riskItem.questNo = key;
                        riskItem.orderNum = i + 1;
                        riskItem.title = riskItem.orderNum + "、" + data;
                        riskQuestions.add(riskItem);
                    }
                    sendRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {        //取答案信息
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Option text in field 687 is attached to the question with the same number
                    // from field 682. Options for unknown numbers are dropped.
                    int rows = mdbfNew.getRecordCount();
                    for (int i = 0; i < rows; i++) {
                        mdbfNew.seek(i);
                        String item = mdbfNew.getString(687);  //选择项
                        int qNo = mdbfNew.getInt(682);         //题目号
                        RiskCheckData riskItem = RiskCheckData.getDataFromQuestNo(qNo, riskQuestions);
                        if (riskItem != null) {
                            riskItem.chooseItem.add(item);
                        }
                    }
                    sendRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {        //取卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Field 693 holds the paper title, which is passed with the protocol code,
                    // from_where 1 and the question list. Start failures are only logged.
                    String title = mdbfNew.getString(693);      //取问卷标题
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 106: // QQ服务器连接建立错误
                app.isTradeLogin = false;
                dismissProgress();
                // arg1 1 opens the error dialog with the server chooser. Other failures only toast
                // a String payload.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String)
                        showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;

            case 102: // QQ服务器登录验证失败
                if (msg.obj instanceof String) {
                    String error_msg = (String) msg.obj;
                    // For broker code 34, a machine-binding message retries the login at once with
                    // safeType 1. Progress stays open and no new image code is drawn.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (error_msg.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            //再次登陆
                            safeType = 1;
                            loginWithRealIp(qqAccount, tradePwd, accountType);
                            return;
                        }
                    }
                    dismissProgress();
                    // A connection-failure text opens the error dialog and returns without
                    // refreshing the code. Any other text is shown unless the error dialog is
                    // already up.
                    if (error_msg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {//错误框已显示时不再显示
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showMessageDialog((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;

            case 204: // 连接交易服务器失败
                dismissProgress();
                // The network state decides between the server chooser dialog and a plain network
                // toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    // 显示选择安全方式弹框
    private void showSafeTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the entry whose code equals safeType, or position 0 when none does. The
        // choice is saved under auth_code_qq, which updateSafeTypeView reads on the next start.
        int sel = 0;
        String[] types = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                sel = i;
            }
            types[i] = items.get(i).name;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, sel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                app.spUtils.putInt("auth_code_qq", items.get(position).code);
                safeType = items.get(position).code;
                // Choosing code 0 shows and redraws the image code. Other codes hide it, mask the
                // input and clear it, matching updateSafeTypeView.
                if (items.get(position).code == 0) {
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
        dialog.show();
    }

    // 显示选择账号类型弹框
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Same selection pattern for account types. The choice is saved under account_type_qq,
        // which loadLoginConfig prefers over the first entry.
        int sel = 0;
        String[] types = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                sel = i;
            }
            types[i] = items.get(i).name;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, sel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                app.spUtils.putInt("account_type_qq", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }


    /**
     * The login is sent in both outcomes: with the IP from QueryIPUtil, or with the local address
     * when the lookup fails.
     */
    public void loginWithRealIp(String account, String tradePwd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }


    //登录

    /**
     * @param account     资金账号
     * @param tradePwd    资金密码
     * @param accountType 账号类型
     * @param ip          登录ip
     */
    private void sendTradeLogin(String account, String tradePwd, int accountType, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        // att and market are fixed at 6 and 0. Type and safe type come from the user's choices,
        // and the device fields come from app.
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;                   // 市场代码,传入0
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = tradePwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;  //手机型号+安卓版本号
        // Only safe type 4 sends the auth field as safePwd. Every other type sends an empty
        // string, because type 0's image code is checked locally.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }

        tradeLoginBean.fileVersion = app.fileVersion;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        // The bean is saved as JSON under qqlogin_info after the send attempt, including when no
        // network object existed and nothing was sent.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }





}
