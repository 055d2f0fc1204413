/*
 * Drives the option trading login screen. It loads the account type and security method choices
 * from the trade config, restores the last account and the auto-login interval, and checks the
 * input before connecting. connectTrade hands mainHandler to app.mTradeqqNet, and network replies
 * are handled in dispatchMessage, which then sends the login request, shows errors or the server
 * chooser, or finishes the login. After a successful login the flow may pass through an account
 * hint, risk dialogs, an evaluation dialog or a forced password change before finishLogin saves
 * the account history and closes the host activity. A broker choice arrives as a BrokersEvent, and
 * applyBroker rebuilds the server address list from it; most state is kept in the shared app
 * object and its spUtils preferences.
 */
package com.brisavex.ui.qlmoni.login;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves the login button, the auto-login row, account history, the picture code
 * image, the account type arrow, the security method button and the clear link; bindClickListeners
 * registers them all.
 */
public class QlMoNiQLLoginQQFragment extends BaseFragment implements View.OnClickListener
{
    private static final String logTag = QlMoNiQLLoginQQFragment.class.getSimpleName();
    /**
     * Passed to AccountTool to serialize and read back the saved account history entries.
     */
    public Gson gson = new Gson();
    private TextView tvBrokerName; // 券商选择
    private ImageView ivBrokerIcon;
    private EditText etUser; // 交易账号
    private EditText etPwd; // 密码
    private TextView tvAccountType;
    private Button btnLogin;// 登录
    private TextView tvLoginQqMinute;// 间隔时间
    private LinearLayout layoutLoginQqOn;// 自动登录
    private LoginPopupWindow loginPopup;
    /**
     * Preference store holding the account history keys QQ_Account<n>; assigned in initData.
     */
    public SPUtils userSpUtils;
    private ImageView ivUser; //展开账号历史记录
    private EditText etAuthCode;
    private ImageView ivAuthCode;//认证码图标
    private RelativeLayout authCodeLayout;
    /**
     * Compared with the typed code in checkAuthCode and replaced by every refreshAuthCode call.
     */
    private String authCode;  //随机产生的认证码
    private Button btCheck;//选择安全方式

    /**
     * Unmasked account kept while etUser shows a masked form; filled from the saved account_qq
     * preference in initView or from the account manager result.
     */
    private String accountZjzh;
    /**
     * Account that is actually sent at login and stored in history, derived in onClick from the
     * typed text and accountZjzh.
     */
    private String accountName;
    /**
     * Read from etPwd on the login click and again when the connection reply arrives, then copied
     * into app.qqAccountInfo once the login is accepted.
     */
    private String tradePwd;
    private int accountType;//账号类型: 7.客户号, 其它为资金账号

    /**
     * Taken from the auth_code_qq preference or the first configured method; sendTradeLogin sends
     * the typed code only when it is 4, and case 102 of dispatchMessage may switch it to 1.
     */
    private int safeType;//安全方式, 0.认证码

    private TextView tvClear;// 清除

    /**
     * Read from LoginAuthCode/authcode in initData with default 0; only 1 shows the picture code
     * layout and makes checkAuthCode compare the input.
     */
    private int authCodeMode = -1; // 界面弹出验证窗口，0.不弹出，1.弹出，-1.没有定义
    private AuthCode authCodeGen = new AuthCode();

    /**
     * Both arrays are keyed by position 0..n-1 in config order, so get(i) matches the index of the
     * item picked in a choice dialog.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    private SparseArray<KeyValue> authCodeTypes = new SparseArray<KeyValue>();

    /**
     * One config choice: the label shown to the user and the numeric code saved to preferences and
     * sent at login.
     */
    private class KeyValue
    {
        public int code;
        public String label = "";
    }

    /**
     * Loaded on first use in loadTradeConfig and replaced by applyBroker after the configuration
     * file is reset.
     */
    private MIniFile tradeCfg = null;

