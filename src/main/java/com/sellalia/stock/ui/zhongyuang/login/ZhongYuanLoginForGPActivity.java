/*
 * Runs the stock-trading login screen: it loads the chosen broker's trade config into
 * account-type, security-method and branch selectors, checks the user's input, connects through
 * app.mTradegpNet and sends a login request. Replies from the connection come back through
 * mainHandler to onReceiveMessage, which moves the flow on. A successful login can pass through an
 * account hint, a risk dialog, a risk questionnaire fetched in three steps, or a forced
 * command-password change before loginAndSave stores the account and routes by fromWhere. The
 * screen shares state with the rest of the app through the QlMobileApp singleton and
 * SharedPreferences keys. It relies on setContentLayout assigning app before initView and initData
 * read from it.
 */
package com.sellalia.stock.ui.zhongyuang.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles the clicks of most widgets by view id; the broker row uses its own listener.
 */
public final class ZhongYuanLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ZhongYuanLoginForGPActivity.class.getSimpleName();
    /**
     * Comes from the "from_which_page" extra, with -1 as the default. loginAndSave uses it to
     * choose the post-login route; 2 also sets the cancel result on back, and 3 leaves the account
     * field empty.
     */
    private int fromWhere = -1;
    private Gson gson = new Gson();
    private ImageView brokerIconView;// 券商图标
    private TextView brokerNameView;// 券商名称
    private TextView titleView;
    private TextView backView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private LinearLayout loginOnLayout;
    private TextView minuteView;
    private QlMobileApp app;
    private LoginPopupWindow popupWindow;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private ImageView yybArrowView;
    private ImageView userView;
    private MIniFile zhongTaiIni;
    /**
     * Static, so the list outlives one screen instance. initYybSection fills it with "name,code"
     * strings, and the adapter reads it. A slot stays null when its config line is empty.
     */
    private static String[] depNames = null;  //  营业部数组

    private EditText authCodeEdit;
    private ImageView authCodeImage;// 验证码
    private Button authCodeTypeButton;// 选择登录模式，是验证码还是口令
    private RelativeLayout authCodeLayout;
    /**
     * account is the value actually sent at login. accountZjzh keeps the raw account behind the
     * masked text shown in accountEdit.
     */
    private String account;
    private String accountZjzh;
    private String password;
    /**
     * The 4-character code drawn by refreshAuthCode, which checkAuthCode compares with the user's
     * input.
     */
    private String authCode;
    /**
     * Filled from the code field once connected, or with the new password after a change; it ends
     * up in mBasicInfo.CommandPassWord.
     */
    private String commandPwd;
    private DialogUtils dialogUtils;
    private yybAdapter yybAdapter = null;
    private SPUtils spUtils;
    /**
     * 1 when the trade config asks for a branch and -1 otherwise; it controls whether the branch
     * row shows and whether saveBusinessCode stores anything.
     */
    private int businessFlag = -1;

    /**
     * getView sets these two only while it draws the spinner's selected row, never on a selection
     * callback.
     */
    private String currentYyb = "";// 用来保存当前选择的营业部
    private int currentYybIndex = -1;// 用来保存当前选择的营业部
    /**
     * Read from iniFile LoginAuthCode/authcode, with 0 as the default. The value 1 shows the code
     * row and makes checkAuthCode require a match.
     */
    private int authCodeMode = -1;
    private final AuthCode authCodeGen = new AuthCode();
    /**
     * The code of the chosen account type; it is sent as TradeLoginBean.type, and code 7 switches
     * the label to the customer-number text.
     */
    private int accountType;
    private TextView accTypeView;
    /**
     * The code of the chosen security method. Code 0 means the local image code checked on the
     * device, and code 4 sends the code field as safePwd; one server error forces it to 1.
     */
    private int safeType;
    private TextView clearView;
    private MIniFile tradeCfg = null;
    /**
     * Both maps are keyed 0..n-1 in config order, so get(i) works as a list lookup and get(0) is
     * the first configured entry.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authCodeTypes = new SparseArray<>();
    /**
     * Server list passed to connectTradeServer. Both initData and applyBrokerInfo rebuild it from
     * addr_trade_gp, filtered by the saved selection.
     */
    private List<String> tradeAddrs;
    /**
     * The first character of QQBIniURL's second comma field. Each questionnaire request and
     * RiskCheckActivity receive it.
     */
    private String protocolIndex;
    /**
     * Built at arg1 36, given answers at arg1 37 and handed to RiskCheckActivity at arg1 39.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<>();
    // 用来记录地址选择对话框是否正在显示
    private boolean addrSelecting;

    /**
     * A label shown in a chooser, paired with the numeric code stored and sent for that choice.
     */
    private static class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Toggles the clear button on the account field.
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
            // The clear button shows only while the field has text, so tapping it always has
            // something to empty.
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Drawing the branch list also records the current selection: the row at the spinner's
     * selected position writes currentYyb, currentYybIndex and app.yybCode.
     */
    private class yybAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Before initYybSection has run, depNames is null and the spinner is empty.
            return depNames == null ? 0 : depNames.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is its own position; the row text comes from depNames.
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
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An entry such as "Head office,15" splits into {"Head office","15"}; a null slot
            // becomes "" and yields a one-element array.
            String[] infos = (depNames[position] == null ? "" : depNames[position]).split(",");
            // The non-null test also guards infos[1], which a null slot's one-element array lacks.
            if (position == yybSpinner.getSelectedItemPosition() && depNames[position] != null) {
                currentYyb = depNames[position];
                currentYybIndex = position;
                // sendLoginRequest later sends this code as code_yyb.
                app.yybCode = infos[1];
            }
            // Only the name part is shown; the code stays hidden.
            holder.textView.setText(infos[0] + "");

            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * initBrokerSection registers this listener, and only when the config leaves the broker to the
     * user.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) { // 选择券商
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Finishes a successful login: it stores the account, updates the saved account slots, routes
     * by fromWhere and then records the time and branch.
     */
    private void loginAndSave() {
        L.i(TAG, "fromWhere:" + fromWhere);
        // Stored under account_gp, which initData uses to prefill the field next time.
        app.spUtils.putString("account_gp", account);
        clearSavedAccount();
        // Routes by fromWhere: 2 and 9 return RESULT_OK, 10 returns 988, 3 finishes, 5 opens the
        // lock screen, 14 opens TradeActivity on tab 1 and 18 opens policy trading. Other values
        // only finish.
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
            Intent intent = new Intent(ZhongYuanLoginForGPActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) { //策略下单
            // For policy trading, both the options account and the stock account must carry the
            // same NAME. Otherwise the stock login is dropped and the method returns early: the
            // screen stays open and no time or branch is saved, although clearSavedAccount has
            // already run.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        // Common ending for every route that did not return early.
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Shows the server's risk notice when there is one; otherwise it goes straight on to
     * proceedAfterVerify.
     */
    private void showRiskDialog() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;

        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // ForceRiskBJ decides how a button answer is handled: empty or "0", "1", or "2". Any
            // other value makes the buttons only close the dialog.
            String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    dialog.dismiss();
                    // With no forcing, answer "0" just closes and any other answer continues the
                    // login. The checks below do not match in this case, except for the MutualBJ
                    // read.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        }
                        proceedAfterVerify();
                    }

                    // Under "1": answer 0 stops, 1 or 2 continues, and 3 or 4 opens the
                    // questionnaire. Any other answer only closes the dialog.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            proceedAfterVerify();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String qqbUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbUrl)) {
                                // An address starting with http is opened in an external viewer
                                // through ACTION_VIEW.
                                if (qqbUrl.toLowerCase().startsWith("http") || qqbUrl.toLowerCase().startsWith("https")) {
                                    Intent it = new Intent();
                                    it.setAction(Intent.ACTION_VIEW);
                                    it.setData(Uri.parse(qqbUrl));
                                    startActivity(it);
                                } else {
                                    // Any other value is read as a comma list and needs at least
                                    // two fields with a non-empty second. For example "p,3x" gives
                                    // protocolIndex "3", which starts the question fetch.
                                    String[] strings = qqbUrl.split(",");
                                    protocolIndex = strings[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                        }
                    }
                    // When MutualBJ is "1", the chosen answer is also reported to the server
                    // through sendMutualInfo.
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Under "2": answer 0 is reported but stops the login, 1 or 2 is reported and
                    // continues, and 3 or 4 behaves as under "1".
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualInfoItem.value);
                                proceedAfterVerify();
                            } else {
                                proceedAfterVerify();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            String qqbUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbUrl)) {
                                if (qqbUrl.toLowerCase().startsWith("http") || qqbUrl.toLowerCase().startsWith("https")) {
                                    Intent it = new Intent();
                                    it.setAction(Intent.ACTION_VIEW);
                                    it.setData(Uri.parse(qqbUrl));
                                    startActivity(it);
                                } else {
                                    String[] strings = qqbUrl.split(",");
                                    protocolIndex = strings[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestRiskQuestions(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedAfterVerify();
        }
    }

    /**
     * Returns true for any security method except 0. Under method 0 it checks the code only when
     * authCodeMode is 1, which is also when initData generated authCode.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) { // 非图形验证码方式
            return true;
        }
        String inputCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) { //  验证码验证
            if (inputCode.length() < 1) {
                showToast("请输入验证码!");
                return false;
            }
            // A wrong code is replaced right away, so a new image must be read before the next
            // try.
            if (!authCode.equals(inputCode)) {
                showToast("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Makes a new 4-character code and draws it as the image background. Debug builds prefill the
     * field when method 0 is active; release builds clear the field.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        Bitmap bitmap = authCodeGen.createAuthCode(authCode).getBitmap();
        bitmap.recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Returns the branch index stored by saveBusinessCode; initYybSection uses it as the spinner's
     * first selection.
     */
    private int getSavedBusinessCode() {
        String businesCode = "";
        businesCode += app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(businesCode)) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /**
     * loginType "1" forces a command-password change before the login completes. That path ends at
     * arg1 25 rather than here.
     */
    private void proceedAfterVerify() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            //修改口令
            showChangePwdDialog();
        } else {
            //普通登录，跳转交易页面
            app.isGpLogin = true;
            loginAndSave();
        }

    }

    /**
     * Reads the "login" section of the broker's trade config. Account types are '|'-separated
     * entries with comma field 1 as the label and field 2 as the code. Security methods use field
     * 1 as the label and field 3 as the code.
     */
    private void loadAccountConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String type = tradeCfg.ReadString("login", "账号类型", "");
        String safe = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accountTypes = type.split("\\|");
        // Splitting always gives at least one element, since an empty string yields one empty
        // entry. With a single type the chooser arrow is hidden, so the user has nothing to
        // switch.
        if (accountTypes.length <= 1) {
            View viewById = findViewById(R.id.iv_accType);
            viewById.setVisibility(View.GONE);
        }
        this.accountTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < accountTypes.length; i++) {
                KeyValue entry = new KeyValue();
                entry.label = STD.getValue(accountTypes[i], 1, ',');
                entry.code = STD.getValueInt(accountTypes[i], 2, ',');
                STD.getValueInt(accountTypes[i], 3, ',');
                this.accountTypes.put(i, entry);
            }
        }
        //获取系统保存的账号类型，如果没有保存取配置文件的第一条
        int account_type = app.spUtils.getInt("account_type_gp", -1);
        if (account_type == -1) {
            account_type = this.accountTypes.get(0).code;
        }

        // Code 7 shows the customer-number label; every other code shows the fund-account label.
        if (account_type == 7) {
            accTypeView.setText("账户类型(客户号)");
        } else {
            accTypeView.setText("账户类型(资金账号)");
        }

        this.accountType = account_type;

        String[] codes = safe.split("\\|");
        this.authCodeTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < codes.length; i++) {
                KeyValue entry = new KeyValue();
                entry.label = STD.getValue(codes[i], 1, ',');
                entry.code = STD.getValueInt(codes[i], 3, ',');
                STD.getValueInt(codes[i], 2, ',');
                this.authCodeTypes.put(i, entry);
            }
        }
        // setupAuthCodeInput needs authCodeTypes filled first; initYybSection then rebuilds the
        // branch list from the same config.
        setupAuthCodeInput();
        initYybSection();
    }

    /**
     * Scans slots GP_Account0..COUNTGP and clears the first slot whose name matches the current
     * account, then appends a fresh record. For example, with COUNTGP 2 and a match in slot 1,
     * slot 1 is cleared, slot 3 is written and 3 is stored as the count.
     */
    private void clearSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }

        saveAccountRecord();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Picks the saved method (auth_code_gp) or else the first entry's code, and sets up the code
     * field to match. safeType is assigned only at the end, so the code above uses the local
     * current.
     */
    private void setupAuthCodeInput() {
        if (authCodeTypes.size() <= 0) {
            return;
        }
        int current = app.spUtils.getInt("auth_code_gp", -1);
        if (current == -1) {
            current = authCodeTypes.get(0).code;
        }
        int size = authCodeTypes.size();
        // With several methods the type button stays visible and shows the label of the entry
        // whose code matches; with a single method the button is hidden for code 0.
        if (size != 1) {
            for (int i = 0; i < authCodeTypes.size(); i++) {
                if (authCodeTypes.get(i).code == current) {
                    authCodeTypeButton.setText(authCodeTypes.get(i).label);
                    break;
                }
            }
            // Code 0 uses the local image code with a plain numeric keyboard. Other codes hide the
            // image and take a masked numeric code, clearing any old input.
            if (current == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                authCodeImage.setVisibility(View.VISIBLE);
                authCodeTypeButton.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                authCodeTypeButton.setVisibility(View.VISIBLE);
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请输入口令验证码");
                authCodeEdit.setText("");
            }
        } else {
            if (authCodeTypes.get(0).code == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                authCodeTypeButton.setVisibility(View.GONE);
                authCodeImage.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                authCodeTypeButton.setVisibility(View.VISIBLE);
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请口令验证码");
                authCodeEdit.setText("");
                authCodeTypeButton.setText(authCodeTypes.get(0).label);
            }
        }
        safeType = current;
    }

    /**
     * Runs only when the config's qsdm is 0, meaning the user picks the broker. A broker saved by
     * onEvent is restored through applyBrokerInfo; otherwise the name shows a prompt.
     */
    private void initBrokerSection() {
        int broker = iniFile.ReadInt("login", "qsdm", -1);
        if (broker == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokerInfo(app.mBrokersInfo);
            } else {
                brokerNameView.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row is clickable only while no broker is set or the trade login is not
            // active.
            if (app.mBrokersInfo == null || !app.isTradeLogin) {
                findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Stores the selected branch index only when branch selection is enabled, so
     * getSavedBusinessCode can restore it.
     */
    private void saveBusinessCode() {
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", currentYybIndex);
        }
    }

    /**
     * Increments COUNTGP first, so the record goes into the next free slot number. It also records
     * each shareholder account from gdzhList.
     */
    private void saveAccountRecord() {
        app.COUNTGP++;
        Account user = new Account();
        String key = account;
        String pwd = password;
        user.accName = key;
        user.accPwd = pwd;
        for (AccountInfo.StockHolderInfo holderInfo : app.gpAccountInfo.gdzhList) {
            String shares = holderInfo.gdzh;
            Shares sharesEntity = new Shares();
            sharesEntity.shaName = shares;
            user.lst.add(sharesEntity);
        }
        AccountTool.saveUser(user, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = simpleDateFormat.format(new Date());
        L.e("当前时间：" + currentTime);
        app.spUtils.putString("login_time_gp", currentTime + "");
    }

    private void initYybSection() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Only the exact value "yes" enables the branch row; a missing key reads as "no".
        String needYYB = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(needYYB, "yes")) {
            this.businessFlag = 1;
        } else {
            this.businessFlag = -1;
        }
        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongTaiIni = app.getTradZtMIniFile();
            // Reads DepAccount entries from dep1 to depN. For example, an entry whose field 1 is
            // "A" and field 3 is 15 becomes "A,15", and an empty entry leaves its slot null.
            int length = zhongTaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[length];
            for (int i = 0; i < length; ++i) {
                String strValue = zhongTaiIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (strValue.length() > 0) {
                    String name = STD.getValue(strValue, 1, ',');
                    int value = STD.getValueInt(strValue, 3, ',');
                    depNames[i] = name + "," + value;
                }
            }
            yybAdapter = new yybAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the saved branch; the adapter then copies that row's code into app.yybCode
            // when it draws it.
            yybSpinner.setSelection(getSavedBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the saved trade addresses by their '|' field 2 and marks and preselects the one equal
     * to the current connection. Picking an entry reconnects using only that address. With no
     * saved addresses it returns without showing anything.
     */
    private void showAddressDialog() {

        final List<String> addrs = app.spUtils.getArray("addr_trade_gp");
        String connAddr = app.mConnectAddress.gpAddress;
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        List<String> lstServerName = new ArrayList();
        int iCurrentIndex = 0;
        for (int i = 0; i < addrs.size(); i++) {
            String server = STD.getValue(addrs.get(i), 2, '|');
            if (TextUtils.equals(addrs.get(i), connAddr)) {
                iCurrentIndex = i;
                server += " (当前连接服务器)";
            }
            lstServerName.add(server);
        }
        // Set before the dialog shows, so connection errors stay hidden while it is open. The
        // selection callback and connectTradeServer clear it again.
        addrSelecting = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(ZhongYuanLoginForGPActivity.this);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(lstServerName, iCurrentIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String content, final int which) {
                final List<String> tempAddrs = new ArrayList<>();
                tempAddrs.add(addrs.get(which));
                L.i("address==选择==>" + tempAddrs.get(0));
                connectTradeServer(tempAddrs);
                addrSelecting = false;
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * The dialog's confirm action reads the three fields of the inflated view in modfiyPwd.
     */
    private void showChangePwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Requires the old password, the new one and a matching confirmation. Each failure shows a
     * toast and sends nothing.
     */
    private void modfiyPwd(View v) {
        EditText et_pwd = v.findViewById(R.id.et_pwd);
        EditText et_newPwd = v.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = v.findViewById(R.id.et_confirmPwd);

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

        // Kept so the arg1 25 handler can store the new value as CommandPassWord.
        commandPwd = newPwd;
        submitModifyPwd(pwd, newPwd, 4);
    }

    /**
     * Only fromWhere 2 reports a cancel to its caller; other callers get no result set here.
     */
    private void handleBackResult() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Request code 1 is used both for AuthCodeActivity and for AccountManageActivity, so a cancel
     * from either one closes this screen. Result 0x241 brings back the account chosen in the
     * manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 0x241) {
            // The raw account is kept in accountZjzh while the field shows the maskSensitive form;
            // the cursor moves to the end.
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * Dispatches clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade:
                String inputAccount = accountEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();

                // Login checks run in order: network, account, password, image code, privacy box,
                // then the phone-state permission. The first one that fails stops the login.
                if (!NetUtils.isNetWorkConnected(this)) {
                    showToast("请检查网络是否连接!");
                    return;
                }

                if (TextUtils.isEmpty(inputAccount)) {
                    showToast("输入账户不能为空！");
                    return;
                }

                // The field may hold the maskSensitive text rather than the raw account, so the
                // account is resolved from the typed text and the stored accountZjzh.
                account = StringUtils.replaceIfMasked(inputAccount, accountZjzh);

                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!checkAuthCode())
                    return;
                if (!isPrivacyChecked(R.id.cb_agree)) return;

                // Without READ_PHONE_STATE only the permission tip shows and no connection starts
                // here. onRequestPermissionsResult with request 122 then connects whether or not
                // the permission is granted.
                int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTradeServer(tradeAddrs);
                }


                break;
            case R.id.layout_logingp_on:
                // A new window is built on every click, so isShowing is false and the show branch
                // is the one taken.
                popupWindow = new LoginPopupWindow(this, 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(loginOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String value) {
                            // The chosen number of minutes is stored under
                            // ProgressTimeGP_progress, which initData restores.
                            minuteView.setText(value + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", value);
                            app.ProgressTimeGP = value;
                        }
                    });
                }
                break;
            case R.id.tv_back://交易界面返回健
                handleBackResult();
                finish();
                break;
            case R.id.iv_yyb2:
                yybSpinner.performClick();
                break;
            case R.id.iv_user:
                // The manager is told it was opened from page 14; the picked account returns as
                // result 0x241.
                Intent intent = new Intent(ZhongYuanLoginForGPActivity.this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // The chooser opens only when there is more than one option; the same holds for
                // security methods below.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);

                break;
            case R.id.bt_check:
                if (authCodeTypes.size() <= 1) {
                    return;
                }
                showAuthCodeTypeDialog(authCodeTypes);
                break;
            case R.id.tv_clear:
                accountEdit.setText("");
                break;
            default:
                break;
        }
    }

    // 选择券商后，更新当前界面数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Runs on the main thread; it saves the broker's code and name so initBrokerSection can
        // restore them on the next open.
        if (event.getBrokers() == null) return;
        BrokersInfo brokersInfo = event.getBrokers();
        applyBrokerInfo(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * Applies a broker: it sets the name and the icon appicon_<qsdm>, with a default icon when
     * none exists. It then rebuilds addr_trade_gp from the saved addr_list and the bundled
     * brokers.cfg, and reloads that broker's trade config.
     */
    private void applyBrokerInfo(BrokersInfo brokersInfo) {
        brokerNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String r = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(r, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId); // 加载券商图标
        Set<String> addrList = new HashSet<String>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The count of '|' sets the upper bound for the addrN keys tried; the loop stops at
            // the first missing key. For "addr1=A|x,addr2=B|y" the count is 2, so addr1 and addr2
            // are read.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                String address = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(address)) {
                    break;
                }
                // Keeps entries that contain the broker name but not the options keyword, storing
                // only the part before the first '|'. The HashSet removes duplicates between the
                // two sources but does not keep their order.
                if (address.contains(brokersInfo.qsName) && !address.contains("期权")) {
                    L.i(TAG, "serveraddr:" + address);
                    addrList.add(address.split("\\|")[0]);
                }
            }
        }
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrListStr = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrListStr);
        int addrCount = countOccurrences(addrListStr, "|");
        for (int i = 1; i <= addrCount; i++) {
            String address = STD.getPara(addrListStr, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(address)) {
                break;
            }
            if (address.contains(brokersInfo.qsName) && !address.contains("期权")) {
                L.i(TAG, "localaddr:" + address);
                addrList.add(address.split("\\|")[0]);
            }
        }
        List<String> addrListToSave = new ArrayList<>(addrList);
        for (String addrs1 : addrListToSave) {
            L.i(TAG, "Final addr--->" + addrs1);
        }
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        // The fresh list is filtered by the saved address choice to give the servers used for the
        // next login.
        tradeAddrs = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");

        // The config is reset so getTradeCfg returns this broker's file; loadAccountConfig then
        // rebuilds the account types, security methods and branches.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 122 is the phone-state request. The login connects in both branches; when the
        // permission is denied, fixed placeholder strings replace the IMEI and IMSI.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //申请到READ_PHONE_STATE权限
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTradeServer(tradeAddrs);
            } else {
                //没有申请到READ_PHONE_STATE权限//无法获取IMSI,IMEI
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTradeServer(tradeAddrs);
            }
        }
    }

    //同步互动提交信息
    private void sendMutualInfo(String mutualInfoItemValue) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualInfoItemValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    //从服务器取试题信息
    private void requestRiskQuestions(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    //从服务器取答题信息
    private void requestRiskAnswers(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    //从服务器取试卷信息
    private void submitRiskPaper(String protocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }


    // 连接失败时显示对话框
    private void showErrorDialog(String strMsg) {

        //如果地址选择对话框正在显示中，那么就不用再显示错误对话框了
        if (addrSelecting) {
            return;
        }

        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", strMsg, null, true);
            dialogUtils.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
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
        // Broker setup comes before loadAccountConfig; when a saved broker is restored,
        // applyBrokerInfo has already loaded the config once.
        initBrokerSection();
        loadAccountConfig();
        titleView.setText(R.string.ql_gp_trade_login);
        try {
            // The account comes from the intent extra first; otherwise fromWhere 3 leaves the
            // field blank and other callers get the last saved account_gp.
            String dd = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(dd)) {
                if (fromWhere == 3) {
                    dd = "";
                } else {
                    dd = app.spUtils.getString("account_gp");
                }
            }
            accountZjzh = dd;
            accountEdit.setText(StringUtils.maskSensitive(dd));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Only authCodeMode 1 shows the code row, and only then does it generate the first code
        // for checkAuthCode.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved lock time takes priority; otherwise the app's current ProgressTimeGP is shown.
        String savedLockTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(savedLockTime)) {
            minuteView.setText(savedLockTime + "分钟");
            app.ProgressTimeGP = savedLockTime;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String selectedAddr = app.spUtils.getString("select_addr_trade_gp");
        // Builds the initial server list from the addresses saved for the current broker.
        tradeAddrs = filterFunctionIds(addrList, selectedAddr);
    }

    @Override
    public void initView() {
        try {
            // fromWhere and authCodeMode are read before any view work, since later steps depend
            // on them.
            fromWhere = getIntent().getIntExtra("from_which_page", -1);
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
        accTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginOnLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView tv_yyb = (TextView) findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybArrowView = (ImageView) findViewById(R.id.iv_yyb2);
        userView = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(this);
        // Restores the slot counter that clearSavedAccount writes under GPACCOUNTVELUE.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authCodeTypeButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);
        // The privacy box is set up only on supported devices; onClick checks it before
        // connecting.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginOnLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybArrowView.setOnClickListener(this);
        userView.setOnClickListener(this);
        userView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCodeTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    //提交修改信息
    private void submitModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    /**
     * Builds the trade connection for the given servers while a progress dialog shows. When no
     * connection object results, it reports that no address exists and stops; otherwise replies go
     * to mainHandler.
     */
    private void connectTradeServer(final List<String> tradeServers) {
        addrSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(tradeServers);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // An already connected link starts the trade handshake at once; otherwise the link is
        // released.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * When the SMS switch is 1 and no phone number is saved, AuthCodeActivity opens first with
     * from_which_page 10; cancelling there closes this screen through onActivityResult.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {

        int msYes = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (msYes == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            HqUtil.getIntent(intent);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        // app is assigned here, before initView reads app.spUtils.
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initParams() {
    }

    /**
     * Preselects the method whose code equals safeType, or entry 0 when none matches. A pick is
     * saved to auth_code_gp and switches the code field's style; code 0 also draws a new image
     * code.
     */
    private void showAuthCodeTypeDialog(SparseArray<KeyValue> authCodeTypes) {
        String[] items = new String[authCodeTypes.size()];
        int current = 0;
        for (int i = 0; i < authCodeTypes.size(); i++) {
            KeyValue entry = authCodeTypes.get(i);
            if (entry.code == safeType) {
                current = i;
            }
            items[i] = authCodeTypes.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, current, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int which) {
                app.spUtils.putInt("auth_code_gp", authCodeTypes.get(which).code);
                safeType = authCodeTypes.get(which).code;
                if (authCodeTypes.get(which).code == 0) {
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
                authCodeTypeButton.setText(content);
            }
        });
        dialog.show();
    }

    /**
     * what 100 carries the progress steps in arg1: 0 connected, 1 login accepted, 25 password
     * changed, and 36, 37, 39 the questionnaire steps. what 205, 102 and 107 end the attempt with
     * a dialog or toast and a new image code.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    // The credentials are reread at connect time, so edits made while connecting
                    // are used.
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();

                    loginWithRealIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgressDialog();
                    // Copies the login inputs into mBasicInfo; later requests such as
                    // sendMutualInfo and submitModifyPwd read ZJZH and PassWord from there.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With gpSdxEnable on, an account hint shows first when present, and its
                    // button leads on to showRiskDialog.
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
                                    showRiskDialog();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskDialog();
                        }
                    } else {
                        proceedAfterVerify();
                    }


                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    loginAndSave();
                    saveLoginTime();
                    saveBusinessCode();
                    finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");

                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // Cleared so the list holds only this reply. orderNum is 1-based and prefixes
                    // the title, so record 0 becomes "1、<title>".
                    riskQuestions.clear();
                    int count = mdbf.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        int tmStr = mdbf.getInt(682);
                        String vchTitle = mdbf.getString(685);
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = tmStr;
                        riskCheckData.orderNum = (i + 1);
                        riskCheckData.title = riskCheckData.orderNum + "、" + vchTitle;
                        riskQuestions.add(riskCheckData);
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");

                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int count = mdbf.getRecordCount();
                    for (int i = 0; i < count; i++) {
                        mdbf.seek(i);
                        String vchContent = mdbf.getString(687);
                        // Each answer row is attached to the question whose questNo equals the
                        // row's value at 682; rows with no matching question are dropped.
                        RiskCheckData checkData = RiskCheckData.getDataFromQuestNo(mdbf.getInt(682), riskQuestions);
                        if (checkData != null) {
                            checkData.chooseItem.add(vchContent);
                        }
                    }
                    submitRiskPaper(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");

                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String bizTitle = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", bizTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        // riskQuestions is an ArrayList, so the cast to Serializable holds.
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
                if (NetUtils.isNetWorkConnected(activity)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102:
                if(msg.obj instanceof String && !suppressErrorTip){
                    String errMsg = (String) msg.obj;
                    // When the configured qsdm is 34 and the error mentions a machine binding, the
                    // login is retried at once with safeType 1. The progress dialog stays up and
                    // no new image code is drawn.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34) {
                        if (errMsg.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            loginWithRealIp(account, password, accountType);
                            return;
                        }
                    }
                    dismissProgressDialog();
                    // A connection-failure message opens the retry dialog and returns before
                    // refreshAuthCode. Other messages show as a toast unless an error dialog is
                    // already visible.
                    if (errMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 107:
                // Clears the stock login flag. arg1 1 shows the connection-failure dialog; any
                // other arg1 shows the message text when there is one.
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
        }
    }

    /**
     * Counts matches by restarting the search one position after each hit; -2 starts the first
     * search at index 0. For example, "a|b|c" with "|" gives 2, and an empty string gives 0.
     */
    private int countOccurrences(String str, String findStr) {
        int lastIndex = -2;
        int count = 0;
        while (lastIndex != -1) {
            lastIndex = lastIndex == -2 ? -1 : lastIndex;
            lastIndex = str.indexOf(findStr, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }

        }
        return count;
    }

    /**
     * Preselects the type whose code equals accountType, or entry 0 when none matches. A pick is
     * saved to account_type_gp and updates the label, with code 7 showing the customer-number
     * text.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypes) {
        String[] items = new String[accountTypes.size()];
        int current = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            KeyValue entry = accountTypes.get(i);
            if (entry.code == accountType) {
                current = i;
            }
            items[i] = accountTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, current, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int which) {
                app.spUtils.putInt("account_type_gp", accountTypes.get(which).code);
                accountType = accountTypes.get(which).code;
                if (accountTypes.get(which).code == 7) {
                    accTypeView.setText("账户类型(客户号)");
                } else {
                    accTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();

    }

    /**
     * Looks up the public IP address and falls back to the device's local address when the lookup
     * fails; both paths send the same login request.
     */
    private void loginWithRealIp(final String account, final String tradePwd, final int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLoginRequest(account, tradePwd, accountType, ip);
            }
        });
    }

    /**
     * Builds the login request from the inputs, the stored device IDs, the branch code and the
     * config version. A safe password is sent only for security method 4; every other method sends
     * an empty one.
     */
    private void sendLoginRequest(String account, String tradePwd, int accountType, String ip) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = tradePwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(this);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            String authCode = authCodeEdit.getText().toString().trim();
            tradeLoginBean.safePwd = authCode;
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        //连接成功后执行登录操作
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);
        }

        String loginObj = new Gson().toJson(tradeLoginBean);
        app.spUtils.putString("gplogin_info", loginObj);
    }

}
