/*
 * Runs the stock-trading login screen. It reads login options from the trade configuration to
 * build the account-type, verification-method and branch-office choices, then checks the user's
 * input. It connects to a trade server, sends a login request, and handles the server's replies in
 * dispatchMessage. The login button leads to connectTrade. Reply 100 with arg1 0 leads to
 * queryIpAndLogin and sendLoginRequest. Reply 100 with arg1 1 passes through optional hint and
 * risk dialogs into doLogin, which either asks for a new command password or completes through
 * onLoginSuccess. State is shared through the app object (gpAccountInfo, mTradegpNet, spUtils) and
 * through the fields account, password, safeType and accountType, which must be set before replies
 * arrive.
 */
package com.sellalia.stock.ui.lianxun.login;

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
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.TradeNetProcess;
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

/**
 * 股票登录界面
 */
public class LianXunQLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag passed to the L logging calls throughout the fragment.
     */
    private static final String TAG = LianXunQLLoginGpFragment.class.getSimpleName();

    /**
     * account is the resolved account sent to the server and saved after login; password is the
     * trimmed text of pwdEdit, read again when reply 100/0 arrives.
     */
    private String account, password;
    /**
     * Code of the chosen entry in accountTypes; it goes out as the login type and is copied into
     * mBasicInfo once login is accepted.
     */
    private int accountType;
    /**
     * Static, so it is shared by every instance of this fragment. Each entry is "name,code" as
     * built by setupBusinessSpinner, and entries stay null where the config line was blank.
     */
    private static String depItems[] = null;
    /**
     * Preference helper used by AccountTool for the numbered GP_Account slots; other preferences
     * go through app.spUtils.
     */
    public SPUtils spUtils;
    /**
     * Holds the full account that sits behind the masked text shown in userEdit, so login can
     * recover it.
     */
    private String zjzhAccount;
    LoginPopupWindow popupWindow;
    public Gson gson = new Gson();
    private myAdapter yybAdapter = null;

    private TextView titleText;
    private TextView mBackText;
    private EditText userEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private Button mLoginButton;
    private LinearLayout mPopupLayout;
    private TextView loginMinuteText;
    private ImageView yybImage;
    private RelativeLayout yybLayout;
    private Spinner yybSpinner;

    private ImageView userIcon;
    /**
     * Set to 1 when the config asks for a branch office, otherwise -1; only the value 1 lets
     * saveBusinessCode persist yybIndex.
     */
    private int businessState = -1;
    /**
     * Last depItems entry that the adapter drew at the spinner's selected position.
     */
    private String yybItem = "";

    /**
     * Spinner position saved as Busines_Code after login and restored by getBusinessCode on the
     * next visit.
     */
    private int yybIndex = -1;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    /**
     * Current four-character graphic code, compared exactly by checkAuthCode and replaced on every
     * refresh.
     */
    private String authCode;
    /**
     * Read from the LoginAuthCode section in initData; only the value 1 shows the graphic-code row
     * and makes checkAuthCode compare codes.
     */
    private int authMode = -1;
    private AuthCode authCodeGen = new AuthCode();


    protected MIniFile zhongtaiIni;
    private RelativeLayout authCodeLayout;
    /**
     * Code of the chosen verification method. Code 0 is the locally checked graphic code, code 4
     * sends authCodeEdit as safePwd, and a device-binding error can force it to 1.
     */
    private int safeType;
    /**
     * Command password: taken from authCodeEdit when connecting, or set to the new value during a
     * password change; it is copied into mBasicInfo on success.
     */
    private String commandPwd;
    /**
     * Loaded lazily from the app; applyBrokers reloads it after switching the broker
     * configuration.
     */
    private MIniFile tradeCfg = null;

    /**
     * Keyed 0..n-1 in config order, so get(i) with an index walks the entries in the order they
     * were parsed.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    private TextView mClearButton;

    private Button checkButton;


    private TextView brokerNameText;
    private ImageView brokerIcon;
    /**
     * Server addresses used by every connectTrade call from the login button and the permission
     * result; rebuilt whenever a broker is applied.
     */
    private List<String> tradeAddresses;
    private DialogUtils errorDialog;
    /**
     * True while the server-choice dialog is open; showErrorDialog does nothing while it is set.
     */
    private boolean addressSelecting;
    /**
     * One-character protocol index handed to RiskCheckActivity.
     */
    private String protocolIndex;


    /**
     * Display name plus numeric code for one account-type or verification-method option parsed
     * from the config.
     */
    private class KeyValue {
        public String name = "";
        public int code;
    }

    /**
     * Shows the clear button only while the account field has text and hides it when the field is
     * emptied.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 登录成功后保存账号信息并关闭页面
     */
    private void onLoginSuccess() {
        //重新登录后，替换本地账号
        app.spUtils.putString("account_gp", account);
        // The slot list is rebuilt with the holder accounts from gpAccountInfo, so this step
        // depends on the login reply having filled that data.
        replaceSavedAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * When RiskInfo is empty, login goes straight to doLogin. Otherwise a dialog's button values
     * decide the next step: 1 or 2 logs in, 3 or 4 opens QQBIniURL, and 5 shows the confirmation
     * letter. Every click first regenerates the graphic code.
     */
    private void showRiskDialog() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            String mutualInfo = mBasicInfo.MutualInfo;
            bundle.putString("dialog_title", mBasicInfo.HaveCheckBox);
            bundle.putString("dialog_button", mutualInfo);
            L.d(TAG, "mutualInfoClick: mutualInfo = " + mutualInfo);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                    //refresh authcode
                    refreshAuthCode();
                    dialog.dismiss();
                    //confirm
                    if ("1".equals(item.value) || "2".equals(item.value)) {
                        doLogin();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String iniUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(iniUrl)) {
                            // Any address starting with "https" also starts with "http", so the
                            // first test alone decides between opening the browser and opening
                            // RiskCheckActivity.
                            if (iniUrl.toLowerCase().startsWith("http") || iniUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(iniUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                try {
                                    // Takes the first character after the first comma, so "x,2y"
                                    // gives "2". If there is no comma, or nothing follows it, an
                                    // exception is thrown and the index falls back to "1".
                                    protocolIndex = iniUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                } catch (Exception ex) {
                                    // fall back to the default protocol index
                                    protocolIndex = "1";
                                }
                                try {
                                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 2);
                                    intent.putExtras(bundle);
                                    // onActivityResult looks only at resultCode, so a cancelled
                                    // RiskCheckActivity closes the whole host activity.
                                    startActivityForResult(intent, 1);
                                } catch (Exception ex) {
                                    L.e(ex.getMessage());
                                }
                            }
                        }
                    } else if ("5".equals(item.value)) {
                        showMutualDialog(item.value);
                    }
                }
            });
            dialog.show(getFragmentManager(), "riskInfo");
        } else {
            doLogin();
        }
    }

    /**
     * Passes at once unless safeType is 0 and authMode is 1. In that case the trimmed input must
     * be non-empty and must equal authCode exactly, and a mismatch also draws a new code.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) {
            return true;
        }

        String code = authCodeEdit.getText().toString().trim();
        if (authMode == 1) {
            if (code.length() < 1) {
                showMessageDialog("请输入验证码!");

                return false;
            } else if (!authCode.equals(code)) {
                showMessageDialog("验证码不正确!");

                refreshAuthCode();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private void refreshAuthCode() {
        // Produces a new four-character code and draws it as the image background; in debug builds
        // with safeType 0 the field is prefilled with the code, otherwise it is emptied.
        authCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    private int getBusinessCode() {
        // An int joined to "" is never an empty string, so this returns the stored Busines_Code
        // value directly.
        return !TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "") ? app.spUtils.getInt("Busines_Code")
                : 0;
    }

    /**
     * A loginType of "1" means the command password must be changed first; the login then finishes
     * when reply 100/25 arrives. Any other value completes the login at once.
     */
    private void doLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            onLoginSuccess();
        }
    }

    /**
     * Parses two "login" entries, each a '|'-separated list of comma-separated fields. Account
     * types take the name from field 1 and the code from field 2. Verification methods take the
     * name from field 1 and the code from field 3.
     */
    private void loadAccountConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountStr = tradeCfg.ReadString("login", "账号类型", "");
        String authStr = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        String[] typeList = accountStr.split("\\|");
        // String.split returns one element for an empty string, so accountTypes always holds at
        // least one entry and get(0) below has a value; with one entry or none the type selector
        // arrow is hidden.
        if (typeList.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        accountTypes.clear();
        if (typeList.length > 0) {
            KeyValue keyValue;
            for (int i = 0; i < typeList.length; ++i) {
                keyValue = new KeyValue();
                keyValue.name = STD.getValue(typeList[i], 1, ',');
                keyValue.code = STD.getValueInt(typeList[i], 2, ',');
                STD.getValueInt(typeList[i], 3, ',');
                accountTypes.put(i, keyValue);
            }
        }

        // The saved choice wins; without one, the first configured code is used.
        int acctType = app.spUtils.getInt("account_type_gp", -1);
        if (acctType == -1) {
            acctType = accountTypes.get(0).code;
        }
        // Code 7 shows the customer-number label, and every other code shows the fund-account
        // label, just as in showAccountTypeDialog.
        if (acctType == 7){
            accountTypeText.setText("账户类型(客户号)");
        }else{
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = acctType;

        String[] authList = authStr.split("\\|");
        authTypes.clear();
        if (typeList.length > 0) {
            KeyValue keyValue;
            for (int i = 0; i < authList.length; ++i) {
                keyValue = new KeyValue();
                keyValue.name = STD.getValue(authList[i], 1, ',');
                keyValue.code = STD.getValueInt(authList[i], 3, ',');
                STD.getValueInt(authList[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }

        // setupAuthType reads the authTypes just filled, and setupBusinessSpinner rereads
        // tradeCfg, so both must come after parsing.
        setupAuthType();
        setupBusinessSpinner();
    }

    /**
     * 替换本地存储账号
     */
    private void replaceSavedAccount() {
        // Scans slots GP_Account0 to GP_Account{COUNTGP} and clears the first slot whose accName
        // matches. saveAccount then writes into a new slot. For example, with COUNTGP at 3 and the
        // account in slot 2, slot 2 is cleared, the account goes into slot 4, and GPACCOUNTVELUE
        // becomes 4.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null) {
                if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, account)) {
                    AccountTool.clearUser(spUtils, "GP_Account" + i);
                    break;
                }
            }
        }
        saveAccount();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    private void setupAuthType() {
        if (authTypes.size() > 0) {
            // Saved method code, or the first configured code when nothing is saved; the result
            // becomes safeType.
            int authCodeType = app.spUtils.getInt("auth_code_gp", -1);
            if (authCodeType == -1) {
                authCodeType = authTypes.get(0).code;
            }

            // With a single method, the controls follow that method's code and the choice button
            // just shows its name, while safeType still takes any saved value.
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
                    checkButton.setText(authTypes.get(0).name);
                }
            } else {
                // With several methods, the button shows the name of the one matching the saved
                // code, and the controls follow that saved code.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == authCodeType) {
                        checkButton.setText(authTypes.get(i).name);
                        break;
                    }
                }
                if (authCodeType == 0) {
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
            safeType = authCodeType;
        }
    }

    private void saveBusinessCode() {
        if (businessState == 1) {
            app.spUtils.putInt("Busines_Code", yybIndex);
        }
    }

    /**
     * COUNTGP is raised before saving, so the new slot is one above the previous highest. The
     * record holds the name, the password and one Shares entry for each gdzh in gdzhList.
     */
    private void saveAccount() {
        app.COUNTGP++;
        Account accountBean = new Account();
        String accName = account;
        String accPwd = password;
        accountBean.accName = accName;
        accountBean.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo s : app.gpAccountInfo.gdzhList) {
            String gdzh = s.gdzh;

            Shares shares = new Shares();
            shares.shaName = gdzh;
            accountBean.lst.add(shares);
        }

        AccountTool.saveUser(accountBean, gson, spUtils, "GP_Account" + app.COUNTGP);

    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // The pattern yields local time as 19 characters, down to seconds, stored under
        // login_time_gp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_gp", "" + date);
    }

    /**
     * 营业部适配器
     *
     */
    private class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return depItems == null ? 0 : depItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the text; the text is read from depItems in
            // getView.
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

                holder.title = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Null entries are drawn as blank rows and never update the selection. Filled entries
            // always contain a comma, so strings[1] exists for them.
            String[] strings = (depItems[position] == null ? "" : depItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
                yybItem = depItems[position];
                yybIndex = position;
                app.yybCode = strings[1];
            }
            holder.title.setText("" + strings[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView title;

        }
    }

    /**
     * Reads a yes/no flag from the config; anything other than "yes" hides the branch row and
     * leaves businessState at -1.
     */
    private void setupBusinessSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String defaultNo = TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes") ? "yes" : "no";
        if (TextUtils.equals(defaultNo, "yes")) {
            businessState = 1;
        } else {
            businessState = -1;
        }
        if (businessState == 1) {
            yybLayout.setVisibility(View.VISIBLE);

            zhongtaiIni = app.getTradZtMIniFile();

            // The DepAccount count sizes the array, and keys dep1..depN fill it. For example, with
            // a count of 2, dep1 filled and dep2 blank, the result is ["name,code", null].
            int numItems = zhongtaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depItems = new String[numItems];
            for (int i = 0; i < numItems; i++) {
                String key = "dep" + (i + 1);
                String content = zhongtaiIni.ReadString("trade_zhongtai", key, "");

                if (content.length() > 0) {
                    String name = STD.getValue(content, 1, ',');
                    String yybCode = STD.getValueInt(content, 3, ',') + "";
                    depItems[i] = name + "," + yybCode;
                }
            }

            yybAdapter = new myAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the saved position; this selection drives which row updates app.yybCode
            // when drawn.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Lists the saved trade addresses, showing field 2 of each '|'-split entry and marking the
     * current server. Choosing one reconnects with only that address. With no saved addresses
     * nothing is shown.
     */
    private void showAddressChoice() {
        final List<String> displayList = new ArrayList<>();

        final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
        String currentAddress = app.mConnectAddress.gpAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        int index = 0;
        for (String strAddress : addresses) {
            String detail = STD.getValue(strAddress, 2, '|');
            if (TextUtils.equals(strAddress, currentAddress)) {
                detail += " (当前连接服务器)";
                // Preselects the current server; if none matches, the first entry stays selected.
                index = displayList.size();
            }
            displayList.add(detail);
        }

        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(displayList, index, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String name, int pos) {
                List<String> addressList = new ArrayList<>();
                addressList.add(addresses.get(pos));
                L.i("address==选择==>" + addressList.get(0));
                connectTrade(addressList);
                addressSelecting = false;
            }
        });
        dialog.show();
    }

    /**
     * 修改口令
     */
    private void showModifyPwdDialog() {
        // The dialog's confirm action hands the inflated view to modfiyPwd, which reads the three
        // password fields from it.
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {

            @Override
            public void onChoice(String name, int pos) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    public void initBase() {
        // Broker handling runs only when the ini qsdm is 0. A saved nonzero brokers_code restores
        // that broker and rebuilds its address list through applyBrokers.
        int qsdm = iniFile.ReadInt("login", "qsdm", -1);
        if (qsdm != 0) return;

        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }

        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);

        // 切换券商
        if ((app.mBrokersInfo == null) || !app.isTradeLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Opens broker selection by route path; the chosen broker comes back as a BrokersEvent handled
     * in onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    /**
     * Every view here is routed to the onClick switch, except the password field, whose touch
     * opens keyBoardDialog.
     */
    protected void bindClickListeners() {
        mBackText.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mPopupLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybImage.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));

    }

    /**
     * 连接主站
     */
    private void connectTrade(List<String> addressList) {
        // Clears addressSelecting so error dialogs can show again, and builds the connection from
        // the given list. The handler must be attached before the connect starts, so that replies
        // reach dispatchMessage. An unconnected net is released and the method returns.
        addressSelecting = false;
        showProgress("登录中，请稍侯...");
        app.initGpTradeNet(addressList);

        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();
            return;
        }
        // When the connect succeeds, reply 100 with arg1 0 moves on to queryIpAndLogin.
        app.mTradegpNet.startTradeConnect("20090514.01");
    }

    /**
     * 修改口令
     */
    public void modfiyPwd(View view) {

        EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String oldPwd = etPwd.getText().toString().trim();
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        getActivity();
        // Switches on resultCode only, so a RESULT_CANCELED from any started activity closes the
        // host activity, including AuthCodeActivity, AccountManageActivity and RiskCheckActivity.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                getActivity().finish();
                break;

            // 从账号管理页返回选中的资金账号
            case 577:
                // Result code 577 carries the chosen account. The full value is kept in
                // zjzhAccount while the field shows the masked form, with the cursor at the end.
                zjzhAccount = intent.getStringExtra("account_gp_zjzh");
                userEdit.setText(StringUtils.maskSensitive(intent.getStringExtra("account_gp_zjzh")));
                userEdit.setSelection(userEdit.getText().toString().trim().length());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_trade:
                // Checks run in order: network, non-empty account, account resolution, non-empty
                // password, graphic code, privacy box, then phone-state permission. Each failure
                // stops with a message.
                String tempAccount = userEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();

                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }

                if (TextUtils.isEmpty(tempAccount)) {
                    showToast("输入账户不能为空！");
                    return;
                }
                // The field text and zjzhAccount are combined here, so a masked display can still
                // stand for the full stored account.
                account = StringUtils.replaceIfMasked(tempAccount, zjzhAccount);

                if (TextUtils.isEmpty(password)) {
                    showToast("输入密码不能为空！");
                    return;
                }

                if (!checkAuthCode()) return;
                if (!checkPrivacyChecked(R.id.cb_agree)) return;
                // Without READ_PHONE_STATE only the permission tip is shown and no connection
                // starts; request 122 returning to onRequestPermissionsResult connects whether or
                // not it was granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(tradeAddresses);
                }

                break;
            case R.id.layout_logingp_on:
                // A new popup is built on every click; the chosen minutes are shown, persisted and
                // copied to app.ProgressTimeGP.
                popupWindow = new LoginPopupWindow(getActivity(), 1);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(mPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String context) {
                            loginMinuteText.setText(context + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", context);
                            app.ProgressTimeGP = context;
                        }
                    });
                }
                break;
            case R.id.iv_yyb2:
                yybSpinner.performClick();
                break;
            case R.id.iv_user:
                Intent accountIntent = new Intent(getActivity(), AccountManageActivity.class);
                accountIntent.putExtra("from_which_page_account", 14);
                // Marker 14 tells the account page where it was opened from; the picked account
                // returns with result code 577.
                startActivityForResult(accountIntent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                // With one type or none there is nothing to choose, so the click is ignored; the
                // same holds for verification methods below.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);
                break;
            case R.id.bt_check:
                if (authTypes.size() <= 1) {
                    return;
                }
                showAuthTypeDialog(authTypes);
                break;
            case R.id.tv_clear:
                userEdit.setText("");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo broker = event.getBrokers();
        if (broker == null) return;
        applyBrokers(broker);
        app.spUtils.putInt("brokers_code", broker.qsdm);
        app.spUtils.putString("brokers_name", broker.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When permission is denied, placeholder IMEI and IMSI text and empty ICCID and line
        // number are used, and the connection still goes ahead.
        if (requestCode == 122) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                app.IMEI = NetUtils.getIMEI(getActivity());
                app.IMSI = NetUtils.getIMSI(getActivity());
                app.ICCID = NetUtils.getICCID(getActivity());
                app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                connectTrade(tradeAddresses);
            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
                connectTrade(tradeAddresses);
            }
        }
    }

    /**
     * 显示确认书对话框，确认后提交留痕信息
     *
     * @param mutualValue 交互选项的值
     */
    private void showMutualDialog( final String mutualValue) {
        Bundle bundle = new Bundle();
        String content =app.gpAccountInfo.mBasicInfo.LetterContentOne+
                app.gpAccountInfo.mBasicInfo.LetterContentTwo;
        if (TextUtils.isEmpty(content)) {
            doLogin();
            return;
        }
        bundle.putString("dialog_title", getString(R.string.lianxun_txt_confirm_title));

        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "5,确认|");
        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    MarkBean mark = new MarkBean();
                    mark.mutualValue = "y";
                    // Removes carriage returns and line feeds from RiskMark before sending it.
                    mark.riskMark = app.gpAccountInfo.mBasicInfo.RiskMark.replace("\r", "").replace("\n", "");
                    mark.elecSign = "1";
                    mark.account = app.gpAccountInfo.mBasicInfo.ZJZH;
                    mark.password = app.gpAccountInfo.mBasicInfo.PassWord;
                    sendMarkBean(mark);
                    sendMutualValue(mutualValue);

                } catch (Exception ex) {
                    L.e(ex.getMessage());
                }
                refreshAuthCode();
                doLogin();
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Sends the account, trade password and chosen value through querySdx with this fragment's
     * handler attached; nothing is sent when there is no connection object.
     */
    private void sendMutualValue(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (null != app) {
            if (null != app.mTradegpNet) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdx(sdxInfo);
            }
        }
    }

    /**
     * Does nothing while a server is being chosen. Otherwise any dialog still showing is replaced,
     * and OK opens the server choice so the user can retry elsewhere.
     */
    private void showErrorDialog(String error) {
        if (addressSelecting) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(context, "提示", error, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChoice();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        } catch (Exception ex) {
            L.e(TAG + "--->DialogShow:" + ex.toString());
        }
    }

    @Override
    public int getLayoutId() {
        // Also assigns iniFile, which initData and initBase read. When the SMS switch is on and no
        // phone is saved, it starts AuthCodeActivity, and cancelling there closes the host through
        // onActivityResult.
        iniFile = app.getMIniFile();
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    @Override
    public void initView() {
        // initBase comes first so the broker's configuration is in place. When it restores a
        // broker, applyBrokers already runs loadAccountConfig once, and the call below runs it
        // again.
        initBase();
        loadAccountConfig();

        titleText.setText(R.string.ql_gp_trade_login);
        String saved = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(saved)) {
            zjzhAccount = saved;
            userEdit.setText(StringUtils.maskSensitive(saved));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }

        // authMode was set in initData, so the graphic-code row depends on initData having run
        // first.
        if (authMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        String getProgressTime = app.spUtils.getString("ProgressTimeGP_progress");
        // A saved minute value overrides the app default and is copied into it.
        if (!TextUtils.isEmpty(getProgressTime)) {
            loginMinuteText.setText(getProgressTime + "分钟");
            app.ProgressTimeGP = getProgressTime;
        } else {
            loginMinuteText.setText(app.ProgressTimeGP + "分钟");
        }
        // Builds the address list used by the login button from the saved addresses and the saved
        // keyword.
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void initData() {
        // Besides finding views, it reads authMode and restores COUNTGP from GPACCOUNTVELUE;
        // replaceSavedAccount depends on both.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        mBackText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);
        userEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText=(TextView) rootView.findViewById(R.id.tv_type);

        mLoginButton = (Button) rootView.findViewById(R.id.btn_login_trade);

        mPopupLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        loginMinuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);

        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybImage = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        mClearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        spUtils = SPUtils.getInstance(getActivity());
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        userEdit.addTextChangedListener(inputWatcher);

        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        bindClickListeners();
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Reply 100 is split by arg1: 0 means connected, 1 means login accepted, and 25 means the
        // password change succeeded. Replies 102, 107 and 205 report errors, and each of them
        // regenerates the graphic code.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 0:
                        // Both values are read again at this point, so the latest field contents
                        // go into the login request.
                        password = pwdEdit.getText().toString().trim();
                        commandPwd = authCodeEdit.getText().toString().trim();
                        queryIpAndLogin(account, password, accountType);
                        break;
                    case 1:
                        dismissProgress();
                        AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
                        // Local choices are copied into mBasicInfo here; later calls such as
                        // modifyPassword and sendMutualValue read the password and account from
                        // it.
                        mBasicInfo.safeType = safeType;
                        mBasicInfo.accountType = accountType;
                        mBasicInfo.PassWord = password;
                        mBasicInfo.CommandPassWord = commandPwd;
                        // When gpSdxEnable is set, a non-empty AccountHint is shown first and its
                        // button leads into showRiskDialog; otherwise login goes on directly.
                        if (app.gpSdxEnable) {
                            String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(hint)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dialog_content", hint);
                                bundle.putString("dialog_button", getString(R.string.ql_ok));
                                SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                                dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                                        dialog.dismiss();
                                        showRiskDialog();
                                    }
                                });
                                dialog.show(getFragmentManager(), "accounthint");

                            } else {
                                showRiskDialog();
                            }
                        } else {
                            doLogin();
                        }
                        break;
                    case 25:
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        // The new command password is recorded, and login completes without the
                        // risk dialogs.
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                        //这个时候也是登录成功，直接登录就行了
                        //跳过了风险提示
                        app.isGpLogin = true;
                        onLoginSuccess();
                        saveLoginTime();
                        saveBusinessCode();
                        getActivity().finish();
                        break;
                }
                break;
            case 102:
                Object object = msg.obj;
                if (object instanceof String) {
                    String strError = (String) msg.obj;
                    // When the ini qsdm is 34 and the error mentions machine binding, safeType
                    // becomes 1 and the login request is sent again while the progress stays open.
                    if (this.app.getMIniFile().ReadInt("login", "qsdm", 0) == 34) {
                        if (strError.contains("您的账户已做过机器绑定")) {
                            L.e("您的账户已做过机器绑定");
                            safeType = 1;
                            queryIpAndLogin(account, password, accountType);

                            return;
                        }
                    }
                    dismissProgress();

                    // A server-connection failure opens the retry dialog with server choice; any
                    // other text is shown in a plain message dialog, unless the error dialog is
                    // already up.
                    if (strError.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showMessageDialog((String) msg.obj);
                        }
                    }
                }
                refreshAuthCode();
                break;
            case 107:
                // Clears the login flag. arg1 1 opens the server retry dialog, and any other arg1
                // shows the message text as a toast.
                app.isGpLogin = false;
                dismissProgress();
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Object error = msg.obj;
                    if (error instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 205:
                dismissProgress();
                // Decides between a server retry dialog and a network toast by checking
                // connectivity again.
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
     * 修改口令/密码
     *
     * @param passwordOld 老密码
     * @param passwordNew 新密码
     * @param passwordTye 密码类型
     */
    private void modifyPassword(String passwordOld, String passwordNew, int passwordTye) {
        // Reads ZJZH and PassWord from mBasicInfo, so it only has values after reply 100/1 has
        // filled them.
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = passwordOld;
        modfiyPwdBean.newPwd = passwordNew;
        modfiyPwdBean.pwdType = passwordTye;
        if (null != app) {
            if (null != app.mTradegpNet) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(modfiyPwdBean);
            }
        }
    }


    /**
     * 选择账户类型
     *
     * @param type 可选的账户类型
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> type) {
        // Preselects the entry whose code matches accountType, and the last match wins. The choice
        // is persisted, applied and relabeled as in loadAccountConfig.
        String[] items = new String[type.size()];
        int selected = 0;
        for (int i = 0; i < type.size(); ++i) {
            if (type.get(i).code == accountType) {
                selected = i;
            }
            items[i] = type.get(i).name;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(items, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String name, int pos) {
                app.spUtils.putInt("account_type_gp", type.get(pos).code);
                accountType = type.get(pos).code;
                if(type.get(pos).code==7){
                    accountTypeText.setText("账户类型(客户号)");
                }else {
                    accountTypeText.setText("账户类型(资金账号)");
                }

            }
        });
        multifunctionDialog.show();
    }

    /**
     * 选择认证方式
     *
     * @param type 可选的认证方式
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> type) {
        // Preselects by safeType. Choosing code 0 shows the image and draws a fresh code; any
        // other code hides the image and clears the field for a command password.
        String[] items = new String[type.size()];
        int selected = 0;
        for (int i = 0; i < type.size(); ++i) {
            if (type.get(i).code == safeType) {
                selected = i;
            }
            items[i] = type.get(i).name;
        }

        MultifunctionDialog multifunctionDialog = new MultifunctionDialog(getActivity());
        multifunctionDialog.showChoiceWithSelection(items, selected, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String name, int pos) {

                app.spUtils.putInt("auth_code_gp", type.get(pos).code);
                safeType = type.get(pos).code;
                if (type.get(pos).code == 0) {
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
                checkButton.setText(name);
            }
        });
        multifunctionDialog.show();
    }

    /**
     * The handler is attached before sending, so the reply to the mark request comes back through
     * dispatchMessage.
     */
    private void sendMarkBean(MarkBean mark) {
        app.mTradegpNet.setHandler(mainHandler);
        TradeNetProcess.sendMarkRequest(app.mTradegpNet, mark);
    }

    /**
     * 登录
     *
     * @param zjzh     资金账号
     * @param tradePwd 交易密码
     * @param type     登录类型
     */
    public void queryIpAndLogin(final String zjzh, final String tradePwd, final int type) {
        // Looks up the public IP asynchronously. If the lookup fails, the local address is used
        // instead, so a login request is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(zjzh, tradePwd, type, NetUtils.getLocalIpAddress());
            }
            @Override
            public void doSuccess(String result) {
                sendLoginRequest(zjzh, tradePwd, type, result);
            }
        });
    }

    /**
     * att and market are always 0. code_yyb is whatever the spinner adapter last stored, and
     * phoneOs joins the model and release as "model,release".
     */
    private void sendLoginRequest(String zjzh, String tradePwd, int type, String ipaddress) {
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = zjzh;
        tradeLoginBean.tradePwd = tradePwd;
        tradeLoginBean.phone = app.spUtils.getString("phone");
        tradeLoginBean.ip = ipaddress;

        tradeLoginBean.mac = NetUtils.getLocalMacAddress(getActivity());
        tradeLoginBean.imei = app.IMEI;
        tradeLoginBean.imsi = app.IMSI;
        tradeLoginBean.iccid = app.ICCID;
        tradeLoginBean.lineNumber = app.LINENUMBER;
        tradeLoginBean.version = app.ql_version;
        tradeLoginBean.code_yyb = app.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only method 4 sends the verification field as safePwd; every other method sends an empty
        // safePwd.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = app.fileVersion;

        if (null != app) {
            if (null != app.mTradegpNet) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(tradeLoginBean);
            }
        }
    }


    /**
     * The -2 sentinel makes the first search start at index 0, and each later search starts one
     * past the last hit, so overlapping matches count. For example, "a|b|c" with "|" gives 2, and
     * "aaa" with "aa" gives 2.
     */
    private int countOccurrences(String str, String target) {
        int count = 0, startIndex = -2;
        while (startIndex != -1) {
            if (startIndex == -2)
                startIndex = -1;
            startIndex = str.indexOf(target, startIndex + 1);
            if (startIndex != -1)
                count++;
        }
        return count;
    }

    private void applyBrokers(BrokersInfo info) {
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;
        // Looks for a mipmap named appicon_ followed by the broker code; getIdentifier returns 0
        // when none exists, so the default login icon is shown.
        Object resId = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(String.valueOf(resId), "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        // Addresses gathered from both sources are deduplicated by the set, and HashSet does not
        // keep insertion order.
        Set<String> addressSet = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            String index = "|";
            // The count of '|' is the upper limit on entries. For example, three '|' lead to tries
            // of addr1 to addr3, and the loop stops at the first missing entry.
            int gdCount = countOccurrences(serverAddrList, index);
            for (int i = 1; i <= gdCount; i++) {
                String address = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(address)) {
                    break;
                } else {
                    // Keeps entries that name this broker and do not contain the options marker,
                    // and stores only the text before the first '|'.
                    if (address.contains(info.qsName) && !address.contains("期权")) {
                        L.i(TAG, "serveraddr:" + address);
                        String add = address.split("\\|")[0];
                        addressSet.add(add);
                    }
                }
            }
        }

        MIniFile iniFile = new MIniFile();
        // Local defaults come from the brokers.cfg asset and are filtered the same way as the
        // saved list.
        iniFile.setData(iniFile.getFromAssets(context, "brokers.cfg"));
        String addrList = iniFile.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addrList);
        String temp = "|";
        int gdCount = countOccurrences(addrList, temp);
        for (int i = 1; i <= gdCount; i++) {
            String address = STD.getPara(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(address)) {
                break;
            } else {
                if (address.contains(info.qsName) && !address.contains("期权")) {
                    L.i(TAG, "localaddr:" + address);
                    String add = address.split("\\|")[0];
                    addressSet.add(add);
                }
            }
        }
        List<String> addresses = new ArrayList<>();
        addresses.addAll(addressSet);
        for (String address : addresses) {
            L.i(TAG, "Final addr--->" + address);
        }
        // The merged list is saved, filtered into tradeAddresses, and then the broker's trade
        // configuration is reloaded so loadAccountConfig reads the new settings.
        app.spUtils.putArray(addresses, "addr_trade_gp");
        tradeAddresses = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:trade_server" + info.qsdm + ".ini");
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }




}
