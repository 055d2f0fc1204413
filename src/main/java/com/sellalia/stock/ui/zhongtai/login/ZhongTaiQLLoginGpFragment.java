/*
 * Drives the stock-trading login screen. It reads login options from the trade configuration and
 * lets the user pick broker, account type, security method, department and server, then runs the
 * connect-and-login exchange with app.mTradegpNet. The login button validates input and the
 * phone-state permission, then calls connectTradeServer. The network object reports back through
 * mainHandler into dispatchMessage: a connect reply (what 100, arg1 0) triggers queryIpAndLogin,
 * and a login reply (arg1 1) leads through optional hint and risk dialogs to continueLogin.
 * Follow-up requests (password change, questionnaire steps A, B and C) are chained by the same
 * dispatcher and share state in fields such as accountGp, tradePassword, safeType, accountType and
 * protocolIndex. finishGpLogin persists the saved-account list, login time and department index,
 * posts a LoginEvent and closes the host activity.
 */
package com.sellalia.stock.ui.zhongtai.login;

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
import com.sellalia.utils.ScreenShotUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the inherited app, context, rootView, iniFile and mainHandler. As a View.OnClickListener it
 * receives every click bound in bindClickListeners and initBase.
 */
public class ZhongTaiQLLoginGpFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Department entries in "name,code" form, built by setupYybSpinner and read by myAdapter. The
     * field is static, so every instance of this fragment shares the array. A slot stays null when
     * its dep key has an empty value.
     */
    private static String[] depItems = null;
    private static final String TAG = ZhongTaiQLLoginGpFragment.class.getSimpleName();
    private TextView titleText;
    private TextView backText;
    private Button btnLogin;
    private TextView brokerNameText;
    private EditText userEdit;
    private EditText pwdEdit;
    private ImageView brokerIcon;
    public Gson gson = new Gson();
    private LinearLayout loginGpLayout;
    private TextView minuteText;
    LoginPopupWindow loginPopup;
    public SPUtils spUtils;
    private RelativeLayout yybCodeLayout;
    private Spinner yybSpinner;
    private myAdapter yybAdapter = null;  // 适配器
    private ImageView yybImage;
    /**
     * Set to 1 when the trade config's login section answers "yes" to the department question,
     * otherwise -1. It gates both the department row and saveBusinessCode.
     */
    private int bizSettingMode = -1;
    /**
     * This and selectedYybIndex are written only as a side effect of myAdapter.getView for the
     * spinner's selected row. selectedYybIndex is the value saveBusinessCode persists.
     */
    private String selectedYybItem = "";
    private int selectedYybIndex = -1;
    /**
     * Department configuration read by setupYybSpinner from the trade_zhongtai section.
     */
    protected MIniFile tradeZtIni;

    private RelativeLayout authCodeLayout;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private Button checkButton;
    private ImageView userImage;
    /**
     * Read in initData from LoginAuthCode.authcode. Only the value 1 shows the locally drawn image
     * code and makes checkAuthCodeInput compare it.
     */
    private int authCodeMode = -1;
    /**
     * Code of the chosen account type, sent as TradeLoginBean.type. Code 7 switches the label to
     * the customer-number wording.
     */
    private int accountType;
    private TextView accountTypeText;
    /**
     * Code of the chosen security method. 0 means the local image code, and 4 means loginTrade
     * sends the typed code as safePwd. dispatchMessage can force it to 1 before a retry.
     */
    private int safeType;
    private TextView clearText;
    /**
     * Shows the clear button only while the account field holds text, and hides it again when the
     * field is emptied.
     */
    TextWatcher userTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                clearText.setVisibility(View.VISIBLE);
            } else {
                clearText.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Opens the broker picker by router path. initBase binds this listener only while no broker is
     * known or the trade login flag is off.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {//选择券商
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };


    /**
     * Spinner adapter over depItems. getItem returns the position itself, so callers work with
     * indexes rather than entries.
     */
    private class myAdapter extends BaseAdapter {

        public final class ViewHolder {
            public TextView label;
        }

        /**
         * Reports zero rows until setupYybSpinner has filled depItems.
         */
        public int getCount() {
            return ZhongTaiQLLoginGpFragment.depItems == null ? 0 : ZhongTaiQLLoginGpFragment.depItems.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag. Each entry is split on
         * commas: for "Dept,101" the label is "Dept". If this row is the spinner's current
         * selection, app.yybCode becomes "101" and the selected fields are updated. app.yybCode
         * therefore changes only when the selected row is rendered, and loginTrade sends whatever
         * value it holds.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null slot renders as an empty label. The null test below keeps such a slot from
            // being taken as the selection.
            String[] array = (ZhongTaiQLLoginGpFragment.depItems[position] == null ? "" : ZhongTaiQLLoginGpFragment.depItems[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && ZhongTaiQLLoginGpFragment.depItems[position] != null) {
                selectedYybItem = ZhongTaiQLLoginGpFragment.depItems[position];
                selectedYybIndex = position;
                app.yybCode = array[1];
            }
            holder.label.setText("" + array[0]);
            return convertView;
        }

    }

    /**
     * Generates the local image code. authCodeValue holds the last generated text, which
     * checkAuthCodeInput compares against.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    private String authCodeValue;
    /**
     * Trade configuration. It is loaded lazily from app.getTradeCfg() and reloaded by applyBrokers
     * after the broker file changes.
     */
    private MIniFile tradeCfg = null;
    /**
     * Keys 0..n-1 follow configuration order. Each KeyValue pairs a display name with a code.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Unmasked account number. The edit field only ever shows the masked form.
     */
    private String zjzhAccount;
    /**
     * Account actually sent in the login request and stored in the saved-account list.
     */
    private String accountGp;
    private String tradePassword;
    /**
     * Holds the security-code field at connect time, or the new password after a change request.
     * It is copied into CommandPassWord.
     */
    private String commandPassword;
    /**
     * One-character questionnaire index cut from QQBIniURL. All three protocol steps reuse it, and
     * it is passed on to RiskCheckActivity.
     */
    private String protocolIndex;
    /**
     * Filled with questions on reply 36 and given answers on reply 37. On reply 39 it is handed,
     * serialized, to the questionnaire screen.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Server addresses handed to connectTradeServer by both the login button and the permission
     * callback.
     */
    private List<String> addressList;
    /**
     * True while the server picker is open; showErrorDialog shows nothing during that time.
     */
    private boolean addressDialogOpen;
    private DialogUtils tipDialog;

    /**
     * Final step of a successful login. account_gp is stored first; removeSavedAccount then reads
     * accountGp and app.gpAccountInfo to write the account record before the host activity is
     * closed.
     */
    private void finishGpLogin() {
        app.spUtils.putString("account_gp", accountGp);
        removeSavedAccount();
        EventBus.getDefault().post(new LoginEvent(2, 3));//登录成功
        saveLoginTime();
        saveBusinessCode();
        getActivity().finish();
    }

    /**
     * Shows the server's risk text with buttons built from MutualInfo. When there is no risk text,
     * the login goes straight on. Otherwise ForceRiskBJ and the pressed button's value decide
     * whether the login continues, stops, or opens the link or questionnaire named by QQBIniURL.
     */
    private void showRiskInfoDialog() {
        String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
            SDXFragmentDialog riskDialog = SDXFragmentDialog.newInstance(bundle);
            final String forceRiskBJ = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            riskDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                    riskDialog.dismiss();
                    // Not forced: any button except "0" continues the login. Control then falls
                    // through, but neither later branch matches these ForceRiskBJ values.
                    if (TextUtils.isEmpty(forceRiskBJ) || "0".equals(forceRiskBJ)) {//表示是否强制出风险提示
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else {
                            continueLogin();
                        }
                    }
                    // Forced: "0" leaves the user on the login screen with the dialog closed. "1"
                    // and "2" continue. "3" and "4" open the link or questionnaire and do not
                    // continue.
                    if ("1".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            return;
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            continueLogin();
                        } else if ("3".equals(mutualInfoItem.value) ||
                                "4".equals(mutualInfoItem.value)) {
                            String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqUrl)) {
                                // Values starting with http open in a browser; the login is not
                                // continued.
                                if (qqUrl.toLowerCase().startsWith("http")
                                        || qqUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqUrl));//打开包含指定url的网页
                                    startActivity(intent);
                                } else {
                                    // Any other value is read as comma-separated, and the first
                                    // character of its second field becomes the protocol index;
                                    // for example "x,7abc" gives "7". Questionnaire step A then
                                    // starts, and its replies chain through dispatchMessage.
                                    protocolIndex = qqUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolStepA(protocolIndex);
                                }
                            }
                            return;
                        }
                    }
                    String mutualBJ = app.gpAccountInfo.mBasicInfo.MutualBJ;
                    // Same choices as "1", but when MutualBJ is "1" the pressed value is first
                    // reported through sendMutualValue. For "0" it is reported and the login
                    // stops.
                    if ("2".equals(forceRiskBJ)) {
                        if ("0".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(mutualInfoItem.value);
                            }
                        } else if ("1".equals(mutualInfoItem.value) || "2".equals(mutualInfoItem.value)) {
                            if ("1".equals(mutualBJ)) {
                                sendMutualValue(mutualInfoItem.value);
                                continueLogin();
                            } else {
                                continueLogin();
                            }
                        } else if ("3".equals(mutualInfoItem.value) ||
                                "4".equals(mutualInfoItem.value)) {
                            String qqUrl = app.gpAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(qqUrl)) {
                                if (qqUrl.toLowerCase().startsWith("http")
                                || qqUrl.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(qqUrl));//打开包含指定url的网页
                                    startActivity(intent);
                                } else {
                                    protocolIndex = qqUrl.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendProtocolStepA(protocolIndex);
                                }


                            }
                        }
                    }


                }
            });
            // Shown through the fragment manager under the tag riskInfo.
            riskDialog.show(getFragmentManager(), "riskInfo");
        } else {
            continueLogin();
        }
    }

    /**
     * Returns true without checking unless the security type is 0 and authCodeMode is 1. Otherwise
     * an empty entry fails, and so does a mismatch with authCodeValue. A mismatch also draws a new
     * code, so the old one cannot be retried.
     */
    private boolean checkAuthCodeInput() {
        if (safeType != 0) {
            return true;
        }
        String authCodeInput = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) {//1.非网络获取验证码
            return true;
        }
        if (authCodeInput.length() < 1) {
            showMessageDialog("请输入验证码!");
            return false;
        } else if (!authCodeValue.equals(authCodeInput)) {
            showMessageDialog("验证码不正确!");
            refreshAuthCode();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Generates a new four-character code and draws it into authCodeImage. dispatchMessage calls
     * this after every failure, so each new attempt needs the freshly drawn code.
     */
    private void refreshAuthCode() {
        authCodeValue = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
        authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();//释放验证码bitmap
        // In debug builds with environmentName 2, the field is prefilled with the code while the
        // image-code method is active. In every other case the field is cleared.
        if (QlMobileApp.getInstance().getIsDebug() && app.environmentName == 2) {
            if (safeType == 0) {//短信验证码不自动设置
                authCodeEdit.setText(authCodeValue);
            }
        } else {
            authCodeEdit.setText("");
        }
    }


    /**
     * Reads the department index that saveBusinessCode stored under Busines_Code. setupYybSpinner
     * uses it as the initial spinner selection.
     */
    private int getBusinessCode() {
        if (!TextUtils.isEmpty(app.spUtils.getInt("Busines_Code") + "")) {//如果存在保存值，则以保存值为准
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /**
     * loginType "1" opens the password-change dialog, and the login only completes after reply 25.
     * Any other value marks app.isGpLogin and finishes immediately.
     */
    private void continueLogin() {
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {//1 表示需要修改口令
            showChangePwdDialog();
            return;
        } else {
            app.isGpLogin = true;
            finishGpLogin();
        }
    }

    /**
     * Parses the login section of the trade config into account and security types. Entries are
     * "|"-separated. For account types, STD reads comma field 1 as the name and field 2 as the
     * code. An empty setting still splits into one empty entry, so index 0 always exists. Ends by
     * calling setupAuthCodeMode and setupYybSpinner, which need the views bound by initData.
     */
    private void loadLoginConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String AType = tradeCfg.ReadString("login", "账号类型", "");
        String SType = tradeCfg.ReadString("login", "安全方式", "");

        app.fileVersion = tradeCfg.ReadString("base", "ver", "");//获取配置文件版本，发送登录时使用到

        String as[] = AType.split("\\|");
        // A single entry, or an empty setting, hides the account-type selector icon; two entries
        // such as "A|B" keep it.
        if(as.length <= 1){
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }

        accountTypes.clear();
        if (as.length > 0) {
            for (int i = 0; i < as.length; i++) {
                KeyValue kv = new KeyValue();
                kv.name = STD.getValue(as[i], 1, ',');
                kv.code = STD.getValueInt(as[i], 2, ',');
                int encrypt = STD.getValueInt(as[i], 3, ',');
                accountTypes.put(i, kv);
            }
        }

        // A choice saved from showAccountTypeDialog wins. Otherwise the first configured type's
        // code is used.
        int defaultType = app.spUtils.getInt("account_type_gp", -1);
        if (defaultType == -1) {
            defaultType = accountTypes.get(0).code;
        }
        if (defaultType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = defaultType;
        // Security types take their name from comma field 1 and their code from field 3.
        String SS[] = SType.split("\\|");
        authTypes.clear();
        if (as.length > 0) {
            for (int i = 0; i < SS.length; i++) {
                KeyValue kv = new KeyValue();
                kv.name = STD.getValue(SS[i], 1, ',');
                kv.code = STD.getValueInt(SS[i], 3, ',');
                int encrypt = STD.getValueInt(SS[i], 2, ',');
                authTypes.put(i, kv);
            }

        }
        // Order matters: setupAuthCodeMode reads the authTypes rebuilt just above.
        setupAuthCodeMode();
        setupYybSpinner();
    }

    /**
     * Scans slots GP_Account0 through GP_Account{COUNTGP} and clears the first one whose name
     * equals accountGp, so the account is not listed twice. It then appends a fresh record and
     * stores the new slot count. Cleared slots are not reused, because the counter only grows.
     */
    private void removeSavedAccount() {
        // 保存账户到SharedPreferences中
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            if (AccountTool.getUser(gson, spUtils, "GP_Account" + i) != null &&
                    TextUtils.equals(AccountTool.getUser(gson, spUtils, "GP_Account" + i).accName, accountGp)) {
                AccountTool.clearUser(spUtils, "GP_Account" + i);//存在相同账号，则直接移除之前重复的账号信息
                break;
            }
        }
        saveAccountRecord();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 设置验证码模式
     */
    private void setupAuthCodeMode() {
        // With no configured security types, nothing changes and safeType keeps its previous
        // value.
        if (authTypes.size() > 0) {
            int defaultType = app.spUtils.getInt("auth_code_gp", -1);
            if (defaultType == -1) {
                defaultType = authTypes.get(0).code;//默认第一个
            }

            // With several types, the switch button shows the name of the type matching the
            // default. Code 0 shows the image code; any other code turns the field into numeric
            // password entry and empties it.
            if (authTypes.size() != 1) {//多种登录方式
                for (int i = 0; i < authTypes.size(); i++) {
                    if(authTypes.get(i).code == defaultType ){
                        checkButton.setText(authTypes.get(i).name);
                        break;
                    }
                }

                if(defaultType == 0){//0:验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                }else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }

            } else{
                // With a single type of code 0, the switch button is hidden because there is
                // nothing to switch to.
                if( authTypes.get(0).code == 0){//0:验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                }else{
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).name);
                }

            }
            // The resulting code drives both checkAuthCodeInput and loginTrade.
            safeType = defaultType;

        }

    }

    /**
     * Persists the spinner index only when a department is required. getBusinessCode reads it back
     * on the next setup.
     */
    private void saveBusinessCode() {
        if (bizSettingMode == 1) {//存在业务模式
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * Increments app.COUNTGP and writes the current account into the new slot; for example,
     * COUNTGP 2 writes GP_Account3. The record holds the account name, the trade password and one
     * Shares entry per shareholder number in app.gpAccountInfo.gdzhList.
     */
    private void saveAccountRecord() {
        app.COUNTGP++;
        Account account = new Account();
        String accName = accountGp;
        String accPwd = tradePassword;
        account.accName = accName;
        account.accPwd = accPwd;
        // 解析登录返回的普通股东号
        for (AccountInfo.StockHolderInfo holderInfo : app.gpAccountInfo.gdzhList) {
            String holderNum = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = holderNum;
            account.lst.add(shares);
        }
        AccountTool.saveUser(account, gson, spUtils, "GP_Account" + app.COUNTGP);

    }


    /**
     * Stores the current local time as "yyyy-MM-dd HH:mm:ss" under login_time_gp.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // 时间保存
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String now = formatter.format(curDate);
        L.e("当前时间：" + now);
        app.spUtils.putString("login_time_gp", now + "");
    }


    /**
     * Shows the department row only when the config value is "yes". The entry count comes from
     * DepAccount, and the entries come from keys dep1..depN. Each entry becomes "name,code" from
     * comma fields 1 and 3. A new adapter is attached and the saved index is selected, which lets
     * getView set app.yybCode.
     */
    private void setupYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String value = tradeCfg.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(value, "yes")) {
            bizSettingMode = 1;
        } else {
            bizSettingMode = -1;
        }

        if (bizSettingMode == 1) {//存在业务部
            yybCodeLayout.setVisibility(View.VISIBLE);
            tradeZtIni = app.getTradZtMIniFile();
            int depAccount = tradeZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);

            // Sized from DepAccount; a count of 0 gives an empty spinner.
            depItems = new String[depAccount];
            String key;
            String value1;
            for (int i = 0; i < depAccount; i++) {
                key = "dep" + (i + 1);
                value1 = tradeZtIni.ReadString("trade_zhongtai", key, "");
                if (value1.length() > 0) {
                    String depName = STD.getValue(value1, 1, ',');
                    int code = STD.getValueInt(value1, 3, ',');
                    depItems[i] = depName + "," + code;

                }
            }
            //新建适配器
            yybAdapter = new myAdapter();
            //绑定适配器
            yybSpinner.setAdapter(yybAdapter);
            //设置选中项
            yybSpinner.setSelection((int) getBusinessCode());
        } else {
            yybCodeLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Builds picker rows from the saved address list and labels each one by its second '|' field.
     * The entry equal to app.mConnectAddress.gpAddress is marked as current and preselected.
     * Returns without showing anything when no address is saved.
     */
    private void showAddressChoice() {
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");//获取当前所有地址列表
        String address = app.mConnectAddress.gpAddress;
        if (addrList == null || addrList.size() < 1) {
            return;
        }
        List<String> serverList = new ArrayList<>();
        int selectItem = 0;
        int index = 0;
        for (String item : addrList) {
            String serverName = STD.getValue(item, 2, '|');
            if (TextUtils.equals(item, address)) {
                serverName += " (当前连接服务器)";
                selectItem = index;
            }
            serverList.add(serverName);
            index++;
        }

        // Set before showing, so showErrorDialog stays quiet while the picker is open.
        // connectTradeServer clears it.
        addressDialogOpen = true;
        SingleChoiceDialog addrDialog = new SingleChoiceDialog(context);
        addrDialog.setTitle("选择交易服务器");
        addrDialog.setData(serverList, selectItem, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String name, int position) {
                List<String> chosenList = new ArrayList<>();
                // The chosen row connects to that single address rather than the whole list.
                chosenList.add(addrList.get(position));//设置当前选择地址
                L.i("address==选择==>" + chosenList.get(0));
                connectTradeServer(chosenList);
                addressDialogOpen = false;
            }
        });
        addrDialog.show();
    }

    /**
     * Confirming the dialog hands its inflated view to modfiyPwd, which reads the three password
     * fields from it.
     */
    private void showChangePwdDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog loginDialog = new MultifunctionDialog(getActivity());
        loginDialog.setMessageTitle("修改口令");
        loginDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String name, int position) {
                modfiyPwd(view);
            }
        });
        loginDialog.show();
    }


    /**
     * Broker selection applies only when login.qsdm in the main ini is 0; otherwise the method
     * returns before any broker UI is set. A broker saved earlier is restored through
     * applyBrokers, which also rebuilds the server list and login settings.
     */
    public void initBase() {
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {//配置文件券商代码为0时才需要选择券商
            return;
        }

        //判断本地是否存在上一次选择券商
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = (app.spUtils.getInt("brokers_code"));
            app.mBrokersInfo.qsName = (app.spUtils.getString("brokers_name"));
            applyBrokers(app.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isTradeLogin) {//当前还没券商信息
            rootView.findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
        }

    }

    /**
     * Every view here routes to onClick. The password field instead opens keyBoardDialog on touch.
     */
    protected void bindClickListeners() {
        backText.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        loginGpLayout.setOnClickListener(this);
        yybCodeLayout.setOnClickListener(this);
        yybImage.setOnClickListener(this);
        userImage.setOnClickListener(this);
        userImage.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearText.setOnClickListener(this);
        pwdEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }


    /**
     * Checks the old, new and confirmation fields in order and stops at the first problem with a
     * toast. On success the new password is kept in commandPassword and sent as change type 4.
     * Reply 25 in dispatchMessage then completes the login.
     */
    public void modfiyPwd(View view) {
        EditText pwdEt, newPwdEt, cPwdEt;
        String pwd, newPwd, cPwd;
        pwdEt = (EditText) view.findViewById(R.id.et_pwd);
        newPwdEt = (EditText) view.findViewById(R.id.et_newPwd);
        cPwdEt = (EditText) view.findViewById(R.id.et_confirmPwd);
        pwd = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        newPwd = newPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        cPwd = cPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(cPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, cPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPassword = newPwd;
        changeCommandPwd(pwd, newPwd, 4);

    }


    /**
     * A cancelled result from any request finishes the host activity, including the phone-binding
     * screen opened from getLayoutId. Result 577 carries a chosen account: the real number goes to
     * zjzhAccount, and the field shows it masked with the cursor at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();

        if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().finish();
        } else if (resultCode == 577) {//选择账户返回
            zjzhAccount = data.getStringExtra("account_gp_zjzh");
            userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());//光标移动到最后
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Reads the account and password, then checks the network, empty fields, the image
            // code and the privacy box, returning at the first failure. The typed text may be the
            // masked form, so StringUtils.replaceIfMasked with zjzhAccount yields the value stored
            // in accountGp.
            case R.id.btn_login_trade://登录
                accountGp = userEdit.getText().toString().trim();
                tradePassword = pwdEdit.getText().toString().trim();


                String account = userEdit.getText().toString().trim();
                tradePassword = pwdEdit.getText().toString().trim();
                if (!NetUtils.isNetWorkConnected(context)) {
                    showMessageDialog("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    showToast("输入账户不能为空！");
                    return;
                } else {
                    accountGp = StringUtils.replaceIfMasked(account, zjzhAccount);
                }
                if (TextUtils.isEmpty(tradePassword)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (!checkAuthCodeInput()) {
                    return;
                }
                if (!checkPrivacyChecked(R.id.cb_agree)) {
                    return;
                }

                // Without READ_PHONE_STATE, only a permission tip is shown and no connection
                // starts from here. With it, device identifiers are stored on app for loginTrade
                // before connecting.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    //提示打开权限
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity());
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTradeServer(addressList);
                }
                break;
            // Opens the session-minutes popup. A chosen value updates the label, is saved under
            // ProgressTimeGP_progress (the key initView restores) and is set on
            // app.ProgressTimeGP.
            case R.id.layout_logingp_on:
                loginPopup = new LoginPopupWindow(getActivity(), 1);
                loginPopup.setAnimationStyle(R.style.PopupAnimation);
                if (loginPopup.isShowing()) {
                    loginPopup.dismiss();//关闭
                } else {
                    loginPopup.showAtLocation(loginGpLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    if (loginPopup.isShowing()) {
                    }
                    loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String number) {
                            minuteText.setText(number + "分钟");
                            app.spUtils.putString("ProgressTimeGP_progress", number);
                            app.ProgressTimeGP = number;
                        }
                    });
                }

                break;

            case R.id.iv_yyb2://展开下拉列表
                yybSpinner.performClick();
                break;

            // Opens the account manager as request 1. A chosen account returns as result 577 to
            // onActivityResult.
            case R.id.iv_user:
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 14);//切换账户界面
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;

            // Both selectors open only when there is more than one option.
            case R.id.iv_accType:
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

        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Runs on the main thread. It applies the received broker, then saves its code and name so
     * initBase can restore them later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo info = event.getBrokers();
        if (info == null) return;
        applyBrokers(info);
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }

    /**
     * Request 122 connects whether or not permission was granted. When it is denied, fixed
     * placeholder identifiers and empty strings are sent instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //允许权限，然后重新获取数据
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                } else {
                    //禁止权限仅做登录校验
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                }
                //连接交易服务器
                connectTradeServer(addressList);
                break;
        }
    }

    /**
     * 连接交易服务
     */
    private void connectTradeServer(List<String> addrList) {
        // Shows progress, rebuilds app.mTradegpNet from the given addresses and points its replies
        // at mainHandler. Without a net object, progress closes and a toast explains why.
        addressDialogOpen = false;
        showProgress("登录中，请稍侯...");
        //连接交易服务地址列表
        app.initGpTradeNet(addrList);
        if (app.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradegpNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
        // When not connected, the object is released. Otherwise the trade handshake starts with a
        // fixed protocol token, and its reply arrives as message 100 with arg1 0.
        if (!app.mTradegpNet.isConnected()) {
            app.mTradegpNet.release();

        } else {
            app.mTradegpNet.startTradeConnect("20090514.01");
        }
    }


    /**
     * 相互匹配结果上送
     */
    private void sendMutualValue(String mutualValue) {
        // Reports the pressed risk-button value, together with the account and trade password
        // recorded from the login reply.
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
     * 请求试题信息
     */
    private void sendProtocolStepA(String protocolIndex) {
        // Step A of the questionnaire. Its reply 36 triggers step B, whose reply 37 triggers step
        // C; all three use the same protocolIndex.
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
     * 请求答案信息
     */
    private void sendProtocolStepB(String protocolIndex) {
        // Step B; each answer row in its reply 37 is attached to the matching question.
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
     * 请求试卷信息
     */
    private void sendProtocolStepC(String protocolIndex) {
        // Step C; its reply 39 opens RiskCheckActivity with the collected questions.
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
     * Closes any tip dialog still showing before creating another, so error prompts never stack.
     * OK opens the server picker. Exceptions raised while showing are only logged.
     */
    private void showErrorDialog(String msg) {
        if (addressDialogOpen) return;
        try {
            //避免一次弹多次框
            if (null != tipDialog && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(context, "提示", msg, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChoice();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Also loads iniFile, which initData and initBase read. When SmsSwitch.switch is 1 and no
     * phone is saved, the phone-binding screen opens for result 1; cancelling it finishes the host
     * activity through onActivityResult.
     */
    @Override
    public int getLayoutId() {
        iniFile = app.getMIniFile();

        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) { // 1=手机验证码开关打开，0=关闭
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {//没绑定手机号码，返回绑定界面
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 10);
                startActivityForResult(intent, 1);
            }
        }
        return R.layout.ql_activity_login_gp;
    }

    /**
     * Sets up the broker and the login config, then restores the masked last account, the image
     * code when authCodeMode is 1, the session minutes and the address list.
     */
    @Override
    public void initView() {
        initBase();
        loadLoginConfig();

        titleText.setText(R.string.ql_gp_trade_login);
        String savedAccount = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(savedAccount)) {
            zjzhAccount = savedAccount;
            userEdit.setText(StringUtils.maskSensitive(savedAccount));
            userEdit.setSelection(userEdit.getText().toString().trim().length());//光标移动到最后
        }

        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }


        // A saved minute value overrides app.ProgressTimeGP; otherwise the app's current value is
        // shown.
        String ProgressTime = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(ProgressTime)) {
            minuteText.setText(ProgressTime + "分钟");
            app.ProgressTimeGP = ProgressTime;
        } else {
            minuteText.setText(app.ProgressTimeGP + "分钟");
        }

        //获取本机地址服务列表
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");//获取当前所有地址列表
        // applyBrokers computes addressList the same way, from addr_trade_gp and
        // select_addr_trade_gp.
        String userSelectAddr = app.spUtils.getString("select_addr_trade_gp");//用户选择的地址
        addressList = addressList = filterByKeyword(addrList, userSelectAddr);
    }

    @Override
    public void initData() {
        // Binds all views, loads the saved-account count and registers listeners.
        // bindClickListeners dereferences every view looked up here, so it stays after these
        // lookups.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);

        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);//1.非网络获取验证码，0.网络获取验证码


        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backText = (TextView) rootView.findViewById(R.id.tv_back);
        brokerNameText = (TextView) rootView.findViewById(R.id.tv_qs);//显示券商名称
        brokerIcon = (ImageView) rootView.findViewById(R.id.iv_qsicon);

        userEdit = (EditText) rootView.findViewById(R.id.et_user);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_type);

        btnLogin = (Button) rootView.findViewById(R.id.btn_login_trade);
        loginGpLayout = (LinearLayout) rootView.findViewById(R.id.layout_logingp_on);
        minuteText = (TextView) rootView.findViewById(R.id.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(R.id.spinner_yyb);//营业部
        TextView yybText = (TextView) rootView.findViewById(R.id.tv_yyb);
        yybCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_yyb_code);
        yybImage = (ImageView) rootView.findViewById(R.id.iv_yyb2);
        userImage = (ImageView) rootView.findViewById(R.id.iv_user);

        authCodeEdit = (EditText) rootView.findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_authcode);
        clearText = rootView.findViewById(R.id.tv_clear);
        // 读取saveaccount中有多少账号
        spUtils = SPUtils.getInstance(getActivity());
        // Slot counter used by removeSavedAccount and saveAccountRecord, and written back under
        // the same key after each login.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) rootView.findViewById(R.id.bt_check);
        userEdit.addTextChangedListener(userTextWatcher);
        ListenerUtil.setCheckPrivacyView(requireActivity(), rootView, R.id.tv_check_privacy);
        bindClickListeners();
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    /**
     * 修改口令
     */
    private void changeCommandPwd(String oldPwd, String newPwd, int type) {
        // Sends the old and new password, together with the account and trade password recorded
        // from the login reply; the reply comes back through mainHandler.
        ModfiyPwdBean mModfiyPwdBean = new ModfiyPwdBean();
        mModfiyPwdBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        mModfiyPwdBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        mModfiyPwdBean.pwd = oldPwd;
        mModfiyPwdBean.newPwd = newPwd;
        mModfiyPwdBean.pwdType = type;
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.changePassword(mModfiyPwdBean);
        }
    }

    /**
     * Counts matches of keyword, restarting the search one character after each hit, so
     * overlapping matches count. For example, "a|b|c" with "|" gives 2, and "aaa" with "aa" also
     * gives 2. The -2 sentinel only makes the first search start at index 0.
     */
    private int countOccurrences(String mainString, String keyword) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = index + 1;
            index = mainString.indexOf(keyword, index);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Receives every reply posted by app.mTradegpNet through mainHandler. Failure codes 205, 107
     * and 102 close progress, report the error and regenerate the image code. Code 100 carries the
     * kind of success in arg1.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 205://连接交易服务器失败
                dismissProgress();
                // With a network present, the server-picker prompt is offered; without one, only a
                // toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 107://交易操作失败
                dismissProgress();
                // A failed operation with arg1 1 is reported as a connection failure. Other
                // failures show the message text when it is a String.
                if (msg.arg1 == 1) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100://交易操作成功
                switch (msg.arg1) {
                    case 0://交易连接应答
                        // Connection acknowledged. The password and security code are reread from
                        // the fields just before the login is sent.
                        tradePassword = pwdEdit.getText().toString().trim();
                        commandPassword = authCodeEdit.getText().toString().trim();
                        queryIpAndLogin(accountGp, tradePassword, accountType);
                        break;
                    case 1:
                        // Login accepted. The entered values are copied into the account info that
                        // later requests (password change, questionnaire) read. When
                        // app.gpSdxEnable is set, a non-empty AccountHint is shown first, and its
                        // button leads to showRiskInfoDialog.
                        dismissProgress();//先关闭进度条
                        app.gpAccountInfo.mBasicInfo.safeType = safeType;
                        app.gpAccountInfo.mBasicInfo.accountType = accountType;
                        app.gpAccountInfo.mBasicInfo.PassWord = tradePassword;//交易密码
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                        if (app.gpSdxEnable) {
                            String accountHint = app.gpAccountInfo.mBasicInfo.AccountHint;
                            if (!TextUtils.isEmpty(accountHint)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("dialog_content", accountHint);
                                bundle.putString("dialog_button", getString(R.string.ql_ok));
                                SDXFragmentDialog hintDialog = SDXFragmentDialog.newInstance(bundle);
                                hintDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                    @Override
                                    public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualInfoItem) {
                                        hintDialog.dismiss();
                                        showRiskInfoDialog();

                                    }
                                });
                                hintDialog.show(getFragmentManager(), "accounthint");
                            } else {
                                showRiskInfoDialog();
                            }
                        } else {
                            continueLogin();
                        }
                        break;
                    case 25:
                        // Password change accepted: the new command password is stored and the
                        // login completes.
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                        app.isGpLogin = true;
                        finishGpLogin();//直接登录交易
                        saveLoginTime();
                        saveBusinessCode();
                        getActivity().finish();
                        break;
                    case 36://获取题目
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        // Question records: each row's number and title become a RiskCheckData
                        // titled with its 1-based order, so the third row reads "3、" plus its
                        // title. The list is cleared first, so a repeated run starts fresh.
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        riskQuestions.clear();
                        int recordCount = mdbfNew.getRecordCount();
                        for (int i = 0; i < recordCount; i++) {
                            mdbfNew.seek(i);
                            int no = mdbfNew.getInt(682);//题目序号
                            String title = mdbfNew.getString(685);//题目标题
                            RiskCheckData riskCheckData = new RiskCheckData();
                            riskCheckData.questNo = no;
                            riskCheckData.orderNum = i + 1;
                            riskCheckData.title = riskCheckData.orderNum + "、" + title;
                            riskQuestions.add(riskCheckData);
                        }
                        sendProtocolStepB(protocolIndex);
                        break;
                    case 37://获取答案
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        // Answer rows are matched to questions by number. Rows with unknown
                        // numbers are dropped, and one question can collect several answers.
                        mdbfNew = (MDBFNew) msg.obj;
                        recordCount = mdbfNew.getRecordCount();
                        for (int i = 0; i < recordCount; i++) {
                            mdbfNew.seek(i);
                            String answer = mdbfNew.getString(687);//题目答案
                            int no = mdbfNew.getInt(682);//题目编号
                            RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(no, riskQuestions);
                            if (riskCheckData != null) {
                                riskCheckData.chooseItem.add(answer);
                            }
                        }
                        sendProtocolStepC(protocolIndex);
                        break;
                    case 39://获取试卷
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        mdbfNew = (MDBFNew) msg.obj;
                        // Opens RiskCheckActivity with the paper title, protocolIndex, from_where
                        // 2 and the question list. Any exception is only logged.
                        String title = mdbfNew.getString(693);//问卷名称
                        try {
                            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", title);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 2);//2 表示登录界面
                            bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String errorMsg = (String) msg.obj;
                    // When login.qsdm is 34 and the error says the account is already bound to a
                    // machine, safeType becomes 1 and the login is resent at once, with progress
                    // still showing.
                    if (this.app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 && errorMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(accountGp, tradePassword, accountType);
                        return;
                    }
                    dismissProgress();
                    // Errors mentioning a failed server connection offer the server picker. Other
                    // text is shown unless a tip dialog is already open.
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (tipDialog == null || !tipDialog.isShowing()) {
                        showMessageDialog(errorMsg);
                    }
                }
                // Runs for every 102 reply except the rebind retry above, including replies whose
                // object is not a String.
                refreshAuthCode();
                break;
        }
    }


    /**
     * Lists security types with the current safeType preselected, or index 0 if none matches. A
     * choice is saved under auth_code_gp and becomes safeType. It switches the field between the
     * image code (code 0, with a fresh code drawn) and numeric password entry.
     */
    private void showAuthTypeDialog(SparseArray<KeyValue> authTypes) {
        String[] listItems = new String[authTypes.size()];
        int selectItem = 0;
        for (int i = 0; i < authTypes.size(); i++) {
            if (authTypes.get(i).code == safeType) {
                selectItem = i;
            }
            listItems[i] = authTypes.get(i).name;
        }

        MultifunctionDialog loginDialog = new MultifunctionDialog(getActivity());
        loginDialog.showChoiceWithSelection(listItems, selectItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String name, int position) {
                app.spUtils.putInt("auth_code_gp", authTypes.get(position).code);
                safeType = authTypes.get(position).code;

                if(authTypes.get(position).code == 0){
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                }else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(name);
            }
        });
        loginDialog.show();
    }

    /**
     * Called by onClick with accountTypes. The choice is saved under account_type_gp and becomes
     * accountType; code 7 switches the label to the customer-number wording.
     */
    private void showAccountTypeDialog(SparseArray<KeyValue> authTypes) {
        String[] listItems = new String[authTypes.size()];
        int selectItem = 0;
        for (int i = 0; i < authTypes.size(); i++) {
            if (authTypes.get(i).code == accountType) {
                selectItem = i;
            }
            listItems[i] = authTypes.get(i).name;
        }
        MultifunctionDialog loginDialog = new MultifunctionDialog(getActivity());
        loginDialog.showChoiceWithSelection(listItems, selectItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String name, int position) {
                app.spUtils.putInt("account_type_gp", authTypes.get(position).code);
                accountType = authTypes.get(position).code;
                if (authTypes.get(position).code == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        loginDialog.show();
    }

    /**
     * 先获取ip，再登录
     */
    public void queryIpAndLogin(String account,String pwd,int type){
        // Asks QueryIPUtil for the public address. On failure the device's local address is used,
        // so the login is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                String ip = NetUtils.getLocalIpAddress();
                loginTrade(account,pwd,type,ip);
            }

            @Override
            public void doSuccess(String ip) {
                loginTrade(account,pwd,type,ip);
            }
        });
    }

    /**
     * 交易登录
     */
    private void loginTrade(String account, String pwd, int type, String ip) {
        // Builds the request from its arguments and app-level values: device identifiers from the
        // permission step, the app version, app.yybCode from the department spinner, and the
        // device model and OS release.
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = type;
        tradeLoginBean.att = 0;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = account;
        tradeLoginBean.tradePwd = pwd;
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

        // Only security type 4 sends the typed code as safePwd; every other type sends an empty
        // string.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }

        tradeLoginBean.fileVersion = app.fileVersion;

        // The reply arrives in dispatchMessage as 100 with arg1 1, or as an error message.
        if (app != null && app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.login(tradeLoginBean);
        }
        // The request is also saved as JSON under gplogin_info, whether or not it was sent.
        String json=new Gson().toJson(tradeLoginBean);
        app.spUtils.putString("gplogin_info",json);

    }


    // 设置当前券商信息
    private void applyBrokers(BrokersInfo info) {
        // Shows the broker name and caches the broker on app.
        brokerNameText.setText(info.qsName);
        app.mBrokersInfo = info;//缓存券商信息
        String brokersFileName = "appicon_" + info.qsdm;
        // Looks up the mipmap named appicon_ plus qsdm. getIdentifier returns 0 when it is
        // missing, and the default login icon is used instead.
        int imgId = getResources().getIdentifier(brokersFileName, "mipmap", context.getPackageName());//获取图片
        L.i(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);//不存在券商图标时使用默认图标
        //查询本地是否存在已设置的服务器列表
        HashSet<String> addrList = new HashSet<>();
        // Server entries are gathered first from the saved addr_list string, then from brokers.cfg
        // in assets. The HashSet drops duplicates, but the final order is not kept.
        String addressList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(addressList)) {//存在可用服务列表
            L.i(TAG, "serverAddrList=" + addressList);
            // The number of '|' characters bounds how many addrN keys are tried, and reading stops
            // at the first missing key. Only entries that contain the broker name and lack the
            // options marker are kept, cut at their first '|'; "x|y" keeps "x".
            int cnt = countOccurrences(addressList, "|");
            for (int i = 1; i <= cnt; i++) {
                String value = "addr" + i;
                String addr = STD.getPara(addressList, value, '=', ',');
                if (TextUtils.isEmpty(addr)) break;
                if (addr.contains(info.qsName) && (!addr.contains("期权"))) {
                    L.i(TAG, "serveraddr:" + addr);
                    addrList.add(addr.split("\\|")[0]);
                }
            }
        }

        MIniFile brokersIni = new MIniFile();
        String content = brokersIni.getFromAssets(context, "brokers.cfg");
        brokersIni.setData(content);
        String addressList2 = brokersIni.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + addressList2);
        int cnt = countOccurrences(addressList2, "|");
        for (int i = 1; i <= cnt; i++) {
            String value = "addr" + i;
            String addr = STD.getPara(addressList2, value, '=', ',');
            if (TextUtils.isEmpty(addr)) break;
            if (addr.contains(info.qsName) && (!addr.contains("期权"))) {
                L.i(TAG, "localaddr:" + addr);
                addrList.add(addr.split("\\|")[0]);
            }
        }

        List<String> addList = new ArrayList<>();
        addList.addAll(addrList);
        for (String addr : addList) {
            L.i(TAG, "Final addr--->" + addr);
        }
        // The merged list replaces addr_trade_gp. addressList, the trade config and the login
        // settings are then rebuilt for the new broker.
        app.spUtils.putArray(addList, "addr_trade_gp");//保存交易服务器地址列表
        this.addressList = filterByKeyword(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(TAG, "读取配置文件:" + "trade_server" + info.qsdm + ".ini");
        app.resetConfigurationFile();//读取券商配置文件
        tradeCfg = app.getTradeCfg();//填充到交易配置文件内容
        loadLoginConfig();// 获取登录配置
    }


    /**
     * Display name and configuration code for one account type or security type.
     */
    private class KeyValue {
        public String name = "";
        public int code;
    }

}
