/*
 * Drives a trading-account login screen from start to finish. It loads per-broker login settings
 * from a config file into two lookup tables, for account type and security method, and checks the
 * form. It then connects through the app's shared trade connection with mainHandler as the reply
 * handler. dispatchMessage is the single place where server replies arrive, so the screen moves
 * forward as replies come in: login, account-hint and risk dialogs, an optional forced password
 * change, and a risk questionnaire chain (requests 36, 37, 39). State is shared through fields on
 * app, SharedPreferences keys ending in _qq, and this fragment's fields. initData must run before
 * initView, because initView reads views and authCodeMode that initData sets.
 */
package com.brisavex.ui.huabao.login;

import android.Manifest;
import android.app.Activity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HuaBaoQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HuaBaoQLLoginQQFragment.class.getSimpleName();

    private ImageView brokerIcon; //券商图标
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private EditText authCodeEdit;
    private TextView progressText;
    private TextView brokerNameText;
    private LinearLayout loginQqLayout;
    private String qqAccount; //账号
    private String tradePassword; //交易口令
    private String commandPassword; //认证口令
    public SPUtils prefs;
    private ImageView accountManageIcon;
    private ImageView authCodeImage;
    private String authCode;
    private Button checkButton;
    private int accountType;
    private int safeType;
    /**
     * Loaded lazily by loadLoginConfig and replaced by updateBroker after a broker change, so
     * login options follow the chosen broker.
     */
    private MIniFile tradeCfg = null;
    private LoginPopupWindow loginPopup;
    private RelativeLayout authCodeLayout;
    /**
     * Read from config in initData. Only the value 1 shows the image-code row and makes
     * validateAuthCode check the input; -1 remains until initData runs.
     */
    private int authCodeMode = -1;//是否需要验证码
    /**
     * Produces both the expected code text and its drawable; authCode keeps the last generated
     * text for comparison.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Keyed by row position 0..n-1 in the config table, not by code, so get(0) is the first
     * configured entry.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>(); //账户类型列表
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<>(); //认证方式列表
    /**
     * Filled by the request-36 reply, extended with answers by the request-37 reply, then handed
     * whole to RiskCheckActivity on the request-39 reply.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Single-character index taken from QQBIniURL in showRiskInfo and reused by all three
     * questionnaire requests.
     */
    private String protocolIndex;
    private TextView clearText;
    /**
     * Addresses filtered by the saved selection keyword. Used for the normal login button path,
     * while a server picked in showAddressDialog is passed as a one-element list instead.
     */
    private List<String> addressList;
    private DialogUtils tipDialog;
    /**
     * Set while the server chooser is open so that showErrorDialog does not stack a second dialog
     * on top. It is cleared on selection or when startTradeLogin runs.
     */
    private boolean addressChoosing;
    /**
     * The account box may show a masked string, so the unmasked number is kept here and swapped
     * back in when the login button is pressed.
     */
    private String zjzhAccount; // 保存真实的资金账号

    public Gson gson = new Gson();

    // 账号输入框有内容时显示清除按钮
    TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Toggles the clear button on every edit, including programmatic setText calls from
            // initView and onActivityResult.
            if (editable.length() > 0) {
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    /**
     * Attached to the broker row only by initBase; the chosen broker comes back asynchronously as
     * a BrokersEvent handled in onEvent.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Order matters: the account is saved first, then the saved-account slots are rewritten, then
     * the LoginEvent is posted for any subscribers.
     */
    private void saveLoginAccount() {
        app.spUtils.putString("account_qq", qqAccount);
        updateSavedAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * Without RiskInfo the login completes at once. Otherwise the outcome depends on ForceRiskBJ
     * and the button value returned by the dialog. Example: with ForceRiskBJ "1" and a value of
     * "2", finishLogin runs. With a value of "0" the dialog only closes and the user stays on this
     * screen.
     */
    private void showRiskInfo() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // Captured as final so the listener sees the value present when the dialog was built,
            // even if mBasicInfo changes later.
            final String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                    dialog.dismiss();
                    // Empty or "0" is the lenient mode, where any value other than "0" completes
                    // the login. Control then falls through to the "1" and "2" checks, but neither
                    // can match, so nothing else runs.
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfo.value)) {
                            //do nothing
                        } else {
                            finishLogin();
                        }
                    }

                    // Values "3" and "4" do not finish login. They either open QQBIniURL in a
                    // browser or start the questionnaire chain, and return early. Values outside
                    // 0–4 do nothing.
                    if ("1".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfo.value)) {
                            //do nothing
                        } else if ("1".equals(mutualInfo.value) || "2".equals(mutualInfo.value)) {
                            finishLogin();
                        } else if ("3".equals(mutualInfo.value) || "4".equals(mutualInfo.value)) {
                            String qqBIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBIniUrl)) {
                                // The "http" prefix test already matches "https" URLs. Anything
                                // else is treated as a comma-separated string whose second item
                                // starts with the protocol index.
                                if (qqBIniUrl.toLowerCase().startsWith("http")
                                        || qqBIniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqBIniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // Example: a value of "abc,7x" yields "7" as protocolIndex. A
                                    // string with no comma would make index 1 out of range.
                                    String riski = qqBIniUrl.split(",")[1];
                                    riski = riski.substring(0, 1);
                                    protocolIndex = riski;
                                    L.d(TAG, "mutualInfoClick: " + riski);
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                            return;
                        }
                    }

                    // MutualBJ "1" means the chosen value is also reported to the server with
                    // sendMutualValue before, or instead of, finishing. In this mode a value of
                    // "0" can be reported even though the user stays.
                    String mutualBJ = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfo.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(mutualInfo.value);
                            }
                            //do nothing
                        } else if ("1".equals(mutualInfo.value) || "2".equals(mutualInfo.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(mutualInfo.value);
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("3".equals(mutualInfo.value) || "4".equals(mutualInfo.value)) {
                            String qqBIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqBIniUrl)) {
                                if (qqBIniUrl.toLowerCase().startsWith("http")
                                        || qqBIniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqBIniUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String riski = qqBIniUrl.split(",")[1];
                                    riski = riski.substring(0, 1);
                                    protocolIndex = riski;
                                    L.d(TAG, "mutualInfoClick: " + riski);
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    /**
     * Returns true without checking unless safeType is 0 and authCodeMode is 1. The comparison is
     * exact and case-sensitive against the last generated code.
     */
    private boolean validateAuthCode() {
        if (safeType != 0) return true;
        String authCodeInput = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1)
            return true;
        if (authCodeInput.length() < 1) {
            String str = "请输入验证码!";
            showMessageDialog(str);
            return false;
        } else if (!authCode.equals(authCodeInput)) {
            String str = "验证码不正确!";
            showMessageDialog(str);
            // A wrong entry replaces the code, so the user must read the new image and cannot
            // retry the old one.
            refreshAuthCode();
            return false;
        }
        return true;
    }

    private void refreshAuthCode() {
        // Generates a new 4-character code and shows it as the image's background.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        // createAuthCode is called a second time here, so the bitmap recycled is from a separate
        // drawable, not the one just set as the background.
        Bitmap bitmap = authCodeGenerator.createAuthCode(authCode).getBitmap();
        bitmap.recycle();
        // In debug builds the image code is typed in for the user. Outside debug the field is
        // cleared. In debug with a non-image security method the field is left as it is.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (0 == safeType) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * When the server marks the account with loginType "1", the login is not completed here. The
     * password-change dialog opens instead, and the arg1 25 reply completes it with the same
     * saves.
     */
    private void finishLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginAccount();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Reads two '|'-separated tables from the trade config, one row per option with
     * comma-separated fields. It rebuilds accountTypes and authCodeTypes, restores the saved
     * account type, and then lets updateAuthCodeView set up the security-method widgets.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // 账号类型
        String accTypeTable = tradeCfg.ReadString("login", "账号类型", "");
        // 安全方式
        String safeTypeTable = tradeCfg.ReadString("login", "安全方式", "");
        // 版本号
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accTypeTable);
        L.i(TAG, "安全方式:" + safeTypeTable);

        // 账号类型显示
        String[] accTypeStr = accTypeTable.split("\\|");
        accountTypes.clear();
        // An empty table still splits into one empty row, so the type picker arrow is hidden
        // whenever there are fewer than two account types.
        if (accTypeStr.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        if (accTypeStr.length > 0) {
            for (int i = 0; i < accTypeStr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accTypeStr[i], 1, ',');
                keyValue.code = STD.getValueInt(accTypeStr[i], 2, ',');
                // The result of this third-field read is discarded; only label and code are kept.
                STD.getValueInt(accTypeStr[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }

        // 账户类型显示
        int type = app.spUtils.getInt("account_type_qq", -1);
        // With no saved type, the first configured row decides. Code 7 is shown as the
        // customer-number label, and every other code as the fund-account label.
        if (type == -1) {
            type = accountTypes.get(0).code;
        }
        if (type == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = type;

        // 安全方式显示
        String[] safeTypeStr = safeTypeTable.split("\\|");
        authCodeTypes.clear();
        if (accTypeStr.length > 0) {
            // Security-method rows keep the label in field 1 but take the code from field 3,
            // whereas account rows take it from field 2.
            for (int i = 0; i < safeTypeStr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(safeTypeStr[i], 1, ',');
                keyValue.code = STD.getValueInt(safeTypeStr[i], 3, ',');
                STD.getValueInt(safeTypeStr[i], 2, ',');
                authCodeTypes.put(i, keyValue);
            }
        }

        updateAuthCodeView();
    }

    /**
     * Removes any earlier slot holding the same account name, then appends a fresh slot through
     * saveUserAccount and stores the new counter. Example: with COUNTQQ 2 and the account in slot
     * 1, slot 1 is cleared, the new entry goes to slot 3, and 3 is saved. Slots are never
     * compacted.
     */
    private void updateSavedAccount() {
        String accName;
        // Slots run from QQ_Account0 to QQ_Account{COUNTQQ}, inclusive, which is why the bound is
        // COUNTQQ + 1. Only the first match is cleared.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            Account tpAccount = AccountTool.getUser(gson, prefs, "QQ_Account" + i);
            if (tpAccount != null) {
                accName = tpAccount.accName;
                if (TextUtils.equals(accName, qqAccount)) {
                    AccountTool.clearUser(prefs, "QQ_Account" + i);
                    break;
                }
            }
        }

        saveUserAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void updateAuthCodeView() {

        // Runs only when at least one security method is configured; otherwise safeType keeps its
        // current value.
        if (authCodeTypes.size() > 0) {
            // The saved choice wins. Without one, the first configured code is used, the same
            // default rule as for account type.
            int type = app.spUtils.getInt("auth_code_qq", -1);
            if (type == -1) {
                type = authCodeTypes.get(0).code;
            }
            // With a single method the picker button is hidden for the image code (code 0) and
            // used only as a label for any other code. Its click handler also ignores taps when
            // there are fewer than two methods.
            if (authCodeTypes.size() == 1) {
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
            } else {
                // Shows the label of the first row whose code matches the current type. If none
                // matches, the button keeps its earlier text.
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == type) {
                        checkButton.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }

                // Code 0 means the image code: plain numeric input with the image shown. Any other
                // code hides the image and masks the numeric input as a password.
                if (type == 0) {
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

            }
            // safeType later drives validateAuthCode, the safePwd field of the login request, and
            // the picker's preselection.
            safeType = type;
        }

    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // 获取系统当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new java.util.Date();
        String currentTime = sdf.format(date);
        L.e("当前时间：" + currentTime);
        // Stored as text in the "yyyy-MM-dd HH:mm:ss" format under login_time_qq, using the
        // device's local time.
        app.spUtils.putString("login_time_qq", "" + currentTime);
    }

    /**
     * 登录成功时把账号和密码保存起来
     */
    private void saveUserAccount() {
        // The counter is bumped before writing, so the new account goes to the next slot index.
        // updateSavedAccount then persists this counter.
        app.COUNTQQ++;
        Account add_account = new Account();
        String qqAccount = this.qqAccount;
        String accPwd = tradePassword;
        add_account.accName = qqAccount;
        add_account.accPwd = accPwd;
        // Copies the holder-account numbers returned at login into the saved entry, so
        // qqAccountInfo must already be filled by the login reply.
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String name = info.gdzh;
            Shares m_shares = new Shares();
            m_shares.shaName = name;
            add_account.lst.add(m_shares);
        }
        AccountTool.saveUser(add_account, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 地址选择
     */
    private void showAddressDialog() {

        // Does nothing when no trade addresses are stored. updateBroker is what fills
        // addr_trade_qq.
        final List<String> addrList = app.spUtils.getArray("addr_trade_qq");
        String current_addr = app.mConnectAddress.qqAddress;
        if (addrList == null || addrList.size() < 1) {
            return;
        }
        int position = 0;
        int cursor = 0;

        List<String> arrayList = new ArrayList<>();

        for (String addr : addrList) {
            String value = STD.getValue(addr, 2, '|');
            // The current address is found by exact string equality with the stored entry. If
            // nothing matches, the first row is preselected.
            if (TextUtils.equals(addr, current_addr)) {
                position = cursor;
                value += " (当前连接服务器)";
            }
            arrayList.add(value);
            cursor++;
        }
        // Raised before the dialog opens so that a connection error arriving meanwhile does not
        // open a competing dialog. If the dialog is closed without a choice, the flag stays set
        // until startTradeLogin runs.
        addressChoosing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(arrayList, position, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String content, int position) {
                final List<String> list = new ArrayList<>();
                // Logs in to just the chosen server, ignoring the filtered addressList used by the
                // login button.
                list.add(addrList.get(position));
                L.i("address==选择==>" + list.get(0));
                startTradeLogin(list);
                addressChoosing = false;
            }
        });
        dialog.show();
    }

    /**
     * 修改口令
     */
    private void showChangePwdDialog() {
        // The dialog layout must contain et_pwd, et_newPwd and et_confirmPwd, which modfiyPwd
        // reads on confirmation.
        final View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog builder = new MultifunctionDialog(context);
        builder.setMessageTitle("修改口令");
        builder.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                modfiyPwd(dialogView);
            }
        });
        builder.show();
    }

    /**
     * Exits early unless the main config's qsdm reads exactly 0, with -1 when missing, so with any
     * other value the broker row is neither filled nor made clickable here.
     */
    public void initBase() {
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A saved broker code other than 0 rebuilds BrokersInfo from preferences and reruns
        // updateBroker. That reloads addresses and the login config for that broker.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            updateBroker(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row becomes tappable when no broker is known or the isGpLogin flag is off.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }
    }

    protected void bindClickListeners() {
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
        // The password field opens keyBoardDialog on touch, a field inherited from BaseFragment.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Validates the three fields in order and stops at the first failure with a toast. New and
     * confirmation values must match exactly after trimming.
     */
    public void modfiyPwd(View view) {

        final EditText oldPwdEdit = view.findViewById(R.id.et_pwd);
        final EditText newPwdEdit = view.findViewById(R.id.et_newPwd);
        final EditText confirmPwdEdit = view.findViewById(R.id.et_confirmPwd);

        String pwd = oldPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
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
        // Kept before the request is sent so the arg1 25 success reply can copy it into
        // mBasicInfo.
        commandPassword = newPwd;
        modifyPassword(pwd, newPwd, 4);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone-verification screen started from getLayoutId. Cancelling it ends
        // the login activity and posts LoginEvent(0).
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            EventBus.getDefault().post(new LoginEvent(0));
            getActivity().finish();
        } else if (resultCode == 577) {
            // 保存真实的资金账号
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            // The 577 check ignores requestCode, so any screen returning that code can supply the
            // account. The real number is kept in zjzhAccount, and only the masked form is shown.
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in a fixed order: network, account, password, image code, privacy checkbox,
        // then the phone-state permission. The first failure stops the login.
        if (id == R.id.btn_login_trade) {
            String account = accountEdit.getText().toString().trim();
            tradePassword = pwdEdit.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // 保存真实的资金账号
            qqAccount = StringUtils.replaceIfMasked(account, zjzhAccount);
            // The password is read before the account checks but validated only after the real
            // account number has been resolved.
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }

            // This check may also replace the image code, through refreshAuthCode, when the entry
            // is wrong.
            if (!validateAuthCode()) {
                return;
            }
            if (!checkPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // 动态权限处理
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission only the tip is shown. No login starts here;
                // onRequestPermissionsResult starts it for request code 122.
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are stored on app before connecting, because sendLoginRequest
                // copies them into the login bean.
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                startTradeLogin(addressList);
            }
        } else if (id == R.id.layout_loginqq_on) { // 选择超时时间
            // A new popup is built on every tap. The chosen timeout, in minutes, is saved to
            // preferences and app.ProgressTimeQQ, and initView restores it from there.
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();// 关闭
            } else {
                loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);// 显示
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String content) {
                        progressText.setText(content + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", content);
                        app.ProgressTimeQQ = content;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            // Opens account management with request code 0. Its result reaches onActivityResult,
            // where only resultCode 577 is used.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // Pickers open only when there is a real choice, that is, two or more configured rows.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) return;
            showAuthCodeTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Runs on the main thread because it updates views. A null broker is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent events) {
        BrokersInfo info = events.getBrokers();
        if (info == null) return;
        updateBroker(info);
        // updateBroker must run first, because it rewrites addr_trade_qq, which is filtered here.
        // The broker code and name are then saved so initBase can restore them.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Login proceeds whether or not the permission is granted. On denial, fixed
            // placeholder strings replace the identifiers and the two others are left empty.
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);// IMSI
                    app.ICCID = NetUtils.getICCID(context);// ICCID
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    startTradeLogin(addressList);

                } else {
                    // Permission Denied
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";// ICCID
                    app.LINENUMBER = "";
                    startTradeLogin(addressList);

                }
                break;
        }
    }

    /**
     * Clears addressChoosing, shows progress, and builds the shared connection from the given
     * addresses. A null connection means no usable address and ends the attempt.
     */
    private void startTradeLogin(List<String> addressList) {
        addressChoosing = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // All replies are routed to this fragment's mainHandler and handled in dispatchMessage.
        // The request senders below set the same handler again before each send.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // An unconnected link is started with startKeepAlive, while a connected one gets
        // startConnection. The actual login request is sent later, when the arg1 0 reply arrives
        // in dispatchMessage.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * One row of a config table: the display label and the numeric code sent to the server or
     * compared with safeType and accountType.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    @Override
    public int getLayoutId() {
        // Besides giving the layout, this may start phone verification with request 1 when the
        // SmsSwitch flag is 1 and no phone is saved. Cancelling that screen finishes the activity.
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
        // Broker setup must come before loadLoginConfig, because updateBroker may replace
        // tradeCfg.
        initBase();
        loadLoginConfig();

        //显示上次登录的账号
        String accountStr = app.spUtils.getString("account_qq");
        // The last saved account is shown masked, and the real value is kept in zjzhAccount for
        // the login button.
        if (!TextUtils.isEmpty(accountStr)) {
            zjzhAccount = accountStr; // 保存真实的资金账号
            accountEdit.setText(StringUtils.maskSensitive(accountStr));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

        // 上次选择的超时时间
        String pgTime = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved timeout overrides app.ProgressTimeQQ. Without one, the app's current value is
        // only displayed.
        if (!TextUtils.isEmpty(pgTime)) {
            progressText.setText(pgTime + "分钟");
            app.ProgressTimeQQ = "" + pgTime;
        } else {
            progressText.setText("" + app.ProgressTimeQQ + "分钟");
        }

        // Uses authCodeMode set earlier in initData, so initData must have run before this.
        if (authCodeMode == 1) {//是否显示验证码
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Filters the broker's trade addresses by the saved select_addr_trade_qq keyword. onEvent
        // repeats this after a broker change.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"),
                app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Loaded before initView reads it. A missing key gives 0, which keeps the image-code row
        // hidden.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        brokerNameText = rootView.findViewById(R.id.tv_qs);
        brokerIcon = rootView.findViewById(R.id.iv_qsicon);
        accountEdit = rootView.findViewById(R.id.et_user);
        pwdEdit = rootView.findViewById(R.id.et_pwd);
        accountTypeText = rootView.findViewById(R.id.tv_type);
        loginButton = rootView.findViewById(R.id.btn_login_trade);
        loginQqLayout = rootView.findViewById(R.id.layout_loginqq_on);
        progressText = rootView.findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = rootView.findViewById(R.id.iv_user);
        authCodeEdit = rootView.findViewById(R.id.et_authCode);
        authCodeImage = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearText = rootView.findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(context);
        // Restores the saved-account counter that updateSavedAccount writes back after each login.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        checkButton = rootView.findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        bindClickListeners();
        // The privacy checkbox is set up only when this check passes; onClick still calls
        // checkPrivacyChecked before each login.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * Counts the matches of str2 in str1, with each search restarting one character after the
     * previous match. The -2 start makes the first search begin at 0. Example: "a|b|c" with "|"
     * finds index 1, then index 3, then none, and returns 2. An empty str1 returns 0.
     */
    private int countOccurrences(String str1, String str2) {
        int sindex = -2;
        int count = 0;
        while (sindex != -1) {
            if (sindex == -2) {
                sindex = -1;
            }
            sindex = sindex + 1;
            sindex = str1.indexOf(str2, sindex);
            if (sindex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 发送修改口令请求
     *
     * @param pwd
     * @param newPwd
     * @param pwdType
     */
    private void modifyPassword(String pwd, String newPwd, int pwdType) {

        // The fund account and trading password come from the logged-in account info, so this runs
        // only after a successful login reply. The type 4 passed by modfiyPwd goes into pwdType.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;

        if (app == null)
            return;
        // With no connection object the request is silently skipped and the dialog gives no
        // feedback.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Message 100 carries progress codes in arg1. 0 starts the login, 1 is login success,
            // 25 confirms the password change, and 36, 37 and 39 are the steps of the risk
            // questionnaire.
            case 100:
                if (msg.arg1 == 0) {
                    // The password and the command password are read again from the fields at send
                    // time, so edits made while connecting are used.
                    tradePassword = pwdEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    tradeLogin(qqAccount, tradePassword, accountType);
                } else if (msg.arg1 == 1) {
                    // On success the login choices and both passwords are copied into mBasicInfo,
                    // which the later risk and password requests read from.
                    dismissProgress();
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;

                    // With qqSdxEnable off, the account-hint and risk dialogs are skipped and the
                    // login completes at once.
                    if (app.qqSdxEnable) {
                        final String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) { // 账号风险提示
                            android.os.Bundle bundle = new android.os.Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfo) {
                                    dialog.dismiss();
                                    // 风险提示
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // The new command password replaces the old one only after this confirmation,
                    // and then the same saves and finish as finishLogin run.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveLoginAccount();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Each record gives a question number from field 682 and text from field 685.
                    // orderNum is 1-based, so the first title starts with "1、".
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int dateNum = mdbfNew.getRecordCount();
                    for (int j = 0; j < dateNum; j++) {
                        mdbfNew.seek(j);
                        int questNo = mdbfNew.getInt(682);
                        String Quest = mdbfNew.getString(685);
                        RiskCheckData item = new RiskCheckData();
                        item.questNo = questNo;
                        item.orderNum = j + 1;
                        item.title = item.orderNum + "、" + Quest;
                        riskQuestions.add(item);
                    }
                    // Only the request for answers is sent here; the questionnaire screen opens
                    // after the request-39 reply.
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    int dateNum = mdbfNew.getRecordCount();
                    for (int j = 0; j < dateNum; j++) {
                        mdbfNew.seek(j);
                        String answer = mdbfNew.getString(687);
                        // Each answer row is attached to the question with the same number from
                        // field 682. Rows whose number matches no question are dropped.
                        RiskCheckData item = RiskCheckData.getDataFromQuestNo(mdbfNew.getInt(682), riskQuestions);
                        if (item != null) {
                            item.chooseItem.add(answer);
                        }
                    }
                    // Sends request 39 for the same protocol index. Its reply supplies the paper
                    // title read below.
                    submitRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String paper_title = mdbfNew.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle data = new Bundle();
                        data.putString("paper_title", paper_title);
                        data.putString("protical_index", protocolIndex);
                        data.putInt("from_where", 1);
                        // The question list is passed as a Serializable extra, along with
                        // protocolIndex, so the risk screen can submit against the same paper.
                        data.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(data);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }

                break;
            case 102:
                // Message 102 carries a server error text. A non-String payload skips straight to
                // refreshing the image code.
                if (msg.obj instanceof String) {
                    String msg1 = (String) msg.obj;
                    // 账户已做过机器绑定时重新登录
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && msg1.contains("您的账户已做过机器绑定")) {
                        // For broker code 34 and this binding message, login is retried once with
                        // safeType 1. Progress stays up, and the image code is not refreshed
                        // because of the early return.
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        tradeLogin(qqAccount, tradePassword, accountType);
                        return;
                    }

                    dismissProgress();
                    // Connection failures open the dialog that lets the user pick another server.
                    // Other errors show a message unless that dialog is already open.
                    if (msg1.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (tipDialog == null || !tipDialog.isShowing()) {
                        showMessageDialog(msg1);
                    }
                }
                // A new image code after each failed attempt stops the old one from being reused.
                refreshAuthCode();
                break;
            case 106:
                dismissProgress();
                // Message 106 shows the server text as a toast, except when arg1 is 1, which opens
                // the server-choice error dialog.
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
                dismissProgress();
                // Message 204 opens the server-choice dialog only when the network is up;
                // otherwise only a short network toast is shown.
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
     * Preselects the row whose code equals safeType. The last match wins, and the first row is
     * used when none matches.
     */
    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> mTypes) {
        final String[] items = new String[mTypes.size()];
        int selectIndex = 0;
        for (int i = 0; i < mTypes.size(); i++) {
            if (mTypes.get(i).code == safeType) {
                selectIndex = i;
            }
            items[i] = mTypes.get(i).label;
        }
        MultifunctionDialog builder = new MultifunctionDialog(getActivity());
        builder.showChoiceWithSelection(items, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                // The choice is saved under auth_code_qq, so updateAuthCodeView restores it on the
                // next visit. The image code is regenerated only when switching to code 0.
                app.spUtils.putInt("auth_code_qq", mTypes.get(position).code);
                safeType = mTypes.get(position).code;
                if (mTypes.get(position).code == 0) {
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
                checkButton.setText(content);
            }
        });
        builder.show();
    }

    /**
     * Same selection pattern as the security-method picker, but for accountType.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> mTypes) {
        final String[] items = new String[mTypes.size()];
        int selectIndex = 0;
        for (int i = 0; i < mTypes.size(); i++) {
            if (mTypes.get(i).code == accountType) {
                selectIndex = i;
            }
            items[i] = mTypes.get(i).label;
        }
        MultifunctionDialog builder = new MultifunctionDialog(getActivity());
        builder.showChoiceWithSelection(items, selectIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                // Saved under account_type_qq, which loadLoginConfig reads back. Code 7 again
                // selects the customer-number label.
                app.spUtils.putInt("account_type_qq", mTypes.get(position).code);
                accountType = mTypes.get(position).code;
                if (mTypes.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        builder.show();
    }

    public void tradeLogin(final String account, final String tradePwd, final int type) {

        // The IP lookup runs asynchronously. Both callbacks send the login, and on failure the
        // local interface address is used, so a lookup error never blocks login.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String result) {
                sendLoginRequest(account, tradePwd, type, result);
            }
        });
    }

    private void sendLoginRequest(String account, String tradePwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean data = new TradeLoginBean();
        // Collects the account, device identifiers and client version into one login bean; att 6
        // and market 0 are sent as fixed values.
        data.type = type;
        data.att = 6;
        data.market = 0;
        data.account = account;
        data.tradePwd = tradePwd;
        data.phone = app.spUtils.getString("phone");
        data.ip = ip;
        data.mac = NetUtils.getLocalMacAddress(context);
        data.imei = app.IMEI;
        data.imsi = app.IMSI;
        data.iccid = app.ICCID;
        data.lineNumber = app.LINENUMBER;
        data.version = app.ql_version;
        data.code_yyb = app.yybCode;
        data.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // The command password from the input box is sent only when safeType is 4. For every other
        // method safePwd is empty.
        if (safeType == 4) {
            data.safeType = safeType;
            data.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            data.safeType = safeType;
            data.safePwd = "";
        }
        data.fileVersion = app.fileVersion;
        if (app == null)
            return;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(data);
        }

        // The bean is serialized and stored under qqlogin_info even when no connection object
        // exists and nothing was sent.
        String json = new Gson().toJson(data);
        app.spUtils.putString("qqlogin_info", json);
    }


    // 更新券商信息
    private void updateBroker(BrokersInfo info) {
        // Sets the broker name and icon, rebuilds this broker's trade address list from two
        // sources, and then reloads the login config for the new broker.
        brokerNameText.setText(info.qsName);

        app.mBrokersInfo = info;
        // Looks up a mipmap named appicon_ plus the broker code. A result of 0 means there is no
        // such resource, so the default login icon is used.
        String strIcon = "appicon_" + info.qsdm;
        int imgID = getResources().getIdentifier(strIcon, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgID);
        if (imgID == 0) {
            brokerIcon.setImageResource(R.mipmap.login_icon);
        } else {
            brokerIcon.setImageResource(imgID);
        }

        // A HashSet removes duplicates between the saved and bundled lists, but the final order is
        // not preserved.
        HashSet<String> addrList = new HashSet<>();

        // 已保存的地址列表
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);

            // The number of '|' characters is only an upper bound for the numbered keys addr1,
            // addr2 and so on. The loop stops at the first empty one. Example: two entries with
            // one '|' each give a bound of 2.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                // 过滤出当前券商适配的地址，去除股票地址
                if (addr.contains(info.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    // Only entries that mention the broker name and do not contain "股票" are kept,
                    // and only their text before the first '|' is stored.
                    addrList.add(addr.split("\\|")[0]); // 去掉无用的券商名称
                }
            }
        }

        // 本地配置中的券商地址
        MIniFile localCfg = new MIniFile();
        // The same filtering is applied to the addr_list section of the bundled brokers.cfg asset.
        String localCfgStr = localCfg.getFromAssets(context, "brokers.cfg");
        localCfg.setData(localCfgStr);
        String localAddrList = localCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + localAddrList);
        int addrCount = countOccurrences(localAddrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String addr = STD.getPara(localAddrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            // 过滤出当前券商地址，去除股票地址
            if (addr.contains(info.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                addrList.add(addr.split("\\|")[0]);
            }
        }
        List<String> list = new ArrayList<>();
        list.addAll(addrList);
        for (String address : list) {
            L.i(TAG, "Final addr--->" + address);
        }

        // Replaces addr_trade_qq, which showAddressDialog and the address filter in onEvent and
        // initView all read.
        app.spUtils.putArray(list, "addr_trade_qq");

        // The trade config is reset and reloaded before loadLoginConfig, so the account and
        // security tables come from the new broker's settings.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadLoginConfig();
    }

    private void showErrorDialog(String tip) {
        // Suppressed while the server chooser is open. An earlier error dialog that is still
        // showing is closed and replaced, so only the newest message is shown.
        if (addressChoosing) return; // 避免和切换服务器的弹出框同时显示
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(context, "提示",
                    tip, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // The OK button opens the server chooser, which starts a new login to the
                    // chosen address.
                    showAddressDialog();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->" + "DialogShow:" + e.toString());
        }
    }

    /**
     * 发送风险提示的选择结果
     *
     * @param mutualValue
     */
    private void sendMutualValue(String mutualValue) {

        // Built from the logged-in account info and sent as query 4 carrying the value chosen in
        // the risk dialog. Replies come to dispatchMessage.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;

        if (app == null)
            return;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }

    }

    /**
     * Starts the questionnaire chain with query 36. Its arg1 36 reply fills riskQuestions and
     * sends query 37.
     */
    private void requestRiskPaper(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;

        if (app == null)
            return;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    /**
     * Sends query 37. The arg1 37 reply attaches answers to riskQuestions and then calls
     * submitRiskAnswers.
     */
    private void requestRiskQuestions(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;

        if (app == null)
            return;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Sends query 39 for the same protocol index. The arg1 39 reply opens RiskCheckActivity with
     * the paper title and collected questions.
     */
    private void submitRiskAnswers(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;

        if (app == null)
            return;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }
}
