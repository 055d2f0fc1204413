/*
 * Runs the stock-trade login screen: it builds the form from trade config, checks the input,
 * connects to the trade server and carries the login through to the end. loadTradeConfig and
 * setupYybSpinner read the account types, security methods and branch list into SparseArrays and
 * the static depAccounts array, and the dialogs and spinner change accountType, safeType and
 * mobileApp.yybCode. A login click checks the input, fills device identifiers and calls
 * connectTrade; numbered messages in dispatchMessage then drive requestLogin, account-hint and
 * risk dialogs, an optional password change, and finally onLoginSuccess, which saves the account
 * and finishes the host activity. getLayoutId must run before initData, because it sets mobileApp
 * and iniFile. initData must run before initView, because it binds the views that initView uses.
 */
package com.sellalia.stock.ui.huarong.login;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is the click listener for most controls. State shared between steps lives in fields
 * here, in mobileApp and in SharedPreferences keys such as account_gp, account_type_gp,
 * auth_code_gp and addr_trade_gp.
 */
public class HuaRongQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HuaRongQLLoginGpFragment.class.getSimpleName();
    private TextView tvTitle, tvBack, tvQs, tvType, tvClear;
    private EditText etUser, etPwd;
    private Button btnLogin;
    private LinearLayout layoutLoginOn;
    private TextView tvLoginMinute;
    private ImageView ivQsIcon;

    /**
     * Adapter for spinnerYyb; it reads depAccounts, so it is useful only after setupYybSpinner has
     * filled that array.
     */
    private myAdapter accountAdapter = null;
    private ImageView ivAuthCode, ivYyb, ivUser;
    private Spinner spinnerYyb;
    /**
     * Static, so every instance of this fragment shares it. setupYybSpinner builds each entry as
     * "name,port"; an entry stays null when its ini line is empty.
     */
    private static String[] depAccounts = null;

    /**
     * Set as a side effect of myAdapter.getView when it draws the spinner's selected row; the
     * index stays -1 until that happens, and saveBusinessCode stores it.
     */
    private String selectedYyb = "";
    private EditText etAuthCode;
    private RelativeLayout authCodeLayout, yybLayout;
    private int selectedYybIndex = -1;
    /**
     * Text of the last image captcha from refreshAuthCode; checkAuthCode compares the typed code
     * with it.
     */
    private String authCode;
    /**
     * The real account sent to the server, resolved in onClick from the masked text in etUser and
     * zjzhAccount.
     */
    private String account;
    private String password;
    /**
     * Holds the auth-code field text after a connection message, or the new password after
     * modfiyPwd; dispatchMessage copies it into the account's CommandPassWord.
     */
    private String commandPwd;
    /**
     * Code of the chosen account type from accTypes; code 7 switches the label to the
     * customer-number wording.
     */
    private int accountType;
    /**
     * Code of the chosen security method. 0 selects the local image captcha, 4 makes sendLogin
     * send the auth field text as safePwd, and the device-binding retry forces it to 1.
     */
    private int safeType;
    /**
     * Read from the ini in initData; only the value 1 shows the captcha row and turns on
     * checkAuthCode.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGen = new AuthCode();
    protected MIniFile tradeZtIni;
    private MIniFile tradeCfg = null;
    private QlMobileApp mobileApp;
    public SPUtils spUtils;
    public Gson gson = new Gson();
    LoginPopupWindow loginPopup;
    /**
     * Both arrays are keyed by each entry's position in its '|' separated config string, so keys
     * run 0..size-1 and get(i) in the dialogs matches the list order.
     */
    private SparseArray<KeyValue> accTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    private Button btnCheck;
    private DialogUtils tipDialog;
    /**
     * True while the server picker is open; showErrorDialog does nothing then, and connectTrade
     * clears it.
     */
    private boolean addressDialogShowing;
    /**
     * Saved trade addresses filtered by the saved selection keyword; connectTrade passes it to
     * initGpTradeNet.
     */
    private List<String> addressList;
    private String protocolIndex;
    /**
     * Full account number, kept while etUser shows the masked form of it.
     */
    private String zjzhAccount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                getActivity().finish();
                break;
            case 0x241:
                zjzhAccount = data.getStringExtra("account_gp_zjzh");
                // Shows the masked form while zjzhAccount keeps the full value, then moves the
                // cursor to the end.
                etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
                etUser.setSelection(etUser.getText().toString().trim().length());
                break;
        }
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            proceedLogin();
        }
    }

    /**
     * Attached to etUser in initData: it shows the clear button while the account field has text
     * and hides it when the field is empty.
     */
    TextWatcher authCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login_trade) {
            String username = etUser.getText().toString().trim();
            password = etPwd.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(username)) {
                showToast("输入账户不能为空！");
                return;
            }
            // etUser may hold the masked form set from zjzhAccount; replaceIfMasked gets both, so
            // account ends up holding the value that is sent to the server.
            account = StringUtils.replaceIfMasked(username, zjzhAccount);

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                // Without READ_PHONE_STATE nothing connects here; connectTrade runs after the
                // permission answer in onRequestPermissionsResult for request code 122.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(),null,false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are stored on mobileApp before connecting, because
                    // sendLogin later copies them into the login bean.
                    mobileApp.IMEI = NetUtils.getIMEI(getActivity());
                    mobileApp.IMSI = NetUtils.getIMSI(getActivity());
                    mobileApp.ICCID = NetUtils.getICCID(getActivity());
                    mobileApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addressList);
                }
            }
        } else if (id == R.id.layout_logingp_on) {
            // A new popup is built on every click. The chosen minutes are stored under
            // ProgressTimeGP_progress and in mobileApp.ProgressTimeGP, which initView reads back.
            loginPopup = new LoginPopupWindow(getActivity(), 1);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                //如果窗口还没有显示，则显示
                loginPopup.showAtLocation(layoutLoginOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String input) {
                        tvLoginMinute.setText(input + "分钟");
                        mobileApp.spUtils.putString("ProgressTimeGP_progress", input);
                        mobileApp.ProgressTimeGP = input;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {
            // The arrow image opens the branch spinner's dropdown.
            spinnerYyb.performClick();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            // The account chosen there comes back through onActivityResult as result code 0x241.
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // The picker opens only when there are two or more account types; with one or none the
            // click does nothing.
            if (accTypes.size() <= 1)
                return;
            showAccTypeDialog(accTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1)
                return;
            // Same rule for security methods: with one or none the click does nothing.
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            etUser.setText("");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        final BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null)
            return;
        applyBrokers(brokersInfo);
        mobileApp.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        mobileApp.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    mobileApp.IMEI = NetUtils.getIMEI(getActivity());
                    mobileApp.IMSI = NetUtils.getIMSI(getActivity());
                    mobileApp.ICCID = NetUtils.getICCID(getActivity());
                    mobileApp.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(addressList);
                } else {

                    mobileApp.IMEI = "NoPermissionGetIMEI";
                    mobileApp.IMSI = "NoPermissionGetIMSI";
                    mobileApp.ICCID = "";
                    mobileApp.LINENUMBER = "";
                    connectTrade(addressList);
                }
            }
            break;
        }
    }

    /**
     * Clears addressDialogShowing first so connection errors can show their dialog again.
     * initGpTradeNet builds mobileApp.mTradegpNet from the given list; a null result means there
     * is no address, so the progress is dismissed and the method stops.
     */
    private void connectTrade(List<String> addressList) {
        addressDialogShowing = false;
        showProgress("登录中，请稍侯...");

        mobileApp.initGpTradeNet(addressList);
        if (mobileApp.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        // Routes the network's replies to this fragment's handler before any request is sent.
        mobileApp.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + mobileApp.mTradegpNet.isConnected());
        // When isConnected reports false the connection object is released; when it reports true,
        // startTradeConnect is sent with the fixed string.
        if (!mobileApp.mTradegpNet.isConnected()) {
            mobileApp.mTradegpNet.release();
        } else {
            mobileApp.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Sends the value of the risk-dialog button the user pressed, together with the logged-in
     * account and password, via querySdx. showRiskInfo calls it only when MutualBJ is "1".
     */
    private void sendSdxInfo(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        sdxInfo.zjzh = basicInfo.ZJZH;
        sdxInfo.tradePwd = basicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app == null) return;
        if (app.mTradegpNet == null) return;
        app.mTradegpNet.setHandler(mainHandler);
        app.mTradegpNet.querySdx(sdxInfo);
    }

    /*-----------------------------------以下为内联类---------------------------------------*/
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Serves depAccounts to the spinner; getItem returns the position, not the entry.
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
            ViewHolder viewHolder; // 定义一个Holder
            if (convertView == null) { // 如果View没有被创建,即第一次创建
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false); // 映射View.
                viewHolder = new ViewHolder(); // 创建Holder用于保存View上的控件对象

                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(viewHolder); // 通过setTag()方法将Holder保存在Tag上
            } else {
                viewHolder = (ViewHolder) convertView.getTag(); // 通过getTag()方法取出Holder
            }

            String[] tempStr = (depAccounts[position] == null ? "" : depAccounts[position]).split(",");
            if (position == spinnerYyb.getSelectedItemPosition() && depAccounts[position] != null) {
                selectedYyb = depAccounts[position];
                selectedYybIndex = position;
                mobileApp.yybCode = tempStr[1];
            }
            // 为Item中的控件赋值
            viewHolder.textView.setText("" + tempStr[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }

    }

    /*-----------------------------------以下为通用方法---------------------------------------*/

    public void initBase() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0)
            return;

        if (mobileApp.spUtils.getInt("brokers_code") != 0) {
            // 选择券商后直接添加券商
            mobileApp.mBrokersInfo = new BrokersInfo();
            mobileApp.mBrokersInfo.qsdm = mobileApp.spUtils.getInt("brokers_code");
            mobileApp.mBrokersInfo.qsName = mobileApp.spUtils.getString("brokers_name");
            applyBrokers(mobileApp.mBrokersInfo);
        } else {
            tvQs.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The account row opens the broker picker only when no broker is set or the trade login
        // flag is false.
        if (mobileApp.mBrokersInfo == null || !mobileApp.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(yybClickListener);
        }
    }

    private View.OnClickListener yybClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                // Opens the broker picker by its router path.
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * 初始化监听器.
     */
    protected void bindClickListeners() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginOn.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        ivYyb.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    //弹出修改密码框
    private void showModifyPwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog picDialog = new MultifunctionDialog(getActivity());
        picDialog.setMessageTitle("修改口令");
        picDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(final String dialogInfoDetailed, int selected) {
                modfiyPwd(view);
            }
        });
        picDialog.show();
    }

    //修改密码
    public void modfiyPwd(View view) {
        EditText etOldPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String oldPwd = etOldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        modifyPassword(oldPwd, newPwd, 4);
    }

    @Override
    public int getLayoutId() {
        iniFile = (mobileApp = app).getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(mobileApp.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        tvTitle.setText(R.string.ql_gp_trade_login);
        // The saved account is kept in full in zjzhAccount and shown masked.
        String account = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            etUser.setText(StringUtils.maskSensitive(account));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }

        // authCodeMode is set in initData, so initData must already have run for the captcha row
        // to show.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved minute value wins over the app default, and the app field is synced to it.
        String progressTime = mobileApp.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            tvLoginMinute.setText(progressTime + "分钟");
            mobileApp.ProgressTimeGP = progressTime;
        } else {
            tvLoginMinute.setText(mobileApp.ProgressTimeGP + "分钟");
        }

        // Rebuilds addressList from the saved addresses and the saved selection keyword, for the
        // next connectTrade.
        List<String> addration = mobileApp.spUtils.getArray("addr_trade_gp");
        addressList = filterByKeyword(addration, mobileApp.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        tvQs = (TextView) rootView.findViewById(R.id.tv_qs);
        ivQsIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etUser = (EditText) rootView.findViewById(R.id.et_user);
        etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
        tvType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginOn = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        tvLoginMinute = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        spinnerYyb = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView tvYyb = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        ivYyb = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);

        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(getActivity());
        // COUNTGP is the highest saved account slot number; clearSavedAccount and saveAccount
        // build on it.
        mobileApp.COUNTGP = mobileApp.spUtils.getInt("GPACCOUNTVELUE");
        btnCheck = (Button) rootView.findViewById(R.id.bt_check);

        etUser.addTextChangedListener(authCodeWatcher);
        bindClickListeners();
    }

    // 提交口令修改请求
    private void modifyPassword(String password, String newPassword, int passWordType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        AccountInfo.BasicInfo basicInfo = mobileApp.gpAccountInfo.mBasicInfo;
        modfiyPwdBean.zjzh = basicInfo.ZJZH;
        modfiyPwdBean.tradePwd = basicInfo.PassWord;
        modfiyPwdBean.pwd = password;
        modfiyPwdBean.newPwd = newPassword;
        modfiyPwdBean.pwdType = passWordType;

        if (mobileApp == null) return;
        if (mobileApp.mTradegpNet == null) return;
        mobileApp.mTradegpNet.setHandler(mainHandler);
        mobileApp.mTradegpNet.changePassword(modfiyPwdBean);
    }

    /**
     * Counts matches by searching again from one past each hit; -2 marks the first pass so the
     * search starts at 0. For example, "a|b|c" with "|" finds indexes 1 and 3 and returns 2.
     */
    private int countOccurrences(String src, String find) {
        int count = 0;
        int index = -2;

        while (index != -1) {
            if (index == -2)
                index = -1;
            index = src.indexOf(find, index + 1);

            if (index != -1)
                count++;
        }
        return count;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // arg1 0 comes before the login: the password and auth field are read again so the
                // values sent match the form.
                if (msg.arg1 == 0) {
                    password = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    requestLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 is a login the server accepted. The security type, account type and
                    // passwords are copied into the account info; then, if gpSdxEnable is set, an
                    // account-hint dialog appears (when the hint is not empty) before the risk
                    // dialogs, and otherwise proceedLogin runs straight away.
                    dismissProgress();
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = password;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    if (app.gpSdxEnable) {
                        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                        String account_hint = basicInfo.AccountHint;

                        if (!TextUtils.isEmpty(account_hint)) {
                            Bundle arguments = new Bundle();
                            arguments.putString("dialog_content", account_hint);
                            arguments.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arguments);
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
                        proceedLogin();
                    }

                } else if (msg.arg1 == 25) {
                    // arg1 25 follows a successful password change: it stores the new password,
                    // completes the login and closes the screen.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    mobileApp.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    mobileApp.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                }
                break;

            case 107:
                // The login flag is cleared. arg1 1 shows the error dialog that leads to the
                // server picker; any other arg1 shows the message text, if there is one, as a
                // toast.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;

            case 102:
                if (msg.obj instanceof String) {
                    String error = (String) msg.obj;
                    // 设备绑定
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (error.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            requestLogin(account, password, accountType);
                            return;
                        }
                    }
                    dismissProgress();

                    // A connection-failure text opens the error dialog, and the early return skips
                    // refreshAuthCode. Other texts show a message dialog unless a tip dialog is
                    // already visible.
                    if (error.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (tipDialog == null || !tipDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;

            case 205:
                dismissProgress();
                // The current network state picks the message: with a network, the server-picker
                // error dialog; without one, a short toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * A loginType of "1" forces the password-change dialog first; the login then completes through
     * the arg1 25 message instead of here.
     */
    private void proceedLogin() {
        if ("1".equals(mobileApp.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            mobileApp.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Increments COUNTGP before writing, so a new slot is used each time. For example, COUNTGP 2
     * saves under GP_Account3, with one Shares entry per shareholder account.
     */
    private void saveAccount() {
        mobileApp.COUNTGP++;
        final Account accountBean = new Account();
        String userId = account;
        String password = this.password;
        accountBean.accName = userId;
        accountBean.accPwd = password;
        for (AccountInfo.StockHolderInfo shd : mobileApp.gpAccountInfo.gdzhList) {
            String stockHolderId = shd.gdzh;
            final Shares shares = new Shares();
            shares.shaName = stockHolderId;
            accountBean.lst.add(shares);
        }

        // 保存数据集....
        AccountTool.saveUser(accountBean, gson, spUtils, "GP_Account" + mobileApp.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        mobileApp.spUtils.putString("login_time_gp", "" + str);
    }

    /**
     * The order matters: account_gp and the saved-account list are written, LoginEvent(2, 3) is
     * posted, the time and branch index are saved, and finish closes the host activity last.
     */
    private void onLoginSuccess() {
        mobileApp.isGpLogin = true;
        mobileApp.spUtils.putString("account_gp", account);
        clearSavedAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * Does nothing while the server picker is open. It replaces a tip dialog that is already
     * showing, and its OK button opens the server picker. Any exception thrown while building or
     * showing the dialog is logged.
     */
    private void showErrorDialog(String message) {
        if(addressDialogShowing)return;
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(context, "提示", message, null, true);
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
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Lists every saved address, not the filtered addressList, showing the second '|' field of
     * each as its label. The one equal to the current gpAddress is preselected and marked; picking
     * one reconnects to that single address. It returns when nothing is saved.
     */
    private void showAddressDialog() {
        List<String> addration = mobileApp.spUtils.getArray("addr_trade_gp");
        String gpAddress = mobileApp.mConnectAddress.gpAddress;
        if (addration == null || addration.size() < 1) {
            return;
        }
        final List<String> addresses = addration;
        int selected = 0;
        int i = 0;
        List<String> optionList = new ArrayList<>();
        for (String address : addresses) {
            String name = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, gpAddress)) {
                selected = i;
                name += " (当前连接服务器)";
            }
            optionList.add(name);
            i++;
        }
        addressDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(optionList, selected, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String selectedStr, int position) {
                List<String> selectedAddresses = new ArrayList<>();
                selectedAddresses.add(addresses.get(position));
                L.i("address==选择==>" + selectedAddresses.get(0));
                connectTrade(selectedAddresses);
                addressDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * With no risk text the login proceeds at once. Otherwise the dialog's buttons come from
     * MutualInfo, and ForceRiskBJ chooses what a button value does.
     */
    private void showRiskInfo() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle arguments = new Bundle();
            arguments.putString("dialog_content", riskInfo);
            arguments.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(arguments);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // Empty or "0" ForceRiskBJ: button value "0" stops, and any other value
                    // proceeds.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        proceedLogin();
                    }
                    // ForceRiskBJ "1": value "0" stops, "1"/"2" proceed, and "3"/"4" open the risk
                    // assessment.
                    if ("1".equals(forceRiskBj)) {//强制测评完成项按钮
                        //0：没有风险调查/测评按钮 1/2：完成风险调查/测评 3/4：风险调查/测评提交 X：手机控制
                        if ("0".equals(item.value)) {//取消按钮
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {//完成
                            proceedLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {//提交风险调查结果
                            String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;//风险测评跳转地址
                            if (!TextUtils.isEmpty(qqUrl)) {
                                // A URL not starting with http is treated as comma-separated, and
                                // the first character of its second field is the protocol index.
                                // For example, "abc,3xyz" gives "3". RiskCheckActivity is opened
                                // with request code 102, and an OK result resumes the login in
                                // onActivityResult. An http URL opens in a VIEW intent.
                                if (!qqUrl.toLowerCase().startsWith("http") && !qqUrl.toLowerCase().startsWith("https")) {
                                    protocolIndex = qqUrl.split(",")[1].substring(0, 1);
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
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }

                            }
                        }
                    }
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2" acts like "1", except that the button value is also sent to
                    // the server when MutualBJ is "1"; value "0" then sends without proceeding.
                    if ("2".equals(forceRiskBj)) {
                        //0 ： 和收到中间连接中的值无关 1/2：完成风险调查/测评  3/4：风险调查/测评提交 5/6/7/8 : 保留 X：手机控制
                        //mutualBj 0:不返回互动结果 1：返回互动结果
                        if ("0".equals(item.value)) {//不执行任何操作
                            if ("1".equals(mutualBj)) {
                                sendSdxInfo(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {//已完成
                            if ("1".equals(mutualBj)) {
                                sendSdxInfo(item.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;//风险测评跳转地址
                            if (!TextUtils.isEmpty(qqUrl)) {
                                if (!qqUrl.toLowerCase().startsWith("http") && !qqUrl.toLowerCase().startsWith("https")) {
                                    protocolIndex = qqUrl.split(",")[1].substring(0, 1);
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
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(qqUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }

                            }
                        }
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /**
     * Scans slots 0 to COUNTGP and removes the first slot already holding this account, then
     * saveAccount writes it to a new slot. For example, COUNTGP 3 checks GP_Account0 to
     * GP_Account3, saves to GP_Account4 and stores 4. Slots are not compacted, so the counter
     * keeps growing.
     */
    private void clearSavedAccount() {
        int count = mobileApp.COUNTGP + 1;
        for (int i = 0; i < count; i++) {
            Account accountBean = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (accountBean != null && TextUtils.equals(accountBean.accName, account)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);
                break;
            }
        }
        saveAccount();
        mobileApp.spUtils.putInt("GPACCOUNTVELUE", mobileApp.COUNTGP);
    }

    /**
     * Asks QueryIPUtil for the public IP; on failure the local address is used instead, and either
     * way the login is sent from the callback.
     */
    public void requestLogin(final String tradeAccount, final String tradePwd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {

            @Override
            public void doFailure() {
                sendLogin(tradeAccount, tradePwd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                sendLogin(tradeAccount, tradePwd, type, ip);
            }
        });
    }

    /**
     * Fills the login bean from the fields, mobileApp and device data. The whole bean is written
     * as JSON under gplogin_info even when there is no connection object to send it on.
     */
    private void sendLogin(String tradeAccount, String tradePwd, int type, String ip) {
        TradeLoginBean info = new TradeLoginBean();
        info.type = type;
        info.att = 0;
        info.market = 0;
        info.account = tradeAccount;
        info.tradePwd = tradePwd;
        info.phone = mobileApp.spUtils.getString("phone");//手机号
        info.ip = ip;
        info.mac = NetUtils.getLocalMacAddress(getActivity());
        info.imei = mobileApp.IMEI;
        info.imsi = mobileApp.IMSI;
        info.iccid = mobileApp.ICCID;
        info.lineNumber = mobileApp.LINENUMBER;
        info.version = mobileApp.ql_version;
        info.code_yyb = mobileApp.yybCode;
        info.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only security type 4 sends the auth field text as safePwd; every other type sends an
        // empty string.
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
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(info);
            }
        }
        mobileApp.spUtils.putString("gplogin_info", new Gson().toJson(info));
    }

    /**
     * Parses '|' separated entries from the trade config. Account types are "label,code,default",
     * so "资金账号,0,1|客户号,7,0" gives keys 0 and 1 with codes 0 and 7. The type icon is hidden when
     * there is one entry or none.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null)
            tradeCfg = mobileApp.getTradeCfg();

        final String accountTypeStr = tradeCfg.ReadString("login", "账号类型", "");
        final String authTypeStr = tradeCfg.ReadString("login", "安全方式", "");
        mobileApp.fileVersion = tradeCfg.ReadString("base", "ver", "");
        String[] accountTypes = accountTypeStr.split("\\|");
        if (accountTypes.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        this.accTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < accountTypes.length; i++) {
                final KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accountTypes[i], 1, ',');
                keyValue.code = STD.getValueInt(accountTypes[i], 2, ',');
                final int isDefault = STD.getValueInt(accountTypes[i], 3, ',');
                this.accTypes.put(i, keyValue);
            }
        }

        // A saved account type wins; without one, the first entry's code is used.
        accountType = mobileApp.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) accountType = accTypes.get(0).code;
        if (accountType == 7) {
            tvType.setText("账户类型(客户号)");
        } else {
            tvType.setText("账户类型(资金账号)");
        }

        // Security methods use a different column order, "label,default,code", so the code is read
        // from the third field.
        String[] authTypes = authTypeStr.split("\\|");
        this.authTypes.clear();
        if (accountTypes.length > 0) {
            for (int i = 0; i < authTypes.length; i++) {
                final KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authTypes[i], 1, ',');
                keyValue.code = STD.getValueInt(authTypes[i], 3, ',');
                final int isDefault = STD.getValueInt(authTypes[i], 2, ',');
                this.authTypes.put(i, keyValue);
            }
        }
        // Both setup steps depend on the tables and on the tradeCfg just loaded.
        setupAuthCodeView();
        setupYybSpinner();
    }

    /**
     * The spinner index is stored only when a branch must be chosen, so getBusinessCode can
     * restore it.
     */
    private void saveBusinessCode() {
        if (needYyb == YYB_TYPE_NEEDSET) {//营业部
            mobileApp.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Returns the index stored by saveBusinessCode, as getInt reads it, for setupYybSpinner's
     * initial selection.
     */
    private int getBusinessCode() {
        int index = 0;
        if (!TextUtils.isEmpty("" + mobileApp.spUtils.getInt("Busines_Code"))) {
            index = mobileApp.spUtils.getInt("Busines_Code");
        }
        return index;
    }

    /**
     * With a single method, code 0 shows the numeric captcha and image without a switch button;
     * any other code shows a numeric password field with the button labelled by that method. With
     * several methods, the saved code (or the first entry's code) picks the button label, and 0
     * also shows the image. safeType takes that code; with no entries it stays unchanged.
     */
    private void setupAuthCodeView() {
        if (authTypes.size() > 0) {

            int temp = mobileApp.spUtils.getInt("auth_code_gp", -1);
            if (temp == -1) {
                temp = authTypes.get(0).code;
            }

            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnCheck.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0; i < authTypes.size(); ++i) {
                    if (authTypes.get(i).code == temp) {
                        btnCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }

                if (temp == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            safeType = temp;
        }
    }

    /**
     * Tells saveBusinessCode whether the branch spinner is in use; setupYybSpinner sets it from
     * the trade config.
     */
    private static final int YYB_TYPE_NO_NEED_SET = -1;
    private static final int YYB_TYPE_NEEDSET = 1;
    private int needYyb = YYB_TYPE_NO_NEED_SET;

    /**
     * Only a "yes" value for the branch setting shows the spinner. The count comes from
     * DepAccount, and each depN line keeps its first and third fields, so "Branch A,x,8001"
     * becomes "Branch A,8001". The saved index is then selected.
     */
    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = mobileApp.getTradeCfg();
        }
        if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
            needYyb = YYB_TYPE_NEEDSET;
        } else {
            needYyb = YYB_TYPE_NO_NEED_SET;
        }

        if (needYyb == YYB_TYPE_NEEDSET) {
            yybLayout.setVisibility(View.VISIBLE);
            tradeZtIni = mobileApp.getTradZtMIniFile();
            int accountCount = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depAccounts = new String[accountCount];
            for (int i = 0; i < accountCount; i++) {
                String depStr = tradeZtIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (depStr.length() > 0) {
                    String depString = STD.getValue(depStr, 1, ',');
                    int portValue = STD.getValueInt(depStr, 3, ',');
                    depAccounts[i] = depString + "," + portValue;
                }
            }


            accountAdapter = new myAdapter();
            spinnerYyb.setAdapter(accountAdapter);
            spinnerYyb.setSelection(getBusinessCode());

        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only when the captcha mode is 1 and safeType is 0. The match is exact and
     * case-sensitive, and a wrong code gets a new image. All other cases pass.
     */
    private boolean checkAuthCode() {
        if (authCodeMode == 1) {
            final String code = etAuthCode.getText().toString().trim();
            if (safeType == 0) {
                if (code.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                }

                if (!authCode.equals(code)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Makes a new 4-character code and sets its image as the background. A second image is built
     * from the same text and its bitmap recycled; the visible drawable is the first one. Debug
     * builds prefill the field for safeType 0, and release builds clear it.
     */
    private void refreshAuthCode() {
        authCode = authCodeGen.genAuthCode(4);
        Drawable drawable = authCodeGen.createAuthCode(authCode);
        ivAuthCode.setBackgroundDrawable(drawable);
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCode);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * Preselects the entry whose code equals safeType. A choice is saved to auth_code_gp, becomes
     * safeType, switches between captcha and password input, and relabels the button.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> authTypes) {
        int selected = 0;
        String[] array = new String[authTypes.size()];
        for (int i = 0; i < authTypes.size(); ++i) {
            if (authTypes.get(i).code == safeType) {
                selected = i;
            }
            array[i] = authTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(array, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String dialogInfoDetailed, int selected) {
                mobileApp.spUtils.putInt("auth_code_gp", authTypes.get(selected).code);
                safeType = authTypes.get(selected).code;

                if (authTypes.get(selected).code == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(dialogInfoDetailed);
            }
        });
        dialog.show();
    }

    /**
     * Preselects the entry matching accountType; a choice is saved to account_type_gp, and code 7
     * switches the label to the customer-number wording.
     */
    private void showAccTypeDialog(final SparseArray<KeyValue> accTypes) {
        int selected = 0;
        String[] array = new String[accTypes.size()];
        for (int i = 0; i < accTypes.size(); ++i) {
            if (accTypes.get(i).code == accountType) {
                selected = i;
            }
            array[i] = accTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(array, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String dialogInfoDetailed, int selected) {
                mobileApp.spUtils.putInt("account_type_gp", accTypes.get(selected).code);
                accountType = accTypes.get(selected).code;
                if (accTypes.get(selected).code == 7) {
                    tvType.setText("账户类型(客户号)");
                } else {
                    tvType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Sets the broker name and icon, merges its trade addresses, then reloads the trade config.
     * getIdentifier returns 0 when no appicon_<code> mipmap exists, and the default icon is used
     * then.
     */
    private void applyBrokers(BrokersInfo brokersInfo) {

        tvQs.setText(brokersInfo.qsName);
        mobileApp.mBrokersInfo = brokersInfo;
        String fileName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(fileName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivQsIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        HashSet<String> webAddress = new HashSet<>();

        // 读取已保存的服务器地址列表
        String serverAddrList = mobileApp.spUtils.getString("addr_list");
        // Entries are read as addr1, addr2, … with the number of '|' characters as the upper
        // bound, stopping at the first empty one. Entries must contain the broker name and not
        // "期权"; the first '|' field is kept, and the HashSet drops duplicates between the saved
        // list and the asset file.
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);

            int commaCount = countOccurrences(serverAddrList, "|");
            for (int j = 1; j <= commaCount; j++) {
                final String addrTmp = STD.getPara(serverAddrList, "addr" + j, '=', ',');
                if (TextUtils.isEmpty(addrTmp)) {
                    break;
                }
                if (!addrTmp.contains(brokersInfo.qsName) || addrTmp.contains("期权")) {
                    continue;
                }
                L.i(TAG, "serveraddr:" + addrTmp);
                webAddress.add(addrTmp.split("\\|")[0]);
            }
        }

        // 读取assets中brokers.cfg的地址
        MIniFile brokersMIniFile = new MIniFile();
        brokersMIniFile.setData(brokersMIniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = brokersMIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int commaCount = countOccurrences(addrList, "|");
        for (int j = 1; j <= commaCount; j++) {
            final String addrTmp = STD.getPara(addrList, "addr" + j, '=', ',');
            if (TextUtils.isEmpty(addrTmp)) {
                break;
            }
            if (!addrTmp.contains(brokersInfo.qsName) || addrTmp.contains("期权")) {
                continue;
            }
            L.i(TAG, "localaddr:" + addrTmp);
            webAddress.add(addrTmp.split("\\|")[0]);
        }

        List<String> webAddressList = new ArrayList<>();
        webAddressList.addAll(webAddress);
        for (String s : webAddressList) {
            L.i(TAG, "Final addr--->" + s);
        }
        // The merged list replaces addr_trade_gp, and addressList is rebuilt from it. Set order is
        // not kept, so the list order can differ from the source order.
        mobileApp.spUtils.putArray(webAddressList, "addr_trade_gp");
        addressList = filterByKeyword(mobileApp.spUtils.getArray("addr_trade_gp"), mobileApp.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:" + "trade_server" + brokersInfo.qsdm + ".ini");

        // Resets the configuration files and takes the new tradeCfg before loadTradeConfig, so the
        // tables and the spinner reflect this broker.
        mobileApp.resetConfigurationFile();
        tradeCfg = mobileApp.getTradeCfg();
        loadTradeConfig();
    }
}
