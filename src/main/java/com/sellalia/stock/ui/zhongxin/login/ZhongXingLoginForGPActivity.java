/*
 * Drives the stock-trading login screen: it builds the account-type, security-mode and branch
 * pickers from the broker's trade config, checks the typed input, then connects and logs in
 * through app.mTradegpNet. Choosing a broker in applyBroker merges that broker's server addresses
 * from preferences and the bundled brokers.cfg, stores them, and reloads the trade config so the
 * pickers match the new broker. Network results come back through mainHandler into
 * onReceiveMessage, which sends the login, and after a successful login runs the optional hint and
 * risk dialogs and the command-password dialog. onLoginSuccess then saves the account, the time
 * and the branch, and routes on fromWhere. Most state is shared through the QlMobileApp singleton
 * and its spUtils preferences.
 */
package com.sellalia.stock.ui.zhongxin.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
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

public final class ZhongXingLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag; also stands in for the class name in log lines written by this screen.
     */
    private static final String TAG = ZhongXingLoginForGPActivity.class.getSimpleName();
    /**
     * Preference store that keeps the saved account slots GP_Account0, GP_Account1 and so on, read
     * and written through AccountTool.
     */
    private SPUtils userStore;
    private QlMobileApp app;
    private DialogUtils errorDialog;
    private final Gson gson = new Gson();

    private EditText accountInput;
    private EditText passwordInput;
    private EditText authCodeInput;
    private String account;
    private String password;
    private int accountType;
    private String authCodeValue;
    /**
     * Caller code read from the from_which_page extra in initView; onLoginSuccess,
     * notifyLoginCancel and initData branch on it, and -1 means no extra was given.
     */
    private int fromWhere = -1;

    private TextView titleView, backView, accountTypeView, minuteView, brokerNameView, clearView;
    private ImageView qsIconView, userIconView, yybIconView, authCodeImage;
    private RelativeLayout authCodeLayout, yybLayout;
    private Button authCodeButton, loginButton;
    private LinearLayout loginLayout;
    private LoginPopupWindow popupWindow;
    /**
     * Server addresses used by the login button and the permission callback; both initData and
     * applyBroker refresh them from the addr_trade_gp preference.
     */
    private List<String> tradeAddrs;
    private myAdapter yybAdapter = null;
    private Spinner yybSpinner;
    /**
     * Static, so it is shared by every instance of this screen and survives after it closes; each
     * entry is "name,code" or null when its dep key in the ini was empty.
     */
    private static String[] depItems = null;
    /**
     * 1 when the trade config asks for a branch to be set, otherwise -1; only 1 lets
     * saveBusinessCode persist the branch index.
     */
    private int businessFlag = -1;
    private String currentDepItem = "";
    /**
     * Index of the spinner row last drawn while selected; myAdapter.getView keeps it up to date,
     * and saveBusinessCode stores it.
     */
    private int currentDepIndex = -1;
    /**
     * Read from the LoginAuthCode section of the ini in initView; only the value 1 shows the
     * picture-code row and turns on the check in checkAuthCode.
     */
    private int authCodeMode = -1;
    private MIniFile zhongtaiIni;
    private final AuthCode authCodeGenerator = new AuthCode();
    private MIniFile tradeCfg = null;
    /**
     * Keyed by position 0..n-1 in config order, so get(i) in the pickers lines up with the dialog
     * row index.
     */
    private final SparseArray<KeyValue> accountTypeItems = new SparseArray<>();
    private final SparseArray<KeyValue> authCodeItems = new SparseArray<>();
    /**
     * Selected security mode. 0 is the picture code checked on the device, 4 sends the typed code
     * as safePwd, and the bound-machine retry in onReceiveMessage forces 1.
     */
    private int safeType;
    /**
     * New command password held between the change dialog and the arg1 25 reply, or the typed code
     * once the connection answers with arg1 0.
     */
    private String commandPwd;
    /**
     * True while the server-address picker is open; showErrorDialog does nothing while it is set,
     * so an error dialog never covers the picker.
     */
    private boolean addrDialogShowing = false;

    /**
     * 登录成功
     */
    private void onLoginSuccess() {
        // Marks the stock login as active and moves the account to the newest saved slot. It then
        // acts on fromWhere: 2 and 9 return RESULT_OK, 10 returns 988, 5 opens the lock screen, 14
        // opens the trade screen on tab 1, and 18 opens the policy-trade screen with this screen's
        // intent. Any other value only saves and closes.
        L.i(TAG, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", account);
        app.isGpLogin = true;
        clearStoredAccount();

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
            Intent intent = new Intent(ZhongXingLoginForGPActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            // Route 18 needs the option account and the stock account to belong to the same
            // holder. On a name mismatch it undoes the login flag and disconnects, and the early
            // return skips saving the time and branch and leaves the screen open.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", this.getIntent(), this);
        }

        // Runs for every route except the failed name check above, so the login time and branch
        // are stored before the screen closes.
        saveLoginTime();
        saveBusinessCode();

        finish();
    }

    /**
     * Shows the server's risk text, if any, with buttons built from MutualInfo. Values 1 and 2 go
     * on with the login. Values 3 and 4 open QQBIniURL: a URL starting with http goes to a
     * browser, and any other value is split on commas so the first character of its second field
     * becomes protical_index for RiskCheckActivity. That activity's OK result comes back as
     * request 101 in onActivityResult, which resumes proceedLogin. When there is no risk text the
     * login goes straight on.
     */
    private void showRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundleRisk = new Bundle();
            bundleRisk.putString("dialog_content", riskInfo);
            bundleRisk.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundleRisk);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    if ("1".equals(mutualInfoItem.value)
                            || "2".equals(mutualInfoItem.value)) {
                        proceedLogin();
                    } else if ("3".equals(mutualInfoItem.value)
                            || "4".equals(mutualInfoItem.value)) {
                        String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(url));//Url 就是你要打开的网址
                                startActivity(intent);
                            } else {
                                String[] split = url.split(",");
                                String protical_index = split[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protical_index);
                                try {
                                    Intent intent = new Intent(ZhongXingLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protical_index);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 101);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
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
     * 检查认证码
     */
    private boolean checkAuthCode() {
        // Only the picture-code mode (safeType 0) with authCodeMode 1 is checked on the device;
        // other modes pass here and any code is sent to the server. On a wrong code the picture is
        // replaced, so the user must type the new one.
        if (safeType != 0)
            return true;
        String authCode = authCodeInput.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (authCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        } else if (!authCodeValue.equals(authCode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }


    /**
     * 更换验证码
     */
    private void refreshAuthCode() {
        // Makes a new 4-character code, keeps it in authCodeValue for checkAuthCode and draws it
        // as the image background.
        authCodeValue = authCodeGenerator.genAuthCode(4);
        Drawable authCodeImg = authCodeGenerator.createAuthCode(authCodeValue);
        authCodeImage.setBackgroundDrawable(authCodeImg);

        //关闭Bitmap
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();

        // Debug builds fill in the picture code by themselves, but only in mode 0. Release builds
        // always clear the field, so a new picture never shows with stale text.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                authCodeInput.setText(authCodeValue);
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * The stored branch index is used by setupBusinessSpinner as the first spinner selection; 0 is
     * the fallback.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    /**
     * With loginType "1" the user must change the command password first, and the login finishes
     * only after the arg1 25 reply in onReceiveMessage. Any other loginType finishes the login at
     * once.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * 加载配置文件获选择证券账号
     */
    private void loadTradeConfig() {
        // Reads the account types and the security modes from the login section of the trade
        // config as "|"-separated lists. For example, "A|B" gives two account-type items, which
        // keeps the type icon visible and lets onClick open the picker. An empty value still
        // splits into one blank item, so get(0) below always has an entry.
        String zhlx, aqlx;
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        zhlx = tradeCfg.ReadString("login", "账号类型", "");
        aqlx = tradeCfg.ReadString("login", "安全方式", "");
        // The file version read here is later sent with every login in sendTradeLogin.
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        /**
         * 账号类型
         */
        String[] strAccountTypes = zhlx.split("\\|");
        if (strAccountTypes.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeItems.clear();
        if (strAccountTypes.length > 0) {
            for (int i = 0; i < strAccountTypes.length; i++) {
                KeyValue kv = new KeyValue();
                // Label from field 1 and type code from field 2 of each comma-separated entry; the
                // field-3 read is not stored.
                kv.label = STD.getValue(strAccountTypes[i], 1, ',');
                kv.value = STD.getValueInt(strAccountTypes[i], 2, ',');
                STD.getValueInt(strAccountTypes[i], 3, ',');
                accountTypeItems.put(i, kv);
            }
        }

        //允许修改，取上次的值
        int type = app.spUtils.getInt("account_type_gp", -1);
        // A first run has no saved type, so the first config entry is the default; later runs
        // reuse the choice saved by showAccountTypeDialog.
        if (type == -1) {//第一次登录取默认值
            KeyValue kv = accountTypeItems.get(0);
            type = kv.value;
        }

        // Type code 7 gets the customer-number label; every other code gets the fund-account
        // label, the same rule used in showAccountTypeDialog.
        if (type == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }

        accountType = type;

        //安全方式
        String[] strSafeTypes = aqlx.split("\\|");
        authCodeItems.clear();
        if (strAccountTypes.length > 0) {
            for (int i = 0; i < strSafeTypes.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(strSafeTypes[i], 1, ',');
                //设置安全方式
                kv.value = STD.getValueInt(strSafeTypes[i], 3, ',');
                STD.getValueInt(strSafeTypes[i], 2, ',');
                authCodeItems.put(i, kv);
            }
        }

        // Must run after authCodeItems is filled, since it picks the mode from that list.
        setupAuthCodeUi();
        setupBusinessSpinner();
    }

    /**
     * 清空已保存的账号
     */
    private void clearStoredAccount() {
        // Scans slots 0 through COUNTGP and removes the first one saved for this account.
        // saveAccount then writes it again in a new top slot, and the count is persisted for
        // initView to reload. Each login therefore grows COUNTGP by one, and a repeat account
        // moves to the newest slot.
        for (int i = 0; i < this.app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, userStore, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, userStore, "GP_Account" + i).accName, this.account)) {
                    AccountTool.clearUser(userStore, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        this.app.spUtils.putInt("GPACCOUNTVELUE", this.app.COUNTGP);
    }

    /**
     * Picks the saved mode, or the first config entry on a first run, and fits the input to it.
     * Mode 0 shows the picture and takes plain digits; every other mode hides the picture and
     * takes masked digits. With more than one mode the button shows the current label and opens
     * the picker; with one picture mode it is hidden. safeType is only assigned when the config
     * listed at least one mode.
     */
    private void setupAuthCodeUi() {
        if (authCodeItems.size() > 0) {
            int type = app.spUtils.getInt("auth_code_gp", -1);
            if (type == -1) {
                type = authCodeItems.get(0).value;
            }

            if (authCodeItems.size() != 1) {
                for (int i = 0; i < authCodeItems.size(); i++) {
                    if (authCodeItems.get(i).value == type) {
                        authCodeButton.setText(authCodeItems.get(i).label);
                        break;
                    }
                }

                if (type == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");

                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }

            } else {
                if (authCodeItems.get(0).value == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authCodeButton.setText(authCodeItems.get(0).label);
                }
            }
            safeType = type;
        }
    }

    /**
     * 初始化券商相关
     */
    private void initBrokers() {
        // Runs only when the ini's qsdm is 0; a missing key reads as -1 and skips the whole setup.
        // A saved broker is rebuilt from preferences and applied, which also loads the addresses
        // and the trade config.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0)
            return;
        if (this.app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        // Once the broker is set and a trade login is active, the broker row gets no listener, so
        // the broker cannot be changed.
        if (app.mBrokersInfo != null && app.isTradeLogin) {
            // 已经登录上不允许再切换券商
        } else {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * 保存选中的营业部
     */
    private void saveBusinessCode() {
        // Stores the index only when the config asks for a branch; getBusinessCode reads it back
        // for the spinner next time.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", currentDepIndex);
        }
    }

    /**
     * Raises COUNTGP before writing, so slot names start at GP_Account1 after a zero count. Each
     * account keeps its number, its password and one Shares entry for each holder account in
     * gpAccountInfo.gdzhList.
     */
    private void saveAccount() {
        this.app.COUNTGP++;
        Account account = new Account();
        final String accountNum = this.account;
        final String accountPwd = this.password;

        account.accName = accountNum;
        account.accPwd = accountPwd;
        for (AccountInfo.StockHolderInfo stockHolderInfo : this.app.gpAccountInfo.gdzhList) {
            final String gdzh = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, userStore, "GP_Account" + this.app.COUNTGP);
    }

    /**
     * Stores the current time as "yyyy-MM-dd HH:mm:ss" under login_time_gp.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        //更新最新登录时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String time = formatter.format(curDate);
        L.e("当前时间：" + time);
        this.app.spUtils.putString("login_time_gp", time + "");
    }

    /**
     * Shows the branch row only when the config says "yes". The dep count and the dep1..depN
     * entries come from the trade_zhongtai section, and each becomes "name,code" from fields 1 and
     * 3. For example, DepAccount=2 fills depItems[0] from dep1 and depItems[1] from dep2, and an
     * empty dep value leaves a null slot.
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            int count = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[count];
            for (int i = 0; i < count; i++) {
                final String key = "dep" + (i + 1);
                final String value = zhongtaiIni.ReadString("trade_zhongtai", key, "");
                if (value.length() > 0) {
                    String name = STD.getValue(value, 1, ',');
                    int code = STD.getValueInt(value, 3, ',');
                    depItems[i] = name + "," + code;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示交易地址列表, 让⽤用户选择交易服务器
     */
    private void showAddressDialog() {
        //获取最新版交易地址
        List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        // Returns without showing anything when no addresses are stored. Each label is field 2 of
        // a "|"-separated address. The address equal to the current gpAddress is preselected and
        // marked as the current server, and the first one is preselected when none match.
        String gpAddress = app.mConnectAddress.gpAddress;
        if (addrs == null || addrs.size() < 1) {//没有股票地址
            return;
        }
        //组合券商名称
        List<String> qsNames = new ArrayList<>();
        String qsName;
        //当前选中项，默认为第一项
        int selectedIndex = 0;
        for (int i = 0; i < addrs.size(); i++) {
            String addrTmp = addrs.get(i);
            qsName = STD.getValue(addrTmp, 2, '|');
            if (TextUtils.equals(addrTmp, gpAddress)) {//当前连接项（地址相同），则默认上次连接项
                selectedIndex = i;
                qsName += " (当前连接服务器)";
            }
            qsNames.add(qsName);
        }

        //弹出选择对话框
        addrDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(qsNames, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String text, int which) {
                // A chosen server replaces the whole list, so this attempt connects to that one
                // address only.
                List<String> newAddrs = new ArrayList<>();
                newAddrs.add(addrs.get(which));

                L.i("address==选择==>" + newAddrs.get(0));
                connectTrade(newAddrs);
                addrDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * 显示修改口令对话框
     */
    private void showCommandPwdDialog() {
        // Inflates the three-field layout that modfiyPwd reads back when the dialog's choice
        // callback runs.
        View dialogView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * 修改口令提交
     */
    private void modfiyPwd(View dialogView) {
        // Checks in order: old password present, new present, confirmation present, new equals
        // confirmation. The first failure shows a toast and stops, and the dialog is left as the
        // MultifunctionDialog handles it.
        EditText pwdEt = (EditText) dialogView.findViewById(R.id.et_pwd);
        EditText newPwdEt = (EditText) dialogView.findViewById(R.id.et_newPwd);
        EditText confirmPwdEt = (EditText) dialogView.findViewById(R.id.et_confirmPwd);

        String pwdStr = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwdStr)) {
            showToast("请输入原密码");
            return;
        }
        String newPwdStr = newPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdStr)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwdStr = confirmPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwdStr)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwdStr, confirmPwdStr)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Saved before sending so the arg1 25 reply can store the new value in CommandPassWord.
        commandPwd = newPwdStr;
        modifyPassword(pwdStr, newPwdStr, 4);
    }

    /**
     * 通知登录取消
     */
    private void notifyLoginCancel() {
        // Caller 2 waits for an activity result; every other caller is told through an EventBus
        // LoginEvent with code 0.
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    /**
     * Any RESULT_CANCELED closes this screen, whatever the request; this check comes first, so a
     * cancelled risk check (request 101) also closes it. 577 fills the account from the
     * account-manager extra, and OK on request 101 resumes the login after the risk check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {//资金账户返回至登录
            accountInput.setText(data.getStringExtra("account_gp_zjzh"));
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            proceedLogin();
        }
    }

    /**
     * One handler for all of the screen's controls, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_login_trade) {
            // Trimmed input is kept in fields because later handler messages and saveAccount read
            // account and password from there.
            account = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
            } else if (checkAuthCode()) {
                // The device ids come from the phone state. Without that permission only a tip
                // dialog is shown and no connection starts; with it, IMEI and IMSI are read before
                // connecting.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    connectTrade(tradeAddrs);
                }
            }
        } else if (i == R.id.layout_logingp_on) {
            // A new popup is made on each click. Its callback stores the chosen minutes in
            // preferences and in app.ProgressTimeGP, which initData reads back.
            popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String min) {
                        minuteView.setText(min + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", min);
                        app.ProgressTimeGP = min;
                    }
                });
            }
        } else if (i == R.id.tv_back) {
            notifyLoginCancel();
            finish();
        } else if (i == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (i == R.id.iv_user) {
            Intent intent = new Intent(ZhongXingLoginForGPActivity.this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // The pickers open only when there is more than one entry to choose from.
            if (accountTypeItems.size() <= 1)
                return;
            showAccountTypeDialog(accountTypeItems);
        } else if (i == R.id.bt_check) {
            if (authCodeItems.size() <= 1)
                return;
            showAuthCodeDialog(authCodeItems);
        } else if (i == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * When the config forbids screenshots on password screens, FLAG_SECURE keeps the window out of
     * screenshots and recordings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Delivered on the main thread because it updates views. A broker chosen elsewhere is applied
     * at once and saved, so initBrokers restores it the next time the screen opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * Request 122 connects whether or not the permission was granted; when it is denied, fixed
     * text stands in for IMEI and IMSI.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    connectTrade(tradeAddrs);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    connectTrade(tradeAddrs);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 显示错误dialog
     */
    private void showErrorDialog(String errInfo) {
        // Replaces any open error dialog with a new one. OK opens the server picker so the user
        // can try another address, and Cancel only closes. Exceptions from showing the dialog are
        // logged and not passed on.
        if (addrDialogShowing) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", errInfo, null, true);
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
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Label shown in a picker, paired with its numeric code: an account-type code or a
     * security-mode code, depending on the list.
     */
    private static class KeyValue {
        public String label = "";
        public int value;
    }

    /**
     * Needs the views bound in initView. initBrokers may already load the config through
     * applyBroker, and loadTradeConfig runs again here.
     */
    @Override
    protected void initData() {
        initBrokers();
        loadTradeConfig();
        titleView.setText(R.string.ql_gp_trade_login);
        try {
            // The account field is filled from the intent extra; if that is empty, caller 3 gets a
            // blank field and other callers get the last account stored by onLoginSuccess.
            String zjzh = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if (fromWhere == 3) {
                    zjzh = "";
                } else {
                    zjzh = app.spUtils.getString("account_gp");
                }
            }
            accountInput.setText(zjzh);
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        /**
         * 判断是否开启验证码功能
         */
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        String time_progress = app.spUtils
                .getString("ProgressTimeGP_progress");
        // A saved minute value wins and is copied into the app; otherwise the label shows the
        // app's current value.
        if (!TextUtils.isEmpty(time_progress)) {
            minuteView.setText(time_progress + "分钟");
            app.ProgressTimeGP = time_progress;
        } else {
            minuteView.setText((app.ProgressTimeGP) + "分钟");
        }

        tradeAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * Binds the views and reads the caller code, the picture-code switch and the saved-account
     * count. Later steps rely on all of these.
     */
    @Override
    protected void initView() {

        try {
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
            getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        qsIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountInput = (EditText) findViewById(R.id.et_user);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybTextView = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIconView = (ImageView) findViewById(R.id.iv_yyb2);
        userIconView = (ImageView) findViewById(R.id.iv_user);
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        userStore = SPUtils.getInstance(this);
        // Restores the slot count that clearStoredAccount saved, so new accounts keep numbering
        // after the existing slots.
        this.app.COUNTGP = this.app.spUtils.getInt("GPACCOUNTVELUE");

        authCodeButton = (Button) findViewById(R.id.bt_check);

        accountInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initListener() {
        // Every control routes to onClick, except the broker row, which initBrokers binds to
        // brokerClickListener.
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    /**
     * 修改密码
     *
     * @param pwdType 密码类型(4:认证口令)
     */
    private void modifyPassword(String oldPwd, String newPwd, int pwdType) {
        // Sends a password change for the logged-in account, with the trade password captured at
        // login, and points replies at this screen's handler. It does nothing when the net object
        // is missing.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = this.app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = this.app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldPwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    /**
     * Clears the picker flag and shows progress before building the net object from the given
     * addresses. With no net object it shows a toast and hides the progress. When isConnected
     * reports false the object is released; otherwise startTradeConnect is called with a fixed
     * version string. Replies arrive in onReceiveMessage.
     */
    private void connectTrade(List<String> address) {
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(address);
        if (app.mTradegpNet == null) {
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

    /**
     * Shows the clear button only while the account field has text.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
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
     * When the SMS switch is on and no phone number is saved, the verification screen opens first
     * with from_which_page 10; the layout is still set and the app handle taken right after.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {

        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }

        setContentView(R.layout.ql_activity_login_gp_zhongxin);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initParams() {

    }

    //点击了账号类型
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        // Preselects the row whose code equals the current accountType, or row 0 when none match.
        // A choice is saved to account_type_gp for the next run and updates the label with the
        // same 7 rule as loadTradeConfig.
        String[] values = new String[items.size()];
        int selection = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == accountType)
                selection = i;

            values[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(values, selection, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                //使用全局参数
                app.spUtils.putInt("account_type_gp", items.get(which).value);
                accountType = items.get(which).value;
                if (items.get(which).value == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    //点击了安全模式切换
    private void showAuthCodeDialog(final SparseArray<KeyValue> items) {
        // Preselects the row matching safeType. A choice is saved to auth_code_gp, which
        // setupAuthCodeUi reads next time. Mode 0 shows and refreshes the picture, and other modes
        // hide it and clear the field.
        String[] values = new String[items.size()];
        int selection = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == safeType) {
                selection = i;
            }
            values[i] = items.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(values, selection, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                //使用全局参数
                app.spUtils.putInt("auth_code_gp", items.get(which).value);
                safeType = items.get(which).value;
                if (items.get(which).value == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                authCodeButton.setText(choice);
            }
        });
        dialog.show();
    }

    /**
     * Handles the replies that mainHandler passes on from the trade connection. Most error paths
     * hide the progress and redraw the picture code so a retry needs a new code.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            // 205 shows the server error dialog when the network is up, and a network toast when
            // it is down.
            case 205:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 107:
                dismissProgressDialog();
                // For 107, arg1 1 opens the server error dialog, and any other arg1 shows the
                // message text as a toast when it is a String.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100:
                // arg1 0 re-reads the inputs, with the typed code kept as commandPwd, and sends
                // the login with the device's public IP.
                if (msg.arg1 == 0) {
                    account = accountInput.getText().toString().trim();
                    password = passwordInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();

                    loginWithRealIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 copies the chosen mode, type and passwords into the account info
                    // before any follow-up. With the gpSdxEnable flag set, an account hint, when
                    // present, comes first, then the risk dialog, then the login finishes; without
                    // the flag the login finishes at once.
                    dismissProgressDialog();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    if (app.gpSdxEnable) {
                        String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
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
                    // arg1 25 keeps the new command password and finishes the login.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                }
                break;
            case 102:
                Object obj = msg.obj;
                if (obj instanceof String && !suppressErrorTip) {
                    String sError = (String) obj;
                    // When the ini's qsdm is 34 and the error says the account is bound to a
                    // machine, the login is sent again with safeType 1. The progress dialog stays
                    // up and the return skips the picture refresh.
                    int zhongxinFlag = iniFile.ReadInt("login", "qsdm", 0);
                    if (zhongxinFlag == 34 && sError.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(account, password, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (sError.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // arg1 4 ends quietly after the progress is hidden, and the picture is not
                    // refreshed.
                    if (msg.arg1 == 4) {
                        return;
                    }
                    // A message is shown only when no error dialog is already open.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * 统计一个字符串中出现子字符串的次数
     */
    private int countOccurrences(String source, String target) {
        // Counts matches of target in source, moving one character after each match, so
        // overlapping matches count. For example, "a|b|c" with "|": starting at 0 finds 1,
        // starting at 2 finds 3, starting at 4 finds none, giving 2. The -2 start only makes the
        // first search begin at index 0.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = source.indexOf(target, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取真实IP地址后登录
     */
    private void loginWithRealIp(String zjzh, String pwd, int type) {
        // Asks for the public IP and logs in with it; if that fails, the local IP is sent instead,
        // so the login is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(zjzh, pwd, type, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(zjzh, pwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * 设置券商信息并更新交易地址
     */
    private void applyBroker(final BrokersInfo mBrokersInfo) {
        // Shows the broker's name and icon, where the icon is the mipmap named "appicon_" plus the
        // broker code. getIdentifier returns 0 when no such icon exists, and the default login
        // icon is used then.
        brokerNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        //设置券商图片
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        qsIconView.setImageResource(imgId);

        // A set, so an address found in both sources is kept once; the stored list then follows
        // the set's order, not source order.
        Set<String> mSet = new HashSet<>();
        // 服务器地址
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Entries are read as addr1..addrN, where N is the count of "|" in the string, and the
            // scan stops at the first missing key. Kept entries contain the broker name and no 期权
            // marker, and only the part before the first "|" is kept.
            int maxCnt = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= maxCnt; i++) {
                String item = "addr" + i;
                final String srvAddr = STD.getPara(serverAddrList, item, '=', ',');
                if (TextUtils.isEmpty(srvAddr))
                    break;

                if (srvAddr.contains(mBrokersInfo.qsName) && !srvAddr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + srvAddr);
                    mSet.add(srvAddr.split("\\|")[0]);
                }
            }
        }

        //创建Ini文件实例
        MIniFile mIniFile = new MIniFile();
        mIniFile.setData(mIniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int maxCnt = countOccurrences(addrList, "|");
        for (int i = 1; i <= maxCnt; i++) {
            String item = "addr" + i;
            String addr = STD.getPara(addrList, item, '=', ',');
            if (TextUtils.isEmpty(addr))
                break;

            if (addr.contains(mBrokersInfo.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                mSet.add(addr.split("\\|")[0]);
            }
        }
        List<String> combindList = new ArrayList<>(mSet);
        for (String combindAddr : combindList) {
            L.i(TAG, "Final addr--->" + combindAddr);
        }

        //股票
        app.spUtils.putArray(combindList, "addr_trade_gp");
        tradeAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + mBrokersInfo.qsdm + ".ini");
        // The trade config is reloaded for the new broker before loadTradeConfig rebuilds the
        // pickers from it.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Builds the login request from the arguments, the device details and app state. The typed
     * code goes out as safePwd only in mode 4 and is empty for every other mode. The request is
     * sent only when the net object exists, but it is always saved as JSON under gplogin_info.
     */
    private void sendTradeLogin(String account, String password,
                                int accountType, String ip) {
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accountType;
        loginBean.att = 0;
        loginBean.market = 0;

        loginBean.account = account;
        loginBean.tradePwd = password;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.version = app.ql_version;
        // The branch code comes from app.yybCode, which myAdapter.getView sets from the selected
        // row.
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = android.os.Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginBean);
        }

        app.spUtils.putString("gplogin_info", new Gson().toJson(loginBean));
    }

    // 选择券商
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        // Opens the broker list; the chosen broker comes back as a BrokersEvent handled by
        // onEvent.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Spinner adapter over depItems, one row per configured branch; it reads 0 rows when depItems
     * is null.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return null == depItems ? 0 : depItems.length;
        }

        @Override
        public Object getItem(int i)// 当前item
        {
            return i;
        }

        @Override
        public long getItemId(int i)// 当前的id
        {
            return i;
        }

        /**
         * Reuses rows through the holder and shows the name part of "name,code". When the row
         * being drawn is the selected one, it also records the branch item and index and sets
         * app.yybCode from the code part. A null entry draws an empty row and skips that step.
         */
        @Override
        public View getView(int i, View mView, ViewGroup parent) {
            ViewHolder holder;
            if (mView == null) {
                mView = LayoutInflater.from(ZhongXingLoginForGPActivity.this.context).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) mView.findViewById(R.id.tv_text);
                mView.setTag(holder);
            } else {
                holder = (ViewHolder) mView.getTag();
            }
            String codeName;
            String[] currentPos = (depItems[i] == null ? "" : depItems[i]).split(",");
            if (i == yybSpinner.getSelectedItemPosition() && depItems[i] != null) {
                currentDepItem = depItems[i];
                currentDepIndex = i;
                app.yybCode = currentPos[1];
            }
            codeName = currentPos[0];
            holder.textView.setText("" + codeName);
            return mView;
        }

        /**
         * Caches the row's text view so reused rows skip findViewById.
         */
        private final class ViewHolder {
            public TextView textView;
        }
    }
}
