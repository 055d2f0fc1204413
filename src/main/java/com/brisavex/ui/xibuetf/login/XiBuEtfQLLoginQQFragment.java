/*
 * Drives the sign-in screen for the qq trading account: it loads account-type and security-type
 * choices from the trading config, checks the form, connects to a trade server, and sends a login
 * request. Replies from the trade connection arrive through mainHandler in dispatchMessage, which
 * moves the flow forward: it sends the login once connected, then handles success, optional hint
 * and risk dialogs, a forced command-password change, or a chain of questionnaire requests. A
 * broker choice, arriving either from saved preferences or as a BrokersEvent, rebuilds the server
 * address list and reloads the config. On success the account is saved into numbered preference
 * slots, the login time is stored, a LoginEvent is posted, and the host activity finishes.
 */
package com.brisavex.ui.xibuetf.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XiBuEtfQLLoginQQFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = XiBuEtfQLLoginQQFragment.class.getSimpleName();
    private LoginPopupWindow mPopupWindow;
    private EditText mAccountEdit;
    private EditText mPwdEdit;
    private TextView mAccountTypeText;
    private TextView mClearButton;
    private Button mLoginButton;
    private LinearLayout mLoginQqLayout;
    private TextView mMinuteText;
    private ImageView mAccountIcon;
    private EditText mAuthCodeEdit;
    private ImageView mAuthCodeImage;
    private RelativeLayout mAuthCodeLayout;
    public Gson gson = new Gson();
    private ImageView mQsIcon;
    private TextView mQsName;

    /**
     * mAccountStr holds the real account behind the masked text shown in mAccountEdit, and
     * mqqAccount is the account actually sent to the server, recovered from the masked input in
     * onClick.
     */
    private String mAccountStr, mqqAccount, mPwdStr;
    public SPUtils sharedPrefs;
    /**
     * Loaded lazily in loadConfig and replaced in applyBroker after the configuration file is
     * reset, so it always reflects the most recently applied broker.
     */
    private MIniFile tradeCfg = null;
    private Button mCheckButton;
    /**
     * Stays at -1 until initData reads it from the ini file, with 0 as the default there; only a
     * value of 1 shows and checks the image code.
     */
    private int authCodeMode = -1;
    private AuthCode authCode = new AuthCode();
    /**
     * The image code currently drawn; checkAuthCode compares the typed text to it exactly, so each
     * refreshAuthCode invalidates earlier input.
     */
    private String authCodeStr;
    /**
     * The numeric code of the selected account type, taken from the saved choice or the first
     * configured entry; a value of 7 switches the label to the client-number wording.
     */
    private int accountType;
    /**
     * The selected security-type code: 0 means the local image code, 4 makes sendTradeLogin send
     * the typed text as safePwd, and 1 is forced on one broker's retry path in dispatchMessage.
     */
    private int authType;
    /**
     * Holds whatever is in the auth-code field when the login is sent, or the new password after a
     * successful change, and is copied into the account's basic info.
     */
    private String commandPwd;
    /**
     * Server addresses used by the login button and by the permission callback; rebuilt from
     * preferences in initView and after every broker change.
     */
    private List<String> addressList;
    private DialogUtils tipDialog;
    /**
     * True while the server picker is open, so showTipDialog stays silent; connectTrade and the
     * picker's selection both reset it.
     */
    private boolean addressDialogShown;
    /**
     * The one-character questionnaire index that the risk dialog takes from QQBIniURL; every
     * request in the question, answer and paper chain reuses it.
     */
    private String protocolIndex;

    /**
     * Both arrays are filled with keys 0..n-1 in config order, so the code reads them by position
     * with get(i).
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<>();
    private SparseArray<KeyValue> authTypes = new SparseArray<>();
    /**
     * Built from question replies, then given answers, then sent to RiskCheckActivity as a
     * Serializable list; it is cleared at the start of each question reply.
     */
    private List<RiskCheckData> riskPapers = new ArrayList<>();

    /**
     * Runs after any successful login path. The account is saved as the last-used one first, then
     * its slot is rotated by removeOldAccount, and only after that is LoginEvent(1) posted.
     */
    private void finishLogin() {
        app.spUtils.putString("account_qq", mqqAccount);
        removeOldAccount();
        EventBus.getDefault().post(new LoginEvent(1));
    }

    /**
     * When the account carries no risk text, the login goes ahead at once. Otherwise a dialog
     * shows the risk text with the button set from MutualInfo, and ForceRiskBJ decides what each
     * button value does. When ForceRiskBJ is empty or "0", value "0" stops and any other value
     * logs in. When it is "1" or "2", values "1" and "2" log in and values "3" and "4" open the
     * questionnaire. When it is "2" and MutualBJ is "1", the chosen value is also reported with
     * sendMutualAnswer.
     */
    private void showRiskDialog() {
        String tempRiskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (TextUtils.isEmpty(tempRiskInfo)) {
            doTradeLogin();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", tempRiskInfo);
            String buttons = app.qqAccountInfo.mBasicInfo.MutualInfo;
            bundle.putString("dialog_button", buttons);
            SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
            final String tempForceRisk = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem t) {
                    dialog.dismiss();
                    // An empty or "0" flag only needs a yes or no: button value "0" aborts and
                    // leaves the user on the login form.
                    if (TextUtils.isEmpty(tempForceRisk) || "0".equals(tempForceRisk)) {
                        if ("0".equals(t.value)) {
                            return;
                        }
                        doTradeLogin();
                    }
                    // Under flag "1", values "3" and "4" open QQBIniURL in a browser if it starts
                    // with http. Otherwise the first character of the second comma field is taken
                    // as the protocol index, so "a,5xyz" yields "5".
                    if ("1".equals(tempForceRisk)) {
                        if ("0".equals(t.value)) {
                            return;
                        }
                        if ("1".equals(t.value) || "2".equals(t.value)) {
                            doTradeLogin();
                        }
                        if ("3".equals(t.value) || "4".equals(t.value)) {
                            String tipURL = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(tipURL)) {
                                if (tipURL.toLowerCase().startsWith("http") || tipURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(tipURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                    return;
                                }
                                // The questionnaire chain starts here: requestQuestions, whose
                                // reply is handled in dispatchMessage under arg1 36, which calls
                                // requestAnswers (37), which calls requestPaper (39), which
                                // launches RiskCheckActivity.
                                String[] strings = tipURL.split(",");
                                protocolIndex = strings[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                requestQuestions(protocolIndex);
                            }
                        }
                    }
                    String tempForceBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Under flag "2", MutualBJ "1" means the server must hear the chosen value.
                    // For "0" it is only reported, with no login. For "1" or "2" it is reported
                    // before logging in.
                    if ("2".equals(tempForceRisk)) {
                        if ("0".equals(t.value)) {
                            if ("1".equals(tempForceBj)) {
                                sendMutualAnswer(t.value);
                            }
                        } else if ("1".equals(t.value) || "2".equals(t.value)) {
                            if ("1".equals(tempForceBj)) {
                                sendMutualAnswer(t.value);
                                doTradeLogin();
                            } else {
                                doTradeLogin();
                            }
                        }
                        if ("3".equals(t.value) || "4".equals(t.value)) {
                            String tipURL = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(tipURL)) {
                                if (tipURL.toLowerCase().startsWith("http") || tipURL.toLowerCase().startsWith("https")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(tipURL);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                    return;
                                }
                                String[] strings = tipURL.split(",");
                                protocolIndex = strings[1].substring(0, 1);
                                L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                requestQuestions(protocolIndex);
                            }
                        }
                    }
                }
            });
            String tag = "riskInfo";
            dialog.show(getFragmentManager(), tag);
        }
    }

    /**
     * Passes at once for any security type other than 0. With type 0 it also passes when
     * authCodeMode is not 1. Only type 0 with mode 1 demands non-empty input equal to authCodeStr,
     * and a wrong entry draws a fresh code so the same guess cannot be retried.
     */
    private boolean checkAuthCode() {
        if (authType != 0) {
            return true;
        } else {
            String input = mAuthCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) {
                if (input.length() < 1) {
                    showMessageDialog("请输入验证码!");
                    return false;
                } else if (!authCodeStr.equals(input)) {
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
    }

    /**
     * Draws a new code of length 4 into the image. In a debug build with type 0 the field is
     * pre-filled with the answer so testers can skip it; release builds clear the field instead.
     */
    private void refreshAuthCode() {
        authCodeStr = authCode.genAuthCode(4);
        mAuthCodeImage.setBackgroundDrawable(authCode.createAuthCode(authCodeStr));
        authCode.createAuthCode(authCodeStr).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                mAuthCodeEdit.setText(authCodeStr);
            }
        } else {
            mAuthCodeEdit.setText("");
        }
    }

    /**
     * A loginType of "1" means the server requires a new command password before entry, so the
     * modify dialog is shown and success is finished later in dispatchMessage under arg1 25. Any
     * other value completes the login at once.
     */
    private void doTradeLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            modifyPwd();
        } else {
            app.isTradeLogin = true;
            finishLogin();
            //保存登录时间
            saveLoginTime();
            getActivity().finish();
        }
    }

    /**
     * Each '|'-separated entry of the two config strings is a comma-separated record; accountTypes
     * takes its label from field 1 and its code from field 2, and authTypes takes its code from
     * field 3. A single entry hides the account-type arrow because there is nothing to choose.
     */
    private void loadConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String accountTypesStr = tradeCfg.ReadString("login", "账号类型", "");//多账号类型，显示窗口让用户选择
        String safeTypesStr = tradeCfg.ReadString("login", "安全方式", "");//多安全模式，显示窗口让用户选择
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + accountTypesStr);
        L.i(TAG, "安全方式:" + safeTypesStr);


        String[] temp = accountTypesStr.split("\\|");
        accountTypes.clear();
        if (temp.length <= 1) {
            rootView.findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        if (temp.length > 0) {
            for (int i = 0; i < temp.length; i++) {
                KeyValue k = new KeyValue();
                k.label = STD.getValue(temp[i], 1, ',');
                k.code = STD.getValueInt(temp[i], 2, ',');
                STD.getValueInt(temp[i], 3, ',');
                accountTypes.put(i, k);
            }
        }

        // A stored choice wins. Otherwise the first configured code is used, which assumes the
        // config lists at least one account type.
        int type = app.spUtils.getInt("account_type_qq", -1);
        if (type == -1) {
            type = accountTypes.get(0).code;
        }
        if (type == 7) {
            mAccountTypeText.setText("账户类型(客户号)");
        } else {
            mAccountTypeText.setText("账户类型(资金账号)");
        }

        accountType = type;

        // Security types are parsed the same way, but their code comes from the third field.
        // updateAuthTypeView then applies the saved or default type to the form.
        String[] safeTypes = safeTypesStr.split("\\|");
        authTypes.clear();
        if (temp.length > 0) {
            for (int i = 0; i < safeTypes.length; i++) {
                KeyValue k = new KeyValue();
                k.label = STD.getValue(safeTypes[i], 1, ',');
                k.code = STD.getValueInt(safeTypes[i], 3, ',');
                STD.getValueInt(safeTypes[i], 2, ',');
                authTypes.put(i, k);
            }
        }
        updateAuthTypeView();
    }

    /**
     * Account slots are numbered keys "QQ_Account0".."QQ_AccountN" with N equal to COUNTQQ. The
     * first slot holding the same account name is cleared, and the account is then written to a
     * new highest slot. For example, with COUNTQQ 2 and the account in slot 1, slot 1 is cleared,
     * slot 3 gets the account, and 3 is stored as the new count.
     */
    private void removeOldAccount() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + (i)) != null
                    && TextUtils.equals(AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + (i)).accName, mqqAccount)) {
                AccountTool.clearUser(sharedPrefs, "QQ_Account" + (i));
                break;
            }
        }
        addAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Does nothing when no security types are configured, leaving authType untouched. With one
     * type, its code alone decides between the image-code field and a numeric password field, and
     * the chooser button only appears for non-zero codes. With several types, the button always
     * shows and is labelled with the entry matching the saved or default code.
     */
    private void updateAuthTypeView() {
        if (authTypes.size() > 0) {
            int type = app.spUtils.getInt("auth_code_qq", -1);
            if (type == -1) {
                type = authTypes.get(0).code;
            }
            if (authTypes.size() == 1) {
                if (authTypes.get(0).code == 0) {
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mCheckButton.setVisibility(View.GONE);
                    mAuthCodeImage.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setHint("请输入验证码");
                } else {
                    mAuthCodeImage.setVisibility(View.GONE);
                    mCheckButton.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    mAuthCodeEdit.setHint("请口令验证码");
                    mAuthCodeEdit.setText("");
                    mCheckButton.setText(authTypes.get(0).label);
                }
            } else {
                // If the saved code no longer matches any configured entry, the button keeps its
                // previous label, but authType is still set to that saved code below.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == type) {
                        mCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (type == 0) {
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mCheckButton.setVisibility(View.VISIBLE);
                    mAuthCodeImage.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setHint("请输入验证码");
                } else {
                    mAuthCodeImage.setVisibility(View.GONE);
                    mCheckButton.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    mAuthCodeEdit.setHint("请输入口令验证码");
                    mAuthCodeEdit.setText("");
                }
            }
            authType = type;
        }
    }

    /**
     * Stored as text in "yyyy-MM-dd HH:mm:ss" form using the device's default time zone.
     */
    private void saveLoginTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date());
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", "" + date);
    }

    /**
     * The slot number is bumped before saving, so the new account always lands in a slot above
     * every existing one. Each shareholder code in gdzhList becomes a Shares entry on the saved
     * account, along with the entered password.
     */
    private void addAccount() {
        ++app.COUNTQQ;
        Account mAccount1 = new Account();
        mAccount1.accName = mqqAccount;
        mAccount1.accPwd = mPwdStr;

        for (AccountInfo.StockHolderInfo dftDdm : app.qqAccountInfo.gdzhList) {
            String tempgdh = dftDdm.gdzh;
            Shares mShares = new Shares();
            mShares.shaName = tempgdh;
            mAccount1.lst.add(mShares);
        }
        AccountTool.saveUser(mAccount1, gson, sharedPrefs, "QQ_Account" + (app.COUNTQQ));
    }

    /**
     * Each stored address is shown by its second '|' field. The one equal to the current
     * connection is pre-checked and tagged as the current server. Picking an entry reconnects
     * using only that address. Nothing is shown when no addresses are stored.
     */
    private void showAddressDialog() {
        final List<String> address = app.spUtils.getArray("addr_trade_qq");
        String selectAddress = app.mConnectAddress.qqAddress;//当前连接的交易服务器地址
        if (address != null && address.size() >= 1) {
            List<String> useAddress = new ArrayList<>();
            int index = 0;
            int checkIndex = 0;
            for (String addr : address) {
                String desc = STD.getValue(addr, 2, '|');
                if (TextUtils.equals(addr, selectAddress)) {
                    desc = desc + " (当前连接服务器)";
                    checkIndex = index; //默认选中当前连接的服务器
                }
                useAddress.add(desc);
                index++;
            }
            addressDialogShown = true;

            SingleChoiceDialog choiceDialog = new SingleChoiceDialog(context);
            choiceDialog.setTitle("选择交易服务器");

            choiceDialog.setData(useAddress, checkIndex, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String item, int which) {
                    List<String> select = new ArrayList<>();
                    // The picker's index maps straight back into the stored list because
                    // useAddress was built in the same order.
                    select.add(address.get(which));
                    L.i("address==选择==>" + select.get(0));
                    connectTrade(select);
                    addressDialogShown = false;
                }
            });
            choiceDialog.show();
        }
    }

    /**
     * Shows the change-command-password form. The dialog's choice callback validates and sends it
     * through modfiyPwd.
     */
    private void modifyPwd() {
        final View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * All three fields must be non-empty after trimming and the new and confirm values must match,
     * otherwise a toast explains why and nothing is sent. The new value is kept in commandPwd so
     * it can be recorded once the server confirms.
     */
    public void modfiyPwd(View view) {
        EditText etPwd = view.findViewById(R.id.et_pwd);
        EditText etNewPwd = view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = view.findViewById(R.id.et_confirmPwd);

        String pwdOld = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwdOld)) {
            showToast("请输入原密码");
            return;
        }
        String pwdNew = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwdNew)) {
            showToast("请输入新密码");
            return;
        }
        String pwdConfirm = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwdConfirm)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(pwdNew, pwdConfirm)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = pwdNew;
        requestModifyPwd(pwdOld, pwdNew, 0x04);
    }

    /**
     * Besides returning the layout, opens the phone-verification screen under request code 1 when
     * the ini SMS switch is 1 and no phone is stored. onActivityResult ends the login with
     * LoginEvent(0) if that screen is cancelled.
     */
    @Override
    public int getLayoutId() {
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1 &&
                TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);//登录页面
            startActivityForResult(intent, 1);
        }
        return R.layout.ql_activity_login_qq;
    }

    /**
     * Depends on initData having already bound the views and read authCodeMode. initBase runs
     * before loadConfig so that a restored broker's config is in place first; applyBroker also
     * reloads the config itself.
     */
    @Override
    public void initView() {
        initBase();
        loadConfig();

        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            mAccountStr = account;
            // The saved account is displayed masked while the real value is kept in mAccountStr
            // for replaceIfMasked at login time.
            mAccountEdit.setText(StringUtils.maskSensitive(account));
            mAccountEdit.setSelection(mAccountEdit.getText().toString().trim().length());
        }

        // A saved auto-logout interval in minutes overrides the app default and is copied back
        // onto the app so both agree.
        String minute = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(minute)) {
            mMinuteText.setText(minute + "分钟");
            app.ProgressTimeQQ = minute;
        } else {
            mMinuteText.setText(app.ProgressTimeQQ + "分钟");
        }

        if (authCodeMode == 1) {
            mAuthCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            mAuthCodeLayout.setVisibility(View.GONE);
        }
        // The server list is the stored trade addresses narrowed by the saved selection keyword.
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    public void initData() {
        // Binds every view used later and reads authCodeMode. COUNTQQ is restored from preferences
        // here, so the slot numbering in addAccount continues from the last session.
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        authCodeMode = app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0);
        mQsName = rootView.findViewById(R.id.tv_qs);
        mQsIcon = rootView.findViewById(R.id.iv_qsicon);
        mAccountEdit = rootView.findViewById(R.id.et_user);
        mPwdEdit = rootView.findViewById(R.id.et_pwd);
        mAccountTypeText = rootView.findViewById(R.id.tv_type);
        mLoginButton = rootView.findViewById(R.id.btn_login_trade);
        mLoginQqLayout = rootView.findViewById(R.id.layout_loginqq_on);
        mMinuteText = rootView.findViewById(R.id.tv_loginqq_minute);
        mAccountIcon = rootView.findViewById(R.id.iv_user);
        mAuthCodeEdit = rootView.findViewById(R.id.et_authCode);
        mAuthCodeImage = rootView.findViewById(R.id.iv_authCode);
        mAuthCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        mClearButton = rootView.findViewById(R.id.tv_clear);
        sharedPrefs = SPUtils.getInstance(context);
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        mCheckButton = rootView.findViewById(R.id.bt_check);
        mAccountEdit.addTextChangedListener(accountWatcher);
        bindClickListeners();
    }

    /**
     * Shows the clear button only while the account field holds text.
     */
    TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Counts matches by searching again from one past each hit. For example, "a|b|c" with "|"
     * finds index 1, then index 3, then nothing, and returns 2. The -2 start value marks the first
     * pass so the search begins at index 0.
     */
    private int countOccurrences(String src, String find) {
        int searchIndex = -2;
        int count = 0;
        while (searchIndex != -1) {
            if (searchIndex == -2) {
                searchIndex = -1;
            }
            searchIndex++;
            searchIndex = src.indexOf(find, searchIndex);
            if (searchIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only runs when the ini qsdm value is exactly 0; a missing value reads as -1 and returns
     * early. A saved broker code is rebuilt into a BrokersInfo and applied, otherwise a prompt to
     * pick a broker is shown. The broker row only opens the picker when no broker is set or
     * isGpLogin is false.
     */
    public void initBase() {
        int qsdm = app.getMIniFile().ReadInt("login", "qsdm", -1);
        if (qsdm != 0) {
            return;
        }
        if (app.spUtils.getInt("brokers_code") != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBroker(app.mBrokersInfo);
        } else {
            mQsName.setText("请选择券商");
        }
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        if (app.mBrokersInfo == null || !app.isGpLogin) {
            rootView.findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    /**
     * Opens the broker list. The picked broker comes back as a BrokersEvent handled in onEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Routes all form controls to onClick, which tells them apart by view id.
     */
    protected void bindClickListeners() {
        mLoginButton.setOnClickListener(this);
        mLoginQqLayout.setOnClickListener(this);
        mAccountIcon.setOnClickListener(this);
        mAuthCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        mCheckButton.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
    }

    /**
     * For the login button, the checks run in order: network, account, password, then the image
     * code. Without READ_PHONE_STATE only a permission tip is shown and no connection is made from
     * here. With it, the device identifiers are read onto the app and connectTrade starts the
     * login flow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            String account = mAccountEdit.getText().toString().trim();
            mPwdStr = mPwdEdit.getText().toString().trim();
            if (!NetUtils.isNetWorkConnected(context)) {
                showMessageDialog("请检查网络是否连接!");
                return;
            } else if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // Turns the masked text back into the real stored account when the field still
                // shows the mask; typed text is used as entered.
                mqqAccount = StringUtils.replaceIfMasked(account, mAccountStr);
                if (TextUtils.isEmpty(mPwdStr)) {
                    showToast("输入密码不能为空！");
                    return;
                }
                if (checkAuthCode()) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        L.i(TAG, "READ_PHONE_STATE Permission Denied");
                        PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                    } else {
                        L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                        app.IMEI = NetUtils.getIMEI(getActivity());
                        app.IMSI = NetUtils.getIMSI(getActivity());
                        app.ICCID = NetUtils.getICCID(getActivity());
                        app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                        connectTrade(addressList);//连接交易服务器
                    }
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            //弹出窗口
            mPopupWindow = new LoginPopupWindow(getActivity(), 0);
            // A new popup is created on every click, so the isShowing check below finds it not yet
            // shown and the popup is always displayed.
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                mPopupWindow.showAtLocation(mLoginQqLayout,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                mPopupWindow.isShowing();
                // The chosen interval is written to the label, to preferences and to the app so
                // that initView restores it next time.
                mPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

                    @Override
                    public void onInput(String str) {
                        mMinuteText.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", str);
                        app.ProgressTimeQQ = str;
                    }
                });
            }
        } else if (id == R.id.iv_user) {
            // Request code 0 opens the account manager; a returned account arrives in
            // onActivityResult under result code 0x241.
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypes.size());
            // The choosers open only when there is more than one option.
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
            mAccountEdit.setText("");
        }
    }

    /**
     * Delivered on the main thread because it touches views. applyBroker must run before the
     * address list is re-read, since it writes the new broker's list to "addr_trade_qq".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokerInfo = event.getBrokers();
        if (brokerInfo == null) {
            return;
        }
        applyBroker(brokerInfo);// 应用配置
        addressList = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokerInfo.qsdm);
        app.spUtils.putString("brokers_name", brokerInfo.qsName);
    }

    /**
     * Shows the broker's name and icon, with the icon looked up as mipmap "appicon_<qsdm>" and
     * falling back to the default login icon. It then rebuilds the trade address list and reloads
     * the trading config for that broker.
     */
    private void applyBroker(BrokersInfo brokerInfo) {
        mQsName.setText(brokerInfo.qsName);
        app.mBrokersInfo = brokerInfo;

        String imageName = "appicon_" + brokerInfo.qsdm;
        int imgId = getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        mQsIcon.setImageResource(imgId);

        // A HashSet removes addresses found in both the server and bundled lists, but it also
        // means the stored order is not kept.
        HashSet<String> addrList = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // Entries are read as keys "addr1".."addrN", where N is the number of '|' in the text.
            // The loop stops at the first missing key. An entry is kept only if it names the
            // broker and does not contain the stock marker text, and only its part before the
            // first '|' is stored.
            int count = countOccurrences(serverAddrList, "|");
            for (int j = 1; j <= count; j++) {
                String temp = STD.getPara(serverAddrList, "addr" + j, '=', ',');
                if (TextUtils.isEmpty(temp)) {
                    break;
                }
                if (temp.contains(brokerInfo.qsName) && !temp.contains("股票")) {
                    L.i(TAG, "serveraddr:" + temp);
                    addrList.add(temp.split("\\|")[0]);
                }
            }
        }

        // The bundled brokers.cfg asset provides a fallback address list that is merged with the
        // server-supplied one.
        MIniFile file = new MIniFile();
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String localAddrList = file.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + localAddrList);

        int count = countOccurrences(localAddrList, "|");
        for (int j = 1; j <= count; j++) {
            String temp = STD.getPara(localAddrList, "addr" + j, '=', ',');
            if (TextUtils.isEmpty(temp)) {
                break;
            }
            if (temp.contains(brokerInfo.qsName) && !temp.contains("股票")) {
                L.i(TAG, "localaddr:" + temp);
                addrList.add(temp.split("\\|")[0]);
            }
        }

        List<String> addrs = new ArrayList<>();
        addrs.addAll(addrList);
        for (String addr : addrs) {
            L.i(TAG, "Final addr--->" + addr);
        }
        app.spUtils.putArray(addrs, "addr_trade_qq");

        // The trading config is re-read for the new broker, so loadConfig can rebuild the account
        // and security types.
        app.resetConfigurationFile();
        tradeCfg = app.getTradeCfg();
        loadConfig();
    }

    /**
     * Result code 0x241 carries an account from the account manager. Like the saved account, it is
     * kept in full but shown masked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            EventBus.getDefault().post(new LoginEvent(0));
            getActivity().finish();
        } else if (resultCode == 0x241) {
            mAccountStr = data.getStringExtra("account_qq_zjzh");
            mAccountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            mAccountEdit.setSelection(mAccountEdit.getText().toString().trim().length());
        }
    }

    /**
     * Both outcomes still connect. Without the permission, fixed placeholder IMEI and IMSI texts
     * and empty ICCID and line-number values are sent instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(addressList);//连接交易服务器
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(addressList);//连接交易服务器
                }
                break;
            }
        }
    }

    /**
     * The address picker flag is reset and the progress shown before the app builds the connection
     * from the given addresses. When no connection can be built, the user is told there is no
     * address and the progress closes. Otherwise, replies are routed to mainHandler, and an
     * existing connection is started directly while a disconnected one starts keep-alive.
     */
    private void connectTrade(List<String> addrs) {
        addressDialogShown = false;
        showProgress("登录中，请稍侯...");
        app.initQqTradeNet(addrs);//连接交易服务器
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);

        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Handles every reply from the trade connection. For what 100, arg1 selects the step: 0 sends
     * the login, 1 is a successful login, 25 confirms the command-password change, and 36, 37 and
     * 39 carry the questionnaire's questions, answers and paper. Codes 102, 106 and 204 report
     * failures: they close the progress, tell the user, and draw a new image code.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // The password and auth-code fields are read again here so that edits made while
                // connecting are what get sent.
                if (msg.arg1 == 0) {
                    mPwdStr = mPwdEdit.getText().toString().trim();
                    commandPwd = mAuthCodeEdit.getText().toString().trim();
                    loginTrade(mqqAccount, mPwdStr, accountType);
                } else if (msg.arg1 == 1) {
                    dismissProgress();
                    //登录成功进入交易界面
                    app.qqAccountInfo.mBasicInfo.safeType = authType;//登录时实际选择的安全类型
                    // The values actually used are stored on the account so later requests such as
                    // requestModifyPwd can reuse the trade password.
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = mPwdStr;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With the qqSdxEnable flag on, a non-empty AccountHint is shown first and its
                    // OK button leads to the risk dialog. Without a hint the risk dialog comes
                    // straight away. With the flag off the login completes at once.
                    if (app.qqSdxEnable) {
                        String accoutHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accoutHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accoutHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog hintDialog = SDXFragmentDialog.newInstance(bundle);
                            hintDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem t) {
                                    hintDialog.dismiss();
                                    showRiskDialog();
                                }
                            });
                            String tag = "accounthint";
                            hintDialog.show(getFragmentManager(), tag);
                        } else {
                            showRiskDialog();
                        }
                    } else {
                        doTradeLogin();
                    }
                } else if (msg.arg1 == 25) {//修改认证口令成功
                    // The password change confirmed, the new command password is recorded and the
                    // login finishes the same way as doTradeLogin.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    finishLogin();
                    saveLoginTime();

                    //保存登录时间,结束当前activity
                    getActivity().finish();
                } else if (msg.arg1 == 36) {
                    // Each record becomes a question numbered from 1 in reply order, so its title
                    // reads "1、…", "2、…" and so on. The next request in the chain follows right
                    // after.
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew file = (MDBFNew) msg.obj;

                    riskPapers.clear();
                    int count = file.getRecordCount();
                    String title;
                    int questNo;
                    for (int i = 0; i < count; i++) {
                        file.seek(i);
                        questNo = file.getInt(682);//题目号
                        title = file.getString(685);
                        RiskCheckData riskPaper = new RiskCheckData();
                        riskPaper.questNo = questNo;
                        riskPaper.orderNum = i + 1;
                        riskPaper.title = riskPaper.orderNum + "、" + title;
                        riskPapers.add(riskPaper);
                    }
                    requestAnswers(protocolIndex);
                } else if (msg.arg1 == 37) {
                    // Each answer is attached to the question with the same number. An answer
                    // whose question is missing from riskPapers is dropped.
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew file = (MDBFNew) msg.obj;
                    int count = file.getRecordCount();
                    int questNo;
                    String answer;
                    for (int i = 0; i < count; i++) {
                        file.seek(i);
                        answer = file.getString(687);
                        questNo = file.getInt(682);
                        RiskCheckData papers = RiskCheckData.getDataFromQuestNo(questNo, riskPapers);
                        if (papers != null) {
                            papers.chooseItem.add(answer);
                        }
                    }
                    requestPaper(protocolIndex);
                } else if (msg.arg1 == 39) {
                    // The paper title and the collected questions go to RiskCheckActivity. Any
                    // failure while starting it is only logged.
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew file = (MDBFNew) msg.obj;
                    String paperTitle = file.getString(693);
                    try {
                        Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        bundle.putSerializable("paper_item", (Serializable) riskPapers);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                Object object = msg.obj;
                if (object instanceof String) {
                    String loginInfo = (String) msg.obj;
                    // For broker 34, a machine-binding rejection is retried at once with authType
                    // 1. The progress stays open and no image code is drawn.
                    int qsdm = app.getMIniFile().ReadInt("login", "qsdm", 0);
                    if (qsdm == 34 && loginInfo.contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        authType = 1;
                        loginTrade(mqqAccount, mPwdStr, accountType);
                        return;
                    }
                    dismissProgress();
                    // Connection failures get the dialog whose OK opens the server picker. Other
                    // texts become a toast.
                    if (loginInfo.contains("连接交易服务器失败")) {
                        showTipDialog("连接交易服务器失败!");
                        return;
                    }
                    Dialog dialog = tipDialog;
                    if (dialog != null) {
                        dialog.isShowing();
                    }
                    showToast(loginInfo);
                }
                // Runs for every reply here except the early returns above, so a failed attempt
                // never reuses the old image code.
                refreshAuthCode();
                break;
            case 106: {
                dismissProgress();

                // An arg1 of 1 is treated as a connection failure; any other value shows the
                // server's text if one came with it.
                if (msg.arg1 != 1) {
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        String loginInfo = (String) obj;
                        showToast(loginInfo);
                    }
                } else {
                    showTipDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
            }
            break;
            case 204:
                dismissProgress();
                // When the device is online, the server is blamed and the picker is offered.
                // Otherwise only a network toast is shown.
                if (NetUtils.isNetWorkConnected(context)) {
                    showTipDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * Pre-checks the entry whose code equals authType, falling back to the first entry. The choice
     * is saved under "auth_code_qq", so loadConfig restores it next time. Type 0 switches to the
     * image code and draws a new one; any other type switches to a cleared numeric password field.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
        String[] items_str = new String[items.size()];
        int checkedItem = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == authType) {
                checkedItem = i;
            }
            items_str[i] = items.get(i).label;
        }
        MultifunctionDialog builder = new MultifunctionDialog(getActivity());
        builder.showChoiceWithSelection(items_str, checkedItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                app.spUtils.putInt("auth_code_qq", items.get(which).code);
                authType = items.get(which).code;
                if (items.get(which).code == 0) {
                    mAuthCodeImage.setVisibility(View.VISIBLE);
                    mAuthCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mAuthCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    mAuthCodeImage.setVisibility(View.GONE);
                    mAuthCodeEdit.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
                    mAuthCodeEdit.setHint("请输入口令验证码");
                    mAuthCodeEdit.setText("");
                }
                mCheckButton.setText(item);
            }
        });
        builder.show();
    }

    /**
     * Works the same way as the security chooser, but saves under "account_type_qq" and only
     * switches the label between the client-number and fund-account wording, with code 7 meaning
     * client number.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
        String[] items_str = new String[items.size()];
        int checkedItem = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code == accountType) {
                checkedItem = i;
            }
            items_str[i] = items.get(i).label;
        }
        MultifunctionDialog builder = new MultifunctionDialog(getActivity());
        builder.showChoiceWithSelection(items_str, checkedItem, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String item, int which) {
                app.spUtils.putInt("account_type_qq", items.get(which).code);
                accountType = items.get(which).code;
                if (items.get(which).code == 7) {
                    mAccountTypeText.setText("账户类型(客户号)");
                } else {
                    mAccountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        builder.show();
    }

    /**
     * A display label with its numeric code, parsed from one config entry.
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }

    /**
     * Both outcomes of the IP lookup lead to sendTradeLogin. A failed lookup sends the device's
     * local address instead, so the login is never dropped for lack of an IP.
     */
    public void loginTrade(String mMainGdh, String text, int accType) {
        // 异步请求本机ip
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String defaultIp) {
                sendTradeLogin(mMainGdh, text, accType, defaultIp);
            }

            @Override
            public void doFailure() {
                String defaultIp = NetUtils.getLocalIpAddress();
                sendTradeLogin(mMainGdh, text, accType, defaultIp);
            }
        });
    }

    /**
     * Builds the login request from the form, the device identifiers gathered in onClick and
     * app-wide settings. The handler is bound again before sending so the reply reaches
     * dispatchMessage. The whole request is also kept in preferences as JSON under "qqlogin_info".
     */
    private void sendTradeLogin(String mMainGdh, String databackPwd, int accType, String defaultIp) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accType;
        loginBean.att = 6;
        loginBean.market = 0;
        loginBean.account = mMainGdh;
        loginBean.tradePwd = databackPwd;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = defaultIp;
        loginBean.mac = NetUtils.getLocalMacAddress(context);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = app.ql_version;
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only security type 4 sends the typed field as safePwd; every other type sends an empty
        // value.
        if (authType == 4) {
            loginBean.safeType = authType;
            loginBean.safePwd = mAuthCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = authType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = app.fileVersion;//配置文件的版本号
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(loginBean);
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginBean));
    }

    /**
     * Uses ZJZH and PassWord from the logged-in account, so it is only valid after a successful
     * login reply has filled mBasicInfo.
     */
    private void requestModifyPwd(String pwd, String newPwd, int pwdType) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;
        if ((app != null) && (app.mTradeqqNet != null)) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * Reports the chosen risk-dialog value for the logged-in account; the handler is bound again
     * so any reply comes back here.
     */
    private void sendMutualAnswer(String answer) {
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mSdxInfo.mutualValue = answer;
        if ((app != null) && (app.mTradeqqNet != null)) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(mSdxInfo);
        }
    }

    /**
     * Each of the three questionnaire requests carries the same account, trade password and
     * protocolIndex. They are sent one after another as their replies arrive in dispatchMessage.
     */
    private void requestQuestions(String protocolIndex) {
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mSdxInfo.ProtocalIndex = protocolIndex;
        if ((app != null) && (app.mTradeqqNet != null)) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(mSdxInfo);
        }
    }

    private void requestAnswers(String protocolIndex) {
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mSdxInfo.ProtocalIndex = protocolIndex;
        if ((app != null) && (app.mTradeqqNet != null)) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(mSdxInfo);
        }
    }

    private void requestPaper(String protocolIndex) {
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        mSdxInfo.ProtocalIndex = protocolIndex;
        if ((app != null) && (app.mTradeqqNet != null)) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(mSdxInfo);
        }
    }

    /**
     * Stays silent while the server picker is open. Otherwise any dialog that is already showing
     * is closed and replaced, so at most one tip is visible. Its OK button opens the server picker
     * so the user can try another address, and any error while showing it is logged rather than
     * thrown.
     */
    private void showTipDialog(String message) {
        if (addressDialogShown) {
            return;
        }
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.cancel();
                tipDialog.dismiss();
                tipDialog = null;
            }
            tipDialog = new DialogUtils(context, "提示", message, null, true);
            tipDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    tipDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } catch (Exception ex) {
            L.e(TAG + "--->DialogShow:" + ex.toString());
        }
    }

}
