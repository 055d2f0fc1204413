/*
 * Runs the login screen for a trade account that goes through app.mTradeqqNet. It checks the typed
 * account, password and local or command code, then connects to a server taken from a
 * broker-specific address list and sends a TradeLoginBean. Replies come back as Messages in
 * onReceiveMessage, which drives the rest: the real login after the connect step reports success,
 * then optional account-hint, risk and assessment dialogs, a command-code change when loginType
 * requires it, and finally navigateAfterLogin. That method stores the account and either returns a
 * result or opens a follow-on screen chosen by fromPage. Login options come from the broker's
 * trade config, and the last choices, account, server list and session-minute setting are kept in
 * app.spUtils.
 */
package com.brisavex.ui.datong.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds per-attempt state across asynchronous replies: accountName, tradePassword,
 * commandPassword, accountType and safeType are set before the request and copied into
 * app.qqAccountInfo.mBasicInfo once login succeeds.
 */
public class DaTongLoginForQQActivity extends BaseActivity implements View.OnClickListener{
    //region 变量

    private static final String TAG = DaTongLoginForQQActivity.class.getSimpleName();
    private TextView titleView;
    private TextView backView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout loginPopLayout;
    private TextView minuteView;
    private TextView brokerNameView;
    private ImageView brokerIconView;
    /**
     * Unmasked account, as restored or as returned by another screen. The field shows only a
     * masked form, so onClick rebuilds accountName from the typed text and this value.
     */
    private String fundAccount;
    private String accountName;
    /**
     * Trimmed password from pwdEdit, captured on each login click and read again when the connect
     * reply arrives.
     */
    private String tradePassword;
    /**
     * Store passed to AccountTool for the QQ_Account history slots.
     */
    public SPUtils prefs;
    private LoginPopupWindow loginPopupWindow;
    private ImageView userSelectIcon;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private String authCode;
    private Button checkButton;
    /**
     * Account type value sent in the login bean; 7 switches the label to the customer-number
     * wording. Persisted as account_type_qq.
     */
    private int accountType;
    /**
     * Selected safe type. 0 means the local image code checked by checkAuthCode, 4 sends the
     * authCodeEdit text as safePwd, and any other value sends an empty safePwd.
     */
    private int safeType;
    /**
     * Command code captured at connect time, or the new one from the change dialog; written to
     * BasicInfo.CommandPassWord on success.
     */
    private String commandPassword;
    private TextView clearView;
    /**
     * Server addresses handed to connectTrade; rebuilt from addr_trade_qq in initData and after a
     * broker change.
     */
    private List<String> addressList;
    private DialogUtils dialogUtils;
    /**
     * True while the server chooser is open, which silences showErrorDialog; cleared when a server
     * is picked and at every connectTrade.
     */
    private boolean addressSelecting;
    protected QlMobileApp qlApp;
    /**
     * Caller code from the from_which_page extra. It is -1 when absent, in which case
     * navigateAfterLogin and setCancelResult do nothing and the screen just finishes.
     */
    private int fromPage = -1;
    public Gson gson = new Gson();
    /**
     * Loaded lazily from app.getTradeCfg() and replaced whenever applyBroker resets the
     * configuration.
     */
    private MIniFile tradeCfg = null;//子配置文件
    /**
     * Read from iniFile LoginAuthCode/authcode. Only value 1 shows the code row and makes
     * checkAuthCode compare the typed code.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Options keyed by position 0..n-1 in config order and rebuilt by loadLoginConfig; the
     * choosers map a dialog position straight back to these keys.
     */
    private SparseArray<KeyValue> accountTypeOptions = new SparseArray<>();
    private SparseArray<KeyValue> safeTypeOptions = new SparseArray<>();

    /**
     * Pairs a chooser label with the int value that is persisted and compared against accountType
     * or safeType.
     */
    private class KeyValue {
        public String label = "";
        public int value;
    }

    //endregion

