/*
 * Runs the trade login screen. It reads a passed or saved account and builds the account-type and
 * safety-method choices from the trade config. It checks a picture code made on the device, then
 * opens the trade connection and sends a login bean. Replies come back through onReceiveMessage,
 * keyed by msg.what and msg.arg1. Those replies chain the next request, the risk-question steps or
 * the agency screen, and they end in handleLoginSuccess, which either asks for a new command
 * password or saves the account and routes on fromPage. Broker, address list and chosen types are
 * kept in app.spUtils; initData calls loadBrokerInfo before loadTradeConfig, and showBrokerInfo
 * itself reloads the config after rebuilding the address list.
 */
package com.brisavex.ui.anxin.login;

import android.Manifest;
import android.app.Activity;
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

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLSelectBrokersActivity;
import com.brisavex.ui.anxin.sdx.AnXinAgencyActivity;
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
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.common.view.SingleChoiceDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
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
 * Every view click goes through onClick. Requests are sent with setHandler(mainHandler), so their
 * replies arrive in onReceiveMessage.
 */
public class AnXinLoginForQQActivity extends BaseActivity implements View.OnClickListener{

	private static final String logTag=AnXinLoginForQQActivity.class.getSimpleName();
	private TextView titleView;/**标题**/
	private TextView backView;/**返回**/
	private EditText accountEdit;/**账号输入**/
	private EditText passwordEdit;/**密码输入**/
	private TextView accountTypeView;/**账号类型**/
	private Button loginButton;/**登录**/
	private LinearLayout loginPopupLayout;/**登录进度layout**/
	private TextView progressMinuteView;/**进度条分钟数**/
	private TextView brokerNameView;/**券商名称**/
	private ImageView brokerIconView;// 券商图标
	protected QlMobileApp app;
	/**
	 * Holds the full account while the edit box shows only the masked form; onClick passes it with
	 * the typed text to StringUtils.replaceIfMasked to get the value to send.
	 */
	private String accountZjzh; /**资金账号**/
	/**
	 * The account actually sent to the server; navigateAfterLogin persists it under account_qq and
	 * saveAccountRecord uses it to find and replace an older record.
	 */
	private String accountQq;/**登录账号**/
	/**
	 * Read from the password box on each login click and read again when arg1 0 arrives, so edits
	 * made between the two are what gets sent.
	 */
	private String tradePassword;/**密码**/
	public SPUtils sharedPrefs;

	private LoginPopupWindow loginPopup;
	private ImageView userIconView;
	private EditText authCodeEdit;/**验证码**/
	private ImageView authCodeImageView;
	private RelativeLayout authCodeLayout;/**验证码layout**/
	private String authCodeText;//验证码
	private Button authCheckButton;
	/**
	 * Set from the from_which_page extra and stays -1 when that extra is absent; setCancelResult
	 * and navigateAfterLogin switch on it.
	 */
	private int fromPage = -1;
	public Gson gson = new Gson();
	private String protocolIndex;

	private TextView clearView;/**清除输入**/
	/**
	 * Server addresses from addr_trade_qq filtered through filterFunctionIds; a login click hands
	 * this list to startTradeLogin.
	 */
	private List<String> addressList;
	/**
	 * showAddressChooser sets it and startTradeLogin clears it; showErrorDialog returns at once
	 * while it is true.
	 */
	private boolean selectingAddress;// 地址选择弹窗是否正在显示，显示时不重复弹窗
	/**
	 * 界面跳转标记
	 * 属性为intent-extra
	 *
	 * 来自面页面其他某个page的请求，通常为请求登陆界面UI后执行某操作（功能）
	 * extra为from_which_page
	 */
	private static final int FROM_WHERE_GAIN_HISTORY_QUERY = 2;
	/**
	 * These values are matched against fromPage; a value not named in a switch leaves the result
	 * and navigation untouched.
	 */
	private static final int FROM_WHERE_MODFIY_PASSWORD_COMMISSION = 3;
	private static final int FROM_WHERE_PASSWORD_LOCK = 5;/**密码锁定**/
	private static final int FROM_WHERE_FUND_TRANS = 6;
	private static final int FROM_WHERE_OPTIONS_QUERY = 7;/**期权历史成交**/
	private static final int FROM_WHERE_EXCERCISE_INFO = 8;
	private static final int FROM_WHERE_FUND_FLOW_QUERY = 9;
	private static final int FROM_WHERE_STOCK_LOGIN_QQ = 10;
	private static final int FROM_WHERE_POSITION_REPORT = 12;
	private static final int FROM_WHERE_YZZQ_TRANSFER = 13;
	private static final int FROM_ORDER_PROCESS_QUERY = 15;
	private static final int FROM_POLICY_QUERY = 19;
	/**
	 * Filled on first use by loadTradeConfig; showBrokerInfo replaces it after
	 * app.resetConfigurationFile.
	 */
	private MIniFile tradeConfigFile=null;
	/**
	 * Read from LoginAuthCode/authcode in the ini file; only 1 shows the picture-code row and
	 * makes checkAuthCode compare the input.
	 */
	private int authCodeType = -1;//验证码登录
	private AuthCode authCodeGenerator=new AuthCode();//验证码生成工具

	/**
	 * Keys are positions 0 to n-1 in config order, so loops and dialogs can call get(i) by index;
	 * each entry holds the type's label and code.
	 */
	private SparseArray<KeyValue> accountTypes=new SparseArray<>();
	/**
	 * Filled the same way from the safety-method config; the code of the chosen entry becomes
	 * safeType.
	 */
	private SparseArray<KeyValue> authCodeTypes=new SparseArray<>();
	private int accountType;//账号类型
	/**
	 * Copied into the login bean; when it is 4 the text in the code box goes out as safePwd,
	 * otherwise safePwd is empty.
	 */
	private int safeType;//安全方式，0为图片验证码

