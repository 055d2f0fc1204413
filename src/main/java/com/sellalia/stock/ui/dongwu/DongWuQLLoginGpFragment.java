/*
 * Drives the stock-trading login screen. It loads the broker, account-type, security-mode and
 * department options from ini configuration, validates the form, and then connects and logs in
 * over the shared trade connection in `app.mTradegpNet`. Replies come back as handler messages in
 * `dispatchMessage`. They move the flow on in stages: connected, then logged in, then an optional
 * account hint and risk dialog, then a forced command-password change or success. A
 * risk-questionnaire fetch chain is the other branch. On success the account is saved into
 * numbered preference slots, the login time and department are persisted, and the host activity is
 * finished. Most state is shared through the global `app` object and its `spUtils` preferences.
 */
package com.sellalia.stock.ui.dongwu;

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
 * Fragment hosting the login form. It handles every view click itself through `onClick`; the
 * broker row is the one exception and has its own listener.
 */
public class DongWuQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DongWuQLLoginGpFragment.class.getSimpleName();
    /**
     * Shared serializer that `AccountTool` uses to read and write the `GP_Account` preference
     * slots.
     */
    public Gson gson = new Gson();
    /**
     * Preference store passed to `AccountTool`. It is assigned in `initData`, so account-slot
     * helpers must not run before that.
     */
    public SPUtils prefs;
    /**
     * Holds the department list when `initDepartmentSpinner` finds departments are required.
     */
    protected MIniFile tradZtCfg;
    /**
     * A new popup is built on every tap of the login-duration row and replaces the previous
     * reference.
     */
    LoginPopupWindow loginPopupWindow;
    private TextView backButton;
    private TextView titleText;
    private ImageView brokerIcon;
    private TextView brokerNameText;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button checkButton;
    private LinearLayout loginPopupLayout;
    private TextView loginMinuteText;
    private RelativeLayout yybCodeLayout;
    private Spinner yybSpinner;
    private ImageView yybImageButton;
    private ImageView userAccountButton;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    private Button loginButton;
    private TextView clearButton;
    /***
     * 选择营业部的Adapter
     */
    private myAdapter yybAdapter = null;
    /***
     * 所有营业部，每项为 营业部名称,营业部编码
     */
    private static String[] depAccountItems = null;
    /**
     * Either 1 (department required and shown) or -1. It is set from config in
     * `initDepartmentSpinner`, and `saveDepartment` persists only when it is 1.
     */
    private int needDepartment = -1;
    /**
     * Raw "name,code" entry of the selected department. The adapter's `getView` writes it while
     * drawing the selected row.
     */
    private String selectedDep = "";
    /***
     * 值为4标明要启用安全认证 0 验证码验证
     */
    private int safeType;
    /***
     * 账户类型 7：客户号 其他：资金账号
     */
    private int accountType;
    /***
     * 选择营业部的位置
     */
    private int selectedDepIndex = -1;
    /***
     * 登录验证码开关 1：启用图片验证码
     */
    private int authCodeMode = -1;
    /**
     * Last generated picture code. `checkInput` compares the typed text against it exactly, case
     * included, after trimming.
     */
    private String authCode;
    private AuthCode authCodeGen = new AuthCode();
    private String account;
    private String password;
    /**
     * Second credential sent with the login. It is read from the code field when the connection
     * comes up and replaced by the new value once a password change is submitted.
     */
    private String commandPwd;
    private MIniFile tradeCfg = null;
    /**
     * Account types in config order, keyed 0..n-1. The dialogs and `initAccountTypes` index them
     * by position.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    /**
     * Security modes in config order, keyed 0..n-1. Each code is compared against `safeType`.
     */
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();
    /**
     * Unmasked account behind the masked text shown in `accountEdit`. The login click maps the
     * masked display back to this value.
     */
    private String zjzhAccount;
    /**
     * Built from reply 36, gets its answers from reply 37, and is handed to the questionnaire
     * activity after reply 39. Each step rebuilds or fills this same list.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Server addresses used for a normal login click. It is the saved broker list narrowed by
     * `filterByKeyword` with the user's saved address choice.
     */
    private List<String> tradeAddrs;
    private DialogUtils addrDialog;
    /**
     * True while the server chooser is on screen, and keeps `showErrorDialog` quiet meanwhile.
     * Only `connectTrade` and a chooser selection reset it, so dismissing the chooser without
     * choosing leaves it set until the next connection.
     */
    private boolean addrSelecting;
    /**
     * 风险协议索引
     */
    private String protocolIndex;
    /**
     * Opens broker selection by router path. The chosen broker comes back as a `BrokersEvent` in
     * `onEvent`.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * 登录成功处理
     */
    private void onLoginSuccess() {
        // Success sequence. The account is remembered for prefill, then saved into a fresh slot
        // with duplicates removed. Then the login event is posted, the time and department are
        // stored, and the host activity closes.
        app.spUtils.putString("account_gp", account);
        clearDuplicateAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveDepartment();
        getActivity().finish();
    }

    /**
     * 提示交易风险
     */
    private void showRiskDialog() {
        // With no risk text the dialog is skipped and login proceeds. Otherwise the outcome
        // depends on `ForceRiskBJ` and on the `value` of the button the user taps.
        String RiskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(RiskInfo)) {
            Bundle mbundle = new Bundle();
            mbundle.putString("dialog_content", RiskInfo);
            mbundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(mbundle);
            // Captured before the dialog shows, so the click handler uses the value present when
            // the dialog opened.
            String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // An empty or "0" flag makes the dialog a plain confirmation: a button value
                    // "0" aborts and any other value logs in. Neither later branch matches these
                    // flag values, so nothing further runs.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
//                        利用互斥功能
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        }
                        proceedLogin();
                    }
                    
                    // With flag "1", values "1" and "2" log in, "0" aborts, and "3" and "4" open
                    // the risk protocol instead of logging in. Any other value falls through with
                    // no action.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            proceedLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String qqbIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(qqbIniURL)) {
                                return;
                            }
                            // A URL starting with "http" in any case opens in an external viewer
                            // through `ACTION_VIEW`. Other text is treated as comma-separated: the
                            // first character of its second field becomes the protocol index, so
                            // "a,7b" gives "7". That index starts the question fetch chain.
                            if (qqbIniURL.toLowerCase().startsWith("http") || qqbIniURL.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(qqbIniURL);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                // Needs at least one comma in the text; with none, `split(",")[1]`
                                // throws `ArrayIndexOutOfBoundsException`.
                                protocolIndex = qqbIniURL.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                sendRiskProtocolC(protocolIndex);
                            }
                            return;
                        }
                    }
                    
                    // `MutualBJ` equal to "1" decides whether the chosen value is also reported to
                    // the server through `sendMutualValue`.
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Flag "2" matches flag "1", except that the choice is reported when
                    // `MutualBJ` is "1". A "0" choice there only sends the vote and stays on the
                    // screen.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualValue(mutualInfoItem.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String qqbIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (TextUtils.isEmpty(qqbIniURL)) {
                                return;
                            }
                            if (qqbIniURL.toLowerCase().startsWith("http") || qqbIniURL.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(qqbIniURL);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                protocolIndex = qqbIniURL.split(",")[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                sendRiskProtocolC(protocolIndex);
                            }
                            return;
                        }
                    }
                }
            });
            // `getFragmentManager` is the fragment's parent manager. The tag lets the dialog be
            // found by name.
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /***
     * 验证
     */
    private boolean checkInput() {

        // 检验机器绑定的类型
        if (safeType != 0) {
            // Any non-zero security mode skips local checks, and only the server evaluates the
            // code typed for it.
            return true;
        }
        // Only picture-code mode 1 checks the field locally. Every other mode value passes.
        switch (authCodeMode) {
            case 1: {
                String inputCode = authCodeEdit.getText().toString().trim();
                if (inputCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else {
                    // On a mismatch the code is regenerated, so the same wrong guess cannot be
                    // retried against the old image.
                    if (authCode.equals(inputCode)) {
                        return true;
                    } else {
                        showMessageDialog("验证码不正确!");
                        refreshAuthCode();
                        return false;
                    }
                }
            }
            default:
                return true;
        }

    }

    /**
     * 刷新图片验证码
     */
    private void refreshAuthCode() {
        // Makes a new 4-character code and draws it as the image background.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds in picture-code mode prefill the answer. Release builds always clear the
        // field, and debug builds in other modes leave it untouched.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    private int getBusinessCode() {
        // Returns the department index stored under `Busines_Code` by `saveDepartment`. It is used
        // as the spinner's starting position.
        return TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code")) ? 0 : app.spUtils.getInt("Busines_Code");
    }

    /**
     * 登陆
     */
    private void proceedLogin() {
        /***检测是否需要修改认证口令**/
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            // A `loginType` of "1" forces a command-password change. Login then completes only
            // when reply 25 confirms the change.
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }


    /**
     * 业务账号类型
     */
    private void initAccountTypes() {
        // Loaded lazily. `applyBrokerInfo` reloads it after switching broker before calling this
        // method again.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both options are '|'-separated lists of ','-separated fields. For account types, field 1
        // is the label and field 2 the code, as read by `STD`.
        String tmpType = tradeCfg.ReadString("login", "账号类型", "");
        String tmpSafeType = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String accountTypeString = tmpType;
        String[] at = accountTypeString.split("\\|");
        // With one entry or fewer there is nothing to choose, so the type arrow is hidden.
        // `onClick` also ignores taps in that case.
        if (at.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (at.length > 0) {
            for (int i = 0; i < at.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(at[i], 1, ',');
                keyValue.code = STD.getValueInt(at[i], 2, ',');
                int isDefault = STD.getValueInt(at[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // A stored -1 means no type was saved yet, so the first configured entry's code is used.
        // That entry exists because split always returns at least one element.
        int type = app.spUtils.getInt("account_type_gp", -1);
        if (type == -1) {
            type = accountTypes.get(0).code;
        }
        // Code 7 is labelled customer number, as the `accountType` field comment states. Every
        // other code is labelled fund account.
        if (type == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = type;
        // 安全方式 解析 初始化
        String[] sa = tmpSafeType.split("\\|");
        authCodeTypes.clear();
        if (at.length > 0) {
            // Security modes take the label from field 1 and the code from field 3, which differs
            // from the account-type layout above.
            for (int i = 0; i < sa.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(sa[i], 1, ',');
                keyValue.code = STD.getValueInt(sa[i], 3, ',');
                int swtich = STD.getValueInt(sa[i], 2, ',');
                authCodeTypes.put(i, keyValue);
            }
        }
        // 初始化界面选择的 安全方式
        initAuthType();
        // 二级营业部
        initDepartmentSpinner();
    }

    /**
     * 删除重复的账户
     */
    private void clearDuplicateAccount() {
        // Scans slots `GP_Account0` to `GP_Account{COUNTGP}` and clears only the first slot
        // holding the same account name. Slots are not compacted. For example, COUNTGP 3 with the
        // account in slot 2 clears slot 2; `saveAccount` then writes slot 4 and the stored count
        // becomes 4.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null) {
                //清除相同的账号
                if (TextUtils.equals(AccountTool.getUser(gson, prefs, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(prefs, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        // Persists the count that `saveAccount` has just incremented. `initData` reloads it so
        // slot numbering continues across launches.
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 初始化安全方式
     */
    private void initAuthType() {
        // Does nothing when no modes are configured, which leaves `safeType` at its previous
        // value. Otherwise it picks the saved mode, or the first configured one, and sets the code
        // field and selector for it.
        if (authCodeTypes.size() > 0) {
            int defType = app.spUtils.getInt("auth_code_gp", -1);
            if (defType == -1) {
                defType = authCodeTypes.get(0).code;
            }
            int size = authCodeTypes.size();
            // With several modes the selector stays visible and shows the matching label. Mode 0
            // shows the picture image with plain numeric input, and other modes hide it and mask
            // the digits.
            if (size != 1) {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == defType) {
                        checkButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (defType == 0) {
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
            } else {
                // With a single mode there is nothing to switch, so the selector is hidden in
                // picture mode. It stays only as a label of the one non-picture mode.
                if (authCodeTypes.get(0).code == 0) {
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
                    checkButton.setText(authCodeTypes.get(0).label);
                }
            }

            // 系统默认安全方式
            safeType = defType;
        }
    }

    /**
     * 保存营业部信息
     */
    private void saveDepartment() {
        // `selectedDepIndex` is captured in the adapter's `getView`. It stays -1 if the spinner
        // never drew its selected row.
        if (needDepartment == 1) {
            //  保存营业部index
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    /**
     * 保存账户信息
     */
    private void saveAccount() {
        //保存帐号信息
        app.COUNTGP++;
        // `COUNTGP` was incremented just before, so the new slot number is the old count plus one.
        // The slot holds the account, its password and one `Shares` entry per holder code in
        // `gdzhList`.
        Account account_data = new Account();
        String obj = account;
        String obj2 = password;
        account_data.accName = obj;
        account_data.accPwd = obj2;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String shares = stockHolderInfo.gdzh;
            Shares shr = new Shares();
            shr.shaName = shares;
            account_data.lst.add(shr);
        }
        // Written under `GP_Account` plus the new count. `clearDuplicateAccount` later scans up to
        // that same number.
        AccountTool.saveUser(account_data, gson, prefs, "GP_Account" + app.COUNTGP);
    }

    /**
     * 保存登录时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {

        String loginDate = "";
        long currentTimeMillis = System.currentTimeMillis();
        // Formats in the device's default time zone, producing a 19-character string stored under
        // `login_time_gp`.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(currentTimeMillis);
        loginDate = simpleDateFormat.format(date);
        L.e("当前时间：" + loginDate);
        app.spUtils.putString("login_time_gp", loginDate + "");
    }

    /**
     * 二级营业部下拉框初始化
     */
    private void initDepartmentSpinner() {
        if (null == tradeCfg) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact text "yes" enables departments. Any other value, including the "no"
        // default, hides the row.
        String tmp = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(tmp, "yes")) {
            needDepartment = 1;
        } else {
            needDepartment = -1;
        }

        if (needDepartment == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            tradZtCfg = app.getTradZtMIniFile();
            // `DepAccount` gives the count N. Entries are read from keys dep1 to depN into array
            // slots 0 to N-1, so dep3 lands in index 2.
            int count = tradZtCfg.ReadInt("trade_zhongtai", "DepAccount", 0);
            depAccountItems = new String[count];
            for (int i = 0; i < count; i++) {
                String value = "dep" + ((int) (i + 1));
                String fgkh = tradZtCfg.ReadString("trade_zhongtai", value, "");
                // An empty entry leaves a null slot, which the adapter draws as a blank row that
                // can never become the selected department.
                if (fgkh.length() > 0) {
                    String name = STD.getValue(fgkh, 1, ',');
                    // Only field 1 (name) and field 3 (code) are kept, rejoined as "name,code".
                    // The adapter splits that pair again.
                    int code = STD.getValueInt(fgkh, 3, ',');
                    depAccountItems[i] = name + "," + code;
                }
            }
            // `depAccountItems` is static, so the array is shared by every instance of this
            // fragment and replaced on each call.
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // 初始化选择营业部
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 选择服务器地址
     */
    private void showTradeAddrDialog() {
        // Uses the full saved broker address list rather than the filtered `tradeAddrs`. Each
        // entry shows its second '|' field, and the one equal to the current address is
        // preselected and marked.
        List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String dfltServerAddr = app.mConnectAddress.gpAddress;
        int selectItem = 0;
        // Nothing is shown when no addresses are saved. In that case `addrSelecting` stays
        // unchanged.
        if (addrs != null && addrs.size() >= 1) {
            List<String> servers = new ArrayList<>();
            int i = 0;
            for (String srv : addrs) {
                String strSrv = STD.getValue(srv, 2, '|');
                if (TextUtils.equals(srv, dfltServerAddr)) {
                    selectItem = i;
                    strSrv += " (当前连接服务器)";
                }
                servers.add(strSrv);
                i++;
            }
            addrSelecting = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(context);
            dialog.setTitle("选择交易服务器");
            dialog.setData(servers, selectItem, new SingleChoiceDialog.IOnClickListener() {
                        @Override
                        public void onSelected(String item, int position) {
                            List<String> addrs_new = new ArrayList<>();
                            // Connects to only the chosen address by passing a one-element list to
                            // `connectTrade`.
                            addrs_new.add(addrs.get(position));
                            L.i("address==选择==>" + addrs_new.get(0));
                            connectTrade(addrs_new);
                            addrSelecting = false;
                        }
                    }
            );
            dialog.show();
        }
    }

    /***
     *修改口令
     */
    private void showChangePwdDialog() {

        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        // The inflated view is passed to `modfiyPwd`, so its three password fields are read from
        // this dialog layout.
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    public void initBase() {
        // Broker selection applies only when `qsdm` in the main ini is exactly 0. A missing key
        // reads as -1, and then the method returns before restoring a broker or wiring the broker
        // row.
        int brokerCode = iniFile.ReadInt("login", "qsdm", -1);
        if (brokerCode != 0) {
            return;
        }

        // A saved non-zero broker code restores that broker. `applyBrokerInfo` then rebuilds the
        // address list and reloads the broker's config.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        //  选择 账号类型 == 添加点击事件
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row becomes tappable only when no broker is set or no trade login is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    protected void bindListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybImageButton.setOnClickListener(this);
        userAccountButton.setOnClickListener(this);
        userAccountButton.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this); // 选择 账号类型 == 添加点击事件
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The password field opens the fragment's keyboard dialog on touch rather than the system
        // keyboard.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /***
     *修改口令
     * */
    public void modfiyPwd(View view) {
        EditText pwdEd = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwdEd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEd = (EditText) view.findViewById(R.id.et_confirmPwd);
        // Checks run in order: old password, new password, confirmation, then equality. The first
        // failure shows a toast and nothing is sent.
        String phonePwd = pwdEd.getText().toString().trim();
        if (TextUtils.isEmpty(phonePwd)) {
            showToast("请输入原密码");
            return;
        }

        String newPwd = newPwdEd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        String confirmPwd = confirmPwdEd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        // Stored before sending so reply 25 can record the new value as the command password.
        commandPwd = newPwd;
        sendModifyPwd(phonePwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = this.getActivity();
        // A cancel from any activity started here, either the SMS verification or account
        // management, finishes the whole host activity.
        if (resultCode == Activity.RESULT_CANCELED) {
            this.getActivity().finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            // The account is re-resolved below through `replaceIfMasked`. If the field still shows
            // the masked text, the raw `zjzhAccount` is used for login.
            account = accountEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            String tmpAcc = accountEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();
            // Network is checked before the empty-field checks, so an offline user sees the
            // network message first.
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(tmpAcc)) {
                showToast("输入账户不能为空！");
                return;
            }
            account = StringUtils.replaceIfMasked(tmpAcc, zjzhAccount);
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkInput()) {
                if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
                    if (!checkPrivacyChecked(R.id.cb_agree)) {
                        return;
                    }
                }
                // Without phone-state permission only the tip dialog is shown and no connection
                // starts. A grant with request code 122 resumes in `onRequestPermissionsResult`.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are collected into `app` here because `loginTrade` copies
                    // them into the login request.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddrs);
                }
            }
        } else if (id == R.id.layout_logingp_on) {
            // The callback stores the chosen duration under `ProgressTimeGP_progress` and in
            // `app`. `initView` reads it back on the next visit.
            loginPopupWindow = new LoginPopupWindow(getActivity(), 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String str) {
                        loginMinuteText.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", str);
                        app.ProgressTimeGP = str;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) {// 账户管理
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            // Request code 1. The chosen account returns with result 577 and is handled in
            // `onActivityResult`.
            startActivityForResult(intent, 1);

        } else if (id == R.id.iv_authCode) {// 图片验证码
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            /*账户类型；*/
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);

        } else if (id == R.id.bt_check) {
            /*安全方式;*/
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * 选择券商
     *
     * @param event 选择券商事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // A null broker is ignored. Otherwise the broker is applied and its code and name are
        // persisted, so `initBase` restores it next time.
        final BrokersInfo info = event.getBrokers();
        if (info == null) return;
        applyBrokerInfo(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // A grant repeats the login click's identifier collection and connects. A refusal
                // stores placeholder identifiers and does not connect.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //同意权限
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddrs);
                } else {
                    //拒绝权限
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                break;
            default:
                break;
        }
    }

    private void connectTrade(List<String> addrs) {
        // Clears the chooser flag so connection errors can show the retry dialog again.
        addrSelecting = false;
        showProgress("登录中，请稍侯...");
        // Builds the trade connection from the given addresses. A null result means there was
        // nothing to connect to, for example an empty list.
        app.initGpTradeNet(addrs);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // Points the shared connection's replies at this fragment's handler. Every sender in this
        // file repeats this because other screens may use the same connection.
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // Only an already connected object gets `startTradeConnect`; a disconnected one is
        // released instead.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * 互斥投票
     */
    private void sendMutualValue(String mutualValue) {
        // Sends the risk-dialog choice using the account and password stored in `mBasicInfo` at
        // login.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app == null) return;
        if (app.mTradegpNet == null) return;
        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdx(sdxInfo);
    }

    /**
     * 查询风险测评试题
     */
    private void sendRiskProtocolC(String index) {
        // First step of the questionnaire chain. Its reply is 36, which triggers
        // `sendRiskProtocolD` with the same `protocolIndex`.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app == null) return;
        if (app.mTradegpNet == null) return;
        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdxFlow(sdxInfo);
    }

    /**
     * 查询试题答案
     */
    private void sendRiskProtocolD(String index) {
        // Second step. Its reply is 37, which attaches answers to `riskQuestions` and triggers
        // `sendRiskProtocolE`.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app == null) return;
        if (app.mTradegpNet == null) return;
        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdxOther(sdxInfo);
    }

    /**
     * 查询试卷信息
     */
    private void sendRiskProtocolE(String index) {
        // Last step. Its reply is 39, which opens the questionnaire screen with the collected
        // questions.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = index;
        if (app == null) return;
        if (app.mTradegpNet == null) return;
        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdxDetail(sdxInfo);
    }

    /**
     * 显示无法连接交易服务器的对话框
     */
    private void showErrorDialog(String message) {
        // Suppressed while the server chooser is open, so a failure cannot stack a second dialog
        // over it.
        if (addrSelecting) return;
        try {
            // At most one error dialog exists. An open one is closed and replaced.
            if (addrDialog != null && addrDialog.isShowing()) {
                addrDialog.cancel();
                addrDialog.dismiss();
                addrDialog = null;
            }
            addrDialog = new DialogUtils(context, "提示", message, null, true);
            addrDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    addrDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK leads to the server chooser, where a selection reconnects to the chosen
                    // address.
                    showTradeAddrDialog();
                    addrDialog.dismiss();
                }
            });
            addrDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    @Override
    public int getLayoutId() {
        // 是否开启短信验证
        iniFile = app.getMIniFile();
        int isSmsOpen = iniFile.ReadInt("SmsSwitch", "switch", 0);
        // With SMS verification switched on and no saved phone number, verification starts first.
        // Cancelling it ends the screen through `onActivityResult`.
        if (isSmsOpen == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // Broker setup runs before `initAccountTypes` because it may reload `tradeCfg` for the
        // chosen broker.
        initBase();
        initAccountTypes();
        titleText.setText(R.string.ql_gp_trade_login);
        String account_gp = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account_gp)) {
            zjzhAccount = account_gp;
            accountEdit.setText(StringUtils.maskSensitive(account_gp));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        // `authCodeMode` was read in `initData`. Only mode 1 shows the picture-code row and
        // creates the first code.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        String progress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progress)) {
            loginMinuteText.setText(progress + "分钟");
            app.ProgressTimeGP = progress;
        } else {
            // With no saved duration, whatever value `app.ProgressTimeGP` already holds is
            // displayed.
            loginMinuteText.setText(app.ProgressTimeGP + "分钟");
        }
        tradeAddrs = app.spUtils.getArray("addr_trade_gp");
        // `filterByKeyword` narrows the saved list using the user's stored address choice. That
        // narrowed list is what a login click connects to.
        tradeAddrs = filterByKeyword(tradeAddrs, app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Picture-code mode defaults to 0, which keeps the picture-code row hidden.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backButton = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        loginMinuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView txtYybTitle = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybImageButton = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userAccountButton = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(getActivity());
        // Restores the slot counter so new accounts take numbers after those saved in earlier
        // runs.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        accountEdit.addTextChangedListener(accountWatcher);
        bindListeners();
        // The agreement checkbox exists only when `isSupportNewPrivacyBroker` is true. The login
        // click checks it only under the same condition.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /***
     *修改口令
     * */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Authenticates the request with the current password from `mBasicInfo` and sends the old
        // and new values with the given type. Reply 25 confirms success.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app == null) return;
        if (app.mTradegpNet == null) return;
        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.changePassword(modfiyPwdBean);
    }

    /**
     * 获得某个字符串大串中包含子串的个数
     */
    private int countOccurrences(String big, String small) {
        // -2 marks the first pass, so the search starts at 0. Each later search starts one past
        // the previous hit, so overlapping matches count. For example, "a|b|c" with "|" finds
        // index 1, then 3, then -1, giving 2; "aaa" with "aa" also gives 2.
        int lastIndex = -2;
        int count = 0;
        while (lastIndex != -1) {
            if (lastIndex == -2)
                lastIndex = -1;
            lastIndex += 1;
            lastIndex = big.indexOf(small, lastIndex);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // `what` 100 carries a stage in `arg1`. 102 carries a `String` error. 107 and 205 report
        // connection problems.
        switch (msg.what) {
            case 100: {
                switch (msg.arg1) {
                    // 连接交易服务器成功
                    case 0: {
                        // The connection is up. Fields are re-read so the login uses the current
                        // input, with the code field as the command password.
                        password = pwdEdit.getText().toString().trim();
                        commandPwd = authCodeEdit.getText().toString().trim();
                        startLogin(account, password, accountType);
                    }
                    break;
                    // 登录成功
                    case 1: {
                        // Login accepted. The choices made on this screen are copied into
                        // `mBasicInfo`, where later requests and the risk flow read them.
                        dismissProgress();
                        app.gpAccountInfo.mBasicInfo.safeType = safeType;
                        app.gpAccountInfo.mBasicInfo.accountType = accountType;
                        app.gpAccountInfo.mBasicInfo.PassWord = password;
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        // Only when `gpSdxEnable` is set is an optional account hint shown,
                        // followed by the risk dialog. Otherwise login completes directly.
                        if (app.gpSdxEnable) {
                            String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(hint)) {
                                Bundle mbundle = new Bundle();
                                mbundle.putString("dialog_content", hint);
                                mbundle.putString("dialog_button", getString(R.string.ql_ok));
                                SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(mbundle);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                        dialog.dismiss();
                                        showRiskDialog();
                                    }
                                });
                                dialog.show(getFragmentManager(), "accounthint");
                            } else {
                                showRiskDialog();
                            }
                        } else {
                            proceedLogin();
                        }
                    }
                    break;
                    // 修改口令成功
                    case 25: {
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        // The new command password from `modfiyPwd` is stored, and then the normal
                        // success path finishes the login.
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        app.isGpLogin = true;
                        onLoginSuccess();
                        saveLoginTime();
                        saveDepartment();
                        getActivity().finish();
                    }
                    break;
                    // 取试题信息成功
                    case 36:
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew testItemsdbf = (MDBFNew) msg.obj;
                        riskQuestions.clear();
                        // Each record gives a question number from field 682 and a title from
                        // field 685. Titles are prefixed with their 1-based position, so the
                        // second record reads "2、" plus the title.
                        int count = testItemsdbf.getRecordCount();
                        for (int j = 0; j < count; j++) {
                            testItemsdbf.seek(j);
                            int tempNo = testItemsdbf.getInt(682);
                            String title = testItemsdbf.getString(685);
                            RiskCheckData data = new RiskCheckData();
                            data.questNo = tempNo;
                            data.orderNum = j + 1;
                            data.title = data.orderNum + "、" + title;
                            riskQuestions.add(data);
                        }
                        sendRiskProtocolD(protocolIndex);
                        break;
                    // 取取答案信息成功
                    case 37:
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew answerSdbf = (MDBFNew) msg.obj;
                        int recordCount = answerSdbf.getRecordCount();
                        // Each answer record names its question in field 682 and its value in
                        // field 687. Answers for unknown questions are dropped.
                        for (int j = 0; j < recordCount; j++) {
                            answerSdbf.seek(j);
                            String tempNo = answerSdbf.getString(687);
                            int questNo = answerSdbf.getInt(682);
                            RiskCheckData tempData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                            if (tempData != null) {
                                tempData.chooseItem.add(tempNo);
                            }
                        }
                        sendRiskProtocolE(protocolIndex);
                        break;
                    // 取试卷信息成功
                    case 39:
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew detailSdbf = (MDBFNew) msg.obj;
                        // The paper title comes from field 693. The list is passed as
                        // `Serializable`, which works because `riskQuestions` is an `ArrayList`.
                        String paperTitle = detailSdbf.getString(693);
                        try {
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
                        break;

                    default:
                        break;
                }
            }
            break;
            case 102: {
                // Non-string objects skip straight to the code refresh.
                if (msg.obj instanceof String) {
                    String info = (String) msg.obj;
                    // For broker code 34, a machine-binding message switches to mode 1 and retries
                    // the login right away. The progress stays open and the code is not refreshed
                    // because the method returns.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && info.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        startLogin(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection failure offers the server chooser. Other text is shown as-is
                    // unless the error dialog is already open.
                    if (info.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (addrDialog == null || !addrDialog.isShowing()) {
                        showMessageDialog(info);
                    }
                }
                // Each failure path except the retry regenerates the picture code, so a new code
                // is needed for the next attempt.
                refreshAuthCode();
            }
            break;
            case 107:
                dismissProgress();
                // `arg1` 1 means the server could not be reached, and the retry dialog is offered.
                // Any other value just toasts a string message if there is one.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // With the network up the retry dialog is offered; without it only a toast
                // appears.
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
     * 展示选择的认证类型 是动态认证还是 图片认证
     */
    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> authCodeTypes) {
        String[] types = new String[authCodeTypes.size()];
        int pos = 0;
        for (int i = 0; i < authCodeTypes.size(); i++) {
            // Preselects the entry whose code equals `safeType`. If none matches, position 0 is
            // used.
            if (authCodeTypes.get(i).code == safeType) pos = i;
            types[i] = authCodeTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, pos,
                new MultifunctionDialog.IOnClickListener() {
                    @Override
                    public void onChoice(String item, int position) {
                        // The choice is saved under `auth_code_gp`, so `initAuthType` restores it
                        // next time. Mode 0 gets a fresh picture code, and other modes clear the
                        // field and mask the digits.
                        app.spUtils.putInt("auth_code_gp", authCodeTypes.get(position).code);
                        safeType = authCodeTypes.get(position).code;
                        if (authCodeTypes.get(position).code == 0) {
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
                        checkButton.setText(item);
                    }
                });
        dialog.show();
    }

    /**
     * 展示选择账户类型 客户号 资金账号
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        String[] types = new String[accountTypes.size()];
        int pos = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            // Preselects the entry matching `accountType`, or position 0 if none matches.
            if (accountTypes.get(i).code == accountType) pos = i;
            types[i] = accountTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, pos,
                new MultifunctionDialog.IOnClickListener() {

                    @Override
                    public void onChoice(String item, int position) {
                        // The choice is saved under `account_type_gp`, so `initAccountTypes`
                        // restores it next time. Code 7 gets the customer-number label.
                        app.spUtils.putInt("account_type_gp", accountTypes.get(position).code);
                        accountType = accountTypes.get(position).code;
                        if (accountTypes.get(position).code == 7) {
                            accountTypeText.setText("账户类型(客户号)");
                        } else {
                            accountTypeText.setText("账户类型(资金账号)");
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 点击连接去登录
     *
     * @param accountTxt 账号
     * @param psw        交易密码
     * @param type       交易密码类型
     */
    public void startLogin(final String accountTxt, final String psw, final int type) {
        // Resolves the public IP asynchronously. On failure the device's local address is sent
        // instead, so the login proceeds either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                loginTrade(accountTxt, psw, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                loginTrade(accountTxt, psw, type, ip);
            }
        });
    }

    /**
     * 交易登录
     */
    private void loginTrade(String accountTxt, String psw, final int type, String ip) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = accountTxt;
        tradeLoginBean.tradePwd = psw;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the typed code as `safePwd`; every other mode sends an empty one.
        if (safeType == 4) { // 进行安全认证
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        // Without a connection nothing is sent, but the request is still stored as JSON under
        // `gplogin_info`.
        if (app != null) {
            TradeGpNet tradeNet = app.mTradegpNet;
            if (tradeNet != null) {
                tradeNet.setHandler(mainHandler);
                app.mTradegpNet.login(tradeLoginBean);
            }
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));
    }

    private void applyBrokerInfo(BrokersInfo info) {
        // Unknown broker codes fall back to the default login icon, because `getIdentifier`
        // returns 0 when no `appicon_` resource exists.
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        // 券商logo
        String imgId = "appicon_" + info.qsdm;
        int imgResId = getResources().getIdentifier(imgId, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgResId);
        brokerIcon.setImageResource(imgResId == 0 ? R.mipmap.login_icon : imgResId);

        HashSet<String> addrSet = new HashSet<>();

        // 从已保存的服务器地址列表取地址
        String serverAddrList = app.spUtils.getString("addr_list");
        // Address strings hold entries `addr1` to `addrN`, with N equal to the count of '|'
        // characters. For example, three '|' characters mean keys `addr1` to `addr3` are checked.
        // The loop stops at the first missing key.
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String addrSection = "addr" + i;
                String addrItem = STD.getPara(serverAddrList, addrSection, '=', ',');
                if (TextUtils.isEmpty(addrItem)) break;
                // Keeps entries naming this broker and not marked 期权, storing only the text before
                // the first '|'.
                if (!addrItem.contains(info.qsName)) continue;
                if (!addrItem.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addrItem);
                    addrSet.add(addrItem.split("\\|")[0]);
                }
            }
        }

        // 从assets目录下的brokers.cfg文件取服务器地址
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String addrSection = "addr" + i;
            String addrItem = STD.getPara(addrList, addrSection, '=', ',');
            if (TextUtils.isEmpty(addrItem)) break;
            if (!addrItem.contains(info.qsName)) continue;
            if (!addrItem.contains("期权")) {
                L.i(TAG, "localaddr:" + addrItem);
                addrSet.add(addrItem.split("\\|")[0]);
            }
        }

        List<String> addrs = new ArrayList<>();
        addrs.addAll(addrSet);

        for (String adr : addrs) {
            L.i(TAG, "Final addr--->" + adr);
        }
        // The merged list replaces the saved addresses, and the login list is re-derived from it
        // with the user's saved choice.
        app.spUtils.putArray(addrs, "addr_trade_gp");
        tradeAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:" + "trade_server" + info.qsdm + ".ini");
        // The broker's own trade config is loaded next. Account types, security modes and
        // departments are then rebuilt from it.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        initAccountTypes();
    }

    /**
     * A label shown in dialogs paired with its numeric code. The code is what gets persisted and
     * compared.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Lists `depAccountItems`. `getView` also records the currently selected department, because
     * nothing else tracks the spinner selection.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depAccountItems == null ? 0 : depAccountItems.length;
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
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String[] yyb = (depAccountItems[position] == null ? "" : depAccountItems[position]).split(",");
            // When the selected row is drawn, the entry, its index and its code are captured. For
            // example, "Dept,123" sets `app.yybCode` to "123", which `loginTrade` sends. A null
            // slot is never captured.
            if (position == yybSpinner.getSelectedItemPosition() && depAccountItems[position] != null) {
                selectedDep = depAccountItems[position];
                selectedDepIndex = position;
                app.yybCode = yyb[1];
            }
            // Shows only the name field; a null slot shows blank.
            holder.textView.setText("" + yyb[0]);
            return convertView;
        }

        /**
         * Cached on the row view so reused rows skip the `findViewById` lookup.
         */
        public final class ViewHolder {
            public TextView textView;
        }
    }

}
