/*
 * Runs the options trading login screen. initData and initView read the login settings and the
 * saved account, and fill the account-type and security-mode choices. The login button checks the
 * input and opens a connection through app.mTradeqqNet with mainHandler. Its replies come back to
 * dispatchMessage: arg1 0 sends the login, and arg1 1 takes the login answer and shows the account
 * hint and the risk dialog. A risk choice may start a questionnaire fetch (36, then 37, then 39)
 * that opens RiskCheckActivity, or it may finish the login by saving the account and closing the
 * activity. State passes through the shared app object and its spUtils preference keys.
 */
package com.brisavex.ui.caifu.login;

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
import com.sellalia.utils.ScreenShotUtil;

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
 * Handles clicks for the login button, minutes row, user icon, code image, type icon, check button
 * and clear text in onClick. The broker row has its own listener, brokerClickListener.
 */
public class CaiFuQLLoginQQFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = CaiFuQLLoginQQFragment.class.getSimpleName();
    private TextView brokerNameText;    //经纪商名称信息
    private ImageView brokerIcon;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button loginButton;
    private LinearLayout loginPopupLayout;
    private TextView minuteText;
    private ImageView userIcon;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    /**
     * The code last shown in the picture. validateAuthCode compares the typed text with it, and
     * refreshAuthCode replaces it.
     */
    private String authCode;
    private AuthCode authCodeGen = new AuthCode();
    private Button checkButton;
    /**
     * Value of the chosen security mode. 0 is the picture code; sendTradeLogin sends the typed
     * code only for 4. dispatchMessage forces it to 1 on one retry path.
     */
    private int safeType;
    /**
     * Set in initData from LoginAuthCode/authcode. It is -1 until then, and initView reads it to
     * show or hide the code row.
     */
    private int authCodeMode = -1;      //为1时校验验证码
    /**
     * Password read at login time. It is sent to the server, copied into mBasicInfo after the
     * login answer, and stored with the saved account record.
     */
    private String tradePwd;
    /**
     * Holds the security-code text at login, then the new password after modfiyPwd, so that the
     * arg1 25 reply can store it.
     */
    private String commandPwd;
    public SPUtils accountSp;
    public Gson gson = new Gson();
    private LoginPopupWindow loginPopup;
    /**
     * The real account used for login and for the saved records. It is never the masked text shown
     * in accountEdit.
     */
    private String accountName; //帐号
    /**
     * One character cut from QQBIniURL. It is reused by the three chained questionnaire requests
     * and passed on to RiskCheckActivity.
     */
    private String protocolIndex;   //协议序号
    private MIniFile tradeCfg = null;
    /**
     * Keys run 0 to n-1 in config order, so get(i) doubles as list access in the dialogs and in
     * onClick.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    private TextView clearText;
    /**
     * Filled by the arg1 36 reply, given choices by the arg1 37 reply, and handed to
     * RiskCheckActivity after the arg1 39 reply.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    //交易服务器
    private List<String> tradeAddresses;
    private DialogUtils errorDialog;
    private int accountType;
    /**
     * While true, showErrorDialog does nothing, so a failure message cannot cover the server
     * chooser. connectTradeServer and the chooser's onSelected clear it.
     */
    private boolean selectingAddress;
    /**
     * Unmasked account from preferences or from the 577 result. accountEdit shows only its masked
     * form.
     */
    private String zjzhAccount; //未脱敏的资金账号
    /**
     * Order: first store the last account, then update the account list, then post LoginEvent(1,
     * 3) so listeners see the stored state.
     */
    private void saveLoginAndNotify() {
        //保存账号
        app.spUtils.putString("account_qq", accountName);
        //保存帐号
        saveAccountRecord();
        //发送登录消息
        EventBus.getDefault().post(new LoginEvent(1, 3));
    }

    /**
     * Shows RiskInfo with buttons built from MutualInfo. Without RiskInfo the login finishes at
     * once. The chosen item's value and ForceRiskBJ decide what happens next.
     */
    private void showRiskDialog() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    sdxFragmentDialog.dismiss();

                    // Empty or "0" ForceRiskBJ: value "0" stops here, and any other value finishes
                    // the login. Nothing else then matches, because forceRiskBj is neither "1" nor
                    // "2".
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        finishTradeLogin();
                    }
                    // ForceRiskBJ "1": values "1" and "2" finish the login. Values "3" and "4"
                    // open the questionnaire and return without finishing. Any other value runs on
                    // to the "2" check below and does nothing.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            finishTradeLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String iniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(iniUrl)) {
                                // A link that starts with http opens in the browser. Any other
                                // text is read as a list with at least one comma, and the protocol
                                // index is the first character after the first comma.
                                if (iniUrl.toLowerCase().startsWith("http") || iniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(iniUrl));
                                    startActivity(intent);
                                } else {
                                    // Example: "abc,5x" splits into ["abc", "5x"], and
                                    // protocolIndex becomes "5".
                                    protocolIndex = iniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocolInfo(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // ForceRiskBJ "2": the choice is sent back to the server only when MutualBJ is
                    // "1". Value "0" is reported but does not finish the login.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                                finishTradeLogin();
                            } else {
                                finishTradeLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String iniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(iniUrl)) {
                                if (iniUrl.toLowerCase().startsWith("http") || iniUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(iniUrl));
                                    startActivity(intent);
                                } else {
                                    protocolIndex = iniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    requestProtocolInfo(protocolIndex);
                                }
                            }
                        }
                    }
                }
            });
            sdxFragmentDialog.show(getFragmentManager(), "riskInfo");
        } else {
            // No risk text to show, so the login goes straight to its final step.
            finishTradeLogin();
        }
    }

    /**
     * Returns true at once unless the picture mode (safeType 0) is chosen and the config switch
     * authcode is 1. The check is an exact, case-sensitive match against authCode after trimming.
     */
    private boolean validateAuthCode() {
        //非图形验证码方式时不校验
        if (safeType != 0) {
            return true;
        }
        String authCode1 = authCodeEdit.getText().toString().trim();  //验证码
        //当配置文件中配置LoginAuthCode:authcode=1时才会做验证码有效性检查
        if (authCodeMode != 1) {
            return true;
        }
        if (authCode1.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        }
        if (!authCode.equals(authCode1)) {
            showMessageDialog("验证码不正确!");
            // A wrong guess gets a new picture, so the same code cannot be tried again.
            refreshAuthCode();
            return false;
        }
        return true;
    }

    private void refreshAuthCode() {
        // Makes a 4-character code and draws it as the image background.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        //释放bitmap
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds fill the picture code in for the tester. Release builds clear the field so
        // an old entry does not stay.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {    //图形验证码方式时自动填入
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * loginType "1" means the server asks for a new password first. In that case the login ends
     * later, on the arg1 25 reply, after modfiyPwd succeeds.
     */
    private void finishTradeLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            //修改口令
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;
            saveLoginAndNotify();
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Reads the pipe-separated "账号类型" (account type) and "安全方式" (security mode) lists from the
     * trade config. Each entry is comma-separated, and fields are read by index with STD. The
     * saved account type replaces the first entry's value, and setupAuthCodeType applies the
     * security modes last.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }


        String str_list = tradeCfg.ReadString("login", "账号类型", "");

        String str_list2 = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");//数据文件版本号
        L.i(TAG, "账号类型:" + str_list);
        L.i(TAG, "安全方式:" + str_list2);
        String[] accountTypeItems = str_list.split("\\|"); //账号类型列表
        // An empty list still splits into one empty entry, so the type icon is hidden whenever at
        // most one type is configured.
        if (accountTypeItems.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accountTypeItems.length > 0) {
            for (int i = 0; i < accountTypeItems.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(accountTypeItems[i], 1, ',');
                keyValue.value = STD.getValueInt(accountTypeItems[i], 2, ',');
                STD.getValueInt(accountTypeItems[i], 3, ',');
                accountTypes.put(i , keyValue);
            }
        }
        // -1 means no type has been saved yet, so the first configured entry supplies the value.
        int account_type = app.spUtils.getInt("account_type_qq", -1);
        if (account_type == -1) {
            KeyValue keyValue = accountTypes.get(0);
            account_type = keyValue.value;
        }
        // Type value 7 is labelled as a customer number (客户号). Every other value is labelled as a
        // fund account (资金账号).
        if (account_type == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = account_type;

        String[] authTypeItems = str_list2.split("\\|"); //安全方式列表
        authTypes.clear();
        if (accountTypeItems.length > 0) {
            for (int i = 0; i < authTypeItems.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(authTypeItems[i], 1, ',');
                keyValue.value = STD.getValueInt(authTypeItems[i], 3, ',');
                STD.getValueInt(authTypeItems[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        // Must come after authTypes is filled, because it reads that list to set up the code
        // field.
        setupAuthCodeType();
    }

    //帐号记录增加或者更新
    private void saveAccountRecord() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            // Empty or cleared slots return null and are skipped.
            if (AccountTool.getUser(gson, accountSp, "QQ_Account" + i) == null) {
                continue;
            }
            if (TextUtils.equals(AccountTool.getUser(gson, accountSp, "QQ_Account" + i).accName, accountName)) {  //账号已存在,清掉原来的
                AccountTool.clearUser(accountSp, "QQ_Account" + i);
                break;
            }
        }
        //保存当前登录帐号信息到配置文件
        saveAccountToUser(); //账号
        // Stores the counter after saveAccountToUser has raised it, so initData reloads the right
        // upper bound on the next run.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);

    }

    /**
     * Uses the saved auth_code_qq value, or the first mode if none is saved. With one mode, the
     * chooser button shows only for non-picture modes. With several modes, the button always
     * shows, labelled with the matching entry. Nothing changes when authTypes is empty.
     */
    private void setupAuthCodeType() {
        if (authTypes.size() > 0) {
            int auth_type = app.spUtils.getInt("auth_code_qq", -1);
            if (auth_type == -1) {
                auth_type = authTypes.get(0).value;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).value == 0) {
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
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                for (int i = 0 ; i < authTypes.size(); i++) {
                    // If the saved value matches no entry, the button keeps its old label while
                    // safeType still takes the saved value.
                    if (authTypes.get(i).value == auth_type) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (auth_type == 0) {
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
            // safeType is set only here and in the choice dialog. validateAuthCode and
            // sendTradeLogin read it.
            safeType = auth_type;
        }
    }

    //保存当前时间到配置文件
    private void saveLoginTime() {
        // Example of the stored text: "2024-01-31 09:05:00", using the device's default time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", date + "");
    }

    //保存当前登录帐号信息到配置文件
    private void saveAccountToUser() {
        app.COUNTQQ++;
        Account account = new Account();
        String str_accName = accountName, str_pwd = tradePwd;
        account.accName = str_accName;
        account.accPwd = str_pwd;
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String gdzh = info.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, accountSp, "QQ_Account" + app.COUNTQQ);
    }


    /**
     * Lists the saved trade servers and uses field 2 of each '|' separated entry as its display
     * name. The server matching qqAddress is marked and preselected. Picking one connects to that
     * single address. An empty or missing list returns without a dialog.
     */
    private void showAddressChooser() {
        final List<String> addrs = app.spUtils.getArray("addr_trade_qq");
        String currentAddress = app.mConnectAddress.qqAddress;
        if (addrs == null || addrs.size() < 1) {
            return;
        }
        List<String> serviceNames = new ArrayList<>();
        int selection = 0, i = 0;
        for (String addr : addrs) {
            String serviceName = STD.getValue(addr, 2, '|');
            //标记当前连接的服务器
            if (TextUtils.equals(addr, currentAddress)) {
                serviceName += " (当前连接服务器)";
                selection = i;
            }
            serviceNames.add(serviceName);
            i++;
        }
        // Set before the dialog shows, so connection errors raised meanwhile do not show
        // showErrorDialog on top of it.
        selectingAddress = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(serviceNames, selection, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String text, int position) {
                List<String> addresses = new ArrayList<>();
                addresses.add(addrs.get(position));
                L.i("address==选择==>" + addresses.get(0));
                connectTradeServer(addresses);
                selectingAddress = false;
            }
        });
        dialog.show();
    }

    /**
     * Inflates the old, new and confirm password form. The dialog's confirm choice hands that view
     * to modfiyPwd.
     */
    private void showModifyPwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);

        MultifunctionDialog modifyPwdDialog = new MultifunctionDialog(context);
        modifyPwdDialog.setMessageTitle("修改口令");
        modifyPwdDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                modfiyPwd(view);
            }
        });
        modifyPwdDialog.show();
    }

    /**
     * Runs only when login/qsdm in the main ini is 0; a missing key reads as -1, so nothing
     * happens then. If a broker code was saved earlier, it is rebuilt and applied. Otherwise the
     * user is asked to choose a broker.
     */
    public void initBase() {
        if (this.app.getMIniFile().ReadInt("login", "qsdm", -1) != 0)
            return;

        if (this.app.spUtils.getInt("brokers_code") != 0) {
            this.app.mBrokersInfo = new BrokersInfo();
            this.app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
            this.app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
            applyBroker(this.app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // The account row opens the broker list only when no broker is set or isGpLogin is false.
        if (app.mBrokersInfo == null || (!app.isGpLogin)) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }


    protected void setListeners() {
        loginButton.setOnClickListener(this);   //登录按钮
        loginPopupLayout.setOnClickListener(this);//分钟数
        userIcon.setOnClickListener(this);  //用户图标
        authCodeImage.setOnClickListener(this);     //验证码
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);

        // Routes touches on the password field through keyBoardDialog.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Shows the clear button only while the account field holds text.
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
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens the broker list. The chosen broker comes back as a BrokersEvent to onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                Intent intent = new Intent(context, QLSelectBrokersActivity.class);
                startActivity(intent);
            }
        }
    };
    /**
     * 修改密码
     *
     * @param view v
     */
    public void modfiyPwd(View view) {
        EditText oldPwdEditText = view.findViewById(R.id.et_pwd);//原密码
        EditText newPwdEditText = view.findViewById(R.id.et_newPwd);//新密码
        EditText confPwdEditText = view.findViewById(R.id.et_confirmPwd);//确认密码

        String oldPwd = oldPwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confPwd = confPwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(confPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        sendModifyPwd(oldPwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED && requestCode != 0) {
            EventBus.getDefault().post(new LoginEvent(0));
            getActivity().finish();

        }else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * 点击处理
     *
     * @param v v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login steps in order: network, account, password, picture code, privacy box, then the
        // phone-state permission. The connection starts only after all of these pass.
        if (id == R.id.btn_login_trade) {
            String accName = accountEdit.getText().toString().trim();
            tradePwd = pwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accName)) {
                showToast("输入账户不能为空！");
                return;
            }
            // Gives replaceIfMasked the stored unmasked account, because the field may show only
            // the masked form set by initView or onActivityResult.
            this.accountName = StringUtils.replaceIfMasked(accName, zjzhAccount);
            if (TextUtils.isEmpty(tradePwd)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (!validateAuthCode()) return;
            if (!checkPrivacyChecked(R.id.cb_agree)) {
                return;
            }
            //连接之前，检查读取手机状态权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are read into app before connecting, so sendTradeLogin can
                // put them into the login request.
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTradeServer(tradeAddresses);
            }
        } else if (id == R.id.layout_loginqq_on) {
            loginPopup = new LoginPopupWindow(getActivity(), 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                // A picked value is shown as minutes, saved under ProgressTimeQQ_progress and
                // copied to app.ProgressTimeQQ. initView restores it from there.
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String MinuteText) {
                        minuteText.setText(MinuteText + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", MinuteText);
                        app.ProgressTimeQQ = MinuteText;
                    }
                });
            }
        }
        else if (id == R.id.iv_user) { //跳转到帐号管理
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // Request code 0, so a cancel from the account manager does not close this screen in
            // onActivityResult.
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // With one type or none there is nothing to choose.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * 处理券商选择事件
     *
     * @param event msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        applyBroker(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Connects either way. Without permission, fixed placeholder identifiers and empty strings
        // take the place of the device values.
        if (requestCode == 122) {//权限申请码，调用READ_PHONE_STATE权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);
                connectTradeServer(tradeAddresses);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTradeServer(tradeAddresses);
            }

        }
    }

    /**
     * Clears the chooser flag and shows progress, then asks app to build the connection from the
     * given addresses. A null connection means there is no address: the progress closes and a
     * toast shows. An unconnected link starts keep-alive, and a connected one starts a new session
     * with the fixed string.
     */
    private void connectTradeServer(List<String> addresses) {
        selectingAddress = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addresses);

        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }

        // The handler is set before any connect call, so the first reply already reaches
        // dispatchMessage.
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    //发送交互信息选项
    private void sendMutualInfo(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    //请求试题信息
    private void requestProtocolInfo(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(sdxInfo);
        }
    }

    //请求答案信息
    private void requestRiskPaper(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(sdxInfo);
        }
    }

    //请求试卷信息
    private void requestRiskAnswer(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(sdxInfo);
        }
    }

    /**
     * Does nothing while the server chooser is open. Any dialog already showing is closed and
     * replaced. OK opens the server chooser and Cancel only dismisses. A failure to show the
     * dialog is logged and not thrown.
     */
    private void showErrorDialog(String message) {
        if (selectingAddress) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", message, null, true);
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
    @Override
    public int getLayoutId() {
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        initBase();
        loadTradeConfig();
        String account_qq = app.spUtils.getString("account_qq");  //账号
        if (!TextUtils.isEmpty(account_qq)) {
            zjzhAccount = account_qq;
            accountEdit.setText(StringUtils.maskSensitive(account_qq));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
        //分钟数设置
        String ProgressTimeQQ_progress = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeQQ_progress)) {
            minuteText.setText(ProgressTimeQQ_progress + "分钟");
            app.ProgressTimeQQ = ProgressTimeQQ_progress;
        } else {
            minuteText.setText(app.ProgressTimeQQ + "分钟");
        }
        // The code row and its first picture appear only when the config switch authcode is 1.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // Keeps the saved trade addresses that match the saved selection; the login button passes
        // this list to connectTradeServer.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);

        // Read before initView, which decides from it whether to show the code row.
        authCodeMode = this.app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        brokerNameText = rootView.findViewById(R.id.tv_qs);
        brokerIcon = rootView.findViewById(R.id.iv_qsicon);
        accountEdit = rootView.findViewById(R.id.et_user);  //帐户
        pwdEdit = rootView.findViewById(R.id.et_pwd);       //密码
        accountTypeText = rootView.findViewById(R.id.tv_type);   //帐户类型
        loginButton = rootView.findViewById(R.id.btn_login_trade);   //登录按钮
        loginPopupLayout = rootView.findViewById(R.id.layout_loginqq_on);//分钟数选择
        minuteText = rootView.findViewById(R.id.tv_loginqq_minute);   //分钟数
        userIcon = rootView.findViewById(R.id.iv_user); //用户图标
        authCodeEdit = rootView.findViewById(R.id.et_authCode); //输入的验证码
        authCodeImage = rootView.findViewById(R.id.iv_authCode); //验证码
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        clearText = rootView.findViewById(R.id.tv_clear);

        accountSp = SPUtils.getInstance(context);
        // Loads the highest used account slot index for saveAccountRecord and saveAccountToUser.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE"); //记录的账号数量值

        checkButton = rootView.findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        setListeners();
        // The privacy box is set up only on supported builds. onClick still checks cb_agree
        // through checkPrivacyChecked.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }


    /**
     * Counts how often the second argument occurs in the first. The -2 start makes the first
     * search begin at index 0, and each later search starts one past the last hit. Example:
     * ("a|b|c", "|") finds index 1, then 3, then -1, and returns 2.
     */
    private int countOccurrences(String needle, String haystack) {
        int occurrence = 0, result = -2;
        while (result != -1) {
            if (result == -2) result = -1;
            result = needle.indexOf(haystack, result + 1);
            if (result != -1) occurrence++;
        }
        return occurrence;
    }
    /**
     * Sends the change with the account and login password stored from the login answer. Nothing
     * is sent without a connection.
     */
    private void sendModifyPwd(String oldPwd, String newPwd, int pwdType) {
        ModfiyPwdBean zjBean = new ModfiyPwdBean();
        zjBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        zjBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        zjBean.pwd = oldPwd;
        zjBean.newPwd = newPwd;
        zjBean.pwdType = pwdType;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(zjBean);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Messages with what 100 are replies sorted by arg1. Message 102 carries server error
        // text, 106 is a connect result with arg1 1 meaning failure, and 204 means the connection
        // was lost.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    //发送交易登录
                    tradePwd = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithRealIp(accountName, tradePwd, accountType);
                } else if (msg.arg1 == 1) {
                    //登录应答，保存登录信息
                    dismissProgress();
                    // Copies what this screen chose into the shared login info before any dialog
                    // reads it.
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                    app.echoInfo = app.qqAccountInfo.mBasicInfo.getEchoInfo();
                    //有账户提示时先弹出提示
                    String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                    // A non-empty AccountHint must be confirmed first. showRiskDialog runs after
                    // its OK, or at once when there is no hint.
                    if (!TextUtils.isEmpty(accountHint)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dialog_content", accountHint);
                        bundle.putString("dialog_button", getString(R.string.ql_ok));
                        SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(bundle);
                        sdxFragmentDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                            @Override
                            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                sdxFragmentDialog.dismiss();
                                showRiskDialog();
                            }
                        });
                        sdxFragmentDialog.show(getFragmentManager(), "accounthint");
                    } else {
                        showRiskDialog();
                    }
                } else if (msg.arg1 == 25) {
                    //口令修改成功
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    //更新认证密码
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    saveLoginAndNotify();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {
                    // 取试题信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int cnt = mdbf.getRecordCount();
                    // Each record gives a question number and title from columns 682 and 685. The
                    // title is shown as "number、title".
                    for (int i = 0; i < cnt; i++) {
                        mdbf.seek(i);
                        int questNo = mdbf.getInt(682);
                        String title = mdbf.getString(685);
                        RiskCheckData question = new RiskCheckData();
                        question.questNo = questNo;
                        question.title = questNo + "、" + title;
                        riskQuestions.add(question);
                    }
                    requestRiskPaper(protocolIndex);
                } else if (msg.arg1 == 37) {
                    //取答案信息
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    int cnt = mdbf.getRecordCount();
                    for (int i = 0; i < cnt; i++) {
                        mdbf.seek(i);
                        String value = mdbf.getString(687);
                        // Choices come four per question: record i belongs to question i/4.
                        // Example: record 9 goes to the third question (index 2). The list must
                        // already hold at least ceil(cnt/4) questions.
                        int idx = i / 4;
                        riskQuestions.get(idx).chooseItem.add(value);
                    }
                    requestRiskAnswer(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    //取试卷信息
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String paperTitle = mdbf.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        // The list is an ArrayList and so is Serializable; the cast lets it travel
                        // in the Bundle.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String msgStr = (String) msg.obj;
                    // For broker code 34 with the machine-binding message, the login is retried
                    // with safeType 1. Progress stays up, and the picture code is not refreshed
                    // because of the early return.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34
                            && msgStr.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithRealIp(accountName, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connect failure gets the dialog that offers the server chooser. Other text
                    // shows in a plain message dialog unless the error dialog is already up.
                    if (msgStr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                // The picture code is renewed after every failure in this and the next two cases,
                // so a code cannot be reused.
                refreshAuthCode();
                break;
            case 106:
                dismissProgress();
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                } else {//连接交易服务器失败
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 204:
                dismissProgress();
                // Lost connection: with network up, the user is offered another server. Otherwise
                // only a network toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else { //网络异常, 请检查网络
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Preselects the entry whose value equals safeType, or entry 0 if none matches. A choice is
     * saved to auth_code_qq, sets safeType, and switches the field between picture-code and
     * hidden-digit modes.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] list = new String[items.size()];
        int defaultSelect = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == safeType) {
                defaultSelect = i;
            }
            list[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(list, defaultSelect, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                app.spUtils.putInt("auth_code_qq", items.get(position).value);
                safeType = items.get(position).value;
                if (items.get(position).value == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    // A fresh picture is drawn when switching into picture mode, so a code from
                    // earlier is not shown.
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(text);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Preselects the entry matching accountType, or entry 0 if none matches. A choice is saved to
     * account_type_qq and relabels the type text, with the same rule for 7 as loadTradeConfig.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] list = new String[items.size()];
        int defaultSelect = 0;
        for (int i = 0 ; i < items.size(); i++) {
            if (items.get(i).value == accountType) {
                defaultSelect = i;
            }
            list[i] = items.get(i).label;
        }
        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(list, defaultSelect, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String text, int position) {
                app.spUtils.putInt("account_type_qq", items.get(position).value);
                accountType = items.get(position).value;
                if (items.get(position).value == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        multifunctionDialog.show();
    }

    /**
     * Asks QueryIPUtil for the public address. If that fails, the login is sent with the local
     * address, so it goes out in either case.
     */
    public void loginWithRealIp(String accountName, String tradePwd, int aTyepValue) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendTradeLogin(accountName, tradePwd, aTyepValue, NetUtils.getLocalIpAddress());
            }
            @Override
            public void doSuccess(String ip) {
                sendTradeLogin(accountName, tradePwd, aTyepValue, ip);
            }
        });
    }

    /**
     * Builds the login request from the arguments, the stored phone, the device identifiers and
     * the app's version and config values. att is always 6 and market always 0. The request is
     * stored as JSON under qqlogin_info even when there is no connection to send it on.
     */
    private void sendTradeLogin(String account, String tradePwd, int atype, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean tl = new TradeLoginBean();
        tl.type = atype;
        tl.att = 6;
        tl.market = 0;
        tl.account = account;
        tl.tradePwd = tradePwd;
        tl.phone = app.spUtils.getString("phone");
        tl.ip = ip;
        tl.mac = NetUtils.getLocalMacAddress(context);
        tl.imei = app.IMEI;
        tl.imsi = app.IMSI;
        tl.iccid = app.ICCID;
        tl.lineNumber = app.LINENUMBER;
        tl.version = app.ql_version;
        tl.code_yyb = app.yybCode;
        tl.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the typed code. Every other mode sends an empty safe password.
        if (safeType == 4) { //安全方式为4时上送输入的验证码
            tl.safeType = this.safeType;
            tl.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tl.safeType = this.safeType;
            tl.safePwd = "";
        }
        tl.fileVersion = app.fileVersion;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(tl);
        }

        app.spUtils.putString("qqlogin_info", new Gson().toJson(tl)); //保存到本地
    }
    /**
     * Shows the broker name and an icon named appicon_ plus the code, falling back to login_icon.
     * It then gathers trade addresses from the stored addr_list and the bundled brokers.cfg and
     * saves them. Finally it reloads the trade config and the login choices.
     */
    private void applyBroker(BrokersInfo info) {
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        String idxStr = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(idxStr, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        List<String> addrs = new ArrayList<>();
        Set<String> tempSet = new HashSet<>();
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The '|' count only caps the addrN keys tried. The loop stops at the first missing
            // key.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                // Keeps entries that contain this broker's name and not "股票" (stock). The part
                // before the first '|' is stored; example: "X|Y|Z" stores "X".
                if (addr.contains(info.qsName) && !addr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + addr);
                    tempSet.add(addr.split("\\|")[0]);
                }

            }
        }

        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = miniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");


        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(info.qsName) && !addr.contains("股票")) {
                L.i(TAG, "localaddr:" + addr);
                tempSet.add(addr.split("\\|")[0]);
            }
        }
        // The HashSet removes duplicates from both sources, so the saved list has no set order.
        addrs.addAll(tempSet);
        for (String addr : addrs) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrs, "addr_trade_qq");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        // The config is reset and reread so loadTradeConfig uses the file for the broker just
        // applied.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }
    /**
     * A label shown in dialogs and the int value stored and compared, as read from one config
     * entry.
     */
    private class KeyValue{
        public String label = "";
        public int value;
    }
}
