/*
 * Drives a trading login screen. It fills the form from stored preferences and the trade config,
 * checks the input and a locally drawn captcha, connects to a list of server addresses, and reacts
 * to messages from app.mTradeqqNet in dispatchMessage. initView uses the views and authCodeSwitch
 * that initData sets, so initData has to run first. A login runs from onClick to
 * connectTradeServer; message 100 with arg1 0 then leads to queryIpAndLogin and sendLoginRequest.
 * On success, checkRiskInfo and activity results lead to proceedLogin, which saves the account,
 * posts a LoginEvent and finishes the host activity. Broker, address, type and verification
 * choices persist through app.spUtils.
 */
package com.brisavex.ui.xinan.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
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
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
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
 * Handles clicks on its own views by implementing OnClickListener. The broker row has a separate
 * listener so that initBase can attach it only under some conditions.
 */
public class XiNanQLLoginQQFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = XiNanQLLoginQQFragment.class.getSimpleName();

    private TextView brokerNameText;
    private ImageView brokerIcon;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginQqLayout;
    private TextView progressMinuteText;
    private ImageView accountManageIcon;

    private RelativeLayout authCodeLayout;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    /**
     * Text of the captcha now drawn on authCodeImage. checkAuthCode compares the typed input with
     * it, and refreshAuthCode replaces it.
     */
    private String currentAuthCode;

    /**
     * Default server list that a normal login passes to connectTradeServer. It is rebuilt in
     * initView and after every broker change in onEvent.
     */
    private List<String> addressList;
    /**
     * Trade config read by loadTradeConfig. It stays null until the first load and is then reused;
     * updateBroker replaces it after the app resets its configuration file.
     */
    private MIniFile tradeCfg = null;

    /**
     * Holds -1 until initData reads the LoginAuthCode switch. Only the value 1 shows the captcha
     * row and makes checkAuthCode enforce it.
     */
    private int authCodeSwitch = -1;

    /**
     * Account value actually sent to the server. onClick derives it from the field text and
     * zjzhAccount, and saveAccountAndNotify persists it.
     */
    private String qqAccount;
    /**
     * Full stored account kept behind the masked text shown in accountEdit. It is filled from
     * preferences in initView or from the account-manager result in onActivityResult.
     */
    private String zjzhAccount;
    private String tradePassword;
    /**
     * Taken from authCodeEdit just before a login request, or set to the new value in modfiyPwd.
     * It is copied into the shared account info on success.
     */
    private String commandPassword;

    /**
     * Stores the selected account-type code, not its list index. The code 7 switches the label
     * text.
     */
    private int accountType;
    /**
     * Stores the selected verification code. 0 selects the captcha path in checkAuthCode and
     * refreshAuthCode, and 4 makes sendLoginRequest send the authCodeEdit text as safePwd. The
     * default 0 stays in place if no verification types are loaded.
     */
    private int safeType;

    private LoginPopupWindow loginPopupWindow;

    /**
     * At most one error dialog is kept here. showErrorDialog replaces one that is showing, and
     * dispatchMessage skips its plain message dialog while this one is visible.
     */
    private DialogUtils tipDialog;

    private TextView clearButton;
    /**
     * Obtained in initData and used with AccountTool for the numbered saved-account slots. Other
     * preferences go through app.spUtils.
     */
    public SPUtils spUtils;
    public Gson gson =new Gson();

    private Button checkButton;
    private AuthCode authCodeGenerator = new AuthCode();

    /**
     * Keys are positions 0, 1, 2 … in config order. Each value holds a label and a code, and the
     * dialogs map between position and code because the two differ.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> safeTypes = new SparseArray<>();

    /**
     * True from the moment the server chooser is shown until connectTradeServer runs again. While
     * it is true, showErrorDialog returns without showing anything.
     */
    private boolean addressDialogShowing;
    /**
     * Set when the agreement-sign screen is launched from a request-200 result. After that,
     * checkRiskInfo skips the electronic protocol screen and goes to the agreement screen.
     */
    private boolean fromSignProtocol = false;

    /**
     * Besides returning the layout, it starts AuthCodeActivity with request 1 when SmsSwitch is 1
     * and no phone is stored. If that activity comes back RESULT_CANCELED, onActivityResult
     * finishes the host activity.
     */
    @Override
    public int getLayoutId() {
        MIniFile iniFile = app.getMIniFile();
        int smsSwitch = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (smsSwitch == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * Does any work only when the login qsdm entry reads exactly 0; a missing entry reads -1 and
     * returns. It restores the broker saved in preferences or shows a prompt to pick one. The
     * broker row opens the picker unless a broker is set and app.isGpLogin is true.
     */
    public void initBase() {
        if (this.app.getMIniFile().ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        // A stored brokers_code of 0 is treated as "no saved broker", so the name and code are not
        // restored.
        if (this.app.spUtils.getInt("brokers_code") != 0) {
            this.app.mBrokersInfo = new BrokersInfo();
            this.app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
            this.app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
            // updateBroker also rebuilds the addr_trade_qq list and reloads tradeCfg, so
            // initView's later loadTradeConfig sees the restored broker.
            updateBroker(this.app.mBrokersInfo);
        } else {
            this.brokerNameText.setText("请选择券商");
        }


        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }

    }

    /**
     * Starts QLSelectBrokersActivity without a request code, so onActivityResult never receives
     * its result.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * initBase runs first, so a restored broker has already reset tradeCfg before loadTradeConfig
     * fills the account types and verification types.
     */
    @Override
    public void initView() {

        initBase();

        loadTradeConfig();

        // Only a masked form of the saved account is displayed. The real value is kept in
        // zjzhAccount so the login click can recover it.
        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            zjzhAccount = account;
            accountEdit.setText(StringUtils.maskSensitive(account));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }

        // A saved ProgressTimeQQ_progress value overrides app.ProgressTimeQQ. Otherwise the app's
        // current value is shown with the minute suffix.
        String ProgressTimeQQ_progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeQQ_progress)) {
            progressMinuteText.setText(ProgressTimeQQ_progress + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ_progress;
        } else {
            progressMinuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        // The captcha row is visible only when the switch is 1, and the first code is drawn here
        // so checkAuthCode has something to compare against.
        if (authCodeSwitch == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        List<String> listAddr = app.spUtils.getArray("addr_trade_qq");
        String selectAddr = app.spUtils.getString("select_addr_trade_qq");
        // Derives the default server list for connectTradeServer from the stored addresses and the
        // selected address key.
        this.addressList = filterByKeyword(listAddr, selectAddr);
    }

    /**
     * Shows the clear button only while the account field holds text, including text set in code
     * such as the masked saved account.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Looks up every view, reads the captcha switch and restores app.COUNTQQ before initView uses
     * them.
     */
    @Override
    public void initData() {

        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);

        MIniFile iniFile = app.getMIniFile();
        authCodeSwitch = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) rootView.findViewById(R.id.et_user);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        progressMinuteText = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = (ImageView) rootView.findViewById(R.id.iv_user);

        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);

        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(context);

        // app.COUNTQQ is the highest numbered saved-account slot; removeDuplicateAccount and
        // saveAccount both use it.
        app.COUNTQQ =app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountTextWatcher);

        //设置"检查隐私"可点击
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);

        bindListeners();
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * iv_accType also gets this listener in initBase; setting the listener a second time only
     * replaces it. The password field's touch handling comes from ListenerUtil and is built around
     * keyBoardDialog.
     */
    protected void bindListeners() {
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * The order of the branches matters. Any non-zero request that returns RESULT_CANCELED
     * finishes the host activity first, so cancelling the agreement (100) or protocol (200) screen
     * ends the login instead of continuing it. Results 100 with RESULT_OK, 100 with 101, 200 with
     * 10 and 200 with 101 all continue through proceedLogin.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0, the account manager, is the only request whose cancellation leaves the screen
        // open.
        if (requestCode != 0 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            // Any request that returns resultCode 577 supplies account_qq_zjzh. data is read
            // without a null check, so such a result has to carry an Intent.
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());

        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            proceedLogin();
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // 200 with RESULT_OK chains straight into the agreement-sign screen under request 100.
            // The flag stops checkRiskInfo from sending the user back to the protocol screen.
            fromSignProtocol = true;
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 1);
            bundle.putBoolean("isFromLogin", true);
            bundle.putString("title_name", "协议签署");
            Postcard postcard = ARouter.getInstance().build("/pdf/activity/XiNanAgreementSignActivity");
            postcard.with(bundle);
            // LogisticsCenter.completion resolves the ARouter path to a destination class, which
            // allows a plain Intent to be started with a request code.
            LogisticsCenter.completion(postcard);
            Intent intent = new Intent(getActivity(), postcard.getDestination());
            intent.putExtras(postcard.getExtras());
            startActivityForResult(intent, 100);
        } else if (requestCode == 100 && resultCode == 101) {
            proceedLogin();
        } else if (requestCode == 200 && resultCode == 10) {
            proceedLogin();
        } else if (requestCode == 200 && resultCode == 101) {
            //签署协议后的逻辑
            proceedLogin();
        }
    }

    @Override
    public void onClick(View v) {
        int num = v.getId();
        if (num == R.id.btn_login_trade) {
            // The checks run in this order: network, empty account, empty password, captcha,
            // privacy. Each failure returns before any connection is attempted.
            String account = accountEdit.getText().toString().trim();

            tradePassword = passwordEdit.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            // qqAccount, the value later sent and saved, is derived from the field text and the
            // stored zjzhAccount.
            qqAccount = StringUtils.replaceIfMasked(account, zjzhAccount);
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode()) {
                return;
            }

            if (!checkPrivacyChecked(R.id.cb_agree)){
                return;
            }

            // A missing phone-state permission only shows a tip. The login continues with whatever
            // identifier values app already holds.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                this.app.IMEI = NetUtils.getIMEI(getActivity());
                this.app.IMSI = NetUtils.getIMSI(getActivity());
                this.app.ICCID = NetUtils.getICCID(getActivity());
                this.app.LINENUMBER = NetUtils.getLineNumber(getActivity());
            }

            // Both dialog buttons continue to connectTradeServer, so the storage permission never
            // blocks the login. The 200 passed here is the dialog's own argument.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionTipDialogUtils.getInstance().showPermissionExternalStorageTip(getActivity(), new PermissionTipDialogUtils.PermissionOnclickLisenner() {
                    @Override
                    public void cancle() {
                        connectTradeServer(addressList);
                    }

                    @Override
                    public void confirm() {
                        connectTradeServer(addressList);
                    }
                }, false, 200);
            } else {
                connectTradeServer(addressList);
            }
        } else if (num == R.id.layout_loginqq_on) {
            loginPopupWindow = new LoginPopupWindow(getActivity(), 0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String num) {
                        // The chosen minutes are shown, saved under ProgressTimeQQ_progress and
                        // copied to app.ProgressTimeQQ, which is the same pair of values initView
                        // restores.
                        progressMinuteText.setText(num + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", num);
                        app.ProgressTimeQQ = num;
                    }
                });
            }

        } else if (num == R.id.iv_user) {
            Intent mIntent2 = new Intent(getActivity(), AccountManageActivity.class);
            mIntent2.putExtra("from_which_page_account", 13);
            // Request code 0 is the one whose RESULT_CANCELED result does not finish the host
            // activity.
            startActivityForResult(mIntent2, 0);
        } else if (num == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (num == R.id.iv_accType) {

            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one type or none configured there is nothing to choose, so the dialog is
            // skipped. The same rule applies to verification types below.
            if (accountTypes.size() <= 1) {
                return;
            }

            showAccountTypeDialog(accountTypes);
        } else if (num == R.id.bt_check) {
            if (safeTypes.size() <= 1) {
                return;
            }

            showSafeTypeDialog(safeTypes);
        } else if (num == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * Counts the positions where str occurs, searching again one character after each match, so
     * overlapping matches are counted. The -2 start becomes -1 and then 0 on the first pass.
     * Example: for "a|b|c" and "|", matches are found at 1 and 3, the search from 4 gives -1, and
     * the result is 2.
     */
    private int countOccurrences(String paramsList, String str) {
        int i = -2;
        int l = 0;
        while (i != -1) {
            if (i == -2)
                i = -1;
            i++;
            i = paramsList.indexOf(str, i);
            if (i != -1)
                l++;
        }
        return l;
    }

    /**
     * Resets the chooser flag, shows progress and rebuilds app.mTradeqqNet from the given list. A
     * null net means there is no usable address, and the progress is removed.
     */
    private void connectTradeServer(List<String> listAddr) {
        addressDialogShowing = false;

        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(listAddr);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // The handler is set before connecting so that replies reach this fragment's mainHandler.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // When not connected, only startKeepAlive is called and the method returns.
        // startConnection is used only when a connection already exists.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
            return;
        }
        app.mTradeqqNet.startConnection("20090514.01");
    }

    /**
     * Runs on the main thread because it updates views. Events with no broker are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) {
            return;
        }
        // updateBroker rewrites addr_trade_qq first, so the default list rebuilt on the next line
        // reflects the new broker. The broker is then persisted so that initBase can restore it.
        updateBroker(brokersInfo);
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    /**
     * Labels each stored address with its '|'-separated field at position 2. The address equal to
     * app.mConnectAddress.qqAddress is marked and preselected; if none matches, position 0 is
     * preselected. Picking one reconnects using a list of just that address.
     */
    private void showAddressChooser() {
        List<String> listAddr = app.spUtils.getArray("addr_trade_qq");
        String currentAddr = app.mConnectAddress.qqAddress;
        // Without stored addresses no chooser appears, and the error dialog's OK button then only
        // closes that dialog.
        if (listAddr == null || listAddr.size() < 1) {
            return;
        }

        List<String> listName = new ArrayList<>();
        int selectIndex = 0;
        for (int i = 0, size = listAddr.size(); i < size; ++i) {
            String addr = listAddr.get(i);
            String name = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, currentAddr)) {
                name += " (当前连接服务器)";
                selectIndex = i;
            }
            listName.add(name);
        }
        addressDialogShowing = true;
        SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(context);
        singleChoiceDialog.setTitle("选择交易服务器");
        singleChoiceDialog.setData(listName, selectIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String selectValue, int selectIndex) {
                List<String> selectedAddr = new ArrayList<>();
                // listAddr is captured from the enclosing method, so the chosen index points into
                // the same list the labels were built from.
                selectedAddr.add((String) listAddr.get(selectIndex));
                L.i("address==选择==>" + selectedAddr.get(0));
                connectTradeServer(selectedAddr);
                addressDialogShowing = false;
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * 更换券商
     *
     * @param mBrokersInfo
     */
    private void updateBroker(BrokersInfo mBrokersInfo) {
        brokerNameText.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        // The icon resource name is appicon_ plus the broker code; code 12, for example, looks up
        // mipmap appicon_12. getIdentifier returns 0 when no such resource exists, and login_icon
        // is used instead.
        String idString = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(idString, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        /**1.选中券商后,刷新本地交易地址缓存**/
        List<String> listAddr = new ArrayList<>();
        // A HashSet merges addresses found in both sources, so addr_trade_qq holds each address
        // once, in no guaranteed order.
        Set<String> listTemp = new HashSet<>();
        int nCount;
        int i;
        // The first source is the addr_list preference. Values for the keys addr1, addr2 … are
        // read using '=' and ',' as separators.
        String serverAddrList = app.spUtils.getString("addr_list");

        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters gives an upper bound for N, and scanning stops at the
            // first key that has no value.
            nCount = countOccurrences(serverAddrList, "|");
            String strList;
            for (i = 1; i <= nCount; i++) {
                strList = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(strList)) {
                    break;
                }
                // Keeps entries that contain the broker name and do not contain 股票, storing only
                // the text before the first '|'.
                if (strList.contains(mBrokersInfo.qsName) && !strList.contains("股票")) {
                    L.i(TAG, "serveraddr:" + strList);
                    listTemp.add(strList.split("\\|")[0]);
                }
            }
        }

        // The second source is the add key in the addr_list section of the bundled brokers.cfg
        // asset. It is filtered the same way.
        MIniFile mIniFile = new MIniFile();
        mIniFile.setData(mIniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        nCount = countOccurrences(addrList, "|");
        for (i = 1; i <= nCount; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                listTemp.add(addr.split("\\|")[0]);
            }
        }
        listAddr.addAll(listTemp);

        for (String s : listAddr) {
            L.i(TAG, "Final addr--->" + s);
        }
        // Saves the merged list, then resets the app configuration and reloads tradeCfg so that
        // the account types and verification types follow the new broker.
        app.spUtils.putArray(listAddr, "addr_trade_qq");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * Handles only request 122. If permission is granted, the identifiers are read from the
     * device; otherwise fixed placeholder values are stored. The login then continues either way
     * with addressList.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.app.IMEI = NetUtils.getIMEI(context);
                this.app.IMSI = NetUtils.getIMSI(context);
                this.app.ICCID = NetUtils.getICCID(context);
                this.app.LINENUMBER = NetUtils.getLineNumber(context);
            } else {
                this.app.IMEI = "NoPermissionGetIMEI";
                this.app.IMSI = "NoPermissionGetIMSI";
                this.app.ICCID = "";
                this.app.LINENUMBER = "";
            }
            connectTradeServer(addressList);
        }
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Generates a 4-character code and sets its drawn image as the view background.
        currentAuthCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(currentAuthCode));
        authCodeGenerator.createAuthCode(currentAuthCode).getBitmap().recycle();
        // In debug builds with safeType 0, the field is prefilled with the code. Otherwise, in
        // release builds, the field is cleared on every refresh.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(currentAuthCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Requires the captcha only when safeType is 0 and authCodeSwitch is 1; every other
     * combination passes.
     */
    private boolean checkAuthCode() {

        if (safeType != 0) {
            return true;
        }

        String authCode = authCodeEdit.getText().toString().trim();
        if (authCodeSwitch != 1) {
            return true;
        }

        if (authCode.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }

        // The comparison uses equals and is case-sensitive. A mismatch draws a new code, so the
        // same code cannot be tried twice.
        if (!currentAuthCode.equals(authCode)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * Stays silent while the address chooser is open. OK opens the server chooser so the user can
     * retry with another address; Cancel only closes the dialog. Exceptions from showing the
     * dialog are logged, not rethrown.
     */
    private void showErrorDialog(final String strInfo) {
        if (addressDialogShowing) {
            return;
        }

        try {

            // Removes any dialog already showing, so only one error dialog is ever on screen.
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }

            tipDialog = new DialogUtils(context, "提示", strInfo, null, true);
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
     * 加载本地配置
     */
    private void loadTradeConfig() {

        // Reads the 账号类型 and 安全方式 entries from the login section. Each entry holds '|'-separated
        // items, and each item holds ','-separated fields. Account types take their label from
        // field 1 and their code from field 2; verification types take their code from field 3.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String loginCfg = tradeCfg.ReadString("login", "账号类型", "");
        String safeCfg = tradeCfg.ReadString("login", "安全方式", "");


        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + loginCfg);
        L.i(TAG, "安全方式:" + safeCfg);

        String[] strItem = loginCfg.split("\\|");
        // An empty entry splits into one empty item, so the selector icon is hidden for an empty
        // config as well as for a single type.
        if (strItem.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();

        if (strItem.length > 0) {
            for (int i = 0; i < strItem.length; ++i) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(strItem[i], 1, ',');
                kv.code = STD.getValueInt(strItem[i], 2, ',');
                STD.getValueInt(strItem[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        //读取选中的账号类型
        int index = app.spUtils.getInt("account_type_qq", -1);
        // The saved value is a code, not a position. When nothing is saved, the first item's code
        // is used; accountTypes always has that item unless the entry consists only of '|'.
        if (index == -1) {
            index = accountTypes.get(0).code;
        }

        if (index == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = index;

        strItem = safeCfg.split("\\|");
        safeTypes.clear();
        if (strItem.length > 0) {
            for (int i = 0; i < strItem.length; ++i) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(strItem[i], 1, ',');
                kv.code = STD.getValueInt(strItem[i], 3, ',');
                STD.getValueInt(strItem[i], 2, ',');
                safeTypes.put(i, kv);
            }
        }

        // Runs after safeTypes is rebuilt, because it reads from that list.
        updateAuthCodeView();

    }

    /**
     * label is shown in the choice dialogs; code is what gets persisted, compared and sent.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Does nothing when safeTypes is empty. Otherwise safeType becomes the saved code, or the
     * first item's code, and the saved code is not checked against the list.
     */
    private void updateAuthCodeView() {
        //读取选中的安全方式
        if (safeTypes.size() > 0) {
            int index = app.spUtils.getInt("auth_code_qq", -1);
            if (index == -1) {
                index = safeTypes.get(0).code;
            }
            // With a single verification type, the view follows that item's code. The choice
            // button is hidden for code 0 and shows the item's label otherwise.
            if (safeTypes.size() == 1) {
                if (safeTypes.get(0).code == 0) {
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
                    checkButton.setText(safeTypes.get(0).label);
                }
            } else {

                // With several types, the button shows the label whose code matches. Code 0 shows
                // the captcha image; any other code hides it and turns the field into masked
                // numeric input.
                for (int i = 0; i < safeTypes.size(); ++i) {
                    if (safeTypes.get(i).code == index) {
                        checkButton.setText(safeTypes.get(i).label);
                        break;
                    }
                }

                if (index == 0) {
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
            safeType = index;
        }

    }

    /**
     * Preselects the item whose code equals safeType: the last match if codes repeat, or position
     * 0 if none match. A choice saves its code under auth_code_qq and switches the field between
     * captcha mode and masked numeric mode. Unlike updateAuthCodeView, this leaves the button
     * visible.
     */
    private void showSafeTypeDialog(SparseArray<KeyValue> strArray) {

        String[] items = new String[strArray.size()];

        int current = 0;
        for (int i = 0; i < strArray.size(); ++i) {
            if (strArray.get(i).code == safeType) {
                current = i;
            }
            items[i] = strArray.get(i).label;
        }

        MultifunctionDialog mMultifunctionDialog = new MultifunctionDialog(getActivity());
        mMultifunctionDialog.showChoiceWithSelection(items, current, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int index) {
                app.spUtils.putInt("auth_code_qq", strArray.get(index).code);
                safeType = strArray.get(index).code;
                if (strArray.get(index).code == 0) {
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

                checkButton.setText(choice);
            }
        });
        mMultifunctionDialog.show();
    }

    /**
     * Preselects the current accountType the same way. A choice saves its code under
     * account_type_qq, and code 7 selects the alternative label, matching loadTradeConfig.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> strArray) {

        String[] items = new String[strArray.size()];

        int current = 0;
        for (int i = 0; i < strArray.size(); ++i) {
            if (strArray.get(i).code == accountType) {
                current = i;
            }
            items[i] = strArray.get(i).label;
        }

        MultifunctionDialog mMultifunctionDialog = new MultifunctionDialog(getActivity());
        mMultifunctionDialog.showChoiceWithSelection(items, current, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int index) {
                app.spUtils.putInt("account_type_qq", strArray.get(index).code);

                accountType = strArray.get(index).code;

                if (strArray.get(index).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        mMultifunctionDialog.show();
    }

    private void sendLoginRequest(String account, String password, int accountType, String ipAddr) {

        L.i(TAG, "IMEI:" + app.IMEI);
        //构造登录数据
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        // Combines the arguments, the device identifiers cached on app and the current safeType.
        // att and market are fixed values.
        tradeLoginBean.type = accountType;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = password;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ipAddr;
        tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        // Model name and Android release, joined by a comma.
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }

        tradeLoginBean.fileVersion = app.fileVersion;
        // Nothing is sent when app.mTradeqqNet is null, but the bean is still serialized under
        // qqlogin_info.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginBean);
        }
        app.spUtils.putString("qqlogin_info",new Gson().toJson(tradeLoginBean));
    }

    /**
     * Looks up the IP asynchronously. On failure it falls back to the local address, so a login
     * request is sent in both cases.
     */
    public void queryIpAndLogin(final String strAcc, final String strPwd, final int nType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ipAddress) {
                sendLoginRequest(strAcc, strPwd, nType, ipAddress);
            }

            @Override
            public void doFailure() {
                String strIP = NetUtils.getLocalIpAddress();
                sendLoginRequest(strAcc, strPwd, nType, strIP);
            }
        });
    }

    /**
     * The account and trade password come from app.qqAccountInfo, which holds them only after the
     * success branch of dispatchMessage has filled it.
     */
    private void sendModifyPwdRequest(String pwd, String newPwd, int type) {
        ModfiyPwdBean mModfiyPwdBean = new ModfiyPwdBean();
        mModfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mModfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mModfiyPwdBean.pwd = pwd;
        mModfiyPwdBean.newPwd = newPwd;
        mModfiyPwdBean.pwdType = type;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(mModfiyPwdBean);
        }
    }

    /**
     * Messages from mTradeqqNet drive the flow by what and arg1. For what 100: arg1 0 sends the
     * login request, 1 records the credentials and runs checkRiskInfo, and 25 completes the login
     * after a password change. What 102, 106 and 204 end the attempt with an error.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    // Both passwords are read again at this point, so edits made while connecting
                    // are the ones sent.
                    tradePassword = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(qqAccount, tradePassword, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    //qq登录成功
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    checkRiskInfo();

                } else if (msg.arg1 == 18) {

                    if (msg.arg2 == 11) {
                        L.d("lihua", "电子协签推送的pdf");
                    }

                } else if (msg.arg1 == 25) {
                    // Uses the same completion steps as the normal branch of proceedLogin, after
                    // recording the new command password.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    saveAccountAndNotify();
                    saveLoginTime();
                    getActivity().finish();
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String info = (String) msg.obj;
                    // Only for qsdm 34: a reply containing the machine-binding text switches
                    // safeType to 1 and sends the login again without dismissing the progress.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (info.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            //在请求登录一次，其他不动
                            queryIpAndLogin(qqAccount, tradePassword, accountType);
                            return;
                        }
                    }
                    dismissProgress();

                    // Connection-failure text opens the error dialog with the server chooser and
                    // returns before the captcha refresh below.
                    if (info.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Any other text is shown in a message dialog only when no error dialog is
                    // already up.
                    if ((tipDialog == null || !tipDialog.isShowing()))
                        showMessageDialog((String) msg.obj);
                }
                refreshAuthCode();
                break;
            case 106:
                dismissProgress();
                // arg1 1 offers the server chooser. Any other value shows the message text, if
                // there is one, as a toast.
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
                // Checks connectivity again to choose between the server-chooser dialog and a
                // network toast.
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
     * 检查风险测评信息
     */
    private void checkRiskInfo() {
        // With no risk text, the login continues directly. Otherwise a dialog shows RiskInfo,
        // MutualInfo supplies the button data, and the value of the pressed item picks the next
        // step.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle data = new Bundle();
            data.putString("dialog_content", riskInfo);
            data.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(data);
            String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(item -> {
                dialog.dismiss();

                // Values 9 and 6 open the electronic protocol screen (request 200) when
                // SignElecFlag is set and signing has not yet happened; otherwise they open the
                // agreement screen (request 100).
                if ("9".equals(item.value) || "6".equals(item.value)) {
                    if (app.qqAccountInfo.mBasicInfo.SignElecFlag && !fromSignProtocol) {//电子签署-判断是否已经签署电子合约
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_where", 1);
                        bundle.putBoolean("isFromLogin", true);
                        Postcard postcard = ARouter.getInstance().build("/pdf/activity/XiNanElectronicProtocolSignActivity");
                        postcard.with(bundle);
                        LogisticsCenter.completion(postcard);
                        Intent intent = new Intent(getActivity(), postcard.getDestination());
                        intent.putExtras(postcard.getExtras());
                        startActivityForResult(intent, 200);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_where", 1);
                        bundle.putBoolean("isFromLogin", true);
                        bundle.putString("title_name", "协议签署");
                        Postcard postcard = ARouter.getInstance().build("/pdf/activity/XiNanAgreementSignActivity");
                        postcard.with(bundle);
                        LogisticsCenter.completion(postcard);
                        Intent intent = new Intent(getActivity(), postcard.getDestination());
                        intent.putExtras(postcard.getExtras());
                        startActivityForResult(intent, 100);
                    }
                } else if ("2".equals(item.value)) {
                    proceedLogin();
                } else if ("3".equals(item.value) || "4".equals(item.value)) {
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_where", 1);
                        bundle.putString("title_name", item.label);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other value continues unless ForceRiskBJ is "1". In that case the dialog
                    // only closes and the login stops with the connection already made.
                    if (StringUtils.isEmpty((CharSequence) forceRiskBJ) || !TextUtils.equals("1", forceRiskBJ)) {
                        proceedLogin();
                    }
                }
            });
            // The tag "riskInfo" identifies the dialog in the fragment manager.
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /**
     * 继续登录流程
     */
    private void proceedLogin() {

        // loginType "1" requires a password change first, and completion then happens in the arg1
        // 25 branch of dispatchMessage. Any other value completes the login straight away.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {//修改登录密码
            showChangePwdDialog();
        } else {
            app.isTradeLogin = true;
            saveAccountAndNotify();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 保存用户的登录信息，并发送登录成功事件
     */
    private void saveAccountAndNotify() {
        // Saves qqAccount as the last-used account shown next time, rewrites the saved-account
        // slots, then posts LoginEvent(1, 3) for subscribers.
        app.spUtils.putString("account_qq", this.qqAccount);
        /**
         * 检查用户名是否有重复的。重复则删除
         */
        removeDuplicateAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));//登录成功
    }

    /**
     * Scans slots QQ_Account0 through QQ_AccountCOUNTQQ and clears only the first slot whose
     * accName equals qqAccount. saveAccount then writes the account into a new slot, and the count
     * is persisted. Example: with COUNTQQ 2 and the account in slot 1, slot 1 is cleared, the
     * account goes to slot 3 and 3 is stored.
     */
    private void removeDuplicateAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            // getUser is called twice per slot: once for the null check and once for the name
            // comparison.
            if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, qqAccount)) {
                AccountTool.clearUser(spUtils, "QQ_Account" + i);
                break;
            }
        }
        // This code never reuses cleared slots and never lowers the count.
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 更新登录密码
     */
    private void showChangePwdDialog() {
        // Inflates the command-password layout, and the confirm choice passes that same view to
        // modfiyPwd.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog passwordDialog = new MultifunctionDialog(context);
        passwordDialog.setMessageTitle("修改口令");
        passwordDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int index) {
                modfiyPwd(view);
            }
        });
        passwordDialog.show();
    }

    private void saveAccount() {
        // COUNTQQ is raised before saving so the new entry lands in a fresh slot.
        app. COUNTQQ = app.COUNTQQ + 1;
        Account account = new Account();
        account.accName = qqAccount;
        account.accPwd = tradePassword;
        // Adds one Shares entry, named by gdzh, for each holder in app.qqAccountInfo.gdzhList.
        for (AccountInfo.StockHolderInfo stockHolderInfo : app.qqAccountInfo.gdzhList) {
            String sharesName = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = sharesName;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }


    /**
     * 将登录时间保存到本地
     */
    private void saveLoginTime() {
        // Formats the current time in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", "" + date);
    }

    public void modfiyPwd(View view) {
        EditText pwd = view.findViewById(R.id.et_pwd);
        EditText newPwd = view.findViewById(R.id.et_newPwd);
        EditText surePwd = view.findViewById(R.id.et_confirmPwd);
        // Checks the old, new and confirm fields in that order. Each is trimmed, an empty field
        // stops the method with a toast, and the new and confirm values must match.
        String oldPwd = pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwdTrim = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdTrim)) {
            showToast("请输入新密码");
            return;
        }
        String surePwdTrim = surePwd.getText().toString().trim();
        if (TextUtils.isEmpty(surePwdTrim)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwdTrim, surePwdTrim)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Stored before sending so that the arg1 25 branch of dispatchMessage can record the new
        // value on success.
        commandPassword = newPwdTrim;
        sendModifyPwdRequest(oldPwd, newPwdTrim, 4);
    }
}
