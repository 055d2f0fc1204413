/*
 * Drives the trade login screen. It loads the account types and safety methods from the trade
 * config for the chosen broker, restores saved choices from app.spUtils, and checks the input
 * before calling connectTradeServer. connectTradeServer builds app.mTradeqqNet and points its
 * replies at mainHandler. Those replies come back to onReceiveMessage: a 100 reply with arg1 0
 * sends the login through login and sendLoginRequest, and arg1 1 stores the credentials on
 * app.qqAccountInfo and moves on through the optional hint, risk and risk-test dialogs to
 * finishLogin. finishLogin either asks for a new command password or marks app.isTradeLogin, saves
 * the account and login time, and routes by fromPage. The QlMobileApp singleton and the preference
 * keys are the state shared with other screens.
 */
package com.brisavex.ui.lianchu.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：期权qq交易登录页
 */
public class LianChuLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LianChuLoginForQQActivity.class.getSimpleName();

    /*页面来源*/
    private int fromPage = -1;

    private TextView titleView;
    private TextView backView;
    /*券商*/
    private TextView brokerNameView;
    /*券商图标*/
    private ImageView brokerIconView;
    /*账号输入框*/
    private EditText accountEdit;
    /*密码输入框*/
    private EditText passwordEdit;
    /*账号类型*/
    private TextView accountTypeView;
    private Button loginButton;
    private LinearLayout popupLayout;/*登录时长选择区域*/
    private TextView minuteView;/*分钟*/
    private ImageView accountIcon;
    /*验证码输入框*/
    private EditText authCodeEdit;
    /*验证码图标*/
    private ImageView authCodeImage;
    private RelativeLayout authCodeLayout;
    /*验证码*/
    private String generatedAuthCode;
    /*验证码按钮*/
    private Button authCheckButton;
    /*清空账号信息*/
    private TextView clearView;
    /*交易账号*/
    private String accountName;
    /*交易密码*/
    private String tradePassword;
    /*认证口令*/
    private String commandPassword;
    /*资金账号（输入框内的）*/
    private String zjzhAccount;
    /*交易服务器地址*/
    private List<String> tradeAddressList;

    /**
     * Assigned in initView. AccountTool reads and writes the saved account slots "QQ_Account"+n
     * through it, so saveAccount and saveQqAccount need initView to have run.
     */
    public SPUtils prefs;
    /**
     * Used with prefs by AccountTool to serialize saved accounts. sendLoginRequest uses its own
     * Gson instance.
     */
    public Gson gson = new Gson();

    /**
     * Filled lazily from app.getTradeCfg() in loadTradeConfig. updateBrokers replaces it after
     * resetConfigurationFile, so the next load reads the newly chosen broker's config.
     */
    private MIniFile tradeConfig = null;

    /**
     * Rebuilt on every tap of the session-length area. Its callback writes the chosen minutes to
     * preferences and app.ProgressTimeQQ.
     */
    private LoginPopupWindow loginPopup;
    /*登录验证码开关, 1 为启用*/
    private int authCodeMode = -1;
    /**
     * Produces the 4-character code text and its drawable for refreshAuthCode.
     */
    private AuthCode authCodeGenerator = new AuthCode();
    /*账号类型*/
    private int accountType;
    /*安全方式*/
    private int safeType;
    /*账号类型list*/
    private SparseArray<KeyValue> accountTypeList = new SparseArray<KeyValue>();
    /**
     * Safety methods parsed from the config key "安全方式". The key is the entry's position and value
     * is the safety-type code. updateAuthCodeView and showAuthCodeDialog both read it.
     */
    private SparseArray<KeyValue> authTypeList = new SparseArray<KeyValue>();
    /**
     * Built in three steps: reply arg1 36 clears it and adds the questions, arg1 37 appends
     * answers to matching questions, and arg1 39 hands the whole list to RiskCheckActivity.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * The error dialog currently shown, if any. showErrorDialog replaces it, and reply 102 does
     * not show another message while it is on screen.
     */
    private DialogUtils messageDialog;
    /**
     * True while the server pick list is open, which stops showErrorDialog from stacking a dialog
     * over it. Cleared when a server is picked and at the start of every connectTradeServer.
     */
    private boolean addressDialogShowing;
    /**
     * Assigned in setContentLayout. Every other method dereferences it, so it must be set before
     * the view and data setup run.
     */
    protected QlMobileApp app;
    /**
     * The first character of the second comma field of QQBIniURL. It is reused by the C, D and E
     * risk-test requests and passed on to RiskCheckActivity.
     */
    private String protocolIndex;

    /**
     * Every send path calls setHandler(mainHandler) before sending, which is why replies from
     * app.mTradeqqNet land here. msg.what picks the kind of reply and msg.arg1 picks the step
     * within code 100.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            // Connection failure. With a network it shows the dialog that offers a server list;
            // without one it only toasts. Like the other failure branches, it regenerates the auth
            // code.
            case 204:
                dismissProgressDialog();
                if (NetUtils.isNetWorkConnected(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            // Login is marked as not done. arg1 1 uses the server-choice dialog; otherwise a
            // String payload is shown as a toast and any other payload is ignored.
            case 106:
                app.isTradeLogin = false;
                if (msg.arg1 != 1) {
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        showToast((String) obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 100:
                // Reads the password and the safety-code field again at this point, so values
                // edited after the tap are the ones sent. login then resolves the IP before
                // sending.
                if (msg.arg1 == 0) {
                    tradePassword = passwordEdit.getText().toString().trim();
                    commandPassword = authCodeEdit.getText().toString().trim();
                    login(accountName, tradePassword, accountType);

                } else if (msg.arg1 == 1) {
                    // The credentials are copied into mBasicInfo before any dialog.
                    // sendMutualInfo, the risk-test requests and sendModifyPwd all read ZJZH and
                    // PassWord from there.
                    dismissProgressDialog();
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    // With qqSdxEnable on, a non-empty AccountHint is shown first and its button
                    // continues to showRiskInfoDialog. An empty hint goes straight there, and with
                    // the flag off login finishes at once.
                    if (app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle dlgbd = new Bundle();
                            dlgbd.putString("dialog_content", accountHint);
                            dlgbd.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(dlgbd);
                            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualinfo) {
                                    dialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfoDialog();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // Reached after the command password change requested from
                    // showModifyPwdDialog. It keeps the new commandPassword set in modfiyPwd and
                    // then completes login the same way finishLogin's else branch does.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                    app.isTradeLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    finish();
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");

                    // The question list replaces any earlier one, because riskQuestions is cleared
                    // here and only here.
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    riskQuestions.clear();
                    int recordCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbfNew.seek(i);
                        int questNo = mdbfNew.getInt(682);
                        String title = mdbfNew.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        // orderNum is 1-based, so record index 2 becomes orderNum 3 with the title
                        // "3、" plus the server title.
                        data.orderNum = i + 1;
                        data.title = data.orderNum + "、" + title;
                        riskQuestions.add(data);
                    }
                    // Asks for the answers next. Reply arg1 37 continues the chain.
                    sendSdxProtocolD(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    int recordCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbfNew.seek(i);
                        String answer = mdbfNew.getString(687);
                        int questNo = mdbfNew.getInt(682);
                        // Each answer is attached to the question with the same quest number. An
                        // answer whose number matches no question is dropped.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
                        if (data != null) {
                            data.chooseItem.add(answer);
                        }
                    }
                    // Asks for the paper next. Reply arg1 39 opens the test screen.
                    sendSdxProtocolE(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Only the current record is read for the paper title; no seek is done first.
                    String paperTitle = mdbfNew.getString(693);
                    try {
                        Intent intent = new Intent(this, RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", paperTitle);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 1);
                        // The question list travels to RiskCheckActivity as one Serializable
                        // extra. Any failure while building or starting the Intent is logged and
                        // the screen stays put.
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                Object obj = msg.obj;
                // Error replies are skipped entirely when suppressErrorTip is set, including the
                // auth code refresh at the end of the branch.
                if (obj instanceof String && !suppressErrorTip) {
                    String errorString = (String) msg.obj;
                    /*账户已绑定设备时改用安全方式1重新登录*/
                    if (iniFile.ReadInt("login", "qsdm", 0) == 34 && errorString
                            .contains("您的账户已做过机器绑定")) {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        login(accountName, tradePassword, accountType);
                        return;
                    }
                    dismissProgressDialog();
                    String errorINFO = (String) obj;
                    // Connection failures get the dialog that can open the server list. The return
                    // skips refreshAuthCode.
                    if (errorINFO.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // Only one error popup is shown at a time; a second error while one is open
                    // shows nothing new.
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        showErrorMessage((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
        }
    }

    /**
     * 统计 str2 在 str1 中出现的次数
     */
    private int countOccurrences(String str1, String str2) {
        // Counts every start position found, so overlapping matches all count: "aaa" searched for
        // "aa" gives 2.
        int count = 0;
        // -2 marks "not searched yet" so the first search starts at 0; later searches start one
        // past the last hit. Example: "a|b|c" with "|" finds 1, then 3, then -1, returning 2.
        int lastIndex = -2;

        while (lastIndex != -1) {
            lastIndex = str1.indexOf(str2, lastIndex == -2 ? 0 : lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }

        return count;
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess() {
        // The last account name is stored for prefilling the field next time, and saveQqAccount
        // files it in the saved account list.
        app.spUtils.putString("account_qq", accountName);
        saveQqAccount();

        // Each fromPage value picks an exit. 2 and 9 return RESULT_OK, 12 and 15 return the custom
        // codes 986 and 985, and 3 finishes at once. The others start a follow-up screen, and a
        // value not listed only saves the account. The callers finish this screen afterwards.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            Intent intent = new Intent(this, OptionsQueryManageActivity.class);
            intent.putExtra("query_type", "opt_期权历史成交");
            startActivity(intent);
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // Reusing the incoming Intent carries all extras the caller passed, including
            // from_which_page, on to the next screen.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 显示风险揭示信息
     */
    private void showRiskInfoDialog() {
        // With no risk text, login finishes straight away. Otherwise the button choice from the
        // dialog, mutualinfo.value, is read against ForceRiskBJ.
        String RiskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(RiskInfo)) {
            Bundle dlgbd = new Bundle();
            dlgbd.putString("dialog_content", RiskInfo);
            dlgbd.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(dlgbd);
            // Captured before the dialog opens, so the listener uses the value that held when the
            // dialog was built.
            String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem mutualinfo) {
                    dialog.dismiss();
                    // Empty or "0": the choice "0" closes the dialog without logging in, and any
                    // other choice logs in. Control then falls through to the later checks, which
                    // match neither "1" nor "2".
                    if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
                        if ("0".equals(mutualinfo.value)) {
                            return;
                        }
                        finishLogin();
                    }

                    // "1": the choices 1 and 2 log in, while 3 and 4 open the QQBIniURL flow
                    // without logging in. Any other choice only closes the dialog.
                    if ("1".equals(forceRiskBj)) {
                        if ("0".equals(mutualinfo.value)) {
                            return;
                        }
                        if ("1".equals(mutualinfo.value) || "2".equals(mutualinfo.value)) {
                            finishLogin();
                        } else if (("3".equals(mutualinfo.value)) || ("4".equals(mutualinfo.value))) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                // A URL starting with "http" (which also covers "https") opens in
                                // a viewer app.
                                if ((url.toLowerCase().startsWith("http") || url.toLowerCase()
                                        .startsWith("https"))) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    // Otherwise the first character of the second comma field is
                                    // the protocol index: "x,3abc" gives "3". It starts the
                                    // request chain that ends in the risk test screen.
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendSdxProtocolC(protocolIndex);
                                }
                            }
                            return;
                        }
                    }

                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // "2": the choice is reported to the server only when MutualBJ is "1". Choice
                    // 0 reports but stays logged out, 1 and 2 report and log in, and 3 and 4
                    // follow the same URL flow without reporting.
                    if ("2".equals(forceRiskBj)) {
                        if ("0".equals(mutualinfo.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualinfo.value);
                            }
                        } else if ("1".equals(mutualinfo.value) || "2".equals(mutualinfo.value)) {
                            if ("1".equals(mutualBj)) {
                                sendMutualInfo(mutualinfo.value);
                                finishLogin();          // 登录
                            } else {
                                finishLogin();          // 登录
                            }
                        } else if ("3".equals(mutualinfo.value) || "4".equals(mutualinfo.value)) {
                            String url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                            if (!TextUtils.isEmpty(url)) {
                                if ((url.toLowerCase().startsWith("http") || url.toLowerCase()
                                        .startsWith("https"))) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    protocolIndex = url.split(",")[1].substring(0, 1);
                                    L.d(TAG, "mutualInfoClick: " + protocolIndex);
                                    sendSdxProtocolC(protocolIndex);
                                }
                            }
                            return;
                        }
                    }

                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            // Nothing to disclose, so login completes directly.
            finishLogin();
        }
    }

    /**
     * 发送风险提示信息
     */
    private void sendMutualInfo(String mutualinfo) {
        // Uses the account and password stored in mBasicInfo at the successful login reply, not
        // the on-screen fields.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = mutualinfo;
        // Without a trade connection the request is simply not sent.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery4(info);
        }
    }

    /**
     * 发送风险测评，获取试题
     */
    private void sendSdxProtocolC(String protocalIndex) {
        // First step of the risk test chain. Replies arg1 36, 37 and 39 lead on to
        // sendSdxProtocolD, then sendSdxProtocolE, then RiskCheckActivity.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(info);
        }
    }

    /**
     * 发送风险测评，获取答案
     */
    private void sendSdxProtocolD(String protocalIndex) {
        // Second step, sent from reply arg1 36 once the questions are stored.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(info);
        }
    }

    /**
     * 发送风险测评，获取试卷
     */
    private void sendSdxProtocolE(String protocalIndex) {
        // Third step, sent from reply arg1 37 once the answers are attached.
        SdxInfo info = new SdxInfo();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocalIndex;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(info);
        }
    }

    /**
     * 登录成功
     */
    private void finishLogin() {
        // loginType "1" makes the user change the command password first. In that case login
        // completes only on reply arg1 25, not here.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            app.isTradeLogin = true;//登录成功
            onLoginSuccess();
            saveLoginTime();
            finish();
        }
    }

    /**
     * 验证验证码
     */
    private boolean checkAuthCode() {
        /*如果不是验证码登录*/
        if (safeType != 0) {
            // Only safety type 0 uses the local image code. The other types are not checked on the
            // device.
            return true;
        }
        String authCode = authCodeEdit.getText().toString().trim();
        // authCodeMode comes from the LoginAuthCode/authcode setting. When it is not 1 the code
        // area is hidden in initData and nothing is checked.
        if (authCodeMode != 1) {
            return true;
        }

        if (authCode.length() < 1) {
            showErrorMessage("请输入验证码!");
            return false;
        } else {
            // An exact, case-sensitive match against the last generated code. A miss regenerates
            // the code, so the user must read a new one.
            if (!generatedAuthCode.equals(authCode)) {
                showErrorMessage("验证码不正确!");
                refreshAuthCode();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 刷新验证码
     */
    private void refreshAuthCode() {
        // Each call makes a new code, so the one typed earlier stops matching.
        generatedAuthCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(generatedAuthCode));
        Bitmap bit = authCodeGenerator.createAuthCode(generatedAuthCode).getBitmap();
        bit.recycle();
        // Release builds clear the field each time. Debug builds clear it only for safety type 0,
        // leaving a typed command code in place for other types.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText("");
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Shows the clear button only while the account field has text; tv_clear empties the field.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0)
                clearView.setVisibility(View.VISIBLE);
            else
                clearView.setVisibility(View.GONE);

        }
    };

    /**
     * 加载配置文件
     */
    private void loadTradeConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        // Both settings are "|"-separated lists of comma-separated fields. For account types,
        // field 1 is the label and field 2 the code; for safety methods, field 1 is the label and
        // field 3 the code.
        String strAllType = tradeConfig.ReadString("login", "账号类型", "");
        String strSafeType = tradeConfig.ReadString("login", "安全方式", "");
        app.fileVersion = tradeConfig.ReadString("base", "ver", "");
        L.i(TAG, "账号类型:" + strAllType);
        L.i(TAG, "安全方式:" + strSafeType);

        // An empty setting still splits into one empty entry, so the arrow is hidden and a single
        // entry with an empty label is added.
        String[] typeArray = strAllType.split("\\|");
        /*如果只有一个账号类型，隐藏箭头*/
        if (typeArray.length <= 1) {
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        accountTypeList.clear();
        authTypeList.clear();
        if (typeArray.length > 0) {
            for (int i = 0; i < typeArray.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(typeArray[i], 1, ',');
                keyValue.value = STD.getValueInt(typeArray[i], 2, ',');
                STD.getValueInt(typeArray[i], 3, ',');
                accountTypeList.put(i, keyValue);
            }
        }

        // A type the user picked earlier wins; -1 means none saved and falls back to the first
        // configured type.
        int accountCheckType = app.spUtils.getInt("account_type_qq", -1);
        if (accountCheckType == -1) {
            accountCheckType = accountTypeList.get(0).value;
        }
        // Code 7 is labelled 客户号 and every other code 资金账号, the same rule as
        // showAccountTypeDialog.
        if (accountCheckType == 7) {
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        accountType = accountCheckType;
        // authTypeList was cleared above, so reloading after a broker change leaves no stale
        // methods.
        typeArray = strSafeType.split("\\|");
        if (typeArray.length > 0) {
            for (int i = 0; i < typeArray.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.label = STD.getValue(typeArray[i], 1, ',');
                keyValue.value = STD.getValueInt(typeArray[i], 3, ',');
                STD.getValueInt(typeArray[i], 2, ',');
                authTypeList.put(i, keyValue);
            }
        }
        // The safety-method view and safeType depend on authTypeList, so this must run after the
        // list is rebuilt.
        updateAuthCodeView();
    }

    /**
     * 刷新认证码
     */
    private void updateAuthCodeView() {
        // With no methods parsed, the view and safeType are left unchanged.
        if (authTypeList.size() <= 0) {
            return;
        }

        // The saved choice "auth_code_qq" wins; otherwise the first configured method is used.
        int checkType = app.spUtils.getInt("auth_code_qq", -1);
        if (checkType == -1) {
            checkType = authTypeList.get(0).value;
        }
        // With one method, the layout follows entry 0 and the chooser button either is hidden
        // (type 0) or just shows that method's label.
        if (authTypeList.size() == 1) {
            if (authTypeList.get(0).value == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                authCheckButton.setVisibility(View.GONE);
                authCodeImage.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                authCheckButton.setVisibility(View.VISIBLE);
                // Numeric password input hides the typed digits of the command code.
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请口令验证码");
                authCodeEdit.setText("");
                authCheckButton.setText(authTypeList.get(0).label);
            }
        } else {
            // With several methods, the button shows the label of the method matching checkType.
            // If none matches, its text is left as it was.
            for (int i = 0; i < authTypeList.size(); i++) {
                if (authTypeList.get(i).value == checkType) {
                    authCheckButton.setText(authTypeList.get(i).label);
                    break;
                }
            }
            if (checkType == 0) {
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                authCodeImage.setVisibility(View.VISIBLE);
                authCheckButton.setVisibility(View.VISIBLE);
                authCodeEdit.setHint("请输入验证码");
            } else {
                authCodeImage.setVisibility(View.GONE);
                authCheckButton.setVisibility(View.VISIBLE);
                authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                authCodeEdit.setHint("请输入口令验证码");
                authCodeEdit.setText("");
            }
        }
        // safeType then drives checkAuthCode, refreshAuthCode, the showAuthCodeDialog default and
        // the safePwd rule in sendLoginRequest.
        safeType = checkType;
    }

    /**
     * 点击选择券商
     */
    private TextView.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the rl_account row opens the broker list. The chosen broker comes back as a
            // BrokersEvent to onEvent.
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Broker choice is offered only when the ini qsdm is 0. A saved code of 0 counts as no broker
     * chosen; otherwise the saved code and name are applied through updateBrokers, which also
     * reloads the trade config.
     */
    public void initBrokers() {
        /*配置文件中券商代码为0时，才显示券商选择*/
        if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
            if (this.app.spUtils.getInt("brokers_code") != 0) {
                this.app.mBrokersInfo = new BrokersInfo();
                this.app.mBrokersInfo.qsdm = this.app.spUtils.getInt("brokers_code");
                this.app.mBrokersInfo.qsName = this.app.spUtils.getString("brokers_name");
                updateBrokers(this.app.mBrokersInfo);
            } else {
                brokerNameView.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker row stays clickable only when no broker is set or isGpLogin is false.
            if (this.app.mBrokersInfo == null || (!this.app.isGpLogin)) {
                findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }


    /**
     * Delivered on the main thread, so views can be updated here. The choice is saved so
     * initBrokers restores it on the next visit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokersInfo = event.getBrokers();
        if (brokersInfo == null) return;
        updateBrokers(brokersInfo);
        this.app.spUtils.putInt("brokers_code", brokersInfo.qsdm);
        this.app.spUtils.putString("brokers_name", brokersInfo.qsName);
    }

    private void updateBrokers(BrokersInfo brokersInfo) {
        brokerNameView.setText(brokersInfo.qsName);
        this.app.mBrokersInfo = brokersInfo;
        String qsIconStr = "appicon_" + brokersInfo.qsdm;
        // getIdentifier returns 0 when no "appicon_<code>" mipmap exists; the generic login icon
        // is used then.
        int imgId = getResources().getIdentifier(qsIconStr, "mipmap", context.getPackageName());
        L.i(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIconView.setImageResource(imgId);

        /*更新地址*/
        HashSet<String> addressSet = new HashSet<>();
        // Server addresses come from two sources, the saved "addr_list" and the bundled
        // brokers.cfg. An entry is kept only if it contains the broker name and not "股票", and only
        // its part before the first "|" is stored.
        String serverAddrList = this.app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            L.i(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" caps how many keys addr1, addr2 and so on are read. The loop also
            // stops at the first key that is missing.
            int addressCount = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= addressCount; i++) {
                String svrAddr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(svrAddr)) {
                    break;
                }

                if (svrAddr.contains(brokersInfo.qsName) && !svrAddr.contains("股票")) {
                    L.i(TAG, "serveraddr:" + svrAddr);
                    // The HashSet drops an address found in both sources, but the resulting list
                    // order does not follow the sources.
                    addressSet.add(svrAddr.split("\\|")[0]);
                }
            }
        }

        /*更新地址*/
        MIniFile tradeCfg = new MIniFile();
        String strCfg = tradeCfg.getFromAssets(context, "brokers.cfg");
        tradeCfg.setData(strCfg);

        String strAddrList = tradeCfg.ReadString("addr_list", "add", "");
        L.i(TAG, "addrList=" + strAddrList);
        int addrCount = countOccurrences(strAddrList, "|");
        for (int i = 1; i <= addrCount; i++) {
            String strAddr = STD.getPara(strAddrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(strAddr)) {
                break;
            }

            if (strAddr.contains(brokersInfo.qsName) && !strAddr.contains("股票")) {
                L.i(TAG, "localaddr:" + strAddr);
                addressSet.add(strAddr.split("\\|")[0]);
            }
        }

        List<String> networkAddressList = new ArrayList<>();
        networkAddressList.addAll(addressSet);

        for (String address : networkAddressList) {
            L.i(TAG, "Final addr--->" + address);
        }
        // The merged list is stored as "addr_trade_qq", which is also what showTradeAddressDialog
        // lists. The connect list is that set passed through filterFunctionIds with the saved
        // selection.
        this.app.spUtils.putArray(networkAddressList, "addr_trade_qq");
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

        // The trade config is reset and reloaded so account types and safety methods come from the
        // newly chosen broker.
        this.app.resetConfigurationFile();
        tradeConfig = this.app.getTradeCfg();
        loadTradeConfig();
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // With SMS verification on and no phone saved, phone verification runs first under request
        // code 1. A cancel there closes this screen in onActivityResult.
        if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(this.app.spUtils.getString("phone"))) {
            Intent intent = new Intent(this, AuthCodeActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        }

        setContentView(R.layout.ql_activity_login_qq);
        // Later steps dereference app, so it is set here next to the layout.
        app = QlMobileApp.getInstance();
    }


    @Override
    protected void initView() {
        try {
            // fromPage stays -1 when no page code is passed, which makes onLoginSuccess only save
            // the account.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Read once. Later changes to the ini are not seen by this screen.
        authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
        titleView = findViewById(R.id.tv_title); // 标题
        backView = findViewById(R.id.tv_back);     // 返回
        brokerNameView = findViewById(R.id.tv_qs); // 券商名称
        brokerIconView = findViewById(R.id.iv_qsicon);// 券商LOGO
        accountEdit = findViewById(R.id.et_user);    // 账号编辑Edittext
        passwordEdit = findViewById(R.id.et_pwd);    // 密码编辑Edittext
        accountTypeView = findViewById(R.id.tv_type);    //账号类型
        loginButton = findViewById(R.id.btn_login_trade);    // 登录按钮
        popupLayout = findViewById(R.id.layout_loginqq_on);  // 登录时长选择布局
        minuteView = findViewById(R.id.tv_loginqq_minute);   // 选择登录时间（分钟）
        accountIcon = findViewById(R.id.iv_user);        // 账户管理图标
        authCodeEdit = findViewById(R.id.et_authCode);    // 验证码
        authCodeImage = findViewById(R.id.iv_authCode);  // 验证码图标
        authCodeLayout = findViewById(R.id.rl_login_authcode);  // 验证码区域布局
        clearView = findViewById(R.id.tv_clear);       // 清空账号信息
        prefs = SPUtils.getInstance(this);
        // COUNTQQ is the highest saved account slot number. saveAccount increments it for the next
        // slot.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        authCheckButton = findViewById(R.id.bt_check);   // 安全方式选择按钮
        accountEdit.addTextChangedListener(accountTextWatcher);

        ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);

        /*如果合规弹窗 可见*/
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            initPrivacyCheckBox(R.id.cb_agree);
        }
    }

    @Override
    protected void initData() {
        // initBrokers may already call loadTradeConfig through updateBrokers; the second call
        // rebuilds the same lists.
        initBrokers();
        loadTradeConfig();
        titleView.setText(R.string.ql_option_trade_login);
        try {
            // The field is prefilled from the caller's extra or, failing that, the last saved
            // account. fromPage 3 starts blank instead of using the saved one.
            String zjzh = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if (fromPage == 3) {
                    zjzh = "";
                } else {
                    zjzh = app.spUtils.getString("account_qq");
                }
            }
            // The raw account is kept in zjzhAccount while the field shows the masked form.
            // onClick passes both to replaceIfMasked.
            zjzhAccount = zjzh;
            accountEdit.setText(StringUtils.maskSensitive(zjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());

        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // A saved session length wins and is copied into app.ProgressTimeQQ; otherwise the app's
        // current value is shown.
        String minute = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(minute)) {
            minuteView.setText(minute + "分钟");
            app.ProgressTimeQQ = minute;
        } else {
            minuteView.setText(app.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Computed here so the first tap of login has an address list even when updateBrokers did
        // not run.
        tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
    }


    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        popupLayout.setOnClickListener(this);
        accountIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // Touching the password field goes through ListenerUtil.onTouchListener with
        // keyBoardDialog.
        passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }


    @Override
    protected void initParams() {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checks run in order: network, account, password, auth code, privacy box, then
        // phone-state permission. The first one that fails stops the login.
        if (id == R.id.btn_login_trade) { // 交易按钮
            String userName = accountEdit.getText().toString().trim();
            tradePassword = passwordEdit.getText().toString().trim();
            // 验证网络
            if (!NetUtils.isNetWorkConnected(this)) {
                showErrorMessage("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(userName)) {
                showToast("输入账户不能为空！");
                return;
            } else {
                // The account used comes from replaceIfMasked of the typed text and the stored raw
                // account.
                userName = StringUtils.replaceIfMasked(userName, zjzhAccount);
                accountName = userName;
            }
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("输入密码不能为空！");
                return;
            }
            if (checkAuthCode()) {
                if (!isPrivacyChecked(R.id.cb_agree)) return;

                // Without the permission, only the tip is shown here. onRequestPermissionsResult
                // with code 122 connects whether access is granted or denied.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    L.i(TAG, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(this);
                } else {
                    L.i(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    // This only opens the connection. The login itself is sent when reply 100 with
                    // arg1 0 arrives.
                    connectTradeServer(tradeAddressList);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {  // 展示pop
            loginPopup = new LoginPopupWindow(this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();
                // The chosen minutes are saved under "ProgressTimeQQ_progress", which initData
                // reads on the next visit.
                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String value) {
                        minuteView.setText(value + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress", value);
                        app.ProgressTimeQQ = value;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            // Callers from page 2 or 9 get RESULT_CANCELED; other callers get no explicit result.
            cancelLoginResult();
            finish();
        } else if (id == R.id.iv_user) { // 账号管理
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            // A chosen account comes back with result 577 in onActivityResult.
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {  // 验证码图片
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            L.i(TAG, "点击选择账号类型" + accountTypeList.size());
            // With at most one account type there is nothing to choose, so the tap is ignored.
            if (accountTypeList.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeList);
        } else if (id == R.id.bt_check) {
            // With at most one safety method there is nothing to choose, so the tap is ignored.
            if (authTypeList.size() <= 1) {
                return;
            }
            showAuthCodeDialog(authTypeList);
        } else if (id == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * 保存当前账户,到sp
     */
    private void saveAccount() {
        // Each save takes a new slot, "QQ_Account" followed by the incremented counter: COUNTQQ 2
        // writes slot 3.
        app.COUNTQQ += 1;
        Account account = new Account();
        String userName = accountName;
        String tradePassword = this.tradePassword;
        String title = userName;
        account.accName = title;
        account.accPwd = tradePassword;
        // Stores the shareholder numbers returned at login (gdzhList) with the name and password.
        for (AccountInfo.StockHolderInfo accountInfo1 : app.qqAccountInfo.gdzhList) {
            String gdNo = accountInfo1.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdNo;
            account.lst.add(shares);
        }

        AccountTool.saveUser(account, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * 保存登录成功时间
     */
    private void saveLoginTime() {
        // Stored as local time text under "login_time_qq".
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        String time = dfs.format(new Date());// new Date()为获取当前系统时间
        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq", time + "");
    }

    /**
     * 移除同名的已存账户后重新保存当前账户
     */
    private void saveQqAccount() {

        // Scans slots 0 to COUNTQQ and clears the first one holding the same account name. Slots
        // are not compacted: with COUNTQQ 3 and a match in slot 1, slot 1 is cleared and the
        // account is saved again in slot 4.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountTool.getUser(gson, prefs, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountTool.getUser(gson, prefs, "QQ_Account" + i).accName, accountName)) {
                AccountTool.clearUser(prefs, "QQ_Account" + i);
                break;
            }
        }
        saveAccount();
        // The counter is saved so initView restores the next free slot number.
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * 取消本次操作
     */
    private void cancelLoginResult() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * 选择账户类型
     * display：要显示的条目
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> sparseArray) {
        /*将数据转为string 数组*/
        String[] display = new String[sparseArray.size()];
        // If the current type is not in the list, the first entry is preselected. When codes
        // repeat, the last match wins.
        int defaultIndex = 0;
        for (int i = 0; i < sparseArray.size(); i++) {
            /*查找默认选中项*/
            if (sparseArray.get(i).value == accountType) {
                defaultIndex = i;
            }
            display[i] = sparseArray.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(display, defaultIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int index) {
                // The choice is saved so loadTradeConfig restores it, and the label follows the
                // same code 7 rule.
                app.spUtils.putInt("account_type_qq", sparseArray.get(index).value);
                accountType = sparseArray.get(index).value;
                if (sparseArray.get(index).value == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 选择安全码
     */
    private void showAuthCodeDialog(final SparseArray<KeyValue> sparseArray) {
        String[] display = new String[sparseArray.size()];
        int defaultIndex = 0;
        for (int i = 0; i < sparseArray.size(); i++) {
            if (sparseArray.get(i).value == safeType) {
                defaultIndex = i;
            }
            display[i] = sparseArray.get(i).label;
        }
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(display, defaultIndex, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int index) {
                // The choice is saved for updateAuthCodeView. Type 0 regenerates the image code;
                // other types hide it and clear the field for the command code.
                app.spUtils.putInt("auth_code_qq", sparseArray.get(index).value);
                safeType = sparseArray.get(index).value;
                if (sparseArray.get(index).value == 0) {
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
                authCheckButton.setText(choice);
            }
        });
        dialog.show();
    }

    /**
     * 登录数据整合
     */
    public void login(String accountName, String password, int accountType) {
        // Tries to find the external IP first. On failure the local IP is sent instead, so the
        // login is sent either way.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doSuccess(String result) {
                sendLoginRequest(accountName, password, accountType, result);
            }

            @Override
            public void doFailure() {
                sendLoginRequest(accountName, password, accountType, NetUtils.getLocalIpAddress());
            }
        });
    }

    private void sendLoginRequest(String accountName, String password, int accountType, String ip) {
        L.i(TAG, "IMEI:" + app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 6;
        bean.market = 0;
        bean.account = accountName;
        bean.tradePwd = password;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = NetUtils.getLocalMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = app.ql_version;
        bean.code_yyb = app.yybCode;
        // phoneOs is the device model and Android release joined by a comma.
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        /*安全方式为4时带上口令*/
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }

        bean.fileVersion = app.fileVersion;
        // Without a trade connection nothing is sent, but the bean below is still saved.
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
        /*只需保留最后一个登录实例*/
        app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    private void connectTradeServer(List<String> addressList) {
        // Reset so showErrorDialog can show failures from this attempt.
        addressDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        List<String> tradeList = addressList;
        // initQqTradeNet builds the trade connection from the list. A null connection means there
        // was no usable address.
        app.initQqTradeNet(tradeList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
        // A closed connection is started through startKeepAlive, while an open one calls
        // startConnection. Replies go to mainHandler, installed just above.
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }


    /**
     * label is the text shown in choosers; value is the code saved to preferences and sent to the
     * server.
     */
    private static class KeyValue {
        public String label = "";
        public int value;
    }


    /**
     * 弹出修改登录密码
     */
    private void showModifyPwdDialog() {
        // The three fields of ql_dialog_command_pwd are read and checked in modfiyPwd when the
        // dialog's confirm choice fires.
        View dialogView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        final MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(dialogView, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String choice, int index) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }



    /**
     * Empty old, new or confirm fields, or a mismatch between new and confirm, stop with a toast
     * before anything is sent.
     */
    public void modfiyPwd(View lauoutView) {
        EditText pwdEt = lauoutView.findViewById(R.id.et_pwd);
        EditText newPwdEt = lauoutView.findViewById(R.id.et_newPwd);
        EditText confirmPwdEt = lauoutView.findViewById(R.id.et_confirmPwd);
        String pwd = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入原密码");
            return;
        }
        String newPwd = newPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confrimPwd = confirmPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(confrimPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!TextUtils.equals(newPwd, confrimPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }

        // Set before sending, so reply arg1 25 stores the new value as the command password.
        commandPassword = newPwd;
        // Password type 4 is sent with the change.
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * 修改密码
     */
    private void sendModifyPwd(String pwd, String newPwd, int type) {
        ModfiyPwdBean bean = new ModfiyPwdBean();
        // Account and trade password come from mBasicInfo as stored at the successful login reply.
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = type;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * 显示服务器错误信息
     */
    private void showErrorDialog(String message) {
        // Silent while the server list is open, so a failed attempt does not cover it.
        if (addressDialogShowing) {       // 已显示服务器列表选择框
            return;
        }
        try {
            // An open dialog is closed first so only the newest message is shown.
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(this, "提示", message, null, true);
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK opens the server list so the user can retry on another address.
                    showTradeAddressDialog();
                    messageDialog.dismiss();
                }
            });
            messageDialog.show();
        } catch (Exception e) {
            L.e(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * 显示交易服务器地址选择框
     */
    private void showTradeAddressDialog() {
        // Lists every stored address, not the filtered connect list.
        List<String> tradeAddressList = app.spUtils.getArray("addr_trade_qq");
        // The address currently connected, used to mark and preselect its row.
        String mentionServer = app.mConnectAddress.qqAddress;

        if (tradeAddressList == null || tradeAddressList.size() < 1) {
            return;
        } else {
            final List<String> addressList = tradeAddressList;
            int selectedIndex = 0;

            List<String> addressShowlist = new ArrayList<>();
            int index = 0;
            for (String tmpAddress : tradeAddressList) {
                // The row text is the second "|" field of the stored entry. The entry that equals
                // the connected address gets the current-server suffix.
                String strValue = STD.getValue(tmpAddress, 2, '|');
                if (TextUtils.equals(tmpAddress, mentionServer)) {
                    /*添加是否当前登录地址*/
                    strValue += " (当前连接服务器)";
                    selectedIndex = index;
                }
                addressShowlist.add(strValue);
                index++;
            }

            addressDialogShowing = true;
            SingleChoiceDialog choiceDlg = new SingleChoiceDialog(this);
            choiceDlg.setTitle("选择交易服务器");
            choiceDlg.setData(addressShowlist, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
                @Override
                public void onSelected(String item, int position) {
                    List<String> tradeList = new ArrayList<>();
                    // Reconnects with just the picked address. Login then proceeds through the
                    // normal replies.
                    tradeList.add(addressList.get(position));
                    L.i("address==选择==>" + tradeList.get(0));
                    connectTradeServer(tradeList);

                    addressDialogShowing = false;
                }
            });
            choiceDlg.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling phone verification (request 1) closes this screen.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            // Result 577 carries the account picked in account management; the raw value is kept
            // and the field shows it masked.
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                // Granted: device identifiers are read. Denied: placeholders are used. Both cases
                // connect, so the login goes ahead without the permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                    app.ICCID = NetUtils.getICCID(activity);
                    app.LINENUMBER = NetUtils.getLineNumber(activity);
                    connectTradeServer(tradeAddressList);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";   // 未获取到设备号
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTradeServer(tradeAddressList);
                }

            }
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //是否禁止截屏，true代表禁止
        if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
