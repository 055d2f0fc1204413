/*
 * Runs a trade-login screen: it reads account-type and safety-mode options from the trade config,
 * collects the account, password and verification code, and sends a login request through
 * app.mTradeqqNet. Results come back as handler messages to dispatchMessage. A connect message
 * triggers requestLogin and sendLoginRequest. A login-success message walks through optional hint,
 * risk and password-change dialogs before proceedLogin or the password-change reply completes the
 * login: it marks app.isTradeLogin, saves the account slot, posts a sticky LoginEvent and finishes
 * the activity. Choosing a broker arrives as a BrokersEvent and rebuilds the server address list
 * and the account config. The fragment fields account, password, accountType, safeType, commandPwd
 * and addresses carry state between these steps, and initView uses views that initData binds.
 */
package com.brisavex.ui.guojin.login;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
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
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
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

public class GuoJinQLLoginQQFragment extends BaseFragment implements View.OnClickListener
{
    private static final String TAG = GuoJinQLLoginQQFragment.class.getSimpleName();
    /**
     * Shared Gson used by AccountTool to read and write saved account slots.
     */
    public Gson gson = new Gson();
    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;
    private EditText etAccount;
    private EditText etPassword;
    private TextView tvAccountType;
    private Button btnLogin;
    private LinearLayout layoutLoginQQ;
    private TextView tvLoginMinute;
    /**
     * A new popup is built on every click of the login-duration row; its callback stores the
     * chosen minutes.
     */
    private LoginPopupWindow popupWindow;

    /**
     * 存储多账户
     */
    private ImageView ivUser;
    /**
     * Preference store handed to AccountTool for the QQ_Account slots; assigned in initData.
     */
    public SPUtils prefs;

    /**
     * 交易模块 验证码
     */
    private MIniFile tradeCfg = null;
    /**
     * Stays -1 until initData reads LoginAuthCode/authcode (default 0). Only the value 1 shows the
     * image-code layout and makes checkAuthCodeInput compare the typed code.
     */
    private int authCodeSwitch = -1; // 开启验证码功能
    private EditText etAuthCode;
    private ImageView ivAuthCode;
    private RelativeLayout authCodeLayout;
    /**
     * Produces both the random code text and its drawable for ivAuthCode.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * Last generated image code; replaced on every refreshAuthCode call.
     */
    private String authCode;
    /**
     * Shows the label of the current safety mode, and opens the mode chooser when more than one
     * mode is configured.
     */
    private Button btnCheck;
    // 账户类型
    private int accountType;
    // 安全方式
    private int safeType;
    /**
     * Holds either the text of the auth-code field read at connect time, or the new password from
     * modfiyPwd. It is copied into mBasicInfo.CommandPassWord on login success or on
     * password-change success.
     */
    private String commandPwd;

    private TextView tvClear;
    /**
     * Server addresses used by the login button and the permission callback: the saved
     * addr_trade_qq list passed through filterByKeyword with the saved select_addr_trade_qq value.
     */
    private List<String> addresses;

    /**
     * Label/code pair parsed from one comma-separated config entry.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Account types keyed 0..n-1 in config order, so index i matches chooser row i.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    /**
     * Safety modes keyed 0..n-1 in config order; each code comes from field 3 of its entry.
     */
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();

    /**
     * Account actually sent to the server, possibly recovered from a masked display value; also
     * the key for saved-account matching.
     */
    private String account;
    private String password;
    /**
     * Unmasked value kept here while the edit text shows only the masked form.
     */
    private String selectedZjzh;  // 用户选择的资金账号

    /**
     * At most one error dialog is kept; showErrorDialog closes the previous one before building a
     * new one.
     */
    private DialogUtils msgDialog;
    /**
     * True while the server chooser is open, so showErrorDialog does not stack another dialog on
     * top of it.
     */
    private boolean addressDialogShowing;

