/*
 * Runs the stock-trading login screen. It builds the account-type, verification-type and branch
 * choices from the trade config INI. It builds the server address list from saved preferences plus
 * the bundled brokers.cfg, keeping only addresses for the chosen broker. The login click validates
 * the input, reads phone identifiers when READ_PHONE_STATE is granted and opens the trade
 * connection. After that, onReceiveMessage drives the flow: it sends the login request once
 * connected, then shows optional suitability dialogs and questionnaire requests before
 * proceedToTrade, and finishAfterLogin saves account, time and branch and routes by fromPage.
 * Fields such as accountName, accountPwd, safeType, accountType and protocolIndex carry state
 * between these asynchronous steps.
 */
package com.sellalia.stock.ui.zhongtai.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.sellalia.common.base.BaseActivity;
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
import com.sellalia.main.activity.TradeActivity;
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
 * 股票登录界面
 */
public final class ZhongTaiLoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = ZhongTaiLoginForGPActivity.class.getSimpleName();
    /**
     * Branch entries stored as "name,number" strings, one slot per configured branch. The array is
     * static, so it outlives any single instance of this screen until initBusinessDepartment
     * rebuilds it. A slot whose config line is empty stays null, and myAdapter renders such a slot
     * as blank text.
     */
    private static String[] depNames = null;
    /**
     * Read from the "from_which_page" extra in initView and left at -1 when the extra is absent.
     * initData, finishAfterLogin and setLoginResult branch on it; the values handled are 2, 3, 5,
     * 9, 10, 14 and 18.
     */
    private int fromPage = -1; // 界面来源
    private final Gson gson = new Gson();
    private TextView titleView;
    private TextView backView;

    private TextView brokerNameView;
    private ImageView brokerIconView;
    private EditText accountInput;
    private EditText pwdInput;
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout loginPopupAnchor;
    private LoginPopupWindow loginPopup;
    private TextView loginMinuteView;
    private RelativeLayout depLayout;
    private Spinner yybSpinner;
    private ImageView yybIconView;
    private ImageView userButton;
    private TextView clearButton;

    private EditText authCodeInput;
    private ImageView authCodeImage;
    private Button authTypeButton;
    private RelativeLayout authCodeLayout;

    private SPUtils accountSpUtils;
    private String accountName;
    private String accountPwd;
    /**
     * Unmasked account number. The input box shows a masked form of it, so the login click passes
     * both the shown text and this value to replaceIfMasked to recover the real account.
     */
    private String accountZjzh;
    /**
     * Set from the verification input when the connection succeeds, and from the new value in the
     * change-password dialog. It is copied into the session's CommandPassWord after login or after
     * a successful change.
     */
    private String commandPwd;
    /**
     * Four characters from genAuthCode. checkAuthCodeInput compares the typed text against it with
     * String.equals, so the match is exact and case-sensitive.
     */
    private String currentAuthCode;//验证码
    private List<String> addrList;
    private DialogUtils tradeDialog;

    private QlMobileApp qlApp;
    private final AuthCode authCodeGen = new AuthCode();//验证码类
    /**
     * Read from the LoginAuthCode section in initView. Only the value 1 shows the image-code row
     * and turns on the local code check.
     */
    private int authCodeMode = -1;//验证码模式
    private MIniFile tradeCfgIni = null;
    private MIniFile zhongTaiIni;
    private myAdapter depAdapter = null;
    /**
     * One character taken from the second comma field of QQBIniURL. The same value feeds all three
     * chained questionnaire requests and is passed on to RiskCheckActivity.
     */
    private String protocolIndex; //发送协议标志
    private String selectedYybInfo = ""; //选择的营业部信息:名字+编号
    /**
     * Updated as a side effect when myAdapter.getView renders the spinner's selected row.
     * saveBusinessCode persists it, and getBusinessCode later restores it as the spinner
     * selection.
     */
    private int selectedYybPos = -1; //选择的营业部位置
    /**
     * 1 when the config asks for a branch, otherwise -1. It decides whether the branch row is
     * shown and whether saveBusinessCode stores anything.
     */
    private int needDepSetting = -1; //是否需要设置营业部
    /**
     * Code from the account-type list. Code 7 labels the field as customer number; any other code
     * labels it as fund account.
     */
    private int accountType; //账号类型
    /**
     * Keyed by position 0..n-1, so get(i) in the loops works like an array index and size() is the
     * entry count.
     */
    private final SparseArray<KeyValue> accountTypeList = new SparseArray<>();
    private final SparseArray<KeyValue> authCodeList = new SparseArray<>();
    /**
     * Filled from the question-bank reply. Answers are then attached to each question by question
     * number, and the whole list is passed as a Serializable to RiskCheckActivity.
     */
    private final List<RiskCheckData> riskQuestions = new ArrayList<RiskCheckData>();
    /**
     * 0 means image code, which is checked locally. 4 sends the typed verification text as
     * safePwd, and any other value sends an empty safePwd. For broker 34, a machine-binding error
     * sets this to 1 before retrying.
     */
    private int safeType; //登录验证方式

    /**
     * Attached to the account input in initView. It shows the clear button while the text is
     * non-empty and hides it once the text is empty.
     */
    private final TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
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
     * Installed on the account row only when no broker is set or no trade login is active. It
     * opens broker selection; onEvent(BrokersEvent) applies a broker whenever one is posted.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) { // 选择券商
                ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays when
        // the app config forbids captures on password screens.
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {//是否启用防截屏功能
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled child result closes this screen as well, no matter which request started
        // the child.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_gp_zjzh");
            accountInput.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }
    }

    /**
     * Reads the branch position saved by saveBusinessCode under "Busines_Code";
     * initBusinessDepartment uses it as the spinner's starting selection.
     */
    private int getBusinessCode() {
        String selectedCode = "" + app.spUtils.getInt("Busines_Code");
        return !TextUtils.isEmpty(selectedCode) ? app.spUtils.getInt("Busines_Code") : 0;
    }

    private void initBusinessDepartment() {
        if (tradeCfgIni == null) {
            tradeCfgIni = app.getTradeCfg();
        }
        // Only the exact string "yes" enables branch selection. A missing key falls back to "no",
        // which hides the branch row.
        String isDepNeedSet = tradeCfgIni.ReadString("login", "是否需要设置营业部", "no");
        if (TextUtils.equals(isDepNeedSet, "yes")) {
            needDepSetting = 1;
        } else {
            needDepSetting = -1;
        }

        if (needDepSetting == 1) {
            depLayout.setVisibility(View.VISIBLE);

            zhongTaiIni = app.getTradZtMIniFile();

            //营业部号
            int depCount = zhongTaiIni.ReadInt("trade_zhongtai", "DepAccount", 0);
            depNames = new String[depCount];
            for (int i = 0; i < depCount; i++) {
                String StrDepInfoValue = zhongTaiIni.ReadString("trade_zhongtai", "dep" + (i + 1), "");
                if (StrDepInfoValue.length() > 0) {
                    String depName = STD.getValue(StrDepInfoValue, 1, ',');//营业部名字
                    int depNo = STD.getValueInt(StrDepInfoValue, 3, ',');//营业部编号
                    depNames[i] = depName + "," + depNo;
                }
            }
            depAdapter = new myAdapter();
            yybSpinner.setAdapter(depAdapter);
            // The spinner starts at the saved position; its rendered selected row then sets
            // app.yybCode through myAdapter.
            yybSpinner.setSelection(getBusinessCode());
        } else {
            depLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the verification row from authCodeList and the saved "auth_code_gp" choice, falling
     * back to the first entry's code. Code 0 shows the image and plain numeric input; other codes
     * hide the image and use a hidden numeric password input. With an empty list nothing changes
     * and safeType keeps its value.
     */
    private void initAuthCodeTypes() {
        if (authCodeList.size() > 0) {
            int safeTypes = app.spUtils.getInt("auth_code_gp", -1);
            if (safeTypes == -1) { //默认
                safeTypes = authCodeList.get(0).code;
            }
            // With a single entry there is nothing to switch. The row is set from entry 0 alone,
            // and the type button is hidden only for image code.
            if (authCodeList.size() == 1) { //数量为1
                if (authCodeList.get(0).code == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authTypeButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    authTypeButton.setText(authCodeList.get(0).text);
                }
            } else {//数量大于1 存在切换
                // The button shows the text of the first entry whose code matches the chosen one.
                // If no entry matches, the button keeps whatever text it had.
                for (int i = 0; i < authCodeList.size(); i++) {
                    if (authCodeList.get(i).code == safeTypes) {
                        authTypeButton.setText(authCodeList.get(i).text);
                        break;
                    }
                }
                if (safeTypes == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authTypeButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            safeType = safeTypes;

        }
    }

    /**
     * 登录完成，销毁当前登录页面
     */
    private void finishAfterLogin() {
        // Saves the account name as last used and rewrites the saved-account slots, then routes by
        // fromPage. Pages 2 and 9 return RESULT_OK and page 10 returns 988. Page 5 opens the lock
        // screen, page 14 opens TradeActivity at index 1, and page 18 requires matching account
        // names. Afterwards it stores the login time and branch and finishes.
        L.i(LOG_TAG, "fromWhere:" + fromPage);
        //登录账号保存
        app.spUtils.putString("account_gp", accountName);
        removeSavedAccount();
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            this.finish();
        } else if (fromPage == 5) {
            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
        } else if (fromPage == 10) {
            setResult(988);
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromPage == 18) {
            // When qqAccountInfo and gpAccountInfo carry different names, the stock login is
            // undone: the flag is cleared and the connection dropped. The early return skips the
            // time and branch saves, and the screen stays open.
            if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", getIntent(), this);
        }
        //登录时间
        saveLoginTime();
        saveBusinessCode();
        finish();
    }

    /**
     * With empty RiskInfo it goes straight to proceedToTrade. Otherwise it shows RiskInfo with
     * MutualInfo as button data. The value of the chosen item, read together with ForceRiskBJ,
     * decides whether to continue, open a link or start the questionnaire.
     */
    private void showRiskInfoDialog() {
        String riskInfo = qlApp.gpAccountInfo.mBasicInfo.RiskInfo;

        if (!TextUtils.isEmpty(riskInfo)) { //启用风险提示
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", qlApp.gpAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            String forceRiskBj = qlApp.gpAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(item -> {
                dialog.dismiss();

                // ForceRiskBJ empty or "0": any item value except "0" continues to trade, and "0"
                // only closes the dialog.
                if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                    if ("0".equals(item.value)) {

                    } else {
                        proceedToTrade();
                    }
                }

                // ForceRiskBJ "1": values 1 and 2 continue, while 3 and 4 use QQBIniURL. A link
                // starting with http opens in an external viewer. Otherwise the first character of
                // the second comma field becomes protocolIndex and starts the questionnaire, e.g.
                // "x,2ab" gives "2".
                if ("1".equals(forceRiskBj)) {
                    if ("0".equals(item.value)) {

                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        proceedToTrade();
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String viewUrl = qlApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(viewUrl)) {
                            if (viewUrl.toLowerCase().startsWith("http") || viewUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(viewUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                String[] split = viewUrl.split(",");
                                protocolIndex = split[1].substring(0, 1);
                                L.d(LOG_TAG, "mutualInfoClick: " + protocolIndex);
                                sendProtocolC(protocolIndex);
                            }
                        }
                    }
                }

                String mutualBj = qlApp.gpAccountInfo.mBasicInfo.MutualBJ;
                // ForceRiskBJ "2" behaves like "1". The difference: when MutualBJ is "1", values
                // 0, 1 and 2 are also reported through sendMutualValue, before continuing where
                // continuing applies.
                if ("2".equals(forceRiskBj)) {
                    if ("0".equals(item.value)) {
                        if ("1".equals(mutualBj)) {
                            sendMutualValue(item.value);
                        }
                    } else if ("1".equals(item.value) || "2".equals(item.value)) {
                        if ("1".equals(mutualBj)) {
                            sendMutualValue(item.value);
                            proceedToTrade();
                        } else {
                            proceedToTrade();
                        }
                    } else if ("3".equals(item.value) || "4".equals(item.value)) {
                        String viewUrl = qlApp.gpAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(viewUrl)) {
                            if (viewUrl.toLowerCase().startsWith("http") || viewUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(viewUrl);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                String[] split = viewUrl.split(",");
                                protocolIndex = split[1].substring(0, 1);
                                L.d(LOG_TAG, "mutualInfoClick: " + protocolIndex);
                                sendProtocolC(protocolIndex);
                            }
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            proceedToTrade();
        }
    }

    /**
     * Reports the chosen dialog value together with the session's fund account and password
     * through querySdx, after pointing the connection's handler at mainHandler.
     */
    private void sendMutualValue(String mutualValue) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        if (qlApp != null) {
            if (qlApp.mTradegpNet != null) {
                qlApp.mTradegpNet.setHandler(mainHandler);
                qlApp.mTradegpNet.querySdx(sdxInfo);
            }
        }
    }

    /**
     * First request of the questionnaire chain. The handler's arg1 36 branch stores the questions
     * and calls sendProtocolD, and the 37 branch calls sendProtocolE, so C, D and E run in that
     * order with the same index.
     */
    private void sendProtocolC(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (qlApp != null) {
            if (qlApp.mTradegpNet != null) {
                qlApp.mTradegpNet.setHandler(mainHandler);
                qlApp.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }

    /**
     * Second request of the chain. It is sent only after the questions are stored, so the answers
     * that come back can be matched to them by question number.
     */
    private void sendProtocolD(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (qlApp != null) {
            if (qlApp.mTradegpNet != null) {
                qlApp.mTradegpNet.setHandler(mainHandler);
                qlApp.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * Last request of the chain. The arg1 39 branch reads the paper title and opens
     * RiskCheckActivity with the collected questions.
     */
    private void sendProtocolE(String ProtocalIndex) {
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (qlApp != null) {
            if (qlApp.mTradegpNet != null) {
                qlApp.mTradegpNet.setHandler(mainHandler);
                qlApp.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }

    private void proceedToTrade() {

        // loginType "1" requires changing the verification password before entering trade. In that
        // case the login flag is set by the arg1 25 reply rather than here.
        if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {   //展示提醒修改密码
            showModifyPwdDialog();
        } else {
            app.isGpLogin = true;
            finishAfterLogin();
        }

    }

    /**
     * The dialog's confirm callback hands the inflated view to modfiyPwd. If validation fails,
     * only a toast appears and nothing is sent.
     */
    private void showModifyPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * Checks the old, new and confirm fields in that order and stops at the first empty one;
     * trimming makes a spaces-only value count as empty. New and confirm must then match. The new
     * value is kept in commandPwd for the success reply and sent with type 4.
     */
    private void modfiyPwd(View view) {
        EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText et_newPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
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
        if (!(TextUtils.equals(newPwd, confirmPwd))) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        modifyPwd(pwd, newPwd, 4);
    }

    /**
     * Scans slots GP_Account0 to GP_Account plus COUNTGP and clears the first slot whose name
     * equals the current account. saveAccountInfo then stores the account as the newest slot. For
     * example, with COUNTGP 3 the loop checks slots 0 to 3, slot 4 is written and 4 becomes the
     * saved count.
     */
    private void removeSavedAccount() {
        for (int index = 0; index < 1 + app.COUNTGP; index++) {
            if (null != AccountTool.getUser(gson, accountSpUtils, "GP_Account" + index)) {
                if (TextUtils.equals(AccountTool.getUser(gson, accountSpUtils, "GP_Account" + index).accName, accountName)) {
                    AccountTool.clearUser(accountSpUtils, "GP_Account" + index);
                    break;
                }
            }
        }
        saveAccountInfo();
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    /**
     * 保存营业部信息
     */
    private void saveBusinessCode() {
        // Only stored when a branch was required, so a stale position is not written for brokers
        // without branches.
        if (needDepSetting == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybPos);
        }
    }

    private void saveAccountInfo() {
        // COUNTGP is incremented before writing, so after a count of 0 the first save lands in
        // slot 1. Each shareholder account in gdzhList becomes one Shares entry, and the entered
        // password is stored with the name.
        app.COUNTGP++;
        Account account = new Account();
        account.accName = accountName;
        account.accPwd = accountPwd;
        for (AccountInfo.StockHolderInfo holdlerInfo : app.gpAccountInfo.gdzhList) {
            String holderGdh = holdlerInfo.gdzh;
            Shares share = new Shares();
            share.shaName = holderGdh;
            account.lst.add(share);
        }
        AccountTool.saveUser(account, gson, accountSpUtils, "GP_Account" + (app.COUNTGP));
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        String time;
        // Uses the device's default time zone and a 24-hour pattern, and stores the result under
        // "login_time_gp".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = sdf.format(new Date());
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_gp", "" + time);
    }

    /**
     * Parses '|'-separated config entries. For account types, field index 1 is the label and index
     * 2 the code; for verification types, index 1 is the label and index 3 the code. A string with
     * no '|' yields a single entry, so the account-type arrow is hidden.
     */
    private void initAccountTypes() {
        if (tradeCfgIni == null) {
            tradeCfgIni = app.getTradeCfg();
        }
        String typeList = tradeCfgIni.ReadString("login", "账号类型", "");
        String authtypeList = tradeCfgIni.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfgIni.ReadString("base", "ver", "");
        String[] list = typeList.split("\\|");
        if (list.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeList.clear();
        if (list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.text = STD.getValue(list[i], 1, ',');
                keyValue.code = STD.getValueInt(list[i], 2, ',');
                STD.getValueInt(list[i], 3, ',');
                accountTypeList.put(i, keyValue);
            }
        }

        // A saved account-type choice wins; otherwise the first parsed entry's code is used.
        int type = app.spUtils.getInt("account_type_gp", -1);
        if (type == -1) {
            type = accountTypeList.get(0).code;
        }
        if (type == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = type;

        String[] authTypeArr = authtypeList.split("\\|");
        authCodeList.clear();
        if (list.length > 0) {
            for (int i = 0; i < authTypeArr.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.text = STD.getValue(authTypeArr[i], 1, ',');
                keyValue.code = STD.getValueInt(authTypeArr[i], 3, ',');
                STD.getValueInt(authTypeArr[i], 2, ',');
                authCodeList.put(i, keyValue);
            }
        }
        // Both steps must follow the list building above: the verification row reads authCodeList,
        // and the branch row then reads the same tradeCfgIni.
        initAuthCodeTypes();

        initBusinessDepartment();
    }

    private void initBrokerInfo() {
        // Continues only when the config's qsdm is 0; a missing key reads as -1 and returns early.
        // A non-zero saved broker code rebuilds BrokersInfo from preferences and applies it;
        // otherwise the user is prompted to choose a broker.
        if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokerInfo(app.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isTradeLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    @Override
    protected void initData() {
        // Broker setup runs first. When a broker is applied, applyBrokerInfo reloads the trade
        // config and calls initAccountTypes itself, so the account types are built twice and the
        // second pass reads the broker's own file.
        initBrokerInfo();
        initAccountTypes();
        titleView.setText(R.string.ql_gp_trade_login);

        try {
            // An account passed in the intent wins. Otherwise page 3 starts empty and every other
            // source prefills the last saved account from "account_gp".
            String accountZjzhTemp = getIntent().getStringExtra("account_gp_zjzh");
            if (TextUtils.isEmpty(accountZjzhTemp)) {
                //判断从哪来的
                if (fromPage == 3) {
                    accountZjzhTemp = "";
                } else {
                    accountZjzhTemp = app.spUtils.getString("account_gp");
                }
            }
            this.accountZjzh = accountZjzhTemp;
            accountInput.setText(StringUtils.maskSensitive(accountZjzhTemp));
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        if (authCodeMode == 1) {//验证码模式
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        //动态登录时间设置
        String strProgress = app.spUtils.getString("ProgressTimeGP_progress");
        // A saved minute value overrides the app default and is also written back into
        // app.ProgressTimeGP, which the countdown popup updates together with the label.
        if (!TextUtils.isEmpty(strProgress)) {
            loginMinuteView.setText(strProgress + "分钟");
            app.ProgressTimeGP = strProgress;
        } else {
            loginMinuteView.setText(app.ProgressTimeGP + "分钟");
        }

        // The addresses that connectTrade uses come from the saved stock address array, passed
        // through filterFunctionIds together with the saved selection.
        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) { // 返回
            setLoginResult();
            this.finish();
        } else if (id == R.id.btn_login_trade) { // 登陆
            // Checks run in order: network, account, password, image code, privacy box. Each
            // failure shows a message and stops. accountName is resolved after the account check,
            // so a masked display maps back to the stored number.
            String account = accountInput.getText().toString().trim();
            accountPwd = pwdInput.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            accountName = StringUtils.replaceIfMasked(account, accountZjzh);
            if (TextUtils.isEmpty(accountPwd)) {
                showToast("输入密码不能为空！");
                return;
            }

            if (!checkAuthCodeInput()) {
                return;
            }
            // 检测隐私协议复选框
            if (!isPrivacyChecked(R.id.cb_agree)) {
                return;
            }

            // Without READ_PHONE_STATE only a permission tip appears and no connection starts
            // here. Request code 122 in onRequestPermissionsResult connects either way, using
            // placeholder identifiers when permission is denied.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                L.i(LOG_TAG, "READ_PHONE_STATE Permission Denied");
                PermissionTipDialogUtils.getInstance().showPermissionTip(activity);
            } else {
                L.i(LOG_TAG, "READ_PHONE_STATE Permission 已授权");
                app.IMEI = NetUtils.getIMEI(activity);
                app.IMSI = NetUtils.getIMSI(activity);
                app.ICCID = NetUtils.getICCID(activity);
                app.LINENUMBER = NetUtils.getLineNumber(activity);
                connectTrade(addrList);
            }
        } else if (id == R.id.layout_logingp_on) {//登录倒计时
            loginPopup = new LoginPopupWindow(this, 1);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginPopupAnchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();

                // The chosen minute value updates the label, the "ProgressTimeGP_progress"
                // preference and app.ProgressTimeGP together; initData reads the same three.
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String data) {
                        loginMinuteView.setText(data + "分钟");
                        app.spUtils.putString("ProgressTimeGP_progress", data);
                        //提交的时间值
                        app.ProgressTimeGP = data;
                    }
                });
            }
        } else if (id == R.id.iv_yyb2) {//营业部选择
            yybSpinner.performClick();
        } else if (id == R.id.iv_user) { // 账户列表
            Intent intent = new Intent(this, AccountManageActivity.class);
            // Page code 14 tells the account list where it was opened from. Its 577 result is
            // handled in onActivityResult.
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_authCode) { // 点击验证码替换
            refreshAuthCode();
        } else if (id == R.id.iv_accType) { //账号类型
            // With zero or one account type there is nothing to switch, so the dialog is not
            // shown.
            if (accountTypeList.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeList);
        } else if (id == R.id.bt_check) { //验证方式
            if (authCodeList.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authCodeList);
        } else if (id == R.id.tv_clear) { //清空账户
            accountInput.setText("");
        }
    }

    /**
     * Preselects the entry whose code equals safeType; if codes repeat the last match wins, and if
     * none matches index 0 is used. A choice saves the code and switches the row between image
     * code, which draws a fresh code, and a hidden numeric password. The button then shows the
     * chosen label.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] data = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == safeType) {
                index = i;
            }
            data[i] = items.get(i).text;
        }
        MultifunctionDialog selectDialog = new MultifunctionDialog(this);
        selectDialog.showChoiceWithSelection(data, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int which) {
                app.spUtils.putInt("auth_code_gp", items.get(which).code);
                safeType = items.get(which).code;
                if (items.get(which).code == 0) {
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
                authTypeButton.setText(content);
            }
        });
        selectDialog.show();
    }

    /**
     * Same preselection rule as the verification dialog, keyed on accountType. A choice saves the
     * code under "account_type_gp" and relabels the field, with 7 meaning customer number.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] data = new String[items.size()];
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                index = i;
            }
            data[i] = items.get(i).text;
        }
        MultifunctionDialog selectDialog = new MultifunctionDialog(this);
        selectDialog.showChoiceWithSelection(data, index, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String content, int which) {
                app.spUtils.putInt("account_type_gp", items.get(which).code);
                accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        selectDialog.show();
    }

    /**
     * Asks for the public IP first; on failure the local address is used instead, so the login
     * request is sent in either case.
     */
    private void queryIpAndLogin(final String account, final String tradePswd, final int type) {
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                sendLoginRequest(account, tradePswd, type, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ipAddress) {
                sendLoginRequest(account, tradePswd, type, ipAddress);
            }
        });
    }

    /**
     * Builds the login bean from the arguments, the device identifiers read at click time,
     * app.yybCode set by the spinner adapter, and the version fields. The bean, password included,
     * is also saved as JSON under "gplogin_info" after the login call.
     */
    private void sendLoginRequest(String account, String pswd, int accountType, String ipAddress) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 0;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = pswd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ipAddress;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;

        // Only mode 4 carries the typed verification text; the image code in mode 0 was already
        // checked locally and is not sent.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeInput.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }

        bean.fileVersion = app.fileVersion;

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.login(bean);
            }
        }

        Gson gson = new Gson();
        app.spUtils.putString("gplogin_info", gson.toJson(bean));
    }

    private boolean checkAuthCodeInput() {
        // Only image-code mode, together with authCodeMode 1, is checked here; every other
        // combination passes. A wrong code draws a new image, so the next attempt uses a fresh
        // code.
        if (safeType != 0) {
            return true;
        }
        String inputAuthCode = authCodeInput.getText().toString().trim();
        if (authCodeMode == 1) {
            if (inputAuthCode.length() < 1) {
                showErrorMessage("请输入验证码!");
                return false;
            } else if (!currentAuthCode.equals(inputAuthCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        //更新验证码
        currentAuthCode = authCodeGen.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGen.createAuthCode(currentAuthCode));
        authCodeGen.createAuthCode(currentAuthCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug() && app.environmentName == 2) {
            if (safeType == 0) authCodeInput.setText(currentAuthCode);
        } else {
            authCodeInput.setText("");
        }
    }

    private void connectTrade(List<String> serverAddrList) {
        // Resets the address-dialog guard and shows progress before rebuilding the trade net from
        // the given list. A null net means there was no address, so the spinner is closed. A
        // disconnected net is released, while a connected one starts the handshake with a fixed
        // string.
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initGpTradeNet(serverAddrList);
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            L.i(LOG_TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
            if (!app.mTradegpNet.isConnected()) {
                app.mTradegpNet.release();
            } else {
                app.mTradegpNet.startTradeConnect("20090514.01");
            }
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone is saved, the verification screen opens as page
        // 10 before the layout is set. A cancel from that screen closes this one through
        // onActivityResult.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 10);
            startActivityForResult(intent, 1);
        }
        this.setContentView(R.layout.ql_activity_login_gp);
        qlApp = QlMobileApp.getInstance();
    }

    @Override
    protected void initView() {
        //检查是否有登录界面来源数据过来
        try {
            // fromPage and authCodeMode must be set here, because initData reads both of them
            // later.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        //验证码标记
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

        //初始化控件
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);

        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountInput = (EditText) findViewById(R.id.et_user);
        pwdInput = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginPopupAnchor = (LinearLayout) findViewById(R.id.layout_logingp_on);
        loginMinuteView = (TextView) findViewById(R.id.tv_logingp_minute);

        yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
        TextView yybTextView = (TextView) findViewById(R.id.tv_yyb);
        depLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
        yybIconView = (ImageView) findViewById(R.id.iv_yyb2);
        userButton = (ImageView) findViewById(R.id.iv_user);

        authCodeInput = findViewById(R.id.et_authCode);
        authCodeImage = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);

        clearButton = findViewById(R.id.tv_clear);

        accountSpUtils = SPUtils.getInstance(this);
        // Restores the saved-account count that removeSavedAccount and saveAccountInfo work from.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        authTypeButton = findViewById(R.id.bt_check);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
        accountInput.addTextChangedListener(pwdWatcher);
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupAnchor.setOnClickListener(this);
        depLayout.setOnClickListener(this);
        yybIconView.setOnClickListener(this);
        userButton.setOnClickListener(this);
        userButton.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authTypeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        pwdInput.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));

    }

    @Override
    protected void initParams() {

    }

    /**
     * Sends the old and new values together with the session's fund account and password. The
     * handler's arg1 25 branch handles success.
     */
    private void modifyPwd(String accountPwd, String commandPwd, int pwdType) {
        ModfiyPwdBean changeBean = new ModfiyPwdBean();
        changeBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        changeBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        changeBean.pwd = accountPwd;
        changeBean.newPwd = commandPwd;
        changeBean.pwdType = pwdType;

        if (app != null) {
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.changePassword(changeBean);
            }
        }

    }

    /**
     * Runs on the main thread and ignores a null broker. It persists the code and name so that
     * initBrokerInfo restores the broker on the next visit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        applyBrokerInfo(brokers);
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }

    /**
     * Page 2 receives a cancelled activity result; any other source is told through a LoginEvent
     * posted on EventBus.
     */
    private void setLoginResult() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else {
            EventBus.getDefault().post(new LoginEvent(RESULT_CANCELED));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setLoginResult();
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 122 is handled. On denial the connection still starts, with
            // placeholder IMEI and IMSI and an empty ICCID and line number.
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTrade(addrList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addrList); //用户点击禁止获取
                }
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // what 102 and 107 are errors and 205 is a connection failure. what 100 is split by arg1:
        // 0 connected, 1 logged in, 25 password changed, and 36, 37 and 39 carry questionnaire
        // data. The error paths redraw the image code.
        switch (msg.what) {
            case 102: {// 发生错误
                // When suppressErrorTip is set, no message is shown but the code is still
                // refreshed.
                if (msg.obj instanceof String && !suppressErrorTip) {
                    String errorMsg = (String) msg.obj;
                    int qsdm = iniFile.ReadInt("login", "qsdm", 0);
                    // For broker 34, a machine-binding error triggers an automatic retry with
                    // safeType 1 and keeps the progress dialog open, skipping the refresh below.
                    if (qsdm == 34 && errorMsg.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        queryIpAndLogin(accountName, accountPwd, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    if (errorMsg.contains("连接交易服务器失败")) {
                        showLoginErrorDialog("连接交易服务器失败!");
                        return;
                    }

                    // The plain message is skipped while the server-error dialog is already
                    // visible, so two prompts don't overlap.
                    if (tradeDialog == null || !tradeDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
            }
            break;
            case 107: {// 交易错误
                dismissProgressDialog();
                if (msg.arg1 == 1) {
                    showLoginErrorDialog("连接交易服务器失败!");
                } else {
                    if (msg.obj instanceof String) {
                        // 弹出提示框
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
            }
            break;
            case 100: { // 连接服务器
                if (msg.arg1 == 0) { // 连接服务器成功
                    // The password and verification inputs are re-read at connect time, so any
                    // edits made after the click are used.
                    accountPwd = pwdInput.getText().toString().trim();
                    commandPwd = authCodeInput.getText().toString().trim();
                    queryIpAndLogin(accountName, accountPwd, accountType);
                } else if (msg.arg1 == 1) { // 登录成功
                    dismissProgressDialog();
                    // Stores the credentials and types used in the session, because later requests
                    // read PassWord from gpAccountInfo.
                    app.gpAccountInfo.mBasicInfo.safeType = safeType;
                    app.gpAccountInfo.mBasicInfo.accountType = accountType;
                    app.gpAccountInfo.mBasicInfo.PassWord = accountPwd;
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    L.d(LOG_TAG, "handlerRecvMsg 股票适当性是否可用: " + qlApp.gpSdxEnable);
                    // Without suitability support the suitability dialogs are skipped. With it, a
                    // non-empty AccountHint is shown first and its button leads on to
                    // showRiskInfoDialog.
                    if (qlApp.gpSdxEnable) {  //股票适当性是否可用
                        String accountHint = qlApp.gpAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {//是否显示登录风险提示
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
                            dialog.setButtonListener(item -> {
                                dialog.dismiss();
                                showRiskInfoDialog();
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        proceedToTrade();
                    }
                } else if (msg.arg1 == 25) { // 修改密码
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // The change succeeded, so the login is marked complete here and
                    // finishAfterLogin routes onward.
                    app.isGpLogin = true;
                    finishAfterLogin();
                    //登录时间
                    saveLoginTime();
                    //营业部信息保存
                    saveBusinessCode();
                    finish();
                } else if (msg.arg1 == 36) {  //获取适当性题库
                    L.e(LOG_TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew result = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    // Each record gives a question number and a title. Titles are numbered by
                    // record order; for example, the third record becomes "3、" followed by its
                    // title.
                    int recordCount = result.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        result.seek(i);
                        int questNo = result.getInt(682);
                        String questTitle = result.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + questTitle;
                        riskQuestions.add(data);
                    }
                    // Answers are requested only after the questions are stored, which is what
                    // lets the next branch match them.
                    sendProtocolD(protocolIndex);
                } else if (msg.arg1 == 37) { //获取适当性答案
                    L.e(LOG_TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew result = (MDBFNew) msg.obj;
                    int recordCount = result.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        result.seek(i);
                        String itemAnswer = result.getString(687);
                        int questNo = result.getInt(682);
                        // An answer whose question number matches no stored question is dropped.
                        RiskCheckData itemData = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (itemData != null) {
                            itemData.chooseItem.add(itemAnswer);
                        }
                    }
                    sendProtocolE(protocolIndex);
                } else if (msg.arg1 == 39) { //适当性测试数据接收结束
                    L.e(LOG_TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew result = (MDBFNew) msg.obj;
                    String paperTitle = result.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
            break;
            case 205:
                // Separates a dead network from a server problem: only a server problem offers the
                // server-choice dialog.
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(activity)) {
                    showLoginErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * 统计 target 在 str 中出现的次数
     */
    private int countOccurrences(String str, String target) {
        // Each search starts one past the previous hit, so overlapping matches count too. Trace
        // for "a|b|c" with target "|": the search from 0 finds 1, the search from 2 finds 3, and
        // the search from 4 returns -1, giving 2. An empty str returns 0.
        int count = 0;
        int len = -2;
        while (len != -1) {
            if (len == -2) len = -1;
            len = len + 1;
            len = str.indexOf(target, len);
            if (len != -1) count++;
        }
        return count;

    }

    private void applyBrokerInfo(BrokersInfo brokersInfo) {
        // The icon is looked up as mipmap "appicon_" plus qsdm, and login_icon is used when no
        // such resource exists.
        brokerNameView.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;
        String iconName = "appicon_" + brokersInfo.qsdm;
        int iconId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(LOG_TAG, "imgId:" + iconId);
        brokerIconView.setImageResource(iconId == 0 ? R.mipmap.login_icon : iconId);
        HashSet<String> addrSet = new HashSet<>();
        // 已保存的服务器地址中属于当前券商且非期权的地址
        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(LOG_TAG, "serverAddrList=" + serverAddrList);
            // addrN keys are read for N up to the number of '|' in the list, stopping at the first
            // missing key. Only addresses naming the broker and not containing 期权 are kept, cut at
            // the first '|'. The set merges saved and bundled entries without duplicates and
            // without a fixed order.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                    L.i(LOG_TAG, "serveraddr:" + addr);
                    addrSet.add(addr.split("\\|")[0]);
                }
            }
        }
        // 本地 brokers.cfg 中属于当前券商且非期权的地址
        MIniFile brokersIni = new MIniFile();
        // Bundled brokers.cfg entries are filtered by the same rules and merged into the same set.
        brokersIni.setData(brokersIni.getFromAssets(context, "brokers.cfg"));
        String localAddrList = brokersIni.ReadString("addr_list", "add", "");
        L.i(LOG_TAG, "addrList=" + localAddrList);
        int count = countOccurrences(localAddrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = STD.getPara(localAddrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(brokersInfo.qsName) && !addr.contains("期权")) {
                L.i(LOG_TAG, "localaddr:" + addr);
                addrSet.add(addr.split("\\|")[0]);
            }
        }
        List<String> finalAddrList = new ArrayList<>(addrSet);
        for (String addr : finalAddrList) {
            L.i(LOG_TAG, "Final addr--->" + addr);
        }
        // The list is persisted before being read back, so addrList and showAddressDialog work
        // from the same saved array.
        app.spUtils.putArray(finalAddrList, "addr_trade_gp");
        addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        L.i(LOG_TAG, "读取配置文件:trade_server" + brokersInfo.qsdm + ".ini");
        // The trade config is reloaded after the reset, so initAccountTypes reads this broker's
        // file.
        app.resetConfigurationFile();
        tradeCfgIni = app.getTradeCfg();
        initAccountTypes();
    }

    private void showLoginErrorDialog(String error) {
        // Nothing is shown while the server picker is open. Otherwise any visible dialog is
        // replaced, and OK opens the server picker.
        if (addrDialogShowing) return;
        try {
            if (tradeDialog != null && tradeDialog.isShowing()) {
                tradeDialog.cancel();
                tradeDialog.dismiss();
                tradeDialog = null;
            }
            tradeDialog = new DialogUtils(this, "提示", error, null, true);
            tradeDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tradeDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    tradeDialog.dismiss();
                }
            });
            tradeDialog.show();
        } catch (Exception e) {
            L.e(LOG_TAG + "--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * True while the server list is open; cleared when a server is chosen or a connection starts,
     * so errors during that time don't stack dialogs.
     */
    private boolean addrDialogShowing;

    private void showAddressDialog() {
        // Reads the saved array into a local that hides the field of the same name. Each item
        // shows the second '|' field, and the one equal to the current address is marked and
        // preselected. Picking one connects to only that address.
        List<String> addrList = app.spUtils.getArray("addr_trade_gp");
        String address = app.mConnectAddress.gpAddress;
        if (addrList == null || addrList.size() < 1) return;
        int index = 0;
        List<String> items = new ArrayList<>();
        for (int i = 0; i < addrList.size(); i++) {
            String item = STD.getValue(addrList.get(i), 2, '|');
            if (TextUtils.equals(addrList.get(i), address)) {
                item += " (当前连接服务器)";
                index = i;
            }
            items.add(item);
        }
        addrDialogShowing = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle("选择交易服务器");
        dialog.setData(items, index, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int which) {
                List<String> list = new ArrayList<String>();
                list.add(addrList.get(which));
                L.i("address==选择==>" + list.get(0));
                connectTrade(list);
                addrDialogShowing = false;
            }
        });
        dialog.show();
    }

    /**
     * One config choice: the label shown in dialogs and the numeric code saved and sent.
     */
    private static class KeyValue {
        public int code;
        public String text = "";
    }

    /**
     * Supplies depNames to the branch spinner. getItem and getItemId return the position itself,
     * and views are reused through ViewHolder.
     */
    private class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depNames == null ? 0 : depNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Null slots render as empty text. Rendering the spinner's selected row also records
            // its info and position and sets app.yybCode to the number part, which is the branch
            // code sent at login.
            String[] spName = (depNames[position] == null ? "" : depNames[position]).split(",");
            if (position == yybSpinner.getSelectedItemPosition() && depNames[position] != null) {
                selectedYybInfo = depNames[position];
                selectedYybPos = position;
                app.yybCode = spName[1];
            }
            holder.textView.setText("" + spName[0]);
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
        }
    }
}