	/**
	 * Cleared and filled on arg1 36, answers appended on arg1 37, then the whole list is passed to
	 * RiskCheckActivity on arg1 39.
	 */
	private List<RiskCheckData> riskQuestions = new ArrayList<>();
	private DialogUtils dialogUtils;// 公共弹出窗口
	/**
	 * Taken from the code box before login and replaced by the new value in modfiyPwd, so the arg1
	 * 25 reply stores the changed command password.
	 */
	private String commandPassword;//认证口令

	/**
	 * When SmsSwitch is 1 and no phone is stored, SMS verification opens first with request code
	 * 1; a cancel there reaches onActivityResult, which finishes this screen because the request
	 * code is not 0.
	 */
	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		if(  iniFile.ReadInt("SmsSwitch", "switch", 0)==1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
			// 短信认证
			Intent intent2 = new Intent(this, AuthCodeActivity.class);
			intent2.putExtra("from_which_page", 9);
			startActivityForResult(intent2, 1);//短信认证
		}
		setContentView(R.layout.ql_activity_login_qq);
		this.app = QlMobileApp.getInstance();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE blocks screenshots and screen recording of this window while the config
		// forbids them.
		if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {// 禁止截屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * Takes a broker picked elsewhere on the main thread, shows it and stores code and name so
	 * loadBrokerInfo can restore them next time.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BrokersEvent event) {
		BrokersInfo info = event.getBrokers();
		if (info == null) {
			return;
		}
		showBrokerInfo(info);
		app.spUtils.putInt("brokers_code", info.qsdm);
		app.spUtils.putString("brokers_name", info.qsName);
	}

