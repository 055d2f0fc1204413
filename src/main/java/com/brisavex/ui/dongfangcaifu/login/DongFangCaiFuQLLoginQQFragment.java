/*
 * Runs the option-trading login screen. It reads account-type and security-mode lists from the
 * trade config, shows either an image captcha or a command-password field, checks the input, then
 * connects to a trade server and sends a login request. Server replies arrive as handler messages
 * in dispatchMessage, which goes through an account hint, the risk prompts and an optional forced
 * command-password change, then saves the account and login state and closes the activity. A
 * broker, restored from preferences or received as a BrokersEvent, rebuilds the server address
 * list and reloads the trade config. Fields such as account, password, safeType, accountType and
 * addressList are shared by the click handlers, the dispatcher and the dialog callbacks.
 */
package com.brisavex.ui.dongfangcaifu.login;

import android.Manifest;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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

/**
 * 期权交易登录界面
 */
public class DongFangCaiFuQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = DongFangCaiFuQLLoginQQFragment.class.getSimpleName();

    private EditText etAccount, etPassword;
    private TextView tvBrokerName, tvMinute, tvAccountType, tvClear;
    private ImageView ivBrokerIcon, ivUser, ivAuthCode;
    private Button btnLogin, btCheck;
    private LinearLayout layoutLoginQq;

    /*-------------QQ-----BEGIN---------------*/
    private EditText etAuthCode;
    private RelativeLayout rlAuthCode;
    /**
     * Stays -1 until initData reads the LoginAuthCode/authcode key, which defaults to 0. Only the
     * value 1 shows the captcha row and turns on the captcha check in verifyAuthCode.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGenerator = new AuthCode();
    /**
     * The characters drawn in the current captcha image, which verifyAuthCode compares with the
     * input. It is null until refreshAuthCode first runs.
     */
    private String authCodeText;
    /**
     * Filled by loadTradeConfig and keyed by position 0..n-1 in config order. Each entry takes its
     * label from field 1 and its code from field 2 of a comma-separated item.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    /**
     * Security modes from the same config. Each label comes from field 1, but the code comes from
     * field 3, not field 2 as for account types.
     */
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<>();
    /**
     * For safeType, code 0 means the image captcha and 4 means the auth-code field is sent as
     * safePwd. It is set by setupAuthCodeInput and the mode picker, and forced to 1 on the
     * machine-binding retry in dispatchMessage.
     */
    private int safeType, accountType;
    private String account;
    private String password;
    /**
     * Holds the auth-code field text captured when the connection comes up. After a
     * command-password change it holds the new password, which is stored as CommandPassWord once
     * the change succeeds.
     */
    private String commandPwd;
    /**
     * The server list used when the login button connects. It comes from filterByKeyword applied
     * to the stored addr_trade_qq list and the saved selection, and is recomputed whenever
     * applyBroker rebuilds the addresses.
     */
    private List<String> addressList;
    /*-------------QQ-----END---------------*/

    private MIniFile miniFile = null;
    /**
     * Only one error dialog is kept. showAlertDialog closes any visible one before creating the
     * next, and the 102 handler checks it to avoid stacking messages.
     */
    private DialogUtils errorDialog;
    private LoginPopupWindow loginPopupWindow;
    public Gson gson = new Gson();
    public SPUtils spUtils;

    /**
     * Set just before the server chooser opens. It is cleared when an address is picked and again
     * at the start of connectTradeServer; showAlertDialog returns early while it is true.
     */
    private boolean addressSelecting;//已弹出服务器选择框，防止等待响应时重复弹出

    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Shows the clear button only while the account field holds at least one character.
            // Clearing the field through tv_clear hides it again through this same callback.
            if (editable.length() > 0)
                tvClear.setVisibility(View.VISIBLE);
            else
                tvClear.setVisibility(View.GONE);
        }
    };

    /**
     *显示风险等级对照表对话框
     */
    private void showRiskDialog() {
        // Shows the page from the feng_xian_url string as the risk-level table. Its single button
        // re-runs checkRiskInfo whatever value it carries, so the user returns to the risk prompt.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    checkRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });

        // An empty tag is used, so this dialog cannot be found by tag later; checkRiskInfo uses
        // "riskInfo" instead.
        dialog.show(getFragmentManager(),"");
    }


    /**
     * 查询风险提示信息
     */
    private void checkRiskInfo() {
        // With no RiskInfo the login completes at once. Otherwise the buttons come from
        // MutualInfo, and the value of the pressed button picks the next step.
        final String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem eachItem) {
                    // A new captcha is drawn on every choice, because some branches leave the user
                    // on the login screen to try again.
                    refreshAuthCode();
                    dialog.dismiss();
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Value "0" only sends the answer when MutualBJ is "1" and never finishes the
                    // login. Values "1" and "2" always finish the login and send the answer first
                    // only when MutualBJ is "1".
                    if ("0".equals(eachItem.value)) {
                        if ("1".equals(mutualBj))
                            sendRiskAnswer(eachItem.value);
                    } else if ("1".equals(eachItem.value) || "2".equals(eachItem.value)) {
                        if ("1".equals(mutualBj)) {
                            sendRiskAnswer(eachItem.value);
                            finishLogin();
                        } else {
                            finishLogin();
                        }
                    } else if ("3".equals(eachItem.value) || "4".equals(eachItem.value)) {
                        // Values "3" and "4" open an external page or the risk-check activity but
                        // do not finish the login. An empty QQBIniURL does nothing at all.
                        String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(url)) {
                            // A URL that does not start with http opens RiskCheckActivity with
                            // from_where 1. An http(s) URL goes to whatever app handles
                            // ACTION_VIEW for it.
                            if(!(url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) {
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        }
                    } else if ("99".equals(eachItem.value)) {
                        showRiskDialog();
                    } else if ("8".equals(eachItem.value)) {
                        // Value "8" sends a trade-base query with the logged-in account and
                        // password. The dialog is already dismissed, and the login is not finished
                        // here.
                        TradeBaseBean sdxInfo = new TradeBaseBean();
                        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBaseQuery(sdxInfo);
                        }

                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    /**
     * 校验验证码
     */
    private boolean verifyAuthCode() {
        // The captcha is checked only when the security mode is 0 and authCodeMode is 1; every
        // other mode passes. The comparison is exact and case-sensitive, and a wrong entry also
        // draws a new code.
        if (safeType == 0) {
            String authCode = etAuthCode.getText().toString().trim();

            if (authCodeMode == 1) {
                if (authCode.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else if (!authCodeText.equals(authCode)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Each refresh makes a new four-character code and sets it as the background of
        // ivAuthCode.
        authCodeText = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
        authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
        // In debug builds the field is prefilled with the code while in captcha mode, so testing
        // skips typing it. In release builds the field is always emptied.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0)
                etAuthCode.setText(authCodeText);
        } else {
            etAuthCode.setText("");
        }

    }

    /**
     * 登录成功后处理
     */
    private void finishLogin() {
        // A loginType of "1" forces a command-password change first. The login then completes only
        // when dispatchMessage sees arg1 25; otherwise the state is saved and the host activity is
        // closed right away.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showChangeCommandPwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginState();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 读取账号类型和安全方式配置
     */
    private void loadTradeConfig() {
        // Loaded lazily. applyBroker replaces miniFile with the new broker's config before calling
        // this, so the account and security types follow the broker.
        if (miniFile == null) {
            miniFile = app.getTradeCfg();
        }

        String accountTypeText = miniFile.ReadString("login", "账号类型", "");
        String safeTypeText = miniFile.ReadString("login", "安全方式", "");
        app.fileVersion = miniFile.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accountTypeText);
        L.i(TAG, "安全方式:" + safeTypeText);

        KeyValue accountKv;
        String[] arr;
        // In Java an empty string split on "|" gives one empty element. So an empty config still
        // yields one entry and hides the picker icon.
        arr = accountTypeText.split("\\|");
        // Cleared first because this method can run twice during setup: once through initBase →
        // applyBroker and again from initView.
        accountTypes.clear();
        if (arr.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        if (arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                accountKv = new KeyValue();
                accountKv.label = STD.getValue(arr[i], 1, ',');
                accountKv.code = STD.getValueInt(arr[i], 2, ',');
                STD.getValueInt(arr[i], 3, ',');
                accountTypes.put(i, accountKv);
            }
        }

        // A saved choice under account_type_qq wins over the first config entry; -1 means none has
        // been saved. Code 7 is labelled customer number, and any other code is labelled fund
        // account.
        int type = app.spUtils.getInt("account_type_qq", -1);
        if (type == -1)
            type = accountTypes.get(0).code;

        if (type == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }

        accountType = type;
        String[] safeArr = safeTypeText.split("\\|");
        authCodeTypes.clear();
        if (arr.length > 0) {
            for (int i = 0; i < safeArr.length; i++) {
                accountKv = new KeyValue();
                accountKv.label = STD.getValue(safeArr[i], 1, ',');
                accountKv.code = STD.getValueInt(safeArr[i], 3, ',');
                STD.getValueInt(safeArr[i], 2, ',');
                authCodeTypes.put(i, accountKv);
            }
        }
        // Must run after authCodeTypes is filled, since it picks the security mode from that list.
        setupAuthCodeInput();
    }

    /**
     * 更新账号信息
     */
    private void updateSavedAccount() {
        // Walks slots QQ_Account0 to QQ_Account{COUNTQQ} and clears the first slot with the same
        // account name. Slots that are null, for example ones cleared earlier, are skipped. For
        // example, with COUNTQQ 3 and the account in slot 2, slot 2 is cleared, the new record
        // goes to slot 4, and QQACCOUNTVELUE becomes 4.
        Account savedAccount;
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            savedAccount = AccountTool.getUser(gson, (spUtils), "QQ_Account" + i);
            if (savedAccount == null)
                continue;

            if (TextUtils.equals(savedAccount.accName, account)) {
                AccountTool.clearUser((spUtils), "QQ_Account" + i);
                break;
            }
        }

        saveAccountRecord();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 根据安全方式设置验证码输入框
     */
    private void setupAuthCodeInput() {
        // The saved auth_code_qq choice wins over the first entry. With a single mode the widgets
        // follow that entry's code; with several, the button label is taken from the entry whose
        // code matches the chosen type.
        if (authCodeTypes.size() > 0) {
            int authType = app.spUtils.getInt("auth_code_qq", -1);
            if (authType == -1)
                authType = authCodeTypes.get(0).code;
            if (authCodeTypes.size() == 1) {
                if (authCodeTypes.get(0).code == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(authCodeTypes.get(0).label);
                }
            } else {

                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).code == authType) {
                        btCheck.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }

                // Type 0 shows the captcha image. Any other type hides it and switches the field
                // to numeric password input, clearing any earlier text.
                if (authType == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            safeType = authType;
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // The time is formatted in the device's local time zone and kept as text under
        // login_time_qq.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", "" + date);
    }

    /**
     * 保存账号信息
     */
    private void saveAccountRecord() {
        // The count is raised before saving, so the new record lands in slot QQ_Account{COUNTQQ}
        // after the increment, one past the highest slot scanned by updateSavedAccount.
        app.COUNTQQ++;
        Account user = new Account();
        user.accName = account;
        user.accPwd = password;
        Shares shares;
        // One Shares entry is stored per shareholder account returned by the login, using its gdzh
        // as shaName.
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String gdzh = info.gdzh;
            shares = new Shares();
            shares.shaName = gdzh;
            user.lst.add(shares);
        }

        AccountTool.saveUser(user,gson, spUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 选择交易服务器
     */
    private void showAddressChooser() {
        // Returns silently when no addresses are stored. Each entry is shown by its field 2, split
        // on '|'. The entry equal to the current qqAddress gets a suffix and is preselected; if
        // none matches, index 0 is preselected.
        final List<String> addrList = app.spUtils.getArray("addr_trade_qq");
        final String currentAddr = app.mConnectAddress.qqAddress;
        if (addrList == null || addrList.size() < 1)
            return;
        List<String> addrItems = new ArrayList<>();
        int currentAddrIndex = 0;
        int index = 0;
        for (String ipStr : addrList) {
            String addrStr = STD.getValue(ipStr, 2, '|');
            if (TextUtils.equals(ipStr, currentAddr)) {
                addrStr = addrStr + " (当前连接服务器)";
                currentAddrIndex = index;
            }
            addrItems.add(addrStr);
            index++;
        }
        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addrItems, currentAddrIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                List<String> address = new ArrayList<>();
                // The connection then uses only the selected entry, not the whole stored list.
                address.add(addrList.get(position));
                L.i("address==选择==>" + address.get(0));
                connectTradeServer(address);
                addressSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * Every choice in this dialog runs modfiyPwd on the inflated view. That method returns with a
     * toast on invalid input, so nothing is sent until all three fields check out.
     */
    private void showChangeCommandPwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * All three fields must be non-empty after trimming, and the new and confirm values must
     * match. The new value is kept in commandPwd so the success handler (arg1 25) can store it.
     * Type 4 is sent as pwdType.
     */
    public void modfiyPwd(View v) {
        EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) v.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) v.findViewById(R.id.et_confirmPwd);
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
        commandPwd = newPwd;
        sendModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the phone-binding screen started from getLayoutId; cancelling it
        // closes the login. Result code 577 fills the account field and reads IMEI and IMSI
        // whatever the request code was.
        super.onActivityResult(requestCode, resultCode, data);

        /** 设置返回值0时，关闭登录页*/
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            etAccount.setText(data.getStringExtra("account_qq_zjzh"));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
            L.i(TAG, "READ_PHONE_STATE Permission 已授权");
            app.IMEI = NetUtils.getIMEI(getActivity());
            app.IMSI = NetUtils.getIMSI(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // The login button checks in this order: network, account, password, captcha, then the
        // READ_PHONE_STATE permission. Without the permission only a tip is shown, and connecting
        // is left to onRequestPermissionsResult, which handles request code 122.
        int id = v.getId();
        if (id == R.id.btn_login_trade) {

            account = etAccount.getText().toString().trim();
            password = etPassword.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(getActivity())){
                showMessageDialog("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!verifyAuthCode())
                return;

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(),
                        null, false);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                connectTradeServer(addressList);
            }
        } else if (id == R.id.layout_loginqq_on) {

            loginPopupWindow = new LoginPopupWindow(getActivity(), 0);
            loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopupWindow.isShowing()) {
                loginPopupWindow.dismiss();
            } else {
                //设置PopupWindow显示位置
                loginPopupWindow.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopupWindow.isShowing();
                // The minutes typed in the popup are shown, persisted under
                // ProgressTimeQQ_progress and copied to app.ProgressTimeQQ. initView restores them
                // from there.
                loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    // 自设置登录时间
                    @Override
                    public void onInput(String inputText) {
                        tvMinute.setText(inputText + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", inputText);
                        app.ProgressTimeQQ = inputText;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            // The account manager is started with request code 0. Its answer is handled in
            // onActivityResult through result code 577.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The pickers open only when there are at least two choices. bt_check follows the same
            // rule for security modes.
            if (accountTypes.size() <= 1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1)
                return;
            showAuthCodeTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        final BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        applyBroker(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 122 the connection goes ahead either way. A denied permission sends fixed
        // placeholder strings instead of IMEI and IMSI.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                }
                connectTradeServer(addressList);
                break;
            default:
        }
    }

    /**
     * Remembers the account for the next open and updates the saved-account slots. It then posts a
     * sticky LoginEvent(1, 3), so subscribers that register later still receive it.
     */
    private void saveLoginState() {
        app.spUtils.putString("account_qq", account);// 记住账号
        updateSavedAccount();
        LoginEvent loginEvent = new LoginEvent(1, 3);
        EventBus.getDefault().postSticky(loginEvent);
    }

    /**
     * 统计特定字符字符的个数
     *
     * @param str
     * @param ch  需要统计个数的特定字符
     * @return ch在str中出现的次数
     */
    private int countOccurrences(String str, String ch) {
        // The -2 sentinel makes the first search start at index 0, and each later search starts
        // just past the last hit. Example: "a|b|c" with "|" finds 1, then 3, then -1, giving 2. An
        // empty str returns 0.
        int position = -2;
        int count = 0;
        while (position != -1) {
            if (position == -2)
                position = -1;
            position = str.indexOf(ch, position + 1);
            if (position != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * 连接交易服务器
     */
    private void connectTradeServer(List<String> addrList) {
        // Clears the chooser flag because the server-choice path ends here too. A null mTradeqqNet
        // after initQqTradeNet means no usable address.
        addressSelecting = false;
        //登录中，请稍侯...
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addrList);
        if (app.mTradeqqNet == null) {
            //无期权交易连接地址
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        // Replies go to mainHandler and then dispatchMessage. There, what 100 with arg2 146 and
        // arg1 0 starts loginWithIp.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // An already connected net is asked to start the connection with a fixed string. Otherwise
        // startKeepAlive is called.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * 动态测评
     */
    private void showEvaluationDialog(String content) {
        // Confirm ("0") sends the trade-base request and finishes the login. Cancel ("1") only
        // closes the dialog and leaves the user on this screen.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem eachItem) {
                try {
                    if ("0".equals(eachItem.value)) {

                        TradeBaseBean sdxInfo = new TradeBaseBean();
                        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        if (app != null && app.mTradeqqNet != null) {
                            app.mTradeqqNet.sendTradeBase1(sdxInfo);
                        }
                        finishLogin();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getFragmentManager(),"");
    }

    /**
     * 协议回复
     */
    private void sendRiskAnswer(String mutualValue) {
        // Sends the pressed button's value with the logged-in account and password. The handler is
        // reset first so the reply reaches dispatchMessage.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }


    private void showAlertDialog(String message) {
        // While the server chooser is open, failure alerts are dropped rather than stacked on top
        // of it.
        if (addressSelecting)//已弹出服务器选择框，不重复弹出
            return;
        // The dialog is built with this context, and any exception while showing it is only
        // logged.
        try {

            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }

            //提示
            errorDialog = new DialogUtils(context, "提示",
                    message, null, true);
            // OK opens the server chooser so the user can try another address; cancel just closes
            // the alert.
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 初始化券商信息
     */
    public void initBase() {
        // Runs only when the config's login/qsdm reads exactly 0; a missing key reads as -1 and
        // returns. A saved non-zero broker code restores and applies the broker, which also
        // rebuilds the address list.
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) != 0)
            return;

        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            tvBrokerName.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        //没有设置过券商或未登录股票交易时才能去选券商
        if (app.mBrokersInfo == null || !app.isGpLogin)
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
    }

    /**
     * 给各个监听器绑定监听每次添加需要监听的东西只在这统一处理
     */
    protected void bindClickListeners() {
        // All these views go to onClick, which tells them apart by view id.
        btnLogin.setOnClickListener(this);
        layoutLoginQq.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        // Before returning the layout, this starts phone binding with request code 1 when the SMS
        // switch is on and no phone is saved. Cancelling that screen closes the login through
        // onActivityResult.
        if (app.getMIniFile().ReadInt("SmsSwitch","switch",0) == 1
                && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent bindPhoneIntent = new Intent(getActivity(), AuthCodeActivity.class);
            bindPhoneIntent.putExtra("from_which_page", 9);
            startActivityForResult(bindPhoneIntent, 1);
        }

        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {

        // Relies on the views that initData looked up. initBase runs first, so a restored broker's
        // addresses and config are in place before loadTradeConfig reads them.
        initBase();
        loadTradeConfig();

        String saveAccount = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(saveAccount)) {
            etAccount.setText(saveAccount);
            //设置光标显示位置
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
        // A saved minute value wins; otherwise the app's current ProgressTimeQQ is shown
        // unchanged.
        String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progressTime)) {
            tvMinute.setText(progressTime+"分钟");
            app.ProgressTimeQQ = progressTime;
        } else {
            tvMinute.setText(app.ProgressTimeQQ + "分钟");
        }

        // Uses authCodeMode read in initData. Drawing the first code here gives verifyAuthCode a
        // code to compare against.
        if (authCodeMode == 1) {
            rlAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlAuthCode.setVisibility(View.GONE);
        }

        final List<String> address = app.spUtils.getArray("addr_trade_qq");
        final String addr =  app.spUtils.getString("select_addr_trade_qq");
        addressList = filterByKeyword(address, addr);
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // Read before initView, which decides from it whether the captcha row is shown.
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        tvBrokerName = (TextView) rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etAccount = (EditText) rootView.findViewById(R.id.et_user);
        etPassword = (EditText) rootView.findViewById(R.id.et_pwd);
        tvAccountType = (TextView) rootView.findViewById(R.id.tv_type);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQq = (LinearLayout) rootView.findViewById(R.id.layout_loginqq_on);
        tvMinute = (TextView) rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = (ImageView) rootView.findViewById(R.id.iv_user);
        etAuthCode = (EditText) rootView.findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) rootView.findViewById(R.id.iv_authCode);
        rlAuthCode = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(R.id.tv_clear);

        // This instance holds the saved account slots. Other preferences go through app.spUtils.
        spUtils = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");

        btCheck = (Button) rootView.findViewById(R.id.bt_check);
        etAccount.addTextChangedListener(accountTextWatcher);

        // 给各个监听器绑定监听
        bindClickListeners();


    }


    /**
     * 修改密码
     */
    private void sendModifyPwd(String pwd, String newPwd, int type) {
        // Uses the ZJZH and password that dispatchMessage stored on login success (arg1 1), so it
        // only makes sense after that reply.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = type;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }


    @Override
    public void dispatchMessage(Message msg) {
        // Message 106 clears the login flag and hides progress. arg1 1 raises the connect-failure
        // alert with its server chooser; any other arg1 toasts a string payload. A new captcha
        // follows either way.
        switch (msg.what) {
            case 106:
                app.isTradeLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {
                    showAlertDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100:
                // The branches are tried in order. arg2 146 with arg1 0 means connected, so the
                // fields are reread and the login is sent. arg1 1 is login success. arg1 25 is a
                // successful command-password change. arg2 18 with arg1 0 and an MDBFNew payload
                // opens the evaluation dialog.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    account = etAccount.getText().toString().trim();
                    password = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    // Stores the chosen modes and both passwords into the basic info. The later
                    // risk-answer, trade-base and password-change requests read them from there.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = password;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // When qqSdxEnable is set, a non-empty AccountHint is shown first and its
                    // button leads into checkRiskInfo. Without the flag the login finishes
                    // directly.
                    if(app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem eachItem) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getFragmentManager(),"accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) {//修改密码成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // The same completion steps as finishLogin are repeated here, because
                    // finishLogin would reopen the change dialog while loginType is still "1".
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    saveLoginState();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0 && msg.obj instanceof MDBFNew) {
                    showEvaluationDialog(app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);

                }
                break;
            case 102:
                Object objErr = msg.obj;
                if (objErr instanceof String) {
                    String strErr = (String) objErr;
                    // For broker config code 34, a machine-binding error switches safeType to 1
                    // and resends the login at once, keeping the progress shown. Both returns in
                    // this case skip the captcha refresh.
                    int sId = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    if (sId == 34 && strErr.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithIp(account, password, accountType);
                        return;
                    } else {
                        dismissProgress();
                        if (strErr.contains("连接交易服务器失败")) {
                            showAlertDialog("连接交易服务器失败!");
                            return;
                        } else { //提示框仍在显示时不再提示
                            // Other errors are shown only when no error dialog is already visible.
                            if (errorDialog == null || !errorDialog.isShowing()) {
                                showMessageDialog((String) msg.obj);
                            }
                        }
                    }
                }
                refreshAuthCode();
                break;

            case 204:
                dismissProgress();
                // A 204 with the network still up offers the server chooser through the alert.
                // Without network only a toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showAlertDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> authCodeTypes) {
        // The current mode is preselected by matching its code with safeType; with no match the
        // first entry is used. A choice is persisted under auth_code_qq, updates safeType and
        // switches the input. Code 0 also draws a new captcha.
        int currentAuthCode = 0;
        String[] authTypeText = new String[authCodeTypes.size()];
        for (int i = 0; i < authCodeTypes.size(); i++) {
            if (authCodeTypes.get(i).code == safeType) {
                currentAuthCode = i;
            }
            authTypeText[i] = authCodeTypes.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(authTypeText, currentAuthCode, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                app.spUtils.putInt("auth_code_qq", authCodeTypes.get(index).code);
                    safeType = authCodeTypes.get(index).code;

                if (authCodeTypes.get(index).code == 0) {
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
                btCheck.setText(item);
            }
        });
        dialog.show();
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        // Preselects the entry whose code equals accountType, defaulting to index 0. A choice is
        // persisted under account_type_qq and updates the label, using the same code-7 rule as
        // loadTradeConfig.
        int currentAccountType = 0;
        String[] accountTypeText = new String[accountTypes.size()];
        for (int i = 0; i < accountTypes.size(); i++) {
            if (accountTypes.get(i).code == accountType) {
                currentAccountType = i;
            }
            accountTypeText[i] = accountTypes.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());

        dialog.showChoiceWithSelection(accountTypeText, currentAccountType, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int index) {
                app.spUtils.putInt("account_type_qq", accountTypes.get(index).code);

                accountType = accountTypes.get(index).code;
                if (accountTypes.get(index).code == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });

        dialog.show();
    }

    /**
     * A config entry with a display label (default empty) and a numeric code (default 0).
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * 登录网络请求
     */
    public void loginWithIp(final String account, final String tradePwd, final int type) {
        // Asks for the external IP; if that fails, the local IP address is used. Either way the
        // same login request is built.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(account, tradePwd, type, ip);
            }
            @Override
            public void doFailure() {
                sendTradeLogin(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void sendTradeLogin(String account, String tradePwd, int type, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tradeLoginInfo = new TradeLoginBean();
        tradeLoginInfo.type = type;
        // att and market are fixed at 6 and 0. The phone number comes from the value saved during
        // phone binding.
        tradeLoginInfo.att = 6;
        tradeLoginInfo.market = 0;//市场编码
        tradeLoginInfo.account = account;
        tradeLoginInfo.tradePwd = tradePwd;
        tradeLoginInfo.phone = app.spUtils.getString("phone");
        tradeLoginInfo.ip = ip;
        tradeLoginInfo.mac = NetUtils.getLocalMacAddress(context);
        tradeLoginInfo.imei = app.IMEI;
        tradeLoginInfo.imsi = app.IMSI;
        tradeLoginInfo.version = app.ql_version;
        tradeLoginInfo.code_yyb = app.yybCode;
        tradeLoginInfo.phoneOs = android.os.Build.MODEL + "," + Build.VERSION.RELEASE;
        tradeLoginInfo.safeType = safeType;
        // Only mode 4 sends the field text as safePwd; every other mode sends an empty string.
        if (safeType == 4) {
            tradeLoginInfo.safePwd = etAuthCode.getText().toString().trim();
        } else {
            tradeLoginInfo.safePwd = "";
        }
        tradeLoginInfo.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tradeLoginInfo);
        }

        // The request bean is serialized with Gson into qqlogin_info even when no trade net exists
        // to send it.
        Gson gson = new Gson();
        app.spUtils.putString("qqlogin_info", gson.toJson(tradeLoginInfo));
    }

    /**
     * 券商切换按钮点击事件
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        // Opens broker selection when the broker row is clicked. initBase attaches this listener
        // only under its broker and login condition.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                Intent intent = new Intent(context, QLSelectBrokersActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * The icon is looked up by name, for example qsdm 34 gives mipmap appicon_34; an unknown name
     * returns 0 and the default login_icon is used.
     */
    private void applyBroker(BrokersInfo mBrokersInfo) {
        tvBrokerName.setText(mBrokersInfo.qsName);
        app.mBrokersInfo = mBrokersInfo;
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0)
            imgId = R.mipmap.login_icon;
        ivBrokerIcon.setImageResource(imgId);
        int total, i;
        Set<String> addrMap = new HashSet<>();

        /*取系统设置的服务器地址列表*/
        String serverAddrList = app.spUtils.getString("addr_list");
        // The number of '|' in the list sets how many keys, addr1 to addrN, are looked up, and the
        // first empty one stops the loop. For example, three '|' tries addr1 through addr3.
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            total = countOccurrences(serverAddrList, "|");
            for (i = 1; i <= total; i++) {
                String eachAddr = STD.getPara(serverAddrList, "addr" + (i), '=', ',');
                if (TextUtils.isEmpty(eachAddr)) {
                    break;
                } else {
                    // Keeps entries that contain the broker name and do not contain 股票 (stock),
                    // storing the text before the first '|'.
                    if (eachAddr.contains(mBrokersInfo.qsName)) {
                        if (eachAddr.contains("股票"))
                            continue;
                        else {
                            L.i(TAG, "serveraddr:" + eachAddr);
                            addrMap.add(eachAddr.split("\\|")[0]);
                        }
                    }
                }
            }
        }

        // The asset brokers.cfg is read in the same way. Because both sources go into one HashSet,
        // duplicates collapse and the final list order is not kept.
        MIniFile bIniFile = new MIniFile();
        bIniFile.setData(bIniFile.getFromAssets(context, "brokers.cfg"));
        String brokerAddrList = bIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + brokerAddrList);
        total = countOccurrences(brokerAddrList, "|");
        for (i = 1; i <= total; i++) {
            String eachAddr = STD.getPara(brokerAddrList, "addr" + (i), '=', ',');
            if (TextUtils.isEmpty(eachAddr)) {
                break;
            } else {
                if (eachAddr.contains(mBrokersInfo.qsName)) {
                    if (eachAddr.contains("股票"))
                        continue;
                    else {
                        L.i(TAG, "localaddr:" + eachAddr);
                        addrMap.add(eachAddr.split("\\|")[0]);
                    }
                }
            }
        }
        List<String> addrList = new ArrayList<>();
        addrList.addAll(addrMap);
        for (String str : addrList) {
            L.i(TAG, "Final addr--->" + str);
        }
        app.spUtils.putArray(addrList, "addr_trade_qq");
        // addressList is recomputed from the stored list just saved, so the next login uses this
        // broker's servers.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // miniFile is replaced after the config reset so that loadTradeConfig reads the new
        // broker's account and security types instead of the cached file.
        app.resetConfigurationFile();

        miniFile = app.getTradeCfg();
        //重新获取账户类型和安全方式
        loadTradeConfig();
    }
}
