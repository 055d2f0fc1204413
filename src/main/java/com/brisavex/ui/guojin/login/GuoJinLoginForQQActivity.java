/*
 * Runs the sign-in screen for options trading over the app-wide `mTradeqqNet` connection, then
 * sends the user on to a page chosen by the caller's `from_which_page` extra. `initView` and
 * `initData` read the INI settings, the saved broker, account and security method, and build
 * `tradeAddresses`. The login button checks the input and the phone-state permission, then
 * `startTradeLogin` opens the connection. Replies come back through `mainHandler` into
 * `onReceiveMessage`, which sends the real login request, shows the risk-disclosure dialogs and
 * reaches `completeLogin` or the server-choice dialog. Most steps read and write state shared with
 * them through `app`, `app.spUtils` and `app.qqAccountInfo.mBasicInfo`.
 */
package com.brisavex.ui.guojin.login;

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
import android.view.Window;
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
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PermissionTipDialogUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权交易登录,使用QQ交易的服务代码
 */
public class GuoJinLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GuoJinLoginForQQActivity.class.getSimpleName();

    /**
     * Read in `initView` from the `from_which_page` extra and stays -1 when the extra is absent;
     * `onLoginSuccess`, `restoreResult` and `initData` branch on its exact value.
     */
    private int fromPage = -1; // 跳转页面
    /**
     * Passed to `AccountTool` to read and write the saved account records under the
     * `QQ_Account<n>` keys.
     */
    public Gson gson = new Gson();

    /**
     * Filled lazily by `loadLoginConfig` from `app.getTradeCfg()`, and replaced by `showBroker`
     * after the configuration file is reset, so a broker change rereads the account and security
     * options.
     */
    private MIniFile tradeCfg = null;

    /**
     * Taken from the `LoginAuthCode`/`authcode` INI entry with a default of 0. Only the value 1
     * shows the captcha layout and makes `checkAuthCode` compare the typed code.
     */
    private int authCodeMode = -1;

    private TextView titleText;
    private TextView backButton;
    private TextView brokerNameText;
    private ImageView brokerIcon;

    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeText;
    private Button loginButton;

    private LinearLayout loginQqLayout;
    private TextView progressMinuteText; // 进度条提示

    /**
     * This per-activity instance is used only by the saved-account slots (`saveAccount`,
     * `saveAccountToStore`); every other preference goes through `app.spUtils`.
     */
    public SPUtils spUtils;

    private LoginPopupWindow loginPopupWindow;

    private ImageView userImageView;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    /**
     * Each `refreshAuthCode` call makes a new 4-character code from this generator and keeps it in
     * `authCodeValue`, which `checkAuthCode` compares to the trimmed field text.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    private String authCodeValue;
    private Button authCheckButton;
    /**
     * The numeric account-type value from the configuration or from the saved `account_type_qq`;
     * it is sent as `TradeLoginBean.type`, and the value 7 switches the label to the
     * customer-number wording.
     */
    private int accountType;
    /**
     * Security method value taken from `authTypes` or saved `auth_code_qq`. 0 means a locally
     * checked captcha, and 4 sends the field text as `safePwd`; any other value skips the local
     * check and sends an empty `safePwd`.
     */
    private int safeType;
    /**
     * Set from the auth-code field just before the login request, or to the new password in
     * `modfiyPwd`. It is copied into `mBasicInfo.CommandPassWord` once the server accepts.
     */
    private String commandPassword;
    private TextView clearButton;
    /**
     * `accountZjzh` keeps the full account behind the masked text shown in `accountEdit`;
     * `account` is the value actually sent and saved, resolved on each login click.
     */
    private String account, accountZjzh, password;
    /**
     * Server addresses handed to `startTradeLogin` on a normal login; rebuilt in `initData` and
     * again each time `showBroker` stores a new address list.
     */
    private List<String> tradeAddresses;
    /**
     * The error dialog currently on screen. `showErrorDialog` replaces it, and message 102 shows
     * no plain error text while it is still showing.
     */
    private DialogUtils alertDialog;
    /**
     * True while the server-choice dialog waits for a pick; `showErrorDialog` returns early then,
     * so connection errors don't stack a second prompt on top.
     */
    private boolean addressSelecting;
    protected QlMobileApp app;

    /**
     * One option parsed from a configuration entry: the text shown in the chooser and the numeric
     * code stored and sent.
     */
    private class KeyValue {
        public int value;
        public String label = "";
    }

    /**
     * Keyed by position 0..n-1, so `get(i)` and `size()` line up and the dialogs can map a chosen
     * index straight back to an entry.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();

    /**
     * Filled the same way as `accountTypes`, but from the security-method setting;
     * `updateAuthCodeView` and `showAuthTypeDialog` read it by position.
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<KeyValue>();

    TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the account field holds at least one
            // character, and this rule also runs when the field is filled in code.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Attached to the broker row only by `initBroker`, and only while no stock-trading login is
     * active. The picked broker comes back later as a `BrokersEvent`.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    private void restoreResult() {
        // Only callers 2 and 9 get an explicit `RESULT_CANCELED` on back; other pages leave
        // whatever result the activity already had.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    //登录成功后的跳转或返回结果
    private void onLoginSuccess() {
        // Saves the account so that `initData` can prefill it next time, then stores the account
        // list and picks the follow-up by `fromPage`. Values not listed here, such as -1, only
        // save. 986 and 985 are the result codes returned to callers 12 and 15.
        app.spUtils.putString("account_qq", account);
        // 保存账号
        saveAccount();
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(
                    new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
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
            // For pages 19 and 10 the incoming intent is reused with all its extras and only its
            // target class changed, so the next screen receives the caller's original parameters.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if (fromPage == 21) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // 动态测评
    private void showEvaluationDialog(String msg) {
        // Only the button with value "0" sends the trade-base request and finishes the login. Any
        // other button just closes the dialog and leaves the user on this screen. The button
        // string lists value,label pairs separated by `|`.
        Bundle args = new Bundle();
        args.putString("dialog_title", "动态测评");
        args.putString("dialog_content", msg);
        args.putString("dialog_button", "0,确认|1,取消");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                try {
                    if ("0".equals(info.value)) {
                        TradeBaseBean synBase = new TradeBaseBean();
                        // Reads the account and password copied into `mBasicInfo` when message 100
                        // with arg1 1 arrived, so this dialog is only usable after the server
                        // accepted the login.
                        synBase.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        synBase.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBase1(synBase);
                        }
                        completeLogin();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    // 风险等级对照表
    private void showRiskTable() {
        // Shows the page at `feng_xian_url` with a single button; any click goes back to
        // `checkRiskInfo`, which shows the risk notice again.
        Bundle args = new Bundle();
        args.putString("dialog_title", "风险等级对照表");
        args.putString("data_url", getString(R.string.feng_xian_url));
        args.putString("dialog_button", "5,确认|");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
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
     * When the server sent `RiskInfo` text, the login waits on a dialog whose buttons come from
     * the server's `MutualInfo` string. Without that text it completes at once.
     */
    private void checkRiskInfo() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);

            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                    // Each choice first makes a new captcha, so a user left on this screen by the
                    // choices that don't complete the login has a fresh code for the next try.
                    refreshAuthCode();
                    dialog.dismiss();

                    String sdxBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Value 0 reports the choice to the server only when `MutualBJ` is "1", and
                    // never completes the login.
                    if ("0".equals(info.value)) {
                        if ("1".equals(sdxBj)) {
                            sendRiskCheck(info.value);
                        }
                    } else if ("1".equals(info.value) || "2".equals(info.value)) {
                        if ("1".equals(sdxBj)) {
                            sendRiskCheck(info.value);
                            completeLogin();
                        } else {
                            completeLogin();
                        }
                    } else if ("3".equals(info.value) || "4".equals(info.value)) {
                        // Values 3 and 4 leave the login incomplete. A `QQBIniURL` starting with
                        // http opens in an external viewer, any other non-empty value opens
                        // `RiskCheckActivity` with `from_where` 1, and an empty one does nothing.
                        String qqBIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqBIniUrl)) {
                            if (qqBIniUrl.toLowerCase().startsWith("http") || qqBIniUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(qqBIniUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                try {
                                    Intent it = new Intent(GuoJinLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bd = new Bundle();
                                    bd.putInt("from_where", 1);
                                    it.putExtras(bd);
                                    startActivity(it);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if ("99".equals(info.value)) {
                        showRiskTable();
                    } else if ("8".equals(info.value)) {
                        // Value 8 sends a trade-base query with the stored credentials and does
                        // not complete the login here.
                        TradeBaseBean synBase = new TradeBaseBean();
                        synBase.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        synBase.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBaseQuery(synBase);
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            completeLogin();
        }
    }

    private boolean checkAuthCode() {
        // Returns true without looking at the field for any `safeType` other than 0. With
        // `safeType` 0 the field is checked only when `authCodeMode` is 1, so in every other mode
        // this also passes.
        if (safeType != 0) {

            return true;
        }
        boolean ok = true;
        String authCode = authCodeEdit.getText().toString().trim();

        if (authCodeMode == 1) {
            if (authCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                ok = false;
            } else if (!authCodeValue.equals(authCode)) {
                showErrorMessage("验证码不正确!");
                ok = false;
                refreshAuthCode();
            }
        }
        return ok;
    }

    private void refreshAuthCode() {
        // Every call makes a new code and image, so any earlier typed value no longer matches.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();

        // In debug builds, with the image captcha selected, the field is filled with the answer; a
        // debug build with another method leaves the field unchanged. Release builds always clear
        // it.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                authCodeEdit.setText(authCodeValue);
        } else {
            authCodeEdit.setText("");
        }
    }

    private void completeLogin() {
        // A `loginType` of "1" means the server wants the command password changed first. The
        // login is then finished from message 100 with arg1 25 instead of here.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            onLoginSuccess();
            // Sets the trade-login flag before `onLoginSuccess`, so the page it opens already sees
            // a logged-in state; `finish` then closes this screen on every path.
            saveLoginTime();
            finish();
        }
    }

    private void loadLoginConfig() {
        // Reads the `login` section keys 账号类型 and 安全方式 and `base`/`ver`. Each setting is a
        // `|`-separated list whose entries are comma-separated fields taken through `STD`.
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        //读账号类型
        String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        //读安全方式
        String authTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypeStr);
        L.i(TAG, "安全方式:" + authTypeStr);
        // Java `split` gives at least one element: "" becomes [""] and "a|b" becomes ["a","b"]. So
        // `accountTypes` always gets an entry 0, and a single entry hides the type selector.
        String[] types = accountTypeStr.split("\\|");
        if (types.length <= 1)
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        KeyValue kv;
        // Both tables are cleared because `showBroker` calls this method again after a broker
        // change, and the old entries would otherwise stay at higher keys.
        authTypes.clear();
        accountTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                kv = new KeyValue();
                kv.label = STD.getValue(types[i], 1, ',');
                // Account-type entries take the label from field 1 and the code from field 2,
                // while security-method entries take the code from field 3.
                kv.value = STD.getValueInt(types[i], 2, ',');
                STD.getValueInt(types[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // A saved choice takes priority; -1 means nothing was saved yet, so the first configured
        // type is used.
        int accountValue = app.spUtils.getInt("account_type_qq", -1);
        if (accountValue == -1) {
            accountValue = accountTypes.get(0).value;
        }
        if (accountValue == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = accountValue;

        String[] auths = authTypeStr.split("\\|");
        if (types.length > 0) {
            for (int i = 0; i < auths.length; i++) {
                kv = new KeyValue();
                kv.label = STD.getValue(auths[i], 1, ',');
                kv.value = STD.getValueInt(auths[i], 3, ',');
                STD.getValueInt(auths[i], 2, ',');
                authTypes.put(i, kv);
            }
        }

        // Runs only after `authTypes` is rebuilt, because it picks the security method from that
        // table.
        updateAuthCodeView();
    }

    // 保存账号
    private void saveAccount() {
        // Scans slots `QQ_Account0` to `QQ_Account<COUNTQQ>` and clears only the first slot whose
        // `accName` equals `account`, then appends a new slot. Example: with COUNTQQ 3 and the
        // account in slot 2, slot 2 is cleared, the record goes to slot 4, and 4 is stored.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {// 判断之前是否存在相同账号数据
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccountToStore();// 保存至本地
        // Persists the counter that `initView` reloads into `app.COUNTQQ`, so the next save
        // appends after the last used slot.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void updateAuthCodeView() {
        // Uses the saved `auth_code_qq` or else the first entry. With one entry the switch button
        // is hidden; with several it is shown and labelled with the entry whose code matches. Code
        // 0 shows the captcha image, and other codes turn the field into a cleared numeric
        // password field.
        if (authTypes.size() > 0) {
            int authCodeValue = app.spUtils.getInt("auth_code_qq", -1);
            if (authCodeValue == -1) {
                authCodeValue = authTypes.get(0).value;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).value == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCheckButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).value == authCodeValue) {
                        authCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCodeValue == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // `safeType` only changes when at least one security method was loaded; with an empty
            // table it keeps its previous value.
            safeType = authCodeValue;
        }
    }

    private void saveLoginTime() {
        // Stores local time down to the second as text under `login_time_qq`.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = simpleFormat.format(new Date());
        L.e("当前时间：" + currentTime);
        app.spUtils.putString("login_time_qq", "" + currentTime);
    }

    private void saveAccountToStore() {
        // The counter is raised before the key is built, so the new record lands in the slot one
        // past the highest used before. The record holds the name, the password and one `Shares`
        // entry per holder code in `gdzhList`.
        app.COUNTQQ++;
        Account accountBean = new Account();
        accountBean.accName = account;
        accountBean.accPwd = password;
        for (AccountInfo.StockHolderInfo item : app.qqAccountInfo.gdzhList) {
            Shares shar = new Shares();
            shar.shaName = item.gdzh;
            accountBean.lst.add(shar);
        }
        AccountTool.saveUser(accountBean, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    private void showAddressChoice() {
        // Does nothing when no addresses are saved. Each entry is shown by its second
        // `|`-separated field; the entry equal to `mConnectAddress.qqAddress` is marked as the
        // current server and preselected.
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String currentAddress = app.mConnectAddress.qqAddress;
        if (addresses == null || addresses.size() < 1) return;
        List<String> addressDes = new ArrayList<>();
        int selected = 0;
        int index = 0;
        for (String address : addresses) {
            String addressQs = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, currentAddress)) {
                addressQs += " (当前连接服务器)";
                selected = index;
            }
            addressDes.add(addressQs);
            index++;
        }
        addressSelecting = true;
        SingleChoiceDialog choiceDialog = new SingleChoiceDialog(this);
        choiceDialog.setTitle("选择交易服务器");
        choiceDialog.setData(addressDes, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String choice, int choiceIndex) {
                // Reconnects with just the chosen address instead of the whole list, so the next
                // connection goes to that server only.
                List<String> addrList = new ArrayList<>();
                addrList.add(addresses.get(choiceIndex));
                L.i("address==选择==>" + addrList.get(0));
                startTradeLogin(addrList);
                addressSelecting = false;
            }
        });
        choiceDialog.show();
    }

    private void showModifyPwdDialog() {
        // Any dialog choice runs `modfiyPwd` on the inflated view; if a check fails, only a toast
        // appears and no request is sent.
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int choiceIndex) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    public void modfiyPwd(View v1) {
        EditText etPwd = v1.findViewById(R.id.et_pwd);
        EditText etNewPwd = v1.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = v1.findViewById(R.id.et_confirmPwd);

        // 判断输入的原密码不可以为空
        String pwdStr = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwdStr)) {
            showToast("请输入原密码");
            return;
        }
        // 判断输入的新密码不可以为空
        String newPwdStr = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdStr)) {
            showToast("请输入新密码");
            return;
        }
        // 判断输入的确认密码不可以为空
        String confirmPwdStr = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwdStr)) {
            showToast("请输入确认密码");
            return;
        }
        // 判断输入的确认密码与新密码是否一致
        if (!TextUtils.equals(newPwdStr, confirmPwdStr)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept in `commandPassword` and copied into `mBasicInfo` only when message 100 with arg1
        // 25 confirms the change. Type 4 is the password type sent for this change.
        commandPassword = newPwdStr;
        sendModifyPwd(pwdStr, newPwdStr, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 is the SMS verification started in `setContentLayout`, and cancelling it
        // closes the login. Result 577 is accepted for any request code; it fills the masked
        // account and keeps the full value in `accountZjzh`.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = intent.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(intent.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // 判断网络是否可用
            String accountText = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            // 判断获取的交易账户是否为空
            if (TextUtils.isEmpty(accountText)) {
                showToast("输入账户不能为空！");
                return;
            }
            // The field may show a masked form of the prefilled account.
            // `StringUtils.replaceIfMasked` resolves the visible text against `accountZjzh` to get
            // the value sent and saved.
            account = StringUtils.replaceIfMasked(accountText, accountZjzh);
            // 判断获取的交易密码是否为空
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            //验证验证码
            if (!checkAuthCode()) {
                return;
            }
            // Without `READ_PHONE_STATE` only a tip dialog appears here. The result is handled for
            // request code 122 in `onRequestPermissionsResult`, which starts the login either way.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
            } else {

                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers go into `app` because `sendLogin` copies them into the
                // request later, after the connection replies.
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                startTradeLogin(tradeAddresses);
            }
        } else if (id == R.id.layout_loginqq_on) {
            // A new popup is built on every click. The callback shows the chosen minutes and saves
            // them both to preferences and `app.ProgressTimeQQ`, which `initData` restores.
            loginPopupWindow = new LoginPopupWindow(this, 0);
            // 设置动画
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                // 显示在界面底部
                loginPopupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String content) {
                        progressMinuteText.setText(content + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", content);
                        app.ProgressTimeQQ = content;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            restoreResult();
            finish();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            // The account manager is told the caller is 13; a picked account returns through
            // `onActivityResult` with result 577.
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The choosers open only when there is more than one option; with one option the click
            // does nothing.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the configuration forbids captures on password screens, `FLAG_SECURE` keeps this
        // window out of screenshots and screen recordings.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Delivered on the main thread, so `showBroker` can touch views. The code and name are
        // persisted for `initBroker` to restore.
        BrokersInfo info = event.getBrokers();
        if (info == null) return;
        showBroker(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    /**
     * 请求读取手机状态权限之后的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 122 starts the login whether or not the permission was granted. On denial
        // the identifiers are placeholders, and an empty `grantResults` counts as denial.
        switch (requestCode) {
            case 122: {
                //如果是取消授权，那么grantResults是空数组。
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)//同意授权
                {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    startTradeLogin(tradeAddresses);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    startTradeLogin(tradeAddresses);
                }
                return;

            }

        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userImageView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void initParams() {

    }

    public void initBroker() {
        // The method does nothing unless the configured broker code is 0. A saved `brokers_code`
        // of 0 means no broker was chosen yet, so only the prompt text is shown.
        int loginMode = iniFile.ReadInt("login", "qsdm", -1); //读取券商代码
        if (loginMode != 0) {
            return;
        }
        int brokersCode = app.spUtils.getInt("brokers_code");//取之前选择的券商
        if (brokersCode != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            // `showBroker` also rebuilds the address list and reloads the login configuration for
            // that broker.
            showBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row is made clickable only when no broker is known or no stock-trading login
        // is active.
        if (app.mBrokersInfo == null || !app.isGpLogin) {//没有从股票交易进行登录
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    @Override
    protected void initData() {
        //加载券商信息
        initBroker();
        //账户类型，安全方式的显示
        loadLoginConfig();
        //设置新页面的标题
        titleText.setText(R.string.ql_option_trade_login);

        // The account is prefilled from the `account_qq_zjzh` extra first. Otherwise caller 3 gets
        // an empty field and every other caller gets the last account saved on success.
        try {
            // 首先查找传递过来的账号
            String loginAccount = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(loginAccount)) {
                // 然后查找登录账号
                if (fromPage == 3) {
                    loginAccount = "";
                } else {
                    loginAccount = app.spUtils.getString("account_qq");
                }
            }
            // The full value is kept in `accountZjzh` while the field shows the masked text, so
            // `onClick` can send the real account.
            accountZjzh = loginAccount;
            accountEdit.setText(StringUtils.maskSensitive(loginAccount));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());//输入光标移到内容尾部
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // 进度条提示
        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            progressMinuteText.setText(progressTime + "分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            progressMinuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        //登录地址
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * 初始化获取界面控件内容
     */
    @Override
    protected void initView() {
        // Reads the caller page and captcha mode, binds the views and restores `app.COUNTQQ`. It
        // uses `app`, which `setContentLayout` assigns.
        try {
            // 判断那个跳转过来的页面
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        // 获取头布局标题栏的内容
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView) findViewById(R.id.tv_back);
        // 获取券商名称
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);

        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        progressMinuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userImageView = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);

        // 初始化手机存储
        spUtils = SPUtils.getInstance(this);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authCheckButton = (Button) findViewById(R.id.bt_check);
        // The watcher is added after binding, so the clear button's visibility follows the text
        // that `initData` sets later.
        accountEdit.addTextChangedListener(accountWatcher);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // 开启短信验证且未绑定手机时，先进入验证页面
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent it = new Intent(this, AuthCodeActivity.class);
            it.putExtra("from_which_page", 9);
            startActivityForResult(it, 1);
        }
        // The layout is set even when the SMS screen was started, so the views exist when that
        // screen returns.
        setContentView(R.layout.ql_activity_login_qq);
        app = QlMobileApp.getInstance();
    }

    private void showAuthTypeDialog(final SparseArray<KeyValue> options) {
        // The entry whose code equals the current `safeType` is preselected. Picking one saves
        // `auth_code_qq`, switches the field between captcha and password input, and makes a new
        // captcha for code 0.
        String[] accounts = new String[options.size()];
        int selected = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value == safeType) {
                selected = i;
            }
            accounts[i] = options.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(accounts, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int index) {
                app.spUtils.putInt("auth_code_qq", options.get(index).value);
                safeType = options.get(index).value;
                if (options.get(index).value == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authCheckButton.setText(choice);
            }
        });
        dialog.show();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // 100 carries progress and success replies told apart by arg1/arg2, 106 a failed login,
        // 204 a lost connection, and 102 an error text from the server.
        switch (msg.what) {
            case 100:
                // This reply (arg2 146, arg1 0) is what sends the real login request. The password
                // and command password are reread from the fields at that moment.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    password = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    loginWithIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // Login accepted. The values sent are copied into `mBasicInfo`, because the
                    // risk, password-change and evaluation requests read them from there.
                    dismissProgressDialog();
                    // 验证保存登录信息
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = password;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;

                    // With `qqSdxEnable`, a non-empty `AccountHint` must be acknowledged before
                    // the risk notice; without `qqSdxEnable` the login completes directly.
                    if (app.qqSdxEnable) {// 显示风险告知书
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", accountHint);
                            args.putString("dialog_button", getString(R.string.ql_ok));

                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem info) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // The command password was changed. The new value replaces the stored one, and
                    // the login finishes the same way as `completeLogin`'s normal branch.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0 && msg.obj instanceof MDBFNew) {
                    String modifyTip = app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag;
                    showEvaluationDialog(modifyTip);
                }
                break;
            case 106:
                dismissProgressDialog();
                app.isTradeLogin = false;
                // arg1 1 means the connection itself failed, so the server-choice prompt is
                // offered. Otherwise any string in `obj` is shown as a toast.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 204:
                dismissProgressDialog();
                // If the network is up, the server is blamed and a new one is offered; otherwise
                // only a network toast appears.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    // `suppressErrorTip` is inherited; when set, the text is ignored and only the
                    // captcha is renewed.
                    if (!suppressErrorTip) {
                        String tip = (String) msg.obj;
                        // For broker code 34, a machine-binding message retries the login at once
                        // with `safeType` 1. The progress dialog stays open and the captcha is not
                        // renewed on this path.
                        if (iniFile.ReadInt("login", "qsdm", 0) == 34) {
                            if (tip.contains("您的账户已做过机器绑定")) {
                                L.e("您的账户已做过机器绑定");
                                //执行自动登录
                                safeType = 1;
                                loginWithIp(account, password, accountType);
                                return;
                            }
                        }
                        dismissProgressDialog();
                        // A connection-failure text offers the server choice; other texts are
                        // shown only when no alert dialog is open.
                        if (tip.contains("连接交易服务器失败")) {
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        } else if (alertDialog == null || !alertDialog.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }

                    }
                }
                refreshAuthCode();
                break;
        }
    }

    private int countOccurrences(String inputString, String subString) {
        // Counts matches, including overlapping ones, since each search restarts one past the
        // previous hit: "aaa" with "aa" gives 2, and "x|y|z" with "|" gives 2. The -2 start value
        // makes the first search begin at index 0.
        int count = 0;
        int lastIndex = -2;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex = inputString.indexOf(subString, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> options) {
        // The entry whose code equals `accountType` is preselected. Picking one saves
        // `account_type_qq`, updates `accountType` and the label, and code 7 selects the
        // customer-number wording.
        String[] accounts = new String[options.size()];
        int selected = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).value == accountType) {
                selected = i;
            }
            accounts[i] = options.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(accounts, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int index) {
                app.spUtils.putInt("account_type_qq", options.get(index).value);
                accountType = options.get(index).value;
                if (options.get(index).value == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    public void loginWithIp(final String account, final String tradePwd, final int type) {
        // Looks up the public IP asynchronously and falls back to the local address on failure;
        // both paths then send the same login.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLogin(account, tradePwd, type, ip);
            }
        });
    }

    private void sendLogin(String account, String tradePwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean loginBean = new TradeLoginBean();
        // `att` 6 and `market` 0 are fixed values for every login from this screen. The device
        // fields come from what `onClick` or `onRequestPermissionsResult` stored in `app`.
        loginBean.type = type;
        loginBean.att = 6;
        loginBean.market = 0; // 市场
        loginBean.account = account; // 资金账号
        loginBean.tradePwd = tradePwd; // 交易密码
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;

        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;
        loginBean.code_yyb = app.yybCode;
        // Sent as device model and OS release joined by a comma.
        loginBean.phoneOs = Build.MODEL + ',' + Build.VERSION.RELEASE;
        // Only `safeType` 4 sends the field text as `safePwd`; every other method sends an empty
        // string.
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;
        // Re-pointing the handler first makes the reply reach this screen's `onReceiveMessage`.
        // The serialized request is stored under `qqlogin_info` even when no connection exists.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(loginBean);// 发起登录
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginBean));
    }

    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Uses the account and password saved in `mBasicInfo`, so it can only run after a login
        // reply was accepted.
        ModfiyPwdBean pwdBean = new ModfiyPwdBean();
        pwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        pwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        pwdBean.pwd = pwd;
        pwdBean.newPwd = newPwd;
        pwdBean.pwdType = pwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(pwdBean);
        }
    }

    private void showBroker(BrokersInfo info) {
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        //根据券商id显示图标
        String imgIconName = "appicon_" + info.qsdm; // 取图片文件名，由qsdm控制
        int imgId = getResources().getIdentifier(imgIconName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) // 未找到，设为默认图标
            imgId = R.mipmap.login_icon;
        brokerIcon.setImageResource(imgId);
        // Addresses come from the saved `addr_list` and from the bundled `brokers.cfg`. The set
        // drops duplicates found in both sources but does not keep their order.
        HashSet<String> addrSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of `|` characters bounds the keys tried: with three, `addr1` to `addr3`
            // are read. The loop stops at the first key with no value.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int count = 1; count <= addrCount; count++) {
                String tempString = STD.getPara(serverAddrList, "addr" + count, '=', ',');
                if (TextUtils.isEmpty(tempString)) {
                    break;
                }
                // Keeps entries that name this broker but do not contain 股票 ("stock"), storing the
                // part before the first `|`.
                if (tempString.contains(info.qsName) && !tempString.contains("股票")) {
                    L.i(TAG, "serveraddr:" + tempString);
                    addrSet.add(tempString.split("\\|")[0]);
                }
            }
        }
        MIniFile minif = new MIniFile();
        minif.setData(minif.getFromAssets(context, "brokers.cfg"));
        String addrList = minif.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int count = 1; count <= addrCount; count++) {
            String tempString = STD.getPara(addrList, "addr" + count, '=', ',');
            if (TextUtils.isEmpty(tempString)) {
                break;
            }
            if (tempString.contains(info.qsName) && !tempString.contains("股票")) {
                L.i(TAG, "localaddr:" + tempString);
                addrSet.add(tempString.split("\\|")[0]);
            }
        }
        List<String> addrListToSave = new ArrayList<>();
        addrListToSave.addAll(addrSet);
        for (String address : addrListToSave) {
            L.i(TAG, "Final addr--->" + address);
        }
        // After saving, the trade addresses are rebuilt, the configuration file is reset and
        // reloaded, and `loadLoginConfig` reruns so the type and security options match the new
        // broker.
        app.spUtils.putArray(addrListToSave, "addr_trade_qq");
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    private void startTradeLogin(List<String> address) {
        // Clears the selecting flag so later errors can prompt again. A null connection after init
        // means no address was usable, so the progress dialog is closed.
        addressSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(address);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected link starts keep-alive, while an already connected one starts the session
        // with a fixed version string. The reply then arrives as message 100 in
        // `onReceiveMessage`.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    private void sendRiskCheck(String msg) {
        // Reports the button value picked in the risk dialog together with the stored account and
        // password; the handler is reset so the reply comes back here.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = msg;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * 之前连接的ip地址出错，再次选择服务器,并重新登录
     */
    private void showErrorDialog(String msg) {
        // Skipped while the server-choice dialog is open. An older alert is dropped so only one
        // shows, and OK opens `showAddressChoice`.
        if (addressSelecting) return;
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
                alertDialog.dismiss();
                alertDialog = null;
            }
            alertDialog = new DialogUtils(this, "提示", msg, null, true);
            alertDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    alertDialog.dismiss();
                }

                @Override
                public void onClickOk() {

                    showAddressChoice();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->" + "DialogShow:" + e.toString());
        }
    }
}
