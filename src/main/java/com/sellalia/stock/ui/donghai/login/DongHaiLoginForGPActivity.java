/*
 * Runs the stock trading login screen. Most shared state lives in the QlMobileApp singleton `app`.
 * Trade config sections fill the account-type and safe-type choices, the optional yyb spinner and
 * the server address list. The login button checks the input and permission, then calls
 * connectTrade. Replies from `app.mTradegpNet` come back through `mainHandler` to
 * onReceiveMessage: message 100 with arg1 0 sends the login request, and arg1 1 starts the chain
 * showRiskInfoDialog → proceedLogin → afterLogin. afterLogin saves the account and routes by
 * `fromWhere`. The risk-questionnaire replies (arg1 36, 37, 39) each trigger the next request and
 * end by opening RiskCheckActivity.
 */
package com.sellalia.stock.ui.donghai.login;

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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One listener handles every button on the screen. The base class drives the setContentLayout,
 * initView, initListener and initData hooks and delivers network replies to onReceiveMessage.
 */
public final class DongHaiLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DongHaiLoginForGPActivity.class.getSimpleName();

    /**
     * Assigned in setContentLayout and dereferenced in initView, so setContentLayout must run
     * first. It carries the trade connection, the logged-in account info, the device identifiers
     * and the GP_Account counter.
     */
    private QlMobileApp app;
    private DialogUtils errorDialog;
    /**
     * True while the server chooser from showAddressDialog is open, so that showErrorDialog stays
     * silent. It is cleared when a server is picked and at the start of every connectTrade.
     */
    private boolean mHasShowDialog;
    private TextView titleView;
    private TextView backView;
    private TextView tvBrokerName;
    /**
     * Built from the saved "addr_trade_gp" list through filterFunctionIds, both in initData and
     * after each broker change in applyBrokers. The login button and the permission callback pass
     * it to connectTrade.
     */
    private List<String> tradeAddresses;       // 交易地址
    private ImageView ivBrokerIcon;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout loginOnLayout;
    private TextView minuteView;
    private ImageView ivYyb2;
    /**
     * The unmasked account behind the masked text shown in accountEdit. It is set in initData and
     * by the account-manager result, and the login click passes it to StringUtils.replaceIfMasked.
     */
    private String savedAccountZjzh;
    /**
     * Read from the "from_which_page" extra in initView. afterLogin uses it to choose where to go
     * next, and initData leaves the account field blank when it is 3.
     */
    private int fromWhere = -1;
    /**
     * The account resolved on the login click. Message 100 (arg1 0) and the binding retry in
     * message 102 reuse it, and afterLogin and saveGpAccount persist it.
     */
    private String account;
    private String tradePwd;
    private final Gson gson = new Gson();
    /**
     * Preference store that holds the per-account records under keys "GP_Account" + n.
     */
    private SPUtils accountSpUtils;
    private myAdapter yybAdapter = null;

    /**
     * Static, so every instance shares it. Each filled slot holds "name,no", built from dep1..depN
     * in initDeptSpinner; a slot stays null when its config value is empty.
     */
    private static String[] depAccounts = null;

    /**
     * Set to 1 only when the trade config answers "yes" for "是否需要设置营业部". Only then is the spinner
     * shown and the index saved by saveBusinessCode.
     */
    private int businessFlag = -1; // 是否需要显示营业部

    private String yybItem = ""; // 显示值
    /**
     * Written by myAdapter.getView whenever the currently selected row is drawn, not by a
     * selection listener. saveBusinessCode stores it.
     */
    private int yybIndex = -1; // 营业部索引

    private MIniFile zhongtaiCfg;

    private LoginPopupWindow popupWindow;
    private RelativeLayout yybLayout;
    private Spinner yybSpinner;
    private ImageView ivUser;
    private EditText authCodeEdit;
    private ImageView ivAuthCode;
    private RelativeLayout authCodeLayout;
    private String authCode;
    /**
     * Read from the LoginAuthCode section in initView. Only 1 shows the local image code and makes
     * checkAuthCode compare it.
     */
    private int authCodeEnabled = -1;
    private final AuthCode authCodeGen = new AuthCode();
    private Button authTypeButton;
    /**
     * Key of the selected safe mode. With 0, checkAuthCode checks the local image code; with 4,
     * sendTradeLogin sends the code field as safePwd. Message 102 can force it to 1 before a
     * retry.
     */
    private int safeType;
    private MIniFile tradeCfg = null;
    /**
     * Key of the selected account type, sent as TradeLoginBean.type. Key 7 switches the label to
     * the 客户号 wording.
     */
    private int accountType;
    /**
     * Both arrays are keyed 0..n-1 in config order, so index i of a dialog choice maps straight to
     * get(i).
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Either the new password typed in the command-password dialog, or the code field text
     * captured at message 100 arg1 0. It is copied into BasicInfo.CommandPassWord.
     */
    private String commandPwd;
    /**
     * One character taken from QQBIniURL. The same value is passed through querySdxFlow,
     * querySdxOther and querySdxDetail, and finally goes to RiskCheckActivity as "protical_index".
     */
    private String protocolIndex;
    /**
     * Cleared and refilled by message arg1 36; arg1 37 appends choices to it; arg1 39 passes it to
     * RiskCheckActivity as a Serializable ArrayList.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();
    private TextView clearView;

    /**
     * Shows the clear button only while the account field has text, including text set from code
     * such as the masked saved account.
     */
    private final TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens the broker selector. initBrokers registers it only when no broker is set or the other
     * trade login is not active, and the choice comes back as a BrokersEvent.
     */
    private final View.OnClickListener brokersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Generates a new 4-character code and draws it as the image. It empties the entry field so a
     * code typed for the old image is not compared against the new one.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeEdit.setText("");
    }

    /**
     * Gives the yyb index that saveBusinessCode stored under "Busines_Code", used as the spinner's
     * starting selection.
     */
    private int getBusinessCode() {
        return !TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "") ? app.spUtils.getInt("Busines_Code") : 0;
    }

    /**
     * A BasicInfo.loginType of "1" makes the user change the command password first. Login then
     * completes only in message 100 arg1 25, which calls afterLogin itself. Any other value
     * completes the login now.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {
            app.isGpLogin = true;
            afterLogin();
        }
    }

    /**
     * Skips straight to proceedLogin when RiskInfo is empty. Otherwise the dialog buttons come
     * from MutualInfo, and the pressed button's value together with ForceRiskBJ decide whether to
     * log in, report the choice, or start the protocol flow.
     */
    private void showRiskInfoDialog() {
        final String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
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
                    // ForceRiskBJ empty or "0": value "0" stays on the screen and any other value
                    // logs in. Control then reaches the "1" and "2" checks below, which cannot
                    // match.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        }
                        proceedLogin();
                    }
                    // ForceRiskBJ "1": "0" stays, "1"/"2" log in, and "3"/"4" open the QQBIniURL
                    // target without logging in. Any other value logs nothing in.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            proceedLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String mutualInfoValue = app.gpAccountInfo.mBasicInfo.QQBIniURL;

                            if (!TextUtils.isEmpty(mutualInfoValue)) {
                                // Any value starting with "http" (https included) is handed to a
                                // VIEW intent. Everything else is read as a comma list.
                                if (mutualInfoValue.toLowerCase().startsWith("http") || mutualInfoValue.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(mutualInfoValue);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // 非网址时取第二段的首字符作为协议序号
                                    protocolIndex = mutualInfoValue.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    // Starts the questionnaire chain: replies arg1 36 and 37 send
                                    // the next two requests, and arg1 39 opens RiskCheckActivity.
                                    sendProtocolIndex(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                    final String mutualBj = DongHaiLoginForGPActivity.this.app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2": when MutualBJ is "1" the choice is reported with
                    // sendMutualValue. "0" only reports and does not log in; "1"/"2" log in
                    // whether or not they reported; "3"/"4" behave as in the "1" case.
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
                            String mutualInfoValue = app.gpAccountInfo.mBasicInfo.QQBIniURL;

                            if (!TextUtils.isEmpty(mutualInfoValue)) {
                                if (mutualInfoValue.toLowerCase().startsWith("http") || mutualInfoValue.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(mutualInfoValue);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // 非网址时取第二段的首字符作为协议序号
                                    protocolIndex = mutualInfoValue.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolIndex(protocolIndex);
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
     * Reads "账号类型" and "安全方式" from the login section. Each is a "|"-separated list whose entries
     * are comma fields: account types take field 1 as text and field 2 as key, safe types field 1
     * as text and field 3 as key. Called from initData and again from applyBrokers after a broker
     * change.
     */
    private void loadTradeConfig() {
        if (this.tradeCfg == null) {
            this.tradeCfg = this.app.getTradeCfg();
        }

        String str = this.tradeCfg.ReadString("login", "账号类型", "");
        String safeType = this.tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = this.tradeCfg.ReadString("base", "ver", "");

        // 账户类型
        String[] accountTypes = str.split("\\|");
        // 账户类型不多于一个时隐藏选择按钮
        if (accountTypes.length <= 1) {

            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        this.accountTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < accountTypes.length; i++) {
                KeyValue kv = new KeyValue();
                kv.text = STD.getValue(accountTypes[i], 1, ',');
                kv.key = STD.getValueInt(accountTypes[i], 2, ',');
                STD.getValueInt(accountTypes[i], 3, ',');
                this.accountTypes.put(i, kv);
            }
        }

        // -1 means nothing was saved under "account_type_gp" yet. The first entry's key is used
        // then, and get(0) exists because the split above always yields one entry.
        int selectType = app.spUtils.getInt("account_type_gp", -1);
        if (selectType == -1) {
            selectType = this.accountTypes.get(0).key;
        }
        if (selectType == 7) {
            this.accountTypeView.setText("账户类型(客户号)");
        } else {
            this.accountTypeView.setText("账户类型(资金账号)");
        }
        this.accountType = selectType;

        // 安全方式
        String[] arrays = safeType.split("\\|");
        this.authTypes.clear();

        if (accountTypes.length > 0) {
            for (int i = 0; i < arrays.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.text = STD.getValue(arrays[i], 1, ',');
                keyValue.key = STD.getValueInt(arrays[i], 3, ',');
                STD.getValueInt(arrays[i], 2, ',');
                this.authTypes.put(i, keyValue);
            }
        }

        // updateAuthCodeView reads authTypes, so it must run after that list is rebuilt.
        updateAuthCodeView();
        initDeptSpinner();
    }

    /**
     * Scans GP_Account0..GP_Account{COUNTGP} and clears the first record whose accName equals the
     * logged-in account. saveGpAccount then writes that account to a new highest slot. Example:
     * COUNTGP 2 with a match in slot 1 clears slot 1, writes GP_Account3 and stores 3 under
     * "GPACCOUNTVELUE".
     */
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, accountSpUtils, "GP_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, accountSpUtils, "GP_Account" + i).accName, account)) {
                AccountTool.clearUser(accountSpUtils, "GP_Account" + i);
                break;
            }
        }
        //保存股票交易账号密码(资金账号和交易密码)
        saveGpAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Picks the saved "auth_code_gp" key, or the first entry's key when nothing is saved. With a
     * single entry the type button is hidden for key 0 and labelled otherwise. With several
     * entries the button shows the label of the matching key. Key 0 shows the image code; other
     * keys switch the field to a numeric password input.
     */
    private void updateAuthCodeView() {
        if (this.authTypes.size() > 0) {
            int selectedAuthType = app.spUtils.getInt("auth_code_gp", -1);

            if (selectedAuthType == -1) {
                selectedAuthType = this.authTypes.get(0).key;
            }

            if (this.authTypes.size() == 1) {
                KeyValue kv = authTypes.get(0);
                if (kv.key == 0) {
                    this.authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    this.authTypeButton.setVisibility(View.GONE);
                    this.ivAuthCode.setVisibility(View.VISIBLE);
                    this.authCodeEdit.setHint("请输入验证码");
                } else {
                    this.ivAuthCode.setVisibility(View.GONE);
                    this.authTypeButton.setVisibility(View.VISIBLE);
                    this.authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    this.authCodeEdit.setHint("请口令验证码");
                    this.authCodeEdit.setText("");
                    this.authTypeButton.setText(kv.text);
                }
            } else {
                // When the saved key is not in the list, the button text stays unchanged, but
                // safeType still takes the saved key below.
                for (int i = 0; i < this.authTypes.size(); i++) {
                    if (this.authTypes.get(i).key == selectedAuthType) {
                        this.authTypeButton.setText(this.authTypes.get(i).text);
                        break;
                    }
                }

                if (selectedAuthType == 0) {
                    this.authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    this.ivAuthCode.setVisibility(View.VISIBLE);
                    this.authTypeButton.setVisibility(View.VISIBLE);
                    this.authCodeEdit.setHint("请输入验证码");
                } else {
                    this.ivAuthCode.setVisibility(View.GONE);
                    this.authTypeButton.setVisibility(View.VISIBLE);
                    this.authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    this.authCodeEdit.setHint("请输入口令验证码");
                    this.authCodeEdit.setText("");
                }
            }
            // Set only when at least one safe type is configured. With an empty list safeType
            // keeps its earlier value, which is 0 on first use.
            this.safeType = selectedAuthType;
        }
    }

    /**
     * 初始化券商
     */
    private void initBrokers() {
        // Runs only when the app config's qsdm is 0, meaning the broker is chosen at runtime
        // rather than fixed by config.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // Restores the broker saved by onEvent. applyBrokers also rebuilds the address list and
        // reloads the trade config for it.
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // Leaves the broker row without a listener when a broker is already set and the other
        // trade login is active, which keeps the broker fixed.
        if (app.mBrokersInfo != null && app.isTradeLogin) return;
        findViewById(R.id.rl_account).setOnClickListener(brokersClickListener);
    }

    /**
     * 保存营业部信息
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            // yybIndex is the position last recorded by the adapter, so the next visit restores
            // the same selection.
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    /**
     * 保存股票交易账号密码(资金账号和交易密码)
     */
    private void saveGpAccount() {
        // Incremented before saving, so every save lands in a new slot. removeSavedAccount
        // persists the new count afterwards.
        app.COUNTGP += 1;
        Account account = new Account();
        String user_gp = this.account;
        String pwd_gp = this.tradePwd;
        account.accName = user_gp;
        account.accPwd = pwd_gp;
        // One Shares entry is stored per holder account in gdzhList, with the name set from gdzh.
        for (AccountInfo.StockHolderInfo itemGp : app.gpAccountInfo.gdzhList) {
            String shaName = itemGp.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaName;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, accountSpUtils, "GP_Account" + app.COUNTGP);  //保存
    }

    /**
     * 保存最近一次登陆时间
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stored as text in this pattern under "login_time_gp".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", time + "");
    }

    /**
     * 初始化营业部下拉列表
     */
    private void initDeptSpinner() {
        if (tradeCfg == null) {
            tradeCfg = this.app.getTradeCfg();
        }
        // "no" is the default, so a missing setting hides the spinner.
        String zjzh_config = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(zjzh_config, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }

        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongtaiCfg = this.app.getTradZtMIniFile();
            // DepAccount gives the count, and the keys are numbered from 1. For example,
            // DepAccount 3 reads dep1, dep2 and dep3 into slots 0, 1 and 2.
            int depAccount = zhongtaiCfg.ReadInt("trade_zhongtai", "DepAccount", 0);
            depAccounts = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String value = zhongtaiCfg.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (value.length() > 0) {
                    String depname = STD.getValue(value, 1, ',');
                    // Only fields 1 and 3 are kept, joined with a comma, so getView can split them
                    // back into a name and a code.
                    int depno = STD.getValueInt(value, 3, ',');
                    depAccounts[i] = depname + "," + depno;
                }
            }

            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // The adapter records yybIndex and app.yybCode only when it draws the selected row.
            yybSpinner.setSelection(getBusinessCode()); // 设置选中，默认第一项
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rows show only the name part of each entry.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depAccounts == null ? 0 : depAccounts.length;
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
                holder.numberTextView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // "Main,12" splits to ["Main","12"]: the row shows "Main", and if this is the selected
            // row app.yybCode becomes "12". A null slot splits to [""] and is never recorded as
            // the selection.
            String[] dee = (depAccounts[position] == null ? "" : depAccounts[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depAccounts[position] != null) {
                yybItem = depAccounts[position];
                yybIndex = position;
                app.yybCode = dee[1];
            }
            holder.numberTextView.setText(dee[0] + "");
            return convertView;
        }

        public final class ViewHolder {
            public TextView numberTextView;
        }
    }


    /**
     * 显示服务器地址列表
     */
    private void showAddressDialog() {
        List<String> addrTrade = app.spUtils.getArray("addr_trade_gp");
        String curAddr = app.mConnectAddress.gpAddress;

        if (addrTrade == null || addrTrade.size() < 1) {
            return;
        }
        List<String> addrDescArray = new ArrayList<>();
        int currentButton = 0;

        for (int i = 0; i < addrTrade.size(); i++) {
            String desc = STD.getValue(addrTrade.get(i), 2, '|');
            if (TextUtils.equals(addrTrade.get(i), curAddr)) {
                desc += " (当前连接服务器)";
                currentButton = i;
            }
            addrDescArray.add(desc);
        }
        mHasShowDialog = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(DongHaiLoginForGPActivity.this);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(addrDescArray, currentButton, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                List<String> addr = new ArrayList<>();
                addr.add(addrTrade.get(position));
                L.i("address==选择==>" + addr.get(0));
                connectTrade(addr);
                mHasShowDialog = false;
            }
        });
        singleChoiceDialog.show();
    }


    private void showErrorDialog(String msg) {
        // Stays silent while the server chooser is open. Any error dialog already on screen is
        // closed and replaced, so only one is shown.
        if (mHasShowDialog) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // The OK button lets the user pick another server after a connection failure.
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            // Exceptions from building or showing the dialog are caught here, so a failed dialog
            // does not stop the message handling that called it.
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 命令字口令修改弹窗
     */
    private void showCommandPwdDialog() {
        // The dialog's choice callback reads the three fields of this inflated view in modfiyPwd.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * 修改密码请求
     */
    private void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);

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
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * Account and trade password come from BasicInfo, which message 100 arg1 1 filled. No request
     * is sent when the trade connection is missing.
     */
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        bean.zjzh = basicInfo.ZJZH;
        bean.tradePwd = basicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(bean);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With SmsSwitch on and no saved phone, AuthCodeActivity opens for a result. A
        // RESULT_CANCELED (0) reply to onActivityResult closes this screen. The layout and app are
        // set either way.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initData() {
        // initBrokers may already have reloaded the trade config through applyBrokers; the call
        // that follows applies the current config in every case.
        initBrokers();

        loadTradeConfig();

        titleView.setText(R.string.ql_gp_trade_login);
        try {
            // The intent extra takes priority. Otherwise fromWhere 3 starts blank and other
            // callers get the saved "account_gp". The field shows a masked form, and the real
            // value stays in savedAccountZjzh.
            String zjzh = getIntent().getStringExtra("account_gp_zjzh");

            if (TextUtils.isEmpty(zjzh)) {
                if (fromWhere == 3) {
                    zjzh = "";
                } else {
                    zjzh = app.spUtils.getString("account_gp");
                }
            }
            savedAccountZjzh = zjzh;
            accountEdit.setText(StringUtils.maskSensitive(zjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        if (this.authCodeEnabled == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved value under "ProgressTimeGP_progress" overrides app.ProgressTimeGP; otherwise
        // the app value is only displayed.
        String minute = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(minute)) {
            minuteView.setText(minute + "分钟");
            app.ProgressTimeGP = minute;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

        List<String> localAddr = app.spUtils.getArray("addr_trade_gp");
        String selectAddr = app.spUtils.getString("select_addr_trade_gp");
        tradeAddresses = filterFunctionIds(localAddr, selectAddr);
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initView() {
        try {
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeEnabled = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        tvBrokerName = (TextView) findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginOnLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybTextView = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        ivYyb2 = (ImageView) findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        accountSpUtils = SPUtils.getInstance(this);
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) findViewById(R.id.bt_check);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);

        accountEdit.addTextChangedListener(accountWatcher);

        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }

        showTradeEnvironment(R.id.rl_environment, R.id.tv_environment);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginOnLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        ivYyb2.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // The password field opens the base class's keyBoardDialog on touch.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login_trade:   // 登录
                // Checks run in this order: network, empty account, unmasking, empty password,
                // auth code, privacy box, phone permission. this.account takes the value returned
                // by replaceIfMasked, not the raw field text.
                String account = this.accountEdit.getText().toString().trim();
                tradePwd = this.pwdEdit.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(this)) {
                    showErrorMessage("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                account = StringUtils.replaceIfMasked(account, savedAccountZjzh);
                this.account = account;
                if (TextUtils.isEmpty(tradePwd)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                if (!checkAuthCode()) {
                    return;
                }
                if (!isPrivacyChecked(R.id.cb_agree)) {
                    return;
                }

                // Without READ_PHONE_STATE this branch only shows a tip and does not connect. The
                // connection then happens in onRequestPermissionsResult for request code 122.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils pd = PermissionTipDialogUtils.getInstance();
                    pd.showPermissionTip(activity);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // The device identifiers must be set before connectTrade, because
                    // sendTradeLogin copies them into the login request.
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(tradeAddresses);
                }
                break;
            case R.id.layout_logingp_on:
                // The callback saves the chosen minute value both in "ProgressTimeGP_progress" and
                // in app.ProgressTimeGP.
                popupWindow = new LoginPopupWindow(this, 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);

                if (popupWindow.isShowing()) { // 如果此时popwindow显示的话，则隐藏，否则，则让它显示
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(loginOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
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
                break;
            case R.id.tv_back:
                // Informs the caller of the cancel before closing.
                sendLoginEvent();
                finish();
                break;
            case R.id.iv_yyb2:
                yybSpinner.performClick();
                break;
            case R.id.iv_user: // 账户管理
                // The manager returns result code 577 with "account_gp_zjzh", handled in
                // onActivityResult.
                intent = new Intent(this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode: // 验证码
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // The selectors open only when more than one choice is configured.
                if (this.accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(this.accountTypes);
                break;
            case R.id.bt_check:
                if (this.authTypes.size() <= 1) {
                    return;
                }
                showAuthTypeDialog(this.authTypes);
                break;
            case R.id.tv_clear:
                accountEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and recording of this window when the app config forbids
        // screenshots.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 券商选择
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        applyBrokers(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        // 权限申请
        switch (requestCode) {
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                } else {
                    // 拒绝了 默认值
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                connectTrade(tradeAddresses);
            }
            break;
        }
    }

    /**
     * Reports the pressed risk-dialog value through querySdx. Replies come to this activity
     * because its handler is set first.
     */
    private void sendMutualValue(String value) {

        SdxInfo mInfo = new SdxInfo();
        mInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mInfo.mutualValue = value;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(mInfo);
        }
    }

    /**
     * First step of the questionnaire chain; querySdxFlow is sent with the protocol index.
     */
    private void sendProtocolIndex(String protocolIndex) {

        SdxInfo mInfo = new SdxInfo();
        mInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(mInfo);
        }
    }

    /**
     * Called from the arg1 36 branch after the questions are stored.
     */
    private void sendRiskQuestions(String protocolIndex) {
        SdxInfo mInfo = new SdxInfo();
        mInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(mInfo);
        }
    }

    /**
     * Called from the arg1 37 branch after the choices are attached.
     */
    private void sendRiskAnswers(String protocolIndex) {
        SdxInfo mInfo = new SdxInfo();
        mInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(mInfo);
        }
    }

    /**
     * Only safeType 0 with authCodeEnabled 1 is checked; every other combination passes. An empty
     * entry fails; a wrong one fails and draws a new code. The comparison is case-sensitive
     * String.equals.
     */
    private boolean checkAuthCode() {
        if (this.safeType != 0) {
            return true;
        }

        String authCode = this.authCodeEdit.getText().toString().trim();
        if (this.authCodeEnabled != 1) {
            return true;
        }

        if (authCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }

        if (!this.authCode.equals(authCode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }

        return true;
    }

    /**
     * Preselects the last entry whose key matches safeType, or index 0. A choice saves the key
     * under "auth_code_gp" and updates the field the same way updateAuthCodeView does, with a
     * fresh image code for key 0.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> types) {
        String[] keys = new String[types.size()];
        int index = 0;

        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).key == this.safeType) {
                index = i;
            }

            keys[i] = types.get(i).text;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(keys, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("auth_code_gp", types.get(position).key);

                DongHaiLoginForGPActivity.this.safeType = types.get(position).key;
                if (types.get(position).key == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authTypeButton.setText(item);
            }
        });
        dialog.show();
    }

    @Override
    public void onReceiveMessage(Message message) {
        String msgError;
        switch (message.what) {
            case 100:
                int addressType = message.arg1;
                if (addressType == 0) {
                    // The password and code field are read again here, because the user may have
                    // edited them while connecting. The login is sent only after the public-IP
                    // lookup answers.
                    tradePwd = this.pwdEdit.getText().toString().trim();
                    commandPwd = this.authCodeEdit.getText().toString().trim();
                    loginWithRealIp(account, tradePwd, accountType);
                } else if (addressType == 1) {
                    dismissProgressDialog();
                    // Copies the login inputs into the shared BasicInfo before any dialog. Later
                    // requests such as sendModifyPwd and the SDX queries read them from there.
                    AccountInfo.BasicInfo info = app.gpAccountInfo.mBasicInfo;
                    info.safeType = safeType;
                    info.accountType = accountType;
                    info.PassWord = tradePwd;
                    info.CommandPassWord = commandPwd;
                    // When gpSdxEnable is set, a non-empty AccountHint is shown first and its OK
                    // leads to the risk dialog.
                    if (app.gpSdxEnable) {
                        final String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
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

                } else if (addressType == 25) {
                    // Completes the login after the command password change. afterLogin also saves
                    // the time and finishes; the same calls here run a second time.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    afterLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (addressType == 36) { // 取试题信息成功
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew lm = (MDBFNew) message.obj;
                    riskQuestions.clear();
                    // Each record becomes a question numbered by its position: record 0 with title
                    // T becomes orderNum 1 and title "1、T". The list is cleared first so a
                    // repeated reply does not duplicate questions.
                    int recordCount = lm.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        lm.seek(i);
                        int questNo = lm.getInt(682);
                        String title = lm.getString(685);

                        RiskCheckData checkData = new RiskCheckData();
                        checkData.questNo = questNo;
                        checkData.orderNum = (i + 1);
                        checkData.title = checkData.orderNum + "、" + title;
                        riskQuestions.add(checkData);
                    }
                    sendRiskQuestions(protocolIndex);
                } else if (addressType == 37) { // 取答案信息成功
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew lm = (MDBFNew) message.obj;
                    int count = lm.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        lm.seek(i);
                        String chooseItem = lm.getString(687);
                        int questNo = lm.getInt(682);
                        // Choices are attached to the question with the same questNo. Records with
                        // no matching question are dropped.
                        RiskCheckData checkData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (checkData != null) {
                            checkData.chooseItem.add(chooseItem);
                        }
                    }
                    sendRiskAnswers(protocolIndex);
                } else if (addressType == 39) { // 取试卷信息成功
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) message.obj;
                    String paperTitle = mdbfNew.getString(693);
                    try {
                        Intent intent = new Intent(DongHaiLoginForGPActivity.this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        // riskQuestions is an ArrayList, so it can go in the bundle as
                        // Serializable.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;

            case 205:
                dismissProgressDialog();
                // With the network up the user gets the dialog that offers another server;
                // otherwise just a toast.
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;

            case 107:
                dismissProgressDialog();
                // arg1 1 gets the connection-failure dialog; any other arg1 toasts the message
                // text when it is a String.
                if (message.arg1 != 1) {
                    if (message.obj instanceof String) {
                        showToast((String) message.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;

            case 102:
                // suppressErrorTip comes from the base class. When it is set, the only thing this
                // branch does is redraw the image code.
                if (message.obj instanceof String && !suppressErrorTip) {
                    msgError = (String) message.obj;
                    // For config qsdm 34 with this binding message, the login is retried with
                    // safeType 1. The progress dialog stays up because another reply is expected.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && msgError.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, tradePwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (msgError.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Does not show a second message while an error dialog is on screen.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showErrorMessage((String) message.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Preselects the entry matching accountType, or index 0. A choice saves the key under
     * "account_type_gp" and updates the label, with key 7 for the 客户号 wording.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> types) {
        String[] keys = new String[types.size()];
        int index = 0;

        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).key == this.accountType) {
                index = i;
            }

            keys[i] = types.get(i).text;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(keys, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int position) {
                app.spUtils.putInt("account_type_gp", types.get(position).key);
                DongHaiLoginForGPActivity.this.accountType = types.get(position).key;

                if (types.get(position).key == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the login with the public IP from QueryIPUtil, or with the device's local address when
     * that lookup fails. The login is sent in both cases.
     */
    private void loginWithRealIp(final String account, final String tradePwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, accountType, ip);
            }
        });
    }

    /**
     * Gathers the inputs, device identifiers, app.yybCode and the config version into one request.
     * Only safeType 4 sends the code field as safePwd; other types send "".
     */
    private void sendTradeLogin(String account, String tradePwd, int accountType, String ip) {
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accountType;
        loginBean.account = account;
        loginBean.tradePwd = tradePwd;
        loginBean.att = 0;
        loginBean.market = 0;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(DongHaiLoginForGPActivity.this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (this.safeType == 4) {
            loginBean.safeType = this.safeType;
            loginBean.safePwd = this.authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = this.safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginBean);
        }
        // The whole bean, password included, is serialized with Gson into "gplogin_info", even
        // when no request was sent.
        app.spUtils.putString("gplogin_info", new Gson().toJson(loginBean));
    }

    private void connectTrade(List<String> addressList) {
        // Rebuilds app.mTradegpNet from the given list. A null result means no usable address; the
        // user gets a toast and the progress dialog is closed.
        mHasShowDialog = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(addressList);
        if (null == app.mTradegpNet) {
            Toast.makeText(DongHaiLoginForGPActivity.this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (app.mTradegpNet.isConnected()) {
            // A connected session starts the trade handshake; its replies reach onReceiveMessage
            // as message 100 arg1 0 or as one of the error codes.
            app.mTradegpNet.startTradeConnect("20090514.01");
        } else {
            app.mTradegpNet.release();
        }
    }

    /**
     * The icon comes from mipmap "appicon_<qsdm>", with login_icon when no such resource exists.
     * Addresses are gathered from the saved "addr_list" and the bundled brokers.cfg. Only entries
     * whose description contains the broker name and not 期权 are kept. The part before the first
     * "|" is stored, deduplicated, under "addr_trade_gp".
     */
    private void applyBrokers(BrokersInfo info) {
        tvBrokerName.setText(info.qsName);
        app.mBrokersInfo = info;
        String imageName = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) imgId = R.mipmap.login_icon;
        ivBrokerIcon.setImageResource(imgId);
        Set<String> addrCombine = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The "|" count sets how many keys to try: a count of 2 reads addr1 and addr2. The
            // loop stops at the first missing key.
            int count = countOccurrences(serverAddrList, "|");

            for (int i = 1; i <= count; ++i) {
                String keya = "addr" + (i);
                String desc = STD.getPara(serverAddrList, keya, '=', ',');

                if (TextUtils.isEmpty(desc)) {
                    break;
                }

                if (!desc.contains(info.qsName) || desc.contains("期权")) {
                    continue;
                }
                L.i(TAG, "serveraddr:" + desc);
                addrCombine.add(desc.split("\\|")[0]);
            }
        }

        MIniFile cfg = new MIniFile();
        cfg.setData(cfg.getFromAssets(this.context, "brokers.cfg"));
        String addrList = cfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int addrCount = countOccurrences(addrList, "|");

        for (int i = 1; i <= addrCount; ++i) {
            String keya = "addr" + (i);
            String desc = STD.getPara(addrList, keya, '=', ',');

            if (TextUtils.isEmpty(desc)) {
                break;
            }

            if (!desc.contains(info.qsName) || desc.contains("期权")) {
                continue;
            }
            L.i(TAG, "localaddr:" + desc);
            addrCombine.add(desc.split("\\|")[0]);
        }

        // The HashSet removes duplicates from both sources but keeps no order, so the saved list
        // order is not the config order.
        List<String> finalList = new ArrayList<>(addrCombine);
        for (String item : finalList) {
            L.i(TAG, "Final addr--->" + item);
        }
        app.spUtils.putArray(finalList, "addr_trade_gp");
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + info.qsdm + ".ini");
        // The trade config must be reset for the new broker before loadTradeConfig runs, or the
        // old broker's account and safe types would remain.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }


    /**
     * Counts occurrences of find in src, searching again from one past each hit. For "a|b|c" and
     * "|": searches from 0 find index 1, from 2 find 3, from 4 find none, so it returns 2. An
     * empty src returns 0.
     */
    private int countOccurrences(String src, String find) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = src.indexOf(find, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode only, whatever the request was. 0 equals RESULT_CANCELED, so a
        // cancel from either child screen closes this one.
        switch (resultCode) {
            case 0:
                finish();
                break;
            case 577://账户管理
                // The chosen account is kept unmasked and shown masked, as in initData.
                savedAccountZjzh = data.getStringExtra("account_gp_zjzh");
                accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
                accountEdit.setSelection(accountEdit.getText().toString().trim().length());
                break;
        }
    }

    /**
     * Saves the account, moves its saved record to the newest slot, then routes by fromWhere. For
     * 18, differing names between the two account infos disconnect and return, and the screen
     * stays open without saving the login time. Every other path saves the time and yyb index and
     * finishes.
     */
    private void afterLogin() {
        app.isGpLogin = true;
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", account);
        removeSavedAccount();
        if (fromWhere == 2) {
            // Callers 2 and 9 get RESULT_OK, and caller 10 gets 988.
            setResult(RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", this.context);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        } else if (fromWhere == 20) {
            // Caller 20 first needs the other trade login; if that is not active it is opened with
            // the same from_which_page value.
            if (!app.isTradeLogin) {
                Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                postcard.withInt("from_which_page", 20);
                postcard.navigation();
            } else {
                ARouterUtils.startActivityByPath("/options/activity/ZhdcStructureZuHeActivity", this.context);
            }
        }
        saveLoginTime();  // 保存最近一次登陆时间
        saveBusinessCode(); // 保存营业部信息
        finish();
    }

    /**
     * Caller 2 gets a RESULT_CANCELED result. All other callers receive a LoginEvent posted on
     * EventBus.
     */
    private void sendLoginEvent() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(RESULT_CANCELED));
        }
    }

    /**
     * One parsed config entry: a label for dialogs and the key that is stored and sent.
     */
    private static class KeyValue {
        public String text = "";
        public int key;
    }
}
