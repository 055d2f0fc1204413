/*
 * Runs the stock trading login screen, starting from the broker and trade configuration. That
 * configuration decides which account types, security modes and branch picker to show. A login
 * click checks the network, account, password and picture code, then opens the trade connection
 * against the stored address list. Replies from that connection are handled in onReceiveMessage,
 * which sends the login request and then moves through optional account-hint and risk dialogs and
 * a forced command password change when loginType is "1". onLoginSuccess then saves the account
 * and leaves according to fromWhere. Shared state lives on the QlMobileApp singleton and its
 * spUtils preferences, and views must be bound in initView before initData or loadTradeConfig
 * touch them.
 */
package com.sellalia.stock.ui.zhongshan.login;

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
import com.sellalia.utils.TradeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ZhongShanLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = ZhongShanLoginForGPActivity.class.getSimpleName();

    /**
     * Caller code from the "from_which_page" extra, -1 when absent. onLoginSuccess and
     * sendLoginCancel leave the screen according to it: 2 and 9 set RESULT_OK, 10 sets 988, 5
     * opens the lock page, 14 opens TradeActivity and 18 opens the policy trade page. When it is
     * 3, initData leaves the account field empty.
     */
    private int fromWhere = -1;
    private DialogUtils tipDialog;
    private TextView titleView;
    private TextView backView;
    private TextView brokerNameView;
    private ImageView brokerIconView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeLabel;
    private Button loginButton;
    private LinearLayout loginPopupLayout;
    private TextView minuteView;
    private LoginPopupWindow popupWindow;

    private ImageView yybArrowView;
    private ImageView userIconView;

    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;

    private Gson gson = new Gson();
    private SPUtils prefs;
    private Spinner yybSpinner;
    private myAdapter yybAdapter = null;
    private RelativeLayout yybLayout;
    /**
     * 1 when the trade config asks for a branch, otherwise -1. saveBusinessCode stores the branch
     * index only when this is 1.
     */
    private int businessFlag = -1;
    /**
     * Both fields are set as a side effect of myAdapter.getView when it draws the spinner's
     * selected row. selectedDepIndex stays -1 until that happens, and it is the value saved as
     * "Busines_Code".
     */
    private String selectedDep = "";
    private int selectedDepIndex = -1;

    /**
     * State of the login in progress. loginAccount is the resolved account and loginPassword the
     * trimmed password. commandPwd is the security code or a new command password. authCodeText is
     * the picture code currently drawn.
     */
    private String loginAccount;
    private String loginPassword;
    private String commandPwd;
    private String zjzhAccount;//资金账号
    private String authCodeText;

    /**
     * Value of LoginAuthCode/authcode in iniFile. 1 shows the picture code row and turns on
     * checkAuthCode; any other value hides the row.
     */
    private int authCodeMode = -1;
    private final AuthCode authCodeGen = new AuthCode();
    private MIniFile ztConfig;
    private MIniFile tradeCfg = null;
    /**
     * Branch entries stored as "name,code", with one slot per configured dep. Slots for empty
     * config lines stay null. The array is static, so every instance of this screen shares it, and
     * setupYybSpinner replaces it on each run.
     */
    private static String[] depItems = null;
    /**
     * Keyed 0..n-1 in config order, so get(i) works as list access. loadTradeConfig clears and
     * refills both arrays.
     */
    private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private final SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * True from the moment the server picker opens until a server is chosen or a new login starts.
     * While it is true, showErrorDialog does nothing, so repeated connection errors do not stack
     * dialogs over the picker.
     */
    private boolean addressDialogShown;
    private List<String> tradeAddressList;
    private QlMobileApp app;
    /**
     * Account type code sent as TradeLoginBean.type. Code 7 labels the field as a customer number;
     * any other code labels it as a fund account.
     */
    private int accountType;
    /**
     * Security mode code. 0 means the picture code checked on the device, and any other code hides
     * the picture. Only 4 sends the entered code as safePwd.
     */
    private int safeType;
    private Button authTypeButton;
    private TextView clearView;



    private final TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Shows the clear button only while the account field holds text, so clearing the field
        // also hides the button.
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
     * Opens the broker picker through the router. initBroker attaches this listener to the broker
     * row only under its own conditions.
     */
    private final View.OnClickListener accountClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.rl_account:
                    ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
                    break;
            }
        }
    };

    /**
     * When SmsSwitch is on and no phone number is saved, the SMS verification page starts first
     * with request code 1, and a cancelled result from it finishes this screen in
     * onActivityResult. super.app is used here because this class's own app field is assigned only
     * afterwards.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        /**先判断是否需要使用短信验证码登录*/
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        setContentView(R.layout.ql_activity_login_gp);
        // Must be set here because initView already reads app.COUNTGP and every later step goes
        // through app.
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initData() {
        // applyBroker can already reach loadTradeConfig through initBroker. The second call
        // re-reads the same config and rebuilds both type arrays and the spinner.
        initBroker();
        loadTradeConfig();

        titleView.setText(R.string.ql_gp_trade_login);
        try {
            //接收
            String zjzh_account = getIntent().getStringExtra("account_gp_zjzh");
            // Account source in order: the intent extra, then an empty value when fromWhere is 3,
            // then the saved "account_gp". zjzhAccount keeps the full value while the field shows
            // the StringUtils.maskSensitive form.
            if (TextUtils.isEmpty(zjzh_account)) {
                if (fromWhere == 3) {
                    zjzh_account = "";
                } else {
                    zjzh_account = app.spUtils.getString("account_gp");
                }
            }
            zjzhAccount = zjzh_account;
            accountEdit.setText(StringUtils.maskSensitive(zjzh_account));
            // Places the cursor after the masked text.
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e){
            L.e(e.getMessage());
        }

        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved "ProgressTimeGP_progress" overrides app.ProgressTimeGP, so the minutes picked in
        // the popup persist across visits. With nothing saved, the app's current value is shown.
        String progressTimeProgress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progressTimeProgress)) {
            minuteView.setText(progressTimeProgress + "分钟");
            app.ProgressTimeGP = progressTimeProgress;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

       // Starting address list: the saved "addr_trade_gp" passed through filterFunctionIds
       // together with the saved "select_addr_trade_gp".
       tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    protected void initView() {
        try {
            Intent intent = getIntent();
            // Read before anything else, because initData and every exit path branch on it.
            fromWhere = intent.getIntExtra("from_which_page", -1);
            intent.getStringExtra("go_sy");
        } catch (Exception e){
            L.e(e.getMessage());
        }

        // Read here so initData can decide whether to show the picture code row.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);

        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeLabel = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) findViewById(R.id.tv_logingp_minute);

        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView tv_yyb = (TextView) this.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybArrowView = (ImageView) findViewById(R.id.iv_yyb2);
        userIconView = (ImageView) findViewById(R.id.iv_user);

        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        // prefs is the store AccountTool reads and writes saved accounts in. COUNTGP is restored
        // from "GPACCOUNTVELUE", the count that removeSavedAccount writes back.
        prefs = SPUtils.getInstance(this);
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountWatcher);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybArrowView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_back:
                sendLoginCancel();
                finish();
                break;
            case R.id.iv_yyb2:
                yybSpinner.performClick();
                break;
            case R.id.iv_user:
                intent = new Intent(this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_login_trade:
                String account = accountEdit.getText().toString().trim();
                loginPassword = passwordEdit.getText().toString().trim();

                // Checks run in a fixed order: network, account, password, picture code. Each
                // failure shows a message and returns early, and nothing is sent.
                if (!NetUtils.isNetWorkConnected(this)) {
                    showErrorMessage("请检查网络是否连接!");
                    return;
                }

                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // The field shows the masked form of zjzhAccount, so the typed text is resolved
                // against zjzhAccount through StringUtils.replaceIfMasked before it becomes
                // loginAccount.
                loginAccount = StringUtils.replaceIfMasked(account, zjzhAccount);

                if (TextUtils.isEmpty(loginPassword)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                if (!checkAuthCode()) {
                    return;
                }
                // Without READ_PHONE_STATE only the permission tip appears and the login waits;
                // onRequestPermissionsResult with code 122 continues it. With the permission
                // granted, the device identifiers are stored on app, where sendTradeLogin reads
                // them, before connecting.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    //请求电话权限
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                } else {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    loginWithAddresses(tradeAddressList);
                }
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.layout_logingp_on:
                // A new popup is built on every click. Its callback shows the chosen minutes and
                // saves them to "ProgressTimeGP_progress" and app.ProgressTimeGP, which initData
                // restores later.
                popupWindow = new LoginPopupWindow(ZhongShanLoginForGPActivity.this, 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String progressStr) {
                            minuteView.setText(progressStr+"分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", progressStr);
                            app.ProgressTimeGP = progressStr;
                        }
                    });
                }
                break;
            case R.id.iv_accType:
                // With one or no account type there is nothing to choose, so the click is ignored;
                // loadTradeConfig also hides the icon in that case.
                if (accountTypes.size() <= 1) {
                    return;
                }
               showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check:
                // Same rule as above: with one or no security mode, the chooser does not open.
                if (authTypes.size() <= 1) {
                    return;
                }
                showAuthTypeDialog(authTypes);
                break;
            case R.id.tv_clear:
                // Falls through into default, which does nothing. The watcher then hides the clear
                // button.
                accountEdit.setText("");
            default:
                break;

        }
    }

    /**
     * Builds the labels in array order and preselects the entry whose code equals accountType,
     * with 0 used when none matches. A choice saves the code as "account_type_gp", which
     * loadTradeConfig reads back, and updates the label. For example, choosing an entry with code
     * 7 shows the customer-number label.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypes) {
        String[] items = new String[accountTypes.size()];
        int selectedIndex = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).code == accountType) {
                selectedIndex = i;
            }
            items[i] = accountTypes.get(i).label;
        }
        final SparseArray<KeyValue> finalAccountTypes = accountTypes;
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                //  设置账户类型
                app.spUtils.putInt("account_type_gp", finalAccountTypes.get(position).code);
                accountType = finalAccountTypes.get(position).code;
                if (finalAccountTypes.get(position).code == 7) {
                    accountTypeLabel.setText("账户类型(客户号)");
                } else {
                    accountTypeLabel.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Uses the same pattern for security modes, saving the choice to "auth_code_gp" for
     * updateAuthCodeUi. Code 0 switches to picture mode with plain numeric input and a fresh
     * image. Any other code hides the image, masks the numeric input and empties it. The button
     * then shows the chosen label.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> authTypes) {
        String[] items = new String[authTypes.size()];
        int selectedIndex = 0;
        for (int i = 0; i < authTypes.size(); i++) {
            if (authTypes.get(i).code == safeType) {
                selectedIndex = i;
            }
            items[i] = authTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(items, selectedIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                //  设置安全方式
                app.spUtils.putInt("auth_code_gp", authTypes.get(position).code);
                safeType = authTypes.get(position).code;
                if (authTypes.get(position).code == 0) {
                    //  图片验证码
                    authCodeImage.setVisibility(View.VISIBLE);
                    //设置输入格式
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    //口令
                    authCodeImage.setVisibility(View.GONE);
                    //设置输入格式
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authTypeButton.setText(data);
            }
        });
        dialog.show();
    }

    /**
     * Returns true without checking unless safeType is 0 and authCodeMode is 1. In that case the
     * trimmed input must be non-empty and exactly equal to authCodeText. A mismatch shows an error
     * and draws a new code, so the user has to type the new image.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String authCodeStr = authCodeEdit.getText().toString().trim();

        if (authCodeMode == 1) {
            if (authCodeStr.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            }

            if (!authCodeText.equals(authCodeStr)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }

            return true;
        }
        return true;
    }

    /**
     * Generates a new 4-character code with authCodeGen, which checkAuthCode compares against, and
     * sets its image as the background of authCodeImage. Debug builds prefill the field with the
     * code in picture mode. Other builds empty the field, in command-code mode as well.
     */
    private void refreshAuthCode() {
        authCodeText = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCodeText));
        authCodeGen.createAuthCode(authCodeText).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if(safeType==0)authCodeEdit.setText(authCodeText);
        } else {
            authCodeEdit.setText("");
        }

    }

    /**
     * Returns the branch index that saveBusinessCode stored under "Busines_Code", used to
     * preselect the spinner. A string built from an int is never empty, so the stored int is what
     * comes back.
     */
    private int getBusinessCode() {
        String bses_code = "" + app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(bses_code)) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /**
     * Spinner adapter over the static depItems; both the item and the id are just the position.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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

        /**
         * Besides drawing the branch name, this records the selected branch. When the row drawn is
         * the spinner's selected position and its slot is set, it updates selectedDep,
         * selectedDepIndex and app.yybCode. For example, "Branch,1203" shows "Branch" and sets
         * yybCode to "1203".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Usual holder reuse: a fresh row is inflated and tagged with its holder, and a
            // recycled row returns its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();

                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null slot is split as an empty string, giving a single empty field. strings[1] is
            // therefore read only under the non-null check below.
            String[] strings = (depItems[position] == null ? "" : depItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
                selectedDep = depItems[position];
                selectedDepIndex = position;
                app.yybCode = strings[1];
            }
            holder.textView.setText("" + strings[0]);

            return convertView;
        }

        public final class ViewHolder {

            public TextView textView;
        }

    }

    /**
     * fromWhere 2 means a caller waiting on a result, so it receives RESULT_CANCELED. Every other
     * caller is told through a LoginEvent with 0 posted on EventBus.
     */
    private void sendLoginCancel() {
        if (fromWhere == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(0));
        }
    }

    /**
     * A cancelled result from any request closes this screen. Result 577 carries a chosen account
     * in "account_gp_zjzh", kept unmasked in zjzhAccount and shown masked. Request 101 from
     * RiskCheckActivity with RESULT_OK resumes the login at proceedLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            //所以获取返回所要用的Intent对象
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            EditText editText = accountEdit;
            editText.setSelection(editText.getText().toString().trim().length());
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            proceedLogin();
        }
    }

    private void initBroker() {
        // 判断是否需要选择券商
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (0 == qsdm) {
            //从本地保存的获取
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBroker(app.mBrokersInfo);
            } else {
                brokerNameView.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            //未选择券商或未登录交易账户时，可以进入券商选择页面
            if (null == app.mBrokersInfo || !app.isTradeLogin) {
                findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
            }
        }
    }

    /**
     * Receives a broker chosen elsewhere on the main thread. A null broker is ignored; otherwise
     * it is applied and saved under the keys initBroker restores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (null == brokersInfo) {
            return;
        }
        applyBroker(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * For request code 122 the login goes ahead whatever the user decided. If permission is
     * granted, the real identifiers are read. If it is denied, the marker strings shown below and
     * empty ICCID and line number are stored. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户授权
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                loginWithAddresses(tradeAddressList);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                loginWithAddresses(tradeAddressList);
            }
            return;
        }
    }


    /**
     * Makes the broker current and rebuilds what depends on it: icon, trade address list and trade
     * config.
     */
    private void applyBroker(BrokersInfo brokersInfo) {
        brokerNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;

        //第一步得到对应的ICON
        String iconName = "appicon_" + brokersInfo.qsdm;
        // getIdentifier returns 0 when no "appicon_<qsdm>" mipmap exists, and the default
        // login_icon is used then.
        int imgId = getResources().getIdentifier(iconName, "mipmap", activity.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // Addresses come from two sources: the server list saved as "addr_list" and the bundled
        // brokers.cfg asset. A HashSet merges them, so duplicates collapse and their order is not
        // kept.
        Set<String> tradeAddr = new HashSet<String>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The number of "|" characters bounds the keys addr1..addrN tried, and the loop stops
            // at the first key with no value. For example, a list with three "|" tries addr1 to
            // addr3.
            int total = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= total; i++) {
                String value = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(value)) break;

                // Keeps only entries that contain the broker name and do not contain "期权"
                // (options). Only the text before each entry's first "|" is stored.
                if (value.contains(brokersInfo.qsName) && !value.contains("期权")) {
                    L.i(logTag, "serveraddr:" + value);
                    tradeAddr.add(value.split("\\|")[0]);
                }
            }
        }

        MIniFile iniFile = new MIniFile();
        iniFile.setData(iniFile.getFromAssets(activity, "brokers.cfg"));
        String addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int total = countOccurrences(addrList, "|");
        for (int i = 1; i <= total; i++) {
            String value = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(value)) break;

            if (value.contains(brokersInfo.qsName) && !value.contains("期权")) {
                L.i(logTag, "localaddr:" + value);
                tradeAddr.add(value.split("\\|")[0]);
            }
        }

        List<String> addrListToSave = new ArrayList<String>(tradeAddr);
        for (String h : addrListToSave) {
            L.i(logTag, "Final addr--->" + h);
        }
        // The merged list is saved before tradeAddressList is rebuilt from it, so
        // showAddressDialog and the next login see the same set.
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(logTag, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        // A broker change needs the trade config reloaded: resetConfigurationFile, then
        // getTradeCfg, then loadTradeConfig rebuilds account types, security modes and the branch
        // spinner.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }


    /**
     * 登录成功后跳转到相应页面
     */
    private void onLoginSuccess() {
        // Saves the account as "account_gp" for the next visit and records it in the saved account
        // list, then leaves as fromWhere requires. For 18 the NAME values of app.qqAccountInfo and
        // app.gpAccountInfo must match. Otherwise the gp login is undone, the connection dropped
        // and the method returns, keeping the screen open without saving time or branch.
        L.i(logTag, "fromWhere:" + fromWhere);
        app.spUtils.putString("account_gp", loginAccount);
        app.isGpLogin = true;
        removeSavedAccount();
        if (fromWhere == 2) {
            setResult(Activity.RESULT_OK);
        } else if (fromWhere == 3) {
            finish();
        } else if (fromWhere == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", activity);
        } else if (fromWhere == 10) {
            setResult(988);
        } else if (fromWhere == 9) {
            setResult(Activity.RESULT_OK);
        } else if (fromWhere == 14) {
            Intent intent = new Intent(ZhongShanLoginForGPActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromWhere == 18) {
            if(!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)){
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin=false;
                app.mTradegpNet.disconnect();
                return;
            }else {
                ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(),this);
            }

        }
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * Scans slots GP_Account0..GP_Account<COUNTGP> and clears the first one whose accName equals
     * loginAccount, so a repeat login does not keep two copies. saveAccount then appends the
     * account in a new slot, and the new count is persisted. For example, COUNTGP 2 with the
     * account in slot 1 clears slot 1, saves to slot 3 and stores 3.
     */
    private void removeSavedAccount() {
        //判断是否需要清除登录过的账户
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, prefs, "GP_Account" + i).accName, loginAccount)) {
                    AccountTool.clearUser(prefs, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Counts matches of needle, restarting the search one character after each hit. The -2 start
     * marks the first pass so that the search begins at 0. For example, "a|b|c|" finds "|" at 1, 3
     * and 5 and returns 3; an empty haystack returns 0.
     */
    private int countOccurrences(String haystack, String needle) {
        int index = -2;
        int count = 0;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index++;
            index = haystack.indexOf(needle, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    private void loginWithAddresses(List<String> addressList) {
        // Cleared so connection errors from this attempt can show the error dialog again.
        addressDialogShown = false;
        showProgressDialog("登录中，请稍侯...");

        // With no connection object the login stops with a toast. Otherwise mainHandler becomes
        // its handler before anything is started. A connected link begins the trade handshake with
        // the version string shown, and a disconnected one is released.
        app.initGpTradeNet(addressList);
        if (null == app.mTradegpNet) {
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
     * Shows the branch row only when the trade config's login key 是否需要设置营业部 ("is a branch needed")
     * equals "yes". DepAccount in the trade_zhongtai section gives the count, and dep1..depN each
     * yield a name at comma position 1 and a code at position 3.
     */
    private void setupYybSpinner() {
        if (null == tradeCfg) {
            tradeCfg = app.getTradeCfg();
        }

        String needYYB = tradeCfg.ReadString("login", "是否需要设置营业部", "no");

        if (TextUtils.equals(needYYB, "yes")) {
            businessFlag = 1;
        } else {
            businessFlag = -1;
        }


        if (businessFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            ztConfig = app.getTradZtMIniFile();
            int depCount = ztConfig.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[depCount];

            for (int i = 0; i < depCount; i++) {
                String key = "dep" + (i + 1);
                String depStr = ztConfig.ReadString("trade_zhongtai", key, "");
                // Empty entries leave their slot null, which getView draws as an empty row.
                if (depStr.length() <= 0) continue;

                String depName = STD.getValue(depStr, 1, ',');
                int depCode = STD.getValueInt(depStr, 3, ',');
                depItems[i] = depName + "," + depCode;
            }

            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Preselects the saved index. The selected branch reaches app.yybCode only when
            // getView draws that row.
            yybSpinner.setSelection(getBusinessCode()); //默认选中上次保存的营业部
        } else
            yybLayout.setVisibility(View.GONE);
    }


    /**
     * Reads the trade config's login section. 账号类型 entries, separated by "|", become accountTypes
     * with the label at comma position 1 and the code at position 2. 安全方式 entries become authTypes
     * with the label at 1 and the code at 3. base/ver is stored as app.fileVersion, which the
     * login bean sends.
     */
    private void loadTradeConfig() {
        if (null == tradeCfg) {
            tradeCfg = app.getTradeCfg();
        }

        String accTypes = tradeCfg.ReadString("login", "账号类型", "");
        String authTypes = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        // String.split always returns at least one element, so entry 0 exists even for an empty
        // setting; the fallback to accountTypes.get(0) below relies on this.
        String[] accTypeNames = accTypes.split("\\|");
        if (accTypeNames.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accTypeNames.length > 0) {
            KeyValue kv;
            for (int i = 0; i < accTypeNames.length; i++) {
                kv = new KeyValue();
                kv.label = STD.getValue(accTypeNames[i], 1, ',');
                kv.code = STD.getValueInt(accTypeNames[i], 2, ',');
                STD.getValueInt(accTypeNames[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }

        // A saved "account_type_gp" wins; -1 means nothing is saved, so the first configured type
        // is used.
        int selectedAccountType = app.spUtils.getInt("account_type_gp", -1);
        if (selectedAccountType == -1) {
            selectedAccountType = accountTypes.get(0).code;
        }


        if (selectedAccountType == 7) {
            accountTypeLabel.setText("账户类型(客户号)");
        } else {
            accountTypeLabel.setText("账户类型(资金账号)");
        }
        accountType = selectedAccountType;

        String[] authTypeNames = authTypes.split("\\|");
        this.authTypes.clear();
        if (accTypeNames.length > 0) {
            KeyValue kv;
            for (int i = 0; i < authTypeNames.length; i++) {
                kv = new KeyValue();
                kv.label = STD.getValue(authTypeNames[i], 1, ',');
                kv.code = STD.getValueInt(authTypeNames[i], 3, ',');
                STD.getValueInt(authTypeNames[i], 2, ',');
                this.authTypes.put(i, kv);
            }
        }
        // updateAuthCodeUi needs authTypes filled first. The branch spinner is set up last with
        // the same config.
        updateAuthCodeUi();
        setupYybSpinner();
    }

    /**
     * Does nothing while the server picker is up. Otherwise it replaces any visible tip dialog
     * with a new one whose OK opens the server picker, so the user can retry on another address.
     * Exceptions while showing are caught.
     */
    private void showErrorDialog(String strInfo) {
        if (addressDialogShown) {
            return;
        }
        try {
            if (null != tipDialog && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }

            tipDialog = new DialogUtils(this, "提示", strInfo, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    //选择交易服务器
                    showAddressDialog();
                    tipDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Sets safeType and the security widgets from authTypes and the saved "auth_code_gp",
     * defaulting to the first entry's code. With a single mode there is no choice: code 0 hides
     * the switch button and shows the picture, and any other code shows the button with that
     * mode's label.
     */
    private void updateAuthCodeUi() {
        if (authTypes.size() > 0) {
            int selectedAuthCode = app.spUtils.getInt("auth_code_gp", -1);
            if (selectedAuthCode == -1) {
                selectedAuthCode = authTypes.get(0).code;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    //  图片验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    //口令
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    //设置输入格式
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authTypeButton.setText(authTypes.get(0).label);

                }

            } else {
                // With several modes the button shows the label of the saved mode. Code 0 picks
                // picture mode; any other code picks masked numeric input and empties it.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == selectedAuthCode) {
                        authTypeButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (selectedAuthCode == 0) {
                    //  图片验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    //口令
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    //设置输入格式
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            safeType = selectedAuthCode;
        }
    }

    /**
     * One parsed config entry: a numeric code and its display label.
     */
    private static class KeyValue {
        public int code;
        public String label = "";
    }


    /**
     * Lists the saved "addr_trade_gp" addresses, each labelled with STD.getValue at position 2 on
     * '|'. The one equal to app.mConnectAddress.gpAddress is marked and preselected. When the list
     * is missing or empty, no dialog appears.
     */
    private void showAddressDialog() {
        final List addresses = app.spUtils.getArray("addr_trade_gp");
        String selectedAddr = app.mConnectAddress.gpAddress;
        if (null == addresses || addresses.size() < 1) {
            return;
        }
        List<String> serverNames = new ArrayList<>();
        int selectedAddrIndex = 0;
        for (int i = 0, len = addresses.size(); i < len; i++) {
            String addr = (String) addresses.get(i);
            String addr1 = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, selectedAddr)) {
                addr1 += " (当前连接服务器)";
                selectedAddrIndex = i;
            }
            serverNames.add(addr1);
        }

        addressDialogShown = true;
        final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        // Picking a server retries the login against a one-element list holding only that address.
        dialog.setData(serverNames, selectedAddrIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String data, int position) {
                List<String> address1 = new ArrayList<>();
                address1.add((String) addresses.get(position));
                L.i("address==选择==>" + address1.get(0));
                loginWithAddresses(address1);
                addressDialogShown = false;
            }
        });
        dialog.show();
    }

    /**
     * Asks for the current, new and confirm command passwords when the server requires a change;
     * confirming passes the inflated view to modfiyPwd.
     */
    private void showModifyPwdDialog() {
        final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String data, int position) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Each field must be non-empty and the new password must equal the confirmation; otherwise a
     * toast appears and nothing is sent. The new value is kept in commandPwd so that message 25
     * can store it, and it is sent with password type 4.
     */
    private void modfiyPwd(View v) {
        EditText pwdEdit = (EditText) v.findViewById(R.id.et_pwd);
        EditText newPwdEdit = (EditText) v.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = (EditText) v.findViewById(R.id.et_confirmPwd);
        String pwd = pwdEdit.getText().toString().trim();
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
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Fills the account and trade password from app.gpAccountInfo, which case 1 of
        // onReceiveMessage completed. The request is sent only when a connection exists, with
        // mainHandler set as its handler first.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;//账号
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        if (null != app && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    /**
     * loginType "1" forces a command password change before success. Any other value counts the
     * login as done.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * With RiskInfo text, the text is shown with the buttons that MutualInfo describes; without
     * it, the flow goes straight to proceedLogin.
     */
    private void showRiskInfo() {
        String content = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(content)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", content);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);

            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // Values 1 or 2 continue the login. Values 3 or 4 use QQBIniURL, and do
                    // nothing when it is empty. Any other value only closes the dialog.
                    if ("1".equals(item.value)
                            || "2".equals(item.value)) {

                        proceedLogin();

                    } else if ("3".equals(item.value)
                            || "4".equals(item.value)) {
                        String content = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(content)) {
                            // Text starting with http is opened with a VIEW intent. Other text is
                            // split on commas, and the first character of its second field goes to
                            // RiskCheckActivity as protical_index; for example "a,2x" gives "2".
                            if (content.toLowerCase().startsWith("http") || content.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(content);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                final String[] items = content.split(",");
                                final String protocolIndex = items[1].substring(0, 1);
                                L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                try {
                                    Intent intent = new Intent(ZhongShanLoginForGPActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();

                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    // Request 101 is what onActivityResult matches, and a
                                    // RESULT_OK resumes the login.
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

    private void saveAccount() {
        // COUNTGP is incremented first, so the new account goes into the next slot
        // GP_Account<COUNTGP>. The login name, password and one Shares per gdzhList entry are
        // stored.
        app.COUNTGP++;
        Account account = new Account();
        account.accName = loginAccount;
        account.accPwd = loginPassword;
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.gpAccountInfo.gdzhList) {
            String name = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = name;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, prefs, "GP_Account" + app.COUNTGP);
    }

    private void saveBusinessCode() {
        // Stores the index taken from the spinner's selected row, which getBusinessCode reads back
        // on the next visit.
        if (businessFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stores the current local time as "yyyy-MM-dd HH:mm:ss" under "login_time_gp".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        L.e("当前时间：" + format);
        app.spUtils.putString("login_time_gp", "" + format);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // what 100 carries a step in arg1: 0 sends the login request, 1 handles a completed login
        // and 25 confirms a command password change. 102, 107 and 205 are failures, and each ends
        // by drawing a new picture code unless it returns early.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 0:
                        // Re-reads the password and the security field at this moment, then
                        // resolves the IP before sending the request.
                        loginPassword = passwordEdit.getText().toString().trim();
                        commandPwd = authCodeEdit.getText().toString().trim();
                        queryIpAndLogin(loginAccount, loginPassword, accountType);
                        break;
                    case 1:
                        dismissProgressDialog();
                        // Copies the chosen modes and passwords into mBasicInfo so that later
                        // calls, including sendModifyPwd, can reuse them.
                        final AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                        basicInfo.safeType = safeType;
                        basicInfo.accountType = accountType;
                        basicInfo.PassWord = loginPassword;
                        basicInfo.CommandPassWord = commandPwd;
                        // With gpSdxEnable set, a non-empty AccountHint is shown first and its
                        // button leads to showRiskInfo. When the flag is off, the flow goes
                        // straight to proceedLogin.
                        if (app.gpSdxEnable) {
                            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                final Bundle bundle = new Bundle();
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
                        break;
                    case 25:
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        // Stores the new command password on the account info before completing
                        // the login.
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        app.isGpLogin= true;
                        onLoginSuccess();
                        saveLoginTime();
                        saveBusinessCode();
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                // Only string errors are handled, and only while suppressErrorTip is not set. The
                // picture code is refreshed after the block either way.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String error = (String) msg.obj;

                    // When iniFile's login/qsdm is 34 and the error contains this binding text,
                    // the login is retried at once with safeType 1. The progress dialog stays up
                    // and no new picture code is drawn.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && error.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(loginAccount, loginPassword, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    // Connection failures go to the dialog whose OK offers the server picker.
                    if (error.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // arg1 4 ends silently after the progress dialog closes.
                    if (msg.arg1 == 4) {
                        return;
                    }
                    // The mapped error is skipped while a tip dialog is already visible.
                    if (tipDialog == null || !tipDialog.isShowing())
                        showErrorMessage(TradeUtil.getLoginErrorMsg((String) msg.obj));
                }
                refreshAuthCode();
                break;
            case 107:
                dismissProgressDialog();
                // arg1 1 means a connection failure and offers the server picker; any other value
                // shows the string as a toast.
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
                dismissProgressDialog();
                // Uses the device network state to choose between the server-picker dialog and a
                // network toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;

        }
    }

    /**
     * 组装登录请求并发送，同时保存登录信息
     *
     * @param account 账号
     * @param pwd 密码
     * @param type 账号类型
     * @param ip ip
     */
    private void sendTradeLogin(String account, String pwd, int type, String ip) {
        // att and market are always sent as 0. The bean is sent only when app.mTradegpNet exists,
        // but it is written as JSON, trade password included, to "gplogin_info" either way.
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = type;
        loginBean.att = 0;
        loginBean.market = 0;
        loginBean.account = account;
        loginBean.tradePwd = pwd;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = NetUtils.getLocalMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // safePwd carries the security field only when safeType is 4; every other mode sends an
        // empty string.
        if (safeType == 4)
        {
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;

        if (null != app && null != app.mTradegpNet) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(loginBean);
        }

        // 保存登录信息
        String userStr = new Gson().toJson(loginBean);
        app.spUtils.putString("gplogin_info", userStr);
    }

    private void queryIpAndLogin(String loginAccount, String loginPassword, int accountType) {
        // Both callbacks send the login: success uses the address from QueryIPUtil.getRealIp, and
        // failure uses NetUtils.getLocalIpAddress.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(loginAccount, loginPassword, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String result) {
                sendTradeLogin(loginAccount, loginPassword, accountType, result);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots of this window when the config forbids them.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    @Override
    protected void initParams() {

    }
}
