/*
 * Drives the stock trading login screen. Trade config decides which account types, security
 * methods and department spinner appear, and a chosen broker narrows the stored server addresses
 * and reloads that config. The login button validates input, collects device identifiers, then
 * hands the address list to app.mTradegpNet, whose replies reach onReceiveMessage through
 * mainHandler. A what-100 reply with arg1 0 sends the credentials via requestIpThenLogin and
 * sendTradeLogin. With arg1 1 it records them in app.gpAccountInfo and runs the hint and risk
 * dialogs before proceedLogin and navigateAfterLogin save the account and route by fromWhere. Most
 * state lives on the shared app object and its preferences.
 */
package com.sellalia.stock.ui.lianchu.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.WindowManager;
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
import com.sellalia.common.base.BaseActivity;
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
import com.sellalia.main.activity.TradeActivity;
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

/*
 * 股票交易登录
 * */

public final class LianChuLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LianChuLoginForGPActivity.class.getSimpleName();

    /**
     * Read from the "from_which_page" extra in initView. It picks the routing in
     * navigateAfterLogin and the prefill in initData, and stays -1 when the extra is absent.
     */
    private int fromWhere = -1;
    private Gson gson = new Gson();
    private DialogUtils tipDialog;
    /**
     * True only while the server chooser is up, so showTradeErrorDialog stays silent and does not
     * stack an error dialog over the chooser; loginWithAddresses and the chooser's selection reset
     * it.
     */
    private boolean addressDialogShown;
    private QlMobileApp app;
    /**
     * Shared between the risk dialog, which sets it from QQBIniURL, and the reply handler, which
     * passes the same value along each step of the question, answer and paper requests.
     */
    private String protocolIndex;
    private SPUtils spUtils;
    private LoginPopupWindow popupWindow;

    /**
     * Server addresses used by the login button and by the permission result. Rebuilt by
     * filterFunctionIds in initData and again in applyBroker whenever the broker changes.
     */
    private List<String> addressList;
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvAccountType;
    private Button btnLogin;
    private LinearLayout layoutLoginGpOn;
    private TextView tvLoginMinute;

    private Spinner spinnerYyb;
    /**
     * Created fresh each time setupBusinessSpinner runs with the department setting on; it stays
     * null when the setting is off.
     */
    private myAdapter yybAdapter = null;
    private RelativeLayout rlYybCode;
    /**
     * Unmasked account value. The account field shows only StringUtils.maskSensitive of it, so
     * onClick uses this to turn the displayed text back into the real account name.
     */
    private String accountZjzh;
    private ImageView ivYyb2;
    private MIniFile zhongtaiIni;
    private int businessFlag = -1;
    /**
     * Static, so the array is shared by every instance of this screen. Each entry is "name,value",
     * or null when its ini line was empty. setupBusinessSpinner sizes it to the ini DepAccount
     * count.
     */
    private static String[] depNames = null;
    private String depItemText = "";
    private int depIndex = -1;
    private ImageView ivUser;
    private String accountName;
    private String tradePassword;
    /**
     * Loaded from the ini "LoginAuthCode" key with a default of 0. Only the value 1 shows the
     * image code row and makes validateAuthCode compare input.
     */
    private int authCodeMode = -1;
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private RelativeLayout rlLoginAuthCode;
    /**
     * The code currently drawn on ivAuthCode; validateAuthCode compares input against it exactly,
     * case and all.
     */
    private String authCodeText;
    private final AuthCode authCodeGenerator = new AuthCode();
    private MIniFile tradeCfg = null;
    private Button btCheck;
    /**
     * Code of the selected account type. It is sent as TradeLoginBean.type, and code 7 switches
     * the label to the customer-number wording.
     */
    private int accountType; // 账号类型
    /**
     * Code of the chosen security method. 0 means image code, 4 sends etAuthCode's text as
     * safePwd, and a machine-binding error in the 102 handler forces it to 1 before a retry.
     */
    private int safeType;    // 安全方式
    /**
     * Keyed 0..n-1 in config order, so get(i) and size() are used as a plain list. Each entry
     * pairs a display label with a numeric code.
     */
    private final SparseArray<KeyValue> accountTypeList = new SparseArray<>();
    private final SparseArray<KeyValue> authTypeList = new SparseArray<>();
    /**
     * Filled by the arg1 36 reply, enriched by the arg1 37 reply, then passed as a Serializable to
     * RiskCheckActivity on arg1 39; it is cleared at the start of each 36 reply.
     */
    private final List<RiskCheckData> riskCheckList = new ArrayList<>();
    /**
     * New command password. It is taken from etAuthCode when a login reply with arg1 0 arrives, or
     * from the change dialog in modfiyPwd, and copied into gpAccountInfo on success.
     */
    private String commandPassword;
    private TextView tvClear;

    /**
     * Adapter over the static depNames. getItem and getItemId both return the position, so callers
     * work with indexes rather than entries.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null array, which exists before the department setting is ever loaded, gives an
            // empty spinner instead of a crash.
            return depNames == null ? 0 : depNames.length;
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.label = convertView.findViewById(R.id.tv_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Splits the entry into label and value. A null entry becomes "" so the split yields
            // one empty element and the row shows an empty label.
            String[] depNames = (LianChuLoginForGPActivity.depNames[position] == null ? "" : LianChuLoginForGPActivity.depNames[position]).split(",");
            // Rendering the currently selected row is what records the department. depItemText,
            // depIndex and app.yybCode only follow the spinner when the view is drawn. Example:
            // entry "Main,12" at the selected position sets yybCode to "12" and shows "Main".
            if (position == spinnerYyb.getSelectedItemPosition() && LianChuLoginForGPActivity.depNames[position] != null) {
                depItemText = LianChuLoginForGPActivity.depNames[position];
                depIndex = (int) position;
                app.yybCode = depNames[1];
            }

            viewHolder.label.setText(depNames[0] + "");
            return convertView;
        }

        public final class ViewHolder {
            public TextView label;
        }

    }

    private final TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Shows the clear button only while the account field holds text, and hides it again once
        // the field is emptied.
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
     * Final step after a successful login. It marks the app as logged in, remembers the account
     * name, rewrites the saved account list and then leaves according to fromWhere. 2 and 9 return
     * RESULT_OK, 10 returns 988, 5 opens the lock screen route, 14 opens TradeActivity on tab 1
     * and 18 forwards this intent.
     */
    private void navigateAfterLogin() {
        app.isGpLogin = true;
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", accountName);
        // Must run before the save steps: removeSavedAccount also appends the current account and
        // bumps the stored count.
        removeSavedAccount();
        // 跳转
        if (fromWhere == 2) {
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(LianChuLoginForGPActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            // 期权账户与股票账户的姓名不一致时不允许继续
            QlMobileApp app = super.app;
            // Compares the option account's NAME with the stock account's NAME. On a mismatch it
            // logs the stock side out and returns early, so the login time and department code are
            // not saved and the screen stays open.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            } else {
                ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
            }
        }
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Shows the RiskInfo text, if any, with the MutualInfo buttons; empty RiskInfo goes straight
     * to proceedLogin. The chosen button's value is interpreted according to ForceRiskBJ, so which
     * values proceed depends on that flag.
     */
    private void showRiskInfoDialog() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();

                    // With ForceRiskBJ empty or "0", value "0" just closes the dialog and any
                    // other value continues the login. The later "1" and "2" checks then cannot
                    // match, so nothing runs twice.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else {
                            proceedLogin();
                        }
                    }

                    // With ForceRiskBJ "1", values "1" and "2" continue the login. Values "3" and
                    // "4" open QQBIniURL, either in a browser when it starts with http, or by
                    // starting the risk question flow.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            proceedLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                if ((QQBIniURL.toLowerCase().startsWith("http")) || (QQBIniURL.toLowerCase().startsWith("https"))) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // Takes the first character of the second comma-separated
                                    // part. Example: "x,5abc" gives protocolIndex "5", which
                                    // sendProtocolInfo then sends.
                                    protocolIndex = QQBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolInfo(protocolIndex);
                                }
                            }
                        }
                    }
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // With ForceRiskBJ "2", the chosen value is also reported through
                    // sendMutualValue, but only when MutualBJ is "1". Value "0" reports it without
                    // logging in, while "1" and "2" report it and then continue.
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
                            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(QQBIniURL)) {
                                if ((QQBIniURL.toLowerCase().startsWith("http")) || (QQBIniURL.toLowerCase().startsWith("https"))) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(QQBIniURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = QQBIniURL.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolInfo(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /**
     * Returns true without checking anything unless the security method is the image code
     * (safeType 0). Even then, input is compared only when authCodeMode is 1.
     */
    private boolean validateAuthCode() {
        //如果不是验证码登录
        if (safeType != 0) {
            return true;
        }

        String authCodeInput = etAuthCode.getText().toString().trim();
        if (authCodeMode == 1) {
            if (authCodeInput.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            // A wrong code draws a new image at once, so the user has to retype against the fresh
            // code.
            if (!authCodeText.equals(authCodeInput)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Generates a new 4-character code and draws it on ivAuthCode. The input field is cleared,
     * except in debug builds when the method is not the image code, where the typed command code
     * is kept.
     */
    private void refreshAuthCode() {
        authCodeText = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText("");
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * Returns the department index saved by saveBusinessCode under "Busines_Code";
     * setupBusinessSpinner uses it as the spinner's starting selection.
     */
    private int getBusinessCode() {
        int depIndex = 0;
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            depIndex = (int) app.spUtils.getInt("Busines_Code");
        }
        return depIndex;
    }

    /**
     * loginType 为 1 时先弹出修改口令框，否则直接完成登录跳转
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {
            navigateAfterLogin();
        }
    }

    /**
     * Parses the "账号类型" and "安全方式" lines of the trade config into accountTypeList and
     * authTypeList, then refreshes the security-method UI and department spinner. Entries are
     * '|'-separated and their fields comma-separated. Example: "A,..|B,.." yields two account
     * types at keys 0 and 1.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();

        String strAccType = tradeCfg.ReadString("login", "账号类型", "");
        String strSafeType = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] strings = strAccType.split("\\|");

        // With one or no account type there is nothing to choose, so the type selector icon is
        // hidden; onClick also ignores it for one entry.
        if (strings.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeList.clear();
        if (strings.length > 0) {
            for (int i = 0; i < strings.length; i++) {
                KeyValue keyvalue = new KeyValue();
                keyvalue.text = STD.getValue(strings[i], 1, ',');
                keyvalue.code = STD.getValueInt(strings[i], 2, ',');
                STD.getValueInt(strings[i], 3, ',');
                accountTypeList.put(i, keyvalue);
            }
        }
        int accountType = (int) app.spUtils.getInt("account_type_gp", -1);
        // With no saved choice, the first configured account type is used. This needs at least one
        // entry, since get(0) on an empty SparseArray returns null.
        if (accountType == -1) {
            accountType = accountTypeList.get(0).code;
        }
        if (accountType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;
        String[] safeTypes = strSafeType.split("\\|");
        authTypeList.clear();
        if (strings.length > 0) {
            for (int i = 0; i < safeTypes.length; i++) {
                KeyValue keyvalue = new KeyValue();
                keyvalue.text = STD.getValue(safeTypes[i], 1, ',');
                keyvalue.code = STD.getValueInt(safeTypes[i], 3, ',');
                STD.getValueInt(safeTypes[i], 2, ',');
                authTypeList.put(i, keyvalue);
            }
        }
        setupAuthCodeView();
        setupBusinessSpinner();
    }

    /**
     * Removes the first saved slot, GP_Account0 through GP_Account{COUNTGP}, whose account name
     * matches the current login. It then appends the current account as a new slot and persists
     * the count. Example: COUNTGP 2 checks slots 0 to 2, saves to GP_Account3 and stores 3.
     */
    private void removeSavedAccount() {
        // 清空记录的用户名密码
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) == null) {
                continue;
            }
            if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, accountName)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveGpAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);

    }

    /**
     * Picks the security method from the saved "auth_code_gp" choice, or from the first config
     * entry, and sets up the input for it. Code 0 shows the image code with numeric input; any
     * other code hides the image and uses a numeric password input.
     */
    private void setupAuthCodeView() {
        if (authTypeList.size() > 0) {
            int sType = (int) app.spUtils.getInt("auth_code_gp", -1);
            if (sType == -1) {
                sType = authTypeList.get(0).code;
            }
            // 只有一个验证项
            if (authTypeList.size() == 1) {
                if (authTypeList.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(authTypeList.get(0).text);
                }
            } else {
                // Labels the method button with the entry whose code matches sType. If none
                // matches, the button keeps its previous text.
                for (int i = 0; i < authTypeList.size(); i++) {
                    if (authTypeList.get(i).code == sType) {
                        btCheck.setText(authTypeList.get(i).text);
                        break;
                    }
                }
                if (sType == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            safeType = sType;
        }
    }

    /**
     * Runs only when the ini login "qsdm" equals 0; a missing key reads as -1 and returns at once.
     * A nonzero saved broker code is rebuilt into app.mBrokersInfo and applied, which also reloads
     * addresses and config.
     */
    private void initBrokerView() {
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        int code = app.spUtils.getInt("brokers_code");
        if (code != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker picker is wired to the account row only when no broker is set or trade is not
        // logged in; otherwise that row gets no broker listener here.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    // 保存营业部代码
    private void saveBusinessCode() {
        // Only persists the spinner index when the department setting is on; otherwise the stored
        // value is left as it was.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", depIndex);
        }
    }

    /**
     * Appends the current account as a new slot. It raises COUNTGP first, so the slot key is the
     * new count. Each entry of gpAccountInfo.gdzhList becomes a Shares entry of the saved Account.
     */
    private void saveGpAccount() {
        app.COUNTGP = app.COUNTGP + 1;
        Account accountInfo = new Account();
        accountInfo.accName = accountName;
        accountInfo.accPwd = tradePassword;
        for (AccountInfo.StockHolderInfo gdzh : app.gpAccountInfo.gdzhList) {
            String shaNum = gdzh.gdzh;
            Shares mShares = new Shares();
            mShares.shaName = shaNum;
            accountInfo.lst.add(mShares);
        }
        AccountTool.saveUser(accountInfo, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = sdf.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_gp", str + "");
    }

    /**
     * Turns the department spinner on only when the trade config says "yes" for the department
     * setting; any other value, including the default "no", hides it. When on, it reads dep1..depN
     * from the zhongtai ini, N being DepAccount, and stores field 1 and field 3 of each as
     * "name,value".
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();

        String needDep = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(needDep, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            rlYybCode.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            String key;
            String value;
            int dep = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[dep];

            for (int i = 0; i < dep; i++) {
                key = "dep" + (i + 1);
                value = zhongtaiIni.ReadString("trade_zhongtai", key, "");
                if (value.length() > 0) {
                    String name = STD.getValue(value, 1, ',');  //获取value里第一个逗号分隔的值
                    int value1 = STD.getValueInt(value, 3, ',');
                    depNames[i] = name + "," + value1;
                }
            }
            yybAdapter = new myAdapter();
            spinnerYyb.setAdapter(yybAdapter);
            // Restoring the saved index makes the spinner draw that row, which is what sets
            // app.yybCode in the adapter.
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            rlYybCode.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the saved stock server addresses, showing the second '|'-separated part of each. The
     * entry equal to the current connection address is marked and preselected. An empty or missing
     * list returns without showing anything.
     */
    private void showAddressChooser() {
        final List<String> allGpAddressList = app.spUtils.getArray("addr_trade_gp");
        String gpAddress = app.mConnectAddress.gpAddress;
        if (allGpAddressList == null || allGpAddressList.size() < 1) {
            return;
        }
        List<String> itemList = new ArrayList<>();
        int index = 0;
        int selected = 0;
        for (String addr : allGpAddressList) {
            String address = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, gpAddress)) {
                address += " (当前连接服务器)";
                selected = index;
            }
            itemList.add(address);
            index++;
        }

        addressDialogShown = true;

        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(itemList, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String selectData, int selectPos) {
                // Logs in using only the picked address, not the whole list.
                List<String> selectGpAddressList = new ArrayList<>();
                selectGpAddressList.add(allGpAddressList.get(selectPos));
                L.i("address==选择==>" + selectGpAddressList.get(0));
                loginWithAddresses(selectGpAddressList);
                addressDialogShown = false;
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * Shows the command password change form. Its confirm action validates the three fields in
     * modfiyPwd, which sends the change only when all checks pass.
     */
    private void showCommandPwdDialog() {
        View layout = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.setMessageTitle("修改口令");
        multifunctionDialog.showCustomView(layout, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selectData, int selectPos) {
                modfiyPwd(layout);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Checks in order: old password, new password and confirmation non-empty, then new equals
     * confirmation. Each failure shows a toast and stops, and the dialog itself is not closed
     * here.
     */
    private void modfiyPwd(View layout) {
        EditText et_pwd = layout.findViewById(R.id.et_pwd);
        EditText et_newPwd = layout.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = layout.findViewById(R.id.et_confirmPwd);

        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so the arg1 25 branch of onReceiveMessage can store the new value once the change
        // succeeds.
        commandPassword = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * Run when the user backs out. The caller of mode 2 gets RESULT_CANCELED, and every other mode
     * is told through a LoginEvent with 0 on the EventBus.
     */
    private void finishWithResult() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = intent.getStringExtra("account_gp_zjzh");
            etAccount.setText(StringUtils.maskSensitive(intent.getStringExtra("account_gp_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        // Login goes through the checks in order: network, empty account, empty password, auth
        // code, privacy checkbox, then the phone-state permission. Only after all of them does it
        // connect.
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            String user = etAccount.getText().toString().trim();
            tradePassword = etPassword.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(user)) {
                showToast("输入账户不能为空！");
                return;
            }

            // The field may still show the masked form of accountZjzh, so the real account name is
            // rebuilt from both.
            accountName = StringUtils.replaceIfMasked(user, accountZjzh);
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!validateAuthCode()) {
                return;
            }
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // Without the phone-state permission it shows a tip dialog and stops.
            // onRequestPermissionsResult with code 122 resumes the login whether the permission is
            // granted or not.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(this);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                loginWithAddresses(addressList);
            }
        } else if (id == R.id.layout_logingp_on) {
            popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginGpOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                // The chosen session length is saved under "ProgressTimeGP_progress" and on
                // app.ProgressTimeGP; initData reads the saved value back on the next visit.
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String value) {
                        tvLoginMinute.setText(value + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", value);
                        app.ProgressTimeGP = value;
                    }
                });
            }
        } else if (id == R.id.tv_back) {// 返回键
            finishWithResult();
            finish();
        } else if (id == R.id.iv_yyb2) {
            spinnerYyb.performClick();
        } else if (id == R.id.iv_user) { //账号输入，选择列表
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // A single account type leaves nothing to choose, so the dialog is skipped; the
            // security-method button below follows the same rule.
            if (accountTypeList.size() <= 1) return;
            showAccountTypeDialog(accountTypeList);
        } else if (id == R.id.bt_check) {
            if (authTypeList.size() <= 1) return;
            showAuthTypeDialog(authTypeList);
        } else if (id == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    /**
     * Opens broker selection. The choice comes back as a BrokersEvent handled by onEvent, not as
     * an activity result.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window when the app config
        // forbids screenshots.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo info = event.getBrokers();
        if (info == null) {
            return;
        }
        applyBroker(info);
        app.spUtils.putInt(
                "brokers_code",
                info.qsdm);
        app.spUtils.putString(
                "brokers_name",
                info.qsName);
    }

    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginGpOn.setOnClickListener(this);
        rlYybCode.setOnClickListener(this);
        ivYyb2.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        // The password field opens the app's own keyboard dialog through this touch listener.
        etPassword.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With the ini SMS switch set to 1 and no saved phone, the phone code screen is launched
        // first. Cancelling it finishes this screen through onActivityResult.
        int isTourists = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (isTourists == 1) {
            String phoneNo = super.app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phoneNo)) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_gp);
        // app must be set here because initView and initData dereference it right after binding.
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initView() {
        try {
            Intent intent = getIntent();
            // A missing extra leaves fromWhere at -1, which matches no routing branch in
            // navigateAfterLogin.
            fromWhere = intent.getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBrokerName = (TextView) findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        etAccount = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_pwd);
        tvAccountType = (TextView) findViewById(R.id.tv_type);
        btnLogin = (Button) findViewById(R.id.btn_login_trade);
        layoutLoginGpOn = (LinearLayout) findViewById(R.id.layout_logingp_on);
        tvLoginMinute = (TextView) findViewById(R.id.tv_logingp_minute);
        // 营业部
        spinnerYyb = (Spinner) findViewById(R.id.spinner_yyb);
        TextView tvYyb = (TextView) findViewById(R.id.tv_yyb);
        rlYybCode = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        ivYyb2 = (ImageView) findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) findViewById(R.id.iv_user);
        etAuthCode = (EditText) findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);
        rlLoginAuthCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);
        // Restores the saved account count so removeSavedAccount scans and appends at the right
        // slot indexes.
        app.COUNTGP = (int) app.spUtils.getInt("GPACCOUNTVELUE");
        btCheck = (Button) findViewById(R.id.bt_check);
        etAccount.addTextChangedListener(accountTextWatcher);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initData() {

        initBrokerView();
        loadTradeConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);
        try {
            Intent intent = getIntent();
            accountZjzh = intent.getStringExtra("account_gp_zjzh");
            // Prefill comes from the intent extra, else from the last logged-in account. Mode 3
            // starts with an empty field instead.
            if (TextUtils.isEmpty(accountZjzh)) {
                if (fromWhere == 3) {
                    accountZjzh = "";
                } else {
                    accountZjzh = app.spUtils.getString("account_gp");
                }
            }
            etAccount.setText(StringUtils.maskSensitive(accountZjzh));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // 是否显示图形验证码
        if (authCodeMode == 1) {
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlLoginAuthCode.setVisibility(View.GONE);
        }

        String loginTime = app.spUtils.getString("ProgressTimeGP_progress");
        // A saved session length wins over the app default and is copied back onto
        // app.ProgressTimeGP.
        if (!TextUtils.isEmpty(loginTime)) {
            tvLoginMinute.setText(loginTime + "分钟");
            app.ProgressTimeGP = loginTime;
        } else {
            tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
        }

        // 地址列表更新
        final List<String> allAddresses = app.spUtils.getArray("addr_trade_gp");
        final String curAddr = app.spUtils.getString("select_addr_trade_gp");
        addressList = filterFunctionIds(allAddresses, curAddr);
    }

    /**
     * Sends a password change for the logged-in account. lType is the password type, 4 from
     * modfiyPwd. The handler is pointed at this screen so the reply reaches onReceiveMessage.
     */
    private void sendModifyPwd(String pwdOld, String pwdXin, int lType) {
        ModfiyPwdBean info = new ModfiyPwdBean();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.pwd = pwdOld;
        info.newPwd = pwdXin;
        info.pwdType = lType;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.changePassword(info);
            }
        }
    }

    /**
     * Rebuilds app.mTradegpNet from the given addresses. A null result means there is no address
     * to use, so the progress dialog is closed with a toast. Otherwise an already connected
     * instance starts the trade connection, while one that is not connected is released.
     */
    private void loginWithAddresses(List<String> addressList) {
        addressDialogShown = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addressList);
        TradeGpNet mGpTradeNet = app.mTradegpNet;
        if (mGpTradeNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both outcomes continue the login. A denial sends fixed "NoPermission" markers for IMEI
        // and IMSI and empty strings for ICCID and line number.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                loginWithAddresses(addressList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                loginWithAddresses(addressList);
            }
        }
    }

    @Override
    protected void onRegisterInfoClick() { //风险评测启动
        if (app.gpSdxEnable) {
            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
            if (!TextUtils.isEmpty(accountHint)) {
                Bundle bundle = new Bundle();
                bundle.putString("dialog_content", accountHint);
                bundle.putString("dialog_button", getString(R.string.ql_ok));
                SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                    @Override
                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                        dialog.dismiss();

                        showRiskInfoDialog();
                    }
                });
                dialog.show(getSupportFragmentManager(), "accounthint");
            } else {
                showRiskInfoDialog();
            }
        } else {
            proceedLogin();
        }
    }

    /**
     * Reports the risk dialog's chosen value for the logged-in account through querySdx.
     */
    private void sendMutualValue(String value) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = value;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.querySdx(info);
            }
        }
    }

    /**
     * First request of the risk paper flow. The arg1 36 reply builds the question list, then calls
     * sendRiskQuestions.
     */
    private void sendProtocolInfo(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.querySdxFlow(info);
            }
        }
    }

    /**
     * Second request of the flow, sent after the questions are parsed. The arg1 37 reply attaches
     * options to them and then calls sendRiskAnswers.
     */
    private void sendRiskQuestions(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.querySdxOther(info);
            }
        }
    }

    /**
     * Last request of the flow. The arg1 39 reply reads the paper remark and opens
     * RiskCheckActivity with the collected questions.
     */
    private void sendRiskAnswers(String protocolIndex) {
        SdxInfo info = new SdxInfo();
        info.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.querySdxDetail(info);
            }
        }
    }

    /**
     * Shows one error dialog at a time, closing any visible one first; its OK button opens the
     * server chooser so the user can retry elsewhere. Nothing is shown while the chooser itself is
     * up.
     */
    private void showTradeErrorDialog(String sErrInfo) {
        if (addressDialogShown)
            return;
        try {
            if (tipDialog != null) {
                if (tipDialog.isShowing()) {
                    tipDialog.cancel();
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
            tipDialog = new DialogUtils(LianChuLoginForGPActivity.this, "提示", sErrInfo, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 交易消息处理
     *
     * @param msg
     */
    @Override
    public void onReceiveMessage(Message msg) {
        // Replies from app.mTradegpNet arrive here by msg.what. The failure branches close the
        // progress dialog and draw a new image code so the next attempt starts fresh.
        switch (msg.what) {
            // 连接服务器失败
            case 205:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    // Separates a server failure from a dead network: only a reachable network
                    // offers the server chooser, otherwise a toast is shown.
                    showTradeErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(LianChuLoginForGPActivity.this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            // 交易登录失败
            case 107:
                app.isGpLogin = false;
                dismissProgressDialog();
                // arg1 1 means a connection failure and offers the chooser; otherwise a String in
                // obj is shown as a toast.
                if (msg.arg1 == 1) {
                    showTradeErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    // Errors are skipped when suppressErrorTip is set, but the image code is still
                    // refreshed.
                    if (!suppressErrorTip) {
                        String sErrInfo = (String) msg.obj;
                        int loginID = iniFile.ReadInt("login", "qsdm", 0);
                        // For ini qsdm 34, the machine-binding error is retried at once with
                        // safeType 1. The return skips the refresh and leaves the progress dialog
                        // up during the retry.
                        if (loginID == 34 && sErrInfo.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            requestIpThenLogin(accountName, tradePassword, accountType);
                            return;
                        }
                        dismissProgressDialog();
                        if (sErrInfo.contains("连接交易服务器失败")) {
                            showTradeErrorDialog("连接交易服务器失败!");
                            return;
                        } else {
                            // 提示框已显示时不再重复弹出
                            if (tipDialog == null || !tipDialog.isShowing())
                                showErrorMessage((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 0 sends the login. Password and command code are re-read from the fields at
                // this point, not from the values checked in onClick.
                if (msg.arg1 == 0) {
                    tradePassword = etPassword.getText().toString().trim();
                    commandPassword = etAuthCode.getText().toString().trim();
                    requestIpThenLogin(accountName, tradePassword, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = tradePassword;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    // When showRegisterInfo reports that it took over, the hint and risk dialogs
                    // are not started here.
                    if (showRegisterInfo()) {
                        return;
                    }
                    onRegisterInfoClick();
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    navigateAfterLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    riskCheckList.clear();
                    // Each record becomes one question, numbered from 1 in record order. Field 682
                    // is kept as questNo, the key the answer records are matched on, and field 685
                    // is the title text.
                    int num = mdbfNew.getRecordCount();
                    for (int i = 0; i < num; i++) {
                        mdbfNew.seek(i);
                        int questNO = mdbfNew.getInt(682);
                        String title = mdbfNew.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNO;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskCheckList.add(data);
                    }
                    sendRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    int num = mdbfNew.getRecordCount();
                    // Each answer record is attached to the question whose questNo equals its
                    // field 682. Records with no matching question are dropped.
                    for (int i = 0; i < num; i++) {
                        mdbfNew.seek(i);
                        String chooseItem = mdbfNew.getString(687);
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(mdbfNew.getInt(682), riskCheckList);
                        if (data != null) {
                            data.chooseItem.add(chooseItem);
                        }
                    }
                    sendRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String tv_remark = mdbfNew.getString(693);
                    try {
                        Intent intent = new Intent(LianChuLoginForGPActivity.this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", tv_remark);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskCheckList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception ex) {
                        L.e(ex.getMessage());
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * One parsed config choice: code is what gets stored and sent, and text is the label shown in
     * dialogs and on the button.
     */
    private class KeyValue {
        public int code;
        public String text = "";
    }

    /**
     * Counts non-overlapping matches of subStr by repeatedly calling indexOf from just past the
     * last hit. The -2 start only makes the first search begin at index 0. Example: "a|b|c" with
     * "|" finds positions 1 and 3 and returns 2.
     */
    private int countOccurrences(String str, String subStr) {
        int result = 0;
        int position = -2;
        while (position != -1) {
            if (position == -2) {
                position = -1;
            }
            // 从上次出现位置之后继续查找子串
            position = str.indexOf(subStr, position + 1);
            // 判断是否遍历到最后
            if (position != -1) {
                result++;
            }
        }
        return result;
    }

    /**
     * Preselects the entry whose code equals the current accountType, or entry 0 when none
     * matches. A choice is saved under "account_type_gp", so loadTradeConfig restores it, and code
     * 7 uses the customer-number label.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {

        String[] items = new String[accountTypes.size()];
        int selection = 0;

        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).code == accountType)
                selection = i;
            items[i] = accountTypes.get(i).text;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(items, selection, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selectData, int selectPos) {
                app.spUtils.putInt("account_type_gp", accountTypes.get(selectPos).code);
                accountType = accountTypes.get(selectPos).code;
                if (accountTypes.get(selectPos).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Sends the login with the address from QueryIPUtil. If that lookup fails, the device's local
     * IP address is used instead.
     */
    private void requestIpThenLogin(final String account, final String tradePwd, final int accType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, accType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String s) {
                sendTradeLogin(account, tradePwd, accType, s);
            }
        });
    }

    /**
     * Builds the login request from the arguments, device identifiers, app version, department
     * code and config version, then sends it through app.mTradegpNet with replies routed to this
     * screen.
     */
    private void sendTradeLogin(String account, String tradePwd, int accType, String ip) {
        TradeLoginBean info = new TradeLoginBean();
        info.type = accType;               // 账号类型

        info.att = 0;
        info.market = 0;
        info.account = account;            // 登录账号
        info.tradePwd = tradePwd;          // 登录密码
        String userInfoYibiaopan = app.spUtils.getString("phone");
        info.phone = userInfoYibiaopan;
        // 外网IP，获取失败时使用本机IP
        info.ip = ip;
        info.mac = NetUtils.getLocalMacAddress(this);
        info.imei = app.IMEI;
        info.imsi = app.IMSI;
        info.iccid = app.ICCID;
        info.lineNumber = app.LINENUMBER;
        info.version = app.ql_version;
        // 营业部代码
        info.code_yyb = app.yybCode;

        info.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only method 4 carries the typed code as safePwd; every other method sends an empty
        // safePwd.
        if (safeType == 4) {
            info.safeType = safeType;
            info.safePwd = etAuthCode.getText().toString().trim();
        } else {
            info.safeType = safeType;
            info.safePwd = "";
        }

        info.fileVersion = app.fileVersion;


        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.login(info);
            }
        }
        // 缓存登录信息
        app.spUtils.putString("gplogin_info", new Gson().toJson(info));
    }

    /**
     * Shows the broker's name and its "appicon_" mipmap, or the default icon when getIdentifier
     * returns 0. It then rebuilds "addr_trade_gp" from the preference and asset address lists and
     * reloads the trade config for the new broker.
     */
    private void applyBroker(BrokersInfo brokersInfo) {
        tvBrokerName.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        final String imgName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // 将地址缩小到当前选择的券商名下
        HashSet<String> addrSet = new HashSet<>();
        String addrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addrList)) {
            L.i(TAG, "serverAddrList=" + addrList);
            // Entries are read as addr1..addrN, N being the number of '|' in the list, and reading
            // stops at the first empty one. Only entries naming this broker and not containing 期权
            // are kept, each cut to the text before its first '|'.
            int countAddr = countOccurrences(addrList, "|");
            for (int i = 1; i <= countAddr; i++) {
                String addr = STD.getPara(addrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr))
                    break;
                else if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }

        MIniFile brokersCfg = new MIniFile();
        String cfgTxt = brokersCfg.getFromAssets(context, "brokers.cfg");
        brokersCfg.setData(cfgTxt);
        addrList = brokersCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        // 从brokers配置文件取出地址
        int countAddr = countOccurrences(addrList, "|");
        for (int i = 1; i <= countAddr; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr))
                break;
            else if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }

        // The HashSet drops duplicates found in both sources, so the saved address order follows
        // the set, not the config order.
        List<String> addresses = new ArrayList<>(addrSet);
        for (String addr : addresses) {
            L.i(TAG, "Final addr--->" + addr);
        }

        app.spUtils.putArray(addresses, "addr_trade_gp");
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));


        // 重新加载交易配置文件
        L.i(TAG, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        // The config is reset and fetched again so loadTradeConfig reads the new broker's settings
        // instead of the cached tradeCfg.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Preselects the entry matching safeType, or entry 0. The pick is saved under "auth_code_gp"
     * for setupAuthCodeView, and choosing code 0 draws a new image code right away.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> authTypeList) {
        String[] items = new String[authTypeList.size()];
        int selection = 0;
        for (int i = 0; i < authTypeList.size(); i++) {
            if (authTypeList.get(i).code == safeType)
                selection = i;
            items[i] = authTypeList.get(i).text;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(items, selection, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String selectData, int selectPos) {
                app.spUtils.putInt("auth_code_gp", authTypeList.get(selectPos).code);
                safeType = authTypeList.get(selectPos).code;
                if (authTypeList.get(selectPos).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btCheck.setText(selectData);
            }
        });
        multifunctionDialog.show();
    }
}
