/*
 * Runs a trade-account login screen. It fills the broker, account-type and security-method choices
 * from the trade config and shared preferences, checks the typed account, password and code, opens
 * the trade connection on tradeAddresses, and sends the login request once the server replies.
 * Replies arrive through mainHandler in onReceiveMessage, which chains the login,
 * confirmation-text, risk and forced command-password steps. The fields account, password,
 * commandPwd, accountType and safeType carry the user's choices between these steps, and
 * finishLogin copies them into mobileApp.qqAccountInfo.mBasicInfo. On success, onLoginSuccess
 * saves the account and routes by fromPage.
 */
package com.brisavex.ui.huafu.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.sellalia.common.view.MultipleContentDialogFragment;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the login, back, duration, account-picker, code-image,
 * account-type, security-method and clear views. Clicks on the broker row go to
 * brokerClickListener instead.
 */
public class HuaFuLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = HuaFuLoginForQQActivity.class.getSimpleName();
    private String account;//资金账号
    private String password;
    private String commandPwd;//认证口令
    /**
     * Key of the chosen entry in accountTypes. Key 7 switches the label to the customer-number
     * wording, and any other key uses the fund-account wording.
     */
    private int accountType;//交易账号类型
    private Button btnLogin;
    private TextView tvBack,tvTitle,tvQs,tvType;
    private ImageView ivQsIcon,ivUser,ivAuthCode;
    public Gson gson = new Gson();
    public SPUtils spUtils;
    private EditText etUser;
    private EditText etPwd;
    private EditText etAuthCode;//QQ版验证码
    private LinearLayout layoutLoginQq;
    private RelativeLayout rlLoginAuthCode;
    private TextView tvLoginMinute;
    private LoginPopupWindow popupWindow;
    /**
     * Read in initView from LoginAuthCode/authcode with default 0. Only the value 1 shows the
     * image-code row and makes checkAuthCode compare the input.
     */
    private int authCodeMode = -1;// 0:不启用  1:启用
    /**验证码生成器**/
    private AuthCode authCodeGen = new AuthCode();
    /**
     * The current code made by refreshAuthCode. checkAuthCode compares the trimmed input with it
     * using an exact, case-sensitive equals.
     */
    private String authCode;
    /**
     * Filled lazily from app.getTradeCfg(). applyBrokers replaces it after
     * app.resetConfigurationFile so that loadTradeConfig reads the reloaded config.
     */
    private MIniFile tradeCfg = null;

    private Button btnAuthType;

    private DialogUtils dialogUtils;

    /**
     * Keyed by list position 0, 1, 2 and so on, so get(i) walks the entries in config order. Each
     * KeyValue holds a display name and a numeric key.
     */
    private SparseArray<KeyValue> accountTypes = new SparseArray<KeyValue>();
    /**
     * Key of the chosen security method. 0 is the local image code and is the only value
     * checkAuthCode verifies. 4 makes sendLoginRequest send the typed code as safePwd.
     */
    private int safeType;// 安全方式
    private SparseArray<KeyValue> authTypes = new SparseArray<KeyValue>();
    private TextView tvClear;

    /**
     * Taken from the from_which_page extra, and stays -1 when absent or unreadable. It picks the
     * result code or the next screen in onLoginSuccess and cancelResult.
     */
    private int fromPage = -1;

    /**
     * True while the server-list dialog is open, so showErrorDialog does not stack another dialog
     * over it. connectTrade and a selection in that list reset it.
     */
    private boolean addrDialogShowing;
    /**
     * The addresses used by the login button and the permission callback. It is rebuilt in
     * initData and on each broker change from addr_trade_qq, filtered by select_addr_trade_qq.
     */
    private List<String> tradeAddresses;
    protected QlMobileApp mobileApp;
    /**
     * Only pages 2 and 9 get an explicit RESULT_CANCELED. Other callers receive no result set
     * here.
     */
    private void cancelResult(){
          if (fromPage == 2) {
                setResult(RESULT_CANCELED);
            } else if (fromPage == 9) {
                setResult(RESULT_CANCELED);
            }
    }
    /**
     * Saves the account as the last used one and moves it to the newest saved slot, then acts on
     * fromPage. Pages 2 and 9 get RESULT_OK, 12 gets 986 and 15 gets 985. Pages 5, 6, 7, 8, 10, 13
     * and 19 open the next screen. Any other page only saves. Every caller of this method finishes
     * the activity afterwards.
     */
    private void onLoginSuccess(){
        app.spUtils.putString("account_qq", account);
        saveQqAccount();
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(HuaFuLoginForQQActivity.this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
        } else if (fromPage == 5) {//锁仓解锁
            startActivity(new Intent(HuaFuLoginForQQActivity.this, LockUnlockActivity.class));
        } else if (fromPage == 8) {//行权
            startActivity(new Intent(HuaFuLoginForQQActivity.this, ExerciseActivity.class));
        } else if (fromPage == 6) {//资金划转
            startActivity(new Intent(HuaFuLoginForQQActivity.this, QQTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        }else if (fromPage==12){
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(HuaFuLoginForQQActivity.this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        }
        else if (fromPage == 15) {
            setResult(985);
        }
        else if (fromPage==19){
            // Forwards this screen's own intent, with all its extras, by swapping only the target
            // class. Page 10 does the same below.
            Intent it=getIntent();
            it.setClass(this, QLPolicySelectActivity.class);
            startActivity(it);
        }
        else if(fromPage==10){
            Intent it=getIntent();
            it.setClass(this, RiseFallActivity.class);
            startActivity(it);
        }
    }

    /**
     * Shows the server's RiskInfo text, passing MutualInfo as the button content. The login
     * continues only when the tapped button's value is "2"; any other button just closes the
     * dialog and leaves the user on this screen. With no risk text the login finishes at once.
     */
    private void showRiskDialog(){//显示风险提示
        AccountInfo.BasicInfo basicInfo = mobileApp.qqAccountInfo.mBasicInfo;
        String riskInfo=basicInfo.RiskInfo;
        String mutualInfo=basicInfo.MutualInfo;
        if(!TextUtils.isEmpty(riskInfo)){
            Bundle args = new Bundle();
            args.putString("dialog_content",riskInfo);
            args.putString("dialog_button",mutualInfo);
            SDXFragmentDialog lDialog = SDXFragmentDialog.newInstance(args);
            lDialog.setButtonListener(dialogButton -> {
                lDialog.dismiss();
                if("2".equals(dialogButton.value)){
                    finishLogin();
                }
            });
            lDialog.show(getSupportFragmentManager(), "");
        }else{
            finishLogin();
        }
    }

    /**
     * Returns true without checks whenever the security method is not the image code (safeType not
     * 0) or image-code mode is off (authCodeMode not 1).
     */
    private boolean checkAuthCode() {
        if(safeType!=0){
            return true;
        }
        String curAuthCode = etAuthCode.getText().toString().trim();
        if (authCodeMode == 1) {
            // An empty entry fails with a prompt. A mismatch fails, shows an error and makes a new
            // code, so the old one cannot be retried. For example, if authCode is "1234", the
            // input " 1234 " passes after trim, while "1235" fails and triggers a refresh.
            if (curAuthCode.length() < 1) {
                showToast("请输入验证码!");
                return false;
            }
            if (!authCode.equals(curAuthCode)) {
                showToast("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Makes a new code of length 4 and draws it as the code image's background. It is called after
     * failed checks and after server error replies, so each attempt needs a fresh code.
     */
    private void refreshAuthCode() {// 刷新验证码
        authCode = authCodeGen.genAuthCode(4);
        ivAuthCode.setBackgroundDrawable(authCodeGen.createAuthCode(authCode));
        authCodeGen.createAuthCode(authCode).getBitmap().recycle();
        // Debug builds pre-fill the field with the code, but only in image-code mode, and
        // otherwise leave the field as it is. Release builds always clear it.
        if(QlMobileApp.getInstance().getIsDebug()){
            if(safeType==0){
                etAuthCode.setText(authCode);
            }
        }else{
            etAuthCode.setText("");
        }
    }

    /**
     * Copies this screen's security type, account type, password and command password into the
     * shared basic info, where later trade requests such as sendMutualConfirm and requestModifyPwd
     * read them.
     */
    private void finishLogin(){
        AccountInfo.BasicInfo basicInfo = mobileApp.qqAccountInfo.mBasicInfo;
        basicInfo.safeType=safeType;
        basicInfo.accountType=accountType;
        basicInfo.PassWord =password;
        basicInfo.CommandPassWord=commandPwd;
        //1是强制修改0非强制
        if("1".equals(basicInfo.loginType)){
            showModifyPwdDialog();
        }else{
            mobileApp.isTradeLogin = true;
            onLoginSuccess();
            saveLoginTime();
            finish();
        }
    }

    /**
     * Parses the login section of the trade config. For each '|'-separated account-type entry it
     * reads the name from position 1 and the key from position 2 of its comma fields. Security
     * methods take the name from position 1 and the key from position 3. It then sets accountType
     * and its label, and applies the security method through updateAuthCodeView.
     */
    private void loadTradeConfig() {//加载本地配置信息
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }

        String strType =tradeCfg.ReadString("login", "账号类型","");
        String strAutnTyps = tradeCfg.ReadString("login", "安全方式","");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");
        L.i(TAG,"账号类型:"+strType);
        L.i(TAG,"安全方式:"+strAutnTyps);
        //账号类型
        String[] values = strType.split("\\|");
        // At most one type means there is no choice, so the picker arrow is hidden. split always
        // returns at least one element, so an empty setting still yields one blank entry and the
        // loop below runs once.
        if(values.length<=1){
            findViewById(R.id.iv_accType).setVisibility(View.GONE);
        }
        // authTypes is emptied before it is rebuilt because applyBrokers can reload the config.
        // accountTypes entries are instead replaced by position.
        authTypes.clear();
        if (values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.name = STD.getValue(values[i], 1,',');
                keyValue.key = STD.getValueInt(values[i], 2,',');

                STD.getValueInt(values[i], 3,',');
                accountTypes.put(i, keyValue);
            }
        }
        // A choice stored by showAccountTypeDialog wins. -1 means nothing is stored, so the first
        // config entry's key is used; that entry always exists, since split yields at least one
        // element.
        int value = app.spUtils.getInt("account_type_qq",-1);
        if(value==-1){
            value=accountTypes.get(0).key;
        }
        if(value==7){
            tvType.setText("账户类型(客户号)");
        }else{
            tvType.setText("账户类型(资金账号)");
        }
        accountType = value;
        //安全方式
        String[] authValues = strAutnTyps.split("\\|");
        if (values.length > 0) {
            for (int i = 0; i < authValues.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.name = STD.getValue(authValues[i], 1, ',');
                keyValue.key = STD.getValueInt(authValues[i], 3, ',');
                STD.getValueInt(authValues[i], 2, ',');
                authTypes.put(i, keyValue);
            }
        }
        updateAuthCodeView();
    }

    /**
     * Scans slots QQ_Account0 to QQ_AccountN, where N is app.COUNTQQ, clears the first slot whose
     * name matches, then saves the account into a new highest slot and stores the new count. A
     * repeat login therefore moves the account to the end instead of duplicating it. Example: with
     * COUNTQQ 2 and the account in slot 1, slot 1 is cleared, slot 3 is written, and 3 is stored
     * under QQACCOUNTVELUE.
     */
    private void saveQqAccount() {
        Account account;
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            account = AccountTool.getUser(gson, spUtils,"QQ_Account" + i);
            if (account != null) {
                if (TextUtils.equals(account.accName, this.account)) {
                    AccountTool.clearUser(spUtils,"QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccountInfo();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Does nothing when no security methods were parsed. In both branches safeType is then set to
     * the stored auth_code_qq choice, or to the first method's key when none is stored.
     */
    private void updateAuthCodeView(){
        if(authTypes.size()>0){
            int value = app.spUtils.getInt("auth_code_qq",-1);
            if(value==-1){
                value=authTypes.get(0).key;
            }
            // A single method drives the view from that entry alone. Key 0 shows only the code
            // image. Any other key hides the image and shows the method's name on a button, which
            // has nothing to pick because onClick needs more than one entry.
            if(authTypes.size()==1){
                if(authTypes.get(0).key==0){
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnAuthType.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                }else{
                    ivAuthCode.setVisibility(View.GONE);
                    btnAuthType.setVisibility(View.VISIBLE);
                    // Command codes are entered as digits and masked like a password.
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnAuthType.setText(authTypes.get(0).name);
                }
            }else{
                // With several methods, the button shows the name of the entry whose key equals
                // the chosen value. If nothing matches, the button keeps its previous text.
                for(int i=0;i<authTypes.size();i++){
                    if(authTypes.get(i).key==value){
                        btnAuthType.setText(authTypes.get(i).name);
                        break;
                    }
                }
                if(value==0){
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnAuthType.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                }else{
                    ivAuthCode.setVisibility(View.GONE);
                    btnAuthType.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            }
            // 安全方式
            safeType = value;
        }
    }

    /**
     * Reads the caller page and the image-code switch before binding the views. A failing extra
     * read is caught, which leaves fromPage at -1.
     */
    @Override
    protected void initView() {
          try {
                fromPage = getIntent().getIntExtra("from_which_page", -1);
                getIntent().getStringExtra("go_sy");
            } catch (Exception e) {
                L.e(e.getMessage());
            }

            authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);

            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvBack = (TextView) findViewById(R.id.tv_back);
            tvQs=(TextView)findViewById(R.id.tv_qs);
            ivQsIcon=(ImageView)findViewById(R.id.iv_qsicon);
            etUser = (EditText) findViewById(R.id.et_user);
            etPwd = (EditText) findViewById(R.id.et_pwd);
            tvType=(TextView)findViewById(R.id.tv_type);
            btnLogin = (Button) findViewById(R.id.btn_login_trade);
            layoutLoginQq = (LinearLayout) findViewById(R.id.layout_loginqq_on);
            tvLoginMinute = (TextView) findViewById(R.id.tv_loginqq_minute);
            ivUser = (ImageView) findViewById(R.id.iv_user);
            etAuthCode=(EditText) findViewById(R.id.et_authCode);
            ivAuthCode=(ImageView) findViewById(R.id.iv_authCode);
            rlLoginAuthCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
            tvClear = (TextView) findViewById(R.id.tv_clear);
            spUtils=SPUtils.getInstance(this);
            // Loads the saved-account count that saveQqAccount scans and extends.
            app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
            btnAuthType=(Button)findViewById(R.id.bt_check);
            etUser.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initListener() {
          tvBack.setOnClickListener(this);
            btnLogin.setOnClickListener(this);
            layoutLoginQq.setOnClickListener(this);
            ivUser.setOnClickListener(this);
            ivAuthCode.setOnClickListener(this);
            findViewById(R.id.iv_accType).setOnClickListener(this);
            btnAuthType.setOnClickListener(this);
            tvClear.setOnClickListener(this);
    }

    /**
     * Runs only when the base config's login/qsdm is 0. Any other value, including a missing one
     * (-1), skips both the restore and the broker-row listener.
     */
    public void restoreBrokers() {
        int QsdmConfigIndex = iniFile.ReadInt("login", "qsdm",-1);
        if(QsdmConfigIndex!=0){
            return;
        }
        int qsdm = app.spUtils.getInt("brokers_code");
        // A stored broker code other than 0 is reapplied with its saved name, which also rebuilds
        // the address list and reloads the config. The code 0 means no broker is saved.
        if (qsdm != 0) {
            app.mBrokersInfo = new BrokersInfo();
            app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
            app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
            applyBrokers(app.mBrokersInfo);
        } else {
            tvQs.setText("请选择券商");
        }
          findViewById(R.id.iv_accType).setOnClickListener(this);
          // The broker row opens the broker list only while no broker is set or app.isGpLogin is
          // false.
          if(app.mBrokersInfo == null || !app.isGpLogin){
              findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
          }
    }

    /**
     * Builds the trade connection from the given addresses and points its replies at this screen's
     * handler. A link that is not connected is started with startKeepAlive, and a connected one
     * with startConnection. The login itself is sent from onReceiveMessage when message 100
     * arrives with arg1 0.
     */
    private void connectTrade(List<String> tradeaddr) {//初始化host
        addrDialogShowing = false;
        showProgressDialog("登录中，请稍侯...");
        app.initQqTradeNet(tradeaddr);
        // If no connection results from these addresses, the progress dialog is removed and the
        // user is told there is no address.
        if(app.mTradeqqNet==null){
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        app.mTradeqqNet.setHandler(mainHandler);
        L.i(TAG,"是否断开连接："+ app.mTradeqqNet.isConnected());
        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.startKeepAlive();
        } else {
            app.mTradeqqNet.startConnection("20090514.01");//连接交易服务器
        }
    }

    /**
     * Does nothing while the server list is open. A dialog that is already showing is closed and
     * dropped first, so only one is visible. OK opens the server list so the user can retry on
     * another address. Exceptions raised while showing are caught.
     */
    private void showErrorDialog(String msg){
        if(addrDialogShowing){
            return;
        }
        try {
            if(dialogUtils!=null&&dialogUtils.isShowing()){
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils=null;
            }
            dialogUtils = new DialogUtils(this, "提示", msg,
                    null,true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showTradeAddressDialog();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            L.e(TAG+"--->DialogShow:" + e.toString());
        }
    }
    /**
     * Sets the broker name and icon. The icon is mipmap appicon_<code>, or the default login icon
     * when getIdentifier returns 0. It then gathers this broker's trade addresses from the saved
     * addr_list preference and from addr_list/add in the bundled brokers.cfg asset.
     */
    private void applyBrokers(BrokersInfo info){
        tvQs.setText(info.qsName);
        app.mBrokersInfo = info;
        String iconName="appicon_"+info.qsdm;
        int imgId=getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        L.i(TAG,"imgId:"+imgId);
        imgId=(imgId==0)?R.mipmap.login_icon:imgId;
        ivQsIcon.setImageResource(imgId);
        HashSet<String> addrTrade=new HashSet<String>();
        //获取本地交易服务器地址
        String serverAddrList = app.spUtils.getString("addr_list");
        if(!TextUtils.isEmpty(serverAddrList)){
            L.i(TAG,"serverAddrList="+serverAddrList);
            // The number of '|' characters bounds how many keys addr1 to addrN are looked up, and
            // the loop stops at the first empty result. Example: "addr1=A|x,addr2=B|y" contains
            // two bars, so addr1 and addr2 are tried.
            int count=countOccurrences(serverAddrList,"|");
            for(int i=1;i<=count;++i){//读取服务器地址
                String key="addr"+i;
                String addr=STD.getPara(serverAddrList,key,'=',',');
                if(TextUtils.isEmpty(addr)){
                    break;
                }
                // Keeps an entry only when it contains the broker name and not the word 股票. Only
                // its text before the first '|' is stored. The HashSet drops duplicates across
                // both sources.
                if(addr.contains(info.qsName)&&!addr.contains("股票")){
                    L.i(TAG,"serveraddr:"+addr);
                    addrTrade.add(addr.split("\\|")[0]);
                }
            }
        }
        //获取配置文件交易服务器地址
        MIniFile file=new MIniFile();
        file.setData(file.getFromAssets(context, "brokers.cfg"));
        String addrList=file.ReadString("addr_list", "add", "");
        L.i(TAG,"addrList="+addrList);
        //读取券商地址列表
        int count=countOccurrences(addrList,"|");
        for(int i=1;i<=count;++i){//读取地址列表
            String key="addr"+i;
            String addr=STD.getPara(addrList,key,'=',',');
            if(TextUtils.isEmpty(addr)){
                break;
            }
            if(addr.contains(info.qsName)&&!addr.contains("股票")){
                L.i(TAG,"localaddr:"+addr);
                addrTrade.add(addr.split("\\|")[0]);
            }
        }
        // HashSet order is unspecified, so the saved addr_trade_qq order need not match the order
        // in either source.
        ArrayList<String> list=new ArrayList<String>();
        list.addAll(addrTrade);
        for(String info2:list){
            L.i(TAG,"Final addr--->"+info2);
        }
        app.spUtils.putArray(list,"addr_trade_qq");
        // The trade config is reset before it is fetched again, so loadTradeConfig and the type
        // lists reflect the newly chosen broker.
        app.resetConfigurationFile();
        //重新加载交易点配置
        tradeCfg = app.getTradeCfg();
        loadTradeConfig();
    }

    /**
     * restoreBrokers may already have reloaded the config; loadTradeConfig runs again regardless,
     * so the type lists are filled even when no broker is restored.
     */
    @Override
    protected void initData() {
        restoreBrokers();
        loadTradeConfig();
        tvTitle.setText(R.string.ql_option_trade_login);
        try {
            //先获取页面传递过来的值
            String user = getIntent().getStringExtra("account_qq_zjzh");
            if(TextUtils.isEmpty(user)){
                if(fromPage == 3){
                    user = "";
                }else{
                    user= app.spUtils.getString("account_qq");
                }
            }
            etUser.setText(user);
            etUser.setSelection(etUser.getText().toString().trim().length());
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // The label shows the saved login-duration minutes and copies them into
        // app.ProgressTimeQQ. Without a saved value, the app's current value is shown.
        String getQQtime = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(getQQtime)) {
            tvLoginMinute.setText(getQQtime + "分钟");
            app.ProgressTimeQQ = getQQtime;
        } else {
            tvLoginMinute.setText(app.ProgressTimeQQ + "分钟");
        }
        // The code row and a first code exist only in image-code mode. Otherwise authCode stays
        // null, but checkAuthCode never reads it in that mode.
        if (authCodeMode == 1) {
            rlLoginAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();// 刷新验证码
        } else {
            rlLoginAuthCode.setVisibility(View.GONE);
        }
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"),app.spUtils.getString("select_addr_trade_qq"));
    }

    /**
     * When SmsSwitch/switch is 1 and no phone is bound, opens the binding screen for a result with
     * from_which_page 9. Cancelling it closes this screen through onActivityResult. mobileApp is
     * set here for the later login steps.
     */
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        // 判断是否开启短信验证保护
        int istsa = iniFile.ReadInt("SmsSwitch", "switch",0);
        if (istsa == 1) {
            String bindNum = app.spUtils.getString("phone");
            if (TextUtils.isEmpty(bindNum)) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }

        setContentView(R.layout.ql_activity_login_qq_huafu);
        mobileApp = QlMobileApp.getInstance();
    }

    /**
     * Preselects the entry whose key equals safeType; the last match wins and the default is
     * position 0. A choice is stored as auth_code_qq and becomes safeType. Key 0 shows the image
     * with a fresh code, and any other key hides it, masks the field and clears it.
     */
    private void showAuthTypeDialog(final SparseArray<KeyValue> valueSparseArray){
        String[] items=new String[valueSparseArray.size()];
        int defItem=0;
        for(int i=0;i<valueSparseArray.size();++i){
            if(valueSparseArray.get(i).key==safeType){
                defItem=i;
            }
            items[i]=valueSparseArray.get(i).name;
        }
            MultifunctionDialog dialog=new MultifunctionDialog(this);
            dialog.showChoiceWithSelection(items, defItem, new MultifunctionDialog.IOnClickListener(){
                @Override
                public void onChoice(String value, int item) {
                    app.spUtils.putInt("auth_code_qq", valueSparseArray.get(item).key);
                    safeType =valueSparseArray.get(item).key;
                    if(valueSparseArray.get(item).key==0){
                        ivAuthCode.setVisibility(View.VISIBLE);
                        etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etAuthCode.setHint("请输入验证码");
                        refreshAuthCode();
                    }else{
                        ivAuthCode.setVisibility(View.GONE);
                        etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        etAuthCode.setHint("请输入口令验证码");
                        etAuthCode.setText("");
                    }
                    btnAuthType.setText(value);
                }
            });
            dialog.show();
    }

    /**
     * Preselects the entry matching accountType. A choice is stored as account_type_qq for
     * loadTradeConfig to restore, and updates accountType and its label.
     */
    private void showAccountTypeDialog(final SparseArray<KeyValue> items){
        String[] array=new String[items.size()];
        int defItem=0;
        for(int i=0;i<items.size();++i){
            if(items.get(i).key==accountType){
                defItem=i;
            }
            array[i]=items.get(i).name;
        }
        MultifunctionDialog dialog=new MultifunctionDialog(this);
        dialog.showChoiceWithSelection(array, defItem, new MultifunctionDialog.IOnClickListener(){
            @Override
            public void onChoice(String value, int item) {
                app.spUtils.putInt("account_type_qq", items.get(item).key);
                accountType=items.get(item).key;
                if(items.get(item).key==7){
                    tvType.setText("账户类型(客户号)");
                }else{
                    tvType.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
          int id = v.getId();
            if (id == R.id.btn_login_trade) {
                // The trimmed account and password are read here. The message 100 handler reads
                // them again before the login request is sent.
                account = etUser.getText().toString().trim();
                password = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkAuthCode()) {
                        // Without READ_PHONE_STATE only a permission tip is shown and no
                        // connection starts. With it, the device identifiers are read before
                        // connecting, so sendLoginRequest can include them.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                            L.i(TAG,"READ_PHONE_STATE Permission Denied");
                            PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
                        } else {
                            L.i(TAG,"READ_PHONE_STATE Permission 已授权");
                            app.IMEI = NetUtils.getIMEI(activity);
                            app.IMSI = NetUtils.getIMSI(activity);
                            connectTrade(tradeAddresses);
                        }
                    }
                }
            } else if (id == R.id.layout_loginqq_on) {
                popupWindow = new LoginPopupWindow(this, 0);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);// 设置layout在PopupWindow中显示的位置
                    popupWindow.isShowing();
                    // The chosen minutes update the label, the saved preference and
                    // app.ProgressTimeQQ together.
                    popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
                        @Override
                        public void onInput(String str) {
                            tvLoginMinute.setText(str + "分钟");
                            app.spUtils.putString("ProgressTimeQQ_progress", str);
                            app.ProgressTimeQQ=str;
                        }
                    });
                }
            } else if (id == R.id.tv_back) {
                cancelResult();
                finish();
            } else if (id == R.id.iv_user) {
                // The pick from the account manager returns through onActivityResult as result
                // 577.
                Intent intent = new Intent(this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 13);
                startActivityForResult(intent, 0);
            } else if (id == R.id.iv_authCode) {
                refreshAuthCode();
            } else if (id == R.id.iv_accType) {
                L.i(TAG,"点击选择账号类型"+accountTypes.size());
                // With zero or one account type there is nothing to choose, so no dialog opens.
                // The security-method button below follows the same rule.
                if (accountTypes.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypes);
            } else if (id == R.id.bt_check) {
                if (authTypes.size() <= 1) {
                    return;
                }
                showAuthTypeDialog(authTypes);
            }else if(id==R.id.tv_clear){
                etUser.setText("");
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and screen capture when the
        // config forbids them on password screens.
        if(QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen, whether the account manager or the SMS binding screen, also
        // closes this screen. Result 577 fills the account field from account_qq_zjzh and moves
        // the cursor to the end.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            etUser.setText(data.getStringExtra("account_qq_zjzh"));
            etUser.setSelection(etUser.getText().toString().trim().length());
        }
    }

    /**
     * Fills the login bean with the account type, att 6, market 0, credentials, bound phone, IP,
     * MAC, device identifiers, version, branch code and "MODEL,RELEASE". Only safeType 4 sends the
     * typed code as safePwd; other methods send an empty string.
     */
    private void sendLoginRequest(String account, String pwd, int accountType, String requestIp) {
        L.i(TAG,"IMEI:"+app.IMEI);
        TradeLoginBean bean = new TradeLoginBean();
            bean.type = accountType;// 7为客户号
            bean.att = 6;
            bean.market = 0;
            bean.account = account;// 用户名
            bean.tradePwd = pwd;// 交易密码
            bean.phone = app.spUtils.getString("phone");// 手机号
            bean.ip = requestIp;
            bean.mac = NetUtils.getLocalMacAddress(this);// Mac地址
            bean.imei = app.IMEI;
            bean.imsi = app.IMSI;
            bean.version = app.ql_version;// 版本号
            bean.code_yyb = app.yybCode;
            bean.phoneOs = android.os.Build.MODEL+","+ android.os.Build.VERSION.RELEASE;// 手机型号
          if(safeType==4){
              bean.safeType=safeType;
              bean.safePwd= etAuthCode.getText().toString().trim();
          }else{
              bean.safeType=safeType;
              bean.safePwd="";
          }
          bean.fileVersion = app.fileVersion;
          // The request is sent only if a trade connection exists. The bean is still serialized
          // into qqlogin_info either way.
          if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.login(bean);
        }
          app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * Looks up the public IP asynchronously. On failure it falls back to the local address, so the
     * request is sent from either callback.
     */
    public void login(String account, String pwd, int accountType){
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                String remoteIP = NetUtils.getLocalIpAddress();
                sendLoginRequest(account, pwd, accountType, remoteIP);
            }

            @Override
            public void doSuccess(String ret) {
                String remoteIP = ret;
                sendLoginRequest(account, pwd, accountType, remoteIP);
            }
        });
    }

    @Override
    protected void initParams() {}

    /**
     * A display name and a numeric key, used for both account types and security methods.
     */
    private class KeyValue{
          public String name="";
          public int key;
    }

    /**
     * Runs on the main thread when a broker is chosen, and ignores a null broker. It applies the
     * broker, rebuilds tradeAddresses from the list applyBrokers just saved, and stores the code
     * and name for restoreBrokers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        final BrokersInfo info = event.getBrokers();
        if (info == null) {
            return;
        }
        applyBrokers(info);
        tradeAddresses = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"),app.spUtils.getString("select_addr_trade_qq"));
        app.spUtils.putInt("brokers_code", info.qsdm);
        app.spUtils.putString("brokers_name", info.qsName);
    }
    private View.OnClickListener brokerClickListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int vId=v.getId();
            if(vId==R.id.rl_account){
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };
    TextWatcher textWatcher=new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible only while the account field has text.
            int count=s.length();
            if(count>0){
                tvClear.setVisibility(View.VISIBLE);
            }else{
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Granted reads the real identifiers. Denied, or an empty result array from a
            // cancelled request, stores fixed marker strings instead. The connection starts in
            // both cases, so the login is not blocked by the answer.
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = NetUtils.getIMEI(activity);
                    app.IMSI = NetUtils.getIMSI(activity);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                }
                connectTrade(tradeAddresses);
                break;
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
          // Handles trade-connection replies posted to mainHandler. Every branch except a
          // successful connect refreshes the image code.
          switch (msg.what) {
                case 102:
                    // When suppressErrorTip is set, text replies are ignored here. A reply
                    // containing the connect-failure text opens the error dialog and returns
                    // before the code refresh. Other text is toasted only when no error dialog is
                    // visible.
                    if (msg.obj instanceof String && !suppressErrorTip) {
                        String retInfo = (String) msg.obj;
                        dismissProgressDialog();// 关闭dialog
                        if(retInfo.contains("连接交易服务器失败")){
                            showErrorDialog("连接交易服务器失败!");
                            return;
                        }else{
                            if(dialogUtils==null||!dialogUtils.isShowing()){
                                showToast((String) msg.obj);
                            }
                        }
                    }
                    refreshAuthCode();
                    // arg1 36 together with arg2 48 still completes the login, even though it
                    // arrives on this path.
                    if(msg.arg2==48&&msg.arg1==36){
                        finishLogin();
                    }
                    break;
                case 106:
                    // arg1 1 offers the server list through the error dialog. Otherwise any text
                    // reply is toasted.
                    if (msg.arg1 == 1) {
                        showErrorDialog("连接交易服务器失败!");
                    } else {
                        if(msg.obj instanceof String){
                            showToast((String) msg.obj);
                        }
                    }
                    refreshAuthCode();
                    break;
                case 100:
                    // arg1 0 means the connection is ready. The fields are read again, and the
                    // code entry is kept as commandPwd for finishLogin before the login is sent.
                    if (msg.arg1 == 0) {
                        account = etUser.getText().toString().trim();
                        password = etPwd.getText().toString().trim();
                        commandPwd=etAuthCode.getText().toString().trim();
                        login(account, password, accountType);
                    } else if(msg.arg1 == 1){
                        dismissProgressDialog();// 关闭dialog
                        // When Confirmation contains 0x3024 an account request is sent instead of
                        // finishing, and the next reply continues the flow.
                        if(!TextUtils.isEmpty(mobileApp.qqAccountInfo.mBasicInfo.Confirmation)
                                && mobileApp.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")){
                            if (mobileApp != null &&mobileApp.mTradeqqNet!=null){
                                mobileApp.mTradeqqNet.sendAccountRequest(account, password);
                            }
                        }else {
                            finishLogin();
                        }
                    }else if(msg.arg1 == 25){
                        showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                        mobileApp.qqAccountInfo.mBasicInfo.CommandPassWord=commandPwd;
                        mobileApp.isTradeLogin = true;
                        onLoginSuccess();
                        saveLoginTime();
                        finish();
                    } else if(msg.arg2 == 18 && msg.arg1 ==2){
                        if(msg.obj instanceof MDBFNew)
                        showConfirmDialog((MDBFNew)msg.obj);
                    }
                    break;
                case 204:
                    dismissProgressDialog();
                    // With a working network the failure offers the server list. Without one, only
                    // a network toast is shown.
                    if (NetUtils.isNetWorkConnected(context)) {
                        showErrorDialog("连接交易服务器失败!");
                    } else {
                        Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    refreshAuthCode();
                    break;
            }
    }

    // 统计 key 在 str 中出现的次数
    private int countOccurrences(String str, String key) {
        // -2 marks the first pass so the search starts at 0. Each later search starts one past the
        // previous match. Example: "a|b|c" finds positions 1 and 3, then -1, and returns 2. An
        // empty string returns 0.
        int i = -2;
        int ret = 0;
        while (i != -1) {
            if (i == -2) {
                i = -1;
            }
            i++;
            i = str.indexOf(key, i);
            if (i != -1) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Sends the account, stored password and check value through sendSdxQuery4 with this screen's
     * handler. Nothing is sent without a trade connection.
     */
    private void sendMutualConfirm(String checkType){
        SdxInfo sdxInfo = new SdxInfo();
        AccountInfo.BasicInfo basicInfo = mobileApp.qqAccountInfo.mBasicInfo;
        sdxInfo.zjzh=basicInfo.ZJZH;
        sdxInfo.tradePwd=basicInfo.PassWord;
        sdxInfo.mutualValue=checkType;
        if (mobileApp != null &&mobileApp.mTradeqqNet!=null){
            mobileApp.mTradeqqNet.setHandler(mainHandler);
            mobileApp.mTradeqqNet.sendSdxQuery4(sdxInfo);
        }
    }

    /**
     * Joins text field 559 of every record, one per line. A newline is appended for each record,
     * so the text is empty only when there are no records, and then the flow goes straight to the
     * risk step.
     */
    private void showConfirmDialog(MDBFNew mdbfNew){
        int nRowCount = mdbfNew.getRecordCount();
        StringBuilder buffer=new StringBuilder();
        for (int i = 0; i < nRowCount; i++) {
            mdbfNew.seek(i);
            String mutualInfo = mdbfNew.getString(559);
            mdbfNew.getInt(1820);
            buffer.append(mutualInfo);
            buffer.append("\n");
        }
        if (TextUtils.isEmpty(buffer.toString())){
            showRiskDialog();
        }else {
            // OK sends the confirmation value "1" and moves on to the risk step. Cancel only shows
            // a toast and leaves the user on this screen with the login unfinished.
            MultipleContentDialogFragment lInstance = MultipleContentDialogFragment.newInstance("确认书", buffer.toString(), new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    Toast.makeText(context,"用户取消登录",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onClickOk() {
                    sendMutualConfirm("1");//发送点击确认
                    showRiskDialog();
                }
            });
            lInstance.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Inflates the old, new and confirm fields. The dialog's confirm choice passes this same view
     * to modfiyPwd, which reads those fields.
     */
    private void showModifyPwdDialog(){
        View view=getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("修改口令");
        dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener(){

            @Override
            public void onChoice(String value, int item) {
                modfiyPwd(view);
            }

        });
        dialog.show();
    }
    /**
     * Requires all three fields to be non-empty and the new value to equal the confirmation. The
     * new value is stored as commandPwd so the message 100 arg1 25 handler can copy it into the
     * basic info.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = (EditText)view.findViewById(R.id.et_pwd);//原密码
        EditText et_newPwd = (EditText)view.findViewById(R.id.et_newPwd);//新密码
        EditText et_confirmPwd = (EditText)view.findViewById(R.id.et_confirmPwd);//确认密码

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
        String confirmPwd= et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd,confirmPwd)){
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd=newPwd;
        requestModifyPwd(pwd, newPwd,4);
    }

    /**
     * Carries the account and login password from the basic info plus the old and new values and
     * the type (4 from modfiyPwd). Nothing is sent without a trade connection.
     */
    private void requestModifyPwd(String pwd,String newPwd,int type){
        ModfiyPwdBean bean=new ModfiyPwdBean();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        bean.zjzh=info.ZJZH;
        bean.tradePwd=info.PassWord;
        bean.pwd=pwd;
        bean.newPwd=newPwd;
        bean.pwdType=type;
        if (app != null &&app.mTradeqqNet!=null){
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendModifyPassword(bean);
        }
    }

    /**
     * Lists the saved addresses, showing position 2 of each '|'-separated entry. The entry equal
     * to app.mConnectAddress.qqAddress is preselected and marked as current. Nothing opens when
     * the list is null or empty.
     */
    private void showTradeAddressDialog(){//显示服务器列表
        List<String> addressList = app.spUtils.getArray("addr_trade_qq");
        String defValue = app.mConnectAddress.qqAddress;
        if(addressList==null||addressList.size()<1){
            return;
        }
        final List<String> tempList=addressList;
        int defIndex=0;
        int index=0;
        List<String> items=new ArrayList<String>();
        for(String item:addressList){
            String str= STD.getValue(item, 2, '|');
            if(TextUtils.equals(item, defValue)){
                defIndex=index;
                str+=" (当前连接服务器)";
            }
            items.add(str);
            index++;
        }
        addrDialogShowing = true;
        SingleChoiceDialog lDialog=new SingleChoiceDialog(this);
        lDialog.setTitle("选择交易服务器");
        lDialog.setData(items, defIndex, new SingleChoiceDialog.IOnClickListener(){

            @Override
            public void onSelected(String value, int position) {
                List<String> selectedAddr=new ArrayList<String>();
                selectedAddr.add(tempList.get(position));
                L.i("address==选择==>"+selectedAddr.get(0));
                connectTrade(selectedAddr);
                addrDialogShowing = false;
            }

        });
        lDialog.show();
    }

    private void saveLoginTime(){
        // Stores local time in yyyy-MM-dd HH:mm:ss form, for example 2000-01-31 09:05:00, under
        // login_time_qq.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curDate=simpleDateFormat.format(new Date());
        L.e("当前时间："+curDate);
        app.spUtils.putString("login_time_qq", curDate+"");
    }

    private void saveAccountInfo() {
        // The count is increased first, so the new slot is one past the highest one that
        // saveQqAccount scanned.
        app.COUNTQQ++;
        Account user = new Account();

        String accName = account;
        String accPwd = password;
        user.accName = accName;
        user.accPwd = accPwd;

        // Adds one Shares entry per holder account in qqAccountInfo.gdzhList, naming each by its
        // gdzh.
        for (AccountInfo.StockHolderInfo gdzhInfo : app.qqAccountInfo.gdzhList) {
            String itemGdzh = gdzhInfo.gdzh;
            Shares share = new Shares();
            share.shaName = itemGdzh;
            user.lst.add(share);
        }
        AccountTool.saveUser(user, gson, spUtils,"QQ_Account"+app.COUNTQQ);
    }
}