	@Override
	protected void initView() {
		try {
			fromPage = getIntent().getIntExtra("from_which_page",-1);
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		// Defaults to 0, which hides the picture code unless the ini file sets 1.
		authCodeType=iniFile.ReadInt("LoginAuthCode","authcode",0);


		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		brokerNameView = (TextView) findViewById(R.id.tv_qs);
		brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
		accountEdit = (EditText) findViewById(R.id.et_user);
		passwordEdit = (EditText) findViewById(R.id.et_pwd);
		accountTypeView = (TextView) findViewById(R.id.tv_type);
		loginButton = (Button) findViewById(R.id.btn_login_trade);
		loginPopupLayout = (LinearLayout)findViewById(R.id.layout_loginqq_on);//获取登录进度的Layout
		progressMinuteView=(TextView)findViewById(R.id.tv_loginqq_minute);//登录进度条分钟数
		userIconView = (ImageView) findViewById(R.id.iv_user);
		authCodeEdit = (EditText) findViewById(R.id.et_authCode);
		authCodeImageView = (ImageView) findViewById(R.id.iv_authCode);
		authCodeLayout=(RelativeLayout)findViewById(R.id.rl_login_authcode);
		clearView = (TextView) findViewById(R.id.tv_clear);
		sharedPrefs = SPUtils.getInstance(this);
		// Restores how many account slots were saved, so saveAccountRecord scans the existing
		// slots and appends after them.
		app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");//获取已存登录账户的数量


		authCheckButton=(Button)findViewById(R.id.bt_check);
		ListenerUtil.setCheckPrivacyView(this,null,R.id.tv_check_privacy);
		accountEdit.addTextChangedListener(accountWatcher);
		// The privacy checkbox is set up only where ScreenShotUtil reports support; the login
		// click still calls isPrivacyChecked on the same id.
		if(ScreenShotUtil.isSupportNewPrivacyBroker()){
			initPrivacyCheckBox(R.id.cb_agree);
		}
	}

	@Override
	protected void initData() {
		loadBrokerInfo();

		loadTradeConfig();// 加载配置文件
		titleView.setText(R.string.ql_option_trade_login);
		try {
			// The account comes from the intent extra first; when that is empty it is blank for
			// the password-commission page and the last saved account_qq otherwise.
			String account = getIntent()
					.getStringExtra("account_qq_zjzh");//读取存的资金账户

			if (TextUtils.isEmpty(account)) {
				if (fromPage == FROM_WHERE_MODFIY_PASSWORD_COMMISSION) {
					account = "";
				} else {
					account = app.spUtils.getString("account_qq");
				}
			}
			accountZjzh = account;//得到资金账户
			// The box shows only the masked text, while accountZjzh keeps the full value for the
			// login click.
			accountEdit.setText(StringUtils.maskSensitive(account));//设置账号
			accountEdit.setSelection(accountEdit.getText().toString().trim()
					.length());//光标移到末尾
		} catch (Exception e) {//捕获异常
			L.e(e.getMessage());
		}
		// A minute value saved by the bottom popup wins; without one the current
		// app.ProgressTimeQQ is shown.
		String time=app.spUtils.getString("ProgressTimeQQ_progress");//读取倒计时
		if(!TextUtils.isEmpty(time)){
			progressMinuteView.setText(time+"分钟");
			app.ProgressTimeQQ=time;
		}else{
			progressMinuteView.setText(app.ProgressTimeQQ+"分钟");
		}

		//显示验证码
		if (authCodeType == 1) {
			// authCodeType 1 shows the row and creates the first code; any other value hides it.
			authCodeLayout.setVisibility(View.VISIBLE);
			refreshAuthCode();
		} else {
			authCodeLayout.setVisibility(View.GONE);
		}
		// Built here and rebuilt in showBrokerInfo, so a login always uses the latest filtered
		// address list.
		addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));

	}
	@Override
	protected void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			intent.getBooleanExtra("dbsx_flag",true);
			customFlag = intent.getBooleanExtra("go_sy",false);
		}
	}

	/**
	 * Preselects the row whose code matches accountType; for entries with codes 0 and 7 and
	 * accountType 7, idx becomes 1. The choice is saved under account_type_qq for loadTradeConfig
	 * to restore.
	 */
	private void showAccountTypeDialog(SparseArray<KeyValue> list) {

		String[] data=new String[list.size()];
		int idx=0;
		for(int i=0;i<list.size();i++){

			if(list.get(i).code==accountType) {
				idx=i;
			}
			data[i]=list.get(i).label;

		}

		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.showChoiceWithSelection(data, idx, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String title, int position) {
				app.spUtils.putInt("account_type_qq",list.get(position).code);
				accountType=list.get(position).code;

				// Only IS_KEHUHAO gets the customer-number label; every other code is labelled as
				// a fund account.
				if (list.get(position).code == KeyValue.IS_KEHUHAO) {
					accountTypeView.setText("账户类型(客户号)");
				} else {
					accountTypeView.setText("账户类型(资金账号)");
				}

			}
		});
		dialog.show();
	}

	/**
	 * Same pattern as the account-type dialog, but it saves auth_code_qq and sets safeType. Code 0
	 * switches to the picture code and any other code to a hidden numeric command code.
	 */
	private void showAuthTypeDialog(SparseArray<KeyValue> list) {

		String[] data=new String[list.size()];
		int idx=0;
		for(int i=0;i<list.size();i++){

			if(list.get(i).code==safeType) {
				idx=i;
			}
			data[i]=list.get(i).label;

		}

		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.showChoiceWithSelection(data, idx, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String title, int position) {
				app.spUtils.putInt("auth_code_qq",list.get(position).code);
				safeType=list.get(position).code;

				if (list.get(position).code == 0) {
					authCodeImageView.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeEdit.setHint("请输入验证码");
					refreshAuthCode();

				} else {
					authCodeImageView.setVisibility(View.GONE);
					// The password variation hides the typed digits, and the box is cleared so a
					// picture code is not sent as a command code.
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}
				authCheckButton.setText(title);//更新验证码提示
			}
		});
		dialog.show();
	}

	@Override
    protected void initListener() {
		backView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		loginPopupLayout.setOnClickListener(this);
		userIconView.setOnClickListener(this);
		authCodeImageView.setOnClickListener(this);
		findViewById(R.id.iv_accType).setOnClickListener(this);
		authCheckButton.setOnClickListener(this);
		clearView.setOnClickListener(this);
		passwordEdit.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
    }

    /**
     * Without customFlag the screen closes with the cancel result; with it the main screen opens
     * and a LoginEvent is posted, but this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
    	if(!customFlag){
			setCancelResult();
    		finish();
    	}else{
    		startActivity(HqUtil.getIntent(new Intent(this,QLMainActivity.class)));
			EventBus.getDefault().post(new LoginEvent(0, 0));
    	}
    }
    
    /**设置取消结果**/
	private void setCancelResult() {
		switch (fromPage) {
		case FROM_WHERE_GAIN_HISTORY_QUERY:
		case FROM_WHERE_FUND_FLOW_QUERY:
			setResult(Activity.RESULT_CANCELED);
			break;
		}
	}
    
	@Override
	public void onClick(View v) {
		int i = v.getId();

		// Checks run in order: network, empty account, empty password, picture code, privacy
		// consent, phone-state permission. Any failure returns before a connection is made.
		if (i == R.id.btn_login_trade) {
			final String account = accountEdit.getText().toString().trim();
			tradePassword = passwordEdit.getText().toString().trim();

			if (!NetUtils.isNetWorkConnected(this)) {
				showErrorMessage("请检查网络是否连接!");
				return;
			}

			if (TextUtils.isEmpty(account)) {
				showToast("输入账户不能为空！");
				return;
			}
			// Turns a still-masked entry back into the stored full account, so an untouched box
			// logs in with the saved account.
			accountQq = StringUtils.replaceIfMasked(account, accountZjzh);

			if (TextUtils.isEmpty(tradePassword)) {
				showToast("输入密码不能为空！");
				return;
			}

			if (checkAuthCode()) {

				// 登录增加隐私声明
				if(!isPrivacyChecked(R.id.cb_agree)){
					return;
				}

				// Without permission only the tip is shown and no login is sent here;
				// onRequestPermissionsResult starts the login when request code 122 returns.
				if ((ContextCompat.checkSelfPermission(context,
						Manifest.permission.READ_PHONE_STATE)) != PackageManager.PERMISSION_GRANTED) {// 权限禁止
					L.i(logTag, "READ_PHONE_STATE Permission Denied");
					PermissionTipDialogUtils.getInstance().showPermissionTip(activity);

				} else { //权限已授权
					L.i(logTag, "READ_PHONE_STATE Permission 已授权");
					// These identifiers stay on app and are copied into TradeLoginBean by
					// sendTradeLogin.
					app.IMEI = NetUtils.getIMEI(context);
					app.IMSI = NetUtils.getIMSI(context);
					app.ICCID = NetUtils.getICCID(context);
					app.LINENUMBER = NetUtils.getLineNumber(context);


					startTradeLogin(addressList);
				}
			}
		} else if (i == R.id.layout_loginqq_on) {
			loginPopup = new LoginPopupWindow(this, 0);
			loginPopup.setAnimationStyle(R.style.PopupAnimation);
			if (loginPopup.isShowing()) {
				loginPopup.dismiss();
			} else {
				loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						10);
				loginPopup.isShowing();
				// The picked minutes are shown, saved under ProgressTimeQQ_progress and set on
				// app, the same keys initData reads on the next start.
				loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
					@Override
					public void onInput(String string) {
						progressMinuteView.setText(string+"分钟");
						app.spUtils.putString("ProgressTimeQQ_progress",string);//存入时间
						app.ProgressTimeQQ=string;

				}
				});
	}//控制点击分钟之后底部弹出的选项内容

		} else if (i == R.id.tv_back) {
			setCancelResult();
			finish();

		} else if (i == R.id.iv_user) {
			// Request code 0 keeps a cancel from closing this screen; onActivityResult reads
			// result code 577 as a chosen account.
			Intent intent = new Intent(this, AccountManageActivity.class);
			intent.putExtra("from_which_page_account", 13);
			startActivityForResult(intent, 0);//带回数据

		} else if (i == R.id.iv_authCode) {
			refreshAuthCode();

		} else if (i == R.id.iv_accType) {

			// 点击账号类型
			L.i(logTag, "点击选择账号类型" + accountTypes.size());
			// With one type or none there is nothing to switch, so no dialog opens; the same holds
			// for the safety methods below.
			if (accountTypes.size() <= 1) {
				return;
			}
			showAccountTypeDialog(accountTypes);
		}else if (i== R.id.bt_check) {
			if (authCodeTypes.size() <= 1) {
				return;
			}
			showAuthTypeDialog(authCodeTypes);

		}else if(i==R.id.tv_clear){
			accountEdit.setText("");
		}
	}

	/**
	 * Shows the clear button only while the account box has text.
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
				clearView.setVisibility(View.VISIBLE);

			} else {
				clearView.setVisibility(View.GONE);
			}
		}
	};
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 122://读取手机状态权限申请
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 权限同意
					app.IMEI = NetUtils.getIMEI(context);
					app.IMSI = NetUtils.getIMSI(context);
					app.ICCID = NetUtils.getICCID(context);
					app.LINENUMBER = NetUtils.getLineNumber(context);

					startTradeLogin(addressList);
				}else{
					app.IMEI="NoPermissionGetIMEI";
					app.IMSI="NoPermissionGetIMSI";
					app.ICCID="";
					app.LINENUMBER="";
					startTradeLogin(addressList);
				}
				break;
		}
	}


	/**
	 * Opens broker selection; loadBrokerInfo attaches it to the account row only when no broker is
	 * set or app.isGpLogin is false.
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
	 * 处理交易服务器返回的消息
	 * */
	@Override
	public void onReceiveMessage(Message msg) {
		switch (msg.what) {


			case 100:
				// Arg1 0 comes after startTradeLogin has been called; password and command code
				// are reread and the login is sent through loginWithClientIp.
				if (msg.arg1==0){

					tradePassword=passwordEdit.getText().toString().trim();
					commandPassword=authCodeEdit.getText().toString().trim();
					// 正常登陆
					loginWithClientIp(accountQq, tradePassword, accountType);


				}else if (msg.arg1==1){
					// Saves safety method, account type, trade password and command password on
					// the shared account info before loginTrade sends the next request.
					dismissProgressDialog();

					app.qqAccountInfo.mBasicInfo.safeType=safeType;///安全方式
					app.qqAccountInfo.mBasicInfo.accountType=accountType;///账户类型

					app.qqAccountInfo.mBasicInfo.PassWord=tradePassword;///交易密码
					app.qqAccountInfo.mBasicInfo.CommandPassWord=commandPassword;/**指令密码**/

					app.isTradeLogin = true;

					loginTrade();

				} else if (msg.arg1 == 25) {
					// Stores the command password changed in modfiyPwd and finishes the same way
					// handleLoginSuccess does, without checking loginType again.
					showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");

					app.qqAccountInfo.mBasicInfo.CommandPassWord=commandPassword;

					app.isTradeLogin=true;//登陆状态
					navigateAfterLogin();//页面设置
					saveLoginTime();
					finish();
				} else if(msg.arg1==36){
					L.e(logTag,"handlerRecvMsg: 取试题信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					riskQuestions.clear();
					// Builds one entry per record with a 1-based order, so the first record's
					// title becomes "1、" followed by its text.
					for (int i = 0, len = mdbfNew.getRecordCount(); i < len; i++) {
						mdbfNew.seek(i);
						int questNo =mdbfNew.getInt(682);
						String title = mdbfNew.getString(685);
						RiskCheckData data = new RiskCheckData();
						data.questNo = questNo;
						data.orderNum = i + 1;
						data.title = data.orderNum + "、" + title;
						riskQuestions.add(data);
					}
					// Chains the next request; its reply comes back as arg1 37.
					requestRiskQuestion(protocolIndex);
				}else if(msg.arg1==37){
					L.e(logTag,"handlerRecvMsg: 取取答案信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					for (int i = 0, len = mdbfNew.getRecordCount(); i < len; i++) {
						mdbfNew.seek(i);
						String item = mdbfNew.getString(687);
						int questNo = mdbfNew.getInt(682);
						// Answers attach to their question by question number; an answer whose
						// number matches no question is dropped.
						RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskQuestions);
						if (data != null) {
							data.chooseItem.add(item);
						}
					}
					requestRiskAnswer(protocolIndex);
				}else if(msg.arg1==39){
					L.e(logTag,"handlerRecvMsg: 取试卷信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					String paperTitle = mdbfNew.getString(693);
					try {
						Intent intent = new Intent(this, RiskCheckActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("paper_title", paperTitle);
						bundle.putString("protical_index", protocolIndex);
						bundle.putInt("from_where", 1);
						bundle.putSerializable("paper_item", (Serializable) riskQuestions);
						intent.putExtras(bundle);
						startActivity(intent);
					}catch (Exception e){
						L.e(e.getMessage());
					}
				}else if(msg.arg1 == 153) {
					// Records present open AnXinAgencyActivity with request code 100, and
					// onActivityResult calls handleLoginSuccess on RESULT_OK; no records finish
					// the login at once.
					if(msg.obj instanceof MDBFNew) {
						MDBFNew mdbfNew = (MDBFNew) msg.obj;
						if(mdbfNew.getRecordCount() > 0) {  // 有数据，到代办界面
							Intent intent = new Intent();
							intent.setClass(this, AnXinAgencyActivity.class);
							intent.putExtra("from_where", "from_qq"); // 来自期权
							intent.putExtra("token_flag", "1");
							intent.putExtra("title", getString(R.string.txt_sdx_dbsx));
							startActivityForResult(intent, 100);
						} else { // 无数据
							handleLoginSuccess();
						}
					}
				}
				break;
			case 204:// 连接交易服务器失败
				// A dialog is shown when the network is up, so the failure lies with the server;
				// otherwise a toast asks the user to check the network. A new picture code is made
				// each time.
				dismissProgressDialog();
				if (NetUtils.isNetWorkConnected(context)) {
					showErrorDialog("连接交易服务器失败!");
				} else {
					Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
				}

				refreshAuthCode();
				break;
			case 102:
				if (msg.obj instanceof String && !suppressErrorTip) {
					String msgString = (String) msg.obj;

					// When the ini qsdm is 34 and the text reports machine binding, safeType is
					// forced to 1 and the login is resent at once, leaving the progress dialog up.
					if (iniFile.ReadInt("login", "qsdm", 0) == 34 && msgString.contains("您的账户已做过机器绑定")) {
						L.e("您的账户已做过机器绑定");
						safeType = 1;
						loginWithClientIp(accountQq, tradePassword,  accountType);
						return;
					}
					dismissProgressDialog();
					if (msgString.contains("连接交易服务器失败")) {
						showErrorDialog("连接交易服务器失败!");
						return;
					}
					// Skips the message while the server-error dialog is open, so two dialogs do
					// not stack.
					if (dialogUtils == null || !dialogUtils.isShowing()) {
						showErrorMessage((String) msg.obj);

					}

				}
				// Even with error text, arg1 153 with arg2 108 still moves on to
				// handleLoginSuccess.
				if (msg.arg2 == 108 && msg.arg1 == 153) { // 登录跳转

					handleLoginSuccess();
				}


				refreshAuthCode();
				break;
			case 106:
				dismissProgressDialog();
				// Clears the login flag before any follow-up; arg1 1 shows the connection dialog
				// and other values toast the text.
				app.isTradeLogin = false;
				if (msg.arg2 == 108 && msg.arg1 == 153) { // 登录跳转
					handleLoginSuccess();
				} else if (msg.arg1 != 1) {
					if (msg.obj instanceof String)
						showToast((String) msg.obj);
				} else {
					showErrorDialog("连接交易服务器失败!");
				}

				refreshAuthCode();
				break;
			default:
				break;
		}
	}

	//返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancel from any request except 0 closes the screen, which covers SMS verification (1)
		// and the agency screen (100). It runs first, so the request 100 branch below acts only on
		// RESULT_OK.
		if (requestCode != 0 && resultCode == RESULT_CANCELED) {
			this.finish();
		} else if (resultCode == 577) {
			accountZjzh = data.getStringExtra("account_qq_zjzh");//重新获得资金账号
			accountEdit.setText(StringUtils.maskSensitive(data
					.getStringExtra("account_qq_zjzh")));//设置账号
			accountEdit.setSelection(accountEdit.getText().toString().trim()
					.length());

		}

		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				handleLoginSuccess();
			}
		}
	}

	/** 连接服务器 **/
	private void startTradeLogin(List<String> addrList){

		selectingAddress = false;
		showProgressDialog("登录中，请稍侯...");
		app.initQqTradeNet(addrList); // 根据地址列表创建qq交易连接
		if(app.mTradeqqNet==null){
			Toast.makeText(this,"无期权交易连接地址",Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
			return;
		}
		app.mTradeqqNet.setHandler(mainHandler);//接受报文
		L.i(logTag,"是否断开连接："+app.mTradeqqNet.isConnected());

		if (!app.mTradeqqNet.isConnected()) {
			app.mTradeqqNet.startKeepAlive();
		} else {
			app.mTradeqqNet.startConnection("20090514.01");
		}
	}

	/**
	 * Uses the account and password already stored on app.qqAccountInfo; nothing is sent when
	 * app.mTradeqqNet is null, and the reply arrives as arg1 37.
	 */
	private void requestRiskQuestion(String protocolindex) {
		SdxInfo info = new SdxInfo();

		AccountInfo.BasicInfo qqBasic = app.qqAccountInfo.mBasicInfo;
		info.zjzh = qqBasic.ZJZH;
		info.tradePwd = qqBasic.PassWord;
		info.ProtocalIndex = protocolindex;

		if (app != null && app.mTradeqqNet != null) {
			app.mTradeqqNet.setHandler(mainHandler);
			app.mTradeqqNet.sendSdxQuery37(info);
		}
	}

	/**
	 * Same pattern as requestRiskQuestion; the reply arrives as arg1 39 and opens
	 * RiskCheckActivity.
	 */
	private void requestRiskAnswer(String protocolindex) {
		SdxInfo info = new SdxInfo();

		AccountInfo.BasicInfo qqBasic = app.qqAccountInfo.mBasicInfo;
		info.zjzh = qqBasic.ZJZH;
		info.tradePwd = qqBasic.PassWord;
		info.ProtocalIndex = protocolindex;

		if (app != null && app.mTradeqqNet != null) {
			app.mTradeqqNet.setHandler(mainHandler);
			app.mTradeqqNet.sendSdxQuery39(info);
		}
	}

	/** 处理登录成功的页面跳转 **/
	private void handleLoginSuccess() {
		// 登录类型为1时先修改口令
		if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
			showModifyPwdDialog();
		} else {
			app.isTradeLogin = true;
			navigateAfterLogin();
			saveLoginTime();
			finish();
		}
	}

	/**登录成功对应的页面跳转**/
	private void navigateAfterLogin() {
		app.spUtils.putString("account_qq", accountQq);// 持久化qq账号

		saveAccountRecord();
		switch (fromPage) {
			case FROM_WHERE_GAIN_HISTORY_QUERY:
				setResult(Activity.RESULT_OK);
				break;

			case FROM_WHERE_MODFIY_PASSWORD_COMMISSION:
				finish();
				break;

			case FROM_WHERE_OPTIONS_QUERY:// 期权历史成交查询
				startActivity(new Intent(this, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权历史成交"));
				break;

			case FROM_WHERE_PASSWORD_LOCK://密码锁定
				startActivity(new Intent(this, LockUnlockActivity.class));
				break;

			case FROM_WHERE_EXCERCISE_INFO:
				startActivity(new Intent(this,ExerciseActivity.class));
				break;

			case FROM_WHERE_FUND_TRANS:
				startActivity(new Intent(this, QQTransferActivity.class));
				break;

			case FROM_WHERE_FUND_FLOW_QUERY:
				setResult(Activity.RESULT_OK);
				break;

			case FROM_WHERE_POSITION_REPORT:
				setResult(986);
				break;

			case FROM_WHERE_YZZQ_TRANSFER: {
				Intent intent = new Intent(this, TradeActivity.class);
				intent.putExtra("trade_index", 0);
				startActivity(intent);
				break;
			}

			case FROM_ORDER_PROCESS_QUERY:
				setResult(985);
				break;

			case FROM_POLICY_QUERY: {
				Intent intent = getIntent();
				intent.setClass(this, QLPolicySelectActivity.class);
				startActivity(intent);
				break;
			}

			case FROM_WHERE_STOCK_LOGIN_QQ: {
				Intent intent = getIntent();
				intent.setClass(this, RiseFallActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Scans slots QQ_Account0 to QQ_Account{COUNTQQ} and clears the first one holding this
	 * account, then appends a new slot. With COUNTQQ 2 and the account in slot 1, slot 1 is
	 * cleared, slot 3 is written and the stored count becomes 3.
	 */
	private void saveAccountRecord() {
		// 将账号信息存至preferences缓存中
		for (int i = 0; i < app.COUNTQQ + 1; i++) {
			if (AccountTool.getUser(gson, sharedPrefs,
					"QQ_Account" + i) != null
					&& TextUtils.equals(AccountTool.getUser(gson, sharedPrefs,
					"QQ_Account" + i).accName, accountQq)) {
				// 清空旧账号历史
				AccountTool.clearUser(sharedPrefs,
						"QQ_Account" + i);
				break;
			}
		}
		saveAccountInfo();
		app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
	}

	/**
	 * 服务器链接失败
	 * @param address
	 */
	private void showErrorDialog(String address){
		if (selectingAddress) {
			return;
		}

		try {
			if (dialogUtils != null && dialogUtils.isShowing()) {
				dialogUtils.cancel();
				dialogUtils.dismiss();
				dialogUtils = null;
			}

			dialogUtils = new DialogUtils(this,
					"提示",
					address,
					null, true);
			dialogUtils.setonClick(new IClickCallBack() {
				@Override
				public void onClickCancel() {
					dialogUtils.dismiss();
				}

				@Override
				public void onClickOk() {
					showAddressChooser();
					dialogUtils.dismiss();
				}
			});
			dialogUtils.show();
		} catch (Exception e) {
			L.e(logTag + "--->DialogShow:" + e.toString());
		}


	}

	/**
	 * Each label is the value STD.getValue returns at index 2 with '|' as separator; the entry
	 * equal to app.mConnectAddress.qqAddress is marked and preselected. Picking one reconnects
	 * with only that address.
	 */
	private void showAddressChooser() {

		List<String> data= app.spUtils.getArray("addr_trade_qq");
		String defaultIP=  app.mConnectAddress.qqAddress;

		final  List<String> addresslist = data;
		if (data == null || addresslist.size() < 1) return;

		List<String> lists=new ArrayList<>();
		int position=0;

		for(int i=0;i<addresslist.size();i++){

			String addr=STD.getValue(addresslist.get(i), 2, '|');
			if (TextUtils.equals(addresslist.get(i), defaultIP)) {
				position=i;
				addr += " (当前连接服务器)";
			}
			lists.add(addr);
		}

		selectingAddress = true;
		SingleChoiceDialog single = new SingleChoiceDialog(this);
		single.setTitle("选择交易服务器");
		single.setData(lists, position, new SingleChoiceDialog.IOnClickListener() {
			@Override
			public void onSelected(String addr, int pos) {
				List<String> list=new ArrayList<>();
				list.add(addresslist.get(pos));
				L.i("address==选择==>"+list.get(0));
				startTradeLogin(list);
				selectingAddress = false;
			}
		});
		single.show();
	}

	/**
	 * 获取配置文件综合资料
	 */
	private void loadTradeConfig(){
		if(tradeConfigFile ==null){
			tradeConfigFile =app.getTradeCfg();
		}

		String acc= tradeConfigFile.ReadString("login","账号类型","");
		String atc=tradeConfigFile.ReadString("login","安全方式","");

		app.fileVersion = tradeConfigFile.ReadString("base", "ver", "");//  设置版本号
		L.i(logTag, "账号类型:"+acc);
		L.i(logTag, "安全方式:"+atc);

		String[] alt=acc.split("\\|");
		if (alt.length<=1){
			findViewById(R.id.iv_accType).setVisibility(View.GONE);
		}
		accountTypes.clear();
		authCodeTypes.clear();
		if(alt.length>0){

			for(int i=0;i<alt.length;i++){
				KeyValue kv=new KeyValue();
				kv.label=STD.getValue(alt[i],1,',');
				kv.code=STD.getValueInt(alt[i],2,',');
				STD.getValueInt(alt[i],3,',');
				accountTypes.put(i,kv);
			}

		}

		// A saved choice wins; -1 means none was saved, so the first config entry's code is used.
		int ac = app.spUtils.getInt("account_type_qq",-1);
		if(ac==-1) {
			ac = accountTypes.get(0).code;
		}
		if(ac==KeyValue.IS_KEHUHAO){
			accountTypeView.setText("账户类型(客户号)");
		}else{
			accountTypeView.setText("账户类型(资金账号)");
		}
		accountType=ac;

		String[] atl=atc.split("\\|");
		if(alt.length>0){

			for(int i=0;i<atl.length;i++){
				KeyValue kv=new KeyValue();
				kv.label=STD.getValue(atl[i],1,',');
				kv.code=STD.getValueInt(atl[i],3,',');
				STD.getValueInt(atl[i],2,',');
				authCodeTypes.put(i,kv);
			}

		}
		// Applies the saved or first safety method to the views and sets safeType.
		updateAuthCodeView();

	}
	/**
	 * 存入登录信息
	 */
	private void saveAccountInfo() {
		app.COUNTQQ += 1;
		Account aan = new Account();
		String accountQQ = accountQq;
		String accountGDPWD = tradePassword;
		aan.accName = accountQQ;
		aan.accPwd = accountGDPWD;
		for (AccountInfo.StockHolderInfo shi : app.qqAccountInfo.gdzhList) {
			String name =shi.gdzh;
			Shares eName = new Shares();
			eName.shaName = name;
			aan.lst.add(eName);
		}
		AccountTool.saveUser(aan, gson, sharedPrefs, "QQ_Account" + app.COUNTQQ);
	}

	private void saveLoginTime(){
		// Stored as text such as "2024-01-31 09:05:00" under login_time_qq.
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time=format.format(new Date());
		L.e("当前时间："+time);
		app.spUtils.putString("login_time_qq",(""+time));
	}

	/**
	 * 登录交易账户
	 */
	private void loginTrade(){
		this.app.mTradeqqNet.setHandler(mainHandler);
		AccountInfo.BasicInfo user= app.qqAccountInfo.mBasicInfo;
		String username=user.ZJZH;
		String gdmm=user.PassWord;
		TradeNetProcess.sendBankTransferA(this.app.mTradeqqNet, username, gdmm, "0");
	}

	/**
	 * 检查图片验证码是否正确
	 */
	private boolean checkAuthCode(){
		if(safeType!=0){//非图片验证码时直接返回
			return true;
		}
		final String authCodeOrigin = authCodeEdit.getText().toString().trim();//获取验证码的文字

		if(authCodeType==1){
			if (authCodeOrigin.length() < 1) {
				showErrorMessage("请输入验证码!");
				return false;
			}

			if (!authCodeText.equals(authCodeOrigin)) {
				showErrorMessage("验证码不正确!");
				refreshAuthCode();
				return false;
			}

		}

		return true;
	}

	/**
	 * 刷新图片验证码
	 */
	private void refreshAuthCode(){
		authCodeText = authCodeGenerator.genAuthCode(4);
		authCodeImageView.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
		authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();

		if (QlMobileApp.getInstance().getIsDebug()) {
			if(safeType==0) {
				authCodeEdit.setText(authCodeText);

			}
		} else {
			authCodeEdit.setText("");
		}
	}

	/**
	 * 根据缓存，显示验证码控件
	 */
	private void updateAuthCodeView(){

		if(authCodeTypes.size()>0){
			int cur= app.spUtils.getInt("auth_code_qq", -1);

			if (cur== -1) {
				cur= authCodeTypes.get(0).code;
			}

			if (authCodeTypes.size() == 1) {
				if (authCodeTypes.get(0).code == 0) {
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCheckButton.setVisibility(View.GONE);
					authCodeImageView.setVisibility(View.VISIBLE);
					authCodeEdit.setHint("请输入验证码");
				} else {
					authCodeImageView.setVisibility(View.GONE);
					authCheckButton.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请口令验证码");
					authCodeEdit.setText("");
					authCheckButton.setText(authCodeTypes.get(0).label);
				}

			} else {

				for (int i=0; i < authCodeTypes.size(); i++) {
					if (authCodeTypes.get(i).code == cur) {
						authCheckButton.setText(authCodeTypes.get(i).label);
						break;
					}
				}

				if (cur == 0) {
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeImageView.setVisibility(View.VISIBLE);
					authCheckButton.setVisibility(View.VISIBLE);
					authCodeEdit.setHint("请输入验证码");
				} else {
					authCodeImageView.setVisibility(View.GONE);
					authCheckButton.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}

			}
			safeType=cur;

		}

	}

	/**
	 * Checks that all three boxes have text and the new entries match. commandPassword is set
	 * before sending, so the arg1 25 reply stores the new value; type 4 goes to the server.
	 */
	public void modfiyPwd(View view) {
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

		if (!TextUtils.equals(newPwd, confirmPwd)) {
			showToast("新密码与确认密码不一致,请重新输入");
			return;
		}
		commandPassword=newPwd;
		requestPasswordChange(pwd, newPwd, 4);
	}
	/**修改密码**/
	private void requestPasswordChange(String pwd, String newPwd, int type) {
		ModfiyPwdBean bean = new ModfiyPwdBean();

		AccountInfo.BasicInfo basic = app.qqAccountInfo.mBasicInfo;
		bean.zjzh = basic.ZJZH;
		bean.tradePwd = basic.PassWord;
		bean.pwd = pwd;
		bean.newPwd = newPwd;
		bean.pwdType = type;

		if (app.mTradeqqNet != null) {
			this.app.mTradeqqNet.setHandler(mainHandler);
			this.app.mTradeqqNet.sendModifyPassword(bean);
		}
	}
	/**
	 * 显示修改密码dialog
	 * 修改认证密码
	 */
	private void showModifyPwdDialog() {
		View v = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);

		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.setMessageTitle("修改口令");

		dialog.showCustomView(v, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String title, int position) {
				modfiyPwd(v);
			}
		});
		dialog.show();
	}

	/** 加载已选券商信息 **/
	public void loadBrokerInfo() {
		if(iniFile.ReadInt("login", "qsdm", -1)==0) {

			if (app.spUtils.getInt("brokers_code") != 0) {
				app.mBrokersInfo = new BrokersInfo();
				app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
				app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");

				showBrokerInfo(app.mBrokersInfo);
			} else {
				brokerNameView.setText("请选择券商");
			}

			findViewById(R.id.iv_accType).setOnClickListener(this);
			if (app.mBrokersInfo == null || !app.isGpLogin)
				findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
		}
	}

	/**
	 * Shows the broker icon appicon_<qsdm> and falls back to the default when the lookup returns
	 * 0. It then gathers addresses from the saved list and from assets brokers.cfg that contain
	 * the broker name but not 股票, keeping the part before the first '|'.
	 */
	private void showBrokerInfo(BrokersInfo info) {
		brokerNameView.setText(info.qsName);//显示名字
		app.mBrokersInfo = info;
		String icon = "appicon_" + info.qsdm;
		int imgId = getResources().getIdentifier(icon, "mipmap", context.getPackageName());//mipmap中的图标id
		L.i(logTag, "imgId:" + imgId);
		brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);//找不到时用默认图标
		HashSet<String> trade_setTemp = new HashSet<>();
		String serverAddrList = app.spUtils.getString("addr_list");
		if (!TextUtils.isEmpty(serverAddrList)) {//提取有用的服务器地址

			L.i(logTag, "serverAddrList=" + serverAddrList);
			// The '|' count caps how many addrN keys are read, and the loop stops early at the
			// first empty entry.
			int addrListSize = countOccurrences(serverAddrList, "|");
			for (int i = 1; i <= addrListSize; i++) {
				String addr = STD.getPara(serverAddrList, "addr" + i,
						'=', ',');
				if (TextUtils.isEmpty(addr)) {
					break;
				}
				if (addr.contains(info.qsName)&&!addr.contains("股票")) {
					L.i(logTag, "serveraddr:" + addr);
					trade_setTemp.add(addr.split("\\|")[0]);

				}
			}
		}

		// 本地的文件
		MIniFile serverAddrFile = new MIniFile();
		serverAddrFile.setData(serverAddrFile.getFromAssets(context,
				"brokers.cfg"));
		String addrList = serverAddrFile.ReadString("addr_list", "add", "");
		L.i(logTag, "addrList=" + addrList);
		int addrCount = countOccurrences(addrList, "|");
		for (int i = 1; i <= addrCount; i++) {
			String addr = STD.getPara(addrList, "addr" + i,
					'=', ',');
			if (TextUtils.isEmpty(addr)) {
				break;
			}
			if (addr.contains(info.qsName)&&!addr.contains("股票")) {
				L.i(logTag, "localaddr:" + addr);

				trade_setTemp.add(addr.split("\\|")[0]);
			}
		}
		// Copied from a HashSet, so duplicates from the two sources are dropped and the order is
		// not kept.
		List<String> trade_list = new ArrayList<>();

		trade_list.addAll(trade_setTemp);

		for (String s : trade_list) {
			L.i(logTag, "Final addr--->" + s);
		}

		app.spUtils.putArray(trade_list,
				"addr_trade_qq");// 期权服务地址
		// Saves the new addresses, rebuilds the filtered list, then reloads the trade config so
		// the type choices follow the current config.
		addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
		app.resetConfigurationFile();
		tradeConfigFile = app.getTradeCfg();

		loadTradeConfig();


	}

	/**
	 * Counts matches by restarting the search one character past each hit; the -2 start makes the
	 * first search begin at index 0. "a|b|c" with "|" gives 2, and an empty haystack gives 0.
	 */
	private int countOccurrences(String haystack, String needle) {
		int count = 0;
		int lastIndex = -2;
		while (lastIndex != -1) {
			if (lastIndex == -2) {
				lastIndex = -1;
			}
			lastIndex += 1;
			lastIndex = haystack.indexOf(needle, lastIndex);
			if (lastIndex != -1) {
				count++;
			}
		}
		return count;
	}


	/**
	 * One selectable config entry: label is shown in dialogs and code is what gets saved and sent.
	 */
	private class KeyValue{

		public static final int IS_KEHUHAO=7;// 客户号

		public int code=0;
		public String label="";

	}

	/**
	 * Looks up the client's IP first and falls back to NetUtils.getLocalIpAddress on failure; both
	 * paths go through sendTradeLogin.
	 */
	public void loginWithClientIp(String qq,String mm,int type) {

		QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {

			@Override
			public void doFailure() {

				sendTradeLogin(qq,mm,type, NetUtils.getLocalIpAddress());
			}

			@Override
			public void doSuccess(String ipstr) {
				sendTradeLogin(qq,mm,type,ipstr);
			}
		});


	}
	/**
	 * Fills the bean with account, password, device identifiers, version and branch code. It sends
	 * only when app.mTradeqqNet exists, and in every case saves the whole bean as JSON under
	 * qqlogin_info.
	 */
	private void sendTradeLogin(String qq,String mm,int type,String ip) {
		L.i(logTag, "IMEI:" + app.IMEI);
		TradeLoginBean bean = new TradeLoginBean();
		bean.type = type;//账户类型;0表示资金账号;7表示客户号;
		bean.att=6;
		bean.market=0;
		bean.account = qq;
		bean.tradePwd = mm;
		bean.phone = app.spUtils.getString("phone");
		bean.ip = ip;
		bean.mac=NetUtils.getLocalMacAddress(context);
		bean.imei = app.IMEI;
		bean.imsi = app.IMSI;
		bean.iccid = app.ICCID;
		bean.lineNumber = app.LINENUMBER;
		bean.version = app.ql_version;
		bean.code_yyb = app.yybCode;
		bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
		if (safeType == 4) {/**口令属于短信密码**/
			bean.safeType = safeType;
			bean.safePwd = authCodeEdit.getText().toString().trim();/**安全密码**/
		} else {
			bean.safeType = safeType;
			bean.safePwd = "";
		}
		bean.fileVersion = app.fileVersion;
			if (app != null && app.mTradeqqNet != null) {

				this.app.mTradeqqNet.setHandler(mainHandler);
				this.app.mTradeqqNet.login(bean);

			}
		app.spUtils.putString("qqlogin_info", new Gson().toJson(bean));
	}
}
