/*
 * Runs the login screen for a trading account that connects through app.mTradeqqNet. initData
 * finds the views and reads the captcha switch. initView relies on those views: it loads the
 * broker config, which sets account types and authentication methods, and restores the last
 * account and auto-logout minutes. The login button checks the input, reads device identifiers and
 * calls connectTradeServer. Server replies come back through mainHandler into dispatchMessage,
 * which sends the login request and then leads the user through hint, risk and password dialogs
 * until doAfterSdxSucess saves the account, posts a LoginEvent and finishes the activity. Picking
 * a broker rebuilds the trade address list and reloads the config; account, tradePwd, accountType,
 * safeType and authCode are shared across all these steps.
 */
package com.brisavex.ui.huaan.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import com.google.gson.Gson;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.brisavex.ui.huaan.sdx.HuaAnAgreementSignActivity;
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
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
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

public class HuaAnQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HuaAnQLLoginQQFragment.class.getSimpleName();
    /**
     * Serializes the saved account records through AccountTool in saveAccountRecord and
     * saveQqUser.
     */
    public Gson gson = new Gson();
    private EditText accountInput;
    private EditText pwdInput;
    private TextView brokersNameView;
    private ImageView brokersIconView;
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout loginPopupLayout;
    private LoginPopupWindow loginPopup;
    private TextView loginMinuteView;
    private TextView clearButton;
    /**
     * Fetched lazily from app.getTradeCfg in loadBrokerConfig, and replaced in applyBrokers after
     * the app resets its configuration file.
     */
    private MIniFile tradeCfg = null;
    /**
     * Full account used for login and for saved records. onClick sets it from the typed text,
     * which may be masked, together with accountZjzh.
     */
    private String account;
    private String tradePwd;
    /**
     * Full account behind the masked text in accountInput. initView sets it from the saved
     * account_qq, and onActivityResult sets it from the account-manage result.
     */
    private String accountZjzh;
    /**
     * In dispatchMessage this holds the text from authCodeInput. In modfiyPwd it holds the new
     * password, so the arg1 25 reply can copy it into mBasicInfo.
     */
    private String commandPwd;
    /**
     * Code of the chosen entry in accountTypes. Code 7 switches the label to the customer-number
     * wording; every other code shows the fund-account wording.
     */
    private int accountType;
    /**
     * Code of the chosen authentication method. 0 means the image captcha is checked locally in
     * validateInput. 4 sends the typed code as safePwd in sendLoginRequest. Code 1 is forced when
     * dispatchMessage retries a login.
     */
    private int safeType;
    /**
     * -1 until initData reads LoginAuthCode/authcode with a default of 0. Only the value 1 shows
     * the captcha layout and makes validateInput compare the code.
     */
    private int authCodeMode = -1;
    /**
     * Latest generated captcha text. refreshAuthCode replaces it, and validateInput compares it
     * with the typed value.
     */
    private String authCode;
    private AuthCode authCodeGenerator = new AuthCode();
    private ImageView accountManageIcon;
    private EditText authCodeInput;
    private ImageView authCodeImage;
    private Button checkButton;
    private RelativeLayout authCodeLayout;
    /**
     * Keys are positions 0..n-1, set in loadBrokerConfig, so get(i) works as an index in the
     * dialog loops.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Built by the arg1 36 reply, filled with choices by the arg1 37 reply, and passed whole to
     * RiskCheckActivity on the arg1 39 reply.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    private DialogUtils messageDialog;
    /**
     * True while the server choice dialog is open. It stops showErrorDialog from stacking another
     * dialog on top. The dialog callback and connectTradeServer reset it.
     */
    private boolean addressDialogShowing;
    /**
     * Addresses tried by the login button and after the permission result. initView fills it, and
     * applyBrokers refills it.
     */
    private List<String> tradeAddresses;
    /**
     * Sent as ProtocalIndex in both risk queries and passed to RiskCheckActivity.
     */
    private String protocolIndex;
    /**
     * 文件管理实例
     */
    public SPUtils prefs;
    /**
     * Shows the clear button only while the account field has text, so clearing the field also
     * hides the button.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Opens broker selection. The chosen broker comes back as a BrokersEvent handled by onEvent,
     * not as an activity result.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                Intent brokersIntent = new Intent(context, QLSelectBrokersActivity.class);
                startActivity(brokersIntent);
            }
        }
    };

    /**
     * Besides returning the layout, this may start AuthCodeActivity with request code 1. It does
     * so when the INI SmsSwitch/switch value is 1 and no phone is saved yet. If that activity
     * returns RESULT_CANCELED, onActivityResult finishes the host activity.
     */
    @Override
    public int getLayoutId() {
        // 短信开关 是否开启 1是开,0是关
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1) {
            String phoneTemp = app.spUtils.getString("phone");
            if (TextUtils.isEmpty(phoneTemp)) {
                // 跳到发送验证码界面
                Intent smsIntent = new Intent(getActivity(), AuthCodeActivity.class);
                smsIntent.putExtra("from_which_page", 9);
                startActivityForResult(smsIntent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }


    /**
     * 初始化base UI
     */
    public void initBase() {
        // 非默认券商时
        if (this.app.getMIniFile().ReadInt("login", "qsdm", -1) == 0) {
            //选择后回显券商
            if (this.app.spUtils.getInt("brokers_code") != 0) {
                // Rebuilds the broker from the code and name saved by onEvent. applyBrokers then
                // loads that broker's addresses and config, so loadBrokerConfig runs here and
                // again in initView.
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                applyBrokers(app.mBrokersInfo);
            } else {
                // With no saved broker, only the prompt text is shown, and tradeAddresses keeps
                // what initView reads from prefs.
                brokersNameView.setText("请选择券商");
            }

            rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

            // 可输入选择券商
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                // The broker row can be tapped only when no broker is set or isGpLogin is false.
                rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }

    }

    /**
     * iv_accType gets this fragment as its listener here as well as in initBase; the later call
     * replaces the earlier one with the same listener. The password field gets a touch listener
     * built from keyBoardDialog.
     */
    protected void bindClickListeners() {
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        accountManageIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        pwdInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Runs initBase first, because it may set a broker and refill tradeAddresses. loadBrokerConfig
     * then sets accountType and safeType before the captcha is drawn.
     */
    @Override
    public void initView() {
        initBase();
        loadBrokerConfig();
        //回显当前登陆的账号
        String account = app.spUtils.getString("account_qq");
        // The field shows a masked account, while accountZjzh keeps the full value so onClick can
        // map the masked text back. The cursor goes to the end of the shown text.
        if (!TextUtils.isEmpty(account)) {
            accountZjzh = account;
            accountInput.setText(StringUtils.maskSensitive(account));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
        //回显自动退出界面时间
        String progress = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved value overrides app.ProgressTimeQQ. Without one, the app's current value is
        // shown unchanged.
        if (!TextUtils.isEmpty(progress)) {
            loginMinuteView.setText(progress + "分钟");
            app.ProgressTimeQQ = progress;
        } else {
            loginMinuteView.setText(app.ProgressTimeQQ + "分钟");
        }
        // authCodeMode was read in initData. When the mode is 1, refreshAuthCode draws the first
        // code, so validateInput has an authCode to compare against.
        if (authCodeMode == 1) {// 开启了验证码
            authCodeLayout.setVisibility(View.VISIBLE); // 显示 验证码界面
            refreshAuthCode();
        } else {//关闭了验证码
            authCodeLayout.setVisibility(View.GONE);  // 隐藏  验证码界面
        }
        //可用服务器
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

    }


    /**
     * Checks old, new and confirm fields in that order and stops at the first empty one with a
     * toast. Matching new and confirm values are stored in commandPwd before the request, so the
     * arg1 25 reply can record it.
     */
    public void modfiyPwd(View dialogView) {
        EditText et_pwd = dialogView.findViewById(R.id.et_pwd);
        EditText et_newPwd = dialogView.findViewById(R.id.et_newPwd);
        EditText et_conformPwd = dialogView.findViewById(R.id.et_confirmPwd);
        String pwd = et_pwd.getText().toString().trim(); // 原密码
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim(); // 新密码
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_conformPwd.getText().toString().trim(); // 确认密码
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        this.commandPwd = newPwd;
        modifyPassword(pwd, newPwd, 4);
    }

    /**
     * Request 1 cancelled closes the whole activity, because getLayoutId started that request for
     * a missing phone. resultCode 577 is checked before request 100, for any request code, and
     * takes the chosen full account. Request 100 with RESULT_OK is the agreement-sign page
     * confirming, which finishes the login flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            //选择账户返回的界面
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }else if (requestCode==100 && resultCode==Activity.RESULT_OK){
            //协议签署页面点了确定
            doAfterSdxSucess();
        }

    }

    /**
     * The login branch checks, in order, network, account, password, captcha and the
     * READ_PHONE_STATE permission, and returns at the first failure. Only the last step starts a
     * connection.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 登录按钮
        if (id == R.id.btn_login_trade) {
            String inputAccount = accountInput.getText().toString().trim();
            tradePwd = pwdInput.getText().toString().trim();
            // 各参数验证
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(inputAccount)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // account comes from StringUtils.replaceIfMasked using the typed text and
                // accountZjzh, the full value kept behind the masked display.
                account = StringUtils.replaceIfMasked(inputAccount, accountZjzh);
            }
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!validateInput()) {// 验证未通过
                return;
            }
            // Without the phone-state permission, only a tip is shown here. A later
            // onRequestPermissionsResult with code 122 reads the identifiers, or fills in
            // placeholders, and then connects.
            if (ContextCompat.checkSelfPermission(requireActivity(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                //未授予读取手机状态权限时提示
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, true);
            } else {
                // These app fields are copied into TradeLoginBean by sendLoginRequest once the
                // connection reply arrives.
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTradeServer(tradeAddresses);
            }
        } else if (id == R.id.layout_loginqq_on) {// 自动退出界面连接
            // 实例化LoginPopupWindow
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            // 显示窗口
            if (loginPopup.isShowing()) {// 如果当前界面正在显示则让它消失
                loginPopup.dismiss();// 取消显示
            } else {
                //底部居中
                loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);// 依赖于父控件显示
                loginPopup.isShowing();
                // Writes the chosen minutes to the same three places initView reads back: the
                // label, ProgressTimeQQ_progress in prefs, and app.ProgressTimeQQ.
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {// 回调
                    @Override
                    public void onInput(String mystring) {
                        loginMinuteView.setText(mystring + "分钟");  // 显示
                        app.spUtils.putString("ProgressTimeQQ_progress", mystring);    // 保存
                        app.ProgressTimeQQ = mystring;  // 保存全局
                    }
                });
            }
        } else if (id == R.id.iv_user) {// 管理账户
            // Request 0. The chosen account returns with resultCode 577 and is handled in
            // onActivityResult.
            Intent manageAcountIntent = new Intent(getActivity(), AccountManageActivity.class);
            manageAcountIntent.putExtra("from_which_page_account", 13);
            startActivityForResult(manageAcountIntent, 0);
        } else if (id == R.id.iv_authCode) {  // 刷新验证码
            refreshAuthCode();
        } else if (id == R.id.iv_accType) { // 点击选择账号类型
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With zero or one type there is nothing to choose. loadBrokerConfig also hides this
            // icon when the config lists at most one type.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {// 点击选择认证方式
            // The same guard applies to authentication methods. With one method,
            // updateAuthCodeView has already set the field and button.
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            // Emptying the field triggers accountTextWatcher, which hides the clear button.
            accountInput.setText("");
        }

    }

    /**
     * 券商服务中心选择券商后回调
     *
     * @param baseEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent baseEvent) {
        // A null broker is ignored. Otherwise the broker is applied at once, and its code and name
        // are saved so initBase can restore it the next time the screen opens.
        BrokersInfo mBrokersInfo = baseEvent.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        applyBrokers(mBrokersInfo);
        app.spUtils.putInt("brokers_code", mBrokersInfo.qsdm); //回显本次选择的券商
        app.spUtils.putString("brokers_name", mBrokersInfo.qsName);	//回显本次选择的券商
    }


    /**
     * 显示交易服务器选择对话框
     */
    private void showTradeAddressDialog() {
        // Each label is field 2 of a '|'-separated address entry, read by STD.getValue. The entry
        // equal to app.mConnectAddress.qqAddress gets a current-server suffix and becomes the
        // preselected item. For example, if the third entry matches, select is 2. With no saved
        // list, no dialog is shown.
        List<String> serverList = app.spUtils.getArray("addr_trade_qq");
        String qqAddress = app.mConnectAddress.qqAddress;
        if (serverList == null || serverList.size() < 1) {
            return;
        }
        List<String> formatAddr = new ArrayList<>();
        int select = 0;
        int i = 0;
        for (String addr : serverList) {
            String format = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, qqAddress)) {
                format += " (当前连接服务器)";
                select = i;
            }
            formatAddr.add(format);
            i++;
        }
        // Set before showing so that showErrorDialog stays quiet while the user picks. It is
        // cleared again in the callback and in connectTradeServer.
        addressDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        // which indexes serverList directly, because formatAddr was built in the same order. The
        // connection is then retried with only the chosen address.
        dialog.setData(formatAddr, select, (choice, which) -> {
            List<String> resultAddrList = new ArrayList<>();
            resultAddrList.add(serverList.get(which));
            L.i("address==选择==>" + resultAddrList.get(0));
            //调用登录
            connectTradeServer(resultAddrList);
            addressDialogShowing = false;
        });
        dialog.show();
    }

    /**
     * 更新了默认密码 时弹出
     */
    private void showModifyPwdDialog() { // 弹框

        // Any choice reported by the dialog runs modfiyPwd with the inflated view, which reads the
        // three password fields from it.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request 122 is handled. If grantResults is empty or the permission is denied, fixed
        // placeholder identifiers are used instead. Either way the connection proceeds with
        // tradeAddresses.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            }
            connectTradeServer(tradeAddresses);
        }

    }

    /**
     * Must run before initView, which uses these views and authCodeMode. app.COUNTQQ is loaded
     * from QQACCOUNTVELUE, the highest record index used by saveAccountRecord.
     */
    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE); // 隐藏标题栏
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        brokersNameView = (TextView) rootView.findViewById(R.id.tv_qs);
        brokersIconView = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        accountInput = (EditText) rootView.findViewById(R.id.et_user);
        pwdInput = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeView = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        loginMinuteView = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        accountManageIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeInput = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        prefs = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        checkButton = rootView.findViewById(R.id.bt_check);
        accountInput.addTextChangedListener(accountTextWatcher);
        //隐私协议点击
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        //绑定点击事件
        bindClickListeners();
    }


    /**
     * 统计子串出现的次数
     */
    private int countOccurrences(String src, String find) {
        // -2 marks the first pass, so the first search starts at index 0. Each later search starts
        // one past the previous hit, so overlapping matches count. For "a|b|c" with "|", hits are
        // at 1 and 3, so the count is 2. Callers pass only "|".
        int count = 0;
        int fromIndex = -2;
        while (fromIndex != -1) {
            if (fromIndex == -2) {
                fromIndex = -1;
            }
            fromIndex++;
            fromIndex = src.indexOf(find, fromIndex);
            if (fromIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 开始连接服务器
     */
    private void connectTradeServer(List<String> addressList) {
        // A new connection attempt means no server dialog is pending, so errors from this attempt
        // can show showErrorDialog.
        addressDialogShowing = false;
        showProgress("登录中，请稍侯...");
        // app重新登录，qq重连
        app.initQqTradeNet(addressList);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // Replies from the connection reach this fragment through mainHandler. The message codes
        // are handled in dispatchMessage.
        app.mTradeqqNet.setHandler(mainHandler);

        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected net is started with startKeepAlive, and a connected one with
        // startConnection and a fixed version string. In both cases the reply with arg1 0 leads to
        // loginTrade.
        if (!app.mTradeqqNet.isConnected()) {// 如果断开了则重新连接
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Runs after the arg1 36 reply. It sends query 37 with the logged-in account, password and
     * protocolIndex, and the reply with arg1 37 fills the answer choices.
     */
    private void requestRiskQuestions(String procContent) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = procContent;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    /**
     * Runs after the arg1 37 reply. It sends query 39, and the reply with arg1 39 opens
     * RiskCheckActivity with the collected questions.
     */
    private void requestRiskAnswers(String procContent) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = procContent;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * 保存当前登录的用户以及登录时间
     */
    private void saveAccountAndNotify() {
        app.spUtils.putString("account_qq", account);
        saveAccountRecord();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * Does nothing while the server choice dialog is open. Any dialog already showing is replaced.
     * OK opens the server choice dialog, and display errors are only logged.
     */
    private void showErrorDialog(String tips) {
        if (addressDialogShowing) {
            return;
        }
        try {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }

            messageDialog = new DialogUtils(context, "提示", tips, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showTradeAddressDialog();
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 修改口令
     */
    private void modifyPassword(String oldPwd, String newPwd, int modifyPwdType) {
        ModfiyPwdBean mmodfiyPwdBean = new ModfiyPwdBean();
        mmodfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mmodfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mmodfiyPwdBean.pwd = oldPwd;
        mmodfiyPwdBean.newPwd = newPwd;
        mmodfiyPwdBean.pwdType = modifyPwdType;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(mmodfiyPwdBean);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Case 100 branches on arg1 for the connection, login, password-change and risk-query
        // replies. Cases 102, 204 and 106 close the progress dialog, except for the bound-device
        // retry, and show errors.
        switch (msg.what) {
            // 处理服务器返回的信息
            case 100:
                if (msg.arg1 == 0) {// 登录
                    // Both fields are read again at connect time. commandPwd here takes the
                    // captcha or password-code field, not a changed password.
                    tradePwd = pwdInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();
                    loginTrade(account, tradePwd, accountType);
                } else if (msg.arg1 == 1) {// 登录成功
                    dismissProgress();
                    // Copies the chosen types and passwords into the logged-in account info.
                    // modifyPassword and the risk queries later read PassWord from it.
                    AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
                    mBasicInfo.safeType = safeType;
                    mBasicInfo.accountType = accountType;
                    mBasicInfo.PassWord = tradePwd;
                    mBasicInfo.CommandPassWord = commandPwd;
                    //是否弹出风险评测 AccountHint
                    if (app.qqSdxEnable) {
                        String sdxTip = mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(sdxTip)) {
                            Bundle args = new Bundle();
                            args.putString("dialog_content", sdxTip);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(args);
                            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    sdxDialog.dismiss();
                                    showRiskInfoDialog();

                                }
                            });
                            sdxDialog.show(getFragmentManager(), "accounthint");
                            break;
                        } else {
                            showRiskInfoDialog();
                            break;
                        }

                    } else {
                        doAfterSdxSucess();
                    }
                } else if (msg.arg1 == 25) {// 修改口令成功
                    // A confirmed password change completes the login the same way
                    // doAfterSdxSucess does: state set, account saved, time stored, activity
                    // closed.
                    this.showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true; // 赋值登录状态
                    saveAccountAndNotify();
                    saveLoginTime();
                    getActivity().finish(); // 关闭登录画面
                } else if (msg.arg1 == 36) {// 取试题信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // The list is cleared so questions from an earlier pass do not stay. orderNum
                    // is 1-based and prefixes the title, so the first record gets the title "1、"
                    // followed by its text.
                    riskQuestions.clear();
                    int items = mdbf.getRecordCount();
                    for (int i = 0; i < items; i++) {
                        mdbf.seek(i);
                        int questNo = mdbf.getInt(682);
                        String titleStr = mdbf.getString(685);
                        int questType = mdbf.getInt(683);
                        RiskCheckData mRenew = new RiskCheckData();
                        mRenew.questNo = questNo;
                        mRenew.orderNum = i + 1;
                        mRenew.questType = questType;
                        mRenew.title = mRenew.orderNum + "、" + titleStr;
                        riskQuestions.add(mRenew);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {// 取取答案信息
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int items = mdbf.getRecordCount();
                    for (int i = 0; i < items; i++) {
                        mdbf.seek(i);
                        String titleStr = mdbf.getString(687);
                        // Each answer row is matched to its question by the question number in
                        // field 682. Rows whose question was not in the 36 reply are dropped.
                        RiskCheckData mRenew = RiskCheckData.getDataFromQuestNo(mdbf.getInt(682), riskQuestions);
                        if (mRenew != null) {
                            mRenew.chooseItem.add(titleStr);
                        }
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {// 取试卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String papName = mdbf.getString(693);
                    // getActivity can be null if the fragment is detached; the resulting exception
                    // is only logged.
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle args = new Bundle();
                        args.putString("paper_title", papName);
                        args.putString("protical_index", protocolIndex);
                        args.putInt("from_where", 1);
                        // riskQuestions is an ArrayList, which implements Serializable, so the
                        // cast succeeds.
                        args.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(args);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:// 返回错误信息
                if (msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    // For INI login/qsdm 34 and an error containing the bound-device text,
                    // safeType is set to 1 and login is retried at once. The progress dialog stays
                    // open and no error is shown.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && errorMsg.indexOf("您的账户已做过机器绑定") != -1) { // 重新登录
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginTrade(account, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection failure text opens showErrorDialog, which offers the server
                    // choice, instead of the plain message dialog.
                    if (errorMsg.indexOf("连接交易服务器失败") != -1) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Skips the plain message if a dialog from showErrorDialog is still up.
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                // Every 102 reply, including one without a String, draws a new captcha so the old
                // code cannot be reused.
                refreshAuthCode();
                break;
            case 204: // 连接服务器失败
                dismissProgress();
                // Whether a network is present decides between the server-choice error dialog and
                // a short network toast.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106:// 接口返回错误信息
                dismissProgress();
                // arg1 1 is handled as a connection failure. Otherwise only a String payload is
                // shown as a toast.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            default:
                break;
        }

    }

    /**
     * 风险等级不匹配提示
     */
    private void showRiskLevelDialog() {
        // The button spec lists value,label pairs separated by '|'. Value "0" opens the agreement
        // page with request 100, whose RESULT_OK calls doAfterSdxSucess. Value "1" only closes the
        // dialog, leaving the login unfinished.
        String riskLevel = app.qqAccountInfo.mBasicInfo.RiskLevelNotMatch;
        Bundle args = new Bundle();
        args.putString("dialog_content", riskLevel);
        args.putString("dialog_button", "1,取消" + "|0,确定" + "|");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                dialog.dismiss();
                if ("0".equals(item.value)) {    //签署协议页面
                    Bundle arg= new Bundle();
                    arg.putInt("from_where",1);
                    arg.putString("title_name","协议签署");
                    Intent mdialog = new Intent(getActivity(), HuaAnAgreementSignActivity.class);
                    mdialog.putExtras(arg);
                    startActivityForResult(mdialog,100);
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }


    /**
     * 风险评测
     */
    private void showRiskInfoDialog() {
        // An empty RiskInfo continues the login directly. Otherwise the buttons come from
        // MutualInfo: value "6" leads to the risk-level dialog, "2" continues the login, and any
        // other value only closes the dialog.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (TextUtils.isEmpty(riskInfo)) {
            doAfterSdxSucess();
        } else {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override

                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    if ("6".equals(item.value)){
                        showRiskLevelDialog();
                    }else if ("2".equals(item.value)){
                        doAfterSdxSucess();
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");

        }
    }

    /**
     * 登录类型为1时修改口令，否则保存登录状态并关闭登录页面
     */
    private void doAfterSdxSucess() {
        // loginType "1" requires a new password first. Login state is then only set after the arg1
        // 25 reply. Any other value marks the login, saves the account and time, and closes the
        // activity.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
            return;
        } else {
            app.isTradeLogin = true; // 赋值登录状态
            saveAccountAndNotify();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 账号类型 选择对话框
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> accountTypes) {
        // Preselects the entry whose code equals accountType, and falls back to the first entry.
        // The choice is saved as account_type_qq, which loadBrokerConfig reads back next time.
        String[] types = new String[accountTypes.size()];
        int select = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).code == accountType) {
                select = i;
            }
            types[i] = accountTypes.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                app.spUtils.putInt("account_type_qq", accountTypes.get(which).code);  // 保存选择的账号类型
                accountType = accountTypes.get(which).code;  // 全局账号类型
                if (accountTypes.get(which).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * One parsed config entry: the label shown in choice dialogs and the numeric code stored in
     * accountType or safeType.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * 选择认证方式对话框
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> safeWay) {
        // The choice is saved as auth_code_qq for updateAuthCodeView. Code 0 shows the captcha
        // image with plain digits and a new code. Other codes hide the image, mask the digits and
        // empty the field.
        String[] types = new String[safeWay.size()];

        int select = 0;
        for (int i = 0; i < safeWay.size(); i++) {
            if (safeWay.get(i).code == safeType) {
                select = i;
            }
            types[i] = safeWay.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, select, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int which) {
                app.spUtils.putInt("auth_code_qq", safeWay.get(which).code);
                safeType = safeWay.get(which).code;
                if (safeWay.get(which).code == 0) {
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
                checkButton.setText(choice);
            }
        });
        dialog.show();
    }

    /**
     * 读取券商配置信息
     */
    private void loadBrokerConfig() {
        // Account type entries are separated by '|', with label in field 1 and code in field 2.
        // Auth entries keep the label in field 1 but the code in field 3. For example,
        // "A,0,1|B,7,0" gives two types, {A,0} and {B,7}.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypeTemp = tradeCfg.ReadString("login", "账号类型", "");
        String authCodeTemp = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accountTypeTemp);
        L.i(TAG, "安全方式:" + authCodeTemp);
        String TempContent[] = accountTypeTemp.split("\\|");
        // String.split returns at least one element even for an empty config, so accountTypes and
        // authTypes each get at least one entry. This keeps get(0) below valid.
        if (TempContent.length <= 1) {   // 隐藏图标
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (TempContent.length > 0) {
            for (int i = 0; i < TempContent.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(TempContent[i], 1, ',');
                keyValue.code = STD.getValueInt(TempContent[i], 2, ',');
                int isDefault = STD.getValueInt(TempContent[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }
        // -1 is the not-saved marker because 0 is a valid type code. Without a saved value, the
        // first configured type is used.
        int account_type_rememer = app.spUtils.getInt("account_type_qq", -1);  // 初始为-1 因为账号类型为0
        if (account_type_rememer == -1) {
            account_type_rememer = accountTypes.get(0).code;
        }
        if (account_type_rememer == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = account_type_rememer;  // 账号类型赋值
        // The same array variable is reused for the auth methods. updateAuthCodeView then sets
        // safeType from them.
        TempContent = authCodeTemp.split("\\|");
        authTypes.clear();
        if (TempContent.length > 0) {
            for (int i = 0; i < TempContent.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(TempContent[i], 1, ',');
                keyValue.code = STD.getValueInt(TempContent[i], 3, ',');
                int isDefault = STD.getValueInt(TempContent[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        updateAuthCodeView();
    }

    /**
     * 保存用户登录信息
     */
    private void saveAccountRecord() {
        // Scans slots QQ_Account0..COUNTQQ and clears the first one whose accName equals account.
        // saveQqUser then writes a fresh record in a new slot. For example, with COUNTQQ 3 and a
        // match in slot 2, slot 2 is emptied, the record goes to slot 4, and 4 is saved.
        String usere = null;
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "QQ_Account" + i) != null) {
                usere = AccountTool.getUser(gson, prefs, "QQ_Account" + i).accName;
                if (TextUtils.equals(usere, account)) {
                    AccountTool.clearUser(prefs, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveQqUser();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }


    /**
     * 校验用户输入的 认证 和 口令
     */
    private boolean validateInput() {
        // Any non-zero safeType skips the local captcha check. The server-side code is sent
        // instead, or none.
        if (safeType != 0) {  // 口令认证
            return true;
        }
        String authCode = authCodeInput.getText().toString().trim();
        // The code is compared only when authCodeMode is 1, using exact, case-sensitive equals. A
        // wrong entry draws a new code.
        if (authCodeMode == 1) { // 验证开关
            if (authCode.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }
            if (!this.authCode.equals(authCode)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }

        return true;
    }

    /**
     * 刷新 验证码
     */
    private void refreshAuthCode() {
        // Generates a 4-character code and sets its image as the view background. In debug builds
        // the field is prefilled when safeType is 0; in other builds it is emptied.
        authCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));  //验证码
        Bitmap v = authCodeGenerator.createAuthCode(authCode).getBitmap();
        v.recycle();
        if (QlMobileApp.getInstance().getIsDebug()) { // 测试验证码
            if (safeType == 0) {  // 验证码认证
                authCodeInput.setText(authCode);  // 显示验证码
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * 根据认证方式 显示编辑框
     */
    private void updateAuthCodeView() {
        // Uses the saved auth_code_qq, or else the first entry's code, and copies it into safeType
        // even when no listed entry has that code. With a single method of code 0, the choose
        // button is hidden and the captcha image is shown.
        if (authTypes.size() > 0) {
            int auth_code_rememer = app.spUtils.getInt("auth_code_qq", -1);
            if (auth_code_rememer == -1) {
                auth_code_rememer = authTypes.get(0).code;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);  //验证码图片
                    authCodeInput.setHint("请输入验证码");
                } else {

                    authCodeImage.setVisibility(View.GONE);  //隐藏验证码图片
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                // With several methods, the button shows the label of the entry matching the saved
                // code. For example, a saved 4 with entries 0 and 4 shows the second label and
                // masks the input.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == auth_code_rememer) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (auth_code_rememer == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);  //验证码图片
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);  //验证码图片
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            safeType = auth_code_rememer;
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // Stores the device-local time as yyyy-MM-dd HH:mm:ss under login_time_qq.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        String alarmTime = df.format(new Date());// new Date()为获取当前系统时间
        L.e("当前时间：" + alarmTime);
        app.spUtils.putString("login_time_qq", alarmTime + "");
    }

    /**
     * 根据登录信息 写入相关账户信息
     */
    private void saveQqUser() {
        // The counter is increased first, so the new record takes the next unused slot. One Shares
        // entry is added for each gdzh in qqAccountInfo.gdzhList, and the record keeps tradePwd as
        // accPwd.
        app.COUNTQQ++;
        Account accountqq = new Account();
        String userQq = account;
        String pwdQq = tradePwd;
        accountqq.accName = userQq;
        accountqq.accPwd = pwdQq;
        List<AccountInfo.StockHolderInfo> gdList = app.qqAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo stockHolderInfo : gdList) {
            String gdzh = stockHolderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            accountqq.lst.add(shares);
        }
        AccountTool.saveUser(accountqq, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }


    /**
     * @param mBrokersInfo ：券商基本信息
     *                     保存券商信息，显示券商名称和图标
     */
    private void applyBrokers(BrokersInfo mBrokersInfo) {
        // The icon resource is looked up by the name appicon_<qsdm> and falls back to login_icon
        // when getIdentifier returns 0.
        brokersNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        String iconName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = this.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokersIconView.setImageResource(imgId != 0 ? imgId : R.mipmap.login_icon);
        Set<String> addrListC = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // 使用已保存的服务器地址列表
            int count = countOccurrences(serverAddrList, "|");
            for (int cI = 1; cI <= count; cI++) {
                String addrStr = STD.getPara(serverAddrList, "addr" + cI, '=', ',');
                if (TextUtils.isEmpty(addrStr)) {
                    break;
                }
                if (addrStr.contains(mBrokersInfo.qsName) && !addrStr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addrStr);
                    addrListC.add(addrStr.split("\\|")[0]); //获取期权地址
                }
            }
        }

        // The same filter is applied to the addr_list/add value in the bundled brokers.cfg asset.
        // The HashSet merges duplicates from both sources but does not keep their order.
        MIniFile file = new MIniFile();
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String addrList = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int cI = 1; cI <= count; cI++) {
            String addrStr = STD.getPara(addrList, "addr" + cI, '=', ',');
            if (TextUtils.isEmpty(addrStr)) {
                break;
            }
            if (addrStr.contains(mBrokersInfo.qsName) && !addrStr.contains("股票")) {
                L.i(TAG, "localaddr:" + addrStr);
                addrListC.add(addrStr.split("\\|")[0]); //获取期权地址
            }
        }

        List<String> listAddr = new ArrayList<>();
        listAddr.addAll(addrListC);
        for (String addr : listAddr) {
            L.i(TAG, "Final addr--->" + addr);
        }

        // The merged list replaces addr_trade_qq, and tradeAddresses is recomputed from it with
        // the saved selection.
        app.spUtils.putArray(listAddr, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // 根据券商代码，获取内置的配置文件
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadBrokerConfig();

    }

    /**
     * Looks up the public IP first. On failure it falls back to the local address, and either path
     * sends the same login request.
     */
    public void loginTrade(String username, String userpsd, int accountType) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(username, userpsd, accountType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String address) {
                sendLoginRequest(username, userpsd, accountType, address);
            }
        });

    }

    /**
     * 登录交易接口
     */
    private void sendLoginRequest(String username, String userpsd, int accountType, String ip) {
        // Fills the bean from the arguments and the device identifiers stored on app; att 6 and
        // market 0 are fixed.
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean normalLogin = new TradeLoginBean();
        //取出用户信息
        normalLogin.type = accountType;
        normalLogin.att = 6;
        normalLogin.market = 0;
        normalLogin.account = username;
        normalLogin.tradePwd = userpsd;

        normalLogin.phone = app.spUtils.getString("phone"); // 短信验证码获取的手机号
        normalLogin.ip = ip;
        normalLogin.mac = NetUtils.getLocalMacAddress(context);
        normalLogin.imei = app.IMEI;
        normalLogin.imsi = app.IMSI;
        normalLogin.iccid = app.ICCID;
        normalLogin.lineNumber = app.LINENUMBER;
        normalLogin.version = app.ql_version;
        normalLogin.code_yyb = app.yybCode;
        // phoneOs is the device model and Android release joined by a comma.
        String smwz = Build.MODEL+","+Build.VERSION.RELEASE;
        normalLogin.phoneOs = smwz;
        // Only safeType 4 sends the typed code as safePwd; every other type sends an empty
        // safePwd.
        if (safeType == 4) { // 数字验证码登录
            normalLogin.safeType = safeType;
            normalLogin.safePwd = authCodeInput.getText().toString().trim();
        } else {  // 口令
            normalLogin.safeType = safeType;
            normalLogin.safePwd = "";
        }
        normalLogin.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(normalLogin);
        }
        // The bean, including the password, is saved as JSON under qqlogin_info even when no net
        // object was present to send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(normalLogin));
    }

}