    //region 授权初始化

    private void setCancelResult() {
        // Only callers 2 and 9 get an explicit RESULT_CANCELED before the back button finishes;
        // other callers get no result set here.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Saves account_qq and the history list first, then branches on fromPage. Callers 2, 9 and 21
     * get RESULT_OK, 12 and 15 get codes 986 and 985, and 3 finishes. Callers 5, 6, 7, 8, 10, 13
     * and 19 open the matching screen. Pages 10 and 19 reuse the incoming Intent with a new target
     * class, so every extra the caller passed is forwarded. Callers of this method still finish
     * afterwards.
     */
    private void navigateAfterLogin() {
        app.spUtils.putString("account_qq", accountName);
        saveQqAccount();
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if(fromPage == 21){
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows the risk-level table page from R.string.feng_xian_url with one button, in the same
     * "value,label|" form as MutualInfo. Pressing it reopens the risk dialog through checkRiskInfo
     * before this one is dismissed, so the user returns to the choice they left.
     */
    private void showRiskLevelDialog() {
        Bundle args = new Bundle();
        args.putString("dialog_title", "风险等级对照表");
        args.putString("data_url", getString(R.string.feng_xian_url));
        args.putString("dialog_button", "5,确认|");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem bt) {
                try {
                    checkRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * With no RiskInfo text the login completes at once. Otherwise the dialog's buttons come from
     * MutualInfo, and each press first refreshes the code and closes the dialog, then acts on the
     * button value. Only values 1 and 2 go on to onTradeLoginDone, so 0, 3, 4, 99 and 8 leave the
     * user on this screen.
     */
    private void checkRiskInfo() {
        String riskInfo = qlApp.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", qlApp.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            String ForceRiskBJ = qlApp.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem bt) {
                    refreshAuthCode();
                    dialog.dismiss();
                    // When MutualBJ is "1" the chosen value is reported back with sendSdxInfo; for
                    // value 0 that report is the only effect.
                    String value = qlApp.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("0".equals(bt.value)) {
                        if ("1".equals(value)) {
                            //发送互动信息
                            sendSdxInfo(bt.value);
                        }
                    } else if ("1".equals(bt.value) || "2".equals(bt.value)) {
                        if ("1".equals(value)) {
                            //发送互动信息
                            sendSdxInfo(bt.value);
                            onTradeLoginDone();
                        } else {
                            onTradeLoginDone();
                        }
                    } else if ("3".equals(bt.value) || "4".equals(bt.value)) {
                        //风险测评 网页登录或老版风测
                        String url = qlApp.qqAccountInfo.mBasicInfo.QQBIniURL;
                        // URLs starting with http open in an external viewer through ACTION_VIEW.
                        // Any other non-empty value opens RiskCheckActivity with from_where 1, and
                        // an empty URL does nothing.
                        if (!TextUtils.isEmpty(url)) {
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }else{
                                try {
                                    Intent intent = new Intent(DaTongLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("99".equals(bt.value)) {
                        //查询风险等级对照表
                        showRiskLevelDialog();
                    } else if ("8".equals(bt.value)) {
                        // Value 8 asks the server for trade base data with the stored ZJZH and
                        // password; nothing here waits for the answer.
                        TradeBaseBean baseBean = new TradeBaseBean();
                        baseBean.zjzh = qlApp.qqAccountInfo.mBasicInfo.ZJZH;
                        baseBean.tradePwd = qlApp.qqAccountInfo.mBasicInfo.PassWord;
                        if (qlApp != null && qlApp.mTradeqqNet != null) {
                            qlApp.mTradeqqNet.sendTradeBaseQuery(baseBean);
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            onTradeLoginDone();
        }
    }

    //endregion

    //region 登录处理

    private boolean checkAuthCode() {
        // A local check happens only for safe type 0 with authCodeMode 1; every other combination
        // passes and leaves any code to the server. Example: with safeType 4 this returns true,
        // and the text goes out as safePwd in doTradeLogin.
        if (safeType != 0) {
            return true;
        }
        String inputCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (inputCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            } else {
                // The comparison is exact after trimming. A mismatch draws a fresh code, so the
                // next attempt is checked against a new one.
                if (!authCode.equals(inputCode)) {
                    showErrorMessage("验证码不正确!");
                    refreshAuthCode();
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Generates a new code with genAuthCode(4), draws it into authCodeImage and clears the input,
     * so an old entry is never compared to the new code. Called after failed attempts and error
     * replies, and when a risk-dialog button is pressed.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        Bitmap bitmap = authCodeGenerator.createAuthCode(authCode).getBitmap();
        bitmap.recycle();
        authCodeEdit.setText("");
    }

    private void onTradeLoginDone() {
        // loginType "1" makes the user set a new command code first. Completion then happens in
        // onReceiveMessage when the change reply (arg1 25) arrives.
        if ("1".equals(qlApp.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            qlApp.isTradeLogin = true;//保存为交易登录成功
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /**
     * Reads "账号类型" and "安全方式" from the [login] section of tradeCfg as "|"-separated entries whose
     * comma fields hold a label and a value, and fills the two option lists. It then restores the
     * saved account and safe types, falling back to the first option. It runs from initData and
     * again from applyBroker once the broker's config has been reloaded.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accTypeString = tradeCfg.ReadString("login", "账号类型", "");
        String safeTypeString = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accTypeString);
        L.i(TAG, "安全方式:" + safeTypeString);
        String[] arrayAccType = accTypeString.split("\\|");
        // Splitting an empty string still yields one empty entry, so a missing setting leaves a
        // single option and hides the type arrow; onClick ignores that arrow while one option or
        // fewer exists.
        if (arrayAccType.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);//屏蔽账号类型右侧三角提示
        }

        //账户类型
        accountTypeOptions.clear();
        safeTypeOptions.clear();
        if (arrayAccType.length > 0) {
            for (int i = 0; i < arrayAccType.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(arrayAccType[i], 1, ',');
                kv.value = STD.getValueInt(arrayAccType[i], 2, ',');
                STD.getValueInt(arrayAccType[i], 3, ',');
                accountTypeOptions.put(i, kv);
            }
        }

        // A saved choice wins over the config; -1 means none was saved, so the first configured
        // option is used. Example: if nothing is saved and the first option's value is 7, the
        // label shows the customer-number wording and accountType becomes 7.
        int lastAccountType = app.spUtils.getInt("account_type_qq", -1);
        if (lastAccountType == -1) {
            lastAccountType = accountTypeOptions.get(0).value;
        }
        if (lastAccountType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = lastAccountType;

        //安全方式
        String[] safeTypeArray = safeTypeString.split("\\|");
        // Safe-type entries take their value from comma field 3, while account-type entries take
        // it from field 2.
        if (arrayAccType.length > 0) {
            for (int i = 0; i < safeTypeArray.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(safeTypeArray[i], 1, ',');
                kv.value = STD.getValueInt(safeTypeArray[i], 3, ',');
                STD.getValueInt(safeTypeArray[i], 2, ',');
                safeTypeOptions.put(i, kv);
            }
        }
        updateAuthCodeView();
    }

    /**
     * Keeps the history free of duplicates. It scans slots QQ_Account0 through
     * QQ_Account{COUNTQQ}, clears the first slot holding the same account name, then appends a
     * fresh record in a new slot and persists the counter. Example: with COUNTQQ at 2 and a match
     * in slot 1, slot 1 is cleared, the record goes to QQ_Account3, and QQACCOUNTVELUE becomes 3.
     * Here the counter only grows, so cleared slots stay empty.
     */
    private void saveQqAccount() {
        for (int i = 0; i < (app.COUNTQQ + 1); i++) {
            if (AccountTool.getUser(gson, prefs, "QQ_Account" + i) != null) {
                String accStr = AccountTool.getUser(gson, prefs, "QQ_Account" + i).accName;
                if (TextUtils.equals(accStr, accountName)) {
                    AccountTool.clearUser(prefs, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Sets up the code row from the safe-type options and the saved auth_code_qq choice. Value 0
     * shows the image code with a numeric field; any other value hides the image and uses a
     * numeric password field. With a single option, that option's own value decides the layout,
     * and the chooser button is hidden for type 0. With several options, the button shows the
     * label of the option that matches the saved value. Nothing changes when the list is empty.
     */
    private void updateAuthCodeView() {
        if (safeTypeOptions.size() > 0) {
            int lastSafeType = app.spUtils.getInt("auth_code_qq", -1);
            if (lastSafeType == -1) {
                lastSafeType = safeTypeOptions.get(0).value;
            }
            //只有一个安全方式时直接按该方式设置输入框
            if (safeTypeOptions.size() == 1) {
                if (safeTypeOptions.get(0).value == 0) { // 验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {//口令
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(safeTypeOptions.get(0).label);
                }
            } else {
                for (int i = 0; i < safeTypeOptions.size(); i++) {
                    if (safeTypeOptions.get(i).value == lastSafeType) {
                        checkButton.setText(safeTypeOptions.get(i).label);
                        break;
                    }
                }

                if (lastSafeType == 0) {// 验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {//口令
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // safeType takes the saved value, or the first option's value when none was saved.
            safeType = lastSafeType;
        }
    }

    /**
     * Stores the current time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone under
     * login_time_qq.
     */
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String str = formatter.format(date);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_qq", str + "");
    }

    /**
     * Increments COUNTQQ before saving, so the record lands in the next slot. The record holds the
     * account name, the password and one Shares entry per gdzh in app.qqAccountInfo.gdzhList, in
     * list order.
     */
    private void saveAccountRecord() {
        app.COUNTQQ++;
        Account account = new Account();
        String act = accountName;
        String pwd = tradePassword;
        account.accName = act;
        account.accPwd = pwd;
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String shareName = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = shareName;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Lists each saved addr_trade_qq entry through STD.getValue(item, 2, '|'). The entry equal to
     * the current qqAddress is marked and preselected (otherwise index 0), and only the picked
     * entry is passed to connectTrade. Example: with two entries and the second one current, the
     * dialog opens on position 1 with the "当前连接服务器" suffix. Nothing is shown when the list is null
     * or empty.
     */
    private void showAddressChoice() {
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String selectedAddress = app.mConnectAddress.qqAddress;
        if (addresses != null && addresses.size() >= 1) {
            int selectedId = 0;
            int idx = 0;
            final List<String> displayAddresses = new ArrayList<>();
            for (String item : addresses) {
                String address = STD.getValue(item, 2, '|');
                if (TextUtils.equals(item, selectedAddress)) {
                    selectedId = idx;
                    address += " (当前连接服务器)";
                }
                displayAddresses.add(address);
                idx++;
            }
            // Set before the dialog appears, so connection errors arriving meanwhile do not open
            // showErrorDialog over it.
            addressSelecting = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(displayAddresses, selectedId, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(final String item, int position) {
                    final List<String> address = new ArrayList<>();
                    address.add(addresses.get(position));
                    L.i("address==选择==>" + address.get(0));
                    connectTrade(address);
                    addressSelecting = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the command-code change form. Any button of the dialog submits the form through
     * modfiyPwd, whatever choice value it reports.
     */
    private void showModifyPwdDialog() {
        View reLoginView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog reLoginDialog = new MultifunctionDialog(this);
        reLoginDialog.setMessageTitle("修改口令");
        reLoginDialog.showCustomView(reLoginView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int choice) {
                modfiyPwd(reLoginView);
            }
        });
        reLoginDialog.show();
    }

    /**
     * Requires all three fields to be non-empty after trimming and the new and confirm entries to
     * be equal, stopping at the first failure with a toast. The new code is kept in
     * commandPassword so the success reply (arg1 25) can store it; the request uses password type
     * 4.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        final String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        final String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        final String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newPwd;
        modifyPassword(pwd, newPwd, 4);
    }

//endregion

    //region 回调处理

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is AuthCodeActivity, opened in setContentLayout; backing out of it closes this
        // screen too. Result code 577 returns an account, which is kept raw in fundAccount and
        // shown masked with the cursor at the end.
        if (resultCode == RESULT_CANCELED && requestCode == 1) {
            finish();
        } else if (resultCode == 577) {
            fundAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checks run in a fixed order (network, account, password, local code, privacy consent),
        // and the first failure stops the click without connecting. Device identifiers are read
        // only once READ_PHONE_STATE is granted. Without that permission only the tip appears
        // here, and connecting is left to onRequestPermissionsResult for request code 122.
        if (id == R.id.btn_login_trade) {
            String account = accountEdit.getText().toString().trim();
            tradePassword = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // accountName is resolved from the typed text and fundAccount through
            // StringUtils.replaceIfMasked, since the field may hold the masked form.
            accountName = StringUtils.replaceIfMasked(account, fundAccount);
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!checkAuthCode()) {
                return;
            }
            if (!isPrivacyChecked(R.id.cb_agree)){
                return;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                //申请 READ_PHONE_STATE 权限
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER =NetUtils.getLineNumber(activity);
                connectTrade(addressList);
            }
        } else if (id == R.id.layout_loginqq_on) {
            // A new popup is created on each click. The chosen minute count is shown, saved under
            // ProgressTimeQQ_progress and copied to app.ProgressTimeQQ, and initData restores it
            // on the next visit.
            loginPopupWindow = new LoginPopupWindow(this, 0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginPopLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String content) {
                        minuteView.setText(content + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", content);
                        app.ProgressTimeQQ = content;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            setCancelResult();
            finish();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypeOptions.size());
            if (accountTypeOptions.size() <= 1) {
                return;
            }
            showAccountTypeChooser(accountTypeOptions);
        } else if (id == R.id.bt_check) {
            if (safeTypeOptions.size() <= 1) {
                return;
            }
            showAuthCodeChooser(safeTypeOptions);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Shows the clear button only while the account field has text; it is attached to accountEdit
     * in initView.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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

    //按配置禁止截屏
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initParams() {

    }

    /**
     * EventBus delivers the broker selection on the main thread, and a null broker is ignored. The
     * code and name are saved so loadBrokerInfo can restore them next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Both outcomes go on to connect. A denial only replaces the device identifiers with fixed
        // placeholder text and empty strings, so the login request still carries values in those
        // fields.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        app.IMEI = NetUtils.getIMEI(activity);
                        app.IMSI = NetUtils.getIMSI(activity);
                        app.ICCID = NetUtils.getICCID(activity);
                        app.LINENUMBER = NetUtils.getLineNumber(activity);
                        connectTrade(addressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addressList);
                }
                break;
            default:
                break;
        }
    }

    //endregion

    //region 初始化

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopLayout.setOnClickListener(this);
        userSelectIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    //region 券商选择

    public void loadBrokerInfo() {
        // Acts only when iniFile [login] qsdm reads 0. It restores the saved broker through
        // applyBroker when brokers_code is non-zero and otherwise prompts the user to choose one.
        // It also makes the account row open QLSelectBrokersActivity when no broker is set or
        // isGpLogin is false.
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (this.app.spUtils.getInt("brokers_code") != 0) {
                this.app.mBrokersInfo = new BrokersInfo();
                this.app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
                this.app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
                applyBroker(this.app.mBrokersInfo);
            } else {
                brokerNameView.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            if (this.app.mBrokersInfo == null || !this.app.isGpLogin) {
                findViewById(R.id.rl_account)
                        .setOnClickListener(brokerClickListener);
            }
        }
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Rebuilds app.mTradeqqNet from the given addresses; a null result ends the attempt with a
     * toast. The handler is set before any network call, so every reply, including connection
     * errors, reaches onReceiveMessage. An unconnected link is started with startKeepAlive and an
     * open one with startConnection. The actual login is sent later, from the 100 reply with arg2
     * 146.
     */
    private void connectTrade(final List<String> addressList) {
        addressSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet==null){
            Toast.makeText(this,"无期权交易连接地址",Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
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
     * Shown for the assessment reply (arg2 18). Confirm (value 0) sends sendTradeBase1 with the
     * stored ZJZH and password and then completes the login. Cancel only closes the dialog and
     * leaves the user here.
     */
    private void showAssessmentDialog(String content){
        Bundle args = new Bundle();
        args.putString("dialog_title", "动态测评");
        args.putString("dialog_content", content);
        args.putString("dialog_button", "0,确认|1,取消");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem bt) {
                try {
                    if ("0".equals(bt.value)) {
                        TradeBaseBean baseBean = new TradeBaseBean();
                        baseBean.zjzh = qlApp.qqAccountInfo.mBasicInfo.ZJZH;
                        baseBean.tradePwd = qlApp.qqAccountInfo.mBasicInfo.PassWord;
                        if (qlApp != null && qlApp.mTradeqqNet != null) {
                            qlApp.mTradeqqNet.sendTradeBase1(baseBean);
                        }
                        onTradeLoginDone();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Reports the risk-dialog button value with the stored ZJZH and password. It is sent only when
     * qlApp.mTradeqqNet exists, with the handler reset so any reply reaches onReceiveMessage.
     */
    private void sendSdxInfo(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qlApp.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qlApp.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (qlApp.mTradeqqNet != null) {
            qlApp.mTradeqqNet.setHandler(mainHandler);
            qlApp.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * Skipped while the server chooser is open. Any error dialog already showing is closed and
     * replaced, so repeated failures do not stack dialogs. OK leads to the server chooser; cancel
     * just closes.
     */
    private void showErrorDialog(String error) {
        if (addressSelecting) return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", error, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChoice();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    @Override
    protected void initData() {
        // loadBrokerInfo runs before loadLoginConfig. When a broker is restored, applyBroker has
        // already reloaded the config, and the second load rebuilds the same lists.
        loadBrokerInfo();
        loadLoginConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            String account = getIntent().getStringExtra("account_qq_zjzh");
            // Account source order: the account_qq_zjzh extra first, then blank for caller 3, then
            // the last successful account that navigateAfterLogin saved under account_qq.
            if (TextUtils.isEmpty(account)) {
                if (fromPage == 3) {
                    account = "";
                } else {
                    account = app.spUtils.getString("account_qq");
                }
            }
            fundAccount  = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A saved minute setting wins and is copied back to app.ProgressTimeQQ; otherwise the
        // app's current value is only displayed.
        String progressMinute = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressMinute)) {
            minuteView.setText(progressMinute + "分钟");
            app.ProgressTimeQQ = progressMinute;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }
        // The code row exists only in mode 1, where a first code is drawn at once so checkAuthCode
        // has something to compare.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // The saved server list and the user's chosen server (select_addr_trade_qq) go through
        // filterFunctionIds; the result is what the login click connects to.
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initView() {
        try {
            // fromPage is read here because initData and navigateAfterLogin branch on it; -1 means
            // no caller code.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginPopLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteView = (TextView) findViewById(R.id.tv_loginqq_minute);
        userSelectIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(this);
        // Restores the history counter written by saveQqAccount, so new records continue after the
        // highest slot used.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(this,null,R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(inputWatcher);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    //endregion

    //endregion

    //region 网络部分

    private void modifyPassword(String pwd, String newPwd, int type) {
        // Sends the change with the logged-in ZJZH and stored password plus the old and new
        // values; type 4 is the only value passed from this screen. Success is handled by the arg1
        // 25 branch of onReceiveMessage.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    //endregion

    //region 重写父类
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // 开启短信验证且未保存手机号时先跳转验证码页面
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            HqUtil.getIntent(intent);
            startActivityForResult(intent, 1);
        }
        // The layout is set even after AuthCodeActivity is launched, so this screen sits beneath
        // it, and onActivityResult closes it if that screen is cancelled. qlApp is assigned here
        // because the hint, risk and assessment handlers read it.
        setContentView(R.layout.ql_activity_login_qq);
        qlApp = QlMobileApp.getInstance();
    }

    /**
     * Preselects the option whose value equals safeType (index 0 if none match). A pick persists
     * auth_code_qq, updates safeType and switches the field between image-code and command-code
     * input; choosing 0 also draws a fresh code. The button text becomes the picked label.
     */
    private void showAuthCodeChooser(SparseArray<KeyValue> options) {
        String[] safeTypeString = new String[options.size()];
        int selectedIdx = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value == safeType) {
                selectedIdx = i;
            }
            safeTypeString[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(safeTypeString, selectedIdx, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("auth_code_qq", options.get(position).value);
                safeType = options.get(position).value;
                if (options.get(position).value == 0) { // 验证码
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else { // 口令
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(item);
            }
        });
        dialog.show();
    }

    //endregion

    //region handle消息处理

    @Override
    public void onReceiveMessage(Message msg) {
        // Replies from app.mTradeqqNet arrive here through mainHandler. Codes 204, 106 and 102
        // report failures or error text, and 100 carries progress or success in arg1 and arg2.
        // Most error paths end with refreshAuthCode, so the next try needs a new code.
        switch (msg.what) {
            case 204:
                dismissProgressDialog();
                // With the network up, the error dialog offers another server; offline, only a
                // toast appears.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106:
                dismissProgressDialog();
                app.isTradeLogin = false;
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String info = (String) msg.obj;
                    // For broker setting 34, a machine-binding error retries the login at once
                    // with safeType 1 and keeps the progress dialog. Returning here skips
                    // refreshAuthCode, so the typed code stays.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && info.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(accountName, tradePassword, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // Server-connect failures also return before refreshAuthCode and go to the
                    // dialog that offers the server chooser.
                    if (info.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // The raw text is skipped while an error dialog is visible, so two prompts do
                    // not overlap.
                    if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                // On the success reported with arg2 146 and arg1 0, the password and command code
                // are read again from the fields, and the real login is sent through
                // loginWithRealIp.
                if (msg.arg2 == 146 && msg.arg1 == 0) {//成功
                    tradePassword = pwdEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(accountName, tradePassword, accountType);
                } else if (msg.arg1 == 1) {//登录成功
                    dismissProgressDialog();
                    // Credentials and the chosen types are copied into BasicInfo only on success.
                    // Later requests such as sendSdxInfo, modifyPassword and the risk buttons read
                    // ZJZH and PassWord from it.
                    AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = tradePassword;
                    basicInfo.CommandPassWord = commandPassword;
                    // With qqSdxEnable, the account hint (if any) is shown first and checkRiskInfo
                    // follows its button; without it, the login completes directly.
                    if (qlApp.qqSdxEnable) {
                        String accountHint = qlApp.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", accountHint);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem bt) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        onTradeLoginDone();
                    }
                } else if (msg.arg1 == 25) {//提示修改口令成功
                    // Success of the change started in showModifyPwdDialog: the new code replaces
                    // CommandPassWord, and the same completion steps as onTradeLoginDone run.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;//保存为交易登录成功
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0 && msg.obj instanceof MDBFNew) {
                    // 动态测评提示
                    showAssessmentDialog(qlApp.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);
                }
                break;
        }
    }

    //endregion

    //region 内部方法

    private int countOccurrences(String inputString, String searchKey) {
        // Counts matches of searchKey by calling indexOf from one past each previous hit; the
        // value -2 marks the first pass so the search starts at 0. Example: "a|b|c" with "|" finds
        // positions 1 and 3 and returns 2; an empty input returns 0.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = inputString.indexOf(searchKey, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Works like showAuthCodeChooser for account types. It preselects the entry equal to
     * accountType, and a pick persists account_type_qq, updates accountType and relabels the type
     * view, with 7 selecting the customer-number wording.
     */
    private void showAccountTypeChooser(SparseArray<KeyValue> options) {
        String[] items = new String[options.size()];
        int selectedIdx = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value == accountType) {
                selectedIdx = i;
            }
            items[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, selectedIdx, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("account_type_qq", options.get(position).value);
                accountType = options.get(position).value;
                if (options.get(position).value == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the public IP first. If that lookup fails, the device's local address is sent
     * instead, so both callbacks end in doTradeLogin.
     */
    public void loginWithRealIp(final String accName, final String tradePwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                String localIP = NetUtils.getLocalIpAddress();
                doTradeLogin(accName, tradePwd, accountType, localIP);
            }

            @Override
            public void doSuccess(String realNetIp) {
                doTradeLogin(accName, tradePwd, accountType, realNetIp);
            }
        });
    }

    /**
     * Builds the TradeLoginBean from the arguments and the device data collected before
     * connecting, plus the saved phone, version, yybCode and the fileVersion read by
     * loadLoginConfig. Only safe type 4 sends the typed code as safePwd; every other type sends an
     * empty string. The request goes out only when app.mTradeqqNet exists, but the bean is saved
     * as JSON under qqlogin_info on every call.
     */
    private void doTradeLogin(String accName, String tradePwd, int accountType, String localIp) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 6;
        bean.market = 0;
        bean.account = accName;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = localIp;//ip地址
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi =app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;//营业部代码
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;  //手机型号，系统版本
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();//验证码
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
     * Shows the broker's name and its icon appicon_<qsdm> from mipmap, falling back to login_icon
     * when getIdentifier returns 0. Example: qsdm 34 looks up appicon_34. It then rebuilds the
     * trade server list and reloads the broker's trade config and login options.
     */
    private void applyBroker(BrokersInfo brokersInfo) {
        brokerNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String pic = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(pic, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIconView.setImageResource(imgId);

        // serverList
        Set<String> addressSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" characters in the whole string bounds the entries tried, addr1 to
            // addrk, and the loop stops at the first missing entry. Entries that name this broker
            // and do not contain "股票" are kept, cut at their first "|".
            int k = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= k; i++) {
                String serveraddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) break;
                if (serveraddr.contains(brokersInfo.qsName) && !serveraddr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + serveraddr);
                    addressSet.add(serveraddr.split("\\|")[0]);
                }
            }
        }

        // 本地读取交易服务器地址
        MIniFile tempFile = new MIniFile();
        // Addresses from the assets file brokers.cfg are merged by the same rule. The HashSet
        // drops duplicates but also drops any order, so the saved list order is not stable.
        tempFile.setData(tempFile.getFromAssets(context, "brokers.cfg"));
        String addrList = tempFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int k = countOccurrences(addrList, "|");
        for (int i = 1; i <= k; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                addressSet.add(addr.split("\\|")[0]);
            }
        }

        List<String> addressList = new ArrayList<>();
        addressList.addAll(addressSet);
        for (String address : addressList) {
            L.i(TAG, "Final addr--->" + address);
        }
        // The merged list replaces addr_trade_qq before filtering, so showAddressChoice and the
        // next initData see the same servers. resetConfigurationFile runs before getTradeCfg, so
        // the reloaded options come from this broker's config.
        app.spUtils.putArray(addressList, "addr_trade_qq");
        this.addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    //endregion
}
