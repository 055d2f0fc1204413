/*
 * Drives the options trading login screen: it reads account-type and security-method choices from
 * the trade config, restores the saved account and session length, checks the input, then opens
 * the options trade connection and sends a login request. Network replies are handled in
 * onReceiveMessage by their what codes 100, 102, 204 and 106. A successful login can pass through
 * an account hint dialog, the risk-info dialog and the agreement, risk or password-change screens
 * before proceedLogin completes it. Shared state lives on the app object (trade connection,
 * account info, device ids, broker) and in preferences whose keys mostly end in qq. fromPage, read
 * from the launching intent, decides where navigateAfterLogin goes or which result it returns.
 */
package com.brisavex.ui.xinan.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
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
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权登录
 */
public class XiNanLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    private TextView backView;
    private EditText accountEdit, passwordEdit;
    private TextView accountTypeView;//账户类型
    private Button loginButton;//登录按钮
    private Button checkButton;
    private LinearLayout loginQqLayout;
    private TextView loginMinuteView;//登陆时限
    private ImageView userIconView;//打开账号弹框
    protected QlMobileApp qlApp;
    private TextView brokerNameView;//qsmc
    private ImageView brokerIconView;

    /**
     * accountZjzh holds the unmasked account that accountEdit shows in masked form. account is the
     * value actually sent at login and is chosen in onClick. tradePassword is read again from
     * passwordEdit when the connection reports ready.
     */
    private String accountZjzh, account, tradePassword;
    /**
     * Set in initView and used by saveQqAccount and saveAccountLocally for the QQ_Account slots,
     * while most other keys go through app.spUtils.
     */
    public SPUtils spUtils;

    private LoginPopupWindow loginPopupWindow;
    private EditText authCodeEdit;//验证码/口令输入框
    private ImageView authCodeImage;//验证码图片
    private RelativeLayout authCodeLayout;//验证码布局
    /**
     * The last generated image code, which checkAuthCode compares the typed text against; it is
     * only filled when authCodeMode is 1 and refreshAuthCode has run.
     */
    private String authCodeValue;// 验证码
    /**
     * Code taken from safeTypeOptions. 0 means an image code checked on the device, and 4 sends
     * the code field as safePwd in doTradeLogin. It is set by updateSafeTypeView and
     * showSafeTypeDialog, and forced to 1 after a machine-binding error.
     */
    private int safeType;//安全方式(验证码/口令)
    private String commandPassword;// 用户输入的认证口令
    /**
     * Code taken from accountTypeOptions; 7 switches the label to customer number, and the value
     * goes into TradeLoginBean.type.
     */
    private int accountType;//账户类型
    private TextView clearView;

    /**
     * Server list handed to connectTrade; built in initData and onEvent by filterFunctionIds from
     * the stored addr_trade_qq array and select_addr_trade_qq.
     */
    private List<String> addressList;
    private DialogUtils dialogUtils;
    /**
     * True while the server chooser is open; showErrorDialog returns early then, so no error
     * prompt is stacked over the chooser.
     */
    private boolean addressSelecting;

    /**
     * Stays -1 when the intent has no from_which_page; the handled values appear in
     * navigateAfterLogin and setCancelResult.
     */
    private int fromPage = -1; // 来源页面
    public Gson gson = new Gson();
    private static final String TAG = XiNanLoginForQQActivity.class.getSimpleName();

    /**
     * Loaded lazily by loadTradeConfig and replaced by showBrokerInfo after it resets the
     * configuration file.
     */
    private MIniFile tradeCfg = null;
    // 验证码配置标志 1:使用验证码 0：不使用验证码
    private int authCodeMode = -1;
    /**
     * Produces both the code text and its drawable in refreshAuthCode.
     */
    private AuthCode authCodeGen = new AuthCode();
    // 账户类型
    private SparseArray<KeyValue> accountTypeOptions = new SparseArray<>();
    // 安全认证方式(验证码/口令)
    private SparseArray<KeyValue> safeTypeOptions = new SparseArray<>();

    /**
     * Shows the clear button only while the account field has text; attached in initView.
     */
    TextWatcher accountWatcher = new TextWatcher() {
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
    // 是否签署协议
    private boolean protocolSigned = false;

    /**
     * Only callers from pages 2 and 9 get an explicit RESULT_CANCELED when the user backs out;
     * other pages get no setResult call here.
     */
    private void setCancelResult() {
        if(fromPage == 2){
            setResult(RESULT_CANCELED);
        }else if(fromPage == 9){

            setResult(RESULT_CANCELED);
        }
    }

    /**
     * 登录成功后的下一步操作
     */
    private void navigateAfterLogin() {
        // Remembers the account as the prefill that initData reads next time, then rewrites the
        // saved account slots before routing.
        app.spUtils.putString("account_qq", account);
        saveQqAccount();
        // fromPage picks the follow-up. 2 and 9 return RESULT_OK, 12 and 15 return the codes 986
        // and 985, and 3 just finishes. 5, 6, 7, 8 and 13 open the matching trade screens, and 10
        // and 19 forward the original intent to a new target. Both callers finish this activity
        // afterwards.
        if (fromPage == 2) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(Activity.RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // Reusing getIntent keeps every extra the caller passed; only the target class
            // changes.
            Intent intent = getIntent();
            intent.setClass(XiNanLoginForQQActivity.this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(XiNanLoginForQQActivity.this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Shows RiskInfo with MutualInfo as the button definition and routes on the value of the
     * tapped item; an empty RiskInfo goes straight to proceedLogin.
     */
    private void showRiskInfoDialog() {
        // 登录成功,如果RiskInfo 不为null 每次登陆都弹出窗口提示用户
        String riskInfo = qlApp.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle args = new Bundle();
            args.putString("dialog_content", riskInfo);
            args.putString("dialog_button", qlApp.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
            // Captured before the dialog is shown so that the fallback branch can tell whether the
            // risk step is mandatory.
            String forceRiskBJ=qlApp.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(item -> {
                dialog.dismiss();
                // Values 9 and 6 lead to signing. The electronic protocol screen opens first,
                // under request 200, when SignElecFlag is set and nothing was signed in this
                // session. Otherwise the agreement screen opens directly under request 100.
                // onActivityResult resumes the flow.
                if ("9".equals(item.value) || "6".equals(item.value)) {
                    if (qlApp.qqAccountInfo.mBasicInfo.SignElecFlag && !protocolSigned) {// 需签署电子协议,并且没有在本次登录流程中签署过
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_where", 1);
                        bundle.putBoolean("isFromLogin", true);
                        Postcard postcard = ARouter.getInstance().build("/pdf/activity/XiNanElectronicProtocolSignActivity");
                        postcard.with(bundle);
                        // LogisticsCenter.completion resolves the route path to its destination
                        // class, so a plain Intent can be started for a result.
                        LogisticsCenter.completion(postcard);
                        Intent intent = new Intent(activity, postcard.getDestination());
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
                        Intent intent = new Intent(activity, postcard.getDestination());
                        intent.putExtras(postcard.getExtras());
                        startActivityForResult(intent, 100);
                    }
                } else if ("2".equals(item.value)) {
                    // Value 2 continues the login without further steps.
                    proceedLogin();
                } else if ("3".equals(item.value) || "4".equals(item.value)) {
                    // Values 3 and 4 open the risk assessment screen titled with the item label,
                    // and its result comes back under request 100.
                    try {
                        Intent intent = new Intent(activity, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_where", 1);
                        bundle.putString("title_name", item.label);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else{
                    // Any other value continues only when ForceRiskBJ is not "1"; with "1" the
                    // dialog closes and the user stays on this screen without logging in.
                    if (StringUtils.isEmpty((CharSequence) forceRiskBJ) || !TextUtils.equals("1", forceRiskBJ)) {
                        proceedLogin();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }


    /**
     * 校验验证码/口令
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {// 不是使用验证码输入就直接返回
            return true;
        }
        // 校验是否需要验证码
        String inputAuthCode = authCodeEdit.getText().toString().trim();
        // With authCodeMode other than 1, initData hides the code layout, so nothing is checked.
        if (authCodeMode != 1) {
            return true; // 不用验证码
        }
        // Empty input fails without drawing a new code.
        if (inputAuthCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        }
        // 校验输入的验证码
        if (!authCodeValue.equals(inputAuthCode)) {
            showErrorMessage("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    /**
     * 生成验证码
     */
    private void refreshAuthCode() {
        // 生产验证码
        authCodeValue = authCodeGen.genAuthCode(4);
        Drawable drawable = authCodeGen.createAuthCode(authCodeValue);
        authCodeImage.setBackgroundDrawable(drawable);
        authCodeGen.createAuthCode(authCodeValue).getBitmap().recycle(); // 回收位图
        // 调试模式下默认填充验证码
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 登录后执行的逻辑
     */
    private void proceedLogin() {
        // With loginType "1", completion waits for the password-change reply, which is handled in
        // the arg1 25 branch of onReceiveMessage.
        if ("1".equals(qlApp.qqAccountInfo.mBasicInfo.loginType)) { // 需要修改口令
            showModifyPasswordDialog();
        } else {
            // Marks the options session active, routes by fromPage, records the time and then
            // closes this screen.
            qlApp.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            finish();
        }
    }

    /**
     * 加载交易账户配置
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // Both settings hold '|'-separated entries whose comma fields give a label and a code.
        // Account types take the code from field 2 and security methods from field 3. For example
        // "x|y" yields two options and keeps the type selector visible. A value without '|' yields
        // one option and hides it, even an empty setting, because split returns one empty entry.
        String sAccType = tradeCfg.ReadString("login", "账号类型",
                "");
        String sSafeType = tradeCfg.ReadString("login", "安全方式", "");
        // This version string is later sent as TradeLoginBean.fileVersion.
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG,"账号类型:" + sAccType);
        L.i(TAG,"安全方式:" + sSafeType);
        // 处理账号类型
        String[] arrSplit = sAccType.split("\\|");
        if (arrSplit.length <= 1) {// 一种时不显示
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        // Both option lists are rebuilt from scratch, because showBrokerInfo calls this method
        // again after a broker switch.
        safeTypeOptions.clear();
        accountTypeOptions.clear();
        if (arrSplit.length > 0) {
            for (int i = 0; i < arrSplit.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(arrSplit[i], 1,
                        ',');
                kv.code = STD.getValueInt(arrSplit[i], 2,
                        ',');
                STD.getValueInt(arrSplit[i], 3,
                        ',');
                accountTypeOptions.put(i, kv);
            }
        }
        // A saved choice under account_type_qq wins; otherwise the code of the first configured
        // entry is used.
        accountType = (int) app.spUtils.getInt("account_type_qq", -1);
        if (accountType == -1) {
            accountType = (int) accountTypeOptions.get(0).code;
        }
        // Same labelling rule as showAccountTypeDialog: 7 means customer number, anything else
        // means fund account.
        if (accountType==7){
            accountTypeView.setText("账户类型(客户号)");
        }else{
            accountTypeView.setText("账户类型(资金账号)");
        }


        // 处理安全方式
        arrSplit = sSafeType.split("\\|");
        if (arrSplit.length > 0) {
            for (int i = 0; i < arrSplit.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(arrSplit[i], 1,
                        ',');
                kv.code = STD.getValueInt(arrSplit[i], 3,
                        ',');
                STD.getValueInt(arrSplit[i], 2,
                        ',');
                safeTypeOptions.put(i, kv);
            }
        }
        // Picks the active security method and shapes the code field from the freshly parsed
        // options.
        updateSafeTypeView();

    }

    /**
     * Scans slots QQ_Account0 to QQ_Account<COUNTQQ> and clears the first slot holding the same
     * account name, then appends a new slot. For example, with COUNTQQ 2 and the account in slot
     * 1, slot 1 is cleared, COUNTQQ becomes 3 and the account is saved as QQ_Account3.
     */
    private void saveQqAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            Account user = AccountTool.getUser(gson, spUtils, "QQ_Account" + i);
            if (user != null && TextUtils.equals(user.accName, account)) {
                String prefName = "QQ_Account" + i;
                AccountTool.clearUser(spUtils, prefName);
                break;
            }
        }
        // 保存账户信息到本地
        saveAccountLocally();
        // 保存账号个数
        QlMobileApp app = this.app;
        // COUNTQQ already counts the new slot here, and initView reloads it from this key.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * The saved auth_code_qq choice, or else the first option, becomes safeType. Code 0 shows the
     * image and plain numeric input; any other code hides the image and uses numeric password
     * input. The switch button is hidden only when the single configured method is the image code.
     * Nothing changes when no options exist.
     */
    private void updateSafeTypeView() {
        if (safeTypeOptions.size() > 0) {
            int safeType = (int) app.spUtils.getInt("auth_code_qq", -1);
            if (safeType == -1) {
                safeType = (int) safeTypeOptions.get(0).code;
            }
            if (safeTypeOptions.size() != 1) {//多种安全方式
                for (int i = 0; i < safeTypeOptions.size(); i++) {
                    if (safeTypeOptions.get(i).code == safeType) {
                        checkButton.setText(safeTypeOptions.get(i).label);
                        break;
                    }
                }
                if (safeType == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD| InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {// 只有一种安全方式
                if (safeTypeOptions.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD| InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(safeTypeOptions.get(0).label);
                }
            }
            // Stored only when at least one option exists; otherwise safeType keeps its earlier
            // value, which starts at 0.
            this.safeType = safeType;
        }
    }

    // 保存登陆时间
    private void saveLoginTime() {
        // 保存登陆时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new java.util.Date();
        String strTime = sdf.format(date);
        L.e("当前时间：" + strTime);
        app.spUtils.putString("login_time_qq", "" + strTime);
    }

    /**
     * 保存账户及股东代码
     */
    private void saveAccountLocally() {
        // 保存账户信息到本地
        app.COUNTQQ++;
        Account user = new Account();
        String name = account;
        String pwd = "";
        user.accName = name;
        user.accPwd = pwd;
        for (AccountInfo.StockHolderInfo iterable_element : app.qqAccountInfo.gdzhList) {
            String holder = iterable_element.gdzh;
            Shares list = new Shares();
            list.shaName = holder;
            user.lst.add(list);
        }
        AccountTool.saveUser(user, gson, spUtils,"QQ_Account" + app.COUNTQQ);
    }

    /**
     * 选择服务器
     */
    private void showAddressChooser() {
        // Labels each stored address by its second '|' field, marks and preselects the one
        // currently connected, and reconnects using only the picked address. Nothing is shown when
        // the list is null or empty.
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String connectAddr = app.mConnectAddress.qqAddress;
        if (addresses != null && addresses.size() >= 1) {
            List<String> list = new ArrayList<>();
            int selection = 0;
            int i = 0;
            for (String addr : addresses) {
                String showTip = STD.getValue(addr, 2, '|');
                // Exact string match against app.mConnectAddress.qqAddress; when nothing matches,
                // the first entry stays preselected.
                if (TextUtils.equals(addr, connectAddr)) {
                    selection = i;
                    String tips = showTip + " (当前连接服务器)";
                    list.add(tips);
                } else {
                    list.add(showTip);
                }
                i++;
            }

            addressSelecting = true;
            SingleChoiceDialog dialog = new SingleChoiceDialog(this);
            dialog.setTitle("选择交易服务器");
            dialog.setData(list, selection, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String label, int index) {
                    List<String> list = new ArrayList<>();
                    // The index maps back to the raw address because list and addresses were
                    // filled in the same order.
                    list.add(addresses.get(index));
                    L.i("address==选择==>" + "" + list.get(0));
                    connectTrade(list);
                    addressSelecting = false;
                }
            });
            dialog.show();
        }
    }
    // 修改口令
    private void showModifyPasswordDialog() {

        // The confirm callback hands the inflated view to modfiyPwd, which reads the three fields
        // from it.
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                XiNanLoginForQQActivity.this.modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Checks the old, new and confirm fields in that order and stops with a toast at the first
     * problem. On success it remembers the new value in commandPassword, so the arg1 25 reply can
     * store it, and sends the change with password type 4.
     */
    public void modfiyPwd(View view) {
        EditText mPwdEt = (EditText) view.findViewById(R.id.et_pwd);
        EditText mNewPwdEt = (EditText) view.findViewById(R.id.et_newPwd);
        EditText mConfirmPwdEt = (EditText) view.findViewById(R.id.et_confirmPwd);

        String password = mPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = mNewPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = mConfirmPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newPwd;
        changePassword(password, newPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Order matters here. Any cancel on a non-zero request closes this screen, so the later
        // branches only see other results. Request 0, the account manager, is left out of that
        // rule and refills the account field on result 577. Request 1, phone verification, closes
        // this screen when cancelled.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {// 账号管理页返回
            // Keeps the real number in accountZjzh, shows the masked form and puts the cursor at
            // the end.
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            proceedLogin();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Request 200 with OK means the electronic protocol was signed. protocolSigned stops
            // showRiskInfoDialog from asking for it again in this session. The general agreement
            // screen then opens under the same request code.
            protocolSigned = true;
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 1);
            bundle.putBoolean("isFromLogin", true);
            bundle.putString("title_name", "协议签署");
            Intent intent = new Intent();
            intent.putExtras(bundle);
            ARouterUtils.navigateWithIntentRequest("/pdf/activity/XiNanAgreementSignActivity", intent, this, 200);
        } else if (requestCode == 100 && resultCode == 101) {
            // Results 101 and 10 from the signing and risk screens also continue the login.
            proceedLogin();
        } else if (requestCode == 200 && resultCode == 10) {
            proceedLogin();
        } else if (requestCode == 200 && resultCode == 101) {
            proceedLogin();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 登录按钮
        if (id == R.id.btn_login_trade) {
            // Checks run in order: network, account, password, image code, privacy box; the first
            // failure stops the login.
            String inputAccount = accountEdit.getText().toString().trim();
            tradePassword = passwordEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(inputAccount)) {
                showToast("输入账户不能为空！");
                return;
            }

            // The field may hold the masked account, so replaceIfMasked decides between the typed
            // text and the stored accountZjzh.
            account = StringUtils.replaceIfMasked(inputAccount, accountZjzh);

            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }

            boolean checkSuccess = this.checkAuthCode();
            if (!checkSuccess) {
                return;
            }
            // 处理隐私政策
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            // 成功
            if(ContextCompat.checkSelfPermission(activity,"android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG,"READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(TAG,"READ_PHONE_STATE Permission 已授权");
                // Device identifiers go on app before connecting because doTradeLogin copies them
                // into the login request.
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTrade(addressList);
            }
        //登录时限
        } else if (id == R.id.layout_loginqq_on) {
            loginPopupWindow = new LoginPopupWindow(this, 0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);

            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                loginPopupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String data) {
                        // The chosen minutes are shown, saved under ProgressTimeQQ_progress for
                        // initData, and set on app.ProgressTimeQQ.
                        loginMinuteView.setText(data + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", data);
                        app.ProgressTimeQQ = data;
                    }
                });
            }
        //返回按钮
        } else if (id == R.id.tv_back) {
            setCancelResult();
            finish();
        } else if (id == R.id.iv_user) {
            Intent accountIntent = new Intent(this, AccountManageActivity.class);
            accountIntent.putExtra("from_which_page_account", 13);
            // Request code 0 keeps a cancel from closing this screen in onActivityResult; the
            // chosen account returns with result 577.
            startActivityForResult(accountIntent, 0);
        // 点击验证码图片,更换验证码
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        // 切换账户类型
        } else if (id == R.id.iv_accType) {
            L.i(TAG,"点击选择账号类型" + accountTypeOptions.size());
            final SparseArray<KeyValue> accountTypes = accountTypeOptions;
            // With one or no configured account type there is nothing to choose.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeOptions);

        // 切换安全方式
        } else if (id == R.id.bt_check) {
            final SparseArray<KeyValue> safeTypes = safeTypeOptions;
            // Same rule for security methods: the chooser opens only with two or more options.
            if (safeTypes.size() <= 1) {
                return;
            }
            showSafeTypeDialog(safeTypeOptions);

        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings when the config
        // forbids capture.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 接收选择的券商
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Runs on the main thread for a BrokersEvent. It refreshes the broker view and address
        // config, rebuilds addressList, and stores the code and name that initBrokerInfo reads
        // back later.
        BrokersInfo data = event.getBrokers();
        if (data == null) return;

        showBrokerInfo(data);
        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", data.qsdm);
        app.spUtils.putString("brokers_name", data.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request 122 resumes the login from onClick. A grant fills in the real device ids, a
        // denial stores placeholder strings, and the connection starts either way.
        if(requestCode == 122) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户允许改权限，0表示允许，-1表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
            } else {
                //permission denied
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID ="";
                app.LINENUMBER ="";
            }
            connectTrade(addressList);
        }
    }

    @Override
    protected void initView() {
        // fromPage falls back to -1 when the extra is missing; the authcode flag read next
        // defaults to 0, and only 1 turns on the image code.
        try {
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // 读取验证码配置
        authCodeMode = iniFile.ReadInt(
                "LoginAuthCode",
                "authcode", 0);

        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.backView = (TextView) findViewById(R.id.tv_back);
        this.brokerNameView = (TextView) findViewById(R.id.tv_qs);
        this.brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        this.accountEdit = (EditText) findViewById(R.id.et_user);
        this.passwordEdit = (EditText) findViewById(R.id.et_pwd);
        this.accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        loginMinuteView = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIconView = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearView=(TextView) findViewById(R.id.tv_clear);

        spUtils = SPUtils.getInstance(this);
        // Restores the number of saved account slots that saveQqAccount scans and extends.
        app.COUNTQQ = (int) app.spUtils.getInt("QQACCOUNTVELUE");

        checkButton = (Button) findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(accountWatcher);

        ListenerUtil.setCheckPrivacyView(this,null,R.id.tv_check_privacy);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()){
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIconView.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    public void initBrokerInfo() {
        // 强制从配置文件使用固定券商
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        // The user's broker choice applies only when qsdm is configured as exactly 0. A missing
        // key (-1) or any fixed code returns here and leaves the broker view and picker untouched.
        if (qsdm != 0) { // 配置不等于固定券商代码时直接使用配置的券商代码
            return;
        }

        // 准备券商
        qsdm = (int) app.spUtils.getInt("brokers_code");
        // A stored brokers_code of 0 is treated as no broker chosen yet.
        if (qsdm != 0) { // 查看是否已经切换过券商
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = (int) app.spUtils
                    .getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            showBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // 选择券商
        if (app.mBrokersInfo != null && app.isGpLogin) { // 登录成功过之后就不能切换券商了
        } else {
            findViewById(R.id.rl_account).setOnClickListener(onAccountClickListener);
        }
    }

    // 选择券商回调
    private View.OnClickListener onAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                // Started without a result, so a broker change reaches this screen only through
                // onEvent.
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * 连接服务器
     */
    private void connectTrade(List<String> addressList) {
        // Clearing addressSelecting lets error prompts show again for this attempt.
        addressSelecting = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(addressList);

        // When app.mTradeqqNet is still null after initQqTradeNet, the attempt ends with a toast
        // and the progress dialog is closed.
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // Replies from the options connection are delivered to this screen's mainHandler.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG,"是否断开连接：" + app.mTradeqqNet.isConnected());

        // A disconnected link calls startKeepAlive, while a connected one calls startConnection
        // with a fixed string.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Replaces any open prompt with one whose OK opens the server chooser, so the user can retry
     * on another address; skipped while the chooser is already open.
     */
    private void showErrorDialog(final String data) {
        if (addressSelecting) return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", data, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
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
        // Broker info runs first, because showBrokerInfo can reset the trade config that
        // loadTradeConfig reads.
        initBrokerInfo();
        loadTradeConfig();
        this.titleView.setText(R.string.ql_option_trade_login);

        // 获取账号信息
        String userStr = "";
        try {
            // The intent's account wins. Otherwise page 3 starts empty and every other page reuses
            // the last saved account_qq.
            userStr = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(userStr)) {
                if (fromPage == 3){
                    userStr = "";
                }else {
                    userStr = app.spUtils.getString("account_qq");
                }
            }
            accountZjzh = userStr;
            accountEdit.setText(StringUtils.maskSensitive(userStr));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception ex) {
            L.e(ex.getMessage());
        }


        // 获取保存的登录时限
        String data = app.spUtils.getString("ProgressTimeQQ_progress");
        // A saved session length overrides app.ProgressTimeQQ; otherwise the app's current value
        // is shown.
        if (!TextUtils.isEmpty(data)) {
            loginMinuteView.setText(data + "分钟");
            app.ProgressTimeQQ = data;
        } else {
            loginMinuteView.setText(app.ProgressTimeQQ + "分钟");
        }

        // The image code is only generated when enabled, so authCodeValue stays null otherwise;
        // checkAuthCode returns before reading it in that case.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq")
                ,app.spUtils.getString("select_addr_trade_qq"));
    }
    /**
    * 修改密码
    */
    private void changePassword(String oldPwd,String newPwd,int pwdType){
        // Sends the old and new command password together with the fund account and trade password
        // already stored on qqAccountInfo; a success is handled by the arg1 25 branch of
        // onReceiveMessage.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;

        // Nothing is sent when no options connection exists.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With the SMS switch set to 1 and no saved phone, phone verification opens first as
        // request 1, and cancelling it closes this screen through onActivityResult.
        int istelphone = iniFile.ReadInt("SmsSwitch", "switch", 0);
        if (istelphone == 1 && (TextUtils.isEmpty(app.spUtils.getString("phone")))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }

        setContentView(R.layout.ql_activity_login_qq);
        qlApp = QlMobileApp.getInstance();

    }

    /**
     * 显示安全认证方式选择对话框
     */
    private void showSafeTypeDialog(final SparseArray<KeyValue> safeTypes) {
        // Preselects the option whose code equals safeType. On a choice it saves the code under
        // auth_code_qq, applies it and reshapes the code field as updateSafeTypeView does.
        // Choosing code 0 draws a new image code.
        String[] datas = new String[safeTypes.size()];
        int selection = 0;
        for (int i = 0; i < safeTypes.size(); i++) {
            int st = (int) safeTypes.get(i).code;
            if (st == safeType) {
                selection = i;
            }
            datas[i] = safeTypes.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(datas, selection, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                app.spUtils.putInt("auth_code_qq", safeTypes.get(position).code);
                XiNanLoginForQQActivity.this.safeType = (int) safeTypes.get(position).code;
                if (safeTypes.get(position).code == 0) {// 验证码验证
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(content);
            }
        });
        dialog.show();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {

            case 100:  //交易登录回调
                // arg1 0: the connection is ready, so the credentials are read again from the
                // fields and the login is sent through queryIpAndLogin.
                if (msg.arg1 == 0) {//
                    tradePassword = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    queryIpAndLogin(account, tradePassword, accountType);
                } else if (msg.arg1 == 1) {// 成功
                    dismissProgressDialog();
                    // Stores the values that logged in on the shared account info; changePassword
                    // later reads PassWord from there.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;

                    // With account hints enabled, a non-empty AccountHint is shown first and
                    // showRiskInfoDialog follows it. With hints disabled the risk dialog is
                    // skipped and the login completes directly.
                    if (qlApp.mConfigInfo.isShowAccountHint()){
                        String data = qlApp.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(data)) {
                            // 登录成功,如果AccountHint 不为空则弹出窗口提示用户
                            Bundle args = new Bundle();
                            args.putString("dialog_content", data);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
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
                } else if (msg.arg1 == 25){
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                }
                break;
            case 102: // 交易登录回调
                Object obj = msg.obj;
                // suppressErrorTip skips the whole message handling, but a new image code is still
                // drawn below.
                if (obj instanceof String && !suppressErrorTip) {
                    String errstr = (String) obj;
                    // For broker 34, a machine-binding error retries the login with safeType 1 and
                    // leaves the progress dialog open.
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && errstr.contains("您的账户已做过机器绑定")){
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(account, tradePassword, accountType);
                        return;
                    }


                    dismissProgressDialog();
                    // A connection failure gets the prompt that offers a server switch; other
                    // errors show only when no such prompt is open.
                    if (errstr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        if (null == dialogUtils || !dialogUtils.isShowing()) {
                            showErrorMessage((String) msg.obj);
                        }
                    }
                }
                // Each error reply draws a new image code, so the next attempt needs the fresh
                // one.
                refreshAuthCode();
                break;
            case 204:
                // Connection dropped: with a network available the server-switch prompt appears,
                // and without one a toast is shown.
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this,"网络连接异常,请检查网络",Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106: //交易异常
                // Session error: isTradeLogin is cleared. arg1 1 is treated as a connection
                // failure; otherwise a string payload is shown as a toast.
                app.isTradeLogin = false;
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Object dataobj = msg.obj;
                    if (dataobj instanceof String) {
                        showToast((String) dataobj);
                    }
                }
                refreshAuthCode();
                break;
            default:
                break;

        }
    }

    /**
     * One option parsed from the trade config; label is shown in the choice dialogs and code
     * becomes accountType or safeType.
     */
    private class KeyValue {

        public int code;

        public String label = "";

        public KeyValue() {
            super();
        }

    }

    /**
     * Counts matches of key in str, restarting one character after each hit, so overlapping
     * matches count too. For example "a|b|c" with "|" finds positions 1 and 3 and returns 2. The
     * start value -2 only marks the first pass, where the search begins at index 0.
     */
    private int countOccurrences(String str, String key) {
        int count = 0;
        int ind = -2;
        while (ind != -1) {
            if (ind == -2) {
                ind = -1;
            }
            ind++;
            ind = str.indexOf(key, ind);
            if (ind != -1) {
                count++;
            }
        }
        return count;
    }



    /**
     * 显示账号类型选择对话框
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        // Preselects the entry whose code equals accountType; the choice is stored under
        // account_type_qq, so loadTradeConfig restores it next time.
        String[] datas = new String[accountTypes.size()];
        int selection = 0;
        for (int i = 0; i < accountTypes.size(); i++) {
            int at = (int) accountTypes.get(i).code;
            if (at == accountType) {
                selection = i;
            }

            datas[i] = accountTypes.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(datas, selection, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int position) {
                app.spUtils.putInt("account_type_qq", accountTypes.get(position).code);
                XiNanLoginForQQActivity.this.accountType = (int) accountTypes.get(position).code;
                if (accountTypes.get(position).code == 7){
                    XiNanLoginForQQActivity.this.accountTypeView.setText("账户类型(客户号)");
                }else {
                    XiNanLoginForQQActivity.this.accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    public void queryIpAndLogin(final String account, final String tradePwd, final int type){
        // The address from QueryIPUtil.getRealIp goes into the login; on failure the local device
        // address is used, so a login request is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doTradeLogin(account,tradePwd,type,NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ip) {
                doTradeLogin(account,tradePwd,type,ip);
            }
        });
    }

    /**
     * 调用交易登陆
     */
    private void doTradeLogin(String account,String tradePwd,int accType, String ip) {
        L.i(TAG,"IMEI:" + app.IMEI);

        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accType;
        bean.att = 6;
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
        String phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        bean.phoneOs = phoneOs;


        // Only safeType 4 sends the code field as safePwd. Every other method sends an empty
        // value, including 0, whose image code was already checked on the device.
        if(safeType==4){//口令验证
            bean.safeType = safeType;
            String dynamicPwd = authCodeEdit.getText().toString().trim();
            bean.safePwd = dynamicPwd;
        }else{
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion =  app.fileVersion;

        QlMobileApp app = this.app;
        // No request is sent without an options connection, but the bean is still stored below.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }

        // login_info
        Gson gson = new Gson();
        // The full request bean is also stored as JSON under qqlogin_info.
        String loginInfo = gson.toJson(bean);
        app.spUtils.putString("qqlogin_info", loginInfo);
    }

    /**
    *  显示选择的券商名称
    */
    private void showBrokerInfo(BrokersInfo mBrokersInfo){
        brokerNameView.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        int imgId = 0;
        // The icon is looked up as mipmap appicon_<qsdm>; getIdentifier returns 0 when there is no
        // such resource, which selects the default icon.
        String iconStr = "appicon_" + mBrokersInfo.qsdm;
        imgId = getResources().getIdentifier(iconStr, "mipmap", context.getPackageName());
        L.i(TAG,"imgId:"+imgId);
        if (imgId == 0){//如果找不到默认
            imgId = R.mipmap.login_icon;
        }
        brokerIconView.setImageResource(imgId);

        //获取交易地址
        String addrList ;//地址配置
        // A set merges addresses found in both the server list and the bundled brokers.cfg without
        // duplicates, but it keeps no particular order, so the final list order is not fixed.
        HashSet<String> addrSet = new HashSet<>();//交易地址用|分割取第一个
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)){//1.从服务器获取
            L.i(TAG,"serverAddrList="+serverAddrList);
            // The count of '|' characters limits how many addrN keys are tried, and the loop stops
            // at the first missing key. An entry is kept when it contains the broker name and not
            // 股票, and only its part before the first '|' is stored.
            int serverAddrSum = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverAddrSum; i++) {
                String serverAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddr)) {
                    break;
                }
                if (serverAddr.contains(mBrokersInfo.qsName) && !serverAddr.contains("股票")) {
                    L.i(TAG,"serveraddr:" + serverAddr);
                    addrSet.add(serverAddr.split("\\|")[0]);
                }
            }
        }

        //2.从assets目录获取
        MIniFile file = new MIniFile();
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        addrList  = file.ReadString("addr_list", "add", "");
        L.i(TAG,"addrList="+addrList);
        // Same filter applied to the bundled config, so a broker listed in both sources
        // contributes each address once.
        int localAddrSum = countOccurrences(addrList, "|");
        for (int i = 1; i <= localAddrSum; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(mBrokersInfo.qsName) && !addr.contains("股票")) {
                L.i(TAG,"localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }
        List<String> addressList =  new ArrayList();
        addressList.addAll(addrSet);//集合转列表

        for (String addr : addressList) {
            L.i(TAG,"Final addr--->" + addr);
        }
        //改变配置
        app.spUtils.putArray(addressList, "addr_trade_qq");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    @Override
    protected void initParams() {
    }

}