    /**
     * Shows the clear button only while the account field has text.
     */
    TextWatcher  clearWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Opens broker search; the chosen broker comes back as a BrokersEvent handled by onEvent.
     * initBase attaches it only under certain conditions.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * 显示风险等级对照表
     */
    private void showRiskTable() {
        // Shows the risk-level table with a single button. Pressing it re-runs checkRiskInfo, so
        // the user returns to the risk prompt rather than to the login.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                // If checkRiskInfo throws, the error is only logged and the table dialog stays
                // open.
                try {
                    checkRiskInfo();

                    dialog.dismiss();
                } catch(Exception e) {

                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 检查风险信息
     */
    private void checkRiskInfo() {
        // Risk text and button spec both come from the login response. An empty RiskInfo skips all
        // risk dialogs and goes straight to proceedLogin.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if(!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            // The server-supplied button spec decides which item.value codes the user can press.
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);

            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    // A fresh image code is generated whatever the choice, so any later retry
                    // needs the new code.
                    refreshAuthCode();
                    dialog.dismiss();

                    // MutualBJ "1" means the chosen value is reported back to the server through
                    // sendSdxInfo.
                    final String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Value 0 only reports the choice and leaves the user on this screen. Values 1
                    // and 2 continue the login, reporting first when MutualBJ is "1". Values 3 and
                    // 4 open QQBIniURL or RiskCheckActivity without finishing the login. Value 99
                    // reopens the risk table, and 8 sends a trade-base query. Any other value does
                    // nothing.
                    if("0".equals(item.value)) {
                        if("1".equals(mutualBj)) {
                            sendSdxInfo(item.value);
                        }
                    } else if("1".equals(item.value) || "2".equals(item.value)) {
                        if("1".equals(mutualBj)) {

                            sendSdxInfo(item.value);
                            proceedLogin();

                        } else {
                            proceedLogin();
                        }
                    } else if("3".equals(item.value) || "4".equals(item.value)) {

                        final String qqBIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqBIniUrl)) {
                            // A case-insensitive "http" prefix sends the URL to the system viewer;
                            // anything else opens the in-app risk check with from_where 1.
                            if (qqBIniUrl.toLowerCase().startsWith("http") || qqBIniUrl.toLowerCase().startsWith("https") ) {

                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(qqBIniUrl));
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                } catch(Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    } else if("99".equals(item.value)) {
                        showRiskTable();
                    } else if ("8".equals(item.value))
                    {
                        TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

                        // The query reuses the fund account and password that dispatchMessage
                        // stored in mBasicInfo at login success.
                        if(app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBaseQuery(bean);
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
     * 检查登录验证码
     */
    private boolean checkAuthCodeInput() {
        // Only safety mode 0 (image code) is checked locally; every other mode passes here and is
        // handled by the server.
        if(safeType != 0) {
            return true;
        }
        // Comparison is exact after trimming. With the switch at 1, an empty field gives a prompt,
        // and a wrong code gives a message plus a new code, so the old code cannot be retried.
        String needInput = etAuthCode.getText().toString().trim();

        if (authCodeSwitch == 1) {
            if (needInput.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else if (!authCode.equals(needInput)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }

        return true;
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Each call replaces authCode, so any code typed before this call no longer matches.
        authCode = authCodeGenerator.genAuthCode(4);

        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds prefill the code for mode 0 and leave the field untouched for other modes;
        // release builds always clear it.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if(safeType == 0) {
                etAuthCode.setText(authCode + "");
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * 判断是否弹出修改密码对话框
     */
    private void proceedLogin() {
        // loginType "1" forces the change-password dialog. Completion then happens only when
        // dispatchMessage receives arg1 25 after the change succeeds.
        if("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            // 至此表示已经登录成功
            app.isTradeLogin = true;
            notifyLoginSuccess();

            recordLoginTime();
            // Closes the host activity, ending the login screen.
            getActivity().finish();
        }
    }

    /**
     * 计算账号类型、安全方式
     */
    private void initAccountConfig() {
        // Loaded lazily; updateBrokerUi replaces it after resetting the configuration file, so a
        // broker change reloads the options.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        // Both values are |-separated lists of comma-separated entries. Account types take their
        // label from field 1 and their code from field 2 via STD.
        String accounts1 = tradeCfg.ReadString("login", "账号类型", "");
        String authcode = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + accounts1);
        L.i(TAG, "安全方式:" + authcode);

        // 初始化账号类型列表
        String[] account = accounts1.split("\\|");
        accountTypes.clear();
        if(account.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        if (account.length > 0) {
            for (int i = 0; i < account.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(account[i], 1, ',');
                kv.code = STD.getValueInt(account[i], 2, ',');
                STD.getValueInt(account[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // A saved choice wins. -1 means nothing is saved yet, and the first configured type is
        // used.
        int selectType = app.spUtils.getInt("account_type_qq", -1);
        if(selectType == -1) {
            selectType = accountTypes.get(0).code;
        }

        // Code 7 gets the customer-number caption; every other code gets the fund-account caption.
        if(selectType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }

        accountType = selectType;

        // 初始化安全方式
        String[] safeType = authcode.split("\\|");
        authCodeTypes.clear();
        if (account.length > 0) {
            for (int i = 0; i < safeType.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(safeType[i], 1, ',');
                // 3 表示 safetype
                kv.code = STD.getValueInt(safeType[i], 3, ',');
                STD.getValueInt(safeType[i], 2, ',');
                authCodeTypes.put(i, kv);

            }
        }
        updateAuthCodeView();
    }

    /**
     * 删除之前相同的账户(先检测是否相同账号，如果相同则删除)，再保存当前账户
     */
    private void updateSavedAccounts() {

        // Checks slots QQ_Account0..COUNTQQ and clears the first one whose accName equals the
        // current account, then appends a fresh slot. Example: COUNTQQ 2 with a match in slot 1
        // clears slot 1, writes slot 3 and stores 3 under QQACCOUNTVELUE.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {

            if (AccountTool.getUser(gson, prefs, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, prefs, "QQ_Account" + i).accName, account)) {
                AccountTool.clearUser(prefs, "QQ_Account" + i);

                break;
            }
        }
        // saveAccountInfo increments COUNTQQ, so the count persisted next already includes the new
        // slot.
        saveAccountInfo();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Does nothing when no modes are configured, and then safeType keeps its previous value.
     * Otherwise the saved auth_code_qq wins over the first entry's code.
     */
    private void updateAuthCodeView() {
        if(authCodeTypes.size() > 0) {
            int safeTypeCode = app.spUtils.getInt("auth_code_qq", -1);
            int selectType = 0;
            if(safeTypeCode != -1) {
                selectType = safeTypeCode;
            } else {
                selectType = authCodeTypes.get(0).code;
            }

            // With a single mode, the views follow that entry's code. Mode 0 hides the mode button
            // and shows the image; any other mode shows the button with the entry label and a
            // numeric password field.
            if(authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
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
                    btnCheck.setText(authCodeTypes.get(0).label);
                }

            } else {
                // With several modes, the button label is taken from the entry whose code matches
                // selectType. If none matches, the label is left as it was.
                for(int i = 0; i < authCodeTypes.size(); i++) {
                    if(authCodeTypes.get(i).code == selectType) {
                        btnCheck.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }

                if(selectType == 0) {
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

            // safeType takes selectType in both branches, so a saved auth_code_qq value is what
            // later login checks and requests use.
            safeType  = selectType;
        }
    }

    /**
     * Stores the login time under login_time_qq in yyyy-MM-dd HH:mm:ss form, using the device
     * default time zone.
     */
    private void recordLoginTime() {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date();
        String time = formatDate.format(nowDate);
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", "" + time);
    }

    /**
     * Increments COUNTQQ first, so the new slot index is the old count plus one. Each shareholder
     * account (gdzh) in qqAccountInfo.gdzhList becomes one Shares entry. This relies on the login
     * response having filled gdzhList.
     */
    private void saveAccountInfo() {
        app.COUNTQQ++;
        Account account = new Account();
        account.accName = GuoJinQLLoginQQFragment.this.account;
        account.accPwd = GuoJinQLLoginQQFragment.this.password;
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String shaName = info.gdzh;
            Shares s = new Shares();
            s.shaName = shaName;
            account.lst.add(s);
        }

        AccountTool.saveUser(account, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Returns silently when no addresses are saved. Otherwise it labels each entry by its second
     * |-separated field and preselects the one equal to app.mConnectAddress.qqAddress.
     */
    private void showServerAddressDialog() {
        final List<String> saved = app.spUtils.getArray("addr_trade_qq");
        String selected = app.mConnectAddress.qqAddress;
        if (saved == null || saved.size() < 1) {
            return;
        }

        List<String> addrs = new ArrayList<String>();
        int currentIndex = 0;
        int index = 0;
        for (String addr : saved) {
            String name = STD.getValue(addr, 2, '|');
            if (TextUtils.equals(addr, selected)) {
                name += " (当前连接服务器)";
                currentIndex = index;
            }
            addrs.add(name);
            index++;
        }

        addressDialogShowing = true;
        SingleChoiceDialog singleChoice = new SingleChoiceDialog(context);
        singleChoice.setTitle("选择交易服务器");
        // Picking a row retries the login against that single address only; result indexes into
        // saved in the same order as the labels.
        singleChoice.setData(addrs, currentIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String str, int result) {
                List<String> addressSelect = new ArrayList<>();
                addressSelect.add(saved.get(result));

                L.i("address==选择==>" + addressSelect.get(0));
                startTradeLogin(addressSelect);
                // The flag is cleared both on selection and on dismiss, so showErrorDialog works
                // again after the chooser closes either way.
                addressDialogShowing = false;
            }
        });
        singleChoice.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                addressDialogShowing = false;
            }
        });
        singleChoice.show();

    }

    /**
     * 设置、修改口令。
     */
    private void showChangePwdDialog() {
        // The inflated view is handed to modfiyPwd, which reads the three password fields from it
        // when the dialog reports a choice.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);

        final MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String str, int result) {
                modfiyPwd(view);

            }
        });
        dialog.show();
    }

    /**
     * 修改密码。
     */
    public void modfiyPwd(View view) {
        // Stops at the first empty field with a toast, checking old, new and confirm in that
        // order, then requires new and confirm to match exactly after trimming.
        EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
        String pwd;
        String newPwd;
        String confirmPwd;

        pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }

        newPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        // Stored before the request so the arg1 25 branch of dispatchMessage can copy the new
        // password into the session.
        commandPwd = newPwd;
        requestModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone-verification screen started by getLayoutId; cancelling it closes
        // the host activity. Result code 577 is accepted for any request code and carries an
        // account chosen in the account manager.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        }
        else if(resultCode == 577) {
            // The real value is kept in selectedZjzh while the field shows the masked form, and
            // the cursor is moved to the end.
            selectedZjzh = data.getStringExtra("account_qq_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks run in order: network, empty account, empty password, local auth code, then the
        // READ_PHONE_STATE permission. The first failing check stops the login.
        if (id == R.id.btn_login_trade) { // 登录交易
            String userValue = etAccount.getText().toString().trim();
            password = etPassword.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
            } else if (TextUtils.isEmpty(userValue)) {
                showToast("输入账户不能为空！");
            } else {
                // The field may hold the masked form written by maskSensitive in initView or
                // onActivityResult; selectedZjzh, the unmasked value saved there, is passed along
                // with it.
                account = StringUtils.replaceIfMasked(userValue, selectedZjzh);

                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                } else if(checkAuthCodeInput()) {

                    int result = ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_PHONE_STATE);

                    // Without the permission only a tip is shown and no login starts here.
                    // onRequestPermissionsResult with code 122 continues the login.
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        L.i(TAG, "READ_PHONE_STATE Permission Denied");
                        PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);

                    } else {
                        // 有权限，获取各种信息
                        L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                        // Device identifiers are cached on app so sendLoginRequest can put them
                        // into the login bean.
                        app.IMEI = NetUtils.getIMEI(getActivity());
                        app.IMSI = NetUtils.getIMSI(getActivity());
                        app.ICCID = NetUtils.getICCID(getActivity());
                        app.LINENUMBER = NetUtils.getLineNumber(getActivity());

                        startTradeLogin(addresses);
                    }
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The chosen minutes are shown here and saved to ProgressTimeQQ_progress and
            // app.ProgressTimeQQ, which initView reads back.
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginQQ, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();

                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String result) {
                        tvLoginMinute.setText(result + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", result);
                        app.ProgressTimeQQ = result;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            // The account manager returns its pick with result code 577, handled in
            // onActivityResult.
            Intent users = new Intent(getActivity(), AccountManageActivity.class);
            users.putExtra("from_which_page_account", 13);
            startActivityForResult(users, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The type and mode choosers open only when there is more than one option.
            if(accountTypes.size() <= 1) {
                return;
            }

            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if(authCodeTypes.size() <= 1) {
                return;
            }

            showAuthCodeTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    /**
     * Delivered on the main thread. A null broker is ignored. The saved code and name are what
     * initBase restores on the next start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo info = event.getBrokers();
        if (info == null) {
            return;
        }

        updateBrokerUi(info);

        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 122 always continues into startTradeLogin. A grant reads the real identifiers; a
        // denial fills placeholder IMEI/IMSI text and empty ICCID and line number.
        switch (requestCode) {

            case 122:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 有权限获取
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

                startTradeLogin(addresses);

                break;
            default:
                break;
        }
    }

    /**
     * account_qq is read back by initView to prefill the field next time. The event is sticky, so
     * subscribers that register later still receive it.
     */
    private void notifyLoginSuccess() {

        app.spUtils.putString("account_qq", account);
        updateSavedAccounts();
        EventBus.getDefault().postSticky(new LoginEvent(1, 3));
    }

    /**
     * -2 marks the first pass, which becomes a search from 0; later passes search from the last
     * match plus one. Example: "a|b|c" with "|" finds positions 1 and 3 and returns 2. Overlapping
     * matches of longer substrings are each counted.
     */
    private int countOccurrences(String str, String substring) {

        int index = -2;
        int count = 0;
        while (index != -1) {

            if (index == -2) {
                index = -1;
            }

            index++;

            index = str.indexOf(substring, index);
            if (index != -1) {
                count++;
            }
        }

        return count;
    }

    /**
     * 连接交易服务器并登录
     */
    private void startTradeLogin(List<String> addrs) {

        // The progress dialog stays up until dispatchMessage dismisses it on success or on an
        // error code. The only early dismissal is when no trade net object could be built from
        // addrs.
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addrs);
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // Routes every connection and login result from the trade net to dispatchMessage.
        app.mTradeqqNet.setHandler(mainHandler);

        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // Not connected calls startKeepAlive; already connected calls startConnection with the
        // fixed string.
        if (!app.mTradeqqNet.isConnected())
        {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 动态测评
     * @param content 对话框内容
     */
    private void showDynamicEvaluation(final String content) {
        // Content comes from mBasicInfo.Compwdforcmodiflag. Button 0 sends sendTradeBase1 with the
        // session account and password and then continues the login; button 1 only closes the
        // dialog.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "0,确认|1,取消");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {

            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {

                    if("0".equals(item.value)) {

                        TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

                        if(app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBase1(bean);
                        }

                        proceedLogin();
                    }

                    dialog.dismiss();
                } catch(Exception e) {

                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(), "");

    }

    /**
     * 风险测评
     */
    private void sendSdxInfo(String mutualValue) {
        // Reports the user's risk-dialog choice with the session account and password, rebinding
        // the handler so the reply reaches dispatchMessage.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;

        if(app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * Skipped while the server chooser is open. Otherwise any open error dialog is closed first,
     * and OK opens the server chooser so the user can retry on another address.
     */
    private void showErrorDialog(String message) {

        if(addressDialogShowing) {
            return;
        }
        try {
            if (msgDialog != null && msgDialog.isShowing()) {
                msgDialog.cancel();
                msgDialog.dismiss();
                msgDialog = null;
            }

            msgDialog = new DialogUtils(context,
                    "提示", message, null, true);
            msgDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    msgDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // 弹出选择连接地址对话框
                    showServerAddressDialog();
                    msgDialog.dismiss();
                }
            });
            msgDialog.show();
        }catch (Exception e){
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Broker selection is set up only when config login/qsdm is 0; any other value, including the
     * missing default -1, leaves the broker row untouched.
     */
    public void initBase() {
        // 根据配置的券商代码判断是否显示券商选择功能
        int qssearch = app.getMIniFile().ReadInt("login", "qsdm", -1);

        if(qssearch != 0) {
            return;
        }

        // 初始化默认的券商显示
        if(app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            updateBrokerUi(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }

        // 切换账类型
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        // 选择券商（搜索选择）
        if(app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Every listener routes to onClick; initData calls this after binding the views.
     */
    protected void bindClickListeners() {
        btnLogin.setOnClickListener(this);
        layoutLoginQQ.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this starts phone verification (request 1) when SmsSwitch
        // is on and no phone is saved. The saved phone is later sent in the login bean.
        if(app.getMIniFile().ReadInt("SmsSwitch","switch",0) == 1){
            if(TextUtils.isEmpty(app.spUtils.getString("phone"))){
                //判断手机号码是否存在，不存在就跳转到验证码页面输入
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {

        // initBase runs first because a restored broker resets the config file and tradeCfg before
        // initAccountConfig reads the options.
        initBase();
        initAccountConfig();

        // 读取最近登录选择的资金账号
        String zjzh = app.spUtils.getString("account_qq");
        if(!TextUtils.isEmpty(zjzh)) {
            selectedZjzh = zjzh;
            etAccount.setText(StringUtils.maskSensitive(zjzh));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }

        String result = app.spUtils.getString("ProgressTimeQQ_progress");
        if(!TextUtils.isEmpty(result)) {
            tvLoginMinute.setText(result + "分钟");
            app.ProgressTimeQQ = result;
        } else {
            tvLoginMinute.setText(app.ProgressTimeQQ+"分钟");
        }

        // authCodeSwitch was read in initData; only the value 1 shows the code row and draws the
        // first code.
        if(authCodeSwitch == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        }
        else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Starting address list; a later BrokersEvent recomputes it in updateBrokerUi.
        addresses = app.spUtils.getArray("addr_trade_qq");
        String selected = app.spUtils.getString("select_addr_trade_qq");
        addresses = filterByKeyword(addresses, selected);
    }

    @Override
    public void initData() {
        // Binds the views, reads the auth-code switch and restores COUNTQQ from QQACCOUNTVELUE, so
        // that saveAccountInfo continues numbering from the stored slot count.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);

        authCodeSwitch = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);

        tvBrokerName = (TextView) rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etAccount = (EditText) rootView.findViewById(R.id.et_user);
        etPassword = (EditText) rootView.findViewById(R.id.et_pwd);
        tvAccountType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQQ = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        tvLoginMinute = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);
        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode);

        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);

        prefs = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        btnCheck = (Button)rootView.findViewById(R.id.bt_check);

        etAccount.addTextChangedListener(clearWatcher);
        bindClickListeners();
    }

    /**
     * Uses the session account and password stored at login success; success returns as what 100
     * with arg1 25.
     */
    private void requestModifyPwd(String pwd, String newPWd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        bean.pwd = pwd;
        bean.newPwd = newPWd;
        bean.pwdType = pwdType;
        if(app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * 接收消息
     */
    @Override
    public void dispatchMessage(Message msg) {
        // The arg1/arg2 branches are tested in order. A message with arg2 146 and arg1 0 is
        // treated as the connect result and never reaches the arg2 18 branch.
        switch (msg.what) {
            case 100:
                if (msg.arg2 == 146 && msg.arg1 == 0) // 连接成功，发送登录请求
                {
                    // Password and command password are read again at connect time, so edits made
                    // while connecting are used.
                    password = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    requestLogin(account, password, accountType);
                } else if (msg.arg1 == 1) // 登录成功
                {
                    dismissProgress();
                    // Session fields are filled before any dialog, because sendSdxInfo, trade-base
                    // requests and the password change read PassWord and ZJZH from mBasicInfo.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = password;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With qqSdxEnable, an optional account-hint dialog comes first and then
                    // checkRiskInfo. Without it, the login goes straight to proceedLogin.
                    if (app.qqSdxEnable) // sdx switch open
                    {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));

                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if(msg.arg1 == 25) { // 修改密码成功
                    // Completes the login with the same steps as the success branch of
                    // proceedLogin, after storing the new command password.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    // 至此表示已经登录成功
                    app.isTradeLogin = true;
                    notifyLoginSuccess();
                    recordLoginTime();
                    getActivity().finish();
                }
                // 获取动态评测标题
                else if(msg.arg2 == 18 && msg.arg1 == 0) {
                    if(msg.obj instanceof MDBFNew) {

                        showDynamicEvaluation(app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);
                    }
                }
                break;
            case 106: // 连接交易服务器失败
                // Connect failure clears the login flag. arg1 1 offers the server chooser;
                // otherwise any String in msg.obj is shown as a toast.
                app.isTradeLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else
                {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 102: {

                if(msg.obj instanceof String) {
                    String error = (String)msg.obj;
                    // 券商代码为34且账户已做过机器绑定时，改用安全方式1重新登录
                    if(app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && error.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        // The retry keeps the progress dialog and returns before refreshAuthCode.
                        // safeType stays 1 until updateAuthCodeView or the mode chooser changes
                        // it.
                        safeType = 1;
                        requestLogin(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    // Connection-failure text opens the server chooser prompt. Other errors are
                    // shown only when no error dialog is already open.
                    if(error.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                    } else {
                        if(null == msgDialog || !msgDialog.isShowing()) {

                            showMessageDialog((String) msg.obj);
                        }
                    }
                }

                refreshAuthCode();
            }
            break;
            // Shows the server-chooser prompt when the network is up, otherwise a short network
            // toast; a new code is drawn either way.
            case 204:
                dismissProgress();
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
     * 安全方式
     */
    private void showAuthCodeTypeDialog(SparseArray<KeyValue> items) {
        // Preselects the row whose code equals safeType; when codes repeat, the last match wins.
        String[] types = new String[items.size()];
        int defaultIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).code == safeType) {
                defaultIndex = i;
            }
            types[i] = items.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, defaultIndex,
                new MultifunctionDialog.IOnClickListener() {
                    @Override
                    public void onChoice(String str, int result) {
                        // The choice is saved under auth_code_qq, which updateAuthCodeView reads
                        // on the next start. Mode 0 gets a fresh image code; other modes clear the
                        // field for a numeric password.
                        app.spUtils.putInt("auth_code_qq", items.get(result).code);
                        safeType = items.get(result).code;
                        if(items.get(result).code == 0) {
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

                        btnCheck.setText(str);
                    }
                });
        dialog.show();
    }

    /**
     * 显示账号类型对话框
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> items) {
        // Preselects the row whose code equals accountType. The pick is saved under
        // account_type_qq, which initAccountConfig reads back.
        String[] types = new String[items.size()];
        int defalutIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).code == accountType)
                defalutIndex = i;
            types[i] = items.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(types, defalutIndex,
                new MultifunctionDialog.IOnClickListener() {
                    @Override
                    public void onChoice(String str, int result) {
                        app.spUtils.putInt("account_type_qq", items.get(result).code);
                        accountType = items.get(result).code;
                        if(items.get(result).code == 7) {
                            tvAccountType.setText("账户类型(客户号)");
                        } else {
                            tvAccountType.setText("账户类型(资金账号)");
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 发送登录交易服务器请求包
     * 1）获取用户地址
     * 2）拼接登录命令
     */
    public void requestLogin(final String account, final String password, final int accountType) {

        // Resolves the public IP asynchronously. On failure it falls back to the local IP, so
        // exactly one of the two callbacks sends the request.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String realIp) {
                sendLoginRequest(account, password, accountType, realIp);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, password, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void sendLoginRequest(final String account, final String password,
                                  final int accountType, String ip) {

        L.i(TAG, "IMEI:" + app.IMEI);
        // Builds the login packet from the arguments, the device identifiers cached on app, and
        // the phone, version, branch code and file version.
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = password;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(context);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;

        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = android.os.Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the auth field text as safePwd. Other modes, including image-code mode
        // 0, which is checked only locally, send an empty safePwd.
        if(safeType == 4) {
            bean.safeType = 4;
            bean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;

        if(app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }

        // The bean, serialized to JSON, is stored under qqlogin_info.
        app.spUtils.putString("qqlogin_info",new Gson().toJson(bean));
    }

    /**
     * Updates the broker name and icon, then rebuilds addr_trade_qq from two sources: the saved
     * addr_list preference and the addr_list/add entry of the brokers.cfg asset.
     */
    private void updateBrokerUi(BrokersInfo info) {
        // update ui
        tvBrokerName.setText(info.qsName);
        app.mBrokersInfo = info;

        String imgName = "appicon_" + info.qsdm;
        // Looks up mipmap appicon_<qsdm>; getIdentifier returns 0 when it is absent, and the
        // default login icon is used.
        int imgId = getResources()
                .getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // update addresses
        Set<String> addr = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {

            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The count of "|" is only an upper bound for the loop, which stops at the first
            // missing key. Example: two entries with two "|" each give 4, so addr1..addr4 are
            // tried and the loop breaks at addr3.
            int addrCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addrCount; i++) {
                // 获取address的所有地址
                String addrItem = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addrItem)) {
                    break;
                }

                // Only entries containing the broker name are kept, entries containing 股票 (stock)
                // are skipped, and only the first |-field is stored.
                if (addrItem.contains(info.qsName)) {

                    // 股票排除
                    if(addrItem.contains("股票")) {
                        continue;
                    }

                    L.i(TAG, "serveraddr:" + addrItem);
                    addr.add(addrItem.split("\\|")[0]);
                }
            }
        }

        MIniFile tradeSoftCfg = new MIniFile();
        tradeSoftCfg.setData(tradeSoftCfg.getFromAssets(context, "brokers.cfg"));
        String addrList = tradeSoftCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            // 获取address的所有地址
            String addrItem = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addrItem)) {
                break;
            }

            if (addrItem.contains(info.qsName)) {

                // 股票排除
                if(addrItem.contains("股票")) {
                    continue;
                }

                L.i(TAG, "localaddr:" + addrItem);
                addr.add(addrItem.split("\\|")[0]);
            }
        }

        // The HashSet removes duplicates between the two sources but keeps no order, so the
        // chooser order can vary.
        List<String> saved = new ArrayList<>();
        saved.addAll(addr);
        for(String address : saved) {
            L.i(TAG, "Final addr--->" + address);
        }

        // The list is saved before filtering, so the server chooser offers every address while
        // addresses holds the filtered one.
        app.spUtils.putArray(saved, "addr_trade_qq");
        addresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        // The trade config is reset and reloaded so the account types and safety modes follow the
        // newly selected broker.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        initAccountConfig();
    }
}
