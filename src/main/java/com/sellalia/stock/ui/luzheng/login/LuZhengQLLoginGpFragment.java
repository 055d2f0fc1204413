/*
 * Runs the stock trading login screen. It reads broker and login settings from INI files to build
 * the account-type list, the security-method list and the optional branch list. It then checks the
 * typed account, password and locally drawn captcha, connects to the trade server and sends the
 * login request. Server replies come back through dispatchMessage on mainHandler, which chains the
 * connection result into the login. After a successful login it can show an account hint, a risk
 * disclosure dialog and a forced password change before saving the account and finishing the
 * activity. Shared state lives both in this fragment's fields and in app, the QlMobileApp, notably
 * mTradegpNet, gpAccountInfo and the spUtils preferences.
 */
package com.sellalia.stock.ui.luzheng.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
 * 股票登录
 */
public class LuZhengQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = LuZhengQLLoginGpFragment.class.getSimpleName();
    private EditText userEdit;
    private EditText pwdEdit;
    private EditText authCodeEdit;
    private TextView accTypeText;
    private Button loginButton;
    private Button checkButton;
    private LinearLayout loginPopupLayout;
    private LoginPopupWindow loginPopupWindow;
    private TextView loginMinuteText;
    /**
     * Position-indexed account types parsed from the trade config key 账号类型. Each entry's label is
     * shown in the chooser, and its code is what sendTradeLogin sends as the login type.
     */
    private SparseArray<KeyValue> accTypeItems = new SparseArray<>();
    /**
     * Position-indexed security methods parsed from the trade config key 安全方式. Unlike the account
     * list, the code is taken from the third comma field, not the second.
     */
    private SparseArray<KeyValue> authTypeItems = new SparseArray<>();
    private Spinner yybSpinner;
    private TextView titleText;
    private TextView backText;
    private TextView brokerNameText;
    private ImageView brokerIcon;
    private RelativeLayout yybCodeLayout;
    private ImageView yybSelectIcon, userImage, authCodeImage;
    /**
     * Branch config file, loaded only when the trade config asks for a branch; it supplies the
     * DepAccount count and the dep1..depN entries.
     */
    protected MIniFile tradZtIniFile;
    private myAdapter yybAdapter = null;
    /**
     * Static, so the array is shared by every instance of this fragment. Each slot holds
     * "name,code", or null when the matching depN entry is empty; the spinner adapter reads it
     * directly.
     */
    private static String[] depAccountItems = null;
    /**
     * Set to 1 when the trade config value is exactly "yes" and -1 otherwise. It decides whether
     * the branch row is shown and whether saveBusinessCode stores the spinner position.
     */
    private int needBizCode = -1;
    private String yybItemValue = "";
    /**
     * Written only by the adapter's getView when it draws the currently selected row, so it stays
     * -1 until the spinner has rendered.
     */
    private int yybPosition = -1;
    private RelativeLayout authCodeLayout;
    /**
     * Read from LoginAuthCode/authcode in initData. Only the value 1 shows the captcha layout and
     * makes checkInput compare the typed code.
     */
    private int authCodeMode = -1;
    /**
     * The last four-character code produced by refreshAuthCode; checkInput compares the user's
     * input against it with a case-sensitive equals.
     */
    private String authCode;
    private AuthCode authCodeGen = new AuthCode();
    private MIniFile tradeCfg = null;
    private QlMobileApp app;
    public SPUtils sharedPrefs;
    public Gson gson = new Gson();
    /**
     * The currently chosen account type and security method. Both start from saved preferences or
     * the first config entry, change through the chooser dialogs, and authType can be forced to 1
     * by the 102 message handler.
     */
    private int accountType, authType;
    /**
     * zjzhAccount holds the raw account while the edit box shows a masked copy. gpAccount is the
     * account resolved when login is tapped. commandPwd holds the security password or a new
     * password that is about to be confirmed.
     */
    private String zjzhAccount, gpAccount, gpPassword, commandPwd;
    /**
     * The address list that a normal login connects to. It is rebuilt in initView and again every
     * time applyBrokers runs.
     */
    private List<String> tradeAddrList;
    private TextView clearText;
    private DialogUtils errorDialog;
    /**
     * True while the server-picker dialog is open, so showErrorDialog stays silent. Both the
     * picker callback and connectTrade reset it to false.
     */
    private boolean addrSelecting;

    /**
     * Stores the current local time, formatted as year-month-day hour:minute:second, under
     * login_time_gp after a successful login.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", time + "");
    }

    private void saveBusinessCode() {
        // The spinner position is stored only when a branch is required; otherwise the previous
        // stored value is left as it is.
        if (needBizCode == 1) {
            app.spUtils.putInt("Busines_Code", yybPosition);
        }
    }

    /**
     * Returns the stored branch spinner position, which initBusinessSpinner passes to setSelection
     * to restore the last choice.
     */
    private int getBusinessCode() {
        int yybCode = 0;
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {
            yybCode = app.spUtils.getInt("Busines_Code");
        }
        return yybCode;
    }

    /**
     * Rebuilds both chooser lists from the trade config, restores the saved selections into
     * accountType and authType, then sets up the security input and the branch spinner. It runs
     * from initView and again from applyBrokers after the config has been reloaded.
     */
    private void initAccountTypes() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String acctypestr = tradeCfg.ReadString("login", "账号类型", "");
        String authtypestr = tradeCfg.ReadString("login", "安全方式", "");
        // The config file version is kept on app so that sendTradeLogin can send it as
        // fileVersion.
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        int acctype;

        String[] accArray = acctypestr.split("\\|");
        // Splitting an empty string on '|' still yields one empty element, so the array is never
        // empty. With zero or one configured type, the drop-down arrow is hidden, and onClick
        // ignores taps as well.
        if (accArray.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accTypeItems.clear();
        if (accArray.length > 0) {
            for (int i = 0; i < accArray.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(accArray[i], 1, ',');
                item.code = STD.getValueInt(accArray[i], 2, ',');
                STD.getValueInt(accArray[i], 3, ',');
                accTypeItems.put(i, item);
            }
        }

        // A saved choice wins; -1 means nothing is saved, so the code of the first config entry is
        // used. Because the split above always produces at least one element, entry 0 exists.
        acctype = app.spUtils.getInt("account_type_gp", -1);
        if (acctype == -1) {
            acctype = accTypeItems.get(0).code;
        }

        // Account code 7 switches the label to the customer-number wording; every other code shows
        // the fund-account wording. showAccountTypeDialog applies the same rule.
        if (acctype == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金账号)");
        }

        accountType = acctype;


        String[] authArray = authtypestr.split("\\|");
        authTypeItems.clear();
        if (accArray.length > 0) {
            for (int i = 0; i < authArray.length; i++) {
                KeyValue item = new KeyValue();
                item.label = STD.getValue(authArray[i], 1, ',');
                item.code = STD.getValueInt(authArray[i], 3, ',');
                STD.getValueInt(authArray[i], 2, ',');
                authTypeItems.put(i, item);
            }
        }
        // Must run after authTypeItems is filled, because initAuthCodeMode reads that list to
        // choose the input mode and the button text.
        initAuthCodeMode();
        initBusinessSpinner();
    }

    /**
     * Sets up the security-code field for the saved or default security method and copies that
     * method into authType.
     */
    private void initAuthCodeMode() {
        if (authTypeItems.size() > 0) {
            int authcode = app.spUtils.getInt("auth_code_gp", -1);
            if (authcode == -1) {
                authcode = authTypeItems.get(0).code;
            }
            // With several methods, the button shows the label whose code matches and stays
            // visible so the user can switch. With a single method, the button is hidden when that
            // method is the picture captcha (code 0) and shown otherwise.
            if (authTypeItems.size() != 1) {
                for (int i = 0; i < authTypeItems.size(); i++) {
                    if (authTypeItems.get(i).code == authcode) {
                        checkButton.setText(authTypeItems.get(i).label);
                        break;
                    }
                }
                // Code 0 means a plain numeric captcha with the captcha image visible. Any other
                // code turns the field into a masked numeric password and clears it, so a
                // previously typed captcha is not sent as a security password.
                if (authcode == 0) {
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
                if (authTypeItems.get(0).code == 0) {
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
                    checkButton.setText(authTypeItems.get(0).label);
                }
            }
            // authType takes the saved or default code even when no list entry matched it in the
            // loop above.
            authType = authcode;
        }
    }

    /**
     * Reads whether a branch is required and, if so, fills the spinner from the branch config
     * file; otherwise the branch row is hidden.
     */
    private void initBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String bizcode = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(bizcode, "yes")) {
            needBizCode = 1;
        } else {
            needBizCode = -1;
        }

        if (needBizCode == 1) {
            yybCodeLayout.setVisibility(View.VISIBLE);

            tradZtIniFile = app.getTradZtMIniFile();
            // DepAccount gives the count, and the entries are read from keys numbered from 1. For
            // example, DepAccount=3 reads dep1, dep2 and dep3 into array slots 0, 1 and 2.
            int depVacount = tradZtIniFile.ReadInt("trade_zhongtai", "DepAccount", 0);
            depAccountItems = new String[depVacount];
            String sec = "dep";
            for (int j = 0; j < depVacount; j++) {
                String value = tradZtIniFile.ReadString("trade_zhongtai", sec + (j + 1), "");
                if (value.length() > 0) {
                    //显示用
                    String depName = STD.getValue(value, 1, ',');
                    //传递用
                    int depCode = STD.getValueInt(value, 3, ',');
                    // The stored form "name,code" is split again by the adapter: the name is
                    // displayed and the code becomes app.yybCode.
                    depAccountItems[j] = depName + "," + depCode;
                }
            }
            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the last stored branch position; the adapter then records the selected
            // branch when it draws that row.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user pick a single server from the saved address list and connects to that server
     * alone. It is reached from the OK button of the connection error dialog.
     */
    private void selectTradeAddress() {
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String currentAddrport = app.mConnectAddress.gpAddress;
        // With no saved addresses the picker is not shown at all, and addrSelecting stays false.
        if (addrList == null || addrList.size() < 1) {
            return;
        }
        int currIdx = 0;
        List<String> addrItems = new ArrayList<>();
        int iIndex = 0;
        for (String data : addrList) {
            // Each saved entry is displayed by its second '|' field, but it is matched against the
            // current connection address as a whole string. The matching row is tagged and
            // preselected.
            String addr = STD.getValue(data, 2, '|');
            if (TextUtils.equals(data, currentAddrport)) {
                addr = addr + " (当前连接服务器)";
                currIdx = iIndex;
            }
            addrItems.add(addr);
            iIndex++;
        }
        // Set before the dialog appears so that connection errors arriving while the user chooses
        // do not open a second error dialog.
        addrSelecting = true;
        final SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addrItems, currIdx, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String strText, int position) {
                List<String> addrs = new ArrayList<>();
                // Wraps the chosen entry in a one-element list, so connectTrade tries only that
                // address instead of the whole filtered list.
                addrs.add(addrList.get(position));
                L.i("address==选择==>" + addrs.get(0));
                connectTrade(addrs);
                addrSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * Restores the saved broker and wires the broker row, but only when login/qsdm in the main INI
     * is 0. Any other value, including a missing one read as -1, returns at once.
     */
    public void initBase() {
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }

        int brokerCode = app.spUtils.getInt("brokers_code");
        // A saved broker code of 0 counts as no broker, so the name field prompts the user to pick
        // one.
        if (brokerCode != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            this.brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker row accepts taps only while no broker is set or no trade login is active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Handles taps on the broker row by opening the broker selection screen through its router
     * path.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account://券商选择
                    ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        // Assigns app and iniFile as a side effect; every other method here reads them, so this
        // must run before them.
        iniFile = (app = super.app).getMIniFile();
        //手机相关
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {//判断短信验证开关
            // When the SMS switch is 1 and no phone number is saved, phone verification opens for
            // a result. Cancelling it finishes the host activity through onActivityResult.
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent phoneIntent = new Intent(getActivity(), AuthCodeActivity.class);
                phoneIntent.putExtra("from_which_page", 10);
                startActivityForResult(phoneIntent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase may call applyBrokers, which already runs initAccountTypes, so the lists can be
        // built twice here; the second build reads the same reloaded config.
        initBase();
        // initData must have bound the views before this point, because both initAccountTypes and
        // the next line use fields that initData sets.
        initAccountTypes();
        titleText.setText(R.string.ql_gp_trade_login);
        String acc = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(acc)) {
            zjzhAccount = acc;
            // The field shows a masked copy while zjzhAccount keeps the raw value; the login tap
            // maps the text back through replaceIfMasked.
            userEdit.setText(StringUtils.maskSensitive(acc));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }

        //验证码
        if (authCodeMode == 1) {
            // authCodeMode was read in initData. Only mode 1 shows the captcha row and draws the
            // first code.
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // A saved minutes value takes priority and also overwrites app.ProgressTimeGP; otherwise
        // the app's current value is shown with the minutes suffix.
        String process = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(process)) {
            loginMinuteText.setText(process + "分钟");
            app.ProgressTimeGP = process;
        } else {
            loginMinuteText.setText(app.ProgressTimeGP + "分钟");
        }

        // Passes the saved address list and the saved address selection through filterByKeyword;
        // the result is the list that the login button connects to.
        tradeAddrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read here, before initView, because initView and checkInput both branch on this mode.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        userEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        loginMinuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybSelectIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userImage = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear);
        // A second preference handle, used only by the account save and remove helpers through
        // AccountTool.
        sharedPrefs = SPUtils.getInstance(getActivity());

        // COUNTGP is the highest account slot index in use. removeOldAccount scans up to it,
        // saveNewAccount extends it, and it is stored back under GPACCOUNTVELUE.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);//隐私协议

        // Binds the watcher that shows or hides the clear button; the listeners bound next depend
        // on the views found above.
        userEdit.addTextChangedListener(inputWatcher);
        bindClickListeners();
    }

    /**
     * Shows the clear button only while the account field holds text and hides it when the field
     * is empty.
     */
    TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Sends all taps to onClick. The password field instead gets a touch listener built from
     * keyBoardDialog.
     */
    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybSelectIcon.setOnClickListener(this);
        userImage.setOnClickListener(this);
        userImage.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: network, empty account, masked-account resolution, empty password,
        // captcha, then phone-state permission. The first failing check stops the login.
        if (v.getId() == R.id.btn_login_trade) {
            String tmpAct = userEdit.getText().toString().trim();
            gpPassword = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(tmpAct)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Resolves the possibly masked text against the stored raw account, and gpAccount is
            // what gets sent and saved.
            gpAccount = StringUtils.replaceIfMasked(tmpAct, zjzhAccount);

            if (TextUtils.isEmpty(gpPassword)) {
                showToast("输入密码不能为空！");
                return;
            }

            // Only stops the login when the security method is the picture captcha and the captcha
            // mode is on.
            if (!checkInput()) {
                return;
            }

            // Without the phone-state permission only the tip appears, and no connection starts
            // from this tap. With the permission, device identifiers are copied to app before
            // connecting.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(logTag, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
            } else {
                L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(tradeAddrList);
            }
        } else if (v.getId() == R.id.layout_logingp_on) {
            // A new popup is built on every tap. Its callback stores the chosen minutes both in
            // preferences and in app.ProgressTimeGP, which initView later restores.
            loginPopupWindow = new LoginPopupWindow(getActivity(), 1);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String text) {
                        loginMinuteText.setText(text + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", text);
                        app.ProgressTimeGP = text;
                    }
                });

            }

        } else if (v.getId() == R.id.iv_yyb2) {
            yybSpinner.performClick();
        } else if (v.getId() == R.id.iv_user) {
            // The account manager returns the chosen account with result code 577, which
            // onActivityResult handles.
            Intent userIntent = new Intent(getActivity(), AccountManageActivity.class);
            userIntent.putExtra("from_which_page_account", 14);
            startActivityForResult(userIntent, 1);
        } else if (v.getId() == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (v.getId() == R.id.iv_accType) {
            // A single account type leaves nothing to choose, so the tap is ignored.
            if (accTypeItems.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accTypeItems);
        } else if (v.getId() == R.id.bt_check) {
            // A single security method leaves nothing to choose, so the tap is ignored.
            if (authTypeItems.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeItems);
        } else if (v.getId() == R.id.tv_clear) {
            userEdit.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //手机相关
        if (resultCode == Activity.RESULT_CANCELED) {
            // Both screens opened from here use request code 1, so only the result code is
            // checked; any cancel closes the host activity.
            getActivity().finish();
        } else if (resultCode == 577) {
            // Result 577 carries the raw account. It is kept in zjzhAccount and shown masked,
            // matching initView.
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }
    }

    /**
     * Final step of a successful login. It saves the account name, rewrites the saved account
     * list, posts LoginEvent(2,3), stores the login time and branch, then closes the activity.
     */
    private void onLoginSuccess() {
        app.spUtils.putString("account_gp", gpAccount);
        removeOldAccount();
        EventBus.getDefault().post(new LoginEvent(2,3));
        //保存登陆时间
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * Shows the server's risk notice when gpAccountInfo carries one. The button value the user
     * taps, together with ForceRiskBJ, decides whether to continue, stop, open a link or fetch a
     * questionnaire. With no notice the login continues directly.
     */
    private void showRiskInfo() {
        String content = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(content)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", content);
            args.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);

            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            final String forceBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // Empty or "0" ForceRiskBJ: value "0" stops and any other value continues. No
                    // later branch matches this flag, so nothing else runs.
                    if (TextUtils.isEmpty(forceBj) || "0".equals(forceBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else {
                            proceedAfterCheck();
                        }
                    }
                    // ForceRiskBJ "1": value "0" stops, "1" or "2" continue, and "3" or "4" open
                    // the configured link or questionnaire and then stop.
                    if ("1".equals(forceBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        if ("1".equals(item.value) || "2".equals(item.value)) {
                            proceedAfterCheck();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String serverUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(serverUrl)) {
                                // A value starting with http is opened in a browser. Otherwise the
                                // value is split on commas, and the first character of the second
                                // field becomes protocolIndex; for example "a,7xyz" gives "7".
                                // This path needs at least one comma.
                                if (serverUrl.toLowerCase().startsWith("http") || serverUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(serverUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] tmpStr = serverUrl.split(",");
                                    protocolIndex = tmpStr[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    //直接获取索引后请求问题以及答案
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                            return;
                        }
                    }

                    // ForceRiskBJ "2": MutualBJ "1" means the tapped value is first reported with
                    // sendMutualValue. "0" only reports it, "1" or "2" report it and then
                    // continue, and "3" or "4" follow the same link or questionnaire rule as
                    // above.
                    final String bj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    if ("2".equals(forceBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(bj)) {
                                sendMutualValue(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(bj)) {
                                sendMutualValue(item.value);
                                proceedAfterCheck();
                            } else {
                                proceedAfterCheck();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String ServerURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(ServerURL)) {
                                if (ServerURL.toLowerCase().startsWith("http") || ServerURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(ServerURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String[] tmpStr = ServerURL.split(",");
                                    protocolIndex = tmpStr[1].substring(0, 1);
                                    L.d(logTag, "mutualInfoClick: " + protocolIndex);
                                    //直接获取索引后请求问题以及答案
                                    requestRiskPaper(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedAfterCheck();
        }
    }

    /**
     * Clears the first saved slot, from 0 to COUNTGP, whose account name equals gpAccount, then
     * appends the account as a new slot and stores the counter. For example, with COUNTGP 2 and a
     * match in slot 1, slot 1 is cleared, the account goes to slot 3, and 3 is stored.
     */
    private void removeOldAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, sharedPrefs, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, sharedPrefs, "GP_Account" + i).accName, gpAccount)) {
                    AccountTool.clearUser(sharedPrefs, "GP_Account" + i);
                    break;
                }
            }
        }
        saveNewAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void proceedAfterCheck() {
        // loginType "1" requires a new security password before the login counts; the success path
        // then runs from the result-25 reply instead of from here.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            //弹窗显示修改口令
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            //登陆成功后，把这个账户保存到本地
            onLoginSuccess();
        }

    }

    /**
     * The dialog's confirm callback reads the three password fields from this inflated view, so
     * the layout must contain et_pwd, et_newPwd and et_confirmPwd.
     */
    private void showChangePwdDialog() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(contentView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String strText, int which) {
                modfiyPwd(contentView);
            }
        });
        dialog.show();
    }

    /**
     * Stops with a toast on any empty field or on a mismatch between new and confirmation. It
     * keeps the new value in commandPwd so the result-25 reply can store it, and sends password
     * type 4.
     */
    public void modfiyPwd(View view) {
        EditText ed1 = view.findViewById(R.id.et_pwd);
        EditText ed2 = view.findViewById(R.id.et_newPwd);
        EditText ed3 = view.findViewById(R.id.et_confirmPwd);
        String oldPwdStr = ed1.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwdStr)) {
            showToast("请输入原密码");
            return;
        }
        String newPwdStr = ed2.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdStr)) {
            showToast("请输入新密码");
            return;
        }
        String conPwdStr = ed3.getText().toString().trim();
        if (TextUtils.isEmpty(conPwdStr)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwdStr, conPwdStr)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwdStr;
        modifyPassword(oldPwdStr, newPwdStr, 4);
    }

    /**
     * Increments COUNTGP first, so the new slot index equals the new count. The saved record holds
     * the account, its password and every shareholder account in gdzhList.
     */
    private void saveNewAccount() {
        app.COUNTGP++;
        Account account = new Account();
        String userName = gpAccount;
        String pwd = gpPassword;
        account.accName = userName;
        account.accPwd = pwd;
        for (AccountInfo.StockHolderInfo info : app.gpAccountInfo.gdzhList) {
            String shaName = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = shaName;
            account.lst.add(shares);
        }

        AccountTool.saveUser(account, gson, sharedPrefs, "GP_Account" + app.COUNTGP);
    }

    /**
     * Counts matches by searching again one character after each hit; the -2 start only makes the
     * first search begin at 0. For example, "a|b|c" with "|" gives 2. applyBrokers uses the count
     * as the number of addrN keys to try.
     */
    private int countOccurrences(String string, String findStr) {
        int lastIndex = -2;
        int count = 0;
        while (lastIndex != -1) {
            if (lastIndex == -2) {
                lastIndex = -1;
            }
            lastIndex = lastIndex + 1;
            lastIndex = string.indexOf(findStr, lastIndex);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 107:
                // Case 107: string errors show as a toast, while arg1 1 shows the connection error
                // dialog with a server-choice option. A new captcha is drawn in either case.
                dismissProgress();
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
                final int result = msg.arg1;
                // Connection is ready, so the password and security field are read again and the
                // login is sent through loginWithIp.
                if (result == 0) {//鉴权成功
                    gpPassword = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithIp(gpAccount, gpPassword, accountType);
                } else if (result == 1) {//登陆成功
                    // Login accepted: the chosen methods and passwords are copied into
                    // gpAccountInfo. With gpSdxEnable, an account hint dialog, if there is one,
                    // comes before showRiskInfo; without it, proceedAfterCheck runs directly.
                    dismissProgress();

                    app.gpAccountInfo.mBasicInfo.safeType = authType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = gpPassword;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    if (app.gpSdxEnable) {
                        String tip = app.gpAccountInfo.mBasicInfo.AccountHint;

                        if (!TextUtils.isEmpty(tip)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", tip);
                            args.putString("dialog_button", getString(R.string.ql_ok));

                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        proceedAfterCheck();
                    }
                } else if (result == 25) {
                    // Password change accepted after a forced change: the new security password
                    // replaces the stored one and the normal success path runs, which finishes the
                    // activity.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                    return;
                } else if (result == 36) {//取试题信息成功
                    // Rebuilds riskQuestions from the reply records, numbering titles from 1; for
                    // example the second record titled "X" becomes "2、X". It then asks for the
                    // answers with requestRiskQuestions.
                    String title;
                    int questNo, recordCount;
                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    recordCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbfNew.seek(i);
                        questNo = mdbfNew.getInt(682);
                        title = mdbfNew.getString(685);
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = questNo;
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.title = riskCheckData.orderNum + "、" + title;
                        riskQuestions.add(riskCheckData);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (result == 37) {//取答案信息成功
                    // Appends each record's option text to the question with the same number,
                    // ignores records that match no question, and then calls submitRiskAnswers.
                    String item;
                    int questNo, recordCount;
                    RiskCheckData riskCheckData;
                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    recordCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbfNew.seek(i);
                        item = mdbfNew.getString(687);
                        questNo = mdbfNew.getInt(682);
                        riskCheckData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (riskCheckData != null) {
                            riskCheckData.chooseItem.add(item);
                        }
                    }
                    submitRiskAnswers(protocolIndex);
                } else if (result == 39) {//取试卷信息成功
                    // Opens RiskCheckActivity with the paper title, protocol index and the
                    // collected questions; any failure to start it is only logged.
                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String paperTitle = mdbfNew.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle args = new Bundle();
                        args.putString("paper_title", paperTitle);
                        args.putString("protical_index", protocolIndex);
                        args.putInt("from_where", 2);
                        args.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(args);
                        getActivity().startActivity(intent);
                    }catch (Exception e){
                        L.e(e.getMessage());
                    }
                }
                break;
            case 205:
                // Case 205: shows the connection error dialog when the network is up, or a toast
                // when it is down, and then draws a new captcha.
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }

                refreshAuthCode();
                break;
            case 102:
                // Case 102: when login/qsdm is 34 and the error mentions machine binding, the
                // login is retried at once with authType 1 while the progress stays visible. Other
                // errors close the progress and show either the connection dialog or a message
                // dialog, unless an error dialog is already open.
                if (msg.obj instanceof String) {
                    final String errMsg = (String) msg.obj;
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    if (qsdm == 34) {
                        if (errMsg.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            authType = 1;
                            loginWithIp(gpAccount, gpPassword, accountType);
                            return;
                        }
                    }

                    dismissProgress();

                    if (errMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog(errMsg);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Any security method other than the picture captcha skips the check. With captcha mode 1, the
     * input must be non-empty and equal the last generated code, and a wrong code also draws a new
     * one.
     */
    private boolean checkInput() {
        if (!(authType == 0)) {
            return true;
        }
        String authCodeInput = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (authCodeInput.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!authCode.equals(authCodeInput)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a new four-character captcha into the image. In debug builds the code is prefilled
     * when the picture captcha is active; otherwise the field is cleared.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        Drawable drawable = authCodeGen.createAuthCode(authCode);
        authCodeImage.setBackgroundDrawable(drawable);
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Spinner adapter over depAccountItems. Besides drawing, getView records the selected row's
     * value, position and code whenever it renders that row.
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
        public View getView(int p1, View p2, ViewGroup p3) {
            ViewHolder holder = null;
            if (p2 == null) {
                p2 = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, p3, false);
                holder = new ViewHolder();
                holder.textView = (TextView) p2.findViewById(R.id.tv_text);
                p2.setTag(holder);
            } else {
                holder = (ViewHolder) p2.getTag();
            }

            // A null slot renders as empty text, and the code at tmp[1] is read only for non-null
            // entries.
            String[] tmp = (depAccountItems[p1] == null ? "" : depAccountItems[p1]).split(",");
            if (p1 == yybSpinner.getSelectedItemPosition() && depAccountItems[p1] != null) {
                yybItemValue = depAccountItems[p1];
                yybPosition = p1;
                // app.yybCode is what sendTradeLogin sends as code_yyb, so the branch code changes
                // only when the spinner redraws its selected row.
                app.yybCode = tmp[1];
            }
            holder.textView.setText("" + tmp[0]);
            return p2;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Runs on the main thread for each BrokersEvent. A null broker is ignored; otherwise the
     * broker is applied and its code and name are saved so that initBase can restore it later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        applyBrokers(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 122: a grant reads the real device identifiers, while a denial stores
        // placeholder values. The connection starts with the filtered list in both cases.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddrList);
                } else {
                    //权限被拒绝
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(tradeAddrList);
                }
                break;
        }
    }

    /**
     * Lets app build the trade connection from the given addresses and points its handler at
     * mainHandler, so every reply reaches dispatchMessage. A null connection means no address was
     * usable.
     */
    private void connectTrade(List<String> addrList) {
        addrSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addrList);
        TradeGpNet tradeNet = app.mTradegpNet;
        if (tradeNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        tradeNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
        // An already connected link starts the trade handshake with the fixed version string;
        // otherwise release is called on the connection.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Reports the risk-dialog value for the logged-in account using the fund account and trade
     * password from gpAccountInfo.
     */
    private void sendMutualValue(String value) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(sdxInfo);
            }
        }
    }

    /**
     * Starts the questionnaire with querySdxFlow for the given protocol index; the question
     * records later arrive as result 36.
     */
    private void requestRiskPaper(String protoIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protoIndex;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }

    private List<RiskCheckData> riskQuestions = new ArrayList<RiskCheckData>();
    private String protocolIndex;

    /**
     * Sent after result 36 with querySdxOther; its reply, result 37, fills in the answer options.
     */
    private void requestRiskQuestions(String protoIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protoIndex;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * Sent after result 37 with querySdxDetail; result 39 then opens the questionnaire screen.
     */
    private void submitRiskAnswers(String protoIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protoIndex;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }

    /**
     * Does nothing while the server picker is open. Otherwise it replaces any visible error
     * dialog, and OK opens the server picker so the user can retry on another address.
     */
    private void showErrorDialog(String msg) {
        if (addrSelecting) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    selectTradeAddress();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(logTag + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Preselects the entry whose code equals authType, or entry 0 if none does. The choice is
     * persisted, switches the field between captcha and masked password input, and updates the
     * button label.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] languageItems = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == authType) {
                index = i;
            }
            languageItems[i] = items.get(i).label;
        }

        MultifunctionDialog choiceDialog = new MultifunctionDialog(getActivity());
        choiceDialog.showChoiceWithSelection(languageItems, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String strText, int which) {
                app.spUtils.putInt("auth_code_gp", items.get(which).code);
                authType = items.get(which).code;
                if (items.get(which).code == 0) {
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
                checkButton.setText(strText);
            }
        });

        choiceDialog.show();
    }

    /**
     * Preselects the entry matching accountType; the choice is persisted under account_type_gp and
     * updates the label, with code 7 getting the customer-number wording.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] languageItems = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                index = i;
            }
            languageItems[i] = items.get(i).label;
        }

        MultifunctionDialog choiceDialog = new MultifunctionDialog(getActivity());
        choiceDialog.showChoiceWithSelection(languageItems, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String strText, int which) {
                app.spUtils.putInt("account_type_gp", items.get(which).code);
                accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    accTypeText.setText("账户类型(客户号)");
                } else {
                    accTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        choiceDialog.show();
    }

    /**
     * Looks up the public IP and sends the login with it; if the lookup fails, the device's local
     * IP address is sent instead.
     */
    public void loginWithIp(final String account, final String pwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, pwd, type, ip);
            }

            @Override
            public void doFailure() {
                sendTradeLogin(account, pwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    /**
     * Fills TradeLoginBean from the arguments, the device identifiers, the branch code and the
     * config version. Only security method 4 sends the typed security field as safePwd. The whole
     * bean is then serialized to JSON under gplogin_info.
     */
    private void sendTradeLogin(String userEdit, String pwdEdit, int acctype, String ip) {
        TradeLoginBean data = new TradeLoginBean();
        data.type = acctype;
        data.att = 0;
        data.market = 0;
        data.account = userEdit;
        data.tradePwd = pwdEdit;
        data.phone = app.spUtils.getString("phone");
        data.ip = ip;
        data.mac = NetUtils.getLocalMacAddress(getActivity());
        data.imei = app.IMEI;
        data.imsi = app.IMSI;
        data.iccid = app.ICCID;
        data.lineNumber = app.LINENUMBER;
        data.version = app.ql_version;
        data.code_yyb = app.yybCode;
        data.phoneOs = android.os.Build.MODEL + "," + Build.VERSION.RELEASE;
        if (authType == 4) {
            data.safeType = authType;
            data.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            data.safeType = authType;
            data.safePwd = "";
        }
        data.fileVersion = app.fileVersion;

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(data);
            }
        }
        app.spUtils.putString("gplogin_info",new Gson().toJson(data));

    }

    /**
     * Sends a password change for the logged-in account, using its fund account and current trade
     * password; the reply arrives on mainHandler.
     */
    private void modifyPassword(String oldPwd, String newPwd, int type) {
        ModfiyPwdBean data = new ModfiyPwdBean();
        data.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        data.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        data.pwd = oldPwd;
        data.newPwd = newPwd;
        data.pwdType = type;
        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(data);
            }
        }
    }

    /**
     * Makes a broker current. It sets the name and icon, rebuilds the saved trade addresses from
     * the server list and the bundled brokers.cfg, reloads the trade config, then rebuilds both
     * chooser lists.
     */
    private void applyBrokers(BrokersInfo broker) {
        brokerNameText.setText(broker.qsName);
        app.mBrokersInfo = broker;
        String img = "appicon_" + broker.qsdm;
        int imgId = getResources().getIdentifier(img, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + imgId);
        // The icon resource is looked up as appicon_ plus the broker code; when no such resource
        // exists, the id is 0 and the default login icon is used.
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        Set<String> serverAddrs = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(logTag, "serverAddrList=" + serverAddrList);
            // The number of '|' characters bounds the keys addr1..addrN that are tried. The loop
            // stops at the first empty key and keeps only entries that contain the broker name and
            // do not contain 期权.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (!addr.contains(broker.qsName)) {
                    continue;
                }
                if (addr.contains("期权")) {
                    continue;
                }
                L.i(logTag, "serveraddr:" + addr);
                serverAddrs.add(addr.split("\\|")[0]);
            }
        }

        //本地配置地址
        MIniFile file = new MIniFile();
        // Bundled addresses from brokers.cfg go through the same filter, and the Set drops any
        // that are already listed.
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String addrList = file.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (!addr.contains(broker.qsName)) {
                continue;
            }
            if (addr.contains("期权")) {
                continue;
            }
            L.i(logTag, "localaddr:" + addr);
            serverAddrs.add(addr.split("\\|")[0]);
        }

        List<String> allAddrs = new ArrayList<>();
        allAddrs.addAll(serverAddrs);
        for (String str : allAddrs) {
            L.i(logTag, "Final addr--->" + str);
        }
        // The merged list follows the HashSet's iteration order, not the order of either source,
        // and it replaces the saved addr_trade_gp list.
        app.spUtils.putArray(allAddrs, "addr_trade_gp");
        tradeAddrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(logTag, "读取配置文件:" + "trade_server" + broker.qsdm + ".ini");
        // The broker's trade config is reloaded before initAccountTypes runs, so the lists reflect
        // the new broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        initAccountTypes();
    }

    /**
     * One chooser entry: the label shown to the user and the numeric code sent to the server or
     * saved in preferences.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

}
