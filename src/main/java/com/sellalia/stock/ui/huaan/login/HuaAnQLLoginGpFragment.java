/*
 * Runs the stock-trading login screen, which can only be used once the options login has
 * succeeded. Trade configuration is read to build the account-type and security-method choices and
 * an optional department spinner. A login click checks the input, then opens the stock trade
 * connection; replies reach dispatchMessage, which sends the login request and, on success, leads
 * through optional hint and risk dialogs to proceedLogin and onLoginSuccess. Fields such as
 * account, password, safeType, accountType and protocolIndex carry state across these asynchronous
 * steps. Choosing a broker, by event or from saved preferences, rebuilds the server address list
 * and reloads the configuration.
 */
package com.sellalia.stock.ui.huaan.login;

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
import com.sellalia.common.net.MDBFNew;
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

public class HuaAnQLLoginGpFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HuaAnQLLoginGpFragment.class.getSimpleName();

    private TextView clearButton;
    private TextView brokersNameText;

    private Button loginButton;
    private TextView minuteText;
    LoginPopupWindow loginPopup;
    private EditText userEdit;
    private EditText pwdEdit;

    /**
     * Static, so every instance of this fragment shares it. setupBusinessSpinner fills it with
     * "name,code" strings and leaves an entry null when its config value is empty; myAdapter reads
     * it.
     */
    private static String[] depNames = null;
    private EditText authCodeEdit;
    private RelativeLayout authCodeLayout;

    protected MIniFile zhongtaiIni;
    /**
     * Loaded lazily by loadTradeConfig and setupBusinessSpinner, and replaced in applyBrokersInfo
     * after the configuration file is reset for a new broker.
     */
    private MIniFile tradeCfg = null;
    public Gson gson = new Gson();
    private TextView backText;

    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private ImageView yybIcon;
    private ImageView userIcon;
    private ImageView authCodeImage;
    private Button checkButton;

    private LinearLayout popupLayout;

    private TextView titleText;

    private TextView accTypeText;

    private ImageView brokersIcon;


    private myAdapter adapter = null;
    /**
     * 1 when the config asks for a department to be chosen, otherwise -1; saveBusinessCode only
     * stores the selection when it is 1.
     */
    private int bizSwitch = -1;
    private String selectedYyb = "";
    /**
     * Set by myAdapter.getView while it draws the currently selected row, not by a selection
     * listener.
     */
    private int selectedYybIndex = -1;

    public SPUtils spUtils;

    private String authCode;
    /**
     * Read from the LoginAuthCode/authcode ini key in initData; only the value 1 shows the image
     * code row and makes checkAuthCode compare input.
     */
    private int authCodeMode = -1;
    private AuthCode authCodeGen = new AuthCode();
    private DialogUtils errorDialog;
    /**
     * True while the server picker is open, so that showErrorDialog does not stack an error dialog
     * on top of it; cleared on selection and in connectTradeServer.
     */
    private boolean addressChoosing;

    /**
     * Both arrays are keyed by position 0..n-1 in config order, so get(i) in the dialogs maps a
     * list index straight to an entry.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();

    /**
     * Filled in three steps by dispatchMessage: questions on arg1 36, answer codes on arg1 37,
     * then passed to RiskCheckActivity on arg1 39.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * Addresses used for the login connection; built by filterByKeyword in initView and again in
     * applyBrokersInfo after the list is rebuilt.
     */
    private List<String> addressList;
    /**
     * Protocol index taken from the risk dialog's link value; the risk-question queries reuse it
     * in every later step.
     */
    private String protocolIndex;

    /**
     * Shows the clear button only while the account field has text, so an empty field has nothing
     * to clear.
     */
    TextWatcher userWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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

    private int accountType;
    private int safeType;
    /**
     * The field shows a masked account, so the full value from preferences or the account manager
     * is kept here and resolved back on login.
     */
    private String accountZjzh;
    private String account;
    private String password;
    /**
     * Holds the new command password from modfiyPwd, or the auth field's text when the login
     * request is sent; it is copied into BasicInfo after success.
     */
    private String commandPwd;

    /**
     * Final step of every successful path: remembers the account, rewrites the saved account list,
     * posts LoginEvent(2, 3), stores the time and department, then closes the hosting activity.
     */
    private void onLoginSuccess() {
        app.spUtils.putString("account_gp", account);
        saveGpAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * If the login reply has no RiskInfo, login continues at once. Otherwise a dialog shows it,
     * and the clicked item's value is read against ForceRiskBJ. Empty or "0": value "0" stops and
     * any other continues. "1": "0" stops, "1" or "2" continue, "3" or "4" open the link. "2" acts
     * like "1", but when MutualBJ is "1" it also reports the chosen value with sendMutualInfo;
     * value "0" then sends and stops.
     */
    private void showRiskInfoDialog() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            final Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    dialog.dismiss();
                    // When this branch runs, forceRiskBj is neither "1" nor "2", so the later
                    // branches do nothing and at most one proceedLogin happens.
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        } else {
                            proceedLogin();
                        }
                    }
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            return;
                        }
                        // 1、2 继续登录；3、4 打开地址或取风评协议
                        if ("1".equals(item.value) || "2".equals(item.value)) {
                            proceedLogin();
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqUrl)) {
                                // Any value starting with http is opened with ACTION_VIEW. Any
                                // other value is read as comma-separated, and the first character
                                // of its second field becomes the protocol index, so "x,3y" gives
                                // "3".
                                if (qqUrl.toLowerCase().startsWith("http") || qqUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqUrl));
                                    startActivity(intent);
                                } else {
                                    try {
                                        protocolIndex = qqUrl.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolLookup(protocolIndex);
                                    } catch (Exception e) {
                                        protocolIndex = "1";
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolLookup(protocolIndex);
                                    }
                                }
                            }
                        }
                    }
                    String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // mutualBj is read only for this branch, where the chosen value is also sent
                    // back to the server before login continues.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                            }
                        } else if ("1".equals(item.value) || "2".equals(item.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(item.value);
                                proceedLogin();
                            } else {
                                proceedLogin();
                            }
                        } else if ("3".equals(item.value) || "4".equals(item.value)) {
                            String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqUrl)) {
                                if (qqUrl.toLowerCase().startsWith("http") || qqUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqUrl));
                                    startActivity(intent);
                                } else {
                                    try {
                                        protocolIndex = qqUrl.split(",")[1].substring(0, 1);
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolLookup(protocolIndex);
                                    } catch (Exception e) {
                                        protocolIndex = "1";
                                        L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                        sendProtocolLookup(protocolIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // The risk dialog waits for the user, so login finishes only through its button
            // callback.
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            proceedLogin();
        }
    }

    /**
     * Only security type 0 together with authCodeMode 1 compares input, against the code drawn by
     * refreshAuthCode; the comparison is case-sensitive on trimmed text. A wrong code shows a
     * message and draws a new code, so each try needs fresh input.
     */
    private boolean checkAuthCode() {
        if (safeType != 0)
            return true;

        String cd = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (cd.length() < 1) {
                showMessageDialog("请输入验证码!");
                return false;
            }

            if (!this.authCode.equals(cd)) {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
            return true;
        }

        return true;

    }

    /**
     * Generates a 4-character code and sets its drawable as the image background. In a debug build
     * with security type 0 the field is prefilled with the code; in a release build it is cleared.
     */
    private void refreshAuthCode() {
        this.authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(((authCodeGen.createAuthCode(this.authCode))));
        authCodeGen.createAuthCode(this.authCode).getBitmap().recycle();

        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(this.authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Returns the spinner index that saveBusinessCode stored, so the department chosen at the last
     * successful login is selected again.
     */
    private int getBusinessCode() {
        String strTemp = "" + app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(strTemp)) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /**
     * loginType "1" makes the user change the command password first; login then completes on arg1
     * 25 in dispatchMessage, not here.
     */
    private void proceedLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showChangePwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Reads the login section's account-type and security-method entries, which are '|'-separated,
     * each a comma-separated record. Account types take fields 1 and 2 as label and code; security
     * methods take fields 1 and 3. The auth input and department spinner are then set up from the
     * result.
     */
    private void loadTradeConfig() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String acc = tradeCfg.ReadString("login", "账号类型", "");
        String sc = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        String[] accPair = acc.split("\\|");
        // split on an empty string gives one empty element, so a missing key still yields one
        // entry and hides the type switch arrow.
        if (accPair.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypes.clear();
        if (accPair.length > 0) {
            for (int i = 0; i < accPair.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(accPair[i], 1, ',');
                kv.code = STD.getValueInt(accPair[i], 2, ',');
                // The return value is discarded; only the label and code are kept for each entry.
                STD.getValueInt(accPair[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }

        //账户类型
        int accountTypeTmp = app.spUtils.getInt("account_type_gp", -1);
        // Without a saved choice the first configured type is used; code 7 is labelled as customer
        // number and any other code as fund account.
        if (accountTypeTmp == -1) {
            accountTypeTmp = accountTypes.get(0).code;
        }
        if (accountTypeTmp == 7) {
            accTypeText.setText("账户类型(客户号)");
        } else {
            accTypeText.setText("账户类型(资金账号)");
        }
        accountType = accountTypeTmp;

        String[] scPair = sc.split("\\|");
        authTypes.clear();
        if (accPair.length > 0) {
            for (int i = 0; i < scPair.length; i++) {
                KeyValue kv = new KeyValue();
                kv.label = STD.getValue(scPair[i], 1, ',');
                kv.code = STD.getValueInt(scPair[i], 3, ',');
                STD.getValueInt(scPair[i], 2, ',');
                authTypes.put(i, kv);
            }
        }
        // Must come after authTypes is rebuilt, since it reads entry 0 and the saved code from it.
        setupAuthCodeInput();
        setupBusinessSpinner();
    }

    /**
     * Scans slots GP_Account0 through GP_Account<COUNTGP> and clears the first slot whose name
     * equals the current account; saveAccountUser then writes a new slot. Example: COUNTGP 2 and
     * slot 1 holding the account clears slot 1, writes slot 3 and stores 3 as the count.
     */
    private void saveGpAccount() {
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            Account account1 = AccountTool.getUser(gson, spUtils, "GP_Account" + i);
            if (account1 != null) {
                // The slot is read a second time just for the name; account1 already holds the
                // same record.
                String existAccount = AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName;
                if (TextUtils.equals(existAccount, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccountUser();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * Does nothing when no security method is configured. The saved choice, or else the first
     * entry's code, picks the mode: code 0 shows the image code with plain numeric input, any
     * other code hides it and uses numeric password input. With one entry the switch button shows
     * only for a non-zero code; with several it always shows, labelled by the matching entry.
     */
    private void setupAuthCodeInput() {
        if (authTypes.size() > 0) {
            int authCodeTmp = app.spUtils.getInt("auth_code_gp", -1);
            if (authCodeTmp == -1) {
                authCodeTmp = authTypes.get(0).code; //显示其中第一种安全方式
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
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
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCodeTmp) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authCodeTmp == 0) {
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
            // safeType drives checkAuthCode, the switch dialog's preselection and the safePwd
            // field of the login request.
            safeType = authCodeTmp;
        }
    }

    /**
     * Label/code pair parsed from config; what the code means depends on the list it sits in.
     */
    private class KeyValue {
        public int code;
        public String label = "";
    }

    private void saveBusinessCode() {
        if (bizSwitch == 1) {
            // Stores the index from myAdapter, which getBusinessCode reads to restore the spinner
            // next time.
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    private void saveAccountUser() {
        // The count is raised before use, so the new record goes one slot past the previous
        // highest; saveGpAccount then stores this count.
        app.COUNTGP++;
        Account manAccount = new Account();
        String accName = account;
        String accPwd = password;
        manAccount.accName = accName;
        manAccount.accPwd = accPwd;

        // One Shares entry per shareholder account returned by the login, keeping only its number
        // as the name.
        for (AccountInfo.StockHolderInfo shareholder : app.gpAccountInfo.gdzhList) {
            String shareholderNo = shareholder.gdzh;
            Shares newShare = new Shares();
            newShare.shaName = shareholderNo;
            manAccount.lst.add(newShare);
        }
        AccountTool.saveUser(manAccount, gson, spUtils, "GP_Account" + app.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Pattern gives text such as "yyyy-MM-dd HH:mm:ss" filled with the current local time,
        // stored under login_time_gp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", "" + date);
    }

    /**
     * Only the exact value "yes" enables department choice. The count comes from
     * trade_zhongtai/DepAccount and entries from keys dep1..depN, so a count of 3 reads dep1, dep2
     * and dep3 into indices 0 to 2. Each non-empty entry is stored as field 1 plus "," plus field
     * 3.
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        String isSetDep = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(isSetDep, "yes")) {
            bizSwitch = 1;
        } else {
            bizSwitch = -1;
        }
        if (bizSwitch == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            zhongtaiIni = app.getTradZtMIniFile();
            int depAccount = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[depAccount];
            for (int i = 0; i < depAccount; i++) {
                String name = "dep" + (i + 1);
                String depVal = zhongtaiIni.ReadString("trade_zhongtai", name, "");
                if (depVal.length() > 0) {
                    String depName = STD.getValue(depVal, 1, ',');
                    int depCode = STD.getValueInt(depVal, 3, ',');
                    depNames[i] = depName + "," + depCode;
                }
            }
            adapter = new myAdapter();
            yybSpinner.setAdapter(adapter);
            // Restores the saved department index; the adapter then records it as the selection
            // when that row is drawn.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns without UI when no addresses are saved. Each address is shown by its second '|'
     * field, and the one equal to the current connection is marked and preselected. Picking one
     * connects with a list holding just that address.
     */
    private void showAddressPicker() {
        List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String currentAddr = app.mConnectAddress.gpAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }

        List<String> displayList = new ArrayList<>();
        int selectedIndex = 0;
        int index = 0;
        for (String address : addresses) {
            String display = STD.getValue(address, 2, '|');
            if (TextUtils.equals(address, currentAddr)) {
                display += " (当前连接服务器)";
                // If no address matches the current one, index 0 stays preselected.
                selectedIndex = index;
            }
            displayList.add(display);
            index++;
        }

        addressChoosing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(displayList, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String value, int position) {
                List<String> chosenAddress = new ArrayList<>();
                chosenAddress.add(addresses.get(position));
                L.i("address==选择==>" + chosenAddress.get(0));
                connectTradeServer(chosenAddress);
                addressChoosing = false;
            }
        });
        dialog.show();
    }

    /**
     * Uses a custom layout with old, new and confirm fields; confirming hands the same view to
     * modfiyPwd, which reads the fields from it.
     */
    private void showChangePwdDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd,null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String message, int arg1) {
                // 提交后台修改
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Runs only when ini login/qsdm is 0; a missing key gives -1 and returns at once. A broker
     * code saved in preferences is restored and applied; otherwise the user is asked to choose
     * one.
     */
    public void initBase() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }

        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokersInfo(app.mBrokersInfo);
        } else {
            brokersNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        // Broker choice opens only while no broker is set or the options login is not active.
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClick);
        }
    }

    /**
     * Every listed view reports to onClick, which tells them apart by id; views must already be
     * bound by initData.
     */
    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Touches on the password field go to the ListenerUtil listener built with keyBoardDialog
        // rather than through onClick.
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    //定义监听事件
    private View.OnClickListener brokerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * 请求修改密码
     */

    public void modfiyPwd(final View view) {

        // All three fields are trimmed and must be non-empty, and the new value must equal the
        // confirmation; each failure shows a toast and sends nothing.
        final EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        final EditText et_newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        final EditText et_confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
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

        // Kept so that arg1 25 in dispatchMessage can store the new value into BasicInfo once the
        // server accepts it.
        commandPwd = newPwd;

        // Type 4 is fixed for this command password change.
        requestPasswordChange(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Any cancelled result, from the SMS auth screen or from the account manager, closes the
        // hosting activity.
        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            userEdit
                    .setText(StringUtils.maskSensitive(data
                            .getStringExtra("account_gp_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }
    }

    /**
     * Login requires the options login first. Checks then run in order: network, non-empty
     * account, non-empty password, auth code, phone-state permission. The first failure stops with
     * a message. Other ids open the session-time popup, the department spinner, the account
     * manager or the choice dialogs, refresh the code, or clear the account.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_login_trade) {
            if (!app.isTradeLogin) {
                showDialog("提示",
                        "请先登录期权，然后才可以登录股票。", true);
                return;
            }
            String acc = userEdit.getText().toString().trim();
            password = pwdEdit.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            }

            if (TextUtils.isEmpty(acc)) {
                showToast("输入账户不能为空！");
                return;
            }

            // Turns the displayed, possibly masked text back into the full account with
            // StringUtils.replaceIfMasked and accountZjzh.
            account = StringUtils.replaceIfMasked(acc, accountZjzh);

            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCode())
                return;

            int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
            // Without permission only a tip dialog is shown and no connection is made here; with
            // it the device identifiers are read before connecting.
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                L.i(TAG, "READ_PHONE_STATE Permission Denied");
                //权限没有申请成功，弹出对话框询问    是否手动开启权限
                PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, true);
            } else {
                L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTradeServer(addressList);
            }
        } else if (i == R.id.layout_logingp_on) {
            //加载PopupWindow
            loginPopup = new LoginPopupWindow(getActivity(), 1);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String msg) {
                        // The chosen minutes are shown and saved under ProgressTimeGP_progress,
                        // which initView reads back.
                        minuteText.setText(msg + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", msg);
                        app.ProgressTimeGP = msg;
                    }
                });
            }
        } else if (i == R.id.iv_yyb2) {
            yybSpinner.performClick();// 触发Spinner的点击事件
        } else if (i == R.id.iv_user) {
            Intent loginSz = new Intent(getActivity(),
                    AccountManageActivity.class);
            loginSz.putExtra("from_which_page_account", 14);
            startActivityForResult(loginSz, 1);
        } else if (i == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (i == R.id.iv_accType) {
            // With one or no account types there is nothing to switch, so no dialog opens.
            if (accountTypes.size() <= 1)
                return;
            showAccountTypeDialog(accountTypes);
        } else if (i == R.id.bt_check) {
            // Same rule for security methods: the switch dialog needs at least two.
            if (authTypes.size() <= 1)
                return;
            showAuthTypeDialog(authTypes);
        } else if (i == R.id.tv_clear) {
            userEdit.setText("");
        }
    }

    /**
     * Runs on the main thread. A null broker is ignored; otherwise the broker is applied, and its
     * code and name are saved, which initBase reads on the next start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null)
            return;
        applyBrokersInfo(brokersInfo);
        app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Granted or not, the connection then starts; a denial only replaces the identifiers
            // with fixed placeholder texts.
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                connectTradeServer(addressList);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the stock connection from the given addresses; a null connection means there was no
     * usable address, so the progress closes with a toast. The handler is set first so replies
     * reach dispatchMessage. When not connected the connection is released; otherwise
     * startTradeConnect is called with a fixed string.
     */
    private void connectTradeServer(List<String> addr) {
        addressChoosing = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addr);
        if (app.mTradegpNet == null){
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }

    /**
     * Reports the risk-dialog choice. The account and password come from BasicInfo, which
     * dispatchMessage fills on login success, so this must run after it; with no connection
     * nothing is sent.
     */
    private void sendMutualInfo(String mutualValue) {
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
     * First risk query, sent from the risk dialog for link values that are not web addresses; its
     * reply starts the chain handled on arg1 36.
     */
    private void sendProtocolLookup(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(sdxInfo);
        }
    }

    /**
     * Called after the questions arrive on arg1 36, with the same protocol index.
     */
    private void sendRiskQuestions(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(sdxInfo);
        }
    }

    /**
     * Called after the answers are merged on arg1 37; the reply on arg1 39 opens the questionnaire
     * screen.
     */
    private void sendRiskAnswers(String protocolIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = protocolIndex;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(sdxInfo);
        }
    }


    /**
     * Department spinner adapter: items are plain positions and labels come from depNames. Drawing
     * the selected row also records the selection, so selectedYyb, selectedYybIndex and
     * app.yybCode change only when the spinner redraws.
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return depNames == null ? 0 : depNames.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through a ViewHolder kept in the view tag, so findViewById runs
            // only when a row is inflated.
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();

                holder.textView = (TextView) view.findViewById(R.id.tv_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A null entry becomes an empty label; "Dept,12" splits into label "Dept" and code
            // "12".
            String[] depair = (depNames[position] == null ? "" : depNames[position]).split(",");
            // Only a non-null selected row updates the selection, so yybCode keeps its old value
            // when the chosen row is empty.
            if (position == yybSpinner.getSelectedItemPosition() && depNames[position] != null) {
                selectedYyb = depNames[position];
                selectedYybIndex = position;
                app.yybCode = depair[1];
            }

            holder.textView.setText("" + depair[0]);

            return view;
        }

        public final class ViewHolder {
            public TextView textView;
        }

    }

    /**
     * Skipped while the server picker is open. Any error dialog already showing is closed and
     * replaced, so at most one is open. OK opens the server picker so another address can be
     * tried; errors while showing are only logged.
     */
    private void showErrorDialog(String msg) {
        if (addressChoosing)
            return;

        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    showAddressPicker();
                    errorDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Also loads iniFile, which initData and initBase read, so this must run before them. With the
     * SMS switch on and no saved phone, the auth code screen opens; cancelling it closes the
     * activity through onActivityResult.
     */
    @Override
    public int getLayoutId() {
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent loginSz = new Intent(getActivity(), AuthCodeActivity.class);
                loginSz.putExtra("from_which_page", 10);
                startActivityForResult(loginSz, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Uses views bound in initData. The broker runs first because applyBrokersInfo reloads
     * configuration, then the config is read again, the last account is shown masked, and the code
     * row and session minutes are set. Finally the server list is filtered against the saved
     * server choice.
     */
    @Override
    public void initView() {
        initBase();
        loadTradeConfig();

        titleText.setText(R.string.ql_gp_trade_login);
        //获取上次输入的账号
        String account1 = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(account1)) {
            accountZjzh = account1;
            userEdit
                    .setText(StringUtils.maskSensitive(account1));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }

        // authCodeMode was set in initData; only 1 shows the code row and draws a first code.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A saved session time wins; otherwise the app's current value is shown unchanged.
        String forgetPwdProgress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(forgetPwdProgress)) {
            minuteText.setText(forgetPwdProgress + "分钟");
            app.ProgressTimeGP = forgetPwdProgress;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"),
                app.spUtils.getString("select_addr_trade_gp"));
    }

    /**
     * Must run before initView and bindClickListeners, since it binds every view they use. It also
     * reads authCodeMode and restores COUNTGP, the highest saved account slot used by
     * saveGpAccount.
     */
    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokersNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokersIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        userEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accTypeText = (TextView) rootView.findViewById(R.id.tv_type);
        loginButton = (Button) rootView.findViewById(R.id.btn_login_trade);

        popupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);

        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView tv_yyb = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybIcon = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);

        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);

        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        userEdit.addTextChangedListener(userWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);

        bindClickListeners();
    }

    /**
     * The request carries the logged-in account and trade password from BasicInfo plus the old and
     * new values; with no connection nothing is sent and no reply arrives.
     */
    private void requestPasswordChange(String oldPwd, String newPwd, int pwdType) {
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = oldPwd;      //原密码
        modfiyPwdBean.newPwd = newPwd;   //新密码
        modfiyPwdBean.pwdType = pwdType;   //密码类型
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(modfiyPwdBean);
        }
    }


    /**
     * Counts matches, starting each search one past the last hit; -2 marks the first pass so it
     * searches from 0. Example: "a|b|c" with "|" finds indices 1 and 3, giving 2. applyBrokersInfo
     * uses the count to bound the addr1..addrN keys it reads.
     */
    private int countOccurrences(String src, String find) {
        int index = -2;
        int count = 0;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = src.indexOf(find, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Handles connection replies. On what 100, arg1 0 (connection ready) sends the login, 1 is
     * login success, 25 a changed command password, and 36, 37 and 39 steps of the risk
     * questionnaire. 102, 107 and 205 report failures, and each closes the progress dialog before
     * showing it.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0) {
                    // Password and auth field are read again when the connection is ready, so the
                    // request sends what is shown at that moment.
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    requestTradeLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
                    //保存部分登录缓存数据
                    basicInfo.safeType = safeType;
                    basicInfo.accountType = accountType;
                    basicInfo.PassWord = password;
                    basicInfo.CommandPassWord = commandPwd;
                    // With gpSdxEnable, an account hint is shown first when one exists, then the
                    // risk dialog; without it login continues directly.
                    if (app.gpSdxEnable) {
                        String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint)) {
                            final Bundle args = new Bundle();
                            args.putString("dialog_content", hint);
                            args.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog hintDialog = SDXFragmentDialog.newInstance(args);
                            hintDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                    hintDialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            hintDialog.show(getFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        proceedLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isGpLogin = true;
                    // onLoginSuccess already saves the time and department and closes the activity
                    // before the next three lines run.
                    onLoginSuccess();
                    saveLoginTime();
                    saveBusinessCode();
                    getActivity().finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew MdbfUtil = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int lRow = MdbfUtil.getRecordCount();
                    int questNo;   //题号
                    String questContent;   //内容
                    int questType;   //种类
                    // Each record gives a question number, content and type, read by numeric field
                    // ids; titles get a 1-based position, so the third row reads "3、" plus its
                    // content.
                    for (int i = 0; i < lRow; i++) {
                        MdbfUtil.seek(i);
                        questNo = MdbfUtil.getInt(682);
                        questContent = MdbfUtil.getString(685);
                        questType = MdbfUtil.getInt(683);
                        RiskCheckData questionItem = new RiskCheckData();
                        questionItem.questNo = questNo;
                        questionItem.orderNum = i + 1;
                        questionItem.questType = questType;
                        questionItem.title = questionItem.orderNum + "、" + questContent;
                        riskQuestions.add(questionItem);
                    }
                    sendRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew MdbfUtil = (MDBFNew) msg.obj;
                    int lRow = MdbfUtil.getRecordCount();
                    int questNo;
                    String itemCode;
                    for (int i = 0; i < lRow; i++) {
                        MdbfUtil.seek(i);
                        itemCode = MdbfUtil.getString(687);
                        questNo = MdbfUtil.getInt(682);
                        // Answer codes are attached to the question with the same number; codes
                        // for a number not in the list are dropped.
                        RiskCheckData questItem = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (questItem != null) {
                            questItem.chooseItem.add(itemCode);
                        }
                    }
                    sendRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew MdbfUtil = (MDBFNew) msg.obj;
                    String paperTitle = MdbfUtil.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        // riskQuestions is an ArrayList, so it can go in the bundle as a
                        // Serializable.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                Object m = msg.obj;
                if (m instanceof String) {
                    String msgStr = (String) m;
                    // For broker 34 in the ini, the machine-binding message is not shown; security
                    // type 1 is set and the login is resent with the progress dialog still open.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && msgStr.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        requestTradeLogin(account, password, accountType);
                        return;
                    }
                    dismissProgress();
                    // A connection failure message opens the dialog that offers the server picker;
                    // other messages show only when no error dialog is already up.
                    if (msgStr.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (errorDialog == null || !errorDialog.isShowing()) {
                        showMessageDialog((String) msg.obj);
                    }
                }
                // A new image code is drawn after an error, so the next attempt needs a fresh
                // entry; the two early returns above skip this.
                refreshAuthCode();
                break;
            case 107:
                // Marks the stock login as not active; arg1 1 counts as a connection failure, and
                // other values show their text as a toast.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 != 1) {
                    Object mf = msg.obj;
                    if (mf instanceof String) {
                        showToast((String) mf);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // A server error and a lost network get different messages, and only the first
                // offers the server picker.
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
     * Preselects the entry whose code matches safeType, or entry 0 if none does. A choice is saved
     * under auth_code_gp and reconfigures the field: code 0 shows a new image code with plain
     * numeric input; others hide the image and clear the field for numeric password input.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> m) {
        String[] str = new String[m.size()];
        int checked = 0;
        for (int i = 0; i < m.size(); i++) {

            if (m.get(i).code == safeType) {
                checked = i;
            }
            str[i] = m.get(i).label;
        }
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(str, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String message, int arg1) {
                app.spUtils.putInt("auth_code_gp", m.get(arg1).code);
                safeType = m.get(arg1).code;
                if (m.get(arg1).code == 0) {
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
                checkButton.setText(message);
            }
        });
        dialog.show();
    }

    /**
     * Preselects the current account type. A choice is saved under account_type_gp, which
     * loadTradeConfig reads on the next start, and code 7 switches the label to customer number.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> m) {
        String[] str = new String[m.size()];
        int checked = 0;
        for (int i = 0; i < m.size(); i++) {
            if (m.get(i).code == accountType) {
                checked = i;
            }
            str[i] = m.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(str, checked, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String message, int arg1) {
                app.spUtils.putInt("account_type_gp", m.get(arg1).code);
                accountType = m.get(arg1).code;
                if (m.get(arg1).code == 7) {
                    accTypeText.setText("账户类型(客户号)");
                } else {
                    accTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks up the public IP first and falls back to the local address on failure, so a login
     * request is sent either way; which thread runs the callback depends on QueryIPUtil.
     */
    public void requestTradeLogin(final String account, final String tradePwd, final int type) {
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

    /**
     * Builds the login request from the arguments, saved phone, device identifiers, version,
     * department code and phone model. The bean is stored as JSON under gplogin_info even when no
     * connection exists and nothing is sent.
     */
    private void sendTradeLogin(String account, String tradePwd, int type, String ip) {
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

        // Only security type 4 sends the auth field as safePwd; every other type sends an empty
        // string.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);
        }
        Gson gson = new Gson();
        app.spUtils.putString("gplogin_info", gson.toJson(tradeLoginBean));
    }

    /**
     * Shows the broker's name and icon and makes it the current broker. It then rebuilds the stock
     * server list, resets the configuration file and reloads the login config for that broker.
     */
    private void applyBrokersInfo(BrokersInfo brokers) {
        brokersNameText.setText(brokers.qsName);
        app.mBrokersInfo = brokers;
        String qsid = "appicon_" + brokers.qsdm;
        // The icon is looked up by name "appicon_" plus the code; 0 means no such mipmap, so the
        // default login icon is used.
        int imgId = getResources().getIdentifier(qsid, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0)
            imgId = R.mipmap.login_icon;

        brokersIcon.setImageResource(imgId);

        /*
         * 取地址列表
         */
        Set<String> set = new HashSet<>();
        // Saved and bundled addresses are merged in a HashSet, which drops duplicates but keeps no
        // order.
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            int count = countOccurrences(serverAddrList, "|");
            // Reads keys addr1..addrN, N being the number of '|' separators, and stops at the
            // first missing key.
            for (int i = 1; i <= count; i++) {
                String str = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(str))
                    break;
                // Keeps entries that contain the broker name but not 期权 (options), storing only
                // the part before the first '|'.
                if (str.contains(brokers.qsName) && !str.contains("期权")) {
                    L.i(TAG, "serveraddr:" + str);
                    set.add(str.split("\\|")[0]);
                }
            }
        }

        MIniFile iniFile = new MIniFile();
        // Reads the add entry of the addr_list section of the bundled brokers.cfg asset, with the
        // same format and filter as the saved list.
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String addList = iniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addList);
        int count = countOccurrences(addList, "|");
        for (int i = 1; i <= count; i++) {
            String str = STD.getPara(addList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(str))
                break;

            if (str.contains(brokers.qsName) && !str.contains("期权")) {

                L.i(TAG, "localaddr:" + str);
                set.add(str.split("\\|")[0]);
            }
        }
        List<String> addrListToSave = new ArrayList<>();
        addrListToSave.addAll(set);
        for (String addr : addrListToSave) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // The merged list is saved and read back, then filtered by the saved server choice, so
        // addressList matches what the picker will show.
        app.spUtils.putArray(addrListToSave, "addr_trade_gp");
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));

        L.i(TAG, "读取配置文件:trade_server" + brokers.qsdm + ".ini");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        // Runs again because the configuration file was reset for the new broker, so the types,
        // security methods and departments follow it.
        loadTradeConfig();
    }
}
