/*
 * Drives a stock-trade login screen and routes the caller onward once the server accepts the
 * login. initView binds the views and reads the calling page and the captcha mode. initData
 * restores the broker, loads the account-type and auth-type choices from the trade config,
 * pre-fills the account and builds the server address list. A login click validates the input,
 * then connectTrade opens the link through app.mTradegpNet with mainHandler as the callback.
 * onReceiveMessage sends the login once the link is ready, then runs the optional hint, risk and
 * command-change dialogs before onLoginSuccess saves the account and acts on fromPage. State is
 * shared through fields of the app object and preference keys that the other methods read back.
 */
package com.sellalia.stock.ui.huarong.login;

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
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.ui.huaan.login.HuaAnLoginForGPActivity;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HuaRongLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private final static String logTag = HuaAnLoginForGPActivity.class.getSimpleName();

    /**
     * Taken from the "from_which_page" extra in initView, and -1 when that extra is absent.
     * onLoginSuccess acts on the values 2, 3, 5, 9, 10, 14 and 18, and notifyLoginCancel treats 2
     * apart from all others.
     */
    private int fromPage = -1;
    private Gson gson = new Gson();
    /**
     * Read from the password field when login is clicked and read again when the link reports
     * ready. It is later copied into the account info and into the saved account record.
     */
    private String tradePwd;
    /**
     * Holds the auth-field text captured at login time. modfiyPwd replaces it with the new command
     * before sending the change, so the success message (arg1 25) can store the new value.
     */
    private String commandPwd;
    /**
     * The real account sent to the server. When the field still shows the masked default,
     * replaceIfMasked swaps in zjzhAccount.
     */
    private String account;

    private TextView titleView;
    private TextView backView;
    private TextView qsNameView;
    private ImageView brokerIcon;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accTypeView;
    private Button loginBtn;
    private LinearLayout popupAnchor;
    private TextView minuteView;
    private LoginPopupWindow popupWindow;
    private SPUtils prefs;

    /**
     * Created only when setupYybSpinner finds that the yyb selection is required.
     */
    private myAdapter yybAdapter = null;
    /**
     * Set to 1 when the trade config entry "是否需要设置营业部" equals "yes", and to -1 otherwise. It
     * controls whether the spinner is shown and whether saveBusinessCode persists yybIndex.
     */
    private int needBusiness = -1;
    /**
     * Static, so it is shared by every instance of this screen. Each slot holds "name,version"
     * built in setupYybSpinner, and a slot stays null when its config line is empty.
     */
    private static String[] depNames = null;

    /**
     * Set only as a side effect of myAdapter.getView drawing the row the spinner has selected.
     * saveBusinessCode stores it under "Busines_Code".
     */
    private int yybIndex = -1;

    /**
     * Code of the chosen account type, taken from the preferences or else from the first config
     * entry. Code 7 switches the label to the customer-number wording, and sendLogin sends the
     * code as the login type.
     */
    private int accountType;
    private String selectedYyb = "";

    private MIniFile zhongtaiCfg;

    private RelativeLayout yybCodeLayout;
    private Spinner yybSpinner;
    private String protocolIndex;

    /**
     * Unmasked account kept behind the masked text shown in accountEdit. It is set from the
     * intent, the preferences or the account-manager result.
     */
    private String zjzhAccount;

    private ImageView yybIcon;
    private ImageView userIcon;

    private ImageView authCodeImage;
    private EditText authCodeEdit;
    private String authCode;
    private RelativeLayout authCodeLayout;
    /**
     * Read from iniFile section LoginAuthCode, key authcode, default 0. Only the value 1 shows the
     * captcha row and makes validateAuthCode compare the input.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGen = new AuthCode();

    /**
     * Code of the chosen security method. 0 means the local picture captcha checked in
     * validateAuthCode, and 4 makes sendLogin send the auth-field text as safePwd. The case-102
     * handler forces it to 1 for one automatic retry.
     */
    private int safeType;

    private Button authTypeBtn;

    private DialogUtils tipDialog;

    /**
     * True while the server chooser is open, which makes showErrorDialog do nothing. It is cleared
     * when an address is picked and at the start of every connectTrade.
     */
    private boolean addrDialogShown;

    /**
     * Addresses handed to connectTrade, filtered by the inherited filterFunctionIds against the
     * stored selection. It is recomputed in initData and again after every broker change in
     * applyBroker.
     */
    private List<String> tradeAddrs;

    private QlMobileApp mobileApp;

    /**
     * Loaded lazily by loadAccountConfig or setupYybSpinner, and replaced in applyBroker after the
     * configuration is reset for a new broker.
     */
    private MIniFile tradeCfg = null;

    /**
     * Keys run from 0 to n-1 in config order, so index lookups and dialog positions line up with
     * the stored entries.
     */
    private final SparseArray<KeyValue> accTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    private TextView clearBtn;
    /**
     * Shows the clear button only while the account field holds text. It is attached in initView.
     */
    private final TextWatcher clearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Opens the broker picker through the router. The chosen broker comes back as a BrokersEvent
     * handled in onEvent, not as an activity result.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Called once the server has accepted the login and any required dialogs are done. It marks
     * the stock login active, remembers the account and re-saves the account list, then acts on
     * fromPage. Every branch except a failed fromPage 18 check falls through to saving the login
     * time and yyb index and finishing; for fromPage 3 finish is requested here and again at the
     * end.
     */
    private void onLoginSuccess() {
        L.i(logTag, "fromWhere:" + fromPage);
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", account);
        removeDuplicateAccount();
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromPage == 10) {
            setResult(988);
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 14) {
            Intent mIntent = new Intent(this, TradeActivity.class);
            mIntent.putExtra("trade_index", 1);
            startActivity(mIntent);
        } else if (fromPage == 18) {
            // fromPage 18 needs the same holder name on the other account info and on the stock
            // account info. On a mismatch it shows a tip, clears the login flag, drops the
            // connection and returns before anything is saved, so the screen stays open.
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
     * 添加风险提示
     */
    private void showRiskInfo() {
        // An empty RiskInfo skips the dialog. Otherwise the dialog content is RiskInfo and its
        // buttons come from MutualInfo; each button carries a value that is read below together
        // with ForceRiskBJ.
        String message = mobileApp.gpAccountInfo.mBasicInfo.RiskInfo;
        if (TextUtils.isEmpty(message)) {
            proceedLogin();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", message);
        bundle.putString("dialog_button", mobileApp.gpAccountInfo.mBasicInfo.MutualInfo);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        final String forceRiskBJ = mobileApp.gpAccountInfo.mBasicInfo.ForceRiskBJ;
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                dialog.dismiss();
                // With ForceRiskBJ empty or "0", the value "0" leaves the user on this screen and
                // any other value continues the login. The checks that follow only match "1" or
                // "2", so nothing more runs for this case.
                if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {
                    if ("0".equals(item.value)) {
                        return;
                    } else {
                        proceedLogin();
                    }
                }

                // With ForceRiskBJ "1", value 0 stops here, values 1 and 2 continue the login, and
                // values 3 and 4 send the user to a risk evaluation.
                if ("1".equals(forceRiskBJ)) {
                    if ("0".equals(item.value)) {
                        return;
                    }

                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        proceedLogin();
                    }

                    if ("3".equals(item.value) || "4".equals(item.value)) {
                        // 需要测评：网址直接打开，否则进入测评页
                        String url = mobileApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            // A URL that starts with http is opened through ACTION_VIEW. Any other
                            // text is read as a comma list, and the first character of its second
                            // field becomes protocolIndex; for example "x,7b" gives "7".
                            if (url.toLowerCase().startsWith("http") || url
                                    .toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                protocolIndex = url.split(",")[1].substring(0, 1);
                                L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                try {
                                    Intent intent = new Intent(HuaRongLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    // Request code 102 lets onActivityResult continue the login
                                    // when the evaluation returns RESULT_OK.
                                    startActivityForResult(intent, 102);
                                } catch (Exception ex) {
                                    L.e(ex.getMessage());
                                }
                            }
                        }
                    }
                }

                // When MutualBJ is "1", the chosen value is also reported to the server through
                // sendRiskChoice.
                String mutualBj = mobileApp.gpAccountInfo.mBasicInfo.MutualBJ;
                // With ForceRiskBJ "2", value 0 only reports the choice (when MutualBJ is "1") and
                // stops. Values 1 and 2 report it under the same condition and then continue, and
                // values 3 and 4 open the evaluation exactly as in the "1" case.
                if ("2".equals(forceRiskBJ)) {

                    if ("0".equals(item.value)) {

                        if ("1".equals(mutualBj)) {
                            sendRiskChoice(item.value);
                        }
                    } else {
                        if ("1".equals(item.value) || "2".equals(item.value)) {

                            if ("1".equals(mutualBj)) {
                                sendRiskChoice(item.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }

                        }

                        if ("3".equals(item.value) || "4".equals(item.value)) {
                            String url = mobileApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.toLowerCase().startsWith("http") || url
                                        .toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(HuaRongLoginForGPActivity.this, RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 2);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 102);
                                    } catch (Exception ex) {
                                        L.e(ex.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }

            }
        });
        dialog.show(getSupportFragmentManager(), "riskInfo");
    }

    /**
     * Any safeType other than 0 passes without a check, and with safeType 0 the input is compared
     * only when authCodeMode is 1. An empty entry gives a message, while a wrong one gives a
     * message and a new picture. The comparison is an exact, case-sensitive equals on the trimmed
     * text.
     */
    private boolean validateAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String code = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (code.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }
            if (!authCode.equals(code)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a new four-character code and shows it as the picture's background. Debug builds
     * fill in the code when safeType is 0 and leave the field alone for other types; release
     * builds always empty the field, so an old entry cannot be reused.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * The emptiness check is on the number turned into text, which always holds at least one
     * character. So the stored "Busines_Code" is always returned, and the initial 0 is never the
     * result.
     */
    private int getBusinessCode() {
        int needBusiCode = 0;
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            needBusiCode = app.spUtils.getInt("Busines_Code");
        }
        return needBusiCode;
    }

    /**
     * Reports a risk-dialog choice with the account and password stored on the login reply. The
     * server's answer goes to mainHandler.
     */
    private void sendRiskChoice(String value) {
        SdxInfo info = new SdxInfo();
        info.zjzh = mobileApp.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = mobileApp.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = value;
        if (mobileApp != null && mobileApp.mTradegpNet != null) {
            mobileApp.mTradegpNet.setHandler(mainHandler);
            mobileApp.mTradegpNet.querySdx(info);
        }
    }

    /**
     * The common end of the post-login dialogs. A loginType of "1" forces the command-change
     * dialog first, and onLoginSuccess then runs from the arg1 25 reply; any other loginType
     * finishes the login directly.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * 加载账号类型
     */
    private void loadAccountConfig() {
        // Also called from applyBroker after the broker's config file is reloaded, so the lists
        // are rebuilt from whichever tradeCfg is current.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountConfig = tradeCfg.ReadString("login", "账号类型", "");
        String authConfig = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        // Entries are separated by "|" and their fields by commas. One entry or fewer hides the
        // type selector arrow, and onClick also ignores the selector unless there are at least
        // two.
        String[] accountItems = accountConfig.split("\\|");
        if (accountItems.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accTypes.clear();
        if (accountItems.length > 0) {
            for (int i = 0; i < accountItems.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accountItems[i], 1, ',');
                keyValue.code = STD.getValueInt(accountItems[i], 2, ',');
                STD.getValueInt(accountItems[i], 3, ',');
                accTypes.put(i, keyValue);
            }
        }
        // No stored choice (-1) falls back to the code of the first config entry.
        int spAccTypeCode = app.spUtils.getInt("account_type_gp", -1);
        if (spAccTypeCode == -1) {
            spAccTypeCode = accTypes.get(0).code;
        }
        if (spAccTypeCode == 7) {
            accTypeView.setText("账户类型(客户号)");
        } else {
            accTypeView.setText("账户类型(资金账号)");
        }
        accountType = spAccTypeCode;
        // Auth types are parsed from "安全方式" in the same way, except that the code comes from field
        // 3 instead of field 2.
        String[] authItems = authConfig.split("\\|");

        authTypes.clear();

        if (accountItems.length > 0) {
            for (int i = 0; i < authItems.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authItems[i], 1, ',');
                keyValue.code = STD.getValueInt(authItems[i], 3, ',');
                STD.getValueInt(authItems[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // Both calls depend on the lists and tradeCfg just rebuilt, so they must stay after the
        // parsing.
        setupAuthCodeView();
        setupYybSpinner();
    }

    /**
     * 移除重复登录的账户
     */
    private void removeDuplicateAccount() {
        //检查同账号是否已添加
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, prefs, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(prefs, "GP_Account" + i);
                    break;
                }
            }
        }
        // Slots GP_Account0 to GP_Account(COUNTGP) are scanned, and the first slot whose name
        // matches is cleared before saveAccount appends a new record. For example, with COUNTGP 3
        // and a match in slot 2, slot 2 is cleared, the record goes to slot 4 and GPACCOUNTVELUE
        // becomes 4.
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Does nothing when no auth types are configured, which keeps the previous safeType. Otherwise
     * the stored choice, or else the first code, becomes safeType. Code 0 shows the captcha
     * picture with plain numeric input; other codes hide it and use hidden numeric input with an
     * emptied field. With a single type of code 0 the type button is hidden altogether.
     */
    private void setupAuthCodeView() {
        if (authTypes.size() > 0) {
            int spAuthCode = app.spUtils.getInt("auth_code_gp", -1);
            if (spAuthCode == -1) {
                spAuthCode = authTypes.get(0).code;
            }
            if (authTypes.size() != 1) {
                // Labels the button with the first entry whose code matches. When none matches,
                // the button keeps its previous text.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == spAuthCode) {
                        authTypeBtn.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (spAuthCode == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeBtn.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeBtn.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeBtn.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeBtn.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeBtn.setText(authTypes.get(0).label);
                }
            }
            safeType = spAuthCode;
        }
    }

    /**
     * Runs only when iniFile's login/qsdm is 0, that is, when the broker is chosen in the app. A
     * broker stored by onEvent is restored through applyBroker; otherwise the user is asked to
     * pick one.
     */
    private void initBrokerInfo() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            qsNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row can be tapped only while no broker is set or no trade login is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Any cancelled result closes this screen, including a cancelled SMS check started in
     * setContentLayout or a cancelled risk evaluation. Result 577 from the account manager fills
     * in the chosen account, masked on screen with the raw value kept in zjzhAccount.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

        // Request 102 is the risk evaluation; a successful return continues the login at the same
        // step as the risk dialog.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                proceedLogin();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Tells the caller about the cancel before the default back handling closes the screen.
        notifyLoginCancel();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Checks run in a fixed order: network, empty account, masked-account substitution, empty
        // password, auth code. The unmasked account is set before the password check, so it is
        // updated even when the login then stops on an empty password.
        if (viewId == R.id.btn_login_trade) {
            String user = accountEdit.getText().toString().trim();
            tradePwd = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(user)) {
                showToast("输入账户不能为空！");
                return;
            }
            account = StringUtils.replaceIfMasked(user, zjzhAccount);

            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (validateAuthCode()) {
                // Without READ_PHONE_STATE only the permission tip is shown and this path does not
                // connect. onRequestPermissionsResult connects when a result for request code 122
                // comes back, with or without the grant.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(tradeAddrs);
                }
            }
        } else if (viewId == R.id.layout_logingp_on) {
            // The chosen minutes are shown, persisted under "ProgressTimeGP_progress" and set on
            // app.ProgressTimeGP, which initData reads back on the next visit.
            popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(popupAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String minute) {
                        minuteView.setText(minute + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", minute);
                        app.ProgressTimeGP = minute;
                    }
                });
            }
        } else if (viewId == R.id.tv_back) {
            notifyLoginCancel();
            finish();
        } else if (viewId == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (viewId == R.id.iv_user) {
            // Request 1 with page value 14. A picked account comes back with result code 577 and
            // is handled in onActivityResult.
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (viewId == R.id.iv_accType) {
            if (accTypes.size() <= 1) {
                return;
            }
            showAccTypeDialog(accTypes);
        } else if (viewId == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (viewId == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings when the app
        // config asks for that on password screens.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Delivered on the main thread because the handler touches views. A null broker is ignored;
     * otherwise the broker is applied and its code and name are stored so initBrokerInfo can
     * restore it next time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent brokersEvent) {
        BrokersInfo mBrokersInfo = brokersEvent.getBrokers();
        if (mBrokersInfo == null) return;
        applyBroker(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Either outcome connects: a grant reads the device identifiers, while a refusal fills
        // fixed placeholder or empty values, so sendLogin always has something to send.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTrade(tradeAddrs);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTrade(tradeAddrs);
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // What 100 carries the link and login outcomes in arg1: 0 means the link is ready, 1 means
        // the login was accepted and 25 means the command change succeeded.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    // The password and auth text are read again here because the user may have
                    // edited them while the link was opening.
                    tradePwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();

                    loginWithRealIp(account, tradePwd, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    // Stores the login inputs on the account info so later requests such as
                    // sendRiskChoice and sendPwdModify can reuse the password.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // When gpSdxEnable is set, a non-empty AccountHint is shown first and its
                    // button leads on to showRiskInfo. Without that setting the risk step is
                    // skipped.
                    if (mobileApp.gpSdxEnable) {
                        String accountHint = mobileApp.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");

                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                }
                break;
            // What 107 is a failed login. arg1 1 offers the server chooser through
            // showErrorDialog, and any other arg1 shows the message text if one is attached. A new
            // captcha is drawn so the old one cannot be reused.
            case 107:
                app.isGpLogin = false;
                dismissProgressDialog();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 102:
                // suppressErrorTip is inherited and, when set, hides the error while the captcha
                // is still refreshed. For broker 34, the machine-binding message triggers one
                // retry with safeType 1 while the progress dialog stays up, and the return skips
                // the refresh.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String str = (String) msg.obj;
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && str.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, tradePwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (str.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // No second message is shown while the server-failure dialog is open.
                    if (!(tipDialog != null && tipDialog.isShowing())) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            // What 205 is a broken link. The current network state decides between offering
            // another server and a plain network toast.
            case 205:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Counts matches of sub in str. The -2 start marker makes the first search begin at index 0,
     * and each later search begins one past the last match; for example "a|b|c" with "|" finds 1,
     * then 3, then -1, so the count is 2.
     */
    private int countOccurrences(String str, String sub) {
        int count = 0, idx = -2;
        while (idx != -1) {
            if (idx == -2) idx = -1;
            idx++;
            idx = str.indexOf(sub, idx);
            if (idx != -1) {
                count++;
            }
        }
        return count;
    }

    private void showErrorDialog(String message) {
        // Suppressed while the server chooser is open, so one failure cannot stack a dialog on top
        // of the chooser.
        if (addrDialogShown) return;
        try {
            // Any open tip is closed first, so only one error dialog exists at a time. OK leads to
            // showAddressDialog, and any failure while showing is caught and reported.
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(this, "提示", message, null, true);
            tipDialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Preselects the last entry whose code equals accountType, or entry 0 when none does. A choice
     * is stored under "account_type_gp", which loadAccountConfig reads back next time.
     */
    private void showAccTypeDialog(SparseArray<KeyValue> items) {
        String[] dialogItems = new String[items.size()];
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                selected = i;
            }
            dialogItems[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(dialogItems, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                app.spUtils.putInt("account_type_gp", items.get(position).code);
                accountType = items.get(position).code;
                if (items.get(position).code == 7) {
                    accTypeView.setText("账户类型(客户号)");
                } else {
                    accTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Does nothing, and leaves the flag unset, when no addresses are stored. Each label is field 2
     * of the "|"-separated entry, and the entry equal to the current connection gets a marker and
     * is preselected. Picking one reconnects using only that address.
     */
    private void showAddressDialog() {
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String selectedAddress = app.mConnectAddress.gpAddress;
        if (addrList == null || addrList.size() < 1) {
            return;
        }
        List<String> addRemarks = new ArrayList<>();
        int preselectedIndex = 0;
        int curentIndex = 0;
        for (String addr : addrList) {
            String s = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, selectedAddress)) {
                s += " (当前连接服务器)";
                preselectedIndex = curentIndex;
            }
            addRemarks.add(s);
            curentIndex++;
        }
        addrDialogShown = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(addRemarks, preselectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String content, int position) {
                List<String> list = new ArrayList<>();
                list.add(addrList.get(position));
                L.i("address==选择==>" + list.get(0));
                connectTrade(list);
                addrDialogShown = false;
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * The dialog's confirm callback hands the custom view to modfiyPwd, which reads the three
     * fields from it.
     */
    private void showChangePwdDialog() {
        final View view = this.getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog wdDialog = new MultifunctionDialog(this);
        wdDialog.setMessageTitle("修改口令");
        wdDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                modfiyPwd(view);
            }
        });
        wdDialog.show();
    }

    /**
     * All three fields must be non-empty and the new entry must equal the confirmation; each
     * failure only shows a toast and sends nothing. commandPwd is set before the request so the
     * arg1 25 reply can store it.
     */
    private void modfiyPwd(View view) {
        EditText et_oldpwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_rePwd = view.findViewById(R.id.et_confirmPwd);
        String oldPwd = et_oldpwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String rePwd = et_rePwd.getText().toString().trim();
        if (TextUtils.isEmpty(rePwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, rePwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        sendPwdModify(oldPwd, newPwd, 4);
    }

    /**
     * A caller with fromPage 2 gets RESULT_CANCELED; every other caller is told through a
     * LoginEvent(0) on the default EventBus.
     */
    private void notifyLoginCancel() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    @Override
    protected void initData() {
        // initBrokerInfo must run first because applyBroker reloads tradeCfg. When a broker is
        // restored, loadAccountConfig has already run once inside applyBroker, and this call
        // rebuilds the same lists again.
        initBrokerInfo();
        loadAccountConfig();

        titleView.setText(R.string.ql_gp_trade_login);
        try {
            // The account comes from the intent extra first. When that is empty, fromPage 3 starts
            // blank and every other page uses the last logged-in account stored under
            // "account_gp".
            String defaultAccount = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(defaultAccount)) {
                if (fromPage == 3) {
                    defaultAccount = "";
                } else {
                    defaultAccount = app.spUtils.getString("account_gp");
                }
            }
            zjzhAccount = defaultAccount;
            accountEdit.setText(StringUtils.maskSensitive(defaultAccount));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // authCodeMode was read in initView, so the captcha row and its first code are ready
        // before the user can press login.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A stored minute value wins over the app's current ProgressTimeGP and is also copied into
        // it.
        String progressTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            minuteView.setText(progressTime + "分钟");
            app.ProgressTimeGP = progressTime;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }
        tradeAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void initView() {
        try {
            // fromPage is read here, before initData, because initData uses it to choose the
            // default account.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        qsNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);

        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accTypeView = (TextView) findViewById(R.id.tv_type);
        loginBtn = (Button) findViewById(R.id.btn_login_trade);
        popupAnchor = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView textView = (TextView) findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) findViewById(R.id.iv_user);

        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearBtn = (TextView) findViewById(R.id.tv_clear);

        prefs = SPUtils.getInstance(this);

        // Loads the saved account count that removeDuplicateAccount and saveAccount use as their
        // slot range.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");

        authTypeBtn = (Button) findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(clearWatcher);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        popupAnchor.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When SMS checking is on and no phone number is stored, the phone check screen is opened
        // with request 1 and page value 10; cancelling it closes this screen through
        // onActivityResult. mobileApp is set here, before any message or dialog code can read it.
        int smsSwitch = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (smsSwitch == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent iv = new Intent(this, AuthCodeActivity.class);
            iv.putExtra("from_which_page", 10);
            startActivityForResult(iv, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        mobileApp = QlMobileApp.getInstance();
    }

    @Override
    protected void initParams() {

    }

    /**
     * Bumps COUNTGP first, so the record always lands in a new slot named GP_Account plus the new
     * count. The record holds the account, the trade password and one share entry per gdzh in the
     * login reply.
     */
    private void saveAccount() {
        app.COUNTGP = app.COUNTGP + 1;
        Account user = new Account();
        user.accName = account;
        user.accPwd = tradePwd;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String tmp = stockHolderInfo.gdzh;
            Shares share = new Shares();
            share.shaName = tmp;
            user.lst.add(share);
        }
        AccountTool.saveUser(user, gson, prefs, "GP_Account" + app.COUNTGP);
    }

    /**
     * Only persists the spinner choice when the yyb selection is required.
     */
    private void saveBusinessCode() {
        if (needBusiness == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    /**
     * Local time in the fixed pattern, for example "2024-01-31 09:05:00", stored under
     * "login_time_gp".
     */
    @SuppressLint("SimpleDateFormat") private void saveLoginTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", date + "");
    }

    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Any value other than the exact text "yes", including a missing entry, hides the spinner.
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            needBusiness = 1;
        } else {
            needBusiness = -1;
        }
        if (needBusiness == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);
            zhongtaiCfg = app.getTradZtMIniFile();
            // DepAccount gives the slot count N, and keys dep1 to depN fill slots 0 to N-1. For
            // example, N 3 with an empty dep2 leaves slot 1 null, and that row is drawn blank.
            int depAccount = zhongtaiCfg.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String item = zhongtaiCfg.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (item.length() <= 0) {
                    continue;
                }
                String depName = STD.getValue(item, 1, ',');
                int depVersion = STD.getValueInt(item, 3, ',');
                depNames[i] = depName + "," + depVersion;
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the stored index. myAdapter.getView then records that row's yyb code when
            // it draws it.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a change request with the account and password from the login reply. The reply arrives
     * on mainHandler as what 100 with arg1 25 on success.
     */
    private void sendPwdModify(String oldpwd, String newpwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldpwd;
        bean.newPwd = newpwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }

    /**
     * Clears the chooser flag and shows progress before building the link object from the given
     * addresses; no link object means no addresses, so a toast is shown. When isConnected reports
     * false the object is released, otherwise the trade link is started with the version string.
     * Either way the outcome reaches onReceiveMessage through mainHandler.
     */
    private void connectTrade(List<String> addrList) {
        addrDialogShown = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addrList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Same pattern as showAccTypeDialog, matched on safeType. Picking code 0 shows the picture and
     * draws a new code; any other code hides it and empties the field for a hidden numeric entry.
     * The choice is stored under "auth_code_gp".
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> items) {
        String[] dialogItems = new String[items.size()];
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                selected = i;
            }
            dialogItems[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
        multifunctionDialog.showChoiceWithSelection(dialogItems, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                app.spUtils.putInt("auth_code_gp", items.get(position).code);
                safeType = items.get(position).code;
                if (items.get(position).code == 0) {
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
                authTypeBtn.setText(content);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Asks for the public address first and falls back to the local one on failure, so sendLogin
     * always gets an address.
     */
    private void loginWithRealIp(final String account, final String tradePwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendLogin(account, tradePwd, accountType, ip);
            }

            @Override
            public void doFailure() {
                sendLogin(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Gathers the login fields from the arguments, the device identifiers stored on the app and
     * the yyb code set by the spinner adapter. Only safeType 4 sends the auth-field text as
     * safePwd. The whole bean is serialized under "gplogin_info" even when no link object existed
     * to send it.
     */
    private void sendLogin(String account, String tradePwd, final int accountType, String ip) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(bean);
        }
        app.spUtils.putString("gplogin_info", new Gson().toJson(bean));
    }

    private void applyBroker(BrokersInfo mBrokersInfo) {
        qsNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        // The icon is looked up by the name appicon_ followed by the broker code; resource id 0
        // means no such image, so the default login icon is used.
        String icon = "appicon_" + mBrokersInfo.qsdm;
        int img = getResources().getIdentifier(icon, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + img);
        brokerIcon.setImageResource(img == 0 ? R.mipmap.login_icon : img);

        Set<String> rightAddrs = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The number of "|" characters gives N, and keys addr1 to addrN are tried, stopping at
            // the first missing one. Entries that contain the broker name and lack the "期权" marker
            // keep the text before their first "|". For example, a list with three "|" tries
            // addr1, addr2 and addr3.
            int recordCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= recordCount; i++) {
                String listItem = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(listItem)) {
                    break;
                }
                if (listItem.contains(mBrokersInfo.qsName) && !listItem.contains("期权")) {
                    L.i(logTag, "serveraddr:" + listItem);
                    String[] strs = listItem.split("\\|");
                    rightAddrs.add(strs[0]);
                }
            }
        }
        // The bundled brokers.cfg asset is scanned with the same rules. The HashSet drops
        // duplicates between the two sources but keeps no order, so the stored list order is not
        // fixed.
        MIniFile ini = new MIniFile();
        String binData = ini.getFromAssets(context, "brokers.cfg");
        ini.setData(binData);
        String addrList = ini.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int recordCount = countOccurrences(addrList, "|");
        for (int i = 1; i <= recordCount; i++) {
            String listItem = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(listItem)) {
                break;
            }
            if (listItem.contains(mBrokersInfo.qsName) && !listItem.contains("期权")) {
                L.i(logTag, "localaddr:" + listItem);
                String[] strs = listItem.split("\\|");
                rightAddrs.add(strs[0]);
            }
        }

        List<String> addrValues = new ArrayList<>(rightAddrs);
        for (String addr : addrValues) {
            L.i(logTag, "Final addr--->" + addr);
        }
        // Storing first and then reading back through filterFunctionIds keeps tradeAddrs
        // consistent with what initData computes on the next start.
        app.spUtils.putArray(addrValues, "addr_trade_gp");
        tradeAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(logTag, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // The trade config is reset for the new broker and loadAccountConfig runs again, so the
        // account types, auth types and spinner follow the broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * One parsed config entry: the label shown in the dialogs and the numeric code stored and
     * sent.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Lists depNames for the yyb spinner and reuses row views through a ViewHolder tag.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null slot is drawn as an empty row. When the drawn row is the selected one, its
            // name and version entry, its index and the version field become the current yyb
            // choice; this is the only place app.yybCode is set.
            String[] strs = (depNames[position] == null ? "" : depNames[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depNames[position] != null) {
                selectedYyb = depNames[position];
                yybIndex = position;
                app.yybCode = strs[1];
            }

            holder.textView.setText("" + strs[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }
}