    /**
     * Attached to rl_account by initBase only when no broker is known or app.isGpLogin is false;
     * the chosen broker comes back as a BrokersEvent.
     */
    private View.OnClickListener brokerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.rl_account)
            {
                Intent intent = new Intent(context, QLSelectBrokersActivity.class);
                startActivity(intent);
            }
        }
    };

    //显示风险
    private void showRiskTable()
    {
        // Shows the risk level table page from feng_xian_url with one button; the button spec uses
        // value,label pairs joined by '|', as in showEvaluationDialog.
        Bundle data = new Bundle();
        data.putString("dialog_title", "风险等级对照表");
        data.putString("data_url", getString(R.string.feng_xian_url));
        data.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(data);
        sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton()
        {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item)
            {
                try
                {
                    // Leads back to the risk prompt; if showRiskInfo throws, dismiss is skipped
                    // and the error is only logged.
                    showRiskInfo();
                    sdxDialog.dismiss();
                }
                catch (Exception ex)
                {
                    L.e(ex.getMessage());
                }
            }
        });
        sdxDialog.show(getFragmentManager(), "");
    }

    /**
     * Shows the server's RiskInfo text with buttons built from MutualInfo; when there is no risk
     * text the login goes straight to finishLogin.
     */
    private void showRiskInfo()
    {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo))
        {
            Bundle data = new Bundle();
            data.putString("dialog_content", riskInfo);
            data.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(data);
            final String forceRiskBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;// 是否强制约束
            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton()
            {
                @Override
                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item)
                {
                    // Each button press draws a new picture code first, so a later retry on this
                    // screen needs the fresh code.
                    refreshAuthCode();
                    sdxDialog.dismiss();
                    String mutualBJ = app.qqAccountInfo.mBasicInfo.MutualBJ; // 是否需要提交
                    // Value 0 only submits the answer, and only when MutualBJ is 1, leaving the
                    // user on this screen; values 1 and 2 finish the login, submitting first when
                    // MutualBJ is 1.
                    if("0".equals(item.value))
                    {
                        if ("1".equals(mutualBJ))
                        {
                            submitRisk(item.value);
                        }
                    }
                    else if("1".equals(item.value)
                            || "2".equals(item.value))
                    {
                        if ("1".equals(mutualBJ))
                        {
                            submitRisk(item.value);
                            finishLogin();
                        }
                        else
                        {
                            finishLogin();
                        }
                    }
                    else if("3".equals(item.value)
                            || "4".equals(item.value))
                    {
                        // Values 3 and 4 open QQBIniURL: a web address goes to the browser through
                        // ACTION_VIEW, anything else opens RiskCheckActivity with from_where 1;
                        // the login is not finished in this branch.
                        String qqbIniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(qqbIniUrl))
                        {
                            if (qqbIniUrl.toLowerCase().startsWith("http")
                                    || qqbIniUrl.toLowerCase().startsWith("https"))
                            {
                                Intent intent1 = new Intent();
                                intent1.setAction(Intent.ACTION_VIEW);
                                intent1.setData(Uri.parse(qqbIniUrl));
                                startActivity(intent1);
                            }
                            else
                            {
                                try
                                {
                                    Intent intent1 = new Intent(getActivity(), RiskCheckActivity.class);
                                    Bundle data = new Bundle();
                                    data.putInt("from_where", 1);
                                    intent1.putExtras(data);
                                    getActivity().startActivity(intent1);
                                }
                                catch (Exception ex)
                                {
                                    L.e(ex.getMessage());
                                }
                            }
                        }
                    }
                    else if("99".equals(item.value))
                    {
                        // Value 99 reopens the risk table, whose button leads back to this prompt.
                        showRiskTable();
                    }
                    else if ("8".equals(item.value))
                    {
                        // Value 8 sends a trade base query with the stored account and password;
                        // the reply goes to whatever handler is already set on mTradeqqNet.
                        TradeBaseBean bean = new TradeBaseBean();
                        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

                        if (app != null)
                        {
                            if (app.mTradeqqNet != null)
                            {
                                app.mTradeqqNet.sendTradeBaseQuery(bean);
                            }
                        }
                    }
                }
            });

            sdxDialog.show(getFragmentManager(), "riskInfo");
        }
        else
        {
            finishLogin();
        }
    }

    /**
     * 检查认证码
     */
    private boolean checkAuthCode()
    {
        // Methods other than 0 use the password-style input instead, so nothing is checked here.
        if (safeType != 0)
        {
            return true;
        }

        String code = etAuthCode.getText().toString().trim();

        // The picture code is enforced only when authCodeMode is 1; the comparison is exact, and a
        // wrong entry gets a new code drawn.
        if (authCodeMode == 1)
        {
            if (code.length() < 1)
            {
                showMessageDialog("请输入验证码!");
                return false;
            }
            else if (!authCode.equals(code))
            {
                showMessageDialog("验证码不正确!");
                refreshAuthCode();
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * 动态生成验证码图片
     */
    private void refreshAuthCode()
    {
        // Generates a 4 character code and draws it into the image view's background.
        authCode = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // In debug builds the code is filled in for the user when safeType is 0; outside debug
        // builds the field is cleared.
        if (QlMobileApp.getInstance().getIsDebug())
        {
            if (safeType == 0)
            {
                etAuthCode.setText(authCode);
            }
        }
        else
        {
            etAuthCode.setText("");
        }
    }

    //登录成功后处理流程
    private void finishLogin()
    {
        // loginType 1 forces the password change dialog, and the login is marked done only when
        // dispatchMessage later receives case 100 with arg1 25.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType))
        {
            showModifyPwdDialog();
        }
        else
        {
            // The flag is set before saveLoginState posts the sticky LoginEvent, then the time is
            // recorded and the host activity is closed.
            app.isTradeLogin = true;
            saveLoginState();
            saveLoginTime();
            getActivity().finish();
        }
    }


    private void loadTradeConfig()
    {
        // 加载配置
        if (tradeCfg == null)
        {
            tradeCfg = app.getTradeCfg();
        }

        // Both values hold entries separated by '|', with the fields inside each entry separated
        // by ','.
        String szAccoutType = tradeCfg.ReadString("login", "账号类型", "");
        String szSafeType = tradeCfg.ReadString("login", "安全方式", "");

        // Kept on app and sent as fileVersion in every login request.
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(logTag, "账号类型:" + szAccoutType);
        L.i(logTag, "安全方式:" + szSafeType);

        // Splitting an empty string still yields one empty entry, so a missing setting hides the
        // account type arrow rather than leaving the array empty.
        String[] array = szAccoutType.split("\\|");
        accountTypes.clear();
        if (array.length <= 1)
        {
            ((View) rootView.findViewById(R.id.iv_accType)).setVisibility(View.GONE);
        }

        if (array.length > 0)
        {
            KeyValue item;
            for (int i = 0; i < array.length; i++)
            {
                item = new KeyValue();
                // Account type entries take the label from field 1 and the code from field 2;
                // field 3 is read but its value is not used.
                item.label = STD.getValue(array[i], 1, ',');
                item.code = STD.getValueInt(array[i], 2, ',');
                // 其它字段
                STD.getValueInt(array[i], 3, ',');
                accountTypes.put(i, item);
            }
        }

        // A saved choice wins, otherwise the first configured type is used; code 7 is labelled as
        // customer number and any other code as fund account.
        int type = app.spUtils.getInt("account_type_qq", -1);
        if (type == -1)
        {
            type = accountTypes.get(0).code;
        }
        if (type == 7){
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = type;

        // Security method entries keep the code in field 3 rather than field 2, the reverse of
        // account type entries.
        String[] safeArray = szSafeType.split("\\|");
        authCodeTypes.clear();
        if (array.length > 0)
        {
            KeyValue item;
            for (int i = 0; i < safeArray.length; i++)
            {
                item = new KeyValue();
                item.label = STD.getValue(safeArray[i], 1, ',');
                item.code = STD.getValueInt(safeArray[i], 3, ',');
                // 其它字段
                STD.getValueInt(safeArray[i], 2, ',');
                authCodeTypes.put(i, item);
            }
        }
        refreshAuthCodeUi();
    }

    //更新历史账号记录
    private void replaceSavedAccount()
    {
        // Scans QQ_Account0 through QQ_Account<COUNTQQ> and clears only the first entry whose
        // accName equals accountName, so a repeated login moves that account to a new, higher key.
        // Example: COUNTQQ 3 with a match at key 1 clears key 1, saveAccount writes key 4 and 4 is
        // stored.
        for (int i = 0; i < app.COUNTQQ + 1; i++)
        {
            if (AccountTool.getUser(gson, userSpUtils, "QQ_Account" + i) != null)
            {
                if (TextUtils.equals(AccountTool.getUser(gson, userSpUtils, "QQ_Account" + i).accName,
                        accountName))
                {
                    AccountTool.clearUser(userSpUtils, "QQ_Account" + i);
                    break;
                }
            }
        }

        saveAccount();
        // Persists the counter that saveAccount just raised; initData reads it back into
        // app.COUNTQQ.
        app.spUtils.putInt("QQACCOUNTVELUE",app.COUNTQQ);
    }

    private void refreshAuthCodeUi()
    {
        //加载安全方式
        if (authCodeTypes.size() > 0)
        {
            // Local variable shadows the field; the result is copied to the field at the end. A
            // saved code that no entry matches leaves the button text unchanged but is still
            // applied.
            int safeType = app.spUtils.getInt("auth_code_qq", -1);
            if (safeType == -1)
            {
                safeType = authCodeTypes.get(0).code;
            }

            // With one method there is nothing to choose: code 0 shows the picture code and hides
            // the method button, any other code shows that method's label on the button.
            if (authCodeTypes.size() == 1)
            {
                if (authCodeTypes.get(0).code == 0)
                {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                }
                else
                {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btCheck.setText(authCodeTypes.get(0).label);
                }
            }
            else
            {
                for (int i = 0; i < authCodeTypes.size(); i++)
                {
                    if (authCodeTypes.get(i).code == safeType)
                    {
                        btCheck.setText(authCodeTypes.get(i).label);
                        break;
                    }
                }
                if (safeType == 0)
                {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                }
                else
                {
                    ivAuthCode.setVisibility(View.GONE);
                    btCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            QlMoNiQLLoginQQFragment.this.safeType = safeType;
        }

    }

    private void saveLoginTime()
    {
        // Stores the local time as text under login_time_qq.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=new Date();
        String time=simpleDateFormat.format(date);

        L.e("当前时间：" + time);
        app.spUtils.putString("login_time_qq",""+time);
    }

    private void saveAccount() {
        // The counter is raised before the key is built, so the new entry lands one past the
        // highest index used so far.
        app.COUNTQQ++;

        Account account = new Account();
        String zjzh = accountName;
        // The password is saved empty; only the account name and one Shares entry per gdzh in
        // app.qqAccountInfo.gdzhList are kept.
        String pwd = "";

        account.accName = zjzh;
        account.accPwd = pwd;

        for(AccountInfo.StockHolderInfo holderInfo : app.qqAccountInfo.gdzhList) {
            String gdzh = holderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }

        AccountTool.saveUser(account,gson,userSpUtils, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * True while the server chooser is open; showErrorDialog does nothing then, and connectTrade
     * clears it again.
     */
    private boolean addressSelecting = false;
    private void showAddressChooser()
    {
        // Without stored addresses no chooser is shown and the flag stays unchanged.
        final List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        final String addrTemp = app.mConnectAddress.qqAddress;

        if (addresses == null || addresses.size() < 1)
        {
            return;
        }

        int select = 0;
        int idx = 0;

        List<String> array = new ArrayList<String>();
        String value;

        for (String address : addresses)
        {
            // Shows field 2 of each '|'-separated address; the entry equal to the current
            // qqAddress gets a suffix and is preselected.
            value = STD.getValue(address, 2, '|');

            if (TextUtils.equals(address, addrTemp))
            {
                value += " (当前连接服务器)";
                select = idx;
            }

            array.add(value);
            idx++;
        }
        addressSelecting = true;
        SingleChoiceDialog dialog = new SingleChoiceDialog(context);
        dialog.setTitle("选择交易服务器");
        dialog.setData(array, select, new SingleChoiceDialog.IOnClickListener() {
            @Override
            public void onSelected(String item, int position) {
                List<String> serverList = new ArrayList<String>();
                // Connects to just the picked address for this attempt; serverAddrs itself is not
                // changed.
                serverList.add(addresses.get(position));
                L.i("address==" + "选择" + "==>" + serverList.get(0));
                connectTrade(serverList);
                addressSelecting = false;
            }
        });
        dialog.show();
    }

    private void showModifyPwdDialog()
    {
        // Confirming calls modfiyPwd with the inflated view, which reads the three password fields
        // from it.
        final View commandView = LayoutInflater.from(context).inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(commandView, new MultifunctionDialog.IOnClickListener()
        {
            @Override
            public void onChoice(String item, int position)
            {
                modfiyPwd(commandView);
            }
        });
        dialog.show();
    }
    private String commandPwd;

    /**
     * Checks the old, new and confirm fields in that order, stopping with a toast at the first
     * empty one; new and confirm must match exactly after trimming.
     */
    public void modfiyPwd(View view)
    {
        EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd))
        {
            showToast("请输入原密码");
            return;
        }
        String newPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd))
        {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd))
        {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd))
        {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Kept so that case 100 with arg1 25 can store the new value as CommandPassWord; 4 is
        // passed as pwdType.
        commandPwd = newPwd;
        submitModifyPwd(pwd, newPwd, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the SMS verification started in getLayoutId; cancelling it closes the host
        // activity.
        if (Activity.RESULT_CANCELED == resultCode && requestCode == 1)
        {
            getActivity().finish();
        }
        // Result 577 comes from the account manager opened with request 0; the full account is
        // kept and only a masked form is shown, with the cursor moved to the end.
        if(resultCode == 577)
        {// 账户管理返回数据
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            etUser.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.btn_login_trade)
        {
            // Checks run in the order network, account, password, picture code, permission; each
            // failure stops the login here.
            String user = etUser.getText().toString().trim();
            tradePwd = etPwd.getText().toString().trim();

            if (!NetUtils.isNetWorkConnected(context))
            {
                showMessageDialog("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(user))
            {
                showToast("输入账户不能为空！");
                return;
            }else{
                // accountName is derived from the typed text and the stored unmasked accountZjzh
                // through replaceIfMasked.
                accountName = StringUtils.replaceIfMasked(user, accountZjzh);
            }
            if (TextUtils.isEmpty(tradePwd))
            {
                showToast("输入密码不能为空！");
                return;
            }

            if (checkAuthCode()){
                // Without READ_PHONE_STATE only the permission tip is shown and no connection is
                // made on this path.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    L.i(logTag, "READ_PHONE_STATE Permission Denied");
                    PermissionTipDialogUtils.getInstance().showPermissionTip(getActivity(), null, false);
                } else
                {
                    L.i(logTag, "READ_PHONE_STATE Permission 已授权");
                    // Device identifiers are stored on app before connecting because
                    // sendTradeLogin reads them from there.
                    app.IMEI = NetUtils.getIMEI(getActivity());
                    app.IMSI = NetUtils.getIMSI(getActivity());
                    app.ICCID = NetUtils.getICCID(getActivity());
                    app.LINENUMBER = NetUtils.getLineNumber(getActivity());
                    connectTrade(serverAddrs);
                }
            }
        }
        else if (id == R.id.layout_loginqq_on)// 自动登录
        {
            loginPopup = new LoginPopupWindow(getActivity(),0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if(loginPopup.isShowing()){
                loginPopup.dismiss();
            }else{
                loginPopup.showAtLocation(layoutLoginQqOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                loginPopup.isShowing();

                loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
                    @Override
                    public void onInput(String str) {
                        // The chosen interval is shown with a minutes suffix, saved under
                        // ProgressTimeQQ_progress and copied to app.ProgressTimeQQ; initView
                        // restores it on the next visit.
                        tvLoginQqMinute.setText(str + "分钟");
                        app.spUtils.putString("ProgressTimeQQ_progress",str);
                        app.ProgressTimeQQ = str;
                    }
                });
            }
        }
        else if (id == R.id.iv_user)
        {
            // Opened with request 0 and marker 13; the chosen account returns through
            // onActivityResult with result 577.
            Intent intentAccount = new Intent(getActivity(), AccountManageActivity.class);
            intentAccount.putExtra("from_which_page_account", 13);
            startActivityForResult(intentAccount, 0);
        }
        else if (id == R.id.iv_authCode)
        {
            refreshAuthCode();
        }
        else if (id == R.id.iv_accType)
        {
            L.i(logTag, "点击选择账号类型" + accountTypes.size());
            // With one or no configured type there is nothing to choose, so the click is ignored.
            if (accountTypes.size() <= 1)
            {
                return;
            }
            showAccountTypeDialog(accountTypes);
        }
        else if (id == R.id.bt_check)
        {
            if (authCodeTypes.size() <= 1)
            {
                return;
            }
            showAuthCodeTypeDialog(authCodeTypes);
        }
        else if (id == R.id.tv_clear)
        {
            etUser.setText("");
        }
    }

    /**
     * Runs on the main thread because it updates views; an event without a broker is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event)
    {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null)
        {
            return;
        }
        applyBroker(brokers);
        // applyBroker has just rewritten addr_trade_qq, so the login server list is rebuilt from
        // it here.
        serverAddrs = filterByKeyword(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", brokers.qsdm);
        app.spUtils.putString("brokers_name", brokers.qsName);
    }


    /**
     * Keeps the clear link visible only while the account field holds text.
     */
    TextWatcher clearWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (s.length() > 0)
            {
                tvClear.setVisibility(View.VISIBLE);
            }
            else
            {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request 122 connects whether or not the permission was granted; without it IMEI and
            // IMSI get fixed marker strings and the other two identifiers are empty.
            case 122: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(context);
                    app.IMSI = NetUtils.getIMSI(context);
                    app.ICCID = NetUtils.getICCID(context);
                    app.LINENUMBER = NetUtils.getLineNumber(context);
                    connectTrade(serverAddrs);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(serverAddrs);
                }
            }
        }
    }

    /**
     * Saves the last account for initView, updates the history, then posts a sticky LoginEvent(1,
     * 3) so subscribers that register later still get it.
     */
    private void saveLoginState(){
        app.spUtils.putString("account_qq",accountName);
        replaceSavedAccount();
        EventBus.getDefault().postSticky(new LoginEvent(1, 3));
    }
    
    /**
     * Counts matches by searching again from one past each hit, so overlapping matches count.
     * Example: "a|b|c" with "|" finds index 1, then 3, then -1, giving 2.
     */
    private int countOccurrences(String source, String subString)
    {
        int start = -2;
        int count = 0;

        while (start != -1)
        {
            // -2 marks the first pass so the search starts at index 0; -1 from indexOf ends the
            // loop.
            if (start == -2)
            {
                start = -1;
            }

            start = source.indexOf(subString, start + 1);

            if (start != -1)
            {
                count += 1;
            }
        }
        return count;
    }

    private void connectTrade(List<String> serverList)
    {
        // Cleared so that errors from this attempt can show the error dialog again.
        addressSelecting = false;
        showProgress("登录中，请稍侯...");

        // initQqTradeNet builds app.mTradeqqNet from the given list; if it stays null the progress
        // is dropped and nothing is sent.
        app.initQqTradeNet(serverList);

        if (app.mTradeqqNet == null)
        {
            showToast("无期权交易连接地址");
            dismissProgress();
            return;
        }

        //把QlMoNiQLLoginQQFragment.this的handler传到TradeNet里
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());

        // A disconnected client starts its keep-alive, a connected one is asked to start the
        // connection with the given string; either way replies reach dispatchMessage through
        // mainHandler.
        if (!app.mTradeqqNet.isConnected())
        {
            app.mTradeqqNet.startKeepAlive();
        }
        else
        {
            app.mTradeqqNet.startConnection("20090514.01");
        }
    }

    /**
     * Shows the given text with confirm 0 and cancel 1; only confirm sends sendTradeBase1 with the
     * stored account and finishes the login, cancel closes the dialog and leaves the user here.
     */
    private void showEvaluationDialog(String str)
    {
        Bundle data = new Bundle();
        data.putString("dialog_title", "动态测评");
        data.putString("dialog_content", str);
        data.putString("dialog_button", "0,确认|1,取消");
        final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(data);
        sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton()
        {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item)
            {
                try
                {
                    if ("0".equals(item.value))
                    {
                        TradeBaseBean tradeBase = new TradeBaseBean();
                        tradeBase.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        tradeBase.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

                        if (app != null)
                        {
                            if (app.mTradeqqNet != null)
                            {
                                app.mTradeqqNet.sendTradeBase1(tradeBase);
                            }
                        }

                        finishLogin();
                    }
                    sdxDialog.dismiss();
                }
                catch(Exception ex)
                {
                    L.e(ex.getMessage());
                }
            }
        });
        sdxDialog.show(getFragmentManager(), "");
    }

    //提交风险评估
    private void submitRisk(String mutualValue)
    {
        // Sends the chosen button value with the stored account and password.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;

        if (app != null)
        {
            if (app.mTradeqqNet != null)
            {
                // The handler is set again so the reply reaches this fragment.
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery4(sdxInfo);
            }
        }
    }


    private DialogUtils errorDialog;
    private void showErrorDialog(String msgError)
    {
        // Skipped while the server chooser is open.
        if (addressSelecting) return;

        try
        {
            // Only one error dialog is kept: an open one is closed before the new one replaces it.
            if (errorDialog != null && errorDialog.isShowing())
            {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }

            errorDialog = new DialogUtils(context, "提示", msgError, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    // OK opens the server chooser so the user can try another server; cancel only
                    // closes the dialog.
                    showAddressChooser();
                    errorDialog.dismiss();
                }
            });
            errorDialog.show();
        }
        catch (Exception e)
        {
            L.e(logTag + "--->DialogShow:" + e.toString());
        }
    }

    //初始化基本信息
    public void initBase()
    {
        // Broker handling runs only when login/qsdm in the main ini reads 0; a saved nonzero
        // brokers_code then rebuilds app.mBrokersInfo and its server list through applyBroker.
        if (app.getMIniFile().ReadInt("login", "qsdm", -1) == 0)
        {
            if (app.spUtils.getInt("brokers_code") != 0)
            {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");

                applyBroker(app.mBrokersInfo);
            }
            else
            {
                tvBrokerName.setText("请选择券商");
            }

            ((View) rootView.findViewById(R.id.iv_accType)).setOnClickListener(this);
            // The broker row is clickable only when no broker is known or app.isGpLogin is false.
            if (app.mBrokersInfo == null || !app.isGpLogin)
            {
                ((View) rootView.findViewById(R.id.rl_account)).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Called at the end of initData, after every view it touches has been looked up.
     */
    protected void bindClickListeners() {
        btnLogin.setOnClickListener(this);
        layoutLoginQqOn.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(R.id.iv_accType).setOnClickListener(this);
        btCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        //短信登陆
        if (app.getMIniFile().ReadInt("SmsSwitch", "switch", 0) == 1)
        {
            // With SmsSwitch/switch at 1 and no saved phone, the SMS verification page opens with
            // request 1; cancelling it closes the activity in onActivityResult.
            if (TextUtils.isEmpty(app.spUtils.getString("phone")))
            {
                Intent intent = new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }

        return R.layout.ql_activity_login_qq;
    }

    @Override
    public void initView() {
        // Uses views bound in initData, so initData has to run first; initBase runs before
        // loadTradeConfig, and applyBroker inside it also calls loadTradeConfig.
        initBase();
        loadTradeConfig();
        //账号需要掩码显示
        String accSave = app.spUtils.getString("account_qq");

        if (!TextUtils.isEmpty(accSave))
        {
            accountZjzh = accSave;
            etUser.setText(StringUtils.maskSensitive(accSave));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }

        // A saved interval wins over the default held in app.ProgressTimeQQ.
        String autoTime = app.spUtils.getString("ProgressTimeQQ_progress");
        if(!TextUtils.isEmpty(autoTime)){
            tvLoginQqMinute.setText(autoTime + "分钟");
            app.ProgressTimeQQ = autoTime;
        } else {
            tvLoginQqMinute.setText(app.ProgressTimeQQ + "分钟");
        }

        // authCodeMode was read in initData; only 1 shows the picture code layout and draws the
        // first code.
        if (authCodeMode == 1){
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Builds the login server list from the stored addresses and the saved selection through
        // filterByKeyword.
        List<String> linkAddrs = app.spUtils.getArray("addr_trade_qq");
        String selectAddr = app.spUtils.getString("select_addr_trade_qq");
        serverAddrs = filterByKeyword(linkAddrs,selectAddr);
    }

    /**
     * Server list used by the login button and the permission result; rebuilt in initView and on
     * each BrokersEvent.
     */
    private List<String> serverAddrs;

    @Override
    public void initData() {
        rootView.findViewById(R.id.rl_title).setVisibility(View.GONE);
        // 认证码(图片)显示或不显示:
        // 0：   --不显示
        // 1：   --显示
        // 默认 0
        authCodeMode = this.app.getMIniFile().ReadInt("LoginAuthCode", "authcode", 0 );
        tvBrokerName = rootView.findViewById(R.id.tv_qs);
        ivBrokerIcon = rootView.findViewById(R.id.iv_qsicon);
        etUser = rootView.findViewById(R.id.et_user);
        etPwd = rootView.findViewById(R.id.et_pwd);
        tvAccountType = rootView.findViewById(R.id.tv_type);
        btnLogin = rootView.findViewById(R.id.btn_login_trade);
        layoutLoginQqOn = rootView.findViewById(R.id.layout_loginqq_on);
        tvLoginQqMinute = rootView.findViewById(R.id.tv_loginqq_minute);
        ivUser = rootView.findViewById(R.id.iv_user);
        etAuthCode = rootView.findViewById(R.id.et_authCode);
        ivAuthCode = rootView.findViewById(R.id.iv_authCode);
        authCodeLayout = rootView.findViewById(R.id.rl_login_authcode);
        tvClear = rootView.findViewById(R.id.tv_clear);

        userSpUtils = SPUtils.getInstance(context);

        // Restores the history counter saved by replaceSavedAccount so new entries keep numbering
        // after older ones.
        app.COUNTQQ = this.app.spUtils.getInt("QQACCOUNTVELUE");

        btCheck = rootView.findViewById(R.id.bt_check);

        etUser.addTextChangedListener(clearWatcher);

        bindClickListeners();
    }

    /**
     * 修改密码
     */
    private void submitModifyPwd(String pwd, String newPwd, int pwdType)
    {
        // Sends the old and new passwords together with the stored account and login password; the
        // result is handled in dispatchMessage under case 100.
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = pwdType;

        if (app != null)
        {
            if (app.mTradeqqNet != null)
            {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendModifyPassword(bean);
            }
        }
    }

    //处理交易网络通过Handler返回的消息，更新界面
    @Override
    public void dispatchMessage(Message msg) {
        // Cases 100, 106, 102 and 204 are handled; any other what value is ignored.
        switch (msg.what)
        {
            case 100:
            {
                // arg2 146 with arg1 0 follows the connection step: both passwords are reread from
                // their fields and the login request is sent.
                if(msg.arg2 == 146 && msg.arg1 == 0)
                {
                    tradePwd = etPwd.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    loginTrade(accountName, tradePwd, accountType);
                }
                else if (msg.arg1 == 1)
                {
                    // arg1 1 means the login was accepted; the chosen safeType, accountType and
                    // passwords are copied into app.qqAccountInfo before any later dialog reads
                    // them.
                    dismissProgress();
                    app.qqAccountInfo.mBasicInfo.safeType = safeType;
                    app.qqAccountInfo.mBasicInfo.accountType = accountType;
                    app.qqAccountInfo.mBasicInfo.PassWord = tradePwd;
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With qqSdxEnable the account hint, if any, is shown before the risk flow;
                    // otherwise the login completes at once.
                    if (app.qqSdxEnable)
                    {
                        String hint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(hint))
                        {
                            Bundle data = new Bundle();
                            data.putString("dialog_content", hint);
                            data.putString("dialog_button", getString(R.string.ql_ok));
                            final SDXFragmentDialog sdxDialog = SDXFragmentDialog.newInstance(data);
                            sdxDialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton()
                            {
                                @Override
                                public void onButtonClick(SDXFragmentDialog.MutualInfoItem item)
                                {
                                    sdxDialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            sdxDialog.show(getFragmentManager(), "accounthint");
                        }
                        else
                        {
                            showRiskInfo();
                        }
                    }
                    else
                    {
                        finishLogin();
                    }
                }
                else if (msg.arg1 == 25)
                {
                    // arg1 25 follows a password change from showModifyPwdDialog and completes the
                    // login the same way as finishLogin's else branch.
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    app.isTradeLogin = true;
                    saveLoginState();
                    saveLoginTime();
                    getActivity().finish();
                }
                else if (msg.arg2 == 18 && msg.arg1 == 0)
                {
                    // arg2 18 with arg1 0 and an MDBFNew payload shows Compwdforcmodiflag in the
                    // evaluation dialog.
                    if (msg.obj instanceof MDBFNew)
                    {
                        showEvaluationDialog(app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);
                    }
                }
            }
            break;
            case 106:
            {
                // 106 marks the login as not done; arg1 1 offers the server chooser, otherwise a
                // String payload is shown as a toast.
                app.isTradeLogin = false;
                dismissProgress();
                if (msg.arg1 == 1)
                {
                    showErrorDialog("连接交易服务器失败!");
                }
                else if (msg.obj instanceof String)
                {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
            }
            break;
            case 102:
            {
                if (msg.obj instanceof String)
                {
                    String strLog = (String) msg.obj;

                    // When login/qsdm reads 34 and the text carries the binding notice, the login
                    // is retried at once with safeType 1 and the progress stays shown.
                    if (app.getMIniFile().ReadInt("login", "qsdm", 0) == 34 &&
                            strLog.contains("您的账户已做过机器绑定"))
                    {
                        L.e("您的账户已做过机器绑定");
                        safeType = 1;
                        loginTrade(accountName, tradePwd, accountType);
                        return;
                    }
                    dismissProgress();
                    // Connection failures get the chooser dialog; other texts are shown only when
                    // no error dialog is open.
                    if (strLog.contains("连接交易服务器失败"))
                    {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    if (errorDialog == null || !errorDialog.isShowing())
                    {
                        showMessageDialog((String) msg.obj);
                    }
                }
                // Reached unless one of the branches above returned, so a retry needs a fresh
                // picture code.
                refreshAuthCode();
            }
            break;
            case 204:
            {
                // 204: the network state decides between the server chooser dialog and a plain
                // toast.
                dismissProgress();
                if (NetUtils.isNetWorkConnected(context))
                {
                    showErrorDialog("连接交易服务器失败!");
                }
                else
                {
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
            }
            break;
        }
    }

    private void showAuthCodeTypeDialog(final SparseArray<KeyValue> array)
    {
        // Preselects the entry whose code equals safeType, the last match winning and 0 by
        // default; picking saves the code under auth_code_qq so refreshAuthCodeUi restores it.
        int selectIndex = 0;
        final String[] items = new String[array.size()];
        for (int i = 0; i < array.size(); i++)
        {
            if (array.get(i).code == safeType)
            {
                selectIndex = i;
            }
            items[i] = array.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, selectIndex, new MultifunctionDialog.IOnClickListener()
        {
            @Override
            public void onChoice(String item, int position)
            {
                // Picking code 0 draws a fresh picture code; any other code hides the image and
                // clears the field for a typed password.
                app.spUtils.putInt("auth_code_qq", array.get(position).code);
                safeType = array.get(position).code;

                if (array.get(position).code == 0)
                {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                }
                else
                {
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


    private void showAccountTypeDialog(final SparseArray<KeyValue> array)
    {
        // Preselects the entry whose code equals accountType; picking saves it under
        // account_type_qq, which loadTradeConfig reads back on the next load.
        int selectIndex = 0;
        final String[] items = new String[array.size()];
        for (int i = 0; i < array.size(); i++)
        {
            if (array.get(i).code == accountType)
            {
                selectIndex = i;
            }
            items[i] = array.get(i).label;
        }

        MultifunctionDialog dialog = new MultifunctionDialog(getActivity());
        dialog.showChoiceWithSelection(items, selectIndex, new MultifunctionDialog.IOnClickListener()
        {
            @Override
            public void onChoice(String item, int position)
            {
                app.spUtils.putInt("account_type_qq", array.get(position).code);
                accountType = array.get(position).code;
                if (array.get(position).code == 7){
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    public void loginTrade(String user, String pwd, int acctType)
    {
        // Copies the arguments into finals so the IP callback can use them.
        final String account = user;
        final String tradePwd = pwd;
        final int accType = acctType;
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback()
        {
            @Override
            public void doFailure()
            {
                // When the public IP lookup fails the local address is used, so the login request
                // is sent in either case.
                sendTradeLogin(account, tradePwd, accType, NetUtils.getLocalIpAddress());
            }

            @Override
            public void doSuccess(String ipAddress)
            {
                sendTradeLogin(account, tradePwd, accType, ipAddress);
            }
        });
    }

    private void sendTradeLogin(String account, String tradePwd, int accountType, final String clientIp)
    {
        L.i(logTag, "IMEI:" + app.IMEI);

        // Builds the request from the arguments, the device identifiers stored on app and saved
        // settings.
        TradeLoginBean tradeLogin = new TradeLoginBean();
        tradeLogin.type = accountType;
        tradeLogin.att = 6;
        tradeLogin.market = 0;
        tradeLogin.account = account;
        tradeLogin.tradePwd = tradePwd;
        tradeLogin.phone = app.spUtils.getString("phone");
        tradeLogin.ip = clientIp;
        tradeLogin.mac = NetUtils.getLocalMacAddress(context);

        tradeLogin.imei = app.IMEI;
        tradeLogin.imsi = app.IMSI;
        tradeLogin.iccid = app.ICCID;
        tradeLogin.lineNumber = app.LINENUMBER;
        tradeLogin.version = app.ql_version;
        tradeLogin.code_yyb = app.yybCode;
        tradeLogin.phoneOs = Build.MODEL + "," + android.os.Build.VERSION.RELEASE;

        // Only safeType 4 sends the typed code as safePwd; any other method sends an empty
        // safePwd.
        if (this.safeType == 4)
        {
            tradeLogin.safeType = safeType;
            tradeLogin.safePwd = etAuthCode.getText().toString().trim();
        }
        else
        {
            tradeLogin.safeType = safeType;
            tradeLogin.safePwd = "";
        }
        tradeLogin.fileVersion = app.fileVersion;

        if (app != null)
        {
            if (app.mTradeqqNet != null)
            {
                //把QlMoNiQLLoginQQFragment.this的handler传到TradeNet里
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.login(tradeLogin);
            }
        }
        // The whole request is saved as JSON under qqlogin_info, even when no client existed to
        // send it.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLogin));
    }

    private void applyBroker(BrokersInfo brokers)
    {
        // Shows the broker name and stores the broker on app before the address lists are rebuilt.
        tvBrokerName.setText(brokers.qsName);
        app.mBrokersInfo = brokers;

        int iconId;
        // Looks up mipmap appicon_<qsdm>; 0 means no such resource, so login_icon is used.
        String iconName = "appicon_" + brokers.qsdm;
        iconId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(logTag, "imgId:" + iconId);
        if (iconId == 0)
        {
            iconId = R.mipmap.login_icon;
        }
        ivBrokerIcon.setImageResource(iconId);

        // The set drops addresses found in both sources; its order is unspecified, so the saved
        // list order may vary.
        HashSet<String> set = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList))
        {
            L.i(logTag, "serverAddrList=" + serverAddrList);

            // Tries addr1 to addrN, where N is the number of '|' characters in the text, stopping
            // at the first empty entry; a text with 2 bars gives N 2.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++)
            {
                String addr = STD.getPara(serverAddrList, "addr" + (i), '=', ',');
                if (TextUtils.isEmpty(addr))
                {
                    break;
                }

                // Keeps entries that mention the broker name but not 股票, storing only the part
                // before the first '|'.
                if (addr.contains(brokers.qsName) && !addr.contains("股票"))
                {
                    L.i(logTag, "serveraddr:" + addr);
                    String[] arr = addr.split("\\|");
                    set.add(arr[0]);
                }
            }
        }

        // Second source: addr_list/add from the bundled brokers.cfg asset, filtered the same way
        // as the saved list.
        MIniFile file = new MIniFile();
        file.setData(file.getFromAssets(context, "brokers.cfg"));

        String addrList = file.ReadString("addr_list", "add", "");
        L.i(logTag, "addrList=" + addrList);

        // Same counting rule as for the saved list, applied to the asset text.
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++)
        {
            String addr = STD.getPara(addrList, "addr" + (i), '=', ',');
            if (TextUtils.isEmpty(addr))
            {
                break;
            }

            if (addr.contains(brokers.qsName) && !addr.contains("股票"))
            {
                L.i(logTag, "localaddr:" + addr);
                String[] arr = addr.split("\\|");
                set.add(arr[0]);
            }
        }

        List<String> addrs = new ArrayList<String>();
        addrs.addAll(set);

        for (String item : addrs)
        {
            L.i(logTag, "Final addr--->" + item);
        }
        // Saved under addr_trade_qq, which onEvent and showAddressChooser read afterwards.
        app.spUtils.putArray(addrs, "addr_trade_qq");

        // tradeCfg is replaced only after the reset, then loadTradeConfig rebuilds the account
        // type and security method choices for the new broker.
        app.resetConfigurationFile();//加载交易地址文件配置

        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }
}
