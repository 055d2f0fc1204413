/*
 * Runs a stock-trade login screen. It reads broker, account-type, security-mode and branch
 * settings from ini configs and SharedPreferences, checks the user's input, connects to a trade
 * server through app.mTradegpNet and handles the server's replies in dispatchMessage. Login is a
 * chain of steps: onClick validates input and phone-state permission, startTradeConnect opens the
 * link, a handler reply calls loginTrade, and a success reply leads through optional hint and risk
 * dialogs to doLogin and finishLogin, which save the account and close the host activity. The risk
 * dialog can instead start a three-request questionnaire (sendProtocolC, D, E) that fills
 * riskQuestions before RiskCheckActivity opens. State is shared between fields such as account,
 * password, safeType and accountType and the app object.
 */
package com.sellalia.stock.ui.donghai.login;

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
 * The fields hold both the parsed config choices and the credentials for the current attempt.
 * dispatchMessage reads account, accountType and safeType, which onClick and the choice dialogs
 * set earlier, so those must be set before the server replies.
 */
public class DongHaiQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = DongHaiQLLoginGpFragment.class.getSimpleName();
    public SPUtils sp;
    LoginPopupWindow loginPopupWindow;
    public com.google.gson.Gson gson = new Gson();
    protected MIniFile tradeZtIni;
    private myAdapter adapter = null;
    /**
     * This field is static, so every instance of the fragment shares it. initBusinessSpinner
     * rebuilds it. Each slot holds "name,code", or stays null when its dep entry in the ini is
     * empty.
     */
    private static String[] depItems = null;
    /**
     * Set to 1 when the trade config asks for a branch, otherwise -1. saveBusinessCode only saves
     * the branch when the value is 1.
     */
    private int businessEnabled = -1;
    private String selectedDep = "";
    /**
     * Not set by a listener. myAdapter.getView sets it while drawing the spinner's selected row,
     * and saveBusinessCode saves it as Busines_Code.
     */
    private int selectedDepIndex = -1;
    private TextView clearButton;
    private ImageView userImage;
    /**
     * Read from the LoginAuthCode section in initData. A value of 1 shows the image-code layout
     * and makes verifyAuthCode require a matching code.
     */
    private int authCodeSwitch = -1;
    private ImageView yybImage;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private AuthCode authCodeGenerator = new AuthCode();
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    /**
     * The last four-character code drawn by refreshAuthCode. verifyAuthCode compares the trimmed
     * user input against it, case-sensitively.
     */
    private String authCode;
    private TextView titleText;
    private TextView backText;
    private TextView brokersNameText;
    private ImageView brokersIcon;
    private EditText userEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginPopupLayout;
    private TextView minuteText;
    private MIniFile tradeCfg = null;
    /**
     * Keys run from 0 to n-1 in config order, so get(i) can serve as a list lookup. The item's
     * code is the account type sent with the login.
     */
    private SparseArray<KeyValue> accountTypeItems = new SparseArray<>();
    /**
     * Keys run from 0 upward in config order. The chosen item's code becomes safeType, and in this
     * class code 0 means the local image-code mode.
     */
    private SparseArray<KeyValue> authTypeItems = new SparseArray<>();
    private Button checkButton;
    private List<String> addrList;
    private DialogUtils errorDialog;
    /**
     * Set while the server picker is open so showErrorDialog does not stack a second dialog over
     * it. startTradeConnect clears it.
     */
    private boolean addrDialogShown;
    private int accountType;
    private int safeType;
    private String account;
    private String password;
    /**
     * Holds the auth-code box text when the login is sent, or the new password from modfiyPwd. It
     * is copied into mBasicInfo.CommandPassWord when the login succeeds or the password change
     * succeeds.
     */
    private String commandPwd;
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * A single character taken from QQBIniURL. It travels through the C, D and E questionnaire
     * requests and is handed to RiskCheckActivity.
     */
    private String protocolIndex;
    /**
     * The unmasked account behind the masked text shown in userEdit, set by initView and
     * onActivityResult.
     */
    private String accountFromResult;

    @Override
    public void onClick(View view) {
        // Every view registered in bindClickListeners arrives here, and the id picks the action.
        // Ids with no branch do nothing.
        int id = view.getId();
        if (id == R.id.btn_login_trade) {
            // The password is kept in a field because saveAccountUser later stores it.
            // dispatchMessage reads the box again before sending the login.
            String strUser = userEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            // 检查网络是否连接
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(strUser)) {
                showToast("输入账户不能为空！");
                return;
            }
            // userEdit may show the masked form of accountFromResult. StringUtils.replaceIfMasked
            // receives both, and its result is the account that is sent and later saved.
            account = StringUtils.replaceIfMasked(strUser, accountFromResult);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            // Only blocks in image-code mode (safeType 0) with the switch on. Any other mode
            // passes through.
            if (!verifyAuthCode())
                return;
            if (!checkPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // Without phone-state permission a tip dialog appears and this tap ends, so the user
            // has to tap again. The request code 122 path in onRequestPermissionsResult also
            // connects, whether or not permission was granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                return;
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // The device values are copied onto app before connecting because sendTradeLogin
                // reads them from app, not from NetUtils.
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                // addrList is the filtered address list built in initView or applyBrokers.
                startTradeConnect(addrList);
            }
        } else if (id == R.id.layout_logingp_on) {
            loginPopupWindow = new LoginPopupWindow(getActivity(), 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                // The chosen minute value is saved under ProgressTimeGP_progress and also set on
                // app.ProgressTimeGP. initView restores the label from the same key.
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String input) {
                        minuteText.setText(input + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", input);
                        app.ProgressTimeGP = input;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {
            Intent intentAccount = new Intent(getActivity(), AccountManageActivity.class);
            intentAccount.putExtra("from_which_page_account", 14);
            // Request code 1. onActivityResult switches on the result code, and result code 577
            // carries the chosen account.
            startActivityForResult(intentAccount, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // With zero or one account type there is nothing to choose, so no dialog opens.
            // loadAccountConfig also hides the icon in that case.
            if (accountTypeItems.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeItems);
        } else if (id == R.id.bt_check) {
            // Same rule for security modes: the chooser only opens when at least two are
            // configured.
            if (authTypeItems.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeItems);
        } else if (id == R.id.tv_clear) {
            userEdit.setText("");
        }
    }

    /**
     * Runs on the main thread because applyBrokers updates views. The broker is saved afterwards
     * so initBase can restore it on the next visit. An event without a broker is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        applyBrokers(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 122 connects in both outcomes. When permission is denied, fixed placeholder
        // strings and empty values replace the device identifiers.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    startTradeConnect(addrList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    startTradeConnect(addrList);
                }
                break;
        }
    }

    private void startTradeConnect(List<String> addrList) {
        // Cleared so that connection errors from this new attempt can show showErrorDialog again.
        addrDialogShown = false;
        showProgress("登录中，请稍侯...");
        // initGpTradeNet builds the net object from the given addresses and can leave it null. The
        // null case ends the attempt with a toast.
        app.initGpTradeNet(addrList);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // Replies from the net object go to mainHandler and reach dispatchMessage. Every request
        // method in this class sets the handler again before sending.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // Only a link that already reports connected gets startTradeConnect, with a fixed string
        // argument. A link that is not connected is released instead.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * The order matters. saveAccount reads app.gpAccountInfo, which must still be filled, and the
     * activity is finished only after the account, time and branch are saved.
     */
    private void finishLogin() {
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        saveAccount();
        // Broadcasts a LoginEvent with fixed arguments so other subscribers learn of the login.
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    private void showRiskDialog() {
        // An empty RiskInfo skips the dialog and goes straight to doLogin. Otherwise the button
        // labels come from MutualInfo.
        final String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ; // 是否需要风险测试
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // The button value decides what happens. For ForceRiskBJ empty or "0", value
                    // "0" just closes the dialog and any other value logs in. Control then falls
                    // through to the "1" and "2" checks, which cannot match.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else {
                            doLogin();
                        }
                    }
                    // For ForceRiskBJ "1": value "0" closes, "1" or "2" logs in, and "3" or "4"
                    // opens QQBIniURL, either in a browser or through the questionnaire chain. The
                    // return keeps it from reaching the "2" block.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            doLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                    // For a non-http URL, the first character of the second
                                    // comma-separated field becomes the index. For example "a,7x"
                                    // gives "7". sendProtocolC then starts the request chain that
                                    // dispatchMessage continues.
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolC(protocolIndex);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }

                            return;
                        }
                    }
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // For ForceRiskBJ "2", the chosen value is also reported through
                    // sendMutualInfo when MutualBJ is "1". Value "0" reports but does not log in.
                    // "3" and "4" behave as in mode "1".
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                                doLogin();
                            } else {
                                doLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolC(protocolIndex);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            doLogin();
        }
    }

    // 验证验证码
    private boolean verifyAuthCode() {
        // Only image-code mode is checked on the device. Other modes return true, and mode 4 sends
        // the box text to the server in sendTradeLogin.
        if (safeType != 0)
            return true;
        String tmp = authCodeEdit.getText().toString().trim();
        if (authCodeSwitch == 1) {
            if (tmp.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            // A wrong entry gets a fresh image, which also clears the box, so the user has to read
            // a new code.
            if (!authCode.equals(tmp)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {// 刷新验证码
        // Generates a new four-character code and shows it as the image. Clearing the box means a
        // stale entry cannot match the new code.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator
                .createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        authCodeEdit.setText("");
    }

    /**
     * Returns the saved Busines_Code, which saveBusinessCode writes as a spinner position.
     * initBusinessSpinner uses it as the initial selection.
     */
    private int getBusinessCode() {
        int code;
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            code = app.spUtils.getInt("Busines_Code");
        } else {
            code = 0;
        }
        return code;
    }

    /**
     * 登录
     */
    private void doLogin() {
        // loginType "1" forces a password change before login completes. In that case finishLogin
        // runs later, from the arg1 25 reply in dispatchMessage.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            finishLogin();
        }
    }

    /**
     * 填充账号类型和安全方式列表
     */
    private void loadAccountConfig() {
        // Loaded lazily from app. applyBrokers replaces it after resetConfigurationFile, so a new
        // broker's config is picked up.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Each setting is a '|'-separated list of comma-separated fields, read with STD's field
        // numbering.
        String strAccountTypes = tradeCfg.ReadString("login", "账号类型", "");
        String strAuthTypes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // 解析账号类型
        String[] accTypes = strAccountTypes.split("\\|");
        // Splitting an empty setting yields one empty entry, so an empty or single-entry list
        // hides the chooser icon.
        if (accTypes.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(
                    View.GONE);
        }
        accountTypeItems.clear();
        if (accTypes.length > 0) {
            for (int i = 0; i < accTypes.length; i++) {
                KeyValue item = new KeyValue();
                item.name = STD.getValue(accTypes[i], 1, ',');
                // For account types, field 1 is the display name and field 2 is the code.
                item.code = STD.getValueInt(accTypes[i], 2, ',');
                STD.getValueInt(accTypes[i], 3, ',');
                accountTypeItems.put(i, item);
            }
        }
        //上次选择
        int dealtypeIndex = app.spUtils.getInt("account_type_gp", -1);
        if (dealtypeIndex == -1) {
            dealtypeIndex = accountTypeItems.get(0).code;
        }
        if (dealtypeIndex == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = dealtypeIndex;

        // 解析安全方式
        String[] safeTypes = strAuthTypes.split("\\|");
        authTypeItems.clear();
        if (accTypes.length > 0) {
            for (int i = 0; i < safeTypes.length; i++) {
                KeyValue item = new KeyValue();
                item.name = STD.getValue(safeTypes[i], 1, ',');
                item.code = STD.getValueInt(safeTypes[i], 3, ',');
                STD.getValueInt(safeTypes[i], 2, ',');
                authTypeItems.put(i, item);
            }
        }
        // 是否需要验证码
        updateAuthCodeType();
        initBusinessSpinner();
    }

    private void saveAccount() {
        // Scans slots GP_Account0 through GP_Account{COUNTGP} and clears the first slot whose
        // accName equals the account, so an account is never listed twice. For example, with
        // COUNTGP 2 and the account in slot 1, slot 1 is cleared, the account is saved as
        // GP_Account3 and GPACCOUNTVELUE becomes 3.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, sp, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, sp, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(sp, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccountUser();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 切换安全方式
     */
    private void updateAuthCodeType() {
        // With no modes configured, nothing changes and safeType keeps its previous value.
        if (authTypeItems.size() > 0) {
            // The saved value is a mode code. -1 means none is saved yet, so the first entry's
            // code is used.
            int dealtypeIndex = app.spUtils.getInt("auth_code_gp", -1);
            if (dealtypeIndex == -1) {
                dealtypeIndex = authTypeItems.get(0).code;
            }

            // With a single mode there is no choice. Code 0 shows the image and hides the chooser
            // button. Any other code shows the mode name on the button and switches the box to
            // numeric password input.
            if (authTypeItems.size() == 1) {
                int tmp = authTypeItems.get(0).code;
                if (tmp == 0) {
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
                    checkButton.setText(authTypeItems.get(0).name);
                }
            } else {
                // With several modes, the button shows the name whose code matches the saved code.
                // If no code matches, the label is left as it was.
                for (int i = 0; i < authTypeItems.size(); i++) {
                    if (authTypeItems.get(i).code == dealtypeIndex) {
                        checkButton.setText(authTypeItems.get(i).name);
                        break;
                    }
                }
                if (dealtypeIndex == 0) {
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
            }
            // The chosen code becomes safeType, which verifyAuthCode, showAuthTypeDialog and
            // sendTradeLogin all read.
            safeType = dealtypeIndex;
        }
    }

    /// <summary>
    /// 保存选择营业部编号 - 默认登录该编号
    /// </summary>
    private void saveBusinessCode() {
        // A branch index is saved only when branch selection is enabled in the config.
        if (businessEnabled == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    private void saveAccountUser() {
        // The counter is incremented first, so the new slot number is the incremented COUNTGP, one
        // past the highest slot used before.
        app.COUNTGP++;
        Account account = new Account();
        String acc = this.account;
        String pwd = this.password;
        account.accName = acc;
        account.accPwd = pwd;
        Shares shares;
        // Each stockholder account from the login reply becomes a Shares entry on the saved
        // account.
        for (AccountInfo.StockHolderInfo info : app.gpAccountInfo.gdzhList) {
            String gdzh = info.gdzh;
            shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, sp, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Seconds-precision local time in the given pattern, stored under login_time_gp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String strDate = simpleDateFormat.format(curDate);
        L.e("当前时间：" + strDate);
        app.spUtils.putString("login_time_gp", "" + strDate);
    }

    /**
     * 初始化营业部
     */
    private void initBusinessSpinner() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        // Only the exact value "yes" enables the branch spinner. A missing key falls back to "no".
        String bsyybSwitchValue = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(bsyybSwitchValue, "yes")) {
            businessEnabled = 1;
        } else {
            businessEnabled = -1;
        }

        if (businessEnabled == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            tradeZtIni = app.getTradZtMIniFile();
            // DepAccount gives the entry count N, and keys dep1 through depN hold entries. Name is
            // field 1 and code is field 3. For example, an entry whose name is A and whose code is
            // 12 is stored as "A,12", which the adapter splits to show A and to set app.yybCode to
            // "12".
            int count = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[count];

            for (int i = 0; i < count; i++) {
                String key = "dep" + (i + 1);
                String str = tradeZtIni.ReadString("trade_zhongtai", key, "");
                if (str.length() > 0) {
                    String name = STD.getValue(str, 1, ',');
                    int code = STD.getValueInt(str, 3, ',');
                    depItems[i] = name + "," + code;
                }
            }
            adapter = new myAdapter();
            yybSpinner.setAdapter(adapter);
            // The saved position is applied after the adapter is set. The adapter records
            // selectedDepIndex when it draws that row.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    private void showAddressDialog() {
        // Labels come from field 2 of each '|'-separated address. The entry equal to the current
        // server is marked and preselected.
        final List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String curServer = app.mConnectAddress.gpAddress;


        if (addrs != null && addrs.size() >= 1) {
            List<String> desc = new ArrayList<>();
            int sel = 0;
            int i = 0;
            for (String addr : addrs) {
                String tmp = STD.getValue(addr, 2, '|');
                if (TextUtils.equals(addr, curServer)) {
                    tmp += " (当前连接服务器)";
                    sel = i;
                }
                desc.add(tmp);
                i++;
            }
            // Set before the dialog shows so that connection errors arriving while it is open do
            // not trigger showErrorDialog over it.
            addrDialogShown = true;
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
            singleChoiceDialog.setTitle("选择交易服务器");
            singleChoiceDialog.setData(desc, sel, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String value, int index) {
                    List<String> list = new ArrayList<>();
                    // The new connection uses only the picked address, not the whole list. The
                    // flag is cleared again after the attempt starts.
                    list.add(addrs.get(index));
                    L.i("address==选择==>" + list.get(0));
                    startTradeConnect(list);
                    addrDialogShown = false;
                }
            });
            singleChoiceDialog.show();
        }
    }

    private void showModifyPwdDialog() {
        // Inflates the three-field layout that modfiyPwd reads. Any choice in the dialog runs
        // modfiyPwd with that view.
        final View confirmView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        //显示对话框
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(confirmView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int choice) {
                modfiyPwd(confirmView);
            }
        });
        multifunctionDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code, not the request code. A cancel from any activity
        // started here, including AuthCodeActivity from getLayoutId, finishes the host activity.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                getActivity().finish();
                break;
            case 577:
                // The raw account is kept in accountFromResult, the masked form is shown, and the
                // cursor moves to the end of the text.
                accountFromResult = data.getStringExtra("account_gp_zjzh");
                userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
                userEdit.setSelection(userEdit.getText().toString().trim().length());
                break;
        }
    }

    public void modfiyPwd(View confirmView) {
        EditText etPwd = (EditText) confirmView.findViewById(R.id.et_pwd);
        EditText etNPwd = (EditText) confirmView.findViewById(R.id.et_newPwd);
        EditText etCfPwd = (EditText) confirmView.findViewById(R.id.et_confirmPwd);

        // Old, new and confirm values are trimmed and must be non-empty, and new must equal
        // confirm. Each failure toasts and sends nothing.
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String npwd = etNPwd.getText().toString().trim();
        if (TextUtils.isEmpty(npwd)) {
            showToast("请输入新密码");
            return;
        }
        String cpwd = etCfPwd.getText().toString().trim();
        if (TextUtils.isEmpty(cpwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(npwd, cpwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so that the arg1 25 success reply can store the new value into CommandPassWord.
        commandPwd = npwd;
        //修改口令--同步修改认证口令
        modifyPwdRequest(pwd, npwd, 4);
    }

    protected void bindClickListeners() {
        // Every listener here is this fragment, so all these clicks go to onClick. The password
        // box's touch is handed to ListenerUtil together with the inherited keyBoardDialog.
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybImage.setOnClickListener(this);
        userImage.setOnClickListener(this);
        userImage.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    public void initBase() {
        // Only when the ini's login qsdm is 0 does the screen restore a saved broker and make the
        // broker row clickable. Any other value returns here.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm == 0) {
            // A saved broker code other than 0 rebuilds app.mBrokersInfo and applies it. Otherwise
            // the broker label prompts the user to choose.
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokers(app.mBrokersInfo);
            } else {
                brokersNameText.setText("请选择券商");
            }
        } else {
            return;
        }

        // The broker row opens the selection screen unless a broker is already set and a trade
        // login is active.
        if (app.mBrokersInfo != null) {
            if (!app.isTradeLogin) {
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        } else {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                // The selection screen reports its result back through BrokersEvent, which onEvent
                // handles.
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    @Override
    public int getLayoutId() {
        // iniFile is assigned here, and initData and initBase read it, so this must run before
        // them.
        iniFile = app.getMIniFile();
        //判断是否启用
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 0x000a);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase can already call applyBrokers, which loads the config. The explicit
        // loadAccountConfig afterwards covers the case where no broker was applied. The views read
        // here are bound in initData, which must run first.
        initBase();
        loadAccountConfig();
        titleText.setText(R.string.ql_gp_trade_login);
        // The last logged-in account is shown masked, while accountFromResult keeps the real value
        // for replaceIfMasked.
        String tempUser = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(tempUser)) {
            accountFromResult = tempUser;
            userEdit.setText(StringUtils.maskSensitive(tempUser));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }
        // authCodeSwitch was read in initData. When it is 1, the first code is drawn here.
        if (authCodeSwitch == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // The saved minute value, if any, overrides app.ProgressTimeGP. Otherwise the label shows
        // the app's current value.
        String ProgressGP_Result = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(ProgressGP_Result)) {
            minuteText.setText(ProgressGP_Result + "分钟");
            app.ProgressTimeGP = ProgressGP_Result;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }
        // The saved address list is narrowed by the saved select_addr_trade_gp keyword, using the
        // inherited filterByKeyword.
        addrList = app.spUtils.getArray("addr_trade_gp");
        String select_addr_trade_qq = app.spUtils.getString("select_addr_trade_gp");
        addrList = filterByKeyword(addrList, select_addr_trade_qq);
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before the views are bound, and used later by initView and verifyAuthCode.
        authCodeSwitch = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokersNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokersIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        userEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        // 账号类型
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView tvYYBText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybImage = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userImage = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        sp = SPUtils.getInstance(getActivity());
        // Restores the saved-account slot counter that saveAccountUser increments and saveAccount
        // writes back.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        // 账户有内容时显示清除按钮
        userEdit.addTextChangedListener(accountTextWatcher);
        bindClickListeners();
        // The agreement checkbox is set up only where supported. onClick's checkPrivacyChecked
        // uses the same id.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
        // 显示当前环境
        showEnvironmentName(R.id.rl_environment, R.id.tv_environment);
    }

    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is visible only while the account box has text, including masked
            // text.
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /*
     * 修改口令
     */
    private void modifyPwdRequest(String pwd, String newPwd, int type) {
        // Sends the account's ZJZH and the login password together with the old and new values. If
        // app or the net object is missing, nothing is sent and no message is shown.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = type;
        if (app != null) {
            TradeGpNet gpNet = app.mTradegpNet;
            if (gpNet != null) {
                gpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(bean);
            }
        }
    }

    // 统计 str 在 src 中出现的次数
    private int countOccurrences(String src, String str) {
        // fromIndex starts at the sentinel -2 so the first pass searches from index 0, and each
        // later pass starts one past the last hit. For example, src "a|b|c" with "|" finds index
        // 1, then index 3, then -1, and returns 2.
        int counter = 0;
        int fromIndex = -2;
        while (fromIndex != -1) {
            if (fromIndex == -2) {
                fromIndex = -1;
            }
            fromIndex++;
            fromIndex = src.indexOf(str, fromIndex);
            if (fromIndex != -1) {
                counter++;
            }
        }
        return counter;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // All replies to the handlers set in this class arrive here. msg.what picks the reply
        // kind, and for what 100, arg1 picks the step.
        switch (msg.what) {
            case 100: {//登录交易服务器
                // arg1 0 starts the login. The password and auth box are read again, and the
                // account and type chosen at click time are sent.
                if (msg.arg1 == 0) {
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginTrade(account, password, accountType);
                } else if (msg.arg1 == 1) {// 正常登录
                    dismissProgress();
                    // The chosen mode, type and passwords are stored on mBasicInfo before any
                    // dialog opens, because the later mutual-info, questionnaire and
                    // password-change requests read PassWord from there.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // When gpSdxEnable is set, an AccountHint is shown first and its button leads
                    // to showRiskDialog. Without a hint, showRiskDialog runs directly. Without
                    // gpSdxEnable, the login completes at once.
                    if (app.gpSdxEnable) {
                        String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", hint);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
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
                } else if (msg.arg1 == 25) {
                    //修改口令成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // The new password from modfiyPwd becomes the stored command password, and
                    // then the login completes.
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    finishLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {// 取试题信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew db = (MDBFNew) msg.obj;
                    // The question list is rebuilt from the reply records. orderNum counts from 1
                    // and prefixes the title. The number read from field 682 is what the answer
                    // records are matched against.
                    riskQuestions.clear();
                    // 填充试题信息
                    int count = db.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        db.seek(i);
                        int questNo = db.getInt(682);
                        String title = db.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    // 请求答案信息
                    sendProtocolD(protocolIndex);
                } else if (msg.arg1 == 37) {// 取答案信息
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew db = (MDBFNew) msg.obj;
                    // 填充答案信息
                    int count = db.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        db.seek(i);
                        String value = db.getString(687);
                        int questionNo = db.getInt(682);
                        // Each answer goes to the question with the same number. An answer with no
                        // matching question is dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questionNo, riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(value);
                        }
                    }
                    // 请求试卷信息
                    sendProtocolE(protocolIndex);
                } else if (msg.arg1 == 39) {// 取试卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew db = (MDBFNew) msg.obj;
                    // 填充试卷信息
                    String paperTitle = db.getString(693);
                    // 跳转界面
                    try {
                        // The list is passed as a Serializable together with the paper title and
                        // protocolIndex. Any exception is only logged and the screen stays as it
                        // is.
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
            break;
            case 102: {
                Object obj = msg.obj;
                if (obj instanceof String) {
                    String str = (String) obj;
                    // When the ini's login qsdm is 34 and the error mentions a machine binding,
                    // safeType becomes 1 and the login is sent again. The progress dialog stays up
                    // for that retry.
                    int key = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    if (key == 34) {
                        if (str.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginTrade(account, password, accountType);
                            return;
                        }
                    }
                    dismissProgress();
                    // A connection failure opens showErrorDialog, whose OK button offers the
                    // server picker. Other text is shown as a plain message unless an error dialog
                    // is already open.
                    if (str.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showMessageDialog(str);
                        }
                    }
                }
                // A fresh code is drawn after each error so a used code cannot be submitted again.
                refreshAuthCode();
            }
            break;
            case 107: {
                dismissProgress();
                // arg1 1 is treated as a failed connection to the server. Other arg1 values show
                // the message text, if it is a String, as a toast.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        showToast((String) obj);
                    }
                }
                refreshAuthCode();
            }
            break;
            case 205: {
                dismissProgress();
                // If the device is still online, the server-failure dialog with its address picker
                // is shown. If not, a network toast is shown instead.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
            }
            break;
        }
    }

    private void showAuthTypeDialog(SparseArray<KeyValue> authTypeItem) {
        int sel = 0;
        final String[] authTypeArray = new String[authTypeItem.size()];
        // The row whose code equals safeType is preselected. If none matches, the first row is
        // selected.
        for (int i = 0; i < authTypeArray.length; i++) {
            if (authTypeItem.get(i).code == safeType) {
                sel = i;
            }
            authTypeArray[i] = authTypeItem.get(i).name;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(authTypeArray, sel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                // The code, not the position, is saved under auth_code_gp, which
                // updateAuthCodeType reads. Picking mode 0 draws a fresh image code.
                app.spUtils.putInt("auth_code_gp", authTypeItem.get(position).code);
                safeType = authTypeItem.get(position).code;
                if (authTypeItem.get(position).code == 0) {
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
                checkButton.setText(value);
            }
        });
        multifunctionDialog.show();
    }

    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypeItem) {
        int sel = 0;
        final String[] accountTypeArray = new String[accountTypeItem.size()];
        // The row whose code equals accountType is preselected. If none matches, the first row is
        // selected.
        for (int i = 0; i < accountTypeArray.length; i++) {
            if (accountTypeItem.get(i).code == accountType) {
                sel = i;
            }
            accountTypeArray[i] = accountTypeItem.get(i).name;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(accountTypeArray, sel, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String value, int position) {
                // The code is saved under account_type_gp and read back by loadAccountConfig. Code
                // 7 switches the label to customer number.
                app.spUtils.putInt("account_type_gp", accountTypeItem.get(position).code);
                accountType = accountTypeItem.get(position).code;
                if (accountTypeItem.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * 登录股票交易服务器
     *
     * @param user   资金帐号
     * @param pwd    密码
     * @param amType 账户类型
     */
    public void loginTrade(final String user, final String pwd, final int amType) {
        // Looks up the public IP first. If the lookup fails, the device's local address is used,
        // and either way sendTradeLogin runs.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            public void doSuccess(String realIp) {
                sendTradeLogin(user, pwd, amType, realIp);
            }

            public void doFailure() {
                sendTradeLogin(user, pwd, amType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 发送登录请求
     */
    private void sendTradeLogin(String userName, String pwd, int accountType, String ip) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = userName;
        bean.tradePwd = pwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(getActivity());
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        // Model and OS release are joined with a comma into one string.
        bean.phoneOs = Build.MODEL + ',' + Build.VERSION.RELEASE;
        // Only mode 4 sends the auth-box text as safePwd. Every other mode sends an empty string.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null) {
            TradeGpNet gpNet = app.mTradegpNet;
            if (gpNet != null) {
                gpNet.setHandler(mainHandler);
                app.mTradegpNet.login(bean);
            }
        }
        // The whole bean is stored as JSON under gplogin_info, even when no net object was there
        // to send it.
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    /**
     * 应用所选券商并重新收集其交易地址
     *
     * @param brokers
     */
    private void applyBrokers(BrokersInfo brokers) {
        brokersNameText.setText(brokers.qsName);
        app.mBrokersInfo = brokers;

        // Looks up the mipmap resource named appicon_ plus the broker code. A result of 0 means
        // none exists, and the default login icon is used.
        String imageName = "appicon_" + brokers.qsdm;
        int imgId = getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            brokersIcon.setImageResource(R.mipmap.login_icon);
        } else {
            brokersIcon.setImageResource(imgId);
        }
        HashSet<String> addrRet = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        String addr;
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters is the loop bound. Reading "addr"+i stops at the first
            // missing key. An entry must contain the broker's name and not 期权, and only its part
            // before the first '|' is kept.
            int n = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= n; i++) {
                addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(brokers.qsName)) {
                    if (addr.contains("期权")) {
                        continue;
                    }
                    L.i(TAG, "serveraddr:" + addr);
                    addrRet.add(addr.split("\\|")[0]);
                }
            }
        }

        MIniFile brokerIniFile = new MIniFile();
        // The bundled brokers.cfg asset is scanned the same way, and its matches are added to the
        // preference matches.
        brokerIniFile.setData(brokerIniFile.getFromAssets(context, "brokers.cfg"));
        String tempAddr = brokerIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + tempAddr);
        int n = countOccurrences(tempAddr, "|");
        for (int i = 1; i <= n; i++) {
            addr = STD.getPara(tempAddr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokers.qsName)) {
                if (addr.contains("期权")) {
                    continue;
                }
                L.i(TAG, "localaddr:" + addr);
                addrRet.add(addr.split("\\|")[0]);
            }
        }
        // The HashSet removes duplicates between the two sources, so the saved list has no fixed
        // order.
        List<String> temp = new ArrayList<>();
        temp.addAll(addrRet);

        for (String t : temp) {
            L.i(TAG, "Final addr--->" + t);
        }
        app.spUtils.putArray(temp, "addr_trade_gp");
        // The new list is saved, then filtered by the saved keyword, exactly as initView does.
        addrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:" + "trade_server" + brokers.qsdm + ".ini");
        // The config file is reset to the new broker before tradeCfg is reloaded, so the following
        // loadAccountConfig reads that broker's account types and modes.
        app.resetConfigurationFile();

        tradeCfg = app.getTradeCfg();
        loadAccountConfig();// 根据配置文件内容，填充账号类型和安全方式列表
    }


    /**
     * One config choice: a display name and its numeric code.
     */
    private class KeyValue {
        public String name = "";
        public int code;
    }

    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts every slot in depItems, including null slots from empty ini entries.
            return depItems == null ? 0 : depItems.length;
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView
                        .findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null slot is drawn as an empty label. Drawing the selected row has a side effect:
            // it records selectedDep and selectedDepIndex and sets app.yybCode to the entry's
            // second field, which sendTradeLogin sends.
            String[] sp = (depItems[position] == null ? "" : depItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
                selectedDep = depItems[position];
                selectedDepIndex = position;
                app.yybCode = sp[1];
            }
            holder.textView.setText("" + sp[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    private void showErrorDialog(String msg) {
        // Does nothing while the server picker is open. An existing dialog is replaced. OK opens
        // the picker, and any exception is only logged.
        if (addrDialogShown)
            return;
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
        } catch (Exception e) {
            L.e(TAG+"--->DialogShow:"+e.toString());
        }
    }

    private void sendMutualInfo(String mutualInfo) {
        // Reports the risk-dialog button value along with the account's ZJZH and password. Nothing
        // is sent if the net object is missing.
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.mutualValue = mutualInfo;
        if (app != null) {
            TradeGpNet gpNet = app.mTradegpNet;
            if (gpNet != null) {
                gpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(sdxInfo);
            }
        }
    }

    /**
     * Starts the questionnaire chain. The arg1 36 handler in dispatchMessage sends D, and the arg1
     * 37 handler sends E.
     */
    private void sendProtocolC(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null) {
            TradeGpNet gpNet = app.mTradegpNet;
            if (gpNet != null) {
                gpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }

    /**
     * Sent from the arg1 36 handler once the questions are stored. It carries the same
     * protocolIndex as the first request.
     */
    private void sendProtocolD(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null) {
            TradeGpNet gpNet = app.mTradegpNet;
            if (gpNet != null) {
                gpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * Sent from the arg1 37 handler once the answers are attached. The arg1 39 handler then opens
     * RiskCheckActivity.
     */
    private void sendProtocolE(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null) {
            TradeGpNet gpNet = app.mTradegpNet;
            if (gpNet != null) {
                gpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }
}
