/*
 * Runs the stock trading login screen, from restoring the last account and broker to ending the
 * host activity after a successful login. Views are found in initData, and initView then fills
 * them, so initData must run first. Login options come from the trade config: account types,
 * safety methods, captcha and business department. The login button validates input and calls
 * connectTrade, which points the trade connection's handler at mainHandler. Its replies reach
 * dispatchMessage, which sends the login request, shows risk or password-change dialogs, and on
 * success saves the account and posts a LoginEvent. Shared state lives mostly on the app object
 * (mTradegpNet, gpAccountInfo, spUtils), and the choices the user makes are persisted there.
 */
package com.sellalia.stock.ui.minsheng.login;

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
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinShengQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MinShengQLLoginGpFragment.class.getSimpleName();
    LoginPopupWindow popupWindow;
    private TextView titleView;
    private TextView brokerNameView;
    private ImageView brokerIcon;
    private EditText accountInput;
    private EditText authCodeInput;
    private EditText pwdInput;
    private ImageView authCodeImage;
    private TextView accTypeView;
    private Button loginButton;
    private LinearLayout loginPopupLayout;
    private TextView minuteView;
    private RelativeLayout yybLayout;
    private ImageView yybIcon;
    private ImageView userIcon;
    private TextView backView;
    private RelativeLayout authCodeLayout;
    private TextView clearButton;
    private Spinner spinnerYyb;
    protected MIniFile zhongtaiFile;
    /**
     * Shared Gson that AccountTool uses to read and write the saved account slots "GP_Account<n>".
     */
    public Gson gson = new Gson();
    public SPUtils spUtils;
    private myAdapter adapter = null;
    /**
     * Holds 1 when the trade config asks for a business department and -1 otherwise. Only the
     * value 1 makes saveBusinessCode persist the spinner index.
     */
    private int needSetBusiness = -1;
    /**
     * Written by myAdapter.getView when it draws the spinner's selected row, not by a selection
     * listener.
     */
    private String selectedDep = "";
    private int selectedDepIndex = -1;
    /**
     * Read from LoginAuthCode/authcode in initData. A value of 1 shows the captcha row, and only
     * then does checkLoginInput compare the typed code.
     */
    private int authCodeFlag = -1;
    private AuthCode authCodeGen = new AuthCode();
    /**
     * Static, so it outlives this fragment instance. Each entry has the form "name,index". An
     * entry stays null when its dep line in the config is empty.
     */
    private static String[] yybNames = null;
    private Button authTypeButton;
    private MIniFile tradeCfg = null;
    /**
     * Account type code sent with the login. A value of 7 switches the label to the client-number
     * wording; any other value shows the fund-account wording.
     */
    private int accountType;
    /**
     * Safety method. 0 means the local captcha is checked in checkLoginInput; 4 sends the typed
     * code as safePwd; any other value sends an empty safePwd.
     */
    private int safeType;
    /**
     * Address list handed to connectTrade when the login button is pressed or a permission result
     * arrives.
     */
    private List<String> addrList;
    /**
     * Both arrays are keyed 0..n-1 in the order the "|"-separated config entries appear, so get(i)
     * follows position.
     */
    private SparseArray<KeyValue> accTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Text of the captcha currently drawn, regenerated by refreshAuthCode and compared in
     * checkLoginInput.
     */
    private String authCode;
    private String accountName;
    private String password;
    /**
     * Command password written into the account info after a successful login or password change.
     * It is set from the new password in modfiyPwd and from the auth code field when a connection
     * message arrives.
     */
    private String commandPwd;
    /**
     * Unmasked account number. The input shows a masked form, and replaceIfMasked swaps this value
     * back in at login.
     */
    private String zjzhAccount;
    private DialogUtils dialog;
    /**
     * While this is true, showErrorDialog returns without showing anything, so a connection error
     * cannot cover the server picker.
     */
    private boolean addrDialogShowing;  //地址选择窗口显示标记
    /**
     * Single character taken from QQBIniURL and passed to RiskCheckActivity as "protical_index".
     */
    private String protocolIndex;

    @Override
    public int getLayoutId() {
        // Sets iniFile before the layout is built, and initData reads it afterwards. When the SMS
        // switch is 1 and no phone number is stored, AuthCodeActivity opens with request code 1. A
        // cancelled result there finishes the host activity in onActivityResult.
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase may already rebuild the config through updateBrokerInfo. The next call then
        // loads options from whatever tradeCfg is current.
        initBase();
        loadLoginConfig();
        titleView.setText(R.string.ql_gp_trade_login);

        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            // Only the masked form is shown. The real number stays in zjzhAccount for onClick.
            accountInput.setText(StringUtils.maskSensitive(account));
            accountInput.setSelection(accountInput.getText().toString().trim().length()); //将光标移至文字末尾
        } // 获取上一次登录账户

        // authCodeFlag was read in initData, so this branch depends on initData having run first.
        if (authCodeFlag == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Uses the minutes saved from the login popup when present, otherwise the app's current
        // ProgressTimeGP, and keeps the app value in step with the label.
        String switchState_gp = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(switchState_gp)) {
            minuteView.setText(switchState_gp + "分钟");
            app.ProgressTimeGP = switchState_gp;
        } else {
            minuteView.setText(app.ProgressTimeGP + "分钟");
        }

        // 获取服务器地址
        String savedAddr = app.spUtils.getString("select_addr_trade_gp");
        List<String> list = app.spUtils.getArray("addr_trade_gp");
        // filterByKeyword receives the saved address as its keyword, and its result becomes the
        // list used for connecting.
        addrList = filterByKeyword(list, savedAddr);
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Must be read before initView decides whether the captcha row is visible.
        authCodeFlag = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameView = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        pwdInput = (EditText) rootView.findViewById(R.id.et_pwd);
        accTypeView = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteView = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        spinnerYyb = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView tvYyb = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        // A separate SPUtils handle, used only with AccountTool for the saved account slots. Other
        // preferences go through app.spUtils.
        spUtils = SPUtils.getInstance(getActivity());
        // Restores the highest saved-account slot number, which removeSavedAccount scans up to and
        // saveAccount increments.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = (Button) rootView.findViewById(R.id.bt_check);

        accountInput.addTextChangedListener(textWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);

        bindClickListeners();
        // The privacy checkbox is set up only when ScreenShotUtil reports support. onClick still
        // calls checkPrivacyChecked on the same id.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is visible only while the account field has text, and pressing it
            // empties the field, which hides the button again.
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    // 点击选择券商
    private View.OnClickListener costListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                // Opens the broker selection screen by route path. The choice comes back as a
                // BrokersEvent handled in onEvent.
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Runs on the main thread because it updates views directly. An event without broker info is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        updateBrokerInfo(brokersInfo);

        //记录选择
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * Applies a broker choice: name, icon and app.mBrokersInfo. It merges matching trade addresses
     * from the server-provided list and the bundled brokers.cfg into "addr_trade_gp", then reloads
     * the trade config and login options.
     */
    private void updateBrokerInfo(BrokersInfo info) {
        brokerNameView.setText(info.qsName);
        app.mBrokersInfo = info;
        // getIdentifier returns 0 when no "appicon_<code>" mipmap exists, and the next line falls
        // back to the default login icon.
        int imgId = getResources().getIdentifier("appicon_" + info.qsdm, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        Set<String> set = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The count of "|" characters is only an upper bound on the addrN keys to try. The
            // loop stops at the first missing key. For example, "addr1=A|x|y,addr2=B|z" has three
            // pipes, and the loop stops at i=3.
            int gpAddrCount = countSubstring(serverAddrList, "|");
            for (int i = 1; i <= gpAddrCount; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                // Keeps entries that mention this broker's name and drops those containing 期权.
                // Only the part before the first "|" is stored.
                if (addr.contains(info.qsName) && !addr.contains("期权")) {
                    L.i(TAG, "serveraddr:" + addr);
                    set.add(addr.split("\\|")[0]);
                }
            }
        }
        // The bundled asset is filtered with the same rules. Because the set removes duplicates,
        // an address present in both sources is kept once.
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String localAddrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + localAddrList);
        int localGpAddrCount = countSubstring(localAddrList, "|");
        for (int i = 1; i <= localGpAddrCount; i++) {
            String addr = STD.getPara(localAddrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(info.qsName) && !addr.contains("期权")) {
                L.i(TAG, "localaddr:" + addr);
                set.add(addr.split("\\|")[0]);
            }
        }

        // The list is copied from a HashSet, so the stored order of addresses is not defined.
        List<String> addrs = new ArrayList<>();
        addrs.addAll(set);
        for (String addr : addrs) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrs, "addr_trade_gp"); //更新为新券商的股票交易地址
        addrList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + info.qsdm + ".ini");
        // The config must be reset before getTradeCfg re-reads it. Otherwise loadLoginConfig would
        // parse the previous broker's options.
        app.resetConfigurationFile(); //重新设置配置文件
        tradeCfg = app.getTradeCfg(); //重新读取配置文件
        loadLoginConfig();  //更新登录界面选项

    }

    /**
     * Wires broker selection only when login/qsdm reads exactly 0. Any other value, including the
     * -1 default for a missing key, returns before broker views are touched.
     */
    public void initBase() {
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        // A stored brokers_code of 0 means no broker has been chosen yet.
        if (0 != app.spUtils.getInt("brokers_code")) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            //把选择的信息恢复到内存中
            updateBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        //已有券商信息且处于登录状态时禁止选择券商
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(costListener);
        }
    }

    /**
     * Lists the saved trade addresses by their display field (field 2 as passed to STD.getValue).
     * The address equal to app.mConnectAddress.gpAddress is preselected and tagged as the current
     * server. Picking an entry connects to that single address only.
     */
    private void showServerChoice() {
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String selectAddr = app.mConnectAddress.gpAddress;
        // With no saved addresses, the picker is not shown and addrDialogShowing stays false.
        if (addrList == null || addrList.size() < 1) return;
        List<String> addrs = new ArrayList<>();
        int defaultIndex = 0, index = 0;
        for (String addr : addrList) {
            String addrName = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, selectAddr)) {
                defaultIndex = index;
                addrName += " (当前连接服务器)";
            }
            addrs.add(addrName);
            index++;
        }
        // Set before showing, so that connection errors raised while the picker is open do not
        // open a second dialog. connectTrade and onSelected clear it again.
        addrDialogShowing = true;
        SingleChoiceDialog choiceDialog = new SingleChoiceDialog(context);
        choiceDialog.setTitle("选择交易服务器");
        choiceDialog.setData(addrs, defaultIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String name, int position) {
                List<String> address = new ArrayList<>();
                address.add(addrList.get(position));
                L.i("address==选择==>" + address.get(0));
                connectTrade(address);
                addrDialogShowing = false;
            }
        });
        choiceDialog.show();
    }


    /**
     * The custom view is inflated here and handed to modfiyPwd when the user confirms, so the
     * three password fields are read from this dialog's view.
     */
    private void showModifyPwdDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog choiceDialog = new MultifunctionDialog(getActivity());
        choiceDialog.setMessageTitle("修改口令");
        choiceDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int index) {
                modfiyPwd(view);
            }
        });
        choiceDialog.show();
    }

    /**
     * Checks, in order, that the old, new and confirm fields are non-empty after trimming, then
     * that new and confirm match. Each failure shows a toast and sends nothing.
     */
    public void modfiyPwd(View view) {
        EditText password = (EditText) view.findViewById(R.id.et_pwd);
        EditText newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        String pwd = password.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwdStr = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdStr)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwdStr = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwdStr)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwdStr, confirmPwdStr)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = confirmPwdStr; //修改后的新密码,修改口令成功后,需保存的值
        // Type 4 is the password type used for this change. The server's reply arrives in
        // dispatchMessage as what 100 with arg1 25.
        sendModifyPwd(pwd, newPwdStr, 4);
    }

    /**
     * Copies the account and trade password from the logged-in account info. Nothing is sent when
     * the trade connection is absent.
     */
    private void sendModifyPwd(String pwd, String newPwd, int type) {
        //发送请求
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }

    /**
     * 获取子字符串出现的次数
     *
     * @param str 目标字符串
     * @param sub 目标子字符串
     * @return int
     */
    private int countSubstring(String str, String sub) {
        // start begins at -2 as a first-pass marker and is reset to -1 so the first search starts
        // at index 0. Each later search resumes one past the previous match. For example, "a|b|c"
        // with "|" finds index 1, then index 3, then -1, which gives a count of 2.
        int count = 0, start = -2;
        while (start != -1) {
            if (start == -2) {
                start = -1;
            }
            start = str.indexOf(sub, start + 1);
            if (start != -1) {
                count++;
            }
        }
        return count;
    }


    /**
     * Called from initData after every view is found. The accType icon listener is also set in
     * initBase.
     */
    protected void bindClickListeners() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Touching the password field goes through ListenerUtil with keyBoardDialog instead of
        // plain focus handling.
        pwdInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * A cancelled result from any launched screen finishes the host activity, whether the request
     * code is 1 (auth code or account manager) or 102 (risk check). A result of 577 from the
     * account manager fills in the chosen account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            // The full number is kept in zjzhAccount while the field shows the masked form,
            // matching initView.
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length()); //将光标移至文字末尾
        }
        // A risk check that returns OK continues the login that handleRiskInfo paused.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            doLogin();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) { // 交易登录
            String accountStr = accountInput.getText().toString().trim();
            password = pwdInput.getText().toString().trim();
            // The checks run in this order: network, account, password, captcha, privacy consent,
            // phone-state permission. The first failure stops the login.
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountStr)) {
                showToast("输入账户不能为空！");
                return;
            }

            // If the field still holds the masked text, the stored full number is used as the
            // login account.
            this.accountName = StringUtils.replaceIfMasked(accountStr, zjzhAccount);

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkLoginInput()) {
                return;
            }

            if (!checkPrivacyChecked(R.id.cb_agree)) { // 未勾选隐私政策
                return;
            }

            // Without READ_PHONE_STATE, only the permission tip is shown here. The connection
            // starts from onRequestPermissionsResult with request code 122, whether the permission
            // is granted or not.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(addrList);
            }
        } else if (id == R.id.layout_logingp_on) {
            // A new popup is created on every click, so the isShowing check is made on a fresh
            // window. The callback saves the chosen minutes to both the preference and the app.
            popupWindow = new LoginPopupWindow(getActivity(), 1);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String progessTime_gp) {
                        minuteView.setText(progessTime_gp + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", progessTime_gp);
                        app.ProgressTimeGP = progessTime_gp;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            spinnerYyb.performClick();
        } else if (id == R.id.iv_user) {
            // Request code 1. The account manager answers with result 577 carrying
            // "account_gp_zjzh".
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // With one account type or none there is nothing to choose, so no dialog opens. The
            // same rule applies to authTypes below.
            if (accTypes.size() <= 1) return;
            showAccTypeDialog(accTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Shows department names from yybNames. getView also records the spinner's current selection,
     * so app.yybCode changes only when the selected row is drawn.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yybNames == null ? 0 : yybNames.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null entry splits to a single empty string and shows as blank. temp[1] is read
            // only for non-null entries, which initBusinessSpinner builds as "name,index".
            final String[] temp = (yybNames[position] == null ? "" : yybNames[position]).split(",");
            if (position == spinnerYyb.getSelectedItemPosition() && yybNames[position] != null) {
                selectedDep = yybNames[position];
                selectedDepIndex = position;
                app.yybCode = temp[1];
            }
            holder.text.setText("" + temp[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView text;
        }
    }

    /**
     * Returns the stored Busines_Code, which initBusinessSpinner uses as the initial spinner
     * position. saveBusinessCode writes the same key from selectedDepIndex.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty("" + app.spUtils.getInt("Busines_Code"))) {
            return app.spUtils.getInt("Busines_Code");
        }
        return 0;
    }

    /**
     * For request 122, a grant reads the device identifiers and a denial stores placeholder
     * strings instead. Both paths go on to connect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addrList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addrList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the trade connection from the given addresses and points its handler at mainHandler,
     * so every reply reaches dispatchMessage. A null connection ends with a toast and the progress
     * dialog closed.
     */
    private void connectTrade(List<String> addrList) {
        addrDialogShowing = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addrList);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // If the connection is already up, the trade handshake starts with a fixed string
        // argument. Otherwise the connection is released.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            // 连接交易服务器
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Handles replies from the trade connection. what 100 covers progress: 0 sends the login, 1
     * reports login success, 25 reports a password change. 107 and 205 are connection errors, and
     * 102 carries an error text. Every error path redraws the captcha.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // The password and command code are re-read at this point, because the user may
                // have edited the fields while connecting.
                if (msg.arg1 == 0) {
                    password = pwdInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();
                    requestLogin(accountName, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd; // 上次修改后的新口令或者当前输入新口令
                    app.echoInfo = app.gpAccountInfo.mBasicInfo.getEchoInfo();
                    app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                    if (app.gpSdxEnable) {
                        String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", hint);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog riskDialog = SDXFragmentDialog.newInstance(args);
                            riskDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    riskDialog.dismiss();
                                    //风险测评检查
                                    handleRiskInfo();
                                }
                            });
                            riskDialog.show(getFragmentManager(), "accounthint");
                        } else {
                            //风险测评检查
                            handleRiskInfo();
                        }
                    } else {
                        doLogin();
                    }
                } else if (msg.arg1 == 25) { // 处理修改登录口令返回码
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");

                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd; // 上次修改后的新口令或者当前输入新口令
                    app.isGpLogin = true;
                    finishGpLogin();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;
            case 107:
                // The login flag is cleared on this failure. arg1 1 shows the connection dialog,
                // which can lead to the server picker; any other arg1 shows obj as a toast when it
                // is a String.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        showToast((String) obj);
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // The network state decides between the retryable connection dialog and a plain
                // network toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String str = (String) msg.obj;
                    // For qsdm 34, a reply saying the account is bound to a device is retried once
                    // with safeType 1. The progress dialog stays open, and return skips the
                    // captcha refresh.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && str.contains("您的账户已做过机器绑定")) {
                        // 机器已绑定时改用安全方式1重新登录
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        requestLogin(accountName, password, accountType);
                        return;
                    }

                    dismissProgress();
                    if (str.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // An error text is not shown while another DialogUtils dialog is already
                    // visible.
                    if (dialog == null || !dialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Shows RiskInfo with the buttons from MutualInfo, then acts on ForceRiskBJ and the chosen
     * value. Empty or "0": any value but "0" logs in. "1": "0" stops, "1"/"2" log in, "3"/"4" open
     * the protocol. "2": the same, but the choice is reported when MutualBJ is "1". Any other flag
     * value does nothing.
     */
    private void handleRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog riskDialog = SDXFragmentDialog.newInstance(args);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            riskDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    //对话框消失
                    riskDialog.dismiss();
                    //判断是否有风险弹出
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        //如果选择了"不同意"，不再登录，相当于取消了
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        }
                        doLogin();
                    }
                    //判断是否无需互联网确认，直接登录
                    if ("1".equals(forceRiskBj)) {
                        //选择不同意
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            doLogin();
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            //跳转协议界面
                            final String qqbUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbUrl)) {
                                // The "http" test also matches "https". A non-web value is split
                                // on commas, and the first character of its second field becomes
                                // the protocol index. For example, "a,3x" gives "3".
                                if (qqbUrl.toLowerCase().startsWith("http") || qqbUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqbUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String temp = qqbUrl.split(",")[1];
                                    protocolIndex = temp.substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 2);
                                        intent.putExtras(bundle);
                                        // Request code 102. An OK result calls doLogin in
                                        // onActivityResult, and a cancel finishes the activity.
                                        startActivityForResult(intent, 102);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                    //判断是否需要互联网确认
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Under flag "2", a refusal ("0") only reports the choice when MutualBJ is "1"
                    // and never logs in.
                    if ("2".equals(forceRiskBj)) {
                        //选择不同意
                        if ("0".equals(mutualInfoItem.value)) {
                            //判断是否需要互联网客服提交选择的原因
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {  //选择了同意或者没变
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualInfoItem.value);
                                doLogin();
                            } else {
                                doLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) || "4".equals(mutualInfoItem.value)) {
                            //跳转协议界面
                            final String qqbUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqbUrl)) {
                                if (qqbUrl.toLowerCase().startsWith("http") || qqbUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqbUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    String temp = qqbUrl.split(",")[1];
                                    protocolIndex = temp.substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    try {
                                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("protical_index", protocolIndex);
                                        bundle.putInt("from_where", 2);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 102);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            });
            riskDialog.show(getFragmentManager(), "riskInfo");
        } else {
            doLogin();
        }
    }

    /**
     * An account whose loginType is "1" must change its command password before the login
     * completes. That change finishes through arg1 25 in dispatchMessage; other accounts finish
     * immediately.
     */
    private void doLogin() {
        boolean isSafeAccount = "1".equals(app.gpAccountInfo.mBasicInfo.loginType);
        if (isSafeAccount) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            finishGpLogin();
        }
    }

    /**
     * 发送互联网确认信息
     *
     * @param mutualValue 新勾选的值
     */
    private void sendMutualInfo(String mutualValue) {
        // Sends the chosen mutual-confirmation value with the account and trade password. The
        // reply goes to mainHandler, and nothing is sent without a connection.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdx(sdxInfo);
        }
    }

    /**
     * 登录成功
     */
    private void finishGpLogin() {
        // Stores the login account before rewriting the saved slots. It then posts LoginEvent(2,
        // 3) for listeners, records the time and department, and closes the host activity.
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", accountName);
        removeSavedAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * Scans slots 0..COUNTGP, skipping empty ones, and clears the first slot whose name matches.
     * saveAccount then writes the account to the next higher slot. For example, with COUNTGP 2 and
     * a match in slot 1, slot 1 is cleared, slot 3 is written, and 3 is stored as the new count.
     */
    private void removeSavedAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) == null) {
                continue;
            }
            if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, accountName)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * The captcha is checked only when safeType is 0 and authCodeFlag is 1. The comparison is
     * exact and case-sensitive. A wrong code shows a dialog and draws a new captcha.
     */
    private boolean checkLoginInput() {
        if (safeType != 0) { //密码验证
            return true;
        }
        String authCode = authCodeInput.getText().toString().trim();
        if (authCodeFlag != 1) {//无需验证
            return true;
        }

        if (authCode.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }

        if (!this.authCode.equals(authCode)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }

        return true;
    }

    /**
     * Generates a 4-character code and draws it on the captcha image. Debug builds prefill the
     * field when safeType is 0; other builds clear the field so a stale entry is never reused.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // 内存回收优化
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeInput.setText(authCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Saved as text in "yyyy-MM-dd HH:mm:ss" form, e.g. 2021-03-04 09:05:00, under
        // login_time_gp.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_gp", "" + str);
    }

    /**
     * Persists the department index only when the config requires a department. getBusinessCode
     * reads it back on the next screen.
     */
    private void saveBusinessCode() {
        if (needSetBusiness == 1) {
            app.spUtils.putInt("Busines_Code", selectedDepIndex);
        }
    }

    /**
     * COUNTGP is increased before saving, so the account goes into a new slot number. Each
     * shareholder account in gdzhList is stored as a Shares entry under the account.
     */
    private void saveAccount() {
        app.COUNTGP++;
        Account accounts = new Account();
        accounts.accName = accountName;
        accounts.accPwd = password;
        for (AccountInfo.StockHolderInfo shares : app.gpAccountInfo.gdzhList) {
            String shareName = shares.gdzh;
            Shares share = new Shares();
            share.shaName = shareName;
            accounts.lst.add(share);
        }
        AccountTool.saveUser(accounts, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    /**
     * When the config's department option is "yes", reads DepAccount entries "dep1".."depN" from
     * the middle-office file. Each entry keeps its name field and integer field joined as
     * "name,index", then the spinner starts at the stored index. Otherwise the department row is
     * hidden.
     */
    private void initBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String business = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(business, "yes")) {//要求设置营业部
            needSetBusiness = 1;
        } else {
            needSetBusiness = -1;
        }
        if (needSetBusiness == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongtaiFile = app.getTradZtMIniFile();
            int yybCount = zhongtaiFile.ReadInt("trade_zhongtai", "DepAccount", 0);
            yybNames = new String[yybCount];
            for (int i = 0; i < yybCount; i++) {
                String dep = "dep" + (i + 1);
                String depInfo = zhongtaiFile.ReadString("trade_zhongtai", dep, "");
                if (depInfo.length() > 0) {
                    String depName = STD.getValue(depInfo, 1, ',');
                    int index = STD.getValueInt(depInfo, 3, ',');
                    yybNames[i] = depName + "," + index;
                }
            }
            adapter = new myAdapter();
            spinnerYyb.setAdapter(adapter);
            spinnerYyb.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Parses "|"-separated account types and safety methods from the trade config into the two
     * SparseArrays, records the config version, then applies the safety method and the department
     * spinner. An empty setting splits into one empty entry, so the selector arrow is hidden.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int defaultValue = -1;
        // 读取账号类型
        String accountTypes = tradeCfg.ReadString("login", "账号类型", "");
        //  读取安全方式
        String authTypes = tradeCfg.ReadString("login", "安全方式", "");

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        String[] accTypes = accountTypes.split("\\|");

        if (accTypes.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        this.accTypes.clear();
        if (accTypes.length > 0) {
            for (int i = 0; i < accTypes.length; i++) {
                KeyValue k = new KeyValue();
                k.label = STD.getValue(accTypes[i], 1, ',');
                k.type = STD.getValueInt(accTypes[i], 2, ',');
                // The value is read but not kept. Only the label and type are stored per entry.
                STD.getValueInt(accTypes[i], 3, ',');
                this.accTypes.put(i, k);
            }
        }

        // A stored account type wins. The -1 default falls back to the type of the first parsed
        // entry.
        accountType = app.spUtils.getInt("account_type_gp", defaultValue);
        if (accountType == defaultValue) {
            accountType = this.accTypes.get(0).type;
        }

        if (accountType == 7) {
            accTypeView.setText("账户类型(客户号)");
        } else {
            accTypeView.setText("账户类型(资金账号)");
        }

        String[] auths = authTypes.split("\\|");
        this.authTypes.clear();
        if (accTypes.length > 0) {
            for (int i = 0; i < auths.length; i++) {
                KeyValue k = new KeyValue();
                k.label = STD.getValue(auths[i], 1, ',');

                // Safety-method entries take their type from field 3, while account-type entries
                // take it from field 2.
                k.type = STD.getValueInt(auths[i], 3, ',');
                STD.getValueInt(auths[i], 2, ',');
                this.authTypes.put(i, k);
            }
        }

        // Must run after authTypes is rebuilt, because applyAuthType reads it and sets safeType.
        applyAuthType();
        initBusinessSpinner();
    }

    /**
     * Picks the safety method from the stored auth_code_gp, or from the first entry when none is
     * stored. Type 0 shows the captcha image with numeric input; other types hide the image and
     * use numeric password input. safeType is set last, and checkLoginInput and sendTradeLogin
     * read it.
     */
    private void applyAuthType() {
        if (authTypes.size() <= 0)
            return;

        int defaultValue = -1;

        int auth = app.spUtils.getInt("auth_code_gp", defaultValue);
        if (auth == defaultValue) {
            auth = authTypes.get(0).type;
        }
        // With a single method, the selector button appears only for a non-captcha method and is
        // labelled with that entry.
        if (authTypes.size() == 1) {
            if (authTypes.get(0).type == 0) {
                authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                authTypeButton.setVisibility(View.GONE);
                authCodeImage.setVisibility(View.VISIBLE);
                authCodeInput.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                authTypeButton.setVisibility(View.VISIBLE);
                authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeInput.setHint("请口令验证码");
                authCodeInput.setText("");
                authTypeButton.setText(authTypes.get(0).label);
            }
        } else {
            // The button label comes from the entry whose type matches; if none matches, the label
            // is left as it was.
            for (int i = 0; i < authTypes.size(); i++) {
                if (authTypes.get(i).type == auth) {
                    authTypeButton.setText(authTypes.get(i).label);
                    break;
                }
            }
            if (auth == 0) {
                authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                authCodeImage.setVisibility(View.VISIBLE);
                authTypeButton.setVisibility(View.VISIBLE);
                authCodeInput.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                authTypeButton.setVisibility(View.VISIBLE);
                authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeInput.setHint("请输入口令验证码");
                authCodeInput.setText("");
            }
        }
        safeType = auth;
    }

    /**
     * The entry whose type equals safeType is preselected; the last match wins, and the default is
     * index 0. A choice is persisted and switches the input style, and choosing type 0 also draws
     * a new captcha.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] types = new String[items.size()];
        int defaultValue = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == safeType) {
                defaultValue = i;
            }
            types[i] = items.get(i).label;
        }
        MultifunctionDialog choiceDialog = new MultifunctionDialog(getActivity());
        choiceDialog.showChoiceWithSelection(types, defaultValue, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int index) {
                app.spUtils.putInt("auth_code_gp", items.get(index).type);
                safeType = items.get(index).type;
                if (items.get(index).type == 0) {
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
                authTypeButton.setText(str);
            }
        });
        choiceDialog.show();
    }

    /**
     * label is the text shown in choice dialogs; type is the code stored in preferences and sent
     * with the login.
     */
    private class KeyValue {
        public String label = "";
        public int type;
    }

    /**
     * The entry matching the current accountType is preselected. A choice is saved to
     * "account_type_gp" and updates the type label.
     */
    private void showAccTypeDialog(final SparseArray<KeyValue> accTypes) {
        String[] types = new String[accTypes.size()];
        int defaultValue = 0;
        for (int i = 0; i < accTypes.size(); i++) {
            if (accTypes.get(i).type == accountType) {
                defaultValue = i;
            }
            types[i] = accTypes.get(i).label;
        }
        MultifunctionDialog choiceDialog = new MultifunctionDialog(getActivity());
        choiceDialog.showChoiceWithSelection(types, defaultValue, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int index) {
                app.spUtils.putInt("account_type_gp", accTypes.get(index).type);
                accountType = accTypes.get(index).type;
                if (accTypes.get(index).type == 7) {
                    accTypeView.setText("账户类型(客户号)");
                } else {
                    accTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        choiceDialog.show();
    }

    /**
     * 请求登录
     *
     * @param account
     * @param tradePwd
     * @param type
     */
    public void requestLogin(final String account, final String tradePwd, final int type) {
        // Looks up the public IP asynchronously. On failure the local address is used, so the
        // login request is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String content) {
                sendTradeLogin(account, tradePwd, type, content);
            }
        });
    }

    /**
     * 发送登录请求
     *
     * @param account
     * @param tradePwd
     * @param type
     * @param ip
     */
    private void sendTradeLogin(String account, String tradePwd, int type, String ip) {
        // att and market are always 0. The device identifiers come from the app fields filled
        // during the permission step, and app.yybCode reflects the last department row drawn.
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;

        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = tradePwd;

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

        // Only safety method 4 sends the typed code as safePwd. Every other method, including
        // captcha 0, sends an empty string.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);
        }
        // The request is saved as JSON under "gplogin_info" even when no connection was available
        // to send it.
        app.spUtils.putString("gplogin_info", new Gson().toJson(tradeLoginBean));
    }

    /**
     * Replaces any visible dialog with one whose OK button opens the server picker, so the user
     * can retry another address. It is skipped while the picker is already open, and failures are
     * only logged.
     */
    private void showErrorDialog(String tipsMsg) {
        if (addrDialogShowing) return;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, "提示", tipsMsg, null, true);
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showServerChoice();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

}
