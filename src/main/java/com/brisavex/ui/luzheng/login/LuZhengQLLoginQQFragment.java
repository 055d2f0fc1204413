/*
 * Drives the login screen for the options trade account. initData binds the views and reads the
 * code mode, and initView then prefills the account. initView depends on those views, so initData
 * must run first. loadLoginConfig turns the trade ini file into the account-type and
 * verification-type choices. Pressing login validates the input and connects through
 * app.mTradeqqNet with mainHandler, and the replies are routed into dispatchMessage. From there
 * the flow sends the login, shows the optional hint and risk dialogs, and then either finishes the
 * login or asks for a password change. The fields account, password, safeType, accountType,
 * protocolIndex and riskCheckDataList carry state between these asynchronous steps.
 */
package com.brisavex.ui.luzheng.login;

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

public class LuZhengQLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LuZhengQLLoginQQFragment.class.getSimpleName();
    //线上刷新频率textview
    private TextView tvProgressMinute;
    /**
     * Shared Gson used by AccountTool to read and write the saved Account entries in userStore.
     */
    public Gson gson = new Gson();
    private TextView tvBrokersName,tvAccountType;
    private ImageView ivBrokersIcon,ivUser;
    private EditText etAccount,etPassword,etAuthCode;
    private ImageView ivAuthCode;
    private Button btnLogin,btCheck;
    private LinearLayout layoutLoginQq;
    /**
     * Loaded lazily in loadLoginConfig and replaced in applyBrokersInfo after the app resets its
     * configuration, so the type lists follow the chosen broker.
     */
    private MIniFile tradeIniFile = null;
    /**
     * Unmasked account number. It is set in onClick before connecting and then reused by the login
     * request, the error retry and the saved account history.
     */
    private String account;
    private String password;
    /**
     * Full account behind the masked text shown in etAccount. It is filled from storage in
     * initView or from the account manager result, and swapped back in when the field still shows
     * the masked form.
     */
    private String savedAccountZjzh;
    public SPUtils userStore;
    /**线上刷新频率弹框*/
    private LoginPopupWindow popupWindow;
    /**是否显示验证码 0 不显示 1 显示*/
    private int authCodeMode = -1;
    private RelativeLayout layoutAuthCode;
    private AuthCode authCodeGenerator = new AuthCode();
    private String authCode;
    /**
     * New password from modfiyPwd, or the code field text read when the login is sent. It is
     * copied into mBasicInfo.CommandPassWord on success.
     */
    private String commandPwd;
    private TextView tvClear;
    /**
     * Server list that connectTradeServer passes to app.initQqTradeNet. It is rebuilt in initView
     * and applyBrokersInfo from the stored addresses filtered by the saved selection.
     */
    private List<String> tradeAddressList;
    /**
     * Code of the chosen verification type. Code 0 means the local image code is checked. Code 4
     * means the code field text is sent as safePwd, and any other code sends an empty safePwd.
     */
    private int safeType;
    /**
     * Both arrays are keyed by position 0..n-1, so a dialog choice index maps straight to
     * get(index).
     */
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private int accountType;
    /**
     * Filled by reply 36 with the questions, extended by reply 37 with the answers, and serialized
     * into RiskCheckActivity by reply 39. The list is cleared only when a new question batch
     * arrives.
     */
    private List<RiskCheckData> riskCheckDataList = new ArrayList<>();
    /**
     * Taken from QQBIniURL and kept here because all three questionnaire queries must use the same
     * index across the asynchronous replies.
     */
    private String protocolIndex;
    private DialogUtils errorDialog;
    /**
     * True while the server picker is open. showErrorDialog returns early while it is set, so a
     * failure does not stack another dialog on the picker. Choosing a server or connecting clears
     * it.
     */
    private boolean addressSelecting;

    /**
     * Stores the account under "account_qq" so initView prefills it next time, and reorders the
     * saved history. It then posts LoginEvent(1, 3) on EventBus for listeners elsewhere.
     */
    private void postLoginSuccess() {
        app.spUtils.putString("account_qq", account);
        removeSavedAccount();
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * 风险提示
     */
    private void showRiskInfoDialog() {
        // An empty RiskInfo goes straight to finishLogin. Otherwise a dialog shows the text, with
        // buttons built from MutualInfo. Each press is handled by combining ForceRiskBJ with the
        // value of the pressed item.
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            //风险提示
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            // Captured into a local variable so the anonymous listener can read it after the
            // dialog is shown.
            String finalForceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // With ForceRiskBJ empty or "0", value "0" only closes the dialog and any
                    // other value finishes the login.
                    if (TextUtils.isEmpty(finalForceRiskBj) || "0".equals(finalForceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        finishLogin();
                    }
                    // With ForceRiskBJ "1", value "0" closes, "1" and "2" finish the login, and
                    // "3" and "4" open the questionnaire link without finishing.
                    if ("1".equals(finalForceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value)) {
                            finishLogin();
                        } else if ("2".equals(item.value)) {
                            finishLogin();
                        } else if ("3".equals(item.value)) {
                            String mutualUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(mutualUrl)) {
                                // A link starting with "http" is opened with ACTION_VIEW, and this
                                // test also covers "https". Any other value is read as a comma
                                // list for the questionnaire index.
                                if (mutualUrl.toLowerCase().startsWith("http") || mutualUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri url = Uri.parse(mutualUrl);
                                    intent.setData(url);
                                    startActivity(intent);
                                } else {
                                    // Takes the first character of the second comma field. For
                                    // example, "p,7a" gives "7". The value needs a comma and a
                                    // non-empty second field.
                                    protocolIndex = mutualUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    queryRiskQuestions(protocolIndex);
                                }
                            }
                        } else if ("4".equals(item.value)) {
                            String mutualUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(mutualUrl)) {
                                if (mutualUrl.toLowerCase().startsWith("http") || mutualUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri url = Uri.parse(mutualUrl);
                                    intent.setData(url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = mutualUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    queryRiskQuestions(protocolIndex);
                                }
                            }
                        }
                    }
                    // When MutualBJ is "1", the pressed value is uploaded with sendSdxMutualValue
                    // before acting on it.
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // With ForceRiskBJ "2", value "0" only uploads the choice and stays on this
                    // screen. Values "1" and "2" upload when required and finish, and "3" and "4"
                    // behave as in mode "1".
                    if ("2".equals(finalForceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                //上传互动信息
                                sendSdxMutualValue(item.value);
                            }
                        } else if ("1".equals(item.value)) {
                            if ("1".equals(mutualBj)){
                                //上传互动信息
                                sendSdxMutualValue(item.value);
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("2".equals(item.value)) {
                            if ("1".equals(mutualBj)){
                                //上传互动信息
                                sendSdxMutualValue(item.value);
                                finishLogin();
                            } else {
                                finishLogin();
                            }
                        } else if ("3".equals(item.value)) {
                            String mutualUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(mutualUrl)) {
                                if (mutualUrl.toLowerCase().startsWith("http") || mutualUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri url = Uri.parse(mutualUrl);
                                    intent.setData(url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = mutualUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    queryRiskQuestions(protocolIndex);
                                }
                            }
                        } else if ("4".equals(item.value)) {
                            String mutualUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(mutualUrl)) {
                                if (mutualUrl.toLowerCase().startsWith("http") || mutualUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri url = Uri.parse(mutualUrl);
                                    intent.setData(url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = mutualUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    queryRiskQuestions(protocolIndex);
                                }
                            }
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
     * Only verification type 0 is checked locally. Other types return true here and rely on
     * sendLoginRequest sending the typed code. When authCodeMode is not 1, every input passes.
     */
    private boolean checkAuthCode(){
        if (safeType != 0) {
            return true;
        }
        String authCodeInput = etAuthCode.getText().toString().trim();
        // 开启验证码时，校验输入与生成的验证码是否一致
        if (authCodeMode == 1) {
            if (authCodeInput.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            } else {
                // authCode must already be generated by refreshAuthCode, which initView calls when
                // authCodeMode is 1. A wrong entry shows a message and draws a new code, so the
                // old one can't be retried.
                if (!authCode.equals(authCodeInput)) {
                    showMessageDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Generates a 4-character code and draws it as the background of ivAuthCode. Debug builds in
     * image mode prefill the answer. Other builds clear the field so that text typed for the old
     * code is not resubmitted.
     */
    private void refreshAuthCode() {
        authCode = authCodeGenerator.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
        authCodeGenerator.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                etAuthCode.setText(authCode);
            }
        } else {
            etAuthCode.setText("");
        }
    }

    /**
     * 完成登录：需修改口令时弹框，否则进入交易
     */
    private void finishLogin() {
        // loginType "1" forces the change-password dialog, and that path completes later through
        // reply arg1 25. Otherwise the app is marked logged in, the account and time are saved,
        // and the host activity closes.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)){
            //需修改密码
            showChangePwdDialog();
        }else {
            //进入交易
            app.isTradeLogin = true;
            postLoginSuccess();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * 加载交易配置文件
     */
    private void loadLoginConfig() {
        // Parses the "login" section. Each type list is '|'-separated, and each entry is a comma
        // list read with STD. Account types use field 1 as the label and field 2 as the code. Safe
        // types use field 1 as the label and field 3 as the code.
        if (tradeIniFile == null) {
            tradeIniFile = app.getTradeCfg();
        }
        String accountType = tradeIniFile.ReadString("login", "账号类型", "");
        String safeType = tradeIniFile.ReadString("login", "安全方式", "");
        app.fileVersion = tradeIniFile.ReadString("base","ver","");

        L.i(TAG, "账号类型:" + accountType);
        L.i(TAG, "安全方式:" + safeType);

        String[] accountTypeArray = accountType.split("\\|");
        // split always returns at least one element. So one entry, or no config at all, hides the
        // selector arrow, and onClick also refuses to open a dialog for it.
        if (accountTypeArray.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountTypeArray != null && accountTypeArray.length > 0) {
            for (int i = 0; i < accountTypeArray.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(accountTypeArray[i], 1, ',');
                kv.code = STD.getValueInt(accountTypeArray[i], 2, ',');
                int flag = STD.getValueInt(accountTypeArray[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }
        // The user's earlier choice is kept under "account_type_qq". With nothing saved, -1 falls
        // back to the first configured code.
        int sp_accountType = app.spUtils.getInt("account_type_qq",-1);
        if (sp_accountType == -1){
            sp_accountType = accountTypes.get(0).code;
        }
        // Code 7 selects the customer-number label and every other code selects the fund-account
        // label. showAccountTypeDialog applies the same rule.
        if (sp_accountType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        this.accountType = sp_accountType;
        String[] safeTypeArray = safeType.split("\\|");
        authTypes.clear();
        if (accountTypeArray != null && accountTypeArray.length > 0) {
            for (int i = 0; i < safeTypeArray.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(safeTypeArray[i], 1, ',');
                kv.code = STD.getValueInt(safeTypeArray[i], 3, ',');
                int flag = STD.getValueInt(safeTypeArray[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        // Run last so the code field matches the freshly parsed authTypes. This call also sets
        // safeType.
        updateAuthCodeView();
    }

    /**
     * 移除已保存过的账号 最后的账号存最后面
     */
    private void removeSavedAccount() {
        // 1.记住已存在的账号先从shareprence里面删除掉
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            // Clears the first slot from QQ_Account0 to QQ_Account{COUNTQQ} whose accName equals
            // the account, and empty slots are skipped. saveAccount then writes it to a new top
            // slot. For example, with COUNTQQ 2 and the account in slot 1, slot 1 is cleared and
            // the account is saved to slot 3.
            if (AccountTool.getUser(gson, userStore, "QQ_Account" + i) ==null){
                continue;
            }
            if (TextUtils.equals(AccountTool.getUser(gson, userStore, "QQ_Account" + i).accName,
                    account)) {
                AccountTool.clearUser(userStore, "QQ_Account" + i);
                break;
            }
        }
        // 把当前输入的账号存起来
        saveAccount();
        // Persists the new top slot number so initData restores COUNTQQ on the next launch.
        app.spUtils.putInt("QQACCOUNTVELUE",app.COUNTQQ);
    }

    /**
     * With one type, that type is forced. Code 0 shows the image and hides the selector button,
     * and any other code shows the button with the type's label. With several types, the saved
     * "auth_code_qq" value is used, or the first code, and the button stays visible so the user
     * can switch.
     */
    private void updateAuthCodeView() {
        // 验证方式为 0 时显示图片验证码，其他为口令验证码
        if (authTypes.size() >0) {
            int sp_safeType = app.spUtils.getInt("auth_code_qq",-1);
            if (sp_safeType == -1){
                sp_safeType = authTypes.get(0).code;
            }
            if (authTypes.size() ==1){
                sp_safeType = authTypes.get(0).code;
                if (authTypes.get(0).code == 0) {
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
                    btCheck.setText(authTypes.get(0).label);
                }
            }else {
                for (int i = 0; i < authTypes.size(); i++){
                    // Sets the button text to the label of the entry whose code equals the chosen
                    // one. If no code matches, the button keeps its previous text.
                    if (authTypes.get(i).code ==sp_safeType){
                        String authCheckText = authTypes.get(i).label;
                        btCheck.setText(authCheckText);
                        break;
                    }
                }
                if (sp_safeType == 0) {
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
            // safeType changes only when at least one type exists, so checkAuthCode and
            // sendLoginRequest see the mode that is displayed.
            safeType = sp_safeType;
        }
    }

    /**
     * 保存登录时间
     */
    private void saveLoginTime() {
        // Records the local time as "yyyy-MM-dd HH:mm:ss" under "login_time_qq" on each successful
        // login.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        L.e("当前时间：" + str);
        app.spUtils.putString("login_time_qq", "" + str);
    }

    /**
     * The count is incremented first, so the new entry takes the next free slot. The entry stores
     * the account, the password and one Shares per gdzh in qqAccountInfo.gdzhList, so the login
     * reply must have filled that list.
     */
    private void saveAccount() {
        app.COUNTQQ += 1;
        Account user = new Account();

        String account = this.account;
        String pwd = this.password;

        user.accName = account;
        user.accPwd = pwd;
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String gdzh = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            user.lst.add(shares);
        }
        AccountTool.saveUser(user, gson, userStore, "QQ_Account" + app.COUNTQQ);
    }

    private void showTradeAddressDialog() {
        // Shows nothing when no addresses are stored, and then leaves addressSelecting unchanged.
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String selectString = app.mConnectAddress.qqAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }

        List<String> addressViews = new ArrayList<>();
        int selectedIndex = 0;
        int i = 0;
        for (String s : addresses) {
            // Field 2 of each '|'-separated entry is the display text. The entry equal to the
            // current connection gets a suffix and is preselected, and selectedIndex stays 0 if
            // none matches.
            String tmp = STD.getValue(s, 2, '|');
            if (TextUtils.equals(s, selectString)) {
                tmp += " (当前连接服务器)";
                selectedIndex = i;
            }
            addressViews.add(tmp);
            i++;
        }

        // Set before the dialog appears. While it is set, showErrorDialog ignores connection
        // errors until the user picks a server.
        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(addressViews, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String option, int index) {
                List<String> addressView = new ArrayList<>();
                // Reconnects using only the chosen entry instead of the whole filtered list.
                addressView.add(addresses.get(index));
                L.i("address==选择==>" + addressView.get(0));
                connectTradeServer(addressView);
                addressSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * 显示修改密码dialog
     */
    private void showChangePwdDialog() {
        // The custom view is inflated once and passed to modfiyPwd, so the same EditTexts are read
        // when the user confirms.
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String option, int index) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    public void initBase() {
        // Broker selection applies only when the ini "qsdm" value is 0. A fixed broker code, or a
        // missing key that gives -1, returns early.
        int qsdm = app.getMIniFile().ReadInt("login", "qsdm", -1);
        //配置文件中写死的券商号
        if (qsdm != 0)
            return;

        //缓存的券商号
        if (app.spUtils.getInt("brokers_code") != 0) {
            // Rebuilds the broker from the cached code and name, and applyBrokersInfo then reloads
            // its address list and config.
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokersInfo(app.mBrokersInfo);
        } else {
            tvBrokersName.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The account row opens the broker picker only when no broker is set or isGpLogin is
        // false.
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    protected void bindListeners() {
        // Every view except the password field routes through onClick, which dispatches on the
        // view id. The password field's touch listener is built by ListenerUtil from
        // keyBoardDialog.
        btnLogin.setOnClickListener(this);
        layoutLoginQq.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        etPassword.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    public void modfiyPwd(View view) {
        // Checks that all three trimmed fields are non-empty and that the new and confirm entries
        // match. Each failure shows a toast and returns without sending. The new password is kept
        // in commandPwd so that reply arg1 25 can store it.
        final EditText et_pwd = view.findViewById(R.id.et_pwd);
        final EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        final EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);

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
        //发送修改密码请求
        sendModifyPwd(pwd, newPwd, 4);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the SMS check started in getLayoutId, and cancelling it closes
        // the host activity. Result code 0x241 carries a full account, which is kept and shown
        // masked, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 0x241) {
            savedAccountZjzh = data.getStringExtra("account_qq_zjzh");
            etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        // The login button checks in order: network, a non-empty account, unmasking, a non-empty
        // password, the verification code, and then the phone-state permission. Without the
        // permission only a tip is shown. onRequestPermissionsResult with 122 then continues the
        // connection.
        int i = v.getId();
        if (i == R.id.btn_login_trade) {
            String etAccountText = etAccount.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            } else if (TextUtils.isEmpty(etAccountText)) {
                showToast("输入账户不能为空！");
                return;
            }
            // If the field still holds the masked text, replaceIfMasked returns the saved full
            // account, so the login never sends the masked form.
            String zjzh = StringUtils.replaceIfMasked(etAccountText, savedAccountZjzh);
            account = zjzh;
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            } else if (!checkAuthCode()) {
                return;
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager
                    .PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTradeServer(tradeAddressList);
            }
        } else if (i == R.id.layout_loginqq_on) {
            //线上刷新频率弹框
            popupWindow = new LoginPopupWindow(getActivity(), 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String progress) {
                        tvProgressMinute.setText(progress + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", progress);
                        app.ProgressTimeQQ = progress;
                    }
                });
            }
        } else if (i == R.id.iv_user) {
            // Opens the account manager. A chosen account returns through onActivityResult with
            // result code 0x241.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one account type or none there is nothing to choose, so no dialog opens.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (i == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (i == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Ignores events without a broker. Otherwise it applies the broker and caches its code and
        // name so initBase can restore it on the next start.
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null)
            return;
        applyBrokersInfo(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 122 connects whether or not the permission was granted. When it was refused,
        // placeholder IMEI and IMSI values and empty ICCID and line number are sent. Other request
        // codes are ignored.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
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
                //连接交易中枢
                connectTradeServer(tradeAddressList);
                break;
        }

    }

    /**
     * 连接交易服务器
     */
    private void connectTradeServer(List<String> tradeAddressList) {
        // Clears addressSelecting and shows progress, then builds the network object from the
        // given list. If nothing could be built, it reports that no address exists and stops.
        // Setting mainHandler makes the server replies arrive in dispatchMessage.
        addressSelecting = false;
        showProgress("登录中，请稍侯...");

        app.initQqTradeNet(tradeAddressList);

        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A disconnected link starts the keep-alive, while a live link starts a new session
        // directly with the fixed version string.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    //上传互动信息
    private void sendSdxMutualValue(String mutualValue) {
        // Uploads the risk-dialog choice using ZJZH and PassWord from mBasicInfo, which reply arg1
        // 1 filled. It does nothing when no network object exists.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        // 发送
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    //取试题信息
    private void queryRiskQuestions(String protocolIndex) {
        // First step of the questionnaire chain. The reply comes back as arg1 36, and the handler
        // then queries the answers.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        // 发送
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    //取答案信息
    private void queryRiskAnswers(String protocolIndex) {
        // Second step. The reply arrives as arg1 37 and attaches answers to the questions already
        // in riskCheckDataList.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        // 发送
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    //取试卷信息
    private void queryRiskPaper(String protocolIndex) {
        // Last step. Reply arg1 39 brings the paper title and opens RiskCheckActivity.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        // 发送
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    private void showErrorDialog(String errorInfo) {
        // Returns while the server picker is open. Otherwise it replaces any error dialog already
        // showing, and OK opens the server picker so the user can retry on another address. Dialog
        // failures are only logged.
        if (addressSelecting) {
            return;
        }
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", errorInfo, null,
                    true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showTradeAddressDialog();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->" + "DialogShow:" + e.toString());
        }
    }

    @Override
    public int getLayoutId() {
        //短信开关 1 开/0 关  default:关
        int authOnOf = app.getMIniFile().ReadInt("SmsSwitch", "switch", 0);
        String phoneNo = app.spUtils.getString("phone");
        if (authOnOf == 1 && TextUtils.isEmpty(phoneNo)) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);  //登录短信认证
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        // initBase may apply a broker, which already runs loadLoginConfig, and the second call
        // here rebuilds the same lists. The saved account is shown masked, and its full value is
        // kept in savedAccountZjzh.
        initBase();
        loadLoginConfig();
        String tempAccountNo = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(tempAccountNo)) {
            savedAccountZjzh = tempAccountNo;
            etAccount.setText(StringUtils.maskSensitive(tempAccountNo));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
        //显示上次线上刷新频率
        String progress_qq = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(progress_qq)) {
            tvProgressMinute.setText(progress_qq + "分钟");
            app.ProgressTimeQQ = progress_qq;
        } else {
            tvProgressMinute.setText(app.ProgressTimeQQ + "分钟");
        }
        // Only mode 1 shows the code row and generates authCode, which checkAuthCode then compares
        // against.
        if (authCodeMode == 1) {
            layoutAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            layoutAuthCode.setVisibility(View.GONE);
        }
        tradeAddressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        // Binds all views and reads authCodeMode, defaulting to 0. It also restores the
        // saved-account count that removeSavedAccount and saveAccount build on. bindListeners runs
        // last because it needs the bound views.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        tvBrokersName = (TextView) rootView.findViewById(R.id.tv_qs);
        ivBrokersIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        etAccount = rootView.findViewById(R.id.et_user);
        etPassword = rootView.findViewById(R.id.et_pwd);
        tvAccountType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQq = rootView.findViewById(R.id.layout_loginqq_on);
        tvProgressMinute = rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        layoutAuthCode = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);
        userStore = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btCheck = rootView.findViewById(R.id.bt_check);
        ListenerUtil.setCheckPrivacyView(requireActivity(),rootView, R.id.tv_check_privacy);
        etAccount.addTextChangedListener(accountTextWatcher);
        bindListeners();
    }

    /**
     * 计算在字符串中某一特定字符出现的次数
     */
    private int countOccurrences(String str, String key) {
        // The value -2 marks the first pass, so the search starts at index 0. Each later search
        // starts one past the previous match. For example, "a|b|c" with "|" gives 2.
        int cnt = 0;
        int findPos = -2;
        while (findPos != -1) {
            if (findPos == -2) {
                findPos = -1;
            }
            findPos = str.indexOf(key, findPos + 1);
            if (findPos != -1) {
                cnt++;
            }
        }
        return cnt;
    }

    //修改密码
    private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
        // Sends the current ZJZH and login password together with the old and new password of type
        // 4. Reply arg1 25 then completes the login.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = pwdType;
        // 发送
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(modfiyPwdBean);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Dispatches on the message code. Code 100 carries progress by arg1, and codes 102, 106
        // and 204 carry failures. Every failure path refreshes the image code.
        switch (msg.what) {
            case 100: {
                // arg1 0 re-reads the password and takes the code field as commandPwd before
                // sending the login through the public-IP lookup.
                if (msg.arg1 == 0) {
                    password = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginWithPublicIp(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();

                    // The local login state is copied into mBasicInfo before any dialog runs,
                    // because the sdx queries and the password change read their password from
                    // there.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = password;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;

                    // With sdx enabled, a non-empty AccountHint is shown first and its button
                    // leads to the risk dialog. With sdx disabled, the login finishes at once.
                    if (app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            //账号信息
                            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    dialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            dialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // Reply to the password change. The new password is stored and the login
                    // completes, just as the else branch of finishLogin does.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    postLoginSuccess();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    // Builds the question list from columns 682 for the number and 685 for the
                    // title. orderNum counts from 1, so the first title reads "1、" followed by the
                    // title.
                    MDBFNew MDBFNew = (MDBFNew) msg.obj;
                    riskCheckDataList.clear();
                    int recordCount = MDBFNew.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        MDBFNew.seek(i);
                        int strQuestNo = MDBFNew.getInt(682);
                        String strQuestTitle = MDBFNew.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = strQuestNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + strQuestTitle;
                        riskCheckDataList.add(data);
                    }
                    //取答案信息
                    queryRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew MDBFNew = (MDBFNew) msg.obj;
                    int recordCount = MDBFNew.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        MDBFNew.seek(i);
                        String answerContent = MDBFNew.getString(687);
                        int questNo = MDBFNew.getInt(682);
                        // Each answer from column 687 is attached to the question with the same
                        // number from column 682. Answers with no matching question are dropped.
                        RiskCheckData item = RiskCheckData.getDataFromQuestNo(questNo, riskCheckDataList);
                        if (item != null) {
                            item.chooseItem.add(answerContent);
                        }
                    }
                    //取卷信息
                    queryRiskPaper(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew MDBFNew = (MDBFNew) msg.obj;
                    // Column 693 gives the paper title. The collected list, the protocol index and
                    // from_where 1 are passed to RiskCheckActivity. Start failures are only
                    // logged.
                    String strTitle = MDBFNew.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", strTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) riskCheckDataList);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception ex) {
                        L.e(ex.getMessage());
                    }
                }
                break;
            }
            case 102: {
                Object obj = msg.obj;
                // When the ini qsdm is 34 and the text reports a machine binding, the login is
                // retried with safeType 1 and the progress stays open. A connection failure opens
                // the retry dialog. Any other error shows a message, unless the error dialog is
                // already up.
                if (obj instanceof String) {
                    String errMsg = (String) obj;
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    if (qsdm == 34 && errMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithPublicIp(account, password, accountType);
                        return;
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
            case 106: {
                dismissProgress();
                // arg1 1 means a connection failure, which offers the server picker. Any other
                // string is shown as a toast.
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
            }
            case 204: {
                // Shows the connection-failure dialog only while a network is present, and
                // otherwise shows a toast about the network.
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
    }


    private void showAuthTypeDialog(final SparseArray<KeyValue> authTypes) {
        // Preselects the entry whose code equals safeType. With duplicate codes the last match
        // wins, and with no match the first entry is used. The choice is stored in "auth_code_qq"
        // for updateAuthCodeView, and choosing code 0 draws a new image code.
        String[] strArray = new String[authTypes.size()];
        int value = 0;
        for (int j = 0; j < authTypes.size(); j++) {
            if (authTypes.get(j).code == safeType) {
                value = j;
            }
            strArray[j] = authTypes.get(j).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(strArray, value, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String option, int index) {
                //存储验证类型
                app.spUtils.putInt("auth_code_qq", authTypes.get(index).code);
                safeType = authTypes.get(index).code;
                if (authTypes.get(index).code == 0) {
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
                btCheck.setText(option);
            }
        });
        dialog.show();
    }

    private void showAccountTypeDialog(final SparseArray<KeyValue> accountTypes) {
        // Preselects the entry matching accountType, falling back to the first. The choice is
        // stored in "account_type_qq", which loadLoginConfig restores, and the label follows the
        // same code-7 rule.
        String[] strArray = new String[accountTypes.size()];
        int value = 0;
        for (int j = 0; j < accountTypes.size(); j++) {
            if (accountTypes.get(j).code == accountType) {
                value = j;
            }
            strArray[j] = accountTypes.get(j).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(strArray, value, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String option, int index) {
                //存储交易类型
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

    public void loginWithPublicIp(final String account, final String tradePwd, final int type) {
        // Looks up the public IP and falls back to the local address on failure. Either way the
        // login request is sent once.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String publicIp) {
                sendLoginRequest(account, tradePwd, type, publicIp);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePwd, type, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void sendLoginRequest(String account, String tradePwd, int type, String publicIp) {
        L.i(TAG, "IMEI:" + app.IMEI);
        // Collects the account, the password, the device identifiers filled in the permission
        // step, the version, the branch code and the phone model.
        TradeLoginBean info = new TradeLoginBean();
        info.type = type;
        info.att = 6;
        info.market = 0;
        info.account = account;// 帐号
        info.tradePwd = tradePwd;// 交易密码
        info.phone = app.spUtils.getString("phone");
        info.ip = publicIp;
        info.mac = NetUtils.getLocalMacAddress(context);
        info.imei = app.IMEI;
        info.imsi = app.IMSI;
        info.iccid = app.ICCID;
        info.lineNumber = app.LINENUMBER;
        info.version = app.ql_version;
        info.code_yyb = app.yybCode;
        info.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // safePwd carries the typed code only for type 4. Every other type sends an empty string
        // with its code.
        if (safeType == 4){
            info.safeType = safeType;
            info.safePwd = etAuthCode.getText().toString().trim();
        }else{
            info.safeType = safeType;
            info.safePwd = "";
        }

        info.fileVersion = app.fileVersion;

        // 发送
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(info);
        }

        // The request bean is written as JSON to "qqlogin_info", whether or not a network object
        // was available to send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(info));
    }

    /**
     * 应用券商
     */
    private void applyBrokersInfo(BrokersInfo brokersInfo) {
        // The icon is looked up as mipmap "appicon_<qsdm>", and a missing resource (id 0) falls
        // back to login_icon.
        tvBrokersName.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo; // 更新
        String imgStr = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgStr, "mipmap",
                context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        ivBrokersIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        //增加地址
        //缓存
        Set<String> setCache = new HashSet<>();
        // Scans the cached "addr_list" and then the [addr_list] "add" entry in the brokers.cfg
        // asset. Keys addr1 to addrN are read, where N is the number of '|' characters, and the
        // scan stops at the first empty entry. An entry is kept when it contains the broker name
        // and not "股票", and only its text before the first '|' is stored.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            String addr = "";
            int cn = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= cn; i++) {
                addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(addr)) {
                    if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
                        L.i(TAG, "serveraddr:" + addr);
                        setCache.add(addr.split("\\|")[0]);
                    }
                } else {
                    break;
                }
            }
        }
        MIniFile mIniFile = new MIniFile();
        mIniFile.setData(mIniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = mIniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        String addr = "";
        int cn = countOccurrences(addrList, "|");
        for (int i = 1; i <= cn; i++) {
            addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (!TextUtils.isEmpty(addr)) {
                if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "localaddr:" + addr);
                    setCache.add(addr.split("\\|")[0]);
                }
            } else {
                break;
            }
        }
        // The HashSet removes duplicates between the two sources, but it does not keep their
        // order.
        List<String> addressList = new ArrayList<>();
        addressList.addAll(setCache);
        for (String s : addressList) {
            L.i(TAG, "Final addr--->" + s);
        }
        // Stores the merged addresses and refilters them. It then resets the app config and
        // reloads tradeIniFile, so loadLoginConfig rebuilds the type lists for the new broker.
        app.spUtils.putArray(addressList, "addr_trade_qq");
        tradeAddressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.resetConfigurationFile();
        tradeIniFile = app.getTradeCfg();
        loadLoginConfig();
    }

    /**
     * Shows the clear button only while the account field holds text. The button empties the field
     * in onClick.
     */
    private TextWatcher accountTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens the broker picker from the account row. initBase attaches this listener only when no
     * broker is set or isGpLogin is false.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * One configured choice, used for both account types and verification types. code is the value
     * sent or compared, and label is the text shown in the dialogs.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }
}
